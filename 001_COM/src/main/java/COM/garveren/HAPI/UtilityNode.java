package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
   A utility node represents the utility incurred by the total configuration on the nodes
   from which edges are directed into the node.

   @see UtilityNode#UtilityNode(NetworkModel)
*/

public class UtilityNode extends Node {
    /**
       Create a utility node in a network.
       
       @param domain The domain to which this node should belong.
       {@garveren.include RunTimeException}
    */
    public UtilityNode(NetworkModel domain) throws ExceptionGarveren {
	// A utility node is created with category utility and kind other. getCategory and getKind
	// below return the same fixed values.
	super(domain,NetworkModel.H_CATEGORY_UTILITY, NetworkModel.H_KIND_OTHER);
    }


    /**
       @exclude 
    */
    protected UtilityNode(long peer, boolean initialized) throws ExceptionGarveren {
	super(peer, initialized);
    }


    /**
       Determine the category of a node. 
       Returns <code>H_CATEGORY_UTILITY</code>. 
     */
    public NetworkModel.Category getCategory() {
	// This value is fixed and is not read from native.
	return (NetworkModel.H_CATEGORY_UTILITY);
    }


    /*******************************************************************
     * Determine the kind of a node. Returns <code>H_KIND_OTHER</code>. 
     *******************************************************************/

    public NetworkModel.Kind getKind() {
	// This value is fixed, matching the kind passed in the constructor.
	return NetworkModel.H_KIND_OTHER;
    }


    /**
       Generate the table of this node.

       @see TableNode#getTable
    */
    public void generateTable() throws ExceptionGarveren {
	// Any native failure is raised from the returned status.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeGenerateTable(thisPeer()));
    }


    /**
       Get the expected utility of the utility node.
  
       <p>More formally, by the utility nodes of a domain, we mean those nodes having
       a (possibly conditional) utility distribution. 
       The configuration of the utility nodes of the domain produces an (conditional)
       expected utility distribution across the parents of the node producing
       the utility.
  
       <p>If the domain has a no forgetting between the decisions, the utility usually is
       only produced by the last decision. In such cases the utility produced by the other
       decision nodes is not conditional, but is marginalized out.
  
       @return The expected utility.
       {@garveren.include RunTimeException}
   
       @see #getSampledUtility
       @see #getMaxUtility
       @see #getMinUtility
    */
    public double getExpectedUtility() throws ExceptionGarveren {
	// Locks the object returned by getHome(), so the native read and its check are serialized with
	// other code synchronizing on that object.
	synchronized(getHome()) {
	    double tmp = HAPI.nativeHAPI.hNodeGetExpectedUtility(thisPeer(), 0);
	    // A negative result is taken as the failure signal, and only then is the error status
	    // consulted.
	    if (tmp < 0.0) {
		ExceptionGarveren.throwException();
	    }
	    return tmp;
	}
    }


    /**
       Get the sampled utility.

       <p>Note that this function must be preceeded by <code>sampleCases</code>.

       @return The sampeld utility.
       {@garveren.include RunTimeException}

       @see Domain#sampleCases
       @see #getExpectedUtility
    */

    public double getSampledUtility() throws ExceptionGarveren {
	synchronized(getHome()) {
	    // This value is meaningful only after sampleCases has run. A negative result marks
	    // failure.
	    double tmp = HAPI.nativeHAPI.hNodeGetSampledUtility(thisPeer());
	    if (tmp < 0.0) {
		ExceptionGarveren.throwException();
	    }
	    return tmp;
	}
    }

    /**
       Get the variance of a utility node.
       
       <p>This function returns the variance of the current utility distribution.
       
       @return The variance of the utility node.
       {@garveren.include RunTimeException}
   
       @see #getExpectedUtility
       @see #getSampledUtility
    */
    public double getVarianceOfUtility() throws ExceptionGarveren {
	synchronized(getHome()) {
	    // A variance cannot be negative, so a negative result marks failure.
	    double tmp = HAPI.nativeHAPI.hNodeGetVarianceOfUtility(thisPeer());
	    if (tmp < 0.0) {
		ExceptionGarveren.throwException();
	    }
	    return tmp;
	}
    }


    /**
       Get the minimum utility of a utility node.
       
       <p>The minimum value is over all configurations of other nodes.
       
       @return The minimum utility of the utility node.
       {@garveren.include RunTimeException}
   
       @see #getMaxUtility
       @see #getExpectedUtility
       @see #getSampledUtility
    */
    public double getMinUtility() throws ExceptionGarveren {
	synchronized(getHome()) {
	    // Follows the same negative-result failure rule as the other utility getters, under the
	    // same lock.
	    double tmp = HAPI.nativeHAPI.hNodeGetMinUtility(thisPeer());
	    if (tmp < 0.0) {
		ExceptionGarveren.throwException();
	    }
	    return tmp;
	}
    }


    /**
       Get the maximum utility of a utility node.
       
       <p>The maximum value is over all configurations of other nodes.
       
       @return The maximum utility of the utility node.
       {@garveren.include RunTimeException}
       
       @see #getMinUtility
       @see #getExpectedUtility
       @see #getSampledUtility
    */
    public double getMaxUtility() throws ExceptionGarveren {
	synchronized(getHome()) {
	    // Follows the same rule, with the lock held for both the call and the check.
	    double tmp = HAPI.nativeHAPI.hNodeGetMaxUtility(thisPeer());
	    if (tmp < 0.0) {
		ExceptionGarveren.throwException();
	    }
	    return tmp;
	}
    }
}
