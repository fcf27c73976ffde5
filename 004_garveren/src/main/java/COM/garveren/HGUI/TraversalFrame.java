/*
 * Shows, in run mode, the network of a class instance reached through a path of nodes from an
 * owning project frame. The frame borrows the owner's domain for its belief bars and takes its
 * network panel's home model from the root frame. The constructor has to run preInitialize, then
 * build the network panel, then postInitialize, and only then rebuild the content pane. A listener
 * registered on the root (non-traversal) frame closes this window when the owner closes, or
 * rebuilds its panel after a recompile. The nested TraversalNetworkPanel recomputes menu and
 * button states so that editing and saving stay off.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * An internal project frame whose owner may itself be a TraversalFrame, so traversals can nest
 * into a chain that ends at an ordinary project frame.
 */
public class TraversalFrame extends GarverenProjectFrame {

    /**
     * Path of nodes leading to the traversed instance; its last node gives the window title, and a
     * failing getName on that node is taken as a sign that the instance no longer exists.
     */
    protected NodeList myTraverseRootPath = null;
    /**
     * Frame that opened this one; it may be another TraversalFrame, which is why
     * getRootProjectFrame walks the chain.
     */
    protected GarverenProjectFrame myOwner;
    /**
     * Class of the instance being shown; the same object is wrapped in the TraversalClassInfo set
     * at construction.
     */
    protected COM.garveren.HAPI.Class instanceClass;
    /**
     * Kept in a field so that doCloseWindow removes exactly the listener object the constructor
     * registered.
     */
    private TraversalFrameListener myTraversalFrameListener = null;

    public     TraversalFrame (GarverenGUIFrame gui, GarverenProjectFrame myCreator, COM.garveren.HAPI.Class myClass, NodeList path) throws ExceptionGarveren, CompilationAbortedException {

	    // Starts with an empty title; the real title comes from the path's last node in
	    // preInitialize.
	    super("", true, true, true, true);
	    // Class info must be set here, because getClassInfo() is read a few lines down to build
	    // the network panel.
	    setClassInfo(new TraversalClassInfo(myClass));
	    instanceClass = myClass;
	    myTraverseRootPath = path;
	    myOwner = myCreator;
	    // preInitialize must run first: setTitle repaints titleBar, and titleBar is only assigned
	    // inside preInitialize.
	    preInitialize(gui, myTraverseRootPath.getLast().getName());
	    // The panel's home model comes from the root frame's network panel, not from this frame,
	    // whose getHomeClass returns null.
	    if (getClassInfo().isClass())
	        networkPanel = new TraversalNetworkPanel(this,
		    getClassInfo().getCls(), 
		    getRootProjectFrame().getNetworkPanel().getHome());
	    postInitialize(false);

	    // Discards whatever layout the initialization calls put in the content pane and rebuilds
	    // it as a run-mode split view.
	    getContentPane().removeAll();
	    getContentPane().setLayout(new BorderLayout());
	    // The run flag is set before the run toolbar and belief bars are created, so they are
	    // built for run mode.
	    runMode = true;
	    createRunToolBar();
	    // Belief bars share the creator's domain instead of compiling a new one, and get the path
	    // so they can work with the traversed instance.
	    beliefBars = new BeliefBarPanel(gui, this, myCreator.getBeliefBarPanel().getDomain(),
                            myTraverseRootPath);
	    runModePanel.setLeftComponent(beliefBars);
	    runModePanel.setRightComponent(getNetworkScroller());
	    runModePanel.setDividerLocation(getRunModeDividerLocation());
	    // With belief bars hidden, the scroller goes straight into the center and the split pane
	    // is left out.
	    if (isBeliefBarsShown())
	        getContentPane().add(runModePanel, BorderLayout.CENTER);
	    else
	        getContentPane().add(getNetworkScroller(), BorderLayout.CENTER);
	    // The transfer bar is wrapped in ScrollButtons and placed at the top.
	    buttonScroller = new ScrollButtons();
	    buttonScroller.setInternal(createTransferBar());
	    getContentPane().add(buttonScroller, BorderLayout.NORTH);
            // Sizing and validating first gives the split pane real bounds, so the divider check
            // below has a meaningful location to compare.
            setSize(200,200);
        getContentPane().validate();

        if (runModePanel.getDividerLocation() < getRunModeDividerLocation())
        {   // the divider did not take the requested location, so set it again
            runModePanel.setDividerLocation(getRunModeDividerLocation());
            getContentPane().validate();
        }
	    // Traversal panels are kept out of edit mode from the start.
	    networkPanel.isInEditMode(false);


        // Any evidence entered or retracted in the belief bars repaints only the affected node's
        // box, not the whole panel.
        beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener() {
            public void evidenceEntered(COM.garveren.HAPI.Node node) {
                updateNode(node);
            }

            public void evidenceRetracted(COM.garveren.HAPI.Node node) {
                updateNode(node);
            }

            private void updateNode(COM.garveren.HAPI.Node node) {
                try {
                    // Looks up the drawn node for the domain node; if none is drawn here, it falls
                    // back to the last node of the domain node's source list.
                    COM.garveren.HGUI.Node theNode = networkPanel.getNode(node);
                    if (theNode == null) {
                        theNode = networkPanel.getNode(node.getSource().getLast());
                    }
                    // If neither lookup finds a node, nothing is repainted, and any exception is
                    // swallowed so that entering evidence is not interrupted.
                    if (theNode != null)
                        networkPanel.repaintRectangle(theNode.getBoundingBox(false));
                } catch (Exception e) {
                }
            }
        });

	    // The owner-closed event closes this frame without recording the close, and the
	    // owner-recompiled event rebuilds the panel against the new domain.
	    myTraversalFrameListener = new TraversalFrameListener() {
		public void ownerClosed() {
            try {
                doCloseWindow(false);
            } catch (Exception ignored) {
                // A failure while closing is reported as a GUI error instead of being passed back
                // to the frame that sent the event.
                new GarverenGUIError(ignored);
            }
		}
		public void ownerRecompiled(Domain domain) {
		    traversalOwnerRecompiled(domain);
		}
	    };
	    // Both branches register on the non-traversal root frame, so every frame in a nested chain
	    // hears that frame's close and recompile events directly.
	    if (myOwner instanceof TraversalFrame)
	        ((TraversalFrame)myOwner).getRootProjectFrame().addTraversalFrameListener
		    (myTraversalFrameListener);
	    else
	        myOwner.addTraversalFrameListener(myTraversalFrameListener);
    }


    public GarverenProjectFrame getTraversalOwner() {
        return myOwner;
    }
	

    /**
     * Follows owners until one is not a TraversalFrame; for example, if root R opens T1 and T1
     * opens T2, T2 goes from T1 to R and returns R.
     */
    public GarverenProjectFrame getRootProjectFrame() {
        GarverenProjectFrame theCreator = myOwner;
        
	    while (theCreator instanceof TraversalFrame)
            theCreator = ((TraversalFrame)theCreator).getTraversalOwner();
        return theCreator;
    }


    public COM.garveren.HAPI.Class getInstanceClass() {
        return instanceClass;
    }


    /**
     * Probes the path's last node, and an exception means the instance is gone, so the frame
     * closes. Otherwise it probes every drawn node's API node, and a failure empties both sides of
     * the split pane.
     */
    public void closeIfInstanceRemoved() {
	    boolean mustClose = false;
	    try { myTraverseRootPath.getLast().getName(); }
	    catch (Exception ex) { mustClose = true; }
	    try { if (mustClose) doCloseWindow(false); }
	    catch (Exception ignored) { new GarverenGUIError(ignored); }
	    if (!mustClose)
	        try { for (Node node: networkPanel.nodeList)
		    node.getAPINode().getName(); }
	        catch (Exception ex) {
		    // Clearing the right component is also the state that makes enableBeliefBar and
		    // disableBeliefBar return early.
		    runModePanel.setLeftComponent(null);
		    runModePanel.setRightComponent(null);
		}	
	}
	

    /**
     * Rebuilds the network panel after the owner recompiles. Monitor and policy windows are
     * detached from the old panel and the belief bars are moved to the new domain. A new panel is
     * then built, the old secret node list is handed to it, and each window is rebound to its new
     * API node and attached again before monitors and policies are restored.
     */
    private void traversalOwnerRecompiled(Domain newDomain) {
	    try
	    { LinkedList secrets = networkPanel.secretListOfInstanceMembers;
	      // Monitor and policy windows are components of the old panel and have to be removed
	      // before that panel is replaced.
	      for (Node monitor: (LinkedList<Node>)secrets) {
		if (monitor.monitor != null)
		    networkPanel.remove(monitor.monitor);
		if (monitor.policiesWindow != null)
		    networkPanel.remove(monitor.policiesWindow);
	      }
	      storeMonitors();
	      networkPanel.hidePolicies();
	      // The belief bars get the new domain while the old panel still exists, since it is
	      // passed in alongside the domain.
	      getBeliefBarPanel().updateWithRecompiledDomain(newDomain, networkPanel);
	      networkPanel = new TraversalNetworkPanel(this,
		getClassInfo().getCls(), 
		getRootProjectFrame().getNetworkPanel().getHome());
	      networkPanel.isInEditMode(false);
	      // When belief bars are hidden, the left side of the split pane is left untouched.
	      if (beliefBarsShown)
	          runModePanel.setLeftComponent(beliefBars);
	      getNetworkScroller().setViewportView(networkPanel);
	      runModePanel.setRightComponent(getNetworkScroller());
	      // Carries the secret node list over from the old panel, so their monitor and policy
	      // windows survive the rebuild.
	      networkPanel.secretListOfInstanceMembers = secrets;
	      networkPanel.updateSecretNodes();
	      for (Node monitor: (LinkedList<Node>)networkPanel.secretListOfInstanceMembers) {
        		      if (monitor.monitor != null) {
                // updateApiNode runs before the window is added, so each window refers to the
                // recompiled domain when it shows up again.
                monitor.monitor.updateApiNode();
        		          networkPanel.add(monitor.monitor);
        		      }
        		      if (monitor.policiesWindow != null) {
                monitor.policiesWindow.updateApiNode();
        		          networkPanel.add(monitor.policiesWindow);
        		      }
	      }
	      restoreMonitors();
	      networkPanel.restorePolicies();
          runModePanel.setDividerLocation(getRunModeDividerLocation());
	    }
	    catch (Exception ex)
	    { ex.printStackTrace();
	      new GarverenGUIError(ex);
	    }
	}


    public void empty() {
    }


	/**
	 * Stores the GUI frame and grabs the title pane from the internal frame UI; the cast throws
	 * ClassCastException if the installed UI is not a BasicInternalFrameUI.
	 */
	protected void preInitialize(GarverenGUIFrame gui, String title) {
        guiFrame = gui;
        titleBar = ((BasicInternalFrameUI) getUI()).getNorthPane(); //titleBar available from start !!
        if (title != null)
            setTitle(title);
        // The frame icon is loaded from a resource path on the system class path.
        setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));
    }


    /**
     * Wraps the network panel in a scroller with a 15-pixel scroll step and repaints the panel
     * whenever the viewport is resized. Closing is routed through CloseListener, and the frame is
     * made visible at the end.
     */
    protected void postInitialize() {
        setNetworkScroller(new JScrollPane(networkPanel));
        getNetworkScroller().getHorizontalScrollBar().setUnitIncrement(15);
        getNetworkScroller().getVerticalScrollBar().setUnitIncrement(15);
        getNetworkScroller().getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                networkPanel.repaint();
            }
        });
        getNetworkScroller().setPreferredSize(new Dimension(200, 200));

        // Swing does nothing on close by itself, so the CloseListener added next decides what
        // closing does.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new GarverenProjectFrame.CloseListener());
        addComponentListener(new GarverenProjectFrame.ResizedListener());
        errorList = new GarverenGUIErrorList(this);

        setVisible(true);
    }


    /**
     * Builds the toolbar with Initialize, sum propagation, Update Policies and Recompile buttons,
     * using labels as spacers.
     */
    private JMenuBar createTransferBar() {
        JMenuBar transferBarPanel = new JMenuBar();

        transferBarPanel.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Initialize")));
        transferBarPanel.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal")));
        transferBarPanel.add(new JLabel("  ")); // Insert space
        // The Update Policies button starts with the same enabled state as the one in the
        // currently selected project frame; guiFrame is already set here by preInitialize.
        boolean enable = guiFrame.getSelectedProjectFrame().
            getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).isEnabled();
        AbstractButton button = getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
        button.setEnabled(enable);
        transferBarPanel.add(button);
        transferBarPanel.add(new JLabel("  ")); // Insert space
        transferBarPanel.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recompile")));
        return transferBarPanel;
    }


    /**
     * Looks for instances of this frame's class in the other open frames. Only non-empty,
     * non-traversal project frames that are not in edit mode are searched. Each path found becomes
     * an Instance tied to that frame's domain and belief bar panel. An empty frame array gives an
     * empty list.
     */
    private LinkedList<Instance> getInstancesOf(JInternalFrame[] frames, COM.garveren.HAPI.Class theClass)
        throws ExceptionGarveren {

        LinkedList<NodeList> instanceNodes = new LinkedList<NodeList>();
        LinkedList<Instance> robots = new LinkedList<Instance>();

        for (int ind = 0; ind < frames.length; ind++) {
            // Cleared for each frame so that paths found in an earlier frame are not added again
            // with the wrong domain.
            instanceNodes.clear();
            if (frames[ind] instanceof GarverenProjectFrame &&
                !(frames[ind] instanceof TraversalFrame) &&
                !((GarverenProjectFrame)frames[ind]).isEmpty() &&
                !((GarverenProjectFrame)frames[ind]).networkPanel.isInEditMode() &&
                GarverenProjectFrame.getInstancesOf(((GarverenProjectFrame)frames[ind]).
                networkPanel.getHomeClass(), (COM.garveren.HAPI.Class)getMyClass(), new NodeList(), instanceNodes)) {
                Domain domain = ((GarverenProjectFrame)frames[ind]).getBeliefBarPanel().getDomain();
                for (NodeList path: instanceNodes)
                    robots.add(new Instance(path, domain, ((GarverenProjectFrame)frames[ind]).
                        getBeliefBarPanel()));
            }	
        }
        return robots;
    }

	
    /**
     * Goes to the superclass version on purpose, because this class overrides getHomeClass to
     * return null.
     */
    private NetworkModel getMyClass() { //so that this method can be called in getInstancesOf()
        return super.getHomeClass();
    }


    /**
     * Returns null for callers going through this frame; the real home class is only reachable
     * through getMyClass.
     */
    protected NetworkModel getHomeClass() {
        return null;
    }


    /**
     * Adds "(traversing)" to every title, so "x" becomes "x(traversing)". The main frame is told
     * of the rename, with the old title still in place, before the title is changed.
     */
    public void setTitle(String newTitle) {
        Garveren.mainFrame.windowRenamed(newTitle+"(traversing)", getTitle());
        super.setTitle(newTitle+"(traversing)");
        titleBar.repaint();
    }

	
	/**
	 * Undoes the constructor's registration on the same frame it was made on, then un-maximizes,
	 * removes itself from the GUI frame (passing record through), disposes itself and clears the
	 * status bar.
	 */
	protected void doCloseWindow (boolean record) throws ExceptionGarveren {
        if (myOwner instanceof TraversalFrame)
            ((TraversalFrame)myOwner).getRootProjectFrame().removeTraversalFrameListener
                (myTraversalFrameListener);
        else
            myOwner.removeTraversalFrameListener(myTraversalFrameListener);

	    if (isMaximum())
            try { setMaximum(false); } catch (Exception ignored) {}
	    guiFrame.removeProjectFrame(this, record);
	    this.dispose();
        setJunctionForest(null);

        guiFrame.statusBar.clear();
    }


    /**
     * Builds a dotted name from the first node's home class name and every node name; for example,
     * home class C with path [a, b] gives "C.a.b".
     */
    private static String getNameFor (NodeList instancePath)
          throws ExceptionGarveren {

    String result = instancePath.getFirst().getHomeClass().getName();

        for (COM.garveren.HAPI.Node node: instancePath)
            result = result + "."+node.getName();

        return result;
    }


    /**
     * Always returns false for this frame.
     */
    protected boolean instanceExists() {
        return false;
    }







    /**
     * Does nothing if the belief bars are already shown or the right side was cleared because a
     * node vanished. Otherwise it puts the belief bars and the scroller back, restores the divider
     * and enables the expand and collapse controls.
     */
    protected void enableBeliefBar() {
        if (beliefBarsShown || runModePanel.getRightComponent() == null) return;

        runModePanel.setLeftComponent(beliefBars);
        runModePanel.setRightComponent(getNetworkScroller());
        runModePanel.setDividerLocation(getRunModeDividerLocation());
	    this.revalidate();
        // The flag is set only after the layout change, matching the early-return check at the
        // top.
        beliefBarsShown = true;
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
        guiFrame.expandNodeListViewMenuItem.setEnabled(true);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(true);
    }





    /**
     * Mirror of enableBeliefBar: only the left component is removed, so the network scroller stays
     * on the right.
     */
    protected void disableBeliefBar() {
        if (!beliefBarsShown || runModePanel.getRightComponent() == null) return;

        runModePanel.setLeftComponent(null);
	    this.validate();
        beliefBarsShown = false;
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
        guiFrame.expandNodeListViewMenuItem.setEnabled(false);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(false);
    }






////////////////  Helper classes /////////////////

    private class Instance {
		/**
		 * Path to an instance found in another frame, that frame's domain, and its belief bar
		 * panel.
		 */
		NodeList nodes; Domain domain; BeliefBarPanel panel;

		public     Instance (NodeList knots, Domain dom, BeliefBarPanel bbp) {

	   	nodes = knots; domain = dom; panel = bbp;
		}

		/**
		 * Propagates in the owning panel if needed and then repaints it.
		 */
		public void updated () {

	   	panel.propagateIfNecessary();
	   	panel.repaint();
		}

    }


    /**
     * Class info whose log file operations do nothing, so a traversal frame never opens or closes
     * a log.
     */
    private class TraversalClassInfo extends ClassInfo {

		public TraversalClassInfo (COM.garveren.HAPI.Class cls) {

	    super(cls, "");
		}

		public void openLogFile(boolean append) {
	    return;
		}
	
		public void closeLogFile() {
	    return;
		}
	
		private void setLogFile (String fileName) {
	    return;
		}	

    }


    /**
     * Callbacks that a root project frame sends to the traversal frames registered on it.
     */
    interface TraversalFrameListener {

		public void ownerClosed ();
		public void ownerRecompiled (Domain newDomain);

    }


    /**
     * Network panel for the traversed class, with tool selection updates turned off and its own
     * menu state logic.
     */
    private class TraversalNetworkPanel extends NetworkPanel {

	    public TraversalNetworkPanel(GarverenProjectFrame hpf, COM.garveren.HAPI.Class cls, NetworkModel home) throws ExceptionGarveren {
            super(hpf, cls);
            // Overrides the home model after the superclass constructor, so checks such as
            // NetworkInformation.hasExperienceTables use the root's home.
            this.home = home;
        }

        /**
         * Does nothing, so the instance node tool is not updated for this panel.
         */
        protected void updateInstanceNodeTool () {
            return;
        }
	
        /**
         * Does nothing, so tool button selection is left unchanged.
         */
        protected void setToolButtonSelection () {
            return;
        }
	
        /**
         * Sets every menu item and its action from flags about this panel. isInEdit, isInRun and
         * tablesToView stay false throughout, so the tool items, table saving, EM learning and
         * report/flip are off, while propagation, belief bar toggling and compile are available.
         * Some items depend on the main frame's selected frame rather than this panel.
         */
        protected void updateButtonAndMenuStates() {

            boolean tablesToView = false;
            boolean isNetwork = nodeList.size() > 0;
            boolean theInstanceSelected =
            (selectedNodes.size() == 1);
            boolean isInEdit = false;
	    boolean isContinuous = containsContinuousNodes();
	    boolean isLimid = isLIMIDs();
            boolean isInRun = false;
	    boolean notCCLimid = (!isContinuous) && (!isLimid);
            boolean changesSinceCompile = containsUncompiledChanges();
            boolean enabled = false;
            //////////////////////////////////////////////////////
            // Set the file menus and buttons.                  //
            //////////////////////////////////////////////////////
            JMenuItem menuItem;
            menuItem = guiFrame.saveFileMenuItem;
            menuItem.setEnabled(false);
            menuItem.getAction().setEnabled(false);
            menuItem = guiFrame.saveAsFileMenuItem;
            menuItem.setEnabled(false);
            menuItem.getAction().setEnabled(false);
            menuItem = guiFrame.printNetFileMenuItem;
            menuItem.setEnabled( isNetwork );
            menuItem.getAction().setEnabled( isNetwork );
            menuItem = guiFrame.printNodeTableFileMenuItem;
            menuItem.setEnabled ( isNetwork );
            menuItem.getAction().setEnabled( isNetwork );
            menuItem = guiFrame.printProbabilitesFileMenuItem;
            // True when at least one node is selected, since isInEdit is false.
            enabled = (selectedNodes.size() > 0) && !isInEdit;
            menuItem.setEnabled( enabled );
            menuItem.getAction().setEnabled( enabled );
            guiFrame.saveNetworkToBMPFileMenuItem.setEnabled ( isNetwork );
            guiFrame.saveNetworkToBMPFileMenuItem.getAction().setEnabled( isNetwork );
            guiFrame.saveTablesToBMPFileMenuItem.setEnabled
                ((selectedNodes.size() > 0) && tablesToView && isInRun);
            guiFrame.saveTablesToBMPFileMenuItem.getAction().setEnabled
                ((selectedNodes.size() > 0) && tablesToView && isInRun);
            guiFrame.saveProbabilitiesToBMPFileMenuItem.setEnabled( ( selectedNodes.size() > 0 ) && !isInEdit );
            guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction().setEnabled(
                ( selectedNodes.size() > 0 ) && !isInEdit );

            menuItem = guiFrame.simulateCasesFileMenuItem;
            menuItem.setEnabled( !isInEdit && notCCLimid);
            menuItem.getAction().setEnabled( !isInEdit && notCCLimid);
            menuItem = guiFrame.saveCaseFileMenuItem;
            // If reading evidence state fails, saving a case is disabled.
            try { 
                enabled = !isInEdit && projectFrame.getBeliefBarPanel().evidenceIsEntered(); }
            catch (Exception ignored) { enabled = false; }
            menuItem.setEnabled(enabled);
            menuItem.getAction().setEnabled( enabled );
            menuItem = guiFrame.loadCaseFileMenuItem;
            menuItem.setEnabled( !isInEdit );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            //////////////////////////////////////////////////////
            // Set the edit menu.                               //
            //////////////////////////////////////////////////////
            boolean enable = false;
            menuItem = guiFrame.copyEditMenuItem;
            menuItem.setEnabled( enable );
            menuItem.getAction().setEnabled( enable );
            menuItem = guiFrame.cutEditMenuItem;
            menuItem.setEnabled( enable );
            menuItem.getAction().setEnabled( enable );
            menuItem = guiFrame.deleteEditMenuItem;
            menuItem.setEnabled( enable );
            menuItem.getAction().setEnabled( enable );
            menuItem = guiFrame.pasteEditMenuItem;
            menuItem.setEnabled( enable );
            menuItem.getAction().setEnabled( enable );
            menuItem = guiFrame.reverseLinkEditMenuItem;
            menuItem.setEnabled(enable);
            menuItem.getAction().setEnabled(enable);
            menuItem = guiFrame.addStateEditMenuItem;
            menuItem.setEnabled(enable);
            menuItem.getAction().setEnabled(enable);
            menuItem = guiFrame.deleteStateEditMenuItem;
            menuItem.setEnabled(enable);
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.selectAllEditMenuItem;
            menuItem.setEnabled(isNetwork);
            menuItem.getAction().setEnabled(isNetwork);
            boolean partOfCCNet = false;
            boolean isPartOfInfluenceDiagram = false;
            // If either check throws, both flags stay false.
            try {
          	    partOfCCNet = isPartOfContinuousNet();
          	    isPartOfInfluenceDiagram = isPartOfInfluenceDiagram();
            }
            catch (Exception ignored) {}
            menuItem = guiFrame.continuousChanceToolEditMenuItem;
            menuItem.setEnabled(!isLimid && !isPartOfInfluenceDiagram && isInRun);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.utilityToolEditMenuItem;
            menuItem.setEnabled(!isContinuous && !partOfCCNet && isInRun);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.decisionToolEditMenuItem;
            menuItem.setEnabled(!isContinuous && !partOfCCNet && isInRun);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.discreteChanceToolEditMenuItem;
            menuItem.setEnabled(isInRun);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.linkToolEditMenuItem;
            menuItem.setEnabled(isInRun);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.instanceToolEditMenuItem;
            menuItem.setEnabled(enable);
            menuItem.getAction().setEnabled(menuItem.isEnabled());
            menuItem = guiFrame.nodePropEditMenuItem;
            menuItem.setEnabled(theInstanceSelected);
            menuItem.getAction().setEnabled(menuItem.isEnabled());

            guiFrame.inputOutput.setEnabled(isInRun);



            //////////////////////////////////////////////////////
            // End InputOutput                                  //
            /////////////////////////////////////////////////////
            //////////////////////////////////////////////////////
            // Set the view menu.                               //
            //////////////////////////////////////////////////////
	    boolean monitored = false;
	    // True when any selected node is not a UtilityNode; for example, {utility} gives false and
	    // {utility, chance} gives true.
	    for ( Node nod : selectedNodes )
		{ if ( !( nod instanceof UtilityNode ) ) monitored = true;
		}
	    monitored = !isInRun && monitored;
	    boolean continuousMonitored = !isInRun && graphsToUpdate() && isContinuous;
	    // True only for exactly one selected node that is an instance.
	    boolean showingClass = (selectedNodes.size() == 1) &&
                                        (selectedNodes.getFirst().isInstance());

	    menuItem = guiFrame.toggleTableViewMenuItem;
	    menuItem.setEnabled( isInRun );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.toggleBeliefBarViewMenuItem;
	    menuItem.setEnabled( !isInRun );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.expandNodeListViewMenuItem;
            enabled = !isInRun && projectFrame.beliefBarsIsShown();
	    menuItem.setEnabled( enabled );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.collapseNodeListViewMenuItem;
            enabled = !isInRun && projectFrame.beliefBarsIsShown();
	    menuItem.setEnabled( enabled );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.togglePrivateNodesMenuItem;
	    menuItem.setEnabled( false );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.collapseInstanceNodesViewMenuItem;
	    menuItem.setEnabled( containsInstanceNodes() );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.expandInstanceNodesViewMenuItem;
	    menuItem.setEnabled( containsInstanceNodes() );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.showClassViewMenuItem;
	    menuItem.setEnabled(showingClass);
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.showMonitorsViewMenuItem;
	    menuItem.setEnabled( monitored );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.lockEvidenceViewMenuItem;
	    menuItem.setEnabled( !isInRun );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.updateMonitorGraphsViewMenuItem;
	    menuItem.setEnabled( continuousMonitored );
	    menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.showLastErrorViewMenuItem;
            menuItem.setEnabled(true);
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.beliefPrecisionViewMenu;
            menuItem.setEnabled(!isInRun);
            menuItem.getAction().setEnabled(!isInRun);
            menuItem = guiFrame.showJunctionTreeViewMenuItem;
            menuItem.setEnabled( !isInRun );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            
            menuItem = guiFrame.informationViewMenuItem;
            menuItem.setEnabled(false);
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            //////////////////////////////////////////////////////
            // End ViewMenu                                     //
            //////////////////////////////////////////////////////
            //////////////////////////////////////////////////////
            // Handle the network menu.                         //
            //////////////////////////////////////////////////////
            boolean canPropagate = false;
            // Non-null only when exactly one node is selected.
            Node onlyOneNode = theInstanceSelected ? selectedNodes.getFirst() : null;

            canPropagate = !isInRun;

            enabled = canPropagate;
            menuItem = guiFrame.initializeNetworkMenuItem;
            menuItem.setEnabled ( enabled );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.propSumNormalNetworkMenuItem;
            menuItem.setEnabled( enabled );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.propMaxNormalNetworkMenuItem;
            menuItem.setEnabled( canPropagate && notCCLimid );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.propSumFastRetractNetworkMenuItem;
            menuItem.setEnabled( canPropagate && notCCLimid );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.propMaxFastRetractNetworkMenuItem;
            menuItem.setEnabled( canPropagate && notCCLimid );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.updatePoliciesNetworkMenuItem;
            // Reset to false first, so that if the domain checks throw, the run button below is
            // switched off too.
            enabled = false;
            menuItem.setEnabled( false );
            try {
                // Needs a LIMID domain with no evidence or tables still waiting to be propagated.
                enabled = canPropagate && isLimid && projectFrame.getBeliefBarPanel() != null && projectFrame.getBeliefBarPanel().getDomain() != null && !projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate() && !
                      projectFrame.getBeliefBarPanel().getDomain().tablesToPropagate();
                menuItem.setEnabled( enabled );
            } catch (Exception ignored) {}
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            // Copies the result onto the project frame's own Update Policies button so the toolbar
            // matches the menu.
            projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).setEnabled(enabled);
	    
            menuItem = guiFrame.enterLikelihoodNetworkMenuItem;
            // Needs one node selected in the panel and a discrete chance node selected in the
            // belief bars.
            enabled = theInstanceSelected && !isInRun && 
        projectFrame.beliefBars != null
                && projectFrame.beliefBars.getSelectedNode() != null
                &&
                projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode;

            menuItem.setEnabled( enabled );
            menuItem.getAction().setEnabled( enabled );
            boolean canRetract = !isInRun && 
    	  projectFrame.beliefBars != null
                   && projectFrame.beliefBars.getSelectedNode() != null;
            try {
                // On an ExceptionGarveren the assignment does not happen, so canRetract keeps the
                // value computed above.
                canRetract = canRetract && 
             projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode
                    && projectFrame.beliefBars.getSelectedNode().evidenceIsEntered();
            } catch ( ExceptionGarveren ex ) {
                new GarverenGUIError( ex );
            }
            menuItem = guiFrame.retractEvidNetworkMenuItem;
            menuItem.setEnabled( canRetract );
            menuItem.getAction().setEnabled( canRetract );

            // Enabled for a single selected instance node, which is how nested traversal frames
            // are opened.
            menuItem = guiFrame.traverseInstanceNetworkMenuItem;
            enabled = !isInRun && theInstanceSelected &&
                (onlyOneNode instanceof InstanceNode);
            menuItem.setEnabled(enabled);
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.editNetworkMenuItem;
            menuItem.setEnabled( false );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            // With isInRun false, Compile is shown and Run is hidden.
            guiFrame.compileNetworkMenuItem.setVisible(!isInRun);
            guiFrame.runNetworkMenuItem.setVisible(isInRun );
            menuItem = guiFrame.compileNetworkMenuItem;
            menuItem.setEnabled( isNetwork );
            menuItem.getAction().setEnabled( isNetwork );
            menuItem = guiFrame.runNetworkMenuItem;
            menuItem.setEnabled(isNetwork);
            menuItem.getAction().setEnabled( isNetwork);
            menuItem = guiFrame.renameNetworkMenuItem;
            menuItem.setEnabled( false );
            menuItem.getAction().setEnabled( false);
            menuItem = guiFrame.propertiesNetworkMenuItem;
            menuItem.setEnabled( true );
            menuItem.getAction().setEnabled( true );
            menuItem = guiFrame.importModelInformationNetworkMenuItem;
            menuItem.setEnabled( false );
            menuItem.getAction().setEnabled( false );
            menuItem = guiFrame.addExperienceTableToAllNetworkMenuItem;
            menuItem.setEnabled( false );
            menuItem.getAction().setEnabled( false );
            menuItem = guiFrame.addFadingTableToAllNetworkMenuItem;
            menuItem.setEnabled( false );
            menuItem.getAction().setEnabled( false );
            boolean hasEvidence = false;
            try {
                hasEvidence = projectFrame.beliefBars != null &&
                              projectFrame.beliefBars.evidenceIsEntered();
            } catch (Exception ignored) {}
            // Experience tables count only when the panel holds no instance nodes; adaptation also
            // needs evidence.
            boolean hasExperienceTables = 
                NetworkInformation.hasExperienceTables(home) && !containsInstanceNodes();
            boolean madeForAdaptation = 
                hasExperienceTables && !NetworkInformation.isDecision(home);
            menuItem = guiFrame.emLearningNetworkMenuItem;
            menuItem.setEnabled( isInRun && madeForAdaptation );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.adaptationNetworkMenuItem;
            menuItem.setEnabled( !isInRun && hasExperienceTables && hasEvidence );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
	    menuItem = guiFrame.alignOptionsMenu;
            menuItem.setEnabled( ( selectedNodes.size() > 1 )  );
            menuItem.getAction().setEnabled ( menuItem.isEnabled() );

            menuItem = guiFrame.cascadeWindowsMenuItem;
            menuItem.setEnabled( guiFrame.menuIsMinimized()==false );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.tileHorizontalWindowsMenuItem;
            menuItem.setEnabled( guiFrame.menuIsMinimized()==false );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.tileVerticalWindowsMenuItem;
            menuItem.setEnabled( guiFrame.menuIsMinimized()==false );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            menuItem = guiFrame.closeAllWindowsMenuItem;
            menuItem.setEnabled( guiFrame.menuIsMinimized()==false );
            menuItem.getAction().setEnabled( menuItem.isEnabled() );
            /////////////////////////////////////////////////////
            // End Network
            ///////////////////////////////////////////////////////
            //////////////////////////////////////////////////////
            // Handle the learning menu.                        //
            //////////////////////////////////////////////////////
            menuItem = guiFrame.emLearningWizardsMenuItem;
            enabled = !NetworkInformation.isDecision(home) && !containsInstanceNodes() 
                && isInRun;
            menuItem.setEnabled( enabled );
            menuItem.getAction().setEnabled( enabled );


            /////////////////////////////////////////////////////////
            //  analyzer menu
            ////////////////////////////////////////////////////
            // Enable the analysis analyzersWizard and analyzersActionListener.
            boolean hasGroups = false;
            boolean hasPossibleTargets = false;
            boolean item_enabled = false;
            Domain dom = null;
            // The analysis wizard looks at the main frame's selected project frame, which may be a
            // different frame from this panel's.
            GarverenProjectFrame activepf = Garveren.mainFrame.getSelectedProjectFrame();
            boolean result = false;
            boolean hasEvidence2 = false;
            item_enabled = false;
            try {
                // Requires that frame to be in run mode with a compiled, uncompressed domain;
                // otherwise the item stays off.
                result = activepf.runMode && !(activepf.getBeliefBarPanel().getDomain() == null) &&
                         activepf.getBeliefBarPanel().getDomain().isCompiled()
                         && ! activepf.getBeliefBarPanel().getDomain().isCompressed();
                if ( result ) {
                    item_enabled = true;
                    dom = activepf.getBeliefBarPanel().getDomain();
                }
                if ( item_enabled ) {
                    hasEvidence2 = false;
                    NodeList nodes = dom.getNodes();
                    // Any discrete chance node in the domain sets hasGroups, which the item needs.
                    for ( COM.garveren.HAPI.Node nod : nodes ) {
                        if ( nod instanceof COM.garveren.HAPI.DiscreteChanceNode ) {
                            hasGroups = true;
                            hasEvidence2 = true;
                        }
                    }
                    if ( !hasEvidence2 ) {
                        for ( COM.garveren.HAPI.Node nod : nodes ) {
                            if ( ( nod instanceof COM.garveren.HAPI.DiscreteDecisionNode ) ||
                                 ( nod instanceof COM.garveren.HAPI.UtilityNode ) ) hasGroups = false;
                        }
                    }
                }
                // canRetract is reused here: evidence still waiting to be propagated turns the
                // item off. A null domain throws at this line, and the catch turns everything off.
                canRetract = activepf.getBeliefBarPanel().getDomain().evidenceToPropagate();
                if ( canRetract ) item_enabled = false;
            } catch ( Exception ignore ) {
                item_enabled = false;
                hasGroups = false;
            }
            if (!hasGroups) {
                item_enabled = false;
            }
            // The item is also turned off whenever hasCDVT reports true.
            if ( hasCDVT() ) {
                item_enabled = false;
            }
            guiFrame.analysisWizardsMenuItem.getAction().setEnabled( item_enabled );
            guiFrame.sensitivityWizardsMenuItem.getAction().setEnabled( false );
            Garveren.mainFrame.reportNetworkMenuItem.setEnabled( isInRun );
            Garveren.mainFrame.flipNetworkMenuItem.setEnabled( isInRun );
            Garveren.mainFrame.documentNetworkMenuItem.setEnabled( false );
            Garveren.mainFrame.layoutNetworkMenuItem.setEnabled( false );
            Garveren.mainFrame.jointAnalysisNetworkMenuItem.setEnabled( false );
            Garveren.mainFrame.jointAnalysisNetworkMenuItem.getAction().setEnabled( false );
            Garveren.mainFrame.correlationNetworkMenuItem.setEnabled( false );
            Garveren.mainFrame.correlationNetworkMenuItem.getAction().setEnabled( false );
            guiFrame.hiddenNodeAnalyzerMenuItem.getAction().setEnabled( false );
            guiFrame.featureSelectionAnalyzerMenuItem.getAction().setEnabled( false );
            
            // Since isInRun is false here, the blinker starts whenever the panel holds changes
            // that have not been compiled.
            if ( changesSinceCompile && !isInRun ) 
	        projectFrame.startBlinker();
            
        }
    }
}
