/*
 * Builds a dialog with four tabs that analyse conflict in the evidence of the project's domain,
 * all sharing one Calculate button whose action depends on the selected tab. The resolution tab
 * shows the natural log of the domain's conflict. It lists the belief panel's resolution
 * hypotheses, kept only for the ticked variable groups, both as a selectable list and as a bar
 * chart; picking one instantiates it and closes the dialog. The partial tab recomputes conflict
 * for every subset of the chosen findings. The hypothesis-driven tab leaves out one finding at a
 * time and reports where a target variable's beliefs move by more than a threshold. Both of those
 * analyses re-initialise the shared domain as they work, then re-enter all the findings and
 * propagate before they return.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class ConflictDialog extends GarverenAnalysisDialog 
{
  /**
   * Shows "conf(e) = ..." with the log of the domain's conflict at four decimals; it is rewritten
   * by conflictAction and after a resolution is picked.
   */
  JTextArea conflictText = null;
  /**
   * Starts empty; conflictAction fills it with the hypothesis count and a prompt, or with the
   * no-conflict message.
   */
  JTextArea conflictResolutionsText = null;

  JTabbedPane tabs = null;

  /**
   * Bar chart of the same hypotheses as resolutionsList; it receives its data through setResult in
   * conflictAction.
   */
  ConflictResolutionsPanel resolutionsPanel = null;

  JList resolutionsList;
  /**
   * The one Vector behind both the JList and the chart panel; conflictAction refills it, and both
   * click handlers index into it by row, so both views must keep the same order.
   */
  Vector<ConflictResolutionHypothesis> resolutionsListData;

  /**
   * Taken from the belief panel at construction; the partial and hypothesis-driven analyses
   * initialise, fill and propagate this domain directly.
   */
  Domain domain = null;

  public ConflictDialog(GarverenProjectFrame projectFrame)
  {
      super(projectFrame, GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"),true);
      
      domain = beliefPanel.getDomain();
      
      maxTitleLength = 19;
      minimum = new Dimension(600,380);
     setResizable(true);

      helpPage = "help/conflictResolutionsHelp.html";

    try
    {
      // If building the content throws, the error is shown and the dialog disposed, and
      // groupDefiner is then never created.
      setContentPane(createContent());

      groupDefiner = new GroupDefiner(this,projectFrame.getNetworkPanel(),null);
      groupDefiner.pack();
    }
    catch (ExceptionGarveren ex)
    {
      new GarverenGUIError(ex);
      dispose();
    }
  }

  /**
   * Positions of the tabs in the order createContent adds them; the tab change listener and
   * getPerformButton compare the selected index with these, so reordering the tabs means changing
   * these values too.
   */
  private int conflictIndex = 0;
  private int infoVarsIndex = 1;
  private int partialIndex = 2;
  private int hypoDrivenIndex = 3;
  
  protected JPanel createContent() throws ExceptionGarveren
  {
    JPanel content = new JPanel(new BorderLayout());

    tabs = new JTabbedPane();

    tabs.add(createAnalysisTab(), GarverenGUIConstants.get("CONFLICT_Resolution"));
    tabs.add(createInfoVarsTab(), GarverenGUIConstants.get("CONFLICT_HypothesisVariables"));
    tabs.add(createPartialTab(), GarverenGUIConstants.get("Partial_Conflicts"));
    tabs.add(createHypoDrivenTab(), GarverenGUIConstants.get("CONFLICT_Hypothesis_Driven"));

	// The hypothesis-variables tab has no calculation of its own, so Calculate is disabled while
	// it is shown and enabled on every other tab.
	tabs.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        if (tabs.getSelectedIndex() == infoVarsIndex) 
        {
          perform.setEnabled(false);
        }
        else
        {
          perform.setEnabled(true);
        }
      }
    });
    
    content.add(tabs);
    content.add(getButtonPanel(1),BorderLayout.SOUTH);

    pack();
    return content;
  }
  
  private JPanel createAnalysisTab()
  {
    JPanel analysisPanel = new JPanel(new BorderLayout());

    JPanel textPanel = new JPanel();
    textPanel.setLayout(new javax.swing.BoxLayout(textPanel, javax.swing.BoxLayout.Y_AXIS));

    try
    {
      // The dialog always works with the natural log of the conflict value; conflictAction treats
      // only a positive log, that is a conflict above 1, as a conflict.
      double logConflict = Math.log(beliefPanel.getDomain().getConflict());
      conflictText = new JTextArea("conf(e) = " + GarverenGUIUtils.printDouble(logConflict,4));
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
    catch (ExceptionGarveren ex)
    {
      new GarverenGUIError(ex.getMessage());
    }

    textPanel.add(conflictText);
    textPanel.add(conflictResolutionsText);

    // Starts empty, so the list and chart show nothing until Calculate is pressed on this tab.
    resolutionsListData = new Vector<ConflictResolutionHypothesis>();
    
    resolutionsList = new JList(resolutionsListData);
    resolutionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    resolutionsList.setBorder(BorderFactory.createLoweredBevelBorder());

    resolutionsList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // The index maps straight into resolutionsListData because the list was built on that
        // Vector; a selection change caused by clearing the list gives -1, which the check
        // ignores.
        int i = resolutionsList.getSelectedIndex();
        if (i >= 0) 
        {
          ConflictResolutionHypothesis hyp = resolutionsListData.get(i);
          BeliefBarPanel panel = projectFrame.getBeliefBarPanel();
          try
          {
            // Picking a hypothesis instantiates it and closes the dialog. If instantiate throws,
            // the error is shown and the tree is left as it is.
            hyp.instantiate(true);
            
            dispose();
                        
            resolutionsListData.clear();
            resolutionsList.setListData(resolutionsListData);

            double logConflict = Math.log(panel.getDomain().getConflict());
            String str = "conf(e) = " + GarverenGUIUtils.printDouble(logConflict,4);
            conflictText.setText(str);
            conflictResolutionsText.setText("\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict"));
          }
          catch (ExceptionGarveren ex)
          {
            new GarverenGUIError(ex);
            return;
          }

          // Reached only when instantiate succeeded, since the catch returns: the belief tree is
          // collapsed and then opened at the hypothesis's node.
          panel.collapseTree();
          panel.setSelectedNode(hyp.getNode());
          panel.expandNode(hyp.getNode());
        }
      }
    });

    
    resolutionsList.setEnabled(true);
    resolutionsPanel = new ConflictResolutionsPanel();
    resolutionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    
    JScrollPane resolutionsScrollPane = new JScrollPane(resolutionsPanel);
    
    resolutionsScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_Possible_Conflict_Resolutions")));

    textPanel.setPreferredSize(new Dimension(180,180));
    JScrollPane textScrollPane = new JScrollPane(textPanel);
    textScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_LABEL")));

    // Text summary on the left, chart of possible resolutions on the right.
    analysisPanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, textScrollPane, resolutionsScrollPane));

    return analysisPanel;
  }

  /**
   * Wrapped in a TableSorter below, so partialTable's own model is the sorter; partialAction
   * writes into this model but reads rows back through partialTable.getModel().
   */
  private GarverenTableModel partialTableModel = null;
  JList partialEvidenceList;
  JTable partialTable;
  
  private JPanel createPartialTab()
  {
    JPanel partialPanel = new JPanel(new BorderLayout());
    
    JPanel top = new JPanel(new BorderLayout());
    
    JPanel factors = new JPanel(new BorderLayout());
    JTextArea factorsText = getTextArea(1,20);
    factorsText.append(GarverenGUIConstants.get("CONFLICT_partial_conflict_description"));
    factors.add(factorsText);    
    
    partialEvidenceList = new JList(new DefaultListModel());
    JPanel factorsList = getEvidenceSelectionPanel(partialEvidenceList);

    JPanel table = new JPanel(new BorderLayout());
    partialTableModel = new GarverenTableModel(GarverenGUIConstants.get("CONFLICT_LABEL"));
    TableSorter sortModel = new TableSorter(partialTableModel);
    partialTable = new JTable(sortModel);
    sortModel.setTableHeader(partialTable.getTableHeader());
    partialTable.setPreferredScrollableViewportSize(new Dimension(500,120));
    // Double cells, such as the conflict column, are rendered with the precision from the user's
    // preferences.
    DoubleTableRenderer doubleRenderer = new DoubleTableRenderer(projectFrame.guiFrame.preferences.precision);
    partialTable.setDefaultRenderer(Double.class, doubleRenderer);
    JScrollPane scrollPane = new JScrollPane(partialTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Partial_conflicts") + ":"));
    table.add(scrollPane);
    
    top.add(new JScrollPane(factors,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.NORTH);
    top.add(factorsList);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,top,table);
    split.setResizeWeight(0.5); // give top and bottom half of space in resize
    split.setDividerLocation(170); // initial divider location: 170 pixels
    partialPanel.add(split);

    return partialPanel;
  }

  private JPanel createHypoDrivenTab()
  {
	JPanel evidenceImpactPanel = new JPanel(new BorderLayout());
	
    // Kept in a field because hypoDrivenAction clears this panel and fills it with its results.
    hypoDrivenPanel = getHypoDrivenPanel();

    JScrollPane pane = new JScrollPane(hypoDrivenPanel);
    pane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_Hypothesis_Driven")));

    JPanel variablePanel = getHypoVarPanel();
    variablePanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("CONFLICT_hypothesis_variable")));
    JScrollPane varScrollPane = new JScrollPane(variablePanel);
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,varScrollPane,pane );
    splitPane.setResizeWeight(0.5); // give left and right half of space in resize
    splitPane.setDividerLocation(275); // initial width of left panel
    evidenceImpactPanel.add(splitPane);
    pack();
    return evidenceImpactPanel;

  }

  JComboBox hypoVar;
  NumberField threshold;
  /**
   * Set from hypoVar's selection and null until a variable is picked; while null, hypoDrivenAction
   * only clears its panel.
   */
  COM.garveren.HAPI.DiscreteChanceNode target;
  JRadioButton allStates;
  JRadioButton oneState;

  JComboBox theState;
  
  JPanel hypoDrivenPanel;

  /**
   * The value a cost of omission must exceed for a finding to be listed by hypoDrivenAction; the
   * field starts at 0.0001.
   */
  public double getThreshold()
  {
    return threshold.getNumber();
  }

  private JPanel getHypoVarPanel()
  {
    JPanel hypoVarPanel = new JPanel(new BorderLayout());

    JPanel hypoVarTopPanel = new JPanel(new GridBagLayout());
    JTextArea explain = getTextArea(2,20);
    explain.append(GarverenGUIConstants.get("CONFLICT_hypothesis_description"));

    JLabel varLabel = new JLabel(GarverenGUIConstants.get("CONFLICT_select_variable") + " : ");
    JLabel varThreshold = new JLabel(GarverenGUIConstants.get("CONFLICT_select_threshold") + " : ");
    threshold = new NumberField(new Double(0.0001));
    threshold.setHorizontalAlignment(JTextField.RIGHT);

    hypoVar = new JComboBox(new NodeListModel(domain,null));
    // No variable is selected at first, and the listener is added only after this call, so it does
    // not fire here.
    hypoVar.setSelectedIndex(-1);

    hypoVar.addItemListener(
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent ev)
        {
          // Reads the current selection rather than the event's item, so both the deselect and
          // select events of one change rebuild theState from the new variable. A node that is not
          // a DiscreteChanceNode makes the cast throw, and the error is shown instead.
          NodeWrapper nw = (NodeWrapper) hypoVar.getSelectedItem();
          try
          {
            target = ((COM.garveren.HAPI.DiscreteChanceNode) nw.node);
            // One label per state of the target, the first one preselected; the single-state
            // option becomes usable only now.
            theState.removeAllItems();
            int sc = target.getNumberOfStates();
            for (int i = 0; i < sc; i++)
            {
              String s = GarverenGUIUtils.getNodeStateLabel(target, i);
              theState.addItem(s);
            }
            theState.setSelectedIndex(0);
            oneState.setEnabled(true);
          }
          catch (Exception e)
          {
            new GarverenGUIError(e);
          }
        }      
      });

    ButtonGroup radioGroup = new ButtonGroup();
    allStates = new JRadioButton(GarverenGUIConstants.get("SE_all_states"));
    // The radio buttons only enable or disable theState; hypoDrivenAction reads their selection
    // when it runs.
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
    // All states is the default, and the single-state choice stays disabled until a variable has
    // been chosen.
    oneState.setEnabled(false);
    allStates.setSelected(true);
    radioGroup.add(allStates);
    radioGroup.add(oneState);

    // Assigned after the listeners that use it; they run only on user action, after this method
    // has returned.
    theState = new JComboBox();
    theState.setEnabled(false);

    // Grid rows: 0 the explanation across both columns, 1 and 2 label and field pairs, 3 the
    // all-states button across both columns, 4 the single-state button with its state box.
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.weightx = 0.5;

    cons.gridx = 0;
    cons.gridy = 0;
    cons.gridwidth = 2;
    hypoVarTopPanel.add(explain,cons);

    cons.gridx = 0;
    cons.gridy = 1;
    cons.gridwidth = 1;
    hypoVarTopPanel.add(varLabel,cons);
    cons.gridx = 1;
    cons.gridy = 1;
    hypoVarTopPanel.add(hypoVar,cons);

    cons.gridx = 0;
    cons.gridy = 2;
    hypoVarTopPanel.add(varThreshold,cons);
    cons.gridx = 1;
    cons.gridy = 2;
    hypoVarTopPanel.add(threshold,cons);

    cons.gridx = 0;
    cons.gridy = 3;
    cons.gridwidth = 2;
    hypoVarTopPanel.add(allStates,cons);

    cons.gridx = 0;
    cons.gridy = 4;
    cons.gridwidth = 1;
    hypoVarTopPanel.add(oneState,cons);
    cons.gridx = 1;
    cons.gridy = 4;
    hypoVarTopPanel.add(theState,cons);

    hypoVarPanel.add(hypoVarTopPanel, BorderLayout.NORTH);

    return hypoVarPanel;
  }

   
  private JPanel getHypoDrivenPanel()
  {
    // Stacks the labels and distribution panels that hypoDrivenAction adds one below the other.
    JPanel panel = new JPanel(new VerticalFlowLayout());
    panel.setSize(new Dimension(300,100));
    panel.setBackground(Color.white);
    return panel;
  }

  private void conflictAction() throws ExceptionGarveren
  {

    String str = "";
    // Same formula as the initial text; a conflict of 2.0 gives about 0.6931 and is reported as a
    // conflict, while 1.0 gives 0 and the no-conflict branch.
    double logConflict = Math.log(beliefPanel.getDomain().getConflict());
    String conflictStr = "conf(e) = " + GarverenGUIUtils.printDouble(logConflict,4);
    conflictText.setText(conflictStr);
    str += conflictStr;
    
    // Starts at 0 and takes the minimum of the kept resulting values, so it ends as the most
    // negative one or 0; values -1.2 and -0.4 give -1.2.
    double max = 0;
    int nhyps = 0;

    String hypStr;
    // Cleared before refilling, so an earlier result disappears even when no conflict is found
    // now.
    resolutionsListData.clear();

    if (logConflict > 0) 
    {    
      // Only hypotheses whose node belongs to a ticked variable group are kept; contains compares
      // against a fresh ListItem, so the match depends on ListItem's equals.
      Vector infoVars = getInfoVars();

      Vector<ConflictResolutionHypothesis> hyps = beliefPanel.getConflictResolutions(logConflict);
	
      for (ConflictResolutionHypothesis res : hyps) 
      {
        if (infoVars.contains(new ListItem(res.getNode())))
	    {
          resolutionsListData.add(res);
          max = Math.min(max,res.getResultingValue());
	    }
      }

      
      nhyps = resolutionsListData.size();
      hypStr = "\n" + nhyps;
      // Singular or plural wording depending on the count.
      if (nhyps == 1)
      {
        hypStr += " " + GarverenGUIConstants.get("CONFLICT_hypothesis") ;
      }
      else
      {
        hypStr += " " + GarverenGUIConstants.get("CONFLICT_hypotheses");
      }
      hypStr += "\n" + GarverenGUIConstants.get("CONFLICT_may_resolve_conflict");
    }
    else
    {
      hypStr = "\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict");
    }
    
    // The log string takes the summary before the selection prompt is added, so the prompt appears
    // only in the dialog text.
    str += hypStr;
    if (nhyps > 0)
      hypStr += "\n\n" + GarverenGUIConstants.get("CONFLICT_select");
    conflictResolutionsText.setText(hypStr);
    

    // Sorted in the hypotheses' natural order after counting but before the Vector is handed to
    // the list and chart, so a list index and a chart row name the same hypothesis.
    Collections.sort(resolutionsListData);
    Enumeration e = resolutionsListData.elements();
    while (e.hasMoreElements())
    {
      ConflictResolutionHypothesis hyp = (ConflictResolutionHypothesis) e.nextElement();
      // Each hypothesis's string form becomes one line of the log message.
      String tmp = "\n" + hyp;
      str += tmp;
 	}

    resolutionsList.setListData(resolutionsListData);

    resolutionsPanel.setResult(resolutionsListData,max);
    resolutionsPanel.revalidate();
    resolutionsPanel.repaint();


    // The whole summary, with one line per hypothesis, goes to the main frame's status bar log.
    Garveren.mainFrame.getStatusBar().fireLogMessageEntered(str);
  }

  private void hypoDrivenAction() throws ExceptionGarveren
  {

    // Old output is removed first, so with no target variable the tab simply goes blank.
    hypoDrivenPanel.removeAll();
    hypoDrivenPanel.revalidate();
    hypoDrivenPanel.repaint();

    if (target != null)
    {
      // This local shadows the NumberField of the same name and holds its current number.
      double threshold = getThreshold();
      Vector evidence = getEvidence();

      int sc;
      try
      {
      	// distr holds P(X|e), the target's beliefs under the current evidence, read before
      	// anything is reset.
      	sc = target.getNumberOfStates();
        double distr[] = new double[sc];
        for (int i = 0; i < sc; i++)
          distr[i] = target.getBelief(i);

        double prior[] = new double[sc];
        // prior is read after domain.initialize and is shown as P(x).
        domain.initialize();
        for (int i = 0; i < sc; i++)
          prior[i] = target.getBelief(i);

        // All findings are entered again; the loop below takes them out one at a time.
        enterEvidence(evidence);

        for (int i = 0; i < evidence.size(); i++ )
        {
          EvidenceListItem item = (EvidenceListItem) evidence.get(i);
          // Retracting one finding and propagating from a reset engine gives cond, P(X|e\f), the
          // beliefs without that finding; the item is entered again at the end of the pass, so
          // each pass leaves out exactly one finding.
          item.retractEvidence();

          double cond[] = new double[sc];
          GarverenGUIUtils.configureDomain(domain);
          domain.resetInferenceEngine();
          domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);

          for (int j = 0; j < sc; j++)
            cond[j] = target.getBelief(j);
          // costOfOmission compares the beliefs with and without the finding; a finding is listed
          // only when the cost is strictly above the threshold.
          double cost = costOfOmission(distr,cond);
         
          if (threshold < cost)
          {
            JLabel txt1 = new JLabel(GarverenGUIConstants.get("CONFLICT_f_is_evidence_on") + " " + GarverenGUIUtils.getNodeTitle(item.getNode()));
            hypoDrivenPanel.add(txt1);
            JLabel txt2 = new JLabel(GarverenGUIConstants.get("CONFLICT_Cost_of_omission") + " : c(P(X|e);P(X|e\\f)) = " + GarverenGUIUtils.printDouble(cost,4));
            hypoDrivenPanel.add(txt2);

            hypoDrivenPanel.add(new JLabel(" * * * * * "));

            for (int j = 0; j < sc; j++)
            {
              // With all states selected every state gets a block; otherwise only the state picked
              // in theState does. The separator after a block is skipped for the last state.
              if (allStates.isSelected() || (oneState.isSelected() && theState.getSelectedIndex() == j))
              {         
                // Each block shows the state's prior, its belief without the finding, and its
                // belief with all evidence.
                String distribution[] = new String[3];
                double distrib[] = new double[3];
                distrib[0] = prior[j];
                distrib[1] = cond[j];
                distrib[2] = distr[j];
                distribution[0] = "P(x)";
                distribution[1] = "P(x|e\\f)";
                distribution[2] = "P(x|e)";
                String sname = GarverenGUIUtils.getNodeStateLabel(target,j);
                JLabel stateLabel = new JLabel("x = " + sname);
                hypoDrivenPanel.add(stateLabel);
                DistributionPanel distrPanel = new DistributionPanel(distribution,distrib);
                hypoDrivenPanel.add(distrPanel);
                if (j < sc - 1)
                  hypoDrivenPanel.add(new JLabel(" * * * * * "));
              }
            }

            hypoDrivenPanel.add(new JLabel(" * * * * * * * * * * * * * * * * * * * * * * * * * "));
            hypoDrivenPanel.revalidate();
            hypoDrivenPanel.repaint();
          }
          item.enterEvidence();
        }
      }
      catch (ExceptionGarveren ex)
      {
        // Only the message is shown; the restoring steps below still run.
        new GarverenGUIError(ex.getMessage());
      }
      // Runs whether or not the loop failed: reset, enter every finding again and propagate, so
      // the domain carries its evidence once more.
      GarverenGUIUtils.configureDomain(domain);
      domain.initialize();
      enterEvidence(evidence);
      domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
    }
  }
  
  private void partialAction(JList evidenceSelectionList) throws ExceptionGarveren
  {
    Vector evidence = getEvidenceVector(evidenceSelectionList);
    // One Boolean column per finding plus a final conflict column; three findings give four
    // columns.
    int n = evidence.size() + 1;
    int flags[] = new int[evidence.size()];
    for (int i = 0; i < evidence.size(); i++) flags[i] = 0;
    Vector combinations = new Vector();
    // generateSubsets fills combinations with int flag arrays, one per table row, where a positive
    // entry marks a finding entered for that row.
    generateSubsets(flags,0,evidence,combinations,0,evidence.size());
    // The user is asked about the row count first; a result of 1 abandons the analysis before the
    // table is touched.
    int complete = promptUser(combinations.size());
    if (complete == 1) return;

    partialTableModel.resize(combinations.size(),n);
    int col = 0;
    Iterator e = evidence.iterator();
    while (e.hasNext()) 
    {
      EvidenceListItem item = (EvidenceListItem) e.next();
      String var = GarverenGUIUtils.getNodeTitle(item.getNode());
      partialTableModel.setColumnName(col,var);
      col++;
    }

    partialTableModel.setColumnName(col,GarverenGUIConstants.get("CONFLICT_LABEL"));
    col++;

    // The domain is initialised here and again after every row, so each row starts without
    // evidence and enters only its own subset.
    GarverenGUIUtils.configureDomain(domain);
    domain.initialize();

    Double posInf = new Double(Double.POSITIVE_INFINITY);
    for (int i = 0; i < combinations.size(); i++)
    {
      int comb[] = (int[])combinations.get(i);
      int j = 0;
     
      for (int k = 0; k < evidence.size(); k++)
      {	
        if (comb[k] > 0) partialTableModel.setValueAt(new Boolean(true),i,j);
        else partialTableModel.setValueAt(new Boolean(false),i,j);
        j++;
      }
      
      for (int k = 0; k < evidence.size(); k++)
      {
        if (comb[k] > 0)
        {
          EvidenceListItem item = (EvidenceListItem) evidence.get(k);
          item.enterEvidence();
        }
      }
          
      domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
      double logConflict = Math.log(domain.getConflict());
      
      // An infinite log is stored as the shared positive-infinity Double; any other value is
      // passed through printDouble at the preference precision before it is stored.
      if (logConflict == Double.POSITIVE_INFINITY)
      {
        partialTableModel.setValueAt(posInf,i,j);
      }
      else
      {
        Double conflict = new Double(GarverenGUIUtils.printDouble(logConflict, projectFrame.guiFrame.preferences.precision));
        partialTableModel.setValueAt(conflict,i,j);
      }
      j++;
      domain.initialize();
    }

    // After all rows, every finding is entered again and propagated.
    Iterator en = evidence.iterator();
    while (en.hasNext())
    {
      EvidenceListItem item = (EvidenceListItem) en.next();
      item.enterEvidence();
    }
    domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);

    // A structure change is fired so the new size and column names reach the table and its sorter.
    partialTableModel.fireTableStructureChanged();

    // Read through the sorter, so the logged rows follow the order currently shown in the table.
    TableModel model = partialTable.getModel();
    int columns = model.getColumnCount();
    int rows = model.getRowCount();
    String str = GarverenGUIConstants.get("Partial_Conflicts") + "\n";
    // start[i] is where column i's name begins in the header line, and each row is padded with
    // spaces up to that offset; with headers Alpha, Beta and Conflict the starts are 0, 6 and 11,
    // so "true " is padded to 6, while "false " ends at 12 and the conflict value simply follows
    // it.
    int start[] = new int[columns];
    String tableText = "";
    for (int i = 0; i < columns; i++)
    {
      start[i] = tableText.length();
      String var = model.getColumnName(i);
      tableText += var + " ";
    }
    str += tableText;
    tableText = "";
    for (int i = 0; i < rows; i++)
    {
      for (int j = 0; j < columns; j++)
      {
	    while (tableText.length() < start[j]) tableText += " ";
	    Object value = model.getValueAt(i,j);
	    tableText += "" + value + " ";
      }
      str += "\n" + tableText;
      tableText = "";
    }

    Garveren.mainFrame.getStatusBar().fireLogMessageEntered(str);
  }

  protected JButton getPerformButton()
  {
    JButton ok = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
  	ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // At most one branch matches the selected index; the hypothesis-variables tab matches
        // none, and the button is disabled there. Any exception is reported only by its message.
        try
        {
          if (tabs.getSelectedIndex() == conflictIndex)
          	conflictAction();
          if (tabs.getSelectedIndex() == hypoDrivenIndex)
            hypoDrivenAction();
          if (tabs.getSelectedIndex() == partialIndex)
            partialAction(partialEvidenceList);
      	}
        catch (Exception ex)
        {
      	  new GarverenGUIError(ex.getMessage());
      	}
      }
    });
    return ok;
  }
  
  private Vector<ListItem> getInfoVars()
  {
    Vector<ListItem> vars = new Vector<ListItem>();
    // The last checkbox stands for the custom group, whose items are added whole and first. Each
    // other checkbox i maps to groups[i], whose nodes are added only when absent, so a node in
    // several ticked groups appears once.
    if (checks[checks.length-1].isSelected()) vars.addAll(customGroupData);
      
    for (int i = 0; i < checks.length - 1; i++)
    {
      if (checks[i].isSelected())
      {
	    for (COM.garveren.HAPI.Node entry : groups[i].getNodes()) 
	    {
          ListItem item = new ListItem(entry);
          if (!vars.contains(item)) vars.add(item);
	    }
      }
    }
    return vars;
  }

  private class ConflictResolutionsPanel extends JPanel 
  {

    
    /**
     * After setResult this is the same Vector as resolutionsListData, not a copy.
     */
    Vector<ConflictResolutionHypothesis> data = null;
    
    private static final int BARLENGTH = 200;
    
    /**
     * setResult stores the most negative value or 0; paintComponent then raises it to the largest
     * magnitude before scaling the bars.
     */
    double max = 0;

    ConflictResolutionsPanel()
    {
      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // Mirrors paintComponent's layout: rows run from the last hypothesis upward, the bottom
          // baseline 25 pixels above the bottom inset and each row 20 higher. A click hits a row
          // when y lies strictly between 12 pixels above its baseline and 3 below.
          int y = e.getY();
          int vgap = 20;
          int pad = 3;
          int h = 3;
          int offset = getHeight() - getInsets().bottom - vgap - 5;
          if (data != null) 
          for (int i = data.size() - 1; i >= 0; i--)
          {
            if (y < offset + h && y > offset - 9  - pad) 
            {
              // Indexes resolutionsListData, which is the same Vector as data, with the same steps
              // as the list selection listener.
              ConflictResolutionHypothesis hyp = (ConflictResolutionHypothesis) resolutionsListData.get(i);
              BeliefBarPanel panel = projectFrame.getBeliefBarPanel();
              try
              {
                hyp.instantiate(true);
                
                dispose();
                
                resolutionsListData.clear();
                resolutionsList.setListData(resolutionsListData);

                double logConflict = Math.log(panel.getDomain().getConflict());
                String str = "conf(e) = " + GarverenGUIUtils.printDouble(logConflict,4);
                conflictText.setText(str);
                conflictResolutionsText.setText("\n" + GarverenGUIConstants.get("CONFLICT_No_Conflict"));
              }
              catch (ExceptionGarveren ex)
              {
                new GarverenGUIError(ex);
                return;
              }

              panel.collapseTree();
              panel.setSelectedNode(hyp.getNode());
              panel.expandNode(hyp.getNode());
                    
      
              break;
            }
            offset -= vgap;
          }
        }
      });
    }

    /**
     * Stores references only; the caller revalidates and repaints afterwards.
     */
    public void setResult(Vector<ConflictResolutionHypothesis> data, double max)
    {
      this.data = data;
      this.max = max;
    }
  
    public Dimension getPreferredSize()
    {
      // Width adds margins of 5, 15 and 5 to the widest label, the 200-pixel bar area and the
      // widest value text; height is 25 plus 20 per row, so three hypotheses give 85.
      FontMetrics fm = getFontMetrics(getFont());  
      if (data == null) return new Dimension(100,100);
      
      int width = 0;
      int valueWidth = 0;
      int height = 0;
      try 
      {
        for (int i = 0; i < data.size(); i++)
        {
          ConflictResolutionHypothesis item = (ConflictResolutionHypothesis) data.get(i);
          width = Math.max(width,SwingUtilities.computeStringWidth(fm,GarverenGUIUtils.getNodeTitle(item.getNode()) + " = " + GarverenGUIUtils.getNodeStateLabel(item.getNode(),item.getState())));
          valueWidth = Math.max(valueWidth,SwingUtilities.computeStringWidth(fm,"" + GarverenGUIUtils.printDouble(item.getResultingValue(),Garveren.mainFrame.preferences.precision)));
        }
        height = 5 + 5 + 15 + 20 * data.size();
      }
      catch (Exception ex) { 
        ex.printStackTrace(); 
      }
      return new Dimension(5 + width + 15 + BARLENGTH + 5 + valueWidth
      ,height);
    }

    public void paintComponent(Graphics g)
    {
      // The background is cleared even when there is no data, so an empty panel shows plain white.
      g.setColor(Color.white);
      g.fillRect(0,0,getWidth(),getHeight());
      if (data == null) return;
      try {
        int width = 0;
        int offset = 0;

        int vgap = 20;
        int pad = 3;
        int h = 3;

        offset = getHeight() - getInsets().bottom - vgap - 5;

        FontMetrics fm = null;

        fm = getFontMetrics(getFont());

        g.setColor(Color.black);
        String str = null;

        ConflictResolutionHypothesis item;
        // Draws the labels bottom-up, finds the widest label that positions the axis and bars, and
        // raises max to the largest magnitude.
        for (int i = data.size() - 1; i >= 0; i--)
        {
	      item = (ConflictResolutionHypothesis) data.get(i);
          String var = GarverenGUIUtils.getNodeTitle(item.getNode());
          str = var + " = ";
          str += GarverenGUIUtils.getNodeStateLabel(item.getNode(),item.getState());
          g.drawString(str,5,offset);
          width = (int) Math.max(width,SwingUtilities.computeStringWidth(fm,str));
          offset -= vgap;
          max = Math.max(max,Math.abs(item.getResultingValue()));
        }
        
        // Axis span: 1 plus the whole part of max, which with data present always exceeds the
        // largest magnitude, so no bar fills all 200 pixels; max 1.2 gives t 2, max 2.0 gives t 3.
        int t = 1 + (int) max;
        if (data.size() > 0)
        {
          // The zero line sits at the right end of the bar area, and the horizontal axis lies 20
          // pixels above the bottom inset; gray grid lines follow every 50 pixels.
          g.drawLine(width + 5 + BARLENGTH,offset,width + 5 + BARLENGTH,getHeight() - getInsets().bottom - 15);
          g.drawLine(width,getHeight() - getInsets().bottom - 20,width + BARLENGTH + 5 + 5,getHeight() - getInsets().bottom - 20);
          g.setColor(Color.gray);
          for (int i = 0; i < BARLENGTH; i+=BARLENGTH/4)
          {
            g.drawLine(width + 5 + i,offset,width + 5 + i,getHeight() - getInsets().bottom - 15);
          }
          // The left end is labelled with -t and the right end with 0, each centred under its
          // line.
          str = "-" + GarverenGUIUtils.printDouble(t, Garveren.mainFrame.preferences.precision);
          g.drawString(str,width + 5 - SwingUtilities.computeStringWidth(fm,str)/2,getHeight() - getInsets().bottom);
          g.drawString("",width + 5 + BARLENGTH/4 - SwingUtilities.computeStringWidth(fm,str)/2,getHeight() - getInsets().bottom);
          g.drawString("",width + 5 + (3*BARLENGTH)/4 - SwingUtilities.computeStringWidth(fm,"0")/2,getHeight() - getInsets().bottom);
          g.drawString("0",width + 5 + BARLENGTH - SwingUtilities.computeStringWidth(fm,"0")/2,getHeight() - getInsets().bottom);
        }
        // Reset so the bars line up with the labels drawn above.
        offset = getHeight() - getInsets().bottom - vgap - 5;
        
        for (int i = data.size() - 1; i >= 0; i--)
        {
          item = (ConflictResolutionHypothesis) data.get(i);
          // This local shadows the field and holds just this row's value.
          double max = item.getResultingValue();
          
          // Length is proportional to magnitude over t; -1.2 with t 2 gives 120 pixels.
          int barl = (int) (BARLENGTH * (Math.abs(max)/t));
          int h2 = barl - (int) Math.rint(2 * pad);
          int negStart = Math.max(barl/2,barl/2 + (int) Math.rint((h2/2) * max/t));
          int posStart = Math.min(barl/2,barl/2 + (int) Math.rint((h2/2) * max/t));
          
          g.setColor(Color.black);
          
          g.drawString("" + GarverenGUIUtils.printDouble(max, Garveren.mainFrame.preferences.precision),width + 5 + BARLENGTH + 5,offset);

          g.setColor(Color.green);

          // the bar is drawn one vertical line per pixel, shading from green towards yellow
          int barStart = width + 5 + 1 + BARLENGTH - barl;
          // Bars end at the zero line and grow leftwards; barStart lies 200 minus barl pixels
          // right of width plus 6, which is 80 pixels for a 120-pixel bar.
          for (int j = barStart; j < barStart + barl; j++)
          {
            // Red rises with distance from the axis's left end while the second channel stays 255;
            // the 120-pixel bar starts at red 102 and reaches about 254 at the zero line. Each
            // line spans from 12 above the baseline to 3 below, the band the click handler tests.
            int red = (int) Math.max(0,Math.min(255,Math.rint(255 * (j - width - 5 - 1)/BARLENGTH)));
            int blue = 255;
            g.setColor(new Color(red,blue,0));
            g.drawLine(j,offset - 12,j,offset + h);
            g.setColor(Color.black);
          }
          
          offset -= vgap;
        }
        
        } catch (Exception e) { e.printStackTrace(); }
      
      }
  }
}
