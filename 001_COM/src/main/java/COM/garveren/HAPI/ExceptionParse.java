/*
 * Subclass of ExceptionGarveren with no extra state, made with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionParse extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionParse() {
	}

	public ExceptionParse(String message) {
		super(message);
	}
}
