package COM.garveren.HGUI;

/**
 * Thrown when a node cannot be copied into the target network.
 */
public class IllegalCloneException extends Exception {

	public IllegalCloneException(String message) {
		super(message);
	}
}
