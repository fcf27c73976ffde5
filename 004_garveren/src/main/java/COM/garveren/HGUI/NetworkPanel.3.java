/*
 * Shows an editable network of nodes and links on a Swing desktop pane, handles mouse input on it
 * and keeps its preferred size in step with what it contains. Each mouse handler dispatches on
 * getMode(): mode 0 selects, resizes and drags, mode 3 builds links, and the other modes create
 * nodes. An action returns the rectangle it changed, and repaintRectangle repaints that rectangle.
 * It also re-measures the content, using position-aware hashes so that only changed lists are
 * measured again, and then revalidates when the extent has changed. The node, link, selection and
 * ghost lists are shared by painting, printing, hit-testing and measuring, and drawBasicNodes and
 * paintGrid paint through the g2 field, which must be set first.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

/**
 * Acts as its own mouse and motion listener; each handler below works only from the shared lists,
 * the resize and drag flags and the current mode.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener 
{
    protected           GarverenGUIFrame                       guiFrame = null;
    protected           GarverenProjectFrame                   projectFrame = null;
    protected           NetworkModel                        home = null;
    /**
     * Last measured content extent, which is the size handed to setPreferredSize; repaintRectangle
     * compares each new measurement against it.
     */
    protected           Dimension                           graphicsSize = new Dimension(0, 0);
    /**
     * Reset to false at the start of every repaintRectangle call and set back to true only when
     * the measured width or height differs from graphicsSize.
     */
    protected           boolean                             toggleScroll = true;
    protected           boolean                             containsUnsavedChanges = false;
    protected           boolean                             containsUncompiledChanges = false;
    /**
     * Set when a left press in mode 0 starts a corner resize; while true, mouseDragged resizes
     * resizingNode instead of dragging nodes. It is cleared if a resize step throws.
     */
    private             boolean                             nodeResizingInitiated = false;
    /**
     * Corner index of the resize in progress; mouseMoved maps 0 to north-west, 1 to south-west, 2
     * to north-east and 3 to south-east, and -1 means no corner.
     */
    private             int                                 cornerPoint = -1;
    private             Node                                resizingNode = null;
    /**
     * Bounding box of resizingNode before the latest drag step; computeChangedDragRectangle unions
     * it with the new box so the area the node left is also repainted.
     */
    private             Rectangle                           nodeResizingBox = null;
    /**
     * Raised in leftMousePressed when the press hits a control point of a selected link; with
     * exactly one selected link, the drag repaint then covers the ghost link boxes.
     */
    private             boolean                             dragLinkControlPointInitiated = false;
    /**
     * When false, computeGraphicsDimension also counts monitor bounds from both node lists toward
     * the content extent.
     */
    private             boolean                             inEditMode = true;
    
    protected           ListOfNodes                         nodeList = new ListOfNodes();
    protected           ListOfSelectedNodes                 selectedNodes = new ListOfSelectedNodes();
    /**
     * Nodes kept outside nodeList whose visible monitors are still printed and measured together
     * with those of nodeList.
     */
    protected           LinkedList<Node>                    secretListOfInstanceMembers = new LinkedList<>();
    /**
     * An empty list hashes to 1 both here and in changedOrRepositioned, so with no nodes no
     * re-measure happens and the solid node extent stays 0 x 0.
     */
    protected           int                                 nodeListHash = nodeList.hashCode();
    /**
     * Gates printBasicNodesMonitors; while false no monitor is printed.
     */
    private             boolean                             includeMonitors = false;
    
    protected           LinkedList<Link>                    linkList = new LinkedList<>();
    protected           LinkedList<Link>                    selectedLinks = new LinkedList<>();
    protected           int                                 linkListHash = linkList.hashCode();
    
    /**
     * Ghost nodes and links are painted by drawGhostGraph, and the ghost nodes also count toward
     * the content extent.
     */
    protected           LinkedList<Node>                    ghostNodes = new LinkedList<>();
    protected           int                                 ghostNodesHash = ghostNodes.hashCode();
    protected           LinkedList<Link>                    ghostLinks = new LinkedList<>();
    
    /**
     * While non-null, a mode 0 drag repaints the union of its current and previous bounding boxes
     * instead of the ghost graph.
     */
    protected           SelectRegion                        selectRegion = null;
    
    /**
     * Painting target shared by drawBasicNodes and paintGrid, neither of which takes a Graphics
     * argument.
     */
    protected           Graphics2D                          g2 = null;
    protected           double                              gridWidth;
    protected           double                              gridHeight;
    protected           boolean                             snapToGrid;
    /**
     * Zoom level; below 0.70 every hovered title becomes a tooltip, and resize status divides by
     * it to report unscaled sizes.
     */
    protected           double                              scaleFactor = 1;
    
    private             DescriptionFrame                    descriptionFrame = new DescriptionFrame();
    protected           Cursor                              defaultCursor;
    protected           Cursor                              selectCursor;
    private             Cursor                              instanceCollapseCursor;
    private             Cursor                              instanceExpandCursor;
    private             Cursor                              interfaceLeftCursor;
    private             Cursor                              interfaceRightCursor;

    /**
     * Paints only non-instance nodes that meet the clip, in list order, so later nodes cover
     * earlier ones; mouseMoved walks the list backwards to hit that top node first.
     */
    protected void drawBasicNodes(Rectangle clipRect){
        Iterator               nit = nodeList.iterator();
        Node               node  = null;
        
        while (nit.hasNext()) {
            node = (Node) nit.next();

            if ((!node.isInstance()) && (node.intersects(clipRect))) {
                node.paint(g2);
            }
        }
    }
    
    /**
     * Links are painted before nodes so that ghost nodes lie over ghost links; the g2 parameter
     * shadows the field.
     */
    protected void drawGhostGraph(Graphics2D g2, Rectangle clipRect) {
        Iterator        iterator = ghostLinks.iterator();
        Link            link     = null;
        
        while (iterator.hasNext()) {
            link = (Link) iterator.next();

            if (link.intersects(clipRect)) {
                link.paint(g2);
            }
        }
        
        iterator = ghostNodes.iterator();
        Node            node     = null;
        
        while (iterator.hasNext()) {
            node = (Node) iterator.next();

            if (node.intersects(clipRect)) {
                node.paint(g2);
            }
        }
    }
    
    /**
     * Title to show as a tooltip, refreshed on every mouseMoved in mode 0 and null when no title
     * should show.
     */
    String                              toolTipText = null;
    /**
     * Ghost boxes from the previous drag step, unioned with the new ones so that both the old and
     * the new position get repainted.
     */
    protected Rectangle                 prevGhostGraphBoundingBox = new Rectangle();
    protected Rectangle                 prevGhostLinkBoundingBox = new Rectangle();
    
    /**
     * Prints only links whose two ends both have no host. The clip is moved into panel coordinates
     * first: a clip at (150, 120) with origin (100, 100) becomes (50, 20).
     */
    private void printLinkBetweenBasicNodes(Graphics graphics, Point graphicsOrigin) throws ExceptionGarveren {
        Iterator   itr = linkList.iterator();
        Link       li = null;
        Rectangle  clipRect = graphics.getClipBounds();
        
        clipRect.setLocation((int) (clipRect.getX() - graphicsOrigin.getX()), (int) (clipRect.getY() - graphicsOrigin.getY()));
        
        while (itr.hasNext()) {
            li = (Link) itr.next();
            
            if ((li.parent.host == null) && (li.child.host == null))
                if (li.intersects(clipRect, graphicsOrigin))
                    li.print(graphics, graphicsOrigin);
        }
    }
    
    /**
     * Prints only instance nodes, after shifting the clip by the origin just as the other print
     * helpers do.
     */
    private void printInstanceNodes(Graphics graphics, Point graphicsOrigin) throws ExceptionGarveren {
        Iterator               nit = nodeList.iterator();
        Node               node  = null;
        Rectangle          clipRect = graphics.getClipBounds();
        
        clipRect.setLocation((int) (clipRect.getX() - graphicsOrigin.getX()), (int) (clipRect.getY() - graphicsOrigin.getY()));
        
        while (nit.hasNext()) {
            node = (Node) nit.next();
            
            if ((node.isInstance()) && (node.intersects(clipRect)))
                node.print(graphics, graphicsOrigin);
        }
    }
    
    /**
     * Prints the links that have a host on at least one end, which are exactly the links that
     * printLinkBetweenBasicNodes skips.
     */
    private void printLinksToAndFromInstanceNodes(Graphics graphics, Point graphicsOrigin) throws ExceptionGarveren {
        Iterator   itr = linkList.iterator();
        Link       li = null;
        Rectangle  clipRect = graphics.getClipBounds();
        
        clipRect.setLocation((int) (clipRect.getX() - graphicsOrigin.getX()), (int) (clipRect.getY() - graphicsOrigin.getY()));
        
        while (itr.hasNext()) {
            li = (Link) itr.next();
            
            if (((li.parent.host != null) || (li.child.host != null)) && (li.intersects(clipRect)))
                li.print(graphics, graphicsOrigin);
        }
    }
    
    /**
     * Counterpart of printInstanceNodes for non-instance nodes, sharing the same clip shift.
     */
    private void printBasicNodes(Graphics graphics, Point graphicsOrigin) throws ExceptionGarveren {
        Iterator               nit = nodeList.iterator();
        Node               node  = null;
        Rectangle          clipRect = graphics.getClipBounds();
        
        clipRect.setLocation((int) (clipRect.getX() - graphicsOrigin.getX()), (int) (clipRect.getY() - graphicsOrigin.getY()));
        
        while (nit.hasNext()) {
            node = (Node) nit.next();

            if ((!node.isInstance()) && (node.intersects(clipRect)))
                node.print(graphics, graphicsOrigin);
        }
    }
    
    /**
     * Walks nodeList followed by secretListOfInstanceMembers and prints the visible monitor of
     * each non-instance node when includeMonitors is on and the monitor meets the clip.
     */
    private void printBasicNodesMonitors(Graphics graphics, Point graphicsOrigin) throws ExceptionGarveren {
        Rectangle      clipRect = graphics.getClipBounds();

        clipRect.setLocation((int) (clipRect.getX() - graphicsOrigin.getX()), (int) (clipRect.getY() - graphicsOrigin.getY()));

        LinkedList     nodeLists = new LinkedList();
        nodeLists.addAll(nodeList);
        nodeLists.addAll(secretListOfInstanceMembers);
        Iterator       nit = nodeLists.iterator();
        Node           node = null;
        Point          monitorPosition;
        
        while (nit.hasNext()) {
            node = (Node) nit.next();
            
            if ((!node.isInstance()) && (includeMonitors) && (node.monitor != null) && (node.monitor.isVisible())){
                if (node.monitor.getBounds().intersects(clipRect)) {
                    // The monitor is printed at its own location plus the origin and shifted one
                    // pixel right; the translation is undone afterwards so that later printing
                    // through the same Graphics is not offset.
                    monitorPosition = new Point((int) (1 + node.monitor.getLocation().getX() + graphicsOrigin.x), (int) (node.monitor.getLocation().getY() + graphicsOrigin.y));
                    graphics.translate(monitorPosition.x, monitorPosition.y);
                    node.monitor.printVisibleMonitor(graphics, scaleFactor);
                    graphics.translate(-monitorPosition.x, -monitorPosition.y);
                }
            }
        }
    }

    /**
     * Draws grid marks across the current clip of g2 only, choosing the mark shape from the
     * smaller grid spacing.
     */
    protected void paintGrid(){
        int                   ww = getWidth();
        int                   wh = getHeight();
        float                 gridWidth_ = (float) gridWidth;
        float                 gridHeight_ = (float) gridHeight;
        Rectangle             clipRect = g2.getClipBounds();
        int                   clipWidth = (int) clipRect.getWidth();
        int                   clipHeight = (int) clipRect.getHeight();
        int                   style;
        float                 startX;
        float                 startY;
        int                   dot = 1;
        int                   dotHalf = 1;
                
        // Aligns the start to the grid multiple at or before the clip edge: a clip x of 47 with
        // width 10 gives 47 - 7 = 40.
        startX = (float) (clipRect.getX() - clipRect.getX() % gridWidth_);
        startY = (float) (clipRect.getY() - clipRect.getY() % gridHeight_);
        
        // Spacings under 3 pixels would crowd the marks together, so no grid is drawn at all.
        if ((gridWidth_ < 3) || (gridHeight_ < 3))
            return;
        
        if (gridWidth_ < gridHeight_) {
            style = Math.round(gridWidth_);
        }
        else {
            style = Math.round(gridHeight_);
        }
        
        // A smaller spacing above 15 selects crosses (style 1) and anything else single dots
        // (style 3); widths 20 and 12 give 12, so dots are drawn.
        if (style > 5 * 3) {
            style = 1;
        }
        else {
            style = 3;
        }
        
        g2.setPaint(Color.black);
        g2.setStroke(HStroke.BASIC_STROKE);
        
        switch (style) {
            case 3: {
                // Each loop runs one spacing past the clip's far edge so that the partial cell
                // there still gets its marks.
                for (float y = startY; y < startY + clipHeight + gridHeight_ ; y += gridHeight_) {
                    for (float x = startX; x < startX + clipWidth + gridWidth_ ; x += gridWidth_) {
                        g2.drawLine(Math.round(x), Math.round(y), Math.round(x), Math.round(y));
                    }
                }
                
                break;
            }
            case 2: {
                for (float y = 0, y_ = startY ; y_ < startY + clipHeight + gridHeight_; y_ += gridHeight_) {
                    y += gridHeight_;
                    
                    for (float x = startX; x < startX + clipWidth + gridWidth_ ; x += gridWidth_) {
                        for (int i = -dotHalf; i <= dotHalf; i++) {
                            g2.drawLine(Math.round(x) - dot, Math.round(y_) + i, Math.round(x) + dot, Math.round(y_) + i);
                        }
                    }
                }
                
                break;
            }
            case 1: {
                for (float y = startY; y < startY + clipHeight + gridHeight_ ; y += gridHeight_) {
                    for (float x = startX; x < startX + clipWidth + gridWidth_ ; x += gridWidth_) {
                        // With dot and dotHalf both 1, this pair of lines draws a 3 by 3 plus sign
                        // centred on the grid point.
                        g2.drawLine(Math.round(x) - dot, Math.round(y), Math.round(x) + dot, Math.round(y));
                        g2.drawLine(Math.round(x), Math.round(y) - dotHalf, Math.round(x), Math.round(y) + dotHalf);
                    }
                }
                
                break;
            }
            default: {
                // An unknown style only constructs an error report and then leaves the grid
                // undrawn.
                new GarverenGUIError("NetworkPanel.paintGrid", GarverenGUIConstants.get("str_unknown_grid_type_of_point"));
                break;
            }
        }
    }
    
   
    protected void repaint(Node node) {
        repaint(node.boundingBox);
    }
    
    private Rectangle       panelRect = new Rectangle();
    
    /**
     * Returns one shared rectangle that is rewritten on every call, so callers must use it at once
     * and not keep it.
     */
    private Rectangle getRect() {
        panelRect.setBounds(0, 0, getWidth(), getHeight());
        return panelRect;
    }

    public void             mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent event) {
        // Takes keyboard focus as soon as the pointer enters the panel.
        requestFocus();
    }

    public void mouseExited(MouseEvent event) {
        // The description frame is hidden only when the exit point is really outside the panel's
        // bounds.
        if ((descriptionFrame.isVisible()) && (!getRect().contains(event.getPoint())))
            descriptionFrame.setVisible(false);
    }
    
    /**
     * Instance node that the pointer is near but not inside; mouseMoved leaves it set by returning
     * early, and the next left press in mode 0 swaps its display mode.
     */
    private  InstanceNode         almostTouchedInstanceNode = null;

    public void mouseMoved(MouseEvent event) {
        // Hover feedback runs only in mode 0; other modes keep whatever cursor they have.
        if (getMode() != 0) return;
        
        Point             pos = event.getPoint();
        boolean           cursorSet = false;

        toolTipText = null;
        // Walks from the end of the list so that the topmost painted node is examined first.
        ListIterator      itr = nodeList.listIterator(nodeList.size());
        Node              node = null;
        int corner;
        
        while (itr.hasPrevious()) {
            node = (Node) itr.previous();
            
            corner = node.getCornerPointAt(pos);
            // A corner of the one selected node is treated as a resize handle; on any other node
            // the pointer is hit-tested against the node body.
            if (!(((selectedNodes.size() == 1) && (node.isSelected())) && (corner != -1))) {
                if (node.contains(pos)) {
                    // A title becomes a tooltip when it is too wide to show in full or the zoom is
                    // under 0.70, and a failing getTitle just clears it.
                    if (node.titleIsWide || (scaleFactor < 0.70)) {
                        try {
                            toolTipText = node.getTitle();
                        }
                        catch (Exception e) {
                            toolTipText = null;
                        }
                    }
                    else {
                        toolTipText = null;
                    }
                    if (node.isInstance()) {
                        InstanceNode              inode = (InstanceNode) node;
                        Node                      nodeAtPoint;
                        
                        if ((inode.isExpanded()) && (null != (nodeAtPoint = inode.getInterfaceNodeAt(event.getPoint())))) {
                            // The interface cursor appears only when the hovered interface node
                            // belongs to an input or output group with more than one member; Shift
                            // selects the right-pointing cursor.
                            if (((inode.inputs.contains(nodeAtPoint)) && (inode.inputs.size() > 1)) || ((inode.outputs.contains(nodeAtPoint)) && (inode.outputs.size() > 1))) {
                                if (event.isShiftDown()) {
                                    setCursor(interfaceRightCursor);
                                }
                                else {
                                    setCursor(interfaceLeftCursor);
                                }
                            }

                            if (nodeAtPoint.titleIsWide || (scaleFactor < 0.70)) {
                                try {
                                    toolTipText = nodeAtPoint.getTitle();
                                }
                                catch (Exception e) {
                                    toolTipText = null;
                                }
                            }
                            else {
                                toolTipText = null;
                            }
                        }
                        else {
                            setCursor(selectCursor);
                        }
                    }
                    else {
                        setCursor(selectCursor);
                    }
                            
                    cursorSet = true;
                    
                    // Only the topmost node containing the pointer sets the cursor and tooltip.
                    break;
                }
                else if ((node.isInstance()) && (((InstanceNode) node).almostTouches(pos))) {
                    // The cursor offers to expand a collapsed instance and to collapse an expanded
                    // one.
                    setCursor(((InstanceNode) node).isCollapsed() ? instanceExpandCursor : instanceCollapseCursor);
                    almostTouchedInstanceNode = (InstanceNode) node;
                    cursorSet = true;
                    
                    return;
                }
            }
            else {
                // resize cursor for the corner of the single selected node
                switch (corner) {
                    case 0 :
                        setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                        break;
                    case 1 :
                        setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                        break;
                    case 2 :
                        setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                        break;
                    case 3 :
                        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                        break;
                    default :
                        break;
                }
                
                cursorSet = true;
                
                // Scanning goes on after a resize cursor is set, so a lower node containing the
                // pointer replaces it with the select cursor.
                continue;
            }
        }
        
        // Reached only when no node was almost touched, so any earlier near-touch target is
        // forgotten.
        if (almostTouchedInstanceNode != null) {
            almostTouchedInstanceNode = null;
        }
        
        // When no node claimed the pointer, links are checked: a selectable link gets the select
        // cursor and anything else the default one.
        if (!cursorSet) {
            Link          rememberLink = whichLink(pos);
            
            if ((rememberLink == null) || (!rememberLink.isSelectable())) {
                setCursor(defaultCursor);
            }
            else {
                setCursor(selectCursor);
            }
            
            Iterator        lit = selectedLinks.iterator();
            Link            link  = null;
            
            while (lit.hasNext()) {
                link = (Link) lit.next();
                
                // A control point of any selected link overrides the link cursor, and the link's
                // bounds are repainted.
                if (link.atControlPoint(pos)) {
                    setCursor(selectCursor);
                    
                    repaint(link.getBounds());
                    
                    break;
                }
            }
        }
    }

    public void             mousePressed(MouseEvent event) {
        // Pressing inside the panel first makes its own project frame the selected frame of the
        // desktop.
        if (!((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).equals(projectFrame)) {
            projectFrame.setSelected(true);
        }
        
        if (descriptionFrame.isVisible()) {
            descriptionFrame.setVisible(false);
        }
        
        // Right press without Alt opens a popup: with Shift it shows the description, otherwise
        // the network menu is rebuilt for the current selection and run mode. Every other press is
        // treated as a left press.
        if ((SwingUtilities.isRightMouseButton(event)) && (!event.isAltDown())) {
            if (event.isShiftDown()) {
                popupDescription(event.getPoint());
            }
            else {
                guiFrame.popupNetworkMenu.restructure(event, home, selectedNodes, selectedLinks, projectFrame.runMode);
                BeliefMonitor.showPopupCorrectly(guiFrame.popupNetworkMenu, event);
            }
        }
        else {
            leftMousePressed(event);
        }
    }
    
    /**
     * Runs the action for the current mode, each of which returns the changed rectangle or null;
     * ExceptionGarveren from any action is reported and the repaint step still runs.
     */
    private void        leftMousePressed(MouseEvent event) {
        Rectangle         rect = null;
        
        try {
            switch (getMode()) {
                case 0: {
                    Iterator      itr = selectedLinks.iterator();
                    Link          link;
                    
                    while (itr.hasNext()) {
                        link = (Link) itr.next();
                        
                        // The loop does not stop at the first hit, and the flag is only raised
                        // here, never cleared.
                        if (link.atControlPoint(new Point(event.getX(), event.getY()))) {
                            dragLinkControlPointInitiated = true;
                        }
                    }
                    
                    // Order of precedence: toggle a near-touched instance, otherwise swap
                    // interface nodes, and only when that returns null handle selection.
                    if (almostTouchedInstanceNode != null) {
                        rect = swapDisplayMode(almostTouchedInstanceNode);
                    }
                    else if ((rect = swapInterfaceNodes(event)) == null) {
                        rect = controlSelections(event);
                    }
                    break;
                }
                case 1:
                    rect = createDiscreteChanceNode(event);
                    break;
                case 2:
                    rect = createContinuousChanceNode(event);
                    break;
                case 3:
                    initLink(event);
                    break;
                case 4:
                    rect = createUtilityNode(event);
                    break;
                case 5:
                    rect = createDiscreteDecisionNode(event);
                    break;
                case 6:
                    rect = createInstanceNode(event);
                    break;
                case 7:
                    rect = createFunctionNode(event);
                    break;
                default:
                    new GarverenGUIError("NetworkPanel.leftMousePressed", GarverenGUIConstants.get("str_unknown_mode"));
            }
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        
        if (rect != null) {
            // Only non-selection modes that changed something mark the project as unsaved and
            // uncompiled, for example creating a node in mode 1.
            if (getMode() != 0) {
                containsUnsavedChanges(true);
                containsUncompiledChanges(true);
            }
        }
        
        // Runs even when rect is null, in which case it only resets toggleScroll; the button and
        // menu states are refreshed after every left press.
        repaintRectangle(rect);
        updateButtonAndMenuStates();
    }

    protected void repaintRectangle(Rectangle rect) {
        repaintRectangle(rect, null);
    }
    
    protected void repaintRectangle(Rectangle rect, Point draggedPoint) {
        // Cleared before the null check, so a call with no rectangle leaves scrolling untouched.
        toggleScroll = false;
        
        if (rect == null) return;
        
        // Must run before the comparisons below, since they read the freshly measured
        // graphicsDimension.
        computeGraphicsDimension();
        
        if (graphicsDimension.width != graphicsSize.width) {
            toggleScroll = true;
            graphicsSize.width = graphicsDimension.width;
        }
        
        if (graphicsDimension.height != graphicsSize.height) {
            toggleScroll = true;
            graphicsSize.height = graphicsDimension.height;
        }
        
        Rectangle        viewRect = getViewRect();

        // shift the view so that it follows a point dragged outside of it
        if ((draggedPoint != null) && (!viewRect.contains(draggedPoint))) {
            // Moves the view just far enough to include the point: with a view spanning x from 0
            // to 500, a point at x 530 shifts it by 30 and a point at x -20 by -20.
            viewRect.translate(draggedPoint.x < viewRect.x ? draggedPoint.x - viewRect.x : draggedPoint.x > viewRect.x + viewRect.width  ? draggedPoint.x - (viewRect.x + viewRect.width) : 0, 
                               draggedPoint.y < viewRect.y ? draggedPoint.y - viewRect.y : draggedPoint.y > viewRect.y + viewRect.height ? draggedPoint.y - (viewRect.y + viewRect.height) : 0
            );
        }

        // Only the part of the changed area inside the shifted view is scrolled to and repainted.
        Rectangle        repaintRect = rect.intersection(viewRect);

        scrollRectToVisible(repaintRect);
        
        // Preferred size changes only when the extent changed, and revalidate lets an enclosing
        // scroll pane pick up the new size.
        if (toggleScroll) {
            setPreferredSize(graphicsSize);
            revalidate();
        }
        
        repaint(repaintRect);
    }

    /**
     * Cached extents, one per source; each is recomputed only when its source list hashes
     * differently.
     */
    private Dimension           graphicsDimension = new Dimension();
    private Dimension           solidNodesDimension = new Dimension();
    private Dimension           ghostNodesDimension = new Dimension();
    private Dimension           monitorsDimension = new Dimension();
    private Dimension           linksDimension = new Dimension();
    
    /**
     * Takes the extent as the largest right and bottom edge over links, solid nodes and ghost
     * nodes, re-measuring each source only when its hash has moved.
     */
    private void computeGraphicsDimension() {
        int            help = 0;
        
        if ((help = changedOrRepositioned(nodeList.listIterator())) != nodeListHash) {
            nodeListHash = help;
            computeNodesDimension(solidNodesDimension, nodeList);
        }
        if ((help = changedOrRepositioned(ghostNodes.listIterator())) != ghostNodesHash) {
            ghostNodesHash = help;
            computeNodesDimension(ghostNodesDimension, ghostNodes);
        }
        if ((help = changedOrRepositioned(linkList.listIterator())) != linkListHash) {
            linkListHash = help;
            computeLinksDimension(linksDimension, linkList);
        }
        
        graphicsDimension.setSize(Math.max(linksDimension.width, Math.max(solidNodesDimension.width, ghostNodesDimension.width)), 
                                  Math.max(linksDimension.height, Math.max(solidNodesDimension.height, ghostNodesDimension.height)));
        
        // Monitors are measured on every call outside edit mode; monitorsDimension is shared, so
        // the nodeList result is merged in before the second list overwrites it.
        if (!inEditMode) {
            computeMonitorsDimension(nodeList);
            graphicsDimension.setSize(Math.max(linksDimension.width, Math.max(graphicsDimension.width, monitorsDimension.width)), 
                                      Math.max(linksDimension.height, Math.max(graphicsDimension.height, monitorsDimension.height)));
            
            computeMonitorsDimension(secretListOfInstanceMembers);
            graphicsDimension.setSize(Math.max(linksDimension.width, Math.max(graphicsDimension.width, monitorsDimension.width)), 
                                      Math.max(linksDimension.height, Math.max(graphicsDimension.height, monitorsDimension.height)));
        }
    }
        
    // Hash over the elements and their positions, used to detect changes.
    private int changedOrRepositioned(ListIterator listIterator) {
        // Uses the List.hashCode scheme and also adds each element's integer geometry, so that
        // moving or resizing changes the value. One node with hashCode 7 at x 10, y 20, width 30,
        // height 40 gives 31 + 7 + 100 = 138. Moves that do not change the integer part of a
        // coordinate are not detected.
        int            hash = 1;
        Object         obj;
        
        while (listIterator.hasNext()) {
            obj = listIterator.next();
            hash = 31*hash + (obj == null ? 0 : obj.hashCode());
            
            if (obj instanceof Node) {
                hash += (int) ((Node) obj).x + (int) ((Node) obj).y + (int) ((Node) obj).height + (int) ((Node) obj).width;
            }
            else if (obj instanceof Link) {
                hash += ((Link) obj).myBoundingBox.x + ((Link) obj).myBoundingBox.y + ((Link) obj).myBoundingBox.height + ((Link) obj).myBoundingBox.width;
            }
        }
        
        return hash;
    }
    
    /**
     * Reset to 0 x 0 on entry, so the result reflects only the given list; nodes without a monitor
     * are skipped.
     */
    private void computeMonitorsDimension(LinkedList<Node> nodes) {
        int            maxX = 0, maxY = 0, help;
        Node           node;
        BeliefMonitor  monitor;
        
        monitorsDimension.setSize(0, 0);
        
        Iterator       it = nodes.iterator();
        
        while (it.hasNext()) {
            node = (Node) it.next();
            monitor = node.monitor;
            
            if (monitor != null) {
                if ((help = monitor.getX() + monitor.getWidth()) > maxX) {
                    maxX = help;
                    monitorsDimension.width = maxX;
                }
                
                if ((help = monitor.getY() + monitor.getHeight()) > maxY) {
                    maxY = help;
                    monitorsDimension.height = maxY;
                }
            }
        }
    }
    
    /**
     * Sums are truncated to int after adding, and an empty list yields 0 x 0.
     */
    private void computeNodesDimension(Dimension dimension, LinkedList<Node> nodes){
        int            maxX = 0, maxY = 0;
        
        Iterator        nit = nodes.iterator();
        Node            node;
        
        while (nit.hasNext()) {
            node = (Node) nit.next();
            maxX = Math.max(maxX, (int) (node.x + node.width));
            maxY = Math.max(maxY, (int) (node.y + node.height));
        }
        
        dimension.setSize(maxX, maxY);
    }
    
    /**
     * Measures through getBoundingBox, whereas the change hash reads the myBoundingBox field.
     */
    private void computeLinksDimension(Dimension dimension, LinkedList<Link> links){
        int                   maxX = 0, maxY = 0;
        Iterator              lit = links.iterator();
        Link                  link;
        Rectangle             bounds;

        while (lit.hasNext()) {
            link = (Link) lit.next();
            bounds = link.getBoundingBox();
            maxX = Math.max(maxX, (int) (bounds.getX() + bounds.getWidth()));
            maxY = Math.max(maxY, (int) (bounds.getY() + bounds.getHeight()));
        }
        
        dimension.setSize(maxX, maxY);
    }
    
    public void mouseDragged(MouseEvent event) {
        // Only left-button drags act; right and middle drags are ignored.
        if (!SwingUtilities.isLeftMouseButton(event)) return;
        
        boolean           repaintRect = false;
        
        switch (getMode()) {
            case 0: {
                if (nodeResizingInitiated) {
                    try {
                        // The box before this step is kept so that the repaint covers the area the
                        // node leaves.
                        nodeResizingBox = resizingNode.getBoundingBox(false);
                        Point         pos = event.getPoint();
                        pos = resizingNode.getValidCornerPoint(cornerPoint, pos, snapToGrid, event.isShiftDown(), gridWidth, gridHeight);
                        resizingNode.setCornerPointPosition(cornerPoint, pos, event.isShiftDown());
                        containsUnsavedChanges(true);
                        // Reports the unscaled size: a width of 150 at scale 1.5 shows as 100.
                        writeStatus(GarverenGUIConstants.get("SET_NODE_SIZE") + (int) Math.rint(resizingNode.getWidth()/scaleFactor) + " x " + (int) Math.rint(resizingNode.getHeight()/scaleFactor));
                    }
                    catch(Exception e) {
                        // Any failure during a resize step ends the resize, and later drags then
                        // move nodes or regions instead.
                        nodeResizingInitiated = false;
                    }
                }
                else {
                    dragNodesOrRegion(event.getPoint(), event.isShiftDown());
                }
                
                repaintRect = true;
                break;
            }
            // Node-creating modes do all their work on the press, so dragging in them does
            // nothing.
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            case 3: {
                try {
                    // dragLink reports whether anything changed; a failure forces a repaint and is
                    // reported.
                    repaintRect = dragLink(event.getPoint());
                }
                catch (Exception e) {
                    repaintRect = true;
                    new GarverenGUIError(e);
                }
                
                break;
            }
            default: {
                new GarverenGUIError("NetworkPanel.mouseDragged", GarverenGUIConstants.get("str_unknown_mode"));
            }
        }
        
        if (repaintRect) {
            Rectangle          rect = computeChangedDragRectangle();
            // The dragged point is passed along so that the view follows a drag that leaves it.
            repaintRectangle(rect, event.getPoint());
        }
    }
    
    /**
     * Returns old and new areas combined, checked in order: resize, single control point, select
     * region, then ghost graph. Mode 3 covers ghost link boxes, and any other mode returns null,
     * which repaintRectangle ignores.
     */
    private Rectangle computeChangedDragRectangle() {
        if (getMode() == 0) {
            if (nodeResizingInitiated) {
                return resizingNode.getBoundingBox(false).union(nodeResizingBox);
            }
            else if ((dragLinkControlPointInitiated) && (selectedLinks.size() == 1)) {
                return newGhostLinkBoundingBox().union(prevGhostLinkBoundingBox);
            }
            else if (selectRegion != null) {
                return selectRegion.getBoundingBox().union(selectRegion.previous);
            }
            else {
                return newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
            }
        }
        else if (getMode() == 3) {
            return prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox());
        }
        else {
            return null;
        }
    }

}
