/*
 * Subclass of ExceptionGarveren with nothing of its own, built with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidName extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidName() {
	}

	public ExceptionInvalidName(String message) {
		super(message);
	}
}
