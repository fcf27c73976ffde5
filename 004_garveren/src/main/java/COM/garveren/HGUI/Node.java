/*
 * Keeps a drawable network node in step with its API node: geometry (center, scaled size, bounding
 * box), painting, selection, group colours and run-mode display state, with position, size and
 * group written back as node attributes. The constructors and the initialize methods set panel,
 * home, scale and size; moveTo, updateSize and scale then keep x, y, center and boundingBox
 * consistent. Tables are built on demand and shown through the project frame's table panel.
 * Interface (input/output) nodes of a class pass type, name and label changes to their copies
 * inside every instance of that class. Copy and paste run through a cloneOf chain: copy() records
 * the original and a NodeInformation snapshot, and clone(NetworkPanel, Point) builds the pasted
 * node from that copy.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionTwice;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Subclasses set type to one of the kind constants below, and clone(), createClone() and the is...
 * predicates switch on it. compareTo orders nodes by name only, so two nodes with the same name
 * compare as equal.
 */
public class Node implements Cloneable, Comparable<Node> {
	/**
	 * panel is the network panel that holds this node; its linkList and nodeList are scanned by
	 * the link, child and path methods. home is the network model (a domain or a class) whose
	 * attributes hold group names, colours and the font size.
	 */
	protected NetworkPanel panel;
	protected NetworkModel home;

	// returns the containing class, or null if the home is not a class
	protected COM.garveren.HAPI.Class getHomeClass() {
		return (home instanceof COM.garveren.HAPI.Class) ? (COM.garveren.HAPI.Class) home : null;  }
	protected NetworkModel getHome() {
		return home;  }
	
	
	protected String name = null;
	protected String label = null;
	protected boolean titleIsWide = false;
	protected Color textColor = Color.black;
	
	protected int type;
	protected static final int DISCRETE_CHANCE = 1;
	protected static final int CONTINUOUS_CHANCE = 2;
	protected static final int UTILITY = 3;
	protected static final int DISCRETE_DECISION = 4;
	protected static final int INSTANCE = 5;
	protected static final int FUNCTION = 6;
	
	
	

	/**
	 * Resizing needs both flags: resizable is the node's own setting and resizeAllowed a separate
	 * permission. The corner handles, the corner hit test and contains() all go through
	 * isResizable().
	 */
	private boolean resizable = true;
	public boolean isResizable(){
		return resizable&&resizeAllowed;
	}
	public void setResizable(boolean resizable) { 
		this.resizable=resizable;
	}

	private boolean resizeAllowed = false;
		public boolean isResizeAllowed(){			
			return resizeAllowed;
		}
		public void setResizeAllowed(boolean resizeAllowed){
			this.resizeAllowed=resizeAllowed;
		}
	
	/**
	 * Sensitivity results are set from outside; identifySensitivityColors divides them by the
	 * given divisors to get colour alphas. A maximum of -Double.MAX_VALUE or a minimum of
	 * Double.MAX_VALUE selects the highlight colour instead.
	 */
	private double maxSensitivityValue = 0.0;
	private double minSensitivityValue = 0.0;
	private double avgSensitivityValue = 0.0;

	protected double getMaxSensitivityValue(){
		return maxSensitivityValue;
	}
	protected double getMinSensitivityValue(){
		return minSensitivityValue;
	}
	protected double getAvgSensitivityValue(){
		return avgSensitivityValue;
	}
	protected void setMaxSensitivityValue(double value){
		this.maxSensitivityValue = value;
	}
	protected void setMinSensitivityValue(double value){
		this.minSensitivityValue = value;
	}
	protected void setAvgSensitivityValue(double value){
		this.avgSensitivityValue = value;
	}
	private boolean visible = true;
	protected boolean isVisible() { 
		return visible;
	}

	protected void setVisible(boolean visible) { 
		this.visible= visible;
	}
	/**
	 * Set by hypothesis analysis; getSensitivityColor paints a node white when it is barren, or
	 * when it is separated and has no evidence entered.
	 */
	private boolean separatedFromHypothesis = false;
	private boolean barrenWrtHypothesis = false;
	protected boolean barrenWrtHypothesis() { 
		return barrenWrtHypothesis;
	}

	protected void setBarrenWrtHypothesis(boolean barren) { 
		this.barrenWrtHypothesis= barren;
	}
	protected boolean separatedFromHypothesis() { 
		return separatedFromHypothesis;
	}

	protected void setSeparatedFromHypothesis(boolean separated) {  
		this.separatedFromHypothesis= separated;
	}
	/**
	 * Defaults only; identifySensitivityColors replaces all three with translucent blue, red and
	 * green or with the fallback colours.
	 */
	protected Color posSensitivityColor = Color.blue;
	protected Color negSensitivityColor = Color.red;
	protected Color avgSensitivityColor = Color.white;

	protected Color getPosSensitivityColor(){
		return posSensitivityColor;
	}
	protected Color getNegSensitivityColor(){
		return negSensitivityColor;
	}
	protected Color getAvgSensitivityColor(){
		return avgSensitivityColor;
	}
	protected void setPosSensitivityColor(Color posSensitivityColor){
		this.posSensitivityColor=posSensitivityColor;
	}
	protected void setNegSensitivityColor(Color negSensitivityColor){
		this.negSensitivityColor=negSensitivityColor;
	}
	protected void setAvgSensitivityColor(Color avgSensitivityColor){
		this.avgSensitivityColor=avgSensitivityColor;
	}

	/**
	 * sensitivityColor 0, 1 and 2 pick the positive, negative and average colour for the three
	 * vertical strips that paint() draws in sensitivity mode; value is not read. Only GUI discrete
	 * chance nodes get a colour other than white.
	 */
	protected Color getSensitivityColor(double value,int sensitivityColor) { 
		if (this instanceof DiscreteChanceNode){
			try {
                // The condition reduces to separated with no evidence entered, or barren. An API
                // failure while asking about evidence also gives white.
                if ((separatedFromHypothesis() && (!separatedFromHypothesis()|| !getAPINode().evidenceIsEntered()))
                        || barrenWrtHypothesis()) return Color.white;
            } catch (ExceptionGarveren eh) {
                return Color.white;
            }
            if (sensitivityColor==0) return posSensitivityColor;
			else if (sensitivityColor==1) return negSensitivityColor;
			else if (sensitivityColor==2) return avgSensitivityColor;
			else return Color.white;
		}
		else 
			return Color.white;
	}

	/**
	 * Derives three colours as translucent blue (positive), red (negative) and green (average),
	 * with alpha = value / divisor. An alpha above 1 gives opaque black, and a negative alpha
	 * makes the Color constructor throw, which the catch turns into white. Example: a maximum of
	 * 0.5 with maxdiv 2 gives alpha 0.25, a light blue.
	 */
	protected void identifySensitivityColors(Node node,double mindiv,double avgdiv,double maxdiv){
	    try {
	        Domain dom = (Domain)getAPINode().getHome();
	        float red = 0;
	        float green = 0;
	        float blue = 1;
	        Color defaultColor = Color.BLACK;
	        Color highlightColor = Color.YELLOW;
	        float alpha=0.0f;
	        if (getMaxSensitivityValue()==-java.lang.Double.MAX_VALUE)
	            posSensitivityColor=highlightColor;
	        else{
	            alpha=(float)(getMaxSensitivityValue()/maxdiv);
	            // NaN fails every comparison, so it is let through here by the explicit equals
	            // test.
	            if (alpha<=1 || new java.lang.Float(alpha).equals(java.lang.Float.NaN)){
	                try{
	                    posSensitivityColor = new Color(red, green, blue, alpha);
	                }
	                catch(IllegalArgumentException e){
	                    System.err.println(getName()+" "+alpha+" "+getMaxSensitivityValue());
	                    posSensitivityColor=Color.WHITE;
	                }
	            }
	            else{

	                posSensitivityColor=defaultColor;
	            }
	        }
	        red = 1;
	        green = 0;
	        blue = 0;
	        float negAlpha = 0.0f;
	        if (getMinSensitivityValue()==java.lang.Double.MAX_VALUE)
	            negSensitivityColor=highlightColor;
	        else{
	            // The ratio is taken as an absolute value, so -3 / 6 gives 0.5 just as -3 / -6
	            // does. A zero divisor with a nonzero minimum gives infinity, which becomes white
	            // before the range test.
	            negAlpha=Math.abs((float)(getMinSensitivityValue()/mindiv));
		        if (negAlpha==java.lang.Float.POSITIVE_INFINITY) 
		            negSensitivityColor=Color.WHITE;
		        else if (negAlpha<=1 || new java.lang.Float(negAlpha).equals(java.lang.Float.NaN)){
		            try{
		            negSensitivityColor = new Color(red, green, blue, negAlpha);
		            }
		            catch (IllegalArgumentException e){
		                negSensitivityColor=Color.WHITE;
		            }
		        }
		        else{
	
		            negSensitivityColor=defaultColor;
		        }
	        }
	        red = 0;
	        green = 1;
	        blue = 0;
	        if (getMaxSensitivityValue()==-java.lang.Double.MAX_VALUE)
	            avgSensitivityColor=highlightColor;
	        else{
	            // Average alpha is the average value over avgdiv; for example 0.3 / 0.6 gives a
	            // half-transparent green.
	            alpha=(float)(getAvgSensitivityValue()/avgdiv);
	            if(alpha<=1 || new java.lang.Float(alpha).equals(java.lang.Float.NaN)){
	                try{
	                    avgSensitivityColor = new Color(red, green, blue, alpha);
	                }
	                catch(IllegalArgumentException e){
	                    avgSensitivityColor=Color.WHITE;
	                }
	            }
	            else{

	                avgSensitivityColor=defaultColor;
	            }
	        }
	    } catch (ExceptionGarveren eh) { 
	        // An API failure here keeps any colours already assigned and reports the message.
	        new GarverenGUIError(eh.getMessage());
	    }
	}

	/**
	 * Limits in unscaled pixels for interactive corner resizing; setCornerPointPosition clamps
	 * both width and height into 10..300 before updateSize.
	 */
	static private final Dimension MIN_SIZE = new Dimension(10, 10);
	static private final Dimension MAX_SIZE = new Dimension(300, 300);
	/**
	 * apiNode is the API node this GUI node draws. It can be null until setAPINode runs, which
	 * moveTo checks for and setSizeFromAttribute survives by falling back on exception.
	 * colorAttribute names the home attribute that gives the default fill of ungrouped nodes.
	 */
	private COM.garveren.HAPI.Node apiNode = null;
	String colorAttribute = null;

	protected COM.garveren.HAPI.Node getAPINode() { return apiNode; }
	/**
	 * Interface nodes first push the new API node into every instance of their class while apiNode
	 * still holds the old one, so inputs can pass both old and new to each instance. The node then
	 * registers itself as the API node's GUI node and refreshes an existing table. Invalid
	 * expressions in that refresh are ignored, and other errors are reported.
	 */
	protected void setAPINode(COM.garveren.HAPI.Node node) { 
		if (isInterface()) {
			try {
				updateInterfaceNodes(node);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
		apiNode = node;
		apiNode.setGUINode(this);
		if (table != null)
			try {
				table.update();
			} catch (ExceptionInvalidExpression e) { ; }
			catch (Exception e) { new GarverenGUIError(e);  }
	}
	/**
	 * Re-points this interface node, seen inside an instance, at the matching output of that
	 * instance's API node. An output matches when its full name equals this name, or when its name
	 * after the instance prefix does: instance "inst" with output "inst_X" matches a node named
	 * "X". If nothing matches, an error is reported and apiNode is left as it was.
	 */
	private void updateAPINode(InstanceNode instance) {
		NodeList instances;
		try {
			instances = (((COM.garveren.HAPI.InstanceNode) instance.getAPINode()).getOutputs());
			for (COM.garveren.HAPI.Node node : instances) {
				String name = node.getName();
				if (name.equals(this.name) || getRootName(name, instance.getName()).equals(this.name)) {
					setAPINode(node);
					return;
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
			return;
		}
		new GarverenGUIError("Node.updateAPINode()", GarverenGUIConstants.get("Node_not_found") + "!");
	}
	/**
	 * Returns what follows the last occurrence of instanceName plus one separator character: for
	 * name "inst_X" and instance "inst" the start index is 0 + 4 + 1 = 5, which gives "X".
	 */
	private String getRootName(String name, String instanceName) {
		return name.substring(name.lastIndexOf(instanceName) + instanceName.length() + 1);
	}
	/**
	 * home must be a class, since it is cast to one. For each instance of that class, finds the
	 * GUI instance node in the instance's own panel. An input passes the old apiNode and the new
	 * node to that instance, and an output makes its copy inside the instance re-resolve its API
	 * node by name through updateAPINode.
	 */
	private void updateInterfaceNodes(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
		for (COM.garveren.HAPI.Node n : instances) {
			InstanceNode instance = (InstanceNode) GarverenGUIFrame.getNetworkPanel(n.getHome()).getNode((COM.garveren.HAPI.InstanceNode) n);
			if (isInput())
				instance.updateInputNode(apiNode, node);
			else
				instance.getInterfaceNode(this).updateAPINode(instance);
		}
	}

	protected class BoundingBox extends Rectangle { 
		//  keeps the size of a rectangle that is maxPenSize bigger on all sides
		//  than the object that it contains.  The object's position, width and height
		//  are the basis for calculating the bounding box, so these parameters have to be
		//  given to the constructor.
		protected final static int maxPenSize = 9;
		/**
		 * Example: a node at (100, 50) of size 80 x 40 gets the box (91, 41, 98, 58);
		 * getBounds(true) strips the margin again, giving (100, 50, 80, 40), the interior used as
		 * the text clip.
		 */
		public BoundingBox(double x, double y, double width, double height) {
			setBounds((int) x, (int) y, (int) width, (int) height);
		}
		public void setBounds(int x, int y, int width, int height) {
			final int margin = maxPenSize,
			doubleMargin = 2 * margin;
			super.setBounds(x - margin,
					y - margin,
					width + doubleMargin,
					height + doubleMargin);
		}
		/**
		 * The double overloads truncate toward zero, unlike getX() and the other getters, which
		 * round.
		 */
		public void setBounds(double x, double y, double width, double height) {
			setBounds((int) x, (int) y, (int) width, (int) height);  }
		
		public Rectangle getBounds(boolean isClip) {
			if (isClip == false) { return super.getBounds(); }
			// isClip == true
			final int margin = maxPenSize,
			doubleMargin = 2 * margin;
			return new Rectangle(x + margin,
					y + margin,
					width - doubleMargin,
					height - doubleMargin);
		}
		
		public void setLocation(double x, double y) {
			final int margin = maxPenSize;
			super.setLocation((int) x - margin, (int) y - margin);  }
		
		/**
		 * Only the size is padded here; the location keeps what setLocation last set, so size and
		 * position are updated by separate calls.
		 */
		public void setSize(double width, double height) {
			final int margin = 2 * maxPenSize;
			super.setSize((int) (width + margin), (int) (height + margin));  }
	}
	protected Rectangle getBoundingBox(boolean isClip) { 
		// isClip indicates whether we are clipping (true) or computing the update area (false)
		if (isClip) { return boundingBox.getBounds(true); }

		// isClip == false; compute the union of the bounding box and the node area with its corner marks.
		Rectangle newBoundingBox = ((Rectangle) boundingBox.clone()).union(new Rectangle(getX() - 3, getY()-3, getWidth()+6, getHeight()+6));

		return newBoundingBox;
	}
	protected BoundingBox boundingBox; 
	/**
	 * Geometry is kept in doubles, and these getters round with Math.rint, which sends halves to
	 * the even neighbour: 2.5 becomes 2 and 3.5 becomes 4.
	 */
	protected int getX() { 
		// want to round to the nearest integer
		return ((int) Math.rint(x)); }
	protected int getY() { return ((int) Math.rint(y)); }
	protected int getWidth() { return ((int) Math.rint(width)); }
	protected int getHeight() { return ((int) Math.rint(height)); }
	protected double getScaleFactor() {return scaleFactor; }
	/**
	 * moveTo, checkLocation and the initializers keep x = center.x - width/2 and y = center.y -
	 * height/2, all in scaled panel pixels. scaleFactor is the current zoom applied to the
	 * unscaled sizes stored in attributes.
	 */
	protected double x, y, width, height, scaleFactor;
	/**
	 * drawText is true only when both scaled height and width reach 10; it is recomputed whenever
	 * the size changes.
	 */
	protected boolean drawText; 
		protected int minHeightForText = 10;
		protected int minWidthForText = 10;
	/**
	 * TEXT_WIDTH_MARGIN, times scaleFactor, is subtracted from the node width to get the room a
	 * title line may use before it is cut short.
	 */
	private final static int TEXT_WIDTH_MARGIN = 10;
	protected Point2D.Double center; 
	protected Shape shape = null;
	/**
	 * fillColor is the group or default colour. actualFillColor is what paint() fills with, and it
	 * turns white while the node is disabled. interfaceColor comes from the home's interface
	 * colour attribute.
	 */
	protected Color fillColor, actualFillColor, interfaceColor;
	//attributes for the node's boundary.

	protected Stroke stroke, interfaceStroke = HStroke.INTERFACE_STROKE;
	/**
	 * Group 0 means no group; positive ids key the HR_Group_<id>_Name and HR_Group_<id>_Color
	 * attributes on home. interfaceType, one of ORDINARY, INPUT or OUTPUT, caches membership in
	 * the class's input or output list.
	 */
	protected int group = 0;
		protected final static int ORDINARY = 0,
		INPUT = 1, 
		OUTPUT = 2;
	private int interfaceType = ORDINARY; 
	protected Font font; 
	protected boolean selected = false, isGhost = false;
	/**
	 * cloneOf links a copy back to its source. A node made by copy() points at the original, and a
	 * pasted node points at that copy, so cloneOf.cloneOf reaches the original. kill() sets it to
	 * the node itself.
	 */
	protected Node cloneOf = null; // for rewiring
	//  for instance nodes
	protected InstanceNode host = null;
	protected Node master = null;
	/**
	 * monitor, monitorLocation and monitorCenter hold the run-mode belief monitor and where it was
	 * last placed. MAX_MONITOR_STICKING_DISTANCE (10 pixels) decides when the monitor snaps back
	 * to the node centre.
	 */
	protected BeliefMonitor monitor = null;
	private Point monitorLocation = null;
	private Point2D.Double monitorCenter = null;
		private final static int MAX_MONITOR_STICKING_DISTANCE = 10;

	protected RunModePoliciesWindow policiesWindow = null;
	/**
	 * table is created on demand by getOrCreateCPT, activateTable or showTable. Every assignment
	 * goes through setTable, so edits in the table mark the network as changed.
	 */
	private NodeTableFrame table;

	protected NodeTableFrame getTable(){
		return table;
	}
	
	/**
	 * Each node owns its own GraphicTable view, built with a reference back to this node.
	 */
	private ColorChart visualCPT = new GraphicTable(this);
			

		
	protected ColorChart getVisualCPT(){
		return visualCPT;
	}
	
	
	/**
	 * savedNodeInfo is filled by copy() or saveNodeInfo(). When a paste is restored, it is read
	 * from the pasted node's cloneOf, not from the pasted node itself.
	 */
	private NodeInformation savedNodeInfo = null;
	protected NodeInformation getNodeInfo() { return savedNodeInfo; }
	
	
	/**
	 * Scratch flag for directedPath; it is cleared on every node of the panel before each search.
	 */
	private boolean marked = false;

	// constructor 
	public Node(Node node) {  initialize(node);  }

	public Node(NetworkPanel netPanel, Point point) { 
		initialize(netPanel, point); 
	}

	/**
	 * initialize sizes and places the node before name and label are stored.
	 */
	public Node(NetworkPanel netPanel, Point point, String nam, String labell) {
		//  Set up the names and label
		initialize(netPanel, point);
		name = nam;
		label = labell;
	}

	// This routine is used when reading a net. 
	public Node(NetworkPanel netPanel, String nam, String labell) {
		// center stays at (0, 0) and checkLocation is not run, so x and y stay 0 until a later
		// move sets them.
		initialize(netPanel);
		name = nam;
		label = labell;
	}
	
	/**
	 * Name, label and API node are set before initialize so that the node's size attribute can be
	 * read. The center comes from the API node's stored position, truncated to ints. Any failure
	 * is reported rather than thrown.
	 */
	public Node(NetworkPanel netPanel, COM.garveren.HAPI.Node node) {
		try {
			name = node.getName();
			label = node.getLabel();
			setAPINode(node);

			
			
			initialize(netPanel, new Point((int) node.getPosition().getX(), (int) node.getPosition().getY()));
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}


	/**
	 * Copy initializer for clone(). It shares panel and home, copies scale and size, and puts the
	 * center into a new point object, so moving the copy does not move the source. It then
	 * rebuilds the bounding box and clamps the location.
	 */
	private void initialize(Node node) {
		panel = node.panel;
		home = node.home;
		scaleFactor = node.scaleFactor;
		// the node fonts are already scaled versions of the standard bold one
		font = panel.getNodeFont();

		// but you still have to change the size to get the same effect as in the frame you cloned
		center = new Point2D.Double(node.center.x, node.center.y);
		width = node.width;
		height = node.height;
		x = center.x - width / 2;
		y = center.y - height / 2;
		boundingBox = new BoundingBox(x, y, width, height);
		setStroke();
		checkLocation();
	}

	/**
	 * Order matters: scaleFactor must be known before setSizeFromAttribute multiplies by it, and
	 * width and height before x, y and the bounding box are derived from the center.
	 */
	protected void initialize(NetworkPanel netPanel, Point point) {
		panel = netPanel;
		home = panel.getHome();
		scaleFactor = panel.getScaleFactor();
		// the node fonts are already scaled versions of the standard bold one
		font = panel.getNodeFont();
		// Finally, record the center. 
		center = new Point2D.Double(point.x, point.y);
		setSizeFromAttribute();
		drawText = (height >= minHeightForText && width >= minWidthForText);
		x = center.x - width/2;
		y = center.y - height/2;
		boundingBox = new BoundingBox(x, y, width, height);
		setStroke();
		checkLocation();
	}

	private void initialize(NetworkPanel netPanel) {
		panel = netPanel;
		home = panel.getHome();
		scaleFactor = panel.getScaleFactor();
		font = panel.getNodeFont();
		center = new Point2D.Double();
		setSizeFromAttribute();
		drawText = (height >= minHeightForText && width >= minWidthForText);
		boundingBox = new BoundingBox(0.0, 0.0, width, height);
		setStroke();
	}

	/**
	 * Size comes from the node's HR_NodeSize attribute when it is not blank, otherwise from the
	 * panel default, in both cases times scaleFactor. Any exception, including one from a missing
	 * API node, also gives the default. Example: a panel default of 80 x 40 at scale 1.5 becomes
	 * 120 x 60.
	 */
	protected void setSizeFromAttribute() {
		String sizeAttribute = null;
		try {
			sizeAttribute = getAPINode().getAttribute("HR_NodeSize");
			if (sizeAttribute == null || sizeAttribute.trim().length() <= 0) {
				width = scaleFactor * panel.getNodeWidth();
				height = scaleFactor * panel.getNodeHeight();
			}
			else
				parseSizeSpec(sizeAttribute);
			// this is scaled 
		} catch (Exception e) { 
			width = scaleFactor * panel.getNodeWidth();
			height = scaleFactor * panel.getNodeHeight();
		}
	}

	/**
	 * Parses the "(w, h)" form written by updateSize(int, int): the text between "(" and "," is
	 * the width and the text between "," and ")" the height, each times scaleFactor. So "(80, 40)"
	 * at scale 2 gives 160 x 80.
	 */
	protected void parseSizeSpec(String sizeAttribute) {
		width = scaleFactor * GarverenGUIUtils.parseDouble(sizeAttribute, "(", ",");
		height = scaleFactor * GarverenGUIUtils.parseDouble(sizeAttribute, ",", ")");
	}

	/**
	 * True when the API node has a non-blank HR_NodeSize; a failed lookup counts as no special
	 * size.
	 */
	private  boolean hasSpecialSize() {
		String sizeSpec = null;
		// get the node size attribute
		try {
			sizeSpec = getAPINode().getAttribute("HR_NodeSize");
		} catch (Exception e) { return false; }
		if (sizeSpec == null || sizeSpec.trim().length() == 0)
			return false;
		else
			return true;
	}

	/**
	 * A null attribute leaves the size alone. Otherwise the stored spec is applied again, and
	 * updateSize rewrites it in the normal "(w, h)" form.
	 */
	protected void setSpecialSize() throws ExceptionGarveren {
		String sizeSpec = null;
		// get the node size attribute
		sizeSpec = getAPINode().getAttribute("HR_NodeSize");
		if (sizeSpec == null) return;
		setSpecialSize(sizeSpec);
	}
	/**
	 * Stores the spec, parses it into scaled width and height, then divides by scaleFactor again
	 * so updateSize gets unscaled ints. The int cast truncates, so "(80.7, 40)" ends up stored as
	 * "(80, 40)".
	 */
	protected void setSpecialSize(String sizeSpec) throws ExceptionGarveren {
		getAPINode().setAttribute("HR_NodeSize", sizeSpec);
		parseSizeSpec(sizeSpec);
		updateSize((int) (width / scaleFactor), (int) (height / scaleFactor));
	}

	protected void setFont(Font font) {
		this.font = font;
	}
	
	/**
	 * Nodes with their own size are skipped. Otherwise the panel default size is applied with the
	 * top-left corner held fixed: moveTo gets the old x and y plus half the new size, so deriving
	 * x from that center gives the same x again. moveTo also stores the position in the API node.
	 */
	protected void updateSize() throws ExceptionGarveren  {
		if (hasSpecialSize() == true) 
			return;
		// if the node  has not a special size, then you have to update
		//   the size. 
		width = scaleFactor * panel.getNodeWidth();
		height = scaleFactor * panel.getNodeHeight();
		//   Text is only drawn if the node is big enough.
		drawText = (height >= minHeightForText && width >= minWidthForText);  
		moveTo(x + width/2, y + height/2);
		boundingBox.setSize(width, height);
	}

	/**
	 * Takes unscaled sizes. move(0, 0) recomputes x and y from the unchanged center, so the node
	 * grows or shrinks around its center: center (200, 100) with a new size of 60 x 20 at scale 1
	 * gives x 170, y 90. The attribute is then rewritten and the panel is told of the change.
	 */
	protected void updateSize(int widthAttribute, int heightAttribute) throws ExceptionGarveren  {
		width = scaleFactor * widthAttribute; 
		height = scaleFactor * heightAttribute;
		//   Text is only drawn if the node is big enough.
		drawText = (height >= minHeightForText && width >= minWidthForText);  
		move(0,0);
		boundingBox.setSize(width, height);
		getAPINode().setAttribute("HR_NodeSize", "(" + widthAttribute + ", " + heightAttribute + ")");
		panel.nodeChangedSize(this);
	}

	protected void kill() throws ExceptionGarveren {  
		//  Removes the CDVT links connected to this node and disposes of
		//   the node's table.
		//  Once that's done, all that is left is to delete the node.
		ListIterator linkIterator = panel.linkList.listIterator();
		// Only CDVT links that touch this node are dropped here. They are removed through the
		// iterator, so the panel's list can be changed while it is walked.
		while (linkIterator.hasNext()) {
			Link link = (Link) linkIterator.next();
			if (link instanceof CDVTLink && (link.parent == this || link.child == this)) {
				((CDVTLink) link).unregisterAttributes();
				linkIterator.remove();
			}
		}
			
		
		// Interface status is cleared first, so instance bindings and clone links are removed
		// while the API node still exists.
		if (isInterface()) setInterfaceType(ORDINARY);  
		disposeTable();
		// Children back up their expressions before the API node is deleted. Afterwards
		// restoreFromTemporaryExpressions fills only the model slots that read back as null, and
		// the children's tables refresh their parent state names.
		LinkedList<Node> children = getChildren();
		for (Node child : children) {
			child.backupTemporaryExpressions();
		}
		getAPINode().delete();
		cloneOf = this;  // just for rewiring: after kill() and before clone()... 
		for (Node child : children) {
			child.restoreFromTemporaryExpressions();
			child.updateTableParentStateNames();
		}
	}

	private ArrayList<String> tempExpressions = null;

	/**
	 * Records one entry per model slot, with null for empty slots, so that indices line up with
	 * restoreFromTemporaryExpressions. A dead node, or one without a model, leaves the list empty.
	 * Example: the text a"b is stored as if (true, "HR_Syntax_Error:", "a\"b").
	 */
	protected void backupTemporaryExpressions(){
		try {
			tempExpressions = new ArrayList<String>();
			if (getAPINode().isAlive() && getAPINode().getModel() != null)
				for (int i=0; i<getAPINode().getModel().getSize(); i++) {
					Expression expr =  getAPINode().getModel().getExpression(i);
					if (expr != null) {
						// The restored expression always takes its first branch and yields
						// "HR_Syntax_Error:", while the old text, its backslashes and quotes
						// escaped, is kept as the unused branch.
						tempExpressions.add("if (true, \"HR_Syntax_Error:\", \"" + expr.expressionToString().replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
					} else {
						tempExpressions.add(null);
					}
				}
		} catch (ExceptionUsage e) {
			// OK: not all nodes have tables
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}
	}
	/**
	 * Walks the saved entries by index and parses each one back into the model only where that
	 * slot is now null, so expressions that survived the deletion are kept. The saved list is
	 * dropped after a pass that completes. A dead node is skipped without a message.
	 */
	protected void restoreFromTemporaryExpressions() {
		try {
			Model model = getAPINode().getModel();
			if (model != null) {
				int length = (int) tempExpressions.size();
				for (int i=0; i<length; i++) {
					if (model.getExpression(i) == null) {
						String exprStr = tempExpressions.get(i);
						if (exprStr != null) {						
							Expression expr = Expression.stringToExpression(exprStr, model, null);
							model.setExpression(i, expr);
						}
					}
				}				
			}
			tempExpressions = null;
		} catch (ExceptionObjectNotAlive e) {
		} catch (ExceptionUsage e) {
			// OK; not all nodes have tables
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		} 
	}

	// for the CPT tab
	protected NodeTableFrame getCPT() { return table; }

	/**
	 * A change of node names only needs the table rebuilt, so this delegates to updateTable().
	 */
	protected void updateTableNodeNames() throws ExceptionGarveren {
		updateTable();   
	}

	protected void updateTableParentStateNames() throws ExceptionGarveren {
		if (table != null) table.updateStateNames();
	}

	/**
	 * Refreshes the tables of the GUI children. An output node also finds each of its clones
	 * inside instances. For each clone it refreshes the tables of that clone's children in the
	 * first desktop frame whose panel holds the clone.
	 */
	protected void updateChildTables() throws ExceptionGarveren {
		LinkedList<Node> children = getChildren();
		for (Node child : children) 
			child.updateTable();
		// if this is an output node, then we have to update the child table in the instance node as well.
		if (isOutput()) {
			NodeList outputClones = GarverenGUIUtils.getOutputClones(getAPINode());

			// Next, loop through all the desktop frames, find and update the node
			//  of interest.  Unfortunately, since there is no good mapping from
			//  the node back to the network frame that contains it, this 
			//  might take some time...
			JInternalFrame[] contents = Garveren.mainFrame.desktop.getAllFrames();
			for (COM.garveren.HAPI.Node cloneNode : outputClones) {
				for (JInternalFrame doc : contents) { 
					// Every desktop frame is assumed to be a GarverenProjectFrame; any other frame
					// type would throw ClassCastException.
					NetworkPanel child = ((GarverenProjectFrame) doc).getNetworkPanel();
					Node nodeFound = child.getNode(cloneNode);
					if (nodeFound != null) {
						for (COM.garveren.HAPI.Node clonedChild : nodeFound.getAPINode().getChildren())
							(child.getNode(clonedChild)).updateTable();
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the table lazily. With no panel the table gets zero size and is not added to a table
	 * panel. With a panel it spans the panel's width, is 150 pixels high, and is added to the
	 * project frame's table panel.
	 */
	protected NodeTableFrame getOrCreateCPT() throws ExceptionGarveren {
		if (table == null) {
			if (panel == null)
				setTable(new NodeTableFrame(this,  0,  0));
			else {
				setTable(new NodeTableFrame(this, panel.getWidth(), (int) 150));
				panel.projectFrame.getTablePanel().addTable(false, table); 
			}
		}		
		return table;
	}

	protected void saveNodeInfo() throws ExceptionGarveren { savedNodeInfo = new NodeInformation(this); }
	/**
	 * Reads the snapshot saved on cloneOf, the copy made by copy() that this node was pasted from.
	 * Nodes that were not pasted, or whose source saved nothing, stay unchanged;
	 * restoreSavedCardinality follows the same rule.
	 */
	protected void restoreSavedNodeInfo() {
		if (cloneOf == null || cloneOf.savedNodeInfo == null) return;
		cloneOf.savedNodeInfo.restore(this);
	}
	protected void restoreSavedCardinality() throws ExceptionGarveren {
		if (cloneOf == null || cloneOf.savedNodeInfo == null) return;
		cloneOf.savedNodeInfo.restoreCardinality(this);
	}

	/**
	 * Clamps the top-left corner to non-negative coordinates and derives the center again.
	 * Example: center x 10 with width 40 gives x = -10, which is clamped to 0, so center x becomes
	 * 20.
	 */
	protected void checkLocation() {
		// check if the top left corner is offscreen
		if ((x = center.x - width / 2) < 0) x = 0;
		if ((y = center.y - height / 2) < 0) y = 0;

		center.setLocation(x + width / 2, y + height / 2);
		boundingBox.setLocation(x, y);
	}
	
	public final static int CORNER_UPPER_LEFT=0;
	public final static int CORNER_LOWER_LEFT=1;
	public final static int CORNER_UPPER_RIGHT=2;
	public final static int CORNER_LOWER_RIGHT=3;
	public final static int CORNER_NO_CORNER=-1;
	private final static int CORNER_DISTANCE=3;
	/**
	 * Each resize handle sits CORNER_DISTANCE (3) pixels diagonally outside a corner, and a point
	 * strictly within 3 pixels of it is a hit. Corners are tested upper-left, lower-left,
	 * upper-right, lower-right, so the first match wins if handles overlap on a tiny node. A node
	 * that is not resizable never reports a corner.
	 */
	protected int getCornerPointAt(Point point){
		if (!isResizable())
			return CORNER_NO_CORNER;
		Point pt = new Point(getX()-CORNER_DISTANCE, getY()-CORNER_DISTANCE);
		if (point.distance(pt)<CORNER_DISTANCE)
			return CORNER_UPPER_LEFT;
		pt.setLocation(getX()-CORNER_DISTANCE, getY()+getHeight()+CORNER_DISTANCE);
		if (point.distance(pt)<CORNER_DISTANCE)
			return CORNER_LOWER_LEFT;
		pt.setLocation(getX()+getWidth()+CORNER_DISTANCE, getY()-CORNER_DISTANCE);
		if (point.distance(pt)<CORNER_DISTANCE)
			return CORNER_UPPER_RIGHT;
		pt.setLocation(getX()+getWidth()+CORNER_DISTANCE, getY()+getHeight()+CORNER_DISTANCE);
		if (point.distance(pt)<CORNER_DISTANCE)
			return CORNER_LOWER_RIGHT;
		return CORNER_NO_CORNER;
	}
	
	/**
	 * firstCornerPoint marks the start of a drag. The size captured at that moment in
	 * tempCornerPointWidth and tempCornerPointHeight is the reference for snapping until
	 * endCornerPointMove resets the flag.
	 */
	boolean firstCornerPoint=true;
	int tempCornerPointWidth,tempCornerPointHeight;
	
	public void endCornerPointMove(){
		firstCornerPoint=true;
	}
	
	/**
	 * Computes, without changing the node, where the dragged corner would land: edges at the
	 * dragged corner follow the pointer and the opposite edges stay. Upper-left with x 100, width
	 * 80 and pointer x 90 gives width 90 and a returned left of 180 - 90 = 90. With snap, sizes
	 * are rounded to multiples of gw and gh: width 90 with gw 25 gives round(3.6) * 25 = 100, so
	 * left becomes 80. Left and top are clamped at 0, and right and bottom are capped at twice the
	 * center coordinate.
	 */
	public Point getValidCornerPoint(int cornerPointType, Point point, boolean snap, boolean impObj, double gw, double gh) throws ExceptionGarveren {
		int width = 0, height = 0;
		switch(cornerPointType) {
		case CORNER_NO_CORNER:
			return new Point(getX(),getY());
		case CORNER_UPPER_LEFT:				
			width = Math.round(getWidth() + (getX() - point.x));
			height = Math.round(getHeight() + (getY() - point.y));
			if (snap) {
				width = ((int) (Math.round((int) Math.round(width / gw) * gw)));
				height = ((int) (Math.round((int) Math.round(height / gh) * gh)));	
			}
			return new Point(Math.max(0, getX()+getWidth()-width), Math.max(0, getY()+getHeight()-height));
		case CORNER_LOWER_LEFT:				
			width = Math.round(getWidth() + (getX() - point.x));
			height = Math.round((point.y-getY()));
			if (snap) {
				width = ((int) (Math.round((int) Math.round(width / gw) * gw)));
				height = ((int) (Math.round((int) Math.round(height / gh) * gh)));	
			}
			return new Point(Math.max(0, getX()+getWidth()-width), (int) Math.min(2*center.y,getY()+height));
		case CORNER_UPPER_RIGHT:				
			width = Math.round((point.x-getX()));
			height = Math.round(getHeight() + (getY() - point.y));
			if (snap) {
				width = ((int) (Math.round((int) Math.round(width / gw) * gw)));
				height = ((int) (Math.round((int) Math.round(height / gh) * gh)));	
			}
			return new Point((int) Math.min(2*center.x,getX()+width), Math.max(0, getY()+getHeight()-height));
		case CORNER_LOWER_RIGHT:				
			width = Math.round((point.x-getX()));
			height = Math.round((point.y-getY()));
			if (snap) {
				width = ((int) (Math.round((int) Math.round(width / gw) * gw)));
				height = ((int) (Math.round((int) Math.round(height / gh) * gh)));	
			}
			return new Point((int) Math.min(2*center.x,getX()+width), (int) Math.min(2*center.y,getY()+height));
		}
		return new Point(getX(),getY());
	}
	
	/**
	 * Turns a corner drag into a new unscaled size: the distance from the fixed edge to the
	 * pointer, divided by scaleFactor. A right edge at 180 with pointer x 80 at scale 2 gives
	 * width 50. With snap, only the dimension that moved further from the drag-start size keeps
	 * its new value, and the other goes back to the start size. The result is clamped to 10..300
	 * and applied by updateSize, which resizes around the center.
	 */
	public  void setCornerPointPosition(int cornerPointType, Point point, boolean snap) throws ExceptionGarveren { 
		int width = 0, height = 0;
		if(firstCornerPoint){
			firstCornerPoint=false;
			tempCornerPointWidth=getWidth();
			tempCornerPointHeight=getHeight();
		}
		switch(cornerPointType) {
		case CORNER_NO_CORNER:
			break;
		case CORNER_UPPER_LEFT:				
			width = getWidth();
			height =getHeight();
			width = (int) Math.rint((getX()+getWidth()-point.getX())/getScaleFactor());
			height = (int) Math.rint((getY()+getHeight()-point.getY())/getScaleFactor());
			if (snap) {
				if (Math.abs(width-tempCornerPointWidth)>Math.abs(height-tempCornerPointHeight))
					height=tempCornerPointHeight;
				else
					width=tempCornerPointWidth;
			}
			updateSize(Math.min(Math.max(width, MIN_SIZE.width), MAX_SIZE.width), Math.min(Math.max(height, MIN_SIZE.height), MAX_SIZE.height));
			break;
		case CORNER_LOWER_LEFT:		
			width = getWidth();
			height = (int) Math.rint((point.getY() -getY())/getScaleFactor());
			width = (int) Math.rint((getX()+getWidth()-point.getX())/getScaleFactor());
			if (snap) {
				if (Math.abs(width-tempCornerPointWidth)>Math.abs(height-tempCornerPointHeight))
					height=tempCornerPointHeight;
				else
					width=tempCornerPointWidth;
			}
			updateSize(Math.min(Math.max(width, MIN_SIZE.width), MAX_SIZE.width), Math.min(Math.max(height, MIN_SIZE.height), MAX_SIZE.height));
			break;
		case CORNER_UPPER_RIGHT:				
			height = getHeight();
			width = (int) Math.rint((point.getX()-getX())/getScaleFactor());
			height = (int) Math.rint((getY()+getHeight()-point.getY())/getScaleFactor());
			if (snap) {
				if (Math.abs(width-tempCornerPointWidth)>Math.abs(height-tempCornerPointHeight))
					height=tempCornerPointHeight;
				else
					width=tempCornerPointWidth;
			}
			updateSize(Math.min(Math.max(width, MIN_SIZE.width), MAX_SIZE.width), Math.min(Math.max(height, MIN_SIZE.height), MAX_SIZE.height));
			break;
		case CORNER_LOWER_RIGHT:				
			width = (int) Math.rint((point.getX()-getX())/getScaleFactor());
			height = (int) Math.rint((point.getY()-getY())/getScaleFactor());
			if (snap) {
				if (Math.abs(width-tempCornerPointWidth)>Math.abs(height-tempCornerPointHeight))
					height=tempCornerPointHeight;
				else
					width=tempCornerPointWidth;
			}
			updateSize(Math.min(Math.max(width, MIN_SIZE.width), MAX_SIZE.width), Math.min(Math.max(height, MIN_SIZE.height), MAX_SIZE.height));
			break;
		}
	
	}

	/**
	 * Draws the corner handles first, for selected resizable nodes only: each is an L of two
	 * 3-pixel lines at a point 3 pixels outside a corner. Nodes that are not ghosts then get the
	 * fill, the optional sensitivity strips and the outline. The node's own stroke is set on the
	 * graphics at the end.
	 */
	protected void paint(Graphics2D g) {
		if (isSelected() && isResizable()) {
			int left = getX() - CORNER_DISTANCE;
			int right = getX() + getWidth() + CORNER_DISTANCE;
			int top = getY() - CORNER_DISTANCE;
			int bottom = getY() + getHeight() + CORNER_DISTANCE;
			g.setColor(Color.black);
			g.setStroke(HStroke.BASIC_STROKE);
			g.drawLine(left, top, left + CORNER_DISTANCE, top);
			g.drawLine(left, top, left, top + CORNER_DISTANCE);
			g.drawLine(left, bottom, left + CORNER_DISTANCE, bottom);
			g.drawLine(left, bottom, left, bottom - CORNER_DISTANCE);
			g.drawLine(right, top, right - CORNER_DISTANCE, top);
			g.drawLine(right, top, right, top + CORNER_DISTANCE);
			g.drawLine(right, bottom, right - CORNER_DISTANCE, bottom);
			g.drawLine(right, bottom, right, bottom - CORNER_DISTANCE);
		}		
		if (isGhost == false) {
			g.setStroke(HStroke.NO_STROKE);
			g.setPaint(actualFillColor);
			g.fill(shape);
			//  special case - only  in sensitivity mode, draw the sensitivity colors too
            if (panel instanceof SensitivityNetworkPanel && this.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                // Clip and colour are saved and restored so the three clipped fills do not affect
                // later drawing. The shape is filled three times, each clipped to a third of the
                // width: for width 90 the strips start at x, x + 30 and x + 60.
                Shape clip = g.getClip();
                Color localColor = g.getColor();
                double value=0;
                Color color = getSensitivityColor(value, 0);
                    
                g.setClip(new Rectangle(getX(), getY(), getWidth()/3, getHeight()));
                g.setColor(color);
                g.fill(shape);
                color = getSensitivityColor(value, 1);
                g.setClip(new Rectangle(getX()+getWidth()/3, getY(), getWidth()/3, getHeight()));
                g.setColor(color);
                g.fill(shape);
                color = getSensitivityColor(value, 2);
                g.setClip(new Rectangle(getX()+2*(getWidth()/3), getY(), getWidth()/3, getHeight()));
                g.setColor(color);
                g.fill(shape);
                g.setClip(clip);
                g.setColor(localColor);
            }
			g.draw(shape);
		}
		g.setStroke(stroke);
	}

	/**
	 * Draws a white square of side 12 * scaleFactor in the node's bottom-right corner. It shows
	 * "f" when likelihood is entered, or else "e" for evidence, so likelihood wins. Stroke and
	 * colour are restored, but the graphics keeps the derived bold font.
	 */
	protected  void paintInfoField(Graphics2D g) {
		try {
			if (hasEvidence() || hasLikelihood()) {
				Stroke oldStroke = g.getStroke();
				Color oldColor = g.getColor();
				g.setStroke(HStroke.BASIC_STROKE);
				g.setColor(Color.white);
				int fieldSize = (int) Math.round(12 * getScaleFactor());
				g.fillRect(getX() + getWidth() - fieldSize, getY() + getHeight() - fieldSize, fieldSize, fieldSize);
				g.setColor(Color.black);
				g.drawRect(getX() + getWidth() - fieldSize, getY() + getHeight() - fieldSize, fieldSize,fieldSize);
				g.setStroke(oldStroke);
				g.setFont(g.getFont().deriveFont(Font.BOLD, (float) (12 * getScaleFactor())));
				if (hasLikelihood()) {
					g.setColor(Garveren.mainFrame.preferences.barColors.get(3));
					g.drawString("f",getX()+ getWidth() - fieldSize + (int) Math.round(4 * getScaleFactor()), 
							getY() + getHeight() - fieldSize + (int) Math.round(11 * getScaleFactor()));
				} else if (hasEvidence()) {
					g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
					g.drawString("e",getX()+ getWidth() - fieldSize + (int) Math.round(4 * getScaleFactor()), 
							getY() + getHeight() - fieldSize + (int) Math.round(11 * getScaleFactor()));
				}
				g.setColor(oldColor);
			}
		} catch (Exception unexpectedException) { ; }  // doesn't matter
	}

	/**
	 * Requests title type 1 and splits it on newlines. Each line goes to paintCenteredText with
	 * its index and the line count, so the block is centred vertically.
	 */
	protected void paintText(Graphics2D g) {
		// set the correct color and font
		g.setPaint(textColor);
		g.setFont(font);
		// want to break the name into lines
		try { 
			StringTokenizer tokenizer = new StringTokenizer(getTitle((short) 1), "\n");
			int next = 0, length = tokenizer.countTokens();
			while (tokenizer.hasMoreTokens()) 
				paintCenteredText(g, tokenizer.nextToken(), next++, length);
		} catch (Exception doNotAnticipateThisError) { ; }
	}

	protected void print(Graphics g, Point topLeftPoint) throws ExceptionGarveren { ; }
	protected void printInInstance(Graphics g, Point topLeftPoint, int subtype) throws ExceptionGarveren { ; }

	/**
	 * getTitle() asks for title type 0, while the painting and printing paths ask for type 1.
	 */
	protected String getTitle() throws ExceptionGarveren { return getTitle((short) 0); }
	/**
	 * Uses the label if it is non-empty, otherwise the name. Nodes shown inside an instance always
	 * use this; other nodes get the title type from GarverenGUIUtils.
	 */
	protected String getTitle(short titleType) throws ExceptionGarveren {  
		String title = (label.length() > 0) ? label : name;
		// if the node is in an instance node, return the usual title
		if (host != null) 
			return title;
		// otherwise let the utilities build the title of the requested type
		return GarverenGUIUtils.getNodeTitle(apiNode, titleType);
	}

	protected void printText(Graphics g, Point topLeftPoint) throws ExceptionGarveren {
		// set the correct color and font
		g.setColor(textColor);
		g.setFont(font);
		// want to break the name into lines
		StringTokenizer tokenizer = new StringTokenizer(getTitle((short) 1), "\n");
		int next = 0, length = tokenizer.countTokens();
		while (tokenizer.hasMoreTokens()) 
			printCenteredText(g, tokenizer.nextToken(), next++, length, topLeftPoint);
	}

	protected void repaint() { panel.repaint(this); }
	
	protected void paintCenteredText(Graphics2D g, String text) { paintCenteredText(g, text, 0, 1); }

	/**
	 * Lines sit two half-heights apart, centred on textLocation(): with half-height h, line next
	 * of length lines is drawn at y + h/2 - ((length - 1) * h - 2 * next * h). For two lines and h
	 * 8 that is y - 4 and y + 12. A line wider than width - 10 * scale keeps that fraction of its
	 * length minus two characters, plus "...": 90 of 180 pixels keeps 9 of 20 characters.
	 */
	protected void paintCenteredText(Graphics2D g, String text, int next, int length) { 
		Point2D.Double textLocation = textLocation();
		FontRenderContext frc = g.getFontRenderContext();
		Font font = g.getFont();
		Rectangle2D bounds_raw = font.getStringBounds(text, frc);
		double bounds_adj = bounds_raw.getWidth(),
		bound_height = bounds_raw.getHeight() / 2;
		double maxTitleLength = width - TEXT_WIDTH_MARGIN * scaleFactor;
		titleIsWide = maxTitleLength / bounds_adj < 1;
		if (titleIsWide) {
			text = text.substring(0, (int) (maxTitleLength / bounds_adj * (text.length() - 2))).concat("...");
			bounds_adj = (float) (g.getFont().getStringBounds(text, frc).getWidth());					
		}
		// set clip to fit node
		Shape prevClip = g.getClip();
		g.setClip(getBoundingBox(true));
		// draw at center
		g.drawString(text, (int)(textLocation.x - bounds_adj / 2.0), 
				(int)(textLocation.y + bound_height/2 - (( (length-1) * bound_height - next * bound_height * 2)) ));
		// reset clip
		g.setClip(prevClip);
	}

	protected void printCenteredText(Graphics g, String text, Point topLeftPoint) { printCenteredText(g, text, 0, 1, topLeftPoint); }

	/**
	 * Printing variant: same layout and cutting as paintCenteredText, but measured with
	 * FontMetrics, shifted by topLeftPoint, and not clipped.
	 */
	protected void printCenteredText(Graphics g, String text, int next, int length, Point topLeftPoint) { 
		Point2D.Double textLocation = textLocation();
		FontMetrics fm = g.getFontMetrics(g.getFont());
		Rectangle rect = new Rectangle(SwingUtilities.computeStringWidth(fm, text), fm.getHeight());
		double bounds_adj = rect.getWidth(),
		bound_height = rect.getHeight() / 2;
		double maxTitleLength = width - TEXT_WIDTH_MARGIN * scaleFactor;
		titleIsWide = maxTitleLength / bounds_adj < 1;
		if (titleIsWide) {
			text = text.substring(0, (int) (maxTitleLength / bounds_adj * (text.length() - 2))).concat("...");
			rect = new Rectangle(SwingUtilities.computeStringWidth(fm, text), fm.getHeight());
			bounds_adj = (float) rect.getWidth();					
		}
		// draw at center
		g.drawString(text, (int)(textLocation.x + topLeftPoint.x - bounds_adj / 2.0), 
				(int)(textLocation.y + topLeftPoint.y + bound_height/2 - (( (length-1) * bound_height - next * bound_height * 2)) ));
	}
	
	/**
	 * Subclasses can override this to move the text anchor; by default it returns the live center
	 * object itself.
	 */
	protected Point2D.Double textLocation() { return center; }                                               

	/**
	 * Makes a node of the same kind through the copy constructors and carries over the name, the
	 * interface type and cloneOf = this. Placing and naming the node in a target panel is left to
	 * clone(NetworkPanel, Point).
	 */
	public Object clone() {	
		/* Create a new node of the same type from this one and copy the name. */
		Point point = new Point((int) center.x, (int) center.y);
		Node node = null;
		switch (type) {
		case DISCRETE_CHANCE: node = new DiscreteChanceNode(this); break;
		case CONTINUOUS_CHANCE: node = new ContinuousChanceNode(this); break;
		case UTILITY: node = new UtilityNode(this); break;
		case DISCRETE_DECISION: node = new DiscreteDecisionNode(this); break;
		case FUNCTION: node = new FunctionNode(this); break;
		}
		node.name = name;
		// This is for nodes that are cut or paste.  If they are being pasted, then the 
		//  node paste procedure (NetworkPanel.pasteNode()) will call clone(NetworkPanel,Point)
		node.cloneOf = this;
		node.interfaceType = interfaceType;
		return node;
	}

	/**
	 * Clones, then stores a snapshot of this node on the clone, so a later paste can restore it
	 * through the pasted node's cloneOf.
	 */
	protected Node copy() throws ExceptionGarveren {
		Node node = (Node) clone();

		//  Now save some information so you don't lose alot of assigned
		//   information later: 
		//  states 
		//  probability tables (symbolic or table choice), 
		//  expressions
		//  labels
		node.savedNodeInfo = new NodeInformation(this);
		return node;		
	}

	/**
	 * Called on a copy, so cloneOf is the original and its kind is checked against the target
	 * network. Interface nodes need a class as target, decision and utility nodes cannot enter a
	 * network with continuous nodes, and continuous chance nodes cannot enter a LIMID. If the
	 * target's home has no name for the source's group, that group is created there with the
	 * source's name and colour.
	 */
	public Object clone(NetworkPanel newOwner, Point point) throws ExceptionGarveren, IllegalCloneException {  
		if (cloneOf.isInterface() && newOwner.getHomeClass() == null) 
			throw new IllegalCloneException(GarverenGUIConstants.get("V57_NETS_CANT_CONTAIN_OOBN_NODES"));
		if ((cloneOf.isDecision() || cloneOf.isUtility()) && newOwner.containsContinuousNodes()) 
			   throw new IllegalCloneException(GarverenGUIConstants.get("CG_NETS_CANT_CONTAIN_ID_NODES"));
		if (cloneOf.isContinuousChance() && newOwner.isLIMIDs() ) 
			throw new IllegalCloneException(GarverenGUIConstants.get("IDS_CANT_CONTAIN_CG_NODES"));
		int id = cloneOf.cloneId(newOwner);
		Node node = createClone(newOwner, point, cloneOf.cloneName(id), cloneOf.cloneLabel(id));
		node.cloneOf = this;
		if (cloneOf.group != 0 && node.getGroupIndex(cloneOf.group) < 0) 
			newOwner.createGroup(cloneOf.group, cloneOf.getGroupName(), 
					NodeGroup.color2index(cloneOf.fillColor) );
		
		node.setGroup(cloneOf.group);
		return node;
	}

	/**
	 * Builds a new node of the same kind in netPanel through the positional constructors. Discrete
	 * kinds keep their subtype and the others pass -1; any other type gives null.
	 */
	private Node createClone(NetworkPanel netPanel, Point point, String nam, String labe) throws ExceptionGarveren {
		int subtype = isDiscrete() ? ((DiscreteNode) this).getSubtype()
				: -1;
		Node node;
		switch (type) {
		case DISCRETE_CHANCE: 
			node = new DiscreteChanceNode(netPanel, point, nam, labe, subtype);
			break;
		case CONTINUOUS_CHANCE: 
			node = new ContinuousChanceNode(netPanel, point, nam, labe);
			break;
		case UTILITY: 
			node = new UtilityNode(netPanel, point, nam, labe);
			break;
		case DISCRETE_DECISION: 
			node = new DiscreteDecisionNode(netPanel, point, 
					nam, labe, subtype);
			break;
		case FUNCTION: 
			node = new FunctionNode(netPanel, point, nam, labe);
			break;
		default: node = null;
		}
		return node;
	}

	/**
	 * Finds the smallest id whose name is free in newOwner. With "A" and "A_1" taken the result is
	 * 2, giving the name "A_2" and, for label "L", the label "L (2)". An empty or null label
	 * becomes an empty string.
	 */
	protected int cloneId(NetworkPanel newOwner) {
		int id = 0;
		while (newOwner.getNode(cloneName(id)) != null) id++;
		return id;
	}
	protected String cloneName(int id) {
		return (id == 0) ? name : name + "_" + id;
	}
	protected String cloneLabel(int id) {
		if (id == 0) return label;
		else return (label == null || label.length() == 0) ? 
				"" : label + " (" + id + ")";
	}
	/**
	 * A node's ghost is the entry in ghostList whose cloneOf is this node; null when there is
	 * none.
	 */
	protected Node getGhost(LinkedList<Node> ghostList) {
		for (Node ghost : ghostList) {
			if (this == ghost.cloneOf) return ghost;
		}
		return null;
	}

	protected void setGhost(boolean ghost) {
		isGhost = ghost;
		setStroke();
	}

	/**
	 * Checks in this order: ghost gives dashed, d-separation mode gives basic, selected gives
	 * highlighted, input gives dashed, and anything else gives basic. scaleStroke then picks the
	 * width.
	 */
	protected void setStroke() {  // sets stroke according to current state
		if (isGhost) stroke = HStroke.DASH_STROKE;
		else if (mode == DSEPARATION_MODE) stroke = HStroke.BASIC_STROKE;
		else if (selected) stroke = HStroke.HILIT_STROKE;
		else if (isInput()) stroke = HStroke.DASH_STROKE;
		else stroke = HStroke.BASIC_STROKE;
		scaleStroke();
	}
	protected void setStroke(Stroke theStroke) {
		stroke = theStroke;
		scaleStroke();
	}
	//  scales the stroke to the magnification of the window (aside: but keeps it inside
	//   the range 1 to 9 (that is, the HStroke.STROKES[] array bounds - this makes it easy to correct
	//   things later if the magnification scaling changes.
	private void scaleStroke() {
		// Selected nodes and d-separation mode use a base width of 4, others 1, times scaleFactor
		// and rounded. Selected at scale 1.5 gives 6, while at 0.2 it gives 1, which is raised to
		// 2. The dash style of the current stroke is kept while its width changes. The interface
		// stroke uses a base of 8, clamped to 2..30.
		int strokeSize = (selected || mode == DSEPARATION_MODE) ? 4 : 1,
		sizeInt = (int) Math.rint(scaleFactor * strokeSize),
		sizeUnSel = (int) Math.rint(scaleFactor * 8);
		if (sizeInt <= 1) sizeInt = (selected ? 2 : 1);
		else if (sizeInt > 9) sizeInt = 9;
		if (sizeUnSel <= 1) sizeUnSel = 2;
			else if (sizeUnSel > 30) sizeUnSel = 30;
		if (HStroke.isDashed(stroke)) stroke = HStroke.DASH_STROKES[sizeInt];
		else stroke = HStroke.STROKES[sizeInt];
		interfaceStroke = HStroke.STROKES[sizeUnSel];
	}

	/**
	 * Loads the group from HR_Group; a non-numeric value is cleared and read as no group. A legacy
	 * HR_Grp value is converted by adding one, so HR_Grp "2" becomes group 3; it is written as
	 * HR_Group and then removed. An API failure returns without changing the group or the colours.
	 */
	protected void getGroup() {
		String groupString = null;

		int groupId = 0;
		try {
			groupString =getAPINode().getAttribute("HR_Group");
			if (groupString != null && !groupString.equals("")) {
				try {
					groupId = Integer.parseInt(groupString);
				} catch (NumberFormatException e) {
					groupId = 0;
					getAPINode().setAttribute("HR_Group", null);
				}
				getGroupName(groupId);
			}
			// for backward compatibility: look for an "HR_Grp" attribute and 
			//  convert it to an "HR_Group" attribute if it exists.
			groupString =getAPINode().getAttribute("HR_Grp");
			if (groupString != null && !groupString.equals("")) {  // convert old group notation to new notation
				int oldGroup = Integer.parseInt(groupString);
				if (oldGroup + 1 != groupId) {  // new scheme numbers groups from one higher
					groupId = oldGroup + 1;
					getGroupName(groupId);
					getAPINode().setAttribute("HR_Group", "" + groupId);
				}
				getAPINode().setAttribute("HR_Grp", null);
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
			return;
		}
		group = groupId;
		updateColor();
	}

	protected String getGroupName() { return  getGroupName(group); }
	/**
	 * Always writes the attribute, but flags unsaved changes only when the id differs; the colours
	 * are then recomputed.
	 */
	protected void setGroup(int newGroup) { 
		try {
			getAPINode().setAttribute("HR_Group", "" + newGroup); 
		} catch (ExceptionGarveren e) { 
			new GarverenGUIError(e);  
		}
		if (group != newGroup) {  
			panel.containsUnsavedChanges(true);
			group = newGroup;
		}
		updateColor();
	}

	/**
	 * Reads HR_Group_<id>_Name from home. An exception gives the localized no-group text, and a
	 * null or empty result makes getGroupIndex return -1.
	 */
	private String getGroupName(int id) {
		String result;
		try {
			result = home.getAttribute("HR_Group_" + id + "_Name");
		} catch (Exception e) {
			result = GarverenGUIConstants.get("NODE_PROPERTIES_no_group");
		}
		return result;
	}
	protected int getGroupIndex() { return group; }
	protected int getGroupIndex(int id) {
		String name = getGroupName(id);
		if (name == null || name.length() == 0)
			return -1;
		return id;
	}
	/**
	 * A grouped node takes its group colour; if no colour is found, the group is dropped both here
	 * and in the HR_Group attribute. Ungrouped nodes use the home's colorAttribute value, or the
	 * DomainAttributes default when that is blank, parsed as a colour index. The interface colour
	 * follows the same home-then-default lookup. Text turns white on dark fills, and
	 * actualFillColor is reset to fillColor.
	 */
	protected void updateColor() {
		if (isGhost)
			// If fillColor is ever non-WHITE (if ghost coloring changes for example), then updateColor()
			//   and updateColor(int) will have to be modified to reflect the proper fill color.
			return;

		try {
			fillColor = getGroupColor(group);
			if (fillColor == null && getAPINode() != null && group != 0) {
				getAPINode().setAttribute("HR_Group", null);
				group = 0;
			}

			if (group == 0)  {
				String colorSetting = null;  // see if node has its own color (for instance: input node)
				colorSetting = home.getAttribute(colorAttribute);
				if (colorSetting == null || colorSetting.equals("")) {
					colorSetting = DomainAttributes.getValue(colorAttribute);
				}
				fillColor = NodeGroup.index2color(Integer.parseInt(colorSetting));
			}
			String color = home.getAttribute("HR_Color_Interface");
			if (color == null || color.equals("")) 
				color = DomainAttributes.getValue("HR_Color_Interface");
			interfaceColor = NodeGroup.index2color(Integer.parseInt(color));
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		textColor = hasDarkFillColor() ? Color.white
				: Color.black;
		actualFillColor = fillColor;
	}
	
	/**
	 * Within indices 0 to 15, the three modulo tests pick 10 and 11, then 14 and 15, then 7, so
	 * only those five colour indices count as dark.
	 */
	private boolean hasDarkFillColor() {
		int colorIndex = NodeGroup.color2index(fillColor);
		return ((colorIndex + 6) % 16) <= 1 || ((colorIndex + 2) % 16) <= 1
				|| ((colorIndex + 9) % 16) == 0;
	}
	
	protected Color getTextColor() {
		return hasDarkFillColor() ? Color.white
				: Color.black;
	}
	
	protected Color getColor(){
		return fillColor;
	}

	/**
	 * Ids of 0 or below have no group colour (null). A failed attribute read gives black, and an
	 * empty or unparsable value gives null, which makes updateColor drop the group.
	 */
	private Color getGroupColor(int id) {
		if (id <= 0) return null;
		String colorSetting;
		try {
			colorSetting = home.getAttribute("HR_Group_" + id + "_Color");
		} catch (Exception e) { 
			new GarverenGUIError(e);
			return new Color(0, 0, 0);
		}
		if (colorSetting == null) colorSetting = "";
		Color color = null;
		try {
			color = NodeGroup.index2color(Integer.parseInt(colorSetting));
		} catch (Exception e) { ; }
		return color;
	}

	/**
	 * A single static point is overwritten by each storePosition call and passed to setPosition.
	 * The mode constants below are stored in mode, and DSEPARATION_MODE also changes the stroke
	 * choice and how evidence is reported.
	 */
	private static Point2D.Float nodePosition = new Point2D.Float();
	protected static final int CPT_MANUAL = 0;
	protected static final int CPT_EXPRESSION = 1;
	protected static final int NORMAL_MODE = 0;
	protected static final int DSEPARATION_MODE = 1;
	protected static final int MARKOV_BLANKET_MODE = 2;
	protected static final int MINIMZE_LIMID_REQUISITE_MODE = 3;
	protected static final int MINIMZE_LIMID_NOT_REQUISITE_MODE = 4;

	protected void storePosition() throws ExceptionGarveren {
		nodePosition.setLocation((float) center.x,
				(float) center.y);
		getAPINode().setPosition(nodePosition);
	}

	/**
	 * Casts the API position to Point2D.Double; rereadPosition does the same through the general
	 * Point2D type.
	 */
	protected void restorePosition() throws ExceptionGarveren {
		Point2D.Double renewedPosition = (Point2D.Double)getAPINode().getPosition();
		moveTo(renewedPosition.x, renewedPosition.y);
	}
	protected void move(int deltax, int deltay) throws ExceptionGarveren {
		moveTo(center.x + deltax, center.y + deltay);
	}

	/**
	 * Keeps the top-left corner on screen by pushing the center to at least half the size: width
	 * 80 with newx 30 gives center x 40. It then derives x, y and the bounding box. Only top-level
	 * nodes that have an API node write the position back; nodes inside an instance do not.
	 */
	protected void moveTo(double newx, double newy) throws ExceptionGarveren {
		// check that the UL isn't off screen
		if (newx - width / 2 < 0) newx = width / 2;
		if (newy - height / 2 < 0) newy = height / 2;
		center.setLocation(newx, newy);			       // reset the center
		x = center.x - width / 2;
		y = center.y - height / 2;	
		boundingBox.setLocation(x, y);   // reset upper left corner
		if (apiNode != null && host == null) storePosition();  
	}
	protected void moveTo(int newx, int newy) throws ExceptionGarveren {  moveTo((double) newx, (double) newy); }
	protected void moveTo(Point location) throws ExceptionGarveren { moveTo((double) location.x, (double) location.y); }

	/**
	 * Moves the center to the nearest multiple of the scaled grid spacing through gridX * ((cx +
	 * cx % gridX) / gridX). On a 10-pixel grid 37 gives 40, 32 gives 30 and 35 gives 40. A spacing
	 * that scales to 0 gives 0.
	 */
	protected Point nearestGridPoint(Dimension gridSpacing){
		int currentX = (int) center.x,
		currentY = (int) center.y,
		gridX = (int) (scaleFactor * gridSpacing.width),
		gridY = (int) (scaleFactor * gridSpacing.height);
		int newX, newY;
		// round to the nearest grid point; a position exactly halfway between
		//  two grid points goes to the right (lower) one
		newX = (gridX == 0) ? 0 :
			gridX * ((currentX + (currentX % gridX)) / gridX);
		newY = (gridY == 0) ? 0 :
			gridY * ((currentY + (currentY % gridY)) / gridY);
		return new Point(newX, newY);
	}
	protected void snapTo(Dimension spacing) throws ExceptionGarveren { moveTo(nearestGridPoint(spacing)); }

	
	protected void scale(double factor) throws ExceptionGarveren { scale(factor, true); }
	/**
	 * Multiplies size, scaleFactor and, when moveIt is set, the center, then rescales the stroke
	 * and the font. HR_Font_Size is stored as a negative number, and -12 is assumed when it is
	 * missing, so at a scaleFactor of 1.5 the font becomes 18 points.
	 */
	protected void scale(double factor, boolean moveIt) throws ExceptionGarveren {
		// only X, Y, width, height, fontsize, stroke size and boundingbox change
		
		
		
		
		width *= factor;
		height *= factor;
		drawText = (height >= minHeightForText && width >= minWidthForText);
		scaleFactor *= factor;
		if (moveIt) moveTo(factor * center.x, factor * center.y);
		boundingBox.setSize(width, height);
		scaleStroke();
		// need to set the correct font size again.
		String homeAttr = home.getAttribute("HR_Font_Size");
		if (homeAttr == null)
			homeAttr = "-12";
		int size = -Integer.parseInt(homeAttr);
		font = font.deriveFont((float) (size * scaleFactor));
	}

	/**
	 * Returns the full width and height truncated to ints.
	 */
	protected Point getRadii() {
		return new Point((int) width, (int) height);
	}

	
	
	
	/**
	 * For a selected, resizable node, the resize handles count as part of the node, so a press on
	 * them reaches it; otherwise the node's shape decides.
	 */
	protected boolean contains(Point point) {
		if (isSelected() && isResizable() &&(point.distance(getX()-CORNER_DISTANCE, getY()-CORNER_DISTANCE)<CORNER_DISTANCE
				|| point.distance(getX()-CORNER_DISTANCE, getY()+getHeight()+CORNER_DISTANCE)<CORNER_DISTANCE
				|| point.distance(getX()+getWidth()+CORNER_DISTANCE, getY()-CORNER_DISTANCE)<CORNER_DISTANCE
				|| point.distance(getX()+getWidth()+CORNER_DISTANCE, getY()+getHeight()+CORNER_DISTANCE)<CORNER_DISTANCE)) {
			return true;
		}
		return shape.contains(point);  
	}
	protected boolean intersects(Rectangle rect) {  
		if (isGhost) return (boundingBox.intersects(rect));   // rough check: ghosts don't have a shape.
		return (shape.intersects(rect));
	}
	protected boolean intersects(int x, int y, int width, int height) {  
		if (isGhost) return (boundingBox.intersects(new Rectangle(x, y, width, height)));   // rough check: ghosts don't have a shape.
		return (shape.intersects(x, y, width, height));
	}

	/**
	 * A node that is already selected returns at once. In edit mode the table is shown when the
	 * panel shows tables, the node is not an instance and showTables is true. In run mode the node
	 * is expanded in the belief bars.
	 */
	protected void select(boolean showTables) throws ExceptionGarveren {
		if (selected) return;
		selected = true;
		setStroke();
		if (panel.isInEditMode()) {
			if (panel.showTables() && !isInstance() && showTables) 
				showTable();
		}
		else if (panel.projectFrame != null && panel.projectFrame.beliefBars != null) {
			panel.projectFrame.beliefBars.expandNode(getAPINode());
		}
	}
	/**
	 * This method is just like select(), but it does not deal with the
	 * selection via other methods (showing CPT tables and/or belief bars);
	 * in this way it can be used when the selection is not truly done
	 * by the user but it needs to indicate (to the user) the selection state.
	 */
	protected void passiveSelect() {
		if (selected) return;
		selected = true;
		setStroke();
	}

	/**
	 * In run mode the node collapses in the belief bars. The table is hidden only when
	 * node_table_connection_mode is 0; passiveDeselect skips both steps.
	 */
	protected void deselect() { 
		if (!selected) return;
		selected = false;
		setStroke();
		if (!panel.isInEditMode())
			panel.projectFrame.beliefBars.collapseNode(getAPINode());
		if (Garveren.mainFrame.preferences.node_table_connection_mode == 0)
			hideTable(); 
	}
	
	/**
	 * This method is just like deselect(), but it does not deal with the
	 * deselection via other methods (hiding CPT tables and/or belief bars);
	 * in this way it can be used when the deselection is not truly done
	 * by the user but it needs to indicate (to the user) the deselection state.
	 */
	protected void passiveDeselect() {
		if (!selected) return;
		selected = false;
		setStroke();
	}

	/**
	 * Skipped for nodes that carry HR_CDVT_parent and for instances. Otherwise the table is
	 * created if needed, added to the table panel and shown with the flag set to true.
	 */
	protected void activateTable() throws ExceptionGarveren {
		// First, make sure the queried node isn't in a node-en-dropin (where
		//   table viewing is inappropriate)
		if (getAPINode().getAttribute("HR_CDVT_parent") != null) return;  // in a node en dropin
		if (isInstance()) return;
		if (table == null)
			setTable(new NodeTableFrame(this, panel.getWidth(), (int) 150));
		panel.projectFrame.getTablePanel().addTable(false, table);
		panel.projectFrame.getTablePanel().showTable(table, true);
	}
	
	protected void showTable() throws ExceptionGarveren { showTable(false, false); }
	protected void showTable(boolean isActive, boolean isSilent) throws ExceptionGarveren {
		if (isInstance()) return;
		showTable(table, isActive, isSilent);
	}
	private void showTable(NodeTableFrame localTable) throws ExceptionGarveren { showTable(localTable, false, false);  }
	/**
	 * When localTable is null, a new table is created and stored, and the field is used from then
	 * on. isActive turns on the experience view and isSilent the fading view. The table is always
	 * added to the table panel, but shown only for a selected node or when
	 * node_table_connection_mode is 1.
	 */
	private void showTable(NodeTableFrame localTable, boolean isActive, boolean isSilent) throws ExceptionGarveren {
		// First, make sure the queried node isn't in a node-en-dropin (where
		//   table viewing is inappropriate)
		if (getAPINode().getAttribute("HR_CDVT_parent") != null) return;  // in a node en dropin
		if (isInstance()) return;
		if (localTable == null)
			setTable(new NodeTableFrame(this, panel.getWidth(), (int) 150));
		if (isActive) table.getTable().showExperience(true);
		if (isSilent) table.getTable().showFading(true);
		panel.projectFrame.getTablePanel().addTable(false, table);
		if (isSelected() 
				|| Garveren.mainFrame.preferences.node_table_connection_mode == 1)
			panel.projectFrame.getTablePanel().showTable(table);
	}

	protected void hideTable() { 
		if (table != null && panel.projectFrame != null)
			panel.projectFrame.getTablePanel().hideTable(table); }
	private void hideTable(NodeTableFrame localTable) {
		panel.projectFrame.getTablePanel().hideTable(localTable);
	}

	/**
	 * Disposes the table through the table panel, then clears the field so the next request builds
	 * a new table.
	 */
	protected void disposeTable() {
		if (table != null)  {
			panel.projectFrame.getTablePanel().disposeTable(table);
			setTable(null);
		}
	}

	/**
	 * Instances keep their tables as they are; other nodes go through updateTable(boolean), which
	 * updates a table that already exists.
	 */
	protected void updateTable() throws ExceptionGarveren  {
		if (isInstance()) return;  // if instance, leave tables alone.
		updateTable(panel.showTables()); }

	protected void saveTable() {  ;  } 

	protected void setCPTMode(int mode) throws ExceptionGarveren  {
		if (table != null)
			table.showExpressions(mode == CPT_EXPRESSION);  }
	
	protected void updateTable(boolean save) throws ExceptionGarveren  {
		if (table != null) {
			table.update();
		}
			
	}
	
	protected void updateTableNodeNamesInAllTables() { ; }
	
	// Sets the table and registers a listener that marks the network as changed
	//   whenever the table changes.
	private void setTable(NodeTableFrame newTable) {
		table = newTable;
		if (table != null)
			table.addTableChangeListener(new NodeTableFrame.TableChangeListener () {
				public void tableChanged() { panel.containsUnsavedChanges(true); }			
			});
	}
	
	/**
	 * Only discrete chance nodes can have experience or fading tables; API errors are reported and
	 * answer false.
	 */
	protected boolean hasExperienceTable() {
		if (type != DISCRETE_CHANCE) return false;
		try { return ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasExperienceTable(); 
		} catch (Exception e) { new GarverenGUIError(e); }
		return false;
	}

	protected boolean hasFadingTable() {
		if (type != DISCRETE_CHANCE) return false;
		try { return ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasFadingTable(); 
		} catch (Exception e) { new GarverenGUIError(e); }
		return false;
	}

	protected void deleteFadingTable() {
		if (type != DISCRETE_CHANCE) return;
		try { 
			COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode) getAPINode();
			node.getFadingTable().delete();
		} catch (Exception e) { new GarverenGUIError(e); }
	}

	//  belief bar methods

	public boolean hasEvidence() throws ExceptionGarveren {
		if (mode == DSEPARATION_MODE) 
			return isDSepEvidence;
		BeliefBarPanel barPanel = panel.projectFrame.getBeliefBarPanel();
		return (!panel.isInEditMode() && (this instanceof DiscreteNode || this instanceof ContinuousChanceNode) 
		        && barPanel != null && barPanel.hasEvidence(getAPINode()));
	}
	
	public boolean hasLikelihood() throws ExceptionGarveren {
		if (mode == DSEPARATION_MODE) return false;
		BeliefBarPanel barPanel = panel.projectFrame.getBeliefBarPanel();
		return (!panel.isInEditMode() && this instanceof DiscreteNode && barPanel != null && barPanel.hasLikelihood(getAPINode()));
	}
	
	protected boolean isSelected() { return selected; }

	/**
	 * Checks membership in the home class's input or output list. Nodes in a domain are never
	 * interface nodes, and errors are reported and give false.
	 */
	protected static boolean isInput(COM.garveren.HAPI.Node node) { 
		try {
			if (node.getHome() instanceof COM.garveren.HAPI.Class)
				return (node.getHomeClass().getInputs().contains(node)); 
			else return false;
		} catch (Exception e) { new GarverenGUIError(e); return false; } }

	protected static boolean isOutput(COM.garveren.HAPI.Node node) { 
		try {
			if (node.getHome() instanceof COM.garveren.HAPI.Class)
				return (node.getHomeClass().getOutputs().contains(node)); 
			else return false;
		} catch (Exception e) { new GarverenGUIError(e); return false; } }

	/**
	 * An output clone is a node listed in the outputs of some instance node in this panel; the
	 * check runs only when home is a class.
	 */
	protected boolean isOutputClone() {
		if (home instanceof COM.garveren.HAPI.Class) {
			for (Node instance : panel.nodeList) 
				if (instance instanceof InstanceNode && ((InstanceNode) instance).outputs.contains(this))
					return true;
		}
		return false;
	}

	/**
	 * These predicates read the cached interfaceType, not the API lists; setInterfaceType() brings
	 * the cache back in line with the lists.
	 */
	protected boolean isInput() { return interfaceType == INPUT; }
	protected boolean isOutput() { return interfaceType == OUTPUT; }
	protected boolean isInterface() { return interfaceType == INPUT || interfaceType == OUTPUT; }
	protected boolean isChance() { return type == DISCRETE_CHANCE || type == CONTINUOUS_CHANCE; }
	protected boolean isEllipse() { return type == DISCRETE_CHANCE || type == CONTINUOUS_CHANCE; }
	protected boolean isDiscrete() { return type == DISCRETE_CHANCE || type == DISCRETE_DECISION; }
	protected boolean isDiscreteChance() { return type == DISCRETE_CHANCE; }
	protected boolean isContinuousChance() { return type == CONTINUOUS_CHANCE; }
	protected boolean isDecision() { return type == DISCRETE_DECISION; }
	protected boolean isUtility() { return type == UTILITY; }
	protected boolean isInstance() { return type == INSTANCE; }
	/**
	 * Only collapsed instance nodes are drawn as rounded rectangles.
	 */
	protected boolean isRoundedRectangle() { return type == INSTANCE && ((InstanceNode) this).isCollapsed(); }
	protected boolean isDecisionOrUtility() { return type == DISCRETE_DECISION || type == UTILITY; }

	protected boolean isPdagParent(Node node) throws ExceptionGarveren {  return (node.apiNode.getPdagParents().contains(apiNode)); }
	
	/**
	 * Requires the same type constant and, for discrete kinds, the same subtype; a null node never
	 * matches.
	 */
	protected boolean sameTypeAs(Node node) {  
		if (node == null || type != node.type) return false;
		if (isDiscrete()) {
			return (((DiscreteNode) this).getSubtype() == 
				((DiscreteNode) node).getSubtype());
		}
		return true;  
	}

	// subtypes: 0 = labelled, 1 = boolean, 2 = numbered, 3 = interval
	protected boolean isBoolean() {  return (this instanceof DiscreteNode &&
			(((DiscreteNode) this).getSubtype() == 1));  }
	protected boolean isNumbered() {  return (this instanceof DiscreteNode &&
			(((DiscreteNode) this).getSubtype() == 2));  }
	protected boolean isInterval() {   return (this instanceof DiscreteNode &&
			(((DiscreteNode) this).getSubtype() == 3));  }
			
	/**
	 * Interface type may change only for discrete nodes that have no instance bindings and no
	 * links into instances.
	 */
	protected boolean canChangeInterfaceType() {
		return isDiscrete() && !hasBindings() && !isBound(); }
	/**
	 * When home has HR_OOBN_CheckConsistency set to "0", the binding checks are dropped and any
	 * discrete node may change type. canAddOrDeleteState works the same way and also excludes
	 * boolean nodes.
	 */
	protected boolean canChangeType() {
		String homeAttr = null;
		try {
			homeAttr = home.getAttribute("HR_OOBN_CheckConsistency");
		} catch (ExceptionGarveren eh) { new GarverenGUIError(eh.getMessage()); }
		if (homeAttr != null && homeAttr.equals("0"))
			return isDiscrete();
		else
			return isDiscrete() && !hasBindings() && !isBound(); }
			
	protected boolean canModifyStateLabels() { return canChangeType(); }
	protected boolean canAddOrDeleteState() { 
		String homeAttr = null;
		try {
			homeAttr = home.getAttribute("HR_OOBN_CheckConsistency");
		} catch (ExceptionGarveren eh) { new GarverenGUIError(eh.getMessage()); }
		if (homeAttr != null && homeAttr.equals("0"))
			return isDiscrete() && !isBoolean();
		else
			return isDiscrete() && !isBoolean() && !hasBindings() && !isBound();		}

	/**
	 * Only inputs can be bound; true when any instance of the home class has something bound to
	 * this input.
	 */
	protected boolean hasBindings() {
		if (!isInput()) return false;
		try {
			NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
			for (COM.garveren.HAPI.Node instance : instances)
				if (((COM.garveren.HAPI.InstanceNode) instance).getInput(getAPINode()) != null)
					return true;
		} catch (Exception e) { new GarverenGUIError(e); }
		return false;
	}

	private boolean isBound() { return isBound(null); }
	/**
	 * True when some link leads from this node into a node hosted by an instance: any instance
	 * when k is null, otherwise k only. An output is also bound when its copy inside any instance
	 * is bound.
	 */
	protected boolean isBound(InstanceNode k) {
			for (Link link : panel.linkList) {
				if (link.parent == this && link.child.host != null)
					if (k == null || link.child.host == k)
						return true;
			}
			return isOutput() ? outputCloneIsBound() : false;
	}

	private boolean outputCloneIsBound() {
		if (!(home instanceof COM.garveren.HAPI.Class)) return false;
		COM.garveren.HAPI.InstanceNode instance;
		NodeList instances;
		NetworkPanel netPanel;
		InstanceNode node;
		try {
			 instances = ((COM.garveren.HAPI.Class) home).getInstances();
			for (COM.garveren.HAPI.Node n : instances) {
				instance = (COM.garveren.HAPI.InstanceNode) n;
				netPanel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
				node = (InstanceNode) netPanel.getNode(instance);
				if (node.getInterfaceNode(this).isBound())
					return true;
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		return false;
	}

	/**
	 * Requires the same API node class. Discrete nodes also need equal state counts and matching
	 * boolean kinds. State texts are compared position by position only when the other node is
	 * labelled (subtype 0), using labels, numeric values or interval strings such as "0.0 - 10.0"
	 * according to this node's subtype. An exception is reported, and the method then returns
	 * true.
	 */
	protected boolean consistentWith(Node node) {
		if (getAPINode().getClass() != node.getAPINode().getClass())
			return false;
		if (isDiscrete()) {
		try {
			String thisStr = "", otherStr = "";
			int otherSubtype = ((DiscreteNode) node).getSubtype();
			int mySubtype = ((DiscreteNode) this).getSubtype();
			int numstates = ((COM.garveren.HAPI.DiscreteNode) getAPINode()).getNumberOfStates();
			if (numstates != ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getNumberOfStates())
				return false;
			COM.garveren.HAPI.Node myNode = getAPINode();
			COM.garveren.HAPI.Node otherNode = node.getAPINode();
			if (myNode instanceof BooleanDCNode && !(otherNode instanceof BooleanDCNode)) return false;
			if (myNode instanceof BooleanDDNode && !(otherNode instanceof BooleanDDNode)) return false;
			if (otherSubtype == 0)
				for (int i = 0; i < numstates; i++) {
					if (type == DISCRETE_CHANCE) {
						if (mySubtype == 0) {
							thisStr = ((COM.garveren.HAPI.DiscreteNode) getAPINode()).getStateLabel(i);
							otherStr = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getStateLabel(i);
						}
						if (mySubtype == 2) {
							thisStr = "" + ((NumberedDCNode) getAPINode()).getStateValue(i);
							otherStr = "" + ((NumberedDCNode) node.getAPINode()).getStateValue(i);
						}
						if (mySubtype == 3) {
							thisStr = ((IntervalDCNode) getAPINode()).getStateValue(i)
									+ " - " +  ((IntervalDCNode) getAPINode()).getStateValue(i + 1);
							otherStr = ((IntervalDCNode) node.getAPINode()).getStateValue(i)
									+ " - " +  ((IntervalDCNode) node.getAPINode()).getStateValue(i + 1);
						}
					}
					else {
						if (mySubtype == 0) {
							thisStr = ((COM.garveren.HAPI.DiscreteNode) getAPINode()).getStateLabel(i);
							otherStr = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getStateLabel(i);
						}
						if (mySubtype == 2) {
							thisStr = "" + ((NumberedDDNode) getAPINode()).getStateValue(i);
							otherStr = "" + ((NumberedDDNode) node.getAPINode()).getStateValue(i);
						}
						if (mySubtype == 3) {
							thisStr = ((IntervalDDNode) getAPINode()).getStateValue(i)
									+ " - " +  ((IntervalDDNode) getAPINode()).getStateValue(i + 1);
							otherStr = ((IntervalDDNode) node.getAPINode()).getStateValue(i)
									+ " - " +  ((IntervalDDNode) node.getAPINode()).getStateValue(i + 1);
						}
					}
					if (!thisStr.equals(otherStr)) return false;
				}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		}
		return true;			
	}

	protected void displayTable() { return;  }

	/**
	 * Copies the list first, then replaces each element with its clone(), so the result keeps the
	 * same order.
	 */
	protected static LinkedList<Node> cloneNodeList(LinkedList<Node> original) {
		LinkedList<Node> result = new LinkedList<Node>(original);
		for (int index = 0; index < original.size(); index++) {
			result.set(index, (Node) original.get(index).clone());
		}
		return result;

	}
	
	/**
	 * Reads interface status again from the API lists, then refreshes colour and stroke, since
	 * inputs are drawn dashed.
	 */
	protected void setInterfaceType() {
		interfaceType = isInput(getAPINode()) ? INPUT : 
			(isOutput(getAPINode()) ? OUTPUT : ORDINARY);
		updateColor();
		setStroke();
	}
	
	/**
	 * Nothing happens when the type is unchanged, or when this is an interface node and
	 * panel.checkForOOBNTrouble() returns true. Instance links are removed before the API lists
	 * change. interfaceType is updated only after the switch and updateInstances, because the
	 * switch reads the old state through isInput() and isOutput().
	 */
	protected void setInterfaceType(int type) throws ExceptionGarveren {
		if (type == interfaceType) return;
		if (isInterface() && panel.checkForOOBNTrouble()) return;
		if (isInterface()) removeLinks();
		switch (type) {
		case ORDINARY: 
			if (isInput())
				getAPINode().removeFromInputs();
			else if (isOutput())
				getAPINode().removeFromOutputs();
			break;
		case INPUT: 
			if (isOutput()) getAPINode().removeFromOutputs();				
			getAPINode().addToInputs();
			break;
		case OUTPUT: 
			if (isInput()) getAPINode().removeFromInputs();
			getAPINode().addToOutputs();
			break;
		default:  
		}
		updateInstances(type);
		interfaceType = type;
		updateColor();
		setStroke();
		repaint();
		panel.containsUnsavedChanges(true);
	}	

	/**
	 * Domains have no instances. For each instance of the class, a bound input is unbound or an
	 * output's clone links are removed, and the affected area of that instance's panel is
	 * repainted.
	 */
	protected void removeLinks() throws ExceptionGarveren {
		if (home instanceof Domain) return;
		NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
		for (COM.garveren.HAPI.Node n : instances) {
			COM.garveren.HAPI.InstanceNode instance =
				(COM.garveren.HAPI.InstanceNode) n;
			NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(instance.getHome()); 
			InstanceNode node =
				(InstanceNode) netPanel.getNode(instance);
			if (isInput() && (((COM.garveren.HAPI.InstanceNode) instance).getInput(getAPINode()) != null)) 
				netPanel.repaint(unbind(node));
			else if (isOutput()) 
				netPanel.repaint(deleteCloneLinks(node));
		}
	}
		
	/**
	 * cloneOf.cloneOf is the original node behind the copy this node was pasted from.
	 */
	protected void createInterfaceType() throws ExceptionGarveren {
		setInterfaceType(cloneOf.cloneOf.interfaceType);
	}
		
	/**
	 * Lets each instance node rebuild for the new interface type, then repaints the union of its
	 * old and new bounds.
	 */
	private void updateInstances(int type) throws ExceptionGarveren {
		if ((home instanceof Domain) || home == null) return;
		NodeList instances =  ((COM.garveren.HAPI.Class) home).getInstances();
		for (COM.garveren.HAPI.Node n : instances) {
			COM.garveren.HAPI.InstanceNode instance =
				(COM.garveren.HAPI.InstanceNode) n;
			NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
			InstanceNode node =
				(InstanceNode) netPanel.getNode(instance);
			Rectangle originalBoundingBox = new Rectangle(node.boundingBox);
			originalBoundingBox.add(node.update(this, type));
			netPanel.repaint(originalBoundingBox);
		}
	}

	/**
	 * Copies a name or label change into each instance's copy of this node. An output clone is
	 * renamed instanceName_newName and shows the new name as its label, while other copies take
	 * the name directly; labels reach only copies that are not output clones. If a rename raises
	 * ExceptionTwice, every copy is reset to this node's current name, which setName has not yet
	 * changed, and the exception is rethrown.
	 */
	private void updateInstances(String propertyAffected, String propertyValue) throws ExceptionGarveren {
		if ((home instanceof Domain)) return;
		NodeList instances =  ((COM.garveren.HAPI.Class) home).getInstances();
		try {
		for (COM.garveren.HAPI.Node n : instances) {
			COM.garveren.HAPI.InstanceNode instance =
				(COM.garveren.HAPI.InstanceNode) n;
			NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
			InstanceNode node =
				(InstanceNode) netPanel.getNode(instance);
			Node nodeHost = node.getInterfaceNode(this);
			if (propertyAffected.equals("name")) {
				if (nodeHost.isOutputClone()) {
					nodeHost.name = node.getName() + "_" + propertyValue;
					nodeHost.label = propertyValue;
				}
				else 
					nodeHost.name = propertyValue;
				if (nodeHost.getAPINode() != null && nodeHost.getAPINode() != getAPINode())
						nodeHost.getAPINode().setName(node.getName() + "_" + propertyValue);
			}
			else {
				if (!nodeHost.isOutputClone())
					nodeHost.label = propertyValue;
			}
			netPanel.repaint(nodeHost);
		}
		} catch (ExceptionTwice et) {
			try {
				for (COM.garveren.HAPI.Node n : instances) {
					COM.garveren.HAPI.InstanceNode instance =
						(COM.garveren.HAPI.InstanceNode) n;
					NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
					InstanceNode node =
						(InstanceNode) netPanel.getNode(instance);
					Node nodeHost = node.getInterfaceNode(this);
					nodeHost.name = name;
					if (nodeHost.getAPINode() != null)
						nodeHost.getAPINode().setName(node.getName() + "_" + name);
				}
			} catch (Exception e) { ; }
			throw et;
		}	
	}

	/**
	 * Finds the node bound to this input in the instance, then the link from its GUI node to the
	 * instance's input node. That link is removed from the panel and the area it covered is
	 * returned; otherwise the result is an empty rectangle.
	 */
	private  Rectangle unbind(InstanceNode instanceNode) throws ExceptionGarveren {
		Rectangle rectangle = new Rectangle();
		COM.garveren.HAPI.InstanceNode ninst = (COM.garveren.HAPI.InstanceNode) instanceNode.getAPINode();		
		COM.garveren.HAPI.Node myInput =  ninst.getInput(getAPINode());
		if (myInput != null) {
			NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(instanceNode.getAPINode().getHome());
			Link bondLink = getBond(myInput, instanceNode);
			if (bondLink == null) return rectangle;
			netPanel.linkList.remove(bondLink);
			rectangle = bondLink.kill();
		}
		return rectangle;
	}
		
	/**
	 * Removes every link that leaves this output's clone in the instance's panel, through the
	 * iterator, and returns the union of their areas, or an empty rectangle if there were none.
	 */
	private Rectangle deleteCloneLinks(InstanceNode instance) throws ExceptionGarveren {
		Rectangle rect = null;
		LinkedList<Link> linkList = GarverenGUIFrame.getNetworkPanel(instance.home).linkList;
		ListIterator<Link> iter;
			Node outputClone = getOutputClone(instance);
			for (iter = linkList.listIterator(); iter.hasNext(); ) {
				Link link = iter.next();
				if (link.parent == outputClone) {
					if (rect == null)  {
						rect = new Rectangle(link.kill());
					}
					else
						rect.add(link.kill());
					iter.remove();
				}	
			}
		return (rect != null) ? rect : new Rectangle();
	}
		
	/**
	 * The clone is the output whose API master is this node's API node; when none is found an
	 * error is shown and null is returned.
	 */
	protected Node getOutputClone(InstanceNode instance) throws ExceptionGarveren {
		for (Node node : instance.outputs) 
			if (node.getAPINode().getMaster() == getAPINode()) return node;	  
		new GarverenGUIError("Node.getOutPutClone", GarverenGUIConstants.get("Output_clone_not_found") + "!");
		return null;
	}

	protected COM.garveren.HAPI.Node getOutputClone(COM.garveren.HAPI.Node instanceNode) throws ExceptionGarveren {
		NodeList outputs = ((COM.garveren.HAPI.InstanceNode) instanceNode).getOutputs();
		for (COM.garveren.HAPI.Node node : outputs) 
			if (node.getMaster() == getAPINode()) return node;	
		new GarverenGUIError("Node.getOutPutClone", GarverenGUIConstants.get("Output_clone_not_found") + "!");
		return null;
	}

	private Link getBond(COM.garveren.HAPI.Node output, InstanceNode instance) throws ExceptionGarveren {
		NetworkPanel netPanel = GarverenGUIFrame.getNetworkPanel(output.getHome());
		Node myClone = netPanel.getNode(output);
		Node hostInput = netPanel.getInputNode(apiNode, instance);
		for (Link link : netPanel.linkList) {
			if (link.parent == myClone && link.child == hostInput) {
				return link;
			}
		}
		new GarverenGUIError("Node.getBond", GarverenGUIConstants.get("Bond_not_found"));
		return null;
	}

	protected LinkedList<Node> getChildren() { return getChildren(false); }
	/**
	 * Each link whose parent is this node, or a node hosted by this instance node, adds its child.
	 * A child inside an instance is added as the instance node, and only when followInstance is
	 * true. The same child is added once per link, so several links into one instance add it
	 * several times.
	 */
	protected LinkedList<Node> getChildren(boolean followInstance) {
		LinkedList<Node> children = new LinkedList<Node>();
		// for enclosing node, return the enclosing child nodes
		// return node if the links point to nodes outside the node
		for (Link link : panel.linkList) {
			if ((link.parent.host == null ? link.parent : link.parent.host) == this) {
				if (link.child.host == null)
					children.add(link.child);
				else if (followInstance) 
					children.add(link.child.host);
			}
		}
		return children;
	}
	
	protected LinkedList<Node> getParents() { return getParents(false);  }

	protected LinkedList<Node> getOriginalParents() { return getParents(true); }

	/**
	 * With isOriginal, a pasted parent (one whose cloneOf has its own cloneOf) is replaced by the
	 * original node it was copied from.
	 */
	private LinkedList<Node> getParents(boolean isOriginal) {
		LinkedList<Node> parents = new LinkedList<Node>();
		for (Link link : panel.linkList) {
		if (link.child == this) {
			if (!isOriginal || link.parent.cloneOf == null || link.parent.cloneOf.cloneOf == null)
				parents.add(link.parent);
			else  {
				parents.add(link.parent.cloneOf.cloneOf);
			}
		}
		}
		return parents;
	}

	protected String getName() { return name; }
	protected String getLabel() { return label; }
	protected static boolean nameIsLegal(String name) {
		return NetworkNamingPane.nameIsLegal(name); }
	protected static void illegalName(Component parent) {
		NetworkNamingPane.illegalName(parent, 4); }
	/**
	 * Sets the API name first. For interface nodes, the copies in instances follow; if that fails
	 * with ExceptionTwice, the API name is set back to the old one and the exception rethrown.
	 * Only after that are the GUI name and the table updated.
	 */
	protected void setName(String name) throws ExceptionGarveren {
		if (isInterface() && panel.checkForOOBNTrouble()) return;
		getAPINode().setName(name); 
		if (isInterface()) {
			try {
				updateInstances("name", name);
			} catch (ExceptionTwice et) {
				getAPINode().setName(this.name);
				throw et;
			}
		}

		if (!this.name.equals(name)) {
			panel.containsUnsavedChanges(true);
			this.name = name; 
		}
		updateTable();
	}
	/**
	 * Same order as setName but with no rollback: API label, then the instance copies, then the
	 * GUI label.
	 */
	protected void setLabel(String label) throws ExceptionGarveren { 
		getAPINode().setLabel(label); 
		if (interfaceType != ORDINARY)
			updateInstances("label", label);
		if (!this.label.equals(label)) {
			panel.containsUnsavedChanges(true);
			this.label = label; 
		}
	}
		
	/**
	 * If the monitor's centre is within 10 pixels of the node centre, the monitor is centred on
	 * the node. Otherwise it keeps its remembered centre, which moves only when the monitor has
	 * drifted more than 10 pixels from it. In autolayout the monitor is placed at its own top-left
	 * times winScale.
	 */
	protected void setMonitorLocation(double winScale, boolean autolayout) { 
		// need to make sure the monitor does not stick to the node as it moves, unless the two points
		//  are within a defined distance of one another
		
		// The calculations in here assume that if autolayout == true, then you shouldn't take
		//   the scaling into account in the operations below.
		
		double width = monitor.getWidth(),
		height = monitor.getHeight(),
		x = monitor.getX(),
		y = monitor.getY();
	
		// A distance to keep the monitor stuck to the center of the monitor if the monitor 
		//  moves outside of this region
		Point centerOfMonitor = new Point((int) (x + width / winScale / 2), 
				(int) (y + height / winScale / 2));
		if (centerOfMonitor.distance(autolayout ? 
				new Point((int) (center.x / winScale), (int) (center.y / winScale)) :
		new Point((int) center.x, (int) center.y)) < MAX_MONITOR_STICKING_DISTANCE) {
			monitor.setLocation((int) (center.x - width / 2), (int) (center.y - height / 2));
		}
		else {
			if (monitorCenter == null)
				monitorCenter = new Point2D.Double(x + width / 2, 
						y + height / 2);
			if (monitorCenter.distance(centerOfMonitor) > MAX_MONITOR_STICKING_DISTANCE)
				monitorCenter.setLocation(centerOfMonitor.x, centerOfMonitor.y);
			if (autolayout)
				monitor.setLocation((int) (winScale * x), (int) (winScale * y));
			else monitor.setLocation((int) (monitorCenter.x - width / 2), 
					(int) (monitorCenter.y - height / 2));
		}
	}
	
	/**
	 * Reuses the remembered location unless forced, and otherwise centres the monitor on the node.
	 * The stored coordinates are then clamped to at least 0 for later calls.
	 */
	protected void setMonitorLocation(boolean forceUpdate) {
		if (monitorLocation != null && !forceUpdate)
			setMonitorLocation(monitorLocation);
		else  {
			monitorLocation = new Point(  (int) (center.x - monitor.getWidth() / 2),
					(int) (center.y - monitor.getHeight() / 2));
			setMonitorLocation(monitorLocation);
		}
		monitorLocation.x = Math.max(monitorLocation.x, 0);
		monitorLocation.y = Math.max(monitorLocation.y, 0);
	}

	protected Point getMonitorLocation() { return monitorLocation; }

	protected void setPoliciesWindowLocation(Point monitorLoc) { 
		policiesWindow.setLocation(monitorLoc.x,monitorLoc.y); }

	/**
	 * monitorLocation must already exist; setMonitorLocation(boolean) creates it.
	 */
	protected void setMonitorLocation(Point loc) { 
		monitor.setLocation(loc.x, loc.y);
		monitorLocation.setLocation(loc);
	}
	
	protected void closeMonitor() {
		monitor.setVisible(false);
	}

	/**
	 * Clears the marks on every node of the panel, then searches depth-first from this node for
	 * targetNode, optionally ignoring one link. getChildren(true) lets paths pass through instance
	 * nodes. A child is marked before it is explored, so each node is entered at most once and
	 * cycles end.
	 */
	protected boolean directedPath(Node targetNode, Link excludedLink) {
		Iterator<Node> iter;
		iter = panel.nodeList.iterator();
		while (iter.hasNext())
			((Node) iter.next()).marked = false;
		return directedPathExists(targetNode, excludedLink);
	}

	protected boolean directedPath(Node targetNode) {
		Iterator<Node> iter;
		iter = panel.nodeList.iterator();
		while (iter.hasNext())
			((Node) iter.next()).marked = false;
		return directedPathExists(targetNode, null);
	}

	private boolean directedPathExists(Node targetNode,
			Link excludedLink) {
		Iterator<Node> iter;
		LinkedList<Node> children = getChildren(true);
		Node child;
		iter = children.iterator();
		while (iter.hasNext()) {
			child = (Node) iter.next();
			if (!child.marked) {
				// Only the link from this exact node to that child is skipped; the child can still
				// be reached by another path.
				if (excludedLink == null || !(excludedLink.parent == this && excludedLink.child == child)) {                         
					child.marked = true;   // mark the child node so it isn't visited twice
					if (child == targetNode || child.directedPathExists(targetNode, excludedLink))
						return true;
				}
			}
		}
		return false;
	} 

	/**
	 * Uses the open table's model for these parents when a table exists; otherwise builds a new
	 * model on the API node.
	 */
	protected Model getModel(NodeList parents) throws ExceptionGarveren {
		if (table != null) {
			return table.getModel(parents); 
		}
		else return new Model(getAPINode(), parents);
	}

	/**
	 * Discrete nodes report their state count. A continuous node reports 2 plus its continuous
	 * parents, so 3 such parents give 5. Other kinds give 0.
	 */
	protected int numberOfStates() {
		int size = 0;
		try {
		if (type == DISCRETE_CHANCE || type == DISCRETE_DECISION)
			size = ((COM.garveren.HAPI.DiscreteNode) getAPINode()).getNumberOfStates();
		else if (type == CONTINUOUS_CHANCE)
			size = 2 + numberOfContinuousParents();
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	/**
	 * Product of the state counts of the discrete parents: no such parents gives 1, parents with 2
	 * and 3 states give 6, and instances give 0.
	 */
	protected long numberOfParentStates() {
		if (isInstance()) return 0;
		long size = 1L;
		try {
		for (COM.garveren.HAPI.Node parent : apiNode.getParents())
			if (parent instanceof COM.garveren.HAPI.DiscreteNode)
				size *= ((COM.garveren.HAPI.DiscreteNode) parent).getNumberOfStates();
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}
	
	protected int numberOfContinuousParents() {
		int size = 0;
		try {
			NodeList parents = apiNode.getParents();
			for (COM.garveren.HAPI.Node parent : parents)
				if (parent instanceof COM.garveren.HAPI.ContinuousChanceNode) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	/**
	 * Each of these counters scans the API node's children or parents and counts those of one
	 * kind; errors are reported and the count reached so far is returned.
	 */
	protected int numberOfContinuousChildren() {
		int size = 0;
		try {
			NodeList children = apiNode.getChildren();
			for (COM.garveren.HAPI.Node child : children)
				if (child instanceof COM.garveren.HAPI.ContinuousChanceNode) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}
	
	protected int numberOfDecisionChildren() {
		int size = 0;
		try {
			NodeList children = apiNode.getChildren();
			for (COM.garveren.HAPI.Node child : children)
				if (child instanceof COM.garveren.HAPI.DiscreteDecisionNode) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	protected int numberOfDecisionParents() {
		int size = 0;
		try {
			NodeList parents = apiNode.getParents();
			for (COM.garveren.HAPI.Node parent : parents)
				if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	protected int numberOfUtilityChildren() {
		int size = 0;
		try {
			NodeList children = apiNode.getChildren();
			for (COM.garveren.HAPI.Node child : children)
				if (child instanceof COM.garveren.HAPI.UtilityNode) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	protected int numberOfOutputChildren() {
		int size = 0;
		try {
			NodeList children = apiNode.getChildren();
			for (COM.garveren.HAPI.Node child : children)
				if (isOutput(child)) size++;
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}

	protected boolean canDoVOI() {
		return (this instanceof DiscreteChanceNode);
	}
	
	protected boolean canDoDSeparation() {
		return !(this instanceof InstanceNode
				 || this instanceof DiscreteDecisionNode
				 || this instanceof UtilityNode);
	}

	/**
	 * Only a discrete chance node with no utility, decision or continuous children, that is not an
	 * input, is not bound and has no HR_CDVT_parent can be absorbed.
	 */
	protected boolean canBeAbsorbed() {
		if (this instanceof DiscreteChanceNode
				&& numberOfUtilityChildren() <= 0
				&& numberOfDecisionChildren() <= 0
				&& numberOfContinuousChildren() <= 0
				&& !isInput() && !isBound()) {
			try {
				if (getAPINode().getAttribute("HR_CDVT_parent") != null)
					return false;
			} catch (ExceptionGarveren e) { new GarverenGUIError(e); }
			return true;
		}	
		return false;
	}

	/**
	 * Every PDAG parent is cast to a discrete node; a failure is reported and the product reached
	 * so far is returned.
	 */
	protected long numberOfPdagParentStates() {
		long size = 1L;
		try {
		for (COM.garveren.HAPI.Node parent : apiNode.getPdagParents())
			size *= ((COM.garveren.HAPI.DiscreteNode) parent).getNumberOfStates();
		} catch (Exception e) { new GarverenGUIError(e); }
		return size;
	}
	
	/**
	 * Utility tables have one entry per parent configuration; other tables multiply by the node's
	 * own states, so 3 states with parents of 2 and 4 states give 24.
	 */
	private long getCPTSize() {
		if (isUtility()) return numberOfParentStates();
		return numberOfStates() *numberOfParentStates();
	}

	protected void cantCopyTable() {
		JOptionPane pane = new JOptionPane();
		pane.showMessageDialog(panel, GarverenGUIConstants.get("PASTE_TABLE_ERROR") + cloneOf.name, GarverenGUIConstants.get("MISCELLANEOUS_Warning"), JOptionPane.ERROR_MESSAGE);
	}
	
	public void rereadPosition() throws ExceptionGarveren { 
		Point2D renewedPosition = (Point2D) getAPINode().getPosition();
		moveTo(renewedPosition.getX(), renewedPosition.getY());
	}

	/**
	 * Gives "label (name)" when a label is set and the bare name otherwise; toString and the
	 * status line use it.
	 */
	public String getString() {
		if (label != null && ! label.equals("")) {
			return (label + " (" + name + ")");
		} else {
			return name;
		}
	}
	
	public String getStringWithNoLineBreaks() {
		return getString().replace("\n", " ");
	}

	public String toString() {
		return getString();
	}
	
	public void reportSelection() { reportSelection(false); }
	
	/**
	 * Builds the status line with table size, type and state count for each node kind. A
	 * continuous node's mean and variance, and a discrete chance node's entropy, average and
	 * variance, appear only when the domain is compiled with sum equilibrium. The discrete
	 * statistics also need addStats; average and variance are shown only for numbered or interval
	 * nodes, and only when they are not NaN.
	 */
	public void reportSelection(boolean addStats) { 
		java.lang.Double avg;
		String nodeString = getString();
		nodeString += " " + GarverenGUIConstants.get("selected");
		boolean hasEquilibrium = false;
		try { 
			NetworkModel networkModel =getAPINode().getHome();
			hasEquilibrium = (networkModel instanceof Domain) &&
				((Domain) networkModel).isCompiled() && 
				(((Domain) networkModel).equilibriumIs(Domain.H_EQUILIBRIUM_SUM));
		} catch (ExceptionGarveren e) { new GarverenGUIError(e.getMessage());  }
		String subtype = "";
		if (isBoolean()) {
			subtype = GarverenGUIConstants.get("NODE_PROPERTIES_boolean");
		}
		else if (isNumbered()) {
			subtype = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");				
		}
		else if (isInterval()) {
			subtype = GarverenGUIConstants.get("NODE_PROPERTIES_interval");				
		}
		else {
			subtype = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");				
		}
		if (isContinuousChance()) {
			nodeString += " (" + GarverenGUIConstants.get("Table_size") + " = " + getCPTSize()
			+ ", " + GarverenGUIConstants.get("type") + " = " + GarverenGUIConstants.get("continuous"); 
			if (hasEquilibrium) {
				try {
				COM.garveren.HAPI.ContinuousChanceNode cNode = (COM.garveren.HAPI.ContinuousChanceNode) 
				panel.projectFrame.beliefBars.getDomainNodeFor(getAPINode());
				double avgd =  cNode.getMean();
				double var = cNode.getVariance();
				nodeString += ", " + GarverenGUIConstants.get("Avg") + " (" + getString() + ") = "
						+ GarverenGUIUtils.printDouble(avgd, panel.guiFrame.preferences.precision);
				nodeString += ", " + GarverenGUIConstants.get("Var") + " (" + getString() + ") = "
				+ GarverenGUIUtils.printDouble(var, panel.guiFrame.preferences.precision);
				} catch (ExceptionGarveren e) {  new GarverenGUIError(e.getMessage());   }
			}
			nodeString += ")";
		}   
		if (isDiscreteChance()) {
			nodeString += " (" + GarverenGUIConstants.get("CPT_size") + " = " + getCPTSize()
			+ ", " + GarverenGUIConstants.get("type") + " = " + subtype + ", " + GarverenGUIConstants.get("states") + " = " + numberOfStates(); 
			if (addStats && hasEquilibrium) {
				COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode) 
				panel.projectFrame.beliefBars.getDomainNodeFor(getAPINode());
				try {
					String entropy = GarverenGUIUtils.printDouble(node.getEntropy(), panel.guiFrame.preferences.precision);
					nodeString += ", H(" + getString() + ") = " + entropy;
				} catch (Exception e) {
				}
			}
			if (addStats && hasEquilibrium && (isInterval() || isNumbered())) {
				avg = GarverenGUIUtils.average((COM.garveren.HAPI.DiscreteChanceNode) 
						panel.projectFrame.beliefBars.getDomainNodeFor(getAPINode()), panel, true, getString()); 
				if (!avg.isNaN()) {
					nodeString += ", " + GarverenGUIConstants.get("Avg") + " (" + getString() + ") = "
					+ GarverenGUIUtils.printDouble(avg, panel.guiFrame.preferences.precision);	
					java.lang.Double var = GarverenGUIUtils.variance((COM.garveren.HAPI.DiscreteChanceNode) 
							panel.projectFrame.beliefBars.getDomainNodeFor(getAPINode()), panel);
						if (!var.isNaN())
							nodeString += ", " + GarverenGUIConstants.get("Var") + " (" + getString() + ") = "
							+ GarverenGUIUtils.printDouble(var, panel.guiFrame.preferences.precision);
				}
			}
			nodeString += ")";
		}
		if (isDecision())
			nodeString += " (" + GarverenGUIConstants.get("Policy_size") + " = " + getCPTSize()
			+ ", " + GarverenGUIConstants.get("type") + " = " + subtype + ", " + GarverenGUIConstants.get("states") + " = " + numberOfStates() + ")";
		if (isUtility())
			nodeString += " (" + GarverenGUIConstants.get("Utility_function_size") + " = " + getCPTSize() + ")";
		panel.writeStatus(nodeString);
	}


	
	// run mode methods
	protected int mode = NORMAL_MODE;
	protected Color highLightColor = Color.black;
	/**
	 * Returns whether the mode actually changed. It also clears the d-separation evidence flag,
	 * enables the node and resets the highlight to black.
	 */
	protected boolean setNormalMode() {
		boolean changed = mode != NORMAL_MODE;
		mode = NORMAL_MODE;
		isDSepEvidence = false;
		setEnabled(true);
		highLightColor = Color.black;
		setStroke();
		return changed;
	}
	private boolean dSeparated = false;
	protected boolean isDseparated() { return(dSeparated); }
	private boolean isDSepEvidence = false;
	/**
	 * Red highlight for separated nodes and green otherwise. The stroke is reset, since
	 * d-separation mode uses the wider basic stroke.
	 */
	protected boolean setDSepMode(boolean dSeparated) {
		boolean changed = mode != DSEPARATION_MODE;
		mode = DSEPARATION_MODE;
		highLightColor = dSeparated ? Color.red : Color.green;
		setStroke();  // for outline color and for possible inclusion in d-separated list
		return changed;
	}
	protected void setMinimizeLimidMode(boolean isRequisite){
		mode=(isRequisite)?MINIMZE_LIMID_REQUISITE_MODE:MINIMZE_LIMID_NOT_REQUISITE_MODE;
		highLightColor = isRequisite ? Color.green : Color.red;
	}
	protected boolean setMarkovBlanketMode(boolean isInBlanket){
		boolean changed = mode != MARKOV_BLANKET_MODE;
		mode= MARKOV_BLANKET_MODE;
		highLightColor = isInBlanket ? Color.green : Color.red;
		setStroke();  // for outline color
		return changed;
	}

	/**
	 * Enables the node and records whether it is separated and whether it is a conditioning node,
	 * which hasEvidence then reports as evidence. Then it enters d-separation mode.
	 */
	protected void setDSeparated(boolean dSeparated, boolean isCondition) 
	throws ExceptionGarveren {
		setEnabled(true);
		this.dSeparated = dSeparated;
		isDSepEvidence = isCondition;
		setDSepMode(dSeparated);
	}
	
	Color oldText = null;
	
	boolean enabled = true;
	/**
	 * Disabling saves the text colour and shows grey text on white. Enabling restores both, but
	 * only after a disable has saved a colour. Calling again with the current value does nothing.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		if (!enabled) {
			oldText = textColor;
			textColor = Color.gray;
			actualFillColor = Color.white;
		}
		else if (oldText != null) {
			actualFillColor = fillColor;
			textColor = oldText;
		}
		this.enabled = enabled;
	}
	
	public int compareTo(Node node) {  return getName().compareTo(node.getName());  }

	/**
	 * True when absorbing would lose tables: this node has a model or an experience or fading
	 * table, or it has none of these but some child does. Errors are reported and give false.
	 */
	protected boolean giveAbsorbWarning() {
		try {
		if (getAPINode().getModel() == null && (!(getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) 
				|| !((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasExperienceTable() 
				&& !((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasFadingTable())) {
			for (Node child : getChildren()) {
				if (child.getAPINode().getModel() != null ||
						(child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode && 
						 ((((COM.garveren.HAPI.DiscreteChanceNode) child.getAPINode()).hasExperienceTable()) 
						 ||  (((COM.garveren.HAPI.DiscreteChanceNode) child.getAPINode()).hasFadingTable()))))
						return true;
			}	
			return false;
		}
		} catch (Exception e) { new GarverenGUIError(e); return false; }
		return true;
	}
	
	/**
	 * After an optional confirmation, where declining returns null, collects links from this node,
	 * or from nodes it hosts, to top-level children. It keeps trying to reverse them in passes
	 * until all succeed. Result 0 removes a link from the work list, -1 appends a null marker and
	 * returns at once, and any other result leaves the link for the next pass.
	 */
	public LinkedList<Link> absorb() throws ExceptionGarveren { // like "delete" but reverses all links
		if (giveAbsorbWarning()) {
			if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("MENU_EDIT_Reverse_will_erase"), 
					GarverenGUIConstants.get("MISCELLANEOUS_Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return null;
		}
		LinkedList<Link> linkList = new LinkedList<Link>();
		for (Link link : panel.linkList)  {
			if ((link.parent.host == null ? link.parent : link.parent.host) == this && link.child.host == null)
				linkList.add(link);
		}
		LinkedList<Link> deletedLinks = new LinkedList<Link>();
		deletedLinks.addAll(linkList);
		try {
			int result;
			while (linkList.size() > 0) {
				for (ListIterator<Link> linkIter = linkList.listIterator(); linkIter.hasNext(); ) {
					Link link = (Link) linkIter.next();
					if ((result = link.reverse(deletedLinks, false)) == 0) 
						// the reversal succeeded, so this link is done
						linkIter.remove();
					else if (result == -1) {
						deletedLinks.add(null);  // indicates that an error occurred
						return deletedLinks;
					}
				}
			}
			return deletedLinks;
		} catch (Exception e) { 
			new GarverenGUIError(e); 
			return deletedLinks;	}
	}

	/**
	 * A link counts when either end is this node or a node hosted by this instance node.
	 */
	public LinkedList<Link> getAllLinks() {
		LinkedList<Link> linkList = new LinkedList<Link>();
		for (Link link : panel.linkList)
			// links of an instance node are those attached to any of its interface nodes
			if ((link.child.host == null ? link.child : link.child.host) == this)
				linkList.add(link);
			else if ((link.parent.host == null ? link.parent : link.parent.host) == this)
				linkList.add(link);
		return linkList;
	}
}
