package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCGLIMIDsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Holds the Action classes behind the popup, network and link menus. Each actionPerformed calls
 * super first and returns when the help key is held, so that click never performs the action.
 */
public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame;

    protected GarverenNetworkFrame projectFrame;

    /** GARVEREN POPUP MENU: */

    static class POPUP_MENU_Add_experience_table_to_selected extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table_to_selected(GarverenGUIFrame guiFrame,
                                                           String buttonIconLocation,
                                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_selected"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_selected_LONG_DESC"));
        }

        /**
         * Events handled by the 'add experience table' button.
         */
        public void actionPerformed(ActionEvent e) {
            // The super call must run first; it decides whether this click is a help request,
            // which isHelpKeyPressed then reports.
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            int i;
            NetworkPanel netPane = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            NodeList nodeList;
            Node gUINode;
            COM.garveren.HAPI.Node aPINode;

            nodeList = new NodeList();
            try {
                // Walks every selected node by index. Only discrete and continuous chance nodes
                // are handled; all other node types are skipped and never reach nodeList.
                for (i = 0; i < netPane.selectedNodes.size(); i++) {
                    gUINode = netPane.selectedNodes.get(i);
                    aPINode = gUINode.getAPINode();
                    if (aPINode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                        // creates the experience table if the node has none
                        ((COM.garveren.HAPI.DiscreteChanceNode) aPINode).
                            getExperienceTable();
                        // Only GUI nodes that already have a table widget are redisplayed; the
                        // HAPI table is created either way.
                        if (gUINode.getTable() != null) {
                            gUINode.showTable(true, false);
                        }
                        nodeList.add(aPINode);
                    }
                    if (aPINode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                        ((COM.garveren.HAPI.ContinuousChanceNode) 
                         aPINode).getExperienceTable();
                        if (gUINode.getTable() != null) {
                            gUINode.showTable(true, false);
                        }
                        nodeList.add(aPINode);
                    }
                }
                // With no chance nodes selected, TableInitializer is skipped, but the panel is
                // still flagged as changed below. An exception part way through the loop skips the
                // initializer and the flags, though tables created for earlier nodes remain.
                if (nodeList.size() > 0){
                    // 1: experience table
                    new TableInitializer(guiFrame, nodeList, 1);
                }
                // These flags mean the network must be recompiled and saved again.
                // updateButtonAndMenuStates then refreshes the controls that depend on them.
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                netPane.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Add_experience_table_to_selected

    static class POPUP_MENU_Show_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_fading_table(GarverenGUIFrame guiFrame, 
                                            String buttonIconLocation,
                                            JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_show_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Show_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the 'show fading table' button.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            try {
                GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
                NetworkPanel netPane = frame.getNetworkPanel();
                // 2: fading table mode
                netPane.setTableMode(2);
                frame.showTableWindow(true);
                netPane.redisplayTables();
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Show_fading_table

    static class POPUP_MENU_Delete_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Delete_fading_table(GarverenGUIFrame guiFrame, 
                                              String buttonIconLocation,
                                              JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_delete_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.DELETE.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Delete_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the delete fading table button.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            NetworkPanel netPane =
                guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            Node gUINode;
            
            try {
                // Acts on the first selected node only. An empty selection or a node that is not a
                // DiscreteChanceNode throws. That exception is reported through GarverenGUIError and
                // nothing is marked changed.
                gUINode = netPane.selectedNodes.get(0);
                ((COM.garveren.HAPI.DiscreteChanceNode) gUINode.getAPINode()).getFadingTable().delete();
                // Refreshes the table widget so it no longer shows the deleted fading table.
                gUINode.updateTable();
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Delete_fading_table

    static class POPUP_MENU_Add_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_fading_table(GarverenGUIFrame guiFrame, 
                                           String buttonIconLocation,
                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the 'add fading table' button.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            NetworkPanel netPane =
                guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            Node gUINode;
            COM.garveren.HAPI.DiscreteChanceNode aPINode;
            
            try {
                // Same precondition as delete: the first selected node must be a
                // DiscreteChanceNode, or the error is reported and the panel is left unflagged.
                gUINode = netPane.selectedNodes.get(0);
                aPINode = (COM.garveren.HAPI.DiscreteChanceNode) gUINode.getAPINode();
                    // The result is discarded; the call is made for its effect on the node.
                    aPINode.getFadingTable();
                    gUINode.showTable(false, true);
                    // 2: fading table
                    new TableInitializer(guiFrame, aPINode, 2);
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Add_fading_table

    static class POPUP_MENU_Select_group extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Select_group(GarverenGUIFrame guiFrame,
                                       String helpKey, String labelKey,
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get(labelKey), 
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get(helpKey));
        }

        /**
         * Only shows the result text; choosing a group is done by the POPUP_MENU_Group_to_select
         * entries.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } //POPUP_MENU_Select_group

    static class POPUP_MENU_Group_to_select extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        ColorGroup group;

        public POPUP_MENU_Group_to_select(GarverenNetworkFrame projectFrame,
                                          ColorGroup group,
                                          String buttonIconLocation,
                                          JComponent component) {
            // A null group produces an entry with an empty label and the blank icon. Otherwise the
            // icon is a swatch of the group's color.
            super(group == null ? "" : group.getName(), null, component);

            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                              + GarverenIcons.EMPTY.getValue()));
            } else {
                // Builds a 16x16 icon. The fill covers pixels 4..11 in each direction. drawRect
                // spans width+1 pixels, so the black outline runs from 3 to 13.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.projectFrame = projectFrame;
            this.group = group;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Group_to_select_LONG_DESC"));
        }
            
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Passes the group as stored, including null for the blank entry.
            projectFrame.getNetworkPanel().selectGroup(group);
        }
    } // POPUP_MENU_Group_to_select

    static class POPUP_MENU_Assign_to_group extends GarverenAction {

        GarverenGUIFrame guiFrame;
        
        public POPUP_MENU_Assign_to_group(GarverenGUIFrame guiFrame,
                                          String buttonIconLocation,
                                          JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Assign_to_group"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Assign_to_group_LONG_DESC"));
        }

        /**
         * Only shows the result text; the assignment is done by POPUP_MENU_NodeGroup_to_assign.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Assign_to_group

    static class POPUP_MENU_Assign_to_link_group extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Assign_to_link_group(GarverenGUIFrame guiFrame,
                                               String buttonIconLocation,
                                               JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Assign_to_link_group"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Assign_to_link_group_LONG_DESC"));
        }

        /**
         * Only shows the result text; the assignment is done by POPUP_MENU_LinkGroup_to_assign.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Assign_to_link_group
        
    static class POPUP_MENU_NodeGroup_to_assign extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        NodeGroup group;

        public POPUP_MENU_NodeGroup_to_assign(GarverenNetworkFrame projectFrame,
                                              NodeGroup group,
                                              String buttonIconLocation,
                                              JComponent component) {
            super(group == null ? "" : group.getName(), null, component);
            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                               + GarverenIcons.EMPTY.getValue()));
            } else {
                // Same 16x16 color swatch as the select-group entry, using the node group's color.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.group = group;
            this.projectFrame = projectFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Group_to_assign_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Assigns by the group's ID rather than by the group object.
            projectFrame.getNetworkPanel().assignSelectedNodesToGroup(group.getID());
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_NodeGroup_to_assign

    static class POPUP_MENU_LinkGroup_to_assign extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        LinkGroup group;
        
        public POPUP_MENU_LinkGroup_to_assign(GarverenNetworkFrame projectFrame,
                                              LinkGroup group, String buttonIconLocation,
                                              JComponent component) {
            super(group == null ? "" : group.getName(), null, component);

            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                              + GarverenIcons.EMPTY.getValue()));
            } else {
                // Same 16x16 color swatch as the select-group entry, using the link group's color.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            
            this.group = group;
            this.projectFrame = projectFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_LinkGroup_to_assign_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Assigns by the group's ID rather than by the group object.
            projectFrame.getNetworkPanel().assignSelectedLinksToGroup(group.getID());
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_LinkGroup_to_assign

    static class POPUP_MENU_instance_class extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        NetworkModel home;

        public POPUP_MENU_instance_class(GarverenNetworkFrame projectFrame,
                                         NetworkModel home, String name,
                                         String buttonIconLocation,
                                         JComponent component) {
            super(name, GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                        + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.projectFrame = projectFrame;
            this.home = home;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_instance_class_LONG_DESC"));
        }
            
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // A Domain cannot be used as an instance class. It is refused with a message before
            // the cast below, which would otherwise throw ClassCastException.
            if (home instanceof Domain) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_a_5_7_net_as_instance"));
                return;
            }
            NetworkPanel panel = projectFrame.getNetworkPanel();
            // This is the HAPI Class type, fully qualified so it is not confused with
            // java.lang.Class.
            panel.setInstanceNodeClass((COM.garveren.HAPI.Class) this.home);
            // 6: edit mode for placing instance nodes
            panel.setEditMode(6);
        }
    } // POPUP_MENU_instance_class
        
    /**
     * Adds no actionPerformed of its own, so a click runs only GarverenAction's handling.
     */
    static class POPUP_MENU_Set_Input_Output extends GarverenAction {

        public POPUP_MENU_Set_Input_Output(String buttonIconLocation,
                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_Input_Output"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
    } // POPUP_MENU_Set_Input_Output

    static class POPUP_MENU_Set_As_Input extends GarverenAction {
        /**
         * The node list is kept as given and read on each click, so later changes to it are seen.
         */
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Input(LinkedList<Node> nodes, 
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Input"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, so one failure is reported and the remaining nodes
            // are still set. The specific ExceptionCGLIMIDsNotSupported is caught first and shown
            // by message only; Java requires it to come before the general Exception catch.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 1: input
                    it.next().setInterfaceType(1);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            // Repaints the currently selected network frame, which is not necessarily the frame
            // the nodes came from.
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
        }
    } // POPUP_MENU_Set_As_Input

    static class POPUP_MENU_Set_As_Output extends GarverenAction {
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Output(LinkedList<Node> nodes, 
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Output"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, as for inputs; one failing node does not stop the
            // rest.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 2: output
                    it.next().setInterfaceType(2);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
        }
    } // POPUP_MENU_Set_As_Output

    static class POPUP_MENU_Set_As_Private extends GarverenAction {
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Private(LinkedList<Node> nodes, 
                                         String buttonIconLocation,
                                         JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Private"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, as for inputs; one failing node does not stop the
            // rest.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 0: private
                    it.next().setInterfaceType(0);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Set_As_Private

    static class POPUP_MENU_replace_parent extends GarverenAction {

        public POPUP_MENU_replace_parent(String buttonIconLocation,
                                         JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_replace_parent"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
        
        /**
         * Handles the help key only; the replacement is done by POPUP_MENU_replace_candidate.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // POPUP_MENU_replace_parent

    /**
     * Offers one new parent for the child of the given link. The super constructor gets a "---"
     * label, replaced once the child has been read from the link, so the label reads "newParent ->
     * child".
     */
    static class POPUP_MENU_replace_candidate extends GarverenAction {
        Link link;
        Node child, newParent;
        NetworkPanel panel;
        boolean useHAPISwitchParent;

        public POPUP_MENU_replace_candidate(Link link,
                                            Node newParent,
                                            NetworkPanel panel, 
                                            boolean useHAPISwitchParent,
                                            JComponent component) {
            super("---", null, component);
            this.panel = panel;
            this.link = link;
            this.child = link.getChild();
            this.newParent = newParent;
            // Must come after child is assigned, since the label uses child.getName().
            this.name = newParent.getName() + " -> " + child.getName();
            super.putValue(Action.NAME, name);
            this.useHAPISwitchParent = useHAPISwitchParent;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // There are two ways to switch the parent. The flag picks panel.changeLink, or a
            // manual rewire of the input on the child's instance host.
            if (useHAPISwitchParent) {
                panel.changeLink(link, newParent);
            } else {
                // Selected links are removed before the new link is added and selected, so the new
                // link is never among those deleted. If setInput then throws, the removed links
                // stay removed and no new link is added. The panel is still flagged unsaved and
                // repainted either way.
                panel.deleteSelectedLinks();

                try {
                    // The child's host must hold an InstanceNode; any other node type throws
                    // ClassCastException here, which the ExceptionGarveren handler does not catch.
                    COM.garveren.HAPI.InstanceNode ihost = 
                        (COM.garveren.HAPI.InstanceNode) child.host.getAPINode();
                    ihost.setInput(child.getAPINode(), newParent.getAPINode());
                    Link l = new Link(newParent, link.getChild(),
                                      panel.getScaleFactor());
                    panel.linkList.add(l);
                    l.select();
                    panel.selectedLinks.add(l);
                } catch (ExceptionGarveren exc) {
                    new GarverenGUIError(exc);
                }
                
                // Only this branch flags unsaved changes and repaints here; the changeLink branch
                // leaves that to NetworkPanel.
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();
                panel.repaint();
            }
        }
    }  // POPUP_MENU_replace_candidate

    /** GARVEREN NETWORK MENU */

    static class MENU_NETWORK_belief_bar_notation extends GarverenAction {
        
        public MENU_NETWORK_belief_bar_notation(String buttonIconLocation,
                                                JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        /**
         * Handles the help key only; the normal and scientific entries set the notation.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // MENU_NETWORK_belief_bar_notation

    static class MENU_NETWORK_belief_bar_notation_normal extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_normal(String buttonIconLocation,
                                                       JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_normal"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // This is a static flag, so it applies to every belief bar painter. The whole main
            // frame is repainted so all open networks switch notation together.
            BeliefBarNodePainter.forceScientific = false;
            Garveren.mainFrame.repaint();               
        }
    } //MENU_NETWORK_belief_bar_notation_normal

    static class MENU_NETWORK_belief_bar_notation_scientific extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_scientific(
                        String buttonIconLocation,
                        JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_scientific"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // This is a static flag shared by all painters. Repainting the main frame redraws
            // every open network in scientific notation.
            BeliefBarNodePainter.forceScientific = true;
            Garveren.mainFrame.repaint();
        }
    } //MENU_NETWORK_belief_bar_notation_scientific


    /** Link popup menu */

    static class POPUP_MENU_Link_mode extends GarverenAction {

        public POPUP_MENU_Link_mode(String buttonIconLocation,
                                    JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
            
        /**
         * Handles the help key only; the mode is set by entries such as
         * POPUP_MENU_Link_mode_NormalAction.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // POPUP_MENU_Link_mode
            
    static class POPUP_MENU_Link_mode_NormalAction extends GarverenAction {
        Link link;

        public POPUP_MENU_Link_mode_NormalAction(Link link,
                                                 String buttonIconLocation,
                                                 JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_normal"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.LINK_MODE_NORMAL.getValue()),
                  null, component);
            this.link = link;
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // A failing setMode is reported, and the panel is repainted in any case.
            try {
                // 0: normal link mode
                link.setMode(0);            
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    } // POPUP_MENU_Link_mode_NormalAction
}
