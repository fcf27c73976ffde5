/*
 * Builds a thread-safe list of prediction entries from a data set's column names, and keeps the
 * smallest and largest horizon of its entries up to date. The static factory creates an empty
 * buffer and fills it through synchronize. Synchronize clears the list, then handles each column
 * whose name parses to a node name: it looks up that node with the "T1." prefix in the domain,
 * reuses or creates the entry for that node and horizon, and records the monitored state index.
 * Every add, remove and clear reruns updateMinMax under the buffer's lock, so the horizon getters
 * reflect the current contents.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * 
 * class for buffering the NodePredictionInformation for predicted nodes the
 * methods included supports threading issues
 */
class NodePredictionInformationBuffer extends Vector<NodeInformation> {

	/**
	 * Stays -1 until the first mutation; after that it holds the largest entry horizon, or -1 when
	 * the list is empty.
	 */
	private long maxHorizon = -1;

	public long getMaxHorizon() {
		
		return this.maxHorizon;

	}

	/**
	 * Also -1 before the first mutation, but an emptied list sets it to Long.MAX_VALUE, because
	 * updateMinMax starts its scan from that value.
	 */
	private long minHorizon = -1;
	public long getMinHorizon() {
	
		return this.minHorizon;

	}

	private synchronized void synchronize(final DataSet dataSet,
			final Domain domain) throws ExceptionGarveren {

		// Clearing first makes a repeated call rebuild the list from scratch instead of adding to
		// earlier entries.
		this.clear();

		final long nofColumns = dataSet.getNumberOfColumns();

		for (int iColumn = 0; iColumn < nofColumns; iColumn++) {

			final String columnName = dataSet.getColumnName(iColumn);
			final String nodeName = NodePredictionInformation
					.parsePredictionNodeName(columnName);

			if (nodeName != null) {
				// input column found

				// locate corresponding node
				final Node inputNode = domain.getNodeByName("T1."
						+ nodeName);
				if (null != inputNode) {
					// input node found!

					// resolve horizon of node
					final int horizon = NodePredictionInformation
							.resolveHorizon(columnName, domain);

					// try locate existing NodePrediction
					NodePredictionInformation prevPrediction = NodePredictionInformation.getOneWithSameNodeAndHorizon(
							inputNode.getName(), horizon, this);

					// Several columns can name the same node and horizon; they share one entry and
					// only add monitored states to it.
					if (null == prevPrediction) {
						// create a new NodePrediction instance
						prevPrediction = new NodePredictionInformation(domain,
								inputNode, new HashSet(), horizon);
						this.add(prevPrediction);
					}

					// add monitored state to NodePrediction
					final String monitoredState = NodePredictionInformation
							.parseMonitoredState(columnName);
					if (monitoredState != null) {
						// add state to Node

						if (prevPrediction.monitoredNode instanceof DiscreteNode) {
							Integer index = NodePredictionInformation.getStateIndexFromLabel(
									(DiscreteNode) prevPrediction.monitoredNode,
									monitoredState);

							prevPrediction.monitoredStates.add(index);
						} else if (prevPrediction.monitoredNode instanceof ContinuousChanceNode) {
							// For a continuous node the label "mean" maps to index 0 and any other
							// label maps to 1.
							Integer index = (monitoredState
									.equals("mean"))?0:1;
							prevPrediction.monitoredStates.add(index);

						}

					}

				}
			}
		}

	}

	/*** Threadsafe synchronization methods ***/

	@Override
	public synchronized boolean remove(final Object obj) {

		boolean result = super.remove(obj);

		if (result) {
			updateMinMax();
		}

		return result;

	}

	@Override
	public synchronized boolean add(final NodeInformation np) {

		// Vector's add returns true, so each add refreshes the horizon bounds.
		boolean result = super.add(np);

		if (result) {
			updateMinMax();
		}

		return result;

	}

	@Override
	public synchronized boolean addAll(
			final Collection<? extends NodeInformation> c) {

		boolean result = super.addAll(c);

		if (result) {
			updateMinMax();
		}

		return result;
	}

	@Override
	public synchronized boolean removeAll(final Collection<?> arg0) {

		// Always throws UnsupportedOperationException; removal goes through remove or clear, both
		// of which refresh the horizon bounds.
		throw new UnsupportedOperationException("not implemented!");

	}

	@Override
	public synchronized void clear() {

		super.clear();

		// update min and max horizon
		updateMinMax();

	}

	@Override
	public synchronized boolean retainAll(final Collection<?> c) {

		throw new UnsupportedOperationException("not implemented!");

	}

	/**
	 * Rescans every entry and casts each one, so every element must be a
	 * NodePredictionInformation. Example: horizons 2, 5 and 3 give min 2 and max 5.
	 */
	private synchronized void updateMinMax() {

		long maxHorizon = -1;
		long minHorizon = Long.MAX_VALUE;

		for (NodeInformation node:this) {
			NodePredictionInformation np = (NodePredictionInformation) node;
			if (np.timeSlice > maxHorizon) {
				maxHorizon = np.timeSlice;
			}

			if (np.timeSlice < minHorizon) {
				minHorizon = np.timeSlice;
			}
		}
		
		this.maxHorizon = maxHorizon;
		this.minHorizon = minHorizon;

	}

	public static NodePredictionInformationBuffer getNodePredictionsFromData(
			final DataSet data, final Domain domain) throws ExceptionGarveren {

		final NodePredictionInformationBuffer buffer = new NodePredictionInformationBuffer();

		// load buffer
		buffer.synchronize(data, domain);

		return buffer;

	}

}
