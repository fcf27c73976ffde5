package COM.garveren.HGUI;

import javax.swing.JLabel;

/**
 * A label whose font is two points smaller than the default label font; painters borrow its font.
 */
public class SmallFontLabel extends JLabel {

	public SmallFontLabel() {
		setFont(getFont().deriveFont(getFont().getSize2D() - 2));
	}
}
