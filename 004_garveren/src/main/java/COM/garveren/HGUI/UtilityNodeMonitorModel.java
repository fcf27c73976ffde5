package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
* The model for utility nodes.
*
*/
public class UtilityNodeMonitorModel extends NodeMonitorModel {

    COM.garveren.HAPI.UtilityNode node;

	private static final double deltaThreshold = 1e-10;
    /**
     * Create a <code>UtilityNodeMonitorModel</code> for the specified
     * utility node.
     *
     * @param node the <code>COM.garveren.HAPI.UtilityNode</code> contained
     *             in this monitor model.
     *
     */
    public UtilityNodeMonitorModel(COM.garveren.HAPI.UtilityNode node) throws ExceptionGarveren {
        super(node);
        this.node = node;
        currentVal = new double[1];
        oldVal = new double[1];
        currentVal[0] = oldVal[0] = getValueAt(0);
    } // End of UtilityNodeMonitorModel constructor

    /**
     * Set the node for this utility node monitor model.
     *
     * @param node the node for this utility node monitor model.
     *
     */
    public void setNode(COM.garveren.HAPI.UtilityNode node) throws ExceptionGarveren {
        // Replaces only the node read by getValueAt. The node given to the superclass at
        // construction stays as it was.
        this.node = node;
    } // End of method setNode

    /**
     * Get the number of bar values. This is fixed at 1.
     *
     * @return 1
     *
     */
    @Override
    public int getBarCount() throws ExceptionGarveren {
        return 1;
    } // End of method getBarCount

    /**
     * Get the (expected or sampled) utility of this node.
     *
     * @param i unused.
     *
     * @return the (expected or sampled) utility of this node.
     *
     */
    @Override
    public double getValueAt(int i) throws ExceptionGarveren {

		// The index is ignored because there is a single bar. The home domain's setting picks the
		// sampled or the expected utility.
		double value;
		if(GarverenGUIUtils.getUseSampledValue(node.getHomeDomain()))
			value = node.getSampledUtility();
		else
			value = node.getExpectedUtility();
		// The previous value shifts only when the utility changes, so repeated reads keep it.
		if(value != currentVal[0]) {
			oldVal[0] = currentVal[0];
			currentVal[0] = value;
		}
		return value;
    } // End of method getValueAt

} // End of UtilityNodeMonitorModel class
