/*
 * Subclass of ExceptionGarveren that adds nothing; either constructor may be used, the second
 * passing a message.
 */
package COM.garveren.HAPI;

public class ExceptionIO extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionIO() {
	}

	public ExceptionIO(String message) {
		super(message);
	}
}
