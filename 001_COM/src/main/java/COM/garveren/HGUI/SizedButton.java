package COM.garveren.HGUI;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A button of a fixed width, so a column of them lines up whatever their texts.
 */
public class SizedButton extends JButton {

	private final int width;

	public SizedButton(String text, int width) {
		super(text);
		this.width = width;
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
