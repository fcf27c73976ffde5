/*
 * Shows a discrete decision node as a rectangle on the network panel, backed by an API decision
 * node of one of four subtypes: labelled, boolean, numbered or interval. Constructors either
 * create a fresh API node through initialize, wrap an existing API node and pick the subtype from
 * its class, or copy another GUI node. setPoints derives the corners and edge midpoints from
 * center, width and height, then the inset border points, and the Polygon shape is built from
 * those corners. State-count edits go straight to the API node, with the subtype field choosing
 * how new states get their labels or values.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class DiscreteDecisionNode extends PolygonNode implements DiscreteNode
{
    /**
     * Subtype codes. initialize and incrementNumberOfStates switch on them, and the wrapping
     * constructor maps API node classes onto them.
     */
    protected final static int LABELLED = 0;
    protected final static int BOOLEAN = 1;
    protected final static int NUMBERED = 2;
    protected final static int INTERVAL = 3;

    /**
     * Must match the class of getAPINode(), because incrementNumberOfStates casts the API node
     * according to this value.
     */
    private int subtype;

    public DiscreteDecisionNode(NetworkPanel base, Point cent, String n)
	throws ExceptionGarveren
    {
        super(base, cent);
	name = n;
	label = "";
	// Nodes made by this constructor are always labelled and start with two default action states.
	initialize(LABELLED);
    }
    public DiscreteDecisionNode(NetworkPanel base, Point cent, String n, String l, int subtype)
	throws ExceptionGarveren
    { 
	super(base, cent, n, l); 
	initialize(subtype);
    }
    /**
     * n must be a DiscreteDecisionNode or the cast throws ClassCastException; corner points are
     * rebuilt for this node's center and size.
     */
    public DiscreteDecisionNode(Node n) 
    { 
	super(n);
	
        type = 4;
	subtype=((DiscreteDecisionNode)n).getSubtype();
	setPoints();
    }
    public DiscreteDecisionNode(NetworkPanel np, String n, String l) 
    {
        super(np, n, l);
        colorAttribute = "HR_Color_Decision";
        type = 4;
        subtype=LABELLED;
        setPoints();
        shape= new java.awt.Polygon(xpoints, ypoints , 4);
    }

    public DiscreteDecisionNode(NetworkPanel np, COM.garveren.HAPI.DiscreteDecisionNode n) 
    {
        super(np, n); 
        colorAttribute = "HR_Color_Decision";
        type = 4;
        // Classes are tested in order, and any class not listed falls back to LABELLED.
        subtype=((n instanceof LabelledDDNode) ? LABELLED :
		 (n instanceof BooleanDDNode) ? BOOLEAN  :
		 (n instanceof NumberedDDNode) ? NUMBERED :
		 (n instanceof IntervalDDNode) ? INTERVAL : LABELLED);
	setPoints();
	shape= new java.awt.Polygon(xpoints, ypoints , 4);
	updateColor ();
    }
    /**
     * Creates the API node for the given subtype with two default states, pushes name and label
     * into it, and then builds the rectangle.
     */
    private void initialize(int subtype) 
	throws ExceptionGarveren
    {
	double point1, point2, point3; // temps
        colorAttribute = "HR_Color_Decision";
	switch (subtype) 
	{
	case LABELLED: 
	    // Labelled states are named with the localized action word followed by 1 and 2.
	    String action = 
		GarverenGUIConstants.get("NODE_PROPERTIES_action");
	    setAPINode(new LabelledDDNode(home));
	    ((COM.garveren.HAPI.DiscreteDecisionNode) getAPINode()).setNumberOfStates(2);
	    ((COM.garveren.HAPI.DiscreteDecisionNode) getAPINode()).setStateLabel(0, action+ 1);
	    ((COM.garveren.HAPI.DiscreteDecisionNode) getAPINode()).setStateLabel(1, action + 2);
	    break;

	case BOOLEAN:
	    setAPINode(new BooleanDDNode(home));
	    break;
	    
	case NUMBERED:
	    setAPINode(new NumberedDDNode(home));
	    ((NumberedDDNode)getAPINode()).setNumberOfStates(2);
	    ((NumberedDDNode)getAPINode()).setStateValue(0, 1);
	    ((NumberedDDNode)getAPINode()).setStateValue(1, 2);
	    ((NumberedDDNode)getAPINode()).setStateLabel(0, "1");
	    ((NumberedDDNode)getAPINode()).setStateLabel(1, "2");
	    break;

	// Two interval states need three boundaries, with state i spanning boundary i to boundary i+1,
	// so 0, 1 and 2 give the intervals 0 to 1 and 1 to 2; index 2 is valid although there are only
	// two states.
	case INTERVAL: // interval
	    point1 = 0;
	    point2 = 1;
	    point3 = 2;
	    String label1 = GarverenGUIUtils.printInterval(point1, point2);
	    String label2 = GarverenGUIUtils.printInterval(point2, point3);
	    setAPINode(new IntervalDDNode(home));
	    ((IntervalDDNode)getAPINode()).setNumberOfStates(2);
	    ((IntervalDDNode)getAPINode()).setStateValue(0, point1);
	    ((IntervalDDNode)getAPINode()).setStateValue(1, point2);
	    ((IntervalDDNode)getAPINode()).setStateValue(2, point3);
	    ((IntervalDDNode)getAPINode()).setStateLabel(0, label1);
	    ((IntervalDDNode)getAPINode()).setStateLabel(1, label2);
	    break;
	}
	storePosition();
	getAPINode().setName(name);
	getAPINode().setLabel(label);
	updateColor ();
        type = 4;
	this.subtype = subtype;
        setPoints ();
        shape = new Polygon (xpoints, ypoints , 4);
    }
    /**
     * Corners run top-left, top-right, bottom-right, bottom-left; for example, center (100,50),
     * width 80 and height 40 give x 60 and 140 and y 30 and 70. The compass points sit at the edge
     * midpoints.
     */
    protected void setPoints()
    {
        xpoints = new int[4];
        ypoints = new int[4];
        xpoints[0]=xpoints[3]=(int)(center.x-width/2.0);
        xpoints[1]=xpoints[2]=(int)(center.x+width/2.0);
        ypoints[0]=ypoints[1]=(int)(center.y-height/2.0);
        ypoints[2]=ypoints[3]=(int)(center.y+height/2.0);

        // set the points of highlight regions and points                                                               
        
        west.setLocation(xpoints[0],(int)center.y);
        south.setLocation((int)center.x, ypoints[2]);
        east.setLocation(xpoints[1],(int)center.y);
        north.setLocation((int)center.x,ypoints[0]);
	setBorderPoints();
    }

    private void setBorderPoints()
    {
        xBorderPoints = new int[4];
        yBorderPoints = new int[4];
	// Integer division halves the scaled inset: scale 1 gives rint(8)/2 = 4 pixels, and scale 0.7
	// gives rint(5.6)/2 = 3.
	int diff = (int)Math.rint(scaleFactor * 8.0) / 2;

        xBorderPoints[0]=xBorderPoints[3]=(int)(center.x-width/2.0)+diff;
        xBorderPoints[1]=xBorderPoints[2]=(int)(center.x+width/2.0)-diff;
        yBorderPoints[0]=yBorderPoints[1]=(int)(center.y-height/2.0)+diff;
        yBorderPoints[2]=yBorderPoints[3]=(int)(center.y+height/2.0)-diff;
    }

    /**
     * Moves each corner one pixel inward, in setPoints' corner order, changing the caller's arrays
     * in place.
     */
    protected void shrink (int xpoints[], int[] ypoints) 
    { 
        xpoints[0]++; xpoints[1]--; xpoints[2]--; xpoints[3]++;
        ypoints[0]++; ypoints[1]++; ypoints[2]--; ypoints[3]--;
    }

    protected void drawDashedBorder (Graphics g, Point offset)
    {
        int xp[] = new int[4];
        int yp[] = new int[4];
        for (int i=0; i<4; i++) 
	{
            xp[i] = xpoints[i]+offset.x;
            yp[i] = ypoints[i]+offset.y;
        }
        int dashLength = 6;
        

        // Draws 6-pixel dashes with 6-pixel gaps; on an edge 15 pixels long, the dash at offset 12
        // is clipped to 3 pixels so it ends at the corner.
        for (int i=xp[0]; i<xp[1]; i+=dashLength+6) 
	{
            if (i+dashLength > xp[1])
                dashLength = xp[1]-i;
            g.drawLine(i, yp[0], i+dashLength, yp[0]);
            g.drawLine(i, yp[3], i+dashLength, yp[3]);
        }
        // Reset, because clipping on the horizontal edges may have shortened the dash length.
        dashLength = 6;
        for (int i=yp[1]; i<yp[2]; i+=dashLength+6) 
	{
            if (i+dashLength > yp[2])
                dashLength = yp[2]-i;
            g.drawLine(xp[0], i, xp[0], i+dashLength);
            g.drawLine(xp[1], i, xp[1], i+dashLength);
        }
    }    

    /**
     * Marks the panel unsaved only when the value really changes; the API node itself is not
     * replaced.
     */
    public void setSubtype (int st) 
    {
	if (subtype != st) {
	    panel.containsUnsavedChanges(true);
	    subtype = st;
	}
    }
    
    public int getSubtype () 
    {
	return subtype;
    }
    public void incrementNumberOfStates()
    {
	try 
	{
	    int s=getNumberOfStates();
	    String oldLabel;
	    double cur, oldValue, newValue;

	    switch (subtype) 
	    {
	    case DiscreteDecisionNode.INTERVAL:
		IntervalDDNode i = (IntervalDDNode)getAPINode();
		// s interval states have boundaries 0..s, and these are read before resizing. The top
		// boundary is written back at index s and a new one is extrapolated with the same width,
		// so boundaries 0, 1, 2 become 0, 1, 2, 3.
		oldValue = i.getStateValue(s-1);
		newValue = i.getStateValue(s);
		i.setNumberOfStates(s+1);

		i.setStateValue(s, newValue);
		i.setStateValue(s+1, 2*newValue-oldValue);
		break;
		
	    case DiscreteDecisionNode.LABELLED:
		LabelledDDNode l = (LabelledDDNode) getAPINode();
		// With two states the new label is the action word followed by 3.
		oldLabel = GarverenGUIConstants.get("NODE_PROPERTIES_action") + (s + 1);
		l.setNumberOfStates(s+1);
		l.setStateLabel(s, oldLabel);
		break;
		
	    case DiscreteDecisionNode.NUMBERED:
		NumberedDDNode n = (NumberedDDNode)getAPINode();
		newValue = n.getStateValue(s-1);
		// Extrapolates the spacing of the last two values, so 1, 2 gives 3; with one state, or
		// with equal last values, the new value is the last value plus 1.
		oldValue = s>1 ? n.getStateValue(s-2) : newValue ;
		cur = oldValue == newValue ? newValue + 1 : 2*newValue-oldValue; 
		n.setNumberOfStates(s+1);
		n.setStateValue(s, cur);
		break;
		
	    case DiscreteDecisionNode.BOOLEAN:
		// Boolean nodes keep their fixed states, so only an error is shown.
		new GarverenGUIError("DiscreteDecisionNode.incrementNumberOfStates", 
				  GarverenGUIConstants.get("str_attempt_to_decision_number_states_bool_node"));
		break;
	    }
	}
	catch (ExceptionGarveren e)
	{
	    new GarverenGUIError(e.getMessage() + " : " + 
			      GarverenGUIConstants.get("Most_likely_cause") + " : "
			      + GarverenGUIConstants.get("Node_Table_too_large"));
	}
    }	

    public void decrementNumberOfStates()
    {
	try 
	{
	    int s=getNumberOfStates();
	    if (subtype == INTERVAL) 
	    {
		IntervalDDNode i = (IntervalDDNode)getAPINode();
		// Copies boundary s-1 into the top boundary s before the last state is dropped.
		i.setStateValue(s, i.getStateValue(s-1));
	    }
	    ((COM.garveren.HAPI.DiscreteNode)getAPINode()).setNumberOfStates(s-1);
	}
	catch (ExceptionGarveren e)
	{
	    new GarverenGUIError(e.getMessage());
	}
    }
    public int getNumberOfStates()
    {
	try 
	{
	    return  ((COM.garveren.HAPI.DiscreteNode)getAPINode()).getNumberOfStates();
	}
	catch (ExceptionGarveren e)
	{
	    new GarverenGUIError(e);
	}
	// Reached only after the error has been reported.
	return 0;
    }
	
    public String [] getStates() {
	try {
	    int current;
	    COM.garveren.HAPI.DiscreteNode dnode = (COM.garveren.HAPI.DiscreteNode)getAPINode();
	    int numStates = dnode.getNumberOfStates();
	    String [] states = new String[numStates];
	    for (current = 0; current < numStates; current++)
		states[current]=dnode.getStateLabel(current);
	    return states;
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	// Returns null after any failure has been reported; otherwise labels come back in state order.
	return null;
    }
}
