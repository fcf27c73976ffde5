package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionTwice;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * GUI view of an instance node: a rounded box for an instance of another class. When expanded, it
 * also shows one interface node per input (top row or left column) and per output (bottom row or
 * right column). Interface nodes are in panel.nodeList only while the instance is expanded.
 */
public class InstanceNode extends Node {
    private Domain instance = null;
    protected COM.garveren.HAPI.Class instanceOf = null;
    /**
     * Defaults to collapsed. A stored HR_isCollapsed attribute overrides this, and any value other
     * than "true" means expanded.
     */
    private boolean isCollapsed = true;
    /**
     * Collapsed size in scaled pixels. While expanded, width/height hold the computed expanded
     * size, so this pair is the only record of the collapsed size.
     */
    protected double collapsedWidth;
    protected double collapsedHeight;
    /**
     * Fallback "w,h" size strings per interface node, indexed by position. They are used only when
     * the per-index HR_Custom...InterfaceNodeSize attribute is missing.
     */
    protected java.util.List<String> inputSizes = new ArrayList<String>();
    protected java.util.List<String> outputSizes = new ArrayList<String>();

    protected boolean isCollapsed() {
        return isCollapsed;
    }

    protected boolean isExpanded() {
        return !isCollapsed;
    }

    protected int getCollapsedWidth() {
        return (int) collapsedWidth;
    }

    protected int getCollapsedHeight() {
        return (int) collapsedHeight;
    }

    /**
     * Both margins are unscaled and are multiplied by scaleFactor wherever they are used.
     */
    protected static final int OUTER_MARGIN = 10;  // Horizontal and vertical margin between outer and inner borders
    protected static final int INNER_MARGIN = 15;  // Bottom

    protected static final int NODE_DIST = 10;  //horizontal spacing between interface nodes in expanded mode

    /**
     * List order is display order and is also the order written to HR_Input_Order /
     * HR_Output_Order.
     */
    protected LinkedList<Node> inputs = new LinkedList<Node>();   // Input nodes of the instance node
    protected LinkedList<Node> outputs = new LinkedList<Node>();  // Output nodes of the instance node

    private double arcSize;  // Arc size for the rounded rectangle

    protected double getArcSize()
    {
       return arcSize;
    }

    // Placements of interface nodes
    public static int INTERFACE_PLACEMENT_HORIZONTAL = 1;
    public static int INTERFACE_PLACEMENT_VERTICAL = 2;

    private int interfacePlacement = INTERFACE_PLACEMENT_HORIZONTAL;

    // PUBLIC INTERFACE

    /**
     * Creates a new instance of a given class
     */
    public InstanceNode(NetworkPanel panel, Point where, COM.garveren.HAPI.Class instanceClass, int i) {
    	// The superclass is given empty name and label; the real name is only assigned after
    	// initialize succeeds.
    	super(panel,where,"","");
        try {
            String newName = instanceClass.getName() + "_" + i;
     	
	// Use collapsed/expanded settings obtained from node properties
		if (getAPINode() != null) {
			// Applies only if the superclass constructor already attached an API node; otherwise
			// the field default (collapsed) is used.
			String collapsedStr = getAPINode().getAttribute("HR_isCollapsed");
			if (collapsedStr != null) { 
				isCollapsed = collapsedStr.equals("true");
			}
		}
		// Passes the label field as set by the superclass constructor, not newName.
		initialize(instanceClass, newName, label, isCollapsed);

		name = newName;
	} catch (ExceptionGarveren ex) {
		new GarverenGUIError(ex);
	}
     }

    /**
     * A clone operation
     */
    public InstanceNode(NetworkPanel panel, Point where, COM.garveren.HAPI.Class instanceClass,
                        InstanceNode origInstanceNode, 
			LinkedList<Node> newInputMasterNodes,  //The nodes to clone the input nodes from 
			LinkedList<Node> newOutputMasterNodes, //The nodes to clone the output nodes from
			String newName, String newLabel, boolean newCollapsed) {
	super(panel,where,newName, newLabel);
	this.cloneOf = origInstanceNode;

	//Transfer instance-node size info directly from original node
	//Otherwise it may not yet have been read from probability node properties
	outputSizes = origInstanceNode.outputSizes;
	// Both lists are assigned by reference, so the clone and the original share the same list
	// objects.
	inputSizes = origInstanceNode.inputSizes;

        // initialize must run before recordCloneOfInfo, because it creates the interface nodes
        // that recordCloneOfInfo links to their masters.
        try {
        // this call serves mainly to identify the apiNode so cloning is possible
          	initialize(instanceClass, newName, newLabel, newCollapsed);
	   
        // Set up a link between the new node's interface nodes and the original ones
          	recordCloneOfInfo(newInputMasterNodes, newOutputMasterNodes);
    } 
    catch (ExceptionGarveren ex) { new GarverenGUIError(ex); }
    }
   
    /**
     * A clone operation
     */

    public InstanceNode(InstanceNode origNode) {
	super(origNode);
	
	// Copy constructor: interface nodes are cloned through cloneNodeList, and their sizes come
	// from the original's index-keyed attributes.
	inputs = cloneNodeList(origNode.inputs);
	outputs = cloneNodeList(origNode.outputs);

	type = 5;
	
	isCollapsed = origNode.isCollapsed;
	instanceOf = origNode.instanceOf;
	
	// Only a collapsed instance is resizable directly; every state change repeats this call with
	// the new isCollapsed.
	setResizable(isCollapsed);
	
	collapsedWidth  = origNode.collapsedWidth;
	collapsedHeight = origNode.collapsedHeight;
	
	// The loops stop silently at the first ExceptionGarveren, keeping the sizes read so far.
	int i = 0;
	try 
	{
		for (Node node: inputs) {
			inputSizes.add(origNode.getAPINode().getAttribute("HR_CustomInputInterfaceNodeSize" + i));
			i++;
		}
		int j = 0;
		for (Node node: outputs) {
			outputSizes.add(origNode.getAPINode().getAttribute("HR_CustomOutputInterfaceNodeSize" + j));
			j++; 
		}

	} catch (ExceptionGarveren ex) { /*do nothing*/}
	
	interfacePlacement = origNode.interfacePlacement;

	try {
	    // The first pass sets the default size. The node is then re-centred on the original's
	    // center, using the original's expanded size if expanded, and laid out again.
	    setDimensionsAndLocations(); //Sets the inout and output nodes at 
	                                 //default locations
	    //Transfer size & location-info from original node
	    if (!isCollapsed) {
            	width  = origNode.width;
            	height = origNode.height;
	    }
	    
	    // Example: original center (200, 100) with width 190 and height 122 gives x = 105, y = 39.
	    x = origNode.center.x - width/2;
	    y = origNode.center.y - height/2;

	    //If anything was modified, recompute default locations
	    setDimensionsAndLocations(); 
	}
	catch (Exception ex) { new GarverenGUIError(ex);}

    }
    
    /**
     * Initializes location and size from the given panel and point
     */
    protected void initialize(NetworkPanel panel, Point where) {
	this.panel = panel;
	this.home = panel.getHome();
	scaleFactor = panel.getScaleFactor();
	font = panel.getNodeFont();

	center = new Point2D.Double(where.x, where.y);
	// Size comes from the node-size attribute via the superclass; the position is derived from
	// `where` treated as the center.
	super.setSizeFromAttribute();
	drawText = (height >= minHeightForText) && (width >= minWidthForText);

        x = center.x - width/2;
	y = center.y - height/2;
	
	boundingBox = new BoundingBox(x, y, width, height);
	setStroke();
	checkLocation();
    }
    
    /**
     * Builds the view for an existing API instance node. The interface nodes are created first,
     * because the expanded size computed below depends on them.
     */
    public InstanceNode(NetworkPanel panel, COM.garveren.HAPI.InstanceNode apiInstanceNode) {
    super(panel,apiInstanceNode);
     	
	try {
         instanceOf =  apiInstanceNode.getInstanceClass();
        inputs =  createInterfaceNodes(instanceOf.getInputs(), 1);
    	outputs = createInterfaceNodes(apiInstanceNode.getOutputs(), 2);
	// The stored orderings are tab-terminated name lists as produced by getInterfaceOrdering; they
	// are applied over the class's own order.
	setInterfaceOrdering(apiInstanceNode.getAttribute("HR_Input_Order"), true);
	setInterfaceOrdering(apiInstanceNode.getAttribute("HR_Output_Order"), false);
    } catch (Exception ex) { new GarverenGUIError(ex);}

    type = 5;

    // The size set by the superclass constructor becomes the collapsed size; width/height are then
    // replaced by the expanded size.
    collapsedWidth  = width;
    collapsedHeight = height;
    width  = computeExpandedWidth();
    height = computeExpandedHeight();
    isCollapsed = true;
    
    try {
    	// The top-left corner is derived from the center using the size of whichever mode is
    	// active.
    	String collapsedStr = apiInstanceNode.getAttribute("HR_isCollapsed");
	if (collapsedStr != null)	{
	    isCollapsed = collapsedStr.equals("true");
	}
  	if (!isCollapsed) {
	    x = center.x - width/2;
	    y = center.y - height/2;
        } else {
	    x = center.x - collapsedWidth/2;
	    y = center.y - collapsedHeight/2;
	}
    } catch (Exception ex) {new GarverenGUIError(ex);}
    
    // The box built here may use the expanded size even when collapsed; setDimensionsAndLocations
    // below resets it to the size of the active mode.
    boundingBox = new BoundingBox(x, y, width, height);
    setStroke();	
    setResizable(isCollapsed);
    if (isCollapsed) {
	panel.nodeList.removeAll(inputs);
	panel.nodeList.removeAll(outputs);
    }
    try {
      setDimensionsAndLocations(); //NB: Also places the inputs & outputs
    } catch (Exception ex) {new GarverenGUIError(ex);}
 
    colorAttribute = "HR_Color_Instance";
    updateColor();
    }

    /**
     * Creates the API instance node in the home class and its interface nodes. The asserts below
     * are checked only when assertions are enabled.
     */
    private void initialize(COM.garveren.HAPI.Class instanceClass, String name, String label, boolean collapsed) 
		throws ExceptionGarveren 
    {
	instanceOf = instanceClass;
	colorAttribute = "HR_Color_Instance";

	//Ensure that we are creating a valid instance node
	COM.garveren.HAPI.Class parent = getHomeClass();
	COM.garveren.HAPI.Class child = instanceClass;
	 
	assert parent != null;
	assert child != null;

	ClassCollection cc = parent.getClassCollection();
	assert cc == child.getClassCollection();
	assert cc.getMembers().contains(child);
	assert cc.getMembers().contains(parent);
	// The class being instantiated must have no temporal clones and must not itself contain an
	// instance of the home class, directly or otherwise.
	assert !GarverenGUIUtils.hasTemporalClones(child); // No cloned classes in nets with multiple instantions
	assert !GarverenGUIUtils.containsInstanceOf(child, getHomeClass()); //Non recursive
		   
	//Create probability node
	setAPINode(new COM.garveren.HAPI.InstanceNode(getHomeClass(), instanceClass));
	// setAPINode must come before createInterfaceNodes, which reads placement and size attributes
	// from getAPINode().
	storePosition();
	getAPINode().setName(name);
	getAPINode().setLabel(label);
	updateColor();

	// createInterfaceNodes also adds every new node to panel.nodeList, so a collapsed instance
	// removes them again just below.
	inputs =  createInterfaceNodes(instanceOf.getInputs(), 1);
    	outputs = createInterfaceNodes(((COM.garveren.HAPI.InstanceNode) getAPINode()).getOutputs(), 2);
    	type = 5;
    	isCollapsed = collapsed;
	
	if (isCollapsed) {
	    panel.nodeList.removeAll(inputs);
	    panel.nodeList.removeAll(outputs);
	} 
	setResizable(isCollapsed);

	//Initialize default collapsed size
	collapsedWidth = scaleFactor * panel.getNodeWidth();
	collapsedHeight = scaleFactor * panel.getNodeHeight();
	setDimensionsAndLocations(); //Sets the size and location of input & output nodes
	
	//Record recommended expanded size
	getAPINode().setAttribute("HR_ExpandedNodeSize", "(" + computeExpandedWidth() + ", " + computeExpandedHeight() + ")");
	
	//Maintain the indication where each class has been instantiated
	String instantiatedIn = instanceClass.getAttribute("HR_Instantiated_in");
	// HR_Instantiated_in holds comma-separated quoted class names, e.g. "A", "B". The quotes keep
	// class A from matching inside "AB".
	if ((instantiatedIn != null) && (!instantiatedIn.isEmpty())) {
	    //Add the home class name unless it is already listed
	    if (!instantiatedIn.contains("\"" + getHomeClass().getName() + "\""))
			instantiatedIn += ", \"" + getHomeClass().getName() + "\"";
	} else { instantiatedIn = "\"" + getHomeClass().getName() + "\""; }
	
	instanceClass.setAttribute("HR_Instantiated_in", instantiatedIn);
    }
    
    // Record information about the master nodes when cloning a node
    
    private void recordCloneOfInfo(LinkedList<Node> newInputMasterNodes, LinkedList<Node> newOutputMasterNodes) throws ExceptionGarveren {
		   
	/* Record the orig node for each of the cloned input nodes */
	for (Node cloneInputNode : inputs) {
	    // Input interface nodes are matched to the master list by exact name. The first input with
	    // no match reports an error and stops, leaving the outputs unlinked.
	    for (Node origNode : newInputMasterNodes) {
		if (cloneInputNode.name.equals(origNode.name)) {
		    cloneInputNode.cloneOf = origNode;
		    break;
		}
	    }
	    if (cloneInputNode.cloneOf == null) {
		new GarverenGUIError("InstanceNode.recordCloneInfo (1)", 
			   GarverenGUIConstants.get("str_couldnt_identify_master_node"));
		return;
	    }
	}
	
	/* Record the orig node for each of the cloned output nodes */
        String origInstanceName = cloneOf.name;
 
	for (Node cloneOutputNode : outputs) {
	    String cloneOriginalNodeName = cloneOutputNode.getAPINode().getInstance().getName();
	    // Output names are "<instance>_<node>". Example: instance "C_1" with output "C_1_X" gives
	    // suffix "X". The "+ 1" skips the underscore.
	    String cloneOutputNodeSuffix = cloneOutputNode.name.substring(cloneOriginalNodeName.length() + 1);
	    
	    for (Node origNode: newOutputMasterNodes) {
		String origNodeName = origNode.name;	
		//If the original name is longer than the instance prefix, compare only the suffix
		if (origNode.name.length() > (origInstanceName.length() + 1))
		    origNodeName = origNode.name.substring(origInstanceName.length() + 1);
		if (cloneOutputNodeSuffix.equals(origNodeName)) {
		    cloneOutputNode.cloneOf = origNode;
		    break;
		}
	    }
	    // Outputs stop quietly at the first one without a match; later outputs keep cloneOf unset.
	    if (cloneOutputNode.cloneOf == null) break;
	}
    }

    // OTHER PRIVATE STUFF

    private LinkedList<Node> createInterfaceNodes(NodeList nodeList, int inputOrOutput) 
	throws ExceptionGarveren 
    {
        // Set type of interface node placement
        String placement = getAPINode().getAttribute("HR_InterfaceNode_placement");
        // Placement is read case-insensitively and with spaces trimmed; any value other than
        // "vertical" means horizontal.
        if (placement != null) {
	    placement = placement.toLowerCase().trim();
	    interfacePlacement = (placement.equals("vertical")) ? INTERFACE_PLACEMENT_VERTICAL : INTERFACE_PLACEMENT_HORIZONTAL;
	}

        // SET SIZE OF INTERFACE NODES
        String dimensionInformation = getAPINode().getAttribute("HR_InterfaceNode_size");
        Dimension interfaceNodeSize = null;
        if (dimensionInformation != null) {
		        try {
	        	    // The default size must be "w,h". A missing comma, or a comma in first
	        	    // position, leaves the default unset, and a parse failure is reported and
	        	    // ignored.
	        	    int comma = dimensionInformation.indexOf(",");
	    	        if (comma > 0) {
	            		int width  = Integer.parseInt(dimensionInformation.substring(0, comma).trim());
	    	    		int height = Integer.parseInt(dimensionInformation.substring(comma+1).trim());
				interfaceNodeSize = new Dimension(width, height);
	    	    	    }
	    		} catch (Exception ex) {  new GarverenGUIError(ex); }
        }
     	LinkedList<Node> newNodes = new LinkedList<Node>();

	// i counts every node in nodeList, including reused ones, so the attribute index matches the
	// node's position as written by saveCustomSizes.
	int i =0;
        for (COM.garveren.HAPI.Node apiNode : nodeList) {
	    Dimension customSize = null;
	    Node newNode = null; 

	    // If a node with this probability node already exists, and is properly placed
	    //  in the lists of input/output nodes of this instance node, then we should
	    //  use that node, rather than creating a new one
	    Node sharedNode = containsAPINode(Node.isInput(apiNode) ? inputs : outputs, apiNode);
	    //If shared node null here, then it doesn't yet exist

	    //Individual sizes for interface nodes
	    String attribImportCustomSize;
	    if (Node.isInput(apiNode))
		attribImportCustomSize = getAPINode().getAttribute("HR_CustomInputInterfaceNodeSize" + i);
	    else
		attribImportCustomSize = getAPINode().getAttribute("HR_CustomOutputInterfaceNodeSize" + i);
	    // The fallback list is indexed by i too, so it must have an entry for every position once
	    // it is non-empty.
	    if ((attribImportCustomSize == null)) {
	    	if (Node.isInput(apiNode) && !inputSizes.isEmpty())
		    attribImportCustomSize = inputSizes.get(i);
		else if (Node.isOutput(apiNode) && !outputSizes.isEmpty())
		    attribImportCustomSize = outputSizes.get(i);
	    } 
	    i++;
		if (attribImportCustomSize != null) {
			try {
				int comma = attribImportCustomSize.indexOf(",");
	    			if (comma > 0) {
					int width  = Integer.parseInt(attribImportCustomSize.substring(0, comma).trim());
					int height = Integer.parseInt(attribImportCustomSize.substring(comma+1).trim());
					customSize = new Dimension(width, height);
				}
		    	} catch (Exception e) {  new GarverenGUIError(e); }
	    }
	    
	    // An existing view of the same API node in the current inputs or outputs field is reused
	    // rather than recreated. Only its size is refreshed: the per-node custom size first, then
	    // the instance-wide default.
	    if (sharedNode != null) {
		newNodes.add(sharedNode);
		panel.nodeList.add(sharedNode);
		if (customSize != null)
		    sharedNode.updateSize(customSize.width, customSize.height, false);
		else if (interfaceNodeSize != null) { //Default overall size for interface nodes in the instance
		    sharedNode.updateSize(interfaceNodeSize.width, interfaceNodeSize.height,  false);
		}
		continue;
	    }
	    
	    String name = null;
	    String label = null;
	    // Inputs show their own label. Outputs show the master's label, or the master's name when
	    // that label is blank.
	    if (Node.isInput(apiNode)) {
				name  = apiNode.getName();
				label = apiNode.getLabel();
	    } else {
				COM.garveren.HAPI.Node master = apiNode.getMaster();
				name  = apiNode.getName();
				label = master.getLabel();
				if ((label == null) || (label.trim().length() == 0)) label = master.getName();
	    }
	    
	    // Decide the type of the new node
	    
	    if(apiNode instanceof COM.garveren.HAPI.DiscreteNode) {
            // The GUI class is chosen from the API node's runtime type; any other type is reported
            // as an error.
            if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                newNode = new DiscreteChanceNode(panel, name,label);
            }
            else if(apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                newNode = new DiscreteDecisionNode(panel, name,label);
            }
            else if( apiNode instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
                newNode = new DiscreteFunctionNode(panel, name,label);
            }
	    }
	    else {
            if(apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                newNode = new ContinuousChanceNode(panel,name, label);
            }
            else if(apiNode instanceof COM.garveren.HAPI.FunctionNode) {
                newNode = new FunctionNode(panel,name,label);
            }
            else if(apiNode instanceof COM.garveren.HAPI.UtilityNode) {
                newNode = new UtilityNode(panel,name,label);
            }
            else {
                new GarverenGUIError("InstanceNode.createInterfaceNodes",GarverenGUIConstants.get("str_attempted_to_create_interface_node_of_illegal_type"));
            }
		
	    }
	    
	    // 2 means output: the node records its master's GUI node. Inputs are drawn with a dashed
	    // outline instead.
	    if (inputOrOutput == 2) {
	        // Master node
				newNode.master = getMaster(apiNode);
	    }
	    else {
				newNode.setStroke(HStroke.DASH_STROKE);
	    }
	    
	    //Set API node
	    newNode.setAPINode(apiNode);
	    newNode.setResizable(true);
	    
            // A node without a custom size gets the instance-wide HR_InterfaceNode_size, if any.
            if (customSize != null) 
		newNode.updateSize(customSize.width, customSize.height, false);
	    else if (interfaceNodeSize != null)
		newNode.updateSize(interfaceNodeSize.width, interfaceNodeSize.height, false);
	    panel.nodeList.add(newNode);
	    newNode.updateColor();    // Set the fill color
	    newNodes.add(newNode);
	}
	
        return newNodes;
    }
    
    /**
     * Test whether a given API node has a corresponding represenatition
     * within the instance-node's interface representation
     */ 
    private Node containsAPINode(LinkedList<Node> interfaceNodes, COM.garveren.HAPI.Node inputAPINode) {
	
	// Matching is by API node identity, not by name.
	for (Node interfaceNode: interfaceNodes) {
	    if	(interfaceNode.getAPINode() == inputAPINode) return interfaceNode;		
	}
	return null;
    }
    
    /**
     * Replace an API node on the inside of an instance node with
     * another node.
     */

    protected void updateInputNode(COM.garveren.HAPI.Node oldInput, COM.garveren.HAPI.Node newInput) {
	
    	// Only the first input with the old API node is updated; no match is reported as an error.
    	for (Node node : inputs) {
	    if (node.getAPINode() == oldInput) {
		node.setAPINode(newInput);
		return;
	    }		
	}
	new GarverenGUIError("InstanceNode.updateInputNode()",GarverenGUIConstants.get("str_input_node_has_wrong_api_node"));
    }

    /**
	  * This method replaces a class name in the class attribute 
	  * HR_Instantiated_in in the class of a given instance node.
	  */
    protected void replaceInAttribute(String oldClassName, String newClassName) throws ExceptionGarveren {	
	// Replaces the quoted old name in the class's HR_Instantiated_in. The names go through
	// replaceAll, so they are used as regular expressions.
	COM.garveren.HAPI.InstanceNode node = (COM.garveren.HAPI.InstanceNode) getAPINode();	
	String classes = node.getInstanceClass().getAttribute("HR_Instantiated_in");
	if ((classes == null) || (classes.length() == 0)) {
	    	classes = "\"" + newClassName + "\""; 
	} else {
	    if (classes.indexOf("\"" + oldClassName + "\"") >= 0) {
            	classes = classes.replaceAll("\"" + oldClassName + "\"", "\"" + newClassName + "\"");
	    } else {
		classes = classes + ", \"" + newClassName + "\"";
	    }
 	}	
	node.getInstanceClass().setAttribute("HR_Instantiated_in", classes);
    }	

    /**
     * Deletes the given instance node
     */
    protected void kill() throws ExceptionGarveren {
 	
	// HR_Instantiated_in on the class is edited only when this is the last instance of that class
	// in this panel.
	COM.garveren.HAPI.InstanceNode node = (COM.garveren.HAPI.InstanceNode) getAPINode();
	
        //Delete or update class attribute HR_Instantiated_in
        //Do this only if there are no other instances of the class in the current network
        boolean instancesFound = false;
	
        for (Node curNode: panel.getInstanceNodes()) {
	    if ((((InstanceNode) curNode).instanceOf == instanceOf) && (curNode != this)) {
		instancesFound = true;
		break;
	    }
	}
	if (!instancesFound) {
            String classes = node.getInstanceClass().getAttribute("HR_Instantiated_in");
	    if ((classes != null) && (classes.length() > 0)) {
	    	// Example: "A", "B" minus "B" leaves "A", with a trailing comma, which is then cut.
	    	// Removing a middle name leaves ", ," which is collapsed to ",".
	    	classes = classes.replaceAll("\"" + node.getHomeClass().getName() + "\"", "").trim();	
	    	if (classes.startsWith(",")) {
		    classes = classes.substring(1).trim();
		}
	  	//Update list of classes in which the class has been instantiated
	    	if ((classes.length() > 0) && (classes.charAt(classes.length()-1) == ',')) {
		    classes = classes.substring(0, classes.length()-1);	
		}
		classes = classes.replaceAll(", ,", ",");
 	    }
 	    node.getInstanceClass().setAttribute("HR_Instantiated_in", classes);
	}
	
	// Delete interface nodes
	panel.nodeList.removeAll(inputs);
	// Interface nodes leave the panel before the API node is deleted by the superclass.
	panel.nodeList.removeAll(outputs);
	
	super.kill(); //Delete API node
    }

    /**
     * Find the interface node corresponding to a CPT-node or a master node.
     */
    protected Node getInterfaceNode(Node targetNode) {
	
	//Find input or output interface node corresponding to given targetNode
	for (Node node : inputs) {
	    // Inputs share the target's API node. Outputs are compared against the target's output
	    // clone inside this instance.
	    if (node.getAPINode() == targetNode.getAPINode()) {
		return node;
	    }
	}
	
	for (Node node : outputs) {
	    try{
	        if (node.getAPINode() == targetNode.getOutputClone(getAPINode())) {
 	            return node;
		} 
	    }
	    catch (ExceptionGarveren ex) {
		ex.printStackTrace();
	    }
	}
	
	// Returns null after reporting when the target has no interface node here.
	new GarverenGUIError(GarverenGUIConstants.get("InstanceNode_getInterfaceNode"), 
			   GarverenGUIConstants.get("Interface_node_not_found"));
	return null;
    }    
    
    /**
     * Returns the GUI node of the master of the given output clone.
     */
    private Node getMaster(COM.garveren.HAPI.Node outputClone) throws ExceptionGarveren {

	// The master lives in another class, so its GUI node is looked up in that class's panel.
	COM.garveren.HAPI.Node master = outputClone.getMaster();
	return GarverenGUIFrame.getNetworkPanel(master.getHomeClass()).getNode(master);
 
    }

    // Decide what kind of "update" the user wants.
    //
    protected Rectangle update(Node nodeClicked, int inOutOrBoth) throws ExceptionGarveren {

    	// inOutOrBoth: 0 only removes the clicked node's view, 1 adds it as an input, 2 adds its
    	// output clone as an output.
    	Node newNode = null;
   	
   	// First, we delete the old node
		if (nodeClicked.isOutput()) {
			if (getOutputClone(nodeClicked) != null)
			panel.nodeList.remove(NetworkPanel.getNode(getOutputClone(nodeClicked).getAPINode(), panel.nodeList));
		} else {
			panel.nodeList.remove(NetworkPanel.getNode(nodeClicked.getAPINode(), panel.nodeList));
		}
	
	// Then we add adjust the list of node represented in the instance node 
	// if the node represented in that position is different
	if (inOutOrBoth != 0) {	
	    // Type codes: 1 discrete chance, 2 continuous chance, 3 utility, 4 discrete decision, 6
	    // function, 7 discrete function. Code 5 is the one this class assigns to itself.
	    if (nodeClicked.type == 1) {
			newNode = new DiscreteChanceNode(panel, "", "");
		}
		else if (nodeClicked.type == 2) {
		    newNode = new ContinuousChanceNode(panel, "", "");
		}
		else if (nodeClicked.type == 4) {
		    newNode = new DiscreteDecisionNode(panel, "", "");
		}
		else if (nodeClicked.type == 7) {
			newNode = new DiscreteFunctionNode(panel, "", "");
		}
		else if (nodeClicked.type == 6) {
			newNode = new FunctionNode(panel, "", "");		
	    }
		else if (nodeClicked.type == 3) {
			newNode = new UtilityNode(panel, "", "");		
		}
		else {
		    new GarverenGUIError(new Exception(GarverenGUIConstants.get("str_internal_error")));
		}
	
	    newNode.updateColor();
	    
    	    if (inOutOrBoth == 1) {	    

			// Use the API node of the clicked node
			COM.garveren.HAPI.Node inputAPINode = nodeClicked.getAPINode();
			newNode.setAPINode(inputAPINode);
	    	        
			inputs.add(newNode);
	
	    	    	newNode.name = newNode.getAPINode().getName();
	    		newNode.label = newNode.getAPINode().getLabel();
	    	       	newNode.setStroke(HStroke.DASH_STROKE);
	    	    }
	    	    
		    else if (inOutOrBoth == 2){
		    	newNode.setAPINode(nodeClicked.getOutputClone(getAPINode()));
			newNode.master = getMaster(newNode.getAPINode());
				
	    		outputs.add(newNode);
		    	COM.garveren.HAPI.Node master = newNode.getAPINode().getMaster();
	    	    	newNode.name = newNode.getAPINode().getName();
	            	newNode.label = master.getLabel();
	            	if ((newNode.label == null) || (newNode.label.trim().length() == 0))
	            		newNode.label = master.getName();
	       	}
	    final Node addedNode = newNode;
	    // The new view is added at the front of nodeList only if no node there already has the
	    // same API node.
	    if (panel.nodeList.stream()
	    			.noneMatch(x->x.getAPINode()==addedNode.getAPINode())) {
	    	panel.nodeList.add(0,newNode);
	    }
	}
	
	// The clicked node's old entry is then removed from inputs or outputs, and the layout and
	// links are recomputed.
	if (nodeClicked.isInput()) {
		inputs.remove(NetworkPanel.getNode(nodeClicked.getAPINode(), inputs));
	} else if (nodeClicked.isOutput()) {
		if (getOutputClone(nodeClicked) != null)
	  	outputs.remove(getOutputClone(nodeClicked));
	}
	setDimensionsAndLocations();
	
	return updateLinks();
    }

    /**
     * Finds the output whose master is the given GUI node; null for null input or no match.
     */
    private Node getOutputClone(Node node) {
		if (node != null) {
			for (Node current : outputs) {
				if (current.master == node) return current;
			}
		}
		return null;
    }
    
    protected Rectangle updateLinks()  {
 	
	// The result is this node's box joined with every link in the home panel. If that panel is not
	// yet registered, only this node's box is returned.
	Rectangle bounds = new Rectangle(boundingBox);

	try {
		// Update the links
		NetworkPanel homePanel = 
			GarverenGUIFrame.getNetworkPanel(getAPINode().getHome());
	    	if (homePanel == null) {
	    		//The panel associated with home is not initialized
			return bounds;
	    	}

		for(Link curLink: homePanel.linkList)
		    bounds.add(curLink.update());
	} catch (ExceptionGarveren ex) {
		new GarverenGUIError(ex);
	}
	return bounds;
    }

    /**
    * Returns the expanded bounds from the node's current position and size.
    */
    protected Rectangle getExpandedBounds() {
	// Collapsed: the expanded size is computed at the current top-left corner. Unlike
	// computeExpandedWidth/Height, no 85 x 45 minimum applies here.
	if (isExpanded()) return (Rectangle) boundingBox.clone();

	int maxNmbNodes     = Math.max(1, Math.max(inputs.size(), outputs.size())); //maxNumbers of nodes on either side

	// In vertical placement the same count means columns left and right, not rows.
	int nmbHorSides = 0;  //Number of horizontal sides with added space (due to border) in expanded mode
	if ((inputs.size() > 0) && (outputs.size() > 0))
		nmbHorSides = 2;
	else if ((inputs.size() > 0) || (outputs.size() > 0))
		nmbHorSides = 1;

	double width  = 0.0;
	double height = 0.0;
	if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL) {
	    	width = getTotalInterfaceNodeWidth() + scaleFactor * ((2*OUTER_MARGIN) + (maxNmbNodes-1)*NODE_DIST);	    
	    	height  = getHighestInterfaceNodeHeight() + (scaleFactor * nmbHorSides * OUTER_MARGIN); //Channel above or below node lane(s)
			if (nmbHorSides > 0) 
	    		height += ((nmbHorSides-1) * getHighestInterfaceNodeHeight()) + (scaleFactor * (2*INNER_MARGIN)) + font.getSize();
	} else {
	    	width = getHighestInterfaceNodeWidth() + (scaleFactor * nmbHorSides * OUTER_MARGIN); //Channel right or left of node lane(s)
			if (nmbHorSides > 0) 
	    		width += ((nmbHorSides-1) * getHighestInterfaceNodeWidth()) + (scaleFactor * (2*INNER_MARGIN)) + font.getSize();
	    	height = getTotalInterfaceNodeHeight() + scaleFactor * ((2*OUTER_MARGIN) + (maxNmbNodes-1)*NODE_DIST);
	}
	return new Rectangle((int) x, (int) y, (int) width, (int) height);
    }

    /**
    * Computes the expanded width for the current node.
    */
    protected double computeExpandedWidth() {

	// Example, horizontal, scaleFactor 1: three inputs of width 50 and two outputs give max(150,
	// 100) + (2*10 + 2*10) = 190.
	int maxNmbNodes     = Math.max(1, Math.max(inputs.size(), outputs.size())); //maxNumbers of nodes on either side

	int nmbHorSides = 0;  //Number of horizontal sides with added space (due to border) in expanded mode
	if ((inputs.size() > 0) && (outputs.size() > 0))
		nmbHorSides = 2;
	else if ((inputs.size() > 0) || (outputs.size() > 0))
		nmbHorSides = 1;

	double width  = 0.0;
	if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL) {
	    	width = getTotalInterfaceNodeWidth() + scaleFactor * ((2*OUTER_MARGIN) + (maxNmbNodes-1)*NODE_DIST);	    
	} else {      
	    	width = getHighestInterfaceNodeWidth() + (scaleFactor * nmbHorSides * OUTER_MARGIN); //Channel right or left of node lane(s)
			if (nmbHorSides > 0) 
	    		width += ((nmbHorSides-1) * getHighestInterfaceNodeWidth()) + (scaleFactor * (2*INNER_MARGIN)) + font.getSize();
	}
	// Never narrower than 85 pixels, even with no interface nodes.
	return Math.max(width, 85.0);
    }

    /**
    * Computes the expanded height for the current node.
    */
    protected double computeExpandedHeight() {

	int maxNmbNodes     = Math.max(1, Math.max(inputs.size(), outputs.size())); //maxNumbers of nodes on either side

	int nmbHorSides = 0;  //Number of horizontal sides with added space (due to border) in expanded mode
	if ((inputs.size() > 0) && (outputs.size() > 0))
		nmbHorSides = 2;
	else if ((inputs.size() > 0) || (outputs.size() > 0))
		nmbHorSides = 1;

	double height = 0.0;
	if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL) {
	    	// Example, horizontal, scaleFactor 1, both sides used, tallest node 30, font size 12:
	    	// 30 + 2*10 = 50, plus 30 + 2*15 + 12, gives 122.
	    	height  = getHighestInterfaceNodeHeight() + (scaleFactor * nmbHorSides * OUTER_MARGIN); //Channel above or below node lane(s)
			if (nmbHorSides > 0) 
	    		height += ((nmbHorSides-1) * getHighestInterfaceNodeHeight()) + (scaleFactor * (2*INNER_MARGIN)) + font.getSize();
	} else {
	    	height = getTotalInterfaceNodeHeight() + scaleFactor * ((2*OUTER_MARGIN) + (maxNmbNodes-1)*NODE_DIST);
	}
	// Never lower than 45 pixels.
	return Math.max(height, 45.0);
    }


   /**
    * Sets height or width and arc size of the instance node given the size of the interface
    * nodes, and the current state (expanded/collapsed).
    */
   public void setDimensionsAndLocations() throws ExceptionGarveren {
	// Order matters: the size of the active mode first, then the center and box from it, then the
	// interface nodes placed inside that box, then the outline shape.
	if (isCollapsed) {
	    width  = collapsedWidth;
	    height = collapsedHeight;
	} else {
	    width  = computeExpandedWidth();
	    height = computeExpandedHeight();
	}
	
	// The arc is taken from the panel each time, so a value changed by scale() is replaced on the
	// next layout.
	arcSize = scaleFactor * panel.getArcSize();
	checkLocation();    //Update center & bounding-box location
	boundingBox.setBounds(x, y, width, height);
	setInterfaceLocations();
	shape = new RoundRectangle2D.Double(x, y, width, height, arcSize, arcSize);
	((RoundRectangle2D) shape).setFrame(x, y, width, height);
    }

    /**
     * Overwrite location-initialization.
     * The position of an instance node is defined by its upper left corner.
     * Needs to adjust center position as well.
     */
     protected void checkLocation() {

		// x, y is the anchor here; the center is derived from it. Example: x = 100, width 190
		// gives center.x = 195.
		center.setLocation(x + (width/2), y + (height/2));
		boundingBox.setLocation(x, y); // Just set the location of the box, not its size
     }
     
     /*
      * Returns the location of the node to be used for printing the name.
      */
    	protected Point2D.Double textLocation() {
		// Ensure that node name & label is visible when instance is expanded
		if (isCollapsed) return center;
		
		// Only when exactly one side has interface nodes is the name moved, into the empty half.
		// Inputs occupy the top, so the name goes near the bottom, and vice versa.
		int numberOfHorizontalSides = ((inputs.size() > 0) && (outputs.size() > 0)) ? 2 : 
						(((inputs.size() > 0) || (outputs.size() > 0)) ? 1 : 0);  
		if (numberOfHorizontalSides != 1) return center;
	
		int NAME_BELOW_TOP  = INNER_MARGIN + (font.getSize()/2); 
		int NAME_ABOVE_BOTTOM = INNER_MARGIN + (font.getSize()/2); 
		return inputs.size() > 0 ? new Point2D.Double(center.x, y + height - NAME_ABOVE_BOTTOM) : new Point2D.Double(center.x, y + NAME_BELOW_TOP);
    	}    	
 
    /**
    * Paints the Instance node and its interface nodes  on to a given Graphics2D object.
    *
    * @param g2d The Graphics2D object to paint on.
    */
    public void paint(Graphics2D g2d) {
	super.paint(g2d);
	
	// In ghost mode the text is not drawn here.
	if (!isGhost)    //Written already if in moving mode
		if (drawText)
        		paintText(g2d);
	
	g2d.setPaint(Color.black);

	g2d.drawRoundRect((int) x, (int) y, (int) width, (int) height, (int) arcSize, (int) arcSize);
	// Interface nodes are painted only while expanded.
	if (isExpanded()) {
		for (Node node: inputs)
	    		node.paint(g2d);
		for (Node node: outputs)
	    		node.paint(g2d);
	}
    }

    /**
    * Print the node on a given Graphics object (delegates to print(Graphics, Point, boolean).
    * Print the node with its interface nodes if expanded and left uncollapsed.
    *
    * @param g The Graphics object to paint on.
    * @param correct The correction point.
    */
    public void print(Graphics g, Point correct) throws ExceptionGarveren {
	// Prints in the current state, so no temporary expand or collapse happens.
	print(g, correct, isCollapsed);
    }

    /**
    * Print the node as an icon on  a given Graphics object.  If expanded paint it with its interface nodes.
    *
    * @param g The Graphics object to paint on.
    * @param correct The correction point.
    */
    public void print(Graphics g, Point correct, boolean asIcon) throws ExceptionGarveren {
	// Expand/collapse as necessary (only affects icon printing)
	boolean collapse= asIcon && (asIcon != isCollapsed);
	// Temporarily switches to the requested state and switches back at the end. Both switches also
	// write HR_isCollapsed, store the position and, on collapse, clear the panel's selected nodes.
	boolean expand = !asIcon && (asIcon != isCollapsed);
	
	if (collapse) {
	    collapse();
	}
	    
        if (expand) {
	    expand();
	}
	    
	g.setColor(fillColor);
        g.fillRoundRect((int) x+correct.x, (int) y+correct.y,
	                (int) width, (int) height, (int) arcSize, (int) arcSize);	
	// Set frame color
		
	g.setColor(Color.black);
	
	g.drawRoundRect((int) x+correct.x, (int) y+correct.y,
	                (int) width, (int) height, (int) arcSize, (int) arcSize);

	// Write name inside
 	printText(g, correct);
		
	// Draw the interface nodes if present
	if (!asIcon) {  
	    for (Node node: inputs)
		node.printInInstance(g, correct, 1);
	    for (Node node: outputs)
	    	node.printInInstance(g, correct, 2);
	} 
	
 	// Expand / collapse again
        if (collapse) {
	    // Restores the state that was active before printing.
	    expand();
	} else if (expand) {
	    collapse();
	}
    }
    
    protected void updateColor() {
    	super.updateColor();
    	for (Node inputNode: inputs)
    		inputNode.updateColor();
    	for (Node outputNode: outputs)
    		outputNode.updateColor();
    }
 
    protected void setFont(Font f) {
    	super.setFont(f);

    	for (Node inputNode: inputs)
    		inputNode.setFont(f);
    	for (Node outputNode: outputs)
    		outputNode.setFont(f);
    }
    
    // LISTENER STUFF
    
    /**
    * Tests if the node outline is <b>almost</b> touched by a given point.
    *
    * @param pnt The point to test against.
    * @return Is the point almost on the node outline?
    */
    protected boolean almostTouches(Point pnt) {
	// True inside the bounding box but where contains() is false.
	return (!contains(pnt) && boundingBox.contains(pnt)); 
    }

    // Collapsing/expanding
    
    // swap the display mode of an instance node
    protected Rectangle swapDisplayMode() throws ExceptionGarveren {
	if (isCollapsed) {
	    expand();
	} else {
	    collapse();
	}

	// Always reports a box of the collapsed size at the top-left corner, whichever way the node
	// switched.
	return new Rectangle((int) x, (int) y, (int) collapsedWidth, (int) collapsedHeight);		
    }

    // Expands the instance node
    protected Rectangle expand() throws ExceptionGarveren{

	// Returns an empty rectangle when there is nothing to do.
	if(isExpanded())    //Already expanded => don't bother
		return new Rectangle();

	
	Rectangle bounds = new Rectangle(boundingBox);
	isCollapsed = false;

	// The top-left corner stays fixed, so the center moves by half the expanded size;
	// checkLocation recomputes it exactly later.
	double dx = computeExpandedWidth() / 2.0, dy = computeExpandedHeight() / 2.0;
	center.x += dx;
	center.y += dy;
	//Adjust previous monitors
	for (Node child: getChildren()) {
		// Monitors of children shown apart from their node are shifted by the same offset.
		if (child.monitor != null)
			if (!child.nodeView) 
	    		child.setMonitorLocation(new Point((int) (child.getX() + dx), (int) (child.getY() + dy)));
	}
	
	// The position and HR_isCollapsed are stored before the layout changes.
	storePosition();
	getAPINode().setAttribute("HR_isCollapsed", "false");
	
	setResizable(isCollapsed);
	
	// Draw the new ones in their positions
		SwingUtilities.invokeLater(() -> {
	    // The nodes are added on the Swing event thread after this method returns, outputs ahead
	    // of inputs at the front. The layout below runs before they are in the list.
	    if (isCollapsed) return;
	    panel.nodeList.addAll(0, inputs);
	    panel.nodeList.addAll(0, outputs);
	});

	setDimensionsAndLocations();

	bounds.add(boundingBox);

	//Add in the union of bounding boxes of connected links
	bounds.add(updateLinks());
	
	return bounds;	 
    }
	
    // Collapses the instance node
    protected Rectangle collapse() throws ExceptionGarveren {

	if (isCollapsed) return new Rectangle(); 
	Rectangle bounds = new Rectangle(boundingBox);
	isCollapsed = true;
	center.x= x + collapsedWidth/2;
	center.y = y + collapsedHeight/2;
	
	//Adjust previous monitors
	double dx = computeExpandedWidth() / 2.0, dy = computeExpandedHeight() / 2.0;
	// Reverses the shift of expand(), also moving each monitor back by half its own size.
	for (Node child: getChildren()) {
		if (child.monitor != null)
			if (!child.nodeView)
	    		child.setMonitorLocation(new Point((int) (child.getX() - dx) - (child.monitor.getWidth()/2), 
						 (int) (child.getY() - dy) - (child.monitor.getHeight()/2)));
	}
	
	storePosition();
	panel.nodeList.removeAll(inputs);
	panel.nodeList.removeAll(outputs);
 	// Clears the whole panel selection, not only interface nodes that are now hidden.
 	panel.selectedNodes.clear();
	
	getAPINode().setAttribute("HR_isCollapsed", "true");
	
	setResizable(isCollapsed);
	setDimensionsAndLocations();
	bounds.add(updateLinks());
	deselectLinks();
	
	return bounds;
    }
	
    /**
     * Deselects links that start or end at an interface node hosted by this instance.
     */
    private void deselectLinks() {
	for(Link link : panel.linkList) {
	    if(link.child.host == this || link.parent.host == this) {
		if(link.isSelected()){
		    link.deselect();
		}
	    }
	}
    }
  
    
	// MOVE AND RESIZE
    // Since these takes causes the node to move according to planned locations,
    // we take them to also affect the inputs and outputs accordingly.
    
    public void moveTo(double newX, double newY) throws ExceptionGarveren {
 	super.moveTo(newX, newY);
	// Interface nodes follow the move, since their positions are derived from x, y.
	setDimensionsAndLocations();
	((RoundRectangle2D) shape).setFrame(x,y,width,height);	
    }

    public void moveTo(int newX, int newY) throws ExceptionGarveren {
	moveTo((double) newX, (double) newY);
   }
	
    /**
     * Interface nodes are resized first, because the expanded size is computed from theirs.
     */
    protected void updateSize() throws ExceptionGarveren {
	for (Node node: inputs) {
	    node.updateSize();
	}
	for (Node node: outputs) {
	    node.updateSize();
	}
		
	setDimensionsAndLocations();
    }

    /**
    * Changes the collapsed size of the current node, keeps the size if expanded.
    */
    protected void updateSize(int newWidth, int newHeight) throws ExceptionGarveren {
	// Arguments are unscaled. Example: scaleFactor 1.5 and 80 x 40 store 120 x 60 and write "(80,
	// 40)". While expanded, only the collapsed size changes.
	collapsedWidth = scaleFactor * newWidth;
	collapsedHeight = scaleFactor * newHeight;
	
	if(isCollapsed) {
	    width = collapsedWidth;
	    height = collapsedHeight;
	    drawText = (height >= minHeightForText) && (width >= minWidthForText);
	    
	    // A zero move re-aligns the node after a size change.
	    move(0,0);  //Correct positioning of node - size change occurred due to increase scaleFactor
		    
	    boundingBox.setSize(width, height);
      
	    panel.nodeChangedSize(this);
        }
        getAPINode().setAttribute("HR_NodeSize", "(" + newWidth + ", " + newHeight + ")");
    }
    
    /**
     * Sets the (collapsed) size for the node, will be scaled if required
     */
    protected void setSpecialSize(String size) throws ExceptionGarveren {
    	getAPINode().setAttribute("HR_NodeSize", size);
	if (isExpanded()) {
		// The string has the form "(w, h)". While expanded, only the stored collapsed size is
		// updated.
		collapsedWidth = scaleFactor * GarverenGUIUtils.parseDouble(size, "(", ",");
		collapsedHeight = scaleFactor * GarverenGUIUtils.parseDouble(size, ",", ")");
	} else {
		parseSizeSpec(size);
		updateSize((int)(width / scaleFactor), (int)(height / scaleFactor));
		updateLinks();
	}
    }
    /**
     * The parameter shadows the scaleFactor field and is a relative factor applied to the current
     * sizes.
     */
    protected void scale(double scaleFactor) throws ExceptionGarveren {
	super.scale(scaleFactor);
	collapsedWidth *= scaleFactor;
	collapsedHeight *= scaleFactor;

	for(Node input: inputs) {
	    input.scale(scaleFactor);
	}
	for(Node output: outputs) {
	    output.scale(scaleFactor);
	}
  
	setInterfaceLocations();
	
	arcSize *= scaleFactor;
    }

   /** 
    * Set placement of interface nodes.  
    * @return The bounding box in which interface nodes moved.
    */	
    public Rectangle setInterfacePlacement(int placement) {
	//Clear out existing moves
	Rectangle bounds = getBoundingBox(false);
		
	// Undo this later on if the placement couldn't be moved
	int oldPlacement = interfacePlacement; 
			
	// Add to data structure
	interfacePlacement = placement;	
	try {
	    // On failure the old placement field is restored and the error is reported; the returned
	    // box still joins the before and after boxes.
	    getAPINode().setAttribute("HR_InterfaceNode_placement", 
                                   (placement == INTERFACE_PLACEMENT_HORIZONTAL) ? "horizontal" : "vertical");
            //Set dimensions and reset placement
	    setDimensionsAndLocations(); 
	} catch (Exception ex) {
		new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_change_placement_of_interface_nodes"));
		interfacePlacement = oldPlacement;
	}
	bounds.add(getBoundingBox(false));
	
	return bounds;
    }

    /**
     * Get placement of interface nodes
     */
    public int getInterfacePlacement() { return interfacePlacement; }
   
    /**
     * Return the width of the first interface node (if any).
     */
    protected int getInterfaceNodeWidth() {

		// Falls back to the panel's default node width when there are no interface nodes.
		if (inputs.size() > 0) 
			return inputs.get(0).getWidth();
		if (outputs.size() > 0)
			return outputs.get(0).getWidth();
		return (int) panel.getNodeWidth();
    }

    /**
     * Return the height of the first interface node (if any).
     */
    protected int getInterfaceNodeHeight() {

		if (inputs.size() > 0)
			return inputs.get(0).getHeight();
		if (outputs.size() > 0)
			return outputs.get(0).getHeight();
		return (int) panel.getNodeHeight();
    }

    /**
     * 0 when there are no interface nodes.
     */
    protected int getHighestInterfaceNodeWidth() {
       
		int temp = 0;
		for(Node input: inputs)
			if (input.getWidth() > temp)
				temp = input.getWidth();
		for(Node output: outputs)
			if (output.getWidth() > temp)
				temp = output.getWidth();
		return temp;
    }	

    protected int getHighestInterfaceNodeHeight() {
       
		int temp = 0;
		for(Node input: inputs)
			if (input.getHeight() > temp)
				temp = input.getHeight();
		for(Node output: outputs)
			if (output.getHeight() > temp)
			temp = output.getHeight();
		return temp;
    }	

    protected int getTotalInterfaceNodeWidth() {
        
		int left = 0;
		for(Node input: inputs)
			left += input.getWidth();
		int right = 0;
		for(Node output: outputs)
			right += output.getWidth();
		// Widest row, without the spacing between nodes, which callers add themselves.
		return Math.max(left, right);
    }	

    protected int getTotalInterfaceNodeHeight() {
        
		int left = 0;
		for(Node input: inputs)
			left += input.getHeight();
		int right = 0;
		for(Node output: outputs)
			right += output.getHeight();
		return Math.max(left, right);
    }	

    /** 
     * Set location of all interface nodes, based on instance-size.
     */
    private void setInterfaceLocations() throws ExceptionGarveren {
	// Lays out the rows (horizontal) or columns (vertical) centred inside the margins; the input
	// and output lists must not change during the call.
	Point2D.Double pnt = new Point2D.Double(x, y);
	double margin = scaleFactor * OUTER_MARGIN;
	double top, bottom, left, right;

	// Space between nodes
	double vertPadding =  scaleFactor * NODE_DIST;
	
	// Total width and height of inputs/outputs
	double inputsWidth = totalSideWidth(inputs, vertPadding);
	double outputsWidth = totalSideWidth(outputs, vertPadding);
	double inputsHeight = totalSideHeight(inputs, vertPadding);
	double outputsHeight = totalSideHeight(outputs, vertPadding);
	
	//Compute boundaries in instance node
	left = pnt.x + margin;
	right = pnt.x + width - margin;
	top = pnt.y + margin;
	bottom = pnt.y + height - margin;
	
	if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL) {
	    // Equal slack on both sides. Example: span 170 and three inputs of 50 with 10 spacing, 170
	    // in total, gives padding 0. A wider row gives negative padding.
	    double inputPadding = (right - left - inputsWidth) / 2.0;
	    double outputPadding = (right - left - outputsWidth) / 2.0;
	
	    if (!inputs.isEmpty()) {
			double x = left + inputPadding + inputs.get(0).getWidth() / 2.0;
			// Both rows use the tallest node of either side, so the two rows stay aligned.
			double y = pnt.y + margin + Math.max(
                                           inputs.stream().mapToDouble(n->n.getHeight()).max().orElse(0),
                                           outputs.stream().mapToDouble(n->n.getHeight()).max().orElse(0)) / 2.0;
			for (int i = 0; i < inputs.size(); i++) {
				Node inputNode = inputs.get(i);
				inputNode.host = this;
				inputNode.moveTo(x,y);
				// Consecutive centers are half of each width plus the spacing apart.
				if (i + 1 < inputs.size()) {
					Node nextInput = inputs.get(i + 1);
					x += inputNode.getWidth() / 2.0 + vertPadding + nextInput.getWidth() / 2.0;
				}
			}
	    }
	
		if (!outputs.isEmpty()) {
			double x = left + outputPadding + outputs.get(0).getWidth() / 2.0;
			double y = pnt.y + height - margin - Math.max(
	                                           inputs.stream().mapToDouble(n->n.getHeight()).max().orElse(0),
	                                           outputs.stream().mapToDouble(n->n.getHeight()).max().orElse(0)) / 2.0;
			for (int i = 0; i < outputs.size(); i++) {
				Node outputNode = outputs.get(i);
				outputNode.host = this;
				outputNode.moveTo(x,y);
				if (i + 1 < outputs.size()) {
					Node nextOutput = outputs.get(i + 1);
					x += outputNode.getWidth() / 2.0 + vertPadding + nextOutput.getWidth() / 2.0;
				}
			}
	    	}
		
		
	} else {  //For the vertical position ...

	    // Vertical placement: inputs form the left column, outputs the right, each centred
	    // vertically.
	    double inputPadding = (bottom - top - inputsHeight) / 2.0;
	    double outputPadding = (bottom - top - outputsHeight) / 2.0;
	    if (!inputs.isEmpty()) {
			double y = top + inputPadding + inputs.get(0).getHeight() / 2.0;
			double x = pnt.x + margin + Math.max(
                                           inputs.stream().mapToDouble(n->n.getWidth()).max().orElse(0),
                                           outputs.stream().mapToDouble(n->n.getWidth()).max().orElse(0)) / 2.0;
			for (int i= 0; i < inputs.size(); i++) {
				Node inputNode = inputs.get(i);
				inputNode.host = this;
				inputNode.moveTo(x,y);
				if (i + 1 < inputs.size()) {
					Node nextInput = inputs.get(i + 1);
					y += inputNode.getHeight() / 2.0 + vertPadding + nextInput.getHeight() / 2.0;
				}
			}
		}
	    if (!outputs.isEmpty()) {
			double y = top + outputPadding + outputs.get(0).getHeight() / 2.0;
			double x = pnt.x + width - margin - Math.max(
	                                           inputs.stream().mapToDouble(n->n.getWidth()).max().orElse(0),
	                                           outputs.stream().mapToDouble(n->n.getWidth()).max().orElse(0)) / 2.0;
	    	for (int i= 0; i < outputs.size(); i++) {
				Node outputNode = outputs.get(i);
				outputNode.host = this;
				outputNode.moveTo(x,y);
				if (i + 1 < outputs.size()) {
					Node nextOutput = outputs.get(i + 1);
					y += outputNode.getHeight() / 2.0 + vertPadding + nextOutput.getHeight() / 2.0;
				}
			}
	    	}
            }
   }

   private double totalSideWidth(List<Node> nodes, java.lang.Double vertPadding) {
      if (nodes.isEmpty()) return 0.0;
      // Example: three widths of 50 with padding 10 give 150 + 20 = 170; an empty list gives 0.
      return nodes.stream().mapToDouble(n->n.getWidth()).sum() + vertPadding * Math.max(0, nodes.size()-1);
   }

   private double totalSideHeight(List<Node> nodes, java.lang.Double vertPadding) {
      if (nodes.isEmpty()) return 0.0;
      return nodes.stream().mapToDouble(n->n.getHeight()).sum() + vertPadding * Math.max(0, nodes.size()-1);
   }


    /** Sets sizes of interface node
     * @return The bounding box in which interface nodes resized.
     **/
    public Rectangle setInterfaceNodeSize(Dimension prefSize) throws ExceptionGarveren {

	// The returned box is the one before resizing.
	Rectangle bounds = getBoundingBox(false);
	
	for (Node node: inputs)
	    node.updateSize(prefSize.width, prefSize.height);
	for (Node node : outputs)
	    node.updateSize(prefSize.width, prefSize.height);
	
	// Written as "w,h" without parentheses, the format createInterfaceNodes parses.
	getAPINode().setAttribute("HR_InterfaceNode_size", prefSize.width + "," + prefSize.height);
	setDimensionsAndLocations();
	
	return bounds;
    }

	/**
	 * Set ghost mode, also for inputs & output nodes
	 */    
    public void setGhost(boolean doIt) {
    	super.setGhost(doIt);
    	for (Node inputNode: inputs)
    		inputNode.setGhost(doIt);
    	for (Node outputNode: outputs)
    		outputNode.setGhost(doIt);
    }

	public Object clone() {
    	InstanceNode clone = new InstanceNode(this);
    	clone.name = name;
		// The copy links back to this node as its source.
		clone.cloneOf = this;
    	return clone;
    }
    
    public Object clone (NetworkPanel targetPanel, Point where) throws IllegalCloneException {

		// Instance nodes can only be pasted into a panel that has a home class.
		if (targetPanel.getHomeClass() == null)
	    	throw new IllegalCloneException(GarverenGUIConstants.get("V57_NETS_CANT_CONTAIN_OOBN_NODES"));

		// Continuous nodes and decision-network content must not be mixed between target and
		// source class.
		if (targetPanel.containsContinuousNodes() && GarverenGUIFrame.getNetworkPanel(((InstanceNode)cloneOf).instanceOf).isLIMIDs())
	    	throw	new IllegalCloneException(GarverenGUIConstants.get("CG_NETS_CANT_CONTAIN_ID_NODES"));
	
		if (targetPanel.isLIMIDs() && GarverenGUIFrame.getNetworkPanel(((InstanceNode) cloneOf).instanceOf).containsContinuousNodes())
	    	throw new IllegalCloneException(GarverenGUIConstants.get("IDS_CANT_CONTAIN_CG_NODES"));

        	int nodeID = cloneOf.cloneId(targetPanel);
		// This node's current interface nodes act as the masters the clone's interface nodes are
		// linked to.
		InstanceNode clone = new InstanceNode(targetPanel, where, ((InstanceNode) cloneOf).instanceOf, this, inputs, outputs, cloneOf.cloneName(nodeID), cloneOf.cloneLabel(nodeID), ((InstanceNode) cloneOf).isCollapsed());
				
 		clone.cloneOf = this;  //Set 'cloneOf' after making the action valid
		clone.setGroup(cloneOf.group);
		return clone;
    }

    /**
     * Returns the interface node corresponding to x and y under the mouse.
     */
    public Node getInterfaceNodeAt(Point pnt) {
    	for (Node inputNode: inputs)
			if (inputNode.contains(pnt)) return inputNode;
    	for (Node outputNode: outputs)
			if (outputNode.contains(pnt)) return outputNode;
		return null;
    }

    /**
     * Tab through interface nodes.
     *
     * @param forward Forward/backward direction
     * @return Smallest rectangle enclosing changes
     */
    protected Rectangle moveInterfaceNode(Node interfaceNode, boolean forward) throws ExceptionGarveren {
	Rectangle changes = null;

	// A node not found among the inputs is treated as an output.
	LinkedList currentNodes = inputs.contains(interfaceNode) ? inputs : outputs;
	NodeList apiNodes = inputs.contains(interfaceNode) ? instanceOf.getInputs() : ((COM.garveren.HAPI.InstanceNode) getAPINode()).getOutputs();

	// With one node or none, nothing moves and null is returned.
	if (currentNodes.size() > 1) {
	    int idx = currentNodes.indexOf(interfaceNode);
	    int nextIdx;
	    
	    // Moves wrap around. Example: with three nodes, forward from index 2 goes to 0, and
	    // backward from 0 goes to 2.
	    if (forward) {
		// Move tab order forward
		nextIdx = (idx + 1) % currentNodes.size();
	    }
	    else {
		// Move tab order backwards
		nextIdx = (idx == 0) ? currentNodes.size() - 1 : idx - 1;
	    }
         
	    // Swap views

	    // Swap list of "observer" nodes
	    currentNodes.set(idx, currentNodes.get(nextIdx));
	    // The pair is swapped both in the GUI list and in the API NodeList at the same
	    // indices.
	    apiNodes.set(idx, ((Node)currentNodes.get(nextIdx)).getAPINode());
	    currentNodes.set(nextIdx, interfaceNode);
	    apiNodes.set(nextIdx, interfaceNode.getAPINode());

	    setInterfaceLocations();       
            changes = new Rectangle(boundingBox);
	    changes.add(updateLinks());
	}

	return changes;
    }

    /**
     * Moves the interface node represented by (nodeName, isInput)
     * to a given index (numbered from 0).
     *
     * @param nodeName The name if the interface node.  
     * @param moveTo The index to which the node is to be moved.
     * @param input Is the node an input/output node?
     */
    private void moveInterfaceNode(String nodeName, int moveTo, boolean input) {

    	LinkedList nodes = input ? inputs : outputs;
	
	// Find the node
	Node node = null;
	int N;
    	// Swaps the named node with the one at moveTo. An unknown name, an out-of-range target or
    	// no change does nothing.
    	for (N=0; N < nodes.size(); N++) {
			node = (Node) nodes.get(N);
			if (node.name.equals(nodeName)) break;
    	}

    	if ((N == nodes.size()) || (moveTo >= nodes.size()) || (moveTo == N)) return;
		
    	Node tmp;
    	tmp = (Node) nodes.get(moveTo);
    	nodes.set(moveTo, node);
    	nodes.set(N, tmp);
    }


    /**
     * Decides whether the interface node belongs to inputs or outputs.
     */
    protected boolean isInput(Node node) { return inputs.contains(node); }
    protected boolean isOutput(Node node) {  return outputs.contains(node); }

    protected String getInterfaceOrdering(boolean input) {
	String ordering = "";
	LinkedList interfaceNodes = input ? inputs : outputs;
	for (Iterator iter = interfaceNodes.iterator(); iter.hasNext();) {
		// Each name is followed by a tab, e.g. "A\tB\t"; setInterfaceOrdering relies on that
		// terminator.
		ordering += ((Node) iter.next()).name + "\t";
	}
	return ordering;
    }

    /** Set interface node ordering first to the order given in the
     * network, and then to the otherNode-change specification, if
     * any.
     **/
    protected void setInterfaceOrdering(String otherNetworkChanges, boolean input) {
	// Applying the names in order, each to the next index, rebuilds the stored order. Names no
	// longer present are skipped.
	if ((otherNetworkChanges == null) || (otherNetworkChanges.length() == 0)) return; // Original order fine

	int N = 0;
	int strBeg = 0; 
	int strEnd = 0;
	String nodeName = null;
	while (strBeg < otherNetworkChanges.length()) {
	    strEnd = otherNetworkChanges.indexOf("\t", strBeg);
	    nodeName = otherNetworkChanges.substring(strBeg, strEnd);
	    strBeg = strEnd + 1;
	    moveInterfaceNode(nodeName, N, input);
	    N++;
	}
    }

    /**
     * Check whether the instance node contains any interface nodes of type continuous chance node.
     */
    protected boolean isContinuous() {
	
    	// True if any input or output interface node is a continuous chance node.
    	for (Node inputNode : inputs) {
	    	if (inputNode.isContinuousChance()) return true; 
   	}
    	for (Node outputNode : outputs) {
	    	if (outputNode.isContinuousChance()) return true; 
   	}
	return false; 
    }
    
    protected boolean isDecision() {
    	for (Node inputNode : inputs) {
	    if (inputNode.isDecision()) return true; 
   	}
    	for (Node outputNode : outputs) {
	    if (outputNode.isDecision()) return true; 
   	}
	return false; 
    }
    
    /**
     * Select the network corresponding to the B-net represented by node.
     */
     protected void selectClassFrame() {
     	try {
			// Errors, such as no frame for that class name, are reported rather than thrown.
			GarverenGUIFrame.getNetworkFrame(instanceOf.getName()).setSelected(true);   		
     	} catch (Exception ex) { new GarverenGUIError(ex); }		
     }
     
     protected void setName(String name) throws ExceptionGarveren {

    	String oldName = this.name;
	super.setName(name);
	for (Node outputNode:outputs) {
   		try {
			// Keeps each output's "<instance>_" prefix in step. Example: renaming "C_1" to "D"
			// turns "C_1_X" into "D_X". ExceptionTwice leaves that output's name unchanged.
			outputNode.setName(name + "_" + outputNode.name.substring(oldName.length() + 1));
   		} catch (ExceptionTwice ex) {}   //Don't do any harm
	}
    }

    // Save the preferred size of inputs and outputs in instance nodes
    protected void saveCustomSizes() {
	try {
	    // Writes index-keyed sizes that createInterfaceNodes and the copy constructor read back.
	    // Any ExceptionGarveren is ignored.
	    int i =0;
	    for (Node inputNode : inputs) {
		getAPINode().setAttribute("HR_CustomInputInterfaceNodeSize" + i, 
					  (int) inputNode.width + "," + (int) inputNode.height);
		i++;
	    }
	    i = 0;
	    for (Node outputNode:outputs) {
		getAPINode().setAttribute("HR_CustomOutputInterfaceNodeSize" + i, 
					  (int) outputNode.width + "," + (int) outputNode.height);
		i++;
	    }
	    
	    //Record recommended expanded size
	    getAPINode().setAttribute("HR_ExpandedNodeSize", "(" + computeExpandedWidth() + ", " + computeExpandedHeight() + ")");

	}catch (ExceptionGarveren ex) {}
    }

    /**
     * Replace the B-net class of this instance with another B-net class
     */
	
    protected void replaceClass(COM.garveren.HAPI.Class otherClass) throws ExceptionGarveren {
	// Notify the model, and add info in the attribute HR_Instantiated_in
	fireClassToBeReplaced();
	
    	// Listeners are told before anything changes. On failure after that, classReplaced is
    	// still sent so that the two calls come in pairs.
    	COM.garveren.HAPI.InstanceNode node = (COM.garveren.HAPI.InstanceNode) getAPINode();
	
	//Maintain list of which class has been instantiated in each A-net
        boolean instancesFound = false;
	for (Node curNode : panel.getInstanceNodes()) {
	    if ((((InstanceNode) curNode).instanceOf == instanceOf) && (curNode != this)) {
		instancesFound = true;
		break;
	    }
	}
	// The home class is removed from the old class's HR_Instantiated_in only if no other instance
	// here still uses it.
	if (!instancesFound) {
            String classes = node.getInstanceClass().getAttribute("HR_Instantiated_in");
	    if ((classes != null) && (classes.length() > 0)) {
	    	classes = classes.replaceAll("\"" + node.getHomeClass().getName() + "\"", "").trim();	
	    	if (classes.startsWith(",")) {
		    classes = classes.substring(1).trim();
		}
	  	//Update list of classes in which the class has been instantiated
	    	if ((classes.length() > 0) && (classes.charAt(classes.length()-1) == ',')) {
		    classes = classes.substring(0, classes.length()-1);	
		}
		classes = classes.replaceAll(", ,", ",");
 	    }
 	    node.getInstanceClass().setAttribute("HR_Instantiated_in", classes);
	}
	
	try {
			
			// Substitute class
			node.substituteClass(otherClass);
			instanceOf = otherClass;
			
    		//Maintain the indications as to where classes have been instantiated (HR_Instantiated_in)
			String classes = otherClass.getAttribute("HR_Instantiated_in");
			if ((classes == null) || (classes.length() == 0)) {
			    classes = "\"" + getHomeClass().getName() + "\""; 
			} else {
		    	// Appended without checking whether the home class is already listed.
		    	classes = classes + ", \"" + getHomeClass().getName() + "\"";
 			}	
			otherClass.setAttribute("HR_Instantiated_in", classes);
		} catch (ExceptionGarveren ex) {
		    	fireClassReplaced();
            	    	throw(ex);
		}
		
        	//Inputs & outputs may change
		//(there may be both obsolete and new outputs)
		//First update interface nodes
		panel.nodeList.removeAll(inputs);
		panel.nodeList.removeAll(outputs);
		// Inputs are rebuilt from scratch. Outputs are not cleared first, so output views whose
		// API node is still an output are reused.
		inputs.clear();
		inputs =  createInterfaceNodes(instanceOf.getInputs(), 1);
    		outputs = createInterfaceNodes(node.getOutputs(), 2);
		if (isCollapsed) {
		    panel.nodeList.removeAll(inputs);
		    panel.nodeList.removeAll(outputs);
		}

 		setDimensionsAndLocations();    //Set coordinates of new expanded size
	
		//Notify listener
		fireClassReplaced();
    } 
    
	/**
	 * Copies; changing them does not affect this node.
	 */
	protected LinkedList<Node> getInputs() {
		return new LinkedList<>(inputs);
	}
	protected LinkedList<Node> getOutputs() {
		return new LinkedList<>(outputs);
	}
	
    /**
     * Listener for changes that may affect the class represented by this node.
     */
    public LinkedList<InstanceNodeListener> instanceNodeListeners = null; 

    public void addInstanceNodeListener(InstanceNodeListener listener) {
	if (instanceNodeListeners == null) {
	    instanceNodeListeners = new LinkedList<InstanceNodeListener>();
	}
	
	// Created on first use; adding the same listener twice has no effect.
	if (!instanceNodeListeners.contains(listener)){
	    instanceNodeListeners.add(listener); 
	}
    }
 	
    public void removeInstanceNodeListener(InstanceNodeListener listener){
	if (instanceNodeListeners != null)
	    instanceNodeListeners.remove(listener);
    }
 	
    /**
     * Sent by an instance node before the class it represents is changed.
     */
    protected void fireClassToBeReplaced() throws ExceptionGarveren  { 
	// Listeners are called in the order they were added.
	if (instanceNodeListeners == null) return;
	for (InstanceNodeListener dl : instanceNodeListeners) {
	    dl.classToBeReplaced(this); 
	}
    }
 	
    /** 
     * Sent by an instance node when the class it represents has been changed.
     */
    protected void fireClassReplaced() throws ExceptionGarveren {
	if (instanceNodeListeners == null) return;
	for (InstanceNodeListener dl :  instanceNodeListeners) { 
	    dl.classReplaced(this);
	}
    }
 	
     /**
     * The interface for listeners. See addInstanceNodeListener.
     */
    public interface InstanceNodeListener {
		/**
		 * Called before and after replaceClass substitutes the class; replaceClass also sends
		 * classReplaced after a failure.
		 */
		public void classToBeReplaced(InstanceNode instanceNode) throws ExceptionGarveren;
		public void classReplaced(InstanceNode instanceNode) throws ExceptionGarveren;
	}
} // InstanceNode
