/*
 * Shows, inside an internal frame that runs only in run mode, the network of one class instance
 * reached through a path of nodes in another network frame. The constructor builds the class info,
 * a title from the path, a TraversalNetworkPanel and a BeliefBarPanel over the owner's domain and
 * path, then lays them out with a small toolbar. It registers a TraversalFrameListener on the
 * top-most non-traversal owner, so that owner can close this frame or rebuild it after a
 * recompile. Frames can be opened from other traversal frames, so owner chains are walked back to
 * that root. doCloseWindow must remove the listener from the same root frame it was added to. The
 * nested panel forces the shared menus into a read-only, run-mode state whenever it updates them.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class TraversalFrame extends GarverenNetworkFrame {
  /**
   * Node path from the owner's network down to the traversed instance; the last element is the
   * instance itself. It feeds the title, the belief bars and the liveness check in
   * closeIfInstanceRemoved.
   */
  protected NodeList myTraverseRootPath = null;
  /**
   * Frame this one was opened from; it may itself be a TraversalFrame, which is why
   * getRootNetworkFrame walks this field.
   */
  protected GarverenNetworkFrame myOwner;
  protected Class instanceClass;
  /**
   * Kept as a field so doCloseWindow can remove the exact object the constructor registered; a new
   * instance would not match.
   */
  private TraversalFrameListener myTraversalFrameListener=null;

  /**
   * Callbacks a root network frame calls on each traversal frame hanging from it, directly or
   * through other traversal frames.
   */
  interface TraversalFrameListener {
    public void ownerClosed();
    public void ownerRecompiled(Domain myNewDomain);
  }

  /**
   * Order matters: the class info must exist before isClass is tested, and preInitialize must set
   * guiFrame and titleBar before anything uses them. postInitialize(false) takes a boolean, so it
   * resolves to an inherited overload, not the no-argument postInitialize declared below. The
   * network panel is built before the belief bars because the evidence listener repaints nodes
   * through it.
   */
  public TraversalFrame(GarverenGUIFrame guiFrame, GarverenNetworkFrame traverseOwner, Class classToTraverse,
		        NodeList traverseRootPath) throws ExceptionGarveren,CompilationAbortedException {
    // The frame starts with an empty title; preInitialize sets the real one through setTitle once
    // titleBar is known.
    super("",true,true,true,!Garveren.USEPROJECTFRAME);

    setClassInfo(new TraversalClassInfo(classToTraverse));
    instanceClass = classToTraverse;

    myTraverseRootPath = traverseRootPath;
    myOwner = traverseOwner;

    // For a path whose labels are "Car" and "Engine" the title becomes "Car.Engine", and setTitle
    // then appends "(traversing)".
    preInitialize(guiFrame,generateTraversalFrameName(myTraverseRootPath));

    if (getClassInfo().isClass()) {
      // The home model comes from the root frame's panel, not the direct owner's, so every frame
      // in a chain of nested traversals shares the top-level home.
      networkPanel = new TraversalNetworkPanel(this, getClassInfo().getCls(),getRootNetworkFrame().getNetworkPanel().getHome());
    }
    postInitialize(false);

    // make sure the frame is clean
    getContentPane().removeAll();

    getContentPane().setLayout(new BorderLayout());

    // A traversal frame is never edited, so it enters run mode at once and only the run toolbar is
    // created.
    runMode = true;

    createRunToolBar();

    // The belief bars read the owner's domain instead of building one of their own. The path tells
    // the panel which instance of that domain this frame shows.
    beliefBars = new BeliefBarPanel(guiFrame,this,traverseOwner.getBeliefBarPanel().getDomain(),myTraverseRootPath);

    runModePanel.setLeftComponent(beliefBars);
    runModePanel.setRightComponent(getNetworkScroller());
    runModePanel.setDividerLocation(getRunModeDividerLocation());

    // When belief bars are hidden the scroller goes straight into the center, and runModePanel
    // stays filled but off screen, ready for enableBeliefBar.
    if (isBeliefBarsShown()) {
	getContentPane().add(runModePanel,BorderLayout.CENTER);
    } else {
	getContentPane().add(getNetworkScroller(),BorderLayout.CENTER);
    }

    // The transfer bar is wrapped in ScrollButtons and placed on top. That lets its buttons scroll
    // when the frame is too narrow to show them all.
    buttonScroller = new ScrollButtons();
    buttonScroller.setInternal(createTransferBar());
    getContentPane().add(buttonScroller,BorderLayout.NORTH);

    // A concrete size and a validate give the split pane real bounds. The check below can then see
    // whether layout pushed the divider left of the wanted position and put it back.
    setSize(200,200);
    getContentPane().validate();

    if (runModePanel.getDividerLocation() < getRunModeDividerLocation()) {
      runModePanel.setDividerLocation(getRunModeDividerLocation());
      getContentPane().validate();
    }

    // The panel is switched out of edit mode so it only displays the instance and its beliefs.
    networkPanel.isInEditMode(false);

    // Entering or retracting evidence only needs the affected node's box repainted, not the whole
    // panel.
    beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener(){
	public void evidenceEntered(COM.garveren.HAPI.Node apiNode){
	  updateNode(apiNode);
	}
	public void evidenceRetracted(COM.garveren.HAPI.Node apiNode){
	    updateNode(apiNode);
	}
	// The evidence node may belong to the owner's network rather than this one. Its source list
	// then leads to the node here, and the last entry of that source path is the one tried. Any
	// failure is swallowed because the repaint is only cosmetic.
	private void updateNode(COM.garveren.HAPI.Node apiNode){
	  try {
	    // We look if the node exists in the current network
	    Node node = networkPanel.getNode(apiNode);
	    if (node==null) {
	      // If not, we use the last node of its source path
	      node = networkPanel.getNode(apiNode.getSource().get(apiNode.getSource().size()-1));
	    }
	    if (node!=null) {
	      networkPanel.repaintRectangle(node.getBoundingBox(false));
	    }
	  } catch(Exception e) {}
	}});

    myTraversalFrameListener = new TraversalFrameListener() {
      public void ownerClosed() {
	// The callback cannot throw, so close errors are shown in a GarverenGUIError dialog instead of
	// propagating to the root frame.
	try {
	  doCloseWindow(false);
	} catch(Exception closeError) {
	  new GarverenGUIError(closeError);
	}
      }
      // Rebuilding is delegated to traversalOwnerRecompiled, which swaps the network panel while
      // keeping monitor and policy windows.
      public void ownerRecompiled(Domain myNewDomain) {
	traversalOwnerRecompiled(myNewDomain);
      }
    };
    // Registration always goes to the root network frame, even when the owner is another traversal
    // frame, so one recompile or close of the root reaches every nested frame. doCloseWindow
    // mirrors this branch when unregistering.
    if (traverseOwner instanceof TraversalFrame) {
      ((TraversalFrame) traverseOwner).getRootNetworkFrame().addTraversalFrameListener(myTraversalFrameListener);
    } else {
      traverseOwner.addTraversalFrameListener(myTraversalFrameListener);
    }
  }

  /**
   * Joins the label of each node on the path with dots. A label that is blank after trimming is
   * replaced by the node's name: labels "Car" and "  " with name "engine" give "Car.engine". An
   * empty path returns null, and preInitialize then leaves the title unset.
   */
  public static String generateTraversalFrameName(NodeList path) throws ExceptionGarveren {
    String generatedName = null;

    Iterator iter = path.iterator();
    COM.garveren.HAPI.Node n;
    String lastElementName;
    while (iter.hasNext()) {
      n = (COM.garveren.HAPI.Node) iter.next();
      lastElementName = n.getLabel();

      // special handling of empty labels
      if (lastElementName.trim().equals("")) {
        lastElementName = n.getName();
      }

      if (generatedName==null) {
        generatedName = lastElementName;
      } else {
        generatedName+="."+lastElementName;
      }
    }
    return generatedName;
  }

  /**
   * Builds a dotted name from node names only, prefixed by the home class name of the first node.
   * Home class "Top" and names "a","b" give "Top.a.b". The path needs at least one element because
   * element 0 is read before the loop.
   */
  private static String getNameFor(NodeList path) throws ExceptionGarveren {
    String generatedName = null;

    generatedName = path.get(0).getHomeClass().getName();

    Iterator iter = path.iterator();
    COM.garveren.HAPI.Node n;
    String lastElementName;
    while (iter.hasNext()) {
      n = (COM.garveren.HAPI.Node) iter.next();
      lastElementName = n.getName();

      generatedName+="."+lastElementName;
    }
    return generatedName;
  }

  public GarverenNetworkFrame getTraversalOwner() {
    return myOwner;
  }

  /**
   * Returns the top-most RootNetworkFrame. (Used when hanging TraversalFrames on TraversalFrames)
   *
   * @return the top-most RootNetworkFrame.
   */
  public GarverenNetworkFrame getRootNetworkFrame() {
    // Walks up the owner chain until it reaches a frame that is not a TraversalFrame. For Network
    // A, then T1 opened from A, then T2 opened from T1, T2 gets A.
    GarverenNetworkFrame test = myOwner;
    while (test instanceof TraversalFrame) {
      test = ((TraversalFrame) test).getTraversalOwner();
    }

    return test;
  }

  public Class getInstanceClass() {
    return instanceClass;
  }

  /**
   * Two checks run in order. First, if the instance at the end of the path can no longer be
   * queried, the frame closes. If it survives, each node of the panel is queried, and when any one
   * fails, both sides of the split pane are cleared, so the frame stays open but empty.
   */
  public void closeIfInstanceRemoved() {
    boolean allInOrder = true;

    try {
       // try to query the instance
       // if the instance is still among us, we should not get any exceptions
       myTraverseRootPath.get(myTraverseRootPath.size()-1).getName();
    } catch (Exception e) {
      // Any exception, not just a particular type, counts as the instance having been removed.
      allInOrder = false;
    }

    try {
      // Close errors are reported instead of thrown, so the check can run from places that do not
      // handle exceptions.
      if (!allInOrder) doCloseWindow(false);
    } catch (Exception closeError) {
      new GarverenGUIError(closeError);
    }

    // if the network was not closed, we check if the traversal path is still synced with
    // the network.
    if (allInOrder) {
      try {
	Node n;
	// Querying each node's API name is the probe: a node whose API object was removed throws,
	// which triggers the clearing below.
	Iterator iter = networkPanel.nodeList.iterator();
	while (iter.hasNext()) {
	  n = (Node) iter.next();
	  n.getAPINode().getName();
	}
      } catch (Exception e) {

	// get rid of the contents if the nodes are out of sync
	runModePanel.setLeftComponent(null);
	// With the right component null, enableBeliefBar and disableBeliefBar do nothing, so the
	// cleared frame is not refilled by toggling belief bars.
	runModePanel.setRightComponent(null);
      }
    }
  }

  /**
   * Rebuilds the view after the root network was recompiled. The steps are: detach monitor and
   * policy windows from the old panel, save monitor state, hand the new domain to the belief bars,
   * build a fresh panel, move the instance-member list across, then re-attach and restore the
   * windows. Any failure is printed and shown as a GarverenGUIError, and the frame may be left
   * partly rebuilt.
   */
  private void traversalOwnerRecompiled(Domain myNewDomain) {
    try {
      // The old panel's instance-member Node objects hold the monitor and policy windows; keeping
      // the list lets them survive into the new panel at the reassignment below.
      LinkedList old = networkPanel.secretListOfInstanceMembers;

      // Remember to delete all old monitor/policy windows
      Node n;
      Iterator iter = old.iterator();
      while (iter.hasNext()) {
        n = (Node) iter.next();
        // Windows are removed from the old panel first so they are not still children of a panel
        // that is being discarded when they are added to the new one.
        if (n.monitor!=null) networkPanel.remove(n.monitor);
        if (n.policiesWindow!=null) networkPanel.remove(n.policiesWindow);
      }

      // Store them
      storeMonitors();
      networkPanel.hidePolicies();

      // This runs while networkPanel still refers to the old panel, before it is replaced below.
      getBeliefBarPanel().updateWithRecompiledDomain(myNewDomain,networkPanel);

      // Redo all
      networkPanel = new TraversalNetworkPanel(this, getClassInfo().getCls(), getRootNetworkFrame().getNetworkPanel().getHome());

      networkPanel.isInEditMode(false);
      // Belief bars go back only if they are currently shown; otherwise the left side is left as
      // it was.
      if (beliefBarsShown) runModePanel.setLeftComponent(beliefBars);
      // The scroller must point at the new panel and be set again as the right side; otherwise the
      // old panel would stay on screen.
      getNetworkScroller().setViewportView(networkPanel);
      runModePanel.setRightComponent(getNetworkScroller());

      // The old list replaces the new panel's list, then updateSecretNodes brings those nodes in
      // line with the recompiled domain.
      networkPanel.secretListOfInstanceMembers = old;
      networkPanel.updateSecretNodes();

      // Again, remember to add the old monitor/policy windows
      iter = networkPanel.secretListOfInstanceMembers.iterator();
      while (iter.hasNext()) {
        n = (Node) iter.next();
        if (n.monitor !=null) {
          n.monitor.updateApiNode();
          networkPanel.add(n.monitor);
        }
        if (n.policiesWindow!=null) {
          n.policiesWindow.updateApiNode();
          networkPanel.add(n.policiesWindow);
        }
      }

      restoreMonitors();
      networkPanel.restorePolicies();

      // The rebuild may leave the divider moved, so it is reset to the configured position before
      // the repaint.
      runModePanel.setDividerLocation(getRunModeDividerLocation());
      repaint();
    } catch (Exception e) {
      e.printStackTrace();
      new GarverenGUIError(e);
    }
  }

  /**
   * Does nothing on a TraversalFrame.
   */
  public void empty() {}

  /**
   * titleBar is taken from the BasicInternalFrameUI north pane. The cast needs the frame to be
   * using a basic internal-frame UI.
   */
  protected void preInitialize(GarverenGUIFrame guiFrame, String projname) {
    /*
     * initialize components
     */

    this.guiFrame=guiFrame;

    // hook onto the window-title so we can do window painting
    titleBar = ((BasicInternalFrameUI)getUI()).getNorthPane();

    // titleBar is already set at this point, which setTitle needs because it repaints the title
    // bar. A null name, from an empty path, leaves the title empty.
    if (projname!=null) {
      setTitle(projname);
    }

    // The frame icon is the 20-pixel file icon named by GarverenIcons.FILEICON, loaded from the
    // resource path.
    ImageIcon frameicon = new ImageIcon((Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/"+GarverenIcons.FILEICON.getValue()))));
    setFrameIcon(frameicon);
  }

  /**
   * Needs networkPanel to exist, since the scroller wraps it. Each scroll-bar arrow step moves 15
   * pixels.
   */
  protected void postInitialize() {

    setNetworkScroller(new JScrollPane(networkPanel));
    getNetworkScroller().getHorizontalScrollBar().setUnitIncrement(15);
    getNetworkScroller().getVerticalScrollBar().setUnitIncrement(15);

    // if the viewport size changes
    // we repaint the network panel itself
    getNetworkScroller().getViewport().addComponentListener(new ComponentAdapter(){
      // A viewport resize changes which part of the panel is visible, so the panel is repainted in
      // full.
      public void componentResized(ComponentEvent e){
	networkPanel.repaint();
      }});

    // fixup the initialization situation
    getNetworkScroller().setPreferredSize(new Dimension(200,200));

    // define which operation should take place when doing a close operation
    // (turn off the default close functionality in JInternalFrame)
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Closing goes through CloseListener because the default close is turned off just above.
    addInternalFrameListener(new CloseListener());
    addComponentListener(new ResizedListener());
    errorList = new GarverenGUIErrorList(this);
    setVisible(true);
  }

  /**
   * Builds the toolbar with Initialize, sum propagation, Update Policies and Recompile. Two spacer
   * labels separate the groups.
   */
  private JMenuBar createTransferBar(){
    // create a button bar for transfer to the parent
    JMenuBar internal = new JMenuBar();

    internal.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Initialize")));
    internal.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal")));
    internal.add(new JLabel("  ")); // add separator
    // take over the enabled state of the selected frame's button
    boolean srcButtonVisibility = guiFrame.getSelectedNetworkFrame().getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).isEnabled();
    AbstractButton setpolcy = getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
    setpolcy.setEnabled(srcButtonVisibility);
    internal.add(setpolcy);

    internal.add(new JLabel("  ")); // add separator
    internal.add(getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recompile")));

    return internal;
  }

  /**
   * For each given frame that shows an ordinary, non-empty network in run mode, collects every
   * instance of this frame's class found from that network's home class. Each entry carries the
   * path, that frame's domain and its belief bar panel. Frames are handled in array order, and an
   * empty array gives an empty list.
   */
  private LinkedList<Instance> getInstancesOf(JInternalFrame[] frames, Class clss) throws ExceptionGarveren {
    LinkedList iteration = new LinkedList();
    LinkedList<Instance> instances = new LinkedList<>();

    for (int i=0; i<frames.length; i++) {
      iteration.clear();

      // Only ordinary network frames count: traversal frames, empty frames and frames in edit mode
      // are skipped. GarverenGUIUtils.getInstancesOf fills iteration with one node path per instance
      // found, which is why the list is cleared for each frame.
      if ((frames[i] instanceof GarverenNetworkFrame) &&
           !(frames[i] instanceof TraversalFrame) &&
          ((!((GarverenNetworkFrame) frames[i]).isEmpty()) && (!((GarverenNetworkFrame) frames[i]).networkPanel.isInEditMode())) &&
          GarverenGUIUtils.getInstancesOf(((GarverenNetworkFrame) frames[i]).networkPanel.getHomeClass(),(Class) getMyClass(),new NodeList(),iteration)) {

        // The domain and belief panel are read once per frame, so every instance found in one
        // frame shares them.
        Domain myDomain = ((GarverenNetworkFrame) frames[i]).getBeliefBarPanel().getDomain();
        Iterator iter = iteration.iterator();
        while (iter.hasNext()) {
          instances.add(new Instance((NodeList) iter.next(), myDomain, ((GarverenNetworkFrame) frames[i]).getBeliefBarPanel()));
        }
      }
    }

    return instances;
  }

    private NetworkModel getMyClass() {
        // the home class of the superclass, since getHomeClass() is overridden to return null
        return super.getHomeClass();
    }

  /**
   * Traversal frames report no home class. Code here that needs the class uses getMyClass instead.
   */
  protected NetworkModel getHomeClass() {
      return null;
  }

  /**
   * Delegates up the owner chain: a nested frame asks its owner, which asks its own owner, until
   * the root network frame answers.
   */
  protected Domain getDomain() throws ExceptionGarveren {
    return myOwner.getDomain();
  }

  /**
   * The main frame is told of the rename while getTitle still returns the old title, which is why
   * this call comes before super.setTitle. For t = "Car.engine" the title becomes
   * "Car.engine(traversing)".
   */
  public void setTitle(String t) {
    Garveren.mainFrame.windowRenamed(t+"(traversing)",getTitle());

    // set super's title (be careful!)
    super.setTitle(t + "(traversing)");

    // force titlebar to update accordingly
    titleBar.repaint();
  }

    /**
     * Tears down in order: unregister from the root frame (mirroring the constructor), leave the
     * maximized state, remove the frame from guiFrame, dispose, drop the junction forest and clear
     * the status bar. checkAPI is passed through to removeNetworkFrame unchanged.
     */
    public void doCloseWindow(boolean checkAPI) throws ExceptionGarveren {

    // remove the listener
    if (myOwner instanceof TraversalFrame) {
      ((TraversalFrame) myOwner).getRootNetworkFrame().removeTraversalFrameListener(myTraversalFrameListener);
    } else {
      myOwner.removeTraversalFrameListener(myTraversalFrameListener);
    }

    // make sure we tidy up in the GUI
    if (isMaximum()) {
      setMaximum(false);
    }
    guiFrame.removeNetworkFrame(this,checkAPI);

    dispose();
    setJunctionForest(null);
    guiFrame.statusBar.clear();
  }

  protected boolean instanceExists() {
    return false;
  }

  /**
   * Acts only when the bars are hidden and the right side still holds the scroller, so a frame
   * emptied by closeIfInstanceRemoved stays empty. The expand and collapse node-list controls are
   * enabled together with the bars.
   */
  protected void enableBeliefBar() {
    if (!beliefBarsShown && runModePanel.getRightComponent()!=null) {
      runModePanel.setLeftComponent(beliefBars);
      runModePanel.setRightComponent(getNetworkScroller());
      runModePanel.setDividerLocation(getRunModeDividerLocation());
      revalidate();
      beliefBarsShown = true;
      getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
      getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
      guiFrame.expandNodeListViewMenuItem.setEnabled(true);
      guiFrame.collapseNodeListViewMenuItem.setEnabled(true);
    }
  }

  /**
   * Only the left side is cleared; the scroller stays on the right so enableBeliefBar can put the
   * bars back beside it.
   */
  protected void disableBeliefBar() {
    if (beliefBarsShown && runModePanel.getRightComponent()!=null) {
      runModePanel.setLeftComponent(null);
      validate();
      beliefBarsShown = false;
      getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
      getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
      guiFrame.expandNodeListViewMenuItem.setEnabled(false);
      guiFrame.collapseNodeListViewMenuItem.setEnabled(false);
    }
  }

  /**
   * Network panel for a traversal frame. It takes its home from the root frame, defers
   * uncompiled-change checks to the owner, and sets the shared menus for a view that cannot be
   * edited.
   */
  private class TraversalNetworkPanel extends NetworkPanel {

    public TraversalNetworkPanel(GarverenNetworkFrame f, Class c,NetworkModel h) throws ExceptionGarveren {
      super(f,c);
      // home is replaced after the superclass constructor runs, so anything that constructor set
      // up uses its own home value, not this one.
      home=h;
    }

    // Override this method
    protected boolean containsUncompiledChanges() {
      // The answer comes from the owner's panel; with nested traversal frames this chains up to
      // the root network's panel.
      return myOwner.getNetworkPanel().containsUncompiledChanges();
    }

    // Override this method
    protected void updateButtonAndMenuStates() {
      // update toolbar buttons and node properties button to reflect the state
      boolean isEditedNetwork = false;
      boolean fullTables = false;
      boolean containsNodes = nodeList.size() > 0;
      boolean hasExactlyOneNodeSelected = selectedNodes.size() == 1;
      boolean containsContinuousNodes = containsContinuousNodes();
      boolean limiDs = isLIMIDs();
      // Continuous nodes or a LIMID turn off max propagation and the fast-retract propagations
      // below.
      boolean utilityNodes = containsContinuousNodes || limiDs;

      // update file menu
      JMenuItem saveFileMenuItem = guiFrame.saveFileMenuItem;
      saveFileMenuItem.setEnabled(false);
      // Both the menu item and its Action are set, because the Action may also back toolbar
      // buttons that should match.
      saveFileMenuItem.getAction().setEnabled(false);

      JMenuItem saveAsFileMenuItem = guiFrame.saveAsFileMenuItem;
      saveAsFileMenuItem.setEnabled(false);
      saveAsFileMenuItem.getAction().setEnabled(false);

      JMenuItem printNetFileMenuItem = guiFrame.printNetFileMenuItem;
      printNetFileMenuItem.setEnabled(containsNodes);
      printNetFileMenuItem.getAction().setEnabled(containsNodes);

      JMenuItem printNodeTableFileMenuItem = guiFrame.printNodeTableFileMenuItem;
      printNodeTableFileMenuItem.setEnabled(containsNodes);
      printNodeTableFileMenuItem.getAction().setEnabled(containsNodes);

      JMenuItem printProbabilitesFileMenuItem = guiFrame.printProbabilitesFileMenuItem;
      printProbabilitesFileMenuItem.setEnabled(selectedNodes.size() > 0 && !isEditedNetwork);
      printProbabilitesFileMenuItem.getAction().setEnabled(selectedNodes.size() > 0 && !isEditedNetwork);

      guiFrame.saveTablesToBMPFileMenuItem.setEnabled(selectedNodes.size() > 0 && fullTables && isEditedNetwork);
      guiFrame.saveTablesToBMPFileMenuItem.getAction().setEnabled(selectedNodes.size() > 0 && fullTables && isEditedNetwork);
      guiFrame.saveProbabilitiesToBMPFileMenuItem.setEnabled(selectedNodes.size() > 0 && !isEditedNetwork);
      guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction().setEnabled(selectedNodes.size() > 0 && !isEditedNetwork);

      JMenuItem simulateCasesFileMenuItem = guiFrame.simulateCasesFileMenuItem;
      simulateCasesFileMenuItem.setEnabled(!isEditedNetwork);
      simulateCasesFileMenuItem.getAction().setEnabled(!isEditedNetwork);

      JMenuItem saveCaseFileMenuItem = guiFrame.saveCaseFileMenuItem;
      try {
        // If the evidence query throws, Save Case is treated as unavailable, and its Action copies
        // that state on the next line.
        saveCaseFileMenuItem.setEnabled(!isEditedNetwork && projectFrame.getBeliefBarPanel().evidenceIsEntered());
      } catch (Exception saveCaseErr) {
        saveCaseFileMenuItem.setEnabled(false);
      }
      saveCaseFileMenuItem.getAction().setEnabled(saveCaseFileMenuItem.isEnabled());

      JMenuItem loadCaseFileMenuItem = guiFrame.loadCaseFileMenuItem;
      loadCaseFileMenuItem.setEnabled(!isEditedNetwork);
      loadCaseFileMenuItem.getAction().setEnabled(loadCaseFileMenuItem.isEnabled());

      // update edit menu
      boolean copyEnabled = false;
      boolean deleteEnabled = false;
      boolean cutEnabled = false;
      boolean pasteEnabled = false;
      boolean reverseLinkEnabled = false;
      boolean instanceToolEnabled = false;
      boolean addStateEnabled = false;

      JMenuItem copyEditMenuItem = guiFrame.copyEditMenuItem;
      copyEditMenuItem.setEnabled(copyEnabled);
      copyEditMenuItem.getAction().setEnabled(copyEnabled);

      JMenuItem cutEditMenuItem = guiFrame.cutEditMenuItem;
      cutEditMenuItem.setEnabled(cutEnabled);
      cutEditMenuItem.getAction().setEnabled(cutEnabled);

      JMenuItem deleteEditMenuItem = guiFrame.deleteEditMenuItem;
      deleteEditMenuItem.setEnabled(deleteEnabled);
      deleteEditMenuItem.getAction().setEnabled(deleteEnabled);

      JMenuItem pasteEditMenuItem = guiFrame.pasteEditMenuItem;
      pasteEditMenuItem.setEnabled(pasteEnabled);
      pasteEditMenuItem.getAction().setEnabled(pasteEnabled);

      JMenuItem reverseLinkEditMenuItem = guiFrame.reverseLinkEditMenuItem;
      reverseLinkEditMenuItem.setEnabled(reverseLinkEnabled);
      reverseLinkEditMenuItem.getAction().setEnabled(reverseLinkEnabled);

      // update add & delete state menu items
      JMenuItem addStateEditMenuItem = guiFrame.addStateEditMenuItem;
      addStateEditMenuItem.setEnabled(addStateEnabled);
      addStateEditMenuItem.getAction().setEnabled(addStateEnabled);

      JMenuItem deleteStateEditMenuItem = guiFrame.deleteStateEditMenuItem;
      deleteStateEditMenuItem.setEnabled(addStateEnabled);
      deleteStateEditMenuItem.getAction().setEnabled(deleteStateEditMenuItem.isEnabled());

      JMenuItem selectAllEditMenuItem = guiFrame.selectAllEditMenuItem;
      selectAllEditMenuItem.setEnabled(containsNodes);
      selectAllEditMenuItem.getAction().setEnabled(containsNodes);

      // update toolbar buttons
      boolean isPartOfContinuousNet = false;
      boolean isPartOfInfluenceDiagram = false;

      // If either query throws, both stay false, which keeps the utility, decision and continuous
      // tool items controlled by isEditedNetwork alone.
      try {
        isPartOfContinuousNet = isPartOfContinuousNet();
        isPartOfInfluenceDiagram = isPartOfInfluenceDiagram();
      } catch (Exception err) {
        // keep the defaults
      }

      JMenuItem continuousChanceToolEditMenuItem = guiFrame.continuousChanceToolEditMenuItem;
      continuousChanceToolEditMenuItem.setEnabled(!limiDs && !isPartOfInfluenceDiagram && isEditedNetwork);
      continuousChanceToolEditMenuItem.getAction().setEnabled(!limiDs && !isPartOfInfluenceDiagram && isEditedNetwork);

      JMenuItem utilityToolEditMenuItem = guiFrame.utilityToolEditMenuItem;
      utilityToolEditMenuItem.setEnabled(!containsContinuousNodes && !isPartOfContinuousNet && isEditedNetwork);
      utilityToolEditMenuItem.getAction().setEnabled(!containsContinuousNodes && !isPartOfContinuousNet && isEditedNetwork);

      JMenuItem decisionToolEditMenuItem = guiFrame.decisionToolEditMenuItem;
      decisionToolEditMenuItem.setEnabled(!containsContinuousNodes && !isPartOfContinuousNet && isEditedNetwork);
      decisionToolEditMenuItem.getAction().setEnabled(!containsContinuousNodes && !isPartOfContinuousNet && isEditedNetwork);

      JMenuItem discreteChanceToolEditMenuItem = guiFrame.discreteChanceToolEditMenuItem;
      discreteChanceToolEditMenuItem.setEnabled(isEditedNetwork);
      discreteChanceToolEditMenuItem.getAction().setEnabled(isEditedNetwork);

      JMenuItem linkToolEditMenuItem = guiFrame.linkToolEditMenuItem;
      linkToolEditMenuItem.setEnabled(isEditedNetwork);
      linkToolEditMenuItem.getAction().setEnabled(isEditedNetwork);
      JMenuItem instanceToolEditMenuItem = guiFrame.instanceToolEditMenuItem;
      instanceToolEditMenuItem.setEnabled(instanceToolEnabled);
      instanceToolEditMenuItem.getAction().setEnabled(instanceToolEditMenuItem.isEnabled());

      // update node property button
      JMenuItem nodePropEditMenuItem = guiFrame.nodePropEditMenuItem;
      nodePropEditMenuItem.setEnabled(hasExactlyOneNodeSelected);
      nodePropEditMenuItem.getAction().setEnabled(hasExactlyOneNodeSelected);

      guiFrame.inputOutput.setEnabled(isEditedNetwork);

      // Scans the selection and stops at the first node that is not a UtilityNode.
      boolean basicNodeSelected = false;
      Iterator iter = selectedNodes.iterator();
      Node n;
      while (iter.hasNext()) {
        n = (Node) iter.next();
        if (!(n instanceof UtilityNode)) {
          basicNodeSelected = true;
          break;
        }
      }

      boolean alignmentOptionEnabled = (!isEditedNetwork && basicNodeSelected);
      boolean monitorsEnabled = !isEditedNetwork && graphsToUpdate() && (containsContinuousNodes);
      // The show-class item needs exactly one selected node and that node must be an instance.
      boolean instancesSelected = hasExactlyOneNodeSelected && selectedNodes.getFirst().isInstance();

      // update view menu
      JMenuItem toggleTableViewMenuItem = guiFrame.toggleTableViewMenuItem;
      toggleTableViewMenuItem.setEnabled(isEditedNetwork);
      toggleTableViewMenuItem.getAction().setEnabled(isEditedNetwork);

      JMenuItem toggleBeliefBarViewMenuItem = guiFrame.toggleBeliefBarViewMenuItem;
      toggleBeliefBarViewMenuItem.setEnabled(!isEditedNetwork);
      toggleBeliefBarViewMenuItem.getAction().setEnabled(!isEditedNetwork);

      JMenuItem expandNodeListViewMenuItem = guiFrame.expandNodeListViewMenuItem;
      expandNodeListViewMenuItem.setEnabled(!isEditedNetwork && projectFrame.beliefBarsIsShown());
      expandNodeListViewMenuItem.getAction().setEnabled(expandNodeListViewMenuItem.isEnabled());

      JMenuItem collapseNodeListViewMenuItem = guiFrame.collapseNodeListViewMenuItem;
      collapseNodeListViewMenuItem.setEnabled(!isEditedNetwork && projectFrame.beliefBarsIsShown());
      collapseNodeListViewMenuItem.getAction().setEnabled(collapseNodeListViewMenuItem.isEnabled());

      JMenuItem togglePrivateNodesMenuItem = guiFrame.togglePrivateNodesMenuItem;
      togglePrivateNodesMenuItem.setEnabled(false);
      togglePrivateNodesMenuItem.getAction().setEnabled(togglePrivateNodesMenuItem.isEnabled());

      JMenuItem collapseInstanceNodesViewMenuItem = guiFrame.collapseInstanceNodesViewMenuItem;
      collapseInstanceNodesViewMenuItem.setEnabled(containsInstanceNodes());
      collapseInstanceNodesViewMenuItem.getAction().setEnabled(collapseInstanceNodesViewMenuItem.isEnabled());

      JMenuItem expandInstanceNodesViewMenuItem = guiFrame.expandInstanceNodesViewMenuItem;
      expandInstanceNodesViewMenuItem.setEnabled(containsInstanceNodes());
      expandInstanceNodesViewMenuItem.getAction().setEnabled(expandInstanceNodesViewMenuItem.isEnabled());

      JMenuItem showClassViewMenuItem = guiFrame.showClassViewMenuItem;
      showClassViewMenuItem.setEnabled(instancesSelected);
      showClassViewMenuItem.getAction().setEnabled(showClassViewMenuItem.isEnabled());
      showClassViewMenuItem.getAction().setEnabled(showClassViewMenuItem.isEnabled());

      JMenuItem lockEvidenceViewMenuItem = guiFrame.lockEvidenceViewMenuItem;
      lockEvidenceViewMenuItem.setEnabled(!isEditedNetwork);
      lockEvidenceViewMenuItem.getAction().setEnabled(lockEvidenceViewMenuItem.isEnabled());

      JMenuItem updateMonitorGraphsViewMenuItem = guiFrame.updateMonitorGraphsViewMenuItem;
      updateMonitorGraphsViewMenuItem.setEnabled(monitorsEnabled);
      updateMonitorGraphsViewMenuItem.getAction().setEnabled(updateMonitorGraphsViewMenuItem.isEnabled());

      JMenuItem showLastErrorViewMenuItem = guiFrame.showLastErrorViewMenuItem;
      showLastErrorViewMenuItem.setEnabled(true);
      showLastErrorViewMenuItem.getAction().setEnabled(showLastErrorViewMenuItem.isEnabled());

      JMenuItem beliefPrecisionViewMenu = guiFrame.beliefPrecisionViewMenu;
      beliefPrecisionViewMenu.setEnabled(!isEditedNetwork);
      beliefPrecisionViewMenu.getAction().setEnabled(!isEditedNetwork);

      JMenuItem showJunctionTreeViewMenuItem = guiFrame.showJunctionTreeViewMenuItem;
      showJunctionTreeViewMenuItem.setEnabled(!isEditedNetwork);
      showJunctionTreeViewMenuItem.getAction().setEnabled(showJunctionTreeViewMenuItem.isEnabled());

      JMenuItem informationViewMenuItem = guiFrame.informationViewMenuItem;
      informationViewMenuItem.setEnabled(false);
      informationViewMenuItem.getAction().setEnabled(informationViewMenuItem.isEnabled());

      // update network menu
      // are we selecting a single node right now?
      Node currentNode = null;

      if (hasExactlyOneNodeSelected) {
        currentNode = selectedNodes.getFirst();
      }

      // compute extended state information
      boolean enterLikelyhoodEnabled = hasExactlyOneNodeSelected && !isEditedNetwork && projectFrame.beliefBars != null && projectFrame.beliefBars.getSelectedNode() != null &&
                                       projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode;

      boolean retractEvidenceEnabled = !isEditedNetwork && projectFrame.beliefBars != null && projectFrame.beliefBars.getSelectedNode() != null;
      try {
        // If this query throws, the error is shown and retractEvidenceEnabled keeps the value from
        // the line above.
        retractEvidenceEnabled = retractEvidenceEnabled && (projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode) && projectFrame.beliefBars.getSelectedNode().evidenceIsEntered();
      } catch (ExceptionGarveren err1) {
        new GarverenGUIError(err1);
      }

      // Network menu

      JMenuItem initializeNetworkMenuItem = guiFrame.initializeNetworkMenuItem;
      initializeNetworkMenuItem.setEnabled(!isEditedNetwork);
      initializeNetworkMenuItem.getAction().setEnabled(initializeNetworkMenuItem.isEnabled());

      JMenuItem propSumNormalNetworkMenuItem = guiFrame.propSumNormalNetworkMenuItem;
      propSumNormalNetworkMenuItem.setEnabled(!isEditedNetwork);
      propSumNormalNetworkMenuItem.getAction().setEnabled(propSumNormalNetworkMenuItem.isEnabled());

      JMenuItem propMaxNormalNetworkMenuItem = guiFrame.propMaxNormalNetworkMenuItem;
      propMaxNormalNetworkMenuItem.setEnabled(!isEditedNetwork && !utilityNodes);
      propMaxNormalNetworkMenuItem.getAction().setEnabled(propMaxNormalNetworkMenuItem.isEnabled());

      JMenuItem propSumFastRetractNetworkMenuItem = guiFrame.propSumFastRetractNetworkMenuItem;
      propSumFastRetractNetworkMenuItem.setEnabled(!isEditedNetwork && !utilityNodes);
      propSumFastRetractNetworkMenuItem.getAction().setEnabled(propSumFastRetractNetworkMenuItem.isEnabled());

      JMenuItem propMaxFastRetractNetworkMenuItem = guiFrame.propMaxFastRetractNetworkMenuItem;
      propMaxFastRetractNetworkMenuItem.setEnabled(!isEditedNetwork && !utilityNodes);
      propMaxFastRetractNetworkMenuItem.getAction().setEnabled(propMaxFastRetractNetworkMenuItem.isEnabled());

      JMenuItem updatePoliciesNetworkMenuItem = guiFrame.updatePoliciesNetworkMenuItem;
      // Set to false first so that a failure inside the try below leaves the item disabled.
      updatePoliciesNetworkMenuItem.setEnabled(false);
      // only enabled when there is nothing left to propagate
      try {
        updatePoliciesNetworkMenuItem.setEnabled(!isEditedNetwork && limiDs && projectFrame.getBeliefBarPanel() != null && projectFrame.getBeliefBarPanel().getDomain() != null &&
                                                 !projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate() && !projectFrame.getBeliefBarPanel().getDomain().tablesToPropagate());
      } catch (Exception err1) {
        // Do nothing - this is ok
      }
      updatePoliciesNetworkMenuItem.getAction().setEnabled(updatePoliciesNetworkMenuItem.isEnabled());
      // The frame's own Update Policies toolbar button is kept in step with the menu item.
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).setEnabled(updatePoliciesNetworkMenuItem.isEnabled());

      JMenuItem enterLikelihoodNetworkMenuItem = guiFrame.enterLikelihoodNetworkMenuItem;
      enterLikelihoodNetworkMenuItem.setEnabled(enterLikelyhoodEnabled);
      enterLikelihoodNetworkMenuItem.getAction().setEnabled(enterLikelihoodNetworkMenuItem.isEnabled());

      JMenuItem retractEvidNetworkMenuItem = guiFrame.retractEvidNetworkMenuItem;
      retractEvidNetworkMenuItem.setEnabled(retractEvidenceEnabled);
      retractEvidNetworkMenuItem.getAction().setEnabled(retractEvidenceEnabled);

      JMenuItem traverseInstanceNetworkMenuItem = guiFrame.traverseInstanceNetworkMenuItem;
      traverseInstanceNetworkMenuItem.setEnabled(!isEditedNetwork && hasExactlyOneNodeSelected && (currentNode instanceof InstanceNode));
      traverseInstanceNetworkMenuItem.getAction().setEnabled(traverseInstanceNetworkMenuItem.isEnabled());

      JMenuItem editNetworkMenuItem = guiFrame.editNetworkMenuItem;
      editNetworkMenuItem.setEnabled(false);
      editNetworkMenuItem.getAction().setEnabled(editNetworkMenuItem.isEnabled());

      // Because isEditedNetwork is false, Compile is always visible and Run always hidden; both
      // are enabled only when the panel holds nodes.
      guiFrame.compileNetworkMenuItem.setVisible(!isEditedNetwork);
      guiFrame.runNetworkMenuItem.setVisible(isEditedNetwork);
      JMenuItem compileNetworkMenuItem = guiFrame.compileNetworkMenuItem;
      compileNetworkMenuItem.setEnabled(containsNodes);
      compileNetworkMenuItem.getAction().setEnabled(containsNodes);

      JMenuItem runNetworkMenuItem = guiFrame.runNetworkMenuItem;
      runNetworkMenuItem.setEnabled(containsNodes);
      runNetworkMenuItem.getAction().setEnabled(containsNodes);

      JMenuItem renameNetworkMenuItem = guiFrame.renameNetworkMenuItem;
      renameNetworkMenuItem.setEnabled(false);
      renameNetworkMenuItem.getAction().setEnabled(false);

      JMenuItem propertiesNetworkMenuItem = guiFrame.propertiesNetworkMenuItem;
      propertiesNetworkMenuItem.setEnabled(true);
      propertiesNetworkMenuItem.getAction().setEnabled(true);

      JMenuItem importModelInformationNetworkMenuItem = guiFrame.importModelInformationNetworkMenuItem;
      importModelInformationNetworkMenuItem.setEnabled(false);
      importModelInformationNetworkMenuItem.getAction().setEnabled(false);

      JMenuItem addExperienceTableToAllNetworkMenuItem = guiFrame.addExperienceTableToAllNetworkMenuItem;
      addExperienceTableToAllNetworkMenuItem.setEnabled(false);
      addExperienceTableToAllNetworkMenuItem.getAction().setEnabled(false);

      JMenuItem addFadingTableToAllNetworkMenuItem = guiFrame.addFadingTableToAllNetworkMenuItem;
      addFadingTableToAllNetworkMenuItem.setEnabled(false);
      addFadingTableToAllNetworkMenuItem.getAction().setEnabled(false);

      // learning menu
      boolean evidence_entered;
      try {
        evidence_entered = projectFrame.beliefBars != null && projectFrame.beliefBars.evidenceIsEntered();
      } catch (Exception err1) {
        evidence_entered = false;
      }
      // Experience tables count only in a network without instance nodes. Adaptation also needs
      // run mode and entered evidence; a failed evidence query counts as no evidence.
      boolean experienceTables = NetworkInformation.hasExperienceTables(home) && !containsInstanceNodes();
      boolean exactInferenceEarning = experienceTables && !NetworkInformation.isDecision(home);

      JMenuItem emLearningNetworkMenuItem = guiFrame.emLearningNetworkMenuItem;
      emLearningNetworkMenuItem.setEnabled(isEditedNetwork && exactInferenceEarning);
      emLearningNetworkMenuItem.getAction().setEnabled(emLearningNetworkMenuItem.isEnabled());

      JMenuItem adaptationNetworkMenuItem = guiFrame.adaptationNetworkMenuItem;
      adaptationNetworkMenuItem.setEnabled(!isEditedNetwork && experienceTables && evidence_entered);
      adaptationNetworkMenuItem.getAction().setEnabled(adaptationNetworkMenuItem.isEnabled());

      // align menu
      JMenuItem alignOptionsMenu = guiFrame.alignOptionsMenu;
      alignOptionsMenu.setEnabled(selectedNodes.size() > 1);
      alignOptionsMenu.getAction().setEnabled(alignOptionsMenu.isEnabled());

      // window menu
      boolean windowMenuEnabled = !guiFrame.menuIsMinimized();

      JMenuItem cascadeWindowsMenuItem = guiFrame.cascadeWindowsMenuItem;
      cascadeWindowsMenuItem.setEnabled(windowMenuEnabled);
      cascadeWindowsMenuItem.getAction().setEnabled(windowMenuEnabled);

      JMenuItem tileHorizontalWindowsMenuItem = guiFrame.tileHorizontalWindowsMenuItem;
      tileHorizontalWindowsMenuItem.setEnabled(windowMenuEnabled);
      tileHorizontalWindowsMenuItem.getAction().setEnabled(windowMenuEnabled);

      JMenuItem tileVerticalWindowsMenuItem = guiFrame.tileVerticalWindowsMenuItem;
      tileVerticalWindowsMenuItem.setEnabled(windowMenuEnabled);
      tileVerticalWindowsMenuItem.getAction().setEnabled(windowMenuEnabled);

      JMenuItem closeAllWindowsMenuItem = guiFrame.closeAllWindowsMenuItem;
      closeAllWindowsMenuItem.setEnabled(windowMenuEnabled);
      closeAllWindowsMenuItem.getAction().setEnabled(windowMenuEnabled);

      JMenuItem emLearningWizardsMenuItem = guiFrame.emLearningWizardsMenuItem;
      // With isEditedNetwork false, battlestar_galactica is always false here, so the EM learning
      // wizard stays disabled in traversal frames.
      boolean battlestar_galactica = !NetworkInformation.isDecision(home) && !containsInstanceNodes() && isEditedNetwork;

      emLearningWizardsMenuItem.setEnabled(battlestar_galactica);
      emLearningWizardsMenuItem.getAction().setEnabled(battlestar_galactica);

      { // exhibit analysis menu items only if compilation (normal compilation) has been performed
        // galactica decides whether the analysis wizard is offered. It looks at the main frame's
        // selected network frame, not at this panel. That frame must be in run mode with a
        // compiled, uncompressed domain, contain at least one DiscreteChanceNode, and have no
        // evidence waiting to propagate. An exception or hasCDVT() also turns galactica off.
        boolean galactica = false;
        boolean analysis_ok_for_DAtala = false;
        boolean detection_of_discrete_chance = false;
        Domain myDomain = null;
        GarverenNetworkFrame mainNet = Garveren.mainFrame.getSelectedNetworkFrame();

        try {
          if (mainNet.runMode && (mainNet.getBeliefBarPanel().getDomain() != null)) {
            if (mainNet.getBeliefBarPanel().getDomain().isCompiled()) {
              if (mainNet.getBeliefBarPanel().getDomain().isCompressed()) {
                galactica = false;
              } else {
                galactica = true;
                myDomain = mainNet.getBeliefBarPanel().getDomain();
              }
            }
          } else {
            galactica = false;
          }

          if (galactica) {
            NodeList nodes = myDomain.getNodes();
            Iterator nodeIter = nodes.iterator();
            COM.garveren.HAPI.Node apiNode = null;

            // analysis requires at least one discrete chance node
            while (nodeIter.hasNext()) {
              apiNode = (COM.garveren.HAPI.Node) nodeIter.next();
              if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                analysis_ok_for_DAtala = true;
                detection_of_discrete_chance = true;
              }
            }

            if (!detection_of_discrete_chance) {
              nodeIter = nodes.iterator();
              while (nodeIter.hasNext()) {
                apiNode = (COM.garveren.HAPI.Node) nodeIter.next();
                if ((apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) || (apiNode instanceof COM.garveren.HAPI.UtilityNode)) {
                  analysis_ok_for_DAtala = false;
                }
              }
            }
          }

          // When the selected frame's domain is null this call throws, and the catch below turns
          // both flags off.
          if (mainNet.getBeliefBarPanel().getDomain().evidenceToPropagate()) {
            galactica = false;
          }
        } catch (Exception netError) {
          galactica = false;
          analysis_ok_for_DAtala = false;
        }

        if (!analysis_ok_for_DAtala) {
          galactica = false;
        }

        if (hasCDVT()) {
          galactica = false;
        }

        // Only the Action is switched for the analysis and sensitivity wizards, not the menu item
        // objects.
        guiFrame.analysisWizardsMenuItem.getAction().setEnabled(galactica);

        guiFrame.sensitivityWizardsMenuItem.getAction().setEnabled(false);

        Garveren.mainFrame.flipNetworkMenuItem.setEnabled(isEditedNetwork);
        Garveren.mainFrame.documentNetworkMenuItem.setEnabled(false);
        Garveren.mainFrame.layoutNetworkMenuItem.setEnabled(false);

        Garveren.mainFrame.jointAnalysisNetworkMenuItem.setEnabled(false);
        Garveren.mainFrame.jointAnalysisNetworkMenuItem.getAction().setEnabled(false);
        Garveren.mainFrame.correlationNetworkMenuItem.setEnabled(false);
        Garveren.mainFrame.correlationNetworkMenuItem.getAction().setEnabled(false);
        guiFrame.hiddenNodeAnalyzerMenuItem.getAction().setEnabled(false);
        guiFrame.featureSelectionAnalyzerMenuItem.getAction().setEnabled(false);
      }

      // ensure that the recompile indicator is updated every time
      if (!isEditedNetwork) {
        // Runs on every update, so the recompile indicator stays current; isEditedNetwork is false
        // here, so this branch is always taken.
        projectFrame.updateRecompileBlinker();
      }
    }

    /**
     * Instance tools and tool-button selection do not apply in a traversal view, so these
     * overrides do nothing.
     */
    protected void updateInstanceNodeTool() {}

    protected void setToolButtonSelection() {}

  }

  /**
   * Class info for the traversed class, built with an empty second constructor argument. Its
   * log-file operations do nothing, so a traversal frame never opens or closes a log file.
   */
  private class TraversalClassInfo extends ClassInfo {
    public TraversalClassInfo(Class clss) {
      super(clss,"");
    }

    public void openLogFile(boolean overwrite) {
      // do nothing
    }

    public void closeLogFile() {
      // do nothing
    }

    private void setLogFile(String filename) {
      // do nothing
    }

  } // end class TraversalClassInfo

  /**
   * Holds one instance found by getInstancesOf: its node path, the domain it lives in and the
   * belief bar panel showing that domain.
   */
  private class Instance {

    NodeList nl;
    Domain myDomain;
    BeliefBarPanel bbp;

    public Instance(NodeList nl, Domain d, BeliefBarPanel bbp) {
      this.nl = nl;
      this.myDomain = d;
      this.bbp = bbp;
    }

    /**
     * Propagation is requested before the repaint so the belief bars show the propagated values.
     */
    public void updated() {
      bbp.propagateIfNecessary();
      bbp.repaint();
    }

  } // end class Instance

}
