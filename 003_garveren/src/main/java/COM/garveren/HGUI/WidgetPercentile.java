package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Percentile is used as a node in the domain and shows what value a given percentile corresponds to, when the given node is a numeric node. 
 */
public class WidgetPercentile extends JPanel {

    /** 
     * Instantiates a new WidgetPercentile.
     * 
     * @param inputPanel The parent panel that this percentile should be set to.
     * @param node The already existing node in the domain that should have the percentile assigned to it.
     * @throws ExceptionGarveren at HAPI errors
     */
    public WidgetPercentile(InputPanel inputPanel, Node node) throws ExceptionGarveren {
        super(new FlowLayout(FlowLayout.RIGHT));
        setOpaque(false);
        
        this.inputPanel = inputPanel;
        this.node = node;

        final JTextField percentile = new JTextField(5);
        result.setBackground(Color.WHITE);
        result.setEditable(false);
        result.setHorizontalAlignment(JTextField.CENTER);
        // "XXX" is shown whenever no percentile value can be computed.
        result.setText("XXX");

        percentile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String t = percentile.getText();
                enter(t);
            }
        });
        percentile.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                String t = percentile.getText();
                enter(t);
            }
        });
        // Recomputes on every keystroke, in addition to Enter and focus loss.
        percentile.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                String t = percentile.getText();
                enter(t);
            }
        });
        add(new JLabel("p-percentile:"));
        add(percentile);
        add(result);
        // Restores the stored percentile and recomputes the shown value.
        if (hasOldValue()) {
            percentile.setText("" + getOldValue());
            enter(percentile.getText());
        }
    }

    /**
     * Enters and updates a value in the percentile widget
     * 
     * @param newText The string containing the new value
     */
    private void enter(String newText) {
        try {
            // Reset first, so any failure below leaves "XXX" displayed.
            result.setText("XXX");
            if (newText.trim().equals("")) {
                storeValue(null);
            } else {
                // An unparsable number throws here into the empty catch: the display stays "XXX"
                // and the previously stored value is kept.
                double value = Double.parseDouble(newText);
                storeValue(new Double(value));
                storeValue(value);
                if (node instanceof NumericDiscreteNode) {
                    NumericDiscreteNode mnode = (NumericDiscreteNode) node;
                    // Only numeric discrete nodes get a value. For all other nodes the display
                    // stays "XXX".
                    double quantile = mnode.getQuantile(value);
                    boolean fine = true;
                    if (node instanceof IntervalDCNode | node instanceof IntervalDDNode) {
                        NumericDiscreteNode np = (NumericDiscreteNode) node;
                        DiscreteNode idn = (DiscreteNode) node;
                        // A negative index means the node has no such state.
                        int infindex = np.getStateIndex(NetworkModel.INFINITY());
                        int neginfindex = np.getStateIndex(-NetworkModel.INFINITY());
                        // Neg or pos inf if prob of it is above value
                        if (neginfindex >= 0 && idn.getBelief(neginfindex) > value) {
                            fine = false;
                            result.setText("-inf");
                        } else if (infindex >= 0 && idn.getBelief(infindex) + value > 1) {
                            fine = false;
                            result.setText("inf");
                        } 
                    }
                    if (fine) {
                        result.setText(GarverenGUIUtils.printDouble(quantile, 6, true));
                    }
                }
            }
        } catch (Exception x) {}
    }
    
    /**
     * Determines if there is a old percentile set to the given node.
     * 
     * @return true if there is one set, false otherwise.
     * @throws ExceptionGarveren at HAPI errors
     */
    private boolean hasOldValue() throws ExceptionGarveren {
        String key = "WidgetPercentile:" + node.getName();
        return inputPanel.widgetTempStore.containsKey(key);
    }
    
    /**
     * Gets the old value from the node.
     * 
     * @return the old value from the node.
     * @throws ExceptionGarveren at HAPI errors
     */
    private double getOldValue() throws ExceptionGarveren {
        String key = "WidgetPercentile:" + node.getName();
        // The stored value must be a Double, since it is unboxed here.
        return (Double) inputPanel.widgetTempStore.get(key);
    }
    
    /**
     * Stores a new value for the node.
     * 
     * @param d The new value
     * @throws ExceptionGarveren at HAPI errors
     */
    private void storeValue(Double d) throws ExceptionGarveren {
        String key = "WidgetPercentile:" + node.getName();
        if (d == null) {
            inputPanel.widgetTempStore.remove(key);
        } else {
            inputPanel.widgetTempStore.put(key, d);
        }
    }

    /**
     * Parses a percentile from the case file. The lines are read until one starting with
     * "%nodename:enteredpercentile: " for the node of this widget is found; if none is found
     * the stored percentile is removed.
     * 
     * @param reader The BufferedReader containing the lines to parse
     *
     * @throws Exception
     */
    public void parsePercentile(BufferedReader reader) throws Exception {
        // Only the first matching line counts. If none matches, the stored percentile is removed,
        // unlike WidgetNote, which keeps an existing note. A bad number throws before anything is
        // stored. The shown fields are not updated here.
        String line = reader.readLine();
        String str = "%" + node.getName() + ":enteredpercentile: ";
        while (line != null) {
            if (line.startsWith(str)) {
                double value = Double.parseDouble(line.substring(str.length()));
                storeValue(new Double(value));
                return;
            }
            line = reader.readLine();
        }
        storeValue(null);
    }

    /**
     * Gets the case percentile associated with this widget.
     * 
     * @return A string containing the percentile in a format for the case file.
     * @throws Exception at all errors
     */
    public String getCasePercentile() throws Exception {
        if (hasOldValue()) {
            String str = "%" + node.getName() + ":enteredpercentile: ";
            // Double's string form is written, which parsePercentile reads back. Example: 0.5 for
            // A gives "%A:enteredpercentile: 0.5\n".
            return str + getOldValue() + "\n";
        }
        return null;
    }

    /* The parent panel which contains this percentile widget */
    private InputPanel inputPanel;
    /* The node for which this percentile widget has been created */
    private Node node;
    /* The result textfield for displaying the given percentile */
    private final JTextField result = new JTextField(10);
}
