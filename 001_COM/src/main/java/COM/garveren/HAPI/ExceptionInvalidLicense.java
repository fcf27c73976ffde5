/*
 * Subclass of ExceptionGarveren that adds no state, constructed either bare or with a message
 * string.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidLicense extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidLicense() {
	}

	public ExceptionInvalidLicense(String message) {
		super(message);
	}
}
