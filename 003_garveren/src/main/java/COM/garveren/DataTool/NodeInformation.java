package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Settings for one node in the batch propagation configuration. Each can be shown as a row and
 * removed again from a DataSet.
 */
interface NodeInformation
{

	Node getNode();

	public void setNode(Node node);

	/**
	 * Initializes the set of monitored states to the set of all possible states.
	 */
	public void initializeMonitoredStates();

	/**
	 * Returns the set of monitored states.
	 *
	 * @return	the set of monitored states.
	 */
	public Set<Integer> getMonitoredStates();

	/**
	 * Sets the set of monitored states.
	 *
	 * @param monitoredStates	the set of monitored states to set.
	 */
	public void setMonitoredStates(Set<Integer> monitoredStates);

	/**
	 * Determines if the state indexed <code>index</code> is selected among the
	 * list of monitored state.
	 *
	 * @param index	the index of the state to determine the selection of in the
	 *			list of monitored states.
	 * @return <code>true</code> if state with index <code>index</code> is
	 *		selected; otherwise <code>false</code>.
	 */
	public boolean stateIsSelected(int index);

	/**
	 * Sets the selection flag on state with index <code>index</code> to <code>
	 * flag</code>.
	 *
	 * @param index	the index of the state to set the selection flag on.
	 * @param flag	<code>true</code> or <code>false</code> depending one
	 *			whether the state with index <code>index</code> is to be
	 *			selected or unselected.
	 */
	public void setStateSelected(int index, boolean flag);

	/**
	 * Returns the node name for the entry currently chosen in the combo box.
	 */
	String resolveNodeNameFrom(JComboBox comboBox);

	/**
	 * Removes this node's representation from the data set. Implementations may throw if the node
	 * is not represented there.
	 */
	public abstract void deleteFrom(DataSet data) throws ExceptionGarveren;

	/**
	 * Builds the row for this node. Its delete control must also update listOfNPIs.
	 */
	public abstract JComponent getDisplayPanel(DataSet data, final JComponent listOfNPIs)
			throws ExceptionGarveren;

}
