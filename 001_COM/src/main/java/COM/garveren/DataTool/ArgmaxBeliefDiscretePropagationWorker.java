/*
 * Fills a data set column named like "[ARGMAX]P(node)" with the label of the most believed state
 * of a discrete chance node. getPropagator checks the column name and looks the node up in the
 * domain. It returns a reader bound to that node and column, or null when the name does not match
 * or names no discrete chance node. The caller then invokes read once per row, and the reader
 * writes the chosen label into that row's cell.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HGUI.GarverenGUIUtils;

class ArgmaxBeliefDiscretePropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain domain;
	
	private static final String PREFIX = "[ARGMAX]P(";
	
	/**
	 * Construct a propagation worker for discrete chance nodes.
	 * @param domain
	 * @param data
	 */
	public ArgmaxBeliefDiscretePropagationWorker(Domain domain, DataSet data) {
		this.data = data;
		this.domain = domain;
	}

	public boolean matchesColumnName(String columnName) {
		return columnName.startsWith(PREFIX) && columnName.endsWith(")");
	}

	private Node extractNode(String columnName) throws ExceptionGarveren {
		int closeIndex = columnName.indexOf(')');
		// For "[ARGMAX]P(Rain)" this yields "Rain"; the name ends at the first ")", so any text
		// after it is ignored for the lookup.
		String nodename = columnName.substring(PREFIX.length(), closeIndex);
		Node res = null;
		Node found = domain.getNodeByName(nodename);
		if (found != null && (found instanceof DiscreteChanceNode)) {
			res = found;
		}
		assert(res == null || (res != null && res instanceof DiscreteChanceNode));
		return res;
	}

	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader res = null;
		final String columnName = data.getColumnName(columnIndex);
		if (matchesColumnName(columnName)) {
			final DiscreteChanceNode chanceNode = (DiscreteChanceNode)extractNode(columnName);
			if (chanceNode != null) {
				final int numberOfStates = chanceNode.getNumberOfStates();
				res = new BeliefReader() {

					public void read(int row, boolean ok) throws ExceptionGarveren {
						if (ok) {
							// Starting below any probability makes state 0 the first candidate.
							// The strict comparison keeps the earlier state on ties, so beliefs
							// 0.2, 0.5, 0.5 give state 1. With no states, likelystate stays null
							// and the cell is set to null.
							double maxbelief = -1.0;
							String likelystate = null;
							for (int s = 0 ; s < numberOfStates; s++) {								
								if (chanceNode.getBelief(s) > maxbelief) {
									likelystate = chanceNode.getStateLabel(s);
									// An empty label falls back to the state's numeric value, or
									// for an interval node to the range from this state's value to
									// the next one's.
									if (likelystate.isEmpty()) {
										if (chanceNode instanceof NumberedDCNode) {
											likelystate = GarverenGUIUtils.printDouble(((NumberedDCNode) chanceNode).getStateValue(s));
										}
										if (chanceNode instanceof IntervalDCNode) {
											likelystate = GarverenGUIUtils.printInterval(((IntervalDCNode) chanceNode).getStateValue(s), ((IntervalDCNode) chanceNode).getStateValue(s+1));
										}
									}
									maxbelief = chanceNode.getBelief(s);
								}
							}
							data.setDataItem(row, columnIndex, likelystate);
						} else {
							data.setDataItem(row, columnIndex, null);
						}
					}          
					
					public void preparePropagation(long key) throws ExceptionGarveren {}          
					
					public void cleanupAfterPropagation(long key) throws ExceptionGarveren {}

					public BatchPropagationRecognizer getOrigin() {
						return ArgmaxBeliefDiscretePropagationWorker.this;
					}

					public Node getNode() {
						return chanceNode;
					}

					public int getState() {
						// Returns -1 because the column reports a label chosen across all states,
						// not one fixed state.
						return -1;
					}
				};
			}
		}
		return res;
	}

}
