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
		if(GarverenGUIUtils.getUseSampledValue(node.getHomeDomain()))
			return node.getSampledUtility();
		else
			return node.getExpectedUtility();
    } // End of method getValueAt

} // End of UtilityNodeMonitorModel class
