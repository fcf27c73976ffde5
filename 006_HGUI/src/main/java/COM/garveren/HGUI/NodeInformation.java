/*
 * Captures a node's copyable content when constructed and later writes it into another node
 * through restore. The constructor records type, subtype, states, parents, attributes and special
 * size, then one of three payloads: a flat table, model expressions as strings, or
 * per-configuration alpha, beta and gamma for continuous chance nodes. restore accepts only a
 * target with the same type and subtype, and it reorders the target's table to the stored parent
 * order before writing data. Model expressions are rewritten with the label pairs passed to
 * setModelNodeMap, which must be set before restore reaches them. restoreCardinality copies states
 * separately and restore does not call it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.Table;

import java.util.Iterator;
import java.util.LinkedList;

/**
   This is where the actual copy functionality between nodes takes place.
*/
public class NodeInformation
{

/**
 * Used for non-discrete nodes on both sides of the comparison in restore, so a non-discrete source
 * only matches a non-discrete target.
 */
private static final int NO_SUBTYPE=-1;
private Node node;
/**
 * Compared in restore, which returns without changes when the target's type differs.
 */
private int type;
private int subtype=NO_SUBTYPE;      // subtype is only relevant for discrete nodes.

/**
 * For chance and utility nodes, these are the table's nodes minus the node itself, in table order;
 * createFamilyList uses this order to line the target table up with the stored data.
 */
private LinkedList<Node> parents=null;
/**
 * Filled only by storeModel, holding the GUI nodes of the model's nodes in model order.
 */
protected LinkedList<Node> modelNodes=null;
/**
 * Flat pairs: each even index holds a label to find and the next index holds its replacement, as
 * read by mapExpression.
 */
private String[] modelNodeMap;

/**
 * One entry per model expression; an absent expression is stored as an empty string, which
 * restoreExpressions skips.
 */
private String[] expressions=null;

// State information
private long numberOfParentStates=-1;
/**
 * Stays -1 except for continuous chance nodes; restoreTable requires the target to have the same
 * count.
 */
private int numberOfContinuousParents=-1;
private String[] stateNames= null;
/**
 * Same length as cardinality; entries stay 0.0 for nodes that are neither numbered nor interval.
 */
private double[] stateValues=null;
/**
 * Includes the extra state kept for interval nodes, so 3 intervals are stored as 4.
 */
private int cardinality=-1;

// Table information
private double[] data=null;


// Continuous node information
private double[] alpha=null;
/**
 * alpha and gamma are indexed by parent configuration, 0 to numberOfParentStates-1.
 */
private double[] gamma=null;
/**
 * Holds one entry per continuous parent and configuration, keyed by parent name so it can be
 * matched in another domain.
 */
private BetaList beta=null;

// Attributes
private String[][] attributes=null;

/**
 * Taken from the HR_NodeSize attribute; restore applies it only when it is not null.
 */
private String specialSize=null;

/**
 * Errors are reported through GarverenGUIError and construction carries on, so fields whose step
 * failed keep their initial values.
 */
public NodeInformation(Node n) throws ExceptionGarveren
{
  node=n;
  type=n.type;

  // States are stored first because storeStates reads the subtype-independent state data while the
  // node is discrete.
  if (n.isDiscrete()) {
    storeSubtype();
    storeStates();
  }

  numberOfParentStates=n.numberOfParentStates();

  if (n.isContinuousChance()) {
    // Store no. of continuous parents ...
    numberOfContinuousParents=((ContinuousChanceNode)n).numberOfContinuousParents();
  }


  // Store parents ...
  try {
    if (n instanceof ChanceNode || n instanceof UtilityNode) {
      // Take the current parents of the node from the
      // table nodes of the API node.
      parents=new LinkedList<Node>();
      // The table's node list contains the node itself, which is left out of parents.
      for (COM.garveren.HAPI.Node N : n.getAPINode().getTable().getNodes()) {

        Node p=n.panel.getNode(N);
        if (!p.equals(n))
          parents.add(p);
      }
    } else
        parents=n.getParents();


    // Store attributes ...
    LinkedList AL=n.getAPINode().getAttributes();

    // One row per attribute: column 0 is the key, column 1 the value.
    attributes=new String[AL.size()][2];

    int i=0;
    for (Attribute a : (LinkedList<Attribute>)AL) {
      attributes[i][0]=a.getKey();
      attributes[i][1]=a.getValue();
      i++;
    }
    // Store special size ...
    specialSize=n.getAPINode().getAttribute("HR_NodeSize");
  } catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
  }


  // Store table/expressions ...
  if (!n.isDecision() && !n.isInstance()) {
    // storeTable repeats this check, so it is also guarded when called on its own.
    storeTable();
  }
}

private void storeSubtype()
{
  // Only called for discrete nodes, so the cast holds.
  subtype=((DiscreteNode)node).getSubtype();
}

private void storeStates()
{
  COM.garveren.HAPI.Node apin=node.getAPINode();

  // Interval nodes get one extra slot, so values for n states come with n+1 entries; restoreStates
  // removes the adjustment again.
  cardinality=((DiscreteNode)node).getNumberOfStates();

  // If we are copying an interval discretisation, we copy n+1 states
  if (apin instanceof IntervalDCNode ||
      apin instanceof IntervalDDNode  )
    cardinality++;

  stateNames=((DiscreteNode)node).getStates();


  // store numbers ...
  if (node.isDiscrete())
    try {
      stateValues=new double[cardinality];
      // Only the four numbered or interval node kinds write a value; others leave zeros.
      for (int i=0; i<cardinality; i++)
        if (apin instanceof NumberedDCNode)
          stateValues[i]=((NumberedDCNode)apin).getStateValue(i);
        else if (apin instanceof IntervalDCNode)
          stateValues[i]=((IntervalDCNode)apin).getStateValue(i);
        else if (apin instanceof NumberedDDNode)
          stateValues[i]=((NumberedDDNode)apin).getStateValue(i);
        else if (apin instanceof IntervalDDNode)
          stateValues[i]=((IntervalDDNode)apin).getStateValue(i);

       }  catch  (Exception e) {
        new GarverenGUIError(e);
       }

}

private void storeTable()
{
  if (node.isDecision() || node.isInstance())
    return;

  try {
    Object exp=null;


    // A discrete chance or utility node with a model stores expressions instead of a table;
    // continuous chance nodes store alpha, beta and gamma.
    if ((node.isDiscreteChance() || node.isUtility())  &&
        node.getAPINode().getModel() != null) {

           // Store expressions ...
           this.storeModel();

    } else {
      // Store table ...
      if (node.isDiscreteChance() || node.isUtility())
        data=node.getAPINode().getTable().getData();

      if (node.isContinuousChance())
        storeContinuousData();

    }
  } catch (Exception e) {
     new GarverenGUIError(e);
  }

}

private void storeModel() throws ExceptionGarveren
{
     Model model=node.getAPINode().getModel();

     modelNodes=new LinkedList<Node>();
     // Each API node is translated to its GUI node through the panel.
     for (COM.garveren.HAPI.Node N : model.getNodes())
        modelNodes.add(node.panel.getNode(N));

     // The model's size fixes the array length; restoreExpressions refuses a target model of
     // another size.
     expressions=new String[model.getSize()];
     for (int i=0; i<expressions.length; i++) {

      Expression exp=model.getExpression(i);
      if (exp != null)
        expressions[i]=exp.expressionToString();
      else
        expressions[i]="";
     }
}

/**
 * Stores the parent's name rather than the node so BetaList can match it against a parent in
 * another domain with isCloneOf.
 */
private class Beta
{
  int index;
  double value;
  String parentID;

  public Beta(COM.garveren.HAPI.ContinuousChanceNode N, int i, double v)
       throws ExceptionGarveren
  {
    parentID=N.getName();
    index=i;
    value=v;
  }
}


private class BetaList extends LinkedList<Beta>
{
  // Returns the stored beta for the given parent and configuration, 1.0 if none is stored
  public double getValue(COM.garveren.HAPI.ContinuousChanceNode n, int i)
    throws ExceptionGarveren
  {
     // Linear scan; the first entry matching both parent and configuration wins.
     for (Beta b : this) {
      if (isCloneOf(n,b.parentID) && b.index==i)
        return b.value;
     }
     return 1.0d;
  }
}


private void storeContinuousData()
{
  // The GUI node supplies the continuous parents, while the API node supplies the numbers.
  ContinuousChanceNode discontinuous=(ContinuousChanceNode)node;
  COM.garveren.HAPI.ContinuousChanceNode continuous=
    (COM.garveren.HAPI.ContinuousChanceNode)node.getAPINode();

  try {
    NodeList parents=discontinuous.getContinuousParents();

    // Store alpha, beta, gamma
    alpha=new double[(int)numberOfParentStates];
    gamma=new double[(int)numberOfParentStates];
    beta=new BetaList();


    // Example: 2 configurations and 3 continuous parents store 2 alphas, 2 gammas and 6 betas.
    for (int i=0; i<numberOfParentStates; i++) {
      alpha[i]=continuous.getAlpha(i);
      gamma[i]=continuous.getGamma(i);

      for (COM.garveren.HAPI.Node N : parents) {
         COM.garveren.HAPI.ContinuousChanceNode p=
            (COM.garveren.HAPI.ContinuousChanceNode)N;
         beta.add(new Beta(p,i,continuous.getBeta(p,i)));
      }
    }
  } catch (Exception e) {
      new GarverenGUIError(e);
  }
}


protected void setModelNodeMap (String[] map)
{
  modelNodeMap = map;
}


/**
 * Returns silently on a type or subtype mismatch; otherwise copies payload, attributes and special
 * size, reporting API errors with a localized message.
 */
protected void restore(Node n)
{
  int st=n.isDiscrete() ? ((DiscreteNode)n).getSubtype() : NO_SUBTYPE;

  if (n.type != type ||
      st     != subtype  )
    return; // cannot restore to other node types

  if (n.isDiscrete())
    restoreSubtype(n);

  try {

    COM.garveren.HAPI.Node A=n.getAPINode();

    // The target's own model decides between table and expressions; continuous chance targets
    // always take the table path.
    if (!n.isDecision() && !n.isInstance()) {
      // Copy expression/table
      if (((n.isUtility() || n.isDiscreteChance()) &&
         A.getModel() == null) || n.isContinuousChance()) {
        // Copy table
        restoreTable(n);
      } else {
        restoreExpressions(n);
      }
    }

    // Attributes ...
    for (int i=0; i<attributes.length; i++)
    {
      A.setAttribute(attributes[i][0],attributes[i][1]);
    }

    // Special size ...
    if (specialSize != null) {
      n.setSpecialSize(specialSize);
    }


  } catch (ExceptionGarveren ex) {
       new GarverenGUIError(
         GarverenGUIConstants.get("str_unable_to_copy_table_")
           + ex.getMessage());
  }


}

/**
 * Not called by restore; only discrete targets whose subtype is not 1 get the stored states.
 */
protected void restoreCardinality(Node n) throws ExceptionGarveren
{
  if (n.isDiscrete())
    if (subtype != 1)
        restoreStates(n);
}

private void restoreSubtype(Node n)
{
  ((DiscreteNode)n).setSubtype(subtype);
}

/**
 * Example: a stored interval cardinality of 4 sets 3 states with labels and values 0 to 2, then
 * writes value 3 separately. The adjustment is chosen by the target's node kind.
 */
private void restoreStates(Node n) throws ExceptionGarveren
{

   COM.garveren.HAPI.Node apin=n.getAPINode();

   // Adjust cardinality to ignore the n+1 state that is stored for
   // interval discretisation nodes.
   int adjustment=0;
   if (apin instanceof IntervalDCNode ||
       apin instanceof IntervalDDNode)
    adjustment=1;


   // Chance and decision branches are alike except that they test chance or decision node classes.
   if (n.isDiscreteChance()) {
      ((COM.garveren.HAPI.DiscreteNode)apin).
        setNumberOfStates(cardinality-adjustment);
      for (int i=0; i<cardinality-adjustment; i++) {
           ((COM.garveren.HAPI.DiscreteNode)apin).
             setStateLabel(i,stateNames[i]);
           if (apin instanceof NumberedDCNode)
              ((NumberedDCNode)apin).setStateValue(i,stateValues[i]);
           else if (apin instanceof IntervalDCNode)
              ((IntervalDCNode)apin).setStateValue(i,stateValues[i]);
      }


      // If we are keeping an interval discretisation, we include the last state
      if (apin instanceof IntervalDCNode)
        ((IntervalDCNode)apin).setStateValue(cardinality-1,stateValues[cardinality-1]);

   } else if (n.isDecision()) {

      ((COM.garveren.HAPI.DiscreteNode)apin).setNumberOfStates(cardinality-adjustment);
      for (int i=0; i<cardinality-adjustment; i++) {
        ((COM.garveren.HAPI.DiscreteNode)apin).setStateLabel(i,stateNames[i]);
        if (apin instanceof NumberedDDNode)
              ((NumberedDDNode)apin).setStateValue(i,stateValues[i]);
        else if (apin instanceof IntervalDDNode)
              ((IntervalDDNode)apin).setStateValue(i,stateValues[i]);
      }
      // If we are keeping an interval discretisation, we include the last state
      if (apin instanceof IntervalDDNode)
        ((IntervalDDNode)apin).setStateValue(cardinality-1,stateValues[cardinality-1]);
   }
}


/**
 * Requires equal parent configuration counts, otherwise marks the target with cantCopyTable; the
 * table is reordered to the stored parent order before setData so the flat data lines up.
 */
private void restoreTable(Node n)
{
  if (n.isDecision()) {
    // Decisions do not have tables - just return
    return;
  }

  // check we can copy ...
  if (numberOfParentStates != n.numberOfParentStates()) {
    n.cantCopyTable();
    return;
  }

  try {
      if (n.isDiscreteChance()) {
          Table t=n.getAPINode().getTable();
          t.reorderNodes(createFamilyList(n));
          t.setData(data);
      } else if (n.isContinuousChance()) {
               // Continuous targets must also have the same number of continuous parents.
               if (numberOfContinuousParents !=
                   ((ContinuousChanceNode)n).numberOfContinuousParents()) {
                   n.cantCopyTable();
                   return;
               }
               restoreContinuousData((ContinuousChanceNode)n);
      }

      if (n.isUtility()) {
          Table t=n.getAPINode().getTable();
          t.reorderNodes(createFamilyList(n));
          t.setData(data);
      }

  } catch (Exception e) {
     new GarverenGUIError(e);
  }

}

/**
 * Each non-empty expression is mapped, then parsed against the target model; on a parse error the
 * mapped text goes through ExpressionTableModel.createValidExpression. A mapping failure reports
 * an error and stops, leaving later expressions unchanged.
 */
private void restoreExpressions(Node n) throws ExceptionGarveren
{
  Model model=n.getAPINode().getModel();

  if (model.getSize() != expressions.length) {
      new GarverenGUIError(
        GarverenGUIConstants.get("str_unable_to_copy_expressions"));
      return;
  }

  for (int i=0; i<expressions.length; i++)
     try {
       if (expressions[i].length() >0 )
        model.setExpression(i,Expression.stringToExpression(
           mapExpression(expressions[i],modelNodeMap),model,null));

     } catch (ExceptionInvalidExpression e) {
        try {
          model.setExpression(i,ExpressionTableModel.createValidExpression(
                mapExpression(expressions[i],modelNodeMap)));
        } catch (UnableToMapException ex) {
            new GarverenGUIError(
              GarverenGUIConstants.get("str_unable_to_copy_expressions"));
            return;
        }
     } catch (UnableToMapException emap1) {
        new GarverenGUIError(
          GarverenGUIConstants.get("str_unable_to_copy_expressions"));
        return;
     }
}

/**
 * Replaces whole-label matches only, bounded by separators or string ends. Example: pair {A, B} on
 * "A+AB" gives "B+AB": index 0 is followed by '+', while the A at index 2 is followed by B. A
 * trailing unpaired map entry is ignored.
 */
private String mapExpression(String exp, String[] map)
  throws UnableToMapException
{
  for (int i=0; i<map.length/2; i++) {
    if (exp==null || map[2*i]==null)
      throw new UnableToMapException(GarverenGUIConstants.
                                       get("str_could_not_map_")
                                       + exp);

    int offset=exp.indexOf(map[2*i]);

    while (offset >= 0) {
      // found label, see if it is a complete label
      int o2=offset+map[2*i].length();
      if (offset>0 && !isSeparator(exp.charAt(offset-1))) {
        // do nothing, label continues to the left
      } else if (o2 < exp.length() && !isSeparator(exp.charAt(o2))) {
        // do nothing, label continues to the right
      } else { // got a complete match perform substitution

        exp=exp.substring(0,offset)
            +map[2*i+1]+exp.substring(o2);
        o2=offset+map[2*i+1].length();
      }
      if (exp==null || map[2*i]==null)
        throw new UnableToMapException(GarverenGUIConstants.
                                       get("str_could_not_map_")
                                       + exp);

      // Searching resumes one past the match end, since that character is a separator or the end.
      offset=exp.indexOf(map[2*i],o2+1);
    }
  }
  return exp;
}

private class UnableToMapException extends Exception
{
 public UnableToMapException(String e)
 {
  super(e);
 }
}

/**
 * Anything other than a letter, digit or underscore ends a label.
 */
private boolean isSeparator(char c)
{
  return !(Character.isLetterOrDigit(c) || c=='_');
}

/**
 * Maps each stored parent to the target's corresponding API node, keeping stored order. Continuous
 * nodes put themselves before the first continuous parent or last if none: stored [D1, C1] gives
 * [D1', self, C1']. Discrete chance nodes append themselves; utility nodes do not.
 */
private NodeList createFamilyList(Node n) throws ExceptionGarveren
{
  NodeList nl=new NodeList();

  // is it necessary to include the family members, or is it
  // enough to list the parents? (Check against the garveren API)

  try {
      COM.garveren.HAPI.Node A=n.getAPINode();
      A.getParents();

      if (n.isContinuousChance()) {
        boolean self=false;
        for (Node p : parents) {
          COM.garveren.HAPI.Node P=getNode(p,n.getParents());
          if (p.isContinuousChance() && !self) {
            self=true;
            nl.add(A);
          }
          nl.add(P);
        }
        if (!self)
          nl.add(A);
      } else {
         for (Node pn : parents)
           nl.add(getNode(pn,n.getParents()));
         if (!(n instanceof UtilityNode))
           nl.add(A); // Self in family should not be included for utility nodes
      }

  } catch (ExceptionObjectNotAlive e) {
     new GarverenGUIError(e);
  }
  return nl;
}

/**
 * Matches by exact name first, then by a node whose cloneOf has that name; otherwise reports an
 * error and returns null.
 */
private COM.garveren.HAPI.Node getNode(Node n, LinkedList<Node> nl)
{
  for (Node p : nl) {
    if (p.getName().equals(n.getName()))
      return p.getAPINode();
  }

  for (Node p : nl) {
    if (p.cloneOf!=null &&
        p.cloneOf.getName().equals(n.getName()))
     return p.getAPINode();
  }

  new GarverenGUIError("NodeInformation.getCloneOfNode",GarverenGUIConstants.get("str_node_name_not_recognized"));
  return null;
}
/**
 * Tries the node's own API node by position first, then falls back to name-based clone matching;
 * reports an error and returns null when nothing matches.
 */
private COM.garveren.HAPI.Node getNode(Node n, NodeList nl)
{
   try {
     String name=n.name;
     int i=nl.indexOf(n.getAPINode());
     if (i>=0) return nl.get(i);

     // Problem: If node and nodes in nodelist are part of
     // different domains, a cloned node may not be in
     // the same position. Thus we cannot use indexOf
     for (COM.garveren.HAPI.Node n1 : nl) {
       if (isCloneOf(n1,name))
          return n1;
     }

   } catch(ExceptionGarveren e) {
      new GarverenGUIError(e);
      return null;
   }
   new GarverenGUIError("NodeInformation.getNode",GarverenGUIConstants.get("str_node_name_not_recognized"));
   return null;
}


private boolean isCloneOf(COM.garveren.HAPI.Node n, COM.garveren.HAPI.Node n1) throws ExceptionGarveren
{
  return isCloneOf(n,n1.getName());
}

/**
 * Without a master, n's name must equal name or continue with '_': name X matches X_2 but not XY.
 * With a master, the parts after the last underscore must be equal and n must start with name's
 * part before it: a_b_c matches a_b_x_c. A name without underscore never matches here.
 */
private boolean isCloneOf(COM.garveren.HAPI.Node n, String name) throws ExceptionGarveren
{
  String n2=n.getName();

  if (n.getMaster() == null) {
    // First test for the simple case where the names are exactly equal,
    // otherwise the name must continue with an underscore after the given name.
    return  (n2.startsWith(name) &&
       (n2.equals(name) || n2.lastIndexOf('_',name.length()) == name.length())
            );

  } else {
      String name2=name.substring(name.lastIndexOf('_')+1);
      if (name.lastIndexOf(name2)-1 <0)
        return false;
      
      // Both the part after the last underscore and the leading part must match.
      return name2.equals(n2.substring(n2.lastIndexOf('_')+1)) &&
             n2.startsWith(name.substring(0,name.lastIndexOf(name2)-1));
  }
}

/**
 * Parents with no stored beta get 1.0 from BetaList.getValue.
 */
private void restoreContinuousData(ContinuousChanceNode n)
{
  COM.garveren.HAPI.ContinuousChanceNode c=
    (COM.garveren.HAPI.ContinuousChanceNode)n.getAPINode();

  try {
    NodeList parents=n.getContinuousParents();

    c.getTable().reorderNodes(createFamilyList(n));
    // Set alpha, beta, gamma
    for (int i=0; i<numberOfParentStates; i++) {
      c.setAlpha(alpha[i],i);
      c.setGamma(gamma[i],i);

      for (COM.garveren.HAPI.Node N : parents) {
         COM.garveren.HAPI.ContinuousChanceNode p=
           (COM.garveren.HAPI.ContinuousChanceNode)N;
         c.setBeta(beta.getValue(p,i),p,i);
      }
    }
  } catch (Exception e) {
    new GarverenGUIError(e);
  }

}


/**
 * Builds a new list each call, dropping parents whose API node is no longer alive.
 */
protected LinkedList<Node> getParents() throws ExceptionGarveren
{
  LinkedList<Node> retval=new LinkedList<Node>();
  for (Node affectedParent : parents)
    if (affectedParent.getAPINode().isAlive())
      retval.add(affectedParent);

  return retval;
}

}
