package COM.garveren.HGUI;

import COM.garveren.HAPI.Clique;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

/**
 * Holds a copy of one node's findings so they can be retracted and entered again later.
 */
public class Evidence
{
  /* We need to know which node has received the evidence which we are storing. */
  private Node node;
  private double[] evidence;
  private boolean hasEvidence;

  /* We need to have the node and the clique of which this node is a member. */
  public Evidence(Node node, Clique clique) throws ExceptionGarveren
  {
    this.node = node;
    // Evidence is stored only when the node's evidence is propagated and its finding clique is the
    // given clique. Nodes that are not discrete chance or decision nodes never have evidence.
    hasEvidence = node.evidenceIsPropagated() && ((((node instanceof DiscreteChanceNode) && ((DiscreteChanceNode)node).getFindingClique() == clique) || ((node instanceof DiscreteDecisionNode) && ((DiscreteDecisionNode)node).getFindingClique() == clique)));
    if(hasEvidence)
    {
      if(node instanceof DiscreteChanceNode)
      {
        evidence = storeEvidence((DiscreteChanceNode)node);
      }else
      {
        evidence = storeEvidence((DiscreteDecisionNode)node);
      }
    }
  }

  public boolean hasEvidence() {
    return hasEvidence;
  }

  /* This function sets the local array to the evidence entered in the Node node. */
  private double[] storeEvidence(DiscreteChanceNode node) throws ExceptionGarveren
  {
    // One value per state, in state order, taken from the entered findings.
    double[] result= new double[node.getNumberOfStates()];
    for(int i = 0; i < result.length; i++)
      result[i] = node.getEnteredFinding(i);

    return result;
  }

  /* This function sets the local array to the evidence entered in the Node node. */
  private double[] storeEvidence(DiscreteDecisionNode node) throws ExceptionGarveren
  {
    double[] result= new double[node.getNumberOfStates()];
    for(int i = 0; i < result.length; i++)
      result[i] = node.getEnteredFinding(i);

    return result;
  }

  /* This function retracts the evidence entered on the local Node. */
  public void retract() throws ExceptionGarveren
  {
    // Nothing is retracted when no findings were stored, so insert can always restore what it
    // removed.
    if(!hasEvidence) return;

    if(node instanceof DiscreteChanceNode)
    {
      ((DiscreteChanceNode)node).retractFindings();
    }else if(node instanceof DiscreteDecisionNode)
    {
      ((DiscreteDecisionNode)node).retractFindings();
    }
  }

  /* This function enters the stored evidence to the local Node. */
  public void insert() throws ExceptionGarveren
  {
    // Nothing is entered when no findings were stored.
    if(!hasEvidence) return;

    if(node instanceof DiscreteChanceNode)
    {
      for(int i = 0; i < evidence.length; i++)
      {
        ((DiscreteChanceNode)node).enterFinding(i, evidence[i]);
      }
    }else if(node instanceof DiscreteDecisionNode)
    {
      for(int i = 0; i < evidence.length; i++)
      {
        ((DiscreteDecisionNode)node).enterFinding(i, evidence[i]);
      }
    }
  }

  public String toString()
  {
    if(!hasEvidence) return "";

    String result;
    try
    {
      // The title is underlined with one dash per character, so "Rain" gets "----".
      result = GarverenGUIUtils.getNodeTitle(node);
      int len = result.length();
      result += "\n";
      for(int i = 0; i < len; i++)
      {
        result += "-";
      }
      result += "\n";

      // Only states whose finding is exactly 1.0 are listed. Likelihood evidence shows just the
      // header. Any exception turns the text into " -ERROR- ".
      if(!node.likelihoodIsEntered())
      {
        for(int i = 0; i < evidence.length; i++)
        {
          if(evidence[i] == 1.0)
          {
            result += "   " + getStateLabel(i) + " selected\n";
          }
        }
      }
      result += "\n";
    }catch(Exception exception)
    {
      result = " -ERROR- ";
    }
    return result;
  }

  private String getStateLabel(int i) throws ExceptionGarveren
  {
    String result = "";
    if(node instanceof DiscreteDecisionNode)
    {
      result = ((DiscreteDecisionNode)node).getStateLabel(i);
    }else
    {
      result = ((DiscreteChanceNode)node).getStateLabel(i);
    }

    // A null or blank label becomes "State " plus the index, for example "State 2".
    if(result == null || result.trim().length() == 0) result = "State " + i;
    return result;
  }
}
