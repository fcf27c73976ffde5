package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionCyclicNetwork;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

/**
 * The panel on which the network is drawn.
 */

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {
    
    /** The network frame this panel is drawn upon
    */
    protected GarverenProjectFrame projectFrame = null;

    /** The model currently being displayed.
    */
    protected NetworkModel home = null;
    
    /** True if there are unsaved changes in this model.
    */
    protected boolean containsUnsavedChanges = false;
    
    /** True if there are uncompiled changes in this model.
    */
    protected boolean containsUncompiledChanges = false;
    
    /** The network is either in edit mode or operation mode.  The first
     *  mode is used when creating and editing the network, the second 
     *  mode is used when setting findings, performing inference and
     *  absorbing evidence into the network.
     */ 
    private boolean inEditMode = true;      

    /** A list of the nodes on this network.
    */
    protected ListOfNodes nodeList = new ListOfNodes();

    /** A list of the selected nodes on this network.
    */
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    /** A list of the interface nodes of the whole network.
        e.g. this list should contain all interface nodes on all subnets.
    */
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /** Generate monitors viewing list of secret members.
     */
    private boolean includeMonitors = false;

    /** A list of the cut/copied nodes on this network. Used for paste operation.
     */
    private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();

    /** A list of the cut/copied links on this network. Used for paste operation.
     */
    private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

    /** Are the cut/copied nodes/links cut (=true)?
     */
    private static boolean bufferedNodesAreCut;

    /** A list of the links on this network.
    */
    protected LinkedList<Link> linkList = new LinkedList<Link>();

    /** A list of the selected links on this network.
    */
    protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

    /** Temporary nodes - when moving nodes. A clone of a node, represent a node that is either being dragged or moved.
    */
    protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
    /** Temporary links - when moving nodes or dragging out a new link.
    */
    protected LinkedList<Link> ghostLinks = new LinkedList<Link>();
    
    /** Node, which is the head of a link that is currently being dragged out. **/
    protected Node sourceNode;

    /** Last mouse click coordinate.
     */
    protected Point mousePressedAt = new Point();

    /** The currently selected region (might be null!) - when click-dragging mouse.
    */
    protected SelectRegion selectRegion = null;

    protected class SelectRegion extends Rectangle {

	public SelectRegion(int x, int y, int width, int height) {
	    super(x,y,width,height);
            previous = new Rectangle(x,y,width,height);
	}
	
	/**
	   The region previously occupied by the select region.
	**/
	protected Rectangle previous;
	
	public void paint(Graphics2D g) {
	    g.setPaint(Color.black);
	    g.setStroke(HStroke.DASH_STROKE);
	    g.drawRect(x,y,width,height);
	}
	/**
	 * @return the bounds of the select region offset by 1 pixel
	 */
	public Rectangle getBoundingBox() {
	    // drawRect paints an outline that spans width+1 by height+1 pixels, so the extra pixel
	    // keeps the right and bottom edges inside the box.
	    return new Rectangle(x,y,width+1,height+1);
	}

	public void setBounds(int x, int y, int width, int height) {
	    // Previous must be captured before super.setBounds, or it would hold the new bounds and
	    // the area the old outline covered would not be repainted.
	    previous.setBounds(getBoundingBox());
	    super.setBounds(x,y,width,height);
	}
    }

    /** The scale when zoom in or out. */
    protected double scaleFactor = 1.0;

    /** Determine whether the tables in node are visible. **/
    private boolean showTables = false;

    /** Go to drag select region. **/
    private void dragRegion(Point point) {
	// Normalizes the drag to a top-left corner and a non-negative size, e.g. press (50,40) and
	// drag to (20,70) give x=20, y=40, width=30, height=30.
	int x0 = mousePressedAt.x;
	int y0 = mousePressedAt.y;
	int x1 = point.x;
	int y1 = point.y;
	int x = Math.min(x0,x1);
	int y = Math.min(y0,y1);
	int width = Math.abs(x0-x1);
	int height = Math.abs(y0-y1);
	if (selectRegion==null) {
	    selectRegion = new SelectRegion(x,y,width,height);
	}else{
	    selectRegion.setBounds(x,y,width,height);
	}
    }

    /** End selectregion or relocation. **/
    protected Rectangle selectOrRelocateObjects(Point point) {
	// A region selection takes priority over relocation. Null means there is nothing to repaint.
	if (selectRegion!=null) {
	    return selectOrDeselectNodesInRegion(point);
	}else if (ghostNodes.size()>0) {
	    return relocateSelectedNodes();
	}else{
	    return null;
	}
    }

    private Rectangle selectOrDeselectNodesInRegion(Point point) {
	int x0 = mousePressedAt.x;
	int y0 = mousePressedAt.y;
	int x1 = point.x;
	int y1 = point.y;
	int x  = Math.min(x0,x1);
	int y  = Math.min(y0,y1);
	int width = Math.abs(x0-x1);
	int height = Math.abs(y0-y1);
	selectRegion.setBounds(x,y,width,height);
	Rectangle r = new Rectangle(selectRegion.getBoundingBox());
	
	LinkedList<Node> nodesInSelectRegion = new LinkedList<Node>();
	for (Node node : nodeList) {
	    if (node.intersects(x,y,width,height)) {
		nodesInSelectRegion.add(node);
	    }
	    // Every node's box is added, not just those in the region, so toggled nodes are repainted
	    // wherever they lie.
	    r.add(node.boundingBox);
	}

	// Check if we can select all the nodes in selected region.
	int numberOfUnselectedNodes = 0;
	for (Node node : nodesInSelectRegion) {
	    if (!node.isSelected()) {
		numberOfUnselectedNodes++;
	    }
	}

	// Operation mode never asks. The count covers only nodes that will become selected, since
	// already selected ones are toggled off.
	if (!inEditMode || 
	    confirmNodeSelection(numberOfUnselectedNodes, selectedNodes.size()>0)) {
	    
	    for (Node node : nodesInSelectRegion) {
		// If one of the nodes selected already, deselect it.
		if (node.isSelected()) {
		    selectedNodes.remove(node);
		}else{
		    selectedNodes.add(node);
		}
	    }

	    // Give feed back to the user concerning the selected nodes.
	    // Write feedback in the status bar of the network worksheet.
	    int numberOfNodesSelected = selectedNodes.size();
	    if (numberOfNodesSelected == 0) {
		clearStatus();
	    } else if (numberOfNodesSelected == 1) {
		// If node selected not in edit mode, report probabilities as well
		((Node)selectedNodes.getFirst()).reportSelection(! inEditMode);
	    } else {
		String status = numberOfNodesSelected+GarverenGUIConstants.get("str__nodes_selected")+
		    GarverenGUIConstants.get("str__total_cpt_size_")+
		    getCPTSizeForSelectedNodes()+")";
		writeStatus(status);
	    }
	}

	// Clearing the region makes the next release fall through to relocation or null, and the next
	// drag start a fresh region.
	selectRegion = null;
	updateButtonAndMenuStates();
	return r;
    }

    /**
     * Show a dialog asking the user if he wants to tick a lot of boxes
     * (possibly resulting in a lot of windows appearing).
     * <P/>
     * @return true iff user wants to tick the boxes
     */
    protected boolean confirmNodeSelection(int numberOfNodesToSelect) {
	// Forces the prompt even when tables are hidden.
	return confirmNodeSelection(numberOfNodesToSelect, true, false);
    }

    /**
     * Show a dialog asking the user if he wants to tick a lot of boxes
     * (possibly resulting in a lot of windows appearing).
     * <P/>
     * @param readMode true iff status box informed about marked nodes
     * @return true iff user wants to tick the boxes
     */
    protected boolean confirmNodeSelection(int numberOfNodesToSelect, 
					   boolean readMode) {
	// Prompts only if tables are shown.
	return confirmNodeSelection(numberOfNodesToSelect, false, readMode);
    }

    /**
     * Show a dialog asking the user if he wants to tick a lot of boxes
     * (possibly resulting in a lot of windows appearing).
     * <P/>
     * @return true iff user wants to tick the boxes
     */
    private boolean confirmNodeSelection(int numberOfNodesToSelect, 
					 boolean reportErrorEvenThoughShowTablesSelected,
					 boolean readMode) {
        if (inEditMode) {
	    return confirmDisplayOfCPTs(numberOfNodesToSelect, reportErrorEvenThoughShowTablesSelected, 
					readMode);
	} else {
	    return confirmDisplayOfMonitors(numberOfNodesToSelect, readMode);
	}
    }

    /**
     * Show a dialog asking the user if he wants to tick a lot of boxes
     * (possibly resulting in a lot of windows appearing).
     * <P/>
     * @return true iff user wants to tick the boxes
     */
    private boolean confirmDisplayOfCPTs(int numberOfNodesToSelect, 
					 boolean reportErrorEvenThoughShowTablesSelected,
					 boolean readMode) {
        // Asks only when the table connection preference is 0, tables are shown or forced, and
        // more than 10 nodes would be selected.
        if ((Garveren.mainFrame.preferences.node_table_connection_mode == 0) &&
	    (showTables || reportErrorEvenThoughShowTablesSelected) &&
	    numberOfNodesToSelect > 10) {
	    int confirm =
		JOptionPane.showConfirmDialog(
					      projectFrame, 
					      GarverenGUIConstants.get("SHOW_TABLES_Confirm_message1")+
					      numberOfNodesToSelect +
					      (readMode ? 
					       GarverenGUIConstants.get("SHOW_TABLES_Confirm_message3") :
					       GarverenGUIConstants.get("SHOW_TABLES_Confirm_message2")), 
					      GarverenGUIConstants.get("SHOW_TABLES_Confirm"), 
					      JOptionPane.YES_NO_OPTION);
	    // A value of 1 is JOptionPane.NO_OPTION. Closing the dialog returns CLOSED_OPTION (-1),
	    // which counts as a yes here.
	    if (confirm==1) {
                        return false;
                }
	}
	return true;
    }

    private boolean confirmDisplayOfMonitors(int numberOfNodesToSelect, 
					 boolean reportErrorEvenThoughShowTablesSelected) {
        // In operation mode the limit is 25 nodes. The second parameter only picks the message
        // text.
        if (numberOfNodesToSelect > 25) {
	    int confirm =
		JOptionPane.showConfirmDialog(
					      projectFrame, 
					      GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message1")+
					      numberOfNodesToSelect +
					      (reportErrorEvenThoughShowTablesSelected ? 
					       GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message3") :
					       GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message2")), 
					      GarverenGUIConstants.get("SHOW_MONITORS_Confirm"), 
					      JOptionPane.YES_NO_OPTION);
	    if (confirm==1) {
                        return false;
                }
	}
	return true;
    }

    /** Relocate all selected nodes to their temporary locations.
     *  Either the temporary nodes are being dragged, or they are dropped.
     */
    private Rectangle relocateSelectedNodes() {
	// First use the nodes themselves to compute the bounding box.
	Rectangle r = computeBoundingBoxForSelectedNodes();
	
	// But also the links are moving. At least those which hav'nt just 
	// moved along with their node. Have to compute it another way.
	if (ghostLinks.size()>0) {
	    r.add(computeBoundingBoxForSelectedLinks());
	}

	// Place nodes in terms of ghost nodes postions.
	boolean errorStatus = false;
	// Each name is prefixed with a space, which the status text relies on.
	String nodeNames="";
	for (Node ghostNode : ghostNodes) {
	    Node owner = ghostNode.cloneOf;
	    try{
		owner.moveTo(ghostNode.center.x, ghostNode.center.y);
		owner.storePosition();
		nodeNames=nodeNames+" "+owner.getName();
	    } catch (Exception error) {
		// Only the first error is reported, but the remaining nodes are still moved.
		if (!errorStatus) {
		    // Only the first error is shown.
		    new GarverenGUIError(error);
		}
		errorStatus = true;
	    }
	}
	// Adjust links in terms of ghost nodes/links positions.
	relocateLinksForSelectedNodes();


	// Now use the selected nodes to compute a bounding box.
	r.add(computeBoundingBoxForSelectedNodes());
	if (ghostLinks.size()>0) {
	    r.add(computeBoundingBoxForSelectedLinks());
	}

	// Reset the ghost nodes/links.
	ghostNodes.clear();
	ghostLinks.clear();

	// Report status.
	containsUnsavedChanges(true);
	int numberOfNodesSelected = selectedNodes.size();
	if (numberOfNodesSelected == 1) {
	    writeStatus(GarverenGUIConstants.get("str_node")+nodeNames+GarverenGUIConstants.get("str__relocated"));
	} else {
	    writeStatus(numberOfNodesSelected+GarverenGUIConstants.get("str__nodes")+nodeNames+GarverenGUIConstants.get("str__relocated"));
	}
	return r;
    }

     /**
     * Reposition all the links attached to a selected node.
     */
    private void relocateLinksForSelectedNodes() {

	for (Link link : linkList) {
	    // A link is recomputed when either end, or the instance hosting it, is selected.
	    if (selectedNodes.contains(link.parent) ||
		selectedNodes.contains(link.parent.host) ||
		selectedNodes.contains(link.child.host) ||
		selectedNodes.contains(link.child)) {
		link.computePoints();
	    }
	}
	// This runs after computePoints, so for links that have a ghost the ghost's points are the
	// ones that remain.
	for (Link ghostLink : ghostLinks) {
	    ghostLink.cloneOf.setPoints(ghostLink);
	} 
    }

    /**
     * Reposition all the links attached to their source node.
     */
    protected void relocateLinks() {

	for (Link link : linkList) {
	    link.computePoints();
	}
    }


    /**
     * Answer the bounding box that includes all selected nodes.
     */
    protected Rectangle getBoundingBoxForSelectedNodes() {
	return computeBoundingBoxForSelectedNodes();
    }
    /**
     * Compute bounding box for selected nodes.
     * @return A bounding box for a group of selected nodes.
     */
    private Rectangle computeBoundingBoxForSelectedNodes() {
	Rectangle r = null;
	// An empty selection yields an empty rectangle at the origin, never null.
	if (selectedNodes.size() == 0) {
	    return new Rectangle();
	}
	for (Node node : selectedNodes) {
	    if (r == null) {
		r = new Rectangle(node.boundingBox);
	    } else {
		r.add(node.boundingBox);
	    }
	}
 	// Counts how many ends of a link lie in the selection, directly or through a host instance.
 	// Links with both ends selected are already covered. Links with one end add the box of the
 	// foreign node at the other end.
 	for (Link link : linkList) {
	    // If link connected to a selected node.
	    int linkis = 0;
	    if (selectedNodes.contains(link.parent) ||
		selectedNodes.contains(link.parent.host)) {
		linkis++;
	    }
	    if (selectedNodes.contains(link.child) ||
		selectedNodes.contains(link.child.host)) {
		linkis++;
	    }
	    if (linkis == 1) {
		// Expand bounding box also for "foreign node at the end".
		if (selectedNodes.contains(link.parent) ||
		    selectedNodes.contains(link.parent.host)) {
		    // If child is an instance node, the child
		    // of the link is an interface node, look for the
		    // host instance node.
		    if (link.child.host == null){
			r.add(link.child.boundingBox);
		    }else{
			r.add(link.child.host.boundingBox);
		    }
		} else {
		    // Parent is an instance node, the parent of 
		    // the link is an interface node, look for the
		    // host instance node.
		    if (link.parent.host == null) {
			r.add(link.parent.boundingBox);
		    } else{
			r.add(link.parent.host.boundingBox);
		    }
		}
	    }
	}	   
	return r;
    }
    /**
     * Despite the name, this is the union of every link in linkList. Callers use it only when
     * ghostLinks is non-empty.
     */
    private Rectangle computeBoundingBoxForSelectedLinks() {
	Rectangle r = null;
	for (Link link : linkList) {
	    if (r == null) {
		r = link.getBoundingBox(); 
	    } else {
		r.add(link.getBoundingBox());
	    }			 
	}
	return r;
    }
    
    /**
     * Answer the bounding box that includes all nodes and links.
     */
    protected Rectangle getBoundingBox() {
	return computeBoundingBox(false, false);
    }
    /**
     * Answer the bounding box that includes all nodes and links, using only
     * the nodes themselves for their extent, optionally starting at (0,0).
     */
    protected Rectangle getTightBoundingBox(boolean startAtZeros) {
	return computeBoundingBox(startAtZeros, true);
    }

    /**
     * Answer the bounding box that includes all nodes and links.
     */
    Rectangle computeBoundingBox() {
        return computeBoundingBox(false,false);
    }

    private Rectangle computeBoundingBox(boolean startAtZeros,boolean onlyNodes) {
	Rectangle boundingBox;

	// length and height of empty network panel should be zero.
	if (nodeList.size() == 0) {
	    // An empty network has zero size regardless of the flags.
	    return new Rectangle();
	}

	if (startAtZeros) {
	    // Start at x=0,y=0 instead of at the first node.
	    boundingBox = new Rectangle(0,0,0,0);
	}else{
	    // Seeding from the first node keeps (0,0) out of the union, because Rectangle.add also
	    // takes in a zero-sized rectangle at the origin.
	    boundingBox = 
		new Rectangle(nodeList.getFirst().getBoundingBox(onlyNodes));
	}

	// Add the bounding box for all ordinary nodes in the network.
	for (Node node : nodeList) {
	    boundingBox.add(node.getBoundingBox(onlyNodes));  
	    // Add monitor only if monitors are included, and the monitor
	    // exists and is visible.
	    if (includeMonitors && 
		node.monitor != null && node.monitor.isVisible()) {
		boundingBox.add(node.monitor.getBounds());
	    }
	}

	for (Link link : linkList) {
	    boundingBox.add(link.getBoundingBox());
	}

	// Add the monitors for all secret interface nodes in all subnets.
	if (includeMonitors) {
	    for (Node node : secretListOfInstanceMembers) {
		if (node.monitor != null && node.monitor.isVisible()) {
		    boundingBox.add(node.monitor.getBounds());
		}
	    }
	}
	return boundingBox;
     }

    /**
     * Draw a link while the user is dragging the mouse.
     * @param  mousePos  the position of the cursor, where a link to be drawn to.
     **/
    protected boolean dragLink(Point mousePos) {
	if (sourceNode == null) {
	    return false;
	}
	// The first call creates the ghost from the source centre. Later calls only move its end.
	if (ghostLinks.size()==0) {
	    Link dynamicLink = new Link(sourceNode.center,mousePos);
	    ghostLinks.add(dynamicLink);
	}else{
	    ghostLinks.getFirst().setEnd(mousePos);
	}
	return true;
    }

    /**
     * Add a new link structure to the model.
     * @return the region to repaint, or null if no link was being dragged.
     **/
    private Rectangle createLink(Point mousePos) throws ExceptionGarveren {
        if (sourceNode == null || ghostLinks.size() < 1) {
	    clearStatus();
	    return null;
        }

        Link createdLink              = ghostLinks.getFirst();
	// The ghost is dropped before any check, so every return below discards the dragged line. The
	// returned box lets the caller erase it.
	ghostLinks.clear();

        Node childNode = (Node) whichNode(mousePos);

        // A child carrying the attribute "HR_CDVT_parent" is refused silently, with only the
        // dragged line erased.
        if (childNode != null
	    && childNode.getAPINode().getAttribute("HR_CDVT_parent") != null) {
	    clearStatus();
	    return createdLink.getBoundingBox();
        }

	// Dropping on an instance node targets the interface node under the cursor. This can be null,
	// which the next check handles.
	if (childNode != null && childNode.isInstance()) {
	    childNode = ((InstanceNode)childNode).getInterfaceNodeAt(mousePos);
	}
	
	if (childNode == null) {
	    clearStatus();
	    return createdLink.getBoundingBox();
        }

	// One possiblely determined cyclic, before even trying to create the link.

        Node childLinkEnd =
	    (childNode.host == null) ? childNode : childNode.host;
        Node parentLinkEnd =
	    (sourceNode.host == null) ? sourceNode : sourceNode.host;
        // This check uses the visible ends (host instances for interface nodes). If the child
        // already reaches the parent, the new link would close a directed cycle, so it is refused
        // before the model is touched.
        if ( childLinkEnd.directedPath(parentLinkEnd)) {
	    writeErrorStatus(GarverenGUIConstants.get("str_cannot_create_linke_introduce_directed_cycle"));
	    return createdLink.getBoundingBox();
        }

	Link link = new Link(sourceNode, childNode, scaleFactor);

	String warning = "";
	try {
            // If link connected to instance node,
            // we have a child interface node here.
            if (childNode.host != null) {
		// Consistency checking stays on when the attribute is absent, equals "1", or cannot be
		// read. With it off, a mismatch only appends a warning.
		boolean checkConsistency = true;
		try {
		    String chk =
			home.getAttribute("HR_OOBN_CheckConsistency");
		    checkConsistency =
			(chk == null || chk.equals("1"));
		} catch (Exception e) {}
		if (!sourceNode.consistentWith(childNode)) {
		    if (checkConsistency)
			{throw new ExceptionInconsistentNodes();}
		    else
			{warning = warning + GarverenGUIConstants.get("str__warning_nodes_are_incompatible");}
		}
		// An input that is already bound is also raised as ExceptionCyclicNetwork and ends up as
		// "already connected".
		if (((COM.garveren.HAPI.InstanceNode)childNode.host.getAPINode())
		    .getInput(childNode.getAPINode()) != null)
		    {throw new ExceptionCyclicNetwork();}
                ((COM.garveren.HAPI.InstanceNode)childNode.host.getAPINode())
		    .setInput(childNode.getAPINode(), sourceNode.getAPINode());
            } else {
                // A duplicate parent is reported as ExceptionCyclicNetwork so that it shares the
                // "already connected" message.
                if (childNode.getAPINode().getParents().contains(sourceNode.getAPINode())) {
		    throw new ExceptionCyclicNetwork();
                }
                childNode.getAPINode().addParent(sourceNode.getAPINode());
            }
        } catch (ExceptionInconsistentNodes eix) {
	    // When the types match and the node is not discrete, no message is written.
	    if (sourceNode.type != childNode.type) {
		writeErrorStatus(GarverenGUIConstants.get("BINDING_INCONSISTENT_TYPE"));
	    } else if (sourceNode.isDiscrete()) {
		writeErrorStatus(GarverenGUIConstants.get("BINDING_STRONGLY_INCONSISTENT"));
            }
	    return createdLink.getBoundingBox();
        } catch (ExceptionCyclicNetwork eCy) {
	    writeErrorStatus(GarverenGUIConstants.get("str_already_connected"));
	    return createdLink.getBoundingBox();
        } catch (ExceptionUsage eUsg) {
	    writeErrorStatus(GarverenGUIConstants.get("str_illegal_link"));
	    return createdLink.getBoundingBox();
	} catch (ExceptionMemory memory) {
	    writeErrorStatus(GarverenGUIConstants.get("str_garveren_ran_out_of_memory_most_likely_cause_node_table_too_large"));
	    return createdLink.getBoundingBox();
	} catch (ExceptionGarveren error) {
	    // unexpected and more serious errors
	    new GarverenGUIError(error);
	    return createdLink.getBoundingBox();
	}

	// The link box is copied, then widened by both end nodes, or by their host instances for
	// interface nodes.
	Rectangle linkBox = new Rectangle(link.getBoundingBox());

        if (sourceNode.host == null) {
	    // The source node is external to some instance or a top-level node.
	    linkBox.add(sourceNode.boundingBox);
        } else {
	    // The source node is an interface node, so include its
	    // host instance node.
            linkBox.add(sourceNode.host.boundingBox);
        }
        if (childNode.host == null) {
	    // The child node is internal to no instance node.
            linkBox.add(childNode.boundingBox);
        } else {
            linkBox.add(childNode.host.boundingBox);
        }

	// If child node is top level.
        if (childNode.host == null) {
	    // Host is null internal to no instances.
	    childNode.updateTable(showTables);
	}

	// Create prompt.
	writeStatus(link.getDescription()+GarverenGUIConstants.get("str__created_model_size_")+getModelSize()+")"+warning);

	// The link joins linkList only after the model accepted it, so every failure path leaves
	// linkList unchanged.
	linkList.add(link);

	containsUnsavedChanges(true);
	containsUncompiledChanges(true);
        return linkBox;
    }

    protected void removeDeletedLinks() throws ExceptionGarveren {
	Rectangle r = null;
	try {
	    for (Link link : linkList) {}
	    writeStatus(GarverenGUIConstants.get("str_model_minimalized"));
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	repaintRectangle(r);
    }

    private class ExceptionInconsistentNodes extends Exception {}

    /**
     * True while a deletion is in progress.
     */
    protected boolean deleteInProgress = false;

    /**
     * Delete the selected links or, if no links are selected, the selected nodes.
     **/
    protected void deleteSelectedObjects() throws ExceptionGarveren{
	if (!inEditMode){
	    return;
	}

	// True for the duration of the deletion.
	deleteInProgress = true;

	// Selected links take priority. Nodes are deleted only when no link is selected.
	if (selectedLinks.size() != 0) {
	    deleteSelectedLinks();
	} else {
	    deleteSelectedNodes(false);
	}
	
	deleteInProgress = false;

	updateButtonAndMenuStates();
    }

    protected void deleteSelectedLinks(){
	if (!inEditMode){
	    return;
	}
	Rectangle r=null;
	try{
	    for (Link link : selectedLinks) {
		linkList.remove(link);
		if (r==null) {
		    r = link.kill();
		}else{
		    r.add(link.kill());
		}
	    }
            containsUnsavedChanges(true);
            containsUncompiledChanges(true);
            writeStatus(GarverenGUIConstants.get("str_link")+(selectedLinks.size()>1?GarverenGUIConstants.get("str_s"):"")+GarverenGUIConstants.get("str__deleted_model_size_")+getModelSize()+")");
        } catch (Exception e) {
	    new GarverenGUIError(e);
        }
	// The selection is cleared even when deletion failed part way.
	selectedLinks.clear();
	repaintRectangle(r);
    }

    /**
     * Delete selected nodes from network, do not prompt user.
     **/
    private void deleteSelectedNodes(boolean cutIt) throws ExceptionGarveren{
	if (selectedNodes.size() == 0 || !inEditMode) return;

	
	boolean anyInterfaceNodes = false;
	for (Node node : selectedNodes){
	    if (node.isInterface()) {
		anyInterfaceNodes = true;
		try {
		    // Only the first interface node triggers this check. A true result aborts with nothing
		    // deleted. An exception from it is ignored and deletion goes on.
		    if (checkForOOBNTrouble()) {
			return;
		    }
		} catch(Exception e) {
		}
		break;
	    }
	}

	// Taken before removal, while the nodes and their neighbours are still in place.
	Rectangle region = computeBoundingBoxForSelectedNodes();

	// The buffers are static, shared by every panel, and replaced on each cut.
	if (cutIt) {
	    // Clear buffers and store the required info from the nodes.
	    // Keep a reference to the nodes for paste.
	    nodeBuffer.clear();
	    linkBuffer.clear();
	    for (Node node : selectedNodes) {
		nodeBuffer.add(node);
		node.saveNodeInfo();
	    }
	}

        // All nodes leave nodeList and drop their tables before any is killed.
        for (Node node : selectedNodes) {
            nodeList.remove(node);
	    node.disposeTable();
        }
	for (Node node : selectedNodes){
	    node.kill();
	}

        // Delete all ordinary links connected to the deleted nodes.
        ListIterator<Link> linkListIterator = linkList.listIterator();
        // The iterator's remove avoids a ConcurrentModificationException while pruning linkList.
        while (linkListIterator.hasNext()) {
            Link link = (Link) linkListIterator.next();
	    
	    boolean childSelected = selectedNodes.contains(link.child)||
		selectedNodes.contains(link.child.host);
	    boolean parentSelected = selectedNodes.contains(link.parent)||
		selectedNodes.contains(link.parent.host);		      
	    if (childSelected || parentSelected){
		// Only links with both ends in the cut group are buffered, so pasted links never dangle.
		if (cutIt && (childSelected && parentSelected)){
		    // Copy - only valid links in group (both ends found in copy)
		    linkBuffer.add(link);
		}
		region.add(link.getBoundingBox());
		// Delete the selected link connected to node that is being deleted.
		linkListIterator.remove();
	    }
	}

	updateTableNodesList();

	// Read before the selection is cleared below.
	int size = selectedNodes.size();
	String status = (size==1?GarverenGUIConstants.get("str_Node_"):size+GarverenGUIConstants.get("str__nodes_"));
	writeStatus(status+(cutIt?GarverenGUIConstants.get("str_cut_to_clipboard"):GarverenGUIConstants.get("str_deleted_not_placed_on_clipboard")));

	// Clear the selection.
	selectedNodes.clear();

	// A plain delete marks the buffer as not cut but leaves its contents.
	bufferedNodesAreCut = cutIt;
	if (projectFrame.beliefBars!=null) {
	    projectFrame.beliefBars.setSelectedNode(null);
	}
	 containsUnsavedChanges(true);
	 containsUncompiledChanges(true);
	 repaintRectangle(region);
	 updateButtonAndMenuStates();
	 if (cutIt) {
	     resetPasteNumbers();
	 }
    }
    

}
