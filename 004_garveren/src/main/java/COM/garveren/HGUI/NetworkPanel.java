package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Collection;
import java.util.LinkedList;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

/**
 * Desktop pane that holds the GUI nodes and links of one network and handles its own mouse press,
 * drag and move events.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {
    /** Points to the corresponding GarverenGUIFrame. Assigned when object is created.*/
    protected GarverenGUIFrame guiFrame = null;

    /** Points to the corresponding GarverenProjectFrame. Assigned when object is created.*/
    protected GarverenProjectFrame projectFrame = null;

    /** Points to the NetworkModel. Assigned when object is created.*/
    protected NetworkModel home = null;

    /**
     * Selection change passed to listeners; the source node is null for SELECTION_TYPE_CLEARED.
     */
    public static class SelectionEvent {
        public static final int SELECTION_TYPE_CLEARED = 0;
        public static final int SELECTION_TYPE_NODE_ADDED = 1;
        public static final int SELECTION_TYPE_NODE_REMOVED = 2;

        Node source;
        int selectionType;

        public SelectionEvent(Node source, int type) {
            this.source = source;
            selectionType = type;
        }

        public Node getSource() {
            return source;
        }

        public int getType() {
            return selectionType;
        }
    }

    /** Returns the home network or null.*/
    protected NetworkModel getHome() {
        return home;
    }

    /** Returns the home network as a class or null.*/
    protected COM.garveren.HAPI.Class getHomeClass() {
        // Null when the home network is not a class, so class-only features must check for null.
        return (home instanceof COM.garveren.HAPI.Class) ? (COM.garveren.HAPI.Class) home : null;
    }

    /** Class of an instance node. */
    private COM.garveren.HAPI.Class instanceNodeClass = null;

    /** Tells whether the NetworkPanel is empty. */
    private boolean isEmpty = true;

    /** Holds the size of the document */
    protected Dimension graphicsSize = new Dimension(0, 0);
    protected boolean toggleScroll = true;

    /** Is set when the net contains unsaved changes. */
    protected boolean containsUnsavedChanges = false;
    /** Is set to true whenever a change to the net which does not
     * invalidate the compilation occurs. */
    protected boolean containsUncompiledChanges = false;

    //===========================================================
    // Related to resizing/selecting nodes
    //===========================================================

    /** Do not modify this boolean. If a node is undergoing resizing and
     * we are using selection, this mode tells whether an actual resize operation
     * is to be carried out at the next mouse event. */
    private boolean nodeResizingInitiated = false;

    /** Corner of the node being resized, -1 for none. */
    private int cornerPoint = -1;

    /** Used to save the resizing node */
    private Node resizingNode = null;

    /** Used to save the resizing box */
    private Rectangle nodeResizingBox = null;

    /** Do not modify this boolean. If a link is being reshaped and
     * we are using selection, this mode tells whether an actual reshape
     * operation has been confirmed at the next mouse event. */
    private boolean dragLinkControlPointInitiated = false;

    /** Do not modify this boolean. If a link is being reshaped and
     * we are using selection, this mode tells whether a new link control point has been added.*/
    private boolean controlPointAdded = false;
    //===========================================================

    /** False when the panel is not in edit mode (run mode). */
    private boolean inEditMode = true;

    // Diverse modes to accomodate our node types and link mode.
    /** Indicates whether the basic mode is in use, right pointing arrow. */
    protected static final int SELECT_MODE = 0;
    /** Indicates whether discrete chance mode is in use. */
    protected static final int DISCRETE_CHANCE_MODE = 1;
    /** Indicates whether continuous chance mode is in use. */
    protected static final int CONTINUOUS_CHANCE_MODE = 2;
    /** Indicates whether link mode is in use. */
    protected static final int LINK_MODE = 3;
    /** Indicates whether utility mode is in use. */
    protected static final int UTILITY_MODE = 4;
    /** Indicates whether discrete decision mode is in use. */
    protected static final int DISCRETE_DECISION_MODE = 5;
    /** Indicates whether instance mode is in use. */
    protected static final int INSTANCE_MODE = 6;
    /** Indicates whether function mode is in use. */
    protected static final int FUNCTION_MODE = 7;

    /** Variable containing the current mode. */
    private int mode = SELECT_MODE;

    // Special modes
    private static final int NORMAL_MODE = 0;
    private static final int DSEPARATION_MODE = 1;
    private static final int NODE_RELATION_MODE = 2;
    private static final int MARKOV_BLANKET_MODE = 3;
    private static final int MINIMIZE_LIMID_MODE = 4;

    protected int getMode() {
        return mode;
    }

    /** Variable containing the current special mode. */
    private int special_mode = NORMAL_MODE;

    private int getSpecialMode() {
        return special_mode;
    }
    // All nodes in the panel.
    protected ListOfNodes nodeList = new ListOfNodes();

    // The selected nodes.
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    /** Helper list of instance member nodes. */
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /** Hash code of nodeList, used as a fingerprint. */
    protected int nodeListHash = nodeList.hashCode();

    /** True if graphs need updating. */
    private boolean graphsToUpdate = false;

    private boolean includeMonitors = false;

    protected void setIncludeMonitors(boolean include) {
        includeMonitors = include;
    }

    private InstanceNode.InstanceNodeListener instanceNodeListener =
        new InstanceNode.InstanceNodeListener() {
            // Runs before the instance's class is swapped, so links to the old inputs are gone
            // before those inputs change.
            public void classToBeReplaced(InstanceNode node) throws ExceptionGarveren {
                for (Node n : node.getInputs()) {
                    deleteLinksFor(n);
                }
            }
            // Rebuilds the links of the instance node, then recomputes the links leaving its
            // output nodes.
            public void classReplaced(InstanceNode node) throws ExceptionGarveren {
                createLinksFor(node.getAPINode());
                Rectangle extents = null;

                // The repaint area is the union of each such link's box before and after
                // computePoints, so the old path is erased and the new one drawn.
                for (Node n : node.getOutputs()) {
                    for (Link l : linkList) {
                        if (l.parent == n) {
                            if (extents == null) {
                                extents = l.getBoundingBox();
                            }
                            else {
                                extents.add(l.getBoundingBox());
                            }
                            l.computePoints();
                            extents.add(l.getBoundingBox());
                        }
                    }
                }
                // Nothing is repainted when no output node has an outgoing link.
                if (extents != null) {
                    repaint(extents);
                }
            }
        };

    /** This class is supposed to contain all <code>Node</code>s in the <code>NetworkPanel</code>.*/
    public class ListOfNodes extends LinkedList<Node> {
        /** Selects all the nodes in the <code>NetworkPanel</code>.*/
        public void selectAll() {
            // In run mode no confirmation is asked; in edit mode it is asked only while internal
            // tables are shown.
            if (inEditMode) { //run mode: no conf. and no external tables
                // size() here counts every node in the panel; a false answer leaves the selection
                // unchanged.
                if (showTables && !((NetworkPanel.this).confirmNodeSelection(size(), (selectedNodes.size() > 0)) ) )
                    return;
            }

            // Listeners get one cleared event before the added events.
            selectedNodes.clear();
            selectedNodes.addAll(this);

        }

        /** Passively selects all the nodes in the <code>NetworkPanel</code>.*/
        public void passiveSelectAll() {
            if (inEditMode) { //run mode: no conf. and no external tables
                if (showTables && !((NetworkPanel.this).confirmNodeSelection(size(), (selectedNodes.size() > 0)) ) )
                    return;
            }

            selectedNodes.clear();
            // Unlike selectAll, this does not show the initial table tip.
            selectedNodes.passiveAddAll(this);
        }

        /** Two lists of nodes are equal if they contain the same objects.*/

        public boolean equals(Object o) {

            // Order is ignored: lists with the same size whose elements are all contained in this
            // list count as equal.
            if (!(o instanceof ListOfNodes)) {
                return false;
            }

            if (((ListOfNodes) o).size() != size()) {
               return false;
            }

            for (COM.garveren.HGUI.Node n : (ListOfNodes) o) {
                if (!this.contains(n)) {
                    return false;
                }
            }

            return true;
        }

        /** Order-independent hash, consistent with equals.*/
        public int hashCode() {
            int h = 0;
            for (COM.garveren.HGUI.Node n : this) {
                h += (n == null) ? 0 : n.hashCode();
            }
            return h;
        }
    }

    /** This class is supposed to contain all selected <code>Node</code>s in the <code>NetworkPanel</code>.
     * The actual list of nodes is kept in nodeList in the NetworkPanel and
     * this is a parallel ordered list.
     */
    public class ListOfSelectedNodes extends LinkedList<Node> {
        /**
         * The link mode is true only while the node_table_connection_mode preference is 0.
         */
        public boolean add(COM.garveren.HGUI.Node node) {
            return add(node, (Garveren.mainFrame.preferences.node_table_connection_mode == 0));
        }
        /** Adds a new <code>Node</code> to the container and
         * selects it at the GUI level.
         */
        public boolean add(COM.garveren.HGUI.Node node, boolean link_mode) {
            boolean result;
            // Moves the node to the tail of nodeList, so the most recently selected nodes end up
            // last there.
            nodeList.remove(node);
            // A null node adds nothing and returns false.
            if (node == null) return false;
            nodeList.addLast(node);
            // If selecting or a listener fails, the error is reported and the node is still added
            // to the selection.
            try {
                node.select(link_mode);
                fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
            }
            catch(Exception exc) {
                // catch this exception if selecting node fails
                new GarverenGUIError(exc);
            }

            // Runs before super.add, so size() is the old selection size: resizing is allowed only
            // when this node becomes the sole selected node. Adding to an empty selection gives
            // true; adding a second node turns it off for both.
            updateResizingAllowed(node);
            result = super.add(node);
            if (projectFrame != null) {
                projectFrame.showInitialTableTip();
            }
            return result;
        }

        /** Removes a <code>Node</code> from the container.*/
        public boolean remove(COM.garveren.HGUI.Node node) {
            boolean result;
            nodeList.remove(node);
            if (node == null) return false;
            // Moves a deselected node to the head of nodeList.
            nodeList.addFirst(node);
            node.deselect();
            fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_REMOVED));
            result = super.remove(node);

            // When exactly one node remains, it can be resized again, but never in run mode or
            // without a project frame.
            if (size() == 1) {
                ((COM.garveren.HGUI.Node) get(0)).setResizeAllowed(projectFrame != null && !projectFrame.runMode);
            }
            return result;
        }

        /** Adds all the nodes in <code>nodes</code> to the selection.*/
        public boolean addAll(AbstractList<COM.garveren.HGUI.Node> nodes) {

            boolean result;
            // The hourglass shows only in run mode with more than 100 nodes, so 101 nodes shows it
            // and 100 does not.
            boolean just_loaded = !inEditMode && (nodeList.size() > 100);
            if (just_loaded) setCursor(hourglassCursor);

            try {
                // An exception stops this loop, yet every node in nodes is still added to the list
                // afterwards.
                for (COM.garveren.HGUI.Node n : nodes) {
                    n.select(Garveren.mainFrame.preferences.node_table_connection_mode == 0);
                    fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
                    // size() stays fixed during the loop because super.addAll runs after it;
                    // resizing is allowed only when one node is added to an empty selection.
                    n.setResizeAllowed( (nodes.size() == 1) && (size() == 0)
                            && projectFrame != null && !projectFrame.runMode);
                }
            }
            catch(Exception exc) {
                // catch this exception if selecting node fails
                new GarverenGUIError(exc);
            }

            if (just_loaded) setCursor(defaultCursor);
            // The nodes are put in the list only after they are selected and events are fired.
            result = super.addAll(nodes);
            if (projectFrame != null) {
                projectFrame.showInitialTableTip();
            }
            return result;
        }

        /** Passively adds all the nodes in <code>nodes</code> to the selection.*/
        public boolean passiveAddAll(Collection<COM.garveren.HGUI.Node> nodes) {
            // Same hourglass rule as addAll.
            boolean just_loaded = !inEditMode && (nodeList.size() > 100);
            if (just_loaded) setCursor(hourglassCursor);

            for (COM.garveren.HGUI.Node n : nodes) {
                n.passiveSelect();
                fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
                n.setResizeAllowed( (nodes.size() == 1) && (size() == 0)
                        && projectFrame != null && !projectFrame.runMode);
            }

            if (just_loaded) setCursor(defaultCursor);
            // Passive adding does not show the initial table tip.
            return super.addAll(nodes);
        }


        /** Removes all the nodes from the container.*/
        public void clear() {
            // Same hourglass rule as addAll.
            boolean just_loaded = !inEditMode && (nodeList.size() > 100);
            if (just_loaded) setCursor(hourglassCursor);
            for (COM.garveren.HGUI.Node n : this) {
                n.deselect();
            }
            if (just_loaded) setCursor(defaultCursor);
            // Fired after deselecting but before the list is emptied, so listeners still see the
            // old members.
            fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));
            super.clear();
        }

        /** Passively removes all the nodes from the container.*/
        public void passiveClear() {
            boolean just_loaded = !inEditMode && (nodeList.size() > 100);
            if (just_loaded) setCursor(hourglassCursor);
            for (COM.garveren.HGUI.Node n : this) {
                n.passiveDeselect();
            }
            if (just_loaded) setCursor(defaultCursor);
            fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));
            super.clear();
        }

        /** Sets <code>ResizeAllowed</code> in all nodes of the selection and in the given node;
         * allowed only when the selection is empty and not in run mode.
         */
        private void updateResizingAllowed(COM.garveren.HGUI.Node except_node) {
            // Callers invoke this before adding, so the count excludes the node being added.
            boolean can_resize = (size() == 0) && projectFrame != null
                && !projectFrame.runMode;
            for (COM.garveren.HGUI.Node n : (ListOfSelectedNodes) this) {
                n.setResizeAllowed(can_resize);
            }
            if (except_node != null) {
                except_node.setResizeAllowed(can_resize);
            }
        }
    }

    /** List of nodes used when copy/cutting and pasting. */
    private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();

    /** List of links used when copy/cutting and pasting. */
    private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

    /** Reports whether clipboard is empty. */
    protected static boolean clipBoardIsEmpty() {
        // The buffers are static, shared by every panel; only the node buffer decides emptiness.
        return (nodeBuffer.size() == 0);
    }

    /** Copied node table. */
    protected static Table nodeTableCopy = null;
    /** Node the copied node table was taken from. */
    protected static Node nodeTableCopyFrom = null;
    /** True if the buffered nodes were cut.*/
    private static boolean bufferedNodesAreCut;

    /** List of links. */
    protected LinkedList<Link> linkList = new LinkedList<Link>();
    protected LinkedList<Link> selectedLinks = new LinkedList<Link>();
    /**
     * Taken at construction while linkList is still empty.
     */
    protected int linkListHash = linkList.hashCode();

    /** List of ghostNodes.*/
    protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
    /** Hash code of ghostNodes.*/
    protected int ghostNodesHash = ghostNodes.hashCode();

    /** List of ghostLinks.*/
    protected LinkedList<Link> ghostLinks = new LinkedList<Link>();

    /** In link mode this is the source node of the link.*/
    protected Node sourceNode;

    /** Used to save location of last mouse press. */
    protected Point mousePressedAt = new Point();

    /** Used when doing a selection by dragging the mouse. */
    protected SelectRegion selectRegion = null;

    /** This rectangle grows and shrinks dynamically as a selection
     * region is draged around in the background of the NetworkPanel.
     */
    protected class SelectRegion extends Rectangle {
        /** This is set to the position of the select region before updating it,
         * so we can find the outer bounding rectangle
         */
        protected Rectangle previous;

        /**
         * previous starts equal to the region, so the first repaint covers only it.
         */
        public SelectRegion(int x, int y, int width, int height) {
            super(x, y, width, height);
            previous = new Rectangle(x, y, width, height);
        }

        public void paint(Graphics2D g) {
            g.setPaint(Color.black);
            g.setStroke(HStroke.DASH_STROKE);
            g.drawRect(x, y, width, height);
        }

        /**
         * drawRect draws one pixel past width and height: drawRect(0, 0, 10, 5) touches x 0..10,
         * so the box is 11 by 6.
         */
        public Rectangle getBoundingBox() {
            return new Rectangle(x, y, width + 1, height + 1);
        }

        public void setBounds(int x, int y, int width, int height) {
            // The old box is saved before the bounds change, so a repaint can cover both the old
            // and the new region.
            previous.setBounds(getBoundingBox());
            super.setBounds(x, y, width, height);
        }
    }

    protected Graphics2D g2 = null;

    /** Size of grid that nodes are snapped to. */
    protected Dimension grid = new Dimension();

    protected double gridWidth;
    protected double gridHeight;

    /** Tells whether nodes are to be snaped to a grid or not. */
    protected boolean snapToGrid;

    /** Tells whether grid lines are to be shown or not. */
    protected boolean showGrid;

    /** Factor used for scaling the image displayed in the <code>NetworkPanel</code>. */
    protected double scaleFactor = 1.0;

    /** Tells whether node internal tables are drawn or not.*/
    private boolean showTables = false;

    // Used to coordinate the mode of all visible internal and external
    // tables
    protected static final int TABLE_MODE_CPT = 0;
    protected static final int TABLE_MODE_EXPERIENCE = 1;
    protected static final int TABLE_MODE_FADING = 2;
    // Current table mode
    private int tableMode = TABLE_MODE_CPT;

    /** Set all tables in the net to the given mode.
     * This can be TABLE_MODE_CPT, TABLE_MODE_EXPERIENCE or
     * TABLE_MODE_FADING; other values are ignored.
     */
    protected void setTableMode(int mode) {
        if (mode == TABLE_MODE_CPT || mode == TABLE_MODE_EXPERIENCE
            || mode == TABLE_MODE_FADING) {
            tableMode = mode;
        }
    }

    /** Return the current table mode, which can be TABLE_MODE_CPT,
     * TABLE_MODE_EXPERIENCE or TABLE_MODE_FADING.
     */
    protected int getTableMode() {
        return tableMode;
    }

    /** Used to show descriptions */
    private DescriptionFrame descriptionFrame = new DescriptionFrame();

    private static final Color NO_DESC_TEXT_COLOR = GarverenGUIConstants.NO_DESCRIPTION_TEXT_COLOR;
    private static final Color DESC_TEXT_COLOR = GarverenGUIConstants.DESCRIPTION_TEXT_COLOR;

    private Color descriptionTextColor;

    /** Cursor used when pointing to the background of a NetworkPanel. */
    protected Cursor defaultCursor;

    /** Cursor used when in DCN mode.*/
    private Cursor dcnCursor;
    /** Cursor used when in CCN mode.*/
    private Cursor ccnCursor;
    /** Cursor used when in DDN mode.*/
    private Cursor ddnCursor;
    /** Cursor used when in utility mode.*/
    private Cursor utilCursor;
    /** Cursor used when in instance mode.*/
    private Cursor instanceCursor;

    /** Cursor used when in link mode.*/
    private Cursor linkCursor;
    /** Cursor used when in function mode.*/
    private Cursor functionCursor;

    /** Cursor used when in select mode.*/
    protected Cursor selectCursor;

    /** Cursor used when in drag (move mode).*/
    protected Cursor moveCursor;

    /** Cursor used when pointing to an expanded instance node.
     * Then pointing at it allows to collapse.*/
    private Cursor instanceCollapseCursor;
    /** Cursor used when pointing to a collapsed instance node.
     * Then pointing at it allows to expand.*/
    private Cursor instanceExpandCursor;
    /** Left interface cursor. */
    private Cursor interfaceLeftCursor;
    /** Right interface cursor. */
    private Cursor interfaceRightCursor;

    protected Cursor hourglassCursor;

    /** Resize cursors */
    protected Cursor resizeLowerLeftCursor;
    protected Cursor resizeLowerRightCursor;

    /** Holds the loaded background image. */
    private Image background = null;

    protected int nodeWidth = 0;    // Holds the width of displayed nodes.
    protected int nodeHeight = 0;   // Holds the height of displayed nodes.
    /** Set to true if nodes need to be resized again */
    protected boolean updateNodeSize = false;

    protected void setNodeSize(Dimension dim) {
        setNodeSize(dim.width, dim.height);
    }

    protected void setNodeSize(int width, int height) {
        // Only a change from an earlier nonzero size flags nodes for resizing; the first size set
        // from 0 does not.
        if (nodeWidth != 0 && nodeHeight != 0 && (width != nodeWidth || height != nodeHeight)) {
            updateNodeSize = true;
        }
        nodeWidth = width;
        nodeHeight = height;
        setArcSize();
    }

    protected void setNodeSize() {
        setNodeSize(getNodeSize());
    }

    protected double getNodeWidth() {
        return nodeWidth;
    }

    protected double getNodeHeight() {
        return nodeHeight;
    }

    private double arcSize;

    private void setArcSize() {
        // The corner arc is three quarters of the shorter side: 80 by 40 gives 30.
        arcSize = 0.75 * Math.min(nodeWidth, nodeHeight);
    }

    protected double getArcSize() {
        return arcSize;
    }

    /** Constructor. */
    public NetworkPanel(GarverenProjectFrame p, NetworkModel n) {
        this(p, n, true);
    }

    /** Constructor. */
    public NetworkPanel(GarverenProjectFrame p, NetworkModel n, boolean flipDomainProperties) {
        // p must not be null; the GUI frame is taken from it.
        guiFrame = p.guiFrame;
        projectFrame = p;

        // Create cursors
        createCursors();

        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(new GarverenKeyListener(this));
        setBackground(Color.white);
        add(descriptionFrame);

        // Loading runs last, after listeners and the description frame are in place.
        loadNet(n, flipDomainProperties);

        // Any non-null text registers the panel with the tool tip manager; the text shown comes
        // from toolTipText.
        setToolTipText("Dummy"); // Registers the panel for tool tips. See JComponent.getToolTipText()
    }

    /**
     * While null, no tool tip is shown.
     */
    String toolTipText = null;
    public String getToolTipText(MouseEvent event) {
      return toolTipText;
   }

    /** Constructor. */
    public NetworkPanel() {
    }

     /** Initializes the background image (if any). */
    public void updateBackground() {
        // With no home network nothing is loaded and no repaint is queued.
        if (home != null) {
            try {
                // The attribute holds a file path read straight from disk.
                String background_image = home.getAttribute("HR_Background_Image");

                if (background_image != null) {
                    try {
                        FileInputStream fis = new FileInputStream(background_image);
                        // The whole file is read into memory and the image is decoded from those
                        // bytes.
                        byte bytes[] = new byte[fis.available()];
                        fis.read(bytes);
                        fis.close();

                        // Wakes the waiting thread when the image is complete or has failed; on
                        // failure it also clears background, which is checked below.
                        ImageObserver observer = new ImageObserver() {
                            public synchronized boolean imageUpdate(Image img,
                                    int infoflags, int x, int y, int width, int height) {
                                if((infoflags & ALLBITS) != 0) {
                                    notify();
                                    return false;
                                }
                                else if((infoflags & ABORT) != 0 || (infoflags & ERROR) != 0) {
                                    notify();
                                    background = null;
                                    return false;
                                }
                                else {
                                    return true;
                                }
                            }
                        };

                        // The lock is taken before loading starts, and imageUpdate is synchronized
                        // on the same object, so a notify cannot run before wait releases the
                        // lock.
                        synchronized(observer) {
                            background = Toolkit.getDefaultToolkit().createImage(bytes);

                            // A negative height means the image is not yet loaded; if it is
                            // already known, there is no wait.
                            if (background.getHeight(observer) < 0) {
                                // Waits without a timeout until the observer signals completion or
                                // failure.
                                observer.wait();
                            }

                            // background becomes null here only if the observer saw ABORT or
                            // ERROR.
                            if (background == null) {
                                 new GarverenGUIError(
                                    GarverenGUIConstants.get("str_file_is_not_a_gif_jpg_png_image_")
                                     + background_image);
                            }

                        }
                    } catch(FileNotFoundException x) {
                        background = null;
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + x.getMessage());
                    } catch(IOException x) {
                        background = null;
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + x.getMessage());
                    } catch(InterruptedException x) {
                        background = null;
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + x.getMessage());
                    }
                } else {
                    // A missing attribute clears any earlier background.
                    background = null;
                }
            } catch(ExceptionGarveren x) {
                new GarverenGUIError(x.getMessage());
            }

            // The repaint is queued on the event thread and runs even after an error.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();
                    }
            });
        }
    }

    /** Create cursors to be used on the network panel. */
    protected void createCursors() {
        // The first failing cursor stops the rest and one error is reported; cursors created
        // before it stay set.
        try {
            Toolkit tk = getToolkit();
            Point hotSpot;

            // Hot spot for drawing tools
            hotSpot = GarverenGUIConstants.TOOL_CURSORS_HOTSPOT;

            dcnCursor = tk.createCustomCursor(GarverenGUIConstants.DCN_CURSOR_IMAGE,
                hotSpot, "DCN Cursor");
            functionCursor = tk.createCustomCursor(GarverenGUIConstants.FUNCTION_CURSOR_IMAGE,
                hotSpot, "Function Cursor");
            ccnCursor = tk.createCustomCursor(GarverenGUIConstants.CCN_CURSOR_IMAGE,
                hotSpot, "CCN Cursor");
            ddnCursor = tk.createCustomCursor(GarverenGUIConstants.DDN_CURSOR_IMAGE,
                hotSpot, "DDN Cursor");
            utilCursor = tk.createCustomCursor(GarverenGUIConstants.UTIL_CURSOR_IMAGE,
                hotSpot, "UTIL Cursor");
            instanceCursor = tk.createCustomCursor(GarverenGUIConstants.INSTANCE_CURSOR_IMAGE,
                hotSpot, "INSTANCE Cursor");
            linkCursor = tk.createCustomCursor(GarverenGUIConstants.LINK_CURSOR_IMAGE,
                hotSpot, "LINK Cursor");

            // Hot spot for instance cursors
            hotSpot = GarverenGUIConstants.INSTANCE_CURSORS_HOTSPOT;

            instanceCollapseCursor = tk.createCustomCursor(GarverenGUIConstants.INSTANCE_COLLAPSE_CURSOR_IMAGE,
                hotSpot, "INSTANCE COLLAPSE Cursor");
            instanceExpandCursor = tk.createCustomCursor(GarverenGUIConstants.INSTANCE_EXPAND_CURSOR_IMAGE,
                hotSpot, "INSTANCE EXPAND Cursor");

            // Hot spot for interface node cursors.
            hotSpot = GarverenGUIConstants.INTERFACE_CURSORS_HOTSPOT;

            interfaceLeftCursor = tk.createCustomCursor(GarverenGUIConstants.INTERFACE_LEFT_CURSOR_IMAGE,
                hotSpot, "INTERFACE LEFT Cursor");
            interfaceRightCursor = tk.createCustomCursor(GarverenGUIConstants.INTERFACE_RIGHT_CURSOR_IMAGE,
                hotSpot, "INTERFACE RIGHT Cursor");

            // Hot spot for select and drag
            hotSpot = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
            selectCursor = tk.createCustomCursor(GarverenGUIConstants.SELECT_CURSOR_IMAGE,
                hotSpot, "SELECT Cursor");
            moveCursor = tk.createCustomCursor(GarverenGUIConstants.MOVE_CURSOR_IMAGE,
                hotSpot, "MOVE Cursor");

            // The hourglass uses the select hot spot as well
            hourglassCursor = tk.createCustomCursor(GarverenGUIConstants.HOURGLASS_CURSOR_IMAGE,
                hotSpot, "HOURGLASS Cursor");

            // Set last, so it stays null if any custom cursor fails.
            defaultCursor = Cursor.getDefaultCursor();
        }
        catch(Exception e) {
            new GarverenGUIError("NetworkPanel.createCursors",
                GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }

    /** Loads in a network and creates the required structures within.*/
    protected void loadNet(NetworkModel loadNet) {
        loadNet(loadNet, true);
    }

    protected void loadNet(NetworkModel loadNet, boolean flipDomainProperties) {
        // home is set before anything else, so getHome and getHomeClass see the new net even if
        // loading fails.
        home = loadNet;

        try {
            // Convert legacy link configuration attributes
            GarverenGUIUtils.convertLegacyLinkConfigurationAttributes(loadNet);

            // Extract domain properties from attributes
            readDomainAttributes();

            // Flip during load legacy domains
            if (projectFrame.isPre60() && flipDomainProperties) {
                // Flipping happens only when projectFrame reports isPre60 and the caller asks for
                // it.
                GarverenProjectFrame.flipNet(loadNet);
            }

            NodeList nl = loadNet.getNodes();
            for (COM.garveren.HAPI.Node n : nl) {
                // Output clones get no GUI node.
                if (isOutputClone(n)) {
                    continue;
                }
                Node mynode = createNodeFromAPINode(n);
                // An unknown node kind gets no GUI node; it is reported and loading goes on.
                if (mynode != null) {
                    this.nodeList.add(mynode);
                    if (home instanceof COM.garveren.HAPI.Class) {
                        // Interface types apply only when the home network is a class.
                        mynode.setInterfaceType();
                    }
                    isEmpty(false);
                }
                else {
                    // this node type is not among the known set...
                    new GarverenGUIError("NetworkPanel.loadNet", GarverenGUIConstants.get("str_unkown_node_class"));
                }
            }
            // Links are built in a second pass, after every node has been created.
            for (COM.garveren.HAPI.Node n : nl) {
                createLinksFor(n);
            }

        }
        catch (Exception ex) {
            // Seems we couldn't read in the net.
            new GarverenGUIError(ex);
            // Nodes created before the failure stay in the panel; only the grid settings are
            // reset.
            snapToGrid = true;
            showGrid = false;
        }
        // These steps run whether or not loading succeeded.
        readNodeAttributes();
        updateButtonAndMenuStates();

        setGraphicsSize();
    }
}
