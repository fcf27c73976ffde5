/*
 * A ColorChart for a GUI node. Its cell values come from the node's API table, and clicks on it
 * move the selection in the node's GenericTable. getValue maps a row and column to a flat index
 * into the table data. shouldPaint paints only while the node's table model does not flag its
 * table as invalid.
 */
package COM.garveren.HGUI;

public class GraphicTable extends ColorChart 
{
	public GraphicTable(Node guiNode) {
	    super(guiNode);
		addClickListener(
		  new ColorChart.ClickListener() 
		  {
			  public void clicked(long row, long col) 
			  {
				  GarverenTable ht= GraphicTable.this.guiNode.getTable();
				  GenericTable table= (GenericTable) ht.table.getTable();
				  table.grabFocus();
				  table.stopEditing();
				  // The column is shifted by the table's view position. A negative result puts
				  // that cell into editing and selects column 0 of the row; otherwise the shifted
				  // cell itself is selected.
				  col-= table.getViewPosition();
				  if (col < 0) 
				  {
					  table.editCellAt((int)row, (int)col);
					  table.changeSelection((int)row, 0, false, false);
				  }
				  else
				  {
					  table.changeSelection((int)row, (int)col, false, false);
				  }
			  }
		  }
		);
	}    

	public float getValue(int row, int col) 
	{
	  float tmpVal=(float)0.0;
  
	  try 
	  {
		COM.garveren.HAPI.Node tmpNode = guiNode.getAPINode();
		// Utility tables are indexed as row + col, discrete ones as row * states + col: row 2, col
		// 1 with 3 states reads item 7. Any exception is reported and 0.0 is returned.
		if (tmpNode instanceof COM.garveren.HAPI.UtilityNode)
			tmpVal =(float) tmpNode.getTable().getDataItem(row+col);
		else
		{
			long numberOfStates =((COM.garveren.HAPI.DiscreteNode)tmpNode).getNumberOfStates();
			tmpVal =(float) tmpNode.getTable().getDataItem(row*numberOfStates+col);
		}
	  } 
	  catch (Exception ex) 
	  {
	  	new GarverenGUIError(ex);
	  }
	  return tmpVal;
 	}

	public boolean shouldPaint() 
	{
		try
		{
			// Reads the invalid-table flag from whichever model type matches the node kind; if
			// anything throws, the error is reported and nothing is painted.
			COM.garveren.HAPI.Node node = guiNode.getAPINode();
			if (node instanceof COM.garveren.HAPI.UtilityNode)
				return !((UtilityNodeTableModel) ((UtilityNodeTableModel)guiNode.getTable().getTable().getTable().getModel())).getInvalidTable();
			else
				return !((DiscreteNodeTableModel) ((DiscreteNodeTableModel)guiNode.getTable().getTable().getTable().getModel())).getInvalidTable();
		}
		catch (Exception ex)
		{
			new GarverenGUIError(ex);
		}
		return false;
	}
}
