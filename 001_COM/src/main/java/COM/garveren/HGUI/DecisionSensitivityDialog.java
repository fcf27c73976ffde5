package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

/**
 * Implements a  dialog to display <em> sensitivity to evidence </em> analysis for decision networks. The upper left
 * panel shows the MEU of the decision being analyzed, the upper right panel the observed nodes to select, and the
 * lower panel the results.
 */
public class DecisionSensitivityDialog extends GarverenAnalysisDialog {
    /**
     * Label text for the decision node; it is cut to maxTitleLength characters in the MEU label.
     */
    String targetTitle = null;
    Domain domain = null;
    DiscreteDecisionNode target = null;
    Table table = null;
    DecisionUtilityResultPanel resultsPanel;
    Vector<DecisionUtilityScore> duListData;
    JList<DefaultListModel> evidenceList = null;

    /**
     * Constructor.
     *
     * @param myNetworkFrame Garveren User interface parent frame.
     * @param target Target node for sensitivity analysis
     */
    public DecisionSensitivityDialog(GarverenNetworkFrame myNetworkFrame, DiscreteDecisionNode target) throws ExceptionGarveren {
        // The dialog is modal, because the domain's evidence and policies are changed while it is
        // open and restored only when it closes.
        super(myNetworkFrame, GarverenGUIConstants.get("SE"), true);
        minimum = new Dimension(600, 420);
        helpPage = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysisDecision.html";
        this.target = target;
        this.setResizable(true);
        // Failures go to an error dialog. The table is then deleted, the dialog disposed and the
        // failure passed on, so the caller does not show the disposed dialog.
        try {
            targetTitle = GarverenGUIUtils.getNodeTitle(target);
            domain = target.getHomeDomain();

            // Retract all evidence temporarily.
            Vector evidenceItems = new Vector();
            // Only discrete parents are retracted here; other parents are skipped.
            for (Node node: target.getParents()) {
                if (!(node instanceof DiscreteNode)) continue;
                DiscreteNode discreteParent = (DiscreteNode) node;
                DiscreteEvidenceListItem item = new DiscreteEvidenceListItem(discreteParent);
                evidenceItems.add(item);
                item.retractEvidence();
            }
            // The decision utilities are read while the parents have no evidence. The evidence is
            // entered again and propagated afterwards, so the domain and the MEU label reflect the
            // current observations.
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            // Get decision utilities...
            table = target.getDecisionUtilities();
            // Re-enter all previously entered evidence...
            for (DiscreteEvidenceListItem item: (Vector<DiscreteEvidenceListItem>) evidenceItems)
                item.enterEvidence();
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            
            setContentPane(createContent());
            // This backup is restored and cleared in windowClosed.
            myNetworkFrame.getBeliefBarPanel().backupPolicies();
        } catch (ExceptionGarveren garveren) {
            new GarverenGUIError(garveren.getMessage());
            try{if (table != null) table.delete();} catch(ExceptionGarveren e){}
            table = null;
            this.dispose();
            throw garveren;
        }

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog owns the decision-utility table and must delete it on close. It must also put
        // back the policies that were backed up in the constructor.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // All listeners are removed first, so later window events cannot run this cleanup
                // again.
                for (WindowListener listener: getWindowListeners())
                    removeWindowListener(listener);
                try {
                    if (table != null) table.delete();
                    beliefPanel.restorePolicies();
                    beliefPanel.clearPolicyBackup();
                    myNetworkFrame.getBeliefBarPanel().propagateIfNecessary();
                } catch (Exception e) {new GarverenGUIError(e);}
            }
        });
    }

    /**
     * Create dialog content.
     * @return A panel containing the dialog content.
     */
    @Override
    protected JPanel createContent() throws ExceptionGarveren {
        JPanel panel = new JPanel(new BorderLayout());

        /* Top half */
        // Top Left
        JPanel targetPanel = null;

        targetPanel = new JPanel(new BorderLayout());
        String text = "";
        try {
            // If the expected utility cannot be read, the label stays empty instead of aborting
            // the dialog.
            double expectedUtility = domain.getExpectedUtility();
            text += "MEU(" +
                targetTitle.substring(0,Math.min(maxTitleLength,targetTitle.length())) +
                "|e) = " + GarverenGUIUtils.printDouble(expectedUtility,
                    projectFrame.guiFrame.preferences.precision);
        } catch (ExceptionGarveren garveren) {
            new GarverenGUIError(garveren.getMessage());
        }
        targetPanel.add(new JLabel(text), BorderLayout.NORTH);
        JScrollPane targetScroll = new JScrollPane(targetPanel);
        targetScroll.setBorder(BorderFactory.createTitledBorder(
                GarverenGUIConstants.get("VOI_DecisionVariable")+" : "+targetTitle));
        targetScroll.setPreferredSize(new Dimension(300,targetScroll.getSize().height));


        // Top Right
        DefaultListModel model = new DefaultListModel();
        evidenceList = new JList<DefaultListModel>(model);
        JPanel evidenceSelectionPanel = getEvidenceSelectionPanel(evidenceList);
        

        JSplitPane leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                targetScroll, evidenceSelectionPanel);

        /* Bottom half */
        duListData = new Vector();
        // The results stay empty until the Calculate button fills duListData and passes it to this
        // panel.
        resultsPanel = new DecisionUtilityResultPanel(target,projectFrame);
        resultsPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        JScrollPane resultsScroll = new JScrollPane(resultsPanel);
        resultsScroll.setBorder(BorderFactory.createTitledBorder(
                GarverenGUIConstants.get("SE_results")));


        JSplitPane mainSplit=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                leftSplit,resultsScroll);
        // Extra height is split evenly between the upper panels and the results.
        mainSplit.setResizeWeight(0.5);
        mainSplit.setDividerLocation(170);
        
        panel.add(mainSplit);
        panel.add(getButtonPanel(
                1), BorderLayout.SOUTH);
        pack();
        return panel;
    }

    
    /**
     * Create the results panel.
     * @return The results panel.
     */
    private JPanel getResultsPanel() {
        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.setSize(new Dimension(550,100));
        panel.setBackground(Color.white);
        return panel;
    }

    /**
     * Create and associate the dialog Perform button.
     *
     * @return The perform button.
     */
    @Override
    protected JButton getPerformButton() {
        // Each press rebuilds the scores from scratch. Only the evidence items selected in the
        // list are analysed.
        JButton button = new JButton(
                GarverenGUIConstants.get("ANALYSIS_Calculate"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    duListData.clear();
                    double expectedUtility =
                            domain.getExpectedUtility();
                    DefaultListModel model =
                            (DefaultListModel) evidenceList.getModel();

                    // The table's last node is the decision node itself; its state is set at
                    // nodes.size() - 1 below. Every listed evidence node is expected to appear in
                    // the table too, because freeNodeIndex is sized as all nodes minus evidence
                    // nodes minus the decision.
                    NodeList nodes = table.getNodes();
                    int[] nodeStates = new int[nodes.size()];
                    int[] configState = new int[nodes.size()];
                    int[] evidenceNodeIndex = new int[model.getSize()];
                    int[] freeNodeIndex = new int[nodes.size()-model.getSize()-1];

                    // Determine all 'free' nodes (i.e. NOT target node or observations);
                    long configCount = 1L;
                    // The overall range starts at the MEU, so the scale on the result panel always
                    // contains the MEU marker.
                    double minUtility = expectedUtility;
                    double maxUtility = expectedUtility;


                    ArrayList<DiscreteNode> freeNodes = new ArrayList();
                    // -1 marks a node with no observed state. Any node still at -1 after the scan,
                    // other than the decision, is treated as free.
                    for (int n = 0; n < nodes.size(); n++) {
                        nodeStates[n] = -1;
                    }
                    int nodeIndex = 0;
                    int freeCount = 0;
                    for (Node node: nodes) {
                        // The scan stops at the first matching evidence item, because the state is
                        // then no longer negative.
                        for (int evidenceIndex = 0; evidenceIndex < model.getSize() && nodeStates[nodeIndex] < 0; evidenceIndex++) {
                            if (node == ((EvidenceListItem)model.getElementAt(evidenceIndex)).getNode() && node != target) {
                                // This node has observation
                                nodeStates[nodeIndex] = ((DiscreteNode) node).getSelectedState();
                                evidenceNodeIndex[evidenceIndex] = nodeIndex;
                            }
                        }
                        if (nodeStates[nodeIndex] == -1 && node != target) { // No observation
                            freeNodes.add((DiscreteNode) node);
                            freeNodeIndex[freeCount] = nodeIndex;
                            freeCount++;
                            configCount *= ((DiscreteNode) node).getNumberOfStates();
                        }
                        nodeIndex++;
                    }
                    // Generate all configurations
                    Vector configurations = new Vector();
                    // With no free nodes this yields an empty list. That case is handled by
                    // singlePass below.
                    generateAllConfigurations(0, new int[freeNodes.size()], freeNodes, configurations);

                    double[] lowValues = new double[model.getSize()];
                    double[] highValues = new double[model.getSize()];
                    
                    for (int evidenceIndex = 0; evidenceIndex < model.getSize(); evidenceIndex++) {
                        
                        // Each item's range starts at the MEU, so low <= MEU <= high always holds
                        // for a selected item.
                        lowValues[evidenceIndex] = expectedUtility;
                        highValues[evidenceIndex] = expectedUtility;
                        if (evidenceList.isSelectedIndex(evidenceIndex)) {
                            DiscreteNode node = (DiscreteNode) ((EvidenceListItem) model.getElementAt(evidenceIndex)).getNode();                       
                            // Collect effects of all states of one evidence node.
                            int evidenceSelectedState = node.getSelectedState();

                            // This starts from the observed states. Free-node and evidence-node
                            // entries are overwritten below, and the decision entry is overwritten
                            // for each decision state.
                            for (int n = 0; n < nodes.size(); n++) {
                                configState[n] = nodeStates[n];
                            }

                            // With no free nodes, the loop must still run once to evaluate the
                            // evidence node's states. freeStates stays null, but the copy loop
                            // does not run because freeNodes is empty.
                            boolean singlePass = configurations.size() == 0;
                            for (int configIndex = 0; (configIndex < configurations.size()) || singlePass; configIndex++) {
                                // Set states of the free nodes
                                int[] freeStates = null;
                                if (configurations.size() != 0) {
                                    freeStates = (int[]) configurations.get(configIndex);
                                }
                                for (int f = 0; f < freeNodes.size(); f++) {
                                    configState[freeNodeIndex[f]] = freeStates[f];
                                }
                                // Query all other states -- and choose max utility of these.
                                for (int state = 0; state < node.getNumberOfStates(); state++) {
                                    configState[evidenceNodeIndex[evidenceIndex]] = state;
                                    double bestValue = 0;
                                    double zero = 0;
                                    // Select the best value
                                    for (int targetState = 0; targetState < target.getNumberOfStates(); targetState++) {
                                        configState[nodes.size() - 1] = targetState;
                                        double dataItem = table.getDataItem(table.getIndex(configState));
                                        // The first decision state seeds the maximum, so negative
                                        // utilities are handled without relying on the initial 0.
                                        if ((targetState == 0) || (dataItem > bestValue)) {
                                            bestValue = dataItem;
                                        }
                                    }
                                    // Adjust high value
                                    if (bestValue > highValues[evidenceIndex]) {
                                        highValues[evidenceIndex] = bestValue;
                                    }
                                    // Adjust low value
                                    if (bestValue < lowValues[evidenceIndex]) {
                                        lowValues[evidenceIndex] = bestValue;
                                    }
                                }
                                if (singlePass) singlePass = false;
                            }
                        }
                    }

                    for (int evidenceIndex = 0; evidenceIndex < model.getSize(); evidenceIndex++) {
                        if (evidenceList.isSelectedIndex(evidenceIndex)) {
                            DiscreteNode node = (DiscreteNode) ((EvidenceListItem) model.getElementAt(evidenceIndex)).getNode();
                            if (lowValues[evidenceIndex] < minUtility) {
                                minUtility = lowValues[evidenceIndex];
                            }
                            if (highValues[evidenceIndex] > maxUtility) {
                                maxUtility = highValues[evidenceIndex];
                            }
                            duListData.add(new DecisionUtilityScore(node, target, lowValues[evidenceIndex], highValues[evidenceIndex]));
                        }
                    }
                    // This uses DecisionUtilityScore ordering, which puts the widest min-to-max
                    // range first.
                    Collections.sort(duListData);
                    // Assign evidence items from list to duListData, then present
                    resultsPanel.setResult(duListData, minUtility, maxUtility, domain.getExpectedUtility());
                    resultsPanel.revalidate();
                    resultsPanel.repaint();
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }

            }
        });
        return button;
    }

    /**
     * Generate all configurations of discrete variables in v, give current state selections in config array. Add
     * each configuration that is generated to results (list of configurations returned to the caller). This method
     * is typically called with position=0 and a config array with one entry per node, but may be used recursively,
     * with position = position of node to choose state for.
     *
     * @param position Current position in configuration to update; handles one variable too.
     * @param config Array just big enough to hold one configuration. This is modified by the method
     * @param v Vector of discrete nodes to generate configurations for.
     * @param results Storage of generated configurations.
     * 
     */
    protected void generateAllConfigurations(int position, int[] config, ArrayList<DiscreteNode> v, Vector<int[]> results) throws ExceptionGarveren {
        // An empty node list produces no configurations at all, not one empty configuration.
        // Callers must handle that case.
        if (v.size() ==0) return;
        if (position == v.size()) { // All cases set - NOT allowed if variable list is empty
            int[] configurations = new int[v.size()];
            for (int i = 0; i < v.size(); i++) {
                configurations[i] = config[i];
                results.add(configurations);
            }
        } else {
            // This is depth-first over the states of node position, so the last node varies
            // fastest. For example, nodes with 2 and 3 states give (0,0),(0,1),(0,2),(1,0),...
            DiscreteNode node = v.get(position);
            for (int state = 0; state < node.getNumberOfStates(); state++) {
                config[position] = state;
                generateAllConfigurations(position + 1, config, v, results);
            }
        }
    }

    /**
     * Get the parents of the target that have evidence entered.
     *
     * @return A vector of evidence list items for these nodes.
     */
    @Override
    protected Vector<EvidenceListItem> getEvidence() {
        Vector vector = new Vector();
        try {
            for (Node node: target.getParents()) {
                // Utility parents carry no evidence and are skipped. Only parents with entered
                // evidence are listed.
                if( node instanceof UtilityNode )
                    continue;
                
                if( ! Function.evidenceIsEntered(
                    false,
                    node) )
                    continue;
                
                // Parents that are neither discrete nor continuous chance nodes, such as decision
                // parents, are left out even when they have evidence.
                if (node instanceof DiscreteChanceNode) {
                    vector.add(new DiscreteEvidenceListItem((DiscreteNode) node));
                }
                if (node instanceof ContinuousChanceNode) {
                    vector.add(new ContinuousEvidenceListItem((ContinuousChanceNode) node));
                }
            }
        } catch (ExceptionGarveren garveren) {
            // On failure, the items collected so far are still returned.
            garveren.printStackTrace();
            new GarverenGUIError(garveren.getMessage());
        }
        return vector;
    }
}
