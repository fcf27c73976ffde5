/*
 * Builds a modal dialog of tabs for analysing a compiled domain against case data: loading or
 * simulating cases, AIC/BIC/log-likelihood scores, mutual information on links, prediction
 * accuracy, and per-case beliefs with conflict values. The domain's case store is the shared
 * state: file loading, simulation and clearing all change it and then call updatePanes, which
 * removes and rebuilds the scores, dependencies, accuracy, sample and case tabs in place.
 * createDependenciesPane creates caseSelect and sampleCaseSelect, so it must run before
 * createAccuracyPane and createSamplePane, which use them. Closing the dialog runs CloseListener,
 * which removes every case, retracts findings and propagates again.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The analysis wizard presents a number of tabbed panes for loading data
 * and analysing the network against it.
 */
public class AnalysisWizard extends javax.swing.JPanel {

    /**
     * The scores panel (AIC, BIC and log-likelihood).
     */
    private JPanel scoresPane;

    /**
     * The data dependencies panel.
     */
    private JPanel dependenciesPane;

    /**
     * The accuracy panel.
     */
    private JPanel accuracyPane;

    /**
     * The panel for sampling cases with missing values.
     */
    private JPanel samplePane;

    /**
     * The data acquisition panel.
     */
    private JPanel dataPane;

    /**
     * Help window owned by the wizard dialog; it is created only after the dialog exists, near the
     * end of the constructor, so it stays null while the tabs are built.
     */
    private HelpPanel helpPanel;

    /**
     * One page per tab, in the order the constructor adds tabs when all six are present: data,
     * scores, dependencies, accuracy, sample, cases.
     */
    private String[] helpPages = {"pages/Manual/Wizards/HelpPanes/AnalysisWizard/DataSource.html",
            "pages/Manual/Wizards/HelpPanes/AnalysisWizard/AICBICLL.html",
            "pages/Manual/Wizards/HelpPanes/AnalysisWizard/Dependencies.html",
            "pages/Manual/Wizards/HelpPanes/AnalysisWizard/DataAccuracy.html",
            "pages/Manual/Wizards/HelpPanes/AnalysisWizard/Sampling.html",
            "pages/Manual/Wizards/HelpPanes/AnalysisWizard/CasesBeliefs.html"};

    /**
     * Whether the network contains continuous chance nodes.
     */
    private boolean hasContinuous = false;

    /**
     * Rebuilt by createCasePane on every updatePanes call, so references to the old panel go stale
     * after data changes.
     */
    private JPanel casePane;

    /**
     * The discrete chance nodes in domain order, kept parallel to the entries of nodeCombo: the
     * combo's selected index is used directly as an index into this list.
     */
    private ArrayList<DiscreteChanceNode> ddnodes;

    /**
     * Cached beliefs of the selected node and state, one per case row, or null. When null, the
     * next belief table recomputes them by propagating every case, so code that changes the
     * selection or the cases sets it to null.
     */
    private ArrayList<Double> casePanelBeliefs;

    /**
     * Log conflict per case, cached together with casePanelBeliefs and also written by
     * computeConflicts when a plain data table is built.
     */
    private double[] casePanelConflicts;
    /**
     * Whether the selected node's evidence is replaced by its belief when displaying cases.
     */
    boolean removeEvidence = false;

    /**
     * Colour threshold from 0 to 1 in steps of 0.05, starting at 0.5; the case renderer shades
     * only belief values at or above it.
     */
    private JSpinner spinner;

    /**
     * Rebuilds the case table from the current node, state and remove-evidence choice.
     */
    private JButton refreshButton;

    /**
     * Its item listener copies its state into removeEvidence; the table changes only on the next
     * refresh.
     */
    private JCheckBox removeCheckBox;

    /**
     * Status text in the case tab, such as the number of selected rows.
     */
    private JLabel infoLabel;

    /**
     * Source of the compiled domain; also repainted after a case is entered from the case table.
     */
    private GarverenNetworkFrame projectFrame;

    /**
     * Created near the end of the constructor; the close button disposes it, which fires both
     * window-closed listeners.
     */
    private JDialog wizardWindow;

    /**
     * The compiled domain shown in the project window's belief bars; cases loaded or simulated
     * here are stored in it and removed again on close.
     */
    private Domain domain;

    /**
     * Set from DataMatrix.recentDataFile when cases from a file are accepted; reset to null by
     * clearData.
     */
    private File dataFile = null;

    /**
     * This label and the next one show file and case count on the data tab; addInfo writes them
     * together with the matching pair on the case tab.
     */
    private JLabel dataFileLabel;

    private JLabel databaseNumberOfCasesLabel;

    /**
     * File and case-count labels on the case tab, mirrored from the data tab by addInfo.
     */
    private JLabel databaseFileLabel;

    private JLabel nodeLabel;

    private JLabel stateLabel;

    /**
     * Clear button on the data tab, enabled once cases exist. It shares its name with the
     * clearData method; Java tells them apart by the call syntax.
     */
    private JButton clearData;

    /**
     * Clear button on the case tab; enabled only after displayFlatCases has put a table in view.
     */
    private JButton clearButton;

    private JButton saveCSVButton;

    /**
     * Tab titles are looked up by text in updatePanes, so each title must stay unique.
     */
    private JTabbedPane tabbedPane;

    /**
     * One panel reused across rebuilds of the dependencies tab; configureLinkStrengths refills its
     * link list in place.
     */
    private AnalyzeNetworkPanel networkPanel;

    /**
     * Zoom in stays enabled while the scale is below 10, zoom out while it is above 0.1.
     */
    private JButton zoomIn;

    private JButton zoomOut;

    private JButton stretchScaleButton;

    private JButton compressScaleButton;

    /**
     * Recreated with each dependencies tab; the link-click listener reads the field at click time,
     * so it always writes to the current label.
     */
    private JLabel depStatusLabel;

    /**
     * Null until the dependencies tab is first built; readSlider checks for that.
     */
    private AnalyzeSlider slider = null;

    /**
     * True when links join every pair of discrete chance nodes, undirected, instead of following
     * the network's own edges.
     */
    private boolean showingCompleteGraph = false;

    private JScrollPane accuracyScroller;

    /**
     * Items are parallel to dccApiNodes, so a selected index picks the node to analyse.
     */
    private JComboBox<String> accuracySelect;

    /**
     * Holds the states of the node chosen in nodeCombo; its selected index is the state whose
     * belief is shown.
     */
    private JComboBox<String> stateCombo;

    private GarverenComboBox nodeCombo;

    /**
     * Item 0 means no evidence; item i + 1 is the text of case number i. It is kept in step with
     * sampleCaseSelect.
     */
    private JComboBox<String> caseSelect;

    /**
     * Built from the same label array as caseSelect; its listener only forwards the selection to
     * caseSelect.
     */
    private JComboBox<String> sampleCaseSelect;

    private JScrollPane accuracyReportPane;

    private JSplitPane accuracyReportAndROCPanel;

    private JTextArea accuracyReport;

    /**
     * Combo labels: the no-evidence text followed by "0" to "n-1" for n cases.
     */
    private String[] depCases;

    private JScrollPane viewDataPane;

    private JScrollPane viewCasePane;

    private JLabel dataNumberOfCasesLabel;

    /**
     * These three fields stay null until the first sample tab; on later rebuilds their current
     * text is carried over to the new fields.
     */
    private NumberField numOfCases = null;

    private NumberField percentMissingValues = null;

    private NumberField ruleSize = null;

    private JRadioButton mar = null;

    private JRadioButton mcar = null;

    private JLabel sampleStatus;

    private GarverenGUIFrame guiFrame;

    /**
     * The discrete chance nodes in domain order, parallel to accuracySelect's items.
     */
    private Node[] dccApiNodes;

    /**
     * Replaced each time the accuracy target changes; the ROC panel and report are read from the
     * current instance.
     */
    private AccuracyAnalysis accuracyAnalysisTool;

    /**
     * Creates and shows a new analysis wizard.
     *
     * @param projectFrame the current project window the analysis wizard is started from
     * @param guiFrame     the main frame
     */
    public AnalysisWizard(GarverenNetworkFrame projectFrame, GarverenGUIFrame guiFrame) {

        // The one main panel added at the end fills the whole wizard through this one-cell grid.
        super(new GridLayout(1, 1));
        this.projectFrame = projectFrame;
        this.guiFrame = guiFrame;

        try {
            // The wizard needs run mode and a compiled domain. Returning here ends the constructor
            // before any tab or dialog is made, so only the message is shown.
            if (!projectFrame.runMode || projectFrame.getBeliefBarPanel().getDomain() == null || !projectFrame.getBeliefBarPanel().getDomain().isCompiled()) {

                JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_error"));
                return;
            }

            domain = projectFrame.getBeliefBarPanel().getDomain();
            GarverenGUIUtils.configureDomain(domain);

            // Compressed domains are also rejected, after configureDomain has been applied.
            if (projectFrame.getBeliefBarPanel().getDomain().isCompressed()) {
                JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_compressed_error"));
                return;
            }

            NodeList nl;

            // One pass over all nodes: any discrete chance node permits the wizard, and any
            // continuous chance node sets hasContinuous, which later drops the dependencies and
            // sample tabs and the conflict column.
            boolean thereAreDccNodes = false;

            nl = domain.getNodes(); // Get the full list.

            boolean all = false;

            for (Node nl1 : nl) {
                Node n = nl1;

                if (n instanceof DiscreteChanceNode) {
                    thereAreDccNodes = true;
                }

                if (n instanceof ContinuousChanceNode) {
                    hasContinuous = true;
                }
            }

            // For a class network, a single decision or utility node blocks the wizard even when
            // discrete chance nodes exist; for example three chance nodes and one utility node
            // give the no-node message.
            if (thereAreDccNodes && projectFrame.getClassInfo().isClass()) {

                // Must not have any discrete decision nodes or utility nodes ...

                all = false;

                for (Node nl1 : nl) {
                    Node n = nl1;

                    if ((n instanceof DiscreteDecisionNode) || (n instanceof UtilityNode)) {

                        all = true;
                        break;
                    }
                }

                if (all) {
                    thereAreDccNodes = false;
                }
            }

            if (!thereAreDccNodes) {
                JOptionPane.showMessageDialog(this.projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
                return;
            }

            // Remove any existing cases.
            domain.setNumberOfCases(0);

            // Generate fake mouse listeners to respond to requests from the loaded network panel.
            MouseListener fakeML = new MouseListener() {
                public void mouseClicked(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                // A press selects only the link nearest the point, replacing any earlier
                // selection, and shows its mutual information under the current evidence e. Links
                // whose ends are not both discrete chance nodes get a blank status; a miss clears
                // selection and status.
                public void mousePressed(MouseEvent e) {

                    // Select the link and set status ...
                    Link nearestLink = networkPanel.whichLink(e.getPoint());

                    if (nearestLink != null) {
                        networkPanel.deselectLinks();
                        nearestLink.select();
                        networkPanel.selectedLinks.add(nearestLink);

                        if ((nearestLink.parent.getAPINode() instanceof DiscreteChanceNode)
                            && (nearestLink.child.getAPINode() instanceof DiscreteChanceNode)) {

                            depStatusLabel.setText("I(" + nearestLink.parent.getName()
                                                   + ", " + nearestLink.child.getName() + "|e) = " + GarverenGUIUtils.formatDouble(nearestLink.getStrength()));
                        } else {
                            depStatusLabel.setText(" ");
                        }
                    } else {
                        networkPanel.deselectLinks();
                        depStatusLabel.setText(" ");
                    }

                    networkPanel.repaint();
                }

                public void mouseReleased(MouseEvent e) {
                }
            };

            // Drags and moves are ignored; the panel only needs a listener object to be given.
            MouseMotionListener fakeMML = new MouseMotionListener() {
                public void mouseDragged(MouseEvent e) {
                }

                public void mouseMoved(MouseEvent e) {
                }
            };

            // The link strengths are computed here, before the dependencies tab reads the panel's
            // minimum and maximum mutual information for its slider.
            networkPanel = new AnalyzeNetworkPanel(this.domain, this.projectFrame, fakeML, fakeMML);
            configureLinkStrengths(false);

        } catch (ExceptionGarveren eh) {
            // The error is reported and construction goes on to build the tabs.
            new GarverenGUIError(eh);
        }

        // Create the tabbed panes.
        tabbedPane = new JTabbedPane();

        // Data acquisition
        createDataPane();

        // Scores ...
        createScoresPane();

        // Display dependencies ...
        if (!hasContinuous) {
            // This must run before the accuracy and sample tabs, which use the caseSelect and
            // sampleCaseSelect combos it creates.
            createDependenciesPane();
        }

        createAccuracyPane();

        if (!hasContinuous) {
            createSamplePane();
        }

        createCasePane();

        // Add the tabs ...
        tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
        // The order of these addTab calls sets the tab positions that the help handler maps onto
        // helpPages.
        tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_scores"), scoresPane);

        // Display dependencies ...
        if (!hasContinuous) {
            tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), dependenciesPane);
        }

        tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_accuracy"), accuracyPane);

        if (!hasContinuous) {
            tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_sample"), samplePane);
        }

        tabbedPane.addTab(GarverenGUIConstants.get("AW_Case_title"), casePane);

        // Placement of buttons ...
        JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Disposing the dialog triggers windowClosed, which updates back pointers and, through
        // CloseListener, removes all generated or loaded cases.
        JButton okButton = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                wizardWindow.dispose();
            }
        });

        okCancelPanel.add(okButton);

        // Help
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton helpButton = new JButton(GarverenGUIConstants.get("str_help"));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // Get the current helpID for the tabbed pane
                int helpNumber = tabbedPane.getSelectedIndex();
                // Example with continuous nodes, where the tabs are data 0, scores 1, accuracy 2,
                // cases 3: accuracy 2 becomes 3, the accuracy page, and cases 3 becomes 5, the
                // cases page.
                if (hasContinuous && helpNumber >= 2) {
                    helpNumber += (helpNumber >= 3) ? 2 : 1;
                }

                // Help pages are indexed by tab position with all tabs present; without the
                // dependencies and sample tabs, later positions are shifted to match. Indexes
                // outside the page list show nothing.
                if ((helpNumber >= 0) && (helpNumber < helpPages.length)) {

                    // The page is updated even when the help window is already shown; position and
                    // ShowHTML are handled only when it is hidden.
                    helpPanel.setHelpPage(helpPages[helpNumber]);

                    // Try to place the helppanel nicely
                    if (!helpPanel.isVisible()) {

                        // Place it to the left of the wizard
                        int wantedX = wizardWindow.getX() - helpPanel.getWidth();

                        // If it won't fit (or there is five pixels or less space,
                        // then place the help panel at the right
                        if (wantedX < 5) {

                            // getWidth here is the wizard panel's width. Example: wizard at x 100
                            // with a 300-pixel help window gives -200 on the left, too small, so
                            // the help moves to 100 plus the wizard's width.
                            wantedX = wizardWindow.getX() + getWidth();

                            // If there is not enough screen estate, then overlap the main
                            // window.
                            if (wantedX + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {
                                // Neither side fits, so the help window is placed near the left
                                // screen edge, over the wizard.
                                wantedX = 5;
                            }

                        }

                        // Position and content are set only for a hidden help window; a visible
                        // one keeps where the user put it.
                        helpPanel.setLocation(wantedX, wizardWindow.getY());
                        GarverenHelpConstants.ShowHTML(helpPages[helpNumber]);
                    }
                }
            }
        });

        helpButtonPanel.add(helpButton);

        // Help button on the left half, close button on the right half.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
        buttonPanel.add(helpButtonPanel);
        buttonPanel.add(okCancelPanel);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        this.add(mainPanel);

        // Create a modal dialog.
        wizardWindow = new JDialog(Garveren.mainFrame, GarverenGUIConstants.get("AW_Title"), true);

        // The help window is owned by the wizard dialog.
        helpPanel = new HelpPanel(wizardWindow);

        // Restores the project window's network panel references once the wizard is gone.
        wizardWindow.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent e) {
                AnalysisWizard.this.projectFrame.getNetworkPanel().updateBackpointers();
            }
        });

        wizardWindow.getContentPane().add(this);
        wizardWindow.pack();
        GarverenGUIUtils.centerComponent(Garveren.mainFrame, wizardWindow);
        wizardWindow.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Listener ensuring generated cases are removed from the domain.
        wizardWindow.addWindowListener(new CloseListener(domain, this.projectFrame.getNetworkPanel()));
        // Returns only after the user closes the dialog.
        wizardWindow.setVisible(true);
    }

    /**
     * Returns true, after listing the case numbers in a scrolling message, when any case cannot be
     * entered or propagated. Example: with three cases where case 1 throws, the message ends in
     * "#1" and the result is true.
     */
    private boolean containsInconsistent() throws ExceptionGarveren {

        // Add conflicting cases ...
        java.util.Vector<Long> inconsistentCases = new Vector<>();
        long totalCases = domain.getNumberOfCases();

        // Each case is entered and propagated in turn. A Garveren exception during entry or
        // propagation marks that case as impossible under the network.
        for (long L = 0; L < totalCases; L++) {

            try {

                // The whole case is entered as evidence; propagation then shows whether the
                // network allows it.
                domain.enterCase(L);

                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

            }
            // Inconsistent case
            catch (ExceptionGarveren e) {
                // Only the case index is kept; the loop goes on with the next case.
                inconsistentCases.add(L);
            }
        }

        // Clears the evidence of the last case entered. An exception here goes to the caller, as
        // the method declares.
        domain.retractFindings();

        if (inconsistentCases.size() > 0) {

            String msg = GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases");
            Iterator<Long> iter = inconsistentCases.iterator();

            while (iter.hasNext()) {
                msg += "\n#" + iter.next();
            }

            JPanel aPanel = new JPanel();
            JTextArea taMsg = new JTextArea(msg);
            JScrollPane spTaMsg = new JScrollPane(taMsg, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            // The width fits the longest line plus room for a scrollbar; the fixed 150-pixel
            // height makes long lists scroll.
            spTaMsg.setPreferredSize(new Dimension((int) taMsg.getPreferredSize().getWidth() + 20, 150));
            aPanel.add(spTaMsg);
            JOptionPane.showMessageDialog(this, aPanel);

            return true;
        }

        return false;
    }

    /**
     * Each tab is found by title, removed, rebuilt and inserted at its old index, so the tab order
     * stays the same. Dependencies is rebuilt before accuracy and sample because their builders
     * use the new case combos.
     */
    private void updatePanes() {

        int t;

        // Scores
        t = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_scores"));
        // Removing a tab can move the tabbed pane's selection; callers that care reselect a tab
        // afterwards.
        tabbedPane.remove(t);
        createScoresPane();
        tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_scores"), null, scoresPane, null, t);

        if (!hasContinuous) {
            // Dependencies ...
            t = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"));
            tabbedPane.remove(t);
            createDependenciesPane();
            tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_data_dependencies"), null, dependenciesPane, null, t);
        }

        // Accuracy
        t = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_accuracy"));
        tabbedPane.remove(t);
        createAccuracyPane();
        tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_accuracy"), null, accuracyPane, null, t);

        if (!hasContinuous) {
            // Sampling
            t = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample"));
            tabbedPane.remove(t);
            createSamplePane();
            tabbedPane.insertTab(GarverenGUIConstants.get("AW_Tab_sample"), null, samplePane, null, t);
        }

        // Cases
        t = tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Case_title"));
        tabbedPane.remove(t);
        createCasePane();
        tabbedPane.insertTab(GarverenGUIConstants.get("AW_Case_title"), null, casePane, null, t);
    }

    /**
     * Builds the tab that simulates extra cases with missing values, under an MCAR rule or, when
     * chosen, a MAR rule with a rule size. Field values are carried over when the tab is rebuilt.
     */
    public void createSamplePane() {

        // Figure out the total number of Nodes in the domain.
        int noOfNodes = 0;

        try {
            noOfNodes = domain.getNodes().size();
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        samplePane = new JPanel();

        samplePane.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Sample_title")));

        samplePane.setLayout(new BorderLayout());

        // Keep the previously entered values ...
        String noc = (numOfCases != null) ? numOfCases.getText() : "10";
        // Defaults on first build are 10 cases and 5 percent missing values.
        String pmv = (percentMissingValues != null) ? percentMissingValues.getText() : "5";
        String tooBig = "";

        // Default rule size is (nodes - 1) / 10 in integer division: 21 nodes give 2, 5 nodes give
        // 0.
        String rs = (ruleSize != null) ? ruleSize.getText() : "" + ((noOfNodes - 1) / 10);

        // Upper limits: ten million cases, 100 percent, and one less than the node count for the
        // rule size.
        numOfCases = new NumberField(10000000);
        numOfCases.setText(noc);
        percentMissingValues = new NumberField(100);
        percentMissingValues.setText(pmv);
        ruleSize = new NumberField(noOfNodes - 1);
        ruleSize.setText(rs);
        // The rule size applies only to MAR, so it starts disabled; the radio buttons enable it
        // again.
        ruleSize.setEnabled(false);

        // Create a small label and a numerical field for adjusting the number of rows to generate.
        JPanel samplePane1 = new JPanel(new GridLayout(3, 2));
        samplePane1.add(new JLabel(GarverenGUIConstants.get("AW_Sample_number_of_cases")));
        samplePane1.add(numOfCases);
        samplePane1.add(new JLabel(GarverenGUIConstants.get("AW_Sample_percent_missing_values")));
        samplePane1.add(percentMissingValues);
        samplePane1.add(new JLabel(GarverenGUIConstants.get("AW_Sample_rule_size")));
        samplePane1.add(ruleSize);

        JPanel samplePane2 = new JPanel();
        samplePane2.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Sample_rule_format")));
        samplePane2.setLayout(new GridLayout(2, 1));

        ButtonGroup buttonGroup = new ButtonGroup();

        // The MAR choice survives rebuilds; on the first build there is no button yet, so MCAR is
        // chosen.
        boolean currentMar = mar != null && mar.isSelected();

        mar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MAR"));
        mar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ruleSize.setEnabled(true);
            }
        });

        mcar = new JRadioButton(GarverenGUIConstants.get("AW_Sample_MCAR"));
        mcar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ruleSize.setEnabled(false);
            }
        });

        mcar.setSelected(!currentMar);
        mar.setSelected(currentMar);
        // Matches the enabled state to the restored radio choice, because setSelected does not
        // fire the action listeners.
        ruleSize.setEnabled(currentMar);

        buttonGroup.add(mcar);
        buttonGroup.add(mar);
        samplePane2.add(mar);
        samplePane2.add(mcar);

        // With continuous nodes only MCAR is offered.
        if (hasContinuous) {
            mar.setEnabled(false);
            mcar.setSelected(true);
        }

        JButton simulateButton = new JButton(GarverenGUIConstants.get("AW_Sample_simulate"));
        simulateButton.addActionListener(new java.awt.event.ActionListener() {
            // Order: check the count, record the old case count, simulate, report the new range,
            // rebuild the tabs, then refresh both case views and restore the selected tab and
            // combo index, since the rebuild replaced them.
            public void actionPerformed(java.awt.event.ActionEvent e) {

                try {
                    // Zero or negative counts only give a status message and add nothing.
                    if (((int) numOfCases.getNumber()) <= 0) {
                        sampleStatus.setText(GarverenGUIConstants.get("str_no_cases_added"));
                        return;
                    }

                    // The old count is also the index of the first new case.
                    long oldRows = domain.getNumberOfCases();

                    if (mar.isSelected()) {
                        GarverenGUIUtils.simulateMAR(domain, null, (int) numOfCases.getNumber(), (int) percentMissingValues.getNumber(), (int) ruleSize.getNumber(), false);
                    } else {
                        GarverenGUIUtils.simulateMCAR(domain, null, (int) numOfCases.getNumber(), (int) percentMissingValues.getNumber(), false);
                    }

                    // Index of the last case. Example: 50 existing cases plus 10 simulated give
                    // the range 50 to 59.
                    long newRows = domain.getNumberOfCases() - 1;

                    String helpText = GarverenGUIConstants.get("str_simulated_ARG0_cases_added_case_ARG1_to_ARG2", new String[]{"" + numOfCases.getNumber(), "" + oldRows, "" + newRows});

                    // Record selection prior to updates ...
                    int index = sampleCaseSelect.getSelectedIndex();

                    // Update all caseSelect combos ...
                    updatePanes(); // Now we lost selection !!!

                    // Display in the sample label ...
                    sampleStatus.setText(helpText);

                    // Enable clear data option ...
                    clearData.setEnabled(true);

                    // Both strings are non-empty, so addInfo sets the labels on the data and case
                    // tabs.
                    addInfo(GarverenGUIConstants.get("AW_Data_file") + GarverenGUIConstants.get("AW_Data_using_simulated"), GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());

                    // Update view data.
                    if (domain.getNumberOfCases() > 0) {

                        // Read-only table of all cases in domain node order; auto-resize is off
                        // below so wide tables scroll sideways.
                        JTable viewDataTable = new JTable(new ViewCaseModel(domain)) {
                            public boolean isCellEditable(int row, int column) {
                                return false;
                            }
                        };

                        viewDataTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                        viewDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                        initColumnSizes(viewDataTable);

                        viewDataPane.setViewportView(viewDataTable);
                    }

                    // For now we only display flat cases one panel at a time. Let's see how well that works.
                    // But first we must empty the casePanelBeliefs which wasn't the case for the entering of data alone.
                    casePanelBeliefs = null;
                    // The cached beliefs were cleared just before, so the case table recomputes
                    // them with the new cases included.
                    displayFlatCases();

                    // Update the tabbed pane as well ...
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Tab_sample")));

                    // Update the sampleCaseSelect as well ...
                    sampleCaseSelect.setSelectedIndex(index);

                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        });

        JPanel superPanel1 = new JPanel(new BorderLayout());

        superPanel1.add(samplePane1, BorderLayout.WEST);
        superPanel1.add(samplePane2, BorderLayout.CENTER);

        // Here we must add the combo box listing cases as well ...
        JPanel superPanel2 = new JPanel(new BorderLayout());

        superPanel2.add(new JLabel(GarverenGUIConstants.get("AW_Sample_based_on_case")), BorderLayout.WEST);
        // The combo comes from createDependenciesPane, so that pane must already exist when this
        // one is built.
        superPanel2.add(sampleCaseSelect, BorderLayout.EAST);

        // The simulate listener above reads this field only when clicked, so creating it
        // afterwards is enough.
        sampleStatus = new JLabel("   ");

        JPanel superPanel3 = new JPanel(new BorderLayout());
        superPanel3.add(sampleStatus, BorderLayout.WEST);
        superPanel3.add(simulateButton, BorderLayout.EAST);

        superPanel1.add(superPanel2, BorderLayout.SOUTH);

        samplePane.add(superPanel1, BorderLayout.NORTH);
        samplePane.add(superPanel3, BorderLayout.SOUTH);
    }

    /**
     * Configure the analyze network panel,
     *
     * @param showingCompleteGraph whether to display the complete graph (all possibly relevant links)
     */
    protected void configureLinkStrengths(boolean showingCompleteGraph) {

        // Record display flag.
        this.showingCompleteGraph = showingCompleteGraph;

        // The panel's own list is cleared and refilled in place, so the panel draws the new links
        // without another assignment.
        LinkedList<Link> linkList = networkPanel.linkList;

        // Old link objects are discarded, so any earlier selection is dropped as well.
        networkPanel.selectedLinks.clear();
        linkList.clear();

        try {

            // Propagates first so the mutual information reflects the evidence entered now, such
            // as a selected case.
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

            // What link set to display ...
            if (!showingCompleteGraph) {

                // The original graph: one directed link per parent-child edge among the nodes of
                // the panel's home.
                for (Node nd : networkPanel.getHome().getNodes()) {

                    for (Node child : nd.getChildren()) {

                        Link link = new Link(networkPanel.getNode(nd), networkPanel.getNode(child), networkPanel.scaleFactor);
                        linkList.add(link);
                    }
                }
            } else {

                // The complete graph joins every unordered pair of discrete chance nodes; four
                // nodes give 4 * 3 / 2 = 6 links.
                ArrayList<COM.garveren.HGUI.Node> iterateOver = new ArrayList<>();

                for (COM.garveren.HGUI.Node n : networkPanel.nodeList) {

                    if (n instanceof COM.garveren.HGUI.DiscreteChanceNode) {
                        iterateOver.add(n);
                    }
                }

                int caseSize = iterateOver.size();

                Link l;

                for (int i = 0; i < caseSize - 1; i++) {

                    for (int j = i + 1; j < caseSize; j++) {

                        l = new Link(iterateOver.get(i), iterateOver.get(j), networkPanel.getScaleFactor());
                        // A pair link has no natural direction, so it is drawn without an arrow.
                        l.isDirected(false); // Override default.
                        linkList.add(l);
                    }
                }
            }

            // Compute the mutual information of each link.
            double strength;

            // Each link gets the mutual information between its two end nodes as its strength.
            for (Link sl : linkList) {

                try {
                    // Only the cast or the mutual information call can fail here; both failures
                    // are handled by the catch below.
                    strength = ((DiscreteChanceNode) sl.parent.getAPINode()).getMutualInformation((DiscreteChanceNode) sl.child.getAPINode());
                    sl.setStrength(strength);
                } catch (ClassCastException | ExceptionFunctionalDependency ce) {

                    // If the link does not connect two discrete chance nodes or there is a functional dependency,
                    // then keep strength to min value, i.e. always displayed.
                    sl.setStrength(Double.MIN_VALUE);
                    sl.color = Color.red;
                }
            }

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        // Update network panel view.
        networkPanel.repaint();
    }

    /**
     * Writes the case tab's status line.
     */
    private void displayInfo(String c) {
        infoLabel.setText(c);
    }

    /**
     * Builds the case tab: a node and state choice, a remove-evidence box, a colour threshold and
     * refresh button, and a sortable table of cases showing the selected state's belief. Each
     * rebuild resets removeEvidence to false and reloads the node list.
     */
    private void createCasePane() {

        ddnodes = new ArrayList<>();

        casePane = new JPanel();
        casePane.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Case_title")));
        casePane.setLayout(new BorderLayout());
        // The new checkbox starts unchecked, so the flag is reset to match it.
        removeEvidence = false;

        JPanel casePane1 = new JPanel(new GridLayout(1, 1));
        JPanel casePane2 = new JPanel(new BorderLayout(5, 5));

        casePane1.add(casePane2);

        JPanel superPanel1 = new JPanel(new BorderLayout());

        nodeLabel = new JLabel(GarverenGUIConstants.get("AW_Data_Variable"));
        nodeCombo = new GarverenComboBox();

        stateLabel = new JLabel(GarverenGUIConstants.get("AW_Data_State"));
        stateLabel.setPreferredSize(nodeLabel.getPreferredSize());
        stateCombo = new JComboBox<>();

        try {

            DiscreteChanceNode tempN;
            int selectedIndex;

            // Add all discrete chance nodes ...
            NodeList nl = domain.getNodes();

            for (Node node : nl) {

                if (node instanceof DiscreteChanceNode) {
                    // Combo entries and ddnodes are added in the same order, which keeps their
                    // indexes aligned.
                    nodeCombo.addItem(GarverenGUIUtils.getNodeTitle(node));
                    ddnodes.add((DiscreteChanceNode) node);
                }
            }

            // Refills the states for a newly selected node. Adding the first state to the emptied
            // combo selects it, which fires the state listener and so drops cached beliefs and the
            // table in view. Errors are ignored and leave the state list as far as it was filled.
            nodeCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {

                    if (ie.getStateChange() == ItemEvent.SELECTED) {
                        try {
                            int selectedIndex = nodeCombo.getSelectedIndex();
                            DiscreteChanceNode tempN = ddnodes.get(selectedIndex);
                            // Emptying before refilling prevents states of the previous node from
                            // staying in the list.
                            stateCombo.removeAllItems();

                            int noc = tempN.getNumberOfStates();

                            for (int i = 0; i < noc; i++) {
                                stateCombo.addItem(GarverenGUIUtils.getNodeStateLabel(tempN, i));
                            }
                        } catch (ExceptionGarveren eh) {
                        }
                    }
                }
            });

            // Fixed 250-pixel width, so long node titles do not widen the layout.
            nodeCombo.setPreferredSize(new Dimension(250, nodeCombo.getPreferredSize().height));
            superPanel1.add(nodeLabel, BorderLayout.WEST);
            superPanel1.add(nodeCombo, BorderLayout.CENTER);

            JPanel superPanel2 = new JPanel(new BorderLayout());

            // Init state combo box ...
            selectedIndex = nodeCombo.getSelectedIndex();
            // The constructor only proceeds when at least one discrete chance node exists, and the
            // first added item is selected, so index 0 is valid here.
            tempN = ddnodes.get(selectedIndex);

            int noc = tempN.getNumberOfStates();

            for (int i = 0; i < noc; i++) {
                stateCombo.addItem(GarverenGUIUtils.getNodeStateLabel(tempN, i));
            }

            // Remove display of evidence cases.
            stateCombo.addItemListener(new ItemListener() {
                // Registered after the first state fill, so that fill does not fire it.
                public void itemStateChanged(ItemEvent ie) {

                    if (ie.getStateChange() == ItemEvent.SELECTED) {
                        // A new state means new beliefs; the cache is dropped so the next refresh
                        // recomputes them, and the old table is removed.
                        casePanelBeliefs = null;
                        viewCasePane.setViewportView(null);

                        // Clear status info.
                        displayInfo("");
                    }
                }
            });

            // Finish layout of state combo box.
            superPanel2.add(stateLabel, BorderLayout.WEST);
            superPanel2.add(stateCombo, BorderLayout.CENTER);

            // Second layer combo box panel.
            JPanel casePane21 = new JPanel(new BorderLayout());

            // Continue composing state 'findings' panel ...
            casePane21.add(superPanel1, BorderLayout.NORTH);
            casePane21.add(superPanel2, BorderLayout.SOUTH);

            JPanel casePane3 = new JPanel(new BorderLayout());
            casePane3.add(casePane21, BorderLayout.NORTH);

            // Finalize combo box panel.
            removeCheckBox = new JCheckBox(GarverenGUIConstants.get("AW_Remove_Evidence"), false);
            // The flag takes effect only when the table is rebuilt with the refresh button.
            removeCheckBox.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Remove_Evidence"));
            // The flag is read by ViewCaseModel when a belief table is built.
            removeCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    removeEvidence = removeCheckBox.isSelected();
                }
            });

            JPanel removePanel = new JPanel(new BorderLayout());
            JPanel temp = new JPanel(new BorderLayout());
            temp.add(removeCheckBox, BorderLayout.WEST);
            removePanel.add(temp, BorderLayout.CENTER);

            // Clean up settings and glue panel together ...
            spinner = new JSpinner(new SpinnerNumberModel(0.5, 0, 1, 0.05));

            // Label for the spinner that sets the lowest belief that gets coloured.
            JLabel colorThreshold = new JLabel(GarverenGUIConstants.get("AW_Color_Threshold") + "  ");
            refreshButton = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.INITIALIZE.getValue()));
            refreshButton.setMargin(new GarverenInsets());

            spinner.setPreferredSize(new Dimension(50, spinner.getPreferredSize().height));

            // Refresh button handler ...
            refreshButton.addActionListener(new ActionListener() {
                // Rebuilds the belief table, reusing cached beliefs when present, and clears the
                // status line.
                public void actionPerformed(ActionEvent ae) {
                    showCases();
                    displayInfo("");
                }
            });

            refreshButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Refresh"));

            JPanel superPanel3 = new JPanel(new BorderLayout(5, 5));
            JPanel temp2 = new JPanel(new BorderLayout(5, 5));
            JPanel temp3 = new JPanel(new BorderLayout(5, 5));

            temp3.add(spinner, BorderLayout.EAST);

            temp2.add(temp3, BorderLayout.WEST);
            temp2.add(colorThreshold, BorderLayout.CENTER);

            superPanel3.add(temp2, BorderLayout.NORTH);

            // Wrap the refresh button ...
            JPanel refreshPanel = new JPanel(new BorderLayout());
            temp2 = new JPanel(new BorderLayout());
            temp2.add(refreshButton, BorderLayout.SOUTH);
            refreshPanel.add(temp2, BorderLayout.EAST);

            JPanel updoublePanel = new JPanel(new BorderLayout());
            updoublePanel.add(removePanel, BorderLayout.NORTH);
            updoublePanel.add(superPanel3, BorderLayout.SOUTH);

            // With a fixed row count of one, GridLayout derives the columns from the components,
            // so the two panels sit side by side.
            JPanel doublePanel = new JPanel(new GridLayout(1, 1));
            doublePanel.add(updoublePanel);
            doublePanel.add(refreshPanel);
            doublePanel.setBorder(BorderFactory.createEtchedBorder());

            casePane2.add(casePane21, BorderLayout.WEST);

            casePane2.add(doublePanel, BorderLayout.CENTER);
            casePane2.add(new JSeparator(), BorderLayout.SOUTH);

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh.getMessage());
        }

        // -------- rightMost

        // Exporting panel ...
        databaseFileLabel = new JLabel("---");
        databaseNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", SwingConstants.RIGHT);
        JPanel infoPanel = new JPanel(new GridLayout(1, 2));
        infoPanel.add(databaseFileLabel);
        infoPanel.add(databaseNumberOfCasesLabel);

        // Update to scrolling panel, connect to database, clear data, select file.
        viewCasePane = new JScrollPane();
        viewCasePane.setPreferredSize(new Dimension(450, 300));

        // Button for database connect (not added to the panel).
        JButton buttonDatabase = new JButton(GarverenGUIConstants.get("AW_Data_Connect"));

        // Add button for clearing the data.
        clearButton = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
        clearButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
        // clearData rebuilds the tabs, including this one, which can move the selection, so the
        // case tab is selected again afterwards.
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                clearData();
                tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GarverenGUIConstants.get("AW_Case_title")));
            }
        });

        // Enabled by displayFlatCases once a case table is shown.
        clearButton.setEnabled(false);

        saveCSVButton = new JButton(GarverenGUIConstants.get("AW_export_csv"));
        // Writes the table in view, as displayed, to a chosen file and opens it. Cells are joined
        // by " ; " and rows end in CRLF. Text that is not a number has line feeds replaced by
        // spaces and is quoted when it has a comma, period, semicolon or quote, with quotes
        // doubled: a"b.c becomes "a""b.c".
        saveCSVButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                JTable viewTable = null;
                // Only a table can be exported; with an empty view nothing happens.
                if ((viewCasePane.getViewport() != null) &&
                    (viewCasePane.getViewport().getView() != null) &&
                    (viewCasePane.getViewport().getView() instanceof JTable)) {

                    viewTable = (JTable) viewCasePane.getViewport().getView();
                }

                // Write the view table directly to a CSV file
                if (viewTable != null) {

                    // Counts and values come from the JTable, so sorted row order and moved
                    // columns are written as shown.
                    int nDest = viewTable.getColumnCount();
                    int mDest = viewTable.getRowCount();

                    GarverenFileLoader fileLoader;
                    PrintStream fOut = null;

                    try {
                        // The chooser opens at the most recent data file and accepts any file
                        // type.
                        fileLoader = new GarverenFileLoader(GarverenFileLoader.ALL_FILES, DataMatrix.recentDataFile, GarverenFileLoader.SAVE);

                        if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {

                            File requestedFile = fileLoader.getSelectedFile();
                            fOut = new PrintStream(requestedFile);
                            String delim = ";";
                            String tmp = "";
                            String aValue;

                            for (int i = 0; i < nDest; i++) {

                                // Write the separator.
                                if (i > 0) {
                                    fOut.print(" " + delim + " ");
                                }

                                // Header names can hold line feeds; these become spaces so each
                                // row stays on one line.
                                tmp = ("" + viewTable.getColumnName(i)).replaceAll("\n", " ");

                                // Quote names containing separators or quotes ...
                                if ((tmp.indexOf(",") >= 0) || (tmp.indexOf(".") >= 0) || (tmp.indexOf(delim) >= 0)
                                    || (tmp.indexOf("\"") >= 0)) {
                                    fOut.print("\"" + tmp.replace("\"", "\"\"") + "\"");
                                } else {
                                    fOut.print(tmp);
                                }
                            }

                            // CRLF
                            fOut.print("\r\n");

                            // In the following we print directly from the interface table.
                            for (int j = 0; j < mDest; j++) {

                                for (int i = 0; i < nDest; i++) {

                                    // Write the separator.
                                    if (i > 0) {
                                        fOut.print(" " + delim + " ");
                                    }

                                    // Belief columns hold Double values, which become text here
                                    // before the number test.
                                    aValue = "" + viewTable.getValueAt(j, i);

                                    // Not a number?
                                    try {

                                        // Only tests whether the text is a number; the parsed
                                        // value is not used, and numeric text is written unquoted.
                                        double obj = Double.parseDouble(aValue);
                                    }
                                    // Only for values that are not numbers.
                                    catch (NumberFormatException e) {

                                        // Remove line feed characters if present, replacing with space ...
                                        aValue = aValue.replaceAll("\n", " ");

                                        // Quote values containing separators or quotes ...
                                        if ((aValue.indexOf(",") >= 0)
                                            || (aValue.indexOf(".") >= 0) || (aValue.indexOf(delim) >= 0)
                                            || (aValue.indexOf("\"") >= 0)) {

                                            aValue = "\"" + aValue.replace("\"", "\"\"") + "\"";
                                        }
                                    }

                                    // Numbers are written as they are; text has been cleaned and
                                    // quoted where needed above.
                                    fOut.print(aValue);
                                }

                                fOut.print("\r\n");
                            }

                            fOut.close();

                            // Open the saved file.
                            new FileLauncher((JDialog) SwingUtilities.getWindowAncestor(AnalysisWizard.this), guiFrame, requestedFile);
                        }

                    } catch (FileNotFoundException fnfe) {
                        // A file that cannot be created for writing is reported by message only.
                        new GarverenGUIError(fnfe.getMessage());
                    } catch (Exception e) {
                        new GarverenGUIError(e);
                    }
                }
            }
        });

        JButton buttonFile = new JButton(GarverenGUIConstants.get("AW_Data_select_file"));

        JPanel southPanel = new JPanel(new BorderLayout());
        JPanel south2Panel = new JPanel(new GridLayout(1, 3));

        south2Panel.add(clearButton);
        south2Panel.add(saveCSVButton);

        infoLabel = new JLabel("");
        southPanel.add(infoLabel, BorderLayout.WEST);
        southPanel.add(south2Panel, BorderLayout.EAST);

        JPanel rightMostPanel = new JPanel();
        rightMostPanel.setLayout(new BorderLayout());
        rightMostPanel.add(infoPanel, BorderLayout.NORTH);
        rightMostPanel.add(viewCasePane, BorderLayout.CENTER);
        rightMostPanel.add(southPanel, BorderLayout.SOUTH);

        // -------- rightMost

        casePane.add(casePane1, BorderLayout.NORTH);
        casePane.add(rightMostPanel, BorderLayout.CENTER);
    }

    /**
     * Decides whether a column header belongs to the node chosen in nodeCombo, used by the
     * renderer to colour that column. Example: a node with name R1 and label Rainfall matches a
     * "Rainfall" header through the label tests. An API error gives false, so no column is
     * coloured.
     */
    private boolean isSelected(String name) {

        try {

            int selectedIndex = nodeCombo.getSelectedIndex();

            DiscreteChanceNode tempN = ddnodes.get(selectedIndex);

            String nn = tempN.getName();
            // Matches by name or displayed title first, then by label. The comparison ignores case.
            boolean rc = nn.equals(name)
                         || getNodeName(tempN).equals(name)
                         || nn.toLowerCase().equals(name.toLowerCase())
                         || nn.toLowerCase() == name.toLowerCase();

            if (!rc) {

                // Reached only when the name and title tests fail.
                rc = tempN.getLabel() == name
                     || tempN.getLabel().equals(name)
                     || tempN.getLabel().toLowerCase().equals(name.toLowerCase())
                     || tempN.getLabel().toLowerCase() == name.toLowerCase();
            }

            return rc;

        } catch (ExceptionGarveren eh) {
            return false;
        }
    }

    /**
     * Builds the data tab: file and case-count labels, a read-only view of the loaded cases, and
     * buttons to load a file or clear the data.
     */
    private void createDataPane() {

        // Create the variables defining the database information.
        dataPane = new JPanel();
        dataPane.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Data_title")));

        dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + "---");
        dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", SwingConstants.RIGHT);
        JPanel dataInfoPanel = new JPanel(new GridLayout(1, 2));
        dataInfoPanel.add(dataFileLabel);
        dataInfoPanel.add(dataNumberOfCasesLabel);

        // Update to scrolling panel, connect to database, clear data, select file.
        viewDataPane = new JScrollPane();
        viewDataPane.setPreferredSize(new Dimension(450, 300));

        JPanel selectPane = new JPanel(new GridLayout(1, 4));

        JButton buttonFile = new JButton(GarverenGUIConstants.get("AW_Data_select_file"));
        buttonFile.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Select_File"));
        // Loads a data set, asks the user to accept it, adds its cases to the domain, rejects it
        // entirely if any case is impossible, then rebuilds the tabs and the views. The data set
        // is released whether accepted or not; the two early returns release it themselves.
        buttonFile.addActionListener(new ActionListener() {

            // Load data from a file.
            public void actionPerformed(ActionEvent ae) {

                DataSet ds = DataSetLoader.acquireFromFile();
                boolean acceptDataMatrixAsEvidence = false;

                // Data came from a file and was transformed to a memory matrix?
                if (ds != null) {

                    // Returns true only when the user accepts the data as cases for this domain.
                    acceptDataMatrixAsEvidence = DataMatrixDialog.showDataDialogOkCancel(ds, domain);

                    if (acceptDataMatrixAsEvidence) {

                        try {

                            // Use stored data file.
                            dataFile = DataMatrix.recentDataFile;

                            // Transfer from the memory matrix to the domain ...
                            if (!DataMatrix.addCasesInteractive(domain, ds)) {
                                // clearData sets the case count to zero, so cases present before
                                // this load are removed as well.
                                clearData();
                                ds.delete();
                                return;
                            }

                            // Possibly prompt on inconsistency.
                            if (containsInconsistent()) {
                                // One impossible case rejects the whole file, and the domain is
                                // emptied.
                                clearData();
                                ds.delete();
                                return;
                            }

                            // Enable clear data option ...
                            clearData.setEnabled(true);

                            // Rebuilding the tabs gives the combos one entry per new case and
                            // recomputes the scores and accuracy.
                            updatePanes();
                            addInfo(GarverenGUIConstants.get("AW_Data_file") + dataFile.getName(), GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());

                            // The link view returns to the original graph with strengths under the
                            // evidence now entered.
                            configureLinkStrengths(false);

                            // Update viewDataPane.
                            if (domain.getNumberOfCases() > 0) {

                                // Read-only table built from all nodes in domain order.
                                JTable viewDataTable = new JTable(new ViewCaseModel(domain)) {
                                    public boolean isCellEditable(int row, int column) {
                                        return false;
                                    }
                                };

                                viewDataTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                                viewDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                                initColumnSizes(viewDataTable);

                                viewDataPane.setViewportView(viewDataTable);

                                // For now we only display flat cases one panel at a time. Let's see how well that works.
                                // But first we must empty the casePanelBeliefs which wasn't the case for the entering of data alone.
                                casePanelBeliefs = null;
                                // The cache is cleared just before, so beliefs are computed for
                                // the new cases.
                                displayFlatCases();
                            }

                        } catch (ExceptionGarveren eh) {
                            // Any API error during the transfer leaves the domain without cases.
                            clearData();
                        }
                    }

                    // Release the data set.
                    try {
                        // The data set is released on this path too, after its cases have been
                        // copied into the domain or rejected.
                        ds.delete();
                    } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                    }
                }
            }
        });

        clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
        clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
        clearData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                clearData();
            }
        });

        clearData.setEnabled(false);

        selectPane.add(buttonFile);
        selectPane.add(clearData);

        dataPane.setLayout(new BorderLayout());
        dataPane.add(dataInfoPanel, BorderLayout.NORTH);
        dataPane.add(viewDataPane, BorderLayout.CENTER);
        dataPane.add(selectPane, BorderLayout.SOUTH);
    }

    /**
     * With both texts non-empty, the data and case tab labels get them; otherwise both pairs are
     * reset to placeholders and a case count of 0.
     */
    private void addInfo(String a, String b) {

        if ((a.length() > 0) && (b.length() > 0)) {

            dataFileLabel.setText(a);
            dataNumberOfCasesLabel.setText(b);

            databaseFileLabel.setText(a);
            databaseNumberOfCasesLabel.setText(b);
        } else {

            dataFileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + "---");
            dataNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0");

            databaseFileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + ": ---");
            databaseNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0");
        }
    }

    /**
     * Removes all cases from the domain, resets labels and the file, empties both case views,
     * disables both clear buttons and rebuilds the tabs, so the combos offer only the no-evidence
     * entry and the scores show "---".
     */
    private void clearData() {

        try {
            domain.setNumberOfCases(0);
            addInfo("", "");

            dataFile = null;

            clearData.setEnabled(false);
            viewDataPane.setViewportView(null);
            viewCasePane.setViewportView(null);
            clearButton.setEnabled(false);
            updatePanes();

        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }

    private void createDependenciesPane() {

        dependenciesPane = new JPanel();

        // Present network panel in scroll.
        JScrollPane networkScrollPane = new JScrollPane(networkPanel);
        // The shared network panel is put into a new scroll pane on each rebuild; a Swing
        // component has one parent, so it moves to the new one.
        networkScrollPane.setPreferredSize(new Dimension(450, 300));

        // Prepare toolbar.
        JToolBar toolBar = new JToolBar();

        // Synthetica adjustment.
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(toolBar);
        }

        // Allow display of 'complete graph' ...
        JCheckBox toggleShow = new JCheckBox(GarverenGUIConstants.get("AW_Dep_complete_graph"), showingCompleteGraph);

        // Flips between the original and complete graph, recomputes the strengths, and applies the
        // slider's threshold to the new links.
        toggleShow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                configureLinkStrengths(!showingCompleteGraph);
                readSlider();

                if (showingCompleteGraph) {
                    depStatusLabel.setText(GarverenGUIConstants.get("str_complete_graph"));
                } else {
                    depStatusLabel.setText(GarverenGUIConstants.get("str_original_graph"));
                }
            }
        });

        toolBar.add(toggleShow);

        // Zoom in button ...
        JButton tb2 = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.BACKWARD_PRONEL.getValue()));
        // The factor is 1 / 0.9, so zooming in after zooming out returns to the same scale.
        tb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                try {
                    double zoomScale = networkPanel.zoom(1.1111111111111112);
                    // The value returned by zoom is shown below, rounded to a whole percent: 1.111
                    // shows as 111.
                    zoomOut.setEnabled(networkPanel.getScaleFactor() > .1);
                    zoomIn.setEnabled(networkPanel.getScaleFactor() < 10);

                    depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent", new String[]{"" + Math.round(zoomScale * 100)}));
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
        });

        tb2.setText("");
        tb2.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
        tb2.setMargin(new GarverenInsets());
        zoomIn = tb2;

        toolBar.add(tb2);

        // Zoom out button ...
        tb2 = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_MINUS.getValue()));
        tb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                try {
                    // Zooming out by 0.9 undoes one zoom in by 1 / 0.9.
                    double zoomScale = networkPanel.zoom(.90);
                    zoomOut.setEnabled(networkPanel.getScaleFactor() > .1);
                    zoomIn.setEnabled(networkPanel.getScaleFactor() < 10);

                    depStatusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent", new String[]{"" + Math.round(zoomScale * 100)}));
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
        });

        tb2.setText("");
        tb2.setToolTipText("Zoom out by 10%");
        tb2.setMargin(new GarverenInsets());
        zoomOut = tb2;

        toolBar.add(tb2);

        tb2 = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ZOOM_FIT.getValue()));
        tb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    double zoomScale = 0.0;
                    // A fitted scale can lie anywhere, so both zoom buttons are enabled again.
                    double goodScale = ZoomingPane.computeFitFactor(networkPanel);
                    networkPanel.setScaleFactor(zoomScale = goodScale);
                    zoomOut.setEnabled(true);
                    zoomIn.setEnabled(true);
                    depStatusLabel.setText(GarverenGUIConstants.get("str_scaled_to_fit"));

                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
        });

        tb2.setText("");
        tb2.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
        tb2.setMargin(new GarverenInsets());
        toolBar.add(tb2);

        toolBar.addSeparator(new Dimension(10, 0));

        tb2 = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.STRETH_SCALE.getValue()));
        tb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // stretchScale reports whether another stretch is possible, which sets the
                // button's enabled state; a stretch always leaves room to compress.
                stretchScaleButton.setEnabled(slider.stretchScale());
                compressScaleButton.setEnabled(true);

                depStatusLabel.setText(WizardConstants.STRETCHED_SLIDER_BY + "1.0E10");
            }
        });

        tb2.setText("");
        tb2.setToolTipText(GarverenGUIConstants.get("str_stretch_slider_scale"));
        tb2.setMargin(new GarverenInsets());

        stretchScaleButton = tb2;

        toolBar.add(tb2);

        tb2 = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.COMPRESS_SCALE.getValue()));
        tb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                compressScaleButton.setEnabled(slider.compressScale());
                stretchScaleButton.setEnabled(true);

                depStatusLabel.setText(WizardConstants.COMPRESSED_SLIDER_BY + "1.0E10");
            }
        });

        tb2.setText("");
        tb2.setToolTipText(GarverenGUIConstants.get("str_compress_slider_scale"));
        tb2.setMargin(new GarverenInsets());

        compressScaleButton = tb2;

        toolBar.add(tb2);

        toolBar.setFloatable(false);

        depStatusLabel = new JLabel("             ");

        // Each slider move applies the new threshold to the network panel.
        ChangeListener listener0 = new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                readSlider();
            }
        };

        // The range comes from the strengths computed by configureLinkStrengths, which has run
        // before this.
        slider = new AnalyzeSlider(networkPanel.getMinMutualInformation(), networkPanel.getMaxMutualInformation(), listener0, stretchScaleButton, compressScaleButton, depStatusLabel);

        // Replaced by 0.0 when the case combo is first selected further down.
        slider.setValue(1.0);

        // Add combo box with list of imported cases ...
        try {

            // One label per case plus the no-evidence entry: 3 cases give no-evidence, "0", "1",
            // "2".
            depCases = new String[(int) domain.getNumberOfCases() + 1];
            depCases[0] = GarverenGUIConstants.get("AW_Dep_no_evidence");

            for (int i = 0; i < domain.getNumberOfCases(); i++) {
                depCases[i + 1] = "" + i;
            }

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        // The same array also feeds sampleCaseSelect below, so both combos list the same entries.
        caseSelect = new JComboBox<>(depCases);

        // Add callback for selection ...
        caseSelect.addActionListener(new ActionListener() {
            // Swing fires this on every selection, even of the index already selected, so the
            // reset to 0 below and the reselection in the accuracy builder re-run it. It enters or
            // retracts evidence, propagates, recomputes strengths, resets the slider to 0 and
            // copies the index to sampleCaseSelect.
            public void actionPerformed(ActionEvent ae) {

                try {

                    // Check that selection does not mean retracting findings ...
                    if (caseSelect.getSelectedItem().equals(GarverenGUIConstants.get("AW_Dep_no_evidence"))) {
                        domain.retractFindings();
                    }

                    // Or entering a case?
                    else {

                        // Entries after the first are case numbers as text, so parsing gives the
                        // case index.
                        int newIndex = Integer.parseInt((String) caseSelect.getSelectedItem());
                        domain.enterCase(newIndex);
                    }

                    // Commit.
                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

                    // Configure link strengths ...
                    configureLinkStrengths(showingCompleteGraph);

                    // Configure the independence slider ...
                    slider.setMinIndependence(networkPanel.getMinMutualInformation());

                    // The slider's range changed with the new strengths, so the stretch and
                    // compress buttons are reset.
                    stretchScaleButton.setEnabled(slider.stretchScale());
                    compressScaleButton.setEnabled(slider.compressScale());

                    // A threshold of zero keeps every link in view after a new case.
                    slider.setValue(0.0);
                    readSlider();

                    depStatusLabel.setText(GarverenGUIConstants.get("str_case_entered"));

                    // Update the other combo box as well ...
                    if (caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex()) {
                        // The other combo forwards back only when the indexes differ, so after
                        // this both are equal and the exchange stops.
                        sampleCaseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
                    }
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        });

        // Create combo box for sample cases ...
        sampleCaseSelect = new JComboBox<>(depCases);
        // Only forwards the choice; caseSelect's listener does the evidence entry and propagation.
        sampleCaseSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                // Update the other combo box as well ...
                if (caseSelect.getSelectedIndex() != sampleCaseSelect.getSelectedIndex()) {
                    caseSelect.setSelectedIndex(sampleCaseSelect.getSelectedIndex());
                }
            }
        });

        // Reset index ...
        caseSelect.setSelectedIndex(0);

        // Glue entire panel ...
        JPanel batchEntryPane = new JPanel(new BorderLayout());

        batchEntryPane.add(depStatusLabel, BorderLayout.SOUTH);
        batchEntryPane.add(new JLabel(GarverenGUIConstants.get("AW_Dep_enter_case")), BorderLayout.WEST);
        batchEntryPane.add(caseSelect, BorderLayout.CENTER);

        JPanel tempPanel = new JPanel();
        tempPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Dep_title")));
        tempPanel.setLayout(new BorderLayout());

        tempPanel.add(toolBar, BorderLayout.NORTH);
        tempPanel.add(networkScrollPane, BorderLayout.CENTER);
        tempPanel.add(slider, BorderLayout.EAST);
        tempPanel.add(batchEntryPane, BorderLayout.SOUTH);

        dependenciesPane.setLayout(new BorderLayout());
        dependenciesPane.add(tempPanel, BorderLayout.CENTER);
    }

    /**
     * Read the slider and set the minimum independence displayed accordingly.
     */
    protected void readSlider() {

        // Applies the slider value as the panel's threshold and shows it in the status label.
        double value;

        // Called before the dependencies tab exists, it does nothing.
        if ((slider != null) && (networkPanel != null)) {

            value = slider.getValue();
            networkPanel.setThreshold(value);
            depStatusLabel.setText(GarverenGUIConstants.get("str_threshold_set_to_ARG0", new String[]{"" + GarverenGUIUtils.formatDouble(value)}));
        }
    }

    /**
     * Builds the scores tab. Scores are read from the domain only when it has at least one case;
     * otherwise each field shows "---".
     */
    private void createScoresPane() {

        // Add report pane ...
        JLabel aicLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_AIC"));
        JLabel bicLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_BIC"));
        JLabel llLabel = new JLabel(GarverenGUIConstants.get("AW_Scores_ll"));

        JTextArea aicText = new JTextArea("---");
        aicText.setBackground(this.getBackground());
        aicText.setEditable(false);
        JTextArea bicText = new JTextArea("---");
        bicText.setBackground(this.getBackground());
        bicText.setEditable(false);
        JTextArea llText = new JTextArea("---");
        llText.setEditable(false);
        llText.setBackground(this.getBackground());

        // Show the scores if there are cases.
        try {
            // The null test covers a constructor that ended early through an API error.
            if (domain != null && domain.getNumberOfCases() > 0) {
                aicText.setText("" + domain.getAIC());
                bicText.setText("" + domain.getBIC());
                llText.setText("" + domain.getLogLikelihood());
            }

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        // Temporary panel for display in containers ...
        JPanel tempPanel = new JPanel(new GridLayout(3, 2, 10, 5));
        tempPanel.add(aicLabel);
        tempPanel.add(aicText);
        tempPanel.add(bicLabel);
        tempPanel.add(bicText);
        tempPanel.add(llLabel);
        tempPanel.add(llText);

        scoresPane = new JPanel();
        scoresPane.setBorder(new TitledBorder(GarverenGUIConstants.get("AW_Scores_title")));
        scoresPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        scoresPane.add(tempPanel);
    }

    /**
     * Builds the accuracy tab for the last discrete chance node in domain order: a combo to choose
     * the target, a report with compute button, the ROC panel and the data accuracy table.
     */
    private void createAccuracyPane() {

        accuracyPane = new JPanel();
        accuracyPane.setLayout(new BorderLayout());

        try {
            // Create an array to hold all the DCC nodes.
            ArrayList<Node> dccVec = new ArrayList<>();
            NodeList nl = domain.getNodes();

            for (Node node : nl) {

                if (node instanceof DiscreteChanceNode) {
                    dccVec.add(node);
                }
            }

            // Copied into an array so a combo index maps straight to a node.
            int dccVecSize = dccVec.size();
            dccApiNodes = new Node[dccVecSize];
            for (int i = 0; i < dccVecSize; i++) {
                dccApiNodes[i] = dccVec.get(i);
            }

            DiscreteNode dn = null;

            // dn stays null when the domain has no discrete chance node.
            if (dccVecSize > 0) {
                dn = (DiscreteNode) dccApiNodes[dccVecSize - 1];
            }

            // The tool is created before makeROCPanel, which reads its ROC parts.
            accuracyAnalysisTool = new AccuracyAnalysis(domain, dn, -1.0, null);

            // Create table for display of data.
            JTable dataAccuracyTable = accuracyAnalysisTool.getDataAccuracyTable();
            initColumnSizes(dataAccuracyTable);
            accuracyScroller = new JScrollPane();
            accuracyScroller.setViewportView(dataAccuracyTable);

            // Create a combo box for accuracy selection.
            String[] dccVecStr = new String[dccApiNodes.length];
            for (int i = 0; i < dccApiNodes.length; i++) {
                dccVecStr[i] = getNodeName(dccApiNodes[i]);
            }

            // Add the callback ...
            accuracySelect = new JComboBox<>(dccVecStr);
            // Selected before the listener is added, so this first selection does not rebuild the
            // table.
            accuracySelect.setSelectedIndex(dccVecStr.length - 1);
            // The combo index picks the node from dccApiNodes, whose order matches the combo
            // items.
            accuracySelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    switchAccuracyTableTo(dccApiNodes[accuracySelect.getSelectedIndex()]);
                }
            });

            // Create new graphic panel for ROC curve.
            JPanel rocPanel = makeROCPanel(dn);

            // Wrap the report pane together with a Compute button in order to compute main measures.

            // Text area for representation of computed measures.
            accuracyReport = new JTextArea(accuracyAnalysisTool.getAccuracyReport());
            accuracyReport.setFont(GarverenGUIConstants.defaultFont);
            accuracyReportPane = new JScrollPane(accuracyReport);
            JPanel reportPanel = new JPanel(new BorderLayout());
            reportPanel.add(accuracyReportPane, BorderLayout.CENTER);
            JButton computeButton = new JButton(GarverenGUIConstants.get("str_calculate_using_max"));
            computeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Reruns the computations with -1.0 and -1, the values passed from this
                    // button, and shows the new report from its first line.
                    accuracyAnalysisTool.performComputations(-1.0, -1);
                    accuracyReport.setText(accuracyAnalysisTool.getAccuracyReport());
                    accuracyReport.setCaretPosition(0);
                }
            });

            reportPanel.add(computeButton, BorderLayout.SOUTH);

            // Create a new JSplitPane
            accuracyReportAndROCPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, reportPanel, rocPanel);

            // The report gets 300 pixels on the left; the ROC panel takes the rest.
            accuracyReportAndROCPanel.setDividerLocation(300);

            accuracyPane.add(accuracySelect, BorderLayout.NORTH);

            // Create a new panel and 'fill' the two panels with split tables.
            JPanel accuracyTablePanel = new JPanel(new GridLayout(2, 1));
            // Two equal rows: report and ROC at the top, data accuracy table below.
            accuracyTablePanel.setPreferredSize(new Dimension(200, 200));
            accuracyTablePanel.add(accuracyReportAndROCPanel);
            accuracyTablePanel.add(accuracyScroller);

            accuracyPane.add(accuracyTablePanel, BorderLayout.CENTER);

            if (!hasContinuous) {
                // Reselecting the same index fires caseSelect's listener again, which re-enters
                // the chosen case, or retracts findings for the first entry, and recomputes the
                // link view.
                caseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
            }

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
    }

    /**
     * Make a panel showing the ROC curve for the given node.
     *
     * @param dn the discrete node for which a ROC curve is desired
     * @return a <code>JPanel</code> containing the ROC curve
     * @throws ExceptionGarveren in case of error
     */
    public JPanel makeROCPanel(DiscreteNode dn) throws ExceptionGarveren {

        // Prepare ROC panel.
        JPanel rocPanel = new JPanel(new BorderLayout());

        // Add panel for display of ROC.
        rocPanel.add(accuracyAnalysisTool.getROCCurve(), BorderLayout.CENTER);

        // Add control panel for ROC methods.
        JPanel rocControlsPanel = new JPanel(new BorderLayout());
        // The ROC parts all come from accuracyAnalysisTool, so that tool must already be built for
        // the node in question.
        rocControlsPanel.add(new JLabel(GarverenGUIConstants.get("str_display_curve_for_")), BorderLayout.WEST);
        rocControlsPanel.add(accuracyAnalysisTool.getROCStateSelector(), BorderLayout.CENTER);
        rocControlsPanel.add(accuracyAnalysisTool.getROCCutoffSlider(), BorderLayout.NORTH);

        JButton computeConfusionButton = new JButton(GarverenGUIConstants.get("str_compute_confusion"));

        // Add callback.
        computeConfusionButton.addActionListener(new ActionListener() {
            // Uses the cutoff from the ROC slider and the chosen target state, unlike the compute
            // button, and shows the new report from its start.
            public void actionPerformed(ActionEvent ae) {

                // Compute all of these statistics using 'current' table.
                accuracyAnalysisTool.performComputations(accuracyAnalysisTool.getROCSliderThreshold(), accuracyAnalysisTool.getSelectedROCTargetClass());

                // Update text representation ...
                accuracyReport.setText(accuracyAnalysisTool.getAccuracyReport());
                accuracyReport.setCaretPosition(0);

            }
        });

        rocControlsPanel.add(computeConfusionButton, BorderLayout.EAST);

        rocControlsPanel.add(accuracyAnalysisTool.getAUCLabel(), BorderLayout.SOUTH);
        rocPanel.add(rocControlsPanel, BorderLayout.SOUTH);
        return rocPanel;
    }

    /**
     * Get the name of the node to be displayed in the user interface.
     *
     * @param node the node to be displayed
     * @return the name
     */
    private String getNodeName(Node node) {

        // Chooses the display text from the domain's label style. With no style or an unknown one
        // it is the label, or the name when the label is empty; style "1" gives the name; style
        // "2" gives "Rainfall (R1)" for label Rainfall and name R1. On an API error the text found
        // so far is returned.
        String nn = "";
        try {

            String attr = domain.getAttribute(HR.HR_Node_Label_Style());

            if (attr == null) {
                nn = (!node.getLabel().equals("")) ? node.getLabel() : node.getName();
            } else if (attr.equals("1")) {
                nn = node.getName();
            } else if (attr.equals("2")) {
                nn = (!node.getLabel().equals("")) ? node.getLabel() + " (" + node.getName() + ")" : node.getName();
            } else {
                nn = (!node.getLabel().equals("")) ? node.getLabel() : node.getName();
            }

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }

        return nn;
    }

    /**
     * Rebuilds the accuracy parts for another target: a new tool, table, report area and ROC
     * panel, keeping the combo and split pane.
     */
    private void switchAccuracyTableTo(Node currentAccuracyCell) {

        try {

            // Construct the model and the table ...
            accuracyAnalysisTool = new AccuracyAnalysis(domain, currentAccuracyCell, -1.0, null);
            JTable dataAccuracyTable = accuracyAnalysisTool.getDataAccuracyTable();
            initColumnSizes(dataAccuracyTable);
            accuracyScroller.setViewportView(dataAccuracyTable);

            // The compute handlers read this field on each click, so they write to the new report
            // area.
            accuracyReport = new JTextArea(accuracyAnalysisTool.getAccuracyReport());
            accuracyReport.setFont(GarverenGUIConstants.defaultFont);
            accuracyReportPane.setViewportView(accuracyReport);

            // Fires caseSelect's listener again, as in createAccuracyPane.
            if (!hasContinuous) {
                caseSelect.setSelectedIndex(caseSelect.getSelectedIndex());
            }

            // Items come from dccApiNodes, which holds only discrete chance nodes, so the cast
            // holds.
            accuracyReportAndROCPanel.setRightComponent(makeROCPanel((DiscreteNode) currentAccuracyCell));

        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
    }

    /**
     * Sets each column's preferred width to the wider of its header and its widest cell plus 15
     * pixels. Example: header 60 and widest cell 40 give max(60, 55) = 60.
     */
    private void initColumnSizes(JTable table) {

        table.doLayout();

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        TableModel model = table.getModel();
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;

        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

        for (int i = 0; i < table.getColumnCount(); i++) {

            column = table.getColumnModel().getColumn(i);

            // The header renderer is called without a table, only to measure the header text.
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);

            headerWidth = comp.getPreferredSize().width;

            int w = 0;

            for (int k = 0; k < table.getRowCount(); k++) {
                // Every row is rendered to measure it, so the cost grows with rows times columns.
                w = Math.max(w, table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, table.getValueAt(k, i), false, false, k, i).getPreferredSize().width + 15);
            }

            column.setPreferredWidth(Math.max(headerWidth, w));
        }
    }

    /**
     * The refresh button's action, handled by displayFlatCases.
     */
    private void showCases() {
        displayFlatCases();
    }

    /**
     * Builds the sortable belief table for the chosen node and state and shows it in the case tab.
     * With no cases the view stays as it was; an API error disables the case tab's clear button.
     */
    private void displayFlatCases() {

        try {
            // With no cases the view is left unchanged. A Garveren exception disables the clear
            // button.
            if (domain.getNumberOfCases() > 0) {

                // This model puts the chosen node in the first node column and computes or reuses
                // the cached beliefs.
                ViewCaseModel tableModel = new ViewCaseModel(domain, true, removeEvidence);

                // Sort the table model ...
                TableSorter sorter = new TableSorter(tableModel);
                sorter.doubleLargerThanString(true);

                // Create table ...
                JTable tableView = new JTable(sorter) {
                    public boolean isCellEditable(int row, int column) {
                        return false;
                    }
                };

                // Header cells show their full text as a tooltip.
                tableView.getTableHeader().setDefaultRenderer(new ToolTipHeader());

                // Right clicks offer saving and explaining the selected cases.
                tableView.addMouseListener(new RightClickListener((tableView)));

                // Turn off auto-resizing, such that horizontal scrollbar can appear and show long strings ...
                tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                // Let the sorter handle the sorting routines ...
                sorter.setTableHeader(tableView.getTableHeader());

                // Set default renderer to color according to the belief of the selected state
                tableView.setDefaultRenderer(Object.class, new CaseColorTableCellRenderer(tableView));

                // Allow selection of multiple rows ...
                tableView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

                // Allow selection of rows ...
                tableView.setRowSelectionAllowed(true);

                // Make sure the columns are explicitly resized, ie, in order to resize for the number of nodes and display of findings.
                initColumnSizes(tableView);

                // Replaces any table already in view.
                viewCasePane.setViewportView(tableView);

                // Enable clear data ...
                clearButton.setEnabled(true);
            }
        } catch (ExceptionGarveren eh) {
            // Disable clear data ...
            clearButton.setEnabled(false);
        }
    }

    /**
     * Looks up the case-number column by header text, so the lookup still works after columns are
     * moved; -1 when no header matches.
     */
    private int getCaseNumberColumnIndex(JTable t) {

        for (int i = 0; i < t.getColumnCount(); i++) {
            if (t.getColumnName(i).equals(GarverenGUIConstants.get("AW_Accuracy_case_no"))) {
                return i;
            }
        }

        // This should never happen ...
        return -1;
    }

    private class ToolTipHeader implements TableCellRenderer {
        /**
         * Pads the header text with a space on each side and centres it in a raised bevel.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            JLabel c;
            c = new JLabel(" " + value.toString() + " ");
            c.setToolTipText(value.toString());
            c.setHorizontalAlignment(JLabel.CENTER);
            c.setBorder(BorderFactory.createRaisedBevelBorder());
            return c;
        }
    }

    /**
     * Text field accepting whole numbers up to a maximum value.
     */
    private class NumberField extends PastingTextField {

        /**
         * Largest value a key release accepts.
         */
        long maxValue;
        /**
         * Last accepted value, restored after invalid input. It starts at 0 and changes only on
         * key releases, so text set through setText is not remembered.
         */
        long oldValue;

        public NumberField(long maxValue) {

            super(10);
            this.maxValue = maxValue;
            this.setHorizontalAlignment(SwingConstants.RIGHT);

            // After each key, text above the maximum or not a whole number reverts to the last
            // accepted value: with maximum 100, typing 150 restores the previous value.
            this.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {

                    try {
                        long nr = Long.parseLong(getText());
                        if (nr > NumberField.this.maxValue) {
                            setText(oldValue + "");
                        } else {
                            oldValue = nr;
                        }
                    } catch (NumberFormatException nfe) {
                        setText(oldValue + "");
                    }
                }
            });
        }

        /**
         * Parses the current text; text that is not a number, such as an empty field, throws
         * NumberFormatException.
         */
        public long getNumber() {
            return Long.parseLong(this.getText());
        }
    }

    // Private class containing table model for viewing cases entered into the domain.
    private class ViewCaseModel extends DefaultTableModel {

        /**
         * Column 0 is the case number, column 1 the log conflict, and column k + 2 shows nodes[k];
         * rows are case indexes.
         */
        Domain domain;
        /**
         * Belief per row for the chosen node and state, null in the plain data model.
         */
        ArrayList<Double> beliefList;
        double[] conflicts;
        Node[] nodes;
        int numRows;
        /**
         * Function node values per row, keyed by node name, recorded right after each case is
         * propagated.
         */
        ArrayList<HashMap<String, Double>> functionValues;
        boolean displayBeliefs = false;
        boolean removeEvidence = false;

        /**
         * Plain data model in domain node order. Conflicts are computed only without continuous
         * nodes; otherwise the conflict column shows "N/A".
         */
        public ViewCaseModel(Domain domain) throws ExceptionGarveren {

            this.domain = domain;
            numRows = (int) domain.getNumberOfCases();

            NodeList nl = domain.getNodes();

            // Copy node list into a node array ...
            nodes = nl.toArray(new Node[0]);

            // Conflicts are only computed when there are no continuous nodes ...
            if (!hasContinuous) {
                computeConflicts();
            }
        }

        /**
         * Belief model: the chosen node is moved into the first node column and the beliefs are
         * reused from the cache or computed and cached.
         */
        public ViewCaseModel(Domain domain, boolean displayBeliefs, boolean removeEvidence) throws ExceptionGarveren {

            this.domain = domain;
            numRows = (int) domain.getNumberOfCases();

            this.displayBeliefs = displayBeliefs;
            this.removeEvidence = removeEvidence;

            NodeList nl = domain.getNodes();
            // The node chosen in nodeCombo, found through the aligned ddnodes list.
            Node node = ddnodes.get(nodeCombo.getSelectedIndex());

            // Move the selected node to the front ...
            if (node != null) {
                // Swaps the chosen node with the first node. Example [A, B, C] with C chosen:
                // insert A before C gives [A, B, A, C], removing C gives [A, B, A], removing index
                // 0 gives [B, A], and inserting C first gives [C, B, A].
                Node n = nl.get(0);
                if (n != node) {
                    nl.add(nl.indexOf(node), n);
                    nl.remove(node);
                    nl.remove(0);
                    nl.add(0, node);
                }
            }

            // Copy node list into a node array ...
            nodes = nl.toArray(new Node[nl.size()]);

            // Reuses earlier results, avoiding one propagation per case.
            if (casePanelBeliefs != null) {
                beliefList = casePanelBeliefs;
                conflicts = casePanelConflicts;
            } else {
                // Computes beliefs and conflicts once and stores them for later tables.
                try {
                    computeBeliefs(ddnodes.get(nodeCombo.getSelectedIndex()));
                    casePanelBeliefs = beliefList;
                    casePanelConflicts = conflicts;
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        }

        /**
         * Grows the list to at least row + 1 maps and records every function node's value for that
         * row; an error stops the rest of the row without a message.
         */
        private void recordFunctionValues(int row) {

            if (functionValues == null) {
                functionValues = new ArrayList<>();
            }
            // Filling up to row keeps functionValues.get(row) in range even when rows arrive out
            // of order.
            while (functionValues.size() - 1 < row) {
                functionValues.add(new HashMap<>());
            }

            try {
                for (Node n : nodes) {

                    if (n instanceof FunctionNode) {
                        functionValues.get(row).put(n.getName(), Double.valueOf(((FunctionNode) n).getValue()));
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * Enters and propagates each case in turn and stores the natural log of the domain's
         * conflict for it; a conflict of 1 gives 0. The last case's evidence remains entered
         * afterwards.
         */
        private void computeConflicts() throws ExceptionGarveren {

            conflicts = new double[numRows];

            for (int i = 0; i < numRows; i++) {

                // Each case starts from a fresh engine, so evidence of the previous case does not
                // carry over.
                domain.resetInferenceEngine();
                domain.enterCase(i);

                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

                // Function values are recorded here too, while this case's evidence is propagated.
                conflicts[i] = Math.log(domain.getConflict());

                // Function values must be computed across all records ...
                recordFunctionValues(i);
            }

            // Record in GUI engine as well ...
            casePanelConflicts = conflicts;
        }

        /**
         * One propagation per case: the case is entered without the chosen node's finding, the
         * belief of the chosen state is stored, and the log conflict is stored when no continuous
         * nodes exist.
         */
        private void computeBeliefs(Node node) throws ExceptionGarveren {

            conflicts = new double[numRows];

            // All in one operation ...
            beliefList = new ArrayList<>(numRows);

            for (int i = 0; i < numRows; i++) {

                domain.resetInferenceEngine();

                // Gives null when the node is not the one chosen in the combo.
                Double currentValue = removeEvidenceAndGetBeliefs(node, i);
                beliefList.add(currentValue);

                // With continuous nodes the conflicts stay 0.0 here, and the log is skipped.
                if (!hasContinuous) {
                    conflicts[i] = Math.log(domain.getConflict());
                }

                // Function values must be computed across all records ...
                recordFunctionValues(i);
            }

        }

        /**
         * Enters case i, retracts the node's own finding if the case sets one, propagates, and
         * returns the belief of the chosen state, printed with two digits and parsed back. Gives
         * null for any node other than the chosen discrete chance node.
         */
        private Double removeEvidenceAndGetBeliefs(Node node, int i) throws ExceptionGarveren {

            if (node instanceof DiscreteChanceNode) {

                DiscreteChanceNode c = (DiscreteChanceNode) node;

                double probability = 0.0;
                int currentSelectedItem = -1;

                // Only discrete chance nodes ...
                if (((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(c))) {

                    // The full case is entered first; only this node's finding is removed after.
                    domain.enterCase(i);

                    // Retract case ...
                    if (c.caseIsSet(i)) {
                        // Without this, a node observed in the case would show its observed state
                        // with belief 1.
                        c.retractFindings();
                    }

                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

                    // The state combo index is the state index used for the belief.
                    probability = c.getBelief(stateCombo.getSelectedIndex());

                    // Make sure that the probability is used with the number of
                    // digits of precision required ...
                    return Double.valueOf(GarverenGUIUtils.printDouble(probability, 2));
                }
            }

            if (node instanceof ContinuousChanceNode) {
            }

            // If node type is not of given type.
            return null;
        }

        /**
         * Returns the cell content: case number as text, log conflict as text, a state label or
         * value, a belief Double, a continuous value, a function value, "N/A", or "-" when the
         * node type fits no branch or any exception occurs.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {

            // The case number is returned as a String; the save and explain listeners cast it and
            // parse it back to a case index.
            if (columnIndex == 0) {
                return rowIndex + "";
            }

            if (columnIndex == 1) {

                // Null only in the plain data model with continuous nodes, where no conflicts were
                // computed.
                if (conflicts == null) {
                    return "N/A";
                }

                // Five digits, since log conflicts can be small differences near 0.
                return GarverenGUIUtils.printDouble(conflicts[rowIndex], 5);
            }

            columnIndex = columnIndex - 1;// shift further to the right
            columnIndex = columnIndex - 1;// shift further to the right

            try {
                // Node columns start at index 2, so column 2 shows nodes[0].
                if (nodes[columnIndex] instanceof DiscreteChanceNode) {

                    if (((DiscreteChanceNode) nodes[columnIndex]).caseIsSet(rowIndex)) {

                        DiscreteChanceNode c = (DiscreteChanceNode) nodes[columnIndex];

                        // return the pre-computed belief instead of the actual value ...
                        if (removeEvidence && displayBeliefs && ((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(c))) {

                            // An observed value is replaced by the belief only when
                            // remove-evidence is on and this is the chosen node's column; a null
                            // belief falls back to the observed state.
                            Object o = beliefList.get(rowIndex);

                            if (o != null) {
                                return o;
                            }
                        }

                        boolean isBoolean = false;

                        // Retrieve states - check if they consist of labels only ...
                        String states = c.getAttribute(HR.HR_Node_states());

                        // A states attribute of "labels", or a Boolean or labelled node, shows the
                        // state label.
                        if ((states != null) && states.toLowerCase().trim().equals("labels")) {
                            isBoolean = true;
                        } else if (c instanceof BooleanDCNode || c instanceof LabelledDCNode) {
                            isBoolean = true;
                        }

                        // It is either Boolean, Interval, Numbered or Labelled
                        if (isBoolean) {

                            return ((DiscreteChanceNode) nodes[columnIndex]).getStateLabel(((DiscreteChanceNode) nodes[columnIndex]).getCaseState(rowIndex));
                        }

                        // If is numbered
                        else {

                            // Interval?
                            if (c instanceof IntervalDCNode) {
                                // An interval state i lies between the values of states i and i +
                                // 1: with values 0, 10, 20 and state 1 the cell shows "10 - 20".
                                return GarverenGUIUtils.printInf(((IntervalDCNode) nodes[columnIndex]).getStateValue(((IntervalDCNode) nodes[columnIndex]).getCaseState(rowIndex))) + " - "
                                       + GarverenGUIUtils.printInf(((IntervalDCNode) nodes[columnIndex]).getStateValue(((IntervalDCNode) nodes[columnIndex]).getCaseState(rowIndex) + 1));
                            }
                            // Numbered?
                            else {

                                // Any remaining discrete node is treated as numbered and shows its
                                // state's value.
                                return GarverenGUIUtils.printInf(((NumberedDCNode) nodes[columnIndex]).getStateValue(((DiscreteChanceNode) nodes[columnIndex]).getCaseState(rowIndex)));
                            }

                        }
                    } else {

                        // If the findings are not set
                        if (displayBeliefs) {

                            DiscreteChanceNode c = (DiscreteChanceNode) nodes[columnIndex];

                            // return the pre-computed belief instead of the actual value ...
                            if (((String) nodeCombo.getSelectedItem()).equals(GarverenGUIUtils.getNodeTitle(c))) {

                                // For a missing value in the chosen node's column the belief is
                                // shown without the remove-evidence check.
                                return beliefList.get(rowIndex);
                            }
                        }

                        // Missing value in a column that shows no belief.
                        return GarverenGUIConstants.get("str_NA");
                    }
                }
                if (nodes[columnIndex] instanceof ContinuousChanceNode) {

                    if (((ContinuousChanceNode) nodes[columnIndex]).caseIsSet(rowIndex)) {
                        // Continuous nodes show the case's value as text.
                        return (new Double(((ContinuousChanceNode) nodes[columnIndex]).getCaseValue(rowIndex))).toString();
                    } else {

                        // If the findings are not set
                        return GarverenGUIConstants.get("str_NA");
                    }

                } else if (nodes[columnIndex] instanceof FunctionNode) {

                    // Reading from a list never filled, as in a plain model with continuous nodes,
                    // throws and is shown as "-" by the catch below.
                    Double d = functionValues.get(rowIndex).get(nodes[columnIndex].getName());

                    if (d == null) {
                        return "-";
                    }
                    return d;
                } else {
                    return "-";
                }
            } catch (Exception e) {
                return "-";
            }
        }

        /**
         * Returns the column header string of that column
         */
        public String getColumnName(int index) {

            // Header text must match the lookup in getCaseNumberColumnIndex.
            if (index == 0) {
                return GarverenGUIConstants.get("AW_Accuracy_case_no");
            }
            if (index == 1) {
                return "Conflict";
            }

            index = index - 1;// shift further to the right
            index = index - 1;// shift further to the right

            String nodeName = GarverenGUIConstants.get("str_error_detected");

            // Header text uses the same label style as the node combos, which lets isSelected
            // match the chosen node's column.
            try {
                nodeName = getNodeName(nodes[index]);
            } catch (Exception ex) {
            }

            return nodeName;
        }

        public String[] getColumnNames() {

            String[] names = new String[getColumnCount()];

            for (int i = 0; i < getColumnCount(); i++) {
                names[i] = getColumnName(i);
            }

            return names;
        }

        /**
         * Two fixed columns plus one per node.
         */
        public int getColumnCount() {
            return nodes.length + 2;
        }

        public int getRowCount() {
            return numRows;
        }
    }

    /**
     * Colours the chosen node's column by belief: a Double at or above the spinner threshold gets
     * blue with opacity equal to the value, and anything above 1 turns red. Other cells are black
     * on white, and selected rows get a light blue background.
     */
    private class CaseColorTableCellRenderer extends DefaultTableCellRenderer {

        private JTable theTable;

        /**
         * The table is stored but only the table passed to each call is used for rendering.
         */
        public CaseColorTableCellRenderer(JTable theTable) {

            super();
            this.theTable = theTable;
            setOpaque(true); // MUST do this for background to show up.
        }

        /**
         * The superclass prepares text and font; only the colours are changed here.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The column's header text is what isSelected compares with the chosen node.
            String name = table.getColumnName(column);

            // The header text is compared with the selected node's name and label, ignoring case,
            // and with its displayed title, to decide whether this column is the one to color.
            if (isSelected(name)) {

                // Only Double values are shaded; label and number text in the same column is not.
                if ((value instanceof Double) && (((Double) value).doubleValue() >= ((Double) spinner.getValue()).doubleValue())) {

                    Color myback = null;

                    // The opacity is the belief value itself.
                    float v = ((Double) value).floatValue();

                    if (v <= 1.0f) {

                        // The value is at least the spinner threshold, which is at least 0, and at
                        // most 1 here, so it is a valid opacity: 0.8 gives blue at 80 percent.
                        myback = new Color(0.0f, 0.0f, 1.0f, v);

                    } else {
                        // Values above 1 cannot be used as opacity and are marked in solid red.
                        myback = new Color(1f, 0.f, 0f, 1.0f);
                    }

                    component.setBackground(myback);

                    // Weak shading keeps black text; 0.25 and above gets white text for contrast.
                    if (((Double) value).doubleValue() < 0.25) {
                        component.setForeground(Color.black);
                    } else {
                        component.setForeground(Color.white);
                    }

                    GarverenGUIUtils.printDouble(((Double) value).doubleValue(), 2);
                } else {
                    component.setBackground(Color.white);
                    component.setForeground(Color.black);
                }
            } else {
                component.setBackground(Color.white);
                component.setForeground(Color.black);
            }

            // Selection overrides the belief colouring so selected rows stay visible.
            if (isSelected) {
                component.setBackground(new Color(0.0f, 0.0f, 1.0f, 0.25f));
                component.setForeground(Color.black);
            }

            return component;
        }
    }

    /**
     * Cleans up the domain once the wizard window is closed; every other window event is ignored.
     */
    private class CloseListener implements WindowListener {

        private Domain domain;
        private NetworkPanel networkPanel;

        public CloseListener(Domain domain, NetworkPanel networkPanel) {
            this.domain = domain;
            this.networkPanel = networkPanel;
        }

        public void windowClosing(WindowEvent e) {
        }

        /**
         * Removes all cases, retracts findings and propagates, so the project window no longer
         * shows the wizard's cases or evidence.
         */
        public void windowClosed(WindowEvent e) {

            try {

                // Remove all cases ...
                domain.setNumberOfCases(0);

                // Retract the findings entered while the wizard was open.
                domain.retractFindings();

                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }

    /**
     * Opens the save and explain menu on the case table and shows the selected row count.
     */
    class RightClickListener extends MouseAdapter {

        JPopupMenu popup;
        JTable table;

        public RightClickListener(JTable table) {
            this.table = table;
        }

        /**
         * Swing reports the popup trigger on press on some platforms and on release on others, so
         * both events are checked.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        /**
         * Every release updates the status line with the number of selected rows before any popup
         * check.
         */
        public void mouseReleased(MouseEvent e) {

            // Data selected ...
            displayInfo(GarverenGUIConstants.get("AW_selected_rows") + table.getSelectedRowCount());
            showPopup(e);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * The menu is rebuilt on every event so its enabled items follow the current selection.
         */
        private void showPopup(MouseEvent e) {

            int row = table.rowAtPoint(e.getPoint());
            createPopup(e);

            // No menu for clicks outside the rows, where rowAtPoint gives -1.
            if (e.isPopupTrigger() && row != -1) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Exactly one selected row enables saving one case and explaining; two or more enable
         * saving the selected cases.
         */
        private void createPopup(MouseEvent e) {

            boolean multipleSelected = false;
            boolean singleSelected = false;

            int[] selectedRows = table.getSelectedRows();

            // Allow enabling ...
            if (selectedRows.length != 0) {

                if (selectedRows.length == 1) {
                    singleSelected = true;
                }

                if (selectedRows.length > 1) {
                    multipleSelected = true;
                }
            }

            // Create popup menu ...
            popup = new JPopupMenu();

            // Menu item starts here.
            JMenuItem saveCaseItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Case"));
            // Each listener gets the table so it reads the case number of the selected row.
            saveCaseItem.addActionListener(new SaveCaseListener((table)));
            saveCaseItem.setEnabled(singleSelected);
            popup.add(saveCaseItem);

            JMenuItem saveSelectedCases = new JMenuItem(GarverenGUIConstants.get("AW_Save_Selected_Cases"));
            saveSelectedCases.addActionListener(new SaveSelectedCasesListener((table)));
            saveSelectedCases.setEnabled(multipleSelected);
            popup.add(saveSelectedCases);

            JMenuItem explainCases = new JMenuItem(GarverenGUIConstants.get("AW_Explain_case"));
            explainCases.addActionListener(new ExplainCaseListener((table)));
            explainCases.setEnabled(singleSelected);
            popup.add(explainCases);
        }
    }

    /**
     * Saves the selected row's case to a file chosen by the user.
     */
    class SaveCaseListener implements ActionListener {

        JTable table;

        public SaveCaseListener(JTable table) {
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {

            try {

                // Row index in the view; the case number comes from the case-number column below,
                // so sorting does not change which case is saved.
                int selectedRow = table.getSelectedRow();

                if (selectedRow != -1) {

                    GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.CASE_FILE, Garveren.mainFrame.getMostRecentCaseFile(), GarverenFileLoader.SAVE);

                    if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {

                        File requestedFile = fileLoader.getSelectedFile();
                        Garveren.mainFrame.setMostRecentCaseFile(requestedFile);

                        Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                        int caseRowNo = getCaseNumberColumnIndex(table);
                        // The cell holds the case index as text, written by getValueAt.
                        int caseNumber = new Integer((String) table.getValueAt(selectedRow, caseRowNo));

                        // The case is entered and propagated before saving, and the project window
                        // is repainted; this evidence stays until it is replaced or the wizard
                        // closes.
                        domain.enterCase(caseNumber);
                        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                        projectFrame.repaint();

                        domain.saveCase(requestedFile.getAbsolutePath());
                    }

                }

            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * Explains the chosen node's value in the selected case: the case is entered without that
     * node's finding, propagated, and the node is passed to SEDialog.
     */
    class ExplainCaseListener implements ActionListener {

        JTable table;

        public ExplainCaseListener(JTable table) {
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {

            try {

                int selectedRow = table.getSelectedRow();

                if (selectedRow != -1) {

                    // The node chosen in the case tab, taken from the aligned ddnodes list.
                    Node node = ddnodes.get(nodeCombo.getSelectedIndex());

                    if ((node != null) && (node instanceof DiscreteChanceNode)) {

                        DiscreteChanceNode c = (DiscreteChanceNode) node;
                        Domain domain = AnalysisWizard.this.domain;

                        int caseRowNo = getCaseNumberColumnIndex(table);
                        int caseNumber = new Integer((String) table.getValueAt(selectedRow, caseRowNo));

                        domain.enterCase(caseNumber);

                        // Removes the node's own finding so the dialog explains it from the other
                        // evidence.
                        if (c.caseIsSet(caseNumber)) {
                            c.retractFindings();
                        }

                        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                        projectFrame.repaint();

                        projectFrame.getBeliefBarPanel();
                        stateCombo.getSelectedIndex();

                        // The dialog is sized, centred on the project window and shown.
                        SEDialog explainPanel = new SEDialog(projectFrame, c);
                        explainPanel.pack();
                        GarverenGUIUtils.centerComponent(projectFrame, explainPanel);
                        explainPanel.setVisible(true);
                    }

                }

            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * Saves the cases of all selected rows, with every domain node, to one data file chosen by the
     * user.
     */
    class SaveSelectedCasesListener implements ActionListener {

        JTable table;

        public SaveSelectedCasesListener(JTable table) {
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {

            try {

                int[] selectedRows = table.getSelectedRows();

                if (selectedRows.length != 0) {

                    GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.DATA_FILE, Garveren.mainFrame.getMostRecentCaseFile(), GarverenFileLoader.SAVE);

                    if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {

                        File requestedFile = fileLoader.getSelectedFile();
                        Garveren.mainFrame.setMostRecentCaseFile(requestedFile);

                        Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                        // Case numbers are read from the case-number column, so they follow the
                        // sorted view rather than the row positions.
                        long selectedValues[] = new long[selectedRows.length];
                        int caseRowNo = getCaseNumberColumnIndex(table);

                        for (int i = 0; i < selectedRows.length; i++) {
                            selectedValues[i] = new Integer((String) table.getValueAt(selectedRows[i], caseRowNo)).intValue();
                        }

                        // Saved with every node of the domain, comma-separated, using the
                        // collected case numbers.
                        domain.saveCases(requestedFile.getAbsolutePath(), domain.getNodes(), selectedValues, false, ",", "");
                    }
                }

            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

}
