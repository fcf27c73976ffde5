package COM.garveren.HGUI;

import java.util.EventListener;

/**
 * Notified by a JunctionTree when its state changes, as when cliques are selected.
 */
public interface JunctionTreeListener extends EventListener {

	public void stateChanged(JunctionTreeEvent e);
}
