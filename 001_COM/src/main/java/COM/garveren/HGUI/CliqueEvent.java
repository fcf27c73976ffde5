package COM.garveren.HGUI;

import java.util.EventObject;

/**
 * Selection event of a Clique. Id 0: selected alone, 1: added to the selection, 2: deselected.
 */
public class CliqueEvent extends EventObject {

	private final int id;

	public CliqueEvent(Clique source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
