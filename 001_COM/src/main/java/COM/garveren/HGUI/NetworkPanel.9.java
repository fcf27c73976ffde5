package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

/**
 * NetworkPanel
 *
 * This class displays a single network as well as methods for adding, removing
 * or modifying the nodes and links in the network.
 */
public class NetworkPanel extends JDesktopPane implements
        MouseListener, MouseMotionListener, MouseWheelListener {

    protected GarverenGUIFrame   guiFrame      = null;
    protected GarverenNetworkFrame projectFrame = null;
    protected NetworkModel                  home = null;

    private boolean             inEditMode  = true;

    public  ListOfNodes	        nodeList = new ListOfNodes();
    /**
     * A list of currently selected nodes.
     */
    protected ListOfSelectedNodes       selectedNodes = new ListOfSelectedNodes();
    /**
     * All text labels of this panel - this does contain also the currently selected text labels.
     */
    private List<TextLabel> textLabels = new ArrayList<TextLabel>();
    /**
     * All text labels that are currently selected 
     */
    private List<TextLabel> selectedTextLabels = new ArrayList<TextLabel>();
    /**
     * All image components of this panel - this does contain also the currently selected image components.
     */
    private List<BufferedImageComponent> imageComponents = new ArrayList<BufferedImageComponent>();
    /**
     * All image components that are currently selected. 
     */
    public List<BufferedImageComponent> selectedImageComponents = new ArrayList<BufferedImageComponent>();
    /**
     * Buffer for storing the image components that were copied or cut.
     */
    private List<BufferedImageComponent> imageComponentBuffer = new ArrayList<BufferedImageComponent>();

    //This is the list of used instance/interface nodes on this view
    protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

    /**
     * List of nodes copied or cut into the system.
     */
    private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();

    /**
     * List of links copied or cut into the system.
     */
    private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

    /**
     * Static like the buffers, so a copy made in one network can be pasted into another.
     */
    private static boolean bufferedNodesAreCut = false;

    protected LinkedList<Link> linkList = new LinkedList<Link>();

    protected double scaleFactor    = 1.0;
    protected int    nodeWidth      = 0;
    protected int    nodeHeight     = 0;

    protected boolean deleteInProgress = false;

    /**
     * Counts pastes into this panel since the last copy; it drives the offset of each paste.
     */
    private int                 pasteNumber = 0;

    /**
     * The list of text labels which have been cut or copied into the system
     */
    private static List<TextLabel> textLabelBuffer = new ArrayList<TextLabel>();

    /**
     * This boolean helps recognize if the user has either cut or copied the text labels.
     */
    private static boolean cutAction = false;

    /** Enables/disables instance/class tool in menu and button bar. */
    protected void updateInstanceNodeTool () {
      // The instance/class tool is only applicable when editing class networks.
      boolean enabled = home instanceof COM.garveren.HAPI.Class && inEditMode && PopupClassesList.getClassCount((COM.garveren.HAPI.Class)home) > 0;
      JMenuItem item = guiFrame.instanceToolEditMenuItem;
      item.setEnabled(enabled);
      item.getAction().setEnabled(enabled);
      projectFrame.getEditButton("InstanceTool").setEnabled(enabled);
    }

    /** This functions determines if the current network is a limid. */
    protected boolean isLIMIDs() {
      // Requires a live home network.
      assert home != null && home.isAlive();

      try {
        if (home.getNumberOfDecisionNodes() > 0 || home.getNumberOfUtilityNodes() > 0) {
            return true;
          }
          else if (home.getNumberOfInstanceNodes() > 0) {
            // if it contains instances of classes with any decision nodes return true
            ArrayList<COM.garveren.HAPI.Class> instances = new ArrayList<COM.garveren.HAPI.Class>() ;
            ArrayList<COM.garveren.HAPI.Class> lastInstances = new ArrayList<COM.garveren.HAPI.Class>() ;
            ArrayList<COM.garveren.HAPI.Class> memorized = new ArrayList<COM.garveren.HAPI.Class>() ;

            for (COM.garveren.HAPI.Node o : home.getNodes()) {
              if (o instanceof COM.garveren.HAPI.InstanceNode) {
                instances.add((( COM.garveren.HAPI.InstanceNode)o).getInstanceClass()) ; 
              }
            }

            // The instances list is filled with lower instantiated classes until the OOBN has been completely walked
            while (instances.size() > 0) {
              lastInstances.addAll(instances);
              memorized.addAll(instances);
              instances.clear();
              // in the next level the newly instantiated classes should be found.
              for (COM.garveren.HAPI.Class classToInstantiate : lastInstances) {
                if ( (classToInstantiate.getNumberOfDecisionNodes() > 0) || (classToInstantiate.getNumberOfUtilityNodes()> 0)  ) {
                  return true;
                }
                if (classToInstantiate.getNumberOfInstanceNodes() > 0) {
                  for (COM.garveren.HAPI.Node o : classToInstantiate.getNodes()) {
                    if (o instanceof COM.garveren.HAPI.InstanceNode) {
                      COM.garveren.HAPI.Class network = (( COM.garveren.HAPI.InstanceNode)o).getInstanceClass();
                      if (!memorized.contains(network)) {
                        instances.add(network);
                      }
                    }
                  }
                }
              }
            }
          }
        // Also reached when no node and no instantiated class at any depth has decision or utility
        // nodes.
        return false;
      } catch (ExceptionGarveren e) {
          // A HAPI error is reported, and the network is then treated as not a LIMID.
          new GarverenGUIError(e);
          return false;
      }
    }

    /**
     * This functions determines if the home class contains an instance of the given class, recursively.
     * 
     * @param contained
     * @return true if the home class contains an instance of contained
     */
    private boolean containsInstanceOf(COM.garveren.HAPI.Class contained) {
		if (getHomeClass() == null) return false;
		return GarverenGUIUtils.containsInstanceOf(getHomeClass(), contained);
    }

    protected boolean containsContinuousNodes() {
        if (nodeList == null)
            return false;
		for (Node n : nodeList) {
			try {
				// Recurses into the class of each instance node. A NullPointerException during the
				// check is ignored, and that node counts as not continuous.
				if (n.isContinuousChance() || (n instanceof InstanceNode && GarverenGUIFrame.getNetworkPanel(((InstanceNode)n).instanceOf).containsContinuousNodes()))
					return true;
			} catch (NullPointerException e) {
			}
		}
        return false;
    }
    
    protected boolean containsDiscreteChanceNodes() {
        for (Node n : nodeList)
            if (n.isDiscreteChance())
                return true;
        return false;
    }

    protected boolean isPartOfContinuousNet() throws ExceptionGarveren {
      // True if any panel returned by getContainers for this class holds continuous nodes.
      if (home instanceof COM.garveren.HAPI.Class)
        for (NetworkPanel panel : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class)home))
          if (panel.containsContinuousNodes())
            return true;
      return false;
    }

    protected boolean isPartOfInfluenceDiagram() throws ExceptionGarveren {
      if (home instanceof COM.garveren.HAPI.Class)
          for (NetworkPanel panel : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class)home))
            if (panel.isLIMIDs())
              return true;
      return false;
    }
    
    protected boolean containsInstanceNodes() {
      for (Node n : nodeList)
        if (n.isInstance())
          return true;
      return false;
    }
    
    protected boolean containsCDVTLinks() {
      for (Link link : linkList)
        if (link instanceof CDVTLink)
            return true;
      return false;
    }
    
    protected boolean containsInterfaceNodes() {
        for (Node n : nodeList)
            if (n.isInterface())
                return true;
        return false;
    }
    
    protected boolean isClassNet() {
      for (Node n : nodeList)
        if (n.isInterface() || n.isInstance())
          return true;
      return false;
    }

    /** Selects all nodes in this panel. */
    protected void selectAllNodes() {
      selectAllNodes(false);
    }
    
    /** 
     * Selects all nodes in this panel. Does not send messages 
     * to NetworkPropertyDialog if passive = true.
     */
    protected void selectAllNodes(boolean passive) {
      if (passive)
        nodeList.passiveSelectAll();
      else
        nodeList.selectAll();
      
      for (Node n : selectedNodes)
        addBorderToMonitorOnSelect(n,false);
      
      if (selectedNodes.size() > 0) {
        repaintRectangle(computeBoundingBoxForSelectedNodes());
        updateButtonAndMenuStates();
      }
    }
    
    /** Selects all image components in this panel. */
    protected void selectAllImages() {
        // Cleared first, so components are not listed twice.
        selectedImageComponents.clear();
        for (BufferedImageComponent bic : imageComponents) {
            selectedImageComponents.add(bic);
            bic.active = true;
            bic.enableBorder(true);
        }
        updateButtonAndMenuStates();
    }

    /** return a node in the current secretListofMembers by its name*/
    protected Node getSecretNodeInSecretList(String name){
      // Returns the first node with a matching name, or null when there is none.
      for(Node retNode : secretListOfInstanceMembers)
        if (retNode.name.equals(name))
          return retNode;
      
      return null;
    }

    /** Deselect all nodes in this panel. */
    protected void deselectAllNodes() {
      deselectAllNodes(false);
      reComputeLinks();
      repaint();
    }

    /** 
     * Deselect all nodes in this panel. Does not send messages to
     * NetworkPropertyDialog if passive = true.
     */
    protected void deselectAllNodes(boolean passive) {
      if (selectedNodes.size() > 0) {
        // Computed before the selection is cleared, so the area the selected nodes covered can
        // still be repainted.
        Rectangle r = computeBoundingBoxForSelectedNodes();

        for(Node n : selectedNodes)
          removeBorderOnMonitorOnDeselect(n);
        
        if (passive)
          selectedNodes.passiveClear();
        else
          selectedNodes.clear();
        
        updateButtonAndMenuStates();
        repaintRectangle(r);
        reComputeLinks();
        repaint();
      }
    }

    /**
     * Get the list of selected nodes.
     */
    protected ListOfSelectedNodes getSelectedNodes()
    {
        return selectedNodes;
    }

    /**
     * Copy all selected nodes into buffer
     */
    protected void copySelectedNodes() throws ExceptionGarveren 
    {
        // With nothing selected, only the node buffer is emptied. A later paste then does nothing,
        // because it checks the node buffer.
        if (selectedNodes.size() == 0) {
            nodeBuffer.clear();
            return;
        }

        nodeBuffer.clear();
        linkBuffer.clear();

        for(Node n : selectedNodes){
            //only deal with nodes that are not a part of an instance node
            if(n.host!=null)
                continue;
            nodeBuffer.add(n.copy());
        }
        for(Link l : linkList){
            if ((selectedNodes.contains(l.child) || selectedNodes.contains(l.child.host)) && 
                (selectedNodes.contains(l.parent) || selectedNodes.contains(l.parent.host))) {
                linkBuffer.add((Link)l.clone());
            }
        }

        if (selectedNodes.size() == 1) 
            writeStatus(GarverenGUIConstants.get("str_node_copied_to_clipboard"));
        else
            writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_copied_to_clipboard"));
        // Marks the buffer as a copy, so pastes are offset. Paste counters in all open networks
        // restart from zero.
        bufferedNodesAreCut = false;
        updateButtonAndMenuStates();
        resetPasteNumbers();
    }

    /**
     * Sets the paste counter back to zero.
     */
    protected void resetPasteNumber() {
      pasteNumber = 0;
    }

    /**
     * Resets paste counters in all open networks.
     */
    protected void resetPasteNumbers() {
      for (GarverenNetworkFrame frame : GarverenGUIFrame.getNetworkFrames())
        frame.getNetworkPanel().resetPasteNumber();
    }

    /**
     * Pastes the buffered nodes and links into this panel.
     */
    protected void pasteBufferedNodes() throws ExceptionGarveren {
        // Pasting is ignored while the frame is in run mode or the node buffer is empty.
        if (nodeBuffer.size() == 0 || projectFrame.runMode) return;
        boolean inOOBN = false;
        
        try {
                // The class counts as part of an OOBN if the attribute holds non-blank text or the
                // class has instance nodes.
                String val = getHome().getAttribute("HR_Instantiated_in");
                if ((val != null && val.trim().length() > 0) || this.containsInstanceNodes())
                        inOOBN = true;
        } catch (ExceptionGarveren e) {
                new GarverenGUIError(e);
        }

        for(Link l : linkBuffer){
                // Refusing the paste clears both buffers, so the clipboard is empty afterwards.
                if (l instanceof CDVTLink && this.containsInstanceNodes() && inOOBN) {
                        nodeBuffer.clear();
                        linkBuffer.clear();   
                        writeStatus(GarverenGUIConstants.get("str_cannot_create_nodes_with_cdvt_links_in_instantiated_classes_or_classes_containing_instance_nodes_")); 
                        return;
                }
        }      

        // Compute appropriate size/location scales based on zoom factors and node size factors
        Rectangle r = deselectNodes(null);
        LinkedList<Node> list = new LinkedList<Node>();
        NetworkPanel panel = nodeBuffer.getFirst().panel;
        double panelNodeWidth = panel.getNodeWidth();
        double panelNodeHeight = panel.getNodeHeight();
        double panelScaleFactor = panel.getScaleFactor();
        // Rescales positions from the source panel to this one by zoom ratio times node-size
        // ratio. For example, source zoom 1.0 and node width 40, with this zoom 2.0 and node width
        // 80, give scaleX = 2.0 × 2.0 = 4.0.
        double scaleX = (scaleFactor/panelScaleFactor)*(this.nodeWidth/panelNodeWidth);
        double scaleY = (scaleFactor/panelScaleFactor)*(this.nodeHeight/panelNodeHeight);

        pasteNumber++;
        // First copy all nodes ...
        for(Node n : nodeBuffer){
            // A buffered instance node in a network with CDVT pairs discards the whole clipboard
            // and stops the paste.
            if(n instanceof InstanceNode && hasCDVT()){
                nodeBuffer.clear();
                linkBuffer.clear();
                writeStatus(GarverenGUIConstants.get("str_cannot_create_instance_nodes_in_a_network_containing_cdvt_node_pairs"));
                return;
            }
            // Pasting an instance of this very network into itself is reported and that node is
            // skipped. The remaining nodes are still pasted.
            if(n.isInstance() && ((InstanceNode)n.cloneOf).instanceOf == home){
                new GarverenGUIError(GarverenGUIConstants.get("str_cannot_paste_")+n.cloneOf.name+GarverenGUIConstants.get("str___as_it_is_an_instance_of_this_network"));
            }
            else{
                int xCoor = (int)(scaleX*n.center.x);
                int yCoor = (int)(scaleY*n.center.y);
                if(!bufferedNodesAreCut){
                    // A copied buffer is offset by one node step per paste. The counter was
                    // already incremented, so a first paste into the same network is shifted by 1
                    // step, while a first paste into another network (toAdd = 0) keeps the
                    // original spot.
                    int toAdd = n.home==home ? pasteNumber : pasteNumber-1;
                    xCoor += toAdd*scaleFactor*this.nodeWidth;
                    yCoor += toAdd*scaleFactor*this.nodeHeight;
                }
                try{
                    // Keeps a node whose width or height differs from the panel default centred on
                    // the target point. For example, a 100-wide node in an 80-wide panel is
                    // shifted 10 to the left.
                    xCoor = (int)(xCoor) - (n.getWidth()-this.nodeWidth)/2;
                    yCoor = (int)(yCoor) - (n.getHeight()-this.nodeHeight)/2;
                    list.add((Node)n.clone(this, new Point(xCoor,yCoor)));
                }catch(Exception e){
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_paste_")+n.getName()+":\n"+e.getMessage());
                }
            }
        }

        // ... and then restore relevant temporal clones.
        for(Node n : nodeBuffer){
            // Relinks a temporal clone to its master only when both were buffered together. Every
            // pair of buffered nodes is compared.
            for(Node t : nodeBuffer){
                if(n.getNodeInfo().temporalMaster == t.cloneOf){
                    n.getNodeInfo().restoreTemporalClone(getClone(n,list),getClone(t,list));
                }
            }
        }

        // Copy links
        for(Link l : linkBuffer){
            // Endpoints are looked up first in the buffer, then among the nodes made by this
            // paste. A null at either step means that endpoint was not pasted, and the link is
            // skipped.
            Node parent = getClone(getClone(l.parent,nodeBuffer),list);
            Node child = getClone(getClone(l.child,nodeBuffer),list);

            if(child != null && parent != null){
                Link  cl = null;
                // Clone links
                if (l instanceof CDVTLink) {
                        cl = new CDVTLink(parent, child);
                } else {
                        cl = new Link(parent,child,scaleFactor,l.getSpline(),l.getMode());
                }

                // Offset splines
                if(!bufferedNodesAreCut){
                        double xCoor = scaleFactor*this.nodeWidth;
                        double yCoor = scaleFactor*this.nodeHeight;
                        if(l.getSpline() != null)
                                l.getSpline().move((int)(xCoor),(int)(yCoor));
                }
                linkList.add(cl);

                // CDVT links are only drawn and get no HAPI parent. A child inside an instance
                // node (host set) gets the parent as an instance input instead of a parent.
                if (!(l instanceof CDVTLink) ) {
                        if(child.host == null) {
                                child.getAPINode().addParent(parent.getAPINode());
                        } else {
                                ((COM.garveren.HAPI.InstanceNode)child.host.getAPINode()).setInput(child.getAPINode(),parent.getAPINode());
                        }
                }
            }
        }


        // Copy parent links to non-copied nodes if pasting in same model.
        if (list.size() > 0 && list.getFirst().cloneOf.panel.equals(this)) {
            for(Node n : list){
                if(n.isInstance())
                    continue;

                LinkedList originalParents = n.getOriginalParents();
                for(Node p : n.cloneOf.getNodeInfo().getParents()){
                    // Parents reported by getOriginalParents are skipped. The others get a new
                    // link only if they, or their host instance node, still exist in this panel.
                    if(originalParents.contains(p)){
                        continue;
                    }
                    if (nodeList.contains(p) || (p.host != null && nodeList.contains(p.host)) ) { // Also copy parent instance nodes
                        n.getAPINode().addParent(p.getAPINode());
                        linkList.add(new Link(p,n,scaleFactor));
                    }
                }
            }
        }

        // Copy deterministic functions
        for(Node n : nodeBuffer) {
            if(n != null && n.getNodeInfo() != null && n.getNodeInfo().modelNodes != null) {
                NodeList modelNodes = new NodeList();
                // First get new parents.
                for(Node p : n.getNodeInfo().modelNodes) {
                    Node mn = getClone(p,nodeBuffer);
                    if(mn != null) {
                        Node cmn = getClone(mn,list);
                        modelNodes.add(cmn.getAPINode());
                    } else {
                        // A parent outside the buffer is kept for the deterministic function only
                        // when pasting into the model the nodes came from. Otherwise it is
                        // dropped.
                        if(list.getFirst().cloneOf.panel.equals(this)) {
                            // Same model; use the original parents as parents for the deterministic function
                            modelNodes.add(p.getAPINode());
                        }
                    }
                }
                Node nn = getClone(n,list);
                if(nn != null) {
                    new Model((nn.getAPINode()), modelNodes);
                    int inc = 0;
                    // Holds two slots per original parent: the old name, then the new name. For
                    // parents A and B, with A pasted as A1 and B left alone in the same model,
                    // this gives {"A","A1","B","B"}. In another model, B's slots stay null.
                    String[] saveMap = new String[n.cloneOf.getParents().size()*2];
                    for(Node p : n.cloneOf.getParents()) {
                        Node actualParent = getClone(p,nodeBuffer);
                        if(actualParent != null) {
                            Node newParents = getClone(actualParent,list);
                            saveMap[inc++] = p.getName();
                            saveMap[inc++] = newParents.getName();
                        } else {
                            if(list.getFirst().cloneOf.panel.equals(this)) {
                                // Same model; use the original parents as parents for the deterministic function
                                saveMap[inc++] = p.getName();
                                saveMap[inc++] = p.getName();
                            }
                        }
                    }
                    // Store the mapping from original to new parent names
                    n.getNodeInfo().setModelNodeMap(saveMap);
                }
            }
        }
        // Restore parent cardinality
        Node n = null;
        // Cardinality is restored before node info. A node that fails either step is removed from
        // the list and killed, so it never reaches nodeList or the selection.
        ListIterator iter = list.listIterator();
        while(iter.hasNext()){
            n = ((Node)iter.next());
            try{
                n.restoreSavedCardinality();
            }catch(Exception e1){
                new GarverenGUIError(e1);
                try{
                    iter.remove();
                    n.kill();
                }catch(Exception e2){}
            }
        }
        // If every clone failed, nothing is added, and the earlier deselection stays unrepainted.
        if(list.size() == 0)
            return;

        // Restore node info
        iter = list.listIterator();
        while(iter.hasNext()){
            n = ((Node)iter.next());
            try{
                n.restoreSavedNodeInfo();
            }catch(Exception e1){
                new GarverenGUIError(e1);
                try{
                    iter.remove();
                    n.kill();
                }catch(Exception e2){}
            }
        }

        // Pasted nodes end up selected, so the final bounding box and a later copy cover exactly
        // them.
        nodeList.addAll(list);
        selectedNodes.addAll(list);

        // Set types
        if(GarverenGUIUtils.hasTemporalClones(getHome())){
            for(Node t : list)
                t.setInterfaceType(0);
        }
        else
            for(Node t : list)
                t.createInterfaceType();
        // After pasting cut nodes, the pasted nodes are buffered again as a copy. This clears
        // bufferedNodesAreCut, so further pastes are offset.
        if (bufferedNodesAreCut)
            copySelectedNodes();
        if (selectedNodes.size() == 1)
            writeStatus(GarverenGUIConstants.get("str_node_pasted_from_clipboard"));
        else if(selectedNodes.size() > 1)
            writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_pasted_from_clipboard"));


        for (Node child : list) {
                String name = child.getAPINode().getAttribute("HR_CDVT_parent");
                if (name != null) {

                        boolean add = true;
                        // Check that the child does not already have a CDVT link
                        for (Link l : linkList) {
                                if (l instanceof CDVTLink && ((CDVTLink)l).child == child) {
                                        add = false;
                                } 
                        }

                        // Check that parent node exists and is not pasted from outside the current model
                        Node parent = getNode(name);

                        // The stale CDVT parent attribute is cleared when the named parent is
                        // absent or this network has instance nodes.
                        if (add && (parent == null || this.containsInstanceNodes())) {
                                add = false;
                                try {
                                  child.getAPINode().setAttribute("HR_CDVT_parent", null);
                                }
                                catch (ExceptionGarveren e) {
                                  new GarverenGUIError(e);
                                }
                         }

                        if (add && !this.containsInstanceNodes()) {
                                // A parent pasted in this same operation already received its CDVT
                                // link from the buffered links.
                                if (!list.contains(parent)) {
                                        CDVTLink cdvtLink = new CDVTLink(parent, child);
                                        this.linkList.add(cdvtLink);
                                }
                        } 
                }
        }

        for (Link link : linkList) {
                if (link instanceof CDVTLink)
                        ((CDVTLink) link).registerAttributes();
        }
        for (Node node : list) {
                // Link mode and group settings are blanked on the pasted nodes.
                node.getAPINode().setAttribute("HR_LinkMode", "");
                node.getAPINode().setAttribute("HR_LinkGroup", "");
        }
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);

        r.add(computeBoundingBoxForSelectedNodes());

        repaintRectangle(r);
        updateButtonAndMenuStates();
    }

    /**
     * Cuts all selected nodes and puts them in the node buffer.
     */
    protected void cutSelectedNodes() throws ExceptionGarveren {
      deleteInProgress = true;
      deleteSelectedNodes(true);
      deleteInProgress = false;
    }

    /** This method copy the selected image component to the image component buffer.*/
    public void copySelectedImages(boolean iscut) {
        imageComponentBuffer.clear();
        for (BufferedImageComponent bic : selectedImageComponents) {
            BufferedImageComponent bb = new BufferedImageComponent(bic);
            imageComponentBuffer.add(bb);
        }
        if (iscut) {
            imageComponents.removeAll(selectedImageComponents);
            for (BufferedImageComponent bic : selectedImageComponents)
                remove(bic);
            selectedImageComponents.clear();
            containsUnsavedChanges(true);
            UpdateImageAttributes(getHome());
        }
        updateButtonAndMenuStates();
        repaint();
        // For a copy, the counter starts at 1, so the first paste is offset. For a cut, it starts
        // at 0, and the first paste lands on the original spot.
        resetPasteNumber();
        if (!iscut)
            pasteNumber++;
    }

    /** This method pastes the image components which were copied or cut into the image component buffer.*/
    public void pasteImages() {
        for (BufferedImageComponent bic : imageComponentBuffer) {
            Point location = bic.getLocation();
            BufferedImageComponent bb = new BufferedImageComponent(bic);
            // Each paste shifts by a quarter of the image size per paste count. For example, a
            // paste count of 2 at zoom 1.0 with an 80-wide image gives 40 pixels.
            int diffX = (int) ((pasteNumber * scaleFactor * bb.getWidth()) / 4.0);
            int diffY = (int) ((pasteNumber * scaleFactor * bb.getHeight()) / 4.0);
            location.x += diffX;
            location.y += diffY;
            bb.trueCoordinates.x += diffX;
            bb.trueCoordinates.y += diffY;
            bb.setLocation(location);
            imageComponents.add(bb);
            add(bb);
        }
        if (!imageComponentBuffer.isEmpty()) {
            containsUnsavedChanges(true);
        }
        drawImages();
        UpdateImageAttributes(getHome());
        // The next paste of the same buffer lands one more step away.
        pasteNumber++;
    }


    /** This method copies the selected text labels to the text label buffer. */
    public void copySelectedTextLabels() {
        if (selectedTextLabels.size() == 0) {
            textLabelBuffer.clear();
            return;
        }
        textLabelBuffer.clear();
        for (TextLabel t : selectedTextLabels) {
            TextLabel tt = new TextLabel(getHome(), t.getId(), t.getTextArea().getFont(), t.foregroundColor, t.backgroundColor, t.getLocation().x, t.getLocation().y, t.getWidth(), t.getHeight(), this);
            tt.setText(t.getText());
            textLabelBuffer.add(tt);
        }
        updateButtonAndMenuStates();
        cutAction = false;
        // Reports only when no nodes are selected, so a node status message is not overwritten.
        if (selectedNodes.isEmpty()) {
            if (selectedTextLabels.size() == 1) {
                    writeStatus("Text Label copied to clipboard");
            } else {
                    writeStatus(selectedTextLabels.size() + " Text Labels copied to clipboard");
            }
        }
    }


    /** This method cuts the selected text labels and puts them in the text label buffer.*/
    public void cutSelectedTextLabels() {
        if (selectedTextLabels.size() == 0)
            return;
        textLabelBuffer.clear();
        for (TextLabel t : selectedTextLabels) {
            // The label is disposed first, and its buffered replacement is rebuilt from the
            // disposed label's values.
            t.dispose();
            TextLabel tt = new TextLabel(getHome(), t.getId(), t.getTextArea().getFont(), t.getTextArea().getForeground(), t.getTextArea().getBackground(), t.getLocation().x, t.getLocation().y, t.getWidth(), t.getHeight(), this);
            tt.setText(t.getText());
            textLabelBuffer.add(tt);
            textLabels.remove(t);
            GarverenTextLabelUtils.removeTextLabelFromClassFile(getHome(), t);
            if (!containsUnsavedChanges())
                containsUnsavedChanges(true);
        }
        // The count is saved before the selection is cleared, for the status text.
        int current = selectedTextLabels.size();
        selectedTextLabels.clear();
        updateButtonAndMenuStates();
        cutAction = true;
        // Reports only when no nodes are selected and the node buffer is empty.
        if (selectedNodes.isEmpty() && nodeBuffer.isEmpty()) {
            if (current == 1) {
                writeStatus("Text Label cut to clipboard");
            } else {
                writeStatus(current + " Text Labels cut to clipboard");
            }
        }
    }


}
