/*
 * Thrown by throwException for ERROR_CYCLIC_FUNCTIONAL_DEPENDENCY, carrying the engine's
 * description as its message.
 */
package COM.garveren.HAPI;

public class ExceptionCyclicFunctionalDependency extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionCyclicFunctionalDependency() {
	}

	public ExceptionCyclicFunctionalDependency(String message) {
		super(message);
	}
}
