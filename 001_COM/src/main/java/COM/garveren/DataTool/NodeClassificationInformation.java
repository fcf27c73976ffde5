/*
 * Marks a node for classification by renaming its data set column with a "[C]" prefix, and unmarks
 * it by stripping that prefix again. Adding runs from AddListener through the modal
 * ClassificationInformationDialog, which yields the chosen node. The listener then tags that
 * node's column, asks DataPropagator for the current classification nodes and rebuilds the shown
 * list. Each shown entry gets a Delete button wired to this object, and deleteFrom undoes the
 * rename. The state-monitoring methods of NodeInformation all throw UnsupportedOperationException
 * here.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * The class holds the information and GUI
 * needed to rename a Node for classification purpose.
 */
class NodeClassificationInformation implements NodeInformation {

	/**
	 * Column-name prefix that marks a column for classification; tagging adds exactly this string
	 * and untagging removes it.
	 */
	private static final String CLASS_TAG = "[C]";

	/**
	 * True if the column exists under either its plain or its tagged name, so a node that is
	 * already tagged still counts as present.
	 */
	public static boolean nodeIsInData(String nodeName, DataSet theDataSet) {
		return DataMatrix.getColumnByName(theDataSet, nodeName) >= 0
				|| DataMatrix.getColumnByName(theDataSet, CLASS_TAG + nodeName) >= 0;

	}

	/**
	 * setNode can replace this after construction, so getDisplayPanel, deleteFrom and toString use
	 * whatever node is current when they run.
	 */
	private Node node;

	/**
	 * @param node The node who's column is affected.
	 * @param unusedDataSet Not used.
	 */
	public NodeClassificationInformation(Node node, DataSet unusedDataSet) {
		this.node = node;
	}

	public static NodeClassificationInformation createInstance(Node node, DataSet theDataSet) {
		return new NodeClassificationInformation(node, theDataSet);
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node newNode) {
		node = newNode;
	}

	/**
	 * This method and the four state-related methods after it always throw, so callers must not
	 * treat this type like an entry that monitors states.
	 */
	public void initializeMonitoredStates() {
		throw new UnsupportedOperationException();
	}

	public Set<Integer> getMonitoredStates() {
		throw new UnsupportedOperationException();
	}

	public void setMonitoredStates(Set<Integer> newMonitoredStates) {
		throw new UnsupportedOperationException();
	}

	public boolean stateIsSelected(int i) {
		throw new UnsupportedOperationException();
	}

	public void setStateSelected(int i, boolean flag) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The cast assumes the combo box holds Strings, as the dialog below fills it with node names;
	 * an empty box yields null.
	 */
	public String resolveNodeNameFrom(JComboBox theComboBox) {
		return (String) theComboBox.getSelectedItem();
	}

	/**
	 * Simply finds the column with the given name, if it exists.
	 * 
	 * @param theDataSet The data set to be searched for the name.
	 * @param name The name of the column.
	 * @return The column number, 0...n. -1 if the name cannot be found.
	 * @throws ExceptionGarveren
	 */
	private static long getColumnByName(DataSet theDataSet, String name) throws ExceptionGarveren {
		// A null data set or name is reported as "not found" rather than as an error.
		if (theDataSet == null || name == null) {
			return -1;
		} else {
			long temp = theDataSet.getNumberOfColumns();
			// Linear scan with exact, case-sensitive equals; the first match wins. Example: with
			// columns "A" and "[C]A", searching for "[C]A" returns 1.
			for (long i = 0; i < temp; i++) {
				if (theDataSet.getColumnName(i).equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static void markColumnForClassification(String colName, DataSet theDataSet)
			throws ExceptionGarveren {
		// Three cases: a plain column is renamed, so "Age" becomes "[C]Age"; no plain column but
		// an existing "[C]Age" leaves the data set unchanged, so marking twice is harmless;
		// neither existing throws the unchecked NodeNotRepresentedInDataException.
		long col = getColumnByName(theDataSet, colName);
		if (col >= 0) {
			theDataSet.setColumnName(col, CLASS_TAG + colName);
		} else if (getColumnByName(theDataSet, CLASS_TAG + colName) < 0) {
			throw new NodeNotRepresentedInDataException();
		}
	}

	public void deleteFrom(DataSet theDataSet) throws ExceptionGarveren {
		String colName = node.getName();
		// Inverse of markColumnForClassification: "[C]Age" is renamed back to "Age". An untagged
		// or missing column throws instead of doing nothing.
		long col = getColumnByName(theDataSet, CLASS_TAG + colName);
		if (col < 0) {
			throw new NodeNotRepresentedWithClassificationTagInDataException();
		} else {
			theDataSet.setColumnName(col, colName);
		}
	}

	/**
	 * @param theDataSet The data set the node information is deleted from.
	 * @param theListOfNodeInformations The list component holding the displayed panels.
	 */
	public JComponent getDisplayPanel(DataSet theDataSet, JComponent theListOfNodeInformations)
			throws ExceptionGarveren {

		// The fixed 480 by 40 size gives every row in the list the same height.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setMaximumSize(new Dimension(480, 40));
		panel.setMinimumSize(new Dimension(480, 40));
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		String name = node.getName();
		panel.add(new JLabel(name), BorderLayout.WEST);

		JButton button = new JButton("Delete");
		// The listener receives the data set, this entry, the list component and this row panel.
		button.addActionListener(new DeleteNodeInformationListener(theDataSet, this,
				theListOfNodeInformations, panel));
		panel.add(button, BorderLayout.EAST);

		return panel;
	}

	static ActionListener getAddListener(List<String> nodeNames, JPanel parentPanel,
			DataSet theDataSet, Domain theDomain, JComponent theListOfNodeInformations) {
		return new AddListener(nodeNames, parentPanel, theDataSet, theDomain, theListOfNodeInformations);

	}

	private static class AddListener implements ActionListener {
		List<String> nodes;
		JPanel parentPanel;
		DataSet dataset;
		Domain domain;
		JComponent listOfNPIs;

		public AddListener(List<String> nodeNames, JPanel parentpanel, DataSet theDataSet,
				Domain theDomain, JComponent theListOfNodeInformations) {
			nodes = nodeNames;
			parentPanel = parentpanel;
			domain = theDomain;
			dataset = theDataSet;
			listOfNPIs = theListOfNodeInformations;
		}

		public void actionPerformed(ActionEvent arg0) {
			assert (nodes != null) : "nodes";
			assert (domain != null) : "theDomain";
			assert (dataset != null) : "theDataSet";
			assert (parentPanel != null) : "parentpanel";
			ClassificationInformationDialog dial;

			try {
				// The dialog constructor blocks on a modal confirm dialog, so by the next line the
				// user has already chosen or cancelled.
				dial = new ClassificationInformationDialog(nodes, dataset, domain, parentPanel);

				assert (dial != null) : "dial";
				NodeClassificationInformation proposal = (NodeClassificationInformation) dial
						.getNodeInformation();
				// Null means the user cancelled, and nothing is renamed.
				if (proposal != null) {
					assert (proposal.getNode() != null);
					// The rename happens before the classification nodes are requested, so the
					// list is rebuilt from the data set after it carries the tag.
					NodeClassificationInformation.markColumnForClassification(proposal.getNode()
							.getName(), dataset);

					List<NodeInformation> updatedNodes = DataPropagator
							.prepareBatchPropagation(dataset, domain).getClassificationNodes();
					// The list is emptied first, so updateSummarizedList fills it from the updated
					// nodes alone.
					listOfNPIs.removeAll();

					ConfigureBatchPropagationDialog.updateSummarizedList(updatedNodes,
							listOfNPIs, dataset);
				}
			} catch (Exception e) {
				// Any failure ends here and is logged, then reported in an error dialog. This
				// includes the unchecked exceptions thrown by markColumnForClassification.
				d.log("System failed when trying to add a new Prediction!");
				d.log("exception class: " + e.getClass());
				d.log(e);
				JOptionPane.showMessageDialog(parentPanel, "System failed when trying to add a new Prediction!",
						"Monitor Node", JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	private static class ClassificationInformationDialog extends JPanel {

		private NodeInformation theNodeInformation;

		/**
		 * @param nodes All available node names.
		 * @param dataset (not used)
		 * @param domain The domain.
		 * @param parentPanelDebug The parent component of the dialog.
		 * @throws ExceptionGarveren
		 */
		public ClassificationInformationDialog(List<String> nodes, DataSet dataset, Domain domain,
				JPanel parentPanelDebug) throws ExceptionGarveren {
			super(new BorderLayout());
			Vector<String> nodeToSelect = new Vector<String>();
			for (String name : nodes) {
				nodeToSelect.add(name);
			}
			JPanel panel = new JPanel(new GridLayout(0, 2));
			panel.add(new JLabel("Select Node:"));
			final JComboBox selectNode = new JComboBox(nodeToSelect);
			panel.add(selectNode);

			add(panel, BorderLayout.CENTER);

			// The entry is built for the node preselected in the combo box; with an empty list the
			// selected item is null. The listener added next receives this same object and the
			// combo box.
			String theNodeName = (String) selectNode.getSelectedItem();
			final NodeClassificationInformation nodeInformation = new NodeClassificationInformation(
					domain.getNodeByName(theNodeName), dataset);

			selectNode.addActionListener(new NodePredictionInformation.AddPredictionNodeSelectedListener(
					nodeInformation, domain, selectNode));

			// The confirm dialog is modal and embeds this panel, so it returns only when the user
			// closes it.
			int result = JOptionPane.showConfirmDialog(parentPanelDebug, this, "Monitor Node",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);

			// Only OK stores the entry. Any other result leaves theNodeInformation null, which
			// AddListener reads as a cancel.
			if (result == JOptionPane.OK_OPTION) {
				theNodeInformation = nodeInformation;
			}
		}

		public NodeInformation getNodeInformation() {
			return theNodeInformation;
		}
	}

	/**
	 * This exception and its two subclasses are unchecked, so methods that throw them need no
	 * throws clause for them.
	 */
	public static class NodeClassificationInformationException extends RuntimeException {

	}

	public static class NodeNotRepresentedInDataException extends
			NodeClassificationInformationException {

	}

	public static class NodeNotRepresentedWithClassificationTagInDataException extends
			NodeClassificationInformationException {

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().toString());

		// getName can throw ExceptionGarveren; it is logged, and the result then holds only the
		// class text. No separator is put between the class text and the node name.
		try {
			builder.append(getNode().getName());
		} catch (ExceptionGarveren e) {
			d.log(e);
		}
		return builder.toString();
	}

}
