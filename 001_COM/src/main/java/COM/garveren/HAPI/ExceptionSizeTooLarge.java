/*
 * Subclass of ExceptionGarveren with no fields of its own, built either bare or with a message.
 */
package COM.garveren.HAPI;

public class ExceptionSizeTooLarge extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionSizeTooLarge() {
	}

	public ExceptionSizeTooLarge(String message) {
		super(message);
	}
}
