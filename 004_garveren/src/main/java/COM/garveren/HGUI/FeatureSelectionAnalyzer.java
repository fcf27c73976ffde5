/*
 * Builds a three-tab dialog for ranking a domain's discrete chance nodes against one chosen target
 * node. The constructor configures and, if needed, compiles the domain before any pane reads it.
 * Cases are loaded through the data tab, and Run stays disabled until the domain holds at least
 * one case. The Run action fills a two-column table with each other discrete chance node and its
 * probability of independence from the target. Rows are viewed through a sorter, and selecting
 * rows selects the matching nodes in the project's network panel. After data is read, updatePanes
 * rebuilds the setup and run tabs in place.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Feature selection Analyzer
 */
public class FeatureSelectionAnalyzer extends DataAnalyzerDialog {

  //
  // Data Acquisition Panels
  //
  private JPanel dataPane;

  // -------------------------------------------
  // Automatic construction
  // -------------------------------------------
  private JPanel setupPane;
  private JPanel runPane;
  private JPanel resultsPane;

  //
  // Setup combo boxes
  //
  private JComboBox targetNode;
  private NumberField threshold;

  /**
   * Holds the result of the feature selection
   */
  private GarverenTableModel resultsTableModel = null;

  /**
   * Replaced each time createRunPane runs, which leaves it disabled; the data tab's load action
   * enables it when the domain has at least one case, and clear disables it again.
   */
  private JButton runButton;

  //
  // Selected target node
  //

  GarverenAnalysisDialog.NodeWrapper selected = null;
  /**
   * Supplies the preferences handed to the learning wizard.
   */
  private GarverenGUIFrame guiFrame;
  JPanel outputPanel;
  JTable resultsTable;
  /**
   * Wraps resultsTableModel. Row indices from resultsTable are indices in the sorted view, so node
   * lookups go through the sorter rather than the model.
   */
  TableSorter resultSorter;

  // **************************************************
  // Constructor
  // **************************************************
  public FeatureSelectionAnalyzer(GarverenProjectFrame project_frame, 
				  GarverenGUIFrame gui_frame) {
    super(project_frame, GarverenGUIConstants.get("FSA_Title") );
    this.guiFrame = gui_frame;

    streamData = null;

    // Three help pages, listed in the same order as the three tabs added below.
    helpPages = new String[] {
      "help/FSA_DataSource.htm",
      "help/FSA_Setup.htm",
      "help/FSA_Run.htm"
    };

    // The domain is configured and compiled before the panes are built because createSetupPane
    // reads its nodes. On failure the error is shown and construction still continues.
    try { 
      configureDomain();
      if(!domain.isCompiled()) {
	domain.compile();
      }
    } catch(ExceptionGarveren e) {
      new GarverenGUIError(e);
    }

    tabbedPane = new JTabbedPane();

    // The Automatic construction panels
    createDataPane();
    // Must follow the domain setup above, since the target list is filled from domain.getNodes().
    createSetupPane();
    // Also creates runButton and the results table, which the data tab's listeners and the Run
    // action later use.
    createRunPane();

    tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane );
    tabbedPane.addTab(GarverenGUIConstants.get("FSA_Tab_setup"), setupPane);
    tabbedPane.addTab(GarverenGUIConstants.get("FSA_Tab_run"), runPane);

    JPanel the_content = new JPanel(new BorderLayout());
    the_content.add(tabbedPane, BorderLayout.CENTER);
    the_content.add(getBottomPanel(), BorderLayout.SOUTH);
    
    setContentPane(the_content);

    // When the dialog is disposed, the network panel refreshes its back-pointers.
    this.addWindowListener(new WindowAdapter() {
	public void windowClosed(WindowEvent e) {
	  projectFrame.getNetworkPanel().updateBackpointers();
	}
      });
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Registered after DISPOSE_ON_CLOSE so closing by the window frame and by the Close button
    // both end in windowClosed handling.
    this.addWindowListener(new CloseListener(domain, project_frame.getNetworkPanel()));
    
  }

  /**
   * When we are done reading the data, the whole learning pane must
   * be redone. The setup and run panes are re-created.
   */
  protected void updatePanes() {

    // setup
    {
      // Removing and reinserting at the same index keeps the tab order. The new run pane gets a
      // fresh table model and a disabled Run button.
      int tab_index = tabbedPane.indexOfTab(GarverenGUIConstants.get("FSA_Tab_setup"));
      tabbedPane.remove(tab_index);
      createSetupPane();
      tabbedPane.insertTab(GarverenGUIConstants.get("FSA_Tab_setup"), null, setupPane, null, tab_index);
    }

    // run
    {
      int tab_index = tabbedPane.indexOfTab(GarverenGUIConstants.get("FSA_Tab_run"));
      tabbedPane.remove(tab_index);
      createRunPane();
      tabbedPane.insertTab(GarverenGUIConstants.get("FSA_Tab_run"), null, runPane, null, tab_index);
    }
  }

  /**
   * Create the data pane
   */
  private void createDataPane() {
    // Data pane
    dataPane = new TitledPanel(GarverenGUIConstants.get("AW_Data_title") );
    
    // Two labels
    dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + "---");
    // Starts at zero cases until data is loaded.
    dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", JLabel.RIGHT);   

    JPanel top_panel = new JPanel(new GridLayout(1,2));
    top_panel.add(dataFileLabel);
    top_panel.add(dataNumberOfCasesLabel);
    
    // Data View
    viewDataPane = new JScrollPane();  
    viewDataPane.setPreferredSize(new Dimension(450,300));
    
    // Buttons
    JPanel button_panel = new JPanel( new GridLayout(1,4) );
    JButton toDatabase = new JButton(GarverenGUIConstants.get("AW_Data_database" ));
    toDatabase.setToolTipText( GarverenGUIConstants.get("SA_ToolTip_Load_Cases") );
    toDatabase.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // Opens the learning wizard on this dialog's domain, with a new DomainCasesListener, so
	  // cases can be loaded into it.
	  LearningWizard learning_wizard = 
	    new LearningWizard(wizardWindow, 
			       guiFrame.preferences, 
			       domain,
			       new DomainCasesListener() );

	  learning_wizard.setLocation(100,100);
	  learning_wizard.setVisible(true);

	  // Run is enabled only if cases are loaded
	  try {
	    // Reads the case count after setVisible returns, so the button reflects what the domain
	    // holds at that moment.
	    runButton.setEnabled( domain.getNumberOfCases() > 0 );
	  } catch(ExceptionGarveren eh) {
	    new GarverenGUIError(eh);
	  }
	}      
      });
      
    clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data" ));
    clearData.setToolTipText( GarverenGUIConstants.get("AW_ToolTip_Clear_Data") );
    clearData.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  clearData();  
	  // With the data cleared, Run is disabled again.
	  runButton.setEnabled(false);
	}
      });
    // Starts disabled because no data has been loaded yet.
    clearData.setEnabled(false);

    button_panel.add(toDatabase);
    button_panel.add(clearData);
    
    // Pack everything in the main panel
    dataPane.setLayout(new BorderLayout() );
    dataPane.add(top_panel, BorderLayout.NORTH);
    dataPane.add(viewDataPane, BorderLayout.CENTER);
    dataPane.add(button_panel, BorderLayout.SOUTH);
  }

  /**
   * Create the setup pane
   */
  private void createSetupPane() {
    // Create the combo boxes
    JPanel combo_panel = new JPanel(new GridLayout(1,2,10,5) );
    
    // Target to learn
    Vector the_targets = new Vector();
    try {
      // Only discrete chance nodes are offered as targets. If reading the nodes fails, the combo
      // box is built from whatever was gathered before the error.
      NodeList nodes = domain.getNodes();
      for(COM.garveren.HAPI.Node n : nodes)
	if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
	  the_targets.add(new GarverenAnalysisDialog.NodeWrapper(n));
    } catch(ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
    targetNode = new JComboBox(the_targets);
    combo_panel.add(new JLabel(GarverenGUIConstants.get("Select_target_node")));
    combo_panel.add(targetNode);
    
    // The main setup panel
    setupPane = new TitledPanel(GarverenGUIConstants.get("FSA_setup_title"));
    FlowLayout pane_layout = new FlowLayout(FlowLayout.LEFT);
    setupPane.setLayout(pane_layout);
    setupPane.add(combo_panel);
  }

  /**
   * Run the feature selection process on the stored data
   */
  private void createRunPane() {
    // 
    // Results
    //
    outputPanel = getOutputPanel();

    // The results table scrolls inside a titled pane.
    JScrollPane output_pane = new JScrollPane(outputPanel);
    output_pane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("FSA_perform_feature_selection")));

    //
    // RUN button
    //
    runButton = getRunButton();

    // The button is disabled until an intermediate step has been 
    // successfully completed
    runButton.setEnabled(false);


    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(runButton, BorderLayout.EAST);
    
    // Give a description
    JPanel descriptionPanel = new JPanel(new BorderLayout());
    JTextArea description = new JTextArea(2,20);
    description.setEditable(false);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setDisabledTextColor(Color.black);  
    // Matching the dialog background makes the read-only text area read like a label.
    description.setBackground(getBackground());
    description.append(GarverenGUIConstants.get("FSA_description"));
  
    descriptionPanel.add(description);
    
    // Put everything together in the run panel
    runPane = new JPanel(new BorderLayout());
    runPane.add(output_pane, BorderLayout.CENTER);  
    runPane.add(buttons, BorderLayout.SOUTH);
    runPane.add(descriptionPanel, BorderLayout.NORTH);
  }

  // **************************************************
  // Override getCloseButton from DataAnalyzerDialog
  // **************************************************
  protected JButton getCloseButton( ) {
    // Closing only disposes the dialog; the window listeners added in the constructor do the
    // follow-up work.
    JButton close = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close") );
    close.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  dispose();
	}
      });
    return close;
  }

  /**
   * Feature selection is performed when the user presses the Run button.
   */
  protected JButton getRunButton() {
    JButton result = new JButton(GarverenGUIConstants.get("FSA_Tab_run" ) );
    result.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  try {
	    // The target is read when Run is pressed, not when the combo box changes.
	    selected = (GarverenAnalysisDialog.NodeWrapper)targetNode.getSelectedItem();
	    COM.garveren.HAPI.DiscreteChanceNode targetNode = (COM.garveren.HAPI.DiscreteChanceNode)selected.node;
	    
	    //
	    // Computes the probability of independence between
	    //  1) targetNode and 2) each one of the remaining nodes,
	    // e.g., domain.getNodes() - targetNode
	    //
	    NodeList other_nodes = new NodeList();
	    // With five discrete chance nodes in the domain, including the target, other_nodes holds
	    // five entries and the table is resized to four rows.
	    NodeList all_nodes = domain.getNodes();
	    COM.garveren.HAPI.Node target_as_node = (COM.garveren.HAPI.Node)targetNode;
	    // Only discrete chance nodes are kept, and the target stays in the list. The row count of size
	    // minus one and the n != target_as_node test both account for it.
	    for(COM.garveren.HAPI.Node n : all_nodes)
	      if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
		other_nodes.add(n);

	    //
	    // targetNode is included in other_nodes since targetNode is a DiscreteChanceNode, thus
	    // one row less is needed.
	    //	    
	    resultsTableModel.resize(other_nodes.size()-1, 2);
	    resultsTableModel.setColumnName(0, GarverenGUIConstants.get("str_node"));
	    resultsTableModel.setColumnName(1, "p-"+GarverenGUIConstants.get("str_Value"));

	    double value;
	    int counter = 0;
	    for(COM.garveren.HAPI.Node n : other_nodes) {
	      // The target is skipped, and counter advances only for rows actually written, so rows 0
	      // through size minus two are filled in node order.
	      if(n instanceof COM.garveren.HAPI.DiscreteChanceNode && n!=target_as_node) {
		COM.garveren.HAPI.DiscreteChanceNode d = (COM.garveren.HAPI.DiscreteChanceNode)n;
		
		// The p-value placed in column 1.
		value = targetNode.computeProbabilityOfIndependence(d);
		
		// The value goes through printDouble at the preferred precision and is wrapped as a
		// Double, so column 1 holds Double objects that the Double renderer set in getOutputPanel
		// formats.
		Double r = new Double(
				      GarverenGUIUtils.printDouble(
								value, projectFrame.guiFrame.preferences.precision )
				      );
		
		resultsTableModel.setValueAt(r, counter, 1);
		
		GarverenGUIUtils.getNodeTitle(d, (short) 0);
		// Column 0 holds the GUI node itself, which the selection listener in getOutputPanel casts
		// back to Node to select it in the network panel.
		resultsTableModel.setValueAt(d.getGUINode(), counter, 0);

		counter++;

		// Fired after each row, so the sorter and view are rebuilt as rows are filled.
		resultsTableModel.fireTableStructureChanged();
	      }
	    }

	  } catch(Exception eh) {
	    // Any failure, from the API or from a cast, is reported by its message. Rows written
	    // before the failure stay in the model.
	    new GarverenGUIError(eh.getMessage());
	  }
	}
      });
    return result;
  }

  /**
   * @return a panel containing the _SORTABLE_ table with the results
   */
  private JPanel getOutputPanel() {
    //
    // Model for the table holding the result
    //	
    resultsTableModel = new GarverenTableModel("p-"+GarverenGUIConstants.get("str_Value"));

    resultSorter = new TableSorter(resultsTableModel);
    resultsTable = new JTable(resultSorter);

    // Mirrors the table selection onto the network panel: every node is deselected first, then
    // each selected row's node is selected.
    resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  int[] s = resultsTable.getSelectedRows();
	  projectFrame.getNetworkPanel().deselectAllNodes();
	  for(int i=0; i<s.length; i++) {
	    // Reads through the sorter, so the view row maps to the right model row when the table is
	    // sorted.
	    projectFrame.getNetworkPanel().selectNode((Node)resultSorter.getValueAt(s[i], 0));
	  }
	}
      });

    resultSorter.setTableHeader(resultsTable.getTableHeader());
    resultsTable.setPreferredScrollableViewportSize(new Dimension(500,200));
    // The renderer
    GarverenAnalysisDialog.DoubleTableRenderer table_renderer = new GarverenAnalysisDialog.DoubleTableRenderer(projectFrame.guiFrame.preferences.precision);
    // Formats the Double p-values at the precision chosen in preferences.
    resultsTable.setDefaultRenderer(Double.class, table_renderer);
      
    // The vertical scroll bar is always shown and the horizontal one never, so long node lists
    // scroll within the fixed 500 by 200 viewport.
    JScrollPane pane = new JScrollPane(resultsTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    pane.setBorder( BorderFactory.createTitledBorder(GarverenGUIConstants.get("FSA_Tab_results") ));

    JPanel output = new JPanel();
    output.add(pane);
      
    return output;
  }

  /**
   * PIS, number of cases analyzed, etc.
   */
  public void createResultsPane() {
    //
    // Probability of independence
    //
    JLabel independence_label = new JLabel("PIS");
    JTextArea probability = new JTextArea("---");
    probability.setBackground(getBackground());
    probability.setEditable(false);  

    JPanel lower_grid = new JPanel(new GridLayout(3,2,10,5) );
    lower_grid.add(independence_label);
    lower_grid.add(probability);

    // The results panel
    resultsPane = new TitledPanel( GarverenGUIConstants.get("FSA_results_title") );
    FlowLayout pane_layout = new FlowLayout( FlowLayout.LEFT );
    resultsPane.setLayout( pane_layout );  
    resultsPane.add( lower_grid );
  }
}
