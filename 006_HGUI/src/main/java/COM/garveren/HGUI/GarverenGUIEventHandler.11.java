/*
 * Supplies the Swing actions behind the GUI's menus, toolbars and popups as nested static classes,
 * each built with the objects it will act on and doing its work in actionPerformed. Most actions
 * reach the current project frame through Garveren.mainFrame or a stored GarverenGUIFrame, change
 * the model, then repaint the panels that show it. The discretize actions share one sequence:
 * resolve the selected entry in the belief bar tree, store its intervals, pause the event queue,
 * rewrite the node's intervals and propagate, resume the queue in a finally block, then refresh
 * and report. Where an action catches an exception, it hands it to GarverenGUIError instead of
 * rethrowing. Every resultDescToStatusBar overload funnels into the four-argument form, which
 * writes the tail of the action's long description to the status bar.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.ImageIcon;

/**
 * Event handler for GUI events. This class contains all the actions associated
 * with menu items, tool bars, popup menus, etc. These actions are all involved
 * in the construction of menus.
 */
public class GarverenGUIEventHandler
{


    /**
     * Contain Info about guiFrame
     */
    protected GarverenGUIFrame guiFrame;


    /**
     * Delete current left evidence/scenario
     */
    static class MENU_NETWORK_evidence_scenario_delete extends GarverenAction
    {
        /**
         * Domain whose cases are rewritten in place when the action fires.
         */
        Domain domain;
        /**
         * Zero-based index of the case to remove; the same index is removed from the project
         * frame's case-name list.
         */
        int deleteCase;

        public MENU_NETWORK_evidence_scenario_delete(Domain domain, int deleteCase, String desc)
        {
            super(desc, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.domain = domain;
            this.deleteCase = deleteCase;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The clone keeps the old case data readable while the live domain is resized and
                // rewritten below.
                Domain domainClone = (Domain) domain.clone();
                // Case count after removal, for example 5 cases become 4; the live domain is
                // resized to it before any case is copied back.
                int numCases = domainClone.getNumberOfCases() - 1;
                domain.setNumberOfCases(numCases);

                // Each clone node is paired with the live node of the same name; nodes that are
                // neither discrete nor continuous chance nodes are left untouched.
                for (COM.garveren.HAPI.Node domainCloneNode : domainClone.getNodes())
                {
                    if (domainCloneNode instanceof COM.garveren.HAPI.DiscreteNode)
                    {
                        COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode) domain.getNodeByName(domainCloneNode.getName());
                        COM.garveren.HAPI.DiscreteNode nodeClone = (COM.garveren.HAPI.DiscreteNode) domainCloneNode;

                        // Every remaining slot of the live node is rewritten from the clone,
                        // shifted past the deleted case.
                        for (int i = 0; i < numCases; i++)
                        {
                            // Clearing the slot first means a slot whose source case was unset in
                            // the clone ends up unset instead of keeping an old state.
                            node.unsetCase(i);
                            // Slots before the deleted case keep their index and later ones read
                            // from one index higher; with deleteCase 1 and 4 old cases, new slots
                            // 0, 1, 2 read old cases 0, 2, 3, so old case 1 drops out.
                            int indexOldCase = (i >= deleteCase ? i + 1 : i);

                            // Only set cases are copied; an unset source leaves the slot cleared
                            // by the unsetCase call above.
                            if (nodeClone.caseIsSet(indexOldCase))
                                node.setCaseState(i, nodeClone.getCaseState(indexOldCase));
                        }
                    } else if (domainCloneNode instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    {
                        COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode) domain.getNodeByName(domainCloneNode.getName());
                        COM.garveren.HAPI.ContinuousChanceNode nodeClone = (COM.garveren.HAPI.ContinuousChanceNode) domainCloneNode;

                        // Same index shift as the discrete branch, but it copies case values
                        // instead of states.
                        for (int i = 0; i < numCases; i++)
                        {
                            node.unsetCase(i);
                            int indexOldCase = (i >= deleteCase ? i + 1 : i);

                            if (nodeClone.caseIsSet(indexOldCase))
                                node.setCaseValue(i, nodeClone.getCaseValue(indexOldCase));
                        }
                    }
                }

                // The clone only serves as the copy source, so it is deleted once every node has
                // been rewritten.
                domainClone.delete();

                // Removing by position keeps the GUI's case names aligned with the domain's case
                // indices after the shift.
                Garveren.mainFrame.getSelectedProjectFrame().getCaseNames().remove(deleteCase);

            } catch (ExceptionGarveren exceptionGarveren)
            {
                // Constructing GarverenGUIError is the whole error handling; the domain may
                // already be resized when this runs.
                new GarverenGUIError(exceptionGarveren);
            } catch (CloneNotSupportedException e1)
            {
                new GarverenGUIError(e1);
            }
        }
    }


    //Context Sensitve

    /**
     * Provides a String description of the node part of
     * the popup Menu
     */
    static class POPUP_MENU_Link_mode extends GarverenAction
    {
        /**
         * Its actionPerformed is empty: this action only supplies the label and icon of the
         * link-mode entry.
         */
        public POPUP_MENU_Link_mode()
        {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e)
        {
        }
    }

    /**
     * Normal
     */
    static class POPUP_MENU_Link_mode_NormalAction extends GarverenAction
    {
        Link link;

        public POPUP_MENU_Link_mode_NormalAction(Link link)
        {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_normal"), new ImageIcon(ClassLoader.getSystemResource("icons/linkModeNormal.gif")));
            this.link = link;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Mode 0 is what this normal action sets; the spline and edge actions below set 1
                // and 2.
                link.setMode(0);
            } catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            // The repaint sits outside the try, so the network panel is redrawn whether or not
            // setMode threw.
            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
        }
    }

    /**
     * Spline
     */
    static class POPUP_MENU_Link_mode_SplineAction extends GarverenAction
    {
        Link link;

        public POPUP_MENU_Link_mode_SplineAction(Link link)
        {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_splines"), new ImageIcon(ClassLoader.getSystemResource("icons/linkModeSpline.gif")));
            this.link = link;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Mode 1 for splines; the repaint again runs even after a caught failure.
                link.setMode(1);
            } catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
        }
    }

    /**
     * Edge
     */
    static class POPUP_MENU_Link_mode_EdgeAction extends GarverenAction
    {
        Link link;

        public POPUP_MENU_Link_mode_EdgeAction(Link link)
        {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_edge"), new ImageIcon(ClassLoader.getSystemResource("icons/linkModeEdge.gif")));
            this.link = link;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Mode 2 for edges, following the same pattern as the normal and spline actions.
                link.setMode(2);
            } catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
        }
    }


    /**
     * Change interface node placement - left or top.
     */
    static class POPUP_MENU_Change_Interface_PlacementAction extends GarverenAction
    {
        /**
         * The list is held by reference, so entries added to it after construction are also
         * visited when the action fires.
         */
        LinkedList<Node> nodes;

        public POPUP_MENU_Change_Interface_PlacementAction(LinkedList<Node> itemHandlers)
        {
            super(GarverenGUIConstants.get("POPUP_MENU_Change_Interface_Placement"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.nodes = itemHandlers;
        }

        public void actionPerformed(ActionEvent e)
        {
            Iterator<Node> iter = nodes.iterator();
            while (iter.hasNext())
            {
                Node node = iter.next();
                // Only InstanceNode entries are affected; each asks its own panel to swap its
                // interface-node placement.
                if (node instanceof InstanceNode)
                {
                    node.panel.swapInterfaceNodePlacement((InstanceNode) node);
                }
            }
        }
    }


    /**
     * Node -> Set Display Mode
     */
    static class MONITOR_POPUP_Set_Display_Mode extends GarverenAction
    {
        /**
         * Defines no actionPerformed of its own and only carries the label for the display-mode
         * entry.
         */
        public MONITOR_POPUP_Set_Display_Mode()
        {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Display_Mode"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }


    }

    /**
     * Node -> Set Display Mode - Normal
     */
    static class MONITOR_POPUP_Set_Display_Mode_Normal extends GarverenAction
    {

        BeliefMonitor monitor;

        public MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor monitor)
        {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Normal"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.monitor = monitor;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The display-mode codes used here are Normal 0, Delta Absolute 1, Delta Relative 2,
            // Mixed 3 and Density 4; repaint makes the change visible at once.
            monitor.setDisplayMode(0);
            monitor.repaint();
        }
    }

    /**
     * Node -> Set Display Mode - Delta
     */
    static class MONITOR_POPUP_Set_Display_Mode_Delta_Relative extends GarverenAction
    {

        BeliefMonitor monitor;

        public MONITOR_POPUP_Set_Display_Mode_Delta_Relative(BeliefMonitor monitor)
        {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Relative"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.monitor = monitor;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Relative uses code 2 and Absolute uses 1, so the code order differs from the order
            // of the classes.
            monitor.setDisplayMode(2);
            monitor.repaint();
        }
    }

    /**
     * Node -> Set Display Mode - Delta
     */
    static class MONITOR_POPUP_Set_Display_Mode_Delta_Absolute extends GarverenAction
    {

        BeliefMonitor monitor;

        public MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor monitor)
        {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Absolute"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.monitor = monitor;
        }

        public void actionPerformed(ActionEvent e)
        {
            monitor.setDisplayMode(1);
            monitor.repaint();
        }
    }

    /**
     * Node -> Set Display Mode - Mixed
     */
    static class MONITOR_POPUP_Set_Display_Mode_Mixed extends GarverenAction
    {

        BeliefMonitor monitor;

        public MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor monitor)
        {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Mixed"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.monitor = monitor;
        }

        public void actionPerformed(ActionEvent e)
        {
            monitor.setDisplayMode(3);
            monitor.repaint();
        }
    }

    /**
     * Node -> Set Display Mode - Density
     */
    static class MONITOR_POPUP_Set_Display_Mode_Density extends GarverenAction
    {

        BeliefMonitor monitor;

        public MONITOR_POPUP_Set_Display_Mode_Density(BeliefMonitor monitor)
        {
            // The label is the literal "Density" rather than a GarverenGUIConstants lookup.
            super("Density", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.monitor = monitor;
        }

        public void actionPerformed(ActionEvent e)
        {
            monitor.setDisplayMode(4);
            monitor.repaint();
        }
    }

    /**
     * Node -> Discetize node
     */
    static class MONITOR_POPUP_Discretize extends GarverenAction
    {

        public MONITOR_POPUP_Discretize()
        {
            super("Discretize", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }
    }

    static class MENU_NETWORK_Discretize_Maximum_Entropy_Action extends GarverenAction
    {
        GarverenGUIFrame guiFrame;
        Node node;

        public MENU_NETWORK_Discretize_Maximum_Entropy_Action(GarverenGUIFrame _guiFrame, Node node)
        {
            super("Maximum Entropy", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
            this.node = node;
        }

        public MENU_NETWORK_Discretize_Maximum_Entropy_Action(GarverenGUIFrame _guiFrame)
        {
            super("Maximum Entropy", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
        }

        /**
         * Replaces the selected interval node's intervals with ones computed from a temporary
         * clone, recompiles and repropagates the domain, then refreshes the views.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The selected frame must be a GarverenProjectFrame. Any failure along the way,
                // including a bad cast or a missing selection, lands in the catch below and is
                // reported.
                GarverenProjectFrame nodeFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
                BeliefBarPanel barPanel = nodeFrame.getBeliefBarPanel();

                // The event queue is paused while the domain is changed; the finally block resumes
                // it even when a step throws.
                GarverenGUIUtils.pauseEventQueue();
                try
                {

                Domain domain = barPanel.getDomain();
                // The elimination order is read before any change so the later triangulate call
                // can rebuild the junction tree with the same order.
                NodeList eliminationOrder = domain.getEliminationOrder();

                BeliefBarDCNode selectedNode = null;
                // The selection is either a bar (BeliefBarDC), whose owner is the node entry, or
                // the node entry itself; any other type fails the cast and is reported by the
                // outer catch.
                if (barPanel.tree.getSelected() instanceof BeliefBarDC)
                    selectedNode = ((BeliefBarDC) barPanel.tree.getSelected()).owner;
                else
                    selectedNode = (BeliefBarDCNode) barPanel.tree.getSelected();

                // Saves the current intervals first; the Restore action calls restoreIntervals on
                // the same kind of entry to bring them back.
                selectedNode.storeIntervals();
                IntervalDCNode node = (IntervalDCNode) barPanel.getSelectedNode();
                // The clone is the source of the new intervals and is discarded at the end, so the
                // selected node itself is only changed through apply.
                IntervalDCNode origNode = (IntervalDCNode) node.clone();

                domain.compile();

                // The holder works on the clone, so reading its minimum and maximum labels does
                // not touch the live node.
                IntervalsDataHolder intervalsDataHolder = new IntervalsDataHolder(null, origNode);

                System.err.println("we should avoid this by makgin the clode in intervalsdatahandler");
                double minVal = 0;
                // Both labels must parse as doubles; a non-numeric label throws
                // NumberFormatException, which the outer catch reports after the finally block
                // resumes the queue.
                minVal = Double.parseDouble(intervalsDataHolder.getMinimumLabel());
                double maxVal = 0;
                maxVal = Double.parseDouble(intervalsDataHolder.getMaximumLabel());


                // Spread the states of the temporary clone before mapping them back onto the selected node
                origNode.setNumberOfStates(1000);
                // Passing the live node's state count keeps the selected node's number of states
                // unchanged while its boundaries are recomputed between minVal and maxVal.
                intervalsDataHolder.makeEqualDistributed(minVal, maxVal, node.getNumberOfStates());
                // Transfers the computed intervals from the clone onto the live node.
                intervalsDataHolder.apply(origNode, node);
                // The clone is deleted only while it is still alive, which avoids a second delete.
                if (origNode.isAlive())
                {
                    origNode.delete();
                }
                // Triangulate with the saved order, compile and propagate with sum equilibrium and
                // normal evidence mode so the beliefs match the new intervals.
                domain.triangulate(eliminationOrder);
                domain.compile();
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                } finally
                {
                GarverenGUIUtils.resumeEventQueue();
                }
                // Runs after the queue is resumed, so the refresh happens with normal event
                // handling in place.
                barPanel.propagateIfNecessary();
                barPanel.repaint();

                ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();

                // Writes the tail of this action's long description, if one is set, to the status
                // bar.
                resultDescToStatusBar(this);
                // Stopping the blinker comes last and is skipped when any earlier step throws.
                nodeFrame.stopBlinker();
            } catch (Exception ex)
            {
                // Only the exception's message is passed on, not the exception itself.
                new GarverenGUIError(ex.getMessage());
            }
        }
    }

    static class MENU_NETWORK_Discretize_Equi_Distant_Action extends GarverenAction
    {
        GarverenGUIFrame guiFrame;
        Node node;


        public MENU_NETWORK_Discretize_Equi_Distant_Action(GarverenGUIFrame _guiFrame, Node node)
        {
            super("Equi Distant", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
            this.node = node;
        }

        public MENU_NETWORK_Discretize_Equi_Distant_Action(GarverenGUIFrame _guiFrame)
        {
            super("Equi Distant", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame nodeFrame = null;

                nodeFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
                BeliefBarPanel barPanel = nodeFrame.getBeliefBarPanel();
                Domain domain = barPanel.getDomain();
                NodeList eliminationOrder = domain.getEliminationOrder();

                GarverenGUIUtils.pauseEventQueue();
                try
                {

                // Same selection resolution as the maximum-entropy action: a bar resolves to its
                // owning node entry.
                BeliefBarDCNode selectedNode1 = null;
                if (barPanel.tree.getSelected() instanceof BeliefBarDC)
                    selectedNode1 = ((BeliefBarDC) barPanel.tree.getSelected()).owner;
                else
                    selectedNode1 = (BeliefBarDCNode) barPanel.tree.getSelected();

                // Saves the current intervals so Restore can bring them back.
                selectedNode1.storeIntervals();

                IntervalDCNode node = (IntervalDCNode) barPanel.getSelectedNode();

                // Unlike the maximum-entropy action, the holder works on the live node directly
                // and no clone is made.
                IntervalsDataHolder intervalsDataHolder = new IntervalsDataHolder(null, node);
                intervalsDataHolder.makeEquiDistant();
                // Propagation alone follows here, with no new triangulate or compile step.
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                } finally
                {
                // Resumes the queue even if makeEquiDistant or propagate throws.
                GarverenGUIUtils.resumeEventQueue();
                }
                barPanel.propagateIfNecessary();
                barPanel.repaint();
                ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();

                resultDescToStatusBar(this);
                nodeFrame.stopBlinker();
            } catch (Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }
    }


    static class MENU_NETWORK_Discretize_Restore_Action extends GarverenAction
    {
        GarverenGUIFrame guiFrame;
        Node node;

        public MENU_NETWORK_Discretize_Restore_Action(GarverenGUIFrame _guiFrame, Node node)
        {
            super("Restore", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
            this.node = node;
        }

        public MENU_NETWORK_Discretize_Restore_Action(GarverenGUIFrame _guiFrame)
        {
            super("Restore", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
        }

        /**
         * Brings back the intervals saved by an earlier storeIntervals call, then repropagates and
         * refreshes; this action does not pause the event queue.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame nodeFrame = null;

                nodeFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
                BeliefBarPanel barPanel = nodeFrame.getBeliefBarPanel();
                Domain domain = barPanel.getDomain();

                BeliefBarDCNode selectedNode1 = null;
                if (barPanel.tree.getSelected() instanceof BeliefBarDC)
                    selectedNode1 = ((BeliefBarDC) barPanel.tree.getSelected()).owner;
                else
                    selectedNode1 = (BeliefBarDCNode) barPanel.tree.getSelected();

                // Pairs with the storeIntervals calls made by the other discretize actions.
                selectedNode1.restoreIntervals();
                // Propagation updates the beliefs for the restored intervals before the panels are
                // repainted.
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                barPanel.propagateIfNecessary();
                barPanel.repaint();
                ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();

                resultDescToStatusBar(this);
                nodeFrame.stopBlinker();
            } catch (Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }
    }

    static class MENU_NETWORK_Discretize_Evidence_Action extends GarverenAction
    {
        GarverenGUIFrame guiFrame;
        Node node;
        boolean fromMonitor = false;

        public MENU_NETWORK_Discretize_Evidence_Action(GarverenGUIFrame _guiFrame, Node node)
        {
            super("Evidence Specific", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
            this.node = node;
            // Only this constructor sets fromMonitor.
            fromMonitor = true;
        }

        public MENU_NETWORK_Discretize_Evidence_Action(GarverenGUIFrame _guiFrame)
        {
            super("Evidence Specific", new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame nodeFrame = null;

                nodeFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
                BeliefBarPanel barPanel = nodeFrame.getBeliefBarPanel();
                Domain domain = barPanel.getDomain();
                NodeList eliminationOrder = domain.getEliminationOrder();

                GarverenGUIUtils.pauseEventQueue();
                try
                {

                BeliefBarDCNode selectedNode1 = null;
                if (barPanel.tree.getSelected() instanceof BeliefBarDC)
                    selectedNode1 = ((BeliefBarDC) barPanel.tree.getSelected()).owner;
                else
                    selectedNode1 = (BeliefBarDCNode) barPanel.tree.getSelected();

                // Saves the current intervals before the evidence-based rewrite so Restore can
                // undo it.
                selectedNode1.storeIntervals();
                IntervalDCNode node = (IntervalDCNode) barPanel.getSelectedNode();

                IntervalsDataHolder intervalsDataHolder = new IntervalsDataHolder(null, node);
                // The evidence-based discretization rewrites the live node's intervals in place,
                // like makeEquiDistant does in the previous action.
                intervalsDataHolder.makeEvidenceDiscretization();
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                } finally
                {
                // Resumes the event queue even when the discretization or propagation throws.
                GarverenGUIUtils.resumeEventQueue();
                }
                barPanel.propagateIfNecessary();
                barPanel.repaint();
                ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();

                resultDescToStatusBar(this);
                nodeFrame.stopBlinker();
            } catch (Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }
    }


    static class MENU_NETWORK_InsertIntervalDCNodeFindingAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame;
        IntervalDCNode node;
        /**
         * True when the node was given at construction; otherwise the node is taken from the bar
         * panel's selection each time the action fires.
         */
        boolean fromMonitor = false;

        public MENU_NETWORK_InsertIntervalDCNodeFindingAction(GarverenGUIFrame _guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            guiFrame = _guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public MENU_NETWORK_InsertIntervalDCNodeFindingAction(IntervalDCNode node)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            // With no frame passed in, the application's main frame is used to reach the selected
            // project frame.
            guiFrame = Garveren.mainFrame;
            this.node = node;
            fromMonitor = true;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            GarverenProjectFrame nodeFrame = null;

            nodeFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
            BeliefBarPanel barPanel = nodeFrame.getBeliefBarPanel();
            // Without a preset node the panel's current selection is used, cast to IntervalDCNode.
            if (!fromMonitor)
                node = (IntervalDCNode) barPanel.getSelectedNode();

            // Opens the finding panel for the node; the refresh steps below run once its
            // constructor returns.
            InsertIntervalDCNodeFindingPanel IntervalDCNodesFidingPanel = new InsertIntervalDCNodeFindingPanel(node, nodeFrame);

            barPanel.propagateIfNecessary();
            // Only a node entry is updated; a selected bar or an empty selection skips the update.
            if (barPanel.tree.getSelected() != null)
            {
                if (barPanel.tree.getSelected() instanceof BeliefBarDCNode)
                    ((BeliefBarDCNode) barPanel.tree.getSelected()).update();
            }
            barPanel.repaint();
            // Repaints the network panel of the selected project frame so it matches the refreshed
            // belief bars.
            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();

            resultDescToStatusBar(this);
        }
    }


    //Context Sensitve END

    /**
     * Specify action when user clicks toolbar button.
     */
    static class LOG_VIEW_Print_LogAction extends GarverenAction
    {

        LogFileView log;

        public LOG_VIEW_Print_LogAction(LogFileView log)
        {
            super(GarverenGUIConstants.get("LOG_VIEW_Print_Log"),
                    new ImageIcon(ClassLoader.getSystemResource("icons/printnodetable.gif")));
            this.log = log;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("LOG_VIEW_Print_Log_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {

            // The print dialog is centred over the main frame before anything is printed.
            final Printer printDialog = new Printer(Garveren.mainFrame);
            printDialog.pack();
            // Half the size difference gives the offset; a 1000-pixel-wide main frame and a
            // 400-pixel dialog give x = 500 - 200 = 300.
            int x = Garveren.mainFrame.getWidth() / 2 - printDialog.getPreferredSize().width / 2;
            int y = Garveren.mainFrame.getHeight() / 2 - printDialog.getPreferredSize().height / 2;
            // Adding the main frame's position turns the offset into screen coordinates.
            printDialog.setLocation(Garveren.mainFrame.getX() + x, Garveren.mainFrame.getY() + y);


            try
            {
                // Get active view
                printDialog.printText(log.getActiveView().getText(), Garveren.mainFrame.getSelectedProjectFrame());
                // Reached only if printText returns normally, so a failed print leaves the status
                // bar unchanged.
                resultDescToStatusBar(this);

            } catch (Exception ex)
            {
                // Any failure while printing the active view is handed to GarverenGUIError.
                new GarverenGUIError(ex);
            }

        }
    }


    /**
     * Empty prefix and suffix, and the long-description flag set to true.
     */
    protected static void resultDescToStatusBar(GarverenAction action)
    {
        resultDescToStatusBar("", action, "", true);
    }

    /**
     * Lets the caller choose the flag passed to statusBar.write while keeping the empty prefix and
     * suffix.
     */
    protected static void resultDescToStatusBar(GarverenAction action, boolean outLongDesc)
    {
        resultDescToStatusBar("", action, "", outLongDesc);
    }


    /**
     * Writes the part of the action's long description after the last
     * separator to the status bar, framed by the given prefix and suffix.
     */
    protected static void resultDescToStatusBar(String nonvalidstr, GarverenAction action, String infoStr, boolean outLongDesc)
    {
        // "LongDescription" is the value of Swing's Action.LONG_DESCRIPTION key, which the actions
        // set with putValue.
        String desc = (String) action.getValue("LongDescription");
        if (desc == null)
        {
            // Without a long description an empty string is written with the flag false; desc
            // stays null, so the final write is skipped.
            Garveren.mainFrame.statusBar.write("", false);
        } else
        {
            // Only the text after the last separator is kept; when the separator is absent
            // lastIndexOf gives -1 and max(-1, -1) + 1 = 0 keeps the whole text, and a separator
            // at index 5 keeps the text from index 6 on.
            int longDesStart = desc.lastIndexOf(GarverenGUIConstants.get("DESC_SEP_CHAR"));
            desc = nonvalidstr + desc.substring(Math.max(-1, longDesStart) + 1) + infoStr;
        }

        // An empty result is not written, so an action with no text after its separator produces
        // no status-bar write.
        if ((desc != null) && (desc.length() > 0)) Garveren.mainFrame.statusBar.write(desc, outLongDesc);
    }


    /**
     * Adds a prefix before the description, with no suffix and the flag set to true.
     */
    protected static void resultDescToStatusBar(String nonvalidstr, GarverenAction action)
    {
        resultDescToStatusBar(nonvalidstr, action, "", true);
    }

    /**
     * Appends infoStr after the description, with no prefix and the flag set to true.
     */
    protected static void resultDescToStatusBar(GarverenAction action, String infoStr)
    {
        resultDescToStatusBar("", action, infoStr, true);
    }


}
