/*
 * Builds and manages a tree of Swing table header columns in which each column stands for one
 * state of a node, and its children are the states of the next node in the list. Only the leaves
 * map to model columns. The constructors build the tree recursively, each consuming the head of a
 * cloned node list. The third constructor also assigns absolute leaf positions from a span array,
 * builds only children that overlap a visible range, and restores collapse flags. index()
 * renumbers leaves depth-first and transformColumns() fills the view-to-model mapping. Width
 * queries sum over leaves, and a collapsed subtree counts as a single narrow column.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.table.TableColumn;

public class NodeTableColumn extends TableColumn {
    /**
     * Same value that transformColumns writes into modelIndex when it meets a collapsed column.
     */
    public static final int COLLAPSED = -10;
    /**
     * Same value given to modelIndex on inner (non-leaf) columns, and returned by getModelIndex
     * for collapsed ones.
     */
    public static final int INVALID = -1;
    protected static int MIN_WIDTH = 30;
    protected static int PREFERRED_WIDTH = 50;
    /**
     * Pixel width reported for any collapsed column, half of MIN_WIDTH, so 30 / 2 = 15.
     */
    protected static int COLLAPSED_WIDTH = MIN_WIDTH / 2;
    protected static int PREFERRED_EXPRESSION_WIDTH = PREFERRED_WIDTH * 2;
    public boolean wasRecentlyCollapsed = false;
    private Node node;
    /**
     * State index shown in the header; a negative value yields an empty label, and -1 marks the
     * placeholder child of a collapsed column.
     */
    private int state;
    /**
     * Set as columnSpans.length - 1 - level, so with one span per level the leaves get depth 0 and
     * the root the highest depth.
     */
    protected int depth;
    protected int columnIndex;
    /**
     * A count of leaf columns (the span at this level), not pixels.
     */
    protected int columnWidth;
    LinkedList<NodeTableColumn> children;
    boolean collapsed;
    boolean viewable;
    int subColumnCount;
    /**
     * leftIndex and rightIndex form the half-open range of leaf indices this column covers,
     * [leftIndex, rightIndex).
     */
    int leftIndex;
    int rightIndex;
    /**
     * Mapping value computed for this column by transformColumns while it is collapsed.
     */
    int collapsedPosition;
    private boolean resizable;

    /**
     * Builds the column for one state of node, with one child per state of the first remaining
     * node, recursively; for nodes A (2 states) and B (3 states) this gives 2 children with 3
     * leaves each, 6 leaves in all.
     */
    public NodeTableColumn(Node node, int state, NodeList nodes) throws ExceptionGarveren {
        this.resizable = false;
        this.headerValue = null;
        this.children = new LinkedList();
        this.minWidth = MIN_WIDTH;
        this.collapsed = false;
        this.viewable = true;
        this.node = node;
        this.state = state;
        if (nodes == null || nodes.size() == 0) {
            return;
        }

        // Cloning keeps the caller's list intact; siblings share the same remaining list and each
        // clones it again before removing its head.
        NodeList remaining = (NodeList)nodes.clone();
        Node childNode = remaining.remove(0);
        int stateCount;
        // Only these three discrete kinds get children, so any other node type ends the tree here
        // even if more nodes follow.
        if (childNode instanceof DiscreteChanceNode || childNode instanceof DiscreteFunctionNode || childNode instanceof DiscreteDecisionNode) {
            stateCount = ((DiscreteNode)childNode).getNumberOfStates();

            for(int childState = 0; childState < stateCount; ++childState) {
                this.children.add(new NodeTableColumn(childNode, childState, remaining));
            }
        }

    }

    /**
     * Root variant with a fixed header value and no node; it expands any DiscreteNode, not just
     * the three kinds accepted above.
     */
    public NodeTableColumn(Object headerValue, NodeList nodes) throws ExceptionGarveren {
        this.resizable = false;
        this.headerValue = null;
        this.children = new LinkedList();
        this.minWidth = MIN_WIDTH;
        this.collapsed = false;
        this.viewable = true;
        this.headerValue = headerValue;
        if (nodes == null || nodes.size() == 0) {
            return;
        }

        NodeList remaining = (NodeList)nodes.clone();
        Node childNode = remaining.remove(0);
        if (childNode instanceof DiscreteNode) {
            int stateCount = ((DiscreteNode)childNode).getNumberOfStates();

            for(int childState = 0; childState < stateCount; ++childState) {
                this.children.add(new NodeTableColumn(childNode, childState, remaining));
            }
        }

    }

    /**
     * Builds a positioned subtree, where columnSpans[level] is the number of leaves under one
     * column at that level; with spans {6,3,1} the level-1 children start at 0 and 3 and the
     * leaves get 0..5.
     */
    public NodeTableColumn(Node node, int state, NodeList nodes, NodeTableColumnModel.CollapseList collapseList, int level, int columnIndex, int firstColumn, int lastColumn, int[] columnSpans, int[] columnData) throws ExceptionGarveren {
        this.resizable = false;
        this.headerValue = null;
        this.node = node;
        this.state = state;
        this.depth = columnSpans.length - 1 - level;
        this.columnIndex = columnIndex;
        this.columnWidth = columnSpans[level];
        this.children = new LinkedList();
        // The width field is set directly because the setWidth override ignores its argument.
        this.width = PREFERRED_WIDTH;
        this.minWidth = MIN_WIDTH;
        this.minWidth = MIN_WIDTH;
        this.viewable = true;
        if (nodes != null && nodes.size() != 0) {
            this.modelIndex = -1;
            this.leftIndex = columnIndex;
            this.rightIndex = columnIndex + columnSpans[level];
            this.subColumnCount = columnSpans[level];
            // Collapse state is looked up by range and depth, so a rebuilt tree keeps the columns
            // the list records as collapsed.
            this.collapsed = collapseList.isCollapsed(new NodeTableColumnModel.Collapse(this.leftIndex, this.rightIndex, this.depth));
            NodeList remaining = (NodeList)nodes.clone();
            Node childNode = remaining.remove(0);
            int position = columnIndex;
            if (childNode instanceof DiscreteNode) {
                int childCount = 1;
                // A collapsed column builds just one child in place of one per state.
                if (!this.collapsed) {
                    childCount = ((DiscreteNode)childNode).getNumberOfStates();
                }

                for(int childIndex = 0; childIndex < childCount; ++childIndex) {
                    // only build children that overlap the visible column range
                    if (position + columnSpans[level + 1] > firstColumn && position < lastColumn) {
                        // Decision nodes keep the real state index even when collapsed; other
                        // nodes get -1, which renders with no state label.
                        int childState;
                        if (childNode instanceof DiscreteDecisionNode) {
                            childState = childIndex;
                        } else if (this.collapsed) {
                            childState = -1;
                        } else {
                            childState = childIndex;
                        }

                        this.children.add(new NodeTableColumn(childNode, childState, remaining, collapseList, level + 1, position, firstColumn, lastColumn, columnSpans, columnData));
                    }

                    // Position advances even for skipped children, so built columns keep absolute
                    // indices and the skipped ones simply leave gaps.
                    position += columnSpans[level + 1];
                }
            }

        } else {
            this.subColumnCount = 0;
            // A leaf's model index is its absolute position.
            this.modelIndex = columnIndex;
            this.leftIndex = this.modelIndex;
            this.rightIndex = this.leftIndex + 1;
            this.collapsed = collapseList.isCollapsed(new NodeTableColumnModel.Collapse(this.leftIndex, this.rightIndex, this.depth));
        }
    }

    /**
     * An explicit header value wins; otherwise the label is the state name, taken from the master
     * node when there is one, with a collapsed suffix added, and any exception gives the error
     * string.
     */
    public Object getHeaderValue() {
        if (this.headerValue != null) {
            return this.headerValue;
        } else {
            try {
                String label = "";
                if (this.node.getMaster() != null && this.state >= 0) {
                    label = GarverenGUIUtils.getNodeStateLabel(this.node.getMaster(), this.state);
                } else if (this.state >= 0) {
                    label = GarverenGUIUtils.getNodeStateLabel(this.node, this.state);
                }

                if (this.collapsed) {
                    label = label + "(" + GarverenGUIConstants.get("COLUMN_Collapsed") + ")";
                }

                return label;
            } catch (Exception e) {
                return GarverenGUIConstants.get("str_error");
            }
        }
    }

    public int getModelIndex() {
        // Collapsed columns report -1 so they match no model column.
        return this.isCollapsed() ? -1 : this.modelIndex;
    }

    public int getDepth() {
        return this.depth;
    }

    /**
     * Counts topmost collapsed columns only: a collapsed column counts as 1 and its subtree is not
     * visited, and an uncollapsed leaf counts as 0.
     */
    public int getCollapsedColumnCount() {
        if (this.isCollapsed()) {
            return 1;
        } else if (this.modelIndex >= 0) {
            return 0;
        } else {
            int count = 0;

            NodeTableColumn child;
            for(Iterator iterator = this.children.iterator(); iterator.hasNext(); count += child.getCollapsedColumnCount()) {
                child = (NodeTableColumn)iterator.next();
            }

            return count;
        }
    }

    /**
     * A collapsed column gives 15 whatever its size; inner columns sum their children, so three
     * 50-pixel leaves give 150.
     */
    public int getColumnWidth() {
        if (this.isCollapsed()) {
            return COLLAPSED_WIDTH;
        } else if (this.modelIndex >= 0) {
            return this.getWidth();
        } else {
            int total = 0;

            NodeTableColumn child;
            for(Iterator iterator = this.children.iterator(); iterator.hasNext(); total += child.getColumnWidth()) {
                child = (NodeTableColumn)iterator.next();
            }

            return total;
        }
    }

    /**
     * The range is ignored; the result is the whole column width.
     */
    public int getWidth(int from, int to) {
        return this.getColumnWidth();
    }

    /**
     * Inner columns return 0, so only leaves and collapsed columns add to a sum over getWidth.
     */
    public int getWidth() {
        if (!this.viewable) {
            return 0;
        } else if (this.collapsed) {
            return COLLAPSED_WIDTH;
        } else {
            return this.modelIndex >= 0 ? this.width : 0;
        }
    }

    /**
     * Raw width field, ignoring the viewable and collapsed flags.
     */
    public int getWidthLen() {
        return this.width;
    }

    /**
     * Unlike getColumnWidth, this tests only for children, so a collapsed inner column still sums
     * its children's widths rather than reporting 15.
     */
    public int getTotalWidth() {
        int total = 0;
        if (this.children.size() > 0) {
            NodeTableColumn child;
            for(Iterator iterator = this.children.iterator(); iterator.hasNext(); total += child.getTotalWidth()) {
                child = (NodeTableColumn)iterator.next();
            }
        } else {
            total = this.getWidth();
        }

        return total;
    }

    /**
     * Values below minWidth are ignored for the whole subtree; otherwise every descendant gets the
     * same value, so setting 80 on a column over three leaves makes its getColumnWidth 240.
     */
    public void setColumnWidth(int width) {
        if (width >= this.minWidth) {
            this.width = width;
            if (this.children != null) {
                NodeTableColumn child;
                for(Iterator iterator = this.children.iterator(); iterator.hasNext(); child.setColumnWidth(width)) {
                    child = (NodeTableColumn)iterator.next();
                }
            }

        }
    }

    public int getSharedWidth() {
        return this.width;
    }

    /**
     * sizeToFit, setWidth and setPreferredWidth are empty overrides, so Swing's own sizing calls
     * leave width unchanged.
     */
    public void sizeToFit() {
    }

    public void setWidth(int width) {
    }

    public void setPreferredWidth(int width) {
    }

    /**
     * Returns the leaf with this model index, or the topmost collapsed column whose range contains
     * it; null when the index falls outside [leftIndex, rightIndex) or no child matches.
     */
    public TableColumn getColumn(int index) {
        if (this.modelIndex == index) {
            return this;
        } else if (index >= this.leftIndex && index < this.rightIndex) {
            if (this.isCollapsed()) {
                return this;
            } else {
                Iterator iterator = this.children.iterator();

                TableColumn found;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    NodeTableColumn child = (NodeTableColumn)iterator.next();
                    found = child.getColumn(index);
                } while(found == null);

                return found;
            }
        } else {
            return null;
        }
    }

    /**
     * Level 0 returns the child at index; deeper levels try each child in turn, subtracting that
     * child's child count so index runs across the whole level.
     */
    public NodeTableColumn getColumn(int index, int level) {
        if (index >= this.children.size()) {
            return null;
        } else if (this.isCollapsed()) {
            return this;
        } else if (level == 0) {
            return this.children.get(index);
        } else {
            Iterator iterator = this.children.iterator();

            NodeTableColumn found;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                NodeTableColumn child = (NodeTableColumn)iterator.next();
                found = child.getColumn(index, level - 1);
                if (found != null) {
                    return found;
                }

                index -= child.getChildCount();
            } while(found == null);

            return found;
        }
    }

    /**
     * Appends viewable leaves whose model index lies in [from, to]; inner columns (negative model
     * index) are always descended into, and a non-viewable column drops its whole subtree.
     */
    public Vector<TableColumn> getColumns(Vector<TableColumn> columns, int from, int to) {
        if ((this.modelIndex < 0 || from <= this.modelIndex) && this.viewable && this.modelIndex <= to) {
            if (!this.viewable) {
                return columns;
            } else if (this.modelIndex >= 0) {
                columns.add(this);
                return columns;
            } else {
                Iterator iterator = this.children.iterator();

                while(iterator.hasNext()) {
                    NodeTableColumn child = (NodeTableColumn)iterator.next();
                    columns = child.getColumns(columns, from, to);
                }

                return columns;
            }
        } else {
            return columns;
        }
    }

    public ListIterator<NodeTableColumn> getIterator() {
        return this.children.listIterator();
    }

    public int getChildCount() {
        return this.children.size();
    }

    public int getColumnCount() {
        return this.subColumnCount;
    }

    /**
     * Renumbers leaves depth-first from leftIndex and returns the next free index; for a root over
     * two 3-leaf children, index(0) gives leaves 0..5, children [0,3) and [3,6), root [0,6), and
     * returns 6.
     */
    public int index(int leftIndex) {
        Iterator iterator;
        if (this.children.size() == 0) {
            this.subColumnCount = 0;
            this.modelIndex = leftIndex++;
            this.leftIndex = this.modelIndex;
            this.rightIndex = this.modelIndex + 1;
        } else {
            this.modelIndex = -1;
            this.leftIndex = leftIndex;

            NodeTableColumn child;
            for(iterator = this.children.iterator(); iterator.hasNext(); leftIndex = child.index(leftIndex)) {
                child = (NodeTableColumn)iterator.next();
            }

            this.rightIndex = leftIndex;
            this.subColumnCount = this.rightIndex - this.leftIndex;
        }

        return leftIndex;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isResizable() {
        return this.resizable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    public boolean isViewable() {
        return this.viewable;
    }

    /**
     * Returns the range-and-depth key, the same shape the positioned constructor passes to
     * isCollapsed.
     */
    protected NodeTableColumnModel.Collapse collapse() {
        this.collapsed = true;
        return new NodeTableColumnModel.Collapse(this.leftIndex, this.rightIndex, this.depth);
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public NodeTableColumnModel.Collapse expand() {
        this.collapsed = false;
        return new NodeTableColumnModel.Collapse(this.leftIndex, this.rightIndex, this.depth);
    }

    // Fills the mapping from view position to model index, returning the next free view position.
    public int transformColumns(int position, int[] mapping) {
        // A non-viewable subtree takes no view position.
        if (!this.viewable) {
            return position;
        } else {
            NodeTableColumn child;
            if (this.collapsed) {
                // A collapsed column takes one view position, whose value comes from the nearest
                // earlier filled entry.
                this.collapsedPosition = this.getTransformPositionFor(position, mapping);
                mapping[position] = this.collapsedPosition;
                this.modelIndex = -10;
                return position + 1;
            } else if (this.modelIndex >= 0) {
                mapping[position] = this.modelIndex;
                return position + 1;
            } else {
                // Inner columns chain the position through their children in order, so leaves fill
                // consecutive slots.
                this.modelIndex = -1;

                for(Iterator iterator = this.children.iterator(); iterator.hasNext(); position = child.transformColumns(position, mapping)) {
                    child = (NodeTableColumn)iterator.next();
                }

                return position;
            }
        }
    }

    /**
     * Scans down from position itself for the first entry above zero and offsets from it; with
     * mapping 0,1,2 filled and 0 at slot 3, position 3 gives 2 + 1 = 3. A stored 0 counts as
     * unfilled, and position is returned if nothing is found.
     */
    private int getTransformPositionFor(int position, int[] mapping) {
        int previous = 0;

        for(previous = position; previous > 0; --previous) {
            if (mapping[previous] > 0) {
                return mapping[previous] + (position - previous);
            }
        }

        return position;
    }

    /**
     * Collects columns of uncollapsed subtrees whose node has hard evidence (evidence but no
     * likelihood) and whose entered finding for this state is below 1; a collected column's
     * children are not visited, and nothing is collapsed here.
     */
    public void collapseInstantiated(LinkedList<NodeTableColumn> collapsedColumns) throws ExceptionGarveren {
        if (!this.isCollapsed()) {
            if (this.node.evidenceIsEntered() && !this.node.likelihoodIsEntered() && this.node instanceof DiscreteNode && ((DiscreteNode)this.node).getEnteredFinding(this.state) < 1.0D) {
                collapsedColumns.add(this);
            } else {
                Iterator iterator = this.children.iterator();

                while(iterator.hasNext()) {
                    NodeTableColumn child = (NodeTableColumn)iterator.next();
                    child.collapseInstantiated(collapsedColumns);
                }
            }

        }
    }
}
