/*
 * Fills data set columns named "P(node=state)" with a state's belief and "EU(node=state)" with its
 * expected utility, for discrete chance or decision nodes. A "#" before the node name makes the
 * state text an index instead of a label. getPropagator rewrites an EU name into P form and
 * resolves the node and state once. It then returns a reader that writes one formatted value per
 * row. It returns null for names that do not match or nodes not found, and throws ColumnParseError
 * when the state text names no state.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class BeliefDiscretePropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain domain;
	
	private static final String PREFIX = "P(";
	private static final String UTILITYPREFIX = "EU(";


	/**
	 * Construct a propagation worker for discrete nodes.
	 * @param domain
	 * @param data
	 */
	public BeliefDiscretePropagationWorker(Domain domain, DataSet data) {
		this.data = data;
		this.domain = domain;
	}

	public boolean matchesColumnName(String name) {
		// Names without '=' carry no state and are rejected here.
		return (name.startsWith(PREFIX) || name.startsWith(UTILITYPREFIX)) && name.endsWith(")") && name.indexOf('=') >= 0;
	}

	private Node extractNode(String columnName) throws ExceptionGarveren {
		// "P(#node=i)" selects the state by index, "P(node=label)" by label
		boolean byStateIndex = columnName.charAt(2) == '#';
		int equalsIndex = columnName.indexOf('=');
		String nodename;
		if (byStateIndex) {
			// Skips the '#', so "P(#Rain=1)" yields node "Rain"; the name always ends at the first
			// '='.
			nodename = columnName.substring(PREFIX.length() + 1, equalsIndex);
		} else {
			nodename = columnName.substring(PREFIX.length(), equalsIndex);
		}
		Node found = null;
		Node res = null;
		found = domain.getNodeByName(nodename);
		if (found != null && (found instanceof DiscreteChanceNode)) {
			res = found;
		} else if (found != null && (found instanceof DiscreteDecisionNode)) {
			res = found;
		}
		assert(res == null || (res != null && res instanceof DiscreteChanceNode) || (res instanceof DiscreteDecisionNode));
		return res;
	}

	public int extractState(Node node, String col) throws ExceptionGarveren {
		DiscreteNode dn = (DiscreteNode) node;
		// Index 2 holds '#' only in the P form, which is why getPropagator passes the rewritten
		// name.
		boolean byStateIndex = col.charAt(2) == '#'; 
		// The state text runs from the first '=' to the first ')', so "P(#Rain=1)" gives "1". A
		// non-numeric index makes Integer.parseInt throw NumberFormatException.
		String stateString = col.substring(col.indexOf('=') + 1, col.indexOf(')'));
		int state = -1;
		if (byStateIndex) {
			state = Integer.parseInt(stateString);
		} else {
			// A negative result means no state has this label, and getPropagator turns that into
			// ColumnParseError.
			state = GarverenGUIUtils.getIndexOfLabel(dn, stateString);
		}
		d.log("Index " + state);
		return state;
	}

	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader res = null;
		final String col = data.getColumnName(columnIndex);
		if (matchesColumnName(col)) {
			String onlyProbColName = col;
			if (col.startsWith(UTILITYPREFIX)) {
				// Dropping "EU" and prefixing "P" turns "EU(#Decide=2)" into "P(#Decide=2)", so
				// node and state parsing share one format.
				onlyProbColName = "P" + col.substring(2); 
			}
			final DiscreteNode node = (DiscreteNode)extractNode(onlyProbColName);
			if (node != null) {
				final int state = extractState(node, onlyProbColName);
				if (state < 0) {
					throw new ColumnParseError(col + ": Right side of '=' is not recognized as a state label on node: " + node.getName());
				}
				res = new BeliefReader() {
					
					public void read(int row, boolean ok) throws ExceptionGarveren {
						if (ok) {
							if (col.startsWith(UTILITYPREFIX)) {
								data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getExpectedUtility(state), Garveren.mainFrame.getPreferences().precision));
							} else {
								data.setDataItem(row, columnIndex, GarverenGUIUtils.printDouble(node.getBelief(state), Garveren.mainFrame.getPreferences().precision));
							}
						} else {
							data.setDataItem(row, columnIndex, null);
						}                  
					}          
					
					public void preparePropagation(long key) throws ExceptionGarveren {}          
					
					public void cleanupAfterPropagation(long key) throws ExceptionGarveren {}

					public BatchPropagationRecognizer getOrigin() {
						return BeliefDiscretePropagationWorker.this;
					}

					public Node getNode() {
						return node;
					}

					public int getState() {
						return state;
					}
				};
			}
		}
		return res;
	}

}
