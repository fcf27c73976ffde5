/*
 * A pre-processing step that maps a numeric string to the label of the interval holding it, and
 * builds an interval node whose states match those intervals. The constructor checks that the
 * intervals are non-empty, in ascending order and non-overlapping. Gaps between intervals are
 * allowed, and a value that falls in a gap raises PreProcessingException.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

public class DiscretizeProcess extends PreProcess {

    Interval intervals[];

    public DiscretizeProcess(String name,Interval[] intervals)throws InvalidDiscretizationException{
        super(name);
        this.intervals = intervals;
        // Each interval needs lower < upper, and no upper may pass the next interval's lower:
        // [0,5) then [5,10) passes, while [0,6) then [5,10) fails.
        for(int i = 0; i < intervals.length-1; i++)
            if(intervals[i].lower >= intervals[i].upper || intervals[i].upper > intervals[i+1].lower)
                throw new InvalidDiscretizationException("The specified interval is not monotone");
        if(intervals[intervals.length-1].lower >= intervals[intervals.length-1].upper)
            throw new InvalidDiscretizationException("The specified interval is not monotone");
    }

    public DiscretizeProcess(String name){
        super(name);
    }

    public String process(String value) throws PreProcessingException{
        // Null markers pass through unchanged.
        if(Variable.isNull(value)) return value;
        try {
            double numberValue = Double.parseDouble(value);
            // The first interval whose half-open range holds the value wins. With [0,5) and
            // [5,10), 5 maps to "5 - 10", while 10 matches neither and falls through to the
            // exception below.
            for(int i = 0; i < intervals.length; i++)
                if(intervals[i].contains(numberValue)){
                    value = intervals[i].toString();
                    return value;
                }
        }
        catch(NumberFormatException e){throw new PreProcessingException("Bad value in dicretizing interval : "+value+" for variable "+name);}
        throw new PreProcessingException("Value not in dicretizing intervals : "+value+" for variable "+name);
    }
    
    protected IntervalDCNode createIntervalNode(Domain domain) throws ExceptionGarveren{
        IntervalDCNode node = new IntervalDCNode(domain);
        // n intervals make n states with labels such as "0 - 5", and each state's value is its
        // lower bound. The last upper bound is set as one extra value at index n.
        node.setNumberOfStates(intervals.length);
        for(int i = 0; i < intervals.length; i++){
        	node.setStateValue(i,intervals[i].lower);
            node.setStateLabel(i,intervals[i].toString());
        }
	    node.setStateValue(intervals.length,intervals[intervals.length-1].upper);
    	return node;
    }
    
    protected void replaceIntervals(Interval[] intervals){this.intervals = intervals;}
    
    protected Interval[] getIntervals(){return intervals;}
    
    /**
     * Two processes are equal when their names match, whatever their intervals.
     */
    public boolean equals(Object o){
        if(!(o instanceof DiscretizeProcess)) return false;
        return ((DiscretizeProcess)o).name.equals(this.name);
    }

    public String toString(){
        String result = "Discretize pre-process:\n-----------------------\n";
        for(int i = 0; i < intervals.length; i++)			
            result+=""+intervals[i].lower+" -> "+intervals[i].upper+"\n";
        return result;
    }


    public static class Interval {
        double lower;
        double upper;

        public Interval(double lower, double upper){
            this.lower = lower;
            this.upper = upper;
        }

        public boolean contains(double value){
            return value >= lower && value < upper;
        }

        public String toString(){
            return new String(doubleToShortString(lower)+" - "+doubleToShortString(upper));
        }

        private String doubleToShortString(double x){
            // Whole numbers lose their decimal part: 5.0 prints as "5" and 2.5 as "2.5".
            if(x == (int)x)return ""+(int)x;
            else return ""+x;
        }
    }
}
