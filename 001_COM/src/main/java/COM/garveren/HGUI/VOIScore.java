package COM.garveren.HGUI;

/**
 * Scores are ordered from highest to lowest, so sorting puts the largest value first.
 */
public class VOIScore implements Comparable<VOIScore> {
	protected COM.garveren.HAPI.Node node;
	protected COM.garveren.HAPI.Node target;
	private double value;
	
	
	/**
	 *  Constructor for the score object 
	 *  @param node a node, not null
	 *  @param target the target node
	 *  @param value the score of the node
	 */
	public VOIScore(COM.garveren.HAPI.Node node, COM.garveren.HAPI.Node target, double value){
		this.node = node;
		this.target = target;
		this.value = value;
	}

	public COM.garveren.HAPI.Node getNode() {
		return node;
	}
	
	public COM.garveren.HAPI.Node getTarget() {
		return target;
	}
	
	public double getValue() {
		return value;
	}

	public String toString() {
		String result;
		try {
			result = GarverenGUIUtils.
			printDouble(getValue(), Garveren.mainFrame.preferences.precision)
			+ ": "
			+ GarverenGUIUtils.getNodeTitle(node);

		} catch (Exception e) {
			new GarverenGUIError(e);
			result = GarverenGUIConstants.get("str__error_");
		}
		return result;
	}
	
	/**
	 * Reversed comparison gives descending order. Equal values, and any comparison with NaN,
	 * return 0.
	 */
	public int compareTo(VOIScore s) {
		if (getValue() < s.getValue())
			return 1;
		else if (getValue() > s.getValue())
			return -1;
		else 
			return 0;
	}
	

}
