package COM.garveren.HGUI;

import java.util.EventListener;

/**
 * Notified when a Clique is clicked.
 */
public interface CliqueSelectionListener extends EventListener {

	public void selectionChanged(CliqueEvent e);
}
