package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Stand-in for a native model of the engine library: the expressions from which a node's table
 * is generated, one per configuration of the model nodes (configuration index as in STable, last
 * node fastest; no model nodes = one expression), and the number of samples per interval used
 * for interval parents.
 */
final class SModel extends SObject {

    final SNode of;
    final List<SNode> nodes = new ArrayList<>();
    int[] dims;
    SExpr[] expressions;
    long samplesPerInterval = 25;
    /** Whether the node's table was generated from this model and not changed since. */
    boolean generated;

    SModel(SNode of, List<SNode> modelNodes) {
        this.of = of;
        nodes.addAll(modelNodes);
        dims = dims(nodes);
        expressions = new SExpr[STable.size(nodes)];
    }

    static void check(SNode of, List<SNode> modelNodes) {
        for (SNode n : modelNodes) {
            if (!of.parents.contains(n) || n.kind != SNode.DISCRETE) {
                throw StandIn.usage("Model nodes must be discrete parents of the node");
            }
        }
        if (modelNodes.size() != new java.util.HashSet<>(modelNodes).size()) {
            throw StandIn.usage("A model node is listed twice");
        }
        if (!of.hasOwnTable() && of.category != SNode.FUNCTION) {
            throw StandIn.usage("The node cannot have a model");
        }
    }

    private static int[] dims(List<SNode> l) {
        int[] d = new int[l.size()];
        for (int i = 0; i < d.length; i++) {
            d[i] = STable.dim(l.get(i));
        }
        return d;
    }

    int size() {
        return expressions.length;
    }

    /** The expression for the configuration of the model nodes that state gives; fails where there is none. */
    SExpr expression(ToIntFunction<SNode> state) {
        int index = 0;
        for (int k = 0; k < nodes.size(); k++) {
            index = index * dims[k] + state.applyAsInt(nodes.get(k));
        }
        if (expressions[index] == null) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_EXPRESSION,
                    "The model of " + of.name + " has no expression for configuration " + index);
        }
        return expressions[index];
    }

    int checkIndex(long i) {
        if (i < 0 || i >= expressions.length) {
            throw StandIn.usage("Model index out of range");
        }
        return (int) i;
    }

    void set(int i, SExpr e) {
        generated = false;
        if (expressions[i] != null && expressions[i] != e) {
            expressions[i].deleteTree();
        }
        expressions[i] = e;
        if (e != null) {
            e.held = true;
        }
    }

    /**
     * Follows changes of the node's parents and of the model nodes' states: model nodes that are
     * no longer parents leave (their first state's expressions stay), new states get none.
     */
    void resync() {
        List<SNode> keep = new ArrayList<>();
        for (SNode n : nodes) {
            if (of.parents.contains(n) && n.kind == SNode.DISCRETE && n.isAlive()) {
                keep.add(n);
            }
        }
        int[] newDims = dims(keep);
        if (keep.equals(nodes) && java.util.Arrays.equals(newDims, dims)) {
            return;
        }
        SExpr[] result = new SExpr[STable.size(keep)];
        int[] oldConfig = new int[nodes.size()];
        for (int index = 0; index < result.length; index++) {
            int rest = index;
            boolean known = true;
            java.util.Arrays.fill(oldConfig, 0);
            for (int k = keep.size() - 1; k >= 0; k--) {
                int s = rest % newDims[k];
                rest /= newDims[k];
                int j = nodes.indexOf(keep.get(k));
                known &= s < dims[j];
                oldConfig[j] = s;
            }
            if (known) {
                int old = 0;
                for (int j = 0; j < nodes.size(); j++) {
                    old = old * dims[j] + oldConfig[j];
                }
                result[index] = expressions[old] == null ? null : expressions[old].copy(null);
                if (result[index] != null) {
                    result[index].held = true;
                }
            }
        }
        for (SExpr e : expressions) {
            if (e != null) {
                e.deleteTree();
            }
        }
        nodes.clear();
        nodes.addAll(keep);
        dims = newDims;
        expressions = result;
        generated = false;
    }

    void delete() {
        for (SExpr e : expressions) {
            if (e != null) {
                e.deleteTree();
            }
        }
        if (of.model == this) {
            of.model = null;
        }
        StandIn.zeroPeer(owner, "COM.garveren.HAPI.Model", "modelPeer");
        dispose();
    }
}
