/*
 * A Swing table for editing expression strings, one per column. Typing goes to an inner text-field
 * editor that the table paints itself, widened to fit its text. A right-click popup lists the
 * node's parents and their states and inserts matching expression text at the caret. store caches
 * the model's nodes and sample count and then deletes the model, and restoreExpressions rebuilds
 * the model from that cache before restoring the table. Row 0 can also be exported as delimited
 * text or as a LaTeX table row.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table specialized for displaying expressions in
 * <code>BarNodeEditor</code>s.
 *
 * @see COM.garveren.HGUI.BarNodeTable
 */
public class ExpressionTable extends BarNodeTable {

	// keeps track of where we are in the table
	int buildingRow;
	/**
	 * Set from the selection by getEditingExpression. setEditingExpression falls back to these
	 * when nothing is selected and uses 0 instead if they are out of range.
	 */
	int buildingColumn;
	/**
	 * Temporarily caches the model nodes while the model is deleted.
	 */
	NodeList modelNodes = null;
	/**
	 * Read by populatePopup, which builds one submenu per parent. A null or empty list gives a
	 * single "no parents" item.
	 */
	NodeList parents;
	JPopupMenu popup;
	/**
	 * -1 means no sample count is cached, and restoreExpressions then leaves the rebuilt model's
	 * setting alone.
	 */
	long numberOfSamplesPerInterval = -1;

	/**
	 * Holds the last key code above 32, so a following space (code 32) can still see the key typed
	 * before it.
	 */
	private int lastKeyCode = 0; // used for the dead key handling in EditorCell

	private boolean lastKeyShiftDown = false;

	public String popupStringValue = "";
	public boolean popupSelected = false;
	public int popupPoint = 0;
	/**
	 * True from a right mouse event on the editor until a popup item is inserted or a non-right
	 * press occurs. While true, paintMe does not stop editing on focus loss.
	 */
	public boolean rightClickOnField = false;

	/**
	 * Creates a <code>ExpressionTable</code> for an expression
	 *
	 * @param node the node for which the table is constructed
	 *
	 * @exception ExceptionGarveren
	 */
	public ExpressionTable(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		super(node);
		buildingRow = 0;
		buildingColumn = 0;
		// The editor and parents must be set before populatePopup runs, because the popup is built
		// from parents.
		editor = new ExpressionTableEditor();
		parents = node.getParents();
		setCellEditor(editor);
		setDefaultRenderer(Object.class, new ExpressionTableRenderer());

		populatePopup();

	}

	/**
	 * Unlike the other constructor, this one installs no ExpressionTableEditor, no renderer and no
	 * popup.
	 */
	public ExpressionTable(COM.garveren.HAPI.Node n, NodeList selectedNNL) throws ExceptionGarveren {
		super(n, selectedNNL, false);
	}

	protected void setNode(COM.garveren.HAPI.Node n) {
		node = n;
		// If reading the parents fails, the previous parents list is kept and the popup is rebuilt
		// from it.
		try {
			parents = n.getParents();
		} catch (Exception ex) {
		}
		((ExpressionTableColumnModel) getColumnModel()).setNode(n);

		// A fresh table model is built for each node instead of updating the old one.
		ExpressionTableModel model = new ExpressionTableModel();
		model.setNode(n);
		setModel(model);

		populatePopup();
	}

	/**
	 * Sets the display mode - does nothing!
	 */
	public void setDisplayMode(int m) {

	}

	/**
	 * Overrides <code>processKeyEvent</code> so that TAB and ENTER are handled by
	 * the table, while other keys go to the editor component if one is active.
	 *
	 * @param e
	 *            the key event to be processed
	 */
	public void processKeyEvent(KeyEvent e) {
		// Without an active editor, or for TAB and ENTER, JTable handles the key for navigation
		// and commit. Every other key is forwarded to the editor text field.
		if (editorComp == null || e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
			super.processKeyEvent(e);
		} else {
			editorComp.dispatchEvent(e);
		}

		// Consumed in both branches, so the event is not processed again further up.
		e.consume();
	}

	/**
	 * Overrides <code>editingCanceled</code>; delegates to the superclass.
	 */
	public void editingCanceled(ChangeEvent e) {
		super.editingCanceled(e);
	}

	/**
	 * Overrides <code>editingStopped</code>; delegates to the superclass.
	 */
	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
	}

	/**
	 * Overrides <code>stopEditing</code> to stop the cell editor before
	 * stopping editing in the superclass.
	 */
	public void stopEditing() {
		// Commits the editor text into the cell before the superclass ends editing.
		getCellEditor().stopCellEditing();
		super.stopEditing();
	}

	/**
	 * Gets the expression currently being edited.
	 *
	 * @exception ExceptionGarveren
	 */
	public Expression getEditingExpression() throws ExceptionGarveren {
		Expression expr = null;
		String expressionAsString;
		try {
			// The selection is saved so a later setEditingExpression can target the same cell
			// after the selection is lost.
			buildingRow = getSelectedRow();
			buildingColumn = getSelectedColumn();
			if (buildingRow >= 0 && buildingColumn >= 0) {
				// Takes the live editor text, which may not be committed yet. Without a selection
				// it reads the stored value of cell (0, 0).
				expressionAsString = (String) (getCellEditor().getCellEditorValue());
			} else {
				expressionAsString = (String) (getValueAt(0, 0));
			}
			// A syntax error is swallowed, so this method returns null for unparsable text. Other
			// ExceptionGarveren failures still propagate.
			expr = Expression.stringToExpression(expressionAsString, node.getModel(), null);
		} catch (ExceptionSyntax ex) {
		}
		return expr;
	}

	/**
	 * Sets the expression currently being edited.
	 *
	 * @exception ExceptionGarveren
	 */
	public void setEditingExpression(Expression expr) throws ExceptionGarveren {
		int row = getSelectedRow();
		int column = getSelectedColumn();
		if (row == -1) {
			// Example: no selection, buildingRow 3 and only one row gives row 0.
			row = (buildingRow >= getRowCount() || buildingRow < 0) ? 0 : buildingRow;
		}
		if (column == -1) {
			column = (buildingColumn >= getColumnCount() || buildingColumn < 0) ? 0 : buildingColumn;
		}
		setValueAt(expr.expressionToString(), row, column);
	}

	protected TableColumnModel createDefaultColumnModel() {
		return new ExpressionTableColumnModel();
	}

	/**
	 * Stores the table and caches the model nodes and sample count before
	 * deleting the node's model.
	 */
	public void store() {
		// Order matters: the superclass stores first, then the nodes and sample count are cached,
		// and only then is the model deleted. If any step throws, the cache falls back to an empty
		// list and -1.
		super.store();
		try {
			modelNodes = node.getModel().getNodes();
			numberOfSamplesPerInterval = node.getModel().getNumberOfSamplesPerInterval();
			node.getModel().delete();
		} catch (Exception e3) {
			modelNodes = new NodeList();
			numberOfSamplesPerInterval = -1;
		}
	}

	/**
	 * Recreates the node's model from the cached model nodes if needed and
	 * restores the table.
	 */
	public void restoreExpressions() throws ExpressionTableInvalidatedException {
		try {
			// A null cache, for example when store was never called, is treated as an empty node
			// list.
			if (modelNodes == null) {
				modelNodes = new NodeList();
			}
			if (node.getModel() == null) {

				// A model is built only when the node has none. The next line reads
				// node.getModel(), relying on this constructor to make the new Model the node's
				// model.
				new Model(node, modelNodes);
				if (numberOfSamplesPerInterval != -1) {
					node.getModel().setNumberOfSamplesPerInterval(numberOfSamplesPerInterval);
				}
			}
			super.restore();
		} catch (Exception e) {
			// Any failure, including one from super.restore, is reported as a single
			// ExpressionTableInvalidatedException with a localized message.
			throw new ExpressionTableInvalidatedException(GarverenGUIConstants.get("str_invalid_model_nodes"));
		}
	}

	/**
	 * Overriden so that editor will not be truncated
	 *
	 * @param g
	 *            graphics context to paint
	 */
	public void paint(Graphics g) {

		// The editor is drawn after the cells so it sits on top and can extend beyond its own
		// column.
		super.paint(g);

		Component editorComp = getEditorComponent();

		if (editorComp == null) {
			return;
		}

		if (editorComp instanceof EditorCell) {
			// The width is the larger of the current width and the preferred width capped at the
			// table width. Example: current 80, preferred 300, table 200 gives pw = max(80, 200) =
			// 200.
			int pw = Math.max(editorComp.getWidth(), Math.min(getWidth(), editorComp.getPreferredSize().width));
			int x = editorComp.getX();
			// if out of bounds, set to max bound
			if (editorComp.getX() + pw > getWidth()) {
				// Continuing the example: at x 50, 50 + 200 exceeds 200, so x becomes 0 and the
				// editor stays inside the table.
				x = getWidth() - pw;
			}
			// Always placed at y 0 with one row's height, so the editor covers the first row.
			editorComp.setBounds(x, 0, pw, getRowHeight());

			// The translation uses the bounds just set. EditorCell's own paint methods are empty,
			// so paintMe is where the editor actually appears.
			g.translate(editorComp.getX(), editorComp.getY());
			((EditorCell) editorComp).paintMe(g);
		}
	}

	private void setLastKeyShiftDown(boolean lastKeyShiftDown) {
		this.lastKeyShiftDown = lastKeyShiftDown;
	}

	private boolean getLastKeyShiftDown() {
		return lastKeyShiftDown;
	}

	private void setLastKeyCode(int lastKeyCode) {
		this.lastKeyCode = lastKeyCode;
	}

	private int getLastKeyCode() {
		return lastKeyCode;
	}

	protected class ExpressionTableInvalidatedException extends Exception {
		public ExpressionTableInvalidatedException(String theS) {
			super(theS);
		}
	}

	/**
	 * A text field whose normal Swing painting is suppressed. The table draws it through paintMe,
	 * and it watches mouse and key events for the popup and dead-key handling.
	 */
	private class EditorCell extends JTextField {
		private ExpressionTableEditor editor;
		int width = 0;

		public EditorCell(ExpressionTableEditor et) {
			editor = et;
			setOpaque(true);
		}

		public void processMouseEvent(MouseEvent e) {

			if ((e.getID() == MouseEvent.MOUSE_PRESSED)) {
				// A press moves the caret to the clicked character, so a later popup insertion
				// lands there.
				setCaretPosition(	viewToModel(new Point(e.getX(), e.getY())));
				if (!SwingUtilities.isRightMouseButton(e)) {
					rightClickOnField = false;
				}
			}

			// Checked for every mouse event ID, not only presses. showPopup decides whether a menu
			// actually appears.
			if (SwingUtilities.isRightMouseButton(e)) {
				rightClickOnField = true;
				showPopup(e);
			}

		}

		public void processComponentKeyEvent(KeyEvent e) {


			// Only events whose source is exactly ExpressionTable are handled; a subclass instance
			// as source is ignored.
			if (e.getSource().getClass() != ExpressionTable.class) {
				return;
			}

			ExpressionTable model = (ExpressionTable) e.getSource();

			// A dead key (code 135 with SHIFT, or 130 without) followed by
			// SPACE is turned into a typed '^'.
			if (e.getKeyCode() > 32) {
				// Space is 32, so it never overwrites the remembered key that it may complete.
				model.setLastKeyCode(e.getKeyCode());
				model.setLastKeyShiftDown(e.isShiftDown());
			}

			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				boolean sendExtraPush = false;
				if (model.getLastKeyCode() == 135 && model.getLastKeyShiftDown()) {
					sendExtraPush = true;
				}
				if (model.getLastKeyCode() == 130 && !model.getLastKeyShiftDown()) {
					sendExtraPush = true;
				}
				if (sendExtraPush) {
					// The state is cleared so a second space does not produce another '^'.
					model.setLastKeyCode(0);
					model.setLastKeyShiftDown(false);
					// A KEY_TYPED event with key code 0, no modifiers and the character '^', sent
					// to the table.
					java.awt.event.KeyEvent event = new java.awt.event.KeyEvent(model, java.awt.event.KeyEvent.KEY_TYPED,
							e.getWhen(), 0, 0, '^');
					model.dispatchEvent(event);
				}
			}
		}

		/**
		 * Left empty so ordinary repaints draw nothing; the table paints this component through
		 * paintMe.
		 */
		public void paint(Graphics g) {

		}

		public void paintComponent(Graphics g) {
		}

		public void paintMe(Graphics g) {
			
			// The field is set non-opaque by its editor, so the background is filled white here by
			// hand.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			super.paintComponent(g);
			super.paintBorder(g);

			// Focus has moved elsewhere when it is on neither the table nor the editor. Unless a
			// right-click popup is in use, editing is then stopped from inside painting.
			Component compWithFocus = (KeyboardFocusManager.getCurrentKeyboardFocusManager()).getFocusOwner();

			if (compWithFocus == null) {
				return;
			}

			if ((compWithFocus != ExpressionTable.this) && (editorComp != null) && (compWithFocus != editorComp)
					&& !rightClickOnField) {
				System.out.println(compWithFocus.getClass());
				editor.stopCellEditing();
			}
		}

	}

	/**
	 * Its field editor is the EditorCell text field, distinct from the table's inherited editor
	 * field that holds this object.
	 */
	private class ExpressionTableEditor extends BarNodeTableCellEditor {

		JTextField editor;

		/**
		 * A light red used as the selection highlight for invalid or undefined expressions.
		 */
		Color syntaxErrorColor = new Color(255, 90, 90);

		/**
		 * Creates a new cell editor for the expression table
		 */
		public ExpressionTableEditor() {
			super(false);
			editor = new EditorCell(this);
			editor.setOpaque(false);

			// A line border in the grid colour makes the widened editor match the table lines.
			editor.setBorder(BorderFactory.createLineBorder(ExpressionTable.this.getGridColor()));

		}

		/**
		 * Set the font to use in this text field
		 *
		 * @param f
		 *            the font to use
		 */
		public void setEditorFont(Font f) {
			editor.setFont(f);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {

			TableModel myModel = table.getModel();
			// The column's expression is flagged when the model reports it invalid or undefined.
			if (myModel instanceof ExpressionTableModel
					&& (!((ExpressionTableModel) myModel).isValidExpression(column)
							|| ((ExpressionTableModel) myModel).isExpressionUndefined(column))) {
				// Invalid expression -> select in RED
				editor.setSelectionColor(syntaxErrorColor);

			} else {
				// Choose L&F selection color
				editor.setSelectionColor((UIManager.getDefaults()).getColor("TextField.selectionBackground"));
			}
			editor.setText((value == null) ? "" : value.toString());

			// The caret first goes just before the last character, then the whole text is
			// selected, so typing replaces it. Example: "a+b" puts the caret at 2 and then selects
			// 0 to 3.
			editor.setCaretPosition(Math.max(editor.getText().length() - 1, 0));
			editor.getCaret().setVisible(true);
			editor.setSelectionStart(0);
			editor.setSelectionEnd(editor.getText().length());
			editor.getCaret().setSelectionVisible(true);

			// Set the FONT
			Font newFont;
			ExpressionTable.this.getFont();
			try {
				// The font is reread from the node's home on every call. If that fails, the
				// previous font is kept.
				ReadFont rf = new ReadFont(ExpressionTable.this.node.getHome());
				newFont = rf.ReadCptFont();

				editor.setFont(newFont);
			} catch (Exception e) {
			}
			return editor;
		}

		public Object getCellEditorValue() {
			// Returns raw text; getEditingExpression parses it.
			return editor.getText();
		}

	}

	/**
	 * One JTextField is reused to render every cell.
	 */
	private class ExpressionTableRenderer extends BarNodeTableCellRenderer {

		JTextField renderer;

		/**
		 * Creates a new cell renderer for the expression table
		 */
		public ExpressionTableRenderer() {
			super(false);
			renderer = new JTextField();
			// No border and zero margins keep the rendered text aligned with the editor text.
			renderer.setBorder(null);
			Insets in = new Insets(0, 0, 0, 0);
			renderer.setMargin(in);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {


			TableModel myModel = table.getModel();
			// Applies the same invalid-or-undefined check as the editor, but colours the text red
			// instead of the selection.
			if (myModel instanceof ExpressionTableModel
					&& (!((ExpressionTableModel) myModel).isValidExpression(column)
							|| ((ExpressionTableModel) myModel).isExpressionUndefined(column))) {
				// Invalid expression -> color red
				renderer.setForeground(Color.red);

			} else {
				// Choose L&F foreground color
				renderer.setForeground((UIManager.getDefaults()).getColor("TextField.foreground"));
			}

			// Set the FONT
			Font newFont;
			getFont();
			try {
				ReadFont rf = new ReadFont(ExpressionTable.this.node.getHome());
				newFont = rf.ReadCptFont();
				renderer.setFont(newFont);
			} catch (Exception e) {
			}

			renderer.setText((value == null) ? "" : value.toString());
			return renderer;
		}

	}

	protected void exportToDelimited(PrintWriter out, String delimiter) throws ExceptionGarveren {
		out.println(GarverenGUIConstants.get("MISCELLANEOUS_expression"));
		ExpressionTableModel model = (ExpressionTableModel) this.getModel();
		for (int j = 0; j < model.getColumnCount(); j++) {
			// The delimiter goes only between values. Example: columns a, b, c with ";" print
			// "a;b;c".
			out.print(model.getValueAt(0, j) + ((j < model.getColumnCount() - 1) ? delimiter : ""));
		}
		out.println();
	}

	protected void exportToLatex(PrintWriter file) throws ExceptionGarveren {
		// The column header is built from the model's nodes, excluding this node.
		NodeList nl = node.getModel().getNodes();
		nl.remove(node);

		printLatexHeader(nl, file);

		// body
		ExpressionTableModel model = (ExpressionTableModel) this.getModel();
		file.print(GarverenGUIConstants.get("MISCELLANEOUS_expression"));
		for (int j = 0; j < model.getColumnCount(); j++) {
			file.print(" & " + this.getValueAt(0, j));
		}
		// The Java literal prints \\\hline, which ends the LaTeX row and draws a rule.
		file.println("\\\\\\hline");
	}

	private boolean isInfinity(String s) {
		// A case-insensitive substring test, so "-Infinity" and "inf" both count.
		return (s.toLowerCase().indexOf(("inf").toLowerCase()) != -1);
	}

	private String getType(COM.garveren.HAPI.Node node) {
		String ns = "";
		// Discrete nodes get a localized kind name; any other node gets an empty string.
		if (node instanceof COM.garveren.HAPI.DiscreteNode) {
			if (node instanceof BooleanDCNode || node instanceof BooleanDDNode) {
				ns = GarverenGUIConstants.get("NODE_PROPERTIES_boolean");
			} else if (node instanceof NumberedDCNode || node instanceof NumberedDDNode) {
				ns = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");
			} else if (node instanceof IntervalDCNode || node instanceof IntervalDDNode) {
				ns = GarverenGUIConstants.get("NODE_PROPERTIES_interval");
			} else {
				ns = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");
			}
		} else {
			ns = "";
		}
		return ns;
	}

	public void populatePopup() {

		popup = new JPopupMenu();

		JMenu menu;

		if (parents == null || parents.size() <= 0) {
			JMenuItem mi = new JMenuItem(GarverenGUIConstants.get("EBW_Msg_No_Parents"));
			popup.add(mi);
		} else {
			// For all parents
			try {
				ListIterator it = parents.listIterator();
				while (it.hasNext()) {
					// This local variable shadows the table's node field inside the loop.
					COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) it.next();
					PopupObject po = new PopupObject(node);
					String ts = getType(node);
					// Each submenu is titled "title - kind". Its first item inserts the node's
					// name, and discrete nodes then get one item per state.
					menu = new JMenu(po.toString() + " - " + ts);
					JMenuItem mi = new JMenuItem(po.toString() + " - " + ts);
					mi.addActionListener(new InsertListener(po));
					menu.add(mi);
					if (node instanceof COM.garveren.HAPI.DiscreteNode) {
						int ns = ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
						for (int j = 0; j < ns; j++) {
							po = new PopupObject((COM.garveren.HAPI.DiscreteNode) node, j);
							mi = new JMenuItem(po.toString());
							mi.addActionListener(new InsertListener(po));
							menu.add(mi);
						}
					}

					popup.add(menu);
				}
			} catch (ExceptionGarveren eh) {
			}
		}
	}

	public void showPopup(MouseEvent m) {
		if ((popup == null) || (!m.isPopupTrigger() && m.paramString().indexOf("mods=4") != 0) || !isEnabled()) {
			return;
		}

		popup.show(m.getComponent(), m.getX(), m.getY());
		// Records the x coordinate where the popup was opened.
		popupPoint = m.getPoint().x;
	}

	class InsertListener implements ActionListener {

		PopupObject obj;

		public InsertListener(PopupObject o) {
			obj = o;
		}

		public void actionPerformed(ActionEvent e) {
			d.log("clicked on menu item");
			String s = ((ExpressionTableEditor) editor).editor.getText();
			int cp = ((ExpressionTableEditor) editor).editor.getCaretPosition();
			// Splices the text in at the caret. Example: "a+" with the caret at 2 and val "X"
			// gives "a+X", and the caret moves to 3.
			String ns = s.substring(0, cp) + obj.val + s.substring(cp);
			((ExpressionTableEditor) editor).editor.setText(ns);
			((ExpressionTableEditor) editor).editor.setCaretPosition(cp + obj.val.length());
			// Clears the flag so losing focus stops editing again.
			rightClickOnField = false;
		}
	}

	/**
	 * dis is the menu label and val the text inserted into the expression.
	 */
	class PopupObject {
		String dis;
		String val;

		public PopupObject(String d, String v) {
			dis = d;
			val = v;
		}

		public PopupObject(COM.garveren.HAPI.Node hc) {
			dis = "";
			val = "";

			// If the title or name cannot be read, both strings stay empty.
			try {
				dis = GarverenGUIUtils.getNodeTitle(hc, 2);
				val = hc.getName();
			} catch (Exception e) {
			}
		}

		public PopupObject(COM.garveren.HAPI.DiscreteNode hc, int st) {
			dis = "";
			val = "";

			initialize(hc, st);
		}

		public void initialize(COM.garveren.HAPI.DiscreteNode node, int st) {
			String AND = new String("and");
			String LP = new String("(");
			String RP = new String(")");
			String COMA = new String(",");
			String SMALLER = new String("<");
			String GREATER = new String(">");

			try {
				if (node instanceof BooleanDCNode || node instanceof BooleanDDNode || node instanceof NumberedDCNode
						|| node instanceof NumberedDDNode) {
					// For boolean and numbered nodes, the inserted text is the state label itself.
					dis = GarverenGUIUtils.getNodeStateLabel(node, st);
					val = dis;
				} else if (node instanceof IntervalDDNode) {
					dis = GarverenGUIUtils.getNodeStateLabel(node, st); // No title!!

					// State st lies between the values at st and st+1. Example: name x with bounds
					// 0 and 10 gives "and(x > 0, x < 10)". An infinite lower bound gives "x < 10",
					// and both bounds infinite give an empty string.
					String l = GarverenGUIUtils.printDouble(((IntervalDDNode) node).getStateValue(st));
					String u = GarverenGUIUtils.printDouble(((IntervalDDNode) node).getStateValue(st + 1));

					if (isInfinity(l) && isInfinity(u)) {
						val = "";
					}
					if (isInfinity(l) && !isInfinity(u)) {
						val = node.getName() + " " + SMALLER + " " + u;
					}
					if (!isInfinity(l) && isInfinity(u)) {
						val = node.getName() + " " + GREATER + " " + l;
					}
					if (!isInfinity(l) && !isInfinity(u)) {
						val = AND + LP + node.getName() + " " + GREATER + " " + l + COMA + " " + node.getName() + " "
								+ SMALLER + " " + u + RP;
					}
				} else if (node instanceof IntervalDCNode) {
					dis = GarverenGUIUtils.getNodeStateLabel(node, st); // No title!!

					// The same bound-based construction as the branch above, applied to
					// IntervalDCNode.
					String l = GarverenGUIUtils.printDouble(((IntervalDCNode) node).getStateValue(st));
					String u = GarverenGUIUtils.printDouble(((IntervalDCNode) node).getStateValue(st + 1));

					if (isInfinity(l) && isInfinity(u)) {
						val = "";
					}
					if (isInfinity(l) && !isInfinity(u)) {
						val = node.getName() + " " + SMALLER + " " + u;
					}
					if (!isInfinity(l) && isInfinity(u)) {
						val = node.getName() + " " + GREATER + " " + l;
					}
					if (!isInfinity(l) && !isInfinity(u)) {
						val = AND + LP + node.getName() + " " + GREATER + " " + l + COMA + " " + node.getName() + " "
								+ SMALLER + " " + u + RP;
					}

				} else {
					dis = GarverenGUIUtils.getNodeStateLabel(node, st);
					// Any other discrete node inserts its quoted label; for example, label low
					// becomes "low" with the quotes.
					val = "\"" + dis + "\"";
				}
			} catch (Exception e) {
			}
		}

		public String toString() {
			return dis;
		}

		public String getValue() {
			return val;
		}
	}

}
