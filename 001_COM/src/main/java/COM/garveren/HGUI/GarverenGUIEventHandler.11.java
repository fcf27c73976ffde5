package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.IntervalDCNode;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JComponent;

public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame;

    static class MENU_NETWORK_Prop_Max_NormalAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Max_NormalAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROPAGATE_MAX.getValue()), GarverenHelpConstants.HELP_FILE_max_prop, comp);
            guiFrame = theGUIFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // The help-key check runs after super.actionPerformed, so the base action sees every
            // event first. While the help key is held, no propagation is done.
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame theFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = theFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_NORMAL);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Prop_Sum_Fast_RetractAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Sum_Fast_RetractAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROP_SUM_FAST_RETRACT.getValue()), GarverenHelpConstants.HELP_FILE_sum_prop_fast, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame theFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = theFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_FAST_RETRACTION);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Prop_Max_Fast_RetractAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Max_Fast_RetractAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROP_MAX_FAST_RETRACT.getValue()), GarverenHelpConstants.HELP_FILE_max_prop_fast, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_FAST_RETRACTION);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Enter_LikelihoodAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Enter_LikelihoodAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_enter_likelihood, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            // While the menu is minimized, this action does nothing at all.
            if(!guiFrame.menuIsMinimized()) {
                GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                // The selected node must be a DiscreteNode. Any other kind throws
                // ClassCastException, which nothing in this method catches.
                COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)bp.getSelectedNode();
                InsertLikelihoodPanel findingDlg = new InsertLikelihoodPanel(node);
                // Propagation and both repaints run after the finding panel is built, so whatever
                // it enters shows in the belief bars and in the network view.
                bp.propagateIfNecessary();
                bp.repaint();
                selectedFrame.getNetworkPanel().repaint();
                resultDescToStatusBar(this);
            }
        }
    }

    static class MENU_NETWORK_Node_Report_BeliefsAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Node_Report_BeliefsAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.REPORT.getValue()), GarverenHelpConstants.HELP_FILE_report_beliefs, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            COM.garveren.HAPI.Node node = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel().getSelectedNode();
            try {
                // The node is passed as the argument to its own reportBeliefs call.
                node.reportBeliefs(node);
            } catch (Exception exception) {
                new GarverenGUIError(exception.getMessage());
            }
            // Outside the try, so the status bar is updated even when reporting fails.
            resultDescToStatusBar(this);
        }
    }

    static class MENU_NETWORK_InsertContinuousFindingAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.ContinuousChanceNode node;
        /**
         * Set to true only by the node constructor. The node is then fixed and is never replaced
         * by the current belief bar selection.
         */
        boolean fromMonitor = false;

        public MENU_NETWORK_InsertContinuousFindingAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()), null, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public MENU_NETWORK_InsertContinuousFindingAction(COM.garveren.HAPI.ContinuousChanceNode node, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()), null, comp);
            // The monitor constructor has no frame argument, so it always works against
            // Garveren.mainFrame.
            guiFrame = Garveren.mainFrame;
            this.node = node;
            fromMonitor = true;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
            // The menu path reads the selection on every call. The selected node must be a
            // ContinuousChanceNode, or the cast throws.
            if(!fromMonitor)
                node = (COM.garveren.HAPI.ContinuousChanceNode)bp.getSelectedNode();
            InsertContinuousFindingPanel findingDlg = new InsertContinuousFindingPanel(node, selectedFrame);
            bp.propagateIfNecessary();
            // Only a selected continuous-node bar is refreshed here. Discrete bars rely on the
            // repaint below.
            if(bp.tree.getSelected() != null && (bp.tree.getSelected() instanceof BeliefBarCCNode)) {
                bp.tree.getSelected().update();
            }
            bp.repaint();
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
            resultDescToStatusBar(this);
        }
    }

    static class MENU_NETWORK_Retract_NodeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Retract_NodeAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_retract, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                if(!guiFrame.menuIsMinimized()) {
                    GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                    BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                    // Returns the retracted node, and its name is appended to the status text.
                    COM.garveren.HAPI.Node node = bp.retractSelectedNode();
                    bp.repaint();
                    resultDescToStatusBar(this, ": " + node.getName());
                }
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Retract_NodesAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Retract_NodesAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_All"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_retract, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_All_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                if(!guiFrame.menuIsMinimized()) {
                    // Dynamic (DBN) domains take their nodes from the belief bar selection. All
                    // other domains take them from the network panel selection.
                    if(GarverenGUIUtils.isDBNDomain(guiFrame.getSelectedNetworkFrame().getDomain())) {
                        GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                        BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                        ArrayList sel = bp.getSelectedNodes();
                        // The tree is collapsed first, so afterwards only the retracted nodes are
                        // left expanded.
                        bp.collapseTree();
                        bp.repaint();
                        COM.garveren.HAPI.Node node;
                        for(Iterator it = sel.iterator(); it.hasNext();) {
                            // Each node has its own try block. A node that fails is logged, and
                            // the remaining nodes are still retracted.
                            try {
                        	node = (COM.garveren.HAPI.Node)it.next();
                                bp.setSelectedNode(node);
                                bp.expandNode(node) ;
                                node = bp.retractSelectedNode(node);
                                resultDescToStatusBar(this, ": " + node.getName());
                                bp.repaint();
                            } catch (Exception exception) {
                                d.log(exception);
                            }
                        }
                    } else {
                        GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                        BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                        // A clone, so the loop walks a snapshot of the selection taken before any
                        // node is reselected.
                        NetworkPanel.ListOfSelectedNodes sel = (NetworkPanel.ListOfSelectedNodes)
                            guiFrame.getSelectedNetworkFrame().getNetworkPanel().getSelectedNodes().clone();
                        bp.collapseTree();
                        for(Node node: sel) {
                            try {
                                bp.setSelectedNode(node.getAPINode());
                                bp.expandNode(node.getAPINode());
                                String name = bp.retractSelectedNode().getName();
                                resultDescToStatusBar(this, ": " + name);
                                bp.repaint();
                            } catch (Exception exception) {
                                d.log(exception);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                d.log(exception);
            }
        }
    }

    /**
     * Supplies only the label, icon and help target for the Windows menu, and adds no action
     * behaviour of its own.
     */
    static class MENU_WINDOWS_Windows extends GarverenAction {

        public MENU_WINDOWS_Windows(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Windows_Menu"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.REARRANGE_WINDOWS.getValue()),
                    GarverenHelpConstants.HELP_FILE_window_list,
                    comp);
        }
    }

    /**
     * Menu holder for the d-separation entries. Like MENU_WINDOWS_Windows, it has no
     * actionPerformed override.
     */
    static class MENU_NETWORK_D_Separation extends GarverenAction {

        public MENU_NETWORK_D_Separation(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation_Menu"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_D_Separation,
                    comp);
        }
    }

    static class MENU_NETWORK_D_SeparationAction extends GarverenAction {

        public MENU_NETWORK_D_SeparationAction(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.D_SEPERATION.getValue()),
                    GarverenHelpConstants.HELP_FILE_Show_D_Separation, comp);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_D_Separation_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().setDSepMode();
                resultDescToStatusBar(this);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_MinimizeAction extends GarverenAction {

        public MENU_NETWORK_MinimizeAction(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Minimize"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()),
                    null, comp);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Minimize_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                GarverenNetworkFrame selectedFrame = Garveren.mainFrame.getSelectedNetworkFrame();
                // Inside this method the local `d` hides the imported debug class `d`, so `d` here
                // always means the Domain.
                Domain d = selectedFrame.getDomain();
                // A compiled domain is uncompiled before the minimized view is rebuilt. An
                // uncompiled one is passed on unchanged.
                if(d.isCompiled())
                    d.uncompile();
                selectedFrame.getNetworkPanel().updateMinimizedDomain(d);
            } catch (Exception exception) {
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    static class MENU_NETWORK_PMIAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_PMIAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_PMI"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.CDVT.getValue()), GarverenHelpConstants.HELP_FILE_cdvt, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_PMI_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                NetworkPanel np = selectedFrame.getNetworkPanel();
                BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                IntervalDCNode discreteNode = null;
                COM.garveren.HAPI.ContinuousChanceNode continuousNode = null;
                // This expects exactly one IntervalDCNode and one ContinuousChanceNode among the
                // first and last selected nodes. If the first is not of the wanted type, the last
                // one is used. Any other selection fails a cast and ends in the catch below. When
                // the panel is not in edit mode, the selected nodes are mapped through
                // getDomainNodeFor to the belief bar panel's nodes.
                if(!np.isInEditMode()) {
                    if (np.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                      discreteNode = (IntervalDCNode)bp.getDomainNodeFor(np.selectedNodes.getFirst().getAPINode());
                    else
                      discreteNode = (IntervalDCNode)bp.getDomainNodeFor(np.selectedNodes.getLast().getAPINode());

                    if (np.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)bp.getDomainNodeFor(np.selectedNodes.getFirst().getAPINode());
                    else
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)bp.getDomainNodeFor(np.selectedNodes.getLast().getAPINode());
                } else {
                    // In edit mode the network panel's own API nodes are used directly, without
                    // mapping.
                    if (np.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                      discreteNode = (IntervalDCNode)np.selectedNodes.getFirst().getAPINode();
                    else
                      discreteNode = (IntervalDCNode)np.selectedNodes.getLast().getAPINode();

                    if (np.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)np.selectedNodes.getFirst().getAPINode();
                    else
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)np.selectedNodes.getLast().getAPINode();
                }

                // doPMI and addPMI receive the GUI nodes themselves. The two casted nodes above
                // serve only as titles in the status text, and that text is written only in edit
                // mode.
                if(!np.isInEditMode())
                    GarverenGUIUtils.doPMI(selectedFrame, np.selectedNodes.getFirst(), np.selectedNodes.getLast(), true);
                else if(GarverenGUIUtils.addPMI(selectedFrame, np.selectedNodes.getFirst(), np.selectedNodes.getLast()))
                    resultDescToStatusBar(this, GarverenGUIConstants.get("str__transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                new String[] { GarverenGUIUtils.getNodeTitle(continuousNode), GarverenGUIUtils.getNodeTitle(discreteNode)}));
                else
                    resultDescToStatusBar(this, GarverenGUIConstants.get("str__unable_to_transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                new String[] { GarverenGUIUtils.getNodeTitle(continuousNode), GarverenGUIUtils.getNodeTitle(discreteNode)}));

            } catch (Exception exception) {
                // The stack trace goes to the console, while the dialog shows only the message.
                exception.printStackTrace();
                new GarverenGUIError(exception.getMessage());
            }
        }
    }
}
