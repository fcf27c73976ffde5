/*
 * Subclass of ExceptionGarveren with no fields of its own, made with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionZeroVariance extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionZeroVariance() {
	}

	public ExceptionZeroVariance(String message) {
		super(message);
	}
}
