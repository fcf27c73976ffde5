package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cases of a domain in the native engine library (the data that learning
 * reads): the number of cases and their counts, each node's state or value per case, case files
 * (a header of node names, "#" for the counts column, then one line per case), cases added from
 * a data set (columns named after nodes), counting cases, a node made from a data-set column,
 * and the source lists of domains made from classes.
 * <p>
 * The store is kept in SNet.learning; each node's case data is a double[] in SNode.learning
 * (discrete: the state index; continuous: the value; NaN: not set).
 */
final class StandInCases {

    private StandInCases() {
    }

    /** The cases of a domain and the settings and results of learning from them. */
    static final class Store {
        int size;
        double[] counts = new double[0];

        long emMaxIterations;
        double emTolerance = 1e-4;
        long emConcurrency = 1;
        double significance = 0.05;
        double nbRate = 0.01;
        long nbLimit = 10;

        /** Results of the last EM learning (NaN before). */
        double logLikelihood = Double.NaN;
        double aic = Double.NaN;
        double bic = Double.NaN;

        /** p-values of the independence tests of the last structure learning or marginal tests (null before). */
        Map<List<SNode>, Double> pValues;
        Map<SNode, Double> jmiScores = new HashMap<>();
        /** The state of structure learning (StandInStructureLearning). */
        Object structure;
    }

    static Store store(SNet net) {
        if (!(net.learning instanceof Store)) {
            net.learning = new Store();
        }
        return (Store) net.learning;
    }

    static int checkCase(SNet net, long c) {
        if (c < 0 || c >= store(net).size) {
            throw StandIn.usage("Case index out of range");
        }
        return (int) c;
    }

    // ---- per node ----

    static double raw(SNode n, int c) {
        double[] v = n.learning instanceof double[] ? (double[]) n.learning : null;
        return v != null && c < v.length ? v[c] : Double.NaN;
    }

    /** The state of a discrete node in a case, -1 when not set. */
    static int state(SNode n, int c) {
        double v = raw(n, c);
        return Double.isNaN(v) || v >= n.states.size() ? -1 : (int) v;
    }

    /** The value of a continuous node in a case, NaN when not set. */
    static double value(SNode n, int c) {
        return raw(n, c);
    }

    static void set(SNode n, int c, double v) {
        double[] a = n.learning instanceof double[] ? (double[]) n.learning : new double[0];
        if (c >= a.length) {
            int old = a.length;
            a = Arrays.copyOf(a, Math.max(c + 1, Math.max(16, 2 * old)));
            Arrays.fill(a, old, a.length, Double.NaN);
        }
        a[c] = v;
        n.learning = a;
    }

    static void unset(SNode n, int c) {
        if (n.learning instanceof double[] && c < ((double[]) n.learning).length) {
            ((double[]) n.learning)[c] = Double.NaN;
        }
    }

    /** Nodes that take part in cases: discrete chance and decision nodes, continuous chance nodes. */
    static boolean takesCases(SNode n) {
        return n.instance == null && (n.category == SNode.CHANCE || (n.category == SNode.DECISION && n.isDiscrete()));
    }

    private static SNet caseHome(SNode n) {
        if (!n.home.isDomain) {
            throw StandIn.usage("Only nodes of domains have cases");
        }
        if (!takesCases(n)) {
            throw StandIn.usage("The node takes no case data");
        }
        return n.home;
    }

    static void setCaseState(SNode n, long c, long k) {
        int cs = checkCase(caseHome(n), c);
        set(n, cs, n.checkState(k));
    }

    static void setCaseValue(SNode n, long c, double v) {
        int cs = checkCase(caseHome(n), c);
        if (n.kind != SNode.CONTINUOUS) {
            throw StandIn.usage("Not a continuous node");
        }
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            throw StandIn.usage("Invalid case value");
        }
        set(n, cs, v);
    }

    static void unsetCase(SNode n, long c) {
        unset(n, checkCase(caseHome(n), c));
    }

    static boolean caseIsSet(SNode n, long c) {
        int cs = checkCase(caseHome(n), c);
        return n.isDiscrete() ? state(n, cs) >= 0 : !Double.isNaN(value(n, cs));
    }

    static long caseState(SNode n, long c) {
        int cs = checkCase(caseHome(n), c);
        n.checkDiscrete();
        int s = state(n, cs);
        if (s < 0) {
            throw StandIn.usage("The state of the node is not set in the case");
        }
        return s;
    }

    static double caseValue(SNode n, long c) {
        int cs = checkCase(caseHome(n), c);
        if (n.kind != SNode.CONTINUOUS) {
            throw StandIn.usage("Not a continuous node");
        }
        double v = value(n, cs);
        if (Double.isNaN(v)) {
            throw StandIn.usage("The value of the node is not set in the case");
        }
        return v;
    }

    // ---- the domain's cases ----

    static void setNumberOfCases(SNet net, long n) {
        if (n < 0 || n > Integer.MAX_VALUE - 8) {
            throw StandIn.usage("Invalid number of cases");
        }
        Store s = store(net);
        if (n < s.size) {
            for (SNode node : net.nodes) {
                if (node.learning instanceof double[]) {
                    double[] a = (double[]) node.learning;
                    Arrays.fill(a, (int) Math.min(n, a.length), a.length, Double.NaN);
                }
            }
        }
        int old = s.size;
        if (n > s.counts.length) {
            s.counts = Arrays.copyOf(s.counts, (int) Math.max(n, 2L * s.counts.length));
        }
        for (int c = old; c < n; c++) {
            s.counts[c] = 1;
        }
        s.size = (int) n;
    }

    static long newCase(SNet net) {
        Store s = store(net);
        setNumberOfCases(net, s.size + 1L);
        return s.size - 1;
    }

    static void setCaseCount(SNet net, long c, double count) {
        int cs = checkCase(net, c);
        if (!(count >= 0) || Double.isInfinite(count)) {
            throw StandIn.usage("Invalid case count");
        }
        store(net).counts[cs] = count;
    }

    static double caseCount(SNet net, long c) {
        return store(net).counts[checkCase(net, c)];
    }

    /** Retracts all findings and enters the states and values of case c as evidence (no propagation). */
    static void enterCase(SNet net, long c) {
        int cs = checkCase(net, c);
        StandInInference.retractFindings(net);
        for (SNode n : net.nodes) {
            if (takesCases(n)) {
                if (n.isDiscrete() && state(n, cs) >= 0) {
                    StandInInference.selectState(n, state(n, cs));
                } else if (n.kind == SNode.CONTINUOUS && !Double.isNaN(value(n, cs))) {
                    StandInInference.enterValue(n, value(n, cs));
                }
            }
        }
    }

    /**
     * Writes the entered evidence as a case file: one line per node, "name: " followed by the
     * state label in quotes, the value, or the likelihood "(l1 l2 ...)".
     */
    static void saveCase(SNet net, String file) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SNode, SInference.Ev> e : StandInInference.of(net).entered.entrySet()) {
            SNode n = e.getKey();
            SInference.Ev ev = e.getValue();
            sb.append(n.name).append(": ");
            if (ev.hasValue) {
                sb.append(StandInData.printNumber(ev.value));
            } else if (ev.selected() >= 0 && !n.states.get(ev.selected()).isEmpty()) {
                sb.append('"').append(n.states.get(ev.selected()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append('(');
                for (int i = 0; i < ev.finding.length; i++) {
                    sb.append(i > 0 ? " " : "").append(ev.finding[i]);
                }
                sb.append(')');
            }
            sb.append('\n');
        }
        StandInData.writeText(file, sb.toString());
    }

    /** Reads a case file (as saveCase writes it) and enters it as the evidence, retracting all other findings. */
    static void parseCase(SNet net, String file, Object listener) {
        String[] lines = StandInData.readText(file).split("\r?\n", -1);
        List<Runnable> entries = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue;
            }
            int colon = line.indexOf(':');
            SNode n = colon < 0 ? null : net.byName(line.substring(0, colon).trim());
            if (n == null) {
                throw StandInData.parseError(listener, i + 1, colon < 0 ? "Expected 'name: value'" : "Unknown node: " + line.substring(0, colon).trim());
            }
            String v = line.substring(colon + 1).trim();
            try {
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    int k = n.checkState(n.stateIndex(v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\")));
                    entries.add(() -> StandInInference.selectState(n, k));
                } else if (v.startsWith("(") && v.endsWith(")")) {
                    String[] f = v.substring(1, v.length() - 1).trim().split("\\s+");
                    n.checkDiscrete();
                    if (f.length != n.states.size()) {
                        throw StandIn.usage("Expected " + n.states.size() + " likelihoods");
                    }
                    double[] l = new double[f.length];
                    for (int k = 0; k < f.length; k++) {
                        Double x = StandInData.number(f[k]);
                        if (x == null) {
                            throw StandIn.usage("Not a number: " + f[k]);
                        }
                        l[k] = x;
                    }
                    entries.add(() -> {
                        for (int k = 0; k < l.length; k++) {
                            StandInInference.enterFinding(n, k, l[k]);
                        }
                    });
                } else {
                    Double x = StandInData.number(v);
                    if (x == null) {
                        throw StandIn.usage("Not a value: " + v);
                    }
                    entries.add(() -> StandInInference.enterValue(n, x));
                }
            } catch (StandIn.Fail e) {
                throw StandInData.parseError(listener, i + 1, e.getMessage());
            }
        }
        StandInInference.retractFindings(net);
        for (Runnable r : entries) {
            r.run();
        }
    }

    // ---- values as text ----

    static boolean missing(String s) {
        return SDataSet.blank(s) || s.trim().equals("*") || s.trim().equals("?") || s.trim().equals("N/A");
    }

    /** The case entry (state index or value) a text gives a node, NaN for missing; throws on an invalid text. */
    static double parseValue(SNode n, String text) {
        if (missing(text)) {
            return Double.NaN;
        }
        String t = text.trim();
        if (n.kind == SNode.CONTINUOUS) {
            Double v = StandInData.number(t);
            if (v == null || v.isInfinite()) {
                throw StandIn.usage("Not a number: " + t);
            }
            return v;
        }
        int k = n.states.indexOf(t);
        if (k >= 0 && !t.isEmpty()) {
            return k;
        }
        if (n.subtype == SNode.NUMBERED || n.subtype == SNode.INTERVAL) {
            Double v = StandInData.number(t);
            double[] iv = v == null ? StandInData.interval(t) : null;
            long s = v != null ? n.stateIndexFromValue(v) : -1;
            if (iv != null) {
                for (int i = 0; i + 1 < n.values.length; i++) {
                    if (n.values[i] == iv[0] && n.values[i + 1] == iv[1]) {
                        s = i;
                    }
                }
            }
            if (s >= 0) {
                return s;
            }
        }
        throw StandIn.usage("Not a state of " + n.name + ": " + t);
    }

    /** The text of a case entry (the label; numbered: the value; interval: "low - high"). */
    static String valueText(SNode n, int c) {
        if (n.kind == SNode.CONTINUOUS) {
            double v = value(n, c);
            return Double.isNaN(v) ? null : StandInData.printNumber(v);
        }
        int s = state(n, c);
        if (s < 0) {
            return null;
        }
        if (n.subtype == SNode.NUMBERED) {
            return StandInData.printNumber(n.values[s]);
        }
        if (n.subtype == SNode.INTERVAL) {
            return StandInData.printNumber(n.values[s]) + " - " + StandInData.printNumber(n.values[s + 1]);
        }
        return n.states.get(s);
    }

    /** Cases from the rows start .. start + count - 1 of a data set; columns are matched to nodes by name. */
    static void addCases(SNet net, SDataSet d, long start, long count) {
        if (start < 0 || count < 0 || start + count > d.rows) {
            throw StandIn.usage("Rows out of range");
        }
        List<SNode> nodes = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        for (int c = 0; c < d.names.size(); c++) {
            SNode n = net.byName(d.names.get(c));
            if (n != null && takesCases(n)) {
                nodes.add(n);
                cols.add(c);
            }
        }
        double[][] v = new double[(int) count][nodes.size()];
        for (int r = 0; r < count; r++) {
            for (int i = 0; i < nodes.size(); i++) {
                try {
                    v[r][i] = parseValue(nodes.get(i), d.get(cols.get(i), (int) start + r));
                } catch (StandIn.Fail e) {
                    // A value that no state of a discrete node holds: the node's state range is too small.
                    throw StandIn.fail(nodes.get(i).isDiscrete() ? ExceptionGarveren.ERROR_INSUFFICIENT_STATE_RANGE
                            : ExceptionGarveren.ERROR_USAGE,
                            "Row " + (start + r) + ", column " + d.names.get(cols.get(i)) + ": " + e.getMessage());
                }
            }
        }
        for (double[] row : v) {
            int c = (int) newCase(net);
            for (int i = 0; i < nodes.size(); i++) {
                if (!Double.isNaN(row[i])) {
                    set(nodes.get(i), c, row[i]);
                }
            }
        }
    }

    /** Cases from a case file: a header of node names ("#" = the case counts), one line per case. */
    static void parseCases(SNet net, String file, Object listener) {
        String text = StandInData.readText(file);
        List<Integer> lines = new ArrayList<>();
        List<String[]> records = StandInData.records(text, StandInData.separator(text, (char) 0), lines, listener);
        if (records.isEmpty()) {
            throw StandInData.parseError(listener, 1, "No node names");
        }
        String[] header = records.get(0);
        SNode[] nodes = new SNode[header.length];
        int countColumn = -1;
        for (int i = 0; i < header.length; i++) {
            if (header[i].equals("#")) {
                countColumn = i;
            } else {
                nodes[i] = net.byName(header[i]);
                if (nodes[i] == null || !takesCases(nodes[i])) {
                    throw StandInData.parseError(listener, lines.get(0), "Unknown node: " + header[i]);
                }
            }
        }
        double[][] v = new double[records.size() - 1][header.length];
        for (int r = 1; r < records.size(); r++) {
            String[] rec = records.get(r);
            if (rec.length != header.length) {
                throw StandInData.parseError(listener, lines.get(r), "Expected " + header.length + " fields, found " + rec.length);
            }
            for (int i = 0; i < header.length; i++) {
                try {
                    if (i == countColumn) {
                        Double x = StandInData.number(rec[i]);
                        if (x == null || x < 0 || x.isInfinite()) {
                            throw StandIn.usage("Invalid case count: " + rec[i]);
                        }
                        v[r - 1][i] = x;
                    } else {
                        v[r - 1][i] = parseValue(nodes[i], rec[i]);
                    }
                } catch (StandIn.Fail e) {
                    throw StandInData.parseError(listener, lines.get(r), e.getMessage());
                }
            }
        }
        for (double[] row : v) {
            int c = (int) newCase(net);
            for (int i = 0; i < header.length; i++) {
                if (i == countColumn) {
                    store(net).counts[c] = row[i];
                } else if (!Double.isNaN(row[i])) {
                    set(nodes[i], c, row[i]);
                }
            }
        }
    }

    /**
     * Writes the given cases (an index list ended by -1; 0 = all) of the given nodes (0 = every
     * node that takes cases) to a case file.
     */
    static void saveCases(SNet net, String file, long nodeList, long indexList, boolean withCounts, String delimiter,
            String unknown) {
        Store s = store(net);
        List<SNode> nodes = StandIn.nodes(nodeList);
        if (nodeList == 0) {
            for (SNode n : net.nodes) {
                if (takesCases(n)) {
                    nodes.add(n);
                }
            }
        }
        List<Integer> cases = new ArrayList<>();
        if (indexList == 0) {
            for (int c = 0; c < s.size; c++) {
                cases.add(c);
            }
        } else {
            for (long c : StandIn.list(indexList).items) {
                if (c < 0) {
                    break;
                }
                cases.add(checkCase(net, c));
            }
        }
        char sep = delimiter == null || delimiter.isEmpty() ? ',' : delimiter.charAt(0);
        String none = unknown == null ? "" : unknown;
        StringBuilder sb = new StringBuilder();
        List<String> fields = new ArrayList<>();
        if (withCounts) {
            fields.add("#");
        }
        for (SNode n : nodes) {
            caseHome(n);
            fields.add(n.name);
        }
        line(sb, fields, sep);
        for (int c : cases) {
            fields.clear();
            if (withCounts) {
                fields.add(StandInData.printNumber(s.counts[c]));
            }
            for (SNode n : nodes) {
                String t = valueText(n, c);
                fields.add(t == null ? none : StandInData.quote(t, sep));
            }
            line(sb, fields, sep);
        }
        StandInData.writeText(file, sb.toString());
    }

    private static void line(StringBuilder sb, List<String> fields, char sep) {
        for (int i = 0; i < fields.size(); i++) {
            sb.append(i > 0 ? String.valueOf(sep) : "").append(fields.get(i));
        }
        sb.append('\n');
    }

    /** A table over discrete nodes holding the sum of the counts of the cases with each configuration. */
    static long countCases(SNet net, long list) {
        List<SNode> nodes = StandIn.nodes(list);
        for (SNode n : nodes) {
            n.checkDiscrete();
            caseHome(n);
        }
        Store s = store(net);
        STable t = new STable(STable.USER, null, 0, nodes);
        for (int c = 0; c < s.size; c++) {
            int index = 0;
            boolean complete = true;
            for (int i = 0; i < nodes.size() && complete; i++) {
                int st = state(nodes.get(i), c);
                complete = st >= 0;
                index = index * t.dims[i] + st;
            }
            if (complete) {
                t.data[index] += s.counts[c];
            }
        }
        return t.h;
    }

    // ---- a node from a data-set column ----

    /**
     * A discrete chance node named after a data-set column, with a state per distinct value:
     * numbered when the column holds numbers, interval when it holds intervals, else labelled.
     */
    static long createDiscreteNode(Object owner, SNet net, SDataSet d, long column) {
        int c = d.column(column);
        String name = d.names.get(c).trim();
        if (!SNode.validName(name)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_NAME, "Invalid name: " + name);
        }
        if (net.byName(name) != null) {
            throw StandIn.fail(ExceptionGarveren.ERROR_TWICE, "Name already in use: " + name);
        }
        String[] distinct = StandInData.distinctValues(d, c);
        if (distinct.length == 0) {
            throw StandIn.usage("The column holds no values");
        }
        int subtype = StandInData.columnAreNumbers(d, c, false) ? SNode.NUMBERED
                : StandInData.columnAreNumbers(d, c, true) ? SNode.INTERVAL : SNode.LABELLED;
        double[] values;
        if (subtype == SNode.NUMBERED) {
            values = Arrays.stream(distinct).mapToDouble(x -> StandInData.number(x)).distinct().sorted().toArray();
        } else if (subtype == SNode.INTERVAL) {
            java.util.TreeSet<Double> bounds = new java.util.TreeSet<>();
            for (String x : distinct) {
                double[] iv = StandInData.interval(x);
                bounds.add(iv[0]);
                bounds.add(iv[1]);
            }
            values = bounds.stream().mapToDouble(Double::doubleValue).toArray();
            if (values.length < 2) {
                throw StandIn.usage("The intervals of the column are empty");
            }
        } else {
            values = null;
        }
        SNode n = SNode.make(net, SNode.CHANCE, SNode.DISCRETE, subtype);
        n.setName(name);
        n.setNumberOfStates(subtype == SNode.LABELLED ? distinct.length : values.length - (subtype == SNode.INTERVAL ? 1 : 0));
        for (int k = 0; k < n.states.size(); k++) {
            if (subtype == SNode.LABELLED) {
                n.setStateLabel(k, distinct[k]);
            }
        }
        if (values != null) {
            n.values = values;
        }
        n.statesChanged();
        n.owner = owner;
        return n.h;
    }

    // ---- source lists ----

    /**
     * The source list as the program reads it: the outermost instance node first and the class
     * node last (it is held the other way round here, class node first).
     */
    static Object[] source(SNode n) {
        if (n.source == null) {
            return null;
        }
        Object[] r = new Object[n.source.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = Long.valueOf(n.source.get(r.length - 1 - i).h);
        }
        return r;
    }

    static void deleteSourceLists(SNet net) {
        for (SNode n : net.nodes) {
            n.source = null;
        }
    }
}
