/*
 * Builds a modal dialog that shows how the expected utility and the target decision's utilities
 * respond to changed values in one node's table. The constructor collects the target domain's
 * non-decision discrete and utility nodes into a selectable list. Add wraps the chosen node in an
 * AnalysisItem, which shows a working copy of that node's table beside the target decision's
 * utility table. Compute runs each item in turn: it installs the item's values, propagates,
 * updates policies and reads the results, then puts back the original table data and the saved
 * policies. Each item owns a decision utilities table, which is deleted on Remove, Clear,
 * recompute and window close.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class UtilitySensitivityAnalysis
  extends GarverenAnalysisDialog
{
  final DiscreteDecisionNode targetDecision;
  final Domain domain;
  /**
   * Snapshot of the domain's policies taken at construction. It is restored after every
   * computation because updatePolicies changes the domain's policies.
   */
  final GarverenGUIUtils.PolicyBackup orgPolicies;
  private JPanel resultPanel;
  private JScrollPane resultScroll;
  private JButton add;
  private JButton remove;
  private JButton clear;
  private JComboBox nodeSelect;
  /**
   * Holds the same nodes in the same order as nodeNames, so a combo box index picks the matching
   * node here.
   */
  private final NodeList nodes;
  private final String[] nodeNames;
  /**
   * One entry per AnalysisItem shown in resultPanel, in the order they were added; Remove takes
   * the last one.
   */
  private ArrayList<AnalysisItem> results = new ArrayList();
  
  public UtilitySensitivityAnalysis(DiscreteDecisionNode targetDecision)
    throws ExceptionGarveren
  {
    super(Garveren.mainFrame.getSelectedNetworkFrame(), "Utility Sensitivity Analysis", true);
    this.minimum.setSize(800, 600);
    this.helpPage = "pages/Manual/MethodsOfAnalysis/UtilitySensitivityAnalysis.html";
    this.targetDecision = targetDecision;
    this.domain = this.targetDecision.getHomeDomain();
    this.orgPolicies = new GarverenGUIUtils.PolicyBackup(this.domain);
    this.nodes = new NodeList();
    Iterator iterator = this.domain.getNodes().iterator();
    Object node;
    while (iterator.hasNext())
    {
      node = (Node)iterator.next();
      // Keeps discrete chance nodes and utility nodes; decision nodes and any other kind of node
      // are left out as parameters.
      if ((!(node instanceof DiscreteDecisionNode)) && (((node instanceof DiscreteNode)) || ((node instanceof UtilityNode)))) {
        this.nodes.add((Node)node);
      }
    }
    this.nodeNames = new String[this.nodes.size()];
    iterator = this.nodes.iterator();
    int i = 0;
    while (iterator.hasNext())
    {
      node = (Node)iterator.next();
      this.nodeNames[(i++)] = GarverenGUIUtils.getNodeTitle((Node)node);
    }
    setResizable(true);
    setContentPane(createContent());
    pack();
    GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
    // Each item's decision utilities table is deleted when the dialog closes, so none stay alive
    // in the domain.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent event)
      {
        UtilitySensitivityAnalysis.this.deleteTables();
      }
    });
  }
  
  /**
   * The Compute button recomputes every item currently listed.
   */
  protected JButton getPerformButton()
  {
    JButton button = new JButton("Compute");
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        UtilitySensitivityAnalysis.this.computeAll();
      }
    });
    return button;
  }
  
  protected JPanel createContent()
    throws ExceptionGarveren
  {
    JPanel panel = new JPanel(new BorderLayout());
    JTabbedPane pane = new JTabbedPane();
    
    pane.add("Analysis", createAnalysisPanel());
    panel.add(pane);
    panel.add(getButtonPanel(1), "South");
    return panel;
  }
  
  private JPanel createAnalysisPanel()
  {
    JPanel controlPanel = new JPanel(new FlowLayout(0));
    controlPanel.add(new JLabel("Parameter: "));
    this.nodeSelect = new JComboBox(this.nodeNames);
    controlPanel.add(this.nodeSelect);
    this.nodeSelect.setEnabled(this.nodes.size() > 0);
    this.add = new JButton("Add");
    this.add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        try
        {
          // The combo box index is valid for nodes because both lists were filled in the same
          // order.
          Node node = UtilitySensitivityAnalysis.this.nodes.get(UtilitySensitivityAnalysis.this.nodeSelect.getSelectedIndex());
          UtilitySensitivityAnalysis.AnalysisItem item = new UtilitySensitivityAnalysis.AnalysisItem(node);
          UtilitySensitivityAnalysis.this.results.add(item);
          UtilitySensitivityAnalysis.this.resultPanel.add(item);
        }
        catch (ExceptionGarveren exception)
        {
          new GarverenGUIError(exception);
        }
        UtilitySensitivityAnalysis.this.remove.setEnabled(UtilitySensitivityAnalysis.this.results.size() > 0);
        UtilitySensitivityAnalysis.this.clear.setEnabled(UtilitySensitivityAnalysis.this.results.size() > 0);
        // Revalidates so the scroll pane lays out the changed result panel.
        UtilitySensitivityAnalysis.this.resultScroll.validate();
      }
    });
    controlPanel.add(this.add);
    // Add stays disabled when no node qualifies, because an empty combo box would give index -1.
    this.add.setEnabled(this.nodes.size() > 0);
    this.remove = new JButton("Remove");
    this.remove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        if (UtilitySensitivityAnalysis.this.results.size() > 0)
        {
          // Removes the most recently added item, so Remove works last in, first out.
          UtilitySensitivityAnalysis.AnalysisItem item = UtilitySensitivityAnalysis.this.results.get(UtilitySensitivityAnalysis.this.results.size() - 1);
          // The item's table is deleted before the item is dropped, since afterwards nothing in
          // the dialog refers to it.
          item.deleteTable();
          UtilitySensitivityAnalysis.this.results.remove(item);
          UtilitySensitivityAnalysis.this.resultPanel.remove(item);
        }
        UtilitySensitivityAnalysis.this.remove.setEnabled(UtilitySensitivityAnalysis.this.results.size() > 0);
        UtilitySensitivityAnalysis.this.clear.setEnabled(UtilitySensitivityAnalysis.this.results.size() > 0);
        UtilitySensitivityAnalysis.this.resultScroll.validate();
      }
    });
    controlPanel.add(this.remove);
    this.clear = new JButton("Clear");
    this.clear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Tables are deleted while the items are still in results, before the list and the panel
        // are emptied.
        UtilitySensitivityAnalysis.this.deleteTables();
        UtilitySensitivityAnalysis.this.resultPanel.removeAll();
        UtilitySensitivityAnalysis.this.results.clear();
        UtilitySensitivityAnalysis.this.remove.setEnabled(false);
        UtilitySensitivityAnalysis.this.clear.setEnabled(false);
        UtilitySensitivityAnalysis.this.resultScroll.validate();
      }
    });
    controlPanel.add(this.clear);
    JPanel analysisPanel = new JPanel(new BorderLayout());
    analysisPanel.add(controlPanel, "North");
    this.resultPanel = new JPanel();
    // Axis 1 is BoxLayout.Y_AXIS, so items stack vertically.
    BoxLayout layout = new BoxLayout(this.resultPanel, 1);
    this.resultPanel.setLayout(layout);
    JPanel resultHolder = new JPanel(new BorderLayout());
    // Placing the panel at North keeps the items at their preferred height at the top instead of
    // stretching them over the viewport.
    resultHolder.add(this.resultPanel, "North");
    this.resultScroll = new JScrollPane(resultHolder);
    // Mode 0 is JViewport.SIMPLE_SCROLL_MODE, which repaints the whole viewport on each scroll.
    this.resultScroll.getViewport().setScrollMode(0);
    analysisPanel.add(this.resultScroll, "Center");
    return analysisPanel;
  }
  
  private void deleteTables()
  {
    Iterator iterator = this.results.iterator();
    while (iterator.hasNext())
    {
      AnalysisItem item = (AnalysisItem)iterator.next();
      item.deleteTable();
    }
  }
  
  private void computeAll()
  {
    Iterator iterator = this.results.iterator();
    while (iterator.hasNext())
    {
      AnalysisItem item = (AnalysisItem)iterator.next();
      item.compute();
    }
    this.resultScroll.validate();
    try
    {
      // Policies are restored only once, after all items have run. Each compute already starts
      // from the saved policies.
      this.orgPolicies.restorePolicies(this.domain);
    }
    catch (Exception exception)
    {
      new GarverenGUIError(exception);
    }
  }
  
  private class AnalysisItem
    extends JPanel
  {
    /**
     * Working values for the parameter table. They are installed into the domain only during
     * compute.
     */
    final double[] data;
    /**
     * Values read from the node's table at construction, written back after every compute.
     */
    final double[] orgData;
    final JLabel euLabel = new JLabel("EU(Δ) = (not computed)");
    final JPanel decisionTablePanel = new JPanel(new GridLayout(1, 1));
    final Node sensitivityNode;
    final Table sensitivityTable;
    Table decisionUtilities = null;
    
    AnalysisItem(Node sensitivityNode)
      throws ExceptionGarveren
    {
      super(new BorderLayout());
      this.sensitivityNode = sensitivityNode;
      this.sensitivityTable = this.sensitivityNode.getTable();
      this.orgData = this.sensitivityTable.getData();
      this.data = new double[this.orgData.length];
      // Copied element by element, so changes to data never touch orgData.
      for (int i = 0; i < this.data.length; i++) {
        this.data[i] = this.orgData[i];
      }
      JPanel targetPanel = new JPanel(new BorderLayout());
      targetPanel.setOpaque(false);
      add(targetPanel, "West");
      
      this.decisionTablePanel.add(new JLabel("(not computed)"));
      this.decisionTablePanel.setOpaque(false);
      targetPanel.add(this.decisionTablePanel, "Center");
      targetPanel.add(this.euLabel, "South");
      
      targetPanel.setBorder(BorderFactory.createTitledBorder("Target: " + GarverenGUIUtils.getNodeTitle(UtilitySensitivityAnalysis.this.targetDecision)));
      
      JPanel parameterArea = new JPanel(new BorderLayout());
      parameterArea.setOpaque(false);
      parameterArea.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      add(parameterArea, "Center");
      
      // The parameter view is built on data rather than on the node's live values.
      GTablePack tablePack = DiscreteGTablePacker.pack(this.sensitivityNode, this.sensitivityTable, this.data, true);
      Iterator iterator = tablePack.tables.iterator();
      while (iterator.hasNext())
      {
        GTable table = (GTable)iterator.next();
        table.enableHorizontalScroll(false);
        table.enableVerticalScroll(false);
        table.enableBottomBorder(false);
        table.enableRightBorder(false);
      }
      JPanel parameterPanel = new JPanel(new GridLayout(1, 1));
      parameterPanel.setOpaque(false);
      parameterPanel.setBorder(BorderFactory.createTitledBorder("Parameter: " + GarverenGUIUtils.getNodeTitle(this.sensitivityNode)));
      
      parameterPanel.add(tablePack);
      parameterArea.add(parameterPanel, "Center");
      
      setOpaque(false);
      setBorder(BorderFactory.createEmptyBorder(5, 0, 15, 0));
      // The first computation runs right away. Its updated policies are reverted just below,
      // leaving the domain as it was before Add.
      compute();
      try
      {
        UtilitySensitivityAnalysis.this.orgPolicies.restorePolicies(UtilitySensitivityAnalysis.this.domain);
      }
      catch (Exception exception)
      {
        new GarverenGUIError(exception);
      }
    }
    
    public void compute()
    {
      deleteTable();
      try
      {
        // Restoring first makes each item start from the saved policies, not from those left by
        // another item's updatePolicies.
        UtilitySensitivityAnalysis.this.orgPolicies.restorePolicies(UtilitySensitivityAnalysis.this.domain);
        this.sensitivityTable.setData(this.data);
        // Sum propagation in normal evidence mode, followed by a policy update, so the expected
        // utility and decision utilities below reflect the installed parameter values.
        UtilitySensitivityAnalysis.this.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        UtilitySensitivityAnalysis.this.domain.updatePolicies();
        
        double expectedUtility = UtilitySensitivityAnalysis.this.domain.getExpectedUtility();
        // Values under 1.0E-4 in magnitude use the 4 formatting argument, others use 6; for
        // example, 0.00005 takes the first branch and 12.5 the second.
        this.euLabel.setText("EU(Δ) = " + (
          Math.abs(expectedUtility) < 1.0E-4D ? GarverenGUIUtils.printDouble(expectedUtility, 4, true) : GarverenGUIUtils.printDouble(expectedUtility, 6, true)));
        // A new table is obtained on each compute; deleteTable at the start of the next call
        // releases it.
        this.decisionUtilities = UtilitySensitivityAnalysis.this.targetDecision.getDecisionUtilities();
        GTablePack tablePack = DiscreteGTablePacker.pack(UtilitySensitivityAnalysis.this.targetDecision, this.decisionUtilities, null, false);
        Iterator iterator = tablePack.tables.iterator();
        while (iterator.hasNext())
        {
          GTable table = (GTable)iterator.next();
          table.enableHorizontalScroll(false);
          table.enableVerticalScroll(false);
          table.enableBottomBorder(false);
          table.enableRightBorder(false);
        }
        // Everything is expanded first, so the toggles below collapse states from a known starting
        // point.
        DiscreteGTablePacker.expandAll(tablePack);
        // For each parent with a selected state, collapse all its other states
        NodeList parents = UtilitySensitivityAnalysis.this.targetDecision.getParents();
        Iterator parentIterator = parents.iterator();
        while (parentIterator.hasNext())
        {
          Node node = (Node)parentIterator.next();
          if ((node instanceof DiscreteNode))
          {
            DiscreteNode discreteNode = (DiscreteNode)node;
            // For example, a parent with 3 states and selected state 1 gets states 0 and 2
            // collapsed. A negative value means no state is selected, and that parent stays fully
            // expanded.
            long selectedState = discreteNode.getSelectedState();
            if (selectedState >= 0L) {
              for (long state = 0L; state < discreteNode.getNumberOfStates(); state += 1L) {
                if (selectedState != state) {
                  DiscreteGTablePacker.toggleCollapse(tablePack, discreteNode, (int)state);
                }
              }
            }
          }
        }
        this.decisionTablePanel.removeAll();
        this.decisionTablePanel.add(tablePack);
      }
      catch (Exception exception)
      {
        // Any failure in the steps above only changes the label; the code below still runs.
        this.euLabel.setText("EU(Δ) = (ERROR)");
      }
      try
      {
        // Runs whether or not the computation succeeded, so the node's table is left holding its
        // original values.
        this.sensitivityTable.setData(this.orgData);
      }
      catch (ExceptionGarveren exception)
      {
        new GarverenGUIError(exception);
      }
    }
    
    public void deleteTable()
    {
      try
      {
        // The isAlive check keeps an already deleted table from being deleted again.
        if ((this.decisionUtilities != null) && (this.decisionUtilities.isAlive()))
        {
          this.decisionTablePanel.removeAll();
          this.decisionTablePanel.add(new JLabel("(not computed)"));
          this.decisionUtilities.delete();
        }
      }
      catch (ExceptionGarveren exception)
      {
        exception.printStackTrace();
      }
      // Cleared even when delete throws, so later calls do nothing until compute creates a new
      // table.
      this.decisionUtilities = null;
    }
  }
}
