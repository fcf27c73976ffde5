package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class takes a continuous node (where you enter a value) and creates
 * a widget for it and makes it behave correctly.
 */
public class WidgetContinuousInput extends JPanel {

    /**
     * Instantiates a new WidgetContinuousInput.
     * 
     * @param inputPanel The parent panel
     * @param node The node in the domain to start with
     * @throws ExceptionGarveren at HAPI errors
     */
    public WidgetContinuousInput(InputPanel inputPanel, final Node node) throws ExceptionGarveren {
        super(new FlowLayout(FlowLayout.RIGHT));
        setOpaque(false);

        this.inputPanel = inputPanel;

        // The node must be a ContinuousChanceNode, or this cast throws ClassCastException.
        this.node = (ContinuousChanceNode) node;

        final JTextField input = new JTextField(20);
        JButton retract = new JButton("Retract");
        
        // Pressing Enter and leaving the field both submit the text, so one edit can be entered
        // twice. Each submission triggers an update.
        input.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String text = input.getText();
                enterInput(text);
            }
        });

        input.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                String text = input.getText();
                enterInput(text);
            }
        });

        // Retract is enabled only when evidence was already entered at construction (see the check
        // at the end of this constructor).
        retract.setEnabled(false);
        add(retract);
        add(input);

        retract.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    WidgetContinuousInput.this.node.retractFindings();
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
                // Runs even when retracting failed, so the display is refreshed in either case.
                WidgetContinuousInput.this.inputPanel.updateOrPropagate();
            }
        });

        // If the node has finding, then display them
        if (this.node.evidenceIsEntered()) {
            input.setText("" + this.node.getEnteredValue());
            retract.setEnabled(true);
        }
    }

    /**
     * Enters a input and updates the evidence in the case
     * 
     * @param newText The new string to be used in the update of the evidence
     */
    private void enterInput(String newText) {
        try {
            // Blank or whitespace-only text clears the finding instead of entering a value.
            if (newText.trim().equals("")) {
                node.retractFindings();
            } else {
                try {
                    // Text that is not a number retracts the finding. HAPI errors from
                    // enterValue are passed on to the outer catch and reported there.
                    double value = Double.parseDouble(newText);
                    node.enterValue(value);
                } catch (ExceptionGarveren eh) {
                    throw eh;
                } catch (Exception e) {
                    node.retractFindings();
                }
            }
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
        // Called on every path, including after an error was reported.
        inputPanel.updateOrPropagate();
    }


    /* The parent panel in which the node exists */
    private InputPanel inputPanel;
    /* The node that should be operated on */
    private ContinuousChanceNode node;
}
