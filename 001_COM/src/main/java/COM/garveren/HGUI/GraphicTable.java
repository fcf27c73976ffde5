/*
 * Shows a node's table as a color chart tied to the node's editable table. A click on a chart cell
 * moves focus and selection to the matching table cell. getValue reads each cell's number from the
 * API node's table, and shouldPaint lets the chart draw only while the table model's invalid flag
 * is clear.
 */
package COM.garveren.HGUI;

public class GraphicTable extends ColorChart { 
     
    public GraphicTable(Node guiNode)
    {
        super(guiNode);
		
	this.addClickListener(new ColorChart.ClickListener() {
		public void clicked(long row, long column) {
		    GenericTable table = 
			(GenericTable) 
			(GraphicTable.this.guiNode.getTable().table).getTable();
		    table.grabFocus(); 
		    table.stopEditing();
		    // Chart columns are absolute but table columns are relative to the view position. With
		    // column 2 and view position 5, viewCol is -3, so the selection falls back to column
		    // 0.
		    long viewCol = column - table.getViewPosition();
		    if (viewCol < 0)
		      {
			table.editCellAt((int) row, (int) viewCol);
			table.changeSelection((int) row, 0, false, false);
		      }
		    else
		      {
			table.changeSelection((int) row, (int) viewCol, 
					      false, false); 
		      }
		}
	    });
    }

    public float getValue(int i, int j)
    {
	try {
	    COM.garveren.HAPI.Node apiNode = guiNode.getAPINode();
	    if (apiNode instanceof COM.garveren.HAPI.UtilityNode)
		return (float) apiNode.getTable().getDataItem(i+j);
	    // Discrete tables are read row by row: with 3 states, i=2 and j=1 read item 7. Any failure
	    // is reported and 0 is returned.
	    long nrStates = ((COM.garveren.HAPI.DiscreteNode) apiNode).getNumberOfStates();
	    return (float) apiNode.getTable().getDataItem(i*nrStates+j);
	} catch (Exception exc) { new GarverenGUIError(exc); }
	return 0;
    }
    
    public boolean shouldPaint()
    {
	try {
	    if (guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode)
		return !((UtilityNodeTableModel) (guiNode.getTable().getTable().getTable().getModel())).getInvalidTable();
	    else // Discrete node
		return !((DiscreteNodeTableModel) (guiNode.getTable().getTable().getTable().getModel())).getInvalidTable();
	} catch (Exception exc) { new GarverenGUIError(exc); }
	return false;
    }

}
