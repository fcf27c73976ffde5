/*
 * Thrown by throwException for ERROR_CG_INFLUENCE_DIAGRAMS_NOT_SUPPORTED, carrying the engine's
 * description as its message.
 */
package COM.garveren.HAPI;

public class ExceptionCGInfluenceDiagramsNotSupported extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionCGInfluenceDiagramsNotSupported() {
	}

	public ExceptionCGInfluenceDiagramsNotSupported(String message) {
		super(message);
	}
}
