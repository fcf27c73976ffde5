/*
 * A modal dialog that regenerates the states of one discrete node. The constructor clones the
 * node's API node. The General tab either copies state labels and values from a node picked in a
 * combo box or turns numeric state values into labels. A number tab, added only for numbered or
 * interval nodes, rebuilds state values from a count, a minimum, a step or maximum, and optional
 * infinite end states. After writing, each Apply button refreshes the node's table and its
 * children's tables and marks the network as having unsaved and uncompiled changes. OK and Cancel
 * only close the dialog, and dispose deletes the clone.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NodeStatesGeneratorPanel extends JDialog {
    
  /**
   * GUI-side node being edited; its kind checks (numbered, interval, chance, decision) decide
   * which tabs and branches run, and its tables are refreshed after every Apply.
   */
  Node  node;
  /**
   * Live API node of the edited node; the copy and values-to-labels actions write into it.
   */
  COM.garveren.HAPI.Node  apiNodeOriginal;
  /**
   * Clone of apiNodeOriginal made in the constructor; it backs the copy-from combo box and the
   * unordered-pair action, and dispose deletes it.
   */
  COM.garveren.HAPI.Node  apiNode;

  NetworkPanel networkPanel;
  
  JButton ok, apply, cancel;
  JTabbedPane tabs;
  private int generalIndex = 0;
  private int numberIndex = 1;

  /**
   * Target state count for the number tab's Apply, initialized to the node's current count.
   */
  JSpinner numStates;
  /**
   * Created only when the node's API node has a model; otherwise it stays null and its row is left
   * out of the number tab.
   */
  JSpinner samplesPerInterval;
  NumberField minValue;
  NumberField maxValue;
  NumberField stepValue;
  /**
   * Ask for an extra +infinity (inf) or -infinity (minusInf) end state; each starts checked when
   * the node's current values already end that way.
   */
  JCheckBox inf,minusInf;
  
  JRadioButton copy,cartesian,pair,labels,stepRadio,maxRadio;
  /**
   * Candidate source nodes listed from the cloned node; it starts with no selection, so Apply in
   * copy mode copies nothing until a node is picked.
   */
  JComboBox theCopyNode;
  Vector<Double> sampledValues;

  public NodeStatesGeneratorPanel(Node  node) {
    super(Garveren.mainFrame, GarverenGUIConstants.get("FUNCTIONS_States_Generator"), true);
    this.node = node;
    this.apiNodeOriginal = this.node.getAPINode();
    // If cloning fails, the error is shown and apiNode is left unset.
    try {
      this.apiNode = (COM.garveren.HAPI.Node) apiNodeOriginal.clone();	
    }
    catch (Exception exception) {
      exception.printStackTrace();
      new GarverenGUIError(exception.getMessage());
    }

    // Project frame selected at construction time; both Apply buttons flag this network panel as
    // changed.
    this.networkPanel = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
    setContentPane(createContentPane());
    this.setResizable(false);
  }      
    
  /**
   * Runs for both OK and Cancel; the isAlive check skips deletion when the clone no longer exists.
   */
  public void dispose() {
    super.dispose();
    try{
      if(apiNode.isAlive()) {
        apiNode.delete();
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
      new GarverenGUIError(exception.getMessage());
    }
  }

  // Content pane
  private JPanel createContentPane() {
    JPanel contentPane = new JPanel(new BorderLayout());
    tabs = new JTabbedPane();
    // The General tab is always present; a second tab is added for numbered or interval nodes, and
    // each call to createNumberPanel reassigns the shared number fields.
    tabs.add(createStatesPanel(), GarverenGUIConstants.get("General"));
    if( node.isNumbered() )
      tabs.add(createNumberPanel(), GarverenGUIConstants.get("Numbered"));
    if( node.isInterval() )
      tabs.add(createNumberPanel(), GarverenGUIConstants.get("Interval"));
    contentPane.add(tabs);
    // Button panel
    JPanel buttonPanel = new JPanel(new FlowLayout());
    // OK and Cancel both just dispose; the node changes only through the Apply buttons inside the
    // tabs.
    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    ok.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          dispose();
        }
      });
    buttonPanel.add(ok);
    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancel.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          dispose();
        }
      });
    buttonPanel.add(cancel);
    contentPane.add(buttonPanel,"South");
    return contentPane;
  }      

  protected JPanel createStatesPanel() {
    JPanel tmp = new JPanel(new BorderLayout());
    JPanel statesPanel = new JPanel(new GridBagLayout());
    
    ButtonGroup group = new ButtonGroup();
    
    copy= new JRadioButton(GarverenGUIConstants.get("Copy_states_from_node"));
    // Selecting copy enables the source combo box; each of the other modes disables it.
    copy.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  theCopyNode.setEnabled(true);
	}
      });
    
    cartesian = new JRadioButton(GarverenGUIConstants.get("Cartesian_product"));

    cartesian.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  theCopyNode.setEnabled(false);
	}
      });

    pair = new JRadioButton(GarverenGUIConstants.get("Unordered_pair")); 
    pair.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  theCopyNode.setEnabled(false);
	}
      });

    labels = new JRadioButton(GarverenGUIConstants.get("Copy_state_values_to_labels"));
    labels.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  theCopyNode.setEnabled(false);
	}
      });

    // Copy is the default mode, matching the combo box being enabled below.
    this.copy.setSelected(true);
    this.labels.setSelected(false);
    this.cartesian.setSelected(false);
    this.pair.setSelected(false);
   
    this.copy.setEnabled(true);
    // Cartesian needs at least one parent; labels is offered only for numbered or interval nodes,
    // which carry state values to turn into labels.
    this.cartesian.setEnabled(node.getParents().size() > 0 );

    this.labels.setEnabled( node.isNumbered() || node.isInterval());
    
    this.theCopyNode = new JComboBox(new GarverenAnalysisDialog.NodeListModel(this.apiNode));
    theCopyNode.setSelectedIndex(-1);
    theCopyNode.setEnabled(true);

    // Only copy and labels join the button group, so only these two exclude each other.
    group.add(this.copy);
    group.add(this.labels);
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.5;
    
    // Row 0 holds the copy radio and the combo box side by side; row 1 holds the labels radio
    // across both columns.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    statesPanel.add(copy, constraints);
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    statesPanel.add(this.theCopyNode, constraints);

    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridwidth = 2;
    statesPanel.add(labels, constraints);

    tmp.add(statesPanel);
    tmp.add(getGeneralButtonPanel(), "South");
    return tmp;
  }

  /**
   * Reads one state value by casting the API node to its chance or decision, interval or numbered
   * class; for interval nodes stateIndex is a boundary index, 0 to numberOfStates. Returns 0 when
   * no branch matches or after reporting an exception.
   */
  protected double getValue(Node  node, int stateIndex) {
    try{
      if(node.isChance() && node.isInterval())
        return ((IntervalDCNode)node.getAPINode()).getStateValue(stateIndex);
      if(node.isChance() && node.isNumbered())
        return ((NumberedDCNode)node.getAPINode()).getStateValue(stateIndex);
      if(node.isDecision() && node.isInterval())
        return ((IntervalDDNode)node.getAPINode()).getStateValue(stateIndex);
      if(node.isDecision() && node.isNumbered())
        return ((NumberedDDNode)node.getAPINode()).getStateValue(stateIndex);
    }
    catch(ExceptionGarveren exception){
      new GarverenGUIError(exception);
      exception.printStackTrace();
    }
    return 0;
  }

  /**
   * First state value or lower boundary, which may be -infinity.
   */
  protected double getInitMin(Node  node) {
    return getValue( node, 0 );
  }

  protected double getInitMax(Node  node) {
    // An interval node with n states has n+1 boundaries, so its top value is at index n; a
    // numbered node's last value is at n-1. Example: 3 intervals read index 3, 3 numbered states
    // read index 2.
    int numOfStates = node.numberOfStates();
    if(node.isInterval())
      return getValue(node, numOfStates);
    else 
      return getValue(node, numOfStates - 1);
  }
  
  /**
   * Scans indices 0 to numberOfStates-1 and keeps the last value that is not +infinity. Example:
   * numbered values -inf, 0, 5, inf give 5. Returns 1.0 when every value is +infinity, when the
   * kept value is infinite, for nodes that are neither chance nor decision, or on an exception.
   */
  protected double getInitMaxBeforeInf(Node node) {
    try{
      if(node.isChance() || node.isDecision()) {
        int nofStates;
        COM.garveren.HAPI.DiscreteNode dcNode = (COM.garveren.HAPI.DiscreteNode)node.getAPINode();
        nofStates = dcNode.getNumberOfStates();
        double lastInterestingValue = 1.0;
        for(int stateI = 0; stateI < nofStates; ++stateI) {
          double value = getValue(node, stateI);
          if(value != Domain.INFINITY())
            lastInterestingValue = value;
        }
        if(lastInterestingValue == Domain.INFINITY() ||
           lastInterestingValue == -Domain.INFINITY())
          return 1.0;
        else
          return lastInterestingValue;
      }

    }
    catch(ExceptionGarveren exception){
    }
    return 1.0;
    
  }
      
  protected double getInitStep(Node  node) {
    double step = 1.0;

    try{
      int offset = 0;
      // When the first value is -infinity, the step is measured from the next pair so that the
      // infinite value does not enter the difference. Example: -inf, 0, 2, 4 gives offset 1 and
      // step 2 - 0 = 2.
      if(getInitMin(node) == -Domain.INFINITY()) offset = 1;
      if(node.isChance() && node.isInterval()) {
        IntervalDCNode intervalNode = (IntervalDCNode)node.getAPINode();
        // With too few states for the shifted pair, falls back to the first two values.
        if( offset+ 1 >= intervalNode.getNumberOfStates() ) offset = 0;
        step = intervalNode.getStateValue(offset+1) - intervalNode.getStateValue(offset);
      }
      if(node.isChance() && node.isNumbered()) {
        NumberedDCNode numbeNode = (NumberedDCNode)node.getAPINode();
        if( offset + 1 >= numbeNode.getNumberOfStates() ) offset = 0;
        step = numbeNode.getStateValue(offset+1) - numbeNode.getStateValue(offset);
      }
      if(node.isDecision() && node.isInterval()) {
        IntervalDDNode intervalNode = (IntervalDDNode)node.getAPINode();
        if( offset + 1 >= intervalNode.getNumberOfStates() ) offset = 0;
        step = intervalNode.getStateValue(offset+1) - intervalNode.getStateValue(offset);
      }
      if(node.isDecision() && node.isNumbered()) {
        NumberedDDNode numbeNode = (NumberedDDNode)node.getAPINode();
        if( offset + 1 >= numbeNode.getNumberOfStates() ) offset = 0;
        step = numbeNode.getStateValue(offset+1) - numbeNode.getStateValue(offset);
      }
    }
    catch(ExceptionGarveren exception){
      new GarverenGUIError(exception);
      exception.printStackTrace();
    }
    
    // A step equal to infinity, e.g. numbered values 0, inf giving inf - 0, falls back to 1.
    if (GarverenGUIUtils.parseDouble(""+step) == Domain.INFINITY() ||
        GarverenGUIUtils.parseDouble(""+step) == Domain.INFINITY() )
      step = 1;

    return step;
  } 

  protected JPanel createNumberPanel() {
    JPanel tmp = new JPanel(new BorderLayout());
    JPanel numbersPanel = new JPanel(new GridBagLayout());
    // Number of states
    JLabel numStatesLabel = new JLabel(GarverenGUIConstants.get("Number_of_states") + " : ");
    // The initial count is the node's current count; the range is 2 to 1000000 in steps of 1.
    numStates = new JSpinner(new SpinnerNumberModel( node.numberOfStates(), 2, 1000000, 1));
    numStates.addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent e){
        }
      });

    JPanel numberOfStatesPanel = new JPanel(new FlowLayout());
    numberOfStatesPanel.add(numStatesLabel);
    numberOfStatesPanel.add(numStates); 

    JPanel samplesPerIntervalPanel = null;
    try {
      if(node.getAPINode().getModel() != null )
        {
          JLabel samplesPerIntervalLabel =
            new JLabel(GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval") + " : ");
          // The 20 is replaced by the model's current setting on the next statement; the spinner
          // allows 1 to 100.
          int nofSamplesPerInterval = 20;
          nofSamplesPerInterval =
            node.getAPINode().getModel().getNumberOfSamplesPerInterval();
          samplesPerInterval =
            new JSpinner(new SpinnerNumberModel( nofSamplesPerInterval, 1, 100, 1));
          samplesPerInterval.addChangeListener(new ChangeListener(){
              public void stateChanged(ChangeEvent e){
              }
            });
          samplesPerIntervalPanel = new JPanel(new FlowLayout());
          samplesPerIntervalPanel.add(samplesPerIntervalLabel);
          samplesPerIntervalPanel.add(samplesPerInterval);
        }
    }
    catch (ExceptionGarveren exception) {
      // Reports the failure with a hint about the table model; the samples row is then omitted.
      new GarverenGUIError(exception.getMessage() + 
                        GarverenGUIConstants.get("str_does_table_have_a_model"));
      exception.printStackTrace();
    }
      
    double initMin = getInitMin(node);
    double initMax = getInitMax(node);
    double initStep = getInitStep(node);



    minusInf = new JCheckBox(GarverenGUIConstants.get("Include_minus_inf"));
    // A leading -infinity ticks the box, and the minimum field shows the next value instead, or 0
    // if that value is also infinite.
    if(initMin  == -Domain.INFINITY()) {
      initMin = getValue(node, 1);
      if(initMin == Domain.INFINITY() || initMin == -Domain.INFINITY()) 
        initMin = 0;
      minusInf.setSelected(true);
    }
    JPanel panelInf1 = new JPanel(new FlowLayout());
    panelInf1.add(minusInf);
    
    inf = new JCheckBox(GarverenGUIConstants.get("Include_inf"));
    // A trailing +infinity ticks the box, and the maximum field shows the last value that is not
    // +infinity.
    if(initMax  == Domain.INFINITY()){
      inf.setSelected(true);
      initMax = getInitMaxBeforeInf(node);
    }
    JPanel panelInf2 = new JPanel(new FlowLayout());
    panelInf2.add(inf);
    

    minValue = new NumberField();
    // Values are shown in the dialog's 6-digit print format from GarverenGUIUtils.
    minValue.setText(GarverenGUIUtils.printDouble(initMin,
					       Integer.parseInt("6")));
    minValue.setHorizontalAlignment(JTextField.RIGHT);
    JLabel minValueLabel = new JLabel(GarverenGUIConstants.get("Minimum_value") + " : ");

    JPanel minValuePanel = new JPanel(new FlowLayout());
    minValuePanel.add(minValueLabel);
    minValuePanel.add(minValue); 
    
    maxValue = new NumberField();
    maxValue.setText(GarverenGUIUtils.printDouble(initMax,
					       Integer.parseInt("6")));
    
    maxValue.setHorizontalAlignment(JTextField.RIGHT);
    JLabel  maxValueLabel = new JLabel(GarverenGUIConstants.get("Maximum_value")  + " : ");

    JPanel maxValuePanel = new JPanel(new FlowLayout());
    maxValuePanel.add(maxValueLabel);
    maxValuePanel.add(maxValue); 
    stepValue = new NumberField();
    stepValue.setText(GarverenGUIUtils.printDouble(initStep,
					  Integer.parseInt("6")));
    stepValue.setHorizontalAlignment(JTextField.RIGHT);
    JLabel  stepValueLabel = new JLabel(GarverenGUIConstants.get("Step_size")  + " : ");

    JPanel stepValuePanel = new JPanel(new FlowLayout());
    stepValuePanel.add(stepValueLabel);
    stepValuePanel.add(stepValue); 

    ButtonGroup group = new ButtonGroup();

    stepRadio =
      new JRadioButton(GarverenGUIConstants.get("Step_size")+ " : ");
    maxRadio =
      new JRadioButton(GarverenGUIConstants.get("Maximum_value") + " : ");


    // Step and maximum are alternative inputs: each radio enables its own field and disables the
    // other, so the disabled field is ignored on Apply.
    stepRadio.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  maxValue.setEnabled(false);
	  stepValue.setEnabled(true);
	}
      });

    maxRadio.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  maxValue.setEnabled(true);
	  stepValue.setEnabled(false);
	}
      });

    // Step mode is the default, so the maximum field starts disabled.
    stepRadio.setSelected(true);
    maxRadio.setSelected(false);
    maxValue.setEnabled(false);
    
    group.add(stepRadio);
    group.add(maxRadio);
    
    JPanel maxRadioPanel = new JPanel(new FlowLayout());
    maxRadioPanel.add(maxRadio);
    maxRadioPanel.add(maxValue);

    JPanel stepRadioPanel = new JPanel(new FlowLayout());
    stepRadioPanel.add(stepRadio);
    stepRadioPanel.add(stepValue);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.5;

    // Three-row grid: minimum label and field, step radio and field, maximum radio and field.
    int tableRow = 0;
    JPanel minmaxPanel = new JPanel(new GridBagLayout());
    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(minValueLabel, constraints);
    
    constraints.gridx = 1;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(minValue, constraints);
    tableRow++;
    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(stepRadio, constraints);

    constraints.gridx = 1;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(stepValue, constraints);

    tableRow++;
    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(maxRadio, constraints);

    constraints.gridx = 1;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    minmaxPanel.add(maxValue, constraints);

    // Tab rows: state count across two columns, then the optional samples row, then the two
    // infinity boxes side by side, then the min/step/max grid.
    tableRow = 0;
    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 2;
    numbersPanel.add(numberOfStatesPanel, constraints);
    tableRow ++;

    if(samplesPerIntervalPanel != null) {
      constraints.gridx = 0;
      constraints.gridy = tableRow;
      constraints.gridwidth = 2;
      numbersPanel.add(samplesPerIntervalPanel,constraints);
      tableRow++;
    }
      
      
    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    numbersPanel.add(panelInf1, constraints);
    constraints.gridx = 1;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    numbersPanel.add(panelInf2, constraints);
    tableRow++;

    constraints.gridx = 0;
    constraints.gridy = tableRow;
    constraints.gridwidth = 1;
    numbersPanel.add(minmaxPanel,constraints);


    tmp.add(numbersPanel);
    tmp.add(getNumberButtonPanel(), "South");
    return tmp;
  }

  /**
   * Writes ns evenly spaced values starting at minStateVal. Numbered nodes get ns values at
   * indices 0 to ns-1; interval nodes get ns+1 boundaries at 0 to ns. Each node is resized to ns
   * before its values are written. Only the branch matching the node's class runs.
   */
  protected void stepCreateStates(COM.garveren.HAPI.Node apiNode, int ns, double step, double minStateVal,
                                  boolean minInf, boolean plusInf) 
    throws ExceptionGarveren {

    int state;
    double stateVal;
    if(apiNode instanceof NumberedDCNode){
      NumberedDCNode numberedApiNode = (NumberedDCNode)apiNode;
      numberedApiNode.setNumberOfStates(ns);
      state = 1;

      // With minInf, index 0 becomes -infinity and the minimum moves to index 1, leaving one fewer
      // slot for finite values.
      if( minInf ) {
        numberedApiNode.setStateValue(0,-Domain.INFINITY());
        numberedApiNode.setStateValue(state++,minStateVal);
      }
      else {
        numberedApiNode.setStateValue(state -1, minStateVal);
      }

      stateVal = minStateVal + step;
      // Example: ns=5, min 0, step 2 gives 0, 2, 4, 6, 8; with both infinities it gives -inf, 0,
      // 2, 4, inf, because the last slot is overwritten below.
      for(; state < ns; ++state) {
	numberedApiNode.setStateValue(state, stateVal);
	stateVal = stateVal + step;
      }
      // plusInf replaces the last generated value rather than adding a state.
      if( plusInf ) {
        numberedApiNode.setStateValue(ns - 1,Domain.INFINITY());
      }
    }
    if(apiNode instanceof NumberedDDNode) {
      NumberedDDNode numberedApiNode = (NumberedDDNode)apiNode;
      numberedApiNode.setNumberOfStates(ns);
      state = 1;

      if( minInf ) {
        numberedApiNode.setStateValue(0,-Domain.INFINITY());
        numberedApiNode.setStateValue(state++,minStateVal);
      }
      else {
        numberedApiNode.setStateValue(state -1, minStateVal);
      }

      stateVal = minStateVal + step;
      for(; state < ns; ++state) {
	numberedApiNode.setStateValue(state, stateVal);
	stateVal = stateVal + step;
      }
      if( plusInf ) {
        numberedApiNode.setStateValue(ns - 1,Domain.INFINITY());
      }
    }

    // Interval nodes write boundaries up to index ns, so the loop runs while state <= ns. Example:
    // ns=3, min 0, step 1 gives 0, 1, 2, 3.
    if(apiNode instanceof IntervalDCNode){
      IntervalDCNode intervalApiNode = (IntervalDCNode)apiNode;
      intervalApiNode.setNumberOfStates(ns);
      state = 1;

      if( minInf ) {
        intervalApiNode.setStateValue(0,-Domain.INFINITY());
        intervalApiNode.setStateValue(state++,minStateVal);
      }
      else {
        intervalApiNode.setStateValue(state -1, minStateVal);
      }

      stateVal = minStateVal + step;
      for(; state <= ns; ++state) {
	// Each boundary is round-tripped through the 6-digit text format before it is stored, and the
	// rounded value is the base for the next sum, so repeated additions of the step do not carry
	// extra float digits into stored boundaries.
	stateVal = GarverenGUIUtils.parseDouble(GarverenGUIUtils.printDouble(stateVal, Integer.parseInt("6")));
	intervalApiNode.setStateValue(state, stateVal);
	stateVal = stateVal + step;

      }
      if( plusInf ) {
        // For interval nodes the top boundary, index ns, becomes +infinity.
        intervalApiNode.setStateValue(ns,Domain.INFINITY());
      }
    }
    if(apiNode instanceof IntervalDDNode) {
      IntervalDDNode intervalApiNode = (IntervalDDNode)apiNode;
      intervalApiNode.setNumberOfStates(ns);
      state = 1;

      if( minInf ) {
        intervalApiNode.setStateValue(0,-Domain.INFINITY());
        intervalApiNode.setStateValue(state++,minStateVal);
      }
      else {
        intervalApiNode.setStateValue(state -1, minStateVal);
      }

      stateVal = minStateVal + step;
      for(; state <= ns; ++state) {
	intervalApiNode.setStateValue(state, stateVal);
	stateVal = stateVal + step;
      }
      if( plusInf ) {
        intervalApiNode.setStateValue(ns,Domain.INFINITY());
      }
    }
  }

  /**
   * Derives a step from the maximum and delegates to stepCreateStates. The gap count is the number
   * of finite values minus one.
   */
  protected void maxCreateStates(COM.garveren.HAPI.Node apiNode, int ns, double minStateVal, double maxStateVal,
                                 boolean minInf, boolean plusInf) 
    throws ExceptionGarveren {
    
    double step = 0.0; 

    // When the maximum does not exceed the minimum, both are ignored and the states become 0, 1, 2
    // and so on.
    if(maxStateVal <= minStateVal) {
      minStateVal = 0;
      step = 1.0;
    }
    else {
      int nofInfinities = 0;
      if( plusInf ) nofInfinities++;
      if( minInf ) nofInfinities++;
      if(apiNode instanceof NumberedDCNode || apiNode instanceof NumberedDDNode ) {
        // Numbered: ns minus infinities finite values span one fewer gap. Example: ns=5, min 0,
        // max 8, both infinities gives 8/2 = 4 and -inf, 0, 4, 8, inf.
        step = (maxStateVal - minStateVal)/(ns - nofInfinities - 1);
      }
      else {
        // Interval: ns+1 boundaries minus infinities span ns minus infinities gaps. Example: ns=4,
        // min 0, max 8, no infinities gives step 2 and 0, 2, 4, 6, 8.
        step = (maxStateVal - minStateVal)/(ns - nofInfinities);
      }
    }
    stepCreateStates(apiNode, ns, step, minStateVal, minInf, plusInf); 
  }
  
  /**
   * Apply for the number tab; it writes directly to the node's live API node rather than the
   * clone.
   */
  private JPanel getNumberButtonPanel(){
    JPanel tempPanel = new JPanel(new FlowLayout());
    JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
    apply.setToolTipText(GarverenGUIConstants.get("str_apply_setting_to_node") + " " + node.getName());
    apply.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          try {
            COM.garveren.HAPI.Node theApiNode = node.getAPINode();
            try{
          // Set the samples per interval number
              if( theApiNode.getModel() != null ) {
                int nofSamplesPerInterval = 20;
                nofSamplesPerInterval = ((Integer)samplesPerInterval.getValue()).intValue();
                theApiNode.getModel().setNumberOfSamplesPerInterval(nofSamplesPerInterval);
              }
            }
            catch( ExceptionGarveren exception) {
              exception.printStackTrace();
              new GarverenGUIError(exception.getMessage());
            }
            Number ns = (Number)numStates.getValue();
            int state = 0;
            int theSize = ns.intValue();

            // The mode radios share a group, so exactly one of the two generators runs.
            if(stepRadio.isSelected()) {
              stepCreateStates(theApiNode,(int)theSize, stepValue.getNumber(), 
                               minValue.getNumber(), minusInf.isSelected(), inf.isSelected());
            }
            if(maxRadio.isSelected()) {
              maxCreateStates(theApiNode,(int)theSize, minValue.getNumber(),
                              maxValue.getNumber(), minusInf.isSelected(), inf.isSelected());
            }
            // After new states are written, the node's table and its children's tables are
            // rebuilt, and the network is flagged unsaved and uncompiled.
            node.updateTable(true);
            node.updateChildTables();
            networkPanel.containsUnsavedChanges(true);
            networkPanel.containsUncompiledChanges(true);
          }
          catch(Exception exception){
            new GarverenGUIError(exception);
            exception.printStackTrace();
          }
        }
      });
    tempPanel.add(apply);
    return tempPanel;
  }

  /**
   * Copies state values from origin into the live node after resizing it to origin's count. The
   * cast assumes the live node has the same class as origin; otherwise the resulting exception is
   * reported by the Apply handler.
   */
  protected void copyValues( NumberedDCNode origin ) throws ExceptionGarveren {
    NumberedDCNode target = (NumberedDCNode)this.apiNodeOriginal;
    int nofStates = origin.getNumberOfStates();
    target.setNumberOfStates(nofStates);
    for(int stateI = 0; stateI < nofStates; ++stateI) {
      target.setStateValue(stateI, origin.getStateValue(stateI));
    }
  } // copyValues(NumberedDCNode )
  
  /**
   * Interval nodes have one more boundary than states, so nofStates+1 values are copied.
   */
  protected void copyValues( IntervalDCNode origin ) throws ExceptionGarveren {
    IntervalDCNode target = (IntervalDCNode)this.apiNodeOriginal;
    int nofStates = origin.getNumberOfStates();
    target.setNumberOfStates(nofStates);
    for(int stateI = 0; stateI < nofStates + 1; ++stateI) {
      target.setStateValue(stateI, origin.getStateValue(stateI));
    }
  } // copyValues(IntervalDCNode )
  
  protected void copyValues( NumberedDDNode origin ) throws ExceptionGarveren {
    NumberedDDNode target = (NumberedDDNode)this.apiNodeOriginal;
    int nofStates = origin.getNumberOfStates();
    target.setNumberOfStates(nofStates);
    for(int stateI = 0; stateI < nofStates; ++stateI) {
      target.setStateValue(stateI, origin.getStateValue(stateI));
    }
  } // copyValues(NumberedDDNode )
  
  protected void copyValues( IntervalDDNode origin ) throws ExceptionGarveren {
    IntervalDDNode target = (IntervalDDNode)this.apiNodeOriginal;
    int nofStates = origin.getNumberOfStates();
    target.setNumberOfStates(nofStates);
    for(int stateI = 0; stateI < nofStates + 1; ++stateI) {
      target.setStateValue(stateI, origin.getStateValue(stateI));
    }
  } // copyValues(IntervalDDNode )
  
  /**
   * Resizes the live node to origin's count and copies each state label in order.
   */
  protected void copyLabels( COM.garveren.HAPI.DiscreteNode origin ) throws ExceptionGarveren {
    COM.garveren.HAPI.DiscreteNode target = (COM.garveren.HAPI.DiscreteNode)this.apiNodeOriginal;
    int nofStates = origin.getNumberOfStates();
    target.setNumberOfStates(nofStates);
    for(int stateI = 0; stateI < nofStates; ++stateI) {
      target.setStateLabel(stateI, origin.getStateLabel(stateI));
    }
  } // copyLabels(DiscreteNode )
  
  /**
   * Replaces each state label of the live node with the label GarverenGUIUtils derives for that
   * state. Nodes that are not discrete are left unchanged.
   */
  protected void values2Labels() throws ExceptionGarveren {
    if(apiNodeOriginal instanceof COM.garveren.HAPI.DiscreteNode ) {
      COM.garveren.HAPI.DiscreteNode target = (COM.garveren.HAPI.DiscreteNode)this.apiNodeOriginal;
      int nofStates = target.getNumberOfStates();
      String nodeStatesAttribute =
        target.getAttribute("HR_Node_states");
      // The attribute is set to "states" only while the labels are generated and is then restored
      // to its prior value.
      target.setAttribute("HR_Node_states","states");
    
      for(int stateI = 0; stateI < nofStates; ++stateI) {
        target.setStateLabel(stateI, 
                             GarverenGUIUtils.getNodeStateLabel(target,stateI));
      }
      target.setAttribute("HR_Node_states",nodeStatesAttribute);
    } 
  } // values2Labels()
  
  /**
   * Apply for the General tab. It runs whichever modes are selected, then refreshes tables and
   * flags the network; any exception is shown as an error.
   */
  private JPanel getGeneralButtonPanel(){
    JPanel tempPanel = new JPanel(new FlowLayout());
    JButton apply = new JButton(GarverenGUIConstants.get("apply_button"));
    apply.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          try {
            if( copy.isSelected() ) {
              // copy states from another variable
              GarverenAnalysisDialog.NodeWrapper typeR =
                (GarverenAnalysisDialog.NodeWrapper)theCopyNode.getSelectedItem();
              COM.garveren.HAPI.Node origin = null;
              // With no combo selection, origin stays null, every instanceof test below fails, and
              // nothing is copied.
              if( typeR != null ) {
                origin = typeR.node;
              }
              
              // Labels are copied first for any discrete origin; numbered and interval origins
              // then also get their values copied.
              if(origin instanceof COM.garveren.HAPI.DiscreteNode ) {
                copyLabels((COM.garveren.HAPI.DiscreteNode)origin);
              }
              if(origin instanceof NumberedDCNode ) {
                copyValues((NumberedDCNode)origin);
              }
              if(origin instanceof IntervalDCNode ) {
                copyValues((IntervalDCNode)origin);
              }
              if(origin instanceof NumberedDDNode ) {
                copyValues((NumberedDDNode)origin);
              }
              if(origin instanceof IntervalDDNode ) {
                copyValues((IntervalDDNode)origin);
              }
            }
            // Builds one state per unordered pair of parent states on the cloned node, using its
            // first two parents.
            if(pair.isSelected() ) { 
              // Unordered pair of parent states
              COM.garveren.HAPI.DiscreteChanceNode target = (COM.garveren.HAPI.DiscreteChanceNode)NodeStatesGeneratorPanel.this.apiNode;
              COM.garveren.HAPI.DiscreteChanceNode p0 =
                (COM.garveren.HAPI.DiscreteChanceNode)NodeStatesGeneratorPanel.this.apiNode.getParents().get(0);
              COM.garveren.HAPI.DiscreteChanceNode p1 =
                (COM.garveren.HAPI.DiscreteChanceNode)NodeStatesGeneratorPanel.this.apiNode.getParents().get(1);
              int nofParentStates = p0.getNumberOfStates();
              int nofStates = 0;
              // The count is the triangular number 1+2+...+n. Example: a parent with 3 states
              // gives 6 states, labelled (a, a), (a, b), (a, c), (b, b), (b, c), (c, c), where i
              // comes from the first parent and j >= i from the second.
              for(int l = 1; l <= nofParentStates; ++l) nofStates = nofStates + l;
              target.setNumberOfStates(nofStates);
              String lab;
              int ns = 0;
              for(int i = 0; i < nofParentStates; ++i) {
                for(int j = i; j < nofParentStates; ++j) {
                  lab = "(" + GarverenGUIUtils.getNodeStateLabel(p0, i);
                  lab = lab + ", " + GarverenGUIUtils.getNodeStateLabel(p1,j);
                  lab = lab + ")";
                  target.setStateLabel(ns,lab);
                  ++ns;          
                }
              }
            }
            if(labels.isSelected()) {
              values2Labels();
            }
            if(cartesian.isSelected()) {
              System.err.println("");
            }
            node.updateTable(true);
            node.updateChildTables();
            networkPanel.containsUnsavedChanges(true);
            networkPanel.containsUncompiledChanges(true);
          }
          catch(Exception exception){
            new GarverenGUIError(exception);
            exception.printStackTrace();
          }
        }
      });
    tempPanel.add(apply);
    return tempPanel;
  }

  /**
   * True only when both nodes are of the same kind and have the same state count: labelled or
   * boolean nodes compare labels, and numbered nodes compare labels and then exact values. Any
   * mixed-kind pair returns false.
   */
  protected boolean equal(COM.garveren.HAPI.DiscreteChanceNode n1, COM.garveren.HAPI.DiscreteChanceNode n2) 
    throws ExceptionGarveren {

    int nofStates = n1.getNumberOfStates();
    
    // A differing state count fails at once, before any label or value is read.
    if(n2.getNumberOfStates() != nofStates ) return false;
    
    if( (n1 instanceof LabelledDCNode && n2 instanceof LabelledDCNode ) ||
        (n1 instanceof BooleanDCNode && n2 instanceof BooleanDCNode ) ) {
      for(int stateI = 0; stateI < nofStates; ++stateI) {
        if( !n1.getStateLabel(stateI).equals(n2.getStateLabel(stateI)) ) return false;
      }
      return true;
    }

    if( n1 instanceof NumberedDCNode && n2 instanceof NumberedDCNode ) {
      for(int stateI = 0; stateI < nofStates; ++stateI) {
        if( !n1.getStateLabel(stateI).equals(n2.getStateLabel(stateI)) ) return false;
      }
      NumberedDCNode nd1 = (NumberedDCNode)n1;
      NumberedDCNode nd2 = (NumberedDCNode)n2;
      for(int stateI = 0; stateI < nofStates ; ++stateI) {
        if( nd1.getStateValue(stateI) != nd2.getStateValue(stateI) ) return false;
      }
      return true;
    }

    if( n1 instanceof IntervalDCNode && n2 instanceof IntervalDCNode ) {
      // For interval nodes, labels and values are compared over nofStates+1 indices, matching the
      // boundary count.
      for(int stateI = 0; stateI < nofStates + 1 ; ++stateI) {
        if( !n1.getStateLabel(stateI).equals(n2.getStateLabel(stateI)) ) return false;
      }
      IntervalDCNode nd1 = (IntervalDCNode)n1;
      IntervalDCNode nd2 = (IntervalDCNode)n2;
      for(int stateI = 0; stateI < nofStates + 1; ++stateI) {
        if( nd1.getStateValue(stateI) != nd2.getStateValue(stateI) ) return false;
      }
      return true;
    }
    return false;
  } // equal(DiscreteChanceNode n1, DiscreteChanceNode n2)
  
  /**
   * True only for a node with exactly two parents that are equal by equal(); a library exception
   * yields false.
   */
  protected boolean twoEqualParents() {
    try {
      COM.garveren.HAPI.Node n = node.getAPINode();
      int nofParents = n.getParents().size();
      if( nofParents != 2 ) return false;
      return 
        equal((COM.garveren.HAPI.DiscreteChanceNode)n.getParents().get(0),
              (COM.garveren.HAPI.DiscreteChanceNode)n.getParents().get(1));
    }
    catch (ExceptionGarveren exception) {
      return false;
    }
  } // twoEqualParents()


} // class NodeStatesGeneratorPanel
