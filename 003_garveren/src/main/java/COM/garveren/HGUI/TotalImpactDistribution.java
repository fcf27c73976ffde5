package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.Table;

/**
 * TotalImpactDistribution.java
 * Class that stores the necessary information and does the computations
 * needed to obtain the total impact distribution from a cost node and
 * a frequency node or a State variable, Observation, and Impact node.
 */
class TotalImpactDistribution {

	/**
	 * The cost/frequency constructor fills costNode and freqNode, which calculate and fitIntervals
	 * read. The other constructor leaves them null.
	 */
	Domain domain= null;
	IntervalDCNode totalImpact = null;
	double [] values = null;
	IntervalDCNode costNode= null;
	NumberedDCNode freqNode= null;
	NumberedDCNode xNode = null;
	BooleanDCNode oNode = null;
	IntervalDCNode iNode = null;

	/** 
	* Constructs a TotalImpactDistribution object from the State Variable node
	* (xInIconNode), the Observation node (oInIconNode), and the Impact node
	* (iInIconNode). The object is constructed as an object having a domain with a
	* total impact node.
	*/

	TotalImpactDistribution( NumberedDCNode xInIconNode, 
							 BooleanDCNode oInIconNode,
							 IntervalDCNode iInIconNode) 
							 throws ExceptionGarveren 
	{
		xNode  = xInIconNode;
		oNode  = oInIconNode;
		iNode = iInIconNode;
		//create a new dummy domain
		domain = new Domain();
		// create a dummy total impact node
		totalImpact= new IntervalDCNode(domain);
	}

	/**
	* Constructs a TotalImpactDistribution object from a cost node
	* and a frequency node.
	*
	* Throws ExceptionGarveren.
	* @param costNodeIcon The cost node of the TID.
	* @param freqNodeIcon The frequency node of the TID.
	*/

	TotalImpactDistribution( IntervalDCNode costNodeIcon,
							 NumberedDCNode freqNodeIcon ) 
							 throws ExceptionGarveren
	{
		costNode= costNodeIcon;
		freqNode= freqNodeIcon;
		//create a new dummy domain
		domain = new Domain();
		// create a dummy total impact node
		totalImpact= new IntervalDCNode(domain);
	}

	/**
	* Deletes the objects used during the computation of the TID mass function.
	*
	* throws ExceptionGarveren.
	*/

	public void delete() throws ExceptionGarveren
	{
		if(domain!=null) domain.delete();
	}

	public double [] getValues()
	{
		return values;
	}

	public IntervalDCNode getNode()
	{
		return totalImpact;
	}

	public void setIntervals(IntervalDCNode cost) throws ExceptionGarveren
	{
            int intervals = cost.getNumberOfStates();
            totalImpact.setNumberOfStates(intervals);
            // An interval node with n states has n+1 boundaries, indexed 0..n. For example, 3
            // states use bounds 0..3.
            for (int j = 0;j <= intervals; j++)
                totalImpact.setStateValue(j, cost.getStateValue(j));
	}
   
	public void setIntervals(double [] intervals) throws ExceptionGarveren
	{
            int intervals_number = intervals.length - 1;
            totalImpact.setNumberOfStates(intervals_number);
            for (int j = 0;j <= intervals_number; j++)
                totalImpact.setStateValue(j, intervals[j]);
	}
   
	public double [] fitIntervals() throws ExceptionGarveren
	{
	        int intervals_number = totalImpact.getNumberOfStates();
	        // Makes the top interval open-ended by adding one state whose upper bound is INFINITY.
	        // For example, bounds 0,10,20 become 0,10,20,∞. The changed structure requires
	        // uncompiling.
	        if (totalImpact.getStateValue(intervals_number) != Domain.INFINITY()) {
	            totalImpact.setNumberOfStates(intervals_number + 1);
	            totalImpact.setStateValue(intervals_number + 1, Domain.INFINITY());
	            intervals_number = totalImpact.getNumberOfStates();
	            domain.uncompile();
	        }
	        GarverenGUIUtils.configureDomain(domain);
	        if (domain.isCompiled() == false)
	                GarverenGUIUtils.compile(domain);
	        Table tab = totalImpact.getConvolution(freqNode, costNode);
	        double [] data = tab.getData();
	        // data[n-1] is the mass of the last, open interval. While it exceeds 2%, that
	        // interval's lower bound is doubled (for example 100 becomes 200), and the domain is
	        // recompiled before the convolution is redone.
	        while (data[intervals_number - 1] > 0.02) {
	            double old = totalImpact.getStateValue(intervals_number - 1);
	            // The old table is deleted before a new convolution replaces it.
	            tab.delete();
	            totalImpact.setStateValue(intervals_number - 1, 2 * old);
	            domain.uncompile();
	            GarverenGUIUtils.configureDomain(domain);
	            GarverenGUIUtils.compile(domain);
	            tab = totalImpact.getConvolution(freqNode, costNode);
	            data = tab.getData();
	        }
	        tab.delete();
	        return data;
	} 

      public void calculate() throws ExceptionGarveren
      {
	// Plain convolution with no interval fitting.
	calculate(false);
      }

	public void calculate(boolean isTID) throws ExceptionGarveren 
	{
		// The result node takes the cost node's interval bounds before convolving.
		int intervals = costNode.getNumberOfStates();
		totalImpact.setNumberOfStates( intervals );
		for(int j = 0; j <= intervals; j++)
			totalImpact.setStateValue(j, costNode.getStateValue(j));
		GarverenGUIUtils.configureDomain(domain);
		if(domain.isCompiled()==false)
			GarverenGUIUtils.compile(domain);
        // When isTID is true, the intervals are also extended and widened until the last one holds
        // at most 2%.
        if (isTID) {
            values = fitIntervals();
        } else {
            Table tab = totalImpact.getConvolution(freqNode, costNode);
            values = tab.getData();
            tab.delete();
        }
	}
}
