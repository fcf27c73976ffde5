/*
 * Subclass of ExceptionGarveren with no added state; the one-argument constructor hands its
 * message to the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionInappropriateArguments extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInappropriateArguments() {
	}

	public ExceptionInappropriateArguments(String message) {
		super(message);
	}
}
