/*
 * Builds and maintains one node of a Swing tree of belief bars, turning the nodes of a Domain into
 * a hierarchy of grouping and bar nodes. buildBeliefBars gathers the domain nodes into a tree of
 * BeliefBarEntry objects keyed by each node's source path, adding bound inputs of nested instances
 * through buildBoundInputEntries. When the class has temporal clones, it builds that tree once per
 * time slice and culls the nodes of other slices. It then sorts the entries and
 * createBeliefBarNodes turns each one into a typed child node. Along the way every domain node is
 * registered with the root through addDomainNodeMapping, and methods such as update,
 * transferTableToClass and setSelectedNode pass each call down to all children.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Base tree node for the belief bar view; it only forwards calls to its children, and subclasses
 * supply the bars and painting.
 */
public class BeliefBarNode extends DefaultMutableTreeNode {

    String name;
    BeliefBarNodePainter painter;
    Color color;
    Color groupColor;
    BeliefBarNode owner;
    Domain domain;
    Preferences preferences;
    boolean expanded;

    public BeliefBarNodePainter getPainter() {
        return painter;
    }

    /**
     * Both width methods delegate to the painter, so the painter must be set before layout asks
     * for a width.
     */
    public int getWidth() {
        return painter.getWidth();
    }

    public int getWidth(Graphics g) {
        return painter.getWidth(g);
    }

    /**
     * Setter for the expanded flag despite its name; this class only stores the value and never
     * acts on it.
     */
    public void isExpanded(boolean exp) {
        expanded = exp;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Passes the update to each child in turn, so every child must be a BeliefBarNode or the cast
     * throws ClassCastException.
     */
    public void update() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            BeliefBarNode node = (BeliefBarNode) getChildAt(i);
            node.update();
        }
    }

    public COM.garveren.HAPI.Node getNode() {
        return node;
    }

    Node guiNode;

    /**
     * node is what getNode returns, while showPrivate and isPrivate read originalNode; neither is
     * assigned in this class.
     */
    COM.garveren.HAPI.Node node;
    COM.garveren.HAPI.Node originalNode;


    public COM.garveren.HAPI.Node getOriginalNode() {
        return originalNode;
    }


    public String getName() throws ExceptionGarveren {
        return name;
    }

    public void transferTableToClass() {
        int descount = getChildCount();
        for (int i = 0; i < descount; i++) {
            BeliefBarNode n = (BeliefBarNode) getChildAt(i);
            n.transferTableToClass();
        }
    }

    /**
     * Bar kinds used as indexes into preferences.barColors; this class reads only BELIEF_BAR.
     */
    static final int BELIEF_BAR = 0;
    static final int FINDING_BAR = 1;
    static final int INCONSISTENT_BAR = 2;
    static final int LIKELIHOOD_BAR = 3;
    static final int LOCKED_EVIDENCE_BAR = 4;
    static final int UTILITY_BAR = 5;
    static final int FUNCTION_BAR = 6;

    public void updateColors() {
        color = preferences.barColors.get(BELIEF_BAR);
    }

    public void setSelectedNode(COM.garveren.HAPI.Node node, BeliefBarTree tree) {
        BeliefBarNode n;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            n = (BeliefBarNode) getChildAt(i);
            n.setSelectedNode(node, tree);
        }
    }

    /**
     * Holds the cached result of showPrivate(): 3 means not read yet, 1 means true and 2 means
     * false.
     */
    private int cachedShowPrivate = 3;

    public void showPrivate(boolean p) throws ExceptionGarveren {
        // Writes the attribute and then resets the cache, so the next read sees the new value;
        // only this setter clears the cache.
        getOriginalNode().setAttribute(HR.HR_Node_showPrivate(), p ? "1" : "0");
        cachedShowPrivate = 3;
    }

    public boolean showPrivate() throws ExceptionGarveren {
        if (cachedShowPrivate == 3) {
            String attr = getOriginalNode().getAttribute(HR.HR_Node_showPrivate());
            // A missing, blank or "1" attribute shows private nodes, so " 1 " and "" both give
            // true while "0" or "no" give false.
            if (attr == null || attr.trim().length() == 0 || attr.trim().equals("1")) {
                cachedShowPrivate = 1;
                return true;
            } else {
                cachedShowPrivate = 2;
                return false;
            }
        }
        return cachedShowPrivate == 1;
    }

    /**
     * A node counts as private when it is neither an input nor an output of its home class; with
     * no original node, it is not private.
     */
    public boolean isPrivate() throws ExceptionGarveren {
        COM.garveren.HAPI.Node node = getOriginalNode();
        if (node == null) {
            return false;
        } else {
            COM.garveren.HAPI.Class klass = node.getHomeClass();
            return !klass.getOutputs().contains(node) && !klass.getInputs().contains(node);
        }
    }


    /**
     * Adds to coll the tree path of every node whose first child is a leaf, searching down through
     * nodes whose children have children.
     */
    protected void getAllPaths(BeliefBarTree tree, Collection<TreePath> coll) {
        TreePath path;
        try {
            if (children == null) {
                return;
            } else {
                // Only the first child is checked, so all children are assumed to sit at the same
                // depth.
                BeliefBarNode n = (BeliefBarNode) children.get(0);
                if (n.children == null) {
                    path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(this));
                    coll.add(path);
                } else {
                    ListIterator it = children.listIterator();
                    while (it.hasNext()) {
                        ((BeliefBarNode) it.next()).getAllPaths(tree, coll);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported through GarverenGUIError, and the paths gathered so far stay
            // in coll.
            new GarverenGUIError(e);
        }
    }

    /**
     * Builds a root entry holding every domain node, nested by the node's source path when a class
     * is given and flat when it is not.
     */
    private BeliefBarEntry buildBeliefBarEntries(BeliefBarRootNode root, Domain domain, COM.garveren.HAPI.Class klass, NodeList iparents) throws ExceptionGarveren, OutOfMemoryError {
        BeliefBarEntry bbentry = new BeliefBarEntry(true);
        NodeList list = domain.getNodes();
        NodeList rlist;
        int pos = 0;
        if (klass != null) {
            COM.garveren.HAPI.Node node;
            NodeList ilist;
            ListIterator ll;
            COM.garveren.HAPI.Node nn;
            if (iparents != null) {
                rlist = new NodeList();
                NodeList slist;
                boolean add;
                ListIterator it = list.listIterator();
                // Keeps only nodes whose source path starts with iparents and is longer: with
                // iparents [I1], a source of [I1, I2, X] is kept, while [I1] alone and [I2, X] are
                // dropped.
                while (it.hasNext()) {
                    node = (COM.garveren.HAPI.Node) it.next();
                    slist = node.getSource();
                    ll = slist.listIterator();
                    pos = 0;
                    add = false;
                    loop:
                    while (ll.hasNext()) {
                        if (pos == iparents.size()) {
                            add = true;
                            break loop;
                        }
                        nn = (COM.garveren.HAPI.Node) ll.next();
                        if (nn != iparents.get(pos)) {
                            break loop;
                        }
                        pos++;
                    }
                    if (add) {
                        rlist.add(node);
                    }
                }
                list = rlist;
                // Every kept path shares the iparents prefix, so that many leading elements are
                // stripped below; with no iparents, pos stays 0 and nothing is stripped.
                pos = iparents.size();
            }
            ListIterator it = list.listIterator();
            while (it.hasNext()) {
                node = (COM.garveren.HAPI.Node) it.next();
                // Stores the node's full source path as user data before the copy below is
                // shortened.
                node.setUserData(node.getSource());
                ilist = node.getSource();
                for (int i = 0; i < pos; i++) {
                    ilist.remove(0);
                }
                // The mapping is registered with the stripped path before any element is replaced
                // by its temporal master.
                root.addDomainNodeMapping(ilist, node);
                ll = ilist.listIterator();
                while (ll.hasNext()) {
                    nn = (COM.garveren.HAPI.Node) ll.next();
                    // Replaces each path element by its temporal master when it has one, so clones
                    // from different slices match by identity in add and share one grouping entry.
                    if ((nn = nn.getTemporalMaster()) != null) {
                        ll.set(nn);
                    }
                }
                bbentry.add(ilist, node);
            }
            // Also adds entries for the bound inputs of all nested instances, starting from an
            // empty instance path.
            buildBoundInputEntries(root, bbentry, klass, new NodeList(), iparents != null ? iparents : new NodeList());
        } else {
            // rlist is reused as a one-element list, so each node is mapped under a path holding
            // only itself and then removed again.
            rlist = new NodeList();
            ListIterator it = list.listIterator();
            while (it.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) it.next();
                rlist.add(node);
                root.addDomainNodeMapping(rlist, node);
                rlist.remove(node);
                bbentry.add(null, node);
            }
        }
        bbentry.sort();
        return bbentry;
    }

    /**
     * Fills this node with children for the domain, either once or with one time slice group per
     * slice.
     */
    protected void buildBeliefBars(BeliefBarRootNode root, Domain domain, COM.garveren.HAPI.Class klass, NodeList iparents) throws ExceptionGarveren, OutOfMemoryError {
        BeliefBarEntry entry = null;
        if (GarverenGUIUtils.hasTemporalClones(klass)) {
            entry = new BeliefBarEntry(true);
            // The slice count comes from a class attribute and defaults to 5, and the loop runs
            // from 0 to n inclusive, so the default gives six slice groups.
            int n = GarverenGUIUtils.getAttributeInt(klass, HR.HR_DBN_Num_Slices(), 5);
            for (int i = 0; i <= n; i++) {
                // The entry tree is rebuilt for every slice because the cull below removes entries
                // from the tree it is given.
                BeliefBarEntry bbentry = buildBeliefBarEntries(root, domain, klass, iparents);
                cullAllButNeededSlice(bbentry, i, 0);
                bbentry.convertRootToTimeslice(i);
                entry.add(bbentry);
            }
            entry.sort();
        } else {
            entry = buildBeliefBarEntries(root, domain, klass, iparents);
        }
        ListIterator it = entry.entries.listIterator();
        while (it.hasNext()) {
            createBeliefBarNodes((BeliefBarEntry) it.next());
        }
    }

    // Removes all entries that do not belong to the given time slice
    private void cullAllButNeededSlice(BeliefBarEntry entry, int slice, int depth) throws ExceptionGarveren {
        // Works depth-first and removes entries through the iterator, so the tree is pruned in
        // place.
        ListIterator it = entry.entries.listIterator();
        BeliefBarEntry bbe;
        boolean input, boundInput, delete;
        int sl;
        while (it.hasNext()) {
            delete = true;
            bbe = (BeliefBarEntry) it.next();
            if (bbe.domainNode != null) {
                sl = GarverenGUIUtils.getDBNNodeSliceNumber(bbe.domainNode);
                input = bbe.node.getHomeClass() == null ? false : bbe.node.getHomeClass().getInputs().contains(bbe.node);
                boundInput = bbe.boundInput == null ? false : bbe.boundInput.getTemporalMaster() != null;
                // A leaf stays in its own slice unless it is a class input bound to a temporal
                // node, which is shown one slice later: such a leaf with slice number 2 is kept
                // only in slice 3.
                delete = !(((boundInput && input) && (sl + 1 == slice))
                        || (!boundInput && input && sl == slice)
                        || (!input && sl == slice));
            } else if ((slice != 0 && depth == 0) || depth > 0) {
                delete = false;
            }
            if (!delete) {
                // Kept entries are culled recursively with a deeper depth, so nested grouping
                // entries survive and only their leaves are filtered.
                cullAllButNeededSlice(bbe, slice, depth + 1);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Walks the instance nodes of klass recursively, with tmplist holding the current path of
     * instances, and adds an entry for each bound input of each instance.
     */
    private void buildBoundInputEntries(BeliefBarRootNode root, BeliefBarEntry entry, COM.garveren.HAPI.Class klass, NodeList tmplist, NodeList iparents) throws ExceptionGarveren {
        COM.garveren.HAPI.Node node;
        COM.garveren.HAPI.Node input, inputdef, master, hnode;
        NodeList ilist, list, hlist;
        ilist = klass.getNodes();
        ListIterator it = ilist.listIterator();
        ListIterator ll;
        while (it.hasNext()) {
            node = (COM.garveren.HAPI.Node) it.next();
            if (node instanceof COM.garveren.HAPI.InstanceNode) {
                // The instance is pushed onto the path here and popped after its subtree is done,
                // so tmplist is the same before and after each loop turn.
                tmplist.add((COM.garveren.HAPI.InstanceNode) node);
                list = ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass().getInputs();
                ListIterator itt = list.listIterator();
                while (itt.hasNext()) {
                    inputdef = (COM.garveren.HAPI.Node) itt.next();
                    input = ((COM.garveren.HAPI.InstanceNode) node).getInput(inputdef);
                    if (input != null) {
                        // The path to the bound node starts at the enclosing instance, so the
                        // current instance is removed first.
                        NodeList plist = (NodeList) tmplist.clone();
                        plist.remove(plist.size() - 1);
                        boolean leave;
                        // Follows the master chain to its end, recording the instance of each
                        // step, so plist leads through the instances to the final master node.
                        while ((master = input.getMaster()) != null) {
                            plist.add(input.getInstance());
                            input = master;
                        }
                        plist.add(input);
                        hnode = root.getDomainNodeFor2(plist);
                        // The input definition is added to the path for a while, so the entry path
                        // ends with the input as seen inside the instance.
                        tmplist.add(inputdef);
                        hlist = (NodeList) tmplist.clone();
                        leave = false;
                        // Strips the iparents prefix from the entry path; if they differ, the
                        // input lies outside the shown subtree and is skipped.
                        ll = iparents.listIterator();
                        while (ll.hasNext()) {
                            if (hlist.get(0) != ll.next()) {
                                leave = true;
                                break;
                            }
                            hlist.remove(0);
                        }
                        if (!leave) {
                            if (GarverenGUIUtils.isDBNNode(hnode)) {
                                // A time-sliced bound node gets one entry per slice from 0 to n,
                                // each mapped to that slice's copy of the node.
                                int n = GarverenGUIUtils.getDBNNumberOfSlices(hnode.getHomeDomain());

                                for (int i = 0; i <= n; i++) {
                                    COM.garveren.HAPI.Node tnode = GarverenGUIUtils.getThisDBNNodeInSlice(hnode, i);
                                    if (tnode != null) {
                                        root.addDomainNodeMapping(tmplist, tnode);
                                        // The path is cloned because building an entry removes
                                        // elements from the list it is given.
                                        BeliefBarEntry tmpentry = entry.add((NodeList) hlist.clone(), tnode);
                                        // Only inputs whose final master has a temporal master are
                                        // marked, and the cull then places them one slice later.
                                        if (input.getTemporalMaster() != null) {
                                            tmpentry.boundInput = input;
                                        }
                                    }
                                }
                            } else {
                                root.addDomainNodeMapping(tmplist, hnode);
                                entry.add((NodeList) hlist.clone(), hnode);
                            }
                        }
                        // Removes the input definition again, leaving only the instance path in
                        // tmplist.
                        tmplist.remove(inputdef);
                    }
                }
                buildBoundInputEntries(root, entry, ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass(), tmplist, iparents);
                tmplist.remove(node);
            }
        }
    }

    /**
     * Turns one entry into a child of this node, choosing the node type from the entry and
     * recursing into the new node for grouping entries.
     */
    void createBeliefBarNodes(BeliefBarEntry entry) throws ExceptionGarveren {
        BeliefBarNode beliefbarnode = this;
        BeliefBarTimeSliceNode slicenode;
        BeliefBarCompNode compnode;
        // Time slice entries are checked first, because their node field is not set.
        if (entry.timeSlice >= 0) {
            slicenode = new BeliefBarTimeSliceNode(entry.timeSlice, domain, preferences);
            beliefbarnode.add(slicenode);
            ListIterator it = entry.entries.listIterator();
            while (it.hasNext()) {
                slicenode.createBeliefBarNodes((BeliefBarEntry) it.next());
            }
        } else if (entry.node instanceof COM.garveren.HAPI.InstanceNode) {
            // Instance nodes become compound grouping nodes whose own children come from the
            // nested entries.
            compnode = new BeliefBarCompNode((COM.garveren.HAPI.InstanceNode) entry.node, GarverenGUIUtils.getNodeTitle(entry.node), domain, preferences, null);
            beliefbarnode.add(compnode);
            ListIterator it = entry.entries.listIterator();
            while (it.hasNext()) {
                compnode.createBeliefBarNodes((BeliefBarEntry) it.next());
            }
        } else if (entry.node instanceof COM.garveren.HAPI.DiscreteNode) {
            // Bar nodes get both the domain node and the class node, which differ when the path
            // was rewritten to temporal masters; any node type not listed adds no child.
            beliefbarnode.add(new BeliefBarDNode((COM.garveren.HAPI.DiscreteNode) entry.domainNode, (COM.garveren.HAPI.DiscreteNode) entry.node, GarverenGUIUtils.getNodeTitle(entry.node), preferences));
        } else if (entry.node instanceof COM.garveren.HAPI.UtilityNode) {
            beliefbarnode.add(new BeliefBarUtilityNode((COM.garveren.HAPI.UtilityNode) entry.domainNode, (COM.garveren.HAPI.UtilityNode) entry.node, GarverenGUIUtils.getNodeTitle(entry.node), preferences));
        } else if (entry.node instanceof COM.garveren.HAPI.FunctionNode) {
            beliefbarnode.add(new BeliefBarFunctionNode((COM.garveren.HAPI.FunctionNode) entry.domainNode, (COM.garveren.HAPI.FunctionNode) entry.node, GarverenGUIUtils.getNodeTitle(entry.node), preferences));
        } else if (entry.node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            beliefbarnode.add(new BeliefBarCCNode((COM.garveren.HAPI.ContinuousChanceNode) entry.domainNode, (COM.garveren.HAPI.ContinuousChanceNode) entry.node, GarverenGUIUtils.getNodeTitle(entry.node), preferences));
        }
    }

    /**
     * By default, nodes report no evidence and no likelihood; both methods return false.
     */
    protected boolean containsEvidence() throws ExceptionGarveren {
        return false;
    }

    protected boolean containsLikelihood() throws ExceptionGarveren {
        return false;
    }

    /**
     * Shows the node's name through the localized str_name___ARG0 pattern.
     */
    public String toString() {
        return GarverenGUIConstants.get("str_name___ARG0", new String[]{name});
    }

    /**
     * Intermediate tree used while building: each entry is a grouping node on a source path, a
     * time slice group or a leaf holding a domain node.
     */
    private class BeliefBarEntry implements Comparable<BeliefBarEntry> {

        public BeliefBarEntry(boolean isRoot) {
            entries = new LinkedList<BeliefBarEntry>();
            this.isRoot = isRoot;
        }

        private BeliefBarEntry() {
            this(false);
        }

        /**
         * Consumes the list: its first element becomes this entry's node and the rest nest below
         * it, so the caller's list is shortened; a null list makes a flat leaf for the domain
         * node.
         */
        private BeliefBarEntry(NodeList list, COM.garveren.HAPI.Node domainNode) throws ExceptionGarveren {
            entries = new LinkedList<BeliefBarEntry>();
            if (list != null) {
                node = list.get(0);
                list.remove(0);
                if (list.size() > 0) {
                    add(list, domainNode);
                } else {
                    this.domainNode = domainNode;
                }

            } else {
                node = domainNode;
                this.domainNode = domainNode;
            }
        }

        LinkedList<BeliefBarEntry> entries;
        COM.garveren.HAPI.Node node, domainNode;
        COM.garveren.HAPI.Node boundInput = null;
        /**
         * -1 marks an entry that is not a time slice group.
         */
        int timeSlice = -1;
        /**
         * Reusable probe entry, so lookups in add do not allocate each time.
         */
        BeliefBarEntry comparer;
        boolean isRoot = false;

        public void convertRootToTimeslice(int slice) {
            isRoot = false;
            this.timeSlice = slice;
        }

        /**
         * Merges paths that share a prefix: adding [A, B, X] to an empty entry builds the chain A,
         * B, X, and adding [A, C] afterwards finds A and adds C under it; a one-element path
         * always adds a new leaf.
         */
        public BeliefBarEntry add(NodeList tocheck, COM.garveren.HAPI.Node domainNode) throws ExceptionGarveren {
            BeliefBarEntry entry;
            if (tocheck != null && tocheck.size() > 1) {
                if (comparer == null) comparer = new BeliefBarEntry();
                comparer.node = tocheck.get(0);
                // indexOf calls comparer.equals on each child, which matches by node identity.
                int n = entries.indexOf(comparer);
                if (n >= 0) {
                    tocheck.remove(0);
                    // Returns the entry created deeper in the tree, or the newly built top entry
                    // of the chain when no child matched.
                    return entries.get(n).add(tocheck, domainNode);
                }
            }
            entry = new BeliefBarEntry(tocheck, domainNode);
            entries.add(entry);
            return entry;
        }

        public void add(BeliefBarEntry entry) {
            entries.add(entry);
        }

        /**
         * Sorts the children with compareTo and then sorts each child's children, down through the
         * whole tree.
         */
        public void sort() {
            Collections.sort(entries);
            ListIterator it = entries.listIterator();
            while (it.hasNext()) {
                ((BeliefBarEntry) it.next()).sort();
            }
        }

        public String toString() {
            try {
                // Gives a debug view: the node name, or the root label, then each child indented
                // two spaces per level with its child count.
                String des = node == null ? GarverenGUIConstants.get("str_root") : node.getName() + "\n";
                if (timeSlice >= 0) {
                    des = "T" + timeSlice;
                }
                String tmp;
                BeliefBarEntry entry;
                Iterator<BeliefBarEntry> it = entries.iterator();
                while (it.hasNext()) {
                    entry = it.next();
                    tmp = entry.toString("  ");
                    des += tmp;
                }
                return des;
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            return GarverenGUIConstants.get("str_error");
        }

        public String toString(String prefix) {
            try {
                String des = prefix + node.getName() + "(" + entries.size() + ")\n";
                String tmp;
                BeliefBarEntry entry;
                Iterator<BeliefBarEntry> it = entries.iterator();
                while (it.hasNext()) {
                    entry = it.next();
                    tmp = entry.toString(prefix + "  ");
                    des += tmp;
                }
                return des;
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            return GarverenGUIConstants.get("str_error");
        }

        public int compareTo(BeliefBarEntry obj) {
            try {
                // Time slice groups sort by slice number and come before entries that are not
                // slices.
                if (timeSlice >= 0) {
                    if (obj.timeSlice < 0) return -1;
                    else return timeSlice - obj.timeSlice;
                }
                String sgroup = node.getAttribute(HR.HR_Grp());
                String sgroup2 = obj.node.getAttribute(HR.HR_Grp());
                if (sgroup == null) sgroup = "-1";
                if (sgroup2 == null) sgroup2 = "-1";
                // Groups are compared as numbers in reverse order, so "10" comes before "2" and
                // ungrouped nodes ("-1") come last; groups that are not numbers compare as strings.
                if (!sgroup.equals(sgroup2)) {
                    try {
                        return Integer.compare(Integer.parseInt(sgroup2.trim()), Integer.parseInt(sgroup.trim()));
                    } catch (NumberFormatException nfe) {
                        return sgroup2.compareTo(sgroup);
                    }
                }
                else {
                    // Within one group, entries sort by category and, when the category is the
                    // same, by node title.
                    if (node.getCategory() == obj.node.getCategory()) {
                        return GarverenGUIUtils.getNodeTitle(node).compareTo(GarverenGUIUtils.getNodeTitle(obj.node));
                    }
                    else return node.getCategory().compareTo(obj.node.getCategory());
                }
            } catch (Exception e) {
                // If reading an attribute or title fails, the error is reported and the two
                // entries compare as equal.
                new GarverenGUIError(e);
            }
            return 0;
        }

        /**
         * Equality is by node identity, so an entry also equals the node it holds; this is what
         * add relies on to find an existing child.
         */
        public boolean equals(Object obj) {
            if (obj instanceof BeliefBarEntry) {
                return node == ((BeliefBarEntry) obj).node;
            } else if (obj instanceof COM.garveren.HAPI.Node) {
                return node == ((COM.garveren.HAPI.Node) obj);
            } else return false;
        }
    }
}
