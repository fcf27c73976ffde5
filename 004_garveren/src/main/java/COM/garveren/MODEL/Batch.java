package COM.garveren.MODEL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Batch provides for high-performance propagation.
 **/

public class Batch
{
    /**
     * The DiscreteNode objects that constitute the set of result nodes,
     * to be updated for each case.
     **/
    private DiscreteNode[] nodes;

    /**
     * The underlying network.
     **/
    private Network net;

    /**
     * The case set whose cases are used for updates.
     **/
    private CaseSet cases;

    /**
     * The unique results (each corresponding to a distinct case).
     **/
    private ArrayList<double[][]> uniqueResults;

    /**
     * The results of the most recent batch propagation. The results are
     * represented by indices in the uniqueResults array.
     **/
    private ArrayList<Integer> results;

    /**
     * Cache new results based on case.
     **/
    private HashMap<int[], Integer> caseResultMap;

    /**
     * The number of nodes.
     **/
    private int numNodes;

    /**
     * Flag, which becomes set by the stop method.
     **/
    private boolean stop;

    /**
     * The underlying belief engine.
     **/
    private BeliefEngine engine;

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a Batch object.
     *
     * @param net     the underlying network;
     * @param engine  the belief engine used for propagation;
     * @param nodes   the set of result nodes (The propagation results will be
     *                obtained from these nodes for all cases);
     * @param cases   the case set whose cases are used for updates (and results).
     **/

    public Batch(Network net, BeliefEngine engine, DiscreteNode[] nodes, CaseSet cases)
    {
	this.uniqueResults = new ArrayList<double[][]>();
	this.caseResultMap = new HashMap<int[], Integer>();
	this.stop = false;
	this.net = net;
	this.engine = engine;
	this.nodes = nodes;
	this.cases = cases;
	// nodes must be non-null. Its length is read once here and kept.
	this.numNodes = this.nodes.length;
	
	this.results = new ArrayList<Integer>();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public DiscreteNode[] getResultNodes()
    {
	return nodes;
    }

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * By calling this method, the batch propagation can be stopped.
     * Subsequent calls to getResults will throw an exception.
     */
    public void stop()
    {
	// Nothing in this class clears the flag, so a stopped Batch cannot be used again.
	stop = true;
    }
    
    ////////////////////////////////////////////////////////////////////////////////

    private void throwIfStopped()
	throws Exception
    {
	// Checked on entry and again just before the engine call, so a stop between the two still
	// prevents propagation.
	if (stop)
	{
	    throw new Exception("Batch processing has been stopped");
	}
    }
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Given a range of cases (in the case set) the belief engine's batch
     * propagation is invoked to obtain the results from the indicated result
     * nodes.
     *
     * @param fromCase     initial case;
     * @param toCase       final case (inclusive);
     **/

    public ArrayList<double[][]> getResults(int fromCase, int toCase)
	throws Exception
    {
	throwIfStopped();
	int size = toCase - fromCase;

	int[] casesToPropagate = new int[size];

	// Ensure the buffers have the expected size
	int diff = Math.max(0, toCase - results.size() + 1);
	// Pads results with nulls so every index up to toCase exists before the remove/add pairs
	// below. For example, with results empty and toCase 4, diff is 5 and the list grows to 5
	// entries.
	for (int i = 0; i < diff; i++)
	{
	    results.add(null);
	}

	ArrayList<Case>cases = new ArrayList<Case>();
	HashMap<Case, Integer>localMap = new HashMap<Case, Integer>();
	ArrayList<Integer>localCaseIndices = new ArrayList<Integer>();

	// Identify unique cases which require propagating
	for (int ii = fromCase; ii <= toCase; ++ii)
	{
	    Case curCase = this.cases.getCase(ii);
	    Integer resultIndex = this.caseResultMap.get(curCase);

            // check if the case has already been propagated
            if (resultIndex != null)
	    {
		// A remove followed by an add at the same index replaces the entry and keeps the list
		// length unchanged.
		this.results.remove(ii);
		this.results.add(ii, resultIndex);
                localCaseIndices.add(null);
            }
            // If not let's add it the list of cases to propagate
	    else
	    {
                // Case does not override equals or hashCode, so duplicates are matched by
                // identity. That means rows CaseSet maps to the same Case object. Each distinct
                // case goes to the engine once.
                Integer localCaseIndex = localMap.get(curCase);
                if (localCaseIndex == null)
		{
                    // Local indices are handed out as 0, 1, 2, ... in first-seen order, matching
                    // each case's position in the cases list.
                    localCaseIndex = new Integer(localMap.size());
                    localMap.put(curCase, localCaseIndex);
                    cases.add(curCase);
                }
		localCaseIndices.add(localCaseIndex);
            }
        }
	
        int size2 = cases.size();

        if (size2 > 0)
	{
            Node[] caseNodes = this.cases.getCaseNodes();
            DiscreteNode[] resultNodes = this.nodes;

	    // The engine's result i is taken to belong to propCases[i], so this order must match the
	    // local indices.
	    Case[] propCases = new Case[size2];
	    for (int i = 0; i < size2; i++)
	    {	    
		propCases[i] = cases.get(i);
	    }

	    // Ensure the propagation is allowed to start
	    throwIfStopped();
	    
	    // Propagate using the belief engine
	    double[][][]propResults = this.engine.batchPropagate(this.net, caseNodes, resultNodes, propCases);
	    
	    //store the cases in order they are obtained from the engine
	    ArrayList<Integer>propedIndices = new ArrayList<Integer>();
	    
	    // Update the proper buffers to record the results
	    for (int i = 0; i < size2; i++)
	    {
		// uniqueResults only grows, so an index handed out here stays valid for the life of this
		// Batch.
		Integer propResultIndex = new Integer(this.uniqueResults.size());
		this.uniqueResults.add(propResults[i]);
		if (this.results.size() > 0)
		{
		    this.results.remove(i);
		}
		this.results.add(i, propResultIndex);

		propedIndices.add(propResultIndex);
	    }
	    
            //store the pointers from cases (only those to be be propagated) to buffers

	    int resIndex = fromCase;
	    // localCaseIndices has one entry per row from fromCase to toCase, in order, so resIndex
	    // stays aligned with it.
	    for (Integer localCaseIndex : localCaseIndices)
	    {
		//discard null
		if (localCaseIndex != null)
		{
		    // Rows sharing a case get the same uniqueResults index.
		    this.results.remove(resIndex);
		    this.results.add(resIndex, propedIndices.get(localCaseIndex));
		}
		resIndex++;
	    }
        }

	
	//write the results buffers to provide them to the caller
	ArrayList<double[][]>resultsToReturn = new ArrayList<double[][]>();
	for (int i = fromCase; i <= toCase; i++)
	{
	    // The returned list has toCase - fromCase + 1 entries. Its arrays are the same objects
	    // held in uniqueResults, not copies.
	    int resultIndex = this.results.get(i);
	    resultsToReturn.add(this.uniqueResults.get(resultIndex));
	}	
	return resultsToReturn;
    }

}
