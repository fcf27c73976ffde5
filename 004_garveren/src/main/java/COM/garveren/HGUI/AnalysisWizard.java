/*
 * Builds and shows a modal dialog for analysing a compiled domain against case data, with tabs for
 * loading data, score values, link dependencies, prediction accuracy, simulated sampling and
 * per-case beliefs. When the dialog opens, the domain's own cases are moved into a case bank and
 * the domain's case count is set to zero. Data then comes from a learning wizard, from the bank or
 * from simulation, and each load rebuilds the tabs through updatePanes. The domain is shared
 * state: case selectors, conflict and belief tables, link strengths and report generation all
 * enter cases and propagate on it. Closing the dialog copies the saved cases back.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPIMODELTOOLS.ModelTools;
import COM.garveren.MODEL.BeliefEngine;
import COM.garveren.MODEL.CaseSet;
import COM.garveren.MODEL.ExceptionModelProcessing;
import COM.garveren.MODEL.Network;
import COM.garveren.REPORT.ReportTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The whole tabbed content, with the help and close buttons, is built as this one panel and placed
 * in the dialog that the constructor creates and shows.
 */
public class AnalysisWizard extends JPanel {
	
	private JPanel scoresPane;
	private JPanel dependenciesPane;
	private JPanel accuracyPane;
	private JPanel samplePane;
	private JPanel dataPane;
	private HelpPanel helpPanel;
	/**
	 * Ordered as the tabs are when all six exist: data, scores, dependencies, accuracy, sample,
	 * case beliefs. The help button maps the selected tab position into this array.
	 */
	private String[] helpPages = {
			"help/AW_DataSource.htm",
			"help/AW_AIC_BIC_LL.htm",
			"help/AW_Dependencies.htm",
			"help/AW_Data_Accuracy.htm",
			"help/AW_Sampling.htm",			
			"help/AW_Case_Beliefs.htm"
	};
    
    /**
     * Set by the constructor when any continuous chance node exists. While true, the dependencies
     * and sample tabs are neither built nor added, and the plain case-table model skips the
     * conflict computation.
     */
    private boolean hasContinuous =false;

	private JPanel casePane;
	/**
	 * Discrete chance nodes in the same order as the items of nodeCombo, so a combo index is used
	 * directly as an index here. Rebuilt each time createCasePane runs.
	 */
	private ArrayList<COM.garveren.HAPI.DiscreteChanceNode> ddnodes;
	private String databaseName;
	private ArrayList<String> fieldNames;
    /**
     * Beliefs and log conflicts from the last belief-table build. They are reused by the next
     * ViewCaseModel while non-null and are set to null whenever the node state, the data or the
     * simulated cases change, which forces a recompute.
     */
    private ArrayList<Double> casePanelBeliefs;
    private double[] casePanelConflicts;
	private String seperator;
	protected boolean selectedFlatFile;
	/**
	 * Mirrors the remove-evidence checkbox and is read when the case table is built. When true,
	 * observed values of the selected node are shown as computed beliefs instead.
	 */
	boolean removeEvidence = false;
	private JSpinner spinner;
	private JButton refreshButton;
	private JButton extraDataButton;
	private JCheckBox removeCheckBox;
	private JLabel infoLabel;
	private DataViewer viewer;
	private InterSelectionListener interSelectionListener;
	private StreamData streamData;
    private GarverenProjectFrame projectFrame;
    private JDialog wizardWindow;
	private Domain domain;
	private File dataFile = null;
	private JLabel dataFileLabel;
	private JLabel databaseNumberOfCasesLabel;
	private JLabel databaseFileLabel;
	private JLabel nodeLabel;
	private JLabel stateLabel;
	private JButton clearData;
	private JButton clearButton;
	private JButton saveCSVButton;
	private JTabbedPane tabbedPane;
	private AnalyzeNetworkPanel networkPanel;
	private JButton zoomIn;
	private JButton zoomOut;
	private JButton zoomFit;
	private JButton stretchScaleButton;
	private JButton compressScaleButton;
	private JLabel depStatusLabel;
	/**
	 * Null until createDependenciesPane runs, which never happens for domains with continuous
	 * nodes, so readSlider checks it before use.
	 */
	private AnalyzeSlider slider = null;
    private boolean showingCompleteGraph = false;
	private JScrollPane accuracyScroller;
	private JComboBox accuracySelect;
	private JComboBox stateCombo;
	private GarverenComboBox nodeCombo;
    private JComboBox caseSelect;
    private JComboBox sampleCaseSelect;
    private JScrollPane accuracyReportPane;
    private JSplitPane accuracyReportAndROCPanel;
    private JTextArea accuracyReport;
    private CaseBank caseBank;
    /**
     * Entry 0 is prior evidence, entry 1 is no evidence, and entry i+2 is case number i. Both
     * caseSelect and sampleCaseSelect are built on this same array.
     */
    private String[] depCases;
    private JScrollPane viewDataPane;
	private JScrollPane viewCasePane;
	private JLabel dataNumberOfCasesLabel;
	/**
	 * These three fields stay null until the first createSamplePane call. Later rebuilds copy
	 * their text into the new fields, so typed values survive a data reload.
	 */
	private NumberField numOfCases = null;
	private NumberField percentMissingValues = null;
	private NumberField ruleSize = null;
	private JRadioButton mar = null;
	private JRadioButton mcar = null;
	private JLabel sampleStatus;
	private GarverenGUIFrame guiFrame;
	private COM.garveren.HAPI.Node[] dccApiNodes;
	private AnalysisWizard aw;
	private AccuracyAnalysis accuracyAnalysisTool;
	JButton reportButton;
	
	/**
	 * The constructor does all the work, including showing the dialog. An early return leaves a
	 * panel with no content and no dialog, after a message to the user.
	 */
	public AnalysisWizard(GarverenProjectFrame projectFrame,GarverenGUIFrame guiFrame) {
		super(new GridLayout(1,1));
		this.projectFrame = projectFrame;
		this.guiFrame = guiFrame;
		aw = this;
		streamData = null;
		try{
		// Analysis needs run mode and a compiled domain. A compressed domain is refused just
		// after, once configureDomain has been applied to it.
		if (!this.projectFrame.runMode || this.projectFrame.getBeliefBarPanel().getDomain() == null
				|| !this.projectFrame.getBeliefBarPanel().getDomain().isCompiled()){
			JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_error"));
			return;
		}else{
			domain = this.projectFrame.getBeliefBarPanel().getDomain();
			GarverenGUIUtils.configureDomain(domain);
			if(this.projectFrame.getBeliefBarPanel().getDomain().isCompressed()){
		    	JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_compressed_error"));
				return;
			}
		}
		NodeList nodes = domain.getNodes();
		boolean containsDCC = false;
		Iterator iterator = nodes.iterator();
		COM.garveren.HAPI.Node node;
		// One pass records two facts: whether any discrete chance node exists, and whether any
		// continuous chance node exists; the second decides which tabs are built.
		while (iterator.hasNext()) {
		    node = (COM.garveren.HAPI.Node)iterator.next();
		    if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		        containsDCC = true;
		    }
		    if(node instanceof COM.garveren.HAPI.ContinuousChanceNode){
		    	hasContinuous = true;
		    }
		}
		if (containsDCC) {
		    // For a class, any discrete decision node or utility node cancels the discrete-chance
		    // result, so the wizard refuses such a class with the same message as a domain without
		    // discrete chance nodes.
		    if (projectFrame.getClassInfo().isClass()) {
		        iterator = nodes.iterator();
		        while (iterator.hasNext()) {
		            node = (COM.garveren.HAPI.Node)iterator.next();
		            if ((node instanceof COM.garveren.HAPI.DiscreteDecisionNode || (node instanceof COM.garveren.HAPI.UtilityNode))) {
		                containsDCC = false;
		                break;
		            }
		        }
		    }
		}
		if (!containsDCC) {
		    JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
		    return;
		}	
		// Copy cases from domain to case bank
		caseBank = new CaseBank(domain);
		// The new case is made before the domain's cases are copied, so the domain's cases follow
		// it in the bank. Later copies back start at bank index 1, and bank case 0 is entered when
		// prior evidence is selected.
		caseBank.newCase();
		caseBank.copyCasesFromDomain();
		// With the count at zero the data tabs start empty until the user loads, simulates or
		// copies cases back.
		domain.setNumberOfCases(0);

		MouseListener mouseListener = new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
			}
			public void mouseReleased(MouseEvent e) {
			}
			/**
			 * A mouse press will trigger selection of a given link.  Other links will be deselected.
			 */
			public void mousePressed(MouseEvent e) {
				Link link = networkPanel.whichLink(e.getPoint());
				if (link != null) {
					networkPanel.deselectLinks();
					link.select();
					networkPanel.selectedLinks.add(link);
					// The mutual-information text is shown only when both ends are discrete chance
					// nodes. Other links get a placeholder strength in configureLinkStrengths, so
					// the label is cleared for them.
					if (link.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode && link.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						depStatusLabel.setText("I(" + link.parent.getName() + ", " + link.child.getName() + "|e) = " + GarverenGUIUtils.formatDouble(link.getStrength()));
					} else {
						depStatusLabel.setText(" ");
					}
				} else {
					networkPanel.deselectLinks();
					depStatusLabel.setText(" ");
				}
				networkPanel.repaint();
			}
		};
		MouseMotionListener mouseMotionListener = new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}
			public void mouseMoved(MouseEvent e) {
			}
		};
		networkPanel = new AnalyzeNetworkPanel(domain, projectFrame, mouseListener, mouseMotionListener);
		// Entering bank case 0 before computing strengths makes the first link strengths reflect
		// the evidence that was present when the wizard opened.
		caseBank.enterCase(0);
		configureLinkStrengths(false);
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
		// Creation order matters: createDependenciesPane builds caseSelect and sampleCaseSelect,
		// which createAccuracyPane and createSamplePane then use. Without continuous nodes,
		// dependencies must therefore come before accuracy and sample.
		tabbedPane = new JTabbedPane();
		createDataPane();
		createScoresPane();
		if(!hasContinuous)
			createDependenciesPane();
		createAccuracyPane();
		if(!hasContinuous)
			createSamplePane();
		selectedFlatFile = false;
		createCasePane();
		
		tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
		
		tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_scores"), scoresPane);
		if(!hasContinuous)
			tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), dependenciesPane);
		tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_accuracy"), accuracyPane);
		if(!hasContinuous)
			tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_sample"), samplePane);
		tabbedPane.addTab(GarverenGUIConstants.get("AW_Case_title"), casePane);
		
		JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    wizardWindow.dispose();
			}
		});			
		closePanel.add(closeButton);
		JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton helpButton = new JButton(GarverenGUIConstants.get("str_help"));

		helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// helpPages is indexed by tab position with all tabs present; without the
            	// dependencies and sample tabs, later positions are shifted to match.
            	int idx = tabbedPane.getSelectedIndex();
            	// Example with continuous nodes: tabs are data 0, scores 1, accuracy 2, cases 3.
            	// Index 2 becomes 3, the accuracy page, and index 3 becomes 5, the case-beliefs
            	// page.
            	if( hasContinuous && idx >= 2 )
            		idx += (idx >= 3) ? 2 : 1;
            	if( idx >=0 && idx < helpPages.length){
                	helpPanel.setHelpPage(helpPages[idx]);
                	
                	if( !helpPanel.isVisible() ){
                		// The help window goes left of the dialog. If that would start under 5
                		// pixels, it moves to the right. If it would then pass the screen edge
                		// less 5, it goes to x=5. Example: dialog at x=300 and help width 400
                		// gives -100, so it moves right.
                		int x= wizardWindow.getX()-helpPanel.getWidth();
                		if( x<5 ){
                			x= wizardWindow.getX()+getWidth();
                			if( x+helpPanel.getWidth()>Toolkit.getDefaultToolkit().getScreenSize().width-5)
                				x=5;
                		}
                		helpPanel.setLocation(x, wizardWindow.getY());
                		helpPanel.setVisible(true);
                	}
            	}
            }
        });		
		
		
		helpButtonPanel.add(helpButton);
		JPanel buttonRow = new JPanel(new GridLayout(1,2));
		buttonRow.add(helpButtonPanel);
		buttonRow.add(closePanel);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		mainPanel.add(buttonRow, BorderLayout.SOUTH);
		add(mainPanel);
		
		// The dialog is modal, so setVisible(true) at the end of the constructor blocks until the
		// dialog is closed.
		wizardWindow = new JDialog(Garveren.mainFrame, GarverenGUIConstants.get("AW_Title"), true);
		helpPanel = new HelpPanel(wizardWindow);
		// Two listeners react to windowClosed: this one refreshes the project's network panel, and
		// CloseListener restores the domain's evidence and cases.
		wizardWindow.addWindowListener(new WindowAdapter() {
		    public void windowClosed(WindowEvent e) {
		        AnalysisWizard.this.projectFrame.getNetworkPanel().updateBackpointers();
		    }
		});
		wizardWindow.getContentPane().add(this);
		wizardWindow.pack();
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, wizardWindow);
		wizardWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		wizardWindow.addWindowListener(new CloseListener(domain,this.projectFrame.getNetworkPanel()));
		wizardWindow.setVisible(true);
	}

	/**
	 * Shows the numbers of cases that cannot be propagated.
	 * @return true if at least one case is inconsistent
	 * @throws ExceptionGarveren
	 */
	private boolean containsInconsistent() throws ExceptionGarveren {
		// Collects the index of every case that fails to propagate. The user sees "#" plus each
		// index, one per line, under a heading text.
		Vector warnings = new Vector();
		int numberOfCases = domain.getNumberOfCases();
		for (int i = 0; i < numberOfCases; i++) {
			try{
				// A case whose evidence cannot be propagated makes enterCase or propagate throw;
				// that index is recorded and the loop goes on with the next case.
				domain.enterCase(i);
				domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
			}catch(ExceptionGarveren e){
				warnings.add(new Long(i));
			}
		}
		// Findings are retracted after the loop so the last entered case does not stay as evidence
		// for later steps.
		domain.retractFindings();
		if (warnings.size() > 0) {
			String msg = GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases");
			Iterator iterator = warnings.iterator();
			Long w;
			while (iterator.hasNext()) {
			    w = (Long)iterator.next();
			    msg += "\n#" + w;
			}
			JPanel panel = new JPanel();
			JTextArea textArea = new JTextArea(msg);
			JScrollPane scrollPane = new JScrollPane(textArea,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// The scroll pane takes the text area's preferred width plus 20 pixels and a fixed
			// height of 150, so a long list scrolls instead of growing the dialog.
			scrollPane.setPreferredSize(new Dimension(((int)textArea.getPreferredSize().getWidth())+20,150));
			panel.add(scrollPane);
			JOptionPane.showMessageDialog(this, panel);
			return true;
		}else
			return false;
	}

	/**
	 * Rebuilds every data-dependent tab and reinserts it at the position it had, leaving the data
	 * tab in place. Dependencies is rebuilt before accuracy and sample because its new case combos
	 * are used by them.
	 */
	private void updatePanes() {
		int i = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_scores"));
		tabbedPane.remove(i);
		createScoresPane();
		tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_scores"), null, scoresPane, null, i);
		if(!hasContinuous){
			int j = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"));
			tabbedPane.remove(j);
			createDependenciesPane();
			tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), null, dependenciesPane, null, j);
		}
		int k = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_accuracy"));
		tabbedPane.remove(k);
		createAccuracyPane();
		tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_accuracy"), null, accuracyPane, null, k);
    	if(!hasContinuous){
			int m = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample"));
			tabbedPane.remove(m);
			createSamplePane();
			tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_sample"), null, samplePane, null, m);
    	}
		int n = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Case_title"));
		tabbedPane.remove(n);
		createCasePane();
		tabbedPane.insertTab(GarverenGUIConstants.get("AW_Case_title"), null, casePane, null, n);
	}
	
	
	/**
	 * Also used as a rebuild step by updatePanes; the combo it places, sampleCaseSelect, comes
	 * from the last createDependenciesPane call.
	 */
	public void createSamplePane() {
		int nodes = 0;
		try {
			nodes = domain.getNodes().size();
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
		
		samplePane = new TitledPanel(GarverenGUIConstants.get("AW_Sample_title"));
		samplePane.setLayout(new BorderLayout());
		
		// Values typed earlier are carried over from the old fields. Defaults are 10 cases and 5
		// percent missing values.
		String nOC 	= numOfCases != null 			? numOfCases.getText() 			: "10";
		String pMV 	= percentMissingValues != null	? percentMissingValues.getText(): "5";
		String rS	= "";
		// The default rule size is one tenth of the node count less one, in integer arithmetic: 25
		// nodes give 24/10 = 2.
		rS = ruleSize != null ? ruleSize.getText() : ""+((nodes-1)/10);

		// Upper limits: ten million cases, 100 percent, and the node count less one for the rule
		// size.
		numOfCases = new NumberField(10000000);
		numOfCases.setText(nOC);
		percentMissingValues = new NumberField(100);
		percentMissingValues.setText(pMV);
		ruleSize = new NumberField(nodes-1);
		ruleSize.setText(rS);
		ruleSize.setEnabled(false);
		
		JPanel numberPanel = new JPanel(new GridLayout(3,2));
		numberPanel.add(new JLabel(GarverenGUIConstants.get("AW_Sample_number_of_cases")));
		numberPanel.add(numOfCases);
		numberPanel.add(new JLabel(GarverenGUIConstants.get("AW_Sample_percent_missing_values")));
		numberPanel.add(percentMissingValues);
		numberPanel.add(new JLabel(GarverenGUIConstants.get("AW_Sample_rule_size")));
		numberPanel.add(ruleSize);
		
		JPanel rulePanel = new TitledPanel(GarverenGUIConstants.get("AW_Sample_rule_format"));
		rulePanel.setLayout(new GridLayout(2,1));
		ButtonGroup group = new ButtonGroup();
		
		// The previous MAR choice is kept across rebuilds. The rule size field is enabled only
		// while MAR is selected, since only the MAR simulation takes a rule size.
		boolean mvs = mar != null ? mar.isSelected() : false;
		
		mar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MAR"));
		mar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ruleSize.setEnabled(true);
			}
		});
		mcar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MCAR"));
		mcar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ruleSize.setEnabled(false);
			}
		});
		mcar.setSelected(!mvs);
		mar.setSelected(mvs);
		ruleSize.setEnabled(mvs);
		group.add(mcar);
		group.add(mar);
		rulePanel.add(mar);
		rulePanel.add(mcar);
		// With continuous nodes MAR is disabled and MCAR forced, so only the MCAR simulation can
		// run.
		if (hasContinuous) {
			mar.setEnabled(false);
			mcar.setSelected(true);
		}
		
		JButton simulate = new JButton(GarverenGUIConstants.get("AW_Sample_simulate"));
		simulate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
	                reportButton.setEnabled(false);
	                // A count of zero or less only sets a status message; nothing is simulated or
	                // rebuilt.
	                int numOfC = (int)numOfCases.getNumber();
	                if(numOfC <= 0){
	                	sampleStatus.setText(GarverenGUIConstants.get("str_no_cases_added"));
	                	return;
	                }
	                
	                // The old count is kept for the status text. Example: 40 existing cases and 10
	                // simulated give a message with the new range 40 to 49.
	                int oldNumber = domain.getNumberOfCases();
	                if (mar.isSelected())
	                	GarverenGUIUtils.simulateMAR(domain, null, (int)numOfCases.getNumber(), (int)percentMissingValues.getNumber(), (int)ruleSize.getNumber(),false);
	                else
	                	GarverenGUIUtils.simulateMCAR(domain, null, (int)numOfCases.getNumber(), (int)percentMissingValues.getNumber(),false);
	                String status = GarverenGUIConstants.get("str_simulated_ARG0_cases_added_case_ARG1_to_ARG2",new String[]{""+numOfCases.getNumber(),""+oldNumber,""+(domain.getNumberOfCases()-1)});
	                // updatePanes replaces sampleCaseSelect with a new combo that has more
	                // entries, so the selection is read here from the old one and set again on the
	                // new one at the end.
	                int index = sampleCaseSelect.getSelectedIndex();
	                updatePanes();
	                sampleStatus.setText(status);
	                clearData.setEnabled(true);
	                addInfo(GarverenGUIConstants.get("AW_Data_file") + GarverenGUIConstants.get("AW_Data_using_simulated"), GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());
        			// The data tab gets a read-only table of all domain cases, with header
        			// tooltips and column widths fitted to content.
        			if (domain.getNumberOfCases() > 0) {
        	            TableModel model = new ViewCaseModel(domain);
        	            JTable table = new JTable(model) {
        	                public boolean isCellEditable(int row, int col) { return false; }
        	            };
        	            table.getTableHeader().setDefaultRenderer(new ToolTipHeader());
        	            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        	            initColumnSizes(table);
        	            viewDataPane.setViewportView(table);
        			}
        			// Dropping the cached beliefs and any open extra-data viewer makes
        			// displayFlatCases rebuild the case table from the new case set.
        			casePanelBeliefs = null;
        			removeViewer();
        			displayFlatCases();
        			// Rebuilding the tabs can move the selection, so the sample tab is selected
        			// again before the combo selection is restored.
        			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample")));
        			sampleCaseSelect.setSelectedIndex(index);
    		    } catch (ExceptionGarveren e1) {
    		    	new GarverenGUIError(e1);
    		    }
			}
		});
		
		JPanel spCasePanel = new JPanel(new BorderLayout());
		spCasePanel.add(new JLabel(GarverenGUIConstants.get("AW_Sample_based_on_case")),BorderLayout.WEST);
		spCasePanel.add(sampleCaseSelect, BorderLayout.EAST);
		
		sampleStatus = new JLabel("   ");
		JPanel sPanel = new JPanel(new BorderLayout());
		sPanel.add(sampleStatus, BorderLayout.WEST);
		sPanel.add(simulate, BorderLayout.EAST);
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(numberPanel,BorderLayout.WEST);
		leftPanel.add(rulePanel,BorderLayout.CENTER);
		leftPanel.add(spCasePanel,BorderLayout.SOUTH);
		
		samplePane.add(leftPanel, BorderLayout.NORTH);
		samplePane.add(sPanel, BorderLayout.SOUTH);			
	}

	/**
	 * Right-aligned field of about ten columns that accepts only a whole number no larger than
	 * maxValue. oldValue holds the last accepted number and starts at 0.
	 */
	private class NumberField extends PastingTextField {
		
		long maxValue,oldValue;
		
		public NumberField(long maxValue) {
			super(10);
			this.maxValue = maxValue;
			this.setHorizontalAlignment(JTextField.RIGHT);
			this.addKeyListener(new KeyAdapter(){
				// After each key, text that is not a number or that exceeds the limit is replaced
				// by the last accepted value. Example: with limit 100, typing "1000" turns the
				// text back to "100".
				public void keyReleased(KeyEvent e) {
					try{
						long n = Long.parseLong(getText());
						if (n > NumberField.this.maxValue)
							setText(""+oldValue);
						else
							oldValue = n;
					}catch(NumberFormatException exc){
						setText(""+oldValue);
					}
				}
			});
		}
		
		/**
		 * Parses the text as it stands. The key check keeps typed text numeric, but text set by
		 * code is not checked.
		 */
		public long getNumber(){
			return Long.parseLong(getText());
		}
		
	}

	/**
	 * Rebuilds the network panel's links and gives each a strength. The domain is propagated
	 * first, so the mutual information depends on the evidence currently entered. The flag is
	 * stored for later calls, such as a case change.
	 */
	protected void configureLinkStrengths(boolean showComplete) {
        showingCompleteGraph = showComplete;
        LinkedList links = networkPanel.linkList;
        networkPanel.selectedLinks.clear();
        links.clear();		
        try {
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            if (!showingCompleteGraph){				
                COM.garveren.HAPI.Node n, c;
                // Original graph: one directed link for each parent-child edge of the nodes in the
                // panel's home.
                Iterator iterator1 = networkPanel.getHome().getNodes().iterator();
                while (iterator1.hasNext()) {
                    n = (COM.garveren.HAPI.Node)iterator1.next();
                    Iterator iterator2 = n.getChildren().iterator();
                    while (iterator2.hasNext()) {
                        c = (COM.garveren.HAPI.Node)iterator2.next();
                        links.add(new Link(networkPanel.getNode(n), networkPanel.getNode(c), networkPanel.scaleFactor));
                    }
                }
            } else {							
                // Node and DiscreteChanceNode here are the unqualified types of this package, the
                // panel's view nodes, not the COM.garveren.HAPI ones.
                ArrayList<Node> nodes = new ArrayList<Node>();
                for (Node n : networkPanel.nodeList)
                    if (n instanceof DiscreteChanceNode)
                        nodes.add(n);
                // Complete graph: one undirected link for every pair of discrete chance view
                // nodes, m(m-1)/2 in all. Example: 5 such nodes give 10 links.
                int m = nodes.size();
                for (int i = 0; i < m - 1; i++)
                    for (int j = i + 1; j < m; j++) {
                        Link l = new Link(nodes.get(i), nodes.get(j),
                                networkPanel.getScaleFactor());
                        l.isDirected(false);
                        links.add(l);
                    }
            }
            Iterator iterator = links.iterator();
            while (iterator.hasNext()) {
                Link l = (Link)iterator.next();
                try {
                    // The strength is the mutual information of the two nodes' API objects. If
                    // either end is not a discrete chance node, the cast fails and the link gets
                    // Double.MIN_VALUE and is drawn red.
                    l.setStrength(((COM.garveren.HAPI.DiscreteChanceNode)l.parent
                            .getAPINode())
                            .getMutualInformation((COM.garveren.HAPI.DiscreteChanceNode)l.child
                                    .getAPINode()));
                } catch (ClassCastException e) {
                    l.setStrength(Double.MIN_VALUE);
                    l.color = Color.red;
                }
            }
        } catch (ExceptionGarveren e) {
           new GarverenGUIError(e);
        }
        networkPanel.repaint();
	}
	
	private void displayInfo(String s) {
        infoLabel.setText(s);		
	}
	
	private void createCasePane(){
		
		// A new list on each rebuild keeps ddnodes in step with the new nodeCombo built just
		// below.
		ddnodes = new ArrayList<COM.garveren.HAPI.DiscreteChanceNode>();
		casePane = new TitledPanel(GarverenGUIConstants.get("AW_Case_title"));
		casePane.setLayout(new BorderLayout());
		removeEvidence=false;
		
    	JPanel leftPanel = new JPanel(new GridLayout(1,1));
    	JPanel rightPanel = new JPanel(new BorderLayout(5,5));
    	leftPanel.add(rightPanel);
		
		JPanel nodePanel = new JPanel(new BorderLayout());
		nodeLabel = new JLabel(GarverenGUIConstants.get("AW_Data_Variable"));
		nodeCombo = new GarverenComboBox();
		
		stateLabel = new JLabel(GarverenGUIConstants.get("AW_Data_State"));
		stateLabel.setPreferredSize(nodeLabel.getPreferredSize());
		stateCombo = new JComboBox();

		try {
			for (COM.garveren.HAPI.Node n : domain.getNodes())
				if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					nodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));
					ddnodes.add((COM.garveren.HAPI.DiscreteChanceNode) n);
				}
			// Choosing another node refills the state combo with that node's state labels. A
			// failure while reading states leaves the combo empty.
			nodeCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {			
					if (e.getStateChange() == ItemEvent.SELECTED) {
				        try {
							int index = nodeCombo.getSelectedIndex();
							COM.garveren.HAPI.DiscreteChanceNode n = ddnodes.get(index);
							stateCombo.removeAllItems();
					        int numberOfStates = n.getNumberOfStates();
					        for (int s = 0; s < numberOfStates; s++)
					            stateCombo.addItem(GarverenGUIUtils.getNodeStateLabel(n, s));
						} catch (ExceptionGarveren e1) {
						}
				    }
				}
			});		
			nodeCombo.setPreferredSize(new Dimension(250, nodeCombo.getPreferredSize().height));
			nodePanel.add(nodeLabel, BorderLayout.WEST);
			nodePanel.add(nodeCombo, BorderLayout.CENTER);

			JPanel statePanel = new JPanel(new BorderLayout());
			// Adding the first item to a JComboBox selects it, so this index is the first discrete
			// chance node when the pane is first built.
			int nci = nodeCombo.getSelectedIndex();
			COM.garveren.HAPI.DiscreteChanceNode node = ddnodes.get(nci);
			int numberOfStates = node.getNumberOfStates();
			for (int i = 0; i < numberOfStates; i++)
				stateCombo.addItem(GarverenGUIUtils.getNodeStateLabel(node,i));
			// A new state means the cached beliefs no longer match, so the cache, the table and
			// the extra-data viewer are dropped until refresh is pressed.
			stateCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {			
					if (e.getStateChange() == ItemEvent.SELECTED) {
						casePanelBeliefs = null;
						viewCasePane.setViewportView(null);
						removeViewer();
						displayInfo("");
					}
				}
			});		
			statePanel.add(stateLabel, BorderLayout.WEST);
			statePanel.add(stateCombo, BorderLayout.CENTER);
			
			JPanel nodeAndStates = new JPanel(new BorderLayout());
			nodeAndStates.add(nodePanel, BorderLayout.NORTH);
			nodeAndStates.add(statePanel, BorderLayout.SOUTH);
			
			JPanel nodeAndStatesAndExtra = new JPanel(new BorderLayout());
			nodeAndStatesAndExtra.add(nodeAndStates, BorderLayout.NORTH);
			
			removeCheckBox = new JCheckBox(GarverenGUIConstants.get("AW_Remove_Evidence"), false);
			removeCheckBox.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Remove_Evidence"));
			removeCheckBox.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					removeEvidence = removeCheckBox.isSelected();
				}
			});
			
			JPanel removePanel = new JPanel(new BorderLayout());
			JPanel removeWestPanel = new JPanel(new BorderLayout());
			removeWestPanel.add(removeCheckBox,BorderLayout.WEST);
			removePanel.add(removeWestPanel,BorderLayout.CENTER);
			
			// Threshold from 0 to 1 in steps of 0.05, starting at 0.5. The cell renderer compares
			// belief values with it on every repaint.
			spinner = new JSpinner(new SpinnerNumberModel(0.5, 0, 1, 0.05));
			JLabel thrLab = new JLabel(GarverenGUIConstants.get("AW_Color_Threshold") + "  ");
			
			refreshButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/initialize.gif")));
			refreshButton.setMargin(new GarverenInsets());
			spinner.setPreferredSize(new Dimension(50, spinner.getPreferredSize().height));
			// Refresh builds the case table with the current node, state and remove-evidence
			// setting, then reopens the extra-data viewer when needed.
			refreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					showCases();
					refreshMoreDataTable();
					displayInfo("");
				}
			});
			refreshButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Refresh"));
			
			JPanel colorPanel = new JPanel(new BorderLayout(5,5));
			JPanel thrPanel = new JPanel(new BorderLayout(5,5));
			JPanel thrPanel1 = new JPanel(new BorderLayout(5,5));
			thrPanel1.add(spinner,BorderLayout.EAST);
			thrPanel.add(thrPanel1,BorderLayout.WEST);
			thrPanel.add(thrLab,BorderLayout.CENTER);
			colorPanel.add(thrPanel,BorderLayout.NORTH);
			JPanel refreshPanel = new JPanel(new BorderLayout());
			JPanel refreshPanel1 = new JPanel(new BorderLayout());
			refreshPanel1.add(refreshButton,BorderLayout.SOUTH);
			refreshPanel.add(refreshPanel1,BorderLayout.EAST);
			
			JPanel colorAndRefresh = new JPanel(new BorderLayout());
			colorAndRefresh.add(removePanel,BorderLayout.NORTH);
			colorAndRefresh.add(colorPanel, BorderLayout.SOUTH);
			
			JPanel refreshAndExtra = new JPanel(new GridLayout(1,1));
			refreshAndExtra.add(colorAndRefresh);
			refreshAndExtra.add(refreshPanel);
			refreshAndExtra.setBorder(BorderFactory.createEtchedBorder());
			
			rightPanel.add(nodeAndStates, BorderLayout.WEST);
			rightPanel.add(refreshAndExtra, BorderLayout.CENTER);
			rightPanel.add(new JSeparator(), BorderLayout.SOUTH);			
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}

		//NORTH *******************************************************
		databaseFileLabel = new JLabel("---");
		databaseNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + 0, JLabel.RIGHT);

		JPanel infoTopPanel = new JPanel(new GridLayout(1, 2));
		infoTopPanel.add(databaseFileLabel);
		infoTopPanel.add(databaseNumberOfCasesLabel);
		
		viewCasePane = new JScrollPane();
		viewCasePane.setPreferredSize(new Dimension(450, 300));
		JButton connect = new JButton(GarverenGUIConstants.get("AW_Data_Connect"));
		
		extraDataButton = new JButton(GarverenGUIConstants.get("AW_Extra_Data"));
		extraDataButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Extra_Data"));
		extraDataButton.addActionListener(new MoreDataListener());
		
		// The extra-data button needs stream data with extra columns and a case table already
		// shown. The same test is repeated wherever either condition can change.
		extraDataButton.setEnabled(streamData != null && streamData.hasExtraData() && viewCasePane.getViewport().getView() != null);
		
		clearButton = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
		clearButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				clearData();
				tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Case_title")));
			}
		});
		clearButton.setEnabled(false);
		
		saveCSVButton = new JButton(GarverenGUIConstants.get("AW_export_csv"));
		// Exports whatever table the case pane shows. Fields are separated by " ; " and rows end
		// with CR LF. Header texts have line breaks turned into spaces.
		saveCSVButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JTable theTable = null;
				if(	viewCasePane.getViewport()!=null && 
						viewCasePane.getViewport().getView()!=null && 
						viewCasePane.getViewport().getView() instanceof JTable) {
					
					theTable = (JTable)viewCasePane.getViewport().getView();
				}
						
				if(theTable!=null) {
					
					int cols = theTable.getColumnCount();
					int rows = theTable.getRowCount();
					File theFile = null;
					
					try {
						GarverenFileLoader fl = new GarverenFileLoader(
								11, 
								Garveren.mainFrame.getMostRecentDataFile(), 
								5);

						if (fl.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
							// Create the file !
							theFile = fl.getSelectedFile();
							PrintStream ps = new PrintStream(theFile);
							String separator = ";";

							// The columns!
							for(int j=0; j<cols; j++) {
								if(j>0) ps.print(" "+separator+" ");
								String names = ""+theTable.getColumnName(j);
								names = names.replaceAll("\n", " ");
								// A header or cell text is wrapped in double quotes, with inner
								// quotes doubled, when it holds a comma, a period, a semicolon or
								// a quote after its first character. Example: a;b becomes "a;b".
								if( names.indexOf(",")>0||
										names.indexOf(".")>0||              
										names.indexOf(";")>0||
										names.indexOf("\"")>0){
									names = "\"" + names.replace("\"", "\"\"") + "\"";
								}
								ps.print(names);
							}
							ps.print("\r\n");
							//The rows
							for(int i=0; i<rows; i++) {
								for(int j=0; j<cols; j++) {
									if(j>0) 
										ps.print(" "+separator+" ");
									String cellitem = ""+theTable.getValueAt(i, j);

									try{
										// Cells that parse as numbers are written unchanged. The
										// quoting check runs only for non-numeric text, so a
										// decimal point in a number is not quoted.
										Double.parseDouble(cellitem);
									}catch(NumberFormatException exc){
										cellitem = cellitem.replaceAll("\n", " ");

										if( cellitem.indexOf(",")>0||
												cellitem.indexOf(".")>0||              
												cellitem.indexOf(";")>0||
												cellitem.indexOf("\"")>0){
											cellitem = "\"" + cellitem.replace("\"", "\"\"") + "\"";
										}
									}

									ps.print(cellitem);
								}
								ps.print("\r\n");
							}
							// The stream is closed before the file is handed to FileLauncher, so
							// the written content is complete when it opens.
							ps.close();

							new FileLauncher((JDialog)SwingUtilities.getWindowAncestor(AnalysisWizard.this), guiFrame, theFile);
						}
					}catch(FileNotFoundException exept){                                            
						new GarverenGUIError(exept.getMessage());
					}catch(Exception e1){
						new GarverenGUIError(e1);
					}
				}
			}
		});

		JButton selectFile = new JButton(GarverenGUIConstants.get("AW_Data_select_file"));
		
		JPanel infoBottomPanel = new JPanel(new BorderLayout());	
		JPanel buttonPanel = new JPanel(new GridLayout(1,3));
		buttonPanel.add(extraDataButton);		
		buttonPanel.add(clearButton);	
		buttonPanel.add(saveCSVButton);
		infoLabel = new JLabel("");
		
		infoBottomPanel.add(infoLabel,BorderLayout.WEST);		
		infoBottomPanel.add(buttonPanel,BorderLayout.EAST);
		
		JPanel coreCasePanel = new JPanel();
		coreCasePanel.setLayout(new BorderLayout());
		coreCasePanel.add(infoTopPanel, BorderLayout.NORTH);
		coreCasePanel.add(viewCasePane, BorderLayout.CENTER);
		coreCasePanel.add(infoBottomPanel, BorderLayout.SOUTH);
		
		casePane.add(leftPanel, BorderLayout.NORTH);
		casePane.add(coreCasePanel, BorderLayout.CENTER);
	}
	
	/**
	 * Compares a column header with the selected node's name, then with its label, both exactly
	 * and ignoring case. The renderer uses the result to decide which column gets belief colours.
	 */
	private boolean isSelected(String colName){			
		try{
			int index = nodeCombo.getSelectedIndex();
			COM.garveren.HAPI.Node compNode = ddnodes.get(index);
			String name = compNode.getName();
            boolean res = false;
            res = name.equals(colName) || name.toLowerCase().equals(colName.toLowerCase()) || name.toLowerCase()==colName.toLowerCase();
				
            if(!res)
            	res =(compNode.getLabel() == colName || compNode.getLabel().equals(colName) || compNode.getLabel().toLowerCase().equals(colName.toLowerCase()) || compNode.getLabel().toLowerCase()==colName.toLowerCase());
		
			return res;
		}catch(ExceptionGarveren e){
			return false;
		}
	}
	
	/**
	 * Builds the data tab: a file and case-count line, a read-only table of the domain's cases,
	 * and buttons to load, copy back, clear or report.
	 */
	private void createDataPane() {
		dataPane = new TitledPanel(GarverenGUIConstants.get("AW_Data_title"));
		dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + "---");
		dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + 0, JLabel.RIGHT);

		JPanel infoTopPanel = new JPanel(new GridLayout(1, 2));
		infoTopPanel.add(dataFileLabel);
		infoTopPanel.add(dataNumberOfCasesLabel);
		viewDataPane = new JScrollPane();
		viewDataPane.setPreferredSize(new Dimension(450, 300));
		
        JPanel buttonPanel = new JPanel(new GridLayout(1,4));

        JButton databaseButton = new JButton(GarverenGUIConstants.get("AW_Data_database"));
        databaseButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Load_Cases"));
        databaseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Loaded data comes back through DomainCasesListener, which stores the stream data
            	// and calls showData. The report button is then enabled when stream data exists.
            	LearningWizard wizard = new LearningWizard(wizardWindow, guiFrame.preferences, domain, new DomainCasesListener());
				wizard.setLocation(100,100);
				wizard.setVisible(true);
				
				reportButton.setEnabled(streamData != null);
            }
        });
		JButton currentButton = new JButton(GarverenGUIConstants.get("AW_Data_current"));
		currentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Replaces the domain's cases with bank cases 1 onward, which are the cases
					// the domain held when the wizard opened, then rebuilds tabs, labels,
					// strengths and tables.
					domain.setNumberOfCases(0);
					caseBank.copyCasesToDomain(1,caseBank.getNumberOfCases()-1);
					clearData.setEnabled(true);
					updatePanes();
					addInfo(GarverenGUIConstants.get("AW_Data_file") + GarverenGUIConstants.get("AW_Data_using_network"), 
							GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());
    				configureLinkStrengths(false);
        			if (domain.getNumberOfCases() > 0) {
        	            TableModel model = new ViewCaseModel(domain);
        	            JTable table = new JTable(model) {
        	                public boolean isCellEditable(int row, int col) { return false; }
        	            };
        	            table.getTableHeader().setDefaultRenderer(new ToolTipHeader());
        	            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        	            initColumnSizes(table);
        	            viewDataPane.setViewportView(table);
        			}
        			casePanelBeliefs = null;
        			removeViewer();
        			displayFlatCases();
				} catch (ExceptionGarveren e1) {
					new GarverenGUIError(e1);
				}
			}

		});	
		// Enabled only when the bank holds more than its first case, that is, when the domain had
		// at least one case at opening.
		currentButton.setEnabled(caseBank.getNumberOfCases() > 1);
		clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
		clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
		clearData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearData();
			}
		});
		clearData.setEnabled(false);

    	buttonPanel.add(databaseButton);        
		buttonPanel.add(currentButton);
		buttonPanel.add(clearData);
		reportButton=new JButton("Generate report");
		reportButton.setEnabled(streamData != null);
		buttonPanel.add(reportButton);
		reportButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try{
					// The report definition is read from the domain attribute HR_Report. Without
					// it the button does nothing.
					String xml = domain.getAttribute("HR_Report");
					System.out.println(xml);
					if(xml==null)
						return;
					
					Network rmodel = ModelTools.createModel(domain.getFileName(), domain, 1);
					CaseSet cs;
					
					// A report is produced only when stream data was loaded. Its main columns and
					// extra columns are merged into one list, each column once.
					if(streamData!=null){                                     	
						Vector<StreamData.ColumnData> loadData = new Vector<StreamData.ColumnData>();
						Iterator<StreamData.ColumnData> streamIter = streamData.getData().iterator();
						while(streamIter.hasNext()){
							StreamData.ColumnData col = streamIter.next();
							if(!loadData.contains(col))
								loadData.add(col);
						}
						streamIter = streamData.getExtraColumns().iterator(); 
						while(streamIter.hasNext()){
							StreamData.ColumnData col = streamIter.next();
							if(!loadData.contains(col))
								loadData.add(col);
						}                    
						
						cs = ModelTools.loadDataFromProviderAndCasesFromDomain(
								new ModelTools.DataProvider(){
							Vector<StreamData.ColumnData> data = loadData;

							// The provider exposes each column's node name as header and each case
							// value as text. Null becomes an empty string and other non-string
							// values use their string form.
							public String[] getColumnNames(){
								String[] names = new String[data.size()];
								int i = 0;
								Iterator<StreamData.ColumnData> iter = data.iterator();
								while(iter.hasNext()){
									StreamData.ColumnData col = iter.next();
									names[i++] = col.getNodeName();
								}
								return names;
							}

							public String[] getCase(int caseNum){
								String[] vals = new String[data.size()];
								int i = 0;
								Iterator<StreamData.ColumnData> iter = data.iterator();

								while(iter.hasNext()){
									StreamData.ColumnData col = iter.next();
									Object val = col.getValueFromCase(caseNum);
									if(val==null)
										vals[i++] = "";
									else if(val instanceof String)
										vals[i++] = (String)val;
									else
										vals[i++] = val + "";
								}
								return vals;
							}
						}, 
						rmodel, 
						domain);

						Vector report = ReportTools.XMLToReport(xml, rmodel);
						
						// Belief engine that propagates the report cases in the domain
						BeliefEngine beliefEngine = new BeliefEngine(){
							
							// Only batchPropagate is used for the report; single-network
							// propagation does nothing here.
							public void propagate(Network network) throws ExceptionModelProcessing {
							}
							
							public double[][][] batchPropagate(Network network,COM.garveren.MODEL.Node[] nodes,COM.garveren.MODEL.DiscreteNode[] outputNodes, COM.garveren.MODEL.Case[] cases) {
								try{
									double[][][] batch = new double[cases.length][][];

									// For each case the domain is initialized, then discrete
									// states are selected where the state is at least 0. A state
									// of -1 leaves the node without evidence, and continuous
									// values are entered only where their flag is set.
									for(int casei=0; casei<cases.length; casei++){
										double[][] data = new double[outputNodes.length][];
										domain.initialize();
										for(int i=0; i<nodes.length; i++){
											COM.garveren.HAPI.Node node = domain.getNodeByName(nodes[i].getName());
											if(node instanceof COM.garveren.HAPI.DiscreteNode){
												int state = cases[casei].disc_states[i];
												if(state>-1)
													((COM.garveren.HAPI.DiscreteNode)node).selectState(state);
											}else // Continuous
												if(node instanceof COM.garveren.HAPI.ContinuousChanceNode && cases[casei].cont_flags[i]){
													((COM.garveren.HAPI.ContinuousChanceNode)node).enterValue(cases[casei].cont_values[i]);
												}
										}
										try{
											domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
											// After propagation every output node gives one belief
											// per state. Example: a three-state node gives an
											// array of three beliefs for this case.
											for(int i=0; i<outputNodes.length; i++){
												COM.garveren.HAPI.Node node = domain.getNodeByName(outputNodes[i].getName());
												COM.garveren.HAPI.DiscreteNode outNode = (COM.garveren.HAPI.DiscreteNode) node;
												double[] beliefs = new double[outNode.getNumberOfStates()];
												for(int s=0; s<outNode.getNumberOfStates(); s++)
													beliefs[s] = outNode.getBelief(s);
												data[i] = beliefs;
											}
											
											batch[casei] = data;
										}catch(Exception e){
											batch[casei] = null;
											System.err.println("Failed Propagating #"+casei);
											e.printStackTrace();
										}
									}
									// The domain is initialized again after the batch, so no
									// report case stays entered as evidence.
									domain.initialize();

									return batch;
								}catch(Exception e){
									e.printStackTrace();
									return null;
								}
							}
						};						
						ModelTools.generateReport(wizardWindow, report, cs, beliefEngine, rmodel);
					}			
						
				}catch(Exception e1){
					e1.printStackTrace();
					new GarverenGUIError(e1);
				}
	        }            
		});
		
		dataPane.setLayout(new BorderLayout());
		dataPane.add(infoTopPanel, BorderLayout.NORTH);
		dataPane.add(viewDataPane, BorderLayout.CENTER);
		dataPane.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Both texts non-empty set the data-tab and case-tab labels alike. An empty text on either
	 * side resets all four to "---" and a count of 0.
	 */
	private void addInfo(String dataFile, String nCases) {
		if (dataFile.length() > 0 && nCases.length() > 0) {
			dataFileLabel.setText(dataFile);
			dataNumberOfCasesLabel.setText(nCases);
			databaseFileLabel.setText(dataFile);
			databaseNumberOfCasesLabel.setText(nCases);
		}
		else {
			dataFileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + "---");
			dataNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + 0);
			databaseFileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + ": " + "---");;
			databaseNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + 0);
		}
	}

	/**
	 * Empties the domain's cases and resets labels, tables, viewer and buttons, then rebuilds the
	 * tabs so scores, accuracy and combos reflect zero cases.
	 */
	private void clearData() {
		try{
			domain.setNumberOfCases(0);
			addInfo("", "");
		    dataFile = null;
		    clearData.setEnabled(false);
		    viewDataPane.setViewportView(null);
		    removeViewer();
		    viewCasePane.setViewportView(null);
		    clearButton.setEnabled(false);
		    selectedFlatFile = false;
		    reportButton.setEnabled(false);
    		updatePanes();    		    
		}catch(ExceptionGarveren e){
			new GarverenGUIError(e);
		}
	}

	/**
	 * Entry point after new cases reach the domain. Any case that cannot be propagated clears all
	 * data instead of showing it.
	 */
	public void showData(String fileName, StreamData streamData) {
	    try {
			// Look for impossible cases and add them to warnings.
	    	if (containsInconsistent()) {
				clearData();
				return;
			}
			clearData.setEnabled(true);
			updatePanes();
			addInfo(GarverenGUIConstants.get("AW_Data_file") + fileName, GarverenGUIConstants.get("AW_Data_number_of_cases")
					+ domain.getNumberOfCases());
			// Link strengths are recomputed after updatePanes, which re-entered the selected case,
			// so they match the new data and that evidence.
			configureLinkStrengths(false);
			if(domain.getNumberOfCases()>0){
				ViewCaseModel model = new ViewCaseModel(domain);
			    JTable table = new JTable(model){
			        public boolean isCellEditable(int row,int col) { return false; }
			    };
			    table.getTableHeader().setDefaultRenderer(new ToolTipHeader());
			    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				initColumnSizes(table);

				viewDataPane.setViewportView(table);
			}
			casePanelBeliefs = null;
			removeViewer();
			displayFlatCases();
			
			// The stream data is kept, and the extra-data button enabled, only when it is
			// non-empty and has extra columns.
			if (streamData != null && (!streamData.isEmpty()) && streamData.hasExtraData()) {
				this.streamData = streamData;
				extraDataButton.setEnabled(true);
			}
		} catch (ExceptionParse e) {
		} catch (ExceptionGarveren e) {
		}
	}
   
	
    /**
     * Receives the loaded stream data as the event source and shows it under the source's name.
     */
    private class DomainCasesListener implements ChangeListener{
    	
    	public DomainCasesListener() {
    	}
    		
    	public void stateChanged(ChangeEvent e) {
			streamData = (StreamData) e.getSource();
			String path = streamData.getSourceName();
			showData(path, streamData);
		}            
    }
    
	private void createDependenciesPane() {
		dependenciesPane = new JPanel();
		JScrollPane networkScrollPane = new JScrollPane(networkPanel);
		networkScrollPane.setPreferredSize(new Dimension(450, 300));
		JToolBar toolBar = new JToolBar();
		JCheckBox completeGraphCheckBox = new JCheckBox(GarverenGUIConstants.get("AW_Dep_complete_graph"));
		completeGraphCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The checkbox toggles between the model graph and the complete graph. The slider
				// threshold is then applied again to the rebuilt links.
				configureLinkStrengths(!showingCompleteGraph);
                readSlider();
				if(showingCompleteGraph)
					depStatusLabel.setText(GarverenGUIConstants.get("str_complete_graph"));
				else
					depStatusLabel.setText(GarverenGUIConstants.get("str_original_graph"));									
			}
		});
		toolBar.add(completeGraphCheckBox);
		JButton zoomInButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
        zoomInButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Zoom in multiplies the scale by 10/9 and zoom out by 9/10. Each button is
                    // disabled once the scale passes 10 or 0.1. The status shows the returned
                    // factor as a rounded percent, for example 1.11 as 111.
                    double factor = networkPanel.zoom(10D / 9D);
                    zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
                    zoomIn.setEnabled(networkPanel.getScaleFactor() < 10);
                    depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent",new String[]{""+Math.round(factor*100.0)}));
                } catch (Exception e) {
                	new GarverenGUIError(e);
                }
            }
        });		
		zoomInButton.setText("");
		zoomInButton.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
		zoomInButton.setMargin(new GarverenInsets());
		zoomIn = zoomInButton;
		toolBar.add(zoomInButton);
		JButton zoomOutButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
        zoomOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    double factor = networkPanel.zoom(9D / 10D);
                    zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
                    zoomIn.setEnabled(networkPanel.getScaleFactor() < 10);
                    depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent",new String[]{""+Math.round(factor*100.0)}));
                } catch (Exception e) {
                	new GarverenGUIError(e);
                }
            }
        });		
		zoomOutButton.setText("");
		zoomOutButton.setToolTipText("Zoom out by 10%");
		zoomOutButton.setMargin(new GarverenInsets());
		zoomOut = zoomOutButton;
		toolBar.add(zoomOutButton);
		JButton zoomFitButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/zoom-fit.gif")));
        zoomFitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    double factor = 0;
                    // Fit sets the scale to the factor computed for the panel and enables both
                    // zoom buttons again, whatever scale results.
                    factor = ZoomingPane.computeFitFactor(networkPanel);
                    networkPanel.setScaleFactor(factor);
                    zoomOut.setEnabled(true);
                    zoomIn.setEnabled(true);
                    depStatusLabel.setText(GarverenGUIConstants.get("str_scaled_to_fit"));
                } catch (Exception e) {
                	new GarverenGUIError(e);
                }
            }
        });		
		zoomFitButton.setText("");
		zoomFitButton.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
		zoomFitButton.setMargin(new GarverenInsets());
		zoomFit = zoomFitButton;
		toolBar.add(zoomFitButton);
		
		toolBar.addSeparator(new Dimension(10,0));
		
		JButton stretchScaleButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
		stretchScaleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each scale button stays enabled only while the slider reports that another step
				// in its direction is possible. Using one always re-enables the other.
				AnalysisWizard.this.stretchScaleButton.setEnabled(slider.stretchScale());
				AnalysisWizard.this.compressScaleButton.setEnabled(true);
				depStatusLabel.setText("Slider scale stretched by a factor of 1.0E10");
			}
		});
		stretchScaleButton.setText("");
		stretchScaleButton.setToolTipText(GarverenGUIConstants.get("str_stretch_slider_scale"));
		stretchScaleButton.setMargin(new GarverenInsets());
		this.stretchScaleButton = stretchScaleButton; 
		toolBar.add(stretchScaleButton);

		JButton compressScaleButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
		compressScaleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				AnalysisWizard.this.compressScaleButton.setEnabled(slider.compressScale());
				AnalysisWizard.this.stretchScaleButton.setEnabled(true);
				depStatusLabel.setText("Slider scale compressed by a factor of 1.0E10");
			}
		});			
		compressScaleButton.setText("");
		compressScaleButton.setToolTipText(GarverenGUIConstants.get("str_compress_slider_scale"));		
		compressScaleButton.setMargin(new GarverenInsets());
		this.compressScaleButton = compressScaleButton; 
		toolBar.add(compressScaleButton);
		toolBar.setFloatable(false);
		depStatusLabel = new JLabel("             ");
		final ChangeListener sliderListener = new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
                readSlider();
			}
		};
        // The slider range is the lowest to highest link strength at this point. It starts at 1.0
        // here and is set to 0.0 whenever a case is entered.
        slider = new AnalyzeSlider(networkPanel.getMinMutualInformation(), networkPanel.getMaxMutualInformation(), sliderListener, this.stretchScaleButton, this.compressScaleButton, depStatusLabel);
        slider.setValue(1.0);
		try {			
			// Two fixed entries come before the case numbers. Example: 3 cases give 5 entries,
			// with "0", "1" and "2" at positions 2 to 4.
			depCases = new String[domain.getNumberOfCases()+2];
			depCases[0] = GarverenGUIConstants.get("AW_Dep_evidence_entered_prior");
			depCases[1] = GarverenGUIConstants.get("AW_Dep_no_evidence");
	        for(int i = 0; i < domain.getNumberOfCases(); i++)
	             depCases[i+2] = "" + i;
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}		
	    caseSelect = new JComboBox(depCases);
	    caseSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
                    // No evidence retracts findings, prior evidence enters bank case 0, and any
                    // other entry is parsed as a domain case number and entered.
                    if(caseSelect.getSelectedItem().equals(GarverenGUIConstants.get("AW_Dep_no_evidence"))) {
                        domain.retractFindings();
                    } else {
                        if(caseSelect.getSelectedItem().equals(GarverenGUIConstants.get("AW_Dep_evidence_entered_prior"))) {
                            caseBank.enterCase(0);
                        } else {
                            int caseNo = Integer.parseInt((String)caseSelect.getSelectedItem());
                            domain.enterCase(caseNo);
                        }
                    }
                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                    // After the new evidence is propagated, strengths are recomputed for the graph
                    // now shown. The slider minimum, its scale buttons and its value are reset to
                    // match.
                    configureLinkStrengths(showingCompleteGraph);
                    slider.setMinIndependence(networkPanel.getMinMutualInformation());
                    AnalysisWizard.this.stretchScaleButton.setEnabled(slider.stretchScale());
                    AnalysisWizard.this.compressScaleButton.setEnabled(slider.compressScale());
                    slider.setValue(0.0);
                    readSlider();
                    depStatusLabel.setText(GarverenGUIConstants.get("str_case_entered"));
                    // The two combos keep the same index. Each updates the other only when they
                    // differ, so the second change finds them equal and the exchange stops there.
                    if(caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex())
                        sampleCaseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
				} catch (ExceptionGarveren e1) {
					new GarverenGUIError(e1);
				}
			}
	    });		
		
		sampleCaseSelect = new JComboBox(depCases);
		sampleCaseSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex())
					caseSelect.setSelectedIndex(sampleCaseSelect.getSelectedIndex());
			}
		});
	    // JComboBox fires its action even when the index does not change, so this enters prior
	    // evidence at once. sampleCaseSelect must exist first, since the handler reads it.
	    caseSelect.setSelectedIndex(0);
		
		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(depStatusLabel, BorderLayout.SOUTH);
		statusPanel.add(new JLabel(GarverenGUIConstants.get("AW_Dep_enter_case")), BorderLayout.WEST);
		statusPanel.add(caseSelect, BorderLayout.CENTER);
		JPanel dependenciesTitledPane = new TitledPanel(GarverenGUIConstants.get("AW_Dep_title"));
		dependenciesTitledPane.setLayout(new BorderLayout());
		dependenciesTitledPane.add(toolBar, BorderLayout.NORTH);
		dependenciesTitledPane.add(networkScrollPane, BorderLayout.CENTER);
		dependenciesTitledPane.add(slider, BorderLayout.EAST);
		dependenciesTitledPane.add(statusPanel, BorderLayout.SOUTH);
		dependenciesPane.setLayout(new BorderLayout());
		dependenciesPane.add(dependenciesTitledPane, BorderLayout.CENTER);		
	}

    /**
     * Passes the slider value to the network panel as the strength threshold and shows it in the
     * status line.
     */
    protected void readSlider() {
        if (slider != null && networkPanel != null) {
            double threshold = slider.getValue();
            networkPanel.setThreshold(threshold);
            depStatusLabel.setText(GarverenGUIConstants.get("str_threshold_set_to_ARG0",new String[]{""+GarverenGUIUtils.formatDouble(threshold)}));
        }
    }

	/**
	 * AIC, BIC and log-likelihood are read from the domain only when it has cases; otherwise each
	 * shows "---".
	 */
	private void createScoresPane() {
		JLabel AICLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_AIC"));
		JLabel BICLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_BIC"));
		JLabel LLLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_ll"));
		JTextArea AICTextArea = new JTextArea("---");
		AICTextArea.setBackground(this.getBackground());
		AICTextArea.setEditable(false);
		JTextArea BICTextArea = new JTextArea("---");
		BICTextArea.setBackground(this.getBackground());
		BICTextArea.setEditable(false);
		JTextArea LLTextArea = new JTextArea("---");
		LLTextArea.setEditable(false);
		LLTextArea.setBackground(this.getBackground());
		try {
			if (domain != null && domain.getNumberOfCases() > 0) {			
				AICTextArea.setText("" + domain.getAIC());
				BICTextArea.setText("" + domain.getBIC());
				LLTextArea.setText("" + domain.getLogLikelihood());
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
		JPanel scorePane = new JPanel(new GridLayout(3, 2, 10, 5));
		scorePane.add(AICLabel);
		scorePane.add(AICTextArea);
		scorePane.add(BICLabel);
		scorePane.add(BICTextArea);
		scorePane.add(LLLabel);
		scorePane.add(LLTextArea);
		scoresPane = new TitledPanel(GarverenGUIConstants.get("AW_Scores_title"));
		scoresPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		scoresPane.add(scorePane);
	}

    /**
     * On close it retracts findings, enters bank case 0 and propagates, then replaces the domain's
     * cases with bank cases 1 onward. Case 0 must be entered before the domain's cases are
     * replaced.
     */
    private class CloseListener implements WindowListener{
    	
    	private Domain domain;
    	private NetworkPanel networkPanel;
    	public CloseListener(Domain domain, NetworkPanel np){
    		this.domain = domain;
    		this.networkPanel = np;
    	}

		public void windowActivated(WindowEvent e) {}
		public void windowClosed(WindowEvent e) {
			try{
				domain.retractFindings();
				caseBank.enterCase(0);
	            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
				domain.setNumberOfCases(0);
				caseBank.copyCasesToDomain(1, caseBank.getNumberOfCases()-1);
			}catch(ExceptionGarveren exc){
				new GarverenGUIError(exc);
			}
		}
		public void windowClosing(WindowEvent e) {
		}
		public void windowDeactivated(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowOpened(WindowEvent e) {}
    }
    
    private void createAccuracyPane() {
		accuracyPane = new JPanel();
		accuracyPane.setLayout(new BorderLayout());
		try {
			// Only discrete chance nodes take part. Their order here is the order of the node
			// selector, which indexes dccApiNodes directly.
			ArrayList<COM.garveren.HAPI.Node> nodes = new ArrayList<COM.garveren.HAPI.Node>();
            Iterator iterator = domain.getNodes().iterator();
            COM.garveren.HAPI.Node node;
            while (iterator.hasNext()) {
                node = (COM.garveren.HAPI.Node)iterator.next();
                if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
                    nodes.add(node);
            }
			int size = nodes.size();
			dccApiNodes = new COM.garveren.HAPI.Node[size];
			for (int i = 0; i < size; ++i)
			    dccApiNodes[i] = nodes.get(i);
			// The last discrete chance node is analysed first and preselected in the combo. With
			// no such node, the tool gets null.
			COM.garveren.HAPI.DiscreteNode node_Last = null;
			if(size > 0)
				node_Last = (COM.garveren.HAPI.DiscreteNode) dccApiNodes[size - 1];

			// Create accuracy analysis tool
			accuracyAnalysisTool = new AccuracyAnalysis(domain, node_Last, -1.0, null);

			// Report
			JTable table = accuracyAnalysisTool
					.getDataAccuracyTable();

			this.initColumnSizes(table);

			accuracyScroller = new JScrollPane();
			accuracyScroller.setViewportView(table);

			String[] comboStrings = new String[dccApiNodes.length];
			for (int i = 0; i < dccApiNodes.length; ++i) {
				comboStrings[i] = this.getNodeName(dccApiNodes[i]);
			}

			accuracySelect = new JComboBox(comboStrings);
			accuracySelect
					.setSelectedIndex(comboStrings.length - 1);
			accuracySelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchAccuracyTableTo(dccApiNodes[accuracySelect
							.getSelectedIndex()]);
				}
			});

			// ROC
			JPanel rocPanel = this.makeROCPanel(node_Last);

			// Accuracy report
			accuracyReport = new JTextArea(accuracyAnalysisTool
					.getAccuracyReport());
			// Use default font
			accuracyReport.setFont(GarverenGUIConstants.defaultFont);
			accuracyReportPane = new JScrollPane(accuracyReport);
			JPanel accuracyReportImprovePanel = new JPanel(new BorderLayout());
			accuracyReportImprovePanel.add(accuracyReportPane, BorderLayout.CENTER);
			JButton perform = new JButton(GarverenGUIConstants.get("str_calculate_using_max"));
			// Recomputes with the same -1.0 argument used to build the tool and scrolls the report
			// to its start.
			perform.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					accuracyAnalysisTool
							.performComputations(-1.0);
					accuracyReport
							.setText(accuracyAnalysisTool.getAccuracyReport());
					accuracyReport.setCaretPosition(0);
				}
			});
			accuracyReportImprovePanel.add(perform, BorderLayout.SOUTH);

			accuracyReportAndROCPanel = new JSplitPane(
					JSplitPane.HORIZONTAL_SPLIT, accuracyReportImprovePanel,
					rocPanel);
			accuracyReportAndROCPanel.setDividerLocation(300);

			accuracyPane.add(accuracySelect, BorderLayout.NORTH);
			JPanel mainAccuracyPanel = new JPanel(new GridLayout(2,1));
			mainAccuracyPanel.setPreferredSize(new Dimension(200,200));

			mainAccuracyPanel.add(accuracyReportAndROCPanel);
			mainAccuracyPanel.add(accuracyScroller);

			accuracyPane.add(mainAccuracyPanel, BorderLayout.CENTER);
			// Re-firing the case selector's action enters and propagates the selected evidence
			// again and recomputes link strengths once the accuracy tool is built.
			if(!hasContinuous){
				caseSelect.setSelectedIndex(caseSelect
						.getSelectedIndex());
			}

		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
	}
	
	/*
     * Creates the ROC panel with ROC curve, state selector, cutoff slider and confusion button
     */
	public JPanel makeROCPanel(COM.garveren.HAPI.DiscreteNode node_Last) throws ExceptionGarveren {
		JPanel rocPanel_ = new JPanel(new BorderLayout());
		rocPanel_.add(accuracyAnalysisTool.getROCCurve(), BorderLayout.CENTER);
		JPanel rocSouth = new JPanel(new BorderLayout());
		rocSouth.add(
				new JLabel(GarverenGUIConstants.get("str_display_curve_for_")),
				BorderLayout.WEST);
		rocSouth.add(accuracyAnalysisTool.getROCStateSelector(), BorderLayout.CENTER);
		rocSouth.add(accuracyAnalysisTool.getROCCutoffSlider(), BorderLayout.NORTH);
		JButton computeConf = new JButton(GarverenGUIConstants.get("str_compute_confusion"));
		// Unlike the report button below the text, this uses the ROC slider's current threshold
		// for the computation.
		computeConf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				accuracyAnalysisTool.performComputations(accuracyAnalysisTool
						.getROCSliderThreshold());
				accuracyReport
						.setText(accuracyAnalysisTool.getAccuracyReport());
				accuracyReport.setCaretPosition(0);
			}
		});
		rocSouth.add(computeConf, BorderLayout.EAST);
		rocSouth.add(accuracyAnalysisTool.getAUCLabel(), BorderLayout.SOUTH);
		rocPanel_.add(rocSouth, BorderLayout.SOUTH);
		return rocPanel_;
	}

	private String getNodeName(COM.garveren.HAPI.Node node) {
		String name = "";
		try {
			String label_style_attr = (String) domain
					.getAttribute("HR_Node_Label_Style");

			// HR_Node_Label_Style chooses the display text. Null or an unknown value gives the
			// label, or the name when the label is empty; "1" gives the name; "2" gives "label
			// (name)". Example: label Age, name A1 and style 2 give "Age (A1)".
			if (label_style_attr == null) {
				name = (!node.getLabel().equals("")) ? node.getLabel() : node
						.getName();
			} else if (label_style_attr.equals("1")) {
				name = node.getName();
			} else if (label_style_attr.equals("2")) {
				name = (!node.getLabel().equals("")) ? node.getLabel() + " ("
						+ node.getName() + ")" : node.getName();
			} else {
				name = (!node.getLabel().equals("")) ? node.getLabel() : node
						.getName();
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
		return name;
	}

	/**
	 * Switching the node builds a new accuracy tool and replaces the table, the report text area
	 * and the ROC panel. The node is cast to a discrete node for the ROC panel.
	 */
	private void switchAccuracyTableTo(COM.garveren.HAPI.Node node) {
		try {
			accuracyAnalysisTool = new AccuracyAnalysis(domain, node, -1.0, null);
			JTable table = accuracyAnalysisTool.getDataAccuracyTable();
			this.initColumnSizes(table);
			accuracyScroller.setViewportView(table);
			accuracyReport = new JTextArea(accuracyAnalysisTool
					.getAccuracyReport());
			// Use default font
			accuracyReport.setFont(GarverenGUIConstants.defaultFont);
			accuracyReportPane.setViewportView(accuracyReport);
			if(!hasContinuous){
				caseSelect.setSelectedIndex(caseSelect
						.getSelectedIndex());
			}
           	accuracyReportAndROCPanel.setRightComponent(makeROCPanel((COM.garveren.HAPI.DiscreteNode) node));
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
	}
	
	/**
	 * Each column gets the larger of its header width and its widest cell plus 15 pixels. Example:
	 * header 60 and widest cell 40 give 60.
	 */
	private void initColumnSizes(JTable table) {

		// recalc column widths
		table.doLayout();

		try {
			Thread.sleep(100);
		} catch (Exception exc) {
		}

		TableModel model = table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		for (int k = 0; k < table.getColumnCount(); k++) {
			column = table.getColumnModel().getColumn(k);
			comp = headerRenderer.getTableCellRendererComponent(null,
					column.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;
			cellWidth = 0;
			// 15 extra pixels of width slop
			for (int i = 0; i < table.getRowCount(); i++) {
				cellWidth = Math.max(
						cellWidth,
						15 + table.getDefaultRenderer(
								model.getColumnClass(k)).getTableCellRendererComponent(
								table, table.getValueAt(i, k), false, false,
								i, k).getPreferredSize().width);

			}
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));

		}
	}
	
	/**
	 * Table over the domain's cases. Column 0 is the case number, column 1 the log of the domain
	 * conflict, and each further column one node.
	 */
	private class ViewCaseModel extends DefaultTableModel{
	
		Domain domain;
		ArrayList<Double> beliefList;
		double[] conflicts;
		COM.garveren.HAPI.Node[] nodes;
		int numRows;
		boolean displayBeliefs = false;
		boolean removeEvidence = false;		
		
		/**
		 * Plain view used by the data tab. Conflicts are computed for every case unless continuous
		 * nodes exist, in which case column 1 shows N/A.
		 */
		public ViewCaseModel(Domain domain) throws ExceptionGarveren{
			this.domain = domain;
			this.numRows = domain.getNumberOfCases();
			this.nodes = domain.getNodes().toArray(new COM.garveren.HAPI.Node[0]);
			if(!hasContinuous){
				computeConflicts();
			}
		}
		
		/**
		 * View used by the case tab. The selected node is moved to the first node column and
		 * beliefs for it are taken from the cache or computed.
		 */
		public ViewCaseModel(Domain domain, boolean addBeliefs, boolean removeEvidence) throws ExceptionGarveren{
			this.domain = domain;
			this.numRows = domain.getNumberOfCases();
			this.displayBeliefs = addBeliefs;
			this.removeEvidence = removeEvidence;
			NodeList dnodes = domain.getNodes();
			COM.garveren.HAPI.Node theNode = ddnodes.get(nodeCombo.getSelectedIndex());
			if(theNode!=null){
				COM.garveren.HAPI.Node firstNode = dnodes.getFirst();
				// Swaps the selected node with the first node of the list. Example: [A,B,C] with C
				// selected becomes [A,B,A,C], then [A,B,A], then [B,A], then [C,B,A].
				if(firstNode != theNode) { // swap position of these nodes
					dnodes.add(dnodes.indexOf(theNode),firstNode);
					dnodes.remove(theNode);
					dnodes.remove(0);
					dnodes.addFirst(theNode);
				}
			}
			this.nodes = dnodes.toArray(new COM.garveren.HAPI.Node[dnodes.size()]);
			// Cached beliefs are reused as they are, so callers must set casePanelBeliefs to null
			// when node, state or data change.
			if(AnalysisWizard.this.casePanelBeliefs!=null){
			    beliefList = casePanelBeliefs;
	            conflicts = casePanelConflicts;
			}else{
			    try {
			        computeBeliefs(ddnodes.get(nodeCombo.getSelectedIndex()));            
		            AnalysisWizard.this.casePanelBeliefs = beliefList;
		            AnalysisWizard.this.casePanelConflicts = conflicts;
			    } catch (ExceptionGarveren e) {
		        }
			}
		}

		/**
		 * Each case is entered and propagated from a reset engine. The log of the domain conflict
		 * is stored per row and also copied to the wizard's cache.
		 */
		private void computeConflicts() throws ExceptionGarveren {
		    conflicts = new double[numRows];
		    
		    for(int i=0;i<numRows;++i){
		        domain.resetInferenceEngine();
                domain.enterCase(i);
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            	conflicts[i] = Math.log(domain.getConflict());
		    }
		    AnalysisWizard.this.casePanelConflicts = conflicts;
		}
	
		/**
		 * One belief per case, in row order. A row whose belief cannot be computed holds null, and
		 * conflicts are filled only without continuous nodes.
		 */
		private void computeBeliefs(COM.garveren.HAPI.Node selectedNode) throws ExceptionGarveren {
			conflicts = new double[numRows];
			beliefList = new ArrayList<Double>(numRows);
			for(int i=0;i<numRows;i++){
			    domain.resetInferenceEngine();
			    Double belief = removeEvidenceAndGetBeliefs(selectedNode, i);
                beliefList.add(belief);
                if(!hasContinuous){
	            	conflicts[i] = Math.log(domain.getConflict());
                }
			}
		}
		
		private Double removeEvidenceAndGetBeliefs(COM.garveren.HAPI.Node selectedNode, int case_i) throws ExceptionGarveren 
		{
		    if (selectedNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
		    {
		        COM.garveren.HAPI.DiscreteChanceNode selectedDCC = (COM.garveren.HAPI.DiscreteChanceNode)selectedNode;
                
				int caseState = -1;
				
                // Check if the selectedNode is the one we want?
				if (((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(selectedDCC)))
				{
					// The case is entered first and the selected node's own finding retracted, so
					// the belief shows what the other evidence predicts for that node.
					domain.enterCase(case_i);
					
					if (selectedDCC.caseIsSet(case_i))
					{
						selectedDCC.retractFindings();
					}
					
					domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
					
					// The belief of the state chosen in stateCombo is returned rounded to 2
					// digits. A node that is not the selected one, or a continuous node, gives
					// null.
					return new Double(GarverenGUIUtils.printDouble(selectedDCC
							.getBelief(stateCombo.getSelectedIndex()), 2));
				}
		    } 
		    else if (selectedNode instanceof COM.garveren.HAPI.ContinuousChanceNode)
		    {
		    }
		    
		    return null;
		}
		
		public Object getValueAt(int row, int col) {
			if(col==0)
				return ""+row;
			if(col==1) {
			    if (conflicts == null) return "N/A";
				return GarverenGUIUtils.printDouble(conflicts[row],5);
			}
			// Skips the case-number and conflict columns so col indexes the node array.
			col--;col--;
			try {
				if(nodes[col] instanceof COM.garveren.HAPI.DiscreteChanceNode) {

					if(((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]).caseIsSet(row)){
						COM.garveren.HAPI.DiscreteChanceNode node = ((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]);
						// With remove-evidence on, the selected node's observed value is replaced
						// by its belief when one was computed. A null belief falls back to the
						// observed value.
						if(this.removeEvidence && displayBeliefs && ((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(node))){
							Object o = beliefList.get(row);
							if (o!=null) 
							    return o;
						}
						// A state label is shown for nodes marked "labels" by attribute, and for
						// boolean or labelled nodes. Interval nodes show "low - high" from state
						// values s and s+1; other nodes show their state value.
						boolean discrete = false;
						String attr = node.getAttribute("HR_Node_states");
						if((attr!=null && attr.toLowerCase().trim().equals("labels"))
								|| node instanceof BooleanDCNode || node instanceof LabelledDCNode)
							discrete = true;
						if (discrete)
							return ((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]).getStateLabel(((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]).getCaseState(row));
						else if(node instanceof IntervalDCNode){
							return ""+(GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).getStateValue(((IntervalDCNode)nodes[col]).getCaseState(row)))+" - "+GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).getStateValue(((IntervalDCNode)nodes[col]).getCaseState(row)+1)));
						}else
							return GarverenGUIUtils.printInf(((NumberedDCNode)nodes[col]).getStateValue(((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]).getCaseState(row)));
					} else {
						// An unobserved value of the selected node shows its belief when beliefs
						// are displayed; otherwise the cell shows N/A.
						if(displayBeliefs){
							COM.garveren.HAPI.DiscreteChanceNode node = ((COM.garveren.HAPI.DiscreteChanceNode)nodes[col]);
							if(((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(node)))
								return  beliefList.get(row);
						}
						return GarverenGUIConstants.get("str_NA");						
					}
				} else if (nodes[col] instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					if (((COM.garveren.HAPI.ContinuousChanceNode)nodes[col]).caseIsSet(row))
						return (new Double(((COM.garveren.HAPI.ContinuousChanceNode)nodes[col]).getCaseValue(row))).toString();
					else
						return GarverenGUIConstants.get("str_NA");
				} else
					return "-";
			} catch (Exception e) {
				return "-";
			}
		}

		/**
		 * Returns the header titles in column order; prepareJoinedData matches them against
		 * stream-data column names.
		 */
		public String[] getColumnNames(){
			String[] names = new String[getColumnCount()];
			for(int i=0; i<getColumnCount(); i++)
				names[i] = getColumnName(i);
			return names;
		}
		
		public String getColumnName(int col){
			if (col == 0)
				return GarverenGUIConstants.get("AW_Accuracy_case_no");
			if (col == 1)
				return "Conflict";
			col--;
			col--;
			String unknown = GarverenGUIConstants.get("str_error_detected");
			try {
	            return getNodeName(nodes[col]);
			} catch (Exception e) {
			    return unknown;
			}
		}

		/**
		 * Two fixed columns come before the node columns, so 5 nodes give 7 columns.
		 */
		public int getColumnCount(){
			return nodes.length +2;
		}
		
		public int getRowCount(){
			return numRows;
		}
	}
	
	private void showCases() {
		displayFlatCases();
	}

	/**
	 * Builds the sortable case table with beliefs for the selected node. Nothing is built when
	 * there are no cases. Any Garveren failure disables the clear button.
	 */
	private void displayFlatCases() {
		
		try{
			if(domain.getNumberOfCases()>0){
				selectedFlatFile = true;
	            
	            // The selected node and state decide the beliefs, and the removeEvidence flag
	            // decides whether observed values of that node are replaced.
	            TableModel model = new ViewCaseModel(domain, true, removeEvidence);
	            TableSorter sorter = new TableSorter(model);
	            // The sorter ranks doubles above strings, which keeps beliefs and N/A entries
	            // apart when sorting.
	            sorter.doubleLargerThanString(true);
	
	            JTable table = new JTable(sorter){
	                public boolean isCellEditable(int row,int col) { return false; }                
	            };
				
	            table.getTableHeader().setDefaultRenderer(new ToolTipHeader());
	            
				table.addMouseListener(new RightClickListener(table));				
				
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	            // Sorted rows no longer match case numbers, so other code reads case numbers from
	            // the case-number column, not the row index.
	            sorter.setTableHeader(table.getTableHeader());
	            table.setDefaultRenderer(Object.class, new CaseColorTableCellRenderer(table));
                table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                table.setRowSelectionAllowed(true);
                
                initColumnSizes(table);
                
	            viewCasePane.setViewportView(table);
	            clearButton.setEnabled(true);
				extraDataButton.setEnabled(streamData != null && streamData.hasExtraData() && viewCasePane.getViewport().getView() != null);
			}
		}catch(ExceptionGarveren e){
			clearButton.setEnabled(false);
		}
	}
	
	/**
	 * Shades cells of the selected node's column by their belief value; selected rows get a light
	 * blue that takes priority.
	 */
	private class CaseColorTableCellRenderer extends DefaultTableCellRenderer{
	    
	    private JTable theTable;

	    public CaseColorTableCellRenderer(JTable theTable){
	        super();
	        this.theTable = theTable;
			this.setOpaque(true);
	    }

	    public Component getTableCellRendererComponent(
	            JTable table, Object value, boolean isSelected, 
	            boolean hasFocus, int row, int column) {

	        Component cell = super.getTableCellRendererComponent(
	                table, value, isSelected, hasFocus, row, column);
	        String colName = table.getColumnName(column);
	        if(AnalysisWizard.this.isSelected(colName)){
	            if(value instanceof Double){
	                Double dVal = (Double)value;
	                // A belief at or above the spinner threshold is painted blue with opacity
	                // equal to the belief. A value above 1 turns opaque red. Example: 0.8 with
	                // threshold 0.5 gives 80 percent blue and white text.
	                if(dVal>=(Double)spinner.getValue()){
	                    Color c;
	                    float r= dVal.floatValue();
	                    if(r<=1.0f)
	                        c = new Color(0,0,1f,r);
	                    else
	                        c = new Color(1f,0,0,1f);
	                    
	                    cell.setBackground(c);
	                    // Black text is kept below 0.25 for readability. Such values get here only
	                    // when the threshold is below 0.25.
	                    if(dVal<0.25){
	                        cell.setForeground(Color.black);
	                    }else{
	                        cell.setForeground(Color.white);
	                    }
	                }else{
	                    cell.setBackground(Color.white);
	                    cell.setForeground(Color.black);
	                }
	                
	                GarverenGUIUtils.printDouble(((Double)value).doubleValue(),2);
	                
	            }else{
	                cell.setBackground(Color.white);
	                cell.setForeground(Color.black);
	            }
	        }
	        else{
	            cell.setBackground(Color.white);
	            cell.setForeground(Color.black);
	        }

	        // Selection colour is applied last, so it overrides any belief shading.
	        if (isSelected) {
	            cell.setBackground(new Color(0,0,1f,0.25f));
	            cell.setForeground(Color.black);                
	        }

	        return cell;
	    }
	}
	
	/**
	 * Shows the popup on press or release, since platforms differ on which event is the popup
	 * trigger. Release also shows the number of selected rows.
	 */
	class RightClickListener extends MouseAdapter {
		JPopupMenu popup;
		JTable table;
		
		public RightClickListener(JTable table){
			this.table = table;
		}
		
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			displayInfo(GarverenGUIConstants.get("AW_selected_rows") + table.getSelectedRowCount());
			showPopup(e);
		}

		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
			
		/**
		 * The popup is rebuilt on each event so its items match the current selection. It shows
		 * only on a popup trigger over a row.
		 */
		private void showPopup(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			
			createPopup(e);
			if (e.isPopupTrigger() && row != -1) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		private void createPopup(MouseEvent e) {
			
			boolean selectedRow = false;
			boolean selectedRows = false;
			
			int[] selectedRowsIndices = table.getSelectedRows();
			
			// Save case needs exactly one selected row, save selected needs more than one, and
			// joined data needs stream data and any selection.
			if(selectedRowsIndices.length!=0){
				if (selectedRowsIndices.length == 1)
					selectedRow = true;
				if (selectedRowsIndices.length > 1)
					selectedRows = true;
			}			
			popup = new JPopupMenu();
			
			JMenuItem saveCase = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Case"));
			saveCase.addActionListener(new SaveCaseListener(table));
			saveCase.setEnabled(selectedRow);

			popup.add(saveCase);

			JMenuItem saveSelectedRows = new JMenuItem(GarverenGUIConstants.get("AW_Save_Selected_Cases"));
			saveSelectedRows.addActionListener(new SaveSelectedCasesListener(table));
			saveSelectedRows.setEnabled(selectedRows);

			popup.add(saveSelectedRows);

			
			JMenuItem joined = new JMenuItem(GarverenGUIConstants.get("AW_Joined"));
			
			joined.setToolTipText(GarverenGUIConstants.get("AW_Tip_Joined"));
			if(streamData!=null)
				joined.addActionListener(new JoinedDataListener(table));
			joined.setEnabled(streamData!=null&&(selectedRows||selectedRow));
			popup.add(joined);
		}
	}

	class SaveCaseListener implements ActionListener{
		
		JTable table;
		
		public SaveCaseListener(JTable t){
			this.table = t;
		}
		
		public void actionPerformed(ActionEvent e)
		{
	        try{
				int row = table.getSelectedRow();
				if(row!=-1){
					GarverenFileLoader fl = new GarverenFileLoader(9, Garveren.mainFrame.getMostRecentCaseFile(), 5);
					
					if (fl.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
						File f = fl.getSelectedFile();
						// update most recent loaded case file.
						Garveren.mainFrame.setMostRecentCaseFile(f);
						
						Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel();
						
						// The case number comes from the case-number column because the rows may
						// be sorted.
						int caseNo = getCaseNumberColumnIndex(table);
						caseNo = new Integer((String) table.getValueAt(row, caseNo));
						
						// The case is entered and propagated in the domain before saving, so the
						// saved file holds that case's evidence.
						domain.enterCase(caseNo);
						domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
						projectFrame.repaint();						
						
						domain.saveCase(f.getAbsolutePath());
					}				
				}
			}catch(Exception exc){
				new GarverenGUIError(exc);
			}
		}
	}
	
	class SaveSelectedCasesListener implements ActionListener{
		
		JTable table;
		
		public SaveSelectedCasesListener(JTable t){
			this.table = t;
		}
		
		public void actionPerformed(ActionEvent e)
		{
	        try{
				int[] rows = table.getSelectedRows();
				if(rows.length!=0){
					GarverenFileLoader fl = new GarverenFileLoader(1, Garveren.mainFrame.getMostRecentCaseFile(), 5);
					
					if (fl.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
						File f = fl.getSelectedFile();
						// update most recent loaded case file.
						Garveren.mainFrame.setMostRecentCaseFile(f);
						
						Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel();
						
						// Case numbers are read from the case-number column for each selected row
						// and saved together for all domain nodes with "," as separator.
						int[] caseNos = new int[rows.length];
						int col = getCaseNumberColumnIndex(table);
						
						for(int i=0;i<rows.length;i++)
							caseNos[i] = new Integer((String) table.getValueAt(rows[i], col));
						
	    				domain.saveCases(f.getAbsolutePath(),domain.getNodes(), caseNos, false, ",", "");
					}				
				}
			}catch(Exception exc){
				new GarverenGUIError(exc);
			}
		}
	}
	
	/**
	 * Opens a viewer on the extra columns of the loaded data. An open viewer is closed first, and
	 * its place and size are reused.
	 */
	private class MoreDataListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(streamData!=null){
				StreamData extraData = new StreamData();
				extraData.createTemplate(streamData.getExtraColumns());
				
				Point point = null;
				Dimension dim = null;
				if(viewer!=null){
					point = viewer.getLocation();
					dim = viewer.getSize();

					viewer.dispose();
					viewer = null;
				}
				viewMoreData(extraData, point, dim);
			}			
		}
	}
	
	/**
	 * Opens the viewer and links its selection with the case table both ways. On any failure the
	 * half-built viewer is disposed.
	 */
	private void viewMoreData(StreamData extraData,Point point,Dimension dim){
		
		DataViewer newViewer = null;
		try{
			newViewer = new DataViewer((JDialog)this.getTopLevelAncestor(), extraData, point, dim);
			newViewer.addCloseListener(new ViewerCloseListener());
			extraDataButton.setEnabled(false);
			viewer = newViewer;
			JTable dataTable = (JTable)viewCasePane.getViewport().getView();
			if(viewer!=null){

				InterSelectionListener listener = new InterSelectionListener(dataTable,viewer);
				// Only one case-table listener is kept; the previous one is removed so an old
				// viewer no longer gets selections.
				if(interSelectionListener!=null)
					interSelectionListener.table.getSelectionModel().removeListSelectionListener(interSelectionListener);
				interSelectionListener = listener;
				dataTable.getSelectionModel().addListSelectionListener(listener);
				ViewInterSelectionListener vlistener = new ViewInterSelectionListener(newViewer.getTable(),dataTable);
				newViewer.getTable().getSelectionModel().addListSelectionListener(vlistener);

			}
			newViewer.pack();
			newViewer.setVisible(true);
		}catch(Exception exc){
			if(newViewer!=null)
				newViewer.dispose();
		}
	}

	/**
	 * Case table to viewer: selecting a case selects the viewer row with that case number and
	 * scrolls to it. Viewer rows are taken to be in case-number order.
	 */
	private class InterSelectionListener implements ListSelectionListener{

		JTable table;
		JTable targetTable;
		DataViewer viewer;
		
		public InterSelectionListener(JTable t, DataViewer v){
			this.table = t;
			viewer = v;
			targetTable = v.getTable();
		}
		
		public void valueChanged(ListSelectionEvent e) {
			try{
				//Ignore extra messages.
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				// Empty selections and intermediate drag events are ignored; only the final
				// selection is followed.
				if (lsm.isSelectionEmpty()||lsm.getValueIsAdjusting()) {
					return;
				}

				int index=getCaseNumberColumnIndex(table);
				int row = table.getSelectedRow();
				Object obj = table.getValueAt(row,index);
				int caseNo;
				if(obj instanceof String)
					caseNo = new Integer((String)obj);
				else
					caseNo = (Integer)obj;

				row = targetTable.getSelectedRow();
				int targetCaseNo = -1;
				if(row!=-1){
					index=getCaseNumberColumnIndex(targetTable);
					obj = targetTable.getValueAt(row,index);
					if(obj instanceof String)
						targetCaseNo = new Integer((String)obj);
					else
						targetCaseNo = (Integer)obj;					
				}				

				// Nothing changes when the viewer already shows the same case. Without this check
				// the two listeners would keep selecting each other.
				if(caseNo!=targetCaseNo){
					targetTable.getSelectionModel().setSelectionInterval(caseNo,caseNo);
					JScrollPane p = viewer.getScrollPane();				
					JViewport port = p.getViewport();

					Rectangle rect = targetTable.getCellRect(caseNo, 1, true);	

					port.setViewPosition(new Point(0,(int)rect.getY()));
					p.validate();
					viewer.validate();
				}
				
			}catch(Exception exc){
			}            
		}
	}
	
	/**
	 * Viewer to case table: the selected viewer case is looked up by number in the case table,
	 * which may be sorted.
	 */
	private class ViewInterSelectionListener implements ListSelectionListener{

		JTable viewTable;
		JTable dataTable;
		
		public ViewInterSelectionListener(JTable t, JTable v){

			dataTable = v;
			viewTable = t;
		}
		
		public void valueChanged(ListSelectionEvent e) {
			try{
				//Ignore extra messages.
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (lsm.isSelectionEmpty()||lsm.getValueIsAdjusting()) {
					return;
				}

				int index=getCaseNumberColumnIndex(viewTable);
				int row = viewTable.getSelectedRow();
				Object obj = viewTable.getValueAt(row,index);
				int caseNo;
				if(obj instanceof String)
					caseNo = new Integer((String)obj);
				else
					caseNo = (Integer)obj;

				row = dataTable.getSelectedRow();
				int targetCaseNo = -1;
				if(row!=-1){
					index=getCaseNumberColumnIndex(dataTable);
					obj = dataTable.getValueAt(row,index);
					if(obj instanceof String)
						targetCaseNo = new Integer((String)obj);
					else
						targetCaseNo = (Integer)obj;					
				}				

				// The case table is changed only when it shows another case. A case missing from
				// it leaves its selection unchanged.
				if(caseNo!=targetCaseNo){
				    int targetRow = getRowByCaseNumber(caseNo);
				    if (targetRow!=-1) {
                        dataTable.getSelectionModel().setSelectionInterval(targetRow,targetRow);
                        JViewport port = viewCasePane.getViewport();
                        Rectangle rect = dataTable.getCellRect(targetRow, 1, true);  
                        port.setViewPosition(new Point(0,(int)rect.getY()));
                        viewCasePane.validate();
				    }
				}
				displayInfo(GarverenGUIConstants.get("AW_selected_rows") + dataTable.getSelectedRowCount());
			}catch(Exception exc){
			}            
		}

        /**
         * Scans the case-number column for the given number and returns its row, or -1 when no row
         * holds it.
         */
        private int getRowByCaseNumber(int caseNumber) {
            
            int rows = dataTable.getRowCount();
            int columnIndex = getCaseNumberColumnIndex(dataTable);
            
            for (int i=0; i<rows; i++) {
                
                Object o = dataTable.getValueAt(i, columnIndex);
                int cn = new Integer((String)o).intValue();
                
                if (caseNumber == cn) return i;
            }
            
            return -1;
        }
		
	}	
	
	/**
	 * Opens a viewer showing only the selected cases of the joined data: stream columns, model
	 * columns and extra columns.
	 */
	class JoinedDataListener implements ActionListener{

		JTable table;
		
		public JoinedDataListener(JTable table) {
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
	        try{
				int[] rows = table.getSelectedRows();
				
				// The model under the sorter is used, since the joined data is built from the
				// model's own columns and rows.
				StreamData joinedData = prepareJoinedData((ViewCaseModel)((TableSorter) table.getModel()).getTableModel());
				
				if(rows.length!=0){
					int[] caseNos = new int[rows.length];
					int col = getCaseNumberColumnIndex(table);
					for(int i=0;i<rows.length;i++)
						caseNos[i] = new Integer((String) table.getValueAt(rows[i], col));

					// Case numbers, not row indexes, select the data, since the table may be
					// sorted.
					Vector<StreamData.ColumnData> dataVector = joinedData.getSelectedData(caseNos);
					
					StreamData jData = new StreamData();
					jData.createTemplate(dataVector);
					
					Point point = null;
					Dimension dim = null;
					if(viewer!=null){
						point = viewer.getLocation();
						dim = viewer.getSize();
	
						viewer.dispose();
						viewer = null;
					}						
					viewer = new DataViewer((JDialog)AnalysisWizard.this.getTopLevelAncestor(), jData, point, dim);
	
					viewer.addCloseListener(new ViewerCloseListener());
					extraDataButton.setEnabled(false);
					viewer.pack();	
					viewer.setVisible(true);
				}
			}catch(Exception exc){
				new GarverenGUIError(exc);
			}
		}
	}
	
	/**
	 * Closes any open viewer and sets the extra-data button from the current data and case table.
	 */
	private void removeViewer() {		
		if(viewer!=null){
			viewer.dispose();
			viewer = null;
		}		
		extraDataButton.setEnabled(streamData != null && streamData.hasExtraData() && viewCasePane.getViewport().getView() != null);
	}
	
	/**
	 * When a viewer closes, the extra-data button becomes usable again if stream data and a case
	 * table remain.
	 */
	private class ViewerCloseListener implements ChangeListener{

		public void stateChanged(ChangeEvent e) {
        	extraDataButton.setEnabled(streamData != null && streamData.hasExtraData() && viewCasePane.getViewport().getView() != null);
		}
	}
	
	/**
	 * Header cells are centred with a space on each side, a raised border and a tooltip showing
	 * the full title, for columns too narrow to show it.
	 */
	private class ToolTipHeader implements TableCellRenderer{

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			JLabel c = new JLabel(" "+value.toString()+" ");
			c.setToolTipText(value.toString());
			c.setHorizontalAlignment(SwingConstants.CENTER);
			c.setBorder(BorderFactory.createRaisedBevelBorder());
			return c;
		}
	}
	
	/**
	 * The case-number column is found by its header title, which also works on sorted tables.
	 * Returns -1 when no column has that title.
	 */
	private int getCaseNumberColumnIndex(JTable table){
		
		for(int i=0;i<table.getColumnCount();i++){
			if(table.getColumnName(i).equals(GarverenGUIConstants.get("AW_Accuracy_case_no")))
				return i;
		}
		
		return -1;
	}	
	
	/**
	 * Closes any open viewer and reopens it on the extra columns, at the same place and size, when
	 * stream data has extra columns and the extra-data button is disabled.
	 */
	private void refreshMoreDataTable(){
		Point point = null;
		Dimension dim = null;
		if(viewer!=null){
			point = viewer.getLocation();
			dim = viewer.getSize();

			viewer.dispose();
			viewer = null;
		}
		if(streamData!=null&&streamData.hasExtraData()&&!extraDataButton.isEnabled()){
			StreamData extraData = new StreamData();
			extraData.createTemplate(streamData.getExtraColumns());					
			viewMoreData(extraData, point, dim);
		}		
	}
	
	/**
	 * Builds one column per model column: the stream column of the same name when one exists,
	 * otherwise a column from the model's values. The extra columns follow.
	 */
	private StreamData prepareJoinedData(ViewCaseModel dataView){

		Vector<StreamData.ColumnData> dataVector = new Vector<StreamData.ColumnData>();
		
		if(streamData!=null&&streamData.getSize()!=0){
			streamData.removeCaseNumbers();
			streamData.getData();
			String[] names = dataView.getColumnNames();

			for(int i=0;i<names.length;i++){
				StreamData.ColumnData origData = streamData.getColumn(names[i]);
				if(origData!=null){

					// The selected node's column is merged with model values, so beliefs can fill
					// in where the stream has no value.
					if(nodeCombo.getSelectedItem().equals(names[i])){
						dataVector.add(joinModelStreamColumns(dataView, streamData, i, names[i]));
					}else{
						dataVector.add(origData);
					}

				}else{
					// Model columns with no stream counterpart, such as the case-number and
					// conflict columns, are filled from the table values.
					StreamData.ColumnData col = createColumnFromModel(dataView, streamData, i, names[i]);
					if(col!=null)
						dataVector.add(col);
				}

			}
		}

		for(StreamData.ColumnData col:streamData.getExtraColumns())
			dataVector.add(col);

		StreamData jData = new StreamData();
		jData.createTemplate(dataVector);

		return jData;                	
	}
	
	/**
	 * Builds a column for the node, row by row. Each row takes the stream value, or the model
	 * value when the stream value is missing.
	 */
	private StreamData.ColumnData joinModelStreamColumns(ViewCaseModel dataView, StreamData data, int whichCol, String nodeName) {

		COM.garveren.HAPI.Node node=null;
		
		try{
			node = domain.getNodeByName(nodeName);
		}catch(Exception e){
		}                				
		StreamData.ColumnData otherData = data.getColumn(nodeName);
		StreamData.ColumnData col = data.createColumnData(nodeName, node);

		for(int j=0; j<dataView.getRowCount(); j++){
			Object val = otherData.getValueFromCase(j);//Default to loaded case, if one exists.

			// With remove-evidence checked, the model value is always used, so the joined column
			// shows beliefs rather than loaded values.
			if(val==null||removeCheckBox.isSelected()){
				val = dataView.getValueAt(j, whichCol);
			}

			col.addCase(j,val);
		}
		return col;	
	}
	
	/**
	 * Fills a new column with the model's value for every row. If the node cannot be found, null
	 * is passed for it.
	 */
	private StreamData.ColumnData createColumnFromModel(ViewCaseModel dataView, StreamData data, int whichCol, String nodeName){

		StreamData.ColumnData col = null;
			COM.garveren.HAPI.Node node=null;

			try{
				node = domain.getNodeByName(nodeName);
			}catch(Exception e){
			}                				
			col = data.createColumnData(nodeName, node);

			for(int j=0; j<dataView.getRowCount(); j++){                                  
				col.addCase(j,dataView.getValueAt(j, whichCol));
			}

		return col;
	}
}
