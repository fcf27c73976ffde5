/*
 * Runs a value-of-information analysis for one decision node, measuring for each chosen chance
 * node how much expected utility would rise if that node were observed before the decision.
 * getInfoVars builds the candidate list from checked node groups and a custom group, using
 * getObserved and getIllegalObservations to filter out nodes that are already observed or illegal
 * to observe. The Calculate button passes each candidate to getVOI, which calls getEUO. getEUO
 * instantiates each state that has positive belief, propagates, and weights the resulting utility
 * by that belief, then restores the original findings. The constructor backs up the belief panel's
 * policies and the close handler restores them and propagates, undoing the policy updates made
 * during calculation.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class VOIDecisionDialog
extends VOIDialog {

    /**
     * Home domain of the target, set in the constructor and null before that; getVOI, getEUO, the
     * analysis tab and the Calculate button query and propagate through it.
     */
    Domain domain = null;

    /**
     * Decision node whose expected utility the analysis measures; getInfoVars never offers it as
     * an information variable from the checked groups.
     */
    DiscreteDecisionNode target;

    public VOIDecisionDialog(GarverenNetworkFrame myNetworkFrame, DiscreteDecisionNode myNode) {
        super(myNetworkFrame, GarverenGUIConstants.get("VOI"), true);
        this.helpPage = "pages/Manual/MethodsOfAnalysis/ValueOfInformationAnalysis.html";

        target = myNode;

        this.setResizable(true);

        // If reading the domain, building the content or taking the backup throws, the error is
        // shown and the dialog disposed, but the remaining constructor lines still run.
        try {
            domain = ((Node)target).getHomeDomain();

            this.setContentPane(createContent());
            // This backup is what the close handler restores, so policy updates made by getEUO
            // during a calculation do not outlive the dialog.
            myNetworkFrame.getBeliefBarPanel().backupPolicies();
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            this.dispose();
        }

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        /*event listeners*/
        this.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // Every window listener, this one included, is detached before cleanup so none of
                // them fires again for the disposed dialog.
                WindowListener[] listeners = getWindowListeners();
                for (WindowListener listener: listeners) {
                    removeWindowListener(listener);
                }

                //cleaning up and rolling back the changes
                try {
                    // Restore must come before clearing the backup, or there would be nothing left
                    // to restore; propagating afterwards brings beliefs in line with the restored
                    // policies.
                    beliefPanel.restorePolicies();
                    beliefPanel.clearPolicyBackup();
                    myNetworkFrame.getBeliefBarPanel().propagateIfNecessary();
                } catch (Exception e1) {
                    new GarverenGUIError(e1);
                }
            }
        });

        // The group definer is bound to the target and only packed here, not shown.
        this.groupDefiner = new GroupDefiner(this, myNetworkFrame.getNetworkPanel(), this.target);
        this.groupDefiner.pack();

    }

    protected JPanel createContent()
    throws COM.garveren.HAPI.ExceptionGarveren {
        return super.createContent(GarverenGUIConstants.get("VOI_Analysis"), GarverenGUIConstants.get("VOI_Info_Vars"), Boolean.valueOf(false), "");
    }
    

    /**
     * Value of observing chance before decNode: expected utility given the observation minus the
     * current expected utility. Example: an EUO of 17 against a domain utility of 15 gives 2; the
     * caller clamps negative results to 0.
     */
    private double getVOI(DiscreteDecisionNode decNode, DiscreteChanceNode chance) throws ExceptionGarveren {
        return this.getEUO(decNode, chance) - domain.getExpectedUtility();
    }

    /**
     * Beliefs and entered findings are saved before any state is selected, so the weights are the
     * beliefs under the evidence in force at the call and the findings can be put back afterwards.
     */
    private double getEUO(DiscreteDecisionNode decNode, DiscreteChanceNode chance) throws ExceptionGarveren {
        decNode.getNumberOfStates();
        int numberOfChanceStates = chance.getNumberOfStates();
        double[] probs = new double[numberOfChanceStates];

        double[] finds = new double[numberOfChanceStates];
        double euo = 0;

        for (int i = 0; i < numberOfChanceStates; i++) {
            probs[i] = chance.getBelief(i);
            finds[i] = chance.getEnteredFinding(i); 
        }

        GarverenGUIUtils.configureDomain(domain);
        try {
        for (int i = 0; i < numberOfChanceStates; i++) {
            // States with zero belief add nothing and are skipped without propagating. Example:
            // beliefs 0.3 and 0.7 with utilities 10 and 20 give 0.3*10 + 0.7*20 = 17.
            if (probs[i] > 0){
                chance.selectState(i);
                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                // Policies on the belief panel are refreshed for each instantiated state before
                // its utility is read.
                projectFrame.getBeliefBarPanel().updatePolicies();
                euo += probs[i] * chance.getExpectedUtility(i);
                // Retracting and resetting before the next state keeps each case from inheriting
                // the previous state's finding.
                chance.retractFindings();
                domain.resetInferenceEngine();
            }
        }
        } finally {
        // restore the original findings
        chance.retractFindings();
        // The finally block runs even if a propagation throws, re-entering the saved finding
        // values state by state and repropagating so the chance node's evidence matches what it
        // was before the call.
        domain.resetInferenceEngine();
        for (int i = 0; i < numberOfChanceStates; i++) {
            chance.enterFinding(i, finds[i]);
        }
        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        projectFrame.getBeliefBarPanel().updatePolicies();
        }
        return euo;
    }

    /**
     * Largest expected utility among the target's states that have positive belief; init lets the
     * first such state seed the maximum even when its utility is negative, and 0 is returned when
     * no state qualifies.
     */
    private double getMaxEU(DiscreteDecisionNode target) throws ExceptionGarveren {
        double eu = 0;
        boolean init = false;
        for (int j = 0; j < target.getNumberOfStates(); j++){
            System.err.println(j + " " + target.getExpectedUtility(j));
            if ((target.getExpectedUtility(j) > eu || !init) && target.getBelief(j) > 0) {
                init = true;
                eu = target.getExpectedUtility(j);
            }
        }
        return eu;
    }
    /**
     * Needs a non-empty array, because eus[0] is read before the loop.
     */
    private double getMaxEU(double[] eus){
        double eu = eus[0];
        for (int i = 1; i < eus.length; i++) {
            if (eus[i] > eu)
                eu = eus[i];
        }
        return eu;
    }
    /**
     * Expected utility of each decision option, indexed by state number.
     */
    private double[] getEU(DiscreteDecisionNode decNode) throws ExceptionGarveren{
        int number = decNode.getNumberOfStates();
        double[] eu = new double[number];
        for (int i = 0; i < number; i++){
            eu[i] = decNode.getExpectedUtility(i);
        }
        return eu;
    }

    protected JPanel createAnalysisTab(){
        JPanel analysisPanel = new JPanel(new BorderLayout());

        JPanel sourcePanel = new JPanel(new GridLayout(2,1));
        JTextArea nodeName = new JTextArea();
        try{
            // If the title or utility lookup throws, nodeName may still be the empty area created
            // above and targetEntropy falls back to an empty area when null, so both can still be
            // added.
            String name = GarverenGUIUtils.getNodeTitle(target);
            nodeName = new JTextArea(name + "\n");
            nodeName.setLineWrap(true);
            nodeName.setWrapStyleWord(true);
            nodeName.setEditable(false);
            nodeName.setBackground(sourcePanel.getBackground());
            // The displayed MEU is the domain's current expected utility, formatted with the
            // precision preference.
            String eu = "MEU("+ name + ") = " + GarverenGUIUtils.printDouble(domain.getExpectedUtility(), projectFrame.guiFrame.preferences.precision);
            targetEntropy = new JTextArea(eu);
            targetEntropy.setLineWrap(true);
            targetEntropy.setWrapStyleWord(true);
            targetEntropy.setEditable(false);
            targetEntropy.setBackground(sourcePanel.getBackground());
        }catch (ExceptionGarveren exh){
            new GarverenGUIError(exh.getMessage());
            if (targetEntropy == null)
                targetEntropy = new JTextArea();
        }
        sourcePanel.add(nodeName);
        sourcePanel.add(targetEntropy);

        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(sourcePanel, BorderLayout.NORTH);

        // The score list is recreated whenever the tab is built and is refilled by the Calculate
        // button.
        voiListData = new Vector();
        voiResult = new VOIResultPanel(target, projectFrame);
        voiResult.setBorder(BorderFactory.createLoweredBevelBorder());

        JScrollPane listPane2 = new JScrollPane(voiResult);
        listPane2.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI")));

        JScrollPane listPane1 = new JScrollPane(labelPanel);
        listPane1.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI_DecisionVariable")));
        // A preferred size of 180 by 180 pixels sizes the left pane of the split, leaving the rest
        // to the results.
        listPane1.setPreferredSize(new Dimension(180, 180));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane1, listPane2);

        analysisPanel.add(split);

        return analysisPanel;
    }

    protected JButton getPerformButton(){
        JButton button = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Scores from an earlier run are dropped so repeated calculations don't pile
                    // up.
                    voiListData.clear();
                    projectFrame.getBeliefBarPanel();

                    double max = 0;
                    // init lets the first successfully scored variable seed max, so max ends as
                    // the largest clamped value, or 0 when nothing is scored.
                    boolean init = true;
                    for (ListItem listItem: getInfoVars() ) {
                        DiscreteChanceNode infVar = (DiscreteChanceNode)listItem.getNode();

                        try{
                            // A variable whose computation throws is reported and left out of the result list.
                            double voi = getVOI(target, infVar);

                            //putting zero for negative or too small positive values
                            if (Math.abs(voi) < Math.pow(10, -6) || voi < 0){
                                // Example: -0.4 and 3e-7 both become 0, while 2e-6 is kept.
                                voi = 0;
                            }

                            if (voi > max || init) {
                                max = voi;
                            }
                            init = false;
                            // adding data to the list
                            VOIScore score = new VOIScore(infVar, target, voi);
                            voiListData.add(score);
                        }catch (Exception exe){
                            new GarverenGUIError(exe);
                        }
                    }
                    // The order is the natural ordering defined by VOIScore.
                    Collections.sort(voiListData);

                    // The result panel receives the sorted scores, the largest value, and the
                    // absolute value of the domain's current expected utility.
                    voiResult.setResult(voiListData, max, Math.abs(domain.getExpectedUtility()));
                    voiResult.revalidate();
                    voiResult.repaint();
                } catch (Exception ex) {
                   // Failures outside a single variable, such as during sorting or reading the
                   // domain's utility, are reported and end the run.
                   new GarverenGUIError(ex);
                }
            }
        });
        return button;
    }

    /**
     * The last check box stands for the custom group; every other box maps by index onto groups.
     */
    private Vector<ListItem> getInfoVars(){
        Vector infoVars = new Vector();
        try{
            NodeList observed = getObserved(target);
            NodeList illegal = getIllegalObservations(target);
            if (checks[checks.length-1].isSelected()) {
                // Custom entries are filtered afterwards; removeAll matches through
                // ListItem.equals, so fresh ListItem wrappers of observed and illegal nodes remove
                // the matching entries.
                infoVars.addAll(customGroupData);

                // Can't use information variables, which are already observed
                Vector observedVector = new Vector();
                for (Iterator iter = observed.iterator(); iter.hasNext();) {
                    Node node = (Node) iter.next();
                    observedVector.add(new ListItem(node));
                }
                infoVars.removeAll(observedVector);

                // Can't use information variables, which are illegal to observe
                Vector illegalVector = new Vector();
                for (Iterator iter = illegal.iterator(); iter.hasNext();) {
                    Node node = (Node) iter.next();
                    illegalVector.add(new ListItem(node));
                }
                infoVars.removeAll(illegalVector);
            }

            for (int i = 0; i < checks.length-1; i++) {
                if (checks[i].isSelected()) {
                    NodeList nodes = groups[i].getNodes();

                    for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
                        Node node1 = (Node) iter.next();
                        boolean hasEvidence = false;
                        try{
                            // A failure to read evidence is ignored and the node is then treated
                            // as having none.
                            hasEvidence = node1.evidenceIsEntered();
                        }catch (ExceptionGarveren exc){}
                        if (node1 != target && !hasEvidence && node1 instanceof DiscreteChanceNode ) {
                            //adding node to the list of information variables, if
                            // it is legal to observe and if it is not already observed
                            if (
                                    !illegal.contains(node1)
                                    && !observed.contains(node1)
                                    ) {

                                ListItem liOption = new ListItem(node1);
                                // The contains check prevents duplicates when a node appears in
                                // several selected groups or also in the custom group.
                                if (!infoVars.contains(liOption))
                                    infoVars.add(liOption);
                            }
                        }
                    }
                }
            }

        }catch (ExceptionGarveren exh){
            // The list gathered before the error, possibly empty, is still returned.
            new GarverenGUIError(exh);
        }
        return infoVars;
    }

    /**
     * Nodes known when node is decided: the parents of each decision up to and including node in
     * the decision order; if node never appears, the parents of every decision are returned.
     */
    protected NodeList getObserved(DiscreteDecisionNode node)
    throws ExceptionGarveren{
        NodeList allVars = new NodeList();
        Domain domain = node.getHomeDomain();
        NodeList inOrder = domain.getDecisionOrder();
for(Iterator it = inOrder.iterator(); it.hasNext();)
        {
DiscreteDecisionNode o = (DiscreteDecisionNode)it.next();
            NodeList parents = o.getParents();
            // Removing before adding keeps each parent in the list only once.
            allVars.removeAll(parents);
            allVars.addAll(parents);
            if (o == node) /*all parents are here now*/ break;
        }

return allVars;
    }

    /**
     * Collects the descendants of every decision node whose propagated state is negative; these
     * are the nodes treated as illegal to observe.
     */
    protected NodeList getIllegalObservations(DiscreteDecisionNode node)
    throws ExceptionGarveren{
        NodeList results = new NodeList();
        Domain domain = node.getHomeDomain();
        NodeList nl = domain.getNodes();

        for(ListIterator it = nl.listIterator(); it.hasNext();)
        {
        Node n = (Node)it.next();
if(n instanceof DiscreteDecisionNode && (((DiscreteDecisionNode)n).getPropagatedState() < 0)) {
            DiscreteDecisionNode decisionNode = (DiscreteDecisionNode)n;

            // Take all descendant nodes that are illegal to observe
		NodeList descendants = decisionNode.getDescendants();
            // The same remove-then-add step keeps shared descendants from appearing twice.
            results.removeAll(descendants);
            results.addAll(descendants);
            }
        }

return results;
}

    /**
     * Offers the discrete chance nodes of the belief panel's domain that are not ignoreNode and
     * are neither observed nor illegal; ignoreNode must be a decision node, since it is cast to
     * one.
     */
    protected Vector<ListItem> customGroupNodes(Node ignoreNode){
        Vector items = new Vector();
        try{
            NodeList observed = getObserved((DiscreteDecisionNode)ignoreNode);
            NodeList illegal = getIllegalObservations((DiscreteDecisionNode)ignoreNode);

            Domain domain =  projectFrame.getBeliefBarPanel().getDomain();
for(Iterator j = domain.getNodes().iterator(); j.hasNext();) {
        Node item = (Node)j.next();
        if(item instanceof DiscreteChanceNode && item != ignoreNode && !illegal.contains(item)
                    && !observed.contains(item))
                items.add(new ListItem((DiscreteChanceNode)item));
            }
        }catch (ExceptionGarveren exh){
            // On failure, whatever items were collected before the error are returned.
            new GarverenGUIError(exh.getMessage());
        }
        return items;
    }
}
