/*
 * Wraps a junction tree from the API as a GUI model: a root Clique wrapper plus a flat pre-order
 * list of every clique reached through getChildren from that root. setRoot rebuilds both together,
 * so the list always matches the current root. setID re-roots either at the API tree's own root or
 * at the clique chosen by getBestRoot. getBestRoot and getDepth share the visited field, which
 * must be emptied before each depth traversal.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.LinkedList;

public class JunctionTreeModel {
    private COM.garveren.HAPI.JunctionTree jTree;
    private Clique root;
    private LinkedList<Clique> cliques;
    private LinkedList<COM.garveren.HAPI.Clique> visited;

    public JunctionTreeModel(COM.garveren.HAPI.JunctionTree jt) throws ExceptionGarveren {
        this.jTree = jt;
        // Only the API clique of this temporary wrapper is used, since setRoot wraps it again.
        this.setRoot(new Clique(jt.getRoot(), null));
        this.cliques = this.getCliques(this.root, new LinkedList<Clique>());
    }

    public Clique getRoot() {
        return this.root;
    }

    public COM.garveren.HAPI.JunctionTree getAPIJunctionTree() {
        return this.jTree;
    }

    public boolean cgEvidenceIsPropagated() throws ExceptionGarveren {
        return this.jTree.cgEvidenceIsPropagated();
    }

    public void setRoot(Clique clique) throws ExceptionGarveren {
        // A fresh wrapper is made, so the caller's Clique instance is never stored; the list must
        // be rebuilt because it is derived from the root.
        this.root = new Clique(clique.getAPIClique(), null);
        this.cliques = this.getCliques(this.root, new LinkedList<Clique>());
    }

    public LinkedList<Clique> getCliques() {
        // A copy is returned so callers cannot add or remove cliques in the model's list.
        return new LinkedList<Clique>(this.cliques);
    }

    public int getNumberOfCliques() {
        return this.cliques.size();
    }

    public double getConflict() throws ExceptionGarveren {
        // Under max equilibrium the result is 0; otherwise it is the natural log of the API
        // conflict, e.g. 1.0 gives 0 and 2.0 gives about 0.693.
        if (this.jTree.equilibriumIs(Domain.H_EQUILIBRIUM_MAX)) {
            return 0.0;
        }
        else {
            return Math.log(this.jTree.getConflict());
        }
    }


    /**
     * Pre-order walk that adds current before its children's subtrees; a null child list marks a
     * leaf. The same accumulator is filled and returned.
     */
    private LinkedList<Clique> getCliques(Clique current, LinkedList<Clique> temp) {
        temp.add(current);
        LinkedList<Clique> nextLevel = current.getChildren();
        if (nextLevel != null) {
            for (Clique next : nextLevel)
                this.getCliques(next, temp);
        }
        return temp;
    }

    /**
     *  Uses the root of the junction tree if flag is set, otherwise the clique
     *  giving the smallest tree depth
     */
    public void setID(boolean flag) throws ExceptionGarveren {
        if (flag)
            this.setRoot(new Clique(this.jTree.getRoot(), null));
        else
            this.setRoot(new Clique(this.getBestRoot(this.jTree), null));
    }

    /**
     * Picks the clique whose farthest clique is nearest. For a chain A-B-C the depths are 2, 1 and
     * 2, so B wins; strict < keeps the first clique on ties, and null comes back if there are no
     * cliques.
     */
    private COM.garveren.HAPI.Clique getBestRoot(COM.garveren.HAPI.JunctionTree jt) throws ExceptionGarveren {
        int bestDepth = Integer.MAX_VALUE;
        COM.garveren.HAPI.Clique bestRoot = null;

        this.visited = new LinkedList<COM.garveren.HAPI.Clique>();

        for (COM.garveren.HAPI.Clique current : jt.getCliques()) {
            this.visited.clear();
            int currentDepth = this.getDepth(current, 0);

            if (currentDepth < bestDepth) {
                bestDepth = currentDepth;
                bestRoot = current;
            }
        }
        return bestRoot;
    }


    private String printClique(COM.garveren.HAPI.Clique c) throws ExceptionGarveren {
        String text = "";
        for (COM.garveren.HAPI.Node n : c.getMembers()) {
            text = text + n.getName();
        }

        return text;
    }

    /**
     * Used to compute Depth of Junction Tree (assist selecting root)
     *
     * @return returns Depth
     * @throws ExceptionGarveren
     */
    protected int getDepth() throws ExceptionGarveren {

        // visited is otherwise only created by getBestRoot, so it may still be null here.
        if (visited == null) {
            visited = new LinkedList<COM.garveren.HAPI.Clique>();
        }
        else {
            visited.clear();
        }

        return getDepth(getRoot().getAPIClique(), 0);
    }

    /**
     * Used to recursively compute Depth of Junction Tree
     *
     * @param current current clique
     * @param depth   depth of the current clique
     * @return total Depth
     * @throws ExceptionGarveren
     */
    protected int getDepth(COM.garveren.HAPI.Clique current, int depth) throws ExceptionGarveren {

        int maxDepth = depth;
        // Marking current before visiting neighbors stops the walk from stepping back to the
        // clique it came from.
        visited.add(current);

        for (COM.garveren.HAPI.Clique neighbor : current.getNeighbors()) {
            if (!visited.contains(neighbor))
                maxDepth = Math.max(maxDepth, getDepth(neighbor, depth + 1));
        }
        return maxDepth;
    }

    protected NodeList getNodes() throws ExceptionGarveren {
        NodeList list = new NodeList();

        // Members are appended clique by clique, with no check for nodes already added from an
        // earlier clique.
        for (Clique c : this.getCliques()) {
            for (COM.garveren.HAPI.Node n : c.getMembers()) {
                list.add(n);
            }
        }

        return list;

    }

}
