/*
 * Shows the beliefs of a compiled domain as a tree in a scroll pane, and runs inference actions on
 * that domain: propagation, evidence retraction, adaptation, EM learning, policy updates, DBN
 * window moves and recompilation. The shared state is the root node, which holds the domain, and
 * the tree built from it; both are replaced whenever the domain is rebuilt. Other shared state
 * includes a map from each junction tree to the clique that propagation starts from, a baseline
 * belief array for conflict analysis, and a belief cache kept in the domain's user data that each
 * propagation clears. A tables-changed flag kept as a domain attribute decides whether
 * transferTablesToClass copies tables back, and policy and evidence listeners are told about
 * changes after each action.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Clique;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.Domain.Equilibrium;
import COM.garveren.HAPI.Domain.EvidenceMode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

/**
 * Code outside this class that keeps a reference to root or tree is left with a stale one after
 * updateDomain, recompileDomain or updateWithRecompiledDomain, since each of these builds new
 * ones.
 */
public class BeliefBarPanel extends JPanel
{
	BeliefBarTree tree;
	JScrollPane scroll;
	BeliefBarRootNode root;
	GarverenGUIFrame garveren;
	Preferences preferences;
	GarverenNetworkFrame project;
	
	/**
	 * Short-lived snapshot set by backupPolicies and dropped by clearPolicyBackup; restorePolicies
	 * does nothing while it is null.
	 */
	private GarverenGUIUtils.PolicyBackup tempPolicyBackup = null;
	/**
	 * Separate snapshot from storePolicies and read by recallPolicies, so a temporary backup never
	 * overwrites it.
	 */
	private GarverenGUIUtils.PolicyBackup policyStorage = null;
	   

	LinkedList<PolicyUpdateListener> policyListeners = new LinkedList<PolicyUpdateListener>();

	protected boolean PMIPropagation = false;//used to temporarily avoid calling new CDVT propagation inside a first CDVT propagation
	
	/**
	 * For each junction tree, the clique that propagate starts from when a junction forest view
	 * exists; it is filled with each tree's default root and can be replaced through
	 * setRootClique.
	 */
	HashMap<JunctionTree,Clique> rootCliques;
	
 	/** All the network priors, used to compute conflicting evidence */
  	double[] priors;

  	/**
  	 * Passed to every BeliefBarRootNode this panel builds, so rebuilt roots use the same path.
  	 */
  	private NodeList traverseRootPath;
	
	public BeliefBarPanel(GarverenGUIFrame garveren,GarverenNetworkFrame project,
			Domain domain, NodeList traverseRootPath) 
	throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException
	{
		this.traverseRootPath = traverseRootPath;
		this.garveren = garveren;
		preferences = this.garveren.preferences;
		this.project = project;
		// The root must be initialized before the tree is built from it.
		root = new BeliefBarRootNode(project.getNetworkPanel(), preferences, domain, traverseRootPath); 
		root.initialize();			
		tree = new BeliefBarTree(root,this.garveren,this.garveren.preferences,project);
		Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
		scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(200,200));
		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		project.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")).setEnabled(false);
		rootCliques = new HashMap<JunctionTree,Clique>();
		for (JunctionTree t : Function.getJunctionTrees(root.domain))
		{
			rootCliques.put(t, t.getRoot());
		}

		setTablesChanged(false);
		// Baseline beliefs for getConflictResolutions; if the domain's user data already holds a
		// double array, that array is reused instead of being read again.
		priors = getAllProbabilities();
	}
	
	public BeliefBarPanel(GarverenGUIFrame garveren) 
	throws ExceptionGarveren, OutOfMemoryError, CompilationAbortedException
	{
		// Passes null for both the domain and the traverse path, so how they are chosen is left to
		// BeliefBarRootNode.
		this(garveren,garveren.getSelectedNetworkFrame(),null, null);
	}

	private double[] getCachedProbabilitiesInDomain()
	{
		Object domainUserData = root.domain.getUserData();
		// Any user data that is not a double array, null included, counts as no cache.
		if (domainUserData != null && domainUserData instanceof double[])
		{
			return (double[])domainUserData;
		}
		return null;
	}

	private void setCachedProbabilitiesInDomain(double[] chache)
	{
		// Passing null clears the cache so the next getAllProbabilities reads beliefs again; any
		// other user data on the domain is overwritten.
		root.domain.setUserData(chache);
	}

	protected void setTablesChanged(boolean changed)
	{
		try
		{
			// The flag is the attribute set to "1" when true and removed (null) when false; it
			// lives on the domain, so it goes away with a replaced domain, and a failure here
			// leaves it unchanged without notice.
			root.domain.setAttribute(
				HR.HR_Tmp_Tables_Changed(),
				changed
				? "1"
				: null);
		}
		catch (Exception ex)
		{
		}
	}
	
	private boolean tablesChanged()
	{
		try
		{
			// Any non-null value counts as changed, and a failed read counts as unchanged.
			return root.domain.getAttribute(HR.HR_Tmp_Tables_Changed()) == null ? false : true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	public Dimension getPreferredSize()
	{
		return tree.getPreferredSize();
	}
	
	public void updateDomain(NetworkPanel editorNet) 
		throws ExceptionGarveren, CompilationAbortedException
	{
		Domain oldDomain = root.domain;
		BeliefBarRootNode oldRoot = root;
		BeliefBarTree oldTree = tree;
		try
		{
			// The new root is built from the editor network with a null domain; the old root,
			// domain and tree are held above so the catch block can put them back.
			root = new BeliefBarRootNode(editorNet, preferences, 
					null, this.traverseRootPath); 
			root.initialize();
			tree = new BeliefBarTree(root,garveren,preferences,project);
			Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
			scroll.setViewportView(tree);
			// The old domain is deleted only when it is not the editor's home domain.
			if (oldDomain!=editorNet.getHome())
				oldDomain.delete();
			editorNet.updateSecretNodes();
			editorNet.updateAPINodesInMonitors();
			editorNet.updateAPINodesInPolicies();
		}
		catch (ExceptionGarveren e)
		{
			root = oldRoot;
			// Puts the domain saved at entry back into the old root's field explicitly before its
			// tree is shown again; the exception is then rethrown to the caller.
			root.domain = oldDomain;
			tree = oldTree;
			scroll.setViewportView(tree);
			throw e;
		}
	}

	public void initialize()
	throws ExceptionGarveren
	{
		root.domain.initialize();
		setCachedProbabilitiesInDomain(null);
		GarverenGUIUtils.setUseSampledValue(root.domain,false);
		project.getNetworkPanel().setContainsUncompiledChanges(false);
		String autoUpdStr = root.homeClass.getAttribute(HR.HR_Monitor_AutoUpdGraph());
		// True only when the attribute is exactly "1"; a missing or other value gives false.
		boolean autoUpdGraphs = ((autoUpdStr == null) || (!autoUpdStr.equals("1")) ? false : true);
		project.getNetworkPanel().updateMonitors(autoUpdGraphs);
		// With "1", monitors are updated with true and update gets false; otherwise monitors get
		// false and update gets true, which also marks graphs for update.
		update(!autoUpdGraphs);
		// Null stands for the whole domain here rather than for one node.
		fireEvidenceRetracted(null);
		for (Link link : project.getNetworkPanel().linkList)
		{
			if (link instanceof CDVTLink)
			{
				// One sum-normal propagation is run if at least one CDVT link exists; the break
				// keeps it from running once per link.
				propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
				break;
			}
		}
		firePolicyUpdated();
		
		for (int i = 0; i < project.networkPanel.getTextLabels().size(); ++i) 
		{
			TextLabel textLabel = project.networkPanel.getTextLabels().get(i);
			StateBinder binder = textLabel.getStateBinder();
			if(binder != null)
			{
				// A label switches to its run-mode text area when any of its binder lists is
				// non-empty.
				if (!binder.nodeStates.isEmpty()|| !binder.groupStrings.isEmpty()
						|| !binder.groupStarts.isEmpty()
						|| !binder.groupEnds.isEmpty()
						|| !binder.groupMessages.isEmpty()
						|| !binder.errorIndexes.isEmpty()
						|| !binder.successIndexes.isEmpty())
				{
					textLabel.setRunModeTextArea();
				}
			}
		}
	}
	
	
	public double getLogLikelihood()
	{
		double logLikelihood = 0.0d;
		try 
		{
			logLikelihood = root.domain.getLogLikelihood();
		}
		catch (Exception ex)
		{
			// On failure an error object is built from the exception and 0.0 is returned.
			GarverenGUIError error = new GarverenGUIError(ex);
		}
		return logLikelihood;
	}


	public String getNormalizationConstant()
	{
		final double normalizationConstant;
		double normalizationConstantTmp = 0.0d;
		try 
		{
			normalizationConstantTmp = root.domain.getNormalizationConstant();
		}
		catch (Exception ex)
		{
			GarverenGUIError error = new GarverenGUIError(ex);
		}
		normalizationConstant = normalizationConstantTmp;
		// Values of 0.001 or more are printed with six digits; smaller ones, including the 0.0
		// left by a failure, use the form with the extra true argument.
		if (normalizationConstant >= 0.001d)
		{
			return GarverenGUIUtils.printDouble(normalizationConstantTmp,6);
		}
		else
		{
			return GarverenGUIUtils.printDouble(normalizationConstantTmp,6, true);
		}
	}

	
	public boolean canMoveTimeWindow()
	{
	    try
	    {
			// Any exception is logged and gives false.
			return GarverenGUIUtils.canUseTriangulateDBN(root.domain);
	    }
	    catch (Exception e)
	    {
	    	d.log(e);
	    	return false;
	    }
	}

	public void moveTimeWindow()
	throws ExceptionGarveren
	{
		root.domain.moveDBNWindow(1);

	}

	public void moveTimeWindow(int n)
	throws ExceptionGarveren
	{
		long initialStep = root.domain.getDBNWindowOffset();
		int size = GarverenGUIUtils.getDBNNumberOfSlices(root.domain);
		
		// Any n up to the slice count, including zero or negative values, goes to a single
		// moveDBNWindow call.
		if (n <= size)
		{
			root.domain.moveDBNWindow(n);
		}
		else
		{
			// The number of slides to move overlaps the old window. We can obtain 
			// the same effect by moving a series of overlaping windows.
			
			int slicesLeft = n;
			while (slicesLeft > 0)
			{
				// slicesLeft never exceeds n, so the step is the smaller of slicesLeft and size;
				// for size 3 and n 7 the steps are 3, 3 and 1.
				int step = Math.min(Math.min(slicesLeft, n), size);			
				root.domain.moveDBNWindow(step);
				slicesLeft -= step;
			}
			assert(slicesLeft == 0) : "slicesLeft == 0, was " + slicesLeft;
			assert(root.domain.getDBNWindowOffset() == initialStep + n) 
				: 	"root.domain.getDBNWindowOffset() == initialStep + n, was " +
					root.domain.getDBNWindowOffset() + " == " + initialStep + " + " + n;
		}
	}

	public void rewindDBN()
	throws ExceptionGarveren
	{
		root.domain.initializeDBNWindow();
	}

	public void adapt()
	throws ExceptionGarveren
	{
		GarverenGUIUtils.configureDomain(root.domain);
		// Adaptation runs on the result of a fresh sum-normal propagation.
		root.domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
		root.domain.adapt();
		GarverenGUIUtils.setUseSampledValue(root.domain,false);
		update();
		// Marks the learned tables so a later transferTablesToClass copies them to the class.
		setTablesChanged(true);     	
		firePolicyUpdated();
	}
	
	public void emLearning(Preferences preferences)
	throws ExceptionGarveren
	{
		EMLearningSetupPane setupPane = new EMLearningSetupPane(root.domain,preferences);
	    // Centers the pane on the main frame: an 800 wide frame and a 300 wide pane give an x
	    // offset of 400 - 150 = 250.
	    int posX = (garveren.getWidth()/2) - (setupPane.getPreferredSize().width/2);
	    int posY = (garveren.getHeight()/2) - (setupPane.getPreferredSize().height/2);
	    setupPane.setLocation(garveren.getX()+posX,garveren.getY()+posY);
	    setupPane.pack();
	    setupPane.setVisible(true);
    	// The refresh and the changed flag follow whether or not any learning was run in the pane.
    	update();
    	setTablesChanged(true);
	}

	public boolean transferTablesToClass()
	throws ExceptionGarveren
	{
		// Tables are copied only when the flag is set, the flag is cleared either way, and the
		// result tells whether anything was copied.
		boolean changes = tablesChanged();
		if (changes)
		{	    
			root.transferTableToClass();
			project.getNetworkPanel().redisplayTables();
		}
		setTablesChanged(false);     	
		return changes;
	}
	
	public void updateColors()
	{
		root.updateColors();
		tree.repaint();
	}
	
	public void updateBeliefPrecision()
	{
		root.updateBeliefPrecision();
		// Refreshes the monitors of the selected frame, which may be another frame than this
		// panel's own.
		garveren.getSelectedNetworkFrame().getNetworkPanel().updateMonitors(false);
		tree.repaint();
	}
	
	public Node getDomainNodeFor(Node node)
	{
		Node domainNode = root.getDomainNodeFor(node); 
		//if the home domain is a DBN domain, return the node in the active time slice
		try
		{
			if (domainNode != null)
			{
				// In a DBN domain the node is swapped for its copy in the active slice; nodes with
				// a temporal master take the slice before it, so with slice 2 active they come
				// from slice 1.
				if (GarverenGUIUtils.isDBNDomain(domainNode.getHomeDomain()))
				{
					if (node.getTemporalMaster()!=null)
					{
						domainNode = GarverenGUIUtils.getThisDBNNodeInSlice(domainNode, whichTimeSliceIsActive() - 1);					
					}
					else
					{
						domainNode = GarverenGUIUtils.getThisDBNNodeInSlice(domainNode, whichTimeSliceIsActive());					
					}
				}
			}
		} catch (Exception ex) { }
		return domainNode;
	}
	
	public Node getClassNodeFor(Node node)
	{
		return root.getClassNodeFor(node);
	}
	
	/*
	 * Returns the node that is selected in the tree based on the node
	 * on the same home domain
	 */
	public Node getSelectedNode(Node node)
	{
		TreePath path = getPathFromClassNode(node);
		// Node rows give their own node, state rows give their owner's node, component rows give
		// the instance node, and any other row gives null.
		BeliefBarNode selected = (BeliefBarNode)path.getLastPathComponent();
		if (selected instanceof BeliefBarDNode || selected instanceof BeliefBarCCNode)
			return selected.node;
		if (selected instanceof BeliefBarD)
			return ((BeliefBarD)selected).owner.node;
		if (selected instanceof BeliefBarCC)
			return ((BeliefBarCC)selected).owner.node;
		if (selected instanceof BeliefBarCompNode)
			return ((BeliefBarCompNode)selected).instanceNode;
		if (selected instanceof BeliefBarUtilityNode)
			return ((BeliefBarUtilityNode)selected).node;
		if (selected instanceof BeliefBarUtility)
			return ((BeliefBarUtility)selected).owner.node;
		return null;
	}
	
	public ArrayList<Node> getSelectedNodes()
	{
		ArrayList<Node> selectedNodes = new ArrayList<Node>();
		// Null entries in the tree's selection set are left out of the copy.
		for (Node n : tree.selectedNodes)
			if (n != null)
				selectedNodes.add(n);
		return selectedNodes;
	}
	
	public Node getSelectedNode()
	{
		BeliefBarNode selected = tree.getSelected();
		if (selected instanceof BeliefBarDNode || selected instanceof BeliefBarCCNode)
			return selected.node;
		if (selected instanceof BeliefBarD)
		{
			return ((BeliefBarD)selected).owner.node;
		}
		if (selected instanceof BeliefBarCC)
		{
			return ((BeliefBarCC)selected).owner.node;
		}
		if (selected instanceof BeliefBarCompNode)
			return ((BeliefBarCompNode)selected).instanceNode;
		if (selected instanceof BeliefBarUtilityNode)
			return ((BeliefBarUtilityNode)selected).node;
		if (selected instanceof BeliefBarUtility)
			return ((BeliefBarUtility)selected).owner.node;
		return null;
	}
	
	public void setSelectedNode(Node node)
	{
		// Clears the single selection and adds the node to the multi-selection set before the root
		// selects it in the tree.
		tree.selected = null;
		tree.selectedNodes.add(node);
		root.setSelectedNode(node, tree);
	}
	
	//Propagation and evidence
	public void propagateIfNecessary()
	{
        // The tree decides whether propagation is needed; button and menu states are refreshed
        // after it so they match the result.
        tree.propagateIfNecessary();
        project.getNetworkPanel().updateButtonAndMenuStates();
	}
	
	public void writePropagationMessage(Equilibrium tp, EvidenceMode em)
	throws ExceptionGarveren
	{
		String nCons;
		String logBelief;
    	double nCon = root.domain.getNormalizationConstant();
    	double tempLogBelief = root.domain.getLogNormalizationConstant();
		// Magnitudes below 0.0001 use four digits with the true flag, all others six digits; the
		// log constant below follows the same rule.
		if (Math.abs(nCon) < 0.0001)
		{   			
			nCons = GarverenGUIUtils.printDouble(nCon,4,true);
		}
		else
		{
			nCons = GarverenGUIUtils.printDouble(nCon,6,false);
		}
		if (Math.abs(tempLogBelief) < 0.0001)
		{   			
			logBelief = GarverenGUIUtils.printDouble(tempLogBelief,4,true);
		}
		else
		{
			logBelief = GarverenGUIUtils.printDouble(tempLogBelief,6,false);
		}
		if (project.getNetworkPanel().isLIMIDs())
		{
			// For LIMIDs the expected utility is appended after the normalization constant,
			// formatted by the same rule.
			nCons += ", EU(\u0394) = " + 			
				(Math.abs(root.domain.getExpectedUtility()) < 0.0001 ? 
				    	GarverenGUIUtils.printDouble(root.domain.getExpectedUtility(),4,true) : 
		    			GarverenGUIUtils.printDouble(root.domain.getExpectedUtility(),6,false));
		}
		if (tp == Domain.H_EQUILIBRIUM_SUM)
		{
			if (em == Domain.H_EVIDENCE_MODE_NORMAL)
			{
				Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_normal") + 
						nCons + ", " + GarverenGUIConstants.get("PROPAGATION_sum_log_normal") + logBelief);
			}
			else
			{
				Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("PROPAGATION_sum_fast") + 
						nCons + ", " + GarverenGUIConstants.get("PROPAGATION_sum_log_normal") + logBelief);				
			}
		}
		else
		{
			// Max propagation picks the "no evidence" message when no evidence has been
			// propagated, and it omits the log value.
			boolean isPropagated = root.domain.evidenceIsPropagated();
			if(em == Domain.H_EVIDENCE_MODE_NORMAL)
			{
				Garveren.mainFrame.statusBar.write((isPropagated ? 
						GarverenGUIConstants.get("PROPAGATION_max_normal") : 
						GarverenGUIConstants.get("PROPAGATION_max_normal_no_evidence")) + nCons);
			}
			else
			{
				Garveren.mainFrame.statusBar.write((isPropagated ? 
						GarverenGUIConstants.get("PROPAGATION_max_fast") : 
						GarverenGUIConstants.get("PROPAGATION_max_fast_no_evidence")) + nCons);
			}
		}
	}
	
	public void propagate(Equilibrium equilibrium, EvidenceMode evidenceMode)
	throws ExceptionGarveren
	{
		GarverenGUIUtils.configureDomain(root.domain);
		// The inference engine is reset before each propagation.
		root.domain.resetInferenceEngine();
		// With a junction forest view open, each tree propagates from the clique stored for it in
		// rootCliques; otherwise the whole domain propagates at once.
		if (project.getJunctionForest() != null)
		{
			for (JunctionTree t : Function.getJunctionTrees(root.domain))
			{
				rootCliques.get(t).propagate(equilibrium,evidenceMode);
			}
		}
		else
		{
			root.domain.propagate(equilibrium,evidenceMode);
		}
		GarverenGUIUtils.setUseSampledValue(root.domain,false);
		String autoUpdStr = root.homeClass.getAttribute(HR.HR_Monitor_AutoUpdGraph());
		// With the attribute "1" this value is false; with any other value, or none, it is true,
		// and it is passed to update as the monitor flag.
		boolean noUpdate = !((autoUpdStr == null) || (!autoUpdStr.equals("1")) ? false : true);
		update(noUpdate);
		if (PMIPropagation == false)
		{
			// A nested propagate call made during CDVT link propagation sees the flag set and
			// skips this block; finally resets the flag even when a call throws, and root.update
			// runs only in the outer call.
			PMIPropagation = true;
			try
			{
				GarverenGUIUtils.propagateAllCDVTLinks(project);
			}
			finally
			{
				PMIPropagation = false;
			}
			root.update();
		}
		// Beliefs have changed, so the cache is cleared and the next getAllProbabilities reads
		// them again.
		setCachedProbabilitiesInDomain(null);
		project.getNetworkPanel().updateButtonAndMenuStates();
        writePropagationMessage(equilibrium, evidenceMode);
        tree.paintInconcistent = false;
		firePolicyUpdated();
		for (int i = 0; i < project.networkPanel.getTextLabels().size(); ++i) 
		{
			TextLabel textLabel = project.networkPanel.getTextLabels().get(i);
			StateBinder binder = textLabel.getStateBinder();
			if(binder != null)
			{
				if (!binder.nodeStates.isEmpty()|| !binder.groupStrings.isEmpty()
						|| !binder.groupStarts.isEmpty()
						|| !binder.groupEnds.isEmpty()
						|| !binder.groupMessages.isEmpty()
						|| !binder.errorIndexes.isEmpty()
						|| !binder.successIndexes.isEmpty())
				{
					textLabel.setRunModeTextArea();
				}
			}
		}

	}
	
	//Policy calculations
	public void backupPolicies() throws ExceptionGarveren
	{
		// Replaces any earlier temporary snapshot with the current policies.
		tempPolicyBackup = new GarverenGUIUtils.PolicyBackup(root.domain);
	}
	
	public void clearPolicyBackup()
	{
		tempPolicyBackup = null;
	}
	
	public void restorePolicies() 
	throws Exception
	{
		if (tempPolicyBackup != null)
		{
			// The backup is kept after restoring, so it can be restored again until
			// clearPolicyBackup is called.
			tempPolicyBackup.restorePolicies(root.domain);
		}
	}
	
	public void storePolicies() 
	throws ExceptionGarveren
	{
		// Button states are refreshed because storing changes whether recall is possible.
		policyStorage = new GarverenGUIUtils.PolicyBackup(root.domain); 
    	project.getNetworkPanel().updateButtonAndMenuStates();
	}
	
	public void recallPolicies()
	throws Exception
	{
		// When nothing is stored, the view is still refreshed and listeners are still notified.
		if (policyStorage != null)
		{
	    	policyStorage.restorePolicies(root.domain);
		}
		update();
		firePolicyUpdated();
    	project.getNetworkPanel().updateButtonAndMenuStates();
	}
	
	public boolean storedPoliciesCompatible()
	throws ExceptionGarveren
	{
		// False when nothing is stored, and also when the stored policies do not match the current
		// domain.
		return (policyStorage != null && policyStorage.compatible(root.domain));
	}

	public void resetUninstantiatedPolicies()
	throws ExceptionGarveren
	{
		//Set all uninitialize DiscreteDecisionNodes policies to 1.0
    	for (Node node : root.domain.getNodes())
    	{
    		if (node instanceof DiscreteDecisionNode)
    		{
    			// Only decision nodes that have no evidence entered have every table entry set to
    			// 1.0.
    			if (!node.evidenceIsEntered())
    			{
    				Table table = node.getTable();
    				table.setAllDataItems(1.0);
    			}
    		}
    	}
    	setTablesChanged(true);
    	propagateIfNecessary();
		update();
		firePolicyUpdated();
	}
	
	public void updatePolicies()
	throws ExceptionGarveren
	{
		// The status message is then written as sum-normal, whatever mode was used before.
		root.domain.updatePolicies();
		update();
		setTablesChanged(true);     	
		firePolicyUpdated();
    	project.getNetworkPanel().updateButtonAndMenuStates();
        writePropagationMessage(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
	}
	
	public interface PolicyUpdateListener
	{
		public void policyUpdated();
	}
	
	public void addPolicyUpdateListener(PolicyUpdateListener listener)
	{
		// A listener that is already registered (by equals) is not added a second time.
		if (!policyListeners.contains(listener))
		{
			policyListeners.add(listener);
		}
	}
	
	public void removePolicyUpdateListener(PolicyUpdateListener listener)
	{
		policyListeners.remove(listener);
	}
	
	protected void firePolicyUpdated()
	{
		// Listeners are called in the order they were added; a listener that adds or removes
		// listeners during this loop makes the iterator throw.
		Iterator<PolicyUpdateListener> i = policyListeners.iterator();
		while (i.hasNext())
		{
			i.next().policyUpdated();
		}
	}
	
	
	
	public Node retractSelectedNode(Node startNode)
	{
		return retractNodeEvidence(getSelectedNode(startNode));
	}
	
	public Node retractSelectedNode()
	{
		return retractNodeEvidence(getSelectedNode());
	}
	
	public Node retractNodeEvidence(Node selectedNode)
	{
		try
		{
			// Discrete nodes retract their findings directly; a continuous node also retracts the
			// findings of the interval child of every CDVT link whose parent maps to it; any other
			// node, null included, retracts nothing but still goes through propagation and the
			// notifications.
			if (selectedNode instanceof DiscreteNode)
				((DiscreteNode) selectedNode).retractFindings();
			else if (selectedNode instanceof ContinuousChanceNode) {
				((ContinuousChanceNode) selectedNode).retractFindings();
			    for (Link link : project.getNetworkPanel().linkList)
				    if (link instanceof CDVTLink)
					    if (getDomainNodeFor(link.parent.getAPINode()) == selectedNode) 
					    {
						    ((IntervalDCNode)getDomainNodeFor(link.child.getAPINode())).retractFindings();
						    repaint();
						    project.guiFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
					    }
			}
			propagateIfNecessary();
			fireEvidenceRetracted(selectedNode);
			firePolicyUpdated();
		}
		catch (Exception ex)
		{
			// On failure an error object is built from the exception, and the node passed in is
			// still returned.
			GarverenGUIError error = new GarverenGUIError(ex);
		}
		return selectedNode;
	}

	/**
	 * Evidence saved by storeSettings and replayed after a recompile.
	 */
	LinkedList<BeliefBarTree.Evidence> allEvidence = null;
	/**
	 * True when all evidence had been propagated at the time of storeSettings.
	 */
	boolean doPropagation = false;

	public void storeSettings() throws ExceptionGarveren{
		allEvidence = new LinkedList<BeliefBarTree.Evidence>();
		// The list made on the line before is replaced at once by the tree's own list.
		allEvidence = tree.storeEvidence();
		doPropagation = !root.domain.evidenceToPropagate();
	}

	public void recompileDomain(boolean uncompile) throws ExceptionGarveren, CompilationAbortedException{
		// A snapshot is taken only while the domain is compiled; otherwise the previous snapshot,
		// which may be null, is reused.
		if(Function.isCompiled(root.domain))
			storeSettings();
		if(uncompile)
			root.domain.uncompile();
		try{
			updateDomain(project.getNetworkPanel());
		}catch(ExceptionGarveren eh){
			//If something went wrong compile original domain again
			if(uncompile){
				// If the rebuild fails, the original domain is compiled again; if that also fails,
				// all findings are retracted, it is compiled again and the saved evidence is
				// replayed. The first exception is rethrown in both cases.
				try{
					GarverenGUIUtils.configureDomain(root.domain);
					GarverenGUIUtils.compile(root.domain);

				} catch(ExceptionGarveren eh2){
					GarverenGUIUtils.configureDomain(root.domain);
					root.domain.retractFindings();
					GarverenGUIUtils.compile(root.domain);
					tree.restoreEvidence(allEvidence); 
				}
			}
			throw eh;
		}
		
		rootCliques.clear();
		for (JunctionTree t : Function.getJunctionTrees(root.domain))
		{
			rootCliques.put(t, t.getRoot());
		}
		// Priors are read before restoreEvidence, so the replayed findings are not part of this
		// read.
		priors = getAllProbabilities();
		// restoring stored settings
		tree.restoreEvidence(allEvidence);
		// Propagation runs again only if evidence was fully propagated before, no tables are
		// pending, and the replayed evidence is pending; for example, evidence that was propagated
		// before the recompile and is pending again after restore is propagated here.
		if(doPropagation)
			doPropagation = !root.domain.tablesToPropagate();
		if(doPropagation && root.domain.evidenceToPropagate()){
			GarverenGUIUtils.configureDomain(root.domain);
			root.domain.resetInferenceEngine();
			root.domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
			setCachedProbabilitiesInDomain(null);
		}
		project.getNetworkPanel().setContainsUncompiledChanges(false);
		try
		{
			GarverenGUIUtils.setUseSampledValue(root.domain,false);
			root.update();
			repaint();
		}
		catch (Exception ex)
		{
			GarverenGUIError error = new GarverenGUIError(ex);
		}
		for (Link link : project.getNetworkPanel().linkList)
		{
			if (link instanceof CDVTLink)
			{
				// As in initialize, one propagation is run when at least one CDVT link exists.
				propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
				break;
			}
		}
	}

	public void updateWithRecompiledDomain(Domain domain, NetworkPanel editorNet)
		throws ExceptionGarveren, CompilationAbortedException
	{
		// Unlike updateDomain, this installs the given domain with no rollback and no deletion of
		// the old domain, and priors keep their previous value.
		root = new BeliefBarRootNode(editorNet, preferences, 
				domain, this.traverseRootPath); 
		root.initialize();
		tree = new BeliefBarTree(root,garveren,preferences,project);
		Garveren.helpManager.registerComponent(tree,GarverenHelpConstants.HELP_FILE_node_list);
		scroll.setViewportView(tree);
		editorNet.updateSecretNodes();
		editorNet.updateAPINodesInMonitors();
		editorNet.updateAPINodesInPolicies();
		
		rootCliques.clear();
		for (JunctionTree t : Function.getJunctionTrees(root.domain))
		{
			rootCliques.put(t, t.getRoot());
		}
		project.getNetworkPanel().setContainsUncompiledChanges(false);
		try
		{
			GarverenGUIUtils.setUseSampledValue(root.domain,false);
			root.update();
			repaint();
		}
		catch (Exception ex)
		{
			GarverenGUIError error = new GarverenGUIError(ex);
		}
	}
	
	/*** Recompiles the domain and writes the clique sizes */
	public void recreateDomain()
	throws ExceptionGarveren, CompilationAbortedException
	{
		// Recompiles without uncompiling first, then writes the clique sizes.
		recompileDomain(false);
		GarverenGUIUtils.writeCliqueSize(root.domain);
	}
	
	public void update()
	throws ExceptionGarveren
	{
		update(false);
	}

	public void update(boolean updateMonitors)
    throws ExceptionGarveren
	{    
        root.update();	
        
        //Fall back to this panel's frame when no frame is selected
        GarverenNetworkFrame guiFrame = garveren.getSelectedNetworkFrame();
        // Falls back to this panel's own frame when no network frame is selected.
        if (guiFrame == null)
        {
        	guiFrame = project;
        }
        guiFrame.updateInputPanelFrame();
        guiFrame.getNetworkPanel().updateMonitors(updateMonitors);
        // Graphs are marked for update only when monitors are updated.
        if (updateMonitors)
            project.getNetworkPanel().graphsToUpdate(true);
        if (project.getJunctionForest() != null)
        {
            project.getJunctionForest().update();
        }
        repaint();
	}
	
	protected boolean isCompressed()
	throws ExceptionGarveren
	{
		return root.domain.isCompressed();
	}
	
	public boolean evidenceIsEntered()
	throws ExceptionGarveren
	{
		// True when evidence is either waiting to be propagated or already propagated.
		return root.domain.evidenceToPropagate() || root.domain.evidenceIsPropagated();
	}
	
	public void collapseTree()
	{
		tree.collapse();
		// Collapsing clears the selection in both the network panel and the tree, while expanding
		// selects all nodes.
		project.getNetworkPanel().deselectAllNodes(true);
		tree.selectedNodes.clear();
	}
	
	public void expandTree()
	{
		tree.expand();
		project.getNetworkPanel().selectAllNodes(false);
	}
	
	public void expandNode(Node node)
	{
		expandNode(node, true);
	}
	
  private int whichTimeSliceIsActive()
  {
    try
    {
      BeliefBarNode current = tree.getSelected();

      // Walks up from the selected row to the nearest time slice row; with no selection, or no
      // slice row above it, the root's second child is used.
      while (current != null
             && !(current instanceof BeliefBarTimeSliceNode))
      {
        current = (BeliefBarNode) current.getParent();
      }

      if (current == null)
      {
        // There is no BeliefBarTimeSliceNode above the selected BeliefBarNode.
        // Pick default.
        current = (BeliefBarNode) root.getChildAt(1);
      }

      return ((BeliefBarTimeSliceNode)current).timeSlice;
    }
    catch (Exception e)
    {
      d.log(e);
      // Return default
      return 1;
    }
  }

    private TreePath getPathFromClassNode(Node node)
    {
        TreePath path = null;
    	try
    	{
	        // For a DBN the enclosing time slice row is found the same way as in
	        // whichTimeSliceIsActive, and that row is selected.
	        if (GarverenGUIUtils.isDBNDomain(root.domain))
	        {
            BeliefBarNode current = tree.getSelected();
	          while (current != null
	                  && !(current instanceof BeliefBarTimeSliceNode))
	          {
	            current = (BeliefBarNode) current.getParent();
	          }
	          
	          if (current == null)
	          {
	            // There is no BeliefBarTimeSliceNode above the selected BeliefBarNode.
	            // Pick default.
	            current = (BeliefBarNode) root.getChildAt(1);
	         }
	          tree.setSelectionPath(new TreePath(current.getPath()));
	          if (node instanceof InstanceNode)
	          {
					// Instance nodes are matched by title among the children of that slice row.
					String labelToLookFor = GarverenGUIUtils.getNodeTitle (node);
	            for (Enumeration en = current.children(); en.hasMoreElements();)
	            {
	                BeliefBarNode btn = (BeliefBarNode) en.nextElement();
					if (labelToLookFor.equals(btn.getName()))
	                {
	                    path = new TreePath(btn.getPath());
						break;
	                }
	            }
	          }
	          else
	          {
	            // Other nodes are mapped to their domain node first; then the copy whose tree path
	            // has the chosen slice row at index 1, just under the root, is taken.
	            node = getDomainNodeFor(node);
	            if (node==null)
	              return null;

	            for (Iterator i = GarverenGUIUtils.getDBNNodesForAllSlices(node).iterator(); i.hasNext();)
	            {
	              Node nextNode = (Node) i.next();
	              TreePath np = root.getPathForDomainNode(nextNode);
	              if (np.getPathComponent(1) == current)
	              {
	                path = np;
	                break;
	              }
	            }
	          }
	        }
	        else
	        {
				String labelToLookFor = GarverenGUIUtils.getNodeTitle (node);
	        	// Outside a DBN the path is looked up by node title in the tree's path map, so
	        	// nodes with the same title share a path.
	        	path = tree.treePaths.get(labelToLookFor);
	        }
	        if (path != null && tree.isCollapsed(path))
	        {
	            tree.expandPath(path);
	        }
			return path;
    	}
    	catch (Exception ex)
    	{
			d.log(ex);
            // Any failure is logged, and whatever path was found so far, possibly null, is
            // returned.
            return path;
    	}
    }
    
	public void expandNode(Node node, boolean ignoreExpansion)
	{
		tree.scrollToVisible = false;
		// The tree's expansion flag is set only while this call expands the path and is reset to
		// false afterwards.
		tree.ignoreExpansion = ignoreExpansion;
		tree.selectedNodes.add(node);
		TreePath path = getPathFromClassNode(node);
		if (path != null && tree.isCollapsed(path))
	    {
	        tree.expandPath(path);
	    }
		tree.ignoreExpansion = false;
		tree.scrollToVisible = false;
	}
	
	public void collapseNode(Node node)
	{
		tree.scrollToVisible = false;
		// Expansion events are always ignored while collapsing, and the node leaves the selection
		// set even when no path is found.
		tree.ignoreExpansion = true;
		TreePath path = getPathFromClassNode(node);
		tree.selectedNodes.remove(node);
		if (path != null && tree.isExpanded(path))
		{
			tree.collapsePath(path);
		}
		tree.ignoreExpansion = false;
		tree.scrollToVisible = false;
	}
	
	public Domain getDomain()
	{
		return root.domain;
	}
	
	public void setRootName(String name)
	{
		root.name = name;
	}
	

	protected boolean hasEvidence(Node node)
	throws ExceptionGarveren
	{
		Node domainNode = getDomainNodeFor(node);
		if(domainNode == null)
		{
			return false;
		}
		return domainNode.evidenceIsEntered();
	}
	
	protected boolean hasLikelihood(Node node)
	throws ExceptionGarveren
	{
		// Unlike hasEvidence, this needs the node to have a domain counterpart.
		return getDomainNodeFor(node).likelihoodIsEntered();
	}

	private double[] getAllProbabilities() throws ExceptionGarveren
	{
		double[] probabilities;
		probabilities = getCachedProbabilitiesInDomain();
		if (probabilities != null)
		{
			return probabilities;
		}
		// The result is cached in the domain user data
		int numStates = 0;
		// The array is the beliefs of every discrete chance node, concatenated in getNodes order;
		// a node A with 2 states followed by B with 3 gives a length of 5, with A at 0-1 and B at
		// 2-4. Decision nodes are left out.
		NodeList nodes = getDomain().getNodes();
		for (Node n : nodes)
		{
			if (n instanceof DiscreteChanceNode)
			{
				numStates += ((DiscreteNode)n).getNumberOfStates();				
			}
		}
		probabilities = new double[numStates];
		int j = 0;
		for (Node n : nodes)
		{
			if (n instanceof DiscreteChanceNode)
			{
				int numStatesN = ((DiscreteChanceNode)n).getNumberOfStates(); 
				for (int k = 0; k < numStatesN; ++k)
				{
					probabilities[j++] = ((DiscreteChanceNode)n).getBelief(k);
				}
			}
		}
		setCachedProbabilitiesInDomain(probabilities);
		return probabilities;
	}
	
	
	public LinkedList<ConflictResolutionHypothesis> getConflictResolutions(double threshold)
	throws ExceptionGarveren
	{
		// Compares the current beliefs with the stored priors entry by entry, so both arrays must
		// have the same node and state layout, and the domain must have at least one node.
		double[] priorsAfterEvidence = getAllProbabilities();
		ListIterator<Node> j = getDomain().getNodes().listIterator();
		Node node = j.next();
		int index = 0;
		LinkedList<ConflictResolutionHypothesis> results = new LinkedList<ConflictResolutionHypothesis>();
		for (int i = 0; i < priors.length; ++i)
		{
			// Moves the iterator forward past nodes that are not discrete chance nodes, keeping it
			// in step with the array layout.
			while (!(node instanceof DiscreteChanceNode) && j.hasNext())
			{
				node = j.next();
			}
			// States with a zero value on either side, and nodes with evidence entered, are
			// skipped; a prior of 0.2 that rises to 0.6 gives ln 3 ≈ 1.10, which becomes a
			// hypothesis at a threshold of 1.0.
			if (priors[i] != 0 && priorsAfterEvidence[i] != 0 && !node.evidenceIsEntered())
			{
				// pointwise mutual information of the state
				double pmi = Math.log(priorsAfterEvidence[i] / priors[i]);
				if (pmi > threshold)
				{					
					results.add(new ConflictResolutionHypothesis(this,(DiscreteChanceNode)node,index,pmi,threshold));
				}
			}
			++index;
			// After the last state of a node the state index goes back to zero and the next node
			// is taken, except after the last array entry.
			if (index >= ((DiscreteNode)node).getNumberOfStates() && i < priors.length - 1 )
			{
				index = 0;
				node = j.next();
			}
		}
		return results;
	}
	
	public void setRootClique(JunctionTree tree, Clique rootClique)
	throws ExceptionGarveren
	{
		// Replaces the starting clique for that tree, then propagates if the tree reports it is
		// needed.
		rootCliques.put(tree, rootClique);
		propagateIfNecessary();
	}
	
	public void showPrivateForSelected(boolean show)
	throws ExceptionGarveren
	{
		tree.showPrivateForSelected(show);
	}
	
	public boolean showPrivateForSelected()
	throws ExceptionGarveren
	{
		return tree.showPrivateForSelected();		
	}
	
	public GarverenNetworkFrame getNetworkFrame()
	{
		return project;
	}
	
	/**
	 * Created only when the first listener is added; the fire methods return at once while it is
	 * null.
	 */
	LinkedList<EvidenceListener> evidenceListeners = null;
	/**
	 * This is intendet as a minimal mechanism to inform 
	 * listeners on changes to evidence caused by events in one handler  
	 */
	
	protected interface EvidenceListener
	{
		public void evidenceEntered(Node node);
		
		public void evidenceRetracted(Node node);
	}
	
	public void addEvidenceListener(EvidenceListener listener)
	{
		if (evidenceListeners == null)
		{
			evidenceListeners = new LinkedList<EvidenceListener>();
		}
		// Unlike policy listeners, adding the same listener twice registers it twice.
		evidenceListeners.add(listener);
	}
	
	public void removeEvidenceListener(EvidenceListener listener)
	{
		if (evidenceListeners != null)
			evidenceListeners.remove(listener);
	}
	
	protected void fireEvidenceEntered(Node node)
	{
		if (evidenceListeners == null)	
			return;
		for (EvidenceListener e : evidenceListeners)
		{
			e.evidenceEntered(node);
		}
	}
	
	/**
	 * initialize passes null here to stand for the whole domain.
	 */
	protected void fireEvidenceRetracted(Node node)
	{
		if (evidenceListeners == null)	
			return;
	  for (EvidenceListener e : evidenceListeners)
	  {
	  e.evidenceRetracted(node);
	  }
	}
}
