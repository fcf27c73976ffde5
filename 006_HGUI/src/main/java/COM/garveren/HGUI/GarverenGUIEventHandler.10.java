/*
 * Swing actions behind the popup and network menus of a network editor, each a GarverenAction
 * whose constructor sets a localized label, an icon and often a long description. When an action
 * fires, it works on the NetworkPanel of the selected project frame or on a HAPI Domain, usually
 * inside a try that hands failures to a new GarverenGUIError. Several classes only build a menu
 * label, with the items under them supplied as separate action objects that carry their own group,
 * node list, link or case number. State shared across actions lives outside these classes: the
 * static notation flag in BeliefBarNodePainter, the global Garveren.mainFrame, and the case-name
 * list each project frame keeps beside its domain's cases.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCGInfluenceDiagramsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Holds the actions for menus and popup menus. Each nested class is a GarverenAction that reports
 * problems through GarverenGUIError rather than throwing.
 */
public class GarverenGUIEventHandler {
    /**
     * Outer-class fields; every nested class below is static and keeps its own frame reference
     * instead of reading these.
     */
    protected GarverenGUIFrame guiFrame;
    protected GarverenProjectFrame projectFrame;

    static class POPUP_MENU_Show_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_fading_table(GarverenGUIFrame guiFrame) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_show_fading_table"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Show_fading_table_LONG_DESC"));
        }

        /**
         * Works on whichever internal frame is selected on the desktop; if none is selected or it
         * is not a project frame, the cast or call fails inside the try and is reported.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                GarverenProjectFrame hpf = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
                NetworkPanel np = hpf.getNetworkPanel();
                // table mode 2 shows the fading tables
                np.setTableMode(2);
                // The table mode is set before the window opens and the tables are redrawn, so the
                // window shows the fading tables rather than the previous mode's tables.
                hpf.showTableWindow(true);
                np.redisplayTables();
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class POPUP_MENU_Delete_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Delete_fading_table(GarverenGUIFrame guiFrame) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_delete_fading_table"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Delete_fading_table_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            // The frame and panel lookup sits outside the try, so a failure here is not passed to
            // GarverenGUIError.
            NetworkPanel np = ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel();
            try {
                // Only the first selected node is used; with no selection, get(0) throws
                // IndexOutOfBoundsException, which the catch reports. A node whose API node is not
                // a DiscreteChanceNode fails at the cast and is reported the same way.
                Node n = np.selectedNodes.get(0);
                ((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode()).getFadingTable().delete();
                // Refreshes the node's displayed table after the HAPI table is removed.
                n.updateTable();
                // The model changed in HAPI, so the panel is flagged as needing both compilation
                // and saving.
                np.containsUncompiledChanges(true);
                np.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class POPUP_MENU_Add_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_fading_table(GarverenGUIFrame guiFrame) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            NetworkPanel np = ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel();
            try {
                // As in the delete action, only the first selected node is used and an empty
                // selection ends in the catch.
                Node n = np.selectedNodes.get(0);
                // getting the fading table creates it when the node has none
                ((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode()).getFadingTable();
                // Opens the node's table view once the fading table exists, so the new table is
                // visible at once.
                n.showTable(false, true);
                np.containsUncompiledChanges(true);
                np.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class POPUP_MENU_Select_group extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Select_group(GarverenGUIFrame guiFrame) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Select_group"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Select_group_LONG_DESC"));
        }

        /**
         * Only writes this action's result description to the status bar.
         */
        public void actionPerformed(ActionEvent e) {
            resultDescToStatusBar(this);
        }
    }

    static class POPUP_MENU_Group_to_select extends GarverenAction {

        GarverenProjectFrame projectFrame;
        NodeGroup group;

        /**
         * A null group gives an empty label and the blank icon, and actionPerformed then does
         * nothing. Otherwise the icon is drawn on a 16x16 image from the project frame;
         * Component.createImage needs a displayable frame.
         */
        public POPUP_MENU_Group_to_select(GarverenProjectFrame projectFrame, NodeGroup group) {
            super(group == null ? "" : group.getName());
            if (group == null) {
                this.putValue(Action.SMALL_ICON, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            } else {
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                // The group colour fills pixels 4 to 11 on each axis; the black outline drawn next
                // spans pixels 3 to 13, leaving a one-pixel gap on the right and bottom edges
                // only.
                g.fillRect(4, 4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3, 3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.projectFrame = projectFrame;
            this.group = group;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Group_to_select_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            if (group == null) {
                return;
            }
            // Selects nodes by the group's ID. Unlike the assign action, no status message is
            // written.
            projectFrame.getNetworkPanel().selectGroup(group.getID());
        }
    }

    static class POPUP_MENU_Assign_to_group extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Assign_to_group(GarverenGUIFrame guiFrame) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Assign_to_group"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Assign_to_group_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            resultDescToStatusBar(this);
        }
    }

    static class POPUP_MENU_Group_to_assign extends GarverenAction {

        GarverenProjectFrame projectFrame;
        NodeGroup group;

        /**
         * Builds its label and colour-square icon exactly as POPUP_MENU_Group_to_select does, and
         * a null group likewise gives an action that does nothing.
         */
        public POPUP_MENU_Group_to_assign(GarverenProjectFrame projectFrame, NodeGroup group) {
            super(group == null ? "" : group.getName());
            if (group == null) {
                this.putValue(Action.SMALL_ICON, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            } else {
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4, 4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3, 3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.group = group;
            this.projectFrame = projectFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Group_to_assign_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            if (group == null) {
                return;
            }
            // Moves every node currently selected in the panel into this group, looked up by ID.
            projectFrame.getNetworkPanel().assignSelectedNodesToGroup(group.getID());
            resultDescToStatusBar(this);
        }
    }

    static class POPUP_MENU_instance_class extends GarverenAction {

        GarverenProjectFrame projectFrame;
        NetworkModel home;

        /**
         * The menu label is the given instance name; home is the network an instance node would be
         * made from.
         */
        public POPUP_MENU_instance_class(GarverenProjectFrame projectFrame, NetworkModel home, String instanceName) {
            super(instanceName, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.projectFrame = projectFrame;
            this.home = home;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_instance_class_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            // A Domain cannot serve as the class of an instance node, so the user gets an error
            // and the panel is left unchanged.
            if (home instanceof Domain) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_a_5_7_net_as_instance"));
                return;
            }
            NetworkPanel np = projectFrame.getNetworkPanel();
            // The class is set on the panel before the edit mode changes, so the next placement
            // uses it; a home that is neither a Domain nor a Class fails at this cast, outside any
            // try.
            np.setInstanceNodeClass((COM.garveren.HAPI.Class) home);
            // edit mode 6 places instance nodes
            np.setEditMode(6);
        }
    }

    static class POPUP_MENU_Set_Input_Output extends GarverenAction {

        public POPUP_MENU_Set_Input_Output() {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_Input_Output"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }
    }

    static class POPUP_MENU_Set_As_Input extends GarverenAction {

        LinkedList<Node> nodes;

        /**
         * Keeps the given node list; the action walks that list when it fires.
         */
        public POPUP_MENU_Set_As_Input(LinkedList<Node> nodes) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Input"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
            // Each node gets its own try, so one failing node is reported and the loop goes on
            // with the rest.
            for (Node node : nodes) {
                try {
                    node.setInterfaceType(1);
                } catch (ExceptionCGInfluenceDiagramsNotSupported ex1) {
                    new GarverenGUIError(ex1.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            // Repaints only once, after every node has been processed.
            Garveren.mainFrame.getSelectedProjectFrame().repaint();
        }
    }

    static class POPUP_MENU_Set_As_Output extends GarverenAction {

        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Output(LinkedList<Node> nodes) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Output"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
            for (Node node : nodes) {
                try {
                    // Same per-node loop as the input action, passing interface type 2 instead of
                    // 1.
                    node.setInterfaceType(2);
                } catch (ExceptionCGInfluenceDiagramsNotSupported ex1) {
                    new GarverenGUIError(ex1.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedProjectFrame().repaint();
        }
    }

    static class POPUP_MENU_Set_As_Private extends GarverenAction {

        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Private(LinkedList<Node> nodes) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Private"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
            for (Node node : nodes) {
                try {
                    // Same per-node loop again with interface type 0; only this variant also
                    // writes a status-bar message.
                    node.setInterfaceType(0);
                } catch (ExceptionCGInfluenceDiagramsNotSupported ex1) {
                    new GarverenGUIError(ex1.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedProjectFrame().repaint();
            resultDescToStatusBar(this);
        }
    }

    static class POPUP_MENU_replace_parent extends GarverenAction {

        public POPUP_MENU_replace_parent() {
            super(GarverenGUIConstants.get("POPUP_MENU_replace_parent"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class POPUP_MENU_replace_candidate extends GarverenAction {

        Link link;
        Node child;
        Node newParent;
        NetworkPanel panel;
        boolean useHAPISwitchParent;

        public POPUP_MENU_replace_candidate(Link link, Node newParent, NetworkPanel panel, boolean useHAPISwitchParent) {
            // "---" is a placeholder label; the constructor then overwrites NAME with the
            // inherited name field.
            super("---");
            this.panel = panel;
            this.link = link;
            child = link.getChild();
            this.newParent = newParent;
            // The label reads new parent, arrow, child; for example a new parent "A" and child "B"
            // give "A -> B".
            name = this.newParent.getName() + " -> " + child.getName();
            super.putValue(Action.NAME, name);
            this.useHAPISwitchParent = useHAPISwitchParent;
        }

        public void actionPerformed(ActionEvent e) {
            // Chooses between two ways of rewiring: letting the panel change the link in one call,
            // or deleting and re-adding it by hand.
            if (useHAPISwitchParent) {
                panel.changeLink(link, newParent);
            } else {
                // Deletes every selected link before rebinding the input; if setInput then throws,
                // those links are already gone and no replacement is added, while the unsaved flag
                // and repaint below still run.
                panel.deleteSelectedLinks();
                try {
                    ((COM.garveren.HAPI.InstanceNode) child.host.getAPINode()).setInput(child.getAPINode(), newParent.getAPINode());
                    // Builds the replacement link at the panel's current scale, then marks it
                    // selected and adds it to selectedLinks so the selection state matches what is
                    // drawn.
                    Link l = new Link(newParent, link.getChild(), panel.getScaleFactor());
                    panel.linkList.add(l);
                    l.select();
                    panel.selectedLinks.add(l);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();
                panel.repaint();
            }
        }
    }

    static class MENU_NETWORK_belief_bar_notation extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation() {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class MENU_NETWORK_belief_bar_notation_normal extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_normal() {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_normal"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // forceScientific is static, so the choice applies to every belief-bar painter;
            // repainting the main frame redraws the bars with it.
            BeliefBarNodePainter.forceScientific = false;
            Garveren.mainFrame.repaint();
        }
    }

    static class MENU_NETWORK_belief_bar_notation_scientific extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_scientific() {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_scientific"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            BeliefBarNodePainter.forceScientific = true;
            Garveren.mainFrame.repaint();
        }
    }

    static class MENU_NETWORK_evidence_scenario_top extends GarverenAction {

        public MENU_NETWORK_evidence_scenario_top() {
            super(GarverenGUIConstants.get("MENU_NETWORK_Multiple_evidence_scenarios"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class MENU_NETWORK_evidence_scenario_select extends GarverenAction {

        Domain domain;
        int caseNumber;

        /**
         * Holds the domain and case number chosen when the menu is built; the case name is used
         * only as the label.
         */
        public MENU_NETWORK_evidence_scenario_select(Domain domain, int caseNumber, String caseName) {
            super(caseName, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.domain = domain;
            this.caseNumber = caseNumber;
        }

        public void actionPerformed(ActionEvent e) {
            GarverenProjectFrame pf = Garveren.mainFrame.getSelectedProjectFrame();
            NetworkPanel np = pf.getNetworkPanel();
            try {
                // Loads the stored case as the domain's evidence before propagating, so the belief
                // bars reflect that case. The domain is the one captured at construction, while
                // the frame updated is whichever is selected now.
                domain.enterCase(caseNumber);
                pf.beliefBars.propagateIfNecessary();
                pf.beliefBars.update();
                np.updateButtonAndMenuStates();
                np.repaint();
            } catch (ExceptionGarveren exceptionGarveren) {
                new GarverenGUIError(exceptionGarveren);
            }
        }
    }

    static class MENU_NETWORK_evidence_scenario_manage extends GarverenAction {

        public MENU_NETWORK_evidence_scenario_manage() {
            super(GarverenGUIConstants.get("MENU_NETWORK_Manage_evidence_scenarios"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class MENU_NETWORK_evidence_scenario_new_case extends GarverenAction {

        Domain domain;

        public MENU_NETWORK_evidence_scenario_new_case(Domain domain) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Add_evidence_scenarios"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.domain = domain;
        }

        public void actionPerformed(ActionEvent e) {
            String name = JOptionPane.showInputDialog(GarverenGUIConstants.get("MENU_NETWORK_Add_evidence_scenarios_input"));
            try {
                // A cancelled dialog (null) or an empty name still creates a case, named from the
                // count before the new case is added; with 3 existing cases the name is "case_4".
                if (name == null || name.equals("")) {
                    name = "case_" + (domain.getNumberOfCases() + 1);
                }
                // The case is built from the evidence now entered in the domain, and its name is
                // then appended to the selected frame's list of case names.
                GarverenGUIUtils.createCaseFromEnteredEvidence(domain);
                GarverenProjectFrame pf = Garveren.mainFrame.getSelectedProjectFrame();
                pf.addCaseName(name);
            } catch (ExceptionGarveren ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_NETWORK_Replace_evidence_scenarios extends GarverenAction {

        Domain dom;
        int caseNumber;

        public MENU_NETWORK_Replace_evidence_scenarios() {
            super(GarverenGUIConstants.get("MENU_NETWORK_Replace_evidence_scenarios"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class MENU_NETWORK_Replace_evidence_scenarios_action extends GarverenAction {

        Domain dom;
        int caseNumber;

        /**
         * Stores the domain and the number of the case to overwrite; caseName is only the menu
         * label.
         */
        public MENU_NETWORK_Replace_evidence_scenarios_action(Domain domain, int caseNumber, String caseName) {
            super(caseName, new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            dom = domain;
            this.caseNumber = caseNumber;
        }

        /**
         * A single try wraps the whole node loop, so the first exception stops it and later nodes
         * keep their old case data.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                for (COM.garveren.HAPI.Node n : dom.getNodes()) {
                    if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                        COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode) n;
                        // The old value is cleared first, so a node with no entered evidence ends
                        // with no value in this case.
                        dn.unsetCase(caseNumber);
                        if (dn.evidenceIsEntered()) {
                            int states = dn.getNumberOfStates();
                            // store the first state that has a positive finding
                            for (int state = 0; state < states; state++) {
                                // Only the first state with a positive finding is stored; for
                                // findings 0, 0.5 and 1 the stored state is 1.
                                if (dn.getEnteredFinding(state) > 0) {
                                    dn.setCaseState(caseNumber, state);
                                    break;
                                }
                            }
                        }
                    } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                        COM.garveren.HAPI.ContinuousChanceNode c = (COM.garveren.HAPI.ContinuousChanceNode) n;
                        c.unsetCase(caseNumber);
                        if (c.evidenceIsEntered()) {
                            // A continuous chance node stores its entered value; node kinds
                            // matching neither branch are left untouched.
                            c.setCaseValue(caseNumber, c.getEnteredValue());
                        }
                    }
                }
            } catch (ExceptionGarveren ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_NETWORK_evidence_scenarios_save_cases extends GarverenAction {

        public MENU_NETWORK_evidence_scenarios_save_cases() {
            super(GarverenGUIConstants.get("MENU_NETWORK_evidence_scenarios_save_cases"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // The file dialog starts from the most recently used case file.
                GarverenFileLoader dialog = new GarverenFileLoader(1, Garveren.mainFrame.getMostRecentCaseFile(), 5);
                if (dialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                    File f = dialog.getSelectedFile();
                    // The chosen file is remembered as most recent before the save runs, so it
                    // stays remembered even if saveCases fails.
                    Garveren.mainFrame.setMostRecentCaseFile(f);
                    Domain domain = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().getDomain();
                    // Writes cases for every node of the domain shown in the selected frame's
                    // belief-bar panel, with "," passed as the separator argument.
                    domain.saveCases(f.getAbsolutePath(), domain.getNodes(), null, false, ",", "");
                    resultDescToStatusBar(this, ": " + f.getAbsolutePath());
                }
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_NETWORK_evidence_scenario_delete_holder extends GarverenAction {

        public MENU_NETWORK_evidence_scenario_delete_holder() {
            super(GarverenGUIConstants.get("MENU_NETWORK_Delete_evidence_scenarios"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    static class MENU_NETWORK_Delete_evidence_scenarios_all extends GarverenAction {

        Domain domain;

        public MENU_NETWORK_Delete_evidence_scenarios_all(Domain domain) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Delete_evidence_scenarios_all"), new ImageIcon(ClassLoader.getSystemResource("icons/delete.gif")));
            this.domain = domain;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Setting the case count to zero removes every case in the captured domain; the
                // selected frame's name list is cleared afterwards so names and cases stay in
                // step, and if the call throws, the names are kept.
                domain.setNumberOfCases(0);
                Garveren.mainFrame.getSelectedProjectFrame().getCaseNames().clear();
            } catch (ExceptionGarveren ex) {
                new GarverenGUIError(ex);
            }
        }
    }
}
