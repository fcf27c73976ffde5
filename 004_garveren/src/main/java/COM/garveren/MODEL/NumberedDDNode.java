package COM.garveren.MODEL;

import java.io.Serializable;

/**
 An numbered discrete decision node. This type of node is similar to
 <tt>LabelledDDNode</tt>, but with any number of states are represented with
 numerical values.<p>
 
 Finding the state associated with a particular value can be done with the
 <tt>getStateIndex</tt> method.<p>
 
 See also <tt>IntervalDDNode</tt>, <tt>LabelledDDNode</tt> 
 and <tt>BooleanDDNode</tt>.
*/
public class NumberedDDNode extends DiscreteDecisionNode implements Serializable {
  /**
   * The state values are matched exactly by getStateIndex.
   */
  private double stateValues[];

  /**
   Creates a new numbered discrete decision node in a model.
 
   @param  n
           The model of the new numbered discrete decision node.
  */
   public NumberedDDNode(Network n) {
      super(n);
   }
   
   protected void updateFromNode(NumberedDDNode node)
   {	
       super.updateFromNode(node);
       configureNumberedDDNode(node.stateValues);
   }
   
   public void configureNumberedDDNode(double[] stateValues)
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
