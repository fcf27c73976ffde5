/*
 * Computes the distribution of a total as the convolution of a frequency node and an
 * interval-valued cost node, using a separate domain that holds the result node totalImpact.
 * Callers set totalImpact's interval boundaries, copied from a node, an array or, in calculate,
 * from costNode, and then compile and convolve. The resulting probabilities are stored in values.
 * fitIntervals can also widen the top finite interval until little mass falls in the last one.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.Table;

class TotalImpactDistribution {
    
    Domain domain = null;
    IntervalDCNode totalImpact = null;
    double values[] = null;
    IntervalDCNode costNode = null;
    NumberedDCNode freqNode = null;
    NumberedDCNode xNode = null;
    BooleanDCNode oNode = null;
    IntervalDCNode iNode = null;
    
    TotalImpactDistribution(NumberedDCNode xNode, BooleanDCNode oNode, IntervalDCNode iNode) throws ExceptionGarveren {
	    this.xNode = xNode;
	    this.oNode = oNode;
	    this.iNode = iNode;
	    
	    // Each instance builds its own domain for totalImpact; delete() releases it.
	    domain = new Domain();
	    totalImpact = new IntervalDCNode(domain);
    }
    
    TotalImpactDistribution(IntervalDCNode costNode, NumberedDCNode freqNode) throws ExceptionGarveren {
    	this.costNode = costNode;
    	this.freqNode = freqNode;
    	
    	domain = new Domain();
    	totalImpact = new IntervalDCNode(domain);
    }
    
    public void delete() throws ExceptionGarveren {
	    if(domain != null)
	        domain.delete();
    }
    
    public double[] getValues() {
	    return values;
    }
    
    public IntervalDCNode getNode() {
	    return totalImpact;
    }
    
    public void setIntervals(IntervalDCNode node) throws ExceptionGarveren {
		int n = node.getNumberOfStates();
		totalImpact.setNumberOfStates(n);
		
		// A node with n states has n+1 boundary values, hence the inclusive bound.
		for(int i = 0; i <= n; i++)
			totalImpact.setStateValue(i, node.getStateValue(i));
    }
    
    public void setIntervals(double[] values) throws ExceptionGarveren {
		// One state per gap between boundaries, so {0, 10, 20} gives two states.
		int n = values.length - 1;
		totalImpact.setNumberOfStates(n);
		
		for(int i = 0; i <= n; i++)
			totalImpact.setStateValue(i, values[i]);
    }
    
    public double[] fitIntervals() throws ExceptionGarveren {
    	int n = totalImpact.getNumberOfStates();
		double max = totalImpact.getStateValue(n);
		
		// With boundaries 0, 10, 20 (n=2), a third state [20, INFINITY) is appended so all mass
		// beyond the last finite boundary is caught.
		if(max != Domain.INFINITY()) {
	    	totalImpact.setNumberOfStates(n + 1);
	    	totalImpact.setStateValue(n + 1, Domain.INFINITY());
	    	n = totalImpact.getNumberOfStates();
	    	
	    	// Uncompiling makes the compile below rebuild with the changed states.
	    	domain.uncompile();
		}
		
		GarverenGUIUtils.configureDomain(domain);
		if(!domain.isCompiled())
			domain.compile();
		
		Table table = totalImpact.getConvolution(freqNode, costNode);
		double data[] = table.getData();
		
		// data[n-1] is the probability of the open-ended last state; while it exceeds 0.02 its
		// lower boundary doubles (20, 40, 80...) and the convolution is redone.
		while(data[n - 1] > 0.02) {
			double value = totalImpact.getStateValue(n - 1);
	    	table.delete();
	    	
	    	totalImpact.setStateValue(n - 1, 2 * value);
	    	domain.uncompile();
	    	GarverenGUIUtils.configureDomain(domain);
	    	domain.compile();
	    	table = totalImpact.getConvolution(freqNode, costNode);
	    	data = table.getData();
	    	System.err.println((2 * value) + " " + data[n - 1]);
		}
		
		table.delete();
		
		return data;
    }
    
    public void calculate() throws ExceptionGarveren {
    	calculate(false);
    }
    
    public void calculate(boolean fitIntervals) throws ExceptionGarveren {
		int k = costNode.getNumberOfStates();
		// The result uses the same interval boundaries as costNode.
		totalImpact.setNumberOfStates(k);
		
		for(int i = 0; i <= k; i++)
	    	totalImpact.setStateValue(i, costNode.getStateValue(i));
		
		GarverenGUIUtils.configureDomain(domain);
		if(!domain.isCompiled())
			domain.compile();
		
		if(fitIntervals) {
			values = fitIntervals();
		}
		else {
			Table table = totalImpact.getConvolution(freqNode, costNode);
			values = table.getData();
			table.delete();
		}
    }
}
