/*
 * Lets the user set evidence on one discrete node. A dropdown lists every state, then "Enter
 * Likelihood" and "-- No Evidence --", so index numStates opens likelihood entry and numStates+1
 * retracts findings. Choosing a state or retracting changes the node and then asks the input panel
 * to update or propagate. The likelihood panel is built on first use and afterwards only shown or
 * hidden. It holds an Update button and one row per state, where typing or clicking writes that
 * state's entered finding into the shared node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Shows dropdown, so the user can select a state in the input panel.
 */
public class WidgetStateSelect extends JPanel {

    private InputPanel inputPanel;
    private COM.garveren.HAPI.DiscreteNode node;

    public WidgetStateSelect(final InputPanel inputPanel, COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(Component.RIGHT_ALIGNMENT);
        setOpaque(false);

        final JComboBox dropdown = new JComboBox();
        dropdown.setBackground(Color.white);
        this.inputPanel = inputPanel;
        // Any Node that is not a DiscreteNode makes this cast throw ClassCastException, so callers
        // must pass discrete nodes.
        this.node = (COM.garveren.HAPI.DiscreteNode) node;

        // Dropdown is placed in a panel that is aligned right
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.setOpaque(false);
        p.add(dropdown);
        add(p);

        // Add states to dropdown
        final int numStates = this.node.getNumberOfStates();
        // These flags choose a fallback text only for states whose label is blank.
        final boolean interval = (this.node instanceof IntervalDDNode || this.node instanceof IntervalDCNode);
        final boolean numbered = (this.node instanceof NumberedDDNode || this.node instanceof NumberedDCNode);
        for (int i = 0; i < numStates; i++) {
            String s = this.node.getStateLabel(i);
            if (s.trim().equals("")) {
                                        if (interval) {
                    NumericDiscreteNode nn = (NumericDiscreteNode) this.node;
                    // An interval state is bounded by the state values at i and i+1, so state 2 is
                    // printed from values 2 and 3.
                    s = GarverenGUIUtils.printInterval(nn.getStateValue(i), nn.getStateValue(i + 1));
                } else if (numbered) {
                    s = GarverenGUIUtils.printDouble(((NumericDiscreteNode) this.node).
                            getStateValue(i), 6, true);
                } else {
                    // Blank labels on other nodes become the index, for example "#3".
                    s = "#" + i;                    
                }
            }
            dropdown.addItem(s);
        }
        // These two entries must stay directly after the states, because the listener identifies
        // them by the indices numStates and numStates+1.
        dropdown.addItem("Enter Likelihood");
        dropdown.addItem("-- No Evidence --");

        // Select correct state
        dropdown.setSelectedIndex(numStates + 1);
        int selectedState = this.node.getSelectedState();
        if (selectedState >= 0) {
            dropdown.setSelectedIndex(selectedState);
        } else if (this.node.evidenceIsEntered()) {
            dropdown.setSelectedIndex(numStates);
            showLikelihoodPanel();
        }

        // Add listeners
        dropdown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    int i = dropdown.getSelectedIndex();
                    if (i == numStates + 1) {
                        hideLikelihoodPanel();
                        WidgetStateSelect.this.node.retractFindings();
                        WidgetStateSelect.this.inputPanel.updateOrPropagate();
                    } else if (i == numStates) {
                        showLikelihoodPanel();
                        // The panel may have just been added, so the layout has to be recomputed
                        // for it to appear.
                        revalidate();
                    } else {
                        hideLikelihoodPanel();
                        WidgetStateSelect.this.node.selectState(i);
                        WidgetStateSelect.this.inputPanel.updateOrPropagate();
                    }
                } catch (ExceptionGarveren e1) {
                    // Errors from the node calls are passed to GarverenGUIError, and the dropdown
                    // keeps the item the user chose.
                    new GarverenGUIError(e1);
                }
            }
        });
    }

    /**
     * Stays null until showLikelihoodPanel first runs, and is reused after that.
     */
    private JPanel likelihoodPanel = null;

    private void showLikelihoodPanel() throws ExceptionGarveren {
        final int numberOfStates = this.node.getNumberOfStates();
        if (this.likelihoodPanel == null) {
            // There is one row for the Update button plus one row per state, so three states give
            // four rows.
            this.likelihoodPanel = new JPanel(new GridLayout(numberOfStates + 1, 1));
            this.likelihoodPanel.setOpaque(false);

            JButton b = new JButton("Update");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // The rows have already written their values into the node, so this button
                    // only triggers the update.
                    inputPanel.updateOrPropagate();
                }
            });
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setOpaque(false);
            buttonPanel.add(b);
            this.likelihoodPanel.add(buttonPanel);

            for (int i = 0; i < numberOfStates; i++) {
                this.likelihoodPanel.add(new StateLikelihood(i));
            }
            add(this.likelihoodPanel);
        }
        this.likelihoodPanel.setVisible(true);
    }

    @SuppressWarnings("unused")
    private void hideLikelihoodPanel() {
        // Does nothing if the panel has not been built yet.
        if (this.likelihoodPanel != null) this.likelihoodPanel.setVisible(false);
    }

    /**
     * One likelihood row, with the state label, a text field and a blue bar to the right of the
     * field whose length shows the entered finding.
     */
    private class StateLikelihood extends JPanel {

        private final int state;
        private final JTextField textfield;

        public StateLikelihood(int state) throws ExceptionGarveren {
            super(new FlowLayout(FlowLayout.LEFT));
            setOpaque(false);
            this.state = state;

            // Add state name label
            JLabel l = new JLabel(GarverenGUIUtils.getNodeStateLabel(node, this.state));
            Dimension preferredSize = l.getPreferredSize();
            // A fixed width of 75 puts every row's text field at the same x. The same 75 is used
            // in the bar-width arithmetic of enterFindingClicked and paint.
            preferredSize.width = 75;
            l.setPreferredSize(preferredSize);
            l.setMinimumSize(preferredSize);
            l.setMaximumSize(preferredSize);
            l.setSize(preferredSize);
            add(l);

            // Add textfield for entering number
            this.textfield = new JTextField(5);
            this.textfield.setText("" + WidgetStateSelect.this.node.getEnteredFinding(this.state));
            add(this.textfield);

            this.textfield.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        try {
                            enterFinding();
                        } catch (Exception exception) {
                            new GarverenGUIError(exception);
                        }
                    }
                });
            this.textfield.addFocusListener(new FocusListener() {
                    public void focusGained(FocusEvent arg0) { }
                    public void focusLost(FocusEvent arg0) {
                        try {
                            enterFinding();
                        } catch (Exception exception) {
                            new GarverenGUIError(exception);
                        }
                    }
                });
            // The caret listener fires on each edit, so the node is updated while the user types.
            // Action and focus-lost events write the value again.
            this.textfield.addCaretListener(new CaretListener(){
                    public void caretUpdate(CaretEvent arg0) {
                        try {
                            enterFinding();
                        } catch (Exception exception) {
                            new GarverenGUIError(exception);
                        }
                    }
                });

            // Add mouse listeners for enabling the user to enter findings
            // by clicking in the widget
            addMouseMotionListener(new MouseInputAdapter() {
                    public void mouseDragged(MouseEvent event) {
                        enterFindingClicked(event);
                    }
                });
            addMouseListener(new MouseInputAdapter() {
                    public void mouseClicked(MouseEvent event) {
                        enterFindingClicked(event);
                    }
                });
        }

        /**
         * Maps a click or drag inside the bar area to a value. For example, a field at x=80 that
         * is 60 wide gives mrx=140, and a 300-wide row gives colorWidth=300-60-85=155. A click at
         * x=218 then gives v=78/155, about 0.50.
         */
        private void enterFindingClicked(MouseEvent event) {
            int x = event.getX();
            int mrx = textfield.getWidth() + textfield.getX();
            int colorWidth = getWidth() - textfield.getWidth() - 75 - 10;
            try {
                double v = ((double) (x - mrx)) / ((double) colorWidth);
                // The value is clamped to 0..1. Values above 0 but below 0.01 are raised to 0.01,
                // so a click just right of the bar's start stays nonzero.
                if (v < 0)
                    v = 0;
                else if (v > 1) v = 1;
                if (v > 0 && v < 0.01) v = 0.01;
                textfield.setText(GarverenGUIUtils.printDouble(v, 2));
                enterFinding();
            } catch (Exception e) {
                // Failures are only printed to standard output, together with the current field
                // text.
                System.out.println(textfield.getText());
            }
        }


        /**
         * Writes the field's number as this state's finding. Text that cannot be parsed and
         * numbers outside 0..1 become 0, so "abc" and "1.5" both give 0, while "0.3" gives 0.3.
         * Partial input such as "" also gives 0.
         */
        private void enterFinding() throws ExceptionGarveren {
            String text = textfield.getText();
            double d = 0.0;
            try {
                d = Double.parseDouble(text);
                if (d > 1 || d < 0) d = 0;
            } catch (Exception exception) { }
            WidgetStateSelect.this.node.enterFinding(this.state, d);
            // Repaints so the bar matches the value just written.
            repaint();
        }

        /**
         * The bar is drawn after super.paint, so it sits over the children. Its width is finding
         * times cx; a finding of 0.5 with cx=155 gives 77 pixels. Nothing is drawn when the row
         * leaves no positive width for the bar.
         */
        public void paint(Graphics g) {
            super.paint(g);
            int tx = textfield.getWidth();
            int cx = getWidth() - tx - 75 - 10;
            int cy = getHeight();
            if (cx > 0) {
                try {
                    double width = WidgetStateSelect.this.node.
                        getEnteredFinding(this.state) * cx;
                    Color c = g.getColor();
                    g.setColor(Color.BLUE);
                    g.fillRect(textfield.getX() + tx, textfield.getY(), (int) width,
                               textfield.getHeight());
                    g.setColor(c);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
