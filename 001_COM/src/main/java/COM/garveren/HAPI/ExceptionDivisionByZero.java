/*
 * Thrown by throwException for ERROR_DIVISION_BY_ZERO, carrying the engine's description as
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionDivisionByZero extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionDivisionByZero() {
	}

	public ExceptionDivisionByZero(String message) {
		super(message);
	}
}
