/*
 * Shows the beliefs of a compiled domain as a scrollable BeliefBarTree built over a
 * BeliefBarRootNode, and runs inference on that domain: propagation, adaptation, EM learning,
 * policy updates and recompilation. The root node owns the domain, and each rebuild replaces the
 * root, the tree and the scroll viewport together. rootCliques holds the root clique chosen for
 * each junction tree and is used to propagate while a junction forest is shown. A domain attribute
 * records whether adaptation or learning changed the tables, and the domain's user data caches the
 * belief vector that conflict analysis compares against the priors. Policy and evidence listeners
 * are notified after the operations that change results.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class BeliefBarPanel extends JPanel {

	/**
	 * Tree view over root; it is replaced, together with root, whenever the domain is rebuilt.
	 */
	BeliefBarTree tree;
	JScrollPane scroll;
	/**
	 * Holds the domain that every inference call in this panel works on.
	 */
	BeliefBarRootNode root;
	GarverenGUIFrame garveren;
	Preferences preferences;
    GarverenProjectFrame project;
    
    /**
     * Filled by backupPolicies, read by restorePolicies and emptied by clearPolicyBackup.
     */
    private GarverenGUIUtils.PolicyBackup tempPolicyBackup = null;
    /**
     * Filled by storePolicies and read by recallPolicies and storedPoliciesCompatible; it is never
     * cleared here.
     */
    private GarverenGUIUtils.PolicyBackup policyStorage = null;
    

    /**
     * Set only while propagate runs the CDVT link step, so that a nested propagate started from
     * that step skips the step itself.
     */
    protected boolean PMIPropagation = false;
    /**
     * Maps each junction tree of the current domain to the clique it is propagated from while a
     * junction forest is shown; it is refilled whenever the domain is rebuilt.
     */
    HashMap<COM.garveren.HAPI.JunctionTree, COM.garveren.HAPI.Clique> rootCliques;
    /**
     * Belief vector taken at construction: one entry per state of each discrete chance node, in
     * domain node order.
     */
    double[] priors;		

    /**
     * Passed unchanged to every BeliefBarRootNode this panel creates.
     */
    private NodeList traverseRootPath;

    
    /**
     * Observers of evidence changes; initialize passes null to evidenceRetracted after resetting
     * the domain.
     */
    protected interface EvidenceListener {
    	void evidenceEntered(COM.garveren.HAPI.Node n);
    	void evidenceRetracted(COM.garveren.HAPI.Node n);
    }
    
    /**
     * The root must be initialized before the tree is built over it, and rootCliques and priors
     * are read from root.domain afterwards. When no domain is passed, the project's case names are
     * cleared and the root node supplies the domain.
     */
    public BeliefBarPanel(GarverenGUIFrame garveren, GarverenProjectFrame project, Domain domain, NodeList traverseRootPath) throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException {    	
    	this.traverseRootPath=traverseRootPath;
        
        this.garveren = garveren;
        this.preferences = garveren.preferences;
        this.project = project;
        
        if(domain==null)
        	project.getCaseNames().clear();
        
        root = new BeliefBarRootNode(project.getNetworkPanel(), preferences, domain, traverseRootPath);
        root.initialize();
        	
        tree = new BeliefBarTree(root, garveren, garveren.preferences, project);
        Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
        scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(200, 200));
        
        this.setLayout(new BorderLayout());
        this.add(scroll, BorderLayout.CENTER);
        
        // The Enter Likelihood run button starts out disabled.
        project.getRunButton( (GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")) ).setEnabled(false);

        rootCliques = new HashMap<COM.garveren.HAPI.JunctionTree,COM.garveren.HAPI.Clique>();
        for(COM.garveren.HAPI.JunctionTree jt: root.domain.getJunctionTrees())
        	rootCliques.put(jt, jt.getRoot());
        
        setTablesChanged(false);
        priors = getAllProbabilities();
    }
    
    public BeliefBarPanel(GarverenGUIFrame garveren) throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException {
    	// Takes the project from the selected desktop frame and passes no domain and no traverse
    	// path.
    	this(garveren, (GarverenProjectFrame) garveren.desktop.getSelectedFrame(), null, null);   	
    }
        
    /**
     * Reads the belief cache from the domain's user data; user data of any other type counts as no
     * cache.
     */
    private double[] getCachedProbabilitiesInDomain() {
    	Object data = root.domain.getUserData();
    	if((data!=null) && (data instanceof double[]))
    		return (double[]) data;
    	else return null;    		
    }

    /**
     * Passing null empties the cache, so the next getAllProbabilities rebuilds it from current
     * beliefs.
     */
    private void setCachedProbabilitiesInDomain(double[] userdata) {
    	root.domain.setUserData(userdata);
    }
    
    /**
     *  Marks in a domain attribute whether the tables have changed.
     */
    protected void setTablesChanged(boolean value) {
    	try {
    		// Stores "1" for true and null for false; tablesChanged only checks whether the
    		// attribute is present. Any failure is ignored.
    		root.domain.setAttribute("HR_Tmp_Tables_Changed", value?"1":null);
		} catch (Exception e) {}
    	
    }
    
    /**
     * Reports true exactly when the attribute is present; a failed read counts as false.
     */
    private boolean tablesChanged() {
    	int i=0;
    	
    	try {
			if(root.domain.getAttribute("HR_Tmp_Tables_Changed")==null)
	    		return false;
	    	else return true;
		} catch (Exception e) {
			return false;
		}
    }
    
    
    public Dimension getPreferredSize() {
    	return tree.getPreferredSize();
    }
    
    /**
     * Builds a new root node without a domain from the selected frame's network panel, moves the
     * cases of the old domain into the new one, and points every monitor and policy window at the
     * new API nodes.
     */
    public void updateDomain(NetworkPanel model) throws ExceptionGarveren, CompilationAbortedException{
    	Domain oldDomain = root.domain;
    	BeliefBarRootNode oldRoot = root;
    	BeliefBarTree oldTree = tree;
    	
   		// The old root, tree and domain are kept so that an ExceptionGarveren restores the previous
   		// view unchanged before the exception is rethrown.
   		try {
   			root = new BeliefBarRootNode(((GarverenProjectFrame)garveren.desktop.getSelectedFrame()).getNetworkPanel(), preferences, null, traverseRootPath);
           	root.initialize();
           	
   			tree = new BeliefBarTree(root, garveren, preferences, project);
            Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
   			scroll.setViewportView(tree);
   			// The cases must be copied before the old domain is deleted on the next line.
   			copyCases(oldDomain, root.domain);
   			// The old domain is deleted unless it is the model's home domain.
   			if(oldDomain != model.getHome())
   				oldDomain.delete();
   			for(Node n: model.nodeList){
   				if(n.monitor != null)
   					n.monitor.updateApiNode();
   				if(n.policiesWindow != null)
   					n.policiesWindow.updateApiNode();
   			}
			
		} catch (ExceptionGarveren err) {
			root = oldRoot;
			root.domain = oldDomain;
			tree = oldTree;
			scroll.setViewportView(tree);
			throw err;
		}
		
		
    }    	
    
	/**
	 * Copies the case count and each case's set state or value from nodes of the old domain to the
	 * nodes of the same name in the new one. Example: three cases where old node A is set only in
	 * cases 0 and 2 gives new A those two cases, and case 1 stays unset. A node that is missing in
	 * the new domain, has a different kind or fails an API call is skipped without stopping the
	 * others. A null or dead old domain leaves the new domain unchanged.
	 */
	public void copyCases(Domain oDomain, Domain nDomain) throws ExceptionGarveren{
		int n;
		if(oDomain != null && oDomain.isAlive()){
			n=oDomain.getNumberOfCases();
			nDomain.setNumberOfCases(n);
			for(COM.garveren.HAPI.Node o :oDomain.getNodes()) {
				try {
					if(o instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						COM.garveren.HAPI.DiscreteChanceNode no = (COM.garveren.HAPI.DiscreteChanceNode)nDomain.getNodeByName(o.getName());
						COM.garveren.HAPI.DiscreteChanceNode oo = (COM.garveren.HAPI.DiscreteChanceNode)o;
						for(int i=0; i<n;i++){
							if(oo.caseIsSet(i))
								no.setCaseState(i,oo.getCaseState(i));
						}
					}
					else if(o instanceof COM.garveren.HAPI.ContinuousChanceNode){
						COM.garveren.HAPI.ContinuousChanceNode no = (COM.garveren.HAPI.ContinuousChanceNode)nDomain.getNodeByName(o.getName());
						COM.garveren.HAPI.ContinuousChanceNode oo = (COM.garveren.HAPI.ContinuousChanceNode)o;
						for(int i=0; i<n;i++){
							if(oo.caseIsSet(i))
								no.setCaseValue(i, oo.getCaseValue(i));
						}
					}
						
				} catch (ExceptionGarveren ignored) {					
				} catch(NullPointerException ignored){					
				} catch(ClassCastException ignored){
				}
			}
		}
	}
	
	
	
    /**
     * Initializes the domain and propagates it if the network contains CDVT links.
     */
    public void initialize() throws ExceptionGarveren {
    	// Resets the domain's beliefs and turns sampled values off before the display is
    	// refreshed.
    	root.domain.initialize();
    	GarverenGUIUtils.setUseSampledValue(root.domain, false);
    	
    	project.getNetworkPanel().containsUncompiledChanges(false);
    	// With HR_Monitor_AutoUpdGraph set to "1", monitors are updated with graphs and
    	// update(false) follows; otherwise monitors skip graphs and update(true) then refreshes
    	// them with graphs.
    	String attrValue = root.homeClass.getAttribute("HR_Monitor_AutoUpdGraph");
		boolean b = (attrValue != null && attrValue.equals("1"));
		project.getNetworkPanel().updateMonitors(b);
		update(!b);
		// Null tells each evidence listener that evidence was retracted without naming a node.
		fireEvidenceRetracted(null);
		// One propagation is enough when the network has any CDVT link, since propagate also
		// handles every CDVT link.
		propagationblock:
		for(Link l : project.getNetworkPanel().linkList) {
			if(l instanceof CDVTLink) {
				propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
				break propagationblock;
			}
		}
		firePolicyUpdated();
    }

    /**
     * Errors are reported through GarverenGUIError, and 0 is returned in that case.
     */
    public double getLogLikelihood() {
		double ll = 0;
		try {
			ll = root.domain.getLogLikelihood();
		} catch (Exception exception) {
			new GarverenGUIError(exception);
		}
       	return ll;
    }

    
    /**
     * Values from 0.001 up use the two-argument format; smaller values, including the 0 returned
     * after an error, use the format with the extra true flag.
     */
    public String getNormalizationConstant() {
    	double nc = 0;
       	try {
			nc = root.domain.getNormalizationConstant();
        } catch (Exception exception) {
        	new GarverenGUIError(exception);
        }
    	if(nc>=0.001)
			return GarverenGUIUtils.printDouble(nc, 6);
		else 
			return GarverenGUIUtils.printDouble(nc, 6, true);
    }    
    
    /**
     *  Adapts the probability tables of the domain.  
     *  Propagates first.
     */
    public void adapt() throws ExceptionGarveren {
    	// Sum propagation with normal evidence runs first, then adapt; afterwards the tables are
    	// flagged as changed so that transferTablesToClass copies them back.
    	GarverenGUIUtils.configureDomain(root.domain);
       	root.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
    	root.domain.adapt();
    	GarverenGUIUtils.setUseSampledValue(root.domain, false);
    	
    	update();
    	     	
    	setTablesChanged(true);
    	firePolicyUpdated();
    }
    
    
    /**
     * Centres the dialog on the main frame: x = frame width / 2 − dialog width / 2, offset by the
     * frame's position. Example: a frame 800 wide at x 100 and a dialog 300 wide gives 100 + 250 =
     * 350.
     */
    public void emLearning(Preferences p) throws ExceptionGarveren {
    	EMLearningSetupPane dialog = new EMLearningSetupPane(root.domain, p);
        int x = garveren.getWidth()/2 - dialog.getPreferredSize().width/2;
        int y = garveren.getHeight()/2 - dialog.getPreferredSize().height/2;
    	dialog.setLocation(garveren.getX() + x, garveren.getY() + y);
    	dialog.pack();
    	dialog.setVisible(true);

    	// The tables are flagged as changed once the dialog call returns, whatever the dialog did.
    	update();
    	setTablesChanged(true);
    }

    
    /**
     * Transfers potentials 
     */
	public boolean transferTablesToClass() throws ExceptionGarveren {
    	// The flag is read before it is cleared, so the return value tells whether a transfer took
    	// place; the flag is cleared in both cases.
    	boolean transferred = tablesChanged();
    	
    	if (tablesChanged()){
    		root.transferTableToClass();
        	project.getNetworkPanel().redisplayTables();
        }
    	setTablesChanged(false);
    	return transferred;
    }

    
    /**
     * Updates colors for the panel.
     *
     */
    public void updateColors() {
        root.updateColors();
        tree.repaint();    	
    }

    
    /**
     * Updates the node probabilities display.
     *
     */
    public void updateBeliefPrecision() {
        // Monitors are refreshed without their graphs.
        root.updateBeliefPrecision();
        ((GarverenProjectFrame)garveren.desktop.getSelectedFrame()).getNetworkPanel().updateMonitors(false);
        tree.repaint();
    }

        
    /**
     * Returns the domain node that corresponds to the given node
     * in the network model.
     */
    public COM.garveren.HAPI.Node getDomainNodeFor(COM.garveren.HAPI.Node apiNode) {
        return root.getDomainNodeFor(apiNode);
    }

    
    /**
     * Returns the currently selected node in the panel's tree. 
     */
    public COM.garveren.HAPI.Node getSelectedNode() {
        // Maps the tree selection to a domain node: node entries return their own node, BeliefBarD
        // and BeliefBarCC entries return their owner's node, and component entries return the
        // instance node. Anything else, including no selection, gives null.
        BeliefBarNode selected = tree.getSelected();
        if(selected instanceof BeliefBarDNode || selected instanceof BeliefBarCCNode)
        	// return the domain node
        	return selected.node;
        else if(selected instanceof BeliefBarD)
        return ((BeliefBarD)selected).owner.node;
        else if(selected instanceof BeliefBarCC)
        	return ((BeliefBarCC)selected).owner.node;
        else if(selected instanceof BeliefBarCompNode)
        	return ((BeliefBarCompNode)selected).instanceNode;
        
    	else return null;
    }
    

    /**
     * Selects the node in the panel's tree if it is in the domain.
     */
    public void setSelectedNode(COM.garveren.HAPI.Node oNode) {
        // The old selection is dropped first, so it does not stay selected when the root finds no
        // match for oNode.
        tree.selected = null;
        root.setSelectedNode(oNode, tree);
    }
    

	public void propagateIfNecessary() {
		tree.propagateIfNecessary();
        project.getNetworkPanel().updateButtonAndMenuStates();
	}

	
	/**
	 * Builds the status bar text from the normalization constant, formatted with 4 digits and the
	 * true flag when |z| < 0.0001 and with 6 digits otherwise. For LIMIDs the expected utility is
	 * appended, using the same rule. One of six message keys is chosen from sum or max
	 * equilibrium, normal or fast mode and, for max only, whether evidence has been propagated.
	 */
	public void writePropagationMessage(Domain.Equilibrium equ, Domain.EvidenceMode mode) throws ExceptionGarveren{
		double z = root.domain.getNormalizationConstant();
		
		String zString = (Math.abs(z) < 0.0001)?
				GarverenGUIUtils.printDouble(z, 4, true) :
				GarverenGUIUtils.printDouble(z, 6, false);
			
		if(project.getNetworkPanel().isLIMIDs()) {
			
			zString += ", EU(\u0394) = ";
			zString += (Math.abs(root.domain.getExpectedUtility()) <0.0001)?
					GarverenGUIUtils.printDouble(root.domain.getExpectedUtility(), 4, true):
					GarverenGUIUtils.printDouble(root.domain.getExpectedUtility(), 6, false);		
		}
		
		if(equ == Domain.H_EQUILIBRIUM_SUM) {
			if(mode == Domain.H_EVIDENCE_MODE_NORMAL)
				Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_normal") + zString);
			else
				Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_fast") + zString);
		}else {
			boolean evidenceprop = root.domain.evidenceIsPropagated();
			if(mode == Domain.H_EVIDENCE_MODE_NORMAL)
				Garveren.mainFrame.statusBar.write(((evidenceprop)?
						GarverenGUIConstants.get("PROPAGATION_max_normal"):
						GarverenGUIConstants.get("PROPAGATION_max_normal_no_evidence"))+ zString);
			else
				Garveren.mainFrame.statusBar.write(((evidenceprop)?
						GarverenGUIConstants.get("PROPAGATION_max_fast"):
						GarverenGUIConstants.get("PROPAGATION_max_fast_no_evidence"))+ zString);
		}
	}
	
    /**
     * Propagates the domain with the given propagation mode.
     */
    public void propagate(Domain.Equilibrium equ, Domain.EvidenceMode mode) throws ExceptionGarveren {
    	// Resets the inference engine before each propagation.
    	GarverenGUIUtils.configureDomain(root.domain);
    	root.domain.resetInferenceEngine();
    	
    	
		// While a junction forest is shown, each junction tree is propagated from the clique
		// stored for it in rootCliques; otherwise the whole domain is propagated at once.
		if (project.getJunctionForest()!=null) {
			for(COM.garveren.HAPI.JunctionTree jt: root.domain.getJunctionTrees()) {
				rootCliques.get(jt).propagate(equ, mode);
			}
		} else
			root.domain.propagate(equ, mode);
    	
		GarverenGUIUtils.setUseSampledValue(root.domain, false);
		String attrValue = root.homeClass.getAttribute("HR_Monitor_AutoUpdGraph");
		boolean prop = (attrValue != null && attrValue.equals("1"));
        // Monitors get their graphs updated here only when auto-update of graphs is off, the same
        // rule that initialize uses.
        update(!prop);
        
        // After the CDVT links are propagated the root is refreshed again; the finally block
        // clears the guard even when that step throws.
        if(!PMIPropagation) {
        	PMIPropagation = true;
        	try {
        		GarverenGUIUtils.propagateAllCDVTLinks(project);
        	} finally {
        		PMIPropagation = false;
        	}
            root.update();
        } 
        
        // Beliefs have changed, so the cached belief vector is dropped.
        setCachedProbabilitiesInDomain(null);
        project.getNetworkPanel().updateButtonAndMenuStates();
        writePropagationMessage(equ, mode);
        
        // The tree stops marking its beliefs as inconsistent once propagation has finished.
        tree.paintInconcistent=false;
        firePolicyUpdated();
       }


    /**
     * Copies the policies from the domain to a temporary storage.
     */
    public void backupPolicies() throws ExceptionGarveren {
    	tempPolicyBackup = new GarverenGUIUtils.PolicyBackup(root.domain);
    }

    
    /**
     * Clears the temporary storage of policies.
     */
    public void clearPolicyBackup() {
    	tempPolicyBackup = null;
    }

    
    /**
     * Restores the policies from the temporary storage.
     */
    public void restorePolicies() throws Exception {
    	// Does nothing when no backup is held.
    	if (tempPolicyBackup != null){
    		tempPolicyBackup.restorePolicies(root.domain);
    	}
    }

    
    /**
     * Copies the policies from the domain to a storage.
     */
    public void storePolicies() throws ExceptionGarveren {
    	policyStorage = new GarverenGUIUtils.PolicyBackup(root.domain);
    	project.getNetworkPanel().updateButtonAndMenuStates();
    }
    
    /**
     * Restores the policies from the storage.
     */
    public void recallPolicies() throws Exception {
    	// The display is refreshed and listeners are notified even when nothing was stored.
    	if(policyStorage != null){
    		policyStorage.restorePolicies(root.domain);
    	}
    	update();
    	firePolicyUpdated();
    	project.getNetworkPanel().updateButtonAndMenuStates();
    }
    
    
    /**
     * Do the stored policies match for the domain?
     */
    public boolean storedPoliciesCompatible() throws ExceptionGarveren { 
    	if (policyStorage != null && policyStorage.compatible(root.domain))
    		return true;
    	else return false;
    }
    
    /**
     * Updates unobserved policies.  
     */
    public void updatePolicies() throws ExceptionGarveren {
    	// Policy updates count as changed tables, and the status bar shows the sum/normal
    	// propagation message.
    	root.domain.updatePolicies();
    	update();
    	setTablesChanged(true);
    	firePolicyUpdated();
    	project.getNetworkPanel().updateButtonAndMenuStates();
    	writePropagationMessage(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
    }
    

    public interface PolicyUpdateListener{
    	public void policyUpdated();
    }
    
    /**
     * Adding a listener that is already registered has no effect; listeners are notified in the
     * order they were added.
     */
    LinkedList<PolicyUpdateListener> policyListeners = new LinkedList<PolicyUpdateListener>();
    public void addPolicyUpdateListener(PolicyUpdateListener pul){
    	if(!policyListeners.contains(pul))
    		policyListeners.add(pul);
    }
    public void removePolicyUpdateListener(PolicyUpdateListener pul){
    	policyListeners.remove(pul);
    }
    protected void firePolicyUpdated(){
    	for(PolicyUpdateListener l: policyListeners)
    		l.policyUpdated();
    }
    
    
    /**
     * Removes entered evidence or clears likelihood 
     * from the currently selected node. 
     */
    public COM.garveren.HAPI.Node retractSelectedNode() {
        // Retracts the findings of the selected node. For a continuous node, findings are also
        // retracted on the IntervalDCNode child of each CDVT link whose parent maps to it. Errors
        // are reported rather than thrown, and the node, possibly null, is returned.
        COM.garveren.HAPI.Node n = getSelectedNode();
        try {
            if (n instanceof COM.garveren.HAPI.DiscreteNode)
                ((COM.garveren.HAPI.DiscreteNode) n).retractFindings();
            else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                ((COM.garveren.HAPI.ContinuousChanceNode) n).retractFindings();
                for (Link l : project.getNetworkPanel().linkList) {
                    if (l instanceof CDVTLink && getDomainNodeFor(l.parent.getAPINode()) == n) {
                        ((IntervalDCNode) getDomainNodeFor(l.child.getAPINode())).retractFindings();
                        repaint();
                        ((GarverenProjectFrame) project.guiFrame.desktop.getSelectedFrame()).getNetworkPanel().repaint();
                    }

                }
            }
            // Runs after the retraction, so listeners see beliefs that are already propagated.
            propagateIfNecessary();
            fireEvidenceRetracted(n);
            firePolicyUpdated();
        } catch (Exception ex) {
        	new GarverenGUIError(ex);
        }
        return n;
    }

    
    /**
     * Evidence snapshot that recompileDomain restores onto the rebuilt domain.
     */
    LinkedList<BeliefBarTree.Evidence> allEvidence = null;
	/**
	 * True when the snapshot was taken with no evidence still waiting to be propagated.
	 */
	boolean doPropagation = false;

    
    /**
     * Stores evidence and whether a propagation should be redone.
     */
    public void storeSettings() throws ExceptionGarveren {
    	allEvidence = new LinkedList<BeliefBarTree.Evidence>();
    	allEvidence = tree.storeEvidence();
    	doPropagation = !root.domain.evidenceToPropagate();
    }

    /**
     * Takes the evidence snapshot only if the domain is compiled, optionally uncompiles it, then
     * rebuilds the panel through updateDomain.
     */
    public void recompileDomain(boolean uncompile) throws ExceptionGarveren, CompilationAbortedException {   	
    	if (root.domain.isCompiled()) {
	    	storeSettings();
    	} 
    	if (uncompile) {
        	root.domain.uncompile();
    	}
    	try {
    		updateDomain(project.getNetworkPanel());
    	} catch (ExceptionGarveren ex) {
    		// When the rebuild fails after uncompiling, the restored old domain is compiled again.
    		// If that fails too, all findings are retracted, the domain is compiled and the
    		// snapshot is re-entered. The first exception is rethrown in both cases.
    		if (uncompile) {
         		try {
         			GarverenGUIUtils.configureDomain(root.domain);
            		root.domain.compile();
         		} catch (ExceptionGarveren ex2) {
            		GarverenGUIUtils.configureDomain(root.domain);
    				root.domain.retractFindings();
            		root.domain.compile();
					tree.restoreEvidence(allEvidence);
         		}
        		
    		}
    		throw ex;
    	}

		// The rebuilt domain has new junction trees, so the clique map is refilled before anything
		// propagates.
		rootCliques.clear();
    	for(COM.garveren.HAPI.JunctionTree jt: root.domain.getJunctionTrees())
    		rootCliques.put(jt, jt.getRoot());

    	tree.restoreEvidence(allEvidence);
    	
    	// Propagation is redone only if the domain was fully propagated before, the tables need no
    	// propagation, and restored evidence is waiting. Example: evidence fully propagated
    	// before, evidence pending after restore and tables unchanged gives a sum/normal
    	// propagation.
    	if (doPropagation) {
    		doPropagation = !root.domain.tablesToPropagate();
    	}
    	    	
        if(doPropagation && root.domain.evidenceToPropagate()) {
        	GarverenGUIUtils.configureDomain(root.domain);
    		root.domain.resetInferenceEngine();
    		root.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
		} 
        
    	project.getNetworkPanel().containsUncompiledChanges(false);
    	try {
			GarverenGUIUtils.setUseSampledValue(root.domain, false);
			root.update();
			repaint();
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
		// Any CDVT link leads to a full propagate, which also propagates the CDVT links.
		for(Link l : project.getNetworkPanel().linkList) {
			if(l instanceof CDVTLink) {
				propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
				break;
			}
		}
    }
    
   

    
    /**
     * Rebuilds the tree and monitors for an already recompiled domain.
     */
    
    public void updateWithRecompiledDomain(Domain newDomain, NetworkPanel newModel) throws ExceptionGarveren, CompilationAbortedException{
        
    		// Uses the domain and model it is given, and unlike updateDomain it neither copies
    		// cases nor deletes the previous domain.
    		root = new BeliefBarRootNode(newModel, preferences, newDomain, traverseRootPath);
        	root.initialize();
        	tree = new BeliefBarTree(root, garveren, preferences, project);
            Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
   			scroll.setViewportView(tree);
   			for(Node n: newModel.nodeList){
   				if(n.monitor != null)
   					n.monitor.updateApiNode();
   				if(n.policiesWindow != null)
   					n.policiesWindow.updateApiNode();
   			}    		
		rootCliques.clear();
    	for(COM.garveren.HAPI.JunctionTree jt: root.domain.getJunctionTrees())
    		rootCliques.put(jt, jt.getRoot());
        
    	project.getNetworkPanel().containsUncompiledChanges(false);
    	try {
			GarverenGUIUtils.setUseSampledValue(root.domain, false);
			root.update();
			repaint();
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
    }
   
    /**
     * Recreates the domain and writes the clique sizes.
     */
    public void recreateDomain() throws ExceptionGarveren, CompilationAbortedException {
    	// Keeps the domain compiled (uncompile false) and then writes the clique sizes of the
    	// rebuilt domain.
    	recompileDomain(false);
    	GarverenGUIUtils.writeCliqueSize(root.domain);
    }

    
    /**
     * Updates the tree to reflect changes in the domain.
     */
    public void update() throws ExceptionGarveren {
    	update(false);
    }    

    /**
     * The flag controls whether monitors refresh their graphs; when it is true the network panel
     * also marks its graphs for update. The junction forest view is refreshed whenever it is
     * shown.
     */
    public void update(boolean updateMonitors) throws ExceptionGarveren {
    	root.update();
    	((GarverenProjectFrame)garveren.desktop.getSelectedFrame()).getNetworkPanel().updateMonitors(updateMonitors);
		if(updateMonitors)
			project.getNetworkPanel().graphsToUpdate(true);		
		if(project.getJunctionForest() != null)
			project.getJunctionForest().update();
    	repaint();
    }          


	protected boolean isCompressed() throws ExceptionGarveren {
		return root.domain.isCompressed();
	}
	
	
	/**
	 * Counts evidence whether it is still pending or already propagated.
	 */
	public boolean evidenceIsEntered() throws ExceptionGarveren {
		return (root.domain.evidenceToPropagate() || root.domain.evidenceIsPropagated());
	}
	
	public void collapseTree() {
		tree.collapse();
		// Collapsing the tree deselects all nodes in the network panel, and expanding it selects
		// them all.
		project.getNetworkPanel().deselectAllNodes(true);		
	}
	
    public void expandTree() {
    	tree.expand();
    	project.getNetworkPanel().selectAllNodes(false);
    }
	
    public void expandNode(COM.garveren.HAPI.Node n) {
    	expandNode(n, true);
    }
    
	/**
	 * Finds the tree path by the node's title and expands it only if it is collapsed.
	 * ignoreExpansion is set for this call only and reset afterwards, and scrollToVisible stays
	 * false. Lookup errors are reported, not thrown.
	 */
	public void expandNode(COM.garveren.HAPI.Node n, boolean ignoreExpansion) {
		tree.scrollToVisible = false;
		tree.ignoreExpansion = ignoreExpansion;
		
		try{
			String nodeTitle = GarverenGUIUtils.getNodeTitle(n);
			TreePath tp =  tree.treePaths.get(nodeTitle);
			if(tree.isCollapsed(tp))
				tree.expandPath(tp);			
		} catch (Exception exception) {
			new GarverenGUIError(exception);
		}
		
		tree.ignoreExpansion = false;
		tree.scrollToVisible = false;   
	}
	
	/**
	 * Like expandNode, but it collapses the node's path only if it is expanded, and always with
	 * ignoreExpansion set.
	 */
	public void collapseNode(COM.garveren.HAPI.Node n) {
		tree.scrollToVisible = false;
		tree.ignoreExpansion = true;
		
		try{
			String nodeTitle = GarverenGUIUtils.getNodeTitle(n);
			TreePath tp =  tree.treePaths.get(nodeTitle);
			if(tree.isExpanded(tp)) {
				tree.collapsePath(tp);
			}

		} catch (Exception exception) {
			new GarverenGUIError(exception);
		}
		
		tree.ignoreExpansion = false;
		tree.scrollToVisible = false;
	}
	
	public Domain getDomain(){
		return root.domain;
	}
	
	public void setRootName(String s){
		root.name = s;
	}
	
	/**
	 * Separation is tested on the domain nodes that match the given nodes.
	 */
	protected boolean isSeparated(COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2) throws ExceptionGarveren{
		return getDomain().areNodesSeparated(getDomainNodeFor(n1), getDomainNodeFor(n2));
	}
	
	protected boolean isSeparated(COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2, NodeList nl) throws ExceptionGarveren{
		return getDomain().areNodesSeparated(getDomainNodeFor(n1), getDomainNodeFor(n2), nl);
	}
	
	protected boolean hasEvidence(COM.garveren.HAPI.Node n) throws ExceptionGarveren{
		return getDomainNodeFor(n).evidenceIsEntered();
	}
	
	protected boolean hasLikelihood(COM.garveren.HAPI.Node n) throws ExceptionGarveren{
		return getDomainNodeFor(n).likelihoodIsEntered();
	}

	
	
	/**
	 * Returns the cached vector when there is one. Otherwise it fills one entry per state of each
	 * discrete chance node, in node order, and caches the result. Example: A with 2 states, a
	 * continuous node C and B with 3 states give [A0, A1, B0, B1, B2].
	 */
	private double[] getAllProbabilities() throws ExceptionGarveren{
		double[]  allValues = getCachedProbabilitiesInDomain();
		if(allValues!=null)
			return allValues;
		
		int i=0;
		int n=0;
		NodeList nl = getDomain().getNodes();
		for(COM.garveren.HAPI.Node node: nl)
			if(node instanceof COM.garveren.HAPI.DiscreteChanceNode)
				n+=((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
		allValues = new double[n];
		
		for(COM.garveren.HAPI.Node node: nl){
			if(node instanceof COM.garveren.HAPI.DiscreteChanceNode){
				int ns = ((COM.garveren.HAPI.DiscreteChanceNode) node).getNumberOfStates();
				for(int s=0; s<ns; s++){
					allValues[i++] = ((COM.garveren.HAPI.DiscreteChanceNode) node).getBelief(s);
				}
			}
			
		}
		
		setCachedProbabilitiesInDomain(allValues);
		return allValues;
	}
	
	/**
	 * Steps through priors and current beliefs with the same index while an iterator follows the
	 * matching node and state. The indices line up only when the domain's node list matches the
	 * one priors came from.
	 */
	public LinkedList<ConflictResolutionHypothesis> getConflictResolutions(double threshold) throws ExceptionGarveren{
		int i=0;
		double[]  allValues = getAllProbabilities();
		
		// start at the first node of the domain:
		ListIterator<COM.garveren.HAPI.Node> itr= getDomain().getNodes().listIterator();
		COM.garveren.HAPI.Node n = itr.next();
		int state=0;
		
		LinkedList<ConflictResolutionHypothesis> result=new LinkedList<ConflictResolutionHypothesis>();
		
		for(i=0; i<priors.length; i++){
			
			// find next discrete node:
			while(!(n instanceof COM.garveren.HAPI.DiscreteChanceNode) && itr.hasNext())
				n = itr.next();

			// skip undefined beliefs (zero prior or zero posterior) 
			if(priors[i] == 0 || allValues[i] == 0  || n.evidenceIsEntered()){ 
			}
			else{	
				// The score is ln(posterior / prior). Example: prior 0.1 and posterior 0.4 give ln
				// 4 ≈ 1.386, which passes a threshold of 1. Zero probabilities and nodes with
				// evidence are skipped above so the logarithm stays defined.
				double score = Math.log(allValues[i] / priors[i]);
				if(score > threshold) {
					result.add(new ConflictResolutionHypothesis(this,(COM.garveren.HAPI.DiscreteChanceNode) n, state, score, threshold));
				}
			}

			
			state++;
			// After a node's last state the iterator moves on, except at the final index, where
			// there is no further node to read.
			if(state >= ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates() && i<priors.length-1){
				// move to next state variable
				state = 0;
				n = itr.next();
			}
			
			
		}
		
		return result;
	}
	
	/**
	 * Changes which clique a junction tree is propagated from, then propagates if needed so the
	 * view follows.
	 */
	public void setRootClique(COM.garveren.HAPI.JunctionTree jt, COM.garveren.HAPI.Clique c) throws ExceptionGarveren{
			rootCliques.put(jt,c);
			propagateIfNecessary();
	}
	
	
    
	public void showPrivateForSelected(boolean pp) throws ExceptionGarveren{
		tree.showPrivateForSelected(pp);
	}
	
	
	public boolean showPrivateForSelected() throws ExceptionGarveren{
		return tree.showPrivateForSelected();
	}
    
	public GarverenProjectFrame getProjectFrame(){
		return project;
	}
	
	
	// Observers for evidence
	LinkedList<EvidenceListener> evidenceListeners = null;
	/**
	 * The list is created on first use; unlike policy listeners, the same listener can be added
	 * twice.
	 */
	public void addEvidenceListener(EvidenceListener el){
		if(evidenceListeners==null)
			evidenceListeners = new LinkedList<EvidenceListener>();
		evidenceListeners.add(el);
	}
	
	public void removeEvidenceListener(EvidenceListener el){
		if(evidenceListeners!=null)
			evidenceListeners.remove(el);
	}
	
	protected void fireEvidenceEntered(COM.garveren.HAPI.Node n){
		if(evidenceListeners != null) 
			for(EvidenceListener el: evidenceListeners){
				el.evidenceEntered(n);
			}	
	}
	protected void fireEvidenceRetracted(COM.garveren.HAPI.Node n){
		if(evidenceListeners != null)
			for(EvidenceListener el: evidenceListeners){
				el.evidenceRetracted(n);
			}	
	}
	
}
