package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Base of the models behind the monitor graphs. Subclasses keep, for each bar, the current value
 * and the value before the last change, so the graphs can show the change.
 */
public abstract class NodeMonitorModel {

	protected double[] currentVal;
	protected double[] oldVal;

	protected NodeMonitorModel(COM.garveren.HAPI.Node node) {
	}

	public abstract int getBarCount() throws ExceptionGarveren;

	public abstract double getValueAt(int i) throws ExceptionGarveren;

	/**
	 * The change of the value of bar i at the last update.
	 */
	public double getDeltaValueAt(int i) throws ExceptionGarveren {
		getValueAt(i);
		return currentVal[i] - oldVal[i];
	}
}
