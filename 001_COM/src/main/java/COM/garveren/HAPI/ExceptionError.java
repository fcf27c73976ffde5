/*
 * Thrown by throwException for ERROR_ERROR and for every code that has no case of its own.
 */
package COM.garveren.HAPI;

public class ExceptionError extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionError() {
	}

	public ExceptionError(String message) {
		super(message);
	}
}
