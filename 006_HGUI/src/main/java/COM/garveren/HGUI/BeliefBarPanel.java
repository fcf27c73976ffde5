package COM.garveren.HGUI;

import COM.garveren.HAPI.Clique;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class BeliefBarPanel extends JPanel {



    // TREE: contains nodes, states and properties for each node in domain
    BeliefBarTree tree;
    // SCROLL: the JScrollPane outer to the TREE
    JScrollPane scroll;
    // ROOT NODE: used by TREE as its top
    BeliefBarRootNode root;
    // FRAME: used for getting graphical look of TREE
    GarverenGUIFrame garveren;
    // PREF: used for getting graphical look of TREE (colors etc.)
    Preferences preferences;
    // GarverenProjectFrame
    GarverenProjectFrame project;
    // BOOLEAN: set true when the tables have been changed by adaptation or learning
    boolean tablesChanged;

    public BeliefBarPanel(GarverenGUIFrame garveren, GarverenProjectFrame project, Domain newDomain) throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException {
        super();
        // guiFrame: used for main coloring etc
        this.garveren = garveren;
        // preferences: used for painting' etc
        preferences = this.garveren.preferences;
        tablesChanged = false;
        // project: used for updating certain kinds of monitors and moving nodes
        this.project = project;
        // Clear case names when recompiling.
        if (newDomain == null) {
            project.getCaseNames().clear();
        }
        root = new BeliefBarRootNode(project.getNetworkPanel(), preferences, newDomain);
        root.initialize();

        this.tree = new BeliefBarTree(root, this.garveren, garveren.preferences, project);
        Garveren.helpManager.registerComponent(this.tree, GarverenHelpConstants.HELP_FILE_node_list);
        this.scroll = new JScrollPane(this.tree);
        this.scroll.setPreferredSize(new Dimension(200, 200));
        this.setLayout(new BorderLayout());
        this.add(scroll, BorderLayout.CENTER);

        //When Belief Bar panel created, Enter Likelihoods for a selected node should be disabled
        project.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")).setEnabled(false);
        // Root cliques are collected after root.initialize, because the root supplies the domain.
        // The priors taken next are the reference for getConflictResolutions.
        rootCliques = new HashMap<JunctionTree, Clique>();
        for (JunctionTree jt : root.domain.getJunctionTrees())
            rootCliques.put(jt, jt.getRoot());
        priors = getAllProbabilities();
    }

    public BeliefBarPanel(GarverenGUIFrame garveren) throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException {
        this(garveren, (GarverenProjectFrame) garveren.desktop.getSelectedFrame(), null);
    }

    public Dimension getPreferredSize() {
        Dimension r = this.tree.getPreferredSize();
        return r;
    }

    public void updateDomain(NetworkPanel np) throws ExceptionGarveren, CompilationAbortedException {
        Domain old = this.root.domain;
        BeliefBarRootNode oldRoot = this.root;
        BeliefBarTree oldTree = this.tree;
        try {
            this.root = new BeliefBarRootNode(np, this.preferences, null);
            this.root.initialize();
            this.tree = new BeliefBarTree(this.root, this.garveren, this.preferences, this.project);
            Garveren.helpManager.registerComponent(this.tree, GarverenHelpConstants.HELP_FILE_node_list);
            this.scroll.setViewportView(this.tree);
            // Cases must be copied before the old domain is deleted. The network's home domain is
            // never deleted here.
            this.copyCases(old, this.root.domain);
            if (old != np.getHome()) {
                old.delete();
            }
        } catch (ExceptionGarveren e) {
            this.root = oldRoot;
            this.root.domain = old;
            this.tree = oldTree;
            this.scroll.setViewportView(this.tree);
            throw e;
        }
    }

    public void copyCases(Domain fromDomain, Domain toDomain) throws ExceptionGarveren {
        if (fromDomain != null && fromDomain.isAlive()) {
            int caseCount = fromDomain.getNumberOfCases();
            toDomain.setNumberOfCases(caseCount);
            NodeList nodes = fromDomain.getNodes();
            for (Iterator i = nodes.iterator(); i.hasNext();) {
                try {
                    Node n = (Node) i.next();
                    if (n instanceof DiscreteChanceNode) {
                        // Check discrete nodes
                        DiscreteChanceNode n2 = (DiscreteChanceNode) toDomain.getNodeByName(n.getName());
                        DiscreteChanceNode n1 = (DiscreteChanceNode) n;
                        for (int j = 0; j < caseCount; j++)
                            if (n1.caseIsSet(j))
                                n2.setCaseState(j, n1.getCaseState(j));
                    } else if (n instanceof ContinuousChanceNode) {
                        // Check continuous nodes
                        ContinuousChanceNode n2 = (ContinuousChanceNode) toDomain.getNodeByName(n.getName());
                        ContinuousChanceNode n1 = (ContinuousChanceNode) n;
                        for (int j = 0; j < caseCount; j++)
                            if (n1.caseIsSet(j))
                                n2.setCaseValue(j, n1.getCaseValue(j));
                    }
                } catch (ExceptionGarveren ex) {
                } catch (NullPointerException ex) {
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    /**
     * method: INITIALIZE<br>
     * purpose: initializes the domain.
     * uses root domain to initialize the domain
     * updates the monitors, tree and notifies listeners of retracted evidence
     */
    public void initialize() throws ExceptionGarveren {
        // initialize
        this.root.domain.initialize();
        allProbabilities = null;

        // update monitors and tree
        this.project.getNetworkPanel().containsUncompiledChanges(false);
        // Auto update counts as on only when the attribute is exactly "1". A missing attribute or
        // any other value means off, and then update flags the graphs for updating.
        String upd = this.root.homeClass.getAttribute("HR_Monitor_AutoUpdGraph");
        boolean auto = upd != null && upd.equals("1");
        this.project.getNetworkPanel().updateMonitors(auto);
        this.update(!auto);
        // notify listeners that all evidence was retracted
        this.fireEvidenceRetracted(null);
        // propagate
        java.util.LinkedList links = this.project.getNetworkPanel().linkList;
        // A single propagation covers all CDVTLinks, so the loop stops at the first one.
        for (Iterator i = links.iterator(); i.hasNext();)
            if (i.next() instanceof CDVTLink) {
                this.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                break;
            }
    }

    /**
     * method: GETLOGLIKELIHOOD<br>
     * purpose: to get the log of the likelihood of the current evidence entered.
     *
     * @return double
     */
    public double getLogLikelihood() {
        double log = 0.0;
        try {
            log = this.root.domain.getLogLikelihood();
        } catch (Exception ex) {
            // On failure the error is reported and 0.0 is returned.
            new GarverenGUIError(ex);
        }
        return log;
    }

    public String getNormalizationConstant() {
        double value = 0.0;
        try {
            value = this.root.domain.getNormalizationConstant();
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        // Values below 0.001 use printDouble's alternate form.
        if (value >= .001)
            return GarverenGUIUtils.printDouble(value, 6);
        return GarverenGUIUtils.printDouble(value, 6, true);
    }


    /**
     * method: adapt<br>
     * purpose: adaptation through conditional Dirichlet distributions
     *
     * @throws ExceptionGarveren
     */
    public void adapt() throws ExceptionGarveren {
        // Adaptation runs on a freshly propagated sum equilibrium with normal evidence.
        this.root.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        this.root.domain.adapt();
        this.update();
        // Marks the tables so transferTablesToClass writes them back.
        tablesChanged = true;
    }

    /**
     * method: EMlearning<br>
     * purpose: expectation maximization  learning based on incomplete data
     *
     * @param prefs mainframe preferences
     * @throws ExceptionGarveren
     */
    public void emLearning(Preferences prefs) throws ExceptionGarveren {
        EMLearningSetupPane emPane = new EMLearningSetupPane(this.root.domain, prefs);
        // Center the dialog in the parent frame.
        int xOrigin = garveren.getWidth() / 2 - emPane.getPreferredSize().width / 2;
        int yOrigin = garveren.getHeight() / 2 - emPane.getPreferredSize().height / 2;
        emPane.setLocation(garveren.getX() + xOrigin, garveren.getY() + yOrigin);
        emPane.pack();
        emPane.setVisible(true);
        // update for any new data
        update();
        // The tables are marked as changed whether or not learning was actually run in the dialog.
        tablesChanged = true;
    }

    /**
     * method: transferTablesToClass<br>
     * purpose: transfers tables back to its class
     *
     * @return boolean , true if tables were transfered
     * @throws ExceptionGarveren
     */
    public boolean transferTablesToClass() throws ExceptionGarveren {
        // Returns the flag as it was and always clears it, so a second call returns false.
        boolean tabTr = tablesChanged;
        if (tablesChanged) {
            root.transferTableToClass();
            project.getNetworkPanel().redisplayTables();
        }
        tablesChanged = false;
        return tabTr;
    }

    /**
     * method: updateColors<br>
     * purpose: updating the colors of the tree due to the user updating
     * the preferences. (See preferencespane)
     */
    public void updateColors() {
        this.root.updateColors();
        this.tree.repaint();
    }

    /**
     * method: updateBeliefPrecision<br>
     * purpose: updating the belief precision of the tree and the monitors
     * due to the user updating the preferences. (See preferencespane)
     */
    public void updateBeliefPrecision() {
        this.root.updateBeliefPrecision();
        ((GarverenProjectFrame) this.garveren.desktop.getSelectedFrame()).getNetworkPanel().updateMonitors(false);
        this.tree.repaint();
    }

    /**
     * method: getDomainNodeFor<br>
     * purpose: finds the node in the domain with the same name as
     * the node parameter passed.
     *
     * @param n API node used to find the corresponding domain node
     * @return the domain node
     */
    public COM.garveren.HAPI.Node getDomainNodeFor(COM.garveren.HAPI.Node n) {
        return this.root.getDomainNodeFor(n);
    }

    /**
     * method: getSelectedNode<br>
     * purpose: finds the selected domain node from the belief bar selected node
     */

    public COM.garveren.HAPI.Node getSelectedNode() {
        // State items resolve to their owner's node and component items to their instance node.
        // Any other selection, or none, yields null.
        BeliefBarNode selNode = this.tree.getSelected();
        Node result = null;
        if (selNode instanceof BeliefBarDCNode ||
                selNode instanceof BeliefBarDDNode ||
                selNode instanceof BeliefBarCCNode)
            result = selNode.node;
        else if (selNode instanceof BeliefBarDC)
            result = ((BeliefBarDC) selNode).owner.node;
        else if (selNode instanceof BeliefBarDD)
            result = ((BeliefBarDD) selNode).owner.node;
        else if (selNode instanceof BeliefBarCC)
            result = ((BeliefBarCC) selNode).owner.node;
        else if (selNode instanceof BeliefBarCompNode)
            result = ((BeliefBarCompNode) selNode).instanceNode;


        return result;
    }


    public void setSelectedNode(Node node) {
        // The previous selection is cleared before the root marks the new one.
        this.tree.selected = null;
        this.root.setSelectedNode(node, this.tree);
    }

    public void propagateIfNecessary() {
        this.tree.propagateIfNecessary();
        this.project.getNetworkPanel().updateButtonAndMenuStates();
    }

    public void writePropagationMessage(Domain.Equilibrium type, Domain.EvidenceMode mode) throws ExceptionGarveren {
        String s;
        double value = this.root.domain.getNormalizationConstant();
        // Magnitudes below 0.0001 use the alternate form with 4 digits, and others 6 digits in the
        // normal form.
        if (Math.abs(value) < 0.0001)
            s = GarverenGUIUtils.printDouble(value, 4, true);
        else
            s = GarverenGUIUtils.printDouble(value, 6, false);
        if (type == Domain.H_EQUILIBRIUM_SUM) {
            if (mode == Domain.H_EVIDENCE_MODE_NORMAL)
                Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_normal") + s);
            else
                Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_fast") + s);

        } else {
            // Max propagation messages also tell whether evidence was part of the propagation.
            boolean evid = this.root.domain.evidenceIsPropagated();
            if (mode == Domain.H_EVIDENCE_MODE_NORMAL)
                Garveren.mainFrame.statusBar.write((evid ? GarverenGUIConstants.get("PROPAGATION_max_normal") :
                        GarverenGUIConstants.get("PROPAGATION_max_normal_no_evidence")) + s);
            else
                Garveren.mainFrame.statusBar.write((evid ? GarverenGUIConstants.get("PROPAGATION_max_fast") :
                        GarverenGUIConstants.get("PROPAGATION_max_fast_no_evidence")) + s);

        }

    }


    /**
     * methos: propagate<br>
     * purpose: Exception safe call to the 'Domain' which includes all updating
     * of tables, colors, graphs and tree.
     *
     * @param type Domain.Equilibrium
     * @param mode Domain.EvidenceMode
     * @throws ExceptionGarveren
     */
    public void propagate(Domain.Equilibrium type, Domain.EvidenceMode mode) throws ExceptionGarveren {
        this.root.domain.resetInferenceEngine();
        // When a junction forest is shown, each junction tree is propagated from the clique stored
        // in rootCliques, not from the domain as a whole.
        if (this.project.getJunctionForest() != null) {
            for (JunctionTree jt : this.root.domain.getJunctionTrees())
                rootCliques.get(jt).propagate(type, mode);
        } else
            this.root.domain.propagate(type, mode);
        // Update graphs. When auto updated the table is updated by update
        String upd = this.root.homeClass.getAttribute("HR_Monitor_AutoUpdGraph");
        boolean auto = upd != null && upd.equals("1");
        this.update(!auto);
        // PMIPropagation guards against re-entry: propagating the CDVTLinks may call propagate
        // again, and the nested call then skips this block. root.update afterwards refreshes the
        // tree with the linked results.
        if (!PMIPropagation) {
            PMIPropagation = true;
            try {
                GarverenGUIUtils.propagateAllCDVTLinks(this.project);
            } finally {
                PMIPropagation = false;
            }
            this.root.update();
        }
        // Clears the cached beliefs so the next getAllProbabilities reads the new propagation.
        allProbabilities = null;
        this.project.getNetworkPanel().updateButtonAndMenuStates();
        this.writePropagationMessage(type, mode);
        tree.paintInconcistent = false;
    }

    /**
     * method: RETRACTSELECTEDNODE<br>
     * purpose: retracting evidence from the node.
     * gets the selected node and retracts the findings using the node's
     * retractFindings() method.
     *
     * @return the domain Node
     */
    public COM.garveren.HAPI.Node retractSelectedNode() {
        COM.garveren.HAPI.Node node = this.getSelectedNode();
        try {
            if (node instanceof DiscreteNode)
                ((DiscreteNode) node).retractFindings();
            else if (node instanceof ContinuousChanceNode) {
                ((ContinuousChanceNode) node).retractFindings();
                // Retracting a continuous node also retracts findings on the interval child of
                // every CDVTLink whose parent is this node.
                java.util.LinkedList links = this.project.getNetworkPanel().linkList;
                for (Iterator i = links.iterator(); i.hasNext();) {
                    Object link = i.next();
                    if (link instanceof CDVTLink && this.getDomainNodeFor(((CDVTLink) link).parent.getAPINode()) == node) {
                        ((IntervalDCNode) this.getDomainNodeFor(((CDVTLink) link).child.getAPINode())).retractFindings();
                        this.repaint();
                        ((GarverenProjectFrame) this.project.guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();
                    }
                }
            }
            this.propagateIfNecessary();
            this.fireEvidenceRetracted(node);
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        // The node is returned even when retraction failed. It is null when nothing suitable is
        // selected.
        return node;
    }

    LinkedList<BeliefBarTree.Evidence> allEvidence = null;
    boolean doPropagation = false;

    public void storeSettings() throws ExceptionGarveren {
        allEvidence = new LinkedList<BeliefBarTree.Evidence>();
        allEvidence = tree.storeEvidence();
        // doPropagation is true when nothing was pending, meaning the domain was fully propagated
        // or had no evidence. Only in that case is propagation restored after recompiling.
        doPropagation = !root.domain.evidenceToPropagate();
    }

    /**
     * method: RECOMPILEDOMAIN<br>
     * purpose: <br>
     * (1) uncompiles the domain if requested
     * (2) recompiles compiles down run engine with new tables
     * (3) reentERING of all the evidence (findings that was entered after compile and before uncompile calls)
     * (4) unhilites changes in the network
     *
     * @throws ExceptionGarveren
     */
    public void recompileDomain(boolean dispose) throws ExceptionGarveren, CompilationAbortedException {
        // Evidence can be captured only from a compiled domain.
        if (root.domain.isCompiled())
            storeSettings();
        if (dispose)
            this.root.domain.uncompile();
        try {
            this.updateDomain(this.project.getNetworkPanel());
        } catch (ExceptionGarveren ex) {
            // Reestablishing the compiled state if the domain can't be compiled.
            if (dispose)
                root.domain.compile();
            throw ex;
        }

        // recollect these, recompile in updateDomain may return another JT!
        rootCliques.clear();
        for (JunctionTree jt : root.domain.getJunctionTrees())
            rootCliques.put(jt, jt.getRoot());
        allProbabilities = null;
        priors = getAllProbabilities();

        // restore settings in belief bar tree and propagate
        this.tree.restoreEvidence(allEvidence);
        // Propagation is also skipped when the new tables themselves still need propagating.
        if (doPropagation)
            doPropagation = !root.domain.tablesToPropagate();
        if (doPropagation && root.domain.evidenceToPropagate()) {
            this.root.domain.resetInferenceEngine();
            this.root.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            allProbabilities = null;
        }

        this.project.getNetworkPanel().containsUncompiledChanges(false);

        // Make sure that the tree is showing the updated values.
        try {
            this.root.update();
            this.repaint();
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }

        Iterator i = this.project.getNetworkPanel().linkList.iterator();
        for (Link l; i.hasNext();)
            if ((l = (Link) i.next()) instanceof CDVTLink) {
                propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                break;
            }
    }

    /**
     * method : Recompiles the domain and writes the clique sizes
     */
    public void recreateDomain() throws ExceptionGarveren, CompilationAbortedException {
        recompileDomain(false);
        GarverenGUIUtils.writeCliqueSize(root.domain);
    }

    /**
     * method: update<br>
     * purpose: update the monitors.
     * uses update(boolean) with false.
     *
     * @throws ExceptionGarveren
     */
    public void update() throws ExceptionGarveren {
        this.update(false);
    }

    /**
     * method: update<br>
     * purpose: update the monitors when auto update is on, including the boolean parameter.
     * Calls each nodes update() method - that calls the setValue()
     * (in the Belief Bars) that updates the panes for all monitors.
     * Auto update also needs a repaint of the Networkpanel (to update
     * graphs). Setting auto to true and regularily inversed auto update
     * always repaints the networkpanel when updating graphs.
     * Update graph on the otherhand uses the variable graphToUpdate
     * to make sure that not all graphs are updated on any time event
     * during propagation.
     * eg. on examination of network
     *
     * @param auto boolean //true if auto update
     * @throws ExceptionGarveren
     */
    public void update(boolean auto) throws ExceptionGarveren {
        this.root.update();
        ((GarverenProjectFrame) this.garveren.desktop.getSelectedFrame()).getNetworkPanel().updateMonitors(auto);
        // Graphs are flagged for updating only on an auto update.
        if (auto)
            this.project.getNetworkPanel().graphsToUpdate(true);
        if (project.getJunctionForest() != null)
            project.getJunctionForest().update();
        this.repaint();
    }

    protected boolean isCompressed() throws ExceptionGarveren {
        return this.root.domain.isCompressed();
    }

    public boolean evidenceIsEntered() throws ExceptionGarveren {
        // Counts evidence that is still pending as well as evidence already propagated.
        return this.root.domain.evidenceToPropagate() || this.root.domain.evidenceIsPropagated();
    }

    // expand or collapse the tree - sets flag for expansion, then scrolls to... to make visible
    public void collapseTree() {
        this.tree.collapse();
        this.project.getNetworkPanel().deselectAllNodes(true);

    }

    public void expandTree() {
        this.tree.expand();
        this.project.getNetworkPanel().selectAllNodes(false);
    }

    public void expandNode(COM.garveren.HAPI.Node n) {
        this.expandNode(n, true);
    }

    public void expandNode(COM.garveren.HAPI.Node n, boolean ignoreExpansion) {
        this.tree.scrollToVisible = false;
        this.tree.ignoreExpansion = ignoreExpansion;
        try {
            String title = GarverenGUIUtils.getNodeTitle(n);
            // Tree paths are looked up by node title. Any failure, such as a title that is not in
            // the map, is reported and the flags are still reset.
            TreePath path = (TreePath) this.tree.treePaths.get(title);
            if (this.tree.isCollapsed(path))
                this.tree.expandPath(path);
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        // Restores the flags so later user expansions are not ignored.
        this.tree.ignoreExpansion = false;
        this.tree.scrollToVisible = false;
    }

    public void collapseNode(COM.garveren.HAPI.Node n) {
        this.tree.scrollToVisible = false;
        this.tree.ignoreExpansion = true;
        try {
            String title = GarverenGUIUtils.getNodeTitle(n);
            TreePath path = (TreePath) this.tree.treePaths.get(title);
            if (this.tree.isExpanded(path))
                this.tree.collapsePath(path);
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        this.tree.ignoreExpansion = false;
        this.tree.scrollToVisible = false;
    }

    public Domain getDomain() {
        return this.root.domain;
    }

    public void setRootName(String str) {
        this.root.name = str;
    }

    protected boolean PMIPropagation = false;
    private double[] allProbabilities = null;

    /**
     * Check if two nodes are separated in the domain in which the nodes
     * exist.
     *
     * @throws ExceptionGarveren if either node refers to a non-extant domain.
     */
    protected boolean isSeparated(Node u, Node v) throws ExceptionGarveren {
        // Nodes are first mapped to this domain's nodes of the same name.
        return getDomain().areNodesSeparated(getDomainNodeFor(u), getDomainNodeFor(v));
    }

    /**
     * Check if two nodes are separated in the domain in which the nodes
     * exist conditionally on some other node set s.
     *
     * @throws ExceptionGarveren if either node refers to a non-extant domain or some
     *                        node with which it is compared belongs to another domain.
     */
    protected boolean isSeparated(Node u, Node v, NodeList s) throws ExceptionGarveren {
        return getDomain().areNodesSeparated(getDomainNodeFor(u), getDomainNodeFor(v), s);
    }

    protected boolean hasEvidence(Node v) throws ExceptionGarveren {
        return getDomainNodeFor(v).evidenceIsEntered();
    }

    protected boolean hasLikelihood(Node v) throws ExceptionGarveren {
        return getDomainNodeFor(v).likelihoodIsEntered();
    }

    /**
     * The result is cached in allProbabilities and reused until propagate sets the cache to null.
     * The first call, from the constructor, also supplies priors.
     */
    private double[] getAllProbabilities() throws ExceptionGarveren {
        if (allProbabilities != null)
            return allProbabilities;

        int count = 0;
        NodeList nodes = getDomain().getNodes();
        for (Node n : nodes)
            if (n instanceof DiscreteChanceNode)
                count += ((DiscreteNode) n).getNumberOfStates();

        // The first pass only counts states, and the second fills them in. For example, nodes A (2
        // states), B (continuous) and C (3 states) give length 5, with A at 0..1 and C at 2..4.
        double[] values = new double[count];
        count = 0;
        for (Node n : nodes)
            if (n instanceof DiscreteChanceNode) {
                int states = ((DiscreteChanceNode) n).getNumberOfStates();
                for (int i = 0; i < states; i++)
                    values[count++] = ((DiscreteChanceNode) n).getBelief(i);
            }
        allProbabilities = values;
        return values;
    }

    double priors[];  //Priors probabilities for all nodes

    /**
     * Computes, for each state of the discrete chance nodes without
     * entered evidence, the log ratio between its current belief and its
     * prior belief. All states whose ratio is larger than the provided
     * threshold are returned.
     *
     * @return a linked list of all conflict resolutions hypotheses.
     */
    public LinkedList<ConflictResolutionHypothesis> getConflictResolutions(double threshold) throws ExceptionGarveren {
        double[] current = getAllProbabilities();
        NodeList allNodes = getDomain().getNodes();
        Iterator iterator = allNodes.listIterator();
        Node n = (Node) iterator.next();
        int state = 0;

        LinkedList<ConflictResolutionHypothesis> result = new LinkedList();

        // Walks priors in the same layout as getAllProbabilities: discrete chance nodes in
        // getNodes order, each node's states consecutive. The pairing of index i with (n, state)
        // holds only if the node list and state counts are unchanged since priors was taken at
        // construction.
        for (int i = 0; i < priors.length; i++) {
            // Skips nodes that are not discrete chance nodes, because they contribute no entries
            // to the arrays.
            while (!(n instanceof DiscreteChanceNode) && iterator.hasNext())
                n = (Node) iterator.next();
            // A zero on either side is skipped, so Math.log never sees zero or a division by zero.
            if (priors[i] != 0 && current[i] != 0) {
                if (!n.evidenceIsEntered()) {
                    // Natural log of current over prior. For example, a prior of 0.2 and a current
                    // belief of 0.6 give ln 3, about 1.10. Until a propagation clears the cache,
                    // current is the very array held in priors, so every ratio is 0.
                    double conflict = Math.log(current[i] / priors[i]);
                    if (conflict > threshold)
                        result.add(new ConflictResolutionHypothesis(this, (DiscreteChanceNode) n, state, conflict, threshold));
                }
            }

            state++;
            // The index guard stops the iterator from being advanced after the last state of the
            // last discrete node.
            if (state >= ((DiscreteNode) n).getNumberOfStates() && i < priors.length - 1) {
                state = 0;
                n = (Node) iterator.next();
            }

        }

        return result;
    }

    HashMap<JunctionTree, Clique> rootCliques;

    /**
     * The next propagation of this junction tree starts from c.
     */
    public void setRootClique(JunctionTree tree, Clique c) throws ExceptionGarveren {
        rootCliques.put(tree, c);
        propagateIfNecessary();
    }

    public void showPrivateForSelected(boolean k) throws ExceptionGarveren {
        tree.showPrivateForSelected(k);
    }

    public boolean showPrivateForSelected() throws ExceptionGarveren {
        return tree.showPrivateForSelected();
    }


    public GarverenProjectFrame getProjectFrame() {
        return project;
    }


    /** EVIDENCE LISTENERS **/

    LinkedList<EvidenceListener> evidenceListeners = null;
    /**
     * The listener list is created on first use, so firing with no listeners does nothing.
     */
    public void addEvidenceListener(EvidenceListener m) {
        if (evidenceListeners == null)
            evidenceListeners = new LinkedList<EvidenceListener>();
        evidenceListeners.add(m);
    }

    public void removeEvidenceListener(EvidenceListener m) {
        if (evidenceListeners != null)
            evidenceListeners.remove(m);
    }

    protected void fireEvidenceEntered(Node n) {
        if (evidenceListeners != null)
            for (EvidenceListener m : evidenceListeners)
                m.evidenceEntered(n);
    }

    protected void fireEvidenceRetracted(Node n) {
        if (evidenceListeners != null)
            for (EvidenceListener m : evidenceListeners)
                m.evidenceRetracted(n);
    }

    protected static interface EvidenceListener {
        public void evidenceEntered(Node n);
        public void evidenceRetracted(Node n);
    }





}
