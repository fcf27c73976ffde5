/*
 * Keeps one monitored node and the set of its state indices for batch propagation, and links that
 * record to the data set and the Swing configuration list. Adding goes through AddBeliefListener:
 * it shows BeliefInformationDialog, marks the chosen node or each chosen state as a batch node
 * through DataMatrix, and rebuilds the summary list from getBeliefInformations. Removal goes
 * through deleteFrom, which undoes the same marking. Discrete and continuous chance nodes are
 * handled one state at a time; any other node is marked or unmarked as a whole.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

class BeliefInformation implements NodeInformation {

	private Node node;
	/**
	 * State indices to monitor, held in a HashSet so a repeated index is kept only once.
	 */
	private Set<Integer> states;
	
	public BeliefInformation(Node node, int[] states) {
		this.node = node;
		this.states = new HashSet<Integer>();
		// A null array leaves the set empty, and the dialog builds its first record this way.
		if (states != null) {
			for (int i = 0; i < states.length; i++) {
				this.states.add(new Integer(states[i]));
			}
		}
	}

	public Node getNode() {
		return this.node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	@Override
	public void initializeMonitoredStates() {
		this.states = new HashSet<Integer>();
	}

	/**
	 * Returns the live set, so a caller that changes it changes this record.
	 */
	public Set<Integer> getMonitoredStates() {
		return this.states;
	}
	
	@Override
	public void setMonitoredStates(Set<Integer> monitoredStates) {
		// Stores the given set itself, not a copy. A null set is stored as it is: deleteFrom and
		// the add listener then skip state handling, but stateIsSelected and setStateSelected need
		// a non-null set.
		this.states = monitoredStates;
	}

	public boolean stateIsSelected(int value) {
		return this.states.contains(new Integer(value));
	}

	@Override
	public void setStateSelected(int state, boolean selected) {
		if (selected) {
			this.states.add(new Integer(state));
		} else {
			this.states.remove(new Integer(state));
		}
	}

	public String resolveNodeNameFrom(JComboBox cb) {
		return (String) cb.getSelectedItem();
	}

	/**
	 * Reverses what the add listener did. For discrete and continuous chance nodes, each monitored
	 * state is unselected as a batch node on the data set; for any other node, the whole node is
	 * unselected.
	 */
	public void deleteFrom(DataSet theDataSet) throws ExceptionGarveren {
		if (getNode() instanceof DiscreteNode || getNode() instanceof ContinuousChanceNode) {
			if (getMonitoredStates() != null) {
				for (Iterator<Integer> it = getMonitoredStates().iterator(); it.hasNext(); ) {
					DataMatrix.setBatchNodeSelected(getNode(), it.next().intValue(), false, theDataSet);
				}
			}
		} else {
			DataMatrix.setBatchNodeSelected(getNode(), false, theDataSet);
		}
	}

	/**
	 * Builds one record per distinct node name from the prepared batch buffers, keeping the first
	 * node seen for each name. Its states come from the buffers' state map, and a null state array
	 * gives an empty set. Example: batch nodes A, B, A give two records, A and B.
	 */
	public static List<NodeInformation> getBeliefInformations(DataPropagator.Buffers buffers) throws ExceptionGarveren {
		List<NodeInformation> result = new ArrayList<NodeInformation> ();
		for (Iterator<Node> i = buffers.getBatchNodes().iterator(); i.hasNext(); ) {
			Node node = i.next();
			NodeInformation ni = null;
			// Linear scan over the records built so far, so matching is by name and not by node
			// identity.
			for (Iterator<NodeInformation> j = result.iterator(); j.hasNext(); ) {
				NodeInformation n = j.next();
				if (n.getNode().getName().equals(node.getName()))
					ni = n;
			}
			if (ni == null) {
				result.add(new BeliefInformation(node, buffers.getBatchNodeStates().get(node)));
			}
		}
		return result;
	}

	/**
	 * Row for the summary list: the node name on the left and a Delete button on the right. The
	 * button's listener gets the data set, this record, the list container and this row.
	 */
	public JComponent getDisplayPanel(DataSet theDataSet, JComponent container) throws ExceptionGarveren {
		JPanel result = new JPanel(new BorderLayout());
		// Fixed 480 by 40 pixel bounds hold the row's size in layouts that honour minimum and
		// maximum sizes.
		result.setMaximumSize(new Dimension(480, 40));
		result.setMinimumSize(new Dimension(480, 40));
		result.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		String nm = this.node.getName();
		result.add(new JLabel(nm), BorderLayout.WEST);
		JButton del = new JButton("Delete");
		del.addActionListener(new DeleteNodeInformationListener(theDataSet, this, container, result));
		result.add(del, BorderLayout.EAST);
		return result;
	}

	public static ActionListener getAddListener(List<String> nodes, JPanel parentpanel,
			DataSet theDataSet, Domain theDomain, JComponent listOfNPIs) {
		return new AddBeliefListener(nodes, parentpanel, theDataSet, theDomain, listOfNPIs);
	}

	private static class AddBeliefListener implements ActionListener {

		List<String> nodes;
		JPanel parentPanel;
		DataSet dataset;
		Domain domain;
		JComponent listOfNPIs;

		public AddBeliefListener(List<String> nodes, JPanel parentpanel, DataSet dataset, Domain domain, JComponent listOfNPIs) {
			this.nodes = nodes;
			this.parentPanel = parentpanel;
			this.domain = domain;
			this.dataset = dataset;
			this.listOfNPIs = listOfNPIs;
		}
		
		/**
		 * Runs when the button fires. The dialog blocks until the user answers, and a null record
		 * means OK was not pressed, so nothing changes.
		 */
		public void actionPerformed(ActionEvent ae) {
			assert nodes != null: "nodes";
			assert domain != null: "theDomain";
			assert dataset != null: "theDataSet";
			assert parentPanel != null : "parentpanel";
			try {
				BeliefInformationDialog dial = new BeliefInformationDialog(nodes, domain, parentPanel);
				assert dial != null : "dial";
				BeliefInformation newNodePredictionInformation = dial.getNodePredictionInformation();
				if (newNodePredictionInformation != null) {
					if (newNodePredictionInformation.getNode() instanceof DiscreteNode || 
							newNodePredictionInformation.getNode() instanceof ContinuousChanceNode) {
						if (newNodePredictionInformation.getMonitoredStates() != null) {
							// Expected utility applies only to discrete nodes. The node sits in
							// DataMatrix.EUNodes only while its states are selected, and the
							// finally block takes it out again even if a selection throws.
							if (dial.useEUInstead && !(DataMatrix.EUNodes.contains(newNodePredictionInformation.getNode())) && 
									newNodePredictionInformation.getNode() instanceof DiscreteNode) {
								DataMatrix.EUNodes.add(newNodePredictionInformation.getNode());
							}
							try {
								for (Iterator<Integer> j = newNodePredictionInformation.getMonitoredStates().iterator(); j.hasNext(); ) {
									DataMatrix.setBatchNodeSelected(newNodePredictionInformation.getNode(), j.next().intValue(), true, dataset);
								}
							} finally {
								DataMatrix.EUNodes.remove(newNodePredictionInformation.getNode());
							}
						}
					} else {
						DataMatrix.setBatchNodeSelected(newNodePredictionInformation.getNode(), true, dataset);
					}
					// The list is emptied and refilled from a fresh batch preparation of the data
					// set, so it shows what the data set now holds, including the new entry.
					listOfNPIs.removeAll();
					ConfigureBatchPropagationDialog.updateSummarizedList(BeliefInformation.getBeliefInformations(DataPropagator.prepareBatchPropagation(dataset, domain)), listOfNPIs, dataset);
				}
			} catch (Exception err) {
				d.log("System failed when trying to add a new Prediction!");
				d.log("exception class: " + err.getClass());
				d.log(err);
				JOptionPane.showMessageDialog(parentPanel, "System failed when trying to add a new Prediction!",
						"Monitor Node", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	/**
	 * Modal form that is built and shown inside its constructor. Afterwards predictionInformation
	 * is set only if the user pressed OK, and useEUInstead holds the check box state.
	 */
	private static class BeliefInformationDialog extends JPanel {
		private BeliefInformation predictionInformation;
		boolean useEUInstead;

		public BeliefInformationDialog(List<String> nodes, Domain domain, JPanel parentpanel) throws ExceptionGarveren {
			super(new BorderLayout());
			Vector<String> nds = new Vector<String>();
			for (Iterator<String> i = nodes.iterator(); i.hasNext(); ) {
				String string = i.next();
				nds.add(string);
			}
			
			JPanel nodePanel = new JPanel(new GridLayout(0,2));
			nodePanel.add(new JLabel("Select Node:"));
			JComboBox select = new JComboBox(nds);
			nodePanel.add(select);
			this.add(nodePanel, BorderLayout.CENTER);
			// The first node in the list starts selected. Its record is the one that the state
			// panel and the combo listener edit, and the dialog returns that same object on OK.
			String nodeName = (String) select.getSelectedItem();
			BeliefInformation nodePredictionInformation = new BeliefInformation(domain.getNodeByName(nodeName), null);
			ConfigureBatchPropagationDialog.StateSelectionPanel ssp = new ConfigureBatchPropagationDialog.StateSelectionPanel(nodePredictionInformation);
			JPanel stateHolder = new JPanel();	
			stateHolder.setLayout(new BoxLayout(stateHolder, BoxLayout.Y_AXIS));
			
			JScrollPane statePane = new JScrollPane(stateHolder);
			statePane.setPreferredSize(new Dimension(150, 150));
			select.addActionListener(new NodePredictionInformation.AddPredictionNodeSelectedListener(nodePredictionInformation, domain, select, stateHolder, ssp));
			this.add(statePane, BorderLayout.SOUTH);
			stateHolder.add(ssp);
			statePane.revalidate();
			JCheckBox expectedUtility = new JCheckBox("Monitor Expected Utility");
			this.add(expectedUtility, BorderLayout.NORTH);
			
			// Blocks until the dialog closes, so the code below runs after the user has chosen.
			int result = JOptionPane.showConfirmDialog(parentpanel, this, "Monitor Node", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
			if (result == JOptionPane.OK_OPTION) {
				useEUInstead = expectedUtility.isSelected();
				this.predictionInformation = nodePredictionInformation;
			}
		}
		
		public BeliefInformation getNodePredictionInformation() {
			return this.predictionInformation;
		}
	}

}
