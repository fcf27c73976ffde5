package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/*
 * This class recognizes a column named "[MEAN](name)" and then takes the mean of "name" to the entire column
 * (for each row) 
 */
class MeanBeliefDiscretePropagationWorker implements BatchPropagationRecognizer {

	private DataSet data;
	private Domain domain;

	/**
	 * Prepares taking a column with the name "[MEAN](name)" to propagate to the whole row the mean of name.
	 * 
	 * @param theDomain The domain
	 * @param aDataSet  The data set that is monitored
	 */

	public MeanBeliefDiscretePropagationWorker(Domain theDomain, DataSet aDataSet) {
		data = aDataSet;
		domain = theDomain;
	}

	private final static String PREFIX = "[MEAN](";

	/**
	 * Recognizes that a particular column with name cn wants the [MEAN](name) to be monitored. 
	 */
	public boolean matchesColumnName(String cn) {
		// Only the prefix and the closing parenthesis are checked here. The node type is checked
		// in getPropagator.
		return cn.startsWith(PREFIX) && cn.endsWith(")");
	}

	private Node extractNode(String cn) throws ExceptionGarveren {
		final int right = cn.indexOf(')');
		// The name runs from the end of PREFIX to the first ')', so "[MEAN](X)" gives "X".
		final int left = PREFIX.length();
		String nodeName = cn.substring(left, right);

		Node n = null;
		final Node m = domain.getNodeByName(nodeName);
		if ((m != null) && (m instanceof DiscreteChanceNode)) {
			n = m;
		}
		assert (n == null || (n != null && n instanceof DiscreteChanceNode));
		return n;
	}

	/**
	 * @param propColNumber the number of a column to be propagated to 
	 * @return the reader that will be used to read the belief into the row of the data set 
	 */
	public BeliefReader getPropagator(int propColNumber) throws ExceptionGarveren {
		BeliefReader r = null;
		final String columnName = data.getColumnName(propColNumber);
		if (matchesColumnName(columnName)) {
			final DiscreteChanceNode n = (DiscreteChanceNode) extractNode(columnName);

			// A mean needs numeric states. Discrete chance nodes that are not NumericDiscreteNode
			// get no reader, so getPropagator returns null for them.
			if ((n != null) && (n instanceof NumericDiscreteNode)) {
				r = new BeliefReader() {

					public BatchPropagationRecognizer getOrigin() {
						return MeanBeliefDiscretePropagationWorker.this;
					}

					public Node getNode() {
						return n;
					}

					public int getState() {
						// not used
						return -1;
					}

					public void preparePropagation(long recognizerPropagationId)
							throws ExceptionGarveren {
						// don't do anything
					}

					public void cleanupAfterPropagation(long recognizerPropagationId)
							throws ExceptionGarveren {
						// don't do anything
					}

					public void read(int currRow, boolean success) throws ExceptionGarveren {
						if (success) {
							// This cast cannot fail, because the reader exists only for a
							// NumericDiscreteNode.
							double result = ((NumericDiscreteNode) n).getMean();

							data.setDataItem(
									currRow, 
									propColNumber, 
									GarverenGUIUtils.printDouble(
											result, 
											Garveren.mainFrame.getPreferences().precision
									)
							);
						} else {
							// When propagation fails for a row, the cell is cleared.
							data.setDataItem(currRow, propColNumber, null);
						}
					}
				};

			}
		}

		return r;
	}
}
