/*
 * Shows a node's table in its own Swing window and builds the Edit, Functions and View menus once,
 * when the window first opens. Each time a menu is opened, its listener reads the table and node
 * again to set which items are enabled. The expressions switch keeps the expression-related items
 * in step with the table's mode. One shared mouse handler writes the hovered action's long
 * description to the main frame's status bar, picking the part that matches the item's enabled
 * state. The size methods combine the content pane, the menu bar and the insets, and the
 * minimum-size check enlarges the window after the table or menu changes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A JFrame which displays the table of a node in its own window, with menus
 * for editing the table and for turning the display of experience and fading
 * tables on or off.
 */
public class ExternalNodeTableFrame extends JFrame
  implements NodeTableFrameInterface
{

  /**
   * Stays null until the first windowOpened event builds the menus. getMinimumSize treats null as
   * "not ready" and returns null, so checkMinimumSizeConstraint does nothing until then.
   */
  JMenuBar menu = null;

  /**
   * Every menu listener and showExpressions read this table's state (expression mode, experience,
   * fading, display mode, copy and paste ability) to decide which items are enabled.
   */
  NodeTable table;

  JSlider slider;

  JLabel sliderVal;

  /**
   * The node's label and name form the window title, and its API node supplies the parents and the
   * model for the add and remove submenus.
   */
  Node node;

  // Distance within which a position counts as being in the vicinity of
  // the frame's location.
  private final static double MAX_VICINITY_RADIUS = 20.0;

  // menu items
  JMenuItem edit_copy;
  JMenuItem edit_paste;
  JMenuItem randomize;
  JMenuItem normalize;
  /**
   * The three reset items are enabled against table state: the table reset only outside expression
   * mode, and the experience and fading resets only while those tables are shown.
   */
  JMenu reset;
  JMenuItem resetCPT;
  JMenuItem resetExperience;
  JMenuItem resetFading;

  /**
   * FunctionMenuListener enables these in complementary pairs, so for experience, and likewise for
   * fading, only the create item or only the delete item can be used at a time.
   */
  JMenuItem function_create_fading;
  JMenuItem function_create_experience;
  JMenuItem function_delete_fading;
  JMenuItem function_delete_experience;
  JMenu fadingExperienceItems;

  /**
   * showExpressions(boolean) toggles this group: the switch-to-expressions item works only in
   * manual mode, and the other items work only in expression mode.
   */
  JMenu expressions;
  JMenuItem showExpressions;

  JMenuItem showManual;
  JMenuItem generateTable;
  JMenuItem transferTable;
  JMenuItem buildExpression;
  /**
   * These two submenus hold no fixed items; their contents are rebuilt from the node's model each
   * time the Functions menu opens and on update().
   */
  JMenu addModelNode;
  JMenu removeModelNode;
  JMenu convertNode;
  JMenuItem toLabelled;
  JMenuItem toBoolean;
  JMenuItem toNumbered;
  JMenuItem toInterval;

  JMenuItem view_toggle_fading;
  JMenuItem view_toggle_experience;
  JMenuItem view_bar_mode;
  JMenuItem view_normal_mode;
  JMenuItem view_pure_bar_mode;
  JMenuItem auto_normalize;

  JMenu displayMode;

  /**
   * Read once, when the class loads, from the GUI constants; only the first character is kept, and
   * getConsDesc splits action descriptions on it.
   */
  private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);


  /**
   * ExternalNodeTableFrame
   *
   * @param node Node
   * @param x int
   * @param y int
   */
  public ExternalNodeTableFrame(Node node, int x, int y) throws ExceptionGarveren
  {
    // The delegated constructor adds no menu bar, because that happens only when the window opens,
    // so this preferred size covers just the content pane and the insets.
    this(node);
    Dimension d = getPreferredSize();

    // limit the preferred size to the given width and height
    d.width = Math.min(x, d.width);
    // Each dimension is clamped on its own: a preferred 500x300 with x=400 and y=600 gives a
    // 400x300 frame.
    d.height = Math.min(y, d.height);
    setSize(d.width, d.height);
  }

  /**
   * ExternalNodeTableFrame
   *
   * @param node Node
   */
  public ExternalNodeTableFrame(Node node) throws ExceptionGarveren
  {
    // set dummy title
    super("Dummy");
    this.node = node;

    String nodeLabel = node.getLabel();
    String titel;
    // A null or empty label falls back to the bare name; otherwise label and name are combined, so
    // label "Rain" with name "R1" gives "Rain ( R1 ) ".
    if (nodeLabel == null || nodeLabel.length() == 0)
      titel = node.getName();
    else
      titel = nodeLabel + " ( " + node.getName() + " ) ";
    setTitle(titel);

    addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        // The guard builds the menu only once per frame. Building it reads the table and the main
        // frame's status bar, so both must be ready by the time the window opens.
        if (menu == null)
        {
          try
          {
            menu = createMenu();
            setJMenuBar(menu);
          } catch (Exception ex)
          {
            // On failure the exception is passed to GarverenGUIError and menu stays null, so the
            // size check that follows returns at once.
            GarverenGUIError err = new GarverenGUIError(ex);
          }
        }
        // provides a minimum-size constraint.
        checkMinimumSizeConstraint();
      }
    });
  }

  /**
   * Uses the straight-line distance from the frame's top-left corner. With the frame at (100,100)
   * and the point (112,116), the distance is exactly 20, which is not below the radius, so the
   * result is false.
   */
  protected boolean inVicinityOf(int x, int y)
  {
    double dx = (getX() - x), dy = (getY() - y);
    return (Math.sqrt(dx * dx + dy * dy) < MAX_VICINITY_RADIUS);
  }

  /**
   * Checks only the x axis, so a point far away vertically still counts if its x is within 20
   * pixels of the frame's left edge.
   */
  protected boolean inVicinityOfX(int x)
  {
    return (Math.abs(getX() - x) < MAX_VICINITY_RADIUS);
  }

  protected boolean inVicinityOfY(int y)
  {
    return (Math.abs(getY() - y) < MAX_VICINITY_RADIUS);
  }

  public Node getNode()
  {
    return node;
  }

  public NodeTable getTable()
  {
    return table;
  }

  /**
   * ExternalNodeTableFrame.update
   *
   * update the frame to accommodate for changes in the node: the title, the
   * table and which parent nodes can be added to the model
   */
  public void update() throws ExceptionGarveren
  {
    // Recomputes the title with the same label-or-name rule as the constructor, so a renamed or
    // relabelled node shows up at once.
    String nodeLabel = node.getLabel();
    String titel;
    if (nodeLabel == null || nodeLabel.length() == 0)
    {
      titel = node.getName();
    } else
    {
      titel = nodeLabel + " ( " + node.getName() + " ) ";
    }
    setTitle(titel);
    // Binds the table to the node's current API node before the size check, so the check measures
    // the updated table.
    table.setNode(node.getAPINode());
    // Returns at once while the menu does not exist yet, because the submenu field is still null
    // before the window opens.
    createAddModelNodeMenu();

    // provides a minimum-size constraint.
    checkMinimumSizeConstraint();
  }


  // ///////////////////////////////////////////////////////////////////////////
  // CREATING THE MENU
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * ExternalNodeTableFrame.createMenu
   *
   * @throws ExceptionGarveren
   * @return JMenuBar
   */
  private JMenuBar createMenu() throws ExceptionGarveren
  {
    // Every action item below gets this single MouseHandler, which writes to the main frame's
    // status bar.
    GarverenGUIFrame.StatusBar statusBar = Garveren.mainFrame.getStatusBar();
    MouseHandler mouseHandler = new MouseHandler(statusBar);
    JMenuBar menu;
    JMenu
        mEdit, mFunctions, mView;

    menu = new JMenuBar();

    // build edit menu
    mEdit = new JMenu(new NodeTableFrameEvents.EDIT_Action());
    mEdit.addMenuListener(new EditMenuListener());
    // Create the menu items
    edit_copy = new JMenuItem(new NodeTableFrameEvents.EDIT_Copy_Action(this));
    edit_copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
        ActionEvent.CTRL_MASK));
    edit_copy.addMouseListener(mouseHandler);
    mEdit.add(edit_copy);

    edit_paste = new JMenuItem(new NodeTableFrameEvents.EDIT_Paste_Action(this));
		edit_paste.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
    edit_paste.addMouseListener(mouseHandler);
    mEdit.add(edit_paste);

    normalize = new JMenuItem(new NodeTableFrameEvents.EDIT_Normalize_Action(this));
    normalize.addMouseListener(mouseHandler);
    mEdit.add(normalize);

    reset = new JMenu(new NodeTableFrameEvents.EDIT_Reset_Action(this));
    resetCPT = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_CPT_Action(this));
    resetCPT.addMouseListener(mouseHandler);
    // These starting states match what EditMenuListener sets each time the Edit menu opens.
    resetCPT.setEnabled(!table.showExpressions());
    reset.add(resetCPT);

    resetExperience = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Experience_Action(this));
    resetExperience.addMouseListener(mouseHandler);
    resetExperience.setEnabled(table.showExperience());
    reset.add(resetExperience);

    resetFading = new JMenuItem(new NodeTableFrameEvents.EDIT_Reset_Fading_Action(this));
    resetFading.addMouseListener(mouseHandler);
    resetFading.setEnabled(table.showFading());
    reset.add(resetFading);
    mEdit.add(reset);

    randomize = new JMenuItem(new NodeTableFrameEvents.EDIT_Randomize_Action(this));
    randomize.addMouseListener(mouseHandler);
    mEdit.add(randomize);
    menu.add(mEdit);

    // Build Function menu
    mFunctions = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Action());
    mFunctions.addMenuListener(new FunctionMenuListener());
    fadingExperienceItems = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Fading_Experience_Action());
    function_create_experience = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Experience_Action(this));
    function_create_experience.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_create_experience);
    function_create_fading = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Create_Fading_Action(this));
    function_create_fading.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_create_fading);
    function_delete_experience = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Experience_Action(this));
    function_delete_experience.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_delete_experience);
    function_delete_fading = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Delete_Fading_Action(this));
    function_delete_fading.addMouseListener(mouseHandler);
    fadingExperienceItems.add(function_delete_fading);
    mFunctions.add(fadingExperienceItems);

    expressions = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Expressions_Action());

    // These starting states match what showExpressions(boolean) sets, so the menu agrees with the
    // table's mode before the first switch.
    showExpressions = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action(this));
    showExpressions.setEnabled(!table.showExpressions());
    showExpressions.addMouseListener(mouseHandler);
    expressions.add(showExpressions);

    showManual = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Switch_To_Manual_Action(this));
    showManual.setEnabled(table.showExpressions());
    showManual.addMouseListener(mouseHandler);
    expressions.add(showManual);

    generateTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action(this));
    generateTable.addMouseListener(mouseHandler);
    generateTable.setEnabled(table.showExpressions());
    expressions.add(generateTable);

    transferTable = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Transfer_Table_Action(this));
    transferTable.addMouseListener(mouseHandler);
    transferTable.setEnabled(table.showExpressions());
    expressions.add(transferTable);

    buildExpression = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Build_Expression_Action(this));
    buildExpression.addMouseListener(mouseHandler);
    buildExpression.setEnabled(table.showExpressions());
    expressions.add(buildExpression);

    addModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Add_Model_Node_Item_Action());
    // Must follow the assignment of addModelNode: createAddModelNodeMenu returns early while that
    // field is null, so calling it earlier would leave the submenu empty.
    createAddModelNodeMenu();
    addModelNode.setEnabled(table.showExpressions());
    expressions.add(addModelNode);

    removeModelNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Remove_Model_Node_Item_Action());
    // The same ordering rule holds for the remove submenu and createRemoveModelNodeMenu.
    createRemoveModelNodeMenu();
    removeModelNode.setEnabled(table.showExpressions());
    expressions.add(removeModelNode);
    mFunctions.add(expressions);

    convertNode = new JMenu(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_Action());
    toLabelled = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Labelled_Action(this));
    toLabelled.addMouseListener(mouseHandler);
    convertNode.add(toLabelled);
    toBoolean = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Boolean_Action(this));
    toBoolean.addMouseListener(mouseHandler);
    convertNode.add(toBoolean);
    toNumbered = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Numbered_Action(this));
    toNumbered.addMouseListener(mouseHandler);
    convertNode.add(toNumbered);
    toInterval = new JMenuItem(new NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Interval_Action(this));
    toInterval.addMouseListener(mouseHandler);
    convertNode.add(toInterval);
    mFunctions.add(convertNode);
    menu.add(mFunctions);


    // Build View menu
    mView = new JMenu(new NodeTableFrameEvents.VIEW_Action());
    mView.addMenuListener(new ViewMenuListener());
    // Build menu items in sub menu display mode (node dependent view)
    displayMode = new JMenu(new NodeTableFrameEvents.VIEW_Display_Mode_Action());

    view_normal_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Normal_Mode_Action(this));
    view_normal_mode.addMouseListener(mouseHandler);
    displayMode.add(view_normal_mode);
    view_bar_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Bar_Mode_Action(this));
    view_bar_mode.addMouseListener(mouseHandler);
    displayMode.add(view_bar_mode);
    view_pure_bar_mode = new JMenuItem(new NodeTableFrameEvents.VIEW_Pure_Bars_Mode_Action(this));
    view_pure_bar_mode.addMouseListener(mouseHandler);
    displayMode.add(view_pure_bar_mode);

    auto_normalize = new JMenuItem(new NodeTableFrameEvents.VIEW_Auto_Normalize_Action(this));
    auto_normalize.addMouseListener(mouseHandler);
    displayMode.add(auto_normalize);
    mView.add(displayMode);

    // Build other menu items in the view menu (node-independent view)
    view_toggle_experience = new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Experience_Action(this));
    view_toggle_experience.addMouseListener(mouseHandler);
    mView.add(view_toggle_experience);
    view_toggle_fading = new JMenuItem(new NodeTableFrameEvents.VIEW_Toggle_Fading_Action(this));
    view_toggle_fading.addMouseListener(mouseHandler);
    mView.add(view_toggle_fading);
    menu.add(mView);

    return menu;
  }

  /**
   * ExternalNodeTableFrame.showExpressions
   *
   * @param showE boolean
   * @throws ExceptionGarveren
   */
  public void showExpressions(boolean showE) throws ExceptionGarveren
  {
    table.showExpressions(showE);

    // informs the frame to adjust its size to contain the new table size
    // provides a minimum-size constraint.
    checkMinimumSizeConstraint();

    // Needs the menu to have been built already; before the window opens, these item fields are
    // null.
    showExpressions.setEnabled(!showE);
    showManual.setEnabled(showE);
    generateTable.setEnabled(showE);
    transferTable.setEnabled(showE);
    buildExpression.setEnabled(showE);
    addModelNode.setEnabled(showE);
    removeModelNode.setEnabled(showE);
  }

  /**
   * ExternalNodeTableFrame.getPreferredSize
   *
   * @return Dimension
   */
  public Dimension getPreferredSize()
  {
    // preferred size of the content pane plus the frame insets
    Insets insets = getInsets();
    Dimension c = getContentPane().getPreferredSize();
    Dimension d = new Dimension(insets.left + insets.right + c.width,
            insets.top + insets.bottom + c.height);
    // make room for the menu bar
    if (getJMenuBar() != null)
    {
      // The menu bar widens the frame only if it is wider than content plus insets, and its height
      // is always added. With content 300x200, insets of 4 on each side and a 350x20 menu bar:
      // width max(308,350)=350, height 208+20=228.
      Dimension e = getJMenuBar().getPreferredSize();
      // the menu bar
      d.width = Math.max(d.width, e.width);
      d.height += e.height;
    }
    return d;
  }

  private class MouseHandler extends MouseAdapter
  {
    private GarverenGUIFrame.StatusBar status;

    public MouseHandler(GarverenGUIFrame.StatusBar status)
    {
      this.status = status;
    }
    public void mouseEntered(MouseEvent e)
    {
      if (e.getSource() instanceof AbstractButton)
      {
        // Only items built from an Action give status text; plain items, such as the placeholder
        // entries in the model-node submenus, have none and are skipped.
        Action a = ((AbstractButton)e.getSource()).getAction();
        if (a != null)
        {
          String str = (String)a.getValue(Action.LONG_DESCRIPTION);
          // The item's current enabled state decides which part of the description is shown.
          str = getConsDesc(str, a.isEnabled());
          status.write(str);
        }
      }
    }

    public void mouseExited(MouseEvent e)
    {
      // Clears only for items that have an action, the same cases in which mouseEntered wrote
      // text.
      if (e.getSource() instanceof AbstractButton &&
          ((AbstractButton)e.getSource()).getAction() != null)
        status.clear();
    }
  }

  // get the longer description of an action to present as status
  private String getConsDesc(String desc, boolean value)
  {
    // remove the the value
    desc = desc.substring(0, desc.lastIndexOf(DESC_SEP_CHAR));
    // extract the proper bit
    int index = 0;
    // With index 0, an enabled item gets the text before the first separator, and a disabled item
    // gets the text between the first and last remaining separators. Writing the separator as #,
    // "A#B#C#D" is first cut to "A#B#C", so enabled gives "A" and disabled gives "B".
    desc = desc.substring(value ? 0 : index != 0 ?
                          desc.lastIndexOf(DESC_SEP_CHAR) + 1 :
                          desc.indexOf(DESC_SEP_CHAR) + 1,
                          value ? desc.indexOf(DESC_SEP_CHAR) :
                          index != 0 ? desc.length() :
                          desc.lastIndexOf(DESC_SEP_CHAR));
    return desc;
  }

  private class FunctionMenuListener implements MenuListener
  {

    public void menuCanceled(MenuEvent e)
    {
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuSelected(MenuEvent e)
    {
      try
      {
        // The fading and experience functions apply only to discrete chance nodes; for other nodes
        // the whole submenu is disabled.
        fadingExperienceItems.setEnabled(node instanceof DiscreteChanceNode);
        function_create_experience.setEnabled(!table.hasExperience());
        function_create_fading.setEnabled(!table.hasFading());
        function_delete_experience.setEnabled(table.hasExperience());
        function_delete_fading.setEnabled(table.hasFading());

        // enable/disable conversion depending on the nodes
        // kind and subtype
        convertNode.setEnabled(node.isDiscrete());
        // Subtype items are updated only for discrete nodes. For other nodes the convert submenu
        // itself is disabled, so their old states cannot be reached.
        if (node.isDiscrete())
        {
          // subtypes: 0 labelled, 1 boolean, 2 numbered, 3 interval
          int stype = ((DiscreteNode)node).getSubtype();
          toLabelled.setEnabled(stype != 0);
          toBoolean.setEnabled(stype != 1);
          toNumbered.setEnabled(stype != 2);
          toInterval.setEnabled(stype != 3);
        }
        // Rebuilding on every open keeps both lists current after nodes have been added to or
        // removed from the model.
        createAddModelNodeMenu();
        createRemoveModelNodeMenu();
      } catch (Exception ex)
      {
        GarverenGUIError err = new GarverenGUIError(ex);
      }
    }
  }

  private class ViewMenuListener implements MenuListener
  {
    /**
     * Loaded once per listener, and so once per frame; one of the two icons is put on the
     * auto-normalize action as its check mark.
     */
    ImageIcon off =
        GarverenGUIConstants.readImageIcon("/icons/20px/" +
            GarverenIcons.EMPTY.getValue());
    ImageIcon on =
        GarverenGUIConstants.readImageIcon("/icons/20px/" +
            GarverenIcons.OK.getValue());

    public void menuCanceled(MenuEvent e)
    {
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuSelected(MenuEvent e)
    {
      // display modes: 0 normal, 1 bars, 3 pure bars
      displayMode.setEnabled(node instanceof DiscreteChanceNode);
      view_normal_mode.setEnabled(table.getDisplayMode()
          != 0);
      view_bar_mode.setEnabled(table.getDisplayMode()
          != 1);
      view_pure_bar_mode.setEnabled(table.getDisplayMode()
          != 3);

      ((NodeTableFrameEvents.VIEW_Toggle_Experience_Action)view_toggle_experience.getAction())
          .setMode(table.showExperience());
      ((NodeTableFrameEvents.VIEW_Toggle_Fading_Action)view_toggle_fading.getAction())
          .setMode(table.showFading());

      ImageIcon icon = (getTable().autoNormalize() ? on : off);
      auto_normalize.getAction().putValue(Action.SMALL_ICON, icon);
      // Auto-normalize is disabled in normal mode (0) and usable in both bar modes.
      auto_normalize.setEnabled(table.getDisplayMode()
          != 0);


      try
      {
        // Only these two calls are inside the try; if one throws, the error goes to
        // GarverenGUIError and the item not yet set keeps its previous enabled state.
        view_toggle_experience.setEnabled(table.hasExperience());
        view_toggle_fading.setEnabled(table.hasFading());
      } catch (Exception ex)
      {
        GarverenGUIError err = new GarverenGUIError(ex);
      }
    }
  }

  private class EditMenuListener implements MenuListener
  {

    public void menuCanceled(MenuEvent e)
    {
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuSelected(MenuEvent e)
    {
      // Copy and paste ability is read from the table again on every open, so the items follow
      // changes made since the last time.
      edit_copy.setEnabled(table.canCopy());
      edit_paste.setEnabled(table.canPaste());
      resetCPT.setEnabled(!table.showExpressions());
      resetExperience.setEnabled(table.showExperience());
      resetFading.setEnabled(table.showFading());
    }
  }


  /**
   * ExternalNodeTableFrame.getMinimumSize Return the minimum size of the
   * content pane, enlarged to show the whole menu bar and the frame insets,
   * or null if the menu has not been created yet.
   * @return Dimension
   */
  public Dimension getMinimumSize()
  {
    if (menu == null)
      return null;

    // minimum size of the content pane
    Dimension d = getContentPane().getMinimumSize();
    // width and height of a table depend on the size of the menu as well.
    d.height += menu.getPreferredSize().height;
    // compare menu bar width and width of the table + plot.
    d.width = Math.max(d.width, getJMenuBar().getPreferredSize().width);
    // Here the insets are added after the menu-bar width comparison, unlike getPreferredSize. With
    // a 200x100 content minimum, a 350x20 menu bar and insets of 4 on each side: width
    // max(200,350)+8=358, height 100+20+8=128.
    Insets insets = getInsets();
    // add the frame insets
    d.height += (insets.top + insets.bottom);
    d.width += (insets.right + insets.left);
    return d;
  }


  // convenience method for retrieving the model for a list of nodes
  protected Model getModel(NodeList nlist)
      throws ExceptionGarveren
  {
    // Passes the request to the table, so the model lookup follows whatever API node the table
    // currently holds.
    return table.getModel(nlist);
  }


  public void checkMinimumSizeConstraint()
  {
    Dimension d = getMinimumSize();
    // check that the table is indeed in a state where we can check it.
    if (d == null)
      return;
    Dimension dm = getSize();

    // Only ever enlarges the frame and keeps its position. A minimum of 358x128 with a current
    // size of 300x400 gives 358x400, and a frame already larger in both directions keeps its size.
    dm.width = Math.max(d.width, dm.width);
    dm.height = Math.max(d.height, dm.height);

    // re-adjust the size of the frame (table)
    setBounds(getX(), getY(), dm.width, dm.height);
  }

  private void createAddModelNodeMenu()
      throws ExceptionGarveren
  {
    if (addModelNode == null)
      return;
    NodeList parents = node.getAPINode().getParents();
    Model model = node.getAPINode().getModel();
    // Without a model the method returns before removeAll, so the submenu keeps whatever items it
    // already had.
    if (model == null)
      return;
    NodeList nodes = model.getNodes();
    JMenuItem item;
    boolean available = false;

    // Clearing first stops repeated rebuilds, one on every Functions menu open, from piling up
    // duplicate entries.
    addModelNode.removeAll();

    Iterator it = parents.iterator();
    while (it.hasNext())
    {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
      // Offers only parents that are discrete chance API nodes and are not yet in the model;
      // parents of other kinds, or ones already in the model, are skipped.
      if ( (n instanceof COM.garveren.HAPI.DiscreteChanceNode) && !nodes.contains(n))
      {
        item = new JMenuItem(new NodeTableFrameEvents.
                             FUNCTIONS_Add_Model_Node_Action(this, n));
        addModelNode.add(item);
        available = true;
      }
    }
    // The placeholder is a plain text item with no action, so clicking it does nothing and
    // hovering writes no status text.
    if (!available)
    {
      item = new JMenuItem(GarverenGUIConstants.get("str_no_valid_parents"));
      addModelNode.add(item);
    }
  }

  private void createRemoveModelNodeMenu()
      throws ExceptionGarveren
  {
    if (removeModelNode == null)
      return;
    Model model = node.getAPINode().getModel();
    // As in the add menu, a missing model leaves the earlier contents in place, because removeAll
    // has not run yet.
    if (model == null)
      return;
    NodeList nodes = model.getNodes();
    JMenuItem item;
    boolean available = false;

    removeModelNode.removeAll();

    // Every model node gets a remove entry; unlike the add menu, no node type is filtered out.
    Iterator it = nodes.iterator();
    while (it.hasNext())
    {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
      item = new JMenuItem(new NodeTableFrameEvents.
                           FUNCTIONS_Remove_Model_Node_Action(this, n));
      removeModelNode.add(item);
      available = true;
    }
    if (!available)
    {
      item = new JMenuItem(GarverenGUIConstants.
                           get("str_no_model_nodes_available"));
      removeModelNode.add(item);
    }
  }


}
