/*
 * Table model over a node's experience table, laid out as one row with one column per table entry.
 * Cells map to entries by the index column * rowCount + row; with one row, column i is entry i. In
 * data mode cells can be read and edited as doubles. Otherwise the model shows a single read-only
 * label cell.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.Table;

public class ExperienceTableModel extends NodeTableModel{
    private Table table;
    private boolean dataMode;
    
    public ExperienceTableModel(COM.garveren.HAPI.Node node) throws ExceptionGarveren{
	dataMode = true;
	setNode(node);
    }

    /**
     * setNode runs while dataMode still holds its default false, and the requested mode is stored
     * only afterwards.
     */
    public ExperienceTableModel(COM.garveren.HAPI.Node node, boolean dataMode) throws ExceptionGarveren{
	setNode(node);
	this.dataMode = dataMode;
    }
    
    public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren{
	this.node = node;
	// If the node is neither a discrete nor a continuous chance node, table keeps whatever it held
	// before.
	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode)
	    table = ((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
	if(node instanceof COM.garveren.HAPI.ContinuousChanceNode)
	    table = ((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable();
	fireTableStructureChanged();
    }


    public Object getValueAt(int rowIndex, int columnIndex){
	if(!dataMode)
	    return GarverenGUIConstants.get("str_experience");
	if(columnIndex < 0)
	    return "...";
	if(node == null)
	    return "-";
	try{
	    return new Double(table.getDataItem(columnIndex*getRowCount() + rowIndex));
	}
	catch(Exception E){
	    // An object that is no longer alive shows a text placeholder instead of an error dialog.
	    // Other failures are reported and shown as "?".
	    if(E instanceof ExceptionObjectNotAlive)
		return "(not alive?)";
	    else{
		new GarverenGUIError(E);
		return "?";		
	    }
	}
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
	if(!dataMode || columnIndex < 0 || node == null)
	    return;
	try{
	    // Text that does not parse as a double is silently ignored, and the stored entry stays as
	    // it was.
	    table.setDataItem(columnIndex*getRowCount() + rowIndex, 
              Double.parseDouble(aValue.toString()));
	    fireTableCellUpdated(rowIndex, columnIndex);
	    fireModelDataChanged();
	}
	catch(NumberFormatException NFe){
	}
	catch(Exception E){
	    new GarverenGUIError(E);
	}
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex){
	return columnIndex >= 0 && dataMode;
    }
    
    public int getRowCount(){
	// A null node means zero rows; otherwise there is exactly one row.
	return node == null ? 0 : 1;
    }
    
    public int getColumnCount(){
	if(!dataMode)
	    return 1;
	if(node == null)
	    return 0;
	try{
	    // The table size divided by one row gives the column count; a table of 6 entries yields 6
	    // columns.
	    return (int) table.getSize()/getRowCount();
	}
	catch(Exception E){
	    new GarverenGUIError(E);
	    return 0;
	}
    } 
}
