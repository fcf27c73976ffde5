package COM.garveren.HGUI;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel framed by a titled border.
 */
public class TitledPanel extends JPanel {

	public TitledPanel(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
