/*
 * Modal dialog for choosing how many decimals a node table shows, whether its precision is
 * unlimited, and whether decimals are forced. createContent reads the table's current settings
 * into a spinner and two check boxes. apply copies them back to this table, and applyToAll passes
 * them to the table's ForAll methods. Apply and apply to all leave the dialog open, OK applies and
 * then closes it, and cancel closes it without writing anything. Any exception from the table is
 * shown in an error window together with its message.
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

public class TablePrecisionDialog extends JDialog {

    private NodeTable table;
    private JButton cancel;
    private JButton apply;
    private JButton applyToAll;
    private JButton ok;
    private JSpinner precision;
    private JCheckBox unlimited, forceDecimals;

    public TablePrecisionDialog(NodeTable table) {
        // Only the content pane is set here; the constructor neither packs nor shows the dialog.
        super(Garveren.mainFrame, GarverenGUIConstants.get("TABLE_PRECISION"), true);
        this.table = table;
        setContentPane(createContent());
    }

    private JPanel createContent() {
        JPanel content = new JPanel(new BorderLayout());

        JPanel center = new JPanel(new BorderLayout(10, 10));
        center.add(new JLabel(GarverenGUIConstants.get("TABLE_PRECISION_Label")), BorderLayout.NORTH);

        JPanel options = new JPanel(new GridLayout(3, 1));

        // A negative precision stands for unlimited.
        boolean isUnlimited = table.getPrecision() < 0;
        boolean forceDecimals = table.getForceDecimals();

        // The spinner allows 0 to 30. When precision is unlimited it starts at 6, so clearing the
        // box gives a usable value. A stored precision above 30 would be rejected, because
        // SpinnerNumberModel requires its initial value to lie within its bounds.
        precision = new JSpinner(new SpinnerNumberModel(isUnlimited ? Integer.parseInt("6") : table.getPrecision(), 0, 30, 1));
        // The enabled state is set directly because setSelected below fires no action event, so
        // the listener does not run for the initial state.
        precision.setEnabled(!isUnlimited);
        unlimited = new JCheckBox(GarverenGUIConstants.get("TABLE_PRECISION_Unlimited"));
        unlimited.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                precision.setEnabled(!unlimited.isSelected());
            }
        });
        unlimited.setSelected(isUnlimited);
        this.forceDecimals = new JCheckBox(GarverenGUIConstants.get("TABLE_PRECISION_Force_decimals"));
        this.forceDecimals.setSelected(forceDecimals);

        options.add(precision);
        options.add(unlimited);
        options.add(this.forceDecimals);

        center.add(options, BorderLayout.EAST);

        content.add(center, BorderLayout.NORTH);

        JPanel south = new JPanel(new FlowLayout());

        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });

        applyToAll = new JButton(GarverenGUIConstants.get("applyToAll_button"));
        applyToAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyToAll();
            }
        });

        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                dispose();
            }
        });

        south.add(cancel);
        south.add(apply);
        south.add(applyToAll);
        south.add(ok);

        content.add(south, BorderLayout.SOUTH);

        return content;
    }

    private void apply() {
        try {
            table.setForceDecimals(forceDecimals.isSelected());
            if (unlimited.isSelected()) {
                // -1 is written for unlimited, which matches the negative check used when the
                // dialog is built.
                table.setPrecision(-1);
            } else {
                // The model was built from ints, so its value is an Integer.
                table.setPrecision(((Integer) precision.getValue()).intValue());
            }
        } catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_precision_") + e.getMessage());
        }
    }

    private void applyToAll() {
        try {
            // Same order and values as apply, but sent through the table's methods that change all
            // tables.
            table.setForceDecimalsForAll(forceDecimals.isSelected());
            if (unlimited.isSelected()) {
                table.setPrecisionForAll(-1);
            } else {
                table.setPrecisionForAll(((Integer) precision.getValue()).intValue());
            }
        } catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_precision_") + e.getMessage());
        }
    }
}
