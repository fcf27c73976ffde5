package COM.garveren.HGUI;

import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.Table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.EventListener;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class GenericTable extends JTable {

	// the node behind the table
	COM.garveren.HAPI.Node node;
	
	// listeners
	LinkedList<ColumnListener> columnListeners;
	LinkedList<TableTabbedListener> tabListeners;
	LinkedList<NodeTableFrame.TableChangeListener> changeListeners;
	LinkedList<TableNeedsScrollListener> scrollListeners;
	
	// flag indicating whether the table is editable
	boolean isEditable = true;
	
	// the export file formats
	static public final int DELIMITED = 0;
	static public final int LATEX = 1;
	static public final int EXCEL = 2;
	
	/** 
	 *  Creates a table for the given node.
	 */
	public GenericTable(COM.garveren.HAPI.Node node) throws COM.garveren.HAPI.ExceptionGarveren {
		super();

		// set the node
		setNode(node);
		
		// link the column model to the node
		((NodeTableColumnModel)getColumnModel()).setNode(node);
		((NodeTableColumnModel)getColumnModel()).addColumnStateListener(new NodeTableColumnModel.ColumnStateListener() {
			public void columnCollapsing(int index) {
				// Editing is stopped before a column collapses, so no editor is left over a column
				// that goes away.
				stopEditing();
			}
			public void columnCollapsed(int index) {
				fireColumnCollapsed();
			}
			public void columnExpanded(int index) {
				fireColumnExpanded();
			}
		});
		
		// link the table model to the node
		(((NodeTableModel)dataModel)).setNode(node);
		((NodeTableModel)dataModel).setDataMode(true);
		((NodeTableModel)dataModel).getColumnCount();

		// add a table model change listener
		(((NodeTableModel)dataModel)).addTableModelListener(new TableModelListener() {
			public void tableDataChanged() {
				fireTableChanged();
			}
		});

		columnListeners = new LinkedList<ColumnListener>();
		tabListeners = new LinkedList<TableTabbedListener>();
		scrollListeners = new LinkedList<TableNeedsScrollListener>();
		changeListeners = new LinkedList<NodeTableFrame.TableChangeListener>();
		
		// set the headers renderer
		getTableHeader().setDefaultRenderer(new LoweredHeaderRenderer(getTableHeader().getDefaultRenderer()));

		// add cell selection listener
		this.addKeyListener(new CellSelectionListener());

		
		// stop editing when the component is resized
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				    stopEditing();  
			}
		});
		
		manageFocus();
	}
	
	public GenericTable(COM.garveren.HAPI.Node node,NodeList nl) throws COM.garveren.HAPI.ExceptionGarveren {
		this(node,nl,true);
	}
	
	/** 
	 *  Creates a table for the given node showing the given nodes as columns.
	 */
	public GenericTable(COM.garveren.HAPI.Node node,NodeList nl, boolean allowNumerical) throws COM.garveren.HAPI.ExceptionGarveren {
		super();

		// set the node
		setNode(node);

		// set the nodes to be shown as columns
		((NodeTableColumnModel)getColumnModel()).setNodeList(nl,false);
		

		// create the data model
		(((NodeTableModel)dataModel)).setNode(node);
		((NodeTableModel)dataModel).setDataMode(false);

		// add a table model change listener
		(((NodeTableModel)dataModel)).addTableModelListener(new TableModelListener() {
			public void tableDataChanged() {
				fireTableChanged();
			}
		});

		// decide whether we allow numerical cells (display mode 0 is numerical)
		boolean isNumerical = allowNumerical && ((NodeTableModel)dataModel).getDisplayMode() == 0;
		
		columnListeners = new LinkedList<ColumnListener>();
		tabListeners = new LinkedList<TableTabbedListener>();
		scrollListeners = new LinkedList<TableNeedsScrollListener>();
		changeListeners = new LinkedList<NodeTableFrame.TableChangeListener>();

		setCellEditor(new GenericTableCellEditor(isNumerical));
		// The NodeList constructor is the one that installs these editors and the renderer.
		// setStateDisplayMode casts to them.
		setDefaultEditor(Object.class,new GenericTableCellEditor(isNumerical));

		// add cell selection listener
		this.addKeyListener(new CellSelectionListener());

		setDefaultRenderer(Object.class,new GenericTableCellRenderer(isNumerical));

		manageFocus();
	}

	/** 
	 *  Create GenericTable.
	 *
	 *  @param dm The data model for the table.
	 *  @param cm The column model for the table.
	 */
	public GenericTable(TableModel dm,TableColumnModel cm) {
		super(dm,cm);

		columnListeners = new LinkedList<ColumnListener>();
		tabListeners = new LinkedList<TableTabbedListener>();
		scrollListeners = new LinkedList<TableNeedsScrollListener>();
		changeListeners = new LinkedList<NodeTableFrame.TableChangeListener>();
		
		// add cell selection listener
		this.addKeyListener(new CellSelectionListener());
		
		// stop editing when the component is resized
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				    stopEditing();  
			}
		});
		
		manageFocus();
	}

	/**
	 * Sets the node and creates a table model matching its type.
	 */
	protected void setNode(COM.garveren.HAPI.Node node) throws COM.garveren.HAPI.ExceptionGarveren {
		this.node = node;
		// This is the only place the model is replaced. For any other node type, the default
		// NodeTableModel created by JTable stays. Every model set here must be a NodeTableModel
		// for the casts elsewhere to hold.
		if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
			setModel(new DiscreteChanceNodeTableModel());
		} else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
			setModel(new DiscreteDecisionNodeTableModel());
		} else if (node instanceof COM.garveren.HAPI.UtilityNode) {
			setModel(new UtilityNodeTableModel());
		} else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
			setModel(new ContinuousChanceNodeTableModel());
		} else if (node instanceof COM.garveren.HAPI.FunctionNode) {
			setModel(new FunctionNodeTableModel());
		}
	}
	
	public boolean isCellEditable(int row, int column) {
		// A read-only table overrides whatever the model allows.
		if (!isEditable) return false;
		
		return super.isCellEditable(row,column);
	}
	
	public void setEditable(boolean b) {
		this.isEditable = b;
	}
	
	protected void changeNode(COM.garveren.HAPI.Node node) throws COM.garveren.HAPI.ExceptionGarveren {
		NodeTableModel model = (NodeTableModel)getModel();
		// The modes are read before setNode, because setNode may replace the model. They are then
		// restored on the new model below.
		boolean expMode = model.getExpressionMode();
		boolean dataMode = model.getDataMode();
		setNode(node);
	
		// create the data model
		(((NodeTableModel)dataModel)).setNode(node);

		// add a table model change listener
		(((NodeTableModel)dataModel)).addTableModelListener(new TableModelListener() {
			public void tableDataChanged() {
				fireTableChanged();
			}
		});

		((NodeTableColumnModel)getColumnModel()).setNode(node);
		
		NodeTableModel newModel = (NodeTableModel)getModel();
		newModel.setExpressionMode(expMode);
		newModel.setDataMode(dataMode);
		
		// This reinstalls the header in an enclosing scroll pane after the column model has been
		// reset.
		configureEnclosingScrollPane();
	}
	
	/**
	 * Changes the node and the nodes shown as columns.
	 */
	protected void changeNode(COM.garveren.HAPI.Node node,NodeList nodes) throws COM.garveren.HAPI.ExceptionGarveren {
		setNode(node);
		// The total column width is taken before the column list changes and is applied again at
		// the end.
		int width = ((NodeTableColumnModel)getColumnModel()).getTotalColumnWidth();

		// create the data model
		(((NodeTableModel)dataModel)).setNode(node);
		((NodeTableModel)dataModel).setDataMode(false);
		((NodeTableColumnModel)getColumnModel()).setNodeList(nodes,false);
		
		
		// add a table model change listener
		(((NodeTableModel)dataModel)).addTableModelListener(new TableModelListener() {
			public void tableDataChanged() {
				fireTableChanged();
			}
		});
		
		setColumnWidth(width);
	
	}

	/**
	 * Invalidates the table model.
	 */
	public void invalidateModel() {
		if (getModel() != null && getModel() instanceof NodeTableModel) {
			((NodeTableModel)getModel()).invalidateModel();
		}
	}
	
	/**
	 * Controls the focus for the table.
	 */
	private void manageFocus() {
		setFocusCycleRoot(true);

		setKeyboardMapping();
	}

	/**
	 * Sets the keyboard mappings for the table.
	 */
	private void setKeyboardMapping() {
		InputMap im = getInputMap();
		ActionMap am = getActionMap();
		
		// define paste command
		String pasteAction = "GenericTable.PASTE";
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK),pasteAction);
		am.put(pasteAction,new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					invalidate();
					// Any exception from the paste, including a clipboard without text, is
					// swallowed with no message.
					pasteSelection();
					repaint();
				} catch (Exception ex) {
				}
			}
		});

		// define copy command
		String copyAction = "GenericTable.COPY";
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK),copyAction);
		am.put(copyAction,new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				copySelection();
			}
		});

	}
	
	/**
	 *   • Creates default columns for the receiver from those in the current
	 *     column model. 
	 */
	public void createDefaultColumnsFromModel() {
		// create default columns from model
		TableModel m = getModel();
		if (m != null) {
			// remove any current columns
			((NodeTableColumnModel)getColumnModel()).getColumnsVector().clear();
			int n = 0;
			// The columns are cleared, then a single TableColumn is added only when the model has
			// any column.
			if (n++ < m.getColumnCount()) addColumn(new TableColumn());
		}
	}

	  /**
	   *   • Creates and returns a default column model. Subclasses can override
	   *     this method to supply custom column models.
	   */
	protected TableColumnModel createDefaultColumnModel() {
		return new NodeTableColumnModel();
	}

	
	  /**
	   *   • Creates and returns a default data model. Subclasses can override this
	   *     method to supply custom data models.
	   */
	protected TableModel createDefaultDataModel() {
		return new NodeTableModel();
	}

	  /**
	   *   • Creates the default table header.
	   */
	protected javax.swing.table.JTableHeader createDefaultTableHeader() {
		return new NodeTableHeader((NodeTableColumnModel)getColumnModel());
	}

	/**
	 * Stops the currently active cell editor (if any).
	 */
	public void stopEditing() {

		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		// The editor is removed even if stopCellEditing declines to stop.
		removeEditor();
	}
	
	/**
	 * Modify the "enable state" of the table.
	 *
	 *
	 * @param value Enable state.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);

		Color color = (Color)UIManager.getDefaults().getColor("Table.background");
		// Each channel is darkened by 30, e.g. 255,255,255 becomes 225,225,225. Every channel of
		// Table.background must be at least 30, because Color rejects negative components.
		if (!value) color = new Color(color.getRed()-30,color.getGreen()-30,color.getBlue()-30);
		setBackground(color);
	}

	/**
	 * Prepares the editor by querying the data model for
	 * the value and selection state of the cell at
	 * <I>row</I>, <I>column</I>. 
	 *
	 *
	 * @param editor Requested editor.
	 * @param row Cell row.
	 * @param column Cell column.
	 */
	public Component prepareEditor(TableCellEditor editor,int row,int column) {

		Object value = getValueAt(row,column);
		Component c = editor.getTableCellEditorComponent(this,value,true,row,column);

		// select text in text cells
		if (c instanceof JTextField && ((JTextField)c).getText().length() > 0) {
			((JTextField)c).setCaretPosition(((JTextField)c).getText().length()-1);
			((JTextField)c).getCaret().setVisible(true);
			((JTextField)c).setSelectionStart(0);
			((JTextField)c).setSelectionEnd(((JTextField)c).getText().length());
			((JTextField)c).getCaret().setSelectionVisible(true);
		}

		Rectangle r = getCellRect(row,column,true);
		// The cell is repainted so the renderer's content under the editor is cleared.
		repaint(r);
		
		return c;
	}

	/**
	 * Selects the rows and columns specified by rowIndex and
	 * columnIndex and starts editing unless the selection is extended. 
	 *
	 *
	 * @param row Row number to selected
	 * @param column Column number to select.
	 * @param toggle Toggle selection (already selected cell becomes unselected).
	 * @param extend Extend selection (otherwise clear previous selection).
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {

		// Moving to another cell cancels, rather than commits, the open edit, so its text is
		// discarded.
		if (cellEditor != null && (row != getEditingRow() || column != getEditingColumn())) {
			cellEditor.cancelCellEditing();
		}
			
		super.changeSelection(row,column,toggle,extend);

		// A non-extending selection starts editing at once, so a single click opens the editor.
		if (!extend) {
			editCellAt(row,column);
		}
	}

	public boolean editCellAt(int row, int col) {

		if (col < 0 && ((NodeTableColumnModel)getColumnModel()).hasAnchor()) {
			try {
				// A negative col asks the listeners to scroll left by that amount, then editing
				// starts at the first visible column. If either step throws, the plain edit below
				// is tried with the original col.
				fireTableNeedsScroll(col);
				return super.editCellAt(row,0);
			} catch (Exception e) {
			}
		}
		
		// change view
		if (col >= getColumnCount()) {
			try {
				// This scrolls by as many columns as the target lies past the view, then edits the
				// last visible column. With 5 visible columns and col 7, it scrolls by 3 and edits
				// column 4.
				fireTableNeedsScroll(1+col-getColumnCount());
				return super.editCellAt(row,getColumnCount()-1);
			} catch (Exception e) {
			}
		}
		
		return super.editCellAt(row,col);
	}

	public void addTableTabbedListener(TableTabbedListener l) {
		tabListeners.add(l);
	}

	public void removeTableTabbedListener(TableTabbedListener l) {
		tabListeners.remove(l);
	}

	private void fireTableTabbed(boolean wrapPosition,boolean forward) {
		for (TableTabbedListener l:tabListeners) {
			l.tableTabbed(wrapPosition,forward);
		}
	}

	public void addTableNeedsScrollListener(TableNeedsScrollListener l) {
		scrollListeners.add(l);
	}

	public void removeTableNeedsScrollListener(TableNeedsScrollListener l) {
		scrollListeners.remove(l);
	}

	private void fireTableNeedsScroll(int columnChange) {
		for (TableNeedsScrollListener l:scrollListeners) {
			l.tableNeedsScroll(columnChange);
		}
	}

	/**
	 * Adds a <code>TableChangeListener</code>.
	 *
	 *
	 * @param l Listener to be added.
	 */
	public void addTableChangeListener(NodeTableFrame.TableChangeListener l) {

		changeListeners.add(l);
	}

	/**
	 * Removes a <code>TableChangeListener</code>.
	 *
	 *
	 * @param l Listener to be removed.
	 */
	public void removeTableChangeListener(NodeTableFrame.TableChangeListener l) {

		changeListeners.remove(l);
	}

	/**
	 * Table model change listener.
	 */
	static class TableModelListener {

		public void tableDataChanged() {}
	}

	/**
	 * Fires a table change event.
	 */
	private void fireTableChanged() {

		// The model can fire before changeListeners is created in the constructors, so the null
		// check covers events during construction.
		if (changeListeners != null) {
			for (NodeTableFrame.TableChangeListener l:changeListeners) {
				l.tableChanged();
			}
		}
	}

	/**
	 * Return width.
	 *
	 *
	 * @return Width in pixels.
	 */
	public int getWidth() {
		// This reports the total column width, not the component's bounds.
		return getColumnModel().getTotalColumnWidth();
	}

	protected int getTrueColumnCount() {
		return ((NodeTableColumnModel)getColumnModel()).getTrueColumnCount();
	}

	/**
	 * Get preferred size.
	 *
	 *
	 * @return The preferred viewport size.
	 */
	public Dimension getPreferredSize() {
		// For example, 10 rows of 16 pixels give a preferred height of 160.
		Dimension dim = new Dimension(((NodeTableColumnModel)getColumnModel()).getMaxTotalColumnWidth(),getRowCount()*getRowHeight());
		return dim;
	}

	/**
	 * Modify the position of the table in the viewport.
	 *
	 * @param value Value to position the table.
	 * @exception ExceptionGarveren Throw on error.
	 */
	public void setViewPosition(int value) throws COM.garveren.HAPI.ExceptionGarveren {
		((NodeTableColumnModel)getColumnModel()).setViewPosition(value);
	}

	/**
	 * Retrieve the position of the table in the viewport.
	 *
	 * @return Viewport position.	
	 */
	public int getViewPosition() {
		return ((NodeTableColumnModel)getColumnModel()).getViewPosition();
	}

	/**
	 * Modify the width of the table columns.
	 *
	 *
	 * @param width Column width.
	 */
	public void setColumnWidth(int width) {
		((NodeTableColumnModel)getColumnModel()).setColumnWidth(width);
	}

	/**
	 * Determines whether the selection is suited for copying.
	 *
	 *
	 * @return A boolean indicating whether copy is possible.
	 */
	public boolean canCopy() {
		boolean isEnabled = (getSelectedColumn() >= 0 && getSelectedRow() >= 0);
		return isEnabled;
	}
	
	/**
	 * Determines whether paste is possible (selection exists and the clipboard has contents).
	 *
	 *
	 * @return A boolean indicating whether paste is possible.
	 */
	public boolean canPaste() {
		
		DataFlavor[] flavors = null;
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		// This is true for any clipboard content type. The text check happens only in
		// pasteSelection.
		boolean isEnabled = hasSelection() && contents != null;
		return isEnabled;
	}
	
	/**
	 * Determines whether the table has selection.
	 *
	 *
	 * @return A boolean indicating whether selection exists.
	 */
	public boolean hasSelection() {
		return getSelectedColumn() >= 0 && getSelectedRow() >= 0;
	}
	
	/**
	 * Copies the selection to the clipboard using StringSelection.
	 * 
	 * If a non-contiguous selection is made then nothing is put on the clipboard.
	 * Otherwise the data from the selection is placed in a string where cells of the
	 * same row are separated by tabs and rows are separated by newlines.
	 *
	 *
	 * @return A boolean indicating whether copy succeeded.
	 */
	public boolean copySelection() {
		int iColumns[], iRows[];
		
		iColumns = getSelectedColumns();
		iRows = getSelectedRows();
		if ((iRows.length == 0) || (iColumns.length == 0)) return false;// no selection
		
		// check for contiguous selection
		int iColumn = iColumns[0];
		int iRow = iRows[0];
		
		for (int i = 1; i < iColumns.length; i++) {
			// The selection must be one contiguous block. Any gap returns false and leaves the
			// clipboard unchanged.
			if (iColumns[i] != iColumn + i) return false;
		}
		
		for (int i = 1; i < iRows.length; i++) {
			if (iRows[i] != iRow + i) return false;
		}
		
		// generate clipboard data
		String szData="";
		NodeTableModel ntm = (NodeTableModel)getModel();
		for (int iTrueRow = 0; iTrueRow < iRows.length; iTrueRow++) {
			for (int iTrueColumn = 0; iTrueColumn < iColumns.length; iTrueColumn++) {
				szData += ntm.getValueAt(iRows[iTrueRow],iColumns[iTrueColumn] + getViewPosition());
				if (iTrueColumn != iColumns.length - 1) szData += "\t";
			} 
			// Cells are joined by tabs and rows by newlines, with no trailing separator: a 2×2
			// block gives "a\tb\nc\td".
			if (iTrueRow != iRows.length - 1) szData += "\n";
		}
		
		// put data to the clipboard
		StringSelection selection = new StringSelection(szData);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection,selection);
		szData = null;
		selection = null;
		
		return true;
	}
	
	/**
	 * Paste a string data from clipboard to selection.
	 * 
	 * The clipboard data is pasted beginning with the selected cell, clipped to the table size.
	 *
	 *
	 * @return A boolean indicating whether the paste succeeded.
	 */
	public boolean pasteSelection() throws java.io.IOException,java.awt.datatransfer.UnsupportedFlavorException {
		
		// get the clipboard contents
		DataFlavor[] flavors = null;
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (contents != null) flavors = contents.getTransferDataFlavors();
			
		// decide on format and get data
		String data = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor);
		
		// parse data
		data = data.trim();
		
		StringTokenizer multiRowTokenizer = new StringTokenizer(data,"\n");
		int iRows = multiRowTokenizer.countTokens();
		if (((NodeTableModel)dataModel).getDataMode()) {
			// In data mode the text is re-tokenized on any whitespace, so one line may hold
			// several cells. Otherwise the newline tokenizer is kept and each line becomes one
			// cell. "1 2\n3 4" gives 2×2 cells in data mode and 2×1 otherwise.
			multiRowTokenizer = new StringTokenizer(data);
		}
		// Integer division: cells are filled in reading order, iColumns per row, and any tokens
		// past iRows*iColumns are ignored. For example, 5 tokens on 2 lines give 2 columns and the
		// fifth token is dropped. Text that is empty after trim gives 0 rows, and this division
		// then throws ArithmeticException, which the Ctrl+V action swallows.
		int iColumns = multiRowTokenizer.countTokens() / iRows;
		String szNodeData[][] = new String[iRows][iColumns];
		
		for (int iTrueRow = 0; iTrueRow < iRows; iTrueRow++) {
			for (int iTrueColumn = 0; iTrueColumn < iColumns; iTrueColumn++) {
				szNodeData[iTrueRow][iTrueColumn] = multiRowTokenizer.nextToken();
			} 
		}

		// place the data on the table
		int iStartColumn = getSelectedColumn() + getViewPosition();
		int iStartRow = getSelectedRow();
		if (iStartRow < 0 || iStartColumn < 0) return false;// no selection
		
		// The active editor is closed first, so its value is committed before the pasted values
		// are written, not after them.
		stopEditing();
		
		// This clips the block to the table: rows are limited to those from the start row down,
		// and columns to the model columns left from the start column.
		iRows = Math.min(getRowCount() - iStartRow,szNodeData.length);
		iColumns = Math.min(getTrueColumnCount() - iStartColumn,szNodeData[0].length);
		NodeTableModel ntm = (NodeTableModel)getModel();
		for (int iTrueRow = 0; iTrueRow < iRows; iTrueRow++) {
			for (int iTrueColumn = 0; iTrueColumn < iColumns; iTrueColumn++) {
				ntm.setValueAt(szNodeData[iTrueRow][iTrueColumn],iStartRow + iTrueRow,iStartColumn + iTrueColumn);
			} 
		}

		return true;
	}
	
	/**
	 * Determines if buffer data may be pasted to multiple cells in the table context.
	 *
	 *
	 * @return A boolean indicating whether the buffer data may be pasted to multiple cells
	 */
	public boolean bufferContainsMultipleCells() throws java.io.IOException,java.awt.datatransfer.UnsupportedFlavorException {
		
		// get the clipboard contents
		DataFlavor[] flavors = null;
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (contents == null) return false;
		flavors = contents.getTransferDataFlavors();
			
		// check for valid text data	
		if (!contents.isDataFlavorSupported(DataFlavor.stringFlavor)) return false;
		
		// get data
		String szData = (String)contents.getTransferData(DataFlavor.stringFlavor);
		
		// parse data
		szData = szData.trim();
		
		StringTokenizer multiRowTokenizer = new StringTokenizer(szData,"\n");
		int iRows = multiRowTokenizer.countTokens();
		if (iRows > 1) return true;//composed of multiple rows = multiple values
		// A single line counts as multiple cells when it has more than one whitespace-separated
		// token, e.g. "0.2 0.8".
		int iColumns = (new StringTokenizer(szData)).countTokens() / iRows;
		return (iColumns > 1);
	}
	
	/** Stores the table data in the model. */
	public void store() {
		((NodeTableModel)getModel()).store();
	}
	
	/** Restores the table data stored in the model. */
	public void restore() {
		((NodeTableModel)getModel()).restore();
	}
	
	/**
	 * Method that normalizes the table to form a conditional probability
	 * table. 
	 */
	public void normalize() throws COM.garveren.HAPI.ExceptionGarveren {

		// stop active editor (if any) 
		stopEditing();

		// get the model
		NodeTableModel model = ((NodeTableModel)getModel());
		
		// normalize each column
		for (int iCol=0;iCol<model.getColumnCount();iCol++) {
			// compute total
			double total = 0.0;
			for (int iRow=0;iRow<model.getRowCount();iRow++) {
				// The cast requires the model to return Double for every cell.
				total += ((Double)model.getValueAt(iRow,iCol)).doubleValue();
			}

			// normalize cells; a column summing to 0 is left as it is
			for (int iRow=0;total != 0 && iRow<model.getRowCount();iRow++) {
				// Each cell is divided by its column total: a column holding 1 and 3 becomes 0.25
				// and 0.75. The model must return Double values here.
				model.setValueAt(new Double(((Double)model.getValueAt(iRow,iCol)).doubleValue()/total),iRow,iCol);
			}
		}

		// undraw editor
		repaint();
	}

	/**
	 * Method that sets the values of all cells in the table to a given number.
	 */
	public void reset(int number) throws COM.garveren.HAPI.ExceptionGarveren {

		// stop active editor (if any) 
		stopEditing();

		// get the model
		NodeTableModel model = ((NodeTableModel)getModel());
		
		//loop through the cells
		for (int iCol=0;iCol<model.getColumnCount();iCol++) {
			for (int iRow=0;iRow<model.getRowCount();iRow++) {
				// This overwrites every cell, including cells in columns that are not visible in
				// the view.
				model.setValueAt(new Double(number),iRow,iCol);
			}
		}

		// undraw editor
		repaint();
	}

	/**
	 * Method that generates a random set of probabilities and normalizes the table to form a conditional probability
	 * table. 
	 */
	public void randomize(Table t) throws COM.garveren.HAPI.ExceptionGarveren {
	
		// stop active editor (if any) 
		stopEditing();

		double randomProbs[] = new double[getRowCount()];
		Random r = new Random();
		
		// get the model
		NodeTableModel model = ((NodeTableModel)getModel());
		
		// normalize each column
		for (int iCol=0;iCol<model.getColumnCount();iCol++) {
			// A column is skipped when the given table has a nonzero item at the same index. With
			// t null, every column is randomized.
			if (t != null && t.getDataItem(iCol) != 0) continue;
	
			// compute total
			double total = 0.0;
			for (int iRow=0;iRow<model.getRowCount();iRow++){ 
				// nextDouble lies in [0,1), so each weight lies in [0.01, 1.01). The minimum of
				// 0.01 keeps the total above 0 and no cell at exactly 0.
				randomProbs[iRow] = Math.abs(r.nextDouble() % 100) + 0.01;
				total += randomProbs[iRow];
			}

			// normalize cells
			for (int iRow=0;iRow<model.getRowCount();iRow++){
				model.setValueAt(new Double(randomProbs[iRow]/total),iRow,iCol);
			}
		}
	}


	/**
	 * Exports the table to the {@link PrintWriter } in the format chosen
	 * in the <code>NodeTableExportPanel</code>.
	 * 
	 * @param pw the <code>PrintWriter</code> describing the export file.
	 * @param nte the <code>NodeTableExportPanel</code> with the export options
	 * @exception IOException Throws an exception.
	 * @exception ExceptionGarveren Throws an exception.
	 */
	public void export(PrintWriter pw, NodeTableExportPanel nte) throws COM.garveren.HAPI.ExceptionGarveren, java.io.IOException {
		
		switch (nte.getOperation()) {
			case DELIMITED:
				exportToDelimited(pw,nte.getDelimiter());
				break;
			case LATEX:
				exportToLatex(pw);
				break;
			// EXCEL and any other operation write nothing.
			default:
		}
	}

	protected void exportToDelimited(PrintWriter pw,String separator) throws COM.garveren.HAPI.ExceptionGarveren {

		// Special case for Continuous nodes
		if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
			printContNodeTable(pw,separator);
			return;
		}

		double[] a = node.getTable().getData();
		int noRows = getRowCount();
		int noCols = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();

		if (node instanceof COM.garveren.HAPI.UtilityNode) {
			// The first line names the table kind, followed by one line per table row.
			pw.println("Utility");
		} else {
			pw.println("CPT");
		}

		for (int i=0;i<noRows;i++) {
			for (int j=0;j<noCols;j++) {
				// The node table's data is stored column by column, so the cell in row i and
				// column j sits at i + noRows*j. With 3 rows, row 1 of column 2 is a[7].
				pw.print(a[i+noRows*j]+(j<noCols-1 ? separator : ""));
			}
			pw.println();
		}
	}
	
	private void printContNodeTable(PrintWriter pw,String separator) throws COM.garveren.HAPI.ExceptionGarveren {

		int noRows = getRowCount();
		int noCols = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();
		NodeList nl = node.getTable().getNodes();

		// Rows come in this order: alpha, one beta row per other continuous node in the table,
		// then gamma.
		for (int i=0; i<noCols; i++) pw.print(((COM.garveren.HAPI.ContinuousChanceNode)node).getAlpha(i)+(i<noCols-1 ? separator : ""));
		pw.println();
		for (COM.garveren.HAPI.Node contNode:nl) {
			if (contNode instanceof COM.garveren.HAPI.ContinuousChanceNode && contNode != node) {
				for (int i=0; i<noCols; i++) pw.print(((COM.garveren.HAPI.ContinuousChanceNode)node).getBeta((COM.garveren.HAPI.ContinuousChanceNode)contNode,i)+(i<noCols-1 ? separator : ""));
				pw.println();
			}
		}
		for (int i=0; i<noCols; i++) pw.print(((COM.garveren.HAPI.ContinuousChanceNode)node).getGamma(i)+(i<noCols-1 ? separator : ""));
		pw.println();
	}
	
	protected void exportToLatex(PrintWriter pw) throws COM.garveren.HAPI.ExceptionGarveren {

		if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
			latexPrintContNodeTable((COM.garveren.HAPI.ContinuousChanceNode)node, pw);
		} else {
			latexPrintNodeTable(node, pw);
		}
	}

	private void latexPrintNodeTable(COM.garveren.HAPI.Node node, java.io.PrintWriter out) throws COM.garveren.HAPI.ExceptionGarveren {
		int noCols = printLatexHeader(node.getParents(), out);

		double[] a = node.getTable().getData();
		boolean isUtility = (node instanceof COM.garveren.HAPI.UtilityNode);
		int noStates = getNumberOfStates(node);

		for (int i=0;i<noStates;i++) {
			out.print(getStateLabel(node, i));
			if(isUtility) {
				// For a utility node the state label is empty and "Utility" is printed in its
				// place. Non-discrete nodes count as one state.
				out.print("Utility");
			}
			for (int j=0;j<noCols;j++) {
				 // This uses the same column-major layout with one row per state: in a 3-state
				 // table, state 1 of column 2 is a[1+3*2] = a[7].
				 out.print(" & "+a[i+noStates*j]);
			}
			// The Java literal is \\\hline, which is the LaTeX row end followed by a horizontal
			// rule.
			out.println("\\\\\\hline");
		}
	}

	private void latexPrintContNodeTable(COM.garveren.HAPI.ContinuousChanceNode node, java.io.PrintWriter out) throws COM.garveren.HAPI.ExceptionGarveren {
		int noCols = printLatexHeader(node.getParents(), out);
		COM.garveren.HAPI.Table t = node.getTable();
		out.print(GarverenGUIConstants.get("MISCELLANEOUS_Mean"));
		for (int i=0; i<noCols; i++) {
			out.print(" & "+(node.getAlpha(i)));
		}
		out.println("\\\\\\hline");
		for (COM.garveren.HAPI.Node contNode:t.getNodes()) {
			if (contNode instanceof COM.garveren.HAPI.ContinuousChanceNode && contNode != node) {
				out.print(getNodeName(contNode));
				for (int i=0;i<noCols; i++) {
					out.print(" & "+(node.getBeta((COM.garveren.HAPI.ContinuousChanceNode)contNode,i)));
				}
				out.println("\\\\\\hline");
			}
		}
		out.print(GarverenGUIConstants.get("MISCELLANEOUS_Variance"));

		for (int i=0; i<noCols; i++) {
			out.print(" & "+(node.getGamma(i)));
		}
		out.println("\\\\\\hline");
	}
			
	protected int printLatexHeader(NodeList nl, java.io.PrintWriter out) throws COM.garveren.HAPI.ExceptionGarveren {
		int noRows = getRowCount();
		int noCols = ((NodeTableColumnModel)getColumnModel()).getFullColumnCount();

		// This produces "l||r|r…": a left-aligned label column, a double rule, then one
		// right-aligned column per table column.
		out.print("\\begin{tabular}{l|");
		for (int i = 0; i<noCols; i++) {
			out.print("|r");
		}
		out.println("}");

		// only discrete parents make up the header
		for (ListIterator ll = nl.listIterator(); ll.hasNext(); ) {
			COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) ll.next();
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) ll.remove();
		}

		int[] numberOfStates = getParentStates(nl);

		int col = 1;
		// With no discrete parents the array is [1], and the loop below prints no header rows.
		int above = numberOfStates[0];
		for (COM.garveren.HAPI.Node n:nl) {
			COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode) n;
			int num = getNumberOfStates(dn);
			out.print(getNodeName(dn));
			// below is how many times this parent's labels repeat across the row, which is the
			// product of the state counts of the earlier parents. Each label spans
			// numberOfStates[col] columns. For parents with 2 and 3 states ([6,3,1]), the first
			// row prints 2 labels spanning 3 columns each, and the second row prints 2×3 labels
			// spanning 1 column each.
			int below = numberOfStates[0] / numberOfStates[col - 1];
			for (int b = 0; b < below; b++) {
				for (int j = 0; j < num; j++) {
					// The "|" rule is left off only after the last label of the row.
					out.print(" & \\multicolumn{" + numberOfStates[col] +"}{c" + (j < num - 1 || b < below - 1 ? "|" : "") + "}{" + getStateLabel(dn, j) + "}");
				}
			}
			out.println("\\\\\\hline");
			above = numberOfStates[col - 1];
			col++;
		}
		out.println("\\hline");

		return noCols;
	}
			
	protected int[] getParentStates(NodeList nl) throws COM.garveren.HAPI.ExceptionGarveren {
		int[] parentStates = new int[nl.size() + 1];
		int size = parentStates.length;
		int i = size - 2;
		parentStates[size - 1] = 1;
		int num = 1;
		for (ListIterator ll = nl.listIterator(nl.size()); ll.hasPrevious(); i--) {
			COM.garveren.HAPI.Node pn = (COM.garveren.HAPI.Node) ll.previous();
			if (pn instanceof COM.garveren.HAPI.DiscreteNode) {
				num = ((COM.garveren.HAPI.DiscreteNode) pn).getNumberOfStates();
			}
			// Each entry is the product of the state counts of this parent and of all later
			// parents, ending with 1. Parents with 2 and 3 states give [6, 3, 1], so entry 0 is
			// the total number of columns. A parent that is not a DiscreteNode reuses the previous
			// num.
			parentStates[i] = parentStates[i + 1] * num;
		}
		return parentStates;
	}

	protected static int getNumberOfStates(COM.garveren.HAPI.Node n) throws COM.garveren.HAPI.ExceptionGarveren {

		if (n instanceof COM.garveren.HAPI.DiscreteNode) {
			return ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates();
		} else {
			return 1;
		}
	}
	
	protected static String getStateLabel(COM.garveren.HAPI.Node n, int s) throws COM.garveren.HAPI.ExceptionGarveren {
		String s2 = "";	
		if (n instanceof COM.garveren.HAPI.DiscreteNode) {
			// A non-discrete node gets an empty label.
			s2 = ((COM.garveren.HAPI.DiscreteNode) n).getStateLabel(s);
		}	
		return replaceInString(s2);
	}
	
	protected static String getNodeName(COM.garveren.HAPI.Node n) throws COM.garveren.HAPI.ExceptionGarveren {
		String s = n.getName();
		return replaceInString(s);
	}
	
	protected static String getNodeLabel(COM.garveren.HAPI.Node n) throws COM.garveren.HAPI.ExceptionGarveren {
		String s = n.getLabel();
		return replaceInString(s);
	}
	
	// escapes underscores for LaTeX
	private static String replaceInString(String s) {
		StringBuffer sb = new StringBuffer(s);
		String s2 = "";
		for (int i = 0; i < sb.length(); i++) {
			// Only underscores get a backslash: "a_b" becomes "a\_b".
			if (sb.charAt(i) == '_') s2 += '\\';
	
			s2 += sb.charAt(i);
		}
		return s2;
	}
	
	/**
	 * Modify the number of columns to be displayed.
	 *
	 *
	 * @param newValue Number of columns to be displayed.
	 */
	public void setVisibleColumns(int newValue) {
		((NodeTableColumnModel)getColumnModel()).setVisibleColumns(newValue);
	}

	/**
	 * Adds a <code>ColumnListener</code>.
	 *
	 *
	 * @param l Listener to be added.
	 */
	public void addColumnListener(ColumnListener l) {
		columnListeners.add(l);
	}

	/**
	 * Removes a <code>ColumnListener</code>.
	 *
	 *
	 * @param l Listener.
	 */
	public void removeColumnListener(ColumnListener l) {
	
		columnListeners.remove(l);
	}

	/**
	 * Expand all columns.
	 *
	 * @exception ExceptionGarveren Throws an exception.
	 */
	protected void expandAllColumns() throws COM.garveren.HAPI.ExceptionGarveren {
		((NodeTableColumnModel)getColumnModel()).expandAll();
	}

	/**
	 * Fire an event to indicat the collapsing of a column.
	 */
	protected void fireColumnCollapsed() {
		for (ColumnListener l:columnListeners) {
			l.columnCollapsed();
		}
	}

	/**
	 * Fire an event to indicate the expanding of a column.
	 */
	protected void fireColumnExpanded() {
		for (ColumnListener l:columnListeners) {
			l.columnExpanded();
		}
	}

	/**
	 * Method for changing the display of the states of a node to
	 * either a symbolic (label-based) form or a numerical form (mode 0)
	 */
	public void setStateDisplayMode(int newValue) throws COM.garveren.HAPI.ExceptionGarveren {
		((NodeTableModel)getModel()).setDisplayMode(newValue);

		((GenericTableCellEditor)getCellEditor(0,0)).setNumerical(newValue == 0);
		((GenericTableCellRenderer)getCellRenderer(0,0)).setNumerical(newValue == 0);
	}

	/**
	 * Stores the number of decimals shown in the table on the node.
	 */
	public void setPrecision(int precision) throws COM.garveren.HAPI.ExceptionGarveren {
		// The precision is stored as a decimal string in a node attribute, so it stays with the
		// node and not with this table.
		node.setAttribute("HR_TablePrecision",""+precision);
	}

	/**
	 * Retrieve the number of decimals shown in the table. Falls back to the
	 * setting of the node's home and then to 6.
	 */
	public int getPrecision() {
		try {
			String value = node.getAttribute("HR_TablePrecision");
			if (value == null || value.trim().length() == 0) value = node.getHome().getAttribute("HR_Node_TablePrecision");
			// The lookup order is the node attribute, then the home attribute, then 6. A value
			// that is not an integer also yields 6 through the catch.
			if (value == null || value.trim().length() == 0) value = "6";
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 6;
		}
	}

	/**
	 * Stores on the node whether decimal view is forced.
	 */
	public void setForceDecimals(boolean b) throws COM.garveren.HAPI.ExceptionGarveren {
		node.setAttribute("HR_ForceDecimalView",""+b);
	}

	/**
	 * Retrieve whether decimal view is forced. Falls back to the setting
	 * of the node's home.
	 */
	public boolean getForceDecimals() {
		try {
			String value = node.getAttribute("HR_ForceDecimalView");
			if (value == null || value.trim().length() == 0) value = node.getHome().getAttribute("HR_Node_ForceDecimalView");
			// If neither attribute is set, value is null and the resulting exception yields false.
			return value.equals("true");
		} catch (Exception e) {
			return false;
		}
	}
	
	private class GenericTableCellEditor extends DefaultCellEditor {

		JTextField field;
		boolean isNumerical;
		
		public GenericTableCellEditor(boolean allowNumerical) {
			// DefaultCellEditor gets its own text field, but the separate field below is the one
			// handed out. getCellEditorValue is overridden for that reason, so it reads the right
			// field.
			super(new JTextField());
			isNumerical = allowNumerical;

			field = new JTextField() {
				public void paintComponent(Graphics g) {
					super.paintComponent(g);
							  
					// stop editing once the focus has left the table
					Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					// The focus check runs on every repaint. Editing is stopped as soon as the
					// focus owner is neither this table nor the field.
					if (c != GenericTable.this && c != this) stopCellEditing();
				}
			};
			field.setMargin(new Insets(0,0,0,0));
			field.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		public void setNumerical(boolean b) {
			isNumerical = b;
		}

		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {

			if (value != null && isNumerical && (node instanceof NumberedDCNode || node instanceof NumberedDDNode)) {
				String listline = value.toString();
				// Printed infinities are turned into "inf"/"-inf". Any other value is reparsed and
				// reprinted through printDouble, and a value that is not a number throws
				// NumberFormatException here.
				if (listline.equals(GarverenGUIUtils.printDouble(Double.POSITIVE_INFINITY))) value = "inf";
				else if (listline.equals(GarverenGUIUtils.printDouble(Double.NEGATIVE_INFINITY))) value = "-inf";
				else if (!listline.equals("inf") && !listline.equals("-inf")) value = GarverenGUIUtils.printDouble(new Double(listline).doubleValue());	    
			}
			field.setText(value == null ? "" : value.toString());

			return field;
		}

		public Object getCellEditorValue() {

			return field.getText();
		}
	}

	private class GenericTableCellRenderer extends DefaultTableCellRenderer {
		
		boolean isNumerical;
		
		public GenericTableCellRenderer(boolean allowNumerical) {
			isNumerical = allowNumerical;
		}

		public void setNumerical(boolean b) {
			isNumerical = b;
		}

		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {

			try {
				if (isNumerical && (node instanceof NumberedDCNode || node instanceof NumberedDDNode)) {
					if (table instanceof GenericTable) {
						return super.getTableCellRendererComponent(table,GarverenGUIUtils.printDouble(Double.parseDouble(value.toString()),((GenericTable)table).getPrecision(),true),isSelected,hasFocus,row,column);
					}
					return super.getTableCellRendererComponent(table,GarverenGUIUtils.printDouble(Double.parseDouble(value.toString()),((GenericTable)table).getPrecision(),true),isSelected,hasFocus,row,column);
				}
			} catch (NumberFormatException nfe) {
				// format the infinite values
				String listline = value.toString();
				// "inf" and "-inf" fall through unchanged to the plain rendering below. Only the
				// printed forms of the infinities are rewritten.
				if (listline.equals("inf") || listline.equals("-inf")) {
				} else if (GarverenGUIUtils.printDouble(Double.POSITIVE_INFINITY).equals(listline)) {
					return super.getTableCellRendererComponent(table,"inf",isSelected,hasFocus,row,column);
				} else if (GarverenGUIUtils.printDouble(Double.NEGATIVE_INFINITY).equals(listline)) {
					return super.getTableCellRendererComponent(table,"-inf",isSelected,hasFocus,row,column);
				}
			} catch (Exception e) {
					}
			
			// Non-numerical mode, other node types and any other exception all render the raw
			// value.
			return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		}
	}
	
	public interface ColumnListener extends EventListener {
		public void columnCollapsed();
		public void columnExpanded();
	}
	
	private class LoweredHeaderRenderer implements TableCellRenderer {

		TableCellRenderer r;

		public LoweredHeaderRenderer(TableCellRenderer r) {
			this.r = r;
		}
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {

			Component c = r.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			((JComponent)c).setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
			return c;
		}
	}

	public interface TableTabbedListener extends EventListener {
		public void tableTabbed(boolean wrapPosition,boolean forward);
	}

	public interface TableNeedsScrollListener extends EventListener {
		public void tableNeedsScroll(int columnChange);
	}

	private class CellSelectionListener extends java.awt.event.KeyAdapter {
		
		public void keyPressed(KeyEvent e) {

			int row = -1;
			int column = -1;
			
			// getKeyChar is compared with VK_TAB because both equal the tab character.
			if (e.getKeyChar() == KeyEvent.VK_TAB) {
				row = getEditingRow();
				column = getEditingColumn();
				if (column == getColumnCount() - 1 && !e.isShiftDown()) {
					cellEditor.stopCellEditing();
					// A wrap happens only when the last visible column is also the last model
					// column. With view position 3, the editor in visible column 3 and 7 true
					// columns, 3+3 = 6 = 7-1, so the cursor wraps.
					boolean wrapPosition = getViewPosition() + column == getTrueColumnCount() - 1;
					fireTableTabbed(wrapPosition,true);
					if (wrapPosition) {
						if (row == getRowCount() - 1) {
							changeSelection(0,0,false,false);
							editCellAt(0,0);
						} else {
							changeSelection(row+1,0,false,false);
							editCellAt(row+1,0);
						}
					} else {
						// Without a wrap, editing stays on the same visible column. Moving the
						// view is left to the TableTabbedListeners notified above.
						editCellAt(row,column);
					}
					e.consume();
				}
				if (column == 0 && e.isShiftDown()) {
					cellEditor.stopCellEditing();
					// Backwards, a wrap happens only when the view already shows model column 0.
					boolean wrapPosition = getViewPosition() == 0;
					fireTableTabbed(wrapPosition,false);
					if (wrapPosition) {
						if (row == 0) {
							changeSelection(getRowCount()-1,getColumnCount()-1,false,false);
							editCellAt(getRowCount() - 1,getColumnCount()-1);
						} else {
							changeSelection(row-1,getColumnCount()-1,false,false);
							editCellAt(row-1,getColumnCount()-1);
						}
					} else {
						editCellAt(row,column);
					}
					e.consume();
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				row = getEditingRow();
				column = getEditingColumn();
				if (column == getColumnCount() - 1 && row == getRowCount() - 1 && !e.isShiftDown()) {
					cellEditor.stopCellEditing();
					// Enter wraps only from the bottom-right visible cell. Without a wrap it
					// returns to row 0 of the same visible column.
					boolean wrapPosition = getViewPosition() + column == getTrueColumnCount() - 1;
					fireTableTabbed(wrapPosition,true);
					if (wrapPosition) {
						changeSelection(0,0,false,false);
						editCellAt(0,0);
					} else {
						changeSelection(0,column,false,false);
						editCellAt(0,column);
					}
					e.consume();
				}
				if (column == 0 && row == 0 && e.isShiftDown()) {
					cellEditor.stopCellEditing();
					boolean wrapPosition = getViewPosition() == 0;
					fireTableTabbed(wrapPosition,false);
					if (wrapPosition) {
						changeSelection(getRowCount()-1,getColumnCount()-1,false,false);
						editCellAt(getRowCount() - 1,getColumnCount()-1);
					} else {
						changeSelection(getRowCount()-1,column,false,false);
						editCellAt(getRowCount() - 1, column);
					}
					e.consume();
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
				// Left and right go to the editor so the caret moves inside the text. The event is
				// consumed even when no editor is open, so these keys never reach the table's own
				// key bindings.
				if (editorComp != null) {
					editorComp.dispatchEvent(e);
				}
				e.consume();
			}
		}
	}
}
