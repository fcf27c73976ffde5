/*
 * Fills data set columns named "mean(node)" or "var(node)" with the mean or variance of a
 * continuous chance node. getPropagator checks the name and resolves the node in the domain. It
 * returns a reader bound to that node and column, or null when the name does not match or the node
 * is missing or not a continuous chance node. Each read call then writes one formatted number for
 * its row.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class BeliefContinuousPropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain domain;

	/**
	 * Construct a propagation worker for continuous chance nodes.
	 * @param domain
	 * @param data
	 */
	public BeliefContinuousPropagationWorker(Domain domain, DataSet data) {
		this.data = data;
		this.domain = domain;
	}

	public boolean matchesColumnName(String name) {
		return (name.startsWith("mean(") || name.startsWith("var(")) && name.endsWith(")");
	}

	private Node extractNode(String columnName) throws ExceptionGarveren {
		// Any name starting with "mean" is treated as a mean column. The node name runs from after
		// the prefix to just before the last character, so "var(X)" gives "X".
		String pref = columnName.startsWith("mean") ? "mean(" : "var(";
		String nodename = columnName.substring(pref.length(), columnName.length() - 1);

		Node found = null;
		Node res = null;
		found = domain.getNodeByName(nodename);
		if (found != null && (found instanceof ContinuousChanceNode)) {
			res = found;
		}
		assert(res == null || (res != null && res instanceof ContinuousChanceNode));
		return res;
	}
	
	public int extractState() {
		return 0;
	}

	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader res = null;
		final String columnName = data.getColumnName(columnIndex);
		if (matchesColumnName(columnName)) {
			final ContinuousChanceNode node = (ContinuousChanceNode) extractNode(columnName);
			if (node != null) {
				// Decided once here, so each read only branches on this flag.
				final boolean propagateMU = columnName.startsWith("mean(");
				
				res = new BeliefReader() {
					
					public void read(int row, boolean ok) throws ExceptionGarveren {
						if (ok) {
							if (propagateMU) {
								// Precision is read from the application preferences on every
								// call, so a changed setting applies to rows read afterwards.
								data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getMean(), Garveren.mainFrame.getPreferences().precision));
							} else {
								data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getVariance(), Garveren.mainFrame.getPreferences().precision));
							}
						} else {
							data.setDataItem(row, columnIndex, null);
						}                  
					}          
					
					public void preparePropagation(long key) throws ExceptionGarveren {}          
					
					public void cleanupAfterPropagation(long key) throws ExceptionGarveren {}

					public BatchPropagationRecognizer getOrigin() {
						return BeliefContinuousPropagationWorker.this;
					}

					public Node getNode() {
						return node;
					}

					public int getState() {
						// Returns -1 since the column holds a node-wide statistic, not a value for
						// one state.
						return -1;
					}          
				};
			}
		}
		return res;
	}

}
