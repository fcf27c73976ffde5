package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Gives the undirected link selected in a structure uncertainty panel a direction: 0 from its
 * first node to its second (forward), 1 the other way. The panel is rebuilt and the step put on
 * the panel's undo queue.
 */
public class PronelDirectionAction extends UndoableAction {

	private final PronelPanel panel;
	private final int direction;
	private COM.garveren.HAPI.Node from, to;

	public PronelDirectionAction(PronelPanel panel, int direction, ImageIcon icon) {
		super(panel, icon);
		this.panel = panel;
		this.direction = direction;
	}

	public void actionPerformed(ActionEvent e) {
		if (panel.selectedLinks.isEmpty() || !(panel.selectedLinks.getFirst() instanceof CertainUndirectedLink))
			return;
		Link link = panel.selectedLinks.getFirst();
		from = (direction == 0 ? link.parent : link.child).getAPINode();
		to = (direction == 0 ? link.child : link.parent).getAPINode();
		try {
			redo();
			makeUndoable();
		} catch (UndoException ex) {
			new GarverenGUIError(ex.getMessage());
		}
		panel.rebuildPronel();
		panel.updateComplete();
		panel.repaint();
	}

	public void redo() throws UndoException {
		try {
			to.addPdagParent(from);
		} catch (ExceptionGarveren ex) {
			throw new UndoException(ex.getMessage());
		}
	}

	/**
	 * Takes back all manual decisions; the undo queue then makes the earlier steps again.
	 */
	public void undo() throws UndoException {
		try {
			panel.getDomain().undoManualDecisions();
		} catch (ExceptionGarveren ex) {
			throw new UndoException(ex.getMessage());
		}
	}

	public UndoableAction copy() {
		PronelDirectionAction copy = new PronelDirectionAction(panel, direction, null);
		copy.from = from;
		copy.to = to;
		return copy;
	}
}
