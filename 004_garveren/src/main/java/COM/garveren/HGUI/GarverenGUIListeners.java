/*
 * Listeners that recompute which Edit-menu entries are enabled each time a menu opens, using the
 * selected project frame's network panel: edit mode, selected nodes and links, node kinds, and the
 * node clipboard. Each item and its Action are enabled together so they stay in step. A second
 * listener enables the make-input, make-output and make-private entries from the kinds and parents
 * of the selected nodes. MenuAdapter supplies empty callbacks, so both listeners override only
 * menuSelected.
 */
package COM.garveren.HGUI;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class GarverenGUIListeners
{
    ////////////////////////////////////////////////////////////////
    // These are all MENU_*Listener(s). They use the MenuListener //
    // to enable/disable the different menu_edit_* entries when   //
    // a menu is selected.                                         //
    // ////////////////////////////////////////////////////////////
    
	private static class MenuAdapter 
	implements javax.swing.event.MenuListener
	{
	    public void 
	        menuSelected(javax.swing.event.MenuEvent e){}
        public void 
            menuDeselected(javax.swing.event.MenuEvent e){}
        public void 
            menuCanceled(javax.swing.event.MenuEvent e){}
    }
    
	/** This is a listener for the "Edit" menu. It takes the information
	*   from the selected network frame and set the different menu_edit_* 
	*   accordingly
	*/
	static class MENU_EDITListener extends MenuAdapter
	{
		
		/**
		 * Runs on every menu opening. When the menu is minimized it returns early and leaves the
		 * previous states. A selected project frame is required, since it is dereferenced without
		 * a check.
		 */
		public void menuSelected(javax.swing.event.MenuEvent e) 
		{
			GarverenGUIFrame mainFrame = Garveren.mainFrame;
			if (mainFrame.menuIsMinimized()) return;

			GarverenProjectFrame garverenProjectFrame = Garveren.mainFrame.getSelectedProjectFrame();
			NetworkPanel networkPanel = garverenProjectFrame.getNetworkPanel();
            boolean editMode = networkPanel.isInEditMode();
            NetworkPanel.ListOfSelectedNodes selectedNodes = networkPanel.selectedNodes;
            NetworkPanel.ListOfNodes nodeList = networkPanel.nodeList;
            LinkedList selectedLinks = networkPanel.selectedLinks;
            
            // Select All needs only one node in the network and does not depend on edit mode.
            boolean canSelectAll = nodeList.size() > 0;

			boolean singleNode = selectedNodes.size() == 1;
			boolean containsContNodes = networkPanel.containsContinuousNodes(); 
			boolean isLIMIDs = networkPanel.isLIMIDs();

			boolean canConvertGarverenFactoryNode = containsContNodes || isLIMIDs;
            
            boolean canCopy = editMode && selectedNodes.size() > 0;
			boolean canDelete = editMode && (selectedNodes.size() > 0 || selectedLinks.size() > 0);
			// A selection of links only allows Delete but not Cut, because Cut also needs a
			// selected node.
			boolean canCut = canDelete && selectedNodes.size() > 0;
			boolean canPaste = editMode && !NetworkPanel.clipBoardIsEmpty();
            
			// Reverse needs exactly one selected link whose reversable() returns 0 and that is not
			// a CDVTLink.
			Link link = (selectedLinks.size() == 1 ? 
                (Link)selectedLinks.getFirst() : null);
            
			boolean canReverse = editMode && link != null 
                && link.reversable() == 0 && !(link instanceof CDVTLink);
            
            boolean canAbsorb = editMode 
                && singleNode && selectedNodes.get(0).canBeAbsorbed();
			
	        // Instance creation needs a network that is not pre60 and at least one class listed
	        // for the panel's home class.
	        boolean canInstance = editMode && !garverenProjectFrame.isPre60() 
                && PopupClassesList.getClassCount(networkPanel.getHomeClass()) 
                > 0;
	        
			boolean canHaveStates = false;
			// States can also come from the node of the table shown in the table window, when that
			// window is on and the frame is not a TraversalFrame. For example, with no nodes
			// selected but such a table open, Add State is still enabled in edit mode.
			if (!(garverenProjectFrame instanceof TraversalFrame) 
                && garverenProjectFrame.getEditButton(
                    "ShowTableWindow").isSelected()
                && garverenProjectFrame.tablePanel.getSelectedTable() != null)
				canHaveStates = garverenProjectFrame.tablePanel
                    .getSelectedTable().getNode().canAddOrDeleteState();
			canHaveStates = editMode && (canHaveStates || (singleNode 
                && selectedNodes.get(0).canAddOrDeleteState()));

			 
			JMenuItem mitem = mainFrame.copyEditMenuItem;
			mitem.setEnabled(canCopy);
			mitem.getAction().setEnabled(canCopy);

			mitem = mainFrame.cutEditMenuItem;
			mitem.setEnabled(canCut);
			mitem.getAction().setEnabled(canCut);

			mitem = mainFrame.deleteEditMenuItem;
			mitem.setEnabled(canDelete); 
			mitem.getAction().setEnabled(canDelete);

			mitem = mainFrame.pasteEditMenuItem;
			mitem.setEnabled(canPaste);
			mitem.getAction().setEnabled(canPaste);

			mitem = mainFrame.reverseLinkEditMenuItem;
			mitem.setEnabled(canReverse);
			mitem.getAction().setEnabled(canReverse);

			mitem = mainFrame.absorbNodeEditMenuItem;
			mitem.setEnabled(canAbsorb);
			mitem.getAction().setEnabled(canAbsorb);
			
			mitem = mainFrame.addStateEditMenuItem;
			mitem.setEnabled(canHaveStates);
			mitem.getAction().setEnabled(canHaveStates);

			mitem = mainFrame.deleteStateEditMenuItem;
			// Delete State also needs a single selected discrete node with more than one state, so
			// the table-only case above keeps it disabled.
			mitem.setEnabled(canHaveStates && atLeastTwoStates(selectedNodes));
			mitem.getAction().setEnabled(mitem.isEnabled());
			
			mitem = mainFrame.selectAllEditMenuItem;
			mitem.setEnabled(canSelectAll);
			mitem.getAction().setEnabled(canSelectAll);


			NetworkPanel cur_panel = networkPanel;

			
			boolean partContNet = false;
			boolean partOfInfluenceDiagram = false;
			// If either query throws, both flags stay false, and the continuous, utility and
			// decision tools then depend only on the other conditions.
			try {
				partContNet = cur_panel.isPartOfContinuousNet(); 
				partOfInfluenceDiagram = cur_panel.isPartOfInfluenceDiagram();
			} catch (Exception exp) { }
			
			mitem = mainFrame.continuousChanceToolEditMenuItem;
			mitem.setEnabled(!isLIMIDs && !partOfInfluenceDiagram && editMode);
			mitem.getAction().setEnabled(!isLIMIDs && !partOfInfluenceDiagram && editMode);

			// Utility and decision tools are disabled when the network has continuous nodes or is
			// part of a continuous net.
			boolean enableUtility = !containsContNodes && !partContNet ; 
			
			mitem = mainFrame.utilityToolEditMenuItem;
			mitem.setEnabled(enableUtility && editMode);
			mitem.getAction().setEnabled(enableUtility && editMode);
			
			mitem = mainFrame.functionToolEditMenuItem;
			mitem.setEnabled(editMode);
			mitem.getAction().setEnabled(editMode);
			
			boolean enableDecision = !containsContNodes && !partContNet; 
			
			mitem = mainFrame.decisionToolEditMenuItem;
			mitem.setEnabled(enableDecision && editMode);
			mitem.getAction().setEnabled(enableDecision && editMode);
			
			mitem = mainFrame.discreteChanceToolEditMenuItem;
			mitem.setEnabled(editMode);
			mitem.getAction().setEnabled(editMode);
			
			mitem = mainFrame.linkToolEditMenuItem;
			mitem.setEnabled(editMode);
			mitem.getAction().setEnabled(editMode);
			
			mitem = mainFrame.instanceToolEditMenuItem;
			mitem.setEnabled(canInstance);
			mitem.getAction().setEnabled(mitem.isEnabled());
			
			mitem = mainFrame.nodePropEditMenuItem;
			// Node properties needs exactly one selected node and is enabled outside edit mode
			// too.
			mitem.setEnabled(singleNode);
			mitem.getAction().setEnabled(singleNode);

			JMenu jmenu = mainFrame.editMenu;

			// The input/output submenu needs edit mode and a non-empty selection with no function,
			// utility or instance nodes.
			Garveren.mainFrame.inputOutput.setEnabled(
                editMode 
                && canBeInterface(networkPanel.selectedNodes));
		}

   
        /* determines if the single selected node is a discrete node with at least two states
        */
		private boolean atLeastTwoStates(AbstractList<Node> selectedNodes) {
			// Needs exactly one selected node that is a DiscreteNode; any other node type gives
			// false.
			if (selectedNodes.size() != 1) return false;
			Node node = selectedNodes.get(0);
			if ((node instanceof DiscreteNode))
				return ((DiscreteNode)node).getNumberOfStates() > 1;
			return false;
		}

    
		/* Determine if the selected nodes can change their type
		*/
		private boolean canChangeType(LinkedList<Node> nodes) 
		{
			// True only for a non-empty list in which every node reports canChangeType; an empty
			// list gives false.
			boolean b = nodes.size() > 0;

			Node node;
			for (Iterator<Node> i=nodes.iterator(); i.hasNext(); ) 
			{
				node =  i.next();
				b = b && node.canChangeType();
			}
			return b;
		}

        /* Determine if the selected nodes can be an interface to other nodes
        */
		private boolean canBeInterface(LinkedList<Node> nodes) 
		{
			// Starts false for an empty list, so an empty selection can never be an interface.
			boolean b = nodes.size() > 0;

			Node node;
			for (Iterator<Node> i=nodes.iterator(); i.hasNext(); ) 
			{
				node =  i.next();
				b = b && !(node instanceof FunctionNode) && !(node instanceof UtilityNode) 
					&& !(node instanceof InstanceNode);
			}
			return b;
		}
	}

	static class MENU_EDIT_InputOutputListener extends MenuAdapter 
	{
		public void menuSelected(javax.swing.event.MenuEvent e) 
		{
			// With no selected nodes all three flags start false, and the loop cannot make them
			// true.
			boolean canBeSomething = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.size() > 0;
			boolean canBeOutput = canBeSomething;
			boolean canBePrivate = canBeSomething;
			boolean canBeInput = canBeSomething;

			Node node;
			for (Iterator<Node> i = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.iterator(); 
			i.hasNext(); ) 
			{
				node = i.next();
				// Only nodes with no parents can become inputs; utility nodes are excluded from
				// all three roles.
				canBeInput = canBeInput && !(node instanceof UtilityNode) && node.getParents().size() <= 0;
				canBeOutput = canBeOutput && !(node instanceof UtilityNode);
				canBePrivate = canBePrivate && !(node instanceof UtilityNode);
			}

			JMenu jm = Garveren.mainFrame.inputOutput;
			Garveren.mainFrame.makeInputEditMenu.setEnabled(canBeInput);
			Garveren.mainFrame.makeOutputEditMenu.setEnabled(canBeOutput);
			Garveren.mainFrame.makePrivateEditMenu.setEnabled(canBePrivate);
		}
	}
}
