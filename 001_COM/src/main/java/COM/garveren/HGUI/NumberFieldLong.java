package COM.garveren.HGUI;

import javax.swing.JTextField;

/**
 * A text field for entering a whole number of type long.
 */
public class NumberFieldLong extends JTextField {

	public NumberFieldLong(Long value) {
		super(8);
		setText(value.toString());
		addKeyListener(new NumberFieldInt.DigitsOnly(this));
	}

	/**
	 * Returns 0 when the text is not a number.
	 */
	public long getLong() {
		try {
			return Long.parseLong(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
