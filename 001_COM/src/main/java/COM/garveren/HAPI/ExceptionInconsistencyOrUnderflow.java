/*
 * Subclass of ExceptionGarveren that carries nothing beyond what the superclass holds; it is built
 * with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionInconsistencyOrUnderflow extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInconsistencyOrUnderflow() {
	}

	public ExceptionInconsistencyOrUnderflow(String message) {
		super(message);
	}
}
