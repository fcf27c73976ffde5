/*
 * Shows a decision node's policy table in a read-only, draggable internal frame during run mode.
 * The constructor looks the node up in the belief bar panel's domain and builds a PoliciesPanel
 * only for a decision node. That panel collapses the columns for parent states whose belief is
 * zero, or whose entered finding is zero while propagation is pending. Each paint and each policy
 * update call updateApiNode, which looks the node up again by name, shows an "evidence entered"
 * message once evidence is on the node, and rebuilds the table when the node object changes. Mouse
 * listeners on the frame and its tables share mouseX/mouseY, so a press followed by a drag moves
 * the window.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.PaintEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class RunModePoliciesWindow extends JInternalFrame {

    /**
     * GUI-side node; it supplies the name, the title source, the centre point, and the place where
     * the window location is stored.
     */
    Node node;

    /**
     * Node from the current domain; updateApiNode replaces it whenever the lookup returns a
     * different object.
     */
    DiscreteNode apiNode;
    GarverenProjectFrame project;

    /**
     * Null while the evidence message or the empty panel from setNotAlive is shown; updateApiNode
     * tests it to decide whether to rebuild.
     */
    PoliciesPanel panel;

    /**
     * Cleared when the user closes the frame; the frame is only hidden, so it can be shown again.
     */
    boolean display = true;
    /**
     * Last size the user gave the frame, and the upper bound updateSize applies; starts at 500 x
     * 400.
     */
    Dimension mySize = new Dimension(500, 400);
    /**
     * Pointer position at the last press, in the pressed component's coordinates; the drag handler
     * measures movement from it.
     */
    int mouseX = 0;
    int mouseY = 0;

    /**
     * Keeps the window in step when a policy changes by running the same refresh that paint runs.
     */
    BeliefBarPanel.PolicyUpdateListener myUpdateListener = new BeliefBarPanel.PolicyUpdateListener() {
        public void policyUpdated() {
            updateApiNode();
        }
    };

    /**
     * For a node that isn't a DiscreteDecisionNode, the frame keeps its default content and gets
     * no close or mouse handling. The cast of the domain node throws ClassCastException if that
     * node isn't discrete.
     */
    public RunModePoliciesWindow(Node node, GarverenProjectFrame proj) throws ExceptionGarveren {
        super(GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0), true, true);
        setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));
        this.node = node;
        this.project = proj;

        BeliefBarPanel beliefBarPanel = proj.getBeliefBarPanel();
        beliefBarPanel.getDomain();

        addComponentListener(
                new ComponentAdapter() {
                    public void componentMoved(ComponentEvent e) {
                        // Stores the new position on the node so it can be reused.
                        RunModePoliciesWindow.this.node.setPoliciesWindowLocation(e.getComponent().getLocation());
                        RunModePoliciesWindow.this.repaint();
                    }

                    public void componentResized(ComponentEvent e) {
                        mySize = RunModePoliciesWindow.this.getSize();
                    }
                });

        apiNode = (DiscreteNode) beliefBarPanel.getDomainNodeFor(node.getAPINode());

        setBackground(Color.white);

        if (apiNode instanceof DiscreteDecisionNode) {

            panel = new PoliciesPanel();
            setContentPane(panel);

            // pack must come first because updateSize reads the packed preferred height.
            pack();
            updateSize();
            updateApiNode();

            // Centres the frame on the node: a node centred at (300, 200) with a 200 x 100 frame
            // gives location (200, 150).
            setLocation(new Point((int) (node.center.x - getWidth() / 2.0), (int) (node.center.y - getHeight() / 2.0)));

            setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);

            addInternalFrameListener(
                    new InternalFrameAdapter() {
                        public void internalFrameClosing(InternalFrameEvent e) {
                            display = false;
                        }
                    });

            addMouseListener(new PolicyMouseListener());
            // Each direct child of the frame also gets the click/press listener, so clicks there
            // raise the frame and record the press point too.
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].addMouseListener(new PolicyMouseListener());
            }
        }

    }

    /**
     * The width cap is 75 pixels per true CPT column plus 75, so 4 columns give 375; the height
     * cap is the preferred height. The size is the smaller of cap and mySize on each axis, so the
     * default 500 x 400 with those 4 columns gives a width of 375. Without a panel, mySize itself
     * is the cap.
     */
    protected void updateSize() {
        Dimension max = panel != null ?
                new Dimension((int) ((panel.nodeTable.getCPT().getTrueColumnCount()) * 75) + 75, (int) getPreferredSize().height) : mySize;
        Dimension preferred = new Dimension(Math.min(max.width, mySize.width), Math.min(max.height, mySize.height));

        setMaximumSize(max);
        setMinimumSize(new Dimension(100, 50));
        setSize(preferred);
    }

    /**
     * Replaces the table with an empty panel; a later updateApiNode with no evidence on the node
     * rebuilds the table, because panel is then null.
     */
    protected void setNotAlive() {
        panel = null;
        setContentPane(new JPanel());
    }

    protected void updateApiNode() {
        try {
            BeliefBarPanel beliefBarPanel = project.getBeliefBarPanel();
            Domain domain = beliefBarPanel.getDomain();
            DiscreteNode oldApiNode = apiNode;
            // Looked up by name because the domain may now hold a different node object; a node
            // that isn't a decision node throws here, and the catch below reports it.
            apiNode = (DiscreteDecisionNode) domain.getNodeByName(node.getName());

            setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0));

            // Once evidence is on the node, the table gives way to a message panel that can still
            // be dragged, and the method returns without the repaint below.
            if (apiNode.evidenceIsEntered() && panel != null) {
                panel = null;
                JPanel evPanel = new JPanel();
                evPanel.add(new JLabel(GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered")));
                evPanel.addMouseMotionListener(new PolicyMouseMotionListener());
                evPanel.addMouseListener(new PolicyMouseListener());
                setContentPane(evPanel);
                return;
            } else if (oldApiNode != apiNode || (!apiNode.evidenceIsEntered() && panel == null)) {
                panel = new PoliciesPanel();
                setContentPane(panel);
            }

            // This runs from paint(), so the main frame is repainted only when the current event
            // is not a paint, an invocation or a drag. That way a repaint request does not produce
            // another one, and a drag does not repaint the whole main frame at every step.
            AWTEvent ev = EventQueue.getCurrentEvent();
            if (ev != null && !(ev instanceof PaintEvent) && !(ev instanceof InvocationEvent) && !(ev.getID() == MouseEvent.MOUSE_DRAGGED)) {
                Garveren.mainFrame.repaint();
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Refreshes from the domain before each paint, so the shown state follows the domain without
     * any other notification.
     */
    public void paint(Graphics g) {
        updateApiNode();
        super.paint(g);
    }

    /**
     * Read-only view of the node's table: editing is disabled, the header and state table
     * listeners are removed, and the window's own click and drag listeners are added in their
     * place.
     */
    protected class PoliciesPanel extends JPanel {

        public NodeTable nodeTable = null;

        public PoliciesPanel() {

            try {
                nodeTable = new NodeTable(null, apiNode);
                if (nodeTable.getExpressionTable() != null) {
                    nodeTable.getExpressionTable().setEnabled(false);
                }
                nodeTable.getTable().setEnabled(false);

                nodeTable.getStateTable().setEnabled(false);
                nodeTable.getStateTable().setCellSelectionEnabled(false);

                // Remove all the mouse listeners from the table headers
                // and node table, so the table cannot be edited inside
                // the policies window.

                MouseListener[] mlis1 = nodeTable.getCPT().getTableHeader().getMouseListeners();
                for (MouseListener mli : mlis1) {
                    nodeTable.getCPT().getTableHeader().removeMouseListener(mli);
                }

                MouseListener[] mlis2 = nodeTable.getStateTable().getTableHeader().getMouseListeners();
                for (MouseListener mli : mlis2) {
                    nodeTable.getStateTable().getTableHeader().removeMouseListener(mli);
                }

                MouseListener[] mlis3 = nodeTable.getStateTable().getMouseListeners();
                for (MouseListener mli : mlis3) {
                    nodeTable.getStateTable().removeMouseListener(mli);
                }

                MouseMotionListener [] mmlis1 = nodeTable.getCPT().getTableHeader().getMouseMotionListeners();                
                for (MouseMotionListener mmli : mmlis1) {
                    nodeTable.getCPT().getTableHeader().removeMouseMotionListener(mmli);
                }

                MouseMotionListener [] mmlis2 = nodeTable.getStateTable().getTableHeader().getMouseMotionListeners();
                for (MouseMotionListener mmli : mmlis2) {
                    nodeTable.getStateTable().getTableHeader().removeMouseMotionListener(mmli);
                }

                MouseMotionListener [] mmlis3 = nodeTable.getStateTable().getMouseMotionListeners();
                for (MouseMotionListener mmli : mmlis3) {
                    nodeTable.getStateTable().removeMouseMotionListener(mmli);
                }

                this.setLayout(new GridLayout(1, 1));
                this.add(nodeTable);

                this.addMouseListener(new PolicyMouseListener());
                this.addMouseMotionListener(new PolicyMouseMotionListener());
                nodeTable.getTable().addMouseListener(new PolicyMouseListener());
                nodeTable.getTable().addMouseMotionListener(new PolicyMouseMotionListener());
                nodeTable.getStateTable().addMouseListener(new PolicyMouseListener());
                nodeTable.getStateTable().addMouseMotionListener(new PolicyMouseMotionListener());
                nodeTable.getCPT().getTableHeader().addMouseListener(new PolicyMouseListener());
                nodeTable.getCPT().getTableHeader().addMouseMotionListener(new PolicyMouseMotionListener());

                // The last node of the table's node list is dropped, and the rest are the parents
                // whose states index the columns. size is the product of their state counts, which
                // is the number of columns.
                NodeList parents = apiNode.getTable().getNodes();
                parents.removeLast();

                int size = 1;
                for (Iterator it = parents.iterator(); it.hasNext();) {
                    size *= ((DiscreteNode) it.next()).getNumberOfStates();
                }
                int nodeIndex = 0;
                int step = 1;
                // Walks the parents from last to first; step is the product of the state counts
                // already walked, so the last parent varies fastest across the columns. For
                // parents A (2 states) and B (3 states), size is 6. B has step 1, so a zero on B's
                // state 1 collapses 1..2 and 4..5 with index 0. A then has step 3, so a zero on
                // A's state 0 collapses 0..3 with index 1.
                DiscreteNode currentNode = (parents.size() > 0 ? (DiscreteNode) parents.removeLast() : null);
                Domain dom = project.getBeliefBarPanel().getDomain();
                COM.garveren.HGUI.NodeTableColumnModel model = (COM.garveren.HGUI.NodeTableColumnModel) nodeTable.getCPT().getTableHeader().getColumnModel();
                while (currentNode != null) {
                    int currentNumber = currentNode.getNumberOfStates();
                    for (int i = 0; i < currentNumber; i++) {
                        // With nothing left to propagate the beliefs are current and are used;
                        // otherwise the entered findings decide which states count as zero.
                        boolean b = (!dom.evidenceToPropagate() && !dom.tablesToPropagate() ? true : false);
                        if (b ? currentNode.getBelief(i) == 0 : currentNode.getEnteredFinding(i) == 0) {
                            for (int j = 0; j < size; j += currentNumber * step) {
                                model.collapsedColumns.add(new COM.garveren.HGUI.NodeTableColumnModel.Collapse(j + i * step, j + (i + 1) * step, nodeIndex));
                            }
                        }
                    }
                    step *= currentNumber;
                    currentNode = (parents.size() > 0 ? (DiscreteNode) parents.removeLast() : null);
                    ++nodeIndex;
                }
                // Resized after collapsing so the column widths reflect the collapsed ranges.
                nodeTable.resizeTable();
                nodeTable.revalidate();
                nodeTable.repaint();

            } catch (ExceptionGarveren e) {
                System.err.println(e);
                new GarverenGUIError(e);
            }

        }

    }

    /**
     * A click raises the frame; a press stores the point the drag handler measures from.
     */
    protected class PolicyMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            moveToFront();
        }

        public void mousePressed(MouseEvent e) {
            mouseX = e.getX();
            mouseY = e.getY();
        }

    }

    protected class PolicyMouseMotionListener extends MouseMotionAdapter {

        int x, y;

        /**
         * Moves the frame by the pointer's offset from the press point; the component moves with
         * the frame, so the offset stays relative to it. A window at (100, 50), pressed at (10,
         * 10) and dragged to (30, 15), moves to (120, 55). Right-button drags are ignored.
         */
        public void mouseDragged(MouseEvent e) {

            if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
                return;
            }

            x = (int) (RunModePoliciesWindow.this.getLocation().getX() + (e.getX() - RunModePoliciesWindow.this.mouseX));
            y = (int) (RunModePoliciesWindow.this.getLocation().getY() + (e.getY() - RunModePoliciesWindow.this.mouseY));
            RunModePoliciesWindow.this.setLocation(x, y);

        }

    }

}
