package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A labelled discrete chance node. This type of node is similar to
 <tt>BooleanDCNode</tt>, but with any number of states which are labeled.<p>
 
 See also <tt>IntervalDCNode</tt>, <tt>NumberedDCNode</tt>, 
 <tt>BooleanDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public class LabelledDCNode extends DiscreteChanceNode implements Serializable {
  /**
   Creates a new labelled discrete chance node in a model.
 
   @param  n
           The model of the new labelled discrete chance node.
  */
   public LabelledDCNode(Network n) {
   	super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy to
    * DiscreteChanceNode.
    */
   protected void updateFromNode(LabelledDCNode node)
   {	
       super.updateFromNode(node);
   }
}
