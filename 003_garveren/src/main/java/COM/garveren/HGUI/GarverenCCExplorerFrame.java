/*
 * Lazily creates and caches one internal frame whose content is a panel holding a single label.
 */
package COM.garveren.HGUI;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GarverenCCExplorerFrame extends JInternalFrame {
	private static GarverenCCExplorerFrame instance;

	private GarverenCCExplorerFrame() {
		JPanel panel = new JPanel();
		add(panel);
		panel.add(new JLabel("CC explorer: hello World"));
	}

	public static GarverenCCExplorerFrame getInstance() {
		// The check is unsynchronized, so calls are expected from one thread.
		if (instance == null) {
			instance = new GarverenCCExplorerFrame();
		}
		return instance;
	}
}
