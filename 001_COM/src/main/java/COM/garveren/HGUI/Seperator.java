package COM.garveren.HGUI;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A horizontal line with an optional caption at its left end; null or "" gives a bare line.
 */
public class Seperator extends JPanel {

	public Seperator(String caption) {
		super(new BorderLayout());
		if (caption != null && caption.length() > 0)
			add(new JLabel(caption), BorderLayout.WEST);
		JPanel line = new JPanel(new BorderLayout());
		line.add(new JSeparator(), BorderLayout.CENTER);
		add(line, BorderLayout.CENTER);
	}
}
