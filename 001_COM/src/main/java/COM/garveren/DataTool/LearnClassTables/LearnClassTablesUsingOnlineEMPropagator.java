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
public class LearnClassTablesUsingOnlineEMPropagator extends
		AbstractLearnClassTablesPropagator {

	// allow interactive override without having to reset
	private static long userBatchSize = 10;

	// allow interactive override without having to reset
	// default is 0.65
	private static double userRho = 0.65;
	/**
	 * Fixed for the lifetime of this propagator; a later constructor only changes the default
	 * offered.
	 */
	private final double rho; //only need to ask for Online EM

	/**
	 * Constructor
	 *
	 * Prompt for batch step size and rho
	 * @param propagator the propagator defined by DataTool which actually does propagation
	 * @param domain the Garveren domain to work on
	 * @throws ExceptionGarveren domain can not be inspected for query etc.
	 */
	public LearnClassTablesUsingOnlineEMPropagator(final Propagator propagator,
		final Domain domain) throws ExceptionGarveren, NumberFormatException {
		super(propagator, domain, userBatchSize = askInteger(
				"Batch size (an integer)", Long.toString(userBatchSize)));

		// Asked after the batch size, so a failed entry here still keeps the new batch-size
		// default. Cancelling this dialog throws NullPointerException.
		rho = askDouble(
				"Online EM rho parameter (a number)",
				Double.toString(userRho));

		// Reached only after a successful parse, so a bad entry keeps the previous default.
		userRho = rho;
	}

	/**
	 * Learn the class tables from the current domain cases
	 */
	@Override
	public void learnClassTables( final long batchSize) throws ExceptionGarveren {
			// Uses the field domain, which now holds only the banked batch.
			domain.learnClassTablesUsingOnlineEM(batchSize, rho);
	}


}
