/*
 * Subclass of ExceptionGarveren; the thisPeer methods of wrappers throw it when their native
 * handle is 0.
 */
package COM.garveren.HAPI;

public class ExceptionObjectNotAlive extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionObjectNotAlive() {
	}

	public ExceptionObjectNotAlive(String message) {
		super(message);
	}
}
