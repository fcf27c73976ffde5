/*
 * Searches for the number of states of a chosen discrete node that best fits case data loaded into
 * the domain. The data tab loads cases. The setup tab picks the node, a state range, a run count
 * and which tables to randomize. The run tab clones the domain once per run for each state count,
 * randomizes tables, learns tables and scores each clone by AIC, BIC or log-likelihood. The best
 * clone overall is kept in bestCloneDomain until apply copies it into homeModel, or until reset,
 * close or window close deletes it. Run is enabled only while the domain holds cases, and apply
 * works only after a completed run.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HiddenNodeAnalyzer extends DataAnalyzerDialog {
    private JPanel dataPane;
    private JPanel setupPane;
    private JPanel runPane;
    private JPanel resultsPane;

    /**
     * contains best model clone
     */
    private Domain bestCloneDomain = null;
    /**
     * Node of the same name inside bestCloneDomain, set at the end of a successful run; apply
     * reads its name and state count, and it is cleared whenever bestCloneDomain is deleted.
     */
    private DiscreteChanceNode hidden = null;
    JScrollPane svScrollPane;

    private JComboBox hiddenNode;
    private JSpinner minStates;
    private JSpinner maxStates;
    private JSpinner EMRuns;
    /**
     * Which tables each run randomizes: 0 means every discrete node with an experience table, 1
     * means the hidden node and its children, and 2 means none. The default of 1 must match the
     * radio button selected in createSetupPane, because setSelected fires no action event.
     */
    private int randomMode = 1;
    /**
     * Wrapper of the node picked in the combo box, captured when run is pressed; its node's name
     * is used to find the matching node in every clone.
     */
    GarverenAnalysisDialog.NodeWrapper selected = null;
    private GarverenGUIFrame guiFrame;
    JRadioButton aicRadio;
    JRadioButton bicRadio;
    JRadioButton llRadio;
    JPanel outputPanel;
    JButton run;
    JButton apply;
    JButton reset;

    /**
     * One row per tried state count, with columns for state count, log-likelihood, BIC and AIC;
     * createRunPane replaces it with an empty model each time the run pane is rebuilt.
     */
    private GarverenTableModel svTableModel = null;

    /**
     * Compiles the domain if needed before building the tabs; a failure is shown as an error but
     * construction goes on. The three help pages line up with the three tabs in order.
     */
    public HiddenNodeAnalyzer(final GarverenNetworkFrame frame, GarverenGUIFrame guiFrame) {
        super(frame, GarverenGUIConstants.get("HNA_Title"));
        this.guiFrame = guiFrame;
        streamData = null;
        helpPages = new String[]{"pages/Manual/Wizards/HiddenNodeAnalyzer.html", //Help button data tab
                "pages/Manual/Wizards/HiddenNodeAnalyzer.html", //Help button Setup tab
                "pages/Manual/Wizards/HiddenNodeAnalyzer.html"};  //Help button Run tab
        try {
            //Basic preparation
            configureDomain();
            if (!domain.isCompiled())
                GarverenGUIUtils.compile(domain);
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
        //Create the different panes
        tabbedPane = new JTabbedPane();
        createDataPane();
        createSetupPane();
        createRunPane();

        //Add the panes to the display
        tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
        tabbedPane.addTab(GarverenGUIConstants.get("HNA_Tab_setup"), setupPane);
        tabbedPane.addTab(GarverenGUIConstants.get("HNA_Tab_run"), runPane);

        JPanel content = new JPanel(new BorderLayout());
        content.add(tabbedPane, BorderLayout.CENTER);
        content.add(getBottomPanel(), BorderLayout.SOUTH);
        setContentPane(content);
        // Closing the window must also free the best clone, because the close button is not the
        // only way out of the dialog.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                projectFrame.getNetworkPanel().updateBackpointers();
                try {
                    if (bestCloneDomain != null) {
                        bestCloneDomain.delete();
                        bestCloneDomain = null;
                        hidden = null;
                    }
                } catch (Exception ex) {
                    new GarverenGUIError(ex.getMessage());
                }
            }
        });

        // windowClosed is only delivered after dispose, so DISPOSE_ON_CLOSE is what makes the
        // listener above run when the window's own close control is used.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(new CloseListener(domain, frame.getNetworkPanel()));
    }

    /**
     * Rebuilds the setup and run tabs at their old positions so the node list reflects the current
     * domain. The rebuilt run pane has a new empty results model and new buttons that all start
     * disabled. bestCloneDomain is left as it was.
     */
    protected void updatePanes() {
        int index = tabbedPane.indexOfTab(GarverenGUIConstants.get("HNA_Tab_setup"));
        tabbedPane.remove(index);
        createSetupPane();
        tabbedPane.insertTab(GarverenGUIConstants.get("HNA_Tab_setup"), null, setupPane, null, index);

        index = tabbedPane.indexOfTab(GarverenGUIConstants.get("HNA_Tab_run"));
        tabbedPane.remove(index);
        createRunPane();
        tabbedPane.insertTab(GarverenGUIConstants.get("HNA_Tab_run"), null, runPane, null, index);
    }

    private void createDataPane() {
        dataPane = new JPanel();
        dataPane.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Data_title")));
        dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + "---");
        dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", SwingConstants.RIGHT);

        final JPanel east = new JPanel(new GridLayout(1, 2));
        east.add(dataFileLabel);
        east.add(dataNumberOfCasesLabel);

        viewDataPane = new JScrollPane();
        viewDataPane.setPreferredSize(new Dimension(450, 300));

        final JPanel south = new JPanel(new GridLayout(1, 4));
        JButton loadData = new JButton(GarverenGUIConstants.get("AW_Data_database"));
        loadData.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Load_Cases"));
        // acquireFromFile yields null when nothing is chosen. On confirmation the domain's cases
        // are set to zero before the new ones are added, so loads replace rather than append. The
        // temporary data set is deleted in the finally block whether or not the user confirms.
        loadData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    DataSet dataset = DataSetLoader.acquireFromFile();
                    if (dataset != null) {
                        try {
                        if (DataMatrixDialog.showDataDialogOkCancel(dataset, domain)) {
                            domain.setNumberOfCases(0);
                            clearData();
                            if (DataMatrix.addCasesInteractive(domain, dataset))
                                showData(DataMatrix.recentDataFile.getName(), null);
                        }
                        } finally {
                            dataset.delete();
                        }
                    }
                    // Run availability follows the case count after every attempt, including a
                    // cancelled one.
                    run.setEnabled(domain.getNumberOfCases() > 0);
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        });

        clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
        clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
        clearData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearData();
                // With no cases there is nothing to learn from, so run is disabled together with
                // clearing the data.
                run.setEnabled(false);
            }
        });
        clearData.setEnabled(false);

        south.add(loadData);
        south.add(clearData);

        dataPane.setLayout(new BorderLayout());
        dataPane.add(east, BorderLayout.NORTH);
        dataPane.add(viewDataPane, BorderLayout.CENTER);
        dataPane.add(south, BorderLayout.SOUTH);
    }

    private void createSetupPane() {
        final JPanel center = new JPanel(new GridLayout(5, 2, 10, 5));

        //the list of nodes 
        Vector nodes = new Vector();

        try {
            NodeList nodeList = domain.getNodes();
            for (int i = 0; i < nodeList.size(); i++) {
                // Only discrete chance nodes that are not Boolean are offered, since the run
                // changes the chosen node's number of states.
                if ((nodeList.get(i) instanceof DiscreteChanceNode) && !(nodeList.get(i) instanceof BooleanDCNode)) {
                    nodes.add(new GarverenAnalysisDialog.NodeWrapper(nodeList.get(i)));
                }
            }
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        hiddenNode = new JComboBox(nodes);
        // With an empty list, nothing is selected.
        if (nodes.size() > 0)
            hiddenNode.setSelectedIndex(0);

        center.add(new JLabel(GarverenGUIConstants.get("Select_hidden_node")));
        center.add(hiddenNode);

        // Both spinners allow 1 up to Integer.MAX_VALUE and start at 2, so by default a single
        // state count is tried.
        minStates = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
        center.add(new JLabel(GarverenGUIConstants.get("min_nr_of_states")));
        center.add(minStates);

        maxStates = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
        // Shared by both spinners, this keeps max at least min by pulling max up. For example, if
        // min is raised to 5 while max is 3, max becomes 5; if max is lowered to 3 while min is 5,
        // it snaps back to 5. The resulting change event re-enters the listener, finds the values
        // equal and stops.
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                int current = ((Number) minStates.getValue()).intValue();
                if (current > ((Number) maxStates.getValue()).intValue())
                    maxStates.setValue(current);
            }
        };
        minStates.addChangeListener(cl);
        maxStates.addChangeListener(cl);

        center.add(new JLabel(GarverenGUIConstants.get("max_nr_of_states")));
        center.add(maxStates);

        // Number of randomized learning runs per state count; the best-scoring run of each count
        // is kept.
        EMRuns = new JSpinner(new SpinnerNumberModel(10, 1, Integer.MAX_VALUE, 1));
        center.add(new JLabel(GarverenGUIConstants.get("HNA_EM_runs")));
        center.add(EMRuns);

        final ButtonGroup rand = new ButtonGroup();
        JRadioButton allRandom = new JRadioButton(GarverenGUIConstants.get("HNA_All"));
        allRandom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                randomMode = 0;
            }
        });

        JRadioButton hiddenRandom = new JRadioButton(GarverenGUIConstants.get("HNA_Hidden_and_children"));
        hiddenRandom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                randomMode = 1;
            }
        });

        JRadioButton noRandom = new JRadioButton(GarverenGUIConstants.get("HNA_None"));
        noRandom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                randomMode = 2;
            }
        });

        // setSelected does not fire the action listeners, so randomMode's field default carries
        // the initial choice.
        hiddenRandom.setSelected(true);
        rand.add(allRandom);
        rand.add(hiddenRandom);
        rand.add(noRandom);

        final JPanel east = new JPanel(new GridLayout(4, 1));
        east.add(new JLabel(GarverenGUIConstants.get("HNA_select_randomize_cpts_label")));
        east.add(allRandom);
        east.add(hiddenRandom);
        east.add(noRandom);

        final JPanel all = new JPanel(new BorderLayout());
        all.add(east, BorderLayout.NORTH);

        final JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(center);

        setupPane = new JPanel();
        setupPane.setBorder(new TitledBorder(GarverenGUIConstants.get("HNA_setup_title")));
        setupPane.setLayout(new BorderLayout());
        setupPane.add(options, BorderLayout.NORTH);
        setupPane.add(all, BorderLayout.CENTER);
    }

    private void createRunPane() {
        final ButtonGroup score = new ButtonGroup();
        aicRadio = new JRadioButton(GarverenGUIConstants.get("HNA_AIC"));
        aicRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });

        bicRadio = new JRadioButton(GarverenGUIConstants.get("HNA_BIC"));
        llRadio = new JRadioButton(GarverenGUIConstants.get("HNA_ll"));

        // AIC is the default score; getScore and getScoreLabel read these buttons when a run
        // executes and when its result is reported.
        aicRadio.setSelected(true);
        bicRadio.setSelected(false);
        llRadio.setSelected(false);

        score.add(aicRadio);
        score.add(bicRadio);
        score.add(llRadio);

        final JLabel label = new JLabel(GarverenGUIConstants.get("HNA_Select_optimisation_score"));
        final JPanel north = new JPanel(new GridLayout(5, 1, 10, 5));
        north.add(label);
        north.add(aicRadio);
        north.add(bicRadio);
        north.add(llRadio);

        final JPanel center = new JPanel(new BorderLayout());

        // Starts with no rows; a run resizes it to one row per state count in the chosen range.
        svTableModel = new GarverenTableModel(0, 4);
        svTableModel.setColumnName(0, GarverenGUIConstants.get("HNA_State_space_size"));
        svTableModel.setColumnName(1, GarverenGUIConstants.get("HNA_ll"));
        svTableModel.setColumnName(2, GarverenGUIConstants.get("HNA_BIC"));
        svTableModel.setColumnName(3, GarverenGUIConstants.get("HNA_AIC"));

        // The sorter sits between the model and the table and is tied to the header, so rows can
        // be reordered without touching the model's row order, which run fills by index.
        TableSorter sorter = new TableSorter(svTableModel);
        JTable svTable = new JTable(sorter);
        sorter.setTableHeader(svTable.getTableHeader());
        svTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        // Double cells are drawn with the precision set in the preferences and right-aligned.
        DecimalTableCellRenderer cr = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        cr.setHorizontalAlignment(JLabel.RIGHT);
        svTable.setDefaultRenderer(Double.class, cr);

        svScrollPane = new JScrollPane(svTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        svScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_results")));
        center.add(svScrollPane);
        outputPanel = getOutputPanel();
        JScrollPane logScrollPane = new JScrollPane(outputPanel);
        logScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("HNA_log")));
        JPanel centerAll = new JPanel(new BorderLayout());
        centerAll.add(center, BorderLayout.CENTER);
        centerAll.add(logScrollPane, BorderLayout.SOUTH);

        final JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The getters also assign run, apply and reset themselves. All three start disabled, and
        // only a data load enables run.
        run = getRunButton();
        apply = getApplyButton();
        reset = getResetButton();
        run.setEnabled(false);
        apply.setEnabled(false);
        reset.setEnabled(false);
        south.add(run);
        south.add(apply);
        south.add(reset);

        runPane = new JPanel();
        runPane.setBorder(new TitledBorder(GarverenGUIConstants.get("HNA_run_title")));
        runPane.setLayout(new BorderLayout());
        runPane.add(north, BorderLayout.NORTH);
        runPane.add(centerAll, BorderLayout.CENTER);
        runPane.add(south, BorderLayout.SOUTH);
    }


    /**
     * Deletes the best clone before disposing the dialog so its domain is not left allocated.
     */
    protected JButton getCloseButton() {
        final JButton closeButton = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (bestCloneDomain != null) {
                        bestCloneDomain.delete();
                        bestCloneDomain = null;
                        hidden = null;
                    }
                } catch (Exception e) {
                    new GarverenGUIError(e.getMessage());
                }
                dispose();
            }
        });

        return closeButton;
    }


    /**
     * Empties the results table, deletes the best clone and disables apply and reset. Run is
     * re-enabled only if the domain still holds cases, so a new search can start with the same
     * data.
     */
    protected JButton getResetButton() {
        reset = new JButton(GarverenGUIConstants.get("reset_button"));
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                //delete the table rows
                try {
                    //reset the hidden node analyser domain
                    svTableModel.resize(0, 4);
                    svTableModel.fireTableStructureChanged();
                    if (bestCloneDomain != null) {
                        bestCloneDomain.delete();
                        bestCloneDomain = null;
                        hidden = null;
                    }
                } catch (Exception e) {
                    new GarverenGUIError(e.getMessage());
                }
                apply.setEnabled(false);
                reset.setEnabled(false);
                try {
                    run.setEnabled(domain.getNumberOfCases() > 0);
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        });
        return reset;
    }


    /**
     * Sets the home node's state count to the learned node's count first, so both have the same
     * number of states before updateFromModel copies from the best clone. Afterwards apply and
     * reset are disabled. Run stays disabled from the finished run, so only loading data again
     * enables it.
     */
    protected JButton getApplyButton() {
        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (bestCloneDomain != null) {
                        String name = hidden.getName();
                        DiscreteChanceNode hiddenNode = (DiscreteChanceNode) homeModel.getNodeByName(name);
                        hiddenNode.setNumberOfStates(hidden.getNumberOfStates());
                        GarverenGUIUtils.updateFromModel(homeModel, bestCloneDomain);
                        projectFrame.networkPanel.updateAllTables();
                        String res = "\n" + GarverenGUIConstants.get("Changes_applied_to_domain") + "\n";
                        JLabel resLabel = new JLabel(res, SwingConstants.LEFT);
                        outputPanel.add(resLabel);
                        apply.setEnabled(false);
                        reset.setEnabled(false);
                    }
                } catch (Exception e) {
                    new GarverenGUIError(e.getMessage());
                }
            }
        });
        return apply;
    }


    /**
     * Largest case value of the node among cases that are set; the first flag lets negative values
     * win. For example, values -3, unset and -1 give -1. The result is 0.0 when no case is set.
     */
    protected double findMaxValue(Domain d, ContinuousChanceNode node) throws ExceptionGarveren {
        double max = 0.0;
        long cn = d.getNumberOfCases();
        boolean first = true;
        for (int j = 0; j < cn; j++) {
            if (node.caseIsSet(j)) {
                double value = node.getCaseValue(j);
                if (first || (value > max)) {
                    max = value;
                    first = false;
                }
            }
        }
        return max;
    }

    protected JButton getRunButton() {
        JButton runB = new JButton(GarverenGUIConstants.get("HNA_Tab_run"));
        runB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Domain bestRun = null;
                Domain n = null;
                try {
                    selected = (GarverenAnalysisDialog.NodeWrapper) hiddenNode.getSelectedItem();
                    outputPanel.removeAll();
                    outputPanel.revalidate();
                    outputPanel.repaint();
                    int runs = ((Number) EMRuns.getValue()).intValue();
                    // One table row per state count in the inclusive range; for example, min 2 and
                    // max 5 give 4 rows.
                    int states = ((Number) maxStates.getValue()).intValue() - ((Number) minStates.getValue()).intValue() + 1;
                    String name;
                    svTableModel.resize(states, 4);
                    svTableModel.setColumnName(0, GarverenGUIConstants.get("HNA_State_space_size"));
                    svTableModel.setColumnName(1, GarverenGUIConstants.get("HNA_ll"));
                    svTableModel.setColumnName(2, GarverenGUIConstants.get("HNA_BIC"));
                    svTableModel.setColumnName(3, GarverenGUIConstants.get("HNA_AIC"));

                    double ll = 0.0;
                    double aic = 0.0;
                    double bic = 0.0;
                    // The initial zero is never compared, because the first state count always
                    // sets bestScore.
                    double bestScore = 0.0;
                    double curScore;
                    double bestClone = 0.0;

                    name = ((DiscreteChanceNode) selected.node).getName();
                    for (int i = ((Number) minStates.getValue()).intValue(); i <= ((Number) maxStates.getValue()).intValue(); i++) {
                        // Resetting per state count and accepting run 0 unconditionally matters
                        // when scores are negative, as log-likelihoods typically are. A comparison
                        // against zero would otherwise never pick any run.
                        bestClone = 0.0;       // best score for this # of states
                        for (int j = 0; j < runs; j++) {
                            // Every run works on a fresh clone, so the user's domain is never
                            // changed; the node of the same name gets the current state count.
                            n = (Domain) domain.clone();
                            DiscreteChanceNode node = (DiscreteChanceNode) n.getNodeByName(name);
                            node.setNumberOfStates(i);

                            if (randomMode == 0) {
                                NodeList nodes = n.getNodes();
                                for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
                                    Node m = it.next();
                                    if ((m instanceof DiscreteChanceNode) && ((DiscreteChanceNode) m).hasExperienceTable()) {
                                        Table t = ((DiscreteChanceNode) m).getTable();
                                        long size = t.getSize();
                                        for (long k = 0; k < size; k++) {
                                            // Math.random is in [0,1), so each entry lands in
                                            // [0.001, 1.001) and is never zero.
                                            t.setDataItem(k, Math.random() + 0.001);
                                        }
                                    }
                                }
                            } else if (randomMode == 1) {
                                // The hidden node's own table is randomized without checking for
                                // an experience table. Its children are then randomized only if
                                // they have experience tables.
                                Table table = node.getTable();
                                long size = table.getSize();
                                for (long k = 0; k < size; k++) {
                                    table.setDataItem(k, Math.random() + 0.001);
                                }
                                NodeList nodes = node.getChildren();
                                for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
                                    Node nu = it.next();
                                    if ((nu instanceof DiscreteChanceNode) && ((DiscreteChanceNode) nu).hasExperienceTable()) {
                                        Table t = ((DiscreteChanceNode) nu).getTable();
                                        long size2 = t.getSize();
                                        for (long k = 0; k < size2; k++) {
                                            t.setDataItem(k, Math.random() + 0.001);
                                        }
                                    }
                                    // For continuous children, each configuration gets a random
                                    // alpha below the largest observed value, a gamma below its
                                    // square and a beta near that scale for each continuous
                                    // parent. For example, with a maximum of 10, alpha falls in
                                    // [0,10), gamma in [0,100) and beta in [0.001,10.001).
                                    if ((nu instanceof ContinuousChanceNode) && ((ContinuousChanceNode) nu).hasExperienceTable()) {
                                        ContinuousChanceNode ccn = (ContinuousChanceNode) nu;
                                        double max = findMaxValue(n, ccn);
                                        long size2 = ccn.getExperienceTable().getSize();
                                        for (long k = 0; k < size2; k++) {
                                            ccn.setAlpha(max * Math.random(), k);
                                            ccn.setGamma(max * max * Math.random(), k);
                                            NodeList parents = ccn.getParents();
                                            for (Iterator<Node> pit = parents.iterator(); pit.hasNext();) {
                                                Node p = pit.next();
                                                if (p instanceof ContinuousChanceNode) {
                                                    ccn.setBeta(max * Math.random() + 0.001, (ContinuousChanceNode) p, k);
                                                }
                                            }
                                        }
                                    }
                                }
                                n.saveAsNet("q.net");
                            }
                            // The clone must be compiled before its tables are learned, and it is
                            // scored only after learning.
                            GarverenGUIUtils.compile(n);
                            n.learnTables();
                            curScore = getScore(n);
                            // A higher value of the chosen score counts as better for every score
                            // option. bestRun gets its own clone because n is deleted at the end
                            // of each run, and the previous best is deleted first so only one is
                            // held.
                            if ((j == 0) || (bestClone < curScore)) {
                                bestClone = curScore;
                                if (bestRun != null) {
                                    bestRun.delete();
                                    bestRun = null;
                                }
                                bestRun = (Domain) n.clone();
                                // These three values, taken from the best run of this state count,
                                // become its table row, whichever score drove the choice.
                                ll = n.getLogLikelihood();
                                aic = n.getAIC();
                                bic = n.getBIC();
                            }
                            n.delete();
                            n = null;
                        }
                        // Row index for this state count; for example, with min 2 and state count
                        // 4 the row is 2.
                        int step = i - ((Number) minStates.getValue()).intValue();
                        svTableModel.setValueAt(i, step, 0);
                        svTableModel.setValueAt(ll, step, 1);
                        svTableModel.setValueAt(bic, step, 2);
                        svTableModel.setValueAt(aic, step, 3);
                        svTableModel.fireTableStructureChanged();
                        int range = ((Number) maxStates.getValue()).intValue() - ((Number) minStates.getValue()).intValue();
                        // a single state count leaves nothing to scroll proportionally
                        if (range > 0) {
                            // Moves the scroll bar in proportion to progress through the range,
                            // using integer division. For example, range 3 and maximum 300 put
                            // step 2 at 200.
                            svScrollPane.getVerticalScrollBar().setValue(step * (svScrollPane.getVerticalScrollBar().getMaximum() / range));
                        }
                        // The loop runs on the event dispatch thread, so normal repaints wait
                        // until it ends; painting now shows each row as it is finished.
                        runPane.paintImmediately(runPane.getBounds());
                        // Keeps the best across state counts, with the first count always taken.
                        // It is cloned because bestRun is deleted right after, while
                        // bestCloneDomain must survive for apply.
                        if ((i == ((Number) minStates.getValue()).intValue()) || (bestScore < bestClone)) {
                            bestScore = bestClone;
                            if (bestCloneDomain != null) {
                                bestCloneDomain.delete();
                            }
                            bestCloneDomain = (Domain) bestRun.clone();
                        }
                        bestRun.delete();
                        bestRun = null;
                    }  //for
                    // Deferred so the final scroll happens after the table's layout has caught up
                    // with the last rows.
                    SwingUtilities.invokeLater(() ->
                            svScrollPane.getVerticalScrollBar().setValue(svScrollPane.getVerticalScrollBar().getMaximum()));
                    // Fetched from the retained clone, so apply can read the winning state count
                    // and name after the loop's domains are gone.
                    hidden = (DiscreteChanceNode) bestCloneDomain.getNodeByName(name);
                    String bestRes = "\n" + GarverenGUIConstants.get("HNA_Best_ARGV0_score_is_ARGV1_for_ARGV2_states",
                            new String[]{getScoreLabel(),
                                    GarverenGUIUtils.printDouble(bestScore, projectFrame.guiFrame.preferences.precision),
                                    "" + hidden.getNumberOfStates()}) + "\n";
                    JLabel bestResLabel = new JLabel(bestRes, SwingConstants.LEFT);
                    outputPanel.add(bestResLabel);
                    // Run stays off until reset, so a pending result cannot be overwritten before
                    // it is applied or discarded.
                    run.setEnabled(false);
                    reset.setEnabled(true);
                    apply.setEnabled(true);
                } catch (Exception e) {
                    try {
                        if (n != null) {
                            n.delete();
                        }
                        if (bestRun != null) {
                            bestRun.delete();
                        }
                    } catch (Exception ex) {
                        new GarverenGUIError(ex.getMessage());
                    }
                    new GarverenGUIError(e.getMessage());
                }
            }
        });
        return runB;
    }


    /**
     * Returns the value of the selected score for a learned domain. 0.0 is returned only if none
     * is selected or the score call fails, after the error is shown.
     */
    private double getScore(Domain n) {
        try {
            if (aicRadio.isSelected()) {
                return n.getAIC();
            } else if (bicRadio.isSelected()) {
                return n.getBIC();
            } else if (llRadio.isSelected()) {
                return n.getLogLikelihood();
            }
        } catch (Exception e) {
            new GarverenGUIError(e.getMessage());
            return 0.0;
        }
        return 0.0;
    }

    /**
     * Name of the selected score, shown in the best-result message; it is empty only when no score
     * button is selected.
     */
    private String getScoreLabel() {
        if (aicRadio.isSelected()) {
            return GarverenGUIConstants.get("HNA_AIC");
        } else if (bicRadio.isSelected()) {
            return GarverenGUIConstants.get("HNA_BIC");
        } else if (llRadio.isSelected()) {
            return GarverenGUIConstants.get("HNA_ll");
        }
        return "";
    }

    /**
     * Result and status lines are stacked vertically as labels. The background is forced to white
     * only when no theme is in use.
     */
    private JPanel getOutputPanel() {
        JPanel outputPanel = new JPanel(new VerticalFlowLayout(0));
        outputPanel.setSize(new Dimension(300, 100));
        if (!SettingsParser.getPreferences().useTheme) {
            outputPanel.setBackground(Color.white);
        }
        return outputPanel;
    }

    /**
     * Builds a titled panel with a read-only text area showing "---" beside a label, stored in
     * resultsPane. The text area takes the dialog's background so it looks like a label.
     */
    public void createResultsPane() {
        final JLabel minPISLabel = new JLabel("PIS");
        final JTextArea minPISValue = new JTextArea("---");
        minPISValue.setBackground(getBackground());
        minPISValue.setEditable(false);

        final JPanel results = new JPanel(new GridLayout(3, 2, 10, 5));
        results.add(minPISLabel);
        results.add(minPISValue);

        resultsPane = new TitledPanel(GarverenGUIConstants.get("HNA_results_title"));
        resultsPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        resultsPane.add(results);


    }
}
