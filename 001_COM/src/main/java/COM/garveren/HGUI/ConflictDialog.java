/*
 * Builds an analysis dialog whose tabs measure and explain conflict between the evidence entered
 * in a belief network domain, where conflict is shown as conf(e), the natural log of the domain's
 * conflict value. A single Calculate button checks the selected tab index and runs conflictAction,
 * partialAction, individualAction or hypoDrivenAction; the information-variables tab disables that
 * button. Each analysis reworks the shared domain in turn: it initializes it, enters chosen
 * evidence, propagates and reads numbers, then re-enters the current evidence and propagates
 * again. Resolutions found by conflictAction are shared by a JList and a custom bar chart panel.
 * Picking one in either instantiates that hypothesis, closes the dialog and focuses the node in
 * the belief bar tree.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class ConflictDialog extends GarverenAnalysisDialog
{
    /**
     * conflictText holds the conf(e) line and is rewritten by conflictAction and by picking a
     * resolution; conflictResolutionsText holds the count or no-conflict message shown beneath it.
     */
    JTextArea conflictText = null;
    JTextArea conflictResolutionsText = null;
    
    JTabbedPane tabs = null;
    /**
     * resolutionsListData is the one Vector behind resolutionsList and, through setResult, the bar
     * chart, so an index into either view names the same hypothesis.
     */
    ConflictResolutionsPanel resolutionsPanel = null;	
    CounterField partialMaxSubsetSize;
    JList resolutionsList;
    Vector<ConflictResolutionHypothesis> resolutionsListData;
    
    Domain domain = null;
    
    /**
     * These indexes must follow the order in which createContent adds the tabs; getPerformButton
     * and the tab change listener compare the selected index against them.
     */
    private int conflictIndex = 0;           // Suggest Conflict Resolutions
    private int infoVarsIndex = 1;           // Information Variables
	private int partialIndex = 2;            // Partial Conflicts
	private int individualIndex = 3;         // Individual Conflicts
    private int hypoDrivenIndex = 4;         // Hypothesis Driven Conflicts
    
    // Variables for Partial Conflicts
	private GarverenTableModel partialTableModel = null;
    JList partialEvidenceList;
    JTable partialTable;
    
    // Variables for Individual Conflicts
	private GarverenTableModel individualTableModel = null;
    JList individualEvidenceList;
    JTable individualTable;
    
    
    // Variables for Hypothesis Driven Tab
    JPanel hypoDrivenPanel;
    JComboBox hypoVar;
    NumberField threshold;
    /**
     * target is set when a variable is chosen in hypoVar and stays null until then, in which case
     * hypoDrivenAction only clears its panel.
     */
    DiscreteChanceNode target;
    JRadioButton allStates;
    JRadioButton oneState;
    JComboBox theState;
    
    
    
    /**
     * Sets sizing and help fields for the base dialog, builds the tabs, then builds the group
     * definer. If building throws ExceptionGarveren, the error is shown and the dialog is
     * disposed, so the caller can get back a disposed dialog.
     */
    public ConflictDialog(GarverenNetworkFrame frame)
    {
        super(frame, GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"), true);
        domain = beliefPanel.getDomain();
        maxTitleLength = 19;
        minimum = new Dimension(600, 380);
        setResizable(true);
        
        helpPage = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/ConflictResolutionsHelpPane.html";
        try
        {
            setContentPane(createContent());
            groupDefiner = new GarverenAnalysisDialog.GroupDefiner(this, frame.getNetworkPanel(), null);
            groupDefiner.pack();
        }
        catch (ExceptionGarveren e)
        {
            GarverenGUIError f = new GarverenGUIError(e);
            dispose();
        }
    }
    
    
    
    protected JPanel createContent() throws ExceptionGarveren
    {
        JPanel content = new JPanel(new BorderLayout());
        
        // Tabs must be added in the order given by conflictIndex through hypoDrivenIndex, or
        // Calculate would run the wrong analysis.
        tabs = new JTabbedPane();
        tabs.add(createAnalysisTab(), GarverenGUIConstants.get("CONFLICT_Resolution"));
        tabs.add(createInfoVarsTab(), GarverenGUIConstants.get("CONFLICT_HypothesisVariables"));
        tabs.add(createPartialTab(), GarverenGUIConstants.get("Partial_Conflicts"));
        tabs.add(createIndividualTab(), GarverenGUIConstants.get("Individual_Conflicts"));
        tabs.add(createHypoDrivenTab(), GarverenGUIConstants.get("CONFLICT_Hypothesis_Driven"));
        
        // The information-variables tab only chooses which groups getInfoVars reads, so Calculate
        // is disabled while it is selected and re-enabled on every other tab.
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                if ( tabs.getSelectedIndex() == infoVarsIndex )
                    perform.setEnabled(false);
                else
                    perform.setEnabled(true);
            }
        });
        
        content.add(tabs);
        content.add(getButtonPanel(1), BorderLayout.SOUTH);
        pack();
        return content;
    }
    
    
    
    private JPanel createAnalysisTab()
    {
        JPanel analysisTab = new JPanel(new BorderLayout());
        
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        
        try
        {
    		// Shows the current conflict before any Calculate press. Example: a conflict value of
    		// 2.0 gives conf(e) = log 2, about 0.6931.
    		double conf = Math.log(beliefPanel.getDomain().getConflict());
            conflictText = new JTextArea("conf(e) = " + GarverenGUIUtils.printDouble(conf, 4));
            conflictText.setLineWrap(true);
            conflictText.setWrapStyleWord(true);
            conflictText.setEditable(false);
            conflictText.setBackground(textPanel.getBackground());
            
            conflictResolutionsText = new JTextArea("");
            conflictResolutionsText.setLineWrap(true);
            conflictResolutionsText.setWrapStyleWord(true);
            conflictResolutionsText.setEditable(false);
            conflictResolutionsText.setBackground(textPanel.getBackground());
        }
        catch (ExceptionGarveren e)
        {
            GarverenGUIError f = new GarverenGUIError(e.getMessage());
            // Makes sure both text areas exist even when the conflict query throws, because later
            // code calls setText on them with no null check.
            if ( conflictText == null )
                conflictText = new JTextArea("");
            if ( conflictResolutionsText == null )
                conflictResolutionsText = new JTextArea("");
        	d.log("Ups! Her er nok endnu et tilf\u00ef\u00bf\u00bdlde hvor ConflictDialog skal sl\u00ef\u00bf\u00bdes fra");
        }
        textPanel.add(conflictText);
        textPanel.add(conflictResolutionsText);
        
        // Starts empty; conflictAction fills it on Calculate.
        resolutionsListData = new Vector<ConflictResolutionHypothesis>();
        resolutionsList = new JList(resolutionsListData);
        resolutionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resolutionsList.setBorder(BorderFactory.createLoweredBevelBorder());
        // Picking an entry acts at once. Emptying the list inside the handler can fire another
        // event with index -1, which the check below skips.
        resolutionsList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                // Get selected hypothesis
                int selection = resolutionsList.getSelectedIndex();
                if ( selection >= 0 )
                {
                    ConflictResolutionHypothesis hypo = resolutionsListData.get(selection);
                    BeliefBarPanel panel = projectFrame.getBeliefBarPanel();
                    try
                    {
                        // Entering the chosen state closes the dialog. If instantiation throws,
                        // the error is shown and the tree is left as it is.
                        hypo.instantiate(true);
                        dispose();
                        resolutionsListData.clear();
                        resolutionsList.setListData(resolutionsListData);
                		String text = "conf(e) = "
                                + GarverenGUIUtils.printDouble(
                                                            Math.log(panel.getDomain().getConflict()),
                                                            4);
                        conflictText.setText(text);
                    	conflictResolutionsText.setText("\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict"));
                    }
                    catch (ExceptionGarveren e)
                    {
                        new GarverenGUIError(e);
                        return;
                    }
                    // Only reached when instantiation succeeded; the tree is collapsed first so
                    // only the instantiated node's branch ends up expanded.
                    panel.collapseTree();
                    panel.setSelectedNode(hypo.getNode());
                    panel.expandNode(hypo.getNode());
                }
            }
        });
        resolutionsList.setEnabled(true);
        
        // The chart paints only its background until setResult supplies data.
        resolutionsPanel = new ConflictResolutionsPanel();
        resolutionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        
        JScrollPane resolutionsScroll = new JScrollPane(resolutionsPanel);
        resolutionsScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_Possible_Conflict_Resolutions")));
        
        textPanel.setPreferredSize(new Dimension(180, 180));
        JScrollPane textScroll = new JScrollPane(textPanel);
        textScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_LABEL")));
        
        analysisTab.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                       textScroll, 
                                       resolutionsScroll));
        
        return analysisTab;
    }
    
    
	private JPanel createPartialTab()
	{
		JPanel partialTab = new JPanel(new BorderLayout());
		
		JPanel controlPanel = new JPanel(new BorderLayout());
		
		JPanel textPanel = new JPanel(new BorderLayout());
		JTextArea text = getTextArea(1, 20);
		text.append(GarverenGUIConstants.get("CONFLICT_partial_conflict_description"));
        textPanel.add(text);
		
        partialEvidenceList = new JList(new DefaultListModel());
        JPanel evidenceSelectionPanel = getEvidenceSelectionPanel(partialEvidenceList);
        
        // The subset size counter is bounded by how many evidence nodes exist when the tab is
        // built. Example: five evidence nodes give a range of 1 to 5 starting at 2; a single node
        // gives 1 to 1 starting at 1.
        int maxSubsetSize = getEvidenceNodes().size();
        JPanel panel = new JPanel(new BorderLayout());
        partialMaxSubsetSize = new CounterField(GarverenGUIConstants.get("SE_Max_size_of_subset"), 1, maxSubsetSize, maxSubsetSize > 1 ? 2 : maxSubsetSize, 6);
        panel.add(partialMaxSubsetSize);
        panel.add(new JLabel(GarverenGUIConstants.get("SE_Max_size_of_subset")), BorderLayout.WEST);
        textPanel.add(panel, BorderLayout.SOUTH);
        
        
		JPanel tablePanel = new JPanel(new BorderLayout());
		
        partialTableModel = new GarverenTableModel(GarverenGUIConstants.get("CONFLICT_LABEL"));
        // The JTable views the sorter, not partialTableModel. partialAction writes into the model,
        // then reads back through partialTable.getModel(), which returns this sorter.
        TableSorter sorter = new TableSorter(partialTableModel);
        partialTable = new JTable(sorter);				
		sorter.setTableHeader(partialTable.getTableHeader());
        partialTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        // Double cells are drawn right-aligned with the precision taken from the GUI preferences.
        DecimalTableCellRenderer renderer = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        partialTable.setDefaultRenderer(java.lang.Double.class, renderer);
        
        JScrollPane scrpane = new JScrollPane(partialTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
                                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrpane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Partial_conflicts") + ":"));
		
        tablePanel.add(scrpane);
        
        controlPanel.add(new JScrollPane(textPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.NORTH);
        controlPanel.add(evidenceSelectionPanel);
        
		// A resize weight of 0.5 splits extra height equally between controls and table; the
		// divider starts 170 pixels down.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlPanel, tablePanel);
		splitPane.setResizeWeight(.5);
		splitPane.setDividerLocation(170);
		
		partialTab.add(splitPane);
		
		return partialTab;
	}

	
    private JPanel createIndividualTab()
	{
		JPanel individualTab = new JPanel(new BorderLayout());
		
		JPanel controlPanel = new JPanel(new BorderLayout());
		
		JPanel textPanel = new JPanel(new BorderLayout());
		JTextArea text = getTextArea(1, 20);
		text.append(GarverenGUIConstants.get("CONFLICT_individual_conflict_description"));
        textPanel.add(text);
		
        individualEvidenceList = new JList(new DefaultListModel());
        JPanel evidenceSelectionPanel = getEvidenceSelectionPanel(individualEvidenceList);
        
		JPanel tablePanel = new JPanel(new BorderLayout());
		
        // Starts with zero rows and two columns; individualAction resizes it on each run.
        individualTableModel = new GarverenTableModel(0, 2);
        TableSorter sorter = new TableSorter(individualTableModel);
        // This local table is separate from the partialTable field and is kept in no field; its
        // data is reached only through individualTableModel.
        JTable partialTable = new JTable(sorter);
		sorter.setTableHeader(partialTable.getTableHeader());
		
        partialTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        DecimalTableCellRenderer renderer = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        partialTable.setDefaultRenderer(java.lang.Double.class, renderer);
        
        // These headers are set again by individualAction on each run.
        individualTableModel.setColumnName(0,"Evidence");
        individualTableModel.setColumnName(1,"log (P(e_i) / P(e_i | e\\e_i))");
        
        
        JScrollPane scrpane = new JScrollPane(partialTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
                                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrpane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_individual_scores")));
        
        controlPanel.add(new JScrollPane(textPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.NORTH);
        controlPanel.add(evidenceSelectionPanel);
        
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlPanel, scrpane);
		splitPane.setResizeWeight(.5);
		splitPane.setDividerLocation(170);
		
		individualTab.add(splitPane);
		
		return individualTab;
	}

    
    private JPanel createHypoDrivenTab() 
    {
    	JPanel content = new JPanel(new BorderLayout());
        
    	// Kept in a field because hypoDrivenAction clears and refills this panel on each run.
    	hypoDrivenPanel = getHypoDrivenPanel();
    	JScrollPane hyposcr = new JScrollPane(hypoDrivenPanel);
    	hyposcr.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_Hypothesis_Driven")));
    	JPanel controlPanel = getHypoVarPanel();
        controlPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_hypothesis_variable")));
    	JScrollPane ctrscr = new JScrollPane(controlPanel);
    	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ctrscr, hyposcr);
    	
    	splitPane.setResizeWeight(0.5);
    	splitPane.setDividerLocation(275);
    	
    	content.add(splitPane);
    	pack();
    	return content;
    }
    
    
	/**
	 * Read each time hypoDrivenAction runs, so an edit applies to the next Calculate without any
	 * listener.
	 */
	public double getThreshold()
    {
		return threshold.getNumber();
    }
	
	
	private JPanel getHypoVarPanel()
    {
		JPanel control = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new GridBagLayout());
		JTextArea text = getTextArea(2, 20);
		text.append(GarverenGUIConstants.get("CONFLICT_hypothesis_description"));
		
		JLabel hypoVarLabel = new JLabel(GarverenGUIConstants.get("CONFLICT_select_variable") + " : ");
		JLabel thresholdLabel = new JLabel(GarverenGUIConstants.get("CONFLICT_select_threshold") + " : ");
        
		// Default threshold 0.0001; a finding is reported only when its cost of omission is
		// strictly greater than this.
		threshold = new NumberField(new Double(0.0001));
		threshold.setHorizontalAlignment(JTextField.RIGHT);
		
		// Lists the domain's nodes; starting with no selection keeps target null until the user
		// picks one.
		hypoVar = new JComboBox(new NodeListModel(domain, null));
		hypoVar.setSelectedIndex(-1);
		// Swing fires itemStateChanged for both the deselected and the newly selected item, so
		// this rebuild can run twice per change. Each run reads the current selection, so the
		// outcome is the same.
		hypoVar.addItemListener(new ItemListener() 
		    {
		    	public void itemStateChanged(ItemEvent e) 
                {
                	NodeWrapper entry = (NodeWrapper)hypoVar.getSelectedItem();
                	try
                    {
                    	// The cast fails for a node that is not a discrete chance node, and the
                    	// error is then shown through GarverenGUIError.
                    	target = (DiscreteChanceNode)entry.node;
                        // State choices are rebuilt from the new target, and the first state is
                        // selected so theState holds a valid index for hypoDrivenAction.
                        theState.removeAllItems();
                        
                        int nst = target.getNumberOfStates();
                        
                        for ( int i = 0; i < nst; i++ )
                        {
                        	String s = GarverenGUIUtils.getNodeStateLabel(target, i);
                        	theState.addItem(s);
                        }
                        theState.setSelectedIndex(0);
                        // The single-state option becomes usable only after a variable's states
                        // are loaded; nothing here disables it again.
                        oneState.setEnabled(true);
                    }
                    catch (Exception he) 
                    {
                    	GarverenGUIError hge = new GarverenGUIError(he);
                    }
                }
	        });
        
		// The group makes the two options exclusive. Their listeners only toggle whether theState
		// can be used; hypoDrivenAction reads isSelected on both buttons.
		ButtonGroup group = new ButtonGroup();
		allStates = new JRadioButton(GarverenGUIConstants.get("SE_all_states"));
		allStates.addActionListener(new ActionListener()
            {
            	public void actionPerformed(ActionEvent e)
                {
                	theState.setEnabled(false);
                }	
	        });
        
        
		oneState = new JRadioButton(GarverenGUIConstants.get("SE_a_single_state") + ": ");
		oneState.addActionListener(new ActionListener()
	        {
            	public void actionPerformed(ActionEvent e)
                {
                	theState.setEnabled(true);
                }	
		    });
        
		oneState.setEnabled(false);
        
		allStates.setSelected(true);
		group.add(allStates);
		group.add(oneState);
		theState = new JComboBox();
		theState.setEnabled(false);
        
        
		// One constraints object is reused for every cell, so gridwidth must be set back to 1
		// after each full-width row. Row 0 is the description across two columns, rows 1 and 2 are
		// label and field pairs, row 3 is the all-states button across both, and row 4 is the
		// single-state button beside the state chooser.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5; 
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		buttons.add(text, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		buttons.add(hypoVarLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		buttons.add(hypoVar, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		buttons.add(thresholdLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		buttons.add(threshold, constraints);
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		buttons.add(allStates, constraints);
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		buttons.add(oneState, constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		buttons.add(theState, constraints);
		control.add(buttons,BorderLayout.NORTH);
		return control;
    }
    
    
    private JPanel getHypoDrivenPanel() 
    {
		JPanel driven = new JPanel( new VerticalFlowLayout());
		driven.setSize(new Dimension(300, 100)); 
		return driven;
    }
    
    
    /**
     * Reads the conflict, and only when conf(e) is positive asks the belief panel for resolutions,
     * keeping those whose node belongs to a checked information-variable group. Results are
     * sorted, shown in the list and chart, and written to the status bar log.
     */
    private void conflictAction() throws ExceptionGarveren
    {
		String logText = "";
		
		double conf = Math.log(beliefPanel.getDomain().getConflict());
		String confText = "conf(e) = " + GarverenGUIUtils.printDouble(conf, 4);
		conflictText.setText(confText);
		
		logText += confText;
		
		String confResolutionsText = "";
        
		// minImp starts at 0 and only moves down, so it ends as the most negative resulting value,
		// or 0. The chart takes it as its starting scale and widens that scale to the largest
		// absolute value it draws.
		double minImp = 0;
        
		int count = 0;
		resolutionsListData.clear();
		// A conf(e) of 0 or below is reported as no conflict and leaves the list empty.
		if ( conf > 0 )
        {
			Vector infovars = getInfoVars();
	        
			Iterator iterator = beliefPanel.getConflictResolutions(conf).iterator();
	        
			while ( iterator.hasNext() ) 
            {
				ConflictResolutionHypothesis hypo = (ConflictResolutionHypothesis) iterator.next();
				// Membership depends on ListItem equality for the hypothesis node, matching the
				// items getInfoVars builds.
				if ( infovars.contains(new ListItem(hypo.getNode())) )
                {
                    resolutionsListData.add(hypo);
                    minImp = Math.min(minImp, hypo.getResultingValue());
                }
            }
			// count is the number kept after filtering, not the number the belief panel returned.
			// Example: four hypotheses with three on checked nodes report 3.
			count = resolutionsListData.size();
			confResolutionsText += "\n" + count;
			if ( count == 1 )
            {
				confResolutionsText += " " + GarverenGUIConstants.get("CONFLICT_hypothesis");
            }
			else
            {
				confResolutionsText += " " + GarverenGUIConstants.get("CONFLICT_hypotheses");
            }
			confResolutionsText += "\n" + GarverenGUIConstants.get("CONFLICT_may_resolve_conflict");
        }
		else
        {
			confResolutionsText = "\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict");
        }
		logText += confResolutionsText;
		// The selection hint goes to the dialog only; logText took its copy before the hint is
		// added.
		if ( count > 0 )
        {
        	confResolutionsText += "\n\n" + GarverenGUIConstants.get("CONFLICT_select");
        }
		conflictResolutionsText.setText(confResolutionsText);
        
		// Sorting uses the hypotheses' own ordering and happens before the list and chart get the
		// vector, so both show the same order.
		Collections.sort(resolutionsListData);
		for ( Iterator iter = resolutionsListData.iterator(); iter.hasNext() ; ) 
        {
			ConflictResolutionHypothesis chr = (ConflictResolutionHypothesis) iter.next();
			logText += "\n" + chr;
        }
		resolutionsList.setListData(resolutionsListData);
		// The panel keeps a reference to this same vector, so its click handler can index
		// resolutionsListData directly.
		resolutionsPanel.setResult(resolutionsListData, minImp);
		resolutionsPanel.revalidate();
		resolutionsPanel.repaint();
		Garveren.mainFrame.getStatusBar().fireLogMessageEntered(logText);
    }
    
    
    /**
     * For the chosen target, compares the current beliefs P(X|e) with the beliefs after dropping
     * one finding f at a time, P(X|e\f). Each finding whose cost of omission exceeds the threshold
     * is listed, with the prior P(X) for the selected states.
     */
    private void hypoDrivenAction() throws ExceptionGarveren
    {
		// Clears earlier results first, so a run with no target leaves the panel empty.
		hypoDrivenPanel.removeAll();
		hypoDrivenPanel.revalidate();
		hypoDrivenPanel.repaint();
		if ( target != null )
        {
			double t = getThreshold();    // threshold for determining if evidence is relevant to diagnosis	
			Vector evidence = getEvidence();
			try
            {
				// cbelief is read before anything changes, so it holds the target beliefs from the
				// last propagation of the current evidence.
				int nst = target.getNumberOfStates();
				double[] cbelief = new double[nst];
				for( int i = 0; i < nst; i++)
                {
					cbelief[i] =  target.getBelief(i);	
                }
				double[] pbelief = new double[nst]; 
				// Right after initialize, the target beliefs are read as the P(x) value shown in
				// each result.
				domain.initialize();
				for( int i = 0; i < nst; i++)
                {
					pbelief[i] =  target.getBelief(i);	
                }
				// All evidence is entered again before the loop. Each pass retracts one finding,
				// propagates, then re-enters it, so every pass starts from the full set.
				enterEvidence(evidence);
                
				for( int i = 0; i < evidence.size(); i++)
                {
					GarverenAnalysisDialog.EvidenceListItem f =  (GarverenAnalysisDialog.EvidenceListItem)evidence.get(i); 
					f.retractEvidence();
					double[] bp = new double[nst];
					
					GarverenGUIUtils.configureDomain(domain);						
					domain.resetInferenceEngine();								     
					domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
					for( int j = 0; j < nst; j++)
                    {
						bp[j] =  target.getBelief(j);	
                    }
					
					// Only a cost strictly above t adds output. Example: with the default 0.0001,
					// a cost of 0.00005 is skipped and a cost of 0.02 is listed.
					double cost = costOfOmission( cbelief, bp);
					if ( t < cost )
                    {
						JLabel l = new JLabel(GarverenGUIConstants.get("CONFLICT_f_is_evidence_on") + " " + GarverenGUIUtils.getNodeTitle(f.getNode()));
						hypoDrivenPanel.add(l);
						l = new JLabel(
                                       GarverenGUIConstants.get("CONFLICT_Cost_of_omission") 
                                       + " : c(P(X|e);P(X|e\\f)) = " 
                                       + GarverenGUIUtils.printDouble(cost, 4));
						
						hypoDrivenPanel.add(l);
						
						l = new JLabel(" * * * * * ");
						hypoDrivenPanel.add(l);				    
						
						
						for( int j = 0; j < nst; j++)
                        {
							// With all states chosen, every state gets a three-bar distribution;
							// otherwise only the index chosen in theState does.
							if ( allStates.isSelected() || ( oneState.isSelected() && theState.getSelectedIndex()==j ) )
                            {
								String css[] = new String[3];
								double ds[] = new double[3];
								ds[0] = pbelief[j];
								ds[1] = bp[j];
								ds[2] = cbelief[j];								
								css[0] = "P(x)";
								css[1] = "P(x|e\\f)";
								css[2] = "P(x|e)";
								
								String s= GarverenGUIUtils.getNodeStateLabel(target, j);								
								l = new JLabel("x = " + s);
								hypoDrivenPanel.add(l);
								
								DistributionPanel dp = new DistributionPanel(css, ds);
								hypoDrivenPanel.add(dp);								
								
								// The separator is left out after the last state index, not after
								// the last state actually shown.
								if ( j < nst-1 )
                                {
                                    l = new JLabel(" * * * * * ");
									hypoDrivenPanel.add(l);
								}
                            }
                        }
						
						l = new JLabel(" * * * * * * * * * * * * * * * * * * * * * * * * * ");
						hypoDrivenPanel.add(l);
						hypoDrivenPanel.revalidate();
						hypoDrivenPanel.repaint();
                    }
					// f is re-entered whether or not it was reported, so the next pass again lacks
					// exactly one finding.
					f.enterEvidence();
                }
            }
			catch (ExceptionGarveren exc)
            {
				GarverenGUIError g = new GarverenGUIError(exc.getMessage());
            }
			// Runs after the loop and also after an ExceptionGarveren has been shown. It rebuilds
			// the domain from initialize with all captured evidence.
			GarverenGUIUtils.configureDomain(domain);
			domain.initialize();
			enterEvidence(evidence);
			// propagate the restored evidence
			domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        }
    }
	
	
	/**
	 * Computes conf(e) for every subset of the evidence selected in evidenceList, up to the chosen
	 * size. Each subset becomes one table row, with a true or false column per evidence item and a
	 * last column with the log conflict.
	 */
	private void partialAction(JList evidenceList) throws ExceptionGarveren
    {
		// Set up transfer appropriate list of evidence
		Vector evidence = getEvidenceVector(evidenceList);			
		// Figure out how many columns
		int columnCount = evidence.size()+1;
		
		// Build subsets
		int maxSubsetSize = evidence.size();
		
        // subs is the working membership array passed to generateSubsets. Each subset it yields is
        // an int array in which a positive entry at i means evidence item i is included.
        int [] subs = new int[evidence.size()];
		for( int i =0 ; i < evidence.size(); i++)
        {
			subs[i] = 0;
        }
        
        try
        {
            maxSubsetSize = partialMaxSubsetSize.getValue();
        }
        catch(NumberOutOfRangeException e)
        {
            // assuming maxSubsetSize to be the entire length of the original array in case of
            // illegal value in input field.
        }
        
		Vector sets = new Vector();
		
        // Every subset is generated before the prompt, and their count is what promptUser
        // receives; an answer of 1 leaves the table as it was.
        generateSubsets(subs, 0, evidence, sets, 0, maxSubsetSize);
		
		// Stop if the user declines
		if ( promptUser(sets.size()) == 1 )
            return;
		
		// Example: three selected items give four columns, three membership flags and the
		// conflict.
		partialTableModel.resize(sets.size(), columnCount);
		
		int k = 0;
		
		for ( Iterator i = evidence.iterator(); i.hasNext() ; ) 
        {
            EvidenceListItem eli = (EvidenceListItem) i.next();
			String label = GarverenGUIUtils.getNodeTitle(eli.getNode());
			partialTableModel.setColumnName(k, label);
			k++;
        }
		
		partialTableModel.setColumnName(k, GarverenGUIConstants.get("CONFLICT_LABEL"));
		k++;
        
        // The full evidence list must be captured before initialize, because it is what gets
        // re-entered at the end.
        Vector allEvidence = getEvidence();
        
        // The domain is initialized here and again after each row, so each subset's evidence is
        // entered on a freshly initialized domain.
        GarverenGUIUtils.configureDomain(domain);
        domain.initialize();
        
		for ( int m = 0; m < sets.size(); m++ ) 
        {
			int[] ga = (int[])sets.get(m);			
			
			int ii =0;
            
			// Mark the active evidence in the table
			for ( int i = 0; i < evidence.size(); i++ ) 
            {
				// Flags are written in evidence order, one column per selected item; the same
				// positive entries are then entered as evidence.
				if ( ga[i] > 0 )
                {
					partialTableModel.setValueAt(new Boolean(true), m, ii);
                }
				else
                {
					partialTableModel.setValueAt(new Boolean(false), m, ii);
                }
				ii++;
            }
            
			// Enter the active evidence
			for ( int i = 0; i < evidence.size(); i++ ) 
            {
				if ( ga[i] > 0 )
                {
					((EvidenceListItem)evidence.get(i)).enterEvidence();
                }
            }
            
			domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
			double a = Math.log(domain.getConflict());
                    
            // An infinite log conflict is stored as an explicit Double; other values are boxed
            // automatically, so both reach the model as Double and use the decimal renderer.
            if ( a == Double.POSITIVE_INFINITY )
            {
                partialTableModel.setValueAt(new Double(Double.POSITIVE_INFINITY), m, ii);
            }
            else
                    partialTableModel.setValueAt(a, m, ii);
            
			ii++;
            
            domain.initialize();
        }
               
		// Restores all current evidence, not only the items selected in this tab, then propagates.
		for ( Iterator i = allEvidence.iterator(); i.hasNext() ; ) 
        {
            EvidenceListItem eli = (EvidenceListItem) i.next();
            
			eli.enterEvidence();
        }
		
		domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
        
		// A structure change is announced because resize and setColumnName change the columns, not
		// only the cell values.
		partialTableModel.fireTableStructureChanged();
		
        
		// Reads rows through the sorter, so the log follows the order the sorter presents.
		TableModel model = partialTable.getModel();
		int mcc = model.getColumnCount();
		int mrc = model.getRowCount();
		String logText = GarverenGUIConstants.get("Partial_Conflicts") + "\n";
		
		// Builds a plain-text copy of the table for the status bar log. lla[i] is the character
		// offset where column i starts in the header line, and each row is padded with spaces up
		// to that offset before its value. Example: headers A, B and Conflict give offsets 0, 2
		// and 4; a row of true, false and 0.5 gets no padding, since each value already passes the
		// next offset, so long values push later columns right.
		int []lla= new int[mcc];
		String l = "";
		for ( int i = 0; i < mcc; i++ )
        {
			lla[i] = l.length();
			l += model.getColumnName(i) + " ";
        }
		
		logText += l;
		l = "";
        
        
		for ( int i = 0; i < mrc; i++ )
        {
			for ( int j = 0; j < mcc; j++ )
            {
				while ( l.length() < lla[j] )
                    l += " ";
				l += model.getValueAt(i,j) + " ";
            }
			logText += "\n" + l;
			l = "";
        }
        
		Garveren.mainFrame.getStatusBar().fireLogMessageEntered(logText);
	}
	
	/**
	 * For each selected finding e_i, stores the log of t1 / (t2 / t3). t1 is the normalization
	 * constant with e_i alone, t2 with all selected findings, and t3 with all selected findings
	 * except e_i, each read after its own propagation. All current evidence is re-entered at the
	 * end.
	 */
	private void individualAction(JList evidenceList) throws ExceptionGarveren
    {
		// Set up transfer appropriate list of evidence
		Vector evidence = getEvidence();

        // Det faktiske evidensvalg
		Vector evidence2 = getEvidenceVector(evidenceList);			
		// rowCount is one more than the number of selected items, so the early return needs at
		// least two selected. Example: two selected give rowCount 3 and go on; one gives 2 and
		// returns without touching the table or the domain.
		int rowCount = evidence2.size()+1;
		
        // ikke evidens nok til at lave en sammenligning
		if ( rowCount <= 2 )
            return;     


        GarverenGUIUtils.configureDomain(domain);
        domain.initialize();
        
        
		// Row col is filled for each selected finding, in list order.
		individualTableModel.resize(rowCount, 2);
		individualTableModel.setColumnName(0,"Evidence");
		individualTableModel.setColumnName(1,"log (P(e_i) / P(e\\e_i))");
        
		
	    int col;
        
		col = 0;
        for ( Iterator iter = evidence2.iterator(); iter.hasNext() ; ) 
        {
            String label;
        
            EvidenceListItem item = (EvidenceListItem) iter.next();
            Node current = item.getNode();
            label = GarverenGUIUtils.getNodeTitle(current);
			individualTableModel.setValueAt(label, col, 0);
            // e_i is entered on an initialized domain: the first pass follows the initialize above
            // and each later pass follows the initialize at the end of the previous one.
            item.enterEvidence();

        
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
			double t1 = domain.getNormalizationConstant();
        
            // Enter all the selected evidence
            for ( Iterator i1 = evidence2.iterator(); i1.hasNext() ; ) 
            {
                EvidenceListItem item1 = (EvidenceListItem) i1.next();        
                item1.enterEvidence();
            }
        
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
			double t2 = domain.getNormalizationConstant();
            // Retracting only e_i leaves the rest of the selected set in place for t3.
            item.retractEvidence();
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);	
            double t3 = domain.getNormalizationConstant();
			
			// Example: t1 = 0.2, t2 = 0.01 and t3 = 0.04 give t2/t3 = 0.25, a ratio of 0.8 and a
			// log of about -0.223. A zero t2 makes the ratio infinite or NaN, and the cell then
			// shows "-".
			if ( Double.isInfinite(t1/(t2/t3)) || Double.isNaN(t1/(t2/t3)))
            {
			    individualTableModel.setValueAt("-", col, 1);
            }
			else
            {
                double logi = Math.log(t1/(t2/t3));
                individualTableModel.setValueAt(logi, col, 1);
            }                        
            col++;
            // Initializes the domain before the next finding is entered alone.
            domain.initialize();
        }
        
        
        // Re-enters the evidence captured at the start, including findings not selected in this
        // tab, then propagates once.
        Iterator iter = evidence.iterator();
        while ( iter.hasNext() )
        {
            EvidenceListItem item = (EvidenceListItem) iter.next();
            item.enterEvidence();
        } 
		domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
		// The structure change also refreshes the headers set above.
		individualTableModel.fireTableStructureChanged();	
	}
    
    
    /**
     * Overrides the base dialog's perform button. The handler tests the selected index against
     * each analysis index in turn; the information-variables index matches none of them. Any
     * exception, checked or not, ends the action, and its message is shown in an error window.
     */
    protected JButton getPerformButton()
    {
	    JButton perform = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
	    perform.addActionListener(new ActionListener()
		    {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        if ( tabs.getSelectedIndex() == conflictIndex )
                        {
                            conflictAction();
                        }
                        if ( tabs.getSelectedIndex() == hypoDrivenIndex )
                        {
                            hypoDrivenAction();
                        }
                        if ( tabs.getSelectedIndex() == partialIndex )
                        {
                            partialAction(partialEvidenceList);
                        }
                        if ( tabs.getSelectedIndex() == individualIndex )
                        {
                            individualAction(individualEvidenceList);
                        }
                    }
                    catch (Exception f)
                    {
                        GarverenGUIError g = new GarverenGUIError(f.getMessage());
                    }
                }	
            });
        return perform;
    }
	
	
	/**
	 * Collects the nodes of every checked group. The last checkbox stands for the custom group,
	 * whose entries are added first with no duplicate check; group nodes are added only when an
	 * equal ListItem is not already present. With nothing checked the result is empty and
	 * conflictAction keeps no hypotheses.
	 */
	private Vector<ListItem> getInfoVars()
    {
        Vector<ListItem> vars = new Vector<ListItem>();
        
        // Last checkbox selects the custom group
        if ( checks[checks.length-1].isSelected() )
        {
        	vars.addAll(customGroupData);
        }
        
        // Any group boxes checked?
        for ( int i = 0 ; i < checks.length - 1 ; i++ )
        {
        	if ( checks[i].isSelected() )
            {
        		for ( Node n : groups[i].getNodes() )
                {
                    ListItem item = new ListItem(n);
                    if ( !vars.contains(item) )
                    {
                        vars.add(item);
                    }
                }
            }  
        }
        
        return vars;
    }

    
    
    /**
     * Draws the resolutions as labelled horizontal bars, one row per hypothesis with the last one
     * at the bottom. A click on a row acts like picking that hypothesis in the list.
     */
    private class ConflictResolutionsPanel extends JPanel
    {
        Vector<ConflictResolutionHypothesis> data = null;
        
        /**
         * Pixel width of a full bar; the scale runs from -nmax at the left end to 0 at the right
         * end.
         */
        private static final int BARLENGTH = 200;
        
        /**
         * Starting scale set by setResult; paintComponent raises it to the largest absolute
         * resulting value it draws and keeps the raised value.
         */
        double max = 0.;
        
        
        ConflictResolutionsPanel()
        {
            super();
            addMouseListener(new MouseAdapter()
		    {
                public void mouseClicked(MouseEvent event)
                {
                    // Rows are hit-tested with the same geometry paintComponent uses. Baselines
                    // start 25 pixels above the bottom inset and step up 20 pixels, and a row
                    // covers y strictly between baseline - 12 and baseline + 3. Example: a height
                    // of 200 with no inset puts the last hypothesis at baseline 175, hit for y
                    // from 164 to 177; the one above covers 144 to 157, so y = 160 hits nothing.
                    int y = event.getY();
                    int last = getHeight() - getInsets().bottom - 25;
                    
                    if ( data != null )
                    {
                        for ( int i = data.size() - 1 ; i >= 0 ; i-- )
                        {
                            if ( y < last+3 && y > last-12 )
                            {
                                // Indexes resolutionsListData, which is the same vector handed
                                // over in setResult, so i matches the row drawn.
                                ConflictResolutionHypothesis hypo = resolutionsListData.get(i);
                                BeliefBarPanel panel = projectFrame.getBeliefBarPanel();
                                try
                                {
                                    hypo.instantiate(true);
                                    // Same path as a list selection: on success the dialog closes
                                    // and the list is emptied; on failure the error is shown and
                                    // the tree is left alone.
                                    dispose();
                                    resolutionsListData.clear();
                                    resolutionsList.setListData(resolutionsListData);
                            		String text = "conf(e) = "
                                            + GarverenGUIUtils.printDouble(
                                                                        Math.log(panel.getDomain().getConflict()),
                                                                        4);
                                    conflictText.setText(text);
                                	conflictResolutionsText.setText("\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict"));
                                }
                                catch (ExceptionGarveren e)
                                {
                                    new GarverenGUIError(e);
                                    return;
                                }
                                panel.collapseTree();
                                panel.setSelectedNode(hypo.getNode());
                                panel.expandNode(hypo.getNode());
                                return;
                            }
                            // Moves up to the next row's baseline.
                            last = last - 20;
                        }
                    }
                }
            });
        }
        
        
        /**
         * Stores the vector by reference, so later changes to resolutionsListData show on the next
         * paint.
         */
        public void setResult(Vector<ConflictResolutionHypothesis> data, double max)
        {
            this.data = data;
            this.max = max;
        }
        
        
        /**
         * Width leaves room for the widest label, the bar area and the widest value text; height
         * is 25 plus 20 per row. Example: three hypotheses give a height of 85. With no data it
         * asks for 100 by 100, and if a label lookup throws, height stays 0.
         */
        public Dimension getPreferredSize()
        {
            FontMetrics fm = getFontMetrics(getFont());
            if ( data == null )
                return new Dimension(100, 100);
            int wl = 0;
            int wv = 0;
            int height = 0;
            try
            {
                for ( int i = 0 ; i < data.size() ; i++ )
                {
                    ConflictResolutionHypothesis hypo = data.get(i);
                    wl = Math.max(wl, SwingUtilities.computeStringWidth(fm,
                                                                        (GarverenGUIUtils.getNodeTitle(hypo.getNode())
                                                                         + " = "
                                                                         + GarverenGUIUtils.getNodeStateLabel(hypo.getNode(),
                                                                                                           hypo.getState()))));
                    wv = Math.max(wv, SwingUtilities.computeStringWidth(fm,
                                                                        ("" + GarverenGUIUtils.printDouble(hypo.getResultingValue(),
                                                                                                        Garveren.mainFrame.preferences.precision))));
                }
                height = 25 + 20 * data.size();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return new Dimension(5 + wl + 15 + BARLENGTH + 5 + wv, height);
        }
        
        
        public void paintComponent(Graphics g)
        {
            g.setColor(getBackground());
            g.fillRect(0,0,getWidth(),getHeight());
            
            if ( data == null )
                return;
            try
            {
                int wl = 0;
                // The first pass draws labels bottom-up and records the widest one, which places
                // the bars and axes in the second pass.
                int last = getHeight() - getInsets().bottom - 25;
                
                g.setColor(Color.black);
                FontMetrics fm = getFontMetrics(getFont());
                String s = null;
                for ( int i = data.size() - 1 ; i >= 0 ; i-- )
                {
                    ConflictResolutionHypothesis hypo = data.get(i);
                    s = GarverenGUIUtils.getNodeTitle(hypo.getNode()) + " = ";
                    s += GarverenGUIUtils.getNodeStateLabel(hypo.getNode(), hypo.getState());
                    g.drawString(s, 5, last);
                    wl = Math.max(wl, SwingUtilities.computeStringWidth(fm, s));
                    last -= 20;
                    max = Math.max(max, Math.abs(hypo.getResultingValue()));
                }
                
                // The scale ceiling is one more than the integer part of max. Example: a largest
                // magnitude of 2.7 gives nmax 3, and exactly 3.0 gives 4.
                int nmax = 1 + (int)max;
                if ( data.size() > 0 )
                {
                    // Draws the zero axis at the right end of the bar area and a baseline 20
                    // pixels above the bottom inset, then grey gridlines at offsets 0, 50, 100 and
                    // 150.
                    g.drawLine(wl + 5 + BARLENGTH, last, wl + 5 + BARLENGTH, getHeight() - getInsets().bottom - 15);
                    g.drawLine(wl, getHeight() - getInsets().bottom - 20,
                                      wl + BARLENGTH + 10, getHeight() - getInsets().bottom - 20);
                    g.setColor(Color.gray);
                    for ( int i = 0 ; i < BARLENGTH ; i+=50 )
                    {
                        g.drawLine(wl + 5 + i, last, wl + 5 + i, getHeight() - getInsets().bottom - 15);
                    }
                    // Only two tick labels show text: -nmax at the left of the bar area and 0 at
                    // its right end.
                    s = "-" + GarverenGUIUtils.printDouble(nmax, Garveren.mainFrame.preferences.precision);
                    g.drawString(s, wl + 5 - SwingUtilities.computeStringWidth(fm, s) / 2,
                                        getHeight() - getInsets().bottom);
                    s = "";
                    g.drawString(s, wl + 5 + 50 - SwingUtilities.computeStringWidth(fm, s) / 2,
                                        getHeight() - getInsets().bottom);
                    s = "";
                    g.drawString(s, wl + 5 + 150 - SwingUtilities.computeStringWidth(fm, "0") / 2,
                                        getHeight() - getInsets().bottom);
                    s = "0";
                    g.drawString(s, wl + 5 + 200 - SwingUtilities.computeStringWidth(fm, "0") / 2,
                                        getHeight() - getInsets().bottom);
                }
                // The second pass restarts from the bottom baseline, so each value and bar sit on
                // the same row as its label.
                int BARHEIGHT = 4;
                last = getHeight() - getInsets().bottom - 25;
                for ( int i = data.size() - 1 ; i >= 0 ; i-- )
                {
                    double value =  data.get(i).getResultingValue();
                    g.setColor(Color.black);
                    g.drawString("" + GarverenGUIUtils.printDouble(value,Garveren.mainFrame.preferences.precision),
                                 wl + 5 + BARLENGTH + 5,
                                 last);
                    g.setColor(new Color(0,255,0));
                    // Bar length is proportional to the magnitude against nmax, and the bar is
                    // anchored at the right so it grows leftward from zero. Example: a value of
                    // -1.5 with nmax 3 gives a 100-pixel bar starting about 100 pixels into the
                    // bar area.
                    int thisbarlen = (int)((BARLENGTH * (Math.abs(value) / ((double)nmax))));
                    int scalelen = thisbarlen - (int) Math.rint((double) (2 * BARHEIGHT));
                    int g1 = Math.max(thisbarlen / 2,
                                      thisbarlen / 2 + (int)Math.rint(((scalelen/2) * value) / ((double)nmax)));
                    int g2 = Math.min(thisbarlen / 2,
                                      thisbarlen / 2 + (int)Math.rint(((scalelen/2) * value) / ((double)nmax)));
                    int start = wl + 5 + 1 +BARLENGTH - thisbarlen;
                    for ( int j = start ; j < start + thisbarlen ; j++ )
                    {
                        int rd = j - wl - 5 - 1;
                        // Each pixel column is coloured by its distance rd from the left end of
                        // the bar area. Red rises from 0 to 255 while green stays 255, so bars
                        // shade from green at the far left toward yellow near zero. Example: rd =
                        // 100 gives a red value of 127.
                        int c = (int) Math.max(0, Math.min(255, Math.rint((double) (255 * rd / BARLENGTH ))));
             			int gr = 255;
                        g.setColor(new Color(c,gr,0));
                        // Each column spans from 12 pixels above the baseline to 3 below, about
                        // the same band the click handler tests.
                        g.drawLine(j,last - BARHEIGHT*3,j,last + 3);
                        g.setColor(Color.black);
                    }
                    last = last - 20;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
