/*
 * Subclass of ExceptionGarveren with no extra fields, built empty or with a message passed to the
 * superclass.
 */
package COM.garveren.HAPI;

public class ExceptionIllegalBinding extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionIllegalBinding() {
	}

	public ExceptionIllegalBinding(String message) {
		super(message);
	}
}
