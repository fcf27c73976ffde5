/*
 * Records which node of a data set is a classification target by renaming its column with a "[C]"
 * prefix, and undoes this by stripping the prefix again. An AddListener on an add button opens a
 * modal node chooser; on OK it marks the chosen column, re-parses all column names against the
 * domain, and rebuilds the summary list of configured nodes. Each configured node is shown as a
 * row whose Delete button reverses the marking. The monitored-state part of NodeInformation is not
 * supported here.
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

class NodeClassificationInformation implements NodeInformation
{

	/**
	 * True if the node's column exists either untagged or already tagged with "[C]", so a node
	 * that has been marked still counts as present.
	 */
	public static boolean nodeIsInData(String nodeName, DataSet data)
	{
		return DataMatrix.getColumnByName(data, nodeName) >= 0 || DataMatrix.getColumnByName(data, "[C]" + nodeName) >= 0;
	}

	/**
	 * Unchecked, so markColumnForClassification and deleteFrom can signal a missing column without
	 * callers declaring it.
	 */
	public static class NodeClassificationInformationException extends RuntimeException
	{
	}

	public static class NodeNotRepresentedWithClassificationTagInDataException extends NodeClassificationInformationException
	{
	}

	public static class NodeNotRepresentedInDataException extends NodeClassificationInformationException
	{
	}

	public NodeClassificationInformation(Node node, DataSet data)
	{
		this.node = node;
	}

	/** Factory method
	 * @param node the node
	 * @param data the data set to consider
	 * @return a new classification information for the node
	 */
	public static NodeClassificationInformation createInstance(Node node, DataSet data)
	{
		return new NodeClassificationInformation(node, data);
	}

	@Override
	public Node getNode()
	{
		return node;
	}

	@Override
	public void setNode(Node node)
	{
		this.node = node;
	}

	/**
	 * Each of the state-monitoring operations below throws UnsupportedOperationException, so
	 * callers must not use them on classification information.
	 */
	@Override
	public void initializeMonitoredStates()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Integer> getMonitoredStates()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMonitoredStates(Set<Integer> monitoredStates)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean stateIsSelected(int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStateSelected(int index, boolean flag)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveNodeNameFrom(JComboBox comboBox)
	{
		// The selected combo item is taken as the node name as is; it is null when nothing is
		// selected.
		return (String) comboBox.getSelectedItem();
	}

	/**
	 * Linear scan that returns the index of the first column whose name matches exactly, or -1 if
	 * there is none or if either argument is null.
	 */
	private static long getColumnByName(DataSet dataSet, String name) throws ExceptionGarveren
	{
		if (dataSet == null || name == null)
			return -1; // nonexisting column

		// search for symbol
		long n = dataSet.getNumberOfColumns();

		for (long k = 0; k < n; k++)
			if (dataSet.getColumnName(k).equals(name))
				return k; // column found

		// column not found
		return -1;
	}

	/**
	 * Columns ["A","B"] with node "B" rename column 1 to "[C]B". Calling again finds no "B" but
	 * does find "[C]B", so it changes nothing. It throws only when neither form exists.
	 */
	public static void markColumnForClassification(String nodeName, DataSet data)
			throws ExceptionGarveren
	{
		long k = getColumnByName(data, nodeName);

		if (k >= 0)
			data.setColumnName(k, "[C]" + nodeName);
		else if (getColumnByName(data, "[C]" + nodeName) < 0)
			throw new NodeNotRepresentedInDataException();
	}

	/**
	 * The inverse of markColumnForClassification: with column 1 named "[C]B" and node "B", column
	 * 1 becomes "B". An untagged or absent column throws instead.
	 */
	@Override
	public void deleteFrom(DataSet data) throws ExceptionGarveren
	{
		String name = node.getName();
		long k = getColumnByName(data, "[C]" + name);

		if (k >= 0)
			data.setColumnName(k, name);
		else
			throw new NodeNotRepresentedWithClassificationTagInDataException();
	}

	@Override
	public JComponent getDisplayPanel(final DataSet data, final JComponent listOfNPIs)
			throws ExceptionGarveren
	{
		JPanel displayPanel = new JPanel(new BorderLayout());
		// Equal minimum and maximum sizes fix each row at 480 by 40 in the list.
		displayPanel.setMaximumSize(new Dimension(480, 40));
		displayPanel.setMinimumSize(new Dimension(480, 40));
		displayPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		String name = node.getName();
		JLabel label = new JLabel(name);
		displayPanel.add(label, BorderLayout.WEST);
		JButton delete = new JButton("Delete");
		displayPanel.add(delete, BorderLayout.EAST);
		// The listener gets both the list and this row's panel, so deleting can act on the data
		// set and on the displayed row together.
		delete.addActionListener(new DeleteNodeInformationListener(data, this, listOfNPIs,
				displayPanel));

		return displayPanel;
	}

	static ActionListener getAddListener(List<String> nodes, JPanel panel, DataSet data, Domain dom,
			JComponent listOfNPIs)
	{
		return new AddListener(nodes, panel, data, dom, listOfNPIs);
	}

	private static class AddListener implements ActionListener
	{

		List<String> nodes;

		JPanel parentPanel;

		DataSet dataset;

		Domain domain;

		JComponent listOfNPIs;

		public AddListener(List<String> nodes, JPanel panel, DataSet data, Domain dom,
				JComponent listOfNPIs)
		{
			this.nodes = nodes;
			this.parentPanel = panel;
			this.domain = dom;
			this.dataset = data;
			this.listOfNPIs = listOfNPIs;
		}

		/**
		 * The dialog blocks inside its constructor, so by the next line the user has already
		 * chosen OK or Cancel.
		 */
		public void actionPerformed(ActionEvent e)
		{
			assert this.nodes != null : "nodes";
			assert this.domain != null : "theDomain";
			assert this.dataset != null : "theDataSet";
			assert this.parentPanel != null : "parentpanel";

			try
			{
				ClassificationInformationDialog dial = new ClassificationInformationDialog(
						this.nodes, this.dataset, this.domain, this.parentPanel);
				assert dial != null : "dial";

				// The cast holds because the dialog only ever stores a
				// NodeClassificationInformation.
				NodeClassificationInformation info = (NodeClassificationInformation) dial
						.getNodeInformation();
				if (info != null)
				{
					assert info.getNode() != null;
					// Renaming must happen before parseColumnNames, so the new "[C]" column is
					// among the classification nodes used to rebuild the list.
					markColumnForClassification(info.getNode().getName(), this.dataset);
					PropagationColumnMap colMap = DataPropagator.parseColumnNames(this.dataset,
							this.domain);
					// The list is emptied and then rebuilt from every classification node, not
					// just the new one.
					this.listOfNPIs.removeAll();
					ConfigureBatchPropagationDialog.updateSummarizedList(colMap
							.getClassificationNodes(), this.listOfNPIs, this.dataset);
				}
			}
			catch (Exception ex)
			{
				// Failures are logged, and the user is shown a message.
				JOptionPane.showMessageDialog(this.parentPanel,
						"The selected node could not be added for classification.", "Error",
						JOptionPane.ERROR_MESSAGE);
				d.log("System failed when trying to add a new Prediction!");
				d.log("exception class: " + ex.getClass());
				d.log(ex);
			}
		}

	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().toString());
		try
		{
			// The node name is appended with no separator. If getName fails, only the class name
			// is returned.
			builder.append(getNode().getName());
		}
		catch (ExceptionGarveren exhugin)
		{
			d.log(exhugin);
		}
		return builder.toString();
	}

	private static class ClassificationInformationDialog extends JPanel
	{
		private NodeInformation theNodeInformation;

		/**
		 * Builds the chooser panel and shows it at once in a modal OK/Cancel dialog. The result is
		 * read afterwards through getNodeInformation.
		 */
		public ClassificationInformationDialog(List<String> nodes, DataSet data, Domain dom,
				JPanel panel) throws ExceptionGarveren
		{
			super(new BorderLayout());
			Vector<String> nodeStrings = new Vector<String>();
			for (String nodeName : nodes)
				nodeStrings.add(nodeName);
			JPanel centerPanel = new JPanel(new GridLayout(0, 2));

			centerPanel.add(new JLabel("Select Node:"));
			JComboBox selector = new JComboBox(nodeStrings);
			centerPanel.add(selector);

			add(centerPanel, BorderLayout.CENTER);
			// The node preselected in the combo box seeds info, and the selector's listener is
			// handed that same info object.
			String selectedNodeName = (String) selector.getSelectedItem();
			Node selectedNode = dom.getNodeByName(selectedNodeName);
			NodeClassificationInformation info = new NodeClassificationInformation(selectedNode,
					data);
			selector
					.addActionListener(new NodePredictionInformation.AddPredictionNodeSelectedListener(
							info, dom, selector));

			// Only OK stores info. Cancel or closing the dialog leaves theNodeInformation null,
			// which AddListener treats as nothing added.
			if (JOptionPane.showConfirmDialog(panel, this, "Monitor Node",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.OK_OPTION)
			{
				theNodeInformation = info;
			}
		}

		/**
		 * The node information settings that where input the dialog.
		 * @return the node information. Will be null if the dialog was cancelled.
		 */
		public NodeInformation getNodeInformation()
		{
			return this.theNodeInformation;
		}

	}

	/**
	 * Set by the constructor or setNode. Read by deleteFrom, getDisplayPanel and toString for the
	 * node's name.
	 */
	private Node node;
}
