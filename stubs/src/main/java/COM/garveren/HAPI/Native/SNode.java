package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for a native node of the engine library: category, kind and subtype (codes of
 * Node.create), name, label, position, states (labels; values for numbered nodes, n+1 bounds for
 * interval nodes), parents and children, the node's table, experience and fading tables, model,
 * attributes, and the object-oriented links (instance nodes, input bindings, output clones,
 * temporal clones). Tables and models are kept in step with parents and states.
 */
final class SNode extends SObject {

    static final int FUNCTION = 5;
    static final int INSTANCE = 6;
    static final int CHANCE = 7;
    static final int DECISION = 8;
    static final int UTILITY = 9;

    static final int DISCRETE = 0;
    static final int CONTINUOUS = 1;
    static final int OTHER = -1;

    static final int LABELLED = 30;
    static final int BOOLEAN = 31;
    static final int NUMBERED = 32;
    static final int INTERVAL = 33;

    final SNet home;
    int category;
    int kind;
    int subtype;
    String name;
    String label = "";
    int x;
    int y;

    /** State labels (discrete nodes). */
    final List<String> states = new ArrayList<>();
    /** State values: one per state (numbered), n+1 interval bounds (interval), else empty. */
    double[] values = new double[0];

    /** Parents in the order they were added. */
    final List<SNode> parents = new ArrayList<>();
    final List<SNode> children = new ArrayList<>();

    STable table;
    STable experience;
    STable fading;
    SModel model;
    final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

    /** Instance nodes: the class, bound inputs (formal input to actual node) and output clones. */
    SNet instanceOf;
    final LinkedHashMap<SNode, SNode> inputBindings = new LinkedHashMap<>();
    final LinkedHashMap<SNode, SNode> outputClones = new LinkedHashMap<>();
    /** Output clones: the output node of the instance's class, and the instance node. */
    SNode master;
    SNode instance;

    SNode temporalClone;
    SNode temporalMaster;

    /** Nodes of a domain made from a class: the class node, then the instance nodes inside out. */
    List<SNode> source;

    /** The node's case data, kept by StandInCases. */
    Object learning;

    private SNode(SNet home, int category, int kind, int subtype) {
        this.home = home;
        this.category = category;
        this.kind = kind;
        this.subtype = subtype;
        if (kind == DISCRETE) {
            if (subtype == BOOLEAN) {
                states.add("false");
                states.add("true");
            } else {
                states.add("");
            }
            values = defaultValues(subtype, states.size());
        }
        name = home.freshName(prefix(category));
        home.nodes.add(this);
        resync();
    }

    /** A new node in the network, after the category, kind and subtype are checked. */
    static SNode make(SNet home, int category, int kind, int subtype) {
        checkType(category, kind, subtype);
        return new SNode(home, category, kind, subtype);
    }

    static void checkType(int category, int kind, int subtype) {
        boolean ok;
        switch (category) {
        case CHANCE: ok = kind == DISCRETE || kind == CONTINUOUS; break;
        case DECISION: ok = kind == DISCRETE; break;
        case FUNCTION: ok = kind == DISCRETE || kind == OTHER; break;
        case UTILITY:
        case INSTANCE: ok = kind == OTHER; break;
        default: ok = false;
        }
        if (!ok || (kind == DISCRETE && (subtype < LABELLED || subtype > INTERVAL))) {
            throw StandIn.usage("Invalid node category, kind or subtype");
        }
    }

    private static String prefix(int category) {
        switch (category) {
        case DECISION: return "D";
        case UTILITY: return "U";
        case FUNCTION: return "F";
        case INSTANCE: return "I";
        default: return "C";
        }
    }

    static double[] defaultValues(int subtype, int n) {
        if (subtype == NUMBERED) {
            double[] v = new double[n];
            for (int i = 0; i < n; i++) {
                v[i] = i;
            }
            return v;
        }
        if (subtype == INTERVAL) {
            double[] v = new double[n + 1];
            for (int i = 0; i <= n; i++) {
                v[i] = i;
            }
            return v;
        }
        return new double[0];
    }

    boolean isDiscrete() {
        return kind == DISCRETE;
    }

    /** Whether the node has a table of its own. */
    boolean hasOwnTable() {
        return instance == null && (kind == DISCRETE || kind == CONTINUOUS || category == UTILITY);
    }

    List<SNode> discreteParents() {
        List<SNode> l = new ArrayList<>();
        for (SNode p : parents) {
            if (p.kind == DISCRETE) {
                l.add(p);
            }
        }
        return l;
    }

    // ---- tables in step with parents and states ----

    /** Brings this node's tables and model in step with its parents and states. */
    void resync() {
        home.structureVersion++;
        home.tableVersion++;
        if (hasOwnTable()) {
            List<SNode> want = discreteParents();
            if (category != UTILITY) {
                want.add(this);
            }
            if (table == null) {
                table = new STable(STable.NODE, this, category == UTILITY ? 0 : 1, want);
            } else {
                table.reshape(keepOrder(table.nodes, want));
            }
            if (kind == CONTINUOUS) {
                LinkedHashMap<SNode, double[]> beta = new LinkedHashMap<>();
                for (SNode p : parents) {
                    if (p.kind == CONTINUOUS) {
                        double[] b = table.beta.get(p);
                        beta.put(p, b != null ? b : new double[table.size()]);
                    }
                }
                table.beta.clear();
                table.beta.putAll(beta);
            }
        } else if (table != null) {
            table.dispose();
            table = null;
        }
        if (experience != null) {
            experience.reshape(keepOrder(experience.nodes, discreteParents()));
        }
        if (fading != null) {
            fading.reshape(keepOrder(fading.nodes, discreteParents()));
        }
        if (model != null) {
            model.resync();
        }
    }

    /** The wanted nodes, in the old order where they were there already. */
    private List<SNode> keepOrder(List<SNode> old, List<SNode> want) {
        List<SNode> result = new ArrayList<>();
        for (SNode n : old) {
            if (want.contains(n)) {
                result.add(n);
            }
        }
        for (SNode n : want) {
            if (!result.contains(n)) {
                int self = result.indexOf(this);
                if (self >= 0) {
                    result.add(self, n);
                } else {
                    result.add(n);
                }
            }
        }
        return result;
    }

    /** After a change of this node's states: every table and model that holds it. */
    void statesChanged() {
        resync();
        for (SNode c : children) {
            c.resync();
        }
    }

    STable experienceTable() {
        if (category != CHANCE || instance != null) {
            throw StandIn.usage("Only chance nodes have experience tables");
        }
        if (experience == null) {
            experience = new STable(STable.EXPERIENCE, this, 0, discreteParents());
        }
        return experience;
    }

    STable fadingTable() {
        if (category != CHANCE || kind != DISCRETE || instance != null) {
            throw StandIn.usage("Only discrete chance nodes have fading tables");
        }
        if (fading == null) {
            fading = new STable(STable.FADING, this, 1, discreteParents());
        }
        return fading;
    }

    // ---- names, labels, states ----

    static boolean validName(String s) {
        if (s == null || s.isEmpty() || !(Character.isLetter(s.charAt(0)) || s.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }

    void setName(String newName) {
        if (instance != null) {
            throw StandIn.usage("The name of an output clone follows its instance");
        }
        if (!validName(newName)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_NAME, "Invalid name: " + newName);
        }
        SNode other = home.byName(newName);
        if (other != null && other != this) {
            throw StandIn.fail(ExceptionGarveren.ERROR_TWICE, "Name already in use: " + newName);
        }
        name = newName;
        for (SNode clone : outputClones.values()) {
            clone.name = newName + "." + clone.master.name;
        }
        for (SNode n : clones()) {
            if (n.master == this) {
                n.name = n.instance.name + "." + newName;
            }
        }
    }

    void checkDiscrete() {
        if (kind != DISCRETE) {
            throw StandIn.usage("Not a discrete node");
        }
    }

    int checkState(long k) {
        checkDiscrete();
        if (k < 0 || k >= states.size()) {
            throw StandIn.usage("State index out of range");
        }
        return (int) k;
    }

    void setNumberOfStates(long n) {
        checkDiscrete();
        if (subtype == BOOLEAN && n != 2) {
            throw StandIn.usage("A Boolean node has two states");
        }
        if (n < 1 || n > Integer.MAX_VALUE - 8) {
            throw StandIn.usage("Invalid number of states");
        }
        if (instance != null) {
            throw StandIn.usage("The states of an output clone follow its master");
        }
        int old = states.size();
        while (states.size() > n) {
            states.remove(states.size() - 1);
        }
        while (states.size() < n) {
            states.add("");
        }
        if (subtype == NUMBERED || subtype == INTERVAL) {
            int len = (int) n + (subtype == INTERVAL ? 1 : 0);
            int oldLen = values.length;
            values = Arrays.copyOf(values, len);
            for (int i = oldLen; i < len; i++) {
                values[i] = i == 0 ? 0 : values[i - 1] + 1;
            }
        }
        if (old != n) {
            statesChanged();
            for (SNode clone : clones()) {
                clone.copyStatesFrom(this);
            }
        }
    }

    void setStateLabel(long k, String newLabel) {
        int s = checkState(k);
        if (newLabel == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        if (!newLabel.isEmpty()) {
            int other = states.indexOf(newLabel);
            if (other >= 0 && other != s) {
                throw StandIn.fail(ExceptionGarveren.ERROR_TWICE, "State label already in use: " + newLabel);
            }
        }
        states.set(s, newLabel);
        for (SNode clone : clones()) {
            clone.states.set(s, newLabel);
        }
    }

    long stateIndex(String stateLabel) {
        checkDiscrete();
        return states.indexOf(stateLabel);
    }

    void checkNumeric() {
        checkDiscrete();
        if (subtype != NUMBERED && subtype != INTERVAL) {
            throw StandIn.usage("Not a numbered or interval node");
        }
    }

    double stateValue(long k) {
        checkNumeric();
        if (k < 0 || k >= values.length) {
            throw StandIn.usage("State index out of range");
        }
        return values[(int) k];
    }

    void setStateValue(long k, double v) {
        checkNumeric();
        if (k < 0 || k >= values.length) {
            throw StandIn.usage("State index out of range");
        }
        values[(int) k] = v;
        for (SNode clone : clones()) {
            clone.values = values.clone();
        }
    }

    long stateIndexFromValue(double v) {
        checkNumeric();
        if (subtype == NUMBERED) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == v) {
                    return i;
                }
            }
            return -1;
        }
        for (int i = 0; i + 1 < values.length; i++) {
            if (values[i] <= v && v < values[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    void reorderStates(String[] order) {
        checkDiscrete();
        if (order == null || order.length != states.size()) {
            throw StandIn.usage("The new order must list every state once");
        }
        int[] newToOld = new int[order.length];
        Set<Integer> seen = new LinkedHashSet<>();
        for (int i = 0; i < order.length; i++) {
            newToOld[i] = states.indexOf(order[i]);
            if (newToOld[i] < 0 || !seen.add(newToOld[i])) {
                throw StandIn.usage("The new order must list every state once");
            }
        }
        List<String> old = new ArrayList<>(states);
        for (int i = 0; i < order.length; i++) {
            states.set(i, old.get(newToOld[i]));
        }
        if (subtype == NUMBERED) {
            double[] v = values.clone();
            for (int i = 0; i < order.length; i++) {
                values[i] = v[newToOld[i]];
            }
        }
        for (STable t : tablesHolding()) {
            t.mapStates(this, newToOld);
        }
        for (SNode clone : clones()) {
            clone.copyStatesFrom(this);
        }
    }

    /** Every table that lists this node: its own and those of its children. */
    List<STable> tablesHolding() {
        List<STable> l = new ArrayList<>();
        for (SNode n : concat(this, children)) {
            for (STable t : new STable[] {n.table, n.experience, n.fading}) {
                if (t != null && t.nodes.contains(this)) {
                    l.add(t);
                }
            }
        }
        return l;
    }

    private static List<SNode> concat(SNode first, List<SNode> rest) {
        List<SNode> l = new ArrayList<>();
        l.add(first);
        l.addAll(rest);
        return l;
    }

    /** Output clones and temporal clones that copy this node's states. */
    private List<SNode> clones() {
        List<SNode> l = new ArrayList<>();
        if (temporalClone != null) {
            l.add(temporalClone);
        }
        if (home.isClass && home.cc != null && home.outputs.contains(this)) {
            for (SNet c : home.cc.classes) {
                for (SNode n : c.nodes) {
                    if (n.master == this) {
                        l.add(n);
                    }
                }
            }
        }
        return l;
    }

    void copyStatesFrom(SNode m) {
        int old = states.size();
        states.clear();
        states.addAll(m.states);
        values = m.values.clone();
        if (old != states.size()) {
            statesChanged();
        }
    }

    /** Changes the subtype (and category) in place: Labelled, Boolean, Numbered, Interval. */
    void setDiscreteType(int newCategory, int newSubtype) {
        checkDiscrete();
        checkType(newCategory, kind, newSubtype);
        if (newSubtype == BOOLEAN && states.size() != 2) {
            setNumberOfStates(2);
        }
        if (newSubtype != subtype) {
            if (newSubtype == NUMBERED || newSubtype == INTERVAL) {
                if (subtype == NUMBERED && newSubtype == INTERVAL) {
                    values = Arrays.copyOf(values, values.length + 1);
                    values[values.length - 1] = values.length > 1 ? values[values.length - 2] + 1 : 1;
                } else if (subtype == INTERVAL && newSubtype == NUMBERED) {
                    values = Arrays.copyOf(values, values.length - 1);
                } else {
                    values = defaultValues(newSubtype, states.size());
                }
            } else {
                values = new double[0];
            }
            if (newSubtype == BOOLEAN) {
                states.set(0, "false");
                states.set(1, "true");
            }
            subtype = newSubtype;
        }
        if (newCategory != category) {
            category = newCategory;
            resync();
        }
    }

    // ---- parents ----

    void checkSameHome(SNode other) {
        if (other.home != home) {
            throw StandIn.usage("The nodes belong to different networks");
        }
    }

    void addParent(SNode p) {
        checkSameHome(p);
        if (p == this || parents.contains(p)) {
            throw StandIn.usage("Node is already a parent");
        }
        if (category == INSTANCE || p.category == INSTANCE || instance != null) {
            throw StandIn.usage("Instance nodes and output clones cannot get parents");
        }
        if (home.inputs.contains(this)) {
            throw StandIn.usage("An input node cannot have parents");
        }
        if (p.category == UTILITY && category != FUNCTION) {
            throw StandIn.usage("Utility nodes can only be parents of function nodes");
        }
        if (p.kind == CONTINUOUS && kind == DISCRETE && category != FUNCTION) {
            throw StandIn.usage("A discrete node cannot have a continuous parent");
        }
        if (isAncestorOf(p)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_NETWORK, "The edge would make a directed cycle");
        }
        parents.add(p);
        p.children.add(this);
        resync();
    }

    void removeParent(SNode p) {
        if (!parents.remove(p)) {
            throw StandIn.usage("Node is not a parent");
        }
        p.children.remove(this);
        resync();
    }

    void switchParent(SNode oldParent, SNode newParent) {
        checkSameHome(newParent);
        if (!parents.contains(oldParent)) {
            throw StandIn.usage("Node is not a parent");
        }
        if (newParent == this || parents.contains(newParent)) {
            throw StandIn.usage("Node is already a parent");
        }
        if (newParent.kind != oldParent.kind || STable.dim(newParent) != STable.dim(oldParent)) {
            throw StandIn.usage("The new parent must be of the same kind and have the same number of states");
        }
        if (isAncestorOf(newParent)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_CYCLIC_NETWORK, "The edge would make a directed cycle");
        }
        parents.set(parents.indexOf(oldParent), newParent);
        oldParent.children.remove(this);
        newParent.children.add(this);
        for (STable t : new STable[] {table, experience, fading}) {
            if (t != null) {
                int i = t.nodes.indexOf(oldParent);
                if (i >= 0) {
                    t.nodes.set(i, newParent);
                }
                double[] b = t.beta.remove(oldParent);
                if (b != null) {
                    t.beta.put(newParent, b);
                }
            }
        }
        if (model != null) {
            int i = model.nodes.indexOf(oldParent);
            if (i >= 0) {
                model.nodes.set(i, newParent);
            }
            model.resync();
        }
    }

    boolean isAncestorOf(SNode n) {
        return ancestors(n).contains(this) || n == this;
    }

    static Set<SNode> ancestors(SNode n) {
        Set<SNode> seen = new LinkedHashSet<>();
        List<SNode> todo = new ArrayList<>(n.parents);
        while (!todo.isEmpty()) {
            SNode p = todo.remove(todo.size() - 1);
            if (seen.add(p)) {
                todo.addAll(p.parents);
            }
        }
        return seen;
    }

    static Set<SNode> descendants(SNode n) {
        Set<SNode> seen = new LinkedHashSet<>();
        List<SNode> todo = new ArrayList<>(n.children);
        while (!todo.isEmpty()) {
            SNode c = todo.remove(todo.size() - 1);
            if (seen.add(c)) {
                todo.addAll(c.children);
            }
        }
        return seen;
    }

    /** Parents, children and the children's other parents. */
    List<SNode> moralNeighbors() {
        Set<SNode> s = new LinkedHashSet<>(parents);
        s.addAll(children);
        for (SNode c : children) {
            s.addAll(c.parents);
        }
        s.remove(this);
        return new ArrayList<>(s);
    }

    // ---- deletion ----

    /** Deletes the node, keeping the rest of the network and its tables in step. */
    void delete() {
        List<SNode> affected = new ArrayList<>(children);
        for (SNode p : new ArrayList<>(parents)) {
            p.children.remove(this);
        }
        for (SNode c : affected) {
            c.parents.remove(this);
        }
        for (SNode clone : new ArrayList<>(outputClones.values())) {
            clone.delete();
        }
        if (instance != null) {
            instance.outputClones.remove(master);
        }
        if (temporalClone != null) {
            temporalClone.temporalMaster = null;
        }
        if (temporalMaster != null) {
            temporalMaster.temporalClone = null;
        }
        for (SNode n : home.nodes) {
            n.inputBindings.values().remove(this);
        }
        if (home.isClass && home.cc != null) {
            for (SNet c : home.cc.classes) {
                for (SNode n : new ArrayList<>(c.nodes)) {
                    n.inputBindings.remove(this);
                    if (n.master == this && n.isAlive()) {
                        n.delete();
                    }
                }
            }
        }
        home.inputs.remove(this);
        home.outputs.remove(this);
        home.constraints.keySet().removeIf(k -> k.contains(this));
        home.nodes.remove(this);
        for (SNode c : affected) {
            if (c.isAlive()) {
                c.resync();
            }
        }
        deleteAll();
    }

    /** Forgets the node and its tables and zeroes the wrapper's peer (the network goes too). */
    void deleteAll() {
        for (STable t : new STable[] {table, experience, fading}) {
            if (t != null) {
                t.dispose();
            }
        }
        if (model != null) {
            model.delete();
        }
        StandIn.zeroPeer(owner, "COM.garveren.HAPI.Node", "nodePeer");
        dispose();
    }

    // ---- edge constraints ----

    static int reverse(int code) {
        switch (code) {
        case 102: return 103;
        case 103: return 102;
        case 105: return 106;
        case 106: return 105;
        default: return code;
        }
    }

    void setConstraint(SNode other, int code) {
        checkSameHome(other);
        if (code < 100 || code > 106) {
            throw StandIn.usage("Invalid edge constraint");
        }
        boolean forward = h < other.h;
        List<SNode> key = forward ? Arrays.asList(this, other) : Arrays.asList(other, this);
        if (code == 100) {
            home.constraints.remove(key);
        } else {
            home.constraints.put(key, forward ? code : reverse(code));
        }
    }

    int constraint(SNode other) {
        checkSameHome(other);
        boolean forward = h < other.h;
        Integer c = home.constraints.get(forward ? Arrays.asList(this, other) : Arrays.asList(other, this));
        return c == null ? 100 : forward ? c : reverse(c);
    }
}
