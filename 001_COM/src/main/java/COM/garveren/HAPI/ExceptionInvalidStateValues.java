/*
 * Subclass of ExceptionGarveren with no added state, made either empty or with a message.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidStateValues extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidStateValues() {
	}

	public ExceptionInvalidStateValues(String message) {
		super(message);
	}
}
