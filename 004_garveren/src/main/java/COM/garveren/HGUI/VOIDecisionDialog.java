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
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The <code>VOIDecisionDialog</code> performs a value of information analysis
 * for a decision node (target) with respect to a set of chance nodes.
 * 
 */
public class VOIDecisionDialog extends VOIDialog {

	/**
	 * The domain containing the relevant nodes.
	 *
	 */
	Domain domain = null;

	/**
	 * The decision node under analysis.
	 *
	 */
	DiscreteDecisionNode target;

	/**
	 * Create a <code>VOIDecisionDialog</code> for the specified
	 * myProjectFrame with the specified target node.
	 * @param target the target node.
	 */
	public VOIDecisionDialog(final GarverenProjectFrame myProjectFrame,
	                         DiscreteDecisionNode target)  {

		super(myProjectFrame, GarverenGUIConstants.get("VOI"), true);
		this.helpPage = GarverenGUIConstants.get("VOI_help_page");
		this.target = target;
		setResizable(true);

		try {
			domain   = target.getHomeDomain();
			JPanel content = createContent();
			setContentPane(content);
			// Policies are backed up when the dialog opens, because the analysis propagates
			// evidence that changes them. windowClosed restores them.
			myProjectFrame.getBeliefBarPanel().backupPolicies();
		}
		catch (ExceptionGarveren ex) { new GarverenGUIError(ex); dispose();}
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// All listeners are removed first, so the restore and propagate below run only
					// once per close.
					for(WindowListener listener : getWindowListeners())
						removeWindowListener(listener);
					try {
						beliefPanel.restorePolicies();
						beliefPanel.clearPolicyBackup();
						myProjectFrame.getBeliefBarPanel().propagateIfNecessary();
					}
					catch (Exception ex) { new GarverenGUIError(ex); }
				} 
			});

		groupDefiner = new GarverenAnalysisDialog.GroupDefiner(this,
		                                myProjectFrame.getNetworkPanel(),
		                                this.target);
		groupDefiner.pack();
	}


	/**
	 * Creates the content of this VOI dialog.
	 *
	 * @return a JPanel containing the content of this VOI dialog.
	 */
	@Override
	protected JPanel createContent() throws ExceptionGarveren {
		return createContent(GarverenGUIConstants.get("VOI_Analysis"), GarverenGUIConstants.get("VOI_Info_Vars"));
	} // End of method createContent


	private double getVOI(DiscreteDecisionNode decision, DiscreteChanceNode node) throws ExceptionGarveren {
		// VPI(X) = sum_x P(x)max_of(EU | x) - max_of(sum_x P(x)(EU | x) )
		double voi = getEUO(decision, node) - getMaxEU(decision);
		return voi;
	}

	/**
	 * This methods calculates the expected utility per observation of the node given the decision.
	 */
	private double getEUO(DiscreteDecisionNode decision, DiscreteChanceNode node) throws ExceptionGarveren {
		decision.getNumberOfStates();
		int numberOfOStates = node.getNumberOfStates();
		double beliefs[] = new double[numberOfOStates];
		double eufindings[] = new double[numberOfOStates];
		double euo = 0;
		double maxEU;

		// Beliefs and entered findings are saved before any state is selected. They are needed to
		// weight each outcome and to restore the evidence afterwards.
		for (int i=0; i<numberOfOStates; i++) {
			beliefs[i] = node.getBelief(i);
			eufindings[i] = node.getEnteredFinding(i);
		}

		GarverenGUIUtils.configureDomain(domain);

		for(int i = 0; i < numberOfOStates; i++)
            if (beliefs[i] > 0) {
				node.selectState(i);
			
				try {
					domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
					projectFrame.getBeliefBarPanel().updatePolicies();
				}
				catch (ExceptionGarveren ex) {
					ex.printStackTrace();
					node.retractFindings();
					domain.resetInferenceEngine();
					for (int j=0;j<numberOfOStates;j++) {
						node.enterFinding(j,eufindings[j]);
					}
					throw ex;
				}
				maxEU = getMaxEU(decision);
				euo += beliefs[i]*maxEU;

				// Each state's finding is retracted and the engine reset, so the next state is
				// evaluated without this one's evidence.
				node.retractFindings();
				domain.resetInferenceEngine();
			}
		
		
		// Re-enters the saved findings and propagates, leaving the domain as it was before the
		// loop.
		for (int i=0;i<numberOfOStates;i++) {
			node.enterFinding(i,eufindings[i]);
		}
		domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
		projectFrame.getBeliefBarPanel().updatePolicies();
		return euo;
	}

	/**
	 * This methods finds the max expected utility of the decision.
	 */
	private double getMaxEU(DiscreteDecisionNode decision) throws ExceptionGarveren {
		int numberOfStates = decision.getNumberOfStates();
		double max = 0;
		boolean found = false;
		for (int i = 0; i < numberOfStates; i++) {
			// Only decision states with positive belief count. The first such state is taken
			// whatever its value, so all-negative utilities work: {-5, -2} gives -2. If no state
			// qualifies, the result is 0.
			if (((decision.getExpectedUtility(i) > max) || (found == false)) && (decision.getBelief(i) > 0)) {
				max = decision.getExpectedUtility(i);
				found = true;
			}
		}
		return max;
	}

	/**
	 * This methods finds the largest of the given values.
	 */
	private double getMaxEU(double[] values) {
		// Needs a non-empty array, since values[0] is read unconditionally.
		double max = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] > max) {
				max = values[i];
			}
		}
		return max;
	}

	/**
	 * Returns the expected utility values in this decision
	 */
	private double[] getEU(DiscreteDecisionNode decision) throws ExceptionGarveren {
		int n = decision.getNumberOfStates();
		double[] u = new double[n];
		for (int i = 0; i < n; i++) {
			u[i] = decision.getExpectedUtility(i);	    
	    }
		return u;
	}
	  
	/**
	 * Creates an analysis tab with a target pane and a result pane
	 * combined in a split pane.
	 *
	 * @return the <code>JPanel</code> with the analysis  contents.
	 */
	@Override
	protected JPanel createAnalysisTab() {

		JPanel analysisTab   = new JPanel(new BorderLayout());
		JPanel targetPane   = new JPanel(new GridLayout(2,1));
		JTextArea textArea = null;

		try {
			String targetLabel   = GarverenGUIUtils.getNodeTitle(target); 
			textArea = new JTextArea(targetLabel + "\n");
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.setEditable(false);
			textArea.setBackground(targetPane.getBackground());
			double EU = getMaxEU(target);
			String label = "MEU(" + targetLabel + ")" + " = " +
				GarverenGUIUtils.printDouble(EU, projectFrame.guiFrame.preferences.precision); 
			targetEntropy = new JTextArea(label);
			targetEntropy.setLineWrap(true);
			targetEntropy.setWrapStyleWord(true);
			targetEntropy.setEditable(false);
			targetEntropy.setBackground(targetPane.getBackground());
		}
		catch (ExceptionGarveren ex1) { new GarverenGUIError(ex1.getMessage()); }
		targetPane.add(textArea);
		targetPane.add(targetEntropy);

		JPanel tpaneaux = new JPanel(new BorderLayout());
		tpaneaux.add(targetPane, "North");
		voiListData = new Vector<>();
		voiResult = new VOIResultPanel(target, projectFrame);
		voiResult.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane = new JScrollPane(voiResult);
		scrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI")));
		JScrollPane tscrollPane = new JScrollPane(tpaneaux);
		tscrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI_DecisionVariable")));
		tscrollPane.setPreferredSize(new Dimension(180, 180));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tscrollPane, scrollPane);
		analysisTab.add(splitPane);
		return analysisTab;
	}

	/**
	 * Returns a JButton which performs the analysis and shows the result.
	 *
	 * @return the <code>JButton</code> for calculating 
	 *         the value of information.
	 */
	@Override
	protected JButton getPerformButton() {

		JButton calculate = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
		calculate.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {

							voiListData.clear();
							projectFrame.getBeliefBarPanel();
							double max = 0;
							boolean first = true;
				  
							for(GarverenAnalysisDialog.ListItem item: getInfoVars()) {

								DiscreteChanceNode node = (DiscreteChanceNode) item.getNode();

								try {
									double voi = getVOI(target, node);
									// Values below 1e-6 in magnitude, and negative values, become
									// 0. The first score always sets max, even when it is 0.
									if ((Math.abs(voi) < Math.pow(10,-6)) || (voi < 0))
										voi=0;
									if (voi > max || first) max = voi;
									first = false;
									VOIScore score = new VOIScore(node, target, voi);
									voiListData.add(score);
								} catch (Exception ex1) { new GarverenGUIError(ex1); }
							}

							// The order comes from VOIScore's natural ordering.
							Collections.sort(voiListData);
							voiResult.setResult(voiListData, max, Math.abs(getMaxEU(target)));
							voiResult.revalidate();
							voiResult.repaint();
						}
						catch (Exception ex) { new GarverenGUIError(ex); }
					}
				});
		return calculate;
	}


	/**
	 * Get the nodes that qualify as information variables.
	 *
	 * @return the information variables.
	 *
	 */
	private Vector<GarverenAnalysisDialog.ListItem> getInfoVars() {
		Vector<GarverenAnalysisDialog.ListItem> infoVars = new Vector<GarverenAnalysisDialog.ListItem>();

		// The last check box selects the custom group. Check box i, for every other i, selects
		// groups[i].
		if(checks[checks.length - 1].isSelected())
			infoVars.addAll(customGroupData);

		for(int i = 0; i < checks.length - 1; i++) {
			if(checks[i].isSelected()) {
				for(Node n: groups[i].getNodes()) {
					boolean hasEvidence = false;
					// If the evidence check fails, the node is treated as having no evidence.
					try { hasEvidence = n.evidenceIsEntered(); }
					catch (ExceptionGarveren ex) {}

					// Skips the target, nodes that already have evidence, and anything that is not
					// a discrete chance node.
					if (n != target && !hasEvidence && 
					    n instanceof DiscreteChanceNode) {
						GarverenAnalysisDialog.ListItem item = new GarverenAnalysisDialog.ListItem(n);
						// Duplicates across groups are skipped, as judged by ListItem's equals.
						if(!infoVars.contains(item))
							infoVars.add(item);
					}
				}
			}
		}
		return infoVars;
	}

	/**
	 * Gets the nodes which are observed before the decision, i.e. the
	 * parents of the decisions up to and including the decision.
	 *
	 * @return the nodes which are observed before the decision.
	 *
	 */
	protected NodeList getObserved(DiscreteDecisionNode node) throws ExceptionGarveren {
		NodeList observed = new NodeList();
		ListIterator<Node> it =  node.getHomeDomain().getDecisionOrder().listIterator();

		while (it.hasNext()) {
			DiscreteDecisionNode decisionNode = (DiscreteDecisionNode) it.next();
			NodeList parents = decisionNode.getParents();

			// Calling removeAll before addAll keeps each parent once in the list.
			observed.removeAll(parents);
			observed.addAll(parents);

			// Decisions are walked in decision order, and the walk stops after the given one, so
			// later decisions' parents are not included.
			if (decisionNode == node) break;
		}
		return observed;
	}

	/**
	 * Gets the nodes which cannot have disclosable information.
	 * These are the nodes descending from a decision which has no
	 * propagated state.
	 *
	 * @return a list containing these nodes.
	 *
	 */
	protected NodeList getIllegalObservations(DiscreteDecisionNode node) throws ExceptionGarveren {
		NodeList illegalObservations = new NodeList();

		ListIterator it = node.getHomeDomain().getNodes().listIterator();
		while (it.hasNext()) {
			Node n = (Node) it.next();

			if (n instanceof DiscreteDecisionNode) {
				DiscreteDecisionNode dnode = (DiscreteDecisionNode) n;
				// A negative propagated state marks a decision with no propagated state. All of
				// its descendants are excluded.
				if ((dnode.getPropagatedState()) < 0) {
					NodeList descendants = dnode.getDescendants();
					illegalObservations.removeAll(descendants);
					illegalObservations.addAll(descendants);
				}
			}
	    }
	    
		return illegalObservations;
	}

	/**
	 * Get the custom group nodes.
	 *
	 * @return all chance nodes of the domain which can have 
	 *         disclosable information, and excluding the specified target node.
	 *
	 */
	@Override
	protected Vector<GarverenAnalysisDialog.ListItem> customGroupNodes(Node node) {

		Vector<GarverenAnalysisDialog.ListItem> customNodes = new Vector<GarverenAnalysisDialog.ListItem>();

		try {
			// The node must be a DiscreteDecisionNode, or this cast throws.
			NodeList observed = getObserved((DiscreteDecisionNode) node);
			NodeList illegalObservations = getIllegalObservations((DiscreteDecisionNode) node);
			// Nodes are taken from the belief bar panel's domain. The target, already observed
			// nodes and illegal observations are left out.
			for (Node n : projectFrame.getBeliefBarPanel().getDomain().getNodes()) {
				if (n instanceof DiscreteChanceNode) {
					if (n != node) { 
						if ((!(illegalObservations.contains(n))) && 
							(!(observed.contains(n)))) {
							customNodes.add(new GarverenAnalysisDialog.ListItem((DiscreteChanceNode) n));
						}
					}
				}
			}
		}
		catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
		return customNodes;
	}
}
