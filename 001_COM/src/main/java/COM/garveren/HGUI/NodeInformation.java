/*
 * Takes a snapshot of a GUI node's settings and later writes them onto another node of the same
 * type and subtype. The constructor reads the node's subtype, states and state values, parents,
 * attributes and size attribute, and then one of three things: its model expressions, its table
 * data, or its continuous alpha, gamma and beta values. restore compares type and subtype and
 * returns without writing anything when they differ. Otherwise it copies expressions or table
 * data, then the attributes. restoreCardinality writes the states in a separate call, and
 * restoreTemporalClone swaps in a temporal clone of an old node. Names in expressions are
 * rewritten through the pairs given to setModelNodeMap, and stored parents are matched to the
 * target's parents by name or by clone naming.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class NodeInformation {

    /**
     * Used for non-discrete nodes in both the snapshot and the target, so restore's subtype
     * comparison still works for them.
     */
    private static final int NO_SUBTYPE = -1;
    private Node node;
    /**
     * Taken from the node at construction; restoreTemporalClone does nothing while this is null.
     */
    protected Node temporalMaster = null;
    private int type;
    private int subtype = NO_SUBTYPE;
    /**
     * For chance and utility nodes this follows the order of the table's own nodes, so
     * createFamilyList can replay the layout that the stored data was read in.
     */
    private LinkedList<Node> parents = null;
    protected LinkedList<Node> modelNodes = null;
    /**
     * Flat array of alternating names: entry 2i is an old name and entry 2i+1 its replacement.
     */
    private String[] modelNodeMap;
    /**
     * One string per model row, with an empty string where the row had no expression;
     * restoreExpressions skips empty rows.
     */
    private String[] expressions = null;
    /**
     * Compared against the target in restoreTable, and used to size alpha and gamma.
     */
    private long numberOfParentStates = -1;
    private int numberOfContinuousParents = -1;
    private String[] stateNames = null;
    private double[] stateValues = null;
    /**
     * For interval nodes this is one more than the state count, so stateValues also holds the
     * closing boundary. For example, an interval node with 3 states stores 4 values.
     */
    private int cardinality = -1;
    private double[] data = null;
    private double[] alpha = null;
    private double[] gamma = null;
    /**
     * Holds one entry per pair of parent configuration and continuous parent, and records each
     * parent by name.
     */
    private BetaList beta = null;
    private String[][] attributes = null;
    /**
     * Holds the HR_NodeSize attribute, which may be null; restore then leaves the size alone.
     */
    private String specialSize = null;


    public NodeInformation(Node node) throws ExceptionGarveren {
        this.node = node;
        temporalMaster = node.getGUITemporalMaster();
        type = node.type;

        if(node.isDiscrete()) {
            storeSubtype();
            storeStates();
        }

        // Must be set before storeTable runs, because storeContinuousData sizes its arrays from
        // it.
        numberOfParentStates = node.numberOfParentStates();

        if(node.isContinuousChance()) {
            numberOfContinuousParents = ((ContinuousChanceNode)node).numberOfContinuousParents();
        }

        try {
            // The table's node list includes the node itself, which the check on the next lines
            // leaves out of parents.
            if(node instanceof ChanceNode || node instanceof UtilityNode) {
                parents = new LinkedList<Node>();
                Iterator it = node.getAPINode().getTable().getNodes().iterator();
                while(it.hasNext()) {
                    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
                    Node gNode = node.panel.getNode(n);
                    if(!gNode.equals(node)) parents.add(gNode);
                }
            } else {
                parents = node.getParents();
            }

            ArrayList atts = node.getAPINode().getAttributes();
            attributes = new String[atts.size()][2];
            Iterator it = atts.iterator();
            int n=0;
            while(it.hasNext()) {
                Attribute	attribute = (Attribute)it.next();
                attributes[n][0] = attribute.getKey();
                attributes[n][1] = attribute.getValue();
                n++;
            }

            specialSize = node.getAPINode().getAttribute("HR_NodeSize");
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }

        // Instance nodes skip the table snapshot entirely.
        if(!node.isInstance()) storeTable();
    }

    private void storeSubtype() {
        subtype = ((DiscreteNode)node).getSubtype();
    }

    private void storeStates() {
        COM.garveren.HAPI.Node n = node.getAPINode();

        cardinality = ((DiscreteNode)node).getNumberOfStates();

        // Interval nodes report one more value than their state count, so the extra boundary is
        // read as well.
        if((n instanceof IntervalDCNode) || (n instanceof IntervalDDNode) || (n instanceof IntervalDFNode)) {
            cardinality++;
        }

        stateNames = ((DiscreteNode)node).getStates();

        if(node.isDiscrete()) {
            try{
                // A node that is neither numbered nor interval keeps 0.0 in every slot.
                stateValues = new double[cardinality];
                for(int i=0; i<cardinality; i++) {
                    if (n instanceof NumberedDCNode)
                    stateValues[i] = ((NumberedDCNode)n).getStateValue(i);
                    else if (n instanceof IntervalDCNode)
                        stateValues[i] = ((IntervalDCNode)n).getStateValue(i);
                    else if (n instanceof NumberedDDNode)
                        stateValues[i] = ((NumberedDDNode)n).getStateValue(i);
                    else if (n instanceof IntervalDDNode)
                        stateValues[i] = ((IntervalDDNode)n).getStateValue(i);
                    else if (n instanceof IntervalDFNode)
                        stateValues[i] = ((IntervalDFNode)n).getStateValue(i);
                    else if (n instanceof NumberedDFNode)
                        stateValues[i] = ((NumberedDFNode)n).getStateValue(i);
                }
            }
            catch (Exception e) { new GarverenGUIError(e); }
        }
    }

    /**
     * A node with a model keeps only its expressions. Otherwise discrete, decision and utility
     * nodes keep their flat table data, and continuous chance nodes keep alpha, gamma and beta.
     */
    private void storeTable() {
        if(node.isInstance()) return;

        try {
            COM.garveren.HAPI.Table t = null;

            // A FunctionNode without a model matches neither this test nor the next one, so
            // nothing is stored for it.
            if((node.isDecision() || node.isDiscreteChance() || node.isUtility() || node instanceof FunctionNode || node instanceof DiscreteFunctionNode) &&
               (node.getAPINode().getModel() != null)) {
                storeModel();
                return;
            }

            if(node.isDecision() || node.isDiscreteChance() || node.isUtility() || node instanceof DiscreteFunctionNode) {
                t = node.getAPINode().getTable();
                data = t.getData();
            }

            if(node.isContinuousChance()) storeContinuousData();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Model nodes are translated to their GUI nodes through the panel, and each expression is kept
     * as text.
     */
    private void storeModel() throws ExceptionGarveren {
        Model m = node.getAPINode().getModel();
        modelNodes = new LinkedList<Node>();

        Iterator it = m.getNodes().iterator();
        while(it.hasNext()) {
            Node gNode = node.panel.getNode((COM.garveren.HAPI.Node)it.next());
            modelNodes.add(gNode);
        }

        expressions = new String[m.getSize()];
        for(int i=0; i<expressions.length; i++) {
            Expression e = m.getExpression(i);
            expressions[i] = (e != null) ? e.expressionToString() : "";
        }
    }

    /**
     * For each parent configuration i this stores alpha[i] and gamma[i], plus one beta per
     * continuous parent. For example, 2 configurations and 3 continuous parents give 2 alphas, 2
     * gammas and 6 betas.
     */
    private void storeContinuousData() {
        ContinuousChanceNode n = (ContinuousChanceNode)node;
        COM.garveren.HAPI.ContinuousChanceNode cn = (COM.garveren.HAPI.ContinuousChanceNode)node.getAPINode();

        try {
        NodeList parents = n.getContinuousParents();
        alpha = new double[(int)numberOfParentStates];
        gamma = new double[(int)numberOfParentStates];
        beta = new BetaList();

        for(int i=0; i<numberOfParentStates; i++) {
            alpha[i] = cn.getAlpha(i);
            gamma[i] = cn.getGamma(i);

            Iterator it = parents.iterator();
            while(it.hasNext()) {
                COM.garveren.HAPI.ContinuousChanceNode pn = (COM.garveren.HAPI.ContinuousChanceNode)it.next();
                beta.add(new Beta(pn, i, cn.getBeta(pn, i)));
            }
        }
         } catch (Exception e) { new GarverenGUIError(e); }
    }

    /**
     * Supplies the name pairs that restoreExpressions passes to mapExpression.
     */
    protected void setModelNodeMap(String[] m) {
        modelNodeMap = m;
    }

    /**
     * A type or subtype mismatch returns silently, leaving the target untouched.
     */
    protected void restore(Node n) {
        int nSubtype = n.isDiscrete() ? ((DiscreteNode)n).getSubtype() : NO_SUBTYPE;

        if((n.type != type) || (nSubtype != subtype)) return;

        // The subtype is written before any table or expression data.
        if(n.isDiscrete()) restoreSubtype(n);

        try {
            COM.garveren.HAPI.Node node_n = n.getAPINode();

            if(!n.isInstance()) {
                if(n instanceof FunctionNode) {
                    // A function node only gets expressions back when it has a model and
                    // expressions were stored.
                    if(node_n.getModel() != null) {
                        if(expressions != null) restoreExpressions(n);
                    }
                } else if((n.isDecision() || n.isUtility() || (n.isDiscreteChance()) || ((n instanceof DiscreteFunctionNode) && (!(n instanceof FunctionNode)))) &&
                          (node_n.getModel() == null)) {
                    restoreTable(n);
                } else if(n.isContinuousChance()) {
                    restoreTable(n);
                } else {
                    // Nodes not caught above, including the model-based ones, get their
                    // expressions restored.
                    restoreExpressions(n);
                }
            }

            // Attributes are written after the table or expressions, and values with matching keys
            // are overwritten.
            for(int i=0; i<attributes.length; i++) {
                node_n.setAttribute(attributes[i][0], attributes[i][1]);
            }
            
            if (specialSize != null)
            	n.setSpecialSize(specialSize);
            
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_table_")+e.getMessage());
        }
    }

    /**
     * The new node's API node is replaced by a temporal clone of the old node's API node. The
     * clone keeps the new node's label and name.
     */
    protected void restoreTemporalClone(Node newN, Node oldN) {
        if (temporalMaster == null) return;
        if ((oldN == null) || (!oldN.canCreateTemporalClone())) return;

        try {
            COM.garveren.HAPI.Node node_oldN = oldN.getAPINode();
            COM.garveren.HAPI.Node temporalClone = node_oldN.createTemporalClone();
            temporalClone.setLabel(newN.getLabel());

			// The current API node is deleted before the clone is named; the GUI node and the
			// clone are then linked both ways.
			newN.getAPINode().delete();
			temporalClone.setName(newN.getName());
			newN.setAPINode(temporalClone);
			temporalClone.setGUINode(newN);
        } catch (ExceptionGarveren e) {
            // Failures here are only logged, leaving the new node as it was.
            d.log(e);
        }

    }

    /**
     * States are restored only for discrete nodes whose stored subtype is not 1.
     */
    protected void restoreCardinality(Node n) throws ExceptionGarveren {
        if(n.isDiscrete() && (subtype != 1)) {        	
            restoreStates(n);
        }
    }

    private void restoreSubtype(Node n) {
        ((DiscreteNode)n).setSubtype(subtype);
    }

    /**
     * Temporal clones keep their states unchanged.
     */
    private void restoreStates(Node n) throws ExceptionGarveren {
        if(n.isTemporalClone()) return;

        COM.garveren.HAPI.Node node_n = n.getAPINode();

        // For interval nodes the API state count is set to cardinality-1, the loop writes that
        // many values, and the closing boundary goes to index cardinality-1. For example,
        // cardinality 4 sets 3 states, writes values 0 to 2, and then writes value 3.
        int offset = 0;
        if((node_n instanceof IntervalDCNode) || (node_n instanceof IntervalDDNode) || (node_n instanceof IntervalDFNode)) {
            offset = 1;
        }

        if(n.isDiscreteChance()) {
            ((COM.garveren.HAPI.DiscreteNode)node_n).setNumberOfStates(cardinality-offset);
            for(int i=0; i<cardinality-offset; i++) {
                ((COM.garveren.HAPI.DiscreteNode)node_n).setStateLabel(i, stateNames[i]);
                if (node_n instanceof NumberedDCNode)
                ((NumberedDCNode)node_n).setStateValue(i, stateValues[i]);
                else if (node_n instanceof IntervalDCNode)
                ((IntervalDCNode)node_n).setStateValue(i, stateValues[i]);
            }
            if (node_n instanceof IntervalDCNode)
                ((IntervalDCNode)node_n).setStateValue(cardinality-1, stateValues[cardinality-1]);
        } else if(n.isDecision()) {
            ((COM.garveren.HAPI.DiscreteNode)node_n).setNumberOfStates(cardinality-offset);
            for(int i=0; i<cardinality-offset; i++) {
                ((COM.garveren.HAPI.DiscreteNode)node_n).setStateLabel(i, stateNames[i]);
                if (node_n instanceof NumberedDDNode)
                ((NumberedDDNode)node_n).setStateValue(i, stateValues[i]);
                else if (node_n instanceof IntervalDDNode)
                ((IntervalDDNode)node_n).setStateValue(i, stateValues[i]);
            }
            if (node_n instanceof IntervalDDNode)
                ((IntervalDDNode)node_n).setStateValue(cardinality-1, stateValues[cardinality-1]);
        } else if(n.isDiscreteFunction()) {
            ((COM.garveren.HAPI.DiscreteFunctionNode)node_n).setNumberOfStates(cardinality-offset);
            for(int i=0; i<cardinality-offset; i++) {
                ((COM.garveren.HAPI.DiscreteFunctionNode)node_n).setStateLabel(i, stateNames[i]);
                if (node_n instanceof NumberedDFNode)
                ((NumberedDFNode)node_n).setStateValue(i, stateValues[i]);
                else if (node_n instanceof IntervalDFNode)
                ((IntervalDFNode)node_n).setStateValue(i, stateValues[i]);
            }
            if (node_n instanceof IntervalDFNode)
                ((IntervalDFNode)node_n).setStateValue(cardinality-1, stateValues[cardinality-1]);
        }
    }

    private void restoreTable(Node n) {
        // A different number of parent configurations means the flat data no longer lines up, so
        // the node is flagged instead.
        if(numberOfParentStates != n.numberOfParentStates()) {
            n.cantCopyTable();
            return;
        }

        try {
            if(n.isDecision() || n.isDiscreteChance() || (n instanceof DiscreteFunctionNode)) {
                COM.garveren.HAPI.Table t = n.getAPINode().getTable();
                // The table is put in the stored family order first, so setData places each value
                // in the configuration it came from.
                t.reorderNodes(createFamilyList(n));
                t.setData(data);
            } else if(n.isContinuousChance()) {
                if(numberOfContinuousParents != ((ContinuousChanceNode)n).numberOfContinuousParents()) {
                    n.cantCopyTable();
                    return;
                } else {
                    restoreContinuousData((ContinuousChanceNode)n);
                }
            }

            // Utility tables get the same reorder-then-set treatment.
            if(n.isUtility()) {
                COM.garveren.HAPI.Table t = n.getAPINode().getTable();
                t.reorderNodes(createFamilyList(n));
                t.setData(data);
            }
        } catch (Exception e) { new GarverenGUIError(e); }
    }

    private void restoreExpressions(Node n) throws ExceptionGarveren {
        Model m = n.getAPINode().getModel();
        // A different row count aborts before any row is written.
        if(m.getSize() != expressions.length) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
            return;
        }

        for(int i=0; i<expressions.length; i++) {
            try {
                if(expressions[i].length() > 0) {
                    m.setExpression(i, Expression.stringToExpression(mapExpression(expressions[i], modelNodeMap), m, null));
                }
            } catch (ExceptionInvalidExpression e) {
                try {
                    m.setExpression(i, ExpressionTableModel.createValidExpression(mapExpression(expressions[i], modelNodeMap)));
                } catch (UnableToMapException ex) {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
                    return;
                }
            } catch (UnableToMapException e) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_copy_expressions"));
                return;
            }
        }
    }

    // modelNodeMap holds pairs of (old name, new name); whole-word occurrences of old names are replaced
    private String mapExpression(String s, String[] modelNodeMap) throws UnableToMapException {
        // Replaces each old name only where it stands as a whole word. For example, with pair
        // ("A","B") the text "A+AB" becomes "B+AB". The match at index 0 is replaced, but the one
        // at index 2 is followed by 'B' and kept.
        int v;

        for(int i=0; i<modelNodeMap.length/2; i++) {
            // A null text or a null old name throws UnableToMapException rather than being
            // skipped.
            if((s == null) || (modelNodeMap[2*i] == null)) throw new UnableToMapException(GarverenGUIConstants.get("str_could_not_map_")+s);
            v = s.indexOf(modelNodeMap[2*i]);

            while(v >= 0) {
                int	i0 = v;
                int i1 = v+modelNodeMap[2*i].length();

                if((i0 == 0) || isSeparator(s.charAt(i0-1))) {
                    if((i1 >= s.length()) || isSeparator(s.charAt(i1))) {
                        s = s.substring(0,i0)+modelNodeMap[2*i+1]+s.substring(i1);
                        i1 = i0+modelNodeMap[2*i+1].length();
                    }
                }

                if((s == null) || (modelNodeMap[2*i] == null)) throw new UnableToMapException(GarverenGUIConstants.get("str_could_not_map_")+s);

                // The search resumes after the replacement, so a new name that contains the old
                // one is not rescanned.
                v = s.indexOf(modelNodeMap[2*i], i1+1);
            }
        }

        return s;
    }

    /**
     * Letters, digits and '_' count as part of a name; anything else ends it.
     */
    private boolean isSeparator(char c) {
        return !Character.isLetterOrDigit(c) && (c != '_');
    }

    /**
     * Builds the order passed to reorderNodes from the stored parents mapped onto the target's
     * parents. A continuous node goes just before its first continuous parent, or last if there is
     * none. Other nodes go last, and utility nodes are not added at all. For example, parents [D1,
     * C1, C2] give [D1, self, C1, C2].
     */
    private NodeList createFamilyList(Node n) throws ExceptionGarveren {
        NodeList l = new NodeList();

        try {
            COM.garveren.HAPI.Node node_n = n.getAPINode();
            node_n.getParents();

            if(n.isContinuousChance()) {
                Iterator it = parents.iterator();
                boolean gotNode = false;
                while(it.hasNext()) {
                    Node gNode = (Node)it.next();
                    COM.garveren.HAPI.Node tn = getNode(gNode, n.getParents());
                    if(gNode.isContinuousChance() && !gotNode) {
                        gotNode = true;
                        l.add(node_n);
                    }
                    l.add(tn);
                }
                if(!gotNode) l.add(node_n);
            }
            else {
                Iterator it = parents.iterator();
                while(it.hasNext()) {
                    Node gNode = (Node)it.next();
                    l.add(getNode(gNode, n.getParents()));
                }
                if(!(n instanceof UtilityNode)) {
                    l.add(node_n);
                }
            }
        } catch (ExceptionObjectNotAlive e) { new GarverenGUIError(e); }

        return l;
    }

    /**
     * Looks for an exact name match first, then for a node whose cloneOf has that name. It reports
     * an error and returns null if neither is found.
     */
    private COM.garveren.HAPI.Node getNode(Node n, LinkedList<Node> nList) {
        Iterator it = nList.iterator();
        while(it.hasNext()) {
            Node gNode = (Node)it.next();
            if(gNode.getName().equals(n.getName())) return gNode.getAPINode();
        }

        it = nList.iterator();
        while(it.hasNext()) {
            Node gNode = (Node)it.next();
            if(gNode.cloneOf != null)
               if(gNode.cloneOf.getName().equals(n.getName())) return gNode.getAPINode();
        }
 

        new GarverenGUIError("NodeInformation.getCloneOfNode", GarverenGUIConstants.get("str_node_name_not_recognized"));
        return null;
    }

    /**
     * Looks for the same API node in the list first, then for a node that isCloneOf accepts under
     * this name. It reports an error and returns null otherwise.
     */
    private COM.garveren.HAPI.Node getNode(Node n, NodeList nl) {
        try {
            String s = n.name;
            int v = nl.indexOf(n.getAPINode());
            if(v >= 0) return nl.get(v);

            Iterator it = nl.iterator();
            while(it.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)it.next();
                if(isCloneOf(node, s)) return node;
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            return null;
        }

        new GarverenGUIError("NodeInformation.getNode", GarverenGUIConstants.get("str_node_name_not_recognized"));
        return null;
    }

    private boolean isCloneOf(COM.garveren.HAPI.Node n, COM.garveren.HAPI.Node clone) throws ExceptionGarveren {
        return isCloneOf(n, clone.getName());
    }

    /**
     * A node without a master matches if its name is the given name, or begins with it and has
     * '_' right at that length (given "C", "C_1" matches). Otherwise only the text after the last
     * '_' must match, and the part before it must be a prefix ("X_2" matches "X_T_2").
     */
    private boolean isCloneOf(COM.garveren.HAPI.Node n, String clone) throws ExceptionGarveren {
        String nName = n.getName();

        if(n.getMaster() == null) {
            return  nName.startsWith(clone) &&
                    (nName.equals(clone) || (nName.lastIndexOf('_', clone.length()) == clone.length()));
        } else {
            // A clone name without '_' yields a suffix equal to the whole name. The test below
            // then gives -1, so given "C", a node with a master never matches.
            String cloneSuffix = clone.substring(clone.lastIndexOf('_')+1);

            if(clone.lastIndexOf(cloneSuffix) - 1 < 0) return false;

            return cloneSuffix.equals(nName.substring(nName.lastIndexOf('_')+1)) &&
                   nName.startsWith(clone.substring(0, clone.lastIndexOf(cloneSuffix)-1));
        }
    }

    private void restoreContinuousData(ContinuousChanceNode n) {
        COM.garveren.HAPI.ContinuousChanceNode node_n = (COM.garveren.HAPI.ContinuousChanceNode)n.getAPINode();
        try {
            NodeList parents = n.getContinuousParents();

            // The table is reordered to the stored family order before the values are set, so
            // configuration i is the stored one.
            NodeList nl = createFamilyList(n);
            COM.garveren.HAPI.Table t = node_n.getTable();
            t.reorderNodes(nl);

            // Each beta is looked up by parent name and configuration through BetaList, which
            // yields 1 where nothing was stored.
            for(int i=0; i<numberOfParentStates; i++) {
                node_n.setAlpha(alpha[i], i);
                node_n.setGamma(gamma[i], i);

                Iterator it = parents.iterator();
                while(it.hasNext()) {
                        COM.garveren.HAPI.ContinuousChanceNode pn = (COM.garveren.HAPI.ContinuousChanceNode)it.next();
                        node_n.setBeta(beta.getValue(pn, i), pn, i);
                }
            }
        } catch (Exception e) { new GarverenGUIError(e); }
    }

    /**
     * Returns the stored parents whose API nodes are still alive, as a new list.
     */
    protected LinkedList<Node> getParents() throws ExceptionGarveren {
        LinkedList<Node> l = new LinkedList<Node>();

        Iterator it = parents.iterator();
        while(it.hasNext()) {
            Node n = (Node)it.next();
            if(n.getAPINode().isAlive()) l.add(n);
        }

        return l;
    }

    /**
     * The parent is kept by name, so the value can be matched onto a different node's parents
     * through isCloneOf.
     */
    private class Beta {
        int index;
        double value;
        String parentID;

        public Beta(COM.garveren.HAPI.ContinuousChanceNode parent, int index, double value) throws ExceptionGarveren {
            parentID = parent.getName();
            this.index = index;
            this.value = value;
        }
    }

    private class BetaList extends LinkedList<Beta> {
        /**
         * Returns the first entry whose parent name matches under isCloneOf and whose index equals
         * parentIndex, or 1 if there is none.
         */
        public double getValue(COM.garveren.HAPI.ContinuousChanceNode parent, int parentIndex) throws ExceptionGarveren {
            Iterator it = iterator();

            while(it.hasNext()) {
                Beta beta = (Beta)it.next();

                if(isCloneOf(parent, beta.parentID) && (beta.index == parentIndex)) {
                    return beta.value;
                }
            }

            return 1;
        }
    }

    /**
     * Signals that an expression could not be rewritten through the name map.
     */
    private class UnableToMapException extends Exception {
        public UnableToMapException(String s) {
            super(s);
        }
    }
}
