package COM.garveren.HGUI;

/**
 * Thrown when an entered number lies outside the allowed range.
 */
public class NumberOutOfRangeException extends Exception {

	public NumberOutOfRangeException(String message) {
		super(message);
	}
}
