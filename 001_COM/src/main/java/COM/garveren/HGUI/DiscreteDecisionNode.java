package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * The class DiscreteDecisionNode defines a decision node in a belief network. 
 * A decision node is represented by a rectangle. This
 * class inherits from the class Node.
 * @see Node
 */
public class DiscreteDecisionNode extends PolygonNode implements DiscreteNode {
  
  /**
   * Constant - value for a labelled decision node.
   */
  protected static final int LABELLED = 0;

  /**
   * Constant - value for a boolean decision node.
   */
  protected static final int BOOLEAN = 1;
  
  /**
   * Constant - value for a numbered decision node.
   */
  protected static final int NUMBERED = 2;

  /**
   * Constant - value for an interval decision node.
   */
  protected static final int INTERVAL = 3;
  
  /* the subtype of the node */
  private int subtype;
  
  /**
   * Constructs a new DiscreteDecisionNode with the specified panel, 
   * position and name. The label is set to be empty. 
   * By default, the subtype of the decision node is set to LABELLED. 
   * @param panel the panel of the node.
   * @param pos the position of the node.
   * @param name the name of the node.
   * @exception COM.garveren.HAPI.ExceptionGarveren if operation fails.
   */
  public DiscreteDecisionNode(NetworkPanel panel, Point pos, String name) 
    throws ExceptionGarveren 
  {
    // The name and label must be set before initialize, which copies both onto the API node it
    // creates.
    super(panel,pos);
    this.name = name;
    this.label = "";
    initialize(LABELLED);
  }

  /**
   * Constructs a new DiscreteDecisionNode with the specified panel, 
   * position, name, label and subtype.
   * @param panel the panel of the node.
   * @param pos the position of the node.
   * @param name the name of the node.
   * @param label the label of the node.
   * @param subtype the subtype of the node.
   * @exception COM.garveren.HAPI.ExceptionGarveren if operation fails.
   */
  public DiscreteDecisionNode(NetworkPanel panel, Point pos, String name,
			       String label, int subtype) 
    throws ExceptionGarveren 
  {
    // initialize picks the API node class from subtype; a value outside LABELLED..INTERVAL creates
    // no node in its switch.
    super(panel,pos,name,label);
    initialize(subtype);
  }

  /**
   * Constructor for internal use. Clones a decision node.
   */
  public DiscreteDecisionNode(Node node) {
    super(node);
    type = 4;
    subtype = ((DiscreteDecisionNode) node).subtype;
    setPoints();
  }

  /**
   * Constructor for internal use. Creates a new decision node with the
   * specified name and label.
   */
  public DiscreteDecisionNode(NetworkPanel panel, String name, String label) {
    super(panel,name,label);
    colorAttribute = "HR_Color_Decision";
    type = 4;
    subtype = LABELLED;
    setPoints();
    shape = new Polygon(xpoints,ypoints,4);
  }

  /**
   * Constructor for internal use. Creates a new DiscreteDecisionNode
   * wrapping an instance of DiscreteDecisionNode.
   */
  public DiscreteDecisionNode(NetworkPanel panel, 
                              COM.garveren.HAPI.DiscreteDecisionNode src) 
  {
    super(panel,src);
    colorAttribute = "HR_Color_Decision";
    type = 4;
    // The subtype is taken from the API node's class; any class not listed falls back to LABELLED.
    subtype = (src instanceof COM.garveren.HAPI.LabelledDDNode)? LABELLED:
      (src instanceof COM.garveren.HAPI.BooleanDDNode)? BOOLEAN: 
      (src instanceof COM.garveren.HAPI.NumberedDDNode)? NUMBERED: 
      (src instanceof COM.garveren.HAPI.IntervalDDNode)? INTERVAL: LABELLED;
    setPoints();
    shape = new Polygon(xpoints,ypoints,4);
    updateColor();
  }

  /**
   * Initializes a new DiscreteDecisionNode of a specified subtype.
   */
  private void initialize(int s) throws ExceptionGarveren {

    colorAttribute = "HR_Color_Decision";

    switch (s) {

    case LABELLED:

      // Labels are this text with the state number appended, e.g. the text followed by "1" and
      // "2".
      String ins= GarverenGUIConstants.get("NODE_PROPERTIES_action");
      setAPINode(new LabelledDDNode(home));
      ((LabelledDDNode) getAPINode()).setNumberOfStates(2);
      ((LabelledDDNode) getAPINode()).setStateLabel(0, ins+1); 
      ((LabelledDDNode) getAPINode()).setStateLabel(1, ins+2);
      break;

    case BOOLEAN:

      setAPINode(new COM.garveren.HAPI.BooleanDDNode(home));
      break;

    case NUMBERED: 

      setAPINode(new COM.garveren.HAPI.NumberedDDNode(home));
      ((NumberedDDNode) getAPINode()).setNumberOfStates(2);
      ((NumberedDDNode) getAPINode()).setStateValue(0, 1.0);
      ((NumberedDDNode) getAPINode()).setStateValue(1, 2.0);
      ((NumberedDDNode) getAPINode()).setStateLabel(0, "1");
      ((NumberedDDNode) getAPINode()).setStateLabel(1, "2");
      break;

    case INTERVAL: 
      // An interval node with n states holds n+1 boundary values, so two states take the three
      // values 0, 1 and 2, giving the intervals [0,1) and [1,2) as labels.
      double a = 0.0;
      double b = 1.0;
      double b1 = b;
      double c = 2.0;
      String label1 = GarverenGUIUtils.printInterval(a,b1);
      String label2 = GarverenGUIUtils.printInterval(b,c);
      setAPINode(new COM.garveren.HAPI.IntervalDDNode(home));
      ((IntervalDDNode) getAPINode()).setNumberOfStates(2);
      ((IntervalDDNode) getAPINode()).setStateValue(0, a);
      ((IntervalDDNode) getAPINode()).setStateValue(1, b);
      ((IntervalDDNode) getAPINode()).setStateValue(2, c);
      ((IntervalDDNode) getAPINode()).setStateLabel(0, label1);
      ((IntervalDDNode) getAPINode()).setStateLabel(1, label2);
      break;
    }

    // This must follow the switch, because the name, label and color go onto the API node created
    // there.
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();
    
    type = 4;
    subtype = s;
    setPoints();
    shape = new Polygon(xpoints,ypoints,4);
  }

  /**
   * Sets the corner points of the rectangle.
   */
  protected void setPoints() {
    xpoints = new int[4];
    ypoints = new int[4];

    // Corners run clockwise on screen: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
    // shrink and drawDashedBorder rely on this order. With center (100,50), width 60 and height
    // 30, x is 70/130 and y is 35/65.
    xpoints[0] = xpoints[3] = (int) (center.x - width/2.0);
    xpoints[1] = xpoints[2] = (int) (center.x + width/2.0);
    ypoints[0] = ypoints[1] = (int) (center.y - height/2.0);
    ypoints[2] = ypoints[3] = (int) (center.y + height/2.0);

    west.setLocation(xpoints[0],(int)center.y);
    south.setLocation((int)center.x,ypoints[2]);
    east.setLocation(xpoints[1],(int)center.y);
    north.setLocation((int)center.x,ypoints[0]);
    
    setBorderPoints();
  }

  private void setBorderPoints() {
    xBorderPoints = new int[4];
    yBorderPoints = new int[4];
    // The cast applies before the division, so this is integer division. A scaleFactor of 1.0
    // gives 8/2 = 4, 1.2 gives rint(9.6)=10, so 5, and 0.9 gives 7/2 = 3.
    int lw = (int)Math.rint(scaleFactor*8.0)/2;

    xBorderPoints[0] = xBorderPoints[3] = (int) (center.x - width/2.0) + lw;
    xBorderPoints[1] = xBorderPoints[2] = (int) (center.x + width/2.0) - lw;
    yBorderPoints[0] = yBorderPoints[1] = (int) (center.y - height/2.0) + lw;
    yBorderPoints[2] = yBorderPoints[3] = (int) (center.y + height/2.0) - lw;

  }
  
  /**
   * Moves each corner one pixel toward the center, following the corner order set in setPoints.
   */
  protected void shrink(int[] x, int[] y) {
    x[0]++;
    x[1]--;
    x[2]--;
    x[3]++;
    y[0]++;
    y[1]++;
    y[2]--;
    y[3]--;
  }

  protected void drawDashedBorder(Graphics g, Point margin) {

    int[] myx = new int[4];
    int[] myy = new int[4];

    for (int i = 0; i < 4; i++) {
      myx[i] = xpoints[i] + margin.x;
      myy[i] = ypoints[i] + margin.y;
    }
    // Dashes are 6 pixels long with 6-pixel gaps. The last dash on each side is cut short so it
    // ends at the corner.
    int poffset = 6;

    for (int x = myx[0]; x < myx[1]; x += (poffset+6)) {
      if ((x + poffset) > myx[1]) poffset = myx[1] - x;
      g.drawLine(x,myy[0],x+poffset,myy[0]);
      g.drawLine(x,myy[3],x+poffset,myy[3]);
    }
    poffset = 6;
    for (int y = myy[1]; y < myy[2]; y += (poffset+6)) {
      if ((y + poffset) > myy[2]) poffset = myy[2] - y;
      g.drawLine(myx[0],y,myx[0],y+poffset);
      g.drawLine(myx[1],y,myx[1],y+poffset);
    }
  }

  /**
   * Sets the sub-type of the decision node.
   * @param s the type of the node.
   */
  public void setSubtype(int s) {
    // Only the stored value changes; the API node is not replaced. The casts in
    // incrementNumberOfStates depend on this value matching the API node's class.
    if (subtype != s)  {
      panel.containsUnsavedChanges(true);
      subtype = s;
    }
  }
  
  /**
   * Returns the subtype of the node.
   * @return subtype of decision node.
   */
  public int getSubtype() { return subtype; }

  /**
   * Increments the number of states.
   */
  public void incrementNumberOfStates() {

    try {
      int ns = getNumberOfStates();
      switch (subtype) {
      case LABELLED:
	LabelledDDNode node = (LabelledDDNode) getAPINode();
	String ins = GarverenGUIConstants.get("NODE_PROPERTIES_action");
	// The count must grow before the new label's index exists. With two states, the third label
	// ends in "3".
	node.setNumberOfStates(ns+1);
	node.setStateLabel(ns, ins+(ns+1));
	break;
      case BOOLEAN:
	// Boolean nodes keep their state count; only an error is shown.
	new GarverenGUIError("DiscreteDecisionNode.incrementNumberOfStates",
			  GarverenGUIConstants.get("str_attempt_to_decision_number_states_bool_node"));
	break;
      case NUMBERED:
	NumberedDDNode dnode = (NumberedDDNode) getAPINode();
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
	IntervalDDNode node2 = (IntervalDDNode) getAPINode();
	// With ns states the boundaries are indices 0..ns. The new top boundary extends the last
	// interval's width, so 0,1,2 becomes 0,1,2,3.
	double first = node2.getStateValue(ns-1);
	double last = node2.getStateValue(ns);
	node2.setNumberOfStates(ns + 1);
	node2.setStateValue(ns, last);
	node2.setStateValue(ns+1, 2 * last - first);
	break;
      }
    } catch (ExceptionGarveren e) { 
      // A failure here is reported as most likely caused by the node table becoming too large.
      new GarverenGUIError(e.getMessage()+" : "+
			GarverenGUIConstants.get("Most_likely_cause")+" : "+
			GarverenGUIConstants.get("Node_Table_too_large"));
    }
  }

  /**
   * Decrements the number of states.
   */
  public void decrementNumberOfStates() {

    try {
      int ns = getNumberOfStates();

      if (subtype == INTERVAL) {
	IntervalDDNode node = (IntervalDDNode) getAPINode();
	double last = node.getStateValue(ns-1);
	node.setStateValue(ns,last);
      }
      COM.garveren.HAPI.DiscreteNode aNode = (COM.garveren.HAPI.DiscreteNode) getAPINode();
      aNode.setNumberOfStates(ns-1);
    } catch (ExceptionGarveren e) { new GarverenGUIError(e.getMessage()); }
  }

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
