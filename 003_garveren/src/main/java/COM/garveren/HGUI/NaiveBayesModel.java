/*
 * Rewires a domain into a naive Bayes structure around a chosen hypothesis node and resets its
 * tables. The constructor stores the domain and hypothesis and at once calls createStructure. That
 * method removes every existing parent link, makes the hypothesis the single parent of each other
 * node, and then fills each node's experience table and conditional probability table with 1.0.
 * Every node is cast to a discrete chance node when the tables are reset, so the domain is
 * expected to hold only such nodes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionArgumentNotAlive;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Table;

import java.util.ListIterator;

/**
 * Create naive Bayes models from a specified node.
 *
 */
class NaiveBayesModel {

    protected Domain _domain;
    protected COM.garveren.HAPI.DiscreteChanceNode _H;

    /**
     * Creates a naive Bayes model from H
     */
    public NaiveBayesModel (Domain domain, COM.garveren.HAPI.DiscreteChanceNode H)
        throws ExceptionGarveren, ExceptionArgumentNotAlive {
        _H = H;
        _domain = domain;
        createStructure();
    }

    public COM.garveren.HAPI.DiscreteChanceNode getHypothesis() {
        return _H;
    }

    public Domain getDomain() {
        return _domain;
    }

    protected void createStructure ()
        throws ExceptionGarveren, ExceptionArgumentNotAlive {

        COM.garveren.HAPI.Node parent, node;
        COM.garveren.HAPI.DiscreteChanceNode dcNode;

        /* Remove old structure */
        for (ListIterator it = _domain.getNodes().listIterator(); it.hasNext();) {
            node = (COM.garveren.HAPI.Node)it.next();
            // The loop ends only once the node has no parents left.
            for (ListIterator pit = node.getParents().listIterator(); pit.hasNext();) {
                parent = (COM.garveren.HAPI.Node)pit.next();
                node.removeParent(parent);
                pit = node.getParents().listIterator(); // Reinitiates iterator, parent-lists change when they are removed.
            }
        }

        /* Insert H as the only parent. */
        parent = (COM.garveren.HAPI.Node)getHypothesis();
        for (ListIterator it = _domain.getNodes().listIterator(); it.hasNext();) {
            node = (COM.garveren.HAPI.Node)it.next();
            // The hypothesis itself gets no parent, so it becomes the root of the structure.
            if (node != parent) {
                node.addParent(parent);
            }
        }

        /* Initializes all conditional probability tables in dcnodes. */
        for (ListIterator it = _domain.getNodes().listIterator(); it.hasNext();) {
            dcNode = (COM.garveren.HAPI.DiscreteChanceNode)it.next();
            Table t = dcNode.getExperienceTable();
            // With every cell set to 1.0, each configuration of the hypothesis starts from the
            // same counts before any learning.
            for (int i=0; i<t.getSize(); i++) {
                t.setDataItem(i, 1.0);
            }
            t = dcNode.getTable();
            for (int i=0; i<t.getSize(); i++) {
                t.setDataItem(i, 1.0);
            }
        }

    }

}
