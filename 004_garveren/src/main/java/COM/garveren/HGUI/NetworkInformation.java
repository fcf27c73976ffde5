/*
 * Gathers summary facts about a network model: how many nodes it has, whether any are continuous
 * or decision/utility nodes, whether it is compiled, and the node groups described in its
 * attributes. evaluate fills the public fields in one pass and must run before they are read. The
 * static helpers answer the same kind of question straight from a model without keeping any state,
 * and getNodeType turns a node into a numeric code.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/* This class stores general information of a whole network or
   a class.
 */ 

public class NetworkInformation {
  
  public int numberOfNodes= 0;
  public boolean isContinuous= false;
  public boolean isDecision= false;
  public boolean isCompiled= false;
  public LinkedList<NodeGroup> groups;
  private NodeList nodeList;
  public COM.garveren.HAPI.Class homeClass= null;
  
    
  /**
   * Any exception thrown while reading the model ends evaluation silently, leaving the fields as
   * far as they had been filled.
   */
  public void evaluate(NetworkModel net) {
    try {
      if (net instanceof COM.garveren.HAPI.Class)
        homeClass= (COM.garveren.HAPI.Class) net;
      else
        homeClass= null;
      nodeList= net.getNodes();
      groups= new LinkedList<NodeGroup>();
      numberOfNodes= nodeList.size();
      // Flags are reset so that calling evaluate again on the same object does not keep results
      // from an earlier model.
      isDecision= false;
      isContinuous= false;
      Iterator  iter= nodeList.iterator();
      while (iter.hasNext()) {
        COM.garveren.HAPI.Node n= (COM.garveren.HAPI.Node) iter.next();
        // A continuous node sets only isContinuous, since the decision test sits in the else
        // branch.
        if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
          isContinuous= true;
        else 
        if ((n instanceof COM.garveren.HAPI.DiscreteDecisionNode) || 
            (n instanceof COM.garveren.HAPI.UtilityNode))
          isDecision= true;        
      } 
      if (net instanceof Domain)
        isCompiled= 
          ((Domain) net).isCompiled();
      // The attribute is a comma-separated list of group ids; e.g. "1,3" leads to reading
      // HR_Group_1_Name, HR_Group_1_Color and so on for groups 1 and 3.
      String idx= net.getAttribute("HR_Groups_IDs");
      if (idx == null) idx= "";
      StringTokenizer stk= new StringTokenizer(idx, ",");
      while (stk.hasMoreTokens()) {
        String id="", nm="", def="0", desc="";
        id= stk.nextToken();
        // get name, color, description for group with index id
        nm= net.getAttribute("HR_Group_"+id+"_Name");
        def= net.getAttribute("HR_Group_"+id+"_Color");
        desc= net.getAttribute("HR_Group_"+id+"_Description");
        // A group whose id or color is not an integer, or whose color attribute is absent, is
        // skipped without affecting the others.
        try {
          int i= Integer.parseInt(id);
          int c= Integer.parseInt(def);
          NodeGroup grp= new NodeGroup(nm, c, i);
          grp.setDescription(desc);
          groups.add(grp);
        } catch (Exception ex) {}
      }
        
    } catch (Exception ex) {
    }
  }
  
  /**
   * Stops at the first discrete or continuous chance node that has an experience table; any
   * exception yields false.
   */
  static public boolean hasExperienceTables(NetworkModel net) {
    try {
      Iterator iter= net.getNodes().iterator();
      while (iter.hasNext()) {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) iter.next();
        if ((n instanceof COM.garveren.HAPI.DiscreteChanceNode) &&
            ((COM.garveren.HAPI.DiscreteChanceNode) n).hasExperienceTable())
          return true;
        if ((n instanceof COM.garveren.HAPI.ContinuousChanceNode) &&
            ((COM.garveren.HAPI.ContinuousChanceNode) n).hasExperienceTable())
          return true;      
      }      
    } catch (Exception ex) { }
    return false;
  }  

  /**
   * Like hasExperienceTables, but also searches the class behind each instance node, recursing
   * depth-first through nested classes.
   */
  static public boolean hasExperienceTablesInSomeClass(NetworkModel net) {
    try {
      Iterator iter= net.getNodes().iterator();
      while (iter.hasNext()) {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) iter.next();
        if ((n instanceof COM.garveren.HAPI.DiscreteChanceNode) &&
            ((COM.garveren.HAPI.DiscreteChanceNode) n).hasExperienceTable())
          return true;
        if ((n instanceof COM.garveren.HAPI.ContinuousChanceNode) &&
            ((COM.garveren.HAPI.ContinuousChanceNode) n).hasExperienceTable())
          return true;
        if ((n instanceof COM.garveren.HAPI.InstanceNode))
          if (hasExperienceTablesInSomeClass(
              ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass()))
            return true;      
      }      
    } catch (Exception ex) { }
    return false;
  }  

  /**
   * True as soon as one continuous chance node is found; an empty model or an exception gives
   * false.
   */
  static public boolean isContinuous(NetworkModel net) {
    try {
      Iterator iter= net.getNodes().iterator();
      while (iter.hasNext()) {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) iter.next();
        if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
          return true;
      }      
    } catch (Exception ex) { }
    return false;
  }  
    
  /**
   * Decision and utility nodes both count here, matching the isDecision flag that evaluate sets.
   */
  static public boolean isDecision(NetworkModel net) {
    try {
      Iterator iter= net.getNodes().iterator();
      while (iter.hasNext()) {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) iter.next();
        if ((n instanceof COM.garveren.HAPI.DiscreteDecisionNode) ||
            (n instanceof COM.garveren.HAPI.UtilityNode))
          return true;        
      }      
    } catch (Exception ex) { }
    return false;
  }  
  
  /**
   * Codes: 5 for an instance node, 1 discrete chance, 2 continuous chance, 4 discrete decision, 3
   * utility and 0 for anything else.
   */
  public int getNodeType(Node n) {
    if (n instanceof InstanceNode)
      return 5;
    else {
      COM.garveren.HAPI.Node hn= n.getAPINode();
      if (hn instanceof COM.garveren.HAPI.DiscreteChanceNode)
        return 1;
      if (hn instanceof COM.garveren.HAPI.ContinuousChanceNode)
        return 2;
      if (hn instanceof COM.garveren.HAPI.DiscreteDecisionNode)
        return 4;
      else if (hn instanceof COM.garveren.HAPI.UtilityNode)
        return 3;
    }
    return 0;    
  }



}
