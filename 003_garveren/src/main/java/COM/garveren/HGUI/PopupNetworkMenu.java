/*
 * Builds the right-click menu of a network drawing panel: restructure clears the popup and refills
 * it from the current selection, with editing entries or, when psg is true, with run-mode entries.
 * Almost every entry wraps an action object from GarverenGUIEventHandler. Which entries appear
 * depends on how many nodes and links are selected, the node kinds, whether the model is a Class,
 * the clipboard contents and the enabled state of the main frame's menu items. Static helpers
 * build the group-selection submenus, and PopupClassesList gathers and sorts the candidate classes
 * for an instance node. The contents change only when restructure runs, so it has to be called
 * before each showing for the menu to match the current selection.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Implementation of network pop-up menu.
 */
public class PopupNetworkMenu extends JPopupMenu {

    /**
     * Passed by the edit-mode Align entries as the first Insets argument, which is the top inset;
     * at 0 it adds no space.
     */
    public final static int leftMargin = 0;

    public final static int NO_NODES            = 0;
    public final static int NO_NODES_SELECTED   = 1;
    public final static int NODE_SELECTED       = 2;
    public final static int NODE_HAS_TABLES     = 3;

    PopupItem menuItem;
    private GarverenGUIFrame gui;

    /**
     * When non-null, this second popup is hidden each time this popup becomes invisible, so two
     * menus never stay open together.
     */
    JPopupMenu visibleMenu;
    /**
     * Mouse event given to the most recent restructure call; it is only stored here.
     */
    MouseEvent event;
    
    /** Creates a new instance of PopupNetworkMenu */
    public PopupNetworkMenu(GarverenGUIFrame gui) {
      // The popup is built empty; its entries come from restructure, which clears and refills it
      // on every call.
      super();
      this.gui = gui;
      // Only the becoming-invisible callback does any work; the cancel and becoming-visible
      // callbacks are empty.
      this.addPopupMenuListener( new PopupMenuListener() {
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { 
          // always hide the old menu first !
          if ( visibleMenu != null ) 
            visibleMenu.setVisible(false); 
        }
        public void popupMenuCanceled(PopupMenuEvent e) { }
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) { 
        }
      });
    }
    
    /**
     * Dispatches on psg: true builds the run-mode menu from the model and selected nodes alone,
     * and ignores the links, images and clicked node; false builds the edit-mode menu from all of
     * them.
     */
    public void restructure(MouseEvent event, NetworkModel model, LinkedList<Node> selectedNodes, LinkedList<Link> selectedLinks, boolean psg, List<NetworkPanel.BufferedImageComponent> selectedImages, Node node ) {
      this.event = event;
      if ( psg ) restructureForRunMode( model, selectedNodes );
      else restructureForEditMode( model,selectedNodes,selectedLinks,selectedImages,node);
    }
    

    /**
     * Appends sections in a fixed order: clipboard, links, images, node tables, table copy and
     * paste, tools, instance submenu, group selection and assignment, alignment, experience and
     * fading, input/output/private, type and node class, temporal clones, run mode and properties.
     * Each section tests its own selection counts, so an empty selection still gets the tools,
     * select-all and properties entries.
     */
    private void restructureForEditMode( NetworkModel model, LinkedList<Node> selectedNodes, LinkedList<Link> selectedLinks, List<NetworkPanel.BufferedImageComponent> selectedImages, Node clickedNode ) {
      NetworkInformation homeClassInfo = new NetworkInformation();
      int selectedNodesCount = selectedNodes.size();
      GarverenNetworkFrame project = gui.getSelectedNetworkFrame();
      NetworkPanel network = project.getNetworkPanel();
      int x=-1, y=-1;
      
      // The same popup object is reused for every right click, so the entries from the previous
      // call have to be removed first.
      this.removeAll();
      
      // Reads the flags (isDecision, isContinuous), node count and group lists of the model; later
      // sections depend on these values.
      homeClassInfo.evaluate( model );
      
      // True only when exactly one node is selected and that node can be absorbed. Because &&
      // short-circuits, getFirst is never called on the panel's selection unless the count is 1,
      // so an empty selection cannot throw NoSuchElementException here. The count comes from the
      // parameter, but the node is read from network.selectedNodes.
      boolean autoImplementable = true                      &&
      
                                  (selectedNodesCount == 1) &&
      
                                  network.selectedNodes.getFirst().canBeAbsorbed();        
        
      // When the clipboard is empty, Absorb is placed after Cut and Copy. When the clipboard has
      // content it moves to the paste block below, so the entry appears at most once.
      if ( selectedNodesCount > 0 ) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_CutAction(network, "/icons/20px/", null)));
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_CopyAction(network, "/icons/20px/", null)));
        if ( NetworkPanel.clipBoardIsEmpty() ) {
          if ( autoImplementable ) this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction("/icons/20px/", null)));
          this.addSeparator();
        }
      }
      // Paste is offered whenever the clipboard holds something, even when nothing is selected.
      if ( !NetworkPanel.clipBoardIsEmpty() ) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_PasteAction(network, "/icons/20px/", null)));
        if ( autoImplementable ) this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction("/icons/20px/", null)));
        this.addSeparator();
      }
      // Delete applies to any number of selected links; the parent-replacement, reverse and
      // link-mode entries need exactly one link that is not a CDVTLink.
      if ( selectedLinks.size()!=0 ) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_DeleteAction(gui, "/icons/20px/", null)));
        if (  (selectedLinks.size() == 1) &&
             !(selectedLinks.getFirst() instanceof CDVTLink) ){
          Link link = selectedLinks.getFirst();
          PUMenu repParent = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_replace_parent("/icons/20px/", null));
          // Each candidate parent becomes one entry carrying the link, the candidate, the child's
          // panel and whether the child has no host.
          for ( Node n : GarverenGUIUtils.nominateReplacementParents(link.getChild(),link.getParent()) ) {
            repParent.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_replace_candidate(link,n,link.getChild().panel,link.getChild().host==null,null)));
          }
          this.add(repParent);
          // Reverse is added only in edit mode and only when reversable() returns exactly 0; any
          // other return value leaves it out.
          if ( network.isInEditMode() && link != null && link.reversable() == 0 ) {
            this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction(gui, "/icons/20px/", null)));
          }
          // The three drawing styles for the single selected link (normal, spline, edge) are
          // grouped in one submenu.
          PUMenu linkMode = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Link_mode("/icons/20px/", null));
          linkMode.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Link_mode_NormalAction(link, "/icons/20px/", null)));
          linkMode.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Link_mode_SplineAction(link, "/icons/20px/", null)));
          linkMode.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Link_mode_EdgeAction(link, "/icons/20px/", null)));
          this.add(linkMode);
        }
        this.addSeparator();
      }
      // Image ordering and replacement entries appear whenever at least one image is selected.
      if ( !selectedImages.isEmpty() ) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Move_Image_FrontAction(gui, "/icons/20px/", null)));
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Move_Image_BackAction(gui, "/icons/20px/", null)));
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Change_ImageAction(gui, "/icons/20px/", null)));
        this.addSeparator();
      }
      // The show and close table entries are built only when at least one node is selected and the
      // preferences set the table connection mode to 1.
      if ( (selectedNodesCount > 0) && (Garveren.mainFrame.preferences.node_table_connection_mode == 1)) {
        // Both flags start true and are ANDed over the selection. A table counts as visible when
        // it exists, its component has a valid parent and the table panel reports it visible.
        // Example: with one visible table and one node whose table is null, both flags end false,
        // so Show and Close both appear (Close also needs showTables()).
        boolean allTablesVisible = true;
        boolean noTablesVisible = true;
        for ( Node node : selectedNodes ) {
          NodeTableFrame table = node.getTable();
          allTablesVisible = allTablesVisible && ( (table!=null) && (table.getTable().getParent()!=null) && (table.getTable().getParent().isValid()) && (project.getTablePanel().isTableVisible(table)));
          noTablesVisible = noTablesVisible && ( (table ==null) || (table.getTable().getParent()==null) || (! table.getTable().getParent().isValid()) || (! project.getTablePanel().isTableVisible(table)));
        }
        // This is JPopupMenu.add(Action), so Swing builds a plain menu item for the action rather
        // than a PopupItem.
        if ( ! allTablesVisible ) this.add(new GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction("/icons/20px/", null));
        if ( network.showTables() && ! noTablesVisible) this.add(new GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction("/icons/20px/", null));
      }
      if ( selectedNodesCount == 1 ) {
          // Copy and paste of tables
          Node selectedNode = selectedNodes.get(0);
          // Copying and pasting tables applies only to discrete chance, discrete decision,
          // continuous chance and utility nodes.
          if (   ( selectedNode instanceof DiscreteChanceNode )  ||
                 ( selectedNode instanceof DiscreteDecisionNode) ||
                 ( selectedNode instanceof ContinuousChanceNode ) ||
                 ( selectedNode instanceof UtilityNode ) ) {
            try {
              // Copy is always offered for these kinds; Paste is added further down only when the
              // stored copy fits this node.
              this.add(new GarverenGUIEventHandler.POPUP_MENU_Copy_Tables(selectedNode.name,selectedNode,network, "/icons/20px/", null));
              // PASTE if possible
              boolean showPaste = true;
              // A trial call to getNodes; any exception, including the one raised when
              // nodeTableCopy is null, turns off Paste without ending the block.
              try { NetworkPanel.nodeTableCopy.getNodes(); } catch (Exception ex) { showPaste =false; }
              // Paste also requires the stored copy to come from a different node of the same type
              // as the selected one.
              if (
                    (NetworkPanel.nodeTableCopy != null) &&
                    (showPaste) &&
                    (!selectedNode.equals(NetworkPanel.nodeTableCopyFrom)) &&
                    (selectedNode.sameTypeAs(NetworkPanel.nodeTableCopyFrom)) ) {
                // Match up the two Node lists in order and check that their state counts agree
                NodeList targetList = selectedNode.getAPINode().getTable().getNodes();
                // The two node lists are walked in step, comparing state counts position by
                // position.
                NodeList sourceList = NetworkPanel.nodeTableCopy.getNodes();
                ListIterator<?> li1 = targetList.listIterator();
                ListIterator<?> li2 = sourceList.listIterator();
                boolean identical = true;
                // The loop stops at the first mismatch or when the shorter list runs out.
                while ( li1.hasNext() && li2.hasNext() && identical ) {
                    COM.garveren.HAPI.Node node1 = (COM.garveren.HAPI.Node) li1.next();
                    COM.garveren.HAPI.Node node2 = (COM.garveren.HAPI.Node) li2.next();
                    // Compare the number of states
                    long st1 = 0;
                    long st2 = 0;
                    // Nodes that are not DiscreteNode keep a count of 0, so two continuous nodes
                    // in the same position count as matching.
                    if ( node1 instanceof COM.garveren.HAPI.DiscreteNode ) st1 = ((COM.garveren.HAPI.DiscreteNode)node1).getNumberOfStates();
                    if ( node2 instanceof COM.garveren.HAPI.DiscreteNode ) st2 = ((COM.garveren.HAPI.DiscreteNode)node2).getNumberOfStates();
                    identical = (st1 == st2 );
                }
                // Equal lengths are also required. Example: target counts [2,3] against source
                // [2,3,4] pass the loop, but the source still has an element, so identical becomes
                // false and Paste is left out.
                identical = identical && !li1.hasNext() && !li2.hasNext();
                if ( identical ) {
                  this.add(new GarverenGUIEventHandler.POPUP_MENU_Paste_Tables(NetworkPanel.nodeTableCopyFrom.getName(),selectedNode,network, "/icons/20px/", null));
                }
              }
              // The separator follows the Copy entry whether or not Paste was added.
              this.addSeparator();
            } catch (Exception e) {
              // Any failure in copy or paste setup is reported as an error dialog, and the menu
              // goes on to the next section.
              new GarverenGUIError(e);
            }
          }
      }
      // The Tools submenu always has Select, Discrete Chance, Link and Function. Continuous Chance
      // is hidden when the model has decision content; Utility and Decision are hidden when it has
      // continuous content.
      PUMenu tools = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Tools_menu("/icons/20px/", null));
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      if ( ! homeClassInfo.isDecision  )
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      if ( ! homeClassInfo.isContinuous )
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      if ( ! homeClassInfo.isContinuous )
      tools.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction(Garveren.mainFrame, "/icons/20px/", null)));
      this.add(tools);
      // The clicked node comes from the caller and can differ from the selection; with no node
      // under the pointer, both entries that use it are left out.
      if ( clickedNode != null )
        this.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Show_Markov_Blanket("/icons/20px/", null, clickedNode, gui)));
      // The node under the pointer can be made a parent of the selected nodes.
      if ( clickedNode != null && selectedNodesCount > 0 )
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Add_Node_As_ParentAction(gui, "/icons/20px/", null, clickedNode)));
      
      // The Instance submenu is created for any Class model, but it is attached only when the
      // single selected node is an InstanceNode.
      if ( model instanceof Class ){
        GarverenGUIEventHandler.POPUP_MENU_Instance_node instance = new GarverenGUIEventHandler.POPUP_MENU_Instance_node( gui , "/icons/20px/", null);
        PUMenu  instanceMenu = new PUMenu(instance );
        // Expand and collapse are exclusive: only the one that changes the node's current state is
        // added.
        if ( selectedNodesCount == 1 && selectedNodes.get(0) instanceof InstanceNode ) {
          InstanceNode inode = (InstanceNode)selectedNodes.get(0);
          // expand or collapse
          if ( inode.isCollapsed() )
            instanceMenu.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Expand_instance_node(  inode , "/icons/20px/", null)));
          else
            instanceMenu.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Collapse_instance_node(  inode , "/icons/20px/", null)));
          // show instance class
          instanceMenu.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class(  inode , "/icons/20px/", null)));
          // show interface placement dialog
          instanceMenu.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Change_Interface_PlacementAction(  selectedNodes , "/icons/20px/", null)));
          // separator
          instanceMenu.addSeparator();
          // add Replace Class menu items
          PopupClassesList cl = new PopupClassesList(new GarverenGUIEventHandler.POPUP_MENU_Replace_Class("/icons/20px/", null) ,inode  );
          // orderClasses can throw ExceptionGarveren. Replace Class is added only when at least one
          // candidate class was found.
          try {
            // Fills cl with the classes that could replace the instance's class; when none
            // qualify, the Replace Class submenu is left out.
            cl.orderClasses( inode );
            if ( cl.getClassCount() > 0 )
              instanceMenu.add(cl);
          } catch ( Exception e) {
            // The error text is the localized prefix followed by the exception message.
            new GarverenGUIError( GarverenGUIConstants.get("str_unable_to_add_replace_class_sub_menu_") + e.getMessage() );
          }
          this.add(instanceMenu);
        }
      }
      
      // The group sections need at least one node in the model, whatever the selection.
      if ( homeClassInfo.numberOfNodes > 0 ) {
        this.addSeparator();
        this.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Select_all(project, "/icons/20px/", null)));
        // Add Select group submenu
        try {
          // When building the group submenu fails, the submenu is left out without any message.
          this.add(createNodeGroupSelectMenu(project,model,gui,homeClassInfo.nodeGroups));
        } catch (Exception e) {
        }
        // These assertions are checked only when the JVM runs with assertions enabled; otherwise a
        // null would surface as a NullPointerException on the next line.
        assert (project != null) : "project != null";
        assert (project.getNetworkPanel() != null) : "projectproject.getNetworkPanel() != null";
        assert (project.getNetworkPanel().linkList != null) : "project.getNetworkPanel().linkList != null";
        // The link-group selection submenu appears only when the panel holds at least one link.
        if ( project.getNetworkPanel().linkList.size() > 0 ) {
          try {
            this.add(createLinkGroupSelectMenu(project,model,gui,homeClassInfo.linkGroups));
          } catch (Exception e) {
          }
        }
        // A separator goes in only when at least one of the two assignment submenus below will be
        // added, so none is left dangling.
        if ( ( (selectedLinks.size() > 0 ) && homeClassInfo.linkGroups.size() > 0 ) ||
             ( (selectedNodesCount > 0) && homeClassInfo.nodeGroups.size() > 0) )
          this.addSeparator();
        if ( (selectedNodesCount > 0) && homeClassInfo.nodeGroups.size() > 0) {
          try {
            PUMenu assign_to_group = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Assign_to_group(gui, "/icons/20px/", null));
            assign_to_group.setFont((new JMenuItem()).getFont());
            // One entry per group defined in the model, in list order; the cast to NodeGroup
            // assumes every element of nodeGroups is one.
            for (int i=0; i<homeClassInfo.nodeGroups.size(); i++)
              assign_to_group.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_NodeGroup_to_assign(project,(NodeGroup)homeClassInfo.nodeGroups.get(i), "/icons/20px/", null)));
            // add "No group" menu item
            assign_to_group.addSeparator();
            // A synthetic group with id 0, the localized no-group label and color -1 lets the user
            // remove the group assignment of the selected nodes.
            assign_to_group.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_NodeGroup_to_assign(project,new NodeGroup(0,GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), -1), "/icons/20px/", null)));
            
            this.add(assign_to_group);
          } catch (Exception e) {
          }
        }
        assert (selectedLinks != null ) : "selectedLinks != null";
        assert (homeClassInfo != null ) : "homeClassInfo  != null";
        assert (homeClassInfo.linkGroups != null) : "homeClassInfo.linkGroups != null";
        // Mirrors the node-group assignment for links; the cast assumes every element of
        // linkGroups is a LinkGroup.
        if ( (selectedLinks.size() > 0) && homeClassInfo.linkGroups.size() > 0) {
          try {
            PUMenu assign_to_group = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Assign_to_link_group(gui, "/icons/20px/", null));
            assign_to_group.setFont((new JMenuItem()).getFont());
            for (int i=0; i<homeClassInfo.linkGroups.size(); i++)
              assign_to_group.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_LinkGroup_to_assign(project,(LinkGroup)homeClassInfo.linkGroups.get(i), "/icons/20px/", null)));
            // add "No group" menu item
            assign_to_group.addSeparator();
            // Same no-group entry as for nodes: id 0 and color -1.
            assign_to_group.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_LinkGroup_to_assign(project,new LinkGroup(0,GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), -1), "/icons/20px/", null)));
            this.add(assign_to_group);
          } catch (Exception e) {
          }
        }
      }
      // Snap-to-grid is offered for any selection; with more than one node the same action appears
      // again inside the Align submenu.
      if ( selectedNodesCount > 0 ) {
        this.addSeparator();
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(gui, "/icons/20px/", null)));
      }
      if ( selectedNodesCount > 1) {
        PUMenu align = new PUMenu(new GarverenGUIEventHandler.MENU_OPTIONS_AlignAction("/icons/20px/", null));
        align.setFont((new JMenuItem()).getFont());
        // The getInsets override is on the anonymous subclass of the action, not on the PopupItem,
        // and Insets takes top, left, bottom and right, so leftMargin fills the top position.
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction(gui, "/icons/20px/", null){
          public Insets getInsets() {
            return new Insets(PopupNetworkMenu.leftMargin,0,0,0);
          }
        }));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction(gui, "/icons/20px/", null){
          public Insets getInsets() {
            return new Insets(PopupNetworkMenu.leftMargin,0,0,0);
          }
        }));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction(gui, "/icons/20px/", null){
          public Insets getInsets() {
            return new Insets(PopupNetworkMenu.leftMargin,0,0,0);
          }
        }));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction(gui, "/icons/20px/", null){
          public Insets getInsets() {
            return new Insets(PopupNetworkMenu.leftMargin,0,0,0);
          }
        }));
        align.addSeparator();
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(gui, "/icons/20px/", null)));
        this.add(align);
      }
      
      // Built here but attached only under the condition further down, so entries collected for a
      // single node can still be dropped.
      PUMenu experienceFading = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_experience_fading_table_operations("/icons/20px/", null));
      
      // Single node
      if ( selectedNodesCount == 1 ) {
        this.addSeparator();
        Node node = selectedNodes.get(0);
        // Type 1 is handled through the DiscreteChanceNode API (experience and fading tables);
        // type 2 through ContinuousChanceNode (experience table only). Any other type adds nothing
        // here.
        int nodeType = homeClassInfo.getNodeType( node );
        if ( nodeType == 1 ) {
          boolean exp = false;
          boolean fad = false;
          // When the cast or the query fails, the error is shown, exp and fad stay false, and the
          // Add entries are offered.
          try {
            exp = ((COM.garveren.HAPI.DiscreteChanceNode)node.getAPINode()).hasExperienceTable();
            fad = ((COM.garveren.HAPI.DiscreteChanceNode)node.getAPINode()).hasFadingTable();
          } catch ( Exception e ) {
            new GarverenGUIError(e);
          }
          if ( exp ) experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Delete_experience_table(gui, "/icons/20px/", null) ) );
          else  experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table(gui, "/icons/20px/", null) ) );
          if ( fad ) experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Delete_fading_table(gui, "/icons/20px/", null) ) );
          else experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table(gui, "/icons/20px/", null) ) );
        }
        else if ( nodeType == 2 ) {
          boolean exp = false;
          try {
            exp = ((COM.garveren.HAPI.ContinuousChanceNode)node.getAPINode()).hasExperienceTable();
          } catch ( Exception e ) {
            new GarverenGUIError(e);
          }
          if ( exp ) experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Delete_experience_table(gui, "/icons/20px/", null) ) );
          else  experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table(gui, "/icons/20px/", null) ) );
        }
      }
      // More nodes
      else {
        // This branch also runs when no node is selected. The loop then does nothing, dn and cn
        // stay 0 and no entry is added.
        int dn = 0;
        int cn = 0;
        int un = 0;
        
        // The scan stops early once both a discrete (type 1) and a continuous (type 2) node are
        // seen. Example: types [1,1,2,1] stop after index 2. un is never set.
        for ( int k = 0 ; k < selectedNodes.size() && ( dn == 0 || cn == 0 ); k++ ) {
          int t = homeClassInfo.getNodeType( selectedNodes.get(k) );
          if ( t == 1 ) dn = 1;
          else if ( t == 2 ) cn = 1;
        }
        // True when any selected node already has an experience table, so Delete is offered along
        // with Add.
        boolean exp = nodesHaveExperience(selectedNodes);
        // For several nodes, entries appear only when at least one is discrete or continuous
        // chance; fading is always offered as an add-to-selected action.
        if ( dn != 0 || cn != 0 ) {
          this.addSeparator();
          if ( exp ) {
            experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Delete_experience_table(gui, "/icons/20px/", null) ) );
            experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table(gui, "/icons/20px/", null) ));
            experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_selected(gui, "/icons/20px/", null) ) );
          }
          else {
            experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_selected(gui, "/icons/20px/", null) ) );
            experienceFading.add(new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_selected(gui, "/icons/20px/", null) ) );
          }
        }
      }
      
      // The apply-to-all entries depend only on the model having nodes; the separator before them
      // is added only in the single-node case.
      if ( homeClassInfo.numberOfNodes > 0 ) {
        if ( selectedNodesCount == 1 ) experienceFading.addSeparator();
        experienceFading.add( new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_all(gui, "/icons/20px/", null) ) );
        experienceFading.add( new PopupItem( new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all(gui, "/icons/20px/", null) ) );
      }
      
      // Attached only when it can hold entries: after the all-nodes entries, or after the
      // single-node entries.
      if ( homeClassInfo.numberOfNodes > 0 || selectedNodesCount == 1 ) {
        this.add( experienceFading );
      }
      
      // Input, output, private
      if (model instanceof Class && selectedNodesCount > 0) {
        boolean canBeInput = true;
        boolean canBeOutput = true;
        boolean canBePrivate = true;
        for (Node node : selectedNodes) {
          canBeInput = canBeInput && GarverenGUIUtils.canBeInput(node);
          canBeOutput = canBeOutput && GarverenGUIUtils.canBeOutput(node);
          canBePrivate = canBePrivate && GarverenGUIUtils.canBePrivate(node);
        }
        if (canBeInput || canBeOutput || canBePrivate) {
          JMenu inOutPrivate = new JMenu(new GarverenGUIEventHandler.POPUP_MENU_Set_Input_Output("/icons/20px/", null));
          if (canBeInput)
            inOutPrivate.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Set_As_Input(selectedNodes, "/icons/20px/", null)));
          if (canBeOutput)
            inOutPrivate.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Set_As_Output(selectedNodes, "/icons/20px/", null)));
          if (canBePrivate)
            inOutPrivate.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Set_As_Private(selectedNodes, "/icons/20px/", null)));
          this.add(inOutPrivate);
        }
      }
      
      if (selectedNodesCount > 0) {
        // Set Type menu
        boolean canChangeType = true;
        // Switching between decision and chance requires that the panel holds no continuous nodes
        // and that every selected node is a discrete chance or discrete decision node that is
        // neither a temporal clone nor a temporal master.
        boolean canChangeNodeClass = !project.getNetworkPanel().containsContinuousNodes();
        for (Node node : selectedNodes) {
          canChangeType = canChangeType && node.canChangeType();
          canChangeNodeClass = canChangeNodeClass &&
          ((node instanceof DiscreteChanceNode) || (node instanceof DiscreteDecisionNode)) &&
          !node.isTemporalClone() && !node.isTemporalMaster();
        }
        if (canChangeType) {
          JMenu setSubMenu = new JMenu(new GarverenGUIEventHandler.MENU_EDIT_Set_Type("/icons/20px/", null));
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Type_LabelledAction("/icons/20px/", null)));
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Type_BooleanAction("/icons/20px/", null)));
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Type_NumberedAction("/icons/20px/", null)));
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Type_IntervalAction("/icons/20px/", null)));
          this.add(setSubMenu);
        }
        // The Node Class menu is always shown
        JMenu setSubMenu = new JMenu(new GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class("/icons/20px/", null));
        this.add(setSubMenu);
        setSubMenu.setEnabled(canChangeNodeClass);
        if (canChangeNodeClass) {
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_DecisionAction("/icons/20px/", null)));
          setSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_ChanceAction("/icons/20px/", null)));
        }
      }

      // temporal clone operations for object oriented modelling
      if (model instanceof Class && selectedNodesCount == 1) {
        Node node = selectedNodes.getFirst();
        // add temporal clone
        JMenuItem mi;
        // The single-node add entry is shown disabled when the node cannot get a temporal clone;
        // the add-all entry next to it is always enabled.
        this.add(mi = new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Add_Temporal_Clone("/icons/20px/", null)));
        if (!node.canCreateTemporalClone())
          mi.setEnabled(false);
        this.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Add_All_Temporal_Clone("/icons/20px/", null)));
        // show temporal clone or master
        try {
          // The clone is tested first, so a node with a clone gets Show Clone and never Show
          // Master.
          if (node.getGUITemporalClone() != null) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Show_Temporal_Clone("/icons/20px/", null)));
          }
          else if (node.getGUITemporalMaster() != null) {
            this.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_Show_Temporal_Master("/icons/20px/", null)));
          }
        }
        catch (ExceptionGarveren exception) {
          // A failure while looking up the clone or master is reported, and the menu is still
          // completed.
          new GarverenGUIError(exception);
        }
      }
      
      // Run mode
      if ( homeClassInfo.numberOfNodes > 0 ) {
        
        this.addSeparator();
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction(gui, "/icons/20px/", null)));
      }
      
      // Node Properties needs exactly one selected node; Network Properties is always the last
      // entry.
      this.addSeparator();
      
      // Node Properties
      if ( selectedNodesCount == 1 )
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(gui, "/icons/20px/", null)));
      
      this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(gui, "/icons/20px/", null)));
      
    }
    
    /**
     * Returns true at the first discrete or continuous chance node that has an experience table.
     * An empty list gives false. A node whose query throws is reported and skipped, so an error
     * never counts as having a table.
     */
    private boolean nodesHaveExperience( LinkedList<Node> nodes ) {
      for ( Node n : nodes ) {
        try {
          if ( n.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode && ((COM.garveren.HAPI.DiscreteChanceNode)n.getAPINode()).hasExperienceTable() )
            return true;
          if ( n.getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode && ((COM.garveren.HAPI.ContinuousChanceNode)n.getAPINode()).hasExperienceTable() )
            return true;
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
      return false;
    }
    
    
    /**
     * Builds the run-mode menu. Only the node selection is used; links and images play no part
     * here.
     */
    public void restructureForRunMode(NetworkModel model, LinkedList<Node> nodes) {
      JMenuItem item;
      PUMenu menu;
      NetworkInformation homeClassInfo = new NetworkInformation();
      int selectedNodesCount  = nodes.size();
      GarverenNetworkFrame project = gui.getSelectedNetworkFrame();
      NetworkPanel network = project.getNetworkPanel();
      int x=-1, y=-1;
      
      this.removeAll();
      
      homeClassInfo.evaluate(model);
      // True only when both utility checks pass; it later disables the measure submenu and the
      // junction tree entry. If a check throws, the exception is logged and the flag stays false.
      boolean disableMenuItemForLTOrJT = false;
      try {
        disableMenuItemForLTOrJT =
        GarverenGUIUtils.useBoyenKollerFull(model) && GarverenGUIUtils.canUseTriangulateDBN(project.getDomain());
      } catch (ExceptionGarveren e) {
        d.log(e);
      }
      
      // Monitor, timeslice, policy, d-separation and Markov blanket entries need at least one
      // selected node.
      if ( selectedNodesCount > 0 ) {
      if (!GarverenGUIUtils.containsInstanceNodes(nodes)) {
        // The item is created empty and then given an action built with the item itself, since the
        // action constructor takes the item as an argument. The second monitor entry, built with
        // true, appears only in a TraversalFrame.
        this.add(item = new PopupItem());
        item.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_WindowAction(item,gui,false,"/icons/20px/",item));
        if (project instanceof TraversalFrame) {
          this.add(item = new PopupItem());
          item.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_WindowAction(item,gui,true,"/icons/20px/",item));
        }
      }
      // Outside a traversal frame, the timeslice check uses this frame's domain.
      if (! (project instanceof TraversalFrame)) {
          try {
            if (GarverenGUIUtils.isDBNDomain(project.getDomain()) && !GarverenGUIUtils.containsInstanceNodes(nodes))
              this.add(new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction(gui, "/icons/20px/", null)));
          }
          catch (Exception exception) { d.log(exception);}
      }
        // IF in trace mode then ...
        else if (project instanceof TraversalFrame) {
            // In a traversal frame the check uses the domain of the initial network frame instead,
            // and it is skipped when that frame is null.
            try {
              GarverenNetworkFrame frame = gui.getInitialNetworkFrame();
              if (frame != null &&
                !GarverenGUIUtils.containsInstanceNodes(nodes) &&
                GarverenGUIUtils.isDBNDomain(frame.getDomain()))
                this.add(new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction(gui, "/icons/20px/", null)));
            }
            catch (Exception exception) { d.log(exception);}
        }
        
        // Policy entries appear when any selected node is a discrete decision node.
        boolean found = false;
        for (Node node : nodes) {
          if (node instanceof DiscreteDecisionNode) {
            found = true;
            break;
          }
        }
        if (found) {
          this.add(new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_WindowAction(gui,false, "/icons/20px/", null)));
          if (project instanceof TraversalFrame)
            this.add(new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_Show_Policy_WindowAction(gui,true, "/icons/20px/", null)));
        }
        
        // These entries follow the enabled state of the matching items in the main frame's network
        // menu.
        if (project.guiFrame.dSeparationNetworkMenuItem.isEnabled()) {
          this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_D_SeparationAction("/icons/20px/", null)));
        }
        if (project.guiFrame.markovBlanketNetworkMenuItem.isEnabled()) {
          this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_Markov_BlanketAction("/icons/20px/", null)));
        }
      }
      
      // Select All is always present in run mode, even with no selection.
      this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Select_AllAction(gui, "/icons/20px/", null)));
      this.addSeparator();
      
      // Exactly one node gets snap-to-grid directly; several nodes get it inside the Align
      // submenu.
      if (selectedNodesCount == 1) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(gui, "/icons/20px/", null)));
        this.addSeparator();
      }
      
      if ( selectedNodesCount > 1) {
        PUMenu align = new PUMenu(new GarverenGUIEventHandler.MENU_OPTIONS_AlignAction("/icons/20px/", null));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction(gui, "/icons/20px/", null)));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction(gui, "/icons/20px/", null)));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction(gui, "/icons/20px/", null)));
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction(gui, "/icons/20px/", null)));
        align.addSeparator();
        align.add(new PopupItem(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(gui, "/icons/20px/", null)));
        this.add(align);
      }
      
      // The two group menus share one try block. If the node-group menu fails, the link-group menu
      // and the separator are skipped too; if only the link-group menu fails, the node-group menu
      // stays but the separator is skipped. Failures are silent.
      try {
        menu = createNodeGroupSelectMenu(project,model,gui,homeClassInfo.nodeGroups);
        menu.setFont((new JMenuItem()).getFont());
        this.add(menu);
        menu = createLinkGroupSelectMenu(project,model,gui,homeClassInfo.linkGroups);
        menu.setFont((new JMenuItem()).getFont());
        this.add(menu);
        this.addSeparator();
      } catch (Exception e) {
      }
      
      // When disableMenuItemForLTOrJT is true, this submenu is added empty and disabled.
      JMenu showMeasureMenu = new JMenu(new GarverenGUIEventHandler.POPUP_MENU_show_mutual_information("/icons/20px/", null));
      if ( !disableMenuItemForLTOrJT ) {
        showMeasureMenu.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_edge_values_show_all(project.getNetworkPanel(), "/icons/20px/", null)));
        showMeasureMenu.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_edge_values_show_selected(project.getNetworkPanel(), "/icons/20px/", null)));
        
        JMenu widthSubMenu = new JMenu(new GarverenGUIEventHandler.POPUP_MENU_edge_values_width(project.getNetworkPanel(), "/icons/20px/", null));
        showMeasureMenu.add(widthSubMenu);
        widthSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_edge_values_symmetric_mutual_info(project.getNetworkPanel(), "/icons/20px/", null)));
        widthSubMenu.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_edge_values_mutual_info(project.getNetworkPanel(), "/icons/20px/", null)));
      
        showMeasureMenu.add(new JMenuItem(new GarverenGUIEventHandler.POPUP_MENU_edge_values_hide(project.getNetworkPanel(), "/icons/20px/", null)));
      }
      showMeasureMenu.setEnabled(!disableMenuItemForLTOrJT);
      this.add(showMeasureMenu);
      
      PopupItem junctionItem;
      // Disabled under the same condition as the measure submenu.
      this.add(junctionItem = new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_Show_JunctionTreeAction("/icons/20px/", null)));
      junctionItem.setEnabled(!disableMenuItemForLTOrJT);
      this.addSeparator();
      this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(gui, "/icons/20px/", null)));
      // Returning to edit mode is offered only outside a traversal frame.
      if (! (project instanceof TraversalFrame)) {
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_EditAction(gui, "/icons/20px/", null)));
      }
      
      this.addSeparator();
      
      // Adaptation and EM learning follow the enabled state of the main frame's own actions.
      boolean enableAdapt = project.guiFrame.adaptationNetworkMenuItem.getAction().isEnabled();
      boolean enableEM = project.guiFrame.emLearningNetworkMenuItem.getAction().isEnabled();
      PopupItem adaptItem;
      (adaptItem = new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(gui, "/icons/20px/", null))).setEnabled(enableAdapt);
      this.add(adaptItem);
      PopupItem emItem;
      (emItem = new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(gui, "/icons/20px/", null))).setEnabled(enableEM);
      this.add(emItem);
      
      // open trace mode
      if (selectedNodesCount == 1) {
        Node node = nodes.getFirst();
        if (node instanceof InstanceNode) {
          this.addSeparator();
          PopupItem traceMenuItem;
          this.add(traceMenuItem = new PopupItem(new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction("/icons/20px/", null)));
          traceMenuItem.setEnabled(!network.containsUncompiledChanges());
          
          this.add(item = new PopupItem(new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action( node, null )));
          item.setEnabled(false);
        }
        this.addSeparator();
        this.add(new PopupItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(gui, "/icons/20px/", null)));
      }
    }
    
    /**
     * Starts with six fixed entries tagged with negative ids -1 to -5 and -8, each colored by
     * getLinkColor from a key and a default string. The model's own groups follow after a
     * separator, in list order. Any ExceptionGarveren goes to the caller, which drops the whole
     * submenu.
     */
    private static  PUMenu createNodeGroupSelectMenu( GarverenNetworkFrame project,
    NetworkModel model, GarverenGUIFrame gui,
    LinkedList<ColorGroup> groups ) throws ExceptionGarveren {
      PUMenu menu = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Select_group(gui,"POPUP_MENU_Select_group_LONG_DESC","POPUPDRAWMENU_Select_group", "/icons/20px/", null));
      menu.setFont( (new JMenuItem() ).getFont() );
      int dc = GarverenGUIUtils.getLinkColor(model, "HR_Color_DiscreteChance", "16");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-1,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"),dc), "/icons/20px/", null)));
      int cn = GarverenGUIUtils.getLinkColor(model, "HR_Color_ContinuousChance", "48");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-2,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"),cn), "/icons/20px/", null)));
      int un = GarverenGUIUtils.getLinkColor(model, "HR_Color_Utility", "36");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-3,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"),un), "/icons/20px/", null)));
      int dcn = GarverenGUIUtils.getLinkColor(model, "HR_Color_Decision", "17");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-4,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), dcn), "/icons/20px/", null)));
      int in = GarverenGUIUtils.getLinkColor(model, "HR_Color_Interface", "21");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-5,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), in), "/icons/20px/", null)));
      int fn = GarverenGUIUtils.getLinkColor(model, "HR_Color_Function", "4");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new NodeGroup(-8,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"),fn), "/icons/20px/", null)));
      if ( groups.size() > 0 ) {
        menu.addSeparator();
        for ( ColorGroup node_g : groups )
          menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,node_g, "/icons/20px/", null)));
      }
      return menu;
    }
    
    /**
     * Same layout as the node version, with five fixed link entries tagged -1 to -5, each built
     * from its own key and the same default string, followed by the model's link groups.
     */
    private static  PUMenu createLinkGroupSelectMenu( GarverenNetworkFrame project,
    NetworkModel model, GarverenGUIFrame gui,
    LinkedList<ColorGroup> groups ) throws ExceptionGarveren {
      PUMenu menu = new PUMenu(new GarverenGUIEventHandler.POPUP_MENU_Select_group(gui,"POPUP_MENU_Select_link_group_LONG_DESC","POPUPDRAWMENU_Select_LinkGroup", "/icons/20px/", null));
      menu.setFont( (new JMenuItem() ).getFont() );
      int ia = GarverenGUIUtils.getLinkColor(model, "HR_Information_Arc", "63");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new LinkGroup(-1,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_information_arc"),ia), "/icons/20px/", null)));
      int bl = GarverenGUIUtils.getLinkColor(model, "HR_Binding_Link", "63");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new LinkGroup(-2,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_binding_link"),bl), "/icons/20px/", null)));
      int fl = GarverenGUIUtils.getLinkColor(model, "HR_Functional_Link", "63");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new LinkGroup(-3,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_functional_link"),fl), "/icons/20px/", null)));
      int pl = GarverenGUIUtils.getLinkColor(model, "HR_Probabilistic_Link", "63");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new LinkGroup(-4,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_probabilistic_link"),pl), "/icons/20px/", null)));
      int ul = GarverenGUIUtils.getLinkColor(model, "HR_Utility_Link", "63");
      menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,new LinkGroup(-5,
      GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_link"),ul), "/icons/20px/", null)));
      if ( groups.size() > 0 ) {
        menu.addSeparator();
        for ( ColorGroup link_g : groups )
          menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Group_to_select(project,link_g, "/icons/20px/", null)));
      }
      return menu;
    }
    
    /**
     * Menu of candidate classes. The JMenu constructor suits the instances=true mode, where
     * entries go into that outer menu. The InstanceNode constructor suits the replace mode, where
     * entries go into this menu itself and carry the instance. size counts the entries created.
     */
    private class PopupClassesList extends JLongMenu {
      
      int size;
      JMenu menu;
      
      InstanceNode instance = null;
      
      public PopupClassesList (Action a, JMenu menu ) {
        super(a);
        this.menu = menu;
        size = 0;
      }
      
      public PopupClassesList (Action a, InstanceNode instance ) {
        super(a);
        this.menu = null;
        this.instance = instance;
        size = 0;
      }
      
      /**
       * Wraps one class in a list and runs the instances mode, which adds entries to the outer
       * menu.
       */
      public void orderClasses( Class homeClass ) {
        LinkedList<Class> ll = new LinkedList<Class>();
        ll.add(homeClass);
        orderClasses(ll,true);
      }
      
      /**
       * Both the home class and the current instance class are listed, so neither can be offered
       * as a replacement. Classes that GarverenGUIUtils.containsInstanceOf reports for either one are
       * also left out.
       */
      public void orderClasses( InstanceNode instance ) throws ExceptionGarveren {
        // Both the home class and the current instance class are listed, so neither can be offered
        // as a replacement. Classes that GarverenGUIUtils.containsInstanceOf reports for either
        // one are also left out.
        LinkedList<Class> ll = new LinkedList<Class>();
        ll.add( instance.getHomeClass() );
        ll.add( ((COM.garveren.HAPI.InstanceNode)instance.getAPINode()).getInstanceClass() );
        orderClasses(ll,false);
      }
      
      /**
       * Only the first class in ll sets the continuous and decision reference flags; every class
       * in ll is used for the equality and containment tests.
       */
      public void orderClasses(LinkedList<Class> ll, boolean instances) {
        NetworkInformation mainClassInfo = new NetworkInformation();
        NetworkInformation classInfo = new NetworkInformation();
        classInfo.evaluate(ll.getFirst());
        
        LinkedList<Class> allCompatibleClass = new LinkedList<Class>();
        // Candidates are the home classes of all open network frames, one per frame.
        for (GarverenNetworkFrame net : GarverenGUIFrame.getNetworkFrames()) {
          Class candidate = net.getNetworkPanel().getHomeClass();
          mainClassInfo.evaluate( candidate );
          // skip classes whose continuous/decision kind is incompatible
          if (  ((classInfo.isContinuous || classInfo.isDecision) &&
          (mainClassInfo.isContinuous || mainClassInfo.isDecision) &&
            (!((classInfo.isContinuous == mainClassInfo.isContinuous) && (classInfo.isDecision == mainClassInfo.isDecision)))
              ) ) continue;
          // A candidate survives only if it is non-null, differs from every listed class and
          // contains no instance of any of them.
          boolean compatible = true;
          for (Class test: ll) {
            compatible = compatible && (candidate != null && !candidate.equals( test ) && !GarverenGUIUtils.containsInstanceOf(candidate,test)) ;
          }
          if ( compatible ) {
            allCompatibleClass.add(candidate);
          }
        }
        GarverenNetworkFrame project = gui.getSelectedNetworkFrame();
        // Sorted by name; if reading a name throws, the comparator returns -1 for that pair.
        Collections.sort(allCompatibleClass, new Comparator<Class>() {
          public int compare( Class c1, Class c2 ) {
            try {
              return(c1.getName().compareTo(c2.getName()));
            } catch ( Exception e ) {
              return -1;
            }
          }
        });
        for ( Class c1 : allCompatibleClass ) {
          // If reading the name fails, the error is shown and the entry is still added, with a
          // null label.
          String text = null;
          try {
            text = c1.getName();
          } catch (Exception e) {
            new GarverenGUIError(e);
          }
          if (instances)
            menu.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_instance_class(project,c1,text, "/icons/20px/", null)));
          else
            this.add(new PopupItem(new GarverenGUIEventHandler.POPUP_MENU_Replace_ClassAction(project,instance,c1,text, "/icons/20px/", null)));
          // Counts every entry added, whichever menu received it; getClassCount reports this
          // number.
          size++;
        }
      }
      
      public int getClassCount() { return size; }
      
    }
    
    
    /**
     * Plain JMenuItem subclass used for most entries; the no-argument constructor lets an action
     * be attached later with setAction.
     */
    public static class PopupItem extends JMenuItem {
      
      public PopupItem() {
      }

      public PopupItem( Action a ) {
        super( a );
      }
    }
    
    /**
     * JLongMenu wrapper used for the submenus of this popup; it only passes the action to the
     * parent constructor.
     */
    private static class PUMenu extends JLongMenu {
      public PUMenu( Action a ) {
        super(a);
      }
    }
    
  }
