package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;

final class WebService
{

    private static ObjectManager objMan;
    private static final java.util.concurrent.Semaphore mutex_core;

    public static final class WebError
	extends java.lang.Exception
    {
	public WebError(String s)
	{
	    super(s);
	}
    }

    public static final class Rest
    {
		
	public static final class Domain
	{

	    // Get the log-likelihood.
	    public static final java.lang.Double GET_getLogLikelihood(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogLikelihood();
	    }

	    // Get the tolerance that is used to determine convergence
	    // when learning tables from incomplete data.
	    public static final java.lang.Double GET_getLogLikelihoodTolerance(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogLikelihoodTolerance();
	    }


	    // Get the log of the normalization constant.
	    public static final java.lang.Double GET_getLogNormalizationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogNormalizationConstant();
	    }

	    // Get a specified MAP configuration.
	    public static final int[] GET_getMAPConfiguration(ObjectManager.Proxy p, 
							      Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getMAPConfiguration(domain, index2);
	    }


	    // Compute the marginal distribution for a set of discrete
	    // chance nodes.
	    public static final COM.garveren.HAPI.Table GET_getMarginal(ObjectManager.Proxy p,
								     COM.garveren.HAPI.NodeList nl)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getMarginal(nl);
	    }

	    // Get the max number of EM iterations that will be
	    // carried out when learning tables from incomplete data. 
	    public static final Number GET_getMaxNumberOfEMIterations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getMaxNumberOfEMIterations(domain);
	    }


	    // Get the max number of separators that can be added for the junction tree.
	    public static final Number GET_getMaxNumberOfSeparators(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getMaxNumberOfSeparators(domain);
	    }

	    // Generate a pseudo-random normal deviate with the given
	    // mean and variance.
	    public static final Double GET_getNormalDeviate(ObjectManager.Proxy p,
							    Double mean,
							    Double variance)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getNormalDeviate(mean, variance);
	    }

	    // Get the normalization constant.
	    public static final java.lang.Double GET_getNormalizationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getNormalizationConstant();
	    }
	    
	    // Get the number of cases in the case manager.
	    public static final Number GET_getNumberOfCases(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfCases(domain);
	    }

	    // Get the number of MAP configurations computed.
	    public static final Number GET_getNumberOfMAPConfigurations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfMAPConfigurations(domain);
	    }

	    // Get the probability of a specified MAP configuration.
	    public static final Double GET_getProbabilityOfMAPConfiguration(ObjectManager.Proxy p,
									    Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getProbabilityOfMAPConfiguration(domain, index2);
	    }

	    // Get the sensitivity set.
	    public static final COM.garveren.HAPI.NodeList GET_getSensitivitySet(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getSensitivitySet();
	    }
		

	    // Get the significance level.
	    public static final Double GET_getSignificanceLevel(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getSignificanceLevel();
	    }

	    // Generate a pseudo-random uniform deviate.
	    public static final Double GET_getUniformDeviate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getUniformDeviate();
	    }

	    // Enter a case from the case manager into the domain.
	    public static final void POST_enterCase(ObjectManager.Proxy p,
						    Number index)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		enterCase(domain, index);
	    }
		

	    // Check the current equilibrium of a domain.
	    public static final Boolean GET_equilibriumIs(ObjectManager.Proxy p,
							  COM.garveren.HAPI.Domain.Equilibrium equilibrium)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.equilibriumIs(equilibrium);
	    }


	    // Check if a junction tree is compressed.
	    public static final Boolean GET_isCompressed(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.isCompressed();
	    }


	    // Return whether the domain evidence mode is equal to the 
	    // given evidence mode.
	    public static final Boolean GET_evidenceModeIs(ObjectManager.Proxy p,
							   COM.garveren.HAPI.Domain.EvidenceMode evidenceMode)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.evidenceModeIs(evidenceMode);
	    }

	    // Learn the structure of a model from the cases stored
	    // in the domain's case manager.
	    public static final void POST_learnStructure(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.learnStructure();
	    }

	    // Learn tables from the cases stored in the case manager.
	    public static final void POST_learnTables(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.learnTables();
	    }

	    // Check if the likelihood is propagated throughout the 
	    // junction tree.
	    public static final Boolean GET_likelihoodIsPropagated(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.likelihoodIsPropagated();
	    }

	    // Create a new case in the domain's case manager.
	    public static final Number POST_newCase(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return newCase(domain);
	    }
		
	    // Find the MAP configurations of the given nodes that have
	    // at least the given probability.
	    public static final void POST_findMAPConfigurations(ObjectManager.Proxy p,
								COM.garveren.HAPI.NodeList mapNodes,
								java.lang.Double minProb)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.findMAPConfigurations(mapNodes, minProb);
	    }
		
	    // Get the Akaike information criterion (AIC). 
	    public static final Double GET_getAIC(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getAIC();
	    }

	    // Get the approximation constant.
	    public static final Double GET_getApproximationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getApproximationConstant();
	    }

	    // Get the Bayesian information criterion (BIC). 
	    public static final Double GET_getBIC(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getBIC();
	    }


	    // Get a specified case count.
	    public static final Double GET_getCaseCount(ObjectManager.Proxy p,
							Number caseindex)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getCaseCount(domain, caseindex);
	    }

	    // Get the conflict measure.
	    public static final Double GET_getConflict(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getConflict();
	    }

	    // For a given set of source nodes, hard line evidence nodes,
	    // soft line evidence nodes, the set of d-connected nodes will
	    // be returned.
	    public static final COM.garveren.HAPI.NodeList GET_getDConnectedNodes(ObjectManager.Proxy p,
									       COM.garveren.HAPI.NodeList from,
									       COM.garveren.HAPI.NodeList hard,
									       COM.garveren.HAPI.NodeList soft)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getDConnectedNodes(from, hard, soft);
	    }

	    // For a given set of source nodes, hard line evidence nodes,
	    // soft line evidence nodes, the set of d-separated nodes will
	    // be returned. 
	    public static final COM.garveren.HAPI.NodeList GET_getDSeparatedNodes(ObjectManager.Proxy p,
									       COM.garveren.HAPI.NodeList from,
									       COM.garveren.HAPI.NodeList hard,
									       COM.garveren.HAPI.NodeList soft)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getDSeparatedNodes(from, hard, soft);
	    }

	    // Get the elimination order for a junction tree.
	    public static final COM.garveren.HAPI.NodeList GET_getEliminationOrder(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getEliminationOrder();
	    }

	    // Reset all algorithm specific data in a domain's model
	    // (numbers in tables are not changed).
	    public static final void POST_resetInferenceEngine(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.resetInferenceEngine();
	    }

	    // Save the current inference engine state of a domain in memory.
	    public static final void POST_saveToMemory(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.saveToMemory();
	    }

	    // Seed the random number generator.
	    public static final void POST_seedRandom(ObjectManager.Proxy p,
						     Integer seed)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.seedRandom(seed);
	    }

	    // Set the count for a given sample.
	    public static final void POST_setCaseCount(ObjectManager.Proxy p,
						       Number caseindex,
						       Double count)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setCaseCount(domain, caseindex, count);
	    }


	    // Set the tolerance that is used to determine convergence
	    // when learning tables from incomplete data.
	    public static final void POST_setLogLikelihoodTolerance(ObjectManager.Proxy p,
								    Double tolerance)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.setLogLikelihoodTolerance(tolerance);
	    }


	    // Set the maximum number of EM iterations that will be
	    // carried out when learning tables from incomplete data.
	    public static final void POST_setMaxNumberOfEMIterations(ObjectManager.Proxy p,
								     Number maxnumber)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setMaxNumberOfEMIterations(domain, maxnumber);
	    }


	    // Set the max number of separators that can be added for the junction tree.
	    public static final void POST_setMaxNumberOfSeparators(ObjectManager.Proxy p,
								   Number maxnumber)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setMaxNumberOfSeparators(domain, maxnumber);
	    }

	    // Set the number of samples in the case manager.
	    public static final void POST_setNumberOfCases(ObjectManager.Proxy p,
							   Number size)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setNumberOfCases(domain, size);
	    }

	    // Set the level of significance of a test statistic.
	    public static final void POST_setSignificanceLevel(ObjectManager.Proxy p,
							       Double alpha)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.setSignificanceLevel(alpha);
	    }

	    // Simulate into a domain after having entered evidence.
	    public static final void POST_simulate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.simulate();
	    }

		
	    // Simulate the given number of times and return the sampled
	    // values of the target nodes, one line per node. The target
	    // list is reordered by node kind.
	    public static final java.lang.CharSequence POST_batchSimulate(ObjectManager.Proxy p,
									  java.lang.Integer argIterations,
									  COM.garveren.HAPI.NodeList targets)
		throws ExceptionGarveren, COM.garveren.WEBSERVICE.WebService.WebError, java.lang.Exception
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();

		int iterations;
		iterations = argIterations.intValue();

		if ((targets == null) || (targets.size() == 0))
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("no target nodes");
		
		if (iterations < 1)
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("number of iterations must be > 0");

		int cgn = 0;
		int fn = 0;
		int dn = 0;
		int un = 0;

		for (Object o : targets)
		{
		    if (o instanceof ContinuousChanceNode)
			++cgn;
		    else if (o instanceof COM.garveren.HAPI.FunctionNode)
			++fn;
		    else if (o instanceof DiscreteNode)
			++dn;
		    else if (o instanceof COM.garveren.HAPI.UtilityNode)
			++un;
		    else
			throw new COM.garveren.WEBSERVICE.WebService.WebError("wrong node type");
		}

		COM.garveren.HAPI.ContinuousChanceNode cgnodes[] = null;
		COM.garveren.HAPI.FunctionNode fnodes[] = null;
		COM.garveren.HAPI.DiscreteNode dnodes[] = null;
		COM.garveren.HAPI.UtilityNode unodes[] = null;

		if (cgn != 0)
		    cgnodes = new COM.garveren.HAPI.ContinuousChanceNode[cgn];

		if (fn != 0)
		    fnodes = new COM.garveren.HAPI.FunctionNode[fn];

		if (dn != 0)
		    dnodes = new COM.garveren.HAPI.DiscreteNode[dn];

		if (un != 0)
		    unodes = new COM.garveren.HAPI.UtilityNode[un];


		cgn = 0;
		fn = 0;
		dn = 0;
		un = 0;

		for (Object o : targets)
		{
		    if (o instanceof ContinuousChanceNode)
			cgnodes[cgn++] = (ContinuousChanceNode) o;
		    else if (o instanceof COM.garveren.HAPI.FunctionNode)
			fnodes[fn++] = (COM.garveren.HAPI.FunctionNode) o;
		    else if (o instanceof DiscreteNode)
			dnodes[dn++] = (COM.garveren.HAPI.DiscreteNode) o;
		    else
			unodes[un++] = (COM.garveren.HAPI.UtilityNode) o;
		}

		targets.clear();

		if (cgn != 0)
		    for (ContinuousChanceNode n : cgnodes)
			targets.add(n);
		
		if (fn != 0)
		    for (COM.garveren.HAPI.FunctionNode n : fnodes)
			targets.add(n);
		
		if (dn != 0)
		    for (DiscreteNode n : dnodes)
			targets.add(n);

		if (un != 0)
		    for (COM.garveren.HAPI.UtilityNode n : unodes)
			targets.add(n);

		int samples;

		try
		{
		    samples = Math.multiplyExact(targets.size(), iterations);
		}
		catch (ArithmeticException e)
		{
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("number of iterations too large");
		}


		mutex_core.acquire();

		try
		{
		    // Samples are stored node by node: all iterations of one node are contiguous.
		    double buffer[] = new double[samples];

		    for (int iter = 0; iter < iterations; ++iter)
		    {
			domain.simulate();
			
			int node = 0;

			if (cgn != 0)
			    for (ContinuousChanceNode n : cgnodes)
				buffer[iter + iterations * node++] = n.getSampledValue();

			if (fn != 0)
			    for (COM.garveren.HAPI.FunctionNode n : fnodes)
				buffer[iter + iterations * node++] = n.getSampledValue();

			if (dn != 0)
			    for (DiscreteNode n : dnodes)
				buffer[iter + iterations * node++] = getSampledState(n).doubleValue();

			if (un != 0)
			    for (COM.garveren.HAPI.UtilityNode n : unodes)
				buffer[iter + iterations * node++] = n.getSampledUtility();
		    }

		    long capacity = (long) samples * 10 + (long) targets.size() * 100;
		    StringBuilder str = (capacity <= Integer.MAX_VALUE) ? new StringBuilder((int) capacity) : new StringBuilder();

		    int i = 0;
		    
		    for (Object o : targets)
		    {
			TypeMarshaller.marshalToWeb(objMan, 0, o, null, str);

			for (int iter = 0; iter < iterations; ++iter)
			{
			    str.append(' ');
			    int index = i * iterations + iter;
			    str.append(buffer[index]);
			}

			str.append('\n');
			
			++i;
		    }
		    
		    return str;
		}
		finally
		{
		    mutex_core.release();
		}

	    }  


	    // Check if there are un-propagated evidence or tables.
	    public static final Boolean POST_tablesToPropagate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.tablesToPropagate();
	    }

	    // Triangulate and build a junction tree.
	    public static final void POST_triangulate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulate();
	    }

	    // Triangulate and build a junction tree using the specified 
	    // triangulation method.
	    public static final void POST_triangulateWithMethod(ObjectManager.Proxy p,
								COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulate(tm);
	    }

	    // Compute predictions for the given number of time points
	    // using the dynamic Bayesian network for a domain.
	    public static final void POST_computeDBNPredictions(ObjectManager.Proxy p,
								Number numberOfTimePoints)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		computeDBNPredictions(domain, numberOfTimePoints);
	    }

	    // Get the offset of the current DBN window.
	    public static final Number GET_getDBNWindowOffset(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getDBNWindowOffset(domain);
	    }

	    // Initialize the current DBN window.
	    public static final void POST_initializeDBNWindow(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.initializeDBNWindow();
	    }

	    // Change the current DBN window by shifting its offset by the
	    // given number of time points.
	    public static final void POST_moveDBNWindow(ObjectManager.Proxy p,
							Number delta)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		moveDBNWindow(domain, delta);
	    }

	    // Triangulate using a dynamic Bayesian network for a domain.
	    public static final void POST_triangulateDBN(ObjectManager.Proxy p,
							 COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulateDBN(tm);
	    }

	    // Triangulate using the dynamic Bayesian network for a domain
	    // to determine the junction trees that can be used for belief
	    // updating purposes.
	    public static final void POST_triangulateDBNForBK(ObjectManager.Proxy p,
							      COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulateDBNForBK(tm);
	    }

	    // Restore a compiled domain to its uncompiled state.
	    public static final void POST_uncompile(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.uncompile();
	    }


	    // Update the decision policies of a domain.
	    public static final void POST_updatePolicies(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.updatePolicies();
	    }


	    // Get a specified explanation.
	    public static final COM.garveren.HAPI.NodeList GET_getExplanation(ObjectManager.Proxy p,
									   Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getExplanation(d, index2);
	    }

	    // Get the explanation score of a specified explanation.
	    public static final Double GET_getExplanationScore(ObjectManager.Proxy p,
							       Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getExplanationScore(d, index2);
	    }

	    // Get the number of explanations for the current set of
	    // observations.
	    public static final Number GET_getNumberOfExplanations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfExplanations(d);
	    }


	    // Add cases from a data set to the case manager.
	    public static final void POST_addCases(ObjectManager.Proxy p,
						    COM.garveren.HAPI.DataSet data,
						    Number startAt,
						    Number add)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		addCases(d, data, startAt, add);
	    }
	}

	public static final class Node
	{


	    // remove a node from the model
	    public static final void POST_delete(ObjectManager.Proxy p)
		throws ExceptionGarveren, Script.ScriptException
	    {
		p.delete();
	    }

	    // Get the model associated with this node
	    public static final COM.garveren.HAPI.Model GET_getModel(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		return n.getModel();
	    }

	    // Get the name of this node. 
	    public static final java.lang.CharSequence GET_getName(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		return n.getName();
	    }


	    // Set the name of this node. 
	    public static final void POST_setName(ObjectManager.Proxy p,
						  java.lang.String name)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		n.setName(name);
	    }

	    // Get the visual position of this node in the graph editor.
	    // The x coordinate
	    public static final Integer GET_getPositionX(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		java.awt.geom.Point2D point= n.getPosition();
		return (int) point.getX();
	    }

	    // Get the visual position of this node in the graph editor.
	    // The y coordinate
	    public static final Integer GET_getPositionY(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		java.awt.geom.Point2D point= n.getPosition();
		return (int) point.getY();
	    }

	}

    }
}
