/*
 * Holds the results of one evidence sensitivity run: the target node, its current state strings,
 * and lists of node labels, minimum values and maximum values. The constructor and getters store
 * and return the caller's array and lists themselves without copying them, so changes made on
 * either side show up on the other.
 */
package COM.garveren.HGUI;

import java.util.List;

public class EvidenceSensitivitySetContainer
{
  private COM.garveren.HAPI.Node target;
  private String[] curState;
  private List<String> nodeLabels;
  private List<Double> minVals;
  private List<Double> maxVals;

  public EvidenceSensitivitySetContainer(COM.garveren.HAPI.Node target, String[] curState, List<String> nodeLabels, List<Double> minVals, List<Double> maxVals)
  {
    this.target = target;
    this.curState = curState;
    this.nodeLabels = nodeLabels;
    this.minVals = minVals;
    this.maxVals = maxVals;
  }

  public COM.garveren.HAPI.Node getTarget()
  {
    return target;
  }

  public String[] getCurState()
  {
    return curState;
  }

  public List<String> getNodeLabels()
  {
    return nodeLabels;
  }

  public List<Double> getMinVals()
  {
    return minVals;
  }

  public List<Double> getMaxVals()
  {
    return maxVals;
  }
}
