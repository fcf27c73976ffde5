package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A discrete chance node.<p>

 See also <tt>IntervalDCNode</tt>, <tt>NumberedDCNode</tt>,
 <tt>LabelledDCNode</tt>, <tt>BooleanDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public abstract class DiscreteChanceNode extends DiscreteNode implements Serializable {
  /**
   Creates a new discrete chance node in a model.

   @param  n 
           The model of the new discrete chance node.
  */
   public DiscreteChanceNode(Network n) {
     super(n);
   }
   
   /**
    * An overload, not an override. This class adds no fields, so it only forwards the copy.
    */
   protected void updateFromNode(DiscreteChanceNode node)
   {	
       super.updateFromNode(node);
   }
}
