/*
 * Shows one network model, either a class or a plain domain, in an internal desktop window and
 * switches it between an editing layout and a run layout. Construction runs preInitialize, which
 * builds the toolbars and picks the table view, then builds a NetworkPanel, then runs
 * postInitialize, which wraps the panel in a scroller stacked over a log view. installNetwork,
 * replaceNetwork and empty swap the model later by repeating the last two steps. setRunToolBar and
 * setEditToolBar exchange the toolbar, the belief-bar split and the table split inside the shared
 * logFilePanel, keep selection and monitor state across the switch, and notify
 * ModeChangeListeners. Saving runs saveFile into save or saveAs, which for types 4, 5 and 12
 * mirror node y-coordinates with flipNet before writing and again afterwards.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionExpiredLicense;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIEventHandler.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Besides being the window, acts as the ActionListener for the run toolbar's edit button
 * (EDIT_ACTION) and for RUN_ACTION commands; actionPerformed ignores any other command.
 */
public class GarverenProjectFrame extends JInternalFrame implements ActionListener {

  /**
   * Model bundle for this window with path, file type, saved and compiled flags and log file; null
   * after empty() until installNetwork or a constructor assigns a new one, and methods such as
   * isSaved, isPre60 and getDomain dereference it without a check.
   */
  private ClassInfo classInfo = null;

  protected void setClassInfo(ClassInfo ci) {
    classInfo = ci;
  }

  protected ClassInfo getClassInfo() {
    return classInfo;
  }

  /**
   * Action command strings; each also serves as the key that getEditButton matches against a
   * button's action command, so changing a value changes which button those lookups find.
   */
  protected static final String
      NODE_PROPERTIES_ACTION = "NodeProperties",
          NODE_TABLE_ACTION = "PrintNodeTable",
          PRINT_NETWORK_ACTION = "PrintNetwork",
          SELECT_ACTION = "SelectTool",
          DISCRETE_CHANCE_ACTION = "DCNodeTool",
          CONTINUOUS_CHANCE_ACTION = "CCNodeTool",
          LINK_ACTION = "LinkTool",
          UTILITY_ACTION = "UtilityTool",
          FUNCTION_ACTION = "FunctionTool",
          DISCRETE_DECISION_ACTION = "DecisionTool",
          INSTANCE_ACTION = "InstanceTool",
          REVERSE_LINK_ACTION = "ReverseLink",
          ADD_STATE_ACTION = "AddState",
          REMOVE_STATE_ACTION = "RemoveState",
          TABLE_WINDOW_ACTION = "ShowTableWindow",
          ARRANGE_TABLES_ACTION = "ArrangeTables",
          EM_LEARNING_ACTION = "LearnTables",
          RUN_ACTION = "RunMode",
          EDIT_ACTION = "EditMode";

  /**
   * Rows of six strings: action command, button kind ("Button", "ToggleButton",
   * "ToggleButtonGroup" or empty), icon file under icons/, tooltip, width of the separator placed
   * before the button, and help-file id. Row k pairs with EDIT_ACTION_EVENTS[k], so both arrays
   * must keep 18 rows in the same order. The PRINT_NETWORK row's empty fields are never parsed
   * only because createEditToolBar handles that command in its own branch; Integer.parseInt("")
   * would throw.
   */
  private final String EDIT_ACTIONS[] = {
      NODE_PROPERTIES_ACTION, "Button", "nodeproperties.gif", "Node properties", "0", GarverenHelpConstants.HELP_FILE_node_properties,
      NODE_TABLE_ACTION, "Button", "printnodetable.gif", "Print node table", "10", GarverenHelpConstants.HELP_FILE_print_node_table,
      PRINT_NETWORK_ACTION, "", "", "", "", GarverenHelpConstants.HELP_FILE_print_network,

      SELECT_ACTION, "ToggleButtonGroup", "arrow.gif", "Select tool", "10", GarverenHelpConstants.HELP_FILE_select,
      DISCRETE_CHANCE_ACTION, "ToggleButtonGroup", "dnode.gif", "Discrete chance tool", "0", GarverenHelpConstants.HELP_FILE_discrete_chance_node,
      CONTINUOUS_CHANCE_ACTION, "ToggleButtonGroup", "cnode.gif", "Continuous chance tool", "0", GarverenHelpConstants.HELP_FILE_continuous_chance_node,
      LINK_ACTION, "ToggleButtonGroup", "edge.gif", "Link tool", "0", GarverenHelpConstants.HELP_FILE_link,
      UTILITY_ACTION, "ToggleButtonGroup", "utility.gif", "Utility tool", "0", GarverenHelpConstants.HELP_FILE_utility_node,

      FUNCTION_ACTION, "ToggleButtonGroup", "function.gif", "Function tool", "0", GarverenHelpConstants.HELP_FILE_function_node,
      DISCRETE_DECISION_ACTION, "ToggleButtonGroup", "decision.gif", "Discrete decision tool", "0", GarverenHelpConstants.HELP_FILE_decision_node,
      INSTANCE_ACTION, "ToggleButtonGroup", "instancenode.gif", "Instance node tool", "0", GarverenHelpConstants.HELP_FILE_instance_node,

      REVERSE_LINK_ACTION, "Button", "dblarrow.gif", "Reverse selected link", "10", GarverenHelpConstants.HELP_FILE_reverse_link,
      ADD_STATE_ACTION, "Button", "plus.gif", "Add state", "10", GarverenHelpConstants.HELP_FILE_add_state,
      REMOVE_STATE_ACTION, "Button", "minus.gif", "Delete state", "0", GarverenHelpConstants.HELP_FILE_del_state,

      TABLE_WINDOW_ACTION, "ToggleButton", "tablewindow.gif", "Show node tables", "10", GarverenHelpConstants.HELP_FILE_node_edit,
      ARRANGE_TABLES_ACTION, "Button", "arrangetables.gif", "Arrange tables", "0", GarverenHelpConstants.HELP_FILE_arrange_tables_button,
      EM_LEARNING_ACTION, "Button", "em.gif", "EM learning", "10", GarverenHelpConstants.HELP_FILE_Learning_EM,
      RUN_ACTION, "Button", "run.gif", "Switch to Run Mode", "10", GarverenHelpConstants.HELP_FILE_run_mode
  };

  /**
   * One action per six-field row of EDIT_ACTIONS, in the same order. These are built during field
   * initialisation, before any constructor body runs, so they capture whatever Garveren.mainFrame
   * holds when the frame is created.
   */
  private final GarverenAction EDIT_ACTION_EVENTS[] = {
      new MENU_EDIT_Node_PropertiesAction(Garveren.mainFrame),
      new MENU_FILE_Print_Node_TableAction(),
      new MENU_FILE_Print_NetworkAction(),

      new MENU_EDIT_Select_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Discrete_Chance_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Continuous_Chance_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Link_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Utility_ToolAction(Garveren.mainFrame),

      new MENU_EDIT_Function_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Decision_ToolAction(Garveren.mainFrame),
      new MENU_EDIT_Instance_ToolAction(Garveren.mainFrame),

      new MENU_EDIT_Reverse_LinkAction(Garveren.mainFrame),
      new MENU_EDIT_Add_StateAction(Garveren.mainFrame),
      new MENU_EDIT_Delete_StateAction(Garveren.mainFrame),

      new MENU_VIEW_Toggle_TablesAction(),
      new MENU_VIEW_Arrange_TablesAction(),
      new MENU_NETWORK_EM_LearningAction(Garveren.mainFrame),
      new MENU_NETWORK_Run_modeAction(Garveren.mainFrame)
  };

  /**
   * Buttons placed on each toolbar, searched in insertion order by getButton; editButtons is
   * filled by createEditToolBar and updateEditToolBar, runButtons by the loop at the end of
   * createRunToolBar.
   */
  LinkedList<AbstractButton> editButtons = new LinkedList<AbstractButton>(),
      runButtons = new LinkedList<AbstractButton>();
  /**
   * Panel on the left of runModePanel in run mode; built by setRunToolBar, reused on later
   * switches when the network has no uncompiled changes, and cleared by empty.
   */
  BeliefBarPanel beliefBars = null;
  /**
   * Whether run mode uses the belief-bar split; seeded from preferences in preInitialize and
   * changed only by enableBeliefBar, disableBeliefBar and setBeliefBarsShown.
   */
  protected boolean beliefBarsShown = true;

  protected boolean beliefBarsIsShown() {
    return (beliefBarsShown);
  }

  /**
   * Disposed and cleared both when returning to edit mode and when the window is closed.
   */
  private JunctionForest junctionTrees = null;

  public JunctionForest getJunctionForest() {
    return (junctionTrees);
  }

  public void setJunctionForest(JunctionForest jtd) {
    junctionTrees = jtd;
  }

  String RunToolBarActions[] = {
      "MENU_EDIT_Node_PropertiesAction", "MENU_FILE_Print_Node_TableAction",
      "MENU_VIEW_Expand_Node_ListAction", "MENU_VIEW_Collapse_Node_ListAction", "MENU_VIEW_Lock_EvidenceAction",
      "MENU_NETWORK_Enter_LikelihoodAction", "MENU_NETWORK_Enter_LikelihoodAction",
      "MENU_VIEW_Update_All_Monitor_GraphsAction", "MENU_NETWORK_InitializeAction",
      "MENU_NETWORK_Prop_Sum_NormalAction", "MENU_NETWORK_AdaptationAction"};

  private JToolBar editToolBar = new JToolBar();
  private JToolBar runToolBar = new JToolBar();
  JSplitPane runModePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  /**
   * Width in pixels of the belief-bar side of runModePanel; 225 until setEditToolBar reads back
   * the divider the user left, which the next setRunToolBar reapplies.
   */
  private int runModeDividerLocation = 225;

  protected int getRunModeDividerLocation() {
    return runModeDividerLocation;
  }

  /**
   * editModePanel stacks the table panel over the network scroller while tables are shown;
   * logFilePanel is the frame's center, with the current network view (plain scroller,
   * editModePanel or runModePanel) on top and the log view below.
   */
  JSplitPane editModePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT),
      logFilePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  /**
   * Row of toolbars at the top of the content pane; postInitialize clears it and adds
   * buttonScroller, and showNodeLocator adds or removes the node selector.
   */
  MultiToolbarPanel allToolbars = new MultiToolbarPanel(false);
  /**
   * Holds whichever toolbar is current; setRunToolBar and showTableWindow swap its content with
   * setInternal.
   */
  ScrollButtons buttonScroller;

  /**
   * True between setRunToolBar and setEditToolBar; save uses it to pick the belief bars' domain
   * and saveFile to copy tables back before writing.
   */
  public boolean runMode;
  protected GarverenGUIFrame guiFrame;
  protected NetworkPanel networkPanel;


  protected NetworkPanel getNetworkPanel() {
    return (networkPanel);
  }

  /**
   * Both table views exist for the frame's lifetime; tablePanel points at one of them and
   * setTableMode swaps the reference while carrying the table lists over.
   */
  private TableHolder
      tabbedTablePanel = new TabbedTablePanel(),
      framedTablePanel = new TablePanel(this);
  protected TableHolder tablePanel;
  /**
   * Last state applied by showTableWindow; toggleTableWindow inverts it.
   */
  private boolean showTables = false;
  private JScrollPane networkScroller;
  private LogFileView logFileView;
  /**
   * postInitialize runs again on every installNetwork while the frame itself stays, so this flag
   * keeps a second frame resize listener from being added.
   */
  private boolean frameResizeListenerAdded = false;

  protected JScrollPane getNetworkScroller() {
    return (networkScroller);
  }

  protected void setNetworkScroller(JScrollPane pane) {
    networkScroller = pane;
  }

  boolean evidenceIsLocked = false;
  protected GarverenGUIErrorList errorList;
  JComponent titleBar;
  private BlinkButtonDaemon blinker;

  /**
   * Names are appended in call order and duplicates are kept.
   */
  private ArrayList<String> caseNames = new ArrayList<String>();

  public void addCaseName(String s) {
    caseNames.add(s);
  }

  public ArrayList<String> getCaseNames() {
    return (caseNames);
  }

  /**
   * Values for the fileType argument of installNetwork and replaceNetwork; only MODE_FLIP makes
   * the NetworkPanel constructor receive true as its last argument.
   */
  private static final int MODE_NO_FLIP = 0, MODE_FLIP = 1;
  /**
   * Panel kept by installPronelPanel while the Pronel view replaces it, and reinstated by
   * removePronelPanel.
   */
  private NetworkPanel normalNetworkPanel;
  private String pronelProjectName, pronelLogFileName;

  /**
   * Builds a frame around a new empty class named by the title, created in g.cc. License failures,
   * and an ExceptionIO raised before the ClassInfo exists, show an error and end the process with
   * System.exit(0); any other exception shows an error and returns before postInitialize, leaving
   * the frame without its scroller and log view.
   */
  public GarverenProjectFrame(GarverenGUIFrame g, String title) {
    super(title, true, true, true, true);
    // Passed null because super already set the title; it must precede the try block since
    // guiFrame, read for the log directory below, is assigned there.
    preInitialize(g, null);
    try {
      COM.garveren.HAPI.Class c = new COM.garveren.HAPI.Class(g.cc, title);

      // Log directory plus title plus ".hlg", so title "net1" gives "net1.hlg" in that directory.
      String logName = guiFrame.getLogFileDir() + title + ".hlg";
      classInfo = new ClassInfo(c, logName);
      classInfo.openLogFile(false);
      classInfo.setPathNameWithoutLogfileSideEffect("");
      networkPanel = new NetworkPanel(this, c);
      Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
    } catch (ExceptionExpiredLicense eep) {
      GarverenGUIUtils.setRunningAndValidateAPIVersion();
      new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"), true);
      System.exit(0);
    } catch (ExceptionInvalidLicense eil) {
      GarverenGUIUtils.setRunningAndValidateAPIVersion();
      new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"), true);
      System.exit(0);
    } catch (ExceptionIO eio) {
      GarverenGUIUtils.setRunningAndValidateAPIVersion();
      // classInfo is still null only if creating the Class or the log name threw, which is
      // reported as an unreadable license file; later IO failures show the exception itself.
      if (classInfo == null) {
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_open_license_file"), true);
      } else {
        new GarverenGUIError(eio);
      }
      System.exit(0);
    } catch (Exception e) {
      new GarverenGUIError(e);
      return;
    }
    postInitialize(false);
  }

  /**
   * Builds a frame around an existing model. The frame keeps a copy of info in classInfo, while
   * the log file and the model for the panel are taken from info itself; a compiled model goes
   * straight into run mode with its compiled domain. Any exception is shown and construction stops
   * where it failed.
   */
  public GarverenProjectFrame(GarverenGUIFrame g, ClassInfo info) {
    super("", true, true, true, true);
    NetworkPanel np = null;
    classInfo = new ClassInfo(info);
    try {
      String title;
      // A class is titled by its class name, a plain domain by its path name.
      if (info.isClass()) {
        title = info.getCls().getName();
      } else {
        title = info.getPathName();
      }
      info.openLogFile(false);
      // Runs after classInfo is set, so createEditToolBar can read this model's toolbar attribute
      // and the setTitle call inside preInitialize also rewrites the stored path.
      preInitialize(g, title);

      if (info.isClass()) {
        np = new NetworkPanel(this, info.getCls());
      } else {
        np = new NetworkPanel(this, info.getDomain());
      }
      networkPanel = np;
      Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);

      // Replaces the provisional title with the file name stripped of directory and extension.
      setTitle(getShortFileName());
      postInitialize(false);
      networkPanel.respawnCDVT();
      // The log is reopened with true only after run mode is entered, as installNetwork also does.
      if (info.isCompiled()) {
        setRunToolBar(info.getCompiledDomain());
        info.openLogFile(true);
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * Only calls the JInternalFrame constructor; none of the setup done by the other constructors
   * (preInitialize, NetworkPanel, postInitialize) runs, though field initializers still do.
   */
  public GarverenProjectFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
    super(title, resizable, closable, maximizable, iconifiable);
  }

  protected void installNetwork(ClassInfo ci) {
    installNetwork(ci, false);
  }

  /**
   * replaceNetwork(ci, MODE_NO_FLIP) in save resolves to this overload because the constant is an
   * int, not to the boolean one.
   */
  protected void installNetwork(ClassInfo ci, int fileType) {
    installNetwork(ci, false, fileType);
  }

  protected void installNetwork(ClassInfo ci, boolean readyToRun) {
    installNetwork(ci, readyToRun, MODE_FLIP);
  }

  /**
   * Installs ci into an already prepared frame: opens its log with readyToRun, builds a new
   * NetworkPanel, rebuilds the scroller and log split with postInitialize(true) so size and window
   * listeners are not added again, then shows the run toolbar for a compiled model or the edit
   * toolbar otherwise. The previous model must already be removed, which replaceNetwork does
   * through empty. readyToRun is used only for the first openLogFile call.
   */
  protected void installNetwork(ClassInfo ci, boolean readyToRun, int fileType) {
    try {
      classInfo = ci;
      classInfo.openLogFile(readyToRun);
      networkPanel = new NetworkPanel(this, classInfo.getNetworkModel(), fileType == MODE_FLIP);
      Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
      setTitle(getShortFileName());
      postInitialize(true);
      networkPanel.respawnCDVT();
      if (classInfo.isCompiled()) {
        setRunToolBar(classInfo.getCompiledDomain());
        classInfo.openLogFile(true);
      } else {
        setEditToolBar();
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * Each replaceNetwork first calls empty, which deletes the old model and its log file unless the
   * private variant passes false.
   */
  protected void replaceNetwork(ClassInfo ci) {
    empty();
    installNetwork(ci);
  }

  protected void replaceNetwork(ClassInfo ci, int fileType) {
    empty();
    installNetwork(ci, fileType);
  }

  protected void replaceNetwork(ClassInfo ci, boolean readyToRun) {
    empty();
    installNetwork(ci, readyToRun);
  }

  /**
   * Used by convertDomainToClass: false keeps empty from deleting the current model and log file
   * while the new ClassInfo built from them is installed.
   */
  private void replaceNetwork(ClassInfo ci, boolean readyToRun, boolean doDeallocate) {
    empty(doDeallocate);
    installNetwork(ci, readyToRun);
  }

  protected void empty() {
    empty(true);
  }

  /**
   * Tears the frame down to no model: optionally deletes the network model and log file, drops the
   * panels and content, clears the table panel, unpresses the table toggle and nulls classInfo so
   * isEmpty turns true. Errors other than an already deleted object are shown, and the teardown
   * continues after them.
   */
  private void empty(boolean doDeallocate) {
    try {
      if (doDeallocate == true && classInfo != null) {
        classInfo.getNetworkModel().delete();
        classInfo.getLogFile().delete();
      }
    } catch (ExceptionObjectNotAlive e) {
    } // already deleted
    catch (Exception e) {
      new GarverenGUIError(e);
    }
    beliefBars = null;
    networkPanel = null;
    getContentPane().removeAll();
    if (tablePanel != null) {
      tablePanel.clear();
    }
    // The cast holds because TABLE_WINDOW_ACTION's row has kind "ToggleButton"; the lookup yields
    // null only before createEditToolBar has run.
    JToggleButton tableButton = (JToggleButton) getEditButton(TABLE_WINDOW_ACTION);
    if (tableButton != null) {
      tableButton.setSelected(false);
    }
    classInfo = null;
  }

  protected boolean isEmpty() {
    return (networkPanel == null);
  }


  /**
   * Replaces the whole content pane with a PronelContainer for domain d and points networkPanel at
   * its panel, keeping the previous panel in normalNetworkPanel; the two names are stored so
   * removePronelPanel can rebuild the model under them.
   */
  protected void installPronelPanel(Domain d, String pronelProjectName, String pronelLogFileName) {
    this.pronelProjectName = pronelProjectName;
    this.pronelLogFileName = pronelLogFileName;

    PronelContainer pc = new PronelContainer(this, d);

    getContentPane().removeAll();
    getContentPane().add(pc);
    getContentPane().validate();
    normalNetworkPanel = networkPanel;
    normalNetworkPanel.isEmpty(false);
    networkPanel = pc.getPanel();
    networkPanel.updateButtonAndMenuStates();


    networkPanel.isEmpty(false);
    Garveren.mainFrame.windowRenamed(pronelProjectName, getTitle());
    setTitle(pronelProjectName);

    repaint();
  }

  /**
   * Same as the four-argument form with doLayout true.
   */
  protected void loadNet(COM.garveren.HAPI.Class c, String name, boolean maximize) {
    loadNet(c, name, maximize, true);
  }

  /**
   * Wraps class c and name in a new ClassInfo and installs it with replaceNetwork, passing
   * maximize on as installNetwork's readyToRun, which only chooses how the log file opens.
   * Optionally lays the nodes out, then marks the network as having unsaved changes and titles the
   * window with the class name; any ExceptionGarveren is shown.
   */
  protected void loadNet(COM.garveren.HAPI.Class c, String name, boolean maximize, boolean doLayout) {

    try {
      ClassInfo ci = new ClassInfo(c, name);
      replaceNetwork(ci, maximize);
      if (doLayout) {
        networkPanel.layoutNodes(true);
      }
      networkPanel.updateButtonAndMenuStates();
      networkPanel.validate();
      networkPanel.repaint();
      networkPanel.containsUnsavedChanges(true);
      setTitle(c.getName());
    } catch (ExceptionGarveren eh) {
      new GarverenGUIError(eh);
    }
  }

  public void dummy(int i, int j, int k)
      throws ExceptionGarveren {
  }

  /**
   * Behaves like the four-argument form with maximize false and doLayout true.
   */
  protected void loadNet(COM.garveren.HAPI.Class c, String name) {
    try {
      ClassInfo ci = new ClassInfo(c, name);
      replaceNetwork(ci);
      networkPanel.layoutNodes(true);
      networkPanel.updateButtonAndMenuStates();
      networkPanel.validate();
      networkPanel.repaint();
      networkPanel.containsUnsavedChanges(true);
      setTitle(c.getName());
    } catch (ExceptionGarveren eh) {
      new GarverenGUIError(eh);
    }
  }

  /**
   * Leaves the Pronel view: restores the saved panel, registers domain d as a class under the
   * stored project name and installs it through replaceNetwork, which empties the content pane and
   * rebuilds it in postInitialize; the edit toolbar is then put back into buttonScroller and the
   * network is marked as changed.
   */
  protected void removePronelPanel(Domain d) {
    try {
      networkPanel = normalNetworkPanel;
      getContentPane().removeAll();

      getContentPane().add(logFilePanel, BorderLayout.CENTER);
      logFilePanel.setTopComponent(networkScroller);
      logFilePanel.setBottomComponent(logFileView);
      getContentPane().add(logFilePanel);

      // This local classInfo shadows the field; the field itself is replaced only inside
      // replaceNetwork.
      ClassInfo classInfo = new ClassInfo(guiFrame.cc.addDomain(d, pronelProjectName), pronelLogFileName);
      replaceNetwork(classInfo);
      buttonScroller.setInternal(editToolBar);
      getContentPane().add(allToolbars, BorderLayout.NORTH);
      getContentPane().validate();
      networkPanel.updateButtonAndMenuStates();
      networkPanel.validate();
      networkPanel.repaint();
      networkPanel.containsUnsavedChanges(true);
      repaint();
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * First half of setup, shared by both main constructors: records the GUI frame, grabs the title
   * bar, sets the icon, reads the belief-bar preference, builds the edit toolbar and picks the
   * table view. It has to run before postInitialize, which wraps editToolBar in buttonScroller.
   */
  protected void preInitialize(GarverenGUIFrame g, String title) {

    guiFrame = g;
    // The cast assumes a Basic look-and-feel UI; titleBar is later repainted by setTitle and gets
    // the ctrl/right-click listener.
    titleBar = ((BasicInternalFrameUI) getUI()).getNorthPane();
    if (title != null) {
      setTitle(title);
    }

    setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));

    beliefBarsShown = guiFrame.preferences.show_belief_bar;

    createEditToolBar();
    runMode = false;

    // table_mode 1 selects the tabbed view, any other value the framed one.
    tablePanel = guiFrame.preferences.table_mode == 1 ? tabbedTablePanel : framedTablePanel;
    ((TabbedTablePanel) tabbedTablePanel).addTablePanelListener(
        new TabbedTablePanel.TablePanelListener() {
          // Added to the tabbed view whatever mode is chosen; it reads networkPanel at call time,
          // so it follows panel swaps made by installNetwork.
          public void tablePanelChanged() {
            networkPanel.updateButtonAndMenuStates();
          }
        }
    );
  }

  /**
   * Second half of setup, run once networkPanel exists and again on every installNetwork: wraps
   * the panel in a fresh scroller, rebuilds the toolbar row and the log split, and replaces the
   * log view. isEmbedded true skips the one-time frame setup (size, close handling, window
   * listeners, error list) that the constructors already did.
   */
  protected void postInitialize(boolean isEmbedded) {
    networkScroller = new JScrollPane(networkPanel);
    // Scrolls 15 pixels per arrow step on both bars.
    networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
    networkScroller.getVerticalScrollBar().setUnitIncrement(15);

    // Each new scroller gets its own repaint listener; it checks networkPanel for null because
    // empty can clear the field while the old scroller still exists.
    networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent evt) {
        if (networkPanel != null) {
          networkPanel.repaint();
        }
      }
    });
    if (frameResizeListenerAdded == false) {
      frameResizeListenerAdded = true;
      addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent evt) {
          if (networkPanel != null) {
            networkPanel.repaint();
          }
        }
      });
    }
    networkScroller.setPreferredSize(new Dimension(200, 200));

    buttonScroller = new ScrollButtons(editToolBar);

    getContentPane().setLayout(new BorderLayout());
    // allToolbars survives reinstallation while buttonScroller is recreated, so the row is cleared
    // first; showNodeLocator at the end adds the selector back.
    allToolbars.clear();
    allToolbars.add(buttonScroller);
    getContentPane().add(allToolbars, BorderLayout.NORTH);

    // The previous log view is closed before being replaced so its file listeners stop.
    if (logFileView != null) {
      logFileView.close();
    }
    try {
      logFileView = new LogFileView(networkPanel.getHome());
    } catch (Exception e) {
      // On failure a view built from the exception takes the log view's place.
      logFileView = new LogFileView(e);
    }
    Garveren.helpManager.registerComponent(logFileView, GarverenHelpConstants.HELP_FILE_information);

    logFilePanel.setResizeWeight(1);
    logFilePanel.setOneTouchExpandable(true);
    getContentPane().add(logFilePanel, BorderLayout.CENTER);
    logFilePanel.setTopComponent(networkScroller);
    logFileView.setMinimumSize(new Dimension(0, 0));
    logFilePanel.setBottomComponent(logFileView);


    // Remembers 75% of the range as the last divider spot, then pushes the divider to the bottom
    // so the log view starts hidden; toggleLogPane and the one-touch arrows reopen it. Example: a
    // maximum divider location of 400 stores 300.
    logFilePanel.setLastDividerLocation(
        (int) (0.75 * logFilePanel.getMaximumDividerLocation()));
    logFilePanel.setDividerLocation(Integer.MAX_VALUE);

    if (isEmbedded == false) {
      setSize(200, 200);
      // Closing is left to CloseListener, which can cancel after asking about unsaved changes.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addInternalFrameListener(new CloseListener());
      addInternalFrameListener(new IconifiedListener());
      addInternalFrameListener(new DeiconifiedListener());

      addComponentListener(new ResizedListener());
      if (titleBar != null) {
        titleBar.addMouseListener(new TitleFieldListener());
      }

      errorList = new GarverenGUIErrorList(this);
    }

    // Re-adds the node selector to the freshly cleared toolbar row using the remembered state.
    showNodeLocator(showNodeLocator());
    setVisible(true);
  }


  public void updateLogReader() {
    // Points the log view at the model the current panel holds.
    logFileView.setNetworkModel(networkPanel.getHome());
  }

  private boolean isMaximized = false;

  @Override
  public void setIcon(boolean b) {
    // a deiconify request right after maximizing is ignored once
    if (b == false && isMaximized) {
      isMaximized = false;
      return;
    }

    try {
      super.setIcon(b);
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * isMaximized is recorded even if the superclass vetoed the change, so the next setIcon(false)
   * is skipped and resets the flag: setMaximum(true) followed by setIcon(false) leaves the frame
   * as it is.
   */
  @Override
  public void setMaximum(boolean b) {
    try {
      super.setMaximum(b);
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    isMaximized = b;
  }

  /**
   * Ctrl-click or right-click on the title bar asks the GUI frame to activate its network name
   * pane.
   */
  private class TitleFieldListener extends MouseAdapter {
    public TitleFieldListener() {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.isControlDown() || SwingUtilities.isRightMouseButton(e)) {
        guiFrame.activateNetworkNamePane();
      }
    }
  }

  protected Component getTitleBar() {
    return (titleBar);
  }

  /**
   * Renames the window and, while a model is loaded, renames its stored path to match, keeping the
   * old directory and, when the new title has no extension, the old extension. Example with "/" as
   * separator: path "/a/b/net1.oobn" and title "net2" give "/a/b/net2.oobn"; an empty path gives
   * "/net2". ExceptionIO from setPathName is ignored.
   */
  @Override
  public void setTitle(String newTitle) {
    // Reported before super.setTitle so getTitle still returns the old name at this point.
    Garveren.mainFrame.windowRenamed(newTitle, getTitle());
    super.setTitle(newTitle);
    if (classInfo != null) {
      int lastSlash = newTitle.lastIndexOf(System.getProperty("file.separator"));
      // The test is > 0, so a separator found only at index 0 is left in place.
      if (lastSlash > 0) {
        newTitle = newTitle.substring(lastSlash + 1);
      }

      String oldPathName = classInfo.getPathName();
      int lastDot = newTitle.lastIndexOf(".");

      String oldExt = "";
      if (lastDot < 0) {
        lastDot = oldPathName.lastIndexOf(".");
        if (lastDot > 0) {
          oldExt = oldPathName.substring(lastDot);
        }
      }

      lastSlash = oldPathName.lastIndexOf(System.getProperty("file.separator"));

      if (lastSlash > 0) {
        oldPathName = oldPathName.substring(0, lastSlash);
      }

      String newPathName = oldPathName + System.getProperty("file.separator") + newTitle + oldExt;
      try {
        classInfo.setPathName(newPathName);
      } catch (ExceptionIO eio) {
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }

    if (titleBar != null) {
      titleBar.repaint();
    }
  }

  /*
   * Swing and look-and-feel callers get the title prefixed with the kind of network.
   */
  @Override
  public String getTitle() {
    try {
      // stack[0] is this method and stack[1] its caller; a caller class whose name contains
      // ".swing." or "apple.laf." gets "Class: " or "Net: " prepended, e.g. "Net: model1", while
      // application code gets the bare title. Any exception, such as a null classInfo, falls back
      // to the bare title.
      StackTraceElement stack[] = new Throwable().getStackTrace();
      if (stack.length > 2) {
        String className = stack[1].getClassName();
        if (className.indexOf(".swing.") > -1 || className.indexOf("apple.laf.") > -1) {
          return ((classInfo.isClass() ? "Class: " : "Net: ") + super.getTitle());
        }
      }
    } catch (Exception e) {
    }
    return (super.getTitle());
  }


  /**
   * When isPre60 is false the name is legalized and set as the class name, and the title is read
   * back from the class so both agree; if that read fails, or when isPre60 is true, the raw name
   * becomes the title.
   */
  protected void setProjectName(String newTitle) throws ExceptionGarveren {
    if (isPre60() == false) {
      getNetworkPanel().setClassName(NetworkNamingPane.legalize(newTitle, isPre60()));
      try {
        setTitle(getNetworkPanel().getHomeClass().getName());
      } catch (Exception e) {
        setTitle(newTitle);
      }
    } else {
      setTitle(newTitle);
    }
  }

  /**
   * Adds or removes the MENU_NETWORK_PMI button after the model's "HR_ToolBar_CDVT" attribute may
   * have changed, so that the button is present exactly when the attribute equals "1". An added
   * button starts disabled; a failure reading the attribute is printed and treated as not "1".
   */
  protected void updateEditToolBar() {
    AbstractButton b = getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
    boolean includeCDVT = false;
    try {
      String hideCDVT = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT") ;
      includeCDVT = (hideCDVT != null && hideCDVT.equals("1")) ;
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (b == null && includeCDVT == true) {
      editToolBar.addSeparator();
      JButton button = new JButton(new MENU_NETWORK_PMIAction(guiFrame));
      button.setText("");
      button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
      button.setMargin(new GarverenInsets());
      button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
      editToolBar.add(button);
      editButtons.add(button);
      button.setEnabled(false);
      Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_cdvt);
    } else if (b != null && includeCDVT == false) {
      editToolBar.remove(b);
      editButtons.remove(b);
    }
    getContentPane().validate();
    getContentPane().repaint();
  }

  /**
   * Builds the edit toolbar from a network-properties button followed by one button per
   * EDIT_ACTIONS row, then an optional PMI button; each button is appended to editButtons and
   * registered for help. Print node table, print network and EM learning get action objects
   * created here, and all other rows use EDIT_ACTION_EVENTS[i / 6].
   */
  protected void createEditToolBar() {
    ButtonGroup buttonGroup = null;
    JButton button = new JButton(new MENU_NETWORK_Network_PropertiesAction(this));
    button.setText("");
    button.setToolTipText(GarverenGUIConstants.get("str_network_properties"));
    button.setMargin(new GarverenInsets());
    button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
    editToolBar.add(button);
    editButtons.add(button);
    Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_network_properties);

    // i steps by 6, one row per pass, so i / 6 is the row index: i = 18 is row 3, SELECT_ACTION.
    for (int i = 0; i < EDIT_ACTIONS.length; i += 6) {
      if (EDIT_ACTIONS[i].equals(NODE_TABLE_ACTION)) {
        JButton button2 = new JButton(new MENU_FILE_Print_Node_TableAction());
        button2.setText("");
        button2.setToolTipText(GarverenGUIConstants.get("str_print_node_tables"));
        button2.setMargin(new GarverenInsets());
        button2.setActionCommand(EDIT_ACTIONS[i]);
        editToolBar.add(button2);
        editButtons.add(button2);
        Garveren.helpManager.registerComponent(button2, EDIT_ACTIONS[i + 5]);

      } else if (EDIT_ACTIONS[i].equals(PRINT_NETWORK_ACTION)) {
        JButton button2 = new JButton(new MENU_FILE_Print_NetworkAction());
        button2.setText("");
        button2.setToolTipText(GarverenGUIConstants.get("str_print_network"));
        button2.setMargin(new GarverenInsets());
        button2.setActionCommand(EDIT_ACTIONS[i]);
        editToolBar.add(button2);
        editButtons.add(button2);
        Garveren.helpManager.registerComponent(button2, EDIT_ACTIONS[i + 5]);
      } else if (EDIT_ACTIONS[i].equals(EM_LEARNING_ACTION)) {
        JButton button2 = new JButton(new MENU_NETWORK_EM_LearningAction(guiFrame));
        button2.setText("");
        button2.setToolTipText(GarverenGUIConstants.get("str_perform_em_learning"));
        button2.setMargin(new GarverenInsets());
        button2.setActionCommand(EDIT_ACTIONS[i]);
        // Only this special branch applies its row's separator width; the two print branches add
        // no separator.
        editToolBar.addSeparator(new Dimension(Integer.parseInt(EDIT_ACTIONS[i + 4]), 0));
        editToolBar.add(button2);
        editButtons.add(button2);
        Garveren.helpManager.registerComponent(button2, EDIT_ACTIONS[i + 5]);
      } else {
        // Both toggle kinds become a JToggleButton; only "ToggleButtonGroup" rows also join a
        // ButtonGroup.
        boolean isToggle = EDIT_ACTIONS[i + 1].equals("ToggleButton") || EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup");
        URL sURL = ClassLoader.getSystemResource("icons/" + EDIT_ACTIONS[i + 2]);
        new ImageIcon(sURL);
        AbstractButton toolBarButton;
        if (isToggle) {
          toolBarButton = new JToggleButton(
              EDIT_ACTION_EVENTS[i / 6]);
        } else {
          toolBarButton = new JButton(EDIT_ACTION_EVENTS[i / 6]);
        }
        toolBarButton.setText("");
        // Consecutive "ToggleButtonGroup" rows share one ButtonGroup, which makes the eight tool
        // rows from SELECT_ACTION to INSTANCE_ACTION mutually exclusive; any other row reaching
        // this branch resets it, so a later group row would start a new group.
        if (EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup")) {
          if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
          }
        } else {
          buttonGroup = null;
        }
        toolBarButton.setMargin(new GarverenInsets());
        toolBarButton.setActionCommand(EDIT_ACTIONS[i]);
        toolBarButton.setToolTipText(EDIT_ACTIONS[i + 3]);
        if (buttonGroup != null) {
          buttonGroup.add(toolBarButton);
        }
        int width = Integer.parseInt(EDIT_ACTIONS[i + 4]);
        editToolBar.addSeparator(new Dimension(width, 0));
        editToolBar.add(toolBarButton);
        editButtons.add(toolBarButton);
        Garveren.helpManager.registerComponent(toolBarButton, EDIT_ACTIONS[i + 5]);
      }
    }
    // classInfo is set here only when called from the second constructor; from the first it is
    // still null, so no PMI button is added and updateEditToolBar can add it later.
    boolean includeCDVT = false;
    try {
      if (classInfo != null) {
        String hideCDVT = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT") ;
        includeCDVT = (hideCDVT != null && hideCDVT.equals("1")) ;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (includeCDVT) {
      editToolBar.addSeparator();
      JButton button2 = new JButton(new MENU_NETWORK_PMIAction(guiFrame));
      button2.setText("");
      button2.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
      button2.setMargin(new GarverenInsets());
      button2.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
      editToolBar.add(button2);
      editButtons.add(button2);
      button2.setEnabled(false);
      Garveren.helpManager.registerComponent(button2, GarverenHelpConstants.HELP_FILE_cdvt);
    }

    // EM learning and adaptation menu items start disabled in edit mode.
    guiFrame.emLearningNetworkMenuItem.setEnabled(false);
    guiFrame.adaptationNetworkMenuItem.setEnabled(false);
    editToolBar.setFloatable(false);
  }

  /**
   * Builds the run toolbar on the first entry into run mode, button by button with separators
   * between groups; the edit-mode button is the only one that registers this frame as its action
   * listener, through EDIT_ACTION. Afterwards every non-separator component is recorded in
   * runButtons for getRunButton.
   */
  protected void createRunToolBar() {
    JButton button1 = new JButton(new MENU_NETWORK_Network_PropertiesAction(this));
    button1.setText("");
    button1.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
    button1.setMargin(new GarverenInsets());
    button1.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
    runToolBar.add(button1);
    Garveren.helpManager.registerComponent(button1, GarverenHelpConstants.HELP_FILE_network_properties);

    JButton button2 = new JButton(new MENU_EDIT_Node_PropertiesAction(guiFrame));
    button2.setText("");
    button2.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    button2.setMargin(new GarverenInsets());
    button2.setActionCommand(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
    runToolBar.add(button2);
    Garveren.helpManager.registerComponent(button2, GarverenHelpConstants.HELP_FILE_node_properties);

    JButton button3 = new JButton(new MENU_FILE_Print_ProbabilitiesAction(guiFrame));
    button3.setText("");
    button3.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_Tip"));
    button3.setMargin(new GarverenInsets());
    button3.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
    runToolBar.add(button3);
    Garveren.helpManager.registerComponent(button3, GarverenHelpConstants.HELP_FILE_print_probabilities);

    runToolBar.addSeparator();

    JButton button4 = new JButton(new MENU_VIEW_Expand_Node_ListAction(this));
    button4.setText("");
    button4.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_Tip"));
    button4.setMargin(new GarverenInsets());
    button4.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
    runToolBar.add(button4);
    Garveren.helpManager.registerComponent(button4, GarverenHelpConstants.HELP_FILE_expand_node_list);

    JButton button5 = new JButton(new MENU_VIEW_Collapse_Node_ListAction(this));
    button5.setText("");
    button5.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_Tip"));
    button5.setMargin(new GarverenInsets());
    button5.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
    runToolBar.add(button5);
    Garveren.helpManager.registerComponent(button5, GarverenHelpConstants.HELP_FILE_unexpand_node_list);

    runToolBar.addSeparator();

    JToggleButton button6 = new JToggleButton(new MENU_VIEW_Lock_EvidenceAction(this));
    button6.setText("");
    button6.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_Tip"));
    button6.setMargin(new GarverenInsets());
    button6.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
    runToolBar.add(button6);
    Garveren.helpManager.registerComponent(button6, GarverenHelpConstants.HELP_FILE_lock_evidence);

    runToolBar.addSeparator();

    JButton button7 = new JButton(new MENU_NETWORK_Enter_LikelihoodAction(guiFrame));
    button7.setText("");
    button7.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_Tip"));
    button7.setMargin(new GarverenInsets());
    button7.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
    runToolBar.add(button7);
    Garveren.helpManager.registerComponent(button7, GarverenHelpConstants.HELP_FILE_enter_likelihood);

    runToolBar.addSeparator();

    JButton button8 = new JButton(new MENU_VIEW_Update_All_Monitor_GraphsAction(guiFrame));
    button8.setText("");
    button8.setMargin(new GarverenInsets());
    button8.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
    button8.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_Tip"));
    runToolBar.add(button8);
    Garveren.helpManager.registerComponent(button8, GarverenHelpConstants.HELP_FILE_update_graphs);

    JButton button9 = new JButton(new MENU_NETWORK_InitializeAction(guiFrame));
    button9.setText("");
    button9.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Initialize_Tip"));
    button9.setMargin(new GarverenInsets());
    button9.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
    runToolBar.add(button9);
    Garveren.helpManager.registerComponent(button9, GarverenHelpConstants.HELP_FILE_initialize);

    runToolBar.addSeparator();

    JButton button10 = new JButton(new MENU_NETWORK_Prop_Sum_NormalAction(guiFrame));
    button10.setText("");
    button10.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_Tip"));
    button10.setMargin(new GarverenInsets());
    button10.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
    runToolBar.add(button10);
    Garveren.helpManager.registerComponent(button10, GarverenHelpConstants.HELP_FILE_sum_prop);

    JButton button11 = new JButton(new MENU_NETWORK_Prop_Max_NormalAction(guiFrame));
    button11.setText("");
    button11.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_Tip"));
    button11.setMargin(new GarverenInsets());
    button11.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
    runToolBar.add(button11);
    Garveren.helpManager.registerComponent(button11, GarverenHelpConstants.HELP_FILE_max_prop);

    runToolBar.addSeparator();

    JButton button12 = new JButton(new MENU_NETWORK_Update_PoliciesAction(guiFrame));
    button12.setText("");
    button12.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_Tip"));
    button12.setMargin(new GarverenInsets());
    button12.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
    runToolBar.add(button12);
    Garveren.helpManager.registerComponent(button12, GarverenHelpConstants.HELP_FILE_Update_Policies);

    JButton button13 = new JButton(new MENU_NETWORK_Store_PoliciesAction(guiFrame));
    button13.setText("");
    button13.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies_Tip"));
    button13.setMargin(new GarverenInsets());
    button13.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies"));
    Garveren.helpManager.registerComponent(button13, GarverenHelpConstants.HELP_FILE_Store_Policies);
    runToolBar.add(button13);

    JButton button14 = new JButton(new MENU_NETWORK_Recall_PoliciesAction(guiFrame));
    button14.setText("");
    button14.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies_Tip"));
    button14.setMargin(new GarverenInsets());
    button14.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies"));
    Garveren.helpManager.registerComponent(button14, GarverenHelpConstants.HELP_FILE_Recall_Policies);
    runToolBar.add(button14);

    runToolBar.addSeparator();
    JButton button15 = new JButton(new MENU_NETWORK_AdaptationAction(guiFrame));
    button15.setText("");
    button15.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Adaptation_Tip"));
    button15.setMargin(new GarverenInsets());
    button15.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
    runToolBar.add(button15);
    Garveren.helpManager.registerComponent(button15, GarverenHelpConstants.HELP_FILE_Learning_Adaptation);

    runToolBar.addSeparator();

    ImageIcon editButtonIcon2 = new ImageIcon(ClassLoader.getSystemResource("icons/edit.gif"));

    JButton editButton = new JButton(editButtonIcon2);
    editButton.setToolTipText(GarverenGUIConstants.get("str_switch_to_edit_mode"));
    editButton.setActionCommand(EDIT_ACTION);
    editButton.setMargin(new GarverenInsets());
    editButton.addActionListener(this);
    runToolBar.add(editButton);
    Garveren.helpManager.registerComponent(editButton, GarverenHelpConstants.HELP_FILE_edit_mode);

    JButton button17 = new JButton(new MENU_NETWORK_RecompileAction(guiFrame));
    button17.setText("");
    button17.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Recompile_Tip"));
    button17.setMargin(new GarverenInsets());
    button17.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
    runToolBar.add(button17);
    Garveren.helpManager.registerComponent(button17, GarverenHelpConstants.HELP_FILE_recompile);

    runToolBar.addSeparator();
    JButton button18 = new JButton(new MENU_NETWORK_Get_Conflict_ResolutionsAction(guiFrame));
    button18.setText("");
    button18.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions_Tip"));
    button18.setMargin(new GarverenInsets());
    button18.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
    runToolBar.add(button18);
    Garveren.helpManager.registerComponent(button18, GarverenHelpConstants.HELP_FILE_conflict_analysis);

    runToolBar.addSeparator();
    JButton button19 = new JButton(new MENU_FILE_SimulateCasesAction(guiFrame));
    button19.setText("");
    button19.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Simulate_Tip"));
    button19.setMargin(new GarverenInsets());
    button19.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
    runToolBar.add(button19);
    Garveren.helpManager.registerComponent(button19, GarverenHelpConstants.HELP_FILE_case_generator);

    runToolBar.setFloatable(false);

    // getComponentAtIndex returns null past the last component, which ends the walk; the cast
    // holds because only buttons and toolbar separators were added above.
    Component component = runToolBar.getComponentAtIndex(0);
    int i = 1;
    while (component != null) {
      if (!(component instanceof JToolBar.Separator)) {
        runButtons.add((AbstractButton) component);
      }
      component = runToolBar.getComponentAtIndex(i++);
    }
  }

  /**
   * Returns the first edit button whose action command equals actionString, or null.
   */
  protected AbstractButton getEditButton(String actionString) {
    return (getButton(actionString, editButtons));
  }

  /**
   * Shared by every frame and returned by getRunButton before the run toolbar exists, so callers
   * such as enableBeliefBar can call setEnabled without a null check.
   */
  static final JButton dummy = new JButton();

  protected AbstractButton getRunButton(String actionString) {
    if (runToolBar == null || runToolBar.getComponentCount() == 0) {
      return (dummy);
    }

    return (getButton(actionString, runButtons));
  }

  /**
   * Linear search in insertion order; the first match wins and null means no button has that
   * command.
   */
  private AbstractButton getButton(String actionString, LinkedList<AbstractButton> list) {
    for (AbstractButton b : list) {
      if (b.getActionCommand().equals(actionString)) {
        return (b);
      }
    }
    return (null);
  }

  /**
   * Created on the first showNodeLocator(true) and kept afterwards, only moved in and out of
   * allToolbars.
   */
  NodeSelectorField nodeSelector = null;
  protected boolean showingNodeSelector = true;

  protected void showNodeLocator(boolean b) {
    if (b == true) {
      if (nodeSelector == null) {
        nodeSelector = new NodeSelectorField(this);
        Garveren.helpManager.registerComponent(nodeSelector, GarverenHelpConstants.HELP_FILE_node_locator);
      }
      allToolbars.add(nodeSelector);
      // Enabled only when a panel exists and holds at least one node.
      nodeSelector.setEnabled(networkPanel != null && networkPanel.nodeList.size() > 0);
    } else if (nodeSelector != null) {
      allToolbars.remove(nodeSelector);
    }
    showingNodeSelector = b;
  }

  protected boolean showNodeLocator() {
    return (showingNodeSelector);
  }

  protected void enableNodeLocator(boolean b) {
    if (nodeSelector != null) {
      nodeSelector.setEnabled(b);
    }
  }

  protected void arrangeTables() {
    tablePanel.arrangeTables();
  }

  protected void toggleTableWindow()
      throws ExceptionGarveren {
    showTableWindow(!showTables);
  }

  /**
   * Shows the one-time table tip only when the preference asks for it, connection mode is 1, nodes
   * are selected, tables are visible and the panel is editing; the flag returned by the tip window
   * is stored back and writeDotFile is then called.
   */
  protected void showInitialTableTip() {
    if (Garveren.mainFrame.preferences.displayInitialTableTip
        && Garveren.mainFrame.preferences.node_table_connection_mode == 1
        && networkPanel.selectedNodes.size() > 0
        && showTables == true
        && networkPanel.isInEditMode()) {
      Garveren.mainFrame.preferences.displayInitialTableTip =
          GarverenGUIUtils.showTipWindow(this, GarverenGUIConstants.get("TIP_Initial_table_tip_title"), GarverenGUIConstants.get("TIP_Initial_table_tip"), false);
      Garveren.mainFrame.writeDotFile();
    }
  }

  /**
   * Swaps the top of logFilePanel while keeping where the log divider sits: the current location
   * is reapplied after the swap, and the remembered last location is kept, or set to the current
   * one when none exists (negative).
   */
  private void installTopComponent(Component cmp) {
    int divLoc = logFilePanel.getDividerLocation();
    int newDivLoc = logFilePanel.getLastDividerLocation();
    logFilePanel.setTopComponent(cmp);
    logFilePanel.setDividerLocation(divLoc);
    if (newDivLoc < 0) {
      logFilePanel.setLastDividerLocation(divLoc);
    } else {
      logFilePanel.setLastDividerLocation(newDivLoc);
    }

    logFilePanel.validate();
  }

  /**
   * A divider at or past its maximum means the log view is hidden; it then opens to 75% of the
   * height, otherwise it collapses to the bottom.
   */
  protected void toggleLogPane() {
    if (logFilePanel.getDividerLocation() >= logFilePanel.getMaximumDividerLocation()) {
      logFilePanel.setDividerLocation(.75);
    } else {
      logFilePanel.setDividerLocation(1.0);
    }
    logFilePanel.validate();
  }

  protected void showTableWindow(boolean b)
      throws ExceptionGarveren {
    showTableWindow(b, false);
  }

  private int oldHeight = -1;
  protected static final int MODE_EDIT = 0;
  protected static final int MODE_RUN = 1;
  protected static final int MODE_RECOMPILE = 2;

  /**
   * Shows or hides the table split above the network. Without force, an unchanged request returns
   * at once and a show request can be refused by confirmNodeSelection. force rebuilds the layout
   * even when b equals showTables, which setEditToolBar needs because run mode replaced the top
   * component.
   */
  private void showTableWindow(boolean b, boolean force)
      throws ExceptionGarveren {
    if (force == false && b == showTables) {
      return;
    }
    // A refused confirmation unpresses the toggle and carries on as a hide, so the layout is
    // rebuilt as hidden.
    if (force == false && b == true && !networkPanel.confirmNodeSelection(networkPanel.selectedNodes.size())) {
      getEditButton(TABLE_WINDOW_ACTION).setSelected(false);
      b = false;
    }
    if (networkPanel == null) {
      return;
    }

    if (b) {
      editModePanel.setTopComponent((JComponent) tablePanel);
      editModePanel.setBottomComponent(networkScroller);
      // The first showing uses a third of the frame height, e.g. 200 for a 600-pixel frame; later
      // showings reuse the divider saved on hide in oldHeight.
      editModePanel.setDividerLocation((oldHeight < 0) ? (getHeight() / 3) : oldHeight);
      installTopComponent(editModePanel);
    } else {
      oldHeight = editModePanel.getDividerLocation();
      networkPanel.hideTables();
      installTopComponent(networkScroller);
    }
    // Also puts the edit toolbar back into buttonScroller, which is how setEditToolBar leaves the
    // run toolbar behind.
    buttonScroller.setInternal(editToolBar);
    getContentPane().validate();
    networkPanel.showTables(b);
    if (b) {
      // Connection mode 0 opens tables for the currently selected nodes at once.
      if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
        networkPanel.showTablesForSelectedNodes();
      }
      // Reapplied after validate and showTables so the divider ends at the chosen height.
      editModePanel.setDividerLocation((oldHeight < 0) ? (getHeight() / 3) : oldHeight);
    }

    showTables = b;
    showInitialTableTip();
    networkPanel.updateButtonAndMenuStates();
    grabFocus();
  }

  /**
   * Leaves run mode: saves which monitors were visible and the belief-bar width, lets the belief
   * bars store settings and reopens this model's log, disposes the junction forest, restores the
   * selection captured when run mode began, rebuilds the table layout with force, then resets menu
   * items and notifies traversal frames and mode listeners with MODE_EDIT. actionPerformed also
   * calls it when entering run mode fails partway.
   */
  public void setEditToolBar()
      throws ExceptionGarveren {
    storeMonitors();

    runModeDividerLocation = (runModePanel == null) ? runModeDividerLocation : runModePanel.getDividerLocation();

    // The belief bars' domain log is closed before classInfo's log is reopened; a storeSettings
    // failure is ignored so the switch still completes.
    if (beliefBars != null) {
      beliefBars.getDomain().closeLogFile();
      try {
        beliefBars.storeSettings();
      } catch (Exception e) {
      }
      classInfo.openLogFile(true);
    }
    if (getJunctionForest() != null) {
      getJunctionForest().dispose();
      setJunctionForest(null);
    }
    networkPanel.closeMonitors();
    networkPanel.hidePolicies();
    runMode = false;
    networkPanel.isInEditMode(true);
    networkPanel.deselectAllNodes();
    // selectedNodes is set only by setRunToolBar; it is consumed here once and reset to null.
    if (selectedNodes != null) {
      for (Node n : selectedNodes) {
        networkPanel.selectedNodes.add(n);
      }
      selectedNodes = null;
    }
    // force is true because the top component is still the run layout, so an unchanged showTables
    // flag must still rebuild the edit layout.
    showTableWindow(networkPanel.showTables(), true);

    guiFrame.addExperienceTableToAllNetworkMenuItem.setEnabled(true);
    guiFrame.addFadingTableToAllNetworkMenuItem.setEnabled(true);
    guiFrame.emLearningNetworkMenuItem.setEnabled(false);
    guiFrame.adaptationNetworkMenuItem.setEnabled(false);
    guiFrame.selectToolEditMenuItem.setEnabled(true);

    stopBlinker();
    networkPanel.setNormalMode();
    networkPanel.repaint();
    fireTraversalFrameOwnerClosed();
    fireModeChanged(MODE_EDIT);
  }

  /**
   * Nodes whose monitors were visible when run mode was left; restoreMonitors reopens them on the
   * next entry.
   */
  private LinkedList<Node> monitorNodes = new LinkedList<Node>();
  private LinkedList<Node> selectedNodes;
  /**
   * Values passed in and returned by closeWindow; 1 is also the cancel result there, so
   * ASK_ANSWERED_NO cannot be told apart from a cancel in a return value.
   */
  protected static final int ASK_BEFORE_CLOSE = 0;
  protected static final int ASK_ANSWERED_NO = 1;
  protected static final int ASK_ANSWERED_NO_TO_ALL = 2;
  protected static final int ASK_ANSWERED_YES_TO_ALL = 3;

  /**
   * Scans both nodeList and secretListOfInstanceMembers, so visible monitors in either list are
   * remembered.
   */
  protected void storeMonitors() {
    monitorNodes.clear();
    for (Node node : networkPanel.nodeList) {
      if (node.monitor != null && node.monitor.isVisible() == true) {
        monitorNodes.add(node);
      }
    }
    for (Node node : networkPanel.secretListOfInstanceMembers) {
      if (node.monitor != null && node.monitor.isVisible() == true) {
        monitorNodes.add(node);
      }
    }
  }

  protected void restoreMonitors()
      throws ExceptionGarveren {
    networkPanel.showMonitors(monitorNodes);
  }

  protected Domain getDomain()
      throws ExceptionGarveren {
    // For a class, each call builds a domain through GarverenGUIUtils.createDomain. For a plain
    // network, the stored domain is returned.
    if (classInfo.isClass()) {
      return (GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) getHomeClass()));
    } else {
      return (classInfo.getDomain());
    }
  }

  protected void setRunToolBar()
      throws ExceptionGarveren, CompilationAbortedException {
    setRunToolBar(null);
  }

  /**
   * Enters run mode, optionally with an already compiled domain. The edit log is closed and the
   * selection copied before the panel is deselected; the run toolbar is built on first use; the
   * belief bars are rebuilt or refreshed; then the top layout, monitors and policies are restored
   * and MODE_RUN is fired. An exception from the belief-bar step propagates with runMode already
   * true, and actionPerformed then calls setEditToolBar.
   */
  private void setRunToolBar(final Domain domain)
      throws ExceptionGarveren, CompilationAbortedException {
    try {
      // A failure to close the log is reported and the switch continues.
      classInfo.closeLogFile();
    } catch (Exception e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_log_file_lb") + e.getMessage());
    }
    // Copied so the selection outlives deselectAllNodes below and setEditToolBar can restore it.
    selectedNodes = new LinkedList<Node>(networkPanel.selectedNodes);
    networkPanel.setEditMode(0);
    networkPanel.deselectAllNodes();
    runMode = true;

    // Built on the first entry only; until then getRunButton returns the shared dummy button.
    if (runToolBar == null || runToolBar.getComponentCount() == 0) {
      createRunToolBar();
    }
    buttonScroller.setInternal(runToolBar);

    networkPanel.isInEditMode(false);
    BeliefBarPanel previousBeliefBars = beliefBars;
    // A new panel is built when none exists or the network changed since the last compile;
    // otherwise the existing panel recreates its domain, except that a passed-in domain always
    // gets a new panel.
    if (beliefBars == null || networkPanel.containsUncompiledChanges) {
      if (domain == null) {
        beliefBars = new BeliefBarPanel(guiFrame);
      } else {
        beliefBars = new BeliefBarPanel(guiFrame, this, domain, null);
      }
    } else {
      if (domain == null) {
        beliefBars.recreateDomain();
      } else {
        beliefBars = new BeliefBarPanel(guiFrame, this, domain, null);
      }
    }

    // Only a new panel gets the evidence listener, so a reused panel does not receive a second
    // copy.
    if (beliefBars != previousBeliefBars) {
      beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener() {
        public void evidenceEntered(COM.garveren.HAPI.Node node) {
          updateNode(node);
        }

        public void evidenceRetracted(COM.garveren.HAPI.Node node) {
          updateNode(node);
        }

        // Repaints the node that gained or lost evidence; when the handle has no node in the panel
        // and its user data is a NodeList, the panel node for that list's last element is used
        // instead. Failures are ignored so evidence entry goes on.
        private void updateNode(COM.garveren.HAPI.Node handle) {
          try {
            Node node = networkPanel.getNode(handle);
            if (node == null) {
              // it may be the projection node for an interface node member
              Object userData = handle.getUserData();
              if (userData != null && userData instanceof NodeList) {
                node = networkPanel.getNode(((NodeList) userData).getLast());
              }
            }
            if (node != null) {
              networkPanel.repaintRectangle(node.getBoundingBox(false));
            }
          } catch (Exception e) {
          }
        }
      });
    }

    runModePanel.setLeftComponent(beliefBars);
    runModePanel.setRightComponent(networkScroller);
    // runModeDividerLocation is the width last saved by setEditToolBar, 225 at first.
    runModePanel.setDividerLocation(runModeDividerLocation);

    // With belief bars hidden the scroller alone goes on top, although runModePanel is still
    // filled.
    if (beliefBarsShown) {
      installTopComponent(runModePanel);
    } else {
      installTopComponent(networkScroller);
    }
    networkPanel.updateSecretNodes();
    getContentPane().validate();
    if (runModePanel.getDividerLocation() < runModeDividerLocation) { // sometimes requires 2 passes
      runModePanel.setDividerLocation(runModeDividerLocation);
      getContentPane().validate();
    }
    networkPanel.updateButtonAndMenuStates();
    restoreMonitors();
    networkPanel.restorePolicies();
    fireModeChanged(MODE_RUN);
  }

  /**
   * Puts runModePanel back on top and re-enables the expand/collapse buttons and menu items; does
   * nothing when already shown. Before the run toolbar exists getRunButton yields the dummy
   * button, so these calls still have a target.
   */
  protected void enableBeliefBar() {
    if (beliefBarsShown) {
      return;
    }
    runModePanel.setLeftComponent(beliefBars);
    runModePanel.setRightComponent(networkScroller);
    runModePanel.setDividerLocation(runModeDividerLocation);

    installTopComponent(runModePanel);
    revalidate();
    beliefBarsShown = true;

    getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
    getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
    guiFrame.expandNodeListViewMenuItem.setEnabled(true);
    guiFrame.collapseNodeListViewMenuItem.setEnabled(true);
  }

  /**
   * Mirror of enableBeliefBar; runModePanel keeps its children for a later enable.
   */
  protected void disableBeliefBar() {
    if (!beliefBarsShown) {
      return;
    }
    installTopComponent(networkScroller);
    validate();
    beliefBarsShown = false;
    getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
    getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
    guiFrame.expandNodeListViewMenuItem.setEnabled(false);
    guiFrame.collapseNodeListViewMenuItem.setEnabled(false);
  }


  protected boolean isBeliefBarsShown() {
    return (beliefBarsShown);
  }


  protected void setBeliefBarsShown(boolean b) {
    beliefBarsShown = b;
  }

  /**
   * EDIT_ACTION switches to edit mode and copies tables from the belief bars back to the class,
   * refreshing all tables when transferTablesToClass reports a change. RUN_ACTION tries to enter
   * run mode and, on any failure, reports it and falls back to edit mode.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(EDIT_ACTION)) {
      try {
        setEditToolBar();
        if (beliefBars.transferTablesToClass()) {
          networkPanel.updateAllTables();
        }
        networkPanel.isInEditMode(true);
        guiFrame.statusBar.write(GarverenGUIConstants.get("str_edit_mode"));
      } catch (ExceptionGarveren eh) {
        new GarverenGUIError(eh);
      }
      repaint();
    }
    if (e.getActionCommand().equals(RUN_ACTION)) {
      try {
        setRunToolBar();
      } catch (ExceptionInvalidExpression eie) {
        new GarverenGUIError((GarverenGUIConstants.get("ERROR_Invalid_expressions")));
        try {
          setEditToolBar();
          networkPanel.isInEditMode(true);
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
      } catch (OutOfMemoryError oome) {
        // A garbage collection is requested before the error is shown and the edit layout rebuilt.
        Runtime.getRuntime().gc();
        new GarverenGUIError((GarverenGUIConstants.get("ERROR_Out_of_memory")));
        try {
          setEditToolBar();
          networkPanel.isInEditMode(true);
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
      } catch (ExceptionGarveren eh) {
        new GarverenGUIError(eh.getMessage());
        try {
          setEditToolBar();
          networkPanel.isInEditMode(true);
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
      } catch (Exception e3) {
        new GarverenGUIError(e3);
        try {
          setEditToolBar();
          networkPanel.isInEditMode(true);
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
      }
      repaint();
    }
  }

  protected TableHolder getTablePanel() {
    return (tablePanel);
  }

  protected BeliefBarPanel getBeliefBarPanel() {
    return (beliefBars);
  }

  /**
   * Returns null when no model is loaded.
   */
  protected NetworkModel getHomeClass() {
    return (classInfo == null ? null : classInfo.getNetworkModel());
  }

  protected boolean isSaved() {
    return (classInfo.isSaved());
  }

  protected void isSaved(boolean b) {
    classInfo.isSaved(b);
  }

  protected boolean isChanged() {
    return (networkPanel.containsUnsavedChanges());
  }

  protected boolean isPre60() {
    return (classInfo.isPre60());
  }

  protected void isPre60(boolean b) {
    classInfo.isPre60(b);
  }

  protected int getFileType() {
    return (classInfo.getFileType());
  }

  private void setFileType(int i) {
    classInfo.setFileType(i);
  }

  // identify Log temp file
  protected File getLogFile() {
    return (classInfo.getLogFile());
  }

  /**
   * Starts a new blinking daemon on the recompile run button only when none is alive, and marks
   * the network as having uncompiled changes; 500, the two colours and the recompile-needed
   * tooltip are passed straight to BlinkButtonDaemon. The cast needs the run button to exist or
   * getRunButton's dummy JButton.
   */
  protected void startBlinker() {
    if (blinker == null || blinker.isAlive() == false) {
      blinker = new BlinkButtonDaemon(
          (JButton) getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recompile")),
          500,
          new Color(255, 255, 0),
          new Color(200, 0, 0),
          GarverenGUIConstants.get("MENU_NETWORK_Recompile_needed_Tip"));
      blinker.start();
      networkPanel.containsUncompiledChanges(true);
    }
  }

  /**
   * Asks a live daemon to stop; a missing or finished one is left alone.
   */
  protected void stopBlinker() {
    if (blinker != null && blinker.isAlive() == true) {
      blinker.stopBlinking();
    }
  }

  /* returns whether saved or not */
  protected int saveFile(int fileType) {
    return (saveFile(fileType, true));
  }

  /**
   * Accepts only fileType 3 or 6; any other value shows an error and returns 0. A saved model is
   * written in place when fileType is not 6 and it is not pre60, not a class net, or has stored
   * type 5 or 12; otherwise the Save As dialog runs, starting from the stored type if saved and
   * fileType is not 6. Example: a never-saved network with fileType 3 goes to saveAs(3). Returns 1
   * when written, 0 otherwise.
   */
  protected int saveFile(int fileType, boolean checkTrouble) {
    if (fileType != 3 && fileType != 6) {
      new GarverenGUIError("GarverenProjectFrame.saveFile()", GarverenGUIConstants.get("str_illegal_file_type_specified"));
      return (0);
    }

    int result;

    try {
      // With checkTrouble the OOBN check runs and the panel's already-checked flag is set; the
      // flag is cleared again at the end whether or not the save worked.
      if (checkTrouble == true) {
        if (networkPanel.checkForOOBNTrouble()) {
          return (0);
        }
        networkPanel.setAlreadyCheckedForOOBNTrouble(true);
      }

      // In run mode the belief bars' tables are copied back first so the written file holds them.
      if (runMode) {
        beliefBars.transferTablesToClass();
      }

      if ((isSaved()) && fileType != 6 && (!isPre60() || !networkPanel.isClassNet() || getFileType() == 5 || getFileType() == 12)) {
        // A pre60 model keeps its stored file type; otherwise the requested type is used.
        result = save(isPre60() ? getFileType() : fileType);
      } else {
        result = saveAs((fileType != 6 && isSaved()) ? getFileType() : fileType);
      }
    } catch (ExceptionIO eio) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
      result = 0;
    } catch (ExceptionGarveren eh) {
      new GarverenGUIError(eh.getMessage());
      result = 0;
    }

    networkPanel.setAlreadyCheckedForOOBNTrouble(false);
    return (result);
  }

  private int save(int fileType) {
    return (save(classInfo.getPathName(), fileType));
  }

  /**
   * Writes the model to pathName. Type 3 saves the home model directly; types 4, 5 and 12 go
   * through a Domain: the belief bars' domain in run mode, otherwise the stored domain or, for a
   * class, a new domain built from it, which is deleted on an unexpected failure. That domain is
   * mirrored vertically for writing and mirrored back after. Returns 1 on success, 0 on failure or
   * a cancelled password prompt.
   */
  private int save(String pathName, int fileType) {
    Domain d = null;
    boolean isMessedUp = false;
    boolean ownsDomain = false;
    try {
      if (fileType == 3) {
        networkPanel.getHome().saveAsNet(pathName);
        guiFrame.addFileToFileList(new File(pathName));
        networkPanel.containsUnsavedChanges(false);
        removeAutoSaveFile(getTitle());
      } else if (fileType == 4 || fileType == 5 || fileType == 12) {
        if (classInfo.isClass()) {
          networkPanel.removeInstancesFromBuffer(getHomeClass());
        }
        boolean isClassNet = networkPanel.isClassNet();
        boolean isClass = classInfo.isClass();
        if (runMode) {
          d = beliefBars.getDomain();
        } else {
          // Only a domain created here from a class counts as owned; the stored or belief-bar
          // domain is never deleted by this method.
          d = (isClass == true) ? GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) getHomeClass()) : classInfo.getDomain();
          ownsDomain = isClass;
        }
        // isMessedUp tracks whether the domain is currently mirrored, so the usage and IO catch
        // blocks can mirror it back; the second toggle below clears it.
        flipNet(d);
        isMessedUp = !isMessedUp;
        // A class net also has each instance's subnet moved onto its instance node's position.
        if (isClassNet) {
          relocateNodesOfInstanceNets(d);
        }
        if (fileType == 4) {
          // Adds ".net" unless present, so "/d/m" becomes "/d/m.net" while "/d/m.net" stays.
          if (!pathName.endsWith(".net")) {
            pathName = pathName + ".net";
          }
          d.saveAsNet(pathName);
          // A class saved this way is reinstalled around the written domain with MODE_NO_FLIP, and
          // ownsDomain is cleared so a later failure does not delete the domain now held by the
          // new ClassInfo.
          if (isClass) {
            ClassInfo ci = new ClassInfo(null, true, d, true, fileType, pathName);
            replaceNetwork(ci, MODE_NO_FLIP);
            ownsDomain = false;
          }
        } else {
          if (!pathName.endsWith(".hkb")) {
            pathName = pathName + ".hkb";
          }
          if (fileType == 12) {
            // Type 12 asks for a password; a null answer mirrors the domain back and returns 0
            // without writing.
            String password = GarverenGUIUtils.getPassword(this, pathName);
            if (password == null) {
              flipNet(d);
              return (0);
            }
            d.saveAsKB(pathName, password);
          } else {
            d.saveAsKB(pathName, null);
          }
          String oldTitle = getTitle();
          // Edit-mode classes, and class nets in either mode, are reinstalled around the written
          // domain; in run mode the belief bars are given the title from before that step as their
          // root name.
          if ((runMode == false || isClassNet == true) && classInfo.isClass()) {
            ClassInfo ci = new ClassInfo(null, true, d, true, fileType, pathName);
            replaceNetwork(ci, MODE_NO_FLIP);
            ownsDomain = false;
          }
          if (runMode) {
            beliefBars.setRootName(oldTitle);
            beliefBars.repaint();
          }
        }

        flipNet(d);
        isMessedUp = !isMessedUp;
        // After the second mirror the panel's nodes reread their positions and links recompute
        // their points, so the view matches the model again.
        for (Node n : networkPanel.nodeList) {
          n.rereadPosition();
        }
        for (Link link : networkPanel.linkList) {
          link.computePoints();
          link.restorePoints();
        }

        // Edit-mode classes finish here: path and type are recorded, the current home model is
        // deleted and 1 is returned before the common saveUpdate below.
        if (runMode == false && classInfo.isClass()) {
          classInfo.saveUpdate(pathName, fileType);
          getHomeClass().delete();
          return (1);
        }
      }
    } catch (ExceptionUsage eu) {
      // Usage and IO failures mirror the domain back if it is still mirrored; the generic catch
      // instead deletes a domain this method created.
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
      if (isMessedUp) {
        try {
          flipNet(d);
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
      return (0);
    } catch (ExceptionIO eio) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
      if (isMessedUp) {
        try {
          flipNet(d);
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
      return (0);
    } catch (Exception e) {
      new GarverenGUIError(e);
      if (d != null && ownsDomain) {
        try {
          d.delete();
        } catch (ExceptionGarveren eh) {
        }
      }
      return (0);
    }
    // Records pathName and fileType as the saved location.
    classInfo.saveUpdate(pathName, fileType);
    return (1);
  }

  /**
   * Runs the save dialog and writes to the chosen file; a class net asked for type 4, 5 or 12 is
   * switched to type 6 after a message. The dialog repeats while the user picks one of those three
   * types for a class net or instantiated class: an instantiated class is refused outright, other
   * class nets must accept the warning. Returns 1 after a save and 0 on cancel or failure; other
   * ExceptionGarveren errors are rethrown after the pre60 flag is restored.
   */
  private int saveAs(int fileType) throws ExceptionGarveren {
    String oldTitle = getTitle();
    boolean isClassNet = networkPanel.isClassNet();
    boolean isInstantiated = GarverenGUIUtils.classIsInstantiated(classInfo.getCls());
    if (isClassNet && (fileType == 4 || fileType == 5 || fileType == 12)) {
      if (isInstantiated) {
        JOptionPane.showMessageDialog(guiFrame, GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
      } else {
        JOptionPane.showMessageDialog(guiFrame, GarverenGUIConstants.get("MISC_LOOSING_OO_INFO"));
      }
      fileType = 6;
    }
    GarverenFileLoader fileLoader = new GarverenFileLoader(fileType, this, 2);
    File newNetFile = null;
    boolean ok = false;
    int returnVal = -1, fileChosen = -1;
    // ok starts true on each pass, so cancelling the dialog or choosing an accepted type ends the
    // loop.
    while (ok == false) {
      ok = true;
      returnVal = fileLoader.showSaveDialog(guiFrame);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        newNetFile = fileLoader.getSelectedFile();
        fileChosen = fileLoader.getSelectedFileType();
        if ((isClassNet || isInstantiated) && (fileChosen == 4 || fileChosen == 5 || fileChosen == 12)) {
          if (isInstantiated) {
            JOptionPane.showMessageDialog(guiFrame, GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
            ok = false;
          } else {
            ok = JOptionPane.showConfirmDialog(guiFrame,
                GarverenGUIConstants.get("MISC_LOOSING_OO_INFO") + "\n\n" + GarverenGUIConstants.get("MISC_SAVE_IN_57_FORMAT"),
                GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
                , null) == JOptionPane.YES_OPTION;
          }
        }
      }
    }
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String netName = newNetFile.getName();
      // A trailing ".net" or ".hkb" is cut from the name, e.g. "model.hkb" becomes "model"; names
      // of four characters or fewer are kept whole.
      if (netName.length() > 4
          && (netName.substring(netName.length() - 4).equals(".net") || netName.substring(netName.length() - 4).equals(".hkb"))) {
        netName = netName.substring(0, netName.length() - 4);
      }
      boolean wasPre60 = isPre60();
      // The pre60 flag is set from the chosen type before legalize, which receives this frame, and
      // every failure path below puts the old value back.
      isPre60(fileChosen != 3);
      String newName = NetworkNamingPane.legalize(netName, this);
      String msg = "";
      String pathName;
      try {
        pathName = saveNewNetFile(newNetFile, newName, fileChosen);
        if (pathName == null) {
          isPre60(wasPre60);
          return 0;
        }
      } catch (ExceptionUsage eu) {
        isPre60(wasPre60);
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
        return (0);
      } catch (ExceptionIO eio) {
        isPre60(wasPre60);
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
        return (0);
      } catch (IOException ioe) {
        isPre60(wasPre60);
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
        return (0);
      } catch (ExceptionGarveren eh) {
        isPre60(wasPre60);
        throw eh;
      }

      guiFrame.addFileToFileList(new File(classInfo.getPathName()));

      getNetworkPanel().containsUnsavedChanges(false);
      guiFrame.statusBar.writeResult(GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC"));
      // pathName here is the bare file name returned by saveNewNetFile, so the title becomes, for
      // example, "model".
      if (!oldTitle.equals(pathName)) {
        setTitle(pathName);
      }
      // Button and menu states are refreshed only when this save changes the pre60 status.
      if ((wasPre60 && fileChosen == 3)
          || (!wasPre60 && fileChosen != 3)) {
        networkPanel.updateButtonAndMenuStates();
      }

      setFileType(fileChosen);
      isSaved(true);
      removeAutoSaveFile(oldTitle);
      return (1);
    }
    return (0);
  }

  /**
   * Turns the chosen file into a path with an allowed extension, writes the model and returns the
   * file name without its extension, or null when save failed. Allowed extensions: type 3 "oobn"
   * or "net", type 4 "net", types 5 and 12 "hkb"; the first is appended when the extension is
   * missing or not allowed. Example for type 5: "/x.y/model" finds the dot in the directory, its
   * text "y/model" matches nothing, so it becomes "/x.y/model.hkb"; "a.txt" becomes "a.txt.hkb".
   */
  private String saveNewNetFile(File newNetFile, String newName, int fileType) throws IOException, ExceptionGarveren {
    String oldTitle = getTitle();
    String filePathFilters[] = null;

    if (fileType == 3) {
      filePathFilters = new String[2];
      filePathFilters[0] = "oobn";
      filePathFilters[1] = "net";
    }
    if (fileType == 4) {
      filePathFilters = new String[1];
      filePathFilters[0] = "net";
    }
    if (fileType == 5 || fileType == 12) {
      filePathFilters = new String[1];
      filePathFilters[0] = "hkb";
    }

    // Canonical form resolves "." and ".." segments before the extension test.
    String pathName = newNetFile.getCanonicalPath();
    int dot = pathName.lastIndexOf(".");
    if (dot < 0 || dot > 10000) {
      pathName = pathName + "." + filePathFilters[0];
    } else {
      boolean extensionFound = false;
      for (int i = 0; i < filePathFilters.length && extensionFound == false; i++) {
        extensionFound = pathName.substring(dot + 1).equals(filePathFilters[i]);
      }
      if (extensionFound == false) {
        pathName = pathName + "." + filePathFilters[0];
      }
    }
    // Keeps the file name up to its last dot, e.g. "model.hkb" gives "model".
    String fileSelected = new File(pathName).getName();
    dot = fileSelected.lastIndexOf(".");
    if (dot >= 0 && dot < 10000) {
      fileSelected = fileSelected.substring(0, dot);
    }
    // Type 3 first turns a plain domain into a class named newName, then saves the home model
    // directly; other types go through save.
    if (fileType == 3) {
      if (classInfo.isClass() == false) {
        convertDomainToClass(newName);
      }
      getNetworkPanel().setClassName(newName);
      getNetworkPanel().getHome().saveAsNet(pathName);
      classInfo.saveUpdate(pathName, fileType);
    } else {
      if (save(pathName, fileType) == 0) {
        return (null);
      }
    }
    removeAutoSaveFile(oldTitle);
    return (fileSelected);
  }

  /**
   * Clears the "HR_Grp" attribute on each node; the first failure stops the loop and is shown.
   */
  private void removeGroupInfo(NodeList nl) {
    try {
      for (COM.garveren.HAPI.Node n : nl) {
        n.setAttribute("HR_Grp", null);
      }
    } catch (ExceptionGarveren eh) {
      new GarverenGUIError(eh);
    }
  }

  protected static void flipNet(NetworkModel d) throws ExceptionGarveren {
    flipNet(d, true);
  }

  /**
   * Mirrors every node's y about the middle of the model's y range, plus -minY when minY is
   * negative, and optionally mirrors link control points about the same middle without that shift.
   * Example: y 10 and 50 give center 30, so they swap to 50 and 10; y -20 and 40 give center 10,
   * so -20 maps to 60 and 40 to 0. With no negative y a second call restores the original
   * positions, which save relies on.
   */
  protected static void flipNet(NetworkModel d, boolean adjustCurves) throws ExceptionGarveren {
    NodeList nl = d.getNodes();
    double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    for (COM.garveren.HAPI.Node n : nl) {
      minY = Math.min(minY, n.getPosition().getY());
      maxY = Math.max(maxY, n.getPosition().getY());
    }
    double centerY = (maxY + minY) / 2f;
    for (COM.garveren.HAPI.Node n : nl) {
      Point2D.Double p = (Point2D.Double) n.getPosition();
      p.y = centerY + (centerY - p.y) + Math.max(0f, -minY);
      n.setPosition(p);
      if (adjustCurves) {
        // For each child link both the plain and the instance control-point strings are mirrored
        // when present.
        NodeList children = n.getChildren();
        for (COM.garveren.HAPI.Node m : children) {
          String linkData = GarverenGUIUtils.getLinkControlPoints(n, m.getName());
          if (linkData != null && linkData.length() > 0) {
            linkData = flipSpline(linkData, centerY);
            GarverenGUIUtils.setLinkControlPoints(n, m.getName(), linkData);
          }
          linkData = GarverenGUIUtils.getLinkControlPointsInstance(n, n.getName(), m.getName());
          if (linkData != null && linkData.length() > 0) {
            linkData = flipSpline(linkData, centerY);
            GarverenGUIUtils.setLinkControlPointsInstance(n, n.getName(), m.getName(), linkData);
          }
        }
      }
    }
  }

  /**
   * Expects "(x, y)" pairs; x is copied as text and each y is mirrored about centerY and rounded.
   * Example: "(5, 10) (7, 20)" with centerY 30 becomes "(5, 50) (7, 40) ", with a trailing space.
   * An odd token count throws NoSuchElementException and a non-integer y NumberFormatException.
   */
  private static String flipSpline(String linkData, double centerY) {
    StringTokenizer st = new StringTokenizer(linkData, "(), ");
    String newPoints = "";
    while (st.hasMoreTokens()) {
      newPoints += "(" + st.nextToken(); // x
      newPoints += ", ";
      int y = Integer.parseInt(st.nextToken().trim());
      y = (int) Math.rint(centerY + (centerY - y));
      newPoints += y + ") ";
    }
    return (newPoints);
  }

  /**
   * For each instance node in the panel, collects the domain nodes whose source list has at least
   * two entries and whose next-to-last entry has the instance node's name, then mirrors that
   * group, centres it on the instance node's position and removes its group attribute; aLine is
   * reused and cleared per instance node.
   */
  private void relocateNodesOfInstanceNets(Domain d) throws ExceptionGarveren {
    NodeList nodes = d.getNodes();
    LinkedList<Node> nl = getNetworkPanel().getInstanceNodes();
    NodeList aLine = new NodeList();
    NodeList sourceList;
    Point2D.Double center = new Point2D.Double();
    for (Node n : nl) {
      aLine.clear();
      for (COM.garveren.HAPI.Node m : nodes) {
        sourceList = m.getSource();
        int size = sourceList.size();
        if (sourceList.size() > 1 && sourceList.get(size - 2).getName().equals(n.name)) {
          aLine.add(m);
        }
      }
      center.setLocation(n.x, n.y);
      flipSubnet(aLine, center);
      removeGroupInfo(aLine);
    }
  }

  /**
   * Moves a group so its bounding-box centre lands on center while mirroring y about that box's
   * middle. Example: nodes (0,0) and (40,20) with center (100,100): box centre (20,10), shift
   * (80,90), giving (80,110) and (120,90).
   */
  private void flipSubnet(NodeList nl, Point2D.Double center) throws ExceptionGarveren {
    double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
    Point2D.Double p2 = new Point2D.Double();
    for (COM.garveren.HAPI.Node n : nl) {
      p2.setLocation(n.getPosition());
      minX = Math.min(minX, p2.x);
      maxX = Math.max(maxX, p2.x);
      minY = Math.min(minY, p2.y);
      maxY = Math.max(maxY, p2.y);
    }
    double centerX = (minX + maxX) / 2f;
    double centerY = (minY + maxY) / 2f;

    double deltaX = center.x - centerX;
    double deltaY = center.y - centerY;
    for (COM.garveren.HAPI.Node n : nl) {
      p2.setLocation(n.getPosition());
      p2.setLocation(
          p2.x + deltaX,
          p2.y + 2 * (centerY - p2.y) + deltaY);
      n.setPosition(p2);
    }
  }

  /**
   * The path is the user home string, the title and "_AUTOSAVED.net" joined with no separator
   * inserted; a missing file is ignored.
   */
  private void removeAutoSaveFile(String oldTitle) {
    String home = Garveren.mainFrame.getUserHome();
    if (home != null && home.length() > 0) {
      File autoSaveFile = new File(home + oldTitle + "_AUTOSAVED.net");
      if (autoSaveFile.exists()) {
        autoSaveFile.delete();
      }
    }
  }


  // Checks for unsaved changes and prompts the user; returns 1 if the close was cancelled
  protected int closeWindow(boolean quit, int result) {
    // A print in progress answered No, or (outside quit) another open class instantiating this
    // one, cancels at once. Other results: result unchanged when nothing needs saving, 2 for no to
    // all and 3 for yes to all, so a quit loop can pass them on to the remaining frames.
    if (cancelBecauseOfPrint()) {
      return (1);
    } else if (quit == false && instanceExists()) {
      JOptionPane fred = new JOptionPane();
      JOptionPane.showMessageDialog(this,
          GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE_DESC"),
          GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE"),
          JOptionPane.ERROR_MESSAGE);
      return (1);
    }

    if (isChanged() == false) {
      return (result);
    }

    if (result == ASK_ANSWERED_NO_TO_ALL) {
      return (result);
    }

    // A previous yes to all saves as type 3 without asking; a failed save cancels.
    if (result == ASK_ANSWERED_YES_TO_ALL) {
      if (saveFile(3) == 1) {
        if (quit == false) {
          dispose();
        }
        return (result);
      }
      return (1);
    }

    Object save_options[];

    // A single close offers Yes/No/Cancel and a quit offers Yes, Yes to all, No, No to all,
    // Cancel; the dialog returns the chosen index, so the same case means different buttons in the
    // two modes, and closing the dialog (-1) reaches the final cancel.
    if (quit == false) {
      save_options = new Object[3];
      save_options[0] = GarverenGUIConstants.get("PREFERENCES_yes");
      save_options[1] = GarverenGUIConstants.get("PREFERENCES_no");
      save_options[2] = GarverenGUIConstants.get("cancel_button");
    } else {
      save_options = new Object[5];
      save_options[0] = GarverenGUIConstants.get("PREFERENCES_yes");
      save_options[1] = GarverenGUIConstants.get("PREFERENCES_yes_to_all");
      save_options[2] = GarverenGUIConstants.get("PREFERENCES_no");
      save_options[3] = GarverenGUIConstants.get("PREFERENCES_no_to_all");
      save_options[4] = GarverenGUIConstants.get("cancel_button");
    }

    switch (JOptionPane.showOptionDialog(guiFrame,
        getTitle() + GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt"),
        GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        save_options,
        save_options[0])) {
      case -2:
        if (quit == false) {
          dispose();
        }
        return (2);
      case 0:
        if (saveFile(3) == 1) {
          if (quit == false) {
            dispose();
          }
          return (result);
        } else {
          return (1);
        }
      // Index 1 is Yes to all when quitting and No otherwise; No still lets reallyCloseOOBNNet
      // offer a save and then drops the autosave file.
      case 1:
        if (quit == true) {
          if (saveFile(3) == 1) {
            return (3);
          }
          return (1);
        }
        try {
          reallyCloseOOBNNet();
        } catch (Exception e) {
        }
        removeAutoSaveFile(getTitle());
        return (result);
      // Index 2 is No when quitting and Cancel otherwise.
      case 2:
        if (quit == true) {
          try {
            reallyCloseOOBNNet();
          } catch (Exception e) {
          }
          removeAutoSaveFile(getTitle());
          return (result);
        } else {
          return (1);
        }
      // Index 3, No to all, exists only in the five-button quit dialog.
      case 3:
        try {
          reallyCloseOOBNNet();
        } catch (Exception e) {
        }
        if (quit == true) {
          removeAutoSaveFile(getTitle());
          return (2);
        } else {
          return (1);
        }
    }
    return (1);
  }

  /**
   * Final close after prompting: unmaximizes, hides tables, unregisters from the GUI frame,
   * disposes (which deletes the model through empty), then releases the junction forest and clears
   * the status bar.
   */
  protected void doCloseWindow(boolean quit) throws ExceptionGarveren {
    if (isMaximum()) {
      setMaximum(false);
    }
    showTableWindow(false);
    guiFrame.removeProjectFrame(this, quit);
    dispose();
    if (getJunctionForest() != null) {
      getJunctionForest().dispose();
      setJunctionForest(null);
    }
    guiFrame.statusBar.clear();
  }

  protected void doCloseWindow()
      throws ExceptionGarveren {
    doCloseWindow(false);
  }

  /**
   * Prompts for this frame and the frames of classes instantiated in it, then calls doCloseWindow
   * on each in the collected order, this frame first.
   */
  protected void closeRecursively()
      throws ExceptionGarveren {
    LinkedList<GarverenProjectFrame> list = askSaveRecursively();
    for (GarverenProjectFrame framey : list) {
      framey.doCloseWindow();
    }
  }

  /**
   * The superclass dispose runs first; then traversal frames are told, the log view is closed, the
   * panel's buffered instances of the home model are removed and empty deletes the model and log
   * file.
   */
  @Override
  public void dispose() {
    super.dispose();
    fireTraversalFrameOwnerClosed();
    // close any file listeners
    if (logFileView != null) {
      logFileView.close();
    }
    try {
      if(networkPanel != null) {
        networkPanel.removeInstancesFromBuffer(getHomeClass());
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    empty();
  }

  /**
   * The list starts with this frame, followed by each instance net's own list; the save prompt for
   * this frame comes after those of its instance nets. getProjectFrame's result is used without a
   * null check, so every instance class needs an open frame.
   */
  private LinkedList<GarverenProjectFrame> askSaveRecursively() {
    LinkedList<GarverenProjectFrame> friends = new LinkedList<GarverenProjectFrame>();
    friends.add(this);
    for (COM.garveren.HAPI.Class c : networkPanel.getInstanceNets()) {
      friends.addAll(GarverenGUIFrame.getProjectFrame(c).askSaveRecursively());
    }
    if(networkPanel.containsUnsavedChanges() ) {
      if(JOptionPane.showConfirmDialog(guiFrame,
          getTitle() +  GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt"),
          GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.YES_OPTION) {
        saveFile(3);
      } else {
        removeAutoSaveFile(getTitle());
      }
    }
    return (friends);
  }


  /**
   * Asks for confirmation; on Yes only a class frame is emptied here, and the answer is returned
   * to the caller.
   */
  protected int revertToSaved() {
    int result = JOptionPane.showConfirmDialog(guiFrame,
        GarverenGUIConstants.get("REVERT_TO_SAVED_NET"),
        GarverenGUIConstants.get("REVERT_TO_SAVED_NET_TITLE"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
    if (result == JOptionPane.YES_OPTION) {
      if (getClassInfo().isClass()) {
        empty(); // just our buffer copy
      }
    }
    return (result);
  }

  /**
   * True when another open frame's class contains, at any depth, an instance of this frame's
   * class; closeWindow uses it to refuse closing a class still used elsewhere.
   */
  protected boolean instanceExists() {
    if (networkPanel == null) {
      return (false);
    }
    COM.garveren.HAPI.Class targetClass = networkPanel.getHomeClass();
    COM.garveren.HAPI.Class sourceClass;
    for (GarverenProjectFrame framey : GarverenGUIFrame.getProjectFrames()) {
      NetworkPanel netPanel = framey.networkPanel;
      sourceClass = null;
      if (netPanel != null) {
        sourceClass = netPanel.getHomeClass();
      }
      // The frame's own class is skipped, so only other classes count.
      if (sourceClass != null && !sourceClass.equals(targetClass) && containsInstanceOf(sourceClass, targetClass)) {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Depth-first through instance nodes, stopping at the first match; errors are shown and count as
   * no match.
   */
  protected static boolean containsInstanceOf(COM.garveren.HAPI.Class sourceClass, COM.garveren.HAPI.Class targetClass) {
    try {
      if (sourceClass == null) {
        return (false);
      }
      for (COM.garveren.HAPI.Node node : sourceClass.getNodes()) {
        if (node instanceof COM.garveren.HAPI.InstanceNode) {
          COM.garveren.HAPI.Class cl = ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass();
          if (cl.equals(targetClass) || containsInstanceOf(cl, targetClass)) {
            return (true);
          }
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }

    return (false);
  }

  /**
   * Collects into instanceSpecs every path of instance nodes from sourceClass down to an instance
   * of targetClass; info is the current path, pushed before descending and popped after, and each
   * match stores a clone. Example: A holds i1 of B and B holds i2 of C; searching A for C adds
   * [i1, i2]. The search continues below matches, so nested instances are found too.
   */
  protected static boolean getInstancesOf(COM.garveren.HAPI.Class sourceClass,
                                          COM.garveren.HAPI.Class targetClass,
                                          NodeList info,
                                          LinkedList<NodeList> instanceSpecs)
      throws ExceptionGarveren {
    if (sourceClass == null) {
      return (false);
    }
    for (COM.garveren.HAPI.Node node : sourceClass.getNodes()) {
      if (node instanceof COM.garveren.HAPI.InstanceNode) {
        info.add(node);
        COM.garveren.HAPI.Class cl = ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass();
        if (cl.equals(targetClass)) {
          instanceSpecs.add((NodeList) info.clone());
        }
        getInstancesOf(cl, targetClass, info, instanceSpecs);
        info.removeLast();
      }
    }
    return (instanceSpecs.size() > 0);
  }

  protected boolean containsInstances() {
    return (networkPanel != null && networkPanel.containsInstanceNodes());
  }

  protected String getFileName() {
    return (classInfo == null ? "" : classInfo.getPathName());
  }

  /**
   * Without a stored path returns the title prefixed by the most recent file's directory, or just
   * the title; with one, strips a trailing ".net", ".hkb" or ".oobn", so "/d/m.oobn" gives "/d/m".
   */
  protected String getFullFileName() {
    if (classInfo == null) {
      return ("");
    }

    String fullName = classInfo.getPathName();
    if (fullName.length() == 0) {
      if (guiFrame.getMostRecentFile() == null) {
        fullName = getTitle();
      } else {
        fullName = guiFrame.getMostRecentFile().getPath();
        int i = fullName.lastIndexOf(System.getProperty("file.separator"));
        if (i > 0) {
          fullName = fullName.substring(0, i + 1);
        }
        fullName = fullName + getTitle();
      }
    } else {
      int i = fullName.lastIndexOf(".");
      if (i > 0) {
        String suffix = fullName.substring(i + 1);
        if (suffix.equals("net") || suffix.equals("hkb") || suffix.equals("oobn")) {
          fullName = fullName.substring(0, i);
        }
      }
    }
    return (fullName);
  }

  /**
   * Scrolls by the smallest amount that brings r into view; when r is larger than the view its
   * left and top edges win because they are checked last. Example: view x 0..100 and r from x 90
   * with width 30 shifts right by 20. Returns whether a scroll was requested.
   */
  protected boolean scrollTo(Rectangle r) {
    Rectangle rect = networkScroller.getViewport().getViewRect();
    int yShift = 0, xShift = 0;
    if (r.x + r.width > rect.x + rect.width) {
      xShift = (r.x + r.width) - (rect.x + rect.width);
    }
    if (r.x < rect.x) {
      xShift = r.x - rect.x;
    }
    if (r.y + r.height > rect.y + rect.height) {
      yShift = (r.y + r.height) - (rect.y + rect.height);
    }
    if (r.y < rect.y) {
      yShift = r.y - rect.y;
    }
    if (xShift != 0 || yShift != 0) {
      JScrollBar vert = networkScroller.getVerticalScrollBar();
      JScrollBar horiz = networkScroller.getHorizontalScrollBar();
      vert.setValue(vert.getValue() + yShift);
      horiz.setValue(horiz.getValue() + xShift);
      return (true);
    }
    return (false);
  }


  /**
   * Moves the view's top-left to p; a bar counts as done when it already sat at the target or its
   * value changed, so a bar that neither started there nor moved makes the result false.
   */
  protected boolean scrollTo(Point p) {
    JScrollBar vert = networkScroller.getVerticalScrollBar();
    JScrollBar horiz = networkScroller.getHorizontalScrollBar();

    int oldVert = vert.getValue(), oldHoriz = horiz.getValue();

    vert.setValue(p.y);
    horiz.setValue(p.x);

    boolean vertMoved = (p.y == oldVert || oldVert != vert.getValue());
    boolean horizMoved = (p.x == oldHoriz || oldHoriz != horiz.getValue());

    return (vertMoved && horizMoved);
  }

  /**
   * Traversal frames close without prompting; others ask first through closeWindow, where 1 means
   * cancel.
   */
  protected class CloseListener
      extends InternalFrameAdapter {
    @Override
    public void internalFrameClosing(InternalFrameEvent ife) {
      try {
        if (ife.getInternalFrame() instanceof TraversalFrame) {
          doCloseWindow();
        } else {
          int result = closeWindow(false, ASK_BEFORE_CLOSE);
          if (result != 1) {
            doCloseWindow();
          }
        }
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }


  /**
   * Rearranges icons and minimizes the menu bar when no frame remains selected.
   */
  private class IconifiedListener
      extends InternalFrameAdapter {
    @Override
    public void internalFrameIconified(InternalFrameEvent ife) {
      guiFrame.arrangeIcons();
      if (guiFrame.desktop.getSelectedFrame() == null) {
        guiFrame.minimizeMenuBar();
      }
      guiFrame.statusBar.clear();
    }
  }


  private class DeiconifiedListener
      extends InternalFrameAdapter {
    @Override
    public void internalFrameDeiconified(InternalFrameEvent ife) {
      if (guiFrame.menuIsMinimized()) {
        guiFrame.maximizeMenuBar();
      }
      guiFrame.statusBar.clear();
    }
  }


  /**
   * Keeps the table panel's maximum width in step with the frame width and lets the toolbar
   * scroller adjust.
   */
  class ResizedListener extends ComponentAdapter {
    @Override
    public void componentResized(ComponentEvent ce) {
      GarverenProjectFrame framey = (GarverenProjectFrame) ce.getSource();
      if(framey.isVisible() && tablePanel != null) {
        tablePanel.setMaxTableWidth(framey.getWidth(), showTables);
      }
      buttonScroller.resized();
    }
  }

  /**
   * Deiconifies before selecting, retries the superclass call up to three times when it throws
   * NullPointerException or ClassCastException, then refreshes the window list and, on selection,
   * the button and menu states.
   */
  @Override
  public void setSelected(boolean b) {
    try {
      if (b && isIcon()) {
        setIcon(false);
      }
      for (int i = 0; i < 3; i++) {
        try {
          super.setSelected(b);
          break;
        } catch (NullPointerException npe) {
          npe.printStackTrace();
        } catch (ClassCastException npe) {
          npe.printStackTrace();
        }
      }
      guiFrame.updateWindowsList();
      if (b == true) {
        if (networkPanel != null) {
          networkPanel.updateButtonAndMenuStates();
        }
        guiFrame.statusBar.clear();
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }


  /**
   * getTitle sees this class as its caller here, so the bare title is returned without the kind
   * prefix.
   */
  public String toString() {
    return (getTitle());
  }

  /**
   * Pronel panels use the window title, others the home class name, falling back to the short file
   * name; errors give an empty string.
   */
  protected String getNetName() {
    if (networkPanel != null) {
      try {

        if (networkPanel instanceof PronelPanel) {
          return (getTitle());
        }

        if (networkPanel.getHomeClass() != null) {
          return (networkPanel.getHomeClass().getName());
        }

        return (getShortFileName());
      } catch (Exception e) {
        new GarverenGUIError(e);
        return ("");
      }
    }
    return ("");
  }

  /**
   * Strips directory and a ".net", ".hkb" or ".oobn" suffix, so "/d/m.hkb" gives "m"; with no
   * model or path the window title is used.
   */
  protected String getShortFileName() {
    if (classInfo == null) {
      return (getTitle());
    }
    String fullName = classInfo.getPathName();
    if (fullName == null || fullName.length() == 0) {
      return (getTitle());
    }
    int i = fullName.lastIndexOf(java.io.File.separator);
    if (i >= 0) {
      fullName = fullName.substring(i + 1);
    }
    i = fullName.lastIndexOf(".");
    if (i > 0) {
      String suffix = fullName.substring(i + 1);
      if (suffix.equals("net") || suffix.equals("hkb") || suffix.equals("oobn")) {
        fullName = fullName.substring(0, i);
      }
    }
    return (fullName);
  }

  /**
   * Registers the current domain as a new class named title and reinstalls the frame around it
   * without deleting the old model, marking it as needing compilation.
   */
  private void convertDomainToClass(String title)
      throws ExceptionGarveren {
    ClassInfo info = new ClassInfo(classInfo);
    Domain d = info.getDomain();
    info.setCls(guiFrame.cc.addDomain(d, title));
    info.isCompiled();
    networkPanel.containsUncompiledChanges(true);
    replaceNetwork(info, false, false);
  }

  /**
   * For a model with a non-blank "HR_Instantiated_in" attribute or with instance nodes, asks once
   * more whether to save: Yes saves as type 3 and returns whether that worked, No drops the
   * autosave file. Other models return true without asking.
   */
  private boolean reallyCloseOOBNNet() throws ExceptionGarveren {
    String instantiationInfo = networkPanel.getHome().getAttribute("HR_Instantiated_in");
    if ((instantiationInfo != null && instantiationInfo.trim().length() > 0) || networkPanel.containsInstanceNodes()) {
      if (JOptionPane.showConfirmDialog(guiFrame,
          getTitle() + GarverenGUIConstants.get("MISCELLANEOUS_really_close_oobn_prompt"),
          GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.YES_OPTION) {
        return (saveFile(3) != 0);
      } else {
        removeAutoSaveFile(getTitle());
      }
    }
    return (true);
  }

  /**
   * Mode 1 is the tabbed view, 0 the framed one.
   */
  public void toggleTableMode() throws ExceptionGarveren {
    if (tablePanel == tabbedTablePanel) {
      setTableMode(0);
    } else {
      setTableMode(1);
    }
  }

  /**
   * Switching hides the tables, swaps tablePanel, shows them again if they were visible, and hands
   * the old view's visible and hidden table lists to the new one; requesting the current mode does
   * nothing.
   */
  public void setTableMode(int mode) throws ExceptionGarveren {
    if (mode == 1 && tablePanel == tabbedTablePanel ||
        mode == 0 && tablePanel == framedTablePanel) {
      return;
    }
    boolean oldShowTables = showTables;
    LinkedList visibleTableList = tablePanel.getVisibleTables();
    LinkedList hiddenTableList = tablePanel.getHiddenTables();
    showTableWindow(false);
    if (mode == 1) {
      tablePanel = tabbedTablePanel;
    } else {
      tablePanel = framedTablePanel;
    }
    showTableWindow(oldShowTables);
    tablePanel.update(visibleTableList, hiddenTableList);
  }


  /**
   * Created on the first add; setEditToolBar fires MODE_EDIT and setRunToolBar MODE_RUN.
   */
  LinkedList<ModeChangeListener> modeChangeListeners = null;

  public void addModeChangeListener(ModeChangeListener listener) {
    if (modeChangeListeners == null) {
      modeChangeListeners = new LinkedList<ModeChangeListener>();
    }
    modeChangeListeners.add(listener);
  }

  public void removeModeChangeListener(ModeChangeListener listener) {
    if (modeChangeListeners == null) {
      return;
    }
    modeChangeListeners.remove(listener);
  }

  protected void fireModeChanged(int mode) {
    if (modeChangeListeners == null) {
      return;
    }
    for (ModeChangeListener l : modeChangeListeners) {
      l.modeChanged(mode);
    }
  }

  boolean isPrinting = false;

  protected void isPrinting(boolean b) {
    isPrinting = b;
  }

  /**
   * True only while printing and the user answers No to closing anyway.
   */
  protected boolean cancelBecauseOfPrint() {
    if (isPrinting() == false) {
      return (false);
    }
    return (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(guiFrame,
        GarverenGUIConstants.get("PRINTER_close_printing_network"),
        getTitle(),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE));
  }

  protected boolean isPrinting() {
    return (isPrinting);
  }

  /**
   * ownerClosed is sent from setEditToolBar and dispose, ownerRecompiled from
   * fireTraversalFrameOwnerRecompiled.
   */
  LinkedList<TraversalFrame.TraversalFrameListener> traversalFrameListeners = null;

  public void addTraversalFrameListener(TraversalFrame.TraversalFrameListener listener) {
    if (listener == null) {
      return;
    }
    if (traversalFrameListeners == null) {
      traversalFrameListeners = new LinkedList<TraversalFrame.TraversalFrameListener>();
    }
    traversalFrameListeners.add(listener);
  }

  public void removeTraversalFrameListener(TraversalFrame.TraversalFrameListener listener) {
    if (listener == null || traversalFrameListeners == null) {
      return;
    }
    traversalFrameListeners.remove(listener);
  }

  protected void fireTraversalFrameOwnerClosed() {
    if (traversalFrameListeners == null) {
      return;
    }
    // Iterates over a copy so listeners may remove themselves inside ownerClosed.
    LinkedList<TraversalFrame.TraversalFrameListener> listeners =
        new LinkedList<TraversalFrame.TraversalFrameListener>();
    listeners.addAll(traversalFrameListeners);

    for (TraversalFrame.TraversalFrameListener l : listeners) {
      l.ownerClosed();
    }
  }


  protected void fireTraversalFrameOwnerRecompiled() {
    if (traversalFrameListeners == null) {
      return;
    }
    // Iterates the live list and passes the belief bars' domain, so beliefBars must exist when
    // this is called.
    for (TraversalFrame.TraversalFrameListener l : traversalFrameListeners) {
      l.ownerRecompiled(beliefBars.getDomain());
    }
  }


  public boolean isTableWindowShowing() {
    return (showTables);
  }


  /**
   * Receives MODE_EDIT or MODE_RUN after each switch between the two layouts.
   */
  protected interface ModeChangeListener {
    void modeChanged(int mode);
  }
}
