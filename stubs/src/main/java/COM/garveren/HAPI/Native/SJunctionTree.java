package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native junction tree of a compiled domain: its cliques (one connected part of
 * the triangulated moral graph) and the root clique.
 */
final class SJunctionTree extends SObject {

    final SNet net;
    final List<SClique> cliques = new ArrayList<>();
    SClique root;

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
