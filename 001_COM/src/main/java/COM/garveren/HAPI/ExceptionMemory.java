/*
 * Subclass of ExceptionGarveren that has no fields; either constructor may be used, one with a
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionMemory extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionMemory() {
	}

	public ExceptionMemory(String message) {
		super(message);
	}
}
