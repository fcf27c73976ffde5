/*
 * Column model for the expression table: builds a NodeTableColumn tree from the other nodes of a
 * node's model and works out how many columns fit the available width. setNode calls createRoot,
 * which computes cell widths, counts the visible columns with calculateVisibleColumns and asks
 * collapsedColumns for a transform array before building the tree. setNode then takes the column
 * count from the tree, replaces the transform array with an identity mapping and shows every
 * column from position 0.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.ListIterator;

public class ExpressionTableColumnModel extends NodeTableColumnModel {
    
   
        
    
 
   
    /**
     * Does nothing when the node or its model is null. Errors are reported through GarverenGUIError,
     * not thrown.
     */
    public void setNode(COM.garveren.HAPI.Node node) {
        try {
            if (node == null || node.getModel()==null) return;
            
            this.node = node;
            
            // Column count comes from the tree's index(0), or 0 when createRoot finds no column
            // that fits.
            root = createRoot(node);
            if (root!=null)
                columnCount = root.index(0);
            else
                columnCount = 0;
            
            transformArray = new int[columnCount];
            
            for (int i=0; i<transformArray.length; ++i) {
                
                transformArray[i] = i;
            }
            
            // Set how many columns are displayed by default.
            visibleColumns = columnCount;
            
            position = 0;
            collapsedColumns.setPreferredWidth(NodeTableColumn.PREFERRED_EXPRESSION_WIDTH);
        }
        catch (Exception err) {
            new GarverenGUIError(err);
        }
        
    }
    
    
    /**
     * Cell widths must be built before calculateVisibleColumns, which reads them. Continuous
     * chance nodes are removed only after the widths are built, so they count in cellWidths but
     * get no place in the column tree.
     */
    NodeTableColumn createRoot(final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        
            // Create a list of all nodes to be displayed
            NodeList nodeList = node.getModel().getNodes();
            nodeList.remove(node);
            
            cellWidths = buildCellWidthArray(nodeList);
            
    
            visibleColumns = calculateVisibleColumns(); 
            
            if (visibleColumns == 0) 
                return null;
            
            // Build the collapsedColumns transform array
            transformArray = collapsedColumns.getTransformArray(this, position, visibleColumns);
  
            ListIterator iterator = nodeList.listIterator();
            while (iterator.hasNext()){
                COM.garveren.HAPI.Node listNode = (COM.garveren.HAPI.Node)iterator.next();
                if (listNode instanceof COM.garveren.HAPI.ContinuousChanceNode) 
                    iterator.remove();
            }
            root = new NodeTableColumn(node, 0, nodeList, collapsedColumns, 0, 0,position, getLastVisibleColumnIndex(), cellWidths);
            
            
            return root;
        
    }
    
     /**
      * Walks cells from position, adding COLLAPSED_WIDTH for a collapsed cell (then jumping to the
      * next visible one) or PREFERRED_EXPRESSION_WIDTH otherwise, and counts only cells whose
      * running total still fits. Example: width 250 and preferred width 100 with nothing collapsed
      * give totals 100, 200 and 300, so 2 columns.
      */
     int calculateVisibleColumns() {
         
        if (cellWidths == null) return 0;
        
        int currentCell = position; 
        int totalWidth =0;
        int visibleColumns = 0;
        
            
        
        while (currentCell < cellWidths[0] && totalWidth <= width) {
       
            if (collapsedColumns.isColumnCollapsed(currentCell)) {
                totalWidth = totalWidth + NodeTableColumn.COLLAPSED_WIDTH;
                currentCell = collapsedColumns.getNextVisible(currentCell);
                if (totalWidth <=width) 
                    visibleColumns++;
            }
            else {
                currentCell++;
                totalWidth = totalWidth + NodeTableColumn.PREFERRED_EXPRESSION_WIDTH;
                if (totalWidth <= width) 
                    visibleColumns++;
            }
        }
         
       
        return visibleColumns;
                
   }
   /**
    * Delegates to the superclass and returns the extra column count it reports.
    */
   public int setAvailableWidth(int width) throws ExceptionGarveren {
       int extraColumn = 0;
       
       extraColumn = super.setAvailableWidth(width);       
       
       return extraColumn;
   }
  
        
   public int getPosition() {
       return position;
   }
    
   
}
