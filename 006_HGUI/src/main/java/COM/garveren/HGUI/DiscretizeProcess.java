/*
 * A pre-processing step that turns numeric strings into interval labels, using a checked array of
 * half-open intervals. The same intervals also define the states of an interval node built for a
 * domain. Processes compare as equal by name only.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

public class DiscretizeProcess extends PreProcess {

    Interval[] intervals;

    public DiscretizeProcess(String name, Interval[] intervals) throws InvalidDiscretizationException {
        super(name);
        this.intervals=intervals;
        //check intervals are monotone
        for (int i=0;i<intervals.length-1;i++) {
            // Each interval needs lower below upper and must end no later than the next one
            // starts, so gaps are allowed but overlaps are not. [0,5) then [5,10) passes; [0,6)
            // then [5,10) is rejected.
            if (intervals[i].lower>=intervals[i].upper 
                || intervals[i].upper > intervals[i+1].lower) 
                throw new InvalidDiscretizationException(GarverenGUIConstants.get("str_specified_interval_not_monotone"));
        }
        // The loop stops before the last interval, so its own bounds are checked here.
        if (intervals[intervals.length-1].lower>=intervals[intervals.length-1].upper) 
                throw new InvalidDiscretizationException(GarverenGUIConstants.get("str_specified_interval_not_monotone"));
    }

    public DiscretizeProcess(String name){
        super(name);
    }



    public String process(String in) throws PreProcessingException {
        // Values that count as null pass through unchanged.
        if (Variable.isNull(in)) return in;
        try {
            double value=Double.parseDouble(in);
            // The first interval that contains the value supplies the label. With [0,5) and
            // [5,10), "5" becomes "5 - 10", while "10" matches no interval and causes the second
            // exception.
            for (int i=0;i<intervals.length;i++) {
                if (intervals[i].contains(value)) {
                    in=intervals[i].toString();
                    return in;
                }
            }
        } catch (NumberFormatException e) {
            throw new PreProcessingException(GarverenGUIConstants.get("str_bad_value_in_discretizing_interval_ARG0_for_variable_ARG1",
                                                 new String[]{""+in, ""+name}));
        }
        throw new PreProcessingException(GarverenGUIConstants.get("str_value_not_in_discretizing_intervals_ARG0_for_variable_ARG1",
                                               new String[]{""+in, ""+name}));
    }

    protected IntervalDCNode createIntervalNode(Domain d) throws ExceptionGarveren{
        IntervalDCNode node=new IntervalDCNode(d);
        // n intervals give n states but n+1 state values: each lower bound, then the last upper
        // bound. A gap between intervals is not represented, because each boundary value is the
        // next interval's lower bound.
        node.setNumberOfStates(intervals.length);
        for (int i=0;i<intervals.length;i++) {
            node.setStateValue(i,intervals[i].lower);
            node.setStateLabel(i,intervals[i].toString());
        }            
        //add final value
        node.setStateValue(intervals.length,intervals[intervals.length-1].upper);
        return node;
    }
    
    protected void replaceIntervals(Interval[] ivs){
        this.intervals=ivs;
    }

    protected Interval[] getIntervals(){
        return intervals;
    }

    public boolean equals(Object o) {
        // Only the name is compared, so two processes with different intervals but the same name
        // are equal.
        if (! (o instanceof DiscretizeProcess)) return false;
        return ((DiscretizeProcess)o).name.equals(name);
    }

    public String toString() {
        String s=GarverenGUIConstants.get("str_discretize_pre_process_lb________lb");
        for (int i=0;i<intervals.length;i++) 
            s+=intervals[i].lower+" -> "+intervals[i].upper+"\n";
        return s;
    }

    public static class Interval {
        double lower,upper;
        public Interval(double lower, double upper) {
            this.lower=lower;
            this.upper=upper;
        }

        public boolean contains(double d) {
            // Half-open interval: the lower bound is included and the upper bound is excluded.
            return (d>=lower && d<upper);
        }
        
        public String toString() {
            return doubleToShortString(lower)+" - "+doubleToShortString(upper);
        }

        private String doubleToShortString(double d) {
            // Whole numbers drop their fraction: 5.0 prints as "5", while 2.5 stays "2.5".
            if (d==(int)d) return (((int)d)+"");
            return (d+"");
        }

    }
}
