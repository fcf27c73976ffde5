/*
 * Fills columns named [CoV](node) with the coefficient of variation of a numeric discrete chance
 * node, taken as the square root of its variance divided by its mean, for each present row.
 * getPropagator returns a reader only when the named node exists, is a discrete chance node and is
 * numeric; otherwise it returns null. Rows that are not present get a null item.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class CoVBeliefDiscretePropagationWorker implements BatchPropagationRecognizer {

	private DataSet data;
	
	private Domain domain;

	static private final String PREFIX = "[CoV](";
	
	public CoVBeliefDiscretePropagationWorker(Domain domain, DataSet dataset) {
		this.data = dataset;
		this.domain = domain;
	}

	public boolean matchesColumnName(String name) {
		return name.startsWith(PREFIX) && name.endsWith(")");
	}

	/**
	 * Takes the text between the prefix and the first closing parenthesis, so [CoV](Age) gives
	 * Age. A missing node, or one that is not a discrete chance node, gives null.
	 */
	private Node extractNode(String name)throws ExceptionGarveren{
		int pos = name.indexOf(')');
		String nodeName = name.substring(PREFIX.length(), pos);
		Node result = null;
		Node n = domain.getNodeByName(nodeName);
		if (n!=null && n instanceof DiscreteChanceNode)
			result = n;
		assert result == null || 
			(result != null && result instanceof DiscreteChanceNode);
		return result;
	}
	
	
	public BeliefReader getPropagator(int columnIndex) throws ExceptionGarveren {
		BeliefReader result = null;
		final int column = columnIndex;
		String name = data.getColumnName(column);
		if (matchesColumnName(name)) {
			final DiscreteChanceNode covNode = (DiscreteChanceNode)extractNode(name);
			if (covNode != null){
				if (covNode instanceof NumericDiscreteNode)
					result = new BeliefReader() {
						
						public void read(int row, boolean present) throws ExceptionGarveren {
							if (present) {
								double mean = ((NumericDiscreteNode)covNode).getMean();
								double var = ((NumericDiscreteNode)covNode).getVariance();
								// Example: mean 4 and variance 4 give sqrt(4) / 4 = 2 / 4 = 0.5,
								// printed with the main frame's precision preference.
								double str = java.lang.Math.sqrt(var);
								// a zero mean gives an empty item instead of an exception
								if (mean != 0)
									data.setDataItem(row, column, 
										GarverenGUIUtils.printDouble(
												str/mean,
												Garveren.mainFrame.getPreferences().precision));
								else
									data.setDataItem(row, column, 
											"");
							} else {
								data.setDataItem(row, column, null);
							}
						}
	
						public void preparePropagation(long rows) throws ExceptionGarveren {
						}
						
						public void cleanupAfterPropagation(long rows) throws ExceptionGarveren {
						}

						public BatchPropagationRecognizer getOrigin() {
							return CoVBeliefDiscretePropagationWorker.this;
						}

						public Node getNode() {
							return covNode;
						}
						
						public int getState() {
							return -1;
						}

					};
			}
		}
		return result;
	}

}
