/*
 * Shows one graphical node's table in an internal frame with its own Edit, Functions and View menu
 * bar, and keeps the frame's title, size and menus in step with the table. The constructor wraps a
 * NodeTable in a TableWrapper and routes table events to the panel's change flags, to child nodes
 * and to size checks. The menu bar is built once, either when the frame first opens or through
 * getMenu, and menu listeners recompute which items are enabled each time a menu opens. A
 * structure-changed flag defers the minimum-size check to the next paint, and the update methods
 * notify TableUpdateListeners last.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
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
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * A NodeTableFrame displays and maintains the NodeTable for a given graphical
 * node in an internal frame.
 */
public class NodeTableFrame
  extends JInternalFrame
  implements NodeTableFrameInterface {

  /**
   * Create a new node table frame, and set the size of the frame trying to
   * match the given <code>width</code> and <code>height</code>.
   * <p>
   * <code>height</code> &gt;= 0, and <code>width</code> &gt;= 0.
   * 
   * @param node a valid graphical node (must not be <code>null</code>).
   * @param width the preferred width of the node table frame.
   * @param height the preferred height of the node table frame.
   * @throws ExceptionGarveren for various reasons.
   */
  public NodeTableFrame(Node node, int width, int height) throws ExceptionGarveren {
    // Hands all construction to the one-argument constructor, so the menu bar does not exist yet
    // and getPreferredSize estimates the menu height from a sample JMenu.
    this(node);

    /* Set the bounds of the frame */
    Dimension size = getPreferredSize();
    // Each dimension is clamped to the requested value but never grows past the preferred one;
    // e.g. a preferred 400x300 with width 250 and height 500 gives 250x300.
    size.width = Math.min(width, size.width);
    size.height = Math.min(height, size.height);

    setSize(size.width, size.height);
  }

  /**
   * Create a new NodeTableFrame representin the node <code>node</code>.
   *
   * @param gnode a valid graphical node (must not be <code>null</code>)
   * @throws ExceptionGarveren for various reasons.
   */
  public NodeTableFrame(final Node gnode) throws ExceptionGarveren {
    // The "Dummy" title is replaced by the node title below, and the two true flags make the frame
    // resizable and closable.
    super("Dummy", true, true);

    // Swing does not close the frame here; the listener below handles it instead. Preference mode
    // 0 deselects the node in its panel, and any other mode asks the node to hide its table.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent ev) {
        if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
          node.panel.deselectNode(node);
        } else {
          node.hideTable();
        }
      }
    });

    // The closing listener reads this field only when it fires, so assigning it after registration
    // is enough; every later step and callback uses the field rather than the parameter.
    node = gnode;

    String title = GarverenGUIUtils.getNodeTitle(node.getAPINode());

    try {
      // Any failure while reading the configured font is ignored, and the frame keeps its current
      // font.
      setFont(new ReadFont(node.getHome()).ReadCptFont());
    } catch (Exception ignored) {
    }

    setTitle(title);

    table = new NodeTable(node);
    // When the node's state names change, each child refreshes the parent state names in its own
    // table; an exception ends the loop and is reported through GarverenGUIError instead of
    // propagating.
    table.addStateTableChangeListener(new StateTableChangeListener() {
      public void stateTableChanged() {
        try {
          for (Node child : node.getChildren()) {
            child.updateTableParentStateNames();
          }
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
    });
    // Any table edit marks the owning panel as holding both uncompiled and unsaved changes.
    table.addTableChangeListener(new TableChangeListener() {
      public void tableChanged() {
        node.panel.setContainsUncompiledChanges(true);
        node.panel.containsUnsavedChanges(true);
      }
    });
    // A resized state table can need more room, so the frame is grown at once to at least its
    // minimum size.
    table.addStateTableResizedListener(new StateTableResizedListener() {
      public void stateTableResized() {
        checkMinimumSizeConstraint();
      }
    });
    // The relayout itself is done by makeFakeResize in NeedsFakeResizeListener below.
    table.addNeedsFakeResizeListener(new NeedsFakeResizeListener());
    // The same table object fills the first two arguments, together with the node's visual CPT;
    // restoreTable rebuilds this wrapper the same way.
    setContentPane(new TableWrapper(table, table, table.getGUINode().getVisualCPT()));
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameOpened(InternalFrameEvent ev) {
        // The menu bar is built only on the first opening, and only if getMenu has not already
        // created it. Setting the structure flag makes the next paint enforce the minimum size,
        // now that the bar adds height.
        if (menu == null) {
          try {
            menu = createMenu();
            setJMenuBar(menu);
          } catch (Exception e) {
            new GarverenGUIError(e);
          }

          tableStructureChanged();
        }

      }
    });
    // The north pane is the title bar. The cast requires a UI delegate derived from
    // BasicInternalFrameUI, and a null pane leaves the title bar without the click handler.
    JComponent bar = ((BasicInternalFrameUI) getUI()).getNorthPane();
    if (bar != null) {
      bar.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent ev) {
          // A ctrl-click or right-click on the title bar opens the naming pane at the frame's
          // top-left corner, then refreshes the child tables, the title and the node's area in the
          // network panel.
          if (ev.isControlDown() || SwingUtilities.isRightMouseButton(ev)) {
            NodeNamingPane pane = new NodeNamingPane(Garveren.mainFrame.getSelectedNetworkFrame(), node);
            Point pt = new Point(0, 0);
            // Converts point (0, 0), in the frame's own coordinates, to the frame's top-left
            // corner on screen.
            SwingUtilities.convertPointToScreen(pt, NodeTableFrame.this);
            pane.setLocation((int) pt.getX(), (int) pt.getY());
            pane.pack();
            pane.setVisible(true);

            try {
              node.updateChildTables();
            } catch (Exception e) {
              // The failure is reported as a localized prefix plus the exception message, and the
              // title update below still runs.
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_update_the_tables_of_all_child_nodes_lb") + e.getMessage());
            }

            try {
              setTitle(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
            } catch (Exception e) {
              new GarverenGUIError(e);
            }

            // Repaints only the region covered by the node's bounding box rather than the whole
            // network panel.
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint(node.getBoundingBox(false));
          }

        }
      });
    }

    // Loads the image from the 20-pixel icon folder; getFrameIcon returns it in place of the
    // default frame icon.
    garverenIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/" + GarverenIcons.GARVEREN.getValue())));
    updateListeners = new LinkedList<TableUpdateListener>();
  }

  /** Get the frame icon for this node table frame */
  public Icon getFrameIcon() {
    return garverenIcon;
  }

  /**
   * True when (x, y) lies strictly less than 20 pixels, in straight-line distance, from the
   * frame's top-left corner; e.g. a frame at (100, 100) and the point (112, 116) give dx = -12 and
   * dy = -16, a distance of exactly 20, so the result is false.
   */
  protected boolean inVicinityOf(int x, int y) {
    double dx = (double) (getX() - x);
    double dy = (double) (getY() - y);
    return Math.sqrt(dx * dx + dy * dy) < 20.0D;
  }

  /**
   * Compares only the horizontal offset from the frame's left edge against the same strict
   * 20-pixel limit; inVicinityOfY does the same for the top edge.
   */
  protected boolean inVicinityOfX(int x) {
    return Math.abs((double) (getX() - x)) < 20.0D;
  }

  protected boolean inVicinityOfY(int y) {
    return Math.abs((double) (getY() - y)) < 20.0D;
  }

  /** Get the node shown in this node table frame */
  public Node getNode() {
    return node;
  }

  /** Get the node table shown in this node table frame */
  public NodeTable getTable() {
    return table;
  }

  /** Restore the table, its content pane and the menu bar */
  public void restoreTable() throws ExceptionGarveren {
    // Integer.MAX_VALUE for width and height lifts any size cap on the table before the wrapper is
    // rebuilt; getMenu creates the menu bar if the frame never opened.
    table.setMaxBounds(0, 0, 2147483647, 2147483647);
    setContentPane(new TableWrapper(table, table, table.getGUINode().getVisualCPT()));
    setJMenuBar(getMenu());
  }

  /** Update this node table frame after the state names has been changed */
  public void updateStateNames() throws ExceptionGarveren {
    String title = GarverenGUIUtils.getNodeTitle(node.getAPINode());
    setTitle(title);
    /* We need to force the frame to validate itself */
    setSize(getWidth() + 1, getHeight());
    setSize(getWidth() - 1, getHeight());
    // Rebuilds the add-model-node submenu so it reflects the node's current parents and model; it
    // returns at once while the menu bar is not built.
    createAddModelNodeMenu();
    // Update listeners run last, once the title, layout and menu are current.
    fireTableUpdated();
  }

  /** Update this node table frame completely */
  public void update() throws ExceptionGarveren {
    try {
      setFont(new ReadFont(node.getHome()).ReadCptFont());
    } catch (Exception ignored) {
    }
    String title = GarverenGUIUtils.getNodeTitle(node.getAPINode());

    setTitle(title);

    boolean oldShowExpressions = false;
    // If the table shows expressions but the node no longer has a model, the table is told its
    // model is gone before the node is reloaded, and the frame remembers to leave expression view.
    if (table.canShowExpressions() && node.getAPINode().getModel() == null && table.showExpressions()) {
      table.modelDeleted(false);
      oldShowExpressions = true;
    }
    table.setNode(node.getAPINode());
    // showExpressions(false) returns at once if the table has already left expression view;
    // otherwise it switches the view and the expression menu items together and flags a structure
    // change.
    if (oldShowExpressions) {
      showExpressions(false);
    }
    if (table.showExpressions()) {
      // While expression view stays active, the visible expressions are repainted after setNode.
      table.forceVisibleExpressionsRepaint();
    }

    /* We need to force the frame to validate itself */
    setSize(getWidth() + 1, getHeight());
    setSize(getWidth() - 1, getHeight());
    // Follows the same order as updateStateNames: rebuild the add-model-node submenu, then notify
    // the update listeners.
    createAddModelNodeMenu();
    fireTableUpdated();
  }

  /** Add a tablechangelistener to this node table frame */
  public void addTableChangeListener(TableChangeListener listener) {
    // Delegates to the table, so the listener hears the table's own change events, alongside the
    // one the constructor registers.
    table.addTableChangeListener(listener);
  }

  /** Remove a previously added tablechangelistener */
  public void removeTableChangeListener(TableChangeListener listener) {
    table.removeTableChangeListener(listener);
  }

  /**
   * Dispose this node table frame and perform cleanup work.
   */
  public void dispose() {
    /* Inform cpt and expr_cpt that they won't be used again */
    table.getCPT().stopEditing();
    // Editing on the expression table is stopped only while expression view is shown.
    if (table.showExpressions()) {
      table.getExpressionTable().stopEditing();
    }
    // Editing stops before the table is disposed, and the table is released before Swing disposes
    // the frame itself.
    table.dispose();

    super.dispose();
  }

  /** The menu displayed for this node table frame */
  protected JMenuBar getMenu() throws ExceptionGarveren {
    // Builds the menu bar on first use and caches it in the field shared with the opened listener,
    // so both paths end up with the same bar.
    if (menu == null) {
      menu = createMenu();
    }
    return menu;
  }

  private JMenuBar createMenu() throws ExceptionGarveren {
    // One MouseHandler is shared by every item below: hovering an item writes its action's long
    // description to the status bar, and leaving it clears the bar.
    MouseHandler mouse_handler = new MouseHandler(Garveren.mainFrame.getStatusBar());
    JMenuBar bar = new JMenuBar();
    JMenu edit_menu = new JMenu(new NodeTableFrameEvents.EDIT_Action());
    edit_menu.addMenuListener(new EditMenuListener());
    // Each help registration ties a menu or item to a help topic.
    Garveren.helpManager.registerComponent(edit_menu, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    edit_copy = new JMenuItem(new NodeTableFrameEvents.EDIT_Copy_Action(this));
    edit_copy.addMouseListener(mouse_handler);
    edit_menu.add(edit_copy);
    Garveren.helpManager.registerComponent(edit_copy, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    edit_paste = new JMenuItem(new NodeTableFrameEvents.EDIT_Paste_Action(this));
    edit_paste.addMouseListener(mouse_handler);
    edit_menu.add(edit_paste);
    Garveren.helpManager.registerComponent(edit_paste, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    edit_rename = new JMenuItem(new NodeTableFrameEvents.EDIT_Rename_Action(this));
    edit_rename.addMouseListener(mouse_handler);
    edit_menu.add(edit_rename);
    Garveren.helpManager.registerComponent(edit_rename, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    normalize = new JMenuItem(new NodeTableFrameEvents.EDIT_Normalize_Action(this));
    normalize.addMouseListener(mouse_handler);
    edit_menu.add(normalize);
    Garveren.helpManager.registerComponent(normalize, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    // Reset is a submenu. Its items start enabled according to the table's current view, and
    // EditMenuListener recomputes them each time Edit opens.
    reset = new JMenu(new NodeTableFrameEvents.EDIT_Reset_Action(this));
    Garveren.helpManager.registerComponent(reset, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    resetCPT = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_CPT_Action(this));
    resetCPT.addMouseListener(mouse_handler);
    // Resetting the CPT is offered only outside expression view; the experience and fading resets
    // follow whether those tables are shown.
    resetCPT.setEnabled(!table.showExpressions());
    reset.add(resetCPT);
    resetExperience = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Experience_Action(this));
    resetExperience.addMouseListener(mouse_handler);
    resetExperience.setEnabled(table.showExperience());
    reset.add(resetExperience);
    resetFading = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Fading_Action(this));
    resetFading.addMouseListener(mouse_handler);
    resetFading.setEnabled(table.showFading());
    reset.add(resetFading);
    edit_menu.add(reset);
    randomize = new JMenuItem(new NodeTableFrameEvents.EDIT_Randomize_Action(this));
    randomize.addMouseListener(mouse_handler);
    edit_menu.add(randomize);
    Garveren.helpManager.registerComponent(randomize, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    makeIdentity = new JMenuItem(new NodeTableFrameEvents.EDIT_Make_Identity_Action(this));
    makeIdentity.addMouseListener(mouse_handler);
    edit_menu.add(makeIdentity);
    Garveren.helpManager.registerComponent(makeIdentity, GarverenHelpConstants.HELP_FILE_node_table_tutorial_edit);
    bar.add(edit_menu);
    JMenu functions_menu = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Action());
    functions_menu.addMenuListener(new FunctionMenuListener());
    Garveren.helpManager.registerComponent(functions_menu, GarverenHelpConstants.HELP_FILE_node_table_tutorial_functions);
    fadingExperienceItems = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Fading_Experience_Action());
    function_create_experience = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Experience_Action(this));
    function_create_experience.addMouseListener(mouse_handler);
    fadingExperienceItems.add(function_create_experience);
    Garveren.helpManager.registerComponent(function_create_experience, GarverenHelpConstants.HELP_FILE_experience_table);
    function_create_fading = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Fading_Action(this));
    function_create_fading.addMouseListener(mouse_handler);
    fadingExperienceItems.add(function_create_fading);
    Garveren.helpManager.registerComponent(function_create_fading, GarverenHelpConstants.HELP_FILE_fading_table);
    function_delete_experience = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Experience_Action(this));
    function_delete_experience.addMouseListener(mouse_handler);
    fadingExperienceItems.add(function_delete_experience);
    function_delete_fading = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Fading_Action(this));
    function_delete_fading.addMouseListener(mouse_handler);
    fadingExperienceItems.add(function_delete_fading);
    functions_menu.add(fadingExperienceItems);
    // Function nodes never get the manual-table, generate-table or transfer-table items enabled,
    // either here or in showExpressions.
    boolean is_function = table.getNode() instanceof COM.garveren.HAPI.FunctionNode;
    expressions = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Expressions_Action());
    expressions.setEnabled(table.canShowExpressions());
    function_reset_experience = new JMenuItem();
    // Unlike the other actions, this one is built from the main frame instead of from this frame.
    function_reset_experience.setAction(new NodeTableFrameEvents.FUNCTIONS_Reset_Expression_Action(Garveren.mainFrame));
    function_reset_experience.addMouseListener(mouse_handler);
    expressions.add(function_reset_experience);
    showExpressions = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action(this));
    showExpressions.setEnabled(!table.showExpressions());
    showExpressions.addMouseListener(mouse_handler);
    expressions.add(showExpressions);
    Garveren.helpManager.registerComponent(showExpressions, GarverenHelpConstants.HELP_FILE_expressions);
    showManual = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Manual_Action(this));
    // Manual view, table generation and table transfer start enabled only in expression view of a
    // non-function node.
    showManual.setEnabled(!is_function && table.showExpressions());
    showManual.addMouseListener(mouse_handler);
    expressions.add(showManual);
    Garveren.helpManager.registerComponent(showManual, GarverenHelpConstants.HELP_FILE_manual_table);
    generateTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action(this));
    generateTable.addMouseListener(mouse_handler);
    generateTable.setEnabled(!is_function && table.showExpressions());
    expressions.add(generateTable);
    transferTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Transfer_Table_Action(this));
    transferTable.addMouseListener(mouse_handler);
    transferTable.setEnabled(!is_function && table.showExpressions());
    expressions.add(transferTable);
    buildExpression = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Build_Expression_Action(this));
    buildExpression.addMouseListener(mouse_handler);
    buildExpression.setEnabled(table.canShowExpressions());
    expressions.add(buildExpression);
    Garveren.helpManager.registerComponent(buildExpression, GarverenHelpConstants.HELP_FILE_expression_builder);
    samplesInterval = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Samples_per_Interval_Action(this));
    samplesInterval.addMouseListener(mouse_handler);
    samplesInterval.setEnabled(table.showExpressions());
    expressions.add(samplesInterval);
    addModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Add_Model_Node_Item_Action());
    // Must come after the assignment above, since createAddModelNodeMenu returns at once while
    // addModelNode is null; the same holds for the remove submenu below.
    createAddModelNodeMenu();
    addModelNode.setEnabled(table.showExpressions());
    expressions.add(addModelNode);
    Garveren.helpManager.registerComponent(addModelNode, GarverenHelpConstants.HELP_FILE_model);
    removeModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Remove_Model_Node_Item_Action());
    createRemoveModelNodeMenu();
    removeModelNode.setEnabled(table.showExpressions());
    expressions.add(removeModelNode);
    Garveren.helpManager.registerComponent(removeModelNode, GarverenHelpConstants.HELP_FILE_model);
    functions_menu.add(expressions);
    convertNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_Action());

    toLabelled = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Labelled_Action(this));
    toLabelled.addMouseListener(mouse_handler);
    convertNode.add(toLabelled);
    Garveren.helpManager.registerComponent(toLabelled, GarverenHelpConstants.HELP_FILE_node_type);

    toBoolean = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Boolean_Action(this));
    toBoolean.addMouseListener(mouse_handler);
    convertNode.add(toBoolean);
    Garveren.helpManager.registerComponent(toBoolean, GarverenHelpConstants.HELP_FILE_node_type);

    toNumbered = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Numbered_Action(this));
    toNumbered.addMouseListener(mouse_handler);
    convertNode.add(toNumbered);
    Garveren.helpManager.registerComponent(toNumbered, GarverenHelpConstants.HELP_FILE_node_type);

    toInterval = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Interval_Action(this));
    toInterval.addMouseListener(mouse_handler);
    convertNode.add(toInterval);
    Garveren.helpManager.registerComponent(toInterval, GarverenHelpConstants.HELP_FILE_node_type);
    functions_menu.add(convertNode);

    exportTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Export_Table_Action(this));
    exportTable.addMouseListener(mouse_handler);
    functions_menu.add(exportTable);

    importTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Import_Table_Action(this));
    importTable.addMouseListener(mouse_handler);
    functions_menu.add(importTable);

    statesGenerator = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_States_Generator_Action(this));
    statesGenerator.addMouseListener(mouse_handler);
    functions_menu.add(statesGenerator);
    // The states generator is offered only for discrete, non-Boolean nodes that are not temporal
    // clones, and the CG table wizard below only for continuous chance nodes. FunctionMenuListener
    // does not recompute either item.
    statesGenerator.setEnabled(!node.isTemporalClone() && node.isDiscrete() && !node.isBoolean());

    cgTableWizard = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_CG_Table_Wizard_Action(this));
    cgTableWizard.addMouseListener(mouse_handler);
    functions_menu.add(cgTableWizard);
    cgTableWizard.setEnabled(node.isContinuousChance());

    bar.add(functions_menu);
    JMenu view_menu = new JMenu(new NodeTableFrameEvents.VIEW_Action());
    view_menu.addMenuListener(new ViewMenuListener());
    Garveren.helpManager.registerComponent(view_menu, GarverenHelpConstants.HELP_FILE_node_table_tutorial_view);
    displayMode = new JMenu(new NodeTableFrameEvents.VIEW_Display_Mode_Action());
    view_normal_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Normal_Mode_Action(this));
    view_normal_mode.addMouseListener(mouse_handler);
    displayMode.add(view_normal_mode);
    view_bar_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Bar_Mode_Action(this));
    view_bar_mode.addMouseListener(mouse_handler);
    displayMode.add(view_bar_mode);
    view_pure_bar_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Pure_Bars_Mode_Action(this));
    view_pure_bar_mode.addMouseListener(mouse_handler);
    displayMode.add(view_pure_bar_mode);
    auto_normalize = new JMenuItem(new NodeTableFrameEvents.VIEW_Auto_Normalize_Action(this));
    auto_normalize.addMouseListener(mouse_handler);
    displayMode.add(auto_normalize);
    view_menu.add(displayMode);

    // This action is built from the node's visual CPT rather than from this frame.
    view_colorchart_normalization = new JMenuItem(new NodeTableFrameEvents.VIEW_colorchart_normalization_Action(table.getGUINode().getVisualCPT()));
    view_colorchart_normalization.addMouseListener(mouse_handler);
    view_menu.add(view_colorchart_normalization);

    view_display_node = new JMenuItem(new NodeTableFrameEvents.VIEW_Show_Node_Action(this));
    view_display_node.addMouseListener(mouse_handler);
    view_menu.add(view_display_node);
    view_toggle_experience = new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Experience_Action(this));
    view_toggle_experience.addMouseListener(mouse_handler);
    view_menu.add(view_toggle_experience);
    view_toggle_fading = new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Fading_Action(this));
    view_toggle_fading.addMouseListener(mouse_handler);
    view_menu.add(view_toggle_fading);
    view_toggle_state_labels = new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_State_Value_Labels_Action(this));
    view_toggle_state_labels.addMouseListener(mouse_handler);
    view_menu.add(view_toggle_state_labels);
    view_interval_precision = new JMenuItem(new NodeTableFrameEvents.VIEW_Interval_Precision_Action(this));
    view_interval_precision.addMouseListener(mouse_handler);
    view_menu.add(view_interval_precision);
    view_table_precision = new JMenuItem(new NodeTableFrameEvents.VIEW_Table_Precision_Action(this));
    view_table_precision.addMouseListener(mouse_handler);
    view_menu.add(view_table_precision);
    // Unlike the neighbouring view actions, this one is built without a reference to this frame.
    view_table_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Table_Mode_Action());
    view_table_mode.addMouseListener(mouse_handler);
    view_menu.add(view_table_mode);
    Garveren.helpManager.registerComponent(view_table_mode, GarverenHelpConstants.HELP_FILE_node_table_tutorial);

    view_menu.addSeparator();
    // The node properties action gets the main frame, this frame's node and the 30-pixel icon
    // folder.
    view_node_properties = new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(Garveren.mainFrame, getNode(), "/icons/30px/", view_node_properties));
    view_node_properties.addMouseListener(mouse_handler);
    view_menu.add(view_node_properties);
    Garveren.helpManager.registerComponent(view_node_properties, GarverenHelpConstants.HELP_FILE_node_properties);

    bar.add(view_menu);

    // The bar and its three top-level menus are made opaque, and the bar is revalidated before it
    // is returned.
    bar.setOpaque(true);
    view_menu.setOpaque(true);
    edit_menu.setOpaque(true);
    functions_menu.setOpaque(true);
    bar.revalidate();

    return bar;
  }

  /** Switch between showing/not showing expressions. */
  public void showExpressions(boolean flag) throws ExceptionGarveren {
    // Asking for the view already shown does nothing, so neither the menu items nor the size flag
    // change.
    if (flag == table.showExpressions()) {
      return;
    }
    table.showExpressions(flag);

    // The menu items exist only once the menu bar is built; until then, createMenu sets their
    // enablement from the table's state when it runs.
    if (showExpressions != null) {
      // For function nodes, manual view, generate and transfer stay disabled whatever the flag;
      // for other nodes they follow the flag. In both cases Show Expressions is the inverse of the
      // flag, and the samples, add-model-node and remove-model-node items follow it.
      if (table.getNode() instanceof COM.garveren.HAPI.FunctionNode) {
        showExpressions.setEnabled(!flag);
        showManual.setEnabled(false);

        generateTable.setEnabled(false);
        transferTable.setEnabled(false);
        buildExpression.setEnabled(table.canShowExpressions());
        samplesInterval.setEnabled(flag);
        addModelNode.setEnabled(flag);
        removeModelNode.setEnabled(flag);
      } else {
        showExpressions.setEnabled(!flag);
        showManual.setEnabled(flag);

        generateTable.setEnabled(flag);
        transferTable.setEnabled(flag);
        buildExpression.setEnabled(table.canShowExpressions());
        samplesInterval.setEnabled(flag);
        addModelNode.setEnabled(flag);
        removeModelNode.setEnabled(flag);
      }
    }

    // Repaints the node's visual CPT so it reflects the new view.
    table.getGUINode().getVisualCPT().repaint();

    /**
     * The table structure has changed, and this node table frame may not be
     * large enough anymore, so make sure that the structure constraints are
     * valid.
     */
    tableStructureChanged();
  }

  /**
   * This method is overriden to make sure that the table deselects the
   * currently selected table cell when the node table frame loses foucs.
   */
  public void setSelected(boolean flag) throws PropertyVetoException {
    super.setSelected(flag);
    // Losing selection ends any cell edit, while gaining it only calls the superclass.
    if (!flag) {
      table.stopEditing();
    }
  }

  public Dimension getPreferredSize() {
    // Adds up the content pane's preferred size, the frame insets, the title bar and the menu bar.
    // E.g. a 300x200 content pane with insets of 2 on each side gives 304x204; a 150x24 title bar
    // raises that to 304x228; with no menu bar yet, a sample menu 20 high adds 22, for 304x250.
    Insets fi = getInsets();
    Dimension size = getContentPane().getPreferredSize();

    /* Add the size of the panel for the frame */
    Dimension bar_size = new Dimension(fi.left + fi.right + size.width, fi.top + fi.bottom + size.height);
    BasicInternalFrameUI ui_delegate = (BasicInternalFrameUI) getUI();
    if (ui_delegate.getNorthPane() != null) {
      // The title bar can widen the frame and always adds its full height.
      Dimension pane_size = ui_delegate.getNorthPane().getPreferredSize();
      bar_size.width = Math.max(bar_size.width, pane_size.width);
      bar_size.height += pane_size.height;
    }
    /* Add the size of the menu bar */
    if (getJMenuBar() != null) {
      Dimension pane_size = getJMenuBar().getPreferredSize();
      bar_size.width = Math.max(bar_size.width, pane_size.width);
      bar_size.height += pane_size.height;
    } else {
      // Before the menu bar exists, its height is estimated from a throwaway JMenu's preferred
      // height plus 2 pixels, and no width is added for it.
      Dimension pane_size = new JMenu("test").getPreferredSize();
      bar_size.height += pane_size.height + 2;
    }

    return bar_size;
  }

  public Dimension getMinimumSize() {
    // Starts from the content pane's minimum, not preferred, size, then adds the menu bar, the
    // title bar and the insets in that order.
    Dimension bar_size = getContentPane().getMinimumSize();

    // The menu height counts only once the menu bar is built, and its width can widen the frame
    // only if the bar is also attached as the JMenuBar.
    if (menu != null) {
      bar_size.height += menu.getPreferredSize().height;
      if (getJMenuBar() != null) {
        bar_size.width = Math.max(bar_size.width, getJMenuBar().getPreferredSize().width);
      }
    }

    if (((BasicInternalFrameUI) getUI()).getNorthPane() != null) {
      bar_size.height += ((BasicInternalFrameUI) getUI()).getNorthPane().getPreferredSize().height;
    }

    Insets fi = getInsets();
    bar_size.height += fi.top + fi.bottom;
    bar_size.width += fi.left + fi.right;

    return bar_size;
  }

  /**
   * Delegates to the table for the model tied to the given node list.
   */
  protected Model getModel(NodeList nl) throws ExceptionGarveren {
    return table.getModel(nl);
  }

  /**
   * Remember that the table has changed.
   */
  private void tableStructureChanged() {
    // Only sets the flag; paintComponent runs checkMinimumSizeConstraint on the next paint, and
    // that check clears the flag.
    tableStructureChanged = true;
  }

  /**
   * Check that the minimum size of this node table frame is at least the minimum
   * size.
   */
  public void checkMinimumSizeConstraint() {
    /* Try to get the minimum size of this frame */
    Dimension min = getMinimumSize();

    /* If null, return */
    if (min == null) {
      return;
    }

    /* Check the minimum size */
    Dimension size = getSize();
    // The frame only grows: each dimension becomes the larger of the current and the minimum
    // value, e.g. a size of 200x150 with a minimum of 250x120 becomes 250x150.
    size.width = Math.max(min.width, size.width);
    size.height = Math.max(min.height, size.height);

    // Reshaping one pixel wider and then setting the target size means the size always changes at
    // least once, so layout runs even when the frame was already large enough.
    reshape(getX(), getY(), size.width + 1, size.height);
    setSize(size.width, size.height);

    // Clearing the flag stops paintComponent from repeating the check on every paint.
    tableStructureChanged = false;
  }

  /**
   * Check that the minimum size of this frame is at least the minimum dictated
   * by the buttons, etc.
   */
  protected void paintComponent(Graphics graphics) {
    // The deferred size check runs before painting, so a structure change made elsewhere takes
    // effect on the next repaint.
    if (tableStructureChanged) {
      checkMinimumSizeConstraint();
    }

    super.paintComponent(graphics);
  }

  /** Create the menu for adding model nodes to the table. */
  private void createAddModelNodeMenu() throws ExceptionGarveren {
    // There is nothing to rebuild until createMenu has created the submenu.
    if (addModelNode == null) {
      return;
    }

    /* Get the parents of the node */
    NodeList parents = node.getAPINode().getParents();
    NodeList model_nodes = null;
    Model model = null;
    // Without expression support or without a model, the method returns before removeAll, so the
    // items built earlier stay in the submenu.
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if (model == null) {
      return;
    } else {
      model_nodes = model.getNodes();
    }

    /* There is at least one parent to add */
    boolean at_least_one = false;

    /* Remove the existing menu items */
    addModelNode.removeAll();

    /* Add all discrete parents which are not already in the model */
    for (COM.garveren.HAPI.Node parent : parents) {
      // Only discrete parents that are not yet in the model are offered, and each item's action
      // carries this frame and the parent to add.
      if ((parent instanceof COM.garveren.HAPI.DiscreteNode) && !model_nodes.contains(parent)) {
        addModelNode.add(new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Add_Model_Node_Action(this, parent)));
        at_least_one = true;
      }
    }

    /* No valid parents */
    if (!at_least_one) {
      // When no parent qualifies, a single placeholder item shows the localized no-valid-parents
      // text.
      addModelNode.add(new JMenuItem(GarverenGUIConstants.get("str_no_valid_parents")));
    }
  }

  /** Create the menu for removing model nodes from the table. */
  private void createRemoveModelNodeMenu() throws ExceptionGarveren {
    if (removeModelNode == null) {
      return;
    }

    /* Get the model nodes of the table */
    NodeList model_nodes = null;
    Model model = null;
    // Uses the same guards as the add submenu: it needs expression support and a model, otherwise
    // the old items stay.
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if (model == null) {
      return;
    } else {
      model_nodes = model.getNodes();
    }

    /* There is at least one model node to remove */
    boolean at_least_one = false;

    /* Remove the existing menu items */
    removeModelNode.removeAll();

    /* Add all nodes of the model */
    for (COM.garveren.HAPI.Node model_node : model_nodes) {
      // Every node already in the model gets one removal item; an empty model leaves only the
      // placeholder below.
      removeModelNode.add(new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Remove_Model_Node_Action(this, model_node)));
      at_least_one = true;
    }

    /* No model nodes */
    if (!at_least_one) {
      removeModelNode.add(new JMenuItem(GarverenGUIConstants.get("str_no_model_nodes_available")));
    }
  }

  /** Expand all columns of both the node table and the model table */
  protected void expandAllColumns() throws ExceptionGarveren {
    // Expands the CPT columns first, then the expression columns, which are skipped when there is
    // no expression table.
    expandAllCPTColumns();
    expandAllExpressionColumns();
  }

  /** Expand all columns of the node table */
  protected void expandAllCPTColumns() throws ExceptionGarveren {
    table.getCPT().expandAllColumns();
  }

  /** Expand all columns of the model table */
  protected void expandAllExpressionColumns() throws ExceptionGarveren {
    if (table.getExpressionTable() != null) {
      table.getExpressionTable().expandAllColumns();
    }
  }

  /** Add a table update listener */
  public void addTableUpdateListener(TableUpdateListener listener) {
    // Duplicates are detected by equals, so a listener added twice is notified only once.
    if (!updateListeners.contains(listener))
      updateListeners.add(listener);
  }

  /**
   * Remove a table update listeners, this shouldn't be done unless explicitly
   * needed...
   */
  public void removeTableUpdateListener(TableUpdateListener listener) {
    updateListeners.remove(listener);
  }

  protected void fireTableUpdated() {
    // Listeners run in the order they were added; adding or removing a listener inside
    // tableUpdated would make the list's iterator throw ConcurrentModificationException.
    for (TableUpdateListener listener : updateListeners) {
      listener.tableUpdated(this);
    }
  }

  /** A list of all the table changed listeners added to this table. */
  private LinkedList<TableUpdateListener> updateListeners;

  /**
   * Check if the table structure has changed and the minimum size of this node
   * table frame no longer is large enough such that parts of the table is not
   * overlapped.
   */
  private boolean tableStructureChanged = false;

  /** The garverenIcon for this frame */
  ImageIcon garverenIcon;

  /** The menu items for the menu */
  JMenuItem edit_copy;

  JMenuItem edit_paste;

  JMenuItem edit_rename;

  JMenuItem randomize;

  JMenuItem normalize;

  JMenuItem makeIdentity;

  JMenu reset;

  JMenuItem resetCPT;

  JMenuItem resetExperience;

  JMenuItem resetFading;

  JMenuItem function_create_fading;

  JMenuItem function_reset_experience;

  JMenuItem function_create_experience;

  JMenuItem function_delete_fading;

  JMenuItem function_delete_experience;

  JMenu fadingExperienceItems;

  JMenu expressions;

  JMenuItem showExpressions;

  JMenuItem showManual;

  JMenuItem generateTable;

  JMenuItem transferTable;

  JMenuItem buildExpression;

  JMenuItem samplesInterval;

  JMenu addModelNode;

  JMenu removeModelNode;

  JMenu convertNode;

  JMenuItem toLabelled;

  JMenuItem toBoolean;

  JMenuItem toNumbered;

  JMenuItem toInterval;

  JMenuItem exportTable;

  JMenuItem importTable;

  JMenuItem statesGenerator;

  JMenuItem cgTableWizard;

  JMenuItem view_display_node;

  JMenuItem view_toggle_fading;

  JMenuItem view_toggle_experience;

  JMenuItem view_bar_mode;

  JMenuItem view_normal_mode;

  JMenuItem view_pure_bar_mode;

  JMenuItem auto_normalize;

  JMenuItem view_toggle_state_labels;

  JMenuItem view_table_precision;

  JMenuItem view_table_mode;

  JMenuItem view_node_properties;
  
  JMenuItem view_colorchart_normalization;

JMenuItem view_interval_precision;

  JMenu displayMode;

  JMenu colorChartMode;

  /**
   * Stays null until createMenu runs, either from the opened listener or from getMenu; both check
   * this field, so the bar is built only once.
   */
  JMenuBar menu = null;

  /** The table shown in this node table frame. */
  NodeTable table;

  /** The node shown in this table. */
  Node node;
  
  private static final double MAX_VICINITY_RADIUS = 20;

  /**
   * Read once at class initialization from the constants table; getConsDesc splits action
   * descriptions on this character.
   */
  private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);

  private String getConsDesc(String aDesc, boolean isEnabled) {
    // Drops everything from the last separator onward, then returns the first field when the
    // action is enabled, or the text between the first and last remaining separators when it is
    // disabled. E.g. for fields A, B, C and D joined by the separator, the cut leaves A, B and C;
    // enabled gives A and disabled gives B.
    aDesc = aDesc.substring(0, aDesc.lastIndexOf(DESC_SEP_CHAR));
    int ndx = 0;
    if (!isEnabled) {
      ndx = aDesc.indexOf(DESC_SEP_CHAR) + 1;
    } else {
      ndx = aDesc.lastIndexOf(DESC_SEP_CHAR) + 1;
    }
    int end = 0;
    if (isEnabled) {
      end = aDesc.indexOf(DESC_SEP_CHAR);
    } else {
      end = aDesc.lastIndexOf(DESC_SEP_CHAR);
    }
    // The enabled path needs at least two separators and the disabled path at least three; with
    // fewer, an index goes negative or past the end and substring throws
    // StringIndexOutOfBoundsException.
    return aDesc.substring(isEnabled ? 0 : ndx, end);
  }

  /**
   * Gives status-bar feedback for every item of one menu bar.
   */
  private class MouseHandler extends MouseAdapter {

    private GarverenGUIFrame.StatusBar status;

    public MouseHandler(GarverenGUIFrame.StatusBar status) {
      this.status = status;
    }

    public void mouseEntered(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        // Only buttons backed by an Action show text, and the description is chosen by the
        // action's current enabled state, so a disabled item shows a different text.
        Action action = ((AbstractButton) e.getSource()).getAction();
        if (action != null) {
          String desc = (String) action.getValue(Action.LONG_DESCRIPTION);
          desc = getConsDesc(desc, action.isEnabled());
          status.write(desc);
        }
      }
    }

    public void mouseExited(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        Action action = ((AbstractButton) e.getSource()).getAction();
        if (action != null) {
          // The bar is cleared only for items that have an action, matching mouseEntered.
          status.clear();
        }
      }
    }
  }

  private class ViewMenuListener implements MenuListener {

    /**
     * Both icons are loaded once per listener and mark the auto-normalize item as off or on.
     */
    ImageIcon off = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue());

    ImageIcon on = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.OK.getValue());

    public void menuSelected(MenuEvent ev) {
      // Starts as true, so display modes stay disabled unless the node is a discrete chance or
      // decision node whose table model reports a valid table.
      boolean invalidTable = true;
      if (node.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
        invalidTable = ((DiscreteChanceNodeTableModel) node.getTable().getTable().getTable().getModel()).getInvalidTable();
      }
      if (node.getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
        invalidTable = ((DiscreteDecisionNodeTableModel) node.getTable().getTable().getTable().getModel()).getInvalidTable();
      }
      // Display modes also require the graphical node to be a DiscreteNode.
      displayMode.setEnabled((node instanceof DiscreteNode) && !invalidTable);
      // The item for the mode already in use is disabled: 0 pairs with normal, 1 with bars and 3
      // with pure bars.
      view_normal_mode.setEnabled(table.getDisplayMode() != 0);
      view_bar_mode.setEnabled(table.getDisplayMode() != 1);
      view_pure_bar_mode.setEnabled(table.getDisplayMode() != 3);
      ((NodeTableFrameEvents.VIEW_Toggle_Experience_Action) view_toggle_experience.getAction()).setMode(table.showExperience());
      ((NodeTableFrameEvents.VIEW_Toggle_Fading_Action) view_toggle_fading.getAction()).setMode(table.showFading());

      ImageIcon icon;
      // The auto-normalize item shows the on icon when auto-normalize is active and the off icon
      // otherwise, and it is unavailable in display mode 0.
      if (getTable().autoNormalize()) {
        icon = on;
      } else {
        icon = off;
      }

      auto_normalize.getAction().putValue(Action.SMALL_ICON, icon);
      auto_normalize.setEnabled(table.getDisplayMode() != 0);

      try {
        // The experience and fading views can be toggled only when the table holds such data; an
        // exception is reported, and the state-label updates after the try still run.
        view_toggle_experience.setEnabled(table.hasExperience());
        view_toggle_fading.setEnabled(table.hasFading());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }

      // State value labels apply only to numeric discrete or Boolean nodes.
      view_toggle_state_labels.setEnabled((table.getNode() instanceof NumericDiscreteNode) || GarverenGUIUtils.apiNodeIsBoolean(table.getNode()));
      ((NodeTableFrameEvents.VIEW_Toggle_State_Value_Labels_Action) view_toggle_state_labels.getAction()).setMode(getTable().getStateDisplayMode());
    }

    public void menuDeselected(MenuEvent ev) {
    }

    public void menuCanceled(MenuEvent ev) {
    }
  }

  private class FunctionMenuListener implements MenuListener {

    public void menuSelected(MenuEvent ev) {
      try {
        // The fading and experience submenu is enabled for discrete and continuous chance nodes.
        // Continuous chance nodes never get the fading items, and each create or delete item
        // depends on whether the table already has that data.
        fadingExperienceItems.setEnabled((node instanceof DiscreteChanceNode) || (node instanceof ContinuousChanceNode));

        /* Enable experience/fading menu items */
        function_create_experience.setEnabled(!table.hasExperience());
        function_create_fading.setEnabled(!(node instanceof ContinuousChanceNode) && !table.hasFading());
        function_delete_experience.setEnabled(table.hasExperience());
        function_delete_fading.setEnabled(!(node instanceof ContinuousChanceNode) && table.hasFading());

        /* Enable changing the node type */

        convertNode.setEnabled(node.isDiscrete() && node.canChangeType());

        if (node.isDiscrete()) {
          // Each conversion target is disabled when it equals the current subtype, and these four
          // items are updated only for discrete nodes.
          int node_type = ((DiscreteNode) node).getSubtype();
          toLabelled.setEnabled(node_type != 0);
          toBoolean.setEnabled(node_type != 1);
          toNumbered.setEnabled(node_type != 2);
          toInterval.setEnabled(node_type != 3);
        }

        /* Rebuild the add/remove model node menus */
        createAddModelNodeMenu();
        // Both model-node submenus are rebuilt each time the menu opens, so they follow changes to
        // the parents and the model; any exception in this listener is reported and skips the
        // remaining updates.
        createRemoveModelNodeMenu();
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
    }

    public void menuDeselected(MenuEvent ev) {
    }

    public void menuCanceled(MenuEvent ev) {
    }
  }

  private class EditMenuListener implements MenuListener {

    public void menuSelected(MenuEvent ev) {
      // Function nodes allow only copy and paste, and every reset and table-filling item is
      // disabled.
      if (table.getNode() instanceof COM.garveren.HAPI.FunctionNode) {
        edit_copy.setEnabled(table.canCopy());
        edit_paste.setEnabled(table.canPaste());
        reset.setEnabled(false);
        resetCPT.setEnabled(false);
        resetExperience.setEnabled(false);
        resetFading.setEnabled(false);
        normalize.setEnabled(false);
        randomize.setEnabled(false);
        makeIdentity.setEnabled(false);
      } else {
        // Continuous chance and utility nodes both count as chance here, so neither can normalize,
        // randomize or make an identity table; only utility nodes lose the Reset submenu.
        boolean is_chance = (table.getNode() instanceof COM.garveren.HAPI.ContinuousChanceNode) || (table.getNode() instanceof COM.garveren.HAPI.UtilityNode);
        boolean is_utility = (table.getNode() instanceof COM.garveren.HAPI.UtilityNode);

        edit_copy.setEnabled(table.canCopy());
        edit_paste.setEnabled(table.canPaste());
        reset.setEnabled(!is_utility);
        resetCPT.setEnabled(!table.showExpressions());
        resetExperience.setEnabled(table.showExperience());
        resetFading.setEnabled(table.showFading());
        normalize.setEnabled(!table.showExpressions() && !is_chance);
        randomize.setEnabled(!table.showExpressions() && !is_chance);
        // An identity table also needs a square table and manual view.
        makeIdentity.setEnabled(!table.showExpressions() && !is_chance && table.isSquare());
      }
    }

    public void menuDeselected(MenuEvent ev) {
    }

    public void menuCanceled(MenuEvent ev) {
    }
  }

  /**
   * A listener notified every time the node table changed.
   */
  static class TableChangeListener
    implements EventListener {
    /**
     * Does nothing by default; callers subclass it and override this method, as the constructor
     * does to flag unsaved changes.
     */
    public void tableChanged() {
    }
  }

  /**
   * A listener notified every time the state names for the node changes.
   */
  class StateTableChangeListener
    implements EventListener {
    /**
     * The constructor overrides this method to refresh each child's parent state names.
     */
    public void stateTableChanged() {
    }
  }

  /**
   * A listener notified when the state table was resized.
   */
  static class StateTableResizedListener
    implements EventListener {
    /**
     * The constructor overrides this method to run checkMinimumSizeConstraint.
     */
    public void stateTableResized() {
    }
  }

  /**
   * A listener that forces the layout of the node table frame to be refreshed.
   */
  class NeedsFakeResizeListener
    implements EventListener {

    /**
     * This function resizes the this node table frame by increaseing the width of
     * the frame by one pixel, and then again setting the width to the original
     * value.
     * <p>
     * <b>Note:</b> If the table is only contained in the editModePanel, then the
     * divider location of that split is changed by 10 pixels.
     */
    public void makeFakeResize() {
      // A frame without a parent has its table shown in the edit-mode split pane of the selected
      // network frame, and that pane's divider is moved 10 pixels and back to force relayout.
      if (getParent() == null) {
        JSplitPane editMode = Garveren.mainFrame.getSelectedNetworkFrame().editModePanel;
        int dividerLocation = editMode.getDividerLocation();
        editMode.invalidate();
        editMode.setDividerLocation(dividerLocation + 10);
        editMode.validate();
        editMode.repaint();
        // Restoring the saved location after validating and repainting at the shifted one leaves
        // the divider where it was.
        editMode.setDividerLocation(dividerLocation);
        editMode.revalidate();
      } else {
        // Inside a parent, the frame is widened by one pixel and narrowed back, which triggers
        // layout without a net size change.
        setSize(getWidth() + 1, getHeight());
        setSize(getWidth() - 1, getHeight());
      }
    }
  }

  /**
   * A listener notified every time this node table frame has been updated.
   */
  static class TableUpdateListener
    implements EventListener {
    /**
     * Called by fireTableUpdated with this frame as the argument, after update or updateStateNames
     * has refreshed it.
     */
    public void tableUpdated(NodeTableFrame ntf) {
    }
  }
}
