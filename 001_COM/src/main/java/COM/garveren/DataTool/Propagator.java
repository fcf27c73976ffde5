package COM.garveren.DataTool;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;

import java.util.HashMap;

/**
 * An interface that holds propagation specifics for propagators.
 * 
 * 
 */
public interface Propagator {

	/**
	 * Propagation method for propagators overriding other methods in the interface
	 * 
	 * @param firstRow
	 *            The row we want to start propagating at
	 * @param lastRow
	 *            The row we want to stop propagation at
	 * @param dom
	 *            The domain of the underlying PN
	 * @param logon
	 *            Enables/disables propagation session information to standard output
	 * @param isCancelRequested
	 *            flag that indicates if the propagation process has been requested to stop by a different thread
	 * @param remember
	 *            The propagation reporter that we want to report errors to
	 * @param threshold
	 *            Threshold for parallel clusterized propagation
	 * 
	 * @return True if the propagation session was cancelled (by the user), false otherwise
	 */
	default boolean propagate(long firstRow, long lastRow, Domain dom,
			boolean logon, boolean isCancelRequested,
			IPropagationReportable remember, double threshold,
			HashMap<DiscreteChanceNode, double[]> nodeVarianceStateValues) {
		// default implementation, can be overriden
		return false;
	}

	/**
	 * Propagation method for propagators
	 * 
	 * @param firstRow
	 *            The row we want to start propagating at
	 * @param lastRow
	 *            The row we want to stop propagation at
	 * @param dom
	 *            The domain of the underlying PN
	 * @param logon
	 *            Enables/disables propagation session information to standard output
	 * @param isCancelRequested
	 *            flag that indicates if the propagation process has been requested to stop by a different thread
	 * @param remember
	 *            The propagation reporter that we want to report errors to
	 * @param threshold
	 *            Threshold for parallel clusterized propagation
	 * 
	 * @return True if the propagation session was cancelled (by the user), false otherwise
	 */
	boolean propagate(long firstRow, long lastRow, Domain dom,
			boolean logon, boolean isCancelRequested,
			IPropagationReportable remember, double threshold);

	/**
	 * @param domain
	 *            The domain that the temporary propagator must use
	 * @return A temporary instance of the propagator implementing Propagator, using the supplied domain as this
	 *         instance's "home" domain.
	 */
	Propagator getTemporaryPropagator(Domain domain);
}
