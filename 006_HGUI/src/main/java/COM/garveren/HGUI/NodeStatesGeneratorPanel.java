/*
 * Regenerates the states of one network node from a modal dialog. The General tab can copy state
 * labels, and values where the kinds match, from another node, or can turn state values into
 * labels. The Numbered or Interval tab builds evenly spaced state values from a minimum plus
 * either a step or a maximum, with optional infinite end states. Each Apply rebuilds the node's
 * table and its children's tables, then flags the network as unsaved and uncompiled. The Show
 * button opens a non-modal ManualAdjustDialog, where a multi-break slider and a belief display
 * share one IntervalsDataHolder; IntervalsDialog asks that window for a count of intervals.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NodeStatesGeneratorPanel extends JDialog
{
  /**
   * The GUI node being edited; its own API node is what the number tab's Apply rewrites.
   */
  Node                             node;
  /**
   * The node's own API node, written by copyValues, copyLabels and values2Labels; the numeric
   * copies cast it to the source's kind only after both kinds have been tested.
   */
  COM.garveren.HAPI.Node              apiNodeOriginal;
  /**
   * Stays null if cloning fails, and every use then fails inside its own handler.
   */
  COM.garveren.HAPI.Node              apiNode;
  /**
   * Taken from the project frame selected when the dialog opens, so later frame switches do not
   * change which panel gets flagged.
   */
  NetworkPanel                     networkPanel;

  JButton                          ok;
  JButton                          apply;
  JButton                          cancel;
  JTabbedPane                      tabs;

  private int                      generalIndex = 0;
  private int                      numberIndex  = 1;

  // Numbered
  JSpinner                         numStates;
  /**
   * Created only when the node's API node had a model while the number tab was built, so it is
   * null otherwise; readers check the same model condition first.
   */
  JSpinner                         samplesPerInterval;
  /**
   * minValue, stepValue and maxValue are read back as doubles with getNumber when Apply runs.
   */
  NumberField                      minValue;
  NumberField                      maxValue;
  NumberField                      stepValue;
  /**
   * inf and minusInf decide whether the last or the first state value is replaced by an infinite
   * bound.
   */
  JCheckBox                        inf;
  JCheckBox                        minusInf;
  /**
   * copy and labels share a button group; cartesian and pair are enabled from the node's parents
   * when the tab is built.
   */
  JRadioButton                     copy;
  JRadioButton                     cartesian;
  JRadioButton                     pair;
  JRadioButton                     labels;
  /**
   * Exactly one of stepRadio and maxRadio is selected, and it decides whether Apply calls
   * stepCreateStates or maxCreateStates.
   */
  JRadioButton                     stepRadio;
  JRadioButton                     maxRadio;
  /**
   * Its list model is built on the clone, and the initial index of -1 means Apply copies nothing
   * until a node is picked.
   */
  JComboBox                        theCopyNode;
  /**
   * Refilled from scratch on each Sample press and left in ascending order.
   */
  Vector<Double>                   sampledValues;
  /**
   * Built in getNumberButtonPanel, so it exists only when the node got a number tab.
   */
  ManualAdjustDialog               manual;

  /**
   * Edits go through a clone of the node's API node. The clone backs the node list, the pair
   * generation and the manual adjustment, and dispose deletes it. Copying states from another
   * node, the value-to-label conversion and the numbered tab's Apply write to the node's own API
   * node.
   */
  public NodeStatesGeneratorPanel(Node node)
  {
    super(Garveren.mainFrame, GarverenGUIConstants.get("FUNCTIONS_States_Generator"), true);
    this.node = node;
    apiNodeOriginal = node.getAPINode();
    try
    {
      // On failure the error is shown and apiNode stays null.
      apiNode = (COM.garveren.HAPI.Node)apiNodeOriginal.clone();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      new GarverenGUIError(e1.getMessage());
    }
    networkPanel = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
    setContentPane(createContentPane());
    setResizable(false);
  }

  /**
   * OK and Cancel both end here, so neither writes any edit; only the two Apply buttons change the
   * node. The clone is deleted after the window is gone, and the isAlive test keeps a repeated
   * dispose from deleting it twice.
   */
  public void dispose()
  {
    super.dispose();
    try
    {
      if (apiNode.isAlive()) apiNode.delete();
    }
    catch (Exception e) {
      e.printStackTrace();
      new GarverenGUIError(e.getMessage());
    }
  }
  /**
   * The General tab is always first; a number tab follows only for numbered or interval nodes,
   * titled by that kind, and the OK and Cancel row sits below the tabs.
   */
  private JPanel createContentPane()
  {
    JPanel panel = new JPanel(new BorderLayout());

    // create the tabs
    tabs = new JTabbedPane();
    tabs.add(createStatesPanel(), GarverenGUIConstants.get("General"));
    if (node.isNumbered())
      tabs.add(createNumberPanel(), GarverenGUIConstants.get("Numbered"));
    if (node.isInterval())
      tabs.add(createNumberPanel(), GarverenGUIConstants.get("Interval"));
    panel.add(tabs);
    // the global buttons
    JPanel buttonPanel = new JPanel(new FlowLayout());
    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttonPanel.add(ok);
    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttonPanel.add(cancel);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Builds the General tab: a grid with the copy option and its node list on the first row and the
   * value-to-label option on the second, plus its own Apply button at the bottom.
   */
  protected JPanel createStatesPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JPanel gridPanel = new JPanel(new GridBagLayout());
    ButtonGroup group = new ButtonGroup();
    copy = new JRadioButton(GarverenGUIConstants.get("Copy_states_from_node"));
    // Only the copy option uses the node list, so choosing it enables the list and each other
    // option disables it.
    copy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        theCopyNode.setEnabled(true);
      }
    });
    cartesian = new JRadioButton(GarverenGUIConstants.get("Cartesian_product"));
    cartesian.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        theCopyNode.setEnabled(false);
      }
    });
    pair = new JRadioButton(GarverenGUIConstants.get("Unordered_pair"));
    pair.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        theCopyNode.setEnabled(false);
      }
    });
    labels = new JRadioButton(GarverenGUIConstants.get("Copy_state_values_to_labels"));
    labels.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        theCopyNode.setEnabled(false);
      }
    });
    // Copy starts selected. Cartesian needs at least one parent, pair needs exactly two parents
    // that equal() accepts, and labels needs a numbered or interval node.
    copy.setSelected(true);
    labels.setSelected(false);
    cartesian.setSelected(false);
    pair.setSelected(false);
    copy.setEnabled(true);
    cartesian.setEnabled(node.getParents().size() > 0);
    pair.setEnabled(twoEqualParents());
    labels.setEnabled(node.isNumbered() || node.isInterval());
    theCopyNode = new JComboBox(new GarverenAnalysisDialog.NodeListModel(apiNode));
    theCopyNode.setSelectedIndex(-1);
    theCopyNode.setEnabled(true);

    // Only these two options are grouped, so selecting one clears the other.
    group.add(copy);
    group.add(labels);

    // add to the panel
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = .5;
    gbc.gridx = 0; gbc.gridy = 0;
    gbc.gridwidth = 1;
    gridPanel.add(copy, gbc);
    gbc.gridx = 1; gbc.gridy = 0;
    gbc.gridwidth = 1;
    gridPanel.add(theCopyNode, gbc);

    gbc.gridx = 0; gbc.gridy = 1;
    gbc.gridwidth = 2;
    gridPanel.add(labels, gbc);

    panel.add(gridPanel);
    panel.add(getGeneralButtonPanel(), BorderLayout.SOUTH);

    return panel;
  }

  /**
   * For interval nodes pos indexes the numberOfStates + 1 boundaries, for numbered nodes the state
   * values. Any other node kind, or an API error (which is reported), yields 0.
   */
  protected double getValue(Node node, int pos) {
    try {
      if (node.isChance() && node.isInterval()) {
        return ((IntervalDCNode)node.getAPINode()).getStateValue(pos);
      } else if (node.isChance() && node.isNumbered()) {
        return ((NumberedDCNode)node.getAPINode()).getStateValue(pos);
      } else if (node.isDecision() && node.isInterval()) {
        return ((IntervalDDNode)node.getAPINode()).getStateValue(pos);
      } else if (node.isDecision() && node.isNumbered()) {
        return ((NumberedDDNode)node.getAPINode()).getStateValue(pos);
      }
    } catch (ExceptionGarveren e1) {
      new GarverenGUIError(e1);
      e1.printStackTrace();
    }
    return 0;
  }

  protected double getInitMin(Node node) {
    return getValue(node, 0);
  }
  /**
   * Interval nodes store one boundary more than their state count, so the last value sits at index
   * numberOfStates; numbered nodes end at numberOfStates - 1. Example: an interval node with 4
   * states has boundaries 0..4, and index 4 is read.
   */
  protected double getInitMax(Node node) {
    int pos;
    if (node.isInterval()) {
      pos = node.numberOfStates();
    } else {
      pos = node.numberOfStates() - 1;
    }
    return getValue(node, pos);
  }
  /**
   * Uses the gap between the first two finite values. If the first value is minus infinity the
   * pair starts at index 1, so boundaries [-inf, 0, 2, 4] give 2 - 0 = 2. Other node kinds, or an
   * API error, give 1.
   */
  protected double getInitStep(Node node) {
    try {
      int pos = 0;
      if (getInitMin(node) == -Domain.INFINITY()) pos = 1;
      if (node.isChance() && node.isInterval()) {
        IntervalDCNode apiNode =
          (IntervalDCNode)node.getAPINode();
        return apiNode.getStateValue(pos + 1) - apiNode.getStateValue(pos);
      } else if (node.isChance() && node.isNumbered()) {
        NumberedDCNode apiNode =
          (NumberedDCNode)node.getAPINode();
        return apiNode.getStateValue(pos + 1) - apiNode.getStateValue(pos);
      } else if (node.isDecision() && node.isInterval()) {
        IntervalDDNode apiNode =
          (IntervalDDNode)node.getAPINode();
        return apiNode.getStateValue(pos + 1) - apiNode.getStateValue(pos);
      } else if (node.isDecision() && node.isNumbered()) {
        NumberedDDNode apiNode =
          (NumberedDDNode)node.getAPINode();
        return apiNode.getStateValue(pos + 1) - apiNode.getStateValue(pos);
      }
    } catch (ExceptionGarveren e1) {
      new GarverenGUIError(e1);
      e1.printStackTrace();
    }
    return 1;
  }

  /**
   * Builds the number tab with fields preset from the node's current states, so an unchanged Apply
   * regenerates roughly the same values.
   */
  protected JPanel createNumberPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JPanel gridPanel = new JPanel(new GridBagLayout());
    JLabel numLabel = new JLabel(GarverenGUIConstants.get("Number_of_states") + " : ");
    // Starts at the current state count and allows 1 to 1000000 states in steps of 1.
    numStates = new JSpinner(new SpinnerNumberModel(node.numberOfStates(), 1, 1000000, 1));
    numStates.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
      }
    });
    JPanel numPanel = new JPanel(new FlowLayout());
    numPanel.add(numLabel);
    numPanel.add(numStates);

    JPanel samplesPanel = null;
    try {
      // The samples row appears only when a model is attached; its spinner starts at the model's
      // current value and allows 1 to 100.
      if (node.getAPINode().getModel() != null) {
        JLabel label = new JLabel(
            GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval") + " : ");
        int MAX_NUM_SAMPLES_PER_INT = 20;
        int init_samples = node.getAPINode().getModel().getNumberOfSamplesPerInterval();
        samplesPerInterval = new JSpinner(new SpinnerNumberModel(init_samples,
            1, 100, 1));
        samplesPerInterval.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
          }
        });
        samplesPanel = new JPanel(new FlowLayout());
        samplesPanel.add(label);
        samplesPanel.add(samplesPerInterval);
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_does_table_have_a_model"));
      e.printStackTrace();
    }

    // These initial values come from the node's own API node, not from the clone.
    double initmin = getInitMin(node);
    double initmax = getInitMax(node);
    double initstep = getInitStep(node);

    minusInf = new JCheckBox(GarverenGUIConstants.get("Include_minus_inf"));
    // The min field must hold a finite number, so with minus infinity as the first value the box
    // is ticked and the field takes the value at index 1.
    if (initmin == -Domain.INFINITY()) {
      // minus inf is a legal state
      // so adjust min value to be a finite number
      initmin = getValue(node, 1);
      minusInf.setSelected(true);
    }
    JPanel minusInfPanel = new JPanel(new FlowLayout());
    minusInfPanel.add(minusInf);

    inf = new JCheckBox(GarverenGUIConstants.get("Include_inf"));
    // With infinity as the last value the box is ticked and the max field takes the value one
    // before the last index read by getInitMax: numberOfStates - 1 for interval nodes,
    // numberOfStates - 2 for numbered ones.
    if (initmax == Domain.INFINITY()) {
      // inf is used as a state
      inf.setSelected(true);
      initmax = getValue(node, node.isInterval() ? node.numberOfStates() - 1 : node.numberOfStates() - 2);
    }
    JPanel infPanel = new JPanel(new FlowLayout());
    infPanel.add(inf);

    minValue = new NumberField();
    // Values are shown with printDouble at a precision of 6, the same precision the interval
    // generator rounds to.
    minValue.setText(GarverenGUIUtils.printDouble(initmin, Integer.parseInt("6")));
    minValue.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel minLabel = new JLabel(GarverenGUIConstants.get("Minimum_value") + " : ");
    JPanel minPanel = new JPanel(new FlowLayout());
    minPanel.add(minLabel);
    minPanel.add(minValue);

    maxValue = new NumberField();
    maxValue.setText(GarverenGUIUtils.printDouble(initmax, Integer.parseInt("6")));
    maxValue.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel maxLabel = new JLabel(GarverenGUIConstants.get("Maximum_value") + " : ");
    JPanel maxPanel = new JPanel(new FlowLayout());
    maxPanel.add(maxLabel);
    maxPanel.add(maxValue);

    stepValue = new NumberField();
    stepValue.setText(GarverenGUIUtils.printDouble(initstep, Integer.parseInt("6")));
    stepValue.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel stepLabel = new JLabel(GarverenGUIConstants.get("Step_size") + " : ");
    JPanel stepPanel = new JPanel(new FlowLayout());
    stepPanel.add(stepLabel);
    stepPanel.add(stepValue);

    ButtonGroup group = new ButtonGroup();
    stepRadio = new JRadioButton(GarverenGUIConstants.get("Step_size") + " : ");
    maxRadio = new JRadioButton(GarverenGUIConstants.get("Maximum_value") + " : ");
    stepRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        maxValue.setEnabled(false);
        stepValue.setEnabled(true);
      }
    });
    maxRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        maxValue.setEnabled(true);
        stepValue.setEnabled(false);
      }
    });
    // Step mode starts selected, so only the step field is editable; the two radio listeners keep
    // exactly one of the max and step fields enabled.
    stepRadio.setSelected(true);
    maxRadio.setSelected(false);
    maxValue.setEnabled(false);
    group.add(stepRadio);
    group.add(maxRadio);

    JPanel maxPanel2 = new JPanel(new FlowLayout());
    maxPanel2.add(maxRadio);
    maxPanel2.add(maxValue);

    JPanel stepPanel2 = new JPanel(new FlowLayout());
    stepPanel2.add(stepRadio);
    stepPanel2.add(stepValue);

    // add to the panel
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = .5;
    int i = 0;

    // A Swing component has only one parent, so adding the min label, the fields and the radios
    // here takes them out of the flow panels built above.
    JPanel minMaxStepPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(minLabel, gbc);
    gbc.gridx = 1;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(minValue, gbc);
    i++;

    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(stepRadio, gbc);
    gbc.gridx = 1;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(stepValue, gbc);
    i++;

    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(maxRadio, gbc);
    gbc.gridx = 1;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    minMaxStepPanel.add(maxValue, gbc);
    i++;

    // next row
    i = 0;
    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 2;
    gridPanel.add(numPanel, gbc);
    i++;

    if (samplesPanel != null) {
        gbc.gridx = 0;
        gbc.gridy = i;
        gbc.gridwidth = 2;
        gridPanel.add(samplesPanel, gbc);
        i++;
    }

    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    gridPanel.add(minusInfPanel, gbc);
    gbc.gridx = 1;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    gridPanel.add(infPanel, gbc);
    i++;

    gbc.gridx = 0;
    gbc.gridy = i;
    gbc.gridwidth = 1;
    gridPanel.add(minMaxStepPanel, gbc);
    i++;

    panel.add(gridPanel);
    panel.add(getNumberButtonPanel(), BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Sets numStates states and writes values from min upward in steps of step. Numbered nodes fill
   * indexes 0..numStates-1, interval nodes fill the boundaries 0..numStates. With minuninf, index
   * 0 becomes minus infinity and min moves to index 1; with uninf, the last index is overwritten
   * with infinity. Example: numbered, 5 states, min 0, step 2, both flags set gives -inf, 0, 2, 4,
   * inf, because the 6 computed for index 4 is replaced. Nodes of none of the four kinds are left
   * unchanged.
   */
  protected void stepCreateStates(COM.garveren.HAPI.Node node,
                                  int numStates,
                                  double step,
                                  double min,
                                  boolean minuninf,
                                  boolean uninf)
  throws ExceptionGarveren
  {
    if (node instanceof NumberedDCNode) {
      NumberedDCNode cNode = (NumberedDCNode)node;
      cNode.setNumberOfStates(numStates);
      int startIndex = 1;
      if (minuninf) {
        cNode.setStateValue(0, -Domain.INFINITY());
        cNode.setStateValue(1, min);
        startIndex = 2;
      } else {
        cNode.setStateValue(0, min);
      }
      double v = min + step;
      for (int i = startIndex; i < numStates; i++, v += step) {
        cNode.setStateValue(i, v);
      }
      if (uninf) {
        cNode.setStateValue(numStates - 1, Domain.INFINITY());
      }
    }
    if (node instanceof NumberedDDNode) {
      NumberedDDNode cNode = (NumberedDDNode)node;
      cNode.setNumberOfStates(numStates);
      int startIndex = 1;
      if (minuninf) {
        cNode.setStateValue(0, -Domain.INFINITY());
        cNode.setStateValue(1, min);
        startIndex = 2;
      } else {
        cNode.setStateValue(0, min);
      }
      double v = min + step;
      for (int i = startIndex; i < numStates; i++, v += step) {
        cNode.setStateValue(i, v);
      }
      if (uninf) {
        cNode.setStateValue(numStates - 1, Domain.INFINITY());
      }
    }
    if (node instanceof IntervalDCNode) {
      IntervalDCNode cNode = (IntervalDCNode)node;
      cNode.setNumberOfStates(numStates);
      int startIndex = 1;
      if (minuninf) {
        cNode.setStateValue(0, -Domain.INFINITY());
        cNode.setStateValue(1, min);
        startIndex = 2;
      } else {
        cNode.setStateValue(0, min);
      }
      // Example without infinities: an interval node with 3 states, min 0 and step 1 gets
      // boundaries 0, 1, 2, 3.
      double v = min + step;
      for (int i = startIndex; i <= numStates; i++, v += step) {
        // round to the displayed precision
        v = Double.parseDouble(GarverenGUIUtils.printDouble(v, Integer.parseInt("6")));
        cNode.setStateValue(i, v);
      }
      if (uninf) {
        cNode.setStateValue(numStates, Domain.INFINITY());
      }
    }
    if (node instanceof IntervalDDNode) {
      IntervalDDNode cNode = (IntervalDDNode)node;
      cNode.setNumberOfStates(numStates);
      int startIndex = 1;
      if (minuninf) {
        cNode.setStateValue(0, -Domain.INFINITY());
        cNode.setStateValue(1, min);
        startIndex = 2;
      } else {
        cNode.setStateValue(0, min);
      }
      double v = min + step;
      for (int i = startIndex; i <= numStates; i++, v += step) {
        cNode.setStateValue(i, v);
      }
      if (uninf) {
        cNode.setStateValue(numStates, Domain.INFINITY());
      }
    }
  }

  /**
   * Derives the step from the range and hands off to stepCreateStates. Infinite end states do not
   * share the range. Example: an interval node with 5 states, min 0, max 10 and no infinities gets
   * step 2 and boundaries 0..10. A numbered node with the same input gets 0, 2, 4, 6, 8, so max
   * itself is not reached. When max is not above min, the step and start are both 0 and every
   * finite value is 0.
   */
  protected void maxCreateStates(COM.garveren.HAPI.Node node,
                                 int numStates,
                                 double min,
                                 double max,
                                 boolean minuninf,
                                 boolean uninf)
  throws ExceptionGarveren
  {
    double step = 0;
    double startValue = 0;
    if (max <= min) {
      startValue = 0;
    } else {
      // the infinite end states are not counted for the step
      int nspecial = 0;
      if (uninf) nspecial++;
      if (minuninf) nspecial++;
      step = (max - min) / (numStates - nspecial);
      startValue = min;
    }
    stepCreateStates(node, numStates, step, startValue, minuninf, uninf);
  }
  /**
   * Builds the number tab's buttons, in the order Sample, Show, Misc, Apply.
   */
  private JPanel getNumberButtonPanel()
  {
    JPanel panel = new JPanel(new FlowLayout());

    JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
    apply.setToolTipText(GarverenGUIConstants.get("str_apply_setting_to_node") + " " + node.getName());
    // Apply writes to the node's own API node: it sets samples per interval first, then generates
    // states in the selected mode, then refreshes the tables and the change flags. Any exception
    // along the way is reported and stops the later steps.
    apply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          COM.garveren.HAPI.Node n2 = node.getAPINode();
          try {
            if (n2.getModel() != null) {
              // The spinner was created under the same model check when the tab was built, so it
              // exists whenever the model does.
              int nSamples = ((Integer)samplesPerInterval.getValue()).intValue();
              n2.getModel().setNumberOfSamplesPerInterval(nSamples);
            }
          } catch (ExceptionGarveren e1) {
            e1.printStackTrace();
            new GarverenGUIError(e1.getMessage());
          }
          if (stepRadio.isSelected()) {
              stepCreateStates(n2,
                ((Integer)numStates.getValue()).intValue(),
                stepValue.getNumber(),
                minValue.getNumber(),
                minusInf.isSelected(),
                inf.isSelected());
          }
          if (maxRadio.isSelected()) {
              maxCreateStates(n2,
                ((Integer)numStates.getValue()).intValue(),
                minValue.getNumber(),
                maxValue.getNumber(),
                minusInf.isSelected(),
                inf.isSelected());
          }

          // The states have changed, so the node's table and then its children's tables are
          // rebuilt.
          node.updateTable(true);
          node.updateChildTables();
          networkPanel.containsUnsavedChanges(true);
          networkPanel.containsUncompiledChanges(true);
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
          ex.printStackTrace();
        }
      }
    });

    JButton sample = new JButton(GarverenGUIConstants.get("str_sample"));
    sample.setToolTipText(GarverenGUIConstants.get("str_not_used_loads_values_from_a_file"));
    // Reads a fixed file line by line, parses each non-empty trimmed line with Variable.atof into
    // sampledValues, sorts them ascending and prints them to standard error. The finally block
    // closes the reader even when parsing throws.
    sample.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BufferedReader r = null;
        try{
          String fileName = "/garveren2/users/jdoe/Projects/EU/BioTracer/Project/WPs/WP5/examples/height.dat";
          r = new BufferedReader(new FileReader(fileName));
          String v = r.readLine();
          int anz = 0;
          sampledValues = new Vector<Double>();
          while (v != null) {
            anz++;
            if (!v.equals("") && !v.equals("\n")) {
                sampledValues.add(new Double(Variable.atof(v.trim())));
            }
            v = r.readLine();
          }
          Collections.sort(sampledValues);
          for (int i=0; i<sampledValues.size(); i++) {
            System.err.println(sampledValues.get(i));
          }
        }catch(Exception ex) {
          new GarverenGUIError(ex);
          ex.printStackTrace();
        } finally {
          try { if (r != null) r.close(); } catch (Exception ex) { ex.printStackTrace(); }
        }
      }
    });


    JButton show = new JButton(GarverenGUIConstants.get("str_show"));
    show.setToolTipText(GarverenGUIConstants.get("str_display_the_marginal_dist_of_node_") + node.getName());

    manual = new ManualAdjustDialog(this);
    
    // Works on the clone cast to IntervalDCNode, so other node kinds fail the cast and the error
    // is reported. A node whose home is not a Domain only prints a note. Otherwise the domain's
    // tables are generated and compiled if needed before the holder is built, and the adjustment
    // window opens next to its parent.
    show.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try{
            IntervalDCNode node = (IntervalDCNode)apiNode;
            NetworkModel home = node.getHome();
            Domain dom = null;
            // the node must belong to a domain
            if (home instanceof Domain) {
                dom = (Domain)home;
            } else {
                System.err.println("we should generate a domain. This includes getting a handle to corresponding domain.apinode. the domain should later be deleted. When should we delete the domain. we do not want to generat doamins all the time. also which domain should we generate (current or 'top-level'");
                return;
            }
            dom.generateTables();
            if (!dom.isCompiled()) {
                dom.compile();
            }

            IntervalsDataHolder dataHolder = new IntervalsDataHolder(
                    NodeStatesGeneratorPanel.this.node, node);
            manual.setIntervalsDataHolder(dataHolder);
            manual.pack();
            GarverenGUIUtils.placeNextTo(manual.getParent(), manual);
            manual.setVisible(true);
        }catch(Exception ex) {
          new GarverenGUIError(ex.getMessage());
          ex.printStackTrace();
        }
      }
    });

    // Only active if table has a model
    boolean hasModel = false;
    try {
        hasModel = node.getAPINode().getModel() != null;
    } catch (ExceptionGarveren e) { };
    show.setEnabled(hasModel);

    JButton misc = new JButton(GarverenGUIConstants.get("str_misc"));
    misc.setToolTipText(GarverenGUIConstants.get("str_not_used"));
    // Only prints a line to standard error.
    misc.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try{
            System.err.println("Load case file for evidence sensitive discretization ?");
        }catch(Exception ex) {
          new GarverenGUIError(ex);
          ex.printStackTrace();
        }
      }
    });


    // add buttons to panel
    panel.add(sample);
    panel.add(show);
    panel.add(misc);
    panel.add(apply);

    return panel;
  }

  /**
   * Resizes the original to the source's state count and copies every state value. The numbered
   * variants copy nStates values; the interval variants below copy nStates + 1 boundaries, which
   * is why their loops run to <=.
   */
  protected void copyValues(NumberedDCNode node) throws ExceptionGarveren {
    NumberedDCNode cNode = (NumberedDCNode)apiNodeOriginal;
    int nStates = node.getNumberOfStates();
    cNode.setNumberOfStates(nStates);
    for (int i=0; i<nStates; i++) {
      cNode.setStateValue(i, node.getStateValue(i));
    }
  }
  protected void copyValues(IntervalDCNode node) throws ExceptionGarveren {
    IntervalDCNode cNode = (IntervalDCNode)apiNodeOriginal;
    int nStates = node.getNumberOfStates();
    cNode.setNumberOfStates(nStates);
    for (int i=0; i<=nStates; i++) {
      cNode.setStateValue(i, node.getStateValue(i));
    }
  }
  protected void copyValues(NumberedDDNode node) throws ExceptionGarveren {
    NumberedDDNode cNode = (NumberedDDNode)apiNodeOriginal;
    int nStates = node.getNumberOfStates();
    cNode.setNumberOfStates(nStates);
    for (int i=0; i<nStates; i++) {
      cNode.setStateValue(i, node.getStateValue(i));
    }
  }
  protected void copyValues(IntervalDDNode node) throws ExceptionGarveren {
    IntervalDDNode cNode = (IntervalDDNode)apiNodeOriginal;
    int nStates = node.getNumberOfStates();
    cNode.setNumberOfStates(nStates);
    for (int i=0; i<=nStates; i++) {
      cNode.setStateValue(i, node.getStateValue(i));
    }
  }
  /**
   * Resizes the original to the source's count and copies its labels one by one. If the original
   * is not a DiscreteNode the cast throws, and the Apply handler reports it.
   */
  protected void copyLabels(COM.garveren.HAPI.DiscreteNode node) throws ExceptionGarveren {
    COM.garveren.HAPI.DiscreteNode cNode = (COM.garveren.HAPI.DiscreteNode)apiNodeOriginal;
    int nStates = node.getNumberOfStates();
    cNode.setNumberOfStates(nStates);
    for (int i=0; i<nStates; i++) {
      cNode.setStateLabel(i, node.getStateLabel(i));
    }
  }
  /**
   * Rewrites each label of the node from getNodeStateLabel while the HR_Node_states attribute is
   * temporarily set to "states". The old attribute value is then put back, so the node's own
   * setting is kept.
   */
  protected void values2Labels() throws ExceptionGarveren {
    // Non-discrete nodes are left as they are.
    if (apiNodeOriginal instanceof COM.garveren.HAPI.DiscreteNode) {
      COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)apiNodeOriginal;
      int nStates = node.getNumberOfStates();
      String oldAttr = node.getAttribute("HR_Node_states");
      node.setAttribute("HR_Node_states", "states");
      for (int i=0; i<nStates; i++) {
        node.setStateLabel(i, GarverenGUIUtils.getNodeStateLabel(node, i));
      }
      node.setAttribute("HR_Node_states", oldAttr);
    }
  }
  /**
   * Builds the General tab's Apply. Each selected option runs in turn on its own node, and the
   * tables are rebuilt and the network flagged even when no option changed anything.
   */
  private JPanel getGeneralButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout());
    JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
    apply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {

          // Labels are copied first and then, when source and node are of the same numeric kind,
          // the values. copyLabels already resizes, so the value copy resizes to the same count.
          // With no node picked nothing is copied, but the tables are still rebuilt.
          if (copy.isSelected()) {
            // getSelectedItem returns null when no node is picked; n then stays null and every
            // instanceof test below fails.
            GarverenAnalysisDialog.NodeWrapper nw = (GarverenAnalysisDialog.NodeWrapper)theCopyNode.getSelectedItem();
            COM.garveren.HAPI.Node n = null;
            if (nw != null) n = nw.node;
            System.err.println("1");
            if (n instanceof COM.garveren.HAPI.DiscreteNode) NodeStatesGeneratorPanel.this.copyLabels((COM.garveren.HAPI.DiscreteNode)n);
            System.err.println("2");
            if (n instanceof NumberedDCNode && apiNodeOriginal instanceof NumberedDCNode) NodeStatesGeneratorPanel.this.copyValues((NumberedDCNode)n);
            System.err.println("3");
            if (n instanceof IntervalDCNode && apiNodeOriginal instanceof IntervalDCNode) NodeStatesGeneratorPanel.this.copyValues((IntervalDCNode)n);
            System.err.println("4");
            if (n instanceof NumberedDDNode && apiNodeOriginal instanceof NumberedDDNode) NodeStatesGeneratorPanel.this.copyValues((NumberedDDNode)n);
            System.err.println("5");
            if (n instanceof IntervalDDNode && apiNodeOriginal instanceof IntervalDDNode) NodeStatesGeneratorPanel.this.copyValues((IntervalDDNode)n);
            System.err.println("6");

          }
          // Rewrites the clone's states as unordered pairs of its two parents' states. The parents
          // must be discrete chance nodes, or the cast throws and the error is reported.
          if (pair.isSelected()) {
            COM.garveren.HAPI.DiscreteChanceNode cNode = (COM.garveren.HAPI.DiscreteChanceNode)apiNode;
            COM.garveren.HAPI.DiscreteChanceNode p1 = (COM.garveren.HAPI.DiscreteChanceNode)apiNode.getParents().get(0);
            COM.garveren.HAPI.DiscreteChanceNode p2 = (COM.garveren.HAPI.DiscreteChanceNode)apiNode.getParents().get(1);
            // Only p1's count is used; twoEqualParents requires both parents to have the same
            // count before pair is enabled. The count of pairs with j >= i is the triangular
            // number, e.g. 3 states give 1 + 2 + 3 = 6.
            int nObsStates = p1.getNumberOfStates();
            int nCompositeStates = 0;
            for (int i=1; i<=nObsStates; i++) {
              nCompositeStates += i;
            }
            cNode.setNumberOfStates(nCompositeStates);

            int k = 0;
            // Labels are written in the order (0,0), (0,1), (0,2), (1,1), (1,2), (2,2) for 3
            // states, built from each parent's state label text.
            for (int i=0; i<nObsStates; i++) {
              for (int j=i; j<nObsStates; j++) {
                String newLabel = "(" + GarverenGUIUtils.getNodeStateLabel(p1, i);
                newLabel += ", " + GarverenGUIUtils.getNodeStateLabel(p2, j);
                newLabel += ")";
                cNode.setStateLabel(k, newLabel);
                k++;
              }
            }
          }
          if (labels.isSelected()) {
            values2Labels();
          }

          if (cartesian.isSelected()) {
            System.err.println("");
          }
          node.updateTable(true);
          node.updateChildTables();
          networkPanel.containsUnsavedChanges(true);
          networkPanel.containsUncompiledChanges(true);

        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
          ex.printStackTrace();
        }

      }
    });
    panel.add(apply);

    return panel;
  }

  /**
   * Both nodes must have the same state count and be of the same kind. Labelled or boolean nodes
   * are then compared by label, numbered nodes by label and value, and interval nodes by label and
   * all s1 + 1 boundaries. Values are compared with exact !=, so 0.30000000000000004 and 0.3 count
   * as different. Mixed kinds fall through to false.
   */
  protected boolean equal(COM.garveren.HAPI.DiscreteChanceNode n1, COM.garveren.HAPI.DiscreteChanceNode n2)
  throws ExceptionGarveren {
    int s1 = n1.getNumberOfStates();
    if (n2.getNumberOfStates() != s1) return false;
    // check for labels
    if (
      ((n1 instanceof LabelledDCNode) && (n2 instanceof LabelledDCNode)) ||
      ((n1 instanceof BooleanDCNode) && (n2 instanceof BooleanDCNode))
    ) {
      for (int i=0; i<s1; i++) {
        if ( !(n1.getStateLabel(i).equals(n2.getStateLabel(i))) ) return false;
      }
      return true;
    }
    // check for numbered
    if ((n1 instanceof NumberedDCNode) && (n2 instanceof NumberedDCNode)) {
      for (int i=0; i<s1; i++) {
        if ( !(n1.getStateLabel(i).equals(n2.getStateLabel(i))) ) return false;
      }
      NumberedDCNode nn1 = (NumberedDCNode)n1;
      NumberedDCNode nn2 = (NumberedDCNode)n2;
      for (int i=0; i<s1; i++) {
        if ( (nn1.getStateValue(i) != nn2.getStateValue(i)) ) return false;
      }
      return true;
    }
    // check for interval
    if ((n1 instanceof IntervalDCNode) && (n2 instanceof IntervalDCNode)) {
      for (int i=0; i<s1; i++) {
        if ( !(n1.getStateLabel(i).equals(n2.getStateLabel(i))) ) return false;
      }
      IntervalDCNode nn1 = (IntervalDCNode)n1;
      IntervalDCNode nn2 = (IntervalDCNode)n2;
      for (int i=0; i<s1 + 1; i++) {
        if ( (nn1.getStateValue(i) != nn2.getStateValue(i)) ) return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Needs exactly two parents. An API error, or a parent that is not a discrete chance node, gives
   * false, so the pair option stays disabled.
   */
  protected boolean twoEqualParents() {
    try {
      COM.garveren.HAPI.Node n = node.getAPINode();
      if (n.getParents().size() != 2) return false;
      return equal(
        (COM.garveren.HAPI.DiscreteChanceNode)n.getParents().get(0),
        (COM.garveren.HAPI.DiscreteChanceNode)n.getParents().get(1));
    } catch (ExceptionGarveren e1) {
      return false;
    } catch (ClassCastException e2) {
      return false;
    }
  }

  /**
   * A non-modal window that edits the clone's interval breaks by hand. The slider changes the
   * holder's intervals, the display shows the holder's beliefs, and the fill color marks
   * freshness: white after any edit, gray once Beliefs has recomputed. The holder arrives later
   * through setIntervalsDataHolder.
   */
  protected class ManualAdjustDialog extends JDialog
  {
    /**
     * With 5 intervals the slider starts with 4 breaks, before any holder is set.
     */
    private static final int NUM_INTS_INITIAL = 5;
    IntervalsDataHolder holder;
    IntervalSlider slider;
    DistributionDisplay display;
    JLabel maxValueLabel;
    JLabel minValueLabel;
    JCheckBox liveUpdateCheck;
    private boolean liveUpdate = false;
    /**
     * Enabled by every interval edit and disabled by its own press, so an enabled button means the
     * shown beliefs are out of date.
     */
    JButton recompute = null;

    public ManualAdjustDialog(JDialog parent) {
      super(parent, GarverenGUIConstants.get("str_discretize_variable"), false);
      setContentPane(createContents());

      // coupling the slider & distribution display
      slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          try {
            double[] newIntervals = slider.getIntervals();
            int offset = 0;
            int nIntervals = newIntervals.length;
            double[] oldIntervals = holder.getIntervals();
            if (holder.includesMinusInf()) {
              offset = 1;
            }
            for (int i=offset; i<nIntervals + offset; i++) {
              oldIntervals[i] = newIntervals[i - offset];
            }

            holder.setIntervals(oldIntervals);
            recompute.setEnabled(true);
                  display.setFillColor(Color.white);
                  display.revalidate();
            display.repaint();
          } catch (Exception e2) {
            e2.printStackTrace();
            new GarverenGUIError(e2.getMessage());
          }
        }
      });

    }

    private JPanel createContents() {
      JPanel panel = new JPanel(new BorderLayout());

      JPanel intervalsPanel = new JPanel(new BorderLayout());
      slider = new IntervalSlider(NUM_INTS_INITIAL);
      maxValueLabel = new JLabel("");
      minValueLabel = new JLabel("");
      intervalsPanel.add(minValueLabel, BorderLayout.NORTH);
      intervalsPanel.add(slider);
      intervalsPanel.add(maxValueLabel, BorderLayout.SOUTH);
      panel.add(intervalsPanel, BorderLayout.WEST);

      // add the density display checkbox in a panel
      JPanel ltPanel = new JPanel(new GridLayout(2,1));
      liveUpdateCheck = new JCheckBox(GarverenGUIConstants.get("str_display_density"));

      liveUpdateCheck.setSelected(liveUpdate);
      liveUpdateCheck.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          if (liveUpdateCheck.isSelected()) {
            display.setDisplayMode(DistributionDisplay.DISPLAY_MODE_DENSITY);
          } else {
            display.setDisplayMode(DistributionDisplay.DISPLAY_MODE_BARS);
          }
          liveUpdate = liveUpdateCheck.isSelected();
        }
      });
      ltPanel.add(liveUpdateCheck);
      panel.add(ltPanel, BorderLayout.NORTH);

      display = new DistributionDisplay();
      panel.add(new JScrollPane(display));

      // south buttons
      JPanel buttonPanel = new JPanel(new FlowLayout());
      // The icon is loaded as a system class loader resource.
      JButton button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equi_dist.png")));
      button.setToolTipText(GarverenGUIConstants.get("str_equi_distance"));
      // The holder respaces the intervals itself; the slider is then reloaded from the holder so
      // both show the same breaks.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          holder.makeEquiDistant();
          slider.setIntervals(holder.getIntervals());
          slider.repaint();

          display.setFillColor(Color.white);
          recompute.setEnabled(true);
        }
      });

      JButton button2 = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equal_distributed.png")));
      button2.setToolTipText(GarverenGUIConstants.get("str_uniform_maximum_entropy_principle"));

      // Asks for a number of intervals in a modal dialog, which sets it on the clone. The
      // intervals are then redistributed between the current range labels, parsed as numbers. The
      // state count passed on comes from the clone. cancelled is read after setVisible
      // returns, which happens only when the modal dialog closes.
      button2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          double minGlobal = 0;
          double maxGlobal = 0;
          try
          {
            minGlobal = Double.parseDouble(holder.getMinimumLabel());
            maxGlobal = Double.parseDouble(holder.getMaximumLabel());
            IntervalsDialog d = new IntervalsDialog((IntervalDCNode)apiNode);
            d.pack();
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, d);
            d.setVisible(true);
            if (!d.cancelled)
              holder.makeEqualDistributed(minGlobal, maxGlobal, ((IntervalDCNode)apiNode).getNumberOfStates());
            // The slider is reloaded from the holder even after a cancel, which leaves it
            // unchanged.
            slider.setIntervals(holder.getIntervals());
            slider.repaint();

                          display.setFillColor(Color.white);
            recompute.setEnabled(true);
            } catch (ExceptionGarveren exc)
            {
            new GarverenGUIError(exc.getMessage());
          }
        }
      });

      recompute = new JButton(GarverenGUIConstants.get("str_beliefs"));
      recompute.setToolTipText(GarverenGUIConstants.get("str_compute_updated_beliefs"));

      // Uses the samples-per-interval value from the number tab's spinner. The slider is reloaded
      // afterwards, as recomputing may change the holder's intervals.
      recompute.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          holder.recompute(((Integer)samplesPerInterval.getValue()).intValue());
          slider.setIntervals(holder.getIntervals());
          slider.repaint();
          recompute.setEnabled(false);
                      display.setFillColor(Color.gray);
          display.revalidate();
          display.repaint();
        }
      });

      JButton reset = new JButton(GarverenGUIConstants.get("reset_button"));
      reset.setToolTipText(GarverenGUIConstants.get("str_restore_intervals_from_source"));

      // Restoring the intervals from the source can change the range, so the min and max labels
      // are refreshed before the slider is reloaded.
      reset.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          holder.resetIntervals();
          updateRange(holder);
          slider.setIntervals(holder.getIntervals());
          display.setFillColor(Color.white);
          recompute.setEnabled(true);
        }
      });

      JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
      apply.setToolTipText(GarverenGUIConstants.get("str_apply_custom_to_source_node"));

      // Writes the holder's current intervals back through holder.apply; the slider is only
      // repainted.
      apply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
          holder.apply();
          slider.repaint();
        }
      });

      buttonPanel.add(button);
      buttonPanel.add(button2);
      buttonPanel.add(recompute);
      buttonPanel.add(reset);
      buttonPanel.add(apply);
      panel.add(buttonPanel, BorderLayout.SOUTH);
      return panel;
    }

    /**
     * The labels above and below the slider show the holder's range as text.
     */
    public void updateRange(IntervalsDataHolder holder) {
      minValueLabel.setText(holder.getMinimumLabel());
      maxValueLabel.setText(holder.getMaximumLabel());
    }

    /**
     * The holder is stored before the display and slider read it, and the display starts gray
     * because its beliefs come straight from the holder.
     */
    public void setIntervalsDataHolder(IntervalsDataHolder holder) throws Exception {
      this.holder = holder;
      updateRange(this.holder);
      display.setIntervalsDataHolder(this.holder);
      slider.setIntervals(this.holder.getIntervals());
      ((JPanel)getContentPane()).revalidate();
      repaint();
      display.setFillColor(Color.gray);
      display.revalidate();
      display.repaint();
    }

    /**
     * One vertical JSlider that carries several DoubleModel breaks. The last model in the list is
     * the slider's active model and the one a drag moves, while paint draws every model's thumb.
     * Each model maps 0..1000 linearly onto [minValue, maxValue].
     */
    private class IntervalSlider extends JSlider {
      int activeIndex;
      LinkedList<DoubleModel> models = new LinkedList<DoubleModel>();
      double minValue;
      double maxValue;

      /**
       * nIntervals - 1 breaks are spaced by 100 / nIntervals on the 0..1000 scale, e.g. 5
       * intervals give 20, 40, 60, 80. minValue and maxValue are still 0 here, so every break's
       * double value is 0.
       */
      public IntervalSlider(int nIntervals) {
        super(SwingConstants.VERTICAL);
        setOpaque(false);

        setPaintTicks(true);
        setMajorTickSpacing(10);
        setMinorTickSpacing(1);
        setInverted(true);
        for(int i=0; i<nIntervals - 1; i++) {
          addBreak();
        }
        int tick = 100 / nIntervals;
        int value = 0;
        for (DoubleModel m : models) {
          value += tick;
          m.setValue(value);
        }
      }

      public void reset(int nIntervals) {
        models.clear();
        for(int i=0; i<nIntervals - 1; i++) {
          addBreak();
        }
        int tick = 100 / nIntervals;
        int value = 0;
        for (DoubleModel m : models) {
          value += tick;
          m.setValue(value);
        }
      }
      /**
       * Fills minValue and maxValue first, because addBreak takes each new model's bounds from
       * them. Infinite ends are stepped over. Example: [-inf, 0, 5, 10, inf] gives range 0..10 and
       * one break at 5, and [0, 5, 10] gives the same. The last break becomes the active model.
       */
      public void setIntervals(double[] intervals) {
        int n = intervals.length - 1;
        minValue = intervals[0];
        maxValue = intervals[n];
        int start = 1;
        int i = n - 1; // number of inner breaks
        if (minValue == -Domain.INFINITY()) {
          minValue = intervals[1];
          start = 2;
          i--;
        }
        if (maxValue == Domain.INFINITY()) {
          maxValue = intervals[n - 1];
          i--;
        }
        models.clear();
        for (int j=0; j<i; j++) {
          addBreak();
        }
        int v = start;
        System.err.println("is it her we should check for oo?" + start);
        for (DoubleModel dm : models) {
          double d = intervals[v];
          v++;
          dm.setDValue(d);
        }
        setModel(models.getLast());
      }
      public double getMin() {
        return minValue;
      }
      public double getMax() {
        return maxValue;
      }
      /**
       * Rebuilds the full array from the range ends and the breaks. Sorting keeps it ascending
       * even after one break is dragged past another. Infinite ends are never included, so the
       * length is breaks + 2.
       */
      public double[] getIntervals() {
        double[] intervals = new double[models.size() + 2];
        intervals[0] = minValue;
        intervals[intervals.length - 1] = maxValue;
        int i = 1;
        for (DoubleModel m : models) {
          intervals[i++] = m.getDValue();
        }
        Arrays.sort(intervals);
        return intervals;
      }
      public void addBreak() {
        try {
          // A new break starts at the minimum, bounded by the current range, and becomes the
          // active model.
          DoubleModel model = new DoubleModel(getMin(), getMin(), getMax());
          models.add(model);
          setModel(model);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      /**
       * Removal stops at one break.
       */
      public void removeBreak() {
        if(models.size() > 1) {
          models.removeLast();
          setModel(models.getLast());
        }
      }
      public int getNumberOfIntervals() {
        return models.size() + 1;
      }
      /**
       * On every mouse event, picks the break nearest the pointer and makes it active before
       * JSlider handles the event, so the drag moves that break. y is mapped onto the model scale;
       * the slider is inverted, so the top maps to the minimum. Example: height 200 and y 50 on
       * 0..1000 give 250. The backward walk covers the other breaks, and ties keep the later one
       * because of the strict comparison. The chosen break is moved to the end of the list to stay
       * active.
       */
      public void processMouseEvent(MouseEvent e) {
        final int height = getHeight() - (getInsets().top + getInsets().bottom);
        final int y = e.getY() - getInsets().top;
        int min = getModel().getMinimum();
        int val = min + (((getModel().getMaximum() - min) * y) / height);
        DoubleModel best = models.getLast();
        ListIterator<DoubleModel> it = models.listIterator(models.size() - 1);
        while(it.hasPrevious()) {
          DoubleModel m = it.previous();
          if(Math.abs(best.getValue() - val) > Math.abs(m.getValue() - val)) {
            best = m;
          }
        }
        if(best != models.getLast()) {
          models.remove(best);
          models.add(best);
          setModel(best);
        }
        super.processMouseEvent(e);
      }

      /**
       * paint switches models and flags, which can request repaints; ignoring them while inPaint
       * is set avoids a paint loop.
       */
      public void repaint() {
        if(!inPaint) {
          super.repaint();
        }
      }

      boolean inPaint = false;

      /**
       * The first pass draws the track and the active thumb opaque. Each later pass draws one more
       * thumb without the track over the first. The loop ends on the last model, which is the
       * active one, so the slider's model is the same after painting.
       */
      public void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        int i = 0;
        inPaint = true;
        setOpaque(true);
        super.paint(g);

        setPaintTrack(false);
        setOpaque(false);
        for (DoubleModel m : models) {
          setModel(m);
          i++;
          super.paint(g);
        }
        setPaintTrack(true);

        inPaint = false;
      }

      /**
       * The JSlider sees the integer position 0..1000 with extent 0, while dValue keeps the exact
       * double. Example: range 0..10 and value 2.5 sit at position 250. With min equal to max the
       * position formula gives NaN, which Math.round turns into 0.
       */
      private class DoubleModel extends DefaultBoundedRangeModel {
        double dValue;
        double dMin, dMax;

        public DoubleModel(double value, double dmin, double dmax) {
          super((int)Math.round((1000.0 * (value - dmin)) / (dmax-dmin)), 0, 0, 1000);
          this.dValue = value;
          dMin = dmin;
          dMax = dmax;
        }

        /**
         * Called when the user drags, so the double is recomputed from the integer and lands on a
         * multiple of 1/1000 of the range.
         */
        public void setValue(int value) {
          dValue = dMin + ((dMax - dMin) * value) / 1000.0;
          super.setValue(value);
        }

        /**
         * The double is kept exactly and only the integer position is rounded.
         */
        public void setDValue(double dvalue) {
          this.dValue = dvalue;
          super.setValue((int)Math.round((1000.0 * (dValue - dMin)) / (dMax - dMin)));
        }

        public double getDValue() {
          return dValue;
        }
      }
    }

    /**
     * Draws the holder's beliefs either as labelled bars or as a density histogram. maxLength
     * caches the widest state name; every data change sets it to -1 so the next bar paint measures
     * it again.
     */
    protected class DistributionDisplay extends JPanel
    {
      int maxLength = -1;
      private static final int SEPARATOR = 5;
      public static final int DISPLAY_MODE_BARS = 1;
      public static final int DISPLAY_MODE_DENSITY = 2;
      private int displayMode = DISPLAY_MODE_BARS;
      IntervalsDataHolder holder;
      private Color fillColor = Color.gray;

      public DistributionDisplay() {
      }

      public int displayMode() {
        return displayMode;
      }

      public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
      }

      /**
       * Registers for the holder's change events, then passes the holder's own intervals back
       * through setIntervals, which also resets the cached width and repaints.
       */
      public void setIntervalsDataHolder(IntervalsDataHolder holder) {
        this.holder = holder;
        holder.addModelChangedListener(new IntervalsDataHolder.ModelChangedListener() {
          public void modelChanged(int offset) {
            try {
              System.err.println("DD holder changed" + offset);
              update(offset);
            } catch (Exception e) {
              new GarverenGUIError(e);
            }
          }
        });
        setIntervals(holder.getIntervals());
        maxLength = -1;
        revalidate();
        repaint();
      }

      public void setFillColor(Color c) {
        fillColor = c;
      }

      /**
       * Writes into the shared holder, so the slider and this display read the same intervals.
       */
      public void setIntervals(double[] intervals) {
        holder.setIntervals(intervals);
        maxLength = -1;
        revalidate();
        repaint();
      }

      public void update(int offset) throws Exception {
        maxLength = -1;
        revalidate();
        repaint();
      }

      public void clear() {
        maxLength = -1;
        revalidate();
        repaint();
      }

      /**
       * Bars mode uses 16-pixel rows. The width of a sample number string, built as 8. followed by
       * six 8s and E-10, is reserved on the right for the value column. Bars end just left of that
       * column and grow leftward, e.g. belief 0.25 with wMax 200 gives a 50-pixel bar.
       */
      public void paintComponent(Graphics g) {
        if (displayMode() == DISPLAY_MODE_BARS) {
          String[] n = holder.getNames();
          double[] v = holder.getBeliefs();

          if (maxLength < 0) {
              for (int i = 0; i < n.length; i++) {
                maxLength = Math.max(maxLength,
                  SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), n[i]));
              }
          }

          g.setColor(Color.white);
          g.fillRect(0, 0, getWidth(), getHeight());

          int precision = Integer.parseInt("6");
          String why = "8.";
          for (int i=0; i<precision; i++) why += "8";
          why = why + "E-10";

          int wMax = getWidth() - maxLength - 2 * SEPARATOR -
            SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), "" + why) - 10;
          for (int i = 0; i < n.length; i++ ) {
            g.setColor(Color.black);
            g.drawString(n[i], SEPARATOR, i * 16 + 14);
            String x = GarverenGUIUtils.printDouble(v[i], precision);
            g.drawString("" + x, getWidth() - SEPARATOR - SwingUtilities.computeStringWidth(
                    g.getFontMetrics(g.getFont()), "" + x), i * 16 + 14);
            g.setColor(fillColor);
            int width = (int)(v[i] * wMax);
            g.fillRect(SEPARATOR + maxLength + 5 + wMax - width, i * 16 + 2, width, 12);
            g.setColor(Color.darkGray);
            width = (int)(v[i] * wMax);
            g.drawRect(SEPARATOR + maxLength + 5 + wMax - width, i * 16 + 2, width, 12);
          }
        } else {
          // Density mode makes each bar's width proportional to its interval width and its height
          // proportional to belief divided by width share, with the tallest bar at full height.
          // Intervals with an infinite end count as twice the widest finite one. Example:
          // boundaries [0, 1, 3] with beliefs [0.5, 0.5] give widths 1 and 2 out of 3, densities
          // 1.5 and 0.75, so the second bar is half as tall as the first.
          double[] v = holder.getBeliefs();
          double[] nG = holder.getIntervals();
          g.setColor(Color.white);
          g.fillRect(0, 0, getWidth(), getHeight());
          final int width = getWidth();
          final int height = getHeight();

          int maxX = 0;

          double max = 0;
          boolean infOrmInf = false;
          double wNonInf = 0;
          int i=0;
          int minus1 = 0;
          int pInf = 0;
          // This pass only finds wNonInf, the widest finite interval, which gives the drawn width
          // of infinite intervals.
          for (int k=0; k<v.length; k++) {
            double dw = nG[k+1]-nG[k];
            if (nG[k] == -Domain.INFINITY() || nG[k+1] == -Domain.INFINITY()) {
              infOrmInf = true;
            } else if (nG[k] == Domain.INFINITY() || nG[k+1] == Domain.INFINITY()) {
              infOrmInf = true;
            } else {
              wNonInf = Math.max(dw, wNonInf);
            }
          }
          double maxY = 0;
          double totalWidth = 0;
          for (int k=0; k<v.length; k++) {
            double dw = nG[k+1]-nG[k];
            if (Math.abs(nG[k]) == Domain.INFINITY() || Math.abs(nG[k+1]) == Domain.INFINITY()) {
              dw = 2 * wNonInf;
            }
            totalWidth += dw;
          }
          for (int k=0; k<v.length; k++) {
            double dw = nG[k+1]-nG[k];
            if (Math.abs(nG[k]) == Domain.INFINITY() || Math.abs(nG[k+1]) == Domain.INFINITY()) {
              dw = 2 * wNonInf;
            }
            double dh = v[k] / (dw / totalWidth);
            maxY = Math.max(maxY, height * dh);
          }

          for (int k=0; k<v.length; k++) {
            double dw = nG[k+1]-nG[k];
            if (Math.abs(nG[k]) == Domain.INFINITY() || Math.abs(nG[k+1]) == Domain.INFINITY()) {
              dw = 2 * wNonInf;
            }
            int wXMax = (int)(width * (dw / totalWidth));
            int yMax = (int)( (int)(height * (v[k] / (dw / totalWidth))) / maxY * height );
            int y = height - yMax;
            // draw the bar
            g.setColor(fillColor);
            g.fillRect(maxX, y, wXMax, yMax);
            g.setColor(Color.darkGray);
            g.drawRect(maxX, y, wXMax, yMax);

            maxX += wXMax;
          }
          // now draw grid
          g.setColor(Color.blue);
          maxX = 0;
          int dHeight = 5;
          for (int k=0; k<v.length; k++) {
            double dw = nG[k+1]-nG[k];
            if (Math.abs(nG[k]) == Domain.INFINITY() || Math.abs(nG[k+1]) == Domain.INFINITY()) {
              dw = 2 * wNonInf;
            }
            g.drawLine(maxX, height - dHeight, maxX, height);
            i++;
            maxX += (int)(width * (dw / totalWidth));
          }
          g.drawLine(maxX, height - dHeight, maxX, height);
        }
      }
      /**
       * Before a holder is set, a fixed 300 by 50 size is used; afterwards one 16-pixel row per
       * boundary.
       */
      public Dimension getPreferredSize() {
        if (holder == null) {
          return new Dimension(300, 50);
        } else {
          return new Dimension(300, 16 * holder.getIntervals().length);
        }
      }
    }
  }

  /**
   * A modal dialog that asks for a number of intervals, starting at 1000 and allowing 1 up to
   * Integer.MAX_VALUE. OK sets that count on the given node and closes. Cancel sets cancelled and
   * closes, and the caller reads cancelled after setVisible returns.
   */
  public class IntervalsDialog extends JDialog
  {
    private IntervalDCNode node;
    private JButton cancel;
    private JButton ok;
    private JSpinner samples;
    public boolean cancelled = false;

    public IntervalsDialog(IntervalDCNode node)
    throws ExceptionGarveren
    {
      super(Garveren.mainFrame, GarverenGUIConstants.get("str_intervals"), true);
      this.node = node;
      setContentPane(createContent());
    }

    private JPanel createContent()
    throws ExceptionGarveren
    {
      JPanel panel = new JPanel(new BorderLayout());

      JPanel namePanel = new JPanel(new BorderLayout(10, 10));
      namePanel.add(new JLabel(GarverenGUIConstants.get("str_initial_number_of_intervals")), BorderLayout.NORTH);

      samples = new JSpinner(new SpinnerNumberModel(1000, 1, Integer.MAX_VALUE, 1));
      namePanel.add(samples, BorderLayout.EAST);
      panel.add(namePanel, BorderLayout.NORTH);

      JPanel buttonPanel = new JPanel(new FlowLayout());
      cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          cancelled = true;
          dispose();
        }
      });
      ok = new JButton(GarverenGUIConstants.get("OK_button"));
      ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          apply();
          dispose();
        }
      });
      buttonPanel.add(cancel);
      buttonPanel.add(ok);
      panel.add(buttonPanel, BorderLayout.SOUTH);
      return panel;
    }

    /**
     * An error from setting the count is shown with a prefixed message, and the node keeps its old
     * count.
     */
    private void apply() {
      try {
        node.setNumberOfStates(((Integer)samples.getValue()).intValue());
      }
      catch (Exception e) {
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_number_of_interval_") + e.getMessage());
      }
    }
  }
}
