/*
 * Subclass of ExceptionGarveren adding nothing, built with or without a message passed upward.
 */
package COM.garveren.HAPI;

public class ExceptionLowDensity extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionLowDensity() {
	}

	public ExceptionLowDensity(String message) {
		super(message);
	}
}
