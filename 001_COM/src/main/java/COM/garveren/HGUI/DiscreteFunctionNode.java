package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDFNode;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * The class DiscreteFunctionNode defines a discrete function node in a 
 * belief network. A discrete function node is represented by a hexagon.
 * This class inherits from the class Node.
 * @see Node
 */
public class DiscreteFunctionNode extends PolygonNode implements DiscreteNode {

  /**
   * Constant - value for a labelled function node.
   */
  protected static final int LABELLED = 0;

  /**
   * Constant - value for a boolean function node.
   */
  protected static final int BOOLEAN = 1;
  
  /**
   * Constant - value for a numbered function node.
   */
  protected static final int NUMBERED = 2;

  /**
   * Constant - value for an interval function node.
   */
  protected static final int INTERVAL = 3;
  
  /* the subtype of the node */
  private int subtype;
  
  /**
   * Constructs a new DiscreteFunctionNode with the specified panel, 
   * position and number. The name is set to DFi and the label is empty. 
   * By default, the subtype of the function node is set to LABELLED. 
   * @param panel the panel of the node.
   * @param pos the position of the node.
   * @param i the number used in the name of the node.
   * @exception COM.garveren.HAPI.ExceptionGarveren if operation fails.
   */
  public DiscreteFunctionNode(NetworkPanel panel, Point pos, int i) 
    throws ExceptionGarveren 
  {
    super(panel,pos);
    // For example, i = 3 gives the name "DF3".
    this.name = "DF" + i;
    this.label = "";
    initialize(LABELLED);
  }

  /**
   * Constructs a new DiscreteFunctionNode with the specified panel, 
   * position, name and label. The subtype is set to LABELLED.
   * @param panel the panel of the node.
   * @param pos the position of the node.
   * @param name the name of the node.
   * @param label the label of the node.
   * @exception COM.garveren.HAPI.ExceptionGarveren if operation fails.
   */
  public DiscreteFunctionNode(NetworkPanel panel, Point pos, 
			       String name, String label) 
    throws ExceptionGarveren 
  {
    super(panel,pos,name,label);
    initialize(LABELLED);
  }

  /**
   * Constructor.
   * @param panel the panel of the node.
   * @param pos the position of the node.
   * @param name the name of the node.
   * @param label the label of the node.
   * @param subtype the subtype of the node.
   * @exception COM.garveren.HAPI.ExceptionGarveren if operation fails.
   */
  public DiscreteFunctionNode(NetworkPanel panel, Point pos, String name,
			       String label, int subtype) 
    throws ExceptionGarveren 
  {
    super(panel,pos,name,label);
    initialize(subtype);
  }

  /**
   * Constructor for internal use. Clones a function node.
   */
  public DiscreteFunctionNode(Node node) {
    super(node);
    type = 7;
    subtype = ((DiscreteFunctionNode) node).subtype;
    setPoints();
  }

  /**
   * Constructor for internal use. Creates a new function node with the
   * specified name and label.
   */
  public DiscreteFunctionNode(NetworkPanel panel, String name, String label) {
    super(panel,name,label);
    colorAttribute = "HR_Color_DiscreteFunction";
    type = 7;
    subtype = LABELLED;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);
  }

  /**
   * Constructor for internal use. Creates a new DiscreteFunctionNode
   * wrapping an instance of DiscreteFunctionNode.
   */
  public DiscreteFunctionNode(NetworkPanel panel, 
			       COM.garveren.HAPI.DiscreteFunctionNode src)
  {
    super(panel,src);
    colorAttribute = "HR_Color_DiscreteFunction";
    type = 7;
    subtype = (src instanceof LabelledDFNode)? LABELLED:
      (src instanceof BooleanDFNode)? BOOLEAN:
      (src instanceof NumberedDFNode)? NUMBERED:
      (src instanceof IntervalDFNode)? INTERVAL: LABELLED;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);
    updateColor();
  }

  /**
   * Initializes a new DiscreteFunctionNode of a specified subtype.
   */
  private void initialize(int s) throws ExceptionGarveren {
    colorAttribute = "HR_Color_DiscreteFunction";

    switch (s) {

    case LABELLED:

      // Labels are this text with "1" and "2" appended.
      String defaultValue = GarverenGUIConstants.get("NODE_PROPERTIES_state");
      LabelledDFNode node = new LabelledDFNode(home);
      setAPINode(node);
      node.setNumberOfStates(2);
      node.setStateLabel(0, defaultValue+"1");
      node.setStateLabel(1, defaultValue+"2");
      break;

    case BOOLEAN:

      BooleanDFNode bnode = new BooleanDFNode(home);
      setAPINode(bnode);
      break;

    case NUMBERED:

      NumberedDFNode onode = new NumberedDFNode(home);
      setAPINode(onode);
      onode.setNumberOfStates(2);
      onode.setStateValue(0, 1.0);
      onode.setStateValue(1, 2.0);
      onode.setStateLabel(0, "1");
      onode.setStateLabel(1, "2");
      break;

    case INTERVAL:     
      // The two states take three boundary values, 0, 1 and 2. The labels show the intervals [0,1)
      // and [1,2).
      double a = 0.0;
      double b = 1.0;
      double b1 = b;
      double c = 2.0;
      String label1=GarverenGUIUtils.printInterval(a,b1);
      String label2=GarverenGUIUtils.printInterval(b,c);
        
      IntervalDFNode inode = new IntervalDFNode(home);
      setAPINode(inode);
      inode.setNumberOfStates(2);
      inode.setStateValue(0, a);
      inode.setStateValue(1, b);
      inode.setStateValue(2, c);
      inode.setStateLabel(0, label1);
      inode.setStateLabel(1, label2);
      break;
    }

    // This must follow the switch, because it writes to the API node created there.
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();
    
    type = 7;
    subtype = s;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);

    // The model needs the API node created above, and it has no model nodes. Its single
    // expression, at index 0, is set to the undefined expression.
    new Model(getAPINode(),new NodeList());
    getAPINode().getModel().
      setExpression((long) 0, ExpressionTableModel.createValidExpression(
      GarverenGUIConstants.get("str_undefined")));
  }

  /**
   * Sets the corner points of the hexagon.
   */
  protected void setPoints() {
    xpoints = new int[6];
    ypoints = new int[6];

    // Vertex 0 is the west tip, 1 and 2 form the top edge at plus or minus width/3, 3 is the east
    // tip, and 4 and 5 form the bottom edge. With center (100,50), width 60 and height 30, x is
    // 70,80,120,130,120,80 and y is 50,35,35,50,65,65.
    xpoints[0] = (int) (center.x - width/2.0);
    xpoints[1] = (int) (center.x - width/3.0);
    xpoints[2] = (int) (center.x + width/3.0);
    xpoints[3] = (int) (center.x + width/2.0);
    xpoints[4] = (int) (center.x + width/3.0);
    xpoints[5] = (int) (center.x - width/3.0);
    ypoints[0] = (int) (center.y);
    ypoints[1] = (int) (center.y - height/2.0);
    ypoints[2] = (int) (center.y - height/2.0);
    ypoints[3] = (int) (center.y);
    ypoints[4] = (int) (center.y + height/2.0);
    ypoints[5] = (int) (center.y + height/2.0);

    // Point.setLocation with doubles rounds, while the vertices above truncate, so a compass point
    // can be one pixel off its vertex. For example, 70.5 becomes 71 here but 70 above.
    west.setLocation(center.x - width/2.0, center.y);
    south.setLocation(center.x, center.y + height/2.0);
    east.setLocation(center.x + width/2.0, center.y);
    north.setLocation(center.x, center.y - height/2.0);
    
    setBorderPoints();
  }

  private void setBorderPoints() {
    xBorderPoints = new int[6];
    yBorderPoints = new int[6];
    int lw = (int)Math.rint(scaleFactor*8.0)/2;

    // The tips at 0 and 3 move only horizontally, since they lie on the center line.
    xBorderPoints[0] = xpoints[0] + lw;
    xBorderPoints[1] = xpoints[1] + lw;
    xBorderPoints[2] = xpoints[2] - lw;
    xBorderPoints[3] = xpoints[3] - lw;
    xBorderPoints[4] = xpoints[4] - lw;
    xBorderPoints[5] = xpoints[5] + lw;
    yBorderPoints[0] = ypoints[0];
    yBorderPoints[1] = ypoints[1] + lw;
    yBorderPoints[2] = ypoints[2] + lw;
    yBorderPoints[3] = ypoints[3];
    yBorderPoints[4] = ypoints[4] - lw;
    yBorderPoints[5] = ypoints[5] - lw;
  }

  /**
   * The same one-pixel inward step as the border points; the tips at 0 and 3 keep their y.
   */
  protected void shrink(int[] x, int[] y) {
    x[0]++;
    x[1]++;
    x[2]--;
    x[3]--;
    x[4]--;
    x[5]++;
    y[1]++;
    y[2]++;
    y[4]--;
    y[5]--;
  }
  
  /**
   * Hexagons draw no dashed border.
   */
  protected void drawDashedBorder(Graphics g, Point margin) { }
  
  /**
   * Sets the sub-type of the function node.
   * @param s the type of the node.
   */
  public void setSubtype(int s) {
    if (this.subtype != s)  {
      panel.containsUnsavedChanges(true);
      this.subtype = s;
    }
  }

  /**
   * Increments the number of states.
   */
  public void incrementNumberOfStates() {

    try {
      int ns = getNumberOfStates();
      switch (subtype) {
      case LABELLED:
	LabelledDFNode node = (LabelledDFNode) getAPINode();
	String ins = GarverenGUIConstants.get("NODE_PROPERTIES_state");
	node.setNumberOfStates(ns+1);
	node.setStateLabel(ns, ins+(ns+1));
	break;
      case BOOLEAN:
	new GarverenGUIError("DiscreteFunctionNode.incrementNumberOfStates",
                          GarverenGUIConstants.get
                          ("str_attempt_to_change_number_st_bool_node"));
	break;
      case NUMBERED:
	NumberedDFNode dnode = (NumberedDFNode) getAPINode();
	double last_value = dnode.getStateValue(ns-1);
	// Values 1,2 give 3; values 5,5 give 6; a single state of 4 gives 5.
	double second_last = (ns > 1)? dnode.getStateValue(ns-2): last_value;
	double incr;
	if (second_last != last_value) {
	  // linear interpolate/extrapolate
	  incr =  2 * last_value - second_last; 
	}
	else {
	  // increase constant value by one
	  incr = last_value + 1;
	}
	dnode.setNumberOfStates(ns+1);
	dnode.setStateValue(ns,incr);
	break;
      case INTERVAL:
	IntervalDFNode node2 = (IntervalDFNode) getAPINode();
	// Boundary indices run 0..ns, and the new top boundary repeats the last interval's width:
	// 0,1,2 becomes 0,1,2,3.
	double first = node2.getStateValue(ns-1);
	double last = node2.getStateValue(ns);
	node2.setNumberOfStates(ns + 1);
	node2.setStateValue(ns, last);
	node2.setStateValue(ns+1, 2 * last - first);
	break;
      }
    } catch (ExceptionGarveren e) { new GarverenGUIError(e.getMessage()); }
  }

  /**
   * Decrements the number of states.
   */
  public void decrementNumberOfStates() {

    try {
      int ns = getNumberOfStates();

      if (subtype == INTERVAL) {
	IntervalDFNode node = (IntervalDFNode) getAPINode();
	double last = node.getStateValue(ns-1);
	node.setStateValue(ns,last);
      }
      COM.garveren.HAPI.DiscreteNode aNode = (COM.garveren.HAPI.DiscreteNode) getAPINode();
      aNode.setNumberOfStates(ns-1);
    } catch (ExceptionGarveren e) { new GarverenGUIError(e.getMessage()); }
  }
  
  /**
   * Returns the subtype of the node.
   * @return subtype of function node.
   */
  public int getSubtype() { return subtype; }

  /**
   * Returns the number of states.
   */
  public int getNumberOfStates() { 

    try {
      COM.garveren.HAPI.DiscreteNode aNode = (COM.garveren.HAPI.DiscreteNode) getAPINode();
      return aNode.getNumberOfStates();
    } catch (ExceptionGarveren e) { new GarverenGUIError(e); }
    // Reached only after an error has been shown; callers see zero states.
    return 0;
  }
  
  /**
   * Returns one label per state in state order, or null after reporting an error.
   */
  public String[] getStates() {
    try {
      COM.garveren.HAPI.DiscreteNode node =
        (COM.garveren.HAPI.DiscreteNode) getAPINode();
      int logicalDimension = node.getNumberOfStates();
      String[] states = new String[logicalDimension];
      for(int i = 0; i < logicalDimension; i ++) {
        states[i] = node.getStateLabel(i);  
      }       
      return states;
    }
    catch(Exception e) {
      new GarverenGUIError(e);
    }
    return null;
  }
}
