/*
 * Recomputes which Edit menu entries are enabled each time that menu or its interface submenu is
 * opened. The state comes from the network panel of the project frame selected in
 * Garveren.mainFrame: edit mode, selected nodes and links, clipboard, open table and diagram kind.
 * Menu entries are reached by fixed position, so the index constants and literals must match the
 * order in which the Edit menu was built. Most entries are enabled on both the JMenuItem and its
 * Action so the two stay in step.
 */
package COM.garveren.HGUI;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Listeners for GarverenGUI. <BR>In each listener the inner class is declared extending the
 * corresponding adapter class.
 */

public class GarverenGUIListeners  {

//Listeners

	private static class MenuAdapter implements MenuListener {
    	/**
    	 * Empty callbacks let each listener override only menuSelected.
    	 */
    	public void menuSelected(MenuEvent e) { }
    	public void menuDeselected(MenuEvent e) { }
    	public void menuCanceled(MenuEvent e) { }
	}



	/**
	 * Position of the Edit menu among the components of fullMenuBar.
	 */
	final static int EDIT_MENU = 1;


	static class MENU_EDITListener extends MenuAdapter {


		 /**
		  * Index passed to getEditMenuItem for the set-type entry.
		  */
		 private int SET_TYPE_ITEM = 17;
		 /**
		  * Used both as a getEditMenuItem index and as the position of the interface submenu
		  * inside the Edit JMenu.
		  */
		 private int SET_INTERFACE = 18;

    	/**
    	 * Reads all panel state first, derives one flag per entry, then applies the flags in menu
    	 * order.
    	 */
    	public void menuSelected(MenuEvent e) {
    		boolean addNode;
    		boolean editMode;
    		boolean isSelected;
    		boolean isEmpty;
    		boolean pasteOK;
    		boolean absorb;
    		boolean stateOK;
    		boolean homeClass;
    		boolean isLinkSelected;
		    boolean canReverseLink = false;
		    boolean canReverse;
		    boolean tableOpen;
    		boolean moment;
    		boolean influence;
			boolean continuous;
			boolean influenceDiagram;
			boolean isInfluenceDiagram = false;
			boolean isContinuousDiagram = false;
    		boolean item;
    		JMenuItem temp;
    		Link longerLink = null;


			GarverenGUIFrame framePtr = Garveren.mainFrame;
        	GarverenProjectFrame frame = framePtr.getSelectedProjectFrame();
        	NetworkPanel panel = frame.getNetworkPanel();

        	editMode= panel.isInEditMode();

        	NetworkPanel.ListOfSelectedNodes list = panel.selectedNodes;
            NetworkPanel.ListOfNodes nodelist = panel.nodeList;
            LinkedList links = panel.selectedLinks;
        	// True in edit mode when at least one node or at least one link is selected.
        	isSelected = editMode && (list.size()>0 || links.size()>0);
        	addNode = nodelist.size()>0;
        	// True only when exactly one node is selected; later steps rely on this before calling
        	// list.get(0).
        	moment = list.size()==1;
        	continuous = panel.containsContinuousNodes();
        	influenceDiagram = panel.isInfluenceDiagram();
        	influence = continuous || influenceDiagram;
        	isEmpty = NetworkPanel.clipBoardIsEmpty();
        	pasteOK = editMode && !isEmpty;
         	isLinkSelected = links.size()==1;
        	// longerLink stays null unless exactly one link is selected; the next two lines
        	// dereference it only after short-circuiting on that condition.
        	if (isLinkSelected)
        	    longerLink = (Link)links.getFirst();
        	canReverse = isLinkSelected && editMode;
        	// A reversable() result of 0 is what counts as reversible here; CDVTLink instances are
        	// excluded on the following line.
        	canReverse = canReverse && longerLink.reversable() == 0;
        	canReverse = canReverse && !(longerLink instanceof CDVTLink);
		   	canReverseLink = canReverse;



        	// Because moment requires one selected node, list.get(0) cannot be out of range.
        	absorb = editMode && moment && list.get(0).canBeAbsorbed();

        	homeClass = editMode && !frame.isPre60() && PopupClassesList.getClassCount(panel.getHomeClass()) > 0;

        	// The table window toggle must be selected and a table must be chosen in tablePanel.
        	tableOpen = frame.getEditButton("ShowTableWindow").isSelected() &&
        	    !(frame.tablePanel.getSelectedTable() == null);

        	// State editing is allowed in edit mode when either the single selected node or the
        	// node of the open table allows adding or deleting states.
        	stateOK = editMode &&
            	(moment && list.get(0).canAddOrDeleteState() ||
             	(tableOpen &&
              		frame.tablePanel.getSelectedTable().getNode().canAddOrDeleteState()));
        	item = editMode && (list.size() > 0);
        	JMenuItem tmp = framePtr.getEditMenuItem(1);

        	tmp.setEnabled(item);
        	tmp.getAction().setEnabled(item);

        	item = isSelected && (list.size() > 0);

        	tmp = framePtr.getEditMenuItem(0);

        	tmp.setEnabled(item);
        	tmp.getAction().setEnabled(item);

        	item = isSelected;
           	tmp = framePtr.getEditMenuItem(3);

        	tmp.setEnabled(item);
        	tmp.getAction().setEnabled(item);

        	item = pasteOK;
		   	tmp = framePtr.getEditMenuItem(2);

        	tmp.setEnabled(item);
        	tmp.getAction().setEnabled(item);

           	tmp = framePtr.getEditMenuItem(4);

		   	tmp.setEnabled(canReverseLink);
		   	tmp.getAction().setEnabled(canReverseLink);

		   	tmp = framePtr.getEditMenuItem(5);

        	tmp.setEnabled(absorb);
        	tmp.getAction().setEnabled(absorb);

        	tmp = framePtr.getEditMenuItem(6);

        	tmp.setEnabled(stateOK);
        	tmp.getAction().setEnabled(stateOK);
		   	tmp = framePtr.getEditMenuItem(7);
			   	// Also requires a single selected DiscreteNode with more than one state. For
			   	// example, a discrete node with 2 states gives true, while a node with 1 state
			   	// gives false. State editing enabled only through the table, with no single
			   	// selected node, also gives false.
			   	tmp.setEnabled(stateOK && atLeastTwoStates(list));
			   	tmp.getAction().setEnabled(tmp.isEnabled());


		    item = addNode;
		   	tmp = framePtr.getEditMenuItem(SET_TYPE_ITEM);

         	tmp.setEnabled(item);
         	tmp.getAction().setEnabled(item);
		   	// Any exception here is ignored, leaving both flags false, so the insert entries then
		   	// depend only on the earlier diagram checks and edit mode.
		   	try {
			    isContinuousDiagram = panel.isPartOfContinuousNet();
		    	isInfluenceDiagram = panel.isPartOfInfluenceDiagram();
		   	}
		   	catch (Exception exc) {
		   	}

            // edit/insert, Insert Influence Diagram
		   	item = !influenceDiagram && !isInfluenceDiagram && editMode;
            tmp = framePtr.getEditMenuItem(10);
            tmp.setEnabled(item);
            tmp.getAction().setEnabled(item);
            // edit/insert, Insert Continuous Diagram
            item =  !continuous && !isContinuousDiagram &&
                    editMode;
            tmp = framePtr.getEditMenuItem(12);
            tmp.setEnabled(item);
            tmp.getAction().setEnabled(item);
            // edit/insert, Insert Continuous Link
            item = !continuous && !isContinuousDiagram &&
                    editMode;

            tmp = framePtr.getEditMenuItem(13);
            tmp.setEnabled(item);
            tmp.getAction().setEnabled(item);
            // For edit mode:

            tmp = framePtr.getEditMenuItem(9);
            // Entries 9 and 11 depend only on edit mode.
            tmp.setEnabled(editMode);
            tmp.getAction().setEnabled(editMode);
            tmp = framePtr.getEditMenuItem(11);
            tmp.setEnabled(editMode);
            tmp.getAction().setEnabled(editMode);

            // edit home class
            tmp = framePtr.getEditMenuItem(14);

            // homeClass needs edit mode, a frame that is not pre-60 and at least one class counted
            // for the home class.
            tmp.setEnabled(homeClass);
         	tmp.getAction().setEnabled(tmp.isEnabled());

			// Enabled for exactly one selected node, independent of edit mode.
			item = moment;
			//setinterface
			tmp = framePtr.getEditMenuItem(SET_INTERFACE);

			tmp.setEnabled(item);
			tmp.getAction().setEnabled(item);

			//set input ,output and private
			JMenu menuSubItem;

			// This path goes through fullMenuBar and sets only the JMenuItem, not an Action. It
			// requires edit mode and a non-empty selection without utility or instance nodes.
			item = editMode && canBeInterface(panel.selectedNodes);
			menuSubItem = (JMenu) framePtr.fullMenuBar.getComponent(EDIT_MENU);
			menuSubItem.getItem(SET_INTERFACE).setEnabled(item);


        }

    	 /**
    	  * Returns false for any selection size other than one and for non-discrete nodes.
    	  */
    	 private boolean atLeastTwoStates(AbstractList<Node> list) {
    	    if (list.size() != 1) return false;
    	    Node node = list.get(0);

    	    if (node instanceof DiscreteNode)
    	       return ((DiscreteNode) node).getNumberOfStates() > 1;
    	    else
    	       return false;
    	 }

    	/** Returns true iff the type specifiers of all nodes in list can be
         * changed.
         */
    	private boolean canChangeType(LinkedList<Node> list) {
    	    // An empty list yields false. Once canChange is false, the && short-circuits, so
    	    // canChangeType is not called on the remaining nodes.
    	    boolean canChange = list.size()>0;

    	    for(Iterator<Node> i = list.iterator(); i.hasNext(); ) {
    	       Node node = i.next();
    	       canChange = canChange && node.canChangeType();
    	    }
    	    return canChange;
     	}

     	/** Returns true iff all nodes in list can become interface.
     	 */
    	private boolean canBeInterface(LinkedList<Node> list) {
    	    // An empty selection yields false, and so does any UtilityNode or InstanceNode in it.
    	    boolean result = list.size() >0;

    	    for(Iterator<Node> i = list.iterator(); i.hasNext(); ) {
    		Node node = i.next();
    		result = result && !(node instanceof UtilityNode) && !(node instanceof InstanceNode);
    	    }
    	    return result;
    	}
	}


	/**
	 * Sets the three entries of the interface submenu from the current node selection.
	 */
	static class MENU_EDIT_InputOutputListener extends MenuAdapter {
	        private int SET_INTERFACE = 18;
    	/**
    	 * Positions of the entries within the interface submenu.
    	 */
    	private static final int INPUT = 0, OUTPUT = 1, PRIVATE = 2;

    	public void menuSelected(MenuEvent e) {
    	    boolean addNode;
    	    boolean canBeInterface;
    	    boolean canBeInputOutput;

    	    // With no selected nodes, both flags start false and all three entries are disabled.
    	    addNode = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.size() > 0;
    	    canBeInterface = addNode;
    	    canBeInputOutput = addNode;
    	    for(Iterator i = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.iterator(); i.hasNext() ; ) {


    		Node node = (Node) i.next();
				// An input candidate must not be a UtilityNode and must have no parents. A node
				// with one parent therefore disables input but can still allow output and private.
				canBeInputOutput = canBeInputOutput && !(node instanceof UtilityNode) && !(node.getParents().size() > 0);
    		canBeInterface = canBeInterface && !(node instanceof UtilityNode);

    	    }
    	    // The casts assume the Edit menu and its entry at SET_INTERFACE are both JMenu
    	    // instances.
    	    JMenu menuSubItem1 = (JMenu) Garveren.mainFrame.fullMenuBar.getComponent(EDIT_MENU);
    	    JMenu menuSubItem2 = (JMenu) menuSubItem1.getItem(SET_INTERFACE);

			// input needs nodes without parents; output and private only exclude utility nodes
			JMenuItem jMenuItem1 = (JMenuItem) menuSubItem2.getMenuComponent(INPUT);
			jMenuItem1.setEnabled(canBeInputOutput);
			JMenuItem jMenuItem2 = (JMenuItem) menuSubItem2.getMenuComponent(OUTPUT);
			jMenuItem2.setEnabled(canBeInterface);
			JMenuItem jMenuItem3 = (JMenuItem) menuSubItem2.getMenuComponent(PRIVATE);
			jMenuItem3.setEnabled(canBeInterface);

        }
	}


}
