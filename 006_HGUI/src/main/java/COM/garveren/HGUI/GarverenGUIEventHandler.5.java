/*
 * Swing menu actions for the view, network and window menus, nested as static classes in one
 * holder class. Each action reads its label, icon and long description once, at construction. Each
 * command action then works on the selected project frame, looked up again on every click. That
 * lookup goes either through the GarverenGUIFrame handed to the constructor (its desktop's
 * selected frame cast to GarverenProjectFrame) or through the static Garveren.mainFrame. Most
 * handlers wrap failures in a new GarverenGUIError and report success through
 * resultDescToStatusBar; a few label-only classes serve as submenu headers.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Menu action classes for the view, network and window menus, each of which
 * runs a command on the current project frame and reports the result to the
 * status bar.
 */
public class GarverenGUIEventHandler {
  /**
   * The nested action classes are static, so they cannot read this field; each one that needs a
   * frame keeps its own reference instead.
   */
  protected GarverenGUIFrame guiFrame;

  /**
   * Menu command to collapse all instance nodes of the current project frame.
   */
  static class MENU_VIEW_Collapse_Instance_Nodes_Action extends GarverenAction {
        /**
         * Kept so the selected internal frame can be looked up at click time rather than fixed
         * when the menu is built.
         */
        GarverenGUIFrame frame;
        public MENU_VIEW_Collapse_Instance_Nodes_Action(GarverenGUIFrame f){
            // The icon is loaded through the system class loader; actions with no specific icon
            // use empty.gif.
            super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            frame = f;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes__LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            // If no internal frame is selected, or the selected one is not a GarverenProjectFrame,
            // the cast chain throws. The catch below then reports it, and the status bar is left
            // untouched.
            try{
                ((GarverenProjectFrame)frame.desktop.getSelectedFrame()).getNetworkPanel().collapseInstanceNodes();
                // Reached only when the collapse returned normally, so the status bar never
                // reports a command that failed.
                resultDescToStatusBar(this);
            }
            catch(Exception ex){new GarverenGUIError(ex);}
        }
  }

  /**
   * Menu command to expand all instance nodes of the current project frame.
   */
  static class MENU_VIEW_Expand_Instance_Nodes_Action extends GarverenAction {
        GarverenGUIFrame frame;
        public MENU_VIEW_Expand_Instance_Nodes_Action(GarverenGUIFrame f){
            super(GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            frame = f;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes__LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            // Same pattern as the collapse action: the frame is resolved per click and any failure
            // skips the status bar write.
            try{
                ((GarverenProjectFrame)frame.desktop.getSelectedFrame()).getNetworkPanel().expandInstanceNodes();
                resultDescToStatusBar(this);
            }
            catch(Exception ex){new GarverenGUIError(ex);}
        }
  }

  /**
   * Menu command to toggle the project frame information pane (log window).
   */
  static class MENU_VIEW_InformationAction extends GarverenAction {
      GarverenGUIFrame frame;
      public MENU_VIEW_InformationAction(GarverenGUIFrame f){
          super(GarverenGUIConstants.get("MENU_VIEW_Information"), new ImageIcon(ClassLoader.getSystemResource("icons/information.gif")));
          frame = f;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          // toggleLogPane flips the pane's visibility, so the one menu item both opens and closes
          // the log pane.
          try{
          ((GarverenProjectFrame)frame.desktop.getSelectedFrame()).toggleLogPane();
          resultDescToStatusBar(this);
          }catch(Exception ex){new GarverenGUIError(ex);}
      }
  }

    /**
     * Menu command to show or hide the node locator of the selected project frame.
     */
    static class MENU_VIEW_Node_LocatorAction extends GarverenAction {

        /**
         * Takes no frame argument; the click acts on whatever project frame Garveren.mainFrame
         * reports as selected at that moment.
         */
        public MENU_VIEW_Node_LocatorAction(){
            // The menu label set here is replaced by setMark whenever the mark changes.
            super(GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Node_Locator_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            // The locator is shown when the mark is false and hidden when it is true. Starting
            // with mark false, a click calls showNodeLocator(true), sets mark to true and switches
            // the label to the Hide text. A second click reverses both.
            Garveren.mainFrame.getSelectedProjectFrame().showNodeLocator(!getMark());
            // The mark must be read for the show call before it is flipped. With no try block, an
            // exception from showNodeLocator leaves the mark and label unchanged and propagates to
            // the caller.
            setMark(!getMark());
            resultDescToStatusBar(this);
        }

    	/**
    	 * True after this action last showed the locator, false after it last hid it.
    	 */
    	private boolean mark = false;

    	public boolean getMark(){
    	    return mark;
    	}

        /** Sets the mark and updates the menu item name to match it. */
        public void setMark(boolean newMark){
            // Skips the putValue call when the mark already has the requested value.
            if(mark == newMark) return;
            mark = newMark;
            // The label always offers the opposite of the current state: Hide while shown, Show
            // while hidden.
            putValue(Action.NAME, mark ?
                                  GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide") :
                                  GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Show"));
        }
    }

  /**
   * Menu command to show a NetworkInformationPane for the domain, centered on the main frame.
   */
    static class WIZARD_LogFileAction extends GarverenAction {
        /**
         * Fixed at construction, unlike the frame-based actions, so every click opens a pane for
         * the same domain.
         */
        Domain dom;
        public WIZARD_LogFileAction(Domain dom){
            // Reuses the label and description keys of the view Information action.
            super(GarverenGUIConstants.get("MENU_VIEW_Information"), new ImageIcon(ClassLoader.getSystemResource("icons/information.gif")));
            this.dom = dom;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            try{
            GarverenGUIFrame f = Garveren.mainFrame;
            // The dialog title comes from the Learning_Tip key, not from the Information key used
            // for the menu label.
            String dname = GarverenGUIConstants.get("MENU_WIZARDS_Learning_Tip");
            NetworkInformationPane dialog = new NetworkInformationPane(dname, dom);
            // Centres on the main frame using the dialog's preferred size. For a frame at x=100
            // with width 800 and a dialog 200 wide: 100 + (400 - 100) = 400. The int cast drops
            // any fraction left by the double division.
            dialog.setLocation((int)(f.getX()+(f.getWidth()/2 - dialog.getPreferredSize().getWidth()/2)),
                               (int)(f.getY()+(f.getHeight()/2 - dialog.getPreferredSize().getHeight()/2)));
            // Packing after setLocation keeps the computed position while sizing the dialog for
            // display.
            dialog.pack();
            dialog.setVisible(true);
            resultDescToStatusBar(this);
            }catch(Exception ex){new GarverenGUIError(ex);}
        }
    }

  /**
   * Menu command to initialize the network of the current project frame.
   */
  static class MENU_NETWORK_InitializeAction extends GarverenAction {
      /**
       * Supplies the desktop whose selected frame is resolved on each click.
       */
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_InitializeAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Initialize"), new ImageIcon(ClassLoader.getSystemResource("icons/initialize.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Initialize_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          // The frame cast and panel lookup sit outside the try. A missing or non-project selected
          // frame therefore escapes this handler instead of being shown through GarverenGUIError.
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
            try{
                // The belief bars are initialised first. The repaint then reaches the graph
                // through Garveren.mainFrame, not through guiFrame.
                b.initialize();
                Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
            }
            catch(Exception ex){new GarverenGUIError(ex);}
            // Sits after the catch, so the status bar is written whether or not initialize
            // succeeded.
            resultDescToStatusBar(this);
        }
  }
  /**
   * Carries only a label and icon for the propagation submenu and defines no actionPerformed of
   * its own.
   */
  static class MENU_NETWORK_Propagation extends GarverenAction {
      public MENU_NETWORK_Propagation() {
        super(GarverenGUIConstants.get("MENU_NETWORK_Propagation_Menu"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
      }
  }
  /**
   * Menu command to propagate the network of the current project frame using a sum
   * normal propagation step.
   */
  static class MENU_NETWORK_Prop_Sum_NormalAction extends GarverenAction {
      /**
       * The four propagation actions differ only in the two Domain constants passed to propagate:
       * sum or max equilibrium, and normal or fast-retraction evidence mode.
       */
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Prop_Sum_NormalAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"), new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          // As in the initialize action, the cast and panel lookup run outside the try.
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          // Only the HAPI message is shown for ExceptionGarveren, while other exceptions are passed
          // whole. Unlike most actions here, nothing is written to the status bar on success.
          try { b.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL); }
          catch(ExceptionObjectNotAlive ex){new GarverenGUIError(ex);}
          catch(ExceptionGarveren ex){new GarverenGUIError(ex.getMessage());}
          catch(Exception ex){new GarverenGUIError(ex);}
      }
  }
  /**
   * Max equilibrium with normal evidence mode; the error handling matches the sum-normal action.
   */
  static class MENU_NETWORK_Prop_Max_NormalAction extends GarverenAction {
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Prop_Max_NormalAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"), new ImageIcon(ClassLoader.getSystemResource("icons/propmaxnormal.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          try { b.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_NORMAL); }
          catch(ExceptionObjectNotAlive ex){new GarverenGUIError(ex);}
          catch(ExceptionGarveren ex){new GarverenGUIError(ex.getMessage());}
          catch(Exception ex){new GarverenGUIError(ex);}
      }
  }
  /**
   * Sum equilibrium with fast-retraction evidence mode.
   */
  static class MENU_NETWORK_Prop_Sum_Fast_RetractAction extends GarverenAction {
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Prop_Sum_Fast_RetractAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"), new ImageIcon(ClassLoader.getSystemResource("icons/propsumfastretract.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          try {b.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_FAST_RETRACTION); }
          catch(ExceptionObjectNotAlive ex){new GarverenGUIError(ex);}
          catch(ExceptionGarveren ex){new GarverenGUIError(ex.getMessage());}
          catch(Exception ex){new GarverenGUIError(ex);}
      }
  }
  /**
   * Max equilibrium with fast-retraction evidence mode.
   */
  static class MENU_NETWORK_Prop_Max_Fast_RetractAction extends GarverenAction {
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Prop_Max_Fast_RetractAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"), new ImageIcon(ClassLoader.getSystemResource("icons/propmaxfastretract.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          try { b.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_FAST_RETRACTION); }
          catch(ExceptionObjectNotAlive ex){new GarverenGUIError(ex);}
          catch(ExceptionGarveren ex){new GarverenGUIError(ex.getMessage());}
          catch(Exception ex){new GarverenGUIError(ex);}
      }
  }
  /**
   * Opens a likelihood entry panel for the selected discrete node, then refreshes both views.
   */
  static class MENU_NETWORK_Enter_LikelihoodAction extends GarverenAction {
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Enter_LikelihoodAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"), new ImageIcon(ClassLoader.getSystemResource("icons/enterlikelihood.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          // There is no try in this handler, so a selected node that is not a DiscreteChanceNode
          // makes the cast throw out of actionPerformed.
          COM.garveren.HAPI.DiscreteChanceNode cn = (COM.garveren.HAPI.DiscreteChanceNode)b.getSelectedNode();
          // The panel is created only for its effect and its reference is discarded. The steps
          // below run once the constructor returns.
          new InsertLikelihoodPanel(cn);
          // Propagates only if the panel left the network needing it. Afterwards both the belief
          // bars and the network graph are repainted so each shows the new state.
          b.propagateIfNecessary();
          b.repaint();
          ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();
          resultDescToStatusBar(this);
        }
  }
  static class MENU_NETWORK_Node_Report_BeliefsAction extends GarverenAction {
      GarverenGUIFrame guiFrame;
      public MENU_NETWORK_Node_Report_BeliefsAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
          COM.garveren.HAPI.Node n = b.getSelectedNode();
        // Failures show only the exception message. The status bar is written after the catch, so
        // it also appears on failure.
        try{n.reportBeliefs(n);}
            catch(Exception ex){new GarverenGUIError(ex.getMessage());}
            resultDescToStatusBar(this);
        }
  }
  /**
   * Built in one of two ways. From the menu it uses the currently selected node. From a node
   * monitor it is bound to one continuous node and uses the main frame.
   */
  static class MENU_NETWORK_InsertContinuousFindingAction
  extends GarverenAction {
      GarverenGUIFrame guiFrame;
      COM.garveren.HAPI.ContinuousChanceNode node;
      /**
       * Set only by the node-bound constructor; when true the stored node is used instead of the
       * current selection.
       */
      boolean fromMonitor = false;
      public MENU_NETWORK_InsertContinuousFindingAction(GarverenGUIFrame hgf){
          super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
          guiFrame = hgf;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
      }
      /**
       * A node-bound instance takes Garveren.mainFrame as its frame, since no frame is passed in.
       */
      public MENU_NETWORK_InsertContinuousFindingAction(COM.garveren.HAPI.ContinuousChanceNode n){
          super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
          guiFrame = Garveren.mainFrame;
          node = n;
          fromMonitor = true;
          putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
      }
      public void actionPerformed(ActionEvent e) {
          GarverenProjectFrame pf = (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
          BeliefBarPanel b = pf.getBeliefBarPanel();
          // For the menu variant the node field is overwritten on every click with the current
          // selection, cast to ContinuousChanceNode.
          if(!fromMonitor) node = (COM.garveren.HAPI.ContinuousChanceNode)b.getSelectedNode();
          // The panel gets the project frame as well as the node.
          new InsertContinuousFindingPanel(node, pf);
          b.propagateIfNecessary();
          // Refreshes the selected tree entry only when it is a continuous-node belief bar. Other
          // selections are left for the repaint below.
          if(b.tree.getSelected() != null)
              if(b.tree.getSelected() instanceof BeliefBarCCNode)
                  ((BeliefBarCCNode)b.tree.getSelected()).update();
          b.repaint();
          // The graph is repainted through Garveren.mainFrame, while the panel was reached through
          // guiFrame.
          Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
          resultDescToStatusBar(this);
        }
  }

  static class MENU_NETWORK_Retract_NodeAction extends GarverenAction {
    GarverenGUIFrame guiFrame;
    public MENU_NETWORK_Retract_NodeAction(GarverenGUIFrame hgf){
        super(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
        guiFrame = hgf;
        putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_LONG_DESC"));
    }
    public void actionPerformed(ActionEvent e) {
        BeliefBarPanel b = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getBeliefBarPanel();
        // retractSelectedNode returns the node it retracted, whose name is appended to the status
        // message.
        COM.garveren.HAPI.Node n = b.retractSelectedNode();
        b.repaint();
        // The try covers only the name lookup and status write. Retraction and repaint have
        // already run, so an error here never undoes them.
        try{resultDescToStatusBar(this, ": "+n.getName());}
        catch(Exception ex){new GarverenGUIError(ex);}
    }
  }

    /**
     * Label-only submenu header for analysis commands.
     */
    static class MENU_NETWORK_Analysis extends GarverenAction {
      public MENU_NETWORK_Analysis() {
        super(GarverenGUIConstants.get("MENU_NETWORK_Analysis_Menu"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
      }
    }

    /**
     * Label-only header for the windows menu.
     */
    static class MENU_WINDOWS_Windows extends GarverenAction {
      public MENU_WINDOWS_Windows() {
        super(GarverenGUIConstants.get("MENU_WINDOWS_Windows_Menu"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
      }
    }


   /**
    * Label-only header for the d-separation submenu.
    */
   static class MENU_NETWORK_D_Separation extends GarverenAction {
      public MENU_NETWORK_D_Separation() {
        super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation_Menu"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
      }
    }

  /**
   * Switches the selected frame's network panel into d-separation mode and reports it on the
   * status bar.
   */
  static class MENU_NETWORK_D_SeparationAction extends GarverenAction {
        public MENU_NETWORK_D_SeparationAction(){
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation"), new ImageIcon(ClassLoader.getSystemResource("icons/dSeparation.gif")));
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_D_Separation_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            try{
                // Only the mode switch is made here; any later interaction is handled by
                // NetworkPanel.
                Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().setDSepMode();
                resultDescToStatusBar(this);
            }
            catch(Exception ex){new GarverenGUIError(ex);}
        }
  }

  /**
   * Menu command to configure d-separation properties in the current project frame.
   */
  static class MENU_NETWORK_D_Connection_ConfigureAction extends GarverenAction {
        public MENU_NETWORK_D_Connection_ConfigureAction(){
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Connection_Configure"), new ImageIcon(ClassLoader.getSystemResource("icons/configure.gif")));
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_D_Connection_Configure_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent e) {
            try{
            // The frame is passed both to the dialog and as the component to centre on.
            GarverenProjectFrame f = Garveren.mainFrame.getSelectedProjectFrame();
            DSeparationDialog dialog = new DSeparationDialog(f);
            // Packed before centring so GarverenGUIUtils sees the dialog's final size.
            dialog.pack();
            GarverenGUIUtils.centerComponent(f, dialog);
            dialog.setVisible(true);
            resultDescToStatusBar(this);
            }
            catch(Exception ex){new GarverenGUIError(ex);}
        }
  }

  /**
   * Menu command to calculate the relation between the first and last selected nodes,
   * then switch the NetworkPanel in the current project frame to node relation mode
   * and show the result.
   */
    static class MENU_NETWORK_D_RelationAction extends GarverenAction {
        public MENU_NETWORK_D_RelationAction(){
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Relation"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_D_Relation_LONG_DESC"));
        }
        /**
         * The panel is looked up outside the try so the ExceptionUsage handler can return it to
         * normal mode.
         */
        public void actionPerformed(ActionEvent e) {
            NetworkPanel p = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
            try{
                boolean connectionStatus;
                // The panel's selection list is read directly. The first and last entries are
                // compared, so with one node selected both refer to the same node, and an empty
                // list throws from getFirst into the generic handler.
                LinkedList selectedNodes = p.selectedNodes;
                // Node here is this package's class, unqualified and not imported; getAPINode
                // gives the HAPI node behind it.
                Node na = (Node) selectedNodes.getFirst();
                Node nb = (Node) selectedNodes.getLast();
                // Outside edit mode the belief bar panel decides separation; in edit mode the
                // class's domain is asked directly.
                if (!p.isInEditMode()){
                    connectionStatus = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().isSeparated(na.getAPINode(), nb.getAPINode());
                } else {
                    connectionStatus = Garveren.mainFrame.getSelectedProjectFrame().
                        getClassInfo().getDomain().areNodesSeparated(na.getAPINode(), nb.getAPINode());
                }
                // setNodeRelationMode returns the area that is repainted once both nodes carry
                // their result.
                Rectangle repaintRect = p.setNodeRelationMode();

                // Both nodes get the same flag, true for separated and false for connected.
                na.setDSeparated(connectionStatus, false);
                nb.setDSeparated(connectionStatus, false);
                p.repaint(repaintRect);
                // The message is written straight to the status bar instead of through
                // resultDescToStatusBar. Each node's string form fills the two placeholders.
                Garveren.mainFrame.getStatusBar().write(
                    connectionStatus ? GarverenGUIConstants.get("str_nodes_ARG0_and_ARG1_are_separated", new String[]{na+"", nb+""}):
                                       GarverenGUIConstants.get("str_nodes_ARG0_and_ARG1_are_connected", new String[]{na+"", nb+""}));
            }
            catch(ExceptionUsage ex){
                // An ExceptionUsage gets a fixed message rather than the exception's own text. The
                // panel is then put back in normal mode, which also undoes a relation mode already
                // set. Any other exception leaves the mode unchanged.
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_perform_d_sep_op"));
                p.setNormalMode();
            }
            catch(Exception ex){new GarverenGUIError(ex);}
        }
    }

}
