/*
 * Handles mouse interaction on the network canvas and creates nodes at clicked points. A press
 * runs controlSelections, which updates selectedNodes and selectedLinks, starts a node resize or
 * keeps a link for control-point dragging, and records mousePressedAt. Each drag step goes through
 * dragNodesOrRegion, which adds or moves a link control point, drags a selection region, or builds
 * and then moves a ghost copy of the selected nodes and their links. On release, mouseReleased
 * finishes the action for the current mode and repaints the returned area. New nodes get the
 * smallest free numbered name and can be snapped to the grid.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;

/**
 * The canvas for Chance nodes, decision nodes, etc. Also handles ghost graphs.
 */

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {

    /**
     * May be null; the code checks it before use. projectFrame is used without a check.
     */
    protected GarverenGUIFrame guiFrame = null;
    protected GarverenProjectFrame projectFrame = null;

    /**
     * Class given to each new instance node; its name plus "_" is the prefix searched by
     * getInstanceId.
     */
    private COM.garveren.HAPI.Class instanceNodeClass = null;
    private boolean isEmpty = true;
    protected boolean containsUnsavedChanges = false;


    /**
     * Set when a press lands on a corner of an already selected node. mouseReleased clears it and
     * calls endCornerPointMove on resizingNode.
     */
    private boolean nodeResizingInitiated = false;
    /**
     * -1 means no corner. Values 0 to 3 select the NW, SW, NE and SE resize cursors in
     * controlSelections.
     */
    private int cornerPoint = -1;
    private Node resizingNode = null;

    private boolean dragLinkControlPointInitiated = false;
    /**
     * Limits each control-point drag to one added point. Both flags are reset when the drag ends
     * or fails.
     */
    private boolean controlPointAdded = false;

	private boolean inEditMode = true;

    /**
     * whichNode scans this list from the end, so a later node wins where nodes overlap.
     */
    protected ListOfNodes nodeList = new ListOfNodes();
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    protected LinkedList<Link> linkList = new LinkedList<Link>();
    protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

    /**
     * Clones of the selected nodes and links made by createGhostGraph and shifted by
     * moveGhostGraph while the real network stays put.
     */
    protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
    protected LinkedList<Link> ghostLinks = new LinkedList<Link>();

    /**
     * Set by initLink to the node, or interface node, under the press point.
     */
    protected Node sourceNode;  // For adding links
    protected Point mousePressedAt = new Point();
    protected SelectRegion selectRegion = null;

///////////////////////////////////////////////////////////////////////////
///  Grid staff
///////////////////////////////////////////////////////////////////////////

    protected Dimension grid = new Dimension();
    /**
     * Grid spacing used by nearestGridPoint, which works in float.
     */
    protected double gridWidth, gridHeight;
    protected boolean snapToGrid;

    private boolean showTables = false;

///////////////////////////////////////////////////////////////////////////

    protected Cursor moveCursor; // Used when mouse is over node

    protected Rectangle ghostGraphBoundingBox = new Rectangle();
    /**
     * Holds the extent from before the last recomputation, so both the old and the new area are
     * available.
     */
    protected Rectangle prevGhostGraphBoundingBox = new Rectangle();
    protected Rectangle ghostLinkBoundingBox = new Rectangle();
    protected Rectangle prevGhostLinkBoundingBox = new Rectangle();

    protected Rectangle newGhostGraphBoundingBox() {
	// The old box is saved first, so with no ghost nodes prev and current end up equal.
	prevGhostGraphBoundingBox.setBounds(ghostGraphBoundingBox);
	if (ghostNodes.size() == 0)
	    return ghostGraphBoundingBox;
	// Seeds the box from the first ghost node rather than adding to it, so a stale extent or the
	// origin is not merged in.
	ghostGraphBoundingBox.setBounds(ghostNodes.get(0).boundingBox);
	for (Node node : ghostNodes)
	    ghostGraphBoundingBox.add(node.boundingBox);
	for (Link link : ghostLinks)
	    ghostGraphBoundingBox.add(link.getBoundingBox());
	return ghostGraphBoundingBox;
    }

    protected Rectangle newGhostLinkBoundingBox() {
	prevGhostLinkBoundingBox.setBounds(ghostLinkBoundingBox);
	if (ghostLinks.size() == 0)
	    ghostLinkBoundingBox.setBounds(selectedLinks.getFirst().getBoundingBox());
	else
	    ghostLinkBoundingBox.setBounds(ghostLinks.getFirst().getBoundingBox());
	return ghostLinkBoundingBox;
    }

    public void mouseReleased(MouseEvent e)
    {
	Rectangle result = null;
        switch (getMode()) {
	case 0:
	    result = selectOrRelocateObjects(e.getPoint());
	    // A link control-point drag is only ended when selection or relocation gave nothing to
	    // repaint.
	    if (result == null && dragLinkControlPointInitiated)
		result = endLinkControlPointDrag();
	    // Ends any resize started in controlSelections, whether or not anything else happened.
	    if (nodeResizingInitiated) {
		nodeResizingInitiated = false;
		resizingNode.endCornerPointMove();
	    }
	    break;
	case 1:
	case 2:
        case 4:
	case 5:
	case 6:
	case 7:
	    break;
	case 3:
	    // Exceptions from createLink are passed to GarverenGUIError instead of leaving the
	    // handler.
	    try
	    { result = createLink(e.getPoint()); }
	    catch(Exception exception)
	    { new GarverenGUIError(exception); }
	    break;
	default:
	    new GarverenGUIError("NetworkPanel.mouseReleased", GarverenGUIConstants.get("str_unknown_mode"));
	}
        // Automatically return to normal mode after adding a node, unless Shift
        // was pressed:
        if (!e.isShiftDown())
	    setEditMode(0, e.getPoint());
        if (result != null) {
	    repaintRectangle(result);
	}

    }


///////////////////////////////////////////////////////////////////////////
//  Methods for handling nodes
///////////////////////////////////////////////////////////////////////////

   /**
     * Returns the topmost node containing the given point, or null if no
     * node covers the point.
     */
    protected Node whichNode(Point point) {
    	// Starts at the end of the list and walks backwards, so the last matching node is
    	// returned.
    	ListIterator iterator = nodeList.listIterator(nodeList.size());
        while (iterator.hasPrevious()) {
            Node node = (Node) iterator.previous();
            if (node.contains(point))
                return node;            
        }
        return null;
    }

    protected Link whichLink(Point point) {
        ListIterator iterator = linkList.listIterator(linkList.size());
        while (iterator.hasPrevious()) {
            Link link = (Link) iterator.previous();
            // Invisible links are never hit.
            if (link.isVisible() && link.contains(point))
                return link;
        }
        return null;
    }

//  Method for handling mouse pressed in select mode
    protected Rectangle controlSelections(MouseEvent e)
    {
        // Handles a press in select mode and returns the area to repaint, or null. For example,
        // shift-pressing an unselected node while another is selected leaves both selected and
        // returns the union of their boxes.
        if (getSpecialMode() != 0)
	    setNormalMode();
        boolean selected;
        Node node = whichNode(e.getPoint());
        Rectangle bounds = new Rectangle(e.getPoint());
	int showStatus = 1;
        // Alt-press on an instance node only opens its class frame; selection is left untouched.
        if (node != null && node.isInstance() && e.isAltDown()) {
            ((InstanceNode) node).selectClassFrame();
            return bounds;
        }
        Link link = null;
        // Pressing a node, or pressing elsewhere without Shift while links are selected, drops the
        // selected links. The one exception is a link whose control point lies under the cursor
        // when no node was hit; it is kept in link for dragging.
        if (node != null || (selectedLinks.size() > 0 && !e.isShiftDown())) {
	    int onNode = (node != null) ? 1 : 0;
            ListIterator iterator = selectedLinks.listIterator();
            while (iterator.hasNext()) {
                Link l = (Link) iterator.next();
                if (onNode == 0 && l.atControlPoint(new Point(e.getX(), e.getY())))
                    link = l;
                else {
                    bounds.add(l.getBoundingBox());
                    l.deselect();
                    iterator.remove();
                }
            }
        }
//////////////////////////////////////////////////////////////////////////
        if (node != null) {
            selected = node.isSelected();
	    try {
		// Ctrl-press in edit mode, with the table connection preference set to 1, opens the table
		// window if needed and activates the node's table instead of selecting.
		if ((e.isControlDown()) && inEditMode && (Garveren.mainFrame.preferences.node_table_connection_mode == 1)) {
                    if (!showTables())
                	    projectFrame.toggleTableWindow();
		    node.activateTable();
                    return bounds;
                }
            } catch (Exception ex) {new GarverenGUIError(ex);}
            // Corners are only looked up on a node that is already selected, so the first press
            // selects it and a later press on a corner starts a resize.
            cornerPoint = -1;
            if (selected)
            	cornerPoint = node.getCornerPointAt(e.getPoint());
            if (!selected) 	{
            	if (!e.isShiftDown() && selectedNodes.size() > 0)
		    bounds.add(deselectNodes(null));
				selectedNodes.add(node);
                projectFrame.scrollTo(node.getBoundingBox(false));

				for (Node selectedNode : selectedNodes)
					bounds.add(selectedNode.boundingBox);

                // A node reports itself only when it is the only one selected.
                if (selectedNodes.size() == 1)
                    node.reportSelection(!inEditMode);
            }
            else  {
                // Node was selected, now is to be dragged or deselected (shift-pressed)
                if (cornerPoint != -1) {
                    resizingNode = node;
                    nodeResizingInitiated = true;
                }
                else {
                    // Shift-press on a selected node, away from its corners, deselects it. If
                    // exactly one node remains, that node reports the selection.
                    if (e.isShiftDown()) {
                        selectedNodes.remove(node);
                	    bounds.add(node.boundingBox);
                        if (selectedNodes.size() == 1) {
                            ((Node) selectedNodes.getFirst()).reportSelection(!inEditMode);
                    	    bounds.add(selectedNodes.getFirst().boundingBox);
                        }
                    }
                }
            }
            if (e.isShiftDown() && selectedNodes.size() > 1)
            	writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected") + GarverenGUIConstants.get("str__total_cpt_size_") + getCPTSizeForSelectedNodes() + ")");

	    if (guiFrame != null)
		if (!e.isShiftDown() && ((e.getClickCount() % 2) == 0))
		    guiFrame.activateNodePropertiesPane(selectedNodes.size() == 1);
	    if (cornerPoint == -1) {
		setCursor(moveCursor);
	    } else {
		switch (cornerPoint) {
		    case 0 : setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)); break;
		    case 1 : setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)); break;
		    case 2 : setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)); break;
		    case 3 : setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)); break;
		}
	   }
        }
//////////////////////////////////////////////////////////////////////////
	// Node == null
        else
        {
            // A double click on empty canvas opens the network properties instead of picking a
            // link.
            if ((guiFrame != null) && ((e.getClickCount() % 2) == 0))
                guiFrame.activateNetworkPropertiesPane();
            else {
                Link l = whichLink(e.getPoint());
		// && binds tighter than ||: nodes are deselected when Shift is up, or when a link was hit.
		// So hitting a link always clears the node selection.
		if (!e.isShiftDown() && selectedNodes.size() > 0 || (selectedNodes.size() > 0 && l != null))
		    bounds.add(deselectNodes(null));
                	// link is non-null only when a kept link's control point was hit; in that case
                	// no new link is selected.
                	if (l != null && link == null) {
		    if (!l.atCollapsedNode()) {
			l.select();
			if (!e.isShiftDown()) {
                	    selectedLinks.clear();
			}
			selectedLinks.add(l);
			bounds.add(l.getBoundingBox());
			// Outside edit mode, for a link between two discrete chance nodes, the status shows
			// their mutual information. It is computed on the matching domain nodes from
			// beliefBars. An ExceptionGarveren leaves the status unwritten.
			if (!inEditMode && (l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) && (l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
			    COM.garveren.HAPI.DiscreteChanceNode node1 = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l.parent.getAPINode());
			    COM.garveren.HAPI.DiscreteChanceNode node2 = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l.child.getAPINode());
			    try {
				double info = node1.getMutualInformation(node2);
				String nodetitle1 = GarverenGUIUtils.getNodeTitle(node1);
				String nodetitle2 = GarverenGUIUtils.getNodeTitle(node2);
				writeStatus(l.getDescription() + GarverenGUIConstants.get("str__selected__i_") + nodetitle1 + ", " + nodetitle2 + GarverenGUIConstants.get("str__evidence__") + GarverenGUIUtils.printDouble(info, guiFrame.preferences.precision) + " )");
			    }
			    catch (ExceptionGarveren exception) { }
			} else {
			    writeStatus(l.getDescription() + GarverenGUIConstants.get("str__selected"));
			}
		    } else {
			writeErrorStatus(GarverenGUIConstants.get("CANT_SELECT_LINK_AT_COLLAPSED_NODE"));
			// Prevents clearStatus below from wiping the error message.
			showStatus = 0;
		    }
                }
	    }
        }
        // Reached on every path except the Alt and Ctrl early returns.
        mousePressedAt.setLocation(e.getPoint());
	if (showStatus != 0 && selectedNodes.size() == 0 && selectedLinks.size() == 0)
	    clearStatus();
        // A zero width means nothing was added beyond the press point, for example a click on
        // empty canvas with nothing selected. Returning null then skips the repaint.
        if (bounds.width == 0)
            return null;
        return bounds;
    }

    /**
     * Each create method calls this before appending the new node, so it runs over the existing
     * nodes only.
     */
    private void updateTableNodesList() throws ExceptionGarveren
    {
	for (Node node : nodeList)
	    node.updateTableNodeNames();
    }

    private Rectangle createDiscreteChanceNode(MouseEvent e) throws ExceptionGarveren {
        // getNodeId("C") returns the smallest i with no node named "C"+i. With C1 and C2 present
        // the new name is "C3".
        String s = "C" + getNodeId("C");
        try {
            DiscreteChanceNode discreteChanceNode = new DiscreteChanceNode(this, e.getPoint(), s);
	    if (snapToGrid)
        	discreteChanceNode.snapTo(grid);
	    updateTableNodesList();
            nodeList.add(discreteChanceNode);
            writeStatus(GarverenGUIConstants.get("str_discrete_chance_node_") + discreteChanceNode.name + GarverenGUIConstants.get("str__created"));
            isEmpty(false);
            return discreteChanceNode.boundingBox;
        } catch (Exception ex) {
            // Unlike the other creators, failures here are reported locally and give null instead
            // of propagating.
            new GarverenGUIError(ex);
            return null;
        }
    }

    private Rectangle createContinuousChanceNode(MouseEvent e) throws ExceptionGarveren {
        String s = "C" + getNodeId("C");
        ContinuousChanceNode continuousChanceNode = new ContinuousChanceNode(this, e.getPoint(), s);
	if (snapToGrid)
            continuousChanceNode.snapTo(grid);
	updateTableNodesList();
        nodeList.add(continuousChanceNode);
        writeStatus(GarverenGUIConstants.get("str_continuous_chance_node_") + continuousChanceNode.name + GarverenGUIConstants.get("str__created"));
        isEmpty(false);
        return continuousChanceNode.boundingBox;
    }

    private Rectangle createUtilityNode(MouseEvent e) throws ExceptionGarveren {
        // Only the number from getNodeId is passed to the constructor; no prefix is added here.
        UtilityNode utilityNode = new UtilityNode(this, e.getPoint(), getNodeId("U"));
	if (snapToGrid)
            utilityNode.snapTo(grid);
	updateTableNodesList();
        nodeList.add(utilityNode);
        writeStatus(GarverenGUIConstants.get("str_utility_node_") + utilityNode.name + GarverenGUIConstants.get("str__created"));
        isEmpty(false);
        return utilityNode.boundingBox;
    }

    private Rectangle createFunctionNode(MouseEvent e) throws ExceptionGarveren {
        FunctionNode functionNode = new FunctionNode(this, e.getPoint(), getNodeId("F"));
	if (snapToGrid)
            functionNode.snapTo(grid);
	updateTableNodesList();
        nodeList.add(functionNode);
        writeStatus(GarverenGUIConstants.get("str_function_node_") + functionNode.name + GarverenGUIConstants.get("str__created"));
        isEmpty(false);
        return functionNode.boundingBox;
    }

    private Rectangle createDiscreteDecisionNode(MouseEvent e) throws ExceptionGarveren {
        String s = "D" + getNodeId("D");
        DiscreteDecisionNode discreteDecisionNode = new DiscreteDecisionNode(this, e.getPoint(), s);
	if (snapToGrid)
            discreteDecisionNode.snapTo(grid);
	updateTableNodesList();
        nodeList.add(discreteDecisionNode);
        writeStatus(GarverenGUIConstants.get("str_decision_node_") + discreteDecisionNode.name + GarverenGUIConstants.get("str__created"));
        isEmpty(false);
        return discreteDecisionNode.boundingBox;
    }

    private int getNodeId(String s)
    {
        int i;
        // A linear search from 1, so gaps are reused. With C1 and C3 present it returns 2.
        for (i = 1; getNode(s + i) != null; i++);
        return i;
    }

    private Rectangle createInstanceNode(MouseEvent e)
    {
        Point point = e.getPoint();
        // Unlike the other creators, the table node names are not refreshed, and a snap failure is
        // reported but the node is still added.
        InstanceNode instanceNode = new InstanceNode(this, point, instanceNodeClass, getInstanceId());
	instanceNode.addInstanceNodeListener(instanceNodeListener);
	try {
	    if (snapToGrid)
		instanceNode.snapTo(grid);
	} catch (Exception ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_snap_to_grid_") + ex.getMessage()); }
        nodeList.add(instanceNode);
        writeStatus(GarverenGUIConstants.get("str_instance_node_") + instanceNode.name + GarverenGUIConstants.get("str__created"));
        isEmpty(false);
        return instanceNode.boundingBox;
    }

    private int getInstanceId()
    {
        String s = "";
        try {
            s = instanceNodeClass.getName() + "_";
        } catch (Exception e) { new GarverenGUIError(e); }
        int i;
        for (i = 1; getNode(s + i) != null; i++);
        return i;
    }

    /**
     * Returns the union of the boxes of every selected node except node, then leaves node as the
     * sole selection, or clears it when node is null. When nothing else was selected the result
     * stays a 0x0 rectangle.
     */
    protected Rectangle deselectNodes(Node node)
    {
        Rectangle bounds = new Rectangle(0,0);
		for (Node selectedNode : selectedNodes)
		{
			if (selectedNode != node)
			{
				if (bounds.width == 0)
					bounds.setBounds(selectedNode.boundingBox);
				else
					bounds.add(selectedNode.boundingBox);
			}
		}
		selectedNodes.clear();
		if (node != null)
			selectedNodes.add(node);
		return bounds;
    }

    protected void deselectNodes()
    {
	selectedNodes.clear();
    }

    protected void deselectLink()
    {
	deselectLinks();
    }

    protected void deselectLinks()
    {
	if (selectedLinks.size() != 0) {
	    for (Link link : selectedLinks)
		link.deselect();
	    selectedLinks.clear();
	}
    }

    /**
     * Picks the link source under the press point. Instance nodes are replaced by the interface
     * node at that point; utility nodes return before that step.
     */
    protected void initLink(MouseEvent e)
    {
        if ((sourceNode = whichNode(e.getPoint())) != null) {
            // A node can not be a source node for a link if the node is
            // a Utility node:
            if (sourceNode.isUtility())
		return;
            // Move source node to interface node if it's an instance node:
            if (sourceNode.isInstance()) {
        	sourceNode = ((InstanceNode) sourceNode).getInterfaceNodeAt(e.getPoint());
                // After this the source node can't be an instance node
            }
       	}
    }

    protected void dragNodesOrRegion(Point point, boolean constrain)
    {
	try
	{
	    // The first drag step that is not on an existing control point adds one there. Later steps
	    // move the active point, clamped to non-negative coordinates, so (-5, 10) becomes (0, 10).
	    if (dragLinkControlPointInitiated && selectedLinks.size() == 1) {
		Link link = (Link) selectedLinks.getFirst();
		if (!controlPointAdded && !link.atControlPoint(point, true)) {
		    link.addControlPoint(point);
		    controlPointAdded = true;
		    containsUnsavedChanges(true);
		} else {
		    point.x = Math.max(point.x, 0);
		    point.y = Math.max(point.y, 0);
		    link.updateActiveControlPoint(point);
		}
	    }
	    else if ((selectRegion != null) || (ghostNodes.size() == 0 && whichNode(point) == null))
		dragRegion(point);
	    else
		dragSelectedNodes(point, constrain);
	}
	catch (InvalidPointException e)
	{
	    new GarverenGUIError(e.getMessage());
	    dragLinkControlPointInitiated = false;
	    controlPointAdded = false;
	}
	catch (COM.garveren.HAPI.ExceptionGarveren e)
	{
	    new GarverenGUIError(e.getMessage());
	    dragLinkControlPointInitiated = false;
	    controlPointAdded = false;
	}
    }

    /**
     * Clears the control-point drag state and returns the link's final repaint area. When no link
     * is selected it returns null and marks no change.
     */
    protected Rectangle endLinkControlPointDrag() {
	dragLinkControlPointInitiated = false;
	controlPointAdded = false;

        if (selectedLinks.size() == 0) {
            return null;
        }
	containsUnsavedChanges(true);
	return ((Link) selectedLinks.getFirst()).endControlPointUpdate();
    }

    private Point prevPoint = new Point();
    private Point snapPoint = new Point();
    private Node targetNode;
    private Point startingDragPoint = null;

    private void dragSelectedNodes(Point point, boolean constrain)
    {

	// The first drag step builds the ghost graph; later steps move it. startingDragPoint is the
	// center of the node under the cursor or the point itself, and constrained moves are measured
	// from it.
	if (ghostNodes.size() == 0) {
	    Node node = whichNode(point);
	    try {
		if (node == null) {
		    startingDragPoint = (Point) point.clone();
		} else {
		    startingDragPoint = new Point((int) node.center.x, (int) node.center.y);
		}
		createGhostGraph(point);
	    } catch (Exception ex) { }
	} else {
	    moveGhostGraph(point, constrain);
	}

        // Kept for the unsnapped delta in moveGhostGraph.
        prevPoint.setLocation(point);
    }

    private void createGhostGraph(Point point)
    {
        Node node = whichNode(point);
        if (snapToGrid) {
	    snapPoint.setLocation(point);
	}
	// Adds all selected nodes to an linked list of ghost nodes:
	for (Node selectedNode : selectedNodes) {
	    // Clones are flagged as ghosts so links and painting can tell them from the real nodes.
	    Node node2 = (Node) selectedNode.clone();
	    node2.setGhost(true);
	    ghostNodes.add(node2);
		// If snap to grid is active, then save reference to ghost node
	    // where the mouse is held
	    if (snapToGrid && (selectedNode == node))
		targetNode = node2;
        }

	// Add links to all links affected by the move:
	for (Link l : linkList) {
	    if (l.isVisible()) {
		// An endpoint counts as selected when it, or its host, is selected. This carries along the
		// links of interface nodes on selected instance nodes.
		boolean isParentSelected = selectedNodes.contains(l.parent) || selectedNodes.contains(l.parent.host);
		boolean isChildSelected = selectedNodes.contains(l.child) || selectedNodes.contains(l.child.host);

		if (isParentSelected || isChildSelected) {
		    Node parent, child;
		    if (isParentSelected) {
			if (l.parent.host != null)
    			    // getParentGhost() should be used
			    parent = l.getParentGhost(ghostNodes);
			else	    // l.parent is not an interface node
			    parent = l.parent.getGhost(ghostNodes);
		    }
		    else    // !isParentSelected
			parent = l.parent;
		    if (isChildSelected) {
			if (l.child.host != null)
	    		    // getChildGhost() should be used
			    child = l.getChildGhost(ghostNodes);
			else		// l.child is not an interface node
			    child = l.child.getGhost(ghostNodes);
		    }
		    else    // !isChildSelected
			child = l.child;
		    // Each affected link is copied with its selected ends swapped for ghosts and its other
		    // ends kept on real nodes.
		    ghostLinks.add(new Link(parent, child, l));
		}
	    }
        }
    }

    protected Point nearestGridPoint(Point point)
    {
	float newGridWidth = (float)gridWidth;
	float newGridHeight = (float)gridHeight;
	// Rounds each coordinate to the nearest multiple of the spacing. With gridWidth 20, x = 37
	// gives 37/20 = 1.85, which rounds to 2, so x becomes 40.
	return new Point(Math.round(Math.round(point.x / newGridWidth) * newGridWidth), Math.round(Math.round(point.y / newGridHeight) * newGridHeight));
    }

    private void moveGhostGraph(Point point, boolean constrain) {
        int deltaX, deltaY;
        double newX, newY;
        if (snapToGrid) {
	    // Where the target's center would be if it followed the mouse offset from the last snapped
	    // point.
	    Point ghostNodePoint = new Point((int) targetNode.center.x + (point.x - snapPoint.x), (int) targetNode.center.y + (point.y - snapPoint.y));
            if (constrain) {
        	// The constrained move keeps only the axis with the larger displacement from the
        	// starting point.
        	if (Math.abs(ghostNodePoint.x - startingDragPoint.x) > Math.abs(ghostNodePoint.y - startingDragPoint.y))
    		    ghostNodePoint.setLocation(ghostNodePoint.x, startingDragPoint.y);
        	else
    		    ghostNodePoint.setLocation(startingDragPoint.x, ghostNodePoint.y);
            }
	    Point gridedPoint = nearestGridPoint(ghostNodePoint);
	    // No move while the rounded point equals the target's current grid point. Example: grid
	    // 20, center and snapPoint (40,40), mouse (52,41) gives (52,41), which rounds to (60,40),
	    // so delta is (20,0).
	    if (gridedPoint.equals(targetNode.nearestGridPoint(grid))) {
		deltaX = 0; deltaY = 0;
	    } else {
		deltaX = (int)(gridedPoint.x - targetNode.center.x);
		deltaY = (int)(gridedPoint.y - targetNode.center.y);
		// Later offsets are measured from the new grid point.
		snapPoint.setLocation(gridedPoint);
	    }
	} else {
	    if (constrain) {
		if (Math.abs(startingDragPoint.x - point.x) > Math.abs(startingDragPoint.y - point.y))
		    point.y = startingDragPoint.y;
		else
		    point.x = startingDragPoint.x;
	    }
	    // Moving nodes without snap to grid active:
	    deltaX = point.x - prevPoint.x;
	    deltaY = point.y - prevPoint.y;
	}

	// Prevent moves to negative coordinates:
	for (Node ghostNode : ghostNodes) {
	    newX = ghostNode.x + deltaX;
	    newY = ghostNode.y + deltaY;
	    if (newX < 0.0)
		deltaX = 0;
	    if (newY < 0.0)
		deltaY = 0;
	}
	// Links with both ends on ghosts are checked as well, since their bends could cross zero.
	for (Link ghostLink : ghostLinks) {
		if (ghostLink.child.isGhost && ghostLink.parent.isGhost) {
		newX = (ghostLink.getBoundingBox().x + deltaX);
		newY = (ghostLink.getBoundingBox().y + deltaY);
		if (newX < 0)
		    deltaX = 0;
		if (newY < 0)
		    deltaY = 0;
	    }
	}

	// While the cursor is left of or above the panel, moves toward the positive axis are blocked.
	if (deltaX > 0 && point.x < 0)
            deltaX = 0;
        if (deltaY > 0 && point.y < 0)
            deltaY = 0;
	boolean error = false;
	for (Node ghostNode : ghostNodes)
	    try	{
		ghostNode.move(deltaX, deltaY);
	    } catch (Exception e) {
		// Only the first failure in a step is shown, so a group move doesn't raise one error per
		// node.
		if (!error) new GarverenGUIError(e);
		error = true;
	    }
	// Links between ghost nodes only are moved along; links attached
	// to a node of the network get their points recomputed.
	for (Link ghostLink : ghostLinks) {
	    // A link with an end, or an end's host, still in the network has its points recomputed.
	    // Links between ghosts only are shifted by the same delta.
	    if (nodeList.contains(ghostLink.parent) || nodeList.contains(ghostLink.parent.host) || nodeList.contains(ghostLink.child) || nodeList.contains(ghostLink.child.host)) {
		ghostLink.computePoints();
	    } else {
		ghostLink.move(deltaX, deltaY);
	    }
	}
    }


  }
