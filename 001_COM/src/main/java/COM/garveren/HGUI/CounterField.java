/*
 * Shows a whole number in a horizontal box as a text field with a small scroll bar beside it, used
 * as up and down spinner arrows. The bar's arrow events read the field's text, step it by a size
 * that grows while the arrow is held, clamp it to the minimum and maximum and write it back. The
 * current number is shared between the field text and actualValue, and setValue, setMinimum and
 * setMaximum keep the two in step. Registered value listeners are told after each arrow step, and
 * each is handed a fresh read of the field through getValue.
 */
package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

public class CounterField extends Box {
	PastingTextField field;
	int min, max, actualValue;
	String title;
	SpinnerBar bar;
	LinkedList<ValueListener> valueListeners;
	public interface ValueListener extends EventListener {
		public void valueChanged(int val);
	}
	private class SpinnerBar extends JScrollBar {
		int counter = 0;
		int increment;
		long time;
		/**
		 * Step sizes by index; with maxInc at 3 only the first three (1, 5, 10) are ever reached.
		 */
		int[] increments = {1, 5, 10, 100, 1000};
		int maxInc = 3;
		SpinnerBar () {
			super();
			increment = 0;
		}
		/**
		 * Replaces the normal scroll handling and does not call super; the field text, not the bar
		 * position, is the source of the value.
		 */
		protected void fireAdjustmentValueChanged(int id, int type, int value) {
			long oldTime = time;
			time = System.currentTimeMillis();
			int newValue;
			try {
				newValue = new Integer(field.getText());
				actualValue = newValue;
				// Events less than 100 ms apart count as a held arrow; after 21 such events the
				// step moves up one size. Example: at 23 with step 1, the 21st fast event switches
				// to step 5, rounds 23 down to 20 and then adds 5, giving 25. A slower event
				// resets the step to 1.
				if (time - oldTime < 100) {
					if (increment < maxInc - 1) {
						counter++;
						if (counter > 20) {
							increment++;
							actualValue -= actualValue % increments[increment];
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
				if (actualValue > max) {
					actualValue = max;
				}
				if (actualValue < min) {
					actualValue = min;
				}
				field.setText("" + actualValue);
				fireValueChanged(actualValue);
			} catch (NumberFormatException e) {
				field.setText("" + actualValue);
			} catch (NumberOutOfRangeException e) {
				field.setText("" + actualValue);
			}
			// Puts the bar back in the middle so the next arrow press is again read as 0 or 2.
			setValue(1);
			return;
		}
		public Dimension getMaximumSize() {
			return new Dimension((int)super.getPreferredSize().getWidth(), 24);
		}
		public Dimension getMinimumSize() {
			return new Dimension(10, 10);
		}
		public Dimension getPreferredSize() {
			return new Dimension((int)super.getPreferredSize().getWidth(), 24);
		}
	}
	public CounterField (String title, int min, int max, int actualValue) {
		super(BoxLayout.X_AXIS);
		initField(title, min, max, actualValue, 2);
	}
	public CounterField (String title, int min, int max, int actualValue, int sizePar) {
		super(BoxLayout.X_AXIS);
		initField(title, min, max, actualValue, sizePar);
	}
	private void initField (String title, int min, int max, int actualValue, int sizePar) {
		this.min = min;
		this.max = max;
		this.title = title;
		this.actualValue = actualValue;
		field = new PastingTextField(sizePar);
		field.setText("" + this.actualValue);
		field.setMaximumSize(new Dimension(40, 24));
		valueListeners = new LinkedList<ValueListener>();
		bar = new SpinnerBar();
		// The model set next replaces the one this value was set on.
		bar.setValue(1);
		bar.setModel(new DefaultBoundedRangeModel(actualValue, 0, min, max));
		bar.setUnitIncrement(-1);
		bar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				try {
					setValue(e.getValue());
				} catch (NumberOutOfRangeException ee) {
					new GarverenGUIError(ee.getMessage());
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
	 * Out of range text shows an error dialog, resets the field to the nearest bound and throws.
	 * Text that is not a number shows a dialog, restores the last good value and returns 0 without
	 * throwing.
	 */
	public int getValue() throws NumberFormatException, NumberOutOfRangeException {
		int newValue = 0;
		try {
			newValue = new Integer(field.getText()).intValue();    
			if (newValue > max) {
				JOptionPane.showMessageDialog( this, 
                    GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_less_than_ARG1", new String[] {title, (max + 1) + ""}), 
                    GarverenGUIConstants.get("str_ARG0_error", new String[] {title}),
                    JOptionPane.ERROR_MESSAGE);
				field.setText(max + "");
				throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_too_high"));
			}
			if (newValue < min) {
				JOptionPane.showMessageDialog( this, 
                    GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_greater_than_ARG1", new String[] {title, (min - 1) + ""}), 
                    GarverenGUIConstants.get("str_ARG0_error", new String[] {title}),
                    JOptionPane.ERROR_MESSAGE);
				field.setText(min + "");
				throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_too_low"));
			}
		}  catch (NumberFormatException e) {
			JOptionPane.showMessageDialog( this, 
                GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_valid_number", new String[] {title}), 
                GarverenGUIConstants.get("str_ARG0_error", new String[] {title}),
                JOptionPane.ERROR_MESSAGE);
			field.setText( actualValue + "");
		}
		return newValue;
	}
	/**
	 * Rejects values outside min..max without changing anything.
	 */
	public void setValue(int value) throws NumberOutOfRangeException {
		if (value < min || value > max) {
			throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_out_of_range"));
		}
		actualValue = value;
		field.setText(actualValue + "");
	}
	public int getMinimum() {
		return min;
	}
	/**
	 * Clamps the current value up to the new minimum; the bar's model is left unchanged.
	 */
	public void setMinimum(int newValue) {
		min = newValue;
		if (actualValue < min) {
			actualValue = min;
			field.setText(actualValue + "");
		}
	}
	public int getMaximum() {
		return max;
	}
	/**
	 * Clamps the current value down to the new maximum; the bar's model is left unchanged.
	 */
	public void setMaximum(int newValue) {
		max = newValue;
		if (actualValue > max) {
			actualValue = max;
			field.setText(actualValue + "");
		}
	}
	public float getAlignmentX() {
		return Component.LEFT_ALIGNMENT;
	}
	/**
	 * LEFT_ALIGNMENT is 0.0f, which for the Y axis means top alignment.
	 */
	public float getAlignmenty() {
		return Component.LEFT_ALIGNMENT;
	}
	public float getAlignmentY() {
		return getAlignmenty();
	}
	public void addValueListener (ValueListener a) {
		valueListeners.add(a);
	}
	public void removeValueListener (ValueListener a) {
		valueListeners.remove(a);
	}
	/**
	 * The argument is not used; each listener gets getValue(), which may show a dialog or throw if
	 * the field is out of range.
	 */
	protected void fireValueChanged (int a) throws NumberOutOfRangeException {
		Iterator i = valueListeners.iterator();
		while (i.hasNext()) {
			((ValueListener) i.next()).valueChanged(getValue());
		}
	}
	public void setEnabled(boolean yn) {
		super.setEnabled(yn);
		field.setEnabled(yn);
		bar.setEnabled(yn);
	}
	public void setFieldMaximumSize(int width) {
		field.setMaximumSize(new Dimension(width, 24));
	}
	public Dimension getMaximumSize() {
		return new Dimension(70, 24);
	}
}
