package COM.garveren.HGUI;

/**
 * Table model of a discrete function node: the discrete node table model.
 */
public class DiscreteFunctionNodeTableModel extends DiscreteNodeTableModel {

	public DiscreteFunctionNodeTableModel() {
	}
}
