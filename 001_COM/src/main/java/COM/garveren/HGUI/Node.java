package COM.garveren.HGUI;

import COM.garveren.Debug.d;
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
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A Node is a visualization of a Node, along with its nodeTable (if any). It
 * knows about the API-Node it represents, and it knows how to paint itself.
 */
public class Node implements Cloneable, Comparable<Node> {

    /**
     * Midpoints of the four edges, refreshed by updateCoordinates after each size or position
     * change.
     */
    public Point north = new Point();
    public Point south = new Point();
    public Point east = new Point();
    public Point west = new Point();
    
    /**
     * tmpWidth and tmpHeight give the size of the dashed monitor outline painted for a ghost.
     */
    public double tmpX = 0, tmpY = 0, tmpWidth = 0, tmpHeight = 0;

    // The NetworkPanel this Node belongs to.
    protected NetworkPanel panel;

    // The Model this Node belongs to.
    protected NetworkModel home;

    // Is the node visible or is it monitored?
    public boolean nodeView = true;
    
    // Is the monitor detached?
    public boolean detachedMonitor = false;
    
    // Monitor Container
    public Optional<MonitorContainer> monitorContainer = Optional.empty();

    protected void setMonitorContainer(Optional<MonitorContainer> monitorContainer) {
		this.monitorContainer = monitorContainer;
	}

    /**
     * Returns the home of this Node as a Class, or null if the home is not a
     * Class.
     * 
     * @return The home class
     */
    protected COM.garveren.HAPI.Class getHomeClass() {
	if (home instanceof COM.garveren.HAPI.Class) {
	    return (COM.garveren.HAPI.Class) home;
	}
	return null;
    }

	// Types.
	protected static final int DISCRETE_CHANCE = 1;
    protected static final int CONTINUOUS_CHANCE = 2;
    protected static final int UTILITY = 3;
    protected static final int DISCRETE_DECISION = 4;
    protected static final int INSTANCE = 5;
    protected static final int FUNCTION = 6;
    protected static final int DISCRETE_FUNCTION = 7;

    // The GUI names and labels of the node.
    protected String name = null, label = null;
    /*Boolean variable used to check if the text titel is wider that the node
     *true - node titel is wider than node width
     *false - opposite
     *
     */
    protected boolean titleIsWide = false;

    protected Color textColor = Color.black;


    // The type of node.
    protected int type;

    // Whether the node may be resized.
    private boolean resizable = true;

    // This attribute is for marking a node as resize-allowed.
    private boolean resizeAllowed = false;

    /**
     * Sensitivity results. identifySensitivityColors reads -Double.MAX_VALUE in the maximum and
     * +Double.MAX_VALUE in the minimum as not computed.
     */
    private double maxSensitivityValue = 0;
    private double minSensitivityValue = 0;
    private double avgSensitivityValue = 0;
    private double nAvgSensitivityValue = 0;
    private double pWeightedSensitivityValue = 0;
    private double gcbSV1 = 0;
    private double gcbSV2 = 0;

    // Sensitivity Analysis Visibility Variables
    private boolean visible = true;
    private boolean separatedFromHypothesis = false;
    private boolean barrenWrtHypothesis = false;

    protected Color posSensitivityColor = Color.blue;
    protected Color negSensitivityColor = Color.red;
    protected Color avgSensitivityColor = Color.white;

    /**
     * Size limits for corner resizing, in unscaled units.
     */
    private static final Dimension MIN_SIZE = new Dimension(10, 10);
    private static final Dimension MAX_SIZE = new Dimension(300, 300);
// The corresponding HAPI-node.
    private COM.garveren.HAPI.Node apiNode = null;

	String colorAttribute;
    protected BoundingBox boundingBox;

    //Hilfsvariablen fuer Holding
    public double holdingWidth = 0.0;
    public double holdingHeight = 0.0;


    // The coordinates of the node.
    protected double x;
    protected double y;
    
    
    
    protected double width;
    protected double height;

    /**
     * Current zoom of this node. width, height and stroke widths already include it; stored
     * HR_NodeSize values do not.
     */
    protected double scaleFactor;

    protected boolean drawText;

    protected int minHeightForText = 10;
    protected int minWidthForText = 10;

    /**
     * Horizontal room kept free beside the title, scaled with the node.
     */
    private static final int TEXT_WIDTH_MARGIN = 10;

    //Node centerpoint.
    protected Point2D.Double center;

    // The shape of the node.
    protected Shape shape = null;

    // The fillColor of the node.
    protected Color fillColor;

    /**
     * The color actually painted. It differs from fillColor for disabled nodes and for clones that
     * copy another node's fill.
     */
    protected Color actualFillColor;

    // The fillColor of an interface-node.
    protected Color interfaceColor;

    // The stroke for the outline of the node.
    protected Stroke stroke;

    // The stroke for the outline of an interface node.
    protected Stroke interfaceStroke = HStroke.INTERFACE_STROKE;

    // The group the node belongs to
    protected int group = 0;

    // The interface type, either
    // do nothing ordinary, make Node (and corresponding nodes in instances) input
    // or output nodes respectively.
    protected static final int ORDINARY = 0, INPUT = 1, OUTPUT = 2;

    /**
     * Kept in step with the API class's inputs and outputs by setInterfaceType.
     */
    private int interfaceType = ORDINARY;

    // The font of the text inside the node.
    protected Font font;

    // Whether the node is selected, or not.
    protected boolean selected = false;

    // A ghost is used for moving and copying. It displays the node
    // to be moved or copied.
    protected boolean isGhost = false;

    // A ghost or an copy knows which node it is a ghost of or an copy of.
    protected Node cloneOf = null;

    // A Node, that is a clone of a node in an instance, has a reference to its
    // host InstanceNode.
    protected InstanceNode host = null;

    // A Node, that is a clone of an output node, has a reference to the original
    // node.
    protected Node master = null;

    // A belief monitor reference
    protected BeliefMonitor monitor = null;

    // The stored location of the monitor
    private Point monitorLocation = null;

    // The center the monitor sticks to
    private Point2D.Double monitorCenter = null;

    /**
     * Pixel radius within which a monitor snaps onto its node's center.
     */
    private static final int MAX_MONITOR_STICKING_DISTANCE = 10;

	// A policies window reference
    protected RunModePoliciesWindow policiesWindow = null;
    
    // A table reference
    private NodeTableFrame table;
    
    // A Visual Table reference
    private ColorChart visualCPT = new GraphicTable(this);
    		
    // The saved node information for this NormalModeNode
    // (used when creating a refinement network)
    private NodeInformation savedNodeInfo = null;

    // For lists
    private boolean marked = false;

    // For holding all expressions before serialization of nodes
    private ArrayList<String> tempExpressions = null;


    public static final int CORNER_UPPER_LEFT = 0;
    public static final int CORNER_LOWER_LEFT = 1;
    public static final int CORNER_UPPER_RIGHT = 2;
    public static final int CORNER_LOWER_RIGHT = 3;
    public static final int CORNER_NO_CORNER = -1;

    /**
     * Resize handles sit this many pixels outside each corner and are hit within the same radius.
     */
    private static final int CORNER_DISTANCE = 3;

    /**
     * Stays true until the first corner move of a drag stores the starting size.
     */
    boolean firstCornerPoint = true;
    int tempCornerPointWidth, tempCornerPointHeight;

    /**
     * Shared by all nodes through storePosition.
     */
    private static Point2D.Float nodePosition = new Point2D.Float();

    protected static final int CPT_MANUAL = 0;
    protected static final int CPT_EXPRESSION = 1;

    //Node State Constants
    protected static final int NORMAL_MODE = 0;
    protected static final int DSEPARATION_MODE = 1;
    protected static final int MARKOV_BLANKET_MODE = 2;
    protected static final int MINIMZE_LIMID_REQUISITE_MODE = 3;
    protected static final int MINIMZE_LIMID_NOT_REQUISITE_MODE = 4;
    /**
     * Only DSEPARATION_MODE changes stroke choice and evidence reporting in this class; the other
     * modes are stored for callers.
     */
    protected int mode = NORMAL_MODE;
    //Indicates how to highlite the node
    protected Color highLightColor = Color.black;
    //Is this node separted from another node?
    private boolean dSeparated = false;
    //Is this node part of the evidence that separates the queried nodes?
    private boolean isDSepEvidence = false;
    /**
     * Text color saved by setEnabled(false); null until the first disable.
     */
    Color oldText = null;
    boolean enabled = true;
    
    /**
     * Builds an HTML representation of the table of this Node.
     * 
     * @return An html string.
     */
    public String getTableHTML() {
	COM.garveren.HAPI.Node apiNode = getAPINode();

	String returnString = null;
	try {
	    returnString = "<h4>" + apiNode.getName() + " Table</h4>";
	} catch (ExceptionGarveren e1) {
	    d.log(e1.getMessage());
	}

	// Only the six node kinds below get a table; for any other kind the result is just the
	// heading.
	if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
	    returnString = getDiscreteChanceNodeTableHTML(apiNode, returnString);
	} else if (apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
	    returnString = getDiscreteDecisionNodeTableHTML(apiNode, returnString);
	} else if (apiNode instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
	    returnString = getDiscreteFunctionNodeTableHTML(apiNode, returnString);
	} else if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
	    returnString = getFunctionNodeTableHTML(apiNode, returnString);
	} else if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
	    returnString = getUtilityNodeTableHTML(apiNode, returnString);
	} else if (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
	    returnString = getContinuousChanceNodeTableHTML(apiNode, returnString);
	}

	return returnString;
    }

    private String getContinuousChanceNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	int colSpan = 0;
	boolean isLinear = false;
	NodeList cParents = new NodeList();
	COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode) apiNode;
	try {
	    // Go through parents to figure out the size combination
	    returnString += "<table id='node'>";
	    NodeList nodes = apiNode.getTable().getNodes();
	    for (COM.garveren.HAPI.Node parent : nodes) {
		if (parent.getName().equals(apiNode.getName())) {
		    continue;
		}
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (colSpan == 0) {
			colSpan++;
		    } else {
			colSpan *= p.getNumberOfStates();
		    }
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (colSpan == 0) {
			colSpan++;
		    } else {
			colSpan *= p.getNumberOfStates();
		    }
		} else if (parent instanceof COM.garveren.HAPI.ContinuousChanceNode) {
		    isLinear = true;
		    cParents.add(parent);
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}
	    }
	    // Calculate numRows to enter correct amount of states
	    int numRows = 1;
	    boolean firstRun = true;
	    // Continuous parents get no header row; they appear below as regression rows. After this
	    // loop numRows is the number of discrete parent combinations, which is the count of alpha,
	    // beta and gamma values printed per row.
	    for (COM.garveren.HAPI.Node parent : nodes) {
		if (parent.getName().equals(apiNode.getName())) {
		    continue;
		}
		if (parent instanceof COM.garveren.HAPI.ContinuousChanceNode) {
		    continue;
		}
		returnString += "<tr>";

		returnString += "<th>" + parent.getName() + "</th>";
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteChanceStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteDecisionNode p = (COM.garveren.HAPI.DiscreteDecisionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteDecisionStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += p.getStateLabel(i % p.getNumberOfStates())
				+ "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}

	    }
	    // Any continuous parent makes the node linear. The rows are then the intercept (alpha),
	    // one coefficient row per continuous parent (beta) and the variance (gamma), each with one
	    // value per discrete parent combination. Without continuous parents only mean and variance
	    // are shown.
	    if (isLinear) {
		returnString += "<tr>";
		returnString += "<td>" + "Intercept" + "</td>";
		for (int i = 0; i < numRows; i++) {

		    returnString += "<th>" + node.getAlpha(i) + "</th>";
		}
		returnString += "</tr>";
		for (COM.garveren.HAPI.Node p : cParents) {
		    returnString += "<tr>";
		    returnString += "<td>" + p.getName() + "</td>";

		    for (int i = 0; i < numRows; i++) {

			returnString += "<th>"
				+ node.getBeta((COM.garveren.HAPI.ContinuousChanceNode) p, i)
				+ "</th>";
		    }
		    returnString += "</tr>";
		}
		returnString += "<tr>";
		returnString += "<td>" + "Variance" + "</td>";
		for (int i = 0; i < numRows; i++) {

		    returnString += "<th>" + node.getGamma(i) + "</th>";
		}
		returnString += "</tr>";
	    } else {
		returnString += "<tr>";
		returnString += "<td>" + "Mean" + "</td>";
		for (int i = 0; i < numRows; i++) {

		    returnString += "<th>" + node.getAlpha(i) + "</th>";
		}
		returnString += "</tr>";

		returnString += "<tr>";
		returnString += "<td>" + "Variance" + "</td>";
		for (int i = 0; i < numRows; i++) {

		    returnString += "<th>" + node.getGamma(i) + "</th>";
		}
		returnString += "</tr>";
	    }

	    returnString += "</table>";
	} catch (Exception e) {
	    d.log(e.getMessage());
	    returnString += "</table>";
	}

	return returnString;
    }

    /**
     * Returns the column span of the first header row. That is the product of the state counts of
     * every discrete chance, decision or discrete function parent except the first one, which only
     * turns 0 into 1. Parents A, B and C with 2, 3 and 4 states give 1*3*4 = 12. With no discrete
     * parent the result stays 0. The node itself, which the table lists among its nodes, is
     * skipped by name. On an API error the product reached so far is returned.
     */
    private int getColSpan(NodeList parents, String ignoreNode) {
	int colSpan = 0;
	try {
	    for (COM.garveren.HAPI.Node parent : parents) {
		if (parent.getName().equals(ignoreNode)) {
		    continue;
		}
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (colSpan == 0) {
			colSpan++;
		    } else {
			colSpan *= p.getNumberOfStates();
		    }
		} else if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteDecisionNode p = (COM.garveren.HAPI.DiscreteDecisionNode) parent;
		    if (colSpan == 0) {
			colSpan++;
		    } else {
			colSpan *= p.getNumberOfStates();
		    }
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (colSpan == 0) {
			colSpan++;
		    } else {
			colSpan *= p.getNumberOfStates();
		    }
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}
	    }
	}

	catch (Exception e) {
	    d.log(e.getMessage());
	}
	return colSpan;
    }

    private String getUtilityNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	int colSpan = 0;
	COM.garveren.HAPI.UtilityNode node = (COM.garveren.HAPI.UtilityNode) apiNode;
	try {
	    try {
		Model model = node.getModel();
		if (model.getSize() > 0) {
		    returnString += getExpressionHTMLString(node.getModel());
		}
	    } catch (Exception e) {
		d.log("No expressions");
	    }
	    // Go through parents to figure out the size combination
	    returnString += "<table id='node'>";
	    NodeList parents = apiNode.getTable().getNodes();
	    colSpan = getColSpan(parents, apiNode.getName());
	    // Calculate numRows to enter correct amount of states
	    int numRows = 1;
	    boolean firstRun = true;
	    for (COM.garveren.HAPI.Node parent : parents) {
		if (parent.getName().equals(apiNode.getName())) {
		    continue;
		}
		returnString += "<tr>";

		returnString += "<th>" + parent.getName() + "</th>";
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteChanceStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteDecisionNode p = (COM.garveren.HAPI.DiscreteDecisionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteDecisionStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += p.getStateLabel(i % p.getNumberOfStates())
				+ "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}
	    }

	    // A utility node has no states of its own, so all table data goes into a single row, one
	    // cell per parent combination.
	    returnString += "<tr>";
	    returnString += "<td>" + node.getLabel() + "</td>";
	    double[] data = node.getTable().getData();
	    for (double value : data) {
		returnString += "<th>" + value + "</th>";
	    }
	    returnString += "</tr>";

	    returnString += "</table>";
	} catch (Exception e) {

	    d.log(e.getMessage());
	    returnString += "</table>";

	}

	return returnString;
    }

    private String getFunctionNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	COM.garveren.HAPI.FunctionNode node = (COM.garveren.HAPI.FunctionNode) apiNode;
	try {
	    Model model = node.getModel();
	    returnString += getExpressionHTMLString(model);

	} catch (Exception e) {
	    d.log(e.getMessage());
	}

	return returnString;
    }

    private String getDiscreteFunctionNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	COM.garveren.HAPI.DiscreteFunctionNode node = (COM.garveren.HAPI.DiscreteFunctionNode) apiNode;
	try {
	    Model model = node.getModel();
	    returnString += getExpressionHTMLString(model);
	    returnString += "<table id='node'>";

	    // Same stride layout as the chance node table, without the 5000-entry limit and without
	    // parent header rows.
	    int j = 0;
	    for (int i = 0; i < node.getNumberOfStates(); i++) {
		returnString += "<tr>";

		returnString += "<td>" + node.getStateLabel(i) + "</td>";

		double[] data = node.getTable().getData();
		d.log(Arrays.toString(data));
		for (int k = j; k < data.length; k += node.getNumberOfStates()) {
		    returnString += "<th>" + data[k] + "</th>";
		}
		returnString += "</tr>";
		j += 1;
	    }

	    returnString += "</table>";
	} catch (Exception e) {
	    returnString += "</table>";

	    d.log(e.getMessage());
	}

	return returnString;
    }

    /**
     * Expressions are numbered from 1 in the output, although the model indexes them from 0.
     */
    private String getExpressionHTMLString(Model model) throws ExceptionGarveren {

	String returnString = "<table><tr><th>Expressions</th></tr>";
	for (int i = 0; i < model.getSize(); i++) {
	    returnString += "<tr><td>";
	    returnString += "Expression " + (i + 1) + ": "
		    + model.getExpression(i).expressionToString();
	    returnString += "</td></tr>";
	}
	returnString += "</table>";
	return returnString;

    }

    private String getDiscreteDecisionNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	int colSpan = 0;
	COM.garveren.HAPI.DiscreteDecisionNode node = (COM.garveren.HAPI.DiscreteDecisionNode) apiNode;
	try {
	    try {
		Model model = node.getModel();

		if (model.getSize() > 0) {
		    returnString += getExpressionHTMLString(node.getModel());
		}
	    } catch (Exception e) {
		d.log("No expressions");
	    }
	    // Same 5000-entry limit as for discrete chance nodes.
	    if (node.getTable().getSize() > 5000) {
		returnString += "<h4>" + "CPT too large for html" + "</h4>";

		return returnString;
	    }
	    // Go through parents to figure out the size combination
	    returnString += "<table id='node'>";
	    NodeList parents = apiNode.getTable().getNodes();
	    colSpan = getColSpan(parents, apiNode.getName());
	    // Calculate numRows to enter correct amount of states
	    int numRows = 1;
	    boolean firstRun = true;
	    for (COM.garveren.HAPI.Node parent : parents) {
		if (parent.getName().equals(apiNode.getName())) {
		    continue;
		}
		returnString += "<tr>";

		returnString += "<th>" + parent.getName() + "</th>";
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteChanceStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteDecisionNode p = (COM.garveren.HAPI.DiscreteDecisionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteDecisionStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += p.getStateLabel(i % p.getNumberOfStates())
				+ "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}
	    }

	    // Same stride layout as the chance node table: row i shows entries i, i+S, i+2S, ... for a
	    // node with S states.
	    int j = 0;
	    for (int i = 0; i < node.getNumberOfStates(); i++) {
		returnString += "<tr>";
		String stText = "";
		returnString += "<td>"
			+ getDiscreteDecisionStateLabel(node, i) + "</td>";
		double[] data = node.getTable().getData();
		for (int k = j; k < data.length; k += node.getNumberOfStates()) {
		    returnString += "<th>" + data[k] + "</th>";
		}
		returnString += "</tr>";
		j += 1;
	    }

	    returnString += "</table>";
	} catch (Exception e) {
	    d.log(e.getMessage());
	    returnString += "</table>";

	}

	return returnString;
    }

    private String getDiscreteChanceNodeTableHTML(COM.garveren.HAPI.Node apiNode,
	    String returnString) {
	int colSpan = 0;
	COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode) apiNode;
	try {
	    try {
		Model model = node.getModel();

		if (model.getSize() > 0) {
		    returnString += getExpressionHTMLString(node.getModel());
		}
	    } catch (Exception e) {
		d.log("No expressions");
	    }
	    // Tables with more than 5000 entries are not rendered. The result then ends with the
	    // heading and any expressions, without an opened table element.
	    if (node.getTable().getSize() > 5000) {
		returnString += "<h4>" + "CPT too large for html" + "</h4>";

		return returnString;
	    }
	    // Go through parents to figure out the size combination
	    returnString += "<table id='node'>";
	    NodeList parents = apiNode.getTable().getNodes();
	    colSpan = getColSpan(parents, apiNode.getName());
	    // Calculate numRows to enter correct amount of states
	    int numRows = 1;
	    // firstRun keeps the first parent's span at the full value from getColSpan; only later
	    // parents divide it.
	    boolean firstRun = true;
	    // Each parent gets one header row. From the second parent on, the span is divided by that
	    // parent's state count, and the parent's states repeat once per combination of the rows
	    // above. With A, B and C of 2, 3 and 4 states: A gives 2 cells spanning 12, B gives 6
	    // cells spanning 4, and C gives 24 cells spanning 1. Every row therefore covers the same
	    // 24 columns.
	    for (COM.garveren.HAPI.Node parent : parents) {
		if (parent.getName().equals(apiNode.getName())) {
		    continue;
		}
		returnString += "<tr>";

		returnString += "<th>" + parent.getName() + "</th>";
		if (parent instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteChanceNode p = (COM.garveren.HAPI.DiscreteChanceNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteChanceStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteDecisionNode p = (COM.garveren.HAPI.DiscreteDecisionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += getDiscreteDecisionStateLabel(p, i
				% p.getNumberOfStates()) + "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
		    // Determine the column span of the parent's state labels
		    COM.garveren.HAPI.DiscreteFunctionNode p = (COM.garveren.HAPI.DiscreteFunctionNode) parent;
		    if (!firstRun) {
			colSpan = colSpan / p.getNumberOfStates();
		    }
		    firstRun = false;
		    for (int i = 0; i < p.getNumberOfStates() * numRows; i++) {
			returnString += "<th colspan=" + colSpan + ">";
			returnString += p.getStateLabel(i % p.getNumberOfStates())
				+ "</th>";
		    }
		    returnString += "</tr>";
		    numRows *= p.getNumberOfStates();
		} else if (parent instanceof COM.garveren.HAPI.FunctionNode) {

		} else {

		}

	    }

	    // There is one row per state of this node. The table data is read with a stride of the
	    // node's state count, treating the node's own state as the fastest-varying index. With 2
	    // states and 6 entries, row 0 shows entries 0, 2, 4 and row 1 shows 1, 3, 5, one cell per
	    // parent combination.
	    int j = 0;
	    for (int i = 0; i < node.getNumberOfStates(); i++) {
		returnString += "<tr>";
		String stText = "";
		returnString += "<td>"
			+ getDiscreteChanceStateLabel(node, i) + "</td>";
		double[] data = node.getTable().getData();
		for (int k = j; k < data.length; k += node.getNumberOfStates()) {
		    returnString += "<th>" + data[k] + "</th>";
		}
		returnString += "</tr>";
		j += 1;
	    }

	    returnString += "</table>";
	} catch (Exception e) {
	    d.log(e.getMessage());
	    returnString += "</table>";

	}
	return returnString;
    }

    /**
     * Interval states are shown by two consecutive stored values, so state i reads values i and
     * i+1. Nodes that are neither labelled, boolean, numbered nor interval yield an empty string.
     */
    private String getDiscreteChanceStateLabel(COM.garveren.HAPI.DiscreteChanceNode node, int state2)
	    throws ExceptionGarveren {

	if (GarverenGUIUtils.apiNodeIsLabelled(node)
		|| GarverenGUIUtils.apiNodeIsBoolean(node)) {
	    return node.getStateLabel(state2);
	} else if (GarverenGUIUtils.apiNodeIsNumbered(node)) {
	    NumericDiscreteNode nnode = (NumericDiscreteNode) node;

	    return GarverenGUIUtils.printDouble(nnode.getStateValue(state2));

	} else if (GarverenGUIUtils.apiNodeIsInterval(node)) {
	    NumericDiscreteNode nnode = (NumericDiscreteNode) node;

	    return GarverenGUIUtils.printInterval(nnode.getStateValue(state2),
		    nnode.getStateValue(state2 + 1));

	}
	return "";
    }

    /**
     * Same mapping as getDiscreteChanceStateLabel, for decision nodes.
     */
    private static String getDiscreteDecisionStateLabel(COM.garveren.HAPI.DiscreteDecisionNode node,
	    int state2) throws ExceptionGarveren {

	if (GarverenGUIUtils.apiNodeIsLabelled(node)
		|| GarverenGUIUtils.apiNodeIsBoolean(node)) {
	    return node.getStateLabel(state2);
	} else if (GarverenGUIUtils.apiNodeIsNumbered(node)) {
	    NumericDiscreteNode nnode = (NumericDiscreteNode) node;

	    return GarverenGUIUtils.printDouble(nnode.getStateValue(state2));

	} else if (GarverenGUIUtils.apiNodeIsInterval(node)) {
	    NumericDiscreteNode nnode = (NumericDiscreteNode) node;

	    return GarverenGUIUtils.printInterval(nnode.getStateValue(state2),
		    nnode.getStateValue(state2 + 1));

	}
	return "";
    }

    /**
     * A node knows the Model it belongs to.
     * 
     * @return Description of the Returned Value
     */
    protected NetworkModel getHome() {
	return home;
    }

    /**
     * Is this Node resizable or not? If resizing is not allowed, then it will
     * be false no matter what.
     * 
     * @return The resizable value
     */
    public boolean isResizable() {
	// Both flags must be set, and resizeAllowed acts as the outer switch.
	return resizable && resizeAllowed;
    }

    /**
     * Sets the Node resizable. If the Node is not resizeAllowed, then it will
     * be return false when calling isResizable() no matter what.
     * 
     * @param resizable
     *                The new resizable value
     */
    public void setResizable(boolean resizable) {
	this.resizable = resizable;
    }

    /**
     * Check if this node is resize allowed.
     * 
     * @return Description of the Returned Value
     */
    public boolean isResizeAllowed() {
	return resizeAllowed;
    }

    /**
     * Marks the node as resize allowed or not.
     * 
     * @param resizeAllowed
     *                The new resizeAllowed value
     */
    public void setResizeAllowed(boolean resizeAllowed) {
	this.resizeAllowed = resizeAllowed;
    }

    protected double getMaxSensitivityValue() {
	return maxSensitivityValue;
    }

    protected double getMinSensitivityValue() {
	return minSensitivityValue;
    }

    protected double getAvgSensitivityValue() {
	return avgSensitivityValue;
    }

    protected double getNAvgSensitivityValue() {
	return nAvgSensitivityValue;
    }

    protected double getPWeightedSensitivityValue() {
	return pWeightedSensitivityValue;
    }

    protected double getgcbSV1() {
	return gcbSV1;
    }

    protected double getgcbSV2() {
	return gcbSV2;
    }

    protected void setMaxSensitivityValue(double newVal) {
	maxSensitivityValue = newVal;
    }

    protected void setMinSensitivityValue(double newVal) {
	minSensitivityValue = newVal;
    }

    protected void setAvgSensitivityValue(double newVal) {
	avgSensitivityValue = newVal;
    }

    protected void setNAvgSensitivityValue(double newVal) {
	nAvgSensitivityValue = newVal;
    }

    protected void setPWeightedSensitivityValue(double newVal) {
	pWeightedSensitivityValue = newVal;
    }

    protected void setgcbSV1(double newVal) {
	this.gcbSV1 = newVal;
    }

    protected void setgcbSV2(double newVal) {
	this.gcbSV2 = newVal;
    }

    protected boolean isVisible() {
	return visible;
    }

    protected void setVisible(boolean show) {
	visible = show;
    }

    protected boolean barrenWrtHypothesis() {
	return barrenWrtHypothesis;
    }

    protected void setBarrenWrtHypothesis(boolean barren) {
	barrenWrtHypothesis = barren;
    }

    protected boolean separatedFromHypothesis() {
	return separatedFromHypothesis;
    }

    protected void setSeparatedFromHypothesis(boolean separated) {
	separatedFromHypothesis = separated;
    }

    protected Color getPosSensitivityColor() {
	return posSensitivityColor;
    }

    protected Color getNegSensitivityColor() {
	return negSensitivityColor;
    }

    protected Color getAvgSensitivityColor() {
	return avgSensitivityColor;
    }

    protected void setPosSensitivityColor(Color color) {
	posSensitivityColor = color;
    }

    protected void setNegSensitivityColor(Color color) {
	negSensitivityColor = color;
    }

    protected void setAvgSensitivityColor(Color color) {
	avgSensitivityColor = color;
    }

    /**
     * Only discrete chance nodes get bar colors. A node separated from the hypothesis counts only
     * if it has evidence, and barren nodes never count. sensorType 0, 1 and 2 select the positive,
     * negative and average color. Every other case, including unknown sensor types and API errors,
     * gives white.
     */
    protected Color getSensitivityColor(double maxScale, int sensorType) {
	if (this instanceof DiscreteChanceNode) {
	    try {
		if ((!separatedFromHypothesis() || (separatedFromHypothesis() && getAPINode()
			.evidenceIsEntered()))
			&& !barrenWrtHypothesis()) {
		    if (sensorType == 0) {

			return posSensitivityColor;
		    } else if (sensorType == 1) {

			return negSensitivityColor;
		    } else if (sensorType == 2) {

			return avgSensitivityColor;
		    }
		}
	    } catch (ExceptionGarveren ne) {
		return Color.white;
	    }
	}

	return Color.white;

    }

    /**
     * Derives the three bar colors from a base color (blue, red or green) with alpha equal to this
     * node's value divided by the network maximum. A maximum of 0.3 against a network maximum of
     * 0.6 gives alpha 0.5.
     */
    protected void identifySensitivityColors(Node hypothesisNode,
	    double negMaxSensor, double avgMaxSensor, double posMaxSensor) {
	try {
	    Domain networkHome = (Domain) getAPINode().getHome();

	    float posRed = 0.0f;
	    float posGreen = 0.0f;
	    float posBlue = 1.0f;
	    float posAlpha = 0.0f;
	    Color invalid = Color.BLACK;
	    Color undefined = Color.YELLOW;

	    // Determine the alpha
	    // Measures in +ve effect on hypothesis
	    if (this.getMaxSensitivityValue() == -Double.MAX_VALUE) {
		posSensitivityColor = undefined;
	    } else {
		posAlpha = (float) (this.getMaxSensitivityValue() / posMaxSensor);
		// Float.equals treats NaN as equal to NaN, unlike ==, so NaN ratios reach the Color
		// constructor. A ratio above 1 means the value exceeds the given maximum, and the bar
		// turns black.
		if (posAlpha <= 1.0f || new Float(posAlpha).equals(Float.NaN)) {

		    try {
			// Color rejects an alpha outside 0..1, such as a negative ratio, with
			// IllegalArgumentException; the bar then turns white.
			posSensitivityColor = new Color(posRed, posGreen, posBlue,
				posAlpha);
		    } catch (IllegalArgumentException iae) {
			System.err.println(getName() + " " + posAlpha + " "
				+ this.getMaxSensitivityValue());
			posSensitivityColor = Color.WHITE;
		    }
		} else {
		    posSensitivityColor = invalid;
		}

	    }

	    float negRed = 1.0f;
	    float negGreen = 0.0f;
	    float negBlue = 0.0f;
	    float negAlpha = 0.0f;

	    if (this.getMinSensitivityValue() == Double.MAX_VALUE) {
		negSensitivityColor = undefined;
	    } else {

		// Measures -ve effect on hypothesis
		negAlpha = Math.abs((float) (this.getMinSensitivityValue() / negMaxSensor));
		// Determine the alpha
		if (negAlpha == Float.POSITIVE_INFINITY) {
		    negSensitivityColor = Color.WHITE;
		} else if (negAlpha <= 1.0f || new Float(negAlpha).equals(Float.NaN)) {
		    // Determine the colour to color the NegSensitivity Bar of the
		    // node

		    try {
			negSensitivityColor = new Color(negRed, negGreen, negBlue,
				negAlpha);
		    } catch (IllegalArgumentException iae) {
			negSensitivityColor = Color.WHITE;
		    }
		} else {
		    negSensitivityColor = invalid;
		}

	    }

	    // Determine the scaled color to color the AvgSensitivity Bar of the
	    // node
	    float avgRed = 0.0f;
	    float avgGreen = 1.0f;
	    float avgBlue = 0.0f;
	    float avgAlpha = 0.0f;

	    // Measures the average effect of this node on the hypothesis
	    if (this.getMaxSensitivityValue() == -Double.MAX_VALUE) {
		avgSensitivityColor = undefined;
	    } else {
		avgAlpha = (float) (this.getAvgSensitivityValue() / avgMaxSensor);

		if (avgAlpha <= 1.0f || new Float(avgAlpha).equals(Float.NaN)) {
		    try {
			avgSensitivityColor = new Color(avgRed, avgGreen, avgBlue,
				avgAlpha);
		    } catch (IllegalArgumentException iae) {
			avgSensitivityColor = Color.WHITE;
		    }
		} else {
		    avgSensitivityColor = invalid;
		}

	    }

	} catch (ExceptionGarveren ex) {
	    new GarverenGUIError(ex.getMessage());

	}

    }

    /**
     * Returns the APINode associated with the Node.
     * 
     * @return The aNINode value
     */
    protected COM.garveren.HAPI.Node getAPINode() {
	return apiNode;
    }

    /**
     * Sets the APINode for the Node and registers this Node as its GUI node.
     * 
     * @param apiNode
     *                The new aPINode value
     */
    protected void setAPINode(COM.garveren.HAPI.Node apiNode) {
	// Make sure that all instances that have this net
	// as a class will get their interface nodes updated, too:
	if (isInterface()) {
	    // updateInterfaceNodes runs before apiNode is replaced, because input bindings move from
	    // the old API node (still in this.apiNode) to the new one. Swapping these steps would pass
	    // the new node as both arguments.
	    try {
		updateInterfaceNodes(apiNode);
	    } catch (Exception e) {
		new GarverenGUIError(e);
	    }
	}
	this.apiNode = apiNode;
	// Registers the back reference, so getGUINode on the API node returns this Node.
	this.apiNode.setGUINode(this);
	if (table != null) {
	    try {
		// An invalid expression in the table is accepted silently here; other failures are shown
		// as errors.
		table.update();

	    } catch (ExceptionInvalidExpression eive) {

	    } catch (Exception e) {
		new GarverenGUIError(e);
	    }
	}
    }

    /**
     * Forces this Node to represent the APINode, that this instance has inside
     * the instance node insted of the node that is a interface node in the
     * Class. The Node keeps its name and label.
     * 
     * @param instance
     */
    private void updateAPINode(InstanceNode instance) {
	try {
	    COM.garveren.HAPI.InstanceNode apiInstance = (COM.garveren.HAPI.InstanceNode) instance
		    .getAPINode();

	    // Go through the outputs of the instance node and look for
	    // the output node that corresponds to this Node.
	    for (COM.garveren.HAPI.Node node : apiInstance.getOutputs()) {
		String apiInstanceNodeName = node.getName();
		if (apiInstanceNodeName.equals(name)
			|| getRootName(apiInstanceNodeName, instance.getName()).equals(name)) {
		    setAPINode(node);
		    return;
		}

	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return;
	}
	new GarverenGUIError("Node.updateAPINode()", GarverenGUIConstants.get("Node_not_found")
		+ "!");
    }

    private String getRootName(String output, String instance) {
	// Strips "<instance>_" from an output name. Output "I1_A" with instance "I1" gives index 0 + 2
	// + 1 = 3 and the result "A". Assumes the instance name occurs in the output name.
	int index = output.lastIndexOf(instance) + instance.length() + 1;
	return output.substring(index);
    }

    /**
     * Updates the interface nodes of all instances of this net.
     * 
     * @param node
     *                The new apiNode of this Node.
     */
    private void updateInterfaceNodes(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
	// Called only for interface nodes, whose home is a Class. For inputs, each instance moves its
	// binding to the new API node. For outputs, the instance's clone is re-pointed to the
	// instance's own API output node.
	NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	for (COM.garveren.HAPI.Node n : instances) {

	    COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;
	    NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
	    InstanceNode instanceNode = (InstanceNode) panel.getNode(instance);
	    if (isInput()) {
		instanceNode.updateInputNode(this.apiNode, node);

	    } else {
		// Output clones are updated in place:
		Node clone = instanceNode.getInterfaceNode(this);
		clone.updateAPINode(instanceNode);
	    }
	}
    }

    /**
     * Returns the boundingbox containing the Node.
     * 
     * @param exact
     *                Description of the Parameter
     * @return The boundingBox value
     */
    protected Rectangle getBoundingBox(boolean exact) {
	// The inexact box also covers the resize handles, which sit CORNER_DISTANCE outside the node,
	// so repainting it clears them.
	return exact ? boundingBox.getBounds(true) : ((Rectangle) boundingBox
		.clone()).union(new Rectangle(getX() - CORNER_DISTANCE,
		getY() - CORNER_DISTANCE, getWidth() + 2 * CORNER_DISTANCE,
		getHeight() + 2 * CORNER_DISTANCE));
    }

    /**
     * Returns the x-coordinate of the Node.
     * 
     * @return The x value
     */
    protected int getX() {
	return (int) Math.rint(x);
    }

    /**
     * Returns the y-coordinate of the Node.
     * 
     * @return The y value
     */
    protected int getY() {
	return (int) Math.rint(y);
    }

    /**
     * Returns the width of the Node.
     * 
     * @return The width value
     */
    protected int getWidth() {
	return (int) Math.rint(width);
    }

    /**
     * Returns the height of the Node.
     * 
     * @return The height value
     */
    protected int getHeight() {
	return (int) Math.rint(height);
    }

    /**
     * Returns the scale factor for the node.
     * 
     * @return The scaleFactor value
     */
    protected double getScaleFactor() {
	return scaleFactor;
    }

    /**
     * Returns the table associated with the Node. If it has no table
     * associated, then null is returned.
     * 
     * @return The table value
     */
    protected NodeTableFrame getTable() {
	return table;
    }

    protected ColorChart getVisualCPT() {
	return visualCPT;
    }

    /**
     * Returns the saved NodeInformation for this Node, or null if none was
     * saved.
     * 
     * @return The nodeInfo value
     */
    protected NodeInformation getNodeInfo() {
	return savedNodeInfo;
    }

    /**
     * Creates a copy of node.
     * 
     * @param node
     *                The Node to copy
     */
    public Node(Node node) {
	initialize(node);
    }

    /**
     * Constructor for the Node object
     * 
     * @param panel
     *                The NetworkPanel for this Node
     * @param center
     *                The center coordinates for the Node.
     */
    public Node(NetworkPanel panel, Point center) {

	// This initialization needs to be done first
	initialize(panel, center);
    }

    /**
     * Constructor for the Node object, given the center of the node, and the GUI
     * label and name of the node.
     * 
     * @param panel
     *                The NetworkPanel for this Node
     * @param center
     *                The center coordinates for the Node
     * @param name
     *                The name of the node
     * @param label
     *                The label of the node
     */
    public Node(NetworkPanel panel, Point center, String name, String label) {
	initialize(panel, center);
	this.name = name;
	this.label = label;
    }

    /**
     * Constructor for the Node object, given the name and label of the Node to
     * create.
     * 
     * @param panel
     *                The NetworkPanel for this Node
     * @param name
     *                The name of the node
     * @param label
     *                The label of the node
     */
    public Node(NetworkPanel panel, String name, String label) {

	initialize(panel);
	this.name = name;
	this.label = label;
    }

    /**
     * Constructor for the Node object, given a HAPI Node that can be used to
     * create this Node, and a NetworkPanel. The center coordinates are read
     * from the underlying apiNode.
     * 
     * @param panel
     *                The NetworkPanel for the Node
     * @param node
     *                The apiNode this Node is displaying
     */
    public Node(NetworkPanel panel, COM.garveren.HAPI.Node node) {
	try {
	    name = node.getName();
	    label = node.getLabel();

	    // The API node must be set before initialize, which reads the HR_NodeSize attribute from
	    // it. At this point panel is still null and interfaceType is ORDINARY, so setAPINode does
	    // not touch any instances.
	    setAPINode(node);
	    initialize(panel, new Point((int) node.getPosition().getX(), (int) node
		    .getPosition().getY()));

	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Initializes this Node as a copy of the given node.
     * 
     * @param node
     *                Description of the Parameter
     */
    private void initialize(Node node) {
	panel = node.panel;
	home = node.home;

	scaleFactor = node.scaleFactor;
	font = panel.getNodeFont();

	// The center is copied into a new object, so moving the copy leaves the original in place.
	// checkLocation then clamps the copy into the panel.
	center = new Point2D.Double(node.center.x, node.center.y);
	width = node.width;
	height = node.height;

	x = center.x - width / 2;
	y = center.y - height / 2;

	boundingBox = new BoundingBox(x, y, width, height);

	setStroke();
	checkLocation();
	updateCoordinates();
    }

    /**
     * Initialize fields and attributes common for both constructors. See
     * explanation in constructor for Node.
     * 
     * @param panel
     * @param center
     */
    protected void initialize(NetworkPanel panel, Point center) {
	this.panel = panel;
	home = panel.getHome();
	scaleFactor = panel.getScaleFactor();
	font = panel.getNodeFont();

	this.center = new Point2D.Double(center.x, center.y);

	// The size must be known before x and y are derived from the center.
	setSizeFromAttribute();
	// Text is drawn only when both width and height reach 10 pixels.
	drawText = (height >= minHeightForText && width >= minWidthForText);

	x = this.center.x - width / 2;
	y = this.center.y - height / 2;

	boundingBox = new BoundingBox(x, y, width, height);

	setStroke();
	checkLocation();
	updateCoordinates();
    }

    /**
     * Initializes the Node without a location.
     * 
     * @param panel
     */
    private void initialize(NetworkPanel panel) {
	this.panel = panel;
	home = panel.getHome();
	scaleFactor = panel.getScaleFactor();
	font = panel.getNodeFont();

	center = new Point2D.Double();
	setSizeFromAttribute();
	drawText = (height >= minHeightForText && width >= minWidthForText);

	// Without a location the box starts at the origin, and x and y stay 0 until the first move.
	boundingBox = new BoundingBox(0, 0, width, height);
	setStroke();

	updateCoordinates();
    }

    /**
     * If the underlying apiNode has a "HR_NodeSize" attribute, then this is set
     * as the size of this node, otherwise, we set the size to be the node size
     * as defined in the prefernces. Parses values on the form "(85, 85)".
     */
    protected void setSizeFromAttribute() {
	// Other constructors call this before any API node is set. The resulting exception falls into
	// the default-size branch.
	try {
	    String sizeSpec = getAPINode().getAttribute("HR_NodeSize");
	    if (sizeSpec == null || sizeSpec.trim().length() <= 0) {
		// use default node size
		width = scaleFactor * panel.getNodeWidth();
		height = scaleFactor * panel.getNodeHeight();
	    } else {
		parseSizeSpec(sizeSpec);
	    }
	} catch (Exception exc) {
	    // on exception set default
	    width = scaleFactor * panel.getNodeWidth();
	    height = scaleFactor * panel.getNodeHeight();
	}
    }

    /**
     * Parses values on the form "(85, 85)" and sets width and height to these
     * values.
     * 
     * @param sizeSpec
     *                A string on the form "(85, 85)"
     */
    protected void parseSizeSpec(String sizeSpec) {
	// Attribute values are unscaled: "(85, 85)" at scale 1.5 gives 127.5 x 127.5 pixels.
	width = scaleFactor * GarverenGUIUtils.parseDouble(sizeSpec, "(", ",");
	height = scaleFactor * GarverenGUIUtils.parseDouble(sizeSpec, ",", ")");
    }

    private boolean hasSpecialSize() {
	try {
	    String sizeSpec = getAPINode().getAttribute("HR_NodeSize");
	    // A blank attribute counts as no special size. So do errors, including a missing API node.
	    return (sizeSpec != null && sizeSpec.trim().length() != 0);
	} catch (Exception exc) {
	    return false;
	}
    }

    /**
     * Sets the size of the node according to the specification of the
     * "HR_NodeSize" attribute. If no size is specified or the host is not
     * null, the method does nothing.
     */
    protected void setSpecialSize() throws ExceptionGarveren {
	String sizeSpec = getAPINode().getAttribute("HR_NodeSize");
	// Nodes inside instances keep the panel's size even when the attribute exists.
	if (sizeSpec != null && host == null) {
	    setSpecialSize(sizeSpec);
	}
    }

    /**
     * Sets the size of the node to what is specified in the argument string.
     * This includes updating the node attribute and the internal
     * representation of node-size. The specification should be in the form
     * "(85,85)".
     */
    protected void setSpecialSize(String sizeSpec) throws ExceptionGarveren {
	getAPINode().setAttribute("HR_NodeSize", sizeSpec);
	parseSizeSpec(sizeSpec);
	// Dividing by the scale factor recovers the unscaled size that updateSize expects and stores
	// again. "(85, 85)" at scale 2 gives 170, and 85 is passed on.
	updateSize((int) (width / scaleFactor), (int) (height / scaleFactor));
    }

    protected void setFont(Font f) {
	font = f;
    }

    /**
     * Update size of Node based on NodeWidth and NodeHeight preferences.
     */
    protected void updateSize() throws ExceptionGarveren {
	// Nodes with their own HR_NodeSize keep it when the preferred size changes.
	if (hasSpecialSize()) {
	    // Don't override a node's own size by the preferred one:
	    return;
	}
	width = scaleFactor * panel.getNodeWidth();
	height = scaleFactor * panel.getNodeHeight();

	drawText = (height >= minHeightForText && width >= minWidthForText);

	// Keeps the top-left corner: the center is recomputed from the old x and y and the new size. x
	// = 10 with a new width of 80 gives center 50.
	moveTo(x + width / 2, y + height / 2);

	boundingBox.setSize(width, height);
	updateCoordinates();
    }

    /**
     * calculate N,S,E,W coordinates of Node
     */
    protected void updateCoordinates() {
	west.setLocation(center.x - width / 2, center.y);
	south.setLocation(center.x, center.y + height / 2);
	east.setLocation(center.x + width / 2, center.y);
	north.setLocation(center.x, center.y - height / 2);
    }

    /**
     * Sizes Node to the given width and height
     * 
     * @param w
     * @param h
     */
    protected void updateSize(int w, int h) throws ExceptionGarveren {

	width = scaleFactor * w;
	height = scaleFactor * h;

	drawText = (height >= minHeightForText && width >= minWidthForText);

	// move(0, 0) reruns doMove, which recomputes x and y from the unchanged center, so the node
	// grows or shrinks around its center.
	move(0, 0);
	boundingBox.setSize(width, height);

	// Nodes inside instances do not store their size:
	if (host == null) {
	    // Only the unscaled values are stored, and only for nodes outside instances.
	    getAPINode().setAttribute("HR_NodeSize", "(" + w + ", " + h + ")");
	}
	panel.nodeChangedSize(this);
	updateCoordinates();

    }

    /**
     * Does the same thing as updateSize(int w, int h), but without moving the
     * node and only stores the size attribute if storeAttribute is true.
     * 
     * @param w
     * @param h
     * @param storeAttribute
     */
    protected void updateSize(int w, int h, boolean storeAttribute)
	    throws ExceptionGarveren {

	// Unlike updateSize(int, int), this does not recompute x and y. updateCoordinates then places
	// the compass points around the unchanged center.
	width = scaleFactor * w;
	height = scaleFactor * h;

	drawText = (height >= minHeightForText && width >= minWidthForText);

	boundingBox.setSize(width, height);

	if (storeAttribute) {
	    getAPINode().setAttribute("HR_NodeSize", "(" + w + ", " + h + ")");
	}

	updateCoordinates();
	panel.nodeChangedSize(this);
    }

    /**
     * Deletes the table of the Node if it has one, removes its temporal links
     * and tells the underlying APINode to delete itself.
     */
    protected void kill() throws ExceptionGarveren {
	// Remove TemporalLinks if any.
	Iterator it = panel.linkList.listIterator();
	// Temporal links (CDVTLink) touching this node are unregistered and removed through the
	// iterator. Removing them through linkList itself during the loop would raise a
	// ConcurrentModificationException.
	while (it.hasNext()) {
	    Link l = (Link) it.next();
	    if (l instanceof CDVTLink) {
		if (l.parent == this || l.child == this) {
		    ((CDVTLink) l).unregisterAttributes();
		    it.remove();
		}
	    }
	}

	if (isInterface()) {
	    // Interface status is dropped first, so bindings and output clone links in all instances
	    // are removed while the API node still exists.
	    setInterfaceType(ORDINARY);
	}

	disposeTable();

	// Children's expressions are saved as text before the API node is deleted. After the deletion,
	// slots that came back empty are refilled from this text, and the children's tables relabel
	// their parent states.
	LinkedList<Node> children = this.getChildren();
	for (Node child : children) {
	    child.backupTemporaryExpressions();
	}

	Iterator iterator = getParents().iterator();
	while (iterator.hasNext()) {
	    Node parent = (Node) iterator.next();
	    // Parents whose API node is already dead are skipped. Live parents lose this node from
	    // their HR_LinkMode and HR_LinkGroup attributes.
	    if (parent.getAPINode().isAlive()) {
		parent.getAPINode().setAttribute("HR_LinkMode",
			GarverenGUIUtils.deleteLinkGroup(parent.getAPINode().getAttribute(
				"HR_LinkMode"), this));
		parent.getAPINode().setAttribute("HR_LinkGroup",
			GarverenGUIUtils.deleteLinkGroup(parent.getAPINode().getAttribute(
				"HR_LinkGroup"), this));
	    }
	}

	getAPINode().delete();

	cloneOf = this;

	for (Node child : children) {
	    child.restoreFromTemporaryExpressions();
	    child.updateTableParentStateNames();

	}

    }

    /**
     * Must run before restoreFromTemporaryExpressions; list index i matches model slot i.
     */
    protected void backupTemporaryExpressions() {
	try {
	    tempExpressions = new ArrayList<String>();
	    if (this.getAPINode().isAlive()) {

		if (this.getAPINode().getModel() != null) {
		    for (int i = 0; i < this.getAPINode().getModel().getSize(); i++) {
			Expression t = this.getAPINode().getModel().getExpression(i);

			if (t != null) {
			    // Each expression is stored wrapped as if(true, "HR_Syntax_Error:", "<text>"). The
			    // original text survives as a string literal, so the wrapper parses even if the
			    // text itself no longer does; its backslashes and quotes are escaped for that. The
			    // list is created even for a dead node, so restore finds an empty list.
			    tempExpressions.add("if (true, \"HR_Syntax_Error:\", "
				    + "\"" + t.expressionToString().replace("\\", "\\\\").replace("\"", "\\\"") + "\")");

			} else {
			    tempExpressions.add(null);
			}
		    }

		}
	    }
	} catch (ExceptionUsage eu) {

	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh.getMessage());
	}
    }

    protected void restoreFromTemporaryExpressions() {
	try {
	    Model model = getAPINode().getModel();
	    if (model != null) {
		// Precondition: backupTemporaryExpressions ran first, otherwise tempExpressions is null.
		// Only slots that are null now are refilled, and the list is cleared afterwards.
		int size = tempExpressions.size();
		for (int i = 0; i < size; i++) {
		    if (model.getExpression(i) == null) {
			String t = tempExpressions.get(i);
			if (t != null) {
			    model.setExpression(i, Expression
				    .stringToExpression(t, model, null));
			}
		    }

		}
	    }
	    tempExpressions = null;

	} catch (ExceptionObjectNotAlive eo) {

	} catch (ExceptionUsage eu) {

	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh.getMessage());
	}
    }

    /**
     * Gets the table of this node, it it has a table assigned to it. If the node
     * does not have a table assigned to it, then null is returned.
     * 
     * @return the table of the node.
     */
    protected NodeTableFrame getCPT() {
	return table;
    }

    /**
     * Description of the Method
     * 
     * @throws ExceptionGarveren
     */
    protected void updateTableNodeNames() throws ExceptionGarveren {
	updateTable();
    }

    /**
     * If the node has a table, then this method updates the table to show state
     * names of the parents. If the node has no table, it does nothing.
     */
    protected void updateTableParentStateNames() throws ExceptionGarveren {
	if (table != null) {
	    table.updateStateNames();
	}
    }

    /**
     * Updates the tables of all the children of this Node, of its temporal
     * clone and, for output nodes, of the children of its output clones.
     * 
     * @throws ExceptionGarveren
     */
    protected void updateChildTables() throws ExceptionGarveren {
	for (Node child : getChildren()) {
	    child.updateTable();
	}

	Node temporalClone = getGUITemporalClone();

	if (temporalClone != null) {
	    temporalClone.updateTable();
	}

	// For an output node, each output clone is looked up in the network frames. The first frame
	// that knows the clone updates its children, and the search moves on to the next clone.
	if (isOutput()) {
	    NodeList nodes = GarverenGUIUtils.getOutputClones(getAPINode());

	    GarverenNetworkFrame[] frames = Garveren.mainFrame.getAllNetworkFrames();

	    for (COM.garveren.HAPI.Node node : nodes) {
		for (GarverenNetworkFrame frame : frames) {
		    NetworkPanel panel = frame.getNetworkPanel();
		    Node outputClone = panel.getNode(node);
		    if (outputClone != null) {
			for (COM.garveren.HAPI.Node classChild : outputClone.getAPINode()
				.getChildren()) {
			    panel.getNode(classChild).updateTable();
			}
			break;
		    }
		}
	    }
	}
    }

    /**
     * Gets the Table associated with this Node. If the Node does NOT have a
     * table associated with it yet, one is created. The default size of the
     * table is the width of the panel the node is added to, and 150.
     * 
     * @return The cPT value
     * @throws ExceptionGarveren
     *                 Description of the Returned Value
     */
    protected NodeTableFrame getOrCreateCPT() throws ExceptionGarveren {

	if (table == null) {
	    // Without a panel the table has zero size and is not added to any table panel.
	    if (panel == null) {
		setTable(new NodeTableFrame(this, 0, 0));
	    } else {
		setTable(new NodeTableFrame(this, panel.getWidth(), 150));
		panel.projectFrame.getTablePanel().addTable(false, table);
	    }

	}
	return table;
    }

    /**
     * Saves the NodeInformation for this Node. It can be accessed later from a
     * clone of this node by its cloneOf reference.
     * 
     * @throws ExceptionGarveren
     *                 Description of the Exception
     */
    protected void saveNodeInfo() throws ExceptionGarveren {
	savedNodeInfo = new NodeInformation(this);
    }

    /**
     * Restores the information saved in the cloneOf of this Node, if its
     * cloneOf Node has a savedNodeInfo.
     */
    protected void restoreSavedNodeInfo() {
	// The info is read from the node this one was cloned from, not from this node.
	if (cloneOf != null && cloneOf.savedNodeInfo != null) {
	    cloneOf.savedNodeInfo.restore(this);
	}
    }

    /**
     * Restores the cardinality saved in the cloneOf of this Node, if its
     * cloneOf Node has a savedNodeInfo.
     * 
     * @throws ExceptionGarveren
     *                 Description of the Exception
     */
    protected void restoreSavedCardinality() throws ExceptionGarveren {
	if (cloneOf != null && cloneOf.savedNodeInfo != null) {
	    cloneOf.savedNodeInfo.restoreCardinality(this);
	}
    }

    /**
     * Checks the location of the Node, to see that it has not been moved outside
     * of the edge of the panel. If it has, it will be relocated to the closest
     * location inside the panel.
     */
    protected void checkLocation() {
	// Pushes the node back so its top-left is not negative, then recenters. center.x 20 with width
	// 60 gives x = -10, clamped to 0, so the center becomes 30. Only the left and top edges are
	// clamped.
	x = center.x - width / 2;
	if (x < 0) {
	    x = 0;
	}
	y = center.y - height / 2;
	if (y < 0) {
	    y = 0;
	}
	center.setLocation(x + width / 2, y + height / 2);
	boundingBox.setLocation(x, y);
    }

    /**
     * Returns the id of the resize corner at the given point, or
     * CORNER_NO_CORNER if there is none.
     * 
     * @param point
     *                The point to test
     */
    protected int getCornerPointAt(Point point) {
	// Each handle is hit within a 3 px radius around a point 3 px outside its corner. Corners are
	// tested in the order upper-left, lower-left, upper-right, lower-right.
	if (isResizable()) {
	    Point corner = new Point(getX() - CORNER_DISTANCE, getY()
		    - CORNER_DISTANCE);

	    if (point.distance(corner) < CORNER_DISTANCE) {

		return CORNER_UPPER_LEFT;
	    }

	    corner.setLocation(getX() - CORNER_DISTANCE, getY() + getHeight()
		    + CORNER_DISTANCE);
	    if (point.distance(corner) < CORNER_DISTANCE) {
		return CORNER_LOWER_LEFT;
	    }

	    corner.setLocation(getX() + getWidth() + CORNER_DISTANCE, getY()
		    - CORNER_DISTANCE);
	    if (point.distance(corner) < CORNER_DISTANCE) {
		return CORNER_UPPER_RIGHT;
	    }

	    corner.setLocation(getX() + getWidth() + CORNER_DISTANCE, getY()
		    + getHeight() + CORNER_DISTANCE);
	    if (point.distance(corner) < CORNER_DISTANCE) {
		return CORNER_LOWER_RIGHT;
	    }

	}
	return CORNER_NO_CORNER;
    }

    /**
     * A node has finished moving.
     */
    public void endCornerPointMove() {
	firstCornerPoint = true;
    }

    /**
     * Returns a placement of the given corner point when moved towards
     * newPoint, optionally snapped to the grid.
     * 
     * @param cornerPoint
     *                The id of the corner (0, 1, 2 or 3)
     * @param newPoint
     *                The point the corner is moved towards
     * @param freehand
     *                Set to true to snap the size to the grid
     * @param outerFrame
     *                is the node part of an instance or not.
     * @return The point to be used for the corner
     * @throws ExceptionGarveren
     */
    public Point getValidCornerPoint(int cornerPoint, Point newPoint,
	    boolean freehand, boolean outerFrame, double gridModX, double gridModY)
	    throws ExceptionGarveren {
	int modX = 0;
	int modY = 0;

	switch (cornerPoint) {
	case CORNER_UPPER_LEFT:
	    // modX and modY are the width and height in pixels the node would have with this corner at
	    // newPoint, while the opposite corner stays put.
	    modX = Math.round(this.getWidth() + (this.getX() - newPoint.x));
	    modY = Math.round(this.getHeight() + (this.getY() - newPoint.y));
	    // freehand = true turns snapping on: the size is rounded to the nearest multiple of the
	    // grid. Upper-left with x 100, width 50 and newPoint.x 90 gives 60, which snaps with a
	    // grid of 25 to 50, so the corner lands at 100 again.
	    if (freehand) {
		// snap to gridpoints
		modX = (int) (Math.round(((int) Math.round(modX / gridModX))
			* gridModX));
		modY = (int) (Math.round(((int) Math.round(modY / gridModY))
			* gridModY));
	    }

	    // Left and top coordinates are kept at 0 or more. Right and bottom coordinates are capped
	    // at twice the center coordinate.
	    return new Point(Math.max(0, this.getX() + this.getWidth() - modX), Math
		    .max(0, this.getY() + this.getHeight() - modY));

	case CORNER_LOWER_LEFT:
	    modX = Math.round(this.getWidth() + (this.getX() - newPoint.x));
	    modY = Math.round(newPoint.y - this.getY());

	    if (freehand) {
		// snap to gridpoints
		modX = (int) (Math.round(((int) Math.round(modX / gridModX))
			* gridModX));
		modY = (int) (Math.round(((int) Math.round(modY / gridModY))
			* gridModY));
	    }
	    return new Point(Math.max(0, this.getX() + this.getWidth() - modX),
		    (int) Math.min(2 * this.center.y, this.getY() + modY));

	case CORNER_UPPER_RIGHT:
	    modX = Math.round(newPoint.x - this.getX());
	    modY = Math.round(this.getHeight() + (this.getY() - newPoint.y));

	    if (freehand) {
		// snap to gridpoints
		modX = (int) (Math.round(((int) Math.round(modX / gridModX))
			* gridModX));
		modY = (int) (Math.round(((int) Math.round(modY / gridModY))
			* gridModY));
	    }
	    return new Point((int) Math.min(2 * this.center.x, this.getX() + modX), Math
		    .max(0, this.getY() + this.getHeight() - modY));

	case CORNER_LOWER_RIGHT:
	    modX = Math.round(newPoint.x - this.getX());
	    modY = Math.round(newPoint.y - this.getY());

	    if (freehand) {
		// snap to gridpoints
		modX = (int) (Math.round(((int) Math.round(modX / gridModX))
			* gridModX));
		modY = (int) (Math.round(((int) Math.round(modY / gridModY))
			* gridModY));
	    }
	    return new Point((int) Math.min(2 * this.center.x, this.getX() + modX),
		    (int) Math.min(2 * this.center.y, this.getY() + modY));
	}
	// Unknown corner ids return the top-left corner.
	return new Point(getX(), getY());
    }

    /**
     * Moves the corner indicated by cornerPoint to position Point(x, y).
     * 
     * @param cornerPoint
     *                The id of the corner (0, 1, 2 or 3).
     * @param point
     *                The point that the corner should be moved to.
     * @param freehand
     *                Set to true to only change the dimension that changed
     *                the most
     * @throws ExceptionGarveren
     */
    public void setCornerPointPosition(int cornerPoint, Point point, boolean freehand)
	    throws ExceptionGarveren {
	double oldX, oldY;
	double oldWidth, oldHeight;
	int newWidth, newHeight;

	// This is only necessary for snapping...
	if (firstCornerPoint) {
	    firstCornerPoint = false;
	    tempCornerPointWidth = (int) Math.rint(getWidth() / getScaleFactor());
	    tempCornerPointHeight = (int) Math.rint(getHeight() / getScaleFactor());
	}

	switch (cornerPoint) {
	case CORNER_UPPER_LEFT:
	    oldX = this.getX();
	    oldY = this.getY();
	    oldWidth = this.getWidth();
	    oldHeight = this.getHeight();
	    // Sizes are converted back to unscaled units because updateSize multiplies by the scale
	    // factor again. At scale 2, dragging the left edge of a 160-wide node at x 100 to 60 gives
	    // (100+160-60)/2 = 100.
	    newWidth = (int) Math.rint((oldX + oldWidth - point.getX())
		    / this.getScaleFactor());
	    newHeight = (int) Math.rint((oldY + oldHeight - point.getY())
		    / this.getScaleFactor());

	    // With freehand, only the dimension that differs more from the drag-start size changes;
	    // the other keeps its start value.
	    if (freehand) {
		if (Math.abs(newWidth - tempCornerPointWidth) > Math.abs(newHeight
			- tempCornerPointHeight)) {
		    newHeight = tempCornerPointHeight;

		} else {
		    newWidth = tempCornerPointWidth;

		}
	    }
	    // Sizes are clamped to 10..300 unscaled before updateSize, which then keeps the center
	    // fixed.
	    updateSize(Math.min(Math.max(newWidth, MIN_SIZE.width), MAX_SIZE.width),
		    Math.min(Math.max(newHeight, MIN_SIZE.height), MAX_SIZE.height));

	    break;
	case CORNER_LOWER_LEFT:
	    oldX = this.getX();
	    oldY = this.getY();
	    oldWidth = this.getWidth();
	    oldHeight = this.getHeight();
	    newWidth = (int) Math.rint((oldX + oldWidth - point.getX())
		    / this.getScaleFactor());

	    newHeight = (int) Math.rint((point.getY() - oldY)
		    / this.getScaleFactor());
	    if (freehand) {
		if (Math.abs(newWidth - tempCornerPointWidth) > Math.abs(newHeight
			- tempCornerPointHeight)) {
		    newHeight = tempCornerPointHeight;

		} else {
		    newWidth = tempCornerPointWidth;

		}
	    }
	    updateSize(Math.min(Math.max(newWidth, MIN_SIZE.width), MAX_SIZE.width),
		    Math.min(Math.max(newHeight, MIN_SIZE.height), MAX_SIZE.height));
	    break;
	case CORNER_UPPER_RIGHT:
	    oldX = this.getX();
	    oldY = this.getY();
	    oldWidth = this.getWidth();
	    oldHeight = this.getHeight();
	    newWidth = (int) Math.rint((point.getX() - oldX)
		    / this.getScaleFactor());
	    newHeight = (int) Math.rint((oldY + oldHeight - point.getY())
		    / this.getScaleFactor());
	    if (freehand) {
		if (Math.abs(newWidth - tempCornerPointWidth) > Math.abs(newHeight
			- tempCornerPointHeight)) {
		    newHeight = tempCornerPointHeight;

		} else {
		    newWidth = tempCornerPointWidth;

		}
	    }
	    updateSize(Math.min(Math.max(newWidth, MIN_SIZE.width), MAX_SIZE.width),
		    Math.min(Math.max(newHeight, MIN_SIZE.height), MAX_SIZE.height));

	    break;
	case CORNER_LOWER_RIGHT:
	    oldX = this.getX();
	    oldY = this.getY();

	    newWidth = (int) Math.rint((point.getX() - oldX)
		    / this.getScaleFactor());
	    newHeight = (int) Math.rint((point.getY() - oldY)
		    / this.getScaleFactor());
	    if (freehand) {
		if (Math.abs(newWidth - tempCornerPointWidth) > Math.abs(newHeight
			- tempCornerPointHeight)) {
		    newHeight = tempCornerPointHeight;

		} else {
		    newWidth = tempCornerPointWidth;

		}
	    }
	    updateSize(Math.min(Math.max(newWidth, MIN_SIZE.width), MAX_SIZE.width),
		    Math.min(Math.max(newHeight, MIN_SIZE.height), MAX_SIZE.height));
	    break;
	}
    }

    /**
     * Paints the Node onto a graphics context.
     * 
     * @param g
     *                Description of the Parameter
     */

    protected void paint(Graphics2D g) {
	if (isGhost && !nodeView) {
	    int x = 0;
	    int y = 0;
	    g.setColor(Color.black);
	    g.setStroke(HStroke.DASH_STROKE);
	    // A ghost of a monitored node draws a dashed outline where the monitor would land. The
	    // terms reduce to the ghost's x minus the original node's offset from its monitor. Node at
	    // 100, monitor at 80 and ghost at 130 give 110, which is the monitor shifted by the same
	    // 30.
	    if (cloneOf.monitorContainer.isPresent()) {
		x = cloneOf.monitorContainer.get().getX()
			+ ((int) this.x - cloneOf.monitorContainer.get().getX())
			- (int) (cloneOf.x - cloneOf.monitorContainer.get().getX());
	    } else {
		x = cloneOf.monitor.getX()
			+ ((int) this.x - cloneOf.monitor.getX())
			- (int) (cloneOf.x - cloneOf.monitor.getX());
	    }
	    if (cloneOf.monitorContainer.isPresent()) {
		y = cloneOf.monitorContainer.get().getY()
			+ ((int) this.y - cloneOf.monitorContainer.get().getY())
			- (int) (cloneOf.y - cloneOf.monitorContainer.get().getY());
	    } else {
		y = cloneOf.monitor.getY()
			+ ((int) this.y - cloneOf.monitor.getY())
			- (int) (cloneOf.y - cloneOf.monitor.getY());
	    }
	    // w and h are the right and bottom edges of the outline, not its size; tmpWidth and
	    // tmpHeight supply the size.
	    int w = (int) (x + tmpWidth);
	    int h = (int) (y + tmpHeight);
	    System.out.println("x1: " + x + " y1: " + y);
	    
        	g.drawLine(x, y, w, y);
            // Draw right border from (w, y) to (w, h)
            g.drawLine(w, y, w, h);
            // Draw bottom border from (w, h) to (x, h)
            g.drawLine(w, h, x, h);
            // Draw left border from (x, h) to (x, y)
            g.drawLine(x, h, x, y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		    this.panel.repaint();
	} else if (nodeView || this instanceof InstanceNode) {
	    // If selected, and resiable, draw corner points
	    if (isSelected() && isResizable()) {
		int x1 = getX() - CORNER_DISTANCE;
		int x2 = getX() + getWidth() + CORNER_DISTANCE;
		int y1 = getY() - CORNER_DISTANCE;
		int y2 = getY() + getHeight() + CORNER_DISTANCE;

		g.setColor(Color.black);
		g.setStroke(HStroke.BASIC_STROKE);
		g.drawLine(x1, y1, x1 + CORNER_DISTANCE, y1);
		g.drawLine(x1, y1, x1, y1 + CORNER_DISTANCE);

		g.drawLine(x1, y2, x1 + CORNER_DISTANCE, y2);
		g.drawLine(x1, y2, x1, y2 - CORNER_DISTANCE);

		g.drawLine(x2, y1, x2 - CORNER_DISTANCE, y1);
		g.drawLine(x2, y1, x2, y1 + CORNER_DISTANCE);

		g.drawLine(x2, y2, x2 - CORNER_DISTANCE, y2);
		g.drawLine(x2, y2, x2, y2 - CORNER_DISTANCE);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	    }

	    if (!isGhost) {

		// Draw the inside of the node.
		g.setStroke(HStroke.NO_STROKE);
		g.setPaint(actualFillColor);
		g.fill(shape);
		
		// In a sensitivity panel a discrete chance node is painted as three vertical bars, each a
		// third of its width: positive, negative and average, from left to right. The shape is
		// refilled under a narrower clip each time, so the bars keep the node's outline. Clip and
		// color are restored afterwards.
		if (this.panel instanceof SensitivityNetworkPanel
			&& this.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    Shape clip = g.getClip();
		    Color c = g.getColor();
		    double maxSensor = 0.0;

		    // paint max sensitivity bar
		    Color posSensitivityColor = getSensitivityColor(maxSensor, 0);
		    g.setClip(new Rectangle(this.getX(), this.getY(),
			    this.getWidth() / 3, this.getHeight()));
		    g.setColor(posSensitivityColor);
		    g.fill(shape);

		    // paint min sensitivity bar
		    Color negSensitivityColor = getSensitivityColor(maxSensor, 1);
		    g.setClip(new Rectangle(this.getX() + (this.getWidth() / 3),
			    this.getY(), this.getWidth() / 3, this.getHeight()));
		    g.setColor(negSensitivityColor);
		    g.fill(shape);

		    // paint average sensitivity bar
		    Color avgSensitivityColor = getSensitivityColor(maxSensor, 2);
		    g.setClip(new Rectangle(this.getX() + (2 * (this.getWidth() / 3)),
			    this.getY(), (this.getWidth() / 3), this.getHeight()));
		    g.setColor(avgSensitivityColor);
		    g.fill(shape);

		    g.setClip(clip);
		    g.setColor(c);
		}

		// Draw the border of the node.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.draw(shape);

	    }
	    g.setStroke(stroke);
	}
    }

    /**
     * Paints the info field onto a graphics context. This field shows whether
     * the node has evidence or likelihood.
     * 
     * @param g
     *                Graphics to draw info field
     */
    protected void paintInfoField(Graphics2D g) {

	if (!nodeView) {
	    return;
	}

	try {
	    if (hasEvidence() || hasLikelihood()) {
		Stroke oldStroke = g.getStroke();
		Color oldColor = g.getColor();
		g.setStroke(HStroke.BASIC_STROKE);
		// The info square is 12 units at scale 1 (18 px at scale 1.5), placed in the lower-right
		// corner and filled with whatever color the Graphics already holds. Likelihood ("f") takes
		// precedence over evidence ("e").
		int barSize = (int) Math.round(12.0 * getScaleFactor());
		g.fillRect(getX() + getWidth() - barSize,
			getY() + getHeight() - barSize, barSize, barSize);
		g.setColor(Color.black);
		g.drawRect(getX() + getWidth() - barSize,
			getY() + getHeight() - barSize, barSize, barSize);
		g.setStroke(oldStroke);

		g.setFont(g.getFont().deriveFont(
			Font.BOLD,
			(float) (12.0 * getScaleFactor())));
		if (hasLikelihood()) {
		    g.setColor(Garveren.mainFrame.preferences.barColors.get(3));
		    g.drawString(
			    "f",
			    getX()
				    + getWidth()
				    - barSize
				    + (int) Math.round(4.0 * getScaleFactor()),
			    getY()
				    + getHeight()
				    - barSize
				    + (int) Math.round(11.0 * getScaleFactor()));
		} else if (hasEvidence()) {
		    g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
		    g.drawString(
			    "e",
			    getX()
				    + getWidth()
				    - barSize
				    + (int) Math.round(4.0 * getScaleFactor()),
			    getY()
				    + getHeight()
				    - barSize
				    + (int) Math.round(11.0 * getScaleFactor()));
		}
		g.setColor(oldColor);
	    }
	} catch (Exception e) {

	}
    }

    /**
     * Paints the text onto a graphics context.
     * 
     * @param g
     *                Description of the Parameter
     */
    protected void paintText(Graphics2D g) {
	if (!nodeView) {
	    return;
	}
	// Draw the text.
	g.setPaint(textColor);
	g.setFont(font);
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

	try {
	    // The title is split at line breaks, and each line is centered separately. Exceptions are
	    // swallowed so painting continues.
	    StringTokenizer tok = new StringTokenizer(getTitle((short) 1), "\n"); //$NON-NLS-1$
	    int i = 0;
	    int n = tok.countTokens();
	    while (tok.hasMoreTokens()) {
		String text = tok.nextToken();
		paintCenteredText(g, text, i++, n);
	    }

	} catch (Exception e) {

	}
    }

    /**
     * Does nothing for ordinary nodes.
     * 
     * @param g
     *                Description of the Parameter
     * @param p
     *                Description of the Parameter
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void print(Graphics g, Point p) throws ExceptionGarveren {
    }

    protected void printInInstance(Graphics g, Point p, int detailed) throws ExceptionGarveren {
    }

    protected String getTitle() throws ExceptionGarveren {
	return getTitle((short) 0);
    }

    /**
     * Returns a proper title of the nodes depending of the crrent settings of
     * the preferences
     * 
     * @param nameType
     *                is node.getLabel(), node.getName() or both
     * @return The title which the node will be shown with
     */

    protected String getTitle(short nameType) throws ExceptionGarveren {
	// Nodes inside an instance (host set) show their own label, or their name when the label is
	// empty. All other nodes use the shared title formatting.
	String text = label.length() > 0 ? label : name;
	if (host != null) {
	    return text;
	}

	return GarverenGUIUtils.getNodeTitle(apiNode, nameType);

    }

    /**
     * Same as paintText(Graphics2D g), but draw on a generic Graphics-object
     * instead, supporting subclass-specific printing.
     * 
     * @param g
     *                The graphics to print on
     * @param p
     *                The printing offset
     * @exception ExceptionGarveren
     *                    ...
     */
    protected void printText(Graphics g, Point p) throws ExceptionGarveren {

	g.setColor(textColor);
	g.setFont(font);
	StringTokenizer tok = new StringTokenizer(getTitle((short) 1), "\n");
	int i = 0;
	int n = tok.countTokens();
	while (tok.hasMoreTokens()) {
	    String text = tok.nextToken();
	    printCenteredText(g, text, i++, n, p);
	}

    }

    /**
     * Description of the Method
     */
    protected void repaint() {
	panel.repaint(this);
    }

    /**
     * Paints text in the center of the Node.
     * 
     * @param g
     *                Description of the Parameter
     * @param text
     *                The text for the Node.
     */
    protected void paintCenteredText(Graphics2D g, String text) {
	paintCenteredText(g, text, 0, 1);
    }

    /**
     * Paints text in the center of the Node.
     * 
     * @param g
     *                Graphics
     * @param text
     *                Text to paint
     * @param i
     *                Vertical text index (start with 0)
     * @param n
     *                In how many lines the text is broken
     */
    protected void paintCenteredText(Graphics2D g, String text, int i, int n) {
	if (!nodeView) {
	    return;
	}

	Point2D.Double point = textLocation();

	FontRenderContext frc = g.getFontRenderContext();
	Rectangle2D ds = g.getFont().getStringBounds(text, frc);

	double width = ds.getWidth();
	double height = ds.getHeight() / 2;
	// Text wider than the node minus a scaled 10 px margin is cut in proportion and ends in "...".
	// A node 100 wide at scale 1 leaves 90. A 20-character title 180 wide then keeps 90/180*(20-2)
	// = 9 characters.
	titleIsWide = (this.width - TEXT_WIDTH_MARGIN * scaleFactor) / width < 1;
	if (titleIsWide) {
	    // Label needs to be shortened
	    text = text.substring(0, (int) ((((this.width - TEXT_WIDTH_MARGIN * scaleFactor)) / width) * (text
		    .length() - 2))).concat("..."); //$NON-NLS-1$
	    ds = g.getFont().getStringBounds(text, frc);
	    width = (float) ds.getWidth();
	}
	Shape old = g.getClip();
	// The drawing is clipped to the node's exact box, so long text never paints outside the node.
	g.setClip(getBoundingBox(true));
	// height holds half a line height h. Line i of n is drawn at center + h/2 - ((n-1)*h - 2*i*h).
	// With a 20 px line (h = 10) and three lines, the lines land at center-15, center+5 and
	// center+25: 20 px apart around the center.
	g.drawString(text, (int) (point.x - width / 2), (int) (point.y + height
		/ 2 - ((n - 1) * height - i * height * 2)));
	g.setClip(old);
    }

    /**
     * Print text in the center of the Node.
     * 
     * @param g
     *                Description of the Parameter
     * @param text
     *                The text for the Node.
     * @param p
     *                The location for where to draw the text.
     */
    protected void printCenteredText(Graphics g, String text, Point p) {
	printCenteredText(g, text, 0, 1, p);
    }

    /**
     * Print text in the center of the Node.
     * 
     * @param g
     *                Graphics
     * @param text
     *                Text to paint
     * @param i
     *                Vertical text index (start with 0)
     * @param n
     *                In how many lines the text is broken
     * @param p
     *                Printing offset
     */
    protected void printCenteredText(Graphics g, String text, int i, int n, Point p) {

	Point2D.Double point = textLocation();

	FontMetrics fm = g.getFontMetrics(g.getFont());
	final int len = SwingUtilities.computeStringWidth(fm, text);
	Rectangle ds = new Rectangle(len, fm.getHeight());
	double width = ds.getWidth();
	double height = ds.getHeight() / 2;

	titleIsWide = (this.width - TEXT_WIDTH_MARGIN * scaleFactor) / width < 1;
	if (titleIsWide) {
	    // Label needs to be shortened
	    text = text.substring(0, (int) ((((this.width - TEXT_WIDTH_MARGIN * scaleFactor))
		    / width) * (text.length() - 2))).concat("..."); //$NON-NLS-1$
	    ds = new Rectangle(SwingUtilities.computeStringWidth(fm, text), fm.getHeight());
	    width = (float) ds.getWidth();

	}

	// Uses the same layout as paintCenteredText, measured with FontMetrics and shifted by the
	// printing offset p. No clipping is applied.
	GarverenGUIUtils.renderString(g, text, (float) (point.x + p.x - width / 2),
		(float) (point.y + p.y + height / 2 - ((n - 1) * height - i * height * 2)),
		false);
    }

    /**
     * Returns the location where the text should be placed. The text is placed
     * right in the center of the Node.
     * 
     * @return The textLocation value
     */
    protected Point2D.Double textLocation() {

	// Returns the live center object, not a copy; changing it changes the node's center.
	return center;

    }

    // Cloning
    /**
     * Make a copy of a Node. The copy is positioned at the center of this Node.
     * 
     * @return Description of the Returned Value
     */
    public Object clone() {
	// Creates an unattached copy of the same subclass through its copy constructor. Only the six
	// non-instance types are handled; for any other type node stays null.
	Object node;
	Point center = new Point((int) this.center.x, (int) this.center.y);

	// We need to create a node from the same subclass
	switch (type) {
	case DISCRETE_CHANCE:
	    node = new DiscreteChanceNode(this);
	    break;
	case CONTINUOUS_CHANCE:
	    node = new ContinuousChanceNode(this);
	    break;
	case UTILITY:
	    node = new UtilityNode(this);
	    break;
	case DISCRETE_DECISION:
	    node = new DiscreteDecisionNode(this);
	    break;
	case FUNCTION:
	    node = new FunctionNode(this);
	    break;
	case DISCRETE_FUNCTION:
	    node = new DiscreteFunctionNode(this);
	    break;
	default:
	    node = null;
	    break;
	}

	// Copy name, cloneOf, and interfaceType.
	((Node) node).name = name;
	((Node) node).cloneOf = this;
	((Node) node).interfaceType = interfaceType;
	return node;
    }

    /**
     * Creates a clone of this Node that carries a saved NodeInformation of this
     * Node, and clears the link group and link mode attributes of this Node.
     * 
     * @return Description of the Returned Value
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected Node copy() throws ExceptionGarveren {
	// The saved NodeInformation travels with the copy so pasting can restore it. The link group
	// and link mode attributes of this node are then cleared.
	Node node = (Node) (clone());

	// Save the info, so it can be restored later - when pasting the copy:
	node.savedNodeInfo = new NodeInformation(this);
	getAPINode().setAttribute("HR_LinkGroup", "");
	getAPINode().setAttribute("HR_LinkMode", "");
	return node;
    }

    /**
     * Creates a clone of this node in a panel. The clone is put in the same
     * group as the original; the group is created if it does not exist.
     * 
     * @param panel
     *                The panel to create the clone in
     * @param location
     *                The location of the new clone
     * @return Description of the Returned Value
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    public Object clone(NetworkPanel panel, Point location) throws ExceptionGarveren,
	    IllegalCloneException {
	// Handle illegalities first.
	if (cloneOf.isInterface() && panel.getHomeClass() == null) {
	    throw new IllegalCloneException(GarverenGUIConstants
		    .get("V57_NETS_CANT_CONTAIN_OOBN_NODES"));
	}

	if ((cloneOf.isDecision() || cloneOf.isUtility()) && panel.containsContinuousNodes()) {
	    throw new IllegalCloneException(GarverenGUIConstants
		    .get("CG_NETS_CANT_CONTAIN_ID_NODES")); //$NON-NLS-1$
	}

	if (cloneOf.isContinuousChance() && panel.isLIMIDs()) {
	    throw new IllegalCloneException(GarverenGUIConstants
		    .get("IDS_CANT_CONTAIN_CG_NODES")); //$NON-NLS-1$
	}

	Node node;
	// This Node is a ghost or copy, so the checks above, the name and the label come from cloneOf,
	// the original. The name uses the lowest free id: with A and A_1 taken, the clone becomes A_2.
	int id = cloneOf.cloneId(panel);
	String cloneName = cloneOf.cloneName(id);
	cloneName = GarverenGUIUtils.legalizeName(cloneName, getHome());

	// We need to create a node from the same subclass

	if (panel.getHomeClass() != null) {
	    // In a class the name is made legal first; in a domain the clone name is used unchanged.
	    node = createClone(panel, location, cloneOf.cloneName(id), cloneOf
		    .cloneLabel(id), cloneName);
	} else {
	    node = createClone(panel, location, cloneOf.cloneName(id), cloneOf.cloneLabel(id));
	}

	node.cloneOf = this;

	// Only create the group if it does not exist
	if (cloneOf.group != 0 && node.getGroupIndex(cloneOf.group) < 0) {
	    // The group lookup runs on the new node, whose home is the target panel's network. The
	    // group is therefore created only when that network has no name for it.
	    panel.createGroup(cloneOf.group, cloneOf.getGroupName(),
		    GarverenGUIColor.color2index(cloneOf.fillColor));
	}
	node.setGroup(cloneOf.group);

	return node;
    }

    /**
     * Creates a clone of the subclass instance this Node represents.
     * 
     * @param panel
     *                The panel for the clone
     * @param location
     *                The location of the clone
     * @param cloneName
     *                The name of the clone
     * @param cloneLabel
     *                The label of the clone
     * @return The clone
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    private Node createClone(NetworkPanel panel, Point location, String cloneName,
	    String cloneLabel) throws ExceptionGarveren {

	int subtype = isDiscrete() ? ((DiscreteNode) this).getSubtype() : -1;

	Node node = null;
	switch (type) {
	case DISCRETE_CHANCE:
	    node = new DiscreteChanceNode(panel, location, cloneName, cloneLabel, subtype);
	    break;
	case CONTINUOUS_CHANCE:
	    node = new ContinuousChanceNode(panel, location, cloneName, cloneLabel);
	    break;
	case UTILITY:
	    node = new UtilityNode(panel, location, cloneName, cloneLabel);
	    break;
	case DISCRETE_DECISION:
	    node = new DiscreteDecisionNode(panel, location, cloneName, cloneLabel, subtype);
	    break;
	case FUNCTION:
	    node = new FunctionNode(panel, location, cloneName, cloneLabel);
	    break;
	case DISCRETE_FUNCTION:
	    node = new DiscreteFunctionNode(panel, location, cloneName, cloneLabel, subtype);
	    break;
	default:
	    node = null;
	    break;
	}
	return node;
    }

    private Node createClone(NetworkPanel panel, Point location, String cloneName,
	    String cloneLabel, String legalName) throws ExceptionGarveren {

	int subtype = isDiscrete() ? ((DiscreteNode) this).getSubtype() : -1;

	Node node = null;
	switch (type) {
	case DISCRETE_CHANCE:
	    node = new DiscreteChanceNode(panel, location, legalName, cloneLabel, subtype);
	    break;
	case CONTINUOUS_CHANCE:
	    node = new ContinuousChanceNode(panel, location, legalName, cloneLabel);
	    break;
	case UTILITY:
	    node = new UtilityNode(panel, location, legalName, cloneLabel);
	    break;
	case DISCRETE_DECISION:
	    node = new DiscreteDecisionNode(panel, location, legalName, cloneLabel, subtype);
	    break;
	case FUNCTION:
	    node = new FunctionNode(panel, location, legalName, cloneLabel);
	    break;
	case DISCRETE_FUNCTION:
	    node = new DiscreteFunctionNode(panel, location, legalName, cloneLabel, subtype);
	    break;
	default:
	    node = null;
	    break;
	}
	return node;
    }

    /**
     * Returns the (lowest) ID which does not create any name conflicts in the
     * network panel that has been passed as an argument.
     * 
     * @param panel
     *                The panel in which to look
     * @return the lowest available id as an integer
     */
    protected int cloneId(NetworkPanel panel) {
	// Returns the lowest id whose clone name is free: with A and A_1 in the panel this returns 2.
	int id = 0;
	while (panel.getNode(cloneName(id)) != null) {
	    id++;
	}
	return id;
    }

    /**
     * Returns the node name with the given id. If the id > 0, the name becomes
     * name + "_" + id, otherwise just the name.
     * 
     * @param id
     *                The id
     * @return The clone name
     */
    protected String cloneName(int id) {
	return id == 0 ? name : name + "_" + id;
    }

    /**
     * This method takes the original node's label and gives it an ID, so if the
     * label is A, it returns A (1), and so on. An empty label stays empty.
     * 
     * @param id
     *                The id
     * @return The clone label
     */
    protected String cloneLabel(int id) {
	// Id 0 keeps the label as is, even when null. Other ids give "X (2)" for label X, or "" when
	// there is no label.
	if (id == 0) {
	    return label;

	}
	if (label == null || label.length() == 0) {
	    return "";
	}
	return label + " (" + id + ")";
    }

    /**
     * Returns (if any) the ghost node in nodes that was made as a ghost of this
     * node.
     * 
     * @param nodes
     *                The list of nodes
     * @return The ghost value
     */
    protected Node getGhost(LinkedList<Node> nodes) {
	for (Node node : nodes) {
	    if (this == node.cloneOf) {
		return node;
	    }
	}
	return null;
    }

    /**
     * Marks the Node as a ghost.
     * 
     * @param ghost
     *                The isGhost value
     */
    protected void setGhost(boolean ghost) {
	this.isGhost = ghost;
	setStroke();
    }

    // Appearance
    /**
     * Sets up the stroke for drawing the node depending on the mode, ghost
     * status and selection.
     */
    protected void setStroke() {
	// Precedence is ghost (dashed), then d-separation (basic), then selected (highlight), then
	// input (dashed); all other nodes get the basic stroke. The chosen stroke is rescaled
	// afterwards.
	if (isGhost) {
	    stroke = HStroke.DASH_STROKE;
	} else if (mode == DSEPARATION_MODE) {

	    stroke = HStroke.BASIC_STROKE;
	} else if (selected) {

	    stroke = HStroke.HILIT_STROKE;
	} else {
	    if (isInput()) {
		stroke = HStroke.DASH_STROKE;
	    } else {
		stroke = HStroke.BASIC_STROKE;
	    }
	}
	scaleStroke();
    }

    /**
     * Sets the stroke for the Node to the given stroke, scaled to the Node.
     * 
     * @param stroke
     *                The new stroke
     */
    protected void setStroke(Stroke stroke) {
	this.stroke = stroke;
	scaleStroke();
    }

    /**
     * Scales the stroke widths to the current scale factor, with a wider stroke
     * when the Node is selected or in dSeparation mode.
     */
    private void scaleStroke() {
	// The base width is 4 for selected or d-separation nodes and 1 otherwise, then scaled and
	// rounded. A selected node at scale 0.2 rounds to 1 and is raised to 2, so selection stays
	// visible. The upper cap of 9 equals BoundingBox.maxPenSize. Interface strokes use 8, scaled
	// and kept within 2..30.
	int defaultWidth = selected || mode == DSEPARATION_MODE ? 4 : 1;
	int width = (int) Math.rint(scaleFactor * defaultWidth);
	int interfaceWidth = (int) Math.rint(scaleFactor * 8);
	if (width <= 1) {
	    width = selected ? 2 : 1;
	} else if (width > 9) {
	    width = 9;
	}
	if (interfaceWidth <= 1) {
	    interfaceWidth = 2;
	} else if (interfaceWidth > 30) {
	    interfaceWidth = 30;
	}
	// Dashed strokes stay dashed; the width indexes the prebuilt stroke arrays.
	if (HStroke.isDashed(stroke)) {
	    stroke = HStroke.DASH_STROKES[width];
	} else {
	    stroke = HStroke.STROKES[width];
	}
	interfaceStroke = HStroke.STROKES[interfaceWidth];
    }

    /**
     * Sets the group of the Node from its attributes.
     */
    protected void getGroup() {
	int g = 0;
	try {
	    String group = getAPINode().getAttribute("HR_Group");

	    if (group != null && !group.equals("")) {
		try {
		    g = Integer.parseInt(group);
		} catch (NumberFormatException nfe) {
		    g = 0;
		    // An unparsable HR_Group is removed, and the node falls back to group 0.
		    getAPINode().setAttribute("HR_Group", null);
		}
		getGroupName(g);
	    }

	    group = getAPINode().getAttribute("HR_Grp");
	    if (group != null && !group.equals("")) {
		// HR_Grp holds the group one lower than HR_Group (HR_Grp 0 is group 1). It is converted
		// into HR_Group and then deleted, so it is read at most once.
		int grp = (Integer.parseInt(group));
		if (grp + 1 != g) {
		    g = grp + 1;
		    getGroupName(g);
		    // Make sure that the group is updated:
		    getAPINode().setAttribute("HR_Group", "" + g);
		}
		// This statement deletes the old attribute:
		getAPINode().setAttribute("HR_Grp", null);
	    }
	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh);
	    return;
	}
	group = g;
	updateColor();
    }

    /**
     * Returns the name of this Node's group.
     * 
     * @return The groupName value
     */
    protected String getGroupName() {
	return getGroupName(group);
    }

    /**
     * Sets the Node's group at group.
     * 
     * @param group
     *                The new group value
     */
    protected void setGroup(int group) {
	try {
	    getAPINode().setAttribute("HR_Group", "" + group);

	} catch (ExceptionGarveren ex) {
	    new GarverenGUIError(ex);
	}
	// Unsaved changes are flagged only when the group actually differs, although the attribute is
	// always written.
	if (this.group != group) {
	    panel.containsUnsavedChanges(true);
	    this.group = group;
	}
	updateColor();
    }

    private String getGroupName(int group) {
	String g = "";
	try {
	    g = home.getAttribute("HR_Group_" + group + "_Name");

	} catch (Exception e) {
	    g = GarverenGUIConstants.get("NODE_PROPERTIES_no_group");
	}
	return g;
    }

    /**
     * Gets the group index of the Node.
     * 
     * @return The group index
     */
    protected int getGroupIndex() {
	return group;
    }

    /**
     * Returns the given group index if that group has a name, otherwise -1.
     * 
     * @param group
     *                The group index
     * @return Description of the Return Value
     */
    protected int getGroupIndex(int group) {
	String name = getGroupName(group);
	if (name == null || name.length() == 0) {
	    return -1;
	}
	return group;
    }

    /**
     * Updates the Node's group color to be the right color of the group, that it
     * belongs to.
     */
    protected void updateColor() {
	if (isGhost) {
	    return;
	}
	try {
	    fillColor = getGroupColor(group);

	    // A Node may belong to a group that has been deleted:
	    if (fillColor == null && getAPINode() != null && group != 0) {
		// A null color means the group no longer exists, so the node moves to group 0.
		getAPINode().setAttribute("HR_Group", null);
		group = 0;
	    }
	    if (group == 0) {
		String t = home.getAttribute(colorAttribute);
		if (t == null || t.equals("")) {
		    t = DomainAttributes.getValue(colorAttribute);
		}
		// A color is stored either as "R G B" (three space-separated integers) or as a palette
		// index. "255 128 0" and "0 0 0" are parsed as RGB and "3" as an index. A
		// network without the attribute uses the default from DomainAttributes.
		if (t.indexOf(' ') >= 0) {
		    String[] s = t.split(" ");
		    int[] parsedColor = new int[3];
		    int z = 0;
		    for (; z < s.length; z++) {
			parsedColor[z] = Integer.parseInt(s[z]);
		    }
		    fillColor = new Color(parsedColor[0], parsedColor[1], parsedColor[2]);
		} else {
		    fillColor = GarverenGUIColor.index2color(Integer.parseInt(t));
		}
	    }
	    // The interface color needs to be updated:
	    String t = home.getAttribute("HR_Color_Interface");
	    if (t == null || t.equals("")) {
		t = DomainAttributes.getValue("HR_Color_Interface");
	    }
	    interfaceColor = GarverenGUIColor.index2color(Integer.parseInt(t));
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	// Choose the right color for the text on the node
	textColor = hasDarkFillColor() ? Color.white : Color.black;

	// Taking over the fillcolor as the actual fill color
	actualFillColor = fillColor;

	// Propagation to clones runs last, after actualFillColor is set, because the clones copy that
	// field.
	updateNodeColorIfClonesInInstance(master);
	updateOutputCloneColor();
	updateInputCloneColor();
    }

    private void updateNodeColorIfClonesInInstance(Node master) {
// If this node is inside an instance, it takes over the actual fill colour
// of its master node
	if ((master != null) && (master.actualFillColor != null)
		&& (getContainingInstance() != null)) {
	    try {
		// A node inside an instance takes over its master's fill, but only once it has a fill of
		// its own.
		if (this.actualFillColor != null) {
		    actualFillColor = master.actualFillColor;
		}
	    } catch (NullPointerException ne) {
		d.log(ne);
	    } catch (Exception e) {
		d.log(e);
	    }

	}
    }

    private void updateOutputCloneColor() {
	COM.garveren.HAPI.Node apiNode = this
		.getAPINode();
	if (apiNode != null && isOutput(apiNode)) {
	    try {
		NodeList outputList = GarverenGUIUtils.getOutputClones(apiNode);

		if (outputList != null) {
		    for (COM.garveren.HAPI.Node node : outputList) {
			// gets the internal model outputclone if it is not null
			Node outputClone = ((Node) node.getGUINode());
			if (outputClone != null) {
			    GarverenGUIUtils.updateNodeColor(outputClone);
			} else {
			    for (InstanceNode node2 : GarverenGUIUtils
				    .getInstanceNodes(this)) {
				updateOutputNodesColorForInstance(node2, this);
			    }
			}
		    }
		}

	    } catch (Exception e) {
		d.log(e);

	    }
	}
    }

    protected static void updateOutputNodesColorForInstance(
		InstanceNode instance, Node parentCloneNode) {
		if (instance == null || parentCloneNode == null) {
		    return;
		}
	
		// Output clones are matched by name; only the one named like parentCloneNode takes its
		// fill color.
		for (Node node : instance.getOutputs()) {
	
		    // If it corresponds to modified parentClone, update its
		    // actualFillColor
		    if (!node.getName().equals(parentCloneNode.getName())) {
			continue;
		    }
	
		    if (parentCloneNode.actualFillColor == null) {
			continue;
		    }
	
		    node.actualFillColor = parentCloneNode.actualFillColor;
		}
    }

    private void updateInputCloneColor() {
	COM.garveren.HAPI.Node apiNode = this
		.getAPINode();
	if (apiNode != null && isInput(apiNode)) {
	    try {
		for (InstanceNode node : GarverenGUIUtils
			.getInstanceNodes(this)) {
		    updateInputNodesColorForInstance(node, this);
		}
	    } catch (Exception e) {
		d.log(e);
	    }
	}
    }

    protected static void updateInputNodesColorForInstance(
	    InstanceNode instance, Node node) {

	if (instance == null || node == null) {
	    return;
	}
	// Inputs are matched by name; an input without a fill yet is left alone.
	for (Node parent : instance.getInputs()) {

	    // The input node is matched by its name
	    if (parent.getName().equals(node.getName())) {
		if (parent.actualFillColor != null) {
		    parent.actualFillColor = node.actualFillColor;
		}
	    }
	}

    }

    /**
     * Returns if the fillcolor of the Node is dark.
     * 
     * @return true if fillcolor is likely to be dark
     */
    private boolean hasDarkFillColor() {
	// A weighted brightness below 128 counts as dark. Pure blue (0, 0, 255) scores about 18 and
	// gets white text; pure green (0, 255, 0) scores about 182 and gets black text.
	return (0.2216 * fillColor.getRed() + 0.7152 * fillColor.getGreen() + 0.0722 * fillColor
		.getBlue()) < 128;
    }

    /**
     * Returns the color for text on the Node. The text is white if the Node has
     * a dark background color.
     * 
     * @return The textColor value
     */
    protected Color getTextColor() {
	return hasDarkFillColor() ? Color.white : Color.black;
    }

    /**
     * Returns the fillColor of the Node.
     * 
     * @return The color value
     */
    protected Color getColor() {
	return fillColor;
    }

    /**
     * Returns the color of group at group.
     * 
     * @param group
     *                The group for which we want the color
     * @return The color value
     */
    private Color getGroupColor(int group) {
	// Group 0 or below has no color (null). A failing attribute read gives black. An unparsable
	// index gives null, which updateColor treats as a deleted group.
	if (group <= 0) {
	    return null;
	}
	String color = "";
	Color c = null;
	try {
	    color = home.getAttribute("HR_Group_" + group + "_Color");
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return new Color(0, 0, 0);
	}
	if (color == null) {
	    color = "";
	}
	if (color.indexOf(' ') >= 0) {
	    String[] s = color.split(" ");
	    int[] parsedColor = new int[3];
	    int z = 0;
	    for (; z < s.length; z++) {
		parsedColor[z] = Integer.parseInt(s[z]);
	    }
	    c = new Color(parsedColor[0], parsedColor[1], parsedColor[2]);
	} else {
	    try {
		c = GarverenGUIColor.index2color(Integer.parseInt(color));
	    } catch (Exception e2) {
	    }
	}
	return c;
    }

    // Moving
    /**
     * Stores the position of the Node in its APINode.
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void storePosition() throws ExceptionGarveren {
	// nodePosition is a single static buffer shared by all nodes, so this must not run from
	// several threads at once.
	nodePosition.setLocation((float) center.x, (float) center.y);
	getAPINode().setPosition(nodePosition);
    }

    /**
     * Moves the Node to the position stored in its APINode.
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void restorePosition() throws ExceptionGarveren {
	// Expects the API to return a Point2D.Double; rereadPosition reads the same value through the
	// Point2D interface.
	Point2D.Double p = (Point2D.Double) getAPINode().getPosition();
	moveTo(p.x, p.y);
    }

    /**
     * Moves the Node to a new location, preserving the orientation, but shifting
     * x and y the given amount.
     * 
     * @param x
     *                The x shift
     * @param y
     *                The y shift
     */
    protected void move(int x, int y) throws ExceptionGarveren {
	moveTo(center.x + x, center.y + y);
    }

    /**
     * Moves the Node to its new location (x, y) without moving its monitor.
     * 
     * @param x
     *                The new x value of the Node
     * @param y
     *                The new y value of the Node
     */
    protected void moveToFromMonitor(double x, double y) throws ExceptionGarveren {
	doMove(x, y);
    }

    /**
     * Does the actual move.
     * 
     * @param x
     * @param y
     * @throws ExceptionGarveren
     */
    protected void doMove(double x, double y) throws ExceptionGarveren {
	// Applies the same clamp to the target center: width 60 and a target x of 10 move the center
	// to 30.
	if (x - width / 2 < 0) {
	    x = width / 2;
	}
	if (y - height / 2 < 0) {
	    y = height / 2;
	}
	center.setLocation(x, y);

	this.x = center.x - width / 2;
	this.y = center.y - height / 2;
	boundingBox.setLocation(this.x, this.y);
	// We are not allowed to save positions of nodes in instances..:
	if (apiNode != null && host == null) {
	    // The position goes to the API node only for nodes that have one and sit outside
	    // instances.
	    storePosition();
	}
    }

    /**
     * Moves the Node to its new location (x, y) and moves its monitor along,
     * unless the monitor is detached.
     * 
     * @param x
     *                The new x value of the Node
     * @param y
     *                The new y value of the Node
     */
    protected void moveTo(double x, double y) throws ExceptionGarveren {
	doMove(x, y);
	// A detached monitor stays put. Otherwise, when the node is shown as a monitor, the monitor is
	// recentered on the new position; with a container, so are the container and its current
	// node's monitor.
	if (detachedMonitor) {
	    return;
	}
	if (!nodeView && monitor != null) {
	    monitor.setLocation((int) x - monitor.getWidth() / 2, (int) y
		    - monitor.getHeight() / 2);
	    monitor.repaint();
	}
	if (!nodeView && monitorContainer.isPresent()) {
	    monitorContainer
		    .get()
		    .setLocation(
			    (int) x
				    - monitorContainer.get().getWidth()
				    / 2,
			    (int) y
				    - monitorContainer.get().getHeight()
				    / 2);

	    monitorContainer
		    .get().currentNode.monitor
		    .setLocation((int) x
			    - monitorContainer.get().currentNode.monitor.getWidth() / 2, (int) y
			    - monitorContainer.get().currentNode.monitor.getHeight() / 2);
	}
	if (nodeView) {
	    repaint();
	}
    }
    protected void moveTo(int x, int y) throws ExceptionGarveren {
	moveTo((double) x, (double) y);
    }

    protected void moveTo(Point p) throws ExceptionGarveren {
	moveTo((double) p.x, (double) p.y);
    }

     /**
     *
     * Find the nearest gridpoint that the node should snap to.
     *
     * @param size
     * @return
     */
    protected Point nearestGridPoint(Dimension size) {
	Point point = null;
	int x = (int) center.x;
	int y = (int) center.y;
	int sx = (int) (scaleFactor * size.width);
	int sy = (int) (scaleFactor * size.height);
	// Rounds to the nearest multiple of the scaled grid size, with ties going up. With a grid of
	// 20, 33 gives 40 ((33+13)/20 = 2), 25 gives 20 ((25+5)/20 = 1) and 30 gives 40. A grid that
	// scales to 0 snaps to 0. This relies on non-negative coordinates, which doMove and
	// checkLocation keep.
	x = sx == 0 ? 0 : sx * ((x + x % sx) / sx);
	y = sy == 0 ? 0 : sy * ((y + y % sy) / sy);
	point = new Point(x, y);

	return point;
    }

    protected void snapTo(Dimension size) throws ExceptionGarveren {
	moveTo(nearestGridPoint(size));
    }

    // Resizing
    /**
     * Scales the size of the node by a factor.
     * 
     * @param scaleFactor
     *                Description of the Parameter
     */
    protected void scale(double scaleFactor) throws ExceptionGarveren {
	scale(scaleFactor, true);
    }

    /**
     * Scales the size of the node by a factor.
     * 
     * @param scaleFactor
     *                Scaling factor
     * @param reposition
     *                Set to true if the coordinates of the Node have to be
     *                recalculated. Use this method with false if the Node has
     *                been moved so that all coordinates are already updated!
     */
    protected void scale(double scaleFactor, boolean reposition) throws ExceptionGarveren {
	// Multiplies the current size and the cumulative scaleFactor; scaling by 2 and then by 0.5
	// restores the original size.
	width *= scaleFactor;
	height *= scaleFactor;

	drawText = (height >= minHeightForText && width >= minWidthForText);

	this.scaleFactor *= scaleFactor;

	if (reposition) {
	    // The center scales about the panel origin, which keeps the relative positions of nodes.
	    moveTo(scaleFactor * center.x, scaleFactor * center.y);
	}
	boundingBox.setSize(width, height);

	// Must also scale the stroke width.
	scaleStroke();

	// Scale font accordingly:
	try {
	    String t = home.getAttribute("HR_Font_Size");
	    if (t == null) {
		t = "-12";
	    }

	    // HR_Font_Size is stored as a negative number: "-14" at scale 1.5 gives a 21-point font. A
	    // missing attribute means 12 points.
	    int fontSize = (-Integer.parseInt(t));
	    font = font.deriveFont((float) (fontSize * this.scaleFactor));

	} catch (Exception e) {
	    int fontSize = (-Integer.parseInt("-12"));
	    font = font.deriveFont((float) (fontSize * this.scaleFactor));
	    d.log(e);

	}
    }

    /**
     * Returns the radii in a Point. Can be used to get size of elliptical nodes,
     * and width and height of rectangular nodes.
     * 
     * @return The radii value
     */
    protected Point getRadii() {
	// Returns the full width and height, truncated, not half of them.
	return new Point((int) width, (int) height);
    }

    // Selecting
    /**
     * Does the Node contain a Point? The resize corners of a selected,
     * resizable Node count as part of it.
     * 
     * @param p
     *                The Point to test
     * @return true if p is contained in the Node
     */
    protected boolean contains(Point p) {
	// The handle areas count as part of a selected, resizable node, so a press on a handle hits
	// this node.
	if (isSelected() && isResizable()) {
	    if ((p.distance(getX() - CORNER_DISTANCE, getY() - CORNER_DISTANCE) < CORNER_DISTANCE)
		    || (p.distance(getX() - CORNER_DISTANCE, getY() + getHeight()
			    + CORNER_DISTANCE) < CORNER_DISTANCE)
		    || (p.distance(getX() + getWidth() + CORNER_DISTANCE, getY()
			    - CORNER_DISTANCE) < CORNER_DISTANCE)
		    || (p.distance(getX() + getWidth() + CORNER_DISTANCE, getY()
			    + getHeight() + CORNER_DISTANCE) < CORNER_DISTANCE)) {
		return true;
	    }
	}
	return shape.contains(p);
    }

    /**
     * Does the Node intersect a Rectangle?
     * 
     * @param r
     *                The Rectangle to test for intersection
     * @return true if the Node intersects r
     */
    protected boolean intersects(Rectangle r) {
	// Ghosts are tested against their padded bounding box; other nodes against their exact shape.
	return isGhost ? boundingBox.intersects(r) : shape.intersects(r);
    }

    protected boolean intersects(int x, int y, int w, int h) {
	return isGhost ? boundingBox.intersects(new Rectangle(x, y, w, h)) : shape
		.intersects(x, y, w, h);
    }

    /**
     * Selects the Node. In edit mode the table is shown if preferences say
     * so; otherwise the node is expanded in the belief bars.
     */
    protected void select(boolean showTable) throws ExceptionGarveren {
	// Repeated selects do nothing. In edit mode the table opens if the panel shows tables and the
	// caller asks for it; elsewhere the node's belief bars are expanded.
	if (selected) {
	    return;
	}
	selected = true;
	setStroke();

	// The opening of table frames only happen in edit mode:
	if (panel.isInEditMode()) {
	    if (panel.showTables() && !isInstance() && showTable) {
		showTable();
	    }
	} else {
	    if (panel.projectFrame != null
		    && panel.projectFrame.beliefBars != null) {
		panel.projectFrame.beliefBars.expandNode(getAPINode());
	    }
	}
    }

    /**
     * Marks a Node as selected without showing tables or expanding belief
     * bars.
     */
    protected void passiveSelect() {
	if (selected) {
	    return;
	}
	selected = true;
	setStroke();
    }

    /**
     * Deselects the Node. The belief bar status for this Node in the
     * beliefPanel is collapsed, and the table may be hidden.
     */
    protected void deselect() {
	if (!selected) {
	    return;
	}
	selected = false;
	setStroke();

	// Outside edit mode the belief bars are collapsed, except for temporal clones. With
	// node_table_connection_mode 0 the table is hidden as well.
	if (!panel.isInEditMode() && !isTemporalClone()) {
	    panel.projectFrame.beliefBars.collapseNode(getAPINode());
	}
	if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
	    hideTable();
	}
    }

    /**
     * Marks a Node as deselected without collapsing belief bars or hiding
     * tables.
     */
    protected void passiveDeselect() {
	if (!selected) {
	    return;
	}
	// Only the monitor container border is reset; belief bars and tables are left untouched.
	if (monitorContainer.isPresent()) {
	    monitorContainer.get()
		    .setBorder(monitorContainer.get().getDefaultBorder());
	}
	selected = false;
	setStroke();
    }

    // Tables
    /**
     * Creates the table of the Node if needed, registers it and shows it.
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void activateTable() throws ExceptionGarveren {
	// A node carrying HR_CDVT_parent is a temporal clone and never gets a table.
	if (getAPINode().getAttribute("HR_CDVT_parent") != null) {
	    // Don't allow temporal clones to have tables...
	    return;
	}
	// No tables are allowed in instances
	if (isInstance()) {
	    return;
	}

	if (table == null) {
	    setTable(new NodeTableFrame(this, panel.getWidth(), 150));
	}
	panel.projectFrame.getTablePanel().addTable(false, table);

	panel.projectFrame.getTablePanel().showTable(table, true);
    }

    /**
     * Shows the table of the Node, if it has one, or creates a table for the
     * Node, if one exists (using default size).
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void showTable() throws ExceptionGarveren {
	showTable(false, false);
    }

    /**
     * Shows the table of the Node, it it has one, or creates a table for the
     * Node, if one exists (with default size).
     * 
     * @param experience
     *                true if the tree should be initialized as an experience
     *                table tree
     * @param fading
     *                true if the tree should be initialized as a fading table
     *                tree
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void showTable(boolean experience, boolean fading) throws ExceptionGarveren {
	if (isInstance()) {
	    return;
	}
	showTable(table, experience, fading);
    }

    private void showTable(NodeTableFrame table) throws ExceptionGarveren {
	showTable(table, false, false);
    }

    /**
     * Shows the table of the Node, it it has one, or creates a table for the
     * Node, if one exists (with default size).
     * 
     * @param table
     *                Node's table
     * @param experience
     *                true if the tree should be initialized as an experience
     *                table tree
     * @param fading
     *                true if the tree should be initialized as a fading table
     *                tree
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    private void showTable(NodeTableFrame table, boolean experience, boolean fading)
	    throws ExceptionGarveren {
	// Don't allow temporal clones to have tables...
	if (getAPINode().getAttribute("HR_CDVT_parent") != null) {
	    return;
	}
	// No tables are allowed in instances
	if (isInstance()) {
	    return;
	}
	// The parameter may be null. After setTable the field holds the new table, so everything below
	// uses this.table.
	if (table == null) {
	    setTable(new NodeTableFrame(this, panel.getWidth(), 150));
	}

	// Set correct trees (in case we are opening a sepecial table)
	if (experience) {
	    this.table.getTable().showExperience(true);
	}
	if (fading) {
	    this.table.getTable().showFading(true);
	}

	panel.projectFrame.getTablePanel().addTable(false, this.table);

	// The table is always registered, but shown only for a selected node or when
	// node_table_connection_mode is 1.
	if (isSelected()
		|| Garveren.mainFrame.preferences.node_table_connection_mode == 1) {
	    panel.projectFrame.getTablePanel().showTable(this.table);
	}
    }

    /** Hides the Node's table from view, if it has one. */
    protected void hideTable() {
	if (table != null && panel.projectFrame != null) {
	    panel.projectFrame.getTablePanel().hideTable(table);
	}
    }

    private void hideTable(NodeTableFrame table) {
	panel.projectFrame.getTablePanel().hideTable(table);
    }

    /** Disposes the Node's table, if any. */
    protected void disposeTable() {
	if (table != null) {
	    panel.projectFrame.getTablePanel().disposeTable(table);
	    setTable(null);
	}
    }

    protected void updateTable() throws ExceptionGarveren {
	// Instance nodes have no tables
	if (isInstance()) {
	    return;
	}

	updateTable(panel.showTables());
    }

    protected void saveTable() {

    }

    /**
     * Sets whether the Node's table should display expressions.
     * 
     * @param mode
     *                CPT_EXPRESSION to show expressions
     * @throws ExceptionGarveren
     */
    protected void setCPTMode(int mode) throws ExceptionGarveren {
	if (table == null) {
	    return;
	}

	// Only CPT_EXPRESSION shows expressions; any other mode shows the table.
	table.showExpressions(mode == CPT_EXPRESSION);

    }

    /**
     * Updates the table of the Node, if it has one.
     * 
     * @param showTables
     *                true if the table of the Node should be displayed
     * @throws ExceptionGarveren
     *                 Description of the Exception
     */
    protected void updateTable(boolean showTables) throws ExceptionGarveren {

	// Make sure the table is updated,
	if (table != null) {
	    table.update();
	}
    }

    protected void updateTableNodeNamesInAllTables() {

    }

    /**
     * Registers table as the Node's table.
     * 
     * @param table
     *                The table to add
     */
    private void setTable(NodeTableFrame table) {
	// Every table registered here marks the panel unsaved on each change.
	this.table = table;
	if (table != null) {
	    this.table.addTableChangeListener(new NodeTableFrame.TableChangeListener() {
		public void tableChanged() {
		    panel.containsUnsavedChanges(true);
		}
	    });
	}
    }

    protected boolean hasExperienceTable() {
	if (type != Node.DISCRETE_CHANCE) {
	    return false;
	}
	// Check model for expericence tables
	try {
	    return ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasExperienceTable();
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
    }

    protected boolean hasFadingTable() {
	if (type != Node.DISCRETE_CHANCE) {
	    return false;
	}
	// Check model for fading tables
	try {
	    return ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).hasFadingTable();
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
    }

    protected void deleteFadingTable() {
	if (type != Node.DISCRETE_CHANCE) {
	    return;
	}
	// Delete fading table from model
	try {
	    ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode()).getFadingTable().delete();
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return;
	}
    }

    /**
     * Checks to see if the Node holds evidence. In dSeparation mode evidence
     * must be directly observed.
     * 
     * @return true if the node has evidence in the beliefbar panel of the
     *         attached projectfrane
     */
    public boolean hasEvidence() throws ExceptionGarveren {
	// In d-separation mode, evidence means the flag set by setDSeparated. Nodes inside instances
	// never report evidence. Otherwise evidence is reported only outside edit mode, and only for
	// discrete and continuous chance nodes.
	if (mode == DSEPARATION_MODE) {
	    return isDSepEvidence;
	}
	// Instances cannot have evidence adr likelihood
	if (host != null) {
	    return false;
	}

	BeliefBarPanel beliefBars = panel.projectFrame.getBeliefBarPanel();
	return !panel.isInEditMode() // Don't draw the info field in edit mode
		&& (this instanceof DiscreteNode || this instanceof ContinuousChanceNode)
		&& beliefBars != null && beliefBars.hasEvidence(getAPINode());
    }

    /**
     * Checks to see if the Node holds likelihood. In dSeparation mode there is
     * no likelihood.
     * 
     * @return true if the node has likelihood information.
     * @throws ExceptionGarveren
     */
    public boolean hasLikelihood() throws ExceptionGarveren {
	// Likelihood exists only for discrete nodes outside edit mode. It never exists in d-separation
	// mode or inside instances.
	if (mode == DSEPARATION_MODE) {
	    return false;
	}
	// Instances cannot have evidence adr likelihood
	if (host != null) {
	    return false;
	}
	BeliefBarPanel beliefBars = panel.projectFrame.getBeliefBarPanel();
	return !panel.isInEditMode()
		&& // Don't draw the info field in edit mode
		this instanceof DiscreteNode && beliefBars != null
		&& beliefBars.hasLikelihood(getAPINode());

    }

    // Tests
    /**
     * Is the Node selected or not?
     * 
     * @return The selected value
     */
    protected boolean isSelected() {
	return selected;
    }

    /**
     * Determines if a Node is an input of its home class.
     * 
     * @param node
     * @return
     */
    protected static boolean isInput(COM.garveren.HAPI.Node node) {
	try {
	    // Nodes whose home is not a Class are never interface nodes. API errors are reported and
	    // count as false.
	    if (!(node.getHome() instanceof COM.garveren.HAPI.Class)) {
		return false;
	    }

	    COM.garveren.HAPI.Class c = node.getHomeClass();
	    return c.getInputs().contains(node);

	} catch (Exception mamse) {
	    new GarverenGUIError(mamse);
	    return false;
	}

    }

    /**
     * Determines if a Node is an output of its home class.
     * 
     * @param node
     * @return
     */
    protected static boolean isOutput(COM.garveren.HAPI.Node node) {
	try {
	    if (!(node.getHome() instanceof COM.garveren.HAPI.Class)) {
		return false;
	    }
	    COM.garveren.HAPI.Class cls = node.getHomeClass();
	    return cls.getOutputs().contains(node);

	} catch (Exception mamse) {
	    new GarverenGUIError(mamse);
	    return false;
	}
    }

    /**
     * Checks if the Node is an output of an instance, rather than the master node
     * itself.
     * 
     * @return true if this Node is an outputclone
     */

    protected boolean isOutputClone() {
	if (!(home instanceof COM.garveren.HAPI.Class)) {
	    return false;
	}
	// Scans every instance node of the panel; only class panels can hold output clones.
	for (Node inst : panel.nodeList) {
	    if (!(inst instanceof InstanceNode)) {
		continue;
	    }
	    if (((InstanceNode) inst).outputs.contains(this)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Is the Node an input node in the home domain?
     * 
     * @return The input value
     */
    protected boolean isInput() {
	return interfaceType == INPUT;
    }

    /**
     * Is the Node an output node in the home domain?
     * 
     * @return The output value
     */
    protected boolean isOutput() {
	return interfaceType == OUTPUT;
    }

    /**
     * Is the Node an input/output node in the home domain?
     * 
     * @return The interface value
     */
    protected boolean isInterface() {
	return interfaceType == INPUT || interfaceType == OUTPUT;
    }

    /**
     * Does the Node represent a chance node (continuous or discrete).
     * 
     * @return The chance value
     */
    protected boolean isChance() {
	return type == DISCRETE_CHANCE || type == CONTINUOUS_CHANCE;
    }

    /**
     * Should the Node be drawn as an ellipse?
     * 
     * @return The ellipse value
     */
    protected boolean isEllipse() {
	return type == DISCRETE_CHANCE || type == CONTINUOUS_CHANCE;
    }

    /**
     * Is the Node discrete (chance, decision, or function)?
     * 
     * @return The discrete value
     */
    protected boolean isDiscrete() {
	return type == DISCRETE_CHANCE || type == DISCRETE_DECISION
		|| type == DISCRETE_FUNCTION;
    }

    protected boolean isDiscreteChance() {
	return type == DISCRETE_CHANCE;
    }

    protected boolean isDiscreteFunction() {
	return type == DISCRETE_FUNCTION;
    }

    protected boolean isFunction() {
	return type == FUNCTION;
    }

    /**
     * Is the Node continuous chance?
     * 
     * @return The continuousChance value
     */
    protected boolean isContinuousChance() {
	return type == CONTINUOUS_CHANCE;
    }

    /**
     * Is the Node a decision?
     * 
     * @return The decision value
     */
    protected boolean isDecision() {
	return type == DISCRETE_DECISION;
    }

    /**
     * Is the Node a utility?
     * 
     * @return The utility value
     */

    protected boolean isUtility() {
	return type == UTILITY;
    }

    /**
     * Is the Node an instance node?
     * 
     * @return The instance value
     */
    protected boolean isInstance() {
	return type == INSTANCE;
    }

    /**
     * Is the Node drawn as a rounded rectangle? This is the case iff the node is
     * a collapsed instance.
     * 
     * @return The roundedRectangle value
     */
    protected boolean isRoundedRectangle() {
	return type == INSTANCE && ((InstanceNode) this).isCollapsed();
    }

    /**
     * Is the Node a decision or utility?
     * 
     * @return The decisionOrUtility value
     */
    protected boolean isDecisionOrUtility() {
	return type == DISCRETE_DECISION || type == UTILITY;
    }

    /**
     * Is the Node a pdag-parent of node?
     * 
     * @param node
     *                The node to test
     * @return True if this Node is a pdag-parent of node
     */
    protected boolean isPdagParent(Node node) throws ExceptionGarveren {
	return node.apiNode.getPdagParents().contains(apiNode);
    }

    /**
     * Can the Node be cast to the same type as a Node? If the Node is discrete,
     * then this test also requires that it has the same subtype.
     * 
     * @param node
     *                Description of the Parameter
     * @return true if the two node are of the same type
     */
    protected boolean sameTypeAs(Node node) {
	if (node == null || type != node.type) {
	    return false;
	}
	if (isDiscrete()) {
	    return ((DiscreteNode) this).getSubtype() == ((DiscreteNode) node).getSubtype();
	}
	return true;
    }

    /**
     * Is the Node a boolean node?
     * 
     * @return The boolean value
     */
    protected boolean isBoolean() {
	return (this instanceof DiscreteNode)
		&& ((DiscreteNode) this).getSubtype() == 1;
    }

    /**
     * Is the Node a numbered node?
     * 
     * @return The numbered value
     */
    protected boolean isNumbered() {
	return (this instanceof DiscreteNode)
		&& ((DiscreteNode) this).getSubtype() == 2;
    }

    /**
     * Is the Node an interval node?
     * 
     * @return The interval value
     */
    protected boolean isInterval() {
	return (this instanceof DiscreteNode)
		&& ((DiscreteNode) this).getSubtype() == 3;
    }

    /**
     * Test to see if the interface type of this Node is modifiable.
     * 
     * @return true if the Node can change between input/output/ordinary
     */
    protected boolean canChangeInterfaceType() {
	return isDiscrete() && !hasBindings() && !isBound();
    }

    /**
     * Test to see if the subclass of this Node is modifiable. A node
     * can only be changed if it is of a discrete subclass, has no bindings and
     * isn't bound.
     * 
     * @return true if the subclass may be modified
     */
    protected boolean canChangeType() {
	if (isTemporalClone()) {
	    return false;
	}
	try {
	    // An output of a class that has instances may not change type. With
	    // HR_OOBN_CheckConsistency "0", bindings are ignored and any discrete node may change.
	    if (isOutput()) {
		if (getAPINode().getHomeClass() != null
			&& getAPINode().getHomeClass().getInstances().size() > 0) {
		    return false;
		}
	    }
	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh);
	}

	String checkOOBN = null;
	try {
	    checkOOBN = home.getAttribute("HR_OOBN_CheckConsistency");
	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh.getMessage());
	}

	// When consistency checks are turned off, only discrete nodes
	// may be changed:
	if (checkOOBN != null && checkOOBN.equals("0")) {
	    return isDiscrete();
	}

	return isDiscrete() && !hasBindings() && !isBound();
    }

    /**
     * Test to see if states can be appended or removed from the node. A node can
     * only be changed if it is of a discrete non-boolean type, and it isn't
     * bound if the consistency check is on.
     * 
     * @return false if the states may not be modified
     */
    protected boolean canAddOrDeleteState() {
	String checkOOBN = null;
	try {
	    checkOOBN = home.getAttribute("HR_OOBN_CheckConsistency");
	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh.getMessage());
	}

	// When consistency checks are turned off, then discrete nodes
	// can be changed:
	if (checkOOBN != null && checkOOBN.equals("0")) {
	    // Boolean nodes never gain or lose states. Bindings count only while the consistency check
	    // is on.
	    return isDiscrete() && !isBoolean();
	}

	return isDiscrete() && !isBoolean() && !hasBindings() && !isBound();
    }

    /**
     * See if this interface node has bindings.
     * 
     * @return true if the node is an input with bindings, false otherwise.
     */
    protected boolean hasBindings() {
	if (!isInput()) {
	    return false;
	}
	try {

	    NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	    for (COM.garveren.HAPI.Node n : instances) {
		COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;

		// If the instance node has an parent, then there is a
		// binding between that node and the current interface node:
		if (instance.getInput(getAPINode()) != null) {
		    return true;
		}
	    }
	    return false;
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
    }

    /**
     * Returns true if the Node is bound.
     * 
     * @return true if the Node has a link to a clone of it.
     */
    private boolean isBound() {
	return isBound(null);
    }

    /**
     * Returns true if the Node is bound, i.e. has a link to a node inside an
     * instance, or if it is an output with a bound output clone.
     * 
     * @param instance
     *                If not null, only links into this instance count.
     * @return Description of the Return Value
     */
    protected boolean isBound(InstanceNode instance) {
	for (Link l : panel.linkList) {
	    // A node is bound when it has a link to a node inside an instance (child.host set),
	    // optionally only inside the given instance. For outputs, any bound output clone also
	    // counts.
	    if (l.parent == this && l.child.host != null) {
		if (instance == null || l.child.host == instance) {
		    return true;
		}
	    }
	}
	if (isOutput()) {
	    return outputCloneIsBound();
	}
	return false;
    }

    /**
     * Returns true if any of the current nodes output clones is bound.
     * 
     * @return Description of the Return Value
     */
    private boolean outputCloneIsBound() {
	if (!(home instanceof COM.garveren.HAPI.Class)) {
	    return false;
	}
	try {
	    NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	    for (COM.garveren.HAPI.Node instance : instances) {
		COM.garveren.HAPI.InstanceNode inst = (COM.garveren.HAPI.InstanceNode) instance;
		NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(inst.getHome());

		InstanceNode guiInstance = (InstanceNode) panel.getNode(inst);
		if (guiInstance.getInterfaceNode(this).isBound()) {
		    return true;
		}
	    }

	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
	return false;
    }

    /**
     * Does the node have the same class, number of states and states as the
     * given node? (In the case of discrete nodes).
     * 
     * @param node
     *                Description of the Parameter
     * @return true if the given node is consistent with the Node
     */
    protected boolean consistentWith(Node node) {
	// Two nodes are consistent when their API classes match and, for discrete nodes, their state
	// counts, boolean kind and every state agree.
	if (getAPINode().getClass() != node.getAPINode().getClass()) {
	    return false;
	}
	if (!isDiscrete()) {
	    return true;
	}
	try {
	    String dS1 = ""; // selectedNode
	    String dS2 = ""; // deletedNode

	    int deleteType = ((DiscreteNode) node).getSubtype();
	    int selectedType = ((DiscreteNode) this).getSubtype();
	    long selectedstate = ((COM.garveren.HAPI.DiscreteNode) this.getAPINode())
		    .getNumberOfStates();
	    long deletedstate = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode())
		    .getNumberOfStates();

	    // if numberofstates are not equal
	    if (selectedstate != deletedstate) {
		return false;
	    }
	    COM.garveren.HAPI.Node selectedAPINode = this.getAPINode();
	    COM.garveren.HAPI.Node deletedAPINode = node.getAPINode();
	    if (selectedAPINode instanceof BooleanDCNode) {
		if (!(deletedAPINode instanceof BooleanDCNode)) {
		    return false;
		}
	    } else if (selectedAPINode instanceof BooleanDDNode) {
		if (!(deletedAPINode instanceof BooleanDDNode)) {
		    return false;
		}
	    }
	    // if value of states are not equal
	    for (int i = 0; i < selectedstate; i++) {
		// Subtype 0 compares labels, subtype 2 numeric values, and subtype 3 each interval's two
		// bounds as "low - high". Boolean nodes compare nothing here, since both strings stay
		// empty. An API error is reported, and the nodes count as consistent.
		if (this.type == Node.DISCRETE_CHANCE) {
		    if (selectedType == 0) {
			dS1 = ((COM.garveren.HAPI.DiscreteNode) this.getAPINode()).getStateLabel(i);
			dS2 = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getStateLabel(i);
		    }
		    if (selectedType == 2) {
			dS1 = "" + ((NumberedDCNode) this.getAPINode()).getStateValue(i);
			dS2 = "" + ((NumberedDCNode) node.getAPINode()).getStateValue(i);

		    }

		    if (selectedType == 3) {
			dS1 = ((IntervalDCNode) this.getAPINode()).getStateValue(i) + " - "
				+ ((IntervalDCNode) this.getAPINode()).getStateValue(i + 1);
			dS2 = ((IntervalDCNode) node.getAPINode()).getStateValue(i) + " - "
				+ ((IntervalDCNode) node.getAPINode()).getStateValue(i + 1);
		    }
		} else {
		    if (selectedType == 0) {
			dS1 = ((COM.garveren.HAPI.DiscreteNode) this.getAPINode()).getStateLabel(i);
			dS2 = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getStateLabel(i);
		    }
		    if (selectedType == 2) {
			dS1 = "" + ((NumberedDDNode) this.getAPINode()).getStateValue(i);
			dS2 = "" + ((NumberedDDNode) node.getAPINode()).getStateValue(i);

		    }

		    if (selectedType == 3) {
			dS1 = ((IntervalDDNode) this.getAPINode()).getStateValue(i) + " - "
				+ ((IntervalDDNode) this.getAPINode()).getStateValue(i + 1);
			dS2 = ((IntervalDDNode) node.getAPINode()).getStateValue(i) + " - "
				+ ((IntervalDDNode) node.getAPINode()).getStateValue(i + 1);
		    }
		}
		if (!dS1.equals(dS2)) {
		    return false;
		}

	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return true;
    }

    protected void displayTable() {

    }

    // Cloning of Nodes for instances
    /**
     * Clones a list of Nodes.
     * 
     * @param nodes
     *                The list to be cloned
     * @return Description of the Return Value
     */
    protected static LinkedList<Node> cloneNodeList(LinkedList<Node> nodes) {
	// Make a shallow copy of the list first:
	LinkedList cloneList = new LinkedList(nodes);
	// The result holds clones in the input order; the input list itself is not modified.
	for (int i = 0; i < nodes.size(); i++) {
	    // Then update all values with clones:
	    Node value = (Node) nodes.get(i).clone();
	    cloneList.set(i, value);
	}
	return cloneList;
    }

    // Setting of HR-attributes
    /**
     * Should the Node have a field in the input panel or not?
     * <p>
     * 
     * @param b
     *                false if the Node should not have a field, true otherwise
     * @exception ExceptionGarveren
     */
    protected void showInInputPanel(boolean b) throws ExceptionGarveren {
	getAPINode().setAttribute("HR_InputPanel", (b ? "true" : null));
    }

    /**
     * Should the Node have a field in the input panel or not?
     * <p>
     * 
     * @return true if the Node should have a field in the input panel, false
     *         otherwise
     * @exception ExceptionGarveren
     */
    protected boolean getShowInInputPanel() throws ExceptionGarveren {
	return getAPINode().getAttribute("HR_InputPanel") != null;
    }

    /**
     * Sets the interface type according to what it is in the underlying APINode,
     * and updates the color and stroke of the Node.
     */
    protected void setInterfaceType() {
	interfaceType = (isInput(getAPINode()) ? INPUT
		: isOutput(getAPINode()) ? OUTPUT : ORDINARY);
	updateColor();
	setStroke();
    }

    /**
     * Changes interface type of node, and refreshes all graphical
     * representations of node.
     * <p>
     * 
     * @param type
     *                Description of the Parameter
     * @exception ExceptionGarveren
     */
    protected void setInterfaceType(int type) throws ExceptionGarveren {
	if (type == interfaceType) {
	    return;
	}

	// Links are removed while interfaceType still holds the old value. removeLinks uses that value
	// to choose between unbinding inputs and deleting output clone links.
	if (isInterface()) {
	    removeLinks();
	}

	// First possibly remove iterface status from apiNode, set the new
	// status elsewhere in the switch...
	switch (type) {
	case Node.ORDINARY:
	    if (isInput()) {
		getAPINode().removeFromInputs();
	    } else if (isOutput()) {
		getAPINode().removeFromOutputs();
	    }
	    break;
	case Node.INPUT:
	    if (isOutput()) {
		getAPINode().removeFromOutputs();
	    }
	    getAPINode().addToInputs();
	    break;
	case Node.OUTPUT:
	    if (isInput()) {
		getAPINode().removeFromInputs();
	    }
	    getAPINode().addToOutputs();
	    break;
	default:
	    break;
	}
	// updateInstances receives the new type while interfaceType still holds the old one; the field
	// is set only afterwards.
	updateInstances(type);
	interfaceType = type;

	updateColor();
	setStroke();
	repaint();

	panel.containsUnsavedChanges(true);
    }

    /**
     * Removes the bindings of this input node and the links from the output
     * clones of this output node in all instances.
     * <p>
     * 
     * @exception ExceptionGarveren
     */
    protected void removeLinks() throws ExceptionGarveren {
	// Domains have no instances, so there is nothing to unbind.
	if (home instanceof Domain) {
	    return;
	}

	NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	for (COM.garveren.HAPI.Node n : instances) {
	    COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;
	    NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getHome());

	    InstanceNode guiInstance = (InstanceNode) panel.getNode(instance);
	    if (isInput() && instance.getInput(getAPINode()) != null) {
		Rectangle r = unbind(guiInstance);
		panel.repaint(r);
	    } else if (isOutput()) {
		Rectangle r = deleteCloneLinks(guiInstance);
		panel.repaint(r);
	    }
	}
    }
    
    /**
     * Called when creating a clone of an interface node. The interface type of
     * the clone is set to the interface type of the original.
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void createInterfaceType() throws ExceptionGarveren {
	// cloneOf is itself a copy, so the type is taken from the node that copy was made of.
	setInterfaceType(cloneOf.cloneOf.interfaceType);
    }

    /**
     * Called when changing the interface type of a node. All instances
     * containing a corresponding interfaceNode (if any) are updated and
     * repainted.
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    private void updateInstances(int type) throws ExceptionGarveren {
	if (home instanceof Domain || home == null) {
	    return;
	}
	NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	for (COM.garveren.HAPI.Node n : instances) {
	    COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;
	    NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getHome());
	    InstanceNode guiInstance = (InstanceNode) panel.getNode(instance);

	    // The repaint area covers the instance both before and after the change.
	    Rectangle updateRectangle = new Rectangle(guiInstance.boundingBox);
	    Rectangle changedArea = guiInstance.update(this, type);
	    updateRectangle.add(changedArea);
	    panel.repaint(updateRectangle);
	}
    }

    /**
     * Informs all instances of a class node that an interface node has changed
     * name or label.
     * 
     * @param property
     * @param label
     * @exception ExceptionGarveren
     */
    private void updateInstances(String property, String label) throws ExceptionGarveren {
	if (home instanceof Domain) {
	    return;
	}
	NodeList instances = ((COM.garveren.HAPI.Class) home).getInstances();
	try {
	    // Each instance's interface node follows the change. Output clones are named
	    // "<instance>_<name>": instance I1 and name A give I1_A.
	    for (COM.garveren.HAPI.Node n : instances) {
		COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;
		NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getHome());

		InstanceNode guiInstance = (InstanceNode) panel.getNode(instance);
		Node outpu = guiInstance.getInterfaceNode(this);

		// Update name, label and also API Node as appropiate:
		if (property.equals("name")) {

		    if (outpu.isOutputClone()) {
			outpu.name = guiInstance.getName() + "_" + label;

			outpu.label = label;
		    } else {
			outpu.name = label;
		    }
		    if (outpu.getAPINode() != null
			    && outpu.getAPINode() != getAPINode()) {
			outpu.getAPINode().setName(guiInstance.getName() + "_" + label);
		    }
		} else {

		    // A label change strips the "<instance>_" prefix from the clone's name: I1_A becomes A
		    // (index 3).
		    if (outpu != null && guiInstance != null && outpu.name != null
			    && guiInstance.name != null
			    && outpu.name.contains(guiInstance.name)) {
			int index = guiInstance.name.length() + 1;
			if (index > 0 && index < outpu.name.length()) {
			    outpu.name = outpu.name.substring(index);
			}
		    }
		    outpu.label = label;
		}

		panel.repaint(outpu);
	    }
	} catch (ExceptionTwice exTwice) {
	    // On a duplicate name every clone is set back to this.name and the exception is rethrown.
	    // this.name still holds the old name because setName assigns it only after this call.
	    try {
		for (COM.garveren.HAPI.Node n : instances) {
		    COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) n;
		    NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getHome());

		    InstanceNode guiInstance = (InstanceNode) panel
			    .getNode(instance);
		    Node outpu = guiInstance.getInterfaceNode(this);
		    outpu.name = this.name;
		    // Restore the old name in the API Node:

		    if (outpu.getAPINode() != null) {
			outpu.getAPINode().setName(guiInstance.getName() + "_" + name);
		    }
		}
	    } catch (Exception e) {
	    }
	    throw exTwice;
	}
    }

    /**
     * Deletes the binding of this Node in the given instance.
     * <p>
     * 
     * @param instance
     * @return The area to repaint
     * @exception ExceptionGarveren
     */
    private Rectangle unbind(InstanceNode instance) throws ExceptionGarveren {
	COM.garveren.HAPI.Node apiNode = ((COM.garveren.HAPI.InstanceNode) instance
		.getAPINode()).getInput(getAPINode());
	// No bound parent means there is nothing to repaint, so an empty rectangle is returned.
	if (apiNode == null) {
	    return new Rectangle();
	}
	NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(instance.getAPINode().getHome());

	Link link = getBond(apiNode, instance);
	if (link != null) {
	    panel.linkList.remove(link);
	    return link.kill();
	}
	return new Rectangle();
    }

    /**
     * Deletes all links from the output clone of this node inside the given
     * instance.
     * <p>
     * 
     * @exception ExceptionGarveren
     */
    private Rectangle deleteCloneLinks(InstanceNode instance) throws ExceptionGarveren {
	Rectangle updateRectangle = null;
	LinkedList list = GarverenGUIFrame.getNetworkPanel(instance.home).linkList;
	Node parent = getOutputClone(instance);

	for (ListIterator it = list.listIterator(); it.hasNext();) {
	    Link l = (Link) it.next();
	    // Every link leaving this node's output clone is killed and removed, and the repaint area
	    // grows with each one.
	    if (l.parent == parent) {
		if (updateRectangle == null) {
		    updateRectangle = new Rectangle(l.kill());
		} else {
		    updateRectangle.add(l.kill());
		}
		it.remove();
	    }
	}
	if (updateRectangle != null) {
	    return updateRectangle;
	}
	return new Rectangle();
    }

    protected Node getOutputClone(InstanceNode instance) throws ExceptionGarveren {
	for (Node clone : instance.outputs) {

	    // The clone is matched through the API master relation; a missing clone is reported and
	    // null returned.
	    if (clone.getAPINode().getMaster() == getAPINode()) {
		return clone;
	    }
	}
	new GarverenGUIError("Node.getOutPutClone", GarverenGUIConstants
		.get("Output_clone_not_found")
		+ "!");
	return null;
    }

    /**
     * Returns the output clone of this Node in the given instance.
     * <p>
     * 
     * @param apiNode
     *                The instance node
     * @return
     * @exception ExceptionGarveren
     */
    protected COM.garveren.HAPI.Node getOutputClone(COM.garveren.HAPI.Node apiNode)
	    throws ExceptionGarveren {
	NodeList outs = ((COM.garveren.HAPI.InstanceNode) apiNode).getOutputs();
	for (COM.garveren.HAPI.Node node : outs) {
	    if (node.getMaster() == getAPINode()) {
		return node;
	    }
	}
	new GarverenGUIError("Node.getOutPutClone", GarverenGUIConstants
		.get("Output_clone_not_found")
		+ "!");
	return null;
    }

    /**
     * Returns the link between the given node and the input node of this Node
     * in the given instance.
     * <p>
     * 
     * @param apiNode
     * @param instance
     * @return
     * @exception ExceptionGarveren
     */
    private Link getBond(COM.garveren.HAPI.Node apiNode, InstanceNode instance)
	    throws ExceptionGarveren {
	NetworkPanel panel = GarverenGUIFrame.getNetworkPanel(apiNode.getHome());

	Node inputNode = panel.getNode(apiNode);
	Node instanceNode = panel.getInputNode(getAPINode(), instance);
	for (Link l : panel.linkList) {
	    // The binding is the link from the bound parent to this input's clone in the given
	    // instance.
	    if (l.parent == inputNode && l.child == instanceNode) {
		return l;
	    }
	}
	new GarverenGUIError("Node.getBond", GarverenGUIConstants.get("Bond_not_found"));
	return null;
    }

    // Functional access
    /**
     * Returns a list with references to all the Nodes that are Children of a
     * Node. A parent inside an instance counts as its host. keepHosts says if
     * a child inside an instance should be added as its host node.
     * <p>
     * 
     * @param keepHosts
     *                Description of the Parameter
     * @return The children value
     */
    protected LinkedList<Node> getChildren(boolean keepHosts) {
	LinkedList children = new LinkedList();
	for (Link link : panel.linkList) {
	    // A link from a node inside an instance counts as coming from its host. Children inside an
	    // instance are left out, or are given as their host when keepHosts is set.
	    Node parent = link.parent.host == null ? link.parent : (Node) link.parent.host;
	    if (parent == this) {

		if (link.child.host == null) {
		    children.add(link.child);
		} else if (keepHosts) {
		    children.add(link.child.host);
		}
	    }
	}
	return children;
    }

    /**
     * Returns a list with references to all the Nodes that are Children of a
     * Node.
     * <p>
     * 
     * @return The children value
     */
    protected LinkedList<Node> getChildren() {
	return getChildren(false);
    }

    /**
     * Returns a list with references to all the Nodes that are Parents of a Node.
     * <p>
     * 
     * @return The parents value
     */
    protected LinkedList<Node> getParents() {
	return getParents(false);
    }

    /**
     * Returns a list with references to all the Nodes that are Parents of a Node.
     * If the parent is a clone of a clone, then the original node is the
     * entry added to the list.
     * <p>
     * 
     * @return See description above
     * @see getParents()
     */
    protected LinkedList<Node> getOriginalParents() {
	return getParents(true);
    }

    /**
     * Returns a list with references to all the Nodes that are Parents of a Node.
     * <p>
     * 
     * @param originalParent
     *                The original parent
     * @return The parents value
     */
    private LinkedList<Node> getParents(boolean originalParent) {
	LinkedList parents = new LinkedList();
	for (Link link : panel.linkList) {
	    if (link.child == this) {
		// With originalParent, a parent that is a copy of a copy is replaced by the node two
		// cloneOf steps up.
		if (originalParent && link.parent.cloneOf != null
			&& link.parent.cloneOf.cloneOf != null) {
		    parents.add(link.parent.cloneOf.cloneOf);
		} else {
		    parents.add(link.parent);
		}
	    }
	}
	return parents;
    }

    /**
     * Returns the name (as a string) of the Node.
     * 
     * @return The name value
     */
    protected String getName() {
	return name;
    }

    /**
     * Returns the label (as a string) of the Node.
     * 
     * @return The label value
     */
    protected String getLabel() {
	return label;
    }

    /**
     * Tests a string to see if it holds only allowed characters in a name for a
     * Node.
     * 
     * @param newName
     *                The string to be tested
     * @return true if newName contains only allowed characters.
     */
    protected static boolean nameIsLegal(String newName) {
	return NetworkNamingPane.nameIsLegal(newName);
    }

    /**
     * The name typed in the text field is illegal. This function pops up a
     * warning window explaining how to name nodes.
     * 
     * @param parent
     *                The name assignment dialog. This is used solely as parent
     *                component
     */
    protected static void illegalName(Component parent) {
	NetworkNamingPane.illegalName(parent, 4);
    }

    /**
     * Changes the name of the Node. Everything that needs to be done in order to
     * keep consistency in the underlying net and whatever is necessary to show
     * name changes is done.
     * <p>
     * 
     * @param changedName
     *                The new name for the node.
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void setName(String changedName) throws ExceptionGarveren {
	// Interface nodes are left unrenamed when the panel reports an OOBN problem.
	if (isInterface() && panel.checkForOOBNTrouble()) {
	    return;
	}

	// Parents keep child names in HR_LinkGroup, so the old name is replaced there.
	Iterator it = getParents().iterator();
	while (it.hasNext()) {
	    Node node = (Node) it.next();
	    if (node.getAPINode().getAttribute("HR_LinkGroup") != null) {
		node.getAPINode().setAttribute("HR_LinkGroup", GarverenGUIUtils
			.replaceNameLinkGroup(node.getAPINode().getAttribute(
				"HR_LinkGroup"), getAPINode().getName(), changedName));
	    }
	}

	// The API rename comes first. If it throws, this.name and the instances stay unchanged.
	getAPINode().setName(changedName);
	// If the node is a input or output node, then all the instances
	// need the new name too and should be updated:
	if (isInterface()) {
	    try {
		updateInstances("name", changedName);
	    } catch (ExceptionTwice et) {
		getAPINode().setName(this.name);
		throw et;
	    }
	}

	if (!name.equals(changedName)) {
	    panel.containsUnsavedChanges(true);
	    this.name = changedName;
	}
	updateTable();
    }

    /**
     * Changes the label of the Node. Everything that needs to be done in order to
     * keep consistency in the underlying net and whatever is necessary to show
     * label changes is done.
     * <p>
     * 
     * @param newLabel
     *                The new label for nod
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected void setLabel(String newLabel) throws ExceptionGarveren {
	getAPINode().setLabel(newLabel);

	// a change to an interface node must also be reflected in the
	// instances:
	if (interfaceType != ORDINARY) {
	    updateInstances("label", newLabel);
	}

	// Check if the old label and new label are equal:
	if (!label.equals(newLabel)) {
	    panel.containsUnsavedChanges(true);
	    this.label = newLabel;
	}

    }

    protected void setMonitorLocation(double multiplier, boolean isInstanceNode) {
	double width = monitor.getWidth();
	double height = monitor.getHeight();
	double x = monitor.getX();
	double y = monitor.getY();

	Point monitorCenter = new Point((int) (x + width / multiplier / 2),
		(int) (y + height / multiplier / 2));

	Point nodeCenter = isInstanceNode ? new Point((int) (center.x / multiplier),
		(int) (center.y / multiplier)) : new Point((int) center.x,
		(int) center.y);

	// A monitor whose center is within 10 px of the node's center snaps onto it. A 100 x 60
	// monitor at (45, 75) has its center at (95, 105), about 7 px from a node centered at (100,
	// 100), so it moves to (50, 70).
	if (monitorCenter.distance(nodeCenter) < MAX_MONITOR_STICKING_DISTANCE) {
	    monitor.setLocation((int) (center.x - width / 2),
		    (int) (center.y - height / 2));
	} else {
	    if (null == this.monitorCenter) {
		this.monitorCenter = new Point2D.Double(
			x + width / 2,
			y + height / 2);
	    }

	    // The remembered center moves only when the monitor is more than 10 px away from it;
	    // smaller moves keep the old remembered center.
	    if (this.monitorCenter.distance(monitorCenter) > MAX_MONITOR_STICKING_DISTANCE) {
		this.monitorCenter.setLocation(monitorCenter.x, monitorCenter.y);
	    }

	    // Instance monitors are instead scaled by multiplier from their current position.
	    if (isInstanceNode) {
		monitor.setLocation((int) (multiplier * x), (int) (multiplier * y));
	    } else {
		monitor.setLocation((int) ((this.monitorCenter.x - width / 2)),
			(int) ((this.monitorCenter.y - height / 2)));
	    }
	}
    }

    protected void setMonitorLocation(boolean reset) {
	// The default place centers the monitor on the node; it is computed on first use or on reset.
	// The stored location is clamped to non-negative only after the monitor was placed, so only
	// later calls see the clamped value.
	if (monitorLocation == null || reset) {
	    monitorLocation = new Point(
		    (int) (center.x - monitor.getWidth() / 2),
		    (int) (center.y - monitor.getHeight() / 2));

	    setMonitorLocation(monitorLocation);
	} else {
	    setMonitorLocation(monitorLocation);
	}
	monitorLocation.x = Math.max(monitorLocation.x, 0);
	monitorLocation.y = Math.max(monitorLocation.y, 0);
    }

    protected Point getMonitorLocation() {
	return monitorLocation;
    }

    protected void setPoliciesWindowLocation(Point location) {
	policiesWindow.setLocation(location.x, location.y);
    }

    protected void setMonitorLocation(Point location) {
	monitor.setLocation(location.x, location.y);
	if (monitorLocation == null) {
	    monitorLocation = new Point();
	}
	// The stored location is a separate Point, and the caller's point is copied into it.
	monitorLocation.setLocation(location);
    }

    protected void closeMonitor() {
	monitor.setVisible(false);
    }

    /**
     * Is it possible to go from this Node to a Node without using the given
     * link?
     * 
     * @param node
     *                The Node to test for a path to
     * @param link
     *                The link to ignore
     * @return true if it is possible to go from this to node.
     */
    protected boolean directedPath(Node node, Link link) {
	// Marks on every node in the panel are cleared first. The search relies on them to visit each
	// node once and to stop on cycles.
	for (Node n : panel.nodeList) {
	    n.marked = false;
	}
	return directedPathExists(node, link);
    }

    /**
     * Is it possible to go from this Node to a Node in the panel?
     * 
     * @param node
     *                The Node to test for a path to
     * @return true if it is possible to go from this to node.
     */
    protected boolean directedPath(Node node) {
	for (Node n : panel.nodeList) {
	    n.marked = false;
	}
	return directedPathExists(node, null);
    }

    /**
     * Is it possible to go from this Node to a Node without using a specific
     * link?
     * 
     * @param node
     *                The Node to test for a path to
     * @param link
     *                A Link to ignore, or null
     * @return true if it is possible to go from this to node.
     */
    private boolean directedPathExists(Node node, Link link) {
	for (Node child : getChildren(true)) {
	    if (child.marked == false) {
		// The ignored link is skipped only when it is exactly this node to this child. Paths
		// through instances use getChildren(true), so they run through the host node.
		if (link == null || link.parent != this || link.child != child) {
		    child.marked = true;
		    if (child == node || child.directedPathExists(node, link)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    // functional access to the Model part
    /**
     * Returns a model for the given nodes, taken from the Node's table if it
     * has one, otherwise created for the APINode.
     * <p>
     * 
     * @param nodes
     *                The nodes in model.
     * @return The model of the Node
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    protected Model getModel(NodeList nodes) throws ExceptionGarveren {
	// An open table supplies its own model; otherwise a new Model is built on the API node.
	return table != null ? table.getModel(nodes) : new Model(getAPINode(), nodes);
    }

    /**
     * Gives the number of states for a discrete Node. Continuous Nodes will
     * return the sum of continuous parents plus 2 (coefficient for each parent,
     * intercept and variance).
     * <p>
     * 
     * @return Description of the Return Value
     */
    protected long numberOfStates() {
	long noSt = 0;
	try {
	    // A continuous node with 3 continuous parents gives 5: three coefficients, the intercept
	    // and the variance. Errors give 0.
	    if ((type == DISCRETE_CHANCE) || (type == DISCRETE_DECISION)
		    || (type == DISCRETE_FUNCTION)) {
		noSt = ((COM.garveren.HAPI.DiscreteNode) getAPINode()).getNumberOfStates();
	    } else if (type == CONTINUOUS_CHANCE) {
		// Coefficient for all continuous parents +
		// 1 (intercept) + 1 (variance):
		noSt = 2 + numberOfContinuousParents();
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noSt;
    }

    /**
     * Gives the number of state in the parents.
     * <p>
     * 
     * @return Description of the Return Value
     */
    protected long numberOfParentStates() {
	if (isInstance()) {
	    return 0;
	}
	// Product of the discrete parents' state counts; no discrete parent gives 1, and parents with
	// 2 and 3 states give 6.
	long noPaSt = (long) 1;
	COM.garveren.HAPI.Node parent;
	try {
	    NodeList pa = apiNode.getParents();
	    Iterator iterator = pa.iterator();
	    while (iterator.hasNext()) {
		parent = (COM.garveren.HAPI.Node) iterator.next();
		if (parent instanceof COM.garveren.HAPI.DiscreteNode) {
		    noPaSt *= ((COM.garveren.HAPI.DiscreteNode) parent).getNumberOfStates();
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noPaSt;
    }

    /**
     * Gives the number of continuous parents.
     * <p>
     * 
     * @return Description of the Return Value
     */
    protected int numberOfContinuousParents() {
	int noPa = 0;
	COM.garveren.HAPI.Node parent;
	NodeList pa;
	try {
	    pa = apiNode.getParents();
	    Iterator iterator = pa.iterator();
	    while (iterator.hasNext()) {
		parent = (COM.garveren.HAPI.Node) iterator.next();
		if (parent instanceof COM.garveren.HAPI.ContinuousChanceNode) {
		    noPa++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noPa;
    }

    /**
     * Gives the number of continuous children.
     * <p>
     * 
     * @return
     */
    protected int numberOfContinuousChildren() {
	int noChildren = 0;
	NodeList cn;
	try {
	    cn = apiNode.getChildren();
	    for (COM.garveren.HAPI.Node n : cn) {
		if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
		    noChildren++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noChildren;
    }

    /**
     * Gives the number of decision children.
     * <p>
     * 
     * @return
     */
    protected int numberOfDecisionChildren() {
	int noChildren = 0;
	NodeList cn;
	try {
	    cn = apiNode.getChildren();
	    for (COM.garveren.HAPI.Node n : cn) {
		if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    noChildren++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noChildren;
    }

    protected int numberOfDecisionParents() {
	int noParents = 0;
	NodeList pn;
	try {
	    pn = apiNode.getParents();
	    for (COM.garveren.HAPI.Node n : pn) {
		if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		    noParents++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noParents;
    }

    /**
     * Gives the number of utility children.
     * <p>
     * 
     * @return
     */
    protected int numberOfUtilityChildren() {
	int noChildren = 0;
	NodeList cn;
	try {
	    cn = apiNode.getChildren();
	    for (COM.garveren.HAPI.Node n : cn) {
		if (n instanceof COM.garveren.HAPI.UtilityNode) {
		    noChildren++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noChildren;
    }

    /**
     * Gives the number of output children.
     * <p>
     * 
     * @return
     */
    protected int numberOfOutputChildren() {
	int noChildren = 0;
	NodeList cn;
	try {
	    cn = apiNode.getChildren();
	    for (COM.garveren.HAPI.Node n : cn) {

		if (isOutput(n)) {
		    noChildren++;
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noChildren;
    }

    protected boolean canDoVOI() {		
	    return this instanceof DiscreteChanceNode;
    }
    
    protected boolean canDoDSeparation() {
	return !((this instanceof InstanceNode)
				|| (this instanceof DiscreteDecisionNode)
				|| (this instanceof UtilityNode)
				|| (this instanceof FunctionNode) || (this instanceof DiscreteFunctionNode));
    }
    
    /**
     * Check whether a node can be absorbed or not.
     * 
     * @return
     */
    protected boolean canBeAbsorbed() {
	// Only discrete chance nodes qualify: without utility, decision or continuous children,
	// neither input nor bound, and not a temporal clone. An attribute error counts as absorbable.
	if (this instanceof DiscreteChanceNode
		&& numberOfUtilityChildren() <= 0
		&& numberOfDecisionChildren() <= 0
		&& numberOfContinuousChildren() <= 0
		&& !(isInput() || isBound())) {
	    try {
		return getAPINode().getAttribute("HR_CDVT_parent") == null;
	    } catch (ExceptionGarveren eh) {
		new GarverenGUIError(eh);
		return true;
	    }
	}
	return false;
    }

    /**
     * Description of the Method
     * <p>
     * 
     * @return The pdagParentStates value
     */
    protected long numberOfPdagParentStates() {
	long noPaSt = (long) 1;
	try {
	    NodeList pa = apiNode.getPdagParents();
	    for (COM.garveren.HAPI.Node n : pa) {
		if (n instanceof COM.garveren.HAPI.DiscreteNode) {
		    noPaSt *= ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates();
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return noPaSt;
    }

    /**
     * Return label either "Table size" or "CPT size" with the number of
     * entries in the table.
     */
    protected String getTableSizeLabel() {
	String label = "";
	if (isDiscreteChance()) {
	    label += GarverenGUIConstants.get("CPT_size");
	} else if (isContinuousChance()) {
	    label += GarverenGUIConstants.get("Table_size");
	}
	label += " = " + getCPTSize();
	return label;
    }

    /**
     * Return the size (number of entries) in the table (utility node) or CPT.
     */
    private long getCPTSize() {
	// A utility table has one entry per parent combination. Other tables multiply that by the
	// node's states: 4 states and parents of 2 and 3 states give 24.
	if (isUtility()) {
	    return numberOfParentStates();
	}
	return (numberOfStates() * numberOfParentStates());
    }

    protected void cantCopyTable() {
	new JOptionPane();
	JOptionPane.showMessageDialog(panel,
		GarverenGUIConstants.get("PASTE_TABLE_ERROR") + cloneOf.name, GarverenGUIConstants
			.get("MISCELLANEOUS_Warning"), JOptionPane.ERROR_MESSAGE);
    }

    // Misc.
    /**
     * Update the Node's position from the API node, rather than vice versa.
     * <p>
     * 
     * @exception ExceptionGarveren
     *                    Description of the Exception
     */
    public void rereadPosition() throws ExceptionGarveren {
	Point2D point = getAPINode().getPosition();
	moveTo(point.getX(), point.getY());
    }

    /**
     * Get a string representing the Node.
     * <p>
     * 
     * @return A nice string representation for the Node.
     */
    public String getString() {
	String text = "";
	// Gives "Label (name)" when a label exists, otherwise just the name; toString returns the same
	// text.
	text = label != null && !label.equals("") ? label + " (" + name + ")" : name;
	return text;
    }

    public String getStringWithNoLineBreaks() {
	return getString().replace("\n", " ");
    }

    public String toString() {
	return getString();
    }

    /**
     * Writes a status line for the selected node that contains the node label in
     * parenthesis.
     */
    public void reportSelection() {
	reportSelection(false);
    }

    /**
     * Writes a status line for the selected node that contains the node label in
     * parenthesis. If includeStatistics is true then the entropy, and average and
     * variance (only for interval and numbered) of the node is also written out.
     * 
     * @param includeStatistics
     */
    public void reportSelection(boolean includeStatistics) {
	String text = getString() + " " + GarverenGUIConstants.get("selected");
	NetworkModel networkOfNode;
	boolean propagated = false;

	try {
	    networkOfNode = getAPINode().getHome();

	    // Statistics count only after a sum propagation on a compiled domain. For class nodes, the
	    // belief bar domain is checked instead.
	    if (networkOfNode instanceof Domain) {
		if (((Domain) networkOfNode).isCompiled()
			&& ((Domain) networkOfNode)
				.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)) {
		    propagated = true;
		}
	    } else if (networkOfNode instanceof COM.garveren.HAPI.Class) {
		if (panel.projectFrame.beliefBars != null) {
		    Domain domain = panel.projectFrame.beliefBars.getDomain();
		    if (domain.isCompiled()
			    && domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)) {
			propagated = true;
		    }
		}
	    }
	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh.getMessage());
	}
	String typeString = "";
	if (isBoolean()) {
	    typeString = GarverenGUIConstants.get("NODE_PROPERTIES_boolean");
	} else if (isNumbered()) {
	    typeString = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");
	} else if (isInterval()) {
	    typeString = GarverenGUIConstants.get("NODE_PROPERTIES_interval");
	} else {
	    typeString = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");
	}

	// Format for continuous node selection is:
	// ContinousNodeName (TableSize = 88, type = continuous,
	// Avg(ContinousNodeName) = ..., Var(ContinousNodeName) = ...)
	// Format for discrete node selection is:
	// DiscreteNodeName (CPTsize = 56, type = labelled/boolean/numbered/interval,
	// states = 56, H(DiscreteNodeName) = ..., Avg(DiscreteNodeName) = ...,
	// Var(DiscreteNodeName) = ...)
	if (isContinuousChance()) {
	    text += " (" + GarverenGUIConstants.get("Table_size") + " = "
		    + getCPTSize() + ", " + GarverenGUIConstants.get("type")
		    + " = " + GarverenGUIConstants.get("continuous");
	    if (!panel.isInEditMode() && propagated) {
		try {
		    COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode) panel.projectFrame.beliefBars
			    .getDomainNodeFor(getAPINode());

		    if (node != null) {
			double mean = node.getMean();
			double variance = node.getVariance();
			text += ", " + GarverenGUIConstants.get("Avg") + " ("
				+ getString() + ") = "
				+ GarverenGUIUtils.printDouble(mean,
					panel.guiFrame.preferences.precision);
			text += ", " + GarverenGUIConstants.get("Var") + " ("
				+ getString() + ") = "
				+ GarverenGUIUtils.printDouble(variance,
					panel.guiFrame.preferences.precision);
		    }
		} catch (ExceptionGarveren eh) {
		    new GarverenGUIError(eh.getMessage());
		}

	    }
	    text += ")";
	}
	if (isDiscreteChance()) {
	    text += " (" + GarverenGUIConstants.get("CPT_size") + " = "
		    + getCPTSize() + ", " + GarverenGUIConstants.get("type")
		    + " = " + typeString + ", "
		    + GarverenGUIConstants.get("states") + " = " + numberOfStates();

	    if (includeStatistics && propagated) {

		COM.garveren.HAPI.DiscreteChanceNode dcnode = (COM.garveren.HAPI.DiscreteChanceNode) panel.projectFrame.beliefBars
			.getDomainNodeFor(getAPINode());

		try {
		    String str = GarverenGUIUtils.printDouble(dcnode.getEntropy(),
			    panel.guiFrame.preferences.precision);
		    text += ", " + "H" + "(" + getString() + ")" + " = "
			    + str;
		} catch (Exception ex) {

		}

	    }
	    // Averages and variances exist only for numbered and interval nodes; a NaN average skips
	    // both.
	    if (includeStatistics && propagated && (isInterval() || isNumbered())) {
		java.lang.Double d = GarverenGUIUtils
			.average((NumericDiscreteNode) panel.projectFrame.beliefBars
				.getDomainNodeFor(getAPINode()));
		if (!d.isNaN()) {
		    text += ", " + GarverenGUIConstants.get("Avg")
			    + " (" + getString() + ") = "
			    + GarverenGUIUtils.printDouble(d.doubleValue(),
				    panel.guiFrame.preferences.precision);
		    d = GarverenGUIUtils
			    .variance((NumericDiscreteNode) panel.projectFrame.beliefBars
				    .getDomainNodeFor(getAPINode()));
		    if (!d.isNaN()) {
			text += ", " + GarverenGUIConstants.get("Var")
				+ " (" + getString() + ") = "
				+ GarverenGUIUtils.printDouble(d.doubleValue(),
					panel.guiFrame.preferences.precision);
		    }
		}

	    }

	    text += ")";
	}
	if (isDecision()) {
	    text += " (" + GarverenGUIConstants.get("Policy_size") + " = "
		    + getCPTSize() + ", " + GarverenGUIConstants.get("type")
		    + " = " + typeString + ", "
		    + GarverenGUIConstants.get("states") + " = " + numberOfStates()
		    + ")";
	}
	if (isDiscreteFunction()) {
	    text += " (" + GarverenGUIConstants.get("type") + " = " + typeString
		    + ", " + GarverenGUIConstants.get("states") + " = "
		    + numberOfStates() + ")";
	}
	if (isUtility()) {
	    text += " (" + GarverenGUIConstants.get("Utility_function_size")
		    + " = " + getCPTSize() + ")";
	}

	try {
	    if (isTemporalClone()) {
		text += ", "
			+ GarverenGUIConstants.get(
				"temporal_clone_of_ARG",
				new String[] { getGUITemporalMaster().getString() });
	    } else if (isTemporalMaster()) {
		text += ", "
			+ GarverenGUIConstants.get(
				"temporal_master_to_ARG",
				new String[] { getGUITemporalClone().getString() });
	    }
	} catch (ExceptionGarveren e) {
	    new GarverenGUIError(e);
	}
	panel.writeStatus(text);
    }

    /**
     * Sets the mode of this Node to the normal (I.e. not marked as a dSeparation
     * Node)
     * 
     * @return if this node has changed mode
     */
    protected boolean setNormalMode() {
	// Returns true if the node was in another mode.
	boolean oldMode = mode != NORMAL_MODE;
	mode = NORMAL_MODE;
	isDSepEvidence = false;
	setEnabled(true);
	highLightColor = Color.black;
	setStroke();
	return oldMode;

    }

    protected boolean isDseparated() {
	return dSeparated;
    }

    /**
     * Sets the mode of this Node to dSeparation.
     * 
     * @return if this node has changed mode
     */
    protected boolean setDSepMode(boolean dSeparated) {
	boolean oldMode = mode != DSEPARATION_MODE;
	mode = DSEPARATION_MODE;

	// The parameter, not the field, picks the highlight: red when separated, green otherwise. The
	// field dSeparated is set by setDSeparated.
	highLightColor = dSeparated ? Color.red : Color.green;
	setStroke();
	return oldMode;
    }

    /**
     * For minimal requisite node set computation
     * 
     * @param gotoRequiste
     */
    protected void setRequisiteMode(boolean gotoRequiste) {
	mode = gotoRequiste ? MINIMZE_LIMID_REQUISITE_MODE
		: MINIMZE_LIMID_NOT_REQUISITE_MODE;
	highLightColor = gotoRequiste ? Color.green : Color.red;
    }

    /**
     * Sets the mode of this Node to markov blanket.
     * 
     * @param gotoMarkov
     * @return if this node has changed mode
     */
    protected boolean setMarkovBlanketMode(boolean gotoMarkov) {
	boolean oldMode = mode != MARKOV_BLANKET_MODE;
	mode = MARKOV_BLANKET_MODE;
	highLightColor = gotoMarkov ? Color.green : Color.red;
	setStroke();
	return oldMode;
    }

    /**
     * Mark this Node as a dSeparated node.
     * 
     * @param gotoDSep
     * @param isEvidence
     * @throws ExceptionGarveren
     */
    protected void setDSeparated(boolean gotoDSep, boolean isEvidence)
	    throws ExceptionGarveren {
	setEnabled(true);
	dSeparated = gotoDSep;
	isDSepEvidence = isEvidence;
	setDSepMode(gotoDSep);

    }

    /**
     * Set the enabled-status of this Node.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
	if (this.enabled == enabled) {
	    return;
	}
	// Disabling saves the text color and paints grey text on white. Enabling restores the colors
	// only if a disable came first, so a node that was never disabled keeps its colors.
	if (!enabled) {
	    oldText = textColor;
	    textColor = Color.gray;
	    actualFillColor = Color.white;
	} else {
	    if (oldText != null) {
		actualFillColor = fillColor;
		textColor = oldText;
	    }
	}
	this.enabled = enabled;
    }
    
    /**
     * The GUI node of the temporal master of the underlying api node, or null
     * if there is none.
     * 
     * @return
     */
    public Node getGUITemporalMaster() throws ExceptionGarveren {
	COM.garveren.HAPI.Node node = getAPINode();
	COM.garveren.HAPI.Node temporalMaster;
	if (node != null && (temporalMaster = node.getTemporalMaster()) != null) {
	    return ((Node) temporalMaster.getGUINode());
	}
	return null;
    }

    /**
     * The GUI node of the temporal clone of the underlying api node, or null
     * if there is none.
     * 
     * @return
     */
    public Node getGUITemporalClone() throws ExceptionGarveren {
	COM.garveren.HAPI.Node node = getAPINode();
	COM.garveren.HAPI.Node temporalClone;
	if (node != null && (temporalClone = node.getTemporalClone()) != null) {
	    return ((Node) temporalClone.getGUINode());
	}
	return null;
    }

    /**
     * Is it possible to make a temporal clone of this Node? The following
     * criteria must hold:
     * <ul>
     * <li>The home class must contain no inputs, outputs or instances.
     * <li>This Node's apiNode may not have a temporal master or a temporal
     * clone already.
     * <li>This Node's apiNode must be a discrete or continuous chance node.
     * </ul>
     * 
     * @return true if a temporal clone can be created for this node.
     */
    public boolean canCreateTemporalClone() {
	boolean canNotify = false;

	boolean noOOBN = false;
	boolean appropiateNode = false;
	boolean noTempClone = false;
	boolean notTempMaster = false;
	try {
	    COM.garveren.HAPI.Node dummy = getAPINode();

	    COM.garveren.HAPI.Class net = dummy.getHomeClass();

	    // Only plain classes qualify. A domain node has no home class, and OOBN classes have
	    // inputs, outputs or instances.
	    if (net == null || net.getInputs().size() != 0
		    || net.getOutputs().size() != 0
		    || net.getInstances().size() != 0) {
		// This must be a OOBN-class or not a class at all:
		return false;
	    }
	    noOOBN = true;

	    notTempMaster = !canNotify && dummy.getTemporalMaster() == null;
	    noTempClone = !canNotify && dummy.getTemporalClone() == null;

	    // A temporal clone may also only be created for
	    // discrete chance or continuous chance nodes:
	    appropiateNode = dummy instanceof COM.garveren.HAPI.DiscreteChanceNode
		    || dummy instanceof COM.garveren.HAPI.ContinuousChanceNode;

	} catch (ExceptionGarveren eh) {
	    new GarverenGUIError(eh);
	    return false;
	}

	return noOOBN && noTempClone && notTempMaster && appropiateNode;
    }

    /**
     * Does this Node's apiNode have a temporal master - this Node is then the
     * clone of a temporal master.
     * 
     * @return
     */
    public boolean isTemporalClone() {
	boolean isClone = false;
	try {
	    // API errors, including a missing API node, count as false.
	    isClone = apiNode.getTemporalMaster() != null;
	} catch (Exception e) {
	}
	return isClone;
    }

    /**
     * Does this Node's apiNode have a temporal clone - this node is then the
     * master of a temporal clone.
     * 
     * @return
     */
    public boolean isTemporalMaster() {
	boolean isMaster = false;
	try {
	    isMaster = apiNode.getTemporalClone() != null;
	} catch (Exception e) {
	}
	return isMaster;
    }

    // Comparable interface.
    /**
     * Compares the Nodes by name.
     * <p>
     * 
     * @param node
     *                Comparable node
     * @return Description of the Return Value
     */
    public int compareTo(Node node) {
	// Orders by name only, so two nodes with equal names compare equal.
	return getName().compareTo(node.getName());
    }

    /**
     * Determines whether a special warning should be given before absorption of
     * this node.
     * 
     * @return
     */
    protected boolean giveAbsorbWarning() {
	// A warning is needed if this node or any child has a model, an experience table or a fading
	// table. Errors count as no warning.
	try {
	    // Check for model on this node
	    boolean hasAnyTable = getAPINode().getModel() != null;
	    if (!hasAnyTable) {
		// In this case there is no model for this node,
		// but there can exist a experience/fading table
		// structure.
		hasAnyTable = (getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode)
			&& (((COM.garveren.HAPI.DiscreteChanceNode) getAPINode())
				.hasExperienceTable() || ((COM.garveren.HAPI.DiscreteChanceNode) getAPINode())
				.hasFadingTable());
	    }

	    // In this case there is not a model on this node, so
	    // check children if any of them have a model
	    if (!hasAnyTable) {
		for (Node node : getChildren()) {
		    hasAnyTable = (node.getAPINode().getModel() != null)
			    || ((node.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode)
				    && (((COM.garveren.HAPI.DiscreteChanceNode) node
					    .getAPINode())
					    .hasExperienceTable() || ((COM.garveren.HAPI.DiscreteChanceNode) node
					    .getAPINode())
					    .hasFadingTable()));

		    if (hasAnyTable) {
			return true;
		    }

		}
	    }
	    return hasAnyTable;

	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
    }

    /**
     * Absorb this Node by reversing all links to its children.
     * <p>
     * 
     * @return A list with the links, ending with null if a reversal failed,
     *         or null if the user cancelled.
     */
    public LinkedList<Link> absorb() throws ExceptionGarveren {
	if (giveAbsorbWarning()) {
	    if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants
		    .get("MENU_EDIT_Reverse_will_erase"), GarverenGUIConstants
		    .get("MISCELLANEOUS_Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
		return null;
	    }
	}

	LinkedList links = new LinkedList();
	// Gather up all links from this to children
	for (Link l : panel.linkList) {
	    // Links are collected with the host standing in for parents inside instances; links into
	    // instances are left out.
	    Node parent = l.parent.host == null ? l.parent : l.parent.host;
	    if (parent == this && l.child.host == null) {
		links.add(l);
	    }
	}
	// Initialize resurrect_list, containing all links before reverse
	LinkedList commands = new LinkedList(links);
	try {
	    // Make the reversal of all links
	    while (links.size() > 0) {
		ListIterator it = links.listIterator();
		while (it.hasNext()) {
		    Link link = (Link) it.next();
		    int result = link.reverse(commands, false);

		    if (result == 0) {
			it.remove();
		    } else if (result == -1) {
			// Add null to resurrect_list to mark the failure
			commands.add(null);
			return commands;
		    }
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return commands;
    }

    /**
     * Returns a list of all links that are directly connected to this node
     * either as parent or as child.
     */
    public LinkedList<Link> getAllLinks() {
	LinkedList links = new LinkedList();
	for (Link l : panel.linkList) {
	    Node child = l.child.host == null ? l.child : l.child.host;
	    if (child == this) {
		links.add(l);
	    } else {
		Node parent = l.parent.host == null ? l.parent : l.parent.host;
		if (parent == this) {
		    links.add(l);
		}
	    }
	}
	return links;
    }

    /**
     * Converts this node into a decision node if possible.
     * 
     * @return The converted node or <code>null</code> if the node could not be
     *         converted.
     * @throws ExceptionGarveren
     */
    public Node convertNodeToDecision() throws ExceptionGarveren {
	try {
	    COM.garveren.HAPI.Node node = getAPINode();

	    Node newNode = null;
	    // The casts assume the API node is a discrete chance node. A node with experience or
	    // fading tables is refused with a message, and the method then returns null.
	    boolean hasExperienceTable =
		    ((COM.garveren.HAPI.DiscreteChanceNode)node).hasExperienceTable();
	    boolean hasFadingTable = ((COM.garveren.HAPI.DiscreteChanceNode) node)
		    .hasFadingTable();
	    if (hasExperienceTable && hasFadingTable) {
		JOptionPane
			.showMessageDialog(
				null,
				GarverenGUIConstants
					.get("CANNOT_CONVERT_BECAUSE_HAS_FADING_AND_EXPERIENCE"),
				GarverenGUIConstants.get("CONVERSION_ERROR"),
				JOptionPane.ERROR_MESSAGE);
	    }

	    else if (hasExperienceTable) {
		JOptionPane.showMessageDialog(null, GarverenGUIConstants
			.get("CANNOT_CONVERT_BECAUSE_HAS_EXPERIENCE"),
			GarverenGUIConstants.get("CONVERSION_ERROR"),
			JOptionPane.ERROR_MESSAGE);
	    }

	    else if (hasFadingTable) {
		JOptionPane.showMessageDialog(null, GarverenGUIConstants
			.get("CANNOT_CONVERT_BECAUSE_HAS_FADING"),
			GarverenGUIConstants.get("CONVERSION_ERROR"),
			JOptionPane.ERROR_MESSAGE);
	    }

	    // Decision nodes are not allowed next to continuous nodes, the same rule that clone(panel,
	    // location) enforces.
	    boolean canConvert = node instanceof COM.garveren.HAPI.DiscreteChanceNode
		&& !panel.containsContinuousNodes()
		&& !hasExperienceTable && !hasFadingTable;
	    if (canConvert) {
		LinkedList links = getAllLinks();
		Rectangle updateRect = getBoundingBox(false);
		for (Link link : (LinkedList<Link>)links) {
		    updateRect.add(link.getBoundingBox());
		}
		boolean tableWasDisplayed = getTable() != null;
		panel.selectedNodes.remove(this);
		// This node leaves the panel lists before the new API node is built. On an ExceptionGarveren
		// it is put back into nodeList and the exception is rethrown.
		panel.nodeList.remove(this);
		disposeTable();
		COM.garveren.HAPI.DiscreteDecisionNode apiNode = null;
		if (node instanceof LabelledDCNode) {
		    apiNode = new LabelledDDNode((COM.garveren.HAPI.DiscreteNode) node);
		} else if (node instanceof BooleanDCNode) {
		    apiNode = new BooleanDDNode((COM.garveren.HAPI.DiscreteNode) node);

		}
		else if (node instanceof NumberedDCNode) {
		    apiNode = new NumberedDDNode((COM.garveren.HAPI.DiscreteNode) node);

		}
		else if (node instanceof IntervalDCNode) {
		    apiNode = new IntervalDDNode((COM.garveren.HAPI.DiscreteNode) node);

		    
		}
		newNode = new DiscreteDecisionNode(panel,
			apiNode);
		panel.selectedNodes.add(newNode);
		// Existing links are moved to the new node in place, so they keep their identity and their
		// position in linkList.
		for (Link link : (LinkedList<Link>)links) {
		    if (link.parent == this) {
			link.parent = newNode;
		    } else if (link.child == this) {
			link.child = newNode;
		    }
		    link.computePoints();
		}
		panel.updateTableNodesList();
		panel.repaintRectangle(updateRect);
		if (tableWasDisplayed) {
		    newNode.showTable();
		}
	    }
	    return newNode;
	} catch (ExceptionGarveren ex) {
	    ex.printStackTrace();
	    panel.nodeList.add(this);
	    throw ex;
	}
    }
    
    /**
     * Converts this node into a chance node if possible.
     * 
     * @return The converted node or <code>null</code> if the node could not be
     *         converted.
     */
    public Node convertNodeToChance() throws ExceptionGarveren {
	try {
	    COM.garveren.HAPI.Node node = getAPINode();
	    Node newNode = null;
	    // Only decision nodes are converted; all others return null. Links and tables are handled
	    // as in convertNodeToDecision.
	    if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
		LinkedList links = getAllLinks();
		Rectangle updateRect = getBoundingBox(false);
		for (Link link : (LinkedList<Link>) links) {
		    updateRect.add(link.getBoundingBox());
		}
		boolean tableWasDisplayed = getTable() != null;
		panel.selectedNodes.remove(this);
		panel.nodeList.remove(this);
		disposeTable();
		COM.garveren.HAPI.DiscreteChanceNode apiNode = null;
		if (node instanceof LabelledDDNode) {
		    apiNode = new LabelledDCNode((COM.garveren.HAPI.DiscreteNode) node);
		} else if (node instanceof BooleanDDNode) {
		    apiNode = new BooleanDCNode((COM.garveren.HAPI.DiscreteNode) node);

                } else if (node instanceof NumberedDDNode) {
		    apiNode = new NumberedDCNode((COM.garveren.HAPI.DiscreteNode) node);
                } else if (node instanceof IntervalDDNode) {
		    apiNode = new IntervalDCNode((COM.garveren.HAPI.DiscreteNode) node);
                }
		newNode = new DiscreteChanceNode(panel, apiNode);
		panel.selectedNodes.add(newNode);
		for (Link link : (LinkedList<Link>) links) {
		    if (link.parent == this) {
			link.parent = newNode;
		    } else if (link.child == this) {
			link.child = newNode;
		    }
		    link.computePoints();
		}
		panel.updateTableNodesList();
		panel.repaintRectangle(updateRect);
		if (tableWasDisplayed) {
		    newNode.showTable();
		}
	    }
	    return newNode;
	} catch (ExceptionGarveren ex) {
	    ex.printStackTrace();
	    panel.nodeList.add(this);
	    throw ex;
	}
    }

    /**
     * Returns the instance node that has this Node as an input or output, or
     * null if there is none.
     * 
     * @return
     */
    protected InstanceNode getContainingInstance() {
	LinkedList list = panel.getInstanceNodes();
	InstanceNode instance = null;
	Iterator n = list.iterator();

	while (n.hasNext()) {
	    instance = (InstanceNode) n.next();
	    // An instance contains this node when it lists it among its input or output clones; the
	    // first such instance is returned.
	    if (instance.inputs.contains(this)
		    || instance.outputs.contains(this)) {
		return instance;
	    }
	}
	return null;
    }

    // The BoundingBox is the area around the node, enlarged by the maximal pen
    // size on every side so that the drawn stroke is covered.
    protected class BoundingBox extends Rectangle {
	protected final static int maxPenSize = 9;

	public BoundingBox(double x, double y, double width, double height) {
	    setBounds((int) x, (int) y, (int) width, (int) height);
	}

	public void setBounds(int x, int y, int width, int height) {
	    // Every stored rectangle is padded by maxPenSize on each side. A node at (50, 40) of size
	    // 80 x 60 is stored as (41, 31, 98, 78); getBounds(true) undoes the padding.
	    super.setBounds(x - maxPenSize, y - maxPenSize,
		    width + maxPenSize + maxPenSize
		    , height + maxPenSize + maxPenSize);
	}

	public void setBounds(double x, double y, double width, double height) {
	    setBounds((int) x, (int) y, (int) width, (int) height);
	}

	public Rectangle getBounds(boolean exact) {
	    if (!exact) {
		return super.getBounds();
	    }
	    return new Rectangle(x + maxPenSize, y + maxPenSize,
		    width - maxPenSize - maxPenSize, height - maxPenSize
			    - maxPenSize);
	}

	public void setLocation(double x, double y) {
	    // setLocation and setSize apply the same padding, so callers always pass the node's own
	    // geometry. Values are truncated to int.
	    super.setLocation((int) x - maxPenSize, (int) y - maxPenSize);
	}

	public void setSize(double width, double height) {
	    super.setSize((int) (width
		    + 2 * maxPenSize), (int) (height
		    + 2 * maxPenSize));
	}
    }

	
}
