package COM.garveren.HGUI;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

/**
 * This is a general number input field
 *
 */
public class CounterField extends Box {
	public interface ValueListener extends EventListener {
		void valueChanged(int value);
	}

	PastingTextField field;

	/**
	 * The minimum allowed value.
	 */
	int min;

	/**
	 * The maximum allowed value.
	 */
	int max;

	/**
	 * the actual value of this field.
	 */
	int actualValue;

	String title;

	SpinnerBar bar;

	private class SpinnerBar extends JScrollBar {
		int counter = 0;
		int increment = 0;
		int[] increments = { 1, 5, 10, 100, 1000 };
		int maxInc = 3;
		long time;

		SpinnerBar() {
			super();
		}

		/**
		 * Spinner steps speed up while the arrows are held. Events under 100 ms apart count as one
		 * run. After 21 such events the step moves to the next entry of increments. Because maxInc
		 * is 3, the step tops out at 10, so 100 and 1000 are never used.
		 */
		protected void fireAdjustmentValueChanged(int id, int type, int value) {
			int sum;
			long lastTime = time;
			time = System.currentTimeMillis();
			try {
				String s = field.getText();
				Integer I = new Integer(s);
				actualValue = I.intValue();
				/* recurrent identic action */
				if (time - lastTime < 100) {
					if (increment < (maxInc - 1)) {
						counter += 1;
						if (counter > 20) {
							increment += 1;
							// The value is first rounded toward zero to a multiple of the new
							// step. For example, 23 with step 5 becomes 20 and then 25 after the
							// step, and -23 becomes -20.
							sum = actualValue % increments[increment];
							actualValue = actualValue - sum;
							counter = 0;
						}
					}
				} else {
					counter = 0;
					increment = 0;
				}
				// the bar is reset to 1 after each step, so 0 means up and 2 means down
				if (value == 0) {
					actualValue += increments[increment];
				}
				if (value == 2) {
					actualValue -= increments[increment];
				}

				// The result is clamped into [min, max] rather than rejected.
				if (actualValue > max) {
					actualValue = max;
				}
				if (actualValue < min) {
					actualValue = min;
				}
				field.setText("" + actualValue);
				fireValueChanged(actualValue);
			} catch (NumberFormatException | NumberOutOfRangeException e) {
				field.setText("" + actualValue);
			}
			setValue(1);
		}

		public Dimension getMaximumSize() {
			return new Dimension((int) super.getPreferredSize().getWidth(), 24);
		}

		public Dimension getMinimumSize() {
			return new Dimension(10, 10);
		}

		public Dimension getPreferredSize() {
			return new Dimension((int) super.getPreferredSize().getWidth(), 24);
		}

	}

	LinkedList<ValueListener> valueListeners;

	/**
	 * @param title is the title of the number to be displayed in error messages.
	 */
	public CounterField(String title, int min, int max, int actualValue) {
		super(BoxLayout.X_AXIS);
		initField(title, min, max, actualValue, 2);
	}

	/**
	 * @param title is the title of the number to be displayed in error messages.
	 */
	public CounterField(String title, int min, int max, int actualValue,
			int columns) {
		super(BoxLayout.X_AXIS);
		initField(title, min, max, actualValue, columns);
	}

	private void initField(String title, int min, int max, int actualValue,
			int columns) {
		this.min = min;
		this.max = max;
		this.title = title;
		this.actualValue = actualValue;
		field = new PastingTextField(columns);
		field.setText("" + this.actualValue);
		field.setMaximumSize(new Dimension(40, 24));

		valueListeners = new LinkedList<ValueListener>();

		bar = new SpinnerBar();
		bar.setValue(1);
		bar.setModel(new DefaultBoundedRangeModel(actualValue, 0, min, max));
		bar.setUnitIncrement(-1);
		bar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Range errors from the bar are reported through GarverenGUIError instead of
				// propagating.
				try {
					CounterField.this.setValue(e.getValue());
				} catch (NumberOutOfRangeException ex) {
					new GarverenGUIError(ex.getMessage());
				}
			}
		});
		add(field);
		add(bar);
	}

	public void setToolTipText(String s) {
		field.setToolTipText(s);
	}

	/**
	 * Out-of-range text shows a dialog, resets the text to the nearer bound and throws. Unparsable
	 * text shows a dialog, restores actualValue and returns 0 without throwing.
	 */
	public int getValue() throws NumberFormatException,
			NumberOutOfRangeException {
		String s;
		int i = 0;
		try {
			s = field.getText();
			Integer I = new Integer(s);
			i = I.intValue();
			if (i > max) {
				JOptionPane.showMessageDialog(this, GarverenGUIConstants.get(
						"str_ARG0_not_properly_specified_lb_enter_less_than_ARG1",
						new String[] { title, (max + 1) + "" }), GarverenGUIConstants
						.get("str_ARG0_error", new String[] { title }),
						JOptionPane.ERROR_MESSAGE);
				field.setText("" + max);
				throw new NumberOutOfRangeException(GarverenGUIConstants
						.get("str_number_too_high"));
			}
			if (i < min) {
				JOptionPane.showMessageDialog(this, GarverenGUIConstants.get(
						"str_ARG0_not_properly_specified_lb_enter_greater_than_ARG1",
						new String[] { title, (min - 1) + "" }), GarverenGUIConstants
						.get("str_ARG0_error", new String[] { title }),
						JOptionPane.ERROR_MESSAGE);
				field.setText("" + min);
				throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_too_low"));
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, GarverenGUIConstants.get(
					"str_ARG0_not_properly_specified_lb_enter_valid_number", new String[] { title }),
					GarverenGUIConstants.get("str_ARG0_error", new String[] { title }),
					JOptionPane.ERROR_MESSAGE);
			field.setText("" + actualValue);
		}
		return i;
	}

	/**
	 * An out-of-range value changes nothing. An accepted value updates the text only, with no
	 * listener notified.
	 */
	public void setValue(int value) throws NumberOutOfRangeException {
		if (value < min || value > max) {
			throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_out_of_range"));
		}
		actualValue = value;
		field.setText("" + actualValue);
	}

	/**
	 * Get the minimum allowed value in this field.
	 */
	public int getMinimum() {
		return min;
	}

	/**
	 * Set the minimum allowed value in this field.
	 */
	public void setMinimum(int min) {
		// The current value is clamped up to the new minimum, and listeners are not notified.
		this.min = min;
		if (actualValue < min) {
			actualValue = min;
			field.setText("" + actualValue);
		}
	}

	/**
	 * Get the maximum allowed value in this field.
	 */
	public int getMaximum() {
		return max;
	}

	/**
	 * Set the maximum allowed value in this field.
	 */
	public void setMaximum(int max) {
		// The current value is clamped down to the new maximum, and listeners are not notified.
		this.max = max;
		if (actualValue > max) {
			actualValue = max;
			field.setText("" + actualValue);
		}
	}

	public float getAlignmentX() {
		return 0.0f;
	}

	public float getAlignmenty() {
		return 0.0f;
	}

	public float getAlignmentY() {
		return getAlignmenty();
	}

	/**
	 * Adds a ValueListener. The ValueListener will be notified when the
	 * number is changed using the spinner.
	 * 
	 * @param vl the ValueListener that is to be notified
	 */
	public void addValueListener(ValueListener vl) {
		valueListeners.add(vl);
	}

	/**
	 * Removes a ValueListener.
	 * 
	 * @param vl the value listener to remove
	 */
	public void removeValueListener(ValueListener vl) {
		valueListeners.remove(vl);
	}

	/**
	 * Notify all registered listeners by invoking their valueChanged method
	 * with the current value of the field.
	 */
	protected void fireValueChanged(int value)
			throws NumberOutOfRangeException {
		// Each listener receives getValue(), which re-parses the text, not the value argument. Bad
		// text can therefore show a dialog while notifying.
		for (ValueListener vl : valueListeners) {
			vl.valueChanged(getValue());
		}
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean b) {
		field.setEnabled(b);
		bar.setEnabled(b);
	}

	public void setFieldMaximumSize(int width) {
		field.setMaximumSize(new Dimension(width, 24));
	}

	@Override
	public Dimension getMaximumSize() {
		// The fixed size caps how wide the X_AXIS Box lets this field grow.
		return new Dimension(70, 24);
	}
}
