/*
 * Each time the Edit menu opens, MENU_EDITListener reads the selected network frame's panel state
 * and decides whether each Edit menu item may be used. That state covers edit mode, the selected
 * nodes, links, text labels and images, the clipboard, and the kind of network. Each item and its
 * Action are then set to that decision. MenuAdapter supplies empty MenuListener methods, so the
 * subclass overrides only menuSelected.
 */
package COM.garveren.HGUI;

import java.util.AbstractList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class GarverenGUIListeners {
	
    /**
     * Menu listeners:
     */
    private static class MenuAdapter implements MenuListener {

        @Override
        public void menuSelected(MenuEvent e) {
        }

        @Override
        public void menuDeselected(MenuEvent e) {
        }

        @Override
        public void menuCanceled(MenuEvent e) {
        }
    }

    static class MENU_EDITListener extends MenuAdapter {

        @Override
        public void menuSelected(MenuEvent e) {
            GarverenGUIFrame mf = Garveren.mainFrame;
            // When the menu is minimized, the method returns early and every item keeps the state
            // set on the last full pass.
            if (mf.menuIsMinimized())
                return;
            GarverenNetworkFrame nf = Garveren.mainFrame.getSelectedNetworkFrame();
            NetworkPanel np = nf.getNetworkPanel();
            boolean editMode = np.isInEditMode();
            NetworkPanel.ListOfSelectedNodes selectedNodes = np.selectedNodes;
            List<?> selectedTextLabels;
            List<?> selectedImageComponents;
            LinkedList<Link> selectedLinks;
            Link link;
            NetworkPanel.ListOfNodes nodeList = np.nodeList;

            selectedTextLabels = np.getSelectedTextLabels();
            selectedImageComponents = np.selectedImageComponents;
            selectedLinks = np.selectedLinks;

            boolean nodesExist = (nodeList.size() > 0);
            boolean oneNodeSelected = (selectedNodes.size() == 1);
            boolean containsContinuousNodes = np.containsContinuousNodes();
            boolean isLimids = np.isLIMIDs();
            boolean isPossibleSports = (containsContinuousNodes || isLimids);
            boolean copyEnabled = editMode
                    && (selectedNodes.size() > 0 || selectedTextLabels.size() > 0);
            boolean deleteEnabled = editMode
                    && (selectedNodes.size() > 0 || selectedLinks.size() > 0 || selectedTextLabels.size() > 0 || selectedImageComponents.size() > 0);
            // Cut needs deleteEnabled and also a selected node or text label. For example, with
            // only one link selected in edit mode, delete is true while cut and copy are false.
            boolean cutEnabled = deleteEnabled
                    && (selectedNodes.size() > 0 || selectedTextLabels.size() > 0);
            boolean pasteEnabled = editMode && !NetworkPanel.clipBoardIsEmpty();
            if (selectedLinks.size() == 1) {
                link = selectedLinks.getFirst();
            } else {
                link = null;
            }
            // Reversal is offered only when exactly one link is selected, its reversable() result
            // is 0, and it is not a CDVTLink.
            boolean reverseLinkEnabled = editMode && link != null && link.reversable() == 0
                    && !(link instanceof CDVTLink);
            boolean absorbNodeEnabled = editMode && oneNodeSelected
                    && selectedNodes.get(0).canBeAbsorbed();
            boolean useInstanceTool = editMode && !nf.isPre60()
                    && PopupClassesList.getClassCount(np.getHomeClass()) > 0;
            // check if table is selected
            boolean tabIsSelected = false;
            // A TraversalFrame never counts as having a selected table. Other frames count only
            // when the "ShowTableWindow" edit button is selected and the table panel has a
            // selected table.
            if ((nf instanceof TraversalFrame)) {
                tabIsSelected = false;
            } else {
                tabIsSelected = nf.getEditButton("ShowTableWindow").isSelected() && nf.tablePanel.getSelectedTable() != null;
            }
            // States can be edited either through a single selected node or through the node of
            // the selected table, whichever applies.
            boolean canAddOrDeleteStates = editMode && (oneNodeSelected && selectedNodes.get(0).canAddOrDeleteState() || (tabIsSelected && nf.tablePanel.getSelectedTable().getNode().canAddOrDeleteState()));

            mf.copyEditMenuItem.setEnabled(copyEnabled);
            // Each item is set together with its Action, so both report the same enabled state.
            mf.copyEditMenuItem.getAction().setEnabled(copyEnabled);

            mf.cutEditMenuItem.setEnabled(cutEnabled);
            mf.cutEditMenuItem.getAction().setEnabled(cutEnabled);

            mf.deleteEditMenuItem.setEnabled(deleteEnabled);
            mf.deleteEditMenuItem.getAction().setEnabled(deleteEnabled);

            mf.pasteEditMenuItem.setEnabled(pasteEnabled);
            mf.pasteEditMenuItem.getAction().setEnabled(pasteEnabled);

            mf.reverseLinkEditMenuItem.setEnabled(reverseLinkEnabled);
            mf.reverseLinkEditMenuItem.getAction().setEnabled(reverseLinkEnabled);

            mf.absorbNodeEditMenuItem.setEnabled(absorbNodeEnabled);
            mf.absorbNodeEditMenuItem.getAction().setEnabled(absorbNodeEnabled);

            mf.addStateEditMenuItem.setEnabled(canAddOrDeleteStates);
            mf.addStateEditMenuItem.getAction().setEnabled(canAddOrDeleteStates);
            // Deleting a state also needs exactly one selected node that is discrete with more
            // than one state. A table selection alone with no selected node therefore enables add
            // but not delete.
            mf.deleteStateEditMenuItem.setEnabled(canAddOrDeleteStates && atLeastTwoStates(selectedNodes));
            mf.deleteStateEditMenuItem.getAction().setEnabled(mf.deleteStateEditMenuItem.isEnabled());

            mf.selectAllEditMenuItem.setEnabled(nodesExist);
            mf.selectAllEditMenuItem.getAction().setEnabled(nodesExist);
            boolean partOfContinuous = false;
            boolean partOfIDid = false;
            // Any exception leaves both flags false. If the first call throws, the second is
            // skipped. The tool items below then depend only on the other flags.
            try {
                partOfContinuous = np.isPartOfContinuousNet();
                partOfIDid = np.isPartOfInfluenceDiagram();
            } catch (Exception ex) {

            }
            // The continuous chance tool is off for LIMIDs and influence-diagram parts. The
            // utility and decision tools are off for continuous nets.
            mf.continuousChanceToolEditMenuItem.setEnabled(!isLimids && !partOfIDid && editMode);
            mf.continuousChanceToolEditMenuItem.getAction().setEnabled(!isLimids && !partOfIDid && editMode);
            mf.utilityToolEditMenuItem.setEnabled(!containsContinuousNodes && !partOfContinuous && editMode);
            mf.utilityToolEditMenuItem.getAction().setEnabled(!containsContinuousNodes && !partOfContinuous && editMode);
            mf.functionToolEditMenuItem.setEnabled(editMode);
            mf.functionToolEditMenuItem.getAction().setEnabled(editMode);
            mf.discreteFunctionToolEditMenuItem.setEnabled(editMode);
            mf.discreteFunctionToolEditMenuItem.getAction().setEnabled(editMode);
            mf.textLabelEditMenuItem.setEnabled(editMode);
            mf.textLabelEditMenuItem.getAction().setEnabled(editMode);
            mf.decisionToolEditMenuItem.setEnabled((!containsContinuousNodes) && (!partOfContinuous) && editMode);
            mf.decisionToolEditMenuItem.getAction().setEnabled((!containsContinuousNodes) && (!partOfContinuous) && editMode);
            mf.discreteChanceToolEditMenuItem.setEnabled(editMode);
            mf.discreteChanceToolEditMenuItem.getAction().setEnabled(editMode);
            mf.linkToolEditMenuItem.setEnabled(editMode);
            mf.linkToolEditMenuItem.getAction().setEnabled(editMode);
            mf.instanceToolEditMenuItem.setEnabled(useInstanceTool);
            mf.instanceToolEditMenuItem.getAction().setEnabled(mf.instanceToolEditMenuItem.isEnabled());

            mf.nodePropEditMenuItem.setEnabled(oneNodeSelected);
            mf.nodePropEditMenuItem.getAction().setEnabled(oneNodeSelected);

            JMenu editMenu = mf.editMenu;

            // Input/output is enabled only in edit mode when every selected node can be an input,
            // an output or private.
            Garveren.mainFrame.inputOutput.setEnabled(editMode && canBeInterface(np.selectedNodes));
        }

        /**
         * The result is false unless exactly one node is selected and it is a DiscreteNode with at
         * least two states.
         */
        private boolean atLeastTwoStates(AbstractList<Node> selectedNodes) {
            if (selectedNodes.size() != 1) {
                return false;
            }
            Node node = selectedNodes.get(0);
            return node instanceof DiscreteNode && ((DiscreteNode) node).getNumberOfStates() > 1;
        }

        /**
         * The result starts as false for an empty list, so it is true only for a non-empty
         * selection in which every node can change type.
         */
        private boolean canChangeType(LinkedList<Node> selectedNodes) {
            boolean result = selectedNodes.size() > 0;
            for (Node node : selectedNodes) {
                result = result && node.canChangeType();
            }
            return result;
        }

        /**
         * An empty selection gives false. Otherwise each node must pass at least one of the three
         * GarverenGUIUtils checks.
         */
        private boolean canBeInterface(LinkedList<Node> selectedNodes) {
            boolean result = selectedNodes.size() > 0;
            for (Node node : selectedNodes) {
                result = result&&
                        (GarverenGUIUtils.canBeInput(node)||GarverenGUIUtils.canBeOutput(node)||GarverenGUIUtils.canBePrivate(node));
            }

            return result;
        }
    }
}
