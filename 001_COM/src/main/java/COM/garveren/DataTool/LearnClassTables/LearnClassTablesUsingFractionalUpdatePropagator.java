package COM.garveren.DataTool.LearnClassTables;

import COM.garveren.DataTool.Propagator;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

/**
 * A propagator that learns a class model incrementally for every batchSize
 * cases propagated.
 *
 * Propagation is forwarded to a Propagator set at construction time. Before
 * propagating, a check is made whether batchSize cases have been propagated.
 * This is used to determine whether the class table model has to be updated by
 * the learning procedure.
 *
 */
public class LearnClassTablesUsingFractionalUpdatePropagator extends
		AbstractLearnClassTablesPropagator {

	// allow interactive override without having to reset
	private static long userBatchSize = 10;

	/**
	 * Constructor
	 *
	 * Prompt for a batch step size
	 * @param propagator the propagator defined by DataTool which actually does propagation
	 * @param domain the Garveren domain to work on
	 * @throws ExceptionGarveren domain can not be inspected for query etc.
	 */
	public LearnClassTablesUsingFractionalUpdatePropagator(final Propagator propagator,
		final Domain domain) throws ExceptionGarveren {
		// The entered value is stored before super runs, so it becomes the default shown next
		// time. A cancelled or non-numeric entry throws NumberFormatException out of the
		// constructor and keeps the old default.
		super(propagator, domain, userBatchSize = askInteger(
				"Batch size (an integer)", Long.toString(userBatchSize)));
	}

	/**
	 * Learn the class tables from the current domain cases
	 */
	@Override
	public void learnClassTables(final long batchSize) throws ExceptionGarveren {
			// Runs on the field domain, which at this point holds only the banked batch.
			domain.learnClassTablesUsingFractionalUpdate(batchSize);
	}


}
