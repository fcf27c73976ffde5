package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Class describing a personalized JDesktopPane to contain node tables of
 * a GarverenNetworkFrame.
 * 
 */
public class TablePanel extends JDesktopPane implements TableHolder {

	// The project frame this panel inhabits.
	private GarverenNetworkFrame projectFrame;
	// All visible tables and all hidden tables for this project.
	private LinkedList<NodeTableFrame> visibleTables = new LinkedList<NodeTableFrame>();
	/**
	 * Every added table is in exactly one of the two lists. The contains checks in addTable keep
	 * out duplicates. Order in visibleTables is kept so that a replacement can take its
	 * predecessor's position.
	 */
	private LinkedList<NodeTableFrame> hiddenTables = new LinkedList<NodeTableFrame>();
	// The max height of a node table.
	protected static final int MAX_TABLE_HEIGHT = 150;
	// Currently selected table
	NodeTableFrame selected = null;
	// Size of the combined space accommodating all visible tables. Used
	// to determine if there are new scroll bars.
	private Dimension tablesSize = new Dimension();
	private JScrollPane tableScroller;
	// Local variable used to avoid constructing a rectangle.
	private Rectangle tableRect = new Rectangle();
	
	/**
	 * Standard constructor - creates a an empty JDesktopPane.
	 * @param GarverenNetworkFrame The project frame this panel inhabits.
	 */
	public TablePanel(GarverenNetworkFrame pFrame) {
		super();
		projectFrame = pFrame;
		// Recomputing the preferred size after each drag or resize lets the scroll bars follow
		// frames moved past the edge.
		setDesktopManager( new DefaultDesktopManager() {
			public void endDraggingFrame(JComponent iFrame) {
				checkScrolling();
				super.endDraggingFrame(iFrame);
			}
			public void endResizingFrame(JComponent iFrame) {
				checkScrolling();
				super.endResizingFrame(iFrame);
			}
		});
		tableScroller = new JScrollPane(this);
		tableScroller.getHorizontalScrollBar().setUnitIncrement(15);
		tableScroller.getVerticalScrollBar().setUnitIncrement(15);
		tableScroller.setPreferredSize(new Dimension(200,200));
	}
	
	/**
	 * Method overriding JDesktopPane's setSelectedFrame, used to keep track of which
	 * frame is currently selected.
	 * @param selFrame The currently selected frame.
	 */
	public void setSelectedFrame(JInternalFrame selFrame) {
		super.setSelectedFrame(selFrame);
		// The cast requires every internal frame on this pane to be a NodeTableFrame.
		selected = (NodeTableFrame) selFrame;
	}
	
	/**
	 * Method returning the currently selected table.
	 * @return NodeTableFrame The selected table. Null if no table is selected.
	 */
	public NodeTableFrame getSelectedTable() {
		return selected;
	}
	
	/**
	 * Method adding a new table panel to the desktoppane, and making it visible.
	 * @param NodeTableFrame The table to be added to the desktoppane. 
	 */
	public void addTable(NodeTableFrame table) {
		addTable(-1,table);
		checkScrolling();
	}
	
	/**
	 * Method adding a new table panel to the desktop pane.
	 * @param index The index of the table in the list of visible tables.
	 * @param NodeTableFrame The table to be added to the desktoppane.
	 */
	private void addTable(int index, NodeTableFrame table) {
		// Entering through hiddenTables is required because showTable acts only on hidden tables.
		if (visibleTables.contains(table) || hiddenTables.contains(table))
			return;
		add(table);
		// Packing before placement lets getVacantLocation work with the real size.
		table.pack();
		hiddenTables.add(table);
		showTable(index,table);
	}
	
	/**
	 * Method adding a new table panel to the desktop pane.
	 * @param visible Boolean indicating whether table should be visible after addition to desktop pane.
	 * @param table The table to be added to the desktoppane.
	 */
	public void addTable(boolean visible, NodeTableFrame table) {
		if (visibleTables.contains(table) || hiddenTables.contains(table))
			return;
		add(table);
		table.pack();
		hiddenTables.add(table);
		// When not visible, the table is added to the pane but kept only in hiddenTables.
		if (visible)
			showTable(-1,table);
	}

	/**
	 * Method making a given table invisible.
	 * @param table The table to be made invisible.
	 */
	public void hideTable(NodeTableFrame table) {
		if (!visibleTables.contains(table))
			return;
		table.setVisible(false);
		visibleTables.remove(table);
		hiddenTables.add(table);
		checkScrolling();
	}
	
	/**
	 * Method removing all tables from the desktop frame.
	 */
	public void clear() {
		// Both lists are disposed and cleared before removeAll(), so no frame is left in a list
		// after it leaves the pane.
		for (NodeTableFrame nFrame : hiddenTables)
			nFrame.dispose();
		hiddenTables.clear();
		for (NodeTableFrame nFrame : visibleTables)
			nFrame.dispose();
		visibleTables.clear();
		removeAll();
	}
	
	/**
	 * Method removing a given table panel from the desktop pane.
	 * @param table The table to be removed.
	 */
	public void disposeTable(NodeTableFrame table) {
		if (visibleTables.contains(table)) {
			table.setVisible(false);
			visibleTables.remove(table);
		}
		else if (hiddenTables.contains(table))
			hiddenTables.remove(table);
		else {
			table.dispose();
			return;
		}
		remove(table);
		table.dispose();
		// Selection moves to the first remaining frame, or to null when the pane is empty.
		setSelectedFrame(getComponentCount() == 0? null : getAllFrames()[0]);
		checkScrolling();
	}
	
	/**
	 * Method removing the first table panel from the desktop pane, and
	 * adding a new table panel in its place.
	 * @param NodeTableFrame The table to be removed.
	 * @param NodeTableFrame The table to be added as its replacement.
	 */
	public void updateTable(NodeTableFrame remove, NodeTableFrame add) {
		// The index is read before disposal removes the table. It is -1 when the table was not
		// visible, and then the replacement is appended.
		int index = visibleTables.indexOf(remove);
		disposeTable(remove);
		addTable(index,add);
		// Copying the old location overrides the vacant spot that addTable chose.
		add.setLocation(remove.getLocation());
		checkScrolling();
	}
	
	/**
	 * Method removing the first "hidden" table panel from the desktop pane, and
	 * adding a new table panel in its place.
	 * @param NodeTableFrame The table to be removed.
	 * @param NodeTableFrame The table to be added as its replacement.
	 */
	public void updateHiddenTable(NodeTableFrame remove, NodeTableFrame add) {
		int index  = hiddenTables.indexOf(remove);
		// No-op unless the table to replace is currently hidden. The replacement ends up hidden at
		// the old location.
		if (index<0)
			return;
		disposeTable(remove);
		addTable(-1,add);
		add.setLocation(remove.getLocation());
		hideTable(add);
	}
	
	/**
	 * Method making a table panel in the desktop pane visible and selecting it.
	 * @param table The table to be activated.
	 * @param act Whether or not to activate after showing.
	 */
	public void showTable(NodeTableFrame table, boolean act) {
		showTable(table);
	}
	
	/**
	 * Method making a table panel in the desktop pane visible and selecting it.
	 * @param table The table to be activated.
	 */
	public void showTable(NodeTableFrame table) {
		showTable(-1, table);
		checkScrolling();
	}
	
	/**
	 * Method making a table panel in the desktop pane visible and selecting it.
	 * @param index The index of the position in the visibleTables the added table should replace.
	 * @param table The table to be activated.
	 */
	private void showTable(int index, NodeTableFrame table) {
		if (!hiddenTables.contains(table))
			return;
		// The location is chosen while the table is still hidden, so it does not collide with
		// itself.
		table.setLocation(getVacantLocation(table));
		table.setVisible(true);
		table.revalidate();
		table.repaint();
		hiddenTables.remove(table);
		if (index>=0)
			visibleTables.add(index,table);
		else
			visibleTables.add(table);
		try {
			table.getMenu().setOpaque(true);
		} catch(Exception e) {
			d.log( e.getMessage() );
		}
	}

	/**
	 * Method arranging all tables, such that they are located inside the borders of
	 * the desktop pane and does not intersect any other tables.
	 */
	public void arrangeTables() {
		// The loop iterates over a copy because hideTable changes visibleTables. All tables are
		// hidden first, so each one is re-placed around only those already re-placed, in the
		// original order.
		ArrayList<NodeTableFrame> tmpList = new ArrayList<NodeTableFrame>(visibleTables);
		for (NodeTableFrame nextFrame : tmpList)
			hideTable(nextFrame);
		for (NodeTableFrame nextFrame : tmpList)
			showTable(-1,nextFrame);
		checkScrolling();
	}
	
	/**
	 * Method returning the visible tables.
	 * @return LinkedList(NodeTableFrame) List containing all visible tables.
	 */
	public LinkedList<NodeTableFrame> getVisibleTables() {
		return (new LinkedList<NodeTableFrame>(visibleTables));
	}
	
	/**
	 * Method returning the tables that were last made hidden.
	 * @return LinkedList(NodeTableFrame) List containing all hidden tables.
	 */
	public LinkedList<NodeTableFrame> getHiddenTables() {
		return (new LinkedList<NodeTableFrame>(hiddenTables));
	}
	
	/**
	 * Method returning the first (from top, then from left) location where the given table
	 * can be placed, such that the table neither overlaps other visible nodes, nor extends
	 * beyond the visible borders of this node panel.
	 *@return Point The first vacant location.
	 */
	private Point getVacantLocation(NodeTableFrame table) {
		int y = 0;
		// The last y-value tried before running out of candidates.
		int lastY = 0;
		int parentWidth = table.getParent().getWidth();
		boolean adjustWidth = table.getPreferredSize().width > parentWidth;
		boolean adjustHeight = table.getPreferredSize().height > MAX_TABLE_HEIGHT;
		// If the table is larger than the desktop pane, we resize it to take minimal space.
		if (adjustWidth || adjustHeight) {
			int width = (adjustWidth ? parentWidth : table.getPreferredSize().width);
			int height = (adjustHeight ? MAX_TABLE_HEIGHT : table.getPreferredSize().height);
			table.reshape(table.getX(),table.getY(),width,height);
		}
		// Now find first free position.
		while (y < Integer.MAX_VALUE) {
			int x = minX(y);
			// The strict < means a table exactly as wide as the pane never enters this loop and
			// ends at the fallback location.
			while (x < Integer.MAX_VALUE && x + table.getWidth() < parentWidth) {
				if (tableFits(table,x,y))
					return new Point(x,y);
				x = nextX(x,y);
			}
			lastY = y;
			y = minYGreaterThan(y);
		}
		return new Point(0,lastY);
	}
	
	/**
	 * Method returning the minimal bottom y-value of a visible table that is greater
	 * than the given value.
	 * @param yValue The input y1 value.
	 */
	private int minYGreaterThan(int yValue) {
		// Integer.MAX_VALUE signals that no bottom edge lies below yValue, which ends the row
		// search.
		if (visibleTables.size() == 0) 
			return Integer.MAX_VALUE;
		int min = Integer.MAX_VALUE;
		for (NodeTableFrame nextFrame : visibleTables) {
			int next = nextFrame.getY() + nextFrame.getHeight();
			if (next>yValue && next< min)
				min = next;
		}
		return min;
	}
	
	/**
	 * Method returning the starting x-value for placing a table at the given y-value,
	 * based on the tables in the vicinity of that y-value.
	 * @param yValue The y value in question.
	 */
	private int minX(int yValue) {
		if (visibleTables.size() == 0) 
			return 0;
		// The top row starts right of the furthest right edge among frames near y = 0. Lower rows
		// start at the smallest x among frames whose top-shifted position is near yValue.
		if (yValue == 0) {
			int min = 0;
			for (NodeTableFrame nextFrame : visibleTables) {
				if (nextFrame.inVicinityOfY(yValue))
					min = Math.max(min, nextFrame.getX() + nextFrame.getWidth());
			}
			return min;
		}
		else {
			int min = Integer.MAX_VALUE;
			for (NodeTableFrame nextFrame : visibleTables) {
				if (nextFrame.inVicinityOfY(yValue - nextFrame.getHeight()))
					min = Math.min(min, nextFrame.getX());
			}
			return min;
		}
	}
	
	/**
	 * Method returning the x-value of the right border of the first node panel encountered from the
	 * position (xValue,yValue) from right.
	 *@param xValue The x-value of the bottom left corner. 
	 *@param yValue The y-value of the bottom left corner.
	 */
	private int nextX(int xValue, int yValue) {
		for (NodeTableFrame nextFrame : visibleTables) {
			if (nextFrame.inVicinityOf(xValue, yValue))
				return nextFrame.getX() + nextFrame.getWidth();
		}
		// Integer.MAX_VALUE means nothing blocks, which ends the search in the current row.
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Method returning true if the table fits into given position on desktop pane without colliding
	 * with the desktop pane borders or any other tables. The table dimensions must comply
	 * with desktop pane dimensions, i.e. the table must be resized (minimalsize) before calling
	 * tableFits.
	 * @param table The table in question.
	 * @param xValue The input x value for upper left corner.
	 * @param yValue The input y value for upper left corner.
	 */
	private boolean tableFits(NodeTableFrame table, int xValue, int yValue) {
		if (xValue + table.getWidth() > table.getParent().getWidth())
			return false;
		tableRect.setBounds(xValue,yValue,table.getWidth(),table.getHeight());
		for (NodeTableFrame nextFrame : visibleTables) {
			// java.awt.Rectangle.intersects is false for rectangles that only share an edge, so
			// tables may touch.
			if (tableRect.intersects( getTableRect(nextFrame) ))
				return false;
		}
		return true;
	}
	
	/**
	 * Method returning a rectangle having the same extents as the given table.
	 * @param table The input table.
	 */
	private Rectangle getTableRect(NodeTableFrame table) {
		return new Rectangle(table.getX(),table.getY(),table.getWidth(),table.getHeight());
	}
	
	/**
	 * Method checking whether the parent scroller should activate or deactivate the
	 * vertical/horizontal scroll bars. This depends on whether this parent is larger
	 * than the combined size needed to display this panel, i.e. the combined visible
	 * frames of this panel.
	 */
	public void checkScrolling() {
		// The preferred size is the bottom-right extent of the visible tables. For example, tables
		// ending at (300,120) and (180,260) give 300x260, and the scroll pane shows bars when this
		// exceeds its viewport.
		setTablesSize();
		setPreferredSize(tablesSize);
		revalidate();
	}
	
	/**
	 * Method updating the field tablesSize, depending on the current frame
	 * locations and sizes.
	 */
	private void setTablesSize() {
		int tableWidth = 0;
		int tableHeight = 0;
		for (NodeTableFrame nextFrame : visibleTables) {
			tableWidth = Math.max(tableWidth,nextFrame.getX() + nextFrame.getWidth());
			tableHeight= Math.max(tableHeight,nextFrame.getY() + nextFrame.getHeight());
		}
		tablesSize.setSize(tableWidth,tableHeight);
	}
	
	/**
	 * Method updating the tables whose right side exceeds the given limit.
	 * @param width The maximum width of a node network.
	 * @param isDiscrete Boolean passed on to the table update.
	 */
	public void setMaxTableWidth(int width, boolean isDiscrete) {
		// Copies are iterated so the lists may change during updateTable. An error is reported per
		// table and the loop continues.
		ArrayList<NodeTableFrame> tmpVisible = new ArrayList<NodeTableFrame>(visibleTables);
		ArrayList<NodeTableFrame> tmpHidden = new ArrayList<NodeTableFrame>(hiddenTables);
		for (NodeTableFrame nextFrame : tmpVisible) {
			if (nextFrame.getX() + nextFrame.getWidth() > width)
				try {
					nextFrame.getNode().updateTable(isDiscrete);
				} catch(ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
		}
		for (NodeTableFrame nextFrame : tmpHidden) {
			if (nextFrame.getX() + nextFrame.getWidth() > width)
				try {
					nextFrame.getNode().updateTable(isDiscrete);
				} catch(ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
		}
	}
	
	/**
	 * Method replacing all tables in visibleTables/hiddenTables with the tables corresponding
	 * to the given arguments: All currently visible tables are first hidden, then the new
	 * visible tables are restored and shown, and the new hidden tables are restored and added hidden.
	 * @param newVisible A list of new visible node tables.
	 * @param newHidden A list of new hidden node tables.
	 * @throws ExceptionGarveren
	 * 			Thrown if one or more tables cannot be restored.
	 */
	public void update(LinkedList<NodeTableFrame> newVisible, LinkedList<NodeTableFrame> newHidden) throws ExceptionGarveren {
		// The first element is taken each time because hideTable removes it from visibleTables.
		while (visibleTables.size() > 0)
			hideTable(visibleTables.get(0));
			
		for (NodeTableFrame frame : newVisible) {
			frame.restoreTable();
			// Frames already held are not re-added, and showTable then moves them from hidden to
			// visible. Old tables missing from both new lists stay hidden. An exception from
			// restoreTable leaves the lists partly updated.
			addTable(false, frame);
			showTable(frame);
		}
		for (NodeTableFrame frame : newHidden) {
			frame.restoreTable();
			addTable(false, frame);
		}
	}
	
	/**
	 * Method returning true iff the frame given as an argument is currently visible on this desktop pane.
	 */
	public boolean isTableVisible(NodeTableFrame frame) {
		return (visibleTables.contains(frame));
	}
	
}
