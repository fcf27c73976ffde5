package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.ListIterator;

/**
 * A class specialized for table columns for expressions in the
 * <code>ExpressionTable</code>. It is used in <code>BarNodeEditor</code>s.
 *
 * @see COM.garveren.HGUI.NodeTableColumnModel
 * @see COM.garveren.HGUI.NodeTable
 * @see COM.garveren.HGUI.ExpressionTable
 */
public class ExpressionTableColumnModel extends NodeTableColumnModel {

	/**
	 * Constructs a expression table column model
	 */
	public ExpressionTableColumnModel() {
		super();
	}

	/**
	 * Updates the node modelled by this column model and resets the view.
	 *
	 * @param component
	 *            the new node to synch with
	 */
	public void setNode(COM.garveren.HAPI.Node component) {
		
		try {
			// A null node, or one without a model, leaves the column model unchanged.
			if (component == null) {
				return;
			}
			if (component.getModel() == null) {
				return;
			}

			node = component;

			root = createRoot(component);
			if (root != null) {
				columnCount = root.index(0);
			} else {
				// No root means no column fits, so the table has no columns.
				columnCount = 0;
			}

			// Resets to the identity mapping, replacing the one createRoot computed. For example,
			// 3 columns give [0,1,2].
			transformArray = new int[columnCount];
			// default renaming
			for (int i = 0; i < transformArray.length; ++i) {
				transformArray[i] = i;
			}

			visibleColumns = columnCount;
			position = 0;

			// Set collapsed column width to be uniform
			collapsedColumns.setPreferredWidth(NodeTableColumn.PREFERRED_EXPRESSION_WIDTH);

		} catch (Exception e) {
			// Errors are reported rather than thrown; fields assigned before the failure keep
			// their new values.
			new GarverenGUIError(e);
		  }
	}

	/**
	 * Reconstructs the columns from the nodes of the node's model, excluding the
	 * node itself and continuous chance nodes.
	 */
	NodeTableColumn createRoot(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		NodeList nl = node.getModel().getNodes();
		// The node's own column is never shown.
		nl.remove(node); // remove self
		int w[] = buildCellWidthArray(nl);
		cellWidths = w;
		int v = calculateVisibleColumns();
		visibleColumns = v;
		if (visibleColumns == 0) {
			return null;
		}

		// Returns no root when nothing fits, before the transform array is built.
		transformArray = (collapsedColumns.getTransformArray(this, position, visibleColumns));

		// Remove all continuous nodes
		ListIterator it = nl.listIterator();
		while (it.hasNext()) {
			COM.garveren.HAPI.Node ncc = (COM.garveren.HAPI.Node) it.next();
			if (ncc instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				it.remove();
			}
		}

		root = new NodeTableColumn(	node, 0, nl, collapsedColumns, 0, 0, position, getLastVisibleColumnIndex(), cellWidths, null);

		return root;

	}


	/**
	 * Calculates the number of columns that fit in the available width.
	 */
	int calculateVisibleColumns() {
		if (cellWidths == null) {
			return 0;
		}
		int visible = 0; // the number of visible columns
		// remaining viewable width
		int width = this.width;
		int p = position;
		// A column counts only if it fits entirely. For example, width 250 with expression width
		// 100 counts 2, since the third takes the remainder to -50.
		while ((p < cellWidths[0]) && (width >= 0)) {
			// A collapsed run costs COLLAPSED_WIDTH once, and counting continues at the next
			// visible column.
			if (collapsedColumns.isColumnCollapsed(p)) {
				width -= NodeTableColumn.COLLAPSED_WIDTH;
				int next = collapsedColumns.getNextVisible(p);
				if (width >= 0) {
					++visible;
				}
				p = next;
			} else {
				++p;
				width -= NodeTableColumn.PREFERRED_EXPRESSION_WIDTH;
				if (width >= 0) {
					++visible;
				}
			}
		}
		return visible;
	}

	public int setAvailableWidth(int aw) throws ExceptionGarveren {
		return super.setAvailableWidth(aw);
	}

	public int getPosition() {
		return position;
	}
}
