package COM.garveren.MODEL;

import java.io.Serializable;

/**
 An numbered discrete chance node. This type of node is similar to
 <tt>LabelledDCNode</tt>, but with any number of states which are represented
 with numerical values.<p>
 
 Finding the state associated with a particular value can be done with the
 <tt>getStateIndex</tt> method.<p>
 
 See also <tt>IntervalDCNode</tt>, <tt>LabelledDCNode</tt>,
 <tt>BooleanDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public class NumberedDCNode extends DiscreteChanceNode implements Serializable {
  /**
   * The state values are matched exactly by getStateIndex.
   */
  private double stateValues[];

  /**
   Creates a new numbered discrete chance node in a model.
 
   @param  n
           The model of the new numbered discrete chance node.
  */
   public NumberedDCNode(Network n) {
      super(n);
   }
   
   protected void updateFromNode(NumberedDCNode node)
   {	
       super.updateFromNode(node);
       configureNumberedDCNode(node.stateValues);
   }
   
   public void configureNumberedDCNode(double[] stateValues)
   {
        this.stateValues = stateValues;
   }    

  /**
   Returns the index of the state valued with the specified value or -1 for no
   state.
  */
  public int getStateIndex(double value) {
    int i1;
    
    // Exact == match, and the first match wins. With {1, 2, 2}, the value 2 gives 1. NaN never
    // matches, and -0.0 matches 0.0.
    for (i1 = 0; i1 < stateValues.length; i1++)
      if (stateValues[i1] == value)
        return i1;

    return -1;
  }

  /**
   Returns the value associated with the state of index i1.
  */
  public double getStateValue(int i1) {
    // i1 must be a valid index into stateValues.
    return stateValues[i1];
  }
}
