package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import javax.swing.JDesktopPane;

/**
 * The area within a NetworkFrame where the Network is visualized.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, 
                                                          MouseMotionListener,
                                                          MouseWheelListener
{    
    /** The parent frame. */
    protected GarverenNetworkFrame projectFrame = null;
    
    /** The domain or class which this panel visualizes. */
    protected NetworkModel home = null;
    
    /** Flag indicating the panel is in edit mode. */
    private boolean inEditMode = true;
      
    /** Collection of nodes displayed in this panel. */
    public ListOfNodes nodeList = new ListOfNodes();
    
    /** Collection of selected nodes. */
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
    
    /** Hidden instance members. */
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /** Set when the monitor graphs still need an update (if the auto-update mode is not on). */
    private boolean graphsToUpdate = false;
    
    /** Scaling factor for the user. */
    protected double scaleFactor = 1.0;

    /** The monitor containers shown in this panel. */
    ArrayList<MonitorContainer> monitorContainers = new ArrayList<MonitorContainer>();
    
    /**
     * Display the monitor of the given instance member.
     * @param inst the API node
     */
    protected void showInstanceMonitor(COM.garveren.HAPI.Node inst) {
        // Any exception from the whole step, including a failed monitor creation, is printed and
        // the panel is left as it was at that point.
        try {
            Node sec = getSecretNode(inst);
            // A monitor is created only once per node, and instance nodes never get one. An
            // existing monitor is only refreshed by the block below.
            if (sec.monitor==null && !(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
                sec.monitor.setScaleFactor(scaleFactor);
                // The default position below the node is set first. The position chosen below then
                // replaces it.
                sec.setMonitorLocation(false);
                Point2D p = null;
                // place the monitor at the position of a source of the node,
		// stopping at the instance that is currently traversed
		try {
		    NodeList source = inst.getSource();
      		    // Sources are taken from the end of the list, and p is overwritten for each one.
      		    // It ends up as the position of the lowest-index source reached before the loop
      		    // stops.
      		    while (source.size()>0) {
                	COM.garveren.HAPI.Node son = source.remove(source.size()-1);

			// The walk stops at an instance of the class being traversed, so the monitor is not
			// placed at that instance. If this is the first source examined, p stays null.
			if (projectFrame instanceof TraversalFrame 
			  && son instanceof COM.garveren.HAPI.InstanceNode
			  && ((COM.garveren.HAPI.InstanceNode)son).getInstanceClass() 
				== ((TraversalFrame)projectFrame).getInstanceClass()) {
			    break;
			}
			p = son.getPosition();
		    }
		} catch (Exception e) {
            	    // no sources
		}

                // With no usable source position, whether from no sources, an early stop or an
                // exception, the monitor goes to the fixed point (100,100).
                if (p != null) {
                   sec.setMonitorLocation(new Point((int)p.getX(), (int)p.getY()));
                }
                else {
                   sec.setMonitorLocation(new Point(100,100));
                }
                this.add(sec.monitor);
                setGraphicsSize(sec.monitor.getBounds());
                sec.monitor.setVisible(true);
            }
            // This runs for new and existing monitors alike. A monitor whose API node can no
            // longer be bound is deleted instead of shown.
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if there are any MonitorContainers in this NetworkPanel.
     */ 
    protected boolean isMonitorContainersExist() {
        return (monitorContainers.size() > 0);
    }

    /** 
     * Inform all monitor containers that a time slice move has taken place.
     * 
     * @param timeSliceMoved if time slice has been moved.
     */
    protected void updateMonitorContainersOnTimeSliceMove(boolean timeSliceMoved) {
        for (MonitorContainer m : monitorContainers) {
            m.updateOnTimeSliceMove(timeSliceMoved);
        }
    }
   
    /**
    * Delete the reference to MonitorContainer from monitorContainers.    
    */
    protected void removeMonitorContainer(MonitorContainer m) {
        try {
            monitorContainers.remove(m); // remove it from list of monitor windows
            this.remove(m);
        }
        catch (Exception e) {
            d.log(e);
        }
    }
    
    /**
    * Similar to toggleMonitorWindows, but deals with the temporal clones of one node.
    * If the monitor is to be displayed:
    * - try to find if a monitor container is present
    * - display it, or create one.
    * If the monitor is to be closed:
    * - find the monitor container
    * - close its monitors and show the node instead.
    */
    public void toggleMonitorWindowsDBN(NodeList pointedMonitorTemporalNodes, Point pWhereIsPointed, Node pointedMonitor) throws ExceptionGarveren { 
        // Detached monitors are never toggled here, and their nodeView flag is left unchanged.
        if (pointedMonitor.detachedMonitor) {
            return;
        }
        // The flag is flipped before the try, so it stays flipped even if the work below throws.
        pointedMonitor.nodeView = !pointedMonitor.nodeView; // false - monitor;  true - node
        try {
                if (pointedMonitor.nodeView) {        // display node
                MonitorContainer mContainer = findMonitorWindow(pointedMonitor);
                if (mContainer != null) { // then it is for closing
                    mContainer.closeMonitors(); // closes all monitors within this container
                }
                // The node is redrawn at the centre of the container. For example, x=40 and
                // width=200 give centerX=140.
                int centerX = mContainer.getX() + mContainer.getWidth() / 2;
                int centerY = mContainer.getY() + mContainer.getHeight() / 2;
                repaintNode(new Point(centerX, centerY), pointedMonitor);
                mContainer.setVisible(false);
                reComputeLinks(pointedMonitor);
            }
            else {
                // Expand the monitor container in which a given monitor is nested:
                MonitorContainer mContainer = findMonitorWindow(pointedMonitor);
                if (mContainer != null) {
                    // The container is centred on the node's centre.
                    mContainer.setLocation(new Point((int)(pointedMonitor.center.x - mContainer.getWidth() / 2), (int)pointedMonitor.center.y - mContainer.getHeight() / 2));
                    mContainer.showMonitors();
                    pointedMonitor.setVisible(false);
                    mContainer.setVisible(true);
                }
                else {
                    // is is time to create monitor container:
                    showMonitorWindowDBN(pointedMonitorTemporalNodes, pWhereIsPointed, pointedMonitor);
                }
                // The node is hidden whether an existing container was reused or a new one was
                // created.
                removeNodeView(pointedMonitor);
                reComputeLinks(pointedMonitor);
                if (pointedMonitor.selected) { // apply selection to the shown monitor
                    addBorderToMonitorOnSelect(pointedMonitor, true);
                }
            }
        } catch (ExceptionGarveren e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
        repaint();
    }

    
    /**
     * Handles the toggle of monitors for a list of instance members selected by the user.
     * Does not handle DBN nodes. 
     * 
     * @param instanceNodes the list of selected instance nodes
     */
    public void toggleMonitorInstanceWindows(LinkedList<Node> instanceNodes) {
        // Closing is collected and done in one call after the loop. Opening happens node by node.
        LinkedList<Node> nodesForClose = new LinkedList<Node>(); // nodes whose monitors are to be closed
        //Iterating over all selected instances and toggling monitors
        for (Node i : instanceNodes) {
            // Instance nodes and detached monitors are skipped, and their nodeView flag is left
            // unchanged.
            if (i instanceof InstanceNode || i.detachedMonitor) { // instance nodes have no monitor
                continue;
            }
            // The toggle works on the panel's own copy of the member, not on the node passed in.
            Node insec = getSecretNode(i.getAPINode());
            // nodeView false means the monitor is shown, so a false value before the flip means
            // the monitor is to be closed.
            boolean toClose = !insec.nodeView;
            insec.nodeView = !insec.nodeView; // false - monitor;  true - node
            if (toClose) {
                nodesForClose.add(insec);
                removeNodeView(insec);
            }
            else {
                showInstanceMonitor(insec.getAPINode());
                removeNodeView(insec);
            }
        }
        if (!nodesForClose.isEmpty()) {
            closeMonitors(nodesForClose);
        }
        Runtime.getRuntime().gc();
    }
        
    /**
     * Toggle between node view and monitor view for the given nodes.
     */
    public void toggleMonitorWindows(LinkedList<Node> nodes) throws ExceptionGarveren {
        LinkedList<Node> monitorsForShow = new LinkedList<Node>();
        for (Node pointedMonitor: nodes) {
            if (pointedMonitor instanceof InstanceNode || pointedMonitor.detachedMonitor) { // skip this execution step.
                continue;
            }
            // The flag is read before the flip. A false value means a monitor is showing and is to
            // be closed.
            boolean toClose = !pointedMonitor.nodeView;
            pointedMonitor.nodeView = !pointedMonitor.nodeView; // false - monitor;  true - node
            try {
                if (toClose) {        // close monitor, display node
                    // A node with no monitor yet gets one created first, so its bounds can give
                    // the centre for redrawing the node.
                    if (pointedMonitor.monitor == null) {  // check if pointetMonitor is not a monitor yet
                        LinkedList<Node> oneNode = new LinkedList<Node>();
                        oneNode.add(pointedMonitor);
                        showMonitors(oneNode);
                    }
                    // The centre is taken before the monitor is closed.
                    int centerX = pointedMonitor.monitor.getX() + pointedMonitor.monitor.getWidth() / 2;
                    int centerY = pointedMonitor.monitor.getY() + pointedMonitor.monitor.getHeight() / 2;
                    pointedMonitor.closeMonitor();
                    pointedMonitor.monitor.setNotAlive();
                    // The node is redrawn only if its name still resolves to a node of this panel.
                    if (getNode(pointedMonitor.getName()) != null) {
                        repaintNode(new Point(centerX, centerY), pointedMonitor);
                    }
                }
                else {
                    // the monitor is to be shown in place of the node:
                    monitorsForShow.add(pointedMonitor);
                    removeNodeView(pointedMonitor);
                }
            } catch (ExceptionGarveren e) {
                // A failure is reported per node, and the loop goes on with the remaining nodes.
                GarverenGUIUtils.showMsgDialog("error", e.getMessage());
            }
        }
        if (!monitorsForShow.isEmpty()) {
                   // All pending monitors are opened together. Selection borders and link end
                   // points are then applied to them.
                   showMonitors(monitorsForShow);
                   for (Node monitorNode : monitorsForShow) {
                       if (monitorNode.selected) {
                           addBorderToMonitorOnSelect(monitorNode, true);
                       }
                   }
                   setScaleFactor(scaleFactor);
                   // the monitors are shown, so the links have to be moved to the borders of the monitors
                   reComputeLinks(monitorsForShow);
        }
        Runtime.getRuntime().gc();
        repaint();
    }
    
    /**
     * Detach all monitors in the list.
     * 
     * @param nodes the list of Nodes.
     */
    public void detachMonitors(LinkedList<Node> nodes) throws ExceptionGarveren { 
        for (Node n : nodes) {
            // Nodes already in node view are skipped.
            if (n.nodeView) {
                continue;
            }
            removeBorderOnMonitorOnDeselect(n);
            n.nodeView = !n.nodeView; // false - monitor;  true - node
            // After detaching, nodeView is true and detachedMonitor is true, so every toggle
            // method skips this node until it is attached again.
            n.detachedMonitor = true;
            // New position of the node: the center of its monitor, if any
            double cornerXCoord = n.getX();
            double cornerYCoord = n.getY();
            // The node moves to its monitor's centre. Without a monitor it stays at its own x and
            // y.
            if (n.monitor != null) {
                cornerXCoord = n.monitor.getX() + n.monitor.getWidth()/2;
                cornerYCoord = n.monitor.getY() + n.monitor.getHeight()/2;
            }
            repaintNode(new Point((int)cornerXCoord, (int)cornerYCoord), n);
            reComputeLinks(n);
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Attach all monitors in the list.
     * 
     * @param nodes the list of Nodes.
     */
    public void attachMonitors(LinkedList<Node> nodes) throws ExceptionGarveren { 
        LinkedList<Node> listForMultiTranslatedMonitors = new LinkedList<Node>();
        LinkedList<Node> listForSimpleTranslatedMonitors = new LinkedList<Node>();
        BeliefBarPanel bbPanel = projectFrame.getBeliefBarPanel();
        for (Node n : nodes) {
            // Only nodes in node view, that is detached ones, are attached.
            if (!n.nodeView) { // regular node
                continue;
            }
            n.nodeView = true;
            // Clearing the flag is what lets the toggles below act on the node. The toggles then
            // flip nodeView to false.
            n.detachedMonitor = false;
            if (GarverenGUIUtils.hasTemporalClones(projectFrame.getNetworkPanel().getHome())) {
                COM.garveren.HAPI.Node apiN = n.getAPINode();
                // Temporal clones are skipped, so one container is built only for the node without
                // a temporal master.
                if (apiN.getTemporalMaster() != null) {
                    continue;
                }
                COM.garveren.HAPI.Node dn = bbPanel.getDomainNodeFor(apiN);
                if (dn != null) {
                    NodeList temporalNodes = GarverenGUIUtils.getDBNNodesForAllSlices(dn);
                    Point lu = new Point(n.getX(), n.getY()); 
                    projectFrame.getNetworkPanel().toggleMonitorWindowsDBN(temporalNodes, lu, n);
                }
            }
            else {
                // A name that does not resolve to a node of this panel is handled as an instance
                // member through the secret list.
                if (getNode(n.name) == null) {
                    listForMultiTranslatedMonitors.add(n);
                } else {
                    listForSimpleTranslatedMonitors.add(n);
                }
            }
        }
        // Simple nodes are toggled first, then instance members.
        toggleMonitorWindows(listForSimpleTranslatedMonitors);
        toggleMonitorInstanceWindows(listForMultiTranslatedMonitors);
    }

    // ------------------------------------------monitor operations (end) ------------------------------------
    
    /*
    * Recompute the bounding boxes of the nodes.
    */
    private void adjustNodeSizeToMonitor(LinkedList<Node> list) {
        for (Node n : list) {
            n.getBoundingBox(true);
        }
    }

    /**
    * Recompute the links of a node in light of its size.
    */
    private void reComputeLinks(Node n) {
        for (Link ell : n.getAllLinks()) {
            ell.computePoints();
        }
    }

    /**
    * Remove the monitor container from the handles.
    */
    private void removeMonitorContainer(NodeList temporalNodes, Node container) {
        for (COM.garveren.HAPI.Node h : temporalNodes) {
            if (h == null) {
                continue;
            }
            // Both the temporal nodes and the container node have their container reference
            // cleared. Null entries are ignored.
            getSecretNode(h).setMonitorContainer(Optional.empty());
        }
        container.setMonitorContainer(Optional.empty());
    }

    /**
    * Recompute the links of nodes in LinkedList.
    */
    private void reComputeLinks(LinkedList<Node> list) {
        for (Node n : list) {
            for (Link ell : n.getAllLinks()) {
                ell.computePoints();
            }
         }
    }

    /**
    * Open a monitor for a node at the specified position.
    */
    private void showMonitor(Node n, Point lu) {
        COM.garveren.HAPI.Node h = n.getAPINode();
        if (h == null) return;
        try {
            Node sec = getSecretNode(h);
            // A monitor is created only if missing, and never for instance nodes. An existing
            // monitor is refreshed and made visible.
            if (sec.monitor==null && !(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
                sec.monitor.setScaleFactor(scaleFactor);
                // The default position is applied first and then shifted to lu.
                sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
                sec.setMonitorLocation(lu);
                this.add(sec.monitor);
                setGraphicsSize(sec.monitor.getBounds());
            }
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Simulate the repaint of a node on point p. */
    private void repaintNode(Point p, Node pointedMonitor) throws ExceptionGarveren {
        pointedMonitor.moveTo(p);
        pointedMonitor.setVisible(true);
    }

    /** Hide the node so that only the monitor is displayed. */
    private void removeNodeView(Node pointedMonitor) {
        pointedMonitor.setVisible(false);
        pointedMonitor.repaint();
    }

    /** Find a monitor container in which a given Node exists, if any */
    public MonitorContainer findMonitorWindow(Node pointedMonitor) throws ExceptionGarveren {
        MonitorContainer mContainer = null;
        // A container matches on its monitorName equal to the node name. If several match, the
        // last one wins, and null is returned if none match.
        for (MonitorContainer m : monitorContainers) {
            if (m.monitorName.equals(pointedMonitor.getName())) {
                mContainer = m;
            }
        }
        return mContainer;
    }

    /** Display all monitors related to selected Node, including other temporal versions of the monitor */
    protected void showMonitorWindowDBN(NodeList temporalNodes, Point lu, Node mainNode) throws ExceptionGarveren {
        // Create empty list of temporal monitors:
        ArrayList<Node> temporalMonitors = new ArrayList<Node>();
        for (COM.garveren.HAPI.Node h : temporalNodes) {
            if (h == null) {
                continue;
            }
            try {
                Node sec = getSecretNode(h);
                // Nodes that have a temporal master are skipped and never added to the container.
                if (h.getTemporalMaster() != null) {
                    continue;
                }
                else if (sec.monitor == null && !(sec instanceof InstanceNode)) {
                    sec.monitor = new BeliefMonitor(sec, projectFrame);
                    sec.monitor.insertMainNodeForDBN(mainNode);
                    sec.monitor.setScaleFactor(scaleFactor);
                    sec.setMonitorLocation(false); // set default position below the node itself
                    this.add(sec.monitor);
                    setGraphicsSize(sec.monitor.getBounds());
                }
                if ((sec.monitor != null)) {
                    try {
                        sec.monitor.updateApiNode();
                        // Each monitor is centred on the main node and kept hidden. The container
                        // decides which one is displayed.
                        sec.setMonitorLocation(new Point((int)(mainNode.center.x - sec.monitor.getWidth()/2), (int)mainNode.center.y - sec.monitor.getHeight()/2));
                        sec.monitor.setVisible(false);
                    }
                    catch (Exception e) {
                        projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                    }
                }
                // The node is added even when its monitor was just deleted because its API node
                // could not be bound.
                temporalMonitors.add(sec);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MonitorContainer pointedContainer = new MonitorContainer(temporalMonitors, projectFrame, mainNode);

        this.add(pointedContainer);
        // The main node always gets a fresh monitor, replacing any monitor it already had.
        mainNode.monitor = new BeliefMonitor(mainNode, projectFrame);
        // The position is centred on the node using the container's size. For example,
        // center.x=300 and width=200 give x=200.
        mainNode.setMonitorLocation(new Point((int)(mainNode.center.x - pointedContainer.getWidth()/2), (int)mainNode.center.y - pointedContainer.getHeight()/2));

        // Link each monitor node to the container:
        for (Node monitorNode : temporalMonitors) {
            monitorNode.setMonitorContainer(Optional.of(pointedContainer));
        }
        mainNode.setMonitorContainer(Optional.of(pointedContainer));
        pointedContainer.setLocation(new Point((int)(mainNode.center.x - pointedContainer.getWidth()/2), (int)mainNode.center.y - pointedContainer.getHeight()/2));
        // The current monitor is packed only when it has no vertical scrollbar.
        if (!pointedContainer.currentNode.monitor.verticalScrollbar) {
            pointedContainer.currentNode.monitor.pack(); // to make right height of the monitor
        }
        pointedContainer.setVisible(true);
        // Registering the container makes it findable by findMonitorWindow and closable by
        // closeMonitors().
        monitorContainers.add(pointedContainer);
    }

    /** 
     * For instance nodes connected with the links: create additional container
     * for their monitors and display them within this container.
     */
    protected void showInstanceMonitorsInOneMonitor(ArrayList<COM.garveren.HAPI.Node> shownInstanceNodes, Point lu, Node monitorNode) {
        ArrayList<Node> monitors = new ArrayList<Node>();
        // all monitors are initialized here, but NOT displayed:   
        for (COM.garveren.HAPI.Node h : shownInstanceNodes) {
            if  (h == null) {
                continue;
            }
            try {
                Node sec = getSecretNode(h);
                if (h.getTemporalMaster() != null) {
                    continue;
                }
                else if (sec.monitor == null && !(sec instanceof InstanceNode)) {
                    sec.monitor = new BeliefMonitor(sec, projectFrame);
                    sec.monitor.setScaleFactor(scaleFactor);
                    sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
                    // The default position is applied first and then shifted to lu. The monitor
                    // stays hidden until the container shows it.
                    sec.setMonitorLocation(lu);
                    this.add(sec.monitor);
                    setGraphicsSize(sec.monitor.getBounds());
                    sec.monitor.setVisible(false);
                }
                if ((sec.monitor != null)) {
                    try {
                        sec.monitor.updateApiNode();
                        sec.monitor.setVisible(false);
                    }
                    catch (Exception e) {
                        projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                    }
                }
                // The node is added even if its monitor was deleted above.
                monitors.add(sec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // create the container and display the initialized monitors within it:
        MonitorContainer mContainer = new MonitorContainer(monitors, projectFrame, monitorNode);
        this.add(mContainer);
        // The container is placed with its corner at lu. It is not centred.
        mContainer.setLocation(lu);
        mContainer.setVisible(true);
        monitorContainers.add(mContainer); // keep track of monitors containers
    }

    /** Display the monitor of the given instance member in a row. */
    protected void showInstanceMonitorsInRow(COM.garveren.HAPI.Node inst, Point lu) {
        try {
            Node sec = getSecretNode(inst);
            if (sec.monitor==null&&!(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
		sec.monitor.setScaleFactor(scaleFactor);
                sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
		sec.setMonitorLocation(lu);
		// The caller's point is moved in place, so the next call places the following monitor 5
		// pixels to the right of this one. It advances only when a new monitor is created.
		lu.translate(sec.monitor.getWidth()+5, 0); // add 5 pixels to separate the monitors
                this.add(sec.monitor);
		setGraphicsSize(sec.monitor.getBounds());
                sec.monitor.setVisible(true);
            }
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Check if there are any open monitors in the panel.
     */
    private boolean areSomeMonitorsOpen() {
        for (Node n : nodeList) {
            if (n.monitor != null && n.monitor.isVisible()) return true;
        }
        // Instance members in the secret list count as open monitors too.
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null && n.monitor.isVisible()) return true;            
        }
        return false;
    }
    
    /**
     * Returns the number of currently visible monitors in the node list.
     */
    private int numberOfOpenMonitors() {
        int number = 0;
        // Only nodeList is counted here. Monitors of instance members are not counted.
        for (Node n : nodeList) {
            if (n.monitor != null && n.monitor.isVisible()) {
                number++;
            }
        }
        return number;
    }
        
    /**
     * Return the number of additional monitors to be opened for the selected nodes.
     */
    private int numberOfAdditionalMonitors() {
        int number = 0;
        for (Node n : selectedNodes) {
            // Instance nodes, utility nodes and nodes that already have a monitor are not counted.
            if(!(n.isInstance()) && !(n.isUtility()) && n.monitor == null) {
                number++;
            }
        }   
        return number;
    }
    // -----------------------------------------------------------------------
    // functions for use during change of belief;
    // -----------------------------------------------------------------------

    /**
    * Update the contents of the monitors.
    */
    protected void updateMonitors() {
        updateMonitors(false);
    }
    
    /**
    * Update the contents of the monitors.
    * @param forceFullUpdate force an immediate full update through the node panel
    */
    protected void updateMonitors(boolean forceFullUpdate) {
        boolean autoUpdate = false;
        try {
            String attr = home.getAttribute("HR_Monitor_AutoUpdGraph");
            // Auto-update is on only if the attribute is exactly "1". Any failure to read it
            // leaves it off.
            if (attr != null && attr.equals("1")) autoUpdate = true;
        } catch (Exception ex) {}

        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.update(forceFullUpdate);
                
                // With auto-update on, the flag is always false. Otherwise it stays set once set,
                // until updateMonitorGraphs clears it. With no monitors it is left unchanged.
                graphsToUpdate = !autoUpdate && (graphsToUpdate || forceFullUpdate);
            }
        }
    }

    /**
     * Looks for non existing instance members within the secret list.
     * Instance members whose fully qualified names have no matching nodes in the domain
     * are removed together with their windows; the others are bound to their current API nodes.
     */
    protected void updateSecretNodes() {
	LinkedList<Node> notFound = new LinkedList<Node>();
	Domain domain = projectFrame.getBeliefBarPanel().getDomain();
        for (Node sec : secretListOfInstanceMembers) {
            try {
                String fullname = sec.getName();
                // Only names containing a dot are checked against the domain. Other entries are
                // left as they are.
                if (fullname.indexOf('.') >= 0) {
		    COM.garveren.HAPI.Node h = domain.getNodeByName(fullname);
                    if (h == null) {
                        notFound.add(sec);
                    }
		    else {
			sec.setAPINode(h);
		    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	// Removal is done after the first loop, because removing from the list while iterating it
	// would throw ConcurrentModificationException.
	for (Node sec : notFound) {
		if (sec.monitor != null) remove(sec.monitor);
		if (sec.policiesWindow != null) remove(sec.policiesWindow);
		secretListOfInstanceMembers.remove(sec);
	}
    }
    
    /**
     * Update the contents of the monitor graphs.
     */
    protected void updateMonitorGraphs() {
        // The flag is cleared before the graphs are redrawn.
        graphsToUpdate = false;
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.updateGraph();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                n.monitor.updateGraph();
            }
        }
        updateButtonAndMenuStates();
    }
   
    /**
    * Update the nodes in the monitors; 
    * use to adapt them to a possible new file.
    */
    protected void updateMonitorNodes() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                try {
                    n.monitor.updateApiNode();
                }
                catch (Exception e) {
                    // A monitor whose node can no longer be bound to the new file is deleted.
                    deleteMonitorForNode(n);
                }
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                try {
                    n.monitor.updateApiNode();
                }
                catch (Exception e) {
                    deleteMonitorForNode(n);
                }
            }
        }
    }
    
    protected void repaintMonitors() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.repaint();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                n.monitor.repaint();
            }
        }
    }

    /**
     * Mark all monitors as no longer alive.
     */
    protected void disableMonitors() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.setNotAlive();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if ((n.monitor != null)) {
                n.monitor.setNotAlive();
            }
        }
    }
   
    /** 
     * Closes the opened monitors and monitor containers and disposes the containers. 
     * Unlike "disableMonitors", which only marks the monitors as non alive,
     * this closes them.
     */
    protected void closeMonitors() {
        // Node monitors are closed first, then instance member monitors, then containers.
        closeMonitors(nodeList);
        closeMonitors(secretListOfInstanceMembers);
        closeMonitors(monitorContainers);
    }

    protected void closeMonitors(List<MonitorContainer> list) {
        for (MonitorContainer mContainer: list) {
                mContainer.closeMonitors();
                mContainer.dispose();
        }
    }
    protected void closeMonitors(AbstractList<Node> list) {
        for (Node n : list) {
            if (n.monitor != null) {
                n.closeMonitor();
                // A closed monitor is also marked as not alive.
                n.monitor.setNotAlive(); // This will prevent the monitor from being used based on some other NPanel
            }
        }
    }

    /**
     * Scale all monitors of the nodes in the network panel by the given factor.
     * Returns -1 if a monitor would leave the range [0.01..100].
     */
    protected double scaleMonitors(double sf) {
        double temp = 0d;
        // Scaling applies only outside edit mode. In edit mode, or with no monitors, the result is
        // 0.
        if (!inEditMode) {
            for (Node n : nodeList) {
                if (n.monitor != null) {
                    // Ensure that the scaling of each monitor limits to the range [0.01..100].
                    temp = sf * n.monitor.getScaleFactor();
                    if (temp > 100.0 || temp < 0.01)
                        return -1.0;
                    n.monitor.setScaleFactor(temp);
                    n.setMonitorLocation(sf, false);
                }
            }
        }
        // This returns the factor computed for the last monitor, not sf itself.
        return temp;
    }
    
    /**
     * Snap the monitors of the selected nodes to the nodes from which they get their data. 
     * Also set the location accordingly.
     * @return true if at least one monitor has been snapped. false if no monitors have been affected
     */
    protected boolean snapMonitorsToNodes() {
        boolean anyUpdated = false;
        // Snapping happens only in run mode.
        if (projectFrame.runMode) {            
            for(Node n : selectedNodes) {
                if (n.monitor != null) {
                    n.setMonitorLocation(true);
                    anyUpdated = true;
                }
            }
        }
        return anyUpdated;
    }
    
    /**
     * Returns the clone of a given Node. The search space is the
     * list of nodes given as the second argument.
     *
     * @param master  a node.
     * @param nodes   the list of nodes to search.
     * @return        the clone of node, if any.
     */
    private Node getClone(Node master, LinkedList<Node> nodes) {
        
        if (master == null) return null;
        boolean mIsHost = master.host != null;

        for (Node n : nodes) {
            
            // For a hosted master, only the inputs and outputs of instance nodes are searched.
            // Non-instance nodes in the list are ignored.
            if (mIsHost && n.isInstance()) {
                for (Node a : ((InstanceNode)n).inputs) {
                    // Clones are matched by identity, not by name.
                    if (a.cloneOf != null && a.cloneOf == master) return a;
                }
                for (Node a : ((InstanceNode)n).outputs) {
                    if (a.cloneOf != null && a.cloneOf == master) return a;
                }
            } else {
                if (n.cloneOf != null && n.cloneOf == master) return n;
            }
        }        
        return null;
    }
    
    // -----------------------------------------------------------------------
    // utility
    // -----------------------------------------------------------------------

    /**
    * see getNode()
    */
    protected Node getNode(String name) {
        try {
            // Any failure to resolve the name, including an unknown name, yields null.
            return getNode(home.getNodeByName(name));
        }
        catch (ExceptionGarveren e) {
            return null;
        }
        catch (Exception e) { 
            return null;
        }
    }
    
    /**
     * Retrieves the graphical node object associated with a given API node.
     * The search space is made up of the nodes in this panel.
     *
     * @param  h      an API node.
     * @return        the graphical node associated with h - or null if not found.
     */
    protected Node getNode(COM.garveren.HAPI.Node h) {
        if (h == null) return null;
        
        // try to get the Node from the userObject
        Node n = (Node)h.getGUINode();
        // The GUI node stored on the API node is used only if it belongs to this panel. Otherwise
        // the panel's nodes are searched.
        if (n != null && n.panel == this) {
            return n;
        }
        // Try to search for matching node:
        return getNode(h, nodeList);
    }
    
    /** Retrieve child of an instance corresponding to an API domain node. */
    protected Node getInputNode(COM.garveren.HAPI.Node h, InstanceNode in) {
        return getNode(h, in.inputs);
    }    

    /** 
    * Retrieves the graphical object associated with a given API node.
    * The search space is partly made up of a LinkedList of nodes.
    * Nodes in instances are also looked for.
    */
    protected static Node getNode(COM.garveren.HAPI.Node h, LinkedList<Node> nodes) {        
        Node n;
        for (Node a : nodes) {
            // The match is by identity. The search is depth first, going into the inputs and then
            // the outputs of each instance, and the first match is returned.
            if (a.getAPINode() != null && a.getAPINode() == h) {
                return a;
            } else if (a.isInstance()) {
                n = getNode(h, ((InstanceNode)a).inputs);
                if (n != null) return n;
                n = getNode(h, ((InstanceNode)a).outputs);
                if (n != null) return n;
            }
        }
        return null;
    }    
    
    /**
    * Find all the instance nodes in this panel.
    * @return a list of instance nodes; empty if none.
    */
    protected LinkedList<Node> getInstanceNodes() {
        LinkedList<Node> instances = new LinkedList<Node>();
        for (Node node : nodeList) {    
            if (node.isInstance()) {
                instances.add(node);
            }
        }
        return instances;
    }   
    
}
