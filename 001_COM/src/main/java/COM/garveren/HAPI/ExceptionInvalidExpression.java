/*
 * Subclass of ExceptionGarveren with no added members besides its two constructors, one taking a
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidExpression extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidExpression() {
	}

	public ExceptionInvalidExpression(String message) {
		super(message);
	}
}
