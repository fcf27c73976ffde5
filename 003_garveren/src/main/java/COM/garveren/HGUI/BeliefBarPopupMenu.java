/*
 * Builds the right-click menu for the belief bar panel, rebuilding it on every call to prepareFor.
 * The items depend on the clicked node, the selected network frame and the domain's propagation
 * state. prepareFor clears the menu, then appends groups of JMenuItems, each wrapping an action
 * class from GarverenGUIEventHandler, with separators between groups. Each group is gated by node
 * type, by whether the frame is a TraversalFrame, by evidence, equilibrium, LIMID and compile
 * state, and by the belief bar tree's selection. The private helper trims a node's source list to
 * its last three entries for the temporal-clone check. The window given to the constructor is
 * passed to many actions, while others read Garveren.mainFrame directly.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.NodeList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class BeliefBarPopupMenu extends JPopupMenu 
{

    static final int DISCRETE = 0;
    static final int DECISION = 1;
    static final int CONTINUOUS = 2;
    static final int TEMPLATE = 3;
    GarverenGUIFrame window = null;

    public BeliefBarPopupMenu(GarverenGUIFrame window) 
    {
        this.window = window;
    }

    /**
     * Rebuilds the menu for node n, which may be null; then every node-specific group is skipped.
     * sourceNode is tested only for null, together with n, to decide whether the traverse and
     * private-node items appear.
     */
    public void prepareFor(COM.garveren.HAPI.Node n, Node sourceNode, Domain domain) throws ExceptionGarveren 
    {
        GarverenNetworkFrame frame = window.getSelectedNetworkFrame();

        // On failure isF3 stays false and the exception is only logged, so the sensitivity and
        // value-of-information items are not blocked by this check.
        boolean isF3 = false;
        try {
            isF3 = GarverenGUIUtils.useBoyenKollerFull(domain);
        } catch (ExceptionGarveren exception6) {
          d.log(exception6);
        }

        // The same popup instance is reused, so without this the items from earlier calls would
        // pile up.
        this.removeAll();

        // Decision nodes get a policy-window item; the variant built with true is added only when
        // the frame is a TraversalFrame.
        if ((n != null) && ( (n instanceof DiscreteDecisionNode))) {
		    this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, false)));
            if (((Object)frame) instanceof TraversalFrame)
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, true)));
		}

		// The name of the tree's root node, compared below against temporal clone names in
		// traversal frames.
		String selectedNodeName = frame.getBeliefBarPanel().tree.root.name;
		if(frame.getBeliefBarPanel().getSelectedNode() != null)
		{
		
		// This tests the node selected in the belief bar panel, not n, so the expand and collapse
		// items can appear even when n is null.
		if (frame.getBeliefBarPanel().getSelectedNode() instanceof InstanceNode)
        {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction(Garveren.mainFrame, false)));
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction(Garveren.mainFrame, false)));

        }
		
		}

        if (n != null)
        {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, false)));
            if (((Object)frame) instanceof TraversalFrame)
            {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, true)));
            }
        }

        
        if (!((Object)frame instanceof TraversalFrame))
        {
            try
            {
                // In a DBN domain a non-instance node with fewer than three sources gets the
                // hide-clones item; for example, two sources add it and three do not. Any
                // exception is logged and the item is left out.
                if(n!=null && GarverenGUIUtils.isDBNDomain(frame.getDomain()) && ((n instanceof InstanceNode) == false))
                    {
					if(n.getSource().size() < 3)
                    this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, false))); 
                }
            }
            catch(Exception e)
            {
                d.log(e);
            }
        }
        else
        {
            if (((Object)frame) instanceof TraversalFrame)
            {
                try
                {
                    // In a traversal frame the DBN test uses the initial network frame's domain,
                    // not the traversal frame's.
                    GarverenNetworkFrame infr = this.window.getInitialNetworkFrame();
                    if (infr != null && n != null && GarverenGUIUtils.isDBNDomain(infr.getDomain()))
                    {
	
						// For example, a source list of five nodes is cut to its last three; lists
						// of three or fewer are used as they are.
						NodeList listCloneNodes = this.getCloneListWithMax3elements(n.getSource());
						// With two or more clones the item is added only if the first or second
						// clone is named like the tree root; with exactly one clone it is always
						// added; with none it is not added.
						if(listCloneNodes .size() > 1) // atleast one clone present
	                    {
	                        if (!((n instanceof InstanceNode)))
	                        {
	                            if(listCloneNodes.get(0).getName().equals(selectedNodeName) || listCloneNodes.get(1).getName().equals(selectedNodeName))
	                            // for Temporal clones ,show in first 2 children 
	                                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, false)));
	
	
	                        }
	                    }
						else if(listCloneNodes.size() == 1) // only one clone present
						{
							if (!((n instanceof InstanceNode)))
	                        {
	                          this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(Garveren.mainFrame, n, false)));
	                        }
							
						}
						
                    }
                }
                catch(Exception e)
                {
                    d.log(e);

                }
            }
        }

        this.addSeparator();
        try {
            // Any exception from evidenceIsEntered is swallowed, and the retract item is simply
            // not added.
            if ((n != null) && (n.evidenceIsEntered())) {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(window)));
                this.addSeparator();
            }
        } catch (Exception exception) {
        }
        // Discrete chance and discrete function nodes get the likelihood entry.
        if (((n != null) && (n instanceof DiscreteChanceNode))
        || (n instanceof DiscreteFunctionNode)) {

            int nodetype = DISCRETE;

            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(window)));
            this.addSeparator();
        }

        if (n != null) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Node_Report_BeliefsAction(window)));
            this.addSeparator();
        }

        // True only with no pending evidence, normal evidence mode and sum equilibrium. On failure
        // the flag stays false and the message goes to GarverenGUIError.
        boolean propagation_mode_is_sum_normal = false;
        try {
            propagation_mode_is_sum_normal = !domain.evidenceToPropagate() && domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
        }

        // Sensitivity and value-of-information analysis both require sum-normal propagation with
        // nothing pending, and no CDVT links in the selected frame's network panel.
        boolean isSE_possible = propagation_mode_is_sum_normal && !Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().containsCDVTLinks();

        // Sensitivity analysis also needs a discrete chance node, a network that is not a LIMID,
        // evidence entered somewhere in the belief bars, and isF3 false.
        boolean isSeanalys_Allowed = ((isSE_possible && (n != null)) && //
                ((Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().isLIMIDs()) == false) //
                &&// is not LIMID
                ((Garveren.mainFrame.getSelectedNetworkFrame().beliefBars.evidenceIsEntered() == true)) && // has evidence
                (n instanceof DiscreteChanceNode))
                && (isF3 == false);

        if (isSeanalys_Allowed == true)
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(window)));

        boolean compressed = domain.isCompressed();
        // Because && binds tighter than ||, the inner group reads as (discrete chance and not
        // LIMID) or discrete decision. That result is then combined with the uncompressed-domain,
        // isSE_possible, non-null and isF3 tests.
        boolean isVOI_Allowed = ((isSE_possible && (n != null))
                && ((n instanceof DiscreteChanceNode) && (Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().isLIMIDs() == false) //
                || (n instanceof DiscreteDecisionNode)) && (compressed == false))
                && (isF3 == false);

        if (isVOI_Allowed == true) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(window)));

            // Decision utilities are offered only for a decision node that has no evidence entered
            // on it.
            if( (n instanceof DiscreteDecisionNode) && (n.evidenceIsEntered() == false))
            {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Decision_UtilitiesAction(window)));
            }
        }

        // The separator is added only if at least one analysis item was added above it.
        if ((isSeanalys_Allowed == true) || (isVOI_Allowed == true))
        this.addSeparator();
        if ((n != null) && (n instanceof ContinuousChanceNode)) {

            int nodetype = CONTINUOUS;
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(window)));
            this.addSeparator();
        }
        // With neither node given, the menu offers instance traversal and the private-node toggle
        // for the node selected in the panel.
        if (sourceNode == null && n == null) {
            // Network Menu ... Traverse An Instance node and Toggle Operation for showing and hiding private nodes.
            GarverenNetworkFrame networkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
            COM.garveren.HAPI.Node sourceNode1 = networkFrame.getBeliefBarPanel().getSelectedNode();
            boolean isInstanceNode = sourceNode1 instanceof InstanceNode;
            if ((isInstanceNode) && (networkFrame instanceof TraversalFrame)) {
                InstanceNode inode = (InstanceNode) sourceNode1;
                // When the selected instance node is of the class the frame already traverses, it
                // is treated as a non-instance node, which disables traversal.
                if (((TraversalFrame) networkFrame).getInstanceClass() == inode.getInstanceClass()) {
                    isInstanceNode = false;
                }
            }
            boolean containsUncompiledchanges = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.containsUncompiledChanges();
            NodeList np = new NodeList();
            // The traversal path is built only for a compiled network and an instance node. In a
            // TraversalFrame it starts from the frame's own root path, and the nodes along the
            // tree selection are then appended.
            if ((!containsUncompiledchanges) && isInstanceNode) {
                if(Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame)
                {

                    np.addAll(((TraversalFrame)Garveren.mainFrame.getSelectedNetworkFrame()).myTraverseRootPath);

                }
                
                TreePath root = (TreePath) Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel().tree.getSelectionPath();
                Object[] nodeNames = root.getPath();

                String nodeName;
                COM.garveren.HAPI.Class traverseClass = null;
                if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame) {
                    traverseClass = ((TraversalFrame) Garveren.mainFrame.getSelectedNetworkFrame()).getInstanceClass();
                } else {
                    traverseClass = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHomeClass();
                }


                // Each BeliefBarCompNode is looked up by name in the current class; if it is an
                // instance node, the lookup moves into its instance class. For example, on the
                // path root, A, B with A an instance of class C, A is found in traverseClass and B
                // in C. Elements that are not BeliefBarCompNodes are skipped.
                for (Object object: nodeNames)
                {
                    nodeName = object instanceof BeliefBarCompNode? ((BeliefBarCompNode) object).getOriginalNode().getName():null;
                if (nodeName != null) {
                    COM.garveren.HAPI.Node n1 = traverseClass.getNodeByName(nodeName);
                    traverseClass = n1 instanceof InstanceNode ? ((InstanceNode) n1).getInstanceClass() : traverseClass;
                    np.add(n1);
                }

                }
            }


            // The item is always added but is enabled only under the same condition that built np,
            // so np is empty whenever the item is disabled.
            JMenuItem trav = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction(sourceNode1, np));
            this.add(trav);
            trav.setEnabled((!containsUncompiledchanges && isInstanceNode));

            JMenuItem ptog = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
            this.add(ptog);
            // Unlike traversal, the toggle is enabled for any selected instance node, including
            // one of the class already traversed.
            ptog.setEnabled(sourceNode1 instanceof InstanceNode);

            this.addSeparator();
        }
        // Pending evidence adds propagate and initialize entries.
        if (domain.evidenceToPropagate()) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(window)));
            this.addSeparator();
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(window)));

            this.addSeparator();
        }

        this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(window)));
        this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(window)));

        this.addSeparator();
        // Exactly one of lock or unlock is shown, chosen by the frame's evidenceIsLocked flag.
        if (frame.evidenceIsLocked) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Unlock_EvidenceAction(frame)));
        } else {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(frame)));
        }

        // The properties item follows the node selected in the belief bars, not n. It is shown
        // only if that node is alive and has a network panel node with the same name.
        COM.garveren.HAPI.Node tn = frame.beliefBars.getSelectedNode();
        if ((tn != null) && (tn.isAlive())) {
            Node guitn = frame.getNetworkPanel().getNode(tn.getName());
            if (guitn != null) {
                this.addSeparator();
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(window, guitn)));
            }
        }

		
        // In the notation submenu the item for the current mode is disabled; when forceScientific
        // is true, normal is enabled and scientific is disabled.
        JLongMenu jMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());
        JMenuItem jMenuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
        jMenuItem.setEnabled(BeliefBarNodePainter.forceScientific);
        jMenu.add(jMenuItem);
        jMenuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
        jMenuItem.setEnabled(!BeliefBarNodePainter.forceScientific);
        jMenu.add(jMenuItem);

        this.add(jMenu);
    }

	/**
	 * For lists longer than three this returns a new NodeList; otherwise it returns the argument
	 * itself, so callers must not change the result.
	 */
	private NodeList getCloneListWithMax3elements(NodeList current_clonelist)
    {
		// keeps at most the last three entries of the clone list
        NodeList cloneList = new NodeList();
        if(current_clonelist.size() > 3)
        {
            cloneList.add(current_clonelist.get(current_clonelist.size() -3));
            cloneList.add(current_clonelist.get(current_clonelist.size() -2));
            cloneList.add(current_clonelist.get(current_clonelist.size() -1));
        }
        else
        {
            cloneList = current_clonelist;
        }
        return cloneList;
    }

}
