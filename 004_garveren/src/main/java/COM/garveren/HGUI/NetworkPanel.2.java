/*
 * Draws and edits a network of nodes and links on a Swing desktop pane, mirroring the API model of
 * one home class. GUI nodes live in nodeList and links in linkList; links are built from the API
 * nodes' children and, for instance nodes, from their bound inputs. The integer mode picks the
 * cursor and the highlighted tool button. Zooming multiplies node, link, monitor and grid sizes by
 * a ratio and stores the percentage as a home attribute. Painting renders into an offscreen image
 * the size of the viewport, redrawn only inside the dirty rectangle that the repaint overrides
 * record, with selection and ghost overlays drawn directly on screen. Setting the unsaved or
 * uncompiled flag also marks other open networks that contain instances of this class.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.RepaintManager;

/**
 * Desktop pane that holds the GUI nodes and links of one network and listens to its own mouse
 * clicks and motion.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {    

    protected GarverenGUIFrame guiFrame = null;
    protected GarverenProjectFrame projectFrame = null;

    /**
     * Set through setInstanceNodeClass.
     */
    private COM.garveren.HAPI.Class instanceNodeClass = null;         
    private boolean isEmpty = true;
    /**
     * Applied as the preferred size in paintComponent whenever toggleScroll is set, so the
     * enclosing scroll pane's range follows the network's extent.
     */
    protected Dimension graphicsSize = new Dimension(0, 0);     
    /**
     * Set by both setGraphicsSize methods; paintComponent then calls setPreferredSize and
     * revalidate.
     */
    protected boolean toggleScroll = true;        
    protected boolean containsUnsavedChanges = false;    
    protected boolean containsUncompiledChanges = false;
    private boolean inEditMode = true;

    /**
     * 0 is the select tool and 1 to 7 are the creation and link tools, as mapped in setEditMode
     * and setToolButtonSelection.
     */
    private int mode = 0;

    protected ListOfNodes nodeList = new ListOfNodes();
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
    protected LinkedList<Link> linkList = new LinkedList<Link>();        

    /**
     * When this list or ghostLinks is non-empty, paintComponent can reuse the cached image and
     * draw only the ghost graph over it.
     */
    protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
    protected LinkedList<Link> ghostLinks = new LinkedList<Link>();
    /**
     * When non-null, it is painted over the network after every paint, outside the cached image.
     */
    protected SelectRegion selectRegion = null;        

    /**
     * Graphics of the offscreen image while paintComponent runs; the draw methods use it, so they
     * may only be called from inside paintComponent after it is assigned.
     */
    protected Graphics2D g2 = null;
    protected double gridWidth;
    protected double gridHeight;
    protected boolean snapToGrid;
    protected boolean showGrid;

    /**
     * 1.0 means 100 percent; persisted as an integer percentage in the home attribute
     * HR_Zoom_ZoomFactor.
     */
    protected double scaleFactor = 1.0;    

    protected Cursor defaultCursor;

    private Cursor dcnCursor, ccnCursor, ddnCursor, utilCursor, 
    instanceCursor, linkCursor, functionCursor;

    protected Cursor selectCursor;

    private Image background = null;

    /**
     * Target extent of the drawing: grown incrementally by setGraphicsSize(Rectangle) or
     * recomputed by computeGraphicsDimension.
     */
    private Dimension graphicsDimension = new Dimension();

    /*===========================*/
    /* Creating and deleting     */
    /*===========================*/

    private void createLinksFor(COM.garveren.HAPI.Node apiChild) throws ExceptionGarveren {
        // iterate over ordinary links
        for (COM.garveren.HAPI.Node parent : apiChild.getChildren()) {
            // Each node returned by getChildren is mapped to its GUI node, and a link is created
            // with apiChild's GUI node as the first argument.
            linkList.add(new Link(getNode(apiChild), getNode(parent), scaleFactor));
        }
        // create links to the basic network from the inputs to an instance
        if (apiChild instanceof COM.garveren.HAPI.InstanceNode) {            
            // Instance nodes also get links from the nodes bound to their inputs; an input with no
            // binding yields null and gets no link.
            COM.garveren.HAPI.InstanceNode instanceChild = (COM.garveren.HAPI.InstanceNode) apiChild;
            for (Node inputChild : ((InstanceNode) getNode(instanceChild)).inputs) {
                COM.garveren.HAPI.Node hyperparent = instanceChild.getInput(inputChild.getAPINode());
                if (hyperparent != null) {
                    // The bound node is looked up in this panel, while inputChild is one of the
                    // instance's own GUI input nodes.
                    Node parent = getNode(hyperparent);
                    linkList.add(new Link(parent, inputChild, scaleFactor));
                }
            }
        }
    }

    private void deleteLinksFor(Node deletedNode) throws ExceptionGarveren {
        // The iterator's remove is used because removing from linkList inside a for-each loop
        // would throw ConcurrentModificationException.
        ListIterator it = linkList.listIterator();

        while (it.hasNext()) {
            Link link = (Link) it.next();
            // Links are matched by reference; a link is removed when the deleted node is at either
            // end and kept otherwise.
            boolean isChild = link.child == deletedNode || link.child == deletedNode;
            boolean isParent = link.parent == deletedNode || link.parent == deletedNode;
            if ( !isChild && !isParent ) {
                continue;
            }

            it.remove();
        }
    }

    /*===========================*/
    /* Layout                    */
    /*===========================*/    

    protected void layoutNodes() throws ExceptionGarveren {
        // Lays out without rereading positions or recomputing link points.
        layoutNodes(false);
    }

    protected void layoutNodes(boolean doScroll) throws ExceptionGarveren {	    			
        // Places every node of the home network through the shared utility; the GUI sees the new
        // positions only after updateNodePositions.
        GarverenGUIUtils.layoutNodes(getHome().getNodes(), 0, 0, 160, 80);
        if (doScroll) {
            updateNodePositions();
        }
    }

    protected void updateNodePositions() throws ExceptionGarveren {
        // Positions must be reread first because each link restores and recomputes its points from
        // the current node positions.
        rereadNodePositions();        
        for (Link link : linkList) {
            link.restorePoints();
            link.computePoints();
        }
    }

    /*===========================*/
    /* Node and link functions   */
    /*===========================*/

    protected Node createNodeFromAPINode(COM.garveren.HAPI.Node apiChild) {        
        // Checks API types in this order and returns null for any other type, so callers must
        // handle a null result.
        if (apiChild instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            return new DiscreteChanceNode(this, (COM.garveren.HAPI.DiscreteChanceNode) apiChild);
        }
        else if (apiChild instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            return new ContinuousChanceNode(this, (COM.garveren.HAPI.ContinuousChanceNode) apiChild);
        }
        else if (apiChild instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            return new DiscreteDecisionNode(this, (COM.garveren.HAPI.DiscreteDecisionNode) apiChild);
        }
        else if (apiChild instanceof COM.garveren.HAPI.UtilityNode) {
            return new UtilityNode(this, (COM.garveren.HAPI.UtilityNode) apiChild);
        }
        else if (apiChild instanceof COM.garveren.HAPI.FunctionNode) {
            return new FunctionNode(this, (COM.garveren.HAPI.FunctionNode) apiChild);
        }
        else if (apiChild instanceof COM.garveren.HAPI.InstanceNode) {
            InstanceNode instanceNode = new InstanceNode(this, (COM.garveren.HAPI.InstanceNode) apiChild);            
            // Registers the panel's instanceNodeListener so this panel is told about events of the
            // new instance node.
            instanceNode.addInstanceNodeListener(instanceNodeListener);
            return instanceNode;
        }
        else {
            return null;
        }
    }

    // Renames the home class and updates its instances
    protected void setClassName(String newClassName) throws ExceptionGarveren {

        // Leaves the name unchanged when checkForOOBNTrouble reports true.
        if ( checkForOOBNTrouble() ) { return; }

        COM.garveren.HAPI.Class homeClass = getHomeClass();

        // change home class name and update instances
        String oldClassName = homeClass.getName();
        // The old name is read before renaming because it is needed below to spot instances named
        // after the class.
        homeClass.setName(newClassName);        

        // Each instance may live in another network, so the panel holding it is found through its
        // home and the rename happens there.
        for (COM.garveren.HAPI.Node apiInstance : homeClass.getInstances()) {            
            
            COM.garveren.HAPI.InstanceNode apiInstanceNode = (COM.garveren.HAPI.InstanceNode) apiInstance;
            NetworkPanel parent = GarverenGUIFrame.getNetworkPanel(apiInstanceNode.getHome());
            InstanceNode instanceNode = (InstanceNode) parent.getNode(apiInstanceNode);

            String instanceName = apiInstanceNode.getName();

            // update instance if instance follows standard naming "<classname>_<nodename>"
            if (instanceName.indexOf(oldClassName + "_") == 0) {
                String suggestedInstanceName = newClassName + instanceName.substring(oldClassName.length());
                // If that name is already taken in the instance's network, "_" plus the value of
                // getNodeId for that name is appended.
                if (parent.getNode(suggestedInstanceName) != null) {
                    suggestedInstanceName = suggestedInstanceName + "_" + parent.getNodeId(suggestedInstanceName);
                }
                instanceNode.setName(suggestedInstanceName);
                parent.repaint(instanceNode);
            }
        }

        // also replace the class name in the attributes of the instance nodes of this network
        for (Node node : nodeList) {
            if (node instanceof InstanceNode) {
                ((InstanceNode) node).replaceInAttribute(oldClassName, newClassName);
            }
        }
    }

    /*===========================*/
    /* State variable functions  */
    /*===========================*/

    protected boolean isEmpty() {
        return isEmpty;
    }

    protected void isEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    protected boolean containsUnsavedChanges() {
        return containsUnsavedChanges;
    }

    /**
     * Setting the flag marks every open network that contains an instance of this home class as
     * unsaved and uncompiled; those calls propagate further in turn. Clearing it does not
     * propagate. Every desktop frame is cast to GarverenProjectFrame.
     */
    protected void containsUnsavedChanges(boolean containsUnsavedChanges) {
        this.containsUnsavedChanges = containsUnsavedChanges;
        // Buttons and menus are refreshed on both setting and clearing, before the early returns.
        updateButtonAndMenuStates();
        if (!containsUnsavedChanges) { return; }

        if (guiFrame == null) { return; }
        JInternalFrame[] frameList = guiFrame.desktop.getAllFrames();
        for (JInternalFrame frame : frameList) {
            // Each matching network is set through the same method, so it in turn marks the
            // networks that contain instances of its own class.
            NetworkPanel np = ((GarverenProjectFrame) frame).getNetworkPanel();
            // set any network that either has an instance directly or indirectly
            if (np.containsInstanceOf(getHomeClass())) {
                np.containsUnsavedChanges(true);
                np.containsUncompiledChanges(true);
            }
        }
    }

    protected boolean containsUncompiledChanges() {
        return containsUncompiledChanges;
    }

    /**
     * Clearing the flag stops the blinker in inference mode and marks no other network; setting it
     * marks every open network that contains an instance of this class.
     */
    protected void containsUncompiledChanges(boolean containsUncompiledChanges) {
        this.containsUncompiledChanges = containsUncompiledChanges;
        if (!containsUncompiledChanges) {
            if (inEditMode == false) {
                projectFrame.stopBlinker(); // in inference mode, turn off the blinker
            }
            return;
        }

        if (guiFrame == null) { return; }    		
        JInternalFrame[] frameList = guiFrame.desktop.getAllFrames();
        for (JInternalFrame frame : frameList) {
            NetworkPanel np = ((GarverenProjectFrame) frame).getNetworkPanel();                      
            if (np.containsInstanceOf(getHomeClass())) { // set network containing an (possibly in-direct) instance of me
                np.containsUncompiledChanges(true);
            }

            // Traversal frames may close themselves when an instance they show has been removed.
            if (np.projectFrame instanceof TraversalFrame) {
                TraversalFrame trav = (TraversalFrame) np.projectFrame;
                trav.closeIfInstanceRemoved();
                // For a traversal frame not yet marked, any node on its root path whose instance
                // class is this home class marks it uncompiled; a node that is not an instance
                // node throws ClassCastException, which is caught so the node is simply skipped.
                if (!(projectFrame instanceof TraversalFrame) && !np.containsUncompiledChanges()) {
                    for (COM.garveren.HAPI.Node node : trav.myTraverseRootPath) {
                        try {
                            if (getHomeClass() == ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass()) {
                                np.containsUncompiledChanges(true);
                            }
                        }
                        catch (Exception e) {                                
                        }
                    }
                }
            }
        }        		
    }

    protected boolean isInEditMode() {
        return inEditMode;
    }

    protected void isInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        // Leaving or entering edit mode drops any link selection and refreshes the controls.
        deselectLinks();
        updateButtonAndMenuStates();
    }

    /*===========================*/
    /*        Modes              */
    /*===========================*/

    protected void setEditMode(int mode) {
        // A null point makes mode 0 set the default cursor unconditionally.
        setEditMode(mode, null);
    }

    private void setEditMode(int mode, Point point) {
        // The mode is stored before the switch, so even an unknown value is kept after the error
        // is reported.
        this.mode = mode;

        switch (mode) {
        case 0:
            if (point == null) { // change mode as a result of, e.g., clicking a button
                setCursor(defaultCursor);
            }
            else { // change mode as a result of movement of mouse
                // Moving the mouse in select mode shows the select cursor over a node, or over a
                // link only when that link is selectable.
                if (whichNode(point) != null) {
                    setCursor(selectCursor);
                }
                else {
                    Link link = whichLink(point);
                    if (link != null) {
                        setCursor(link.isSelectable() ? selectCursor : defaultCursor);
                    }
                    else {
                        setCursor(defaultCursor);
                    }
                }
            }
            break;
        case 1:
            setCursor(dcnCursor);
            break;
        case 2:
            setCursor(ccnCursor);
            break;
        case 3:
            setCursor(linkCursor);
            break;
        case 4:
            setCursor(utilCursor);
            break;
        case 5:
            setCursor(ddnCursor);
            break;
        case 6:
            setCursor(instanceCursor);
            break;
        case 7:
            setCursor(functionCursor);
            break;
        default:
            new GarverenGUIError("NetworkPanel.setEditMode", GarverenGUIConstants.get("str_unknown_mode"));
            break;
        }
        // Keeps the toolbar in step with the mode just set.
        setToolButtonSelection();
    }

    protected void setInstanceNodeClass(COM.garveren.HAPI.Class instanceNodeClass) {
        this.instanceNodeClass = instanceNodeClass;
    }

    // Rendering of graphics
    // ================================================================    

    protected double getScaleFactor() {
        return scaleFactor;
    }

    private void setScaleFactor() throws ExceptionGarveren {
        // Reads the stored percentage; a missing or empty value keeps the current factor, 0 is
        // treated as 100, and "150" gives 1.5. Only the field is assigned; nodes and links are not
        // rescaled here. A non-numeric value makes Integer.parseInt throw NumberFormatException.
        String zoomSpec = getHome().getAttribute("HR_Zoom_ZoomFactor");
        if (zoomSpec == null || zoomSpec.equals("")) {
            return;
        }
        int percent = Integer.parseInt(zoomSpec);
        if (percent == 0) { 
            percent = 100; 
        }
        scaleFactor =  percent / 100.0;            
    }

    protected double zoom(double factor) {        
        // Zooming is multiplicative: factor 2 at scale 1.5 requests 3.0. A result above 100 or
        // below 0.01 returns -1.0 and changes nothing.
        double newScaleFactor = factor * scaleFactor;
        if (newScaleFactor > 100 || newScaleFactor < 0.01) { // max/min zoom setting
            return -1.0;
        }
        return setScaleFactor(factor * scaleFactor);
    }    

    private void setScaleFactor(double newScaleFactor, boolean repaintIt) {        

        // determine scale ratio and old rectangle
        double ratio = newScaleFactor / scaleFactor;        
        Rectangle old = null;
        boolean warnOnce = false;

        if (repaintIt) {
            // With the grid shown, the whole panel changes, so all of it is repainted; otherwise
            // the old content bounds are taken here and the new bounds are added after scaling.
            old = showGrid ? new Rectangle(0, 0, getWidth(), getHeight()) : computeBoundingBox();            
        }

        // scale node sizes        
        for (Node node : nodeList) {            
            try {
                node.scale(ratio);
            }
            catch (Exception e) {
                // Only the first failing node is reported; the remaining nodes are still scaled.
                if (!warnOnce) { new GarverenGUIError(e); }
                warnOnce = true;
            }
        }

        // scale links
        for (Link link : linkList) {
            link.scale(ratio);
        }        

        // Monitors are only handled outside edit mode; each keeps its own scale, multiplied by the
        // same ratio, and is repositioned.
        if (!inEditMode) {
            for (Node node : nodeList) {
                if (node.monitor != null) {
                    node.monitor.setScaleFactor(ratio * node.monitor.getScaleFactor());
                    node.setMonitorLocation(ratio, true);
                }
            }
        }

        // scale grid size
        gridWidth *= ratio;
        gridHeight *= ratio;        

        // Assigned last because the ratio above is based on the old value.
        scaleFactor = newScaleFactor;

        // finally, potentially repaint and update state variables
        if (repaintIt) {
            
            try {
                // Stored as a truncated integer percentage, so 1.505 is saved as "150".
                getHome().setAttribute("HR_Zoom_ZoomFactor", String.valueOf((int) (100.0 * scaleFactor)));
            }
            catch (Exception e) {
                new GarverenGUIError(e);
            }

            // include the new bounding box in the area to repaint
            if (!showGrid) {
                old.add(computeBoundingBox());               
            }
            repaintRectangle(old);
            containsUnsavedChanges(true);   
        }
    }

    protected double setScaleFactor(double newScaleFactor) {
        // repaintIt is true here, so the zoom is persisted, repainted and marked unsaved;
        // printComponent passes false to avoid all three.
        setScaleFactor(newScaleFactor, true);
        return scaleFactor;
    }    

    private boolean scrollToSelected = false;

    protected void scrollToSelected() {
        // The scroll is deferred to the next paintComponent.
        scrollToSelected = true;
    }

    /**
     * Scrolls to the top-left of the union of the selected nodes' bounding boxes. If scrollTo
     * returns false, the flag stays set and the scroll is tried again at the next paint. Returns
     * true when the scroll is done or nothing is selected.
     */
    private boolean scrollToSelectedNow() {
        Rectangle bb = null;
        for (Node node : selectedNodes) {
            if (bb == null) {
                bb = node.getBoundingBox(false);
            }
            else {
                bb.add(node.getBoundingBox(false));
            }					     	
        }

        if (bb == null) {
            scrollToSelected = false;
        }
        else {
            scrollToSelected = !projectFrame.scrollTo(new Point(bb.x, bb.y));
        }
        return !scrollToSelected;
    }

    protected boolean showGrid() {
        return showGrid;
    }

    protected void showGrid(boolean showFlag) {
        // An unchanged value is a no-op and does not mark the network unsaved; if the attribute
        // cannot be written, the flag is left as it was.
        if (showGrid == showFlag) { return; }
        try {
            getHome().setAttribute("HR_Grid_GridShow", String.valueOf(showFlag ? 1 : 0));
        }
        catch (Exception e) {
            new GarverenGUIError(e);
            return;
        }
        showGrid = showFlag;
        containsUnsavedChanges(true);
        repaint();
    }

    protected boolean snapToGrid() {
        return snapToGrid;
    }

    protected void snapToGrid(boolean snapFlag) {
        // Unlike showGrid, a failed attribute write is reported but the flag is still changed and
        // marked unsaved.
        if (snapToGrid == snapFlag) { return; }
        try {
            getHome().setAttribute("HR_Grid_GridSnap", String.valueOf(snapFlag ? 1 : 0));
        }
        catch (Exception e) {
            new GarverenGUIError(e);
        }
        snapToGrid = snapFlag;
        containsUnsavedChanges(true);
    }    

    protected void setToolButtonSelection() {
        String selectedAction = null;
        switch (getMode()) {
        case 0:
            selectedAction = "SelectTool";
            break;
        case 1:
            selectedAction = "DCNodeTool";
            break;
        case 2:
            selectedAction = "CCNodeTool";
            break;
        case 3:
            selectedAction = "LinkTool";
            break;
        case 4:
            selectedAction = "UtilityTool";
            break;
        case 5:
            selectedAction = "DecisionTool";
            break;
        case 6:
            selectedAction = "InstanceTool";
            break;
        case 7:
            selectedAction = "FunctionTool";
            break;
        default:
            new GarverenGUIError("NetworkPanel.setToolButtonSelection", GarverenGUIConstants.get("str_unknown_mode"));
            break;
        }        
        // Selects the edit button registered under the action name for the current mode.
        projectFrame.getEditButton(selectedAction).setSelected(true);
    }

    /**
     * To be used as the common setGraphicsSize method.
     * <p>This method uses the graphicsDimension as target value.
     */
    protected void setGraphicsSize() {
        // Recomputes the full extent from the network before copying it into graphicsSize.
        computeGraphicsDimension();
        graphicsSize.setSize(graphicsDimension);                
        toggleScroll = true;        
    }

    /**
     * To be used only for incremental setting of scroll range, i.e when nodes are added.
     * <p>If the given rectangle reaches at least to both the current width and height,
     * graphicsDimension and graphicsSize are grown to include it.  Otherwise
     * <code>setGraphicsSize()</code> is called.
     * @param newNodeRectangle the bounding box of the latest added node
     */
    protected void setGraphicsSize(Rectangle newNodeRectangle) {               

        // Example: at 800x600, a rectangle from x 700 with width 150 and from y 500 with height
        // 120 reaches 850 and 620, so the size grows to 850x620. A rectangle falling short on
        // either axis triggers a full recompute.
        if (newNodeRectangle.x + newNodeRectangle.width >= graphicsDimension.width && 
            newNodeRectangle.y + newNodeRectangle.height >= graphicsDimension.height) {

            if (newNodeRectangle.x + newNodeRectangle.width > graphicsDimension.width) {
                graphicsDimension.width = newNodeRectangle.x + newNodeRectangle.width;
            }
            if (newNodeRectangle.y + newNodeRectangle.height > graphicsDimension.height) {
                graphicsDimension.height = newNodeRectangle.y + newNodeRectangle.height;
            }
            graphicsSize.setSize(graphicsDimension);
            toggleScroll = true;            
        }
        else {
            setGraphicsSize();
        }
    }    

    /* ================================================================
       Painting and printing
     ==================================================================*/

    public void paint(Graphics g) {

        // With no recorded dirty area, the whole visible view is redrawn.
        if (dirtyRect == null) {
            dirtyRect = getViewRect();
        }

        // A zero-width dirty area makes paintComponent clear it and draw nothing; the area is then
        // reset to the full view so the second super.paint redraws everything.
        if (dirtyRect.width == 0) {
            super.paint(g);
            dirtyRect = getViewRect();
        }

        super.paint(g);
    }

    // Remember the area being painted
    @Override
    public void paintImmediately(int x, int y, int width, int height) {        
        // Records the exact area so paintComponent redraws just that part of the cached image.
        dirtyRect = new Rectangle(x, y, width, height);
        super.paintImmediately(x, y, width, height);
    }

    @Override
    public void repaint(Rectangle rectangle) {
        super.repaint(rectangle);        
        // Takes the RepaintManager's accumulated dirty region so all pending requests are covered,
        // and forces a redraw of the cached image instead of a plain copy.
        dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);        
        forceRepaint = true;
    }

    public void repaint() {
        
        super.repaint();
        dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);    
        forceRepaint = true;
    }

    /**
     * Unlike repaint() and repaint(Rectangle), this and the next override do not set forceRepaint.
     */
    public void repaint(long tm) {              
        super.repaint(tm);        
        dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);
    }
    
    public void repaint(int x, int y, int width, int height) {        
        super.repaint(x, y, width, height);        
        dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);
    }

    /**
     * Area still to be redrawn; paintComponent consumes it and resets it to null.
     */
    Rectangle dirtyRect = null;
    /**
     * Offscreen cache of the visible view, drawn at the view's top-left.
     */
    Image repaintImage = null;
    boolean forceRepaint = false;
    /**
     * View rectangle from the previous paint; a larger view discards the cache.
     */
    Rectangle oldSize = null;
    boolean wasAntiAliased = true;

    public void paintComponent(Graphics g) {        

        // A new preferred size lets the scroll pane update its scroll range.
        if (toggleScroll) {            
            setPreferredSize(graphicsSize);
            revalidate();            
        }

        if (scrollToSelected) {
            if (!scrollToSelectedNow()) {
                // we have only scrolled to selected but we want to avoid actual painting
                return;
            }
        }

        // The dirty area is consumed here, so a paint with no new repaint request draws nothing.
        Rectangle dirtyRectNow = dirtyRect;
        dirtyRect = null;
        if (dirtyRectNow == null) {
            return;
        }

        if (dirtyRectNow.width == 0 || dirtyRectNow.height == 0) {
            return;
        }

        Rectangle viewRect = getViewRect();

        // The cache is discarded when the anti-aliasing preference changes, since its pixels were
        // drawn with the other setting.
        if (Garveren.mainFrame.preferences.antiAliasing != wasAntiAliased) {
            // abandon the cached image            
            repaintImage = null;
        }
        wasAntiAliased = Garveren.mainFrame.preferences.antiAliasing;

        // The cache is also discarded when the view has grown, because the image only covers the
        // old view size.
        if (oldSize != null && (oldSize.getWidth() < viewRect.getWidth() || oldSize.getHeight() < viewRect.getHeight())) {
            // abandon the cached image            
            repaintImage = null;
        }
        
        oldSize = viewRect;               

        // The cached image is copied as is, with only the overlays redrawn, when the dirty area
        // matches the view size and no redraw is forced, or while a selection region or ghost
        // graph is active and the dirty area is no larger than the view. This keeps dragging
        // cheap.
        if (!((viewRect.width != dirtyRectNow.width || viewRect.height != dirtyRectNow.height || forceRepaint) &&
              (selectRegion == null || viewRect.width < dirtyRectNow.width || viewRect.height < dirtyRectNow.height) &&
              (ghostNodes.size() == 0 && ghostLinks.size() == 0 || viewRect.width < dirtyRectNow.width || viewRect.height < dirtyRectNow.height)) &&
                repaintImage != null) {
            g.drawImage(repaintImage, viewRect.x, viewRect.y, this);
            if (selectRegion != null) {
                selectRegion.paint((Graphics2D) g);
            }
            drawGhostGraph((Graphics2D) g, viewRect);
            return;
        }

        // A dirty area larger than the view on either axis is cut back to the view.
        if (dirtyRectNow.getWidth() > viewRect.getWidth() || dirtyRectNow.getHeight() > viewRect.getHeight()) {
            dirtyRectNow = viewRect;
        }

        if (repaintImage == null) {
            repaintImage = createImage(viewRect.width, viewRect.height);
        }

        Graphics savedGraphics = g;
        g = repaintImage.getGraphics();
        // The translation maps panel coordinates onto the image whose origin is the view's
        // top-left; the clip limits redrawing to the dirty area so the rest of the cache is kept.
        g.translate(-viewRect.x, -viewRect.y);
        g.setClip(dirtyRectNow);

        super.paintComponent(g); // draw possible background (but see below)
        if (background != null) {
            g.drawImage(background, 0, 0, this);
        }

        g2 = (Graphics2D) g;

        if (showGrid) {
            paintGrid();
        }

        if (Garveren.mainFrame.preferences.antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // turn on AA        
        }

        // Instance nodes are drawn first, then links, then basic nodes, so basic nodes sit on top
        // of the links.
        drawInstanceNodes(dirtyRectNow);
        drawLinks(dirtyRectNow);    		
        drawBasicNodes(dirtyRectNow);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); // turn off AA  

        // The whole image is copied to the screen; the selection and ghost overlays are drawn
        // afterwards on the screen graphics so they never enter the cache.
        savedGraphics.drawImage(repaintImage, viewRect.x, viewRect.y, this);

        if (selectRegion != null) {
            selectRegion.paint((Graphics2D) savedGraphics);
        }

        drawGhostGraph((Graphics2D) savedGraphics, dirtyRectNow);
        forceRepaint = false;
    }

    protected Rectangle getViewRect() {
        // Requires projectFrame and its scroller to be set.
        return projectFrame.getNetworkScroller().getViewport().getViewRect();
    }

    public void printComponent(Graphics g, double scale, int x, int y) throws ExceptionGarveren {        

        // The print scale is applied without repainting, persisting or marking unsaved, then
        // restored; the event queue is paused so no repaint sees the temporary scale.
        GarverenGUIUtils.pauseEventQueue();
        double scaleFactorSave = scaleFactor;
        setScaleFactor(scale, false);

        Rectangle boundingBox = getBoundingBox();
        // Shifts drawing so the bounding box's top-left lands at (x, y): a box at (40, 30) printed
        // at (10, 10) gives an offset of (-30, -20).
        Point startPoint = new Point(x - boundingBox.x,  y - boundingBox.y);

        // in subgraphs, the order of actual painting is important
        printInstanceNodes(g, startPoint);
        printLinkBetweenBasicNodes(g, startPoint);        
        printLinksToAndFromInstanceNodes(g, startPoint);
        printBasicNodes(g, startPoint);
        printBasicNodesMonitors(g, startPoint);

        setScaleFactor(scaleFactorSave, false);
        GarverenGUIUtils.resumeEventQueue();

    }

    // smallest node coordinates in the network
    private Point getMinCoordinates() {
        // With an empty node list, both coordinates stay Integer.MAX_VALUE; node coordinates are
        // truncated to int.
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        for (Node node : nodeList) {
            x = Math.min(x, (int) node.x);
            y = Math.min(y, (int) node.y);
        }        
        return new Point(x, y);
    }

    protected void drawLinks(Rectangle r) {
        // Links between basic nodes are drawn before links that touch an instance.
        drawLinksBetweenBasicNodes(r);
        drawLinksToAndFromInstanceNodes(r);
    }

    protected void drawLinksBetweenBasicNodes(Rectangle r) {
        // setClip replaces the dirty-area clip with each link's own bounding box while that link
        // is painted, and the saved clip is restored after each link.
        Shape clipSave = g2.getClip();
        for (Link link : linkList) {
            // A null host at both ends means neither end belongs to an instance.
            if (link.parent.host == null && link.child.host == null) { // link between two basic nodes
                if (link.intersects(r)) {                                        
                    g2.setClip(link.getBoundingBox());
                    link.paint(g2);
                    g2.setClip(clipSave);
                }
            }
        }
        g2.setClip(clipSave);
    }

    private void drawLinksToAndFromInstanceNodes(Rectangle r) {
        for (Link link : linkList) {
            // The complement of the filter in drawLinksBetweenBasicNodes, so each link is drawn by
            // exactly one of the two methods.
            if (link.parent.host == null && link.child.host == null) { // link between two basic nodes				
                continue;				
            }
            if (link.intersects(r)) {                            
                link.paint(g2);
            }						
        }
    }

    private void drawInstanceNodes(Rectangle r) {
        for (Node node : nodeList) {            
            // Only instance nodes that intersect the dirty area are painted.
            if (node.isInstance() && node.intersects(r)) {
                node.paint(g2);
            }
        }
    }
}
