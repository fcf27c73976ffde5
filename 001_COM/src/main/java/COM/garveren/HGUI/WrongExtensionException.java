package COM.garveren.HGUI;

/**
 * Thrown when a file does not have the extension of a network, class collection or knowledge base
 * file, or cannot be loaded as any of them.
 */
public class WrongExtensionException extends Exception {

	public WrongExtensionException() {
		super();
	}

	public WrongExtensionException(String message) {
		super(message);
	}
}
