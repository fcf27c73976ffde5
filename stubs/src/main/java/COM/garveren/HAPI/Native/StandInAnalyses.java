package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the analyses of the native engine library, on top of StandInInference: means,
 * variances and quantiles, entropy, mutual information and link strength, tables of CG
 * distributions, d-separation, barren nodes and requisite parents, function node values,
 * simulation and random deviates, parameter sensitivity, MAP configurations, explanations,
 * compression and approximation, belief reports, convolution and total impact, and time-sliced
 * (DBN) domains with their window and predictions.
 */
final class StandInAnalyses {

    private StandInAnalyses() {
    }

    // ---- numeric discrete nodes ----

    /** The value of a state for means: the state value, or the interval midpoint (a finite bound if one is infinite). */
    static double stateValue(SNode n, int k) {
        if (n.subtype == SNode.NUMBERED) {
            return n.values[k];
        }
        double lo = n.values[k];
        double hi = n.values[k + 1];
        if (Double.isInfinite(lo) && Double.isInfinite(hi)) {
            return 0;
        }
        return Double.isInfinite(lo) ? hi : Double.isInfinite(hi) ? lo : (lo + hi) / 2;
    }

    static double[] moments(SNode n, double[] belief) {
        double mean = 0;
        double second = 0;
        for (int k = 0; k < belief.length; k++) {
            double x = stateValue(n, k);
            mean += belief[k] * x;
            second += belief[k] * x * x;
        }
        return new double[] {mean, Math.max(0, second - mean * mean)};
    }

    /** The smallest x with P(X <= x) >= p (interval nodes: interpolated within the interval). */
    static double quantile(SNode n, double p) {
        if (!(p >= 0 && p <= 1)) {
            throw StandIn.usage("The probability must be in [0, 1]");
        }
        if (StandInInference.isContinuous(n)) {
            return continuousQuantile(n, p);
        }
        n.checkNumeric();
        double[] belief = new double[n.states.size()];
        for (int k = 0; k < belief.length; k++) {
            belief[k] = StandInInference.belief(n, k);
        }
        return quantile(n, belief, p);
    }

    static double quantile(SNode n, double[] belief, double p) {
        int size = n.states.size();
        double cdf = 0;
        for (int k = 0; k < size; k++) {
            double b = belief[k];
            if (n.subtype == SNode.NUMBERED) {
                cdf += b;
                if (cdf >= p - 1e-12) {
                    return n.values[k];
                }
            } else {
                if (cdf + b >= p - 1e-12 && b > 0) {
                    double lo = n.values[k];
                    double hi = n.values[k + 1];
                    if (Double.isInfinite(lo)) {
                        return hi;
                    }
                    if (Double.isInfinite(hi)) {
                        return lo;
                    }
                    return lo + Math.max(0, Math.min(1, (p - cdf) / b)) * (hi - lo);
                }
                cdf += b;
            }
        }
        return n.subtype == SNode.NUMBERED ? n.values[size - 1] : n.values[size];
    }

    private static double continuousQuantile(SNode n, double p) {
        SInference s = StandInInference.compiled(n.home);
        StandInInference.Result r = StandInInference.result(n.home);
        StandInInference.Comp c = r.problem.comp(n);
        int i = c.pos(n);
        double[] w = StandInInference.weights(s, r, c);
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < w.length; k++) {
            double sd = Math.sqrt(c.cov[k][i][i]);
            if (w[k] > 0) {
                lo = Math.min(lo, c.mean[k][i] - 12 * sd - 1);
                hi = Math.max(hi, c.mean[k][i] + 12 * sd + 1);
            }
        }
        for (int it = 0; it < 200; it++) {
            double mid = (lo + hi) / 2;
            if (mixtureCdf(w, c, i, mid) >= p) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        return hi;
    }

    private static double mixtureCdf(double[] w, StandInInference.Comp c, int i, double x) {
        double f = 0;
        for (int k = 0; k < w.length; k++) {
            f += w[k] * normalCdf(x, c.mean[k][i], c.cov[k][i][i]);
        }
        return f;
    }

    static double normalCdf(double x, double mean, double var) {
        if (var <= 0 || Double.isInfinite(x)) {
            return x >= mean ? 1 : 0;
        }
        return StandInExpressions.normal((x - mean) / Math.sqrt(var));
    }

    // ---- entropy, mutual information, link strength ----

    static double entropy(SNode n) {
        n.checkDiscrete();
        double h = 0;
        for (int k = 0; k < n.states.size(); k++) {
            double p = StandInInference.belief(n, k);
            if (p > 0) {
                h -= p * Math.log(p);
            }
        }
        return h;
    }

    static double mutualInformation(SNode x, SNode y) {
        SInference s = StandInInference.compiled(x.home);
        StandInInference.Result r = StandInInference.result(x.home);
        if (y.home != x.home) {
            throw StandIn.usage("The nodes belong to different networks");
        }
        if (r.max()) {
            throw StandIn.usage("Mutual information needs a sum-propagation");
        }
        if (StandInInference.isContinuous(x) || StandInInference.isContinuous(y)) {
            if (StandInInference.isContinuous(x) && StandInInference.isContinuous(y)) {
                throw StandIn.usage("The mutual information of two continuous nodes is not supported");
            }
            return continuousInformation(s, r, StandInInference.isContinuous(x) ? x : y, StandInInference.isContinuous(x) ? y : x);
        }
        if (x == y) {
            return entropy(x);
        }
        SPot j = StandInInference.marginal(s, r, Arrays.asList(x, y));
        double[] px = j.marginal(Collections.singletonList(x), false).v;
        double[] py = j.marginal(Collections.singletonList(y), false).v;
        double mi = 0;
        int dy = y.states.size();
        for (int i = 0; i < j.v.length; i++) {
            double p = j.v[i];
            if (p > 0) {
                mi += p * Math.log(p / (px[i / dy] * py[i % dy]));
            }
        }
        return Math.max(0, mi);
    }

    /** I(X; Y) for continuous X and discrete Y: sum over y of P(y) times the divergence of p(x | y) from p(x). */
    private static double continuousInformation(SInference s, StandInInference.Result r, SNode x, SNode y) {
        StandInInference.Comp c = r.problem.comp(x);
        int i = c.pos(x);
        List<SNode> vars = new ArrayList<>(c.dp);
        if (!vars.contains(y)) {
            vars.add(y);
        }
        SPot j = StandInInference.marginal(s, r, vars);
        int dy = y.states.size();
        int size = STable.size(c.dp);
        double[][] w = new double[dy][size];
        double[] py = new double[dy];
        for (int k = 0; k < j.v.length; k++) {
            int[] cfg = StandInInference.configuration(vars, k);
            int yk = cfg[vars.indexOf(y)];
            int ck = 0;
            for (SNode d : c.dp) {
                ck = ck * d.states.size() + cfg[vars.indexOf(d)];
            }
            w[yk][ck] += j.v[k];
            py[yk] += j.v[k];
        }
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < size; k++) {
            double sd = Math.sqrt(c.cov[k][i][i]);
            if (sd == 0) {
                return 0;
            }
            lo = Math.min(lo, c.mean[k][i] - 10 * sd);
            hi = Math.max(hi, c.mean[k][i] + 10 * sd);
        }
        int steps = 4000;
        double h = (hi - lo) / steps;
        double mi = 0;
        for (int t = 0; t <= steps; t++) {
            double xv = lo + t * h;
            double px = 0;
            double[] pxy = new double[dy];
            for (int a = 0; a < dy; a++) {
                for (int k = 0; k < size; k++) {
                    pxy[a] += w[a][k] * gauss(xv, c.mean[k][i], c.cov[k][i][i]);
                }
                px += pxy[a];
            }
            for (int a = 0; a < dy; a++) {
                if (pxy[a] > 0 && px > 0) {
                    mi += (t == 0 || t == steps ? 0.5 : 1) * h * pxy[a] * Math.log(pxy[a] / (px * py[a]));
                }
            }
        }
        return Math.max(0, mi);
    }

    private static double gauss(double x, double mean, double var) {
        double z = x - mean;
        return Math.exp(-z * z / (2 * var)) / Math.sqrt(2 * Math.PI * var);
    }

    /** P(a | b, e) as a user table over (b, a), uniform where P(b | e) is 0. */
    static long linkStrength(SNode a, SNode b) {
        SInference s = StandInInference.compiled(a.home);
        StandInInference.Result r = StandInInference.result(a.home);
        if (a == b) {
            throw StandIn.usage("The nodes must differ");
        }
        SPot j = StandInInference.marginal(s, r, Arrays.asList(b, a));
        int da = a.states.size();
        STable t = new STable(STable.USER, null, 0, Arrays.asList(b, a));
        for (int i = 0; i < j.v.length; i += da) {
            double sum = 0;
            for (int k = 0; k < da; k++) {
                sum += j.v[i + k];
            }
            for (int k = 0; k < da; k++) {
                t.data[i + k] = sum > 0 ? j.v[i + k] / sum : 1.0 / da;
            }
        }
        return t.h;
    }

    // ---- tables of CG distributions ----

    private static int continuousPos(STable t, SNode n) {
        int pos = 0;
        for (SNode m : t.nodes) {
            if (m == n) {
                return pos;
            }
            if (!m.isDiscrete()) {
                pos++;
            }
        }
        throw StandIn.usage("The node is not a continuous node of the table");
    }

    static double tableMoment(STable t, long index, SNode x, SNode y) {
        int i = t.checkIndex(index);
        if (t.cgMean != null) {
            int a = continuousPos(t, x);
            if (y == null) {
                return t.cgMean[i][a];
            }
            return t.cgCovariance[i][a][continuousPos(t, y)];
        }
        if (t.alpha != null && t.of == x && (y == null || y == x)) {
            if (!t.beta.isEmpty()) {
                throw StandIn.usage("The distribution depends on continuous parents");
            }
            return y == null ? t.alpha[i] : t.gamma[i];
        }
        throw StandIn.usage("The table holds no distribution of the node");
    }

    /** P(lo < X <= hi) for a table with one continuous node (weights: the table items). */
    static double probabilityOfInterval(STable t, double lo, double hi) {
        SNode x = null;
        for (SNode n : t.nodes) {
            if (!n.isDiscrete()) {
                if (x != null) {
                    throw StandIn.usage("The table has more than one continuous node");
                }
                x = n;
            }
        }
        if (x == null || t.cgMean == null && t.alpha == null) {
            throw StandIn.usage("The table holds no continuous distribution");
        }
        double total = 0;
        double p = 0;
        for (int i = 0; i < t.size(); i++) {
            double w = t.cgMean != null ? t.data[i] : 1;
            double mean = tableMoment(t, i, x, null);
            double var = tableMoment(t, i, x, x);
            total += w;
            p += w * (normalCdf(hi, mean, var) - normalCdf(lo, mean, var));
        }
        return total > 0 ? p / total : 0;
    }

    /** The marginal of a table onto some of its discrete nodes (sum, or max for the max equilibrium). */
    static long tableMarginal(STable t, List<SNode> nodes, int equilibrium) {
        if (equilibrium != StandInInference.SUM && equilibrium != StandInInference.MAX) {
            throw StandIn.usage("Invalid equilibrium");
        }
        List<SNode> keep = nodes.isEmpty() ? new ArrayList<>(t.nodes) : nodes;
        for (SNode n : keep) {
            if (!t.nodes.contains(n) || !n.isDiscrete()) {
                throw StandIn.usage("The nodes must be discrete nodes of the table");
            }
        }
        SPot m = new SPot(t.nodes, t.data).marginal(keep, equilibrium == StandInInference.MAX);
        STable r = new STable(STable.USER, null, 0, keep);
        System.arraycopy(m.v, 0, r.data, 0, r.data.length);
        return r.h;
    }

    // ---- d-separation ----

    /** The nodes reachable by active trails from the sources, given hard (blocking) and soft evidence. */
    static Set<SNode> reachable(java.util.Collection<SNode> sources, java.util.Collection<SNode> hard,
            java.util.Collection<SNode> soft) {
        Set<SNode> evidence = new HashSet<>(hard);
        evidence.addAll(soft);
        Set<SNode> activating = new HashSet<>();
        for (SNode e : evidence) {
            activating.add(e);
            activating.addAll(SNode.ancestors(e));
        }
        Set<SNode> result = new LinkedHashSet<>();
        Set<List<Object>> visited = new HashSet<>();
        List<Object[]> todo = new ArrayList<>();
        for (SNode x : sources) {
            todo.add(new Object[] {x, true});
        }
        while (!todo.isEmpty()) {
            Object[] item = todo.remove(todo.size() - 1);
            SNode y = (SNode) item[0];
            boolean up = (Boolean) item[1];
            if (!visited.add(Arrays.asList(y, up))) {
                continue;
            }
            boolean blocked = hard.contains(y);
            if (!blocked) {
                result.add(y);
            }
            if (up && !blocked) {
                for (SNode p : y.parents) {
                    todo.add(new Object[] {p, true});
                }
                for (SNode c : y.children) {
                    todo.add(new Object[] {c, false});
                }
            } else if (!up) {
                if (!blocked) {
                    for (SNode c : y.children) {
                        todo.add(new Object[] {c, false});
                    }
                }
                if (activating.contains(y)) {
                    for (SNode p : y.parents) {
                        todo.add(new Object[] {p, true});
                    }
                }
            }
        }
        return result;
    }

    private static List<SNode> allNodes(SNet net) {
        List<SNode> l = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (n.category != SNode.INSTANCE && n.instance == null) {
                l.add(n);
            }
        }
        return l;
    }

    /** Nodes d-connected (or d-separated) to the sources given hard and soft evidence (the sources are d-connected; hard left out). */
    static long dConnected(SNet net, List<SNode> sources, List<SNode> hard, List<SNode> soft, boolean connected) {
        for (List<SNode> l : Arrays.asList(sources, hard, soft)) {
            for (SNode n : l) {
                if (n.home != net) {
                    throw StandIn.usage("The node belongs to another network");
                }
            }
        }
        Set<SNode> r = reachable(sources, hard, soft);
        List<SNode> result = new ArrayList<>();
        for (SNode n : allNodes(net)) {
            if (!hard.contains(n) && r.contains(n) == connected) {
                result.add(n);
            }
        }
        return StandIn.listOf(result);
    }

    /** A node without evidence whose children are all barren (utility nodes are never barren). */
    static boolean isBarren(SNode n) {
        if (n.category == SNode.UTILITY) {
            return false;
        }
        if (n.home.isDomain && StandInInference.of(n.home).entered.containsKey(n)) {
            return false;
        }
        for (SNode c : n.children) {
            if (!isBarren(c)) {
                return false;
            }
        }
        return true;
    }

    private static void checkDecision(SNode d) {
        if (d.category != SNode.DECISION) {
            throw StandIn.usage("Not a decision node");
        }
    }

    /** Parents of the decision that are d-connected to its utility descendants given its other parents. */
    static List<SNode> requisiteParents(SNode d) {
        checkDecision(d);
        List<SNode> utilities = new ArrayList<>();
        for (SNode n : SNode.descendants(d)) {
            if (n.category == SNode.UTILITY) {
                utilities.add(n);
            }
        }
        List<SNode> result = new ArrayList<>();
        for (SNode p : d.parents) {
            List<SNode> given = new ArrayList<>(d.parents);
            given.remove(p);
            given.add(d);
            Set<SNode> r = reachable(Collections.singletonList(p), given, Collections.emptyList());
            for (SNode u : utilities) {
                if (r.contains(u)) {
                    result.add(p);
                    break;
                }
            }
        }
        return result;
    }

    /** Ancestors of the decision along edges where arcs into decisions count only from requisite parents. */
    static List<SNode> requisiteAncestors(SNode d) {
        checkDecision(d);
        Set<SNode> seen = new LinkedHashSet<>();
        List<SNode> todo = new ArrayList<>(requisiteParents(d));
        while (!todo.isEmpty()) {
            SNode n = todo.remove(0);
            if (seen.add(n)) {
                todo.addAll(n.category == SNode.DECISION ? requisiteParents(n) : n.parents);
            }
        }
        List<SNode> result = new ArrayList<>();
        for (SNode n : d.home.nodes) {
            if (seen.contains(n)) {
                result.add(n);
            }
        }
        return result;
    }

    // ---- function nodes ----

    /** What a function node's expression sees: evidence, sampled or predicted values, and beliefs. */
    private static final class FunctionEnv implements StandInExpressions.Env {
        final SNet net;
        final Map<SNode, Object> sample;
        /** A predicted slice: beliefs come from its factors, no value is known. */
        final StandInInference.Problem predicted;
        int depth;

        FunctionEnv(SNet net, Map<SNode, Object> sample) {
            this(net, sample, null);
        }

        FunctionEnv(SNet net, Map<SNode, Object> sample, StandInInference.Problem predicted) {
            this.net = net;
            this.sample = sample;
            this.predicted = predicted;
        }

        private double[] belief(SNode n) {
            return posterior(predicted, Collections.singletonList(n)).v;
        }

        private SInference.Ev evidence(SNode n) {
            SInference s = StandInInference.of(net);
            return s.compiled ? s.propagated.get(n) : s.entered.get(n);
        }

        @Override
        public Object value(SNode n) {
            if (n.category == SNode.FUNCTION && n.kind == SNode.OTHER) {
                if (++depth > 1000) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_FUNCTIONAL_DEPENDENCY, "The function nodes depend on each other");
                }
                double v = functionValue(n, this);
                depth--;
                return v;
            }
            if (n.category == SNode.UTILITY) {
                if (sample != null) {
                    return sampledUtility(n);
                }
                if (predicted != null) {
                    SPot m = posterior(predicted, n.table.nodes);
                    double eu = 0;
                    for (int i = 0; i < m.v.length; i++) {
                        eu += m.v[i] * n.table.data[i];
                    }
                    return eu;
                }
                return StandInInference.expectedUtility(n);
            }
            if (predicted != null) {
                throw StandIn.usage("The value of " + n.name + " is not known in a prediction");
            }
            if (sample != null && sample.containsKey(n)) {
                Object v = sample.get(n);
                return v instanceof Integer ? StandInExpressions.stateValue(n, (Integer) v) : v;
            }
            SInference.Ev e = evidence(n);
            if (e != null && e.hasValue && !n.isDiscrete()) {
                return e.value;
            }
            if (e != null && n.isDiscrete() && e.selected() >= 0) {
                return StandInExpressions.stateValue(n, e.selected());
            }
            throw StandIn.usage("The value of " + n.name + " is not known");
        }

        @Override
        public int state(SNode n) {
            if (predicted != null) {
                throw StandIn.usage("The state of " + n.name + " is not known in a prediction");
            }
            if (sample != null && sample.get(n) instanceof Integer) {
                return (Integer) sample.get(n);
            }
            SInference.Ev e = evidence(n);
            if (e != null && n.isDiscrete() && e.selected() >= 0) {
                return e.selected();
            }
            throw StandIn.usage("The state of " + n.name + " is not known");
        }

        @Override
        public Object special(SExpr e) {
            switch (e.op) {
            case 77:
                return probability(e.args[0]);
            case 78: {
                SNode n = node(e.args[0]);
                if (predicted == null) {
                    return StandInInference.variance(n);
                }
                return StandInInference.isContinuous(n) ? momentsIn(predicted, n)[1] : moments(checked(n), belief(n))[1];
            }
            case 79: {
                SNode n = node(e.args[0]);
                double p = StandInExpressions.num(StandInExpressions.evaluate(e.args[1], this));
                if (predicted == null) {
                    return quantile(n, p);
                }
                if (StandInInference.isContinuous(n) || !(p >= 0 && p <= 1)) {
                    throw StandIn.usage("Quantiles of continuous nodes are not predicted");
                }
                return quantile(checked(n), belief(n), p);
            }
            default:
                return StandInExpressions.Env.super.special(e);
            }
        }

        private SNode checked(SNode n) {
            n.checkNumeric();
            return n;
        }

        private SNode node(SExpr e) {
            if (e.op != SExpr.NODE) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "The argument must be a node");
            }
            return e.node;
        }

        /** P(the Boolean expression holds | e), over the joint beliefs of the discrete nodes it names. */
        private double probability(SExpr b) {
            Set<SNode> used = new LinkedHashSet<>();
            collect(b, used);
            List<SNode> discrete = new ArrayList<>();
            for (SNode n : used) {
                if (n.isDiscrete() && StandInInference.inGraph(n)) {
                    discrete.add(n);
                }
            }
            SPot joint;
            if (predicted != null) {
                joint = posterior(predicted, discrete);
            } else {
                joint = StandInInference.marginal(StandInInference.compiled(net), StandInInference.result(net), discrete);
            }
            double p = 0;
            for (int i = 0; i < joint.v.length; i++) {
                int[] cfg = StandInInference.configuration(discrete, i);
                StandInExpressions.Env outer = this;
                Object v = StandInExpressions.evaluate(b, new StandInExpressions.Env() {
                    @Override
                    public Object value(SNode n) {
                        int k = discrete.indexOf(n);
                        return k >= 0 ? StandInExpressions.stateValue(n, cfg[k]) : outer.value(n);
                    }

                    @Override
                    public int state(SNode n) {
                        int k = discrete.indexOf(n);
                        return k >= 0 ? cfg[k] : outer.state(n);
                    }

                    @Override
                    public Object special(SExpr e) {
                        return outer.special(e);
                    }
                });
                if (StandInExpressions.truth(v)) {
                    p += joint.v[i];
                }
            }
            return p;
        }
    }

    private static void collect(SExpr e, Set<SNode> into) {
        if (e.op == SExpr.NODE) {
            into.add(e.node);
        }
        for (SExpr a : e.args) {
            collect(a, into);
        }
    }

    private static double functionValue(SNode f, FunctionEnv env) {
        SInference.Ev e = env.sample == null && env.predicted == null ? env.evidence(f) : null;
        if (e != null && e.hasValue) {
            return e.value;
        }
        SModel m = f.model;
        if (m == null) {
            throw StandIn.usage("The function node " + f.name + " has no model");
        }
        return StandInExpressions.num(StandInExpressions.evaluate(m.expression(env::state), env));
    }

    private static void checkFunction(SNode f) {
        if (f.category != SNode.FUNCTION || f.kind != SNode.OTHER) {
            throw StandIn.usage("Not a real-valued function node");
        }
    }

    static double value(SNode f) {
        checkFunction(f);
        return functionValue(f, new FunctionEnv(f.home, null));
    }

    // ---- simulation and random numbers ----

    static void seed(SNet net, int seed) {
        StandInInference.of(net).random = new java.util.Random(seed);
    }

    static double uniform(SNet net) {
        return StandInInference.of(net).random.nextDouble();
    }

    static double normal(SNet net, double mean, double variance) {
        if (!(variance >= 0)) {
            throw StandIn.usage("The variance must not be negative");
        }
        return mean + Math.sqrt(variance) * StandInInference.of(net).random.nextGaussian();
    }

    private static int draw(double[] w, java.util.Random random) {
        double total = 0;
        for (double x : w) {
            total += x;
        }
        double u = random.nextDouble() * total;
        int last = -1;
        for (int i = 0; i < w.length; i++) {
            if (w[i] > 0) {
                last = i;
                u -= w[i];
                if (u < 0) {
                    return i;
                }
            }
        }
        return last;
    }

    /** Draws a configuration from P(x | e): cliques from the root outwards, then the Gaussians. */
    static void simulate(SNet net) {
        SInference s = StandInInference.compiled(net);
        StandInInference.Result r = StandInInference.result(net);
        if (r.max()) {
            throw StandIn.usage("Simulation needs a sum-propagation");
        }
        Map<SNode, Object> sample = new HashMap<>();
        for (SJunctionTree t : s.trees) {
            List<SClique> todo = new ArrayList<>();
            todo.add(t.root);
            Set<SClique> done = new HashSet<>();
            while (!todo.isEmpty()) {
                SClique c = todo.remove(0);
                done.add(c);
                SPot p = r.pots.get(c);
                double[] w = new double[p.v.length];
                for (int i = 0; i < w.length; i++) {
                    int[] cfg = StandInInference.configuration(p.varList(), i);
                    boolean fits = true;
                    for (int k = 0; k < cfg.length && fits; k++) {
                        Object v = sample.get(p.vars[k]);
                        fits = v == null || (Integer) v == cfg[k];
                    }
                    w[i] = fits ? p.v[i] : 0;
                }
                int i = draw(w, s.random);
                if (i < 0) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_INCONSISTENCY_OR_UNDERFLOW, "No configuration can be drawn");
                }
                int[] cfg = StandInInference.configuration(p.varList(), i);
                for (int k = 0; k < cfg.length; k++) {
                    sample.put(p.vars[k], cfg[k]);
                }
                for (SClique nb : c.neighbors) {
                    if (!done.contains(nb)) {
                        todo.add(nb);
                    }
                }
            }
        }
        for (StandInInference.Comp c : r.problem.comps) {
            int index = 0;
            for (SNode d : c.dp) {
                index = index * d.states.size() + (Integer) sample.get(d);
            }
            double[] x = gaussianSample(c.mean[index], c.cov[index], s.random);
            for (int k = 0; k < x.length; k++) {
                sample.put(c.nodes.get(k), x[k]);
            }
        }
        s.sample = sample;
    }

    static double[] gaussianSample(double[] mean, double[][] cov, java.util.Random random) {
        int n = mean.length;
        double[][] l = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {
                double v = cov[i][j];
                for (int k = 0; k < j; k++) {
                    v -= l[i][k] * l[j][k];
                }
                if (i == j) {
                    l[i][i] = v > 1e-12 * Math.max(1, Math.abs(cov[i][i])) ? Math.sqrt(v) : 0;
                } else {
                    l[i][j] = l[j][j] > 0 ? v / l[j][j] : 0;
                }
            }
        }
        double[] z = new double[n];
        for (int i = 0; i < n; i++) {
            z[i] = random.nextGaussian();
        }
        double[] x = mean.clone();
        for (int i = 0; i < n; i++) {
            for (int k = 0; k <= i; k++) {
                x[i] += l[i][k] * z[k];
            }
        }
        return x;
    }

    private static Map<SNode, Object> sample(SNet net) {
        Map<SNode, Object> sample = StandInInference.of(net).sample;
        if (sample == null) {
            throw StandIn.usage("No configuration has been simulated");
        }
        return sample;
    }

    static long sampledState(SNode n) {
        n.checkDiscrete();
        Object v = sample(n.home).get(n);
        if (!(v instanceof Integer)) {
            throw StandIn.usage("The node has no sampled state");
        }
        return (Integer) v;
    }

    static double sampledValue(SNode n) {
        Map<SNode, Object> sample = sample(n.home);
        if (n.category == SNode.FUNCTION && n.kind == SNode.OTHER) {
            return functionValue(n, new FunctionEnv(n.home, sample));
        }
        Object v = sample.get(n);
        if (!(v instanceof Double)) {
            throw StandIn.usage("The node has no sampled value");
        }
        return (Double) v;
    }

    static double sampledUtility(SNode u) {
        if (u.category != SNode.UTILITY) {
            throw StandIn.usage("Not a utility node");
        }
        Map<SNode, Object> sample = sample(u.home);
        int index = 0;
        for (int k = 0; k < u.table.nodes.size(); k++) {
            index = index * u.table.dims[k] + (Integer) sample.get(u.table.nodes.get(k));
        }
        return u.table.data[index];
    }

    // ---- parameter sensitivity ----

    /** For each output (node = state), the tables F with P(output, e) = sum over items of theta * F. */
    private static final class Sensitivity {
        final List<SNode> nodes;
        final int[] states;
        final Map<SNode, double[]> evidence = new HashMap<>();
        final Map<SNode, double[][]> outputs = new HashMap<>();
        double pe;

        Sensitivity(List<SNode> nodes, int[] states) {
            this.nodes = nodes;
            this.states = states;
        }
    }

    static void computeSensitivity(SNet net, List<SNode> nodes, long[] states) {
        SInference s = StandInInference.compiled(net);
        StandInInference.Result r = StandInInference.result(net);
        if (r.max()) {
            throw StandIn.usage("Sensitivity analysis needs a sum-propagation");
        }
        if (nodes.isEmpty() || states == null || states.length < nodes.size()) {
            throw StandIn.usage("Give one state for every output node");
        }
        int[] st = new int[nodes.size()];
        for (int i = 0; i < st.length; i++) {
            if (nodes.get(i).home != net || !StandInInference.inGraph(nodes.get(i))) {
                throw StandIn.usage("The output nodes must be discrete nodes of the domain");
            }
            st[i] = nodes.get(i).checkState(states[i]);
        }
        Sensitivity sens = new Sensitivity(new ArrayList<>(nodes), st);
        StandInInference.Problem p = r.problem;
        sens.pe = SPot.eliminate(p.pots, Collections.emptyList(), false).total();
        for (SNode x : StandInInference.graphNodes(net)) {
            if (x.category != SNode.CHANCE || !x.isDiscrete()) {
                continue;
            }
            List<SPot> pots = p.without(p.cpt.get(x));
            sens.evidence.put(x, SPot.eliminate(pots, x.table.nodes, false).v);
            double[][] out = new double[st.length][];
            for (int o = 0; o < st.length; o++) {
                double[] ind = new double[nodes.get(o).states.size()];
                ind[st[o]] = 1;
                List<SPot> withOutput = new ArrayList<>(pots);
                withOutput.add(SPot.over(nodes.get(o), ind));
                out[o] = SPot.eliminate(withOutput, x.table.nodes, false).v;
            }
            sens.outputs.put(x, out);
        }
        s.sensitivity = sens;
    }

    private static Sensitivity sensitivity(SNet net) {
        SInference s = StandInInference.compiled(net);
        if (!(s.sensitivity instanceof Sensitivity)) {
            throw StandIn.usage("No sensitivity data has been computed");
        }
        return (Sensitivity) s.sensitivity;
    }

    /**
     * P(.) as an affine function of the given items of the node's table (the other items of
     * their columns scaled proportionally): coefficients per item, then the constant.
     */
    private static double[] affine(SNode x, double[] f, int[] items) {
        double[] theta = StandInInference.cpt(x).v;
        STable t = x.table;
        int j = t.nodes.indexOf(x);
        int stride = 1;
        for (int k = t.nodes.size() - 1; k > j; k--) {
            stride *= t.dims[k];
        }
        int dim = t.dims[j];
        double[] result = new double[items.length + 1];
        Set<Integer> columns = new HashSet<>();
        Map<Integer, List<Integer>> byColumn = new LinkedHashMap<>();
        for (int a = 0; a < items.length; a++) {
            int base = items[a] - ((items[a] / stride) % dim) * stride;
            columns.add(base);
            byColumn.computeIfAbsent(base, k -> new ArrayList<>()).add(a);
        }
        double constant = 0;
        for (int i = 0; i < f.length; i++) {
            int base = i - ((i / stride) % dim) * stride;
            if (!columns.contains(base)) {
                constant += theta[i] * f[i];
            }
        }
        for (Map.Entry<Integer, List<Integer>> e : byColumn.entrySet()) {
            int base = e.getKey();
            Set<Integer> fixed = new HashSet<>();
            for (int a : e.getValue()) {
                fixed.add(items[a]);
            }
            double rest = 0;
            int others = 0;
            for (int k = 0; k < dim; k++) {
                int i = base + k * stride;
                if (!fixed.contains(i)) {
                    rest += theta[i];
                    others++;
                }
            }
            double wsum = 0;
            for (int k = 0; k < dim; k++) {
                int i = base + k * stride;
                if (!fixed.contains(i)) {
                    double w = rest > 0 ? theta[i] / rest : 1.0 / others;
                    wsum += w * f[i];
                }
            }
            if (others == 0) {
                wsum = 0;
            }
            for (int a : e.getValue()) {
                result[a] = f[items[a]] - wsum;
            }
            constant += wsum;
        }
        result[items.length] = constant;
        return result;
    }

    /** The constants of P(output | e)(t) = (a t + b) / (c t + d), or with two items the six of (a t1 + b t2 + c) / (d t1 + e t2 + f). */
    static void sensitivityConstants(SNode x, long[] items, long output, double[] data) {
        Sensitivity sens = sensitivity(x.home);
        if (output < 0 || output >= sens.nodes.size()) {
            throw StandIn.usage("Invalid output index");
        }
        double[] fe = sens.evidence.get(x);
        if (fe == null) {
            throw StandIn.usage("The node has no parameters for sensitivity analysis");
        }
        int[] it = new int[items.length];
        for (int a = 0; a < items.length; a++) {
            it[a] = x.table.checkIndex(items[a]);
        }
        if (it.length == 2 && it[0] == it[1]) {
            throw StandIn.usage("The two parameters must differ");
        }
        if (data == null || data.length < 2 * (it.length + 1)) {
            throw StandIn.usage("The array for the constants is too short");
        }
        double[] num = affine(x, sens.outputs.get(x)[(int) output], it);
        double[] den = affine(x, fe, it);
        double scale = sens.pe > 0 ? 1 / sens.pe : 1;
        for (int a = 0; a <= it.length; a++) {
            data[a] = num[a] * scale;
            data[it.length + 1 + a] = den[a] * scale;
        }
    }

    /** The nodes with a parameter on which P(output | e) depends. */
    static long sensitivitySet(SNet net, long output) {
        Sensitivity sens = sensitivity(net);
        if (output < 0 || output >= sens.nodes.size()) {
            throw StandIn.usage("Invalid output index");
        }
        List<SNode> result = new ArrayList<>();
        double[] c = new double[4];
        for (SNode x : StandInInference.graphNodes(net)) {
            if (!sens.evidence.containsKey(x)) {
                continue;
            }
            for (int i = 0; i < x.table.size(); i++) {
                sensitivityConstants(x, new long[] {i}, output, c);
                if (Math.abs(c[0] * c[3] - c[1] * c[2]) > 1e-12) {
                    result.add(x);
                    break;
                }
            }
        }
        return StandIn.listOf(result);
    }

    // ---- MAP configurations ----

    private static final class MapResult {
        final List<int[]> configurations = new ArrayList<>();
        final List<Double> probabilities = new ArrayList<>();
    }

    static void findMAP(SNet net, List<SNode> nodes, double threshold) {
        SInference s = StandInInference.compiled(net);
        StandInInference.Result r = StandInInference.result(net);
        if (r.max()) {
            throw StandIn.usage("MAP configurations need a sum-propagation");
        }
        if (nodes.isEmpty()) {
            throw StandIn.usage("The list of nodes is empty");
        }
        if (!(threshold >= 0 && threshold <= 1)) {
            throw StandIn.usage("The probability threshold must be in [0, 1]");
        }
        SPot joint = StandInInference.marginal(s, r, nodes);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < joint.v.length; i++) {
            if (joint.v[i] > 0 && joint.v[i] >= threshold) {
                found.add(i);
            }
        }
        found.sort((a, b) -> Double.compare(joint.v[b], joint.v[a]));
        MapResult m = new MapResult();
        for (int i : found) {
            m.configurations.add(StandInInference.configuration(nodes, i));
            m.probabilities.add(joint.v[i]);
        }
        s.mapConfigurations = m;
    }

    private static MapResult map(SNet net, long n) {
        SInference s = StandInInference.compiled(net);
        if (!(s.mapConfigurations instanceof MapResult)) {
            throw StandIn.usage("No MAP configurations have been found");
        }
        MapResult m = (MapResult) s.mapConfigurations;
        if (n != -1 && (n < 0 || n >= m.configurations.size())) {
            throw StandIn.usage("Invalid MAP configuration index");
        }
        return m;
    }

    static long numberOfMAP(SNet net) {
        return map(net, -1).configurations.size();
    }

    static long[] mapConfiguration(SNet net, long n) {
        int[] c = map(net, n).configurations.get((int) n);
        long[] r = new long[c.length];
        for (int i = 0; i < c.length; i++) {
            r[i] = c[i];
        }
        return r;
    }

    static double mapProbability(SNet net, long n) {
        return map(net, n).probabilities.get((int) n);
    }

    // ---- explanations ----

    private static final class Explanations {
        final List<List<SNode>> subsets = new ArrayList<>();
        final List<Double> scores = new ArrayList<>();
    }

    /** P(h1, e_S) and P(h2, e_S) for evidence e_S; h2 is y = yState, or x not in xState. */
    private static double[] hypotheses(SInference s, Map<SNode, SInference.Ev> ev, SNode x, int xs, SNode y, int ys) {
        StandInInference.Problem p = StandInInference.problem(s, ev);
        double[] px = SPot.eliminate(p.pots, Collections.singletonList(x), false).v;
        double h2;
        if (y != null) {
            h2 = SPot.eliminate(p.pots, Collections.singletonList(y), false).v[ys];
        } else {
            h2 = 0;
            for (int k = 0; k < px.length; k++) {
                h2 += k == xs ? 0 : px[k];
            }
        }
        double scale = Math.exp(p.logScale());
        return new double[] {px[xs] * scale, h2 * scale};
    }

    /** Subsets of the propagated evidence (up to maxSize nodes) scored by the Bayes factor of h1 against h2. */
    static void computeExplanations(SNode x, long xState, SNode y, long yState, long maxSize) {
        SInference s = StandInInference.compiled(x.home);
        int xs = x.checkState(xState);
        int ys = y == null ? -1 : y.checkState(yState);
        if (y != null && y.home != x.home) {
            throw StandIn.usage("The nodes belong to different networks");
        }
        List<SNode> evidence = new ArrayList<>();
        for (SNode n : s.propagated.keySet()) {
            if (n != x && n != y) {
                evidence.add(n);
            }
        }
        double[] prior = hypotheses(s, new LinkedHashMap<>(), x, xs, y, ys);
        if (!(prior[0] > 0 && prior[1] > 0)) {
            throw StandIn.usage("The hypotheses must have positive probability");
        }
        int max = maxSize <= 0 || maxSize > evidence.size() ? evidence.size() : (int) maxSize;
        Explanations ex = new Explanations();
        List<int[]> subsets = new ArrayList<>();
        subsets(evidence.size(), max, 0, new ArrayList<>(), subsets);
        if (subsets.size() > 100000) {
            throw StandIn.fail(ExceptionGarveren.ERROR_SIZE_TOO_LARGE, "Too many subsets of the evidence");
        }
        for (int[] sub : subsets) {
            Map<SNode, SInference.Ev> ev = new LinkedHashMap<>();
            List<SNode> nodes = new ArrayList<>();
            for (int i : sub) {
                ev.put(evidence.get(i), s.propagated.get(evidence.get(i)));
                nodes.add(evidence.get(i));
            }
            double[] h;
            try {
                h = hypotheses(s, ev, x, xs, y, ys);
            } catch (StandIn.Fail e) {
                continue;
            }
            double a = h[0] / prior[0];
            double b = h[1] / prior[1];
            ex.subsets.add(nodes);
            ex.scores.add(b > 0 ? a / b : a > 0 ? Double.MAX_VALUE : 0);
        }
        Integer[] order = new Integer[ex.subsets.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> ex.scores.get(b).equals(ex.scores.get(a))
                ? ex.subsets.get(a).size() - ex.subsets.get(b).size() : Double.compare(ex.scores.get(b), ex.scores.get(a)));
        Explanations sorted = new Explanations();
        for (int i : order) {
            sorted.subsets.add(ex.subsets.get(i));
            sorted.scores.add(ex.scores.get(i));
        }
        s.explanations = sorted;
    }

    private static void subsets(int n, int max, int from, List<Integer> current, List<int[]> into) {
        if (!current.isEmpty()) {
            int[] a = new int[current.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = current.get(i);
            }
            into.add(a);
        }
        if (current.size() == max || into.size() > 100000) {
            return;
        }
        for (int i = from; i < n; i++) {
            current.add(i);
            subsets(n, max, i + 1, current, into);
            current.remove(current.size() - 1);
        }
    }

    private static Explanations explanations(SNet net, long n) {
        SInference s = StandInInference.compiled(net);
        if (!(s.explanations instanceof Explanations)) {
            throw StandIn.usage("No explanations have been computed");
        }
        Explanations e = (Explanations) s.explanations;
        if (n != -1 && (n < 0 || n >= e.subsets.size())) {
            throw StandIn.usage("Invalid explanation index");
        }
        return e;
    }

    static long numberOfExplanations(SNet net) {
        return explanations(net, -1).subsets.size();
    }

    static long explanation(SNet net, long n) {
        return StandIn.listOf(explanations(net, n).subsets.get((int) n));
    }

    static double explanationScore(SNet net, long n) {
        return explanations(net, n).scores.get((int) n);
    }

    // ---- compression, approximation, reports ----

    /** Marks the junction trees compressed; the share of clique items that are not zero. */
    static double compress(SNet net) {
        SInference s = StandInInference.compiled(net);
        StandInInference.Result r = StandInInference.prior(s);
        long total = 0;
        long kept = 0;
        for (SPot p : r.pots.values()) {
            total += p.v.length;
            for (double v : p.v) {
                kept += v > 0 ? 1 : 0;
            }
        }
        s.compressed = true;
        return total == 0 ? 1 : (double) kept / total;
    }

    /** Removes from every clique its least probable configurations of total mass at most epsilon. */
    static double approximate(SNet net, double epsilon) {
        if (!(epsilon >= 0 && epsilon < 1)) {
            throw StandIn.usage("The error bound must be in [0, 1)");
        }
        SInference s = StandInInference.compiled(net);
        s.masks = new ArrayList<>();
        s.prior = null;
        StandInInference.Result prior = StandInInference.run(s, new LinkedHashMap<>(), StandInInference.SUM, StandInInference.NORMAL);
        List<SPot> masks = new ArrayList<>();
        for (SJunctionTree t : s.trees) {
            for (SClique c : t.cliques) {
                SPot p = prior.pots.get(c);
                Integer[] order = new Integer[p.v.length];
                for (int i = 0; i < order.length; i++) {
                    order[i] = i;
                }
                Arrays.sort(order, (a, b) -> Double.compare(p.v[a], p.v[b]));
                SPot mask = new SPot(p.varList());
                double removed = 0;
                for (int i : order) {
                    if (p.v[i] > 0 && removed + p.v[i] <= epsilon) {
                        removed += p.v[i];
                        mask.v[i] = 0;
                    }
                }
                masks.add(mask);
            }
        }
        s.masks = masks;
        StandInInference.reset(s);
        s.approximationConstant = Math.exp(s.prior.logNC);
        return s.approximationConstant;
    }

    /** Appends the beliefs (or means and variances, expected utilities) to the network's log file. */
    static void reportBeliefs(SNet net, List<SNode> nodes) {
        StandInInference.result(net);
        if (net.logFile == null) {
            return;
        }
        try (PrintWriter w = new PrintWriter(new FileWriter(net.logFile, true))) {
            for (SNode n : nodes) {
                StringBuilder sb = new StringBuilder(n.name).append(':');
                if (StandInInference.inGraph(n) && n.isDiscrete()) {
                    for (int k = 0; k < n.states.size(); k++) {
                        sb.append(' ').append(n.states.get(k)).append('=').append(StandInInference.belief(n, k));
                    }
                } else if (StandInInference.isContinuous(n)) {
                    double[] mv = StandInInference.meanAndVariance(n);
                    sb.append(" mean=").append(mv[0]).append(" variance=").append(mv[1]);
                } else if (n.category == SNode.UTILITY) {
                    sb.append(" expected utility=").append(StandInInference.expectedUtility(n));
                } else {
                    continue;
                }
                w.println(sb);
            }
        } catch (IOException e) {
            throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Cannot write the log file: " + e.getMessage());
        }
    }

    // ---- convolution and total impact ----

    /** The distribution of the value of a numbered/interval node, from its beliefs. */
    private static TreeMap<Double, Double> valueDistribution(SNode n) {
        n.checkNumeric();
        TreeMap<Double, Double> d = new TreeMap<>();
        for (int k = 0; k < n.states.size(); k++) {
            double p = StandInInference.belief(n, k);
            if (p > 0) {
                d.merge(stateValue(n, k), p, Double::sum);
            }
        }
        return d;
    }

    private static TreeMap<Double, Double> add(TreeMap<Double, Double> a, TreeMap<Double, Double> b) {
        TreeMap<Double, Double> r = new TreeMap<>();
        for (Map.Entry<Double, Double> x : a.entrySet()) {
            for (Map.Entry<Double, Double> y : b.entrySet()) {
                r.merge(x.getKey() + y.getKey(), x.getValue() * y.getValue(), Double::sum);
            }
        }
        if (r.size() > 20000) {
            double lo = r.firstKey();
            double width = (r.lastKey() - lo) / 20000;
            TreeMap<Double, Double> binned = new TreeMap<>();
            Map<Integer, double[]> bins = new HashMap<>();
            for (Map.Entry<Double, Double> e : r.entrySet()) {
                double[] bin = bins.computeIfAbsent((int) Math.min(19999, (e.getKey() - lo) / width), k -> new double[2]);
                bin[0] += e.getValue();
                bin[1] += e.getValue() * e.getKey();
            }
            for (double[] bin : bins.values()) {
                binned.merge(bin[1] / bin[0], bin[0], Double::sum);
            }
            return binned;
        }
        return r;
    }

    /** The distribution of X1 + ... + XN (N from frequency, the Xi independent like severity), in the node's intervals. */
    static long convolution(SNode node, SNode frequency, SNode severity, SNode onOff) {
        if (node.subtype != SNode.INTERVAL) {
            throw StandIn.usage("The result node must be an interval node");
        }
        TreeMap<Double, Double> count = valueDistribution(frequency);
        TreeMap<Double, Double> x = valueDistribution(severity);
        double pOn = onOff == null ? 1 : StandInInference.belief(onOff, 1);
        TreeMap<Double, Double> sum = new TreeMap<>();
        TreeMap<Double, Double> partial = new TreeMap<>();
        partial.put(0.0, 1.0);
        int done = 0;
        for (Map.Entry<Double, Double> e : count.entrySet()) {
            double k = e.getKey();
            if (k < 0 || k != Math.rint(k) || k > 10000) {
                throw StandIn.usage("The frequency node must have whole non-negative state values");
            }
            while (done < k) {
                partial = add(partial, x);
                done++;
            }
            for (Map.Entry<Double, Double> p : partial.entrySet()) {
                sum.merge(p.getKey(), pOn * e.getValue() * p.getValue(), Double::sum);
            }
        }
        if (pOn < 1) {
            sum.merge(0.0, 1 - pOn, Double::sum);
        }
        STable t = new STable(STable.USER, null, 0, Collections.singletonList(node));
        for (Map.Entry<Double, Double> e : sum.entrySet()) {
            long k = node.stateIndexFromValue(e.getKey());
            if (k >= 0) {
                t.data[(int) k] += e.getValue();
            }
        }
        return t.h;
    }

    /** Samples of the total: when the switch node is on, the sum of N draws of the severity node, N drawn from the frequency node; else 0. */
    static void sampleConvolution(SNet net, SNode frequency, SNode onOff, SNode severity, double[] result) {
        for (SNode n : Arrays.asList(frequency, onOff, severity)) {
            if (n.home != net) {
                throw StandIn.usage("The node belongs to another network");
            }
        }
        frequency.checkNumeric();
        severity.checkNumeric();
        java.util.Random random = StandInInference.of(net).random;
        double[] count = new double[frequency.states.size()];
        for (int k = 0; k < count.length; k++) {
            count[k] = StandInInference.belief(frequency, k);
        }
        double[] x = new double[severity.states.size()];
        for (int k = 0; k < x.length; k++) {
            x[k] = StandInInference.belief(severity, k);
        }
        double pOn = StandInInference.belief(onOff, 1);
        for (int i = 0; i < result.length; i++) {
            double total = 0;
            if (random.nextDouble() < pOn) {
                long n = Math.round(stateValue(frequency, draw(count, random)));
                for (long j = 0; j < n; j++) {
                    total += stateValue(severity, draw(x, random));
                }
            }
            result[i] = total;
        }
    }

    // ---- time-sliced domains ----

    /** A time-sliced domain: the nodes of every slice, the window's place and the prior of its first slice. */
    static final class Window {
        final SNet cls;
        final int slices;
        long offset;
        /** Per slice, class node to domain node; slice 0 holds the temporal clones, keyed by their masters. */
        final List<Map<SNode, SNode>> slice = new ArrayList<>();
        /** The prior of slice 0 after the window moved: potentials, the nodes whose tables they replace, CG moments. */
        final List<SPot> priors = new ArrayList<>();
        final Set<SNode> replaced = new HashSet<>();
        final Map<SNode, double[]> cgPrior = new HashMap<>();
        /** Per class node, per step beyond the window: beliefs, or mean and variance; and each step's factors. */
        Map<SNode, List<double[]>> predictions;
        List<StandInInference.Problem> steps;

        Window(SNet cls, int slices) {
            this.cls = cls;
            this.slices = slices;
        }

        int sliceOf(SNode n) {
            for (int t = 0; t < slice.size(); t++) {
                if (slice.get(t).containsValue(n)) {
                    return t;
                }
            }
            return -1;
        }

        SNode classNode(SNode n) {
            for (Map<SNode, SNode> m : slice) {
                for (Map.Entry<SNode, SNode> e : m.entrySet()) {
                    if (e.getValue() == n) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }
    }

    static Window window(SInference s) {
        return s.dbn instanceof Window ? (Window) s.dbn : null;
    }

    static Window window(SNet net) {
        Window w = window(StandInInference.of(net));
        if (w == null) {
            throw StandIn.usage("Not a time-sliced domain");
        }
        return w;
    }

    /** The node sets a DBN triangulation makes complete: the first slice (its prior is a joint table). */
    static List<List<SNode>> interfaces(SInference s) {
        Window w = window(s);
        List<List<SNode>> l = new ArrayList<>();
        if (w != null) {
            List<SNode> first = new ArrayList<>();
            for (SNode n : w.slice.get(0).values()) {
                if (StandInInference.inGraph(n)) {
                    first.add(n);
                }
            }
            l.add(first);
        }
        return l;
    }

    /** A domain of the given number of time slices of a class with temporal clones (nodes named Tt.name). */
    static long createDBNDomain(Object owner, SNet cls, long slices) {
        if (!cls.isClass) {
            throw StandIn.usage("Not a class");
        }
        if (slices < 1 || slices > 10000) {
            throw StandIn.usage("Invalid number of time slices");
        }
        List<SNode> clones = new ArrayList<>();
        for (SNode n : cls.nodes) {
            if (n.temporalMaster != null) {
                clones.add(n);
            }
        }
        if (clones.isEmpty()) {
            throw StandIn.usage("The class has no temporal clones");
        }
        SNet d = StandInStructure.newDomain(owner, cls);
        Window w = new Window(cls, (int) slices);
        try {
            Map<SNode, SNode> first = new LinkedHashMap<>();
            for (SNode c : clones) {
                if (!c.parents.isEmpty()) {
                    throw StandIn.usage("A temporal clone cannot have parents");
                }
                SNode m = StandInStructure.copyNode(d, c, "T0." + c.temporalMaster.name);
                Map<SNode, SNode> map = new HashMap<>();
                map.put(c, m);
                StandInStructure.copyEdgesAndTables(c, map);
                m.source = new ArrayList<>(Collections.singletonList(c));
                first.put(c.temporalMaster, m);
            }
            w.slice.add(first);
            for (int t = 1; t <= slices; t++) {
                Map<SNode, SNode> bound = new HashMap<>();
                for (SNode c : clones) {
                    bound.put(c, w.slice.get(t - 1).get(c.temporalMaster));
                }
                Map<SNode, SNode> local = StandInStructure.expand(cls, "T" + t + ".", bound, d, new ArrayList<>());
                Map<SNode, SNode> slice = new LinkedHashMap<>();
                for (SNode k : cls.nodes) {
                    if (k.temporalMaster == null && local.containsKey(k)) {
                        slice.put(k, local.get(k));
                    }
                }
                w.slice.add(slice);
            }
        } catch (RuntimeException e) {
            d.delete();
            throw e;
        }
        StandInInference.of(d).dbn = w;
        return d.h;
    }

    static void triangulateDBN(SNet net, int method, boolean bk) {
        window(net);
        StandInInference.triangulate(net, method, !bk, bk);
    }

    static boolean isTriangulatedForBK(SNet net) {
        SInference s = StandInInference.of(net);
        return s.order != null && s.forBK;
    }

    static long windowOffset(SNet net) {
        return window(net).offset;
    }

    static void initializeWindow(SNet net) {
        Window w = window(net);
        SInference s = StandInInference.of(net);
        w.offset = 0;
        w.priors.clear();
        w.replaced.clear();
        w.cgPrior.clear();
        w.predictions = null;
        w.steps = null;
        s.entered.clear();
        if (s.compiled) {
            StandInInference.reset(s);
        }
    }

    /** Moves the window k slices on: the prior of the first slice becomes the (filtered) interface, evidence shifts. */
    static void moveWindow(SNet net, long k) {
        Window w = window(net);
        SInference s = StandInInference.compiled(net);
        if (k < 0) {
            throw StandIn.usage("The window can only move forward");
        }
        while (k > 0) {
            int step = (int) Math.min(k, w.slices);
            moveOnce(s, w, step);
            k -= step;
        }
        w.predictions = null;
        w.steps = null;
        StandInInference.reset(s);
        if (!s.entered.isEmpty()) {
            StandInInference.propagate(net, StandInInference.SUM, StandInInference.NORMAL);
        }
    }

    private static void moveOnce(SInference s, Window w, int k) {
        Map<SNode, SInference.Ev> early = new LinkedHashMap<>();
        for (Map.Entry<SNode, SInference.Ev> e : s.entered.entrySet()) {
            if (w.sliceOf(e.getKey()) <= k) {
                early.put(e.getKey(), e.getValue());
            }
        }
        StandInInference.Problem p = StandInInference.problem(s, early);
        setPrior(w, p, w.slice.get(k), s.forDBN);
        Map<SNode, SInference.Ev> shifted = new LinkedHashMap<>();
        for (Map.Entry<SNode, SInference.Ev> e : s.entered.entrySet()) {
            int t = w.sliceOf(e.getKey());
            if (t > k) {
                shifted.put(w.slice.get(t - k).get(w.classNode(e.getKey())), e.getValue());
            }
        }
        s.entered.clear();
        s.entered.putAll(shifted);
        w.offset += k;
    }

    /** The prior of slice 0 from the distribution (in p) of the masters' nodes of the given slice. */
    private static void setPrior(Window w, StandInInference.Problem p, Map<SNode, SNode> from, boolean joint) {
        List<SNode> discrete = new ArrayList<>();
        List<SNode> first = new ArrayList<>();
        Map<SNode, double[]> cg = new HashMap<>();
        for (Map.Entry<SNode, SNode> e : w.slice.get(0).entrySet()) {
            SNode source = from.get(e.getKey());
            if (source.isDiscrete()) {
                discrete.add(source);
                first.add(e.getValue());
            } else {
                cg.put(e.getValue(), momentsIn(p, source));
            }
        }
        w.priors.clear();
        if (joint && !discrete.isEmpty()) {
            w.priors.add(new SPot(first, posterior(p, discrete).v));
        } else {
            for (int i = 0; i < discrete.size(); i++) {
                w.priors.add(SPot.over(first.get(i), posterior(p, Collections.singletonList(discrete.get(i))).v));
            }
        }
        w.replaced.clear();
        w.replaced.addAll(first);
        w.cgPrior.clear();
        w.cgPrior.putAll(cg);
    }

    /** Mean and variance of a continuous node in a problem (mixture over its discrete parents). */
    private static double[] momentsIn(StandInInference.Problem p, SNode n) {
        StandInInference.Comp c = p.comp(n);
        return StandInInference.mixture(c, c.pos(n), c.dp.isEmpty() ? new double[] {1} : posterior(p, c.dp).v);
    }

    /** The distribution of the nodes in a problem (its factors eliminated and normalized). */
    private static SPot posterior(StandInInference.Problem p, List<SNode> nodes) {
        SPot m = SPot.eliminate(p.pots, nodes, false);
        m.scale(1 / m.total());
        return m;
    }

    /** Beliefs (means and variances) of the slice nodes for the given number of steps beyond the window. */
    static void computePredictions(SNet net, long steps) {
        Window w = window(net);
        SInference s = StandInInference.compiled(net);
        StandInInference.Result r = StandInInference.result(net);
        if (steps < 0) {
            throw StandIn.usage("The number of time steps must not be negative");
        }
        Window state = new Window(w.cls, w.slices);
        state.slice.addAll(w.slice);
        setPrior(state, r.problem, w.slice.get(w.slices), s.forDBN);
        Map<SNode, List<double[]>> predictions = new HashMap<>();
        List<StandInInference.Problem> problems = new ArrayList<>();
        Map<SNode, SNode> slice = w.slice.get(1);
        for (int step = 0; step < steps; step++) {
            StandInInference.Problem q = StandInInference.sliceProblem(s, state, slice.values());
            problems.add(q);
            for (Map.Entry<SNode, SNode> e : slice.entrySet()) {
                SNode n = e.getValue();
                double[] value;
                if (n.isDiscrete() && StandInInference.inGraph(n)) {
                    value = posterior(q, Collections.singletonList(n)).v;
                } else if (StandInInference.isContinuous(n)) {
                    value = momentsIn(q, n);
                } else {
                    continue;
                }
                predictions.computeIfAbsent(e.getKey(), x -> new ArrayList<>()).add(value);
            }
            setPrior(state, q, slice, s.forDBN);
        }
        w.predictions = predictions;
        w.steps = problems;
    }

    /** The value of a function node t + 1 steps beyond the window (from the beliefs its expression uses). */
    static double predictedValue(SNode f, long t) {
        checkFunction(f);
        Window w = window(f.home);
        if (w.steps == null) {
            throw StandIn.usage("No predictions have been computed");
        }
        if (t < 0 || t >= w.steps.size()) {
            throw StandIn.usage("Invalid time step");
        }
        SNode cls = w.classNode(f);
        SNode f1 = cls == null ? null : w.slice.get(1).get(cls);
        if (f1 == null) {
            throw StandIn.usage("The node has no predictions");
        }
        return functionValue(f1, new FunctionEnv(f.home, null, w.steps.get((int) t)));
    }

    private static double[] predicted(SNode n, long t) {
        Window w = window(n.home);
        if (w.predictions == null) {
            throw StandIn.usage("No predictions have been computed");
        }
        SNode cls = w.classNode(n);
        List<double[]> l = cls == null ? null : w.predictions.get(cls);
        if (l == null) {
            throw StandIn.usage("The node has no predictions");
        }
        if (t < 0 || t >= l.size()) {
            throw StandIn.usage("Invalid time step");
        }
        return l.get((int) t);
    }

    static double predictedBelief(SNode n, long k, long t) {
        int s = n.checkState(k);
        return predicted(n, t)[s];
    }

    static double predictedMoment(SNode n, long t, int which) {
        if (!StandInInference.isContinuous(n)) {
            throw StandIn.usage("Not a continuous chance node");
        }
        return predicted(n, t)[which];
    }
}
