/*
 * Maps the header of a node's table onto a Swing column model, where each full column is one
 * configuration of the node's discrete parents and the full count is the product of their state
 * counts. A window that starts at the full index in position shows as many columns as fit in the
 * stored width, and a range of columns can be collapsed so that it shows as one narrow column.
 * Each rebuild goes through createRoot, which recomputes the stride array, the visible count and
 * the view-to-full index map before it builds the header tree. Collapse and expand calls do
 * nothing until setNode has given a node. Registered listeners are told of collapses and
 * expansions, and the selection model stores anchor and lead as full indices.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A table column model for displaying the configurations of a discrete node.
 */
public class NodeTableColumnModel extends DefaultTableColumnModel {

    /**
     * A half-open range [leftIndex; rightIndex) of full columns, collapsed at a header depth.
     * equals counts two ranges at the same depth as equal when either one contains the other, so
     * LinkedList.remove finds a stored entry from any range nested with it.
     */
    static class Collapse {
        int leftIndex, rightIndex, depth;

        public Collapse(int leftIndex, int rightIndex, int depth) {
            this.leftIndex = leftIndex;
            this.rightIndex = rightIndex;
            this.depth = depth;
        }

        @Override
        public boolean equals(final Object other) {
            if (!(other instanceof Collapse)) {
                return false;
            }
            Collapse c = (Collapse) other;
            // Example: [2; 6) at depth 1 equals [3; 5) and [0; 8) at depth 1, but not [4; 8) at
            // depth 1, which only overlaps, and not [2; 6) at depth 2.
            return c.depth == this.depth && ((c.rightIndex <= this.rightIndex && c.leftIndex >= this.leftIndex) || (c.rightIndex >= this.rightIndex && c.leftIndex <= this.leftIndex));
        }

        @Override
        public String toString() {
            return "[" + leftIndex + "; " + rightIndex + ") at " + depth;
        }

        @Override
        public Object clone() {
            return new Collapse(leftIndex, rightIndex, depth);
        }
    }

    /**
     * Holds every requested collapse in request order, plus collapseSum, which lists only the
     * outermost ranges in left-to-right order. The position queries read only the sum, and most of
     * them stop scanning once they pass the column asked about, relying on that order.
     */
    class CollapseList extends LinkedList<Collapse> {
        private LinkedList<Collapse> collapseSum;
        /**
         * Width charged by getMaxPosition for each expanded column while it walks past collapsed
         * ranges; starts at the shared default and setPreferredWidth can replace it.
         */
        private int PREFERRED_WIDTH = NodeTableColumn.PREFERRED_WIDTH;

        public CollapseList() {
            collapseSum = new LinkedList<>();
        
        }

        protected void setPreferredWidth(int width) {
            PREFERRED_WIDTH = width;
        }

        @Override
        public boolean add(Collapse e) {
            boolean result = super.add(e);
            if (result) {
                // The sum gets a copy, so merging in addToSum never alters the entry stored in
                // this list.
                addToSum((Collapse) e.clone());
            }
            return result;
        }

        /**
         * Overloads rather than overrides remove(Object), so it runs only when the argument's
         * static type is Collapse. The list drops the first entry equal to c, that is nested with
         * c at the same depth, and the sum is then rebuilt around c's span.
         */
        public boolean remove(Collapse c) {
            boolean result = super.remove(c);
            if (result) {
                removeFromSum(c);
            }
            return result;
        }

        public boolean canCollapse(Collapse c) {
            Iterator iter = iterator();
            while (iter.hasNext()) {
                Collapse current = (Collapse) iter.next();
                // A listed range that covers c at a greater depth blocks it. Example: with [0; 8)
                // at depth 2 listed, [2; 4) at depth 1 cannot collapse, but [2; 4) at depth 3 can.
                if (current.leftIndex <= c.leftIndex && current.rightIndex >= c.rightIndex && current.depth > c.depth) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Removes the sum entries that other contains, skips other when an existing entry already
         * contains it, and otherwise inserts it before the first entry that starts at or past its
         * right end. Example: sum [0; 4), [8; 12) with other [4; 8) stops at [8; 12), steps back
         * over it and inserts, giving [0; 4), [4; 8), [8; 12).
         */
        private void addToSum(Collapse other) {
            boolean finished = false, exclude = false;
            ListIterator iter = collapseSum.listIterator();
            while (iter.hasNext() && !finished) {
                Collapse c = (Collapse) iter.next();
                finished = c.leftIndex >= other.rightIndex;
                exclude = exclude || (c.leftIndex <= other.leftIndex && c.rightIndex >= other.rightIndex);
                if (other.leftIndex <= c.leftIndex && other.rightIndex >= c.rightIndex) {
                    iter.remove();
                    other.leftIndex = Math.min(c.leftIndex, other.leftIndex);
                    other.rightIndex = Math.max(c.rightIndex, other.rightIndex);
                }
            }
            // The loop has already consumed the entry that ended it, so stepping back puts the
            // insertion point before that entry instead of after it.
            if (finished && iter.hasPrevious()) {
                iter.previous();
            }
            if (!exclude) {
                iter.add(other);
            }
        }

        /**
         * Removes the first sum entry that covers other, then re-adds every listed range inside
         * the removed span, so ranges that were hidden under it show in the sum again. Example:
         * with [0; 8) and [2; 4) listed and a sum of [0; 8), removing [0; 8) leaves a sum of [2;
         * 4).
         */
        private void removeFromSum(Collapse other) {
            Collapse last = null;
            ListIterator iter = collapseSum.listIterator();
            while (iter.hasNext()) {
                last = (Collapse) iter.next();
                if (last.leftIndex <= other.leftIndex && (last.rightIndex >= other.rightIndex)) {
                    break;
                }
            }
            // Also catches the loop running out without a break, where last is the final entry but
            // does not cover other; the sum is then left unchanged.
            if (last == null || last.leftIndex > other.leftIndex || (last.rightIndex < other.rightIndex)) {
                return;
            }
            iter.remove();
            Iterator iter1 = iterator();
            while (iter1.hasNext()) {
                Collapse c = (Collapse) iter1.next();
                if ((c.leftIndex >= last.leftIndex) && (c.rightIndex <= last.rightIndex)) {
                    addToSum(c);
                }
            }
        }

        /**
         * Because the sum is ordered, the first range that ends past the index decides: if it does
         * not contain the index, no later range can.
         */
        public boolean isColumnCollapsed(int columnIndex) {
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse c = (Collapse) iter.next();
                if (c.leftIndex <= columnIndex && c.rightIndex > columnIndex) {
                    return true;
                }
                if (c.rightIndex > columnIndex) {
                    return false;
                }
            }
            return false;
        }

        /**
         * Turns a view index into a full index by adding, for each collapsed range that starts
         * before it, the columns that range hides. Example with a sum of [2; 5): view 1 gives 1,
         * view 2 gives 2 (the collapsed column), and view 3 becomes 3 + 2 = 5.
         */
        public int getViewPosition(int columnIndex) {
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse c = (Collapse) iter.next();
                if (c.leftIndex < columnIndex) {
                    columnIndex += (c.rightIndex - c.leftIndex) - 1;
                }
                if (c.leftIndex == columnIndex || c.rightIndex > columnIndex) {
                    return columnIndex;
                }
            }
            return columnIndex;
        }

        /**
         * True when a merged range at the same or a greater depth covers all of c; the scan ends
         * at the first range that reaches past c's left edge.
         */
        public boolean isCollapsed(Collapse c) {
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse current = (Collapse) iter.next();
                if (current.depth >= c.depth && current.leftIndex <= c.leftIndex && current.rightIndex >= c.rightIndex) {
                    return true;
                }
                if (current.rightIndex > c.leftIndex) {
                    return false;
                }
            }
            return false;
        }

        /**
         * Returns the full index of the next view column: the right end of the range that holds
         * startColumn, or else startColumn + 1. Example with a sum of [2; 5): 3 gives 5 and 6
         * gives 7.
         */
        public int getNextVisible(int startColumn) {
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse c = (Collapse) iter.next();

                if (c.leftIndex <= startColumn && c.rightIndex > startColumn) {
                    return c.rightIndex;
                }
                if (c.leftIndex >= startColumn) {
                    break;
                }
            }
            return startColumn + 1;
        }

        /**
         * Builds the view-to-full map for a window that starts at full index viewPosition, with
         * one entry per view column and at most visibleColumns entries. Example: a sum of [1; 4),
         * viewPosition 0 and three visible columns give 0, 1, 4, where 1 stands for the whole
         * collapsed range.
         */
        public int[] getTransformArray(NodeTableColumnModel model, int viewPosition, int visibleColumns) {
            int current = 0;
            int newCurrent = viewPosition;
            int filled = 0;
            int[] arr = new int[model.getFullColumnCount() + 1];
            while (current < visibleColumns && newCurrent <= model.getFullColumnCount()) {
                arr[filled++] = newCurrent;
                if (isColumnCollapsed(newCurrent)) {
                    newCurrent = getNextVisible(newCurrent);
                } else {
                    newCurrent += 1;
                }
            }
            int[] _arr = new int[filled];
            for (int i = 0; i < _arr.length; i++) {
                _arr[i] = arr[i];
            }
            return _arr;
        }

        /**
         * Each merged range shows as one column, so it takes its width minus one off the full
         * count. Example: 8 columns with a sum of [2; 5) give 8 - 2 = 6.
         */
        public int getColumnCount(int fullCount) {
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse c = (Collapse) iter.next();
                fullCount = fullCount - ((c.rightIndex - 1) - c.leftIndex);
            }
            return fullCount;
        }

        /**
         * Each merged range trades its full width for one COLLAPSED_WIDTH. Example: 10 columns of
         * width 60 with a sum of [2; 5) give 600 - (180 - COLLAPSED_WIDTH).
         */
        public int getMaxWidth(int realCount, int preferredWidth) {
            int maxWidth = realCount * preferredWidth;
            Iterator iter = collapseSum.iterator();
            while (iter.hasNext()) {
                Collapse c = (Collapse) iter.next();
                maxWidth = maxWidth - ((c.rightIndex - c.leftIndex) * preferredWidth - NodeTableColumn.COLLAPSED_WIDTH);
            }
            return maxWidth;
        }

        /**
         * Finds the leftmost window start that still lets the columns up to realCount fill width.
         * It walks the sum from right to left, charging a preferred width per expanded column and
         * COLLAPSED_WIDTH per range, and moves position left only while the total fits. Example:
         * no collapses, 10 columns and a width of 3 preferred widths give 7, so columns 7, 8 and 9
         * fill the view. The result is never below 0.
         */
        public int getMaxPosition(int realCount, int width) {
            int position = realCount;
            int currentWidth = 0;
            ListIterator iter = collapseSum.listIterator(collapseSum.size());
            while (iter.hasPrevious()) {
                Collapse c = (Collapse) iter.previous();
                while (position > c.rightIndex && currentWidth <= width) {
                    currentWidth += PREFERRED_WIDTH;
                    if (currentWidth <= width) {
                        position = position - 1;
                    }
                }
                currentWidth += NodeTableColumn.COLLAPSED_WIDTH;
                if (currentWidth <= width) {
                    position = c.leftIndex;
                }
            }
            while (currentWidth <= width) {
                currentWidth += NodeTableColumn.PREFERRED_WIDTH;
                if (currentWidth <= width) {
                    position = position - 1;
                }
            }
            return Math.max(0, position);
        }
    }

    /**
     * columnCollapsing is fired before a collapse is recorded, and columnCollapsed after the
     * header tree has been rebuilt.
     */
    public static interface ColumnStateListener extends EventListener {
        public void columnCollapsing(int columnIndex);

        public void columnCollapsed(int columnIndex);

        public void columnExpanded(int columnIndex);

        public void columnResized();
    }

    /**
     * Root of the header column tree; createRoot rebuilds it when the node, the position or the
     * collapses change, and when the visible count changes.
     */
    NodeTableColumn root;

    int columnCount;

    /**
     * Maps each view column index to the full column index it shows. getColumn reads it, and
     * getLastVisibleColumnIndex takes the window's end from its last entry.
     */
    int[] transformArray;

    /**
     * Full index of the first column in the window. setAvailableWidth clamps it so the window
     * starts no further right than needed to fill the width.
     */
    int position = 0;

    int width;

    /**
     * Per-column width that calculateVisibleColumns uses once customWidthSet is true; that method
     * also overwrites it with the width divided by the visible count.
     */
    int customWidth = NodeTableColumn.PREFERRED_WIDTH;

    boolean customWidthSet = false;

    int visibleColumns = 0;

    LinkedList<ColumnStateListener> columnStateListeners;

    CollapseList collapsedColumns;

    /**
     * Strides from buildCellWidthArray: entry i is the product of the state counts of the discrete
     * parents from i on, the last entry is 1, and entry 0 is the full column count.
     */
    int[] cellWidths;

    Node node = null;

    protected int[] actualCellWidth;

    public NodeTableColumnModel() {
        super();
        columnStateListeners = new LinkedList<>();
        collapsedColumns = new CollapseList();
    }

    @Override
    protected ListSelectionModel createSelectionModel() {
        return new NodeTableSelectionModel();
    }

    /**
     * True when the selection model's own anchor, a view index, is not negative.
     */
    protected boolean hasAnchor() {
        return ((NodeTableSelectionModel) getSelectionModel()).hasAnchor();
    }

    public Node getNode() {
        return node;
    }

    /**
     * Replaces the node and restarts the window at full column 0. Once createRoot has built the
     * tree, the view map is reset to the identity over columnCount entries, and visibleColumns
     * takes that count.
     */
    public void setNode(final Node value) throws ExceptionGarveren {
        node = value;
        position = 0;
        root = this.createRoot(value);
        if (root != null) {
            columnCount = root.index(0);
        } else {
            columnCount = 0;
        }
        transformArray = new int[columnCount];
        for (int i = 0; i < transformArray.length; i++) {
            transformArray[i] = i;
        }
        visibleColumns = columnCount;
    }

    /**
     * Takes the table's nodes for decision, chance, utility and discrete function nodes, or an
     * empty list when the node is a FunctionNode, and drops the node itself. The strides, the
     * visible count and the view map are computed first, because the NodeTableColumn constructor
     * takes the strides and the window end derived from them.
     */
    NodeTableColumn createRoot(final Node node) throws ExceptionGarveren {
        NodeList nl = null;
        if (node instanceof DiscreteDecisionNode) {
            nl = node.getTable().getNodes();
        }
        if ((node instanceof DiscreteChanceNode) || (node instanceof ContinuousChanceNode) ||
            (node instanceof UtilityNode) || (node instanceof DiscreteFunctionNode)) {
            nl = node.getTable().getNodes();
        }
        if (node instanceof FunctionNode) {
            nl = new NodeList();
        }
        if (nl != null) {
            nl.remove(node);
        }
        cellWidths = buildCellWidthArray(nl);
        visibleColumns = calculateVisibleColumns();
        if (visibleColumns == 0){
            return null;
        }
        transformArray = collapsedColumns.getTransformArray(this, position, visibleColumns);

        // continuous parents get no header columns
        ListIterator iter = nl.listIterator();
        while (iter.hasNext()) {
            final Node n = (Node) iter.next();
            if (n instanceof  ContinuousChanceNode) iter.remove();
        }

        root = new NodeTableColumn(node, 0, nl, collapsedColumns, 0, 0, position, getLastVisibleColumnIndex(), cellWidths, actualCellWidth);
        return root;
    }

    /**
     * With row false, chains a header column for each discrete node in value, adding each one
     * through the iterator of the column before it; with row true the root gets no columns. One
     * view column is shown, and node is cleared, so collapse and expand calls do nothing.
     */
    public void setNodeList(final NodeList value, final boolean row) throws ExceptionGarveren {
        root = new NodeTableColumn("", null);
        NodeTableColumn c = null;
        if (!row) {
            NodeTableColumn cr = root;

            Iterator it = value.iterator();
            while (it.hasNext()) {
                Node n = (Node) it.next();
                if (n instanceof DiscreteNode) {
                    c = new NodeTableColumn(GarverenGUIUtils.getNodeTitle(n), null);
                    cr.getIterator().add(c);
                    cr = c;
                }
            }
        }
        // Only the last column created becomes resizable.
        if (c != null) {
            c.setResizable(true);
        }
        columnCount = root.index(0);
        transformArray = new int[1];
        transformArray[0] = 0;
        visibleColumns = 1;
        cellWidths = new int[1];
        cellWidths[0] = 1;
        node = null;
    }

    public void addColumnStateListener(final ColumnStateListener listener) {
        columnStateListeners.add(listener);
    }

    public void removeColumnStateListener(final ColumnStateListener listener) {
        columnStateListeners.remove(listener);
    }

    protected void fireColumnCollapsing(final int columnIndex) {
        Iterator iter = columnStateListeners.iterator();
        while (iter.hasNext()) {
            ColumnStateListener listener = (ColumnStateListener) iter.next();
            listener.columnCollapsing(columnIndex);
        }
    }

    protected void fireColumnCollapsed(final int columnIndex) {
        Iterator iter = columnStateListeners.iterator();
        while (iter.hasNext()) {
            ColumnStateListener listener = (ColumnStateListener) iter.next();
            listener.columnCollapsed(columnIndex);
        }
    }

    protected void fireColumnExpanded(final int columnIndex) {
        Iterator iter = columnStateListeners.iterator();
        while (iter.hasNext()) {
            ColumnStateListener listener = (ColumnStateListener) iter.next();
            listener.columnExpanded(columnIndex);
        }
    }

    protected void fireColumnResized() {
        Iterator iter = columnStateListeners.iterator();
        while (iter.hasNext()) {
            ColumnStateListener listener = (ColumnStateListener) iter.next();
            listener.columnResized();
        }
    }

    /**
     * An index outside the map falls back to the first header column instead of throwing.
     */
    @Override
    public TableColumn getColumn(final int columnIndex) {
        TableColumn column = null;
        try {
            column = root.getColumn(transformArray[columnIndex]);
        } catch (final ArrayIndexOutOfBoundsException e) {
            column = root.getColumn(0);
        }
        return column;
    }

    /**
     * The base model counts its registered columns; until there is one, 0 is reported instead of
     * visibleColumns.
     */
    @Override
    public int getColumnCount() {
        if (super.getColumnCount() > 0) {
            return visibleColumns;
        } else {
            return 0;
        }
    }

    /**
     * Example: a custom width of 60 scaled by 1.25 becomes 75. The flag makes
     * calculateVisibleColumns use this width instead of the one based on precision.
     */
    public void scaleCustomWidth(final float zoomLevel) {
        customWidth = Math.round(customWidth * zoomLevel);
        customWidthSet = true;
    }

    public void setCustomWidth(final int width) {
        customWidth = width;
        customWidthSet = true;
    }

    @Override
    public int[] getSelectedColumns() {
        int[] res = null;
        if (getSelectionModel() instanceof NodeTableSelectionModel) {
            NodeTableSelectionModel ntsm = (NodeTableSelectionModel) getSelectionModel();
            int min = Math.min(ntsm.getLead(), ntsm.getAnchor());
            // Returns the contiguous model range between anchor and lead, or an empty array when
            // either of them is unset.
            res = new int[min < 0 ? 0 : 1 + Math.max(ntsm.getLead(), ntsm.getAnchor()) - min];
            // Example: anchor 5 and lead 2 give 2, 3, 4, 5. These are full indices, because the
            // selection model stores them with the window offset added.
            for (int i = 0; i < res.length; i++) {
                res[i] = i + min;
            }
        } else {
            res = super.getSelectedColumns();
        }
        return res;
    }

    /**
     * Number of columns with collapses applied: the full count minus the columns hidden inside
     * merged ranges.
     */
    protected int getTrueColumnCount() {
        if (super.getColumnCount() > 0 && cellWidths != null) {
            return collapsedColumns.getColumnCount(cellWidths[0]);
        } else {
            return 0;
        }
    }

    protected int getFullColumnCount() {
        if (super.getColumnCount() > 0 && cellWidths != null) {
            return cellWidths[0];
        } else {
            return 0;
        }
    }

    @Override
    public Enumeration<TableColumn> getColumns() {
        Vector<TableColumn> result;
        if (root == null) {
            return null;
        } 
        result = new Vector<>(columnCount);
        // The tree fills result with the window's columns, from position up to the exclusive end
        // that getLastVisibleColumnIndex gives.
        root.getColumns(result, position, getLastVisibleColumnIndex());
        return result.elements();
    }

    @Override
    public int getTotalColumnWidth() {
        if (getTrueColumnCount() == 0 || root == null) {
            return 0;
        } else {
            return root.getWidth(position, getLastVisibleColumnIndex());
        }
    }

    /**
     * Width the header would need with every column shown, using the tree's shared width for each
     * expanded column.
     */
    public int getMaxTotalColumnWidth() {
        if (cellWidths == null) {
            return 0;
        }
        int preferredWidth = NodeTableColumn.PREFERRED_WIDTH;
        if (root != null) {
            preferredWidth = root.getSharedWidth();
        }
        return collapsedColumns.getMaxWidth(cellWidths[0], preferredWidth);
    }

    /**
     * Exclusive full-index end of the window, one past the last view column's full index. Example:
     * a map of 0, 1, 4 with three visible columns gives 5. When the map is shorter than the
     * visible count, the count itself is returned.
     */
    protected int getLastVisibleColumnIndex() {
        if (transformArray == null || transformArray.length == 0) {
            return 0;
        }
        if (transformArray.length >= visibleColumns) {
            return transformArray[visibleColumns - 1] + 1;
        } else {
            return visibleColumns;
        }
    }

    public void setColumnWidth(final int newWidth) {
        if (root != null) {
            root.setColumnWidth(newWidth);
        }
    }

    public int getDepth() {
        if (root == null) {
            return 0;
        }
        return root.getDepth();
    }

    protected int[] getCellWidths() {
        return cellWidths;
    }

    public NodeTableColumn getRoot() {
        return root;
    }

    public NodeTableColumn getColumn(final int depth, final int index) {
        return root.getColumn(depth, index);
    }

    public void setViewable(final int depth, final int index, final boolean value) {
        root.getColumn(depth, index).setViewable(value);
        rebuildTransformArray();
    }

    public void setViewable(final NodeTableColumn c, final boolean value) {
        c.setViewable(value);
        rebuildTransformArray();
    }

    /**
     * The collapsing event fires before the range is recorded and the tree is rebuilt, and the
     * collapsed event fires after.
     */
    public void collapseColumn(final NodeTableColumn c) throws ExceptionGarveren {
        if (node == null) {
            return;
        }
        fireColumnCollapsing(c.getModelIndex());
        collapsedColumns.add(c.collapse());
        root = createRoot(node);
        fireColumnCollapsed(c.getModelIndex());
    }



    protected void expandAll() throws ExceptionGarveren {
        completeExpand(root);
    }

    /**
     * Depth-first: a collapsed column is expanded before its children are visited.
     */
    private void completeExpand(final NodeTableColumn column) throws ExceptionGarveren {
        if (column.isCollapsed()) {
            expandColumn(column);
        }
        for (NodeTableColumn column1 : column.children) {
            completeExpand(column1);
        }

    }

    /**
     * Removes the recorded range that matches the column, meaning any range nested with it at the
     * same depth, and rebuilds the tree. Every column of the old tree and of the new one is
     * flagged wasRecentlyCollapsed.
     */
    public void expandColumn(final NodeTableColumn c) throws ExceptionGarveren {
        if (node == null) {
            return;
        }
        collapsedColumns.remove(c.expand());
        setRecentlyCollapsedOnAllChildren(root);
        root = this.createRoot(node);
        setRecentlyCollapsedOnAllChildren(root);
        fireColumnExpanded(c.getModelIndex());
    }

    /**
     * Every slot is set to -1 first, so a slot the tree leaves unfilled shows no column. The
     * tree's return value becomes the column count.
     */
    private void rebuildTransformArray() {
        if (root == null) {
            return;
        }
        for (int i = 0; i < transformArray.length; i++) {
            transformArray[i] = -1;
        }
        columnCount = root.transformColumns(0, transformArray);
    }

    private void setRecentlyCollapsedOnAllChildren(final NodeTableColumn ntc) {
        ntc.wasRecentlyCollapsed = true;
        for (NodeTableColumn column : ntc.children) {
            column.wasRecentlyCollapsed = true;
            setRecentlyCollapsedOnAllChildren(column);
        }
    }

    /**
     * Converts the view index to a full start position, rebuilds the tree, then applies the stored
     * width again, which may clamp the position and share out widths anew. The selection model
     * gets the final offset, so its stored full indices stay on the same columns.
     */
    public void setViewPosition(final int showViewPosition) throws ExceptionGarveren {
        position = collapsedColumns.getViewPosition(showViewPosition);
        root = this.createRoot(node);
        setAvailableWidth(width);
        ((NodeTableSelectionModel) getSelectionModel()).setPosition(position);
    }

    public int getViewPosition() {
        return position;
    }

    public void setVisibleColumns(final int numColumns) {
    }

    public int getVisibleColumns() {
        return visibleColumns;
    }

    /**
     * Stores width, limits position to the start that getMaxPosition allows, recomputes the
     * visible count, and rebuilds the tree only when that count changed. The width left over after
     * the collapsed columns is shared equally by the other columns.
     */
    protected int setAvailableWidth(final int width) throws ExceptionGarveren {
        this.width = width;
        position = Math.min(position, collapsedColumns.getMaxPosition(getFullColumnCount(), width));
        int currentVisible = visibleColumns;
        visibleColumns = calculateVisibleColumns();
        if (visibleColumns != currentVisible) {
            root = this.createRoot(node);
        }
        if (root != null) {
            int colCount = root.getCollapsedColumnCount();
            int visCount = getVisibleColumns();
            if (visCount != colCount) {
                // Example: width 500 with 2 collapsed columns among 6 visible gives (500 - 2 *
                // COLLAPSED_WIDTH) / 4 each. The inequality check above keeps this divisor from
                // being zero.
                int colWidth = (width - colCount * NodeTableColumn.COLLAPSED_WIDTH) / (visCount - colCount);
                root.setColumnWidth(colWidth);
            }
        }
        return visibleColumns;
    }

    /**
     * Counts the columns that fit in width, starting at position. A merged range costs
     * COLLAPSED_WIDTH and counts as one column; an expanded column costs customWidth once set,
     * else precision * 10 + 10. Example: precision 6 and width 300 give 70 per column, so four
     * columns fit (280) and a fifth (350) does not. The result is at least 1, and customWidth
     * becomes width divided by it, 75 here.
     */
    int calculateVisibleColumns() {
        if (cellWidths == null) {
            return 0;
        }
        int numColumns = 0;
        int currentWidth = 0;
        int nextPos = position;
        int precision = 6;
        // Precision comes from the node attribute, then the attribute of its home, then 6. Any
        // exception here, including a null node or an unparsable number, also falls back to 6.
        try {
            String precisionS = node.getAttribute("HR_TablePrecision");
            if (precisionS == null || precisionS.trim().isEmpty()) {
                precisionS = node.getHome().getAttribute("HR_Node_TablePrecision");
            }
            if (precisionS == null || precisionS.trim().isEmpty()) {
                precisionS = "6";
            }
            precision = Integer.parseInt(precisionS);
            // find default number format for states
            String forceDecimalViewS = node.getAttribute("HR_ForceDecimalView");
            if (forceDecimalViewS == null || forceDecimalViewS.trim().length() == 0) {
                forceDecimalViewS = node.getHome().getAttribute("HR_Node_ForceDecimalView");
            }
            final boolean forceDecimalView = "true".equals(forceDecimalViewS);
            // Only the exact string "true" forces decimal view; with it, a negative precision is
            // replaced by 16.
            if (precision < 0 && forceDecimalView) {
                precision = 16;
            }

        } catch (Exception e) {
            precision = 6;
        }

        // The loop also stops at the last full column, so a window near the right edge can hold
        // fewer columns than the width allows.
        while (nextPos < cellWidths[0] && currentWidth <= width) {
            if (collapsedColumns.isColumnCollapsed(nextPos)) {
                currentWidth = currentWidth + NodeTableColumn.COLLAPSED_WIDTH;
                int comeAfterCollapse = collapsedColumns.getNextVisible(nextPos);
                if (currentWidth <= width) {
                    numColumns = numColumns + 1;
                }
                nextPos = comeAfterCollapse;
            } else {
                nextPos = nextPos + 1;
                if (customWidthSet) {
                    currentWidth = currentWidth + customWidth;
                } else {
                    currentWidth = currentWidth + precision * 10 + 10;
                }
                if (currentWidth <= width) {
                    numColumns = numColumns + 1;
                }
            }
        }
        customWidth = width / Math.max(numColumns, 1);
        return Math.max(numColumns, 1);
    }

    /**
     * Filled from the right, each entry being the next one times its parent's state count.
     * Example: discrete parents with 2 and 3 states, in that order, give 6, 3, 1. Nodes that are
     * not discrete are skipped, and a list without discrete nodes gives just 1.
     */
    protected int[] buildCellWidthArray(final NodeList nl) throws ExceptionGarveren {
        int size = 0;
        Iterator it = nl.iterator();
        while (it.hasNext()) {
            Node n = (Node) it.next();
            if (n instanceof DiscreteNode) {
                size = size + 1;
            }
        }

        int[] w = new int[size + 1];
        if (w.length == 0) {
            return w;
        }
        w[w.length - 1] = 1;

        if (w.length == 1) {
            return w;
        }
        int i = w.length - 1;
        ListIterator iter = nl.listIterator(nl.size());
        while (iter.hasPrevious()) {

            Node n = (Node) iter.previous();
            if (!(n instanceof DiscreteNode)) {
                continue;
            }
            w[i - 1] = w[i] * ((DiscreteNode) n).getNumberOfStates(); 
            i = i - 1;
        }
        return w;
    }

    private int getColumnWidthRecursively(final int depth, final NodeTableColumn ntc, final int[] w, int width) {
        int currentWidth;
        if (ntc.getDepth() == depth) {
            if (ntc.wasRecentlyCollapsed == true) {
                currentWidth = w[w.length - 1];
            } else {
                currentWidth = ntc.getWidthLen();
            }
            return currentWidth;
        } else if (ntc.children.stream().allMatch(NodeTableColumn::isCollapsed)) {

            return 50;
        } else {
            for (NodeTableColumn c : ntc.children) {
                if (!c.isCollapsed()) {
                    int newCurrentWidth = getColumnWidthRecursively(depth, c, w, width);
                    if (newCurrentWidth <= width) {
                        width = newCurrentWidth;
                    }
                }
            }
        }
        return 50;
    }

    /**
     * True unless a deeper recorded range already covers this column's range.
     */
    public boolean canCollapse(final NodeTableColumn column) {
        return collapsedColumns.canCollapse(new Collapse(column.leftIndex, column.rightIndex, column.depth));
    }

    /**
     * Moves are ignored, so columns keep their configuration order.
     */
    @Override
    public void moveColumn(final int columnIndex, final int newIndex) {
    }

    /**
     * Returns the base model's own column vector, not a copy, so changes to it change the model.
     */
    public Vector<TableColumn> getColumnsVector() {
        return tableColumns;
    }

    /**
     * Adds the window offset to the view indices it receives and keeps anchor and lead as full
     * indices, while the base class still gets view indices. isSelectedIndex adds the offset back,
     * so a selection stays on the same columns when the window scrolls. Example: with position 10,
     * a view anchor of 2 is stored as 12.
     */
    private class NodeTableSelectionModel extends DefaultListSelectionModel {

        /**
         * Lead starts at -1, so getSelectedColumns reports nothing until a selection is made.
         */
        private int anchor = 0, lead = -1, position = 0;

        public void setPosition(final int position) {
            this.position = position;
        }

        public NodeTableSelectionModel() {
        }

        @Override
        public void setAnchorSelectionIndex(final int anchor) {
            this.anchor = anchor + position;
            // A new anchor also moves lead onto it, giving a one-column selection.
            lead = this.anchor;
            super.setAnchorSelectionIndex(anchor);
        }

        @Override
        public void setLeadSelectionIndex(final int lead) {
            this.lead = lead + position;
            super.setLeadSelectionIndex(lead);
        }

        @Override
        public void setSelectionInterval(final int index0, final int index1) {
            anchor = position + index0;
            lead = position + index1;
            super.setSelectionInterval(index0, index1); 
        }

        @Override
        public int getSelectionMode() {
            // Always single-interval, matching the contiguous anchor-to-lead range the model
            // reports.
            return ListSelectionModel.SINGLE_INTERVAL_SELECTION; 
        }

        @Override
        public void clearSelection() {
            anchor = -1;
            lead = -1;
            super.clearSelection();
        }

        @Override
        public boolean isSelectedIndex(final int index) {
            int max = Math.max(lead, anchor), min = Math.min(lead, anchor);
            return (index + position >= min) && (index + position <= max);
        }

        public int getLead() {
            return lead;
        }

        @Override
        public int getAnchorSelectionIndex() {
            // Converts the stored full index back to a view index.
            return anchor - position;       
        }

        /**
         * Reads the base class's view anchor, which is kept apart from the offset-adjusted anchor
         * above.
         */
        protected boolean hasAnchor() {
            return super.getAnchorSelectionIndex() >= 0;
        }

        public int getAnchor() {
            return anchor;
        }
    }
}
