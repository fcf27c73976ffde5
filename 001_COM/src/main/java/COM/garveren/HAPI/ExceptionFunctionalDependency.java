/*
 * Thrown by throwException for ERROR_FUNCTIONAL_DEPENDENCY, carrying the engine's description as
 * message.
 */
package COM.garveren.HAPI;

public class ExceptionFunctionalDependency extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionFunctionalDependency() {
	}

	public ExceptionFunctionalDependency(String message) {
		super(message);
	}
}
