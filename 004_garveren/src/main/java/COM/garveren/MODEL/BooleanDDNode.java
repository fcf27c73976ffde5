package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A Boolean discrete decision node.<p>
 
 See also <tt>IntervalDDNode</tt>, <tt>NumberedDDNode</tt> 
 and <tt>LabelledDDNode</tt>.
*/
public class BooleanDDNode extends DiscreteDecisionNode implements Serializable {
  /**
   Creates a new Boolean discrete decision node in a model.
 
   @param  n
           The model of the new Boolean discrete decision node.
  */
   public BooleanDDNode(Network n) {
      super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy.
    */
   protected void updateFromNode(BooleanDDNode node)
   {	
       super.updateFromNode(node);
   }
}
