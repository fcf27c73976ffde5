package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for learning the tables of the native engine library from the cases of a domain:
 * EM learning (of the discrete chance nodes that have experience tables; their experience counts
 * are the prior, and receive the expected counts), its settings, the log-likelihood, AIC and BIC;
 * adaptation from the entered evidence (fractional updating with experience and fading tables);
 * the same for the class tables of a domain made from a class (tied by the source lists),
 * also by online EM; and fine tuning of naive Bayes tables.
 * <p>
 * Experience counts: positive = the current distribution is a prior of that weight, 0 = no
 * prior, negative = the distribution is not learned. A case whose every family is observed is
 * counted directly; other cases use StandInInference (posterior of each family).
 */
final class StandInLearning {

    private StandInLearning() {
    }

    // ---- settings ----

    static void setMaxIterations(SNet net, long n) {
        if (n < 0) {
            throw StandIn.usage("Number of EM iterations must be nonnegative");
        }
        StandInCases.store(net).emMaxIterations = n;
    }

    static void setTolerance(SNet net, double epsilon) {
        if (!(epsilon > 0)) {
            throw StandIn.usage("The log-likelihood tolerance must be positive");
        }
        StandInCases.store(net).emTolerance = epsilon;
    }

    static void setConcurrency(SNet net, long level) {
        if (level < 1) {
            throw StandIn.usage("EM concurrency level must be positive");
        }
        StandInCases.store(net).emConcurrency = level;
    }

    static void setSignificance(SNet net, double level) {
        if (!(level > 0 && level < 1)) {
            throw StandIn.usage("The significance level must lie between 0 and 1");
        }
        StandInCases.store(net).significance = level;
    }

    static void setNBRate(SNet net, double rate) {
        if (!(rate > 0)) {
            throw StandIn.usage("The learning rate must be positive");
        }
        StandInCases.store(net).nbRate = rate;
    }

    static void setNBLimit(SNet net, long limit) {
        if (limit < 1) {
            throw StandIn.usage("Iterations-limit for the NB fine-tuning algorithm must be positive");
        }
        StandInCases.store(net).nbLimit = limit;
    }

    static double result(SNet net, int which) {
        StandInCases.Store s = StandInCases.store(net);
        double v = which == 0 ? s.logLikelihood : which == 1 ? s.aic : s.bic;
        if (Double.isNaN(v)) {
            // Before any EM, the scores of the cases under the current tables.
            boolean[] continuous = new boolean[1];
            List<SNode> all = chanceNodes(net, continuous);
            double[] ll = new double[1];
            double[] total = new double[1];
            keepingEvidence(net, () -> {
                for (int c = 0; c < s.size; c++) {
                    if (s.counts[c] > 0) {
                        total[0] += s.counts[c];
                        expect(net, c, s.counts[c], all, new ArrayList<>(), continuous[0], new LinkedHashMap<>(), ll);
                    }
                }
            });
            long k = 0;
            for (SNode n : all) {
                k += (long) (n.states.size() - 1) * (n.table.size() / n.states.size());
            }
            v = which == 0 ? ll[0] : which == 1 ? ll[0] - k : ll[0] - k / 2.0 * Math.log(Math.max(total[0], 1));
        }
        return v;
    }

    /** Runs work that enters cases, and gives the domain back the evidence it had before. */
    private static void keepingEvidence(SNet net, Runnable work) {
        Map<SNode, SInference.Ev> entered = StandInInference.of(net).entered;
        Map<SNode, SInference.Ev> saved = SInference.copy(entered);
        try {
            work.run();
        } finally {
            entered.clear();
            for (Map.Entry<SNode, SInference.Ev> e : saved.entrySet()) {
                if (e.getKey().isAlive()) {
                    entered.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    // ---- tables ----

    /** Index of the table position of every configuration of a table, projected to a table over a subset of its nodes. */
    static int[] project(STable from, List<SNode> to) {
        int[] pos = new int[to.size()];
        int[] dims = new int[to.size()];
        for (int k = 0; k < pos.length; k++) {
            pos[k] = from.nodes.indexOf(to.get(k));
            dims[k] = STable.dim(to.get(k));
        }
        long[] cfg = new long[from.nodes.size()];
        int[] map = new int[from.size()];
        for (int i = 0; i < map.length; i++) {
            from.configuration(i, cfg);
            int r = 0;
            for (int k = 0; k < pos.length; k++) {
                r = r * dims[k] + (int) cfg[pos[k]];
            }
            map[i] = r;
        }
        return map;
    }

    /** The parent configuration (over the other nodes of the table) of every entry of a node's table. */
    static int[] rows(SNode n) {
        List<SNode> others = new ArrayList<>(n.table.nodes);
        others.remove(n);
        return project(n.table, others);
    }

    /** Normalizes each parent configuration of a node's table (a zero row becomes uniform). */
    static double[] normalized(SNode n, double[] data) {
        int[] rows = rows(n);
        int d = n.states.size();
        double[] sums = new double[data.length / d];
        for (int i = 0; i < data.length; i++) {
            sums[rows[i]] += data[i];
        }
        double[] r = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            r[i] = sums[rows[i]] > 0 ? data[i] / sums[rows[i]] : 1.0 / d;
        }
        return r;
    }

    /** The index into a node's table of the node's family configuration in case c, -1 when not all observed. */
    private static int caseIndex(SNode n, int c) {
        int index = 0;
        STable t = n.table;
        for (int k = 0; k < t.nodes.size(); k++) {
            int s = StandInCases.state(t.nodes.get(k), c);
            if (s < 0) {
                return -1;
            }
            index = index * t.dims[k] + s;
        }
        return index;
    }

    private static boolean learnable(SNode n) {
        return n.category == SNode.CHANCE && n.isDiscrete() && n.instance == null && n.model == null && n.table != null;
    }

    /** The discrete chance nodes with tables, and whether the domain has continuous chance nodes. */
    private static List<SNode> chanceNodes(SNet net, boolean[] continuous) {
        List<SNode> l = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (learnable(n)) {
                l.add(n);
            } else if (n.category == SNode.CHANCE && n.kind == SNode.CONTINUOUS && n.instance == null) {
                continuous[0] = true;
            }
        }
        return l;
    }

    /** The expected counts of the families of the given nodes in one case of weight w (log-likelihood added to ll[0]). */
    private static void expect(SNet net, int c, double w, List<SNode> all, List<SNode> learn, boolean continuous,
            Map<SNode, double[]> counts, double[] ll) {
        boolean complete = !continuous;
        for (SNode n : all) {
            complete &= caseIndex(n, c) >= 0;
        }
        if (complete) {
            for (SNode n : all) {
                int i = caseIndex(n, c);
                ll[0] += w * Math.log(normalized(n, n.table.data)[i]);
                if (counts.containsKey(n)) {
                    counts.get(n)[i] += w;
                }
            }
            return;
        }
        StandInCases.enterCase(net, c);
        ll[0] += w * StandInInference.logProbabilityOfEvidence(net);
        for (SNode n : learn) {
            int i = caseIndex(n, c);
            double[] e = counts.get(n);
            if (i >= 0) {
                e[i] += w;
            } else {
                double[] p = StandInInference.posterior(net, n.table.nodes);
                for (int k = 0; k < e.length; k++) {
                    e[k] += w * p[k];
                }
            }
        }
    }

    /**
     * EM learning of the tables of the nodes with experience tables, until the relative change of
     * the log-likelihood is at most the tolerance or the maximal number of iterations (0 = no
     * limit) is done; the result gives the log-likelihood, AIC and BIC.
     */
    static void learnTables(SNet net) {
        StandInCases.Store s = StandInCases.store(net);
        boolean[] continuous = new boolean[1];
        List<SNode> all = chanceNodes(net, continuous);
        List<SNode> learn = new ArrayList<>();
        for (SNode n : all) {
            if (n.experience != null) {
                learn.add(n);
            }
        }
        keepingEvidence(net, () -> learnGroups(net, groupsOf(learn), s.emMaxIterations, s.emTolerance, all, continuous[0]));
    }

    /**
     * Learns tied tables: every list holds the nodes that share one table, the first keeping the
     * prior (experience table); the nodes of the domain give the counts.
     */
    private static void learnGroups(SNet net, List<List<SNode>> groups, long maxIterations, double tolerance,
            List<SNode> all, boolean continuous) {
        StandInCases.Store s = StandInCases.store(net);
        List<SNode> learn = new ArrayList<>();
        Map<List<SNode>, double[]> prior = new LinkedHashMap<>();
        for (List<SNode> g : groups) {
            for (SNode n : g) {
                if (n.home == net) {
                    learn.add(n);
                }
            }
            prior.put(g, priorCounts(g.get(0)));
        }
        double total = 0;
        for (int c = 0; c < s.size; c++) {
            total += s.counts[c];
        }
        double old = Double.NEGATIVE_INFINITY;
        double ll;
        long limit = maxIterations == 0 ? 10000 : maxIterations;
        for (long it = 0;; it++) {
            Map<SNode, double[]> counts = new LinkedHashMap<>();
            for (SNode n : learn) {
                counts.put(n, new double[n.table.size()]);
            }
            double[] l = new double[1];
            for (int c = 0; c < s.size; c++) {
                if (s.counts[c] > 0) {
                    expect(net, c, s.counts[c], all, learn, continuous, counts, l);
                }
            }
            ll = l[0];
            if (it >= limit || (it > 0 && Math.abs(ll - old) <= tolerance * Math.abs(ll))) {
                break;
            }
            old = ll;
            for (List<SNode> g : groups) {
                double[] sum = new double[g.get(0).table.size()];
                for (SNode n : g) {
                    double[] e = counts.getOrDefault(n, new double[0]);
                    for (int i = 0; i < e.length; i++) {
                        sum[i] += e[i];
                    }
                }
                maximize(g, prior.get(g), sum);
            }
        }
        long k = 0;
        for (List<SNode> g : groups) {
            k += (long) (g.get(0).states.size() - 1) * (g.get(0).table.size() / g.get(0).states.size());
        }
        s.logLikelihood = ll;
        s.aic = ll - k;
        s.bic = ll - k / 2.0 * Math.log(Math.max(total, 1));
    }

    private static List<List<SNode>> groupsOf(List<SNode> nodes) {
        List<List<SNode>> g = new ArrayList<>();
        for (SNode n : nodes) {
            g.add(List.of(n));
        }
        return g;
    }

    /** Prior counts of a node's table from its experience counts (NaN marks rows that are kept). */
    private static double[] priorCounts(SNode n) {
        double[] theta = normalized(n, n.table.data);
        double[] p = new double[theta.length];
        if (n.experience == null) {
            return p;
        }
        int[] rows = project(n.table, n.experience.nodes);
        for (int i = 0; i < p.length; i++) {
            double x = n.experience.data[rows[i]];
            p[i] = x < 0 ? Double.NaN : x * theta[i];
        }
        return p;
    }

    /** The M-step: the tables of the group's nodes and the first node's experience counts from prior and expected counts. */
    private static void maximize(List<SNode> group, double[] prior, double[] expected) {
        SNode n = group.get(0);
        double[] data = new double[expected.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = Double.isNaN(prior[i]) ? Double.NaN : prior[i] + expected[i];
        }
        double[] theta = normalized(n, nanAsZero(data));
        for (int i = 0; i < theta.length; i++) {
            if (Double.isNaN(data[i])) {
                theta[i] = n.table.data[i];
            }
        }
        if (n.experience != null) {
            int[] rows = project(n.table, n.experience.nodes);
            double[] exp = new double[n.experience.size()];
            for (int i = 0; i < data.length; i++) {
                exp[rows[i]] += Double.isNaN(data[i]) ? Double.NaN : data[i];
            }
            for (int j = 0; j < exp.length; j++) {
                if (!Double.isNaN(exp[j])) {
                    n.experience.data[j] = exp[j];
                }
            }
            StandInStructure.changed(n.experience);
        }
        for (SNode m : group) {
            System.arraycopy(theta, 0, m.table.data, 0, theta.length);
            StandInStructure.changed(m.table);
        }
    }

    private static double[] nanAsZero(double[] a) {
        double[] r = a.clone();
        for (int i = 0; i < r.length; i++) {
            if (Double.isNaN(r[i])) {
                r[i] = 0;
            }
        }
        return r;
    }

    // ---- class tables ----

    /** The domain's nodes grouped by the class node they come from (class node first). */
    private static List<List<SNode>> classGroups(SNet net, boolean needExperience) {
        Map<SNode, List<SNode>> m = new LinkedHashMap<>();
        boolean any = false;
        for (SNode n : net.nodes) {
            if (n.source != null) {
                any = true;
                SNode cn = n.source.get(0);
                if (learnable(n) && cn.isAlive() && cn.table != null
                        && Arrays.equals(cn.table.dims, n.table.dims) && (!needExperience || cn.experience != null)) {
                    m.computeIfAbsent(cn, k -> new ArrayList<>(List.of(k))).add(n);
                }
            }
        }
        if (!any) {
            throw StandIn.usage("The domain has no source lists (it was not made from a class)");
        }
        return new ArrayList<>(m.values());
    }

    /** EM learning of the class tables: the tables of all nodes made from one class node are one. */
    static void learnClassTables(SNet net) {
        StandInCases.Store s = StandInCases.store(net);
        boolean[] continuous = new boolean[1];
        List<SNode> all = chanceNodes(net, continuous);
        List<List<SNode>> groups = classGroups(net, true);
        for (List<SNode> g : groups) {
            // The domain's copies start from the class table.
            SNode cn = g.get(0);
            for (SNode n : g.subList(1, g.size())) {
                System.arraycopy(cn.table.data, 0, n.table.data, 0, cn.table.size());
            }
        }
        keepingEvidence(net, () -> learnGroups(net, groups, s.emMaxIterations, s.emTolerance, all, continuous[0]));
    }

    // ---- adaptation ----

    /**
     * Fractional updating of a table (kept by the first node of the group) with the evidence:
     * per parent configuration j, n_j' = f_j n_j + P(j|e) and
     * theta_ij' = (f_j n_j theta_ij + P(i,j|e)) / n_j', where f_j is the fading factor (1 without
     * fading table); rows with a negative experience count are kept.
     */
    private static void fractionalUpdate(List<SNode> group, double[] post) {
        SNode n = group.get(0);
        STable exp = n.experience;
        int[] rows = project(n.table, exp.nodes);
        int[] frows = n.fading == null ? null : project(n.table, n.fading.nodes);
        double[] pj = new double[exp.size()];
        for (int i = 0; i < post.length; i++) {
            pj[rows[i]] += post[i];
        }
        double[] theta = normalized(n, n.table.data);
        double[] newExp = exp.data.clone();
        for (int i = 0; i < theta.length; i++) {
            int j = rows[i];
            double nj = exp.data[j];
            if (nj < 0 || pj[j] <= 0) {
                continue;
            }
            double f = frows == null ? 1 : n.fading.data[frows[i]];
            theta[i] = (f * nj * theta[i] + post[i]) / (f * nj + pj[j]);
            newExp[j] = f * nj + pj[j];
        }
        exp.data = newExp;
        StandInStructure.changed(exp);
        for (SNode m : group) {
            System.arraycopy(theta, 0, m.table.data, 0, theta.length);
            StandInStructure.changed(m.table);
        }
    }

    /** Online EM steps, one per node of the group: theta_ij' = (1 - rate P(j|e)) theta_ij + rate P(i,j|e). */
    private static void onlineEM(List<SNode> group, List<double[]> posts, double rate) {
        SNode n = group.get(0);
        int[] rows = rows(n);
        double[] theta = normalized(n, n.table.data);
        for (double[] post : posts) {
            double[] pj = new double[n.table.size() / n.states.size()];
            for (int i = 0; i < post.length; i++) {
                pj[rows[i]] += post[i];
            }
            for (int i = 0; i < theta.length; i++) {
                theta[i] = (1 - rate * pj[rows[i]]) * theta[i] + rate * post[i];
            }
        }
        for (SNode m : group) {
            System.arraycopy(theta, 0, m.table.data, 0, theta.length);
            StandInStructure.changed(m.table);
        }
    }

    /** Adapts the tables of the nodes with experience tables to the entered evidence. */
    static void adapt(SNet net) {
        List<List<SNode>> groups = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (learnable(n) && n.experience != null) {
                groups.add(List.of(n));
            }
        }
        List<double[]> post = new ArrayList<>();
        for (List<SNode> g : groups) {
            post.add(StandInInference.posterior(net, g.get(0).table.nodes));
        }
        for (int i = 0; i < groups.size(); i++) {
            fractionalUpdate(groups.get(i), post.get(i));
        }
    }

    /** Adapts the class tables (class nodes with experience tables) to the entered evidence. */
    static void adaptClassTables(SNet net, boolean online, double rate) {
        if (online && !(rate > 0 && rate <= 1)) {
            throw StandIn.usage("The learning rate must lie in (0, 1]");
        }
        List<List<SNode>> groups = classGroups(net, !online);
        List<List<double[]>> posts = new ArrayList<>();
        for (List<SNode> g : groups) {
            List<double[]> l = new ArrayList<>();
            for (SNode m : g.subList(1, g.size())) {
                l.add(StandInInference.posterior(net, m.table.nodes));
            }
            posts.add(l);
        }
        for (int i = 0; i < groups.size(); i++) {
            if (online) {
                onlineEM(groups.get(i), posts.get(i), rate);
            } else {
                double[] sum = new double[groups.get(i).get(0).table.size()];
                for (double[] p : posts.get(i)) {
                    for (int k = 0; k < sum.length; k++) {
                        sum[k] += p[k];
                    }
                }
                fractionalUpdate(groups.get(i), sum);
            }
        }
    }

    /** Passes over all cases, entering each and adapting the class tables to it. */
    static void learnClassTablesSequentially(SNet net, long iterations, boolean online, double rate) {
        if (iterations < 1) {
            throw StandIn.usage("The number of iterations must be positive");
        }
        StandInCases.Store s = StandInCases.store(net);
        keepingEvidence(net, () -> {
            for (long it = 0; it < iterations; it++) {
                for (int c = 0; c < s.size; c++) {
                    StandInCases.enterCase(net, c);
                    adaptClassTables(net, online, rate);
                }
            }
        });
    }

    // ---- naive Bayes fine tuning ----

    /**
     * Fine tuning of a naive Bayes model (the class node the only parent of every other discrete
     * chance node) on the domain's cases: for each misclassified case, P(a | true class) is moved
     * towards the largest P(a | c) and P(a | predicted class) towards the smallest, by the learning
     * rate; repeated while the number of misclassified cases falls, at most the iterations limit.
     */
    static void fineTuneNB(SNet net, SNode cls) {
        StandInCases.Store s = StandInCases.store(net);
        if (!learnable(cls) || !cls.discreteParents().isEmpty()) {
            throw StandIn.usage("The class node must be a discrete chance node without parents");
        }
        List<SNode> attrs = new ArrayList<>();
        for (SNode n : net.nodes) {
            if (n != cls && n.category == SNode.CHANCE) {
                if (!learnable(n) || n.parents.size() != 1 || n.parents.get(0) != cls) {
                    throw StandIn.usage("Not a naive Bayes model: " + n.name);
                }
                attrs.add(n);
            }
        }
        int k = cls.states.size();
        int best = Integer.MAX_VALUE;
        for (long it = 0; it < s.nbLimit; it++) {
            Map<SNode, double[]> theta = new LinkedHashMap<>();
            for (SNode a : attrs) {
                theta.put(a, conditional(a, cls));
            }
            double[] prior = normalized(cls, cls.table.data);
            int errors = 0;
            for (int c = 0; c < s.size; c++) {
                int actual = StandInCases.state(cls, c);
                if (actual < 0) {
                    continue;
                }
                double[] p = prior.clone();
                for (SNode a : attrs) {
                    int v = StandInCases.state(a, c);
                    for (int j = 0; v >= 0 && j < k; j++) {
                        p[j] *= theta.get(a)[j * a.states.size() + v];
                    }
                }
                int predicted = 0;
                for (int j = 1; j < k; j++) {
                    predicted = p[j] > p[predicted] ? j : predicted;
                }
                if (predicted == actual) {
                    continue;
                }
                errors++;
                for (SNode a : attrs) {
                    int v = StandInCases.state(a, c);
                    if (v < 0) {
                        continue;
                    }
                    double[] t = theta.get(a);
                    int d = a.states.size();
                    double max = 0;
                    double min = 1;
                    for (int j = 0; j < k; j++) {
                        max = Math.max(max, t[j * d + v]);
                        min = Math.min(min, t[j * d + v]);
                    }
                    t[actual * d + v] += s.nbRate * (max - t[actual * d + v]);
                    t[predicted * d + v] -= s.nbRate * (t[predicted * d + v] - min);
                }
            }
            if (errors >= best) {
                break;
            }
            best = errors;
            for (SNode a : attrs) {
                setConditional(a, cls, theta.get(a));
            }
            if (errors == 0) {
                break;
            }
        }
    }

    /** P(node | parent) as [parent state * d + node state]. */
    private static double[] conditional(SNode n, SNode parent) {
        double[] t = normalized(n, n.table.data);
        int d = n.states.size();
        double[] r = new double[t.length];
        long[] cfg = new long[2];
        int pp = n.table.nodes.indexOf(parent);
        for (int i = 0; i < t.length; i++) {
            n.table.configuration(i, cfg);
            r[(int) cfg[pp] * d + (int) cfg[1 - pp]] = t[i];
        }
        return r;
    }

    private static void setConditional(SNode n, SNode parent, double[] r) {
        int d = n.states.size();
        long[] cfg = new long[2];
        int pp = n.table.nodes.indexOf(parent);
        double[] t = new double[r.length];
        for (int i = 0; i < t.length; i++) {
            n.table.configuration(i, cfg);
            t[i] = r[(int) cfg[pp] * d + (int) cfg[1 - pp]];
        }
        System.arraycopy(normalized(n, t), 0, n.table.data, 0, t.length);
        StandInStructure.changed(n.table);
    }
}
