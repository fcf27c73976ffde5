package COM.garveren.HGUI;

/**
 * Exception that is thrown when a preprocess cannot be applied.
 * It allows to store a usefull message which can be checked later on.
 *
 */

public class PreProcessingException extends Exception
{
	/**
	 * Constructs an instance of <code>PreProcessingException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public PreProcessingException(java.lang.String msg) {
		// The message is kept so callers can show it to the user.
		super(msg);
	}
}
