/*
 * A modal dialog with three tabs for analysing the selected variables of the current domain. The
 * Calculate handler reads the selected tab. On the joint tab it fills a table with every
 * configuration of the marginal over the selected variables and its probability. On the k-most tab
 * it lists the MAP configurations found above a user threshold. Calculate is disabled whenever the
 * third tab is selected. getSelectedVariables builds the variable list from the custom group and
 * the checked groups, and that list fixes the column order in both result tables.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JointDialog extends GarverenAnalysisDialog {

    JPanel jointResult;
    JTextArea targetEntropy = null;
    Domain domain = null;
    private JTabbedPane tabs = null;
    /**
     * These index values must match the order in which createContent adds the tabs.
     */
    private int jointAnalysisIndex = 0;
    private int kMostIndex = 1;
    private int infoVarsIndex = 2;
    /**
     * These models are created by the tab builders and are refilled by the Calculate handler on
     * every run.
     */
    private GarverenTableModel jointTableModel = null;
    private TableSorter jointSorter = null;
    private JTable jointTable = null;
    private JSpinner numConfs;
    private NumberField pThreshold = null;
    private GarverenTableModel kMostTableModel = null;
    private TableSorter kMostSorter = null;
    private JTable kMostTable = null;

    /**
     * If content creation fails, the error is shown and the dialog is disposed, but the group
     * definer is still built afterwards.
     */
    public JointDialog(GarverenNetworkFrame pf) {
        super(pf, GarverenGUIConstants.get("Joint_Analysis"), true);

        domain = pf.getBeliefBarPanel().getDomain();

        //init help page
        helpPage = "help/jointHelp.html";

        setResizable(true);

        try {
            setContentPane(createContent());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
            dispose();
        }

        groupDefiner = new GroupDefiner(this, pf.getNetworkPanel(), null);
	groupDefiner.pack();
    }

    protected JPanel createContent()
            throws ExceptionGarveren {
        return createContent(GarverenGUIConstants.get("Joint_Analysis"),
                GarverenGUIConstants.get("Joint_kMost"),
                GarverenGUIConstants.get("Joint_Variables"));
    }

    protected JPanel createContent(String jointTitle, String kMostTitle, String infoVarTitle)
            throws ExceptionGarveren {
        JPanel content = new JPanel(new BorderLayout());

        tabs = new JTabbedPane();
        tabs.add(createAnalysisTab(),jointTitle);
        tabs.add(createKMostTab(),kMostTitle);
        tabs.add(createInfoVarsTab(),infoVarTitle);
        // The listener only runs on a tab change, so it disables Calculate while the third tab is
        // selected and re-enables it when leaving.
        tabs.addChangeListener(new ChangeListener(){

            public void stateChanged(ChangeEvent e) {
                perform.setEnabled(tabs.getSelectedIndex()!=infoVarsIndex);
            }
        });

        content.add(tabs);

        content.add(getButtonPanel(1),BorderLayout.SOUTH);
	
	pack();

        return content;
    }

    protected JPanel createAnalysisTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel namePanel = new JPanel(new BorderLayout());
        jointTableModel = new GarverenTableModel(GarverenGUIConstants.get("Joint_Probability_of_configurations"));
        // The sorter wraps the model and is given the table header so it can sort from it. Double
        // cells use the precision set in the preferences.
        jointSorter = new TableSorter(jointTableModel);
        JTable jointTable = new JTable(jointSorter);
        jointSorter.setTableHeader(jointTable.getTableHeader());
        jointTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        DecimalTableCellRenderer jointTableRenderer = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        jointTableRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        jointTable.setDefaultRenderer(Double.class, jointTableRenderer);
        
        JScrollPane jointScroller = new JScrollPane(jointTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jointScroller.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Joint_Probability_of_configurations") + ":"));

        namePanel.add(jointScroller);
        panel.add(namePanel);
        return panel;
    }

    protected JPanel createKMostTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel numPanel = new JPanel(new FlowLayout());
        // The default threshold for keeping a MAP configuration is 0.0001.
        pThreshold = new NumberField(new Double(0.0001));
        pThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
        numPanel.add(new JLabel(GarverenGUIConstants.get("Joint_Probability_threshold") + " : "));
        numPanel.add(pThreshold);

        JPanel namePanel = new JPanel(new BorderLayout());
        kMostTableModel = new GarverenTableModel(GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));
        kMostSorter = new TableSorter(kMostTableModel);
        JTable kMostTable = new JTable(kMostSorter);
        kMostSorter.setTableHeader(kMostTable.getTableHeader());
        kMostTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        DecimalTableCellRenderer posTeriorRenderer = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        posTeriorRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        kMostTable.setDefaultRenderer(Double.class, posTeriorRenderer);
        JScrollPane kMostScroller = new JScrollPane(kMostTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        kMostScroller.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations") + ":"));

        namePanel.add(kMostScroller);
        panel.add(numPanel, BorderLayout.NORTH);
        panel.add(namePanel);
        return panel;
    }

    protected JButton getPerformButton() {
        JButton performButton = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
        performButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    System.err.println("1");
                    NodeList nVariables = getSelectedVariables();
                    if (tabs.getSelectedIndex() == jointAnalysisIndex) {
                        Table jointProbabilities;
                        // The result table has one row per marginal configuration and one column
                        // per variable, plus a final probability column. For instance, two binary
                        // variables give 4 rows and 3 columns.
                        jointProbabilities = domain.getMarginal(nVariables);
                        
                        jointTableModel.resize((int)jointProbabilities.getSize(), nVariables.size() + 1);
                        // set column names
                        for (int i = 0; i < nVariables.size(); ++i) {
                            String nodeName = GarverenGUIUtils.getNodeTitle(nVariables.get(i));
                            jointTableModel.setColumnName(i, nodeName);
                        }
                        jointTableModel.setColumnName(nVariables.size(), GarverenGUIConstants.get("Joint_Probability_of_configurations"));
                        
                        for (int i = 0; i < jointProbabilities.getSize(); ++i) {
                            int[] configuration = new int[nVariables.size()];
                            // getConfiguration decodes row i into one state index per variable,
                            // and configuration[j] is labelled with the j-th selected variable.
                            jointProbabilities.getConfiguration(configuration, i);
                            for (int j = 0; j < nVariables.size(); ++j) {
                                String stateName = GarverenGUIUtils.getNodeStateLabel(nVariables.get(j), configuration[j]);
                                jointTableModel.setValueAt(stateName, i, j);
                            }
                            jointTableModel.setValueAt(jointProbabilities.getDataItem(i), i, nVariables.size());
                        }
                        // A structure change is fired so the JTable picks up the new column names
                        // and row count, not just the new cell values.
                        jointTableModel.fireTableStructureChanged();
			// The marginal table is released only after every value has been copied into the
			// model.
			jointProbabilities.delete();
                    } else if (tabs.getSelectedIndex() == kMostIndex) {
                        // Finds the MAP configurations whose probability is at least the
                        // threshold. Each one is then read back by its index as an array of state
                        // indexes, one per selected variable.
                        domain.findMAPConfigurations(nVariables, pThreshold.getNumber());
                        long numberOfConfigurations = domain.getNumberOfMAPConfigurations();
                        kMostTableModel.resize((int)numberOfConfigurations, nVariables.size() + 1);
                        // set column names
                        for (int i = 0; i < nVariables.size(); ++i) {
                            String nodeName = GarverenGUIUtils.getNodeTitle(nVariables.get(i));
                            kMostTableModel.setColumnName(i, nodeName);
                        }
                        kMostTableModel.setColumnName(nVariables.size(), GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));

                        for (int i=0; i<numberOfConfigurations; ++i) {
                            int kmostConfigurations[] = domain.getMAPConfiguration(i);
                            for (int j = 0; j < nVariables.size(); ++j) {
                                String stateName = GarverenGUIUtils.getNodeStateLabel(nVariables.get(j), kmostConfigurations[j]);
                                kMostTableModel.setValueAt(stateName, i, j);
                            }
                            kMostTableModel.setValueAt(domain.getProbabilityOfMAPConfiguration(i), i, nVariables.size());
                            
                        }
                        kMostTableModel.fireTableStructureChanged();
                    }
                } catch (ExceptionMemory em) {
                    new GarverenGUIError( em.getMessage() );
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError( eh.getMessage() );
                }
            }
        });
        return performButton;
    }

    /**
     * Offers as custom-group candidates the discrete nodes that are not otherNode and have no
     * evidence entered. A failure while scanning reports the error and returns whatever was
     * collected so far.
     */
    @Override
    protected Vector<ListItem> customGroupNodes(COM.garveren.HAPI.Node otherNode) {
        Vector<ListItem> others = new Vector<ListItem>();
        BeliefBarPanel beliefBarPanel = super.projectFrame.getBeliefBarPanel();
        try {
            for (COM.garveren.HAPI.Node node : beliefBarPanel.getDomain().getNodes()) {
                if (node instanceof COM.garveren.HAPI.DiscreteNode && node != otherNode && !node.evidenceIsEntered()) {
                    others.add(new ListItem((COM.garveren.HAPI.DiscreteNode) node));
                }
            }
        } catch (ExceptionGarveren ex) {
	    new GarverenGUIError(ex.getMessage());
        }
        return others;
    }

    /**
     * The last check box stands for the custom group, whose nodes are added first and without
     * filtering. Each other checked group then adds its discrete nodes that have no evidence and
     * are not already listed. When checks is null, the list is empty.
     */
    private NodeList getSelectedVariables() {
        NodeList result = new NodeList();
        if (checks != null) {
            if (checks[checks.length - 1].isSelected()) {
                for (ListItem li : customGroupData) {
                    result.add((COM.garveren.HAPI.DiscreteNode) li.getNode());
                }
            }
            for (int i = 0; i < checks.length - 1; ++i) {
                if (checks[i].isSelected()) {
                    for (COM.garveren.HAPI.Node node : groups[i].getNodes()) {
                        try {
                            if (node instanceof COM.garveren.HAPI.DiscreteNode && !node.evidenceIsEntered() && !result.contains(node)) {
                                result.add(node);
                            }
                        } catch (ExceptionGarveren ex) {
                            new GarverenGUIError(ex.getMessage());
                        }
                    }
                }
            }
        }
        return result;
    }

    protected boolean includeDecisions() {
        return true;
    }
}
