package COM.garveren.HGUI;
import COM.garveren.HAPI.NodeList;
import java.awt.Point;
import java.awt.event.ActionEvent;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.tree.TreePath;

/**
 * Holds the View and Network menu actions as nested classes. Each actionPerformed first passes the
 * event to GarverenAction and returns at once if the help key was held. A help request therefore
 * never changes the network view.
 */
public class GarverenGUIEventHandler {

  protected GarverenGUIFrame            guiFrame;
  protected GarverenNetworkFrame        projectFrame;



/**
 * Internal class for a Menu View->Toggle Belief Bar menu item
 */
  static class MENU_VIEW_Toggle_Belief_BarAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame;

    /**
     *   Constructor for MENU_VIEW_Toggle_Belief_BarAction
     * @param projectFrame
     *                        a network window
     * @param iconLocation
     *                        a string denoting location of icon image
     * @param guiElement
     *                        a GUI element
     */
    public MENU_VIEW_Toggle_Belief_BarAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.SHOW_BARS.getValue()), GarverenHelpConstants.HELP_FILE_toggle_node_list, guiElement);
      this.projectFrame = projectFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      // A frame given to the constructor wins. When it is null, the action works on whatever
      // network window is selected at the time of the event.
      GarverenNetworkFrame pf = projectFrame;
      if (pf == null)
        pf = Garveren.mainFrame.getSelectedNetworkFrame();

      // With no frame at all, nothing is toggled and no status message is written.
      if (pf == null) {
        // no project in view
        return;
      }

      // toggle belief bar
      boolean wasOff = !pf.isBeliefBarsShown();
      if (wasOff) {
        pf.enableBeliefBar();
      } else {
        pf.disableBeliefBar();
      }

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Expand Node List menu item
 */
  static class MENU_VIEW_Expand_Node_ListAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;

    /**
     *   Constructor for MENU_VIEW_Expand_Node_ListAction
     * @param guiFrame
     *                      GARVEREN main program panel
     * @param iconLocation
     *                      a string denoting location of icon image
     * @param guiElement
     *                      a GUI element
     */
    public MENU_VIEW_Expand_Node_ListAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPAND.getValue()),
          GarverenHelpConstants.HELP_FILE_expand_node_list, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
    }

    /**
     *   Constructor for MENU_VIEW_Expand_Node_ListAction
     * @param projectFrame
     *                        a network window
     * @param iconLocation
     *                        a string denoting location of icon image
     * @param guiElement
     *                        a GUI element
     */
    public MENU_VIEW_Expand_Node_ListAction(GarverenNetworkFrame projectFrame, String iconLocation,
        JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPAND.getValue()),
          GarverenHelpConstants.HELP_FILE_expand_node_list, guiElement);
      this.projectFrame = projectFrame;
      guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      // While the menu is minimized the action does nothing.
      if (guiFrame.menuIsMinimized())
        return;
      // The frame given to the constructor is replaced by the selected window on every event. The
      // constructor's frame only supplies guiFrame, so expanding always applies to the window in
      // view.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      projectFrame.beliefBars.expandTree();

      projectFrame.getNetworkPanel().updateButtonAndMenuStates();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Collapse Node List menu item
 */
  static class MENU_VIEW_Collapse_Node_ListAction extends GarverenAction {


    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;
    
    /**
     *   Constructor for MENU_VIEW_Collapse_Node_ListAction
     * @param guiFrame
     *                      GARVEREN main program panel
     * @param iconLocation
     *                      a string denoting location of icon image
     * @param guiElement
     *                      a GUI element
     */
    public MENU_VIEW_Collapse_Node_ListAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()),
          GarverenHelpConstants.HELP_FILE_unexpand_node_list, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    /**
     *   Constructor for MENU_VIEW_Collapse_Node_ListAction
     * @param projectFrame
     *                       a network window
     * @param iconLocation
     *                       a string denoting location of icon image
     * @param objectToToggle
     *                       a GUI element
     */
    public MENU_VIEW_Collapse_Node_ListAction(GarverenNetworkFrame projectFrame, String iconLocation,
        JComponent objectToToggle) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()),
          GarverenHelpConstants.HELP_FILE_unexpand_node_list, objectToToggle);
      this.projectFrame = projectFrame;
      this.guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;
      // As with Expand, the selected window is used, not the frame given to the constructor.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      projectFrame.beliefBars.collapseTree();

      projectFrame.getNetworkPanel().updateButtonAndMenuStates();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Toggle Private Nodes menu item
 */
  static class MENU_VIEW_TogglePrivateNodes_Action extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    Node                node         = null;

    public MENU_VIEW_TogglePrivateNodes_Action(String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_TogglePrivateNodes"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.PRIVATE.getValue()), GarverenHelpConstants.HELP_FILE_toggle_private_nodes, guiElement);
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_TogglePrivateNodes_LONG_DESC"));
    }
    /**
     * Binds the action to one node and uses the 20px icon set.
     */
    public MENU_VIEW_TogglePrivateNodes_Action(Node node, JComponent guiElement) {
      this("/icons/20px/", guiElement);
      this.node = node;
    }
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      projectFrame = Garveren.mainFrame.getSelectedNetworkFrame();

      // Selecting the bound node first makes the toggle below apply to it and not to the earlier
      // tree selection.
      if (node != null) {
        projectFrame.beliefBars.setSelectedNode(node.getAPINode());
      }

      try {
        // The current setting for the selected node is read and stored negated, so each call flips
        // it.
        projectFrame.beliefBars.showPrivateForSelected(!projectFrame.beliefBars.showPrivateForSelected());
        resultDescToStatusBar(this);
      } catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Lock Evidence menu item
 */
  static class MENU_VIEW_Lock_EvidenceAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;
    
    public MENU_VIEW_Lock_EvidenceAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.LOCK_EVIDENCE.getValue()), GarverenHelpConstants.HELP_FILE_lock_evidence, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }
    public MENU_VIEW_Lock_EvidenceAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.LOCK_EVIDENCE.getValue()), GarverenHelpConstants.HELP_FILE_lock_evidence, guiElement);
      this.projectFrame = projectFrame;
      guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;
      // The button is set to the negation of the old flag before the flag is flipped. After both
      // steps, button and flag agree on the new state. Swapping the two lines would leave the
      // button showing the old state.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      ((JToggleButton) projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence")))
          .setSelected(!projectFrame.evidenceIsLocked);
      projectFrame.evidenceIsLocked = !projectFrame.evidenceIsLocked;
      // Monitors and the left panel are redrawn so they reflect the new lock state.
      projectFrame.runModePanel.getLeftComponent().repaint();
      projectFrame.getNetworkPanel().updateMonitors();
      // The long description now matches the state just entered, which keeps the next status
      // message in step with the button.
      if (projectFrame.evidenceIsLocked) {
        putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
      } else {
        putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
      }

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Unlock Evidence menu item
 */
  static class MENU_VIEW_Unlock_EvidenceAction extends GarverenAction {

    /** the network window */
    GarverenNetworkFrame   projectFrame;

    /**
     *   Creates a MENU_VIEW_Unlock_EvidenceAction for a certain network window
     * @param projectFrame
     *                   a container for (a canvas showing) the network
     * @param iconLocation
     *                     a string denoting location of icon image
     * @param guiElement
     *                     a GUI element
     */
    public MENU_VIEW_Unlock_EvidenceAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), null, guiElement);
      this.projectFrame = projectFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
    }

    /**
     * Unlocks unconditionally, whatever the current state, and clears the Lock Evidence button so
     * it matches.
     */
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);
      if (super.isHelpKeyPressed())
        return;

      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence")).setSelected(false);
      projectFrame.evidenceIsLocked = false;
      projectFrame.runModePanel.getLeftComponent().repaint();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Show Policy Window menu item
 */
  static class MENU_VIEW_Show_Policy_WindowAction extends GarverenAction {

    GarverenGUIFrame       guiFrame;
    boolean             showInMain;

    public MENU_VIEW_Show_Policy_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconLocation, JComponent guiElement) {
      super(showInMain?
             GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_Main"):
             GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window"),
            GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EMPTY.getValue()),
            null,
            guiElement);
      this.guiFrame = guiFrame;
      this.showInMain = showInMain;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;
      

      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();

        // In a traversal window the policy is shown in the root network's panel. Each selected
        // node is looked up in the belief-bar tree by its title.
        if (showInMain && (networkFrame instanceof TraversalFrame)) {
          // show instance policy in top level diagram
          for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
            TreePath treePath = networkFrame.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
            if (treePath != null) {
              // The last path component is the BeliefBarNode holding the API node for this title.
              COM.garveren.HAPI.Node thisNode = ((BeliefBarNode) (treePath.getPathComponent(treePath.getPathCount() - 1))).node;
              if (thisNode == null)
                return;
              ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().showInstancePolicy(thisNode);
            }
          }
        } else {
          networkFrame.getNetworkPanel().showPolicies();
        }
        resultDescToStatusBar(this);
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Show Decision Utilities menu item
 */
  static class MENU_VIEW_Show_Decision_UtilitiesAction extends GarverenAction {


    GarverenGUIFrame        guiFrame;

    public MENU_VIEW_Show_Decision_UtilitiesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Show_Decision_Utilities"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), null, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Decision_Utilities_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;


      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
        // With no node selected nothing opens and no status message is written.
        COM.garveren.HAPI.Node node = networkFrame.getBeliefBarPanel().getSelectedNode();
        if (node != null) {
          // The selected node is cast to a discrete decision node. A node of any other kind throws
          // here, and the catch below reports it through GarverenGUIError.
          GarverenAnalysisDialog dialog = new DecisionUtilitiesDialog(networkFrame, (COM.garveren.HAPI.DiscreteDecisionNode) node);
          GarverenGUIUtils.centerComponent(networkFrame, dialog);
          dialog.setVisible(true);
          resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(node));
        }
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }


/**
 * Internal class for a Menu Network->Decision Sensitivity Analysis menu item
 */
  static class MENU_NETWORK_Decision_SensitivityAction extends GarverenAction {


    GarverenGUIFrame       guiFrame;

    public MENU_NETWORK_Decision_SensitivityAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_DecisionSensitivity, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis_LONG_DESC"));

    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;


      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
        COM.garveren.HAPI.Node node = networkFrame.getBeliefBarPanel().getSelectedNode();
        if (node != null) {
          // Same rule as Show Decision Utilities: only a discrete decision node gets past this
          // cast.
          GarverenAnalysisDialog dialog = new DecisionSensitivityDialog(networkFrame, (COM.garveren.HAPI.DiscreteDecisionNode) node);
          GarverenGUIUtils.centerComponent(networkFrame, dialog);
          dialog.setVisible(true);
          resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(node));
        }
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Show Monitor Window menu item
 */
  static class MENU_VIEW_Show_Monitor_WindowAction extends GarverenAction {

    boolean             show = true; // whether the next action shows the monitors (otherwise it closes them)
    GarverenGUIFrame       guiFrame;
    boolean             showInMain;
    JMenuItem           showMonitorMenuItem;

    public MENU_VIEW_Show_Monitor_WindowAction(JMenuItem showMonitorMenuItem, GarverenGUIFrame guiFrame, boolean showInMain, String iconLocation,
        JComponent guiElement) {
      super(showInMain?
              GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_Main"):
              GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"),
            GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EMPTY.getValue()),
            GarverenHelpConstants.HELP_FILE_monitors,
            guiElement);
      this.guiFrame = guiFrame;
      this.showInMain = showInMain;
      this.showMonitorMenuItem = showMonitorMenuItem;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;

      // The show flag decides the direction of this call. Temporal networks are tested before
      // traversal windows, so a temporal network is always handled by the combined-monitor path.
      if (show) {
        try {
          GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
          
          // is it a true temporal network
          if ((GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome())))  { 
            
            BeliefBarPanel beliefBarPanel = networkFrame.getBeliefBarPanel();

            // An empty selection returns before the flag or the menu item changes, so the next
            // call tries to show again.
            if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
              return;

            // get the selected nodes
            for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
              COM.garveren.HAPI.Node masterNode = node.getAPINode();

              // get domain node (could be clone)
              COM.garveren.HAPI.Node domainNode = beliefBarPanel.getDomainNodeFor(masterNode);
              
              // skip if clone
              if (masterNode.getTemporalMaster() != null)
                continue;
              
              if (domainNode != null) {
                // get all clones in time slices
                NodeList timeSlices = GarverenGUIUtils.getDBNNodesForAllSlices(domainNode);
                // show in one monitor
                Point point = new Point(node.getX(),node.getY());
                networkFrame.getNetworkPanel().showInstanceMonitorsInOneMonitor(timeSlices, point, node);
              }
            }
          } else {
            // not a real temporal network 
            if (showInMain && (networkFrame instanceof TraversalFrame)) {
              // In a traversal window the monitors open in the root network's panel, one per
              // selected node found in the belief-bar tree.
              if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
                return;
              for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
                TreePath treePath = networkFrame.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
                if (treePath != null) {
                  COM.garveren.HAPI.Node thisNode = ((BeliefBarNode) (treePath.getPathComponent(treePath.getPathCount() - 1))).node;
                  // A tree entry without an API node is passed over, and the remaining selected
                  // nodes are still handled.
                  if (thisNode == null)
                    continue;
                  ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().showInstanceMonitor(thisNode);
                }
              }
            } else {
              if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
                return;
              networkFrame.getNetworkPanel().showMonitors();
            }
          }
          resultDescToStatusBar(this);
          // The menu item is marked selected only after the monitors were shown without an
          // exception reaching this point.
          showMonitorMenuItem.setSelected(true);
        }
        catch (Exception exp) {
          new GarverenGUIError(exp);
        }
      } else {
        try {
          GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();

          // is it a true temporal network
          if ((GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome()))) { 
            
            if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
              return;
            networkFrame.getNetworkPanel().closeMonitors();
          } else {
            
            if (showInMain && (networkFrame instanceof TraversalFrame)) {
              // For a traversal window, the selection checked is the root panel's, since that is
              // where its monitors were opened.
              if (((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().selectedNodes.size() == 0)
              return;
              ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().closeMonitors();
            } else {
              networkFrame.getNetworkPanel().closeMonitors();
            }
          }
        
          resultDescToStatusBar(this);
        }
          catch (Exception exp) {
              new GarverenGUIError(exp);
              // On failure this returns before the menu item and the flag change, so the next call
              // tries to close again.
              return;
            }
        showMonitorMenuItem.setSelected(false);
      }
      // The flag flips only when the action reaches this line. Every early return leaves it
      // unchanged.
      show = !show;
    }
  }
}
