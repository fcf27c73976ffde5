/*
 * Subclass of ExceptionGarveren with no behaviour of its own, created empty or with a message for
 * the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionInsufficientStateRange extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInsufficientStateRange() {
	}

	public ExceptionInsufficientStateRange(String message) {
		super(message);
	}
}
