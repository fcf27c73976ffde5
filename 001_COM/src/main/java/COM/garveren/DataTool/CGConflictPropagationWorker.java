/*
 * Fills a column named cg-conf(e), in any letter case, with a conflict score for each present row.
 * For each row the reader clones the domain, then compiles and propagates the clone to get a
 * baseline log normalization constant. Then, for each node whose namesake in the source domain
 * holds evidence, it copies chance-node evidence into the clone, propagates, and adds the
 * resulting constant to a sum. The score written is that sum minus the baseline. A live clone is
 * deleted after its row, even when propagation fails.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class CGConflictPropagationWorker implements BatchPropagationRecognizer {

	private DataSet data;
	private Domain domain;
	
	public CGConflictPropagationWorker(Domain domain, DataSet dataset) {
		this.data = dataset;
		this.domain = domain;
	}

	public boolean matchesColumnName(String name) {
		boolean result = false;
		result = name.toLowerCase().equals("cg-conf(e)") ;
		return result;
	}

	public BeliefReader getPropagator(int columnIndex) throws ExceptionGarveren {
		BeliefReader result = null;
		final int column = columnIndex;
		String name = data.getColumnName(column);
		// Any other column name gives null, so callers must check the result.
		if (matchesColumnName(name)) {
			result = new BeliefReader() {
					
					public void read(int row, boolean present) throws ExceptionGarveren {
						if (present) {
							Domain clonedomain = null;
							try {
								// If cloning fails, the row is left as it is, because the isAlive
								// test below then skips all the work.
								clonedomain = (Domain) domain.clone();
							} catch (CloneNotSupportedException e) {}
							if (clonedomain != null && clonedomain.isAlive()) {
								try {
									clonedomain.compile();
									clonedomain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
									double lognormconst = clonedomain.getLogNormalizationConstant();
									
									double total = 0.0;
									for (Node nc : clonedomain.getNodes()) {
										// copy the evidence of this node to the cloned domain
										clonedomain.initialize();
										if ((domain.getNodeByName(nc.getName())).evidenceIsEntered()) {
											System.out.print("only if the node has evidence - how in the python code?");
											NetworkModel.Category ncs = nc.getCategory();
											NetworkModel.Kind nck = nc.getKind();
										
											if ((ncs == NetworkModel.H_CATEGORY_CHANCE && nck == NetworkModel.H_KIND_CONTINUOUS)) {
												ContinuousChanceNode Cnc = (ContinuousChanceNode) nc;
												ContinuousChanceNode Mnc = (ContinuousChanceNode) domain.getNodeByName(Cnc.getName());
												// Continuous evidence is copied only when the clone
												// node's variance is nonzero.
												if (Cnc.getVariance() != 0) {
													Cnc.enterValue(Mnc.getEnteredValue());
												}
											}											
											
										
											if ((ncs == NetworkModel.H_CATEGORY_CHANCE && nck == NetworkModel.H_KIND_DISCRETE)) {
												DiscreteChanceNode dnc = (DiscreteChanceNode) nc;
												DiscreteChanceNode dnm = (DiscreteChanceNode) domain.getNodeByName(dnc.getName());
												int selState = dnm.getSelectedState();
												dnc.selectState(selState);
											}
						
											// propagate
				
											clonedomain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
											// accumulate the log normalization constants
											double lnc = clonedomain.getLogNormalizationConstant();
																						total = total + lnc;
										}
									}
									// Example: a baseline of -4.0 and two evidenced nodes giving
									// -2.0 and -3.0 make total -5.0 - (-4.0) = -1.0, which is
									// printed with the main frame's precision preference.
									total = total - lognormconst;																		
								
									data.setDataItem(row, column, GarverenGUIUtils.printDouble(total, Garveren.mainFrame.getPreferences().precision));
								
								} finally {
									clonedomain.delete();
								}
							}
						} else {
							data.setDataItem(row, column, null);
						}
					}
		
					// Initializes the source domain once before the batch run.
					public void preparePropagation(long rows) throws ExceptionGarveren {
						domain.initialize();
					}
					
					public void cleanupAfterPropagation(long rows) throws ExceptionGarveren {
					}
	
					public BatchPropagationRecognizer getOrigin() {
						return CGConflictPropagationWorker.this;
					}

					// No single node or state backs this column, so null and -1 are returned.
					public Node getNode() {
						return null;
					}
					
					public int getState() {
						return -1;
					}
		
	
				};
		}
		return result;
	}

}
