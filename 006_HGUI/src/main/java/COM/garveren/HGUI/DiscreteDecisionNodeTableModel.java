/*
 * Exposes an API decision node to a Swing table as one column of state labels, one row per state.
 * In label mode, edits are written through to the API node according to its state kind. In data
 * mode every cell reads "?" and edits are ignored.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NumberedDDNode;

public class DiscreteDecisionNodeTableModel
    extends NodeTableModel
{
  COM.garveren.HAPI.DiscreteDecisionNode node;

    private int dataDisplayMode = 0;

    public DiscreteDecisionNodeTableModel() {
    }

    public void setNode(COM.garveren.HAPI.Node node) {
	this.node = (COM.garveren.HAPI.DiscreteDecisionNode) node;
	fireTableStructureChanged();
    }

    // set Data Mode -or Data Display if false
    public void setDataMode(boolean dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * Stores the mode, saves the matching attribValues entry on the node as "HR_Node_states", then
     * refreshes all rows.
     */
    public void setDisplayMode(int mode)
	throws ExceptionGarveren
    {
	dataDisplayMode = mode;
	node.setAttribute("HR_Node_states",attribValues[mode]);
	fireTableRowsUpdated(0,getRowCount());
    }

    public int getDisplayMode()	{ return dataDisplayMode;	}

    public Object getValueAt(int row, int col) {
	// Once the inherited disposed flag is set, cells read -1 without touching the node.
	if (disposed) { return new Double(-1); }

	if (!dataMode) {
	    try {
		return GarverenGUIUtils.getNodeStateLabel(node,row);
	    } catch (Exception he) { new GarverenGUIError(he); return "?"; }
	}

	return "?";
    }

    public void setValueAt(Object val, int row, int col) {

	if (!dataMode) {
	    try {
		// Mode 1 writes the text straight into the state label; otherwise the text is applied
		// according to the node's class.
		if (dataDisplayMode == 1) {
		    node.setStateLabel(row,val.toString());
		} else {
		    if (node instanceof LabelledDDNode) {
			node.setStateLabel(row,val.toString());
		    }

		    if (node instanceof NumberedDDNode ) {
			// When the trimmed text equals the node's own label, the state label is also rewritten
			// from the parsed number. The value is always parsed, and unparsable text ends in the
			// reported error.
			if (node.getLabel().trim().equals(val.toString().trim()))
			    {
				node.setStateLabel(row,
				                   GarverenGUIUtils.
				                   printDouble(
				                               new Double(val.toString()).doubleValue(),
				                               140,
				                               false));
			    }
			((NumberedDDNode)node).setStateValue(row,new Double(val.toString()));
		    }
		    // The typed interval's lower and upper ends overwrite boundaries row and row+1, which
		    // the neighbouring rows share, so rows row-1 to row+1 are refreshed below.
		    if (node instanceof IntervalDDNode ) {
			GarverenGUIUtils.Interval in =
			    GarverenGUIUtils.getInterval(val.toString().trim());
			GarverenGUIUtils.Interval out =
			    GarverenGUIUtils.getInterval(node.getStateLabel(row));

			((IntervalDDNode)node).setStateValue(row,in.lower);
			((IntervalDDNode)node).setStateValue(row+1,in.upper);
		    }
		}
		fireTableCellUpdated(row,col);
		fireTableRowsUpdated(Math.max(row-1,0),row+1);
	    } catch (Exception he) { new GarverenGUIError(he); }
	    return;
	}
    }

    public boolean isCellEditable(int row, int col) {
	return(col >= 0);
    }
    
    public int getRowCount() {
	if (node == null) { return 0; }

	try {
	    return node.getNumberOfStates();
	} catch (Exception ge) { new GarverenGUIError(ge); return 0; }
    }

    public void dispose() {
	node = null;
    }

    public int getColumnCount() {

	// With a node set there is always exactly one column.
	if (node == null) { return 0; }
	return 1;
    }
}
