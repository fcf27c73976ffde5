/*
 * Builds the right-click context menu of a network panel, clearing and refilling its items each
 * time restructure is called with the mouse event, the network model, and the selected nodes and
 * links. restructure picks run-mode or edit-mode construction. Both read the GarverenProjectFrame
 * selected on the GUI frame's desktop, evaluate the model with a NetworkInformation to learn its
 * kind, node count and custom groups, and then add items according to how many nodes are selected
 * and of which types. Each item wraps an Action from the GUI event handler, so this class only
 * decides which actions are offered. A nested list menu gathers the home classes of the open
 * project frames that are kind-compatible with an instance node and offers them, sorted by name,
 * as replacement classes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIEventHandler.*;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupNetworkMenu extends JPopupMenu {
	
    /**
     * Used as all four inset values returned by the anonymous align-action subclasses in edit
     * mode.
     */
    public static final int leftMargin = 0;

    public static final int NO_NODES = 0;
    public static final int NO_NODES_SELECTED = 1;
    public static final int NODE_SELECTED = 2;
    public static final int NODE_HAS_TABLES = 3;

    PopupItem menuItem;
    /**
     * Main GUI frame; its desktop's selected frame is cast to GarverenProjectFrame in every
     * restructure and in orderClasses.
     */
    private GarverenGUIFrame gui;
    /**
     * Submenu type used for every nested group in this popup; its label and behaviour come from
     * the given action.
     */
    private class PUMenu extends JLongMenu {
	public PUMenu(final Action action) {
		super(action);
	}
    }

    /**
     * Menu item whose text and behaviour come entirely from the wrapped action.
     */
    private class PopupItem extends JMenuItem {
	public PopupItem(final Action action) {
	    super (action);
	}
    }


    /**
     * Submenu listing candidate classes; depending on the overload used it fills either an
     * external JMenu with instantiate items or itself with replace-class items.
     */
    private class PopupClassesList extends JLongMenu 
    {

	/**
	 * Counts the entries added by orderClasses, so the caller can leave out an empty submenu.
	 */
	int size;
	/**
	 * Target menu for replace mode; stays null when built from an InstanceNode, so replace mode
	 * needs the JMenu constructor.
	 */
	javax.swing.JMenu menu;
	/**
	 * Instance node passed to each replace-class action; null when built with the JMenu
	 * constructor.
	 */
	InstanceNode instance = null;

	public PopupClassesList(final Action action, final JMenu menu)
	{
	    super (action);
	    this.menu = menu;
	    size = 0;
	}
	
	public PopupClassesList(final Action action, final InstanceNode instance)
	{
	    super (action);
	    this.menu = null;
	    this.instance = instance;
	    size = 0;
	}

	/**
	 * Wraps one class in a list and runs the main overload in replace mode, so entries go into the
	 * menu field as instantiate actions.
	 */
	public void orderClasses(final COM.garveren.HAPI.Class compareToClass)
	{
	    LinkedList c = new LinkedList();
	    c.add(compareToClass);
	    orderClasses(c, true);
	}
	
	/**
	 * Excludes both the instance's home class and its current instance class, and runs in
	 * non-replace mode so replace-class items are added to this submenu itself.
	 */
	public void orderClasses (final InstanceNode instance) throws ExceptionGarveren
	{
	    LinkedList c = new LinkedList();
	    c.add (instance.getHomeClass());
	    c.add (((COM.garveren.HAPI.InstanceNode)instance.getAPINode()).getInstanceClass());
	    orderClasses (c, false);
	}
	
	/**
	 * Scans every project frame's home class, keeps those compatible with the first listed class
	 * and different from all listed classes, sorts them by name and adds one item per class.
	 */
	public void orderClasses(final LinkedList<COM.garveren.HAPI.Class> compareToClassesList, final boolean replaceMode)
	{
	    NetworkInformation netInfo1 = new NetworkInformation();
	    NetworkInformation netInfo2 = new NetworkInformation();

	    // Only the first class decides the kind check; for the InstanceNode overload that is the
	    // home class.
	    netInfo2.evaluate(compareToClassesList.getFirst());
	    
	    LinkedList list = new LinkedList();
	    final GarverenGUIFrame frame = PopupNetworkMenu.this.gui;
	    for (GarverenProjectFrame f : GarverenGUIFrame.getProjectFrames()) {
		COM.garveren.HAPI.Class comparedToClass = f.getNetworkPanel().getHomeClass();
		netInfo1.evaluate(comparedToClass);
		// Classes are compatible if either is basic or both are of the same kind
		if ((!netInfo1.isContinuous && !netInfo1.isDecision) || (!netInfo2.isContinuous && !netInfo2.isDecision) || (netInfo2.isContinuous == netInfo1.isContinuous && netInfo2.isDecision == netInfo1.isDecision)) {
			boolean ok = true;
			for (Iterator i= compareToClassesList.iterator(); i.hasNext();) {
			    COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class)i.next();
			    // A candidate survives only if it is non-null, equals none of the listed classes,
			    // and GarverenProjectFrame.containsInstanceOf(candidate, c) is false for each of
			    // them.
			    ok = ok && comparedToClass != null && !comparedToClass.equals(c) && !(GarverenProjectFrame.containsInstanceOf(comparedToClass, c));
			}
			if (ok)
			    list.add(comparedToClass);
		    }
	    }
	    // Gives the actions the frame currently selected on the desktop, not the frame each
	    // candidate came from.
	    GarverenProjectFrame projectFrame = (GarverenProjectFrame)gui.desktop.getSelectedFrame();
		
	    // Orders candidates alphabetically by name; if reading either name throws, the comparison
	    // returns -1.
	    Collections.sort(list, new Comparator() {
		    public int compare (final Object obj1, final Object obj2) {
			try {
			    COM.garveren.HAPI.Class c1 = (COM.garveren.HAPI.Class)obj1;
			    COM.garveren.HAPI.Class c2 = (COM.garveren.HAPI.Class)obj2;
			    return c1.getName().compareTo(c2.getName());		
			} catch (Exception e) {
			}		
			return -1;
		    }	});

	    Iterator iter = list.iterator();
	    while (iter.hasNext()) {
		COM.garveren.HAPI.Class newClass = (COM.garveren.HAPI.Class)iter.next();
		// If getName fails, the error is shown and the item is still added, with a null label.
		String className = null;
		try {
		    className = newClass.getName();
		} catch (Exception e) {
		    new GarverenGUIError(e);
		}
		// Replace mode adds instantiate items to the external menu; otherwise replace-class items
		// for the stored instance are added to this submenu.
		if (replaceMode)
		    menu.add(new PopupItem(new POPUP_MENU_instance_class(projectFrame, newClass, className)));
		else
		    add (new PopupItem(new POPUP_MENU_Replace_ClassAction(projectFrame, instance, newClass, className)));
		// Incremented in both modes, so getClassCount reflects items added to either target.
		size++;
	    }

	}

	public int getClassCount()
	{
	    return size;
	}


    }

    /**
     * Constructs the context menu of a network panel. Its items are
     * rebuilt on each call of restructure.
     */
    public PopupNetworkMenu(final GarverenGUIFrame gui) {
		this.gui = gui;
		// When this popup hides, any popup held in visibleMenu is hidden along with it.
		addPopupMenuListener(new PopupMenuListener() {
		    public void 	popupMenuCanceled(final PopupMenuEvent e) {}
		    public void 	popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
		    	if (visibleMenu != null) visibleMenu.setVisible(false);
		    }
		    public void	 	popupMenuWillBecomeVisible(final PopupMenuEvent e) {
		    	
		    }
		});
    }

    /**
     * Mouse event of the latest restructure call, kept for the lifetime of the menu.
     */
    MouseEvent event;
    
	JPopupMenu visibleMenu;


    /**
     * Must be called before each showing; it stores the event and rebuilds all items for either
     * run mode or edit mode.
     */
    public void restructure(final MouseEvent event, final NetworkModel model, final LinkedList<Node> nodes, final LinkedList<Link> links, final boolean runMode)
    {
		this.event = event;
		if (runMode)
		    restructureForRunMode(model, nodes);
		else
		    restructureForEditMode(model, nodes, links);
    }

    /**
     * Restructure for edit mode
     */
    private void restructureForEditMode(final NetworkModel model, final LinkedList<Node> nodes, final LinkedList<Link> links)
    {
	// Filled by evaluate below with the model's kind flags, node count and custom groups.
	NetworkInformation ni                 = new NetworkInformation();
	
	int selectedNodesCount = nodes.size();
		
	// The selected desktop frame must be a GarverenProjectFrame; any other frame makes this cast
	// fail.
	GarverenProjectFrame projectFrame = (GarverenProjectFrame)gui.desktop.getSelectedFrame();
	// Panel whose selection and clipboard state drive the cut, copy, paste and absorb items.
	NetworkPanel      currentNetworkPanel = projectFrame.getNetworkPanel();

	int selRow = -1;
	int selRow1 = -1;
		

	    // Drops the items of the previous opening; without it each right-click would append a
	    // second copy of the menu.
	    removeAll();
	
	    ni.evaluate(model);
		
		//
		// Node is selected
		//
		final boolean isAbsorbable = selectedNodesCount == 1 && ((Node)currentNetworkPanel.selectedNodes.getFirst()).canBeAbsorbed();
		if (selectedNodesCount > 0) {
		    final PopupItem cutItem = new PopupItem(new MENU_EDIT_CutAction(currentNetworkPanel));
		    add (cutItem);
		    
		    final PopupItem copyItem = new PopupItem(new MENU_EDIT_CopyAction(currentNetworkPanel));
		    add (copyItem);

		    // Absorb is offered here only when the clipboard is empty; with a non-empty clipboard
		    // the paste block below offers it instead, so it appears once.
		    if (NetworkPanel.clipBoardIsEmpty())
		    {
			if (isAbsorbable)
			    add(new PopupItem(new MENU_EDIT_Absorb_NodeAction()));
			addSeparator();				
		    }
		}
		
		//
		// Paste choosen
		//
		if (!NetworkPanel.clipBoardIsEmpty())
		{
			// Paste is offered whenever the clipboard holds content, even with no node selected.
			PopupItem pasteItem = new PopupItem(new MENU_EDIT_PasteAction(currentNetworkPanel));
			add(pasteItem);
			
			if (isAbsorbable)
			    add(new PopupItem(new MENU_EDIT_Absorb_NodeAction()));

		    addSeparator();	    

		}
		

		// Delete is offered for any link selection; the link-specific submenus need exactly one
		// link that is not a CDVTLink.
		if (links.size() != 0) {
		    add(new PopupItem(new MENU_EDIT_DeleteAction(gui)));
		    if (links.size() == 1 && !(links.getFirst() instanceof CDVTLink))
		    {
			// The link
			final Link link  = (Link)links.getFirst();
			
			// Submenu of alternative parents for the selected link; it is added even if
			// nominateReplacementParents returns no candidates.
			PUMenu replaceParentMenu = new PUMenu(new POPUP_MENU_replace_parent());
			
			//
			// Get parent candidates and create the popup menu items for each of these
			//
			PopupItem replaceParentItem;
			for (final Node aCandidate : GarverenGUIUtils.nominateReplacementParents(link.getChild(),link.getParent()))
			{
				// The last argument is true when the child node has no host.
				replaceParentItem = new PopupItem(new POPUP_MENU_replace_candidate(link,aCandidate,link.getChild().panel,link.getChild().host == null));
				replaceParentMenu.add(replaceParentItem);
			}
			add(replaceParentMenu);
		    
			//
			// Insert 'Reverse link action' if parent is neither an input node nor a decision node.
			// The insertion is only allowed if the nodes involved in the reversal are located within the same panel - if any.
			if (!link.parent.isInput() &&
			    link.child.host == null &&
			    link.parent.host == null &&
			    link.child instanceof DiscreteChanceNode &&
			    !(link.parent instanceof DiscreteDecisionNode))
			    add(new PopupItem(new MENU_EDIT_Reverse_LinkAction(gui)));
			
			// Lets the single selected link switch between normal, spline and edge drawing.
			PUMenu submenu = new PUMenu(new POPUP_MENU_Link_mode());

			submenu.add(new PopupItem(new POPUP_MENU_Link_mode_NormalAction(link)));
			submenu.add(new PopupItem(new POPUP_MENU_Link_mode_SplineAction(link)));
			submenu.add(new PopupItem(new POPUP_MENU_Link_mode_EdgeAction(link)));
			add(submenu);


		    } 
		    // Closes the link section, whether or not the single-link submenus were added.
		    addSeparator();
		}
		    	    
		//
		// Show table enabled
		//
		if (!(selectedNodesCount <= 0) && Garveren.mainFrame.preferences.node_table_connection_mode == 1)
		{
		    // Both flags start true and are ANDed over the selection: the first stays true only if
		    // every node's table is visible and valid, the second only if none is.
		    boolean foundSelectedWithTable = true;
		    boolean foundNotAllSelectedWithTable = true;
		    
		    for (Iterator i = nodes.iterator(); i.hasNext();)
		    {
			final Node selectedNode = (Node)i.next();
			NodeTableFrame tableFrame = selectedNode.getTable();			
			foundSelectedWithTable = foundSelectedWithTable && tableFrame != null && tableFrame.getTable().getParent() != null && 
			                         tableFrame.getTable().getParent().isValid() && projectFrame.getTablePanel().isTableVisible(tableFrame);
			foundNotAllSelectedWithTable = foundNotAllSelectedWithTable && (tableFrame == null || tableFrame.getTable().getParent() == null || !tableFrame.getTable().getParent().isValid() || !projectFrame.getTablePanel().isTableVisible(tableFrame));
		    }

		    // Show Tables is offered unless every selected node already has a visible table.
		    if (!foundSelectedWithTable)
			add (new MENU_VIEW_Show_TablesAction());
		    // Close Tables needs the panel to show tables and at least one selected node with a
		    // visible table.
		    if (currentNetworkPanel.showTables() && !foundNotAllSelectedWithTable)
			add (new MENU_VIEW_Close_TablesAction());
				    
		}

		// Table copy and paste apply only to a single discrete chance, continuous chance or
		// utility node.
		if (selectedNodesCount == 1) {
		    final Node node = (Node)nodes.get(0);
		    if ((node instanceof DiscreteChanceNode) || (node instanceof ContinuousChanceNode) || (node instanceof UtilityNode)) {
			try {
			    add(new POPUP_MENU_Copy_Tables (node.name, node, currentNetworkPanel));
			    boolean b1 = true;
			    try {
				// Probes the stored copy; a null copy or a failing getNodes leaves b1 false and
				// suppresses Paste Tables.
				NetworkPanel.nodeTableCopy.getNodes();
			    } catch (Exception e) {
				b1 = false;
			    }
			    if (NetworkPanel.nodeTableCopy != null && b1 && !node.equals(NetworkPanel.nodeTableCopyFrom) && node.sameTypeAs(NetworkPanel.nodeTableCopyFrom)) {
				// The copied table fits if its nodes pair up with equal state counts
				NodeList nl1 = node.getAPINode().getTable().getNodes();
				// Pairs table nodes by position; state counts [2,3] against [2,3] match, while
				// [2,3] against [2,3,4] fails because the copy still has a node left.
				NodeList nl2 = NetworkPanel.nodeTableCopy.getNodes();
				boolean b = true;
				ListIterator iter1 = nl1.listIterator();
				ListIterator iter2 = nl2.listIterator();
				int c1 = 0;
				int c2 = 0;
				while (iter1.hasNext() && iter2.hasNext() && b) {
				    COM.garveren.HAPI.Node n1 = (COM.garveren.HAPI.Node)iter1.next();
				    COM.garveren.HAPI.Node n2 = (COM.garveren.HAPI.Node)iter2.next();
				    if (n1 instanceof COM.garveren.HAPI.DiscreteNode) c1 = ((COM.garveren.HAPI.DiscreteNode)n1).getNumberOfStates();
				    else c1 = 0;
				    if (n2 instanceof COM.garveren.HAPI.DiscreteNode) c2 = ((COM.garveren.HAPI.DiscreteNode)n2).getNumberOfStates();
				    else c2 = 0;
				    b = b && (c1 == c2);
				}
				// Both lists must be exhausted together, so tables of different lengths never
				// match.
				b = b && (!iter1.hasNext() && !iter2.hasNext());
				if (b)
				    add(new POPUP_MENU_Paste_Tables(NetworkPanel.nodeTableCopyFrom.getName(),
								    node, currentNetworkPanel));
			    }
			    // Skipped if any call above throws, because the exception jumps to the error
			    // handler.
			    addSeparator();
			} catch (Exception e) { new GarverenGUIError(e); }
		    }
		}

		// Tool choices depend on the network's kind: continuous chance is hidden for decision
		// networks, and utility and decision tools are hidden for continuous networks.
		PUMenu toolsMenu = new PUMenu(new POPUP_MENU_Tools_menu());
		toolsMenu.add(new PopupItem(new MENU_EDIT_Select_ToolAction(Garveren.mainFrame)));
		toolsMenu.add(new PopupItem(new MENU_EDIT_Discrete_Chance_ToolAction(Garveren.mainFrame)));
		if (!ni.isDecision)
		    toolsMenu.add(new PopupItem(new MENU_EDIT_Continuous_Chance_ToolAction(Garveren.mainFrame)));
		toolsMenu.add(new PopupItem(new MENU_EDIT_Link_ToolAction(Garveren.mainFrame)));
		if (!ni.isContinuous)
		    toolsMenu.add(new PopupItem(new MENU_EDIT_Utility_ToolAction(Garveren.mainFrame)));
		toolsMenu.add(new PopupItem(new MENU_EDIT_Function_ToolAction(Garveren.mainFrame)));
		if (!ni.isContinuous)
		    toolsMenu.add(new PopupItem(new MENU_EDIT_Decision_ToolAction(Garveren.mainFrame)));
		add(toolsMenu);	
		
	    if ((model instanceof COM.garveren.HAPI.Class))
	    {
		// The instance submenu is added only for a class model with exactly one selected
		// InstanceNode.
		final POPUP_MENU_Instance_node instanceSubmenu = new POPUP_MENU_Instance_node(gui);
		PUMenu submenu = new PUMenu(instanceSubmenu);
		if(selectedNodesCount == 1)
		{
		    final Node actualNode = (Node)nodes.get(0);
		    if(actualNode instanceof InstanceNode)
		    {	
			final InstanceNode ins = (InstanceNode)actualNode;
			if(ins.isCollapsed())
			    submenu.add(new PopupItem(new POPUP_MENU_Expand_instance_node(ins)));
			else
			    submenu.add(new PopupItem(new POPUP_MENU_Collapse_instance_node(ins)));
			
			submenu.add(new PopupItem(new POPUP_MENU_Show_instance_class(ins)));
			submenu.add(new PopupItem(new POPUP_MENU_Change_Interface_PlacementAction(nodes)));
			submenu.addSeparator();
			
			// The replace-class list is added only if orderClasses found at least one compatible
			// class.
			PopupClassesList replaceClassesSubmenu = new PopupClassesList(new POPUP_MENU_Replace_Class(), ins);
			try { replaceClassesSubmenu.orderClasses(ins);
			      if (replaceClassesSubmenu.getClassCount() > 0)
				  submenu.add(replaceClassesSubmenu);
			} catch (Exception e) {
			    // Failing to build the replace list is reported, but the rest of the instance
			    // submenu is still added.
			    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_add_replace_class_sub_menu_") + e.getMessage());
			}
		    add(submenu);
		    }
		}
	    }
	    
	    // Selection and group items make sense only when the network contains nodes.
	    if (ni.numberOfNodes > 0) {
		addSeparator();
		add(new PopupItem(new POPUP_MENU_Select_all(projectFrame)));
			
		PUMenu subMenu = new PUMenu(new POPUP_MENU_Select_group(gui));
		subMenu.setFont (new JMenuItem().getFont());
		try {
		    String nodeType = null;
		    // Each built-in group's colour comes from a model attribute, with a fixed palette
		    // index as the fallback when the attribute is absent or empty.
		    nodeType = model.getAttribute("HR_Color_DiscreteChance");
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "16";
		    // A non-numeric attribute makes parseInt throw; the empty catch then skips the whole
		    // Select Group submenu, since it is added only at the end of the try.
		    Color color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-1, GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), color))));

		    nodeType = model.getAttribute("HR_Color_ContinuousChance");
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "16";
		    color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-2, GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), color))));

		    nodeType = model.getAttribute("HR_Color_Utility");
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "36";
		    color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-3, GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), color))));

		    nodeType = model.getAttribute("HR_Color_Decision");
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "17";
		    color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-4, GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), color))));

		    nodeType = model.getAttribute("HR_Color_Interface");
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "21";
		    color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-5, GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), color))));

		    nodeType = model.getAttribute("HR_Color_Function"); 
		    if (nodeType == null || nodeType.length() == 0)
			nodeType = "4";
		    color = NodeGroup.index2color(Integer.parseInt(nodeType));
		    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-7, GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"), color))));
	    
		    // Retrieve custom groups (if any )
		    if (ni.groups.size() > 0) {
			// Custom groups from the model follow the built-in kinds, after a separator.
			subMenu.addSeparator();
			NodeGroup ng;
			for (int i = 0; i < ni.groups.size(); i++) {
			    ng = (NodeGroup)ni.groups.get(i);
			    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, ng)));
			}
		    }
		    add(subMenu);
		} catch (Exception excNotFound) {
		}

		// Assigning to a group needs both a selection and at least one custom group.
		if (selectedNodesCount > 0 && ni.groups.size() > 0) {
		    try {
			addSeparator();
			final POPUP_MENU_Assign_to_group GroupAssignItem = new POPUP_MENU_Assign_to_group(gui);
			PUMenu groupsSubmenu = new PUMenu(GroupAssignItem);
			groupsSubmenu.setFont(new JMenuItem().getFont());
			// Retrieve custom groups
			for (int i=0;i<ni.groups.size();i++)
			{
			    NodeGroup g = (NodeGroup)ni.groups.get(i);
			    PopupItem item = new PopupItem(new POPUP_MENU_Group_to_assign(projectFrame, g));
			    groupsSubmenu.add(item);
			}
				    
			// Add groupless option
			groupsSubmenu.addSeparator();
			// Group 0 with no colour lets the user remove the selected nodes from any group.
			NodeGroup g = new NodeGroup(0, GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), null);
			PopupItem item = new PopupItem(new POPUP_MENU_Group_to_assign(projectFrame, g));
			groupsSubmenu.add(item);			
			add(groupsSubmenu);	
		    } catch (Exception excPut) {
		    }
		}
	    }
	    // Snap to grid applies to any non-empty selection; with several nodes it also appears
	    // inside the align submenu.
	    if (selectedNodesCount > 0) {
		addSeparator();
		final PopupItem alignSnapToGrid = new PopupItem(new MENU_OPTIONS_Align_Snap_To_GridAction(gui));
		add(alignSnapToGrid);
	    }
	    // Aligning needs at least two nodes to line up against each other.
	    if (selectedNodesCount > 1) {
		PUMenu alignSubmenu = new PUMenu(new MENU_OPTIONS_AlignAction());
		alignSubmenu.setFont (new JMenuItem().getFont());
		// Each anonymous subclass only overrides getInsets to return leftMargin on all sides.
		alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_LeftAction(gui) {
			public Insets getInsets() {return new Insets(leftMargin, leftMargin, leftMargin, leftMargin);}}));
		alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_RightAction(gui) {
			public Insets getInsets() {return new Insets(leftMargin, leftMargin, leftMargin, leftMargin);}}));
		alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_TopAction(gui) {
			public Insets getInsets() {return new Insets(leftMargin, leftMargin, leftMargin, leftMargin);}}));
		alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_BottomAction(gui) {
			public Insets getInsets() {return new Insets(leftMargin, leftMargin, leftMargin, leftMargin);}}));
		alignSubmenu.addSeparator();
		final PopupItem alignSnapToGrid = new PopupItem(new MENU_OPTIONS_Align_Snap_To_GridAction(gui));
		alignSubmenu.add(alignSnapToGrid);
		add(alignSubmenu);	
			
	    }
		
	    // Created in every case but added only when the network has nodes or exactly one node is
	    // selected.
	    PUMenu experienceMenu = new PUMenu(new POPUP_MENU_experience_fading_table_operations());
	    if (selectedNodesCount == 1) {
		addSeparator();
		final Node selectedNode = (Node)nodes.get(0);
		// Type 1 is handled through the discrete chance API with experience and fading tables,
		// type 2 through the continuous chance API with experience tables only.
		int type = ni.getNodeType(selectedNode);
		if (type == 1) {
		    boolean hasExp = false;
		    boolean hasFad = false;
		    try {
			hasExp = ((COM.garveren.HAPI.DiscreteChanceNode)selectedNode.getAPINode()).hasExperienceTable();
			hasFad = ((COM.garveren.HAPI.DiscreteChanceNode)selectedNode.getAPINode()).hasFadingTable();
		    } catch (Exception exc) {
			new GarverenGUIError(exc);
		    }
		    // Each table kind appears as a toggle: Delete when the node already has it, Add
		    // otherwise.
		    if (hasExp)
			experienceMenu.add(new PopupItem(new POPUP_MENU_Delete_experience_table(gui)));
		    else
			experienceMenu.add(new PopupItem(new POPUP_MENU_Add_experience_table(gui)));
		    if (hasFad)
			experienceMenu.add(new PopupItem(new POPUP_MENU_Delete_fading_table(gui)));
		    else
			experienceMenu.add(new PopupItem(new POPUP_MENU_Add_fading_table(gui)));
		} else if (type == 2) {
		    // If the API call fails, hasExp stays false and Add is offered.
		    boolean hasExp = false;
		    try {
			hasExp = ((COM.garveren.HAPI.ContinuousChanceNode)selectedNode.getAPINode()).hasExperienceTable();
		    } catch (Exception exc) {
			new GarverenGUIError(exc);
		    }
		    if (hasExp)
			experienceMenu.add(new PopupItem(new POPUP_MENU_Delete_experience_table(gui)));
		    else
			experienceMenu.add(new PopupItem(new POPUP_MENU_Add_experience_table(gui)));
		}
	    }
	    else {
		// With zero or several selected nodes, the per-selection items appear if any selected node
		// has type 1; the loop stops at the first one.
		boolean hasExp = false;
		for (int i = 0; i < nodes.size() && !hasExp; i++)
		    if (ni.getNodeType((Node)nodes.get(i)) == 1)
			hasExp = true;
		if (hasExp) {
		    addSeparator();
		    experienceMenu.add(new PopupItem(new POPUP_MENU_Add_experience_table_to_selected(gui)));

		    experienceMenu.add(new PopupItem(new POPUP_MENU_Add_fading_table_to_selected(gui)));
		}
	    }
	    // Network-wide Add items are offered whenever there are nodes, after a separator when
	    // single-node items came first.
	    if (ni.numberOfNodes > 0) {
		if (selectedNodesCount == 1)
		    experienceMenu.addSeparator();
		experienceMenu.add(new PopupItem(new POPUP_MENU_Add_experience_table_to_all(gui)));
		experienceMenu.add(new PopupItem(new POPUP_MENU_Add_fading_table_to_all(gui)));			
	    }
		
	    // Example: a network with no nodes and no selection gets no experience submenu at all.
	    if (ni.numberOfNodes > 0 || selectedNodesCount == 1)
		add(experienceMenu);
	    
	    if (model instanceof COM.garveren.HAPI.Class && selectedNodesCount > 0)
	    {
		// Each flag starts true and is ANDed over all selected nodes, so one unsuitable node
		// removes that option for the whole selection.
		boolean canBeInput = true;
		boolean canBeOutput = true;
		boolean canBePrivate = true;
		
		for (Iterator iter= nodes.iterator(); iter.hasNext();)
		    { final Node actualNode = (Node)iter.next();
		    // Input additionally requires the node to have no parents.
		    canBeInput = canBeInput && !(actualNode instanceof UtilityNode) && !(actualNode instanceof FunctionNode) && 
			actualNode.getParents().size() <= 0 && !(actualNode instanceof InstanceNode);
		    canBeOutput = canBeOutput && !(actualNode instanceof UtilityNode) && !(actualNode instanceof FunctionNode) &&
			!(actualNode instanceof InstanceNode);
		    canBePrivate = canBePrivate && !(actualNode instanceof UtilityNode) && !(actualNode instanceof FunctionNode) &&
			!(actualNode instanceof InstanceNode);
		    }
		// The submenu is added only when at least one role fits every selected node.
		if (canBeInput || canBeOutput || canBePrivate)
		    {
			JMenu inputOutputSubmenu = new JMenu(new POPUP_MENU_Set_Input_Output());
			
			if (canBeInput)
			    inputOutputSubmenu.add(new JMenuItem(new POPUP_MENU_Set_As_Input(nodes)));
			if (canBeOutput)
			    inputOutputSubmenu.add(new JMenuItem(new POPUP_MENU_Set_As_Output(nodes)));
			if (canBePrivate)
			    inputOutputSubmenu.add(new JMenuItem(new POPUP_MENU_Set_As_Private(nodes)));

		    add (inputOutputSubmenu);
		    }
		
	    }

	    //
	    // Change node type
	    //
	    if (selectedNodesCount > 0)
	    {
		// The type submenu appears only if every selected node reports it can change type.
		boolean canChangeType = true;
		for (final Iterator i = nodes.iterator(); i.hasNext();)
		    canChangeType = canChangeType && ((Node)i.next()).canChangeType();
		if ( canChangeType )
		    {
			JMenu submenu = new JMenu(new MENU_EDIT_Set_Type());
			
			    submenu.add(new JMenuItem(new MENU_EDIT_Set_Type_LabelledAction()));
			    submenu.add(new JMenuItem(new MENU_EDIT_Set_Type_BooleanAction()));
			    submenu.add(new JMenuItem(new MENU_EDIT_Set_Type_NumberedAction()));
			    submenu.add(new JMenuItem(new MENU_EDIT_Set_Type_IntervalAction()));
		    add(submenu);
		}
	    }
	    
	    //
	    // Run mode, if the network has nodes
	    //
    if (ni.numberOfNodes > 0) {
		// Switching to run mode is offered only for networks that have nodes.
		addSeparator();
		    add(new PopupItem(new MENU_NETWORK_Run_modeAction(gui)));
	    }
	addSeparator();

	// Node properties need exactly one selected node; network properties are always the last item.
	if (selectedNodesCount == 1)
	    add(new PopupItem(new MENU_EDIT_Node_PropertiesAction(gui)));
	add(new PopupItem(new MENU_NETWORK_Network_PropertiesAction(gui)));
    }
    
    /**
     * Restructure for run mode
     */
public void restructureForRunMode(final NetworkModel model, final LinkedList<Node> nodes)
{
	    // Builds the run-mode menu. Like edit mode, it starts from an empty popup and needs a
	    // GarverenProjectFrame as the selected frame.
	    NetworkInformation ni = new NetworkInformation();
		// Same node count and frame lookup as edit mode; the frame cast needs a
		// GarverenProjectFrame to be selected.
		int selectedNodesCount = nodes.size();
	    
		GarverenProjectFrame projectFrame = (GarverenProjectFrame)gui.desktop.getSelectedFrame();
		NetworkPanel      currentNetworkPanel = projectFrame.getNetworkPanel();
        int selRow = -1;
		int selRow1 = -1;
	    // Clears items from the previous opening before rebuilding.
	    removeAll();

	    ni.evaluate(model);
		if (selectedNodesCount > 0) {
		    add(new PopupItem(new MENU_VIEW_Show_Monitor_WindowAction(gui, false)));
		    // A TraversalFrame gets a second monitor item built with the flag set to true.
		    if (projectFrame instanceof TraversalFrame)
			add(new PopupItem(new MENU_VIEW_Show_Monitor_WindowAction(gui, true)));

		    boolean decision = false;
		    // Stops at the first DiscreteDecisionNode found; a policy window is offered only if
		    // the selection has one.
		    for (final Iterator i = nodes.iterator(); i.hasNext() && !decision;)
			decision = i.next() instanceof DiscreteDecisionNode;
		    if (decision)
		    {
			add(new PopupItem(new MENU_VIEW_Show_Policy_WindowAction(gui, false)));
			if (projectFrame instanceof TraversalFrame)
			    add(new PopupItem(new MENU_VIEW_Show_Policy_WindowAction(gui, true)));
		    }
		}
		// Select All is offered in run mode even with nothing selected.
		add(new PopupItem(new MENU_EDIT_Select_AllAction(gui)));
		addSeparator();
		// With one node only snap to grid is offered; the align submenu needs two or more.
		if (selectedNodesCount == 1)
		{
		    add(new PopupItem(new MENU_OPTIONS_Align_Snap_To_GridAction(gui)));
		    addSeparator();
		}
		    if (selectedNodesCount > 1)
		    {
		    PUMenu alignSubmenu = new PUMenu(new MENU_OPTIONS_AlignAction());
		    alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_LeftAction(gui)));
		    alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_RightAction(gui)));
		    alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_TopAction(gui)));
		    alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_BottomAction(gui)));
		    alignSubmenu.addSeparator();
		    alignSubmenu.add(new PopupItem(new MENU_OPTIONS_Align_Snap_To_GridAction(gui)));
		    add(alignSubmenu);	
		    }
	    
	    // Same built-in and custom group list as edit mode, but added regardless of the network's
	    // node count.
	    PUMenu subMenu = new PUMenu(new POPUP_MENU_Select_group(gui));
	    subMenu.setFont (new JMenuItem().getFont());
	    try {
		String nodeType = null;
		nodeType = model.getAttribute("HR_Color_DiscreteChance");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "16";
		Color color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-1, GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), color))));

		nodeType = model.getAttribute("HR_Color_ContinuousChance");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "16";
		color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-2, GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), color))));

		nodeType = model.getAttribute("HR_Color_Utility");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "36";
		color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-3, GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), color))));

		nodeType = model.getAttribute("HR_Color_Decision");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "17";
		color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-4, GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), color))));

		nodeType = model.getAttribute("HR_Color_Interface");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "21";
		color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-5, GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), color))));

		nodeType = model.getAttribute("HR_Color_Function");
		if (nodeType == null || nodeType.length() == 0)
		    nodeType = "4";
		color = NodeGroup.index2color(Integer.parseInt(nodeType));
	    subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, new NodeGroup(-7, GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"), color))));
    
		// Retrieve custom groups (if any )
		if (ni.groups.size() > 0) {
		    subMenu.addSeparator();
		    NodeGroup ng;
		    for (int i = 0; i < ni.groups.size() ; i++) {
			ng = (NodeGroup)ni.groups.get(i);
			subMenu.add(new PopupItem(new POPUP_MENU_Group_to_select(projectFrame, ng)));
		    }
		}
		add(subMenu);
	    // Inside the try, so a failed colour parse also drops this separator.
	    addSeparator();
	    }catch (Exception exc) {
	    }
	    add(new PopupItem(new MENU_VIEW_Show_JunctionTreeAction()));
	    addSeparator();
	    add(new PopupItem(new MENU_NETWORK_RecompileAction(gui)));
	    // Returning to edit mode is not offered inside a TraversalFrame.
	    if (!(projectFrame instanceof TraversalFrame))
		add(new PopupItem(new MENU_NETWORK_EditAction(gui)));	      
	    addSeparator();

	    // The learning items copy the enabled state of the matching actions in the main frame's
	    // network menu, keeping both menus in step.
	    boolean enable_adaptation = projectFrame.guiFrame.adaptationNetworkMenuItem.getAction().isEnabled();
	    boolean enable_em_algorithm = projectFrame.guiFrame.emLearningNetworkMenuItem.getAction().isEnabled();

	    PopupItem propagation_learning_item = new PopupItem(new MENU_NETWORK_AdaptationAction(gui));
	    propagation_learning_item.setEnabled(enable_adaptation);
	    add(propagation_learning_item);

	    PopupItem em_learning_item = new PopupItem(new MENU_NETWORK_EM_LearningAction(gui));
	    em_learning_item.setEnabled(enable_em_algorithm);
	    add(em_learning_item);

	    if(selectedNodesCount == 1)
	    {
		Node n = ((Node)nodes.getFirst());
		if(n instanceof InstanceNode)
		    {
			addSeparator();

			PopupItem traverse_instance_item = new PopupItem(new MENU_NETWORK_Traverse_InstanceAction());
			add(traverse_instance_item);
			// Traversing into an instance needs the panel to have no uncompiled changes.
			traverse_instance_item.setEnabled(!currentNetworkPanel.containsUncompiledChanges());

		    PopupItem menuItem2 = new PopupItem(new MENU_VIEW_TogglePrivateNodes_Action(n));
		    // The toggle for private nodes is added but disabled.
		    menuItem2.setEnabled(false);
		    add(menuItem2);
		    }
		addSeparator();
		// In run mode, node properties are offered only for a single selected node.
		add(new PopupItem(new MENU_EDIT_Node_PropertiesAction(gui)));
	    }
	    
    }
    
}
