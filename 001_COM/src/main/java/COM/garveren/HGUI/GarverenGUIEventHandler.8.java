package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

/**
 * Swing actions for showing, hiding, toggling, detaching and attaching node monitor windows. Each
 * action calls the base handler first and does nothing more when the help key was pressed.
 */
public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame;

    /**
     * Shows the monitors of every node. When showInMain is set and the selected frame is a
     * TraversalFrame, the monitors are opened in the root network frame rather than in the
     * selected one.
     */
    static class MENU_VIEW_Show_All_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain;

        public MENU_VIEW_Show_All_Monitors_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_monitors, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The base handler must run before the help-key check, since that check reads the
            // state it leaves behind.
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            // A minimized menu turns this action into a no-op, and the status bar is not updated.
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();

                // in main mode the monitors are shown in the root network frame for the nodes found in the belief bar
                if (showInMain && nf instanceof TraversalFrame) {

                    // Each node is looked up in the belief bar by its title. Nodes whose title has
                    // no tree path are skipped.
                    for (Node node : nf.getNetworkPanel().nodeList) {
                        TreePath path = nf.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
                        if (path != null) {
                            // The last component of the path is the belief bar entry for the node.
                            // Its domain node is the one whose monitor is shown in the root frame.
                            COM.garveren.HAPI.Node hnode = ((BeliefBarNode) path.getPathComponent(path.getPathCount() - 1)).node;

                            // node could be null if no node in belief bar with that name
                            if (hnode != null) {
                                ((TraversalFrame) nf).getRootNetworkFrame().getNetworkPanel().showInstanceMonitor(hnode);
                            }
                        }
                    }
                }

                else {

                    // Outside main mode, or when the frame is not a TraversalFrame, monitors are
                    // shown in the selected frame itself.
                    nf.getNetworkPanel().showAllMonitors();
                }
                // Button and menu states are refreshed on the selected frame in both branches,
                // even when the monitors went to the root frame.
                nf.getNetworkPanel().updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                // Any failure is reported through GarverenGUIError, and the status bar is left
                // unchanged.
                new GarverenGUIError(exc);
            }
        }
    }

    /**
     * For each selected node, opens the monitors of all its time slices in a row anchored at the
     * node's position.
     */
    static class MENU_VIEW_Show_All_TemporalClone_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain;

        public MENU_VIEW_Show_All_TemporalClone_Monitors_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            // Both branches give the same label, so showInMain does not change the menu text.
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel bb = nf.getBeliefBarPanel();

                // find the represented node(s)
                for (Node node : nf.getNetworkPanel().selectedNodes) {
                    COM.garveren.HAPI.Node hnode = null;
                    // The selected view node is mapped to its domain node through the belief bar.
                    // A null result means the belief bar has no node with that name, and the node
                    // is skipped.
                    hnode = bb.getDomainNodeFor(node.getAPINode());

                    // node could be null if no node in belief bar with that name
                    if (hnode != null) {

                        // get the nodes for all the related slices
                        NodeList slices = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                        // Every slice row for this node starts at the same point, the node's
                        // current x and y on the panel.
                        Point location = new Point(node.getX(), node.getY());

                        // Null entries in the slice list are skipped rather than passed to the
                        // panel.
                        for (COM.garveren.HAPI.Node apiNode : slices) {
                            if (apiNode != null) {
                                nf.getNetworkPanel().showInstanceMonitorsInRow(apiNode, location);
                            }
                        }
                    }
                }
                nf.getNetworkPanel().updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                // Failures here are only logged. The user sees no error dialog.
                d.log(exc);
            }
        }
    }

    /**
     * Closes the monitors of every time slice of each selected node that resolves in the belief
     * bar.
     */
    static class MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
                BeliefBarPanel bbPanel = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                // get the currently selected nodes
                NetworkPanel.ListOfSelectedNodes toRemove = networkPanel.selectedNodes;

                AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();
                for (Node node : networkPanel.selectedNodes) {
                    COM.garveren.HAPI.Node hNode = bbPanel.getDomainNodeFor(node.getAPINode());

                    // close the monitors of all slices of the node
                    if (hNode != null) {
                        NodeList stnc2 = GarverenGUIUtils.getDBNNodesForAllSlices(hNode);
                        for (COM.garveren.HAPI.Node instanceNode : stnc2) {
                            if (instanceNode != null) {
                                // Slice nodes are turned into view nodes through getSecretNode
                                // before closing, because closeMonitors takes view nodes.
                                viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                            }
                        }
                        networkPanel.closeMonitors(viewNodesToRemove);
                    }
                }
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Same as hiding the timeslice monitors, but for one node given when the action is built. No
     * belief bar lookup is done, so apiNode is used as it stands.
     */
    static class MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        COM.garveren.HAPI.Node apiNode;

        boolean showInMain;

        public MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node apiNode, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window") : GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.apiNode = apiNode;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

                AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();

                // get the nodes for all the related slices
                NodeList slices = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

                for (COM.garveren.HAPI.Node instanceNode : slices) {
                    if (instanceNode != null) {
                        viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                    }
                }
                networkPanel.closeMonitors(viewNodesToRemove);
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Detaches the monitors of the given nodes. There is no minimized-menu check, and the status
     * bar is not updated.
     */
    static class DETACH_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        LinkedList<Node> nodes;

        public DETACH_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, LinkedList<Node> nodes) {
            // nodes must be non-null. More than one node picks the plural label, while zero or one
            // node picks the singular.
            super((nodes.size() > 1 ? GarverenGUIConstants.get("MENU_VIEW_Detach_Monitors_Window") : GarverenGUIConstants.get("MENU_VIEW_Detach_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.nodes = nodes;
            if (nodes.size() > 1) {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Detach_Monitors_Window"));
            } else {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Detach_Monitor_Window"));
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {
                // The panel is read through the field on the currently selected frame, not the
                // frame that was selected when the action was built.
                guiFrame.getSelectedNetworkFrame().networkPanel.detachMonitors(nodes);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Attaches the monitors of the given nodes. It follows the same label and frame rules as
     * DETACH_Monitor_Windows.
     */
    static class ATTACH_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        LinkedList<Node> nodes;

        public ATTACH_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, LinkedList<Node> nodes) {
            super((nodes.size() > 1 ? GarverenGUIConstants.get("MENU_VIEW_Attach_Monitors_Window") : GarverenGUIConstants.get("MENU_VIEW_Attach_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.nodes = nodes;
            if (nodes.size() > 1) {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Attach_Monitors_Window"));
            } else {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Attach_Monitor_Window"));
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {

                guiFrame.getSelectedNetworkFrame().networkPanel.attachMonitors(nodes);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Toggles the monitor of one node. In a network with temporal clones, it toggles the monitors
     * of all the node's slices together.
     */
    static class TOGGLE_Monitor_Window extends GarverenAction {

        GarverenGUIFrame guiFrame;

        Node monitorNode;

        public TOGGLE_Monitor_Window(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, Node monitorNode) {
            super(GarverenGUIConstants.get("TOGGLE_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_node_monitor_toggle, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.monitorNode = monitorNode;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("TOGGLE_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            // Frame and panel are fetched outside the try, so a missing selected frame is not
            // caught here.
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

            GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bb = nf.getBeliefBarPanel();

            try {
                if (GarverenGUIUtils.hasTemporalClones(nf.getNetworkPanel().getHome())) {
                    COM.garveren.HAPI.Node hnode = monitorNode.getAPINode();

                    // temporal clone nodes are ignored
                    if (hnode.getTemporalMaster() != null) {
                        return;
                    } else {
                        hnode = bb.getDomainNodeFor(hnode);

                        // node could be null if no node in belief bar with that name
                        if (hnode != null) {

                            // get the nodes for all the related slices
                            NodeList stnc = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                            Point location = new Point(monitorNode.getX(), monitorNode.getY());

                            // The monitor node is passed with its position so the slice monitors
                            // are placed relative to it.
                            nf.getNetworkPanel().toggleMonitorWindowsDBN(stnc, location, monitorNode);
                        }
                    }
                } else {
                    LinkedList<Node> monitorNodes = new LinkedList<Node>();
                    LinkedList<Node> monitorInstanceNodes = new LinkedList<Node>();
                    // A node found by name in this panel gets an ordinary monitor. Otherwise it is
                    // treated as an instance node. One of the two lists is always empty.
                    if (networkPanel.getNode(monitorNode.name) != null) {
                        monitorNodes.add(monitorNode);
                    } else {
                        monitorInstanceNodes.add(monitorNode);
                    }
                    networkPanel.toggleMonitorWindows(monitorNodes);
                    networkPanel.toggleMonitorInstanceWindows(monitorInstanceNodes);
                }
            } catch (ExceptionGarveren eh) {
                // Only ExceptionGarveren is caught. Other runtime exceptions reach the Swing event
                // thread.
                eh.printStackTrace();
            }
        }
    }

    /**
     * Same as TOGGLE_Monitor_Window, but applied to every selected node.
     */
    static class TOGGLE_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public TOGGLE_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("TOGGLE_Monitor_Windows"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_node_monitor_toggle, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("TOGGLE_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

            GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bb = nf.getBeliefBarPanel();

            try {
                if (GarverenGUIUtils.hasTemporalClones(nf.getNetworkPanel().getHome())) {
                    for (Node node : networkPanel.selectedNodes) {
                        COM.garveren.HAPI.Node hnode = node.getAPINode();

                        // temporal clone nodes are skipped
                        if (hnode.getTemporalMaster() != null) {
                            // Clones are skipped instead of ending the loop, so the remaining
                            // selected nodes are still handled.
                            continue;
                        } else {
                            hnode = bb.getDomainNodeFor(hnode);

                            // node could be null if no node in belief bar with that name
                            if (hnode != null) {

                                // get the nodes for all the related slices
                                NodeList stnc = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                                Point location = new Point(node.getX(), node.getY());

                                nf.getNetworkPanel().toggleMonitorWindowsDBN(stnc, location, node);
                            }
                        }
                    }
                } else {
                    LinkedList<Node> monitorNodes = new LinkedList<Node>();
                    LinkedList<Node> monitorInstanceNodes = new LinkedList<Node>();
                    // Selected nodes are split into ordinary and instance nodes so each group is
                    // toggled with a single call.
                    for (Node node : networkPanel.selectedNodes) {
                        if (networkPanel.getNode(node.name) != null) {
                            monitorNodes.add(node);
                        } else {
                            monitorInstanceNodes.add(node);
                        }
                    }
                    networkPanel.toggleMonitorWindows(monitorNodes);
                    networkPanel.toggleMonitorInstanceWindows(monitorInstanceNodes);
                }
            } catch (ExceptionGarveren eh) {
                eh.printStackTrace();
            }
        }
    }

    /**
     * Hides the monitors of the selected nodes. With temporal clones, it hides the monitors of all
     * their slices.
     */
    static class MENU_VIEW_Hide_Monitor_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Hide_Monitor_WindowAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_monitors, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

                // With no panel the action stops before touching the status bar.
                if (networkPanel == null) {
                    return;
                }
                // Without temporal clones, the selected view nodes are closed directly. No belief
                // bar mapping is needed.
                if (!GarverenGUIUtils.hasTemporalClones(networkPanel.getHome())) {
                    networkPanel.closeMonitors(networkPanel.selectedNodes);
                } else {
                    BeliefBarPanel bbPanel = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                    // Without a belief bar no monitors are closed, but button states and the
                    // status bar are still refreshed.
                    if (bbPanel != null) {
                        // get the currently selected nodes
                        NetworkPanel.ListOfSelectedNodes toRemove = networkPanel.selectedNodes;

                        AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();
                        for (Node node : networkPanel.selectedNodes) {
                            COM.garveren.HAPI.Node hNode = bbPanel.getDomainNodeFor(node.getAPINode());

                            // close the monitors of all slices of the node
                            if (hNode != null) {
                                NodeList stnc2 = GarverenGUIUtils.getDBNNodesForAllSlices(hNode);
                                for (COM.garveren.HAPI.Node instanceNode : stnc2) {
                                    if (instanceNode != null) {
                                        viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                                    }
                                }
                                networkPanel.closeMonitors(viewNodesToRemove);
                            }
                        }
                    }
                    networkPanel.updateButtonAndMenuStates();
                    resultDescToStatusBar(this);
                }
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
        }
    }

    /**
     * Redraws the graphs of all monitors in the selected frame.
     */
    static class MENU_VIEW_Update_All_Monitor_GraphsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Update_All_Monitor_GraphsAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.UPDATE_MONITOR_GRAPHS.getValue()), GarverenHelpConstants.HELP_FILE_update_graphs, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            // This call is outside any try, so its exceptions propagate to the caller.
            guiFrame.getSelectedNetworkFrame().getNetworkPanel().updateMonitorGraphs();

            resultDescToStatusBar(this);
        }
    }

    /**
     * Expands the selected belief bar entry together with the paths gathered below it.
     */
    static class MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain = false;

        public MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode") : GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_instance_node, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                BeliefBarPanel bbp = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();
                BeliefBarTree tree = bbp.tree;
                BeliefBarNode node = tree.getSelected();
                // With nothing selected in the belief bar, only the status bar is updated.
                if (node != null) {
                    final List<TreePath> paths = new ArrayList<TreePath>();
                    // The selected node's own path goes in first, so it is expanded before the
                    // paths that getChildNodesRecursively adds.
                    paths.add(new TreePath(node));
                    getChildNodesRecursively(node, paths);

                    for (TreePath path : paths) {
                        tree.expandPath(path);
                    }
                }
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
        }
    }

}
