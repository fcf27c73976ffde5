package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

/**
 * A desktop pane that can be used to edit, compile and run Garveren models.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {

  /** A reference to the main frame. */
  protected GarverenGUIFrame guiFrame = null;
  protected GarverenNetworkFrame projectFrame = null;
  protected NetworkModel home = null;
  /**
   * A new panel starts in edit mode.
   */
  private boolean inEditMode = true;
  public ListOfNodes nodeList = new ListOfNodes();
  protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
  private List<TextLabel> selectedTextLabels = new ArrayList<>();
  public List<BufferedImageComponent> selectedImageComponents = new ArrayList<>();
  /**
   * Unlike the node and label buffers, copied images are kept per panel.
   */
  private List<BufferedImageComponent> imageComponentBuffer = new ArrayList<>();
  private boolean graphsToUpdate = false;
  /**
   * Static, so the node clipboard is shared by every NetworkPanel, and paste can take nodes copied
   * in another network.
   */
  private static LinkedList<Node> nodeBuffer = new LinkedList<>();
  protected LinkedList<Link> selectedLinks = new LinkedList<>();
  private boolean showTables = false;
  protected boolean deleteInProgress = false;
  /**
   * Static like nodeBuffer, so copied text labels are shared across panels.
   */
  private static List<TextLabel> textLabelBuffer = new ArrayList<>();
  
  
  /** Updates the state of buttons and menus in the network frame, and in the Main Frame. */
  protected void updateButtonAndMenuStates() {

    // This method may be invoked by a software activated key event that will generate a CTRL+CLICK. A secondary
    // keylistener is updating the menu in that case, so this method should be inactive. The primary keylistener
    // is the one that activated this event in the first place and will release this locking before invoking invoking
    // updateButtonAndMenuStates.
    // We are doing the same kind of locking when compiling and propagating since they may involve several adjustments.
    if (GarverenGUIFrameKeyListener.isPressed) return;

    // defensive programming
    if (!isAlive()) {
      // Nothing is touched when the model is not alive; the panel only logs the state of home and
      // returns.
      d.log(
          "updateButtonAndMenuStates unable to run. Model object is null or not Alive. 'this.home' == "
              + home);
      return;
    }

    // Refresh the Compilation Method Indicator
    if (projectFrame != null) {
      // The compilation indicator is refreshed before the guiFrame and deleteInProgress check, so
      // it updates even while a delete is running.
      if (projectFrame.compilationMethodIndicator != null) projectFrame.compilationMethodIndicator.refresh();
    }

    // test if updates are not permitted at this time, if not return
    if (guiFrame == null || deleteInProgress) return;

    
    
    // flags
    boolean nodesExist = nodeList.size() > 0;
    
    boolean singleSelection = selectedNodes.size() == 1;
    boolean doubleSelection = selectedNodes.size() == 2;
    boolean tripleSelection = selectedNodes.size() == 3;
    boolean containsCNs = containsContinuousNodes();
    boolean isLIMIDs = isLIMIDs();
    int functionNodeCount = 0;
    int discreteFunctionNodeCount = 0;
    int continuousNodeCount = 0;
    int utilityNodeCount = 0;
    int boolDiscChanceCount = 0;
    int interDiscChanceCount = 0;
    int labelledDiscChanceCount = 0;
    int numberedDiscChanceCount = 0;

    int boolDiscDecisionCount = 0;
    int interDiscDecisionCount = 0;
    int labelledDiscDecisionCount = 0;
    int numberedDiscDecisionCount = 0;

    
    // Each node is counted in the first branch its HAPI node matches, so the order of these checks
    // decides the bucket. A node that matches none of them is not counted.
    for (Node node : nodeList) {
      COM.garveren.HAPI.Node n = node.getAPINode();
      if (n instanceof COM.garveren.HAPI.FunctionNode) {
        functionNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
        discreteFunctionNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
        continuousNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.UtilityNode) {
        utilityNodeCount++;
      }
      else if (n instanceof BooleanDCNode) {
        boolDiscChanceCount++;
      }
      else if (n instanceof IntervalDCNode) {
        interDiscChanceCount++;
      }
      else if (n instanceof LabelledDCNode) {
        labelledDiscChanceCount++;
      }
      else if (n instanceof NumberedDCNode) {
        numberedDiscChanceCount++;
      }
      else if (n instanceof BooleanDDNode) {
        boolDiscDecisionCount++;
      }
      else if (n instanceof IntervalDDNode) {
        interDiscDecisionCount++;
      }
      else if (n instanceof LabelledDDNode) {
        labelledDiscDecisionCount++;
      }
      else if (n instanceof NumberedDDNode) {
        numberedDiscDecisionCount++;
      }
    }
    // Totals over the four discrete chance subtypes counted above, e.g. 2 Boolean + 3 labelled =
    // 5.
    int discreteChanceNodeCount = 
        boolDiscChanceCount + interDiscChanceCount + labelledDiscChanceCount + numberedDiscChanceCount;
    int discreteDecisionNodeCount = 
        boolDiscDecisionCount + interDiscDecisionCount + labelledDiscDecisionCount + numberedDiscDecisionCount;
    
    boolean containsFunctionNodes = functionNodeCount + discreteFunctionNodeCount > 0;
    boolean beliefBarsCompressedOrNA = false;
    // Any exception, for instance when there is no belief bar panel, leaves the flag false.
    try {
      beliefBarsCompressedOrNA = projectFrame.getBeliefBarPanel().isCompressed();
    } catch (Exception e) {
      
    }
    boolean containsCNsOrIsLIMIDs =
        containsCNs || isLIMIDs;
    // The belief-bar domain is only used in run mode; in edit mode it is null.
    Domain bbsDomain = !this.inEditMode && projectFrame.beliefBars != null ? ((Domain) projectFrame.beliefBars.getDomain()) : null;
    boolean canMoveTimeWindow = !this.inEditMode && (projectFrame.beliefBars != null ? ( projectFrame.beliefBars.canMoveTimeWindow() ) : false);
    // && binds tighter than ||, so temporal clones in the home model make dbnNet true even in edit
    // mode; only the belief-bar DBN check is limited to run mode.
    boolean dbnNet = !this.inEditMode && (bbsDomain != null ? GarverenGUIUtils.isDBNDomain(bbsDomain) : false) || GarverenGUIUtils.hasTemporalClones(home);
    boolean full = false;
    try {
      // Full Boyen-Koller mode needs run mode and a belief-bar domain that can be triangulated as
      // a DBN; a failed check is logged and leaves it false.
      full = !inEditMode && GarverenGUIUtils.useBoyenKollerFull(home) && bbsDomain != null && GarverenGUIUtils.canUseTriangulateDBN(bbsDomain);
    } catch (ExceptionGarveren e) {
      d.log(e);
    }

    // // File
    
    // Save file
    JMenuItem saveFileMenuItem = guiFrame.saveFileMenuItem;
    // In the viewer build, saving is always disabled.
    if (Platform.viewer) {
      saveFileMenuItem.setEnabled(false);
      saveFileMenuItem.getAction().setEnabled(false);
    }
    else {
      saveFileMenuItem.setEnabled(true);
      saveFileMenuItem.getAction().setEnabled(true);
    }
    // Save as file
    JMenuItem saveAsFileMenuItem = guiFrame.saveAsFileMenuItem;
    if (Platform.viewer) {
      saveAsFileMenuItem.setEnabled(false);
      saveAsFileMenuItem.getAction().setEnabled(false);
      guiFrame.getButton(2).setEnabled(false);
    }
    else {
      saveAsFileMenuItem.setEnabled(true);
      saveAsFileMenuItem.getAction().setEnabled(true);
      guiFrame.getButton(2).setEnabled(true);
    }

    // Print network
    JMenuItem printNetFileMenuItem = guiFrame.printNetFileMenuItem;
    printNetFileMenuItem.setEnabled(nodesExist);
    printNetFileMenuItem.getAction().setEnabled(nodesExist);
    
    // set the state of the button for print network
    projectFrame.getEditButton("PrintNetwork").setEnabled(nodesExist);
    
    // Print node table
    JMenuItem printNodeTableFileMenuItem = guiFrame.printNodeTableFileMenuItem;
    printNodeTableFileMenuItem.setEnabled(nodesExist);
    printNodeTableFileMenuItem.getAction().setEnabled(nodesExist);

    
    // set the state of the button for print node table
    projectFrame.getEditButton("PrintNodeTable").setEnabled(nodesExist);
    
    // Print probabilities   
    boolean printProb = selectedNodes.size() > 0 && !inEditMode;
    JMenuItem printProbabilitesFileMenuItem = guiFrame.printProbabilitesFileMenuItem;
    printProbabilitesFileMenuItem.setEnabled(printProb);
    printProbabilitesFileMenuItem.getAction().setEnabled(printProb);

    
    // set the state of the button for print probability
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities")).setEnabled(printProb);
    
    try {
      // The check uses the main frame's selected network frame, and any exception on the way
      // disables the item.
      boolean nodeListPanem = guiFrame.getSelectedNetworkFrame().beliefBars.getDomain() != null && guiFrame.getSelectedNetworkFrame().beliefBars.getDomain().isCompiled();
      guiFrame.nbFineTuneMenuItem.setEnabled(nodeListPanem);
    }
    catch (Exception e) {
      guiFrame.nbFineTuneMenuItem.setEnabled(false);
    }
    // Save tables to bmp   
    guiFrame.saveTablesToBMPFileMenuItem.setEnabled(projectFrame.getTablePanel().getVisibleTables().size() > 0 && this.showTables && inEditMode);
    guiFrame.saveTablesToBMPFileMenuItem.getAction()
    .setEnabled(projectFrame.getTablePanel().getVisibleTables().size() > 0 && this.showTables && inEditMode);

    // Network to bmp w/ monitors
    guiFrame.saveNetworkToBMPWMonitorsFileMenuItem.setEnabled(nodesExist);
    // Probabilities to bmp
    guiFrame.saveProbabilitiesToBMPFileMenuItem.setEnabled(printProb);
    guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction()
    .setEnabled(printProb);
    // Retract all
    guiFrame.retractAllEvidNetworkMenuItem.setEnabled(hasEvidenceBeenEntered());
    // Network to pdf w/ monitors
    guiFrame.saveNetworkToPDFWMonitorsFileMenuItem.setEnabled(nodesExist);
    guiFrame.saveNetworkToSVGWMonitorsFileMenuItem.setEnabled(nodesExist);
    guiFrame.saveNetworkToSVGWMonitorsFileMenuItem.getAction().setEnabled(nodesExist);
    // Simulate cases
    JMenuItem simulateCasesFileMenuItem = guiFrame.simulateCasesFileMenuItem;
    simulateCasesFileMenuItem.setEnabled(!inEditMode);
    simulateCasesFileMenuItem.getAction().setEnabled(!inEditMode);
    
    // Save case file
    JMenuItem quickSaveCaseFileMenuItem = guiFrame.saveCaseFileMenuItem;
    
    try {
      quickSaveCaseFileMenuItem.setEnabled(!inEditMode && projectFrame.getBeliefBarPanel().evidenceIsEntered());
    }
    catch (Exception e) {
      quickSaveCaseFileMenuItem.setEnabled(false);
    }
    // The action mirrors the item, so its shortcut is enabled only when the menu item is.
    quickSaveCaseFileMenuItem.getAction().setEnabled(quickSaveCaseFileMenuItem.isEnabled());
    
    // Load case file
    JMenuItem loadCaseFileMenuItem = guiFrame.loadCaseFileMenuItem;
    loadCaseFileMenuItem.setEnabled(!inEditMode);
    loadCaseFileMenuItem.getAction().setEnabled(loadCaseFileMenuItem.isEnabled());
    

    
    // boolean flags
    
    boolean canCopy = (inEditMode) ? (selectedNodes.size() > 0 || selectedTextLabels.size() > 0 || 
        selectedImageComponents.size() > 0) : false;
    
    // Links can be deleted but not cut or copied, so canCut leaves selectedLinks out.
    boolean canDelete = (inEditMode) ? (selectedNodes.size() > 0 || selectedLinks.size() > 0 || 
        selectedTextLabels.size() > 0 || selectedImageComponents.size() > 0) : false; 
    
    boolean canCut = canDelete ? (selectedNodes.size() > 0 || 
        selectedTextLabels.size() > 0 || selectedImageComponents.size() > 0) : false;
    
    // Paste looks at the shared node and label buffers and at this panel's image buffer.
    boolean canPaste = (inEditMode) ? (nodeBuffer.size() > 0 || textLabelBuffer.size() > 0 || 
        imageComponentBuffer.size() > 0) : false;
    
    Link link = null;
    
    if (selectedLinks.size() == 1) {
      link = selectedLinks.getFirst();
    }
    
    // Exactly one link must be selected, and a reversable() result of 0 means it can be reversed.
    boolean reversible = (inEditMode && link != null) ? link.reversable() == 0 : false;
    
    
    boolean jointAnalysis = false;
    
    // Joint analysis needs run mode, no evidence waiting to be propagated, normal evidence mode
    // and sum equilibrium. Any exception leaves it false.
    if (!this.inEditMode && this.projectFrame.getBeliefBarPanel() != null) {
      Domain bbsDom = ((Domain) projectFrame.getBeliefBarPanel().getDomain());
      try {
        jointAnalysis = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) {  }
    }
    
    boolean jointAnalysisLocal = false;
    
    if (!this.inEditMode && this.projectFrame.getBeliefBarPanel() != null) {
      Domain bbsDom = ((Domain) projectFrame.getBeliefBarPanel().getDomain());
      try {
        jointAnalysisLocal = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) {  }
    }
    
    // Grouping reads as (discrete chance node and not a LIMID) or discrete decision node. The node
    // must be the one selected in the belief bars, with bars shown uncompressed and exactly one
    // node selected.
    boolean selectedDiscreteRetractNamedEvidence = singleSelection && !inEditMode && !beliefBarsCompressedOrNA && 
        projectFrame.beliefBars.getSelectedNode() != null && (projectFrame.beliefBars.getSelectedNode() instanceof 
            COM.garveren.HAPI.DiscreteChanceNode && !isLIMIDs
            || projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteDecisionNode); 
    
    boolean selectedDiscreteRetractNamedEvidence_logic = false;
    
    try {
      // A missing belief bar panel throws here and leaves the flag false.
      selectedDiscreteRetractNamedEvidence_logic = selectedDiscreteRetractNamedEvidence && !projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate();
    } catch (Exception e) {}
    
    boolean selectedDiscreteEnterNamedEvidence = singleSelection && !inEditMode && jointAnalysisLocal && projectFrame.beliefBars.getSelectedNode() != null
        && (projectFrame.beliefBars.getSelectedNode()) instanceof COM.garveren.HAPI.DiscreteChanceNode;
    
    boolean selectedDiscreteEnterNamedEvidence_logic = false;
    
    try {
      selectedDiscreteEnterNamedEvidence_logic = selectedDiscreteEnterNamedEvidence && projectFrame.beliefBars.evidenceIsEntered();
    } catch (Exception e) {}
    
    boolean limidsAndRun = isLIMIDs && inEditMode;

    boolean boolNoBase = false;

    try {
      String tmpstr = getHome().getAttribute("HR_Instantiated_in");
      // A home instantiated in another class, or holding instance nodes, blocks PMI. A failed
      // attribute read is reported and leaves boolNoBase false.
      boolNoBase = (tmpstr != null && tmpstr.trim().length() > 0) || containsInstanceNodes();
    } catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
    }

    // PMI needs exactly two selected nodes in edit mode and a model that is neither instantiated
    // nor holding instance nodes.
    boolean pmi = doubleSelection && inEditMode && !boolNoBase;
    
    if (pmi && !isInEditMode()) {
      try {
        Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
        pmi = pmi && !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) { pmi = false; }
    }
    
    // PMI needs exactly one interval discrete chance node and one continuous chance node, in
    // either selection order. Two interval nodes leave node null, so pmi drops to false at the
    // check below.
    if (pmi) {
      Node firstSelectedNode = selectedNodes.getFirst();
      Node lastSelectedNode = selectedNodes.getLast();
      COM.garveren.HAPI.Node f = firstSelectedNode.getAPINode();
      COM.garveren.HAPI.Node l = lastSelectedNode.getAPINode();
      
      IntervalDCNode val = null;
      COM.garveren.HAPI.ContinuousChanceNode node = null;
      
      // In run mode the selected nodes are mapped to their counterparts in the belief-bar domain,
      // whose evidence is checked below.
      if (!isInEditMode()) {
        if (f instanceof IntervalDCNode) {
          val = (IntervalDCNode) (projectFrame.beliefBars.getDomainNodeFor(f));
        }
        else if (f instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) (projectFrame.beliefBars.getDomainNodeFor(f));
        }
        
        if (l instanceof IntervalDCNode) {
          val = (IntervalDCNode) (projectFrame.beliefBars.getDomainNodeFor(l));
        }
        else if (l instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) (projectFrame.beliefBars.getDomainNodeFor(l));
        }
      }
      
      else { // edit mode
        if (f instanceof IntervalDCNode) {
          val = (IntervalDCNode) f;
        }
        else if (f instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) f;
        }
        
        if (l instanceof IntervalDCNode) {
          val = (IntervalDCNode) l;
        }
        else if (l instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) l;
        }
      }
      
      pmi = (node != null && val != null)? true : false;
      
      if (pmi) {
        try {
          // PMI needs an interval node that has no parents and spans the whole real line. Index 0
          // and index getNumberOfStates() are read as its outer boundaries, so a 3-state node is
          // checked at values 0 and 3.
          pmi = val.getStateValue(0) == -Domain.INFINITY() && val.getStateValue(val.getNumberOfStates()) == Domain.INFINITY() && val.getParents().size() == 0;
          
          if (pmi && !isInEditMode()) {
            pmi = !node.evidenceIsEntered() && !val.evidenceIsEntered();
          }
        }
        catch (Exception e) { pmi = false; }
      }
    }
    
    // Convolution first needs exactly two selected nodes and a belief-bar domain with no pending
    // evidence, in normal mode with sum equilibrium.
    boolean convolution = doubleSelection;
    
    try {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      convolution = convolution && !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
    }
    catch (Exception e) { convolution = false; }
    
    // The node type and evidence checks run only in run mode with uncompressed belief bars.
    // Otherwise the result of the domain check above stands.
    if (convolution && !inEditMode && !beliefBarsCompressedOrNA) {
      Node firstSelectedNode = selectedNodes.getFirst();
      Node lastSelectedNode = selectedNodes.getLast();
      COM.garveren.HAPI.Node f = firstSelectedNode.getAPINode();
      COM.garveren.HAPI.Node l = lastSelectedNode.getAPINode();
      
      // One numbered and one interval discrete chance node, in either order.
      convolution = (f instanceof NumberedDCNode && l instanceof IntervalDCNode) || (l instanceof NumberedDCNode && f instanceof IntervalDCNode);
      
      if (convolution) {
        try {
          // A missing or non-discrete counterpart throws and disables convolution.
          COM.garveren.HAPI.DiscreteChanceNode prin = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(f);
          COM.garveren.HAPI.DiscreteChanceNode vict = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l);
          convolution = !prin.evidenceIsEntered() && !vict.evidenceIsEntered();
        }
        catch (Exception e) { convolution = false; }
      }
    }
    
    boolean xoi = false;
    
    try {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      xoi = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
    }
    catch (Exception e) { xoi = false; }
    
    if (xoi) {
      // XOI needs exactly three selected nodes in run mode with uncompressed belief bars.
      xoi = tripleSelection && !inEditMode && !beliefBarsCompressedOrNA;
    }
    
    COM.garveren.HAPI.Node f = null;
    COM.garveren.HAPI.Node s = null;
    COM.garveren.HAPI.Node l = null;
    
    if (xoi) {
      f = selectedNodes.getFirst().getAPINode();
      // The middle of the three selected nodes.
      s = selectedNodes.get(1).getAPINode();
      l = selectedNodes.getLast().getAPINode();
      
      try {
        // All three selected nodes must be discrete chance nodes, and their domain counterparts
        // must have no evidence.
        if (!(f instanceof COM.garveren.HAPI.DiscreteChanceNode) || !(s instanceof COM.garveren.HAPI.DiscreteChanceNode) || !(l instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
          xoi = false;
        }
        else {
          COM.garveren.HAPI.DiscreteChanceNode ff = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(f);
          COM.garveren.HAPI.DiscreteChanceNode ss = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(s);
          COM.garveren.HAPI.DiscreteChanceNode ll = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l);
          xoi = !ff.evidenceIsEntered() && !ss.evidenceIsEntered() && !ll.evidenceIsEntered();
          
        }
      }
      catch (Exception e) {xoi = false; }
    }
    
    if (xoi) {
      int booleanCount = 0;
      int numberedCount = 0;
      int intervalCount = 0;
      int negativeIntervalCount = 0;
      int negativeNumberedCount = 0;
      
      if (f instanceof BooleanDCNode) ++booleanCount;
      if (s instanceof BooleanDCNode) ++booleanCount;
      if (l instanceof BooleanDCNode) ++booleanCount;
      
      try {
        if (f instanceof NumberedDCNode) {
          ++numberedCount;
          
          // For a numbered node, state value 0 is its first value. For an interval node it is the
          // lower boundary, so a node starting at -INFINITY counts as negative.
          if (((NumberedDCNode) f).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (s instanceof NumberedDCNode) {
          ++numberedCount;
          
          if (((NumberedDCNode) s).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (l instanceof NumberedDCNode) {
          ++numberedCount;
          
          if (((NumberedDCNode) l).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (f instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) f).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        if (s instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) s).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        if (l instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) l).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        
        // Exactly one Boolean node, at most one numbered node, one or two interval nodes, and at
        // most one interval node whose lowest value is below zero. For example Boolean + numbered
        // + interval passes, and two Boolean nodes fail.
        xoi = booleanCount == 1 && numberedCount <= 1 && (intervalCount == 1 || intervalCount == 2) && negativeIntervalCount <= 1;
      }
      catch (ExceptionGarveren h) { xoi = false; }
    }
    
    // dSeparation!
    boolean dSeparation = (!inEditMode || (inEditMode && projectFrame.isPre60())) && !isLIMIDs && !containsInstanceNodes() && selectedNodes.size() > 0;
    if (dSeparation) {
      for (Node n : selectedNodes) { dSeparation &= n.canDoDSeparation(); }
    }
    
    
    boolean is = false;
    boolean os = false;
    boolean ps = false;
    
    // Input, output and private are offered only for a Class in edit mode, and only when every
    // selected node qualifies. With no selection all three stay false.
    if (inEditMode && selectedNodes.size() > 0 && home instanceof COM.garveren.HAPI.Class) {
      is = os = ps = true;
      
      for (Node n : selectedNodes) {
        is = is && GarverenGUIUtils.canBeInput(n);
        os = os && GarverenGUIUtils.canBeOutput(n);
        ps = ps && GarverenGUIUtils.canBePrivate(n);
      }
    }
    
    
    // CDVT links turn off simulation, value of information, sensitivity and d-separation.
    boolean simulateCases_logic = jointAnalysisLocal && !containsCDVTLinks();
    
    boolean quickVoI_logic = selectedDiscreteRetractNamedEvidence_logic && !containsCDVTLinks();
    
    boolean quickSe_logic = selectedDiscreteEnterNamedEvidence_logic && !containsCDVTLinks();
    
    boolean dSeparation_logic = dSeparation && !containsCDVTLinks();
    
    
    // A single CDVT link cannot be reversed even when reversable() allows it.
    boolean reverseLink_logic = reversible && !(link instanceof CDVTLink);
    
    
    JMenuItem makeInputNetworkEditMenuItem = guiFrame.makeInputEditMenu;
    makeInputNetworkEditMenuItem.setEnabled(is);
    makeInputNetworkEditMenuItem.getAction().setEnabled(makeInputNetworkEditMenuItem.isEnabled());
    
    JMenuItem makeOutputNetworkEditMenuItem = guiFrame.makeOutputEditMenu;
    makeOutputNetworkEditMenuItem.setEnabled(os);
    makeOutputNetworkEditMenuItem.getAction().setEnabled(makeOutputNetworkEditMenuItem.isEnabled());
    
    JMenuItem makePrivateNetworkEditMenuItem = guiFrame.makePrivateEditMenu;
    makePrivateNetworkEditMenuItem.setEnabled(ps);
    makePrivateNetworkEditMenuItem.getAction().setEnabled(makePrivateNetworkEditMenuItem.isEnabled());
    
    // For DBNs, value of information and sensitivity analysis are always off.
    if (dbnNet) {
      quickVoI_logic = quickSe_logic = false;
    }
    
    // Cloning needs exactly one selected node, so the loop checks only that node.
    boolean addCloneNetworkEditMenuItem = inEditMode && selectedNodes.size() == 1;
    if (inEditMode) {
      for (Node n : selectedNodes) {
        addCloneNetworkEditMenuItem =
            addCloneNetworkEditMenuItem && n.canCreateTemporalClone();
      }
    }
    
    guiFrame.addCloneEditMenu.setEnabled(addCloneNetworkEditMenuItem);
    
    boolean instanceToolBar_logic = inEditMode && !projectFrame.isPre60() && PopupClassesList.getClassCount((COM.garveren.HAPI.Class) home) > 0;
    
    if (hasCDVT()) {
      instanceToolBar_logic = false;
    }
    
    // True when the table window button is selected and a table in it is selected.
    boolean statesNumberAction = (this.projectFrame.getEditButton("ShowTableWindow").isSelected() && this.projectFrame.tablePanel.getSelectedTable() != null);

    // If the table window is shown with a table selected, add/remove state works on that table's
    // node. Otherwise it needs exactly one selected node that allows it; && binds before ||.
    boolean addRemoveState_logic = inEditMode && (singleSelection && selectedNodes.getFirst().canAddOrDeleteState() && !statesNumberAction || (
        statesNumberAction && this.projectFrame.tablePanel.getSelectedTable().getNode()
          .canAddOrDeleteState()));
    
    
    // Edit
    
    // Copy
    JMenuItem copyEditMenuItem = guiFrame.copyEditMenuItem;
    copyEditMenuItem.setEnabled(canCopy);
    copyEditMenuItem.getAction().setEnabled(canCopy);
    guiFrame.getButton(3).setEnabled(canCopy);
    
    
    // Cut
    JMenuItem cutEditMenuItem = guiFrame.cutEditMenuItem;
    cutEditMenuItem.setEnabled(canCut);
    cutEditMenuItem.getAction().setEnabled(canCut);
    guiFrame.getButton(4).setEnabled(canCut);
    
    
    // Delete
    JMenuItem deleteEditMenuItem = guiFrame.deleteEditMenuItem;
    deleteEditMenuItem.setEnabled(canDelete);
    deleteEditMenuItem.getAction().setEnabled(canDelete);
    guiFrame.getButton(6).setEnabled(canDelete);
    
    // Paste
    JMenuItem pasteEditMenuItem = guiFrame.pasteEditMenuItem;
    pasteEditMenuItem.setEnabled(canPaste);
    pasteEditMenuItem.getAction().setEnabled(canPaste);
    guiFrame.getButton(5).setEnabled(canPaste);
    
    // Reverse Link
    projectFrame.getEditButton("ReverseLink").setEnabled(reverseLink_logic);
    
    // Increase # of states
    projectFrame.getEditButton("AddState").setEnabled(addRemoveState_logic);
    
    // Decrease # of States
    projectFrame.getEditButton("RemoveState").setEnabled(addRemoveState_logic && atLeastTwoStates());
    
    // CCNodeTool
    boolean isContinuousNetwork = false;
    boolean isInfluenceDiagram = false;
    
    // If the first query succeeds and the second throws, isContinuousNetwork keeps its result and
    // isInfluenceDiagram stays false.
    try {
      isContinuousNetwork = isPartOfContinuousNet();
      isInfluenceDiagram = isPartOfInfluenceDiagram();
    }
    catch (Exception e) {
      
    }
    // The continuous node tool is offered in edit mode unless the model is a LIMID or part of an
    // influence diagram.
    projectFrame.getEditButton("CCNodeTool").setEnabled(!(isLIMIDs || isInfluenceDiagram) && (inEditMode));
    
    // UtilityTool
    projectFrame.getEditButton("UtilityTool").setEnabled(!containsCNs && !isContinuousNetwork && inEditMode);
    
    // DecisionTool
    projectFrame.getEditButton("DecisionTool").setEnabled(!containsCNs && !isContinuousNetwork && inEditMode);
    
    // InstanceTool
    projectFrame.getEditButton("InstanceTool").setEnabled(instanceToolBar_logic);
    
    // NodeProperties - Both Edit mode and Run mode
    if (inEditMode) {
      projectFrame.getEditButton("NodeProperties").setEnabled(singleSelection);
    }
    
    else {
      
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_EDIT_Node_Properties")).setEnabled(singleSelection);
      
    }
    
    
    
    
    // View
      
    boolean select = false;
      
    for (Node o : this.selectedNodes) {
        
      if (!(o instanceof UtilityNode)) {
        select = true;
          break;
        }
        
      }
      
    boolean any = false;
      
    for (Node o : this.nodeList) {
        
      if (!(o instanceof UtilityNode)) {
        any = true;
          break;
        }
        
      }
      
    boolean propagateSelected = !this.inEditMode && select && GarverenGUIUtils.hasTemporalClones(this.home);
    boolean propagateAny = !this.inEditMode && any && !GarverenGUIUtils.hasTemporalClones(this.home);
    boolean monitorsOpen = !this.inEditMode && areSomeMonitorsOpen();
      
    // Update all graphs
    boolean update = ((!this.inEditMode) && this.graphsToUpdate && containsCNs);
      
    boolean showClass_logic = (singleSelection && this.selectedNodes.getFirst().isInstance());
      
    // Toggle table view
    
    JMenuItem toggleTableViewMenuItem = this.guiFrame.toggleTableViewMenuItem;
    
    toggleTableViewMenuItem.setEnabled(inEditMode);
      toggleTableViewMenuItem.getAction().setEnabled(inEditMode);
    
    // The toggle item's action must be a MENU_VIEW_Toggle_TablesAction, or this cast throws.
    GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction action =
        (GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction) toggleTableViewMenuItem.getAction();
    
    action.setShowing(showTables());
    
    projectFrame.getEditButton("ShowTableWindow").setSelected(showTables());
      
    // Show table
    
    JMenuItem showTablesViewMenuItem = this.guiFrame.showTablesViewMenuItem;
    showTablesViewMenuItem
      .setEnabled(inEditMode && selectedNodes.size() > 0);
      showTablesViewMenuItem.getAction()
      .setEnabled(inEditMode && selectedNodes.size() > 0);
    
    // Close table
    
    JMenuItem closeTablesViewMenuItem = this.guiFrame.closeTablesViewMenuItem;
    
    closeTablesViewMenuItem
      .setEnabled(inEditMode && selectedNodes.size() > 0 && this.showTables());
    closeTablesViewMenuItem.getAction()
      .setEnabled(inEditMode && selectedNodes.size() > 0 && this.showTables());

    // Toggle belief bars
    
    JMenuItem toggleBeliefBarViewMenuItem = this.guiFrame.toggleBeliefBarViewMenuItem;
    toggleBeliefBarViewMenuItem.setEnabled(!this.inEditMode);
    toggleBeliefBarViewMenuItem.getAction().setEnabled(!this.inEditMode);
                                                                                  
    // Expand node list
    
    JMenuItem expandNodeListViewMenuItem = this.guiFrame.expandNodeListViewMenuItem;
    expandNodeListViewMenuItem
      .setEnabled(!this.inEditMode && this.projectFrame.beliefBarsIsShown());
    expandNodeListViewMenuItem.getAction().setEnabled(expandNodeListViewMenuItem.isEnabled());
    
    // Collapse node list
    
    JMenuItem collapseNodeListViewMenuItem = this.guiFrame.collapseNodeListViewMenuItem;
    collapseNodeListViewMenuItem.setEnabled(!this.inEditMode
      && this.projectFrame.beliefBarsIsShown());
                                                                                                                  
    collapseNodeListViewMenuItem.getAction().setEnabled(collapseNodeListViewMenuItem.isEnabled());
    
    // Show hidden 
    
    JMenuItem togglePrivateNodesMenuItem = this.guiFrame.togglePrivateNodesMenuItem;
      
    // Showing private nodes is always disabled here.
    togglePrivateNodesMenuItem.setEnabled(false);
      
    togglePrivateNodesMenuItem.getAction().setEnabled(togglePrivateNodesMenuItem.isEnabled());
                                                                                      
    // Collapse instance network
    
    JMenuItem collapseInstanceNodesViewMenuItem = this.guiFrame.collapseInstanceNodesViewMenuItem;
          
    collapseInstanceNodesViewMenuItem.setEnabled(this.containsInstanceNodes());
          
    collapseInstanceNodesViewMenuItem.getAction()
      .setEnabled(collapseInstanceNodesViewMenuItem.isEnabled());
    
    // Expand instance network
    
    JMenuItem expandInstanceNodesViewMenuItem = this.guiFrame.expandInstanceNodesViewMenuItem;
          
    expandInstanceNodesViewMenuItem.setEnabled(this.containsInstanceNodes());
          
    expandInstanceNodesViewMenuItem.getAction()
      .setEnabled(expandInstanceNodesViewMenuItem.isEnabled());
    
    // Show class
    
    JMenuItem showClassViewMenuItem = this.guiFrame.showClassViewMenuItem;
          
    showClassViewMenuItem.setEnabled(showClass_logic);
          
    showClassViewMenuItem.getAction().setEnabled(showClassViewMenuItem.isEnabled());
    
    // Lock evidence
    
    JMenuItem lockEvidenceViewMenuItem = this.guiFrame.lockEvidenceViewMenuItem;
          
    lockEvidenceViewMenuItem.setEnabled(!this.inEditMode);
          
    lockEvidenceViewMenuItem.getAction().setEnabled(lockEvidenceViewMenuItem.isEnabled());
    
    // Update all graphs
    
    JMenuItem updateMonitorGraphsViewMenuItem = this.guiFrame.updateMonitorGraphsViewMenuItem;
    
    updateMonitorGraphsViewMenuItem.setEnabled(update);
    
    updateMonitorGraphsViewMenuItem.getAction().setEnabled(updateMonitorGraphsViewMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs")).setEnabled(update);
    
    // - Show last error
    
    JMenuItem showLastErrorViewMenuItem = this.guiFrame.showLastErrorViewMenuItem;
          
    showLastErrorViewMenuItem.setEnabled(true);
          
    showLastErrorViewMenuItem.getAction().setEnabled(showLastErrorViewMenuItem.isEnabled());
          
    // Show calculation parameters
    
    JMenuItem beliefPrecisionViewMenu = this.guiFrame.beliefPrecisionViewMenu;
          
    beliefPrecisionViewMenu.setEnabled(!this.inEditMode);
          
    beliefPrecisionViewMenu.getAction().setEnabled(!this.inEditMode);
    
    // Show junction tree
    
    JMenuItem showJunctionTreeViewMenuItem = this.guiFrame.showJunctionTreeViewMenuItem;
          
    // The junction tree view is unavailable in full Boyen-Koller mode.
    showJunctionTreeViewMenuItem.setEnabled(!this.inEditMode && !full);
          
    showJunctionTreeViewMenuItem.getAction()
      .setEnabled(showJunctionTreeViewMenuItem.isEnabled());
    
    // Screen report
    
    JMenuItem reportBeliefsViewMenuItem = this.guiFrame.reportBeliefsViewMenuItem;
          
    reportBeliefsViewMenuItem.setEnabled(!this.inEditMode);
          
    reportBeliefsViewMenuItem.getAction().setEnabled(reportBeliefsViewMenuItem.isEnabled());
    
    // Export beliefs
      
    this.guiFrame.exportBeliefsViewMenuItem.setEnabled(!this.inEditMode);
    
    this.guiFrame.exportBeliefsViewMenuItem.getAction()
      .setEnabled(!this.inEditMode);
    
    // Network
    
    
    Node selectedNode = (singleSelection) ? selectedNodes.getFirst() : null;
    // Likelihood can be entered on a discrete chance or discrete function node selected in the
    // belief bars.
    boolean enterLikelihood_logic =
        singleSelection && !inEditMode && projectFrame.beliefBars != null
            && projectFrame.beliefBars.getSelectedNode() != null
              && (projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode || projectFrame
                .beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteFunctionNode);
      
    // The node type and evidence checks below apply only to a single selection. With zero or
    // several selected nodes, the value computed here stands.
    boolean retractAll_logic = !inEditMode && projectFrame.beliefBars != null
      && projectFrame.beliefBars.getSelectedNode() != null;
        
    try {
      
      // A failed evidence query is reported, and retractAll_logic keeps its value from before the
      // query.
      if (retractAll_logic && singleSelection) {
          
        final COM.garveren.HAPI.Node node0 = projectFrame.beliefBars.getSelectedNode();
          
        retractAll_logic = retractAll_logic
          && (node0 instanceof COM.garveren.HAPI.ContinuousChanceNode || node0 instanceof COM.garveren.HAPI.DiscreteNode)
            && node0.evidenceIsEntered();
      }
    }
    catch (ExceptionGarveren h) {
        
      new GarverenGUIError(h);
    }
    
    // Initialize network
    
    JMenuItem initializeNetworkMenuItem = this.guiFrame.initializeNetworkMenuItem;
    initializeNetworkMenuItem.setEnabled(!this.inEditMode);
    initializeNetworkMenuItem.getAction().setEnabled(initializeNetworkMenuItem.isEnabled());
    
    // Compile prop normal sum
    
    JMenuItem propSumNormalNetworkMenuItem = this.guiFrame.propSumNormalNetworkMenuItem;
    propSumNormalNetworkMenuItem.setEnabled(!this.inEditMode);
    propSumNormalNetworkMenuItem.getAction().setEnabled(propSumNormalNetworkMenuItem.isEnabled());
    
    // Compile prop normal max
    
    JMenuItem propMaxNormalNetworkMenuItem = this.guiFrame.propMaxNormalNetworkMenuItem;
          
    // Max propagation and fast retraction are excluded for continuous nodes, LIMIDs, movable time
    // windows and function nodes. The same rule applies to the two items below.
    propMaxNormalNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propMaxNormalNetworkMenuItem.getAction()
      .setEnabled(propMaxNormalNetworkMenuItem.isEnabled());
    
    // Compile propagate sum retraction
    
    JMenuItem propSumFastRetractNetworkMenuItem = this.guiFrame.propSumFastRetractNetworkMenuItem;
          
    propSumFastRetractNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propSumFastRetractNetworkMenuItem.getAction()
      .setEnabled(propSumFastRetractNetworkMenuItem.isEnabled());
    
    // Compile propagate max fast retraction
    
    JMenuItem propMaxFastRetractNetworkMenuItem = this.guiFrame.propMaxFastRetractNetworkMenuItem;
          
    propMaxFastRetractNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propMaxFastRetractNetworkMenuItem.getAction()
      .setEnabled(propMaxFastRetractNetworkMenuItem.isEnabled());
    
    // Compile update policies
    
    JMenuItem updatePoliciesNetworkMenuItem = this.guiFrame.updatePoliciesNetworkMenuItem;
                                        
    // Disabled first so that an exception anywhere in the long condition below leaves it off.
    updatePoliciesNetworkMenuItem.setEnabled(false);
                                                                      
    try {
        
      // Update policies needs a LIMID in run mode whose domain has neither evidence nor table
      // changes waiting to be propagated.
      updatePoliciesNetworkMenuItem.setEnabled(!this.inEditMode && isLIMIDs && this.projectFrame.getBeliefBarPanel() != null && this.projectFrame.getBeliefBarPanel().getDomain() != null &&                                   !this.projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate() && !this.projectFrame.getBeliefBarPanel().getDomain().tablesToPropagate());
      
    }
    catch (Exception e) {
        
    }
    
    updatePoliciesNetworkMenuItem.getAction()
      .setEnabled(updatePoliciesNetworkMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).setEnabled(updatePoliciesNetworkMenuItem.isEnabled());
    
    
    // Recall policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(false);
      
    try {
        
      // Recall needs stored policies that storedPoliciesCompatible accepts for the current domain.
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(!this.inEditMode && isLIMIDs && this.projectFrame.getBeliefBarPanel().storedPoliciesCompatible());
    }
    catch (Exception e) {
        
    }
    
    // Uniform policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies")).setEnabled(!this.inEditMode && isLIMIDs);
    
    // Store policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(false);
      
    try {
        
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(!this.inEditMode && isLIMIDs);
      
    }
    catch (Exception e) {
      
      
    }
    
    // Enter likelihood
    
    JMenuItem enterLikelihoodNetworkMenuItem = this.guiFrame.enterLikelihoodNetworkMenuItem;
      
    enterLikelihoodNetworkMenuItem.setEnabled(enterLikelihood_logic);
      
    enterLikelihoodNetworkMenuItem.getAction()
      .setEnabled(enterLikelihoodNetworkMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")).setEnabled(enterLikelihood_logic);
    
    // Retract evidence
    
    JMenuItem retractAllEvidNetworkMenuItem = this.guiFrame.retractEvidNetworkMenuItem;
    
    retractAllEvidNetworkMenuItem.setEnabled(retractAll_logic);
    
    retractAllEvidNetworkMenuItem.getAction()
      .setEnabled(retractAll_logic);
    
    // d-Separation
    
    JMenuItem dSeparationNetworkMenuItem = this.guiFrame.dSeparationNetworkMenuItem;
      
    dSeparationNetworkMenuItem.setEnabled(dSeparation_logic);
      
    dSeparationNetworkMenuItem.getAction().setEnabled(dSeparationNetworkMenuItem.isEnabled());
    
    // Markov Blanket
    JMenuItem markovBlanketNetworkMenuItem = this.guiFrame.markovBlanketNetworkMenuItem;
    // Markov blanket needs exactly one selected node that allows d-separation, no LIMID and no
    // instance nodes.
    markovBlanketNetworkMenuItem
      .setEnabled(!isLIMIDs && !this.containsInstanceNodes() && this.selectedNodes
        .size() == 1
          && this.selectedNodes.getFirst().canDoDSeparation());
    markovBlanketNetworkMenuItem.getAction()
      .setEnabled(markovBlanketNetworkMenuItem.isEnabled());
  
    // Requisite
    
    boolean requisite_logic =
        (!this.inEditMode || (this.inEditMode && this.projectFrame.isPre60()))
          && singleSelection && selectedNode instanceof DiscreteDecisionNode;
            
    this.guiFrame.limidsRequisiteParentsMenuItem.setEnabled(requisite_logic);
    
    this.guiFrame.limidsRequisiteAncestorsMenuItem.setEnabled(requisite_logic);
        
    // Traverse instance network
    
    JMenuItem traverseInstanceNetworkMenuItem = this.guiFrame.traverseInstanceNetworkMenuItem;
        
    traverseInstanceNetworkMenuItem.setEnabled(!this.inEditMode && singleSelection
      && selectedNode instanceof InstanceNode);
        
    traverseInstanceNetworkMenuItem.getAction()
      .setEnabled(traverseInstanceNetworkMenuItem.isEnabled());
    
    // Edit network
    
    JMenuItem editNetworkMenuItem = this.guiFrame.editNetworkMenuItem;
    editNetworkMenuItem.setEnabled(!this.inEditMode);
    editNetworkMenuItem.getAction().setEnabled(editNetworkMenuItem.isEnabled());
    
    // Compile / Run Network
    
    this.guiFrame.compileNetworkMenuItem.setVisible(!this.inEditMode);
    
    this.guiFrame.runNetworkMenuItem.setVisible(this.inEditMode);
    
    // Compile network
    
    JMenuItem compileNetworkMenuItem = this.guiFrame.compileNetworkMenuItem;
    compileNetworkMenuItem.setEnabled(nodesExist);
    compileNetworkMenuItem.getAction().setEnabled(nodesExist);
    
    // Run network
    
    JMenuItem runNetworkMenuItem = this.guiFrame.runNetworkMenuItem;
    runNetworkMenuItem.setEnabled(nodesExist);
    runNetworkMenuItem.getAction().setEnabled(nodesExist);
    
    // Run Mode
    
    projectFrame.getEditButton("RunMode").setEnabled(nodesExist);
    
    // Save elimination order
    
    JMenuItem saveEliminationOrderMenuItem = this.guiFrame.saveEliminationOrderMenuItem;
    saveEliminationOrderMenuItem.setEnabled(!this.inEditMode);
    saveEliminationOrderMenuItem.getAction().setEnabled(saveEliminationOrderMenuItem.isEnabled());
    
    // Import model information
    
    JMenuItem importModelInformationNetworkMenuItem =
        this.guiFrame.importModelInformationNetworkMenuItem;
          
    importModelInformationNetworkMenuItem.setEnabled(this.inEditMode);
          
    importModelInformationNetworkMenuItem
      .getAction().setEnabled(importModelInformationNetworkMenuItem.isEnabled());
    
    // Value of information analysis wizard
    
    JMenuItem valueOfInformationAnalysisMenuItem =
        this.guiFrame.valueOfInformationAnalysisMenuItem;
          
    valueOfInformationAnalysisMenuItem.setEnabled(quickVoI_logic);
          
    valueOfInformationAnalysisMenuItem.getAction()
      .setEnabled(valueOfInformationAnalysisMenuItem.isEnabled());
    
    // Sensitivity analysis wizard
    
    JMenuItem seAnalysisMenuItem = this.guiFrame.seAnalysisMenuItem;
    
    seAnalysisMenuItem.setEnabled(quickSe_logic);
    
    seAnalysisMenuItem.getAction().setEnabled(seAnalysisMenuItem.isEnabled());
    
    // PMI
    
    JMenuItem pmiActionNetworkMenuItem = this.guiFrame.PMIActionNetworkMenuItem;
      
    pmiActionNetworkMenuItem.setEnabled(pmi);
      
    pmiActionNetworkMenuItem.getAction().setEnabled(pmiActionNetworkMenuItem.isEnabled());
    
    AbstractButton pmiButton = this.projectFrame
      .getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
        
    // The PMI edit button may not exist, hence the null check.
    if (pmiButton != null) {
      pmiButton.setEnabled(pmi);
    }
    
    // Convolution wizard action
    
    JMenuItem convolutionNetworkMenuItem = this.guiFrame.convolutionNetworkMenuItem;
      
    convolutionNetworkMenuItem.setEnabled(convolution);
      
    convolutionNetworkMenuItem.getAction().setEnabled(convolutionNetworkMenuItem.isEnabled());
    
      // XOI model wizard action
        JMenuItem xoiModelNetworkMenuItem = guiFrame.xoiModelNetworkMenuItem;
          xoiModelNetworkMenuItem.setEnabled(xoi);
          xoiModelNetworkMenuItem.getAction().setEnabled(xoiModelNetworkMenuItem.isEnabled());
    
    
    // Joint analysis wizard
    
    JMenuItem jointAnalysisNetworkMenuItem = this.guiFrame.jointAnalysisNetworkMenuItem;
    
    jointAnalysisNetworkMenuItem.setEnabled(jointAnalysis);                               
    
    jointAnalysisNetworkMenuItem.getAction().setEnabled(jointAnalysisNetworkMenuItem.isEnabled());
    
    
    // Correlation wizard
    
    JMenuItem correlationNetworkMenuItem = this.guiFrame.correlationNetworkMenuItem;
    correlationNetworkMenuItem.setEnabled(jointAnalysis);
    correlationNetworkMenuItem.getAction().setEnabled(correlationNetworkMenuItem.isEnabled());
    
    // Simulate cases wizard
    
    JMenuItem simulateMenuItem = this.guiFrame.simulateMenuItem;
          
    simulateMenuItem.setEnabled(simulateCases_logic);
          
    simulateMenuItem.getAction().setEnabled(simulateMenuItem.isEnabled());
    
    // Rename
    
    JMenuItem renameNetworkMenuItem = this.guiFrame.renameNetworkMenuItem;
    renameNetworkMenuItem.setEnabled(true);
    renameNetworkMenuItem.getAction().setEnabled(true);
    
      
    // Properties
    
    JMenuItem propertiesNetworkMenuItem = this.guiFrame.propertiesNetworkMenuItem;
    propertiesNetworkMenuItem.setEnabled(true);
    propertiesNetworkMenuItem.getAction().setEnabled(true);
        
    // Statistics
    
    JMenuItem statisticsNetworkMenuItem = this.guiFrame.statisticsNetworkMenuItem;
    // Network statistics are disabled for DBNs.
    statisticsNetworkMenuItem.setEnabled(dbnNet ? false : true);
    statisticsNetworkMenuItem.getAction().setEnabled(dbnNet ? false : true);
    
    boolean evidenceEnteredLocal = false;
    
    try {
      evidenceEnteredLocal = projectFrame.beliefBars != null ? projectFrame.beliefBars.evidenceIsEntered() : false;
    } catch (Exception e) { }
    
    // Adaptation needs experience tables and no instance nodes or CDVT links; it is also limited
    // to run mode with evidence entered.
    boolean experienceTables = NetworkInformation.hasExperienceTables(home) && !containsInstanceNodes() && !containsCDVTLinks();
      
    // EM learning needs nodes, a model that is not a decision model, edit mode and no CDVT links.
    boolean emWizard = nodesExist && !NetworkInformation.isDecision(home) && inEditMode && !containsCDVTLinks();
    
    // The item is enabled only for a Class in edit mode and disabled in run mode only when the
    // belief bar domain is a Domain. In every other case its previous state is kept.
    try {
      JMenuItem updateGlobalHrGroupsMenuItem = guiFrame.updateGlobalHrGroupsMenuItem;
      if (inEditMode) {
          if (getHome() instanceof COM.garveren.HAPI.Class) {
            updateGlobalHrGroupsMenuItem.setEnabled(true);
          }
      } else {
        if (!inEditMode && projectFrame.getBeliefBarPanel() != null && projectFrame.getBeliefBarPanel().getDomain() instanceof Domain) {
          updateGlobalHrGroupsMenuItem.setEnabled(false);
        }
      }
      // The action follows the item so that key bindings and the menu agree.
      updateGlobalHrGroupsMenuItem.getAction().setEnabled(updateGlobalHrGroupsMenuItem.isEnabled());
    } catch (Exception ex) { d.log(ex); }

    JMenuItem adaptationNetworkMenuItem = guiFrame.adaptationNetworkMenuItem;
    adaptationNetworkMenuItem.setEnabled(!inEditMode && experienceTables && evidenceEnteredLocal);
    adaptationNetworkMenuItem.getAction().setEnabled(adaptationNetworkMenuItem.isEnabled());

    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Adaptation")).setEnabled(adaptationNetworkMenuItem.isEnabled());
    
    boolean getConflictResolutions_local = false;
    
    try {
      Domain bbsDom = (Domain) projectFrame.getBeliefBarPanel().getDomain();
      // Conflict resolution needs sum equilibrium, propagated evidence, no propagated CG evidence
      // and no LIMID. CDVT links and the Boyen-Koller full mode are excluded below.
      getConflictResolutions_local = !inEditMode && (bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)) && bbsDom.evidenceIsPropagated() && !bbsDom.cgEvidenceIsPropagated() && !isLIMIDs();
    } catch (Exception e) {}
    
    boolean getConflictResolutions = false;
    getConflictResolutions = getConflictResolutions_local && !containsCDVTLinks();
    
    getConflictResolutions = getConflictResolutions && !full;
    
    JMenuItem getConflictResolutionsNetworkMenuItem = guiFrame.getConflictResolutionsNetworkMenuItem;
    getConflictResolutionsNetworkMenuItem.setEnabled(getConflictResolutions);
    getConflictResolutionsNetworkMenuItem.getAction().setEnabled(getConflictResolutionsNetworkMenuItem.isEnabled());
    
    
    
    // DBN buttons are added or removed only once the run toolbar exists.
    if (projectFrame.runToolBarCreated) {
      if (dbnNet) {
        projectFrame.createDBNButtons();
      } else {
        projectFrame.removeDBNButtons();
      }
    }
    
    
    // The DBN time-window buttons are updated only in run mode on a DBN, where they exist.
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"))
        .setEnabled(canMoveTimeWindow);
    }
    
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"))
        .setEnabled(canMoveTimeWindow);
    }
    
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions"))
        .setEnabled(canMoveTimeWindow);
    }
    
    
    // Align Options menu
    
    JMenuItem alignNetworkMenuItem = this.guiFrame.alignOptionsMenu;
    
    // Alignment needs at least two selected nodes.
    alignNetworkMenuItem.setEnabled(selectedNodes.size() > 1);
    
    alignNetworkMenuItem.getAction().setEnabled(alignNetworkMenuItem.isEnabled());
    
    // window
    
    boolean enabled = !this.guiFrame.menuIsMinimized();
    
    // Cascade windows
    
    JMenuItem cascadeWindowsMenuItem = this.guiFrame.cascadeWindowsMenuItem;
    cascadeWindowsMenuItem.setEnabled(enabled);
    cascadeWindowsMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(9).setEnabled(enabled);
    
    // Tile windows horizontal
    
    JMenuItem tileWindowsHorizontalMenuItem = this.guiFrame.tileHorizontalWindowsMenuItem;
    tileWindowsHorizontalMenuItem.setEnabled(enabled);
    tileWindowsHorizontalMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(7).setEnabled(enabled);
    
    // Tile windows Vertical
    
    JMenuItem tileWindowsVerticalMenuItem = this.guiFrame.tileVerticalWindowsMenuItem;
    tileWindowsVerticalMenuItem.setEnabled(enabled);
    tileWindowsVerticalMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(8).setEnabled(enabled);
    
    // Close all windows
    
    if (!Garveren.USEPROJECTFRAME) {
      
      JMenuItem closeAllWindowsMenuItem = this.guiFrame.closeAllWindowsMenuItem;
      closeAllWindowsMenuItem.setEnabled(enabled);
      closeAllWindowsMenuItem.getAction().setEnabled(enabled);
    }
    
      guiFrame.emLearningWizardsMenuItem.setEnabled(emWizard);
      guiFrame.emLearningWizardsMenuItem.getAction().setEnabled(emWizard);
    
        // Analysis wizard stuff
        boolean analysisEnabled = false;
        boolean hasChanceNodes = false;
        boolean sensitivityEnabled = false;
        boolean chanceNodeFound = false;
        Domain analyzerDomain = null;

        // The analysis flags are read from the main frame's selected network frame, not from this
        // panel's projectFrame.
        GarverenNetworkFrame frame = Garveren.mainFrame.getSelectedNetworkFrame();
        if (!dbnNet) {
          try {
            if (frame.runMode && frame.getBeliefBarPanel().getDomain() != null && frame.getBeliefBarPanel().getDomain().isCompiled() && !frame.getBeliefBarPanel().getDomain().isCompressed()) {
              sensitivityEnabled = analysisEnabled = true;
              analyzerDomain = frame.getBeliefBarPanel().getDomain();
            } else
              sensitivityEnabled = analysisEnabled = false;
            if (analysisEnabled) {
              NodeList nl = analyzerDomain.getNodes();
              // hasChanceNodes is set by any discrete chance node, then cleared by any decision or
              // utility node. Analysis therefore needs chance nodes and no decisions or utilities,
              // while sensitivity only needs a chance node.
              for (COM.garveren.HAPI.Node n : nl)
                if (n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                  hasChanceNodes = chanceNodeFound = true;
              if (!chanceNodeFound)
                sensitivityEnabled = false;
              for (COM.garveren.HAPI.Node n : nl)
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode || n instanceof COM.garveren.HAPI.UtilityNode)
                  hasChanceNodes = false;
            }
            if (sensitivityEnabled) {
              String tmpstr = getHome().getAttribute("HR_Instantiated_in");
              // Sensitivity is turned off for a model instantiated in another class or holding
              // instance nodes.
              if (!(tmpstr == null || tmpstr.trim().length() <= 0) || containsInstanceNodes())
                sensitivityEnabled = false;
            }
            if (frame.getBeliefBarPanel().getDomain().evidenceToPropagate()) {
              sensitivityEnabled = false;
              analysisEnabled = false;
            }
            if (GarverenGUIUtils.hasDiscreteFunctionNodes(analyzerDomain) || GarverenGUIUtils.hasFunctionNodes(analyzerDomain)) {
              analysisEnabled = false;
              sensitivityEnabled = false;
            }
          } catch (Exception e) {
            hasChanceNodes = false;
            analysisEnabled = false;
            sensitivityEnabled = false;
          }
        }
        // When dbnNet skips the block above, hasChanceNodes stays false, so the analysis wizard is
        // always off for DBNs.
        if (!hasChanceNodes)
          analysisEnabled = false;
        if (hasCDVT()) {
          analysisEnabled = false;
          sensitivityEnabled = false;
        }
        guiFrame.analysisWizardsMenuItem.getAction().setEnabled(analysisEnabled);

        // Depend on defined class and isDecision

        boolean featuresNetworkMenuItem_logic = nodesExist && !NetworkInformation.isDecision(home) && !containsInstanceNodes() && discreteChanceNodeCount - boolDiscChanceCount > 0 &&
          NetworkInformation.hasExperienceTables(home) && inEditMode && !containsCDVTLinks();
        guiFrame.hiddenNodeAnalyzerMenuItem.getAction().setEnabled(featuresNetworkMenuItem_logic);
        boolean featureSelectionAnalyzerMenuItem_logic = nodesExist && !NetworkInformation.isDecision(home) && !containsInstanceNodes() && inEditMode && !containsCDVTLinks();
        
        guiFrame.featureSelectionAnalyzerMenuItem.getAction().setEnabled(featureSelectionAnalyzerMenuItem_logic);
        // Adaptation wizards need discrete chance nodes, run mode, and no instance nodes or CDVT
        // links.
        boolean adaptationWizardsMenuItem_logic = !containsInstanceNodes() && !containsCDVTLinks() && containsDiscreteChanceNodes() && projectFrame.runMode;
        
        guiFrame.adaptationWizardsMenuItem.getAction().setEnabled(adaptationWizardsMenuItem_logic);
        guiFrame.sensitivityWizardsMenuItem.getAction().setEnabled(sensitivityEnabled);
        // The code wizard needs nodes and either run mode or a home class.
        guiFrame.codeWizardMenuItem.setEnabled(nodeList.size() > 0 && (this.projectFrame.runMode || getHomeClass() != null));
        
        try {
          // selectedNode is null without a single selection, so both items also need exactly one
          // selected decision node with no evidence.
          guiFrame.utilitySensitivityMenuItem.setEnabled(projectFrame.runMode && utilityNodeCount > 0 && selectedNode instanceof DiscreteDecisionNode && !selectedNode.hasEvidence());
          guiFrame.decisionSensitivityMenuItem.setEnabled(projectFrame.runMode && utilityNodeCount > 0 && selectedNode instanceof DiscreteDecisionNode && !selectedNode.hasEvidence());
        } catch (ExceptionGarveren e) {
          guiFrame.utilitySensitivityMenuItem.setEnabled(false);
          guiFrame.decisionSensitivityMenuItem.setEnabled(false);
        }

      // Tool button selection is set after all enable states above are in place.
      setToolButtonSelection();
    
      Garveren.mainFrame.flipNetworkMenuItem.setEnabled(inEditMode);
      Garveren.mainFrame.layoutNetworkMenuItem.setEnabled(true);
      Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);
      Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);
      
      // The recompile blinker is updated only in run mode.
      if (!inEditMode) projectFrame.updateRecompileBlinker();
    }
}
