package COM.garveren.MODEL;

import java.io.Serializable;

/**
 Base class for all discrete nodes.<p>
 
 See also <tt>IntervalDDNode</tt>, <tt>NumberedDDNode</tt>,
 <tt>LabelledDDNode</tt>, <tt>BooleanDDNode</tt>, <tt>IntervalDCNode</tt>,
 <tt>NumberedDCNode</tt>, <tt>LabelledDCNode</tt>, 
 <tt>BooleanDCNode</tt> and <tt>ContinuousChanceNode</tt>.
*/
public abstract class DiscreteNode extends Node implements Serializable {
  /**
   * These arrays are null until configureDiscreteNode runs. The state count comes from
   * stateBeliefs, so the other arrays are expected to have the same length.
   */
  double            stateBeliefs[];
  String            stateLabels[];
  double            stateFindings[];
  double            expectedUtilities[];

  /**
   Creates a new discrete node in a model.
 
   @param  n 
           The model of the new discrete node.
  */
  public DiscreteNode(Network n) {
    super(n);
  }
  
  protected void updateFromNode(DiscreteNode node)
  {	
      super.updateFromNode(node);
      // Copies the array references, so both nodes share the same arrays afterwards. A finding
      // entered on one shows on the other.
      configureDiscreteNode(node.stateBeliefs, node.stateLabels , node.stateFindings, node.expectedUtilities);      
  }
   
   public void configureDiscreteNode(double[] beliefs, String[] labels , double[] findings, double[] utilities)
   {
        stateBeliefs = beliefs;
        stateLabels = labels;
        stateFindings = findings;
        expectedUtilities = utilities;
   }    

  /**
   Returns the belief in the state with the given index.<p>
   
   The index must be between zero and n-1, where n is the number of states.
  */
  public double getBelief(int index) {
    return stateBeliefs[index];
  }


  /**
   Returns the entered finding in the state with the given index.<p>
   
   The index must be between zero and n-1, where n is the number of states.
  */
  public double getEnteredFinding(int index) {
    return stateFindings[index];
  }

  /**
   Enters the finding value for the state with the given index.<p>
   
   The index must be between zero and n-1, where n is the number of states.
  */
  public void enterFinding(int index, double finding) {
    // Marks the network only when the finding actually changes.
    if (stateFindings[index] != finding) {
      net.setEvidenceToPropagate();
    }
    
    stateFindings[index] = finding;
  }

  /**
   Returns the expected utility of the state with the given index.<p>
   
   The index must be between zero and n-1, where n is the number of states.
  */
  public double getExpectedUtility(int index) {
    return expectedUtilities[index];
  }

  /**
   Returns the number of states of this discrete node.
  */
  public int getNumberOfStates() {
    // Throws NullPointerException while the node is unconfigured.
    return stateBeliefs.length;
  }

  /**
   Returns the label of the state with the given index. The index must be
   between zero and n-1, where n is the number of states.<p>
  */
  public String getStateLabel(int index) {
    return stateLabels[index];
  }
  
  /**
   Removes a finding from this node. The finding will be removed for all
   states. That means that a retraction of a finding always will set the
   finding to 1.0 for all states.
  */
  public void retractFindings() {
    int i;
    
    for (i = 0; i < stateFindings.length; i++) {
      // Findings {1, 0, 1} mark the network, because of index 1. Findings {1, 1, 1} leave the
      // network state unchanged.
      if (stateFindings[i] != 1.0) {
	net.setEvidenceToPropagate();
      }
      
      stateFindings[i] = 1.0;
    }
  }

  /**
   Selects the state with the given index as the entered finding for this
   node. All findings for the node will therefore be set to 0 except
   for the index given as a parameter which will be set to 1.0.<p>
   
   The index must be between zero and n-1, where n is the number of states.
  */
  public void selectState(int index) {    
    for (int i = 0; i < stateFindings.length; i++) {
      // Index 1 of 3 gives {0, 1, 0}. An index outside 0..n-1 throws nothing and sets every
      // finding to 0.
      double value = (i == index) ? 1 : 0;

      if (stateFindings[i] != value ) {
        net.setEvidenceToPropagate();
      }

      stateFindings[i] = value;
    }
  }
}
