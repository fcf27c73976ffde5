/*
 * Exposes a utility node's table as a single-row table model in which each column is one data item
 * shown as a Double. With dataMode off every cell shows a fixed label, and while invalidTable is
 * set every cell shows "?". generate rebuilds the table from its expression when expressionMode is
 * on, and always fires a structure change. setNode must be called before column counts or values
 * mean anything.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.Table;

public class UtilityNodeTableModel extends NodeTableModel {

  COM.garveren.HAPI.UtilityNode node;
  Table table;
  /**
   * When true, cells read "?" instead of the data items.
   */
  private boolean invalidTable;
  boolean dataMode = true;
  
  public UtilityNodeTableModel() {}


  public void setNode(COM.garveren.HAPI.Node node){
    this.node = (COM.garveren.HAPI.UtilityNode) node;
    fireTableStructureChanged();
  }

  
  public void setDataMode(boolean mode) { // data mode in general ..., not with respect to expression mode
    dataMode = mode;
  }
  
  
  public void setExpressionMode(boolean mode) {
    expressionMode = mode;
  }


  public void invalidateModel(){
    invalidTable=true;
    // Marks the table invalid and asks the view to repaint so the "?" values appear.
    fireTableRowsUpdated(0, getColumnCount());
  }


  public boolean getInvalidTable(){
    return invalidTable;
  }  
  
  public void generate() throws ExceptionGarveren {
    // Without a node there is nothing to generate, and no event is fired.
    if (node == null) return;
    try{
      		 
        // Outside expression mode the table is not rebuilt; only the invalid flag is cleared.
        if (expressionMode) node.generateTable();
        invalidTable=false;

    }catch(ExceptionInvalidExpression e){
        // Each listed failure marks the table invalid so cells show "?", then rethrows. Other
        // ExceptionGarveren types pass through leaving invalidTable as it was.
        invalidTable = true;
        e.fillInStackTrace();
        throw e;
      } catch(ExceptionInappropriateArguments e){
        invalidTable = true;
        e.fillInStackTrace();
        throw e;
      } catch(ExceptionInsufficientStateRange e){
        invalidTable = true;
        e.fillInStackTrace();
        throw e;
      } catch(ExceptionIO io){
        invalidTable = true;
        io.fillInStackTrace();
        throw io;
      } finally{ 
        // Fires on success and failure alike, so the view always refreshes its columns.
        fireTableStructureChanged ();
    }                    
  }

  public Object getValueAt(int row, int col) {
    // The row argument is ignored, since the model has at most one row.
    if (!dataMode) return GarverenGUIConstants.get("str_utility");
    if (col < 0)   return "...";
    if(invalidTable == true) return "?";
    try {
      // Column col maps directly to data item col of the node's table.
      return new Double(node.getTable().getDataItem(col));                   	
  	} catch (Exception e) {
      new GarverenGUIError(e);
  	  return "?";
  	}
  }
  
   
  public void setValueAt(Object val, int row, int col){	
    if ((!dataMode) || (col < 0)) return;
    
	try {	  
      // For example "0.25" typed in column 2 stores 0.25 as item 2; an entry that does not parse,
      // or any other failure, is silently dropped.
      node.getTable().setDataItem(col,Double.parseDouble(val.toString()));
      fireModelDataChanged();
	} catch (NumberFormatException e) {
	  // invalid entries are ignored
	} catch (Exception e) {
	}
  }
  
      
  public boolean isCellEditable(int row, int col) {
    // Cells are editable only in data mode and only when no expression defines the table.
    return ((dataMode) && (col >= 0) && (!expressionMode));
  }

 
  public int getRowCount() {	
  	return (node == null) ? 0 : 1;
  }


  public void restore(){
    // Clears the invalid mark before the inherited restore runs.
    invalidTable=false;
    super.restore();
  }


  public int getColumnCount() { //setNode must be called first before getColumnCount() yields useful results
	if (node != null) {
	  try {
	    // Each data item becomes one column; an error while reading the size gives zero columns.
	    return (int) node.getTable().getSize();	  	
	  } catch (Exception e) {
	    new GarverenGUIError(e);
	    return 0;
	  }
	} else {
	  return 0;
    }
  }

}
