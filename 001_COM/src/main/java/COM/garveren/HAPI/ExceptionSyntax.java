/*
 * Subclass of ExceptionGarveren that carries no added state, created with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionSyntax extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionSyntax() {
	}

	public ExceptionSyntax(String message) {
		super(message);
	}
}
