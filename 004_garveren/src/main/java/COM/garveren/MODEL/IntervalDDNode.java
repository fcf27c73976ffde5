package COM.garveren.MODEL;

import java.io.Serializable;

/**
 An interval discrete decision node. This type of node is similar to
 <tt>LabelledDDNode</tt>, but with states representing intervals of values.<p>

 Finding the state associated with a particular value can be done with the
 <tt>getStateIndex</tt> method.<p>

 See also <tt>IntervalDCNode</tt>, <tt>NumberedDCNode</tt>,
 <tt>LabelledDCNode</tt> and <tt>BooleanDCNode</tt>.
*/
public class IntervalDDNode extends DiscreteDecisionNode implements Serializable
{

    /**
     * Interval bounds. getStateIndex matches them in descending order.
     */
    private double stateValues[];

    /**
     Creates a new interval discrete decision node in a model.
     
     @param  n
     The model of the new interval discrete decision node.
     */
    public IntervalDDNode(Network n) {
        super(n);
    }

    protected void updateFromNode(IntervalDDNode node)
    {
        super.updateFromNode(node);
        configureIntervalDDNode(node.stateValues);
    }

    public void configureIntervalDDNode(double[] stateValues)
    {
        this.stateValues = stateValues;
    }

    /**
     Returns the index of the state representing the interval that the 
     specified value belongs to or -1 for no state.
     */
    public int getStateIndex(double value) {
        // Matches stateValues[i1] >= value >= stateValues[i1+1], with both ends inclusive. For
        // example, with {20, 10, 0}: 15 and 10 give 0 (the earlier state wins a shared bound), 5
        // and 0 give 1, and 25 gives -1.
        int i1;

        // We know the values are ordered so:

        for (i1 = 0; i1 < stateValues.length - 1; i1++)
            if (stateValues[i1] >= value && stateValues[i1+1] <= value)
                return i1;

        // Also reached for NaN and for fewer than two bounds.
        return -1;
    }

    /**
     Returns the value associated with the state of index i1.  The value returned
     will always be the upper limit of the range the state represents.
     */
    public double getStateValue(int i1) {
        return stateValues[i1];
    }
}
