/*
 * Manages the windows shown over a network of nodes in a Swing desktop pane: belief monitors and
 * policies windows for decision nodes. It also finds GUI nodes for API nodes and reads grid, group
 * and node-size attributes from the network model held in home. Most methods walk nodeList, and
 * many also walk secretListOfInstanceMembers, which holds GUI nodes created on demand for domain
 * nodes reached through instance classes. When projectFrame is a TraversalFrame, the selected GUI
 * nodes are first mapped to nodes of the belief bar panel's domain, and the windows are opened for
 * those mapped nodes. readAttributes reads the domain attributes, which set node size and scale
 * factor, before the per-node attributes that depend on them.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.JDesktopPane;

/**
 * The NetworkPanel defines the window in which the network of nodes resides
 * and, therefore, represents the major and most complex part of the window
 * defining the GarverenFrames. The nodes and other graphical entities
 * residing the the NetworkPane can be moved, added, moved and otherwise been manipulated.
 *
 */
public class NetworkPanel extends JDesktopPane implements
        MouseListener,
        MouseMotionListener {

    /**
     * Opens / close windows showing policies for selected decision nodes
     * currently in network.
     */
    protected void showPolicies() {
        // For each selected node, opens its policies window or shows it again. In a TraversalFrame
        // the work goes through the matching domain node and showInstancePolicy. Otherwise only
        // discrete decision nodes still present in nodeList are handled.
        Iterator<Node> iterator = selectedNodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            try {
                if (projectFrame instanceof TraversalFrame) {
                    // The domain node is looked up first through the GUI node's API node and then,
                    // as a fallback, by name. If both lookups fail, the node is skipped.
                    COM.garveren.HAPI.Node dn = projectFrame.getBeliefBarPanel().getDomainNodeFor(n.getAPINode());
                    if (dn == null) {
                        dn = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(n.getName());
                    }
                    if (dn != null) {
                        showInstancePolicy(dn);
                        // For input nodes, the window is placed at the GUI node's own API
                        // position, which replaces any source-based position that
                        // showInstancePolicy chose. The coordinates are truncated to int, so
                        // (12.7, 40.2) becomes (12, 40).
                        if (n.isInput()) {
                            Point2D position;
                            Point monitorLocation;
                            position = n.getAPINode().getPosition();
                            monitorLocation = new Point((int)position.getX(), (int)position.getY());
                            Node secretNode = getSecretNode(dn);
                            if (secretNode != null) {
                                secretNode.setPoliciesWindowLocation(monitorLocation);
                            }
                        }
                    }
                } else if (n instanceof DiscreteDecisionNode && nodeList.contains(n)) {
                    // The first request creates the window, adds it to this pane and registers its
                    // listener. Later requests reuse the window, refresh its API node and set
                    // display, which hidePolicies and restorePolicies check before acting.
                    if (n.policiesWindow == null) {
                        n.policiesWindow = new RunModePoliciesWindow(n, projectFrame);
                        add(n.policiesWindow);
                        n.policiesWindow.setVisible(true);
                        // The listener is added on every show and removed by hidePolicies, so
                        // belief bar policy updates reach only windows currently shown.
                        projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);
                    } else {
                        n.policiesWindow.updateApiNode();
                        n.policiesWindow.setVisible(true);
                        n.policiesWindow.display = true;
                        projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);
                    }
                }
            } catch (ExceptionGarveren he) {
                // A failure is reported for this node only, and the loop goes on with the
                // remaining selected nodes.
                new GarverenGUIError(he);
            }
        }
    }

    /**
     * Opens / close windows showing policies for instance nodes
     * currently in network.
     */
    protected void showInstancePolicy(COM.garveren.HAPI.Node dn) {
        // The GUI node comes from getSecretNode, which finds it by name in
        // secretListOfInstanceMembers or creates it there. Repeated calls for the same name
        // therefore reuse one window.
        Node n = getSecretNode(dn);
        try {
            if (n instanceof DiscreteDecisionNode) {
                if (n.policiesWindow == null) {
                    n.policiesWindow = new RunModePoliciesWindow(n, projectFrame);
                    add(n.policiesWindow);
                    n.policiesWindow.setVisible(true);
                    projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);

                    Point2D position = null;
                    Point monitorLocation;
                    NodeList sources;

                    // The window's initial position is taken from the domain node's sources, read
                    // from the end of the list backwards. removeLast consumes the list that
                    // getSource returned.
                    sources = dn.getSource();
                    // The loop stops at the first source, counting from the end, that is an
                    // instance node of the traversal frame's own class. position keeps the last
                    // source examined before it. Example: with sources [A, B, C] where only B
                    // matches, C's position is kept and the loop stops at B.
                    while (sources.size() > 0) {
                        COM.garveren.HAPI.Node source = (COM.garveren.HAPI.Node)sources.removeLast();
                        if ((projectFrame instanceof TraversalFrame) && source instanceof COM.garveren.HAPI.InstanceNode &&
                                ((COM.garveren.HAPI.InstanceNode)source).getInstanceClass() == ((TraversalFrame)projectFrame).getInstanceClass()) {
                            break;
                        }
                        position = source.getPosition();
                    }
                    // position stays null when there are no sources or the last source already
                    // matches, and the window location is then left unchanged.
                    if (position != null) {
                        monitorLocation = new Point((int)position.getX(), (int)position.getY());
                        n.setPoliciesWindowLocation(monitorLocation);
                    }
                } else {
                    // An existing window is refreshed and re-registered, the same way as the
                    // non-traversal branch of showPolicies.
                    n.policiesWindow.updateApiNode();
                    n.policiesWindow.setVisible(true);
                    n.policiesWindow.display = true;
                    projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);
                }
            }
        } catch (ExceptionGarveren he) {
            new GarverenGUIError(he);
        }
    }

    /**
     * Hides (overlapping) policies windows - e.g when entering edit mode.
     */
    protected void hidePolicies() {
        // Hides every policies window flagged display, in nodeList and in the instance-member
        // list, marks it not alive and unregisters its listener. display itself is left set, so
        // restorePolicies can find the same windows again.
        LinkedList nodes;
        Iterator<Node> iterator;

        nodes = nodeList;
        iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n instanceof DiscreteDecisionNode) {
                if (n.policiesWindow != null && n.policiesWindow.display) {
                    n.policiesWindow.setVisible(false);
                    n.policiesWindow.setNotAlive();
                    projectFrame.beliefBars.removePolicyUpdateListener(n.policiesWindow.myUpdateListener);
                }
            }
        }

        // Instance-member nodes keep their own windows, so they are hidden in a second pass.
        nodes = secretListOfInstanceMembers;
        iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n instanceof DiscreteDecisionNode) {
                if (n.policiesWindow != null && n.policiesWindow.display) {
                    n.policiesWindow.setVisible(false);
                    n.policiesWindow.setNotAlive();
                    projectFrame.beliefBars.removePolicyUpdateListener(n.policiesWindow.myUpdateListener);
                }
            }
        }
    }

    /**
     * Unhides (overlapping) policies windows - e.g when entering run mode.
     */
    protected void restorePolicies() {
        // Reverses hidePolicies for windows still flagged display. Each window refreshes its API
        // node before it is shown, then resizes and re-registers the listener that hidePolicies
        // removed.
        LinkedList nodes;
        Iterator<Node> iterator;

        nodes = nodeList;
        iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n instanceof DiscreteDecisionNode) {
                if (n.policiesWindow != null && n.policiesWindow.display) {
                    n.policiesWindow.updateApiNode();
                    n.policiesWindow.setVisible(true);
                    n.policiesWindow.updateSize();
                    projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);
                }
            }
        }

        nodes = secretListOfInstanceMembers;
        iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n instanceof DiscreteDecisionNode) {
                if (n.policiesWindow != null && n.policiesWindow.display) {
                    n.policiesWindow.updateApiNode();
                    n.policiesWindow.setVisible(true);
                    n.policiesWindow.updateSize();
                    projectFrame.beliefBars.addPolicyUpdateListener(n.policiesWindow.myUpdateListener);
                }
            }
        }
    }

    /**
     * Opens / close monitors for selected nodes in network.
     */
    protected void showMonitors() throws ExceptionGarveren {
        // Asks confirmNodeSelection with the number of monitors that would be newly created and
        // whether any are already visible. If that check fails, nothing is opened.
        if (!confirmNodeSelection(numberOfAdditionalMonitors(), numberOfOpenMonitors() > 0)) {
            return;
        }
        showMonitors(selectedNodes);
        // Runs after the monitors are shown, so the controls reflect the new set of open monitors.
        updateButtonAndMenuStates();
    }

    protected void showMonitors(LinkedList<Node> nL) throws ExceptionGarveren {
        // New monitors take the scale factor of the first existing monitor in nodeList so that
        // sizes match. The panel's scaleFactor is used when no monitor exists yet.
        double prevScaleFactor = scaleFactor;
        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n.monitor != null) {
                prevScaleFactor = n.monitor.getScaleFactor();
                break;
            }
        }
        iterator = nL.iterator();
        while (iterator.hasNext()) {
            BeliefMonitor mon;
            Node node = iterator.next();
            // Same domain-node mapping as showPolicies. The monitor belongs to the secret node,
            // and input nodes have it placed at their own API position.
            if (projectFrame instanceof TraversalFrame) {
                COM.garveren.HAPI.Node dn = projectFrame.getBeliefBarPanel().getDomainNodeFor(node.getAPINode());
                if (dn == null) {
                    dn = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(node.getName());
                }
                if (dn != null) {
                    showInstanceMonitor(dn);
                    if (node.isInput()) {
                        Point2D position;
                        Point monitorLocation;
                        position = node.getAPINode().getPosition();
                        monitorLocation = new Point((int)position.getX(), (int)position.getY());
                        getSecretNode(dn).setMonitorLocation(monitorLocation);
                    }
                }
            } else if (nodeList.contains(node) || secretListOfInstanceMembers.contains(node)) {
                mon = node.monitor;
                // Instance nodes never get a monitor of their own. Other nodes get one created at
                // the scale chosen above and placed by setMonitorLocation(false) before it is
                // added to the pane.
                if (mon == null && !(node instanceof InstanceNode)) {
                    node.monitor = new BeliefMonitor(node, projectFrame);
                    node.monitor.setScaleFactor(prevScaleFactor);
                    node.setMonitorLocation(false);
                    add(node.monitor);
                    setGraphicsSize(node.monitor.getBounds());
                    node.monitor.setVisible(true);
                }
                // Monitors that already exist are also refreshed and made visible, so hidden
                // monitors reopen.
                if (node.monitor != null) {
                    node.monitor.updateApiNode();
                    node.monitor.setVisible(true);
                }
            }
        }
    }

    /**
     * Matches by name equality and returns the first hit. If there is none, the GUI node is built
     * from the API node, given that node's home and appended to the list, so later calls with the
     * same name return it. Any exception is printed and null is returned.
     */
    protected Node getSecretNode(COM.garveren.HAPI.Node dn) {
        try {
            Node secretNode, node = null;
            Iterator<Node> iterator = secretListOfInstanceMembers.iterator();
            while (iterator.hasNext()) {
                secretNode = iterator.next();
                if (secretNode.getName().equals(dn.getName())) {
                    node = secretNode;
                    break;
                }
            }

            if (node == null) {
                node = createNodeFromAPINode(dn);
                if (node != null) {
                    node.home = dn.getHome();
                    secretListOfInstanceMembers.add(node);
                }
            }
            if (node != null) {
                return node;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Monitor counterpart of showInstancePolicy. A new monitor uses the panel's scaleFactor and is
     * first placed by setMonitorLocation(false); that position is then replaced by a source
     * position if one is found. The location is set before the monitor is added to the pane.
     */
    protected void showInstanceMonitor(COM.garveren.HAPI.Node dn) {
        try {
            BeliefMonitor mon;
            Node node = getSecretNode(dn);
            mon = node.monitor;
            if (mon == null && !(node instanceof InstanceNode)) {
                node.monitor = new BeliefMonitor(node, projectFrame);
                node.monitor.setScaleFactor(scaleFactor);
                node.setMonitorLocation(false);

                Point2D position = null;
                Point monitorLocation;
                NodeList sources = dn.getSource();
                // Same backward walk over the sources as in showInstancePolicy. It stops at an
                // instance node of the traversal frame's class and keeps the position of the last
                // source examined before it.
                while (sources.size() > 0) {
                    COM.garveren.HAPI.Node source = (COM.garveren.HAPI.Node)sources.removeLast();
                    if ((projectFrame instanceof TraversalFrame) && source instanceof COM.garveren.HAPI.InstanceNode &&
                            ((COM.garveren.HAPI.InstanceNode)source).getInstanceClass() == ((TraversalFrame)projectFrame).getInstanceClass()) {
                        break;
                    }
                    position = source.getPosition();
                }
                if (position != null) {
                    monitorLocation = new Point((int)position.getX(), (int)position.getY());
                    node.setMonitorLocation(monitorLocation);
                }

                add(node.monitor);
                setGraphicsSize(node.monitor.getBounds());
                node.monitor.setVisible(true);
            }
            if (node.monitor != null) {
                node.monitor.updateApiNode();
                node.monitor.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first visible monitor in nodeList. Monitors of instance members are not
     * checked.
     */
    private boolean areSomeMonitorsOpen() {
        BeliefMonitor mon;
        LinkedList nodes;
        Iterator<Node> iterator;

        nodes = nodeList;
        iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            mon = n.monitor;
            if (mon != null) {
                if (mon.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts only visible monitors of nodes in nodeList. showMonitors uses this count to tell
     * whether any monitor is already open.
     */
    private int numberOfOpenMonitors() {
        int number = 0;
        BeliefMonitor mon;
        Node node;
        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                if (mon.isVisible()) {
                    number++;
                }
            }
        }
        return number;
    }

    /**
     * Counts selected nodes that would receive a new monitor: those that are not instance or
     * utility nodes and have none yet. Example: a selection of one utility node, one node with a
     * monitor and one plain node gives 1.
     */
    private int numberOfAdditionalMonitors() {
        int number = 0;
        Node node;
        Iterator<Node> iterator = selectedNodes.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            if (!(node.isInstance() || node.isUtility() || node.monitor != null)) {
                number++;
            }
        }
        return number;
    }

    /**
     * Updates monitors for currently open nodes in network.
     */
    protected void updateMonitors() {
        updateMonitors(false);
    }

    /**
     * Turns on automatic graph updating only when the domain attribute HR_Monitor_AutoUpdGraph is
     * exactly "1". A missing attribute, any other value or an exception leaves it off.
     */
    protected void updateMonitors(boolean forceUpdate) {
        BeliefMonitor mon;
        Node node;
        int autoUpdate2 = 0;
        try  {
            String attribute;
            if ((attribute = home.getAttribute("HR_Monitor_AutoUpdGraph")) != null) {
                if (attribute.equals("1")) {
                    autoUpdate2 = 1;
                }
            }
        } catch (Exception ex) {}
        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                mon.update(forceUpdate);
                // With auto update on, the pending-graph flag is cleared. Otherwise it is set once
                // forceUpdate is true and stays set until updateMonitorGraphs clears it. The flag
                // only changes when nodeList has at least one monitor.
                graphsToUpdate = autoUpdate2 == 0 && (graphsToUpdate || forceUpdate);
            }
        }
    }

    /**
     * Rebinds secret nodes to the current domain by name. Only names containing a '.' are looked
     * up. Those no longer found are removed, together with their windows, in a second pass,
     * because removing from the LinkedList during its own iteration would throw
     * ConcurrentModificationException.
     */
    protected void updateSecretNodes() {
        COM.garveren.HAPI.Node dn;
        Node secNode;
        LinkedList<Node> deletedNodes = new LinkedList<Node>();
        Iterator<Node> iterator;
        Domain domain = projectFrame.getBeliefBarPanel().getDomain();
        iterator = secretListOfInstanceMembers.iterator();
        while (iterator.hasNext()) {
            secNode = iterator.next();
            try {
                String name;
                name = secNode.getName();
                if (name.indexOf('.') >= 0) {
                    dn = domain.getNodeByName(name);
                    if (dn == null) {
                        deletedNodes.add(secNode);
                    } else {
                        secNode.setAPINode(dn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Iterator<Node> iter = deletedNodes.iterator();
        while (iter.hasNext()) {
            secNode = iter.next();
            if (secNode.monitor != null) {
                remove(secNode.monitor);
            }
            if (secNode.policiesWindow != null) {
                remove(secNode.policiesWindow);
            }
            secretListOfInstanceMembers.remove(secNode);
        }
    }

    /**
     * Updates graphs for currently open nodes in network.
     */
    protected void updateMonitorGraphs() {
        BeliefMonitor mon;
        // The pending flag is cleared before the graphs of both lists are redrawn. Button and menu
        // states are refreshed afterwards.
        graphsToUpdate = false;

        {
            Iterator<Node> iterator = nodeList.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                mon = node.monitor;
                if (mon != null) {
                    mon.updateGraph();
                }
            }
        }

        {
            Iterator<Node> iterator = secretListOfInstanceMembers.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                mon = node.monitor;
                if (mon != null) {
                    mon.updateGraph();
                }
            }
        }
        updateButtonAndMenuStates();
    }

    /**
     * Makes each monitor in both lists re-read its API node, for example after the domain changed.
     */
    protected void updateMonitorNodes() {
        BeliefMonitor mon;

        {
            Iterator<Node> iterator = nodeList.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                mon = node.monitor;
                if (mon != null) {
                    mon.updateApiNode();
                }
            }
        }

        {
            Iterator<Node> iterator = secretListOfInstanceMembers.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                mon = node.monitor;
                if (mon != null) {
                    mon.updateApiNode();
                }
            }
        }
    }

    /**
     * Repaint some of monitor s for BeliefBar of currently open nodes in network.
     */
    protected void repaintMonitors() {
        // Repaints monitors in nodeList and in the instance-member list.
        BeliefMonitor mon;
        Node node;

        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                mon.repaint();
            }
        }

        iterator = secretListOfInstanceMembers.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                mon.repaint();
            }
        }
    }

    /**
     * Disable monitor s currently open nodes in network.
     */
    protected void disableMonitors() {
        // Marks monitors in both lists not alive without removing them from the pane or from their
        // nodes.
        BeliefMonitor mon;
        Node node;

        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                mon.setNotAlive();
            }
        }

        iterator = secretListOfInstanceMembers.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            mon = node.monitor;
            if (mon != null) {
                mon.setNotAlive();
            }
        }
    }

    /**
     * Closes monitors for currently open nodes in network.
     */
    protected void closeMonitors() {
        // Main-network nodes are closed first, then instance members.
        closeMonitors(nodeList);
        closeMonitors(secretListOfInstanceMembers);
    }

    /**
     * Accepts any AbstractList, which covers both nodeList and the LinkedList of instance members.
     */
    protected void closeMonitors(AbstractList<Node> nL) {
        Iterator<Node> iterator = nL.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n.monitor != null) {
                n.closeMonitor();
                n.monitor.setNotAlive();
            }
        }
    }

    /**
     * Scales the monitors of the nodes in network by the given factor.
     * Returns -1 if a resulting scale factor would be out of range.
     */
    protected double scaleMonitors(double factor) {

        // Only outside edit mode, multiplies each nodeList monitor's scale by factor and moves the
        // monitor to match. The allowed range is 0.01 to 100: with factor 2 and a current scale of
        // 60 the product is 120, so the method returns -1.0. Otherwise it returns the last product
        // computed, or 0.0 in edit mode or when no monitor exists.
        double nodeScaleFactor = 0.0;
        if (!inEditMode) {
            Iterator<Node> iterator = nodeList.iterator();
            while (iterator.hasNext()) {
                Node n = iterator.next();
                if (n.monitor != null) {
                    nodeScaleFactor = factor * n.monitor.getScaleFactor();
                    if (nodeScaleFactor > 100 || nodeScaleFactor < 0.01) {
                        return -1.0;
                    } else {
                        n.monitor.setScaleFactor(nodeScaleFactor);
                        n.setMonitorLocation(factor, false);
                    }
                }
            }
        }
        return nodeScaleFactor;
    }

    /**
     * Only in run mode, moves the monitor of each selected node back to its node. Returns true if
     * at least one monitor was moved.
     */
    protected boolean snapMonitorsToNodes() {
        boolean flag = false;
        if (projectFrame.runMode) {
            Iterator<Node> iterator = selectedNodes.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                if (node.monitor != null) {
                    node.setMonitorLocation(true);
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Finds the node whose cloneOf is o, compared by identity. When o has a host, instance nodes
     * are searched through their inputs and outputs rather than compared themselves. Returns null
     * when no clone is found.
     */
    private Node getClone(Node o, LinkedList<Node> nodes) {
        if (o == null) {
            return null;
        }
        boolean haveHost = false;
        if (o.host != null) {
            haveHost = true;
        }

        Node clone = null;
        Node node;
        Iterator<Node> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            node = iterator.next();
            if (haveHost && node.isInstance()) {
                Iterator<Node> iterator2;
                iterator2 = ((InstanceNode)node).inputs.iterator();
                while (iterator2.hasNext()) {
                    Node candidate = iterator2.next();
                    if (candidate.cloneOf != null && candidate.cloneOf == o) {
                        return candidate;
                    }
                }
                iterator2 = ((InstanceNode)node).outputs.iterator();
                while (iterator2.hasNext()) {
                    Node candidate = iterator2.next();
                    if (candidate.cloneOf != null && candidate.cloneOf == o) {
                        return candidate;
                    }
                }
            } else {
                // Non-instance nodes, and every node when o has no host, are compared directly.
                if (node.cloneOf != null && node.cloneOf == o) {
                    return node;
                }
            }
        }

        return clone;
    }

    /**
     * Returns the node with the given name.
     * @param name the name of the node.
     * @return the mode with the given name, or null if no such Node exists.
     */
    protected Node getNode(String name) {
        // Resolves the name through home and then maps the API node. Any exception, including a
        // failed lookup, yields null.
        try {
            return getNode(home.getNodeByName(name));
        } catch (ExceptionGarveren ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null for a null API node.
     */
    protected Node getNode(COM.garveren.HAPI.Node dn) {
        if (dn == null) {
            return null;
        } else {
            Node node = (Node)dn.getGUINode();
            // test if we can trust GUINodes (dn was obtained from a diffent domain)
            if (node != null && node.panel == this)
                return node;
            else
                return getNode(dn, nodeList);
        }
    }

    /**
     * Searches the instance node's inputs, and the ports of any nested instance nodes within them.
     */
    protected Node getInputNode(COM.garveren.HAPI.Node dn, InstanceNode in) {
        return getNode(dn, in.inputs);
    }

    /**
     * Depth-first search by identity of the API node. Instance nodes are searched through their
     * inputs and then their outputs, recursively. The first match in list order is returned, and
     * null if there is none.
     */
    protected static Node getNode(COM.garveren.HAPI.Node dn, LinkedList<Node> list) {
        Iterator<Node> iterator = list.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n.getAPINode() != null && n.getAPINode() == dn) {
                return n;
            } else if (n.isInstance()) {
                Node p;
                if ((p = getNode(dn, ((InstanceNode)n).inputs)) != null ||
                        (p = getNode(dn, ((InstanceNode)n).outputs)) != null) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new list, so callers may change it without affecting nodeList.
     */
    protected LinkedList<Node> getInstanceNodes() {
        LinkedList<Node> list = new LinkedList<Node>();
        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            Node n = iterator.next();
            if (n.isInstance()) {
                list.add(n);
            }
        }

        return list;
    }

    /**
     * Collects the distinct classes that instance nodes are built from, in first-seen order.
     * Duplicates are detected with contains, which uses equals.
     */
    protected LinkedList<COM.garveren.HAPI.Class> getInstanceNets() {
        LinkedList<COM.garveren.HAPI.Class> list = new LinkedList<COM.garveren.HAPI.Class>();
        Iterator<Node> iterator = getInstanceNodes().iterator();
        while (iterator.hasNext()) {
            InstanceNode n = (InstanceNode)iterator.next();
            if (!list.contains(n.instanceOf)) {
                list.add(n.instanceOf);
            }
        }

        return list;
    }

    /**
     * The domain attributes are read first because they set node size and scale. The returned
     * bounds are then widened by the nodes' new bounding box, so one repaint covers both the old
     * and the new extent.
     */
    protected void readAttributes() {
        Rectangle bounds = readDomainAttributes();
        readNodeAttributes();
        bounds.add(computeBoundingBox());
        repaintRectangle(bounds);
    }

    /**
     * Reads the domain attributes.
     */
    protected Rectangle readDomainAttributes() {
        // On any exception, the error is reported and an empty rectangle is returned, leaving
        // grid, showGrid and snapToGrid unchanged.
        Dimension gridAttDim = new Dimension();
        Rectangle bounds = new Rectangle();
        boolean newSnapToGrid, newShowGrid;

        try {
            // Old group attributes must be converted before DomainAttributes.set reads the domain.
            convertGroupFormat();
            DomainAttributes.set(this);

            setNodeSize();

            gridAttDim.width = Integer.parseInt(getHome().getAttribute("HR_Grid_X"));
            // The pixel grid spacing is the attribute value times the scale factor in use before
            // setScaleFactor runs. Example: a scale of 1.5 and HR_Grid_X "20" give gridWidth 30.0.
            gridWidth = scaleFactor*gridAttDim.width;
            gridAttDim.height = Integer.parseInt(getHome().getAttribute("HR_Grid_Y"));
            gridHeight = scaleFactor*gridAttDim.height;

            // A flag is on only for the exact string "1".
            newSnapToGrid = getHome().getAttribute("HR_Grid_GridSnap").equals("1");
            newShowGrid = getHome().getAttribute("HR_Grid_GridShow").equals("1");

            setScaleFactor();

            updateBackground();
        } catch (Exception e) {
            new GarverenGUIError(e);
            return bounds;
        }
        bounds.setBounds(computeBoundingBox());
        // Compares against the grid read on the previous call. A change in grid visibility or
        // spacing moves lines across the whole panel, so the repaint area widens to the full
        // panel.
        if (showGrid != newShowGrid || !grid.equals(gridAttDim)) {
            bounds.setBounds(0, 0, getWidth(), getHeight());
        }
        // The new grid, showGrid and snapToGrid are stored only after the comparison above, which
        // needs the old values.
        grid.setSize(gridAttDim);

        showGrid = newShowGrid;
        snapToGrid = newSnapToGrid;
        return bounds;
    }

    /**
     * Reads the node attributes.
     */
    protected void readNodeAttributes() {
        // The current node font is captured first and applied to each node after its size is set.
        Font prevNodeLabelFont = getNodeFont();
        setNodeSize();
        int n = 0;
        Iterator<Node> iterator = nodeList.iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            /** first set the size of the nodes */
            try {
                // A size failure is reported for each node and does not stop the loop.
                node.setSpecialSize();
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            /** And then update the information */
            if (updateNodeSize) {
                // Sizes are recomputed only when updateNodeSize is set. The flag is cleared after
                // the loop, so this happens once per request.
                try {
                    node.updateSize();
                } catch (Exception e) {
                    // Only the first updateSize failure is reported, so a bad setting produces one
                    // dialog rather than one per node.
                    if (n++ == 0) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_size_") + e.getMessage());
                    }
                }
            }

            /** Font must come after location and size have been updated and set. */
            node.setFont(prevNodeLabelFont);
            node.getGroup();
        }
        updateNodeSize = false;
        // Links are relocated after every node has its final size.
        relocateLinks();
    }

    /**
     * Convert alternative (old) format for groups to the new format.
     */
    private void convertGroupFormat() throws ExceptionGarveren {
        // Converts groups stored as tab-separated names, two-digit colour codes and a count into
        // HR_Group_<id>_Name, HR_Group_<id>_Color and a comma-separated HR_Groups_IDs. The old
        // attributes are then cleared, so a later call returns at once. Example: names "A\tB",
        // colours "0305" and count "2" give names A and B, colours "3" and "5", and IDs "1,2".
        String groupNames, groupColors, groupIDs, userGroupsNo;
        int offset = 0, tempOffset, numberOfGroups;

        groupNames = getHome().getAttribute("HR_Groups_GroupNames");
        if (groupNames == null || groupNames.trim().length() == 0) {
            return;
        }
        groupColors = getHome().getAttribute("HR_Groups_GroupColors");
        if (groupColors == null) {
            groupColors = "";
        }
        userGroupsNo = getHome().getAttribute("HR_Groups_UserGroupsNo");
        // A missing or empty count is taken as 0, which only clears the old attributes.
        if (userGroupsNo == null || userGroupsNo.length() == 0) {
            userGroupsNo = "0";
        }
        numberOfGroups = Integer.parseInt(userGroupsNo);
        offset = -1;
        groupIDs = "";
        for (int i = 0; i < numberOfGroups; i++) {
            // offset starts at -1, so the first name begins at index 0. When no further tab
            // exists, the rest of the string is the last name.
            tempOffset = groupNames.indexOf('\t', offset + 1);
            if (tempOffset < 0 || tempOffset > groupNames.length()) {
                tempOffset = groupNames.length();
            }
            // IDs are numbered from 1, with a comma after each one except the last.
            groupIDs += (i+1) + (i >= numberOfGroups-1? "": ",");
            getHome().setAttribute("HR_Group_" + (i+1) + "_Name",
                                      groupNames.substring(offset+1, tempOffset));
            // A colour is written only if both of its digits exist. parseInt drops a leading zero,
            // so "03" is stored as "3".
            if (groupColors.length() >= i*2+2) {
                getHome().setAttribute("HR_Group_" + (i+1) + "_Color",
                                          "" + Integer.parseInt(groupColors.substring(i*2, i*2+2)));
            }
            offset = tempOffset;
        }
        getHome().setAttribute("HR_Groups_IDs", groupIDs);
        // Setting the value to null clears the old attribute.
        getHome().setAttribute("HR_Groups_GroupNames", null);
        getHome().setAttribute("HR_Groups_GroupColors", null);
        getHome().setAttribute("HR_Groups_UserGroupsNo", null);
    }

    /**
     * Returns a Dimension instance indicating the size of the
     * nodes when created and to be used as numeric tresholds for
     * switching to smaller fonts and suppression of labels.
     */
    protected Dimension getNodeSize() {
        // The node size starts from nodeWidth and nodeHeight and is replaced by the model's node
        // size, truncated to int. If reading the model fails, the error is reported and the field
        // values are returned.
        Dimension dim = new Dimension(nodeWidth, nodeHeight);
        try {
            Point2D pt = getHome().getNodeSize();
            dim.setSize((int)pt.getX(), (int)pt.getY());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return dim;
    }

    /**
     * A 12-point plain font in the GUI's default font family.
     */
    protected static final Font DEFAULT_FONT = new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12);

    /**
     * Owning frame. Supplies run mode, the belief bar panel and the listener registry for policies
     * windows.
     */
    protected GarverenProjectFrame projectFrame = null;

    /**
     * Network model whose attributes configure the grid, groups, node size and monitor graph
     * updating.
     */
    protected NetworkModel home = null;

    /**
     * Checked by scaleMonitors, which scales monitors only when this is false.
     */
    private boolean inEditMode = true;

    /**
     * GUI nodes of the network itself. Searched by getNode and walked by most monitor and policies
     * methods.
     */
    protected ListOfNodes nodeList = new ListOfNodes();

    /**
     * Current selection, used by showMonitors, showPolicies and snapMonitorsToNodes.
     */
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    /**
     * A list of instance members.  This is populated ONLY with the
     * nodes of the instance member's monitor and policies windows.
     * The secret nodes are generally replaced by the real node when
     * the window is open, but this list holds the clone associated
     * with them through redrawings, etc. -- otherwise, these are
     * garbage collected.
     */
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /**
     * Set while monitor graphs still need redrawing. Cleared by updateMonitorGraphs.
     */
    private boolean graphsToUpdate = false;

    /**
     * The size of a grid.
     */
    protected Dimension grid = new Dimension();

    /**
     * Width (in pixels) of grid.
     */
    protected double gridWidth;

    /**
     * Height (in pixels) of grid.
     */
    protected double gridHeight;

    /**
     * Flag indicating whether Nodes in the NetworkPane should be "snapped"
     * to the grid when dropped.
     */
    protected boolean snapToGrid;

    /**
     * Flag indicating whether the grid should be shown.
     */
    protected boolean showGrid;

    /**
     * Panel scale. Multiplies the grid spacing and gives new instance monitors their size.
     */
    protected double scaleFactor = 1;

    /**
     * Default node width in pixels, used by getNodeSize when the model cannot supply one.
     */
    protected int nodeWidth = 0;

    protected int nodeHeight = 0;

    /**
     * When true, the next readNodeAttributes call recomputes each node's size and then clears it.
     */
    protected boolean updateNodeSize = false;

}
