/*
 * Keeps networks, nodes, tables and class collections as plain Java objects and hands callers
 * their numeric handles, with 0 for no node. Many structure edits raise the home network's
 * structureVersion, and table writes go through changed, which raises tableVersion and marks a
 * model's table as not generated. Table math (arc reversal, update, multiply, fill) walks
 * configurations through forEachConfiguration and index, in row-major order with the last table
 * node varying fastest. createDomain expands a class through expand, which recurses into instance
 * nodes once their bound inputs have copies, records a source list on every copied node, and
 * deletes the half-built domain when a check fails.
 */
package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Stand-in for the network-structure part of the native engine library: domains, classes and
 * class collections, nodes and their edges, tables, object-oriented instances with input
 * bindings and output clones, domains made from classes, and node and temporal clones.
 */
final class StandInStructure {

    private StandInStructure() {
    }

    // ---- domains, classes, class collections ----

    /** A new domain; with like, it takes the attributes and node size of like. */
    static SNet newDomain(Object owner, SNet like) {
        SNet d = new SNet();
        d.isDomain = true;
        d.owner = owner;
        if (like != null) {
            d.attributes.putAll(like.attributes);
            d.nodeWidth = like.nodeWidth;
            d.nodeHeight = like.nodeHeight;
        }
        return d;
    }

    static SClassCollection newClassCollection(Object owner) {
        SClassCollection cc = new SClassCollection();
        cc.owner = owner;
        return cc;
    }

    static SNet newClass(SClassCollection cc) {
        SNet c = new SNet();
        addDomain(cc, c);
        return c;
    }

    /** Makes the network a class of the collection (a domain lives on as the class). */
    static void addDomain(SClassCollection cc, SNet domain) {
        if (domain.isClass) {
            throw StandIn.usage("The domain already belongs to a class collection");
        }
        domain.isClass = true;
        domain.cc = cc;
        domain.name = cc.freshName();
        cc.classes.add(domain);
    }

    /** A domain added to a class collection lives on as the class: deleting it releases the Domain wrapper only. */
    static void deleteDomain(SNet d) {
        if (!d.isClass) {
            d.delete();
            return;
        }
        StandIn.zeroPeer(d.owner, "COM.garveren.HAPI.NetworkModel", "modelPeer");
        d.owner = null;
        d.isDomain = false;
    }

    static void setClassName(SNet c, String name) {
        if (!SNode.validName(name)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_NAME, "Invalid name: " + name);
        }
        SNet other = c.cc.byName(name);
        if (other != null && other != c) {
            throw StandIn.fail(ExceptionGarveren.ERROR_TWICE, "Class name already in use: " + name);
        }
        c.name = name;
    }

    static void deleteClassCollection(SClassCollection cc) {
        for (SNet c : new ArrayList<>(cc.classes)) {
            if (c.isAlive()) {
                c.delete();
            }
        }
        cc.dispose();
    }

    static void setNodeSize(SNet net, long width, long height) {
        if (width < 0 || height < 0) {
            throw StandIn.usage("Invalid node size");
        }
        net.nodeWidth = width;
        net.nodeHeight = height;
    }

    static void setAttribute(Map<String, String> attributes, String key, String value) {
        if (key == null || !SNode.validName(key)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_NAME, "Invalid attribute name: " + key);
        }
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    static void setLogFile(SNet net, String fileName, boolean overwrite) {
        if (fileName != null) {
            try (FileWriter w = new FileWriter(fileName, !overwrite)) {
                w.flush();
            } catch (IOException e) {
                throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Cannot open log file " + fileName + ": " + e.getMessage());
            }
        }
        net.logFile = fileName;
    }

    static long firstNode(SNet net) {
        return net.nodes.isEmpty() ? 0 : net.nodes.get(0).h;
    }

    static long nextNode(SNode n) {
        int i = n.home.nodes.indexOf(n);
        return i + 1 < n.home.nodes.size() ? n.home.nodes.get(i + 1).h : 0;
    }

    /** A copy of a domain: nodes, edges, tables, models, attributes. */
    static long cloneDomain(Object owner, SNet from) {
        SNet d = newDomain(owner, from);
        d.fileName = from.fileName;
        Map<SNode, SNode> map = new HashMap<>();
        for (SNode n : from.nodes) {
            SNode m = copyNode(d, n, n.name);
            map.put(n, m);
        }
        for (SNode n : from.nodes) {
            map.get(n).source = n.source;
            copyEdgesAndTables(n, map);
        }
        for (Map.Entry<List<SNode>, Integer> e : from.constraints.entrySet()) {
            map.get(e.getKey().get(0)).setConstraint(map.get(e.getKey().get(1)), e.getValue());
        }
        if (from.learning instanceof StandInCases.Store) {
            // the cases go with the clone
            StandInCases.Store s = StandInCases.store(d);
            s.size = ((StandInCases.Store) from.learning).size;
            s.counts = ((StandInCases.Store) from.learning).counts.clone();
            for (SNode n : from.nodes) {
                if (n.learning instanceof double[]) {
                    map.get(n).learning = ((double[]) n.learning).clone();
                }
            }
        }
        return d.h;
    }

    /** A node like n in the network d (states, label, position, attributes); no edges yet. */
    static SNode copyNode(SNet d, SNode n, String name) {
        SNode m = SNode.make(d, n.category, n.kind, n.subtype);
        m.name = name;
        m.label = n.label;
        m.x = n.x;
        m.y = n.y;
        m.states.clear();
        m.states.addAll(n.states);
        m.values = n.values.clone();
        m.attributes.putAll(n.attributes);
        m.resync();
        return m;
    }

    /** Gives map(n) the parents, tables and model of n, through the node map. */
    static void copyEdgesAndTables(SNode n, Map<SNode, SNode> map) {
        SNode m = map.get(n);
        for (SNode p : n.parents) {
            SNode q = map.get(p);
            m.parents.add(q);
            q.children.add(m);
        }
        m.resync();
        copyTable(n.table, m.table, map);
        if (n.experience != null) {
            copyTable(n.experience, m.experienceTable(), map);
        }
        if (n.fading != null) {
            copyTable(n.fading, m.fadingTable(), map);
        }
        if (n.model != null) {
            List<SNode> nodes = new ArrayList<>();
            for (SNode k : n.model.nodes) {
                nodes.add(map.get(k));
            }
            SModel model = new SModel(m, nodes);
            for (int i = 0; i < model.expressions.length; i++) {
                if (n.model.expressions[i] != null) {
                    model.set(i, n.model.expressions[i].copy(map));
                }
            }
            model.samplesPerInterval = n.model.samplesPerInterval;
            m.model = model;
        }
        if (n.temporalMaster != null && map.containsKey(n.temporalMaster)) {
            m.temporalMaster = map.get(n.temporalMaster);
            m.temporalMaster.temporalClone = m;
        }
    }

    private static void copyTable(STable from, STable to, Map<SNode, SNode> map) {
        if (from == null || to == null) {
            return;
        }
        List<SNode> order = new ArrayList<>();
        for (SNode k : from.nodes) {
            order.add(map.get(k));
        }
        to.reshape(order);
        if (to.data.length != from.data.length) {
            throw StandIn.fail(ExceptionGarveren.ERROR_ILLEGAL_BINDING, "Table sizes do not match");
        }
        System.arraycopy(from.data, 0, to.data, 0, from.data.length);
        if (from.alpha != null && to.alpha != null) {
            to.alpha = from.alpha.clone();
            to.gamma = from.gamma.clone();
            to.beta.clear();
            for (Map.Entry<SNode, double[]> e : from.beta.entrySet()) {
                to.beta.put(map.get(e.getKey()), e.getValue().clone());
            }
        }
    }

    // ---- nodes ----

    static long newNode(Object owner, SNet net, int category, int kind, int subtype) {
        if (category == SNode.INSTANCE) {
            throw StandIn.usage("Instance nodes are made from a class");
        }
        SNode n = SNode.make(net, category, kind, subtype);
        n.owner = owner;
        return n.h;
    }

    static long cloneNode(Object owner, SNode n) {
        if (n.instance != null) {
            throw StandIn.usage("Output clones cannot be cloned");
        }
        SNode c;
        if (n.category == SNode.INSTANCE) {
            c = instance(n.home, n.instanceOf);
            c.inputBindings.putAll(n.inputBindings);
            c.label = n.label;
            c.x = n.x;
            c.y = n.y;
            c.attributes.putAll(n.attributes);
        } else {
            c = copyNode(n.home, n, n.home.freshName(n.name + "_"));
            Map<SNode, SNode> map = new HashMap<>();
            for (SNode p : n.parents) {
                map.put(p, p);
            }
            map.put(n, c);
            copyEdgesAndTables(n, map);
        }
        c.owner = owner;
        return c.h;
    }

    static long createTemporalClone(Object owner, SNode n) {
        if (n.temporalClone != null || n.temporalMaster != null) {
            throw StandIn.usage("The node already has a temporal clone");
        }
        if (n.category == SNode.INSTANCE || n.instance != null) {
            throw StandIn.usage("Instance nodes and output clones have no temporal clone");
        }
        SNode c = copyNode(n.home, n, n.home.freshName(n.name + "_T"));
        c.attributes.clear();
        c.temporalMaster = n;
        n.temporalClone = c;
        c.owner = owner;
        return c.h;
    }

    static void deleteNode(SNode n) {
        if (n.instance != null) {
            throw StandIn.usage("Output clones go with their instance node or output");
        }
        n.delete();
        n.home.structureVersion++;
    }

    static long numberOfStates(SNode n) {
        n.checkDiscrete();
        return n.states.size();
    }

    static String stateLabel(SNode n, long k) {
        return n.states.get(n.checkState(k));
    }

    static void setLabel(SNode n, String label) {
        n.label = label == null ? "" : label;
    }

    static void setPosition(SNode n, int x, int y) {
        n.x = x;
        n.y = y;
    }

    static void setStateValue(SNode n, long k, double value) {
        n.setStateValue(k, value);
        n.home.tableVersion++;
    }

    static void setDiscreteType(Object owner, SNode n, int category, int subtype) {
        n.setDiscreteType(category, subtype);
        n.owner = owner;
        n.home.structureVersion++;
    }

    /** Takes the category of the new wrapper (its getCategory()) and makes it the backpointer. */
    static void setCategory(Object owner, SNode n) {
        int category;
        try {
            Object c = owner.getClass().getMethod("getCategory").invoke(owner);
            java.lang.reflect.Field f = c.getClass().getDeclaredField("value");
            f.setAccessible(true);
            category = f.getInt(c);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw StandIn.usage("The owner is not a node wrapper");
        }
        SNode.checkType(category, n.kind, n.subtype);
        n.category = category;
        n.owner = owner;
        n.resync();
    }

    static void switchParent(SNode n, SNode oldParent, SNode newParent) {
        n.switchParent(oldParent, newParent);
        n.home.structureVersion++;
    }

    /**
     * Reverses the edge x to y between discrete chance nodes (arc reversal): both nodes get the
     * union of their parents, and the tables become P(y | parents) and P(x | y, parents), so the
     * joint distribution stays the same.
     */
    static void reverseEdge(SNode x, SNode y) {
        // The edge between the two nodes is reversed whichever end the call names first: the
        // program calls it on the child with the parent as argument (Link.reverse).
        if (!x.children.contains(y) && y.children.contains(x)) {
            reverseEdge(y, x);
            return;
        }
        if (!x.children.contains(y)) {
            throw StandIn.usage("There is no edge from the node to the child");
        }
        if (x.category != SNode.CHANCE || y.category != SNode.CHANCE || !x.isDiscrete() || !y.isDiscrete()) {
            throw StandIn.usage("Only edges between discrete chance nodes can be reversed");
        }
        for (SNode c : x.children) {
            if (c != y && (SNode.descendants(c).contains(y))) {
                throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_NETWORK, "Reversing the edge would make a directed cycle");
            }
        }
        List<SNode> common = new ArrayList<>(x.discreteParents());
        for (SNode p : y.discreteParents()) {
            if (p != x && !common.contains(p)) {
                common.add(p);
            }
        }
        List<SNode> all = new ArrayList<>(common);
        all.add(x);
        all.add(y);
        Map<List<Integer>, Double> joint = new HashMap<>();
        Map<List<Integer>, Double> marginal = new HashMap<>();
        forEachConfiguration(all, cfg -> {
            double v = conditional(x, cfg) * conditional(y, cfg);
            joint.put(key(all, cfg, null), v);
            marginal.merge(key(all, cfg, x), v, Double::sum);
            return 0;
        });
        // New structure.
        y.parents.remove(x);
        x.children.remove(y);
        for (SNode p : common) {
            for (SNode n : new SNode[] {x, y}) {
                if (!n.parents.contains(p)) {
                    n.parents.add(p);
                    p.children.add(n);
                }
            }
        }
        x.parents.add(y);
        y.children.add(x);
        x.resync();
        y.resync();
        fill(y.table, cfg -> marginal.get(key(all, cfg, x)));
        fill(x.table, cfg -> {
            double m = marginal.get(key(all, cfg, x));
            return m > 0 ? joint.get(key(all, cfg, null)) / m : 1.0 / x.states.size();
        });
    }

    static List<Integer> key(List<SNode> nodes, Map<SNode, Integer> cfg, SNode leaveOut) {
        List<Integer> k = new ArrayList<>();
        for (SNode n : nodes) {
            k.add(n == leaveOut ? -1 : cfg.get(n));
        }
        return k;
    }

    /** Calls f for every configuration of the (discrete) nodes, in table order. */
    static double[] forEachConfiguration(List<SNode> nodes, ToDoubleFunction<Map<SNode, Integer>> f) {
        int size = STable.size(nodes);
        double[] result = new double[size];
        Map<SNode, Integer> cfg = new HashMap<>();
        for (int index = 0; index < size; index++) {
            int rest = index;
            for (int k = nodes.size() - 1; k >= 0; k--) {
                int d = STable.dim(nodes.get(k));
                cfg.put(nodes.get(k), rest % d);
                rest /= d;
            }
            result[index] = f.applyAsDouble(cfg);
        }
        return result;
    }

    /** Sets every item of the table from its configuration. */
    static void fill(STable t, ToDoubleFunction<Map<SNode, Integer>> f) {
        double[] values = forEachConfiguration(t.nodes, f);
        System.arraycopy(values, 0, t.data, 0, values.length);
        changed(t);
    }

    /** The item of the table for the configuration (which gives a state for each table node). */
    static double item(STable t, Map<SNode, Integer> cfg) {
        return t.data[index(t, cfg)];
    }

    /** The index of the configuration in the table (a table node the configuration lacks counts as state 0). */
    static int index(STable t, Map<SNode, Integer> cfg) {
        int index = 0;
        for (int k = 0; k < t.nodes.size(); k++) {
            Integer s = cfg.get(t.nodes.get(k));
            index = index * t.dims[k] + (s == null ? 0 : s);
        }
        return index;
    }

    /** P(state of n | its parents) from n's table, normalized (uniform where the sum is 0). */
    static double conditional(SNode n, Map<SNode, Integer> cfg) {
        Map<SNode, Integer> c = new HashMap<>(cfg);
        double sum = 0;
        for (int s = 0; s < n.states.size(); s++) {
            c.put(n, s);
            sum += item(n.table, c);
        }
        return sum > 0 ? item(n.table, cfg) / sum : 1.0 / n.states.size();
    }

    // ---- numeric states ----

    /** Splits every interval of an interval node in two. */
    static void doubleIntervals(SNode n) {
        if (n.kind != SNode.DISCRETE || n.subtype != SNode.INTERVAL) {
            throw StandIn.usage("Not an interval node");
        }
        int old = n.states.size();
        double[] v = new double[2 * old + 1];
        int[] newToOld = new int[2 * old];
        List<String> labels = new ArrayList<>();
        for (int s = 0; s < old; s++) {
            double lo = n.values[s];
            double hi = n.values[s + 1];
            double mid = Double.isInfinite(lo) && Double.isInfinite(hi) ? 0
                    : Double.isInfinite(lo) ? hi - 1 : Double.isInfinite(hi) ? lo + 1 : (lo + hi) / 2;
            v[2 * s] = lo;
            v[2 * s + 1] = mid;
            newToOld[2 * s] = s;
            newToOld[2 * s + 1] = s;
            labels.add("");
            labels.add("");
        }
        v[2 * old] = n.values[old];
        List<STable> tables = n.tablesHolding();
        n.states.clear();
        n.states.addAll(labels);
        n.values = v;
        for (STable t : tables) {
            t.mapStates(n, newToOld);
            if (t.of == n && t.role == STable.NODE) {
                for (int i = 0; i < t.data.length; i++) {
                    t.data[i] /= 2;
                }
            }
        }
        n.statesChanged();
    }

    /** Joins neighbouring intervals of an interval node pairwise. */
    static void halveIntervals(SNode n) {
        if (n.kind != SNode.DISCRETE || n.subtype != SNode.INTERVAL) {
            throw StandIn.usage("Not an interval node");
        }
        int old = n.states.size();
        if (old < 2) {
            throw StandIn.usage("A single interval cannot be halved");
        }
        int count = (old + 1) / 2;
        double[] v = new double[count + 1];
        int[] oldToNew = new int[old];
        for (int s = 0; s < old; s++) {
            oldToNew[s] = s / 2;
        }
        for (int i = 0; i < count; i++) {
            v[i] = n.values[2 * i];
        }
        v[count] = n.values[old];
        for (STable t : n.tablesHolding()) {
            t.joinStates(n, count, oldToNew, t.of == n && t.role == STable.NODE);
        }
        n.states.clear();
        for (int i = 0; i < count; i++) {
            n.states.add("");
        }
        n.values = v;
        n.statesChanged();
    }

    // ---- tables ----

    static long table(SNode n) {
        if (!n.hasOwnTable()) {
            throw StandIn.usage("The node has no table");
        }
        return n.table.h;
    }

    static void deleteTable(STable t) {
        if (t.role == STable.NODE) {
            throw StandIn.usage("The table of a node cannot be deleted");
        }
        if (t.role == STable.EXPERIENCE && t.of.experience == t) {
            t.of.experience = null;
        }
        if (t.role == STable.FADING && t.of.fading == t) {
            t.of.fading = null;
        }
        t.dispose();
    }

    private static void checkRange(STable t, double[] array, long offset, long n) {
        if (array == null || offset < 0 || n < 0 || offset + n > t.data.length || n > array.length) {
            throw StandIn.usage("Data range out of the table");
        }
    }

    static void getData(STable t, double[] array, long offset, long n) {
        checkRange(t, array, offset, n);
        System.arraycopy(t.data, (int) offset, array, 0, (int) n);
    }

    static void setData(STable t, double[] array, long offset, long n) {
        checkRange(t, array, offset, n);
        System.arraycopy(array, 0, t.data, (int) offset, (int) n);
        changed(t);
    }

    static void setDataItem(STable t, long index, double value) {
        t.data[t.checkIndex(index)] = value;
        changed(t);
    }

    static void setAllDataItems(STable t, double value) {
        java.util.Arrays.fill(t.data, value);
        changed(t);
    }

    static void changed(STable t) {
        if (t.of != null) {
            t.of.home.tableVersion++;
            if (t.of.model != null && t == t.of.table) {
                t.of.model.generated = false;
            }
        }
    }

    /** The number of CG items: one per configuration and continuous node of the table. */
    static long cgSize(STable t) {
        long continuous = 0;
        for (SNode n : t.nodes) {
            if (n.kind == SNode.CONTINUOUS) {
                continuous++;
            }
        }
        return t.size() * continuous;
    }

    static void reorderNodes(STable t, List<SNode> order) {
        if (order.size() != t.nodes.size() || !new HashSet<>(order).equals(new HashSet<>(t.nodes))) {
            throw StandIn.usage("The new order must list the nodes of the table");
        }
        t.reshape(order);
        changed(t);
    }

    /**
     * t := t * src / (t summed onto the nodes of src), uniform over t's other nodes where that sum
     * is 0. A node of src stands for the node of t it was made from, or that was made from it (the
     * first of its source list), so a table over the same nodes of a domain and of its class is
     * copied.
     */
    static void update(STable t, STable src) {
        List<SNode> nodes = new ArrayList<>();
        for (SNode s : src.nodes) {
            SNode m = t.nodes.contains(s) ? s : null;
            for (SNode n : t.nodes) {
                if (m == null && (n.source != null && n.source.get(0) == s || s.source != null && s.source.get(0) == n)
                        && STable.dim(n) == STable.dim(s)) {
                    m = n;
                }
            }
            // A table of the same shape (another node's, or another model's) is taken place by
            // place: the program pastes and copies tables so.
            int k = nodes.size();
            if (m == null && src.nodes.size() == t.nodes.size() && STable.dim(t.nodes.get(k)) == STable.dim(s)
                    && !nodes.contains(t.nodes.get(k))) {
                m = t.nodes.get(k);
            }
            if (m == null) {
                throw StandIn.usage("The nodes of the source table must be nodes of the table");
            }
            nodes.add(m);
        }
        Map<List<Integer>, double[]> sums = new HashMap<>();
        forEachConfiguration(t.nodes, cfg -> {
            double[] sc = sums.computeIfAbsent(key(nodes, cfg, null), k -> new double[2]);
            sc[0] += item(t, cfg);
            sc[1]++;
            return 0;
        });
        fill(t, cfg -> {
            double[] sc = sums.get(key(nodes, cfg, null));
            int index = 0;
            for (int k = 0; k < nodes.size(); k++) {
                index = index * src.dims[k] + cfg.get(nodes.get(k));
            }
            return sc[0] == 0 ? src.data[index] / sc[1] : item(t, cfg) * src.data[index] / sc[0];
        });
    }

    /** t := t * other (or t / other, 0/0 = 0); the nodes of other must be nodes of t. */
    static void multiply(STable t, STable other, boolean divide) {
        if (!t.nodes.containsAll(other.nodes)) {
            throw StandIn.usage("The nodes of the argument must be nodes of the table");
        }
        fill(t, cfg -> {
            double a = item(t, cfg);
            double b = item(other, cfg);
            return !divide ? a * b : b == 0 ? 0 : a / b;
        });
    }

    static void deleteList(long list) {
        if (list != 0) {
            StandIn.list(list).dispose();
        }
    }

    // ---- object-oriented models ----

    static SNode instanceNode(long h) {
        SNode n = StandIn.node(h);
        if (n.category != SNode.INSTANCE) {
            throw StandIn.usage("Not an instance node");
        }
        return n;
    }

    /** The instance nodes of class c, in the classes of its collection (the program reads them so). */
    static long instances(SNet c) {
        return StandIn.listOf(instancesOf(c));
    }

    /** Whether class c holds an instance of target, directly or inside its instances. */
    static boolean contains(SNet c, SNet target) {
        if (c == target) {
            return true;
        }
        for (SNode n : c.nodes) {
            if (n.category == SNode.INSTANCE && contains(n.instanceOf, target)) {
                return true;
            }
        }
        return false;
    }

    static long newInstance(Object owner, SNet instanceOf, SNet home) {
        SNode n = instance(home, instanceOf);
        n.owner = owner;
        return n.h;
    }

    static SNode instance(SNet home, SNet instanceOf) {
        if (instanceOf.cc != home.cc) {
            throw StandIn.usage("The classes belong to different class collections");
        }
        if (contains(instanceOf, home)) {
            throw StandIn.usage("A class cannot contain an instance of itself");
        }
        SNode n = SNode.make(home, SNode.INSTANCE, SNode.OTHER, SNode.LABELLED);
        n.instanceOf = instanceOf;
        for (SNode o : instanceOf.outputs) {
            outputClone(n, o);
        }
        return n;
    }

    private static SNode outputClone(SNode instance, SNode output) {
        SNode c = SNode.make(instance.home, output.category, output.kind, output.subtype);
        c.instance = instance;
        c.master = output;
        c.name = instance.name + "." + output.name;
        c.copyStatesFrom(output);
        c.resync();
        instance.outputClones.put(output, c);
        return c;
    }

    private static List<SNode> instancesOf(SNet c) {
        List<SNode> l = new ArrayList<>();
        if (c.cc != null) {
            for (SNet k : c.cc.classes) {
                for (SNode n : k.nodes) {
                    if (n.instanceOf == c) {
                        l.add(n);
                    }
                }
            }
        }
        return l;
    }

    private static void checkInterfaceNode(SNode n) {
        if (!n.home.isClass) {
            throw StandIn.usage("Only nodes of a class can be inputs or outputs");
        }
        if (n.category == SNode.INSTANCE || n.instance != null) {
            throw StandIn.usage("Instance nodes and output clones cannot be inputs or outputs");
        }
    }

    static void addToInputs(SNode n) {
        checkInterfaceNode(n);
        if (!n.parents.isEmpty()) {
            throw StandIn.usage("An input node cannot have parents");
        }
        if (!n.home.inputs.contains(n)) {
            n.home.inputs.add(n);
            n.home.structureVersion++;
        }
    }

    static void removeFromInputs(SNode n) {
        if (!n.home.inputs.remove(n)) {
            throw StandIn.usage("The node is not an input");
        }
        for (SNode i : instancesOf(n.home)) {
            i.inputBindings.remove(n);
        }
        n.home.structureVersion++;
    }

    static void addToOutputs(SNode n) {
        checkInterfaceNode(n);
        if (!n.home.outputs.contains(n)) {
            n.home.outputs.add(n);
            for (SNode i : instancesOf(n.home)) {
                outputClone(i, n);
            }
            n.home.structureVersion++;
        }
    }

    static void removeFromOutputs(SNode n) {
        if (!n.home.outputs.remove(n)) {
            throw StandIn.usage("The node is not an output");
        }
        for (SNode i : instancesOf(n.home)) {
            SNode clone = i.outputClones.remove(n);
            if (clone != null) {
                clone.delete();
            }
        }
        n.home.structureVersion++;
    }

    static void setInput(SNode instance, SNode formal, SNode actual) {
        instance = instanceNode(instance.h);
        if (!instance.instanceOf.inputs.contains(formal)) {
            throw StandIn.usage("The node is not an input of the instance's class");
        }
        instance.checkSameHome(actual);
        if (actual.category == SNode.INSTANCE || actual.category == SNode.UTILITY || actual.kind != formal.kind) {
            throw StandIn.usage("The actual node does not fit the input");
        }
        instance.inputBindings.put(formal, actual);
        instance.home.structureVersion++;
    }

    static void unsetInput(SNode instance, SNode formal) {
        instance = instanceNode(instance.h);
        if (!instance.instanceOf.inputs.contains(formal)) {
            throw StandIn.usage("The node is not an input of the instance's class");
        }
        instance.inputBindings.remove(formal);
        instance.home.structureVersion++;
    }

    /** The actual node bound to the input; 0 (no error) when unbound. */
    static long input(SNode instance, SNode formal) {
        instance = instanceNode(instance.h);
        if (!instance.instanceOf.inputs.contains(formal)) {
            throw StandIn.usage("The node is not an input of the instance's class");
        }
        return StandIn.h(instance.inputBindings.get(formal));
    }

    static long output(SNode instance, SNode formal) {
        instance = instanceNode(instance.h);
        SNode clone = instance.outputClones.get(formal);
        if (clone == null) {
            throw StandIn.usage("The node is not an output of the instance's class");
        }
        return clone.h;
    }

    /** Lets the instance node be an instance of another class; inputs and outputs match by name. */
    static void substituteClass(SNode instance, SNet newClass) {
        instance = instanceNode(instance.h);
        if (newClass.cc != instance.home.cc || contains(newClass, instance.home)) {
            throw StandIn.usage("The class cannot be used here");
        }
        LinkedHashMap<SNode, SNode> bindings = new LinkedHashMap<>();
        for (Map.Entry<SNode, SNode> e : instance.inputBindings.entrySet()) {
            SNode formal = newClass.byName(e.getKey().name);
            if (formal != null && newClass.inputs.contains(formal)) {
                bindings.put(formal, e.getValue());
            }
        }
        LinkedHashMap<SNode, SNode> clones = new LinkedHashMap<>();
        for (Map.Entry<SNode, SNode> e : new ArrayList<>(instance.outputClones.entrySet())) {
            SNode output = newClass.byName(e.getKey().name);
            SNode clone = e.getValue();
            if (output != null && newClass.outputs.contains(output) && output.kind == clone.kind) {
                clone.master = output;
                clone.copyStatesFrom(output);
                clones.put(output, clone);
            } else {
                instance.outputClones.remove(e.getKey());
                clone.delete();
            }
        }
        instance.instanceOf = newClass;
        instance.inputBindings.clear();
        instance.inputBindings.putAll(bindings);
        instance.outputClones.clear();
        instance.outputClones.putAll(clones);
        for (SNode o : newClass.outputs) {
            if (!clones.containsKey(o)) {
                outputClone(instance, o);
            }
        }
        instance.home.structureVersion++;
    }

    /**
     * A domain made from a class: the nodes of the class, and for every instance node the nodes
     * of its class (named instance.node), with bound inputs replaced by their actual nodes and
     * output clones by the output nodes. Each node records its source.
     */
    static long createDomain(Object owner, SNet c) {
        SNet d = newDomain(owner, c);
        try {
            expand(c, "", new HashMap<>(), d, new ArrayList<>());
            for (SNode n : d.nodes) {
                if (SNode.ancestors(n).contains(n)) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_NETWORK, "The input bindings make a directed cycle");
                }
            }
        } catch (RuntimeException e) {
            d.delete();
            throw e;
        }
        return d.h;
    }

    static Map<SNode, SNode> expand(SNet c, String prefix, Map<SNode, SNode> bound, SNet d, List<SNode> path) {
        if (path.size() > 100) {
            throw StandIn.usage("Instances nest too deep");
        }
        Map<SNode, SNode> local = new HashMap<>();
        List<SNode> plain = new ArrayList<>();
        List<SNode> instances = new ArrayList<>();
        for (SNode n : c.nodes) {
            if (n.category == SNode.INSTANCE) {
                instances.add(n);
            } else if (n.instance == null) {
                SNode actual = bound.get(n);
                if (actual != null) {
                    if (actual.kind != n.kind || STable.dim(actual) != STable.dim(n)) {
                        throw StandIn.fail(ExceptionGarveren.ERROR_ILLEGAL_BINDING,
                                "The node bound to input " + n.name + " does not match it");
                    }
                    local.put(n, actual);
                } else {
                    SNode m = copyNode(d, n, prefix + n.name);
                    List<SNode> source = new ArrayList<>();
                    source.add(n);
                    for (int i = path.size() - 1; i >= 0; i--) {
                        source.add(path.get(i));
                    }
                    m.source = source;
                    local.put(n, m);
                    plain.add(n);
                }
            }
        }
        // Instances whose bound actual nodes are known, until all are done.
        while (!instances.isEmpty()) {
            boolean progress = false;
            for (SNode i : new ArrayList<>(instances)) {
                Map<SNode, SNode> sub = new HashMap<>();
                boolean ready = true;
                for (Map.Entry<SNode, SNode> e : i.inputBindings.entrySet()) {
                    SNode a = local.get(e.getValue());
                    ready &= a != null;
                    sub.put(e.getKey(), a);
                }
                if (ready) {
                    List<SNode> inner = new ArrayList<>(path);
                    inner.add(i);
                    Map<SNode, SNode> subLocal = expand(i.instanceOf, prefix + i.name + ".", sub, d, inner);
                    for (Map.Entry<SNode, SNode> e : i.outputClones.entrySet()) {
                        local.put(e.getValue(), subLocal.get(e.getKey()));
                    }
                    instances.remove(i);
                    progress = true;
                }
            }
            if (!progress) {
                throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_NETWORK, "The input bindings of the instances make a cycle");
            }
        }
        for (SNode n : plain) {
            copyEdgesAndTables(n, local);
        }
        return local;
    }
}
