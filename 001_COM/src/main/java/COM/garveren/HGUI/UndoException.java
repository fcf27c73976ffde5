package COM.garveren.HGUI;

/**
 * Thrown when there is nothing left to undo or redo.
 */
public class UndoException extends Exception {

	public UndoException(String message) {
		super(message);
	}
}
