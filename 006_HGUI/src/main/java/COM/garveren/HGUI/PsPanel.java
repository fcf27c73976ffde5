package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * PsPanel contains the swing components for the Parameter Sensitivity Wizard.
 * It contains the graphic part of the Parameter Sensitivity Wizard.
 *
 * In this panel the user specifies :
 * - Hypothesis Variable and its state of interest
 * - Parameter Variable
 *
 * - By pressing the network button the user opens SensitivitySetDialog in
 *	 which the sensitivity set of parameters is outlined.
 *
 * - Conditional Probability Table of the Parameter Variable is displayed in
 *	 a color map table (CustomModeGraphicTable). This table is used to visualize
 *	 Parameter Sensitivity.
 *
 * - Clicking on a cell in the table shows a function connecting parameter changes to changes
 *	 in probability of the Hypothesis Variable (the function constants are calculated in the
 *	 ParameterSensitivityWizard).
 *
 ***/

public class PsPanel extends JPanel {

    private ParameterSensitivityWizard psw;

    private JPanel mainPanel;
    /**
     * Top Panel contains left, right panels
     */
    private JPanel topPanel;

    /**
     * Left Panel contains combo boxes
     */
    private JPanel leftPanel;

    /**
     * Right Panel contains plot
     */
    private JPanel rightPanel;

    /**
     * Bottom Panel contains data - result table
     */
    private JPanel bottomPanel;

    /**
     * Button Panel contains open network button
     */
    private JPanel buttonPanel;

    /**
     * Panel containing the graph
     */
    private JPanel graphPanel;

    /**
     * Panel containing a table with data for A CPT
     */
    private JPanel tablePanel;

    private JLabel hypoVariableLabel;

    private JLabel hypoStateLabel;

    private JLabel paraVariableLabel;

    private JLabel databaseLabel;

    private JLabel numberOfCasesLabel;

    /**
     * Lists descriptions of states of the hypothesis variable
     */
    private JComboBox hypoStateCombo;

    /**
     * If this box is checked, then curves (plot lines)
     * for all of the states of the hypothesis variable are shown in the plot
     */
    private JCheckBox allStatesBox;

    /**
     * Button opening the sensitivity set dialog
     */
    protected JButton networkButton; // protected to be able to enable/disable it

    private JRadioButton minRadio;

    private JRadioButton maxRadio;

    /**
     * Combo box containing names of nodes; nodes with entered evidence are marked
     */
    protected GarverenComboBox hypoVariableCombo;

    /**
     * Combo box containing names of nodes
     */
    protected GarverenComboBox paraVariableCombo;

    /**
     * Color chart that is a part of left panel
     */
    private JScrollPane scrollpane;

    private JScrollPane tableScrollPane;

    private MultipleLineGraph mlg;

    private JTable dataTable;

    private NodeTable nt;

    private GraphicTable graphicTable;

    private TableWrapper tableWr = null;

    private PsPanel psp = null;

    private Color[] colors;

    SensitivitySetDialog ssd = null;

    private boolean originalCanShowExpressions = false;

    /**
     * Array containing displays of names of all nodes
     */
    private Vector<String> nodeNameList;

    private Domain domain;

    private NodeList nodes;

    private GarverenProjectFrame projectFrame;

    private double pointY;

    private String initString;

    private float[][] colorMapValues = null;

    private CustomModeGraphicTable mgt = null;

    /**
     * Constructor, init the array which contains 66 colors
     * Init the graph which is an instance of the MultipleLineGraph and is placed into the rightPanel
     * Init both of the combo boxes that contain all the nodes, one for the hypothesis variable
     * and the second one for the variable used for parameter sensitivity.
     */
    public PsPanel (ParameterSensitivityWizard psw) {
        super (new GridLayout (1, 1));
        this.initString = new String ("");
        this.psw = psw;
        this.psw.addNewCaseInsertedListener (new CaseInsertedListener());
        this.domain = psw.getDomain();
        // The names must exist before initialize(), which builds the combo boxes from them.
        this.nodeNameList = getNodeNameList (this.psw.getDCNodeList ());
        this.projectFrame = psw.getProjectFrame();
        initialize();
        // Set before any user event can reach SelectionListener, which repaints through psp.
        this.psp = this;
        this.add (mainPanel);
    }

    /**
     * Initialize the panels: main, left, right, bottom and button.
     */
    private void initialize() {
        this.fillColorArray();
        this.topPanel = new JPanel();
        tablePanel = new JPanel (new GridLayout (1, 1));
        mainPanel = new TitledPanel (GarverenGUIConstants.get ("SA_Title"));
        mainPanel.setLayout (new BorderLayout (5, 5));
        createLeftPanel();
        createRightPanel();
        createButtonPanel();
        createBottomPanel();
        topPanel.setLayout (new BorderLayout (10, 10));
        topPanel.add (leftPanel, BorderLayout.CENTER);
        topPanel.add (rightPanel, BorderLayout.EAST);
        JPanel newPanel = new JPanel (new BorderLayout (5, 5));
        newPanel.add (topPanel, BorderLayout.CENTER);
        newPanel.add (buttonPanel, BorderLayout.SOUTH);
        JPanel newPanel2 = new JPanel (new BorderLayout());
        newPanel2.add (newPanel, BorderLayout.NORTH);
        newPanel2.add (bottomPanel, BorderLayout.CENTER);
        mainPanel.add (newPanel2);
    }

    /**
     * Left Panel contains combo boxes "Hypothesis Variable" and "Parameter Variable" which contain
     * the discrete chance nodes of the wizard.
     */
    private void createLeftPanel() {
        Dimension comboDimenationPrefSize = new Dimension (150, 20);
        Dimension comboDimenationDefaultSize = new Dimension (150, 20);
        Dimension horizontalGap = new Dimension (1, 3);
        Dimension verticalGap = new Dimension (1, 4);
        Dimension smallGap = new Dimension (5, 1);

        try {
            nodes = domain.getNodes();
            leftPanel = new JPanel ();
            JPanel topBoxPanel = new JPanel (new BorderLayout (15, 15));
            leftPanel.setLayout (new BorderLayout ());
            JPanel labelPanel = new JPanel (new GridLayout (3, 1));
            JPanel comboPanel = new JPanel (new GridLayout (3, 1));
            hypoStateCombo = new JComboBox ();
            hypoVariableLabel = new JLabel ("<html><B>" + GarverenGUIConstants.get ("SA_Hypo_Variable") + "</B></html>");
            hypoVariableCombo = new GarverenComboBox (nodeNameList);
            initializeCombo();
            hypoVariableLabel.setPreferredSize (new Dimension ((int) hypoVariableLabel.getPreferredSize().getWidth(), (int) hypoVariableCombo.getPreferredSize().getHeight()));
            // Make the top combo box "white".
            hypoVariableCombo.setBackground (Color.WHITE);
            hypoVariableCombo.validatePopupWidth();
            // Set new renderer for the hypothesis node combo box. It marks the nodes
            // that have evidence entered.
            hypoVariableCombo.setRenderer (new HypothesisComboRenderer (psw.getDCNodeList()));
            // The listener is added after initializeCombo, so selecting the placeholder at
            // start-up does not run it.
            hypoVariableCombo.addItemListener (new HypothesisNodeComboListener (psw, hypoStateCombo));
            labelPanel.add (hypoVariableLabel);
            comboPanel.add (hypoVariableCombo);
            hypoStateLabel = new JLabel ("<html><B>" + GarverenGUIConstants.get ("SA_State") + "</B></html>");
            hypoStateLabel.setPreferredSize (new Dimension ((int) hypoVariableLabel.getPreferredSize().getWidth(), (int) hypoVariableCombo.getPreferredSize().getHeight()));
            hypoStateCombo.setBackground (Color.WHITE);
            hypoStateCombo.addItemListener (new StateComboListener (psw, hypoStateCombo));

            // With the placeholder selected the index lies past the node list, the lookup throws
            // and the state combo stays empty until a hypothesis node is chosen.
            try {
                // States of the selected hypothesis node are shown in hypoStateCombo
                populateCombo ((DiscreteChanceNode) psw.getDCNodeList().get (hypoVariableCombo.getSelectedIndex()), hypoStateCombo);
            } catch (Exception e) {}

            JPanel comboMinMaxPanel = new JPanel (new GridLayout (1, 2));
            allStatesBox = new JCheckBox (GarverenGUIConstants.get ("SA_All_States"), false);
            comboMinMaxPanel.add (hypoStateCombo);
            comboMinMaxPanel.add (allStatesBox);
            labelPanel.add (hypoStateLabel);
            comboPanel.add (comboMinMaxPanel);
            allStatesBox.addItemListener (new ItemListener() {
                public void itemStateChanged (final ItemEvent e) {
                    // Checking the box enables min/max and disables the single-state combo.
                    // Recomputing is skipped while no hypothesis node is selected.
                    enableRadioButtons (allStatesBox.isSelected());
                    clearGraph();
                    hypoStateCombo.setEnabled (!allStatesBox.isSelected());

                    if (getSelectedHypothesisNode() != null) {
                        computeValues();
                    }
                }
            });
            paraVariableLabel = new JLabel ("<html><B>" + GarverenGUIConstants.get ("SA_Para_Variable") + "</B></html>");
            paraVariableLabel.setPreferredSize (new Dimension ((int) hypoVariableLabel.getPreferredSize().getWidth(), (int) hypoVariableCombo.getPreferredSize().getHeight()));
            paraVariableCombo = new GarverenComboBox (getNodeNameList (psw.getDCNodeList()));
            paraVariableCombo.setBackground (Color.WHITE);
            paraVariableCombo.addItemListener (new ParameterVariableListener (psw));
            // Both node combos take the combined width of the state combo and the all-states box
            // so the three rows line up.
            int prefWidth = hypoStateCombo.getPreferredSize().width + allStatesBox.getPreferredSize().width;
            hypoVariableCombo.setPreferredSize (
                new Dimension (prefWidth, 20));
            paraVariableCombo.setPreferredSize (
                new Dimension (prefWidth, 20));
            labelPanel.add (paraVariableLabel);
            comboPanel.add (paraVariableCombo);
            topBoxPanel.add (labelPanel, BorderLayout.WEST);
            topBoxPanel.add (comboPanel, BorderLayout.CENTER);

            JPanel finalPanel = new JPanel();
            // Set a BoxLayout manager to the panel
            finalPanel.setLayout (new BoxLayout (finalPanel, BoxLayout.X_AXIS));
            createColorChart();
            scrollpane.setBorder (BorderFactory.createLoweredBevelBorder());
            scrollpane.setPreferredSize (new Dimension (300, 150));
            scrollpane.getViewport().setBackground (Color.white);
            JPanel leftPanel2 = new JPanel (new BorderLayout());
            leftPanel2.add (topBoxPanel, BorderLayout.NORTH);
            leftPanel2.add (new JLabel ("  "), BorderLayout.SOUTH);
            leftPanel.add (leftPanel2, BorderLayout.NORTH);
            leftPanel.add (scrollpane, BorderLayout.CENTER);

        } catch (ExceptionGarveren ex) {
            new GarverenGUIError (ex.getMessage());
        }
    }

    /**
     * Right Panel contains graph.
     */
    private void createRightPanel() {
        rightPanel = new JPanel();
        // Make it "RaisedBevelBorder".
        rightPanel.setBorder (BorderFactory.createRaisedBevelBorder());
        // graphPanel is still null here, so this only creates the empty graph.
        createGraph (0);
        rightPanel.removeAll();
        rightPanel.add (graphPanel);
    }

    /**
     * Button Panel contains button "Open Network" and the min/max radio buttons.
     */
    private void createButtonPanel() {
        buttonPanel = new JPanel (new BorderLayout());
        networkButton = new JButton (GarverenGUIConstants.get ("SA_Open_Network"));
        networkButton.setToolTipText (GarverenGUIConstants.get ("SA_ToolTip_Open_Network"));
        networkButton.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                ssd = new SensitivitySetDialog (psw, projectFrame);
                networkButton.setEnabled (false); // disable it while the sensitivity set dialog is in use
                ssd.addParameterListener (new ParameterListener());

                // Min/max values for the selected state are computed when the dialog opens. A
                // failure leaves the dialog open without them.
                try {
                    psw.computeMinMaxSensitivtyValues (getSelectedState());
                } catch (Exception ex) {}

            }
        });
        buttonPanel.add (networkButton, BorderLayout.EAST);
        minRadio = new JRadioButton (GarverenGUIConstants.get ("PSW_Min_SV"));
        minRadio.setToolTipText (GarverenGUIConstants.get ("PSW_Min_Sensitivity_Values"));
        RadioListener list = new RadioListener();
        minRadio.addActionListener (list);
        maxRadio = new JRadioButton (GarverenGUIConstants.get ("PSW_Max_SV"));
        maxRadio.setToolTipText (GarverenGUIConstants.get ("PSW_Max_Sensitivity_Values"));
        minRadio.setSelected (true);
        maxRadio.addActionListener (list);
        // Min/max choice stays disabled until the all-states box is checked.
        enableRadioButtons (false);
        JPanel radioPanel = new JPanel (new GridLayout (1, 2));
        radioPanel.add (minRadio);
        radioPanel.add (maxRadio);
        ButtonGroup group = new ButtonGroup();
        group.add (minRadio);
        group.add (maxRadio);
        buttonPanel.add (radioPanel, BorderLayout.WEST);
    }

    /**
     * Bottom Panel contains the table of the parameter variable.
     */
    private void createBottomPanel() {
        bottomPanel = new JPanel (new BorderLayout());
        bottomPanel.setBorder (BorderFactory.createEtchedBorder());
        databaseLabel = new JLabel (GarverenGUIConstants.get ("AW_Data_file") + ": " + "---");
        numberOfCasesLabel = new JLabel (GarverenGUIConstants.get ("AW_Data_number_of_cases") + "0", JLabel.RIGHT);
        JPanel informationPanel = new JPanel (new GridLayout (1, 2));
        informationPanel.add (databaseLabel);
        informationPanel.add (numberOfCasesLabel);
        createTable();
        bottomPanel.add (tablePanel, BorderLayout.CENTER);
    }

    /**
     * PsPanel creates and add graph to the rightPanel. Based on the value of index
     * either just create the graph panel or also the graph and update current graph panel
     *
     * @param index global index from the cpt table which indicates the current selected cell
     */
    private void createGraph (int index) {
        // The first call only builds the empty graph and ignores index. Later calls redraw it for
        // the given CPT index.
        if (graphPanel == null) {
            graphPanel = new JPanel();
            createMultipleGraph (0);
            graphPanel.add (mlg);
        } else {
            createMultipleGraph (index);
            graphPanel.repaint();
            rightPanel.repaint();
        }

        graphPanel.setVisible (true);
        rightPanel.setVisible (true);
    }

    private void initializeCombo() {
        // The placeholder goes only at the end and only when it is not already there, so calling
        // this again from clear() does not add a duplicate. Keeping it last means indices 0..n-1
        // still match getDCNodeList().
        if (psw.getDCNodeList().size() == hypoVariableCombo.getItemCount()) {
            hypoVariableCombo.addItem (initString);
        }

        hypoVariableCombo.setSelectedItem (initString);
    }

    protected DiscreteChanceNode getSelectedVariableNode() {
        // The combo was filled in the same order as getDCNodeList(), so the selected index picks
        // the matching node.
        return (DiscreteChanceNode) psw.getDCNodeList().get (paraVariableCombo.getSelectedIndex());
    }

    protected DiscreteChanceNode getSelectedHypothesisNode() {
        // Returns null while the placeholder entry is selected. The placeholder's index lies past
        // the node list and cannot be used for lookup.
        if ((String) hypoVariableCombo.getSelectedItem() != initString)
            return (DiscreteChanceNode) psw.getDCNodeList().get (hypoVariableCombo.getSelectedIndex());
        else
            return null;
    }

    protected int getSelectedState() {
        return hypoStateCombo.getSelectedIndex();
    }

    protected void closeNetworkPanel() {
        if (ssd != null)
            ssd.dispose();

        ssd = null;
    }

    class RadioListener implements ActionListener {

        @Override
        public void actionPerformed (final ActionEvent e) {
            computeColorMapValues();
            updateColormapWithNewValues();
        }
    }

// the class contains methods for the hypothesis node combo box in the left panel.
    // list contains the dc nodes - used to find the selected node in combo box
    // stateCombo - is the reference to the state combo box in the left panel.
    private class HypothesisNodeComboListener implements ItemListener {
        Vector<DiscreteChanceNode> list; // list of dc nodes
        JComboBox stateCombo;
        ParameterSensitivityWizard wiz;

        public HypothesisNodeComboListener (final ParameterSensitivityWizard wiz, final JComboBox stateCombo) {
            this.wiz = wiz;
            this.list = wiz.getDCNodeList();
            this.stateCombo = stateCombo;
        }

        public void itemStateChanged (final ItemEvent e) {

            Object src = e.getSource();
            GarverenComboBox box = null;

            if (src instanceof GarverenComboBox)
                box = (GarverenComboBox) src;

            if (box != null && e.getStateChange() == ItemEvent.SELECTED) {
                try {
                    if (!box.getSelectedItem().equals (initString)) {
                        // Once a real node is chosen the placeholder is removed, so it cannot be
                        // selected again until initializeCombo runs. Combo indices still line up
                        // with the node list because the placeholder was last.
                        box.removeItem (initString);
                        DiscreteChanceNode node = (DiscreteChanceNode) list.get (box.getSelectedIndex());
                        // compute the sensitivity data for the new hypothesis node
                        boolean sensitivityComputed = psw.computeSensitivityData (node);
                        Vector sv = this.wiz.getNodeStatesDescription (node);
                        box.getItemListeners ();
                        // fill in the combo boxes with new values
                        stateCombo.removeAllItems();

                        for (String str : (Vector<String>) sv) {
                            stateCombo.addItem (str);
                        }

                        // Filling the state combo fires StateComboListener, which clears the graph
                        // and recomputes the values for the new first state.
                        stateCombo.setSelectedIndex (0);
                        clearGraph();

                        // If the data for the new node could not be computed, stale min/max values
                        // and the old color map are dropped.
                        if (!sensitivityComputed) {
                            wiz.clearMinMaxSensitivityValues();
                            computeColorMapValues();
                            updateColormapWithNewValues();
                        }
                    } else {
                        stateCombo.removeAllItems();
                    }
                } catch (Exception ex) {}
            }
        }
    }

// nodeCombo - is the reference to state combo box in the left panel
    private class StateComboListener implements ItemListener {
        Vector<DiscreteChanceNode> list; // list of dc nodes
        JComboBox nodeCombo;
        ParameterSensitivityWizard wiz;

        public StateComboListener (final ParameterSensitivityWizard wiz, final JComboBox nodeCombo) {
            this.wiz = wiz;
            this.list = wiz.getDCNodeList();
            this.nodeCombo = nodeCombo;
        }

        public void itemStateChanged (final ItemEvent e) {
            try {
                Object src = e.getSource();
                JComboBox box = null;

                if (src instanceof JComboBox)
                    box = (JComboBox) src;

                // Only SELECTED events recompute. The matching DESELECTED event of a state change
                // is ignored.
                if (box != null && e.getStateChange() == ItemEvent.SELECTED) {
                    clearGraph();
                    computeValues(); // compute min and max sensitivity values and update the color map
                }
            } catch (Exception ex) {}
        }
    }

// list is a Vector with all the nodes
    private class ParameterVariableListener implements ItemListener {
        Vector<DiscreteChanceNode> list;
        ParameterSensitivityWizard wiz;

        public ParameterVariableListener (final ParameterSensitivityWizard wiz) {
            // get node list
            this.wiz = wiz;
            this.list = wiz.getDCNodeList();
        }

        public void itemStateChanged (final ItemEvent ev) {
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                clearGraph();
                computeColorMapValues();
                updateColormapWithNewValues();
                // The color map is computed before the table is rebuilt, because the new
                // CustomModeGraphicTable is created from the current colorMapValues.
                createTable();
            }
        }
    }

    private class CaseInsertedListener implements ChangeListener {

        public CaseInsertedListener () {}

        @Override
        public void stateChanged (final ChangeEvent e) {
            clear();
        }

    }

    /**
     * Computes the min and max sensitivity values, either for the selected state of the
     * Hypothesis Variable or for all of its states, and updates the color map.
     */
    private void computeValues() {
        if (allStatesBox.isSelected()) {
            try {
                psw.computeMinMaxForAllStatesAndAllVariables (getSelectedHypothesisNode());
                computeColorMapValues();
                updateColormapWithNewValues();
            }

            catch (ExceptionGarveren ex) {}
        }

        else {
            try {
                psw.computeMinMaxSensitivtyValues (getSelectedState());
                computeColorMapValues();
                updateColormapWithNewValues();
            } catch (ExceptionGarveren ex) {
                colorMapValues = null;
                updateColormapWithNewValues();
            }
        }
    }

    /**
     * Creates and returns a Vector of node names (strings). Nodes are Hypothesis Variables and
     * Parameter Variables.
     * @return Vector of node names
     */
    private Vector<String> getNodeNameList (final Vector<DiscreteChanceNode> nodeList) {
        Vector<String> nodeNames = new Vector<String>();

        for (DiscreteChanceNode node : nodeList) {
            try {
                nodeNames.add (GarverenGUIUtils.getNodeTitle (node));
            } catch (ExceptionGarveren ex) {}
        }

        return nodeNames;
    }

    /**
     * Adds items to stateCombo.
     * @param node
     * @param stateCombo
     */
    private void populateCombo (DiscreteChanceNode node, JComboBox stateCombo) {
        Vector states = psw.getNodeStatesDescription (node);
        stateCombo.removeAllItems();

        for (String str : (Vector<String>) states) {
            stateCombo.addItem (str);
        }

        // Switching to index 1 and then back to 0 forces a SELECTED event for state 0 even when it
        // was already selected after the refill. With a single state no forced change is made.
        if (states.size() > 1) stateCombo.setSelectedIndex (1);

        stateCombo.setSelectedIndex (0);
    }

    private void createTable() {
        Node varnode = null;
        JPanel toppanel = new JPanel (new GridLayout (1, 1));
        DiscreteChanceNode parnode = getSelectedVariableNode();
        DiscreteChanceNode hypnode = getSelectedHypothesisNode();

        if (parnode == null)
        {
            return;
        }

        try {
            varnode = projectFrame.getNetworkPanel().getNode (parnode.getName());

            if (varnode != null) {
                // The old table is removed before the new one is added, so the panel always shows
                // exactly one CPT.
                tablePanel.removeAll();
                nt = new NodeTable (varnode);
                nt.setEditable (false);
                originalCanShowExpressions = false;

                if (nt.showExpressions()) {
                    // Convert existing expressions into values
                    nt.transferToCPT();
                    // Enable the "Data" tab
                    nt.enableDataTable (true);
                }

                if (nt.showExperience()) {
                    nt.getExperienceTable().setEnabled (false);
                }

                if (nt.showFading()) {
                    nt.getFadingTable().setEnabled (false);
                }

                nt.getTable().setColumnSelectionAllowed (true);
                nt.getTable().setRowSelectionAllowed (true);

                // Create a listener for the selection in table and add it
                // to the table's selection model
                SelectionListener listener = new SelectionListener ((GenericTable) nt.getTable());
                ListSelectionModel listSelectionModel = nt.getTable().getSelectionModel();
                nt.getTable().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
                listSelectionModel.addListSelectionListener (listener);
                nt.getTable().getColumnModel().getSelectionModel().addListSelectionListener (listener);
                nt.getTable().setCellSelectionEnabled (true);

                // varnode, mode, table, color map values
                mgt = new CustomModeGraphicTable (varnode, 0, (GenericTable) nt.getTable(), this.colorMapValues);

                // The splitter position of the previous table is carried over. 150 is used only
                // for the first table.
                int dividerLocation = (tableWr == null ? 150 : tableWr.contents.getDividerLocation());
                this.tableWr = new TableWrapper (nt, nt, mgt);
                tableWr.wrapInScrollPane();
                tableWr.setPreferredSize (new Dimension (500, 150));
                tableWr.contents.setDividerLocation (dividerLocation);
                toppanel.add (tableWr);
                JPanel tpanel = new JPanel (new GridLayout (1, 1));
                tpanel.add (toppanel);
                tableScrollPane = new JScrollPane (tpanel);
                tableScrollPane.getViewport().getViewSize();
                tableScrollPane.setPreferredSize (new Dimension (450, 100));
                tablePanel.add (tableWr);
                tablePanel.validate();
            }
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError (ex.getMessage());
        }
    }

    private void createColorChart() {
        if (scrollpane == null) {
            scrollpane = new JScrollPane();
            scrollpane.repaint();
        } else {
            scrollpane.repaint();
        }
    }

    // Reacts to cell selection in the CPT table of the parameter variable and
    // draws the sensitivity functions for the selected parameter.
    // jt is a instance of graphic table
    public class SelectionListener implements ListSelectionListener {
        GenericTable jt;
        COM.garveren.HAPI.Node varnode;

        SelectionListener (GenericTable jt) {
            super();
            this.jt = jt;
            varnode = getSelectedVariableNode();
        }

        public void valueChanged (ListSelectionEvent e2) {
            jt.validate();
            ListSelectionModel lsm = (ListSelectionModel) e2.getSource();

            if (((ListSelectionModel) e2.getSource()).isSelectionEmpty() || ((ListSelectionModel) e2.getSource()).getValueIsAdjusting()) {
            } else {
                try {
                    if ((e2.getSource() == jt.getSelectionModel() && jt.getRowSelectionAllowed()) || e2.getSource() == jt.getColumnModel().getSelectionModel() && jt.getColumnSelectionAllowed()) {}

                    int firstRow = jt.getSelectedRow();
                    int selectedColumn = jt.getSelectedColumn();
                    int tableVeryFirstColumnIndex = ((NodeTableColumnModel) jt.getColumnModel()).getLastVisibleColumnIndex();
                    int numRows = jt.getRowCount();
                    int visibleColumns = ((NodeTableColumnModel) jt.getColumnModel()).getVisibleColumns();
                    // Translate the selected view column into the CPT column index by counting
                    // back from the last visible column. For example, last visible index 4, 3
                    // visible columns and selected column 2 give 4 - (3 - 2) = 3.
                    int firstHdrColumnIndex = tableVeryFirstColumnIndex - (visibleColumns - selectedColumn);
                    // Column-major index into the CPT: each column holds one parent configuration
                    // and its rows are the states of the parameter node. With 2 rows, row 1 of
                    // column 3 gives 1 + 3 * 2 = 7. This matches index = j * XnN + k in
                    // computeColorMapValues.
                    int graphIndex = firstRow + firstHdrColumnIndex * numRows;
                    Double value = null;

                    // A row or column of -1 means nothing is selected. A cell whose value is not a
                    // Double is skipped.
                    if (firstRow > -1 && selectedColumn > -1) {
                        try {
                            value = (Double) jt.getValueAt (firstRow, selectedColumn);
                        }

                        catch (java.lang.NullPointerException exc) {}

                        if (value != null) {
                            // Sensitivity data is computed on demand when it is not yet available,
                            // before the graph reads the constants.
                            if (!psw.isSensitivityComputed()) {
                                psw.computeSensitivityData (getSelectedHypothesisNode());
                            }

                            pointY = value.doubleValue(); // this pointY is needed for table view
                            createGraph (graphIndex); // graph has to be re-created for the selected parameter
                            psw.enableClearButton (true);
                            psp.repaint();
                        }
                    }
                } catch (java.lang.NullPointerException exc) {}
            }
        }
    }

    private class ParameterListener implements ChangeListener {

        public ParameterListener () {
            super();
        }

        public void stateChanged (ChangeEvent e) {
            COM.garveren.HAPI.Node nd = (COM.garveren.HAPI.Node) e.getSource();

            try {
                Vector nodes = psw.getDCNodeList();
                String ss = nd.getName();
                int sz = nodes.size();

                // The node from the sensitivity set dialog is matched by name. Selecting its index
                // fires ParameterVariableListener, which rebuilds the graph, color map and table.
                for (int i = 0; i < sz; i++) {
                    if (ss.equals (((COM.garveren.HAPI.Node) nodes.get (i)).getName())) {
                        paraVariableCombo.setSelectedIndex (i);
                        return;
                    }
                }
            } catch (Exception ex) {
                // just ignore
            }
        }
    }

    private void fillColorArray() {
        // Eleven colors repeated six times fill all 66 slots, so state i and state i + 11 get the
        // same color. ORANGE appears twice in each cycle.
        this.colors = new Color[66];
        int counter = 0;

        for (int i = 0; i < 6; i++) {
            colors[counter++] = Color.RED;
            colors[counter++] = Color.CYAN;
            colors[counter++] = Color.ORANGE;
            colors[counter++] = Color.MAGENTA;
            colors[counter++] = Color.GREEN;
            colors[counter++] = Color.BLUE;
            colors[counter++] = Color.GRAY;
            colors[counter++] = Color.ORANGE;
            colors[counter++] = Color.PINK;
            colors[counter++] = Color.YELLOW;
            colors[counter++] = Color.DARK_GRAY;
        }
    }

    /**
     * Creates a MultipleLineGraph which is used to display the sensitivity function
     * of the parameters. If no Hypothesis node is selected, the graph initially displays nothing.
     */
    private void createMultipleGraph (int index) {
        if (mlg == null) {
            mlg = new MultipleLineGraph (GarverenGUIConstants.get ("SA_Graph_Title"), 0, 1);
        }

        else {
            DiscreteChanceNode parNode = getSelectedVariableNode();
            DiscreteChanceNode hypoNode = getSelectedHypothesisNode();

            if (parNode == null || hypoNode == null) {
                return;
            } else {
                if (!psw.isSensitivityComputed()) {
                    // Sensitivity values could not be computed,
                    // so delete the graph
                    return;
                }

                try {
                    Table tab = parNode.getTable();

                    // Remove any existing lines from the graph
                    mlg.removeLines();
                    double[] sensitivityConstants = null;

                    if (!allStatesBox.isSelected()) // only single state checked
                    {
                        try {
                            sensitivityConstants = parNode.getSensitivityConstants (index, getSelectedState());
                        }

                        catch (ExceptionGarveren ex) {
                            sensitivityConstants = null;
                        }

                        if (sensitivityConstants != null) {
                            // alfa=a0, beta=a1, gamma=a2, delta=a3,
                            // p=X, y=pointY
                            // y= (a0*p + a1) / (a2*p + a3)
                            // p0 = (a0*y +a1) / (a2*y+a3);
                            double p0 = (sensitivityConstants[0] * pointY + sensitivityConstants[1]) / (sensitivityConstants[2] * pointY + sensitivityConstants[3]);
                            // Single-state mode always draws one line in the first color. Only
                            // this path attaches the gray bound lines.
                            Color color = colors[0];
                            int lineIndex = mlg.addLine ("P(" + hypoVariableCombo.getSelectedItem() + "=" + hypoStateCombo.getSelectedItem() + "|\u03b5)(" + pointY + ") = ", color);
                            Line l = mlg.getLine (lineIndex);
                            l.setAlfa (sensitivityConstants[0]);
                            l.setBeta (sensitivityConstants[1]);
                            l.setGama (sensitivityConstants[2]);
                            l.setDelta (sensitivityConstants[3]);
                            l.calculateSensitivityValue (pointY);
                            l.setState (hypoStateCombo.getSelectedItem());

                            // Sample the sensitivity function over the parameter range
                            double px = 0.0;

                            // Samples p at 0.01, 0.02, ... up to about 1.0: 100 points across the
                            // parameter range. For constants 1, 0, 0, 1 the curve is y = p.
                            for (int i = 0; i < 100; i++) {
                                px += 0.01;
                                p0 = (sensitivityConstants[0] * px + sensitivityConstants[1]) / (sensitivityConstants[2] * px + sensitivityConstants[3]);
                                mlg.addItem (p0, px, lineIndex);
                            }

                            // The marked point is the function evaluated at the current CPT value
                            // pointY.
                            p0 = (sensitivityConstants[0] * pointY + sensitivityConstants[1]) / (sensitivityConstants[2] * pointY + sensitivityConstants[3]);
                            mlg.addPoint (p0, pointY, lineIndex);
                            addBoundsToLine (l, pointY, p0);
                        }

                        if (mlg.hasLines())
                            createTableView (mlg);

                        else
                            createTableView (null);
                    } else {
                        // One line per hypothesis state. Each line's label and state are read from
                        // the state combo at the same index.
                        int statesNo = hypoNode.getNumberOfStates();

                        for (int i = 0; i < statesNo; i++) {
                            try {
                                sensitivityConstants = parNode.getSensitivityConstants (index, i);
                            }

                            catch (ExceptionGarveren ex) {
                                sensitivityConstants = null;
                            }

                            if (sensitivityConstants != null) {
                                Color color = null;

                                // State i uses colors[i]. Beyond the 66 entries every further
                                // state shares a darker version of the first color.
                                if (i >= colors.length)
                                    color = colors[0].darker();

                                else
                                    color = colors[i];

                                // alfa=a0, beta=a1, gamma=a2, delta=a3
                                // p=X, y=pointY
                                // y= (a0*p + a1) / (a2*p + a3)
                                // p0 = (a0*y +a1) / (a2*y+a3);
                                double p0 = (sensitivityConstants[0] * pointY + sensitivityConstants[1]) / (sensitivityConstants[2] * pointY + sensitivityConstants[3]);
                                int lineIndex = mlg.addLine ("P(" + hypoVariableCombo.getSelectedItem() + "=" + hypoStateCombo.getItemAt (i) + "|\u03b5)(" + pointY + ") = ", color);
                                Line l = mlg.getLine (lineIndex);
                                l.setAlfa (sensitivityConstants[0]);
                                l.setBeta (sensitivityConstants[1]);
                                l.setGama (sensitivityConstants[2]);
                                l.setDelta (sensitivityConstants[3]);
                                l.calculateSensitivityValue (pointY);
                                l.setState (hypoStateCombo.getItemAt (i));

                                // Sample the sensitivity function over the parameter range
                                double px = 0.0;

                                for (int j = 0; j < 100; j++) {
                                    px += 0.01;
                                    p0 = (sensitivityConstants[0] * px + sensitivityConstants[1]) / (sensitivityConstants[2] * px + sensitivityConstants[3]);
                                    mlg.addItem (p0, px, lineIndex);
                                }

                                p0 = (sensitivityConstants[0] * pointY + sensitivityConstants[1]) / (sensitivityConstants[2] * pointY + sensitivityConstants[3]);

                                mlg.addPoint (p0, pointY, lineIndex);
                            }
                        }

                        if (mlg.hasLines())
                            createTableView (mlg);

                        else
                            createTableView (null);
                    }

                    mlg.repaint();
                } catch (ExceptionGarveren ex) {
                    psw.clearMinMaxSensitivityValues();
                } catch (Exception ex) {
                    psw.clearMinMaxSensitivityValues();
                }
            }
        }
    }

    public void createTableView (MultipleLineGraph mlg) {
        // The view is emptied first, so a null graph leaves the line table blank.
        scrollpane.setViewportView (null);
        scrollpane.setColumnHeaderView (null);

        if (mlg == null) {
            return;
        }

        try {
            JTable view = new JTable (new GraphInfoModel (mlg)) {
                public boolean isCellEditable (int row, int column) {
                    return false;
                }
            };
            psw.addTableToScrollPane (view, this.scrollpane);
            LineSelectionListener llistener = new PsPanel.LineSelectionListener (view);
            ListSelectionModel lml1 = view.getSelectionModel();
            view.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
            lml1.addListSelectionListener (llistener);
            view.getColumnModel().getColumn (0).setCellRenderer (new PsPanel.ColorRenderer (mlg.getLines()));
            view.getTableHeader().setDefaultRenderer (psw.new RaisedHeader());
            view.addMouseListener (new UnselectListener (view));
        } catch (ExceptionGarveren ex) {}
    }

    /**
     * With delta about 1.386 (e^delta = 4) and xC = 0.5 this gives 0.5 * 4 / (0.5 * 3 + 1) = 0.8.
     * When x equals pointY, delta is 0 and the bound equals xC.
     */
    private Double upperBound (Double pointY, Double x, Double xC) {
        Double deltaValue = delta (pointY, x);
        Double top = xC * Math.pow (Math.E, deltaValue);
        Double bot = xC * (Math.pow (Math.E, deltaValue) - 1) + 1;
        return new Double (top / bot);
    }

    /**
     * Mirror of upperBound using e^-delta. With e^delta = 4 and xC = 0.5 this gives 0.125 / 0.625
     * = 0.2.
     */
    private Double lowerBound (Double pointY, Double x, Double xC) {
        Double deltaValue = delta (pointY, x);
        Double top = xC * Math.pow (Math.E, -deltaValue);
        Double bot = xC * (Math.pow (Math.E, -deltaValue) - 1) + 1;
        return new Double (top / bot);
    }

    /**
     * Absolute difference of the log-odds of x and pointY. For x = 0.8 and pointY = 0.5 this is ln
     * 4 - ln 1, about 1.386.
     */
    private Double delta (Double pointY, Double x) {
        Double yC = pointY;
        Double xC = x;
        return Math.abs (Math.log (xC / (1 - xC)) - Math.log (yC / (1 - yC)));
    }

    private void addBoundsToLine (Line l, double pointY, double xC) {
        Line upper = new Line ("bound", Color.gray);
        Line lower = new Line ("bound", Color.gray);

        // xValue + 0.01 runs from about 0.02 past 1.0. Values of x at or above 1 make x / (1 - x)
        // non-positive, so the log yields NaN or infinity there.
        for (double i = 0, xValue = 0.01; i < 100; i++, xValue += 0.01) {
            Double upperValue = upperBound (pointY, xValue + 0.01, xC);

            // Double.equals treats NaN as equal to NaN, unlike ==, so NaN points are dropped from
            // the bound line here.
            if (!upperValue.equals (Double.NaN)) {
                upper.addItem (upperValue, xValue + 0.01);
            }

            Double lowerValue = lowerBound (pointY, xValue + 0.01, xC);

            if (!lowerValue.equals (Double.NaN)) {
                lower.addItem (lowerValue, xValue + 0.01);
            }
        }

        l.setUpperBound (upper);
        l.setLowerBound (lower);
    }

    private class GraphInfoModel extends DefaultTableModel {
        Vector<Line> lines = null;
        int numRows;
        MultipleLineGraph graph = null;
        Vector<String> columnNames;

        public GraphInfoModel (MultipleLineGraph g) throws ExceptionGarveren {
            super();
            graph = g;
            lines = new Vector<Line>();
            Vector<Line> vec = graph.getLines();

            for (Line l : vec)
                if (l.isSensitivityFunction())
                    lines.add (l);

            // Only sensitivity-function lines become rows, so bound lines never show in the table.
            this.numRows = lines.size();
            populateColumnNames();
        }

        public Object getValueAt (int row, int column) {
            // Column 0 is the color swatch drawn by ColorRenderer. The data columns are shifted
            // right by one.
            if (column == 0) return " ";

            column--; // base indexes at 0
            String boundline = "bound";

            if (row >= 0 && row < lines.size()) {
                Line l = (Line) lines.elementAt (row);
                Object retObj = null;

                switch (column) {
                case 0:

                    retObj = l.getState();
                    return (retObj != null) ? retObj : new String ("");

                case 1:

                    if (l.getPointY() != null)
                        return GarverenGUIUtils.printDouble (l.getPointY());

                    else
                        return new String ("");

                case 2:

                    if (l.getPointX() != null)
                        return GarverenGUIUtils.printDouble (l.getPointX());

                    else
                        return new String ("");

                case 3:

                    if (Double.valueOf (l.getAlfa()) != null && l.title != boundline)
                        return GarverenGUIUtils.printDouble (l.getAlfa(), psw.projectFrame.guiFrame.preferences.precision);

                    else
                        return new String ("");

                case 4:

                    if (Double.valueOf (l.getBeta()) != null && l.title != boundline)
                        return GarverenGUIUtils.printDouble (l.getBeta(), psw.projectFrame.guiFrame.preferences.precision);

                    else
                        return new String ("");

                case 5:

                    if (Double.valueOf (l.getGama()) != null && l.title != boundline)
                        return GarverenGUIUtils.printDouble (l.getGama(), psw.projectFrame.guiFrame.preferences.precision);

                    else
                        return new String ("");

                case 6:

                    if (Double.valueOf (l.getDelta()) != null && l.title != boundline)
                        return GarverenGUIUtils.printDouble (l.getDelta(), psw.projectFrame.guiFrame.preferences.precision);

                    else
                        return new String ("");

                case 7:

                    if (Double.valueOf (l.getSensitivityValue()) != null && l.title != boundline)
                        return GarverenGUIUtils.printDouble (l.getSensitivityValue(), psw.projectFrame.guiFrame.preferences.precision);

                    else return new String ("");
                }
            }

            return "error";
        }

        public String getColumnName (int column) {
            if (column == 0) return "  ";

            column--; // base indexes at 0

            if (columnNames.size() > 0)
                return columnNames.elementAt (column);

            return " ";
        }

        public int getColumnCount() {
            // With no lines there are no names, and the table has only the swatch column.
            return columnNames.size() + 1;
        }

        public int getRowCount() {
            return numRows;
        }

        private void populateColumnNames() {
            columnNames = new Vector<String>();

            if (lines.size() > 0) {
                Line l = (Line) lines.elementAt (0);
                columnNames.add (GarverenGUIConstants.get ("SA_State"));
                columnNames.add (GarverenGUIConstants.get ("SA_CPT"));
                columnNames.add (GarverenGUIConstants.get ("SA_Result"));
                columnNames.add (GarverenGUIConstants.get ("SA_Alfa"));
                columnNames.add (GarverenGUIConstants.get ("SA_Beta"));
                columnNames.add (GarverenGUIConstants.get ("SA_Gamma"));
                columnNames.add (GarverenGUIConstants.get ("SA_Delta"));
                columnNames.add (GarverenGUIConstants.get ("SA_Sensitivity_Value"));
            }
        }
    }

    /**
     * This class only implements renderer. It's used to represent the little square with a color, that
     * is matched to the color of the line in <code>MultipleLineGraph</code>.
     *
     */
    public class ColorRenderer extends JTextField implements TableCellRenderer {

        Vector<Line> lines;

        public ColorRenderer (Vector<Line> lines) {
            super ("  ");
            this.lines = lines;
        }

        public Component getTableCellRendererComponent (JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {

            // set the background color to the color that is associated with this row
            if (lines.size() > row && row >= 0) {
                // the color is provided by the Line object
                setBackground (lines.elementAt (row).color);
                setPreferredSize (new Dimension (this.getHeight(), this.getHeight()));
            }

            return this;
        }
    }

    /**
     * This method is used to clear information in the panel and put it into the state, as it was at the
     * beginning of the wizard.
     */
    protected void clear() {
        // Re-inserts and selects the placeholder. This runs whenever a new case is inserted.
        initializeCombo();
        clearGraph();
        computeValues();
    }

    /**
     * This method is responsible for deleting items (lines) from the graph and creating table view
     * (with the deleted lines, so empty).
     */
    protected void clearGraph() {
        if (mlg != null) {
            mlg.removeLines();
            mlg.repaint();
            graphPanel.repaint();
            rightPanel.repaint();
            createTableView (null);
        }

        // Dropping the CPT cell selection means clicking the same cell again raises a new
        // selection event and redraws the graph.
        if (nt != null) {
            int row = nt.getTable().getSelectedRow();

            if (row != -1) {
                nt.getTable().removeRowSelectionInterval (row, row);
            }
        }
    }

    protected void computeColorMapValues() {
        // Reset first so that every early return below leaves colorMapValues null, and
        // updateColormapWithNewValues then passes null to the color map.
        colorMapValues = null;

        if (!psw.isSensitivityComputed()) {
            // Sensitivity values could not be computed, so delete
            // the colormap
            return;
        }

        try {
            DiscreteChanceNode parNode = getSelectedVariableNode();
            DiscreteChanceNode hypoNode = getSelectedHypothesisNode();

            if (parNode == null || hypoNode == null) return;

            boolean allSelected = this.allStatesBox.isSelected();

            Table tab = parNode.getTable();
            // Y is the number of parent configurations. A table of 12 items for a node with 3
            // states gives Y = 4.
            int Y = tab.getSize() / parNode.getNumberOfStates();
            int XnN = parNode.getNumberOfStates();

            colorMapValues = new float[Y][XnN];

            for (int i = 0; i < Y; i++) {
                for (int j = 0; j < XnN; j++) {
                    colorMapValues[i][j] = 0;
                }
            }

            int currentState = hypoStateCombo.getSelectedIndex();
            int loopStart = currentState;
            int loopEnd = currentState + 1;

            // Min and max only apply when all states are used, which is why the radio buttons are
            // enabled only while the all-states box is checked.
            if (allSelected) {
                loopStart = 0;
                loopEnd = hypoNode.getNumberOfStates();
            }

            // with more than one state the min or max over the states is used,
            // otherwise the sensitivity value of the single state
            boolean multipleStates = loopEnd - loopStart != 1;

            // Every cell starts at 0. With several states each state's value is merged by min or
            // max into that running cell, the first state seeding the min. With a single state the += onto 0 leaves just that
            // state's value. A state whose constants cannot be fetched leaves its cell unchanged.
            for (int i = loopStart; i < loopEnd; i++) {
                for (int j = 0; j < Y; j++) {
                    for (int k = 0; k < XnN; k++) {
                        try {
                            // Same layout as graphIndex in SelectionListener: configuration j,
                            // state k. With 3 states, configuration 2, state 1 is item 7.
                            int index = (j * XnN) + k;
                            double[] constants = parNode.getSensitivityConstants (index, i);

                            if (multipleStates) {
                                if (minRadio.isSelected()) {
                                    Double colorValue = psw.computeSensitivityValue (constants, tab.getDataItem (index));
                                    colorMapValues[j][k] = (i == loopStart) ? colorValue.floatValue() : Math.min (colorMapValues[j][k], colorValue.floatValue());
                                }

                                else {
                                    Double colorValue = psw.computeSensitivityValue (constants, tab.getDataItem (index));
                                    colorMapValues[j][k] = Math.max (colorMapValues[j][k], colorValue.floatValue());
                                }
                            } else {
                                colorMapValues[j][k] += psw.computeSensitivityValue (constants, tab.getDataItem (index));
                            }
                        } catch (ExceptionGarveren ex) {
                        }
                    } // for k...
                } // for j...
            } // for i...
        } catch (ExceptionGarveren ex) {
        }
    }

    protected void updateColormapWithNewValues() {
        if (mgt instanceof CustomModeGraphicTable) {
            CustomModeGraphicTable temp = (CustomModeGraphicTable) mgt;
            temp.setData (colorMapValues);
            temp.validate();
            temp.repaint();
        }
    }

    class HypothesisComboRenderer extends DefaultListCellRenderer {
        Vector<DiscreteChanceNode> nodeList;

        public HypothesisComboRenderer (Vector<DiscreteChanceNode> nodeList) {
            super();
            this.setOpaque (true);
            this.nodeList = nodeList;
        }

        public java.awt.Component getListCellRendererComponent (
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            boolean hasEvidence = false;

            try {
                // Indices past the node list, which include the placeholder row, never get the
                // evidence mark. An index of -1 throws in get and is caught, leaving the item
                // unmarked.
                if (index <= nodeList.size() - 1) hasEvidence = nodeList.get (index).evidenceIsEntered();
            } catch (ExceptionGarveren ex) {
            } catch (Exception ex) {
            }

            if (!hasEvidence) {
                return super.getListCellRendererComponent (list, value,
                    index, isSelected, cellHasFocus);
            }

            String item = value.toString();
            // Nodes with entered evidence get a red "(e)" prefix. Selection colors are set by hand
            // here because this path bypasses the default renderer.
            setText ("<HTML><B><FONT COLOR=RED>(e) </FONT></B><FONT COLOR=BLACK>" + item + "</FONT></HTML>");
            setBackground (isSelected ? Color.red : Color.white);
            setForeground (isSelected ? Color.white : Color.black);
            return this;
        }
    }

    private void enableRadioButtons (boolean value) {
        maxRadio.setEnabled (value);
        minRadio.setEnabled (value);
    }

    public class LineSelectionListener implements ListSelectionListener {
        JTable jt;

        LineSelectionListener (JTable jt) {
            super();
            this.jt = jt;
        }

        public void valueChanged (ListSelectionEvent e2) {
            ListSelectionModel lsm = (ListSelectionModel) e2.getSource();

            if (((ListSelectionModel) e2.getSource()).isSelectionEmpty() == false && ((ListSelectionModel) e2.getSource()).getValueIsAdjusting() == false) {
                // the line below gets the selected row
                int firstRow = jt.getSelectedRow();

                if (mlg != null)
                {
                    Line select = mlg.getLine (firstRow);
                    // Bounds are rebuilt for the chosen line from its own point, then the line is
                    // highlighted. An empty selection removes the highlight.
                    addBoundsToLine (select, pointY, mlg.getLine (firstRow).getPointX());
                    mlg.selectLine (firstRow);
                }
            } else if (((ListSelectionModel) e2.getSource()).isSelectionEmpty()) {
                if (mlg.hasSelectedLine())
                    mlg.unselectLine();
            }
        }
    }

    public class UnselectListener implements MouseListener {
        JTable table;

        public UnselectListener (JTable t) {
            super();
            table = t;
        }

        public void mousePressed (MouseEvent e) {}

        public void mouseReleased (MouseEvent e) {}

        public void mouseEntered (MouseEvent e) {}

        public void mouseExited (MouseEvent e) {}

        public void mouseClicked (MouseEvent e) {
            // a double click clears the selection
            if (e.getClickCount() > 1) {
                table.clearSelection();
            }
        }
    }
}
