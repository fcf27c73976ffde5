/*
 * Modal dialog that rewrites the states of one network node. A General tab copies labels and
 * values from another node, builds unordered-pair labels from two parents, or turns numeric state
 * values into labels, optionally for every numeric node in the network or project. A numeric tab
 * generates state values for numbered and interval nodes by step size, by a min-to-max range, or
 * on a logarithmic scale. The constructor clones the node's API node into a working copy, which
 * feeds the copy-node list and the pair labelling, and dispose deletes that copy. Controls live in
 * fields so the radio listeners and each tab's Apply handler can read them after construction.
 * Each Apply handler writes states directly to the nodes; when nothing throws, it refreshes the
 * node's table and its children's tables and marks the network panel as changed, while OK and
 * Cancel only close the dialog.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is owned by Garveren.mainFrame and is modal, so whoever opens it is blocked until it
 * is disposed. Both tabs act through their own Apply buttons, and their effects stay in place once
 * the dialog is closed.
 */
public class NodeStatesGeneratorPanel extends JDialog {
    /** node */
    Node node;

    /** The original APINode */
    COM.garveren.HAPI.Node apiNodeOriginal;

    /** Working copy of the original APINode */
    COM.garveren.HAPI.Node apiNode;

    /** Network panel */
    NetworkPanel networkPanel;

    /** OK button */
    JButton ok;

    /** Apply button */
    JButton apply;

    /** The cancel button */
    JButton cancel;

    /** The tabs */
    JTabbedPane tabs;

    /** General Index */
    private int generalIndex = 0;

    /** Numbered Index */
    private int numberIndex = 1;

    /** number of states */
    JSpinner numStates;

    /** samples per interval */
    JSpinner samplesPerInterval;

    /** min value */
    NumberField minValue;

    /** max value */
    NumberField maxValue;

    /** step value */
    NumberField stepValue;

    /** with inf */
    JCheckBox inf;

    /** with -inf */
    JCheckBox minusInf;

    /** Copy radio */
    JRadioButton copy;

    /** copy cartesian */
    JRadioButton cartesian;

    /** copy pair */
    JRadioButton pair;

    /** copy label */
    JRadioButton labels;

    /** change step-size radio */
    JRadioButton stepRadio;

    /** max radio */
    JRadioButton maxRadio;

    /** change log scale radio */
    JRadioButton logScaleRadio;

    /** linear scale radio */
    JRadioButton linearScaleRadio;

    /** Do for all numeric */
    JCheckBox doForAllNumeric;

    /** Do for all numeric */
    JCheckBox doForAllNumericForce;

    /** copy node */
    JComboBox theCopyNode;

    /** log scale value */
    JComboBox logScaleValue;

    /** A vector containing the values that have been sampled */
    Vector<Double> sampledValues;

    /**
     * constructor
     * 
     * @param node
     *            node
     */
    public NodeStatesGeneratorPanel(Node node) {
        // The third argument, true, makes the dialog modal. The title is looked up through
        // GarverenGUIConstants, like every other visible string in this class.
        super(Garveren.mainFrame, GarverenGUIConstants.get("FUNCTIONS_States_Generator"), true);

        this.node = node;

        // Set the original APINode
        this.apiNodeOriginal = node.getAPINode();
        try {
            // The clone is a separate node in the network, not just a Java copy, which is why
            // dispose deletes it explicitly. If cloning throws, the error is printed and reported
            // through GarverenGUIError, and construction continues.
            this.apiNode = (COM.garveren.HAPI.Node) apiNodeOriginal.clone();
        }
        catch (Exception e) {
            e.printStackTrace();
            new GarverenGUIError(e.getMessage());
        }

        // The network panel is captured once, from whichever network frame is selected at this
        // moment. The Apply handlers later flag this panel, so the dialog stays bound to it even
        // if the user selects another frame.
        this.networkPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
        // This must run after apiNode and networkPanel are assigned, because createStatesPanel
        // builds its node list from the working copy.
        setContentPane(createContentPane());
        setResizable(false);
        // DISPOSE_ON_CLOSE sends the window's close box through the overridden dispose, so the
        // working copy is also deleted when the user closes the window instead of pressing OK or
        // Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * The window is released first, then the cloned working node is deleted. The isAlive check
     * keeps a second dispose call from deleting an already deleted node, and any library error is
     * printed and shown rather than thrown.
     */
    public void dispose() {
        super.dispose();

        // Delete the working copy of the node
        try {
            if (this.apiNode.isAlive()) {
                this.apiNode.delete();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            new GarverenGUIError(e.getMessage());
        }
    }

    /**
     * Create the visible part of the dialog
     * 
     * @return the content pane
     */
    private JPanel createContentPane() {
        // The tabbed pane fills the centre of the layout, and the OK and Cancel row sits at the
        // south edge.
        JPanel pane = new JPanel(new BorderLayout());

        // The General tab is always present. The numeric tab is added only for numbered or
        // interval nodes, and it carries the label Numbered or Interval to match the node.
        tabs = new JTabbedPane();
        // Add general tab
        tabs.add(createStatesPanel(), GarverenGUIConstants.get("General"));

        // Add number tab
        if (node.isNumbered()) {
            tabs.add(createNumberPanel(), GarverenGUIConstants.get("Numbered"));
        }

        // createNumberPanel reassigns the shared numeric fields (numStates, minValue, stepValue
        // and the rest) each time it runs, so the Apply handler always reads the controls of the
        // panel built last.
        if (node.isInterval()) {
            tabs.add(createNumberPanel(), GarverenGUIConstants.get("Interval"));
        }

        pane.add(tabs);

        // OK and Cancel behave the same way: both only dispose. Anything an Apply button already
        // wrote to the nodes is kept either way.
        JPanel buttons = new JPanel(new FlowLayout());
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        buttons.add(ok);

        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        buttons.add(cancel);

        pane.add(buttons, BorderLayout.SOUTH);

        return pane;
    }

    /**
     * Create panel with "States" view
     * 
     * @return the panel
     */
    protected JPanel createStatesPanel() {
        // The General tab has a grid of options in the centre and its own Apply button at the
        // south edge.
        JPanel panel = new JPanel(new BorderLayout());

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // These two boxes apply the values-to-labels conversion across the network. The second box
        // also relabels nodes that already have labels, and both are enabled only while the labels
        // radio is selected.
        doForAllNumeric = new JCheckBox(GarverenGUIConstants.get("Do_this_for_all_numeric_nodes_without_state_labels"));
        doForAllNumericForce = new JCheckBox(GarverenGUIConstants
                .get("Do_this_for_all_numeric_nodes_without_exception"));

        ButtonGroup group1 = new ButtonGroup();

        copy = new JRadioButton(GarverenGUIConstants.get("Copy_states_from_node"));

        cartesian = new JRadioButton(GarverenGUIConstants.get("Cartesian_product"));
        // Choosing a mode that takes no source node disables the copy-node combo box, so a stale
        // selection cannot look active.
        cartesian.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                theCopyNode.setEnabled(false);
            }
        });

        pair = new JRadioButton(GarverenGUIConstants.get("Unordered_pair"));
        pair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                theCopyNode.setEnabled(false);
            }
        });

        labels = new JRadioButton(GarverenGUIConstants.get("Copy_state_values_to_labels"));
        // Both network-wide boxes follow the labels radio. They become enabled when it is selected
        // and disabled again when another mode is chosen.
        labels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                theCopyNode.setEnabled(false);
                doForAllNumeric.setEnabled(labels.isSelected());
                doForAllNumericForce.setEnabled(labels.isSelected());
            }
        });

        // Copy from node
        copy.addActionListener(new ActionListener() {
            // Selecting copy re-enables the combo box. Because copy and labels share one button
            // group, labels.isSelected() is false at this point, so the two network-wide boxes
            // become disabled.
            public void actionPerformed(ActionEvent ae) {
                theCopyNode.setEnabled(true);
                doForAllNumeric.setEnabled(labels.isSelected());
                doForAllNumericForce.setEnabled(labels.isSelected());
            }
        });

        // The tab starts in copy mode with the network-wide boxes disabled. setSelected does not
        // fire action events, so these enable states must be set directly rather than through the
        // listeners.
        doForAllNumeric.setEnabled(labels.isSelected());
        doForAllNumericForce.setEnabled(labels.isSelected());
        copy.setSelected(true);
        labels.setSelected(false);
        cartesian.setSelected(false);
        pair.setSelected(false);

        copy.setEnabled(true);
        // The cartesian radio needs at least one parent. Values-to-labels is offered only for
        // numbered or interval nodes, because only those carry state values.
        cartesian.setEnabled(node.getParents().size() > 0);
        labels.setEnabled(node.isNumbered() || node.isInterval());

        // Copy nodes combo
        GarverenAnalysisDialog.NodeListModel nodes = new GarverenAnalysisDialog.NodeListModel(apiNode);
        // The list model is built from the working copy rather than the original node, and it is
        // sorted before the combo box is built on it.
        nodes.sort();
        theCopyNode = new JComboBox(nodes);
        // Index -1 leaves the combo box empty. If Apply is pressed in copy mode before a node is
        // picked, the selected item is null and nothing is copied.
        theCopyNode.setSelectedIndex(-1);
        theCopyNode.setEnabled(true);

        // Only copy and labels join the button group and the grid below, so selecting one of them
        // clears the other.
        group1.add(copy);
        group1.add(labels);

        // Grid rows: row 0 holds the copy radio and its combo box, row 1 the labels radio, and
        // rows 2 and 3 the two network-wide boxes. The boxes span three columns so their long
        // texts are not clipped.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;

        // Copy
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        mainPanel.add(copy, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        mainPanel.add(theCopyNode, gbc);

        // Labels
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        mainPanel.add(labels, gbc);

        // Do for all numeric
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        mainPanel.add(doForAllNumeric, gbc);

        // Do for all numeric
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        mainPanel.add(doForAllNumericForce, gbc);

        panel.add(mainPanel);
        panel.add(getGeneralButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Get the corresponding value of a state.
     * 
     * @param state
     *            the state.
     * @return the value of the state.
     */
    protected double getValue(Node node, int state) {
        // Only NumericDiscreteNode has state values. Any other node type gives 0.0, and a library
        // error is shown and also gives 0.0, so callers never see an exception.
        try {
            if (!(node.getAPINode() instanceof NumericDiscreteNode)) {
                return 0.0;
            }
            return ((NumericDiscreteNode) node.getAPINode()).getStateValue(state);
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Get the initial min value
     * 
     * @param node
     * @return
     */
    protected double getInitMin(Node node) {
        // The first state value is the lowest number, or a -infinity marker that createNumberPanel
        // checks for.
        return getValue(node, 0);
    }

    /**
     * Get the initial max value
     * 
     * @param node
     * @return
     */
    protected double getInitMax(Node node) {
        // Interval nodes store one more value than they have states, because the last interval's
        // upper bound is kept at index n. For 4 interval states this reads index 4; for 4 numbered
        // states it reads index 3. offset is 0, so it does not change the index.
        int offset = 0;
        int states = (int) node.numberOfStates();
        if (node.isInterval()) {
            states += offset;
        }
        else {
            states = states - 1 + offset;
        }

        return getValue(node, states);
    }

    /**
     * Get the highest value below infinity
     * 
     * @param node
     * @return
     */
    protected double getInitMaxBeforeInf(Node node) {
        // Scans states 0 to n-1 in order and keeps the last value that is not Domain.INFINITY().
        // For an interval node the upper bound at index n lies outside the loop. Values [0, 5, 10,
        // +inf] give 10. Non-discrete nodes, an all-infinite result or a library error all give
        // 1.0.
        try {
            if (!(node.getAPINode() instanceof DiscreteNode)) {
                return 1.0;
            }
            DiscreteNode dnode = (DiscreteNode) node.getAPINode();
            int states = dnode.getNumberOfStates();

            double value = 1.0;
            for (int i = 0; i < states; i++) {
                double v = getValue(node, i);
                if (v != Domain.INFINITY()) {
                    value = v;
                }
            }

            // check if it really is a number:
            if ((value == Domain.INFINITY()) || (value == -Domain.INFINITY())) {
                return 1.0;
            }
            else {
                return value;
            }
        }
        catch (ExceptionGarveren e) {
            return 1.0;
        }
    }

    /**
     * Get the initial step value
     * 
     * @param node
     * @return
     */
    protected double getInitStep(Node node) {
        // The default step is the gap between the first two values, or between the second and
        // third when the first is -infinity. The index drops back to 0 if index+1 would reach the
        // state count. For interval values [-inf, 0, 2.5, 5, +inf], index becomes 1 and the step
        // is 2.5 - 0 = 2.5.
        double step = 1.0;

        try {
            int index = 0;
            if (getInitMin(node) == -Domain.INFINITY()) {
                index = 1;
            }
            // Check if it is an interval
            if (GarverenGUIUtils.apiNodeIsInterval(node.getAPINode())) {
                NumericDiscreteNode nodeN = (NumericDiscreteNode) node.getAPINode();
                if (index + 1 >= ((DiscreteNode) nodeN).getNumberOfStates()) {
                    index = 0;
                }
                step = nodeN.getStateValue(index + 1) - nodeN.getStateValue(index);
            }

            // Check if it is numbered
            if (GarverenGUIUtils.apiNodeIsNumbered(node.getAPINode())) {
                NumericDiscreteNode nodeN = (NumericDiscreteNode) node.getAPINode();
                if (index + 1 >= ((DiscreteNode) nodeN).getNumberOfStates()) {
                    index = 0;
                }
                step = nodeN.getStateValue(index + 1) - nodeN.getStateValue(index);
            }
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            e.printStackTrace();
        }

        // The step is turned into text with "" + step and parsed back. If the result equals
        // Domain.INFINITY(), the step falls back to 1.0.
        if ((GarverenGUIUtils.parseDouble("" + step) == Domain.INFINITY())
                || (GarverenGUIUtils.parseDouble("" + step) == Domain.INFINITY())) {
            step = 1.0;
        }

        return step;
    }

    /**
     * Create panel with "Numbered" view
     * 
     * @return the panel
     */
    protected JPanel createNumberPanel() {
        // The numeric tab: a state-count spinner, an optional samples-per-interval spinner, -inf
        // and +inf boxes, then the minimum, step and maximum fields and the scale choice. Its own
        // Apply button sits at the south edge.
        JPanel panel = new JPanel(new BorderLayout());

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // Number of states
        JLabel numStatesL = new JLabel(GarverenGUIConstants.get("Number_of_states") + " : ");
        double numberOfStates = node.numberOfStates();
        // SpinnerNumberModel with double arguments allows 1 to 1,000,000 states in steps of 1 and
        // starts at the node's current count. The Apply handler reads the value as a Number and
        // truncates it with intValue.
        numStates = new JSpinner(new SpinnerNumberModel(numberOfStates, 1.0, 1000000.0, 1));
        // The listener is empty; the spinner is read only when Apply is pressed.
        numStates.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            }
        });

        JPanel numStatesP = new JPanel(new FlowLayout());
        numStatesP.add(numStatesL);
        numStatesP.add(numStates);

        // This panel stays null when the node has no model, and the layout below then leaves out
        // the samples row.
        JPanel samplesPerIntervalP = null;

        // Number of samples in each interval for continuous distributions
        try {
            // The samples spinner exists only for nodes that have a model. The Apply handler
            // repeats the same getModel() check before reading it.
            if (node.getAPINode().getModel() != null) {
                JLabel samplesPerIntervalL = new JLabel(GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval")
                        + " : ");
                long defaultSamples = 20;
                long samplesPerInterval2 = node.getAPINode().getModel().getNumberOfSamplesPerInterval();
                // The range is 1 to 100. A stored count outside it makes this constructor throw
                // IllegalArgumentException, which the ExceptionGarveren catch does not handle.
                samplesPerInterval = new JSpinner(new SpinnerNumberModel(samplesPerInterval2, 1.0, 100.0, 1));
                samplesPerInterval.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                    }
                });

                samplesPerIntervalP = new JPanel(new FlowLayout());
                samplesPerIntervalP.add(samplesPerIntervalL);
                samplesPerIntervalP.add(samplesPerInterval);
            }
        }
        catch (ExceptionGarveren e) {
            // The error text gets a hint appended from the str_does_table_have_a_model constant,
            // and the panel is still built without the samples row.
            new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_does_table_have_a_model"));
            e.printStackTrace();
        }

        // first compute defaults
        double min = getInitMin(node);
        double initMax = getInitMax(node);
        double step = getInitStep(node);

        // see if there is -inf
        minusInf = new JCheckBox(GarverenGUIConstants.get("Include_minus_inf"));
        // If the first value is -inf, do not take the value, take the next
        if (min == -Domain.INFINITY()) {
            // When the lowest state is -infinity, the minimum field shows the second value and the
            // -inf box starts checked. If that second value is also infinite, 0.0 is shown
            // instead.
            min = getValue(node, 1);

            // Test if the 2nd value is number
            if ((min == Domain.INFINITY()) || (min == -Domain.INFINITY())) {
                min = 0.0;
            }

            minusInf.setSelected(true);
        }

        JPanel plusP = new JPanel(new FlowLayout());
        plusP.add(minusInf);

        // see if there is inf
        inf = new JCheckBox(GarverenGUIConstants.get("Include_inf"));
        // If the last value is +inf, get the 2nd highest value
        double max = initMax;
        if (max == Domain.INFINITY()) {
            // A top value of +infinity checks the +inf box, and the maximum field shows the
            // highest finite value instead.
            inf.setSelected(true);
            max = getInitMaxBeforeInf(node);
        }

        JPanel negP = new JPanel(new FlowLayout());
        negP.add(inf);

        // Creating min value
        minValue = new NumberField();
        // Each field's text comes from GarverenGUIUtils.printDouble with 6 as the second argument.
        // The generators later read these fields back through getNumber.
        minValue.setText(GarverenGUIUtils.printDouble(min, Integer.parseInt("6")));
        minValue.setHorizontalAlignment(JTextField.RIGHT);
        JLabel minValueL = new JLabel(GarverenGUIConstants.get("Minimum_value") + " : ");
        JPanel minValueP = new JPanel(new FlowLayout());
        minValueP.add(minValueL);
        minValueP.add(minValue);

        // Creating max value
        maxValue = new NumberField();
        maxValue.setText(GarverenGUIUtils.printDouble(max, Integer.parseInt("6")));
        maxValue.setHorizontalAlignment(JTextField.RIGHT);
        JLabel maxValueL = new JLabel(GarverenGUIConstants.get("Maximum_value") + " : ");
        JPanel maxValueP = new JPanel(new FlowLayout());
        maxValueP.add(maxValueL);
        maxValueP.add(maxValue);

        // Creating step value
        stepValue = new NumberField();
        stepValue.setText(GarverenGUIUtils.printDouble(step, Integer.parseInt("6")));
        stepValue.setHorizontalAlignment(JTextField.RIGHT);
        JLabel stepValueL = new JLabel(GarverenGUIConstants.get("Step_size") + " : ");
        JPanel stepValueP = new JPanel(new FlowLayout());
        stepValueP.add(stepValueL);
        stepValueP.add(stepValue);

        // creare log scale panel
        String logScaleValues[] = { "10", "2", "e" };
        // The order of the entries matters: logScaleCreateStates maps index 0 to base 10, index 1
        // to base 2 and index 2 to Math.E.
        logScaleValue = new JComboBox(logScaleValues);
        logScaleValue.setSelectedIndex(0);
        logScaleValue.setEnabled(true);
        JLabel logScaleValP = new JLabel(GarverenGUIConstants.get("Base") + " : ");
        JPanel logScaleP = new JPanel(new FlowLayout());
        logScaleP.add(logScaleValP);
        logScaleP.add(logScaleValue);

        // radios, step, max, log
        JLabel logScaleLabel = new JLabel(GarverenGUIConstants.get("Scale") + " : ");
        // group1 chooses how the values are bounded (step size or maximum) and group2 chooses the
        // scale (linear or logarithmic). The two groups are independent, so one radio in each
        // stays selected.
        ButtonGroup group1 = new ButtonGroup();
        ButtonGroup group2 = new ButtonGroup();

        logScaleRadio = new JRadioButton(GarverenGUIConstants.get("Log_scale_base") + " : ");
        linearScaleRadio = new JRadioButton(GarverenGUIConstants.get("Linear_scale"));

        stepRadio = new JRadioButton(GarverenGUIConstants.get("Step_size") + " : ");
        maxRadio = new JRadioButton(GarverenGUIConstants.get("Maximum_value") + " : ");

        // logScaleCreateStates writes only interval nodes, so for numbered nodes the log option is
        // switched off here.
        if ((node.getAPINode() instanceof NumberedDCNode) || (node.getAPINode() instanceof NumberedDDNode)) {
            // Cannot do logarithmic on numbered nodes
            logScaleRadio.setEnabled(false);
        }

        // Step mode generates values from the minimum and the step size, so the maximum field and
        // the base selector are disabled.
        stepRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                logScaleValue.setEnabled(false);
                maxValue.setEnabled(false);
                stepValue.setEnabled(true);
            }
        });
        // Max mode derives the step from the minimum and maximum, so the step field is disabled.
        maxRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                logScaleValue.setEnabled(false);
                maxValue.setEnabled(true);
                stepValue.setEnabled(false);
            }
        });

        // In log mode the minimum and step act as exponents of the chosen base, so the base
        // selector and the step field are enabled and the maximum field is disabled.
        logScaleRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                logScaleValue.setEnabled(true);
                maxValue.setEnabled(false);
                stepValue.setEnabled(true);
            }
        });
        // Linear scale re-enables both the maximum and step fields and disables the base selector.
        // The step/max radios may then disable one of the fields again.
        linearScaleRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                logScaleValue.setEnabled(false);
                maxValue.setEnabled(true);
                stepValue.setEnabled(true);
            }
        });

        // Starting state: linear scale with step mode, so only the minimum and step fields can be
        // edited.
        logScaleRadio.setSelected(false);
        linearScaleRadio.setSelected(true);
        stepRadio.setSelected(true);
        maxRadio.setSelected(false);
        maxValue.setEnabled(false);
        logScaleValue.setEnabled(false);

        group1.add(stepRadio);
        group1.add(maxRadio);
        group2.add(logScaleRadio);
        group2.add(linearScaleRadio);

        JPanel radioMaxP = new JPanel(new FlowLayout());
        radioMaxP.add(maxRadio);
        radioMaxP.add(maxValue);
        JPanel radioStepP = new JPanel(new FlowLayout());
        radioStepP.add(stepRadio);
        radioStepP.add(stepValue);
        JPanel radioLogScaleP = new JPanel(new FlowLayout());
        radioLogScaleP.add(logScaleRadio);
        radioLogScaleP.add(logScaleValue);

        // Rows of the values block: minimum, step radio and field, max radio and field, the scale
        // label, linear, and then log together with its base selector.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;

        int y = 0;
        JPanel valuesP = new JPanel(new GridBagLayout());

        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(minValueL, gbc);

        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(minValue, gbc);
        y++;

        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(stepRadio, gbc);

        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(stepValue, gbc);

        y++;
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(maxRadio, gbc);
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(maxValue, gbc);

        y++;
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        valuesP.add(logScaleLabel, gbc);
        y++;
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        valuesP.add(linearScaleRadio, gbc);
        y++;
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(logScaleRadio, gbc);
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        valuesP.add(logScaleValue, gbc);

        // The y counter restarts for the outer grid: the state count, the samples row if there is
        // one, the infinity boxes, and then the values block.
        y = 0;

        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        mainPanel.add(numStatesP, gbc);
        y++;

        if (samplesPerIntervalP != null) {
            gbc.gridx = 0;
            gbc.gridy = y;
            gbc.gridwidth = 2;
            mainPanel.add(samplesPerIntervalP, gbc);
            y++;
        }

        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        mainPanel.add(plusP, gbc);
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        mainPanel.add(negP, gbc);
        y++;
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        mainPanel.add(valuesP, gbc);

        panel.add(mainPanel);
        panel.add(getNumberButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Create the states with step value
     * 
     * @param node
     *            the node
     * @throws ExceptionGarveren
     */
    protected void stepCreateStates(COM.garveren.HAPI.Node node, int nmbrOfStates, double step, double min,
            boolean doNegInfinity, boolean doInfinity) throws ExceptionGarveren {
        // For a numbered node with n states, values go to indices 0 to n-1. With n=5, min=0,
        // step=2 and +inf, the result is [0, 2, 4, 6, +inf]; adding -inf gives [-inf, 0, 2, 4,
        // +inf], because the +inf write replaces the last generated value.
        if (GarverenGUIUtils.apiNodeIsNumbered(node)) {
            NumericDiscreteNode numericNode = (NumericDiscreteNode) node;

            ((DiscreteNode) numericNode).setNumberOfStates(nmbrOfStates);

            int start = 1;
            if (doNegInfinity) {
                numericNode.setStateValue(0, -Domain.INFINITY());
                numericNode.setStateValue(1, min);
                start = 2;
            }
            else {
                numericNode.setStateValue(0, min);
            }

            // The generated values always begin at min+step, whatever the start index. The -inf
            // option therefore shifts the sequence up by one slot instead of dropping its first
            // step.
            double value = min + step;
            for (int i = start; i < nmbrOfStates; i++, value += step) {
                numericNode.setStateValue(i, value);
            }

            if (doInfinity) {
                numericNode.setStateValue(nmbrOfStates - 1, Domain.INFINITY());
            }
        }

        // An interval node with n states gets n+1 boundaries, at indices 0 to n, so the loop runs
        // with i <= n. With n=3, min=0 and step=1.5 the result is [0, 1.5, 3, 4.5]; with +inf the
        // upper bound becomes +inf, giving [0, 1.5, 3, +inf].
        if (GarverenGUIUtils.apiNodeIsInterval(node)) {
            NumericDiscreteNode numericNode = (NumericDiscreteNode) node;
            ((DiscreteNode) numericNode).setNumberOfStates(nmbrOfStates);

            int start = 1;
            if (doNegInfinity) {
                numericNode.setStateValue(0, -Domain.INFINITY());
                numericNode.setStateValue(1, min);
                start = 2;
            }
            else {
                numericNode.setStateValue(0, min);
            }

            double value = min + step;
            for (int i = start; i <= nmbrOfStates; i++, value += step) {
                // Each boundary goes through printDouble with 6 and back through parseDouble
                // before it is stored. The rounded value also feeds the next addition, so the
                // error from repeated += step does not keep piling up.
                value = GarverenGUIUtils.parseDouble(GarverenGUIUtils.printDouble(value, Integer.parseInt("6")));
                numericNode.setStateValue(i, value);
            }

            if (doInfinity) {
                numericNode.setStateValue(nmbrOfStates, Domain.INFINITY());
            }
        }
    }

    /**
     * Create the states from minimum and maximum value
     * 
     * @param node
     *            the node
     * @throws ExceptionGarveren
     */
    protected void maxCreateStates(COM.garveren.HAPI.Node node, int nmbrOfStates, double min, double max,
            boolean doNegInfinity, boolean doInfinity) throws ExceptionGarveren {

        // The step is spread over the finite slots: (max-min)/(n-k-1) for numbered nodes, which
        // store both ends, and (max-min)/(n-k) for interval nodes, where k counts the ticked
        // infinity options. Numbered, n=5, 0 to 8, no infinities: step 2 gives [0,2,4,6,8].
        // Interval, n=4, +inf: step 8/3 gives [0, 2.667, 5.333, 8, +inf].
        double step = 0.0;
        double _min = min;
        // A maximum not above the minimum is replaced by the range 0 to 1, for example min 5 and
        // max 3 becomes 0 to 1.
        if (max <= min) {
            // 0 to 1
            _min = 0.0;
            max = 1.0;
        }
        if (max > _min) {
            int windowsMax = 0;
            if (doInfinity) {
                windowsMax++;
            }
            if (doNegInfinity) {
                windowsMax++;
            }

            if (GarverenGUIUtils.apiNodeIsNumbered(node)) {
                step = (max - _min) / (nmbrOfStates - windowsMax - 1);
            }
            else {
                step = (max - _min) / (nmbrOfStates - windowsMax);
            }
        }

        // The actual writing is delegated to stepCreateStates, so the infinity handling and
        // rounding are identical to step mode.
        stepCreateStates(node, nmbrOfStates, step, _min, doNegInfinity, doInfinity);
    }

    /**
     * Create the states on a logarithmic scale
     * 
     * @param node
     *            the node
     * @throws ExceptionGarveren
     */
    protected void logScaleCreateStates(COM.garveren.HAPI.Node node, int nmbrOfStates, double step, double min,
            boolean doNegInfinity, boolean doInfinity) throws ExceptionGarveren {

        // Only interval nodes are written; for other node types this method changes nothing.
        // Boundary i is base^(min + k*step). With base 10, min 0, step 1 and n=3, the boundaries
        // are [1, 10, 100, 1000].
        if (GarverenGUIUtils.apiNodeIsInterval(node)) {
            NumericDiscreteNode numericNode = (NumericDiscreteNode) node;
            ((DiscreteNode) numericNode).setNumberOfStates(nmbrOfStates);

            int start = 1;

            double logScale = 10.0;
            // The base is read from the numeric tab's combo box here, not passed in, so this
            // method depends on createNumberPanel having run.
            if (logScaleValue.getSelectedIndex() == 1) {
                logScale = 2.0;
            }
            if (logScaleValue.getSelectedIndex() == 2) {
                logScale = Math.E;
            }

            if (doNegInfinity) {
                // With the -inf option, the lowest boundary is 0 instead of a -infinity marker,
                // and the sequence starts at index 1.
                numericNode.setStateValue(0, 0); // log(x) is defined down to 0
                numericNode.setStateValue(1, Math.pow(logScale, min));
                start = 2;
            }
            else {
                numericNode.setStateValue(0, Math.pow(logScale, min));
            }

            double value = min + step;
            // Here the exponent itself is not rounded; only the stored power goes through the
            // printDouble/parseDouble round trip.
            for (int i = start; i <= nmbrOfStates; i++, value += step) {
                double val = GarverenGUIUtils.parseDouble(GarverenGUIUtils.printDouble(Math.pow(logScale, value),
                        Integer.parseInt("6")));
                numericNode.setStateValue(i, val);
            }

            if (doInfinity) {
                numericNode.setStateValue(nmbrOfStates, Domain.INFINITY());
            }
        }
        // TODO numbered
    }

    /**
     * Get the number button panel
     * 
     * @return the button panel
     */
    private JPanel getNumberButtonPanel() {
        // This Apply writes to node.getAPINode(), the original node, not to the working copy. The
        // tooltip names the node so the target is clear.
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.setToolTipText(GarverenGUIConstants.get("str_apply_setting_to_node") + " " + node.getName());
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {

                    COM.garveren.HAPI.Node apiNode = node.getAPINode();

                    // Set the number of samples per interval
                    try {
                        if (apiNode.getModel() != null) {
                            // samplesPerInterval exists only if the node had a model when the
                            // panel was built. Its value is truncated with intValue before it is
                            // stored on the model.
                            int nSamplesPerInterval = ((Number) samplesPerInterval.getValue()).intValue();
                            apiNode.getModel().setNumberOfSamplesPerInterval(nSamplesPerInterval);
                        }
                    }
                    catch (ExceptionGarveren e) {
                        e.printStackTrace();
                        new GarverenGUIError(e.getMessage());
                    }

                    // The spinner's double value is truncated to an int state count.
                    Number n = ((Number) numStates.getValue());
                    int nmbrOfStates = 0;
                    nmbrOfStates = n.intValue();

                    // These three checks are independent. Because the scale group is separate from
                    // the step/max group, choosing log scale leaves step or max selected as well.
                    // That generator runs first and logScaleCreateStates then overwrites the
                    // interval boundaries.
                    if (stepRadio.isSelected()) {
                        stepCreateStates(apiNode, nmbrOfStates, stepValue.getNumber(), minValue.getNumber(),
                                minusInf.isSelected(), inf.isSelected());
                    }

                    if (maxRadio.isSelected()) {
                        maxCreateStates(apiNode, nmbrOfStates, minValue.getNumber(), maxValue.getNumber(),
                                minusInf.isSelected(), inf.isSelected());
                    }

                    if (logScaleRadio.isSelected()) {
                        // If it numbered, it will not be selected so we don't
                        // have to check
                        logScaleCreateStates(apiNode, nmbrOfStates, stepValue.getNumber(), minValue.getNumber(),
                                minusInf.isSelected(), inf.isSelected());
                    }

                    // Calc
                    node.updateTable(true);
                    // The child tables are refreshed after the node's own table. This step and the
                    // two change flags are reached only if no earlier write threw.
                    node.updateChildTables();
                    networkPanel.containsUnsavedChanges(true);
                    networkPanel.setContainsUncompiledChanges(true);
                }
                catch (ExceptionMemory e) {
                    // An out-of-memory error gets its own titled dialog. Other exceptions show
                    // their message as the dialog title with an empty body.
                    JOptionPane.showConfirmDialog(null, e.getMessage(), GarverenGUIConstants.get("ERROR_Out_of_memory"),
                            JOptionPane.DEFAULT_OPTION);
                    e.printStackTrace();
                }
                catch (ExceptionGarveren e) {
                    JOptionPane.showConfirmDialog(null, "", e.getMessage(), JOptionPane.DEFAULT_OPTION);
                    e.printStackTrace();
                }
                catch (Exception e) {
                    JOptionPane.showConfirmDialog(null, "", e.getMessage(), JOptionPane.DEFAULT_OPTION);
                    e.printStackTrace();
                }
            }
        });
        buttonPanel.add(apply);
        return buttonPanel;
    }

    /**
     * Copy the states values from the corresponding node
     * 
     * @param n2
     * @throws ExceptionGarveren
     */
    protected void copyValues(NumericDiscreteNode n2) throws ExceptionGarveren {
        // Values are written to the original node, which gets the source's state count first. For
        // n source states, indices 0 to n-1 are copied, and index n, the top boundary, is copied
        // only when both nodes are interval nodes.
        NumericDiscreteNode n1 = (NumericDiscreteNode) apiNodeOriginal;
        // State the number states
        int nmbrStates2 = ((DiscreteNode) n2).getNumberOfStates();
        ((DiscreteNode) n1).setNumberOfStates(nmbrStates2);

        // Copy the values
        for (int i = 0; i < nmbrStates2; i++) {
            n1.setStateValue(i, n2.getStateValue(i));
        }

        // Handle if it is an interval, copy the upper bound
        if (GarverenGUIUtils.apiNodeIsInterval((DiscreteNode) n2) && GarverenGUIUtils.apiNodeIsInterval((DiscreteNode) n1)) {
            n1.setStateValue(nmbrStates2, n2.getStateValue(nmbrStates2));
        }
    }

    /**
     * Copy the states labels from the corresponding node
     * 
     * @param n2
     * @throws ExceptionGarveren
     */
    protected void copyLabels(DiscreteNode n2) throws ExceptionGarveren {
        // The original node takes the source's state count and then each label in order. For a
        // numeric source the General Apply calls this before copyValues, so the values are written
        // after the labels.
        DiscreteNode n1 = (DiscreteNode) apiNodeOriginal;
        // State the number states
        int nmbrStates2 = n2.getNumberOfStates();
        n1.setNumberOfStates(nmbrStates2);

        // Copy the labels
        for (int i = 0; i < nmbrStates2; i++) {
            n1.setStateLabel(i, n2.getStateLabel(i));
        }
    }

    /**
     * Determines if a node has state labels.
     * 
     * @param node
     *            the node to be checked.
     * @return true if the node has state labels, false otherwise.
     * @throws ExceptionGarveren
     *             if something goes wrong.
     */
    private boolean hasStateLabels(DiscreteNode node) throws ExceptionGarveren {

        // Returns true at the first label that is non-null and non-empty. A node with zero states,
        // or with only null or empty labels, gives false.
        int numberOfStates = node.getNumberOfStates();

        for (int i = 0; i < numberOfStates; i++) {
            if (node.getStateLabel(i) != null) {
                if (node.getStateLabel(i).length() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Converts the values of numeric nodes to labels.
     * <P>
     * A numeric node will have state values at all times, since the state names
     * mush be Boolean, numbered or interval. Consequently, the node does not
     * need to be checked whether it is numeric or not.
     * <P>
     * This does not apply to numbered node with no state values, like MAP nodes
     * and the like.
     * 
     * @param node
     *            the given node.
     * @throws ExceptionGarveren
     *             if something goes wrong.
     */
    protected void values2Labels(DiscreteNode node) throws ExceptionGarveren {
        // For all states, get their state labels, which will be derived from
        // their values,
        // and write their labels again, now as state labels.
        long numberOfStates = node.getNumberOfStates();

        // Store the current labelling preference
        String labelling = node.getAttribute("HR_Node_states");

        // Set labelling preferences to match the current state of the node.
        node.setAttribute("HR_Node_states", "states");

        // While the attribute is set to "states", GarverenGUIUtils.getNodeStateLabel is asked for
        // each state's text, and that text is stored as the real label. The previous attribute
        // value is written back once the loop ends.
        for (int i = 0; i < numberOfStates; ++i) {
            node.setStateLabel(i, GarverenGUIUtils.getNodeStateLabel(node, i));

        }

        // Restore labelling preferences of the node.
        node.setAttribute("HR_Node_states", labelling);
    }

    /**
     * Determines if a node can be relabelled, that is, it has no temporal nor
     * regular master.
     * 
     * @param node
     *            the given node.
     * @return true is the node can be relabelled, false otherwise. Not that all
     *         numeric nodes can be relabelled in principle, but the operation
     *         makes only sense when the node has no state labels (at least when
     *         referring to all numeric nodes in a network). However, in the
     *         case of a single node, also nodes with state labels will be
     *         relabelled.
     */
    private static boolean nodeCanBeRelabelled(COM.garveren.HAPI.Node node) throws ExceptionGarveren {

        // The && short-circuits, so the master lookups run only for numeric nodes. A node with
        // either a temporal or a regular master is excluded.
        boolean flag = node instanceof NumericDiscreteNode && node.getTemporalMaster() == null && node.getMaster() == null;

        return flag;
    }

    /**
     * Get the general buttonpanel
     * 
     * @return the button panel
     */
    private JPanel getGeneralButtonPanel() {
        // The General tab's Apply runs each selected mode in order: copy, pair, labels, then
        // cartesian. A single catch reports any failure and skips the table refresh.
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (copy.isSelected()) {
                        // The combo box holds NodeWrapper items. An empty selection leaves n2
                        // null, and then neither instanceof test below matches.
                        GarverenAnalysisDialog.NodeWrapper wrapper = (GarverenAnalysisDialog.NodeWrapper) theCopyNode
                                .getSelectedItem();
                        COM.garveren.HAPI.Node n2 = null;
                        if (wrapper != null) {
                            n2 = wrapper.node;
                        }

                        // A numeric source passes both tests, so its labels are copied first and
                        // its values after them.
                        if (n2 instanceof DiscreteNode) {
                            copyLabels((DiscreteNode) n2);
                        }

                        if (n2 instanceof NumericDiscreteNode) {
                            copyValues((NumericDiscreteNode) n2);
                        }
                    }

                    if (pair.isSelected()) {

                        // Pair mode works on the working copy and needs at least two parents, all
                        // of them discrete chance nodes. Otherwise get(1) or a cast throws and the
                        // outer catch reports it.
                        DiscreteChanceNode n = (DiscreteChanceNode) apiNode;
                        DiscreteChanceNode p1 = (DiscreteChanceNode) apiNode.getParents().get(0);
                        DiscreteChanceNode p2 = (DiscreteChanceNode) apiNode.getParents().get(1);

                        // Calculate the number of states available
                        int nmbrOfStates = 0;
                        long nmbrOfStates1 = p1.getNumberOfStates();
                        /*
                         * Number of unordered pairs: 1 + 2 + ... + nmbrOfStates1 = nmbrOfStates1 * (nmbrOfStates1 + 1) / 2
                         */
                        for (long i = 1; i <= nmbrOfStates1; i++) {
                            nmbrOfStates += i;
                        }
                        n.setNumberOfStates(nmbrOfStates);

                        // Go thru, create the product of the parents states
                        int index = 0;
                        // The inner loop starts at j = i, so each unordered pair appears once.
                        // With 3 parent states the labels are (a0, b0), (a0, b1), (a0, b2), (a1,
                        // b1), (a1, b2), (a2, b2), where a comes from the first parent and b from
                        // the second.
                        for (int i = 0; i < nmbrOfStates1; i++) {
                            for (int j = i; j < nmbrOfStates1; j++) {
                                String label = "(";
                                label += GarverenGUIUtils.getNodeStateLabel(p1, i);
                                label += ", ";
                                label += GarverenGUIUtils.getNodeStateLabel(p2, j);
                                label += ")";
                                n.setStateLabel(index++, label);
                            }
                        }

                    }

                    if (labels.isSelected()) {
                        // Changing the state names of the node itself.
                        if (apiNodeOriginal instanceof DiscreteNode) {
                            DiscreteNode labeledDCn = (DiscreteNode) apiNodeOriginal;
                            // The selected node itself is always relabelled, whatever its existing
                            // labels. The skip rule for labelled nodes applies only in the
                            // network-wide loop below.
                            values2Labels(labeledDCn);
                        }

                        // If the checkbox for doing this is ticked off
                        if (doForAllNumeric.isSelected() || doForAllNumericForce.isSelected()) {
                            d.log("do for all numeric");

                            {
                                // These asserts are checked only when the JVM runs with assertions
                                // enabled.
                                assert networkPanel != null;
                                assert networkPanel.projectFrame != null;

                                // In project mode every network frame of the project containing
                                // this panel's frame is scanned. Otherwise only the network model
                                // of networkPanel.projectFrame is scanned.
                                if (Garveren.USEPROJECTFRAME) {
                                    GarverenGUIFrame mainFrame = GarverenGUIFrame.getInstance();
                                    GarverenProject pp = mainFrame.getProjectOf(networkPanel.projectFrame);
                                    d.log("Projecet: " + pp);
                                    for (GarverenNetworkFrame frame : pp.getNetworkFrames()) {
                                        NetworkModel nm2 = frame.getClassInfo().getNetworkModel();
                                        assert nm2 != null;

                                        for (COM.garveren.HAPI.Node node : nm2.getNodes()) {
                                            if (nodeCanBeRelabelled(node)) {
                                                DiscreteNode discreteNode = (DiscreteNode) node;
                                                d.log(discreteNode.getName() + "is discrete with "
                                                        + discreteNode.getNumberOfStates() + " states");

                                                // Each state's label and the class of that label are
                                                // only logged through d.log. This loop changes
                                                // nothing.
                                                for (int s = 0; s < discreteNode.getNumberOfStates(); s++) {
                                                    d.log(("state " + s) + " = " + discreteNode.getStateLabel(s));
                                                    d.log("Type: " + (discreteNode.getStateLabel(s) == null ? "null"
                                                            : discreteNode.getStateLabel(s).getClass().toString()));
                                                }
                                                d.log();

                                                // If there are state labels, and if "proceed anyway" is not
                                                // selected,
                                                // do nothing and proceed to the next node.
                                                if (hasStateLabels(discreteNode) && !doForAllNumericForce.isSelected()) {
                                                    continue;
                                                }
                                                else {
                                                    values2Labels(discreteNode);
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // This branch applies the same rule as project mode to a
                                    // single network: numeric nodes without masters are
                                    // relabelled, and those that already have labels are skipped
                                    // unless the force box is ticked.
                                    NetworkModel nm2 = networkPanel.projectFrame.getClassInfo().getNetworkModel();
                                    assert nm2 != null;
                                    for (COM.garveren.HAPI.Node node : nm2.getNodes()) {
                                        if (nodeCanBeRelabelled(node)) {
                                            DiscreteNode discreteNode = (DiscreteNode) node;
                                            // If there are state labels, and if "proceed anyway" is not
                                            // selected,
                                            // do nothing and proceed to the next node.
                                            if (hasStateLabels(discreteNode) && !doForAllNumericForce.isSelected()) {
                                                continue;
                                            }
                                            else {
                                                values2Labels(discreteNode);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // NYI
                    if (cartesian.isSelected()) {
                        // The cartesian branch writes only an empty line to standard error.
                        System.err.println("");
                    }

                    // Calc
                    node.updateTable(true);
                    // The refresh runs once after all selected modes have run, whichever branches
                    // changed the nodes.
                    node.updateChildTables();
                    networkPanel.containsUnsavedChanges(true);
                    networkPanel.setContainsUncompiledChanges(true);
                }
                catch (Exception e) {
                    // Any exception from any mode, including a failed cast, ends up here and is
                    // shown through GarverenGUIError.
                    new GarverenGUIError(e);
                    e.printStackTrace();
                }
            }
        });
        buttonPanel.add(apply);
        return buttonPanel;
    }

    /**
     * Check if two nodes are equal
     * 
     * @param n1
     * @param n2
     * @return
     * @throws ExceptionGarveren
     */
    protected boolean equal(DiscreteChanceNode n1, DiscreteChanceNode n2) throws ExceptionGarveren {
        // Nodes with different state counts are never equal. After that, the two nodes must be of
        // the same kind, or the method returns false.
        long numberOfStates = n1.getNumberOfStates();
        // State the number states
        int nmbrStates2 = n2.getNumberOfStates();
        if (nmbrStates2 != numberOfStates) {
            return false;
        }

        // copy the same type
        if (((n1 instanceof LabelledDCNode) && (n2 instanceof LabelledDCNode))
                || ((n1 instanceof BooleanDCNode) && (n2 instanceof BooleanDCNode))) {
            // Labelled and Boolean nodes are compared by label only, and the comparison stops at
            // the first mismatch.
            for (int i = 0; i < numberOfStates; i++) {
                if (!n1.getStateLabel(i).equals(n2.getStateLabel(i))) {
                    return false;
                }
            }
            return true;
        }

        // If both the same include value test
        if ((n1 instanceof NumberedDCNode) && (n2 instanceof NumberedDCNode)) {
            // Going thru the labels
            for (int i = 0; i < numberOfStates; i++) {
                if (!n1.getStateLabel(i).equals(n2.getStateLabel(i))) {
                    return false;
                }
            }

            // Going thru the values
            NumberedDCNode n12 = (NumberedDCNode) n1;
            NumberedDCNode n22 = (NumberedDCNode) n2;
            // Numbered values are compared with !=, so they must match exactly; for example
            // 0.1+0.2 and 0.3 count as different.
            for (int i = 0; i < numberOfStates; i++) {
                if (n12.getStateValue(i) != n22.getStateValue(i)) {
                    return false;
                }
            }
            return true;
        }

        if ((n1 instanceof IntervalDCNode) && (n2 instanceof IntervalDCNode)) {
            // Going thru the labels
            for (int i = 0; i < numberOfStates; i++) {
                if (!n1.getStateLabel(i).equals(n2.getStateLabel(i))) {
                    return false;
                }
            }

            // Going thru the values
            IntervalDCNode n12 = (IntervalDCNode) n1;
            IntervalDCNode n22 = (IntervalDCNode) n2;
            // Interval nodes have n+1 boundaries, so for 2 states indices 0, 1 and 2 are compared.
            for (int i = 0; i < numberOfStates + 1; i++) {
                if (n12.getStateValue(i) != n22.getStateValue(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Test if the parents are equal
     * 
     * @return
     */
    protected boolean twoEqualParents() {
        // The result is true only for a node with exactly two parents whose states match under
        // equal. A library error gives false.
        try {
            COM.garveren.HAPI.Node n = node.getAPINode();
            if (n.getParents().size() != 2) {
                return false;
            }
            return equal((DiscreteChanceNode) n.getParents().get(0), (DiscreteChanceNode) n.getParents().get(1));
        }
        catch (ExceptionGarveren e) {
            return false;
        }
    }
}
