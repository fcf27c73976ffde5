package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionNoEquilibrium;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.JunctionTreeList;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.UtilityNode;

import java.util.Iterator;

/**
 * Static wrappers around API calls. Each wrapper returns the given default
 * value when the call fails.
 */
public class Function
{  
  /**
   * Test the evidencemode of the specified domain.
   * @return true if the evidencemode of the specified domain
   *         is the specified mode.
   *         defaultValue if an error occurs
  **/
  public static boolean evidenceModeIs(boolean defaultValue, Domain d, Domain.EvidenceMode mode)
  {
    // The default doubles as the result and is returned on any exception, including runtime ones.
    // The wrappers below follow the same pattern.
    try {defaultValue = d.evidenceModeIs(mode);}
    catch(Exception e) {}
    return defaultValue;
  }

  /**
   * Returns true if the modifications to the entered evidence of the specified domain
   * have not been propagated into the junction tree.
   * @return true if the entered evidence has been invalidated.
   *         defaultValue if an error occurs.
  **/
  public static boolean evidenceToPropagate(boolean defaultValue, Domain d)
  {
    try {defaultValue = d.evidenceToPropagate();}
    catch(Exception e) {}
    return defaultValue;
  }

  /**
   * Returns true if some of the clique and separator tables in any of the clique trees
   * constructed from the specified domain have been invalidated and needs to be
   * generated (initialized).
   * @return true if some of the clique and separator tables are invalidated.
   *         defaultValue if an error occurs.
  **/
  public static boolean tablesToPropagate(boolean defaultValue, Domain d)
  {
    try {defaultValue = d.tablesToPropagate();}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Returns defaultValue if the offset cannot be read, for example on a domain without a time
   * window.
   */
  public static long getDBNWindowOffset(long defaultValue, Domain d)
  {
    try {defaultValue = d.getDBNWindowOffset();}
    catch(Exception e) {}
    return defaultValue;
  }

  /**
   * Determine if the domain's junction tree is compiled.
   * @return true if the domain has been compiled.
   *         false otherwise.
  */
  public static boolean isCompiled(Domain d) throws ExceptionGarveren
  {
    boolean result = false;
    // For a BK-triangulated domain, a sum or max equilibrium means it is compiled. Otherwise the
    // first discrete node's belief is probed instead.
    if (d.isTriangulatedForBK()){
      //d.isCompiled cannot be used to determine whether the domain is compiled
      //when bk-triangulated
      if (d.equilibriumIs(Domain.H_EQUILIBRIUM_SUM) || d.equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
        result = true;
      else{
        result = false;
        try{
          // If there are no discrete nodes, the result stays false.
          Iterator iterator = d.getNodes().iterator();
          DiscreteNode discreteNode;
          Node node;
          while (iterator.hasNext()){
            node = (Node)iterator.next();
            if (node instanceof DiscreteNode) {
              discreteNode = (DiscreteNode)node;
              discreteNode.getBelief(0);
              result = true;
              // Only the first discrete node is probed. Reading its belief successfully counts as
              // compiled.
              break;
            }
          }
        }catch (ExceptionNoEquilibrium nE){
          // A compiled but unpropagated domain reports no equilibrium, which still counts as
          // compiled. This catch comes first so it is not handled as the general ExceptionGarveren
          // case below.
          result = true;
        }catch (ExceptionGarveren hE){
          result = false;
        }
      }

    }
    else
      result = d.isCompiled();
    return result;
  }

  /**
   * Method to call Domain.getJunctionTrees, hiding the exeception
   * ExceptionUsage, which may be thrown, for example, if we are doing
   * full Boyen-Koller inference.
   *
   */
  public static JunctionTreeList getJunctionTrees(Domain domain) throws ExceptionGarveren
  {
    JunctionTreeList retVal = null;
    try{
      // Only ExceptionUsage is replaced by an empty list. Other API errors reach the caller, so
      // callers cannot tell "no trees" from "unsupported".
      retVal = domain.getJunctionTrees();
    }
    catch (ExceptionUsage exc){
      d.log("Ignoring an exception - mocking up an empty result instead! we are probably doing full BK which does not support getJunctionTrees()");
      retVal = new JunctionTreeList();
    }
    return retVal;    
  }

  /**
   * Ascertain whether evidence has been specified or extracted.
   * @return true if evidence has been specified or extracted.
  **/
  public static boolean evidenceIsEntered(boolean defaultValue, Node node)
  {
    try {defaultValue = node.evidenceIsEntered();}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Ascertain whether likelihood has been specified.
   * @return true if likelihood has been specified.
  **/
  public static boolean likelihoodIsEntered(boolean defaultValue, Node node)
  {
    try {defaultValue = node.likelihoodIsEntered();}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Returns true if changes to either the entered evidence or the 
   * entered likelihood of the specified node have not been 
   * propagated into the junction tree.
   * @return true if the entered evidence or likelihood has been invalidated
  **/
  public static boolean evidenceToPropagate(boolean defaultValue, Node node)
  {
    try {defaultValue = node.evidenceToPropagate();}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Returns the belief of the specified node in the specified state.
   * @return the belief of the specified node in the specified state.
  **/
  public static double getBelief(double defaultValue, DiscreteNode node, int state)
  {
    try {defaultValue = node.getBelief(state);}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Retrieve the expected utility of the specified node in the specified state.
   * @return the expected utility of the specified node in the specified state.
  **/
  public static double getExpectedUtility(double defaultValue, DiscreteNode node, int state)
  {
    try {defaultValue = node.getExpectedUtility(state);}
    catch(Exception e) {}
    return defaultValue;
  }
  
  /**
   * Retrieve the likelihood of the specified node in the specified state. The likelihood
   * is the finding entered as evidence, that is, the non-normalized beliefs entered.
   * The probability potential of a node multiplied with its likelihood form the potential
   * which will be used during propagation.
   * @return the likelihood of the specified node in the specified state.
  **/
  public static double getEnteredFinding(double defaultValue, DiscreteNode node, int state)
  {
    try {defaultValue = node.getEnteredFinding(state);}
    catch(Exception e) {}
    return defaultValue;
  }

  /**
   * Temporal nodes have a master node specified.
   * @return the master node of the specified node, or defaultValue if an error occurs.
   **/
  public static Node getTemporalMaster(Node defaultValue, Node node)
  {
    try {defaultValue = node.getTemporalMaster();}
    catch(Exception e) {}
    return defaultValue;
  }

  /**
   * Generate the table of a discrete or utility node, ignoring errors.
   **/  
  public static void generateTable(Node node)
  {
    // Nodes that are neither discrete nor utility are left alone. Only ExceptionGarveren is
    // swallowed, so runtime exceptions still propagate.
    try {
      if (node instanceof DiscreteNode)
        ((DiscreteNode) node).generateTable();
      else if (node instanceof UtilityNode)
        ((UtilityNode) node).generateTable();
    }
    catch(ExceptionGarveren e) {}
  }
};
