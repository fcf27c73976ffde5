package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the discrete potentials of the native engine (clique, separator, evidence and
 * conditional probability tables during inference): one non-negative number per configuration
 * of some discrete nodes, the last node fastest (as in STable), with product, quotient and
 * marginal (sum or max), and variable elimination over a set of potentials.
 */
final class SPot {

    final SNode[] vars;
    final int[] dims;
    final double[] v;

    SPot(List<SNode> vars) {
        this.vars = vars.toArray(new SNode[0]);
        dims = new int[this.vars.length];
        long size = 1;
        for (int i = 0; i < dims.length; i++) {
            dims[i] = STable.dim(this.vars[i]);
            size *= dims[i];
            if (size > 50_000_000) {
                throw StandIn.fail(COM.garveren.HAPI.ExceptionGarveren.ERROR_SIZE_TOO_LARGE,
                        "A table of the inference is too large for the stand-in");
            }
        }
        v = new double[(int) size];
        Arrays.fill(v, 1);
    }

    SPot(List<SNode> vars, double[] values) {
        this(vars);
        System.arraycopy(values, 0, v, 0, v.length);
    }

    List<SNode> varList() {
        return Arrays.asList(vars);
    }

    int indexOf(SNode n) {
        for (int i = 0; i < vars.length; i++) {
            if (vars[i] == n) {
                return i;
            }
        }
        return -1;
    }

    /** For every configuration of vars (last fastest), the index into a potential over sub. */
    static int[] map(SNode[] vars, int[] dims, SNode[] sub) {
        int size = 1;
        for (int d : dims) {
            size *= d;
        }
        int[] stride = new int[vars.length];
        int s = 1;
        for (int j = sub.length - 1; j >= 0; j--) {
            for (int i = 0; i < vars.length; i++) {
                if (vars[i] == sub[j]) {
                    stride[i] = s;
                }
            }
            s *= STable.dim(sub[j]);
        }
        int[] result = new int[size];
        int[] c = new int[vars.length];
        int index = 0;
        for (int k = 0; k < size; k++) {
            result[k] = index;
            for (int i = vars.length - 1; i >= 0; i--) {
                if (++c[i] < dims[i]) {
                    index += stride[i];
                    break;
                }
                index -= stride[i] * (dims[i] - 1);
                c[i] = 0;
            }
        }
        return result;
    }

    /** The product, over the nodes of this potential followed by the new nodes of the other. */
    SPot times(SPot o) {
        Set<SNode> all = new LinkedHashSet<>(varList());
        all.addAll(o.varList());
        SPot r = new SPot(new ArrayList<>(all));
        int[] a = map(r.vars, r.dims, vars);
        int[] b = map(r.vars, r.dims, o.vars);
        for (int i = 0; i < r.v.length; i++) {
            r.v[i] = v[a[i]] * o.v[b[i]];
        }
        return r;
    }

    /** Multiplies in a potential over some of this potential's nodes. */
    void multiplyIn(SPot o) {
        int[] b = map(vars, dims, o.vars);
        for (int i = 0; i < v.length; i++) {
            v[i] *= o.v[b[i]];
        }
    }

    /** Divides by a potential over some of this potential's nodes (0 / 0 = 0). */
    void divideIn(SPot o) {
        int[] b = map(vars, dims, o.vars);
        for (int i = 0; i < v.length; i++) {
            double d = o.v[b[i]];
            v[i] = d == 0 ? 0 : v[i] / d;
        }
    }

    /** The marginal onto the given nodes (in that order), summing or maximizing the rest. */
    SPot marginal(List<SNode> keep, boolean max) {
        SPot r = new SPot(keep);
        Arrays.fill(r.v, max ? Double.NEGATIVE_INFINITY : 0);
        int[] m = map(vars, dims, r.vars);
        for (int i = 0; i < v.length; i++) {
            if (max) {
                r.v[m[i]] = Math.max(r.v[m[i]], v[i]);
            } else {
                r.v[m[i]] += v[i];
            }
        }
        if (max) {
            for (int i = 0; i < r.v.length; i++) {
                if (r.v[i] == Double.NEGATIVE_INFINITY) {
                    r.v[i] = 0;
                }
            }
        }
        return r;
    }

    double total() {
        double s = 0;
        for (double x : v) {
            s += x;
        }
        return s;
    }

    double max() {
        double s = 0;
        for (double x : v) {
            s = Math.max(s, x);
        }
        return s;
    }

    void scale(double f) {
        for (int i = 0; i < v.length; i++) {
            v[i] *= f;
        }
    }

    SPot copy() {
        return new SPot(varList(), v);
    }

    /** An indicator (or likelihood) potential over one node. */
    static SPot over(SNode n, double[] values) {
        return new SPot(java.util.Collections.singletonList(n), values);
    }

    /**
     * Variable elimination: the product of the potentials with every node but the kept ones
     * summed (or maximized) out, over the kept nodes in the given order.
     */
    static SPot eliminate(Collection<SPot> potentials, List<SNode> keep, boolean max) {
        List<SPot> pots = new ArrayList<>(potentials);
        Set<SNode> rest = new LinkedHashSet<>();
        for (SPot p : pots) {
            rest.addAll(p.varList());
        }
        rest.removeAll(keep);
        while (!rest.isEmpty()) {
            SNode best = null;
            long bestSize = Long.MAX_VALUE;
            for (SNode x : rest) {
                Set<SNode> scope = new LinkedHashSet<>();
                for (SPot p : pots) {
                    if (p.indexOf(x) >= 0) {
                        scope.addAll(p.varList());
                    }
                }
                long size = 1;
                for (SNode n : scope) {
                    size = Math.min(size * STable.dim(n), Long.MAX_VALUE / 1024);
                }
                if (size < bestSize) {
                    best = x;
                    bestSize = size;
                }
            }
            SPot product = null;
            for (java.util.Iterator<SPot> it = pots.iterator(); it.hasNext();) {
                SPot p = it.next();
                if (p.indexOf(best) >= 0) {
                    product = product == null ? p : product.times(p);
                    it.remove();
                }
            }
            List<SNode> left = new ArrayList<>(product.varList());
            left.remove(best);
            pots.add(product.marginal(left, max));
            rest.remove(best);
        }
        SPot product = new SPot(keep);
        for (SPot p : pots) {
            product = product.times(p);
        }
        return product.marginal(keep, max);
    }
}
