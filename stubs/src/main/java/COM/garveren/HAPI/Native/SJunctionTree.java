package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native junction tree of a compiled domain: its cliques (one connected part of
 * the triangulated moral graph), the root clique, and after each propagation the tree's share
 * of the normalization constant and its conflict value.
 */
final class SJunctionTree extends SObject {

    final SNet net;
    final List<SClique> cliques = new ArrayList<>();
    SClique root;
    /** Log of the tree's normalization constant and the tree's conflict, from the last propagation. */
    double logZ;
    double conflict = 1;

    SJunctionTree(SNet net) {
        this.net = net;
    }

    /** Forgets the tree and its cliques and kills their wrappers. */
    void discard() {
        for (SClique c : cliques) {
            StandIn.zeroPeer(c.owner, "COM.garveren.HAPI.Clique", "cliquePeer");
            c.dispose();
        }
        StandIn.zeroPeer(owner, "COM.garveren.HAPI.JunctionTree", "jtPeer");
        dispose();
    }
}
