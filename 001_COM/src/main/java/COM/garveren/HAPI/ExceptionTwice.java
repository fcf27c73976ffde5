/*
 * Subclass of ExceptionGarveren with no behaviour of its own, made with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionTwice extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionTwice() {
	}

	public ExceptionTwice(String message) {
		super(message);
	}
}
