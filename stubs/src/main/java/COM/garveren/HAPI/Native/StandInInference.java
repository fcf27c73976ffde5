/*
 * Keeps one inference state per domain, dropping the compiled form once `net.structureVersion`
 * moves past the version it was triangulated at, and discarding entered evidence that no longer
 * fits its node. Triangulation takes the moral graph and picks an elimination order, either
 * greedily by one score or as the candidate with the lowest total clique weight. From that order
 * it builds the junction forest as a maximum spanning forest of the cliques, linking cliques that
 * share more nodes first. Each propagation gathers normalized node tables, findings, masks and
 * exact Gaussian density factors into one list of factors. It places each factor in the smallest
 * clique that holds it, then runs collect and distribute with log scaling. Beliefs, conflict,
 * moments, expected utilities and policies are then read from that stored result.
 */
package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the compile and inference part of the native engine library: triangulation of
 * the moral graph (greedy methods, best greedy, or a given elimination order; continuous nodes
 * eliminated first), junction trees and cliques, evidence (findings, likelihoods, values), sum-
 * and max-propagation over the junction trees (division architecture) with conditional Gaussian
 * nodes done exactly per configuration of their discrete parents, beliefs, means and variances,
 * normalization constant, conflict, expected utilities and policies of LIMIDs (single policy
 * updating), and marginals.
 */
final class StandInInference {

    private StandInInference() {
    }

    static final int SUM = 11;
    static final int MAX = 12;
    static final int NORMAL = 20;
    static final int FAST = 21;

    // ---- state ----

    /** The inference state of a domain; a compiled form whose structure changed is dropped. */
    static SInference of(SNet net) {
        if (!net.isDomain) {
            throw StandIn.usage("Not a domain");
        }
        SInference s = net.inference instanceof SInference ? (SInference) net.inference : null;
        if (s == null) {
            s = new SInference(net);
            net.inference = s;
        }
        if (s.order != null && s.triangulatedAt != net.structureVersion) {
            uncompile(s);
        }
        Map<SNode, SInference.Ev> entered = s.entered;
        entered.keySet().removeIf(n -> !validEvidence(net, n, entered.get(n)));
        return s;
    }

    private static boolean validEvidence(SNet net, SNode n, SInference.Ev e) {
        return n.isAlive() && n.home == net
                && (e.finding == null || n.isDiscrete() && e.finding.length == n.states.size());
    }

    static SInference compiled(SNet net) {
        SInference s = of(net);
        if (!s.compiled) {
            throw StandIn.fail(ExceptionGarveren.ERROR_NOT_COMPILED, "The domain is not compiled");
        }
        return s;
    }

    static Result result(SNet net) {
        SInference s = compiled(net);
        if (s.result == null) {
            throw StandIn.fail(ExceptionGarveren.ERROR_NOT_COMPILED, "The domain has not been propagated");
        }
        return s.result;
    }

    // ---- the graph ----

    /** Nodes of the junction trees: chance, decision and discrete function nodes. */
    static boolean inGraph(SNode n) {
        return n.instance == null && n.category != SNode.INSTANCE && (n.category == SNode.CHANCE
                || n.category == SNode.DECISION || n.category == SNode.FUNCTION && n.kind == SNode.DISCRETE);
    }

    static List<SNode> graphNodes(SNet net) {
        List<SNode> l = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (inGraph(n)) {
                l.add(n);
            }
        }
        return l;
    }

    static List<SNode> nodesOf(SNet net, int category) {
        List<SNode> l = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (n.category == category && n.instance == null) {
                l.add(n);
            }
        }
        return l;
    }

    static boolean isContinuous(SNode n) {
        return n.kind == SNode.CONTINUOUS && n.category == SNode.CHANCE;
    }

    /** The moral graph: families of graph nodes and parent sets of utility nodes made complete. */
    static Map<SNode, Set<SNode>> moralGraph(SNet net, SInference s) {
        Map<SNode, Set<SNode>> g = new LinkedHashMap<>();
        for (SNode n : graphNodes(net)) {
            g.put(n, new LinkedHashSet<>());
        }
        for (SNode n : net.nodes) {
            if (inGraph(n) || n.category == SNode.UTILITY && n.instance == null) {
                List<SNode> fam = new ArrayList<>();
                for (SNode p : n.parents) {
                    if (g.containsKey(p)) {
                        fam.add(p);
                    }
                }
                if (inGraph(n)) {
                    fam.add(n);
                }
                complete(g, fam);
            }
        }
        if (s.forDBN) {
            for (List<SNode> l : StandInAnalyses.interfaces(s)) {
                complete(g, l);
            }
        }
        return g;
    }

    private static void complete(Map<SNode, Set<SNode>> g, List<SNode> l) {
        for (SNode a : l) {
            for (SNode b : l) {
                if (a != b) {
                    g.get(a).add(b);
                }
            }
        }
    }

    private static double weight(SNode n) {
        return n.isDiscrete() ? n.states.size() : 1;
    }

    private static Map<SNode, Set<SNode>> copy(Map<SNode, Set<SNode>> g) {
        Map<SNode, Set<SNode>> c = new LinkedHashMap<>();
        for (Map.Entry<SNode, Set<SNode>> e : g.entrySet()) {
            c.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        return c;
    }

    private static double score(Map<SNode, Set<SNode>> g, SNode v, int method) {
        Set<SNode> nb = g.get(v);
        switch (method) {
        case 15:
            return nb.size() + 1;
        case 16: {
            double w = weight(v);
            for (SNode n : nb) {
                w *= weight(n);
            }
            return w;
        }
        default: {
            double fill = 0;
            List<SNode> l = new ArrayList<>(nb);
            for (int i = 0; i < l.size(); i++) {
                for (int j = i + 1; j < l.size(); j++) {
                    if (!g.get(l.get(i)).contains(l.get(j))) {
                        fill += method == 17 ? 1 : weight(l.get(i)) * weight(l.get(j));
                    }
                }
            }
            return fill;
        }
        }
    }

    /** A greedy elimination order (continuous nodes first, so the triangulation is strong). */
    static List<SNode> greedy(Map<SNode, Set<SNode>> graph, int method) {
        Map<SNode, Set<SNode>> g = copy(graph);
        List<SNode> order = new ArrayList<>();
        while (!g.isEmpty()) {
            boolean continuousLeft = false;
            for (SNode n : g.keySet()) {
                continuousLeft |= !n.isDiscrete();
            }
            SNode best = null;
            double bestScore = 0;
            double bestWeight = 0;
            for (SNode n : g.keySet()) {
                if (continuousLeft && n.isDiscrete()) {
                    continue;
                }
                double sc = score(g, n, method);
                double w = score(g, n, 16);
                if (best == null || sc < bestScore || sc == bestScore && w < bestWeight) {
                    best = n;
                    bestScore = sc;
                    bestWeight = w;
                }
            }
            eliminate(g, best);
            order.add(best);
        }
        return order;
    }

    private static void eliminate(Map<SNode, Set<SNode>> g, SNode v) {
        Set<SNode> nb = g.remove(v);
        for (SNode a : nb) {
            g.get(a).remove(v);
            for (SNode b : nb) {
                if (a != b) {
                    g.get(a).add(b);
                }
            }
        }
    }

    /** The maximal cliques made by eliminating in the given order, in the order they are made. */
    static List<Set<SNode>> cliques(Map<SNode, Set<SNode>> graph, List<SNode> order) {
        Map<SNode, Set<SNode>> g = copy(graph);
        List<Set<SNode>> result = new ArrayList<>();
        for (SNode v : order) {
            Set<SNode> c = new LinkedHashSet<>();
            c.add(v);
            c.addAll(g.get(v));
            boolean maximal = true;
            for (Set<SNode> other : result) {
                maximal &= !other.containsAll(c);
            }
            if (maximal) {
                result.add(c);
            }
            eliminate(g, v);
        }
        return result;
    }

    static double totalWeight(List<Set<SNode>> cliques) {
        double total = 0;
        for (Set<SNode> c : cliques) {
            double w = 1;
            for (SNode n : c) {
                w *= weight(n);
            }
            total += w;
        }
        return total;
    }

    /** Checks an elimination order: every graph node once, continuous nodes first. */
    static List<SNode> checkOrder(Map<SNode, Set<SNode>> g, List<SNode> order) {
        if (order.size() != g.size() || !new HashSet<>(order).equals(g.keySet())) {
            throw StandIn.usage("The elimination order must list every chance, decision and discrete function node once");
        }
        boolean discreteSeen = false;
        for (SNode n : order) {
            if (n.isDiscrete()) {
                discreteSeen = true;
            } else if (discreteSeen) {
                throw StandIn.usage("The elimination order must eliminate the continuous nodes first");
            }
        }
        return order;
    }

    static void triangulate(SNet net, int method) {
        triangulate(net, method, false, false);
    }

    /** Triangulates by a method; for time-sliced domains the first slice made complete (dbn), or marked for BK. */
    static void triangulate(SNet net, int method, boolean dbn, boolean bk) {
        if (method < 15 || method > 20) {
            throw StandIn.usage("Invalid triangulation method");
        }
        SInference s = of(net);
        uncompile(s);
        s.forDBN = dbn;
        s.forBK = bk;
        setOrder(s, bestOrder(s, moralGraph(net, s), method));
    }

    static List<SNode> bestOrder(SInference s, Map<SNode, Set<SNode>> g, int method) {
        if (method >= 15 && method <= 18) {
            return greedy(g, method);
        }
        List<SNode> best = null;
        double bestWeight = 0;
        List<List<SNode>> candidates = new ArrayList<>();
        for (int m = 15; m <= 18; m++) {
            candidates.add(greedy(g, m));
        }
        if (method == 19 && s.initialTriangulation != null) {
            try {
                candidates.add(checkOrder(g, s.initialTriangulation));
            } catch (StandIn.Fail e) {
                // An initial triangulation that does not fit the graph is not a candidate.
            }
        }
        for (List<SNode> o : candidates) {
            double w = totalWeight(cliques(g, o));
            if (best == null || w < bestWeight) {
                best = o;
                bestWeight = w;
            }
        }
        return best;
    }

    static void triangulateWithOrder(SNet net, List<SNode> order) {
        SInference s = of(net);
        uncompile(s);
        setOrder(s, checkOrder(moralGraph(net, s), new ArrayList<>(order)));
    }

    private static void setOrder(SInference s, List<SNode> order) {
        s.order = order;
        s.triangulatedAt = s.net.structureVersion;
        discardTrees(s);
        buildTrees(s);
    }

    static boolean isTriangulated(SNet net) {
        return of(net).order != null;
    }

    static long eliminationOrder(SNet net) {
        SInference s = of(net);
        if (s.order == null) {
            throw StandIn.usage("The domain is not triangulated");
        }
        return StandIn.listOf(s.order);
    }

    // ---- compile ----

    static void compile(SNet net) {
        SInference s = of(net);
        if (!s.compiled) {
            compileQualitatively(net);
            compileQuantitatively(net);
        }
    }

    static void compileQualitatively(SNet net) {
        SInference s = of(net);
        if (s.compiled) {
            return;
        }
        boolean cg = false;
        boolean limid = false;
        for (SNode n : net.nodes) {
            cg |= isContinuous(n);
            limid |= n.category == SNode.DECISION || n.category == SNode.UTILITY;
        }
        if (cg && limid) {
            throw StandIn.fail(ExceptionGarveren.ERROR_CGLIMI_DS_NOT_SUPPORTED,
                    "LIMIDs with continuous nodes are not supported");
        }
        if (s.order == null) {
            setOrder(s, bestOrder(s, moralGraph(net, s), 20));
        }
        s.qualitative = true;
    }

    static void compileQuantitatively(SNet net) {
        SInference s = of(net);
        if (s.compiled) {
            return;
        }
        if (!s.qualitative) {
            throw StandIn.usage("The domain must be compiled qualitatively first");
        }
        try {
            for (SNode n : new ArrayList<>(net.nodes)) {
                if (n.model != null && !n.model.generated && n.hasOwnTable() && n.kind != SNode.CONTINUOUS
                        && n.category != SNode.DECISION) {
                    StandInExpressions.generateTable(n);
                }
            }
            s.compiled = true;
            if (!nodesOf(net, SNode.DECISION).isEmpty()) {
                resetPolicies(s);
                updatePolicies(s, new LinkedHashMap<>());
            }
            reset(s);
        } catch (RuntimeException e) {
            uncompile(s);
            throw e;
        }
    }

    /** Back to the state after compiling: nothing propagated, the evidence stays entered. */
    static void reset(SInference s) {
        s.prior = null;
        s.result = run(s, new LinkedHashMap<>(), SUM, NORMAL);
        s.prior = s.result;
        s.propagated = new LinkedHashMap<>();
        s.equilibrium = SUM;
        s.evidenceMode = NORMAL;
        s.tablesAt = s.net.tableVersion;
    }

    static void clearAnalyses(SInference s) {
        s.sample = null;
        s.sensitivity = null;
        s.mapConfigurations = null;
        s.explanations = null;
    }

    static void uncompile(SNet net) {
        uncompile(of(net));
    }

    static void uncompile(SInference s) {
        discardTrees(s);
        s.compiled = false;
        s.qualitative = false;
        s.order = null;
        s.triangulatedAt = -1;
        s.forDBN = false;
        s.forBK = false;
        s.compressed = false;
        s.masks = new ArrayList<>();
        s.approximationConstant = 1;
        s.result = null;
        s.prior = null;
        s.learning = null;
        s.propagated = new LinkedHashMap<>();
        s.equilibrium = 0;
        clearAnalyses(s);
    }

    private static void discardTrees(SInference s) {
        for (SJunctionTree t : s.trees) {
            t.discard();
        }
        s.trees.clear();
    }

    /** Junction trees: a maximum spanning tree (by separator size) of the maximal cliques. */
    private static void buildTrees(SInference s) {
        Map<SNode, Set<SNode>> g = moralGraph(s.net, s);
        List<Set<SNode>> cl = cliques(g, s.order);
        int n = cl.size();
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                Set<SNode> x = new HashSet<>(cl.get(i));
                x.retainAll(cl.get(j));
                if (!x.isEmpty()) {
                    edges.add(new int[] {i, j, x.size()});
                }
            }
        }
        edges.sort((a, b) -> b[2] != a[2] ? b[2] - a[2] : a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
        List<int[]> tree = new ArrayList<>();
        for (int[] e : edges) {
            int a = find(parent, e[0]);
            int b = find(parent, e[1]);
            if (a != b) {
                parent[a] = b;
                tree.add(e);
            }
        }
        Map<Integer, SJunctionTree> byRoot = new LinkedHashMap<>();
        SClique[] cliques = new SClique[n];
        for (int i = 0; i < n; i++) {
            int r = find(parent, i);
            SJunctionTree t = byRoot.get(r);
            if (t == null) {
                t = new SJunctionTree(s.net);
                byRoot.put(r, t);
                s.trees.add(t);
            }
            cliques[i] = new SClique(t, new ArrayList<>(cl.get(i)));
            t.cliques.add(cliques[i]);
            t.root = cliques[i];
        }
        for (int[] e : tree) {
            cliques[e[0]].neighbors.add(cliques[e[1]]);
            cliques[e[1]].neighbors.add(cliques[e[0]]);
        }
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    // ---- evidence ----

    private static SInference.Ev entered(SNode n) {
        SInference s = of(n.home);
        SInference.Ev e = s.entered.get(n);
        if (e == null) {
            e = new SInference.Ev();
            s.entered.put(n, e);
        }
        return e;
    }

    private static void checkFindingNode(SNode n) {
        if (!n.home.isDomain) {
            throw StandIn.usage("Evidence can only be entered in a domain");
        }
        if (!n.isDiscrete() || n.instance != null) {
            throw StandIn.usage("Findings can only be entered for discrete nodes");
        }
    }

    static void selectState(SNode n, long k) {
        checkFindingNode(n);
        int s = n.checkState(k);
        SInference.Ev e = entered(n);
        e.finding = new double[n.states.size()];
        e.finding[s] = 1;
        e.hasValue = false;
    }

    static void enterFinding(SNode n, long k, double value) {
        checkFindingNode(n);
        int s = n.checkState(k);
        if (!(value >= 0) || Double.isInfinite(value)) {
            throw StandIn.usage("A finding must be a non-negative number");
        }
        SInference.Ev e = entered(n);
        if (e.finding == null) {
            e.finding = new double[n.states.size()];
            Arrays.fill(e.finding, 1);
        }
        e.finding[s] = value;
        e.hasValue = false;
        if (e.selected() < 0 && allOnes(e.finding)) {
            of(n.home).entered.remove(n);
        }
    }

    private static boolean allOnes(double[] f) {
        for (double x : f) {
            if (x != 1) {
                return false;
            }
        }
        return f.length > 1;
    }

    static void enterValue(SNode n, double value) {
        if (!n.home.isDomain) {
            throw StandIn.usage("Evidence can only be entered in a domain");
        }
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw StandIn.usage("The value must be a finite number");
        }
        if (isContinuous(n) || n.category == SNode.FUNCTION && n.kind == SNode.OTHER) {
            SInference.Ev e = entered(n);
            e.hasValue = true;
            e.value = value;
        } else if (n.isDiscrete() && n.instance == null) {
            long s = n.stateIndexFromValue(value);
            if (s < 0) {
                throw StandIn.usage("No state of " + n.name + " holds the value " + value);
            }
            selectState(n, s);
            SInference.Ev e = entered(n);
            e.hasValue = true;
            e.value = value;
        } else {
            throw StandIn.usage("Values can only be entered for continuous, numeric and function nodes");
        }
    }

    static void retractFindings(SNode n) {
        of(n.home).entered.remove(n);
    }

    static void retractFindings(SNet net) {
        of(net).entered.clear();
    }

    private static SInference.Ev propagatedEv(SNode n) {
        SInference s = of(n.home);
        return s.compiled ? s.propagated.get(n) : null;
    }

    static boolean evidenceIsEntered(SNode n) {
        return n.home.isDomain && of(n.home).entered.containsKey(n);
    }

    static boolean evidenceIsPropagated(SNode n) {
        return n.home.isDomain && propagatedEv(n) != null;
    }

    static boolean evidenceToPropagate(SNode n) {
        if (!n.home.isDomain) {
            return false;
        }
        SInference.Ev a = of(n.home).entered.get(n);
        SInference.Ev b = propagatedEv(n);
        return a == null ? b != null : !a.same(b);
    }

    static boolean likelihoodIsEntered(SNode n) {
        SInference.Ev e = n.home.isDomain ? of(n.home).entered.get(n) : null;
        return e != null && e.isLikelihood();
    }

    static boolean likelihoodIsPropagated(SNode n) {
        SInference.Ev e = n.home.isDomain ? propagatedEv(n) : null;
        return e != null && e.isLikelihood();
    }

    static double enteredFinding(SNode n, long k, boolean propagated) {
        checkFindingNode(n);
        int s = n.checkState(k);
        SInference.Ev e = propagated ? propagatedEv(n) : of(n.home).entered.get(n);
        return e == null || e.finding == null ? 1 : e.finding[s];
    }

    static long selectedState(SNode n, boolean propagated) {
        checkFindingNode(n);
        SInference.Ev e = propagated ? propagatedEv(n) : of(n.home).entered.get(n);
        return e == null ? -1 : e.selected();
    }

    static double enteredValue(SNode n, boolean propagated) {
        if (!n.home.isDomain) {
            throw StandIn.usage("Evidence can only be entered in a domain");
        }
        SInference.Ev e = propagated ? propagatedEv(n) : of(n.home).entered.get(n);
        if (e != null && e.hasValue) {
            return e.value;
        }
        if (e != null && n.isDiscrete() && e.selected() >= 0
                && (n.subtype == SNode.NUMBERED || n.subtype == SNode.INTERVAL)) {
            return StandInExpressions.num(StandInExpressions.stateValue(n, e.selected()));
        }
        throw StandIn.usage("No value has been " + (propagated ? "propagated" : "entered") + " for " + n.name);
    }

    static boolean evidenceToPropagate(SNet net) {
        SInference s = of(net);
        return !sameEvidence(s.entered, s.propagated);
    }

    static boolean evidenceIsPropagated(SNet net) {
        SInference s = of(net);
        return s.compiled && !s.propagated.isEmpty();
    }

    static boolean likelihoodIsPropagated(SNet net) {
        SInference s = of(net);
        for (SInference.Ev e : s.propagated.values()) {
            if (e.isLikelihood()) {
                return true;
            }
        }
        return false;
    }

    static boolean cgEvidenceIsPropagated(SNet net) {
        SInference s = of(net);
        for (Map.Entry<SNode, SInference.Ev> e : s.propagated.entrySet()) {
            if (isContinuous(e.getKey()) && e.getValue().hasValue) {
                return true;
            }
        }
        return false;
    }

    static boolean equilibriumIs(SNet net, int equilibrium) {
        SInference s = of(net);
        return s.compiled && s.equilibrium == equilibrium;
    }

    static boolean evidenceModeIs(SNet net, int mode) {
        SInference s = of(net);
        return s.compiled && s.evidenceMode == mode;
    }

    static boolean tablesToPropagate(SNet net) {
        SInference s = of(net);
        return s.compiled && s.tablesAt != net.tableVersion;
    }

    // ---- the factors of a propagation ----

    /** A continuous part: connected continuous nodes and the discrete parents they share. */
    static final class Comp {
        final List<SNode> nodes = new ArrayList<>();
        final List<SNode> dp = new ArrayList<>();
        /** Per configuration of dp: the (posterior) means and covariances, and log p(values | dp). */
        double[][] mean;
        double[][][] cov;
        double[] logDensity;
        boolean observed;

        int pos(SNode n) {
            return nodes.indexOf(n);
        }
    }

    /** The potentials whose product is P(x, e) (up to exp(logScale)) and the continuous parts. */
    static final class Problem {
        final List<SPot> pots = new ArrayList<>();
        final List<Double> scales = new ArrayList<>();
        final List<SNode> anchors = new ArrayList<>();
        final Map<SNode, SPot> cpt = new HashMap<>();
        final Map<SNode, SPot> finding = new HashMap<>();
        final List<Comp> comps = new ArrayList<>();
        final Map<SNode, SInference.Ev> evidence;

        Problem(Map<SNode, SInference.Ev> evidence) {
            this.evidence = evidence;
        }

        void add(SPot p, double scale, SNode anchor) {
            pots.add(p);
            scales.add(scale);
            anchors.add(anchor);
        }

        double logScale() {
            double s = 0;
            for (double d : scales) {
                s += d;
            }
            return s;
        }

        /** The potentials without those given. */
        List<SPot> without(SPot... leave) {
            List<SPot> l = new ArrayList<>(pots);
            for (SPot p : leave) {
                if (p != null) {
                    l.remove(p);
                }
            }
            return l;
        }

        Comp comp(SNode n) {
            for (Comp c : comps) {
                if (c.nodes.contains(n)) {
                    return c;
                }
            }
            throw StandIn.usage("Not a continuous chance node of the domain");
        }
    }

    /** The node's table as a conditional distribution (columns normalized; zero columns uniform). */
    static SPot cpt(SNode n) {
        for (double x : n.table.data) {
            if (!(x >= 0) || Double.isInfinite(x)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_PROBABILITY_POTENTIAL,
                        "The table of " + n.name + " holds an invalid probability: " + x);
            }
        }
        return new SPot(n.table.nodes, StandInLearning.normalized(n, n.table.data));
    }

    static Problem problem(SInference s, Map<SNode, SInference.Ev> ev) {
        Problem p = new Problem(ev);
        StandInAnalyses.Window w = StandInAnalyses.window(s);
        for (SNode n : graphNodes(s.net)) {
            if (n.isDiscrete()) {
                SPot c = w != null && w.replaced.contains(n) ? new SPot(Collections.singletonList(n)) : cpt(n);
                p.add(c, 0, n);
                p.cpt.put(n, c);
            }
        }
        if (w != null) {
            for (SPot prior : w.priors) {
                p.add(prior, 0, prior.vars[0]);
            }
        }
        for (Map.Entry<SNode, SInference.Ev> e : ev.entrySet()) {
            SNode n = e.getKey();
            if (n.isDiscrete() && inGraph(n) && e.getValue().finding != null) {
                SPot f = SPot.over(n, e.getValue().finding);
                p.add(f, 0, n);
                p.finding.put(n, f);
            }
        }
        for (SPot m : s.masks) {
            p.add(m, 0, m.vars.length > 0 ? m.vars[0] : null);
        }
        components(s.net.nodes, p, ev, w == null ? Collections.emptyMap() : w.cgPrior);
        return p;
    }

    /** The factors of one slice of a time-sliced domain with slice 0 given by the window's prior. */
    static Problem sliceProblem(SInference s, StandInAnalyses.Window w, java.util.Collection<SNode> slice) {
        Problem p = new Problem(new LinkedHashMap<>());
        List<SNode> nodes = new ArrayList<>();
        for (SNode n : s.net.nodes) {
            if (slice.contains(n) || w.slice.get(0).containsValue(n)) {
                nodes.add(n);
            }
        }
        for (SNode n : nodes) {
            if (n.isDiscrete() && inGraph(n)) {
                p.add(w.replaced.contains(n) ? new SPot(Collections.singletonList(n)) : cpt(n), 0, n);
            }
        }
        for (SPot prior : w.priors) {
            p.add(prior, 0, prior.vars[0]);
        }
        components(nodes, p, p.evidence, w.cgPrior);
        return p;
    }

    /** The continuous parts, their Gaussians per discrete configuration, and their density factors. */
    private static void components(List<SNode> netNodes, Problem p, Map<SNode, SInference.Ev> ev,
            Map<SNode, double[]> cgPrior) {
        List<SNode> cont = new ArrayList<>();
        for (SNode n : netNodes) {
            if (isContinuous(n) && n.instance == null) {
                cont.add(n);
            }
        }
        Map<SNode, Integer> group = new IdentityHashMap<>();
        for (int i = 0; i < cont.size(); i++) {
            group.put(cont.get(i), i);
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (SNode n : cont) {
                for (SNode q : n.parents) {
                    if (group.containsKey(q) && !group.get(q).equals(group.get(n))) {
                        int a = Math.min(group.get(q), group.get(n));
                        group.put(q, a);
                        group.put(n, a);
                        changed = true;
                    }
                }
            }
        }
        Map<Integer, Comp> comps = new LinkedHashMap<>();
        for (SNode n : topological(cont)) {
            Comp c = comps.computeIfAbsent(group.get(n), k -> new Comp());
            c.nodes.add(n);
        }
        for (Comp c : comps.values()) {
            Set<SNode> dp = new LinkedHashSet<>();
            for (SNode n : netNodes) {
                if (c.nodes.contains(n) && !cgPrior.containsKey(n)) {
                    dp.addAll(n.discreteParents());
                }
            }
            for (SNode n : netNodes) {
                if (dp.contains(n)) {
                    c.dp.add(n);
                }
            }
            gaussians(c, ev, cgPrior);
            p.comps.add(c);
            if (c.observed) {
                double max = Double.NEGATIVE_INFINITY;
                for (double d : c.logDensity) {
                    max = Math.max(max, d);
                }
                if (max == Double.NEGATIVE_INFINITY) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_INCONSISTENCY_OR_UNDERFLOW,
                            "The evidence on the continuous nodes has zero density");
                }
                double[] f = new double[c.logDensity.length];
                for (int i = 0; i < f.length; i++) {
                    f[i] = Math.exp(c.logDensity[i] - max);
                }
                p.add(new SPot(c.dp, f), max, c.dp.isEmpty() ? c.nodes.get(0) : c.dp.get(0));
            }
        }
    }

    /** Nodes in an order where parents come before children. */
    static List<SNode> topological(List<SNode> nodes) {
        List<SNode> result = new ArrayList<>();
        Set<SNode> done = new HashSet<>();
        while (result.size() < nodes.size()) {
            for (SNode n : nodes) {
                if (!done.contains(n)) {
                    boolean ready = true;
                    for (SNode q : n.parents) {
                        ready &= !nodes.contains(q) || done.contains(q);
                    }
                    if (ready) {
                        done.add(n);
                        result.add(n);
                    }
                }
            }
        }
        return result;
    }

    /** Index of a node's table item for a configuration of the given discrete nodes. */
    static int tableIndex(STable t, List<SNode> nodes, int[] states) {
        int index = 0;
        for (int k = 0; k < t.nodes.size(); k++) {
            int i = nodes.indexOf(t.nodes.get(k));
            index = index * t.dims[k] + (i >= 0 ? states[i] : 0);
        }
        return index;
    }

    static int[] configuration(List<SNode> nodes, int index) {
        int[] c = new int[nodes.size()];
        for (int k = nodes.size() - 1; k >= 0; k--) {
            int d = STable.dim(nodes.get(k));
            c[k] = index % d;
            index /= d;
        }
        return c;
    }

    /** The joint Gaussian of the part for every configuration of its discrete parents, given the values. */
    private static void gaussians(Comp c, Map<SNode, SInference.Ev> ev, Map<SNode, double[]> cgPrior) {
        int size = STable.size(c.dp);
        int m = c.nodes.size();
        c.mean = new double[size][];
        c.cov = new double[size][][];
        c.logDensity = new double[size];
        List<Integer> obs = new ArrayList<>();
        double[] y = new double[m];
        for (int i = 0; i < m; i++) {
            SInference.Ev e = ev.get(c.nodes.get(i));
            if (e != null && e.hasValue) {
                obs.add(i);
                y[i] = e.value;
            }
        }
        c.observed = !obs.isEmpty();
        for (int cfg = 0; cfg < size; cfg++) {
            int[] states = configuration(c.dp, cfg);
            double[] mu = new double[m];
            double[][] sigma = new double[m][m];
            for (int i = 0; i < m; i++) {
                SNode n = c.nodes.get(i);
                STable t = n.table;
                int index = tableIndex(t, c.dp, states);
                double[] prior = cgPrior.get(n);
                double alpha = prior != null ? prior[0] : t.alpha[index];
                double gamma = prior != null ? prior[1] : t.gamma[index];
                if (!(gamma >= 0)) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_PROBABILITY_POTENTIAL,
                            "The variance of " + n.name + " must not be negative");
                }
                mu[i] = alpha;
                double[] b = new double[m];
                if (prior == null) {
                    for (Map.Entry<SNode, double[]> e : t.beta.entrySet()) {
                        int j = c.nodes.indexOf(e.getKey());
                        if (j >= 0) {
                            b[j] = e.getValue()[index];
                            mu[i] += b[j] * mu[j];
                        }
                    }
                }
                for (int k = 0; k < i; k++) {
                    double cv = 0;
                    for (int j = 0; j < i; j++) {
                        cv += b[j] * sigma[j][k];
                    }
                    sigma[i][k] = cv;
                    sigma[k][i] = cv;
                }
                double var = gamma;
                for (int j = 0; j < i; j++) {
                    for (int k = 0; k < i; k++) {
                        var += b[j] * b[k] * sigma[j][k];
                    }
                }
                sigma[i][i] = var;
            }
            condition(c, cfg, mu, sigma, obs, y);
        }
    }

    private static void condition(Comp c, int cfg, double[] mu, double[][] sigma, List<Integer> obs, double[] y) {
        int m = mu.length;
        int o = obs.size();
        if (o == 0) {
            c.mean[cfg] = mu;
            c.cov[cfg] = sigma;
            return;
        }
        double[][] soo = new double[o][o];
        double[] r = new double[o];
        for (int a = 0; a < o; a++) {
            r[a] = y[obs.get(a)] - mu[obs.get(a)];
            for (int b = 0; b < o; b++) {
                soo[a][b] = sigma[obs.get(a)][obs.get(b)];
            }
        }
        double[][] l = cholesky(soo);
        if (l == null) {
            throw StandIn.fail(ExceptionGarveren.ERROR_ZERO_VARIANCE,
                    "The evidence on the continuous nodes has zero variance");
        }
        double logDet = 0;
        for (int a = 0; a < o; a++) {
            logDet += 2 * Math.log(l[a][a]);
        }
        double[] z = solve(l, r);
        double quad = 0;
        for (int a = 0; a < o; a++) {
            quad += r[a] * z[a];
        }
        c.logDensity[cfg] = -0.5 * (o * Math.log(2 * Math.PI) + logDet + quad);
        double[] mean = mu.clone();
        double[][] cov = new double[m][m];
        double[][] k = new double[m][];
        for (int i = 0; i < m; i++) {
            double[] sio = new double[o];
            for (int a = 0; a < o; a++) {
                sio[a] = sigma[i][obs.get(a)];
            }
            k[i] = solve(l, sio);
            for (int a = 0; a < o; a++) {
                mean[i] += k[i][a] * r[a];
            }
        }
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < m; j++) {
                double v = sigma[i][j];
                for (int a = 0; a < o; a++) {
                    v -= k[i][a] * sigma[j][obs.get(a)];
                }
                cov[i][j] = v;
            }
        }
        for (int a : obs) {
            mean[a] = y[a];
            for (int j = 0; j < m; j++) {
                cov[a][j] = 0;
                cov[j][a] = 0;
            }
        }
        c.mean[cfg] = mean;
        c.cov[cfg] = cov;
    }

    /** The Cholesky factor of a positive definite matrix, or null. */
    static double[][] cholesky(double[][] a) {
        int n = a.length;
        double[][] l = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {
                double s = a[i][j];
                for (int k = 0; k < j; k++) {
                    s -= l[i][k] * l[j][k];
                }
                if (i == j) {
                    if (!(s > 1e-300)) {
                        return null;
                    }
                    l[i][i] = Math.sqrt(s);
                } else {
                    l[i][j] = s / l[j][j];
                }
            }
        }
        return l;
    }

    /** x with (L L^T) x = b. */
    static double[] solve(double[][] l, double[] b) {
        int n = b.length;
        double[] z = new double[n];
        for (int i = 0; i < n; i++) {
            double s = b[i];
            for (int k = 0; k < i; k++) {
                s -= l[i][k] * z[k];
            }
            z[i] = s / l[i][i];
        }
        double[] x = new double[n];
        for (int i = n - 1; i >= 0; i--) {
            double s = z[i];
            for (int k = i + 1; k < n; k++) {
                s -= l[k][i] * x[k];
            }
            x[i] = s / l[i][i];
        }
        return x;
    }

    // ---- propagation ----

    /** The results of one propagation. */
    static final class Result {
        final Problem problem;
        final int equilibrium;
        final int mode;
        final Map<SClique, SPot> pots = new HashMap<>();
        final Map<SJunctionTree, Double> logZ = new HashMap<>();
        final Map<SNode, double[]> beliefs = new HashMap<>();
        final Map<SNode, double[]> retracted = new HashMap<>();
        final Map<SNode, double[]> decisionUtilities = new HashMap<>();
        final Map<SJunctionTree, Double> conflict = new HashMap<>();
        double logNC;

        Result(Problem problem, int equilibrium, int mode) {
            this.problem = problem;
            this.equilibrium = equilibrium;
            this.mode = mode;
        }

        boolean max() {
            return equilibrium == MAX;
        }
    }

    static void propagate(SNet net, int equilibrium, int mode) {
        SInference s = compiled(net);
        if (equilibrium != SUM && equilibrium != MAX) {
            throw StandIn.usage("Invalid equilibrium");
        }
        if (mode != NORMAL && mode != FAST) {
            throw StandIn.usage("Invalid evidence mode");
        }
        if (equilibrium == MAX && !nodesOf(net, SNode.DECISION).isEmpty()) {
            throw StandIn.usage("Max-propagation is not possible in LIMIDs");
        }
        Map<SNode, SInference.Ev> ev = SInference.copy(s.entered);
        Result r = run(s, ev, equilibrium, mode);
        s.result = r;
        s.propagated = ev;
        s.equilibrium = equilibrium;
        s.evidenceMode = mode;
        s.tablesAt = net.tableVersion;
    }

    /** Propagates the given evidence through the junction trees. */
    static Result run(SInference s, Map<SNode, SInference.Ev> ev, int equilibrium, int mode) {
        Problem p = problem(s, ev);
        Result r = new Result(p, equilibrium, mode);
        boolean max = equilibrium == MAX;
        Map<SClique, SPot> pots = r.pots;
        Map<SJunctionTree, Double> scale = new HashMap<>();
        for (SJunctionTree t : s.trees) {
            scale.put(t, 0.0);
            for (SClique c : t.cliques) {
                pots.put(c, new SPot(c.discreteMembers()));
            }
        }
        for (int i = 0; i < p.pots.size(); i++) {
            SClique c = home(s, p.pots.get(i), p.anchors.get(i));
            if (c == null) {
                throw StandIn.usage("The triangulation does not fit the model (not strong)");
            }
            pots.get(c).multiplyIn(p.pots.get(i));
            scale.put(c.tree, scale.get(c.tree) + p.scales.get(i));
        }
        r.logNC = 0;
        for (SJunctionTree t : s.trees) {
            double[] logScale = {scale.get(t)};
            Map<List<SClique>, SPot> separators = new HashMap<>();
            collect(t.root, null, pots, max, logScale, separators);
            SPot root = pots.get(t.root);
            double z = max ? root.max() : root.total();
            if (!(z > 0)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INCONSISTENCY_OR_UNDERFLOW,
                        "The evidence is inconsistent (or the probability underflows)");
            }
            distribute(t.root, null, pots, max, separators);
            for (SClique c : t.cliques) {
                SPot pc = pots.get(c);
                double n = max ? pc.max() : pc.total();
                pc.scale(n > 0 ? 1 / n : 0);
            }
            double lz = Math.log(z) + logScale[0];
            r.logZ.put(t, lz);
            r.logNC += lz;
        }
        for (SNode n : graphNodes(s.net)) {
            if (n.isDiscrete()) {
                r.beliefs.put(n, normalized(pots.get(smallest(s, Collections.singletonList(n))).marginal(
                        Collections.singletonList(n), max), max).v);
            }
        }
        if (mode == FAST) {
            for (Map.Entry<SNode, SPot> e : p.finding.entrySet()) {
                SPot b = SPot.eliminate(p.without(e.getValue()), Collections.singletonList(e.getKey()), max);
                r.retracted.put(e.getKey(), normalized(b, max).v);
            }
        }
        if (!ev.isEmpty() && !max) {
            conflicts(s, r, ev);
        }
        return r;
    }

    private static SPot normalized(SPot p, boolean max) {
        double z = max ? p.max() : p.total();
        p.scale(z > 0 ? 1 / z : 0);
        return p;
    }

    /** The smallest clique whose discrete members hold the nodes (for a scalar: the anchor's tree). */
    private static SClique home(SInference s, SPot f, SNode anchor) {
        if (f.vars.length == 0) {
            SJunctionTree t = anchor == null ? (s.trees.isEmpty() ? null : s.trees.get(0)) : tree(s, anchor);
            return t == null ? null : t.root;
        }
        return smallest(s, f.varList());
    }

    /** The smallest clique that holds the nodes, or null. */
    private static SClique smallest(SInference s, List<SNode> nodes) {
        SClique best = null;
        for (SJunctionTree t : s.trees) {
            for (SClique c : t.cliques) {
                if (c.members.containsAll(nodes) && (best == null || c.size() < best.size())) {
                    best = c;
                }
            }
        }
        return best;
    }

    private static List<SNode> separator(SClique a, SClique b) {
        List<SNode> l = new ArrayList<>();
        for (SNode n : a.members) {
            if (n.isDiscrete() && b.members.contains(n)) {
                l.add(n);
            }
        }
        return l;
    }

    private static void collect(SClique c, SClique from, Map<SClique, SPot> pots, boolean max, double[] logScale,
            Map<List<SClique>, SPot> separators) {
        for (SClique nb : c.neighbors) {
            if (nb != from) {
                collect(nb, c, pots, max, logScale, separators);
                SPot msg = pots.get(nb).marginal(separator(nb, c), max);
                double m = msg.max();
                if (m > 0) {
                    msg.scale(1 / m);
                    logScale[0] += Math.log(m);
                }
                separators.put(Arrays.asList(nb, c), msg);
                pots.get(c).multiplyIn(msg);
            }
        }
    }

    private static void distribute(SClique c, SClique from, Map<SClique, SPot> pots, boolean max,
            Map<List<SClique>, SPot> separators) {
        for (SClique nb : c.neighbors) {
            if (nb != from) {
                SPot msg = pots.get(c).marginal(separator(nb, c), max);
                SPot old = separators.get(Arrays.asList(nb, c));
                SPot target = pots.get(nb);
                if (old != null) {
                    target.divideIn(old);
                }
                target.multiplyIn(msg);
                distribute(nb, c, pots, max, separators);
            }
        }
    }

    /** The conflict of each tree: prod P(e_i) / P(e) with the priors from a propagation without evidence. */
    private static void conflicts(SInference s, Result r, Map<SNode, SInference.Ev> ev) {
        Result prior = prior(s);
        Map<SJunctionTree, Double> logPrior = new HashMap<>();
        for (Map.Entry<SNode, SInference.Ev> e : ev.entrySet()) {
            SNode n = e.getKey();
            SJunctionTree t = tree(s, n);
            if (t == null) {
                continue;
            }
            double pe;
            if (n.isDiscrete() && e.getValue().finding != null) {
                double[] b = prior.beliefs.get(n);
                pe = 0;
                for (int i = 0; i < b.length; i++) {
                    pe += b[i] * e.getValue().finding[i];
                }
            } else if (isContinuous(n) && e.getValue().hasValue) {
                pe = density(prior, n, e.getValue().value);
            } else {
                continue;
            }
            logPrior.merge(t, Math.log(pe), Double::sum);
        }
        for (SJunctionTree t : s.trees) {
            double lp = logPrior.getOrDefault(t, 0.0);
            r.conflict.put(t, Math.exp(lp + prior.logZ.get(t) - r.logZ.get(t)));
        }
    }

    static Result prior(SInference s) {
        if (s.prior == null || s.prior.problem.evidence.size() != 0 || s.tablesAt != s.net.tableVersion) {
            s.prior = run(s, new LinkedHashMap<>(), SUM, NORMAL);
        }
        return s.prior;
    }

    /** The tree whose cliques hold the node (a utility node: the tree of its parents). */
    static SJunctionTree tree(SInference s, SNode n) {
        for (SJunctionTree t : s.trees) {
            for (SClique c : t.cliques) {
                if (c.members.contains(n)) {
                    return t;
                }
                for (SNode p : n.category == SNode.UTILITY ? n.parents : Collections.<SNode>emptyList()) {
                    if (c.members.contains(p)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    // ---- results ----

    /** P(nodes | e) (normalized; max-marginals after max-propagation), nodes discrete. */
    static SPot marginal(SInference s, Result r, List<SNode> nodes) {
        for (SNode n : nodes) {
            if (!n.isDiscrete() || !inGraph(n) || n.home != s.net) {
                throw StandIn.usage("Not a discrete node of the compiled domain: " + n.name);
            }
        }
        if (new HashSet<>(nodes).size() != nodes.size()) {
            throw StandIn.usage("A node is listed twice");
        }
        SClique c = smallest(s, nodes);
        SPot m = c != null ? r.pots.get(c).marginal(nodes, r.max()) : SPot.eliminate(r.problem.pots, nodes, r.max());
        return normalized(m, r.max());
    }

    static double belief(SNode n, long k) {
        n.checkState(k);
        if (!inGraph(n)) {
            throw StandIn.usage("The node has no belief");
        }
        Result r = result(n.home);
        double[] b = r.mode == FAST && r.retracted.containsKey(n) ? r.retracted.get(n) : r.beliefs.get(n);
        return b[(int) k];
    }

    /** Mixture weights of a continuous part: P(dp | e). */
    static double[] weights(SInference s, Result r, Comp c) {
        if (c.dp.isEmpty()) {
            return new double[] {1};
        }
        return marginal(s, r, c.dp).v;
    }

    static double[] moments(SNode n, Result r, SInference s) {
        Comp c = r.problem.comp(n);
        int i = c.pos(n);
        double[] w = weights(s, r, c);
        if (r.max()) {
            int best = 0;
            for (int k = 1; k < w.length; k++) {
                best = w[k] > w[best] ? k : best;
            }
            return new double[] {c.mean[best][i], c.cov[best][i][i]};
        }
        return mixture(c, i, w);
    }

    /** Mean and variance of node i of a continuous part, mixed with the weights of its discrete configurations. */
    static double[] mixture(Comp c, int i, double[] w) {
        double mean = 0;
        double second = 0;
        for (int k = 0; k < w.length; k++) {
            mean += w[k] * c.mean[k][i];
            second += w[k] * (c.cov[k][i][i] + c.mean[k][i] * c.mean[k][i]);
        }
        return new double[] {mean, Math.max(0, second - mean * mean)};
    }

    /** The mixture density of a continuous node at x. */
    static double density(Result r, SNode n, double x) {
        SInference s = of(n.home);
        Comp c = r.problem.comp(n);
        int i = c.pos(n);
        double[] w = weights(s, r, c);
        double d = 0;
        for (int k = 0; k < w.length; k++) {
            double var = c.cov[k][i][i];
            double z = x - c.mean[k][i];
            d += w[k] * (var > 0 ? Math.exp(-z * z / (2 * var)) / Math.sqrt(2 * Math.PI * var) : z == 0 ? 1 : 0);
        }
        return d;
    }

    /** Mean of a continuous node, or of a numbered or interval node (state values, interval midpoints). */
    static double mean(SNode n) {
        return meanAndVariance(n)[0];
    }

    static double variance(SNode n) {
        return meanAndVariance(n)[1];
    }

    static double[] meanAndVariance(SNode n) {
        if (isContinuous(n)) {
            SInference s = compiled(n.home);
            return moments(n, result(n.home), s);
        }
        n.checkNumeric();
        double[] b = new double[n.states.size()];
        for (int k = 0; k < b.length; k++) {
            b[k] = belief(n, k);
        }
        return StandInAnalyses.moments(n, b);
    }

    static double normalizationConstant(SNet net) {
        return Math.exp(result(net).logNC);
    }

    static double logNormalizationConstant(SNet net) {
        return result(net).logNC;
    }

    static double conflict(SNet net) {
        Result r = result(net);
        double c = 1;
        for (double d : r.conflict.values()) {
            c *= d;
        }
        return c;
    }

    static double conflict(SJunctionTree t) {
        Result r = result(t.net);
        return r.conflict.getOrDefault(t, 1.0);
    }

    /** A user table over the given nodes with P(nodes | e); continuous nodes get moment-matched Gaussians. */
    static long marginalTable(SNet net, List<SNode> nodes) {
        SInference s = compiled(net);
        Result r = result(net);
        List<SNode> discrete = new ArrayList<>();
        List<SNode> continuous = new ArrayList<>();
        for (SNode n : nodes) {
            if (n.home != net) {
                throw StandIn.usage("The node belongs to another network");
            }
            (isContinuous(n) ? continuous : discrete).add(n);
        }
        if (nodes.isEmpty()) {
            throw StandIn.usage("The list of nodes is empty");
        }
        STable t = new STable(STable.USER, null, 0, nodes);
        if (continuous.isEmpty()) {
            System.arraycopy(marginal(s, r, nodes).v, 0, t.data, 0, t.data.length);
        } else {
            fillCG(s, r, t, discrete, continuous);
        }
        return t.h;
    }

    /** Fills a table over discrete + continuous nodes: weights, and per configuration the matched moments. */
    static void fillCG(SInference s, Result r, STable t, List<SNode> discrete, List<SNode> continuous) {
        if (r.max()) {
            throw StandIn.usage("Continuous distributions need a sum-propagation");
        }
        Set<SNode> need = new LinkedHashSet<>(discrete);
        List<Comp> comps = new ArrayList<>();
        for (SNode y : continuous) {
            Comp c = r.problem.comp(y);
            if (!comps.contains(c)) {
                comps.add(c);
                need.addAll(c.dp);
            }
        }
        List<SNode> all = new ArrayList<>(need);
        SPot joint = marginal(s, r, all);
        int cn = continuous.size();
        int size = t.size();
        double[] w = new double[size];
        double[][] mean = new double[size][cn];
        double[][][] second = new double[size][cn][cn];
        for (int i = 0; i < joint.v.length; i++) {
            int[] cfg = configuration(all, i);
            int[] dcfg = new int[discrete.size()];
            for (int k = 0; k < dcfg.length; k++) {
                dcfg[k] = cfg[all.indexOf(discrete.get(k))];
            }
            int index = tableIndex(t, discrete, dcfg);
            double p = joint.v[i];
            if (p == 0) {
                continue;
            }
            double[] mu = new double[cn];
            double[][] cov = new double[cn][cn];
            for (int a = 0; a < cn; a++) {
                Comp ca = r.problem.comp(continuous.get(a));
                int ka = subIndex(ca.dp, all, cfg);
                mu[a] = ca.mean[ka][ca.pos(continuous.get(a))];
                for (int b = 0; b < cn; b++) {
                    Comp cb = r.problem.comp(continuous.get(b));
                    cov[a][b] = ca == cb ? ca.cov[ka][ca.pos(continuous.get(a))][ca.pos(continuous.get(b))] : 0;
                }
            }
            w[index] += p;
            for (int a = 0; a < cn; a++) {
                mean[index][a] += p * mu[a];
                for (int b = 0; b < cn; b++) {
                    second[index][a][b] += p * (cov[a][b] + mu[a] * mu[b]);
                }
            }
        }
        t.cgMean = new double[size][cn];
        t.cgCovariance = new double[size][cn][cn];
        for (int index = 0; index < size; index++) {
            t.data[index] = w[index];
            for (int a = 0; a < cn; a++) {
                t.cgMean[index][a] = w[index] > 0 ? mean[index][a] / w[index] : 0;
            }
            for (int a = 0; a < cn; a++) {
                for (int b = 0; b < cn; b++) {
                    t.cgCovariance[index][a][b] = w[index] > 0
                            ? second[index][a][b] / w[index] - t.cgMean[index][a] * t.cgMean[index][b] : 0;
                }
            }
        }
    }

    private static int subIndex(List<SNode> sub, List<SNode> all, int[] cfg) {
        int index = 0;
        for (SNode n : sub) {
            index = index * STable.dim(n) + cfg[all.indexOf(n)];
        }
        return index;
    }

    /** The mixture of a continuous node: a table over the discrete nodes it depends on and the node. */
    static long distribution(SNode n) {
        if (!isContinuous(n)) {
            throw StandIn.usage("Not a continuous chance node");
        }
        SInference s = compiled(n.home);
        Result r = result(n.home);
        Comp c = r.problem.comp(n);
        List<SNode> nodes = new ArrayList<>(c.dp);
        nodes.add(n);
        STable t = new STable(STable.USER, null, 0, nodes);
        fillCG(s, r, t, c.dp, Collections.singletonList(n));
        return t.h;
    }

    // ---- junction tree queries ----

    /** The junction trees exist from the triangulation on, so their sizes can be read before compiling. */
    static long firstJunctionTree(SNet net) {
        SInference s = of(net);
        if (s.order == null) {
            throw StandIn.fail(ExceptionGarveren.ERROR_NOT_COMPILED, "The domain is not triangulated");
        }
        return s.trees.isEmpty() ? 0 : s.trees.get(0).h;
    }

    static long nextJunctionTree(SJunctionTree t) {
        SInference s = of(t.net);
        int i = s.trees.indexOf(t);
        return i >= 0 && i + 1 < s.trees.size() ? s.trees.get(i + 1).h : 0;
    }

    static long junctionTree(SNode n) {
        SInference s = compiled(n.home);
        SJunctionTree t = tree(s, n);
        if (t == null) {
            throw StandIn.usage("The node belongs to no junction tree");
        }
        return t.h;
    }

    static long conflictClique(SNode n) {
        SClique best = smallest(compiled(n.home), Collections.singletonList(n));
        if (best == null) {
            throw StandIn.usage("The node belongs to no clique");
        }
        return best.h;
    }

    static long totalSize(SJunctionTree t, boolean cg) {
        long total = 0;
        for (SClique c : t.cliques) {
            long discrete = 1;
            long continuous = 0;
            for (SNode n : c.members) {
                if (n.isDiscrete()) {
                    discrete *= n.states.size();
                } else {
                    continuous++;
                }
            }
            total += cg ? discrete * continuous : discrete;
        }
        return total;
    }

    /** The clique's belief table (a user table over its discrete members). */
    static long cliqueTable(SClique c, SClique other) {
        Result r = result(c.tree.net);
        SPot p = r.pots.get(c);
        List<SNode> nodes = other == null ? c.discreteMembers() : separator(c, other);
        SPot m = p.marginal(nodes, r.max());
        STable t = new STable(STable.USER, null, 0, nodes);
        System.arraycopy(m.v, 0, t.data, 0, t.data.length);
        return t.h;
    }

    // ---- utilities and decisions ----

    private static void checkUtility(SNode u) {
        if (u.category != SNode.UTILITY) {
            throw StandIn.usage("Not a utility node");
        }
    }

    /** E[U | e] from the propagated beliefs of the utility node's parents. */
    static double expectedUtility(SNode u) {
        return utilityMoments(u)[0];
    }

    static double totalExpectedUtility(SNet net) {
        double eu = 0;
        result(net);
        for (SNode u : nodesOf(net, SNode.UTILITY)) {
            eu += expectedUtility(u);
        }
        return eu;
    }

    static double[] utilityMoments(SNode u) {
        checkUtility(u);
        SInference s = compiled(u.home);
        Result r = result(u.home);
        double[] p = u.table.nodes.isEmpty() ? new double[] {1} : marginal(s, r, u.table.nodes).v;
        double mean = 0;
        double second = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < p.length; i++) {
            double x = u.table.data[i];
            mean += p[i] * x;
            second += p[i] * x * x;
            if (p[i] > 0) {
                min = Math.min(min, x);
                max = Math.max(max, x);
            }
        }
        return new double[] {mean, Math.max(0, second - mean * mean), min, max};
    }

    /** Expected utility of a state: for a decision the option chosen, for a chance node given the state. */
    static double expectedUtility(SNode n, long k) {
        if (n.category == SNode.UTILITY) {
            return expectedUtility(n);
        }
        int state = n.checkState(k);
        SInference s = compiled(n.home);
        Result r = result(n.home);
        if (n.category == SNode.DECISION) {
            double[] eu = r.decisionUtilities.get(n);
            if (eu == null) {
                eu = new double[n.states.size()];
                for (int d = 0; d < eu.length; d++) {
                    eu[d] = interventionUtility(r.problem, n, d);
                }
                r.decisionUtilities.put(n, eu);
            }
            return eu[state];
        }
        if (!inGraph(n)) {
            throw StandIn.usage("The node has no expected utilities");
        }
        double total = 0;
        double pk = r.beliefs.get(n)[state];
        if (pk == 0) {
            return 0;
        }
        for (SNode u : nodesOf(n.home, SNode.UTILITY)) {
            List<SNode> vars = new ArrayList<>(u.table.nodes);
            if (!vars.contains(n)) {
                vars.add(n);
            }
            SPot m = marginal(s, r, vars);
            int[] idx = SPot.map(m.vars, m.dims, u.table.nodes.toArray(new SNode[0]));
            int pos = vars.indexOf(n);
            for (int i = 0; i < m.v.length; i++) {
                if (configuration(vars, i)[pos] == state) {
                    total += m.v[i] * u.table.data[idx[i]];
                }
            }
        }
        return total / pk;
    }

    /** Sum over the utility nodes of E[U | e, do(D = d)]. */
    private static double interventionUtility(Problem p, SNode decision, int d) {
        List<SPot> pots = p.without(p.cpt.get(decision), p.finding.get(decision));
        double[] ind = new double[decision.states.size()];
        ind[d] = 1;
        pots.add(SPot.over(decision, ind));
        double z = SPot.eliminate(pots, Collections.emptyList(), false).total();
        if (!(z > 0)) {
            return 0;
        }
        double eu = 0;
        for (SNode u : nodesOf(decision.home, SNode.UTILITY)) {
            SPot m = SPot.eliminate(pots, u.table.nodes, false);
            for (int i = 0; i < m.v.length; i++) {
                eu += m.v[i] * u.table.data[i];
            }
        }
        return eu / z;
    }

    /** Decisions in an order where a decision comes after the decisions that are its ancestors. */
    static List<SNode> decisionOrder(SNet net) {
        return topological(nodesOf(net, SNode.DECISION));
    }

    private static void resetPolicies(SInference s) {
        for (SNode d : nodesOf(s.net, SNode.DECISION)) {
            Arrays.fill(d.table.data, 1);
        }
    }

    /**
     * Single policy updating: each decision in turn (last first) gets the policy that maximizes
     * the expected utility given the policies of the others, until no policy changes.
     */
    static void updatePolicies(SInference s, Map<SNode, SInference.Ev> ev) {
        List<SNode> decisions = decisionOrder(s.net);
        Collections.reverse(decisions);
        for (int pass = 0; pass < 20; pass++) {
            boolean changed = false;
            for (SNode d : decisions) {
                double[] q = decisionUtilities(s, d, ev, false);
                STable t = d.table;
                double[] policy = new double[t.data.length];
                int j = t.nodes.indexOf(d);
                int stride = 1;
                for (int k = t.nodes.size() - 1; k > j; k--) {
                    stride *= t.dims[k];
                }
                int dim = t.dims[j];
                for (int i = 0; i < policy.length; i++) {
                    if ((i / stride) % dim != 0) {
                        continue;
                    }
                    double best = Double.NEGATIVE_INFINITY;
                    for (int a = 0; a < dim; a++) {
                        best = Math.max(best, q[i + a * stride]);
                    }
                    int ties = 0;
                    for (int a = 0; a < dim; a++) {
                        ties += q[i + a * stride] >= best - 1e-9 * Math.max(1, Math.abs(best)) ? 1 : 0;
                    }
                    for (int a = 0; a < dim; a++) {
                        policy[i + a * stride] = q[i + a * stride] >= best - 1e-9 * Math.max(1, Math.abs(best))
                                ? 1.0 / ties : 0;
                    }
                }
                double[] old = cpt(d).v;
                for (int i = 0; i < policy.length; i++) {
                    changed |= Math.abs(policy[i] - old[i]) > 1e-12;
                }
                System.arraycopy(policy, 0, t.data, 0, policy.length);
            }
            if (!changed) {
                break;
            }
        }
    }

    static void updatePolicies(SNet net) {
        SInference s = compiled(net);
        updatePolicies(s, s.propagated);
        s.result = run(s, s.propagated, SUM, s.evidenceMode);
        s.equilibrium = SUM;
        s.tablesAt = net.tableVersion;
    }

    /**
     * Over the decision's table (its parents and itself): sum over the utility nodes of
     * P(parents, e, U-parents | do(D = d)) U, or (conditional) that divided by P(parents, e | do(D = d)).
     */
    static double[] decisionUtilities(SInference s, SNode d, Map<SNode, SInference.Ev> ev, boolean conditional) {
        Problem p = problem(s, ev);
        List<SPot> pots = p.without(p.cpt.get(d), p.finding.get(d));
        List<SNode> fam = new ArrayList<>(d.table.nodes);
        double[] q = new double[STable.size(fam)];
        for (SNode u : nodesOf(s.net, SNode.UTILITY)) {
            Set<SNode> vars = new LinkedHashSet<>(fam);
            vars.addAll(u.table.nodes);
            List<SNode> all = new ArrayList<>(vars);
            SPot m = SPot.eliminate(pots, all, false);
            int[] ui = SPot.map(m.vars, m.dims, u.table.nodes.toArray(new SNode[0]));
            int[] fi = SPot.map(m.vars, m.dims, fam.toArray(new SNode[0]));
            for (int i = 0; i < m.v.length; i++) {
                q[fi[i]] += m.v[i] * u.table.data[ui[i]];
            }
        }
        if (conditional) {
            SPot pf = SPot.eliminate(pots, fam, false);
            for (int i = 0; i < q.length; i++) {
                q[i] = pf.v[i] > 0 ? q[i] / pf.v[i] : 0;
            }
        }
        return q;
    }

    static long decisionUtilitiesTable(SNode d) {
        if (d.category != SNode.DECISION) {
            throw StandIn.usage("Not a decision node");
        }
        SInference s = compiled(d.home);
        double[] q = decisionUtilities(s, d, s.propagated, true);
        STable t = new STable(STable.USER, null, 0, d.table.nodes);
        System.arraycopy(q, 0, t.data, 0, q.length);
        return t.h;
    }

    // ---- initialize, reset, memory ----

    /** All evidence retracted and the initial state of the junction trees established. */
    static void initialize(SNet net) {
        SInference s = compiled(net);
        s.entered.clear();
        reset(s);
    }

    static void resetInferenceEngine(SNet net) {
        reset(compiled(net));
    }

    /** Nothing to keep: initialize always computes the initial tables from the node tables. */
    static void saveToMemory(SNet net) {
        compiled(net);
    }

    // ---- for learning: inference on the entered evidence, the domain's state untouched ----

    private static Result learningResult(SNet net) {
        compile(net);
        SInference s = of(net);
        if (s.learning != null && s.learningTables == net.tableVersion && sameEvidence(s.learning.problem.evidence, s.entered)) {
            return s.learning;
        }
        s.learning = run(s, SInference.copy(s.entered), SUM, NORMAL);
        s.learningTables = net.tableVersion;
        return s.learning;
    }

    private static boolean sameEvidence(Map<SNode, SInference.Ev> a, Map<SNode, SInference.Ev> b) {
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<SNode, SInference.Ev> e : a.entrySet()) {
            if (!e.getValue().same(b.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** P(nodes | entered evidence), in table order over the list (last node fastest). */
    static double[] posterior(SNet net, List<SNode> nodes) {
        Result r = learningResult(net);
        return marginal(of(net), r, nodes).v;
    }

    /** log P(entered evidence) under the present tables. */
    static double logProbabilityOfEvidence(SNet net) {
        return learningResult(net).logNC;
    }

    // ---- handles, settings, CG parameters (for the natives) ----

    static SJunctionTree jt(long h) {
        return StandIn.get(h, SJunctionTree.class, "junction tree");
    }

    static SClique clique(long h) {
        return StandIn.get(h, SClique.class, "clique");
    }

    /** Evidence queries of one junction tree: 0 propagated, 1 CG propagated, 2 likelihood propagated, 3 to propagate. */
    static boolean treeQuery(SJunctionTree t, int what) {
        SInference s = compiled(t.net);
        Set<SNode> members = new HashSet<>();
        for (SClique c : t.cliques) {
            members.addAll(c.members);
        }
        for (SNode n : members) {
            SInference.Ev e = s.propagated.get(n);
            boolean hit;
            switch (what) {
            case 0: hit = e != null; break;
            case 1: hit = e != null && isContinuous(n) && e.hasValue; break;
            case 2: hit = e != null && e.isLikelihood(); break;
            default: hit = evidenceToPropagate(n);
            }
            if (hit) {
                return true;
            }
        }
        return false;
    }

    static long separatorTable(SClique c, long j) {
        if (j < 0 || j >= c.neighbors.size()) {
            throw StandIn.usage("Invalid neighbour index");
        }
        return cliqueTable(c, c.neighbors.get((int) j));
    }

    /** Sets a count setting: 0 concurrency level, 1 grain size, 2 max number of separators, 3 max separator size. */
    static void setSetting(SNet net, int which, long value) {
        SInference s = of(net);
        if (value < (which < 2 ? 1 : 0)) {
            throw StandIn.usage("Invalid value " + value);
        }
        switch (which) {
        case 0: s.concurrencyLevel = value; break;
        case 1: s.grainSize = value; break;
        case 2: s.maxNumberOfSeparators = value; break;
        default: s.maxSeparatorSize = value;
        }
    }

    static long setting(SNet net, int which) {
        SInference s = of(net);
        switch (which) {
        case 0: return s.concurrencyLevel;
        case 1: return s.grainSize;
        case 2: return s.maxNumberOfSeparators;
        default: return s.maxSeparatorSize;
        }
    }

    private static STable cgTable(SNode n, SNode parent) {
        if (!isContinuous(n) || n.table == null) {
            throw StandIn.usage("Not a continuous chance node");
        }
        if (parent != null && !n.table.beta.containsKey(parent)) {
            throw StandIn.usage("Not a continuous parent of the node");
        }
        return n.table;
    }

    /** alpha (0), beta for a continuous parent (1) or gamma (2) for configuration k of the discrete parents. */
    static double cgParameter(SNode n, int which, SNode parent, long k) {
        STable t = cgTable(n, which == 1 ? parent : null);
        int i = t.checkIndex(k);
        return which == 0 ? t.alpha[i] : which == 1 ? t.beta.get(parent)[i] : t.gamma[i];
    }

    static void setCgParameter(SNode n, int which, SNode parent, long k, double value) {
        STable t = cgTable(n, which == 1 ? parent : null);
        int i = t.checkIndex(k);
        if (Double.isNaN(value) || Double.isInfinite(value) || which == 2 && value < 0) {
            throw StandIn.usage("Invalid parameter value " + value);
        }
        if (which == 0) {
            t.alpha[i] = value;
        } else if (which == 1) {
            t.beta.get(parent)[i] = value;
        } else {
            t.gamma[i] = value;
        }
        StandInStructure.changed(t);
    }
}
