/*
 * Hosts the editing table for one network node inside an internal frame, with a menu bar of Edit,
 * Functions and View menus whose items follow the table's current mode. The constructor wires the
 * table's events to the rest of the GUI: edits mark the panel as uncompiled and unsaved, state
 * changes refresh the children's parent state names, and resizes enforce the minimum frame size.
 * The menu bar is built once, either when the frame first opens or through getMenu, and three menu
 * listeners recompute which items are enabled each time a menu is shown. The frame is never
 * allowed to be smaller than getMinimumSize. That check runs at once through
 * checkMinimumSizeConstraint, or is deferred to the next paint by the tableStructureChanged flag.
 * update and updateStateNames refresh the title, force a relayout, rebuild the add-model-node
 * submenu and then notify the registered TableUpdateListeners.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
* The <code>NodeTableFrame</code> is used to represent the CPT (or
* Expression Editor or any other GUI) for a single node.
*/
public class NodeTableFrame extends JInternalFrame
  implements NodeTableFrameInterface {

  /**
   * The menu bar stays null until the frame first opens or getMenu is called. The open listener
   * and getMinimumSize both test it for null.
   */
  JMenuBar menu = null;
  /**
   * The node's table component. Its showExpressions and canShowExpressions answers drive most of
   * the menu enabling.
   */
  NodeTable table;

  /**
   * GUI node shown by this frame. Its API node supplies the title, the parents and the expression
   * model.
   */
  Node node;

  /**
   * Maximum distance from another object in order for a table to be said to
   * be "in the vicinity" of that object.
   * @see #inVicinityOf
   */
  private static final double MAX_VICINITY_RADIUS = 20.0;

  /**
   * The <code>TableUpdateListener</code>s.
   */
  private LinkedList<TableUpdateListener> updateListeners;

  /**
   * Icon returned by getFrameIcon, loaded from the system class path at the end of the
   * constructor.
   */
  ImageIcon garverenIcon;

  /**
   * Edit menu items. EditMenuListener recomputes their enabled state each time the Edit menu is
   * selected.
   */
  JMenuItem
    edit_copy,
    edit_paste,
    edit_rename,
    randomize,
    normalize;

  /**
   * Submenu that groups the three reset items below. EditMenuListener disables it for function and
   * utility nodes.
   */
  JMenu reset;

  /**
   * Their initial enabled state is taken from the table in createMenu and refreshed later by
   * EditMenuListener.
   */
  JMenuItem
    resetCPT,
    resetExperience,
    resetFading;

  /**
   * FunctionMenuListener enables these from whether the table already has experience or fading, so
   * only one of each create/delete pair is active.
   */
  JMenuItem
    function_create_fading,
    function_create_experience,
    function_delete_fading,
    function_delete_experience;

  /**
   * Submenu that holds the four fading and experience items above.
   */
  JMenu fadingExperienceItems;

  /**
   * Submenu for expression mode, enabled only when the table can show expressions.
   */
  JMenu expressions;
  /**
   * showExpressions(boolean) toggles these items together whenever the table switches between
   * manual and expression mode.
   */
  JMenuItem
    showExpressions,
    showManual,
    generateTable,
    transferTable,
    buildExpression,
    samplesInterval;

  /**
   * Rebuilt from the node's parents and its model by createAddModelNodeMenu.
   */
  JMenu addModelNode;
  /**
   * Rebuilt from the node's model by createRemoveModelNodeMenu.
   */
  JMenu removeModelNode;

  /**
   * Enabled by FunctionMenuListener only for discrete nodes that can change type.
   */
  JMenu convertNode;

  /**
   * FunctionMenuListener disables the conversion target that matches the node's current subtype.
   */
  JMenuItem
    toLabelled,
    toBoolean,
    toNumbered,
    toInterval;

  /**
   * statesGenerator is enabled only for discrete, non-Boolean nodes, and only once, when the menu
   * is created.
   */
  JMenuItem
    exportTable,
    importTable,
    statesGenerator;

  /**
   * View menu items. ViewMenuListener refreshes several of them from the table's display and
   * toggle state.
   */
  JMenuItem
    view_display_node,
    view_toggle_fading,
    view_toggle_experience,
    view_bar_mode,
    view_normal_mode,
    view_pure_bar_mode,
    auto_normalize,
    view_toggle_state_labels,
    view_table_precision,
    view_table_mode,
    view_node_properties,
    view_colorchart_normalization;

  /**
   * displayMode is enabled only for discrete nodes whose table model does not report an invalid
   * table.
   */
  JMenu
    displayMode,
    colorChartMode;

  /**
   * Creates a table for the given node.
   * @nodeparam node The node; must be non-null.
   * @param maxWidth The desired initial maximum width of this table.
   * @param maxHeight The desired initial maximum height of this table.
   */
  public NodeTableFrame(Node node, int maxWidth, int maxHeight) throws ExceptionGarveren {
    // All listener and content setup happens in the one-argument constructor; this constructor
    // only clamps the resulting size.
    this(node);

    // The preferred size covers the content pane, insets and title bar, plus an estimated menu
    // height, because the menu bar does not exist yet.
    Dimension d = getPreferredSize();

    // Each side is clamped separately. For example, a preferred size of 500x300 with limits of 400
    // and 600 gives setSize(400, 300).
    d.width = Math.min(maxWidth, d.width);
    d.height = Math.min(maxHeight, d.height);

    setSize(d.width, d.height);
  }

  /**
   * Creates a table for the given node.
   * @nodeparam node The node; must be non-null.
   */
  public NodeTableFrame(Node node) throws ExceptionGarveren {
    // Resizable and closable. The placeholder title is replaced once the node is known.
    super("Dummy", true, true);
    // Closing does nothing by default, so the listener below decides what happens to the frame.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // In connection mode 0 a close is turned into deselecting the node in its panel. In any other
    // mode the node is asked to hide its table.
    addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameClosing(InternalFrameEvent e) {
          if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
            node.panel.deselectNode(node);
          }
          else {
            node.hideTable();
          }
        }
      }
    );

    // Assigned after the close listener is registered. That listener reads the constructor
    // parameter, not this field.
    this.node = node;
    setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode()));

    // The table is built from the same GUI node and is used below as both arguments of the content
    // wrapper.
    table = new NodeTable(node);

    // When the state table changes, every child updates the parent state names shown in its own
    // table. Failures are reported as GUI errors and do not stop the caller.
    table.addStateTableChangeListener(new StateTableChangeListener() {
        public void stateTableChanged() {
          try {
            for (Node child : NodeTableFrame.this.node.getChildren()) {
              child.updateTableParentStateNames();
            }
          }
          catch (Exception exception) {
            new GarverenGUIError(exception);
          }
        }
      }
    );

    // Any edit flags the node's panel as having both uncompiled and unsaved changes.
    table.addTableChangeListener(new TableChangeListener() {
        public void tableChanged() {
          NodeTableFrame.this.node.panel.containsUncompiledChanges(true);
          NodeTableFrame.this.node.panel.containsUnsavedChanges(true);
        }
      }
    );

    // A resized state table can raise the minimum size, so the frame is grown at once if it is now
    // too small.
    table.addStateTableResizedListener(new StateTableResizedListener() {
        public void stateTableResized() {
          checkMinimumSizeConstraint();
        }
      }
    );

    // Lets the table ask for a forced relayout through NeedsFakeResizeListener.makeFakeResize.
    table.addNeedsFakeResizeListener(new NeedsFakeResizeListener());


    // restoreTable builds this same wrapper again.
    setContentPane(new TableWrapper(
                     table,
                     table,
                     table.getGUINode().getVisualCPT()
                   )
                  );

    // The menu bar is built on the first open only. The null test skips the build if getMenu
    // already created it. Adding a menu bar adds height, so the minimum size check is deferred to
    // the next paint.
    addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameOpened(InternalFrameEvent e) {
          if (menu == null) {
            try {
              menu = createMenu();
              setJMenuBar(menu);
            }
            catch (Exception exception) {
              new GarverenGUIError(exception);
            }

            tableStructureChanged();
          }
        }
      }
    );


    // The title bar component. It can be null depending on the installed internal frame UI, so it
    // is guarded below.
    JComponent nComp = ((BasicInternalFrameUI)getUI()).getNorthPane();


    if (nComp != null) {
      nComp.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            // A control-click or right-click on the title bar opens the naming pane. Afterwards
            // the child tables, the title and the node's area of the network panel are refreshed.
            if (e.isControlDown() ||
                SwingUtilities.isRightMouseButton(e)) {
              NodeNamingPane nodeNamingPane =
                new NodeNamingPane(
                  Garveren.mainFrame.getSelectedProjectFrame(),
                  node
                );

              // The frame's top-left corner is converted to screen coordinates so the naming pane
              // opens over the frame.
              Point p = new Point(0, 0);
              SwingUtilities.convertPointToScreen(p, NodeTableFrame.this);

              nodeNamingPane.setLocation((int)p.getX(), (int)p.getY());

              nodeNamingPane.pack();
              nodeNamingPane.setVisible(true);

              try {
                // Each refresh step reports its own error, so a failed child update does not
                // prevent the title refresh.
                node.updateChildTables();
              }
              catch (Exception exception) {
                new GarverenGUIError(
                  GarverenGUIConstants.get("str_unable_to_update_the_tables_of_all_child_nodes_lb") +
                  exception.getMessage()
                );
              }

              try {
                setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
              }
              catch (Exception exception) {
                new GarverenGUIError(exception);
              }

              Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint(node.getBoundingBox(false));

            }
          }
        }
      );
    }


    // Loaded through the default toolkit from icons/garveren.gif on the system class path.
    garverenIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/garveren.gif")));
    // Created last, so TableUpdateListeners can only be registered once construction has finished.
    updateListeners = new LinkedList<TableUpdateListener>();
  }

  /**
   * Overrides the frame icon so the icon loaded in the constructor is always returned.
   */
  public Icon getFrameIcon() {
    return garverenIcon;
  }

    /**
     * Test if <code>this</code> table is in the vicinity (in terms of
     * Euclidean distance) of the given coordinate. The idea behind this method
     * is to detect if the table is deliberately placed so close to some other
     * object that it is probably an intention of the user to hook-up/associate
     * those two objects.
     *
     * @param x    the x-coordinate.
     * @param y    the y-coordinate.
     *
     * @return  <code>true</code> if the table is in the vicinity of the
     *          given coordinate, <code>false</code> otherwise.
     */
  protected boolean inVicinityOf(int x, int y) {

       /* Interpret x and y as coordinates of a single point in the screen's
        * coordinate system, then just make a "radius of acceptance" check.
        * Also note, that coordinates in GarverenGUI grow downwards...
        */
    double dx = (getX() - x);
    // Worked example: a frame at (100,100) and a point at (112,116) give dx=-12 and dy=-16, a
    // distance of exactly 20. That is not below the radius, so the result is false.
    double dy = (getY() - y);

    return Math.sqrt(dx * dx + dy * dy) < MAX_VICINITY_RADIUS;

  } /* NodeTableFrame.inVicinityOf(int, int) */


  /**
   * Compares only the x axis. With getX()=50, x=69 gives 19, which is true, while x=70 gives 20,
   * which is false.
   */
  protected boolean inVicinityOfX(int x) {
    return Math.abs(
      getX() - x
    ) < MAX_VICINITY_RADIUS;
  }


  /**
   * Same one-axis test as inVicinityOfX, applied to y against the same radius.
   */
  protected boolean inVicinityOfY(int y) {
    return Math.abs(
      getY() - y
    ) < MAX_VICINITY_RADIUS;
  }



  public Node getNode() {
    return node;
  }

  /**
   * @return the table which belongs to <code>this</code> table frame.
   */
  public NodeTable getTable() {
    return table;
  }

  /**
   * Restores the original table for this frame.
   * @throws ExceptionGarveren if an exception in the API occurs
   */
  public void restoreTable() throws ExceptionGarveren {
    // Removes any earlier bounds limit on the table, then rebuilds the content wrapper. The menu
    // bar is reattached through getMenu, which builds it first if needed.
    table.setMaxBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    setContentPane(new TableWrapper(table, table, table.getGUINode().getVisualCPT()));
    setJMenuBar(getMenu());
  }

  /**
   * Updates all state and parent state names.
   */
  public void updateStateNames() throws ExceptionGarveren {
    // Only the title and menus are refreshed here. The table keeps its bound node, unlike in
    // update.
    setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode()));

    // ensure that a resizes is done
    setSize(getWidth()+1, getHeight());
    // Net size is unchanged: the width grows by one and then returns, which makes the frame lay
    // itself out again.
    setSize(getWidth()-1, getHeight());

    // renew addModelNode menu to reflect new node names
    createAddModelNodeMenu();

    // Fired last, so listeners already see the new title and menus.
    fireTableUpdated();
  }

  /**
   * Updates the table with respect to the current node.
   */
  public void update() throws ExceptionGarveren {

    // The title is set before the table is rebound, so it reflects the node's current name.
    setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
    boolean hideExpressions = false;
    // If expression mode is showing but the node no longer has a model, the table is told the
    // model was deleted, and expression mode is left after rebinding.
    if (table.canShowExpressions() && node.getAPINode().getModel() == null && table.showExpressions()) {
      table.modelDeleted(false);
      hideExpressions = true;
    }
    // Rebinds the table to the node's current API node, which picks up new parents and states.
    table.setNode
      (node.getAPINode());
    if (hideExpressions) {
      // Goes through the frame's own method so the expression menu items switch along with the
      // table.
      showExpressions(false);
    }
    if (table.showExpressions()) {
      // Only runs while expression mode is still active.
      table.forceVisibleExpressionsRepaint();
    }

    // ensure that a resizes is done
    setSize(getWidth()+1, getHeight());
    // Forces a relayout with the table's new content while keeping the frame's width the same.
    setSize(getWidth()-1, getHeight());

    // renew addModelNode menu to reflect new parent and new node names
    createAddModelNodeMenu();

    // Fired after the rebind, the relayout and the menu rebuild.
    fireTableUpdated();
  }

  /**
   * Delegates to the inner table, the same list the constructor registers its own edit listener
   * on.
   */
  public void addTableChangeListener(TableChangeListener l) {
    table.addTableChangeListener(l);
  }

  public void removeTableChangeListener(TableChangeListener l) {
    table.removeTableChangeListener(l);
  }

  public void dispose() {
    // Ends any cell edit in progress in the CPT first. The expression table is stopped only while
    // it is shown, and then both the table and the frame are disposed.
    table.getCPT().stopEditing();

    if (table.showExpressions()) {
      table.getExpressionTable().stopEditing();
    }

    table.dispose();

    super.dispose();
  }

  protected JMenuBar getMenu()
    throws ExceptionGarveren {
    // Lazily builds the menu bar on first use. Later calls return the same instance.
    if (menu == null) {
      menu = createMenu();
    }

    return menu;
  }

  /**
   * Builds all three menus and assigns every menu item field. showExpressions skips updating the
   * items until this has run. Initial enabled states come from the table, and the menu listeners
   * overwrite most of them on each opening.
   */
  private JMenuBar createMenu()
    throws ExceptionGarveren {
    // One handler is shared by all items. It writes each item's long description to the main
    // status bar on hover.
    MouseHandler mouseHandler = new MouseHandler(Garveren.mainFrame.getStatusBar());

    JMenuBar bar = new JMenuBar();
    // This local variable shadows the menu field and is reused for each top-level menu, so
    // assigning to it never touches the frame's menu bar.
    JMenu menu;

    // EDIT menu ----------------------------------------------------------

    menu = new JMenu(new NodeTableFrameEvents.EDIT_Action());
    // EditMenuListener re-evaluates the Edit items every time this menu is selected.
    menu.addMenuListener(new EditMenuListener());
    // Help long description file
    Garveren.helpManager.registerComponent (menu,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    edit_copy = new JMenuItem(new NodeTableFrameEvents.EDIT_Copy_Action(this));
	// Ctrl+C shortcut.
	edit_copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
	edit_copy.addMouseListener(mouseHandler);
    menu.add(edit_copy);
    // Help long description file
    Garveren.helpManager.registerComponent (edit_copy,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    edit_paste = new JMenuItem(new NodeTableFrameEvents.EDIT_Paste_Action(this));
	// Ctrl+V shortcut.
	edit_paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
	edit_paste.addMouseListener(mouseHandler);
    menu.add(edit_paste);
    // Help long description file
    Garveren.helpManager.registerComponent (edit_paste,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    edit_rename = new JMenuItem(new NodeTableFrameEvents.EDIT_Rename_Action(this));
    edit_rename.addMouseListener(mouseHandler);

    menu.add(edit_rename);
    // Help long description file
    Garveren.helpManager.registerComponent (edit_rename,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    normalize = new JMenuItem(new NodeTableFrameEvents.EDIT_Normalize_Action(this));
    normalize.addMouseListener(mouseHandler);
    menu.add(normalize);
    // Help long description file
    Garveren.helpManager.registerComponent (normalize,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    // reset is a submenu
    reset = new JMenu(new NodeTableFrameEvents.EDIT_Reset_Action(this));
    // Help long description file
    Garveren.helpManager.registerComponent (reset,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    // The submenu has 3 items
    resetCPT = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_CPT_Action(this));
    resetCPT.addMouseListener(mouseHandler);
    // Resetting the CPT is offered only in manual mode.
    resetCPT.setEnabled(!table.showExpressions());
    reset.add(resetCPT);

    resetExperience = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Experience_Action(this));
    resetExperience.addMouseListener(mouseHandler);
    // Experience and fading can be reset only while the table is showing them.
    resetExperience.setEnabled(table.showExperience());
    reset.add(resetExperience);

    resetFading = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Fading_Action(this));
    resetFading.addMouseListener(mouseHandler);
    resetFading.setEnabled(table.showFading());
    reset.add(resetFading);

    // Add the submenu
    menu.add(reset);

    randomize = new JMenuItem(new NodeTableFrameEvents.EDIT_Randomize_Action(this));
    randomize.addMouseListener(mouseHandler);
    menu.add(randomize);
    // Help long description file
    Garveren.helpManager.registerComponent (randomize,GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);

    bar.add(menu);

    // FUNCTIONS menu ----------------------------------------------------

    menu = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Action());
    menu.addMenuListener(new FunctionMenuListener());
    // Help long description file
    Garveren.helpManager.registerComponent (menu,GarverenHelpConstants.HELP_FILE_node_table_tutorial_functions);

    fadingExperienceItems = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Fading_Experience_Action());

    function_create_experience =
      new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Experience_Action(this));
    function_create_experience.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_create_experience);
    Garveren.helpManager.registerComponent
      (function_create_experience, GarverenHelpConstants.HELP_FILE_experience_table);

    function_create_fading =
      new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Fading_Action(this));
    function_create_fading.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_create_fading);
    Garveren.helpManager.registerComponent
      (function_create_fading, GarverenHelpConstants.HELP_FILE_fading_table);

    function_delete_experience =
      new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Experience_Action(this));
    function_delete_experience.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_delete_experience);

    function_delete_fading =
      new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Fading_Action(this));
    function_delete_fading.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_delete_fading);

    menu.add(fadingExperienceItems);

    // Function nodes cannot leave expression mode, so several expression items below stay disabled
    // for them.
    boolean isFunctionNode = table.getNode() instanceof COM.garveren.HAPI.FunctionNode;

    expressions = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Expressions_Action());
    // The whole submenu is disabled when the table cannot show expressions.
    expressions.setEnabled(table.canShowExpressions());

    showExpressions = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action(this));
    // Switching to expressions is offered only while in manual mode.
    showExpressions.setEnabled(!table.showExpressions());
    showExpressions.addMouseListener(mouseHandler);
    expressions.add(showExpressions);
    Garveren.helpManager.registerComponent (showExpressions,GarverenHelpConstants.HELP_FILE_expressions);

    showManual = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Manual_Action(this));
    // Returning to manual mode, and generating or transferring the table, need expression mode and
    // a non-function node.
    showManual.setEnabled(!isFunctionNode && table.showExpressions());
    showManual.addMouseListener(mouseHandler);
    expressions.add(showManual);
    Garveren.helpManager.registerComponent (showManual,GarverenHelpConstants.HELP_FILE_manual_table);

    generateTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action(this));
    generateTable.addMouseListener(mouseHandler);
    generateTable.setEnabled(!isFunctionNode && table.showExpressions());
    expressions.add(generateTable);

    transferTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Transfer_Table_Action(this));
    transferTable.addMouseListener(mouseHandler);
    transferTable.setEnabled(!isFunctionNode && table.showExpressions());
    expressions.add(transferTable);

    buildExpression = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Build_Expression_Action(this));
    buildExpression.addMouseListener(mouseHandler);
    // Building an expression depends only on whether expressions can be shown, not on the current
    // mode.
    buildExpression.setEnabled(table.canShowExpressions());
    expressions.add(buildExpression);
    Garveren.helpManager.registerComponent (buildExpression,GarverenHelpConstants.HELP_FILE_expression_builder);

    samplesInterval = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Samples_per_Interval_Action(this));
    samplesInterval.addMouseListener(mouseHandler);
    // Enabled only while expressions are showing, as are the two model submenus below.
    samplesInterval.setEnabled(table.showExpressions());
    expressions.add(samplesInterval);

    addModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Add_Model_Node_Item_Action());
    // Called only after addModelNode has been assigned. Otherwise createAddModelNodeMenu returns
    // without adding anything.
    createAddModelNodeMenu();
    addModelNode.setEnabled(table.showExpressions());
    expressions.add(addModelNode);
    Garveren.helpManager.registerComponent (addModelNode,GarverenHelpConstants.HELP_FILE_model);

    removeModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Remove_Model_Node_Item_Action());
    // Same ordering requirement as for addModelNode.
    createRemoveModelNodeMenu();
    removeModelNode.setEnabled(table.showExpressions());
    expressions.add(removeModelNode);
    Garveren.helpManager.registerComponent (removeModelNode,GarverenHelpConstants.HELP_FILE_model);

    menu.add(expressions);

    convertNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_Action());

    toLabelled = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Labelled_Action(this));
    toLabelled.addMouseListener(mouseHandler);
    convertNode.add(toLabelled);
    Garveren.helpManager.registerComponent (toLabelled,GarverenHelpConstants.HELP_FILE_node_type);

    toBoolean = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Boolean_Action(this));
    toBoolean.addMouseListener(mouseHandler);
    convertNode.add(toBoolean);
    Garveren.helpManager.registerComponent (toBoolean,GarverenHelpConstants.HELP_FILE_node_type);

    toNumbered = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Numbered_Action(this));
    toNumbered.addMouseListener(mouseHandler);
    convertNode.add(toNumbered);
    Garveren.helpManager.registerComponent (toNumbered,GarverenHelpConstants.HELP_FILE_node_type);

    toInterval = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Interval_Action(this));
    toInterval.addMouseListener(mouseHandler);
    convertNode.add(toInterval);
    Garveren.helpManager.registerComponent (toInterval,GarverenHelpConstants.HELP_FILE_node_type);

    menu.add(convertNode);

    exportTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Export_Table_Action(this));
    exportTable.addMouseListener(mouseHandler);
    menu.add(exportTable);

    importTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Import_Table_Action(this));
    importTable.addMouseListener(mouseHandler);
    menu.add(importTable);

    statesGenerator = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_States_Generator_Action(this));
    statesGenerator.addMouseListener(mouseHandler);
    menu.add(statesGenerator);

    // Fixed at creation, since FunctionMenuListener does not revisit this item.
    statesGenerator.setEnabled(node.isDiscrete() && !node.isBoolean());

    bar.add(menu);

    // VIEW menu ----------------------------------------------------------

    menu = new JMenu(new NodeTableFrameEvents.VIEW_Action());
    // ViewMenuListener refreshes display modes, toggle modes and icons every time this menu is
    // selected.
    menu.addMenuListener(new ViewMenuListener());
    // Help long description file
    Garveren.helpManager.registerComponent (menu,GarverenHelpConstants.HELP_FILE_node_table_tutorial_view);


    displayMode = new JMenu(new NodeTableFrameEvents.VIEW_Display_Mode_Action());

    view_normal_mode =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Normal_Mode_Action(this));
    view_normal_mode.addMouseListener(mouseHandler);
    displayMode.add(view_normal_mode);

    view_bar_mode =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Bar_Mode_Action(this));
    view_bar_mode.addMouseListener(mouseHandler);
    displayMode.add(view_bar_mode);

    view_pure_bar_mode =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Pure_Bars_Mode_Action(this));
    view_pure_bar_mode.addMouseListener(mouseHandler);
    displayMode.add(view_pure_bar_mode);

    auto_normalize = new JMenuItem(new NodeTableFrameEvents.VIEW_Auto_Normalize_Action(this));
    auto_normalize.addMouseListener(mouseHandler);
    displayMode.add(auto_normalize);

    menu.add(displayMode);

    view_colorchart_normalization =
      new JMenuItem(new NodeTableFrameEvents.VIEW_colorchart_normalization_Action(table.getGUINode().getVisualCPT()));
    view_colorchart_normalization.addMouseListener(mouseHandler);
    menu.add(view_colorchart_normalization);

    view_display_node = new JMenuItem(new NodeTableFrameEvents.VIEW_Show_Node_Action(this));
    view_display_node.addMouseListener(mouseHandler);

    menu.add(view_display_node);

    view_toggle_experience =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Experience_Action(this));

    view_toggle_experience.addMouseListener(mouseHandler);
    menu.add(view_toggle_experience);

    view_toggle_fading =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Fading_Action(this));

    view_toggle_fading.addMouseListener(mouseHandler);
    menu.add(view_toggle_fading);

    view_toggle_state_labels =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_State_Value_Labels_Action(this));
    view_toggle_state_labels.addMouseListener(mouseHandler);
    menu.add(view_toggle_state_labels);

    view_table_precision =
      new JMenuItem(new NodeTableFrameEvents.VIEW_Table_Precision_Action(this));
    view_table_precision.addMouseListener(mouseHandler);
    menu.add(view_table_precision);

    // This action takes no frame reference.
    view_table_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Table_Mode_Action());
    view_table_mode.addMouseListener(mouseHandler);
    menu.add(view_table_mode);
    // Help long description file
    Garveren.helpManager.registerComponent (view_table_mode,GarverenHelpConstants.HELP_FILE_node_table_tutorial);

    menu.addSeparator();

    view_node_properties =
      new JMenuItem(
        new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(Garveren.mainFrame, getNode())
      );
    view_node_properties.addMouseListener(mouseHandler);
    menu.add(view_node_properties);
    // Help long description file
    Garveren.helpManager.registerComponent (view_node_properties,GarverenHelpConstants.HELP_FILE_node_properties);

    bar.add(menu);

    // bar built

    return bar;
  }

  public void showExpressions(boolean showExpressions)
    throws ExceptionGarveren {
    // Returns early when the table is already in the requested mode, so nothing below runs twice.
    if (showExpressions == this.table.showExpressions()) { // no change
      return;
    }
    // Inside this method the parameter shadows the menu item field, so the item is always reached
    // through this.showExpressions.
    this.table.showExpressions(showExpressions);

    // updating menuItem enables/disables
    if (this.showExpressions != null) {
      // Function nodes keep manual mode, generate and transfer disabled in both directions.
      if (this.table.getNode() instanceof COM.garveren.HAPI.FunctionNode) {
        this.showExpressions.setEnabled(!showExpressions);
        this.showManual.setEnabled(false);
        this.generateTable.setEnabled(false);
        this.transferTable.setEnabled(false);
        this.buildExpression.setEnabled(table.canShowExpressions());
        this.samplesInterval.setEnabled(showExpressions);
        this.addModelNode.setEnabled(showExpressions);
        this.removeModelNode.setEnabled(showExpressions);
      }
      else {
        this.showExpressions.setEnabled(!showExpressions);
        this.showManual.setEnabled(showExpressions);
        this.generateTable.setEnabled(showExpressions);
        this.transferTable.setEnabled(showExpressions);
        this.buildExpression.setEnabled(table.canShowExpressions());
        this.samplesInterval.setEnabled(showExpressions);
        this.addModelNode.setEnabled(showExpressions);
        this.removeModelNode.setEnabled(showExpressions);
      }
    }

    // The visual CPT is repainted and the minimum size check is deferred, since the table layout
    // changed.
    table.getGUINode().getVisualCPT().repaint();
    tableStructureChanged();
  }


  public void setSelected(boolean selected)
    throws PropertyVetoException {
    super.setSelected(selected);
    if (!selected) {
      // On deselection any edit still in progress is ended, so no editor stays open in an inactive
      // frame.
      table.stopEditing();
    }
  }

  public Dimension getPreferredSize() {
    Insets insets = getInsets();

    // Preferred size is built from the content pane outward, adding insets, title bar and menu.
    Dimension ret = this.getContentPane().getPreferredSize();

    ret = new Dimension(ret.width + insets.left + insets.right,
                        ret.height + insets.top + insets.bottom);

    BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();

    if (ui.getNorthPane() != null) {
      Dimension uiD = ui.getNorthPane().getPreferredSize();
      // Example: content of 300x200 with insets of 4 on each side gives 308x208. A title bar of
      // 150x24 keeps width 308 and makes the height 232.
      ret.width = Math.max(ret.width, uiD.width);
      ret.height += uiD.height;
    }

    if (this.getJMenuBar() != null) {
      Dimension d = this.getJMenuBar().getPreferredSize();
      ret.width = Math.max(ret.width, d.width);
      ret.height += d.height;
    }
    else {
      // Before the menu bar exists, the height of a sample JMenu plus 2 pixels stands in for it.
      // With a menu height of 20, the example above ends at 308x254.
      Dimension d = new JMenu("test").getPreferredSize();
      ret.height += d.height + 2;
    }

    return ret;
  }

  public Dimension getMinimumSize() {
    Dimension size = this.getContentPane().getMinimumSize();

    // The menu bar height is counted only once the menu has been built. Its width is counted only
    // once it is attached to the frame.
    if (menu != null) {
      size.height += menu.getPreferredSize().height;
      if (this.getJMenuBar() != null) {
        size.width = Math.max(size.width, this.getJMenuBar().getPreferredSize().width);
      }
    }

    // The title bar adds height when the UI provides one.
    if (((BasicInternalFrameUI) getUI()).getNorthPane() != null) {
      size.height += ((BasicInternalFrameUI) getUI()).getNorthPane().getPreferredSize().height;
    }

    Insets insets = getInsets();
    // Insets are added last, on both axes.
    size.height += insets.top + insets.bottom;
    size.width += insets.left + insets.right;

    return size;
  }

  protected Model getModel(NodeList nodes)
    throws ExceptionGarveren {
    // Delegates to the table's model lookup for the given nodes.
    return table.getModel(nodes);
  }

  /**
   * Callback base class with a no-op method. The constructor subclasses it anonymously and
   * registers it on the table.
   */
  class StateTableChangeListener
    implements EventListener {
    public void stateTableChanged() {
    }
  }


  /**
   * Same pattern as the listener above, for resizes of the state table.
   */
  static class StateTableResizedListener
    implements EventListener {
    public void stateTableResized() {
    }
  }

      /**
       * Set by tableStructureChanged, checked in paintComponent and cleared by
       * checkMinimumSizeConstraint.
       */
      private boolean tableStructureChanged = false;

  private void tableStructureChanged() {
    tableStructureChanged = true;
  }


  public void checkMinimumSizeConstraint() {
    // Only ever grows the frame to the minimum size. It never shrinks it.
    Dimension minSize = getMinimumSize();

    if (minSize == null) {
      return;
    }

    Dimension size = getSize();

    // Example: a minimum of 320x240 and a current size of 300x260 give a target of 320x260.
    size.width = Math.max(minSize.width, size.width);
    size.height = Math.max(minSize.height, size.height);

    // Reshaping one pixel wider and then setting the target size makes the size always change,
    // even when the target equals the current size, so a relayout happens.
    reshape(getX(), getY(), size.width + 1, size.height);
    setSize(size.width, size.height);

    // Clears the deferred request, so paintComponent does not repeat the check.
    tableStructureChanged = false;
  }

  protected void paintComponent(Graphics g) {
    // Runs the deferred size check before painting, once per structural change.
    if (tableStructureChanged) {
      checkMinimumSizeConstraint();
    }

    super.paintComponent(g);
  }

  private void createAddModelNodeMenu()
    throws ExceptionGarveren {
    // Returns without changes if the submenu is not built yet, if expressions are unavailable, or
    // if the node has no model. Existing items are left as they were.
    if (addModelNode == null) {
      return;
    }

    NodeList parents = node.getAPINode().getParents();
    Model model = null;
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if (model == null) {
      return;
    }
    NodeList nodes = model.getNodes();

    boolean created = false;

    // Cleared only after a model is found, so repeated calls replace the items instead of adding
    // duplicates.
    addModelNode.removeAll();

    // Lists discrete parents not yet in the model. For parents A (discrete, in the model), B
    // (discrete, not in it) and C (not discrete), only B gets an item.
    for (COM.garveren.HAPI.Node parent : parents) {
      if (parent instanceof COM.garveren.HAPI.DiscreteNode
          && !nodes.contains(parent)) {
        addModelNode.add(new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Add_Model_Node_Action(this, parent)));
        created = true;
      }
    }

    // A placeholder item keeps the submenu from being empty.
    if (!created) {
      addModelNode.add(new JMenuItem(GarverenGUIConstants.get("str_no_valid_parents")));
    }
  }


  private void createRemoveModelNodeMenu()
    throws ExceptionGarveren {
    // Same early-return conditions as createAddModelNodeMenu.
    if (removeModelNode == null) {
      return;
    }

    Model model = null;
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if (model == null) {
      return;
    }
    NodeList nodes = model.getNodes();

    boolean created = false;

    removeModelNode.removeAll();

    // The loop variable shadows the node field. Every node already in the model gets a removal
    // item.
    for (COM.garveren.HAPI.Node node: nodes) {
      removeModelNode.add(new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Remove_Model_Node_Action(this, node)));
      created = true;
    }

    // A placeholder item is shown when the model contains no nodes.
    if (!created) {
      removeModelNode.add(new JMenuItem(GarverenGUIConstants.get("str_no_model_nodes_available")));
    }
  }

  /**
   * Makes all columns which reference the label big enough to show the
   * complete row or column label.
   */
    protected void expandAllColumns() throws ExceptionGarveren {
       // CPT columns are expanded first, then expression columns if there is an expression table.
       expandAllCPTColumns();
       expandAllExpressionColumns();
    } /* NodeTableFrame.expandAllColumns */

  /**
   * Makes all columns which reference the label big enough to show the
   * complete row or column label.
   */
    protected void expandAllCPTColumns() throws ExceptionGarveren {

       // Delegates column sizing to the CPT.
       table.getCPT().expandAllColumns();

    } /* NodeTableFrame.expandAllCPTColumns */


  /**
   * Makes all columns which reference the label big enough to show the
   * complete row or column label.
   */
    protected void expandAllExpressionColumns() throws ExceptionGarveren {

       // The expression table can be null, for example when none was created, so it is skipped
       // then.
       if (table.getExpressionTable() != null) {
            table.getExpressionTable().expandAllColumns();
       }

    } /* NodeTableFrame.expandAllExpressionColumns */

  /**
   * Forces a relayout when the table requests one. The method used depends on whether this frame
   * is currently placed in a container.
   */
  class NeedsFakeResizeListener
    implements EventListener {
    public void makeFakeResize() {
      // With no parent, the edit-mode split pane of the selected project is relaid out instead.
      // Its divider is moved 10 pixels and then restored to the same location.
      if (NodeTableFrame.this.getParent() == null) {
        JSplitPane editModePanel = Garveren.mainFrame.getSelectedProjectFrame().editModePanel;
        int d = editModePanel.getDividerLocation();
        editModePanel.invalidate();
        editModePanel.setDividerLocation(d+10);
        editModePanel.validate();
        editModePanel.repaint();
        editModePanel.setDividerLocation(d);
        editModePanel.revalidate();
      } else {
        // With a parent, the width is bumped by one and restored, the same technique used in
        // update.
        NodeTableFrame.this.setSize(NodeTableFrame.this.getWidth()+1, NodeTableFrame.this.getHeight());
        NodeTableFrame.this.setSize(NodeTableFrame.this.getWidth()-1, NodeTableFrame.this.getHeight());
      }
    }
  }

  /**
   * No-op callback base class, subclassed by the constructor to flag unsaved and uncompiled
   * changes.
   */
  static class TableChangeListener
    implements EventListener {
    public void tableChanged() {
    }
  }

  /**
   * Base class for callbacks fired by fireTableUpdated with this frame as the argument.
   */
  static class TableUpdateListener
    implements EventListener {
    public void tableUpdated(NodeTableFrame table) {
    }
  }

  /**
   * Adds a listener that is notified when this table is updated.
   * @param l Listener.
   */
  public void addTableUpdateListener(TableUpdateListener l) {
    // Duplicate registration is ignored, using the list's equals-based contains check.
    if (!updateListeners.contains(l)) {
      updateListeners.add(l);
    }
  }

  /**
   * Removes the listener
   * @param l Listener
   */
  public void removeTableUpdateListener(TableUpdateListener l) {
    // Removes the first entry equal to the listener. Nothing happens if it is absent.
    updateListeners.remove(l);
  }

  /**
   * Fires update.
   */
  protected void fireTableUpdated() {
    // Listeners are called in registration order.
    for (TableUpdateListener l : updateListeners) {
      l.tableUpdated(this);
    }
  }


   private class EditMenuListener
      implements MenuListener {

      /**
       * Recomputes every Edit item each time the menu opens, based on the node type and the
       * table's mode.
       */
      public void menuSelected(MenuEvent e) {

        // For function nodes only copy and paste can be enabled. Reset, normalize and randomize
        // are all off.
        if (table.getNode() instanceof COM.garveren.HAPI.FunctionNode) {

           // edit_copy
           edit_copy.setEnabled(table.canCopy());

           // edit_paste
           edit_paste.setEnabled(table.canPaste());

           reset.setEnabled(false);

           resetCPT.setEnabled(false);
           resetExperience.setEnabled(false);
           resetFading.setEnabled(false);

           // normalize
           normalize.setEnabled(false);

           // randomize
           randomize.setEnabled(false);
        } else {

           // Continuous chance and utility nodes cannot be normalized or randomized.
           boolean isContinuousOrUtilityNode = table.getNode() instanceof COM.garveren.HAPI.ContinuousChanceNode
                                               || table.getNode() instanceof COM.garveren.HAPI.UtilityNode;

           boolean isUtilityNode = table.getNode() instanceof COM.garveren.HAPI.UtilityNode;

           // edit_copy
           edit_copy.setEnabled(table.canCopy());

           // edit_paste
           edit_paste.setEnabled(table.canPaste());

           // The reset submenu is off for utility nodes, but its items are still recomputed below.
           reset.setEnabled(!isUtilityNode);

           // Same rules as the initial states set in createMenu.
           resetCPT.setEnabled(!table.showExpressions());
           resetExperience.setEnabled(table.showExperience());
           resetFading.setEnabled(table.showFading());

           // normalize
           normalize.setEnabled(!table.showExpressions() && !isContinuousOrUtilityNode);

           // randomize
           randomize.setEnabled(!table.showExpressions() && !isContinuousOrUtilityNode);
        }
      }

      public void menuCanceled(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }
   }

   private class FunctionMenuListener
      implements MenuListener {

      /**
       * Any failure while recomputing is reported as a GUI error instead of stopping the menu from
       * opening.
       */
      public void menuSelected(MenuEvent e) {
        try {

           // These instanceof tests use the GUI node field, so fading and experience items are
           // offered only for discrete or continuous chance nodes.
           fadingExperienceItems.setEnabled((node instanceof DiscreteChanceNode) ||
                                        (node instanceof ContinuousChanceNode));

              function_create_experience.setEnabled(!table.hasExperience());

           // Fading is never offered for continuous chance nodes, whether creating or deleting it.
           function_create_fading.setEnabled(
                                    !(node instanceof ContinuousChanceNode) &&
                                    !table.hasFading());

           function_delete_experience.setEnabled(table.hasExperience());

           function_delete_fading.setEnabled(
                                    !(node instanceof ContinuousChanceNode) &&
                                    table.hasFading());

           // Conversion needs a discrete node that allows its type to change.
           convertNode.setEnabled(node.isDiscrete() && node.canChangeType());

           if (node.isDiscrete()) {
             // Only discrete nodes reach this cast, guarded by isDiscrete.
             int subType = ((DiscreteNode)node).getSubtype();

             // subtypes: 0 labelled, 1 boolean, 2 numbered, 3 interval
             toLabelled.setEnabled(subType != 0);
             toBoolean.setEnabled(subType != 1);
             toNumbered.setEnabled(subType != 2);
             toInterval.setEnabled(subType != 3);
           }

           // Rebuilt on every opening so changed parents or model nodes show up.
           createAddModelNodeMenu();
           createRemoveModelNodeMenu();
         } catch (Exception exception) {
           new GarverenGUIError(exception);
         }
      }

      public void menuCanceled(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }
   }

   private class ViewMenuListener
      implements MenuListener {
      /**
       * The two check icons are loaded once per listener and used for the auto-normalize mark.
       */
      ImageIcon
        off = new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")),
        on = new ImageIcon(ClassLoader.getSystemResource("icons/ok.gif"));


      public void menuSelected(MenuEvent e) {

      // The flag starts true, so display modes stay disabled unless the node is a discrete chance
      // or decision node whose table model reports a valid table.
      boolean invalid = true;
      if( node.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode )
        {
          // Reaches the node's underlying table model and asks it whether the table is invalid.
          invalid = ( ( DiscreteChanceNodeTableModel )node.getTable().getTable().getTable().getModel() ).getInvalidTable();
        }
      if( node.getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode )
        {
          invalid = ( ( DiscreteDecisionNodeTableModel )node.getTable().getTable().getTable().getModel() ).getInvalidTable();
        }

      // Requires both a discrete GUI node and a valid table.
      displayMode.setEnabled(node instanceof DiscreteNode && !invalid);

        // display modes: 0 normal, 1 bars, 3 pure bars
        view_normal_mode.setEnabled(table.getDisplayMode() != 0);
        // The item for the current mode is disabled, so only switching to another mode is offered.
        view_bar_mode.setEnabled(table.getDisplayMode() != 1);
        view_pure_bar_mode.setEnabled(table.getDisplayMode() != 3);

        ((NodeTableFrameEvents.VIEW_Toggle_Experience_Action) view_toggle_experience.getAction()).setMode(table.showExperience());
        ((NodeTableFrameEvents.VIEW_Toggle_Fading_Action) view_toggle_fading.getAction()).setMode(table.showFading());

        // The auto-normalize item shows the on or off icon through the action's SmallIcon value.
        ImageIcon icon = NodeTableFrame.this.getTable().autoNormalize() ? on : off;
        auto_normalize.getAction().putValue("SmallIcon", icon);

        // Auto-normalize is unavailable in normal display mode.
        auto_normalize.setEnabled(table.getDisplayMode() != 0);

        try {
          // Enabled only when the table actually holds experience or fading data. Errors are
          // reported and do not stop the menu.
          view_toggle_experience.setEnabled(table.hasExperience());
          view_toggle_fading.setEnabled(table.hasFading());
        }
        catch (Exception exception) {
          new GarverenGUIError(exception);
        }

        // State value labels apply only to numbered, interval and Boolean chance or decision
        // nodes.
        view_toggle_state_labels.setEnabled(table.getNode() instanceof NumberedDCNode
          || table.getNode() instanceof IntervalDCNode
          || table.getNode() instanceof BooleanDCNode
          || table.getNode() instanceof NumberedDDNode
          || table.getNode() instanceof IntervalDDNode
          || table.getNode() instanceof BooleanDDNode);
        ((NodeTableFrameEvents.VIEW_Toggle_State_Value_Labels_Action)view_toggle_state_labels.getAction()).setMode(
          getTable().getStateDisplayMode()
        );
      }

      public void menuCanceled(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }
   }

   /**
    * Shows the hovered menu item's long description in the status bar and clears it when the
    * pointer leaves.
    */
   private class MouseHandler
      extends MouseAdapter {
      private GarverenGUIFrame.StatusBar status;

      public MouseHandler( GarverenGUIFrame.StatusBar status ) {
         super();
         this.status = status;
      }

      public void mouseEntered(MouseEvent e) {
         if (!(e.getSource() instanceof AbstractButton))
            return;

         // Only buttons that carry an action are handled. Other sources are ignored.
         Action action = ((AbstractButton) e.getSource()).getAction();
         if (action == null) return;

         String longHelpMessage =
            (String) action.getValue( Action.LONG_DESCRIPTION );
         // The long description holds several sections. getConsDesc keeps the part that matches
         // whether the action is enabled.
         longHelpMessage = getConsDesc( longHelpMessage, action.isEnabled() );

         status.write( longHelpMessage );
      }

      public void mouseExited(MouseEvent e) {
         if (!(e.getSource() instanceof AbstractButton))
            return;

         Action action = ((AbstractButton) e.getSource()).getAction();
         // The status bar is cleared only for buttons that carry an action, matching mouseEntered.
         if (action != null)
            status.clear();
      }
   }

   /**
    * Read once when the class is initialized, taking the first character of the configured
    * constant.
    */
   private static final char DESC_SEP_CHAR =
      GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);

   private String getConsDesc(String s, boolean enabled) {
      // Cuts the text at its last separator. The constant test 1 == 0 is false, so disabled text
      // runs from after the first separator to the new last separator.
      s = s.substring( 0, s.lastIndexOf( DESC_SEP_CHAR ));
         int i =
            enabled
            ? 0
            : 1 == 0
              ? s.lastIndexOf( DESC_SEP_CHAR ) + 1
              : s.indexOf( DESC_SEP_CHAR ) + 1;

         int j =
            enabled
            ? s.indexOf( DESC_SEP_CHAR )
            : 1 == 0
              ? s.length()
              : s.lastIndexOf( DESC_SEP_CHAR );

         // Example, for the text A sep B sep C sep D: the trimmed text is A sep B sep C. Enabled
         // returns A, and disabled returns B.
         return s.substring(i, j);
   }

} // end of class NodeTableFrame

// End of NodeTableFrame.java
