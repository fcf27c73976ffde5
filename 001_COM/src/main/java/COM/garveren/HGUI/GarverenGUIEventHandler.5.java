package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
  This class is responsible for handling user commands using the event pattern and 
  putting the feedback to the user to the status bar.<br>
  It implements the action listener for the menu items and the buttons on the
  button bar.
*/


public class GarverenGUIEventHandler {

    /**
     * Main window used by this handler.
     */
    protected GarverenGUIFrame guiFrame;

    static class MENU_EDIT_Discrete_Function_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Discrete_Function_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.DISCRETE_FUNCTION.getValue()),
                GarverenHelpConstants.HELP_FILE_discrete_function_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(
            ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Does nothing while the main menu is minimized, before any frame or panel lookup.
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            // The selected network frame must be a non-null GarverenNetworkFrame, or the cast or the
            // call fails.
            final NetworkPanel networkPanel = (
                (GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()
            ).getNetworkPanel();
            // The tool is only switched on while the panel is in edit mode. Otherwise the click
            // changes nothing and leaves the status bar untouched.
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(8);
                resultDescToStatusBar(this, false);
            }
        }

    }

    static class MENU_EDIT_Decision_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Decision_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.DECISION.getValue()), 
                GarverenHelpConstants.HELP_FILE_decision_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Decision_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = ((GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()).getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(5);
                resultDescToStatusBar(this, false);
            }
        }

    }

    /**
     * Opens a popup listing classes rooted at the panel's home class, without the edit-mode check
     * used by the other node tools.
     */
    static class MENU_EDIT_Instance_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Instance_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.INSTANCE_NODE.getValue()),
                GarverenHelpConstants.HELP_FILE_instance_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Instance_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) 
                return;
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            GarverenNetworkFrame currentNetworkFrame = (GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame();
            NetworkPanel networkPanel = currentNetworkFrame.getNetworkPanel();
            // create the instance tool popup
            JPopupMenu instancePopupMenu = new JPopupMenu();
            PopupClassesList list = new PopupClassesList(instancePopupMenu);
            currentNetworkFrame.getEditButton("InstanceTool");
            // The popup is filled before it is sized. Its preferred size depends on the entries
            // added here.
            list.orderClasses(guiFrame, networkPanel.getHomeClass()); // give homeClass as root
            networkPanel.setEditMode(0); // goto instance selection mode
            // The popup is clamped to the main frame's preferred size in each direction. Example:
            // frame 800x600 and popup 300x900 gives 300x600.
            instancePopupMenu.setPopupSize(new Dimension(
                Math.min(guiFrame.getPreferredSize().width, instancePopupMenu.getPreferredSize().width), 
                Math.min(guiFrame.getPreferredSize().height, instancePopupMenu.getPreferredSize().height)
            ));
            // popup
            instancePopupMenu.show(
                currentNetworkFrame, 
                guiFrame.getSelectedNetworkFrame().getBounds().width / 2, 
                guiFrame.getSelectedNetworkFrame().getBounds().height / 2
            );
        }

    }

    static class MENU_EDIT_TextLabel_ToolAction extends GarverenAction {

        GarverenNetworkFrame projectFrame;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_TextLabel_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.TEXT.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) 
                return;
            if (guiFrame.menuIsMinimized()) 
                return;
            final NetworkPanel networkPanel = (
                (GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()
            ).getNetworkPanel();
            // Unlike the node tools, this sets the mode without checking isInEditMode. It then
            // refreshes the buttons and menus itself.
            networkPanel.setEditMode(10);
            networkPanel.updateButtonAndMenuStates();
            resultDescToStatusBar(this, false);
        }

    }

    static class MENU_TEXTLABEL_state_binding_syntax_helpAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_state_binding_syntax_helpAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_show_syntax_help"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.HELP.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            JOptionPane.showMessageDialog(
                textLabel.getNetworkPanel().guiFrame,
                "Syntax is {node name:state index}\n" +
                "Example with discrete chance node named C1 and two states: {C1:0} or {C1:1}"
            );
        }
    }

    static class MENU_TEXTLABEL_show_errorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_show_errorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_show_binding_errors"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.ERROR.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            StateBinder binder = textLabel.getStateBinder();

            StringBuilder builder = new StringBuilder();
            builder.append("Disclaimer: We only show errors for correct binding syntax. See 'Syntax Help' menu item for more\n");
            // Each entry of errorIndexes is a position in groupMessages and must be within its
            // range. With no errors, only the disclaimer line is shown.
            for (int i = 0; i < binder.errorIndexes.size(); i++) {
                builder
                    .append(binder.groupMessages.get(binder.errorIndexes.get(i).intValue()))
                    .append("\n");
            }
            JOptionPane.showMessageDialog(textLabel.getNetworkPanel().guiFrame, builder);
        }
    }

    static class MENU_TEXTLABEL_set_text_fontAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_text_fontAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_text_font"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.FONT.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // bring up the font selector and let the user pick a new font
            // then look for events from the font selector so we can update
            // the font if it changed
            FontSelector fontSelector = new FontSelector(
                textLabel.getTextArea().getFont(),
                GarverenGUIConstants.get("NETWORK_PROPERTIES_change_font"),
                false
            );
            // The listener is registered before doClick so that events fired by that click reach
            // it. Only the "Changed" command applies the new font and refreshes the label against
            // the network's home.
            fontSelector.addActionListener(a -> {
                if (a.getActionCommand().equals("Changed")) {
                    textLabel.setFont(fontSelector.theFont);
                    textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
                }
            });
            // Opens the selector as though its button had been pressed.
            fontSelector.doClick();
        }
    }

    static class MENU_TEXTLABEL_set_text_colorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_text_colorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_text_color"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.COLORS.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // The chooser starts at black, not at the label's current colour.
            Color col = new Color(0, 0, 0);
            col = JColorChooser.showDialog(
                Garveren.mainFrame, 
                GarverenGUIConstants.get("str_choose__color"), 
                col
            );
            textLabel.setTextColor(col);
            textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
        }
    }

    static class MENU_TEXTLABEL_set_background_colorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_background_colorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_background_color"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.COLORS.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // The chooser starts at black, not at the label's current background.
            Color col = new Color(0, 0, 0);
            col = JColorChooser.showDialog(
                Garveren.mainFrame, 
                GarverenGUIConstants.get("str_choose__color"), 
                col
            );
            textLabel.setBackgroundColor(col);
            textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
        }
    }

    /**
     * Performs only the base and help-key handling. Selecting it triggers no conversion.
     */
    static class MENU_EDIT_Set_Node_Class extends GarverenAction {
        public MENU_EDIT_Set_Node_Class(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Set_Node_Class"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }

    }

    static class MENU_EDIT_Set_Node_Class_DecisionAction extends GarverenAction {
        public MENU_EDIT_Set_Node_Class_DecisionAction(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Convert_Decision"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Convert_Decision_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame projectFrame = (GarverenNetworkFrame)(Garveren.mainFrame.getSelectedNetworkFrame());
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            String resultText = "";
            Node newNode;
            try {
                // The loop runs over a copy of selectedNodes, so changes the conversion makes to
                // the selection do not affect it.
                LinkedList<Node> nodes = new LinkedList<Node>(networkPanel.selectedNodes);
                for (Node node : nodes) {
                    newNode = node.convertNodeToDecision();
                    // A null result means the node was not converted, and the status bar is left
                    // alone for it.
                    if (newNode != null) {
                        resultText = "";
                        resultDescToStatusBar(resultText, this);
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
            networkPanel.updateButtonAndMenuStates();
        }
    }

    static class MENU_EDIT_Set_Node_Class_ChanceAction extends GarverenAction {
        public MENU_EDIT_Set_Node_Class_ChanceAction(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Convert_Chance"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Convert_Chance_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame projectFrame = (GarverenNetworkFrame)(Garveren.mainFrame.getSelectedNetworkFrame());
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            String resultText = "";
            Node newNode;

            try {
                // The loop runs over a copy of selectedNodes, so changes the conversion makes to
                // the selection do not affect it.
                LinkedList<Node> nodes = new LinkedList<Node>(networkPanel.selectedNodes);
                for (Node node : nodes) {
                    newNode = node.convertNodeToChance();

                    if (newNode != null) {
                        resultText = "";
                        resultDescToStatusBar(resultText, this);
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
            networkPanel.updateButtonAndMenuStates();
        }
    }

    /**
     * Makes the node under the mouse a parent of every other selected node that does not already
     * have it as a parent.
     */
    static class MENU_EDIT_Add_Node_As_ParentAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        Node hoveredNode;

        public MENU_EDIT_Add_Node_As_ParentAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee, Node hoveredNode) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Add_As_Parent_To_Nodes"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Add_As_Parent_To_Nodes_LONG_DESC"));
            this.hoveredNode = hoveredNode;
            this.guiFrame = guiFrame;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // There is no help-key check here, so the command runs even when the help key is held.
            super.actionPerformed(e);
            GarverenNetworkFrame projectFrame = (GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame();
            try {
                Iterator<Node> iter = projectFrame.getNetworkPanel().selectedNodes.iterator();
                while (iter.hasNext()) {
                    Node currentNode = iter.next();
                    // The hovered node is skipped if it is itself selected, so it never gets a
                    // link to itself.
                    if (currentNode != hoveredNode) {
                        // The panel's source node and the ghost link are set up before createLink
                        // is called with the target node's position.
                        projectFrame.getNetworkPanel().sourceNode = hoveredNode;
                        if (!currentNode.getParents().contains(hoveredNode)) {
                            projectFrame.getNetworkPanel().ghostLinks.add(new Link(currentNode, hoveredNode));
                            // The position is truncated to int. Example: (120.7, 45.2) becomes
                            // (120, 45).
                            projectFrame.getNetworkPanel().createLink(new Point(
                                (int)currentNode.getAPINode().getPosition().getX(), 
                                (int)currentNode.getAPINode().getPosition().getY()
                            ));
                        }
                    }
                }
                projectFrame.getNetworkPanel().repaint();
            } catch (ExceptionGarveren eh) { }
        }

    }

    /**
     * Selects the node's Markov blanket: its children, its parents, the other parents of its
     * children, and the node itself.
     */
    static class POPUP_MENU_Show_Markov_Blanket extends GarverenAction {

        Node node;
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_Markov_Blanket(String prefix, final JComponent notifee, Node node, GarverenGUIFrame guiFrame) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Show_Markov_Blanket"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Show_Markov_Blanket_LONG_DESC"));
            this.guiFrame = guiFrame;
            this.node = node;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);

            GarverenNetworkFrame projectFrame = (GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame();
            List<Node> markovBlanketNodes = new ArrayList<Node>(this.node.getChildren());
            // Children and parents are added without a duplicate check. Only co-parents and the
            // node itself are checked before being added.
            markovBlanketNodes.addAll(this.node.getParents());
            for (Node child : this.node.getChildren()) {  // handling the parents of the children while building the set
                List<Node> parents = child.getParents();
                for (Node parent : parents) { 
                    if (!markovBlanketNodes.contains(parent)) 
                        markovBlanketNodes.add(parent); 
                }
            }
            // The node is a parent of each of its children, so it is usually added in the loop
            // above. This check covers a node with no children. Example: with A->C and B->C, the
            // blanket of A builds [C, A, B], and A is not added twice.
            if (!markovBlanketNodes.contains(this.node)) 
                markovBlanketNodes.add(this.node);

            // The previous selection is replaced, not extended.
            projectFrame.getNetworkPanel().selectedNodes.clear();
            for (Node markovBlanketNode : markovBlanketNodes) { 
                projectFrame.getNetworkPanel().selectNode(markovBlanketNode);
            }
            // The repaint is queued to run after the current event has been handled, once all
            // selections are in place.
            SwingUtilities.invokeLater(() -> {
                projectFrame.getNetworkPanel().repaint();
            });
        }
    }

    static class POPUP_MENU_Add_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Add_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html", 
                notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clone_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = ((GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()).getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                // This uses the same mode as the all-clones action. Only the second argument
                // differs (false here, true there).
                networkPanel.setEditMode(9, false);
                resultDescToStatusBar(this, false);
            }
        }
    }

    static class POPUP_MENU_Add_All_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Add_All_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Add_All_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html", 
                notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clones_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;

            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = ((GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()).getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(9, true);
                resultDescToStatusBar(this, false);
            }
        }
    }

    static class POPUP_MENU_Show_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Show_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Clone_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;

            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = ((GarverenNetworkFrame)guiFrame.getSelectedNetworkFrame()).getNetworkPanel();

            // Acts only when exactly one node is selected. With no selection or several, nothing
            // happens.
            if (networkPanel.selectedNodes.size() == 1) {
                try {
                    Node node = networkPanel.selectedNodes.getFirst();
                    Node guiTemporalClone = node.getGUITemporalClone();
                    // Moves the selection from the node to its clone. If there is no clone, the
                    // selection and the status bar stay as they are.
                    if (guiTemporalClone != null) {
                        networkPanel.deselectNode(node);
                        networkPanel.selectNode(guiTemporalClone);
                        resultDescToStatusBar(this, false);
                    }
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        }
    }

}
