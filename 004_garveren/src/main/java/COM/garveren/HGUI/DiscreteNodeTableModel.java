/*
 * Table model over a discrete API node, with one row per state and columns derived from the size
 * of the node's table. Items are stored column-major at column*rowCount+row, so with 3 states the
 * cell at row 1, column 2 is item 7. The inherited dataMode switches between state labels or
 * values and table numbers. invalidTable makes numeric cells read "?" after a failed generation
 * until generate succeeds or restore runs.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

public class DiscreteNodeTableModel extends NodeTableModel{
    private COM.garveren.HAPI.DiscreteNode node;
    private boolean invalidTable;
    boolean isEditable = false;
    /**
     * 1 means states are edited as labels for any node type; it is chosen when the node attribute
     * reads "labels", ignoring case and surrounding spaces.
     */
    private int dataDisplayMode = 0;

    public void setNode(COM.garveren.HAPI.Node n) 
	throws ExceptionGarveren
    {
	node = (COM.garveren.HAPI.DiscreteNode)n;
	String attribValue = null;
	if (n != null)
	    attribValue = n.getAttribute("HR_Node_states");
	if (attribValue != null && attribValue.toLowerCase().trim().equals("labels"))
	    dataDisplayMode = 1;
	else
	    dataDisplayMode = 0;
	generate();
	// Structure changes, because the node's state count and table size decide the number of rows
	// and columns.
	fireTableStructureChanged();
    }

    public void setDisplayMode(int mode) 
	throws ExceptionGarveren
    {
	dataDisplayMode = mode;
	// mode indexes the inherited attribValues, and storing it on the node lets setNode read the
	// choice back later.
	node.setAttribute("HR_Node_states", attribValues[mode]);
	fireTableRowsUpdated(0, getRowCount());
    }
	
    public int getDisplayMode() 
    {
	return dataDisplayMode;
    }

    public void setExpressionMode(boolean value)
    {
	expressionMode = value;
    }

    public void invalidateModel () 
    {
	invalidTable = true;
	fireTableRowsUpdated (0, getRowCount());
    }
    public boolean getInvalidTable() 
    {
	return invalidTable;
    }
    /**
     * Regenerates the table only in expression mode. The four listed failures set invalidTable and
     * are rethrown, while other exceptions leave the flag unchanged. The structure-change event is
     * always fired through finally.
     */
    public void generate() 
	throws ExceptionGarveren
    {
	if (node == null) {
	    return;
	}
	try
	{
	    if (expressionMode)
		node.generateTable();
	    invalidTable = false;
	}
        catch (ExceptionInvalidExpression e)
	{
	    invalidTable = true;
	    e.fillInStackTrace();
	    throw e;
	} 
        catch (ExceptionInappropriateArguments e)
        {
	    invalidTable = true;
	    e.fillInStackTrace();
	    throw e;
	    
        } 
        catch (ExceptionInsufficientStateRange e)
        {
	    invalidTable = true;
	    e.fillInStackTrace();
	    throw e;
        }
        catch (ExceptionIO e)
        {
	    invalidTable = true;
	    e.fillInStackTrace();
	    throw e;
        }
	finally 
	{
	    fireTableStructureChanged();
	}
    }
    public Object getValueAt(int row, int column) 
    {
	if (node == null)
	    return "-";
	// If reading the state label fails, the error is reported and the method falls through to the
	// numeric path.
	if (!dataMode) {
	    try {
		return GarverenGUIUtils.getNodeStateLabel(node, row);
	    }
	    catch (Exception e){ 
		new GarverenGUIError(e);
	    }
	}
	if (column < 0)
	    return "...";
	if (invalidTable)
	    return "?";
	try
	{
	    return new Double(node.getTable().getDataItem(column*getRowCount()+row));
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	}
	return "?";
    } 	
	
    /**
     * In state mode, edits change labels or values and all exceptions are swallowed; in data mode,
     * the text is parsed into a table item.
     */
    public void setValueAt (Object value, int row, int column)
    {
	if (column < 0)
	    return;
	if (node == null)
	    return;
	if (!dataMode) {
	    try {
		if (dataDisplayMode == 1)
		    node.setStateLabel(row, value.toString());
		else 
		{
		    if (node instanceof LabelledDCNode || node instanceof LabelledDDNode)
			node.setStateLabel(row, value.toString());
		    if (node instanceof NumberedDCNode || node instanceof NumberedDDNode)
		    {
			double d;
			// Accepts "inf" and "-inf"; any other text goes through Double, and a parse failure is
			// swallowed by the outer catch.
			if (value.toString().trim().equals("inf") ||
			    value.toString().trim().equals("-inf"))
			{
			    d = Double.POSITIVE_INFINITY;
			    if (value.toString().trim().equals("-inf"))
				d = Double.NEGATIVE_INFINITY;
			}
			else 
			    d = new Double(value.toString()).doubleValue();
			if (node.getLabel().trim().equals(value.toString().trim()))
			    node.setStateLabel(row, GarverenGUIUtils.printDouble(d, 140, false));
			if (node instanceof NumberedDCNode)
			    ((NumberedDCNode) node).setStateValue(row, d);
			if (node instanceof NumberedDDNode)
			    ((NumberedDDNode) node).setStateValue(row, d);
		    }
		    if (node instanceof IntervalDCNode)
		    {
			GarverenGUIUtils.Interval i;
			// The typed interval sets boundaries row and row+1, so the neighbouring states change
			// too, which is why the rows around row are refreshed.
			i = GarverenGUIUtils.getInterval(value.toString().trim());
			GarverenGUIUtils.getInterval(node.getStateLabel(row));
			((IntervalDCNode) node).setStateValue(row, i.lower); 
			((IntervalDCNode) node).setStateValue(row+1, i.upper);
		    }
		    if (node instanceof IntervalDDNode)
		    {
			GarverenGUIUtils.Interval i;
			i = GarverenGUIUtils.getInterval(value.toString().trim());
			GarverenGUIUtils.getInterval(node.getStateLabel(row));
			((IntervalDDNode) node).setStateValue(row, i.lower); 
			((IntervalDDNode) node).setStateValue(row+1, i.upper);
		    }
		}
		fireTableCellUpdated(row, column);
		fireTableRowsUpdated(Math.max(row-1, 0), row+1);
	    } 
	    catch (Exception e){ 
		// ignore exceptions (i.e. not writing). We tolerate errors during writing expressions
	    }
	    return;
	}
	try 
	{
	    node.getTable().setDataItem(column*getRowCount()+row, Double.parseDouble(value.toString()));
	    fireModelDataChanged();
	}
	catch (NumberFormatException e)
	{
	    // ignore exceptions (i.e. not writing). We tolerate errors during writing expressions
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	}
    }
    /**
     * data[i][j] is row i, column j; only the part that overlaps the table is copied, and a
     * failure stops the copying silently.
     */
    void setDataVector(Object data[][])
    {
	try 
	{
	    for (int i=0; i<data.length && i<getRowCount(); i++)
		for (int j=0; j<data[i].length && j<getColumnCount(); j++)
		{
		    Object o = data[i][j];
		    node.getTable().setDataItem(j*getRowCount()+i, Double.parseDouble(o.toString()));
		}
	    fireModelDataChanged();
	}
	catch (Exception e)	{ 
	}
    }

    public void setEditable(boolean value) {
	isEditable = value;
    }

    public boolean isCellEditable(int row, int col) 
    {
	// Negative columns are never editable, and expression mode blocks edits unless
	// setEditable(true) was called.
	if (!isEditable)
	    return col >= 0 && !expressionMode;
	else
	    return col >= 0;
    }
    public int getRowCount() 
    {
	if (node == null)
	    return 0;
	try
	{
	    return node.getNumberOfStates();
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	}
	return 0;
    }
    public void restore () {
	invalidTable = false;
	super.restore ();
    }
    public int getColumnCount() 
    {
	if (node == null)
	    return 0;
	try
	{
	    // For example, 12 items and 3 states give 4 columns; with 0 states the division throws,
	    // the error is reported and 0 is returned.
	    return node.getTable().getSize() / getRowCount();
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	}
	return 0;
    }
    public void dispose()
    {
	// Once node is null, counts become 0 and cells read "-".
	node = null;
    }
}
