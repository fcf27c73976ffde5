package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JDesktopPane;

/**
 * Graphical representation of a Bayesian Network.
 */
public class NetworkPanel
    extends JDesktopPane
    implements MouseListener, MouseMotionListener, MouseWheelListener {

    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------

    // --------------------------------------------------------------------------
    // Node list
    // --------------------------------------------------------------------------
    
    /**
     * The nodes in the network.
     */
    public ListOfNodes nodeList = new ListOfNodes();

    /**
     * The list of selected nodes.
     */
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    /**
     * The list of text labels.
     */
    private List<TextLabel> textLabels = new ArrayList<TextLabel>();

    /**
     * The list of selected text labels.
     */
    private List<TextLabel> selectedTextLabels = new ArrayList<TextLabel>();


    /**
     * Clones of nodes created from API nodes, used in run mode for nodes
     * shown outside the current instance.
     */
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /**
     * Copy/paste buffer.
     */
    private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();


    // --------------------------------------------------------------------------
    // Link List
    // --------------------------------------------------------------------------

    /**
     * List of all links between nodes in the model.
     */
    protected LinkedList<Link> linkList = new LinkedList<Link>();

    /**
     * List of selected links.
     */
    protected LinkedList<Link> selectedLinks = new LinkedList<Link>();


    /**
     * Layout options.
     */
    protected Dimension grid = new Dimension();

    protected double scaleFactor = 1;

    /**
     * Whether table views are shown for nodes.
     */
    private boolean showTables = false;


    /**
     * The frame this panel belongs to.
     */
    protected GarverenNetworkFrame projectFrame = null;


    /**
     * The home network model.
     */
    protected NetworkModel home = null;


    /**
     *
     * For copy and paste labels
     *
     */
    private static List<TextLabel> textLabelBuffer = new ArrayList<TextLabel>();

    /**
     *
     * variable to track if the cut action has been done -
     * if true, on paste text labels should be eliminated from the buffer list
     *
     */
    private static boolean cutAction = false;


    private Rectangle boundingBox = null;

    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    public void pasteBufferedTextLabels() {

        // nothing to paste, or in run mode
        if ((textLabelBuffer.size() == 0) || projectFrame.runMode) {
            return;
        }
        for (final TextLabel bufferedTextLabel : textLabelBuffer) {
            if (bufferedTextLabel != null) {
                final NetworkModel home = getHome();
                // A fresh id is taken on every pass. The previous copy is already in textLabels,
                // so two labels pasted together never get the same id.
                final TextLabel newTextLabel = new TextLabel(home, getMaxTextLabelID(),
                                                             bufferedTextLabel.getTextArea().getFont(),
                                                             bufferedTextLabel.foregroundColor, bufferedTextLabel.backgroundColor,
                                                             bufferedTextLabel.getLocation().x, bufferedTextLabel.getLocation().y, bufferedTextLabel.getWidth(), bufferedTextLabel.getHeight(), this);
                newTextLabel.setText(bufferedTextLabel.getText());
                // The position is checked against textLabels, which already holds the labels
                // pasted earlier in this loop. Copies pasted together therefore step past each
                // other instead of stacking.
                Point validPosition = getValidTextLabelPosition(newTextLabel);
                newTextLabel.setLocation(validPosition);
                newTextLabel.enableBorder(true);
                newTextLabel.setVisible(true);
                add(newTextLabel);
                // The label must be registered here, before the next pass, so the id and collision
                // checks on that pass can see it.
                textLabels.add(newTextLabel);
                newTextLabel.updateAttributes(home);
            }
        }
        // The count is taken before a cut empties the buffer. It counts every buffer slot,
        // including null entries that were skipped.
        final int numberOfPastedTextLabels = textLabelBuffer.size();
        // After a cut the buffer is emptied, so the labels can be pasted only once. After a copy
        // they stay and can be pasted again.
        if (cutAction) {
            textLabelBuffer.clear();
            cutAction = false;
        }
        // update buttons and menu items states
        updateButtonAndMenuStates();
        GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
        // The status line is written only when no nodes are buffered.
        if (nodeBuffer.isEmpty()) {
            if (numberOfPastedTextLabels == 1) {
                writeStatus("Text Label pasted from clipboard");
            } else {
                writeStatus(numberOfPastedTextLabels + " Text Labels pasted from clipboard");
            }
        }
        containsUnsavedChanges(true);
    }

    /**
     * Returns one more than the highest id in use, so a new label never reuses an id. Example: ids
     * 3 and 7 give 8. An empty list gives 1, and if every id is negative the loop never raises
     * max, so 1 is returned as well.
     */
    private int getMaxTextLabelID() {
        if (textLabels.size() == 0) {
            return 1;
        }
        int max = 0;
        for (final TextLabel currentTextLabel : textLabels) {
            if (max <= currentTextLabel.getId()) {
                max = currentTextLabel.getId() + 1;
            }
        }
        if (max == 0) {
            return 1;
        }
        return max;
    }

    /**
     * Moves the label diagonally by 20 pixels until no existing label has exactly the same
     * top-left corner. Example: with labels at (100,50) and (120,70), a label pasted at (100,50)
     * ends at (140,90). Labels that only overlap do not count as collisions. The loop ends because
     * there are only finitely many labels to match.
     */
    private Point getValidTextLabelPosition(final TextLabel pastedTextLabel) {
        while (collisionPresent(pastedTextLabel)) {
            pastedTextLabel.setLocation(pastedTextLabel.getLocation().x + 20, pastedTextLabel.getLocation().y + 20);
        }
        return pastedTextLabel.getLocation();
    }

    /**
     * Only exact equality of both coordinates counts as a collision.
     */
    private boolean collisionPresent(final TextLabel pastedTextLabel) {
        for (final TextLabel currentTextLabel : textLabels) {
            if ((currentTextLabel.getLocation().x == pastedTextLabel.getLocation().x)
                && (currentTextLabel.getLocation().y == pastedTextLabel.getLocation().y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse the selected link.
     * In case of multiple selections, nothing is done.
     */
    protected void reverseSelectedLink()
        throws ExceptionGarveren {
        // Exactly one selected link is required. With none or several, nothing happens and no
        // status is written.
        if (selectedLinks.size() != 1) {
            return;
        }

        Link l = selectedLinks.getFirst();
        LinkedList<Link> newLinks = new LinkedList<Link>();
        // Only code 0 changes the model. Codes 1 to 6 each name a reason for refusal, and nothing
        // is repainted or marked as changed. Any other code is ignored silently.
        switch (l.reverse(newLinks)) {
            case 0:
                containsUnsavedChanges(true);
                setContainsUncompiledChanges(true);
                l.child.updateTable(showTables);
                l.parent.updateTable(showTables);

                // The reversal may report links the panel already holds, so only links not yet in
                // linkList are added.
                for (Link nl : newLinks) {
                    if (!linkList.contains(nl)) {
                        linkList.add(nl);
                    }
                }

                // The repainted area covers the reversed link and every link produced by the
                // reversal.
                Rectangle boundingBox = l.getBoundingBox();
                for (Link nl : newLinks) {
                    boundingBox.add(nl.getBoundingBox());
                }
                repaintRectangle(boundingBox);
                writeStatus(l.getDescription() + GarverenGUIConstants.get("str__reversed_model_size_")
                            + getModelSize() + ")");
                break;
            case 1:
                writeErrorStatus(GarverenGUIConstants.get("str_binding_links_cannot_be_reversed"));
                break;
            case 2:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_output_nodes_cannot_have_outside_parents"));
                break;
            case 3:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_cont_nodes_are_not_allowed_to_be_parents"));
                break;
            case 4:
                writeErrorStatus(GarverenGUIConstants.get("str_information_links_cannot_be_reversed"));
                break;
            case 5:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_utility_nodes_cannot_be_parents"));
                break;
            case 6:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_this_would_introduce_a_directed_cycle"));
                break;
        }
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their left-most position.
     */
    protected void alignSelectedNodesLeft()
        throws ExceptionGarveren {
        // The box is taken before any node moves, so the area the nodes leave is repainted.
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        boolean first = true;
        int align = 0;

        // Find left-most position
        for (Node node : selectedNodes) {
            // The first node seeds align, so the minimum is correct even when all x values are
            // negative.
            if (first || node.x < align) {
                align = (int) node.x;
            }
            first = false;
        }
        for (Node node : selectedNodes) {
            // Shifts only horizontally, by the distance to the aligned x. The monitor is then
            // recentred on the node's new center.
            node.move(align - (int) node.x, 0);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                // Places the monitor centred on the node. Example: center (200,100) and a monitor
                // of 80x40 give (160,80).
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their right-most position.
     */
    protected void alignSelectedNodesRight()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        int align = 0;

        // Find right-most position
        for (Node node : selectedNodes) {
            // Zero doubles as "not yet set" here. With an empty selection, align stays 0 and no
            // node moves.
            if (align == 0 || node.x > align) {
                align = (int) node.x;
            }
        }
        for (Node node : selectedNodes) {
            node.move(align - (int) node.x, 0);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their top-most position.
     */
    protected void alignSelectedNodesTop()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        boolean first = true;
        int align = 0;

        // Find top-most position
        for (Node node : selectedNodes) {
            // The first node seeds align, so the minimum is correct even when all y values are
            // negative.
            if (first || node.y < align) {
                align = (int) node.y;
            }
            first = false;
        }
        for (Node node : selectedNodes) {
            node.move(0, align - (int) node.y);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their bottom-most position.
     */
    protected void alignSelectedNodesBottom()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        int align = 0;

        // Find bottom-most position
        for (Node node : selectedNodes) {
            // Zero doubles as "not yet set", as in the right alignment.
            if (align == 0 || node.y > align) {
                align = (int) node.y;
            }
        }
        for (Node node : selectedNodes) {
            node.move(0, align - (int) node.y);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                if (!node.detachedMonitor) {
                    node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                             (int) node.center.getY() - node.monitor.getHeight() / 2);
                }
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Snap nodes to grid.
     */
    protected boolean snapSelectedNodesToGrid() {
        // An empty selection returns false and marks nothing as changed.
        if (selectedNodes.size() == 0) {
            return false;
        }
        // The old box is joined with the box after snapping, so both the vacated and the new area
        // are repainted.
        Rectangle bb_old = computeBoundingBoxForSelectedNodes();
        boolean error_given = false;
        // A node that fails to snap keeps its position, and the loop goes on with the remaining
        // nodes.
        for (Node node : selectedNodes) {
            try {
                node.snapTo(grid);
                if (node.nodeView || !node.monitorContainer.isEmpty()) {
                    if (!node.nodeView) {
                        /* Keep the monitor container centered on the node.
                         */
                        node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                                ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                    }
                } else {
                    node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                             (int) node.center.getY() - node.monitor.getHeight() / 2);
                }
            } catch (Exception ex) {
                // At most one error dialog is shown per call, however many nodes fail.
                if (!error_given) {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_snap_to_node_") + ex.getMessage());
                }
                error_given = true;
            }
        }
        relocateLinksForSelectedNodes();
        bb_old.add(computeBoundingBoxForSelectedNodes());
        repaintRectangle(bb_old);
        containsUnsavedChanges(true);
        return true;
    }

    protected void showPolicies() {
        Iterator<Node> nli1 = selectedNodes.iterator();
        while (nli1.hasNext()) {
            Node n1 = nli1.next();
            try {
                // In a traversal frame or a DBN domain, the policy is shown through a clone of the
                // matching domain node rather than through the panel node itself.
                if (projectFrame instanceof TraversalFrame ||
                    GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)) {
                    COM.garveren.HAPI.Node root_node = projectFrame.getBeliefBarPanel().getDomainNodeFor(n1.getAPINode());
                    if (root_node == null) {
                        /* Fall back to a lookup by name.
                         */
                        root_node = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(n1.getName());
                    }
                    if (root_node != null) {

                        showInstancePolicy(root_node);
                        // For input nodes, the clone's window is moved to the input node's own
                        // position. This overrides the placement made in showInstancePolicy.
                        if (n1.isInput()) {
                            /* Place the policy window at the input node's position.
                             */
                            Point2D point2D = n1.getAPINode().getPosition();
                            Point pos = new Point((int) point2D.getX(), (int) point2D.getY());
                            Node cloneNode = getSecretNode(root_node);
                            cloneNode.setPoliciesWindowLocation(pos);
                        }
                    }
                } else {
                    // Only discrete decision nodes that are still in nodeList get a policies
                    // window.
                    if ((n1 instanceof DiscreteDecisionNode) && nodeList.contains(n1)) {
                        if (n1.policiesWindow == null) {
                            n1.policiesWindow = new RunModePoliciesWindow(n1, projectFrame);
                            add(n1.policiesWindow);
                            n1.policiesWindow.setVisible(true);
                            // The listener is registered on both the create and the reopen path,
                            // so a shown window follows policy updates.
                            projectFrame.beliefBars.addPolicyUpdateListener(n1.policiesWindow.myUpdateListener);
                        } else {
                            try {
                                n1.policiesWindow.updateApiNode();
                                n1.policiesWindow.setVisible(true);
                                n1.policiesWindow.display = true;
                                projectFrame.beliefBars.addPolicyUpdateListener(n1.policiesWindow.myUpdateListener);
                            } catch (Exception ex) {
                                /* The window can no longer be updated; drop it.
                                 */
                                deletePolicyWindowForNode(n1);
                            }
                        }
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
        }
    }

    protected void showInstancePolicy(final COM.garveren.HAPI.Node rootNode) {
        /* Show the policy of a node outside the current instance, using its
         * clone from secretListOfInstanceMembers.
         */
        Node cloneNode = getSecretNode(rootNode);
        try {
            if (cloneNode instanceof DiscreteDecisionNode) {
                if (cloneNode.policiesWindow == null) {
                    /* Not open -> create it.
                     */
                    cloneNode.policiesWindow = new RunModePoliciesWindow(cloneNode,
                                                                         projectFrame);

                    add(cloneNode.policiesWindow);
                    cloneNode.policiesWindow.setVisible(true);
                    projectFrame.beliefBars.addPolicyUpdateListener(cloneNode.policiesWindow.myUpdateListener);

                    /* Place the window at the position of the outermost source
                     * node inside the current instance.
                     */
                    Point2D pos2D = null;
                    // Sources are taken from the end of the list. pos2D keeps the position of the
                    // last one visited before the loop stops.
                    NodeList nl = rootNode.getSource();
                    while (nl.size() > 0) {
                        COM.garveren.HAPI.Node n = nl.remove(nl.size() - 1);
                        // The walk stops at an instance node of the class shown in the traversal
                        // frame. The window is then placed at the last source met before it.
                        if (projectFrame instanceof TraversalFrame && n instanceof COM.garveren.HAPI.InstanceNode) {
                            if (((COM.garveren.HAPI.InstanceNode) n).getInstanceClass() == ((TraversalFrame) projectFrame).getInstanceClass()) {
                                /* Don't go any further back in the instance hierarchy.
                                 */
                                break;
                            }
                        }
                        pos2D = n.getPosition();
                    }
                    // With no usable source, the window keeps its default location.
                    if (pos2D != null) {
                        cloneNode.setPoliciesWindowLocation(new Point((int) pos2D.getX(), (int) pos2D.getY()));
                    }
                } else {
                    try {
                        /* Open -> refresh and show it.
                         */
                        cloneNode.policiesWindow.updateApiNode();
                        cloneNode.policiesWindow.setVisible(true);
                        cloneNode.policiesWindow.display = true;
                        projectFrame.beliefBars.addPolicyUpdateListener(cloneNode.policiesWindow.myUpdateListener);
                    } catch (Exception ex) {
                        /* The window can no longer be updated; drop it.
                         */
                        deletePolicyWindowForNode(cloneNode);
                    }
                }
            }
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
    }

    /**
     * A null node or a node without a window is a no-op. The update listener is removed together
     * with the window, so no updates go to a window that has been dropped.
     */
    protected void deletePolicyWindowForNode(Node currentNode) {
        if (currentNode == null) ;
        else if (currentNode.policiesWindow != null) {
            currentNode.policiesWindow.setVisible(false);
            currentNode.policiesWindow.setNotAlive();
            projectFrame.beliefBars.removePolicyUpdateListener(currentNode.policiesWindow.myUpdateListener);
            remove(currentNode.policiesWindow);
            currentNode.policiesWindow = null;
        }
    }

    /**
     * A null node or a node without a monitor is a no-op.
     */
    protected void deleteMonitorForNode(Node currentNode) {
        if (currentNode == null) ;
        else if (currentNode.monitor != null) {
            remove(currentNode.monitor);
            currentNode.monitor = null;
        }
    }

    /**
     * A monitor whose update throws is removed from the panel and cleared on its node. This covers
     * both panel nodes and clones.
     */
    protected void updateAPINodesInMonitors() {
        for (Node current : nodeList) {
            if (current.monitor != null) {
                try {
                    current.monitor.updateApiNode();
                } catch (Exception ex) {
                    /* The monitor can no longer be updated; drop it.
                     */
                    deleteMonitorForNode(current);
                }
            }
        }
        /* Clones of nodes outside the current instance.
         */
        for (Node current : secretListOfInstanceMembers) {
            if (current.monitor != null) {
                try {
                    current.monitor.updateApiNode();
                } catch (Exception ex) {
                    /* The monitor can no longer be updated; drop it.
                     */
                    deleteMonitorForNode(current);
                }
            }
        }
    }

    /**
     * A policies window whose update throws is removed and cleared. Its listener is unregistered
     * as well.
     */
    protected void updateAPINodesInPolicies() {
        for (Node current : nodeList) {
            if (current.policiesWindow != null) {
                try {
                    current.policiesWindow.updateApiNode();
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    deletePolicyWindowForNode(current);
                }
            }
        }
        /* Clones of nodes outside the current instance.
         */
        for (Node current : secretListOfInstanceMembers) {
            if (current.policiesWindow != null) {
                try {
                    current.policiesWindow.updateApiNode();
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    d.log(ex);
                    deletePolicyWindowForNode(current);
                }
            }
        }
    }

    /**
     * The windows are hidden, but policiesWindow and display are kept. restorePolicies relies on
     * them to show the same windows again.
     */
    protected void hidePolicies() {
        Iterator<Node> nli1 = nodeList.iterator();
        Node targetNode;
        while (nli1.hasNext()) {
            targetNode = nli1.next();
            if ((targetNode instanceof DiscreteDecisionNode)
                && targetNode.policiesWindow != null
                && targetNode.policiesWindow.display) {
                targetNode.policiesWindow.setVisible(false);
                targetNode.policiesWindow.setNotAlive();
                projectFrame.beliefBars.removePolicyUpdateListener(targetNode.policiesWindow.myUpdateListener);
            }
        }
        for (Node node : secretListOfInstanceMembers) {
            Node targetNodeL2 = node;
            if (targetNodeL2 instanceof DiscreteDecisionNode) {
                if (targetNodeL2.policiesWindow != null && targetNodeL2.policiesWindow.display) {
                    targetNodeL2.policiesWindow.setVisible(false);
                    targetNodeL2.policiesWindow.setNotAlive();
                    projectFrame.beliefBars.removePolicyUpdateListener(targetNodeL2.policiesWindow.myUpdateListener);
                }
            }
        }
    }

    /**
     * Only windows still flagged as displayed are shown again. The API node is refreshed before
     * showing, and a window that fails the refresh is dropped.
     */
    protected void restorePolicies() {
        Iterator<Node> nli1 = nodeList.iterator();
        Node targetNode;
        while (nli1.hasNext()) {
            targetNode = nli1.next();
            if ((targetNode instanceof DiscreteDecisionNode)
                && targetNode.policiesWindow != null
                && targetNode.policiesWindow.display) {
                try {
                    /* Update associated native node info first ...
                     */
                    targetNode.policiesWindow.updateApiNode();
                    targetNode.policiesWindow.setVisible(true);
                    projectFrame.beliefBars.addPolicyUpdateListener(targetNode.policiesWindow.myUpdateListener);
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    deletePolicyWindowForNode(targetNode);
                }
            }
        }
        for (Node tmpCloneNode : secretListOfInstanceMembers) {
            Node targetNodeL2 = tmpCloneNode;
            if (targetNodeL2 instanceof DiscreteDecisionNode) {
                if (targetNodeL2.policiesWindow != null && targetNodeL2.policiesWindow.display) {
                    try {
                        /* Update associated native node info first ...
                         */
                        targetNodeL2.policiesWindow.updateApiNode();
                        targetNodeL2.policiesWindow.setVisible(true);
                        projectFrame.beliefBars.addPolicyUpdateListener(targetNodeL2.policiesWindow.myUpdateListener);
                    } catch (Exception ex) {
                        /* The window can no longer be updated; drop it.
                         */
                        deletePolicyWindowForNode(targetNodeL2);
                    }
                }
            }
        }
    }

    /**
     * Show selected nodes' monitors.
     */
    protected void showMonitors()
        throws ExceptionGarveren {
        // The user is asked to confirm, given how many monitors would be added and whether any are
        // open already. If the user declines, nothing is shown.
        int new_monitors = numberOfAdditionalMonitors();
        if (!confirmNodeSelection(new_monitors, numberOfOpenMonitors() > 0)) {
            return;
        }
        showMonitors(selectedNodes);
        updateButtonAndMenuStates();
    }

    protected void showAllMonitors()
        throws ExceptionGarveren {
        showMonitors(nodeList);
        updateButtonAndMenuStates();
    }

    /**
     * nlist may be the selection or nodeList itself. New monitors take the scale of the first open
     * monitor in nodeList, or the panel scale if none is open.
     */
    protected void showMonitors(LinkedList<Node> nlist)
        throws ExceptionGarveren {
        /* Make sure that all monitors have the same scale,
         * by taking the first open monitor.
         */
        double scale_factor = scaleFactor;
        for (Node node : nodeList) {
            if (node.monitor != null) {
                scale_factor = node.monitor.getScaleFactor();
                break;
            }
        }
        Iterator<Node> nli1 = nlist.iterator();
        while (nli1.hasNext()) {
            Node n1 = nli1.next();
            if (projectFrame instanceof TraversalFrame ||
                GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)) {
                // A DBN domain looks the node up through root, any other domain through the belief
                // bar panel. If that finds nothing, the node is looked up by name.
                COM.garveren.HAPI.Node root_node = GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)
                                                ? projectFrame.getBeliefBarPanel().root.getDomainNodeFor(n1.getAPINode())
                                                : projectFrame.getBeliefBarPanel().getDomainNodeFor(n1.getAPINode());
                if (root_node == null) {
                    /* Fall back to a lookup by name.
                     */
                    root_node = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(n1.getName());
                }
                if (root_node != null) {
                    showInstanceMonitor(root_node);
                    if (n1.isInput()) {
                        /* Place the monitor at the input node's position.
                         */
                        Point2D point2D = n1.getAPINode().getPosition();
                        Point pos = new Point((int) point2D.getX(), (int) point2D.getY());
                        // This reads the size of n1's own monitor, not the clone's.
                        Point pos2 = new Point(pos.x - n1.monitor.getWidth() / 2, pos.y - n1.monitor.getHeight() / 2);
                        getSecretNode(root_node).setMonitorLocation(false);
                        getSecretNode(root_node).setMonitorLocation(pos2);
                    }
                }
            } else if (nodeList.contains(n1) || secretListOfInstanceMembers.contains(n1)) {
                /* Only nodes still present in this panel get a monitor.
                 */
                if (n1.monitor == null && !(n1 instanceof InstanceNode)) {
                    n1.monitor = new BeliefMonitor(n1, projectFrame);
                    n1.monitor.setScaleFactor(scale_factor);
                    if (!n1.detachedMonitor) {
                        n1.nodeView = false;
                        // Centres the new monitor on the node and turns off the node view.
                        Point pos = new Point((int) (n1.center.x - n1.monitor.getWidth() / 2),
                                              (int) n1.center.y - n1.monitor.getHeight() / 2);
                        n1.setMonitorLocation(false);
                        n1.setMonitorLocation(pos);
                    } else {
                        n1.move(0, 0);
                    }
                    add(n1.monitor);
                    // The graphics size is updated to take in the new monitor's bounds.
                    setGraphicsSize(n1.monitor.getBounds());
                    n1.monitor.setVisible(true);
                }
                if (n1.monitor != null) {
                    // A monitor that was created earlier but is no longer a child of this panel is
                    // added back before it is shown.
                    if (!Arrays.stream(getComponents())
                            .anyMatch(c -> c == n1.monitor)) {
                        add(n1.monitor);
                    }
                    try {
                        if (!n1.detachedMonitor) {
                            n1.nodeView = false;
                            n1.monitor.updateApiNode();
                            // For an attached monitor the node itself is hidden, so only the
                            // monitor is seen in its place.
                            n1.setVisible(false);
                            Point pos = new Point((int) (n1.center.x - n1.monitor.getWidth() / 2),
                                                  (int) n1.center.y - n1.monitor.getHeight() / 2);
                            n1.setMonitorLocation(false);
                            n1.setMonitorLocation(pos);
                        } else {
                            n1.move(0, 0);
                        }
                        n1.monitor.setVisible(true);
                        n1.monitor.repaint();
                        repaint();
                    } catch (Exception ex) {
                        /* The monitor can no longer be updated; drop it.
                         */
                        deleteMonitorForNode(n1);
                    }
                }
            }
        }
    }

    /**
     * This method finds a node with a specified name.
     *
     * @param name The specified name.
     * @return The node, or null if not found.
     */
    public Node findNodeWithName(String name) {
        // Returns the first node whose API name matches. If any lookup throws, null is returned
        // instead of continuing the search.
        try {
            for (Node n : nodeList) {
                if (n.getAPINode().getName().equals(name)) {
                    return n;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Returns the clone kept for the given API node, matched by name. If no
     * clone exists yet, one is created and added to secretListOfInstanceMembers.
     *
     * @param apiNode The node for which a clone is wanted.
     * @return The clone, or null on failure.
     */
    public Node getSecretNode(final COM.garveren.HAPI.Node apiNode) {
        // Clones are matched by name only. API nodes with the same name therefore share one clone,
        // and a clone is created at most once per name.
        try {
            Node cloneNode = null;
            for (final Node currentCloneNode : secretListOfInstanceMembers) {
                if (currentCloneNode.getName().equals(apiNode.getName())) {
                    cloneNode = currentCloneNode;
                    break;
                }
            }
            if (cloneNode == null) {
                /* Register the new clone so it is updated as well.
                 */
                cloneNode = createNodeFromAPINode(apiNode);
                // The clone takes the home of the API node, not this panel's home.
                cloneNode.home = apiNode.getHome();
                if (cloneNode != null) {
                    secretListOfInstanceMembers.add(cloneNode);
                }
            }
            if (cloneNode != null) {
                return cloneNode;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure while looking up or creating the clone gives null. Callers such as
            // showInstancePolicy use the result without a null check.
            ex.printStackTrace();
            return null;
        }
    }

}
