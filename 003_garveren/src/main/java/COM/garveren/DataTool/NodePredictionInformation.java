/*
 * Models one request to predict a node of a time-sliced domain: the node, its selected state
 * indexes, and a time slice counted past the domain's DBN slices. It turns the request into data
 * set column names such as "[T5]P(Rain=yes)", and static helpers parse those names back to find,
 * match or delete columns. AddPredictionListener opens NodePredictionInformationDialog, whose
 * spinner and AddPredictionNodeSelectedListener edit one shared instance. If the dialog is
 * confirmed, addToDataSet adds the columns and the summarized list is refreshed. Every column
 * index is the model index, which is the slice count plus timeSlice.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NodePredictionInformation implements NodeInformation
{
	protected Node monitoredNode;
	/**
	 * Indexes of the states to predict; for a ContinuousChanceNode 0 stands for the mean and 1 for
	 * the variance. May be null after the three-argument constructor or setMonitoredStates(null),
	 * and then stateIsSelected and setStateSelected throw NullPointerException.
	 */
	protected Set<Integer> monitoredStates;
	/**
	 * Offset past the model's last slice; with 3 DBN slices, timeSlice 2 gives model index 5 and
	 * header "[T5]".
	 */
	protected int timeSlice;
	protected Domain domain;

	/**
	 * The node is looked up again by its full name in the new domain, and the constructor copies
	 * the state set, so the copy shares neither with the original. With assertions off, a wrong
	 * type fails at the cast instead.
	 */
	protected static NodePredictionInformation getCopyWithNewDomain(NodeInformation ni, Domain d) throws ExceptionGarveren
	{
		assert(ni instanceof NodePredictionInformation);
		NodePredictionInformation npi = (NodePredictionInformation)ni;
		return new NodePredictionInformation(d, d.getNodeByName(npi.monitoredNode.getName()),
				npi.monitoredStates, npi.timeSlice);
	}


	public Node getNode()
	{
		return monitoredNode;
		
	}
	
	public void setNode(Node n)
	{
		monitoredNode = n;
	}
	
	public void initializeMonitoredStates() { monitoredStates = new HashSet<Integer>(); }
	public Set<Integer> getMonitoredStates() {return monitoredStates;}
	public void setMonitoredStates(Set<Integer> newMonitoredStates) {monitoredStates = newMonitoredStates;}
	public boolean stateIsSelected(int index){return monitoredStates.contains(new Integer(index));}
	
	/**
	 * Since the states are a set, selecting an index twice or deselecting one that is absent has
	 * no effect.
	 */
	public void setStateSelected(int index, boolean selection) 
	{
		if(selection)
			monitoredStates.add(new Integer(index));
		else
			monitoredStates.remove(new Integer(index));
	}
	
	/**
	 * The combo box lists names without a slice prefix, so "Rain" resolves to the first-slice node
	 * "T1.Rain".
	 */
	public String resolveNodeNameFrom(JComboBox nodeSelection)
	{	
		return "T1." + ((String)nodeSelection.getSelectedItem());
	}
	
	/**
	 * Removes every column whose parsed node name and horizon both match this object; columns that
	 * are not predictions parse to null and never match.
	 */
	public void deleteFrom(DataSet dataSet)
	throws ExceptionGarveren
	{
		// The explicit throw runs even when assertions are disabled, so the assert that follows
		// can never fail.
		if (dataSet == null)
			throw new ExceptionGarveren("dataset was null");
		assert(dataSet != null): "cannot delete from nonexisting dataset";
		final int numberOfColumns = (int)dataSet.getNumberOfColumns(); 
		final String monitoredNodeName = removeTemporalFromName(getNode());
		// Walks from the last column down, so deleting column c does not shift the indexes still
		// to be visited. Example with 3 slices: "[T5]P(Rain=yes)" gives horizon 5 - 3 = 2 and is
		// deleted when timeSlice is 2.
		for (int c=numberOfColumns - 1; c>=0; --c) 
		{
			String columnName = dataSet.getColumnName(c);
			String extractedName = parsePredictionNodeName(columnName);
			if (monitoredNodeName.equals(extractedName))
				if (resolveHorizon(columnName, domain) == this.timeSlice)
					dataSet.deleteColumn(c);
		}
	}

	public NodePredictionInformation(Domain domain, Node node, Collection<Integer>  states, int timeSliceI)
	{
		this.monitoredNode = node;
		// The states are copied into a fresh set so that later changes to the caller's collection
		// do not affect this object; a null collection leaves monitoredStates null.
		if(states != null){
			monitoredStates = new HashSet<Integer>();
			for(Integer i : states)
				monitoredStates.add(i);
		}
		this.timeSlice = timeSliceI;
		this.domain = domain;
	}

	/**
	 * Leaves monitoredStates null, so initializeMonitoredStates or setMonitoredStates must run
	 * before any state is selected.
	 */
	public NodePredictionInformation(Domain domain, Node monitoredNode, int timeSlice) 
	{
		this.monitoredNode = monitoredNode;
		this.timeSlice = timeSlice;
		this.domain = domain;
	}

	/**
	 * Unlike the Set overload, which keeps the caller's set itself, this one copies the states. A
	 * null argument clears the states. A Set-typed argument binds to the Set overload, because
	 * Java picks the more specific type.
	 */
	public void setMonitoredStates(Collection<Integer> states) 
	{
		if(states != null){
			monitoredStates = new HashSet<Integer>();
			for(Integer i :states)
				monitoredStates.add(i);
		}
		else
			monitoredStates = null;
	}

	public int modelHorizon()
	{
		try {
			// On failure an error is shown and -1 is returned, so getModelIndex then yields
			// timeSlice - 1.
			return GarverenGUIUtils.getDBNNumberOfSlices(domain);
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
			return -1;
		}
	}

	public int getModelIndex()
	{
		return modelHorizon() + timeSlice;
	}

	/**
	 * Inverse of getModelIndex: with 3 slices, index 5 maps back to timeSlice 2.
	 */
	public int getTimeSliceFromModelIndex(int i)
	{
		return i - modelHorizon();
	}

	public String toString() 
	{
		String res = "";
		try {
			// Produces text such as "[T5]T1.Rain, {01}". If building it throws ExceptionGarveren,
			// the text gathered so far is returned.
			res += "[T" + getModelIndex() + "]";
			res += (monitoredNode == null) ? "null" : monitoredNode.getName();
			res += ", {" + ((monitoredStates == null) ? "null" : statesToString(monitoredStates)
					
			)+ "}";
		} catch (ExceptionGarveren e) {
		}
		return res;
	}

	public String getFilteringNodeName() throws ExceptionGarveren 
	{	
		assert(monitoredNode != null): "monitoredNode was null";
		assert(monitoredNode.getName().substring(0, 3).equals("T1.")) : 
			"monitored node name: " + monitoredNode.getName()
			+ ", but it should have started with \"T1.\"";
		// Swaps the "T1" prefix for the model index: "T1.Rain" with 3 slices and timeSlice 2
		// becomes "T5.Rain".
		return "T" + (GarverenGUIUtils.getDBNNumberOfSlices(domain) + timeSlice) +
		monitoredNode.getName().substring("T1".length(), monitoredNode.getName().length());
	}

	private String statesToString(Set<Integer> states) 
	{
		String res = "";
		// Indexes are joined with no separator, so {0,1} prints as "01".
		for(Integer i : states)
			res += "" + i;
		return res;
	}

	/**
	 * Scans the list in order and returns the first entry with the same full node name and
	 * timeSlice, or null. Every element is cast to NodePredictionInformation, so the list must
	 * hold only that type.
	 */
	public static NodePredictionInformation getOneWithSameNodeAndHorizon(String nodeName, int horizon, List<NodeInformation> npis) throws ExceptionGarveren 
	{
		
		NodePredictionInformation theOne = null;
		Iterator it = npis.iterator();
		
		Object j = null;
		while(it.hasNext() && theOne == null){
			NodePredictionInformation npi = (NodePredictionInformation) it.next();
			if(matchesNodeAndHorizon(nodeName, horizon, npi))
			{
				theOne = npi;
			}
		}
		return theOne;
	}

	/**
	 * Collects base names of predictable nodes. Names without a "T<n>." prefix and decision,
	 * instance and utility nodes are skipped. The set merges "T1.Rain" and "T2.Rain" into one
	 * "Rain". The result follows HashSet order, not node order.
	 */
	public static Vector<String> getPredictionNodeNames(NodeList nl) 
	{
		Vector<String> ret = new Vector<String>();
		Set<String> temp = new HashSet<String>();
		try {

			Object o = null;
			Iterator it = nl.iterator();
			while(it.hasNext()){o = it.next();
				String candidate = removeTemporalFromName((Node)o);

				if(candidate != null && !(o instanceof DiscreteDecisionNode) && !(o instanceof InstanceNode) && !(o instanceof UtilityNode))
					temp.add(candidate);
			}
		} catch (ExceptionGarveren e) {

			// The names collected before the failure are still returned.
			d.log("getPredictionNodeNames(...) failed! "); 
		}
		for(String s : temp)
			ret.add(s);
		return ret;
	}

	private static boolean matchesNodeAndHorizon(String nodeName, int horizon,
			NodePredictionInformation npi)
	throws ExceptionGarveren 
	{
		if(npi == null)
			return false;

		if(npi.monitoredNode == null)
			return false;
		// Compares the full prefixed name, as returned by getName, and not the stripped base name.
		if(!nodeName.equals(npi.monitoredNode.getName()))
			return false;
		return npi.timeSlice == horizon;
	}

	static boolean columnIsAPrediction(String columnName)
	{
		return parsePredictionNodeName(columnName) != null;
	}
	/**
	 * Assuming that the given columnName is an AugmentedName followed by
	 * (somename=somevalue), this method returns somename
	 */
	static String parsePredictionNodeName(String columnName)
	{
		// The first check only needs a "[T<digits>]" header; the next three accept just the
		// mean(...), var(...), P(...) and F(...) forms, so a "U" column is not recognized here.
		String p1 = "^\\[T\\d+\\].+";
		String p2 = "^\\[T\\d+\\]mean\\(.+\\)";
		String p3 = "^\\[T\\d+\\]var\\(.+\\)";
		String p4 = "^\\[T\\d+\\][PF]\\(.+\\)";

		if(!columnName.matches(p1))
			return null;

		if(!(columnName.matches(p2) || columnName.matches(p3) || columnName.matches(p4)))
			return null;

		// Finds "(" followed by non-'=' characters and one closing character. Dropping the first
		// and last characters yields the name: "[T5]P(Rain=yes)" gives "Rain" and "[T5]mean(Temp)"
		// gives "Temp".
		String p5 = "\\([^=]+[=|\\)]";
		Matcher m = Pattern.compile(p5).matcher(columnName);

		if(!m.find())
			return null;
		return columnName.substring(m.start() + 1, m.end() - 1);
	}

	static int parseTimesliceOfPrediction(String columnName)
	{
		// Finds the first "T<digits>]" and keeps the digits, so "[T5]P(Rain=yes)" gives 5. Returns
		// -1 when there is no header; too many digits make parseInt throw NumberFormatException.
		String p = "T\\d+\\]";
		Matcher m = Pattern.compile(p).matcher(columnName);
		if(!m.find())
			return -1;
		return Integer.parseInt(columnName.substring(m.start() + 1, m.end() - 1));
	}

	static int resolveHorizon(String columnName, Domain domain) throws ExceptionGarveren 
	{
		// Converts the column's model index back to a horizon: 5 - 3 slices = 2. A column with no
		// header gives -1 minus the slice count.
		return parseTimesliceOfPrediction(columnName) - GarverenGUIUtils.getDBNNumberOfSlices(domain);
	}
	
	static String parseMonitoredState(String columnName)
	{
		// "[T5]P(Rain=yes)" yields "yes"; continuous columns with no '=' map to "mean" or "var";
		// anything else, such as an F column, yields null.
		Matcher m = Pattern.compile("=[^=]+\\)").matcher(columnName);
		String res = null;
		if(m.find())
			res= columnName.substring(m.start() + 1, m.end() - 1);
		else if(columnName.matches("^\\[T\\d+\\]mean\\(.+\\)"))
			res = "mean";
		else if(columnName.matches("^\\[T\\d+\\]var\\(.+\\)"))
			res = "var";
		return res;
	}
	
	/**
	 * @return The bracketed timeslice name that is used in column headings
	 * for this NodePredictionInformation (e.g. "[T3]")
	 */
	public String getTimeSliceHeader() throws ExceptionGarveren {
		return "[T" + getModelIndex() + "]";
	}

	private static String descriptor(Node node) 
	{
		/*
		 * ContinuousChanceNode should be handled separately
		 * in methods that call this one.
		 */
		assert(!(node instanceof ContinuousChanceNode)):
			"descriptors for ContinuousChanceNodes must be handled elsewhere";
		// The descriptor letter follows the node type: "P" for DiscreteNode, "F" for FunctionNode,
		// "U" for UtilityNode. Any other type returns null when assertions are off.
		if(node instanceof DiscreteNode)
			return "P";
		if(node instanceof FunctionNode)
			return "F";
		if(node instanceof UtilityNode)
			return "U";
		
		assert(false);
		return null;
	}

	protected static int getStateIndexFromLabel(DiscreteNode node, String label)
	throws ExceptionGarveren {
		// Labels of numbered and interval nodes are formatted by DataMatrix.getStateNameForNode,
		// the same call addToDataSet uses for column names, so the reverse lookup searches with
		// that formatter and returns -1 on no match.
		if(GarverenGUIUtils.apiNodeIsNumbered(node) || GarverenGUIUtils.apiNodeIsInterval(node)){
			for(int index = 0; index < node.getNumberOfStates(); ++index){
				if(label.equals(DataMatrix.getStateNameForNode(node, index)))
					return index;
			}
			return -1;
		}
		else
			return node.getStateIndex(label);
	}

	/**
	 * Adds a column for the prediction to the given dataSet, if it does not
	 * already exists.
	 * @return true if a new column was added, false otherwise.
	 * @throws ExceptionGarveren
	 */
	boolean addToDataSet(DataSet dataSet) throws ExceptionGarveren
	{
		// The method returns whether anything was added by comparing column counts before and
		// after, so one new column out of several is enough for true.
		final long initialNumberOfColumns = dataSet.getNumberOfColumns();

		if(this.monitoredNode instanceof DiscreteNode)
		{
			DiscreteNode dn = (DiscreteNode) monitoredNode;

			// One column per selected state; this loop and the continuous branch need
			// monitoredStates to be non-null.
			for(Integer i : monitoredStates)
			{
				String label = DataMatrix.getStateNameForNode(dn, i);
				final String name = getTimeSliceHeader() +
									descriptor(monitoredNode) +
									"(" + removeTemporalFromName(monitoredNode) +
									"=" + label + ")";
				// Existing names are skipped, so calling this again for the same prediction adds
				// no duplicate columns.
				if(DataMatrix.getColumnByName(dataSet, name) < 0)
				{
					dataSet.newColumn(name);
				}
			}
		}
		else if(monitoredNode instanceof ContinuousChanceNode)
		{
			String name_mean = getTimeSliceHeader() + "mean"
								+ "(" + removeTemporalFromName(monitoredNode) +
							    ")";
			String name_var =  getTimeSliceHeader() + "var"
								+ "(" + removeTemporalFromName(monitoredNode) +
								")";

			// The index 0 selects the mean column and the index 1 the variance column; other
			// indexes are ignored for continuous nodes.
			if(monitoredStates.contains(0) && DataMatrix.getColumnByName(dataSet, name_mean) < 0)
				dataSet.newColumn(name_mean);

			if(monitoredStates.contains(1) && DataMatrix.getColumnByName(dataSet, name_var) < 0)
				dataSet.newColumn(name_var);
		}
		else
		{
			final String name = getTimeSliceHeader() +
								descriptor(monitoredNode) +
								"(" + removeTemporalFromName(monitoredNode) +
								")";
			if(DataMatrix.getColumnByName(dataSet, name) < 0)
			{
				dataSet.newColumn(name);				}
		}
		
		return (dataSet.getNumberOfColumns() > initialNumberOfColumns);
	}

	public JComponent getDisplayPanel(final DataSet ds, 
			final JComponent listOfNPIs)
	throws ExceptionGarveren {
		JPanel panel = new JPanel(new BorderLayout());
		// Each row is fixed at 480 by 40 pixels. Its label reads like "[T5] Rain", and its Delete
		// listener gets the data set, this object, the list and the row panel itself.
		panel.setMaximumSize(new Dimension(480, 40));
		panel.setMinimumSize(new Dimension(480, 40));
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		String nodeName = removeTemporalFromName(monitoredNode);
		
		String labelContent = "[T" + getModelIndex() + "] " + nodeName;
		JLabel label = new JLabel(labelContent);
		panel.add(label, BorderLayout.WEST);
		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(
				new DeleteNodeInformationListener(ds, this, listOfNPIs, panel));
		panel.add(deleteButton, BorderLayout.EAST);
		return panel;
	}

	private static String removeTemporalFromName(Node n) throws ExceptionGarveren
	{
		String raw = n.getName();

		// Strips one leading "T<digits>." so "T12.Rain" gives "Rain"; a name without that prefix
		// gives null.
		String pattern = "^T\\d+\\.";
		Matcher m = Pattern.compile(pattern).matcher(raw);

		if(!m.find())
		{
			return null;
		}
		return raw.substring(m.end(), raw.length());
	}
	
	

	public static int getColumnOfNodeAndTimeMarkedForPrediction(
			Domain domain, Node nodeToPredict, int timeSlice, DataSet ds)
			throws ExceptionGarveren 
	{
		assert(!(nodeToPredict instanceof DiscreteNode)): 
			"getColumnOfNodeAndTimeMarkedForPrediction is not meant for DiscreteNode," +
			" specify a state!";
		
		String rawNodeName = removeTemporalFromName(nodeToPredict);
		// Turns the relative slice into the model index used in headers, e.g. 2 + 3 slices = 5.
		int timeSliceModelIndex = timeSlice + GarverenGUIUtils.getDBNNumberOfSlices(domain);
		if(rawNodeName != null)
		{
			long nbrCols = ds.getNumberOfColumns();
			// The single '.' after the header matches exactly one character, so this finds
			// one-letter descriptor columns such as "[T5]F(Rain)", not mean or var columns. The
			// first match is returned, or -1.
			String pattern = "\\[T" + timeSliceModelIndex + "\\].\\(" + rawNodeName + "\\).*";
			for(int i = 0; i < nbrCols; i++ )
			{
				if(ds.getColumnName(i).matches(pattern))
				{
					return i;
				}
			}
		}
		return -1;
	}

	
	public static int getColumnOfNodeTimeAndStateMarkedForPrediction(
			Domain domain, Node nodeToPredict, 
			int timeSlice, int monitoredState, DataSet ds)
			throws ExceptionGarveren 
	{
		
		String rawNodeName = removeTemporalFromName(nodeToPredict);
		int timeSliceModelIndex = timeSlice + GarverenGUIUtils.getDBNNumberOfSlices(domain);
		if(rawNodeName != null)
		{
			long nbrCols = ds.getNumberOfColumns();
			String pattern = "";
			// A discrete node builds "[T5]?(Rain=yes)" from the state's formatted label. For a
			// continuous node, state 0 matches the mean column and state 1 the variance column.
			// For other node types the pattern stays empty and matches only an empty column name.
			if(nodeToPredict instanceof DiscreteNode)
			{
				String statename = DataMatrix.getStateNameForNode((DiscreteNode)nodeToPredict,
						monitoredState);
				pattern = "\\[T" + timeSliceModelIndex + "\\].\\(" + rawNodeName + 
				"=" + statename + "\\).*";
			}
			else if(nodeToPredict instanceof ContinuousChanceNode)
			{
				switch(monitoredState){
				case 0:
					pattern = "\\[T" + timeSliceModelIndex + "\\]" + "mean" + "\\(" + rawNodeName +		
							"\\).*";
					break;
				case 1:
					pattern = "\\[T" + timeSliceModelIndex + "\\]" + "var" + "\\(" + rawNodeName +		
							"\\).*";
					break;
				default:
					assert(false): "invalid state";
				}
			}
			for(int i = 0; i < nbrCols; i++ )
			{
				if(ds.getColumnName(i).matches(pattern))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The constructor builds the form, shows it as a modal OK/Cancel dialog and returns only after
	 * the user decides. getNodePredictionInformation is non-null only when OK was chosen.
	 */
	static class NodePredictionInformationDialog extends JPanel
	{
		private NodePredictionInformation npi;

		public NodePredictionInformationDialog(Vector<String> nodes, Domain d, JPanel parentPanel) throws ExceptionGarveren {
			super(new BorderLayout());
			JLabel timeSliceLabel = new JLabel("Timeslice to predict:");
			int nbrSlices = GarverenGUIUtils.getDBNNumberOfSlices(d);
			// The spinner shows model indexes, starting at nbrSlices + 1, the first slice after
			// the model, i.e. timeSlice 1. Values from 1 to nbrSlices give timeSlice 1 - nbrSlices
			// up to 0.
			SpinnerNumberModel snm = new SpinnerNumberModel(new Integer(nbrSlices +1),
					new Integer(1), new Integer(Integer.MAX_VALUE), new Integer(1));
			final JSpinner tssSpinner = new JSpinner(snm);
			
			JPanel centerPanel = new JPanel(new GridLayout(0, 2));
			centerPanel.add(timeSliceLabel);
			centerPanel.add(tssSpinner);
			add(centerPanel, BorderLayout.NORTH);
			
			JPanel southPanel = new JPanel(new GridLayout(0, 2));
			southPanel.add(new JLabel("Select Node:"));
			final JComboBox infoNodeField = new JComboBox(nodes);
			southPanel.add(infoNodeField);
			
			add(southPanel, BorderLayout.CENTER);
		
			
			
			final String startingName = (String) infoNodeField.getSelectedItem();
			
			// only handed out through the field when the dialog is confirmed
			final NodePredictionInformation npi = new NodePredictionInformation(d, d.getNodeByName("T1." + startingName),
					((Number)tssSpinner.getValue()).intValue() - nbrSlices);
			// The state panel sits inside this container so that the node listener can swap it for
			// a new one when another node is chosen.
			final JPanel stateSelectionContainerPanel = new JPanel();
			stateSelectionContainerPanel.setLayout(new BoxLayout(stateSelectionContainerPanel, BoxLayout.Y_AXIS));
			JPanel stateSelectionPanel = new ConfigureBatchPropagationDialog.StateSelectionPanel(npi);
			final JScrollPane nodeSelectionPanel = new JScrollPane(stateSelectionContainerPanel);
			nodeSelectionPanel.setPreferredSize(new Dimension(150, 150));
			
			// The multi-state listener rewrites the shared npi's node and states and rebuilds the
			// state panel in the container.
			infoNodeField.addActionListener(
					new AddPredictionNodeSelectedListener(npi,
							d, 
							infoNodeField, 
							stateSelectionContainerPanel, stateSelectionPanel));
			tssSpinner.addChangeListener(new ChangeListener(){

				@Override
				public void stateChanged(ChangeEvent arg0) 
				{
					// Keeps timeSlice relative: spinner 5 with 3 slices stores 2.
					npi.timeSlice = ((Number)tssSpinner.getValue()).intValue() - nbrSlices;
				}
				
			});
			add(nodeSelectionPanel,BorderLayout.SOUTH);
			stateSelectionContainerPanel.add(stateSelectionPanel);
			nodeSelectionPanel.revalidate();
			
		   // showConfirmDialog blocks here until the dialog closes, so all edits to npi are
		   // finished before the result is checked.
		   int decision = JOptionPane.showConfirmDialog(parentPanel, this, 
					"Add Prediction",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
					null);
		   if(decision == JOptionPane.OK_OPTION)
		   {
			   this.npi = npi;
		   }
			
			
		}
		
		public NodePredictionInformation  getNodePredictionInformation()
		{
			return npi;
		}
	}
	
	protected static ActionListener getAddListener(Vector<String> nodes, JPanel addPredictionPanel,
			DataSet dataSet, Domain domain, DataSetSetable ds , JComponent listOfNPIs)
	{
		return new AddPredictionListener(nodes, addPredictionPanel, 
				dataSet, domain, ds, listOfNPIs);
	}

	protected static class AddPredictionListener implements ActionListener
	{
		Vector<String> nodes;
		JPanel addPredictionPanel;
		DataSet dataSet;
		Domain domain;
		JComponent listOfNPIs;
		DataSetSetable ds;

		public AddPredictionListener(Vector<String> nodes, 
				JPanel addPredictionPanel,
				DataSet dataSet, 
				Domain domain,
				DataSetSetable ds,
				JComponent listOfNPIs)
		{
			this.nodes = nodes;
			this.addPredictionPanel = addPredictionPanel;
			this.dataSet = dataSet;
			this.domain = domain;
			this.listOfNPIs = listOfNPIs;
			this.ds = ds;
		}
		/**
		 * The dialog runs to completion first. The existing predictions are then read from the
		 * data set before addToDataSet changes its columns. Only when new columns appear and no
		 * entry with the same node name and horizon exists is the setter called, the entry
		 * appended and the list redrawn.
		 */
		public void actionPerformed(ActionEvent arg0) 
		{
			try {
				NodePredictionInformation npi = (new NodePredictionInformationDialog(nodes, domain, addPredictionPanel)).
				getNodePredictionInformation();
				if(npi != null)
				{
					List npis = NodePredictionInformationBuffer.getNodePredictionsFromData(dataSet, domain);
					if(npi.addToDataSet(dataSet))
						if(NodePredictionInformation.getOneWithSameNodeAndHorizon(npi.monitoredNode.getName(), 
								npi.timeSlice, npis) == null)
								{
									ds.set();
										npis.add(npi);
										ConfigureBatchPropagationDialog.updateSummarizedList(npis, listOfNPIs, dataSet);
								}
							
				
				}
			} catch (Exception e) {
				d.log("System failed when trying to add a new Prediction!" );
				JOptionPane.showMessageDialog(addPredictionPanel,
						"Failed to add the prediction: " + e.getMessage(),
						"Add Prediction", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Reacts to a node chosen in a combo box. In multi-state mode it also resets the state
	 * selection and replaces the state panel; in single-state mode it only swaps the node.
	 */
	static class AddPredictionNodeSelectedListener implements 
	ActionListener
{
	JComboBox sourceComboBox;
	Domain domain;
	JComponent targetContainer;
	/**
	 * Holds whichever state panel is currently shown; it is replaced by each rebuild so the next
	 * change removes the right one.
	 */
	JPanel oldStateSelectionPanel;
	NodeInformation ninf;
	
	private boolean isMultiState;
	public AddPredictionNodeSelectedListener(
			NodeInformation ninf,
			Domain domain,
			JComboBox sourceComboBox,
			JComponent targetContainer,
			JPanel oldStateSelectionPanel)
			{
		this.domain = domain; 
		this.sourceComboBox = sourceComboBox;
		this.targetContainer = targetContainer;
		this.oldStateSelectionPanel = oldStateSelectionPanel;
		this.ninf = ninf;
		isMultiState = true;
			}
	
	public AddPredictionNodeSelectedListener(NodeInformation ninf,
			Domain domain, JComboBox nodeSelection)
	{
		this.domain = domain; 
		this.sourceComboBox = nodeSelection;
		this.ninf = ninf;
		isMultiState = false;
		targetContainer = null;
		oldStateSelectionPanel = null;
	}


	/**
	 * Choosing the node already held selects all its states: every discrete state, or both mean
	 * and variance. Choosing another node clears the states first. The node is set before the new
	 * StateSelectionPanel is built from ninf, so the panel sees the new node.
	 */
	private void handleMultiStateCase() throws ExceptionGarveren {
		String nodeName = ninf.resolveNodeNameFrom(sourceComboBox);
		
		if(ninf.getNode().getName().equals(nodeName))
		{
			if(ninf.getNode() instanceof DiscreteNode)
			{
				DiscreteNode dn = (DiscreteNode) ninf.getNode();
				for(int i = 0; i < dn.getNumberOfStates(); i++ )
				{

					ninf.setStateSelected(i, true);
				}
			}
			else if(ninf.getNode() instanceof ContinuousChanceNode)
			{
				ninf.setStateSelected(0, true);
				ninf.setStateSelected(1, true);
			}

		}
		else
		{
			// Gives the new node an empty state set so that indexes chosen for the old node do not
			// carry over.
			ninf.initializeMonitoredStates();
		}
		for(Component c : oldStateSelectionPanel.getComponents())
		{
			oldStateSelectionPanel.remove(c);
		}
		oldStateSelectionPanel.revalidate();
		targetContainer.remove(oldStateSelectionPanel);
		
		targetContainer.revalidate();
		ninf.setNode(domain.getNodeByName(nodeName));
		ConfigureBatchPropagationDialog.StateSelectionPanel statePanel = new ConfigureBatchPropagationDialog.StateSelectionPanel(ninf);
		targetContainer.add(statePanel);
		oldStateSelectionPanel = statePanel;
		targetContainer.revalidate();
		targetContainer.repaint();
	}


	private void handleSingleStateCase() throws ExceptionGarveren {
		String nodeName = ninf.resolveNodeNameFrom(sourceComboBox);
		ninf.setNode(domain.getNodeByName(nodeName));
		
	}
	
	/**
	 * Lookup failures are only logged, so the dialog stays open with its previous node.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		try {
			
			if(isMultiState)
				handleMultiStateCase();
			else
				handleSingleStateCase();
		} catch (ExceptionGarveren e) {
			d.log(e);
		}
	}

}


	/**
	 * Sums the state indexes and timeSlice; states {0,1} with timeSlice 2 give 3. The node is not
	 * used, so equal objects always hash alike while different nodes may collide.
	 */
	@Override
	public int hashCode()
	{
		//Does not ensure unique hashcode, but tries to make it unlikely
		int res = 0;
		if(monitoredStates != null)
			for(Integer i : monitoredStates)
				res += i;
		return res + this.timeSlice;
	}

	/**
	 * When overriding {@link #equals(Object)}, {@link #hashCode()} must also be overridden
	 * to ensure that the contract listed below is not violated.
	 * <ul>
	 * <li>
	 * The equals method implements an equivalence relation:
	 * <ul>
	 * <li>It is reflexive: for any reference value x, x.equals(x) should
     * return true.
	 * <li>It is symmetric: for any reference values x and y, 
     * x.equals(y) should return true if and only if y.equals(x) returns true.
     * <li>It is transitive: for any reference values x, y, and z, if
     * x.equals(y) returns true and y.equals(z) returns true, then
     * x.equals(z) should return true.
     * </ul>
	 * <li>It is consistent: for any reference values x and y, multiple
     * invocations of x.equals(y) consistently return true or consistently
     * return false, provided no information used in equals comparisons on
     * the objects is modified.
	 * <li>For any non-null reference value x, x.equals(null) should return false.
	 * <li>If two objects are equal according to
     * the equals(Object) method, then calling the hashCode method on
     * each of the two objects must produce the same integer result. 
	 * <li>It is not necessary that if two objects are unequal according to the
     * equals(java.lang.Object) method, then calling the hashCode
     * method on each of the two objects must produce distinct integer
     * results. However, the programmer should be aware that producing
     * distinct integer results for unequal objects may improve the performance of hashtables.
	 * </ul>
	 */
	public boolean equals(Object obj){
		if(obj == null)
			return false;
		
		if(obj == this)
			return true;

		if(!(obj instanceof NodePredictionInformation))
			return false;
		
		NodePredictionInformation target = (NodePredictionInformation) obj;
		// Nodes are compared by reference, so an object for the same node name in another domain,
		// as made by getCopyWithNewDomain, is not equal.
		if(this.monitoredNode == target.monitoredNode && this.timeSlice == target.timeSlice)
		{
			// Two null state sets count as equal; one null and one non-null fall through to false.
			if(target.monitoredStates == null && this.monitoredStates == null)
				return true;
			else if(target.monitoredStates != null && this.monitoredStates != null)
			{
				// Equal sizes plus every element of this set contained in the other prove the two
				// sets hold the same indexes.
				if(target.monitoredStates.size() != this.monitoredStates.size())
					return false;
				for(Integer i : this.monitoredStates)
					if(!target.monitoredStates.contains(i))
						return false;
				return true;
			}
		}
		return false;
	}

}
