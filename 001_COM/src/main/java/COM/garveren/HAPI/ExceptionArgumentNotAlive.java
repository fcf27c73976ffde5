/*
 * Engine API error with an optional message; no code in throwException produces it.
 */
package COM.garveren.HAPI;

public class ExceptionArgumentNotAlive extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionArgumentNotAlive() {
	}

	public ExceptionArgumentNotAlive(String message) {
		super(message);
	}
}
