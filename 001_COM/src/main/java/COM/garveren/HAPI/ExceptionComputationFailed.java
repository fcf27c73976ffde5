/*
 * Thrown by throwException for ERROR_COMPUTATION_FAILED, carrying the engine's description as its
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionComputationFailed extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionComputationFailed() {
	}

	public ExceptionComputationFailed(String message) {
		super(message);
	}
}
