/*
 * Thrown by throwException for ERROR_BAD_KB_PASSWORD, carrying the engine's description as
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionBadKBPassword extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionBadKBPassword() {
	}

	public ExceptionBadKBPassword(String message) {
		super(message);
	}
}
