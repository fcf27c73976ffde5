/*
 * Connects columns named U(name) in a data set to the utility node of a domain that has that name.
 * For each such column, getPropagator returns a BeliefReader whose read step writes the node's
 * expected utility into the given row or clears the cell. Its prepare and cleanup steps do
 * nothing.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * Worker class responsible for writing the expected utility of utility nodes into columns named "U(node)".
 */
class UtilityPropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain dom;
	
	public UtilityPropagationWorker(Domain d, DataSet data) {
		this.data = data;
		this.dom = d;
	}

	
	/**
	 * Checks only the shape of the name; extractNode decides whether a utility node with that name
	 * exists. A null name throws.
	 */
	public boolean matchesColumnName(String s) {
		return s.startsWith("U(") && s.endsWith(")");
	}
	
	private Node extractNode(String s) throws ExceptionGarveren {
		// Removes the two-character prefix and the trailing bracket, so U(cost) gives cost and U()
		// gives an empty label.
		String label = s.substring("U(".length(), s.length() - ")".length());
		Node rslt = null;
		
		Node tmp = dom.getNodeByName(label);
		if (tmp != null 
				&& tmp instanceof UtilityNode
				) {
			rslt = tmp;
		}		
		
		assert (rslt == null || (rslt != null && rslt instanceof UtilityNode)): "Result is either null or a UtilityNode";
		return rslt;
	}
	
	
	/**
	 * Returns null when the column name does not match or names no utility node, so callers must
	 * check for null.
	 */
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader rslt = null;

		String s = data.getColumnName(columnIndex);

		if (matchesColumnName(s)) {
			final UtilityNode node = (UtilityNode) extractNode(s);

			if (node != null) {

				rslt = new BeliefReader() {
                    public void read(int row, boolean projection) throws ExceptionGarveren {
                        if (projection) {
                            // Formats with the precision from the main frame's preferences, read
                            // on each call. When projection is false the cell is set to null
                            // instead.
                            data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getExpectedUtility(), Garveren.mainFrame.getPreferences().precision));
                        } else {
                            data.setDataItem(row, columnIndex, null);
                        }
                    }

                    public void preparePropagation(long row) throws ExceptionGarveren {						
                    }

                    public void cleanupAfterPropagation(long row) throws ExceptionGarveren {                        
                    }

                    public BatchPropagationRecognizer getOrigin() {
                        return UtilityPropagationWorker.this;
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
