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
 * Desktop of internal table frames. The add, show, hide and dispose methods keep each table in at
 * most one of visibleTables and hiddenTables.
 */
public class TablePanel extends JDesktopPane implements TableHolder {

    private GarverenProjectFrame projectFrame;

    private LinkedList<NodeTableFrame> visibleTables;
    private LinkedList<NodeTableFrame> hiddenTables;

    /**
     * Height cap in pixels applied when a table is placed.
     */
    protected final static int MAX_TABLE_HEIGHT = 150;

    NodeTableFrame selected = null;
    public NodeTableFrame getSelectedTable() {
        return selected;
    }

    public void setSelectedFrame(JInternalFrame f) {
        super.setSelectedFrame(f);
        // Assumes every frame on this desktop is a NodeTableFrame; null clears the selection.
        selected = (NodeTableFrame) f;
    }

    private Dimension tablesSize = new Dimension();
    private JScrollPane tableScroller;

    public TablePanel(GarverenProjectFrame frame) {
        this.projectFrame = frame;

        visibleTables = new LinkedList<>();
        hiddenTables = new LinkedList<>();

        setBackground(Color.white);
        setDesktopManager(new DefaultDesktopManager() {

            public void endDraggingFrame(JComponent f) {
                // Runs before super so the preferred size already covers the frame's new bounds.
                checkScrolling();
                super.endDraggingFrame(f);
            }

            public void endResizingFrame(JComponent f) {
                checkScrolling();
                super.endResizingFrame(f);
            }
        });
        tableScroller = new JScrollPane(this);
        tableScroller.getHorizontalScrollBar().setUnitIncrement(15);
        tableScroller.getVerticalScrollBar().setUnitIncrement(15);
        tableScroller.setPreferredSize(new Dimension(200, 200));

    }

    //----------------------------------------------------------------------------
    // Table handling methods
    //----------------------------------------------------------------------------

    public void addTable(NodeTableFrame table) {
        // -1 appends to the end of visibleTables.
        addTable(-1, table);
        checkScrolling();
    }

    private void addTable(int index, NodeTableFrame table) {
        if (visibleTables.contains(table) || hiddenTables.contains(table)) return;

        add(table);
        // Packed before placement so getVacantLocation sees the real size.
        table.pack();

        // Put in hiddenTables first because showTable acts only on hidden tables.
        hiddenTables.add(table);
        showTable(index, table);
        return;
    }

    public void addTable(boolean t, NodeTableFrame table) {
        if (visibleTables.contains(table) || hiddenTables.contains(table)) return;

        add(table);
        table.pack();

        hiddenTables.add(table);
        if (t) showTable(-1, table);
    }

    public void hideTable(NodeTableFrame table) {
        if (!visibleTables.contains(table)) return;

        // Hidden frames remain children of the desktop and are only made invisible.
        table.setVisible(false);
        visibleTables.remove(table);
        hiddenTables.add(table);
        checkScrolling();
    }

    public void clear() { // hide and dispose all tables
        for (NodeTableFrame f : hiddenTables)
            f.dispose();
        hiddenTables.clear();

        for (NodeTableFrame f : visibleTables)
            f.dispose();
        visibleTables.clear();

        removeAll();
    }

    public void disposeTable(NodeTableFrame table) {
        if (visibleTables.contains(table)) {
            table.setVisible(false);
            visibleTables.remove(table);
        } else if (hiddenTables.contains(table)) {
            hiddenTables.remove(table);
        } else {
            table.dispose();
            return;
        }
        remove(table);
        table.dispose();
        // select the first of the remaining frames
        setSelectedFrame(getComponentCount() == 0 ? null : getAllFrames()[0]);
        checkScrolling();
    }


    public void updateTable(NodeTableFrame oldTab, NodeTableFrame newTab) {
        // Index taken before disposeTable removes oldTab. It is -1 if oldTab was hidden, and then
        // newTab is appended.
        int i = visibleTables.indexOf(oldTab);
        disposeTable(oldTab);
        addTable(i, newTab);
        newTab.setLocation(oldTab.getLocation());
        checkScrolling();
    }

    public void updateHiddenTable(NodeTableFrame oldTab, NodeTableFrame newTab) {
        int i = hiddenTables.indexOf(oldTab);
        if (!(i >= 0)) return;

        disposeTable(oldTab);
        // newTab is shown by addTable and then hidden again, so it ends up in hiddenTables at
        // oldTab's location.
        addTable(-1, newTab);
        newTab.setLocation(oldTab.getLocation());
        hideTable(newTab);
    }

    /**
     * toggle is ignored here.
     */
    public void showTable(NodeTableFrame table, boolean toggle) {
        showTable(table);
    }

    public void showTable(NodeTableFrame table) {
        showTable(-1, table);
        checkScrolling();
    }

    private void showTable(int index, NodeTableFrame table) {
        if (!hiddenTables.contains(table)) return;

        // Placed while still outside visibleTables, so it is never tested against itself.
        table.setLocation(getVacantLocation(table));
        table.setVisible(true);
        table.revalidate();
        table.repaint();
        hiddenTables.remove(table);
        if (index >= 0)
            visibleTables.add(index, table);
        else
            visibleTables.add(table);
    }

    public void arrangeTables() {
        // Everything is hidden first, so placement ignores the old positions and refills from the
        // top left in the previous order.
        ArrayList<NodeTableFrame> tables = new ArrayList<>(visibleTables);
        for (NodeTableFrame f : tables)
            hideTable(f);
        for (NodeTableFrame f : tables)
            showTable(-1, f);
        checkScrolling();
    }

    public LinkedList<NodeTableFrame> getVisibleTables() {
        return new LinkedList<>(visibleTables);
    }

    public LinkedList<NodeTableFrame> getHiddenTables() {
        return new LinkedList<>(hiddenTables);
    }

    //---------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------

    /**
     * Finds a vacant location for a node table.
     * The table is first shrunk to the width of the parent and to at most
     * MAX_TABLE_HEIGHT. Candidate rows are then tried from the top, starting at y = 0
     * and continuing with the bottom edges of the visible tables
     * (see {@link TablePanel#minYGreaterThan(int)}); within a row, candidate x positions
     * are taken from {@link TablePanel#minX(int)} and {@link TablePanel#nextX(int, int)},
     * and each is checked with {@link TablePanel#tableFits(NodeTableFrame, int, int)}.
     *
     * @param table
     * @return location point to place the table at
     */
    private Point getVacantLocation(NodeTableFrame table) {
        int x = 0, y = 0;
        int lastY = 0;
        int w = table.getParent().getWidth();            // width of the parent container

        // Example: with a 400-wide parent, a preferred size of 520x90 becomes 400x90 and 300x200
        // becomes 300x150.
        boolean addWidth = 0 < table.getPreferredSize().width - w; // if the preferred width is greater than the parent width
        boolean addHeight = 0 < table.getPreferredSize().height - MAX_TABLE_HEIGHT; // or if the preferred height is greater than maximal allowed

        if (addWidth || addHeight) {
            int tableWidth = addWidth ? w : table.getPreferredSize().width;     // then limit the table width to the parent width
            int tableHeight = addHeight ? MAX_TABLE_HEIGHT : table.getPreferredSize().height;   // and the table height to the maximal height
            table.reshape(table.getX(), table.getY(), tableWidth, tableHeight);   //reshapes the table
        }

        // Rows end when minYGreaterThan finds no bottom edge below y. The fallback then uses the
        // last row tried.
        while (y < Integer.MAX_VALUE) {
            x = minX(y);
            while (x < Integer.MAX_VALUE && x + table.getWidth() < w) {
                if (tableFits(table, x, y)) return new Point(x, y);
                x = nextX(x, y);
            }
            lastY = y;
            y = minYGreaterThan(y);
        }

        return new Point(0, lastY); // we could not place the table properly, it will overlap
    }

    private int minYGreaterThan(int y) {
        // Smallest bottom edge strictly below y, or Integer.MAX_VALUE to end the search.
        if (visibleTables.size() == 0) return Integer.MAX_VALUE;
        int min = Integer.MAX_VALUE;

        for (NodeTableFrame tab : visibleTables) {
            final int h = tab.getY() + tab.getHeight();
            if (h > y && h < min) min = h;
        }
        return min;
    }

    private int minX(int y) {
        // if there are no other tables, then the lowest x value is 0
        if (visibleTables.size() == 0) return 0;

        // if y is zero, we take the larger of 0 and the largest right border for
        // all tables in the vicinity of zero.
        if (y == 0) {
            int lowestX = 0;
            for (NodeTableFrame tab : visibleTables) {
                if (tab.inVicinityOfY(y))
                    lowestX = Math.max(lowestX, tab.getX() + tab.getWidth());
            }
            return lowestX;
        }

        // otherwise we take the min of the left borders for all tables immediately above y
        int lowestX = Integer.MAX_VALUE;
        for (NodeTableFrame tab : visibleTables) {
            if (tab.inVicinityOfY(y - tab.getHeight()))
                lowestX = Math.min(lowestX, tab.getX());
        }

        return lowestX;
    }

    private int nextX(int x, int y) {
        // Right edge of the first matching table in visibleTables order. Integer.MAX_VALUE ends
        // the row.
        for (NodeTableFrame tab : visibleTables) {
            if (tab.inVicinityOf(x, y)) return tab.getX() + tab.getWidth();
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Reused for every candidate, so it is valid only inside tableFits.
     */
    private Rectangle tableRect = new Rectangle();

    private boolean tableFits(NodeTableFrame table, int x, int y) {
        if (x + table.getWidth() > table.getParent().getWidth()) return false;

        tableRect.setBounds(x, y, table.getWidth(), table.getHeight());
        // Rectangle.intersects ignores shared edges, so tables may abut.
        for (NodeTableFrame tab : visibleTables)
            if (tableRect.intersects(getTableRect(tab))) return false;

        return true;
    }

    private Rectangle getTableRect(NodeTableFrame table) {
        return new Rectangle(table.getX(), table.getY(), table.getWidth(), table.getHeight());
    }

    /**
     * The preferred size is the bounding box from the origin. For example, tables ending at
     * (300,120) and (180,260) give 300x260, which the scroll pane scrolls over.
     */
    public void checkScrolling() {
        setTablesSize();
        setPreferredSize(tablesSize);
        revalidate();
    }

    private void setTablesSize() {
        int w = 0;
        int h = 0;
        for (NodeTableFrame f : visibleTables) {
            w = Math.max(w, f.getX() + f.getWidth());
            h = Math.max(h, f.getY() + f.getHeight());
        }
        tablesSize.setSize(w, h);
    }

    public void setMaxTableWidth(int val, boolean updateCPTs) {
        // Copies are iterated, so list changes made during a node update do not disturb the loop.
        ArrayList<NodeTableFrame> tables = new ArrayList<>(visibleTables);
        ArrayList<NodeTableFrame> hiddenTbls = new ArrayList<>(hiddenTables);

        for (NodeTableFrame f : tables) {
            // Only tables whose right edge passes val are rebuilt, hidden ones included.
            if (f.getX() + f.getWidth() > val) {
                try {
                    f.getNode().updateTable(updateCPTs);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
            }
        }
        for (NodeTableFrame f : hiddenTbls) {
            if (f.getX() + f.getWidth() > val) {
                try {
                    f.getNode().updateTable(updateCPTs);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
            }
        }
    }

    /**
     * addTable ignores tables already known, and showTable then places the tables of vis one by
     * one in list order.
     */
    public void update(LinkedList<NodeTableFrame> vis, LinkedList<NodeTableFrame> hid) throws ExceptionGarveren {
        // hide all tables first
        while (visibleTables.size() > 0)
            hideTable(visibleTables.get(0));

        // now add all tables in the right order
        for (NodeTableFrame tab : vis) {
            tab.restoreTable();
            addTable(false, tab);
            showTable(tab);
        }

        for (NodeTableFrame tab : hid) {
            tab.restoreTable();
            addTable(false, tab);
        }
    }

    public boolean isTableVisible(NodeTableFrame table) {
        return visibleTables.contains(table);
    }

} // TablePanel
