/*
 * Thrown by throwException for ERROR_ENUMERATION with the engine's description as message.
 */
package COM.garveren.HAPI;

public class ExceptionEnumeration extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionEnumeration() {
	}

	public ExceptionEnumeration(String message) {
		super(message);
	}
}
