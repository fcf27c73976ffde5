package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Model for node monitors.
 */
public class DiscreteChanceNodeMonitorModel extends NodeMonitorModel {

	COM.garveren.HAPI.DiscreteNode node;
	private static final double deltaThreshold = 1E-10; // if (bel-prevBel) <
														// deltaThreshold set it
														// to zero..

	public DiscreteChanceNodeMonitorModel(COM.garveren.HAPI.DiscreteChanceNode node)
			throws ExceptionGarveren {
		this((COM.garveren.HAPI.DiscreteNode) node);
	}

	public DiscreteChanceNodeMonitorModel(COM.garveren.HAPI.DiscreteNode node)
			throws ExceptionGarveren {
		super(node);
		this.node = node;
		// Both arrays must exist before getValueAt, which reads currentVal. After the loop both
		// hold the current belief, so the first delta is 0.
		currentVal = new double[getBarCount()];
		oldVal = new double[getBarCount()];
		for (int i = 0; i < currentVal.length; i++) {
			currentVal[i] = oldVal[i] = getValueAt(i);
		}
	}

	public void setNode(COM.garveren.HAPI.DiscreteNode node) throws ExceptionGarveren {
		this.node = node;
		currentVal = new double[getBarCount()];
		oldVal = new double[getBarCount()];
		for (int i = 0; i < currentVal.length; i++) {
			currentVal[i] = oldVal[i] = getValueAt(i);
		}
	}

	@Override
	public int getBarCount() throws ExceptionGarveren {
		return node.getNumberOfStates();
	}

	/**
	 * 
	 * Returns the entered finding for state i of this node.
	 */
	public double getFindingAt(int i) throws ExceptionGarveren {
		return node.getEnteredFinding(i);
	}

	@Override
	public double getValueAt(int i) throws ExceptionGarveren {
		// The history shifts only when the belief differs from the last value seen. Repeated calls
		// between propagations keep oldVal as the value before the latest change.
		double newVal = node.getBelief(i);
		if (newVal != currentVal[i]) { // called for first time after recent
										// propagation.
			oldVal[i] = currentVal[i];
			currentVal[i] = newVal; // remeber most recent value (which is
									// probability after propagation.)
		}
		return newVal;
	}

	@Override
	public double getDeltaValueAt(int i) throws ExceptionGarveren {
		double returnVal;
		double prob = getValueAt(i);
		// Without propagated evidence no meaningful previous value exists, so the plain
		// probability is shown instead of a change.
		if (!node.getHomeDomain().evidenceIsPropagated())// , then oldVal in
															// case did not
															// contain proper
															// oldVal, but
															// rather Prob.
		{
			return prob; // show probability.
		} else {
			returnVal = currentVal[i] - oldVal[i];
			// Differences below 1E-10 are reported as 0 so rounding noise shows no change.
			if (Math.abs(returnVal) < deltaThreshold) {
				return 0.0;
			} else {
				return returnVal;
			}
		}
	}

	public double getPercentageDelta(int i) throws ExceptionGarveren {
		double returnVal;
		double prob = getValueAt(i);
		if (!node.getHomeDomain().evidenceIsPropagated())// , then oldVal in
															// case did not
															// contain proper
															// oldVal, but
															// rather Prob.
		{
			return prob; // show probability.
		} else {
			// Relative change is undefined from 0. A belief of 0 rising to a positive value gives
			// +infinity. Otherwise the result is (new - old) / old, so 0.2 to 0.3 gives 0.5.
			if (oldVal[i] == 0) {
				if (currentVal[i] < 0) {
					returnVal = Double.NEGATIVE_INFINITY;
				} else if (prob > 0) {
					returnVal = Double.POSITIVE_INFINITY;
				} else {
					returnVal = 0.0;
				}
			} else {
				returnVal = (currentVal[i] - oldVal[i]) / (oldVal[i]);
			}
			if (Math.abs(returnVal) < deltaThreshold) {
				return 0.0;
			} else {
				return returnVal;
			}
		}
	}

	/**
	 * Returns the value from the previous propagation, calling getValueAt
	 * first to update it.
	 */
	public double getOldValueAt(int i) throws ExceptionGarveren {
		// Refreshes the history first so oldVal reflects the latest belief.
		getValueAt(i);
		return oldVal[i];
	}
}
