package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A Boolean discrete chance node.<p>
 
 See also <tt>IntervalDCNode</tt>, <tt>NumberedDCNode</tt>, 
 <tt>LabelledDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public class BooleanDCNode extends DiscreteChanceNode implements Serializable {
  /**
   Creates a new Boolean discrete chance node in a model.
 
   @param  n
           The model of the new Boolean discrete chance node.
  */
   public BooleanDCNode(Network n) {
      super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy.
    */
   protected void updateFromNode(BooleanDCNode node)
   {	
       super.updateFromNode(node);
   }
}
