/*
 * Lets the user pick discrete chance variables and shows either their joint distribution or their
 * most probable configurations in sortable tables, with a third tab for the variables. The
 * Calculate button checks which tab is selected and fills that tab's table model from the domain.
 * The variables come from getSelectedVariables, which reads the inherited group checkboxes and the
 * custom list. Tab positions are fixed by the order of the tabs.add calls, and the perform button
 * is disabled on the variables tab.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Dialog for joint analysis of selected variables: joint probabilities and most probable configurations. */
public class JointDialog extends GarverenAnalysisDialog {

  /**
   * These indices must match the order of the tabs.add calls in createContent, because the
   * Calculate listener and the change listener find the active tab by these positions alone.
   */
  private int jointAnalysisIndex = 0;
  private int kMostIndex = 1;
  private int infoVarsIndex = 2;

  private GarverenTableModel jointTableModel = null;
  private TableSorter jointSorter = null;
  private JTable jointTable = null;

  private JSpinner numConfs;
  private NumberField pThreshold = null;
  private GarverenTableModel kMostTableModel = null;
  private TableSorter kMostSorter = null;
  private JTable kMostTable = null;

  JPanel jointResult;
  JTextArea targetEntropy = null;
  Domain domain = null;

  private JTabbedPane tabs = null;

  /** Creates dialog.
   */
  public JointDialog(GarverenProjectFrame p) {
    // The final true makes the dialog modal.
    super(p, GarverenGUIConstants.get("Joint_Analysis"), true);
    domain = p.getBeliefBarPanel().getDomain();
    helpPage = "help/jointHelp.html";
    setResizable(true);
    // If building the content fails, the error is shown and the dialog disposed, but the group
    // definer below is still created.
    try {
      setContentPane(createContent());
    } catch (ExceptionGarveren hex) {
      GarverenGUIError e = new GarverenGUIError(hex.getMessage());
      dispose();
    }
    groupDefiner = new GroupDefiner(this, p.getNetworkPanel(), null);
    groupDefiner.pack();
  }

  protected JPanel createContent() throws ExceptionGarveren {
    return createContent(GarverenGUIConstants.get("Joint_Analysis"), GarverenGUIConstants.get("Joint_kMost"), GarverenGUIConstants.get("Joint_Variables"));
  }

  protected JPanel createContent(String jointTitle,
                                 String kMostTitle,
                                 String infoTitle) throws ExceptionGarveren {
    JPanel p = new JPanel(new BorderLayout());
    tabs = new JTabbedPane();
    tabs.add(createAnalysisTab(), jointTitle);
    tabs.add(createKMostTab(), kMostTitle);
    tabs.add(createInfoVarsTab(), infoTitle);
    // Calculate only handles the joint and most-probable tabs, so the button is disabled while the
    // variables tab is selected.
    tabs.addChangeListener(new ChangeListener() {

      // This method is called whenever the selected tab changes
      public void stateChanged(ChangeEvent evt) {
        perform.setEnabled(tabs.getSelectedIndex() != infoVarsIndex);
      }
    });

    p.add(tabs);
    p.add(getButtonPanel(1), BorderLayout.SOUTH);
    pack();
    return p;

  }

  protected JPanel createAnalysisTab() {
    JPanel p = new JPanel(new BorderLayout());
    // Table result
    JPanel tableResult = new JPanel(new BorderLayout());
    // The model starts empty and is resized and given column names on each calculation, so its
    // initial shape does not matter.
    jointTableModel = new GarverenTableModel(GarverenGUIConstants.get("Joint_Probability_of_configurations"));
    jointSorter = new TableSorter(jointTableModel);
    JTable jointTable = new JTable(jointSorter);
    jointSorter.setTableHeader(((JTable) jointTable).getTableHeader());
    ((JTable) jointTable).setPreferredScrollableViewportSize(new Dimension(500, 120));
    // Double cells are drawn with the precision from the user's preferences.
    DoubleTableRenderer dtr =
        new DoubleTableRenderer(((GarverenProjectFrame)
        projectFrame).guiFrame.preferences.precision);
    ((JTable) jointTable).setDefaultRenderer(Double.class, dtr);

    JScrollPane scroll = new JScrollPane(jointTable,
                                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.
                                         HORIZONTAL_SCROLLBAR_NEVER
        );
    scroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Joint_Probability_of_configurations") + ":"));
    tableResult.add(scroll);
    p.add(tableResult);
    return p;
  }

  protected JPanel createKMostTab() {
    JPanel p = new JPanel(new BorderLayout());

    JPanel th = new JPanel(new FlowLayout());
    // The default threshold is 0.0001, and it is read on each most-probable calculation.
    pThreshold = new NumberField(new Double(0.0001));
    pThreshold.setHorizontalAlignment(JTextField.RIGHT);
    th.add(new JLabel(GarverenGUIConstants.get("Joint_Probability_threshold") + " : "));
    th.add(pThreshold);

    // Table result
    JPanel tableResult = new JPanel(new BorderLayout());
    kMostTableModel = new GarverenTableModel(GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));
    kMostSorter = new TableSorter(kMostTableModel);

    JTable kMostTable = new JTable(kMostSorter);
    kMostSorter.setTableHeader(((JTable) kMostTable).getTableHeader());
    ((JTable) kMostTable).setPreferredScrollableViewportSize(new
      Dimension(500, 120));
    DoubleTableRenderer dtr =
        new DoubleTableRenderer(((GarverenProjectFrame)
        projectFrame).guiFrame.preferences.precision);
    ((JTable) kMostTable).setDefaultRenderer(Double.class, dtr);

    JScrollPane scroll = new JScrollPane(kMostTable,
                                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.
                                         HORIZONTAL_SCROLLBAR_NEVER
        );
    scroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations") + ":"));
    tableResult.add(scroll);

    p.add(th, BorderLayout.NORTH);
    p.add(tableResult);
    return p;
  }

  protected JButton getPerformButton() {
    JButton performButton = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
    performButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        try {
          System.err.println("1");
          // The order of this list sets the column order: column k holds the state of
          // nodes.get(k), and the last column holds the probability.
          NodeList nodes = getSelectedVariables();
          if (tabs.getSelectedIndex() == jointAnalysisIndex) {
            // The marginal holds one entry per joint configuration, so the row count is the
            // product of the state counts; for example, two binary nodes and one three-state node
            // give 2*2*3 = 12 rows and 4 columns.
            Table m = domain.getMarginal(nodes);
            jointTableModel.resize(m.getSize(), nodes.size() + 1);
            for (int k = 0; k < nodes.size(); k++) {
              String nodeTitle = GarverenGUIUtils.getNodeTitle(nodes.get(k));
              jointTableModel.setColumnName(k, nodeTitle);
            }
            jointTableModel.setColumnName(nodes.size(),
                                          GarverenGUIConstants.get("Joint_Probability_of_configurations"));

            for (int i = 0; i < m.getSize(); i++) {
              int[] c = new int[nodes.size()];
              // This fills c with the state index of each node for configuration i, and the loop
              // below reads c[k] as the state of nodes.get(k).
              m.getConfiguration(c, i);
              for (int k = 0; k < nodes.size(); k++) {
                String nodeState =
                    GarverenGUIUtils.getNodeStateLabel(nodes.get(k), c[k]);
                jointTableModel.setValueAt(nodeState, i, k);
              }
              // The probability passes through printDouble at the preferred precision and is
              // stored as a Double, so the sorter and DoubleTableRenderer treat the column as
              // numeric.
              Double p_temp = new Double(GarverenGUIUtils.printDouble(m.
                  getDataItem(i),
                  ( (GarverenProjectFrame)
                   projectFrame).guiFrame.preferences.precision));
              jointTableModel.setValueAt(p_temp, i, nodes.size());
            }
            // A structure change, not a data change, is fired because the column count and column
            // names may differ from the last run.
            jointTableModel.fireTableStructureChanged();
            // The marginal table is deleted only after every row has been copied into the model,
            // since the loop reads from it.
            m.delete();
          } else
          if (tabs.getSelectedIndex() == kMostIndex) {
            // This computes the configurations of the selected nodes whose probability reaches the
            // threshold and keeps them in the domain. The count and per-index getters below read
            // those results, so this call must come first.
            domain.findMAPConfigurations(nodes, pThreshold.getNumber());
            int number = domain.getNumberOfMAPConfigurations();
            // With a high threshold the count may be zero, which leaves the table with headers and
            // no rows.
            kMostTableModel.resize(number, nodes.size() + 1);
            for (int k = 0; k < nodes.size(); k++) {
              String nodeTitle = GarverenGUIUtils.getNodeTitle(nodes.get(k));
              kMostTableModel.setColumnName(k, nodeTitle);
            }
            kMostTableModel.setColumnName(nodes.size(),
                                          GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));

            for (int i = 0; i < number; i++) {
              // The returned array holds state indices in the same order as nodes, matching how
              // column k is filled.
              int[] c = domain.getMAPConfiguration(i);
              for (int k = 0; k < nodes.size(); k++) {
                String nodeState =
                    GarverenGUIUtils.getNodeStateLabel(nodes.get(k), c[k]);
                kMostTableModel.setValueAt(nodeState, i, k);
              }
              Double p_temp = new Double(GarverenGUIUtils.printDouble(domain.
                  getProbabilityOfMAPConfiguration(i),
                  ( (GarverenProjectFrame)
                   projectFrame).guiFrame.preferences.precision));
              kMostTableModel.setValueAt(p_temp, i, nodes.size());
            }
            kMostTableModel.fireTableStructureChanged();
          }
        } catch (ExceptionMemory em) {
          GarverenGUIError e = new GarverenGUIError(em.getMessage());
        } catch (ExceptionGarveren ha) {
          GarverenGUIError e = new GarverenGUIError(ha.getMessage());
          ha.printStackTrace();
        }
      }
    });
    return performButton;
  }

  /**
   * Builds the candidates for the custom group: every discrete chance node other than current that
   * has no evidence entered. Any other node, or one that has evidence, is left out.
   */
  protected Vector<ListItem> customGroupNodes(Node current) {
    Vector<ListItem> customNodes = new Vector<ListItem> ();
    BeliefBarPanel bbp = projectFrame.getBeliefBarPanel();
    Domain domain = bbp.getDomain();
    try {
      NodeList nodes = domain.getNodes();
      for (Node node : nodes) {
        if (node instanceof DiscreteChanceNode) {
          if (node != current) {
            // An error while checking evidence ends the whole scan, so the nodes collected up to
            // that point are returned.
            if (!node.evidenceIsEntered()) {
              customNodes.add(new ListItem( (DiscreteChanceNode) node));
            }
          }
        }
      }
    } catch (ExceptionGarveren ex) {
      GarverenGUIError e = new GarverenGUIError(ex.getMessage());
    }
    return customNodes;
  }

  /**
   * Collects the nodes to analyse. The last checkbox stands for the custom list, and each earlier
   * checkbox i stands for groups[i]. If checks is null, an empty list is returned.
   */
  private NodeList getSelectedVariables() {
    NodeList nodes = new NodeList();
    if (checks != null) {
      // Custom list:
      if (checks[checks.length - 1].isSelected()) {
        // Custom-list nodes are added first, without the type or evidence filter and without a
        // duplicate check; the contains test below then keeps group nodes from repeating them.
        for (ListItem item : customGroupData) {
          nodes.add(item.getNode());
        }
      }
      // Groups:
      for (int i = 0; i < checks.length - 1; i++) {
        if (checks[i].isSelected()) {
          for (Node node : groups[i].getNodes()) {
            try {
              // Group nodes are filtered like custom candidates: only discrete chance nodes
              // without evidence are kept.
              if (node instanceof DiscreteChanceNode && !node.evidenceIsEntered()){
              if (!nodes.contains(node)) { // Avoid duplicates.
                nodes.add(node);
              }
              }
            } catch (ExceptionGarveren ex) {
              // If the evidence check fails, that node is skipped after the error is shown, and
              // the loop goes on to the rest of the group.
              GarverenGUIError e = new GarverenGUIError(ex.getMessage());
            }
          }
        }
      }
    }
    return nodes;
  }


}
