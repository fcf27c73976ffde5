package COM.garveren.HGUI;

/**
 * Table model of a discrete chance node: the discrete node table model, which also regenerates
 * the table from the node's expressions.
 */
public class DiscreteChanceNodeTableModel extends DiscreteNodeTableModel {

	public DiscreteChanceNodeTableModel() {
	}
}
