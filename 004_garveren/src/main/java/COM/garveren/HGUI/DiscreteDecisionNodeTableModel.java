/*
 * Adds no behavior to the discrete node table model.
 */
package COM.garveren.HGUI;

public class DiscreteDecisionNodeTableModel extends DiscreteNodeTableModel
{}
