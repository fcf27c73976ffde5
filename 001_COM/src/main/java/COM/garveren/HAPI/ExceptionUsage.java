/*
 * Subclass of ExceptionGarveren; wrappers throw it, with a message, for null arguments.
 */
package COM.garveren.HAPI;

public class ExceptionUsage extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionUsage() {
	}

	public ExceptionUsage(String message) {
		super(message);
	}
}
