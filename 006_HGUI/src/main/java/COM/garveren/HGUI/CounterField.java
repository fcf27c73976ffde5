/*
 * Integer input widget that pairs an editable text field with a small scroll bar used as a
 * spinner, keeping a value inside an inclusive min..max range. Arrow clicks on the bar go through
 * SpinnerBar, which reads the current text, steps it by 1, 5 or 10 depending on click speed,
 * clamps it, writes it back and notifies the registered ValueListeners. Listeners receive the
 * value through getValue, which re-parses the text and reports bad or out-of-range entries with an
 * error dialog. setValue, setMinimum and setMaximum change the stored value and text directly
 * without notifying anyone.
 */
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

public class CounterField extends Box {

    PastingTextField field;
    /**
     * Inclusive bounds checked by getValue and setValue and used by the spinner's clamp.
     */
    int min,max;
    /**
     * Last accepted value; text that fails to parse is restored from it.
     */
    int actualValue;
    /**
     * Inserted into the error dialog messages and titles.
     */
    String title;
    SpinnerBar bar;
    LinkedList<CounterField.ValueListener> valueListeners;

    public CounterField(String title, int min, int max, int value) {
        super(BoxLayout.X_AXIS);
        // Two text columns by default.
        initField(title, min, max, value, 2);
    }

    public CounterField(String title, int min, int max, int value, int columns) {
        super(BoxLayout.X_AXIS);
        initField(title, min, max, value, columns);
    }

    private void initField(String title, int min, int max, int value, int columns) {
        this.min = min;
        this.max = max;
        this.title = title;
        actualValue=value;
        field = new PastingTextField(columns);
        field.setText("" + actualValue);
        field.setMaximumSize(new Dimension(40, 24));
        valueListeners = new LinkedList<>();
        bar = new SpinnerBar();
        bar.setValue(1);
        // Zero extent lets the bar's value range over min..max in full.
        bar.setModel(new DefaultBoundedRangeModel(value, 0, min, max));
        bar.setUnitIncrement(-1);
        bar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                try {
                    setValue(e.getValue());
                } catch (NumberOutOfRangeException ex) {
                    new GarverenGUIError(ex.getMessage());
                }
            }
        });
        add(field);
        add(bar);
    }

    /**
     * Caps the whole box at 70 x 24 so BoxLayout containers do not stretch it; the text field
     * alone is capped at 40 x 24.
     */
    public Dimension getMaximumSize() {
        return new Dimension(70, 24);
    }

    public void setToolTipText(String tip) {
        field.setToolTipText(tip);
    }

    /**
     * Parses the field text rather than returning actualValue, and does not store the result.
     * Unparsable text shows a dialog, restores actualValue's text and returns 0 instead of
     * throwing.
     */
    public int getValue() throws NumberFormatException, NumberOutOfRangeException {
        int r=0;
        try {
            r=new Integer(field.getText()).intValue();
            if (r>max) {
                // The limit is phrased as exclusive, e.g. max 10 with text "12" reads "less than
                // 11"; the text is then reset to "10" and the method throws.
                JOptionPane.showMessageDialog(this,
                        GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_less_than_ARG1",
                                new String[]{title,""+(max+1)}),GarverenGUIConstants.get("str_ARG0_error", new String[]{title}),
                        JOptionPane.ERROR_MESSAGE);
                field.setText(""+max);
                throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_too_high"));
            } else if (r<min) {
                // Same for the lower bound, e.g. min 1 reads "greater than 0".
                JOptionPane.showMessageDialog(this,
                        GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_greater_than_ARG1",
                                new String[]{title,""+(min-1)}),GarverenGUIConstants.get("str_ARG0_error", new String[]{title}),
                        JOptionPane.ERROR_MESSAGE);
                field.setText(""+min);
                throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_too_low"));
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    GarverenGUIConstants.get("str_ARG0_not_properly_specified_lb_enter_valid_number",
                            new String[]{title}),GarverenGUIConstants.get("str_ARG0_error", new String[]{title}),
                    JOptionPane.ERROR_MESSAGE);
            field.setText(""+actualValue);
        }
        return r;
    }

    /**
     * Inclusive range check; an accepted value replaces actualValue and the text but fires no
     * ValueListener and does not move the bar.
     */
    public void setValue(int value) throws NumberOutOfRangeException {
        if (value<min || value>max) {
            throw new NumberOutOfRangeException(GarverenGUIConstants.get("str_number_out_of_range"));
        }
        actualValue=value;
        field.setText(""+actualValue);
    }

    public int getMinimum() {
        return min;
    }

    /**
     * Only a stored value below the new minimum is pulled up; the bar's model keeps the range set
     * at construction.
     */
    public void setMinimum(int min) {
        this.min = min;
        if (actualValue<min) {
            actualValue=min;
            field.setText(""+min);
        }
    }

    public int getMaximum() {
        return max;
    }

    /**
     * Only a stored value above the new maximum is pulled down; the bar's model is left unchanged.
     */
    public void setMaximum(int max) {
        this.max = max;
        if (actualValue>max) {
            actualValue=max;
            field.setText(""+max);
        }
    }

    /**
     * Zero alignment places the box at the left and top edges in BoxLayout containers;
     * getAlignmentY routes through the lower-case getAlignmenty.
     */
    public float getAlignmentX() {
        return 0;
    }

    public float getAlignmenty() {
        return 0;
    }

    public float getAlignmentY() {
        return getAlignmenty();
    }

    /**
     * Scroll bar used for its arrow buttons: each adjustment becomes a step on the text value and
     * the bar is then reset to 1, so a one-unit move arrives as 0 (adds a step) or 2 (subtracts
     * one).
     */
    private class SpinnerBar extends JScrollBar {

        /**
         * Number of consecutive fast events at the current step size.
         */
        int counter=0;
        /**
         * Index into increments; it never exceeds maxInc-1, so only steps 1, 5 and 10 are reached.
         */
        int increment=0;
        int[] increments = new int[] {1,5,10,100,1000};
        int maxInc = 3;
        /**
         * Time of the previous event in milliseconds.
         */
        long time;

        @Override
        protected void fireAdjustmentValueChanged(int id, int type, int value) {
            long t=time;
            time = System.currentTimeMillis();
            try {
                // The step starts from the text, so a value typed into the field is the base;
                // unparsable text goes to the catch that restores the old actualValue.
                actualValue = new Integer(field.getText()).intValue();
                // fast repeated clicks step up to a larger increment
                if (time-t<100) {
                    if (increment<maxInc-1) {
                        counter++;
                        if (counter > 20) {
                            increment++;
                            actualValue-=actualValue%increments[increment];
                            counter=0;
                        }
                    }
                } else {
                    // A gap of 100 ms or more drops back to step 1.
                    counter=0;
                    increment=0;
                }
                if (value==0) {
                    actualValue+=increments[increment];
                }
                if (value==2) {
                    actualValue-=increments[increment];
                }
                // Clamp after stepping, e.g. a step of 10 from 95 with max 100 lands on 100.
                if (actualValue>max) {
                    actualValue=max;
                }
                if (actualValue<min) {
                    actualValue=min;
                }
                field.setText(""+actualValue);
                // Listeners get getValue(), which re-parses the text just written, not this
                // argument.
                fireValueChanged(actualValue);
            } catch (NumberFormatException ex1) {
                field.setText(""+actualValue);
            } catch (NumberOutOfRangeException ex) {
                field.setText(""+actualValue);
            }
            // Resolves to JScrollBar.setValue: recentres the bar at 1 for the next click.
            setValue(1);
        }

        @Override
        public Dimension getMaximumSize() {
            // Keeps the look-and-feel width but fixes the height at 24 to match the text field.
            return new Dimension((int)super.getPreferredSize().getWidth(),24);
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(10,10);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension((int)super.getPreferredSize().getWidth(),24);
        }
    }

    public void addValueListener(CounterField.ValueListener l) {
        valueListeners.add(l);
    }

    public void removeValueListener(CounterField.ValueListener l) {
        valueListeners.remove(l);
    }

    /**
     * The argument is ignored; each listener gets a fresh getValue result, and an exception from
     * it stops notification of the remaining listeners.
     */
    protected void fireValueChanged(int value) throws NumberOutOfRangeException {
        for(CounterField.ValueListener valueListener : valueListeners) {
            valueListener.valueChanged(getValue());
        }
    }

    public interface ValueListener extends EventListener {
        public void valueChanged(int value);
    }

    /**
     * Enables or disables both children; the box's own enabled flag is not changed.
     */
    public void setEnabled(boolean e) {
        field.setEnabled(e);
        bar.setEnabled(e);
    }
}
