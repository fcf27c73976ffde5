package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a native table of the engine library: a list of nodes and one data item per
 * configuration of them. The configuration index runs over the nodes in list order, the last
 * node fastest (index = ((s0 * d1 + s1) * d2 + s2) ...); configurations count the discrete nodes
 * only (a continuous node counts as one state and has no slot in a configuration).
 * A node's own table lists its discrete parents and then the node itself; a utility node's table,
 * the experience and the fading tables list only the discrete parents. The table of a
 * continuous chance node also holds the CG parameters (alpha, beta, gamma) per configuration.
 */
final class STable extends SObject {

    static final int NODE = 0;
    static final int EXPERIENCE = 1;
    static final int FADING = 2;
    static final int USER = 3;

    final int role;
    /** The node whose table this is (null for user tables). */
    final SNode of;
    /** Value of the items that new configurations get. */
    final double fill;

    final List<SNode> nodes = new ArrayList<>();
    /** Number of states of each node when the data was last laid out. */
    int[] dims = new int[0];
    double[] data = new double[1];

    /** CG parameters of a continuous chance node, per configuration of its discrete parents. */
    double[] alpha;
    double[] gamma;
    final LinkedHashMap<SNode, double[]> beta = new LinkedHashMap<>();

    /** CG data of other tables with continuous nodes, per configuration (filled by inference). */
    double[][] cgMean;
    double[][][] cgCovariance;

    STable(int role, SNode of, double fill, List<SNode> tableNodes) {
        this.role = role;
        this.of = of;
        this.fill = fill;
        data[0] = fill;
        if (of != null && of.kind == SNode.CONTINUOUS && role == NODE) {
            alpha = new double[] {0};
            gamma = new double[] {1};
        }
        reshape(tableNodes);
    }

    /** Forgets the table and zeroes the wrapper's peer. */
    @Override
    void dispose() {
        StandIn.zeroPeer(owner, "COM.garveren.HAPI.Table", "tablePeer");
        super.dispose();
    }

    static int dim(SNode n) {
        return n.kind == SNode.DISCRETE ? n.states.size() : 1;
    }

    int size() {
        return data.length;
    }

    static int size(List<SNode> tableNodes) {
        long s = 1;
        for (SNode n : tableNodes) {
            s *= dim(n);
            if (s > Integer.MAX_VALUE - 8) {
                throw StandIn.fail(COM.garveren.HAPI.ExceptionGarveren.ERROR_SIZE_TOO_LARGE, "Table too large");
            }
        }
        return (int) s;
    }

    /** Number of discrete nodes of the table: a configuration has a slot for each, in list order. */
    int discreteNodes() {
        int n = 0;
        for (SNode node : nodes) {
            n += node.kind == SNode.DISCRETE ? 1 : 0;
        }
        return n;
    }

    long index(long[] config) {
        if (config == null || config.length < discreteNodes()) {
            throw StandIn.usage("Configuration does not match the table");
        }
        long index = 0;
        for (int i = 0, j = 0; i < nodes.size(); i++) {
            if (nodes.get(i).kind == SNode.DISCRETE) {
                if (config[j] < 0 || config[j] >= dims[i]) {
                    throw StandIn.usage("State index out of range");
                }
                index = index * dims[i] + config[j++];
            }
        }
        return index;
    }

    void configuration(long index, long[] config) {
        if (index < 0 || index >= data.length) {
            throw StandIn.usage("Table index out of range");
        }
        if (config == null || config.length < discreteNodes()) {
            throw StandIn.usage("Configuration array too short");
        }
        for (int i = nodes.size() - 1, j = discreteNodes() - 1; i >= 0; i--) {
            if (nodes.get(i).kind == SNode.DISCRETE) {
                config[j--] = index % dims[i];
                index /= dims[i];
            }
        }
    }

    int checkIndex(long index) {
        if (index < 0 || index >= data.length) {
            throw StandIn.usage("Table index out of range");
        }
        return (int) index;
    }

    /** Lays the table out for the given nodes and their present numbers of states. */
    void reshape(List<SNode> newNodes) {
        int[][] map = new int[newNodes.size()][];
        for (int k = 0; k < map.length; k++) {
            int j = nodes.indexOf(newNodes.get(k));
            int d = dim(newNodes.get(k));
            map[k] = new int[d];
            for (int s = 0; s < d; s++) {
                map[k][s] = j >= 0 && s < dims[j] ? s : -1;
            }
        }
        remap(newNodes, map);
    }

    /**
     * Renumbers the states of a node of the table: its new state s was old state newToOld[s]
     * (the node may have a new number of states, e.g. when intervals are split).
     */
    void mapStates(SNode node, int[] newToOld) {
        int k0 = nodes.indexOf(node);
        if (k0 < 0) {
            return;
        }
        int[][] map = new int[nodes.size()][];
        for (int k = 0; k < map.length; k++) {
            if (k == k0) {
                map[k] = newToOld.clone();
            } else {
                map[k] = new int[dims[k]];
                for (int s = 0; s < dims[k]; s++) {
                    map[k][s] = s;
                }
            }
        }
        remap(new ArrayList<>(nodes), map);
    }

    /**
     * Joins states of a node: old state s becomes new state oldToNew[s]; joined items are added
     * (sum) or averaged.
     */
    void joinStates(SNode node, int newDim, int[] oldToNew, boolean sum) {
        int k0 = nodes.indexOf(node);
        if (k0 < 0) {
            return;
        }
        int[] newDims = dims.clone();
        newDims[k0] = newDim;
        data = join(data, k0, newDims, oldToNew, sum);
        if (alpha != null) {
            alpha = join(alpha, k0, newDims, oldToNew, false);
            gamma = join(gamma, k0, newDims, oldToNew, false);
            for (Map.Entry<SNode, double[]> e : beta.entrySet()) {
                e.setValue(join(e.getValue(), k0, newDims, oldToNew, false));
            }
        }
        dims = newDims;
        cgMean = null;
        cgCovariance = null;
    }

    private double[] join(double[] old, int k0, int[] newDims, int[] oldToNew, boolean sum) {
        int newSize = 1;
        for (int d : newDims) {
            newSize *= d;
        }
        double[] result = new double[newSize];
        int[] hits = new int[newSize];
        int[] config = new int[dims.length];
        for (int index = 0; index < old.length; index++) {
            int rest = index;
            for (int k = dims.length - 1; k >= 0; k--) {
                config[k] = rest % dims[k];
                rest /= dims[k];
            }
            config[k0] = oldToNew[config[k0]];
            int r = 0;
            for (int k = 0; k < dims.length; k++) {
                r = r * newDims[k] + config[k];
            }
            result[r] += old[index];
            hits[r]++;
        }
        if (!sum) {
            for (int r = 0; r < newSize; r++) {
                if (hits[r] > 1) {
                    result[r] /= hits[r];
                }
            }
        }
        return result;
    }

    /**
     * Moves every array to the new nodes: map[k][s] is the old state of new node k for its
     * state s (-1: new state, gets the fill value). Old nodes left out are averaged over.
     */
    private void remap(List<SNode> newNodes, int[][] map) {
        List<SNode> oldNodes = new ArrayList<>(nodes);
        int[] oldDims = dims;
        int[] newDims = new int[newNodes.size()];
        for (int k = 0; k < newDims.length; k++) {
            newDims[k] = map[k].length;
        }
        int newSize = size(newNodes);
        data = remap(data, fill, oldNodes, oldDims, newNodes, newDims, map, newSize);
        if (alpha != null) {
            alpha = remap(alpha, 0, oldNodes, oldDims, newNodes, newDims, map, newSize);
            gamma = remap(gamma, 1, oldNodes, oldDims, newNodes, newDims, map, newSize);
            for (Map.Entry<SNode, double[]> e : beta.entrySet()) {
                e.setValue(remap(e.getValue(), 0, oldNodes, oldDims, newNodes, newDims, map, newSize));
            }
        }
        cgMean = null;
        cgCovariance = null;
        nodes.clear();
        nodes.addAll(newNodes);
        dims = newDims;
    }

    private static double[] remap(double[] old, double fill, List<SNode> oldNodes, int[] oldDims,
            List<SNode> newNodes, int[] newDims, int[][] map, int newSize) {
        // Average over the old nodes that are left out, keeping the others in old order.
        int[] keptOld = new int[oldNodes.size()];
        int nKept = 0;
        for (int j = 0; j < oldNodes.size(); j++) {
            if (newNodes.contains(oldNodes.get(j))) {
                keptOld[nKept++] = j;
            }
        }
        int reducedSize = 1;
        for (int i = 0; i < nKept; i++) {
            reducedSize *= oldDims[keptOld[i]];
        }
        double[] reduced = new double[reducedSize];
        int[] hits = new int[reducedSize];
        int[] oldConfig = new int[oldNodes.size()];
        for (int index = 0; index < old.length; index++) {
            int rest = index;
            for (int j = oldNodes.size() - 1; j >= 0; j--) {
                oldConfig[j] = rest % oldDims[j];
                rest /= oldDims[j];
            }
            int r = 0;
            for (int i = 0; i < nKept; i++) {
                r = r * oldDims[keptOld[i]] + oldConfig[keptOld[i]];
            }
            reduced[r] += old[index];
            hits[r]++;
        }
        for (int r = 0; r < reducedSize; r++) {
            if (hits[r] > 1) {
                reduced[r] /= hits[r];
            }
        }
        int[] newPos = new int[nKept];
        for (int i = 0; i < nKept; i++) {
            newPos[i] = newNodes.indexOf(oldNodes.get(keptOld[i]));
        }
        double[] result = new double[newSize];
        int[] newConfig = new int[newNodes.size()];
        for (int index = 0; index < newSize; index++) {
            int rest = index;
            for (int k = newNodes.size() - 1; k >= 0; k--) {
                newConfig[k] = rest % newDims[k];
                rest /= newDims[k];
            }
            int r = 0;
            boolean known = true;
            for (int i = 0; i < nKept && known; i++) {
                int s = map[newPos[i]][newConfig[newPos[i]]];
                known = s >= 0;
                r = r * oldDims[keptOld[i]] + s;
            }
            result[index] = known ? reduced[r] : fill;
        }
        return result;
    }
}
