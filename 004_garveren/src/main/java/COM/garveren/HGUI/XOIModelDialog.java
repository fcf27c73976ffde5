/*
 * Lets the user derive a total-loss distribution from an exposure node, a boolean occurrence node
 * and an interval impact node, either by sampling or by convolution. On the sampling tab, Sample
 * stores a sorted list of sampled losses in sampledValues, and Fit bins those samples into a
 * temporary node in a fresh Domain and shows its beliefs. On the convolution tab, Convolute bins
 * totalImpact, a node in the dialog's own domain, and fills totalImpactTable. Import can fill that
 * table from a file instead, and Fit coarsens the table by percentiles or uniformly. The Fit and
 * Export buttons stay disabled until their tab's data exist. OK and Cancel delete the dialog's
 * domain and totalImpactDist before closing.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XOIModelDialog extends GarverenAnalysisDialog{
  JPanel totalImpactPanel;
  JPanel lossPanel;
  JScrollPane lossScroll;
  TotalImpactDistribution totalImpactDist;
  /**
   * The three input nodes; with the exposure selector shown, xNode and iNode can trade places at
   * run time, so every panel and computation reads these fields afresh.
   */
  COM.garveren.HAPI.DiscreteChanceNode xNode = null;
  BooleanDCNode oNode = null;
  IntervalDCNode iNode = null;
  JButton ok, cancel, help, sample, fit, export, convolute;
  JButton fit_C, export_C, import_C;
  JRadioButton uniformRBMCMC, xoiRBMCMC;
  JRadioButton uniformRBC, xoiRBC;
  /**
   * Set only by the interval-exposure constructor, and read by createContent to decide whether the
   * exposure selector is built, so it must be set before createContent runs.
   */
  boolean enableSelection = false;
  JLabel statesLabelMCMC = null;
  JSpinner numIntervalsMCMC = null;
  JSpinner numSamples = null;
  private static final int NUM_INTS_INITIAL_MCMC = 12;
  private static final int NUM_SAMPLES_INITIAL = 100000;
  /**
   * Null until Sample runs; afterwards sorted ascending, which the sample discretizations rely on
   * to read the minimum, maximum and percentiles by index.
   */
  Vector<Double> sampledValues = null;
  NumberField minValue, maxValue;
  private static final int NUM_INTS_INITIAL_C = 12;
  private static final int NUM_STATES_INITIAL = 10000;
  JLabel statesLabelC = null;
  JSpinner numStates = null;
  JSpinner numIntervalsC = null;
  /**
   * Private domain owned by the dialog; it holds totalImpact, whose bins are rebuilt on every
   * Convolute or Import, and it is deleted by OK or Cancel.
   */
  Domain domain;
  IntervalDCNode totalImpact;
  Table totalImpactTable;
  /**
   * Tolerance used by sumFromBelow and sumFromAbove to treat a cumulative mass as landing exactly
   * on the end of a table entry rather than inside it.
   */
  double threshold = 1e-10;
  JPanel exposurePanel, impactPanel;
  JScrollPane exposureScroll, impactScroll;
  JComboBox exposureVar;

  /**
   * Shared setup: stores the nodes and creates the private domain with its totalImpact node, but
   * builds no content, so each public constructor can finish its own setup before calling
   * createContent.
   */
  protected XOIModelDialog(GarverenNetworkFrame projectFrame, COM.garveren.HAPI.DiscreteChanceNode exposureNode,
			   BooleanDCNode occurrenceNode, IntervalDCNode impactNode)
    throws ExceptionGarveren
  {
    super(projectFrame, GarverenGUIConstants.get("MENU_NETWORK_XOIModel"), true);
    xNode = exposureNode;
    oNode = occurrenceNode;
    iNode = impactNode;
    domain = new Domain();
    totalImpact = new IntervalDCNode(domain);
    setResizable(true);
    minimum = new Dimension(750, 400);
  }

  public XOIModelDialog(GarverenNetworkFrame projectFrame, NumberedDCNode exposureNode,
			BooleanDCNode occurrenceNode, IntervalDCNode impactNode)
    throws ExceptionGarveren
  {
    this(projectFrame, (COM.garveren.HAPI.DiscreteChanceNode) exposureNode, occurrenceNode, impactNode);
    // totalImpactDist is created only for a numbered exposure; the interval constructor leaves it
    // null, which is why OK and Cancel test it before deleting.
    totalImpactDist = new TotalImpactDistribution(exposureNode, oNode, iNode);
    // A failure while building the panels is reported in an error window and the dialog is
    // disposed instead of the exception reaching the caller.
    try {
      setContentPane(createContent());
    } catch(ExceptionGarveren e){
      GarverenGUIError error = new GarverenGUIError(e.getMessage());
      dispose();
    }
  }
  
  public XOIModelDialog(GarverenNetworkFrame projectFrame, IntervalDCNode exposureNode,
			BooleanDCNode occurrenceNode, IntervalDCNode impactNode)
    throws ExceptionGarveren
  {
    this(projectFrame, (COM.garveren.HAPI.DiscreteChanceNode) exposureNode, occurrenceNode, impactNode);
    // Must come before createContent, which reads this flag to add the exposure selector.
    enableSelection = true;
    try {
      setContentPane(createContent());
    } catch(ExceptionGarveren e){
      GarverenGUIError error = new GarverenGUIError(e.getMessage());
      dispose();
    }
  }

 /**
  * Builds a horizontal split: on the left, exposure over impact, with occurrence (and the selector
  * when enabled) below; on the right, the loss display above the two configuration tabs, and the
  * OK/Cancel/Help row at the bottom. exposurePanel, impactPanel and their scroll panes are kept in
  * fields so the selector can swap their contents and titles later.
  */
 protected JPanel createContent() throws ExceptionGarveren {
   JPanel mainPanel = new JPanel(new BorderLayout());
   exposurePanel = new JPanel(new BorderLayout());
   impactPanel = new JPanel(new BorderLayout());
   exposurePanel.add(getExposurePanel());
   impactPanel.add(getImpactPanel());
   exposureScroll = new JScrollPane(exposurePanel);
   JScrollPane occurrenceScroll = new JScrollPane(getOccurrencePanel());
   impactScroll = new JScrollPane(impactPanel);
   exposureScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_exposure_dist") + GarverenGUIUtils.getNodeTitle(xNode)));
   impactScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_impact_dist") + GarverenGUIUtils.getNodeTitle(iNode)));
   occurrenceScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_occurrence_dist") + GarverenGUIUtils.getNodeTitle(oNode)));

   JSplitPane oldPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, exposureScroll, impactScroll);
   oldPane.setResizeWeight(0.5);
   JPanel selectionPanel = new JPanel(new BorderLayout());
   selectionPanel.add(oldPane);
   if(enableSelection){
     JPanel exposureSelect = getExposureVarPanel();
     exposureSelect.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Exposure_Variable")));
     JPanel buttonSpace = new JPanel(new BorderLayout());
     buttonSpace.add(exposureSelect, BorderLayout.NORTH);
     buttonSpace.add(occurrenceScroll);
     selectionPanel.add(buttonSpace, BorderLayout.SOUTH);
   } else {
     selectionPanel.add(occurrenceScroll, BorderLayout.SOUTH);
   }
   lossPanel = new JPanel();
   lossScroll = new JScrollPane(lossPanel);
   // This placeholder title is replaced once Convolute or Fit puts a distribution into lossPanel.
   lossScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("No_distribution_computed")));

   JPanel newConfigPanel = new JPanel(new BorderLayout());
   newConfigPanel.add(getConfigPanel());
   JPanel lossPanelTemp = new JPanel(new BorderLayout());
   lossPanelTemp.add(lossScroll);
   lossPanelTemp.add(newConfigPanel, BorderLayout.SOUTH);
   JSplitPane bigPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectionPanel, lossPanelTemp);
   bigPane.setResizeWeight(0.5);
   bigPane.setDividerLocation(350);
   mainPanel.add(bigPane);
   mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
   pack();
   return mainPanel;
 }

  /**
   * Offers the two interval nodes as exposure candidates. Choosing the other entry swaps the
   * roles: the chosen node becomes xNode and the previous exposure becomes iNode, so alternating
   * selections keep swapping back and forth. Both casts hold because this panel is built only when
   * the exposure is an IntervalDCNode.
   */
  private JPanel getExposureVarPanel() throws ExceptionGarveren {
    JPanel panel = new JPanel(new BorderLayout());
    DefaultComboBoxModel m = new DefaultComboBoxModel();
    m.addElement(new DiscreteEvidenceListItem(xNode));
    m.addElement(new DiscreteEvidenceListItem(iNode));
    exposureVar = new JComboBox(m);
    panel.add(exposureVar);
    // The initial selection is made before the listener is attached, so it does not trigger a
    // swap.
    exposureVar.setSelectedIndex(0);
    
    exposureVar.addItemListener(new ItemListener() {
	public void itemStateChanged(ItemEvent e) {
	  if (e.getStateChange() == ItemEvent.SELECTED) {
	    try {
	      COM.garveren.HAPI.DiscreteChanceNode n = (COM.garveren.HAPI.DiscreteChanceNode) ((EvidenceListItem)
								 exposureVar.getSelectedItem()).getNode();
	      iNode = (IntervalDCNode) xNode;
	      xNode = n;
	      // Each panel is emptied and refilled with a fresh DistributionPanel of its new node;
	      // revalidate and repaint after both steps make Swing lay out and draw the replaced
	      // content.
	      impactPanel.removeAll();
	      impactPanel.revalidate();
	      impactPanel.repaint();
	      impactPanel.add(getImpactPanel());
	      impactPanel.revalidate();
	      impactPanel.repaint();
	      exposurePanel.removeAll();
	      exposurePanel.revalidate();
	      exposurePanel.repaint();
	      exposurePanel.add(getExposurePanel());
	      exposurePanel.revalidate();
	      exposurePanel.repaint();
	      // The titles are rebuilt as well, since they name the node each panel now shows.
	      exposureScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_exposure_dist") + GarverenGUIUtils.getNodeTitle(xNode)));
	      impactScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_impact_dist") + GarverenGUIUtils.getNodeTitle(iNode)));
	    } catch(ExceptionGarveren h){
	      GarverenGUIError error = new GarverenGUIError(h.getMessage());
	    }
	  }
	}
    });
    return panel;
  }

  /**
   * The spinners are built from int arguments, so their models hold Integer values and these casts
   * succeed.
   */
  private int getNumberOfSamples(){
    return ((Integer) numSamples.getValue()).intValue();
  }
  
  private int getInitialNumberOfStates(){
    return ((Integer) numStates.getValue()).intValue();
  }

  private double getMinValue(){
    return minValue.getNumber();
  }

  private double getMaxValue(){
    return maxValue.getNumber();
  }

  private int getNumberOfStatesMCMC(){
    return ((Integer) numIntervalsMCMC.getValue()).intValue();
  }

  private int getNumberOfStatesC(){
    return ((Integer) numIntervalsC.getValue()).intValue();
  }
  
  private JTabbedPane tabs = null;
  /**
   * Tab positions follow the order in which getConfigPanel adds the tabs: sampling first,
   * convolution second.
   */
  private int mcmcIndex = 0;
  private int convIndex = 1;
  
  private JPanel getConfigPanel(){
    JPanel panel = new JPanel(new BorderLayout());
    tabs = new JTabbedPane();
    tabs.add(getMCMCConfigPanel(), GarverenGUIConstants.get("MCMC"));
    tabs.add(getConvConfigPanel(), GarverenGUIConstants.get("Convolution"));
    tabs.addChangeListener(new ChangeListener(){
	public void stateChanged(ChangeEvent e){
	}
      });
    panel.add(tabs);
    return panel;
  }

  /**
   * Dispatches on the runtime node type; any other kind of node yields -1.
   */
  private double getMean(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
    if(n instanceof IntervalDCNode){
      return getMean((IntervalDCNode) n);
    } else if(n instanceof NumberedDCNode){
      return getMean((NumberedDCNode) n);
    }
    return -1;
  }
  
  /**
   * Expected value of the state values weighted by beliefs; values 1 and 2 with beliefs 0.25 and
   * 0.75 give 1.75.
   */
  private double getMean(NumberedDCNode n) throws ExceptionGarveren {
    double result = 0.0;
    int numStates = n.getNumberOfStates();
    for(int i = 0; i < numStates; i++) {
      result += n.getStateValue(i) * n.getBelief(i);
    }
    return result;
  }
  
  private double getMean(IntervalDCNode n) throws ExceptionGarveren {
    double result = 0.0;
    int numStates = n.getNumberOfStates();
    for(int i = 0; i < numStates; i++){
      result += (n.getStateValue(i+1) - n.getStateValue(i))/2.0*n.getBelief(i);
    }
    return result;
  }
  
  /**
   * Dispatches like getMean and likewise returns -1 for other node types.
   */
  private double getVariance(COM.garveren.HAPI.Node n, double mean) throws ExceptionGarveren {
    if(n instanceof IntervalDCNode){
      return getVariance((IntervalDCNode) n, mean);
    } else if(n instanceof NumberedDCNode){
      return getVariance((NumberedDCNode) n, mean);
    }
    return -1;
  }
  
  /**
   * Belief-weighted squared deviation from the given mean; values 1 and 2 with beliefs 0.25 and
   * 0.75 and mean 1.75 give 0.25*0.5625 + 0.75*0.0625 = 0.1875.
   */
  private double getVariance(NumberedDCNode n, double mean) throws ExceptionGarveren {
    double result = 0.0;
    int numStates = n.getNumberOfStates();
    for(int i = 0; i < numStates; i++){
      result += n.getBelief(i)*Math.pow(n.getStateValue(i) - mean, 2);
    }
    return result;
  }

  private double getVariance(IntervalDCNode n, double mean) throws ExceptionGarveren {
    double result = 0.0;
    double integral = 0.0;
    int numStates = n.getNumberOfStates();
    for(int i = 0; i < numStates; i++){
      double width = (n.getStateValue(i+1) - n.getStateValue(i))+n.getStateValue(i);
      result += n.getBelief(i)*Math.pow(width-mean,2);
    }
    return result;
  }

  /**
   * Builds the convolution tab: the Bins spinner (default 10000, range 2 to 1,000,000, step 100),
   * the Min loss field (default 0), the Max loss field, the discretization choice for Fit, and its
   * buttons.
   */
  private JPanel getConvConfigPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JLabel labelC = new JLabel(GarverenGUIConstants.get("Bins") + " : ");
    numStates = new JSpinner(new SpinnerNumberModel(NUM_STATES_INITIAL, 2, 1000000, 100));
    numStates.addChangeListener(new ChangeListener(){
	public void stateChanged(ChangeEvent e){
	}
      });

    JLabel minLabel = new JLabel(GarverenGUIConstants.get("Min_loss") +  " : ");
    JLabel maxLabel = new JLabel(GarverenGUIConstants.get("Max_loss") +  " : ");
    minValue = new NumberField(new Double(0.0));
    minValue.setHorizontalAlignment(SwingConstants.RIGHT);
    // Fallback used when any node query below throws.
    double maxDefault = 1000.0;
    try{
      // Any GARVEREN exception in this block leaves maxDefault at 1000.
      double oProbNonZero = oNode.getBelief(1);
      double impactMean = 1.0;
      double impactVar = 1.0;
      impactMean = getMean(iNode);
      impactVar = getVariance(iNode, impactMean);
      double maxExposure = 1.0;
      // An interval node has one more boundary than states, so its top boundary is at index
      // numberOfStates; a numbered node's largest value is the last state, at numberOfStates-1.
      if(xNode instanceof IntervalDCNode){
	maxExposure = ((IntervalDCNode) xNode).getStateValue(xNode.getNumberOfStates());
      } else if(xNode instanceof NumberedDCNode){
	maxExposure = ((NumberedDCNode) xNode).getStateValue(xNode.getNumberOfStates()-1);
      }
      double maxImpact = iNode.getStateValue(iNode.getNumberOfStates());
      // An open top impact interval is replaced by 1.1 times its lower boundary; an exposure top
      // of 50 and impact boundaries ending 200, infinity give a default maximum of 50*220 = 11000.
      if(maxImpact == Domain.INFINITY()){
	maxImpact = 1.1*iNode.getStateValue(iNode.getNumberOfStates()-1);
      }
      maxDefault = maxExposure*maxImpact;
    } catch(ExceptionGarveren he){
      //do nothing
    }
    maxValue = new NumberField();
    maxValue.setText("" + GarverenGUIUtils.printDouble(maxDefault, 2));
    maxValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    JPanel ntPanel = new JPanel(new FlowLayout());
    JPanel spacePanel = new JPanel(new FlowLayout());
    ntPanel = new JPanel(new FlowLayout());
    ntPanel.add(labelC);
    ntPanel.add(numStates);
    ntPanel.add(minLabel);
    ntPanel.add(minValue);
    ntPanel.add(maxLabel);
    ntPanel.add(maxValue);
    statesLabelC = new JLabel(GarverenGUIConstants.get("States") + " : ");
    // State count for uniform fitting: default 12, range 2 to 1000; percentile fitting ignores it.
    numIntervalsC = new JSpinner(new SpinnerNumberModel(NUM_INTS_INITIAL_C, 2, 1000, 1));
    ButtonGroup mcmcRG = new ButtonGroup();
    xoiRBC = new JRadioButton(GarverenGUIConstants.get("Percentile_Discretization"));
    // Percentile fitting always makes a fixed 12-state layout, so it greys out the state-count
    // controls, and the uniform option enables them again.
    xoiRBC.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  numIntervalsC.setEnabled(false);
	  statesLabelC.setEnabled(false);
	}
      });
    uniformRBC = new JRadioButton(GarverenGUIConstants.get("Uniform_Discretization"));
    uniformRBC.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  numIntervalsC.setEnabled(true);
	  statesLabelC.setEnabled(true);
	}
      });
    
    // setSelected fires no ActionListener, so the disabled state that matches the percentile
    // default is set by hand.
    xoiRBC.setSelected(true);
    uniformRBC.setSelected(false);
    numIntervalsC.setEnabled(false);
    statesLabelC.setEnabled(false);

    mcmcRG.add(xoiRBC);
    mcmcRG.add(uniformRBC);

    JPanel ntPanel1 = new JPanel(new FlowLayout());
    ntPanel1.add(statesLabelC);
    ntPanel1.add(numIntervalsC);
    // Grid rows: the bin and range fields span both columns, then the uniform option beside its
    // state-count control, then the percentile option across both columns.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.5;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    mainPanel.add(ntPanel, c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    mainPanel.add(uniformRBC, c);
    c.gridx = 1;
    c.gridy = 1;
    mainPanel.add(ntPanel1, c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 2;
    mainPanel.add(xoiRBC, c);
    panel.add(mainPanel);
    panel.add(getConvConfigButtonPanel(), BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Builds the sampling tab the same way as the convolution tab: the sample count (default
   * 100,000, range 10,000 to 10,000,000, step 10,000), the state count for uniform fitting, and
   * the percentile or uniform choice.
   */
  private JPanel getMCMCConfigPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JLabel labelmcmc = new JLabel(GarverenGUIConstants.get("Number_of_samples") + " : ");
    numSamples = new JSpinner(new SpinnerNumberModel(NUM_SAMPLES_INITIAL, 10000, 10000000, 10000));
    numSamples.addChangeListener(new ChangeListener(){
	public void stateChanged(ChangeEvent e){
	}
      });
    
    statesLabelMCMC = new JLabel(GarverenGUIConstants.get("States") + " : ");
    numIntervalsMCMC = new JSpinner(new SpinnerNumberModel(NUM_INTS_INITIAL_MCMC, 2, 1000, 1));
    numIntervalsMCMC.addChangeListener(new ChangeListener(){
	public void stateChanged(ChangeEvent e){
	}
      });

    ButtonGroup mcmcRG = new ButtonGroup();

    xoiRBMCMC = new JRadioButton(GarverenGUIConstants.get("Percentile_Discretization"));
    xoiRBMCMC.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  numIntervalsMCMC.setEnabled(false);
	  statesLabelMCMC.setEnabled(false);
	}
      });
    uniformRBMCMC = new JRadioButton(GarverenGUIConstants.get("Uniform_Discretization"));
    uniformRBMCMC.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  numIntervalsMCMC.setEnabled(true);
	  statesLabelMCMC.setEnabled(true);
	}
      });
    
    // As on the convolution tab, the controls are put in the percentile default state by hand,
    // since setSelected triggers no listener.
    xoiRBMCMC.setSelected(true);
    uniformRBMCMC.setSelected(false);
    numIntervalsMCMC.setEnabled(false);
    statesLabelMCMC.setEnabled(false);

    mcmcRG.add(xoiRBMCMC);
    mcmcRG.add(uniformRBMCMC);

    JPanel ntPanel1 = new JPanel(new FlowLayout());
    ntPanel1.add(statesLabelMCMC);
    ntPanel1.add(numIntervalsMCMC);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.5;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    mainPanel.add(labelmcmc, c);
    c.gridx = 1;
    c.gridy = 0;
    mainPanel.add(numSamples, c);
    c.gridx = 0;
    c.gridy = 1;
    mainPanel.add(uniformRBMCMC, c);
    c.gridx = 1;
    c.gridy = 1;
    mainPanel.add(ntPanel1, c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 2;
    mainPanel.add(xoiRBMCMC, c);
    panel.add(mainPanel);
    panel.add(getMCMCConfigButtonPanel(), BorderLayout.SOUTH);
    return panel;
  }

  /**
   * These build a new panel from the current field value each time, so after a swap they show the
   * node now in each role.
   */
  private JPanel getImpactPanel(){
    return new DistributionPanel(iNode);
  }

  private JPanel getExposurePanel(){
    return new DistributionPanel(xNode);
  }

  private JPanel getOccurrencePanel(){
    return new DistributionPanel(oNode);
  }
  
  private JPanel getTotalImpactPanel() {
    JPanel totalImpactPanel = new JPanel(new VerticalFlowLayout());
    totalImpactPanel.setSize(new Dimension(350, 100));
    totalImpactPanel.setBackground(Color.white);
    try {
      totalImpactDist.calculate(false);
    } catch (ExceptionGarveren e) {
      GarverenGUIError err = new GarverenGUIError(e.getMessage());
    }
    DistributionPanel distPanel = new DistributionPanel(totalImpactDist.getNode(),
							totalImpactDist.getValues());
    distPanel.setPrecision(4);
    totalImpactPanel.add(distPanel);
    return totalImpactPanel;
  }
  
  /**
   * This dialog supplies no perform button; its actions are the buttons on the two tabs.
   */
  protected JButton getPerformButton() {
    return null;
  }

/**
 * OK and Cancel both delete the private domain and totalImpactDist. OK disposes only if the
 * deletion succeeds, while Cancel disposes even after a deletion error.
 */
protected JPanel getButtonPanel() {
    JPanel panel = new JPanel(new GridLayout(1, 2));
    JPanel onPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try {
	    if(domain != null) domain.delete();
	    if(totalImpactDist != null) totalImpactDist.delete();
	    dispose();
	  } catch(Exception hugError){
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });
    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try {
	    if(domain != null) domain.delete();
	    if(totalImpactDist != null) totalImpactDist.delete();
	  } catch(Exception hugError){
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
	  dispose();
	}
      });
    cancelPanel.add(ok);
    cancelPanel.add(cancel);
    help = new JButton(GarverenGUIConstants.get("help_button"));
    help.addActionListener(new GarverenAnalysisDialog.HelpListener(GarverenGUIConstants.get("XOI_HELP_PAGE")));
    onPanel.add(help);
    panel.add(onPanel);
    panel.add(cancelPanel);
    return panel;
  }

  /**
   * Scrolls so that the point at fraction offset of the loss panel's preferred height sits
   * mid-viewport; a height of 1000, a viewport of 200 and an offset of 0.3 give a view position of
   * 300 - 100 = 200.
   */
  private void moveTo(double offset){
    int loc = (int) (lossPanel.getPreferredSize().getHeight()*offset - lossScroll.getSize().getHeight()/2);
    lossScroll.getViewport().setViewPosition(new Point(0,loc));
  }

  /**
   * Finds the first index holding the largest value, since ties keep the earlier index, and
   * scrolls to it as a fraction of the array length; [0.1, 0.5, 0.2, 0.2] gives 1/4 = 0.25. A null
   * array is caught with size still 1, so the view goes to the top.
   */
  private void moveToMax(double[] dist){
    double argMax = 0.0;
    double maxValue = 0.0;
    int size = 1;
    try {
      size = dist.length;
      for(int i = 0; i < size; i++){
	if(dist[i] > maxValue){
	  argMax = i;
	  maxValue = dist[i];
	}
      }
    } catch(Exception e){
      e.printStackTrace();
      GarverenGUIError err = new GarverenGUIError(e.getMessage());
    }
    moveTo(argMax/size);
  }
  
  /**
   * Builds the bins of totalImpact from the Bins, Min loss and Max loss fields, then asks GARVEREN
   * for the convolved table. With min 0, max 1000 and 10 bins the boundaries are 0, 100, ..., 900,
   * 1000, infinity.
   */
  private void convolutionAction(ActionEvent e) throws ExceptionGarveren {
    boolean addMinus = false;
    // A negative lowest impact boundary adds a leading state from minus infinity to Min loss,
    // giving numIntervals+2 states; otherwise the first boundary is 0, followed by Min loss when
    // that is non-zero.
    if(iNode.getStateValue(0) < 0.0){
      addMinus = true;
    }
    int numIntervals = getInitialNumberOfStates();
    // Uniform step between Min and Max loss; 0 to 1000 over 10 bins gives 100.
    double totalImpactWidth = (getMaxValue() - getMinValue())/numIntervals;
    if(addMinus){
      totalImpact.setNumberOfStates(numIntervals + 2);
      totalImpact.setStateValue(0, -Domain.INFINITY());
      totalImpact.setStateValue(1, getMinValue());
    } else {
      totalImpact.setNumberOfStates(numIntervals + 1);
      totalImpact.setStateValue(0, 0.0);
      if(getMinValue() != 0.0){
	totalImpact.setStateValue(1, getMinValue());
      }
    } 
    // first and last bound the stretch of boundaries filled by the uniform loop; each fixed
    // leading boundary (minus infinity, or a non-zero minimum after 0) moves first up by one.
    int first = 1;
    int last = numIntervals;
    // With minus infinity in front, the example gives 12 states: boundary 0 is minus infinity, 1
    // is 0, the loop fills 2 to 10 with (j-1)*100, boundary 11 is 1000 and boundary 12 is
    // infinity.
    if(addMinus){
      first++;
      last++;
    }
    if(!addMinus && getMinValue() != 0.0){
      first++;
    }
    for(int j = first; j < last; j++){
      totalImpact.setStateValue(j, (addMinus ? j-1 : j)*totalImpactWidth + getMinValue());
    }
    // Max loss closes the last finite bin, and the final state runs to infinity, so losses above
    // Max loss still have a state.
    totalImpact.setStateValue(last, getMaxValue());
    totalImpact.setStateValue(last+1, Domain.INFINITY());
    int stateSize = totalImpact.getNumberOfStates();
    // An interval node has states+1 boundaries, so l+1 stays valid up to the last state.
    for(int l = 0; l < stateSize; l++){
      totalImpact.setStateLabel(l, GarverenGUIUtils.printInterval(totalImpact.getStateValue(l),
							       totalImpact.getStateValue(l+1),
							       2));
    }
    totalImpact.setAttribute("HR_Node_states", "labels");
    // The convolution call is overloaded by exposure type; an exposure of any other type leaves
    // totalImpactTable unchanged.
    if(xNode instanceof IntervalDCNode){
      totalImpactTable = totalImpact.getTotalImpact((IntervalDCNode) xNode, oNode, iNode);
    } else if(xNode instanceof NumberedDCNode){
      totalImpactTable = totalImpact.getTotalImpact((NumberedDCNode) xNode, oNode, iNode);
    }
    showTotalImpactTable(totalImpact, totalImpactTable);
  }

  /**
   * The percentile option is offered only if the table has at least two entries, no entry is above
   * 0.1, and the last entry is below 0.001. Any GARVEREN exception leaves it off.
   */
  private boolean enableXOI() {
    boolean enable = false;
    try {
      // Returning early keeps enable false.
      int size = (int) totalImpactTable.getSize();
      if(size < 2) return enable;
      for(int i = 0; i < size; i++){
	if(totalImpactTable.getDataItem(i) > .1){
	  return enable;
	}
      }
      if(totalImpactTable.getDataItem(size-1) < .001){
	enable = true;
      }
    } catch(ExceptionGarveren he){
      GarverenGUIError err = new GarverenGUIError(he.getMessage());
    }
    return enable;
  }
  
  private void showTotalImpactTable(IntervalDCNode node, Table table) throws ExceptionGarveren {
    // The table is copied into a plain array so the panel and moveToMax work on values, not on the
    // table.
    double [] beliefs = new double[(int) table.getSize()];
    for(int i = 0; i < table.getSize(); i++){
      beliefs[i] = table.getDataItem(i);
    }
    DistributionPanel distPanel = new DistributionPanel(node, beliefs, true);
    distPanel.setPrecision(4);
    lossPanel.removeAll();
    lossPanel.add(distPanel);
    lossPanel.revalidate();
    lossPanel.repaint();
    // This is the only place the convolution Fit and Export buttons are enabled, so both run only
    // after Convolute or Import has set totalImpactTable.
    fit_C.setEnabled(true);
    export_C.setEnabled(true);
    // enableXOI reads the totalImpactTable field, not the table argument, so showing a fitted
    // result does not change whether percentile fitting is offered.
    xoiRBC.setEnabled(enableXOI());
    moveToMax(beliefs);
  }

  private JPanel getConvConfigButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout());
    convolute = new JButton(GarverenGUIConstants.get("CONVOLUTION_convolute"));
    convolute.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try{
	    convolutionAction(e);
	  } catch(Exception hugError){
	    hugError.printStackTrace();
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
	  // The title is set even when convolutionAction fails, after the error has been shown.
	  lossScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Convoluted_Loss_Distribution")));
        }
      });
    fit_C = new JButton(GarverenGUIConstants.get("CONVOLUTION_fit"));
    fit_C.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  // Fit runs when the percentile option is enabled, or when the uniform option is enabled and
	  // selected. The selected option then decides which one runs, so a selected but disabled
	  // percentile option does nothing.
	  if(xoiRBC.isEnabled() || (uniformRBC.isEnabled() && uniformRBC.isSelected())){
	    try{
	      // The coarsened node lives in a temporary domain, so totalImpact and totalImpactTable
	      // stay intact and later fits start again from the full table.
	      Domain d = new Domain();
	      IntervalDCNode n = new IntervalDCNode(d);
	      if(xoiRBC.isSelected()){
		xoiDiscretization(n, totalImpact, totalImpactTable);
	      } else if(uniformRBC.isSelected()){
		uniformDiscretization(n, totalImpact, totalImpactTable);
	      }
	      showTotalImpactTable(n, n.getTable());
	      lossScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Convoluted_Loss_Distribution")));
	      // The temporary domain is deleted once the result is on screen; showTotalImpactTable has
	      // already copied the beliefs into an array.
	      d.delete();
	    } catch(Exception hugError){
	      hugError.printStackTrace();
	      GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	    }
	  }
        }
      });
    export_C = new JButton(GarverenGUIConstants.get("CONVOLUTION_export"));
    export_C.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try {
	    GarverenFileLoader chooser = new GarverenFileLoader(GarverenFileLoader.ALL_FILES,
							  Garveren.mainFrame.getMostRecentCaseFile(),
							  GarverenFileLoader.SAVE);
	    int result = chooser.showSaveDialog(Garveren.mainFrame);
	    if (result == JFileChooser.APPROVE_OPTION){
	      java.io.File caseFile = chooser.getSelectedFile();
	      Garveren.mainFrame.setMostRecentCaseFile(caseFile);
	      java.io.PrintStream writer = new java.io.PrintStream(new java.io.FileOutputStream(caseFile));
	      int size = (int) totalImpactTable.getSize();
	      for(int i = 0; i < size; i++){
		// One line per state of totalImpact: its label, a space, and the probability at the user's
		// precision setting.
		writer.println(totalImpact.getStateLabel(i) + " " +
			       GarverenGUIUtils.printDouble(totalImpactTable.getDataItem(i),
							 projectFrame.guiFrame.preferences.precision));
	      }
	      writer.close();
	    }
	  } catch(Exception hugError){
	    hugError.printStackTrace();
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });

    import_C = new JButton(GarverenGUIConstants.get("Import"));
    import_C.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try {
	    GarverenFileLoader loader = new GarverenFileLoader(GarverenFileLoader.ALL_FILES,
							 Garveren.mainFrame.getMostRecentCaseFile(),
							 GarverenFileLoader.SELECT);
	    int result = loader.showDialog(Garveren.mainFrame);
	    if(result == JFileChooser.APPROVE_OPTION){
	      java.io.File caseFile = loader.getSelectedFile();
	      Garveren.mainFrame.setMostRecentCaseFile(caseFile);
	      // Reads the file with the finally block below closing the reader; only lines that split
	      // into exactly four space-separated tokens count.
	      BufferedReader reader = new BufferedReader(new FileReader(caseFile));
	      try {
	      int counter = 0;
	      String line = reader.readLine();
	      Vector lb = new Vector();
	      Vector ub = new Vector();
	      Vector prob = new Vector();
	      while(line != null){
		if(line == "" || line == "\n"){
		  //skip
		} else {
		  // Token 0 is the lower bound, token 2 the upper bound or the literal inf, token 3 the
		  // probability, and token 1 is ignored; a line "10 x 20 0.3" gives bounds 10 and 20 with
		  // probability 0.3.
		  String[] tokens = line.trim().split(" ");
		  if(tokens.length == 4){
		    lb.add(new Double(Variable.atof(tokens[0])));
		    if(tokens[2].equals("inf")){
		      ub.add(new Double(Domain.INFINITY()));
		    } else {
		      ub.add(new Double(Variable.atof(tokens[2])));
		    }
		    prob.add(new Double(Variable.atof(tokens[3])));
		    counter++;
		  }
		}  
		line = reader.readLine();
	      }
	      System.err.println(counter);
	      System.err.println(totalImpact.getName());
	      if(counter != 0){
		// totalImpact is resized to one state per row. Row i writes boundaries i and i+1, so each
		// row's upper bound is overwritten by the next row's lower bound, and only the last row's
		// upper bound survives.
		totalImpact.setNumberOfStates(counter);
		Table table = totalImpact.getTable();
		for(int i = 0; i < counter; i++){
		  totalImpact.setStateValue(i, ((Double)lb.get(i)).doubleValue());
		  totalImpact.setStateValue(i+1, ((Double)ub.get(i)).doubleValue());
		  table.setDataItem(i, (((Double)prob.get(i)).doubleValue()));
		}
		totalImpactTable = table;
		showTotalImpactTable(totalImpact, totalImpactTable);
	      } else {
		// A file with no usable line raises an error, which the handler reports; the finally block
		// still closes the reader.
		throw new ExceptionGarveren(GarverenGUIConstants.get("str_error_no_lines_read"));
	      }
	      } finally {
		reader.close();
	      }
	    }
	  } catch(Exception hugError){
	    hugError.printStackTrace();
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });

    // Convolute and Import work from the start, while Fit and Export wait for
    // showTotalImpactTable.
    convolute.setEnabled(true);
    fit_C.setEnabled(false);
    export_C.setEnabled(false);
    import_C.setEnabled(true);
    panel.add(convolute);
    panel.add(export_C);
    panel.add(import_C);
    panel.add(fit_C);
    return panel;
  }

  private JPanel getMCMCConfigButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout());
    sample = new JButton(GarverenGUIConstants.get("CONVOLUTION_sample"));
    // Enables Fit and Export, then draws the requested number of convolved samples through the
    // exposure node's domain and keeps them sorted ascending for the discretizations.
    sample.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try{
	    fit.setEnabled(true);
	    export.setEnabled(true);
	    sampledValues = new Vector<Double>();
	    double[] values = xNode.getHomeDomain().getConvolution(xNode, oNode, iNode, 
								   getNumberOfSamples());
	    for(int i = 0; i < values.length; i++){
	      sampledValues.add(new Double(values[i]));
	    }
	    values = null;
	    Collections.sort(sampledValues);
	  }
	  catch(Exception hugError){
	    hugError.printStackTrace();
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });
    export = new JButton(GarverenGUIConstants.get("CONVOLUTION_export"));
    export.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  try {
	    GarverenFileLoader chooser = new GarverenFileLoader(GarverenFileLoader.ALL_FILES,
							  Garveren.mainFrame.getMostRecentCaseFile(),
							  GarverenFileLoader.SAVE);
	    int result = chooser.showSaveDialog(Garveren.mainFrame);
	    if (result == JFileChooser.APPROVE_OPTION){
	      java.io.File caseFile = chooser.getSelectedFile();
	      Garveren.mainFrame.setMostRecentCaseFile(caseFile);
	      java.io.PrintStream writer = new java.io.PrintStream(new java.io.FileOutputStream(caseFile));
	      // Writes one sampled value per line, in ascending order.
	      for(int i = 0; i < sampledValues.size(); i++){
		writer.println(sampledValues.get(i));
	      }
	      writer.close();
	    }
	  } catch(Exception hugError){
	    hugError.printStackTrace();
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });
    fit = new JButton(GarverenGUIConstants.get("CONVOLUTION_fit"));
    // Discretizes into a node in a fresh domain, counts the samples per state, compiles, and shows
    // the resulting beliefs.
    fit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  Domain d = null;
	  try{
	    d = new Domain();
	    IntervalDCNode impact = new IntervalDCNode(d);
	    if(xoiRBMCMC.isSelected()) {
	      xoiDiscretization(impact);
	    } else if(uniformRBMCMC.isSelected()) {
	      uniformDiscretization(impact);
	    }
	    Table table = impact.getTable();
	    int size = impact.getNumberOfStates();
	    for(int i = 0; i < size; i++){
	      // Counts start from zero so the table holds sample counts only.
	      table.setDataItem(i,0.0);
	    }
	    for(int i = 0; i < sampledValues.size(); i++){
	      for(int j = 0; j < size; j++){
		double test = sampledValues.get(i).doubleValue();
		// Each sample goes into the first state whose boundaries satisfy lower <= value < upper,
		// and the inner loop then stops.
		if(impact.getStateValue(j) <= test && test < impact.getStateValue(j+1)){
		  table.setDataItem(j, table.getDataItem(j)+1.0);
		  break;
		}
	      }
	    }
	    GarverenGUIUtils.configureDomain(d);
	    // Beliefs are read only after the domain has been configured and compiled with the count
	    // table.
	    d.compile();
	    // The beliefs are copied into an array before the domain is deleted at the end of this
	    // handler.
	    double[] values = new double[size];
	    for(int i = 0; i < size; i++){
	      values[i] = impact.getBelief(i);
	    }
	    DistributionPanel distPanel = new DistributionPanel(impact, values, xoiRBMCMC.isSelected());
	    distPanel.setPrecision(4);
	    lossPanel.removeAll();
	    lossPanel.revalidate();
	    lossPanel.repaint();
	    lossPanel.add(distPanel);
	    lossPanel.revalidate();
	    lossPanel.repaint();
	    d.delete();
	    lossScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONVOLUTION_loss_dist")));
	    moveToMax(values);
	  } catch(Exception hugError){
	    // On failure the temporary domain is still deleted, and any error from that deletion is
	    // ignored.
	    if(d != null){
	      try {
		d.delete();
	      } catch(Exception deleteError){
	      }
	    }
	    GarverenGUIError error = new GarverenGUIError(hugError.getMessage());
	  }
        }
      });
    // Fit and Export stay off until Sample has run.
    fit.setEnabled(false);
    export.setEnabled(false);
    panel.add(sample);
    panel.add(export);
    panel.add(fit);
    return panel;
  }
  
  /**
   * Builds 12 states between the smallest and largest sample. Inner boundaries 1 to 11 lie at the
   * midpoints between the sorted samples at index floor(q*n) and the next one, for the listed
   * quantiles. With n = 100,000, q = 0.5 uses samples 50,000 and 50,001. The 10,000-sample minimum
   * keeps index+1 inside the list.
   */
  private void xoiDiscretization(IntervalDCNode impact) throws ExceptionGarveren {
    impact.setNumberOfStates(NUM_INTS_INITIAL_MCMC);
    double min = sampledValues.get(0).doubleValue();
    double max = sampledValues.get(sampledValues.size() - 1).doubleValue();
    impact.setStateValue(0,min);
    impact.setStateValue(impact.getNumberOfStates(), max);
    // Eleven quantiles give exactly the 11 inner boundaries of the 12 states.
    double[] quantiles = {.1, .2, .3, .4, .5, .6, .7, .8, .9, .99, .999};
    for(int i = 0; i < quantiles.length; i++){
      int index = (int)(quantiles[i]*sampledValues.size());
      double lowerBound = sampledValues.get(index).doubleValue();
      double upperBound = sampledValues.get(index+1).doubleValue();
      double midPoint = lowerBound + (upperBound-lowerBound)/2;
      impact.setStateValue(i+1,midPoint);
    }
    int numberOfStates = impact.getNumberOfStates();
    for(int k = 0; k < numberOfStates; k++){
      impact.setStateLabel(k, GarverenGUIUtils.printInterval(impact.getStateValue(k), impact.getStateValue(k+1), 2));
    }
    impact.setAttribute("HR_Node_states", "labels");
  }

  private void xoiDiscretization2(IntervalDCNode impact, IntervalDCNode example) throws ExceptionGarveren {
    impact.setNumberOfStates(NUM_INTS_INITIAL_MCMC);
    double min = 0.0;
    double max = example.getStateValue(example.getNumberOfStates()-1);
    impact.setStateValue(0,min);
    impact.setStateValue(impact.getNumberOfStates() - 1, max);
    impact.setStateValue(impact.getNumberOfStates(), Domain.INFINITY());    
    double[] quantiles = {.1, .2, .3, .4, .5, .6, .7, .8, .9, .99, .999};
    for(int i = 0; i < quantiles.length; i++){
      int index = (int)(quantiles[i]*sampledValues.size());
      double lowerBound = sampledValues.get(index).doubleValue();
      double upperBound = sampledValues.get(index+1).doubleValue();
      double midPoint = lowerBound + (upperBound-lowerBound)/2;
      impact.setStateValue(i+1,midPoint);
    }
    int numberOfStates = impact.getNumberOfStates();
    for(int k = 0; k < numberOfStates; k++){
      impact.setStateLabel(k, GarverenGUIUtils.printInterval(impact.getStateValue(k), impact.getStateValue(k+1), 2));
    }
    impact.setAttribute("HR_Node_states", "labels");
  }
  
  /**
   * Splits the range from the smallest to the largest sample into equal widths; min 0, max 120 and
   * 12 states give boundaries 0, 10, ..., 110, 120.
   */
  private void uniformDiscretization(IntervalDCNode impact) throws ExceptionGarveren {
    impact.setNumberOfStates(getNumberOfStatesMCMC());
    double min = sampledValues.get(0).doubleValue();
    double max = sampledValues.get(sampledValues.size() - 1).doubleValue();
    impact.setStateValue(impact.getNumberOfStates(), max);
    double width = (max-min)/impact.getNumberOfStates();
    int size = impact.getNumberOfStates();
    for(int i = 0; i < size; i++){
      impact.setStateValue(i, min+i*width);
    }
    int numberOfStates = impact.getNumberOfStates();
    for(int k = 0; k < numberOfStates; k++){
      impact.setStateLabel(k, GarverenGUIUtils.printInterval(impact.getStateValue(k), impact.getStateValue(k+1), 2));
    }
    impact.setAttribute("HR_Node_states", "labels");
  }

  /**
   * Coarsens the convolved table into 12 states holding the target masses in integralIntervals:
   * nine states of 0.1, then 0.09, 0.009 and 0.001. The layout runs from 0 up to an open top
   * state. sizeTI[i] collects the upper boundary of state i, and integral[i] collects its mass.
   */
  private void xoiDiscretization(IntervalDCNode impact, IntervalDCNode totalImpact, Table table) throws ExceptionGarveren {
    int totalNumStates = totalImpact.getNumberOfStates();
    double minTI = 0.0;
    double maxTI = totalImpact.getStateValue(totalNumStates-1);
    int numStatesC = NUM_INTS_INITIAL_C;
    double[] sizeTI = new double[numStatesC+1];
    double[] integral = new double[numStatesC+1];
    
    int startIndex = 0;
    double order = 0.0;
    for(int i = 0; i < totalNumStates-1; i++){
      order += table.getDataItem(i);
    }
    sizeTI[0] = totalImpact.getStateValue(0);
    double timeSum = 0.0;
    int numStates = NUM_INTS_INITIAL_C;
    double[] integralIntervals = {.1, .1, .1, .1, .1, .1, .1, .1, .1, .09, .009, .001};
    impact.setNumberOfStates(numStates);
    impact.setStateValue(0, minTI);
    impact.setStateValue(numStates, Domain.INFINITY());
    Table impactTable = impact.getTable();
    int index = 0;
    double leftover = 0.0;
    int minus = 0;
    double before = 0.0;
    // Vector.add(0, ...) and add(1, ...) insert rather than replace, so get(0) and get(1) always
    // return the most recent index and leftover pair.
    Vector<Number> help = new Vector<Number>();
    help.add(0, new Integer(index));
    help.add(1, new Double(leftover));

    // First pass from the bottom: each call places the next upper boundary where the cumulative
    // mass reaches that state's target.
    for(int i = 0; i < numStates; i++){
      sumFromBelow(i, integralIntervals[i], table, totalImpact, integral, sizeTI, help);
    }
    // The pair is reset to the last table entry with no leftover, and the three top states are
    // recomputed from above, overwriting their masses and lower boundaries.
    help.add(0, new Integer((int) table.getSize()-1));
    help.add(1, new Double(0.0));
    for(int i = numStates-1; i >= numStates-3; i--){
      sumFromAbove(i, integralIntervals[i], table, totalImpact, integral, sizeTI, help);
    }
    // The top state is open-ended whatever the passes wrote into its boundary slot.
    sizeTI[numStates-1] = Domain.INFINITY();
    for(int i = 0; i < numStates; i++){
      impact.setStateValue(i+1, sizeTI[i]);
      impactTable.setDataItem(i, integral[i]);
      impact.setStateLabel(i, GarverenGUIUtils.printInterval(impact.getStateValue(i), impact.getStateValue(i+1), 2));
    }
    impact.setAttribute("HR_Node_states", "labels");
  }

  // Collects table mass upwards from the stored index until workingProb is reached;
  // lastHelpers carries the current index and the unused mass of that entry between calls.
  protected int sumFromBelow(int outLevel, double workingProb, Table table, 
			     IntervalDCNode totalImpact, double[] integral, 
			     double[] state_values, Vector<Number> lastHelpers) 
    throws ExceptionGarveren {
    // Example: entries 0.05 and 0.1 over boundaries 0, 10, 20 and a target of 0.1. Entry 0 is
    // fully used, and half of entry 1 is still needed, so the boundary becomes 10 + 0.5*10 = 15
    // and 0.05 of entry 1 is left over for the next call.
    int index = ((Integer) lastHelpers.get(0)).intValue();
    double leftover = ((Double) lastHelpers.get(1)).doubleValue();
    double sumProb = 0.0; 
    while(index < table.getSize()){
      // A zero leftover means the current entry has not been touched yet, so its full mass is
      // loaded.
      if(leftover == 0.0){
	leftover = table.getDataItem(index);
      }
      if(!(sumProb + leftover < workingProb)){
	break;
      }
      sumProb += leftover;
      index++;
      leftover = 0.0;
    }
    // Running off the end of the table gives all the gathered mass to this state and leaves its
    // boundary as it was.
    if(index >= table.getSize()){
      integral[outLevel] = sumProb + leftover;
    } else if(Math.abs(sumProb + leftover - workingProb) < threshold){
      state_values[outLevel] = totalImpact.getStateValue(index+1);
      integral[outLevel] = sumProb + leftover;
      index++;
      leftover = 0.0;
    } else {
      // Otherwise the boundary is placed by linear interpolation inside the current entry, and the
      // unused part stays as the leftover.
      double leftoverProb = (workingProb - sumProb)/leftover;
      state_values[outLevel] = (leftoverProb*(totalImpact.getStateValue(index+1) - totalImpact.getStateValue(index)))+(totalImpact.getStateValue(index));
      double usedProb = leftoverProb*leftover;
      integral[outLevel] = sumProb + usedProb;
      leftover -= usedProb;
    }
    lastHelpers.add(0, new Integer(index));
    lastHelpers.add(1, new Double(leftover));
    return index;
  }

  // Same as sumFromBelow, but walks the table downwards from the stored index.
  protected void sumFromAbove(int outLevel, double workingProb, Table table, 
			      IntervalDCNode totalImpact, double[] integral, 
			      double[] state_values, Vector<Number> lastHelpers) 
    throws ExceptionGarveren {
    // Example: top entries 0.0005 and then 0.002 below it, with boundaries 900 and 1000 around the
    // lower one, and a target of 0.001. The top entry is used up, and a quarter of the next is
    // needed, so the lower boundary becomes 1000 - 0.25*100 = 975.
    int index = ((Integer) lastHelpers.get(0)).intValue();
    double leftover = ((Double) lastHelpers.get(1)).doubleValue();
    double sumProb = 0.0; 
    // The walk stops at index 0, so entry 0 is reached only through the branch below, which takes
    // all remaining mass.
    while(index > 0){
      if(leftover == 0.0){
	leftover = table.getDataItem(index);
      }
      if(!(sumProb + leftover < workingProb)){
	break;
      }
      sumProb += leftover;
      index--;
      leftover = 0.0;
    }
    if(index <= 0){
      integral[outLevel] = sumProb + leftover;
    } else if(Math.abs(sumProb + leftover - workingProb) < threshold){
      // The lower boundary of state outLevel is the upper boundary of state outLevel-1, hence the
      // shifted slot.
      state_values[outLevel-1] = totalImpact.getStateValue(index+1);
      integral[outLevel] = sumProb + leftover;
      index--;
      leftover = 0.0;
    } else {
      double leftoverProb = (workingProb - sumProb)/leftover;
      double width = totalImpact.getStateValue(index+1) - totalImpact.getStateValue(index);
      state_values[outLevel-1] = totalImpact.getStateValue(index+1) - leftoverProb*width;
      double usedProb = leftoverProb*leftover;
      integral[outLevel] = sumProb + usedProb;
      leftover -= usedProb;
    }
    lastHelpers.add(0, new Integer(index));
    lastHelpers.add(1, new Double(leftover));
  }

  /**
   * Merges the finite bins of totalImpact into getNumberOfStatesC() groups of equal entry count,
   * plus one last state that takes every remaining entry up to infinity. With 11 states (10 finite
   * bins) and 3 groups: entries 0-2, 3-5 and 6-8 end at boundaries 3, 6 and 9, and the last state
   * sums entries 9 and 10. The integer division sends any remainder to that last state.
   */
  private void uniformDiscretization(IntervalDCNode impact, IntervalDCNode totalImpact, Table table) throws ExceptionGarveren {
    int numIntervals = totalImpact.getNumberOfStates()-1;
    int intsPerInterval = (numIntervals)/getNumberOfStatesC();
    double min = 0.0;
    double max = totalImpact.getStateValue(totalImpact.getNumberOfStates()-1);
    impact.setNumberOfStates(getNumberOfStatesC()+1);
    impact.setStateValue(0,min);
    // The loop below overwrites this preset boundary with the boundary after the last full group.
    impact.setStateValue(impact.getNumberOfStates()-1, max);
    impact.setStateValue(impact.getNumberOfStates(), Domain.INFINITY());    
    Table impactTable = impact.getTable();
    int index = 0;
    for (int i = 0; i < getNumberOfStatesC(); i++){
      double sum = 0.0;
      for(int j = 0; j < intsPerInterval; j++){
	sum += table.getDataItem(index++);
      }
      impactTable.setDataItem(i,sum);
      impact.setStateValue(i+1,totalImpact.getStateValue(index));
    }
    double sum = 0.0;
    while(index < totalImpact.getNumberOfStates()){
      sum += table.getDataItem(index++);
    }
    impactTable.setDataItem(impact.getNumberOfStates()-1,sum);
    int numberOfStates = impact.getNumberOfStates();
    for(int i = 0; i < numberOfStates; i++){
      impact.setStateLabel(i, GarverenGUIUtils.printInterval(impact.getStateValue(i), impact.getStateValue(i+1), 2));
    }
    impact.setAttribute("HR_Node_states", "labels");
  }
  
  private void updateTotalImpactPanel(boolean doPropagate) throws ExceptionGarveren {
    totalImpactPanel.removeAll();
    totalImpactPanel.revalidate();
    totalImpactPanel.repaint();
    totalImpactDist.calculate(doPropagate);
    DistributionPanel distPanel = new DistributionPanel(totalImpactDist.getNode(),
							totalImpactDist.getValues());
    totalImpactPanel.add(distPanel);
    totalImpactPanel.revalidate();
    totalImpactPanel.repaint();
  }

}
