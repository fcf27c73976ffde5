/*
 * Builds the context menu for the belief-bar tree of the selected network frame, clearing it and
 * filling it again on each call to prepareFor with the node under the mouse, the selected node and
 * the domain. prepareFor appends groups in a fixed order: policy window, instance expand and
 * collapse, monitor toggle with attach or detach, retraction, likelihood, belief report, SE and
 * value-of-information analysis, continuous finding, instance traversal, propagation, list expand
 * and collapse, pan, evidence lock, node properties and a number-notation submenu. Which groups
 * appear depends on the node's HAPI type, the domain's evidence and equilibrium state, and flags
 * of the frame and its network panel. Most items wrap an action from GarverenGUIEventHandler that
 * is given the same 20px icon path.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Items are added only by prepareFor; the constructor adds none, so the menu stays empty until
 * that call.
 */
public class BeliefBarPopupMenu extends JPopupMenu {

    final static int DISCRETE = 0;
    final static int DECISION = 1;
    final static int CONTINUOUS = 2;
    final static int TEMPLATE = 3;

    /**
     * Supplies the selected network frame on each prepareFor call and is passed to most actions,
     * while some actions get Garveren.mainFrame or the network frame instead.
     */
    GarverenGUIFrame window = null;

    public BeliefBarPopupMenu(GarverenGUIFrame window) {
        this.window = window;
    }

    /**
     * Needs a non-null dom and a selected network frame in window, since both are used without
     * null checks; eventNode and selectedNode may be null, and only when both are null is the
     * traversal group built.
     */
    public void prepareFor(COM.garveren.HAPI.Node eventNode, Node selectedNode, Domain dom)
            throws ExceptionGarveren {
        GarverenNetworkFrame frame = window.getSelectedNetworkFrame();
        // If the Boyen-Koller query throws, the error is logged and the flag stays false, so the
        // SE and VOI items are not hidden for that reason.
        boolean boyenKollerFullObsoleted = false;
        try {
            boyenKollerFullObsoleted = GarverenGUIUtils.useBoyenKollerFull(dom);
        } catch (ExceptionGarveren eh) {
            d.log(eh);
        }
        // Clears the previous call's items; without this every popup would pile up repeated
        // entries.
        removeAll();

        if (eventNode != null && eventNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {

            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(
                            Garveren.mainFrame, eventNode, false, "/icons/20px/",
                            null)));

            // A traversal frame gets a second policy-window item, built with the boolean argument
            // set to true.
            if (frame instanceof TraversalFrame) {
                add(new JMenuItem(
                        new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(
                                Garveren.mainFrame, eventNode, true, "/icons/20px/",
                                null)));
            }

        }

        // item 2
        String domain_str = frame.getBeliefBarPanel().tree.root.name;

        // This check uses the belief-bar panel's own selection, not the selectedNode argument.
        if ((frame.getBeliefBarPanel().getSelectedNode() != null)
                && (frame.getBeliefBarPanel().getSelectedNode() instanceof COM.garveren.HAPI.InstanceNode)) {

            // item 3
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction(
                            Garveren.mainFrame, false, "/icons/20px/", null)));
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction(
                            Garveren.mainFrame, false, "/icons/20px/", null)));
        }

        // item 4
        // if object is a node
        if ((eventNode != null) && (!(eventNode instanceof COM.garveren.HAPI.InstanceNode))) {
            // Gets an action only when the node's monitor is not detached; the item is still added
            // at the end of this block when no temporal clones exist, even without an action.
            JMenuItem monitorMenuItem = new JMenuItem();

            frame = window.getSelectedNetworkFrame();
            // monitor items are not offered when the network has temporal clones
            boolean isCloneContained = GarverenGUIUtils.hasTemporalClones(frame
                    .getNetworkPanel().getHome());
            Node n = null;
            if (isCloneContained == false) {
                // When the network panel shows a node with this name, that node alone is selected
                // and the painter is found by HAPI node first, falling back to a lookup by name;
                // otherwise getSecretNode supplies the painter.
                if (frame.networkPanel.getNode(eventNode.getName()) != null) {
                    frame.networkPanel.deselectNodes();
                    frame.networkPanel.selectNode(eventNode.getName());
                    if (frame.networkPanel.getNode(eventNode) == null) {
                        n = frame.networkPanel.getNode(eventNode.getName());
                        if (!n.detachedMonitor) {
                            monitorMenuItem
                                    .setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(
                                            Garveren.mainFrame, "/icons/20px/",
                                            monitorMenuItem, n));
                        }
                    } else {
                        n = frame.networkPanel.getNode(eventNode);
                        if (!n.detachedMonitor) {
                            monitorMenuItem
                                    .setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(
                                            Garveren.mainFrame, "/icons/20px/",
                                            monitorMenuItem, n));
                        }
                    }
                } else {
                    n = frame.networkPanel.getSecretNode(eventNode);
                    if (!n.detachedMonitor) {
                        monitorMenuItem
                                .setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(
                                        Garveren.mainFrame, "/icons/20px/",
                                        monitorMenuItem, n));
                    }
                }
            }
            LinkedList<Node> mylist = new LinkedList<Node>();
            JMenuItem attachMenuItem = new JMenuItem();

            // n is only assigned when there are no temporal clones, so this same test guards the
            // use of n below.
            if (isCloneContained == false) {
                // A detached monitor offers attach; otherwise detach is offered only when nodeView
                // is false. Both actions get a one-element list holding n and the monitor toggle
                // item.
                if (n.detachedMonitor == true) {
                    mylist.add(n);
                    attachMenuItem
                            .setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(
                                    Garveren.mainFrame, "/icons/20px/",
                                    monitorMenuItem, mylist));
                    add(attachMenuItem);
                } else {
                    if (n.nodeView == false) {
                        mylist.add(n);
                        attachMenuItem
                                .setAction(new GarverenGUIEventHandler.DETACH_Monitor_Windows(
                                        Garveren.mainFrame, "/icons/20px/",
                                        monitorMenuItem, mylist));
                        add(attachMenuItem);
                    }
                }
            }

            if (isCloneContained == false) {
                add(monitorMenuItem);
            }

        }

        // This separator is always added, whatever node was clicked.
        addSeparator();

        // item 5
        if (frame.networkPanel.hasEvidenceBeenEntered()) {
            // Retract-all appears whenever the network panel reports any entered evidence, even
            // for a null event node.
            add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction(
                    window, "/icons/20px/", null)));
        }

        // item 6

        try {

            // Any exception from evidenceIsEntered is swallowed, so a failing query only leaves
            // out the single-node retract item and its separator.
            if (eventNode != null && eventNode.evidenceIsEntered()) {
                add(new JMenuItem(
                        new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(
                                window, "/icons/20px/", null)));
                addSeparator();
            }

        } catch (Exception e) {
            // no need to do anything here
        }

        // item 8
        if (eventNode != null && eventNode instanceof COM.garveren.HAPI.DiscreteChanceNode
                || eventNode instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
            // instanceof is false for null, so the likelihood item appears only for discrete
            // chance or discrete function nodes.
            int flag = DISCRETE;
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(
                            window, "/icons/20px/", null)));
            addSeparator();
        }

        // item 9
        if (eventNode != null) {

            // Any non-null event node gets a belief report, whatever its type.
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_Node_Report_BeliefsAction(
                            window, "/icons/20px/", null)));

            addSeparator();
        }

        // item 10

        int sumEquilibrium = 0;
        try {
            // The analysis items need a sum equilibrium in normal evidence mode with nothing left
            // to propagate. If the query throws, the message goes to GarverenGUIError and
            // sumEquilibrium stays 0, which hides both the SE and VOI items.
            sumEquilibrium = (!dom.evidenceToPropagate()) && dom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
                    && (dom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)) ? 1: 0;
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
        }
        // type of propagation

        int sumAndNoCdvt = (sumEquilibrium != 0) && !(Garveren.mainFrame.getSelectedNetworkFrame().
                getNetworkPanel().containsCDVTLinks()) ? 1: 0;
        // evidence exists for an observation node and no Boyen-Koller condition is satisfied
        int showSE =  (sumAndNoCdvt != 0) &&  (eventNode != null) && !(
                Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().isLIMIDs())
                && ( Garveren.mainFrame.getSelectedNetworkFrame().beliefBars.evidenceIsEntered())
                && (eventNode  instanceof COM.garveren.HAPI.DiscreteChanceNode)
                && !boyenKollerFullObsoleted ? 1 : 0 ;

        // SE needs all of: sum equilibrium with no CDVT links, a discrete chance event node, a
        // network that is not a LIMID, evidence in the belief bars and the Boyen-Koller flag
        // false. For example, a discrete chance node with evidence in a LIMID gives showSE 0.
        if (showSE != 0) {
            final int SEItem = 0;
            add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(
                    window, "/icons/20px/", null)));
        }

        /* VALUE OF INFORMATION */

        boolean compressed = dom.isCompressed();

        // no Boyen-Koller condition is satisfied
        int showVOI = (sumAndNoCdvt != 0)  &&  (eventNode != null) &&  (( ((eventNode instanceof COM.garveren.HAPI.DiscreteChanceNode))
                && !( Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().isLIMIDs()) )
                || (eventNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) ) && !compressed
                && !boyenKollerFullObsoleted ? 1: 0;

        // VOI also needs an uncompressed domain; decision nodes qualify even in a LIMID, chance
        // nodes only outside one. For example, a decision node in a LIMID with sum equilibrium, no
        // CDVT links, an uncompressed domain and the flag false gives showVOI 1.
        if (showVOI != 0) {
            final int VOIItem = 0;
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(
                            window, "/icons/20px/", null)));
            // Decision utilities and decision sensitivity are offered only inside the VOI branch,
            // and only for decision nodes that have no evidence entered.
            if (eventNode instanceof COM.garveren.HAPI.DiscreteDecisionNode && !eventNode.evidenceIsEntered()) {
                add(new JMenuItem(
                        new GarverenGUIEventHandler.MENU_VIEW_Show_Decision_UtilitiesAction(
                                window, "/icons/20px/", null)));
            }

            // // Decision Sensitivity

            if (eventNode instanceof COM.garveren.HAPI.DiscreteDecisionNode && !eventNode.evidenceIsEntered()) {
                add(new JMenuItem(
                        new GarverenGUIEventHandler.MENU_NETWORK_Decision_SensitivityAction(
                                window, "/icons/20px/", null)));
            }

        /* END VALUE OF INFORMATION */
        }

        // One separator closes the analysis group, whether SE, VOI or both were added.
        if (showSE != 0 || showVOI != 0) {
            addSeparator();
        }

        // item 11
        if ((eventNode != null) && (eventNode instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
            // Continuous chance nodes get an item for inserting a continuous finding.
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(
                            window, "/icons/20px/", null)));
            addSeparator();
        }

        // With no node given, this group works from the belief-bar panel's selection.
        if (selectedNode == null && eventNode == null) {
            GarverenNetworkFrame mySelectedNetworkFrame = Garveren.mainFrame
                    .getSelectedNetworkFrame();
            COM.garveren.HAPI.Node mySelectedNode = mySelectedNetworkFrame.getBeliefBarPanel()
                    .getSelectedNode();
            boolean isInstanceNode = mySelectedNode instanceof COM.garveren.HAPI.InstanceNode;
            // An instance node whose class is the one the traversal frame already shows counts as
            // not an instance, which disables traversing into it.
            if (isInstanceNode
                    && mySelectedNetworkFrame instanceof TraversalFrame
                    && ((TraversalFrame) mySelectedNetworkFrame)
                    .getInstanceClass() == ((COM.garveren.HAPI.InstanceNode) mySelectedNode)
                    .getInstanceClass()) {
                isInstanceNode = false;
            }
            boolean uncompiledChangesExist = Garveren.mainFrame
                    .getSelectedNetworkFrame().networkPanel
                    .containsUncompiledChanges();
            NodeList traversalList = new NodeList();

            // The traversal list starts with the traversal frame's root path, then gets one HAPI
            // node for each step of the tree selection path.
            if (!(uncompiledChangesExist) && isInstanceNode) {
                if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame) {
                    traversalList
                            .addAll(((TraversalFrame) Garveren.mainFrame
                                    .getSelectedNetworkFrame()).myTraverseRootPath);
                }

                TreePath path = Garveren.mainFrame.getSelectedNetworkFrame()
                        .getBeliefBarPanel().tree.getSelectionPath();

                Object[] ta = path.getPath();

                COM.garveren.HAPI.Class parent;
                if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame) {
                    parent = ((TraversalFrame) Garveren.mainFrame
                            .getSelectedNetworkFrame()).getInstanceClass();
                } else {
                    parent = Garveren.mainFrame.getSelectedNetworkFrame()
                            .getNetworkPanel().getHomeClass();
                }

                // Each BeliefBarCompNode on the path is looked up by its original node's name in
                // the current class; if the found node is an instance node, parent moves down into
                // its class. For example, with path root, A, B and A an instance of class C, A is
                // found in the starting class, parent becomes C, and B is then found in C.
                for (Object tvo : ta) {
                    String name = (tvo instanceof BeliefBarCompNode) ? ((BeliefBarCompNode) tvo)
                            .getOriginalNode().getName()
                            : // Find original node's name
                            null;

                    if (name != null) {
                        // The found node is added even when it is not an instance node; parent is
                        // then left unchanged.
                        COM.garveren.HAPI.Node tempNode = parent.getNodeByName(name);
                        parent = (tempNode instanceof COM.garveren.HAPI.InstanceNode) ? ((COM.garveren.HAPI.InstanceNode) tempNode)
                                .getInstanceClass()
                                : parent;
                        traversalList.add(tempNode);
                    }
                }
            }

            // MENUITEM MENU_NETWORK_Traverse_InstanceAction
            JMenuItem traverseItem = new JMenuItem();
            // The traverse item is always added, but it is enabled only with no uncompiled changes
            // and an instance selection; traverseItem is a separate item that is never added and
            // is only handed to the action.
            JMenuItem traverseMenuItem = new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction(
                            mySelectedNode, traversalList, "/icons/20px/",
                            traverseItem));
            add(traverseMenuItem);
            traverseMenuItem.setEnabled(!uncompiledChangesExist
                    && isInstanceNode);

            // MENUITEM MENU_VIEW_TogglePrivateNodes_Action
            JMenuItem togglePrivateNodesItem = new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action(
                            "/icons/20px/", null));

            add(togglePrivateNodesItem);

            // disable node view
            togglePrivateNodesItem
                    .setEnabled(mySelectedNode instanceof COM.garveren.HAPI.InstanceNode);

            addSeparator();
        }

        // Propagate and initialize appear only while the domain still has evidence to propagate.
        if (dom.evidenceToPropagate()) {
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(
                            window, "/icons/20px/", null)));
            addSeparator();

            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(
                            window, "/icons/20px/", null)));

            addSeparator();
        }

        // item 12
        add(new JMenuItem(
                new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(
                        window, "/icons/20px/", null)));
        add(new JMenuItem(
                new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(
                        window, "/icons/20px/", null)));

        // item 13
        if (eventNode != null) {
            // Panning is offered only when there is an event node to pan to.
            addSeparator();
            add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Pan_To_NodeAction(window,
                    "/icons/20px/", null)));
        }

        addSeparator();

        // item 14
        if (frame.evidenceIsLocked) {
            // Exactly one of unlock or lock is added, chosen by the frame's evidenceIsLocked flag;
            // these actions take the network frame rather than window.
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_Unlock_EvidenceAction(
                            frame, "/icons/20px/", null)));
        } else {
            add(new JMenuItem(
                    new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(
                            frame, "/icons/20px/", null)));
        }

        // item 15
        COM.garveren.HAPI.Node n = frame.beliefBars.getSelectedNode();
        // The properties item needs a live belief-bar selection with a painter node of the same
        // name in the network panel. This n is a separate variable from the painter n, which only
        // lives inside the monitor block.
        if (n != null && n.isAlive()) {
            Node painter = frame.getNetworkPanel().getNode(n.getName());
            if (painter != null) {
                addSeparator();
                add(new JMenuItem(
                        new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
                                window, painter, "/icons/20px/", null)));
            }
        }

        // The notation submenu is always the last item. Only the option that would change the
        // current mode is enabled: forceScientific true enables normal, false enables scientific.
        JLongMenu beliefBarNotationMenuItem = new JLongMenu(
                new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation(
                        "/icons/20px/", null));
        JMenuItem normalScale = new JMenuItem(
                new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal(
                        "/icons/20px/", null));
        normalScale
                .setEnabled(BeliefBarNodePainter.forceScientific);
        beliefBarNotationMenuItem.add(normalScale);
        JMenuItem scienticScale = new JMenuItem(
                new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific(
                        "/icons/20px/", null));
        scienticScale
                .setEnabled(!BeliefBarNodePainter.forceScientific);
        beliefBarNotationMenuItem.add(scienticScale);

        add(beliefBarNotationMenuItem);
    }

    /**
     * Returns the last three elements in a new list when nl holds more than three; otherwise it
     * returns nl itself, not a copy, so changes to the result also change the argument. For
     * example, a size of 5 gives the elements at indices 2, 3 and 4.
     */
    private NodeList getCloneListWithMax3elements(NodeList nl) {
        NodeList l = new NodeList();
        if (nl.size() > 3) {
            l.add(nl.get(nl.size() - 3));
            l.add(nl.get(nl.size() - 2));
            l.add(nl.get(nl.size() - 1));
        } else {
            l = nl;
        }
        return l;
    }
}
