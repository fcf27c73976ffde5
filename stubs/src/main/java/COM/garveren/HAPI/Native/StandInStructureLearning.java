/*
 * Learns network structure over the domain's discrete chance nodes that have no instance, from the
 * weighted cases in the domain's case store. Data copies those nodes' case states and weights
 * once, and answers weighted counts, G-squared p-values and mutual information. Learned holds the
 * adjacency and direction matrices, the separating sets, the ambiguous regions and the manual edge
 * decisions. The PC, NPC, tree, greedy and feature routines each build one of these, orient it,
 * then replace the parents among those nodes with its directed edges. Most of them store it as the
 * case store's structure, where the region, decision and partially-directed-graph calls look for
 * it. A stored graph is ignored once any of its nodes is no longer alive. The independence tests
 * and the PC search also leave the pairs' p-values in the store, which dataIndependency reads
 * back.
 */
package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for structure learning in the native engine library, from the cases of a domain
 * (discrete chance nodes): the PC algorithm with G-squared independence tests at the domain's
 * significance level, the NPC variant with ambiguous regions of uncertain edges (minimal
 * solutions, manual and automatic decisions), the partially directed graph, marginal
 * independence tests, Chow-Liu trees and TAN, polytrees, hierarchical naive Bayes, greedy search
 * by AIC or BIC, and feature selection by joint mutual information. Edge constraints are kept.
 */
final class StandInStructureLearning {

    private StandInStructureLearning() {
    }

    // ---- the data: discrete chance nodes and their case states ----

    static final class Data {
        final SNet net;
        final List<SNode> nodes = new ArrayList<>();
        final int[] dims;
        /** states[c][i]: the state of node i in case c, -1 when not set. */
        final int[][] states;
        final double[] weights;
        final double total;

        Data(SNet net) {
            this.net = net;
            StandInCases.Store s = StandInCases.store(net);
            for (SNode n : net.nodes) {
                if (n.category == SNode.CHANCE && n.isDiscrete() && n.instance == null) {
                    nodes.add(n);
                }
            }
            if (s.size == 0) {
                throw StandIn.usage("The domain has no cases");
            }
            dims = new int[nodes.size()];
            for (int i = 0; i < dims.length; i++) {
                dims[i] = nodes.get(i).states.size();
            }
            states = new int[s.size][nodes.size()];
            weights = Arrays.copyOf(s.counts, s.size);
            double t = 0;
            for (int c = 0; c < s.size; c++) {
                for (int i = 0; i < dims.length; i++) {
                    states[c][i] = StandInCases.state(nodes.get(i), c);
                }
                t += weights[c];
            }
            total = t;
        }

        int index(SNode n) {
            int i = nodes.indexOf(n);
            if (i < 0) {
                throw StandIn.usage("Not a discrete chance node of the domain: " + n.name);
            }
            return i;
        }

        /** Weighted counts of the configurations of vars (last fastest), over the cases where all are set. */
        double[] counts(int... vars) {
            int size = 1;
            for (int v : vars) {
                size *= dims[v];
            }
            double[] n = new double[size];
            for (int c = 0; c < states.length; c++) {
                int index = 0;
                boolean complete = true;
                for (int v : vars) {
                    int s = states[c][v];
                    complete &= s >= 0;
                    index = index * dims[v] + Math.max(s, 0);
                }
                if (complete) {
                    n[index] += weights[c];
                }
            }
            return n;
        }

        /** G-squared statistic of x and y given z, and its degrees of freedom. */
        double[] g2(int x, int y, int[] z) {
            int[] vars = Arrays.copyOf(z, z.length + 2);
            vars[z.length] = x;
            vars[z.length + 1] = y;
            double[] n = counts(vars);
            int dx = dims[x];
            int dy = dims[y];
            int dz = n.length / (dx * dy);
            double g = 0;
            for (int s = 0; s < dz; s++) {
                double ns = 0;
                double[] nx = new double[dx];
                double[] ny = new double[dy];
                for (int a = 0; a < dx; a++) {
                    for (int b = 0; b < dy; b++) {
                        double v = n[(s * dx + a) * dy + b];
                        ns += v;
                        nx[a] += v;
                        ny[b] += v;
                    }
                }
                for (int a = 0; a < dx; a++) {
                    for (int b = 0; b < dy; b++) {
                        double v = n[(s * dx + a) * dy + b];
                        if (v > 0) {
                            g += 2 * v * Math.log(v * ns / (nx[a] * ny[b]));
                        }
                    }
                }
            }
            return new double[] {g, (double) (dx - 1) * (dy - 1) * dz};
        }

        /** The p-value of the test of independence of x and y given z. */
        double pValue(int x, int y, int... z) {
            double[] g = g2(x, y, z);
            return g[1] <= 0 ? 1 : StandInExpressions.gammaQ(g[1] / 2, g[0] / 2);
        }

        /** Mutual information of x and y given z (in nats). */
        double mutualInformation(int x, int y, int... z) {
            double[] g = g2(x, y, z);
            double n = 0;
            for (double v : counts(concat(z, x, y))) {
                n += v;
            }
            return n == 0 ? 0 : g[0] / (2 * n);
        }
    }

    static int[] concat(int[] a, int... b) {
        int[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ---- the learned graph ----

    /** An uncertain edge of an ambiguous region. */
    static final class SEdge extends SObject {
        final int a;
        final int b;
        SRegion region;

        SEdge(int a, int b) {
            this.a = Math.min(a, b);
            this.b = Math.max(a, b);
        }
    }

    /** A minimal solution of an ambiguous region: uncertain edges to include. */
    static final class SSolution extends SObject {
        final List<SEdge> edges;
        SSolution next;

        SSolution(List<SEdge> edges) {
            this.edges = edges;
        }
    }

    /** An independence x, y | S whose separating nodes z lack a path to x or y (necessary path condition). */
    static final class Condition {
        final int x;
        final int y;
        final List<Integer> z;

        Condition(int x, int y, List<Integer> z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    static final class SRegion extends SObject {
        final List<SEdge> edges = new ArrayList<>();
        final List<Condition> conditions = new ArrayList<>();
        final Learned home;
        SRegion next;
        SSolution firstSolution;

        SRegion(Learned home) {
            this.home = home;
        }
    }

    /** A partially directed graph over the data's nodes, with what learning found. */
    static final class Learned {
        final Data data;
        final int m;
        final boolean[][] adj;
        final boolean[][] dir;
        final Map<List<Integer>, int[]> sepsets = new HashMap<>();
        final List<SRegion> regions = new ArrayList<>();
        /** Manual decisions on uncertain edges: true = include. */
        final Map<SEdge, Boolean> decisions = new LinkedHashMap<>();

        Learned(Data data) {
            this.data = data;
            m = data.nodes.size();
            adj = new boolean[m][m];
            dir = new boolean[m][m];
        }

        int code(int i, int j) {
            return data.nodes.get(i).constraint(data.nodes.get(j));
        }

        boolean allowed(int i, int j) {
            int c = code(i, j);
            return c != 103 && c != 105;
        }

        boolean undirected(int i, int j) {
            return adj[i][j] && !dir[i][j] && !dir[j][i];
        }

        boolean orient(int i, int j) {
            if (!undirected(i, j) || !allowed(i, j)) {
                return false;
            }
            dir[i][j] = true;
            return true;
        }

        void removeEdge(int i, int j) {
            adj[i][j] = adj[j][i] = dir[i][j] = dir[j][i] = false;
        }

        void addEdge(int i, int j) {
            adj[i][j] = adj[j][i] = true;
        }

        /** Whether a directed path runs from i to j. */
        boolean directedPath(int i, int j) {
            return path(dir, i, j, -1);
        }

        /** Whether a path of the skeleton runs from i to j not passing avoid. */
        boolean connected(int i, int j, int avoid) {
            return path(adj, i, j, avoid);
        }

        /** Whether a path along the given edges runs from i to j not passing avoid (-1: none). */
        private boolean path(boolean[][] edges, int i, int j, int avoid) {
            boolean[] seen = new boolean[m];
            if (avoid >= 0) {
                seen[avoid] = true;
            }
            List<Integer> todo = new ArrayList<>(List.of(i));
            while (!todo.isEmpty()) {
                int k = todo.remove(todo.size() - 1);
                if (k == j) {
                    return true;
                }
                if (!seen[k]) {
                    seen[k] = true;
                    for (int l = 0; l < m; l++) {
                        if (edges[k][l]) {
                            todo.add(l);
                        }
                    }
                }
            }
            return false;
        }
    }

    static List<Integer> pair(int i, int j) {
        return Arrays.asList(Math.min(i, j), Math.max(i, j));
    }

    private static Learned learned(SNet net, boolean required) {
        Object o = StandInCases.store(net).structure;
        if (o instanceof Learned && ((Learned) o).data.nodes.stream().allMatch(SNode::isAlive)) {
            return (Learned) o;
        }
        if (required) {
            throw StandIn.usage("No structure has been learned for the domain");
        }
        return null;
    }

    // ---- PC and NPC ----

    /** The skeleton by the PC search, with separating sets and the largest p-value of each pair. */
    private static Learned skeleton(SNet net) {
        StandInCases.Store s = StandInCases.store(net);
        Data data = new Data(net);
        Learned g = new Learned(data);
        Map<List<SNode>, Double> pv = new HashMap<>();
        for (int i = 0; i < g.m; i++) {
            for (int j = i + 1; j < g.m; j++) {
                if (g.code(i, j) != 104) {
                    g.addEdge(i, j);
                }
            }
        }
        for (int level = 0;; level++) {
            boolean any = false;
            for (int x = 0; x < g.m; x++) {
                for (int y = 0; y < g.m; y++) {
                    if (x == y || !g.adj[x][y]) {
                        continue;
                    }
                    List<Integer> others = new ArrayList<>();
                    for (int k = 0; k < g.m; k++) {
                        if (g.adj[x][k] && k != y) {
                            others.add(k);
                        }
                    }
                    if (others.size() < level) {
                        continue;
                    }
                    any = true;
                    int code = g.code(x, y);
                    boolean keep = code == 101 || code == 102 || code == 103;
                    for (int[] set : subsets(others, level)) {
                        double p = data.pValue(x, y, set);
                        pv.merge(Arrays.asList(data.nodes.get(Math.min(x, y)), data.nodes.get(Math.max(x, y))), p, Math::max);
                        if (p > s.significance && !keep) {
                            g.removeEdge(x, y);
                            g.sepsets.put(pair(x, y), set);
                            break;
                        }
                    }
                }
            }
            if (!any) {
                break;
            }
        }
        s.pValues = pv;
        return g;
    }

    static List<int[]> subsets(List<Integer> items, int size) {
        List<int[]> result = new ArrayList<>();
        subsets(items, size, 0, new int[size], 0, result);
        return result;
    }

    private static void subsets(List<Integer> items, int size, int from, int[] cur, int k, List<int[]> out) {
        if (k == size) {
            out.add(cur.clone());
            return;
        }
        for (int i = from; i < items.size(); i++) {
            cur[k] = items.get(i);
            subsets(items, size, i + 1, cur, k + 1, out);
        }
    }

    /** Orients the skeleton: required directions, v-structures, then Meek's rules. */
    private static void orient(Learned g) {
        for (int i = 0; i < g.m; i++) {
            for (int j = 0; j < g.m; j++) {
                g.dir[i][j] = false;
            }
        }
        for (int i = 0; i < g.m; i++) {
            for (int j = 0; j < g.m; j++) {
                if (g.adj[i][j] && (g.code(i, j) == 102 || !g.allowed(j, i))) {
                    g.orient(i, j);
                }
            }
        }
        for (int z = 0; z < g.m; z++) {
            for (int x = 0; x < g.m; x++) {
                for (int y = x + 1; y < g.m; y++) {
                    int[] sep = g.sepsets.get(pair(x, y));
                    int head = z;
                    if (g.adj[x][z] && g.adj[y][z] && !g.adj[x][y] && sep != null
                            && Arrays.stream(sep).noneMatch(k -> k == head)
                            && !g.dir[z][x] && !g.dir[z][y] && g.allowed(x, z) && g.allowed(y, z)) {
                        g.dir[x][z] = true;
                        g.dir[y][z] = true;
                    }
                }
            }
        }
        meek(g);
    }

    private static void meek(Learned g) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int a = 0; a < g.m; a++) {
                for (int b = 0; b < g.m; b++) {
                    if (!g.undirected(a, b)) {
                        continue;
                    }
                    boolean r = false;
                    for (int c = 0; c < g.m && !r; c++) {
                        // R1: c -> a - b, c and b not adjacent. R2: a -> c -> b.
                        r = (g.dir[c][a] && !g.adj[c][b] && c != b) || (g.dir[a][c] && g.dir[c][b]);
                        // R3: a - c -> b, a - d -> b, c and d not adjacent.
                        for (int d = c + 1; d < g.m && !r; d++) {
                            r = g.undirected(a, c) && g.undirected(a, d) && g.dir[c][b] && g.dir[d][b] && !g.adj[c][d];
                        }
                    }
                    if (r && g.orient(a, b)) {
                        changed = true;
                    }
                }
            }
        }
    }

    /** Directs the undirected edges without making cycles, then gives the domain the graph's edges. */
    private static void complete(Learned g) {
        for (int i = 0; i < g.m; i++) {
            for (int j = 0; j < g.m; j++) {
                if (g.undirected(i, j)) {
                    if (g.allowed(i, j) && !g.directedPath(j, i)) {
                        g.dir[i][j] = true;
                    } else {
                        g.dir[j][i] = true;
                    }
                    meek(g);
                }
            }
        }
    }

    /** Replaces the edges among the data's nodes by the directed edges of the graph. */
    private static void apply(Learned g) {
        List<SNode> nodes = g.data.nodes;
        for (SNode n : nodes) {
            for (SNode p : new ArrayList<>(n.parents)) {
                if (nodes.contains(p)) {
                    n.removeParent(p);
                }
            }
        }
        for (int i = 0; i < g.m; i++) {
            for (int j = 0; j < g.m; j++) {
                if (g.dir[i][j]) {
                    nodes.get(j).addParent(nodes.get(i));
                }
            }
        }
        g.data.net.structureVersion++;
    }

    static void learnPC(SNet net) {
        Learned g = skeleton(net);
        orient(g);
        complete(g);
        apply(g);
        StandInCases.store(net).structure = g;
    }

    static void learnNPC(SNet net) {
        Learned g = skeleton(net);
        List<Condition> conditions = new ArrayList<>();
        for (Map.Entry<List<Integer>, int[]> e : g.sepsets.entrySet()) {
            int x = e.getKey().get(0);
            int y = e.getKey().get(1);
            List<Integer> z = new ArrayList<>();
            for (int k : e.getValue()) {
                if (!g.connected(k, x, y) || !g.connected(k, y, x)) {
                    z.add(k);
                }
            }
            if (!z.isEmpty()) {
                conditions.add(new Condition(x, y, z));
            }
        }
        // Conditions that share an uncertain edge form one region.
        Map<List<Integer>, SEdge> edges = new LinkedHashMap<>();
        for (Condition c : conditions) {
            Set<SRegion> join = new LinkedHashSet<>();
            List<SEdge> own = new ArrayList<>();
            for (List<Integer> p : candidates(g, c)) {
                SEdge edge = edges.computeIfAbsent(p, q -> new SEdge(q.get(0), q.get(1)));
                own.add(edge);
                if (edge.region != null) {
                    join.add(edge.region);
                }
            }
            SRegion r = join.isEmpty() ? new SRegion(g) : join.iterator().next();
            for (SRegion other : join) {
                if (other != r) {
                    for (SEdge edge : other.edges) {
                        edge.region = r;
                        r.edges.add(edge);
                    }
                    r.conditions.addAll(other.conditions);
                    other.dispose();
                }
            }
            r.conditions.add(c);
            for (SEdge edge : own) {
                if (edge.region != r) {
                    edge.region = r;
                    r.edges.add(edge);
                }
            }
        }
        Set<SRegion> regions = new LinkedHashSet<>();
        for (SEdge edge : edges.values()) {
            regions.add(edge.region);
        }
        for (SRegion r : regions) {
            if (!g.regions.isEmpty()) {
                g.regions.get(g.regions.size() - 1).next = r;
            }
            g.regions.add(r);
        }
        orient(g);
        apply(g);
        StandInCases.store(net).structure = g;
    }

    /** The edges whose inclusion could meet a condition: x - y, and z - x, z - y where missing. */
    private static List<List<Integer>> candidates(Learned g, Condition c) {
        List<List<Integer>> l = new ArrayList<>();
        l.add(pair(c.x, c.y));
        for (int z : c.z) {
            for (int e : new int[] {c.x, c.y}) {
                if (!g.adj[z][e] && g.code(z, e) != 104) {
                    l.add(pair(z, e));
                }
            }
        }
        return l;
    }

    private static boolean satisfied(Learned g, Condition c, Set<SEdge> included) {
        for (SEdge e : included) {
            if (e.a == Math.min(c.x, c.y) && e.b == Math.max(c.x, c.y)) {
                return true;
            }
        }
        List<SEdge> added = new ArrayList<>();
        for (SEdge e : included) {
            if (!g.adj[e.a][e.b]) {
                g.addEdge(e.a, e.b);
                added.add(e);
            }
        }
        boolean ok = true;
        for (int z : c.z) {
            ok &= g.connected(z, c.x, c.y) && g.connected(z, c.y, c.x);
        }
        for (SEdge e : added) {
            g.removeEdge(e.a, e.b);
        }
        return ok;
    }

    private static Set<SEdge> includedByHand(Learned g) {
        Set<SEdge> s = new LinkedHashSet<>();
        for (Map.Entry<SEdge, Boolean> e : g.decisions.entrySet()) {
            if (e.getValue()) {
                s.add(e.getKey());
            }
        }
        return s;
    }

    static SRegion region(long h) {
        return StandIn.get(h, SRegion.class, "ambiguous region");
    }

    static SEdge edge(long h) {
        return StandIn.get(h, SEdge.class, "uncertain edge");
    }

    /** The first or second node of an uncertain edge. */
    static long edgeNode(SEdge e, boolean first) {
        return e.region.home.data.nodes.get(first ? e.a : e.b).h;
    }

    static long firstRegion(SNet net) {
        Learned g = learned(net, false);
        return g == null || g.regions.isEmpty() ? 0 : g.regions.get(0).h;
    }

    /** The edges of the region not decided by hand. */
    private static List<SEdge> undecided(SRegion r) {
        List<SEdge> l = new ArrayList<>();
        for (SEdge e : r.edges) {
            if (!r.home.decisions.containsKey(e)) {
                l.add(e);
            }
        }
        return l;
    }

    static long regionEdges(SRegion r) {
        return StandIn.listOf(undecided(r));
    }

    /** The smallest sets of undecided edges that, with the edges included by hand, meet every condition of the region. */
    static void findMinimalSolutions(SRegion r) {
        for (SSolution s = r.firstSolution; s != null; s = s.next) {
            s.dispose();
        }
        r.firstSolution = null;
        List<SEdge> open = undecided(r);
        if (open.size() > 16) {
            throw StandIn.fail(ExceptionGarveren.ERROR_SIZE_TOO_LARGE, "The region has too many uncertain edges");
        }
        Set<SEdge> fixed = includedByHand(r.home);
        List<Integer> found = new ArrayList<>();
        SSolution last = null;
        for (int size = 0; size <= open.size(); size++) {
            for (int mask = 0; mask < 1 << open.size(); mask++) {
                if (Integer.bitCount(mask) != size || isSuperset(mask, found)) {
                    continue;
                }
                Set<SEdge> inc = new LinkedHashSet<>(fixed);
                List<SEdge> chosen = new ArrayList<>();
                for (int i = 0; i < open.size(); i++) {
                    if ((mask & 1 << i) != 0) {
                        chosen.add(open.get(i));
                    }
                }
                inc.addAll(chosen);
                boolean ok = true;
                for (Condition c : r.conditions) {
                    ok &= satisfied(r.home, c, inc);
                }
                if (ok) {
                    found.add(mask);
                    SSolution s = new SSolution(chosen);
                    if (last == null) {
                        r.firstSolution = s;
                    } else {
                        last.next = s;
                    }
                    last = s;
                }
            }
        }
    }

    private static boolean isSuperset(int mask, List<Integer> found) {
        for (int f : found) {
            if ((mask & f) == f) {
                return true;
            }
        }
        return false;
    }

    static void manualDecision(SEdge e, int decision) {
        if (decision != 100 && decision != 101) {
            throw StandIn.usage("Invalid edge decision");
        }
        if (!e.region.isAlive()) {
            throw StandIn.usage("The region of the edge is gone");
        }
        e.region.home.decisions.put(e, decision == 100);
    }

    static void undoManualDecisions(SNet net) {
        Learned g = learned(net, false);
        if (g != null) {
            g.decisions.clear();
        }
    }

    /** Settles every region (manual decisions, else the first minimal solution) and gives the domain a directed graph. */
    static void decideAutomatically(SNet net) {
        Learned g = learned(net, true);
        Set<SEdge> include = includedByHand(g);
        for (SRegion r : g.regions) {
            findMinimalSolutions(r);
            if (r.firstSolution != null) {
                include.addAll(r.firstSolution.edges);
            } else {
                for (Condition c : r.conditions) {
                    if (!satisfied(g, c, include)) {
                        for (SEdge e : r.edges) {
                            if (e.a == Math.min(c.x, c.y) && e.b == Math.max(c.x, c.y) && g.decisions.get(e) == null) {
                                include.add(e);
                            }
                        }
                    }
                }
            }
        }
        for (SEdge e : include) {
            g.addEdge(e.a, e.b);
            g.sepsets.remove(pair(e.a, e.b));
        }
        for (SRegion r : g.regions) {
            for (SSolution s = r.firstSolution; s != null; s = s.next) {
                s.dispose();
            }
            for (SEdge e : r.edges) {
                e.dispose();
            }
            r.dispose();
        }
        g.regions.clear();
        g.decisions.clear();
        orient(g);
        complete(g);
        apply(g);
    }

    // ---- the partially directed graph ----

    /** Parents (directed) or neighbours (undirected) of a node in the learned graph; the domain's parents for other nodes. */
    static long pdag(SNode n, boolean parents) {
        Learned g = learned(n.home, false);
        int i = g == null ? -1 : g.data.nodes.indexOf(n);
        List<SNode> l = new ArrayList<>();
        if (i < 0) {
            if (parents) {
                l.addAll(n.parents);
            }
            return StandIn.listOf(l);
        }
        for (int j = 0; j < g.m; j++) {
            if (parents ? g.dir[j][i] : g.undirected(i, j)) {
                l.add(g.data.nodes.get(j));
            }
        }
        return StandIn.listOf(l);
    }

    static void addPdagParent(SNode n, SNode parent) {
        Learned g = learned(n.home, true);
        int i = g.data.index(n);
        int p = g.data.index(parent);
        if (!g.undirected(p, i)) {
            throw StandIn.usage("There is no undirected edge between the nodes");
        }
        if (!g.orient(p, i)) {
            throw StandIn.usage("The edge constraint forbids that direction");
        }
        meek(g);
        apply(g);
    }

    // ---- independence ----

    static void marginalIndependenceTests(SNet net) {
        Data data = new Data(net);
        Map<List<SNode>, Double> pv = new HashMap<>();
        for (int i = 0; i < data.nodes.size(); i++) {
            for (int j = i + 1; j < data.nodes.size(); j++) {
                pv.put(Arrays.asList(data.nodes.get(i), data.nodes.get(j)), data.pValue(i, j));
            }
        }
        StandInCases.store(net).pValues = pv;
    }

    /** The p-value of the last test of the two nodes; -1 when they were not tested. */
    static double dataIndependency(SNode a, SNode b) {
        Map<List<SNode>, Double> pv = StandInCases.store(a.home).pValues;
        if (pv == null || a.home != b.home) {
            throw StandIn.usage("No independence tests have been performed");
        }
        Double p = pv.get(Arrays.asList(a, b));
        if (p == null) {
            p = pv.get(Arrays.asList(b, a));
        }
        return p == null ? -1 : p;
    }

    static double probabilityOfIndependence(SNode a, SNode b) {
        Data data = new Data(a.home);
        return data.pValue(data.index(a), data.index(b));
    }

    // ---- trees ----

    private static void clearEdges(Data data) {
        Learned g = new Learned(data);
        apply(g);
        StandInCases.store(data.net).structure = g;
    }

    /**
     * Chow-Liu tree (root given), TAN (root and target: the tree by mutual information given the
     * target, which becomes a parent of every other node) or polytree (neither: the tree's
     * edges directed at heads of v-structures found by marginal tests, the rest away from them).
     */
    static void learnTree(SNet net, SNode root, SNode target) {
        Data data = new Data(net);
        int t = target == null ? -1 : data.index(target);
        int r = root == null ? -1 : data.index(root);
        if (r >= 0 && r == t) {
            throw StandIn.usage("The root and the target must differ");
        }
        List<Integer> in = new ArrayList<>();
        for (int i = 0; i < data.nodes.size(); i++) {
            if (i != t) {
                in.add(i);
            }
        }
        if (in.isEmpty()) {
            throw StandIn.usage("No nodes to learn a tree for");
        }
        Learned g = new Learned(data);
        // Maximum spanning tree by Prim's algorithm.
        Set<Integer> done = new LinkedHashSet<>(List.of(r >= 0 ? r : in.get(0)));
        while (done.size() < in.size()) {
            double best = -1;
            int bi = -1;
            int bj = -1;
            for (int i : done) {
                for (int j : in) {
                    if (!done.contains(j)) {
                        double w = t >= 0 ? data.mutualInformation(i, j, t) : data.mutualInformation(i, j);
                        if (w > best) {
                            best = w;
                            bi = i;
                            bj = j;
                        }
                    }
                }
            }
            g.addEdge(bi, bj);
            done.add(bj);
        }
        if (r >= 0 || t >= 0) {
            directAway(g, r >= 0 ? r : in.get(0), -1);
        } else {
            double alpha = StandInCases.store(net).significance;
            for (int z = 0; z < g.m; z++) {
                for (int x = 0; x < g.m; x++) {
                    for (int y = x + 1; y < g.m; y++) {
                        if (g.adj[x][z] && g.adj[y][z] && !g.dir[z][x] && !g.dir[z][y] && data.pValue(x, y) > alpha) {
                            g.dir[x][z] = true;
                            g.dir[y][z] = true;
                        }
                    }
                }
            }
            meek(g);
            for (int i = 0; i < g.m; i++) {
                directAway(g, i, -1);
            }
        }
        if (t >= 0) {
            for (int i : in) {
                g.addEdge(t, i);
                g.dir[t][i] = true;
            }
        }
        apply(g);
        StandInCases.store(net).structure = g;
    }

    /** Directs the undirected tree edges reachable from node i away from it. */
    private static void directAway(Learned g, int i, int from) {
        for (int j = 0; j < g.m; j++) {
            if (j != from && g.undirected(i, j)) {
                g.dir[i][j] = true;
                directAway(g, j, i);
            }
        }
    }

    /**
     * Hierarchical naive Bayes: a naive Bayes model with the target as root, in which pairs of
     * children that stay dependent given their parent get a new latent parent whose states are
     * the pairs' observed configurations (its case states and tables follow from the data).
     */
    static void learnHNB(SNet net, SNode target) {
        Data data = new Data(net);
        int t = data.index(target);
        clearEdges(data);
        List<SNode> top = new ArrayList<>();
        for (SNode n : data.nodes) {
            if (n != target) {
                n.addParent(target);
                top.add(n);
            }
        }
        StandInCases.Store store = StandInCases.store(net);
        while (true) {
            Data d = new Data(net);
            double best = store.significance;
            SNode ba = null;
            SNode bb = null;
            for (int i = 0; i < top.size(); i++) {
                for (int j = i + 1; j < top.size(); j++) {
                    double p = d.pValue(d.index(top.get(i)), d.index(top.get(j)), d.index(target));
                    if (p < best) {
                        best = p;
                        ba = top.get(i);
                        bb = top.get(j);
                    }
                }
            }
            if (ba == null) {
                break;
            }
            int ia = d.index(ba);
            int ib = d.index(bb);
            double[] joint = d.counts(ia, ib);
            List<Integer> seen = new ArrayList<>();
            for (int k = 0; k < joint.length; k++) {
                if (joint[k] > 0) {
                    seen.add(k);
                }
            }
            SNode h = SNode.make(net, SNode.CHANCE, SNode.DISCRETE, SNode.LABELLED);
            h.setName(net.freshName("H"));
            h.setNumberOfStates(seen.size());
            for (int k = 0; k < seen.size(); k++) {
                int cfg = seen.get(k);
                h.setStateLabel(k, ba.states.get(cfg / d.dims[ib]) + "_" + bb.states.get(cfg % d.dims[ib]));
            }
            for (int c = 0; c < store.size; c++) {
                int sa = StandInCases.state(ba, c);
                int sb = StandInCases.state(bb, c);
                if (sa >= 0 && sb >= 0) {
                    StandInCases.set(h, c, seen.indexOf(sa * d.dims[ib] + sb));
                }
            }
            h.addParent(target);
            for (SNode child : new SNode[] {ba, bb}) {
                child.removeParent(target);
                child.addParent(h);
                int which = child == ba ? 0 : 1;
                StandInStructure.fill(child.table, cfg -> {
                    int cfgH = seen.get(cfg.get(h));
                    int s = which == 0 ? cfgH / d.dims[ib] : cfgH % d.dims[ib];
                    return cfg.get(child) == s ? 1 : 0;
                });
            }
            top.remove(ba);
            top.remove(bb);
            top.add(h);
            Data withH = new Data(net);
            double[] n = withH.counts(withH.index(target), withH.index(h));
            int dh = seen.size();
            StandInStructure.fill(h.table, cfg -> {
                double row = 0;
                for (int k = 0; k < dh; k++) {
                    row += n[cfg.get(target) * dh + k];
                }
                return row == 0 ? 1.0 / dh : n[cfg.get(target) * dh + cfg.get(h)] / row;
            });
        }
        store.structure = null;
    }

    // ---- greedy search ----

    /** The score (log-likelihood less the AIC or BIC penalty) of a node given its parents. */
    private static double familyScore(Data data, int node, List<Integer> parents, boolean bic) {
        int[] vars = new int[parents.size() + 1];
        for (int i = 0; i < parents.size(); i++) {
            vars[i] = parents.get(i);
        }
        vars[parents.size()] = node;
        double[] n = data.counts(vars);
        int d = data.dims[node];
        double ll = 0;
        double total = 0;
        for (int j = 0; j < n.length / d; j++) {
            double row = 0;
            for (int k = 0; k < d; k++) {
                row += n[j * d + k];
            }
            for (int k = 0; k < d; k++) {
                double v = n[j * d + k];
                if (v > 0) {
                    ll += v * Math.log(v / row);
                }
            }
            total += row;
        }
        double k = (double) (d - 1) * (n.length / d);
        return ll - (bic ? k / 2 * Math.log(Math.max(total, 1)) : k);
    }

    /** Hill climbing from the present edges by adding, removing and reversing edges (score 0 = AIC, 1 = BIC). */
    static void learnGreedy(SNet net, int score, long maxParents) {
        Data data = new Data(net);
        Learned g = new Learned(data);
        for (int j = 0; j < g.m; j++) {
            for (SNode p : data.nodes.get(j).parents) {
                int i = data.nodes.indexOf(p);
                if (i >= 0) {
                    g.addEdge(i, j);
                    g.dir[i][j] = true;
                }
            }
        }
        boolean bic = score != 0;
        long limit = maxParents <= 0 ? Long.MAX_VALUE : maxParents;
        double[] family = new double[g.m];
        for (int j = 0; j < g.m; j++) {
            family[j] = familyScore(data, j, parentsOf(g, j), bic);
        }
        while (true) {
            double best = 1e-9;
            int[] move = null;
            for (int i = 0; i < g.m; i++) {
                for (int j = 0; j < g.m; j++) {
                    if (i == j) {
                        continue;
                    }
                    int code = g.code(i, j);
                    if (g.dir[i][j]) {
                        // Remove i -> j, or reverse it.
                        if (code != 101 && code != 102 && code != 103) {
                            List<Integer> pj = parentsOf(g, j);
                            pj.remove((Integer) i);
                            double gain = familyScore(data, j, pj, bic) - family[j];
                            if (gain > best) {
                                best = gain;
                                move = new int[] {0, i, j};
                            }
                        }
                        if (code != 102 && g.allowed(j, i) && parentsOf(g, i).size() < limit) {
                            g.dir[i][j] = false;
                            boolean cycle = g.directedPath(i, j);
                            g.dir[i][j] = true;
                            if (!cycle) {
                                List<Integer> pj = parentsOf(g, j);
                                pj.remove((Integer) i);
                                List<Integer> pi = parentsOf(g, i);
                                pi.add(j);
                                double gain = familyScore(data, j, pj, bic) - family[j] + familyScore(data, i, pi, bic) - family[i];
                                if (gain > best) {
                                    best = gain;
                                    move = new int[] {1, i, j};
                                }
                            }
                        }
                    } else if (!g.dir[j][i] && code != 104 && g.allowed(i, j) && parentsOf(g, j).size() < limit
                            && !g.directedPath(j, i)) {
                        List<Integer> pj = parentsOf(g, j);
                        pj.add(i);
                        double gain = familyScore(data, j, pj, bic) - family[j];
                        if (gain > best) {
                            best = gain;
                            move = new int[] {2, i, j};
                        }
                    }
                }
            }
            if (move == null) {
                break;
            }
            int i = move[1];
            int j = move[2];
            if (move[0] == 0) {
                g.removeEdge(i, j);
            } else if (move[0] == 1) {
                g.dir[i][j] = false;
                g.dir[j][i] = true;
            } else {
                g.addEdge(i, j);
                g.dir[i][j] = true;
            }
            family[i] = familyScore(data, i, parentsOf(g, i), bic);
            family[j] = familyScore(data, j, parentsOf(g, j), bic);
        }
        apply(g);
        StandInCases.store(net).structure = g;
    }

    private static List<Integer> parentsOf(Learned g, int j) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < g.m; i++) {
            if (g.dir[i][j]) {
                l.add(i);
            }
        }
        return l;
    }

    // ---- features ----

    /**
     * Selects up to count features for predicting the root by joint mutual information: first the
     * node most informative of the root, then each time the node X that maximizes the sum over the
     * selected S of I(X, S; root). The scores are kept for hNodeGetJMIScore.
     */
    static long learnFeatures(SNet net, SNode root, long count) {
        Data data = new Data(net);
        int y = data.index(root);
        StandInCases.Store s = StandInCases.store(net);
        List<Integer> selected = new ArrayList<>();
        List<SNode> result = new ArrayList<>();
        while (result.size() < count) {
            double best = Double.NEGATIVE_INFINITY;
            int bi = -1;
            for (int x = 0; x < data.nodes.size(); x++) {
                if (x == y || selected.contains(x)) {
                    continue;
                }
                double score = 0;
                if (selected.isEmpty()) {
                    score = data.mutualInformation(x, y);
                } else {
                    for (int j : selected) {
                        score += data.mutualInformation(x, y, j) + data.mutualInformation(j, y);
                    }
                }
                s.jmiScores.put(data.nodes.get(x), score);
                if (score > best) {
                    best = score;
                    bi = x;
                }
            }
            if (bi < 0) {
                break;
            }
            selected.add(bi);
            result.add(data.nodes.get(bi));
        }
        return StandIn.listOf(result);
    }

    static double jmiScore(SNode n) {
        Double v = StandInCases.store(n.home).jmiScores.get(n);
        if (v == null) {
            throw StandIn.usage("No JMI score has been computed for the node");
        }
        return v;
    }
}
