/*
 * Subclass of ExceptionGarveren adding no state, constructed either bare or with a message for the
 * superclass.
 */
package COM.garveren.HAPI;

public class ExceptionZeroSum extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionZeroSum() {
	}

	public ExceptionZeroSum(String message) {
		super(message);
	}
}
