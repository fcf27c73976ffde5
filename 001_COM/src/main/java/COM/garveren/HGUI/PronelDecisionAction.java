package COM.garveren.HGUI;

import COM.garveren.HAPI.AmbiguousRegion;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.UncertainEdge;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Includes or excludes the uncertain link selected in a structure uncertainty panel, rebuilds the
 * panel and puts the decision on the panel's undo queue. The edge is kept by its two nodes, since
 * the domain replaces its edges whenever the decisions change.
 */
public class PronelDecisionAction extends UndoableAction {

	private final PronelPanel panel;
	private final UncertainEdge.EdgeDecision decision;
	private COM.garveren.HAPI.Node first, second;

	public PronelDecisionAction(PronelPanel panel, UncertainEdge.EdgeDecision decision, ImageIcon icon) {
		super(panel, icon);
		this.panel = panel;
		this.decision = decision;
	}

	public void actionPerformed(ActionEvent e) {
		if (panel.selectedLinks.isEmpty() || !(panel.selectedLinks.getFirst() instanceof UncertainLink))
			return;
		try {
			UncertainEdge edge = ((UncertainLink) panel.selectedLinks.getFirst()).getEdge();
			first = edge.getFirstNode();
			second = edge.getSecondNode();
			edge.manualDecision(decision);
			makeUndoable();
		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}
		panel.rebuildPronel();
		panel.updateComplete();
		panel.repaint();
	}

	/**
	 * Makes the decision again on the edge between the same two nodes.
	 */
	public void redo() throws UndoException {
		try {
			for (AmbiguousRegion region : panel.getDomain().getAmbiguousRegions())
				for (UncertainEdge edge : region.getEdges())
					if (edge.getFirstNode() == first && edge.getSecondNode() == second) {
						edge.manualDecision(decision);
						return;
					}
		} catch (ExceptionGarveren ex) {
			throw new UndoException(ex.getMessage());
		}
	}

	/**
	 * Takes back all manual decisions; the undo queue then makes the earlier ones again.
	 */
	public void undo() throws UndoException {
		try {
			panel.getDomain().undoManualDecisions();
		} catch (ExceptionGarveren ex) {
			throw new UndoException(ex.getMessage());
		}
	}

	public UndoableAction copy() {
		PronelDecisionAction copy = new PronelDecisionAction(panel, decision, null);
		copy.first = first;
		copy.second = second;
		return copy;
	}
}
