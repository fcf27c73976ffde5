/*
 * Wraps an API decision node as a rectangle on the network panel and keeps its states editable
 * from the GUI. Constructors do one of three things: build a fresh API node of one of four
 * subtypes through initialize, wrap an existing API node, or take a shallow copy of another GUI
 * node. Each constructor ends by computing the rectangle corners with setPoints. The subtype field
 * decides which API class incrementNumberOfStates and decrementNumberOfStates cast the node to, so
 * it has to match the wrapped node's class or the casts throw ClassCastException. API errors are
 * reported through GarverenGUIError rather than thrown, except from the constructors.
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

/**
 * Represents a decision node. A decision node is drawn as a rectangle.
 */
public class DiscreteDecisionNode
    extends PolygonNode
    implements DiscreteNode {

    /**
     * Subtype codes with the same values as those in DiscreteNode; initialize,
     * incrementNumberOfStates and decrementNumberOfStates switch on them.
     */
    protected final static int LABELLED = 0;
    protected final static int BOOLEAN = 1;
    protected final static int NUMBERED = 2;
    protected final static int INTERVAL = 3;

    /**
     * One of the four codes above. It is copied or set by the constructors and by setSubtype,
     * which changes only this field and never the API node.
     */
    private int subtype;

    /**
     * name must be assigned before initialize, because initialize copies it onto the API node it
     * creates.
     */
    public DiscreteDecisionNode(NetworkPanel nw, Point pos, String title) throws ExceptionGarveren {
	super(nw,pos);

	name = title;
	label = "";
        initialize(LABELLED);
    }

    /**
     * The superclass stores title and label first, so initialize can copy them to the new API node
     * of the given subtype.
     */
    public DiscreteDecisionNode(NetworkPanel nw, Point pos, String title,
				String label, int subtype) throws ExceptionGarveren {
	super(nw,pos,title,label);
        initialize(subtype);
    }

    /** Create a shallow node.
     *
     * Only node data that can be reconstructed really fast will be copied.
     * The node state tables, its connections, etc. will not be copied
     * in the new node.
     */
    public DiscreteDecisionNode(Node node) {
        // The argument must be a DiscreteDecisionNode, since its subtype is read through a cast
        // that throws ClassCastException for any other Node.
        super(node);
        type = 4;
        subtype = ((DiscreteDecisionNode) node).subtype;
        setPoints();
    }

    public DiscreteDecisionNode(NetworkPanel nw, String nodeName, String lbl) {
        super(nw,nodeName,lbl);
        colorAttribute = "HR_Color_Decision";
        type = 4;
        subtype = LABELLED;
        setPoints();
        shape = new Polygon(xpoints,ypoints,4);
    }

    public DiscreteDecisionNode(NetworkPanel nw, COM.garveren.HAPI.DiscreteDecisionNode node) {
        super(nw,node);
        colorAttribute = "HR_Color_Decision";
        type = 4;
        // Subtype follows the runtime class of the wrapped API node; a node of none of the four
        // classes is treated as LABELLED.
        subtype = (node instanceof LabelledDDNode) ? LABELLED :
            (node instanceof BooleanDDNode) ? BOOLEAN :
            (node instanceof NumberedDDNode) ? NUMBERED :
            (node instanceof IntervalDDNode) ? INTERVAL : LABELLED;
        setPoints();
        shape = new Polygon(xpoints,ypoints,4); // polygon = line segments
        updateColor();
    }

    /**
     * Creates the API node for the subtype and gives it two default states, except BOOLEAN, which
     * sets no states here. It then pushes name and label onto that node and sets up colour and
     * shape.
     */
    private void initialize(int subtype) throws ExceptionGarveren {

        colorAttribute = "HR_Color_Decision";

        switch (subtype) {
        case LABELLED :
            {
                // Labels are the localized action word with 1 and 2 appended by string
                // concatenation (str+1 and str+2), so the two states differ only in their trailing
                // digit.
                String str =
                    GarverenGUIConstants.get("NODE_PROPERTIES_action");
        
                setAPINode(new LabelledDDNode(home));
        
                ((COM.garveren.HAPI.DiscreteDecisionNode)getAPINode()).setNumberOfStates(2);
                ((COM.garveren.HAPI.DiscreteDecisionNode)getAPINode()).setStateLabel(0,str+1);
                ((COM.garveren.HAPI.DiscreteDecisionNode)getAPINode()).setStateLabel(1,str+2);
            }
            break;
        case BOOLEAN :
            setAPINode(new BooleanDDNode(home));
            break;
        case NUMBERED :
            // Numbered states get values 1 and 2 and matching text labels "1" and "2".
            setAPINode(new NumberedDDNode(home));

            ((NumberedDDNode)getAPINode()).setNumberOfStates(2);
            ((NumberedDDNode)getAPINode()).setStateValue(0,1);
            ((NumberedDDNode)getAPINode()).setStateValue(1,2);

            ((NumberedDDNode)getAPINode()).setStateLabel(0,"1");
            ((NumberedDDNode)getAPINode()).setStateLabel(1,"2");

            break;
        case INTERVAL :
            {
                // For n states the interval node takes state values at indices 0..n, the
                // boundaries between intervals. Here the boundaries are 0, 1 and 2, and because
                // begin2 equals end1 the labels cover 0 to 1 and 1 to 2.
                double begin1,end1,begin2,end2;
        
                begin1 = 0;
                end1 = 1; begin2 = 1;
                end2 = 2;
        
                String lab1,lab2;
        
                lab1 = GarverenGUIUtils.printInterval(begin1,begin2);
                lab2 = GarverenGUIUtils.printInterval(end1,end2);
        
                setAPINode(new IntervalDDNode(home));

                ((IntervalDDNode)getAPINode()).setNumberOfStates(2);

                ((IntervalDDNode)getAPINode()).setStateValue(0,begin1);
                ((IntervalDDNode)getAPINode()).setStateValue(1,end1);
                ((IntervalDDNode)getAPINode()).setStateValue(2,end2);

                ((IntervalDDNode)getAPINode()).setStateLabel(0,lab1);
                ((IntervalDDNode)getAPINode()).setStateLabel(1,lab2);
                
            }
            break;
        }
        storePosition();
	// Name and label are copied only after setAPINode, so they land on the API node just created.
	getAPINode().setName(name);
	getAPINode().setLabel(label);
        updateColor();
        type = 4;
        this.subtype = subtype;
        setPoints();
        shape = new Polygon(xpoints,ypoints,4);
    }

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left, with screen y growing downward.
     * The four handles sit at the edge midpoints, and the inner border rectangle is recomputed
     * from the same center, width and height.
     */
    protected void setPoints() {
	// Set the coordinates for the four corners of the rectangle
	xpoints[0]=xpoints[3]=(int)(center.x-width/2.0);
	xpoints[1]=xpoints[2]=(int)(center.x+width/2.0);
	ypoints[0]=ypoints[1]=(int)(center.y-height/2.0);
	ypoints[2]=ypoints[3]=(int)(center.y+height/2.0);

	// Set coords for handles
	west.setLocation(xpoints[0],(int)center.y);
	south.setLocation((int)center.x,ypoints[2]);
	east.setLocation(xpoints[1],(int)center.y);
	north.setLocation((int)center.x,ypoints[0]);

        // The border inset is (int)rint(8*scaleFactor)/2 with integer division: scale 1.2 gives
        // rint(9.6)=10 and an inset of 5, while scale 1.1 gives 9 and an inset of 4.
        setBorderPoints();
    }

    /** Calculates a background rectangle smaller than the node rectangle.
     * The border is assumed to have a width equal to 8 times the scale factor.
     */
    private void setBorderPoints() {
        // inset = 8 * scale / 2
        int inset = (int)Math.rint(scaleFactor * 8) / 2;

        // Set coordinates for the four corners of the smaller rectangle 
	xBorderPoints[0] = xBorderPoints[3] =
            (int)(center.x - width/2.0) + inset;
	xBorderPoints[1] = xBorderPoints[2] =
            (int)(center.x + width/2.0) - inset;
	yBorderPoints[0] = yBorderPoints[1] =
            (int)(center.y - height/2.0) + inset;
	yBorderPoints[2] = yBorderPoints[3] =
            (int)(center.y + height/2.0) - inset;
    }


    /**
     * Moves each corner one pixel inward, relying on the corner order from setPoints. For example,
     * top-left (10,20) becomes (11,21) and bottom-right (50,40) becomes (49,39).
     */
    protected void shrink(final int[] x, final int[] y) {
	x[0]++; y[0]++;
	x[1]--; y[1]++;
	x[2]--; y[2]--;
	x[3]++; y[3]--;
    }

    /**
     * Draws 6-pixel dashes separated by 6-pixel gaps, first along the top and bottom edges, then
     * along the left and right. The offset is added to copies, so the node's own corners stay
     * unchanged.
     */
    protected void drawDashedBorder(Graphics g, Point offset) {
	// Translates the rect. with offset and draws the dashed border

	// Add offset to coords
	int[] translatedX, translatedY;
	translatedX=new int[4]; translatedY = new int[4];
	for (int i=0; i<4; i++) {
	    translatedX[i] = xpoints[i] + offset.x;
	    translatedY[i] = ypoints[i] + offset.y;
	}

	//{ Stores width of each dash }
	int dw = 6;

	for (int x=translatedX[0]; x<translatedX[1]; x+=(dw*2)) {
	    // A dash that would pass the far corner is shortened to end on it. With left 0 and right
	    // 15, the dashes are 0–6 and 12–15, and the loop then ends because x passes the edge.
	    if (x+dw > translatedX[1]) dw=translatedX[1]-x;

	    g.drawLine(x,translatedY[0],x+dw,translatedY[0]);
	    g.drawLine(x,translatedY[3],x+dw,translatedY[3]);
	}

	//{ Stores height of each dash }
	int dh = 6;

	for (int y=translatedY[1]; y<translatedY[2]; y+=(dh*2)) {
	    if (y+dh > translatedY[2]) dh=translatedY[2]-y;

	    g.drawLine(translatedX[0],y,translatedX[0],y+dh);
	    g.drawLine(translatedX[1],y,translatedX[1],y+dh);
	}
    }

    public void setSubtype(int subtype) {
        // Unsaved changes are flagged only when the code actually differs.
        if (this.subtype != subtype) {
            panel.containsUnsavedChanges(true);
            this.subtype = subtype;
        }
    }

    public int getSubtype() {
        return subtype;
    }

    /**
     * Appends one state, deriving its value from the existing ones. API failures are reported
     * along with a hint that the node table may be too large.
     */
    public void incrementNumberOfStates() {
        try {
            String str;
            double val;

            int numstates = getNumberOfStates();

            switch (subtype) {
            case LABELLED:

                LabelledDDNode nl = (LabelledDDNode)getAPINode();
                // The new label is the action word followed by the new 1-based state number, so a
                // third state ends in "3".
                str =
                    GarverenGUIConstants.get("NODE_PROPERTIES_action")+
                    (numstates+1);
                nl.setNumberOfStates(numstates+1);
                nl.setStateLabel(numstates,str);
                break;
            case BOOLEAN:
                // Boolean nodes keep their state count, and an error is reported instead.
                new GarverenGUIError("DiscreteDecisionNode.incrementNumberOfStates",
                                  GarverenGUIConstants.get("str_attempt_to_decision_number_states_bool_node"));
                break;
            case NUMBERED:
                NumberedDDNode nm = (NumberedDDNode)getAPINode();

                // Continues the step between the last two values: values 1 and 2 give 3. With one
                // state, or with two equal last values, the new value is last + 1 (5, 5 gives 6).
                // Only the value is set here, not a label.
                double last = nm.getStateValue(numstates-1);

                val = (numstates>1) ?
                    nm.getStateValue(numstates-2) : last;

                if (val != last) { val = 2*last-val; }
                else val++;
            
                nm.setNumberOfStates(numstates+1);
                nm.setStateValue(numstates,val);

                break;
            case INTERVAL:
                IntervalDDNode ni = (IntervalDDNode)getAPINode();

                // With n states the boundaries sit at indices 0..n. The old top boundary becomes
                // the lower end of the new interval and the last step is repeated, so boundaries
                // 0, 1, 2 become 0, 1, 2, 3.
                double last1 = ni.getStateValue(numstates-1);
                double last2 = ni.getStateValue(numstates);

                ni.setNumberOfStates(numstates+1);
                ni.setStateValue(numstates,last2);
                ni.setStateValue(numstates+1,
                                 2*last2-last1);

                break;
            }
        } catch (ExceptionGarveren he) {
            new GarverenGUIError(he.getMessage()+" : "+
                         GarverenGUIConstants.get("Most_likely_cause")+" : "+
                         GarverenGUIConstants.get("Node_Table_too_large"));
        }
    }

    /**
     * Removes the last state. For interval nodes the top boundary at index n is first overwritten
     * with the one below it: boundaries 0, 1, 2, 3 become 0, 1, 2, 2 before the count drops to 2.
     */
    public void decrementNumberOfStates() {
        // Decrement the number of states by 1
        try {
            int numstates = getNumberOfStates();

            switch (subtype) {
            case INTERVAL:
                IntervalDDNode ni = (IntervalDDNode)getAPINode();
                ni.setStateValue(numstates,
                                 ni.getStateValue(numstates-1));
                break;
            }

            ((COM.garveren.HAPI.DiscreteNode)getAPINode()).setNumberOfStates(numstates-1);
        } catch (ExceptionGarveren ge) {
            new GarverenGUIError(ge.getMessage());
        } 
    }
    
    /**
     * Returns 0 after reporting an API failure, so a failure looks the same as a node with no
     * states.
     */
    public int getNumberOfStates() {
        try {
             return ((COM.garveren.HAPI.DiscreteNode)getAPINode()).getNumberOfStates();
        } catch (ExceptionGarveren ge) { new GarverenGUIError(ge); return 0; }
    }

    /**
     * Collects labels by index in state order; any exception is reported and null is returned, so
     * callers have to handle null.
     */
    public String[] getStates() {
        try {
            COM.garveren.HAPI.DiscreteNode ln =
                ((COM.garveren.HAPI.DiscreteNode)getAPINode());
            
            int nstates = ln.getNumberOfStates();
            
            String[] labels = new String[nstates];
            
            for (int i=0; i<nstates; i++) {
                labels[i] = ln.getStateLabel(i);
            }    
            
            return labels;
        } catch (Exception ge) {
            new GarverenGUIError(ge);
            return null;
        }
    }
}
