package COM.garveren.HGUI;

/**
 * Thrown to indicate that a preprocess is used before it has been initialized.
 */

public class PreProcessNotInitializedException extends PreProcessingException {

	/**
	 * Subclass of PreProcessingException, so catching that also catches this.
	 */
	public PreProcessNotInitializedException(String msg) {
		super(msg);
	}
}
