package COM.garveren.MODEL;

import java.io.Serializable;

/**
 A continuous chance node.<p>
 
 Methods are provided to enter values into the node or to retract an already 
 entered value. The node records whether a value has been entered by an
 "evidence flag". Use the <tt>retractFindings</tt> method to clear the flag and 
 use <tt>enterValue</tt> to set a new entered value. The entered value and the 
 evidence flag can be obtained using the 
 <tt>getEnteredValue</tt> and <tt>hasEvidence</tt> methods respectively.<p>
 
 See also <tt>IntervalDCNode</tt>, <tt>NumberedDCNode</tt>, 
 <tt>LabelledDCNode</tt> and <tt>BooleanDCNode</tt>.
*/
public class ContinuousChanceNode extends Node implements Serializable {
  double         enteredValue;
  /**
   * Starts false, so getEnteredValue throws until enterValue or configureContinuousChanceNode sets
   * it.
   */
  boolean        hasEvidence = false;

  /**
   Creates a new continuous chance node in a model.
 
   @param  n
           The model of the new continuous chance node
  */
   public ContinuousChanceNode(Network n) {
        super(n);
   }
   
   protected void updateFromNode(ContinuousChanceNode node)
   {	
       super.updateFromNode(node);
       // Copies the entered value and flag without marking the network as having evidence to
       // propagate.
       configureContinuousChanceNode(node.enteredValue, node.hasEvidence);
   }
    
  /**
    Sets the entered value and specifies if the node is associated with
    evidence. 
  */
  public void configureContinuousChanceNode(double value, boolean hasEvidence)
  {
    // Sets both fields directly. Unlike enterValue, it never marks the network.
    enteredValue = value;
    this.hasEvidence = hasEvidence;
  }
   
  /**
  Returns true if this chance node is associated with evidence
  */
  public boolean hasEvidence() {
    return hasEvidence;
  }

  /**
  Returns the current entered value if the node is associated with evidence
  
  @throws Exception if no evidence has been entered for the node
  */

  public double getEnteredValue() throws Exception {
    if (hasEvidence) {
      return enteredValue;
    } else {
      throw new Exception("No evidence entered");
    }
  }

  /**
  Enters a value for this node. If the node is already fixed to a value,
  the existing value will be replaced by the new value.
  */
  public void enterValue(double value) {
    // Marks the network only on a real change. Entering 2.5 twice marks only the first time. NaN
    // never equals itself, so re-entering NaN always marks.
    if (!hasEvidence || enteredValue != value) {
      net.setEvidenceToPropagate();
    }
    enteredValue = value;
    hasEvidence = true;
  }

  /**
  Removes evidence from this node.
  */
  public void retractFindings() {
    // Clears the value together with the flag.
    if (hasEvidence) {
      net.setEvidenceToPropagate();
    }
    enteredValue = 0.0;
    hasEvidence = false;
  }
}
