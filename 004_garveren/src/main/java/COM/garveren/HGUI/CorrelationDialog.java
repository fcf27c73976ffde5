/*
 * Shows a dialog that measures how two discrete chance nodes of the compiled run-mode domain
 * depend on each other, and plots the result as a two-dimensional chart. The constructor checks
 * the domain with domainOK and builds the content only when that check passes. The user picks X
 * and Y in two combo boxes and one of three radio-button measures. The Calculate listener then
 * builds a table over the pair: the link strength P(X|Y,e), the joint marginal P(X,Y|e), or case
 * counts from sampling a temporary two-node domain. updateResults turns any of these tables into a
 * matrix indexed by X state and Y state, and swaps the chart shown in plotArea.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The helpPage, maxTitleLength and perform fields and the getButtonPanel method are not declared
 * in this class, so they are inherited from GarverenAnalysisDialog.
 */
public class CorrelationDialog extends GarverenAnalysisDialog 
{
	
	private GarverenGUIFrame guiFrame;
	private GarverenProjectFrame projectFrame;
	private Domain domain;
	private JDialog dialogWindow;
	private JComboBox X,Y;
	/**
	 * When false, each new chart gets a fixed maximum of 1.0, so probability bars share one scale;
	 * when true, the chart keeps its own scaling.
	 */
	private boolean normalizeChart = false;
	private JPanel plotArea;
	private JRadioButton conditional,likelihood,joint;
	private JSpinner numSamples;
	private JLabel samplesLabel;
	/**
	 * Starting value of the sample spinner. The combo listeners overwrite it with ten times the
	 * number of joint states once both nodes are chosen.
	 */
	private final int NUM_SAMPLES_INITIAL = 25;
	private JCheckBox checkNormalizeChart = null;
	private JButton zoomIn,zoomOut;
	/**
	 * Stays null until a calculation has run, and is reset to null when normalization is toggled;
	 * the zoom buttons do nothing while it is null.
	 */
	private IntervalChart plotChart = null;
	
	public CorrelationDialog(GarverenProjectFrame frame, GarverenGUIFrame h) {
		super(frame, GarverenGUIConstants.get("Correlation_Analysis"), true);
		dialogWindow = this;
		helpPage = "help/correlationDialogHelp.html";
		projectFrame = frame;
		guiFrame = h;
		// When the domain is unusable, the constructor returns before any content, close operation
		// or window listener is set.
		if (!domainOK())
			return;
		setContentPane(createContent());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new CloseListener(domain, frame.networkPanel));
		setResizable(true);
	}

	private boolean domainOK() 
	{
		try {
			// The analysis needs run mode and a compiled domain taken from the belief bar panel;
			// any of these missing stops the dialog with a message.
			if (!projectFrame.runMode || projectFrame.getBeliefBarPanel().getDomain() == null
					|| !projectFrame.getBeliefBarPanel().getDomain().isCompiled()) {
				JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_error"));
				return false;
			}
			
			// The domain is stored before the compressed check, so the field is set even when the
			// method goes on to return false.
			this.domain = projectFrame.getBeliefBarPanel().getDomain();
			
			if(projectFrame.getBeliefBarPanel().getDomain().isCompressed()) {
				JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_compressed_error"));
				return false;
			}

			NodeList nodes = domain.getNodes();
			boolean nodesDiscrete = false;
			// At least one discrete chance node is required, because both combo boxes hold nodes
			// that are cast to DiscreteChanceNode.
			for (Node node : nodes) {
				if (node instanceof DiscreteChanceNode) {
					nodesDiscrete = true;
					break;
				}
			}
			
			// For a class, any continuous, decision or utility node rejects the whole domain, even
			// when discrete chance nodes are present.
			if (nodesDiscrete && projectFrame.getClassInfo()
					.isClass()) {
				for (Node node : nodes) {
					if ((node instanceof ContinuousChanceNode) || (node instanceof DiscreteDecisionNode) || (node instanceof UtilityNode)) {
						nodesDiscrete = false;
						break;
					}
				}
			}
			
			if (!nodesDiscrete) {
				JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
				return false;
			}

		} catch (ExceptionGarveren ex) {
			// The error is reported, but execution then continues to the final return true.
			new GarverenGUIError(ex);
		}
		return true;
	}

	@Override
	protected JButton getPerformButton() 
	{
		// The listener does nothing until both combo boxes hold a selection. Every table it builds
		// is deleted again once updateResults has copied the values into the chart.
		JButton perform = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
		perform.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent ae) 
			{
				NodeWrapper obj_x = (NodeWrapper)X.getSelectedItem();
				NodeWrapper obj_y = (NodeWrapper)Y.getSelectedItem();
	
				if(obj_x != null && obj_y != null)
				{
					DiscreteChanceNode target_x = (DiscreteChanceNode)obj_x.node;
					DiscreteChanceNode target_y = (DiscreteChanceNode)obj_y.node;
	
					try 
					{
						Domain d = (Domain)target_x.getHome();
						NodeList nodes = new NodeList();
						nodes.add(target_x);
						nodes.add(target_y);
						Table t;
						
						// Only one of the three radio buttons can be selected at a time because
						// they share a ButtonGroup, so exactly one branch runs.
						if(conditional.isSelected())
						{
							t = target_x.getLinkStrength(target_y);
							updateResults(target_x,target_y,t);
							t.delete();
						}
						else
						if(joint.isSelected())
						{
							// The marginal is taken over the list holding target_x and then
							// target_y; updateResults reorders the table anyway.
							t = d.getMarginal(nodes);
							updateResults(target_x,target_y,t);
							t.delete();
						} 
						else
						if(likelihood.isSelected())
						{
							// Builds a two-node network whose distribution mirrors the real one,
							// draws N cases from it, then lets structure learning decide whether a
							// link is supported by that data.
							int N = getNumberOfSamples();
							Domain tmpDom = new Domain();
							// tmpY gets target_x's number of states and tmpX gets target_y's, so
							// the counts table later lines up with a marginal over (target_x,
							// target_y).
							LabelledDCNode tmpY = new LabelledDCNode(tmpDom);
							LabelledDCNode tmpX = new LabelledDCNode(tmpDom);
							tmpY.setNumberOfStates(target_x.getNumberOfStates());
							tmpX.setNumberOfStates(target_y.getNumberOfStates());
							// The link-strength table is copied item by item into tmpX's table.
							// This relies on both tables having the same size and layout once tmpY
							// is tmpX's parent.
							Table stren = target_y.getLinkStrength(target_x);
	
							// The parent link must exist before the tables are filled, so that
							// tmpX's table has one column for each parent state.
							tmpX.addParent(tmpY);
							Table tmpTab = tmpY.getTable();
							for(int i=0;i<tmpY.getNumberOfStates();i++)
								tmpTab.setDataItem(i,target_x.getBelief(i));

							tmpTab = tmpX.getTable();
							for(int i=0;i<tmpTab.getSize();i++)
								tmpTab.setDataItem(i,stren.getDataItem(i));
							stren.delete();
							
							// The seed is the current time in milliseconds cut down to an int, so
							// each click draws a different sample.
							tmpDom.seedRandom((int)System.currentTimeMillis());
							tmpDom.setNumberOfCases(N);
							// Each simulate call draws one joint configuration, and the sampled
							// states are stored as case i. For example, with N = 120 there are 120
							// simulations and 120 stored cases.
							for(int i=0;i<N;i++)
							{							
								tmpDom.simulate();
								tmpY.setCaseState(i, tmpY.getSampledState());
								tmpX.setCaseState(i, tmpX.getSampledState());
							}
							
							// The link is removed so that learnStructure starts from no edges and
							// judges dependence only from the sampled cases.
							tmpX.removeParent(tmpY);
							tmpDom.learnStructure();
							
							// Any edge that learning added, in either direction, is removed again,
							// which leaves countCases to count over two unlinked nodes.
							if(tmpX.getParents().size() > 0)
								tmpX.removeParent(tmpY);
							else
							if(tmpY.getParents().size() > 0)
								tmpY.removeParent(tmpX);
							
							NodeList tmpList = new NodeList();
							tmpList.add(tmpY);
							tmpList.add(tmpX);

							// Counts are raw case frequencies, not probabilities, so for N cases
							// the cells add up to N.
							Table counts = tmpDom.countCases(tmpList);
							NodeList origList = new NodeList();
							origList.add(target_x);
							origList.add(target_y);
							// The marginal is fetched only to get a table over the real nodes with
							// the right shape; every item is then overwritten with a count.
							t = d.getMarginal(origList);
							for(int i=0;i<t.getSize();i++)
								t.setDataItem(i,counts.getDataItem(i));
							
							updateResults(target_x,target_y,t);
							t.delete();
							tmpDom.delete();
							
						}
					}
					catch (ExceptionUsage ex) {
						// ExceptionUsage is caught first and reported with a fixed message; any
						// other ExceptionGarveren is shown with its own message.
						new GarverenGUIError(GarverenGUIConstants.get("str_Correlation_Error"));
					}
					catch (ExceptionGarveren ex) {
						new GarverenGUIError(ex.getMessage());
					}
				} 
				
			}

		});
		return perform;
	}
	
	private void updateResults(DiscreteChanceNode target_x, DiscreteChanceNode target_y, Table t) throws ExceptionGarveren
	{
		float[][] tab2D = new float[target_x.getNumberOfStates()][target_y.getNumberOfStates()];
		NodeList nodes = new NodeList();
		nodes.add(target_x);
		nodes.add(target_y);
		// After reordering, table index i maps to a configuration where conf[0] is the X state and
		// conf[1] is the Y state. For example, with 2 X states and 3 Y states the 6 items fill
		// tab2D[0..1][0..2].
		t.reorderNodes(nodes);
		int[] conf = new int[nodes.size()];
		for(int i=0;i<t.getSize();i++)
		{
			t.getConfiguration(conf,i);
			tab2D[conf[0]][conf[1]] = (float)t.getDataItem(i);
		}	
		plotArea.removeAll();
		// The chart takes target_y first and target_x second, while the matrix is indexed [X][Y];
		// the old chart was removed above so only one is shown.
		plotChart = new IntervalChart(target_y,target_x,tab2D);
		if(!normalizeChart)
			plotChart.setForcedMaxValue(1.0F);
		plotArea.add(plotChart);
		// The chart is added after layout, so the dialog must be validated and repainted for it to
		// appear.
		dialogWindow.validate();
		dialogWindow.repaint();
	}
	
	private int getNumberOfSamples()
	{
		// The spinner model was built from int values, so getValue returns an Integer and the cast
		// holds.
		return (Integer)numSamples.getValue();
	}
	
	@Override
	protected JPanel createContent() 
	{
		maxTitleLength = 350;
		JPanel selectorPanel = new JPanel(new BorderLayout());
		
		JPanel splitHolder = new JPanel(new BorderLayout());
		
		JPanel selectorGrid = new JPanel(new GridBagLayout());

		// Both boxes start with no selection. Each listener below clears its own box when the same
		// node is picked in the other box, so X and Y never stay equal.
		X = new JComboBox(new NodeListModel(domain,null));
		X.setAlignmentX(Component.RIGHT_ALIGNMENT);
		X.setBackground(Color.WHITE);
		X.setPreferredSize(new Dimension(250,X.getPreferredSize().height));
		X.setSelectedIndex(-1);

		Y = new JComboBox(new NodeListModel(domain,null));
		Y.setAlignmentX(Component.RIGHT_ALIGNMENT);
		Y.setBackground(Color.WHITE);
		Y.setPreferredSize(new Dimension(250,Y.getPreferredSize().height));
		Y.setSelectedIndex(-1);
		
		X.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent arg0) 
			{
				NodeWrapper obj = (NodeWrapper)X.getSelectedItem();
				if(obj != null)
				{
					try
					{
						DiscreteChanceNode node = (DiscreteChanceNode)obj.node;
						
						if(Y.getSelectedItem() != null)
							if(node == ((NodeWrapper)Y.getSelectedItem()).node)
								X.setSelectedIndex(-1);
						
						if(Y.getSelectedItem() != null)
						{
							DiscreteChanceNode node2 = 
							(DiscreteChanceNode)((NodeWrapper)Y.getSelectedItem()).node;
							
							// The sample count is set to ten per joint cell; for example, nodes
							// with 3 and 4 states give 3*4*10 = 120 samples.
							numSamples.setValue(node.getNumberOfStates()*node2.getNumberOfStates()*10);
						}
					}
					catch(Exception ex)
					{
						new GarverenGUIError(ex.getMessage());
					}
				}
				
				// Calculate is enabled only while both boxes hold a selection, which also protects
				// the null check in the perform listener.
				if(Y.getSelectedItem() != null && X.getSelectedItem() != null)
					perform.setEnabled(true);
				else
					perform.setEnabled(false);
			}
		});
		
		Y.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent arg0) 
			{
				NodeWrapper obj = (NodeWrapper)Y.getSelectedItem();
				if(obj != null)
				{
					try
					{
						DiscreteChanceNode node = (DiscreteChanceNode)obj.node;
						
						if(X.getSelectedItem() != null)
							if(node == ((NodeWrapper)X.getSelectedItem()).node)
								Y.setSelectedIndex(-1);

						if(X.getSelectedItem() != null)
						{
							DiscreteChanceNode node2 = 
							(DiscreteChanceNode)((NodeWrapper)X.getSelectedItem()).node;
							
							numSamples.setValue(node2.getNumberOfStates()*node.getNumberOfStates()*10);
						}
					}
					catch(Exception ex)
					{
						new GarverenGUIError(ex.getMessage());
					}
				}
				
				if(Y.getSelectedItem() != null && X.getSelectedItem() != null)
					perform.setEnabled(true);
				else
					perform.setEnabled(false);
			}
		});
		
		JLabel labelX = new JLabel("X : ");
		JLabel labelY = new JLabel("Y : ");
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		selectorGrid.add(labelX,c);
		c.gridx = 1;
		c.gridy = 0;		
		selectorGrid.add(X,c);
		c.gridx = 0;
		c.gridy = 1;
		selectorGrid.add(labelY,c);
		c.gridx = 1;
		c.gridy = 1;		
		selectorGrid.add(Y,c);

		checkNormalizeChart = new JCheckBox(GarverenGUIConstants.get("str_normalize_chart"), false);
		checkNormalizeChart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Toggling drops the current chart instead of rescaling it, so the user has to
				// press Calculate again to see the new scaling.
				normalizeChart = !normalizeChart;
				plotChart = null;
				plotArea.removeAll();
				
				dialogWindow.validate();
				dialogWindow.repaint();
			}
		});
		c.gridx = 2;
		c.gridy = 1;		
		selectorGrid.add(checkNormalizeChart,c);
		
		zoomIn = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
		zoomIn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(plotChart != null)
				{
					// Doubling both sides and setting minimum, maximum, preferred and actual size
					// together makes the layout inside the scroll pane keep the new size.
					Dimension d = new Dimension(plotChart.getSize().width*2,plotChart.getSize().height*2);
					plotChart.setMinimumSize(d);
					plotChart.setMaximumSize(d);
					plotChart.setPreferredSize(d);
					plotChart.setSize(d);
					dialogWindow.validate();
					dialogWindow.repaint();
				}
			}
		});
		zoomIn.setMargin(new GarverenInsets());
		c.gridx = 3;
		c.gridy = 1;		
		selectorGrid.add(zoomIn,c);
		
		zoomOut = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
		zoomOut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(plotChart != null)
				{
					// Integer halving rounds down, for example 301 becomes 150. Repeated zooming
					// out stops at one pixel in each direction.
					Dimension d = new Dimension(Math.max(1,plotChart.getSize().width/2),Math.max(1,plotChart.getSize().height/2));
					plotChart.setMinimumSize(d);
					plotChart.setMaximumSize(d);
					plotChart.setPreferredSize(d);
					plotChart.setSize(d);
					dialogWindow.validate();
					dialogWindow.repaint();
				}
			}
		});
		zoomOut.setMargin(new GarverenInsets());
		c.gridx = 4;
		c.gridy = 1;		
		selectorGrid.add(zoomOut,c);
		
		selectorPanel.add(selectorGrid, BorderLayout.WEST);
		JScrollPane scrollSelector = new JScrollPane(selectorPanel);
		scrollSelector.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_select_hypotheses")));
		scrollSelector.setPreferredSize(new Dimension(300, scrollSelector.getSize().height));
		
		JPanel optionsPanel = new JPanel(new BorderLayout());
		
		JLabel options = new JLabel(GarverenGUIConstants.get("Select_correlation_measure") + " : ");
		samplesLabel = new JLabel(GarverenGUIConstants.get("Number_of_samples"));
		
		ButtonGroup group = new ButtonGroup();
		conditional = new JRadioButton("P(X|Y,e)");
		conditional.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The sample count only matters for the likelihood measure, so the spinner is
				// greyed out here, while normalizing applies to probability tables.
				numSamples.setEnabled(false);
				samplesLabel.setEnabled(false);
				checkNormalizeChart.setEnabled(true);
			}
		});
		joint = new JRadioButton("P(X,Y|e)");
		joint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				numSamples.setEnabled(false);
				samplesLabel.setEnabled(false);
				checkNormalizeChart.setEnabled(true);
			}
		});
		likelihood = new JRadioButton("Likelihood chi^2");
		likelihood.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Normalizing is disabled for the likelihood measure, since its chart shows raw
				// counts rather than probabilities.
				numSamples.setEnabled(true);
				samplesLabel.setEnabled(true);
				checkNormalizeChart.setEnabled(false);
			}
		});
		
		// Conditional is selected by default, which matches the spinner and its label starting
		// disabled below.
		conditional.setSelected(true);
		
	    group.add(conditional);
	    group.add(joint);
	    group.add(likelihood);
	    
	    // Allows 1 to 1,000,000 samples, moving in steps of 100 with the spinner arrows.
	    numSamples = new JSpinner(new SpinnerNumberModel(NUM_SAMPLES_INITIAL, 1, 1000000, 100));
	    numSamples.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
	    numSamples.setEnabled(false);
	    samplesLabel.setEnabled(false);
	    
	    JPanel optionsGrid = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 0.5;
		c2.gridx = 0;
		c2.gridy = 0;
		c2.gridwidth = 2;
		optionsGrid.add(options,c2);
		c2.gridx = 0;
		c2.gridy = 1;
		optionsGrid.add(conditional,c2);
		c2.gridx = 0;
		c2.gridy = 2;
		optionsGrid.add(joint,c2);
		c2.gridx = 0;
		c2.gridy = 3;
		optionsGrid.add(likelihood,c2);
		c2.gridwidth = 1;
		c2.gridx = 0;
		c2.gridy = 4;		
		optionsGrid.add(samplesLabel,c2);
		c2.gridx = 1;
		c2.gridy = 4;		
		optionsGrid.add(numSamples,c2);
	 
		optionsPanel.add(optionsGrid,BorderLayout.NORTH);

		plotArea = new JPanel(new BorderLayout());
		
		// The plot sits in a scroll pane so that zoomed-in charts larger than the view can still
		// be scrolled.
		JScrollPane scrollPlot = new JScrollPane(plotArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPlot.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPlot.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_results")),
					BorderFactory.createEmptyBorder(5,5,5,5)
				),
				scrollPlot.getBorder()
			)
		);
		scrollPlot.setMinimumSize(new Dimension(10,10));
		
		// Options sit on the left and results on the right; the small minimum size of the result
		// pane lets the divider move far to the right.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,optionsPanel,scrollPlot);
		splitHolder.add(splitPane);

		JPanel content = new JPanel(new BorderLayout());
		content.add(selectorPanel, BorderLayout.NORTH);
		content.add(splitHolder, BorderLayout.CENTER);
		content.add(getButtonPanel(1), BorderLayout.SOUTH);
		
		pack();
		
		// Calculate starts disabled and is enabled only by the combo listeners once both nodes are
		// chosen.
		perform.setEnabled(false);

		return content;
	}
	
	/**
	 * Keeps the domain and network panel it was given, but every window callback is empty, so
	 * closing is handled only by DISPOSE_ON_CLOSE.
	 */
	private class CloseListener implements WindowListener {

		private Domain domain;
		private NetworkPanel networkPanel;

		public CloseListener(Domain domain, NetworkPanel networkPanel) {
			this.domain = domain;
			this.networkPanel = networkPanel;
		}

		@Override
		public void windowActivated(WindowEvent arg0) {
		}

		@Override
		public void windowClosed(WindowEvent arg0) {
		}

		@Override
		public void windowClosing(WindowEvent arg0) {
		}

		@Override
		public void windowDeactivated(WindowEvent arg0) {
		}

		@Override
		public void windowDeiconified(WindowEvent arg0) {
		}

		@Override
		public void windowIconified(WindowEvent arg0) {
		}

		@Override
		public void windowOpened(WindowEvent arg0) {
		}
	}

}
