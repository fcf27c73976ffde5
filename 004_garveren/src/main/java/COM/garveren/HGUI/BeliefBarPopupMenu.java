/*
 * Rebuilds the belief bar popup menu from scratch on each prepareFor call, choosing items by the
 * kind of node passed in (discrete chance, decision, continuous, or none) and by the state of the
 * domain and the selected project frame. It reads shared state from the main frame's selected
 * project frame, that frame's belief bar and network panels, and the static notation flag of
 * BeliefBarNodePainter. The actions behind the items come from GarverenGUIEventHandler; this class
 * only decides which items appear and which are enabled. The frame's list of case names is brought
 * in step with the domain's case count before the evidence-scenario submenus are built from it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Popup menu for the Belief Bar Panel.  
 */
public class BeliefBarPopupMenu extends JPopupMenu {
    /**
     * Distinct node-kind codes 0 to 3; prepareFor itself picks node kinds with instanceof tests.
     */
    static final int DISCRETE = 0;
    static final int DECISION = 1;
    static final int CONTINUOUS = 2;
    static final int TEMPLATE = 3;

    /**
     * The owning GUI frame; its desktop supplies the selected project frame, and many item actions
     * receive it.
     */
    GarverenGUIFrame window = null;

    public BeliefBarPopupMenu(GarverenGUIFrame h) {
        window = h;
    }
    
    /** Populates this belief bar popup menu depending on the specified node.
     * 
     * @param n is the selected node. It may be <code>null</code>.
     * @param n2 is the selected network node. It may be <code>null</code>.
     * @param d the Domain containing node <code>n</code>.
     */
    public void prepareFor(COM.garveren.HAPI.Node n, COM.garveren.HGUI.Node n2, Domain d) throws ExceptionGarveren {
        // The cast assumes the selected internal frame is a GarverenProjectFrame. Its evidence lock
        // state is read near the end without a further check.
        GarverenProjectFrame frame = ((GarverenProjectFrame) window.desktop.getSelectedFrame());
        // Clearing first makes each call build a fresh menu instead of adding to the items of an
        // earlier popup.
        this.removeAll();
        
        // Evidence-scenario submenus are built only when no belief bar node is given and the
        // selected frame is not a traversal frame.
        if (n == null && !(frame instanceof TraversalFrame)) {
            JLongMenu evidenceMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_top());
            ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getNetworkPanel();
    
            // If the domain's case count and the frame's case-name list disagree, both are reset
            // to empty, so the loops below index names only up to a count that matches the list
            // size. Example: 3 cases with 2 names would fail at index 2; after the reset both are
            // 0 and no per-case items are built.
            if (d.getNumberOfCases() != ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getCaseNames().size()) {
                d.setNumberOfCases(0);
                ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getCaseNames().clear();
            }
    
            // One select item per case, labelled with the case name at the same index.
            for (int i = 0; i < d.getNumberOfCases(); i++) {
                evidenceMenu
                        .add(
                            new JMenuItem(
                                new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_select(
                                    d,
                                    i,
                                    (String) ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getCaseNames().get(i))));
            }
    
            this.add(evidenceMenu);
    
            JLongMenu manageEvidenceMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_manage());
            JLongMenu deleteMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_delete_holder());
            // The delete-all item sits above a separator that sets it apart from the per-case
            // delete items.
            deleteMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Delete_evidence_scenarios_all(d)));
            deleteMenu.addSeparator();
    
            for (int i = 0; i < d.getNumberOfCases(); i++) {
                deleteMenu
                        .add(
                            new JMenuItem(
                                new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_delete(
                                    d,
                                    i,
                                    (String) ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getCaseNames().get(i))));
            }
            
            manageEvidenceMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_new_case(d)));
            JLongMenu replaceMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_Replace_evidence_scenarios());
    
            // Replace items follow the same index-to-name pairing as the select and delete loops.
            for (int i = 0; i < d.getNumberOfCases(); i++) {
                replaceMenu
                    .add(
                        new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Replace_evidence_scenarios_action(d, i, (String) 
                            ((GarverenProjectFrame) window.desktop.getSelectedFrame()).getCaseNames().get(i))));
            }
            
            JMenuItem SaveCases = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenarios_save_cases());
            // Saving cases is disabled when the domain holds no cases.
            if (d.getNumberOfCases() <= 0) {
                SaveCases.setEnabled(false);	
            }

            JMenuItem saveEvidence = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Save_CaseAction());
            // Saving the current evidence as a case is enabled only when the belief bar panel
            // reports entered evidence.
            boolean evidenceIsEntered = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().evidenceIsEntered();		
            saveEvidence.setEnabled(evidenceIsEntered);

            manageEvidenceMenu.add(replaceMenu);
            manageEvidenceMenu.add(deleteMenu);
            manageEvidenceMenu.add(SaveCases);
            manageEvidenceMenu.add(saveEvidence);
            
            manageEvidenceMenu.add(new JMenuItem(
                                       new GarverenGUIEventHandler.MENU_FILE_Load_CaseAction()
                                   )
            );
            
            this.add(manageEvidenceMenu);
            this.addSeparator();						
        }
        
        // Decision nodes get a policy window item; a traversal frame gets a second one, built with
        // true instead of false.
        if (n != null && n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(
                                        Garveren.mainFrame, n, false)));
            if (frame instanceof TraversalFrame) {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(
                                            Garveren.mainFrame, n, true)));
            }
        }
        
        // Any non-null node gets a monitor window item, doubled in traversal frames in the same
        // way as the policy item.
        if (n != null) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(
                                        Garveren.mainFrame, n, false)));
            if (frame instanceof TraversalFrame) {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(
                                           Garveren.mainFrame, n, true)));
            }
            this.addSeparator();
        }
        
        //  "Retract Evidence" only if evidence is entered on the node
        try {
            // Any exception from the evidence check is caught, so the item is left out and the
            // rest of the menu is still built.
            if (n != null && n.evidenceIsEntered()) {
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(window)));
                this.addSeparator();
            }
        } catch (Exception ex) {}
        
        if (n != null && (n instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
            // "Enter Likelihood"
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(window)));
            this.addSeparator();
        }
        
        if (n != null) {
            
            // "Show Node Report"
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Node_Report_BeliefsAction(window)));
            this.addSeparator();
        }
        
        boolean AAoffline;
        try
        {
            // Analysis needs a settled domain: no evidence waiting to propagate, normal evidence
            // mode and sum equilibrium. If a query throws, the message is shown as a GUI error and
            // the analysis items stay off.
            AAoffline = !d.evidenceToPropagate() && d.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) &&
            d.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
        }
        catch (ExceptionGarveren exception) 
        {
            new GarverenGUIError(exception.getMessage());
            AAoffline = false;
        }
        
        
        // A network panel that contains CDVT links also turns analysis off.
        boolean performsAnalysis = AAoffline && !Garveren.mainFrame.getSelectedProjectFrame()
        		.getNetworkPanel().containsCDVTLinks();
        
        // Sensitivity analysis further needs a discrete chance node, a network that is not a
        // LIMID, and evidence entered in the belief bars.
        boolean enableSensitivityAnalysisOption 
            = performsAnalysis && 
              n != null && 
              !Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().isLIMIDs() && 
              Garveren.mainFrame.getSelectedProjectFrame().beliefBars.evidenceIsEntered() && 
              n instanceof COM.garveren.HAPI.DiscreteChanceNode;
        
        if (enableSensitivityAnalysisOption) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(window)));
        }
        
        boolean compressed = d.isCompressed();
        
        // "Value of Information Analysis" JMenuItem
        boolean enableVOIOption = performsAnalysis && n != null && 
                ((n instanceof COM.garveren.HAPI.DiscreteChanceNode && !Garveren.mainFrame.getSelectedProjectFrame().
                 getNetworkPanel().isLIMIDs()) || n instanceof COM.garveren.HAPI.DiscreteDecisionNode) &&
                !compressed;
        
        if (enableVOIOption) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(window)));
        }
        
        
        // A single separator closes the analysis group, and only when at least one of its items
        // was added.
        if (enableSensitivityAnalysisOption || enableVOIOption) {
            this.addSeparator();
        }
        
        if (n != null && (n instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
            // "Enter Finding"
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(window)));
            this.addSeparator();
        }
        
        // With neither node given, the items concern the belief bar panel's own selected node,
        // which may be an instance node.
        if (n2 == null && n == null) {      
            GarverenProjectFrame projFrame = Garveren.mainFrame.getSelectedProjectFrame();
            COM.garveren.HAPI.Node bbNode = projFrame.getBeliefBarPanel().getSelectedNode();
            boolean enable = bbNode instanceof COM.garveren.HAPI.InstanceNode;
            
            // Traversing into an instance is disabled when its class is the same one the current
            // traversal frame already shows.
            if (enable && (projFrame instanceof TraversalFrame) && ((TraversalFrame) projFrame).getInstanceClass() == 
                ((COM.garveren.HAPI.InstanceNode) bbNode).getInstanceClass()) {
                enable = false;
            }
            
            boolean uncompiledChanges = Garveren.mainFrame.getSelectedProjectFrame().networkPanel.containsUncompiledChanges();
            NodeList nodeList = new NodeList();
            
            // The node path is assembled only when the item will be enabled; otherwise the
            // disabled item gets an empty list.
            if (!uncompiledChanges && enable) {
                if (Garveren.mainFrame.getSelectedProjectFrame() instanceof TraversalFrame) {
                    // In a traversal frame the list starts with the frame's root path, so the new
                    // traversal carries on from it.
                    nodeList.addAll(((TraversalFrame) Garveren.mainFrame.getSelectedProjectFrame()).myTraverseRootPath);
                }
                
                TreePath treePath = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().tree.getSelectionPath();
                String nodeName = null;
                COM.garveren.HAPI.Class currentClass = null;
                
                // Name lookup starts in the class the frame displays: the traversal's instance
                // class or the network's home class.
                if (Garveren.mainFrame.getSelectedProjectFrame() instanceof TraversalFrame) {
                    currentClass = (((TraversalFrame) Garveren.mainFrame.getSelectedProjectFrame()).getInstanceClass());
                } else {
                    currentClass = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().getHomeClass();
                }
                
                // Walks the selected tree path from its root, resolving each BeliefBarCompNode
                // name in the current class and stepping into an instance node's class. Example:
                // for the path root, instance A, node B, A is found in the start class, the class
                // becomes A's class, B is looked up there, and the list gains A then B.
                Object[] list = treePath.getPath();
                for (int i = 0; i < list.length; i++) {
                    nodeName = list[i] instanceof BeliefBarCompNode ? ((BeliefBarCompNode) list[i]).name : null; 
                    
                    if (nodeName != null) {
                        COM.garveren.HAPI.Node n2h = currentClass.getNodeByName(nodeName);
                        currentClass = n2h instanceof COM.garveren.HAPI.InstanceNode
                                ? ((COM.garveren.HAPI.InstanceNode) n2h).getInstanceClass() : currentClass;
                        nodeList.add(n2h);
                    }
                }
            }
            
            // The traverse item is added even when disabled, so it stays visible but cannot be
            // chosen.
            JMenuItem menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction(bbNode, nodeList));
            this.add(menuItem);
            menuItem.setEnabled(!uncompiledChanges && enable);
            
            menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
            this.add(menuItem);
            // Toggling private nodes depends only on the selection being an instance node, not on
            // uncompiled changes.
            menuItem.setEnabled(bbNode instanceof COM.garveren.HAPI.InstanceNode);
            
            this.addSeparator();
        }
        
        // Propagate and initialize are offered only while the domain has evidence still to
        // propagate.
        if (d.evidenceToPropagate()) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(window)));
            this.addSeparator();
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(window)));
            this.addSeparator();
        }
        
        this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(window)));
        this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(window)));
        this.addSeparator();
        
        // Shows the action opposite to the frame's current lock state.
        if (frame.evidenceIsLocked) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Unlock_EvidenceAction(frame)));
        } else {
            this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(frame)));
        }
        
        // The properties item uses the belief bar panel's selection, not the parameter n, and
        // needs a live node whose name matches a node in the network panel.
        COM.garveren.HAPI.Node node = frame.beliefBars.getSelectedNode();
        
        if (node != null && node.isAlive()) {
            COM.garveren.HGUI.Node guiNode = frame.getNetworkPanel().getNode(node.getName());
            if (guiNode != null) {
                this.addSeparator();
                this.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(window, guiNode)));
            }
        }
        
        JLongMenu notationMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());
        JMenuItem normalMenuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
        // Only the notation that would change the current mode is enabled; with forceScientific
        // true, normal is enabled and scientific is not.
        normalMenuItem.setEnabled(BeliefBarNodePainter.forceScientific);
        notationMenu.add(normalMenuItem);
        JMenuItem scientificMenuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
        scientificMenuItem.setEnabled(!BeliefBarNodePainter.forceScientific);
        notationMenu.add(scientificMenuItem);
        this.add(notationMenu);
    }
}
