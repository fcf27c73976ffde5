/*
 * Subclass of ExceptionGarveren adding no members beyond two constructors, one with a message.
 */
package COM.garveren.HAPI;

public class ExceptionNotCompiled extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionNotCompiled() {
	}

	public ExceptionNotCompiled(String message) {
		super(message);
	}
}
