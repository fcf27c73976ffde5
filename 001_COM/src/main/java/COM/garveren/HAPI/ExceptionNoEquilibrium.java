/*
 * Subclass of ExceptionGarveren with no state of its own, created either bare or with a message
 * for the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionNoEquilibrium extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionNoEquilibrium() {
	}

	public ExceptionNoEquilibrium(String message) {
		super(message);
	}
}
