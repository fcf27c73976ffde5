/*
 * Shows a network model's nodes and links inside a wizard step and lets the user set edge
 * constraints between nodes, either by dragging in one of four constraint modes or through a
 * right-click menu over the selected nodes. Whichever of the two panel setters ran last decides
 * which wizard panel gets status text and supplies the view rectangle. All links live in the
 * inherited linkList, and constraint and dependence links are also kept in their own lists so they
 * can be shown, hidden, cleared or written back as "HR_Constraint_" node attributes. A constraint
 * is stored and drawn only after its API node accepts it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class WizardNetworkPanel extends NetworkPanel
    implements MouseListener, MouseMotionListener {

    /**
     * Holds the same object as the inherited home once loadNet has run, and getHome returns it as
     * the network model.
     */
    protected Domain domain = null;
    @Override
    protected NetworkModel getHome() {
        return domain;
    }
    /**
     * After either setter runs, only one of these two is non-null; the constructor fills only the
     * constraints panel.
     */
    private StructuralConstraintsPanel constraintsWizardPanel = null;
    private DataDependencesPanel dependencesWizardPanel = null;
    /**
     * Points at whichever step panel is active, so status messages go to the current step.
     */
    private WizardPanel wizardPanel;

    // Modes
    protected static final int SELECT_MODE = 0;
    /**
     * The four constraint modes also serve as LinkConstraint types: the mode value is passed in as
     * the type when a constraint is made, and getType is compared against it when filtering.
     */
    protected static final int ARROW_CONSTRAINT_MODE = 1;
    protected static final int NO_ARROW_CONSTRAINT_MODE = 2;
    protected static final int LINK_CONSTRAINT_MODE = 3;
    protected static final int NO_LINK_CONSTRAINT_MODE = 4;
    /**
     * Starts in select mode; setMode changes it together with the cursor.
     */
    private int mode = SELECT_MODE;
    @Override
    protected int getMode() { return mode; }

    // Lists
    private LinkedList<LinkConstraint> constraintLinks = new LinkedList<LinkConstraint>();
    /**
     * Entries are added here alongside linkList, so each link in these side lists is also in
     * linkList.
     */
    private LinkedList<DependenceLink> dependenceLinks = new LinkedList<DependenceLink>();

    // Various
    private double threshold = 0.0;

    // Cursors
    private Cursor arrowCursor;
    /**
     * These cursors are built in createCursors from the wizard's cursor images. Any cursor not
     * created before a failure there stays null.
     */
    private Cursor noArrowCursor;
    private Cursor linkCursor;
    private Cursor noLinkCursor;


    //////////////
    // Creation //
    //////////////

    public WizardNetworkPanel(StructuralConstraintsPanel wizardPanel, Domain domain) {
        super();

        // The constraints panel is the active step at first; the dependences panel stays null
        // until setDataDependencesPanel is called.
        this.wizardPanel = wizardPanel;
        constraintsWizardPanel = wizardPanel;

        addKeyListener(new GarverenKeyListener(this));
        // init builds the cursors, registers this panel as its own mouse listener and loads the
        // domain's nodes and links.
        init(domain);
    }

    /**
     * Switches the panel to the structural-constraints step. The dependences panel is dropped so
     * that getViewRect and click handling use the constraints panel, and both the wizard panel and
     * this panel go back to select mode.
     */
    protected void setStructuralConstraintsPanel(StructuralConstraintsPanel wizardPanel) {
        constraintsWizardPanel = wizardPanel;
        this.wizardPanel = wizardPanel;

        // Reset
        dependencesWizardPanel = null;
        // The wizard panel's own mode is reset first, so its controls match the mode set on the
        // next line.
        constraintsWizardPanel.setSelectMode();
        setMode(SELECT_MODE);
    }

    /**
     * Strips every link except constraint links from linkList. Plain result links are also removed
     * as parents from their child API node, dependence links are only dropped from the display,
     * and constraint links are made visible again.
     */
    protected void removeLinks() {
        try {
            for (ListIterator iterator = linkList.listIterator(); iterator.hasNext(); ) {
                Link link = (Link)iterator.next();

                if (link instanceof LinkConstraint) {
                    link.setVisible(true);
                }
                else if (!(link instanceof DependenceLink)) {
                    // Notify deletion
                    link.child.getAPINode().removeParent(link.parent.getAPINode());
                    // Removal goes through the iterator so the loop over linkList stays valid.
                    iterator.remove();
                }
                else
                    iterator.remove();
            }
        }
        catch (Exception e) { new GarverenGUIError(e); }

        // Once linkList holds no dependence link, the side list is emptied to match it.
        dependenceLinks.clear();
    }

    /**
     * Switches to the data-dependences step. The constraints panel is dropped, so view rectangle,
     * status and p-value output go through the dependences panel; unlike the other setter, no
     * wizard panel mode is reset.
     */
    protected void setDataDependencesPanel(DataDependencesPanel wizardPanel) {
        dependencesWizardPanel = wizardPanel;
        this.wizardPanel = wizardPanel;

        // Reset
        constraintsWizardPanel = null;
        setMode(SELECT_MODE);
    }

    /**
     * Cursors are created before listeners are added and the domain is loaded.
     */
    private void init(Domain domain) {
        createCursors();

        addMouseListener(this);
        addMouseMotionListener(this);

        setBackground(Color.white);
        loadNet(domain);
    }
    /**
     * Adds one link for each parent-child edge of the domain, with its strength set to the
     * parent's data independency with the child. A value of -1 becomes 1: for example, 0.03 stays
     * 0.03, while -1 is stored as 1 and stays hidden for any threshold up to 1, since setThreshold
     * shows only strengths strictly below it.
     */
    protected void readLinks() {
        try {
            for (COM.garveren.HAPI.Node parent: domain.getNodes())
                for (COM.garveren.HAPI.Node child: parent.getChildren()) {
                    Link link = new Link(getNode(parent), getNode(child), scaleFactor);
                    double strength = link.parent.getAPINode().getDataIndependency(link.child.getAPINode());
                    if (strength == -1)
                        strength = 1;

                    link.setStrength(strength);

                    linkList.add(link);
                }
        }
        catch (ExceptionGarveren exp) { new GarverenGUIError(exp); }

    }

    /**
     * Adds the four constraint-mode cursors on top of the base class cursors, all with the same
     * hotspot. If any creation throws, a single error is reported and the cursors not yet made
     * stay null.
     */
    protected void createCursors() {
        super.createCursors();

        try {
            Toolkit tk = getToolkit();
            Point pt = WizardConstants.TOOL_CURSORS_HOTSPOT;
            arrowCursor = tk.createCustomCursor(
                WizardConstants.ARROW_CONSTRAINT_CURSOR_IMAGE, pt, "ARROW Cursor");
            noArrowCursor = tk.createCustomCursor(
                WizardConstants.NO_ARROW_CONSTRAINT_CURSOR_IMAGE, pt, "NO-ARROW Cursor");
            linkCursor = tk.createCustomCursor(
                WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE, pt, "LINK Cursor");
            noLinkCursor = tk.createCustomCursor(
                WizardConstants.NO_LINK_CONSTRAINT_CURSOR_IMAGE, pt, "NO-LINK Cursor");

            Image tinyOne = WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE;
        }
        catch (Exception e) {
            new GarverenGUIError("WizardNetworkPanel.createCursors",
                              GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }

    /**
     * Builds GUI nodes and links from the domain. When the first node's x position is 0.0,
     * layoutNodes runs before any GUI node is made, so the new nodes pick up the fresh positions.
     * A node that createNodeFromAPINode can't map is reported and left out.
     */
    protected void loadNet(Domain domain) {
        this.home = domain;
        this.domain = domain;
        try {
            readDomainAttributes();

            // Nodes
            NodeList nodes = domain.getNodes();
            if (nodes.getFirst().getPosition().getX() == 0.0)
                layoutNodes();

            for (COM.garveren.HAPI.Node node: nodes) {
                Node n = createNodeFromAPINode(node);
                if (n != null)
                    nodeList.add(n);
                else
                    new GarverenGUIError("WizardNetworkPanel.loadNet", GarverenGUIConstants.get("str_unkown_node_class"));
            }

            // Links
            for (COM.garveren.HAPI.Node node: nodes) {
                // Links are made only after every node is in nodeList, so getNode can find both
                // ends of each edge.
                for (COM.garveren.HAPI.Node child: node.getChildren())
                    linkList.add(new Link(getNode(node), getNode(child), scaleFactor));
            }
        }
        catch (Exception e) {
            new GarverenGUIError(e);
            // On any failure the grid is set to snap and hidden; nodes and links read before the
            // failure stay in place.
            snapToGrid = true;
            showGrid = false;
        }

        // Attributes
        readNodeAttributes();

        // Attributes and graphics size are still read after a failure, using whatever nodes were
        // loaded.
        setGraphicsSize();
    }

    /**
     * Nodes move first and links are then recomputed from the new node positions. Only the visible
     * area is repainted.
     */
    @Override
    protected void rereadNodePositions() throws ExceptionGarveren {
        for (Node node: nodeList)
            node.rereadPosition();
        relocateLinks();
        repaintRectangle(getViewRect());
    }

    /**
     * Rebuilds constraint links from node attributes whose key starts with "HR_Constraint_": the
     * rest of the key names the child node and the value names the type. For example, key
     * "HR_Constraint_B" on node A with value "NoLink" gives a forbidden edge between A and B,
     * since types are matched ignoring case.
     */
    @Override
    protected void readNodeAttributes() {
        super.readNodeAttributes();
        try {
            for (Node parent: nodeList) {
                for (Attribute attribute: parent.getAPINode().getAttributes()) {
                    if (attribute.getKey().indexOf("HR_Constraint_") == 0) {

                        // The attribute contains a link constraint
                        String key = attribute.getKey();
                        String name = key.substring("HR_Constraint_".length());
                        // A constraint that names its own node is skipped.
                        if (name.equals(parent.getName())) continue;

                        COM.garveren.HAPI.Node child = getHome().getNodeByName(name);
                        String type = attribute.getValue();
                        LinkConstraint lc = null;
                        String error = null;

                        Node childNode = getNode(name);

                        // Defaults are the arrow type, which is kept when the value matches none
                        // of the four names.
                        int linkModeType = ARROW_CONSTRAINT_MODE;
                        NetworkModel.Constraint cst = Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
                        if (type.equalsIgnoreCase("arrow")) {
                            linkModeType = ARROW_CONSTRAINT_MODE;
                            cst = Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
                        }
                        else if (type.equalsIgnoreCase("noarrow")) {
                            linkModeType = NO_ARROW_CONSTRAINT_MODE;
                            cst = Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN;
                        }
                        else if (type.equalsIgnoreCase("link")) {
                            linkModeType = LINK_CONSTRAINT_MODE;
                            cst = Domain.H_CONSTRAINT_EDGE_REQUIRED;
                        }
                        if (type.equalsIgnoreCase("nolink")) {
                            linkModeType = NO_LINK_CONSTRAINT_MODE;
                            cst = Domain.H_CONSTRAINT_EDGE_FORBIDDEN;
                        }

                        lc = new LinkConstraint(linkModeType, parent, childNode,
                                                scaleFactor);

                        // contains uses equals, so LinkConstraint's equality decides what counts
                        // as a duplicate. A duplicate is neither sent to the API node nor stored.
                        if (!linkList.contains(lc)) {
                            parent.getAPINode().setEdgeConstraint(child, cst);

                            linkList.add(lc);
                            constraintLinks.add(lc);
                        }
                    }
                }
            }
        }
        catch (Exception e) { new GarverenGUIError(e); }
    }

    /**
     * Without a pointer position, select mode gets the default cursor.
     */
    protected void setMode(int mode) { setMode(mode, null); }
    /**
     * In select mode the cursor reflects what lies under p: the select cursor over a node or a
     * selectable link, the default cursor otherwise. Each constraint mode has its own cursor. An
     * unknown mode value is still stored and is only reported.
     */
    private void setMode(int mode, Point p) {
        this.mode = mode;
        switch (mode) {
        case SELECT_MODE:
            if (p != null)
                if (whichNode(p) != null)
                    setCursor(selectCursor);
                else {
                    Link l = whichLink(p);
                    if (l != null)
                        setCursor(l.isSelectable() ? selectCursor : defaultCursor);
                    else
                        setCursor(defaultCursor);
                }
            else setCursor(defaultCursor);
            break;
        case ARROW_CONSTRAINT_MODE: setCursor(arrowCursor); break;
        case NO_ARROW_CONSTRAINT_MODE: setCursor(noArrowCursor); break;
        case LINK_CONSTRAINT_MODE: setCursor(linkCursor); break;
        case NO_LINK_CONSTRAINT_MODE: setCursor(noLinkCursor); break;
        default:
            new GarverenGUIError("NetworkPanel.setMode",
                              GarverenGUIConstants.get("str_unknown_mode"));
        }
    }

    /**
     * Uses the constraints panel's scroller while that step is active, otherwise the dependences
     * panel's scroller.
     */
    @Override
    protected Rectangle getViewRect() {
        if (constraintsWizardPanel != null)
            return constraintsWizardPanel.getNetworkScroller().getViewport().getViewRect();

        return dependencesWizardPanel.getNetworkScroller().getViewport().getViewRect();
    }


    ////////////
    // Events //
    ////////////

    public void mousePressed(MouseEvent e) {
        // A right press with Alt held takes the left-button path, so Alt+right-click acts as a
        // plain click.
        if (SwingUtilities.isRightMouseButton(e) && !e.isAltDown())
            rightMousePressed(e);
        else
            leftMousePressed(e);
    }

    /**
     * In select mode the press changes the selection and yields the area to repaint; in a
     * constraint mode it is handed to initLink.
     */
    private void leftMousePressed(MouseEvent e) {
        Rectangle damaged = null;

        // Distinguish between normal and special modes
        if (getMode() == SELECT_MODE)
            damaged = controlSelections(e);
        else
            // Link constraint modes
            initLink(e);

        // A null area means nothing on screen changed.
        if (damaged != null)
            repaintRectangle(damaged);
    }

    /**
     * Menu action that sets one constraint type between the right-clicked node and each selected
     * node, in the direction given by from.
     */
    private class ConstraintAction extends AbstractAction {

        Node node = null;

        // Type of constraint i.e arrow, noarrow, link, nolink
        int mode = SELECT_MODE;

        // If <code>true</code>, constraints will be created from constrained node
        // Otherwise constraints will be created to constrained node
        boolean from = false;

        /**
         * With from true, the clicked node becomes the parent of each selected node.
         */
        ConstraintAction(String str, ImageIcon icon, int mode, Node node, boolean from) {
            super(str, icon);
            this.mode = mode;
            this.node = node;
            this.from = from;
        }

        /**
         * Leaves from false, so each selected node becomes the parent and the clicked node the
         * child.
         */
        ConstraintAction(String str, ImageIcon icon, int mode, Node node) {
            super(str, icon);
            this.mode = mode;
            this.node = node;
        }

        /**
         * For each selected node other than the clicked one, this sets the edge constraint on the
         * parent API node, drops an older constraint link between the same pair in either
         * direction, and stores the new link. rect grows to cover every stored link and both of
         * its end nodes, and one repaint covers them all.
         */
        public void actionPerformed(ActionEvent e) {
           // Starts at the origin with zero size, so after add the repaint area also stretches
           // back to the origin.
           Rectangle rect = new Rectangle();
            for (ListIterator it = selectedNodes.listIterator(); it.hasNext(); ) {

                Node parent, child;
                if (from) {
                    parent = node;
                    child = (Node)it.next();
                }
                else {
                    parent = (Node)it.next();
                    child = node;
                }

                // Link constraint should not be on the node itself
                if (child == parent) continue;

                LinkConstraint lc =
               		new LinkConstraint(mode, parent , child, scaleFactor);
                try {
                    // Notify new constraint
                    COM.garveren.HAPI.Node pNode = parent.getAPINode();
                    COM.garveren.HAPI.Node cNode = child.getAPINode();
                    switch (mode) {
                    case ARROW_CONSTRAINT_MODE:
                        pNode.setEdgeConstraint(cNode, Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED);
                        break;
                    case NO_ARROW_CONSTRAINT_MODE:
                        pNode.setEdgeConstraint(cNode, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                        break;
                    case LINK_CONSTRAINT_MODE:
                        pNode.setEdgeConstraint(cNode, Domain.H_CONSTRAINT_EDGE_REQUIRED);
                        break;
                    case NO_LINK_CONSTRAINT_MODE:
                        pNode.setEdgeConstraint(cNode, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
                        break;
                    }
                }
                catch (ExceptionGarveren exception) {
                    // A constraint the domain rejects is neither drawn nor stored.
                    new GarverenGUIError(exception.getMessage());
                    continue;
                }

                // Replace an existing constraint between the nodes. The domain already holds the
                // new one for the pair, so the old one is not killed (that would clear it).
                LinkConstraint found = getLinkConstraint(parent, child);
                if (found != null) {
                    linkList.remove(found);
                }

                rect.add(lc.getBoundingBox());
                rect.add(parent.boundingBox);
                rect.add(child.boundingBox);

                // Save link constraint
                linkList.add(lc);
                constraintLinks.add(lc);
            }
            repaintRectangle(rect);

            // Write status message
            String[] args = {node.getName()};
            String message = "";

            // The message is written even when nothing was stored, for example when the only
            // selected node is the clicked node itself.
            message = GarverenGUIConstants.get("str_Created_constraints_between_argv_and_selected_nodes", args);
            wizardPanel.writeStatus(message);
        }
    }

    /**
     * A right-click off any node does nothing. On a node it builds six menu actions: required and
     * forbidden arrows from the node to the selection, the same two into the node, and required
     * and forbidden links between them.
     */
    private void rightMousePressed(MouseEvent e) {
        Node activeNode = whichNode(e.getPoint());
        if (activeNode == null) return;

        // Create menu
        JPopupMenu constraintMenu = new JPopupMenu();

        String title = "links from " + activeNode.getName() +
            " to selected set of nodes";
        JMenuItem arrowItem = new JMenuItem(title);
        // setAction gives the item the action's text and icon.
        arrowItem.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/arrow_constraint.gif")),
                ARROW_CONSTRAINT_MODE, activeNode, true /*from*/));

        constraintMenu.add(arrowItem);
        JMenuItem noArrowItem = new JMenuItem(title);
        noArrowItem.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/no_arrow_constraint.gif")),
                NO_ARROW_CONSTRAINT_MODE, activeNode, true /*from*/));

        constraintMenu.add(noArrowItem);

        // Actions built without a from argument keep from false, so each selected node becomes the
        // parent.
        title = "links to " + activeNode.getName() +
            " from select set of nodes";
        JMenuItem arrowItemTo = new JMenuItem(title);
        arrowItemTo.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/arrow_constraint.gif")),
                ARROW_CONSTRAINT_MODE, activeNode));

        constraintMenu.add(arrowItemTo);

        JMenuItem noArrowItemTo = new JMenuItem(title);
        noArrowItemTo.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/no_arrow_constraint.gif")),
                NO_ARROW_CONSTRAINT_MODE, activeNode));

        constraintMenu.add(noArrowItemTo);

        // These two link actions also leave from false, so the selected nodes become the parents.
        title = "links between " + activeNode.getName() +
            " and selected set of nodes";
        JMenuItem linkItem = new JMenuItem(title);
        linkItem.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/link_constraint.gif")),
                LINK_CONSTRAINT_MODE, activeNode));

        constraintMenu.add(linkItem);

        JMenuItem noLinkItem = new JMenuItem(title);
        noLinkItem.setAction(
            new ConstraintAction(
                title, new ImageIcon(ClassLoader.getSystemResource("icons/no_link_constraint.gif")),
                NO_LINK_CONSTRAINT_MODE, activeNode));

        constraintMenu.add(noLinkItem);

        constraintMenu.pack();
        constraintMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Handles a select-mode press and returns the area to repaint, or null if nothing changed. A
     * single selected link is dropped first. Clicking an unselected node selects it, replacing the
     * current node selection unless Shift is held, and Shift-clicking a selected node removes it.
     * Clicking off the nodes selects the link under the pointer.
     */
    protected Rectangle controlSelections(MouseEvent e) {
        Node node = whichNode(e.getPoint());
        // Starts as a zero-size rectangle at the press point; width stays 0 unless something is
        // added. For example, a click on empty space with nothing selected returns null.
        Rectangle damaged = new Rectangle(e.getPoint());

        if (selectedLinks.size() == 1) {
            // Deselect previous selected link
            Link link = (Link)selectedLinks.getFirst();
            link.deselect();
            damaged.add(link.getBoundingBox());
            selectedLinks.clear();
        }

        if(node != null) {// Node clicked
            boolean wereSelected = node.isSelected();
            try {
                if (!wereSelected) {
                    if (!e.isShiftDown() && selectedNodes.size() > 0)
                        damaged.add(deselectNodes(null));

                    selectedNodes.add(node);
                    damaged.add(node.boundingBox);
                    wizardPanel.writeStatus(node.name);
                }
                else if (e.isShiftDown()) {
                    selectedNodes.remove(node);
                    damaged.add(node.boundingBox);
                    wizardPanel.clearStatus();
                }

                // The move cursor is set for any press on a node.
                setCursor(moveCursor);
            }
            catch (Exception excption) { new GarverenGUIError(excption); }
        }
        else { // Link click
            Link link = whichLink(e.getPoint());
            // Shift held over empty space keeps the node selection, but a click on a link always
            // clears it.
            if (selectedNodes.size() > 0 && (!e.isShiftDown() || link != null)) {
                damaged.add(deselectNodes(null));
                wizardPanel.clearStatus();
            }
            // A link for which atCollapsedNode is true is not selected, and the status is cleared
            // instead.
            if (link != null && !link.atCollapsedNode()) {
                link.select();
                selectedLinks.add(link);
                damaged.add(link.getBoundingBox());

                // Write p-value
                if (dependencesWizardPanel != null)
                    dependencesWizardPanel.writePValue(link.getStrength());
            }
            else
                wizardPanel.clearStatus();
        }

        // Print model statistics
        if (selectedLinks.size() == 0 && node == null && dependencesWizardPanel != null)
            dependencesWizardPanel.reportModelSize();

        mousePressedAt.setLocation(e.getPoint());
        return damaged.width == 0 ? null : damaged;
    }

    /**
     * Only left-button drags are handled. Select mode always repaints, while a constraint mode
     * repaints only when dragLink reports a change. The repaint covers both the old and the new
     * drag feedback.
     */
    public void mouseDragged(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;

        boolean needsRepaint = false;
        if (getMode() == SELECT_MODE) {
            dragNodesOrRegion(e.getPoint(), e.isShiftDown());
            needsRepaint = true;
        }
        else if (getMode() != SELECT_MODE) {
            // Link constraint modes
            needsRepaint = dragLink(e.getPoint());
        }
        if (needsRepaint)
            repaintRectangle(computeChangedDragRectangle(), e.getPoint());
    }

    /**
     * Gives the union of the previous and current drag feedback: the selection region if one is
     * active, otherwise the ghost copy of the dragged nodes, and in constraint modes the ghost
     * link.
     */
    private Rectangle computeChangedDragRectangle() {
        if (getMode() == SELECT_MODE) {
            if (selectRegion != null)
                return selectRegion.getBoundingBox().union(selectRegion.previous);

            return newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
        }
        return prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox());
    }

    /**
     * After the release is handled, the constraints step's delete button is enabled only while a
     * link is selected, and the points of each link are recomputed.
     */
    public void mouseReleased(MouseEvent e) {
        Rectangle damaged = null;

        if (getMode() == SELECT_MODE)
            damaged = selectOrRelocateObjects(e.getPoint());
        else {
            // Constraint modes
            damaged = createConstraint(e.getPoint());
        }

        if (damaged != null)
            repaintRectangle(damaged);

        // Turn on/off link constraint remove button
        if (constraintsWizardPanel != null)
            constraintsWizardPanel.getDeleteButton().
                setEnabled(selectedLinks.size() != 0);

        // Update link points
        for (LinkConstraint lc: constraintLinks)
            lc.computePoints();

        for (DependenceLink lc: dependenceLinks)
            lc.computePoints();

        // This last loop also reaches plain result links, which are in neither side list.
        for (Link lc: linkList)
            lc.computePoints();
    }

    /**
     * Finishes a constraint drag. With no source node or ghost link it only clears the status.
     * Otherwise the ghost link is cleared, and a release off any node or on the source only
     * repaints where that ghost link was. Otherwise the current mode's constraint is set on the
     * source API node, an older constraint between the pair in either direction is dropped, and
     * the new one is stored and reported.
     */
    private Rectangle createConstraint(Point pressed) {
        if (sourceNode == null || ghostLinks.size() < 1) {
            wizardPanel.clearStatus();
            return null;
        }

        Link ghostLink = (Link)ghostLinks.getFirst();
        ghostLinks.clear();

        Node node = whichNode(pressed);
        if (node == null || node == sourceNode) {
            wizardPanel.clearStatus();
            return ghostLink.getBoundingBox();
        }

        LinkConstraint lc = new LinkConstraint(getMode(), sourceNode, node, scaleFactor);

        try {
            // Notify new constraint
            COM.garveren.HAPI.Node pnode = sourceNode.getAPINode();
            COM.garveren.HAPI.Node cnode = node.getAPINode();
            switch (mode) {
            case ARROW_CONSTRAINT_MODE:
                pnode.setEdgeConstraint(cnode, Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED);
                break;
            case NO_ARROW_CONSTRAINT_MODE:
                pnode.setEdgeConstraint(cnode, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                break;
            case LINK_CONSTRAINT_MODE:
                pnode.setEdgeConstraint(cnode, Domain.H_CONSTRAINT_EDGE_REQUIRED);
                break;
            case NO_LINK_CONSTRAINT_MODE:
                pnode.setEdgeConstraint(cnode, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
                break;
            default:
                break;
            }
        }
        catch (ExceptionGarveren exception) {
            new GarverenGUIError(exception);
            // Any existing constraint between the nodes is kept.
            return ghostLink.getBoundingBox();
        }

        // Replace an existing constraint between the nodes. The domain already holds the new one
        // for the pair, so the old one is not killed (that would clear it).
        LinkConstraint found = getLinkConstraint(sourceNode, node);
        if (found != null) {
            linkList.remove(found);
        }

        // The repaint area covers the new link and both end nodes.
        Rectangle damaged = new Rectangle(lc.getBoundingBox());
        damaged.add(sourceNode.boundingBox);
        damaged.add(node.boundingBox);

        // Write status message
        String message = GarverenGUIConstants.get("str_created_constraint_") + lc.getDescription();
        wizardPanel.writeStatus(message);

        // Save link constraint
        linkList.add(lc);
        constraintLinks.add(lc);

        return damaged;
    }

    /**
     * Makes one hidden dependence link for each unordered pair of nodes, n(n-1)/2 links in all;
     * with 4 nodes that is 6. The strength is the pair's data independency, and both a usage error
     * and -1 map to 1. The threshold is then read from the domain's significance level.
     */
    protected void createDependenceLinks() {
        Node[] nodes = nodeList.toArray(new Node[nodeList.size()]);
        try {
            for (int i = 0; i < nodes.length; i++) {
                Node node1 = nodes[i];
                for (int j = i + 1; j < nodes.length; j++) {
                    Node node2 = nodes[j];
                    // Skips a pair whose two entries are equal, such as the same node listed
                    // twice.
                    if(node1.equals(node2))
                        continue;

                    DependenceLink lc = new DependenceLink(node1, node2, scaleFactor);
                    double strength = 1.0;
                    try {
                        strength = node1.getAPINode().getDataIndependency(node2.getAPINode());
                    }
                    catch (ExceptionUsage e) { strength = 1.0; }

                    if (strength == -1)
                        strength = 1;

                    lc.setStrength(strength);
                    // The link stays hidden until showMarginalLinks or setThreshold turns it on.
                    lc.setVisible(false);

                    // Save dependence link
                    linkList.add(lc);
                    dependenceLinks.add(lc);
                }
            }
            threshold = domain.getSignificanceLevel();
        }
        catch (Exception e) { new GarverenGUIError(e); }
    }

    /**
     * Returns the smallest positive data independency over all node pairs, starting from 1.0.
     * Values of 0 or below, including -1, and pairs that raise a usage error are ignored. For
     * example, pairs giving 0.2, -1 and 0.05 return 0.05, and with no positive value under 1 the
     * result is 1.0.
     */
    protected double getMinIndependence() {
        double min = 1.0;

        try {
            COM.garveren.HAPI.Node[] nodes = domain.getNodes().toArray(new COM.garveren.HAPI.Node[0]);
            for (int i = 0; i < nodes.length; i++) {
            	COM.garveren.HAPI.Node node1 = nodes[i];
                for (int j = i + 1; j < nodes.length; j++) {
                    COM.garveren.HAPI.Node node2 = nodes[j];

                    double p = 0.0;
                    try {
                        if ((p = node1.getDataIndependency(node2)) < min &&
                            p > 0 /* to ignore exceptions */)
                            min = p;
                    }
                    catch (ExceptionUsage exception) { }
                }
            }
        }
        catch (ExceptionGarveren exception) { new GarverenGUIError(exception); }

        return min;
    }

    /**
     * Reports the error and returns -1 if the domain can't supply the level.
     */
    protected double getSignificanceLevel() {
        try { return domain.getSignificanceLevel(); }
        catch (ExceptionGarveren exception) { new GarverenGUIError(exception); }
        return -1;
    }

    /**
     * With show true this acts on result links, which are neither constraint nor dependence links;
     * with show false it acts on dependence links. A link is visible when its strength is strictly
     * below threshold, so threshold 0.05 shows 0.01 and hides 0.05. Only links whose visibility
     * changes are repainted.
     */
    protected void setThreshold(double threshold, boolean show) {
        for (Link link: linkList) {
            // Handle only resulting/data-independency links
            // Select resulting links
            if ((show && !(link instanceof LinkConstraint) && !(link instanceof DependenceLink)) ||
                (!show && link instanceof DependenceLink)) {
                boolean visible = link.getStrength() < threshold;
                if (link.isVisible() != visible) {
                    link.setVisible(visible);
                    repaint(link.getBoundingBox());
                }
            }
        }

        // Save
        this.threshold = threshold;
    }

    /**
     * Finds the first constraint link joining the two nodes in either direction, so A to B and B
     * to A count as the same pair. Returns null if there is none.
     */
    private LinkConstraint getLinkConstraint(Node node1, Node node2) {
        for (Link link: linkList) {
            if (!(link instanceof LinkConstraint))
                continue;
            LinkConstraint c = (LinkConstraint)link;
            if (c.parent.equals(node1) && c.child.equals(node2) ||
                c.parent.equals(node2) && c.child.equals(node1))
                return c;
        }
        return null;
    }

    /**
     * Only selected links are deleted here; selected nodes are left alone.
     */
    protected void deleteSelectedObjects() {
        if (selectedLinks.size() != 0) {
            deleteSelectedLinks();
            wizardPanel.writeStatus(GarverenGUIConstants.get("str_deleted_constraint"));
        }
    }

    /**
     * Shows or hides the resulting links whose strength is below the threshold.
     *
     * @param showLinks true if the resulting links shall be shown
     */
    protected void showResultingLinks(boolean showLinks) {
        // Handle only resulting/data-independency links
        for (Link link: linkList) {
            // Links at or above threshold keep their visibility whichever way showLinks goes.
            if ((!(link instanceof LinkConstraint) && !(link instanceof DependenceLink)) &&
                link.getStrength() < threshold)
                link.setVisible(showLinks);
        }
        repaint();
    }

    /**
     * Only dependence links with strength below threshold are switched; the others keep their
     * visibility.
     */
    protected void showMarginalLinks(boolean showLinks) {
        try {
            for (DependenceLink linkDep: dependenceLinks) {
                if (linkDep.getStrength() < threshold)
                    linkDep.setVisible(showLinks);
            }
            repaint();
        }
        catch (Exception e) { new GarverenGUIError(e); }
    }

    /**
     * Acts only on required types, arrow and link.
     */
    protected void showLinkConstraints(boolean showArrows) {
        for (LinkConstraint link: constraintLinks) {
            if (link.getType() == ARROW_CONSTRAINT_MODE ||
                link.getType() == LINK_CONSTRAINT_MODE) {
                link.setVisible(showArrows);
                // Required constraints are shown or hidden unselected.
                link.deselect();
            }
        }
        repaint();
    }

    /**
     * Acts only on forbidden types, noarrow and nolink.
     */
    protected void showNoLinkConstraints(boolean showNoArrows) {
        for (LinkConstraint link: constraintLinks) {
            if (link.getType() == NO_ARROW_CONSTRAINT_MODE ||
                link.getType() == NO_LINK_CONSTRAINT_MODE)
                link.setVisible(showNoArrows);
        }
        repaint();
    }

    protected boolean containsLinkConstraints() {
        return containsConstraints(true);
    }

    protected boolean containsNoLinkConstraints() {
        return containsConstraints(false);
    }

    /**
     * With containsLink true this asks for any required constraint, arrow or link; with false, for
     * any forbidden one, noarrow or nolink. The loop stops at the first match.
     */
    private boolean containsConstraints(boolean containsLink) {
        boolean result = false;
        for (LinkConstraint link: constraintLinks) {
            if (containsLink &&
                (link.getType() == ARROW_CONSTRAINT_MODE ||
                 link.getType() == LINK_CONSTRAINT_MODE) ||
                !containsLink &&
                (link.getType() == NO_ARROW_CONSTRAINT_MODE ||
                 link.getType() == NO_LINK_CONSTRAINT_MODE)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes each constraint link from linkList, clears its "HR_Constraint_" attribute on the
     * parent API node by setting it to null, and kills the link; the list is then emptied. The key
     * has the same form that readNodeAttributes parses and writeConstraintsToDomain writes.
     */
    protected void clearConstraints() throws ExceptionGarveren {
        for (LinkConstraint link: constraintLinks) {
            linkList.remove(link);
            // Notify deletion
            link.parent.getAPINode().setAttribute("HR_Constraint_" +
                                link.child.getName(), null);
            link.kill();
        }
        constraintLinks.clear();
    }

    /**
     * Dependence links are only removed from the two lists; nothing is sent to the domain.
     */
    protected void clearDependences() throws ExceptionGarveren {
        for (DependenceLink link: dependenceLinks) {
            linkList.remove(link);
        }
        dependenceLinks.clear();
    }

    /**
     * Ctrl+Down or Numpad2 zooms by 0.9 and Ctrl+Up or Numpad8 by 10/9, so one step each way
     * returns to the start size. A non-positive result from zoom means the scale limit was hit. A
     * result of 0.9 is shown as 90%.
     */
    protected void receiveKeyEvent(KeyEvent e) {
        int key = e.getKeyCode();

        if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_NUMPAD2)
            && e.isControlDown()) {
            double pct = zoom(0.9);
            if (pct > 0)
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")
                    + (int)(100.0 * pct) + "%");
            else
                wizardPanel.writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }

        if ((key == KeyEvent.VK_UP || key == KeyEvent.VK_NUMPAD8)
            && e.isControlDown()) {
            double pct = zoom(10.0 / 9.0);
            if (pct > 0)
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")
                    + (int)(100.0 * pct) + "%");
            else
                wizardPanel.writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }

        // With Ctrl+Home the scale is reset to 100%, and Shift+Home fits the network; with both,
        // the fit wins because it runs last. Without either modifier pct stays 0 and no status is
        // written.
        switch (key) {
        case KeyEvent.VK_HOME:
            double pct = 0.0;
            if (e.isControlDown()) {
                pct = 1.0;
                setScaleFactor(pct);
            }
            if (e.isShiftDown())
                setScaleFactor(pct = ZoomingPane.computeFitFactor(this));
            if (pct > 0)
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")
                    + (int)Math.rint(100.0 * pct) + "%");
            break;

        case KeyEvent.VK_END:
            if (e.isShiftDown()) {
                // pct is the variable declared under the Home case, which is shared by the whole
                // switch. computeSelectedFitZoom yields a percentage, hence the division by 100.
                pct = ZoomingPane.computeSelectedFitZoom(this);
                setScaleFactor(pct / 100.0);
                scrollToSelected();
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
            }
            break;

        // Ctrl toggles snapping, Shift snaps the selected nodes and Alt snaps monitors; when
        // several modifiers are held, each action runs in that order.
        case KeyEvent.VK_COMMA:
            if (e.isControlDown()) {
                snapToGrid(!snapToGrid());
                String onOff = snapToGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + onOff);
            }
            if (e.isShiftDown()) {
                if (snapSelectedNodesToGrid())
                    wizardPanel.writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
            }
            if (e.isAltDown()) {
                if (snapMonitorsToNodes())
                    wizardPanel.writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_nodes"));
            }
            break;
        case KeyEvent.VK_PERIOD:
            if (e.isControlDown()) {
                showGrid(!showGrid());
                String onOff = showGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
                wizardPanel.writeStatus(
                    GarverenGUIConstants.get("str_grid_") + onOff);
            }
            break;

        case KeyEvent.VK_A:
            if (e.isControlDown()) {
                selectAllNodes();
                wizardPanel.writeStatus(GarverenGUIConstants.get("str_all_") +
                                        selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));

            }
            break;
        case KeyEvent.VK_DELETE:
            deleteSelectedObjects();
            break;
        }
    }

    /**
     * Scales by the ratio of the new factor to the current one, so going from 1.0 to 0.9
     * multiplies every node, link and grid size by 0.9. With the grid shown the whole panel is
     * repainted; otherwise the union of the old and new network bounds is. Only the first node
     * scaling error is reported.
     */
    protected void setScaleFactor(double scaleFactor, boolean adjust) {
        double factor = scaleFactor / this.scaleFactor;
        boolean stop = false;

        Rectangle damaged;
        if (showGrid)
            damaged = new Rectangle(0, 0, getWidth(), getHeight());
        else
            damaged = computeBoundingBox();

        for (Node node: nodeList) {
            try { node.scale(factor, adjust); }
            catch (Exception e) {
                if (!stop) new GarverenGUIError(e);
                stop = true;
            }
        }

        for (Link l: linkList)
            l.scale(factor);

        // The grid spacing follows the same ratio, so the grid keeps its size relative to the
        // nodes.
        gridWidth *= factor;
        gridHeight *= factor;
        this.scaleFactor = scaleFactor;
        try {
            // Stored as a truncated integer percent: a factor of 0.9 is written as "90" and 0.999
            // as "99".
            getHome().setAttribute("HR_Zoom_ZoomFactor",
                                   String.valueOf((int)(100.0 * this.scaleFactor)));
        }
        catch (Exception e) { new GarverenGUIError(e); }

        if (!showGrid)
            damaged.add(computeBoundingBox());
        repaintRectangle(damaged);

        // Network has been modified
        containsUnsavedChanges(true);
    }

    /**
     * Writes one "HR_Constraint_" plus child-name attribute for each constraint link on its parent
     * API node, with a value from GarverenGUIConstants for its type; an unknown type gets the
     * "str_invalid" string.
     */
    protected void writeConstraintsToDomain() throws ExceptionGarveren {
        for (Link l: linkList) {
            if (l instanceof LinkConstraint) {
                String linkMode = "";
                switch (((LinkConstraint)l).getType()) {
                case ARROW_CONSTRAINT_MODE:
                    linkMode = GarverenGUIConstants.get("str_arrow");
                    break;
                case NO_ARROW_CONSTRAINT_MODE:
                    linkMode = GarverenGUIConstants.get("str_noarrow");
                    break;
                case LINK_CONSTRAINT_MODE:
                    linkMode = GarverenGUIConstants.get("str_link");
                    break;
                case NO_LINK_CONSTRAINT_MODE:
                    linkMode = GarverenGUIConstants.get("str_nolink");
                    break;
                default:
                    linkMode = GarverenGUIConstants.get("str_invalid");
                }
                l.parent.getAPINode().setAttribute("HR_Constraint_" +
                                     l.child.getName(), linkMode);
            }
        }
        // The flag is set even when linkList holds no constraint link.
        getHome().setAttribute("HR_Has_Constraints", "yes");
    }
}
