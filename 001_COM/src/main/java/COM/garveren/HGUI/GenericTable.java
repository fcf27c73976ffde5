/*
 * Shows and edits a Garveren node's table as a Swing JTable. setNode picks a node-specific table
 * model, and the casts throughout assume a NodeTableModel and a NodeTableColumnModel, whose view
 * position shifts visible columns onto model columns. Column-state events and model data events
 * are passed on to this table's own listener lists. A key listener wraps Tab and Enter across rows
 * and tells tab listeners when a move runs off the visible columns. Clipboard copy and paste move
 * text between the selection and the model, while normalize, randomize, identity and both exports
 * use the node's Table directly in column-major order, where entry (row, column) sits at
 * column*rowCount+row.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.NodeTableFrame.TableChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A generic table class
 */
public class GenericTable extends javax.swing.JTable{

  /**
   * The node whose table is shown; exports, bulk edits, precision attributes and font lookups all
   * read it.
   */
  Node node;
  /**
   * Each constructor creates these lists only after setNode and the model wiring have run, so they
   * are still null during that setup.
   */
  LinkedList<ColumnListener> columnListeners;
  LinkedList<TableTabbedListener> tabListeners;
  LinkedList<TableChangeListener> changeListeners;
  LinkedList<TableNeedsScrollListener> scrollListeners;
  /**
   * When false, isCellEditable refuses every cell whatever the model allows; setEditable changes
   * it.
   */
  boolean isEditable = true;

  /**
   * Operation codes compared against NodeTableExportPanel.getOperation() in export; only DELIMITED
   * and LATEX have a branch there.
   */
  public final static int DELIMITED = 0;
  public final static int LATEX = 1;
  public final static int EXCEL = 2;

  /**
   * The implicit JTable() call has already installed the NodeTableModel, NodeTableColumnModel and
   * NodeTableHeader from the create-default methods below, which is why the casts hold. setNode
   * then swaps in a node-specific model, and dataModel refers to that new model from here on.
   */
  public GenericTable(Node _node) throws ExceptionGarveren{
     
    setNode(_node);

    ((NodeTableColumnModel)columnModel).setNode(_node);
    ((NodeTableColumnModel)columnModel).addColumnStateListener(new NodeTableColumnModel.ColumnStateListener(){
      // Ends any edit before a column collapses, so no editor is left over cells that are about to
      // shift.
      public void columnCollapsing(int pos){
        stopEditing();}
      public void columnCollapsed(int pos){
        fireColumnCollapsed();}
      public void columnExpanded(int pos){
        fireColumnExpanded();}
      public void columnResized(){
        fireColumnResized();}});

    ((NodeTableModel)dataModel).setNode(_node);
    ((NodeTableModel)dataModel).setDataMode(true);
    ((NodeTableModel)dataModel).getColumnCount();
    ((NodeTableModel)dataModel).addTableModelListener(new TableModelListener(){
      // Passes model data changes on to the change listeners. It is registered before
      // changeListeners exists, which is what the null check in fireTableChanged allows for.
      public void tableDataChanged(){
        fireTableChanged();}});

    columnListeners = new LinkedList<ColumnListener>();
    tabListeners = new LinkedList<TableTabbedListener>();
    scrollListeners = new LinkedList<TableNeedsScrollListener>();
    changeListeners = new LinkedList<TableChangeListener>();

    // Wraps the header's existing default renderer, so headers keep their look but gain a lowered
    // etched border and the CPT font.
    getTableHeader().setDefaultRenderer(
      new LoweredHeaderRenderer(getTableHeader().getDefaultRenderer()));

    addKeyListener(new CellSelectionListener());
    // Commits and removes the editor whenever the table changes size, so an editor is not left at
    // bounds laid out for the old size.
    addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent event){
        stopEditing();}});
    manageFocus();
  }

  public GenericTable(Node _node, NodeList nodeList) throws ExceptionGarveren{
    this(_node,nodeList,true);
  }
  /**
   * Builds the columns from nodeList rather than from the node, puts the model in non-data mode
   * and uses this class's own editor and renderer. Numerical display is used only when requested
   * and the model's display mode is 0. Unlike the data-mode constructor, it installs no
   * column-state listener, header renderer or resize listener.
   */
  public GenericTable(Node _node, NodeList nodeList, boolean shouldHaveNumerical) throws ExceptionGarveren{
     
    setNode(_node);

    ((NodeTableColumnModel)columnModel).setNodeList(nodeList, false);
    
    ((NodeTableModel)dataModel).setNode(_node);
    ((NodeTableModel)dataModel).setDataMode(false);
    ((NodeTableModel)dataModel).addTableModelListener(new TableModelListener(){
      public void tableDataChanged(){
        fireTableChanged();}});
    boolean numericalMode = shouldHaveNumerical && ((NodeTableModel)dataModel).getDisplayMode() == 0;
    columnListeners = new LinkedList<ColumnListener>();
    tabListeners = new LinkedList<TableTabbedListener>();
    scrollListeners = new LinkedList<TableNeedsScrollListener>();
    changeListeners = new LinkedList<TableChangeListener>();

    super.setCellEditor(new GenericTableCellEditor(numericalMode));
    super.setDefaultEditor(Object.class, new GenericTableCellEditor(numericalMode));
    addKeyListener(new CellSelectionListener());
    setDefaultRenderer(Object.class, new GenericTableCellRenderer(numericalMode));
    manageFocus();
  }

  /** Creates a table with the given table model and column model.
   */

  public GenericTable(TableModel tableModel, TableColumnModel columnModel){
    // The given models are used as they are and node stays null. Methods that cast to
    // NodeTableModel or NodeTableColumnModel expect those types here as well.
    super(tableModel, columnModel);

    columnListeners = new LinkedList<ColumnListener>();
    tabListeners = new LinkedList<TableTabbedListener>();
    scrollListeners = new LinkedList<TableNeedsScrollListener>();
    changeListeners = new LinkedList<TableChangeListener>();

    addKeyListener(new CellSelectionListener());
    addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent event){
        stopEditing();}});
    manageFocus();
  }
  /**
   * @param _node
   * @throws ExceptionGarveren
   * set the model of this table. This is the TableModel used by the
   * JTable to store its data (not to be confused with the contents of
   * a Garveren network Table)
   */


  protected void setNode(Node _node) throws ExceptionGarveren{
         
    // The first matching instanceof test picks the model, so the order of the checks matters. A
    // node matching none of them keeps the current model. setModel replaces dataModel and, while
    // JTable's auto-create-columns setting is on, ends in createDefaultColumnsFromModel.
    node = _node;
    if (node instanceof DiscreteChanceNode)
      setModel(new DiscreteChanceNodeTableModel());
    else if (node instanceof DiscreteDecisionNode)
      setModel(new DiscreteDecisionNodeTableModel());
    else if (node instanceof UtilityNode)
      setModel(new UtilityNodeTableModel());
    else if (node instanceof ContinuousChanceNode)
      setModel(new ContinuousChanceNodeTableModel());
    else if (node instanceof FunctionNode)
      setModel(new FunctionNodeTableModel());
    else if (node instanceof DiscreteFunctionNode)
      setModel(new DiscreteFunctionNodeTableModel());
  }
  
  public boolean isCellEditable(int row, int column){
    // This flag vetoes editing before the model is consulted.
    if (!isEditable)
      return false;
    return super.isCellEditable(row, column);
  }
  
  public void setEditable(boolean value){
    isEditable = value;
  }
  
  protected void changeNode(Node _node) throws ExceptionGarveren{
         
    // Reads the expression and data modes from the outgoing model before setNode replaces it, then
    // applies them to the new model, so switching nodes keeps the current view modes.
    NodeTableModel oldModel = (NodeTableModel)getModel();
    boolean oldExpression = oldModel.getExpressionMode();
    boolean oldDataMode = oldModel.getDataMode();

    setNode(_node);
    ((NodeTableModel)dataModel).setNode(_node);
    ((NodeTableModel)dataModel).addTableModelListener(new TableModelListener(){
      public void tableDataChanged(){
        fireTableChanged();}});
    ((NodeTableColumnModel)columnModel).setNode(_node);
    NodeTableModel newModel = (NodeTableModel)getModel();
    newModel.setExpressionMode(oldExpression);
    newModel.setDataMode(oldDataMode);
    // Re-runs JTable's scroll pane setup so an enclosing JScrollPane shows this table's header
    // again after the switch.
    configureEnclosingScrollPane();
  }

  protected void changeNode(Node _node, NodeList nodeList) throws ExceptionGarveren{
         
    setNode(_node);
    // The total column width is read before the column model is rebuilt from nodeList and applied
    // again afterwards, so the table keeps its width. Data mode is forced off here, and expression
    // mode is not carried over.
    int width = ((NodeTableColumnModel)columnModel).getTotalColumnWidth();
    ((NodeTableModel)dataModel).setNode(_node);
    ((NodeTableModel)dataModel).setDataMode(false);
    ((NodeTableColumnModel)columnModel).setNodeList(nodeList, false);
    ((NodeTableModel)dataModel).addTableModelListener(new TableModelListener(){
      public void tableDataChanged(){
        fireTableChanged();}});
    setColumnWidth(width);
  }

  /**
   * call this method if the model needs to be invalidated
   */

  public void invalidateModel(){
    if (getModel() != null && getModel() instanceof NodeTableModel){
      ((NodeTableModel)getModel()).invalidateModel();
    }
  }

  
  /**
   * Every constructor calls this last: it makes the table its own focus cycle root and installs
   * the clipboard key bindings.
   */
  private void manageFocus(){
    setFocusCycleRoot(true);
    setKeyboardMapping();
  }

  private void setKeyboardMapping(){
    // getInputMap() is the WHEN_FOCUSED map, so Ctrl+V and Ctrl+C act only while the table itself
    // has focus. Entries put here take precedence over the look and feel's bindings for the same
    // keys.
    InputMap inputMap = getInputMap();
    ActionMap actionMap = getActionMap();
        
    String keyName = "GenericTable.PASTE";
    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
    inputMap.put(key, keyName);
    actionMap.put(keyName, new AbstractAction(){
        public void actionPerformed(ActionEvent event){
          // Any failure during paste, such as a clipboard that holds no text, is dropped without a
          // message.
          try{
            invalidate();
            pasteSelection();
            repaint();
          }catch(Exception exception){}
        }
      }
    );

    keyName = "GenericTable.COPY";
    key = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
    inputMap.put(key, keyName);
    actionMap.put(keyName, new AbstractAction(){
        public void actionPerformed(ActionEvent event){
          copySelection();
        }
      }
    );

  }
  
  /**
   *  This method is reimplemented to fill the NodeTableColumnModel with its
   * initial TableColumns.
   */

  public void createDefaultColumnsFromModel(){

    // JTable calls this when the model's structure changes while auto-create is on. Instead of one
    // TableColumn per model column, it empties the NodeTableColumnModel's vector and adds at most
    // one placeholder column, and only when the model reports any columns.
    TableModel model = getModel();

    if (model != null)
    {
      // Remove any current columns
      ((NodeTableColumnModel)columnModel).getColumnsVector().clear();

      // Create new columns from the data model info

      if (model.getColumnCount() > 0)
      {
        addColumn(new TableColumn());
      }
    }
  }
  
  /**
   * Creates a default table column model.  This method
   * is called from the constructor if no column model
   * is supplied.  
   */
  
  protected TableColumnModel createDefaultColumnModel(){

    // Called from the JTable constructor; the casts to NodeTableColumnModel throughout the class
    // rely on it.
    return new NodeTableColumnModel();
  }
  
  /**
   *  Creates a dummy data model which is replaced in the NodeTableModel
   * that is attached to each NodeTable.
   */

  protected TableModel createDefaultDataModel(){

    // Placeholder model from the JTable constructor; setNode replaces it with a node-specific
    // model whenever the node matches one of its types.
    return new NodeTableModel();
  }
  
  protected JTableHeader createDefaultTableHeader(){

    // JTable creates the header after the column model, so the header is built over the
    // NodeTableColumnModel made just before.
    return new NodeTableHeader((NodeTableColumnModel)columnModel);
  }

  public void stopEditing(){
         
    // Commits the value in any active editor. removeEditor runs even when there is no editor, so
    // an editor component is never left in place.
    if (cellEditor != null)
      cellEditor.stopCellEditing();
    removeEditor();
  }

  public void setEnabled(boolean flag){

    super.setEnabled(flag);

    // The colour is read again from UIManager on every call, so enabling restores the
    // look-and-feel colour. Disabling lowers each channel by 30, floored at 0: white (255,255,255)
    // becomes (225,225,225), and a channel of 20 becomes 0.
    Color background = UIManager.getDefaults().getColor("Table.background");
    if (flag == false)
      background = new java.awt.Color(Math.max(0, background.getRed() - 30),
                                      Math.max(0, background.getGreen() - 30),
                                      Math.max(0, background.getBlue() - 30));
    setBackground(background);
  }

  /**
   * Prepares an editing component.
   *
   * @see javax.swing.JTable#prepareEditor(TableCellEditor, int, int)
   * @param row the current row.
   * @param col the current column.
   */
  public Component prepareEditor(TableCellEditor editor, int row, int col) {

    // JTable's own prepareEditor is not called; the component is fetched directly. Non-empty text
    // is then fully selected, so the first key typed replaces the old value.
    Component comp = editor.getTableCellEditorComponent(this, getValueAt(row, col), true, row, col);
    if (comp instanceof JTextField && ((JTextField)comp).getText().length() > 0){
      ((JTextField)comp).setCaretPosition(((JTextField)comp).getText().length() - 1);
      ((JTextField)comp).getCaret().setVisible(true);
      ((JTextField)comp).setSelectionStart(0);
      ((JTextField)comp).setSelectionEnd(((JTextField)comp).getText().length());
      ((JTextField)comp).getCaret().setSelectionVisible(true);
    }
    repaint(getCellRect(row, col, true));
    return comp;
  }

  // Overloaded to open cell editor on simple selection.
  public void changeSelection(int row, int col, boolean toggle, boolean extend){
         
    // Moving to a different cell cancels the running edit, which drops uncommitted text instead of
    // committing it. The keyboard handlers below commit with stopCellEditing before they move.
    if (cellEditor != null && (row != getEditingRow() || col != getEditingColumn())){
      cellEditor.cancelCellEditing();
     }
    super.changeSelection(row, col, toggle, extend);
    // A plain click or arrow move opens the editor on the new cell at once; extending a selection
    // does not.
    if (!extend)
      editCellAt(row, col);
  }

  public boolean editCellAt(int row , int col){

    // A negative column, reached for example by Shift+Tab from column 0, asks scroll listeners to
    // move the view by that negative amount and edits view column 0. This happens only when the
    // column model has an anchor; otherwise JTable refuses the out-of-range column.
    if (col < 0){
      if (((NodeTableColumnModel)getColumnModel()).hasAnchor()){
        try{
          fireTableNeedsScroll(col);
          return super.editCellAt(row, 0);
        }catch(Exception exception){}
      }
    }
    // A column past the right edge reports how far it overshoots and edits the last visible
    // column. With 5 visible columns, col 6 sends 1+6-5 = 2 and edits column 4. If the redirect
    // throws, the request falls through to JTable, which refuses out-of-range cells.
    if (col >= getColumnCount()){
      try{
        fireTableNeedsScroll(1 + col - getColumnCount());
        return super.editCellAt(row, getColumnCount() - 1);
      }catch(Exception exception){}
    }
    return super.editCellAt(row, col);
  }
  

  public void addTableTabbedListener(TableTabbedListener listener){
    tabListeners.add(listener);
  }

  public void removeTableTabbedListener(TableTabbedListener listener){
    tabListeners.remove(listener);
  }

  /**
   * jump tells listeners whether the move crossed an end of the full column range, not just the
   * visible part; forward gives the direction.
   */
  private void fireTableTabbed(boolean jump, boolean forward){
    Iterator iterator = tabListeners.iterator();
    while (iterator.hasNext())
      ((TableTabbedListener)iterator.next()).tableTabbed(jump, forward);
  }

  public void addTableNeedsScrollListener(TableNeedsScrollListener listener){
    scrollListeners.add(listener);
  }

  public void removeTableNeedsScrollListener(TableNeedsScrollListener listener){
    scrollListeners.remove(listener);
  }

  /**
   * pos is the amount from editCellAt: negative when the target lies left of the view, or the
   * number of columns past the right edge.
   */
  private void fireTableNeedsScroll(int pos){
    Iterator<TableNeedsScrollListener> iterator = scrollListeners.iterator();
    while (iterator.hasNext())
      iterator.next().tableNeedsScroll(pos);
  }

  public void addTableChangeListener(TableChangeListener listener){
    changeListeners.add(listener);
  }

  public void removeTableChangeListener(TableChangeListener listener){
    changeListeners.remove(listener);
  }

  private void fireTableChanged(){
         
    // The data-mode constructors register the model listener before creating this list, so an
    // event during construction finds it null and is skipped.
    if (changeListeners == null)
      {return;}
    Iterator<TableChangeListener> iterator = changeListeners.iterator();
    while (iterator.hasNext())
      iterator.next().tableChanged();
  }

  public int getWidth(){

    // Overrides Component.getWidth to return the sum of the column model's column widths rather
    // than the component's bounds, so callers asking for the width get that sum.
    return columnModel.getTotalColumnWidth();
  }

  protected int getTrueColumnCount(){

    return ((NodeTableColumnModel)columnModel).getTrueColumnCount();
  }

  
  public Dimension getPreferredSize(){

    NodeTableColumnModel columnModel = (NodeTableColumnModel)getColumnModel();
    // Width is the column model's maximum total width. Height assumes every row uses the default
    // row height.
    return new Dimension(columnModel.getMaxTotalColumnWidth(), getRowCount()*getRowHeight());
  }
  
  

  public void setViewPosition(int pos) throws ExceptionGarveren {
    
    ((NodeTableColumnModel)columnModel).setViewPosition(pos);
  }

  
  public int getViewPosition(){
    
    return ((NodeTableColumnModel)columnModel).getViewPosition();
  }

  
  public void setColumnWidth(int width){
    
    ((NodeTableColumnModel)columnModel).setColumnWidth(width);
  }

  public boolean canCopy(){

    // Only checks that a cell is selected; copySelection can still return false for a
    // non-contiguous selection.
    return (getSelectedColumn() >= 0 && getSelectedRow() >= 0);
  }

  public boolean canPaste(){
         
    // find out if the clipboard has any contents:
    Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().
      getContents(null);
    // Only checks that the clipboard holds something; whether it is text is found out when
    // pasting.
    return (hasSelection() && clipboard != null);
  }
  public boolean hasSelection(){

    return (getSelectedColumn() >= 0 && getSelectedRow() >= 0);
  }

  /**
   * copy the content of selection to clipboard
   */

  public boolean copySelection(){
         
    // Builds a tab-separated block from a contiguous selection: cells in a row are joined by tabs
    // and rows by newlines, with no trailing newline.
    int[] selectedColumns = getSelectedColumns();
    int[] selectedRows = getSelectedRows();

    if (selectedRows.length == 0 ||
      selectedColumns.length == 0)
      return false;

    // The selection must be one unbroken range in both directions. Columns {1,2,3} pass; {1,3}
    // returns false and leaves the clipboard unchanged.
    int initialColumn = selectedColumns[0];
    int initialRow = selectedRows[0];

    // make sure that we have a consecutive selection
    // we only want to copy consecutive parts of columns or rows

    for (int i = 1; i < selectedColumns.length; i++)
      if (selectedColumns[i] != (initialColumn + i))
        return false;
    for (int i = 1; i < selectedRows.length; i++)
      if (selectedRows[i] != (initialRow + i))
        return false;

    // now, get the contents of the rows,
    // put them on the clipboard
    String clipString = "";

    NodeTableModel model = (NodeTableModel)getModel();
    for (int row = 0; row < selectedRows.length; row++)
    {
      for (int column = 0; column < selectedColumns.length; column++)
      {
        // Selected columns are view indexes, so the view position is added to reach model columns.
        // With view position 4, selected view columns 0..1 read model columns 4 and 5.
        clipString = clipString + model.getValueAt(selectedRows[row], selectedColumns[column] + getViewPosition());
        if (column != (selectedColumns.length - 1))
          clipString += "\t";
      }
      if (row != (selectedRows.length - 1))
        clipString += "\n";
    }

    StringSelection clipboardContent = new StringSelection(clipString);
    // The StringSelection is passed both as the contents and as the clipboard owner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipboardContent, clipboardContent);
    
    return true;
  }

  /**
   * copy the content of buffer to selection
   */

  public boolean pasteSelection() throws java.io.IOException, UnsupportedFlavorException{
         
    // Reads the clipboard as a String and trims leading and trailing whitespace, then lays it out
    // as a grid anchored at the selected cell. A clipboard without text makes getTransferData
    // throw UnsupportedFlavorException.
    String contents;
    Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().
      getContents(null);
    clipboard.getTransferDataFlavors();
    Object obj = null;
    Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().
      getContents(this);
    obj = transferable.getTransferData(DataFlavor.stringFlavor);
    contents = ((String)obj).trim();

    // put the contents in a two-dimensional array
    StringTokenizer lineTokenizer = new StringTokenizer(contents, "\n");
    // height is the number of non-empty lines, because StringTokenizer skips empty tokens.
    int height = lineTokenizer.countTokens();

    StringTokenizer elementTokenizer;
    // In data mode cells are split on any whitespace (space, tab, newline, carriage return, form
    // feed). Otherwise the line tokenizer itself is reused, so each line is one cell and the grid
    // is one column wide.
    if (((NodeTableModel)dataModel).getDataMode())
      elementTokenizer = new StringTokenizer(contents);
    else // otherwise each line is one cell
      elementTokenizer = lineTokenizer;

    // Integer division: "1 2\n3 4" gives 4 tokens over 2 lines, so width 2. "1 2 3\n4" gives 4/2 =
    // 2, so the grid holds 1,2 / 3,4 and the text is regrouped rather than kept row by row.
    int width = elementTokenizer.countTokens() / height;

    String[][]  stringArray = new String[height][width];

    for (int i = 0; i < height; i++)
      for (int j = 0; j < width; j++)
        stringArray[i][j] = elementTokenizer.nextToken();

    // access to the current selected cell:
    // note that getSelectedColumn() only works for the visible columns
    // => we have to adjust with the view-position to get the "original" column
    // that is used in the DataModel
    int column = getSelectedColumn() + getViewPosition();
    // getSelectedRow and getSelectedColumn report the lead of the selection, so the paste starts
    // at the first selected cell.
    int row = getSelectedRow();
    if (row < 0 || column < 0)
      return false;

    // jump out of the editor and let the user change the contents afterwards
    stopEditing();

    // The grid is cut to what fits. With 4 rows, the paste starting at row 3 and 3 pasted lines
    // gives min(4-3, 3) = 1 row written. Columns are bounded by the full column count, not the
    // visible one, so a paste can run into scrolled-off columns.
    int rowCount = Math.min(getRowCount() - row, stringArray.length);
    int columnCount = Math.min(getTrueColumnCount() - column, stringArray[0].length);

    // try to put the contents inside the array
    // if we run out of bounds, we just put as many elements as possible
    NodeTableModel model = (NodeTableModel)getModel();

    for (int i = 0; i < rowCount; i++)
    {
      for (int j = 0; j < columnCount; j++)
      {
        // Writes go through the model's setValueAt as strings; the model does any parsing.
        model.setValueAt(stringArray[i][j], row + i, column + j);
      }
    }
    
    return true;
  }
  
  /**
   * returns if the buffer has more than 1 "cell" answers true,
   * returns false if this content is one cell only
   * a cell is a part of the buffer that corresponds to the size of one table entry
   */
  public boolean bufferContainsMultipleCells() throws java.io.IOException,
    UnsupportedFlavorException{
        
    String contents;
    Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().
      getContents(null);
    // Answers whether a paste would cover more than one cell. An empty clipboard or a clipboard
    // without text counts as one cell.
    if (clipboard == null) return false;

    // Only a clipboard holding text is examined; any other clipboard counts as one cell.
    if (!clipboard.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      return false;
    }

    Object obj = null;

    obj = clipboard.getTransferData(DataFlavor.stringFlavor);
    contents = ((String)obj).trim();

    // count the lines of the contents
    StringTokenizer lineTokenizer = new StringTokenizer(contents, "\n");
    int height = lineTokenizer.countTokens();
    int width;
    if (height > 1) // multiple rows => we have more than 1 cell
    {
      return true;
    }
    else
    {
      // A single line is split on whitespace, so "0.2 0.8" gives two tokens and answers true,
      // while "0.5" answers false.
      StringTokenizer elementTokenizer = new StringTokenizer(contents);
      width = elementTokenizer.countTokens()/height;
    }

    if (width > 1) // multiple columns => we have more than 1 cell
    {
      return true;
    }

    return false;
  }
  
  /**
   * calls NodeTableModel.store on the TableModel.
   */
  public void store(){
    ((NodeTableModel)getModel()).store();
  }
  
  /**
   * calls NodeTableModel.restore on the TableModel.
   */
  public void restore(){
    ((NodeTableModel)getModel()).restore();
  }
  
  public void normalize() throws ExceptionGarveren {
         
    // Commits any pending edit first so the column sums include it.
    stopEditing();
    double sum;
     
    NodeTableModel model = (NodeTableModel)getModel();
    Table tab = node.getTable();
    int rowCount = model.getRowCount();
    Double value;
    for (int j = 0; j < model.getColumnCount(); j++)
    {
      sum = 0.0;
      for (int i = 0; i < rowCount; i++)
      {
        // Each model cell is cast to Double, so this only works while the model returns Double
        // values.
        value = (Double)model.getValueAt(i, j);
        sum += value.doubleValue();
      }
      // Table data is column-major: the entry for row i of column j is at j*rowCount+i. With 3
      // rows, row 1 of column 2 is at index 7. The sum is read through the model, but the write
      // goes straight to the node's Table. A column that sums to 0 is left as it is.
      for (int i = 0; sum != 0 && i < rowCount; i++)
        tab.setDataItem(j*rowCount+i, tab.getDataItem(j*rowCount+i)/sum);
    }
    // The divided values went straight into the Table, bypassing the model, so the model is told
    // to announce a data change to its views.
    model.fireModelDataChanged();
    repaint();
  }

  /**
   * This method will fill every entry in the table with the value
   * specified in value.
   */
  public void reset(int value) throws ExceptionGarveren {
         
    // Commits any pending edit first so an open editor does not write its old text back over the
    // reset cells.
    stopEditing();
    NodeTableModel model = (NodeTableModel)getModel();

    for (int col = 0; col < model.getColumnCount(); col++)
    {
      for (int row = 0; row < model.getRowCount(); row++)
      {
        // Every model cell gets the same value, boxed as a Double and written through setValueAt;
        // reset(0) zeroes the table.
        model.setValueAt(new Double(value), row, col);
      }
    }

    repaint();
  }
  
  /** Fill the table with random values that sums up to one.
   * Only entries that are zero in the given Table (if this is not null), will be randomized.
   */
  public void randomize(Table table) throws ExceptionGarveren {
         
    // Assigns each randomized column a random distribution over its rows, writing straight into
    // the node's Table.
    stopEditing();
    double[] entry = new double[getRowCount()];
    Random gen = new Random();
     
    // The cast requires a DiscreteNodeTableModel, not just a NodeTableModel.
    DiscreteNodeTableModel model = (DiscreteNodeTableModel)getModel();

    double total;
    int rowCount;
    Table tab = node.getTable();
    for (int j = 0; j < model.getColumnCount(); j++)
    {
      // Uses one entry of the given Table per column, indexed by column number j. A column is
      // randomized only when that entry is 0.0, or always when no Table is given.
      if (table==null || table.getDataItem(j)==0.0){
        total = 0;
        rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
          // the Abs and +0.01 is done to ensure that we don't get NaN :-)
          entry[i] = Math.abs(gen.nextDouble()%100)+0.01;
          total += entry[i];
        }
        for (int i = 0; i < rowCount; i++){
          tab.setDataItem((j*rowCount)+i, entry[i]/total);
        }
      }
    }
    // The Table was written directly, so the model announces the change to its views.
    model.fireModelDataChanged();
  }
  
  public void makeIdentity() throws ExceptionGarveren {
         
    // Writes 1.0 where row index equals column index and 0.0 elsewhere, over the JTable's row and
    // visible column counts. In a 3x3 table, indexes 0, 4 and 8 of the Table become 1.0.
    stopEditing();
     
    int rowCount = getRowCount();
    Table tab = node.getTable();
    for (int j = 0; j < getColumnCount(); j++)
    {
      for (int i = 0; i < rowCount; i++){
        if (i==j)
          tab.setDataItem((j*rowCount)+i, 1.0);
        else
          tab.setDataItem((j*rowCount)+i, 0.0);
      }
    }
  }
  
  
  /**
   * exports the Table to the given writer, in the format
   * selected in parameter exportDialog.
   */
  
  public void export(PrintWriter out, NodeTableExportPanel exportDialog) throws ExceptionGarveren, IOException {
    // Only DELIMITED and LATEX produce output; any other operation code writes nothing.
    int operationType = exportDialog.getOperation();
    switch (operationType){
      case DELIMITED:
        String delim = exportDialog.getDelimiter();
        exportToDelimited(out, delim);
        break;
      case LATEX:
        exportToLatex(out);
        break;
    }
  }
  
  protected void exportToDelimited(PrintWriter out, String delim) throws ExceptionGarveren {
    // Continuous chance nodes are written as alpha, beta and gamma rows. All other nodes write a
    // heading line, "Utility" for utility nodes and "CPT" otherwise, followed by the table data.
    if (node instanceof ContinuousChanceNode){
      printContNodeTable(out,delim);
    } else {
      double[] data = node.getTable().getData();
      int rowCount = getRowCount();
      // The full column count covers every column, not only the visible ones, so the export holds
      // the whole table.
      int colCount = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();
      if (node instanceof UtilityNode)
        out.println("Utility");
      else
        out.println("CPT");

      for (int i = 0 ; i < rowCount ; i++) {
        for (int j = 0 ; j < colCount ; j++) {
          // The Table is column-major, so printed row i of column j is data[i+rowCount*j]. With 2
          // rows, row 1 of column 3 is data[7]. The delimiter is left off after the last column.
          out.print(data[i+rowCount*j]+(j<colCount-1?delim:""));
        }
        out.println();
      }
    }
  }
  
  /**
   * Writes one alpha line, then one beta line for each other continuous chance node in the Table's
   * node list, then one gamma line. Each line has one value per column, separated by the
   * delimiter.
   */
  private void printContNodeTable(PrintWriter out, String delim) throws ExceptionGarveren{
    int rowCount = getRowCount();
    int colCount = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();

    NodeList nodeList = node.getTable().getNodes();
    ContinuousChanceNode contNode;

    for ( int col = 0; col < colCount; col++ ) {
      out.print(((ContinuousChanceNode)node).getAlpha(col)+ (col<colCount-1?delim:"") );
    }
    out.println();

    for(Object o2: nodeList)
    {
       Node o = (Node)o2;
       // The node itself also appears in its Table's node list and is skipped, so only the other
       // continuous nodes get beta lines.
       if ( o instanceof ContinuousChanceNode && o != node)  {
        contNode = (ContinuousChanceNode)o;
        for ( int col = 0; col < colCount; col++ ) {
          out.print(((ContinuousChanceNode)node).getBeta(contNode, col)+ (col<colCount-1?delim:""));
        }
        out.println();
      }
    }
    for ( int col = 0; col < colCount; col++ ) {
      out.print(((ContinuousChanceNode)node).getGamma(col)+ (col<colCount-1?delim:""));
    }
    out.println();
  }
  
  protected void exportToLatex(PrintWriter out) throws ExceptionGarveren {
    if (node instanceof ContinuousChanceNode){
      latexPrintContNodeTable((ContinuousChanceNode)node,out);
    } else {
      latexPrintNodeTable(node, out);
    }
  }
  
  /**
   * Emits the header, then one LaTeX row per state of the node: the escaped state label followed
   * by one cell per column. For utility nodes the word "Utility" is printed right after the label.
   */
  private void latexPrintNodeTable(Node node, PrintWriter out) throws ExceptionGarveren{
    int colCount = printLatexHeader(node.getParents(), out);
    double[] data = node.getTable().getData();
    boolean utilityCol = node instanceof UtilityNode;
    int states = getNumberOfStates(node);
    int row = 0;
    for (int st = 0; st < states; st++){
      out.print(getStateLabel(node, st));
      if ( utilityCol )
      {
        out.print("Utility");
      }
      for (int col = 0; col < colCount; col++){
        // Column-major lookup as in exportToDelimited, with the state count as the column length.
        out.print(" & "+data[row+states*col]);
      }
      // In the output this is \\ followed by \hline, ending the LaTeX row and drawing a rule under
      // it.
      out.println("\\\\\\hline");
      row++;
    }
  }
  
  /**
   * Same layout as the delimited export for continuous nodes, but with localized "Mean" and
   * "Variance" row labels and the other continuous nodes' escaped names labelling the beta rows.
   */
  private void latexPrintContNodeTable(ContinuousChanceNode node, PrintWriter out) throws ExceptionGarveren{
    int colCount = printLatexHeader(node.getParents(), out);
    Table table = node.getTable();

    out.print(GarverenGUIConstants.get("MISCELLANEOUS_Mean"));
    for (int col = 0; col < colCount; col++){
      out.print(" & "+ node.getAlpha(col));
    }
    out.println("\\\\\\hline");

    for(Object o2: table.getNodes())
    {
       Node o = (Node)o2;
       if (o instanceof ContinuousChanceNode && o != node){
        out.print(getNodeName(o));
        for (int col = 0; col < colCount; col++){
          out.print(" & "+ node.getBeta((ContinuousChanceNode)o, col));
        }
        out.println("\\\\\\hline");
      }
    }

    out.print(GarverenGUIConstants.get("MISCELLANEOUS_Variance"));
    for (int col = 0; col < colCount; col++){
      out.print(" & "+ node.getGamma(col));
    };
    out.println("\\\\\\hline");
  }
  
  /**
   * Writes the tabular column spec (one left-aligned label column and one right-aligned column per
   * table column), then one header row per discrete parent whose state labels span the columns
   * they cover. Returns the full column count for the body rows.
   */
  protected int printLatexHeader(NodeList nodes, PrintWriter out) throws ExceptionGarveren{

    int rowCount = getRowCount();
    int colCount = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();

    out.print ("\\begin{tabular}{l|");
    for (int i = 0; i < colCount; i++){
      out.print("|r");
    }
    out.println("}");

    // Continuous parents are removed from the given list itself before the header is built.
    Iterator<Node> listIt = nodes.listIterator();
    while (listIt.hasNext()){
      if (listIt.next() instanceof ContinuousChanceNode)
        listIt.remove();
    }

    int[] parStates = getParentStates(nodes);
    int currParentIndex = 1;
    int horizontalOffset = parStates[0];
       
    for(Object o2: nodes)
    {
       DiscreteNode parent = (DiscreteNode)o2;
       
      int parentStates = getNumberOfStates(parent);
       
      out.print(getNodeName(parent));

      // Parents A (2 states) and B (3 states) give parStates [6,3,1]. For A, 6/6 = 1 pass of 2
      // labels, each spanning 3 columns. For B, 6/3 = 2 passes of 3 labels, each spanning 1
      // column. Together they head 6 columns.
      int hOffsetOffset = parStates[0] / parStates[currParentIndex-1];

      for (int hOffsetNum = 0; hOffsetNum < hOffsetOffset; hOffsetNum++){
        for (int parentState = 0; parentState < parentStates; parentState++){
          // Each label ends with a vertical rule except the very last one in the row, so the
          // table's right edge stays open.
          out.print(" & \\multicolumn{" + parStates[currParentIndex]+ "}{c"+
            ((parentState<parentStates-1||hOffsetNum<hOffsetOffset-1)?("|"):("")) +
            "}{" + getStateLabel(parent, parentState)+"}");
        }
      }
      out.println("\\\\\\hline");
      horizontalOffset = parStates[currParentIndex-1];
      currParentIndex++;
    }
       
    // A second \hline gives a double rule between the parent header rows and the body.
    out.println("\\hline");
    return colCount;
  }
  
  /**
   * Entry k holds the product of the state counts of parents k to the end, and the last entry is
   * 1. Parents A (2) and B (3) give [6,3,1]. A parent that is not a DiscreteNode reuses the factor
   * of the discrete parent visited just before it in this backward pass, or 1 if there is none
   * yet.
   */
  protected int[] getParentStates(NodeList nodes) throws ExceptionGarveren {
    int[] parStates = new int[nodes.size()+1];
    int i = parStates.length - 1;
    parStates[i--] = 1;
    int parentStates = 1;
    ListIterator listIt = nodes.listIterator(nodes.size());
    while (listIt.hasPrevious()){
      Node parent = (Node) listIt.previous();
      if ( parent instanceof DiscreteNode )
      {
        parentStates = ((DiscreteNode)parent).getNumberOfStates();
      }
      parStates[i] = parStates[i+1]*parentStates;
      i--;
    }
    return parStates;
  }
  
  /**
   * Non-discrete nodes count as one state, so they fill a single row or column in the LaTeX
   * layout.
   */
  protected static int getNumberOfStates(Node node) throws ExceptionGarveren {
    if ( node instanceof DiscreteNode )
    {
      return ((DiscreteNode)node).getNumberOfStates();
    }
    return 1;
  }
  
  /**
   * Non-discrete nodes get an empty label. Discrete labels are escaped for LaTeX.
   */
  protected static String getStateLabel(Node node, int state) throws ExceptionGarveren {
    String stateName = "";
    if ( node instanceof DiscreteNode )
    {
      stateName = ((DiscreteNode)node).getStateLabel(state);
    }
    return replaceInString(stateName);
  }
  
  protected static String getNodeName(Node node) throws ExceptionGarveren {
    return replaceInString(node.getName());
  }
  
  protected static String getNodeLabel(Node node) throws ExceptionGarveren {
    return replaceInString(node.getLabel());
  }
  
  /**
   * Puts a backslash before each underscore so LaTeX prints it literally: "a_b" becomes "a\_b".
   * Other special characters pass through unchanged.
   */
  private static String replaceInString(String in) {
    StringBuffer inBuf = new StringBuffer(in);
    String out = "";
    for (int j = 0; j < inBuf.length(); j++){
      if (inBuf.charAt(j)=='_') out+= "\\";
      out+=inBuf.charAt(j);
    }
    return out;
  }
  
  public void setVisibleColumns(int count){

    ((NodeTableColumnModel)columnModel).setVisibleColumns(count);
  }

  public void addColumnListener(ColumnListener columnListener){

    columnListeners.add(columnListener);
  }

  public void removeColumnListener(ColumnListener columnListener){

    columnListeners.remove(columnListener);
  }

  protected void expandAllColumns() throws ExceptionGarveren {

    ((NodeTableColumnModel)getColumnModel()).expandAll();
  }

  /**
   * Listeners are called in the order they were added.
   */
  protected void fireColumnCollapsed(){

    for (ColumnListener listener:  columnListeners)
      listener.columnCollapsed();
  }

  protected void fireColumnExpanded(){

    for (ColumnListener listener: columnListeners)
      listener.columnExpanded();
  }

  protected void fireColumnResized(){

    for (ColumnListener listener: columnListeners)
      listener.columnResized();
  }

  /**
   * Display mode 0 means numerical. The editor and renderer found at cell (0,0) are cast to this
   * class's own editor and renderer, as installed by the node-list constructor.
   */
  public void setStateDisplayMode(int displayMode) throws ExceptionGarveren {

    ((NodeTableModel)getModel()).setDisplayMode(displayMode);

    ((GenericTableCellEditor)getCellEditor(0, 0)).setNumerical(displayMode == 0);
    ((GenericTableCellRenderer)getCellRenderer(0, 0)).setNumerical(displayMode == 0);
  }

  public void setIntervalPrecision(int p) throws ExceptionGarveren{
    // Stored on the node as decimal text and read back by getIntervalPrecision.
    node.setAttribute("HR_IntervalPrecision",p+"");
  }

  public int getIntervalPrecision(){
    try{
      // Looks up the node's own attribute first, then the same key on the node's home, then falls
      // back to 6. Text that does not parse as an integer also gives 6.
      String attribute = node.getAttribute("HR_IntervalPrecision");
      if (attribute == null || attribute.trim().isEmpty()){
        attribute = node.getHome().getAttribute("HR_IntervalPrecision");
      }
      if (attribute == null || attribute.trim().isEmpty()){
        attribute = "6";
      }
      return Integer.parseInt(attribute);
    }catch (Exception exception){
      return 6;
    }
  }



  public void setPrecision(int p) throws ExceptionGarveren{
    node.setAttribute("HR_TablePrecision",p+"");
  }

  public int getPrecision(){
    try{
      // The node key is HR_TablePrecision, but the fallback on the home uses
      // HR_Node_TablePrecision. Missing or unparsable values give 6.
      String attribute = node.getAttribute("HR_TablePrecision");
      if (attribute == null || attribute.trim().length() == 0){
        attribute = node.getHome().getAttribute("HR_Node_TablePrecision");
      }
      if (attribute == null || attribute.trim().length() == 0){
        attribute = "6";
      }
      return Integer.parseInt(attribute);
    }catch (Exception exception){
      return 6;
    }
  }

  public void setForceDecimals(boolean value) throws ExceptionGarveren{
    node.setAttribute("HR_ForceDecimalView",value+"");
  }

  public boolean getForceDecimals(){
    try{
      // True only when the attribute text is exactly "true". The home fallback uses
      // HR_Node_ForceDecimalView, and any failure, including no attribute at either level, gives
      // false.
      String attribute = node.getAttribute("HR_ForceDecimalView");
      if (attribute == null || attribute.trim().length() == 0){
        attribute = node.getHome().getAttribute("HR_Node_ForceDecimalView");
      }
      return attribute.equals("true")?true:false;
    }catch (Exception exception){
      return false;
    }

  }
  public boolean isSquare(){
         
    if (getRowCount() == getColumnCount())
      return true;
    return false;
  }

  static public interface TableTabbedListener extends EventListener{
         

    /**
     * jump is true when the move crossed an end of the full column range; forward is false for
     * Shift+Tab and Shift+Enter.
     */
    public void tableTabbed(boolean jump, boolean forward);
  }

  static public interface TableNeedsScrollListener extends EventListener{

    /**
     * position is negative for a target left of the view, or the count of columns past the right
     * edge.
     */
    public void tableNeedsScroll(int position);
  }

  /**
   * A nested class, not the Swing interface of the same name: it has an empty tableDataChanged
   * that the anonymous subclasses here override to pass data changes on.
   */
  static class TableModelListener{

    public void tableDataChanged(){}
  }

  static public interface ColumnListener extends EventListener{

    public void columnCollapsed();
    public void columnExpanded();
    public void columnResized();
  }

  private class CellSelectionListener extends KeyAdapter{

    /**
     * The cell being edited comes from the editor, so these moves only act while a cell is open
     * for editing.
     */
    public void keyPressed(KeyEvent event){
      int _row = getEditingRow();
      int _column = getEditingColumn();
      if (event.getKeyChar() == '\t'){
        // Tab on the last visible column commits the edit and notifies tab listeners. It counts as
        // a jump only when the absolute column is the last real one: view position 4, column 2 and
        // 7 real columns gives 4+2 = 6 = 7-1. A jump moves to column 0 of the next row, or back to
        // (0,0) from the last row; otherwise the same view cell is edited again. The event is
        // consumed so JTable does not move as well.
        if (_column == getColumnCount() - 1 && !event.isShiftDown()){
          cellEditor.stopCellEditing();
          boolean jump = (getViewPosition() + _column == getTrueColumnCount() - 1)?true:false;
          fireTableTabbed(jump, true);
          if (jump){
            if (_row == getRowCount() -1){
              changeSelection(0, 0, false, false);
              editCellAt (0, 0);
            }
            else {
              changeSelection(_row + 1, 0, false, false);
              editCellAt (_row + 1, 0);
            }
          }
          else
            editCellAt(_row, _column);
          event.consume();
        }
        // Shift+Tab on view column 0 mirrors this. It jumps only when the view is scrolled fully
        // left, moving to the last visible column of the previous row or wrapping from row 0 to
        // the bottom-right cell.
        if (_column == 0 && event.isShiftDown()){
          cellEditor.stopCellEditing();
          boolean jump = (getViewPosition() == 0)?true:false;
          fireTableTabbed(jump, false);
          if (jump){
            if (_row == 0){
              changeSelection(getRowCount() - 1, getColumnCount() - 1, false, false);
              editCellAt (getRowCount() - 1, getColumnCount() - 1);
            }
            else {
              changeSelection(_row - 1, getColumnCount() - 1, false, false);
              editCellAt (_row - 1, getColumnCount() - 1);
            }
          }
          else
            editCellAt(_row, _column);
          event.consume();
        }
      }
      if (event.getKeyCode() == KeyEvent.VK_ENTER){
        // Enter only takes over at the bottom-right visible cell. A jump wraps to (0,0); otherwise
        // editing restarts at the top of the same view column.
        if (_column == getColumnCount() - 1 && _row == getRowCount() - 1 && !event.isShiftDown()){
          cellEditor.stopCellEditing();
          boolean jump = (getViewPosition() + _column == getTrueColumnCount() - 1)?true:false;
          fireTableTabbed(jump, true);
          if (jump){
            changeSelection(0, 0, false, false);
            editCellAt (0, 0);
          }
          else {
            changeSelection(0, _column, false, false);
            editCellAt(0, _column);
          }
          event.consume();
        }
        // Shift+Enter at the top-left cell mirrors this, going to the bottom row of the last
        // visible column on a jump and otherwise to the bottom of the same column.
        if (_column == 0 && _row == 0 && event.isShiftDown()){
          cellEditor.stopCellEditing();
          boolean jump = (getViewPosition() == 0)?true:false;
          fireTableTabbed(jump, false);
          if (jump){
            changeSelection(getRowCount() - 1, getColumnCount() - 1, false, false);
            editCellAt (getRowCount() - 1, getColumnCount() - 1);
          }
          else {
            changeSelection(getRowCount() - 1, _column, false, false);
            editCellAt(getRowCount() - 1, _column);
          }
          event.consume();
        }
      }
      if (event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT){
        // Left and Right are passed to the editor so they move the caret inside the text, and are
        // consumed so they do not change the selected cell.
        if (editorComp != null)
          editorComp.dispatchEvent(event);
        event.consume();
      }
    }
  }

  private class GenericTableCellEditor extends DefaultCellEditor{
         
    /**
     * This field, not the text field handed to the superclass, is what the table shows and what
     * getCellEditorValue reads.
     */
    JTextField field;
    boolean numerical;

    public GenericTableCellEditor(boolean showNumerical){
  		
      super(new JTextField());
      numerical = showNumerical;
      field = new JTextField(){
          // Every repaint checks focus: once focus is on neither the table nor this field, the
          // edit is committed. Clicking elsewhere therefore ends the edit on the next repaint.
          public void paintComponent(Graphics grx){
            super.paintComponent(grx);
            Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focus != GenericTable.this && focus != this)
              stopCellEditing();
          }
        };
      field.setMargin(new Insets(0, 0, 0, 0));
      field.setBorder(BorderFactory.createLineBorder(Color.black));
    }
    public void setNumerical(boolean value){
      numerical = value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col){
  	 
      // For Numbered chance and decision nodes in numerical mode, text equal to a printed infinity
      // is shown as "inf" or "-inf", existing "inf"/"-inf" is kept, and anything else is parsed
      // and printed again in the standard number format.
      if (value != null && numerical && (node instanceof NumberedDCNode || node instanceof NumberedDDNode)){
        String displayedValueString = value.toString();
        if (displayedValueString.equals(GarverenGUIUtils.printDouble(Double.POSITIVE_INFINITY))){
          value = "inf";
        }else if (displayedValueString.equals(GarverenGUIUtils.printDouble(Double.NEGATIVE_INFINITY))){
          value = "-inf";
        } else if (displayedValueString.equals("inf") || displayedValueString.equals("-inf")){
          ;
        }else
          value = GarverenGUIUtils.printDouble((new Double(displayedValueString)).doubleValue());
      }

      field.setText((value == null) ? "" : value.toString());
      try{
        // The editor uses the same CPT font as the renderer. If reading it fails, the field keeps
        // its current font.
        final ReadFont readFont = new ReadFont(node.getHome());
        field.setFont(readFont.ReadCptFont());
      }catch(Exception exception){}
      return field;
    }

    public Object getCellEditorValue(){

      // Returns the raw text; turning it into a value is left to the model's setValueAt.
      return field.getText();
    }
  }

  private class GenericTableCellRenderer extends DefaultTableCellRenderer{

    boolean numerical;
    public GenericTableCellRenderer(boolean showNumerical){
  	
      numerical = showNumerical;
    }
    public void setNumerical(boolean value){
      numerical = value;
    }

    /**
     * Tries each case in order: NumberedDF values formatted with the interval precision; Numbered
     * chance and decision values in numerical mode; printed infinities shown as "inf" or "-inf";
     * interval ranges with each bound formatted; and finally the value as it is.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){

      Font font = getFont();
      validate();
      try{
        final ReadFont readFont = new ReadFont(node.getHome());
        font = readFont.ReadCptFont();
      }catch(Exception exception){
      }

    	try{

        // NumberedDF cells are always shown as numbers, whatever the numerical flag, using the
        // table's interval precision.
        if (node instanceof NumberedDFNode && table instanceof GenericTable){
                //show as if numerical
          DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, GarverenGUIUtils.printDouble(Double.parseDouble(value.toString()),((GenericTable)table).getIntervalPrecision(),true),isSelected, hasFocus, row, col);
          _class.setFont(font);
          _class.revalidate();
          _class.repaint();
          return _class;
        }
        if (numerical && (node instanceof NumberedDCNode || node instanceof NumberedDDNode)){
          if (table instanceof GenericTable){
            DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, GarverenGUIUtils.printDouble(Double.parseDouble(value.toString()),((GenericTable)table).getIntervalPrecision(),true),isSelected, hasFocus, row, col);
            _class.setFont(font);
            _class.revalidate();
            _class.repaint();
            return _class;
          }else{
            DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, GarverenGUIUtils.printDouble(Double.parseDouble(value.toString()),((GenericTable)table).getPrecision(),true),isSelected, hasFocus, row, col);
            _class.setFont(font);
            _class.revalidate();
            _class.repaint();
            return _class;
          }
        }
  
  		}catch (NumberFormatException exception){
        // Reached when the text is not a number. Text matching the printed form of positive or
        // negative infinity is shown as "inf" or "-inf" instead.
        String cellValueString = value.toString();
  		  if (!cellValueString.equals("inf") && !cellValueString.equals("-inf")){
          if ((GarverenGUIUtils.printDouble(Double.POSITIVE_INFINITY)).equals(cellValueString)){
            DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, "inf",isSelected, hasFocus, row, col);
            _class.setFont(font);
            _class.revalidate();
            _class.repaint();
            return _class;
          }
          if ((GarverenGUIUtils.printDouble(Double.NEGATIVE_INFINITY)).equals(cellValueString)){
            DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, "-inf",isSelected, hasFocus, row, col);
            _class.setFont(font);
            _class.revalidate();
            _class.repaint();
            return _class;
          }
        }
		  }catch(Exception exception){}
  		
  		
      // interval values outside the ExpressionTable are shown with the interval precision
      if ((node instanceof IntervalDCNode || node instanceof IntervalDDNode || node instanceof IntervalDFNode) && !value.toString().isEmpty() && !(table instanceof ExpressionTable)){
        // A range such as "0.5 - 1.25" is split on " - " and each bound is reformatted with the
        // interval precision, while a bound containing "inf" is kept as text. A single value
        // without the separator is formatted on its own.
        String split[] = value.toString().split(" - ");
        String retString = "";
        if (split.length == 2){
          if (!split[0].contains("inf")){
            retString+=GarverenGUIUtils.printDouble(Double.parseDouble(split[0]),((GenericTable)table).getIntervalPrecision(),true);
          }else{
            retString+=split[0];
          }
          retString+=" - ";
          if (!split[1].contains("inf")){
            retString+=GarverenGUIUtils.printDouble(Double.parseDouble(split[1]),((GenericTable)table).getIntervalPrecision(),true);
          }else{
            retString+=split[1];
          }
        }else{
          if (!split[0].contains("inf")){
            retString+=GarverenGUIUtils.printDouble(Double.parseDouble(split[0]),((GenericTable)table).getIntervalPrecision(),true);
          }else{
            retString+=split[0];
          }
        }
        DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, retString,isSelected, hasFocus, row, col);
        _class.setFont(font);
        _class.revalidate();
        _class.repaint();
        return _class;
      }
  	       	
  		  // Null is shown as an empty cell; every other value is left to DefaultTableCellRenderer,
  		  // with the CPT font applied.
  		  DefaultTableCellRenderer _class = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, (value == null) ? "" : value,isSelected, hasFocus, row, col);
  	  	  _class.setFont(font);
          _class.revalidate();
          _class.repaint();
        return _class;
    }
  }

  /**
   * Adds a lowered etched border and the node's CPT font to whatever the wrapped header renderer
   * returns. If reading the font fails, the header keeps its default font.
   */
  private class LoweredHeaderRenderer implements TableCellRenderer{
         
    TableCellRenderer defaultRenderer;

    public LoweredHeaderRenderer(TableCellRenderer defaultRenderer){

      this.defaultRenderer = defaultRenderer;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int col){

      Component _class = defaultRenderer.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, col);
      ((JComponent)_class).setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      try{
        _class.setFont(new ReadFont(node.getHome()).ReadCptFont());
      }catch(Exception exception){}
      return _class;
    }
  }
}
