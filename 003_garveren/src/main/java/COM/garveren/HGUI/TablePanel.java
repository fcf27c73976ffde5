package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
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
 * Desktop pane of table frames. Every frame added here sits in exactly one of visibleTables or
 * hiddenTables until it is disposed; the pane also wraps itself in tableScroller.
 */
public class TablePanel extends JDesktopPane implements TableHolder {

    private GarverenNetworkFrame projectFrame;
    private LinkedList<NodeTableFrame> visibleTables = new LinkedList<NodeTableFrame>();
    private LinkedList<NodeTableFrame> hiddenTables = new LinkedList<NodeTableFrame>();

    /**
     * How high can a table be when it is first created, in pixels?
     */
    protected static final int MAX_TABLE_HEIGHT = 150;
    NodeTableFrame selected = null;
    private Dimension tablesSize = new Dimension();
    private JScrollPane tableScroller;

    public TablePanel(GarverenNetworkFrame myFrame) {
	super();

	projectFrame = myFrame;
	setBackground(Color.white);
	// What to do when a table is moved or resized.
	setDesktopManager(new DefaultDesktopManager() {

	    public void endDraggingFrame(JComponent f) {
		checkScrolling();
		super.endDraggingFrame(f);
	    }

	    public void endResizingFrame(JComponent f) {
		checkScrolling();
		super.endResizingFrame(f);
	    }
	});
	// Create "scroll pane".
	tableScroller = new JScrollPane(this);
	tableScroller.getHorizontalScrollBar().setUnitIncrement(15);
	tableScroller.getVerticalScrollBar().setUnitIncrement(15);
	tableScroller.setPreferredSize(new Dimension(200, 200));
    }

    /**
     * Make a table figure active and remember it as the selected table.
     *
     * @param tableFigure The table figure to activate.
     */
    @Override
    public void setSelectedFrame(JInternalFrame tableFigure) {
	super.setSelectedFrame(tableFigure);
	// Every frame passed here must be a NodeTableFrame or null; disposeTable passes null when the
	// pane is empty.
	selected = (NodeTableFrame) tableFigure;
    }

    @Override
    public NodeTableFrame getSelectedTable() {
	return selected;
    }

    @Override
    public void addTable(NodeTableFrame table) {
	addTable(-1, table);
	checkScrolling();
    }

    /**
     * Adds a table and shows it at the given position in the visible tables list.
     */
    private void addTable(int position, NodeTableFrame table) {
	if (visibleTables.contains(table) || hiddenTables.contains(table)) {
	    return;
	}
	add(table);
	table.pack();
	// Placed in the hidden list first because showTable acts only on hidden tables.
	hiddenTables.add(table);
	showTable(position, table);
    }

    /**
     * Add a table.
     *
     * @param show If true, the table will be immediately be placed somewhere where it doesn't overlap other tables and shown.
     */
    @Override
    public void addTable(boolean show, NodeTableFrame table) {
	if (visibleTables.contains(table) || hiddenTables.contains(table)) {
	    return;
	}
	add(table);
	table.pack();
	hiddenTables.add(table);
	if (show) {
	    showTable(-1, table);
	}
    }

    /**
     * Hide a table, but keep it's location.<br> Precondition: table is currently visible.
     *
     * @param table the table to hide.
     */
    @Override
    public void hideTable(NodeTableFrame table) {
	if (!visibleTables.contains(table)) {
	    return;
	}
	table.setVisible(false);
	visibleTables.remove(table);
	hiddenTables.add(table);
	checkScrolling();
    }

    /**
     * Clear all tables and dispose of their resources
     */
    @Override
    public void clear() {
	for (NodeTableFrame table : hiddenTables) {
	    table.dispose();
	}
	hiddenTables.clear();
	for (NodeTableFrame table : visibleTables) {
	    table.dispose();
	}
	visibleTables.clear();
	removeAll();
    }

    /**
     * Hide and destroy graphic part of a table. Does not destroy the underlying node table.
     *
     * @param table the table to delete.
     */
    @Override
    public void disposeTable(NodeTableFrame table) {
	if (visibleTables.contains(table)) {
	    table.setVisible(false);
	    visibleTables.remove(table);
	} else if (hiddenTables.contains(table)) {
	    hiddenTables.remove(table);
	} else {
	    // A table unknown to this panel is still disposed, but nothing else changes.
	    table.dispose();
	    return;
	}
	remove(table);
	table.dispose();
	// Selects the first remaining frame, or none when the pane is empty.
	setSelectedFrame(getComponentCount() == 0 ? null : getAllFrames()[0]);
	checkScrolling();
    }

    /**
     * Update a table that is currently visible.
     *
     * @precondition oldFrame is currently visible
     */
    @Override
    public void updateTable(NodeTableFrame oldFrame, NodeTableFrame newFrame) {
	// The index is captured before disposal so the replacement takes the same slot in the visible
	// list; it is -1 if oldFrame is not visible, and then the frame is appended.
	int position = visibleTables.indexOf(oldFrame);
	disposeTable(oldFrame);
	addTable(position, newFrame);

	// Locate the table in the same position where it was before.
	newFrame.setLocation(oldFrame.getLocation());
	checkScrolling();
    }

    /**
     * Update a table that is currently hidden.
     *
     * @precondition oldFrame is currently hidden
     */
    @Override
    public void updateHiddenTable(NodeTableFrame oldFrame, NodeTableFrame newFrame) {
	int position = hiddenTables.indexOf(oldFrame);
	if (position < 0) {
	    return;
	}
	disposeTable(oldFrame);
	addTable(-1, newFrame);

	// Locate the table in the same position where it was before.
	newFrame.setLocation(oldFrame.getLocation());
	// addTable shows the new frame, so it is hidden again to keep it hidden like the old one.
	hideTable(newFrame);
    }

    /**
     * Show a table, moving it around to find a position where it doesn't overlap another table
     */
    @Override
    public void showTable(NodeTableFrame table, boolean move) {
	showTable(table);
    }

    /**
     * Show a table, moving it around to find a position where it doesn't overlap another table
     */
    @Override
    public void showTable(NodeTableFrame table) {
	showTable(-1, table);
	checkScrolling();
    }

    /**
     * Show a table, moving it around to find a position where it doesn't overlap another table
     *
     * @param position the position in the visible tables array, if -1 the table is added to the back.
     */
    private void showTable(int position, NodeTableFrame table) {
	if (!hiddenTables.contains(table)) {
	    return;
	}
	Point loc = getVacantLocation(table);
	table.setLocation(loc);
	table.setVisible(true);
	table.revalidate();
	table.repaint();
	hiddenTables.remove(table);
	if (position >= 0) {
	    visibleTables.add(position, table);
	} else {
	    visibleTables.add(table);
	}
    }

    /**
     * Arrange table boxes so that the user has a tidy list in which the entire table is immediately visible.
     */
    @Override
    public void arrangeTables() {
	// Iterates a copy because hideTable and showTable change visibleTables. All tables are hidden
	// first so that each one is re-placed only against tables already re-placed, in the original
	// order.
	ArrayList tmp = new ArrayList<NodeTableFrame>(visibleTables);
	for (NodeTableFrame table : (ArrayList<NodeTableFrame>) tmp) {
	    hideTable(table);
	}
	for (NodeTableFrame table : (ArrayList<NodeTableFrame>) tmp) {
	    showTable(-1, table);
	}
	checkScrolling();
    }

    /**
     * Get a copy of the visible tables currently stored. Changing this copy does not change the visible table structures.
     */
    @Override
    public LinkedList<NodeTableFrame> getVisibleTables() {
	return new LinkedList<NodeTableFrame>(visibleTables);
    }

    /**
     * Get a copy of the hidden tables currently stored. Changing this copy does not change the hidden table structures.
     */
    @Override
    public LinkedList<NodeTableFrame> getHiddenTables() {
	return new LinkedList<NodeTableFrame>(hiddenTables);
    }

    private Point getVacantLocation(NodeTableFrame newTable) {

	// The table must already be added to this pane, because its parent supplies the available
	// width.
	int parentWidth = newTable.getParent().getWidth();
	boolean tooWide = newTable.getPreferredSize().width > parentWidth;
	boolean tooTall = newTable.getPreferredSize().height > MAX_TABLE_HEIGHT;
	if (tooWide || tooTall) {
	    int width = tooWide ? parentWidth : newTable.getPreferredSize().width;
	    int height = tooTall ? MAX_TABLE_HEIGHT : newTable.getPreferredSize().height;
	    // Clamps the starting size, e.g. a preferred 400x300 table in a 250-wide parent becomes
	    // 250x150.
	    newTable.reshape(newTable.getX(), newTable.getY(), width, height);
	}

	// Last row tried; used as fallback when no vacant spot is found.
	int lastY = 0;
	int y = 0;
	// Candidate rows are y = 0, then each successive table bottom below the current row.
	// minYGreaterThan returns Integer.MAX_VALUE when there are none left, which ends the loop.
	for (; y < Integer.MAX_VALUE; y = minYGreaterThan(y)) {
	    int x = minX(y);
	    // A candidate x must leave room for the whole table width inside the parent; nextX returns
	    // Integer.MAX_VALUE when no further position exists.
	    for (; x < Integer.MAX_VALUE && x + newTable.getWidth() < parentWidth; x = nextX(x, y)) {
		if (tableFits(newTable, x, y)) {
		    return new Point(x, y);
		}
	    }
	    lastY = y;
	}
	// With no vacant spot found, the table goes to the left edge of the last row tried.
	return new Point(0, lastY);
    }

    /**
     * Find the smallest y value that is greater than y and equal to the lowest bottom part of any table. If it doesn't exist (because no table is that low) return Integer.MAX_VALUE.
     */
    private int minYGreaterThan(int y) {
	if (visibleTables.size() == 0) {
	    return Integer.MAX_VALUE;
	}
	int min = Integer.MAX_VALUE;
	for (NodeTableFrame table : visibleTables) {
	    int bottomY = table.getY() + table.getHeight();
	    // Example: bottoms at 100, 180 and 250 with y = 100 give 180.
	    if (bottomY > y && bottomY < min) {
		min = bottomY;
	    }
	}
	return min;
    }

    /**
     * For the top row, find the furthest right part of any table near the y-axis; otherwise find the smallest x of any table whose bottom is near y.
     */
    private int minX(int y) {
	if (visibleTables.size() == 0) {
	    return 0;
	}
	if (y == 0) {
	    int max = 0;
	    for (NodeTableFrame table : visibleTables) {
		if (table.inVicinityOfY(y)) {
		    max = Math.max(max, table.getX() + table.getWidth());
		}
	    }
	    return max;
	} else {
	    int min = Integer.MAX_VALUE;
	    for (NodeTableFrame table : visibleTables) {
		if (table.inVicinityOfY(y - table.getHeight())) {
		    min = Math.min(min, table.getX());
		}
	    }
	    return min;
	}
    }

    /**
     * Find the next X position greater than X where y is inside the vicinity of some table. If no such table is found, return Integer.MAX_VALUE
     */
    private int nextX(int x, int y) {
	for (NodeTableFrame table : visibleTables) {
	    if (table.inVicinityOf(x, y)) {
		return table.getX() + table.getWidth();
	    }
	}
	return Integer.MAX_VALUE;
    }
    /**
     * Used in tableFits
     */
    private Rectangle tableRect = new Rectangle();

    /**
     * Will a table fit in this location without overlapping another?
     */
    private boolean tableFits(NodeTableFrame figure, int x, int y) {

	// If it doesn't fit with regards to the right, then fail.
	if (x + figure.getWidth() > figure.getParent().getWidth()) {
	    return false;
	}
	// If this table overlaps any other table, then fail.
	tableRect.setBounds(x, y, figure.getWidth(), figure.getHeight());
	for (NodeTableFrame otherFigure : visibleTables) {
	    // Rectangle.intersects is false for rectangles that only share an edge, so tables may
	    // abut.
	    if (tableRect.intersects(getTableRect(otherFigure))) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Get the location and extent of a table figure.
     */
    private Rectangle getTableRect(NodeTableFrame figure) {
	return new Rectangle(figure.getX(), figure.getY(), figure.getWidth(), figure.getHeight());
    }

    /**
     * Check whether the extent of the tables have been changed. If the tables are now more spread out, make the scrollbars in the table scroller longer so all tables can be seen.
     */
    @Override
    public void checkScrolling() {
	setTablesSize();
	// Preferred size reaches the farthest right and bottom edges, e.g. tables ending at (300,120)
	// and (150,400) give 300x400.
	setPreferredSize(tablesSize);
	revalidate();
    }

    private void setTablesSize() {
	int width = 0;
	int height = 0;
	for (NodeTableFrame table : visibleTables) {
	    width = Math.max(width, table.getX() + table.getWidth());
	    height = Math.max(height, table.getY() + table.getHeight());
	}
	tablesSize.setSize(width, height);
    }

    @Override
    public void setMaxTableWidth(int maxWidth, boolean isWidthUnlimited) {
	// Iterates copies so that changes to the lists during the loop do not disturb it.
	ArrayList visibleCopy = new ArrayList<NodeTableFrame>(visibleTables);
	ArrayList hiddenCopy = new ArrayList<NodeTableFrame>(hiddenTables);
	for (NodeTableFrame figure : (ArrayList<NodeTableFrame>) visibleCopy) {
	    // Only frames whose right edge passes maxWidth have their node table updated.
	    if (figure.getX() + figure.getWidth() > maxWidth) {
		try {
		    figure.getNode().updateTable(isWidthUnlimited);
		} catch (ExceptionGarveren e) {
		    new GarverenGUIError(e);
		}
	    }
	}
	for (NodeTableFrame figure : (ArrayList<NodeTableFrame>) hiddenCopy) {
	    if (figure.getX() + figure.getWidth() > maxWidth) {
		try {
		    figure.getNode().updateTable(isWidthUnlimited);
		} catch (ExceptionGarveren e) {
		    new GarverenGUIError(e);
		}
	    }
	}
    }

    /**
     * Remove current tables and location, and put in these new ones instead.
     */
    @Override
    public void update(LinkedList<NodeTableFrame> visible, LinkedList<NodeTableFrame> hidden) throws ExceptionGarveren {
	// hideTable removes the head each time, so this loop ends once no table is visible.
	while (visibleTables.size() > 0) {
	    hideTable(visibleTables.get(0));
	}
	for (NodeTableFrame table : visible) {
	    table.restoreTable();
	    addTable(false, table);
	    // addTable(false, ...) leaves the table hidden; showTable then moves it to a vacant
	    // visible spot.
	    showTable(table);
	}
	for (NodeTableFrame table : hidden) {
	    table.restoreTable();
	    addTable(false, table);
	}
    }

    @Override
    public boolean isTableVisible(NodeTableFrame figure) {
	return visibleTables.contains(figure);
    }
}
