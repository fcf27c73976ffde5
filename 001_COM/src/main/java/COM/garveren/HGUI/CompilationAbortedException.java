package COM.garveren.HGUI;

/**
 * Thrown when the user or a bad elimination order stops the compilation of a domain.
 */
public class CompilationAbortedException extends Exception {

	public CompilationAbortedException(String message) {
		super(message);
	}
}
