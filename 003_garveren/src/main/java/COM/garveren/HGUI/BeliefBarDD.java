/*
 * Tree leaf for one state of a discrete decision node. value holds that state's expected utility,
 * and getName reads the state label live from the owner node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

class BeliefBarDD extends BeliefBarNode{
	
	double value;
	
	int state;
	
	BeliefBarDDNode owner;
	
	public BeliefBarDD(BeliefBarDDNode owner, String name, double value, int state){
		super();
		this.value = value;
		this.name = name;
		this.owner = owner;
		this.state = state;
		painter = new BeliefBarDDPainter(this);
	}
	
	public void update(double value){
		this.value = value;
	}
	
	public String getName() throws ExceptionGarveren{
		return GarverenGUIUtils.getNodeStateLabel(owner.node, state);
	}
	
}
