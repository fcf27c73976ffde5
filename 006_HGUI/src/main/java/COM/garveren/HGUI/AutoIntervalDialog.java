/*
 * Modal dialog that asks for a lower bound, an upper bound and an interval count, and on OK splits
 * that range into equal-width, contiguous intervals. A key listener on the three fields enables OK
 * only while both bounds are numbers, lower is below upper and the count reads without error. The
 * OK handler builds the array, stores it in result and closes the dialog. Callers show the dialog,
 * which blocks because it is modal, then read getIntervals(), which is null if Cancel closed it.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoIntervalDialog extends JDialog {
    DiscretizeProcess.Interval[] result;
    NumberField lower;
    NumberField upper;
    CounterField intervals;
    JButton ok;
    JCheckBox includeUpperInf;
    JCheckBox includeLowerInf;
    
    public AutoIntervalDialog(JDialog owner) {
          super(owner, true);
          getContentPane().add(createInterior());
          result = null;
        }

    private JPanel createInterior() {
      EnableOKListener lis = new EnableOKListener();
      JPanel nums = new JPanel(new GridLayout(3, 1));
      JPanel txts = new JPanel(new GridLayout(3, 1));
      lower = new NumberField(0);
      lower.addKeyListener(lis);
      nums.add(lower);
      JLabel l = new JLabel("Specify lower bound");
      l.setForeground(lower.getForeground());
      txts.add(l);
      intervals = new CounterField("", 1, 10000, 5);
      intervals.addKeyListener(lis);
      nums.add(intervals);
      
      JLabel l2 = new JLabel("Number of intervals");
      l2.setForeground(intervals.getForeground());
      txts.add(l2);
      upper = new NumberField(1);
      upper.addKeyListener(lis);
      nums.add(upper);
      JLabel l3 = new JLabel("Specify upper bound");
      l3.setForeground(upper.getForeground());
      txts.add(l3);
      JPanel nums2 = new JPanel(new BorderLayout(5, 0));
      nums2.add(nums, BorderLayout.EAST);
      nums2.add(txts);
      includeLowerInf = new JCheckBox("Extend lower bound to infinity");     
      includeUpperInf = new JCheckBox("Extend upper bound to infinity");     
      nums2.add(includeLowerInf, BorderLayout.NORTH);     
      nums2.add(includeUpperInf, BorderLayout.SOUTH);
      JPanel button = new JPanel(new FlowLayout());
      ok = new JButton(GarverenGUIConstants.get("OK_button"));
      ok.addActionListener(new OKListener());
      // Only the key listener ever enables OK, so even the default values need a keystroke before
      // OK can be pressed.
      ok.setEnabled(false);
      JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              AutoIntervalDialog.this.dispose();
            }
          });
      button.add(cancel);
      button.add(ok);
      JPanel p2 = new JPanel(new BorderLayout(5, 5));
      p2.add(nums2);
      p2.add(button, BorderLayout.SOUTH);
      return p2;
    }

    protected DiscretizeProcess.Interval[] getIntervals() {
        return result;
    }

    private class OKListener implements ActionListener {
      public void actionPerformed(ActionEvent ae) {
        try {
          double lo,up;
          lo = lower.getNumber();
          if (lo==Double.NEGATIVE_INFINITY)
            lo=-Double.MAX_VALUE;
          up = upper.getNumber();
          if (up==Double.POSITIVE_INFINITY)
            up=Double.MAX_VALUE;
          // Example: lower 0, upper 1, 5 intervals gives delta 0.2 and [0,0.2], [0.2,0.4],
          // [0.4,0.6], [0.6,0.8], [0.8,1].
          double delta = (up-lo)/intervals.getValue();
          result = new DiscretizeProcess.Interval[intervals.getValue()];
          double start = lo;
          DecimalFormat df = new DecimalFormat();
          df.setMaximumFractionDigits(10);
          for (int i = 0; i < result.length - 1; i++) {
              double stop=start+delta;
              // Only the first interval can start at the substituted minimum, so this restores
              // negative infinity there.
              if (start==-Double.MAX_VALUE)
                  start=Double.NEGATIVE_INFINITY;
              // round the bound to at most 10 fraction digits
              if (stop>1e-6) {
                  // Formatting and re-parsing rounds the bound to at most 10 fraction digits, e.g.
                  // 0.30000000000000004 becomes 0.3. Each next interval starts at this rounded
                  // stop, so the intervals stay contiguous.
                  stop=df.parse(df.format(stop),new ParsePosition(0)).doubleValue();
              }
              result[i] = new DiscretizeProcess.Interval(start,stop);
              start = stop;
          }
          // The last interval ends exactly at the upper bound rather than at start+delta, so
          // summed rounding cannot shift it. With a count of 1 the loop is skipped and this single
          // interval spans lower to upper.
          double stop = up;
          if (stop==Double.MAX_VALUE) stop=Double.POSITIVE_INFINITY;
          result[result.length - 1] = new DiscretizeProcess.Interval(start,stop);
          // The checkboxes override the outer bounds after all intervals are built.
          if (includeLowerInf.isSelected())
              result[0].lower = Double.NEGATIVE_INFINITY;
          if (includeUpperInf.isSelected())
              result[result.length - 1].upper = Double.POSITIVE_INFINITY;
          dispose();
        } catch (Exception e) {
            // Any failure while reading or building shows an error and leaves the dialog open.
            WizardError.showError(GarverenGUIConstants.get("str_error"),  GarverenGUIConstants.get("str_errors_in_specified_numbers_ARG0", new String[]{e.getMessage()}), AutoIntervalDialog.this);
        }
      }
    }

    private class EnableOKListener extends KeyAdapter {
      public void keyReleased(KeyEvent ke) {
        boolean valid = false;
        try {
          // Called only to see whether it throws; the value is discarded.
          intervals.getValue();
          valid = true;
        } catch (Exception e) {
        }
        ok.setEnabled(lower.isNumber() &&
                      upper.isNumber() &&
                      lower.getNumber() < upper.getNumber() &&
                      valid);
      }
    }

}
