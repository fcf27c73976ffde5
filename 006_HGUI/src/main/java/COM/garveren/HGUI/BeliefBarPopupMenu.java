/*
 * Rebuilds the belief bar's right-click menu on each prepareFor call from the clicked node, the
 * domain's state and the selected project frame. With no node it offers evidence-scenario (case)
 * submenus that read the domain's case count and the frame's case-name list by the same index.
 * With a node it adds retract, finding, likelihood and report items that depend on the node's
 * kind. Analysis items depend on the domain's propagation state and traits of the network panel.
 * View items for expanding, collapsing, locking evidence and number notation come last.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
* Represent the popup menu in the Belief Bar.
*
* @see Node
*/

public class BeliefBarPopupMenu extends JPopupMenu
{

  static final int DISCRETE = 0;
  static final int DECISION = 1;
  static final int CONTINUOUS = 2;
  static final int TEMPLATE = 3;

  /**
   * Supplies the desktop whose selected frame prepareFor reads, and is passed to most action
   * handlers.
   */
  GarverenGUIFrame window = null;

  /**
  * Initializes a newly created BeliefBarPopuMenu.
  * @param theWindow the application's main window "GarverenGUIFrame" .
  */
  public BeliefBarPopupMenu(GarverenGUIFrame theWindow)
  {
    window = theWindow;
  }

  /**
  * Sets the items this popup menu must have according to the given
  * node and domain.
  */
  public void prepareFor(COM.garveren.HAPI.Node h_node, Node n, Domain domain)
      throws ExceptionGarveren
  {
    // The cast expects the selected internal frame to be a GarverenProjectFrame; this frame also
    // decides the lock/unlock item and the node-properties item further down.
    GarverenProjectFrame frame = 
    (GarverenProjectFrame) window.desktop.getSelectedFrame();

    // The popup is reused, so without this the items from earlier calls would pile up.
    removeAll();

    // The case menus are built only when no node is given.
    if(h_node == null)
    {
        JLongMenu  insertEvidenceScenario = 
		new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_top());
        ((GarverenProjectFrame)window.desktop.getSelectedFrame()).getNetworkPanel();

        // If the domain's case count and the frame's name list disagree, both are reset to empty.
        // This keeps getCaseNames().get(i) in range below: with 3 cases but 2 names, get(2) would
        // fail.
        if(domain.getNumberOfCases() != 
	(((GarverenProjectFrame)window.desktop.getSelectedFrame())
	.getCaseNames()).size())
	{
  	    domain.setNumberOfCases(0);
            ((GarverenProjectFrame)window.desktop.getSelectedFrame())
            .getCaseNames().clear();
	}
	// One select item per case, labelled with the name at the same index.
	for(int i = 0; i < domain.getNumberOfCases(); i++)
    	{
     	    insertEvidenceScenario.add(new JMenuItem(
	    new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_select(domain, i, 
	    ((String)((GarverenProjectFrame)window.desktop.getSelectedFrame())
	    .getCaseNames().get(i)))));
    	}
    	add(insertEvidenceScenario);

        JLongMenu insertEvidenceScenario2 = 
	new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_manage());
		
        JLongMenu delete2 = 
       	new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_delete_holder());
	// A "delete all" item comes first and is set apart by a separator from the per-case delete
	// items.
	delete2.add(new JMenuItem(
	new GarverenGUIEventHandler.MENU_NETWORK_Delete_evidence_scenarios_all(domain)));
	delete2.addSeparator();
	for(int i = 0; i < domain.getNumberOfCases(); i++)
        {
     		delete2.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_delete(
                domain, i, 
( ((String)((GarverenProjectFrame)window.desktop.getSelectedFrame()).
                getCaseNames().get(i)) ) )));
        }

	insertEvidenceScenario2.add(new JMenuItem(
	new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenario_new_case(domain)));
        JLongMenu replace = new JLongMenu(
	new GarverenGUIEventHandler.MENU_NETWORK_Replace_evidence_scenarios());
        for(int i = 0; i < domain.getNumberOfCases(); i++)
        {
              replace.add(new JMenuItem(
		new GarverenGUIEventHandler.MENU_NETWORK_Replace_evidence_scenarios_action(domain, i, 
(((String)((GarverenProjectFrame)window.desktop.getSelectedFrame()).getCaseNames().get(i))) )));	
        }

	JMenuItem insertEvidenceScenario4 =  new JMenuItem(
	new GarverenGUIEventHandler.MENU_NETWORK_evidence_scenarios_save_cases());
	// Saving cases is disabled when the domain holds no cases.
	if(domain.getNumberOfCases() <= 0)
            insertEvidenceScenario4.setEnabled(false);

	JMenuItem separate =  new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Save_CaseAction()); 
	// Enabled only when evidence is entered in the belief bar panel of the project frame that
	// Garveren.mainFrame reports as selected.
	separate.setEnabled(Garveren.mainFrame.getSelectedProjectFrame()
	.getBeliefBarPanel().evidenceIsEntered());

	insertEvidenceScenario2.add(replace);
	insertEvidenceScenario2.add(delete2);
	insertEvidenceScenario2.add(insertEvidenceScenario4);
	insertEvidenceScenario2.add(separate);
	insertEvidenceScenario2.add(new JMenuItem(
      	new GarverenGUIEventHandler.MENU_FILE_Load_CaseAction()));
        add(insertEvidenceScenario2);

	addSeparator();
    }

    // Retracting is offered only when the node carries evidence.
    if(h_node != null &&h_node.evidenceIsEntered())
    {

 	add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(window)));
 	addSeparator();

    }

    if(h_node != null && h_node instanceof IntervalDCNode) 
    {

 	add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InsertIntervalDCNodeFindingAction(window)));
    }
    if(h_node != null && h_node instanceof COM.garveren.HAPI.DiscreteChanceNode) 
    {
      int pdtype = DISCRETE;
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(window)));
      addSeparator();

    }


    // report
    if(h_node != null) 
    {
      	add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Node_Report_BeliefsAction(window)));
     addSeparator();
    }
 
    // sensitivity to findings 
    boolean evidenceExists = false;
    try {
       // True only when no evidence awaits propagation, the mode is normal and the equilibrium is
       // sum. If a query throws, the error is shown and the flag stays false, which hides every
       // analysis item below.
       evidenceExists = !domain.evidenceToPropagate() &&
          domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && 
          domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
    } catch (ExceptionGarveren ex) {
       new GarverenGUIError(ex.getMessage());
    }
    // The shared base condition for the analysis items; it also requires that the network has no
    // CDVT links.
    boolean enableSSF = evidenceExists && 
    !Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().containsCDVTLinks();

    // Sensitivity analysis also needs a discrete chance node, a network that is not an influence
    // diagram, and entered evidence.
    boolean enableSEA = enableSSF &&
    h_node != null && 
    !Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().isInfluenceDiagram() 
    && Garveren.mainFrame.getSelectedProjectFrame().beliefBars.evidenceIsEntered()
    && h_node instanceof COM.garveren.HAPI.DiscreteChanceNode;


    int pdtype = DISCRETE;
    if(enableSEA) 
    {
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(window)));
    }

    boolean cd = domain.isCompressed();
 
    // Value of information needs a discrete chance node outside an influence diagram or a discrete
    // decision node, and an uncompressed domain. For example, a decision node in an influence
    // diagram qualifies, but not when the domain is compressed.
    boolean enableVOI = enableSSF && h_node != null && ((h_node instanceof COM.garveren.HAPI.DiscreteChanceNode && 
       !Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().isInfluenceDiagram()) 
       || h_node instanceof COM.garveren.HAPI.DiscreteDecisionNode) && 
            !cd; 
    if(enableVOI) 
    {
      pdtype = DISCRETE;
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(window)));
    }
    // A single separator follows whichever analysis items were added.
    if(enableSEA || enableVOI)
	{
		addSeparator();
	}

    if ((h_node != null && h_node instanceof COM.garveren.HAPI.ContinuousChanceNode))
    {
      pdtype = CONTINUOUS;
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(window)));
      addSeparator();

    }

    // instance traversal is only possible when an instance node is selected
    if (n == null && h_node == null)
    {
      // Without either node, the belief bar panel's selected node decides. Both items are always
      // added but enabled only for an instance node; a null selection fails instanceof and leaves
      // them disabled.
      COM.garveren.HAPI.Node selected = 
      Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().getSelectedNode();
      boolean isInstance = selected instanceof COM.garveren.HAPI.InstanceNode;
      JMenuItem traverse = new JMenuItem(
      new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction(selected));
      add(traverse);
      traverse.setEnabled(isInstance);
      JMenuItem togglePrivate = new JMenuItem(
      new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
      add(togglePrivate);
      togglePrivate.setEnabled(isInstance);
      addSeparator();
    }

    // Propagate and initialize are offered only while evidence is still waiting to be propagated.
    if (domain.evidenceToPropagate())
    {
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(window)));
      addSeparator();
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(window)));
      addSeparator();
    }

    add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(window)));
    add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(window)));
    addSeparator();

    // The frame's lock flag picks which one of the two toggle items is shown.
    if (frame.evidenceIsLocked)
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Unlock_EvidenceAction(frame)));
    else
      add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(frame)));

    COM.garveren.HAPI.Node selectedNode = frame.beliefBars.getSelectedNode();
    if (selectedNode != null)
    {
      // The GUI node is found by name in the network panel; the properties item appears only when
      // that lookup succeeds.
      Node guiNode = frame.getNetworkPanel().getNode(selectedNode.getName());
      if (guiNode != null)
      {
        addSeparator();
        add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(window, guiNode)));
      }
    }

   	if (h_node != null && h_node instanceof IntervalDCNode) {

	    JLongMenu submenu = 
		new JLongMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Discretize());
	    // Without evidence on the node, the three discretization methods are offered; with
	    // evidence, only the evidence-based item.
	    if (h_node != null && !h_node.evidenceIsEntered()) {
		submenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Maximum_Entropy_Action(window)));
		submenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Equi_Distant_Action(window)));
		submenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Restore_Action(window)));
	    } else {
		submenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Evidence_Action(window)));
	    }
	    add(submenu);

        }


    JLongMenu floatingPointNumberFormatSubmenu =  new JLongMenu(
    new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());
    JMenuItem mi1 = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
	// Each notation item is enabled only when its mode is not the current one, so exactly one of
	// the two is enabled, based on the static BeliefBarNodePainter.forceScientific.
	mi1.setEnabled(BeliefBarNodePainter.forceScientific);
	floatingPointNumberFormatSubmenu.add(mi1);
    JMenuItem mi2 = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
	mi2.setEnabled(!BeliefBarNodePainter.forceScientific);
	floatingPointNumberFormatSubmenu.add(mi2);

    add(floatingPointNumberFormatSubmenu);
}
}
