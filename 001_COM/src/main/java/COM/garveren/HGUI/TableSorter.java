/*
 * Shows another table model's rows in sorted order without changing that model. Clicks on the
 * header and events from the model both drop the cached row order, and the next row lookup
 * rebuilds it lazily by sorting Row objects. Each Row compares itself through the shared list of
 * Directive sort keys. Every view-row access goes through modelIndex to reach the wrapped model's
 * row, while columns pass through unchanged.
 */
package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order. Clicking a column header
 * cycles that column through ascending, descending and unsorted (shift-click goes the other way);
 * with control held the column is added to the sort keys, otherwise it replaces them. The header
 * shows an arrow on the sorted columns.
 */
public class TableSorter extends AbstractTableModel {

	/**
	 * The three values must stay consecutive, because the header click steps through them
	 * arithmetically and Row negates comparisons for DESCENDING.
	 */
	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	protected TableModel tableModel;
	/**
	 * Cached view order, rebuilt on demand; null means it must be rebuilt before the next row
	 * lookup.
	 */
	protected Row[] viewToModel;
	protected int[] modelToView;
	/**
	 * List order is key priority, so the first directive decides unless its values tie.
	 */
	protected List<Directive> sortingColumns = new ArrayList<Directive>();

	private JTableHeader tableHeader;
	private boolean doubleLargerThanString = false;

	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			if (viewColumn < 0)
				return;
			int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
			// Example: an ascending column (1) plus 1 gives 2, which the next line maps to -1
			// (descending). With shift, not sorted (0) minus 1 gives -1, which stays descending.
			int status = getSortingStatus(column) + (e.isShiftDown() ? -1 : 1);
			status = (status + 4) % 3 - 1; // cycles within -1..1
			// The status was read before this clear, so a column already sorted still advances
			// from its old state when it becomes the only key.
			if (!e.isControlDown())
				sortingColumns.clear();
			setSortingStatus(column, status);
		}
	};

	private final TableModelListener modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// Any model change may move rows, so the cached order is dropped first.
			clearSortingState();
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				sortingColumns.clear();
				fireTableStructureChanged();
			} else if (isSorting()) {
				// While sorting, a change to one row can reorder all rows, so the whole view is
				// refreshed.
				fireTableDataChanged();
			} else {
				// Unsorted view rows equal model rows, so the model's row indices can be passed on
				// as they are.
				fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(),
						e.getLastRow(), e.getColumn(), e.getType()));
			}
		}
	};

	public TableSorter() {
	}

	public TableSorter(TableModel tableModel) {
		setTableModel(tableModel);
	}

	public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
		setTableModel(tableModel);
		setTableHeader(tableHeader);
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(TableModel tableModel) {
		// Unhooking the old model stops its events from reaching this sorter.
		if (this.tableModel != null)
			this.tableModel.removeTableModelListener(modelListener);
		this.tableModel = tableModel;
		if (tableModel != null)
			tableModel.addTableModelListener(modelListener);
		sortingColumns.clear();
		clearSortingState();
		fireTableStructureChanged();
	}

	public void setTableHeader(JTableHeader tableHeader) {
		if (this.tableHeader != null)
			this.tableHeader.removeMouseListener(headerListener);
		this.tableHeader = tableHeader;
		if (tableHeader != null) {
			tableHeader.addMouseListener(headerListener);
			// Wraps whatever renderer the header had, so only the arrow is added to its look.
			tableHeader.setDefaultRenderer(new SortedHeaderRenderer(tableHeader.getDefaultRenderer()));
		}
	}

	/**
	 * With the flag set, numbers sort above strings in a column holding both; otherwise such
	 * values are compared as text.
	 */
	public void doubleLargerThanString(boolean flag) {
		doubleLargerThanString = flag;
	}

	public boolean isSorting() {
		return sortingColumns.size() != 0;
	}

	public int getSortingStatus(int column) {
		for (Directive directive : sortingColumns)
			if (directive.column == column)
				return directive.direction;
		return NOT_SORTED;
	}

	public void setSortingStatus(int column, int status) {
		// Any earlier key for the column is dropped and the new one is appended. Ctrl-clicking a
		// column already sorted therefore moves it to the lowest priority.
		for (Iterator<Directive> it = sortingColumns.iterator(); it.hasNext();)
			if (it.next().column == column)
				it.remove();
		if (status != NOT_SORTED)
			sortingColumns.add(new Directive(column, status));
		clearSortingState();
		fireTableDataChanged();
		if (tableHeader != null)
			tableHeader.repaint();
	}

	private void clearSortingState() {
		viewToModel = null;
		modelToView = null;
	}

	private Row[] getViewToModel() {
		if (viewToModel == null) {
			int rows = tableModel.getRowCount();
			viewToModel = new Row[rows];
			for (int row = 0; row < rows; row++)
				viewToModel[row] = new Row(row);
			// Arrays.sort is stable for objects, so rows tying on every key keep their model
			// order.
			if (isSorting())
				Arrays.sort(viewToModel);
		}
		return viewToModel;
	}

	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex].modelIndex;
	}

	/**
	 * Null sorts before everything. Numbers compare by value, other values of one class by their
	 * natural order, anything else by text.
	 */
	@SuppressWarnings("unchecked")
	protected int compareValues(Object o1, Object o2) {
		// Example: null against "a" gives 0 - 1 = -1, and two nulls give 0.
		if (o1 == null || o2 == null)
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		boolean n1 = o1 instanceof Number, n2 = o2 instanceof Number;
		if (n1 && n2)
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		// Only one of the two is a number here.
		if (n1 != n2 && doubleLargerThanString)
			return n1 ? 1 : -1;
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			return ((Comparable<Object>) o1).compareTo(o2);
		// Text order can misplace mixed values, for example 10 against "9" compares "10" with "9"
		// and puts 10 first.
		return o1.toString().compareTo(o2.toString());
	}

	// TableModel interface, with rows in view order.

	public int getRowCount() {
		// Sorting only reorders the rows, so the count is the model's.
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	public int getColumnCount() {
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// The row is a view index and must be mapped, while the column is a model index as it
		// stands.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}

	/**
	 * A row of the underlying model; rows compare by the sort keys in the order they were chosen.
	 */
	protected class Row implements Comparable<Row> {
		protected int modelIndex;

		public Row(int index) {
			this.modelIndex = index;
		}

		/**
		 * Example: with keys (column 2 descending, column 0 ascending), rows tying in column 2 are
		 * ordered by column 0. A 5 above a 3 in column 2 returns -1, so the 5 comes first.
		 */
		public int compareTo(Row o) {
			for (Directive directive : sortingColumns) {
				int comparison = compareValues(tableModel.getValueAt(modelIndex, directive.column),
						tableModel.getValueAt(o.modelIndex, directive.column));
				if (comparison != 0)
					return directive.direction == DESCENDING ? -comparison : comparison;
			}
			return 0;
		}
	}

	/**
	 * One sort key: a model column and its direction.
	 */
	protected static class Directive {
		protected int column;
		protected int direction;

		public Directive(int column, int direction) {
			this.column = column;
			this.direction = direction;
		}
	}

	/**
	 * Wraps the header's renderer and adds an arrow to sorted columns.
	 */
	private class SortedHeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer renderer;

		SortedHeaderRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// The wrapped renderer draws text and style, and the arrow is only added when it
			// returns a JLabel.
			Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				// Callers measuring header widths pass no table.
				int status = table == null ? NOT_SORTED : getSortingStatus(table.convertColumnIndexToModel(column));
				((JLabel) c).setHorizontalTextPosition(JLabel.LEFT);
				((JLabel) c).setIcon(status == NOT_SORTED ? null : new Arrow(status == DESCENDING));
			}
			return c;
		}
	}

	private static class Arrow implements Icon {
		private final boolean down;

		Arrow(boolean down) {
			this.down = down;
		}

		/**
		 * Draws a filled triangle 8 pixels wide and 5 high; pointing down, its base is at the top.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			int[] xs = { x, x + 8, x + 4 };
			int[] ys = down ? new int[] { y + 2, y + 2, y + 7 } : new int[] { y + 7, y + 7, y + 2 };
			// Without a component, the arrow is drawn in gray.
			g.setColor(c == null ? java.awt.Color.gray : c.getForeground());
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 9;
		}
	}
}
