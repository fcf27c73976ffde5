/*
 * Thrown by throwException for ERROR_CGLIMI_DS_NOT_SUPPORTED, carrying the engine's description as
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionCGLIMIDsNotSupported extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionCGLIMIDsNotSupported() {
	}

	public ExceptionCGLIMIDsNotSupported(String message) {
		super(message);
	}
}
