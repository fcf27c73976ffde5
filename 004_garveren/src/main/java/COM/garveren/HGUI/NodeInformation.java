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

import java.util.LinkedList;

/**
 * Snapshot of one node's type, states, parent order, table or model expressions, attributes and
 * special size, taken so that restore can copy them onto another node of the same type and
 * subtype, such as a clone.
 */
public class NodeInformation
{
  // Garveren type
  private int type;
  private final static int NO_SUBTYPE = -1;
  private int subtype = NO_SUBTYPE;


  // Only relevant for discrete nodes

  // State information
  private int cardinality = -1;
  private String[] stateNames = null;
  private double [] stateValues = null;

  // Parent information
  private LinkedList<Node> parents = null;
  private long numberOfParentStates = -1;
  private int numberOfContinuousParents = -1;

  // If the node is a function node
  //   1) expressions store the expressions of the original node, and
  //   2) modelNodes store the nodes in the order of these expressions, and
  //   3) modelNodeMap is used to map the nodes to the order of the expressions
  protected LinkedList<Node> modelNodes = null;
  private String[] modelNodeMap;
  private String[] expressions = null;

  // If the node is a potential the table is stored in data
  // If the node is continuous, alpha, gamma and beta contains the conditional
  // linear Gaussian parameters
  private double[] data = null;
  private double[] alpha = null;
  private double[] gamma = null;
  private BetaList beta = null;

  // All the attributes
  private String[][] attributes = null;

  // Special size
  private String specialSize = null;

  private Node node;

  public NodeInformation(Node n) throws ExceptionGarveren
  {
    node = n;
    type = node.type;
    if (node.isDiscrete()) {
      storeSubtype();
      storeStates();
    }

    // Store parents and parent information
    numberOfParentStates = node.numberOfParentStates();
    if (node.isContinuousChance()) {
      numberOfContinuousParents = ((ContinuousChanceNode) node).numberOfContinuousParents();
    }
    try {
      if ((node instanceof ChanceNode) || (node instanceof UtilityNode)) {
        // When having a model it might be necessary to store nodes that are no longer
        // parents
        parents = new LinkedList<Node>();
        // The parents are taken in the order the table lists its nodes, with the node itself left
        // out. createFamilyList replays this order so that the target table ends up with the same
        // layout as the stored data.
        for (COM.garveren.HAPI.Node hNode : node.getAPINode().getTable().getNodes()) {
          Node quoperaNode = node.panel.getNode(hNode);
          if (!quoperaNode.equals(node)) {
            parents.add(quoperaNode);
          }
        }
      } else {
        parents = node.getParents();
      }

      // Store attributes
      LinkedList<Attribute> attrs = node.getAPINode().getAttributes();
      attributes = new String[attrs.size()][2];
      int index = 0;
      for (Attribute a : attrs) {
        attributes[index][0] = a.getKey();
        attributes[index][1] = a.getValue();
        index++;
      }

      // Store special node size
      specialSize = node.getAPINode().getAttribute("HR_NodeSize");
    } catch (ExceptionGarveren e) {
      // Errors are reported but construction goes on, so later fields may be left unset.
      new GarverenGUIError(e);
    }

    if (!node.isInstance()) {
      // Store table
      storeTable();
    }
  }

  private void storeSubtype()
  {
    subtype = ((DiscreteNode) node).getSubtype();
  }

  private void storeStates()
  {
    COM.garveren.HAPI.Node HAPINode = node.getAPINode();
    cardinality = ((DiscreteNode) node).getNumberOfStates();
    // If this is a interval node a dummy state is added as the last state
    if ((HAPINode instanceof IntervalDCNode) || (HAPINode instanceof IntervalDDNode)) {
      // The stored cardinality counts one entry more than the node's real states, so stateValues
      // also holds the extra upper value. For example, 3 interval states give cardinality 4 and 4
      // values. restoreStates takes the extra entry back off.
      cardinality++;
    }
    stateNames = ((DiscreteNode) node).getStates();
    if (node.isDiscrete()) {
      try {
        stateValues = new double[cardinality];
        for (int i = 0; i < cardinality; i++) {
          if (HAPINode instanceof NumberedDCNode) {
            stateValues[i] = ((NumberedDCNode) HAPINode).getStateValue(i);
          } else if (HAPINode instanceof IntervalDCNode) {
            stateValues[i] = ((IntervalDCNode) HAPINode).getStateValue(i);
          } else if (HAPINode instanceof NumberedDDNode) {
            stateValues[i] = ((NumberedDDNode) HAPINode).getStateValue(i);
          } else if (HAPINode instanceof IntervalDDNode) {
            stateValues[i] = ((IntervalDDNode) HAPINode).getStateValue(i);
          }
        }
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }


  private void storeTable()
  {
    // If this is a node instance it does not contain a local table
    if (node.isInstance()) {
      return;
    }

    try {
      // Store the model of the function node
      if ((node.isDecision() || node.isDiscreteChance() || node.isUtility() || (node instanceof FunctionNode))
          && node.getAPINode().getModel() != null) {
        storeModel();
      } else {
        if (node.isDecision() || node.isDiscreteChance() || node.isUtility()) {
          data = node.getAPINode().getTable().getData();
        }
        if (node.isContinuousChance()) {
          // Store conditional linear Gaussian parameters
          storeContinuousData();
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  private void storeModel() throws ExceptionGarveren
  {
    Model model = node.getAPINode().getModel();

    // Store the nodes used in the model
    modelNodes = new LinkedList<Node>();
    for (COM.garveren.HAPI.Node n : model.getNodes()) {
      modelNodes.add(node.panel.getNode(n));
    }

    // Store the expression of the model
    expressions = new String[model.getSize()];
    for (int i = 0; i < expressions.length; i++) {
      Expression exp = model.getExpression(i);
      // A missing expression is stored as an empty string, and restoreExpressions leaves that
      // model entry untouched.
      expressions[i] = ((exp != null) ? exp.expressionToString() : "");
    }
  }

  /**
   * This is keyed by parent name and parent configuration, not by node object, because on restore
   * the continuous parents are different nodes that are matched by name through isCloneOf.
   */
  private class Beta
  {
    // The node of the parameter
    String parentID;

    // The index of the cellPointer corresponding to the beta value
    int index;

    // The beta value
    double value;

    public Beta(COM.garveren.HAPI.ContinuousChanceNode node, int ix, double v) throws ExceptionGarveren
    {
      parentID = node.getName();
      index = ix;
      value = v;
    }
  }

  /**
   * A list of Beta objects
   */
  private class BetaList extends LinkedList<Beta>
  {
    public double getValue(COM.garveren.HAPI.ContinuousChanceNode parent, int ix) throws ExceptionGarveren
    {
      for (Beta b : this) {
        if (isCloneOf(parent, b.parentID) && (b.index == ix)) {
          return b.value;
        }
      }

      // This should not occur!
      return 1.0;
    }
  }

  private void storeContinuousData()
  {
    ContinuousChanceNode qnode = (ContinuousChanceNode) node;
    COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode) this.node.getAPINode();

    try {
      // Store the current value of alpha, gamma and beta
      NodeList continuousParents = qnode.getContinuousParents();
      // There is one alpha and one gamma per discrete parent configuration, and one beta per
      // configuration and continuous parent. For example, 4 configurations and 2 continuous
      // parents give 8 Beta entries.
      alpha = new double[(int) numberOfParentStates];
      gamma = new double[(int) numberOfParentStates];
      beta = new BetaList();
      for (int i = 0; i < numberOfParentStates; i++) {
        alpha[i] = node.getAlpha(i);
        gamma[i] = node.getGamma(i);
        for (COM.garveren.HAPI.Node cont : continuousParents) {
          COM.garveren.HAPI.ContinuousChanceNode continuousParent = (COM.garveren.HAPI.ContinuousChanceNode) cont;
          beta.add(new Beta(continuousParent, i, node.getBeta(continuousParent, i)));
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * Store a mapping from expressions to nodes into the NodeInformation. This
   * way the same expressions can easily be recreated on cloned nodes
   * 
   * @param map Mapping from expressions to nodes
   */
  protected void setModelNodeMap(String[] map)
  {
    modelNodeMap = map;
  }

  /**
   * Restores a node
   */
  protected void restore(Node n)
  {
    // Get the subtype
    int nodeSubtype;
    if (n.isDiscrete()) {
      nodeSubtype = ((DiscreteNode) n).getSubtype();
    } else {
      nodeSubtype = -1;
    }
    // Restore does nothing unless the type and subtype match. Non-discrete nodes compare as -1,
    // the same value as NO_SUBTYPE.
    if ((n.type != type) || (nodeSubtype != subtype)) {
      // This should not occur
      return;
    }
    if (n.isDiscrete()) {
      restoreSubtype(n);
    }

    try {
      COM.garveren.HAPI.Node qNode = n.getAPINode();

      if (!n.isInstance()) {
        // Restore the table
        if (n instanceof FunctionNode) {
          if ((qNode.getModel() != null) && (expressions != null)) {
            restoreExpressions(n);
          }
        } else if (((n.isDecision() || n.isUtility() || n.isDiscreteChance()) && (qNode.getModel() == null))
                   || n.isContinuousChance()) {
          // Retrieve the table data
          restoreTable(n);
        } else {
          restoreExpressions(n);
        }
      }

      // Restore the attributes
      for (int i = 0; i < attributes.length; i++) {
        qNode.setAttribute(attributes[i][0], attributes[i][1]);
      }

      // Restore special node size
      if (specialSize != null) {
        n.setSpecialSize(specialSize);
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_table_") + e.getMessage());
    }
  }

  /**
   * restore never changes the number of states. This method is the only path that copies the
   * states back.
   */
  protected void restoreCardinality(Node n) throws ExceptionGarveren
  {
    if (n.isDiscrete() && (subtype != 1)) {
      restoreStates(n);
    }
  }

  private void restoreSubtype(Node n)
  {
    ((DiscreteNode) n).setSubtype(subtype);
  }

  private void restoreStates(Node n) throws ExceptionGarveren
  {
    COM.garveren.HAPI.Node node = n.getAPINode();
    int offset = 0;
    if ((node instanceof IntervalDCNode) || (node instanceof IntervalDDNode)) {
      offset = 1;
    }
    if (n.isDiscreteChance()) {
      ((COM.garveren.HAPI.DiscreteNode) node).setNumberOfStates(cardinality - offset);
      // Only the real states get labels and values here. The extra upper value of an interval node
      // is written after the loop.
      for (int i = 0; i < cardinality - offset; i++) {
        ((COM.garveren.HAPI.DiscreteNode) node).setStateLabel(i, stateNames[i]);
        if (node instanceof NumberedDCNode) {
          ((NumberedDCNode) node).setStateValue(i, stateValues[i]);
        } else if (node instanceof IntervalDCNode) {
          ((IntervalDCNode) node).setStateValue(i, stateValues[i]);
        }
      }
      // Set the "self upper" to an interval node
      if (node instanceof IntervalDCNode) {
        ((IntervalDCNode) node).setStateValue(cardinality - 1, stateValues[cardinality - 1]);
      }
    } else if (n.isDecision()) {
      ((COM.garveren.HAPI.DiscreteNode) node).setNumberOfStates(cardinality - offset);
      for (int i = 0; i < cardinality - offset; i++) {
        ((COM.garveren.HAPI.DiscreteNode) node).setStateLabel(i, stateNames[i]);
        if (node instanceof NumberedDDNode) {
          ((NumberedDDNode) node).setStateValue(i, stateValues[i]);
        } else if (node instanceof IntervalDDNode) {
          ((IntervalDDNode) node).setStateValue(i, stateValues[i]);
        }
      }
      // Set the "self upper" to an interval node
      if (node instanceof IntervalDDNode) {
        ((IntervalDDNode) node).setStateValue(cardinality - 1, stateValues[cardinality - 1]);
      }
    }
  }

  /*
   * Store the table into the node n
   */
  private void restoreTable(Node n)
  {
    // Check that all parent edges are restored correctly if not then don't copy the table
    if (this.numberOfParentStates != n.numberOfParentStates()) {
      n.cantCopyTable();
      return;
    }

    try {
      if (n.isDecision() || n.isDiscreteChance()) {
        Table t = n.getAPINode().getTable();
        // The reorder has to come before setData. Otherwise the flat data would land in cells for
        // the wrong parent configurations.
        t.reorderNodes(createFamilyList(n)); // Make the relative parent table configurations equal
        t.setData(data);
      }
      if (n.isContinuousChance()) {
        // Check that all parent edges are restored correctly if not then
        // don't copy the table
        if (this.numberOfContinuousParents != ((ContinuousChanceNode) n).numberOfContinuousParents()) {
          n.cantCopyTable();
          return;
        } else {
          restoreContinuousData((ContinuousChanceNode) n);
        }
      }
      if (n.isUtility()) {
        Table t = n.getAPINode().getTable();
        t.reorderNodes(createFamilyList(n)); // Make the relative parent table configurations equal
        t.setData(data);
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  private void restoreExpressions(Node n) throws ExceptionGarveren
  {
    Model model = n.getAPINode().getModel();

    // The expressions are copied by position, so the model sizes must be equal.
    if (model.getSize() != expressions.length) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
      return;
    }
    // Copy the model expressions to the new node
    for (int i = 0; i < expressions.length; i++) {
      try {
        if (expressions[i].length() > 0) {
          // Node names are rewritten through modelNodeMap before parsing, so the expression refers
          // to the target's nodes.
          model.setExpression(i, Expression.stringToExpression(mapExpression(expressions[i], modelNodeMap), model, null));
        }
      } catch (ExceptionInvalidExpression e) {
        // Create a valid expression
        try {
          // When the mapped text does not parse, a valid expression built from it is stored
          // instead.
          model.setExpression(i, ExpressionTableModel.createValidExpression(mapExpression(expressions[i], modelNodeMap)));
        } catch (UnableToMapException me) {
          new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
          return;
        }
      } catch (UnableToMapException e) {
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
        return;
      }
    }
  }

  /**
   * map holds pairs laid out as from, to, from, to. A trailing odd entry is ignored and an empty
   * map leaves the expression unchanged. Only whole names bounded by separators are replaced. For
   * example, the pair "A","A_1" turns "A + AB" into "A_1 + AB". The pairs are applied in sequence,
   * so a later pair can rewrite the text an earlier pair produced.
   */
  private String mapExpression(String expression, String[] map) throws UnableToMapException
  {
    for (int i = 0; i < map.length / 2; i++) {
      if ((expression == null) || (map[i * 2] == null)) {
        throw (new UnableToMapException(GarverenGUIConstants.get("str_could_not_map_") + expression));
      }

      int pos1 = expression.indexOf(map[i * 2]);
      if (pos1 >= 0) {
        int pos2 = pos1 + map[i * 2].length();
        while (pos1 >= 0) { // Position of first string
          if (((pos1 == 0) || isSeparator(expression.charAt(pos1 - 1)))
              && ((pos2 >= expression.length()) || isSeparator(expression.charAt(pos2)))) {
            expression = expression.substring(0, pos1) + map[i * 2 + 1] + expression.substring(pos2);
            // The search resumes after the inserted text, so a replacement that contains the old
            // name is not matched again by the same pair.
            pos2 = pos1 + map[i * 2 + 1].length();
          }
          if ((expression == null) || (map[i * 2] == null)) {
            throw (new UnableToMapException(GarverenGUIConstants.get("str_could_not_map_") + expression));
          }
          pos1 = expression.indexOf(map[i * 2], pos2 + 1);
          pos2 = pos1 + map[i * 2].length();
        }
      }
    }
    return expression;
  }

  @SuppressWarnings("serial")
  private class UnableToMapException extends Exception
  {
    public UnableToMapException(String message)
    {
      super(message);
    }
  }

  private boolean isSeparator(char token)
  {
    // Letters, digits and '_' can be part of a name. Every other character ends a name.
    return !Character.isLetterOrDigit(token) && (token != '_');
  }

  /**
   * Builds the target's family in the stored parent order. For a continuous node, the node itself
   * goes just before its first continuous parent, or last if it has none. A utility node is never
   * added.
   */
  private NodeList createFamilyList(Node n) throws ExceptionGarveren
  {
    NodeList list = new NodeList();
    try {
      COM.garveren.HAPI.Node qnode = n.getAPINode();
      qnode.getParents();

      // In continuous nodes the order of parent variables is important
      // Therefore we create a parent list to which we add parents in parent order
      if (n.isContinuousChance()) {
        boolean insertedThis = false;
        for (Node quoPar : this.parents) {
          COM.garveren.HAPI.Node par = getNode(quoPar, n.getParents());
          if (quoPar.isContinuousChance() && !insertedThis) {
            insertedThis = true;
            list.add(qnode);
          }
          list.add(par);
        }
        if (!insertedThis) {
          list.add(qnode);
        }
      } else {
        for (Node quoPar : this.parents) {
          COM.garveren.HAPI.Node p = getNode(quoPar, n.getParents());
          list.add(p);
        }
        if (!(n instanceof UtilityNode)) {
          // Insert the node only to the list if it is not a utility node
          list.add(qnode);
        }
      }
    } catch (ExceptionObjectNotAlive e) {
      new GarverenGUIError(e);
    }
    return list;
  }

  /**
   * Looks for an exact name match first, then a parent whose cloneOf has that name. It returns
   * null after reporting the error.
   */
  private COM.garveren.HAPI.Node getNode(Node node, LinkedList<Node> parents)
  {
    // Search for parent
    for (Node parent : parents) {
      if (parent.getName().equals(node.getName())) {
        return parent.getAPINode();
      }
    }
    // Search for clone parents
    for (Node parent : parents) {
      if ((parent.cloneOf != null) && parent.cloneOf.getName().equals(node.getName())) {
        return parent.getAPINode();
      }
    }
    new GarverenGUIError("NodeInformation.getCloneOfNode", GarverenGUIConstants.get("str_node_name_not_recognized"));
    return null;
  }

  /**
   * Looks for the same HAPI node first, then for one whose name marks it as a clone of n.
   */
  private COM.garveren.HAPI.Node getNode(Node n, NodeList list)
  {
    try {
      String name = n.name;
      // Search for exact parent first
      int index = list.indexOf(n.getAPINode());
      if (index >= 0) {
        return list.get(index);
      } else {
        // Search for clone parents
        for (COM.garveren.HAPI.Node aNode : list) {
          if (isCloneOf(aNode, name)) {
            return aNode;
          }
        }
      }
      new GarverenGUIError("NodeInformation.getNode", GarverenGUIConstants.get("str_node_name_not_recognized"));
      return null;
    } catch (ExceptionGarveren exception) {
      new GarverenGUIError(exception);
      return null;
    }
  }

  private boolean isCloneOf(COM.garveren.HAPI.Node node1, COM.garveren.HAPI.Node node2) throws ExceptionGarveren
  {
    return isCloneOf(node1, node2.getName());
  }

  /**
   * For a node without a master, the name must contain nodeName and have '_' right after
   * nodeName's length. For example, "A_2" matches "A" but "AB" does not. For an instance node, the
   * text after the last '_' must be equal and the name must start with nodeName's part before that
   * '_'. A nodeName with no '_' never matches.
   */
  private boolean isCloneOf(COM.garveren.HAPI.Node node, String nodeName) throws ExceptionGarveren
  {
    String cloneName = node.getName();
    if (node.getMaster() == null) {
      return (cloneName.indexOf(nodeName) >= 0)
        && ((cloneName.equals(nodeName)) || (cloneName.lastIndexOf('_', nodeName.length()) == nodeName.length()));
    } else {
      String cloneSuffix = nodeName.substring(nodeName.lastIndexOf('_') + 1);
      if (nodeName.lastIndexOf(cloneSuffix) - 1 < 0) {
        return false;
      }
      return (cloneSuffix.equals(cloneName.substring(cloneName.lastIndexOf('_') + 1)))
      && (cloneName.startsWith(nodeName.substring(0, nodeName.lastIndexOf(cloneSuffix) - 1)));
    }
  }


  private void restoreContinuousData(ContinuousChanceNode n)
  {
    COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode) n.getAPINode();

    try {
      // Restore the stored values of alpha, gamma and beta
      NodeList continuousParents = n.getContinuousParents();
      // The table is brought into the stored family order first, so configuration i is the
      // stored one.
      node.getTable().reorderNodes(createFamilyList(n));
      for (int i = 0; i < numberOfParentStates; i++) {
        node.setAlpha(alpha[i], i);
        node.setGamma(gamma[i], i);
        for (COM.garveren.HAPI.Node cont : continuousParents) {
          COM.garveren.HAPI.ContinuousChanceNode continuousParent = (COM.garveren.HAPI.ContinuousChanceNode) cont;
          // The target's continuous parents are other node objects, so their betas are looked up
          // by clone name. A missing entry gives 1.0.
          node.setBeta(beta.getValue(continuousParent, i), continuousParent, i);
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * The stored parents may include nodes deleted since the snapshot was taken. Only the live ones
   * are returned, in a new list on each call.
   */
  protected LinkedList<Node> getParents() throws ExceptionGarveren
  {
    LinkedList<Node> localParents = new LinkedList<Node>();
    for (Node parent : parents) {
      if (parent.getAPINode().isAlive()) {
        localParents.add(parent);
      }
    }
    return localParents;
  }
}
