package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.NodeList;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * Holds the View menu actions as static nested classes. Each action keeps its own GarverenGUIFrame
 * reference.
 */
public class GarverenGUIEventHandler {
    
    /** retreive the guiFrame for use in the listener methods */
    protected GarverenGUIFrame guiFrame;


    /**
     * Collapses the selected belief bar node and every node collected below it.
     */
    static class MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        boolean showInMain = false;

        public MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction(GarverenGUIFrame guiFrame, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            // Both branches use the same key, so the label does not depend on _showInMain.
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode") : GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_instance_node,
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            // When the help key is held, only the base class handling runs and the action itself
            // is skipped.
            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                BeliefBarTree tree = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel().tree;
                BeliefBarNode selectedNode = tree.getSelected();

                // Without a selection in the belief bar tree, the action does nothing.
                if (selectedNode != null) {
                    // The selected node's own path goes in first, so it is collapsed before
                    // anything collected by getChildNodesRecursively.
                    List allNodes = new ArrayList();
                    allNodes.add(new TreePath(selectedNode));
                    getChildNodesRecursively(selectedNode, allNodes);

                    Iterator it = allNodes.iterator();
                    while (it.hasNext()) {
                        TreePath tp = (TreePath) it.next();
                        BeliefBarNode nextNode = (BeliefBarNode) tp.getLastPathComponent();

                        tree.collapseNode(nextNode);
                    }
                }

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }
    
    
    /**
     * Opens a monitor window for every time slice of apiNode, laid out in a row anchored at one of
     * its parents in the network panel.
     */
    static class MENU_VIEW_Show_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction extends GarverenAction {
        
        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;
        
        public MENU_VIEW_Show_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {

                // Any failure in the block, including index errors on the parent list, goes to the
                // catch below, and the status bar is then not updated.
                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                BeliefBarTree tree = netFrame.getBeliefBarPanel().tree;

                if (showInMain && netFrame instanceof TraversalFrame) {

                        // One entry per time slice. Null entries are skipped when the monitors are
                        // placed.
                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

			String rootNodeName = tree.root.name;
			NodeList allParents = apiNode.getSource();
			NodeList validNodeParents = new NodeList();

			// with more than two parents, only the last two are considered
			if (allParents.size() > 2) {
				COM.garveren.HAPI.Node parent = (COM.garveren.HAPI.Node) allParents.get(allParents.size() - 2);
				COM.garveren.HAPI.Node parent2 = (COM.garveren.HAPI.Node) allParents.get(allParents.size() - 1);

				validNodeParents.add(parent);
				validNodeParents.add(parent2);
			}
			else {
				validNodeParents = allParents;
			}

			// pick the parent that is not the root of the belief bar tree
			String parentNodeName = null;

			if (validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(1).getName();
			}
			else if (!validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(0).getName();
			}

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();

				// Nodes are matched by name. Each panel node with that name places one row of
				// slice monitors at its own position. If none matches, nothing is shown, but the
				// status bar is still updated.
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					// Each matching panel node gets its own Point, so the rows never share one
					// position object.
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}

                }

                else { //all other networkframes

                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);
			// Outside a traversal frame, only the first parent is used as the anchor. A node with
			// no parents makes get(0) throw, and the catch logs it.
			String parentNodeName = apiNode.getSource().get(0).getName();

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}
		}
                
                // Reached only if no exception was thrown above.
                resultDescToStatusBar(this);
                
            }
            catch (Exception ex) {
                d.log(ex);
            }
        }
    }
    
    
    /**
     * Shows the monitor for apiNode, using the row-per-slice layout when the network has temporal
     * clones.
     */
    static class MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction extends GarverenAction {


        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;


        public MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_LONG_DESC"));
        }


        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }
            
            // The clone check looks at the selected frame's home even when showInMain later
            // redirects to the root frame. A network with temporal clones always takes the DBN row
            // layout instead.
            if (!GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome())) {

            try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                if (showInMain && netFrame instanceof TraversalFrame) {
                    // With showInMain, monitors open in the root network frame even when the
                    // action is triggered from a traversal frame.
                    netFrame = ((TraversalFrame)netFrame).getRootNetworkFrame();
                }

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                // showMonitors is given no node, so the selection is cleared first to leave this
                // node as the only selected one.
                if (netPanel.getNode(apiNode.getName()) != null) { // the node is shown in this panel

                    netPanel.deselectNodes();

                    netPanel.selectNode(apiNode.getName());
                    netPanel.showMonitors();
                }

                else {  // node of an instance

                    netPanel.showInstanceMonitor(apiNode);
                }


                resultDescToStatusBar(this);

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }

            }

            else { // network with temporal clones

                showMonitorsForDBN(guiFrame);

            }            
        }
        
        /**
         * The guiFrame parameter shadows the field of the same name, and this method uses the
         * parameter.
         */
        private void showMonitorsForDBN(GarverenGUIFrame guiFrame) {
            
        try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                BeliefBarTree tree = netFrame.getBeliefBarPanel().tree;

                // Unlike the non-clone path, the frame is not swapped for the root frame here. The
                // anchor position and the monitors come from the selected frame's panel.
                if (showInMain && netFrame instanceof TraversalFrame) {

                        // One entry per time slice. Null entries are skipped below.
                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

			String rootNodeName = tree.root.name;
			NodeList allParents = apiNode.getSource();
			NodeList validNodeParents = new NodeList();

			// with more than two parents, only the last two are considered
			if (allParents.size() > 2) {
				COM.garveren.HAPI.Node parent = (COM.garveren.HAPI.Node) allParents.get(allParents.size() -2);
				COM.garveren.HAPI.Node parent2 = (COM.garveren.HAPI.Node) allParents.get(allParents.size() -1);

				validNodeParents.add(parent);
				validNodeParents.add(parent2);
			}
			else {
				validNodeParents = allParents;
			}

			// pick the parent that is not the root of the belief bar tree
			String parentNodeName = null;

			if (validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(1).getName();
			}
			else if (!validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(0).getName();
			}

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}

                }

                else { //all other networkframes

                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);
			// Only the first parent is used as the anchor here. A node with no parents makes
			// get(0) throw, and the catch below logs it.
			String parentNodeName = apiNode.getSource().get(0).getName();

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}
		}
                
                // Reached only if no exception was thrown above.
                resultDescToStatusBar(this);
                
            }
            catch (Exception ex) {
                d.log(ex);
            }

        }
    }

    /**
     * Shows the policy window for apiNode, either in the selected frame or, with showInMain, in
     * the root network frame.
     */
    static class MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;


        public MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                // With showInMain, policies open in the root network frame even when the action
                // comes from a traversal frame.
                if (showInMain && netFrame instanceof TraversalFrame) {
                    netFrame = ((TraversalFrame)netFrame).getRootNetworkFrame();
                }

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                // Same rule as for monitors: the node must be the only selected one before
                // showPolicies, which takes no node argument.
                if (netPanel.getNode(apiNode.getName()) != null) {

                    netPanel.deselectNodes();

                    netPanel.selectNode(apiNode.getName());
                    netPanel.showPolicies();
                }

                else {  // node of an instance

                    netPanel.showInstancePolicy(apiNode);
                }


                resultDescToStatusBar(this);

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }    
    
   /** View menu items
     * View belief precision
     */
    static class MENU_VIEW_Belief_PrecisionAction extends GarverenAction {
        
        /** the precision setting this action stands for */
        int number;
        GarverenGUIFrame guiFrame;
        
        
        /**
         * updateSelection matches items by equality on these values, so each precision action
         * needs its own distinct number.
         */
        static final int PRECISION_0 = 0;
        static final int PRECISION_1 = 1;
        static final int PRECISION_2 = 2;
        static final int PRECISION_3 = 3;
        static final int PRECISION_4 = 4;
        static final int NO_PRECISION = 5;
        static final int PRECISION_MAX = 6;
        
        public MENU_VIEW_Belief_PrecisionAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.BELIEF.getValue()),
                    GarverenHelpConstants.HELP_FILE_belief_precision,
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_LONG_DESC"));
        }

        
        
        /**
         * This constructor sets neither guiFrame nor number. Every subclass must assign both after
         * super(), or updateSelection fails on a null guiFrame and number stays 0, which would
         * tick the PRECISION_0 item.
         */
        public MENU_VIEW_Belief_PrecisionAction(final String text, final ImageIcon icon, JComponent componentToReceiveHelp) {
            super(
                    text,
                    icon,
                    GarverenHelpConstants.HELP_FILE_belief_precision,
                    componentToReceiveHelp
            );
        }
        
        /**
         * The base action does nothing beyond the base class handling. Only the subclasses change
         * the precision.
         */
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
        }
        
         /** Set this belief precision action <i>selected</i>.
         */
        protected void setSelected() {
            // This ticks the menu item whose number equals this action's number and clears the
            // icon on all the others.
            updateSelection(getNumber());
        }
        
        
        /**
         * Update the selection of belief precision menu.
         * @param selection - the selected belief precision.
         */
        private void updateSelection(final int selection) {
            
            // Iterate through beliefBarsSubMenu and set check mark in selected precision
            
            final JMenu beliefBarsSubMenu = guiFrame.getBeliefSubMenu();
            
            final int nItems = beliefBarsSubMenu.getItemCount();
            for (int i = 0; i < nItems; ++i) {
                final JMenuItem item = beliefBarsSubMenu.getItem(i);
                // getItem returns null for entries that are not JMenuItems, such as separators, so
                // those are skipped.
                if (item != null) {
                    // Every non-null item in the belief submenu must carry a
                    // MENU_VIEW_Belief_PrecisionAction. Any other action type throws
                    // ClassCastException, and an item with no action throws on getNumber.
                    if ( ((MENU_VIEW_Belief_PrecisionAction)item.getAction()).getNumber() == selection) {
                        // The check mark and empty icons always use the fixed 20px path, never the
                        // iconColorPrefix given to the constructors.
                        item.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.CHECK_MARK.getValue())); 
                    }else{
                    item.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.EMPTY.getValue())); 
                }
            }
        }
        }
        
        /**
         * This marks a precision in the menu without touching the preference or the belief bars.
         */
        protected void selectPrecision(final int prec) {
            updateSelection(prec);
        }
        
        
        
        private int getNumber() {
            return number;
        }

    }
    
    /**
     * Sets the belief precision preference to PRECISION_MAX (6) and ticks this item in the menu.
     */
    static class MENU_VIEW_Belief_Max_PrecisionAction extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Max_PrecisionAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_MAX;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The preference is written before the refresh, which is passed no value of its own,
            // so the new precision must already be in place.
            guiFrame.preferences.precision = PRECISION_MAX;
            netFrame.beliefBars.updateBeliefPrecision();
            // The check mark is updated only after the belief bars have been refreshed with the
            // new precision.
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    
    static class MENU_VIEW_Belief_Precision_Prec_0Action extends MENU_VIEW_Belief_PrecisionAction {
        
        public MENU_VIEW_Belief_Precision_Prec_0Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_0;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0_LONG_DESC"));
   
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_0;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_1Action extends MENU_VIEW_Belief_PrecisionAction {
        
        public MENU_VIEW_Belief_Precision_Prec_1Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_1;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_1;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_2Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_2Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_2;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_2;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_3Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_3Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_3;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_3;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_4Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_4Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_4;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_4;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    /**
     * Turns belief values off and ticks this item. See the note on the stored value below.
     */
    static class MENU_VIEW_Belief_Precision_No_BeliefAction extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_No_BeliefAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = NO_PRECISION;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The stored preference becomes -1 here, not NO_PRECISION, while this action's number
            // stays NO_PRECISION (5); the menu check mark is matched against number, so it still
            // lands on this item.
            guiFrame.preferences.precision = -1;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }
    
}
