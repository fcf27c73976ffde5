package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A labelled discrete decision node. This type of node is similar to
 <tt>BooleanDDNode</tt>, but with any number of states which are labeled.<p>
 
 See also <tt>IntervalDDNode</tt>, <tt>NumberedDDNode</tt> 
 and <tt>BooleanDDNode</tt>.
*/
public class LabelledDDNode extends DiscreteDecisionNode implements Serializable {
  /**
   Creates a new labelled discrete decision node in a model.
 
   @param  n
           The model of the new labelled discrete decision node.
  */
   public LabelledDDNode(Network n) {
      super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy to
    * DiscreteDecisionNode.
    */
   protected void updateFromNode(LabelledDDNode node)
   {	
       super.updateFromNode(node);
   }
}
