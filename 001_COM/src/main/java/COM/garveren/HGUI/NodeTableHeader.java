package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

/**
 * Used in conjunction with NodeTableColumn for organizing the headers in NodeTable
 * in hierarchical columns. The results produced require two utility classes for
 * event handling:
 *
 * ColumnCollapser is a MouseListener used for the following purposes:
 * 		- it handles mouse clicks in the header; the columns are collapsed or
 * 		 expanded when double clicked on; the structure of the table gets rebuilt
 * 		 automatically by NodeTableColumnModel
 * 		- handles column resizes by the end of a column drag
 *
 * ResizeListener is a MouseMotionListener handling column width drags
 *
 * @see NodeTableColumn
 * @see NodeTableColumnModel
 */
public class NodeTableHeader extends JTableHeader {
	/** refers back to the hierarhical model */
	NodeTableColumnModel columns;
	/** tells how high the header cells are for NodeTable */
	int cellHeight = 16;

	/** a column is deemed to be resized when the mouse is dragged on the column edge */
	NodeTableColumn resizedColumn = null;
	/** keeps track of the mouse position as it get dragged */
	Point prevE = null;
	private static final String uiClassID = "NodeTableHeaderUI";

	/**
	 * @param columns - refers to the hierarhical column model
	 */
	public NodeTableHeader(NodeTableColumnModel columns) {
		// The hierarchical column model is kept here as well as in the superclass, because the UI
		// and the hit-testing need its tree methods.
		super(columns);
		this.columns = columns;
		setUI(new NodeTableHeaderUI(columns));
		addMouseListener(new ColumnCollapser());
		addMouseMotionListener(new ResizeListener());
		// Records the last pointer position so that getToolTipLocation can return it when it is
		// called without an event.
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				if (lastSeen == null)
					lastSeen = new Point();
				lastSeen.x = evt.getX();
				lastSeen.y = evt.getY();
			}
		});
		// Registration makes Swing ask getToolTipText for this header.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Reinstalls the hierarchical header UI
	 */
	public void updateUI() {
		setUI(new NodeTableHeaderUI(columns));
		resizeAndRepaint();
		invalidate();
	}

	/**
	 * Indeed there is a preferred size
	 */
	public Dimension getPreferredSize() {
		// Height is one row per hierarchy level, e.g. depth 3 with cellHeight 16 gives 48 pixels.
		return new Dimension(columns.getTotalColumnWidth(), columns.getDepth() * cellHeight);
	}

	/**
	 * Finds the column considering the depth of that point
	 * @param x
	 * @param y
	 * @return the column at the given point, or null
	 */
	public NodeTableColumn getColumnAt(int x, int y) {
		return locateColumnAt(x, y, columns.getRoot());
	}

	private NodeTableColumn active;	// column whose header value is used for the current tooltip

	public String getToolTipText(MouseEvent e) {
		NodeTableColumn hit = getColumnAt(e.getX(), e.getY());
		// When the pointer moves onto a different column, the tooltip manager is exited and
		// re-entered so it fetches the new text instead of keeping the old tooltip.
		if (active != hit) {
			active = hit;
			ToolTipManager.sharedInstance().mouseExited(e);
			ToolTipManager.sharedInstance().mouseEntered(e);
		}
		if (hit != null)
			if (hit.getHeaderValue() != null)
				return hit.getHeaderValue().toString();
		// An empty string is returned when there is no column under the pointer or it has no
		// header value.
		return "";
	}

	private Point lastSeen;

	public Point getToolTipLocation(MouseEvent e) {
		// A null event yields the last recorded pointer position; otherwise null leaves placement
		// to the tooltip manager.
		if (e == null)
			return lastSeen;
		return null;
	}

	/**
	 * Auxiliary method for the getColumnAt method. This is a 'sub-locate' recursive method.
	 * @param x
	 * @param y
	 * @param column
	 * @return the column for the found location
	 */
	private NodeTableColumn locateColumnAt(int x, int y, NodeTableColumn column) {
		// Header rows take their height from the table's row height on every lookup, so hit rows
		// stay aligned with painted rows.
		cellHeight = getTable().getRowHeight();
		// In the top row, x is made relative by subtracting each child's visible width until the
		// child containing it is found.
		if (y < cellHeight) {
		for (NodeTableColumn tmpColumn: column.children) {
			if (x < tmpColumn.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex()))
				return tmpColumn;
			else
				x -= tmpColumn.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex());
		}
		return null;
		}

		// Below the top row, the search descends into the child containing x, one row lower.
		for (NodeTableColumn tmpColumn : column.children) {
			if (x < tmpColumn.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex()))
				return locateColumnAt(x, y - cellHeight, tmpColumn);
			else
				x -= tmpColumn.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex());
		}
		// Null when x lies beyond the summed widths of the children.
		return null;
	}

	/**
	 * Recursive aux method for setting the reach of the column width modification.
	 * To be used in an event dispatch method.
	 * @param width (amount of change in width)
	 * @param column
	 */
	private void setColumnWidthRecursively(double width, NodeTableColumn column) {
		// Only depth-0 columns change width, so every leaf below column grows by the same delta;
		// fractions are truncated by the int cast.
		if (column.getDepth() == 0)
			column.setColumnWidth((int)(column.getColumnWidth() + width));
		else
		for (NodeTableColumn child : column.children)
			setColumnWidthRecursively(width, child);
	}

	/**
	 * Handles mouse clicks in the header; the columns are collapsed or
	 * expanded when double clicked on; the structure of the table gets rebuilt
	 * automatically by NodeTableColumnModel.
	 *
	 * It also handles column resizes by the end of the drag
	 */
	private class ColumnCollapser extends MouseAdapter {
		public void mouseClicked(java.awt.event.MouseEvent e) {
			// Even counts only, so a double click toggles once and a quadruple click toggles back.
			if (e.getClickCount() % 2 == 0) {		// consider even number of clicks only
				NodeTableColumn hit = getColumnAt(e.getX(), e.getY());
				if (hit == null)
					return;
				try {
					if (columns.canCollapse(hit)) {
						if (!hit.isCollapsed())
							columns.collapseColumn(hit);
						else
							columns.expandColumn(hit);
					}
				} catch (Exception exc) {
					new GarverenGUIError(exc);
				}
			}
		}
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			// A resize notification goes out once, at the end of a drag that actually resized; the
			// drag state is reset on every release.
			if (resizedColumn != null)
				columns.fireColumnResized();
			resizedColumn = null;
			prevE = null;
		}
	}

	/**
	 * Handles column width drags
	 */
	private class ResizeListener extends MouseAdapter {

		boolean resizing = false;

		public void mouseMoved(java.awt.event.MouseEvent e) {
			super.mouseMoved(e);
		}

		public void mouseDragged(java.awt.event.MouseEvent e) {
			super.mouseDragged(e);
			if (getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
				try {
					// The first drag event sets the baseline, so its delta is zero.
					if (prevE == null)
						prevE = new Point(e.getX(), e.getY());
					if (resizedColumn == null) {
						// The probe is 5 pixels left of the pointer, so a point on a column's
						// right edge hits that column.
						resizedColumn = getColumnAt(e.getX() - 5, e.getY());
					}
					// Drags on the edge of a non-leaf header are ignored for the rest of the drag.
					if (resizedColumn != null && resizedColumn.depth != 0)
						return;
					double diffX = e.getX() - prevE.getX();
					// The delta is applied to every leaf of the whole tree; e.g. a 10 pixel drag
					// widens each leaf by 10.
					setColumnWidthRecursively(diffX, columns.getRoot());
					// The baseline moves with the pointer, so each event applies only its own
					// increment.
					prevE = new Point(e.getX(), e.getY());
					table.revalidate();
					table.repaint();
				} catch (Exception ex) {
					d.log(ex);
				}
			}
			resizeAndRepaint();
		}
	}


	/**
	 * The UI renderer for displaying column headers
	 */
	private class NodeTableHeaderUI extends BasicTableHeaderUI {
		NodeTableColumnModel columns;

		/**
		 * constructor
		 * @param columns
		 */
		public NodeTableHeaderUI(NodeTableColumnModel columns) {
			this.columns = columns;
		}

		/**
		 * paint method
		 * @param g
		 * @param c
		 */
		public void paint(Graphics g, JComponent c){
			paintColumn(g, columns.getRoot(), 0, 0);
		}

		/**
		 * Recursive paintColumn method for rendering the column headers
		 * @param g graphics
		 * @param column the column to be rendered
		 * @param x x screen coord
		 * @param y y screen coord
		 */
		private void paintColumn(Graphics g, NodeTableColumn column, int x, int y) {

			// A collapsed column is drawn as "..." cells filling all of its depth rows.
			if (column.isCollapsed()) {
				paintCollapsedColumn(g, column.getDepth(), column.getWidth(), x, y);
				return;
			}
			// A column with a model index gets no child headers painted, which ends the recursion.
			if (column.getModelIndex() >= 0)
				return;

			cellHeight = getTable().getRowHeight();

			// no point painting columns that are out of the graphics's painting clip bounds
			if (y > g.getClipBounds().getY() + g.getClipBounds().getHeight())
				return;

			boolean projectChanged = false;
			GarverenNetworkFrame nextNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();

			if (nextNetworkFrame == null)
				projectChanged = true;
			else if (nextNetworkFrame instanceof DataMatrixFrame){
				projectChanged = true;
			}

			for(NodeTableColumn child : column.children) {
				// Non-viewable children are skipped without advancing x.
				if (!child.isViewable()) continue;
				Component c = getDefaultRenderer().getTableCellRendererComponent(getTable(), child.getHeaderValue(), false, false, 0, 0);
				c.setSize(new Dimension(child.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex()), cellHeight));
				try{
					// The font is read from the selected frame's home class on the first paint and
					// whenever that frame is still the current one. It is reused from cache when
					// there is no frame, a data matrix frame, or a different frame.
					if ((actualFrame == null)) {
						NetworkModel hc = nextNetworkFrame.getHomeClass();
						Font nodeFont = new ReadFont(hc).ReadCptFont();
						cachedFont = nodeFont;
						actualFrame = nextNetworkFrame;
						c.setFont(nodeFont);
						g.setFont(nodeFont);
					}else if (projectChanged) {
						c.setFont(cachedFont);
						g.setFont(cachedFont);
					}else if ((actualFrame == nextNetworkFrame)) {
						NetworkModel hc = nextNetworkFrame.getHomeClass();
						Font nodeFont = new ReadFont(hc).ReadCptFont();
						cachedFont = nodeFont;
						actualFrame = nextNetworkFrame;
						c.setFont(nodeFont);
						g.setFont(nodeFont);
					}else {
						c.setFont(cachedFont);
						g.setFont(cachedFont);
					}

				} catch (Exception ex){
					// A font failure is only logged, and the cell is still painted.
					d.log(ex);
				}

				rendererPane.add(c);
				rendererPane.paintComponent(g, c, NodeTableHeader.this, x, y, child.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex()), cellHeight);
				// Children are drawn one row lower, and x then advances by the child's visible
				// width.
				paintColumn(g, child, x, y + cellHeight);
				x += child.getWidth(columns.getViewPosition(), columns.getLastVisibleColumnIndex());
			}
		}

		// fields used for maintaining font changes behaviour
		private Font cachedFont = null;
		private GarverenNetworkFrame actualFrame = null;

		/**
		 * Paints in a "..." header for unaccessible column headers
		 * @param g
		 * @param depth
		 * @param width
		 * @param x x screen coord
		 * @param y y screen coord
		 */
		private void paintCollapsedColumn(Graphics g, int depth, int width, int x, int y) {
			Component c = getDefaultRenderer().getTableCellRendererComponent(getTable(), "...", false, false, 0, 0);
			c.setSize(new Dimension(width, cellHeight));
			try {
				NetworkModel hc = columns.getNode().getHome();
				Font nodeFont = new ReadFont(hc).ReadCptFont();
				c.setFont(nodeFont);
			} catch (Exception ex) { }
			// The same renderer is painted once per level, stacked downward.
			for (int i = 0; i < depth; i++) {
				rendererPane.add(c);
				rendererPane.paintComponent(g, c, NodeTableHeader.this, x, y + i * cellHeight, width, cellHeight);
			}
		}
	}
}
