package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

//helper class for easier access to columns relating to node predictions

class NodePredictionInformationBuffer extends Vector<NodeInformation> {
    /**
     * Holds only until the first change to the list. After any add, remove or clear, an empty
     * buffer reports max -1 and min Long.MAX_VALUE.
     */
    private long maxHorizon = -1;
    private long minHorizon = -1;

    public long getMaxHorizon() {
        return maxHorizon;
    }

    public long getMinHorizon() {
        return minHorizon;
    }

    // reads in the prediction data based on the provided DataSet and domain
	private synchronized void synchronize(DataSet data, Domain domain) throws ExceptionGarveren {
        // clear() also recomputes the horizons, so they reset even when no column matches below.
        this.clear();
        long totalColumns = data.getNumberOfColumns();
        for (int i = 0; i < totalColumns; i++) { //evaluate each column
            String columnName = data.getColumnName(i);

            String nodeName = NodePredictionInformation.parsePredictionNodeName(columnName);
            if (nodeName == null) continue; // not a prediction node column

            //column refers to a prediction
            Node prNode = domain.getNodeByName("T1." + nodeName);
            if (prNode == null) continue; //monitored node not found in domain

            // Node name and horizon together identify one entry, so several state columns for the
            // same node and horizon share one tuple.
            int horizon = NodePredictionInformation.resolveHorizon(columnName, domain);

            //look for existing NodePredictionData object with the same monitored node and horizon
            NodePredictionInformation tuple = NodePredictionInformation.getOneWithSameNodeAndHorizon(prNode.getName(), horizon, this);

            // An entry is created on the first column of a node/horizon pair, even if that column
            // names no state. add() also updates the min/max horizons.
            if (tuple == null) {
                tuple = new NodePredictionInformation(domain, prNode, new LinkedHashSet<>(), new HashMap<Integer, Integer>(), horizon);
                this.add(tuple);
            }

            String state = NodePredictionInformation.parseMonitoredState(columnName);

            // For continuous nodes any label other than "mean" is stored as index 1.
            if (state != null) { //found monitored state
                if (tuple.monitoredNode instanceof DiscreteNode){ //works for nodes of all subtypes
                    //  determine the state(index) the column refers to and the absolute column index within the data set
                    int stateIndex = NodePredictionInformation.getStateIndexFromLabel((DiscreteNode)tuple.monitoredNode, state);

                    //always overwrite existing entry in monitoredColumnIndices
                    tuple.addMonitoredState(stateIndex, i);
                } else if (tuple.monitoredNode instanceof ContinuousChanceNode){
                    // mean: state index 0, stddev: state index 1
                    int stateIndex = (state.equals("mean"))? 0 : 1;
                    //always overwrite existing entry in monitoredColumnIndices
                    tuple.addMonitoredState(stateIndex, i);
                }
            }
        }
    }

	/**
	 * add, addAll, remove and clear are overridden so that minHorizon and maxHorizon follow the
	 * contents.
	 */
	@Override
	public synchronized boolean remove(Object obj) {
		boolean b = super.remove(obj);
		if (b) {
			updateMinMax();
		}
		return b;
	}

	@Override
	public synchronized boolean add(NodeInformation e) {
		boolean b = super.add(e);
		if (b) {
			updateMinMax();
		}
		return b;
	}

	@Override
	public synchronized boolean addAll(Collection<? extends NodeInformation> c) {
	    boolean b = super.addAll(c);
        if (b) {
            updateMinMax();
        }
        return b;
	}

	/**
	 * Always throws. The min/max update is only wired into the overridden add, addAll, remove and
	 * clear.
	 */
	@Override
	public synchronized boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("not implemented!");
	}

	@Override
	public synchronized void clear() {
		super.clear();
		updateMinMax();
	}

	@Override
	public synchronized boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("not implemented!");
	}
	
	/**
	 * Every element must be a NodePredictionInformation, or the cast throws ClassCastException.
	 * Example: time slices 3, 1, 5 give min 1 and max 5.
	 */
	private synchronized void updateMinMax() {
		long maxValue = -1;
        long minValue = Long.MAX_VALUE;
        for (NodeInformation xObj : this) {
            NodePredictionInformation nd = (NodePredictionInformation) xObj;
            if (nd.timeSlice > maxValue)
                maxValue = nd.timeSlice;
            if (nd.timeSlice < minValue)
                minValue = nd.timeSlice;
        }
        maxHorizon = maxValue;
        minHorizon = minValue;
	}
	
	/**
	 * Each call builds a new buffer, filled from all columns of data.
	 */
	public static NodePredictionInformationBuffer getNodePredictionsFromData(DataSet data, Domain domain)
			throws ExceptionGarveren {
		// get the buffer
		NodePredictionInformationBuffer buffer = new NodePredictionInformationBuffer();
		buffer.synchronize(data, domain);
		return buffer;
	}
}
