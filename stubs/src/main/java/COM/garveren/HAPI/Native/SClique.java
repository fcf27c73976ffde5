package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native clique of a junction tree: its member nodes and its neighbour cliques
 * (its table after a propagation is kept by StandInInference.Result).
 */
final class SClique extends SObject {

    final SJunctionTree tree;
    final List<SNode> members;
    final List<SClique> neighbors = new ArrayList<>();

    SClique(SJunctionTree tree, List<SNode> members) {
        this.tree = tree;
        this.members = members;
    }

    List<SNode> discreteMembers() {
        List<SNode> l = new ArrayList<>();
        for (SNode n : members) {
            if (n.isDiscrete()) {
                l.add(n);
            }
        }
        return l;
    }

    long size() {
        long s = 1;
        for (SNode n : members) {
            s *= STable.dim(n);
        }
        return s;
    }
}
