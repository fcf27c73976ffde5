package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a native domain or class of the engine library (both are network models; the
 * wrappers call the hDomain natives on classes too). A domain added to a class collection is
 * a class as well, under the same handle: {@link #owner} is the Domain wrapper, {@link #classOwner}
 * the Class wrapper.
 */
final class SNet extends SObject {

    boolean isDomain;
    boolean isClass;
    Object classOwner;
    SClassCollection cc;
    String name;

    /** All nodes in creation order (output clones of instance nodes included). */
    final List<SNode> nodes = new ArrayList<>();
    final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    long nodeWidth = 80;
    long nodeHeight = 40;
    String fileName;
    String logFile;

    /** Class interface, in the order the nodes were added. */
    final List<SNode> inputs = new ArrayList<>();
    final List<SNode> outputs = new ArrayList<>();

    /**
     * Edge constraints, keyed by the pair (a, b) with a.h &lt; b.h; the code is seen from a
     * (forward = a to b).
     */
    final Map<List<SNode>, Integer> constraints = new HashMap<>();

    /** Slots of the parts of the stand-in that compile/propagate (SInference) and learn (StandInCases.Store). */
    Object inference;
    Object learning;

    /** Raised on every change of nodes, edges or states (a compiled form is then out of date). */
    long structureVersion;
    /** Raised on every change of table data or models. */
    long tableVersion;

    SNode byName(String nodeName) {
        for (SNode n : nodes) {
            if (n.name.equals(nodeName)) {
                return n;
            }
        }
        return null;
    }

    /** A node name not used in this model, from the given prefix. */
    String freshName(String prefix) {
        for (int i = nodes.size() + 1;; i++) {
            if (byName(prefix + i) == null) {
                return prefix + i;
            }
        }
    }

    Object backpointer() {
        return owner != null ? owner : classOwner;
    }

    long count(int category) {
        long c = 0;
        for (SNode n : nodes) {
            if (n.category == category && n.instance == null) {
                c++;
            }
        }
        return c;
    }

    /** Deletes the model and all its nodes; zeroes the wrappers' peers. */
    void delete() {
        for (SNode n : new ArrayList<>(nodes)) {
            n.deleteAll();
        }
        nodes.clear();
        if (cc != null) {
            cc.classes.remove(this);
            for (SNet other : cc.classes) {
                for (SNode n : new ArrayList<>(other.nodes)) {
                    if (n.instanceOf == this && n.isAlive()) {
                        n.delete();
                    }
                }
            }
        }
        StandIn.zeroPeer(owner, "COM.garveren.HAPI.NetworkModel", "modelPeer");
        StandIn.zeroPeer(classOwner, "COM.garveren.HAPI.NetworkModel", "modelPeer");
        dispose();
    }
}
