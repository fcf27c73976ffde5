/*
 * Subclass of ExceptionGarveren that holds no extra data; its message constructor forwards the
 * text to the superclass.
 */
package COM.garveren.HAPI;

public class ExceptionInvalidProbabilityPotential extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionInvalidProbabilityPotential() {
	}

	public ExceptionInvalidProbabilityPotential(String message) {
		super(message);
	}
}
