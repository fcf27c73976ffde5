/*
 * Thrown by throwException for ERROR_EXPIRED_LICENSE, carrying the engine's description as
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionExpiredLicense extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionExpiredLicense() {
	}

	public ExceptionExpiredLicense(String message) {
		super(message);
	}
}
