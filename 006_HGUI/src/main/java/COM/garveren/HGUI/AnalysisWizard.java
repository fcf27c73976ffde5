/*
 * Builds and shows a modal tabbed dialog that measures how well a compiled network's discrete
 * chance nodes fit the case data held in its domain. Cases come from a file, from a data source
 * picked in a separate wizard, from the cases the domain held on opening, or from simulation. Each
 * load calls updatePanes, which rebuilds the scores, dependencies, accuracy, sample and case tabs
 * from the domain's current cases. The domain is shared mutable state: building the accuracy table
 * and the case beliefs enters each case in turn, so the accuracy code reselects the dependencies
 * tab's case to enter it again afterwards. On opening, the domain's cases move into a CaseBank and
 * the domain is emptied, and a window listener restores them when the dialog closes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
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
 *  Dialog panel for analysing a compiled domain against a set of cases.
 */
public class AnalysisWizard extends JPanel {

        /**
         * Tab contents. updatePanes replaces every one of these except dataPane with a newly built
         * panel, and the control fields below are reassigned at the same time, so a control kept
         * from an earlier build is no longer on screen.
         */
        private JPanel scoresPane;
        private JPanel dependenciesPane;
        private JPanel accuracyPane;
        private JPanel samplePane;
        private JPanel dataPane;
        private JPanel casePane;
        /**
         * Discrete chance nodes in domain order, filled by createCasePane in step with nodeCombo,
         * so the combo's selected index is also an index into this list.
         */
        private ArrayList<COM.garveren.HAPI.DiscreteChanceNode> ddnodes;
        private String databaseName;
        private ArrayList<String> fieldNames;
        /**
         * Beliefs per case row for the node and state chosen in the case tab. While null, the next
         * ViewCaseModel recomputes them by entering every case; it is set back to null when data
         * is loaded, simulated or the chosen state changes, but not by the refresh button.
         */
        private ArrayList<java.lang.Double> casePanelBeliefs;
        private String seperator;
        /**
         * Set once displayFlatCases has built the case table, and cleared again by clearData.
         */
        protected boolean selectedFlatFile;
        /**
         * Mirrors the case tab's remove-evidence check box; displayFlatCases passes it to
         * ViewCaseModel, where it lets beliefs replace recorded values in the chosen node's
         * column.
         */
        boolean removeEvidence = false;
        /**
         * Colour threshold for the case table: CaseColorTableCellRenderer shades a belief cell
         * only when its value is at least the spinner's value.
         */
        private JSpinner spinner;
        private JButton refreshButton;
        private JButton extraDataButton;
        private JCheckBox removeCheckBox;
        /**
         * The open raw-data viewer, or null; kept so refreshMoreDataTable and removeViewer can
         * close it.
         */
        private DataViewer viewer;
        /**
         * Source of the extra data shown in the viewer. Only showData sets it, and only for a
         * non-empty stream; removeViewer drops it, and the extra-data button is enabled only while
         * it is held.
         */
        private StreamData streamData;

        private GarverenProjectFrame projectFrame;
        /**
         * Modal dialog holding this panel; disposing it makes CloseListener restore the domain.
         */
        private JDialog wizardWindow;

        private Domain domain;

        /**
         * File last chosen with the select-file button; clearData sets it back to null.
         */
        private File dataFile = null;

        private JLabel dataFileLabel;
        private JLabel databaseNumberOfCasesLabel;
        private JLabel databaseFileLabel;
        private JLabel nodeLabel;
        private JLabel stateLabel;
        private JButton clearData;
        private JButton clearButton;
        private JTabbedPane tabbedPane;
        /**
         * Dependency graph view created once in the constructor and placed in every rebuilt
         * dependencies pane, so its links, selection and zoom survive updatePanes.
         */
        private AnalyzeNetworkPanel networkPanel;
        private JButton zoomIn;
        private JButton zoomOut;
        private JButton zoomFit;
        private JButton stretchScaleButton;
        private JButton compressScaleButton;
        private JLabel depStatusLabel;
        /**
         * Mutual-information threshold slider; null until the first dependencies pane is built,
         * which readSlider checks before using it.
         */
        private AnalyzeSlider slider = null;
        /**
         * True when the graph shows a link for every pair of discrete nodes instead of the
         * network's own links; kept across rebuilds so the check box is recreated in the same
         * state.
         */
        private boolean showingCompleteGraph = false;
        private JScrollPane accuracyScroller;
        private JComboBox accuracySelect;
        private JComboBox stateCombo;
        private GarverenComboBox nodeCombo;
        private JComboBox caseSelect;
        private JComboBox sampleCaseSelect;
        private JScrollPane accuracyReportPane;
        private JSplitPane accuracyReportAndROCPanel;
        /**
         * Holds the cases the domain had on opening after an entry made at index 0; the case
         * combos enter that index-0 entry, and CloseListener copies the rest back into the domain.
         */
        private CaseBank caseBank;

        /**
         * Items for both case combos: two fixed entries, then each case number as a string, so an
         * item's index is its case number plus two.
         */
        private String[] depCases;
        private JScrollPane viewDataPane;
        private JScrollPane viewCasePane;
        private JLabel dataNumberOfCasesLabel;
        /**
         * These three fields and the two radio buttons are read by createSamplePane before it
         * replaces them, so a rebuild keeps what the user typed and chose.
         */
        private NumberField numOfCases = null;
        private NumberField percentMissingValues = null;
        private NumberField ruleSize = null;
        private JRadioButton mar = null;
        private JRadioButton mcar = null;
        private JLabel sampleStatus;
        private GarverenGUIFrame guiFrame;
        /**
         * Discrete chance nodes in domain order, indexed in step with the accuracy combo's items.
         */
        private COM.garveren.HAPI.Node[] dccApiNodes;
        private AnalysisWizard aw;
        private MultipleLineGraph ROCCurve = null;
        /**
         * Cutoff carried from the ROC slider into each new AccuracyModel; it stays 0.5 until the
         * slider picks a curve point.
         */
        private java.lang.Double ROCThreshold = 0.5;

        /**
         *  The constructor.
         */
        public AnalysisWizard(GarverenProjectFrame projectFrame, GarverenGUIFrame guiFrame) {
                // A single grid cell, so the inner panel fills the whole dialog.
                super(new GridLayout(1, 1));
                this.projectFrame = projectFrame;
                this.guiFrame = guiFrame;
                aw = this;
                streamData = null;
                try {
                        // Each check below shows a message and returns before the dialog is
                        // created, so the wizard never appears; it needs run mode and a compiled
                        // domain from the belief bar panel.
                        if (!this.projectFrame.runMode ||
                            this.projectFrame.getBeliefBarPanel().getDomain() == null ||
                            !this.projectFrame.getBeliefBarPanel().getDomain().isCompiled()) {
                                JOptionPane.showMessageDialog(
                                        this.projectFrame,
                                        GarverenGUIConstants.get("AW_Dialog_domain_error"));
                                return;                                                         //no project open (or not in run mode)
                        }

                        domain = this.projectFrame.getBeliefBarPanel().getDomain();
                        // A compressed domain is refused as well.
                        if (this.projectFrame.getBeliefBarPanel().getDomain().isCompressed()) {
                                JOptionPane.showMessageDialog(
                                        this.projectFrame,
                                        GarverenGUIConstants.get("AW_Dialog_domain_compressed_error"));
                                return;
                        }

                        NodeList nl = domain.getNodes();
                        // The first loop only learns whether any discrete chance node exists. For
                        // a class, the second loop then reuses the same flag to refuse a domain
                        // holding any continuous chance, decision or utility node.
                        boolean noDccNodes = true;
                        for (COM.garveren.HAPI.Node node: nl) {
                                if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                        noDccNodes = false;
                                        break;
                                }
                        }
                        if (!noDccNodes && this.projectFrame.getClassInfo().isClass()) {
                                for (COM.garveren.HAPI.Node node: nl) {
                                        if (node instanceof COM.garveren.HAPI.ContinuousChanceNode ||
                                            node instanceof COM.garveren.HAPI.DiscreteDecisionNode ||
                                            node instanceof COM.garveren.HAPI.UtilityNode) {

                                                noDccNodes = true;
                                                break;
                                        }
                                }
                        }

                        if (noDccNodes) {
                                JOptionPane.showMessageDialog(
                                        this.projectFrame,
                                        GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
                                return;                                                         //no discrete chance nodes
                        }

                        // The domain's own cases are moved aside: the bank makes a new entry at
                        // index 0 and then copies the domain's cases, and the domain is emptied so
                        // only data loaded in the wizard is analysed. CloseListener reverses this.
                        caseBank = new CaseBank(domain);
                        caseBank.newCase();
                        caseBank.copyCasesFromDomain();
                        domain.setNumberOfCases(0);

                        //Dependencies-pane
                        MouseListener clickListener = new MouseListener() {
                                public void mouseClicked(MouseEvent me) {
                                }

                                public void mouseEntered(MouseEvent me) {
                                }

                                public void mouseExited(MouseEvent me) {
                                }

                                public void mouseReleased(MouseEvent me) {
                                }

                                public void mousePressed(MouseEvent me) {
                                        Link link = networkPanel.whichLink(me.getPoint());
                                        if (link != null) {
                                                networkPanel.deselectLinks();
                                                link.select();
                                                networkPanel.selectedLinks.add(link);
                                                if (link.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode &&
                                                    link.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode)
                                                depStatusLabel.setText("I("+link.parent.getName()+", "+link.child.getName()+"|e) = "+formatDouble(link.getStrength()));
                                                else
                                                        depStatusLabel.setText(" ");
                                        } else {
                                                networkPanel.deselectLinks();
                                                depStatusLabel.setText(" ");
                                        }
                                        networkPanel.repaint();
                                }
                        };
                        // Dragging does nothing in this view; an empty listener is passed because
                        // the panel constructor takes one.
                        MouseMotionListener dragListener = new MouseMotionListener() {
                                public void mouseDragged(MouseEvent me) {
                                }

                                public void mouseMoved(MouseEvent me) {
                                }
                        };
                        networkPanel = new AnalyzeNetworkPanel(domain, projectFrame, clickListener, dragListener);
                        // Entering bank entry 0 before computing strengths makes the first graph
                        // reflect that entry's evidence.
                        caseBank.enterCase(0);
                        configureLinkStrengths(false);
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
                // Creation order matters: the dependencies pane makes caseSelect and
                // sampleCaseSelect, which the accuracy pane reselects and the sample pane places,
                // and the case pane makes the labels and buttons that later loads and clearData
                // update.
                tabbedPane = new JTabbedPane();
                //Data-pane
                createDataPane();
                //Scores-pane
                createScoresPane();
                // The dependencies pane    
                createDependenciesPane();
                //Accuracy pane
                createAccuracyPane();
                //Sample pane
                createSamplePane();
                selectedFlatFile = false;
                createCasePane();

                //add tabs
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_scores"), scoresPane);
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), dependenciesPane);
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_accuracy"), accuracyPane);
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_sample"), samplePane);
                tabbedPane.addTab(GarverenGUIConstants.get("AW_Case_title"), casePane);

                JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                JButton cancelButton = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
                cancelButton.addActionListener(
                        new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        // Disposing the dialog fires windowClosed, where
                                        // CloseListener puts the domain's evidence and cases back.
                                        wizardWindow.dispose();
                                }
                        }
                        );
                buttonPane.add(cancelButton);

                JPanel aw = new JPanel(new BorderLayout());
                aw.add(tabbedPane, BorderLayout.CENTER);
                aw.add(buttonPane, BorderLayout.SOUTH);
                add(aw);

                // Modal, so setVisible(true) at the end blocks and the constructor returns only
                // after the dialog has closed.
                wizardWindow = new JDialog(Garveren.mainFrame,
                                           GarverenGUIConstants.get("AW_Title"),
                                           true);
                wizardWindow.getContentPane().add(this);
                wizardWindow.pack();
                // Centres the dialog on the main frame: x = frame x + frame width / 2 - dialog
                // width / 2; e.g. a frame at 100 that is 1000 wide and a 600-wide dialog give x =
                // 100 + 500 - 300 = 300. The same is done for y.
                wizardWindow.setLocation(
                        Garveren.mainFrame.getX() +
                        (Garveren.mainFrame.getWidth() / 2 -
                         wizardWindow.getPreferredSize().width / 2),
                        Garveren.mainFrame.getY() +
                        (Garveren.mainFrame.getHeight() / 2 -
                         wizardWindow.getPreferredSize().height / 2));
                wizardWindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // The listener keeps the domain to restore; the network panel argument is only
                // stored.
                wizardWindow.addWindowListener(new CloseListener(domain, this.projectFrame.getNetworkPanel()));
                wizardWindow.setVisible(true);
        }

        /**
         * Replaces the scores, dependencies, accuracy, sample and case tabs with freshly built
         * panes at their old tab positions, found by title, so each reflects the domain's current
         * cases; the data tab is kept. The order matches the constructor's because the accuracy
         * and sample panes use combos that createDependenciesPane has just made.
         */
        private void updatePanes() {
                int index = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_scores"));
                tabbedPane.remove(index);
                createScoresPane();
                tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_scores"), null, scoresPane, null, index);

                index = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"));
                tabbedPane.remove(index);
                createDependenciesPane();
                tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), null, dependenciesPane, null, index);

                index = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_accuracy"));
                tabbedPane.remove(index);
                createAccuracyPane();
                tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_accuracy"), null, accuracyPane, null, index);

                index = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample"));
                tabbedPane.remove(index);
                createSamplePane();
                tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_sample"), null, samplePane, null, index);

                index = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Case_title"));
                tabbedPane.remove(index);
                createCasePane();
                tabbedPane.insertTab(GarverenGUIConstants.get("AW_Case_title"), null, casePane, null, index);
        }

        /**
         * Builds the simulation tab: fields for the number of cases, percent of missing values and
         * rule size, a choice between the MAR and MCAR formats, and a simulate button. Earlier
         * texts and the format choice are carried over from the controls being replaced, and the
         * case combo shown here is the one made by createDependenciesPane, so that pane must exist
         * first.
         */
        public void createSamplePane() {
                int numNodes = 0;
                try {
                        numNodes = domain.getNodes().size();
                } catch (ExceptionGarveren e) {
                        new GarverenGUIError(e);
                }

                samplePane = new TitledPanel(GarverenGUIConstants.get("AW_Sample_title"));
                samplePane.setLayout(new BorderLayout());
                // Defaults apply only on the first build; e.g. with 25 nodes the rule size starts
                // at (25 - 1) / 10 = 2 by integer division.
                String numCases = numOfCases != null ? numOfCases.getText() : "10000";
                String missing = percentMissingValues != null ? percentMissingValues.getText() : "5";
                String otherMissing = "";
                String rule = ruleSize != null ? ruleSize.getText() : ""+(numNodes-1)/10;

                // Each field refuses keystrokes that give a value above its maximum; the rule size
                // may not exceed the number of nodes minus one.
                numOfCases = new NumberField(10000000);
                numOfCases.setText(numCases);
                percentMissingValues = new NumberField(100);
                percentMissingValues.setText(missing);
                ruleSize = new NumberField(numNodes-1);
                ruleSize.setText(rule);
                ruleSize.setEnabled(false);
                JPanel north = new JPanel(new GridLayout(3,2));
                north.add(new JLabel(GarverenGUIConstants.get("AW_Sample_number_of_cases")));
                north.add(numOfCases);
                north.add(new JLabel(GarverenGUIConstants.get("AW_Sample_percent_missing_values")));
                north.add(percentMissingValues);
                north.add(new JLabel(GarverenGUIConstants.get("AW_Sample_rule_size")));
                north.add(ruleSize);

                JPanel radioPanel = new TitledPanel(GarverenGUIConstants.get("AW_Sample_rule_format"));
                radioPanel.setLayout(new GridLayout(2, 1));
                ButtonGroup group = new ButtonGroup();
                // The MAR choice is read from the old button before it is replaced; with no old
                // button MCAR is selected.
                boolean marSelected = mar != null ? mar.isSelected() : false;
                mar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MAR"));
                // Rule size is used only by the MAR simulation, so its field follows this choice:
                // enabled for MAR, disabled for MCAR.
                mar.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        ruleSize.setEnabled(true);
                                }
                        });
                mcar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MCAR"));
                mcar.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        ruleSize.setEnabled(false);
                                }
                        });
                mcar.setSelected(!marSelected);
                mar.setSelected(marSelected);
                ruleSize.setEnabled(marSelected);
                group.add(mcar);
                group.add(mar);
                radioPanel.add(mar);
                radioPanel.add(mcar);

                JButton simButton = new JButton(GarverenGUIConstants.get("AW_Sample_simulate"));
                simButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                // Zero or fewer cases stops here with a status
                                                // message and nothing is simulated.
                                                int n = (int)numOfCases.getNumber();
                                                if(n <= 0) {
                                                        sampleStatus.setText(GarverenGUIConstants.get("str_no_cases_added"));
                                                        return;
                                                }

                                                // The case count before simulating is the first new
                                                // case number in the message; e.g. 100 cases before
                                                // and 50 simulated report cases 100 to 149.
                                                int curCase = domain.getNumberOfCases();
                                                if(mar.isSelected()) {
                                                        // Both simulations get the domain, the number of
                                                        // cases and the missing percentage; only MAR also
                                                        // gets the rule size.
                                                        GarverenGUIUtils.simulateMAR(domain, null,
                                                                                          (int)numOfCases.getNumber(),
                                                                                          (int)percentMissingValues.getNumber(),
                                                                                          (int)ruleSize.getNumber(),
                                                                                          false);
                                                } else {
                                                        GarverenGUIUtils.simulateMCAR(domain, null,
                                                                                          (int)numOfCases.getNumber(),
                                                                                          (int)percentMissingValues.getNumber(),
                                                                                          false);
                                                }

                                                String messg = GarverenGUIConstants.get("str_simulated_ARG0_cases_added_case_ARG1_to_ARG2",
                                                                                                                         new String[]{""+numOfCases.getNumber(), ""+curCase, ""+(domain.getNumberOfCases()-1)});

                                                // updatePanes replaces sampleCaseSelect, so the
                                                // selected index is saved first and restored on the
                                                // new combo at the end.
                                                int currentSelection = sampleCaseSelect.getSelectedIndex();
                                                updatePanes();
                                                sampleStatus.setText(messg);
                                                clearData.setEnabled(true);
                                                addInfo(GarverenGUIConstants.get("AW_Data_file")+GarverenGUIConstants.get("AW_Data_using_simulated"),
                                                        GarverenGUIConstants.get("AW_Data_number_of_cases")+domain.getNumberOfCases());

                                                // The data tab's plain table is rebuilt only when
                                                // the domain holds cases.
                                                if (domain.getNumberOfCases() > 0) {
                                                        JTable viewTable = new JTable(new AnalysisWizard.ViewCaseModel(domain)) {
                                                                        public boolean isCellEditable(int row, int col) {
                                                                                return false;
                                                                        }
                                                                };
                                                        viewTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                                        viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                                        initColumnSizes(viewTable);
                                                        viewDataPane.setViewportView(viewTable);
                                                }
                                                // Dropping the cached beliefs makes displayFlatCases
                                                // compute them for the new cases; removeViewer
                                                // closes any raw-data viewer and discards its
                                                // stream.
                                                casePanelBeliefs = null;
                                                removeViewer();
                                                displayFlatCases();
                                                // Brings the user back to the rebuilt sample tab.
                                                tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample")));
                                                // When the restored index differs from caseSelect's,
                                                // the combo's listener moves caseSelect too, and
                                                // that enters the case again.
                                                sampleCaseSelect.setSelectedIndex(currentSelection);
                                        } catch (ExceptionGarveren eh) {
                                                new GarverenGUIError(eh);
                                        }
                                }
                        });

                JPanel centerPanel = new JPanel(new BorderLayout());
                centerPanel.add(north, BorderLayout.WEST);
                centerPanel.add(radioPanel, BorderLayout.CENTER);
                JPanel sampleCasePanel = new JPanel(new BorderLayout());
                sampleCasePanel.add(new JLabel(GarverenGUIConstants.get("AW_Sample_based_on_case")), BorderLayout.WEST);
                sampleCasePanel.add(sampleCaseSelect, BorderLayout.EAST);
                sampleStatus = new JLabel("   ");

                JPanel southPanel = new JPanel(new BorderLayout());
                southPanel.add(sampleStatus, BorderLayout.WEST);
                southPanel.add(simButton, BorderLayout.EAST);

                centerPanel.add(sampleCasePanel, BorderLayout.SOUTH);
                samplePane.add(centerPanel, BorderLayout.NORTH);
                samplePane.add(southPanel, BorderLayout.SOUTH);
        }

        /**
         * Right-aligned ten-column field for whole numbers up to maxValue. After each key release
         * the text is parsed; text that fails to parse or exceeds the maximum is replaced by the
         * last accepted value. E.g. with maximum 100, typing 1, 5 and 0 leaves 15, because 150 is
         * refused.
         */
        private class NumberField extends PastingTextField {
                long maxValue;
                /**
                 * Last value accepted on a key release; it starts at 0 and setText does not change
                 * it, so a refused first keystroke shows 0.
                 */
                long oldValue;

                public NumberField(long maxValue) {
                        super(10);
                        this.maxValue = maxValue;
                        setHorizontalAlignment(JTextField.RIGHT);
                        addKeyListener(new KeyAdapter() {
                                        public void keyReleased(KeyEvent ke) {
                                                long newValue = 0;
                                                try {
                                                        newValue = Long.parseLong(getText());
                                                        if (newValue > maxValue) {
                                                                throw (new NumberFormatException());
                                                        } else if (true) {
                                                                oldValue = newValue;
                                                        }
                                                } catch (NumberFormatException nfe) {
                                                        setText(""+oldValue);
                                                }
                                        }
                                });
                }

                /**
                 * Parses the current text, so empty or non-numeric text throws
                 * NumberFormatException to the caller.
                 */
                public long getNumber() {
                        long result = 0L;
                        long n = Long.parseLong(getText());
                        result = n;
                        return result;
                }
        }

        /**
         *  Rebuilds the links of the dependency graph and sets the strength
         *  of each link to the mutual information of its end nodes.
         */
        protected void configureLinkStrengths(boolean showCompleteGraph) {
                // Stored so the check box and the case combo rebuild the same kind of graph.
                showingCompleteGraph = showCompleteGraph;
                LinkedList llist = networkPanel.linkList;
                // Selection and links are cleared together so no selected link outlives the list.
                networkPanel.selectedLinks.clear();
                llist.clear();
                try {
                        // Propagating first makes each mutual information reflect the evidence now
                        // entered.
                        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                        // Original graph: one directed link for each parent-child edge among the
                        // home network's nodes.
                        if (!showCompleteGraph)
                                for (COM.garveren.HAPI.Node parent: networkPanel.getHome().getNodes())
                                        for (COM.garveren.HAPI.Node child: parent.getChildren()) {
                                                llist.add(new Link(networkPanel.getNode(parent),
                                                                  networkPanel.getNode(child),
                                                                  networkPanel.scaleFactor));
                                        }
                        else {
                                // Complete graph: every unordered pair of discrete chance nodes
                                // gets one undirected link, n(n-1)/2 in all; e.g. 5 nodes give 10
                                // links.
                                ArrayList<Node> dccs = new ArrayList<Node>();
                                for (Node node: networkPanel.nodeList) {
                                        if (node instanceof DiscreteChanceNode) {
                                                dccs.add(node);
                                        }
                                }
                                int n = dccs.size();
                                for(int i=0; i<n-1; i++) {
                                        for(int j=i+1; j<n; j++) {
                                                Link link = new Link((Node)dccs.get(i),
                                                                             (Node)dccs.get(j),
                                                                             networkPanel.getScaleFactor());
                                                link.isDirected(false);
                                                llist.add(link);
                                        }
                                }
                        }
                        // A link with an end that is not a discrete chance node fails the cast; it
                        // gets the smallest positive double as strength and is drawn red.
                        for (Link link: (LinkedList<Link>)llist) {
                                try {
                                        link.setStrength(((COM.garveren.HAPI.DiscreteChanceNode)link.parent.getAPINode()).getMutualInformation((COM.garveren.HAPI.DiscreteChanceNode)link.child.getAPINode()));
                                } catch (ClassCastException cce) {
                                        link.setStrength(java.lang.Double.MIN_VALUE);
                                        link.color = Color.red;
                                }
                        }
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
                networkPanel.repaint();
        }

        /**
         * Returns the text for state i of a discrete node: its label when the node's
         * HR_Node_states attribute is "labels" ignoring case and surrounding spaces, or the node
         * is boolean or labelled; for an interval node the bounds of states i and i+1 joined by "
         * - ", e.g. the bounds 10 and 20 for the second state of an interval node with bounds 0,
         * 10, 20; otherwise the numbered node's value. Bounds and values pass through printInf.
         */
        public String getDisplayName(COM.garveren.HAPI.Node n, int i) throws ExceptionGarveren{
                String s = "";
                boolean stateRename = false;
                String params = n.getAttribute("HR_Node_states");
                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                   n instanceof BooleanDCNode || n instanceof LabelledDCNode)
                        stateRename = true;

                if (stateRename)
                        s = ((COM.garveren.HAPI.DiscreteChanceNode)n).getStateLabel(i);
                else if (n instanceof IntervalDCNode)
                        s = ""+GarverenGUIUtils.printInf(((IntervalDCNode)n).getStateValue(i))+" - "+GarverenGUIUtils.printInf(((IntervalDCNode)n).getStateValue(i+1));
                else
                        s = ""+GarverenGUIUtils.printInf(((NumberedDCNode)n).getStateValue(i))+"";
                return s;
        }

        /**
         * Builds the case tab: combos choosing a discrete node and one of its states, a
         * remove-evidence check box, the colour threshold spinner with a refresh button, and the
         * case table pane with extra-data and clear buttons. Choosing a state or pressing refresh
         * rebuilds the case table through showCases.
         */
        private void createCasePane() {
                // Refilled in step with nodeCombo below, so both share indexes.
                ddnodes = new ArrayList<COM.garveren.HAPI.DiscreteChanceNode>();
                casePane = new TitledPanel(GarverenGUIConstants.get("AW_Case_title"));
                casePane.setLayout(new BorderLayout());

                // The check box is recreated unticked, so the flag is reset to match it.
                removeEvidence = false;

                JPanel north = new JPanel(new BorderLayout());

                JPanel comboPanel = new JPanel(new BorderLayout());
                nodeLabel = new JLabel(GarverenGUIConstants.get("AW_Data_Variable"));
                nodeCombo = new GarverenComboBox();
                stateLabel = new JLabel(GarverenGUIConstants.get("AW_Data_State"));
                stateLabel.setPreferredSize(nodeLabel.getPreferredSize());
                stateCombo = new JComboBox();

                try {
                        for (COM.garveren.HAPI.Node n: domain.getNodes())
                                if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                        nodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));
                                        ddnodes.add((COM.garveren.HAPI.DiscreteChanceNode)n);
                                }
                        // removeAllItems fires a deselection that the SELECTED test ignores;
                        // adding the first state then selects it, which fires the state combo's
                        // listener, so choosing a node drops the cached beliefs and rebuilds the
                        // case table for it.
                        nodeCombo.addItemListener(new ItemListener() {
                                                public void itemStateChanged(ItemEvent event) {
                                                        if (event.getStateChange() == ItemEvent.SELECTED) {
                                                                try {
                                                                        int i = nodeCombo.getSelectedIndex();
                                                                        COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)ddnodes.get(i);
                                                                        stateCombo.removeAllItems();
                                                                        for (int j=0, n=dcn.getNumberOfStates(); j<n; j++)
                                                                                stateCombo.addItem(getDisplayName(dcn, j));
                                                                } catch (ExceptionGarveren eh) {
                                                                }
                                                        }
                                                }
                                        }
                                );

                        // Only the width is fixed, at 250 pixels; the height stays the combo's
                        // own.
                        Dimension d = nodeCombo.getPreferredSize();
                        d.setSize(250, d.height);

                        nodeCombo.setPreferredSize(d);
                        comboPanel.add(nodeLabel, BorderLayout.WEST);
                        comboPanel.add(nodeCombo, BorderLayout.CENTER);

                        JPanel dummyPanel = new JPanel(new BorderLayout());

                        // The first node added is the selected one. Its states are added before
                        // the state combo's listener exists, so building the pane does not rebuild
                        // the case table.
                        int selectedIndex = nodeCombo.getSelectedIndex();

                        COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)ddnodes.get(selectedIndex);
                        for (int i=0, n=dcn.getNumberOfStates(); i<n; i++) {
                                boolean stateRename = false;
                                String params = dcn.getAttribute("HR_Node_states");
                                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                                   dcn instanceof BooleanDCNode || dcn instanceof LabelledDCNode)
                                        stateRename = true;

                                if (stateRename)
                                        stateCombo.addItem(dcn.getStateLabel(i));
                                else if (dcn instanceof IntervalDCNode)
                                        stateCombo.addItem(""+((IntervalDCNode)dcn).getStateValue(i)+" - "+((IntervalDCNode)dcn).getStateValue(i+1));
                                else
                                        stateCombo.addItem(((NumberedDCNode)dcn).getStateValue(i));
                        }

                        stateCombo.addItemListener(new ItemListener() {
                                        public void itemStateChanged(ItemEvent event) {
                                                if (event.getStateChange() == ItemEvent.SELECTED) {
                                                        // The cached beliefs belong to the previous state,
                                                        // so they are dropped before the table is rebuilt
                                                        // and any open viewer is reopened.
                                                        casePanelBeliefs = null;
                                                        showCases();
                                                        refreshMoreDataTable();
                                                }
                                        }
                                }
                                );

                        JPanel statePanel = new JPanel(new BorderLayout());
                        statePanel.add(stateLabel, BorderLayout.WEST);
                        statePanel.add(stateCombo, BorderLayout.CENTER);

                        JPanel comboPanels = new JPanel(new GridLayout(2,1));
                        comboPanels.add(comboPanel);
                        comboPanels.add(statePanel);

                        // The flag takes effect on the next rebuild, through refresh or a change
                        // of state.
                        removeCheckBox = new JCheckBox(GarverenGUIConstants.get("AW_Remove_Evidence"), false);
                        removeCheckBox.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Remove_Evidence"));
                        removeCheckBox.addItemListener(new ItemListener() {
                                        public void itemStateChanged(ItemEvent event) {
                                                removeEvidence = removeCheckBox.isSelected();
                                        }
                                });

                        JPanel removeEvidencePanel = new JPanel(new BorderLayout());
                        JPanel reallyRemoveEvidencePanel = new JPanel(new BorderLayout());
                        reallyRemoveEvidencePanel.add(removeCheckBox, BorderLayout.WEST);
                        removeEvidencePanel.add(reallyRemoveEvidencePanel, BorderLayout.NORTH);

                        // Threshold from 0 to 1 in steps of 0.05, starting at 0.5.
                        spinner = new JSpinner(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.05));
                        JLabel thresholdLabel = new JLabel(GarverenGUIConstants.get("AW_Color_Threshold")+"  ");
                        refreshButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/initialize.gif")));
                        // The spinner takes the icon button's preferred size so the two line up.
                        spinner.setPreferredSize(refreshButton.getPreferredSize());
                        // Refresh keeps the cached beliefs, so it redraws with the current
                        // threshold and check box without entering the cases again.
                        refreshButton.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent ae) {
                                                showCases();
                                                refreshMoreDataTable();
                                        }
                                });
                        refreshButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Refresh"));

                        JPanel spinnerAlignmentPanelLayer1 = new JPanel(new BorderLayout(5, 5));
                        JPanel spinnerAlignmentPanelLayer2 = new JPanel(new BorderLayout(5, 5));
                        JPanel spinnerPanel = new JPanel(new BorderLayout(5, 5));
                        spinnerPanel.add(spinner, BorderLayout.CENTER);
                        spinnerPanel.add(thresholdLabel, BorderLayout.WEST);
                        spinnerPanel.add(refreshButton, BorderLayout.EAST);
                        spinnerAlignmentPanelLayer2.add(spinnerPanel, BorderLayout.NORTH);
                        spinnerAlignmentPanelLayer1.add(spinnerAlignmentPanelLayer2, BorderLayout.EAST);

                        JPanel buttonPanels = new JPanel(new GridLayout(2,1));
                        buttonPanels.add(removeEvidencePanel);
                        buttonPanels.add(spinnerAlignmentPanelLayer1);

                        north.add(comboPanels, BorderLayout.WEST);
                        north.add(buttonPanels, BorderLayout.EAST);
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh.getMessage());
                }

                databaseFileLabel = new JLabel("---");
                databaseNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases")+"0", JLabel.RIGHT);

                JPanel northPanel = new JPanel(new GridLayout(1, 2));
                northPanel.add(databaseFileLabel);
                northPanel.add(databaseNumberOfCasesLabel);

                viewCasePane = new JScrollPane();
                viewCasePane.setPreferredSize(new Dimension(450, 300));

                JButton databaseConnectButton = new JButton(GarverenGUIConstants.get("AW_Data_Connect"));
                extraDataButton = new JButton(GarverenGUIConstants.get("AW_Extra_Data"));
                extraDataButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Extra_Data"));
                extraDataButton.addActionListener(new MoreDataListener());
                // Extra data is offered only while a stream from showData is held.
                extraDataButton.setEnabled((streamData != null) ? true : false);
                clearButton = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
                clearButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
                // clearData rebuilds the tabs, so the case tab is selected again afterwards.
                clearButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        clearData();
                                        tabbedPane.setSelectedIndex(tabbedPane.indexOfTab
                                                                    (GarverenGUIConstants.get("AW_Case_title")));
                                }
                        });
                // Enabled once displayFlatCases has built a table.
                clearButton.setEnabled(false);
                JButton selectDatabaseButton = new JButton(GarverenGUIConstants.get("AW_Data_select_file"));

                JPanel viewCaseButtonsPanel = new JPanel(new GridLayout(1, 3));
                viewCaseButtonsPanel.add(new JLabel("                         "));
                viewCaseButtonsPanel.add(new JLabel("                         "));
                viewCaseButtonsPanel.add(extraDataButton);
                viewCaseButtonsPanel.add(clearButton);

                JPanel mCasePane = new JPanel();
                mCasePane.setLayout(new BorderLayout());
                mCasePane.add(northPanel, BorderLayout.NORTH);
                mCasePane.add(viewCasePane, BorderLayout.CENTER);
                mCasePane.add(viewCaseButtonsPanel, BorderLayout.SOUTH);

                casePane.add(north,
                             BorderLayout.NORTH);
                casePane.add(mCasePane,
                             BorderLayout.CENTER);
        }

        /**
         * True when the node chosen in nodeCombo has caseNode as its name, label or display name, ignoring case for name and label.
         * The renderer uses it to colour only that node's column.
         */
        private boolean isSelected(String caseNode) {
                try {
                        int index = nodeCombo.getSelectedIndex();
                        COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)ddnodes.get(index);
                        String name = dcn.getName();
                        // The chosen node's name is compared exactly and ignoring case, then its
                        // label the same way, and last the text from getNodeName; that last test
                        // matters when the label style is "2", where a header such as "Age (A1)"
                        // matches neither the label nor the name.
                        boolean selected = name.equals(caseNode) || name.toLowerCase().equals(caseNode.toLowerCase()) || name.toLowerCase() == caseNode.toLowerCase();

                        selected = selected || dcn.getLabel() == caseNode || dcn.getLabel().equals(caseNode) || dcn.getLabel().toLowerCase().equals(caseNode.toLowerCase()) || dcn.getLabel().toLowerCase() == caseNode.toLowerCase();
                        selected = selected || getNodeName(dcn).equals(caseNode);
                        return selected;
                } catch (ExceptionGarveren eh) {
                        return false;
                }
        }

        /**
         * Builds the data tab: a header with file and case count, a read-only view of the loaded
         * cases, and buttons to load a file, open the data-source wizard, reuse the cases the
         * domain held on opening, or clear. Each load from here rebuilds the panes, updates the
         * labels, recomputes link strengths, shows the plain table, drops cached beliefs, closes
         * the viewer and rebuilds the case table.
         */
        private void createDataPane() {
                dataPane = new TitledPanel(GarverenGUIConstants.get("AW_Data_title"));
                dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file")+"---");
                dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases")+"0", JLabel.RIGHT);

                JPanel northPanel = new JPanel(new GridLayout(1, 2));
                northPanel.add(dataFileLabel);
                northPanel.add(dataNumberOfCasesLabel);

                viewDataPane = new JScrollPane();
                viewDataPane.setPreferredSize(new Dimension(450, 300));

                JPanel buttonPanel = new JPanel(new GridLayout(1, 4));
                JButton selectFileButton = new JButton(GarverenGUIConstants.get("AW_Data_select_file"));
                selectFileButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Select_File"));
                selectFileButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        GarverenFileLoader fileChooser = new GarverenFileLoader
                                                (1,
                                                 Garveren.mainFrame.getMostRecentDataFile(),
                                                 0);
                                        // The chooser starts from the most recently used data
                                        // file.
                                        fileChooser.setLocation(100,100);

                                        int result = fileChooser.showDialog(wizardWindow);
                                        // Cancelling leaves the loaded data unchanged.
                                        if (result == JFileChooser.APPROVE_OPTION) {
                                                dataFile = fileChooser.getSelectedFile();
                                        } else {
                                                return;
                                        }

                                        try {
                                                // The domain's cases are emptied first, so what
                                                // follows works on the cases parsed from this file.
                                                domain.setNumberOfCases(0);
                                                // Each parse error is reported with the line number
                                                // and text handed to the listener.
                                                domain.parseCases(dataFile.getPath(), new ParseListener() {
                                                                public void parseError(int line, String lb) {
                                                                        new GarverenGUIError(GarverenGUIConstants.get
                                                                                          ("str_error_in_data_file_line_ARG0_lb_ARG1",
                                                                                           new String[]{""+line, lb}));
                                                                }
                                                        });
                                                // The AIC is computed only for its exceptions: an
                                                // inconsistent set of cases throws here, before any
                                                // pane is rebuilt, and the handler below shows a
                                                // message and clears the data.
                                                domain.getAIC();

                                                clearData.setEnabled(true);

                                                updatePanes();
                                                addInfo(GarverenGUIConstants.get("AW_Data_file")+dataFile.getName(),
                                                        GarverenGUIConstants.get("AW_Data_number_of_cases")+domain.getNumberOfCases());
                                                configureLinkStrengths(false);
                                                if (domain.getNumberOfCases() > 0) {
                                                        JTable viewTable = new JTable(new AnalysisWizard.ViewCaseModel(domain)) {
                                                                        public boolean isCellEditable(int row, int col) {
                                                                                return false;
                                                                        }
                                                                };
                                                        viewTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                                        viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                                        initColumnSizes(viewTable);
                                                        viewDataPane.setViewportView(viewTable);
                                                        casePanelBeliefs = null;
                                                        removeViewer();
                                                        displayFlatCases();
                                                }

                                        }
                                        catch (ExceptionInconsistencyOrUnderflow eiou) {
                                                JOptionPane.showMessageDialog(wizardWindow,
                                                                              GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases"));
                                                clearData();
                                        }
                                        catch (ExceptionParse eie) {
                                                clearData();
                                        }
                                        catch (ExceptionGarveren eh) {
                                                clearData();
                                        }
                                }
                        });
                JButton databaseButton = new JButton(GarverenGUIConstants.get("AW_Data_database"));
                databaseButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Load_Cases"));

                databaseButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        // The data-source wizard reports its result through
                                        // DomainCasesListener, which calls showData.
                                        LearningWizard dataSelectDialog = new LearningWizard(wizardWindow,
                                                                                             guiFrame.preferences,
                                                                                             domain,
                                                                                             new DomainCasesListener());
                                        dataSelectDialog.setLocation(100, 100);
                                        dataSelectDialog.setVisible(true);
                                }
                        }
                        );

                JButton currentButton = new JButton(GarverenGUIConstants.get("AW_Data_current"));
                currentButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                domain.setNumberOfCases(0);
                                                // Copies the bank's entries from index 1 on back
                                                // into the emptied domain; the index-0 entry made in
                                                // the constructor is not copied.
                                                caseBank.copyCasesToDomain(1, caseBank.getNumberOfCases()-1);
                                                clearData.setEnabled(true);

                                                updatePanes();
                                                addInfo(GarverenGUIConstants.get("AW_Data_file")+GarverenGUIConstants.get("AW_Data_using_network"),
                                                        GarverenGUIConstants.get("AW_Data_number_of_cases")+domain.getNumberOfCases());
                                                configureLinkStrengths(false);
                                                if (domain.getNumberOfCases() > 0) {
                                                        JTable viewTable = new JTable(new AnalysisWizard.ViewCaseModel(domain)) {
                                                                        public boolean isCellEditable(int row, int col) {
                                                                                return false;
                                                                        }
                                                                };
                                                        viewTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                                        viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                                        initColumnSizes(viewTable);
                                                        viewDataPane.setViewportView(viewTable);
                                                }
                                                casePanelBeliefs = null;
                                                removeViewer();
                                                displayFlatCases();
                                        } catch (ExceptionGarveren eh) {
                                                new GarverenGUIError(eh);
                                        }
                                }
                        });

                // Useful only when the bank holds more than that index-0 entry, that is when the
                // domain had cases on opening.
                currentButton.setEnabled(caseBank.getNumberOfCases() > 1 ? true : false);

                clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
                clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
                clearData.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        clearData();
                                }
                        });
                clearData.setEnabled(false);

                buttonPanel.add(selectFileButton);
                buttonPanel.add(databaseButton);
                buttonPanel.add(currentButton);
                buttonPanel.add(clearData);

                dataPane.setLayout(new BorderLayout());
                dataPane.add(northPanel, BorderLayout.NORTH);
                dataPane.add(viewDataPane, BorderLayout.CENTER);
                dataPane.add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Sets the file and case-count labels on both the data and case tabs to the same two
         * texts; if either is empty, all four are reset to their blank state instead, as clearData
         * does by passing two empty strings.
         */
        private void addInfo(String file, String cases) {
                if (file.length() <= 0 || cases.length() <= 0) {
                        dataFileLabel.setText(GarverenGUIConstants.get("AW_Data_file")+"---");
                        dataNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases")+"0");
                        databaseFileLabel.setText(GarverenGUIConstants.get("AW_Data_file")+": "+"---");
                        databaseNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases")+"0");
                } else {
                        dataFileLabel.setText(file);
                        dataNumberOfCasesLabel.setText(cases);
                        databaseFileLabel.setText(file);
                        databaseNumberOfCasesLabel.setText(cases);
                }
        }

        /**
         * Empties the domain's cases and resets every view of them: the labels, the chosen file,
         * both tables, the viewer and its stream, the buttons, and the rebuilt panes, whose scores
         * then show "---".
         */
        private void clearData() {
                try {
                        domain.setNumberOfCases(0);
                        addInfo("", "");
                        dataFile = null;
                        clearData.setEnabled(false);
                        viewDataPane.setViewportView(null);
                        removeViewer();
                        viewCasePane.setViewportView(null);
                        clearButton.setEnabled(false);
                        selectedFlatFile = false;
                        updatePanes();
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
        }

        /**
         * Shows the cases the domain now holds under the given source name, using the same load
         * steps as the data tab's buttons. An inconsistent set of cases shows a message and clears
         * everything; other library errors are reported and leave the panes as far as the steps
         * got.
         */
        public void showData(String file, StreamData streamData) {
                try {
                        domain.getAIC();
                        clearData.setEnabled(true);

                        updatePanes();
                        addInfo(GarverenGUIConstants.get("AW_Data_file")+file,
                                GarverenGUIConstants.get("AW_Data_number_of_cases")+domain.getNumberOfCases());
                        configureLinkStrengths(false);
                        if (domain.getNumberOfCases() > 0) {
                                JTable viewTable = new JTable(new AnalysisWizard.ViewCaseModel(domain)) {
                                                public boolean isCellEditable(int row, int col) {
                                                        return false;
                                                }
                                        };
                                viewTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                initColumnSizes(viewTable);
                                viewDataPane.setViewportView(viewTable);
                        }
                        casePanelBeliefs = null;
                        removeViewer();
                        displayFlatCases();
                        // This must come after removeViewer, which discards the stream; a null or
                        // empty stream leaves extra data unavailable.
                        if (streamData != null && ! streamData.isEmpty()) {
                                this.streamData = streamData;
                                extraDataButton.setEnabled(true);
                        }
                }
                catch (ExceptionInconsistencyOrUnderflow eiou) {
                        JOptionPane.showMessageDialog(wizardWindow,
                                                      GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases"));
                        clearData();
                }
                catch (ExceptionParse eie) {
                        new GarverenGUIError(eie);
                }
                catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
        }

        /**
         * Connects the data-source wizard to showData: the event's source is the StreamData, and
         * its source name labels the tabs.
         */
        private class DomainCasesListener implements ChangeListener {
                public DomainCasesListener() {
                }

                public void stateChanged(ChangeEvent e) {
                        StreamData d = (StreamData)e.getSource();
                        String file = d.getSourceName();
                        showData(file, d);
                }
        }

        /**
         * Builds the dependencies tab around the shared network panel: a toolbar for graph kind,
         * zoom and slider scale, a threshold slider over the panel's mutual-information range, and
         * a combo choosing which evidence to enter. A choice in that combo enters the evidence,
         * recomputes link strengths, resets the slider and copies the index to sampleCaseSelect.
         */
        private void createDependenciesPane() {
                dependenciesPane = new JPanel();
                JComponent networkPane = new JScrollPane(networkPanel);
                networkPane.setPreferredSize(new Dimension(450, 300));
                JToolBar toolBar = new JToolBar();
                JCheckBox completeGraphCheckBox = new JCheckBox(GarverenGUIConstants.get("AW_Dep_complete_graph"), showingCompleteGraph);
                // The box starts from showingCompleteGraph; each click flips that flag through
                // configureLinkStrengths before the threshold is applied again to the new links.
                completeGraphCheckBox.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        configureLinkStrengths(!showingCompleteGraph);
                                        readSlider();
                                        if (showingCompleteGraph)
                                                depStatusLabel.setText(GarverenGUIConstants.get("str_complete_graph"));
                                        else
                                                depStatusLabel.setText(GarverenGUIConstants.get("str_original_graph"));
                                }
                        });
                toolBar.add(completeGraphCheckBox);
                JButton button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
                button.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                // Each click scales by 10/9, about 11 percent, and
                                                // zoom-out by 9/10; a button is disabled once the
                                                // scale passes 10 or falls to 0.1. E.g. at 9.5 one
                                                // zoom-in gives about 10.56 and disables zoom-in.
                                                // The percentage shown is the returned factor times
                                                // 100, rounded.
                                                double newf = networkPanel.zoom(10.0/9.0);
                                                zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
                                                zoomIn.setEnabled(networkPanel.getScaleFactor() < 10.0);
                                                depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent", new String[] {""+Math.round(newf*100)}));
                                        } catch (Exception e) {
                                                new GarverenGUIError(e);
                                        }
                                }
                        });
                button.setText("");
                button.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
                button.setMargin(new Insets(0, 0, 0, 0));
                zoomIn = button;
                toolBar.add(button);
                JButton zoomOutButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
                zoomOutButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                double newf = networkPanel.zoom(9.0/10.0);
                                                zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
                                                zoomIn.setEnabled(networkPanel.getScaleFactor() < 10.0);
                                                depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent", new String[] {""+Math.round(newf*100)}));
                                        } catch (Exception e) {
                                                new GarverenGUIError(e);
                                        }
                                }
                        });
                zoomOutButton.setText("");
                zoomOutButton.setToolTipText("Zoom out by 10%");
                zoomOutButton.setMargin(new Insets(0, 0, 0, 0));
                zoomOut = zoomOutButton;
                toolBar.add(zoomOutButton);
                JButton zoomFitButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/zoom-fit.gif")));
                zoomFitButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                double newf = 0;
                                                // A fitted scale can land anywhere, so both zoom
                                                // buttons are enabled again.
                                                networkPanel.setScaleFactor(newf = ZoomingPane.computeFitFactor(networkPanel));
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
                zoomFitButton.setMargin(new Insets(0, 0, 0, 0));
                zoomFit = zoomFitButton;
                toolBar.add(zoomFitButton);
                toolBar.addSeparator(new Dimension(10, 0));
                JButton stretchButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
                stretchButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        // stretchScale's result decides whether this button stays
                                        // enabled, and the compress button is enabled again; the
                                        // compress button works the same way the other way round.
                                        stretchScaleButton.setEnabled(slider.stretchScale());
                                        compressScaleButton.setEnabled(true);
                                        depStatusLabel.setText("Slider scale stretched by a factor of 1.0E10");
                                }
                        });
                stretchButton.setText("");
                stretchButton.setToolTipText(GarverenGUIConstants.get("str_stretch_slider_scale"));
                stretchButton.setMargin(new Insets(0, 0, 0, 0));
                stretchScaleButton = stretchButton;
                toolBar.add(stretchButton);
                JButton compressButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
                compressButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        compressScaleButton.setEnabled(slider.compressScale());
                                        stretchScaleButton.setEnabled(true);
                                        depStatusLabel.setText("Slider scale compressed by a factor of 1.0E10");
                                }
                        });
                compressButton.setText("");
                compressButton.setToolTipText(GarverenGUIConstants.get("str_compress_slider_scale"));
                compressButton.setMargin(new Insets(0, 0, 0, 0));
                compressScaleButton = compressButton;
                toolBar.add(compressButton);
                toolBar.setFloatable(false);
                depStatusLabel = new JLabel("             ");
                ChangeListener changeListener = new ChangeListener() {
                                public void stateChanged(ChangeEvent changeEvent) {
                                        readSlider();
                                }
                        };
                // The slider bounds come from the strengths just computed; it starts at 1.0, and
                // every change pushes its value to the panel through readSlider.
                slider = new AnalyzeSlider(networkPanel.getMinMutualInformation(),
                                           networkPanel.getMaxMutualInformation(),
                                           changeListener, stretchScaleButton, compressScaleButton, depStatusLabel);
                slider.setValue(1.0);
                try {
                        // Two fixed items, then one per case: e.g. three cases give five items,
                        // the last three being "0", "1" and "2".
                        depCases = new String[domain.getNumberOfCases()+2];
                        depCases[0] = GarverenGUIConstants.get("AW_Dep_evidence_entered_prior");
                        depCases[1] = GarverenGUIConstants.get("AW_Dep_no_evidence");
                        for (int i=0; i<domain.getNumberOfCases(); i++)
                                depCases[i+2] = ""+i;
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }

                caseSelect = new JComboBox(depCases);
                caseSelect.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        try {
                                                // The fixed items are recognised by their text: one
                                                // retracts all findings and the other enters bank
                                                // entry 0; any other item is parsed back to its case
                                                // number and entered from the domain.
                                                if (caseSelect.getSelectedItem().equals(GarverenGUIConstants.get("AW_Dep_no_evidence"))) {
                                                        domain.retractFindings();
                                                } else
                                                        if (caseSelect.getSelectedItem().equals(GarverenGUIConstants.get("AW_Dep_evidence_entered_prior"))) {
                                                                caseBank.enterCase(0);
                                                        } else {
                                                                int selectedCase = Integer.parseInt((String)caseSelect.getSelectedItem());
                                                                domain.enterCase(selectedCase);
                                                        }
                                                // After propagating, the graph is rebuilt under the
                                                // new evidence, the slider's lower bound follows the
                                                // new minimum strength, and its value drops to 0
                                                // before the threshold is applied again.
                                                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                                configureLinkStrengths(showingCompleteGraph);
                                                slider.setMinIndependence(networkPanel.getMinMutualInformation());
                                                stretchScaleButton.setEnabled(slider.stretchScale());
                                                compressScaleButton.setEnabled(slider.compressScale());
                                                slider.setValue(0.0);
                                                readSlider();
                                                depStatusLabel.setText(GarverenGUIConstants.get("str_case_entered"));
                                                // Each combo copies its index to the other only when
                                                // they differ, so the two listeners do not call each
                                                // other without end.
                                                if (caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex())
                                                        sampleCaseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
                                        } catch (ExceptionGarveren eh) {
                                                new GarverenGUIError(eh);
                                        }
                                }
                        });
                sampleCaseSelect = new JComboBox(depCases);
                sampleCaseSelect.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                        if (caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex())
                                                caseSelect.setSelectedIndex(sampleCaseSelect.getSelectedIndex());
                                }
                        });
                // JComboBox fires its action listener even when the index does not change, so this
                // runs the listener once: bank entry 0 is entered and the strengths and slider are
                // set up for it.
                caseSelect.setSelectedIndex(0);

                JPanel southPanel = new JPanel(new BorderLayout());
                southPanel.add(depStatusLabel, BorderLayout.SOUTH);
                southPanel.add(new JLabel(GarverenGUIConstants.get("AW_Dep_enter_case")), BorderLayout.WEST);
                southPanel.add(caseSelect, BorderLayout.CENTER);

                JPanel depPane = new TitledPanel(GarverenGUIConstants.get("AW_Dep_title"));
                depPane.setLayout(new BorderLayout());
                depPane.add(toolBar, BorderLayout.NORTH);
                depPane.add(networkPane, BorderLayout.CENTER);
                depPane.add(slider, BorderLayout.EAST);
                depPane.add(southPanel, BorderLayout.SOUTH);
                dependenciesPane.setLayout(new BorderLayout());
                dependenciesPane.add(depPane, BorderLayout.CENTER);
        }

        /**
         * Applies the slider value as the network panel's display threshold and reports it in the
         * status line; it does nothing while either of the two is null.
         */
        protected void readSlider() {
                if (slider != null && networkPanel != null) {
                        double threshold = slider.getValue();
                        networkPanel.setThreshold(threshold);
                        depStatusLabel.setText(GarverenGUIConstants.get("str_threshold_set_to_ARG0",
                                                                     new String[] {""+formatDouble(threshold)}));
                }
        }

        /**
         * Builds the scores tab: AIC, BIC and log-likelihood of the domain's current cases in
         * read-only text areas painted with the panel's background, or "---" for each while there
         * are no cases.
         */
        private void createScoresPane() {
                JLabel aicLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_AIC"));
                JLabel bicLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_BIC"));
                JLabel llLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_ll"));
                JTextArea aicText = new JTextArea("---");
                aicText.setBackground(getBackground());
                aicText.setEditable(false);
                JTextArea bicText = new JTextArea("---");
                bicText.setBackground(getBackground());
                bicText.setEditable(false);
                JTextArea llText = new JTextArea("---");
                llText.setEditable(false);
                llText.setBackground(getBackground());
                try {
                        if (domain!=null&&domain.getNumberOfCases()>0) {
                                aicText.setText(""+domain.getAIC());
                                bicText.setText(""+domain.getBIC());
                                llText.setText(""+domain.getLogLikelihood());
                        }
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }

                JPanel scoreGrid = new JPanel(new GridLayout(3,2,10, 5));
                scoreGrid.add(aicLabel);
                scoreGrid.add(aicText);
                scoreGrid.add(bicLabel);
                scoreGrid.add(bicText);
                scoreGrid.add(llLabel);
                scoreGrid.add(llText);
                scoresPane = new TitledPanel(GarverenGUIConstants.get("AW_Scores_title"));
                scoresPane.setLayout(new FlowLayout(FlowLayout.LEFT));
                scoresPane.add(scoreGrid);
        }


        /**
         * On windowClosed, puts the domain back as it was before the wizard: findings are
         * retracted, bank entry 0 is entered and propagated, and the domain's cases are replaced
         * by the bank's entries from index 1 on. The other window events do nothing.
         */
        private class CloseListener implements WindowListener {
                private Domain domain;
                private NetworkPanel networkPanel;

                public CloseListener(Domain domain, NetworkPanel networkPanel) {
                        this.domain = domain;
                        this.networkPanel = networkPanel;
                }

                public void windowActivated(WindowEvent we) {
                }

                public void windowClosed(WindowEvent we) {
                        try {
                                // Retracting first clears whatever case the wizard last entered
                                // before bank entry 0 is entered.
                                domain.retractFindings();
                                caseBank.enterCase(0);
                                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

                                domain.setNumberOfCases(0);
                                caseBank.copyCasesToDomain(1, caseBank.getNumberOfCases()-1);
                        } catch (ExceptionGarveren eh) {
                                new GarverenGUIError(eh);
                        }
                }

                public void windowClosing(WindowEvent we) {
                }

                public void windowDeactivated(WindowEvent we) {
                }

                public void windowDeiconified(WindowEvent we) {
                }

                public void windowIconified(WindowEvent we) {
                }

                public void windowOpened(WindowEvent we) {
                }
        }

        /**
         * Formats a value with '.' as decimal separator and no grouping, whatever the default
         * locale: up to four decimals when its magnitude is at least 0.0001, otherwise the
         * one-digit scientific pattern. E.g. 0.123456 gives "0.1235", 0.00005 gives "5E-5" and 0
         * gives "0E0".
         */
        private String formatDouble(double d) {
                try {
                        DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance();

                        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
                        dfs.setDecimalSeparator('.');
                        df.setDecimalFormatSymbols(dfs);
                        df.setGroupingUsed(false);
                        if (Math.abs(d) >= 0.0001)
                                df.setMaximumFractionDigits(4);
                        else
                                df.applyPattern("0E0");
                        return df.format(d);
                } catch (NumberFormatException nfe) {
                        return "0.0";
                }
        }

        /**
         * Builds the accuracy tab: a combo of discrete chance nodes, a text report beside an ROC
         * curve with a cutoff slider, and a per-case table coloured by hit, miss or missing value.
         * The last discrete chance node is shown first. The slider only picks the cutoff; the
         * compute button rebuilds table and report with it through switchAccuracyTableTo.
         */
        private void createAccuracyPane() {

                accuracyPane = new JPanel();
                accuracyPane.setLayout(new BorderLayout());

                try {
                        ArrayList<COM.garveren.HAPI.Node> lsn = new ArrayList<COM.garveren.HAPI.Node>();
                        for(COM.garveren.HAPI.Node n: domain.getNodes())
                                if(n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                        lsn.add(n);
                                }
                        int size = lsn.size();
                        dccApiNodes = new COM.garveren.HAPI.Node[size];
                        for(int i=0; i < size; i++)
                                dccApiNodes[i] = lsn.get(i);

                        COM.garveren.HAPI.Node defaultNode = null;
                        if (size>0) {
                                defaultNode = dccApiNodes[size-1];
                        }
                        // Building the model enters and propagates every case, leaving the domain
                        // with the last case's evidence less the target's finding; the reselection
                        // at the end enters the chosen case again.
                        final AccuracyModel accuracyModel = new AccuracyModel(domain, defaultNode, ROCThreshold);
                        JTable accuracyTable = new JTable(accuracyModel) {
                                        public boolean isCellEditable(int row, int col) {
                                                return false;
                                        }
                                };
                        accuracyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                        initColumnSizes(accuracyTable);

                        accuracyScroller = new JScrollPane();
                        accuracyScroller.setViewportView(accuracyTable);
                        // DefaultTableModel reports Object as the class of every column, so this
                        // renderer colours every cell of a row, not only the last column.
                        accuracyTable.setDefaultRenderer(accuracyTable.getColumnClass(accuracyTable.getColumnCount()-1),
                                                      new ColorTableCellRenderer(accuracyTable));

                        String[] nodeNames = new String[dccApiNodes.length];
                        for (int i = 0; i < dccApiNodes.length; i++) {
                                nodeNames[i] = getNodeName(dccApiNodes[i]);
                        }

                        accuracySelect = new JComboBox(nodeNames);
                        // The last item, matching the node the model was built for.
                        accuracySelect.setSelectedIndex(nodeNames.length-1);
                        accuracySelect.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent ae) {
                                                // A new node rebuilds table and report with the
                                                // current cutoff; the curve is then redrawn from the
                                                // new model's points, read back from the table that
                                                // is now in the scroller.
                                                switchAccuracyTableTo(dccApiNodes[accuracySelect.getSelectedIndex()]);
                                                // The ROC curve is redrawn from the new node's points.
                                                ROCCurve.removeLines();
                                                ROCCurve.addLine("", Color.RED);
                                                for(AccuracyModel.ROCPoint rp : ((AccuracyModel)((JTable)accuracyScroller.getViewport().getView()).getModel()).ROCPoints) {
                                                        ROCCurve.addItem(rp.x, rp.y, 0);
                                                }
                                                ROCCurve.repaint();
                                        }
                                });


                        //ROC curve is put in this panel with a threshold slider attached at the bottom:

                        JPanel testROCPanel = new JPanel(new BorderLayout());
                        // The curve spans 0 to 1 on both axes and starts with the default node's
                        // points, whose false-positive rates never decrease along the list.
                        ROCCurve = new MultipleLineGraph("ROC", 0, 1);
                        ROCCurve.addLine("", Color.RED);
                        for(AccuracyModel.ROCPoint rp : accuracyModel.ROCPoints) {
                                ROCCurve.addItem(rp.x, rp.y, 0);
                        }
                        testROCPanel.add(ROCCurve, BorderLayout.CENTER);

                        // Slider values 0 to 100 map to a cutoff of value / 100; the slider is
                        // disabled when the model produced no points.
                        final JSlider threshSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
                        if(accuracyModel.ROCPoints.size() == 0) {
                                threshSlider.setEnabled(false);
                        }
                        threshSlider.addChangeListener(new ChangeListener() {
                                        public void stateChanged(ChangeEvent ce) {
                                                // The points of the model now shown in the accuracy table.
                                                AccuracyModel accuracyModel = (AccuracyModel)((JTable)accuracyScroller.getViewport().getView()).getModel();
                                                double newThres;
                                                // Points come in order of falling threshold. The
                                                // search takes the first point whose threshold
                                                // equals the cutoff, or lies below it while the
                                                // previous point's lies above; e.g. thresholds 1,
                                                // 0.6, 0.2, 0 and cutoff 0.5 select the point at
                                                // 0.2. With no such point nothing changes.
                                                newThres = ((JSlider)ce.getSource()).getValue()/100.0;
                                                System.out.println("calc new thres "+newThres);
                                                for (AccuracyModel.ROCPoint gk: accuracyModel.ROCPoints){
                                                        System.out.println(""+gk.threshold);
                                                }
                                                AccuracyModel.ROCPoint minPoint = null;
                                                AccuracyModel.ROCPoint lastPoint = null;
                                                for (AccuracyModel.ROCPoint gk: accuracyModel.ROCPoints){
                                                         if(lastPoint == null){
                                                                 lastPoint = gk;
                                                         }
                                                         if(gk.threshold == newThres) {
                                                                 minPoint = gk;
                                                                 break;
                                                         }
                                                         if((lastPoint.threshold > newThres &&
                                                            gk.threshold < newThres)) {
                                                                 minPoint = gk;
                                                                 break;
                                                         }
                                                         lastPoint = gk;
                                                }
                                                if(minPoint == null) {
                                                        return;
                                                }

                                                // The chosen point is marked on the curve and its
                                                // threshold becomes ROCThreshold for the next model
                                                // built; the table and report are not recomputed
                                                // here.
                                                ROCCurve.addPoint(minPoint.x,minPoint.y, 0);
                                                ROCCurve.setTitle("Cutoff = "+GarverenGUIUtils.printDouble(minPoint.threshold, 4));
                                                ROCThreshold = minPoint.threshold;
                                                ROCCurve.repaint();

                                                System.out.println("num points on curve = "+accuracyModel.ROCPoints.size());
                                        }
                                });

                        JPanel roc_slidPanel = new JPanel(new BorderLayout());
                        roc_slidPanel.add(threshSlider, BorderLayout.CENTER);

                        JButton updateGraphButton = new JButton(GarverenGUIConstants.get("str_compute_confusion"));

                        updateGraphButton.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent ae) {
                                                // Rebuilds the table and report for the node chosen
                                                // in the combo with the cutoff last picked on the slider.
                                                switchAccuracyTableTo(dccApiNodes[accuracySelect.getSelectedIndex()]);
                                        }
                                });
                        roc_slidPanel.add(updateGraphButton, BorderLayout.EAST);
                        testROCPanel.add(roc_slidPanel, BorderLayout.SOUTH);

                        // makeAccuracyReport reads the model from the table now in
                        // accuracyScroller, so it runs after setViewportView above.
                        JTextArea theReport = new JTextArea(makeAccuracyReport());
                        theReport.setFont(GarverenGUIConstants.defaultFont);
                        accuracyReportPane = new JScrollPane(theReport);
                        accuracyReportAndROCPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                                   accuracyReportPane,
                                                                   testROCPanel);

                        // The report gets the first 450 pixels and the curve the rest.
                        accuracyReportAndROCPanel.setDividerLocation(450);

                        accuracyPane.add(accuracySelect, BorderLayout.NORTH);

                        JPanel centerAccuracyPanel = new JPanel(new GridLayout(2,1));
                        centerAccuracyPanel.setPreferredSize(new Dimension(200, 200));

                        centerAccuracyPanel.add(accuracyReportAndROCPanel);
                        centerAccuracyPanel.add(accuracyScroller);

                        accuracyPane.add(centerAccuracyPanel, BorderLayout.CENTER);

                        // Reselecting the same index fires caseSelect's listener, which enters the
                        // chosen case again after the model's pass over all cases.
                        caseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
        }

        /**
         * Returns the display name chosen by the domain's HR_Node_Label_Style attribute: "1" gives
         * the name, "2" gives "label (name)", and a missing or other value gives the label; an
         * empty label falls back to the name in each case. E.g. label "Age" and name "A1" give
         * "A1", "Age (A1)" and "Age".
         */
        private String getNodeName(COM.garveren.HAPI.Node n) {
                String s = "";
                try {
                        String style = domain.getAttribute("HR_Node_Label_Style");
                        if(style == null) {
                                s =  n.getLabel().equals("") ? n.getName() : n.getLabel();
                        } else if(style.equals("1")) {
                                s =  n.getName();
                        } else if(style.equals("2")) {
                                s =  n.getLabel().equals("") ? n.getName() : n.getLabel() + " ("+n.getName()+")";
                        } else {
                                s =  n.getLabel().equals("") ? n.getName() : n.getLabel();
                        }
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
                return s;
        }

        /**
         * Replaces the accuracy table and report with ones for node n, built with the current
         * ROCThreshold, then enters the chosen case again because building the model entered every
         * case. The ROC curve is left to the caller.
         */
        private void switchAccuracyTableTo(COM.garveren.HAPI.Node n) {
                try {
                        AccuracyModel accuracyModel = new AccuracyModel(domain, n, ROCThreshold);
                        JTable accuracyTable = new JTable(accuracyModel) {
                                        public boolean isCellEditable(int row, int col) {
                                                return false;
                                        }
                                };

                        accuracyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        initColumnSizes(accuracyTable);

                        accuracyScroller.setViewportView(accuracyTable);
                        accuracyTable.setDefaultRenderer(accuracyTable.getColumnClass(accuracyTable.getColumnCount()-1),
                                                         new ColorTableCellRenderer(accuracyTable));
                        JTextArea theReport = new JTextArea(makeAccuracyReport());
                        theReport.setFont(GarverenGUIConstants.defaultFont);
                        accuracyReportPane.setViewportView(theReport);

                        caseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
        }

        /**
         * Builds the text report from the model in the visible accuracy table: node, number of
         * usable cases, cutoff, confusion matrix, error rate in percent and the two average
         * scores. It returns an empty string when the model has no node.
         */
        private String makeAccuracyReport() {
                String s = GarverenGUIConstants.get("str_analysis_report_n_n_n");
                JTable accuracyTable = (JTable)accuracyScroller.getViewport().getView();
                AccuracyModel am = (AccuracyModel)accuracyTable.getModel();
                if(!am.anythingToReport()) {
                        return "";
                }
                try {
                        COM.garveren.HAPI.Node reportNode = am.getNode();
                        if(reportNode.getLabel().equals("")) {
                                s += "Node: " + reportNode.getName() + "\n";
                        } else {
                                s += "Node: " + reportNode.getLabel() + " (" + reportNode.getName() + ")\n";
                        }
                        // Cases where the node has no recorded value are left out of the count.
                        s += GarverenGUIConstants.get("str_number_of_cases_ARG0_lb_lb",
                                                   new String[]{""+(domain.getNumberOfCases()-am.getNumberOfInvalidCases())});

                        // The matrix is indexed [actual][predicted], and the loops print one row
                        // per predicted state with the actual states across. E.g. with two states,
                        // row 0 shows confMat[0][0] then confMat[1][0] and ends with state 0's
                        // text; each cell is padded to twelve characters.
                        int[][] confMat = am.getConfusionMatrix();
                        COM.garveren.HAPI.DiscreteChanceNode theNode = am.getNode();
                        s += GarverenGUIConstants.get("str_confusion_threshold_ARG0",
                                                   new String[]{""+GarverenGUIUtils.printDouble(am.predictionThreshold, 4)});

                        s+= GarverenGUIConstants.get("str_confusion_matrix")+"\n"+
                                GarverenGUIConstants.get("str_actual")+"\n";
                        for (int i = 0, n = theNode.getNumberOfStates(); i<n; i++) {
                                String tmp = "";
                                boolean stateRename = false;
                                String params = theNode.getAttribute("HR_Node_states");
                                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                                   theNode instanceof BooleanDCNode || theNode instanceof LabelledDCNode)
                                        stateRename = true;

                                if (stateRename)
                                        tmp = theNode.getStateLabel(i);
                                else if (theNode instanceof IntervalDCNode)
                                        tmp = ""+GarverenGUIUtils.printInf(((IntervalDCNode)theNode).getStateValue(i))+" - "+
                                                GarverenGUIUtils.printInf(((IntervalDCNode)theNode).getStateValue(i+1));
                                else
                                        tmp = ""+GarverenGUIUtils.printInf(((NumberedDCNode)theNode).getStateValue(i));
                                s += rightJustify(tmp);
                        }
                        // The header line ends with the predicted caption, which stands over the
                        // state texts closing each row.
                        s += rightJustify(GarverenGUIConstants.get("str_predicted"))+"\n";
                        for (int j = 0, n = theNode.getNumberOfStates(); j<n; j++) {
                                for (int i = 0; i<n; i++) {
                                        s += rightJustify(""+confMat[i][j]);
                                }
                                String tmp = "";
                                boolean stateRename = false;
                                String params = theNode.getAttribute("HR_Node_states");
                                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                                   theNode instanceof BooleanDCNode || theNode instanceof LabelledDCNode)
                                        stateRename = true;

                                if (stateRename)
                                        tmp = theNode.getStateLabel(j);
                                else if (theNode instanceof IntervalDCNode)
                                        tmp = ""+GarverenGUIUtils.printInf(((IntervalDCNode)theNode).getStateValue(j))+" - "+
                                                GarverenGUIUtils.printInf(((IntervalDCNode)theNode).getStateValue(j+1));
                                else
                                        tmp = ""+GarverenGUIUtils.printInf(((NumberedDCNode)theNode).getStateValue(j));
                                s += rightJustify(tmp)+"\n";
                        }
                        // The error rate is rounded to two decimals and the scores to five,
                        // through round.
                        s += "\n"+GarverenGUIConstants.get("str_error_rate_ARG0",
                                                        new String[]{""+round(am.getErrorRate(), 2)})+"\n";
                        s += "\n";
                        
                        s += GarverenGUIConstants.get("str_avg_euclidian_distance_ARG0",
                                                   new String[]{""+round(am.getQuadraticScore(), 5)})+"\n";
                        s += GarverenGUIConstants.get("str_avg_logarithmic_distance_ARG0",
                                                   new String[]{""+round(am.getLogarithmicScore(), 5)})+"\n";
                } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                }
                return s;
        }

        /**
         * Left-pads text to twelve characters and returns longer text unchanged. E.g. "abc" gets
         * nine spaces in front, while a fourteen-character state label is kept whole and pushes
         * the columns after it to the right.
         */
        private static String rightJustify(String s) {
                String wantedSpace = "            ";
                if (s.length() < wantedSpace.length()) {
                        String a = wantedSpace.substring(0, wantedSpace.length() - s.length());
                        String b = a+s;
                        return b;
                } else {
                        return s;
                }
        }

        /**
         * Rounds half up to the given number of decimals, working on the double's exact binary
         * value: e.g. 0.125 gives "0.13" and 2.0 with two decimals gives "2.00". NaN or infinity
         * make BigDecimal throw, so their plain text such as "NaN" is returned, as for the scores
         * when no case is usable.
         */
        private static String round(double d, int decimals) {
                try {
                        BigDecimal bd = new BigDecimal(d);
                        bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_UP);
                        return bd.toString();
                }
                catch (NumberFormatException nfe) {
                        return ""+d;
                }
        }

        /*
         * This method picks good column sizes.
         * If all column heads are wider than the column's cells'
         * contents, then you can just use column.sizeWidthToFit().
         */
        private void initColumnSizes(JTable table) {
                table.doLayout();
                try {
                        Thread.sleep(100);
                }
                catch (Exception exc) {
                }
                TableModel model = table.getModel();
                TableColumn column = null;
                Component comp = null;
                int headerWidth = 0;
                int cellWidth = 0;
                TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

                // Each column gets the larger of its header's preferred width and its widest cell
                // plus 15 pixels; e.g. a 60-pixel header over cells at most 40 wide gives max(60,
                // 55) = 60. Every row is measured, so the time grows with cases times columns.
                for (int i = 0; i < table.getColumnCount(); i++) {
                        column = table.getColumnModel().getColumn(i);

                        // The header renderer is called with a null table and row and column 0.
                        comp = headerRenderer.getTableCellRendererComponent(
                                null, column.getHeaderValue(),
                                false, false, 0, 0);
                        headerWidth = comp.getPreferredSize().width;

                        cellWidth = 0;
                        for (int ii = 0; ii < table.getRowCount(); ii++) {

                                comp = table.getDefaultRenderer(model.getColumnClass(i)).
                                       getTableCellRendererComponent(
                                               table, table.getValueAt(ii, i),
                                               false, false, ii, i);
                                cellWidth = Math.max(cellWidth,
                                                           comp.getPreferredSize().width + 15);
                        }
                        column.setPreferredWidth(Math.max(headerWidth, cellWidth));
                }
        }

        /**
         * Colours each cell by its row's outcome in the AccuracyModel: green for a hit, red for a
         * miss, blue where the case has no value for the node. The model is read from the table
         * given at construction, which is the table this renderer draws.
         */
        private class ColorTableCellRenderer extends DefaultTableCellRenderer {
                private JTable theTable;

                public ColorTableCellRenderer(JTable table) {
                        super();
                        theTable = table;
                }

                public Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected,
                                boolean hasFocus, int row, int column) {
                        Component cell = super.getTableCellRendererComponent(table,
                                         value, isSelected, hasFocus, row, column);
                        if (((AccuracyModel)theTable.getModel()).caseIsHit(row) == 1)
                                cell.setBackground(Color.green);
                        else
                                if (((AccuracyModel)theTable.getModel()).caseIsHit(row) == 0)
                                        cell.setBackground(Color.red);
                                else
                                        if (((AccuracyModel)theTable.getModel()).caseIsHit(row) == -1)
                                                cell.setBackground(Color.blue);

                        return cell;
                }
        }

        /**
         * Table and statistics for one discrete chance node over the domain's cases: for each case
         * the node's finding is retracted, the case propagated, and the node's beliefs compared
         * with its recorded state. Columns are the case number, every node's recorded value with
         * the target moved last, and the belief in the recorded state. The same pass fills the
         * confusion matrix, the error and loss sums, and the ROC points used by the curve and the
         * cutoff slider.
         */
        private class AccuracyModel extends DefaultTableModel {
                Domain domain;
                COM.garveren.HAPI.Node[] nodes;
                int numRows;
                COM.garveren.HAPI.DiscreteChanceNode theNode;
                String[] beliefs;
                int[] caseHits;
                int[][] confusionMatrix;
                /**
                 * Counters over the pass: misses, cases with no value for the node, and sums of
                 * the per-case quadratic and logarithmic losses.
                 */
                int numberOfErrorsObserved = 0;
                int numberOfInvalidCases = 0;
                double quadraticSum =0.0D;
                double logarithmicSum = 0.0D;
                private double predictionThreshold = 0.5D;
                /**
                 * One pair of case and state: the node's belief in that state and whether it is
                 * the recorded state. compareTo orders by falling belief, so sorting puts the most
                 * confident tests first.
                 */
                class ROCTest implements Comparable<ROCTest>{
                        public double belief = -1;
                        public boolean positive = false;
                        public ROCTest(double b, boolean p){
                                this.belief = b;
                                this.positive = p;
                        }

                        public int compareTo(ROCTest rt) {
                                if(this.belief == rt.belief) return 0;
                                if(this.belief > rt.belief){ return -1; }
                                else{ return 1; }
                        }
                };
                /**
                 * One entry per case and state: entry in * n + k belongs to case in and state k.
                 */
                ROCTest[] ROCTests = null;

                /**
                 * Each usable case adds one positive and n - 1 negatives; e.g. 10 usable cases of
                 * a three-state node give 10 and 20.
                 */
                int positiveExamples = 0; int negativeExamples = 0;
                /**
                 * A curve point (false-positive rate, true-positive rate) with the belief
                 * threshold it belongs to.
                 */
                public class ROCPoint extends Point2D.Double{
                        public double threshold = 0;
                        public ROCPoint(double x, double y, double t){
                                super(x,y);
                                this.threshold = t;
                        }
                }
                public Vector<ROCPoint> ROCPoints = null;

                /**
                 * With a null node nothing is computed and the model reports no rows or columns.
                 * Otherwise n swaps places with the last node: e.g. [A, B, C] with n = A becomes
                 * [C, A, B, C], then [C, B, C], then [C, B], then [C, B, A]. The target's column
                 * therefore sits just before the belief column.
                 */
                public AccuracyModel(Domain d, COM.garveren.HAPI.Node n, double pt) throws ExceptionGarveren {
                        domain = d;
                        NodeList nl = domain.getNodes();
                        theNode = (COM.garveren.HAPI.DiscreteChanceNode)n;
                        if (theNode != null) {
                                COM.garveren.HAPI.Node last = nl.getLast();
                                if (last != n) {
                                        nl.add(nl.indexOf(n), last);
                                        nl.remove(n);
                                        nl.remove(nl.size() - 1);
                                        nl.addLast(n);
                                }
                                nodes = nl.toArray(new COM.garveren.HAPI.Node[nl.size()]);

                                numRows = domain.getNumberOfCases();
                                computeConfusionAndROC(pt);
                        }
                }

                public boolean anythingToReport() {
                        return (theNode != null);
                }

                public int getNumberOfInvalidCases() {
                        return numberOfInvalidCases;
                }

                public int caseIsHit(int i) {
                        return caseHits[i];
                }

                public COM.garveren.HAPI.DiscreteChanceNode getNode() {
                        return theNode;
                }

                public int[][] getConfusionMatrix() {
                        return confusionMatrix;
                }

                /**
                 * Percent of usable cases that were misses, computed as 100 divided by usable over
                 * misses in float; e.g. 8 usable cases and 2 misses give 100 / (8 / 2) = 25. No
                 * misses gives 0.
                 */
                public double getErrorRate() {
                        return numberOfErrorsObserved == 0 ? 0 : 100/((float)(numRows-numberOfInvalidCases)/(float)numberOfErrorsObserved);
                }

                /**
                 * Mean quadratic loss over usable cases; with none usable this is 0.0 / 0, which
                 * is NaN.
                 */
                public double getQuadraticScore() {
                        return  quadraticSum/(numRows - numberOfInvalidCases);
                }

                public double getLogarithmicScore() {
                        return  logarithmicSum/(numRows - numberOfInvalidCases);
                }



                /**
                 * One pass over all cases fills beliefs, caseHits, the confusion matrix, the loss
                 * sums and the ROC tests, then sorts the tests and turns them into ROCPoints. The
                 * threshold decides which states count as predicted; when several reach it, one is
                 * picked with a new Random, so ties can give a different matrix on each build.
                 */
                private void computeConfusionAndROC(double threshold) {
                        try {
                                predictionThreshold = threshold;
                                int i;
                                i = 0;
                                beliefs = new String[numRows];
                                caseHits = new int[numRows];


                                int n = theNode.getNumberOfStates();
                                confusionMatrix = new int[n][n];
                                Random r = new Random();

                                // Sized for every case; a case without a value fills its slots
                                // with belief -1, which sort after all real beliefs and lie past
                                // the positive plus negative bound that the point loop reads.
                                ROCTests = new ROCTest[((int)domain.getNumberOfCases()*n)];
                                positiveExamples = negativeExamples = 0;
                                for (int in = 0, numnumRows = numRows; in < numnumRows; in++) {
                                        if (in < domain.getNumberOfCases()) {
                                                // Entering the whole case and then retracting only
                                                // the target's finding gives the target's beliefs
                                                // given the case's other values.
                                                domain.enterCase(in);
                                                theNode.retractFindings();
                                                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                                // Without a recorded value the case cannot be
                                                // scored: it is marked, counted invalid and skipped.
                                                if (!theNode.caseIsSet(in)) {
                                                        for (int k = 0; k<n; k++) {
                                                                ROCTests[((int)in*n+k)] = 
                                                                        new ROCTest(-1,
                                                                                    false);
                                                        }

                                                        beliefs[i] = GarverenGUIConstants.get("str_NA");
                                                        caseHits[i] = -1;                                       //NOTE: "blue"
                                                        numberOfInvalidCases++;
                                                        i++;
                                                        continue;
                                                }

                                                for (int k = 0; k<n; k++) {
                                                        ROCTests[((int)in*n+k)] = 
                                                                new ROCTest(theNode.getBelief(k),
                                                                            theNode.getCaseState(in) == k);
                                                        if (theNode.getCaseState(in) == k)
                                                                positiveExamples++;
                                                        else
                                                                negativeExamples++;
                                                }

                                                // The belief column shows the belief in the recorded
                                                // state, rounded to two decimals.
                                                beliefs[i] = ""+round(theNode.getBelief(theNode.getCaseState(in)), 2);
                                                double[] beliefsOnNodeAtCase = new double[n];
                                                for(int k = 0; k<n; k++) {
                                                        beliefsOnNodeAtCase[k] = theNode.getBelief(k);
                                                }
                                                
                                                // Collect the states whose belief reaches the
                                                // prediction threshold.
                                                int numNodesScoreMoreOrEqualThresh = 0;
                                                // States with belief at or above the threshold are
                                                // the candidates; e.g. at 0.5, beliefs 0.5, 0.5, 0
                                                // give two candidates and 0.4, 0.35, 0.25 give none.
                                                for (int k = 0; k<n; k++) {
                                                        if (theNode.getBelief(k) >= predictionThreshold) {
                                                                numNodesScoreMoreOrEqualThresh += 1;
                                                        }
                                                }
                                                int[] acceptedNodeStates = new int[numNodesScoreMoreOrEqualThresh];
                                                int nodeStateCounter = 0;
                                                for(int k = 0; k<n; k++) {
                                                        if(theNode.getBelief(k) >= predictionThreshold) {
                                                                acceptedNodeStates[nodeStateCounter] = k;
                                                                nodeStateCounter += 1;
                                                        }
                                                }
                                                
                                                System.out.println("Number of predicted states " + numNodesScoreMoreOrEqualThresh);
                                                // With no candidate num stays -1: nothing enters the
                                                // confusion matrix and the case counts as a miss, so
                                                // the matrix can total fewer than the usable cases.
                                                int num = -1;
                                                if (numNodesScoreMoreOrEqualThresh > 0) {
                                                        num = acceptedNodeStates[r.nextInt(numNodesScoreMoreOrEqualThresh)]; // pick a random accepted state
                                                        confusionMatrix[theNode.getCaseState(in)][num]++;
                                                }
                                                if (theNode.getCaseState(in) == num) {
                                                        caseHits[i] = 1;                                        //NOTE: "green"
                                                }
                                                else {
                                                        caseHits[i] = 0;                                        //NOTE: "red"
                                                        numberOfErrorsObserved++;
                                                }
                                                // Quadratic loss compares the beliefs with the
                                                // one-hot vector of the recorded state; e.g. beliefs
                                                // 0.7 and 0.3 with recorded state 0 give 0.3² + 0.3²
                                                // = 0.18.
                                                double[] y_in_control = new double[n];
                                                y_in_control[theNode.getCaseState(in)] = 1.0D;
                                                double sum =0.0D;
                                                for(int idx= 0; idx<n; idx++){
                                                  sum += Math.pow(y_in_control[idx]-beliefsOnNodeAtCase[idx],2.0D);                              
                                                }
                                                quadraticSum += sum;
                                                // Only the recorded state's term is non-zero, so the
                                                // loss is -ln of the belief in that state: 0.7 gives
                                                // about 0.357, and a belief of 0 gives infinity.
                                                double logloss = 0.0D;
                                                for(int idx= 0; idx<n; idx++){
                                                  logloss += y_in_control[idx] == 0 ? 0 : y_in_control[idx]*(Math.log(y_in_control[idx])-Math.log(beliefsOnNodeAtCase[idx]));
                                                }
                                                logarithmicSum += logloss;
                                                i++;
                                        }
                                }

                                // Sorting uses ROCTest.compareTo, so the tests run from highest to
                                // lowest belief.
                                Arrays.sort(ROCTests);
                                for(int idx = 0; idx<ROCTests.length;idx++){
                                }
                                //Compute ROC points:
                                int numFalsePos = 0;
                                int numTruePos = 0;
                                ROCPoints = new Vector<ROCPoint>();
                                ROCTest gk = null;
                                // Without any usable test no point at all is made, which
                                // createAccuracyPane uses to disable the cutoff slider.
                                if(positiveExamples + negativeExamples > 0) {
                                        ROCPoints.add(new ROCPoint(0,0,1));
                                        gk = ROCTests[0];
                                }
                                boolean rocPoint = false;
                                for(int idx = 0; idx < positiveExamples + negativeExamples;idx++) {
                                        if(ROCTests[idx].belief != gk.belief) {
                                                //the sampled points are (1-specificity, sensitivity)
                                                ROCPoints.add(new ROCPoint(numFalsePos == 0 ? 0 :
                                                                           numFalsePos/(double)negativeExamples,
                                                                           numTruePos == 0 ? 0 :
                                                                           numTruePos/(double)positiveExamples,
                                                                           ROCTests[idx].belief));
                                                gk = ROCTests[idx];
                                                rocPoint = true;
                                        }
                                        if(ROCTests[idx].positive) {
                                                numTruePos++;
                                        } else {
                                                numFalsePos++;
                                        }
                                }
                                //all beliefs were equal: add a single point for that belief
                                if(!rocPoint && gk != null) {
                                        ROCPoints.add(new ROCPoint(numFalsePos == 0 ? 0 :
                                                                   numFalsePos/(double)negativeExamples,
                                                                   numTruePos == 0 ? 0 :
                                                                   numTruePos/(double)positiveExamples,
                                                                   gk.belief));
                                }
                                if(positiveExamples + negativeExamples > 0) {
                                        ROCPoints.add(new ROCPoint(1,1,0));
                                }
                                for(ROCPoint x:ROCPoints) {
                                        System.out.println(""+x.threshold+
                                                           " "+x.x+" "+x.y);
                                }

                        } catch (ExceptionGarveren eh) {
                                new GarverenGUIError(eh);
                        }
                }


                /**
                 * Column 0 is the row number as text; the last column is the belief text; between
                 * them each node's recorded state shown as in getDisplayName, a continuous node's
                 * value, the text under str_NA for a missing value, or "-" for other node kinds
                 * and on any error.
                 */
                public Object getValueAt(int row, int column) {
                        if (column == 0) {
                                return ""+row;
                        }
                        column--;

                        try {
                                if (column == nodes.length) {
                                        return beliefs[row];
                                }
                                if (nodes[column] instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                        if (((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).caseIsSet(row)) {
                                                boolean stateRename = false;
                                                COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)nodes[column];
                                                String params = dcn.getAttribute("HR_Node_states");
                                                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                                                   dcn instanceof BooleanDCNode || dcn instanceof LabelledDCNode)
                                                        stateRename = true;

                                                if (stateRename)
                                                        return((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                getStateLabel(((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                              getCaseState(row));
                                                else if (nodes[column] instanceof IntervalDCNode)
                                                        return ""+GarverenGUIUtils.printInf(((IntervalDCNode)nodes[column]).getStateValue(((IntervalDCNode)nodes[column]).
                                                                                                                                   getCaseState(row)))+" - "+
                                                                GarverenGUIUtils.printInf(((IntervalDCNode)nodes[column]).getStateValue(((IntervalDCNode)nodes[column]).
                                                                                                                       getCaseState(row)+1));
                                                else
                                                        return GarverenGUIUtils.printInf(((NumberedDCNode)nodes[column]).getStateValue(((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                                                                      getCaseState(row)));
                                        } else {
                                                return GarverenGUIConstants.get("str_NA");
                                        }
                                } else if (nodes[column] instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                                        if(((COM.garveren.HAPI.ContinuousChanceNode)nodes[column]).caseIsSet(row)) {
                                                return new java.lang.Double(((COM.garveren.HAPI.ContinuousChanceNode)nodes[column]).getCaseValue(row)).toString();
                                        } else {
                                                return GarverenGUIConstants.get("str_NA");
                                        }
                                } else {
                                        return "-";
                                }
                        } catch (Exception e) {
                                return "-";
                        }
                }

                /**
                 * The belief column's header names nodes[nodes.length - 1], which the constructor
                 * made the target node; if naming fails the error text is kept.
                 */
                public String getColumnName(int column) {
                        if (column == 0) {
                                return GarverenGUIConstants.get("AW_Accuracy_case_no");
                        }
                        column--;

                        String result = GarverenGUIConstants.get("str_error_detected");
                        try {
                                int nodeIndex = column;
                                if (column == nodes.length) {
                                        nodeIndex--;
                                }
                                String nodeLabel = AnalysisWizard.this.getNodeName(nodes[nodeIndex]);
                                if (column == nodes.length) {
                                        result = GarverenGUIConstants.get("str_P_ARG0_state_in_case_", new String[] {nodeLabel});
                                } else
                                        result = nodeLabel;
                        } catch (Exception e) {
                        }
                        return result;
                }

                /**
                 * No columns without a node; otherwise the case number, one per node, and the
                 * belief column.
                 */
                public int getColumnCount() {
                        if (theNode == null) {
                                return 0;
                        }
                        return nodes.length + 2;
                }

                public int getRowCount() {
                        if (theNode == null) {
                                return 0;
                        }
                        return numRows;
                }


        }

        /**
         * Case table model with the case number in column 0 and one column per node. The second
         * constructor moves the node chosen in the case tab to the front and can show beliefs for
         * it; those come from casePanelBeliefs when set, and otherwise computeBeliefs fills that
         * cache.
         */
        private class ViewCaseModel extends DefaultTableModel {
                Domain domain;
                ArrayList<java.lang.Double> beliefList;
                COM.garveren.HAPI.Node[] nodes;
                int numRows;
                boolean displayBeliefs = false;
                boolean removeEvidence = false;

                /**
                 * Plain view used by the data tab: nodes in domain order and no beliefs.
                 */
                public ViewCaseModel(Domain d) throws ExceptionGarveren {
                        domain = d;
                        numRows = domain.getNumberOfCases();
                        nodes = domain.getNodes().toArray(new COM.garveren.HAPI.Node[0]);
                }

                public ViewCaseModel(Domain d, boolean db, boolean re) throws ExceptionGarveren {
                        domain = d;
                        numRows = domain.getNumberOfCases();
                        displayBeliefs = db;
                        removeEvidence = re;
                        NodeList nl = domain.getNodes();
                        // The chosen node swaps with the first: e.g. [A, B, C] with C chosen
                        // becomes [A, B, A, C], then [A, B, A], then [B, A], then [C, B, A].
                        COM.garveren.HAPI.Node n = ddnodes.get(nodeCombo.getSelectedIndex());
                        if (n != null) {
                                COM.garveren.HAPI.Node first = nl.getFirst();
                                if (first != n) {
                                        nl.add(nl.indexOf(n), first);
                                        nl.remove(n);
                                        nl.remove(0);
                                        nl.addFirst(n);
                                }
                        }
                        nodes = nl.toArray(new COM.garveren.HAPI.Node[nl.size()]);
                        if (AnalysisWizard.this.casePanelBeliefs != null)
                                beliefList = AnalysisWizard.this.casePanelBeliefs;
                        else
                                try {
                                        computeBeliefs(ddnodes.get(nodeCombo.getSelectedIndex()));
                                        AnalysisWizard.this.casePanelBeliefs = beliefList;
                                } catch (ExceptionGarveren eh) {
                                        new GarverenGUIError(eh);
                                }
                }

                /**
                 * Enters every case once, so the domain is left with the last case's evidence.
                 */
                private void computeBeliefs(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
                        beliefList = new ArrayList<java.lang.Double>(numRows);
                        for (int i = 0; i < numRows; i++) {
                                java.lang.Double belief = removeEvidenceAndGetBeliefs(node, i);
                                beliefList.add(belief);
                        }

                }

                /**
                 * For the node chosen in the case tab, enters case i, retracts that node's finding
                 * when the case recorded one, propagates, and returns the belief in the chosen
                 * state rounded by printDouble to two decimals; other nodes give null. This
                 * happens whatever the remove-evidence flag, which only decides in getValueAt
                 * whether beliefs cover recorded values.
                 */
                private java.lang.Double removeEvidenceAndGetBeliefs(COM.garveren.HAPI.Node node, int i) throws ExceptionGarveren {
                        if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)node;
                                double max = 0;
                                int maxState = -1;

                                if (((String)nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(dcn))) {
                                        domain.enterCase(i);
                                        if (dcn.caseIsSet(i)) {
                                                dcn.retractFindings();
                                        }
                                        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                        return new java.lang.Double(GarverenGUIUtils.printDouble(dcn.getBelief(stateCombo.getSelectedIndex()), 2));
                                }
                        }
                        if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {

                        }
                        return null;
                }

                /**
                 * For the chosen node's column: with both flags set a case's cached belief
                 * replaces its recorded value; otherwise the recorded state is shown as in
                 * getDisplayName; a case without a value shows the belief when beliefs are
                 * displayed, else the str_NA text. Continuous nodes show their value or that text;
                 * other nodes and any error give "-".
                 */
                public Object getValueAt(int row, int column) {
                        if (column == 0) {
                                return ""+row;
                        }
                        column--;

                        try {
                                if (nodes[column] instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                                        boolean stateRename = false;
                                        if (((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).caseIsSet(row)) {
                                                COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)nodes[column];
                                                if (removeEvidence &&
                                                    displayBeliefs &&
                                                    ((String)nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(dcn))) {

                                                        // A null belief for the row falls through to the
                                                        // recorded state.
                                                        Object belief = beliefList.get(row);
                                                        if (belief != null)
                                                                return belief;
                                                }

                                                String params = dcn.getAttribute("HR_Node_states");
                                                if((params != null && params.toLowerCase().trim().equals("labels")) ||
                                                   dcn instanceof BooleanDCNode || dcn instanceof LabelledDCNode)
                                                        stateRename = true;
                                                if (stateRename)
                                                        return((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                getStateLabel(((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                              getCaseState(row));
                                                else
                                                        if (nodes[column] instanceof IntervalDCNode)
                                                                return ""+GarverenGUIUtils.printInf(((IntervalDCNode)nodes[column]).getStateValue(((IntervalDCNode)nodes[column]).
                                                                                                                                getCaseState(row)))+" - "+
                                                                        GarverenGUIUtils.printInf(((IntervalDCNode)nodes[column]).getStateValue(((IntervalDCNode)nodes[column]).
                                                                                                                               getCaseState(row)+1));
                                                        else
                                                                return GarverenGUIUtils.printInf(((NumberedDCNode)nodes[column]).getStateValue(((COM.garveren.HAPI.DiscreteChanceNode)nodes[column]).
                                                                                                                              getCaseState(row)));

                                        }

                                        if (displayBeliefs) {
                                                COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode)nodes[column];
                                                if (((String)nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(dcn))) {
                                                        return beliefList.get(row);
                                                }
                                        }

                                        return GarverenGUIConstants.get("str_NA");
                                } else if (nodes[column] instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                                        if(((COM.garveren.HAPI.ContinuousChanceNode)nodes[column]).caseIsSet(row)) {
                                                return new java.lang.Double(((COM.garveren.HAPI.ContinuousChanceNode)nodes[column]).getCaseValue(row)).toString();
                                        } else {
                                                return GarverenGUIConstants.get("str_NA");
                                        }
                                } else {
                                        return "-";
                                }
                        } catch (Exception e) {
                                return "-";
                        }
                }

                /**
                 * Headers carry getNodeName texts, which isSelected compares to find the chosen
                 * node's column, and column 0 carries the AW_Accuracy_case_no text that
                 * getCaseNumberColumnIndex looks for.
                 */
                public String getColumnName(int column) {
                        if (column == 0) {
                                return GarverenGUIConstants.get("AW_Accuracy_case_no");
                        }
                        column--;

                        String result = GarverenGUIConstants.get("str_error_detected");
                        try {
                                result = AnalysisWizard.this.getNodeName(nodes[column]);
                        } catch (Exception e) {
                        }
                        return result;
                }

                public int getColumnCount() {
                        return nodes.length + 1;
                }

                public int getRowCount() {
                        return numRows;
                }


        }

        private void showCases() {
                displayFlatCases();
        }

        /**
         * Rebuilds the case tab's table when the domain has cases: a belief-showing ViewCaseModel
         * wrapped in a TableSorter, with tooltip headers, the right-click menu, threshold
         * colouring registered for Object, and multi-row selection. With no cases the old view
         * stays; a library error disables the clear button.
         */
        private void displayFlatCases() {
                try {
                        if (domain.getNumberOfCases() > 0) {
                                selectedFlatFile = true;
                                AnalysisWizard.ViewCaseModel vcm = new AnalysisWizard.ViewCaseModel(domain, true, removeEvidence);
                                TableSorter ts = new TableSorter(vcm);
                                ts.doubleLargerThanString(true);

                                final JTable viewTable = new JTable(ts) {
                                                public boolean isCellEditable(int row, int col) {
                                                        return false;
                                                }
                                        };
                                viewTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                viewTable.addMouseListener(new RightClickListener(viewTable));
                                viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                ts.setTableHeader(viewTable.getTableHeader());
                                viewTable.setDefaultRenderer(Object.class,
                                                             new AnalysisWizard.CaseColorTableCellRenderer(viewTable));
                                viewTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                                viewTable.setRowSelectionAllowed(true);
                                initColumnSizes(viewTable);
                                viewCasePane.setViewportView(viewTable);

                                clearButton.setEnabled(true);
                        }
                }
                catch (ExceptionGarveren eh) {
                        clearButton.setEnabled(false);
                }
        }

        /**
         * Shades only the chosen node's column: a Double belief at or above the spinner threshold
         * gets blue with opacity equal to the belief, e.g. 0.8 gives 80 percent blue with white
         * text, and below 0.25 the text stays black; a value above 1 gets solid red; anything else
         * is white with black text. Selected rows override this with a light blue at 25 percent
         * opacity.
         */
        private class CaseColorTableCellRenderer extends DefaultTableCellRenderer {
                private JTable theTable;

                public CaseColorTableCellRenderer(JTable table) {
                        super();
                        theTable = table;
                        setOpaque(true);
                }

                public Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected,
                                boolean hasFocus, int row, int column) {
                        Component cell = super.getTableCellRendererComponent(table,
                                         value, isSelected, hasFocus, row, column);
                        String ident = table.getColumnName(column);
                        if (AnalysisWizard.this.isSelected(ident)) {
                                if (value instanceof java.lang.Double) {
                                        java.lang.Double color = (java.lang.Double)value;
                                        if (color >= (java.lang.Double)spinner.getValue()) {
                                                final float colorValueInFloat = (float)color.floatValue();
                                                final Color theCellColor;
                                                if (colorValueInFloat <= 1.0f) {
                                                        theCellColor = new Color(0f, 0f, 1f, colorValueInFloat);
                                                } else {
                                                        theCellColor = new Color(1f, 0f, 0f, 1f);
                                                }
                                                cell.setBackground(theCellColor);
                                                if (color < 0.25) {
                                                        cell.setForeground(Color.black);
                                                } else {
                                                        cell.setForeground(Color.white);
                                                }
                                        } else {
                                                cell.setBackground(Color.white);
                                                cell.setForeground(Color.black);
                                        }
                                        GarverenGUIUtils.printDouble(((java.lang.Double)value).doubleValue(), 2);
                                } else {
                                        cell.setBackground(Color.white);
                                        cell.setForeground(Color.black);
                                }
                        } else {
                                cell.setBackground(Color.white);
                                cell.setForeground(Color.black);
                        }
                        if(isSelected) {
                                cell.setBackground(new Color(0f, 0f, 1f, 0.25f));
                                cell.setForeground(Color.black);
                        }


                        return cell;
                }
        }

        /**
         * Opens a menu for saving cases from the case table. Press and release are both checked
         * because platforms differ in which one is the popup trigger; the menu is rebuilt each
         * time from the current selection and shown only over a row.
         */
        class RightClickListener extends MouseAdapter {

                JPopupMenu popup;
                JTable table;

                public RightClickListener(JTable table) {
                        this.table = table;
                }

                public void mousePressed(MouseEvent e) {
                        showPopup(e);
                }

                public void mouseReleased(MouseEvent e) {
                        showPopup(e);
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                private void showPopup(MouseEvent e) {
                        int selectedRow = table.rowAtPoint(e.getPoint());
                        createPopup(e);
                        if (e.isPopupTrigger() && selectedRow != -1)
                                popup.show(e.getComponent(), e.getX(), e.getY());
                }

                /**
                 * The first item needs exactly one selected row and the second two or more, so
                 * with one row only the first is enabled.
                 */
                private void createPopup(MouseEvent e) {
                        boolean oneOrMoreSelected = false;
                        boolean oneSelected = false;
                        int[] rows = table.getSelectedRows();
                        if (rows.length != 0) {
                                if (rows.length == 1)
                                        oneSelected = true;
                                if (rows.length > 1)
                                        oneOrMoreSelected = true;
                        }
                        popup = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Case"));
                        menuItem.addActionListener(new SaveCaseListener(table));
                        menuItem.setEnabled(oneSelected);
                        popup.add(menuItem);


                        menuItem = new JMenuItem(GarverenGUIConstants.get("AW_Save_Selected_Cases"));
                        menuItem.addActionListener(new SaveSelectedCasesListener(table));
                        menuItem.setEnabled(oneOrMoreSelected);
                        popup.add(menuItem);
                }
        }

        /**
         * Saves the single selected case to a file the user picks. The case number is read from
         * the case-number column because sorting can put rows out of case order; the case is then
         * entered and propagated, the project frame repainted, and the case saved.
         */
        class SaveCaseListener implements ActionListener {
                JTable table;

                public SaveCaseListener(JTable table) {
                        this.table = table;
                }

                public void actionPerformed(ActionEvent ae) {
                        try {
                                int selectedRow = table.getSelectedRow();
                                if (selectedRow != -1) {
                                        GarverenFileLoader fileChooser = new GarverenFileLoader
                                                (9,
                                                 Garveren.mainFrame.getMostRecentCaseFile(),
                                                 5);
                                        int result = fileChooser.showSaveDialog(Garveren.mainFrame);
                                        if (result == JFileChooser.APPROVE_OPTION) {
                                                File file = fileChooser.getSelectedFile();
                                                Garveren.mainFrame.setMostRecentCaseFile(file);
                                                Garveren.mainFrame.
                                                        getSelectedProjectFrame().
                                                        getBeliefBarPanel();
                                                int caseNumberColumnIndex = getCaseNumberColumnIndex(table);
                                                int caseNumber = (new Integer((String)table.
                                                                          getValueAt(selectedRow,
                                                                                     caseNumberColumnIndex)).intValue() );
                                                domain.enterCase(caseNumber);
                                                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                                projectFrame.repaint();
                                                domain.saveCase(file.getAbsolutePath());
                                        }
                                }
                        } catch (Exception e) {
                                new GarverenGUIError(e);
                        }
                }
        }

        /**
         * Saves every selected row's case into one file, turning each row into its case number
         * through the case-number column and passing all domain nodes and "," to saveCases.
         */
        class SaveSelectedCasesListener implements ActionListener {
                JTable table;

                public SaveSelectedCasesListener(JTable table) {
                        this.table = table;
                }

                public void actionPerformed(ActionEvent ae) {
                        try {
                                int[] rows = table.getSelectedRows();
                                if (rows.length != 0) {
                                        GarverenFileLoader fileChooser = new GarverenFileLoader
                                                (1,
                                                 Garveren.mainFrame.getMostRecentCaseFile(),
                                                 5);
                                        int result = fileChooser.showSaveDialog(Garveren.mainFrame);
                                        if (result == JFileChooser.APPROVE_OPTION) {
                                                File file = fileChooser.getSelectedFile();
                                                Garveren.mainFrame.setMostRecentCaseFile(file);
                                                Garveren.mainFrame.
                                                        getSelectedProjectFrame().
                                                        getBeliefBarPanel();

                                                int[] caseNumbers = new int[rows.length];
                                                int caseNumberColumnIndex = getCaseNumberColumnIndex(table);
                                                for (int i = 0; i < rows.length; i++) {
                                                        caseNumbers[i] = (new Integer((String)table.getValueAt
                                                                                      (rows[i],
                                                                                       caseNumberColumnIndex))).intValue();
                                                }
                                                domain.saveCases(file.getAbsolutePath(), domain.getNodes(),
                                                                 caseNumbers, false, ",", "");
                                        }
                                }
                        } catch (Exception e) {
                                new GarverenGUIError(e);
                        }
                }
        }

        /**
         * Opens the raw-data viewer for the held stream; without one nothing happens.
         */
        private class MoreDataListener implements ActionListener {
                public void actionPerformed(ActionEvent ae) {
                        if (streamData != null) {
                                viewMoreData(streamData, null, null);
                        }
                }
        }

        /**
         * Opens a DataViewer for the stream, owned by the wizard dialog and given p and d, which
         * refreshMoreDataTable fills with the old viewer's location and size, and links selection
         * both ways between it and the current case table. The extra-data button stays disabled
         * while it is open. Any failure disposes the partly built viewer without a message.
         */
        private void viewMoreData(StreamData sd, Point p, Dimension d) {
                DataViewer aViewer = null;
                try {
                        // The cast relies on this panel sitting in the wizard's JDialog, as the
                        // constructor arranges.
                        aViewer = new DataViewer((JDialog)getTopLevelAncestor(), sd, domain.getNumberOfCases(), p, d, true);
                        aViewer.addCloseListener(new ViewerCloseListener());
                        extraDataButton.setEnabled(false);
                        viewer = aViewer;
                        JTable table = (JTable)viewCasePane.getViewport().getView();
                        if (aViewer != null) {
                                InterSelectionListener caseToDataListener = new InterSelectionListener(table, aViewer);
                                table.getSelectionModel().addListSelectionListener(caseToDataListener);
                                AnalysisWizard.ViewInterSelectionListener dataToCaseListener =
                                        new AnalysisWizard.ViewInterSelectionListener(aViewer.getTable(), table);
                                aViewer.getTable().getSelectionModel().addListSelectionListener(dataToCaseListener);
                        }
                        aViewer.pack();

                        aViewer.setVisible(true);
                } catch (Exception e) {
                        if (aViewer != null) {
                                aViewer.dispose();
                        }
                }
        }

        /**
         * Follows selection from the case table to the viewer: the selected row's case number is
         * read from its case-number column and, unless the viewer's selected row already shows
         * that case, the viewer row with that index is selected and scrolled to the top. Viewer
         * rows are thus taken to be in case-number order. Errors are ignored.
         */
        private class InterSelectionListener implements ListSelectionListener {
                JTable table;
                JTable targetTable;
                DataViewer viewer;

                public InterSelectionListener(JTable table, DataViewer viewer) {
                        this.table = table;
                        this.viewer = viewer;
                        targetTable = viewer.getTable();
                }

                public void valueChanged(ListSelectionEvent e) {
                        try {
                                ListSelectionModel lsm =
                                        (ListSelectionModel)e.getSource();
                                // Skips empty selections and the intermediate events sent while
                                // the user is still dragging.
                                if (!lsm.isSelectionEmpty() && !lsm.getValueIsAdjusting()) {
                                        int selectedRow = table.getSelectedRow();

                                        int caseNumberColumnIndex = getCaseNumberColumnIndex(table);
                                        int caseNumber = (new Integer((String)table.getValueAt(selectedRow,
                                                                                           caseNumberColumnIndex))).intValue();
                                        int targetSelectedRow = targetTable.getSelectedRow();
                                        int targetCaseNumber = -1;
                                        if (targetSelectedRow != -1) {
                                                caseNumberColumnIndex = getCaseNumberColumnIndex(targetTable);
                                                targetCaseNumber = (new Integer((String)targetTable.getValueAt(targetSelectedRow,
                                                                                caseNumberColumnIndex))).intValue();

                                        }
                                        // The same-case check also keeps this listener and
                                        // ViewInterSelectionListener from passing a selection back
                                        // and forth.
                                        if (caseNumber != targetCaseNumber) {
                                                targetTable.getSelectionModel().setSelectionInterval(caseNumber, caseNumber);

                                                JScrollPane scrollPane = viewer.getScrollPane();
                                                JViewport viewport = scrollPane.getViewport();
                                                Rectangle rect = targetTable.getCellRect(caseNumber, 1, true);
                                                viewport.setViewPosition(new Point(0,(int)rect.getY()));
                                                scrollPane.validate();
                                                viewer.validate();
                                        }
                                }
                        } catch (Exception ex) {
                        }
                }
        }

        /**
         * Follows selection the other way, from the viewer to the case table. Because the case
         * table can be sorted, the target row is found by searching for the case number instead of
         * using it as an index.
         */
        private class ViewInterSelectionListener implements ListSelectionListener {
                JTable viewTable;
                JTable dataTable;

                public ViewInterSelectionListener(JTable viewTable, JTable dataTable) {
                        this.dataTable = dataTable;
                        this.viewTable = viewTable;
                }

                public void valueChanged(ListSelectionEvent e) {
                        try {
                                ListSelectionModel lsm =
                                        (ListSelectionModel)e.getSource();
                                if (!lsm.isSelectionEmpty() &&
                                    !lsm.getValueIsAdjusting()) {
                                        int selectedRow = viewTable.getSelectedRow();

                                        int caseNumberColumnIndex = getCaseNumberColumnIndex(viewTable);
                                        int caseNumber = Integer.parseInt((String)viewTable.getValueAt(selectedRow, caseNumberColumnIndex));
                                        int dataSelectedRow = dataTable.getSelectedRow();
                                        int dataCaseNumber = -1;
                                        if (dataSelectedRow != -1) {
                                                caseNumberColumnIndex = getCaseNumberColumnIndex(dataTable);
                                                dataCaseNumber = Integer.parseInt((String)dataTable.getValueAt(dataSelectedRow,
                                                                                caseNumberColumnIndex));
                                        }
                                        if (caseNumber != dataCaseNumber) {
                                                int row = getRowByCaseNumber(caseNumber);
                                                if (row != -1) {
                                                        dataTable.getSelectionModel().setSelectionInterval(row, row);
                                                        JViewport viewport = viewCasePane.getViewport();
                                                        Rectangle rect = dataTable.getCellRect(row, 1, true);
                                                        viewport.setViewPosition(new Point(0,(int)rect.getY()));
                                                        viewCasePane.validate();
                                                }
                                        }
                                }
                        } catch (Exception ex) {
                        }
                }

                /**
                 * Linear search over the case-number column; -1 when the case is not in the table.
                 */
                private int getRowByCaseNumber(int caseNumber) {
                        int rows = dataTable.getRowCount();
                        int caseNumberColumnIndex = getCaseNumberColumnIndex(dataTable);
                        for (int i = 0; i<rows; i++) {
                                if (caseNumber == Integer.parseInt((String)dataTable.
                                                                   getValueAt(i, caseNumberColumnIndex))) {
                                        return i;
                                }
                        }
                        return -1;
                }
        }

        /**
         * Closes the viewer and discards the stream, so extra data stays unavailable until
         * showData supplies a new one.
         */
        private void removeViewer() {
                if (viewer != null) {
                        viewer.dispose();
                        viewer = null;
                }
                if (streamData != null) {
                        streamData = null;
                }
                extraDataButton.setEnabled(false);
        }

        /**
         * When the viewer reports closing, re-enables the extra-data button only if a stream is
         * still held.
         */
        private class ViewerCloseListener implements ChangeListener {
                public void stateChanged(ChangeEvent ce) {
                        extraDataButton.setEnabled((streamData != null) ? true : false);
                }
        }

        /**
         * Draws each header as a centred, read-only, raised text field whose tooltip holds the
         * full header text, so names cut short in narrow columns can still be read.
         */
        private class ToolTipHeader implements TableCellRenderer {

                public Component getTableCellRendererComponent(JTable table, Object obj, 
                                                               boolean isSelected,  boolean hasFocus, int row, int column) { 
                        JTextField tf = new JTextField(obj.toString());
                        tf.setToolTipText(obj.toString());
                        tf.setEditable(false);
                        tf.setHorizontalAlignment(JTextField.CENTER);
                        tf.setBorder(BorderFactory.createRaisedBevelBorder());
                        return tf;
                }
        }

        /**
         * Finds the case-number column by header text instead of position, so it still works after
         * columns are moved; -1 when no header matches.
         */
        private int getCaseNumberColumnIndex(JTable table) {
                for (int i = 0, n = table.getColumnCount(); i<n; i++) {
                        if (table.getColumnName(i).equals(GarverenGUIConstants.get("AW_Accuracy_case_no"))) {
                                return i;
                        }
                }
                return -1;
        }

        /**
         * Run after the case table is rebuilt: an open viewer is closed, its location and size
         * kept, and then reopened there so its selection links attach to the new table. It reopens
         * only when a stream is held and the extra-data button is disabled, which viewMoreData
         * sets while a viewer is open.
         */
        private void refreshMoreDataTable() {
                Point p = null;
                Dimension d = null;
                if (viewer != null) {
                        p = viewer.getLocation();
                        d = viewer.getSize();
                        viewer.dispose();
                        viewer = null;
                }
                if (streamData != null && ! extraDataButton.isEnabled()) {
                        viewMoreData(streamData, p, d);
                }
        }

}
