/*
 * Writes the current value of function nodes into data set columns named F(name), one row per
 * read. For a matching column that names a function node, getPropagator builds a BeliefReader. Its
 * prepare and cleanup steps do nothing, and its read step fills or clears that row's cell.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * Worker class responsible for writing the value of function nodes into columns named "F(node)".
 */
class ValueOfFunctionNodeToDataPropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain dom;
	
	public ValueOfFunctionNodeToDataPropagationWorker(Domain d,
			DataSet data) {
		this.data = data;
		this.dom = d;
	}
	
	private final static String PREFIX = "F(";
	private final static String POSTFIX = ")";


	
	/**
	 * Checks only the shape of the name: F(x) matches here even when no function node x exists,
	 * and getPropagator then returns null.
	 */
	public boolean matchesColumnName(String s) {
		return s.startsWith(PREFIX) && s.endsWith(POSTFIX);
	}
	
	private Node extractNode(String s) throws ExceptionGarveren {
		// F(total) gives the label total.
		String label = s.substring(PREFIX.length(), s.length() - POSTFIX.length());
		Node rslt = null;
		
		Node tmp = dom.getNodeByName(label);
		if (tmp != null 
				&& tmp instanceof FunctionNode
				) {
			rslt = tmp;
		}		
		
		assert (rslt == null || (rslt != null && rslt instanceof FunctionNode)): "Result is either null or a FunctionNode";
		return rslt;
	}
	
	
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader rslt = null;

		String s = data.getColumnName(columnIndex);

		if (matchesColumnName(s)) {
			final FunctionNode node = (FunctionNode) extractNode(s);

			if (node != null) {

				rslt = new BeliefReader() {
                    public void read(int row, boolean projection) throws ExceptionGarveren {
                        if (projection) {
                            // When projection is true, the node's value is formatted to the
                            // precision set in the main frame's preferences; otherwise the cell is
                            // cleared to null.
                            data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getValue(), Garveren.mainFrame.getPreferences().precision));
                        } else {
                            data.setDataItem(row, columnIndex, null);
                        }
                    }

                    public void preparePropagation(long row) throws ExceptionGarveren {						
                    }

                    public void cleanupAfterPropagation(long row) throws ExceptionGarveren {                        
                    }

                    public BatchPropagationRecognizer getOrigin() {
                        return ValueOfFunctionNodeToDataPropagationWorker.this;
                    }
                
                    public Node getNode() {
                        return node;
                    }
                
                    public int getState() {
                        return -1;
                    }				
				};
			}
		}

		return rslt;
	}	
}
