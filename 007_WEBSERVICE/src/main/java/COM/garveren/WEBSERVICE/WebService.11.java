package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.CliqueList;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.NodeList;

/**
 * Holds request handlers named by HTTP verb plus the wrapped operation. Each handler takes the
 * ObjectManager.Proxy of the target object first and casts proxy.object() to the type the
 * operation needs.
 */
final class WebService
{
    /**
     * Checked exception for request-level errors. The message is the only payload.
     */
    public static final class WebError extends Exception
    {
        public WebError(String message)
        {
            super(message);
        }
    }

    public static final class Rest
    {
        /**
         * Handlers for nodes. Most cast the proxied object straight to the required node kind, so
         * a node of the wrong kind fails with ClassCastException. Only GET_hasExperienceTable and
         * POST_unsetCase test the kind and raise WebError instead.
         */
        public static final class Node
        {
            public static final Boolean GET_hasExperienceTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();

            	// Only chance nodes are accepted here. Any other kind, including a decision node,
            	// falls through to the WebError below rather than failing a cast.
            	if (n instanceof ContinuousChanceNode)
            	{
                    ContinuousChanceNode nn = (ContinuousChanceNode)n;
                    return nn.hasExperienceTable();
            	}

            	// Going through Object means the compiler does not check whether Node and
            	// DiscreteChanceNode are convertible. Only the runtime type of the object decides
            	// the test and the cast.
            	if ((Object)n instanceof DiscreteChanceNode)
            	{
                    DiscreteChanceNode nn = (DiscreteChanceNode)(Object)n;
                    return nn.hasExperienceTable();
            	}

            	throw new WebError("Discrete or continuous chance node required");
            }

            public static final void POST_setAlpha(ObjectManager.Proxy proxy, Double alpha, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setAlpha(n, alpha, i);
            }

            public static final void POST_setBeta(ObjectManager.Proxy proxy, Double beta, COM.garveren.HAPI.Node parent, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
            	// The parent must be a continuous chance node; any other node kind fails this cast
            	// with ClassCastException.
            	ContinuousChanceNode pa = (ContinuousChanceNode)parent;
                WebService.setBeta(n, beta, pa, i);
            }

            public static final void POST_setCaseValue(ObjectManager.Proxy proxy, Number c, Double value) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setCaseValue(n, c, value);
            }

            public static final void POST_setGamma(ObjectManager.Proxy proxy, Double gamma, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setGamma(n, gamma, i);
            }

            public static final void POST_unsetCase(ObjectManager.Proxy proxy, Number caseindex) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();

            	// Unlike GET_hasExperienceTable, the discrete branch here accepts any
            	// DiscreteNode, not only chance nodes. Nodes that are neither continuous chance
            	// nor discrete get a WebError.
            	if (n instanceof ContinuousChanceNode)
            	{
            		ContinuousChanceNode nn = (ContinuousChanceNode)n;
            		WebService.unsetCase(nn, caseindex);
            	}
            	else if ((Object)n instanceof DiscreteNode)
            	{
            		DiscreteNode nn = (DiscreteNode)(Object)n;
            		WebService.unsetCase(nn, caseindex);
            	}
            	else
            	{
            		throw new WebError("Discrete or continuous node required");
            	}
            }

            public static final void POST_computeSensitivityData(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren, WebError
            {
            	// The proxied object must be a discrete chance node; a decision node fails this
            	// cast.
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
            	WebService.computeSensitivityData(n, state);
            }

            public static final COM.garveren.HAPI.Table GET_getFadingTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	// Fading tables are reached only through DiscreteChanceNode here, so other node
            	// kinds fail the cast rather than returning null.
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
                return n.getFadingTable();
            }

            public static final Boolean GET_hasFadingTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
                return n.hasFadingTable();
            }

            /**
             * Requisite ancestors and parents are defined only for decision nodes, so the proxied
             * object must be a DiscreteDecisionNode.
             */
            public static final NodeList GET_getRequisiteAncestors(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	DiscreteDecisionNode n = (DiscreteDecisionNode)proxy.object();
                return n.getRequisiteAncestors();
            }

            public static final NodeList GET_getRequisiteParents(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	DiscreteDecisionNode n = (DiscreteDecisionNode)proxy.object();
                return n.getRequisiteParents();
            }

            public static final void POST_enterFinding(ObjectManager.Proxy proxy, Number state, Double finding) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	WebService.enterFinding(n, state, finding);
            }

            public static final void POST_generateTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                n.generateTable();
            }

            public static final Number GET_getCaseState(ObjectManager.Proxy proxy, Number c) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	return WebService.getCaseState(n, c);
            }

            public static final Double GET_getEnteredFinding(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren, WebError
            {
            	return WebService.getEnteredFinding((DiscreteNode)proxy.object(), state);
            }

            public static final Double GET_getEntropy(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
                return ((DiscreteNode)proxy.object()).getEntropy();
            }

            public static final Double GET_getMutualInformation(ObjectManager.Proxy proxy, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
                // The other node is cast through Object to DiscreteNode, so a continuous node
                // passed here fails with ClassCastException at runtime.
                return ((DiscreteNode)proxy.object()).getMutualInformation((DiscreteNode)(Object)node);
            }

            public static final Double GET_getPropagatedFinding(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getPropagatedFinding(n, state);
            }

            public static final Number GET_getSampledState(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getSampledState(n);
            }

            public static final double[] GET_getSensitivityConstants(ObjectManager.Proxy proxy, Number input) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getSensitivityConstants(n, input);
            }

            public static final double[] GET_getSensitivityConstantsByOutput(ObjectManager.Proxy proxy, Number input, Number output) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getSensitivityConstantsByOutput(n, input, output);
            }

            public static final void POST_setCaseState(ObjectManager.Proxy proxy, Number c, Number state) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                WebService.setCaseState(n, c, state);
            }

            public static final Number GET_getStateIndexFromLabel(ObjectManager.Proxy proxy, String label) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	return WebService.getStateIndexFromLabel(n, label);
            }

            public static final void POST_computeExplanationData(ObjectManager.Proxy proxy, Number x, COM.garveren.HAPI.Node Y, Number y, Number maxSubsetSize) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	// Y must be a discrete node; the cast through Object defers that check to runtime.
            	WebService.computeExplanationData(n, x, (DiscreteNode)(Object)Y, y, maxSubsetSize);
            }

            public static final void POST_computeExplanationData2(ObjectManager.Proxy proxy, Number x, Number maxSubsetSize) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                WebService.computeExplanationData2(n, x, maxSubsetSize);
            }

            public static final void POST_addToInputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
                n.addToInputs();
            }

            public static final void POST_addToOutputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
                n.addToOutputs();
            }

            public static final COM.garveren.HAPI.Node POST_createTemporalClone(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.createTemporalClone();
            }

            public static final COM.garveren.HAPI.NetworkModel GET_getHome(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.getHome();
            }

            public static final COM.garveren.HAPI.Class GET_getHomeClass(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Class result = n.getHomeClass();
            	// A null home class is turned into a WebError, so the caller gets an error instead
            	// of a null result.
            	if (result == null)
            	{
            		throw new WebError("not class node");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getInstance(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getInstance();
            	// A null instance becomes a WebError rather than a null result.
            	if (result == null)
            	{
            		throw new WebError("not output");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getMaster(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getMaster();
            	// A null master becomes a WebError rather than a null result.
            	if (result == null)
            	{
            		throw new WebError("not output");
            	}
            	return result;
            }

            public static final NodeList GET_getSource(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.getSource();
            }

            public static final COM.garveren.HAPI.Node GET_getTemporalClone(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getTemporalClone();
            	// A node without a temporal clone gets a WebError rather than a null result.
            	if (result == null)
            	{
            		throw new WebError("not temporal master");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getTemporalMaster(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getTemporalMaster();
            	// A node without a temporal master gets a WebError rather than a null result.
            	if (result == null)
            	{
            		throw new WebError("not temporal clone");
            	}
            	return result;
            }

            public static final void POST_removeFromInputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	n.removeFromInputs();
            }

            public static final void POST_removeFromOutputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	n.removeFromOutputs();
            }
        }

        /**
         * Handlers for tables. The proxied object is cast to COM.garveren.HAPI.Table, so any other
         * object type fails with ClassCastException.
         */
        public static final class Table
        {
            /**
             * Deletion goes through the proxy rather than through the wrapped table, and can fail
             * with Script.ScriptException as well as ExceptionGarveren.
             */
            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException
            {
            	proxy.delete();
            }

            public static final Number GET_getSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return WebService.getSize(t);
            }

            public static final NodeList GET_getNodes(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return t.getNodes();
            }

            public static final Double GET_getDataItem(ObjectManager.Proxy proxy, Number index) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return WebService.getDataItem(t, index);
            }

            public static final void POST_setDataItem(ObjectManager.Proxy proxy, Number index, Double value) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                WebService.setDataItem(t, index, value);
            }

            public static final void POST_setData(ObjectManager.Proxy proxy, Number startIndex, double[] data) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                // The whole array is written starting at startIndex, with data.length as the
                // count. A null array fails here with NullPointerException before the table is
                // touched.
                WebService.setData(t, data, startIndex, data.length);
            }

            public static final double[] GET_getData(ObjectManager.Proxy proxy, Number startIndex, Integer count) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	Number size = WebService.getSize(t);
            	long start = startIndex.longValue();
            	// The bound is written as start > size - count rather than start + count > size so
            	// the sum cannot overflow a long for a large start. Example: size 10, count 4
            	// accepts start 0 to 6; start 7 fails because 7 > 10 - 4. count is tested first,
            	// so a negative count never reaches the subtraction.
            	if (count < 0 || start < 0 || start > size.longValue() - count)
            	{
            		throw new IllegalArgumentException("Index out of range");
            	}
            	// Allocation comes only after the range check, so a negative count is reported as
            	// "Index out of range" and never reaches new double[]. A null count or startIndex
            	// fails earlier on unboxing.
            	double[] data = new double[count];
                WebService.getData(t, data, startIndex, count);
                return data;
            }

            public static final Double GET_getMean(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	// The node must be continuous. Passing a discrete node fails the cast before the
            	// table is queried.
            	ContinuousChanceNode n = (ContinuousChanceNode)node;
                return WebService.getMean(t, index, n);
            }

            public static final Double GET_getVariance(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	ContinuousChanceNode n = (ContinuousChanceNode)node;
                return WebService.getVariance(t, index, n);
            }

            public static final Double GET_getCovariance(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node1, COM.garveren.HAPI.Node node2) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	// Both nodes must be continuous chance nodes; either cast can fail with
            	// ClassCastException.
            	ContinuousChanceNode n1 = (ContinuousChanceNode)node1;
            	ContinuousChanceNode n2 = (ContinuousChanceNode)node2;
                return WebService.getCovariance(t, index, n1, n2);
            }

            public static final Double GET_computeProbabilityOfInterval(ObjectManager.Proxy proxy, Double x, Double y) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	return WebService.computeProbabilityOfInterval(t, x, y);
            }

            public static final void POST_reorderNodes(ObjectManager.Proxy proxy, NodeList nodes) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	t.reorderNodes(nodes);
            }

            public static final Number GET_getCGSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return WebService.getCGSize(t);
            }

            public static final void POST_setAllDataItems(ObjectManager.Proxy proxy, Double value) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                t.setAllDataItems(value);
            }
        }

        /**
         * Handlers for models. Each casts the proxied object to COM.garveren.HAPI.Model.
         */
        public static final class Model
        {
            /**
             * Like Table.POST_delete, this deletes through the proxy, so it can also raise
             * Script.ScriptException.
             */
            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException
            {
            	proxy.delete();
            }

            public static final void POST_setExpression(ObjectManager.Proxy proxy, Number index, String expression) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	// The listener must exist before the call so that it has collected the parse
            	// message when ExceptionParse is caught.
            	GarverenParseListener parseListener = new GarverenParseListener(expression);
                try
                {
                	WebService.setExpression(m, index, expression, parseListener);
                }
                catch(ExceptionParse e)
                {
                	// Only parse failures become WebError, carrying the listener's description.
                	// Any other ExceptionGarveren from setExpression propagates unchanged.
                	throw new WebError(parseListener.getErrorDescription());
                }
            }

            public static final CharSequence GET_getExpression(ObjectManager.Proxy proxy, Number index) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	Expression e = WebService.getExpression(m, index);
            	// An index with no expression yields null. Otherwise the expression text is
            	// returned encoded as a URI component, not as raw text.
            	return e == null ? null : StringEncoder.encodeURIComponent(e.expressionToString());
            }

            public static final void POST_setNumberOfSamplesPerInterval(ObjectManager.Proxy proxy, Number count) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	WebService.setNumberOfSamplesPerInterval(m, count);
            }

            public static final Number GET_getNumberOfSamplesPerInterval(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	return WebService.getNumberOfSamplesPerInterval(m);
            }

            public static final Number GET_getSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
                return WebService.getSize(m);
            }

            public static final NodeList GET_getNodes(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
                return m.getNodes();
            }
        }

        /**
         * Read-only handlers for cliques. Each returns the requested junction tree, member list or
         * neighbor list.
         */
        public static final class Clique
        {
        	public static final COM.garveren.HAPI.JunctionTree GET_getJunctionTree(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getJunctionTree();
        	}

        	public static final NodeList GET_getMembers(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getMembers();
        	}

        	public static final CliqueList GET_getNeighbors(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getNeighbors();
        	}
        }

        /**
         * Handlers for junction trees. All except POST_propagate only query propagation state or
         * structure.
         */
        public static final class JunctionTree
        {
        	public static final Boolean GET_cgEvidenceIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.cgEvidenceIsPropagated();
        	}

        	public static final Boolean GET_equilibriumIs(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.Equilibrium equilibrium) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.equilibriumIs(equilibrium);
        	}

        	public static final Boolean GET_evidenceIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceIsPropagated();
        	}

        	public static final Boolean GET_evidenceModeIs(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.EvidenceMode mode) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceModeIs(mode);
        	}

        	public static final Boolean GET_evidenceToPropagate(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceToPropagate();
        	}

        	public static final CliqueList GET_getCliques(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getCliques();
        	}

        	public static final Double GET_getConflict(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getConflict();
        	}

        	public static final COM.garveren.HAPI.Clique GET_getRoot(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getRoot();
        	}

        	public static final Number GET_getTotalCGSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return WebService.getTotalCGSize(j);
        	}

        	public long GET_getTotalSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getTotalSize();
        	}

        	public static final Boolean GET_likelihoodIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.likelihoodIsPropagated();
        	}

        	public static final Boolean GET_tablesToPropagate(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.tablesToPropagate();
        	}

        	public static final void POST_propagate(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.Equilibrium equilibrium, COM.garveren.HAPI.Domain.EvidenceMode evidenceMode) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		j.propagate(equilibrium, evidenceMode);
        	}
        }
    }
}
