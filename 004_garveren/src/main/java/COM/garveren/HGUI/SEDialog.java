/*
 * Runs sensitivity analysis of one discrete chance node (the target) against the evidence entered
 * in its domain, in a modal dialog with six tabs. Each action temporarily changes the findings in
 * the shared domain, propagates, reads the target's beliefs, and then re-enters evidence and
 * propagates again so the network is left propagated. The perform button picks its action from the
 * selected tab index, so the index fields must match the order in which createContent adds the
 * tabs. The likelihood and Bayes-factor actions run their propagations on a GarverenWorker thread,
 * which a modal ProgressDialog starts and reports on. What-if results come from a combo-box
 * listener rather than from the perform button.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sensitivity analysis dialog
 */

public class SEDialog extends GarverenAnalysisDialog {

    /**
     * Node whose belief changes every tab measures; fixed at construction and passed to each
     * DistributionPanel and table model.
     */
    COM.garveren.HAPI.DiscreteChanceNode target = null;
    /**
     * Cached title of the target, shown in full in borders and cut to maxTitleLength characters in
     * inline labels.
     */
    String targetTitle = null;
    /**
     * Home domain of the target; every retract, enter, initialize and propagate in this dialog
     * goes through it, so the actions change the network shared with the rest of the program.
     */
    Domain domain = null;

    /**
     * Result table for the impact tab: one row per evidence subset, with the evidence-variable
     * columns first and then one column per target state.
     */
    private GarverenTableModel likelihoodTableModel = null;    
    /**
     * Result table for the discrimination tab: one row per evidence subset, with the
     * evidence-variable columns and then a single Bayes-factor column named "B".
     */
    private GarverenTableModel bayesTableModel = null;
    
    private JTextArea seTextArea = null;
    private JTextArea likelihoodTextArea = null;    
    private JTextArea bayesTextArea = null;
    
    /**
     * Its selected index drives both the perform-button dispatch and the enabling of that button.
     */
    private JTabbedPane tabs = null;
    
    /**
     * State of the target used as the hypothesis; it starts with index -1 and bayesAction refuses
     * to run until this and both alternative combos have a selection.
     */
    JComboBox   bayesState;
    /**
     * Lists the domain's nodes; choosing one refills bayesStateAlt with that node's states.
     */
    JComboBox   bayesVarAlt;
    /**
     * State of the alternative node, read by index in the Bayes worker.
     */
    JComboBox   bayesStateAlt;
    
    /**
     * Upper bound on how many evidence items a subset may hold in the Bayes analysis; an
     * out-of-range value makes bayesAction fall back to 1.
     */
    CounterField bayesMaxSubsetSize;

    
    /**
     * Receives one label and one distribution (or inconsistency notice) per state or value of the
     * chosen what-if variable, and is emptied on each new choice.
     */
    JPanel whatIfPanel;
    /**
     * Evidence as it stood when the dialog was built; minMaxAnalysisAction re-enters this snapshot
     * when it finishes, not the evidence present at the time of the click.
     */
    Vector<EvidenceListItem> originalEvidence;
    
    /**
     * Evidence selection for the min/max tab; the same list object is read again when the action
     * runs.
     */
    JList minMaxEvidenceList;
    JList bayesEvidenceList;
    JList likelihoodEvidenceList;

    
    /**
     * Builds the dialog for node n. The evidence snapshot is taken before the tabs are created,
     * because they and the later actions modify findings in the domain. If any step throws
     * ExceptionGarveren, an error is shown and the dialog is disposed, so fields set later, such
     * as groupDefiner, may stay null.
     */
    public SEDialog(GarverenNetworkFrame pf, COM.garveren.HAPI.DiscreteChanceNode n) {

        // The final argument makes the dialog modal.
        super(pf,GarverenGUIConstants.get("SE"),true);
        minimum = new Dimension(600,420);
        target = n;
        
        setResizable(true);

        this.helpPage =  GarverenGUIConstants.get("SE_help_page");
        
        try {
            this.targetTitle = GarverenGUIUtils.getNodeTitle(target);
            domain = n.getHomeDomain();
                        
            // Captured before any analysis changes findings, so minMaxAnalysisAction can put this
            // evidence back afterwards.
            originalEvidence = getEvidence();            
            setContentPane(createContent());
            // GroupDefiner needs the finished content and the network panel of the owning frame;
            // pack sizes it ahead of display.
            groupDefiner = new GroupDefiner(this, pf.getNetworkPanel(), target);
            groupDefiner.pack();
        }
        catch (ExceptionGarveren e) {
            /* Display error message (e.getMessage()). */
            new GarverenGUIError(e.getMessage());
            this.dispose();
        }
    }

    
    /**
     * Tab positions in the order createContent adds them; getPerformButton and the tab change
     * listener compare the selected index against these, so reordering the tabs requires changing
     * these values too.
     */
    private int minMaxAnalysisIndex = 0;
    private int likelihoodIndex = 1;
    private int bayesIndex = 2;
    private int whatIfIndex = 3;
    private int findingsIndex = 4;
    private int infoVarsIndex = 5;
    
    
    /** Sets up dialog */
    protected JPanel createContent() throws ExceptionGarveren  {

        // Builds the six tabs and the shared button panel. The tab order here fixes the meaning of
        // the index fields.
        JPanel p = new JPanel(new BorderLayout());
        tabs = new JTabbedPane();
        tabs.add(createMinMaxAnalysisTab(),GarverenGUIConstants.get("SE_minmax"));
        tabs.add(createLikelihoodTab(),GarverenGUIConstants.get("SE_impact"));
        tabs.add(createBayesTab(),GarverenGUIConstants.get("SE_discrimination"));
        tabs.add(createWhatIfTab(),GarverenGUIConstants.get("SE_whatif"));
        tabs.add(createFindingsTab(),GarverenGUIConstants.get("SE_findings"));        
        tabs.add(createInfoVarsTab(),GarverenGUIConstants.get("SE_information_variables"));                
        // The perform button is disabled on the information variables and what-if tabs
        tabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // The what-if tab computes as soon as a variable is chosen, and the
                    // information-variables tab only collects settings, so perform has nothing to
                    // run on either one.
                    if ((tabs.getSelectedIndex() == infoVarsIndex) || (tabs.getSelectedIndex() == whatIfIndex))
                        perform.setEnabled(false);
                    else
                        perform.setEnabled(true);
                }
            });

        p.add(tabs);
        p.add(this.getButtonPanel(1), BorderLayout.SOUTH);        
        this.pack();
        return p;
    }
    
    
    /**
     * Builds the min/max tab. The top half holds the target distribution with its entropy and an
     * evidence-selection list; the bottom half holds minMaxPanel, which minMaxAnalysisAction
     * fills.
     */
    private JPanel createMinMaxAnalysisTab() {
        JPanel p = new JPanel(new BorderLayout());
        JScrollPane tableSP = null;
        JPanel table = null;
        
        
        table = new JPanel(new BorderLayout());
        // This DistributionPanel keeps the default update behaviour, unlike the one on the impact
        // tab.
        JScrollPane tableScrollPane = new JScrollPane(new DistributionPanel(target));
        tableScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_hypothesis_distribution")+" : "+targetTitle));
        String s = "";
        try {
          // Entropy is not computed on a compressed domain; the label shows a notice instead.
          if (domain.isCompressed()) {
            s= GarverenGUIConstants.get("SE_domain_is_compressed");
          } else {
            double h; 
            h = target.getEntropy();
            // Cuts the title to at most maxTitleLength characters; for example, a limit of 10
            // turns "BloodPressureHigh" into "BloodPress" inside H(...).
            String sname = targetTitle.substring(0,Math.min(maxTitleLength,targetTitle.length()));
            s = s+ "H(" + sname + ") = " + GarverenGUIUtils.printDouble(h,projectFrame.guiFrame.preferences.precision); 
          }
        } catch (ExceptionGarveren e) {
          /* Display error message (e.getMessage()). */
          new GarverenGUIError(e.getMessage());
        } 
        // If computing the entropy threw, s is still empty and the label is blank.
        table.add(new JLabel(s),BorderLayout.SOUTH);
        table.add(tableScrollPane);
        
        
        JPanel leftScrollPanel = null;
        // The list starts empty; the inherited selection panel builds its contents and the user's
        // choice is read from this same object later.
        minMaxEvidenceList = new JList(new DefaultListModel());
        leftScrollPanel = getEvidenceSelectionPanel(minMaxEvidenceList);        
        JSplitPane evidencePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, table, leftScrollPanel);        

        // Starts empty; each calculation clears it and appends one block per information variable.
        minMaxPanel = getMinMaxPanel();
        JScrollPane mmScrollPane = new JScrollPane(minMaxPanel);
        
        mmScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_results")));
        
        JSplitPane minMaxPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, evidencePane, mmScrollPane);
        
        // A resize weight of 0.5 shares extra height equally between top and bottom; the divider
        // starts 170 pixels from the top.
        minMaxPane.setResizeWeight(0.5);
        minMaxPane.setDividerLocation(170);        
        
        p.add(minMaxPane);
                
        return p;
    }
    

    /**
     * Builds the impact tab: a description, the target distribution next to an evidence selection
     * list, and a sortable table of normalized likelihoods that likelihoodAction fills.
     */
    private JPanel createLikelihoodTab() {

        JPanel p = new JPanel(new BorderLayout());
        
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel descriptionPanel = new JPanel(new BorderLayout());

        JTextArea tableTA=getTextArea(2,20);
        tableTA.append(GarverenGUIConstants.get("SE_impact_description"));
        descriptionPanel.add(tableTA);
        
        DistributionPanel distributionPanel = new DistributionPanel(target);    
        JScrollPane tableScrollPane = new JScrollPane(distributionPanel);
        // Only this tab turns updating off on its DistributionPanel.
        distributionPanel.setUpdate(false);
        tableScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_hypothesis_distribution")+" : "+targetTitle));




        likelihoodEvidenceList = new JList(new DefaultListModel());

        JSplitPane leftScrollPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScrollPane,getEvidenceSelectionPanel(likelihoodEvidenceList));
        
        JPanel tablePane = new JPanel(new BorderLayout());
        
        // The table model is built for the target; likelihoodAction later resizes it and renames
        // its columns before any rows are filled.
        likelihoodTableModel = new GarverenTableModel(target);  
            
        // The JTable shows the sorter's view, and the header is handed to the sorter so header
        // interaction reaches it. Row indices used by the worker refer to the model, not to the
        // sorted view.
        TableSorter sorter = new TableSorter(likelihoodTableModel);
        JTable  table = new JTable(sorter);


        sorter.setTableHeader(table.getTableHeader());

        table.setPreferredScrollableViewportSize(new Dimension(500, 120));
        
        // Set Renderer
        DoubleTableRenderer cellRenderer = new DoubleTableRenderer(projectFrame.guiFrame.preferences.precision);
       
        // Double cells are drawn at the user's precision preference; Boolean membership cells use
        // the default renderer.
        table.setDefaultRenderer(Double.class, cellRenderer);

        // With no horizontal scrollbar, all evidence and state columns have to share the visible
        // width.
        JScrollPane resultScrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);        
        
        resultScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_impact_subsets")));
        
        tablePane.add(resultScrollPane);
        topPanel.add(new JScrollPane(descriptionPanel,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.NORTH);
        topPanel.add(leftScrollPane);
        
        JSplitPane likelihoodPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, tablePane);
        likelihoodPane.setResizeWeight(0.5);
        likelihoodPane.setDividerLocation(170);        
        

        p.add(likelihoodPane);
        
        return p;
    }


    /**
     * Builds the discrimination tab. Its left side selects the hypothesis (a target state) and an
     * alternative (any node state) plus the maximum subset size; its right side selects evidence;
     * the bottom holds the Bayes-factor table.
     */
    private JPanel createBayesTab() {

        JPanel p = new JPanel(new BorderLayout());        
        JPanel topPanel = new JPanel(new BorderLayout());        
        JPanel descriptionPanel = new JPanel(new BorderLayout());        

        JTextArea tableTA=getTextArea(2,20);
        tableTA.append(GarverenGUIConstants.get("SE_discrimination_description"));
        descriptionPanel.add(tableTA);
        

        // leftScrollPane column 1, holds alternative hypothesis settings, and the subset-size setting
        JPanel altHypPanel = new JPanel(new BorderLayout());                
        JPanel altHypGrid = new JPanel(new GridBagLayout());
        bayesState = new JComboBox();        
        try {
            // One entry per target state, in state-index order, so the selected index can be used
            // directly as a state index.
            for (int i=0; i<target.getNumberOfStates(); i++) {
                String label;
                label = GarverenGUIUtils.getNodeStateLabel(target,i);                
                bayesState.addItem(label);
            }
        } catch (Exception e) {
            /* Display error message (e.getMessage()). */
            new GarverenGUIError(e.getMessage());
        }
        // No state is preselected, which forces an explicit choice before bayesAction's guard lets
        // the analysis run.
        bayesState.setSelectedIndex(-1);

        bayesStateAlt = new JComboBox();
        // Listing starts with no selection, so the first choice always raises a selection event.
        bayesVarAlt = new JComboBox(new NodeListModel(domain,null));
        bayesVarAlt.setSelectedIndex(-1);
        bayesVarAlt.addItemListener(
                                    new ItemListener() {
                                        // Runs on every item event, deselection included, and each
                                        // time rebuilds the state list of the current node. A
                                        // non-discrete node makes the cast throw, and that
                                        // ClassCastException is caught and reported like any other
                                        // exception.
                                        public void itemStateChanged(ItemEvent e) {
                                            NodeWrapper node = (NodeWrapper) bayesVarAlt.getSelectedItem();

                                            try {
                                                COM.garveren.HAPI.DiscreteChanceNode n = (COM.garveren.HAPI.DiscreteChanceNode) node.node;                                              
                                                bayesStateAlt.removeAllItems();
                                                for (int i=0; i<n.getNumberOfStates(); i++) {
                                                    String label;
                                                    label = GarverenGUIUtils.getNodeStateLabel(n,i);                                                
                                                    bayesStateAlt.addItem(label);
                                                }
                                                // Cleared so that a state of the previous node
                                                // cannot stay selected.
                                                bayesStateAlt.setSelectedIndex(-1);                                                                                        
                                            } catch (Exception ee) {
                                                /* Display error message (e.getMessage()). */
                                                new GarverenGUIError(ee.getMessage());
                                            }
                                        }
                                    }
                                    );


        String targetShortTitle =targetTitle.substring(0,Math.min(maxTitleLength,targetTitle.length()));
        JLabel tit = new JLabel("-"+GarverenGUIConstants.get("state_of")+" "+targetShortTitle+" : ");
        JLabel vAlt = new JLabel("-"+GarverenGUIConstants.get("variable")+" : ");
        JLabel sAlt = new JLabel("-"+GarverenGUIConstants.get("state")+"  : ");
        JLabel altHyp = new JLabel(GarverenGUIConstants.get("SE_alternative_hypothesis"));


        // Built with the number of evidence nodes at construction time among its arguments;
        // evidence added afterwards does not change it.
        bayesMaxSubsetSize = new CounterField(GarverenGUIConstants.get("SE_Max_size_of_subset"),1,getEvidenceNodes().size(),1,6);

        

        // Labels go in column 0 and controls in column 1, one row per setting; the heading on row
        // 1 is given a grid width of 2.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        
        
        c.gridx = 0;
        c.gridy = 0;
        altHypGrid.add(tit,c);
        
        c.gridx = 1;
        c.gridy = 0;           
        altHypGrid.add(bayesState,c);
        

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth=2;
        altHypGrid.add(altHyp,c);
        
        c.gridx = 0;
        c.gridy = 2;           
        altHypGrid.add(vAlt,c);

        c.gridx = 1;
        c.gridy = 2;
        altHypGrid.add(bayesVarAlt,c);

        c.gridx = 0;
        c.gridy = 3;
        altHypGrid.add(sAlt,c);
        
        c.gridx = 1;
        c.gridy = 3;
        altHypGrid.add(bayesStateAlt,c);
        
                
        c.gridx = 0;
        c.gridy = 4;
        altHypGrid.add(new JLabel(GarverenGUIConstants.get("SE_Max_size_of_subset")),c);
        
        c.gridx = 1;
        c.gridy = 4;           
        altHypGrid.add(bayesMaxSubsetSize,c);

        
        // Placed at NORTH so the grid keeps its preferred height and does not stretch over the
        // tall panel.
        altHypPanel.add(altHypGrid,BorderLayout.NORTH);
        
        JScrollPane hypScrollPane = new JScrollPane(altHypPanel);
        
        hypScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_select_hypotheses")));
        hypScrollPane.setPreferredSize(new Dimension(300,hypScrollPane.getSize().height));
                
        bayesEvidenceList = new JList(new DefaultListModel());
        
        // Hypothesis settings on the left, evidence selection on the right; bayesAction reads
        // bayesEvidenceList.
        JSplitPane leftScrollPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, hypScrollPane,getEvidenceSelectionPanel(bayesEvidenceList));
        

        JPanel rightScrollPane = null;
        
        rightScrollPane = new JPanel(new BorderLayout());


        // Create a model of the data.        
        bayesTableModel = new GarverenTableModel("B");

        // As on the impact tab, the sorter sits between the table and the model, and rows are
        // written by model index.
        TableSorter sorter = new TableSorter(bayesTableModel);
        JTable  table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());


        table.setPreferredScrollableViewportSize(new Dimension(500, 120));
        
        // Set Renderer
        DoubleTableRenderer cellRenderer = new DoubleTableRenderer(projectFrame.guiFrame.preferences.precision);
       
        table.setDefaultRenderer(Double.class, cellRenderer);


        // Create the scroll pane and add the table to it.
        
        JScrollPane resultScrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);        

        resultScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_bayes_factor")));
        
        rightScrollPane.add(resultScrollPane);
        
        topPanel.add(new JScrollPane(descriptionPanel,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.NORTH);
        topPanel.add(leftScrollPane);
        
        // The result scroll pane ends up as the bottom of this split; a Swing component has only
        // one parent, so adding it here takes it out of rightScrollPane.
        JSplitPane bayesPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, resultScrollPane);
        bayesPane.setResizeWeight(0.5);
        bayesPane.setDividerLocation(170);        
        
        p.add(bayesPane);                

        return p;
    }

    /**
     * Builds the what-if tab: the target distribution with an evidence-variable chooser on the
     * left, and the per-state result panel on the right. Results appear as soon as a variable is
     * chosen.
     */
    private JPanel createWhatIfTab() throws ExceptionGarveren  {

        JPanel whatIfPanelLeftTop = null;

        JPanel p = new JPanel(new BorderLayout());
        
        // Show distribution
        JScrollPane tableScrollPane = new JScrollPane(new DistributionPanel(target));

        // Must exist before getEvidenceVarPanel, whose listener writes into this field.
        whatIfPanel  = getWhatIfPanel();         


        JScrollPane resultScrollPane = new JScrollPane(whatIfPanel);
        resultScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_whatif_distributions")));
        
        tableScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_hypothesis_distribution")+" : "+targetTitle));
       
        
        // The chooser lists only evidence present when the tab is built.
        JPanel evidenceVPanel = getEvidenceVarPanel();

        
        evidenceVPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_evidence_variable")));

        
        whatIfPanelLeftTop=new JPanel(new BorderLayout());        
        whatIfPanelLeftTop.add(tableScrollPane);
        whatIfPanelLeftTop.add(new JScrollPane(evidenceVPanel,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ),BorderLayout.SOUTH);
        
        JSplitPane evidencePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, whatIfPanelLeftTop, resultScrollPane);

        evidencePane.setResizeWeight(0.5);
        // The divider starts 275 pixels from the left, and a resize weight of 0.5 shares extra
        // width equally.
        evidencePane.setDividerLocation(275);                
        p.add(evidencePane);        

        this.pack();
        
        return p;
    }

    

  /**
   * White panel that stacks its children vertically; VerticalFlowLayout is given 0 here, while the
   * min/max and findings panels use its no-argument form.
   */
  private JPanel getWhatIfPanel() {
      JPanel p = new JPanel(new VerticalFlowLayout(0));
      p.setSize(new Dimension(300,100));
      p.setBackground(Color.white);
      return p;
  }  

  /**
   * Evidence items offered on the what-if tab; choosing one triggers the what-if computation.
   */
  JComboBox variable;
  
  /**
   * Builds the chooser from a fresh getEvidence() call and attaches the listener that computes the
   * target's distribution for each possible finding on the chosen variable while the other
   * evidence stays in place.
   */
  private JPanel getEvidenceVarPanel() throws ExceptionGarveren {
      
      JPanel p = new JPanel(new BorderLayout());
      JPanel variableP = new JPanel(new BorderLayout());
      JPanel calcP = new JPanel(new BorderLayout());
      DefaultComboBoxModel varModel = null;
      JTextArea tableTA = null;
      
      tableTA = getTextArea(1,10);
      tableTA.append(GarverenGUIConstants.get("SE_select_variable"));
      
      varModel =  new DefaultComboBoxModel();
      // A separate snapshot from originalEvidence, although both are taken while the dialog is
      // built.
      Vector ev = getEvidence();
      
      
      for (int i=0;i<ev.size();i++) {
          EvidenceListItem item =(EvidenceListItem)ev.get(i); 

          // Items that are neither discrete nor continuous are not offered.
          if (item.isDiscrete()) varModel.addElement(item);
          if (item.isContinuous()) varModel.addElement(item);
      }
      
      variable= new JComboBox(varModel);       

      variableP.add(tableTA);
      p.add(variableP);
      
      
      calcP.add(variable,BorderLayout.WEST);
      
      p.add(calcP,BorderLayout.SOUTH);

      // With no evidence no listener is attached, so the empty combo stays inert.
      if (variable.getItemCount()==0) return p;  // there is no evidence
      
      // Starting with no selection means even the first entry raises a SELECTED event when picked.
      variable.setSelectedIndex(-1);
      variable.addItemListener(
          new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
              // Each change also raises a DESELECTED event for the previous item; only SELECTED
              // triggers work, so each choice runs the computation once.
              if (e.getStateChange() == ItemEvent.SELECTED) {
                try {
                  GarverenGUIUtils.configureDomain(domain);
                  whatIfPanel.removeAll();                  
                  whatIfPanel.revalidate();
                  whatIfPanel.repaint();                  
                  EvidenceListItem v= (EvidenceListItem)variable.getSelectedItem();
                  COM.garveren.HAPI.Node n = v.getNode();
                  
                  // Discrete case: each state of the chosen node is instantiated in turn while
                  // every other finding stays entered.
                  if (v.isDiscrete()) {
                    DiscreteEvidenceListItem  nodeItem = (DiscreteEvidenceListItem)v;             
                    COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode)n;

                    // For each state, the engine is reset, the node's own findings are cleared and
                    // only state i is selected before propagating.
                    for (int i=0; i< node.getNumberOfStates(); i++) {
                      //Set the state to be entered as evidence

                    domain.resetInferenceEngine();
                    node.retractFindings();                    
                      node.selectState(i);
					  JPanel sPanel = new JPanel(new BorderLayout());

                      String stateTitle = GarverenGUIUtils.getNodeStateLabel(node,i);
                      try { 
                          // On inconsistency the catch block shows a notice for that state and the
                          // loop goes on to the next state.
                          domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                                            
                          // Add the updated distribution to list
                          double[] newDist = new double[target.getNumberOfStates()];
                          // Beliefs are copied into a new array because the panel shows these
                          // fixed values, not the target's live belief.
                          for (int k=0;k<target.getNumberOfStates();k++) newDist[k]= target.getBelief(k);
                          
                      
                          whatIfPanel.add(new JLabel(GarverenGUIConstants.get("State")+" : "+stateTitle));
					      whatIfPanel.add(new DistributionPanel(target,newDist),BorderLayout.SOUTH);
                          

                        } catch (ExceptionInconsistencyOrUnderflow eiou) {
                            whatIfPanel.add(new JLabel(GarverenGUIConstants.get("State")+" : "+ stateTitle));
                            whatIfPanel.add(new JLabel(GarverenGUIConstants.get("SE_inconsistent_evidence")),BorderLayout.SOUTH);
                        }
                        whatIfPanel.revalidate();
                        whatIfPanel.repaint();                        
                    }  // end state loop

                    // reenter old evidence
                    node.retractFindings();
                    for (int i=0; i< node.getNumberOfStates(); i++) {
                      // Restores the original finding of every state from the evidence item; this
                      // needs findings to hold one entry per state of the node.
                      node.enterFinding(i,nodeItem.findings[i]);
                    }               
                  }

                  // Continuous case: the variable is set to nine values around its current mean.
                  if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    ContinuousEvidenceListItem   contItem = (ContinuousEvidenceListItem)v;                                 
                    COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode)n;
                    try {
                      double mean, variance;
                      // The node's own value is retracted first, so the mean and variance come
                      // from the remaining evidence only.
                      node.retractFindings();                      
                      domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                        
                      mean = node.getMean();
                      // Despite its name, this holds the standard deviation (the square root of
                      // the variance).
                      variance = Math.sqrt(node.getVariance());
                      // Nine points at 0, ±0.5, ±1, ±1.5 and ±2 standard deviations around the
                      // mean. For example, mean 10 and variance 4 give sd 2 and the values 6, 7,
                      // 8, 9, 10, 11, 12, 13, 14.
                      double values[] = {mean-2*variance, mean-3*variance/2, mean-variance,mean-variance/2,mean,mean+variance/2,mean + variance,mean+3*variance/2,mean+2*variance};
                      for (int i=0; i< values.length; i++) {
                        //Set the state to be entered as evidence
                        domain.resetInferenceEngine();
                        // Each value replaces the previous one, because findings are retracted
                        // before enterValue.
                        node.retractFindings();                                              
                        node.enterValue(values[i]);
                        JPanel sPanel = new JPanel(new BorderLayout());
                        // The label shows the value at the precision preference, in the place
                        // where the discrete branch shows a state title.
                        String stateTitle = "" + GarverenGUIUtils.printDouble(values[i],projectFrame.guiFrame.preferences.precision);
                        try { 
                          domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                                            
                          // Add the updated distribution to list
                          double[] newDist = new double[target.getNumberOfStates()];
                          for (int k=0;k<target.getNumberOfStates();k++) newDist[k]= target.getBelief(k);
                          whatIfPanel.add(new JLabel(GarverenGUIConstants.get("Value")+" : "+stateTitle));
					      whatIfPanel.add(new DistributionPanel(target,newDist),BorderLayout.SOUTH);
                        } catch (ExceptionInconsistencyOrUnderflow eiou) {
                            whatIfPanel.add(new JLabel(GarverenGUIConstants.get("Value")+" : "+ stateTitle));
                            whatIfPanel.add(new JLabel(GarverenGUIConstants.get("SE_inconsistent_evidence")),BorderLayout.SOUTH);
                        }
                        whatIfPanel.revalidate();
                        whatIfPanel.repaint();                        
                      }  // end of entering value
                      
                      // Puts the item's own value back after the sweep.
                      contItem.enterEvidence();
                    } catch (ExceptionGarveren eh) {
                      new GarverenGUIError(eh.getMessage());                    
                    }    
                  }    
                  // Final reset and propagation so the domain again reflects the restored
                  // evidence.
                  domain.resetInferenceEngine();
                  // Update propagation
                  domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                        
                } catch (ExceptionGarveren eh) {
                  new GarverenGUIError(eh.getMessage());
                }
              }
             } 
           }
          );
          return p;
       } 
       
    /**
     * Result panel for the min/max tab, stacking its labels and distributions vertically on white.
     */
    private JPanel getMinMaxPanel() {
      JPanel p = new JPanel(new VerticalFlowLayout());
      p.setSize(new Dimension(300,100));
      p.setBackground(Color.white);
      return p;
    }

    /**
     * Result panel for the findings tab, filled by findingsAction.
     */
    JPanel findingsPanel;
    
  /**
   * Builds the findings tab: threshold and state settings on the left, the per-finding report
   * panel on the right.
   */
  private JPanel createFindingsTab() {      
        
    JPanel p = new JPanel(new BorderLayout());        

    JScrollPane settingsScrollPanelLeft = new JScrollPane(getFindingsSettingPanel());    
    settingsScrollPanelLeft.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_findings_impact_on_h")+ " = "+targetTitle));
    findingsPanel = getFindingsPanel();
      
      JScrollPane scrollPanelRight = new JScrollPane(findingsPanel);        
      scrollPanelRight.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_findings_impact_distibutions")));


      JSplitPane optionsPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsScrollPanelLeft, scrollPanelRight);
        
      // A resize weight of 0 gives all extra width to the report panel; the settings side keeps
      // its 275-pixel start.
      optionsPane.setResizeWeight(0);
      optionsPane.setDividerLocation(275);                


      p.add(optionsPane);        

      this.pack();
        
      return p;
    } 
    
    /**
     * Reads the current number in the field each time it is called, so edits apply to the next
     * calculation.
     */
    public double getOmissionThreshold() {
        return omissionThreshold.getNumber();
    }

    public double getSufficiencyThreshold() {
        return sufficiencyThreshold.getNumber();
    }

    public double getImportanceThreshold() {
        return importanceThreshold.getNumber();
    }

    /**
     * Threshold fields, built in getFindingsSettingPanel with defaults 0.0001 (omission), 0.02
     * (sufficiency) and 0.1 (importance).
     */
    NumberField omissionThreshold;
    NumberField sufficiencyThreshold;
    NumberField importanceThreshold;

    
    /**
     * Mutually exclusive through a ButtonGroup; findingsAction reports every target state or only
     * theState depending on which one is selected.
     */
    JRadioButton allStates;
    JRadioButton oneState;
    
    /**
     * Target state reported when oneState is chosen; it is enabled only while oneState is
     * selected.
     */
    JComboBox theState;
    
    /**
     * Builds the threshold fields, the all/single state choice and the state combo, laid out in a
     * two-column grid.
     */
    private JPanel getFindingsSettingPanel() {
        JPanel p = new JPanel(new BorderLayout());
        
        JPanel grid  = new JPanel(new GridBagLayout());
        
        JTextArea tA = getTextArea(2,20);        
        tA.append(GarverenGUIConstants.get("SE_findings_impact_analysis"));


        JLabel cost = new JLabel(GarverenGUIConstants.get("SE_cost_of_omission")+ " : ");
        JLabel suff = new JLabel(GarverenGUIConstants.get("SE_sufficiency")+ ": ");
        JLabel sign = new JLabel(GarverenGUIConstants.get("SE_importance")+" : ");

        omissionThreshold = new NumberField(new Double(0.0001));
        omissionThreshold.setHorizontalAlignment(JTextField.RIGHT);        

        sufficiencyThreshold = new NumberField(new Double(0.02));
        sufficiencyThreshold.setHorizontalAlignment(JTextField.RIGHT);        

        importanceThreshold = new NumberField(new Double(0.1));
        importanceThreshold.setHorizontalAlignment(JTextField.RIGHT);        



        ButtonGroup gr = new ButtonGroup();

        allStates = new JRadioButton(GarverenGUIConstants.get("SE_all_states"));
        allStates.addActionListener(
                                    new java.awt.event.ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            theState.setEnabled(false);
                                        }
                                    });

        oneState = new JRadioButton(GarverenGUIConstants.get("SE_a_single_state")+": ");
        oneState.addActionListener(
                                    new java.awt.event.ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            theState.setEnabled(true);
                                        }
                                    });

        // Starts in all-states mode, matching the disabled theState combo.
        allStates.setSelected(true);
        gr.add(allStates);
        gr.add(oneState);

        theState = new JComboBox();
        theState.setEnabled(false);        
        try {
        for (int i=0; i<target.getNumberOfStates(); i++) {
            String label = GarverenGUIUtils.getNodeStateLabel(target,i);            
            theState.addItem(label);
        }
        }   catch (ExceptionGarveren e) {
            /* Display error message (e.getMessage()). */
            new GarverenGUIError(e.getMessage());
        }

        // Preselects the first state when one exists, so findingsAction gets index 0 unless the
        // user picks another; a target with no states leaves -1.
        if (theState.getItemCount()>0) theState.setSelectedIndex(0);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        
        c.gridx = 0;
        c.gridy = 0;
        // The explanation and the heading span both columns; the width goes back to 1 for the
        // label/field pairs below.
        c.gridwidth=2;
        grid.add(tA,c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth=2;
        grid.add(new JLabel(GarverenGUIConstants.get("SE_thresholds")),c);
        
        
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth=1;
        grid.add(cost,c);
        

        c.gridx = 1;
        c.gridy = 2;
        grid.add(omissionThreshold,c);
        
        
        c.gridx = 0;
        c.gridy = 3;
        grid.add(suff,c);
        
        
        c.gridx = 1;
        c.gridy = 3;           
        grid.add(sufficiencyThreshold,c);
        
        
        c.gridx = 0;
        c.gridy = 4;
        grid.add(sign,c);
        
        c.gridx = 1;
        c.gridy = 4;           
        grid.add(importanceThreshold,c);

        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth=2;
        grid.add(allStates,c);
        
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth=1;
        grid.add(oneState,c);
        
        c.gridx = 1;
        c.gridy = 6;
        grid.add(theState,c);
        
        
        p.add(grid,BorderLayout.NORTH);

        return p;
    }

    private JPanel getFindingsPanel() {
        JPanel p = new JPanel(new VerticalFlowLayout());
        p.setSize(new Dimension(300,100));
        p.setBackground(Color.white);
        return p;
    }

    /**
     * Filled by minMaxAnalysisAction and cleared at the start of each run.
     */
    JPanel minMaxPanel;
    
    /**
     * Creates the Calculate button; its handler runs the action for the selected tab. There is no
     * branch for the information-variables tab, and the what-if branch calls a method that does
     * nothing. ExceptionGarveren is reported by its message; any other exception is passed whole
     * to the error display.
     */
    protected JButton getPerformButton() {        
        JButton b = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
        b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // At most one branch matches, because each compares the same selected
                        // index against a different constant.
                        if (tabs.getSelectedIndex()==minMaxAnalysisIndex) {
                            minMaxAnalysisAction(minMaxEvidenceList);
                        }

                        if (tabs.getSelectedIndex()==likelihoodIndex) {
                            likelihoodAction(likelihoodEvidenceList);
                        }

                        if (tabs.getSelectedIndex()==bayesIndex) {
                            bayesAction(bayesEvidenceList);
                        }
                        
                        if (tabs.getSelectedIndex()==whatIfIndex) {
                            whatIfAction();
                        }

                        if (tabs.getSelectedIndex()==findingsIndex) {
                            findingsAction();
                        }
                    } catch (ExceptionGarveren eh){
                            /* Display error message (e.getMessage()). */
                            new GarverenGUIError(eh.getMessage());
                    }  catch (Exception ee) {
                            /* Display error message (e.getMessage()). */
                            new GarverenGUIError(ee);
                    }
                }
            });
        return b;      
    }
    

    /**
     * For each selected information variable f: enter the chosen evidence, instantiate each state
     * of f in turn and keep the lowest and highest belief of every target state, then show min,
     * current and max beside the mutual information of f and the target. Finally the evidence
     * snapshot from construction is re-entered.
     */
    private void minMaxAnalysisAction(JList  evidenceList) throws ExceptionGarveren {
        // Number of target states, which sizes the min, max and original-belief arrays.
        int nStates = target.getNumberOfStates();    

        minMaxPanel.removeAll();                  
        minMaxPanel.revalidate();
        minMaxPanel.repaint();                        
        String stext;

        double[] min = new double[nStates];
        double[] max = new double[nStates];            
        double[] origBel = new double[nStates];        

        
        for (int k=0; k< nStates; k++) {
            origBel[k] =  target.getBelief(k);
        }

        
        // The header lists the evidence chosen in the list, followed by the selected information
        // variables.
        minMaxPanel.add(new JLabel(GarverenGUIConstants.get("Evidence_on")+" : "+ getSelectedEvidence(evidenceList)+"\n"));

        minMaxPanel.add(new JLabel(GarverenGUIConstants.get("SE_selected_information_variables") +" : "));
        // getInfoVars is evaluated again for the loop below; both calls read the same check boxes,
        // so they return the same items.
        Vector iv = getInfoVars();            
        if (iv.size()==0) {
            minMaxPanel.add(new JLabel(GarverenGUIConstants.get("SE_no_selection")));
        } else {

            for(ListItem item : (Vector<ListItem>)iv) {
                minMaxPanel.add(new JLabel(GarverenGUIUtils.getNodeTitle(item.getNode())+" "));
            }
            minMaxPanel.add(new JLabel("\n"));                
        }        
        minMaxPanel.add(new JLabel("--------------------------------------------------\n"));
        Vector listItems = getInfoVars();
        for (ListItem item : (Vector<ListItem>)listItems) {

            // Information variables must be discrete; any other node makes this cast throw, and
            // the button handler's generic catch reports it.
            COM.garveren.HAPI.DiscreteChanceNode n =  (COM.garveren.HAPI.DiscreteChanceNode)item.getNode();
            String varTitle = GarverenGUIUtils.getNodeTitle(n);                        
            // Each variable starts from a fresh domain with only the chosen evidence, so earlier
            // variables do not carry over.
            domain.initialize();
            enterSelectedEvidence(evidenceList);
                        
            // save the old settings
            double[] oldFind = new double[n.getNumberOfStates()];
            // The findings on f are saved so they can be put back after its states have been
            // forced one by one.
            for (int i=0; i< n.getNumberOfStates(); i++)  oldFind[i] = n.getEnteredFinding(i);
                        
            
            for (int k=0; k< nStates; k++) {
                // Beliefs lie in [0,1], so min starts at 1 and max at 0 and the first consistent
                // state sets both. If every state of f is inconsistent, min stays 1 and max stays
                // 0.
                min[k] = 1;
                max[k] = 0;                
            }            
            
            stext = " "+GarverenGUIConstants.get("Belief_ranges_etc");
            minMaxPanel.add(new JLabel(stext));                        

                        
            // Example: if forcing f's two states gives P(h) = 0.2 and 0.7, min becomes 0.2 and max
            // 0.7.
            for (int i=0; i< n.getNumberOfStates(); i++) {
              //Set the state to be entered as evidence
              domain.resetInferenceEngine();
              n.retractFindings();
              n.selectState(i);
              // An inconsistent instantiation throws and is skipped, so it contributes to neither
              // min nor max.
              try { 
                domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                                            
                for (int k=0; k< nStates; k++) {
                  if (min[k]>target.getBelief(k)) min[k] = target.getBelief(k);                                                          
                  if (max[k]<target.getBelief(k)) max[k] = target.getBelief(k);
                }

              } catch (ExceptionInconsistencyOrUnderflow eiou) {
              }
            }                                                  

            // restore old settings
            n.retractFindings();            
            // Puts f's saved findings back before propagating, so the beliefs read below are
            // P(h|e) with e the chosen evidence.
            for (int i=0; i< n.getNumberOfStates(); i++) {
                n.enterFinding(i,oldFind[i]);
            }            
            domain.resetInferenceEngine();
            domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
            
            // Row labels for the three bars: lowest, current and highest belief of each target
            // state.
            String[] label = new String[3];
            label[0] = "min P(h|e\\f,g)";
            label[1] = "P(h|e)";
            label[2] = "max P(h|e\\f,g)";

            for (int k=0; k< nStates; k++)  {

                String state;                
                state = GarverenGUIUtils.getNodeStateLabel(target,k);
                // State labels are cut to 14 characters.
                if (state.length()>14) state = state.substring(0,14);
                double[] doubles = new double[3];
                doubles[0] = min[k];
                doubles[1] = target.getBelief(k);                                    
                doubles[2] = max[k];

                // One labelled three-bar panel for each target state.
                minMaxPanel.add(new JLabel(GarverenGUIConstants.get("SE_Sensitivity_of_ARGV0_to_findings_at_ARGV1",new String[] {targetTitle+" = " + state,varTitle})+": \n\n"));                
                minMaxPanel.add(new DistributionPanel(label,doubles));
            }

            String stext2="";
            // Mutual information is skipped on a compressed domain, as entropy is on this tab.
            if(domain.isCompressed()) {
              stext2 = stext2 +GarverenGUIConstants.get("SE_domain_is_compressed");
              
            } else {
              // Rebuilt from scratch so the mutual information is conditioned on exactly the
              // chosen evidence.
              domain.initialize();
              enterSelectedEvidence(evidenceList);
              domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
              double m  = n.getMutualInformation(target);
              String targetShortTitle =targetTitle.substring(0,Math.min(maxTitleLength,targetTitle.length()));
              stext2 = stext2 +"\n "+GarverenGUIConstants.get("Mutual_information")+" : I( "+targetShortTitle+", "+GarverenGUIUtils.getNodeTitle(n) +" | "+GarverenGUIConstants.get("Selected_Evidence")+" ) = "+GarverenGUIUtils.printDouble(m,projectFrame.guiFrame.preferences.precision);                                    
            }
            
            
                        
            minMaxPanel.add(new JLabel(stext2));                 
            stext=" * * * * * * * * * * * * * * * * * * * * * * * * * ";
            minMaxPanel.add(new JLabel(stext));                 
            minMaxPanel.revalidate();
            minMaxPanel.repaint();                        
        }
        // Re-enters the snapshot from construction and propagates, so the domain ends with that
        // evidence rather than the selected subset.
        enterEvidence(originalEvidence);        
        // Update propagation
        domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
    }


  /**
   * Modal progress window owned by this dialog. Its constructor builds the content, sets the bar's
   * maximum to the number of subsets, registers itself with the worker and starts it. A later
   * setVisible(true) then blocks the caller until the dialog is disposed by OK or Cancel.
   */
  protected class ProgressDialog extends JDialog {

    JProgressBar progress;
    JTextArea messages;
    JButton cancel, ok;
    GarverenWorker worker;
    boolean stop = false;


    /**
     * Builds its own plain GarverenWorker, whose run does nothing; the actions here use the other
     * constructor with a worker that overrides run.
     */
    public ProgressDialog(Vector<int[]> subsets, Vector<EvidenceListItem> evidence) throws Exception {
            super(SEDialog.this,GarverenGUIConstants.get("Progress")+" ... ", true);
            // Content is built first because the progress, message and button fields are created
            // inside getContent.
            setContentPane(getContent());                
            progress.setMaximum(subsets.size());
            worker = new GarverenWorker(subsets,evidence);                
            worker.setDialog(this);
            worker.start();
    }

    /**
     * Attaches itself to a worker built by the caller and starts it.
     */
    public ProgressDialog(GarverenWorker w) throws Exception {
            super(SEDialog.this,GarverenGUIConstants.get("Progress")+" ... ", true);
            setContentPane(getContent());                
            // One progress step per subset, matching the row index the worker reports.
            progress.setMaximum(w.getSize());
            worker = w;
            worker.setDialog(this);
            worker.start();
    }    

    /**
     * Replaces the whole message rather than appending; the workers call it from their own thread.
     */
    public void writeMessage(String s) {
      messages.setText(s);          
    }


    /**
     * The workers pass the index of the row about to be processed, and subsets.size() once they
     * finish.
     */
    public void setProgress(int s) {
      progress.setValue(s);
    }

    /**
     * Called when a run ends: OK becomes the way to close, and Cancel is disabled because there is
     * nothing left to stop.
     */
    public void enableOK() {
      ok.setEnabled(true);
      cancel.setEnabled(false);
    }



    /**
     * Message area at the top, progress bar in the centre, OK and Cancel along the bottom.
     */
    private JPanel getContent() {
      JPanel p = new JPanel(new BorderLayout(10,10));

      messages = new JTextArea(4,40);
      messages.setLineWrap(true);      
      messages.setWrapStyleWord(true);
      // Disabled, read-only, with the panel's background and black disabled text, so the area
      // reads as a multi-line label.
      messages.setEnabled(false);
      messages.setEditable(false);
      messages.setBackground(p.getBackground());
      messages.setDisabledTextColor(Color.black);
      p.add(messages,BorderLayout.NORTH);

      progress = new JProgressBar();
      progress.addChangeListener(new ChangeListener() {
              public void stateChanged(ChangeEvent e) {
              }
          });
    p.add(progress);


    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    ok.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dispose();
          }
      });
    // OK stays disabled until the worker calls enableOK.
    ok.setEnabled(false);


    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));        
    cancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Asks a running worker to stop, waits for it to end, then closes the dialog.
            if (worker!=null) {
              // Sets the worker's stop flag; the worker only checks it between subsets, so the
              // propagation already under way finishes first.
              worker.cancel();    
              try {
                // Blocks the event thread until run returns; an interrupt just ends the wait
                // early.
                worker.join();
              } catch (InterruptedException ie) {
              }
            }
            dispose();
          }
      });

    JPanel buttons = new JPanel(new FlowLayout()); 
    buttons.add(ok);
    buttons.add(cancel);
    p.add(buttons,BorderLayout.SOUTH);
    return p;
  }

  }


  /**
   * Thread that walks a list of evidence subsets. This base run does nothing; likelihoodAction and
   * bayesAction subclass it anonymously with the real loop. setDialog must be called before cancel
   * or start, because both the loop and cancel write to the dialog.
   */
  private class GarverenWorker extends Thread {

    ProgressDialog dialog;
    /**
     * Volatile so that a cancel set on the event thread is seen by the loop on the worker thread.
     */
    volatile boolean stop = false;
    Vector<EvidenceListItem> evidence;
    /**
     * Each int[] marks, by a value greater than 0, which evidence item at the same index belongs
     * to the subset.
     */
    Vector<int[]> subsets;
    
    public GarverenWorker(Vector<int[]> subsets, Vector<EvidenceListItem> evidence) throws Exception {
    this.evidence = evidence;
    this.subsets = subsets;
    }

    public void setDialog(ProgressDialog d) {
    dialog = d;
  }

    /**
     * Sets the flag and tells the user to wait; it does not interrupt the propagation in progress.
     */
    public void cancel() {
    stop=true;
    dialog.writeMessage(GarverenGUIConstants.get("Please_wait_for_current_propagation_to_complete"));
  }
   
    /**
     * The number of subsets is the number of propagations, and it sets the progress bar's maximum.
     */
    public int getSize() {return subsets.size();}      
    
    public void run() {}
    
  }




    /**
     * Builds every subset of the chosen evidence (up to its full size), propagates each one on a
     * worker thread, and fills a row with membership flags and, for each target state, P(h|subset)
     * divided by the baseline belief. Afterwards all chosen evidence is re-entered and propagated.
     */
    private void likelihoodAction(JList  evidenceList)  throws ExceptionGarveren {
        Vector<EvidenceListItem> evidence = getEvidenceVector(evidenceList);

        // For example, 3 chosen evidence items and a 2-state target give 5 columns: 3 membership
        // flags and 2 ratios.
        int nColumns = target.getNumberOfStates()+evidence.size();

        // All zeros: the subset generator starts with no item included.
        int[] subset = new int[evidence.size()];
        for (int i=0;i<evidence.size();i++) subset[i]=0;
        
        // The cost grows as 2^n; 3 items give 8. For 31 or more items the double-to-int cast
        // saturates at Integer.MAX_VALUE.
        int propagations = (int)Math.pow(2.0,evidence.size());

        // A return value of 1 from the inherited prompt means the user declined, and nothing is
        // changed.
        if (promptUser(propagations)==1) return;


        Vector<int[]>  s = new Vector<int[]>();
        // The size limit is the full evidence count, unlike bayesAction, which uses the user's
        // maximum.
        generateSubsets(subset,0,evidence,s,0,evidence.size());
        
        // Rows and columns are sized before the names and cells below are set.
        likelihoodTableModel.resize(s.size(),nColumns);        
        
        
        String header = "";

        for (int i=0;i<evidence.size();i++) header=header+"\t";

        header=header + GarverenGUIConstants.get("Normalized_Likelihoods")+"\n";

        
        // Column order: one per evidence variable in list order, then one per target state; the
        // worker writes in the same order.
        int col = 0;
        // Print variable titles        
        for (int i=0; i< evidence.size(); i++) {
            EvidenceListItem evi = evidence.get(i);
            String varTitle = GarverenGUIUtils.getNodeTitle(evi.getNode());
            likelihoodTableModel.setColumnName(col,varTitle);
            col++;
        }




        // Print Target states
        for (int j=0; j< target.getNumberOfStates(); j++) {
            String stateTitle = GarverenGUIUtils.getNodeStateLabel(target,j);
            likelihoodTableModel.setColumnName(col,stateTitle);
            col++;
        }

        // Every cell is pre-filled with false or 0, so the table holds typed values before the
        // worker fills it.
        for (int i=0;i<s.size();i++) {
            for (int ov=0; ov< evidence.size(); ov++) {
                likelihoodTableModel.setValueAt(new Boolean(false),i,ov);
            }
            for (int j=0; j< target.getNumberOfStates(); j++) {
                likelihoodTableModel.setValueAt(new Double(0),i,j+evidence.size());
            }
        }

        // The anonymous worker captures the evidence and subsets; run executes on its own thread
        // once the ProgressDialog starts it.
        try {
            GarverenWorker likelihoodWorker = new GarverenWorker(s,evidence) {
              public void run() {            
                try {

                double[] base = new double[target.getNumberOfStates()];
                double[] found = new double[target.getNumberOfStates()];

                // The baseline is read right after initialize, the same point at which
                // findingsAction records P(h).
                synchronized(domain) {
                  domain.initialize();
                }
            	for (int k=0; k< target.getNumberOfStates(); k++){ 
            	  base[k] = target.getBelief(k);
                }

                // The stop flag is checked only here, so a cancel takes effect between subsets.
                for (int row=0;row<subsets.size()&&stop==false;row++) {

                  String stext = GarverenGUIConstants.get("SE_Completed_ARGV0_out_of_ARGV1_propagations",new String[]{""+row,""+subsets.size()});
                  dialog.setProgress(row);
                  dialog.writeMessage(stext);                         

                stext="";


                // ss[ov] > 0 marks the ov-th evidence item as part of this row's subset.
                int[] ss = subsets.get(row);

                int col = 0;                    
                for (int ov=0; ov< evidence.size(); ov++) {

                    if (ss[ov]>0) {
                      likelihoodTableModel.setValueAt(new Boolean(true),row,col);
                    } else {
                      likelihoodTableModel.setValueAt(new Boolean(false),row,col);
                    }
                    col++;
                }
                

                // Only the subset's items are entered; the domain was initialized before, so
                // nothing else is in.
                for (int ov=0; ov< evidence.size(); ov++) {
                  if (ss[ov]>0) {
                    EvidenceListItem evi = evidence.get(ov);
                    evi.enterEvidence();                                      
                  }                        
                }                    

                domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);

                // fill out the beliefs
                for (int j=0; j< target.getNumberOfStates(); j++) {
                  found[j] = target.getBelief(j);
                }

                for (int j=0; j< target.getNumberOfStates(); j++) {                                
                  double p0 = base[j];
                  double p1 = found[j];
                  double l = 0;
                  // The ratio is posterior over baseline; for example, a baseline of 0.25 and a
                  // posterior of 0.5 give 2.0. A zero baseline gives 0 instead of dividing.
                  if (p0!=0) l = p1/p0;
                  // The ratio is formatted with at most 6 decimals and parsed back into a Double,
                  // so the table keeps the rounded value.
                  Double d = new Double(GarverenGUIUtils.printDouble(l,Math.min(projectFrame.guiFrame.preferences.precision,6)));
                  likelihoodTableModel.setValueAt(d,row,col);
                  col++;                        
                }
                // Clears the subset's evidence so the next row starts again from the initialized
                // domain.
                synchronized(domain) {
                  domain.initialize();
                }

                } // of subsets loop

            } catch (ExceptionGarveren eh) {
                /* Display error message (e.getMessage()). */
                new GarverenGUIError(eh.getMessage());
              }

                String mtext;
                // On completion the table structure is refreshed; on cancel the table is emptied
                // by resizing it to 0 by 0.
                if (stop==false) {                                    
                  dialog.setProgress(subsets.size());            
                  mtext = GarverenGUIConstants.get("Completed_all_propagations");
                  likelihoodTableModel.fireTableStructureChanged();
                }
                else {
                  mtext = GarverenGUIConstants.get("Cancelled_propagations");                  
                  likelihoodTableModel.resize(0,0);
                }
                Garveren.mainFrame.repaint();                  
                dialog.writeMessage(mtext);
                dialog.enableOK();
              } // run    
            }; 
            
            // The constructor starts the worker; the second setDialog call sets the same dialog
            // again.
            ProgressDialog pd = new ProgressDialog(likelihoodWorker);
            likelihoodWorker.setDialog(pd);
            pd.pack();
            GarverenGUIUtils.centerComponent(this,pd);
            // Modal, so this blocks until OK or Cancel disposes the dialog; after Cancel the
            // worker has already been joined.
            pd.setVisible(true);
          } catch (Exception e) {
              e.printStackTrace();
              /* Display error message (e.getMessage()). */
              new GarverenGUIError(e.getMessage());
          }
       
        // Re-enters every chosen evidence item and propagates, leaving the domain with the full
        // selection rather than the last subset.
        for (int ov=0; ov< evidence.size(); ov++) {
          EvidenceListItem evi = evidence.get(ov);
          evi.enterEvidence();
        }
        domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                  
        likelihoodTableModel.fireTableStructureChanged();
        Garveren.mainFrame.repaint();                  
    }


 
    /**
     * Computes a Bayes factor for each evidence subset up to the chosen size: the ratio of the
     * posterior odds to the prior odds of a target state against a state of the alternative node.
     * It runs only when all three hypothesis combos have a selection; otherwise it shows an error.
     */
    private void bayesAction(JList  evidenceList) throws ExceptionGarveren {
        
        if (bayesState.getSelectedIndex()>=0
            && bayesVarAlt.getSelectedIndex()>=0
            && bayesStateAlt.getSelectedIndex()>=0) {
            
            Vector<EvidenceListItem> evidence = getEvidenceVector(evidenceList);        

            // One membership column per evidence item plus the single "B" column.
            int nColumns=evidence.size()+1;

            int[] subset = new int[evidence.size()];
            for (int i=0;i<evidence.size();i++) subset[i]=0;


            // Defaults to 1 and keeps that value when the field reports an out-of-range number.
            int maxSubsetSize = 1;
            try {
              maxSubsetSize = bayesMaxSubsetSize.getValue();
            } catch (NumberOutOfRangeException exception) {
            }

            Vector<int[]>  s = new Vector<int[]>();
            // Generates subsets of at most maxSubsetSize items, so the count, and the number of
            // propagations, is smaller than on the impact tab.
            generateSubsets(subset,0,evidence,s,0,maxSubsetSize);

            
            // Here the prompt shows the real number of generated subsets.
            int propagations= s.size();

            if (promptUser(propagations)==1) return;
                    
            bayesTableModel.resize(s.size(),nColumns);              
            
            int col = 0;
            // Print variable titles        
            for (int i=0; i< evidence.size(); i++) {
                EvidenceListItem evi = evidence.get(i);
                String varTitle = GarverenGUIUtils.getNodeTitle(evi.getNode());
                bayesTableModel.setColumnName(col,varTitle);
                col++;
            }            
            // The last column holds the factor.
            bayesTableModel.setColumnName(col,"B");
            col++;
            

            try {
              // The worker reads the combo selections on its own thread when run starts.
              GarverenWorker bayesWorker = new GarverenWorker(s,evidence) { 

                public void run() {

                  // The alternative node must be discrete; the cast expects the NodeWrapper's node
                  // to be a DiscreteChanceNode.
                  COM.garveren.HAPI.DiscreteChanceNode alternateNode = 
                    (COM.garveren.HAPI.DiscreteChanceNode) ((NodeWrapper)bayesVarAlt.getSelectedItem()).node;  
                  
                  // state_prime indexes the target (bayesState) and state indexes the alternative
                  // node (bayesStateAlt).
                  int state_prime = bayesState.getSelectedIndex();                
                  int state      = bayesStateAlt.getSelectedIndex();                

                  double p0_prime=0, p0=0, p1_prime, p1;
                  double l0, l1, r;

                  try {

                    // The priors are read after initialize; if this throws, both stay 0 and the
                    // prior-error branch runs below.
                    domain.initialize();
                    p0_prime   = target.getBelief(state_prime);
                    
                    p0 = alternateNode.getBelief(state);                
                  } catch (ExceptionGarveren eh) {
                    /* Display error message (e.getMessage()). */
                    new GarverenGUIError(eh.getMessage());
                  }

                  // Zero priors would make the prior ratio undefined, so the run is refused with
                  // SE_prior_error instead.
                  if (p0 != 0 && p0_prime != 0) {


                  

                try {
                  for (int row=0;row<subsets.size()&&stop==false;row++ ) {

                    String stext = GarverenGUIConstants.get("SE_Completed_ARGV0_out_of_ARGV1_propagations",new String[]{""+row,""+subsets.size()});
                    dialog.setProgress(row);
                    dialog.writeMessage(stext);      
                  
                  
                    stext="";
                    
                    
                    int[] ss = subsets.get(row);
                    
                    int col = 0;                    

                    for (int ov=0; ov< evidence.size(); ov++) {
                      if (ss[ov]>0) {
                        bayesTableModel.setValueAt(new Boolean(true),row,col);
                      } else {
                        bayesTableModel.setValueAt(new Boolean(false),row,col);                        
                      }
                      col++;
                    }
                    
                    
                    // Enters only this subset's items, on a domain initialized after the previous
                    // row.
                    for (int ov=0; ov< evidence.size(); ov++) {
                      if (ss[ov]>0) {
                      EvidenceListItem itt = evidence.elementAt(ov);
                      itt.enterEvidence();
                      }                        
                    }                    
                    
                    
                    domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);      

                    p1 = target.getBelief(state_prime);                                
                    p1_prime = alternateNode.getBelief(state);                
                                    
                    
                    l0=0;
                    l1=0;
                    r=0;
                    // l0 is the prior odds P(h)/P(h'). Example: priors 0.2 and 0.4 give l0 = 0.5;
                    // posteriors 0.6 and 0.3 give l1 = 2; so r = 4.
                    if (p0!=0) l0 = p0_prime / p0;
                    if (p1_prime!=0) l1 = p1 / p1_prime;                
                    // A zero posterior for the alternative makes r infinite; it is stored
                    // unformatted, since printDouble is not used for it.
                    if (p1_prime==0) {
                      r=Double.POSITIVE_INFINITY;
                    } else if (l0!=0) {
                      r = l1/l0;
                    }
                    if (r==Double.POSITIVE_INFINITY){
                      bayesTableModel.setValueAt(new Double(Double.POSITIVE_INFINITY),row,col);                            
                    } else {
                      Double d = new Double(GarverenGUIUtils.printDouble(r,projectFrame.guiFrame.preferences.precision));
                      bayesTableModel.setValueAt(d,row,col);
                    }
                    col++;                        
                    

                        // The domain is initialized under its lock before the next row.
                        synchronized(domain) {
                          domain.initialize();
                        }

                  }                 

                  } catch (ExceptionGarveren eh) {
                    /* Display error message (e.getMessage()). */
                    new GarverenGUIError(eh.getMessage());
                  }

                  String mtext;
                  // As in the likelihood worker, completion refreshes the table and cancellation
                  // empties it.
                  if (stop==false) {                                    
                    dialog.setProgress(subsets.size());            
                    mtext = GarverenGUIConstants.get("Completed_all_propagations");
                  bayesTableModel.fireTableStructureChanged();
                  }
                  else {
                    mtext = GarverenGUIConstants.get("Cancelled_propagations");                  
                    bayesTableModel.resize(0,0);
                  }
                  Garveren.mainFrame.repaint();                  
                  dialog.writeMessage(mtext);
                  dialog.enableOK();                                      
                }
                else {
                  // Prior-error path: the message is shown in the progress dialog and as an error,
                  // and the table is emptied.
                  dialog.writeMessage(GarverenGUIConstants.get("SE_prior_error"));
                  dialog.enableOK();
                  new GarverenGUIError(GarverenGUIConstants.get("SE_prior_error"));
                  bayesTableModel.resize(0,0);
                  bayesTableModel.fireTableStructureChanged();  
                }
                                
                } // run

            }; // worker

            ProgressDialog pd = new ProgressDialog(bayesWorker);
            bayesWorker.setDialog(pd);
            pd.pack();
            GarverenGUIUtils.centerComponent(this,pd);
            pd.setVisible(true);
        
          } catch (Exception e) {
            e.printStackTrace();
            /* Display error message (e.getMessage()). */
            new GarverenGUIError(e.getMessage());
          }
            // Restores all chosen evidence and propagates after the progress dialog closes, as
            // likelihoodAction does.
            for (int ov=0; ov< evidence.size(); ov++) {
                EvidenceListItem evi = evidence.get(ov);
                evi.enterEvidence();
            }
            domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                  
            bayesTableModel.fireTableStructureChanged();
            Garveren.mainFrame.repaint();                  
            
        } else {
            // Shown when the hypothesis, alternative variable or alternative state has not been
            // chosen.
            new GarverenGUIError(GarverenGUIConstants.get("SE_discrimination_error"));            
        }
    }
    

    /**
     * Does nothing; what-if results are produced by the variable-combo listener, and the perform
     * button is disabled on this tab.
     */
    private void whatIfAction() throws ExceptionGarveren {
        
    }

    

  /**
   * For each current finding, retracts that finding alone, propagates and measures the cost of
   * losing it. Findings whose cost exceeds the omission threshold are reported per target state
   * with sufficiency, importance and distance, and are collected. The collected set alone is then
   * tested for sufficiency, and finally the original evidence is re-entered and propagated.
   */
  private void findingsAction() throws ExceptionGarveren {
    findingsPanel.removeAll();       
    findingsPanel.revalidate();
    findingsPanel.repaint();
    
    if (target !=null ) {

      int i,j,k;
      Vector e = new Vector();
      
      // Thresholds and the single-state index are read once, so edits made during the run do not
      // apply.
      double omissionThr = getOmissionThreshold();
      double sufficiencyThr = getSufficiencyThreshold();          
      double importanceThr = getImportanceThreshold();
      int state = theState.getSelectedIndex();
      
      double d_H_ei=0;
      
      Vector ev0 = getEvidence();

      // base holds P(h|e) with all current evidence, read before anything is changed.
      double[] base = new double[target.getNumberOfStates()];
      for (k=0; k< target.getNumberOfStates(); k++) base[k] = target.getBelief(k);

      double[] a_priori = new double[target.getNumberOfStates()];
      // After initialize, the beliefs read are reported as the prior P(h).
      domain.initialize();
      for (k=0; k< target.getNumberOfStates(); k++) {
        a_priori[k] = target.getBelief(k);
      }      
      
      double[] found = new double[target.getNumberOfStates()];

      // All evidence goes back in; each loop pass retracts one item, propagates and re-enters it.
      enterEvidence(ev0);

      for (i=0; i< ev0.size(); i++) {
          
        EvidenceListItem ei =(EvidenceListItem)ev0.get(i);
        ei.retractEvidence();

        // The reset comes after the retraction, so the following propagation reflects evidence
        // without this finding.
        domain.resetInferenceEngine();

        domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
        
        for (j=0; j< target.getNumberOfStates(); j++) {
            found[j] = target.getBelief(j);
        }

        
        // Compares the full-evidence distribution with the one lacking this finding, over all
        // target states.
        d_H_ei = costOfOmission(base,found);
            
        // The test is strict, so a cost exactly equal to the threshold is not reported and the
        // finding is left out of e.
        if (omissionThr < d_H_ei ) {
            
            e.add(ei);
            
            findingsPanel.add(new JLabel(GarverenGUIConstants.get("f_is_evidence_on")+" "+GarverenGUIUtils.getNodeTitle(ei.getNode())));
            findingsPanel.add(new JLabel(GarverenGUIConstants.get("Cost_of_omission")+" : c(P(H|e); P(H|e\\f)) = "+GarverenGUIUtils.printDouble(d_H_ei,4)));
            findingsPanel.add(new JLabel(" * * * * * "));
            
            for (k=0; k< target.getNumberOfStates(); k++) {
                // Shows every state in all-states mode, otherwise only the state chosen in
                // theState.
                if (allStates.isSelected() || (oneState.isSelected() && state==k)) {
                    String[] hypotheses=new String[3];
                    double[] values = new double[3];
                    values[0] = a_priori[k];
                    values[1] = found[k];
                    values[2] = base[k];
                    
                    hypotheses[0] ="P(h)";
                    hypotheses[1] ="P(h|e\\f)";
                    hypotheses[2] ="P(h|e)";
                    
                    String s = GarverenGUIUtils.getNodeStateLabel(target,k);
                    findingsPanel.add(new JLabel("h = "+ s));
                    findingsPanel.add(new DistributionPanel(hypotheses,values));
                    if (isSufficient(base[k],found[k],sufficiencyThr))
                      findingsPanel.add(new JLabel(GarverenGUIConstants.get("f_is_redundant_etc")));                    
                    if (isImportant(base[k],found[k],importanceThr))
                      findingsPanel.add(new JLabel(GarverenGUIConstants.get("f_is_important_for_h")));                    
                    // Per-state distance between P(h|e) and P(h|e\f), printed with 4 decimals.
                    double dist = d(base[k], found[k]);
                    findingsPanel.add(new JLabel(GarverenGUIConstants.get("Distance")+" : d(P(h|e); P(h|e\\f)) = "+GarverenGUIUtils.printDouble(dist,4)));                        
                    // Separator between states, left out after the last one.
                    if (allStates.isSelected() && k<target.getNumberOfStates()-1)
                      findingsPanel.add(new JLabel(" * * * * * "));                    
                }
                
            }
                        
            findingsPanel.add(new JLabel(" * * * * * * * * * * * * * * * * * * * * * * * * * "));
            findingsPanel.revalidate();
            findingsPanel.repaint();
        } 
        // Re-entered so that the next pass omits exactly one finding.
        ei.enterEvidence();
      }

      // Rebuilds the domain with only the findings whose omission cost passed the threshold, to
      // test whether they alone reproduce P(h|e).
      domain.initialize();
      enterEvidence(e);
      domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);

      for (k=0; k< target.getNumberOfStates(); k++)  {
          found[k] = target.getBelief(k);
      }
      
      
      // For each reported state, compares base with the beliefs under the collected set against
      // the sufficiency threshold.
      for (k=0; k< target.getNumberOfStates(); k++) {
        if (allStates.isSelected() || (oneState.isSelected() && k==state)) {
          String stateText = GarverenGUIUtils.getNodeStateLabel(target,k);
          if (isSufficient(base[k],found[k],sufficiencyThr)) 
            findingsPanel.add(new JLabel(GarverenGUIConstants.get("SE_The_set_of_findings_considered_above_is_sufficient_for_ARGV0",new String[]{stateText})));            
          else
            findingsPanel.add(new JLabel(GarverenGUIConstants.get("SE_The_set_of_findings_considered_above_is_insufficient_for_ARGV0",new String[]{stateText})));
        }
      }

      findingsPanel.revalidate();
      findingsPanel.repaint();

      // Restores the evidence captured at the start of this action and propagates.
      domain.initialize();
      enterEvidence(ev0);          
      domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);                  
    
    
    }    
  }

  /**
   * Collects the nodes of the selected groups. The last check box stands for the custom group,
   * whose items come first and are added as they are; nodes of the other checked groups follow,
   * leaving out the target and any item contains already reports as present.
   */
  private Vector<ListItem> getInfoVars() {
    Vector<ListItem> iv= new Vector<ListItem>();        
    // The check boxes must be one longer than groups, because index g of checks pairs with
    // groups[g] and the last check box has no group.
    if (checks[checks.length-1].isSelected()) iv.addAll(customGroupData);
    for (int g=0; g<checks.length-1; g++) { 
      if (checks[g].isSelected()) {
        for (COM.garveren.HAPI.Node ch : groups[g].getNodes()) {
          // Compared by reference, so only the target node object itself is skipped.
          if (ch != target) {
            ListItem item = new ListItem(ch);                        
            if (!iv.contains(item)) iv.add(item);
            }
          }
        }
      }
    return iv;
  }  

}
