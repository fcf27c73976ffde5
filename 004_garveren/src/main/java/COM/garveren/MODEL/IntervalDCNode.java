package COM.garveren.MODEL;

import java.io.Serializable;

/**
 An interval discrete chance node. This type of node is similar to
 <tt>LabelledDCNode</tt>, but with states representing intervals of values.<p>

 Finding the state associated with a particular value can be done with the
 <tt>getStateIndex</tt> method.<p>

 See also <tt>LabelledDCNode</tt>, <tt>NumberedDCNode</tt>,
 <tt>BooleanDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public class IntervalDCNode extends DiscreteChanceNode implements Serializable {
  /**
   * Ascending interval bounds. The search only looks at adjacent pairs.
   */
  private double stateValues[];

  /**
   Creates a new interval discrete chance node in a model.
 
   @param  n
           The model of the new interval discrete chance node.
  */
   public IntervalDCNode(Network n) {
      super(n);
   }

   protected void updateFromNode(IntervalDCNode node)
   {
       super.updateFromNode(node);
       configureIntervalDCNode(node.stateValues);
   }

   public void configureIntervalDCNode(double[] stateValues)
   {
        this.stateValues = stateValues;
   }

    /**
    Returns the index of the state representing the interval that the
    specified value belongs to or -1 for no state.
    */
    public int getStateIndex(double value) {
    // Matches stateValues[i1] < value <= stateValues[i1+1]. For example, with {0, 10, 20}: 5 and
    // 10 give 0, 10.5 gives 1, and 0 or 25 give -1.
    int i1;

    // We know the stateValues are ordered so:

        for (i1 = 0; i1 < stateValues.length - 1; i1++)
        if (stateValues[i1] < value && stateValues[i1+1] >= value)
            return i1;

    // Also reached for NaN and for fewer than two bounds.
    return -1;
    }

  /**
    Returns the value associated with the state of index i1.  The value returned
    will always be the lower limit of the range the state represents.
  */
  public double getStateValue(int i1) {
    // i1 must be a valid index into stateValues.
    return stateValues[i1];
  }
}
