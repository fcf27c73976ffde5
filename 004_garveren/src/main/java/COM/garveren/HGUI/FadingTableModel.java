/*
 * Shows a discrete chance node's fading table as one row with one column per table entry, reading
 * and writing entries through the Table returned by getFadingTable. setNode loads the table and
 * fires a structure change. In label mode (dataMode false) the row is a single read-only column
 * holding a fixed label.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.Table;

/**
 * Model used for the fading table of a discrete chance node
 *
 */
public class FadingTableModel extends NodeTableModel
{
	/**
	 * Null for nodes that are not discrete chance nodes; data mode then shows no columns.
	 */
	private Table table;
	private boolean dataMode = true;

	public FadingTableModel(COM.garveren.HAPI.Node node)
		throws ExceptionGarveren
	{
		// The node field is inherited. Only discrete chance nodes load a fading table; other nodes
		// clear it.
		setNode(node);
	}

	public FadingTableModel(COM.garveren.HAPI.Node node,boolean dataMode)
		throws ExceptionGarveren
	{
	    this.dataMode=dataMode;
		setNode(node);
	}

	public void setNode(COM.garveren.HAPI.Node n)
		throws ExceptionGarveren
	{
		node = n;
		if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			table = ((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
		else
			table = null;
		fireTableStructureChanged();		
	}

	public Object getValueAt(int row, int col)
	{
		if (col < 0)
		{
			return "...";
		}
		if(!dataMode)
		{
			return GarverenGUIConstants.get("str_fading");
		}
		
		if (node == null)
		{
			return "-";
		}
		try
		{
			// Entries are stored column by column; with one row the index is just col, e.g. cell
			// (0,3) reads item 3.
			return new Double(table.getDataItem(col*getRowCount() + row));
		}
		catch (Exception e)
		{
			// A deleted node's table yields a marker instead of an error dialog.
			if (e instanceof ExceptionObjectNotAlive)
				return "(not alive?)";
			new GarverenGUIError(e);
			return "?";
		}
	}

	public void setValueAt(Object o, int row, int col)
	{
		if (!dataMode || col < 0 || node == null)
			return;
		try
		{
			// Text that is not a number is dropped silently, and no events fire.
			table.setDataItem(col*getRowCount() + row, Double.parseDouble(o.toString()));
			fireTableCellUpdated(row, col);
			fireModelDataChanged();
		}
		catch(NumberFormatException e)
		{
		    //non-numeric input is ignored
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return;
		}
}


	public boolean isCellEditable(int row, int col)
	{
		return (col >= 0 && dataMode);
	}

	public int getRowCount()
	{
		return node != null ? 1 : 0;		
	}

	public int getColumnCount()
	{
		if (node == null) return 0;
		
		if(!dataMode)
			return 1;		
		if (table == null) return 0;
		try
		{
			// Columns are entries divided by rows, so a table of 5 entries gives 5 columns.
			return (int) table.getSize()/getRowCount();
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return 0;
		}
	}
}
