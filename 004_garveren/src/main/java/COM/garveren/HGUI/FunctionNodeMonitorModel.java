/*
 * Feeds a node monitor with a single bar holding a function node's value, taking the sampled value
 * when the home domain is set to use sampled values.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

public class FunctionNodeMonitorModel extends NodeMonitorModel
{
  COM.garveren.HAPI.FunctionNode node;

  public FunctionNodeMonitorModel (COM.garveren.HAPI.FunctionNode n)
    throws ExceptionGarveren
  {
    super(n);
    node = n;
  }

  public void setNode(COM.garveren.HAPI.FunctionNode n) 
    throws ExceptionGarveren
  {
    node = n;
  }

  public int getBarCount()
    throws ExceptionGarveren
  {
    return 1;
  }

  /**
   * The index is ignored, since there is only one bar.
   */
  public double getValueAt(int index)
    throws ExceptionGarveren
  {
    if (GarverenGUIUtils.getUseSampledValue(node.getHomeDomain())) {
      return node.getSampledValue();
    }
    else {
      return node.getValue();
    }
  }
}
