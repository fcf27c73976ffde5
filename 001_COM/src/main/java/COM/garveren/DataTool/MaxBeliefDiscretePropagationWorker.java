package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/*
 * This class recognizes a column named "[MAX]P(name)" and then takes the maximum belief of "name" to the entire column
 * (for each row) 
 */
class MaxBeliefDiscretePropagationWorker implements BatchPropagationRecognizer{
	
	private DataSet data;
	private Domain domain;

	/**
	 * Prepares taking a column with the name "[MAX]P(name)" to propagate to the whole row the maximum belief of "name" 
	 * @param theDomain
	 * 	The domain
	 * @param aDataSet
	 *  The data set that is monitored
	 */
	
	public MaxBeliefDiscretePropagationWorker(Domain theDomain, DataSet aDataSet) {
		data = aDataSet;
		domain = theDomain;
	}
	
	private final static String PREFIX = "[MAX]P(";
	
	/**
	 * Recognizes that a particular column with name cn wants the [MAX]P(name) to be monitored. 
	 */
	public boolean matchesColumnName(String cn) {
		// Only the prefix and the closing parenthesis are checked here. Whether the name is a
		// discrete chance node is decided by extractNode.
		return cn.startsWith(PREFIX) &&	cn.endsWith(")");
	}


	private Node extractNode(String cn) throws ExceptionGarveren {
		final int right = cn.indexOf(')');
		// The name runs from the end of PREFIX to the first ')', so "[MAX]P(A)" gives "A".
		final int left = PREFIX.length();
		String nodeName = cn.substring(left, right);
		
		Node n = null;
		final Node m = domain.getNodeByName(nodeName);
		if ((m != null) && (m instanceof DiscreteChanceNode) ) {
			n = m;
		}
		assert ( n == null || (n != null && n instanceof DiscreteChanceNode)) ;
		return n;
	}

	/**
	 * @param propColNumber the number of a column to be propagated to 
	 * @return the reader that will be used to read the belief into the row the data set 
	 */
	public BeliefReader getPropagator(int propColNumber) throws ExceptionGarveren {
		BeliefReader r = null;
		final String columnName = data.getColumnName(propColNumber);
		if (matchesColumnName(columnName)) {
			final DiscreteChanceNode n = (DiscreteChanceNode) extractNode(columnName);
			
			if (n != null)   {
				// The state count is read once, when the reader is built, and every later row uses
				// that count.
				final int numStates = n.getNumberOfStates();
				r =  new BeliefReader() {
					
					public void preparePropagation(long recognizerPropagationId)
							throws ExceptionGarveren {
						// don't do anything
					}
					
					public void cleanupAfterPropagation(
							long recognizerPropagationId) throws ExceptionGarveren {
						// don't do anything
					}
					
					public BatchPropagationRecognizer getOrigin() {
						return MaxBeliefDiscretePropagationWorker.this;
					}
					
					public Node getNode() {
						return n;
					}
					
					public int getState() {
						//not used
						return -1;
					}
					
					public void read(int currRow, boolean success) throws ExceptionGarveren {
						if (success)
						{
							// Starting at -1.0, below any belief, lets the first state replace it.
							// Beliefs 0.2, 0.5, 0.3 give 0.5. A node with no states would write
							// -1.
							double result = -1.0;
							for (int i = 0; i < numStates; i++)
							{
								result = Math.max(result, n.getBelief(i));
							}
							data.setDataItem(
									currRow,
									propColNumber,
									GarverenGUIUtils.printDouble(result, Garveren.mainFrame.getPreferences().precision)
							);
						} 
						else 
						{
							// When propagation fails for a row, the cell is cleared.
							data.setDataItem(currRow,propColNumber,null);
						}
					}
				};
				

			}
		}
			
		// Returns null when the name does not match or names no discrete chance node.
		return r;
	}
}
