package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the import of a network from tables (as exported by SAS) in the native engine
 * library. Each file is delimited text whose first line names the columns:
 * <ul>
 * <li>nodes: columns NODE and STATE (LABEL optional), one line per state in order; each node
 * becomes a labelled discrete chance node;
 * <li>links: columns NODE and PARENT, one line per edge;
 * <li>table: the first column is the node whose table it is, the other columns but the last are
 * its parents, the last column (e.g. PROB) holds the value of the configuration of the line's
 * states.
 * </ul>
 * Errors reach the ParseListener with their line and fail with a parse error.
 */
final class StandInSAS {

    private StandInSAS() {
    }

    private static final class Sheet {
        final List<String[]> records;
        final List<Integer> lines = new ArrayList<>();
        final String[] header;
        final Object listener;

        Sheet(String file, Object listener) {
            this.listener = listener;
            String text = StandInData.readText(file);
            records = StandInData.records(text, StandInData.separator(text, (char) 0), lines, listener);
            if (records.isEmpty()) {
                throw StandInData.parseError(listener, 1, "No column names");
            }
            header = records.get(0);
            for (int r = 1; r < records.size(); r++) {
                if (records.get(r).length != header.length) {
                    throw error(r, "Expected " + header.length + " fields, found " + records.get(r).length);
                }
            }
        }

        int column(String name, boolean required) {
            for (int i = 0; i < header.length; i++) {
                if (header[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
            if (required) {
                throw StandInData.parseError(listener, lines.get(0), "Missing column " + name);
            }
            return -1;
        }

        StandIn.Fail error(int record, String message) {
            return StandInData.parseError(listener, lines.get(record), message);
        }

        SNode node(SNet net, int record, String name) {
            SNode n = net.byName(name);
            if (n == null) {
                throw error(record, "Unknown node: " + name);
            }
            return n;
        }
    }

    static void parseNodes(SNet net, String file, Object listener) {
        Sheet s = new Sheet(file, listener);
        int node = s.column("NODE", true);
        int state = s.column("STATE", true);
        int label = s.column("LABEL", false);
        Map<String, List<String>> states = new LinkedHashMap<>();
        Map<String, String> labels = new LinkedHashMap<>();
        for (int r = 1; r < s.records.size(); r++) {
            String[] rec = s.records.get(r);
            String name = rec[node];
            if (!SNode.validName(name)) {
                throw s.error(r, "Invalid name: " + name);
            }
            if (!states.containsKey(name) && net.byName(name) != null) {
                throw s.error(r, "Name already in use: " + name);
            }
            List<String> l = states.computeIfAbsent(name, k -> new ArrayList<>());
            if (rec[state].isEmpty() || l.contains(rec[state])) {
                throw s.error(r, "Missing or repeated state of " + name + ": " + rec[state]);
            }
            l.add(rec[state]);
            if (label >= 0 && !rec[label].isEmpty()) {
                labels.put(name, rec[label]);
            }
        }
        for (Map.Entry<String, List<String>> e : states.entrySet()) {
            SNode n = SNode.make(net, SNode.CHANCE, SNode.DISCRETE, SNode.LABELLED);
            n.setName(e.getKey());
            n.setNumberOfStates(e.getValue().size());
            for (int k = 0; k < e.getValue().size(); k++) {
                n.setStateLabel(k, e.getValue().get(k));
            }
            n.label = labels.getOrDefault(e.getKey(), "");
        }
    }

    static void parseLinks(SNet net, String file, Object listener) {
        Sheet s = new Sheet(file, listener);
        int node = s.column("NODE", true);
        int parent = s.column("PARENT", true);
        for (int r = 1; r < s.records.size(); r++) {
            SNode n = s.node(net, r, s.records.get(r)[node]);
            SNode p = s.node(net, r, s.records.get(r)[parent]);
            try {
                n.addParent(p);
            } catch (StandIn.Fail e) {
                throw s.error(r, e.getMessage());
            }
        }
    }

    static void parseTable(SNet net, String file, Object listener) {
        Sheet s = new Sheet(file, listener);
        int m = s.header.length - 1;
        if (m < 1) {
            throw s.error(0, "A table names its node and a value column");
        }
        SNode[] nodes = new SNode[m];
        for (int i = 0; i < m; i++) {
            nodes[i] = s.node(net, 0, s.header[i]);
        }
        SNode owner = nodes[0];
        STable t = owner.table;
        if (t == null || !owner.isDiscrete()) {
            throw s.error(0, "Not a discrete node with a table: " + owner.name);
        }
        if (t.nodes.size() != m) {
            throw s.error(0, "The columns must be " + owner.name + " and all its parents");
        }
        int[] pos = new int[m];
        for (int i = 0; i < m; i++) {
            pos[i] = t.nodes.indexOf(nodes[i]);
            if (pos[i] < 0) {
                throw s.error(0, "Not a parent of " + owner.name + ": " + nodes[i].name);
            }
        }
        long[] cfg = new long[m];
        for (int r = 1; r < s.records.size(); r++) {
            String[] rec = s.records.get(r);
            for (int i = 0; i < m; i++) {
                cfg[pos[i]] = nodes[i].states.indexOf(rec[i]);
                if (cfg[pos[i]] < 0) {
                    throw s.error(r, "Not a state of " + nodes[i].name + ": " + rec[i]);
                }
            }
            Double v = StandInData.number(rec[m]);
            if (v == null || v < 0 || v.isInfinite()) {
                throw s.error(r, "Not a valid number: " + rec[m]);
            }
            t.data[(int) t.index(cfg)] = v;
        }
        StandInStructure.changed(t);
    }
}
