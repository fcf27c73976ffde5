/*
 * For data-set columns named "[lLH](node)", builds a reader that, after each row's propagation,
 * writes a log-likelihood figure for the evidence on that node into the row's cell. All work
 * happens on a clone of the domain, so the caller's domain keeps its evidence. The clone is
 * compiled and propagated to get the log normalization constant with all evidence, then the node's
 * findings are retracted and it is propagated again. After initialize(), a discrete node yields
 * the log of its state's belief before initialize() over its belief after it. A continuous node
 * instead has its value entered again before the final difference of constants is taken.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * 
 * Class that creates BeliefReader objects that are able to compute the
 * log-likelihood of the evidence entered on a discrete or continuous chance node
 * and report it as data imputation for a data item in a data set.
 * 
 * <p>This class is part of the Data Tool.</p>
 * 
 *
 */
class lLHBeliefDiscretePropagationWorker implements BatchPropagationRecognizer{
	private DataSet data;
	private Domain domain;
	private final static String PREFIX = "[lLH](";
	
	/**
	 * Create a lLHBeliefDiscretePropagationWorker.
	 * @param data the input data set
	 */
	public lLHBeliefDiscretePropagationWorker(Domain d, DataSet data) {
		this.data = data;
		domain = d;
	}
	
	/**
	 * Example: [lLH](Speed)
	 */
	public boolean matchesColumnName(final String name){
		return name.startsWith(PREFIX) && name.endsWith(")");
	}
	
	/**
	 * Takes the text between the prefix and the first ')', so "[lLH](Speed)" gives "Speed";
	 * returns null unless that node exists and is a discrete or continuous chance node.
	 */
	private Node extractNode(final String name) throws ExceptionGarveren{
		final int endName = name.indexOf(')');
		final String var = name.substring(PREFIX.length(), endName);
		Node n = null;
		final Node nn = domain.getNodeByName(var);
		if(nn != null && ((nn instanceof DiscreteChanceNode) || (nn instanceof ContinuousChanceNode)))
			n = nn;
		assert n == null || (n != null && ((nn instanceof DiscreteChanceNode) || nn instanceof ContinuousChanceNode));
		return n;
	}
	
	/**
	 * Returns null when the column name does not match or the node is unusable, so callers must
	 * expect no reader.
	 */
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader br = null;
		final String s = data.getColumnName(columnIndex);
		if(!matchesColumnName(s))
			return br;
		final Node node = extractNode(s); 
		if(node != null){
			br = new BeliefReader() {
				public void read(int row, boolean success) throws ExceptionGarveren {
					// A failed propagation or a node without evidence clears the cell.
					if(success && node.evidenceIsEntered()){
						try{
							// Only the default for the node's own kind is used: the selected state
							// for discrete, the entered value for continuous.
							int state = -1;
							double value = 0.0;
							if(node instanceof DiscreteChanceNode)
								state = ((DiscreteChanceNode)node).getSelectedState();
							if(node instanceof ContinuousChanceNode)
								value = ((ContinuousChanceNode)node).getEnteredValue();
							double lnkDenominator = -1f, lnkNumerator = -1f;
							Domain tempD = null;
							double tempBelief = -1f;
							try {
								tempD = (Domain)domain.clone();
							} catch (CloneNotSupportedException e) {};
							// If cloning fails or the clone is not alive, nothing is written and
							// the cell keeps its previous content.
							if(tempD != null && tempD.isAlive()){
								try {
									tempD.compile();
									tempD.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
									final double lmk = tempD.getLogNormalizationConstant();
									//retract
									if(node instanceof DiscreteChanceNode)
										((DiscreteChanceNode)tempD.getNodeByName(node.getName())).retractFindings();
									if(node instanceof ContinuousChanceNode)
										((ContinuousChanceNode)tempD.getNodeByName(node.getName())).retractFindings();
									tempD.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
									if(node instanceof DiscreteChanceNode)
										tempBelief = ((DiscreteChanceNode)tempD.getNodeByName(node.getName())).getBelief(state);
									else if(node instanceof ContinuousChanceNode)
										tempBelief = lmk - tempD.getLogNormalizationConstant();
									tempD.initialize();
									//Enter finding, one at a time
									double ddd = -1f;
									if(node instanceof DiscreteChanceNode)
										ddd = Math.log(tempBelief/((DiscreteChanceNode)tempD.getNodeByName(node.getName())).getBelief(state));
									else if(node instanceof ContinuousChanceNode){
										((ContinuousChanceNode)tempD.getNodeByName(node.getName())).enterValue(value);
										tempD.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
										// The result is the stored difference minus the log
										// constant after re-entering the value on the initialized
										// clone.
										ddd = tempBelief - tempD.getLogNormalizationConstant();
									}
									// Formatted with the precision from the main frame's
									// preferences.
									data.setDataItem(row, columnIndex,	GarverenGUIUtils.printDouble(ddd, Garveren.mainFrame.getPreferences().precision));
								} finally {
									// tempD is deleted even when a Garveren call throws.
									tempD.delete();
								}
							}
						} catch(ExceptionGarveren ex){
							// Any Garveren error during the computation clears the cell.
							data.setDataItem(row, columnIndex, null);
						}
					} else{
						data.setDataItem(row, columnIndex, null);
					}
				}

				// No per-batch setup or cleanup is needed, because every read works on its own
				// clone.
				public void preparePropagation(long c) throws ExceptionGarveren {
				}

				public void cleanupAfterPropagation(long c) throws ExceptionGarveren {
				}

				public BatchPropagationRecognizer getOrigin() {
					return lLHBeliefDiscretePropagationWorker.this;
				}

				public Node getNode() {
					return node;
				}

				// -1 means the reader is not tied to one state.
				public int getState() {
					return -1;
				}
			};
		}
		return br;
	}
}
