package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Panel on which the learning wizard draws a network. In addition to
 * that, this class supports:
 * <UL>
 * <LI>selections of a single node or multiple nodes
 * <LI>selection of a single link
 * <LI>creation, deletion and reversal of links
 * <LI>zooming and grid handling
 * </UL>
 */
public class WizardLinkNetworkPanel extends NetworkPanel
implements MouseListener, MouseMotionListener
{
    /**
     * Reference to the domain being edited. This is the model passed to 
     * the <code>super</code> as like <code>home</code> but typed as <code>Domain</code>.
     */
    protected Domain domain = null;

    /**
     * Reference to the scrolling variable for the network panel.
     */
    protected JScrollPane networkScroller = null;

    /**
     * If this instance is embedded in another class, that class
     * must put itself in <code>host</code>.
     */
    protected BetterLearningWizardPage host = null;

    /**
     * The host may have one or two buttons for deleting and/or swapping 
     * direction of selected links. In that case we must be able to adjust 
     * their state.
     */
    protected JButton hostDeleteButton = null,
    hostSwapButton = null;

    /**
     * Whether link strengths are p-values rather than degrees of
     * independence.
     */
    protected boolean pvalues = false;

    /**
     * The following three constants define the three modes for
     * support movement of links in addition to movement of nodes
     * in this class.
     */
    protected static final int SELECT_MODE = 0,
    ARROW_MODE = 1,
    SWAP_DIRECTION_MODE = 2;
    private WizardPanel wizardPanel;

    /**
     * Reference to the state the panel is in; one of the defined constants
     * above for the three modes.
     */
    private int mode = SELECT_MODE;

    /**
     * Message box for the learn structure dialog window that receive messages
     * about the current state.
     */
    private JTextArea messageBox;

    /**
     * Cursor used in the link modes.
     */
    private Cursor arrowCursor;

    /**
     * Getter for the model being displayed.
     */
    @Override
    protected NetworkModel getHome() {
        return domain;
    }

    /**
     * Getter for mode in which the panel currently is.
     */
    @Override
    protected int getMode() {
        return mode;
    }

    /**
     * Constructor
     * @param aDomain the domain to be graphically edited
     * @param messageBox the text area receiving status messages
     */
    public WizardLinkNetworkPanel(Domain aDomain, JTextArea messageBox) {
        addKeyListener(new GarverenKeyListener(this));
        init(aDomain);
        this.messageBox = messageBox;
    }
    
    /**
     * Initilize required objects and layout for gfx output
     * @param aDomain the model to be viewed
     */
    private void init(Domain aDomain) {
        createCursors();
        addMouseListener(this);
        addMouseMotionListener(this);
        loadNet(aDomain);
    }

    /**
     * Rebuilds linkList from the domain, with one Link for each parent-child pair found through
     * each node's children. The list is cleared first, so calling this again does not duplicate
     * links. If the nodes cannot be read, the error is reported and the links built so far stay in
     * the list.
     */
    protected void readLinks() {
        linkList.clear();

        try {
            // Read primary links
            Iterator<COM.garveren.HAPI.Node> itr = domain.getNodes().iterator();
            while (itr.hasNext())
            {
                COM.garveren.HAPI.Node thisNode = itr.next();
                Iterator<COM.garveren.HAPI.Node> itr_children = thisNode.getChildren().iterator();
                while (itr_children.hasNext())
                {
                    Link thisLink = new Link(getNode(thisNode),
                    getNode(itr_children.next()),
                    scaleFactor);
 
                    // Set strength from network
                    double latestlinkStrength = 0;
                    // A failed strength lookup is ignored and leaves the strength at 0.
                    try
                    {
                        latestlinkStrength = thisLink.getParent().getAPINode().getDataIndependency(thisLink.getChild().getAPINode());
                    }
                    catch (ExceptionGarveren hg)
                    {
 
                    }
                       
                    // A value of -1 from getDataIndependency is shown as strength 1.
                    if (latestlinkStrength == -1)
                        latestlinkStrength = 1;    
                    
                    thisLink.setStrength(latestlinkStrength);
                    linkList.add(thisLink);                    
                }
            }

        } catch (ExceptionGarveren h) {
            new COM.garveren.HGUI.GarverenGUIError(h);
        }
    }

    /**
     * Setup the cursors for this class.
     */
    protected void createCursors() {
        super.createCursors();
        // Setup custom cursor
        try {
            this.getToolkit();
            Point cursorPoint = WizardConstants.TOOL_CURSORS_HOTSPOT;
            Image linkCursorImage = WizardConstants.ARROW_CONSTRAINT_CURSOR_IMAGE;

            // If the cursor cannot be created, the error is reported and arrowCursor stays null,
            // which setMode then passes to setCursor in ARROW_MODE and SWAP_DIRECTION_MODE.
            arrowCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.LINK_CURSOR, "ARROW Cursor", cursorPoint);
        } catch (Exception e) {
            new GarverenGUIError("WizardNetworkPanel.createCursors", GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }

    /**
     * Load the network and set up the node display.
     * @param aNet the domain to be displayed
     */
    protected void loadNet(Domain aNet) {
        // home and domain refer to the same object, and getHome returns domain.
        home = aNet;
        domain = aNet; 

        try {
            readDomainAttributes();
            NodeList theNodeList = aNet.getNodes();

            // If the absolute positions are unset for one node, assume they're all unset
            COM.garveren.HAPI.Node refrencefirstNode = theNodeList.get(0);
            // Only the first node's x coordinate is checked, and an x of 0 lays out every node.
            if (refrencefirstNode.getPosition().getX() == 0) {
                layoutNodes();
            }

            COM.garveren.HAPI.Node currNode = null;
            Node tmpNode = null;
            Iterator<COM.garveren.HAPI.Node> itr = theNodeList.iterator();

            while (itr.hasNext()) {
                currNode = itr.next();
                tmpNode = createNodeFromAPINode(currNode);
                // Add node
                if (tmpNode != null) {
                    nodeList.add(tmpNode);
                } else {
                    // A node that createNodeFromAPINode cannot build is reported and left out, and
                    // loading continues with the remaining nodes.
                    new GarverenGUIError("WizardNetworkPanel.loadNet", GarverenGUIConstants.get("str_unkown_node_class"));
                }
            }
            // Read links
            readLinks();
        } catch (Exception e) {
            // On any failure the grid falls back to snapping on and hidden, overriding what
            // readDomainAttributes may have set. Node attributes and the graphics size are still
            // set up below.
            new GarverenGUIError(e);
            snapToGrid = true;
            showGrid = false;
        }
        readNodeAttributes();

        setGraphicsSize();
    }

    protected void rereadNodePositions()
    throws ExceptionGarveren 
    {
        // Every node takes its new position before relocateLinks runs, so links are recomputed
        // against the final node positions.
        Iterator itr = nodeList.iterator();
        while (itr.hasNext())
        {
            ((Node)itr.next()).rereadPosition();
        }

        // Update links
        relocateLinks();
        repaintRectangle(this.getViewRect());
    }

    /**
     * Read the node attributes.
     */
    protected void readNodeAttributes() {
        super.readNodeAttributes();
    }

    /**
     * Accessor
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * Mutator
     * Set the mode to the new value and adjust the cursor accordingly.
     * @param newMode the new mode being entered
     */
    protected void setMode(int newMode) {
        setMode(newMode, null);
    }

    /**
     * Mutator
     * Set the mode to take effect at a given point.
     * @param newMode the new mode being entered
     * @param where where in the panel this is to take effect
     */
    private void setMode(int newMode, Point where) {
        // The mode is stored before the cursor is chosen, so an unknown mode is kept even after
        // the error is reported.
        mode = newMode;
        switch (newMode) {
            case SELECT_MODE: 
            {
                // Set cursor back to default
                if (where != null) {
                    // With a point given, the cursor reflects what lies under it. A node gives
                    // selectCursor, a link gives it only if selectable, and empty space gives
                    // defaultCursor. A node wins over a link at the same point.
                    Node whatNode = whichNode(where);
                    if (whatNode != null) {
                        setCursor(selectCursor);
                        break;
                    }
                    Link whatLink = whichLink(where);
                    if (whatLink != null) {
                        setCursor((whatLink.isSelectable() ? selectCursor : defaultCursor));
                        break;
                    }
                    setCursor(defaultCursor);
                } else {
                    setCursor(defaultCursor);
                }
            }
            break;
            case ARROW_MODE:
            {
                // Change to the LINK-cursor that we created..
                setCursor(arrowCursor);
                break;
            }
            case SWAP_DIRECTION_MODE:
                setCursor(arrowCursor);
        
                break;
            default:
                // Shouldn't get in here
                new GarverenGUIError("NetworkPanel.setMode", GarverenGUIConstants.get("str_unknown_mode"));
        }
    }

    /**
     * Get the visible rectangle of the scroller's viewport.
     * @return the rectangle into which the user is currently looking.
     */
    @Override
    protected Rectangle getViewRect() {
        // This class never assigns networkScroller. It must be set before rereadNodePositions or
        // swapSelectedObjects run, or this call throws NullPointerException.
        return networkScroller.getViewport().getViewRect();
    }

    /**
     * Provide the callback to respond to the mouse buttons.
     * @param e
     */
    public void mousePressed(MouseEvent e) {
        // A right click with ALT held down is handled as a left click
        if (!SwingUtilities.isRightMouseButton(e) || e.isAltDown()) {
            leftMousePressed(e);
        } else if (SwingUtilities.isRightMouseButton(e)) {
            rightMousePressed(e);
        }
    }

    /**
     * Called for left mouse clicks.
     * @param e the mouse event that caused this call.
     */
    private void leftMousePressed(MouseEvent e) {
        Rectangle what = null;
        Node node=null;
//check for node
        node=whichNode(e.getPoint());
        // Has user selected to change the network links?
        if ((getMode()) == WizardLinkNetworkPanel.SELECT_MODE) {
            what = controlSelections(e,node);
        } else { // Initialize a new link with one default link to cursor coordinates
            // In ARROW_MODE and SWAP_DIRECTION_MODE a press starts a ghost link and leaves the
            // selection untouched.
            initLink(e);
        }
        // Repaint what has changed
        if (what != null) {
            repaintRectangle(what);
        }
    }

    /**
     * Called for right mouse clicks. Does nothing.
     * @param e the mouse event that caused this call.
     */
    private void rightMousePressed(MouseEvent e) {
        }

    /**
     * Update the selection for a mouse press. A single selected link is
     * deselected. A node under the cursor is selected, and without the
     * SHIFT-key the other nodes are deselected; with the SHIFT-key a
     * selected node is deselected. Clicking outside any node selects the
     * link under the cursor, unless it is at a collapsed node, and
     * deselects the nodes unless the SHIFT-key is down and no link
     * was hit.
     * @param e the associated mouse event to the call
     * @return the rectangle to be repainted, or null if nothing changed
     */
    protected Rectangle controlSelections(MouseEvent e) 
    {
        Node n = whichNode(e.getPoint());
        // The repaint area starts as an empty rectangle at the press point and grows with each
        // changed box. Example: a press at (10, 20) plus a 40 x 40 box at (30, 5) gives x 10, y 5,
        // width 60, height 40.
        Rectangle whatRepaint = new Rectangle(e.getPoint());
        // Only a lone selected link is deselected here. With two or more selected links, they all
        // stay selected.
        if (selectedLinks.size() == 1)
        {
            // DESELECT.
            Link l = selectedLinks.getFirst();

            l.deselect();
            whatRepaint.add(l.getBoundingBox());

            selectedLinks.clear();
        }
        
         
        if (n != null) {
            boolean whatNodeRepaint = n.isSelected();

            try {
                if (!whatNodeRepaint) {
                    // A plain click on an unselected node replaces the node selection, and SHIFT
                    // adds the node instead. A plain click on an already selected node keeps the
                    // whole selection.
                    if (!e.isShiftDown() && selectedNodes.size() > 0) // If shift is not pressed deselect all objects
                    {
                        whatRepaint.add(deselectNodes(null));
                    }

                    selectedNodes.add(n);
                    whatRepaint.add(n.boundingBox);
                } else if (e.isShiftDown()) {
                    selectedNodes.remove(n); // de-select the node
                    whatRepaint.add(n.boundingBox);
                }
                // Change cursor shape
                setCursor(moveCursor);
            } catch (Exception cursorexcpt) {
                new GarverenGUIError(cursorexcpt);
            }
        } else { //just clicked somewhere in the empty canvas
            Link l = whichLink(e.getPoint());

            // On an empty-canvas click the selected nodes are kept only when SHIFT is down and no
            // link is hit.
            if ((selectedNodes.size() > 0) // deselect nodes if no shift-key is pressed
            && (!e.isShiftDown() || (l != null))) {
                whatRepaint.add(deselectNodes(null));
            }

            // Links at collapsed nodes are not selected
            if ((l != null))
            {
                if (!l.atCollapsedNode())
                {
                    l.select();
                    //add to selectedLinks
                    selectedLinks.add(l);
                    whatRepaint.add(l.getBoundingBox());
                }
            }
        }

        // The press point is recorded on every press, including presses that change nothing.
        mousePressedAt.setLocation(e.getPoint());

        // A width of 0 means no box was added, so there is nothing to repaint.
        if (whatRepaint.width == 0) {
            return null;
        }
        return whatRepaint;
    }

    /**
     *  Format a double with '.' as decimal separator and at most four
     *  fraction digits, or in scientific notation for very small values.
     *  @param toFormat the double to be formatted
     */
    private String formatDouble(double toFormat) {
        try {
            // The cast assumes the default locale's NumberFormat is a DecimalFormat.
            DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();

            // Use '.' as decimal separator and no grouping
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingUsed(false);

            // Example: 0.123456 gives "0.1235", 12345.6 gives "12345.6", and 0.00005 gives "5E-5".
            // Zero is also below the threshold and uses the scientific pattern.
            if (Math.abs(toFormat) >= 0.0001) {
                df.setMaximumFractionDigits(4);
            } else {
                df.applyPattern("0E0");
            }
            return df.format(toFormat);
        } catch (NumberFormatException e) // Catch & handle Numeric exception
        {
            return "0.0";
        }
    }

    /**
     * This method is called when the mouse is dragged somewhere.
     * When dragging nodes only the outline of the bounding box 
     * is repainted.
     * @param e the mouse event being responded to
     */
    public void mouseDragged(MouseEvent e) {
        // Only left-button drags move nodes, draw selection regions or drag links.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        int mostPopularColor = 0;
        boolean nodeIsSelected = true;
// ostensibly moving nodes
        if ((getMode()) == WizardLinkNetworkPanel.SELECT_MODE) {
            dragNodesOrRegion(e.getPoint(), e.isShiftDown());
        } else { // User is NOT ostensibly moving nodes
            // In the link modes, the result of dragLink decides whether anything is repainted.
            nodeIsSelected = dragLink(e.getPoint());
        }// Do any necessary repaint
        if (nodeIsSelected) {
            Rectangle whatRepaint = computeChangedDragRectangle();
            repaintRectangle(whatRepaint, e.getPoint());
        }
    }

    /**
     * Compute the region which must be repainted during a drag 
     * operation. Has to handle both selecting region, relocating
     * nodes and dragging a link.
     * @return the rectangle which needs to be repainted during a drag
     * operation.
     */
    protected Rectangle computeChangedDragRectangle() {
        Rectangle changedArea = null;

        if ((getMode()) == WizardLinkNetworkPanel.SELECT_MODE) {
            if (selectRegion != null) {
                // Each area is the union of the previous and the new box, so the old outline is
                // erased while the new one is drawn.
                changedArea = selectRegion.getBoundingBox().union(selectRegion.previous);
            } else {
                changedArea = newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
            }
        } else {
            changedArea = prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox());
        }
        return changedArea;
    }

    /**
     * Just do any unfinished business from a drag operation.
     * @param e the mouse event being responded to
     */
    public void mouseReleased(MouseEvent e) {
        Rectangle what = null;
        if ((getMode()) == WizardLinkNetworkPanel.SELECT_MODE) { // Finish any mouse-move type of operations
            what = selectOrRelocateObjects(e.getPoint());
        } else if ((getMode())== WizardLinkNetworkPanel.ARROW_MODE) { // Finish any link creation
            // A release in SWAP_DIRECTION_MODE changes nothing here, and only the host buttons are
            // updated.
            what = createRelationship(e.getPoint());
        }// Do any necessary repaint
        if (what != null) {
            repaintRectangle(what);
        }
        // The link selection may have changed, so the host's
        // buttons are updated.
        if (hostDeleteButton != null) {
            // Both buttons are enabled exactly when at least one link is selected.
            hostDeleteButton.setEnabled(selectedLinks.size() != 0);
        }
        if (hostSwapButton != null) {
            hostSwapButton.setEnabled(selectedLinks.size() != 0);
        }
    }

    /**
     * Finish doing whatever business needs doing at the end of 
     * a link drag operation.
     * @param where the point where the mouse was released
     * @return the area to be repainted
     */
    private Rectangle createRelationship(Point where) {
        // The ghost link is removed on every release. A release over empty space or over the
        // source node repaints only the ghost link's box.
        if (sourceNode != null && ghostLinks.size() >= 1) {
            boolean isRelationAdded = false;
            Link theGhostLink = ghostLinks.getFirst();
            ghostLinks.clear();
            Node targetNode = whichNode(where);
            if (targetNode != null && targetNode != sourceNode) {
                // Update the API with the new relationship
                try {
                    isRelationAdded = addParentRelationship(sourceNode, targetNode);
                } catch (Exception ex) {
                    d.log(ex);
                    // If adding failed, remove the reverse relationship and try again
                    if (removeOldParentRelationship(sourceNode, targetNode)) {
                        try {
                            isRelationAdded = addParentRelationship(sourceNode, targetNode);
                        } catch (Exception e) {
                            d.log(e);
                            // Put the reverse relationship back
                            try {
                                addParentRelationship(targetNode, sourceNode);
                            } catch (Exception e2) {
                                d.log(e2);
                            }
                        }
                    }
                }
                // The view changes only when the domain accepted the parent.
                if (!isRelationAdded) {
                    return theGhostLink.getBoundingBox();
                }

                // Any existing link between the two nodes, in either direction, leaves linkList.
                Link actualLink = drawRelationship(sourceNode, targetNode);

                Rectangle whatRepaint = new Rectangle(actualLink.getBoundingBox());
                whatRepaint.add(sourceNode.boundingBox);
                whatRepaint.add(targetNode.boundingBox);

                if (!linkList.contains(actualLink)) {
                    linkList.add(actualLink);
                } 
                
                if (isRelationAdded)
                {
                    final String statusMsg = new StringBuffer().append(sourceNode.getName())
                    .append(GarverenGUIConstants.get("StructuralLearning_GSS_now_parent_of"))
                    .append(targetNode.getName()).toString();            
                    writeLocalStatus(statusMsg);
                }                    
                return whatRepaint;
            }// Repaint only where the ghost link was
            return theGhostLink.getBoundingBox();
        }// Nothing to repaint
        return null;
    }

    /**
     * Create the new link and remove any existing link between
     * the two nodes from the link list.
     * @param source
     * @param target
     * @return the new link
     */
    private Link drawRelationship(Node source, Node target) {
        // getLink matches both directions, so a link running the opposite way is also replaced.
        Link aLink = new Link(source, target, scaleFactor);
        Link dummyLink = getLink(source, target);
        if (dummyLink != null) {
            linkList.remove(dummyLink);
        }
        return aLink;
    }

    /**
     * Used by methods such as <code>createRelationship</code> to establish 
     * the link between the nodes at API level.
     * @param sourceNode
     * @param targetNode
     * @return
     */
    private boolean addParentRelationship(Node sourceNode, Node targetNode) throws ExceptionGarveren {
        COM.garveren.HAPI.Node addAttach;
        COM.garveren.HAPI.Node baseNode;

        addAttach = sourceNode.getAPINode();
        baseNode = targetNode.getAPINode();

        if (addAttach == null && baseNode == null) {
            return false;
        }
        baseNode.addParent(addAttach);

        return true;
    }    
    
        
    /**
     * Removes the target node as a parent of the source node at API level,
     * i.e. the relationship in the reverse direction.
     * @param sourceNode
     * @param targetNode
     * @return
     */
    private boolean removeOldParentRelationship(Node sourceNode,
                                              Node targetNode) {
        try {
            COM.garveren.HAPI.Node addAttach;
            COM.garveren.HAPI.Node baseNode;

            // Removing targetNode as a parent of sourceNode undoes the reverse of the link being
            // created. The method returns true unless this throws.
            addAttach = sourceNode.getAPINode();
            baseNode = targetNode.getAPINode();

            if (addAttach == null && baseNode == null) {
                return false;
            }

            // Delete constraint 
            addAttach.removeParent(baseNode);
            
        } catch (Exception e) {
            d.log(e);
            return false;
        }
        return true;
    }    
    
    /**
     * Swap direction of selected links (if possible) and report it.
     */
    protected void swapSelectedObjects() {
        // With an empty selection nothing is swapped, but the visible area is still repainted.
        if (selectedLinks.size() != 0) {
            if (swapRelationshipForSelectedLinks() != null) // Update Node objects
            {
                //Update Status message
                writeLocalStatus(GarverenGUIConstants.get("StructuralLearning_GSS_link_direction_changed"));
            }
        }
        repaintRectangle(this.getViewRect());
    }

    /**
     * When the selected link is reversed its API node references, link list and the 
     * visual link postion must also be update. This is what happens in this routine.
     * @return
     */
    private Rectangle swapRelationshipForSelectedLinks() {
        Node sourceNode = null, 
                targetNode = null;
        
        Link oldLink = null;
        // The loop keeps only the last link returned by the iterator, and that link alone is
        // reversed. The selection must not be empty, which swapSelectedObjects checks.
        Iterator itr = selectedLinks.iterator();
        while (itr.hasNext())
        {
            oldLink = (Link)itr.next();
            
            sourceNode = oldLink.getParent();
            targetNode = oldLink.getChild();
        }
        
        // Posting to data structures
        try {
            COM.garveren.HAPI.Node parentNode = null, 
                    childNode = null;
            parentNode = sourceNode.getAPINode();
            childNode = targetNode.getAPINode();

            // Delete old link
            if (childNode.getParents().contains(parentNode)) 
            {
                // Reverse
                 childNode.removeParent(parentNode);
                 try {
                     parentNode.addParent(childNode);
                 } catch (Exception ex) {
                     childNode.addParent(parentNode);
                     throw ex;
                 }
            } 
        } catch (Exception e) {
            d.log(e);
            return null;
        }

        Link actualLink = new Link(targetNode, sourceNode, scaleFactor);
        // The old link is found in either direction and replaced by one running from the former
        // child to the former parent.
        Link dummyLink = getLink(sourceNode, targetNode);          
        if (dummyLink != null) 
        {
            linkList.remove(dummyLink);
        }
      
        Rectangle whatRepaint = new Rectangle(actualLink.getBoundingBox());
        whatRepaint.add(sourceNode.boundingBox);
        whatRepaint.add(targetNode.boundingBox);


        if (!linkList.contains(actualLink)) 
        {
            linkList.add(actualLink);
        }
        return whatRepaint;

    }
    

    /**
     * Used when there is a need to alert the user about the users current 
     * status. This routine will send a status message about the current status.
     * @param s
     */
    public void writeLocalStatus(String s) {
        messageBox.setText(s);
    }

    /**
     * Compute the minimum independence of any pair of nodes in the
     * domain. Values that are not positive are ignored. Thus,
     * if no smaller positive value exists, 1 is returned.
     * @return the minimum independence of all pairs of nodes
     */
    protected double getMinIndependence() {
        // Each unordered pair is visited once, so 5 nodes give 10 lookups. Pairs that throw
        // ExceptionUsage are skipped. Because result starts at 1, values of 1 or more never lower
        // it. Any other ExceptionGarveren ends the scan, and the minimum found so far is returned.
        double result = 1, current;
        try {
            COM.garveren.HAPI.Node[] nodes =
                    domain.getNodes().
                    toArray(new COM.garveren.HAPI.Node[0]);
            for (int i = 0; i < nodes.length; i++) {
                COM.garveren.HAPI.Node n = nodes[i];
                for (int j = i + 1; j < nodes.length; j++) {
                    COM.garveren.HAPI.Node n1 = nodes[j];
                    try {
                        current = n.getDataIndependency(n1);
                    } catch (ExceptionUsage e) {
                        continue;
                    }
                    if (current < result && current > 0) {
                        result = current;
                    }
                }
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return result;
    }

    /**
     * Get the significance level of the domain.
     * @return the significance level from the domain
     * or -1 if it could not be read
     */
    protected double getSignificanceLevel() {
        try {
            return domain.getSignificanceLevel();
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        // Reached only after the read failed and the error was reported.
        return -1;
    }

    /**
     * Determine if in the link list there is a link with the 
     * given parent and child node (or vice versa).
     * @param parentNode
     * @param childNode
     * @return the matching link, or null if there is none
     */
    private Link getLink(Node parentNode, Node childNode) {        
        // Returns the first match in list order, and a link from childNode to parentNode also
        // matches. Any exception is logged and yields null.
        try {
            // Returns first link in the list if matching the given nodes
            Iterator itr = linkList.iterator();
            Link thisLink;
            while (itr.hasNext())
            {
                if ((thisLink = (Link)itr.next()) != null)
                {
                    // Check for matching parent child status
                    if(( (thisLink.getParent().equals(parentNode)) && (thisLink.getChild().equals(childNode))) || 
                            ((thisLink.getParent().equals(childNode)) && (thisLink.getChild().equals(parentNode)))) {
                        return thisLink;
                    }                    
                }
            }              
        } catch (Exception e) {
            d.log(e);
        }
        return null;               
    }  
    
    
    /**
     * If the network contains selected links, they are deleted and
     * a status message is written.
     */
    protected void deleteSelectedObjects() {


        try
        {
            if (selectedLinks.size() != 0) 
            {
                deleteSelectedLinks();                
                //Update Status message
                writeLocalStatus(GarverenGUIConstants.get("StructuralLearning_GSS_delete_selected_link"));

            }

        }
        catch(Exception e){
            d.log(e);
        }
    }
    
    /**
     * Method calls the <emphasis>removeRelationsForLink()</emphasis> method
     * for all links in the list.
     * @param list list of all links to be deleted
     * @return boolean, the result for the last link in the list.
     */
    private boolean updateNodeRelations(List<Link> list)
    {
        // A link that throws stops the loop, so the links after it are not processed. The return
        // value then holds the result for the link before it.
        boolean b = false;
        try
        {
            // Now delete links from the node data            
            Iterator itr = list.iterator();
            while(itr.hasNext())
            {
                Object v = itr.next();
                b = removeRelationsForLink((Link)v);
            }
        }
        catch(Exception e){
            d.log(e);            
        }        
        
        return b;
    }
    
    /**
     * Remove the parent-child relationship between the two nodes of a link,
     * i.e. remove the parent from the parents of the child.
     * @param theLink the link referenced to the relation
     * @return boolean, a flag True if deletion was successfull.
     */
    private boolean removeRelationsForLink(Link theLink) throws ExceptionGarveren 
    {        
        boolean b = false;
        Node parentNode = theLink.parent,
                childNode = theLink.child;
        COM.garveren.HAPI.Node parentNodeAPI = null, 
                childNodeAPI = null;
        parentNodeAPI = parentNode.getAPINode();
        childNodeAPI = childNode.getAPINode();

        // Returns false and leaves the domain unchanged when either node lacks an API node or the
        // parent relation is already gone.
        if (parentNodeAPI != null && childNodeAPI != null)
        {
            // Delete links
            if (childNodeAPI.getParents().contains(parentNodeAPI))
            {
                childNodeAPI.removeParent(parentNodeAPI);
                b = true;
            }
        }

        
        return b;
    }


    /**
     * Method prints the values stored in linkList 
     */
    private void printLinkList()
    {
        int i = 1;
        Iterator itr = linkList.iterator();
        while(itr.hasNext()){
            Link theLink = (Link)itr.next();
            System.out.println("link id: " + i + " child: " + theLink.getChild() + " parent: " + theLink.getParent());
            i++;
        }        
    }
    

    /**
     * Method traverse through all node in the domain and prints all node
     * relations
     */
    private void printRelationships()
    {
        try
        {
            System.out.println("Printing node relations: ");
            Iterator<COM.garveren.HAPI.Node> itr = domain.getNodes().iterator();
            
            while(itr.hasNext())
            {
                COM.garveren.HAPI.Node theNode = itr.next();
                NodeList theParentList = theNode.getParents();
                System.out.println("Node: " + theNode.getName() + " has the parents: ");
                System.out.println("-----------------------------------------------");
                printParents(theParentList);
                System.out.println("-----------------------------------------------");
            }
        }
        catch(Exception e){
            d.log(e);
        }
    }
    
    /**
     * Method loops throough the list of parents and prints them
     * @param theParentList
     * @throws Exception
     */
    private void printParents(NodeList theParentList) throws Exception
    {
        Iterator<COM.garveren.HAPI.Node> itr = theParentList.iterator();
        while(itr.hasNext())
        {
            COM.garveren.HAPI.Node theNode = itr.next();
            System.out.println("Node: " + theNode.getName());
        }
    }
    
    /**
     * Keys are registered via this method from the observer KeyListener of
     * type GarverenKeyListener. Handles zooming, grid settings, selection of
     * all nodes and deletion of selected links.
     * @param e
     */
    protected void receiveKeyEvent(KeyEvent e) 
    {
        // This local scaleFactor hides the field. The field changes only through zoom and
        // setScaleFactor.
        double scaleFactor;

        // Zoom down
        int keyPressedValue = e.getKeyCode();
        // Ctrl+Down or Ctrl+Numpad2 zooms by 0.9, and Ctrl+Up or Ctrl+Numpad8 zooms by
        // 1.1111111111111112, which is 1 / 0.9. One step each way returns to the start, for
        // example 100% to 90% and back. A non-positive result from zoom is reported as a failure.
        // The shown percentage is truncated, so 0.819 shows 81%.
        if (((keyPressedValue == KeyEvent.VK_DOWN) || (keyPressedValue == KeyEvent.VK_NUMPAD2)) && e.isControlDown()) {
            scaleFactor = super.zoom(0.9);

            if (scaleFactor > 0.0) {
                writeLocalStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + 
                    (int) (100 * scaleFactor) + "%");
            } else {
                writeLocalStatus("Unable to scale network (1 <= scale factor <= 10000)");
            }
        }// Zoom up
        if (((keyPressedValue == KeyEvent.VK_UP) || (keyPressedValue == KeyEvent.VK_NUMPAD8)) && e.isControlDown()) {
            scaleFactor = super.zoom(1.1111111111111112);

            if (scaleFactor > 0.0) {
                writeLocalStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + 
                    (int) (100 * scaleFactor) + "%");
            } else {
                writeLocalStatus("Unable to scale network (1 <= scale factor <= 10000)");
            }
        }

        // Handle other keypress events
        switch (keyPressedValue) {
            case KeyEvent.VK_DELETE: //127 Del

                deleteSelectedObjects();
                break;
            case KeyEvent.VK_COMMA:
                // Ctrl, Shift and Alt are tested separately, so one press with several modifiers
                // runs every matching action.
                if (e.isControlDown()) { //control-','                            
                    snapToGrid(!snapToGrid());  // Toggle

                    // Status
                    String toggleLabel = (snapToGrid() ? GarverenGUIConstants.get("str_on")
                                           : GarverenGUIConstants.get("str_off"));
                    writeLocalStatus(GarverenGUIConstants.get("str_snap_to_grid_") + toggleLabel);
                }
                if (e.isShiftDown()) { //shift-','                            
                    if (snapSelectedNodesToGrid()) {
                        writeLocalStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
                    }
                }
                // monitors
                if (e.isAltDown()) { //alt-','

                    if (snapMonitorsToNodes()) {
                        writeLocalStatus(GarverenGUIConstants.get("str_monitors_snapped_to_nodes"));
                    }
                }
                break;
            case KeyEvent.VK_PERIOD:// control-'.'
                if (e.isControlDown()) { // Toggle
                    showGrid(!showGrid());
                    String toggleLabel = (showGrid() ? GarverenGUIConstants.get("str_on")
                                           : GarverenGUIConstants.get("str_off"));
                    writeLocalStatus(GarverenGUIConstants.get("str_grid_") + toggleLabel);
                }
                break;
            case KeyEvent.VK_HOME: // 'Home'
                // Starting at 0 means no message unless Ctrl or Shift is held. With both held, the
                // fit factor is set last and wins. Unlike the zoom keys, this percentage is
                // rounded, so 0.876 shows 88%.
                scaleFactor = 0.0;
                // Reset to 100%
                if (e.isControlDown()) { //control-'Home'
                    scaleFactor = 1;
                    setScaleFactor(1);
                }
                // Fit
                if (e.isShiftDown()) { //shift-'Home'
                    scaleFactor = ((ZoomingPane.computeFitFactor(this)));

                    setScaleFactor(scaleFactor);
                }
                // Print just the scale message
                if (scaleFactor > 0) {
                    writeLocalStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + 
                        (int) Math.rint(100 * scaleFactor) + "%");
                }
                break;
            case KeyEvent.VK_END: // 'End' - zoom-fit-to-selected
                if (e.isShiftDown()) { //shift-'End'
                    // computeSelectedFitZoom gives a percentage, so 150 becomes a scale factor of
                    // 1.5.
                    setScaleFactor(ZoomingPane.computeSelectedFitZoom(this) / 100.0);
                    scrollToSelected();
                    writeLocalStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                }
                break;
            case KeyEvent.VK_A: // control-a
                if (e.isControlDown()) {
                    selectAllNodes();
                    writeLocalStatus(GarverenGUIConstants.get("str_all_") + 
                        selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Change the scale factor to the new factor. <br>
     * This means that the individual nodes should be rescaled as well
     * along with all the links and the grid. The new zoom factor is
     * stored on the network and the changed area is repainted.
     * @param scaleFactor the new scale factor for this domain
     * @param withPositions passed on to the nodes when they are scaled
     */
    @Override
    protected void setScaleFactor(double scaleFactor, boolean withPositions) {
        // First recalculate size of all nodes and links etc.
        double scaleRatio = scaleFactor / this.scaleFactor;
        boolean notNoted = false;
        Rectangle damaged;
        // With the grid shown, the whole panel is repainted. Otherwise the old bounding box is
        // taken now and joined with the new one after scaling, so both the old and new footprints
        // are redrawn.
        if (showGrid) { // The whole panel must be repainted
            damaged = new Rectangle(0, 0, getWidth(), getHeight());
        } else {
            damaged = computeBoundingBox();
        }

        // Rescale the nodes; only the first failure is reported
        Iterator ii = nodeList.iterator();
        while (ii.hasNext()) {
            try {
                ((Node) ii.next()).scale(scaleRatio, withPositions);
            } catch (Exception e) {
                // Only the first failing node is reported, and the remaining nodes are still
                // scaled.
                if (!notNoted) {
                    new GarverenGUIError(e);
                }
                notNoted = true;
            }
        }

        ii = linkList.iterator();
        while (ii.hasNext()) {
            ((Link) ii.next()).scale(scaleRatio);
        }

        // Example: going from 1.0 to 1.5 gives scaleRatio 1.5, so a grid width of 20 becomes 30.
        // scaleRatio was computed from the old field value, which is overwritten only below.
        gridWidth *= scaleRatio;
        gridHeight *= scaleRatio;

        // Set the new scale
        this.scaleFactor = scaleFactor;

        // Store it in the network of course
        try {
            // The factor is stored as a truncated whole percentage, so 1.5 gives "150" and 0.999
            // gives "99".
            getHome().setAttribute("HR_Zoom_ZoomFactor", String.valueOf((int) (100 * this.scaleFactor)));
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        // Signal a damaged area of the screen needing repaint.
        if (!showGrid) {
            damaged.add(computeBoundingBox());
        }
        repaintRectangle(damaged);

        // Every rescale marks the network as changed, including one in which some node failed to
        // scale.
        containsUnsavedChanges(true);
    }
}
