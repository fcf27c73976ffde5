package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NodeList;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Holds the menu and popup actions as static nested GarverenAction subclasses. Each actionPerformed
 * first calls the superclass and returns at once if the help key was pressed, so the action body
 * runs only on a normal invocation.
 */
public class GarverenGUIEventHandler

{

  /**
   * Reference to the application main window.
   */

  protected GarverenGUIFrame guiFrame;

  /**
   * Reference to the project main window.
   */

  protected GarverenNetworkFrame projectFrame;

     /**
      * Shows a popup menu in the middle of the screen offering an
      * instance of the home class of the selected network.
      */

     static class POPUP_MENU_Instance_node
     extends GarverenAction {

        GarverenGUIFrame guiFrame;
        JPopupMenu popup;

        public POPUP_MENU_Instance_node (GarverenGUIFrame guiFrame, String iconPrefix, JComponent sourceComp) {

           super(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool")
           	,  GarverenGUIConstants.readImageIcon(iconPrefix +
                     (GarverenIcons.EMPTY.getValue())
                     )
                     ,GarverenHelpConstants.HELP_FILE_instance_node
                     ,sourceComp);
                     putValue("LongDescription"
                             ,GarverenGUIConstants.get("POPUP_MENU_Instance_node_LONG_DESC"));

          this.guiFrame = guiFrame;
          // The popup is created once and reused by every invocation of this action.
          popup = new JPopupMenu();
        }

        @Override
       public void actionPerformed(ActionEvent e) {
          super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

          GarverenNetworkFrame pf = guiFrame.getSelectedNetworkFrame();

	      // The item offers the home class of the selected frame, so a network frame must be
	      // selected when this runs.
	      popup.add(new POPUP_MENU_instance_class(pf
	        			  , pf.getNetworkPanel().getHomeClass()
	        			  , "theName"
	        			  , "/icons/20px/"
	        			  , sourceComp));

	      // The centre comes from the full screen size, so a 1920x1080 screen gives (960, 540).
	      // JPopupMenu.show reads these as coordinates relative to pf.
	      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	      int midx = d.width/2;
	      int midy = d.height/2;

	     popup.show(pf,midx,midy);

        }
     }

     static class POPUP_MENU_Replace_Class
     extends GarverenAction {

        /**
         * No help file is attached to this action.
         */
        public POPUP_MENU_Replace_Class(String iconPrefix, JComponent sourceComp) {

        super(
              GarverenGUIConstants.get("MENU_EDIT_Replace_Class")
            ,GarverenGUIConstants.readImageIcon (
                      (iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , null
            ,sourceComp
             );

        putValue("LongDescription"
                ,GarverenGUIConstants.get("MENU_EDIT_Replace_Class_LONG_DESC"));
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;
   	}
     }

     /**
      * Replaces the class of an instance node by the given class.
      */

     static class POPUP_MENU_Replace_ClassAction
     extends GarverenAction {

        GarverenNetworkFrame frame;
        InstanceNode node;
        COM.garveren.HAPI.Class hClass;

        /**
         * hClassName is used as the item's label as given. No help file is attached to this
         * action.
         */
        public POPUP_MENU_Replace_ClassAction( GarverenNetworkFrame frame
                                              ,InstanceNode node
                                              , COM.garveren.HAPI.Class hClass
                                              ,String hClassName
                                              ,String iconPrefix
          									  ,JComponent sourceComp) {

        super(
               hClassName
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , null
            , sourceComp
            );

        this.frame = frame;
        this.node = node;
        this.hClass = hClass;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

            // A usage error gets a fixed localized message, and any other exception is reported as
            // it is. The ExceptionUsage catch must stay ahead of the general one, which would
            // otherwise take it.
            try {
               // The panel is repainted only after replaceClass succeeds. On failure it is left as
               // it was.
               this.node.replaceClass(this.hClass);
               this.frame.getNetworkPanel().repaint();
              }
              catch(ExceptionUsage _exc) {
                 String errMsg = GarverenGUIConstants.get(
                                          "MISCELLANEOUS_Error_replace_class");
                 new GarverenGUIError(errMsg);
              }
              catch(Exception e2) {
                new GarverenGUIError(e2);
              }
     }
     }

     /**
      * Expands the given instance node in its network panel.
      */

     static class POPUP_MENU_Expand_instance_node
     extends GarverenAction {

        InstanceNode node;

        public POPUP_MENU_Expand_instance_node(InstanceNode node
                                              ,String iconPrefix
          									  ,JComponent sourceComp) {

        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Expand_instance_node")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_expand_instance_node
            ,sourceComp
            );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Expand_instance_node_LONG_DESC"));
        this.node = node;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);
            if (super.isHelpKeyPressed())
            	return;

            try {
                     this.node.panel.expandInstanceNode(this.node);
                     // The status bar is updated only after expansion succeeds. An exception skips
                     // it.
                     GarverenGUIEventHandler.resultDescToStatusBar(this);
                  }
                  catch(Exception e1) {
                    new GarverenGUIError(e1);
                  }
     }
     }

     /**
      * Collapses the given instance node in its network panel.
      */


     static class POPUP_MENU_Collapse_instance_node
     extends GarverenAction {

        InstanceNode node;

        public POPUP_MENU_Collapse_instance_node(InstanceNode node
                                                ,String iconPrefix
          									    ,JComponent sourceComp
                                                ) {

        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Collapse_instance_node")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_collapse_instance_node
              ,sourceComp
             );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Collapse_instance_node_LONG_DESC"));
        this.node = node;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        	try {
        		this.node.panel.collapseInstanceNode(this.node);
             // The status bar is updated only after collapsing succeeds. An exception skips it.
             GarverenGUIEventHandler.resultDescToStatusBar(this);
            }
        	catch(Exception e2) {
             new GarverenGUIError(e2);
           }

     }
     }

     static class POPUP_MENU_Show_instance_class
     extends GarverenAction {

        InstanceNode node;
        /**
         * Fixed by the constructor used: true for the frame-based one, false for the node-based
         * one.
         */
        boolean global;
        GarverenGUIFrame guiFrame;

        // global: the instance node is taken from the current selection
        public POPUP_MENU_Show_instance_class(GarverenGUIFrame guiFrame, String iconPrefix
        										, JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Show_class")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.INSTANCE_NODE.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_show_class
              ,sourceComp
             );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC"));
        this.guiFrame = guiFrame;
        this.global = true;
        }

        public POPUP_MENU_Show_instance_class(InstanceNode node, String iconPrefix
									, JComponent sourceComp) {
            super(
                   GarverenGUIConstants.get("POPUPDRAWMENU_Show_class")
                , GarverenGUIConstants.readImageIcon ((iconPrefix )
                          + (GarverenIcons.PROPERTIES.getValue())
                   )
                 , GarverenHelpConstants.HELP_FILE_show_class
                  , sourceComp
                 );
            putValue("LongDescription"
                    , GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC"));
            this.node = node;
            this.global = false;
            }

        @Override
       public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed())
            	return;

        	if (global) {
            // Global mode casts the first selected node, so it needs a non-empty selection whose
            // first node is an InstanceNode. Otherwise get or the cast throws, and nothing in this
            // method catches it.
            this.node = (InstanceNode) this.guiFrame.
            getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0);
        	} else {
        	    // In node mode the frame is taken from the node's own panel, so guiFrame is set in
        	    // both modes before selectClassFrame runs.
        	    this.guiFrame = this.node.panel.guiFrame;
        	}
            this.node.selectClassFrame();
            GarverenGUIEventHandler.resultDescToStatusBar(this);
     }
     }

     static class POPUP_MENU_Show_component_tree
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_component_tree(GarverenGUIFrame guiFrame
                                        		, String iconPrefix
          										, JComponent sourceComp) {
    super(
           GarverenGUIConstants.get("MENU_VIEW_Show_component_tree")
        , GarverenGUIConstants.readImageIcon ((iconPrefix )
                  + (GarverenIcons.JUNCTION_TREE.getValue())
           )
         , GarverenHelpConstants.HELP_FILE_Component_Tree
          ,sourceComp
         );
    putValue("LongDescription"
            ,GarverenGUIConstants.get("POPUP_MENU_Show_component_tree_LONG_DESC"));
    this.guiFrame = guiFrame;
  	}

        @Override
       public void actionPerformed(ActionEvent e) {

       super.actionPerformed(e);
       if (super.isHelpKeyPressed())
             return;

        GarverenNetworkFrame pf = guiFrame.getSelectedNetworkFrame();

        // A traversal frame is swapped for its root network frame, so the component tree is always
        // built from the root network.
        if (pf instanceof TraversalFrame) {
          pf = ((TraversalFrame) pf).getRootNetworkFrame();
      }
        this.guiFrame.addComponentTree(new ComponentTreeView(pf));
     }
     }

     static class POPUP_MENU_Select_all
     extends GarverenAction {

        GarverenNetworkFrame projectFrame;

        public POPUP_MENU_Select_all(GarverenNetworkFrame projectFrame
                                    , String iconPrefix
        									, JComponent sourceComp) {
    super(
           GarverenGUIConstants.get("POPUPDRAWMENU_select_all")
        , GarverenGUIConstants.readImageIcon ((iconPrefix )
                  + (GarverenIcons.EMPTY.getValue())
           )
         , GarverenHelpConstants.HELP_FILE_select_all
          ,sourceComp
         );
    // Bound to the frame given at construction, not to whichever frame is selected when the action
    // runs.
    this.projectFrame = projectFrame;
    putValue("LongDescription"
            ,GarverenGUIConstants.get("POPUP_MENU_Select_all_LONG_DESC"));
  	}

        @Override
       public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);
        if (super.isHelpKeyPressed())
            return;
        this.projectFrame.getNetworkPanel().selectAllNodes();
     }
     }

     static class POPUP_MENU_Add_experience_table_to_all
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table_to_all(GarverenGUIFrame guiFrame
                                    										,String iconPrefix
												,JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.SHOW_TABLES.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_add_exp_to_all
             , sourceComp
            );
        this.guiFrame = guiFrame;
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_all_LONG_DESC"));
        }


        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

// select chance nodes which are not outputs of instance nodes

NodeList r = panel.getHome().getNodes(); // r := list of all APInodes

// Outputs of every instance node are gathered first so the second pass can leave them out. They
// get no experience table here.
NodeList denied = new NodeList();
for(COM.garveren.HAPI.Node node : r) {
  if ( node instanceof COM.garveren.HAPI.InstanceNode ) {
     denied.addAll(((COM.garveren.HAPI.InstanceNode)node).getOutputs());
  }
}
// denied == all instance node outputs

NodeList abbrTables = new NodeList();

for(COM.garveren.HAPI.Node node : r) {
   if (((node instanceof COM.garveren.HAPI.DiscreteChanceNode) ) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
      // The table returned above is discarded. The call is made only for its effect on the node,
      // and then the node is listed.
      abbrTables.add(node);
   } else if ((node instanceof COM.garveren.HAPI.ContinuousChanceNode) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable();
      abbrTables.add(node);
   }
}

// TableInitializer is built only when at least one node qualified, but the change flags below are
// set even when none did. In this class, 1 is passed on every experience-table path and 2 on every
// fading-table path.
if (abbrTables.size() > 0) {
   new TableInitializer (this.guiFrame, abbrTables, 1);
}

panel.setContainsUncompiledChanges(true);
panel.containsUnsavedChanges(true);
// Runs after both flags are set so that buttons and menus reflect them.
panel.updateButtonAndMenuStates();

GarverenGUIEventHandler.resultDescToStatusBar(this);

} catch (Exception e2) {
  new GarverenGUIError(e2);
}
      }
     }


     static class POPUP_MENU_Add_fading_table_to_all
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_fading_table_to_all(GarverenGUIFrame guiFrame
                                    										,String iconPrefix
												,JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.SHOW_TABLES.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_add_fad_to_all
             , sourceComp
            );
        this.guiFrame = guiFrame;
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_all_LONG_DESC"));
        }


        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

// select discrete chance nodes which are not outputs of instance nodes

NodeList r = panel.getHome().getNodes(); // r := list of all APInodes

NodeList denied = new NodeList();
for(COM.garveren.HAPI.Node node : r) {
  if ( node instanceof COM.garveren.HAPI.InstanceNode ) {
     denied.addAll(((COM.garveren.HAPI.InstanceNode)node).getOutputs());
  }
}
// denied == all instance node outputs

NodeList abbrTables = new NodeList();

// Unlike the experience-table action, only discrete chance nodes qualify here. Continuous chance
// nodes are left out.
for(COM.garveren.HAPI.Node node : r) {
   if (((node instanceof COM.garveren.HAPI.DiscreteChanceNode) ) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
      abbrTables.add(node);
   }
}

if (abbrTables.size() > 0) {
   new TableInitializer (this.guiFrame, abbrTables, 2);
}

panel.setContainsUncompiledChanges(true);
panel.containsUnsavedChanges(true);
panel.updateButtonAndMenuStates();

GarverenGUIEventHandler.resultDescToStatusBar(this);

} catch (Exception e2) {
  new GarverenGUIError(e2);
}
      }
     }

     static class MENU_NETWORK_Update_global_hr_groups
     extends GarverenAction {
        GarverenGUIFrame guiFrame;
        public MENU_NETWORK_Update_global_hr_groups(GarverenGUIFrame guiFrame
                                        										,String iconPrefix
														,JComponent sourceComp) {

        super(GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups")
                    ,GarverenGUIConstants.readImageIcon
                      (
                          (iconPrefix )
                         + (GarverenIcons.UPDATE.getValue()))
              , GarverenHelpConstants.HELP_FILE_update_global_groups
              , sourceComp
              );
        this.guiFrame = guiFrame;
      putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups_LONG_DESC"));
       }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        try {
            COM.garveren.HAPI.Class theClass = Garveren.mainFrame.getSelectedNetworkFrame()
                          .networkPanel.getHomeClass();
            // With no home class the action ends here, and no panel is refreshed.
            if (theClass==null) return;
            ClassCollection classes = theClass.getClassCollection();
            // Without a class collection the group update and the status message are skipped, but
            // node colours are still refreshed below.
            if (classes != null) {
               GarverenGUIUtils.updateGlobalHrGroups(classes.getMembers());
               GarverenGUIEventHandler.resultDescToStatusBar(this, false);
            }
            // node colors may have changed
            triggerNodeColorsUpdates();
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
     }

     /**
      * The update covers every class in the collection, so every open network frame re-reads its
      * attributes, not just the selected one. Frames without a panel are skipped.
      */
     private void triggerNodeColorsUpdates()
     {
        NetworkPanel _panel;

        for (GarverenNetworkFrame _frame : GarverenGUIFrame.getNetworkFrames())
        {
           _panel = _frame.getNetworkPanel();
           if (_panel != null)
           {
              _panel.readAttributes();
           }
        }
     }
     }

     static class POPUP_MENU_Add_fading_table_to_selected
        extends GarverenAction {

           GarverenGUIFrame guiFrame;

           public POPUP_MENU_Add_fading_table_to_selected(GarverenGUIFrame guiFrame,
            String iconPrefix, JComponent sourceComp) {

           super(
                 GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_selected")
                 , GarverenGUIConstants.readImageIcon ((iconPrefix )
                         + (GarverenIcons.PLUS.getValue())
                  )
                 , GarverenHelpConstants.HELP_FILE_add_fad_to_all
                 , sourceComp
                 );
           this.guiFrame = guiFrame;
           putValue("LongDescription"
                   ,GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_selected_LONG_DESC"));
              }


        @Override
       public void actionPerformed(ActionEvent e) {

               super.actionPerformed(e);
               if (super.isHelpKeyPressed())
                        return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

           NodeList abbrTables = new NodeList();
           // Nodes come from the current selection rather than the whole class. Outputs of
           // instance nodes are not filtered out as they are in the actions for all nodes.
           for(Node node : panel.selectedNodes) {
            COM.garveren.HAPI.Node n = node.getAPINode();
             if(n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                    ((COM.garveren.HAPI.DiscreteChanceNode)n).getFadingTable();
                    // The table is shown only when the node already has one. Non-discrete nodes
                    // are skipped entirely.
                    if (node.getTable()!=null) {
                        node.showTable(true, false);
                    }
                    abbrTables.add(n);
            }
        }
        if (abbrTables.size() > 0) {
            new TableInitializer (this.guiFrame, abbrTables, 2);
                              }

        panel.setContainsUncompiledChanges(true);
        panel.containsUnsavedChanges(true);
        panel.updateButtonAndMenuStates();

        GarverenGUIEventHandler.resultDescToStatusBar(this);
                          } catch (Exception e2) {
                              new GarverenGUIError(e2);
                          }
        }
     }

     static class POPUP_MENU_Delete_experience_table
        extends GarverenAction {
           GarverenGUIFrame guiFrame;

           public POPUP_MENU_Delete_experience_table(GarverenGUIFrame guiFrame,
           String iconPrefix, JComponent sourceComp) {
              super(
                    GarverenGUIConstants.get("POPUPDRAWMENU_delete_experience_table")
                    , GarverenGUIConstants.readImageIcon ((iconPrefix )
                             + (GarverenIcons.DELETE.getValue())
                        )
                    , null
                    , sourceComp
                    );
              this.guiFrame = guiFrame;
              putValue("LongDescription"
                      ,GarverenGUIConstants.get("POPUP_MENU_Delete_experience_table_LONG_DESC"));
              }

        @Override
       public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);
        if (super.isHelpKeyPressed())
              return;

     NetworkPanel panel
       = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

     try {
              for(Node node : panel.selectedNodes) {
                  COM.garveren.HAPI.Node n = node.getAPINode();
                  if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                      ((COM.garveren.HAPI.DiscreteChanceNode)n).getExperienceTable().delete();
                      else if(n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      ((COM.garveren.HAPI.ContinuousChanceNode)n).getExperienceTable().delete();
                      // This call sits outside the if/else, so it runs for every selected node,
                      // including nodes that are neither discrete nor continuous chance nodes.
                      node.updateTable();
              }


                panel.setContainsUncompiledChanges(true);
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();
                GarverenGUIEventHandler.resultDescToStatusBar(this);
              } catch (Exception e3) {
              new GarverenGUIError(e3);
          }
           }
        }

     static class POPUP_MENU_Add_experience_table
        extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table(GarverenGUIFrame guiFrame,
        String iconPrefix, JComponent sourceComp) {

           super(
                 GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table")
                 , GarverenGUIConstants.readImageIcon ((iconPrefix )
                         + (GarverenIcons.PLUS.getValue())
                  )
                 , null
                 ,sourceComp
                 );
           this.guiFrame = guiFrame;
           putValue("LongDescription"
                   ,GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_LONG_DESC"));
           }

        @Override
       public void actionPerformed(ActionEvent e) {

               super.actionPerformed(e);
               if (super.isHelpKeyPressed())
                        return;

        NetworkPanel panel
               = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {
               // Only the first selected node is handled. With an empty selection get(0) throws,
               // and the catch below reports it as an error.
               Node node = panel.selectedNodes.get(0);
               COM.garveren.HAPI.Node n = node.getAPINode();
               if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                    ((COM.garveren.HAPI.DiscreteChanceNode)n).getExperienceTable();
               else if(n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    ((COM.garveren.HAPI.ContinuousChanceNode)n).getExperienceTable();
               // The table is shown and TableInitializer is given this single node whatever its
               // type, since both steps follow the if/else.
               node.showTable(true, false);
               new TableInitializer (this.guiFrame, n, 1);

                panel.setContainsUncompiledChanges(true);
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();

               GarverenGUIEventHandler.resultDescToStatusBar(this);
     } catch (Exception e2) {
              new GarverenGUIError(e2);
      }
        }
     }
}
