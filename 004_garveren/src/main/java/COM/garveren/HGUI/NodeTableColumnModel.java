/*
 * Supplies a Swing table column model whose columns are the leaf cells of a header tree built from
 * the states of a node's discrete parents, and it shows only a window of those leaves. setNode or
 * setNodeList builds the NodeTableColumn tree; setAvailableWidth and setViewPosition then choose
 * how many leaves fit the width and which leaf the window starts at, and they rebuild the tree for
 * that window. transformArray maps each visible column to its leaf index, and cellWidths holds how
 * many leaves each header level spans. CollapseList keeps the collapsed header ranges, each of
 * which shrinks to one narrow column; listeners are told before and after each collapse and after
 * each expand.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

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

public class NodeTableColumnModel extends DefaultTableColumnModel
{
   /**
    * Header tree that every TableColumn handed out comes from; it is null when createRoot computes
    * no visible columns.
    */
   NodeTableColumn root;
   
   /**
    * columnCount is the value root.index(0) or transformColumns reported. transformArray maps a
    * view column to a leaf column, so entry i is the leaf shown at view column i.
    */
   int columnCount, transformArray[];

   /**
    * position is the leaf index of the first column in view. visibleColumns is how many view
    * columns fit the last available width, and it is at least 1 once a width array exists.
    */
   int position = 0, visibleColumns = 0;

   LinkedList columnStateListeners;
   CollapseList collapsedColumns;
   /**
    * cellWidths[k] is the number of leaf columns that one state at header depth k spans, so
    * cellWidths[0] is the total leaf count and the last entry is 1.
    */
   int cellWidths[];

   public NodeTableColumnModel()
   {
      columnStateListeners = new LinkedList();
      collapsedColumns = new CollapseList();
   }

   /**
    * Installs the selection model below, which keeps its indexes relative to the whole leaf range
    * rather than to the scrolled view.
    */
   protected ListSelectionModel createSelectionModel()
   {
      return new NodeTableSelectionModel();
   }

   protected boolean hasAnchor()
   {
      return ((NodeTableSelectionModel)getSelectionModel()).hasAnchor();
   }

   /**
    * Stores anchor and lead as absolute leaf indexes by adding the scroll offset, and converts
    * back in the view-relative getters, so a selection stays on the same leaf when the view
    * scrolls. Its own position field hides the outer one and is set by setViewPosition.
    */
   private class NodeTableSelectionModel extends DefaultListSelectionModel
   {
      /**
       * With the initial anchor 0 and lead -1, isSelectedIndex is true only for the view column at
       * absolute leaf 0, because min is -1 and max is 0.
       */
      private int anchor = 0, lead = -1, position = 0;

      public void setPosition(int position)
      {
         this.position = position;
      }

      /**
       * Setting the anchor also moves the lead onto it, so a fresh anchor selects exactly one
       * column; the superclass still receives the view-relative index.
       */
      public void setAnchorSelectionIndex(int anchor)
      {
         this.anchor = anchor + position;
         this.lead = this.anchor;
         super.setAnchorSelectionIndex(anchor);
      }

      public void setLeadSelectionIndex(int lead)
      {
         this.lead = lead + position;
         super.setLeadSelectionIndex(lead);
      }

      /**
       * Both ends are stored as absolute indexes; with position 4, setSelectionInterval(1, 3)
       * records anchor 5 and lead 7.
       */
      public void setSelectionInterval(int anchor, int lead)
      {
         this.anchor = position + anchor;
         this.lead = position + lead;
         super.setSelectionInterval(anchor, lead);
      }

      /**
       * Always reports single-interval mode, which matches the one contiguous range that anchor
       * and lead describe.
       */
      public int getSelectionMode()
      {
         return SINGLE_INTERVAL_SELECTION;
      }

      /**
       * Resets only the absolute fields and calls no superclass method, so hasAnchor, which reads
       * the superclass anchor, keeps its earlier answer.
       */
      public void clearSelection()
      {
         anchor = -1;
         lead = -1;
      }

      /**
       * Converts the view index to absolute before the range test; with anchor 5, lead 7 and
       * position 4, view indexes 1 to 3 are selected.
       */
      public boolean isSelectedIndex(int index)
      {
         int max = Math.max(lead, anchor);
         int min = Math.min(lead, anchor);
         return index + position >= min && index + position <= max;
      }

      /**
       * getLead and getAnchor return absolute leaf indexes, unlike getAnchorSelectionIndex, which
       * subtracts the offset.
       */
      public int getLead()
      {
         return lead;
      }

      public int getAnchorSelectionIndex()
      {
         return anchor - position;
      }

      protected boolean hasAnchor()
      {
         return super.getAnchorSelectionIndex() >= 0;
      }

      public int getAnchor()
      {
         return anchor;
      }
   }

   /**
    * Node whose table drives the headers; setNodeList sets it to null, and then collapseColumn and
    * expandColumn return at once.
    */
   Node node = null;
   /**
    * Last available width, kept so that setViewPosition can apply it again.
    */
   int width;

   /**
    * The identity transformArray and full visibleColumns written here replace the windowed values
    * that createRoot computed, until createRoot runs again.
    */
   public void setNode(Node node) throws ExceptionGarveren
   {
      this.node = node;
      position = 0;
      root = createRoot(node);

      // With no tree there are no leaf columns, so the transform array below is empty.
      if(root != null)
         columnCount = root.index(0);
      else
         columnCount = 0;

      transformArray = new int[columnCount];
      for (int i = 0; i < transformArray.length; i++)
         transformArray[i] = i;

      visibleColumns = columnCount;
      position = 0;
   }

   /**
    * Rebuilds the header tree for the current window. The node's table supplies the parent list,
    * which is empty for function nodes, and the node itself is dropped. Cell widths and the
    * fitting column count are then recomputed, the transform array is rebuilt from position, and
    * the tree is built over leaves from position up to getLastVisibleColumnIndex.
    */
   NodeTableColumn createRoot(Node node) throws ExceptionGarveren
   {
      NodeList parents = null;

      if (node instanceof DiscreteDecisionNode)
         parents = node.getTable().getNodes();
      if (node instanceof COM.garveren.HAPI.DiscreteChanceNode
            || node instanceof COM.garveren.HAPI.ContinuousChanceNode
            || node instanceof COM.garveren.HAPI.UtilityNode)
         parents = node.getTable().getNodes();
      if (node instanceof COM.garveren.HAPI.FunctionNode)
         parents = new NodeList();

      // The node's own table lists the node itself, so it is removed to leave only the parents
      // that form header levels.
      if(parents != null) parents.remove(node);
      cellWidths = buildCellWidthArray(parents);
      
      // Uses the cellWidths just computed and the width from the last setAvailableWidth; the
      // result is 0 only when cellWidths is null.
      visibleColumns = calculateVisibleColumns();
      if(visibleColumns == 0)
         return null;
      
      // Must follow the visibleColumns update, because the window length comes from it, and
      // getLastVisibleColumnIndex below reads this array.
      transformArray = collapsedColumns.getTransformArray(this, position, visibleColumns);

      // Continuous parents form no header level: buildCellWidthArray already skipped them, and
      // here they are removed before the tree is built.
      ListIterator iterator = parents.listIterator();

      while (iterator.hasNext())
      {
         Node nextNode = (Node) iterator.next();
         if (nextNode instanceof COM.garveren.HAPI.ContinuousChanceNode)
            iterator.remove();
      }

      root = new NodeTableColumn(node, 0, parents, collapsedColumns, 0, 0, position, getLastVisibleColumnIndex(), cellWidths);

      return root;

   }

   /**
    * Builds a header that is a single chain with one level per discrete node, each level the only
    * child of the one above, so there is exactly one leaf column. When importedNodes is true, the
    * chain is just the empty-titled root. The window state is fixed to that one column and node is
    * cleared.
    */
   public void setNodeList(NodeList list, boolean importedNodes)
         throws ExceptionGarveren
   {
      root = new NodeTableColumn("", null);

      NodeTableColumn cont = null;
      NodeTableColumn currentRoot = root;

      if (!importedNodes)
      {
         Iterator iterator = list.iterator();
         while (iterator.hasNext())
         {
            Node nextNode = (Node) iterator.next();
            if (nextNode instanceof DiscreteNode)
            {
               cont = new NodeTableColumn(GarverenGUIUtils
                     .getNodeTitle(nextNode), null);
               currentRoot.getIterator().add(cont);
               currentRoot = cont;
            }
         }
      }
      // Only the deepest header in the chain is made resizable.
      if (cont != null) cont.setResizable(true);

      columnCount = root.index(0);
      
      transformArray = new int[1];
      transformArray[0] = 0;
      
      visibleColumns = 1;
      
      cellWidths = new int[1];
      cellWidths[0] = 1;
      
      node = null;
   }

   public void addColumnStateListener(ColumnStateListener listener)
   {
      columnStateListeners.add(listener);
   }

   public void removeColumnStateListener(ColumnStateListener listener)
   {
      columnStateListeners.remove(listener);
   }

   /**
    * Notifies listeners in the order they were registered. A listener that adds or removes
    * listeners during the call makes the LinkedList iterator throw on its next step.
    */
   protected void fireColumnCollapsing(int columnIndex)
   {
      for (Iterator it = columnStateListeners.iterator(); it.hasNext();)
      {
         ColumnStateListener listener = (ColumnStateListener) it.next();
         listener.columnCollapsing(columnIndex);
      }
   }

   protected void fireColumnCollapsed(int columnIndex)
   {
      for (Iterator it = columnStateListeners.iterator(); it.hasNext();)
      {
         ColumnStateListener listener = (ColumnStateListener) it.next();
         listener.columnCollapsed(columnIndex);
      }
   }

   protected void fireColumnExpanded(int columnIndex)
   {
      for (Iterator it = columnStateListeners.iterator(); it.hasNext();)
      {
         ColumnStateListener listener = (ColumnStateListener) it.next();
         listener.columnExpanded(columnIndex);
      }
   }

   /**
    * Maps the view index through transformArray to a leaf of the tree; an index outside the array
    * falls back to leaf 0.
    */
   public TableColumn getColumn(int index)
   {
      TableColumn retval = null;
      try
      {
         retval = root.getColumn(transformArray[index]);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         retval = root.getColumn(0);
      }
      return retval;
   }

   /**
    * Reports the windowed count, but only once the inherited column vector holds columns;
    * otherwise it reports 0.
    */
   public int getColumnCount()
   {
      if (super.getColumnCount() > 0)
         return visibleColumns;
      return 0;
   }

   /**
    * Builds every absolute leaf index from the smaller to the larger of lead and anchor, so anchor
    * 5 and lead 3 give {3, 4, 5}. After clearSelection both are -1, which gives {-1}.
    */
   public int[] getSelectedColumns()
   {
      if (getSelectionModel() instanceof NodeTableSelectionModel)
      {
         NodeTableSelectionModel model = (NodeTableSelectionModel) getSelectionModel();

         int first = Math.min(model.getLead(), model.getAnchor());
         int retval[] = new int[1 + (Math.max(model.getLead(), model
               .getAnchor())
               - first)];
         for (int i = 0; i < retval.length; i++)
            retval[i] = i + first;
         return retval;
      }
      else
         return super.getSelectedColumns();
   }

   /**
    * Leaf count after collapses, where each collapsed range counts as one column: 6 leaves with
    * [0; 3) collapsed give 6 - 2 = 4.
    */
   protected int getTrueColumnCount()
   {
      if (super.getColumnCount() > 0 && cellWidths != null)
         return collapsedColumns.getColumnCount(cellWidths[0]);
      return 0;
   }

   protected int getFullColumnCount()
   {
      if (super.getColumnCount() > 0 && cellWidths != null)
         return cellWidths[0];
      return 0;
   }

   /**
    * Gathers the tree's columns for the leaves from position up to the last visible index; with no
    * tree it returns null rather than an empty enumeration.
    */
   public Enumeration<TableColumn> getColumns()
   {
      if (root != null)
      {
         Vector columns = new Vector(columnCount);
         root.getColumns(columns, position, getLastVisibleColumnIndex());
         return columns.elements();
      }
      return null;
   }

   public int getTotalColumnWidth()
   {
      if (getTrueColumnCount() != 0 && root != null)
      {
         return root.getWidth(position, getLastVisibleColumnIndex());
      }
      else
         return 0;
   }

   /**
    * Width of the whole table with every leaf at the shared width and each merged collapsed range
    * at COLLAPSED_WIDTH; it uses PREFERRED_WIDTH when there is no tree.
    */
   public int getMaxTotalColumnWidth()
   {
      if (cellWidths == null)
         return 0;

      int width = NodeTableColumn.PREFERRED_WIDTH;
      if (root != null)
         width = root.getSharedWidth();
      return collapsedColumns.getMaxWidth(cellWidths[0], width);
   }
   
   /**
    * Exclusive end of the window in leaf indexes, one past the leaf in the last visible column.
    * With transformArray {0, 1, 4} and three visible columns the result is 5, since view column 1
    * stands for a collapsed range starting at leaf 1. A shorter array falls back to
    * visibleColumns.
    */
   protected int getLastVisibleColumnIndex()
   {
      if(transformArray == null || transformArray.length == 0) return 0;
      if(transformArray.length >= visibleColumns)
         return transformArray[visibleColumns-1] + 1;
      return visibleColumns; 
   }

   public void setColumnWidth(int width)
   {
      if (root != null) root.setColumnWidth(width);
   }

   public int getDepth()
   {
      if (root == null) return 0;
      return root.getDepth();
   }

   protected int[] getCellWidths()
   {
      return cellWidths;
   }

   public NodeTableColumn getRoot()
   {
      return root;
   }

   public NodeTableColumn getColumn(int index, int depth)
   {
      return root.getColumn(index, depth);
   }

   /**
    * Changes whether one header is shown, then refills transformArray from the tree so that view
    * indexes skip hidden leaves.
    */
   public void setViewable(int index, int depth, boolean viewable)
   {
      root.getColumn(index, depth).setViewable(viewable);
      rebuildTransformArray();
   }
   
   public void setViewable(NodeTableColumn column, boolean viable)
   {
      column.setViewable(viable);
      rebuildTransformArray();
   }
   
   /**
    * Order matters here. Listeners hear columnCollapsing while the old tree is still in place;
    * then the collapse from column.collapse() is recorded and the tree is rebuilt. Only then does
    * columnCollapsed fire. Both events carry the column's model index.
    */
   public void collapseColumn(NodeTableColumn column) throws ExceptionGarveren
   {
      if(node == null) return;  // Only a plain node list is shown
      fireColumnCollapsing(column.getModelIndex());
      
      collapsedColumns.add(column.collapse());
      root = createRoot(node);
      
      fireColumnCollapsed(column.getModelIndex());
   }
   
   protected void expandAll() throws ExceptionGarveren
   {
      completeExpand(root);
   }
   
   /**
    * Walks the tree depth first and expands a collapsed header before visiting its children; each
    * expansion rebuilds the model's root through expandColumn.
    */
   private void completeExpand(NodeTableColumn root) throws ExceptionGarveren
   {
      if(root.isCollapsed())
         expandColumn(root);
      
      Iterator it = root.children.iterator();
      while(it.hasNext())
      {
         completeExpand((NodeTableColumn)it.next());
      }
   }
   
   /**
    * The descriptor from column.expand() is removed from the collapse list, where entries match
    * through Collapse.equals. The tree is rebuilt before columnExpanded fires, and no event comes
    * before an expansion.
    */
   public void expandColumn(NodeTableColumn column) throws ExceptionGarveren
   {
      if(node == null) return;  // Only a plain node list is shown

      collapsedColumns.remove(column.expand());
      root = createRoot(node);
      
      fireColumnExpanded(column.getModelIndex());
   }
   
   /**
    * Marks every slot -1 first so that slots the tree does not fill stay marked empty; the array
    * keeps its length.
    */
   private void rebuildTransformArray()
   {
      if(root == null) return;
      
      for(int i = 0; i < transformArray.length; i++)
         transformArray[i] = -1;
      
      
      columnCount = root.transformColumns(0, transformArray);
   }
   
   /**
    * Turns the requested view position into a leaf index by skipping collapsed ranges, then
    * rebuilds the tree for the new window. It applies the stored width again, which may pull
    * position back so the window stays full, and finally passes the offset to the selection model
    * so stored selections keep their leaves.
    */
   public void setViewPosition(int position) throws ExceptionGarveren
   {
      this.position = collapsedColumns.getViewPosition(position);      

      if(node != null) root = createRoot(node);
      setAvailableWidth(width);

      ((NodeTableSelectionModel)getSelectionModel()).setPosition(this.position);
   }

   public int getViewPosition()
   {
      return position;
   }

   public void setVisibleColumns(int visibleColumns)
   {
      // The visible column count is derived from the available width
   }

   public int getVisibleColumns()
   {
      return visibleColumns;
   }

   /**
    * Clamps position so that the last window still fills the width, recounts the columns that fit,
    * and rebuilds the tree only if that count changed. It then splits the width: collapsed headers
    * keep COLLAPSED_WIDTH and the others share the rest. With width 500 and five columns, one of
    * them collapsed, each other column gets (500 - COLLAPSED_WIDTH) / 4, rounded down.
    */
   protected int setAvailableWidth(int width) throws ExceptionGarveren
   {
      this.width = width;
      position = Math.min(position, collapsedColumns.getMaxPosition(getFullColumnCount(),width));
      
      int oldVisibleColumns = visibleColumns;
      visibleColumns = calculateVisibleColumns();
      
      if(visibleColumns != oldVisibleColumns)
            root = createRoot(node);
      
      if(root != null)
      {
         
         // These locals hide the fields of the same names; here collapsedColumns is a count of
         // collapsed headers in the tree, not the CollapseList.
         int collapsedColumns = root.getCollapsedColumnCount();
         int visibleColumns = getVisibleColumns();
         
         // Skipping the split when every column is collapsed avoids dividing by zero.
         if(visibleColumns != collapsedColumns)
         {
            int widthPerColumn =  (width - collapsedColumns * NodeTableColumn.COLLAPSED_WIDTH) 
               / (visibleColumns - collapsedColumns);
            root.setColumnWidth(widthPerColumn);
         }
            
      }      
      

      return visibleColumns;
      
   }
   
   /**
    * Walks the leaves from position, charging PREFERRED_WIDTH for each open leaf and
    * COLLAPSED_WIDTH for each collapsed range before jumping past it, and counts each one that
    * still fits. With a width of 2.5 times PREFERRED_WIDTH and no collapses it counts two, because
    * the third overshoots. It returns at least 1 even when nothing fits.
    */
   int calculateVisibleColumns()
   {
      if (cellWidths == null)
         return 0;
      
      int columns = 0, size = 0, ndx = position;
      while (ndx < cellWidths[0] && size <= width)
      {
         if(collapsedColumns.isColumnCollapsed(ndx))
         {
            size += NodeTableColumn.COLLAPSED_WIDTH;
            int nextColumn = collapsedColumns.getNextVisible(ndx);
            if(size <= width) columns++;
            ndx = nextColumn;
         }
         else
         {
            ndx++;
            size += NodeTableColumn.PREFERRED_WIDTH;
            if(size <= width) columns++;
         }
         
      }
      return Math.max(columns, 1);
   }

   /**
    * Counts the discrete parents, then walks them from last to first so that each entry is the
    * following entry times that parent's state count. Parents with 2 and 3 states give {6, 3, 1}:
    * six leaves, each state of the first spanning three and each state of the second spanning one.
    * With no discrete parent the result is {1}.
    */
   protected int[] buildCellWidthArray(NodeList parentNodes) throws ExceptionGarveren
   {
      int nodeCount = 0;

      Iterator it = parentNodes.iterator();
      while(it.hasNext())
      {
         Node currentNode = (Node)it.next();
         if(currentNode instanceof DiscreteNode)
            nodeCount++;
      }
      
      int retval[] = new int[nodeCount + 1];

      if(retval.length == 0) return retval;
      retval[retval.length-1] = 1;
      
      if(retval.length == 1) return retval;
         
      int ndx = retval.length-1;
      for(ListIterator iterator = parentNodes.listIterator(parentNodes.size());iterator.hasPrevious();)
      {
         Node currentNode = (Node)iterator.previous();
         if(currentNode instanceof DiscreteNode)
         {
            retval[ndx-1] = retval[ndx] * ((DiscreteNode) currentNode).getNumberOfStates();
            ndx--;
         }
      }

      return retval;
   }
   
   /**
    * Collapsing is allowed unless an already recorded collapse at a greater depth spans the whole
    * of this column's range.
    */
   public boolean canCollapse(NodeTableColumn column)
   {
      return collapsedColumns.canCollapse(new Collapse(column.leftIndex, 
            column.rightIndex, column.depth));
   }

   public void moveColumn(int columnIndex, int newIndex)
   {
      // Column reordering is not supported
   }

   /**
    * Returns the inherited column vector itself, not a copy.
    */
   public Vector<TableColumn> getColumnsVector()
   {
      return tableColumns;
   }

   /**
    * Describes one collapsed header as the half-open leaf range [leftIndex; rightIndex) at a given
    * header depth.
    */
   static class Collapse
   {
      int leftIndex, rightIndex, depth;

      public Collapse(int leftIndex, int rightIndex, int depth)
      {
         this.leftIndex = leftIndex;
         this.rightIndex = rightIndex;
         this.depth = depth;
      }

      /**
       * Two collapses are equal when their depths match and either range lies inside the other, as
       * with [0; 6) and [2; 4) at the same depth. List removal therefore takes the first recorded
       * collapse that nests with the argument.
       */
      public boolean equals(Object obj)
      {
         if(!(obj instanceof Collapse))
            return false;
         Collapse you = (Collapse)obj;
           
         return you.depth == depth
            && ((you.rightIndex <= rightIndex && you.leftIndex >= leftIndex) || 
                (you.rightIndex >= rightIndex && you.leftIndex <= leftIndex));
      }
      
      public String toString()
      {
         return "[" + leftIndex + "; " + rightIndex + ") at " + depth;
      }
      
      /**
       * Gives addToSum its own copy, because merging writes to the bounds of the item it is given.
       */
      public Object clone()
      {
         return new Collapse(leftIndex, rightIndex, depth);
      }
   }

   /**
    * Holds the collapses as recorded, which is the list itself, plus collapseSum: the same ranges
    * merged and kept in left-to-right order, with ranges nested inside a wider one dropped. Every
    * layout query scans collapseSum, and add and remove keep the two lists in step.
    */
   static class CollapseList extends LinkedList<Collapse>
   {
      private LinkedList collapseSum;
      /**
       * Per-list column width used by the inner loop of getMaxPosition; setPreferredWidth changes
       * it.
       */
      private int PREFERRED_WIDTH = NodeTableColumn.PREFERRED_WIDTH;
      
      public CollapseList()
      {
         collapseSum = new LinkedList();
      }
      
      protected void setPreferredWidth(int width)
      {
         PREFERRED_WIDTH = width;
      }

      public boolean add(Collapse collapse)
      {
         boolean retval = super.add(collapse);
         if(retval)
         {
            addToSum((Collapse)collapse.clone());
         }
         return retval;
      }

      public boolean remove(Collapse collapse)
      {
         boolean retval = super.remove(collapse);
         if(retval)
         {
            removeFromSum(collapse);
         }
         return retval;
      }

      public boolean canCollapse(Collapse collapse)
      {
         ListIterator iterator = listIterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
            if(current.leftIndex <= collapse.leftIndex &&
               current.rightIndex >= collapse.rightIndex &&
               current.depth > collapse.depth)
               return false;
         }
         return true;
      }
      
      /**
       * Scans the ordered sum, deletes entries that lie inside the new item, and stops at the
       * first entry starting at or after the item's end. It then steps back so the item is
       * inserted before that entry. covered records whether the last entry examined contains the
       * item, and if so nothing is added. Sum {[1;2), [4;6)} plus [0;3) becomes {[0;3), [4;6)}.
       */
      private void addToSum(Collapse item)
      {
         boolean lastItemEncountered = false;
         boolean covered = false;

         ListIterator iterator = collapseSum.listIterator();
         while(iterator.hasNext() && !lastItemEncountered)
         {
            Collapse current = (Collapse)iterator.next();
            lastItemEncountered = current.leftIndex >= item.rightIndex;
            covered = current.leftIndex <= item.leftIndex &&
                      current.rightIndex >= item.rightIndex;
            if(item.leftIndex <= current.leftIndex &&
               item.rightIndex >= current.rightIndex) 
            {
               iterator.remove();
               item.leftIndex = Math.min(current.leftIndex, item.leftIndex);
               item.rightIndex = Math.max(current.rightIndex, item.rightIndex);
            }
         }
         if(lastItemEncountered && iterator.hasPrevious())
            iterator.previous();

         if(!covered)
            iterator.add(item);
      }
      
      /**
       * Removes the first merged range that contains the item, then merges in again every recorded
       * collapse that lies inside that range, so nested collapses that are still recorded reappear
       * in the sum. If no range contains the item, the sum is left unchanged.
       */
      private void removeFromSum(Collapse item)
      {
         ListIterator iterator = collapseSum.listIterator();
         Collapse current = null;
         while(iterator.hasNext())
         {
            current = (Collapse)iterator.next();
            if(current.leftIndex <= item.leftIndex &&
               current.rightIndex >= item.rightIndex)
               break;
         }
         
         if(current == null || !(current.leftIndex <= item.leftIndex &&
             current.rightIndex >= item.rightIndex)) return;
         
         iterator.remove();
         
         Iterator it = iterator();
         while(it.hasNext())
         {
            Collapse resoldItem = (Collapse)it.next();
            if(resoldItem.leftIndex >= current.leftIndex &&
               resoldItem.rightIndex <= current.rightIndex)
               addToSum(resoldItem);
         }
      }

      /**
       * Because the sum is ordered, the scan stops at the first range that ends after index: if
       * index is inside it, the column is collapsed; otherwise no later range can hold it. With
       * {[1;3)}, index 2 gives true and index 0 gives false.
       */
      public boolean isColumnCollapsed(int index)
      {
         Iterator iterator = collapseSum.iterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
            if(current.leftIndex <= index && current.rightIndex > index)
               return true;
            if(current.rightIndex > index) return false;
         }
         return false;
      }

      /**
       * Converts a view column count into a leaf index by adding, for each collapsed range that
       * starts before it, the leaves that range hides. With {[1;4)}, view 1 is the collapsed
       * column and returns 1, while view 2 becomes 2 + 2 = 4, the first leaf after the range.
       */
      public int getViewPosition(int index)
      {
         Iterator iterator = collapseSum.iterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
            if(current.leftIndex < index)
               index += current.rightIndex - current.leftIndex - 1;
            if(current.leftIndex == index || current.rightIndex > index) 
               return index;
         }
         
         return index;
      }

      /**
       * True when a merged range at the same or a greater depth contains the column's range; the
       * ordered scan stops at the first range that ends past the column's left edge.
       */
      public boolean isCollapsed(Collapse column)
      {
         Iterator iterator = collapseSum.iterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
 
            if(current.depth >= column.depth &&
               current.leftIndex <= column.leftIndex && 
               current.rightIndex >= column.rightIndex)
               return true;

             if(current.rightIndex > column.leftIndex) return false;
         }
         return false;
      }

      /**
       * Returns the first leaf after the collapsed range that holds index, or index + 1 otherwise;
       * with {[1;4)}, index 2 gives 4 and index 0 gives 1.
       */
      public int getNextVisible(int index)
      {
         Iterator iterator = collapseSum.iterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
            if(current.leftIndex <= index && current.rightIndex > index)
               return current.rightIndex;
            if(current.leftIndex >= index)
               return index+1;
         }
         return index + 1;
      }

      /**
       * Lists, starting at position, the leaf index for each view column until visibleColumns
       * entries are listed or the leaves run out. A collapsed range takes one entry, then the walk
       * jumps past it. Six leaves with {[1;4)}, position 0 and three columns give {0, 1, 4}. The
       * scratch array is trimmed to the entries used.
       */
      public int []getTransformArray(NodeTableColumnModel parent, int position, int visibleColumns)
      {
         int columns = 0, ndx = 0, max = position;
         
         int transformArray[] = new int[parent.getFullColumnCount() + 1]; 
         
         while(columns < visibleColumns && max < parent.getFullColumnCount())
         {
            transformArray[ndx++] = max;
            columns++;
            if(isColumnCollapsed(max))
               max = getNextVisible(max);
            else
               max++;
         }

         int retval[] = new int[ndx];
         for (int i = 0; i < retval.length; i++)
            retval[i] = transformArray[i];
         
         return retval;

      }

      /**
       * Subtracts from start, for each merged range, all but the one column that range still
       * shows.
       */
      public int getColumnCount(int start)
      {
         Iterator iterator = collapseSum.iterator();
         while(iterator.hasNext())
         {
            Collapse current = (Collapse)iterator.next();
            start -= current.rightIndex - current.leftIndex - 1; 
         }
         return start;
      }

      /**
       * Starts with every column at minWidth, then replaces each merged range's full width with
       * COLLAPSED_WIDTH; six columns with {[0;3)} give 6 * minWidth - (3 * minWidth -
       * COLLAPSED_WIDTH).
       */
      public int getMaxWidth(int columnCount, int minWidth)
      {
         int retval = columnCount*minWidth;
         
         Iterator it = collapseSum.iterator();
         while(it.hasNext())
         {
            Collapse item = (Collapse)it.next();
            retval -= (item.rightIndex - item.leftIndex) * minWidth - NodeTableColumn.COLLAPSED_WIDTH;
         }
         
         return retval;
      }
      
      /**
       * Finds the largest start leaf whose window still fills width by working backwards from the
       * last leaf. Open leaves after each merged range cost PREFERRED_WIDTH and the range itself
       * costs COLLAPSED_WIDTH, and index moves left past each piece that fits. Six leaves, no
       * collapses and a width of 2.5 preferred widths give 4, which shows leaves 4 and 5. The
       * result is never below 0.
       */
      public int getMaxPosition(int columnCount, int width)
      {
         int index = columnCount, size = 0;
         ListIterator iterator = collapseSum.listIterator(collapseSum.size());
         while(iterator.hasPrevious())
         {
            Collapse current = (Collapse)iterator.previous();
            
            while(index > current.rightIndex && size <= width)
            {
               size += PREFERRED_WIDTH;
               if(size <= width)
                  index--;
            }
            
            size += NodeTableColumn.COLLAPSED_WIDTH;
            if(size <= width)
               index = current.leftIndex;
         }
         
         // Leaves before the first range are charged the class constant
         // NodeTableColumn.PREFERRED_WIDTH, not the list's own field.
         while(size <= width)
         {
            size += NodeTableColumn.PREFERRED_WIDTH;
            if(size <= width)
               index--;
         }
         
         return Math.max(0,index);
      }
   }

   /**
    * Receives a column's model index before and after a collapse, and after an expand.
    */
   public interface ColumnStateListener extends EventListener
   {
      public void columnCollapsing(int index);

      public void columnCollapsed(int index);

      public void columnExpanded(int index);
   }
}
