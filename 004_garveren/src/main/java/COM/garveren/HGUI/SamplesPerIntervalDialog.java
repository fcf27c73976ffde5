/*
 * Modal dialog over the main frame that edits a model's samples-per-interval count with a spinner.
 * Cancel closes it without changes; OK writes the spinner value to the model through apply,
 * reports it on the status bar, and then closes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SamplesPerIntervalDialog extends JDialog {

    private Model model;

    private JButton cancel;
    private JButton ok;
    private JSpinner samples;

    /**
     * The content is built in the constructor, so an ExceptionGarveren from reading the model's
     * current value reaches the caller.
     */
    public SamplesPerIntervalDialog(Model net) throws ExceptionGarveren {
        super(Garveren.mainFrame, "Samples / Interval", true);
        model = net;
        setContentPane(createContent());
    }

    private JPanel createContent() throws ExceptionGarveren {
        JPanel content = new JPanel(new BorderLayout());

        JPanel top = new JPanel(new BorderLayout(10, 10));
        top.add(new JLabel("Specify the number of samples / interval for the model"), BorderLayout.NORTH);

        // The model's current value must lie in 1..Integer.MAX_VALUE, or SpinnerNumberModel
        // rejects it. The value is a long, so the spinner holds doubles; apply() reads a Number.
        samples = new JSpinner(new SpinnerNumberModel(model.getNumberOfSamplesPerInterval(), 1, Integer.MAX_VALUE, 1));
        top.add(samples, BorderLayout.EAST);
        content.add(top, BorderLayout.NORTH);

        JPanel buttons = new JPanel(new FlowLayout());
        cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // dispose runs after apply even when apply fails; the failure only appears as an
                // error message.
                apply();
                dispose();
            }
        });
        buttons.add(cancel);
        buttons.add(ok);
        content.add(buttons, BorderLayout.SOUTH);

        return content;
    }

    private void apply() {
        try {
            // The spinner's Number is converted to the long the model takes. Any exception from
            // the model becomes an error message instead of propagating, and the status bar is
            // then not updated.
            model.setNumberOfSamplesPerInterval(((Number) samples.getValue()).longValue());
            Garveren.mainFrame.getStatusBar().write("Set number of samples / interval to " + samples.getValue());
        } catch (Exception e) {
            new GarverenGUIError("Unable to set samples / interval : " + e.getMessage());
        }
    }
}
