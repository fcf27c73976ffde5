package COM.garveren.HGUI;

/**
 * Thrown to indicate that preprocessing of data failed.
 */
public class PreProcessingException extends Exception {

	/**
	 * A checked exception; the message is passed to Exception unchanged.
	 */
	public PreProcessingException(String msg) {
		super(msg);
	}
}
