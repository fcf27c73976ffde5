package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.zoom.ZoomableComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * A GUI representation of a junction tree (extension of HAPI)
 */
public class JunctionTree extends JPanel implements ZoomableComponent {

    /**
     * The underlying HAPI junction tree
     */
    private JunctionTreeModel model;
    /**
     * The selection listener
     */
    private CliqueSelectionListener selectionListener;
    /**
     * List of junction tree listeners
     */
    private LinkedList<JunctionTreeListener> jtListeners;
    /**
     * Index in the junction tree browser
     */
    private int index = 0;
    /**
     * StatusBar of the selected clique
     */
    private JunctionTreeStatusBar statusBar;
    /**
     * Current zoom scale factor
     */
    private double scaleFactor = 1;
    /**
     * Identity flag of this junction tree; passed on to paintConflictBar(), which then draws no conflict bar
     */
    private boolean isID = false;
    /**
     * The cliques currently in state "selected"
     */
    private LinkedList<Clique> selectedCliques = null;

    /**
     * Constructor
     *
     * @param jt    the underlying junction tree for the node
     * @param index the index of the GUI node
     */
    public JunctionTree(COM.garveren.HAPI.JunctionTree jt, int index) throws ExceptionGarveren {
        this(jt, index, false);
    }

    /**
     * Constructor
     *
     * @param jt    the underlying junction tree for the node
     * @param index the index of the GUI node
     * @param show  whether to print the junction tree
     */
    public JunctionTree(COM.garveren.HAPI.JunctionTree jt, int index, boolean show) throws ExceptionGarveren {
        // The layout walks the clique tree through getModel() and places every clique itself, so
        // only cliques reachable from the model's root get positioned.
        super(new JunctionTreeLayout());
        this.model = new JunctionTreeModel(jt);
        this.index = index;

        // if we are not using themes we set background to white
        if (!SettingsParser.getPreferences().useTheme) {
            setBackground(Color.white);
        }

        // create the cliquelistener
        initSelectionListener();

        // creating and adding GUI model of JunctionTree to this panel
        addCliques(model.getRoot(), show);

        // in case jt becomes active later - creating listener list
        jtListeners = new LinkedList<JunctionTreeListener>();

        // if not, as default there are no active cliques
        selectedCliques = new LinkedList<Clique>();

        // adding mouselistener
        addMouseListener(new MouseAdapter() {
            // A click on the panel background clears the whole selection and still notifies
            // listeners, which then receive an empty NodeList.
            public void mouseClicked(MouseEvent e) {
                // Remove marks from selected cliques
                for (Clique c : selectedCliques) {
                    c.setSelected(false);
                }

                selectedCliques.clear();

                try {
                    fireSelectionChanged(selectedCliques);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
            }
        });

        // initialize the status bar
        statusBar = new JunctionTreeStatusBar(this);
    }


    /**
     * Initializing a selection listener and adding it to all GUI cliques
     */
    private void initSelectionListener() {
        selectionListener = new CliqueSelectionListener() {
            // Other event ids are ignored, with no repaint.
            public void selectionChanged(CliqueEvent e) {
                // event id 0: single selection, 1: multiple selection
                if ((e.getID() == 0) ||
                        (e.getID() == 1)) {


                    Clique src = (Clique) e.getSource();

                    try {
                        // If we have a SINGLE selection, we need to deselect all
                        // the other nodes

                        if (e.getID() == 0) {
                            // src is skipped since it is marked selected again below; clearing
                            // afterwards leaves a single selection holding exactly one clique.
                            for (Clique c : selectedCliques) {
                                // Don't want to deselect the new selected clique
                                if (c != src) {
                                    c.setSelected(false);
                                }
                            }

                            // Then clean up the list and add the new selected clique
                            selectedCliques.clear();
                        }

                        src.setSelected(true);
                        // In a multiple selection the clique is appended after the earlier ones,
                        // so getFirst() in makeActiveCliqueRoot returns the earliest clique still
                        // selected.
                        selectedCliques.add(src);

                        fireSelectionChanged(selectedCliques);
                    } catch (Exception exc) {
                        new GarverenGUIError(exc);
                    }
                    // Repaint runs even when notifying listeners failed, so selection marks
                    // already set become visible.
                    repaint();
                }
            }
        };
    }

    /**
     * Sets identities flags on entire tree: cliques and separators
     *
     * @param isID the new identity flag
     * @throws ExceptionGarveren if the underlying junction tree cannot be updated
     */
    public void setID(boolean isID) throws ExceptionGarveren {
        this.isID = isID;
        model.setID(isID);
        // do the following to update the identity markers
        model.getRoot().setID(isID);
        // Re-rooting at the current root rebuilds the child components so the new identity markers
        // appear.
        setRoot(model.getRoot());
    }

    /**
     * Sets the index of the junction tree (used for displaying the number of the junction tree in the junction tree
     * browser)
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the root as the parameter
     *
     * @param root the new root
     */
    public void setRoot(Clique root) throws ExceptionGarveren {
        // The evidence mode is read from the old root before the model switches roots; it is then
        // copied onto the new root together with the current zoom, so both carry over.
        int evidenceMode = getRoot().getEvidenceMode();

        model.setRoot(root);
        // All components, links included, are dropped and re-added from the new root; the rebuilt
        // cliques are not marked printable.
        removeAll();
        addCliques(model.getRoot());

        getRoot().setScaleFactor(scaleFactor);
        getRoot().setEvidenceMode(evidenceMode);

        // The panel takes the layout's preferred size, and computing it repositions every clique.
        setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
    }

    /**
     * Gets the root of the junction tree
     */
    public Clique getRoot() {
        return model.getRoot();
    }

    /**
     * Get underlying HAPI junction tree
     */
    public COM.garveren.HAPI.JunctionTree getAPIJunctionTree() {
        return model.getAPIJunctionTree();
    }

    /**
     * Returns the name in the junction tree browser
     */
    public String getName() {
        // For index 3 this gives "- 3 -".
        return "- " + index + " -";
    }

    /**
     * Returns the number of the junction tree in the junction tree browser
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the model of the GUI junction tree
     *
     * @return the model of the GUI junction tree
     */
    public JunctionTreeModel getModel() {
        return model;
    }

    /**
     * Write msg in statusbar of clique members
     *
     * @param msg Message
     */
    public void writeStatus(String msg) {
        statusBar.writeText(msg);
    }

    /**
     * Adding cliques recursively to panel - dst must be the root's GUI representation
     *
     * @param dst the root GUI clique
     */
    private void addCliques(Clique dst) {
        addCliques(dst, false);
    }

    /**
     * Adding cliques recursively to panel - dst must be the root's GUI representation
     *
     * @param dst  the root GUI clique
     * @param show whether to render the junction tree for printing
     */
    private void addCliques(Clique dst, boolean show) {
        // Each clique's link is added right after it, then its children in order, so every clique
        // reachable from dst becomes a component of this panel.
        add(dst);
        // adding a selection listener clique
        dst.addSelectionListener(selectionListener);
       	if (show) {
       		dst.setPrintable();
       	}

        // if this clique has a link it must be added
        if (dst.getLink() != null) {
            add(dst.getLink());
        }

        // no need to continue if it is a leaf
        if (dst.getChildren() == null) {
            return;
        }

        // otherwise the (recursive) adding continues
        for (Clique c : dst.getChildren()) {
            addCliques(c, show);
        }
    }

    /**
     * Adds a listener to the junction tree listener list
     *
     * @param jtl JunctionTreeListener to add
     * @see JunctionTreeListener
     */
    public void addJunctionTreeListener(JunctionTreeListener jtl) {
        // if not contained from before
        if (!jtListeners.contains(jtl)) {
            jtListeners.add(jtl);
        }
    }

    /**
     * Removes a listener from the junction tree listener list
     *
     * @param jtl JunctionTreeListener to remove
     * @see JunctionTreeListener
     */
    public void removeJunctionTreeListener(JunctionTreeListener jtl) {
        jtListeners.remove(jtl);
    }

    /**
     * Fires when something in this junction tree has changed
     *
     * @param source which clique was selected
     * @see JunctionTreeEvent
     * @see JunctionTreeListener
     */
    protected void fireSelectionChanged(LinkedList<Clique> source) throws ExceptionGarveren {
        // list to contain the nodes of the cliques
        NodeList nl = new NodeList();

        // adding nodes of the cliques
        for (Clique c : source) {
            // A node shared by several selected cliques is inserted once; an empty source gives an
            // empty NodeList.
            for (COM.garveren.HAPI.Node n : c.getMembers()) {
                // inserting node only if it isn't already in list
                if (!nl.contains(n)) {
                    nl.add(n);
                }
            }
        }

        // Event id 0; listeners are called in registration order.
        JunctionTreeEvent e = new JunctionTreeEvent(this, 0, nl);

        // processing event to all listeners
        Iterator it = jtListeners.iterator();

        // The list is iterated live, so a listener must not add or remove junction tree listeners
        // from stateChanged, or the LinkedList iterator throws ConcurrentModificationException.
        while (it.hasNext()) {
            JunctionTreeListener tmp = (JunctionTreeListener) it.next();
            tmp.stateChanged(e);
        }
    }


    public double getScaleFactor() {
        return this.scaleFactor;
    }


    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        // Layout gaps, clique sizes and bounds are all rescaled here, so they change together.
        invalidate();
        ((JunctionTreeLayout) this.getLayout()).setScaleFactor(scaleFactor);
        this.model.getRoot().setScaleFactor(scaleFactor);
        this.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
        validate();
    }

    /**
     * Changes active cliques to root of this junction tree
     *
     * @return Clique which has been set as root (not necessarily the active clique)
     * @see GarverenGUIUtils
     */
    public Clique makeActiveCliqueRoot() throws ExceptionGarveren {
        // The first selected clique becomes the root; with nothing selected getFirst() throws
        // NoSuchElementException.
        this.setRoot(this.selectedCliques.getFirst());
        update();
        return this.model.getRoot();
    }

    public double getConflict() throws ExceptionGarveren {
        return model.getConflict();
    }

    public double getMaxConflict() throws ExceptionGarveren {
        return model.getRoot().getModel().getMaxConflict();
    }


    /**
     * Get all nodes contained in this junction tree
     *
     * @return the NodeList of all nodes in this junction tree.
     */
    public NodeList getNodes() throws ExceptionGarveren {
        return model.getNodes();
    }

    /**
     * Retrieves the selected cliques
     *
     * @return A LinkedList of selected cliques
     */
    public LinkedList<Clique> getSelected() {
        // Returns a copy, so callers cannot change the selection through it.
        return new LinkedList<Clique>(selectedCliques);
    }

    /**
     * Retrieves the junction trees JunctionTreeStatus bar.
     *
     * @return The StatusBar
     */
    protected JunctionTreeStatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Returns the number of cliques in tree
     */
    protected int getNumberOfCliques() {
        return this.model.getNumberOfCliques();
    }

    /**
     * Sets the evidence mode for this junction tree
     *
     * @param mode the evidence mode
     */
    public void setEvidenceMode(int mode) {
        model.getRoot().setEvidenceMode(mode);
        update();
    }

    /**
     * Updates this junction tree
     */
    public void update() {
        revalidate();
        repaint();
    }

    /**
     * Gets the maximum clique width
     *
     * @return The maximum clique width
     */
    public int getMaxCliqueWidth() {
        LinkedList widths = new LinkedList();

        model.getRoot().getMaxCliqueWidth(widths, 0);

        // An empty width list yields 0.
        int max = 0;

        for (Integer i : (LinkedList<Integer>) widths) {
            max = Math.max(max, i.intValue());
        }

        return max;
    }

    /**
     * Return the depth of this junction tree
     *
     * @return The depth of the tree
     */
    public int getTreeDepth() throws ExceptionGarveren {
        return this.getModel().getDepth();
    }

    public static void paintConflictBar(Graphics g, double conflict, double maxConflict, int w, int h, boolean evidencePropagated) {
        final int border = 4;
        // The scale runs from -maxLabel to +maxLabel, one above the integer part of maxConflict;
        // 2.7 gives 3, so the labels read -3, 0, 3.
        int maxLabel = 1 + (int) maxConflict;
        // The bar area is w less 4 px on each side; w=100 gives barW=92.
        int barW = w - (int) Math.rint(2 * border);

        g.setColor(Color.black);

      
        // When true, only the background is filled: no bar, markers or labels.
        if (evidencePropagated) {
            g.setColor(UIManager.getDefaults().getColor("Panel.background"));
            g.fillRect(0, 0, w, h);
        } else {

            // Infinite conflicts are not displayed as bars.
            if (maxConflict < Double.POSITIVE_INFINITY) {

                // Zero conflict means a black bar.
                if (conflict != 0) {
                    // The bar starts at the centre and runs right for positive, left for negative
                    // conflict, by (barW/2)*conflict/maxLabel px; w=100, conflict 1.5 and maxLabel
                    // 3 give 23 px, so x runs from 50 to 73.
                    int downX = Math.max(w / 2, w / 2 + (int) Math.rint((barW / 2) * conflict / maxLabel));
                    int upX = Math.min(w / 2, w / 2 + (int) Math.rint((barW / 2) * conflict / maxLabel));
                    for (int i = upX; i < downX; i++) {
                        int r;
                        if (i < w / 2) {
                            // Left of centre, green stays 255 and red falls with distance, shading
                            // from yellow to green. The int division happens before rint: 23 px
                            // out gives 255*23/46=127, so r=127. Clamping keeps Color's 0..255
                            // range, outside which its constructor throws.
                            r = (int) Math.max(0, Math.min(255, Math.rint(255 - 255 * Math.abs(i - w / 2) / (barW / 2))));
                        } else {
                            r = 255;
                        }
                        int v;
                        if (i > w / 2) {
                            // Right of centre, red stays 255 and green falls, shading from yellow
                            // to red.
                            v = (int) Math.max(0, Math.min(255, Math.rint(255 - 255 * (i - w / 2) / (barW / 2))));
                        } else {
                            v = 255;
                        }
                        g.setColor(new Color(r, v, 0));
                        // The bar is h/2.5 tall; h=20 gives 8 px, ending on the base line.
                        g.drawLine(i, 0, i, (int) Math.rint(h / 2.5));
                    }
                    g.setColor(Color.black);
                }

                // Draw the base line.
                g.drawLine(border, (int) Math.rint(h / 2.5), w - border, (int) Math.rint(h / 2.5));

                // Draw the 3 markers.
                for (int i = 0; i < 3; i++) {
                    // Markers sit at border, centre and w-border, and reach down to h/2.
                    g.drawLine(border + (int) Math.rint(i * (w - border * 2) / 2.0), 0, border + (int) Math.rint(i * (w - border * 2) / 2.0), (int) Math.rint(h / 2));
                }

                // Draw the small numbers at -x, 0, and x.
                g.setFont(g.getFont().deriveFont(9.0f));
                // Labels sit 2 px above the bottom; the max label is right-aligned at w-border.
                g.drawString("-" + maxLabel, border, h - 2);
                String zero = "0";
                g.drawString(zero, (w - SwingUtilities.computeStringWidth(g.getFontMetrics(), zero)) / 2, h - 2);
                String max = maxLabel + "";
                g.drawString(max, w - border - SwingUtilities.computeStringWidth(g.getFontMetrics(), max), h - 2);

            } else {

                // The maximum conflict is infinite - only a text label is drawn

                g.setFont(g.getFont().deriveFont(9.0f));
                String msg = "";
                // A finite conflict leaves msg empty, so no visible text is drawn. A NaN
                // maxConflict also lands in this branch, since the comparison above is false.
                if (conflict == Double.NEGATIVE_INFINITY) {
                    msg = msg + "-infinify";
                }
                if (conflict == Double.POSITIVE_INFINITY) {
                    msg = msg + "infinify";
                }
                g.drawString(msg, border, h - 5);

            }
        }
    }

    /**
     * The statusbar at the bottom of a junction tree
     *
     * @see JunctionTree
     */
    class JunctionTreeStatusBar extends JPanel {
        private JunctionTree tree;

        private JTextField msg;
        private JunctionTreeConflictBar conflictBar;

        public JunctionTreeStatusBar(JunctionTree jt) {
            super(new BorderLayout());
            // setting reference to underlying junction tree
            this.tree = jt;

            this.conflictBar = new JunctionTreeConflictBar(this.tree);
            this.conflictBar.setBorder(BorderFactory.createLoweredBevelBorder());

            this.add(this.conflictBar, BorderLayout.EAST);

            msg = new JTextField();
            msg.setEditable(false);
            // Disabled text would otherwise be grey; the black disabled colour below keeps it
            // readable.
            msg.setEnabled(false);

            msg.setBorder(BorderFactory.createLoweredBevelBorder());
            msg.setDisabledTextColor(Color.black);

            // Added without a constraint, the field takes BorderLayout.CENTER and fills the width
            // left of the conflict bar.
            this.add(msg);
        }

        public void clearText() {
            msg.setText("");
        }

        public void writeText(String text) {
            msg.setText(text);
        }
    }

    private class JunctionTreeConflictBar extends JPanel {
        private JunctionTree tree;
        private int width = 100;
        private int height = 20;

        public JunctionTreeConflictBar(JunctionTree jt) {
            this.tree = jt;

            // Registered explicitly because getToolTipText is overridden rather than set with
            // setToolTipText, which is what registers a component otherwise.
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public Dimension getPreferredSize() {
            return new Dimension(width, height);
        }

        public String getToolTipText() {
            try {
                double conf = this.tree.getConflict();
                boolean isNull = false;

                // Conflicts within 0.001 of zero are flagged to printDouble through isNull.
                if (Math.abs(conf) < 0.001) {
                    isNull = true;
                }

                return GarverenGUIConstants.get("CONFLICT_LABEL") + GarverenGUIUtils.printDouble(conf, 3, isNull);
            } catch (Exception eh) {
            }

            // Any failure reading the conflict yields empty tip text.
            return "";
        }

        public void paintComponent(Graphics g) {
            // The background is filled first so nothing of the previous paint remains when
            // paintConflictBar draws nothing.
            g.setColor(UIManager.getDefaults().getColor("Panel.background"));

            g.fillRect(0, 0, getWidth(), getHeight());

            try {
                if (this.tree.getModel().cgEvidenceIsPropagated()) {
                    // After CG evidence propagation only the blank background shows.
                    JunctionTree.paintConflictBar(g, 0, 0, getWidth(), getHeight(), true);
                } else {
                    // isID is passed as the evidencePropagated flag, so an identity-flagged tree
                    // shows no bar.
                    JunctionTree.paintConflictBar(g, this.tree.getConflict(), this.tree.getMaxConflict(), getWidth(), getHeight(), isID);
                }
            } catch (ExceptionGarveren eh) {
            }
        }
    }
}
