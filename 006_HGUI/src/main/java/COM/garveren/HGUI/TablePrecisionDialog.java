/*
 * Modal dialog, owned by the main frame, that edits a NodeTable's display precision and its
 * force-decimals flag. Its controls start from the table's current settings, with a negative
 * stored precision read as unlimited. Apply writes to this table, Apply to all calls the ForAll
 * setters on it, OK applies and then closes, and Cancel closes without writing; failures from the
 * setters are reported through GarverenGUIError.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * This dialog lets the user set a precision (number of digits) with
 * which to display the table, or choose unlimited precision.
 *
 */
public class TablePrecisionDialog extends JDialog {

    /**
     * Source of the initial values and target of every write, including the ForAll setters.
     */
    private NodeTable table;
    private JButton cancel, apply, applyToAll, ok;
    private JSpinner precision;
    private JCheckBox unlimited;
    private JCheckBox forceDecimals;

    public TablePrecisionDialog(NodeTable table) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("TABLE_PRECISION"), true);
        this.table = table;

        setContentPane(createContent());
    }

    private JPanel createContent() {
        JPanel content = new JPanel(new BorderLayout());

        JPanel clip = new JPanel(new BorderLayout(10, 10));
        clip.add(new JLabel(GarverenGUIConstants.get("TABLE_PRECISION_Label")), BorderLayout.NORTH);

        JPanel p1 = new JPanel(new GridLayout(3, 1));
        // A negative stored precision means unlimited; in that case the spinner starts at 6
        // instead.
        boolean unlim = table.getPrecision() < 0;
        boolean forceDec = table.getForceDecimals();

        // Range 0 to 30 in steps of 1; since the model is built from ints, getValue yields an
        // Integer, which apply and applyToAll cast.
        precision = new JSpinner(new SpinnerNumberModel(unlim ? Integer.parseInt("6") : table.getPrecision(), 0, 30, 1));
        // setSelected fires no action event, so the spinner's enabled state is set here to match
        // the starting checkbox state; the listener keeps it in step afterwards.
        precision.setEnabled(!unlim);
        unlimited = new JCheckBox(GarverenGUIConstants.get("TABLE_PRECISION_Unlimited"));
        unlimited.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                precision.setEnabled(!unlimited.isSelected());
            }
        });
        unlimited.setSelected(unlim);
        forceDecimals = new JCheckBox(GarverenGUIConstants.get("TABLE_PRECISION_Force_decimals"));
        forceDecimals.setSelected(forceDec);
        p1.add(precision);
        p1.add(unlimited);
        p1.add(forceDecimals);
        clip.add(p1, BorderLayout.EAST);
        content.add(clip, BorderLayout.NORTH);

        p1 = new JPanel(new FlowLayout());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                apply();
            }
        });
        applyToAll = new JButton(GarverenGUIConstants.get("applyToAll_button"));
        applyToAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                applyToAll();
            }
        });
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // apply reports its own errors and returns normally, so the dialog closes even
                // when a setter failed.
                apply();
                dispose();
            }
        });
        p1.add(cancel);
        p1.add(apply);
        p1.add(applyToAll);
        p1.add(ok);
        content.add(p1, BorderLayout.SOUTH);

        return content;
    }

    private void apply() {
        try {
            // Force decimals is written first and independently of the precision choice.
            table.setForceDecimals(forceDecimals.isSelected());
            // Unlimited is stored as -1, and the spinner value is ignored then, even if it was
            // changed.
            if (unlimited.isSelected())
                table.setPrecision(-1);
            else
                table.setPrecision( ((Integer) precision.getValue()).intValue() );
        } catch (Exception ex) {
            // The exception message is appended to the localised prefix; after reporting, the
            // dialog stays open unless OK was pressed.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_precision_") + ex.getMessage());
        }
    }
    
    private void applyToAll() {
        try {
            // Same choices as apply, passed to the ForAll setters instead.
            table.setForceDecimalsForAll(forceDecimals.isSelected());
            if (unlimited.isSelected())
                table.setPrecisionForAll(-1);
            else
                table.setPrecisionForAll( ((Integer) precision.getValue()).intValue() );
        } catch (Exception ex) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_precision_") + ex.getMessage());
        }

    }


} // TablePrecisionDialog
