package COM.garveren.DataTool.LearnClassTables;

import COM.garveren.DataTool.IPropagationReportable;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Wraps another propagator. Each propagated case is also copied into a bank. Once batchSize cases
 * are banked, the next call swaps the domain cases for the bank and lets the subclass learn class
 * tables from them. It then puts the original cases back before handling its own case.
 */
public abstract  class AbstractLearnClassTablesPropagator implements Propagator {
	protected final Domain domain;
	private final Propagator propagator;

	private final long batchSize;
	/**
	 * Cases banked since the last learning step. Learning runs at the start of the call after the
	 * batchSize-th case: with batchSize 10, the 11th call learns from cases 1 to 10, then banks
	 * case 11 as the first of the next batch. With batchSize 0, learning runs once, on the first
	 * call, with an empty bank. A negative batchSize never triggers it. Cases after the last full
	 * batch are learned only if enough further calls follow.
	 */
	private long batchIndex = 0;
	private CaseBank casesForLearning = null;// allocated in the constructor
	/**
	 * Snapshot of the domain's own cases, taken at a learning step so they can be restored
	 * afterwards; kept until the restore succeeds.
	 */
	private CaseBank originalCases = null;
	/**
	 * Constructor
	 *
	 * @param propagator the propagator defined by DataTool which actually does propagation
	 * @param domain the Garveren domain to work on
	 * @param batchDialog  the batch size
	 * @throws ExceptionGarveren domain can not be inspected for query etc.
	 */

	public AbstractLearnClassTablesPropagator(Propagator propagator, final Domain domain, final long batchDialog)
	throws ExceptionGarveren {
		this.propagator = propagator;
		this.domain = domain;
		this.batchSize = batchDialog;
		// This first bank is laid out from the constructor's domain; later banks come from the
		// domain passed to propagate.
		casesForLearning = new CaseBank(this.domain);
	}

	// Calls the appropriate algorithm to learn the class tables
	public abstract void learnClassTables(final long batchSize) throws ExceptionGarveren;

	/**
	 * Helper routine for sub-classes.
	 *
	 * It asks input from the user in a dialog.
	 *
	 * @param msg the message
	 * @param replyTitle the initial value shown in the dialog
	 * @return the long entered or parsed
	 * @throws NumberFormatException when Long.parseLong does
	 * @throws NullPointerException when showInputDialog closed by user
	 */
	protected static long askInteger(final String msg, final String replyTitle)
	throws NumberFormatException, NullPointerException  {
		// The third argument is the dialog's initial value. Cancelling returns null, which
		// Long.parseLong rejects with NumberFormatException.
		return Long.parseLong(JOptionPane
			.showInputDialog(null, msg,	replyTitle));
	}

	/**
	 * Helper routine for sub-classes.
	 *
	 * It asks input from the user in a dialog.
	 *
	 * @param msg the message
	 * @param replyTitle the initial value shown in the dialog
	 * @return the double entered or parsed
	 * @throws NumberFormatException when Double.parseDouble does
	 * @throws NullPointerException when showInputDialog closed by user
	 */
	protected static double askDouble(final String msg, final String replyTitle)
	throws NumberFormatException, NullPointerException {
		// Cancelling returns null, and Double.parseDouble then throws NullPointerException.
		return Double.parseDouble(JOptionPane
			.showInputDialog(null, msg, replyTitle));
	}

	/**
	 * Check that the domain is ready for learning class tables.
	 *
	 * @param domain the just opened domain
	 * @return true when the domain has a home class and positive experience tables
	 */
	public static boolean readyForLearnClassTables(final Domain domain) {
		// Any exception from the checks counts as not ready; d.log prints it only in debug mode.
		try {
			if (domain == null || GarverenGUIUtils.getHomeClass(domain) == null
					|| !GarverenGUIUtils.hasPositiveExperienceTables(domain)) {
				return false;
			}
		} catch (final Exception e) {
			//consume it
			d.log(e);
			return false;
		}
		return true;
	}


	/**
	 * Interface for Propagator in DataTool, used to
	 * propagate each case and present the result on the appropriate GUI contexts.
	 *
	 * Each case is added to a bank of cases. Every batchSize cases, the domain cases
	 * are replaced by the banked cases, the class tables are learned, and the
	 * original domain cases are restored.
	 *
	 * @param nextCase the next case to propagate
	 * @param nextCaseNumber the current case number
	 * @param domain the to assign next case to and propagate
	 * @param useMap whether to propagate sampled states only
	 * @param evidenceOnly whether to propagate evidence only
	 * @param gui receives reports of failures
	 * @param tolerance the maximum tolerated deviation from one for comparing the sum of values in a field
	 * @return whether successful
	 */
	@Override
	public boolean propagate(final long nextCase, final long nextCaseNumber, final Domain domain,
			final boolean useMap, final boolean evidenceOnly, final IPropagationReportable gui,
			final double tolerance) {

		// In this method "domain" is the parameter, which hides the field. learnClassTables works
		// on the field, so both must be the same domain.
		try {
			//this section executes the learner every batchSize times, with modifications as necessary
			if (batchIndex == batchSize) {
				//about to solicit each node and inject into data structure
				if (originalCases == null) {
					final CaseBank snapshot = new CaseBank(domain);
					// Snapshot every current case before setDomainCases overwrites them.
					for(long ii=0; ii<domain.getNumberOfCases(); ++ii){
						snapshot.addCaseToBank(ii);
					}
					originalCases = snapshot;
				}
				try {
				//replace the domain cases with the cases of this batch
				casesForLearning.setDomainCases();
				// The domain is initialized before learning; DBN domains use the DBN window
				// initialization instead of initialize().
				if (GarverenGUIUtils.isDBNDomain(domain)) {
					domain.initializeDBNWindow();
				} else {
					domain.initialize();
				}

				// A failed learning call is only reported. The original cases are still restored
				// and the bank is reset, so that batch is dropped.
				try {
					//everything is in place, ready to learn class table
					learnClassTables(batchSize);
				} catch ( final ExceptionGarveren ex) {
					gui.appendFailure(ex, nextCaseNumber,
							"The LearnClassTables API call failed, ask KM what might be wrong.");
				}

				} finally {
				// Must run before nextCase is banked below, since nextCase numbers a case of the
				// original set, not of the batch.
				originalCases.setDomainCases();
				}
				originalCases = null;
				//reset cases to remove those included in learning step
				casesForLearning = new CaseBank(domain);
				batchIndex = 0;
			}

			// Banked before propagating. If banking throws, the count below does not advance.
			casesForLearning.addCaseToBank(nextCase);
			//now call original mechanism to assign nextCase to domain and propagate
			final boolean result = propagator.propagate(nextCase, nextCaseNumber, domain,
					useMap, evidenceOnly, gui, tolerance);

			// Counted even when the wrapped propagator returns false.
			++batchIndex;
			return result;
		} catch (final ExceptionGarveren e) {
			d.log(e);
			String cause = "LearnClassTables fatal error - not due to KM code but somewhere in AbstractLearnClassTablesPropagator.";
			if (GarverenGUIUtils.isDBNDomain(domain)) {
				cause += " Note: Domain is DBN this could also be a problem.";
			}
			gui.appendFailure(e, nextCaseNumber,  cause);
			return false; //a serious problem
		}

	}

	/**
	 * @param domain the to create a sub-propagator on
	 * @return null
	 */
	@Override
	public Propagator getTemporaryPropagator(final Domain domain) {
		// Always null here.
		return  null;
	}



	// Stores case data per node; entries for cases where a node's case is not set are null
	private static class CaseBank {
		/**
		 * Slot k of dcCaseBank belongs to the k-th discrete node in domain.getNodes() order, and
		 * likewise for cgCaseBank and continuous chance nodes. The node set and order must stay
		 * the same from construction to every later call. Other node kinds are skipped.
		 */
		private final Domain domain;
		private final ArrayList<ArrayList<Integer>> dcCaseBank;
		private final ArrayList<ArrayList<Double>> cgCaseBank;
		/**
		 * Number of cases added so far, which is also the row the next case takes in every list.
		 */
		private long storeCount = 0;  //this is the index to store case states for particular case number


		/**
		 * <pre>
		 * We store the cases for each node in  storeList.
	storeList[0] : [0 1 0 1 1 0 1 0 1 1 1 0 0 0 ...]
	storeList[1] : [0 0 0 0 1 0 0 1 1 1 0 0 1 1 ...]
	        ...
	storeList[N:nodecount-1] : [...]
		 * </pre>
		 *
		 * @param thedomain the cases belong to
		 * @throws ExceptionGarveren API access
		 */
		protected CaseBank(final Domain thedomain) throws ExceptionGarveren {

			//***Domain specific initialization
			domain = thedomain;
			//collecting two counts so the right kind of structures can be allocated

		    long numbDiscrete = 0;
		    long numbContinuous = 0;

		    for (final Node ll : domain.getNodes()) {
		    	if (ll instanceof DiscreteNode) {
		    		++numbDiscrete;
		    	} else if  (ll instanceof ContinuousChanceNode) {
		    		++numbContinuous;
		    	}
		    }

			// A slot stays null until its node has a set case, so nodes without data take no list.
			dcCaseBank = new ArrayList<>();
			for (long ii = 0; ii < numbDiscrete; ++ii) {
				final ArrayList<Integer> tmp = null;
				dcCaseBank.add(tmp);
			}
			cgCaseBank = new ArrayList<>();
			for (long ii = 0; ii < numbContinuous; ++ii) {
				cgCaseBank.add(null);
			}
		}

		/**
		 * Add domain case to storage (bank)
		 *
		 * Only node values that are set at this case number are stored.
		 * These cases are stored sequentially in order added; the stored position
		 * does not correspond to the case number in the underlying domain.
		 * <pre>
		 * node
		 * |
		 * V
		 * [0]: [0 1 0 1 1 0 1 0 1 1 1 0 0 0 ...]
		 * [1]: [0 0 0 0 1 0 0 1 1 1 0 0 1 1 ...]
		 *         ...
		 * [N:nodecount-1] : [...]
		 * </pre>
		 *
		 * @param caseNumber the case to add to storage
		 * @throws ExceptionGarveren  API access
		 */
		protected void addCaseToBank(final long caseNumber) throws ExceptionGarveren {

			int nodeIndex = 0;
			int cgNodeIndex = 0;

			for (final Node myNode : domain.getNodes()) {
				if (myNode instanceof DiscreteNode) {
					final DiscreteNode aNode = (DiscreteNode)myNode; //acquire key knowledge
					if (aNode.caseIsSet(caseNumber)) {
						ArrayList<Integer> storeList = dcCaseBank.get(nodeIndex);
						//create storage for that node, note size no longer known
						if (storeList == null) {
							storeList = new ArrayList<>();
							dcCaseBank.set(nodeIndex, storeList);
						}
						//pad to caseStoreIndex with null, end location of where case belongs
						while (storeList.size() < storeCount) {
							storeList.add(null);
						}
						storeList.add(((DiscreteNode) myNode).getCaseState(caseNumber));
					}
					++nodeIndex;
				} else if (myNode instanceof ContinuousChanceNode) {
					final ContinuousChanceNode bNode = (ContinuousChanceNode)myNode;
					if (bNode.caseIsSet(caseNumber)) {
						ArrayList<Double> storeList = cgCaseBank.get(cgNodeIndex);
						//create storage for that node, note size no longer known
						if (storeList == null) {
							storeList = new ArrayList<>();
							cgCaseBank.set(cgNodeIndex, storeList);
						}
						//pad to caseStoreIndex with null, end location of where case belongs
						while (storeList.size() < storeCount) {
							storeList.add(null);
						}
						storeList.add(((ContinuousChanceNode) myNode).getCaseValue(caseNumber));
					}
					++cgNodeIndex;
				}
			}  //end of nodeSet iteration

			// Advanced for every case, even one with no set values, so rows stay aligned with the
			// order cases were added.
			++storeCount;
			//ready for next entry into storeList
		}

		/**
		 * Replace the domain cases with the stored cases.
		 *
		 * <pre>
		 * <b>Only updates values that have storage value, otherwise leaves as is</b>
		 * </pre>
		 *
		 * @throws ExceptionGarveren on API access
		 */
		protected void setDomainCases()  throws ExceptionGarveren {
			//clear the domain cases, then allocate one per stored case
			domain.setNumberOfCases(0);
			// Row i of the bank becomes domain case i, so the domain ends up with exactly
			// storeCount cases; an empty bank leaves none.
			domain.setNumberOfCases(storeCount);
			int nodeIndex = 0;
			int cgNodeIndex = 0;

			for (final Node myNode : domain.getNodes()) {
				if (myNode instanceof DiscreteNode) {
					final DiscreteNode aNode = (DiscreteNode)myNode;
					final ArrayList<Integer> iStore = dcCaseBank.get(nodeIndex);
					// A null slot means the node had no set value in any banked case, so none of
					// its cases are written.
					if (iStore == null) {
						++nodeIndex;
					} else {
						for (int casei=0; casei < iStore.size(); ++casei) {
							final Integer caseValue = iStore.get(casei);
							// Null entries pad rows where the node's case was not set; they are
							// skipped, not written.
							if (caseValue != null) {
								aNode.setCaseState(casei, caseValue.intValue());;
							}
						}
						++nodeIndex;
					}
				} else if (myNode instanceof ContinuousChanceNode) {
					final ContinuousChanceNode aNode = (ContinuousChanceNode)myNode;
					final ArrayList<Double> iStore = cgCaseBank.get(cgNodeIndex);
					if (iStore == null) {
						++cgNodeIndex;
					} else {
						for (int casei=0; casei < iStore.size(); ++casei) {
							final Double caseValue = iStore.get(casei);
							if (caseValue != null) {
								aNode.setCaseValue(casei, caseValue.doubleValue());;
							}
						}
						++cgNodeIndex;
					}
				}
			}
		}
	}// caseBank
}
