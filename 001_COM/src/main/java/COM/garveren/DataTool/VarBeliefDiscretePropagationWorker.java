package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * 
 * Class that creates BeliefReader objects that are able to the read the
 * variance of the belief of a numeric discrete node and report it as data imputation for 
 * a data item in a data set.
 * 
 * <p>This class is part of the Data Tool.</p>
 * 
 *
 */
class VarBeliefDiscretePropagationWorker implements BatchPropagationRecognizer{
	private DataSet data;
	private Domain domain;
	private final static String PREFIX = "[VAR](";  
	
	/**
	 * Create a VarBeliefDiscretePropagationWorker.
	 * @param data the input data set
	 */
	public VarBeliefDiscretePropagationWorker(Domain d, DataSet data) {
		this.data = data;
		domain = d;
	}
	
	/**
	 * Example: [VAR](Speed)
	 */
	public boolean matchesColumnName(final String name){
		// Matches only names that start with "[VAR](" and end with ")"; "[VAR](Speed)" matches,
		// "[VAR]Speed" does not.
		return name.startsWith(PREFIX) && name.endsWith(")");
	}
	

	/**
	 * Returns null when the name is not a node of the domain or the node is not a discrete chance
	 * node.
	 */
	private Node extractNode(final String name) throws ExceptionGarveren{
		// The node name runs from just after the prefix up to the first ')'; "[VAR](Speed)" gives
		// "Speed".
		final int endName = name.indexOf(')');
		final String var = name.substring(PREFIX.length(), endName);
		Node n = null;
		final Node nn = domain.getNodeByName(var);
		if(nn != null && (nn instanceof DiscreteChanceNode))
			n = nn;
		assert n == null || (n != null && (n instanceof DiscreteChanceNode));
		return n;
	}

	/**
	 * Returns null for a column whose name does not match or whose node is not numeric discrete;
	 * otherwise a reader writing that node's variance into this column.
	 */
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader br = null;
		final String s = data.getColumnName(columnIndex);
		if(!matchesColumnName(s))
			return br;
		final DiscreteChanceNode node = (DiscreteChanceNode)extractNode(s);
		if(node != null && (node instanceof NumericDiscreteNode)){
			br = new BeliefReader() {
				public void read(final int row, final boolean success) throws ExceptionGarveren {
					// A failed propagation clears the cell to null instead of leaving an earlier
					// value.
					if(success){
						final double vBelief = ((NumericDiscreteNode)node).getVariance();
						data.setDataItem(row, columnIndex, 
								GarverenGUIUtils.printDouble(vBelief, Garveren.mainFrame.getPreferences().precision));
					} else{
						data.setDataItem(row, columnIndex, null);
					}
				}

				public void preparePropagation(final long c) throws ExceptionGarveren {
				}

				public void cleanupAfterPropagation(final long c)
						throws ExceptionGarveren {
				}

				public BatchPropagationRecognizer getOrigin() {
					return VarBeliefDiscretePropagationWorker.this;
				}

				public Node getNode() {
					return node;
				}

				public int getState() {
					// Always -1; this reader is not tied to one state.
					return -1;
				}
			};
		}
		return br;
	}
}
