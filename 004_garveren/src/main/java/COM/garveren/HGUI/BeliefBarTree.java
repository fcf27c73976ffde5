/*
 * Shows a domain's nodes as a JTree of belief-bar rows built from a BeliefBarRootNode, each row
 * drawn by its node's own painter. The constructor adds a mouse listener and an expansion
 * listener. The mouse listener handles clicks for expansion, evidence entry and popup menus, and
 * drags that resize the bars. The expansion listener mirrors top-level expand and collapse as
 * selection in the network panel. Entering evidence calls propagateIfNecessary, which propagates
 * only when the home class asks for it and then refreshes the tree, monitors and menus.
 * storeEvidence and restoreEvidence save findings and expansion state by node name and reapply
 * them to nodes with matching names.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class BeliefBarTree extends JTree {
    
    GarverenGUIFrame garverenFrame;
    GarverenNetworkFrame garverenNetworkFrame;
    BeliefBarRootNode root;
    /**
     * Row last clicked, or the last top-level node expanded; treeCollapsed clears it when a
     * collapse hides it.
     */
    BeliefBarNode selected;     
    LinkedList<COM.garveren.HAPI.Node> selectedNodes = new LinkedList<COM.garveren.HAPI.Node>();
    BeliefBarPopupMenu popup;    
    int evidence;
    /**
     * Cached width of the widest row in pixels; 0 means not yet measured, and getPreferredSize
     * retries while it stays 0.
     */
    int treeWidth = 0;
    Domain domain;
    Preferences preferences;
    /**
     * Maps node titles and composite node names to their tree paths; filled by mapPaths.
     */
    Hashtable<String, TreePath> treePaths;
    /**
     * Collected once in the constructor and reused by expand.
     */
    Collection<TreePath> allTreePaths;
    /**
     * Set while expand runs, so that for each path the expansion listener skips scrolling and
     * network panel selection.
     */
    boolean ignoreExpansion = false;
    /**
     * When true, the expansion listener scrolls the expanded path into view instead of syncing the
     * network panel selection.
     */
    boolean scrollToVisible = false;
    boolean paintInconcistent = false;
    
    public BeliefBarTree(BeliefBarRootNode r, GarverenGUIFrame h, Preferences p, GarverenNetworkFrame f) {        
        super(new BeliefBarTreeModel(r));
	root = r;
	garverenFrame = h;
	preferences = p;
	// Set before getAllPaths, since the root is handed this tree to gather paths.
	root.theTree = this;
	selected = null;
	evidence = 0;
	garverenNetworkFrame = f;
	allTreePaths = getAllPaths();
	popup = new BeliefBarPopupMenu(h);
	// A row height of 0 makes JTree ask the renderer for each row's height, so painters may differ
	// in height.
	setRowHeight(0);
	setShowsRootHandles(true);
	setToggleClickCount(1000000); //Expansion on click is handled by the mouse listener, not by JTree
	putClientProperty("JTree.lineStyle", "Angled");
	setCellRenderer(new BeliefBarNodeRenderer());
	BeliefBarMouseListener ml = new BeliefBarMouseListener(this, garverenNetworkFrame);
	addMouseListener(ml);
	addMouseMotionListener(ml);
	
	// Add tree expansion listener for scrolling nodes to visible area and syncing the network panel selection
	addTreeExpansionListener(new TreeExpansionListener() {
		public void treeExpanded(TreeExpansionEvent e) {
		    TreePath path = e.getPath();
		    // A path with two components is a direct child of the root, that is a top-level node;
		    // only those become the selected node.
		    if (path.getPathCount() == 2) {
			BeliefBarTree.this.selected = (BeliefBarNode)path.getLastPathComponent();
		    }
		    BeliefBarNode n = (BeliefBarNode)path.getLastPathComponent();
		    // The selection update above runs even while ignoreExpansion is set; only scrolling
		    // and network sync are skipped.
		    if (ignoreExpansion) return;
		    if(scrollToVisible) {
			scrollPathToVisible(path);
		    }
		    else {
			try {
			    // Deeper expansions, such as opening a state row, leave the network panel alone.
			    if(!(path.getPathCount() <= 2))
                                return;
			    
			    // Nodes backed by a domain node are selected by their original node's name, and
			    // composite nodes by their instance node name, each only when the panel does not
			    // already report them as selected.
			    if((n.getNode() != null) && !garverenNetworkFrame.getNetworkPanel().nodeIsSelected(n.getOriginalNode().getName())){
				garverenNetworkFrame.getNetworkPanel().selectNode(n.getOriginalNode().getName());
			    }
			    else if(n instanceof BeliefBarCompNode && !garverenNetworkFrame.getNetworkPanel().nodeIsSelected(n.name)){
				garverenNetworkFrame.getNetworkPanel().selectNode(((BeliefBarCompNode)n).instanceNodeName);
			    }
			}
			catch(Exception ex) {
			    new GarverenGUIError(ex);
			}
		    }
                }
		
		public void treeCollapsed(TreeExpansionEvent e) {
		    // Runs before the ignoreExpansion check, so a stale selection is also cleared during
		    // bulk operations.
		    if (selected != null && !isVisible(new TreePath(selected.getPath()))) {
			selected = null;
		    }
		    
		    if (ignoreExpansion) return;
		    try {
			// Only top-level collapses deselect in the network panel, mirroring treeExpanded.
			if(e.getPath().getPathCount() > 2)
			    return;
			
			BeliefBarNode n = (BeliefBarNode)(e.getPath()).getLastPathComponent();
			NetworkPanel p = garverenNetworkFrame.getNetworkPanel();
			if((n.getNode() != null) && p.nodeIsSelected(n.getOriginalNode().getName())){
			    p.deselectNode(n.getOriginalNode().getName());
			}
			else if(n instanceof BeliefBarCompNode && p.nodeIsSelected(((BeliefBarCompNode)n).instanceNodeName)){
			    p.deselectNode(((BeliefBarCompNode)n).instanceNodeName);
			}
		    }
		    catch(Exception ex) {
			new GarverenGUIError(ex);
		    }
		}
	    });

	// Built after the listeners are installed, from the model's root.
	mapPaths();	
	setBackground(Color.white);
        setForeground(Color.white);
    }
    
    public Enumeration<TreePath> getExpandedDescendants(TreePath p) {
	return null;
    }
    /**
     * To avoid automatic node expansion and collapsing.
     **/
    public void processKeyEvent(KeyEvent e) { 
	// Because super is never called, no key listener or key binding of the tree runs, so keyboard
	// navigation is disabled as well.
	e.consume(); 
    }
    
    /**
     * Rebuilds the map from scratch on each call.
     */
    private void mapPaths() {
	treePaths = new Hashtable<String, TreePath>();
	mapNode((BeliefBarNode)getModel().getRoot(), treePaths,"" );
    }
    
    /**
     * Registers n under its node title if it wraps a domain node, and under its name if it is
     * composite; errors while reading the node are reported and mapping continues.
     */
    private void mapNode(BeliefBarNode n, Hashtable t, String pref) {
	try {
	    if (n.getNode() != null) {
		t.put(GarverenGUIUtils.getNodeTitle(n.getOriginalNode()),new TreePath(n.getPath()));
                                                                                                                      
	    }
	    if (n instanceof BeliefBarCompNode) {
                                                                                                                      
		t.put(n.name, new TreePath(n.getPath()));
          }
      }
      catch (Exception e) {
	  new GarverenGUIError(e);
      }                                                                               
                                                                                                                      
      // Only the root, whose path length is 1, recurses, so only its direct children are mapped
      // and state rows are never entered.
      if(n.getPath().length == 1) {                                                 
	for (Enumeration e = n.children(); e.hasMoreElements(); )                                                             
	  mapNode(((BeliefBarNode) e.nextElement()),                                                                      
		  t, pref);                                        
      }                                                                                                               
  }                                                    

    /**
     * Height is the last row's top plus 26 pixels; width is the cached widest row plus 10.
     */
    public Dimension getPreferredSize(){
	//treeWidth is recalculated only if 0
	Rectangle bottom = getRowBounds(getRowCount() - 1);
	// getMaxWidth gives 0 while no Graphics exists, so the width is measured again on later calls
	// until the tree can be drawn.
	if(treeWidth == 0)
	    treeWidth = getMaxWidth(root, 0,1);
	
	// Example: a last row starting at y=300 gives a height of 10+300+16=326.
	int height = 10 + bottom.y + 16;
	int width = 10 + treeWidth;
	return new Dimension(width, height);
    }
    
    /**
     * Depth-first maximum of each node's painted width plus 20 pixels per level, with the root at
     * level 1; a child of width 150 at level 2 counts as 190.
     */
    private int getMaxWidth(BeliefBarNode n, int currentWidth, int level){
	// Null Graphics means the tree cannot be drawn yet and the width is unknown.
	Graphics g = getGraphics();
	if(g == null)
	    return 0;
	int myWidth = n.getWidth(g) + level * 20;
	if(myWidth > currentWidth)
	    currentWidth = myWidth;
	for(Enumeration e = n.children(); e.hasMoreElements();){
	    int sub = getMaxWidth((BeliefBarNode)e.nextElement(), currentWidth, level + 1);
	    if(sub > currentWidth)
		currentWidth = sub;
	}
	
	return currentWidth;
    }
    
    /**
     * Collapses every top-level subtree; the root row itself stays expanded.
     */
    void collapse() {
	Enumeration e = root.children();
	
	while (e.hasMoreElements()) {
	    collapseNode((BeliefBarNode)e.nextElement());
	}
    }
    
    /**
     * Children are collapsed before their parent, so re-expanding the parent later shows them
     * closed rather than in JTree's remembered expanded state.
     */
    void collapseNode(BeliefBarNode node) {
	for (Enumeration e = node.children(); e.hasMoreElements();) {
	    collapseNode((BeliefBarNode)e.nextElement());
	}
	
	TreePath p = new TreePath(node.getPath());
	
	// Only paths still open are collapsed.
	if (!isCollapsed(p)) {
	    collapsePath(p);
	}
    }
    
    /**
     * Expands every collapsed path gathered in the constructor with ignoreExpansion set, so each
     * expansion only updates the selection and does not scroll or select in the network panel.
     */
    void expand() {
	ignoreExpansion = true;
	long t1 = new Date().getTime();
	for(TreePath n: allTreePaths) {
	    if(isCollapsed(n))
		expandPath(n);
	}
	long t2 = new Date().getTime();
	ignoreExpansion = false;	    
    }
    
    private Collection<TreePath> getAllPaths() {
	LinkedList<TreePath> l = new LinkedList<TreePath>();
	root.getAllPaths(this, l);
	return l;
    }
    
    public BeliefBarNode getSelected(){
	return selected;
    }
    
    /**
     * Propagates only when the home class attribute HR_Propagate_Auto equals "1"; returns true
     * only if propagation finished, and false when it was not asked for or an exception was
     * reported.
     */
    boolean propagateIfNecessary(){
	boolean result = false;
	try{
	    String autoProp = root.homeClass.getAttribute("HR_Propagate_Auto");
	    if(autoProp != null && autoProp.equals("1")){
		propagate();
		result = true;
	    }
	}
	catch(ExceptionObjectNotAlive e){        
	    new GarverenGUIError(e);
	}
	catch (ExceptionGarveren e) {
	    // ExceptionGarveren is reported by its message, other exceptions by the exception itself.
	    new GarverenGUIError(e.getMessage());
	}
	catch(Exception e){
	    new GarverenGUIError(e);
	}
	return result;
    }
    
    /**
     * Defaults to sum equilibrium and normal evidence mode; an attribute value of "0" switches to
     * max equilibrium or fast retraction respectively.
     */
    protected void propagate() throws ExceptionGarveren{
	Domain.Equilibrium e = Domain.H_EQUILIBRIUM_SUM;
	Domain.EvidenceMode em = Domain.H_EVIDENCE_MODE_NORMAL;
        String s = root.homeClass.getAttribute("HR_Propagate_AutoSum");
	if (s != null && s.equals("0")) {
	    e = Domain.H_EQUILIBRIUM_MAX;
	}
	s = root.homeClass.getAttribute("HR_Propagate_AutoNormal");
	if (s != null && s.equals("0")) {
	    em = Domain.H_EVIDENCE_MODE_FAST_RETRACTION;
	}
	garverenNetworkFrame.beliefBars.propagate(e, em);
   
	GarverenGUIUtils.setUseSampledValue(root.domain, false);
        // After propagating, the tree, monitors and buttons are refreshed, and the junction forest
        // too when one exists.
        root.update();
	garverenNetworkFrame.getNetworkPanel().updateMonitors(true);
        root.network.updateButtonAndMenuStates();
	if(garverenNetworkFrame.getJunctionForest() != null)
	    garverenNetworkFrame.getJunctionForest().update();
    }

    /**
     * Walks the whole tree depth-first, parents before children, gathering one Evidence per node
     * with a live domain node.
     */
    protected LinkedList<Evidence> storeEvidence() {
	LinkedList<Evidence> tmp = new LinkedList<Evidence>();
	storeEvidence(root, tmp);
	return tmp;
    }
    
    private void storeEvidence(BeliefBarNode n, LinkedList<Evidence> found) {
	
	boolean nodeIsExpanded = isExpanded(new TreePath(n.getPath()));
	// State expansion is judged from the first child only, and on restore it is applied to every
	// state row.
	boolean stateIsExpanded = n.getChildCount() > 0 ? isExpanded(new TreePath(((BeliefBarNode)n.getFirstChild()).getPath())) : false;
	
	Evidence e  = null;
	try {
	    e = new Evidence(n.getNode(), nodeIsExpanded, stateIsExpanded);
	}
	catch (Exception ex) {
	    e = null;
	}
	
	// evidence stays null when the node has no live domain node, so such rows are left out; a
	// discrete node is kept even without findings, with one entry per state.
	if (e.evidence != null) {
	    found.add(e);
	}     
	
	for (int i=0; i<n.getChildCount(); ++i) {
	    storeEvidence((BeliefBarNode)n.getChildAt(i), found);
	}
    }

    /**
     * Restore evidence. We assume only one tree.
     */
    protected void restoreEvidence(LinkedList<Evidence> found){
	restoreEvidence(root, found);
    } 
  
    /**
     * Each stored entry whose name matches this node's domain node is applied and then removed, so
     * an entry is used at most once; children are visited afterwards.
     */
    private void restoreEvidence(BeliefBarNode n, LinkedList<Evidence> found) {
	try {
	    COM.garveren.HAPI.Node nn = n.getNode();
	    if (nn != null) {
		String tmp = nn.getName();
		for (ListIterator<Evidence> i = found.listIterator(); i.hasNext(); ) {
		    Evidence e = i.next();
		    if (e.equals(tmp)) {
			restoreEvidence(n, nn, e);
			// Removing through the iterator keeps the scan valid while the list shrinks.
			i.remove();
		    }
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	
	for (int i=0; i<n.getChildCount(); ++i) {
	    restoreEvidence((BeliefBarNode)n.getChildAt(i), found);
	}
    }
    
    /**
     * Only discrete and continuous chance nodes get evidence back; other kinds are passed over.
     */
    private void restoreEvidence(BeliefBarNode n, COM.garveren.HAPI.Node nn, Evidence e) {
	if (nn instanceof COM.garveren.HAPI.DiscreteNode) {
	    restoreEvidence(n, (COM.garveren.HAPI.DiscreteNode)nn, e);
	} else if (nn instanceof COM.garveren.HAPI.ContinuousChanceNode) {
	    restoreEvidence(n, (COM.garveren.HAPI.ContinuousChanceNode)nn, e);
	}
    }
    
    /**
     * Enters values state by state until either the state count or the stored list runs out; 3
     * stored values on a 2-state node enter only states 0 and 1.
     */
    private void restoreEvidence(BeliefBarNode n, COM.garveren.HAPI.DiscreteNode dn, Evidence e) {
	try {
	    ListIterator<Double> i = e.evidence.listIterator();
	    if (e.expanded) {
		expandPath(new TreePath(n.getPath()));
	    }
	    
	    for (int j=0, iMax=dn.getNumberOfStates()  ; j<iMax && i.hasNext() ; ++j) {
		dn.enterFinding(j, i.next());
		if (e.statesExpanded) {
		    // Child j is taken as the row for state j.
		    expandPath(new TreePath(((BeliefBarNode)n.getChildAt(j)).getPath()));
		}
	    }
	}
	catch (Exception ex) {
	    new GarverenGUIError(ex);
	}	
    }
    
    /**
     * Expands the node and its child rows as saved, then enters the first stored value; an empty
     * list means no value was entered when the evidence was saved.
     */
    private void restoreEvidence(BeliefBarNode n, COM.garveren.HAPI.ContinuousChanceNode cc, Evidence e) {
	try {
	    if (e.expanded) {
		expandPath(new TreePath(n.getPath()));
	    }
	    for (int i=0, iMax=n.getChildCount(); i<iMax; ++i) {
		if (e.statesExpanded) {
		    expandPath(new TreePath(((BeliefBarNode)n.getChildAt(i)).getPath()));
		}
	    }
	    if (e.evidence.size() > 0) {
		cc.enterValue(e.evidence.get(0));
	    }
	}
	catch (Exception ex) {
	    new GarverenGUIError(ex);
	}
    }
    
    /**
     * Snapshot of one node's findings, keyed by node name, plus whether the node row and its state
     * rows were expanded.
     */
    protected class Evidence {
	
	boolean expanded, statesExpanded;
	LinkedList<Double> evidence;
	String name;
	
	public Evidence(COM.garveren.HAPI.Node nn, boolean expanded, boolean statesExpanded) {
	    // A missing or dead node leaves every field at its default, so evidence stays null.
	    if (nn == null || !nn.isAlive()) {
		return;
	    }
	    try {
		this.expanded = expanded;
		this.statesExpanded = statesExpanded;
		this.name = nn.getName();
		this.evidence = new LinkedList<Double>();
		if (nn instanceof COM.garveren.HAPI.DiscreteNode) {
		    COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode)nn;
		    for (int j=0, jMax=dn.getNumberOfStates() ; j<jMax ; ++j) {
			this.evidence.add(new Double(dn.getEnteredFinding(j)));
		    }
		} else if (nn instanceof COM.garveren.HAPI.ContinuousChanceNode) {
		    COM.garveren.HAPI.ContinuousChanceNode dn = (COM.garveren.HAPI.ContinuousChanceNode)nn;
		    // A continuous node adds at most one value, and none without entered evidence.
		    if (dn.evidenceIsEntered()) {
			this.evidence.add(new Double(dn.getEnteredValue()));
		    }
		}
	    }
	    catch (Exception e) {
		new GarverenGUIError(e);
	    }
	}
	
	public boolean equals(Object o) {
	    // Calls o.equals(name), so restoreEvidence matches an entry by passing the node name
	    // string.
	    return o.equals(name);
	}
    }

    class BeliefBarNodeRenderer implements TreeCellRenderer {
       public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                          boolean isSelected,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean hasFocus) {
	   // Each node supplies its own painter component; the renderer only gives it the tree and the
	   // selection flag.
	   BeliefBarNodePainter comp = ((BeliefBarNode)value).getPainter();	  
	   comp.theTree = (BeliefBarTree)tree;
	   comp.setSelected(isSelected);
	   return comp;
	}

					 
    }
    
    /**
     * Handles clicks (expansion, evidence entry, popup menu) and dragging of the bar width.
     */
    private class BeliefBarMouseListener extends MouseAdapter implements MouseMotionListener{
	BeliefBarTree root;
	GarverenNetworkFrame garverenNetworkFrame;
	
	public BeliefBarMouseListener(BeliefBarTree root, GarverenNetworkFrame f){
	    garverenNetworkFrame = f;
	    this.root = root;
	}

	public void mouseMoved(MouseEvent e){
	}
	
	public void mouseDragged(MouseEvent e) {
	    // x=0 is used so the row is found from the pointer's height alone.
	    int row = root.getClosestRowForLocation(0, e.getY());
	    TreePath path = root.getPathForRow(row);
	    // Dragging over a state or utility bar sets the shared static bar width to the pointer's
	    // offset from the row's left edge, at least 50: row x=40 and pointer x=200 give 160, and
	    // pointer x=70 gives 30, raised to 50.
	    BeliefBarNode node = (BeliefBarNode)path.getPathComponent(path.getPathCount() - 1);
			
	    if(node instanceof BeliefBarD || node instanceof BeliefBarUtility){
		Rectangle bounds = root.getRowBounds(row);
		BeliefBarNodePainter.width = (e.getX() - bounds.x);
		if(BeliefBarNodePainter.width < 50)
		    BeliefBarNodePainter.width = 50;
		root.repaint();
	    }	
	}

	/**
	 * Every click selects the row. A click on a discrete chance node writes its entropy to the
	 * status line, with average and variance for numeric nodes. Even click counts toggle expansion
	 * and enter or retract evidence, and a right click opens the popup menu.
	 */
	public void mouseClicked(MouseEvent e){
	    boolean referesh = false;
	    int row = root.getClosestRowForLocation(0, e.getY());
	    TreePath path = root.getPathForRow(row);
	    BeliefBarNode node = (BeliefBarNode)path.getPathComponent(path.getPathCount() - 1);
	    COM.garveren.HAPI.Node popupNode = null;
	    Node popupGUINode = null;
            
	    root.setSelectionPath(path);
	    root.selected = node;
	    
	    if(node instanceof BeliefBarDNode && e.getClickCount() % 1 == 0 && ((BeliefBarDNode)node).node instanceof COM.garveren.HAPI.DiscreteChanceNode){
		try{
		    COM.garveren.HAPI.DiscreteChanceNode dNode = (COM.garveren.HAPI.DiscreteChanceNode)(((BeliefBarDNode)node).node);
                    Domain domain = dNode.getHomeDomain();
		    // Statistics are shown only under sum equilibrium and normal evidence mode; otherwise
		    // the status line is left unchanged.
		    if(domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM) && domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)){               
                        String nodeTitle = GarverenGUIUtils.getNodeTitle(dNode);
                        
                        try {
                            double value = dNode.getEntropy();
                            NetworkPanel netPanel = garverenNetworkFrame.getNetworkPanel();
                            int precision = netPanel.guiFrame.preferences.precision;
                            String valAsString = GarverenGUIUtils.printDouble(value, precision);
                            String s = "H(" + nodeTitle + ") = " + valAsString;
                            
                            // Non-numeric nodes get NaN here, so average and variance are skipped
                            // for them; variance is computed only when an average exists.
                            Double avg = dNode instanceof COM.garveren.HAPI.NumericDiscreteNode ? GarverenGUIUtils.average((COM.garveren.HAPI.NumericDiscreteNode)dNode) : Double.NaN;
                            if (!avg.isNaN()) {
                               s += ", " + GarverenGUIConstants.get("Avg") + " (" + nodeTitle + ") = "
                                          + GarverenGUIUtils.printDouble(avg.doubleValue(), precision);
                                Double var = GarverenGUIUtils.variance((COM.garveren.HAPI.NumericDiscreteNode)dNode);
                                if (!var.isNaN()) {
                                    s += ", " + GarverenGUIConstants.get("Var") + " (" + nodeTitle + ") = "
                                               + GarverenGUIUtils.printDouble(var.doubleValue(), precision);
                                }
                            }
                            netPanel.writeStatus(s);
                        }
                        catch (Exception ex) {                            
                            // On failure the status line is cleared rather than left showing older
                            // values.
                            garverenNetworkFrame.getNetworkPanel().writeStatus("");
                        }
                    }
                }
		catch (Exception ex) {
		    new GarverenGUIError(ex);
		}
	    }

	    // Counts 2 and 4 both act, so a quadruple click toggles twice.
	    if(e.getClickCount() % 2 == 0){
     		// If click on a node with children, expand/collapse	  
		if(node instanceof BeliefBarDNode || node instanceof BeliefBarCompNode || node instanceof BeliefBarUtilityNode || node instanceof BeliefBarCCNode || node instanceof BeliefBarFunctionNode){
		    if(root.isExpanded(row))
			root.collapseRow(row);
		    else
			root.expandRow(row);
		}               

		if (node instanceof BeliefBarD){
		    try{
			COM.garveren.HAPI.DiscreteNode discreteNode = (COM.garveren.HAPI.DiscreteNode)(((BeliefBarD)node).owner.node);
			// Selects the state when the node has no evidence or this state's finding is not
			// positive; otherwise all findings on the node are retracted, so double clicking the
			// chosen state again clears it.
			if(!discreteNode.evidenceIsEntered() || !(discreteNode.getEnteredFinding(((BeliefBarD)node).state) > 0.0)){ 				           
				discreteNode.selectState(((BeliefBarD)node).state);      
			       
                                BeliefBarTree.this.garverenNetworkFrame.getBeliefBarPanel().fireEvidenceEntered(discreteNode);
                        }
			else{ 				           
			    discreteNode.retractFindings();  
			    BeliefBarTree.this.garverenNetworkFrame.getBeliefBarPanel().fireEvidenceRetracted(discreteNode);
			}
		
			// Policy listeners are notified on both branches, before any propagation.
			BeliefBarTree.this.garverenNetworkFrame.getBeliefBarPanel().firePolicyUpdated();
			root.propagateIfNecessary();
			referesh = true;
		    }
		    catch(Exception ex){
			new GarverenGUIError(ex);
		    }
		}

		if (node instanceof BeliefBarCC){
		    // A continuous value row creates a finding panel for its owning node, then fires
		    // evidence entered and propagates if configured.
		    InsertContinuousFindingPanel findingPanel = new InsertContinuousFindingPanel((COM.garveren.HAPI.ContinuousChanceNode)((BeliefBarCC)node).owner.node, garverenNetworkFrame);
                    
                    garverenNetworkFrame.getBeliefBarPanel().fireEvidenceEntered(((BeliefBarCC)node).owner.node);
		    root.propagateIfNecessary();
		    referesh = true;
		}
		Garveren.mainFrame.repaint();
	    }
     	    // Exact comparison with BUTTON3_MASK means a right click with a modifier key held,
     	    // such as Shift, opens no menu.
     	    if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
		if (node instanceof BeliefBarDNode) {
		    popupNode = ((BeliefBarDNode)node).node;
		    popupGUINode = node.guiNode;
		}
		else if(node instanceof BeliefBarD){
		    popupNode = ((BeliefBarD)node).owner.node;
		    popupGUINode = ((BeliefBarD)node).owner.guiNode;
		}                    
 	        else if (node instanceof BeliefBarCCNode) {                     
		    popupNode = ((BeliefBarCCNode)node).node;
		    popupGUINode = node.guiNode;
                }	    
		else if(node instanceof BeliefBarCC){
		    popupNode = ((BeliefBarCC)node).owner.node;
		    popupGUINode = ((BeliefBarCC)node).owner.guiNode;
		}                		
                else if (node instanceof BeliefBarUtilityNode) {                     
		    popupNode = ((BeliefBarUtilityNode)node).node;
		    popupGUINode = node.guiNode;
                }	    
		else if(node instanceof BeliefBarUtility){                    
		    popupNode = ((BeliefBarUtility)node).owner.node;
		    popupGUINode = ((BeliefBarUtility)node).owner.guiNode;
		}                		
                else if (node instanceof BeliefBarFunctionNode) {                     
		    popupNode = ((BeliefBarFunctionNode)node).node;
		    popupGUINode = node.guiNode;
                }	    
		else if(node instanceof BeliefBarFunction){                    
		    popupNode = ((BeliefBarFunction)node).owner.node;
		    popupGUINode = ((BeliefBarFunction)node).owner.guiNode;
		}                		                
                
		// A row matching no branch, such as a composite node, prepares the menu with null nodes.
		try{
		    root.popup.prepareFor(popupNode, popupGUINode, root.root.domain);
		    root.popup.pack();
 		    BeliefMonitor.showPopupCorrectly(root.popup, e);
		}
		catch(Exception ex){
		    new GarverenGUIError(ex);
		}
	    }
	    root.repaint();
	    // Monitors are refreshed only when evidence changed, while button states are updated after
	    // every click.
	    if(referesh) {
		garverenNetworkFrame.getNetworkPanel().updateMonitors();
	    }
	    garverenNetworkFrame.getNetworkPanel().updateButtonAndMenuStates();
	}

	public void mousePressed(MouseEvent e){ }

	public void mouseReleased(MouseEvent e){ }

	public void mouseEntered(MouseEvent e){ }

	public void mouseExited(MouseEvent e){ }
    }

   
    /**
     * Asks the model to show or hide private members of the selected node.
     */
    public void showPrivateForSelected(boolean showPrivate) throws ExceptionGarveren {
	((BeliefBarTreeModel)getModel()).showPrivate(showPrivate, getSelected());
    }

    public boolean showPrivateForSelected() throws ExceptionGarveren {
	// Needs a selected node; selected is null before any click and after a collapse hides it.
	return getSelected().showPrivate();
    }
    
}
