/*
 * Subclass of ExceptionGarveren that adds nothing; its message constructor forwards the text to
 * the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionRounding extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionRounding() {
	}

	public ExceptionRounding(String message) {
		super(message);
	}
}
