/*
 * Thrown by throwException for ERROR_DEMO with the engine's description.
 */
package COM.garveren.HAPI;

public class ExceptionDemo extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionDemo() {
	}

	public ExceptionDemo(String message) {
		super(message);
	}
}
