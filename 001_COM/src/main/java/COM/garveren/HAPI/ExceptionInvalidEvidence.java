/*
 * Subclass of ExceptionGarveren adding no fields; the message constructor simply forwards its text
 * to the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidEvidence extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidEvidence() {
	}

	public ExceptionInvalidEvidence(String message) {
		super(message);
	}
}
