package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {

    protected GarverenNetworkFrame projectFrame = null;

    private COM.garveren.HAPI.Class instanceNodeClass=null;

    private boolean isEmpty = true;

    boolean dragLinkControlPointInitiated = false;
    private boolean controlPointAdded = false,
            inEditMode = true;

    public ListOfNodes nodeList = new ListOfNodes();
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    private List<TextLabel> textLabels = new ArrayList<>();
    private List<TextLabel> selectedTextLabels = new ArrayList<>();
    private List<java.awt.Point> textLabelStartingPoints = new ArrayList<>();

    private List<BufferedImageComponent> imageComponents = new ArrayList<>();
    public List<BufferedImageComponent> selectedImageComponents = new ArrayList<>();
    private List<Point> imageStartingPoints = new ArrayList<>();

    protected Point imageDragStartingPoint = new Point();
    protected boolean imageDragStarted = false;

    protected LinkedList<Link> linkList = new LinkedList<Link>(),
            selectedLinks = new LinkedList<Link>();

    protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
    protected LinkedList<Link> ghostLinks = new LinkedList<Link>();

    protected Node sourceNode;
    protected Point mousePressedAt = new Point();
    protected SelectRegion selectRegion = null;


    protected Dimension grid = new Dimension();
    protected double gridWidth, gridHeight;
    protected boolean snapToGrid;

    private boolean showTables = false;

    // Highest text label id in use
    int openFrameCount = 0;

    private Point startingDragPoint;
    private Node targetNode;
    private Point prevPoint = new Point();

    private Point snapPoint = new Point();

    private Rectangle boundingBox = null;


    protected class SelectRegion extends Rectangle {

        protected Rectangle previous;

        public SelectRegion(int x, int y, int width, int height) {
            super(x, y, width, height);
            previous = new Rectangle(x, y, width, height);
        }

        public void paint(Graphics2D g) {
            g.setStroke(HStroke.DASH_STROKE);
            g.drawRect(x, y, width, height);
        }

        public Rectangle getBoundingBox() {
            // drawRect covers width+1 by height+1 pixels.
            return new Rectangle(x, y, width + 1, height + 1);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // The old bounds are kept so the area the region covered before can be repainted.
            previous.setBounds(getBoundingBox());
            super.setBounds(x, y, width, height);
        }
    }

    public boolean loadTextLabels() {
        if (textLabels == null || textLabels.isEmpty()) {
            openFrameCount = 0;
            return false;
        }
        try {
            // This removes every child of the pane before the labels are re-added. An empty list
            // leaves the pane untouched, resets openFrameCount to 0 and returns false.
            this.removeAll();

            int maxId = 0;
            for (TextLabel textLabel : textLabels) {
                assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, " + "this should not happen";
                if (textLabel != null) {
                    if (maxId < textLabel.getId()) {
                        maxId = textLabel.getId();
                    }

                    textLabel.setVisible(true);
                    add(textLabel);
                }
            }

            // maxId starts at 0, so non-positive ids leave openFrameCount at 0.
            openFrameCount = maxId;

        } catch (Exception e) {
            d.log(e);
            return false;
        }

        return true;
    }

    private void updateTextLabelFonts(Font f) {
        if (textLabels == null) {
            return;
        }

        for (TextLabel textLabel : textLabels) {
            assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, "
                    + "this should not happen";

            if (textLabel == null) {
                continue;
            }

            Component[] components = textLabel.getContentPane().getComponents();
            for (Component component : components) {
                // This is an exact class match, so subclasses of JTextArea keep their font.
                if (component.getClass() == JTextArea.class) {
                    ((JTextArea) component).setFont(f);
                }
            }
        }
    }

    private int getNodeId(String typeName) {
        int id = 1;

        // This returns the lowest unused suffix from 1. With "C1" and "C2" present it gives 3, and
        // a gap is reused before higher numbers.
        while (getNode(typeName + id) != null) {
            id++;
        }

        return id;
    }

    /*******************************************************************/
    /* creates an instance of a (kind of) class, returns the box that  */
    /* must be repainted                                               */
    /*******************************************************************/

    private Rectangle createInstanceNode(MouseEvent event) {

        return createInstanceNode(event.getPoint());
    }


    private Rectangle createInstanceNode(Point pos) {
        InstanceNode n = new InstanceNode(this,pos, instanceNodeClass, getInstanceId());

        n.addInstanceNodeListener(instanceNodeListener);

        try {
            // A snapping failure is only reported. The node is still added at its unsnapped
            // position.
            if (snapToGrid)
                n.snapTo(grid);
        } catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_snap_to_grid_") + e.getMessage());
        }

        nodeList.add(n);
        writeStatus(GarverenGUIConstants.get("str_instance_node_")+n.name+GarverenGUIConstants.get("str__created"));

        isEmpty(false);

        return n.boundingBox;
    }
    // end of createInstanceNode

    private int getInstanceId(){

        int id = 1;

        String typeName = "";

        try {
            // If getName fails, the error is shown and the search runs on bare numbers.
            typeName = instanceNodeClass.getName()+"_";
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        while (getNode(typeName + id) != null) {
            id++;
        }

        return id;
    }



    /*******************************************************************/
    /* deselect all nodes except the given one, which is left as the   */
    /* only selected node                                              */
    /*******************************************************************/

    protected Rectangle deselectNodes(Node nOrG) {
        // A width of 0 marks the box as still empty, so the first deselected box is copied rather
        // than merged. If nothing is deselected, a 0x0 box at the origin is returned.
        Rectangle bb = new Rectangle(0, 0);

        for (Node n : selectedNodes) {
            if (n != nOrG) {
                // Get the minimum bounding box
                if (bb.width == 0)
                    bb.setBounds(n.boundingBox);
                else
                    bb.add(n.boundingBox);

                // A node with a host is moved to the front of nodeList. An input of its host gets
                // the dashed stroke on a later event-queue pass.
                if (n.host != null) {
                    nodeList.remove(n);
                    nodeList.addFirst(n);

                    if (n.host.inputs.contains(n)) {
                        SwingUtilities.invokeLater(() -> {
                            n.setStroke(HStroke.DASH_STROKE);
                        });
                    }
                }
            }
            // This also runs for nOrG, which stays selected.
            removeBorderOnMonitorOnDeselect(n);
        }

        selectedNodes.clear();
        if (nOrG != null)
            selectedNodes.add(nOrG);

        return bb;
    }

    protected void deselectNodes() {
        for (Node n : selectedNodes) {
            removeBorderOnMonitorOnDeselect(n);
        }

        selectedNodes.clear();
    }

    /*******************************************************************/
    /* deselect the link                                               */
    /*******************************************************************/

    protected void deselectLink() {
        deselectLinks();
    }

    /*******************************************************************/
    /* deselect all links                                              */
    /*******************************************************************/

    protected void deselectLinks() {
        if (selectedLinks.size() != 0) {
            for (Link s : selectedLinks)
                s.deselect();
            selectedLinks.clear();
        }
    }

    /*******************************************************************/
    /* initiate (the beginning of) a link creation                     */
    /*******************************************************************/

    protected void initLink(MouseEvent e) {
        // On a utility node, sourceNode keeps that node and no link is started from it. On an
        // instance node, the interface node under the point is used as the source.
        if ((sourceNode = whichNode(e.getPoint())) == null || sourceNode.isUtility()) {
            return;
        }
        if (sourceNode.isInstance()) {
            sourceNode = ((InstanceNode) sourceNode).getInterfaceNodeAt(e.getPoint());
        }
    }

    // end of initLink

    protected void dragNodesOrRegion(Point p, boolean shiftDrag) {
        try {
            if (dragLinkControlPointInitiated && selectedLinks.size() == 1) {
                Link slp = selectedLinks.getFirst();
                // The first drag event that is not over a control point inserts one. From then on
                // controlPointAdded makes later events move that point instead of adding more.
                if (controlPointAdded || slp.atControlPoint(p, true)) {
                    // Control points are clamped to the non-negative quadrant.
                    p.x = Math.max(p.x, 0);
                    p.y = Math.max(p.y, 0);
                    slp.updateActiveControlPoint(p);
                } else {
                    slp.addControlPoint(p);
                    controlPointAdded = true;

                    containsUnsavedChanges(true);
                }
            } else {
                // the mouse is on a text label or an image and no region is being drawn
                if ((textLabels.stream()
                        .anyMatch(textLabel -> textLabel.contains(SwingUtilities.convertPoint(NetworkPanel.this, p, textLabel)))
                        || imageComponents.stream()
                        .anyMatch(midc -> midc.contains(SwingUtilities.convertPoint(NetworkPanel.this, p, midc))))
                        && selectRegion == null) {
                    dragSelectedNodes(p, shiftDrag);
                    dragSelectedImages(p, shiftDrag);
                } else if ((selectRegion != null || ghostNodes.isEmpty() && whichNode(p) == null) && !imageDragStarted) {
                    dragRegion(p);

                } else {
                    dragSelectedNodes(p, shiftDrag);
                    dragSelectedImages(p, shiftDrag);
                }
            }
        } catch (InvalidPointException | ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
            dragLinkControlPointInitiated = false;
            controlPointAdded = false;
            return;
        }
    }

    protected Rectangle endLinkControlPointDrag() {
        // The flags are reset even when no link is selected, and null is then returned.
        dragLinkControlPointInitiated = false;
        controlPointAdded = false;

        if (selectedLinks.isEmpty()) {
            return null;
        }

        containsUnsavedChanges(true);

        return selectedLinks.getFirst().endControlPointUpdate();
    }

    private void dragSelectedNodes(Point p, boolean shiftDrag) {
        if (ghostNodes.size() == 0) {
            Node mouseStartNode = whichNode(p);

            try {
                if (mouseStartNode == null) {
                    // The drag reference is the node's center when the drag starts on a node,
                    // otherwise the pointer itself. Shift constraints are measured from this
                    // point.
                    startingDragPoint = (Point) p.clone();
                } else {
                    startingDragPoint = new Point(
                            (int) mouseStartNode.center.x,
                            (int) mouseStartNode.center.y);
                }

                createGhostGraph(p);
            } catch (Exception e) {
                d.log(e.getMessage());
            }
        } else {
            moveGhostGraph(p, shiftDrag);
        }

        // prevPoint holds the pointer of the previous event, used for the delta when snapping is
        // off.
        prevPoint.setLocation(p);
    }

    private void dragSelectedImages(Point p, boolean shiftDrag) {
        // Setting this flag keeps dragNodesOrRegion from switching to drawing a selection region
        // partway through the drag.
        this.imageDragStarted = true;

        // The first event of a drag only records the starting locations. selectOrRelocateObjects
        // clears them so the next drag records them again.
        if (imageDragStartingPoint == null || imageStartingPoints.isEmpty()) {
            for (BufferedImageComponent midc : selectedImageComponents) {
                Point midcPoint = midc.getLocation();
                imageStartingPoints.add(midcPoint);
            }
            for (TextLabel tl : selectedTextLabels) {
                java.awt.Point tlPoint = tl.getLocation();
                textLabelStartingPoints.add(tlPoint);
            }
            imageDragStartingPoint = p;
        }
        else {
            int diffX = p.x - imageDragStartingPoint.x;
            int diffY = p.y - imageDragStartingPoint.y;

            // Images are moved from the positions recorded at the start of the drag, not from the
            // previous event. Starting at (100,50) with the pointer now at (130,45) gives diffX 30
            // and diffY -5. imageStartingPoints is indexed in the same order as
            // selectedImageComponents.
            for(BufferedImageComponent midc : selectedImageComponents) {
                int index = selectedImageComponents.indexOf(midc);
                Point oldLoc = imageStartingPoints.get(index);
                Point newLoc = new Point((int)oldLoc.getX() + diffX, (int)oldLoc.getY() + diffY);

                // A shift drag keeps only the larger of the two offsets. With diff (30,-5) the
                // image keeps its starting y.
                if (shiftDrag) {
                    if (Math.abs(diffX) > Math.abs(diffY))
                        newLoc.y = oldLoc.y;
                    else
                        newLoc.x = oldLoc.x;
                }

                // trueCoordinates is the location divided by coordinateScale. An x of 60 at scale
                // 2 stores 30.
                midc.trueCoordinates.x =(int)(newLoc.x * (1 / midc.coordinateScale));
                midc.trueCoordinates.y =(int)(newLoc.y * (1 / midc.coordinateScale));
                midc.setLocation(newLoc);
            }
            // When nodes are also selected, the labels are moved by moveGhostGraph instead, so
            // they are not moved twice.
            if (selectedNodes.isEmpty()) {
                for (TextLabel tl : selectedTextLabels) {
                    int index = selectedTextLabels.indexOf(tl);
                    java.awt.Point oldLoc = textLabelStartingPoints.get(index);
                    java.awt.Point newLoc = new java.awt.Point((int)oldLoc.getX() + diffX, (int)oldLoc.getY() + diffY);

                    if (shiftDrag) {
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            newLoc.y = oldLoc.y;
                        } else {
                            newLoc.x = oldLoc.x;
                        }
                    }
                    tl.setLocation(newLoc);
                }
            }
        }

        if (!selectedImageComponents.isEmpty()) {
            containsUnsavedChanges(true);
        }
        repaint();
    //  update changes made to coordinates, scale factor
        UpdateImageAttributes(getHome());

    } // end of method dragSelectedImages

    /** This method creates a ghost graph of the selected nodes and of the visible links
     * attached to them. If the snap to grid option is enabled, it records the given point
     * as the snap position and the ghost of the node under it as the snap target.
     *
     * @param p The point at which the drag started.
     */

    private void createGhostGraph(Point p) {
        Node m = whichNode(p);

        if (snapToGrid) {
            snapPoint.setLocation(p);
        }

        Node g;
        boolean ldone, rdone;

        // Nodes with a host are not cloned. Links reach their ghosts through getParentGhost and
        // getChildGhost.
        for (Node n : selectedNodes) {
            if (n.host != null) {
                continue;
            }

            g = (Node) n.clone();

            // A node shown as a monitor gets a placeholder shape, and its monitor's bounds are
            // kept in the tmp fields. The height comes from the monitor container when there is
            // one.
            if (!n.nodeView && !n.detachedMonitor) {
                g.shape = new Rectangle(100, 100, 200, 200);
                g.nodeView = false;
                g.tmpX = n.monitor.getBounds().getX();
                g.tmpY = n.monitor.getBounds().getY();
                g.tmpWidth = n.monitor.getBounds().getWidth();
                if (n.monitorContainer.isPresent()) {
                    g.tmpHeight = n.monitorContainer.get().getHeight();
                } else {
                    g.tmpHeight = n.monitor.getBounds().getHeight();
                }
            }
            g.setGhost(true);
            ghostNodes.add(g);

            // targetNode is set only when the node under p is selected and has no host.
            // moveGhostGraph uses it whenever snapping is on.
            if (snapToGrid && n == m) {
                targetNode = g;
            }
        }

        for (Link s : linkList) {
            if (s.isVisible()) {
                ldone = selectedNodes.contains(s.parent)
                        || selectedNodes.contains(s.parent.host);
                rdone = selectedNodes.contains(s.child)
                        || selectedNodes.contains(s.child.host);

                // A link gets a ghost when either end, or that end's host, is selected. An
                // unselected end stays the real node, so the ghost link stretches during the drag.
                if (ldone || rdone) {
                    Node gl, gr;
                    if (ldone) {
                        gl = s.parent.host != null ? s.getParentGhost(ghostNodes) : s.parent.getGhost(ghostNodes);
                    } else {
                        gl = s.parent;
                    }

                    if (rdone) {
                        gr = s.child.host != null ? s.getChildGhost(ghostNodes) : s.child.getGhost(ghostNodes);
                    } else {
                        gr = s.child;
                    }
                    ghostLinks.add(new Link(gl, gr, s));
                }
            }
        }
    } // end of createGhostGraph

    /**
     * The point is rounded to the nearest multiple of the grid size on each axis. With gridWidth
     * 20, x 37 gives 1.85, which rounds to 2, so x becomes 40. An x of -9 gives 0.
     */
    protected Point nearestGridPoint(Point p) {
        float xg = (float)gridWidth;
        float yg = (float)gridHeight;

        // find nearest grid point
        return new Point(Math.round(Math.round(p.x / xg)*xg), 
                Math.round(Math.round(p.y / yg)*yg));
    }

    private void moveGhostGraph(Point p, boolean shiftKeyDown) {
        int dx = 0, dy = 0;
        if (snapToGrid) {
            // snapPoint contains last snap point

            Point newPoint = new Point(
                    (int)targetNode.center.x + (p.x - snapPoint.x),
                    (int)targetNode.center.y + (p.y - snapPoint.y));

            if (shiftKeyDown) {
                if (Math.abs(newPoint.x - startingDragPoint.x) > Math.abs(newPoint.y - startingDragPoint.y)) {
                    newPoint.setLocation(newPoint.x, startingDragPoint.y);
                } else {
                    newPoint.setLocation(startingDragPoint.x, newPoint.y);
                }
            }

            Point gp = nearestGridPoint(newPoint);
            if (gp.equals(targetNode.nearestGridPoint(grid))) {
                dx = 0;
                dy = 0;
            } else {
                dx =(int)(gp.x - targetNode.center.x);
                dy =(int)(gp.y - targetNode.center.y);
                snapPoint.setLocation(gp);
            }
        } else {
            // This changes the caller's point. dragSelectedNodes then stores the constrained point
            // in prevPoint.
            if (shiftKeyDown) {
                if (Math.abs(startingDragPoint.x - p.x) > Math.abs(startingDragPoint.y - p.y)) {
                    p.y = startingDragPoint.y;
                } else {
                    p.x = startingDragPoint.x;
                }
            }
            dx = p.x - prevPoint.x;
            dy = p.y - prevPoint.y;
        }

        // If any ghost would cross the left or top edge, that axis is zeroed for the whole group,
        // so the ghosts keep their relative layout.
        for (Node n : ghostNodes) {
            if (n.x + dx < 0) {
                dx = 0;
            }
            if (n.y + dy < 0) {
                dy = 0;
            }
        }

        for (Link s : ghostLinks) {
            if (s.child.isGhost && s.parent.isGhost) {
                Rectangle sb = s.getBoundingBox();
                if (sb.x + dx < 0) {
                    dx = 0;
                }
                if (sb.y + dy < 0) {
                    dy = 0;
                }
            }
        }

        // While the pointer is left of or above the panel, moves further right or down are
        // suppressed, so the ghosts do not run ahead of the pointer when it comes back.
        if (dx > 0 && p.x < 0) {
            dx = 0;
        }
        if (dy > 0 && p.y < 0) {
            dy = 0;
        }

        for (TextLabel tl : selectedTextLabels) {
            tl.setLocation(tl.getX() + dx, tl.getY() + dy);
        }

        boolean errorDone = false;

        // Every ghost is still moved after a failure, but only the first error is reported.
        for (Node g : ghostNodes) {
            try {
                g.move(dx, dy);
            } catch (Exception ex) {
                if (!errorDone)
                    new GarverenGUIError(ex);

                errorDone = true;
            }
        }

        // Links with an end still in nodeList are recomputed from their ends' positions. The
        // others have both ends moved by the same delta and are just translated.
        for (Link s : ghostLinks) {
            if (nodeList.contains(s.parent) 
                    || nodeList.contains(s.parent.host) 
                    || nodeList.contains(s.child)
                    || nodeList.contains(s.child.host)) {
                s.computePoints();
            } else {
                s.move(dx, dy);
            }
        }

    } // end of moveGhostGraph

    /**
     * The rectangle is normalized so width and height are never negative. Pressing at (50,80) and
     * dragging to (20,100) gives (20,80,30,20).
     */
    private void dragRegion(Point p) {

        int x = mousePressedAt.x,
                y = mousePressedAt.y,
                newX = p.x,
                newY = p.y,
                rx = Math.min(x, newX),
                ry = Math.min(y, newY),
                rw = Math.abs(x - newX),
                rh = Math.abs(y - newY);

        if (selectRegion == null) {
            selectRegion = new SelectRegion(rx, ry, rw, rh);
        } else {
            selectRegion.setBounds(rx, ry, rw, rh);
        }

    }

    protected Rectangle selectOrRelocateObjects(Point p) {
        // The next image drag records fresh starting positions.
        imageStartingPoints.clear();
        textLabelStartingPoints.clear();
        imageDragStartingPoint = null;

        // A pending region selection takes priority over relocating dragged nodes.
        if (selectRegion != null) {
            selectOrDeselectTextLabelsInRegion(p);
            selectOrDeselectImagesInRegion(p);
            return selectOrDeselectNodesInRegion(p);
        }

        repaint();

        if (!ghostNodes.isEmpty()) {
            return relocateSelectedNodes();
        }

        return null;
    }

    private Rectangle selectOrDeselectNodesInRegion(Point p) {

        int x = mousePressedAt.x,
                y = mousePressedAt.y,
                newX = p.x,
                newY = p.y,
                rx = Math.min(x, newX),
                ry = Math.min(y, newY),
                rw = Math.abs(x - newX),
                rh = Math.abs(y - newY);

        selectRegion.setBounds(rx, ry, rw, rh);
        Rectangle bounds = new Rectangle(selectRegion.getBoundingBox());

        LinkedList<Node> nodes = new LinkedList<Node>();

        // For nodes shown as nodes, the returned area takes in every node's box, including nodes
        // outside the region. Monitors count only when they intersect the region, and detached
        // monitors are never picked.
        for (Node n : nodeList) {
            if (n.nodeView) {
                if (n.intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                }
                bounds.add(n.boundingBox);

            } else if (n.monitorContainer.isPresent() && !n.detachedMonitor) {
                if (n.monitorContainer.get().getBounds().intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                    bounds.add(n.boundingBox);
                }

            } else if (!n.detachedMonitor) {
                if (n.monitor.getBounds().intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                    bounds.add(n.boundingBox);
                }
            }
        }

        // Only nodes that would become selected count toward the confirmation threshold.
        int newNodeCount = 0;
        for (Node n : nodes) {
            if (!n.isSelected()) {
                ++newNodeCount;
            }
        }

        if (inEditMode) {
            if (!confirmNodeSelection(newNodeCount, selectedNodes.size() > 0)) {
                // When the user declines, the region is dropped and nothing is toggled, but the
                // area is still returned for repainting.
                selectRegion = null;
                updateButtonAndMenuStates();
                return bounds;
            }
        }

        // Region selection toggles: nodes already selected are deselected.
        for (Node n : nodes) {
            if (n.isSelected()) { // node is already selected
                selectedNodes.remove(n);
                removeBorderOnMonitorOnDeselect(n);
            } else {
                selectedNodes.add(n);
                addBorderToMonitorOnSelect(n, false);
            }
        }

        int selectedSize;

        if ((selectedSize = selectedNodes.size()) == 0) {
            clearStatus();
        } else if (selectedSize == 1) {
            selectedNodes.getFirst().reportSelection(!inEditMode);
        } else {
            writeStatus(selectedSize +
                    GarverenGUIConstants.get("str__nodes_selected") +
                    GarverenGUIConstants.get("str__total_cpt_size_") +
                    getCPTSizeForSelectedNodes() +
                    GarverenGUIConstants.get("str__total_discrete_state_space_size_") +
                    getStateSpaceSizeForSelectedNodes() + ")");
        }

        selectRegion = null;
        updateButtonAndMenuStates();

        return bounds;
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected                                                        */
    /*******************************************************************/
    protected boolean confirmNodeSelection(int numberNewNodes) {
        // This overload counts the selection as coming from a region update. That matters for the
        // table dialog when tables are hidden.
        return confirmNodeSelection(numberNewNodes,true,false);
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected                                                        */
    /*******************************************************************/
    protected boolean confirmNodeSelection(int numberNewNodes, boolean selectTabReleased)
    {
        return confirmNodeSelection(numberNewNodes, false, selectTabReleased);
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected, for tables in edit mode and monitors otherwise        */
    /*******************************************************************/
    private boolean confirmNodeSelection(int numberNewNodes, boolean updatedSelectedNodesWithRegion, boolean selectTabReleased)
    {
        if (inEditMode)
            return confirmDisplayOfCPTs(numberNewNodes,updatedSelectedNodesWithRegion, selectTabReleased);
        else
            return confirmDisplayOfMonitors(numberNewNodes, selectTabReleased);
    }

    /*******************************************************************/
    /* Show an user confirmation if the number of selected node is     */
    /* larger than 10 and tables are to be shown                       */
    /*******************************************************************/
    private boolean confirmDisplayOfCPTs(int numberNewNodes, boolean updatedSelectedNodesWithRegion, boolean selectTabReleased) {
        // The dialog is shown only when node_table_connection_mode is 0. The threshold is strict:
        // 11 new nodes ask, 10 do not.
        if (Garveren.mainFrame.preferences.node_table_connection_mode == 0)
            if (((showTables || updatedSelectedNodesWithRegion) && (numberNewNodes > 10))) {
                if (JOptionPane.showConfirmDialog(
                        projectFrame,
                        GarverenGUIConstants.get("SHOW_TABLES_Confirm_message1") +
                                numberNewNodes +
                                (selectTabReleased?GarverenGUIConstants.get("SHOW_TABLES_Confirm_message3"):GarverenGUIConstants.get("SHOW_TABLES_Confirm_message2")),
                        GarverenGUIConstants.get("SHOW_TABLES_Confirm"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                    return false;
            }
        return true;
    }

    /*******************************************************************/
    /* Show an user confirmation if the number of selected node is     */
    /* larger than 25 while in the monitors (run) mode                 */
    /*******************************************************************/
    private boolean confirmDisplayOfMonitors(int numberNewNodes, boolean selectTabReleased) {
        // Strictly more than 25, so 26 new monitors ask and 25 do not. Only an explicit No
        // cancels.
        if (numberNewNodes > 25) {
            if (JOptionPane.showConfirmDialog(
                    projectFrame,
                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message1") +
                            numberNewNodes +
                            (selectTabReleased?
                                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message3"):GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message2")),
                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return false;
        }
        return true;
    }

    private void selectOrDeselectTextLabelsInRegion(Point p) {
        int x = mousePressedAt.x;
        int y = mousePressedAt.y;
        int newX = p.x;
        int newY = p.y;
        int rx = Math.min(x, newX);
        int ry = Math.min(y, newY);
        int rw = Math.abs(x - newX);
        int rh = Math.abs(y - newY);

        try {
            for (TextLabel tl : textLabels) {
                assert tl != null : "a textLabel from the NetworkPanel.textLabels collection is null, " + "this should not happen";
                if (tl == null) {
                    continue;
                }

                // Labels toggle like nodes. If an exception is thrown, labels handled before it
                // keep their new state.
                if (tl.intersects(rx, ry, rw, rh)) {
                    if (tl.isActive()) {
                        selectedTextLabels.remove(tl);
                        tl.setActive(false);
                        tl.enableBorder(false);
                        tl.setSelected(false);
                    } else {
                        selectedTextLabels.add(tl);
                        tl.setActive(true);
                        tl.enableBorder(true);
                        tl.setSelected(true);
                    }
                }
            }
        } catch (Exception ex) {
            d.log(ex);
        }
    }
    // end of selectOrDeselectTextLabelsInRegion
}
