/*
 * Represents one proposal for resolving a conflict: putting a discrete chance node into one of its
 * states. Each proposal carries a value and a threshold. compareTo orders proposals by descending
 * value, so a sorted list starts with the largest. instantiate applies the proposal and can
 * optionally propagate through the owning BeliefBarPanel.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

/**
* Class ConflictResolutionHypothesis
* Represents a possible hypothesis to set the probability of a node to one of its possible states.
* Used in the conflict resolution function to propose instantiations of nodes.
*/

public class ConflictResolutionHypothesis implements Comparable<ConflictResolutionHypothesis> {
	
	private COM.garveren.HAPI.DiscreteChanceNode node;
	private int state;
	private double value;
	private double threshold;
	private BeliefBarPanel owner;
	
	public ConflictResolutionHypothesis(BeliefBarPanel owner,COM.garveren.HAPI.DiscreteChanceNode node,int state,double value,double threshold) {
		this.owner = owner;
		this.node = node;
		this.state = state;
		this.value = value;
		this.threshold = threshold;
	}
	
	public COM.garveren.HAPI.DiscreteChanceNode getNode() {
		return node;
	}
	
	public int getState() {
		return state;
	}
	
	public double getValue() {
		return value;
	}
	
	public int getNormalizedValue() throws ExceptionGarveren {
		// Gives the value as a whole percentage of the threshold, truncated. For example, a value
		// of 0.3 against a threshold of 0.5 gives 60.
		return (int)(value*100/threshold);
	}
	
	public double getResultingValue() {
		// This is the number that toString prints, rounded to two places.
		return (threshold - value);
	}
	
	public String toString() {
		try {
			return GarverenGUIUtils.printDouble(getResultingValue(), 2) + ": " + GarverenGUIUtils.getNodeTitle(node) + " = " + GarverenGUIUtils.getNodeStateLabel(node,state);
		} catch (Exception e) {
			new GarverenGUIError(e);
			// A failure while building the text is reported, and a localised error string is
			// returned instead of an exception.
			return GarverenGUIConstants.get("str__error_");
		}
	}
	
	public void instantiate(boolean propagate) throws ExceptionGarveren {
		node.selectState(state);
		if (propagate) {
			Domain domain = node.getHomeDomain();
			// Propagation keeps the domain's current mode: sum equilibrium if it is set, otherwise
			// max, and normal evidence mode if it is set, otherwise fast retraction.
			Domain.Equilibrium eq = domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM) ? Domain.H_EQUILIBRIUM_SUM : Domain.H_EQUILIBRIUM_MAX;
			Domain.EvidenceMode evMode = domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) ? Domain.H_EVIDENCE_MODE_NORMAL : Domain.H_EVIDENCE_MODE_FAST_RETRACTION;
			owner.propagate(eq,evMode);
		}
	}
		
	public int compareTo(ConflictResolutionHypothesis hypothesis) {
		if (this.getValue() < hypothesis.getValue()) {
			return 1;
		} else if (this.getValue() > hypothesis.getValue()) {
			return -1;
		} else {
			return 0;
		}
	}
}
