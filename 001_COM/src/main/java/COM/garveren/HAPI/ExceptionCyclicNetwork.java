/*
 * Thrown by throwException for ERROR_CYCLIC_NETWORK, carrying the engine's description as its
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionCyclicNetwork extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionCyclicNetwork() {
	}

	public ExceptionCyclicNetwork(String message) {
		super(message);
	}
}
