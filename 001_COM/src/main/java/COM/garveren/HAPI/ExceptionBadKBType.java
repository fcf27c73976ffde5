/*
 * Thrown by throwException for ERROR_BAD_KB_TYPE, with the engine's description as message.
 */
package COM.garveren.HAPI;

public class ExceptionBadKBType extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionBadKBType() {
	}

	public ExceptionBadKBType(String message) {
		super(message);
	}
}
