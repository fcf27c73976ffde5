package COM.garveren.HGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field for entering a whole number; keys that cannot lead to one are ignored.
 */
public class NumberFieldInt extends JTextField {

	public NumberFieldInt(Integer value) {
		super(8);
		setText(value.toString());
		addKeyListener(new DigitsOnly(this));
	}

	/**
	 * Returns 0 when the text is not a number.
	 */
	public int getInt() {
		try {
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isNumber() {
		try {
			Integer.parseInt(getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Lets through digits, a leading minus and editing keys. Shared with NumberFieldLong.
	 */
	static class DigitsOnly extends KeyAdapter {
		private final JTextField field;

		DigitsOnly(JTextField field) {
			this.field = field;
		}

		public void keyTyped(KeyEvent ev) {
			char c = ev.getKeyChar();
			if (Character.isDigit(c) || Character.isISOControl(c))
				return;
			if (c == '-' && field.getCaretPosition() == 0 && !field.getText().startsWith("-"))
				return;
			ev.consume();
		}
	}
}
