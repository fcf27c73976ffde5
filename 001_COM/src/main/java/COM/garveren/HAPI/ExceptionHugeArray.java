/*
 * Subclass of ExceptionGarveren with no state of its own, made with or without a message.
 */
package COM.garveren.HAPI;

public class ExceptionHugeArray extends ExceptionGarveren {

	private static final long serialVersionUID = 1L;

	public ExceptionHugeArray() {
	}

	public ExceptionHugeArray(String message) {
		super(message);
	}
}
