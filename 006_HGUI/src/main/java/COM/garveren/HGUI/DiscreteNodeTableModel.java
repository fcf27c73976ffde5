/*
 * Adapts an API discrete node to a Swing table that shows either its state labels or its
 * conditional table. setNode reads the "HR_Node_states" attribute to choose label or value
 * display, then calls generate. In expression mode, generate rebuilds a chance node's table and
 * records in invalidTable whether that worked. Data cells map to the API table in column-major
 * order, so each column holds one value per state, and edits go straight to the API node. After
 * dispose the node is null and both counts drop to zero.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NumberedDCNode;

public class DiscreteNodeTableModel
    extends NodeTableModel
{
    private COM.garveren.HAPI.DiscreteNode node;

    private boolean invalidTable;

    boolean isEditable = false;


    private int dataDisplayMode = 0;

    public DiscreteNodeTableModel() {
    }

    public void setNode(COM.garveren.HAPI.Node node)
	throws ExceptionGarveren
    {
	// A null node is accepted: display mode falls back to 0 and generate returns at once.
	this.node = (COM.garveren.HAPI.DiscreteNode) node;
	String str = null;

	if (node != null) {
	    str = node.getAttribute("HR_Node_states");
	}

	// Only the attribute text "labels", in any case and with surrounding spaces, selects mode 1.
	if (str!=null && str.toLowerCase().trim().equals("labels")) {
	    dataDisplayMode = 1;
	} else {
	    dataDisplayMode = 0;
	}

	generate();
	fireTableStructureChanged();
    }

    public void setDisplayMode(int mode)
	throws ExceptionGarveren
    {
	dataDisplayMode = mode;
	node.setAttribute("HR_Node_states",attribValues[mode]);
	fireTableRowsUpdated(0,getRowCount());
    }

    public int getDisplayMode()	{ return dataDisplayMode;	}

    public void setExpressionMode(boolean expressionOn) {
	expressionMode = expressionOn;
    }

    public void invalidateModel() {
	invalidTable = true;

	fireTableRowsUpdated(0,getRowCount());
    }

    public boolean getInvalidTable() { return invalidTable;	}

    public void generate()
	throws ExceptionGarveren
    {	
	 // This early return skips the structure event fired in finally.
	 if ( node == null ) { return; }
	try {
	    // Tables are regenerated only for chance nodes in expression mode; otherwise the flag is
	    // simply cleared.
	    if (expressionMode &&
	        (node instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
		((COM.garveren.HAPI.DiscreteChanceNode)node).generateTable();
	    }
	    invalidTable = false;
	}
	catch(ExceptionInvalidExpression iee) {
	    // These four failures mark the table invalid and are rethrown; other ExceptionGarveren types
	    // leave the flag as it was.
	    invalidTable = true;
	    iee.fillInStackTrace();
	    throw iee;
	}
	catch(ExceptionInappropriateArguments iae) {
	    invalidTable = true;
	    iae.fillInStackTrace();
	    throw iae;
	}
	catch(ExceptionInsufficientStateRange ise) {
	    invalidTable = true;
	    ise.fillInStackTrace();
	    throw ise;
	}
	catch(ExceptionIO io) {
	    invalidTable = true;
	    io.fillInStackTrace();
	    throw io;
	}
	finally {
	    fireTableStructureChanged();
	}
    }

    public Object getValueAt(int row, int col) {
       
	if ( node == null )  { return"-"; }

	if (!dataMode) {
	    try {
		return GarverenGUIUtils.getNodeStateLabel(node,row);
	    } catch (Exception he) { new GarverenGUIError(he); return "?"; }
	}

	if (col < 0) { return( "..." ); }

	// Item index is col*rows+row, so with 3 states, row 1 of column 2 reads item 7. While
	// invalidTable is set, cells show "?" instead of reading the table.
	if (!invalidTable) {
	    try {
		double val = node.getTable().getDataItem(
		                                         col*getRowCount()+row);

		return(new Double(val));
	    } catch (Exception ge) { new GarverenGUIError(ge); return "?"; }
	} else {
	    return "?";
	}
    }

    public void setValueAt(Object val, int row, int col) {
	if (col < 0)  { return; }

	if ( node == null )  { return; }

	if (!dataMode) {
	    try {
		if (dataDisplayMode == 1) {
		    node.setStateLabel(row,val.toString());
		} else {

		    if (node instanceof LabelledDCNode)
			{
			    node.setStateLabel(row,val.toString());
			}
		    if (node instanceof NumberedDCNode ) {  
			double inf = Double.POSITIVE_INFINITY;
			double num;

			// The exact texts "inf" and "-inf" become infinities; any other text is parsed as a
			// Double.
			if (!val.toString().trim().equals("inf") &&
			    !val.toString().trim().equals("-inf") ) {
			    num = new Double(val.toString());
			} else {
			    num = inf;
			    if (val.toString().trim().equals("-inf")) {
				num = Double.NEGATIVE_INFINITY;
			    }
			}
			if (node.getLabel().trim().equals(val.toString().trim()))
			    {
				node.setStateLabel(row,
				                   GarverenGUIUtils.
				                   printDouble(num,140,false));
			    }
			((NumberedDCNode)node).setStateValue(row,num);
		    }
		    // The typed interval's lower and upper ends overwrite boundaries row and row+1, which
		    // the neighbouring rows share, hence the refresh from row-1 to row+1.
		    if (node instanceof IntervalDCNode ) {
			GarverenGUIUtils.Interval in =
			    GarverenGUIUtils.getInterval(val.toString().trim());
			GarverenGUIUtils.Interval out =
			    GarverenGUIUtils.getInterval(node.getStateLabel(row));

			((IntervalDCNode)node).setStateValue(row,in.lower);
			((IntervalDCNode)node).setStateValue(row+1,in.upper);
		    }
		}
		fireTableCellUpdated(row,col);
		fireTableRowsUpdated(Math.max(row-1,0),row+1);
	    } catch (Exception he) { new GarverenGUIError(he); }
	    return;
	}

	try {
	    // Unparsable text is dropped silently, leaving the cell as it was.
	    node.getTable().setDataItem(col*getRowCount()+row,
	                                Double.parseDouble(val.toString()));
	    fireModelDataChanged();
	}
	catch(NumberFormatException me) { ; }
	catch(Exception ge) { new GarverenGUIError(ge); }
    }


    /** Sets a complete data table.
     */
    void setDataVector(Object[][] data) {
	Object item;

	// Copies row i, column j to the same column-major index, ignoring data beyond the model's rows
	// or columns. The first failing item stops the copy with no event fired, and earlier writes
	// stay in place.
	try {
	    for (int i=0; i<data.length && i<getRowCount(); i++)
		for (int j=0; j<data[i].length && j<getColumnCount(); j++)
		    {
			item = data[i][j];
			node.getTable().setDataItem(j*getRowCount()+i,
			                            Double.parseDouble(item.toString()));
		    }
	    fireModelDataChanged();
	} catch (Exception he) {}
    }

    public void setEditable(boolean edit) { isEditable = edit; }

    public boolean isCellEditable(int row, int col) {
	// The editable flag overrides expression mode, which otherwise makes every data cell
	// read-only.
	if (isEditable) {
	    return col >= 0;
	}
	return( (col >= 0) && !expressionMode );
    }
    
    public int getRowCount() {
	if (node == null) { return 0; }

	try {
	    return node.getNumberOfStates();
	} catch (Exception ge) { new GarverenGUIError(ge); return 0; }
    }

    public void restore() {
	// The invalid flag is cleared before the inherited restore runs.
	invalidTable = false;

	super.restore();
    }

    public int getColumnCount() {

	if (node == null) { return 0; }

	try {
	    // Column count is the table size divided by the state count: 12 entries over 3 states give
	    // 4 columns. Zero states make the division throw, which is reported and yields 0.
	    return (int) node.getTable().getSize()/getRowCount();
	} catch (Exception ge) { new GarverenGUIError(ge); return 0; }
    }

    public void dispose() {
	node = null;
    }
}
