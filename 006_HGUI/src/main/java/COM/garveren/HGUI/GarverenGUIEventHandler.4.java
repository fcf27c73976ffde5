/*
 * Defines the View-menu commands as Swing Action classes nested in an event-handler class that
 * holds a main GUI frame and a project frame. Most constructors pass a localized label from
 * GarverenGUIConstants and a classpath icon to GarverenAction, then store a long description under
 * Action.LONG_DESCRIPTION. Most actionPerformed methods take the desktop's selected internal
 * frame, cast it to GarverenProjectFrame, and act on its belief bars, network panel, evidence
 * lock, error list or junction forest. Most of them finish with resultDescToStatusBar. The
 * belief-precision actions share a base class whose number field ties each menu item to a level;
 * after writing the shared preference they refresh the belief bars and re-mark the submenu. Some
 * handlers wrap exceptions in GarverenGUIError, while others let cast or null failures propagate.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/*
 * Handles GUI events. The View-menu action classes set up their label, icon and long
 * description, then run their behaviour and report the result to the status bar.
 */
public class GarverenGUIEventHandler {
  protected GarverenGUIFrame guiFrame;
  protected GarverenProjectFrame projectFrame;

  /**
   * Collapses the belief-bar tree of whichever project frame is selected when the action fires.
   * The project-frame constructor copies guiFrame from that project, so actionPerformed can reach
   * the desktop whichever constructor was used.
   */
  static class MENU_VIEW_Collapse_Node_ListAction extends GarverenAction {
    GarverenProjectFrame projectFrame = null;
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Collapse_Node_ListAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          new ImageIcon(ClassLoader.getSystemResource("icons/collapsenodelist.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION,
          GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    public MENU_VIEW_Collapse_Node_ListAction(GarverenProjectFrame proj) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          new ImageIcon(ClassLoader.getSystemResource("icons/collapsenodelist.gif")));
      projectFrame = proj;
      guiFrame = proj.guiFrame;
      putValue(Action.LONG_DESCRIPTION,
          GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      // The selected internal frame must be a GarverenProjectFrame or the cast throws. The project
      // frame given to the constructor is overwritten here on every call.
      projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
      // Button and menu states are refreshed only after the collapse, so they are computed from
      // the collapsed tree.
      projectFrame.beliefBars.collapseTree();
      projectFrame.getNetworkPanel().updateButtonAndMenuStates();
      resultDescToStatusBar(this);
    }
  }

  /**
   * Flips whether private items are shown for the selected node of the selected project's belief
   * bars. If it was built with a Node, that node is made the selection first; otherwise it acts on
   * whatever is already selected.
   */
  static class MENU_VIEW_TogglePrivateNodes_Action extends GarverenAction {
    GarverenProjectFrame projectFrame = null;
    Node node = null;

    public MENU_VIEW_TogglePrivateNodes_Action() {
      super(GarverenGUIConstants.get("MENU_VIEW_TogglePrivateNodes"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_TogglePrivateNodes_LONG_DESC"));
    }

    public MENU_VIEW_TogglePrivateNodes_Action(Node n) {
      this();
      node = n;
    }

    public void actionPerformed(ActionEvent event) {
      // Uses the static Garveren.mainFrame rather than a stored frame, so it works with the
      // no-argument constructor. The cast sits outside the try, so a selected frame that is not a
      // GarverenProjectFrame throws out of this method.
      projectFrame = (GarverenProjectFrame) Garveren.mainFrame.desktop.getSelectedFrame();
      if (node != null) {
        // This selection must happen before the toggle below, which reads and writes the setting
        // of the currently selected node.
        projectFrame.beliefBars.setSelectedNode(node.getAPINode());
      }
      try {
        // Reads the current flag through the no-argument overload and writes its negation, so true
        // becomes false and false becomes true. A failure is shown through GarverenGUIError and
        // skips the status-bar update.
        projectFrame.beliefBars.showPrivateForSelected(!projectFrame.beliefBars
            .showPrivateForSelected());
        resultDescToStatusBar(this);
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  /**
   * Toggles the evidence lock on the selected project frame. It keeps the run toggle button, the
   * left run-mode component, the monitors and this action's own long description in step with the
   * new state.
   */
  static class MENU_VIEW_Lock_EvidenceAction extends GarverenAction {
    GarverenProjectFrame projectFrame = null;
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Lock_EvidenceAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"),
          new ImageIcon(ClassLoader.getSystemResource("icons/lockevidence.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION,
          GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }

    public MENU_VIEW_Lock_EvidenceAction(GarverenProjectFrame proj) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"),
          new ImageIcon(ClassLoader.getSystemResource("icons/lockevidence.gif")));
      projectFrame = proj;
      guiFrame = proj.guiFrame;
      putValue(Action.LONG_DESCRIPTION,
          GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      // The run button is looked up by the localized Lock Evidence label and must be a
      // JToggleButton for this cast to succeed.
      JToggleButton toggleButton = (JToggleButton) projectFrame.getRunButton(GarverenGUIConstants
          .get("MENU_VIEW_Lock_Evidence"));
      // The button gets the negation of the old flag before the flag itself flips, so both end on
      // the same value. For example, with evidenceIsLocked false the button becomes selected, and
      // the flag then becomes true.
      toggleButton.setSelected(!projectFrame.evidenceIsLocked);

      projectFrame.evidenceIsLocked = !projectFrame.evidenceIsLocked;
      // The repaint and the monitor update come after the flip, so they run against the new lock
      // state.
      projectFrame.runModePanel.getLeftComponent().repaint();
      projectFrame.getNetworkPanel().updateMonitors();

      // The text is chosen from the new flag: true stores the Lock description and false stores
      // the Unlock description.
      if (projectFrame.evidenceIsLocked) {
        putValue(Action.LONG_DESCRIPTION,
            GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
      } else {
        putValue(Action.LONG_DESCRIPTION,
            GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
      }

      resultDescToStatusBar(this);
    }
  }

  /**
   * Forces the evidence lock off for the project frame given at construction, not the currently
   * selected one, and deselects the lock button to match. Calling it while already unlocked leaves
   * the same state.
   */
  static class MENU_VIEW_Unlock_EvidenceAction extends GarverenAction {
    GarverenProjectFrame projectFrame = null;

    public MENU_VIEW_Unlock_EvidenceAction(GarverenProjectFrame proj) {
      super(GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      projectFrame = proj;
      putValue(Action.LONG_DESCRIPTION,
          GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence")).setSelected(false);

      // Unlike the lock action, this path does not call updateMonitors; only the left run-mode
      // component is repainted.
      projectFrame.evidenceIsLocked = false;
      projectFrame.runModePanel.getLeftComponent().repaint();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Opens monitors through the selected project's network panel. Any exception, including a failed
   * cast or a null selected frame reaching getNetworkPanel, goes to GarverenGUIError, and the
   * status bar is then not updated.
   */
  static class MENU_VIEW_Show_Monitor_WindowAction extends GarverenAction {
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Show_Monitor_WindowAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Show_Monitor_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      try {
        GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

        projectFrame.getNetworkPanel().showMonitors();
        resultDescToStatusBar(this);
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  static class MENU_VIEW_Hide_Monitor_WindowAction extends GarverenAction {
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Hide_Monitor_WindowAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      try {
        GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

        NetworkPanel netPanel = projectFrame.getNetworkPanel();

        // closeMonitors is given the panel's own selectedNodes field, so which monitors close
        // depends on the node selection at the moment the action fires.
        netPanel.closeMonitors(netPanel.selectedNodes);

        resultDescToStatusBar(this);
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  /**
   * There is no try block here, so a selected frame that is not a project frame, or no selection
   * at all, throws out of actionPerformed.
   */
  static class MENU_VIEW_Update_All_Monitor_GraphsAction extends GarverenAction {
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Update_All_Monitor_GraphsAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"), new ImageIcon(ClassLoader
          .getSystemResource("icons/updatemonitorgraphs.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Update_All_Monitor_Graphs_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      NetworkPanel netPanel = projectFrame.getNetworkPanel();

      netPanel.updateMonitorGraphs();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Base for the belief-precision menu items. The number field records the level an item stands
   * for and is set by each subclass constructor from the constants below. Firing the base action
   * itself does nothing; it carries number and the logic that marks the selected item.
   */
  static class MENU_VIEW_Belief_PrecisionAction extends GarverenAction {
    int number;
    GarverenGUIFrame guiFrame;
    static final int PRECISION_0 = 0;
    static final int PRECISION_1 = 1;
    static final int PRECISION_2 = 2;
    static final int PRECISION_3 = 3;
    static final int PRECISION_4 = 4;
    static final int NO_PRECISION = 5;
    static final int PRECISION_MAX = 6;

    public MENU_VIEW_Belief_PrecisionAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_LONG_DESC"));
    }

    /**
     * Used by the subclasses. It sets neither guiFrame, number nor the long description, so number
     * stays 0 until the caller assigns it.
     */
    public MENU_VIEW_Belief_PrecisionAction(String string, ImageIcon icon) {
      super(string, icon);
    }

    public void actionPerformed(ActionEvent event) {
    }

    /**
     * Marks this item's own level in the belief submenu, using the number its constructor
     * assigned.
     */
    protected void setSelected() {
      updateSelection(getNumber());
    }

    // Marks the precision item whose number matches; all other items get the empty icon.
    private void updateSelection(int currentPrecisionIndex) {
      // Every item in the submenu is visited, so a submenu of N entries gets up to N icon
      // assignments per call.
      JMenu menu = guiFrame.getBeliefSubMenu();

      int count = menu.getItemCount();
      for (int index = 0; index < count; index++) {
        JMenuItem precisionItem = menu.getItem(index);
        // JMenu.getItem returns null for entries that are not JMenuItems, such as separators, and
        // those entries are skipped.
        if (precisionItem != null) {
          // Each item's Action must be a MENU_VIEW_Belief_PrecisionAction, or the cast throws. A
          // null action casts to null and then fails on getNumber.
          int precisionIndex = ((MENU_VIEW_Belief_PrecisionAction) precisionItem.getAction())
              .getNumber();
          if (precisionIndex == currentPrecisionIndex) {
            // A fresh ImageIcon is built per item on each call. For example, choosing level 2
            // gives the item numbered 2 the selected icon and every other item the empty icon.
            precisionItem.setIcon(new ImageIcon(ClassLoader
                .getSystemResource("icons/selected.gif")));
          } else {
            precisionItem.setIcon(new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
          }
        }
      }
    }

    /**
     * Marks the item numbered index without changing preferences or refreshing any belief bars.
     */
    protected void selectPrecision(int index) {
      updateSelection(index);
    }

    private int getNumber() {
      return number;
    }
  }

  /**
   * Writes 6, the same value as PRECISION_MAX, into the preferences, then refreshes the selected
   * project's belief bars and marks this item.
   */
  static class MENU_VIEW_Belief_Max_PrecisionAction extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Max_PrecisionAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_MAX;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Max_Precision_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      // The preference lives on guiFrame, but only the selected project frame's belief bars are
      // refreshed here.
      guiFrame.preferences.precision = 6;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Each level subclass follows one order: store the level in guiFrame.preferences.precision, call
   * updateBeliefPrecision on the selected frame's belief bars, then call setSelected to move the
   * check icon. The store comes before the update, so the refresh runs after the new preference is
   * in place.
   */
  static class MENU_VIEW_Belief_Precision_Prec_0Action extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_Prec_0Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_0;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_Prec_0_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = 0;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Level 1: writes 1 to the preferences and is marked by PRECISION_1.
   */
  static class MENU_VIEW_Belief_Precision_Prec_1Action extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_Prec_1Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_1;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_Prec_1_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = 1;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Level 2: writes 2 to the preferences and is marked by PRECISION_2.
   */
  static class MENU_VIEW_Belief_Precision_Prec_2Action extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_Prec_2Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_2;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_Prec_2_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = 2;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Level 3: writes 3 to the preferences and is marked by PRECISION_3.
   */
  static class MENU_VIEW_Belief_Precision_Prec_3Action extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_Prec_3Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_3;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_Prec_3_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = 3;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Level 4: writes 4 to the preferences and is marked by PRECISION_4.
   */
  static class MENU_VIEW_Belief_Precision_Prec_4Action extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_Prec_4Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.PRECISION_4;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_Prec_4_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = 4;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * The menu item is identified by NO_PRECISION, which is 5, while the preference receives -1.
   * Menu marking therefore uses 5, and the belief bars see -1.
   */
  static class MENU_VIEW_Belief_Precision_No_BeliefAction extends MENU_VIEW_Belief_PrecisionAction {
    public MENU_VIEW_Belief_Precision_No_BeliefAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"), new ImageIcon(
          ClassLoader.getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      number = MENU_VIEW_Belief_PrecisionAction.NO_PRECISION;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Belief_Precision_No_Belief_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();

      guiFrame.preferences.precision = -1;
      projectFrame.beliefBars.updateBeliefPrecision();
      setSelected();

      resultDescToStatusBar(this);
    }
  }

  /**
   * Asks the Domain of the selected project's belief-bar panel to report its beliefs, passing that
   * same domain as the argument.
   */
  static class MENU_VIEW_Report_BeliefsAction extends GarverenAction {
    GarverenGUIFrame guiFrame;

    public MENU_VIEW_Report_BeliefsAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      guiFrame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Report_Beliefs_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {
      GarverenProjectFrame projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
      Domain domain;

      domain = projectFrame.getBeliefBarPanel().getDomain();

      try {
        domain.reportBeliefs(domain);
      } catch (Exception e) {
        // Only the exception message reaches GarverenGUIError, and the status bar is still updated
        // after a failed report.
        new GarverenGUIError(e.getMessage());
      }

      resultDescToStatusBar(this);
    }
  }

  /**
   * Shows the selected project's junction forest in a non-modal dialog. A new forest is built if
   * none exists or the existing one is hidden; otherwise the existing one is brought forward
   * through activate.
   */
  static class MENU_VIEW_Show_JunctionTreeAction extends GarverenAction {
    public MENU_VIEW_Show_JunctionTreeAction() {
      super(GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Show_JunctionTree_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent event) {

      GarverenProjectFrame frame;

      try {
        frame = Garveren.mainFrame.getSelectedProjectFrame();

        JunctionForest junctionForest = frame.getJunctionForest();

        // A forest that exists but is not visible is replaced by a new one, not shown again.
        if (junctionForest == null || !junctionForest.isVisible()) {
          // get a new junction forest and display in a new window
          junctionForest = new JunctionForest(frame.getBeliefBarPanel());

          // Stored on the project frame, so the next invocation finds it and takes the activate
          // branch while it is visible.
          frame.setJunctionForest(junctionForest);

          // make a new JDialog and set the content of that dialog to be the junction forest.
          JDialog dialog = new JDialog(Garveren.mainFrame, frame.getTitle(), false);
          dialog.setContentPane(junctionForest);
          // pack runs before positioning because the placement below uses the dialog's packed
          // width.
          dialog.pack();

          // show the dialog left of Garveren if there is enough space, otherwise right of Garveren,
          // otherwise at the left edge of the screen.
          int x = Garveren.mainFrame.getX() - dialog.getWidth();
          // Example: main frame at x=300 and dialog width 400 give x=-100, which is below 5, so
          // the right side is tried. A main width of 800 gives x=1100; on a 1280-wide screen,
          // 1100+400 exceeds 1275, so x becomes 5.
          if (x < 5) {
            x = Garveren.mainFrame.getX() + Garveren.mainFrame.getWidth();
            if ((x + dialog.getWidth()) > (Toolkit.getDefaultToolkit().getScreenSize().width - 5)) {
              x = 5;
            }
          }
          // The dialog's top edge is aligned with the main frame's top edge.
          dialog.setLocation(x, Garveren.mainFrame.getY());

          dialog.setVisible(true);
        } else {
          junctionForest.activate();
          // Returns before resultDescToStatusBar, so reactivating an open forest leaves the status
          // bar unchanged.
          return;
        }
        resultDescToStatusBar(this);
      } catch (ExceptionGarveren e) {
        // Garveren API errors get a prefixed message. Any other exception is passed on whole.
        new GarverenGUIError("Unable to show forest : " + e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  /**
   * Shows the error list held by the selected project frame.
   */
  static class MENU_VIEW_Show_Last_ErrorAction extends GarverenAction {
    GarverenGUIFrame frame;

    public MENU_VIEW_Show_Last_ErrorAction(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      this.frame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
          .get("MENU_VIEW_Show_Last_Error_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      // Requires the selected internal frame to be a GarverenProjectFrame.
      GarverenProjectFrame hp = (GarverenProjectFrame) frame.desktop.getSelectedFrame();
      hp.errorList.showList();
      resultDescToStatusBar(this);
    }
  }

  /**
   * Opens a ZoomingPane for the selected project frame, centred over the main GUI frame.
   */
  static class MENU_VIEW_Zoom_Action extends GarverenAction {
    GarverenGUIFrame frame;

    public MENU_VIEW_Zoom_Action(GarverenGUIFrame frame) {
      super(GarverenGUIConstants.get("MENU_VIEW_Zoom"), new ImageIcon(ClassLoader
          .getSystemResource("icons/empty.gif")));
      this.frame = frame;
      putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Zoom__LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      GarverenProjectFrame hp = (GarverenProjectFrame) frame.desktop.getSelectedFrame();

      ZoomingPane pane = new ZoomingPane(hp);
      // Centring uses the preferred size before pack. Example: frame at (100,50) sized 1000x800
      // with a preferred size of 400x300 puts the pane at (100+500-200, 50+400-150) = (400,300).
      pane.setLocation(
          (int) (frame.getX() + (frame.getWidth() / 2 - pane.getPreferredSize().getWidth() / 2)),
          (int) (frame.getY() + (frame.getHeight() / 2 - pane.getPreferredSize().getHeight() / 2)));
      // The location was set first; pack then sets the pane's size from its contents.
      pane.pack();
      pane.setVisible(true);

      resultDescToStatusBar(this);
    }
  }
}
