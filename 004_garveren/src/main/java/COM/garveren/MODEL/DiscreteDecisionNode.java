package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A discrete decision node.<p>
 
 See also <tt>IntervalDDNode</tt>, <tt>NumberedDDNode</tt>, 
 <tt>LabelledDDNode</tt> and <tt>BooleanDDNode</tt>.
*/
public abstract class DiscreteDecisionNode extends DiscreteNode implements Serializable {
  /**
   Creates a new discrete decision node in a model.
 
   @param  n
           The model of the new discrete decision node.
  */
   public DiscreteDecisionNode(Network n) {
      super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy.
    */
   protected void updateFromNode(DiscreteDecisionNode node)
   {	
       super.updateFromNode(node);
   }
}
