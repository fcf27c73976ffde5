package COM.garveren.HGUI;

/**
 * Special case of preprocessing exception to indicate that a preprocess has been called
 * without having been initialized previously.
 *
 */

public class PreProcessNotInitializedException extends PreProcessingException
{
	/**
	 * A subclass, so handlers for PreProcessingException also catch this case.
	 */
	public PreProcessNotInitializedException(String message) {
		super(message);
	}
}
