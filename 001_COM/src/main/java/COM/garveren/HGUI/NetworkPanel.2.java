package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.utils.GarverenChecksum;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {

    protected GarverenGUIFrame guiFrame = null;
    protected GarverenNetworkFrame projectFrame = null;


    protected NetworkModel home = null;

    private COM.garveren.HAPI.Class instanceNodeClass = null;

    private boolean isEmpty = true;

    protected long checksumOfModelAtLastCompile = 0;

    private boolean inEditMode = true;

    private int mode = 0;

    public ListOfNodes nodeList = new ListOfNodes();

    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    private List<TextLabel> textLabels = new ArrayList<>();

    private List<BufferedImageComponent> imageComponents = new ArrayList<>();

    protected LinkedList<Link> linkList = new LinkedList<>();

    protected double gridWidth;

    protected double gridHeight;

    protected boolean snapToGrid;

    protected boolean showGrid;

    protected double scaleFactor = 1.0;

    protected Cursor defaultCursor;

    private Cursor dcnCursor;

    private Cursor ccnCursor;

    private Cursor ddnCursor;

    private Cursor utilCursor;

    private Cursor instanceCursor;

    private Cursor linkCursor;

    private Cursor functionCursor;

    private Cursor discreteFunctionCursor;

    private Cursor textLabelCursor;

    private Cursor imageComponentCursor;

    protected Cursor selectCursor;

    protected Cursor moveCursor;

    private Cursor instanceCollapseCursor;

    private Cursor instanceExpandCursor;

    private Cursor interfaceLeftCursor;

    private Cursor interfaceRightCursor;

    protected Cursor hourglassCursor;

    protected boolean temporal_all = false;

    private boolean scrollToSelected = false;

    /**
     * All cursors share one try block. If one creation fails, it and every later cursor, including
     * defaultCursor, stay null, and a single error is shown.
     */
    protected void createCursors() {
        try {
            Point hotSpotLeft = GarverenGUIConstants.INSTANCE_CURSORS_HOTSPOT;
            Point hotSpotRigth = GarverenGUIConstants.INTERFACE_CURSORS_HOTSPOT;
            Point hotSpotMiddle = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
            Point hotSpotCentered = GarverenGUIConstants.TOOL_CURSORS_HOTSPOT;
            dcnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DCN_CURSOR, "DCN Cursor", hotSpotCentered);
            functionCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.FUNCTION_CURSOR, "Function Curser", hotSpotCentered);
            discreteFunctionCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DISCRETE_FUNCTION_CURSOR, "Discrete Function Cursor", hotSpotCentered);
            ccnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.CCN_CURSOR, "CCN Cursor", hotSpotCentered);
            ddnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DDN_CURSOR, "DDN Cursor", hotSpotCentered);
            utilCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.UTIL_CURSOR, "UTIL Cursor", hotSpotCentered);
            instanceCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_CURSOR, "INSTANCE Cursor", hotSpotCentered);
            linkCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.LINK_CURSOR, "LINK Cursor", hotSpotCentered);
            instanceCollapseCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_COLLAPSE_CURSOR, "INSTANCE COLLAPSE Cursor", hotSpotLeft);
            instanceExpandCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_EXPAND_CURSOR, "INSTANCE EXPAND Cursor", hotSpotLeft);
            interfaceLeftCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INTERFACE_LEFT_CURSOR, "INTERFACE LEFT Cursor", hotSpotRigth);
            interfaceRightCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INTERFACE_RIGHT_CURSOR, "INTERFACE RIGHT Cursor", hotSpotRigth);
            selectCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.SELECT_CURSOR, "SELECT Cursor", hotSpotMiddle);
            moveCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.MOVE_CURSOR, "MOVE Cursor", hotSpotMiddle);
            hourglassCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.HOURGLASS_CURSOR, "HOURGLASS Cursor", hotSpotMiddle);
            textLabelCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.TEXTLABEL_CURSOR, "TextLabel Cursor", hotSpotMiddle);
            imageComponentCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.IMAGECOMPONENT_CURSOR, "ImageComponent Cursor", hotSpotMiddle);
            defaultCursor = Cursor.getDefaultCursor();
        } catch (Exception e) {
            new GarverenGUIError("NetworkPanel.createCursors",
                    GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }

    protected void loadNet(NetworkModel home) {
        loadNet(home, true);
    }

    protected void loadNet(NetworkModel home, boolean layoutNodes) {
        this.home = home;
        try {
            // Legacy link attributes are converted before the domain attributes are read, so the
            // reader sees only the current format.
            GarverenGUIUtils.convertLegacyLinkConfigurationAttributes(home);
            readDomainAttributes();
            // The flip is applied only to networks from before 6.0, and only when nodes are being
            // laid out, so reloading with layoutNodes false keeps the stored orientation.
            if (projectFrame.isPre60() && layoutNodes) {
                GarverenNetworkFrame.flipNet(home);
            }
            NodeList nodes = home.getNodes();
            for (COM.garveren.HAPI.Node apiNode : nodes) {
                // Output clones get no GUI node, so no links are drawn to them either.
                if (isOutputClone(apiNode)) {
                    continue;
                }
                Node node = createNodeFromAPINode(apiNode);
                if (node != null) {
                    nodeList.add(node);
                    // Nodes inside a class get an interface type (input/output) from their API
                    // node.
                    if (home instanceof COM.garveren.HAPI.Class) {
                        node.setInterfaceType();
                    }
                    isEmpty(false);
                } else {
                    new GarverenGUIError("NetworkPanel.loadNet",
                            GarverenGUIConstants.get("str_unkown_node_class"));
                }
            }
            // now that everything is loaded into memory, it's time to create the links
            for (COM.garveren.HAPI.Node apiNode : nodes) {
                createLinksFor(apiNode);
            }
            // now that all elements are in place, we can finally load text labels
            if (home != null) {
                // Text labels are fetched only after all nodes and links exist.
                textLabels = GarverenTextLabelUtils.fetchTextLabels(home, this);
                try {
                    loadTextLabels();
                } catch (Exception e) {
                    d.log("Text labels were ignored due to an error.");
                }
                // Each image is stored under indexed attributes 0 to amount-1. If a location, size
                // or scale attribute is missing, split throws, the outer catch below takes over,
                // and the rest of the images are skipped.
                if(home.getAttribute("HR_imagecomponent_amount") != null) {
                    // This is the directory prefix of the network file, including the separator. A
                    // file name without a separator gives lastIndexOf -1, so the prefix becomes
                    // empty.
                    String path = home.getFileName().substring(0,home.getFileName().lastIndexOf(File.separator)+1);
                    int amount = Integer.parseInt(home.getAttribute("HR_imagecomponent_amount"));
                    for (int i = 0; i < amount; i++) {
                        String imagePath = home.getAttribute("HR_ImageComponent_" + i + "_ImageName");
                        String[] trueLocationString = home.getAttribute("HR_ImageComponent_" + i + "_Location").split(",");
                        String[] sizeString = home.getAttribute("HR_ImageComponent_" + i + "_Size").split(",");
                        String[] scaleString = home.getAttribute("HR_ImageComponent_" + i + "_Scale").split(",");
                        String coordinateScaleString = home.getAttribute("HR_ImageComponent_" + i + "_CoordinateScale");
                        String b64String = home.getAttribute("HR_ImageComponent_" + i + "_base64Image");



                        BufferedImageComponent iC;
                        try {
                            // A stored base64 image wins over the file name. The file is read only
                            // when no base64 attribute exists.
                            if(b64String == null && imagePath != null) {
                                //a file path to an image was used
                                BufferedImage currImage = ImageIO.read(new File(path + imagePath));
                                iC = new BufferedImageComponent(currImage);
                            }else{
                                //we have a b64 string of an image, decode it
                                byte[] byteArray = java.util.Base64.getDecoder().decode(b64String);
                                BufferedImage currImage = ImageIO.read(new ByteArrayInputStream(byteArray));
                                iC = new BufferedImageComponent(currImage);
                                // The encoded string is kept on the component, so the image can be
                                // written back without the original file.
                                iC.base64Image = b64String;
                            }


                        } catch (IOException e) {
                            // If reading fails, a placeholder component with a message is created,
                            // and loading continues with the remaining images.
                            iC = new BufferedImageComponent("Could not load image: " + path + imagePath);
                        }


                        iC.trueCoordinates = new Point(Integer.parseInt(trueLocationString[0]), Integer.parseInt(trueLocationString[1]));
                        iC.coordinateScale = java.lang.Double.parseDouble(coordinateScaleString);
                        // The screen location is the stored coordinates times the coordinate
                        // scale. For example, (200,100) at 1.5 gives (300,150).
                        iC.setLocation((int) Math.round(iC.trueCoordinates.x * iC.coordinateScale), (int) Math.round(iC.trueCoordinates.y * iC.coordinateScale));
                        iC.size = new Dimension(Integer.parseInt(sizeString[0]), Integer.parseInt(sizeString[1]));
                        iC.setSize(iC.size);
                        iC.XScale = java.lang.Double.parseDouble(scaleString[0]);
                        iC.YScale = java.lang.Double.parseDouble(scaleString[1]);
                        iC.setVisible(true);
                        imageComponents.add(iC);
                        add(iC);
                        this.containsUnsavedChanges(true);
                        // scaleToFit is called only when an image was actually decoded.
                        if(iC.image != null) {
                            iC.scaleToFit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After any load failure the grid settings fall back to snap on and grid hidden. The
            // steps after this block still run on whatever was loaded.
            new GarverenGUIError(e);
            snapToGrid = true;
            showGrid = false;
        }
        readNodeAttributes();
        updateButtonAndMenuStates();
        setGraphicsSize();
    }

    public void createLinksFor(COM.garveren.HAPI.Node apiNode) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node apiChild : apiNode.getChildren()) {
            // One link is created per parent/child edge, drawn at the current scale factor.
            linkList.add(new Link(getNode(apiNode), getNode(apiChild), scaleFactor));
        }
        if (apiNode instanceof COM.garveren.HAPI.InstanceNode) {
            COM.garveren.HAPI.InstanceNode apiInstanceNode = (COM.garveren.HAPI.InstanceNode) apiNode;
            InstanceNode instanceNode = (InstanceNode) getNode(apiInstanceNode);
            // Each interface input of an instance gets a link from the parent it is bound to.
            // Unbound inputs (null) get no link.
            for (Node interfaceNode : instanceNode.inputs) {
                COM.garveren.HAPI.Node apiParent = apiInstanceNode.getInput(interfaceNode.getAPINode());
                if (apiParent != null) {
                    Node parent = getNode(apiParent);
                    linkList.add(new Link(parent, interfaceNode, scaleFactor));
                }
            }
        }
    }

    private void deleteLinksFor(Node node) throws ExceptionGarveren {
        // Removal goes through the iterator, so the list is never changed under a running
        // for-each. Every link with the node at either end is removed.
        ListIterator<Link> linkListIterator = linkList.listIterator();
        while (linkListIterator.hasNext()) {
            Link link = linkListIterator.next();
            boolean deleteLink;
            if (link.child == node || link.child == node) {
                deleteLink = true;
            } else {
                deleteLink = false;
            }
            if (link.parent == node || link.parent == node) {
                deleteLink = true;
            }
            if (deleteLink) {
                linkListIterator.remove();
            }
        }
    }


    protected void layoutNodes() throws ExceptionGarveren {
        layoutNodes(false);
    }

    protected void layoutNodes(boolean kFactor) throws ExceptionGarveren {
        GarverenGUIUtils.layoutNodes(getHome().getNodes(), 0, 0, 160, 80);
        if (kFactor) {
            // GarverenGUIUtils.layoutNodes places only the API nodes. GUI nodes and links pick up the
            // new positions only when kFactor is true.
            updateNodePositions();
        }
    }

    protected void updateNodePositions() throws ExceptionGarveren {
        rereadNodePositions();
        for (Link currLink : linkList) {
            currLink.restorePoints();
            currLink.computePoints();
            currLink.restorePoints();
        }
    }

    /**
     * Unknown node kinds return null. loadNet reports that as an error and skips the node.
     */
    protected Node createNodeFromAPINode(COM.garveren.HAPI.Node apiNode) {
        if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            return new DiscreteChanceNode(this, (COM.garveren.HAPI.DiscreteChanceNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            return new ContinuousChanceNode(this, (COM.garveren.HAPI.ContinuousChanceNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            return new DiscreteDecisionNode(this, (COM.garveren.HAPI.DiscreteDecisionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
            return new UtilityNode(this, (COM.garveren.HAPI.UtilityNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
            return new FunctionNode(this, (COM.garveren.HAPI.FunctionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
            return new DiscreteFunctionNode(this, (COM.garveren.HAPI.DiscreteFunctionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.InstanceNode) {
            InstanceNode instanceNode = new InstanceNode(this, (COM.garveren.HAPI.InstanceNode) apiNode);
            // Instance nodes are the only kind registered with the panel's listener.
            instanceNode.addInstanceNodeListener(instanceNodeListener);
            return instanceNode;
        }
        return null;
    }

    protected void setClassName(String newName) throws ExceptionGarveren {
        // Nothing is renamed when checkForOOBNTrouble reports true.
        if (checkForOOBNTrouble()) {
            return;
        }
        String currentName = getHomeClass().getName();
        getHomeClass().setName(newName);
        for (COM.garveren.HAPI.Node apiNode : getHomeClass().getInstances()) {
            COM.garveren.HAPI.InstanceNode apiInstanceNode = (COM.garveren.HAPI.InstanceNode) apiNode;
            // An instance of this class may live in another network, so that network's own panel
            // is looked up.
            NetworkPanel home = GarverenGUIFrame.getNetworkPanel(apiInstanceNode.getHome());
            InstanceNode instanceNode = (InstanceNode) home.getNode(apiInstanceNode);
            String instanceNodeName = apiInstanceNode.getName();
            // Only instance names starting with the old class name plus "_" are renamed. For
            // example, class "Car" renamed to "Van" turns "Car_2" into "Van_2".
            if (instanceNodeName.indexOf(currentName + "_") == 0) {
                String newInstanceNodeName = newName + instanceNodeName.substring(currentName.length());
                // If the new name is taken, "_" and the id from getNodeId are appended.
                if (home.getNode(newInstanceNodeName) != null) {
                    newInstanceNodeName = newInstanceNodeName + "_" + home.getNodeId(newInstanceNodeName);
                }
                instanceNode.setName(newInstanceNodeName);
                home.repaint(instanceNode);
            }
        }
        // replace the old class name in the attributes of this network's instance nodes
        for (Node node : nodeList) {
            if (node instanceof InstanceNode) {
                ((InstanceNode) node).replaceInAttribute(currentName, newName);
            }
        }
    }

    protected boolean isEmpty() {
        return isEmpty;
    }

    protected void isEmpty(boolean b) {
        isEmpty = b;
    }

    protected boolean containsUnsavedChanges() {
        assert projectFrame.getClassInfo() != null : "ClassInfo is null";
        // The unsaved state is read from the class info's saved flag, not from a checksum.
        if(projectFrame == null)
            return false;
        else
            return !projectFrame.getClassInfo().isSaved();
    }

    /**
     * Marks the class info of the network as saved.
     */
    protected void setUnsavedCheckSum() {
        assert projectFrame.getClassInfo() != null : "ClassInfo is null";
        projectFrame.getClassInfo().isSaved(true);
    }

    protected void setUncompiledCheckSum() {
        try {
            // The checksum of the model at the last compile is recorded here.
            // containsUncompiledChanges compares against it. If evaluation throws, the old value
            // is kept.
            checksumOfModelAtLastCompile =
                    GarverenChecksum.evaluate(projectFrame.getClassInfo().getNetworkModel(), 519);
        } catch (ExceptionGarveren e) {
            d.log(e);
            e.printStackTrace();
        }
    }

    /**
     * false marks the class saved and stops there. true also marks every open network containing
     * an instance of this class as unsaved and uncompiled.
     */
    protected void containsUnsavedChanges(boolean b) {
        if(b==false) {
            setUnsavedCheckSum();
        }
        updateButtonAndMenuStates();
        if(b==false) {
            return;
        }
        // every network containing an instance of this class is marked as unsaved and uncompiled as well
        if (guiFrame != null) {
            for (GarverenNetworkFrame currFrame : guiFrame.getAllNetworkFrames()) {
                if(currFrame instanceof GarverenNetworkFrame) {
                    NetworkPanel nP = currFrame.getNetworkPanel();
                    if (nP != null && nP.containsInstanceOf(getHomeClass())) {
                        nP.containsUnsavedChanges(true);
                        nP.setContainsUncompiledChanges(true);
                    }
                }
            }
        }
    }

    protected boolean containsUncompiledChanges() {
        long currentCheckSum = 0;
        try {
            // If the checksum cannot be computed, the current value stays 0 and is still compared
            // with the stored one.
            currentCheckSum = GarverenChecksum.evaluate(projectFrame.getClassInfo().getNetworkModel(), 519);
        } catch (ExceptionGarveren e) {
            d.log(e);
            e.printStackTrace();
        }
        return checksumOfModelAtLastCompile != currentCheckSum;
    }

    /**
     * Only false has an effect here: it records the compile checksum. Passing true changes
     * nothing, because the uncompiled state comes from the checksum comparison.
     */
    protected void setContainsUncompiledChanges(boolean b) {
        if (b==false) {
            setUncompiledCheckSum();
            projectFrame.updateRecompileBlinker();
        }
    }

    protected boolean isInEditMode() {
        return inEditMode;
    }

    protected void isInEditMode(boolean b) {
        inEditMode = b;
        deselectLinks();
        updateButtonAndMenuStates();
    }

    protected void setEditMode(int mode) {
        setEditMode(mode, null);
    }

    protected void setEditMode(int mode, boolean all) {
        setEditMode(mode, null);
        // temporal_all is set after the mode switch has already updated the cursor and tool
        // buttons.
        temporal_all = all;
    }

    private void setEditMode(int mode, Point mousePosition) {
        // The mode is stored even when it is unknown; the default branch only reports the error.
        // Modes 1 and 9 share the same cursor.
        this.mode = mode;
        switch (mode) {
            case 0:
                // In mode 0 the cursor depends on what is under the mouse. Nodes take priority
                // over links, and a link shows the select cursor only if it is selectable.
                if (mousePosition != null) {
                    Node node = whichNode(mousePosition);
                    if (node != null) {
                        setCursor(selectCursor);
                    } else {
                        Link link = whichLink(mousePosition);
                        if (link != null) {
                            setCursor(link.isSelectable() ? selectCursor : defaultCursor);
                        } else {
                            setCursor(defaultCursor);
                        }
                    }
                } else {
                    setCursor(defaultCursor);
                }
                break;
            case 1:
                setCursor(dcnCursor);
                break;
            case 2:
                setCursor(ccnCursor);
                break;
            case 3:
                setCursor(linkCursor);
                break;
            case 4:
                setCursor(utilCursor);
                break;
            case 5:
                setCursor(ddnCursor);
                break;
            case 6:
                setCursor(instanceCursor);
                break;
            case 7:
                setCursor(functionCursor);
                break;
            case 8:
                setCursor(discreteFunctionCursor);
                break;
            case 9:
                setCursor(dcnCursor);
                break;
            case 10:
                setCursor(textLabelCursor);
                break;
            case 11:
                setCursor(imageComponentCursor);
                break;
            default:
                new GarverenGUIError("NetworkPanel.setEditMode",
                        GarverenGUIConstants.get("str_unknown_mode"));
                break;
        }
        projectFrame.enableNodeLocatorIfNodesExist();
        setToolButtonSelection();
    }

    protected void setInstanceNodeClass(COM.garveren.HAPI.Class apiClass) {
        instanceNodeClass = apiClass;
    }

    protected double getScaleFactor() {
        return scaleFactor;
    }

    private void setScaleFactor() throws ExceptionGarveren {
        // The attribute holds a whole percentage, for example "150" for 1.5. A missing or empty
        // value keeps the current factor, 0 is read as 100, and non-numeric text throws
        // NumberFormatException.
        String scaleFactorString = getHome().getAttribute("HR_Zoom_ZoomFactor");
        if (scaleFactorString == null || scaleFactorString.equals("")) {
            return;
        }
        int percentage = Integer.parseInt(scaleFactorString);
        if (percentage == 0) {
            percentage = 100;
        }
        scaleFactor = percentage / 100.0;
    }

    /**
     * Multiplies the factor by which the whole network is already scaled by the
     * given factor. If the result would leave the range between 1 and 10000
     * percent, the method does nothing. The return is either -1, meaning that
     * the method did nothing, or the new zoom factor.
     * 
     * @param f  Factor by which the network is zoomed more (f &gt;1) in or less (f
     *            between 0 and 1)
     * @return Updated zoom factor
     */
    protected double zoom(double f) {
        // The limits 0.01 and 100 correspond to 1% and 10000%. For example, a factor of 1.0 zoomed
        // by 1.25 becomes 1.25.
        double baseFactor = f * scaleFactor;
        if (baseFactor > 100.0 || baseFactor < 0.01)
            // no changes
            return -1.0;
        setScaleFactor(f * scaleFactor);
        return setScaleFactor(scaleFactor);
    }

    protected void setScaleFactor(double toScale, boolean updateAttribute) {
        // Everything on screen is already drawn at the current factor, so it is scaled by the
        // ratio. Going from 1.0 to 1.5 gives 1.5, and from 1.5 back to 1.0 gives about 0.667.
        // scaleFactor must not be 0.
        double relToScale = toScale / scaleFactor;
        Rectangle repaintRectangle = null;
        boolean messageAlreadySeen = false;
        if (updateAttribute) {
            // The area is taken before scaling, so the old region is repainted too. It is joined
            // with the new bounding box further down.
            repaintRectangle = showGrid ? new Rectangle(0, 0, getWidth(), getHeight())
                    : computeBoundingBox();
        }
        for (TextLabel currLabel : textLabels) {
            assert currLabel != null : "a textLabel from the NetworkPanel.textLabels collection  is null, this should not happen";
            try {
                currLabel.scale(relToScale);
            } catch (Exception ex) {
                if (!messageAlreadySeen) {
                    new GarverenGUIError(ex);
                }
            }
        }
        for (BufferedImageComponent currComponent : imageComponents) {
            currComponent.scale(relToScale, true);
        }

        UpdateImageAttributes(getHome());
        for (Node node : nodeList) {
            try {
                node.scale(relToScale);
            } catch (Exception e) {
                // Only the first node scaling error is shown, so a failure on many nodes gives one
                // dialog.
                if (!messageAlreadySeen) {
                    new GarverenGUIError(e);
                    messageAlreadySeen = true;
                }
            }
        }
        for (Link link : linkList) {
            link.scale(relToScale);
        }
        // Monitors exist to be rescaled only outside edit mode. They take the absolute factor, not
        // the ratio.
        if (inEditMode == false) {
            for (Node currentNode : nodeList) {
                if (currentNode.monitorContainer.isPresent()) {
                    currentNode.monitorContainer.get().setScaleFactor(toScale);
                    currentNode.monitorContainer.get().currentNode.monitor.paint(currentNode.monitorContainer.get().getGraphics());
                    // Monitors for nodes with three or fewer states are packed again to fit their
                    // new size.
                    if (currentNode.numberOfStates() <= 3) {
                        currentNode.monitorContainer.get().currentNode.monitor.pack();
                    }
                    currentNode.monitorContainer.get().repaint();
                } else if (currentNode.monitor != null) {
                    currentNode.monitor.setScaleFactor(toScale);
                    if (currentNode.nodeView == false && currentNode.monitorContainer.isEmpty()) {
                        currentNode.monitor.paint(currentNode.monitor.getGraphics());

                        if ((currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorUtilityPanel) || (currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorFunctionPanel)) {
                            currentNode.monitor.pack();
                        }
                        if (currentNode.numberOfStates() <= 3) {
                            currentNode.monitor.pack();
                        }
                    } else if (currentNode.detachedMonitor && currentNode.monitorContainer.isEmpty()) {  //update the detached monitors
                        currentNode.monitor.paint(currentNode.monitor.getGraphics());
                        if ((currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorUtilityPanel) || (currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorFunctionPanel)) {
                            currentNode.monitor.pack();
                        }
                        if (currentNode.numberOfStates() <= 3) {
                            currentNode.monitor.pack();
                        }
                    }
                }
            }
        }

        // Grid spacing follows the zoom, so snapping stays aligned with the scaled nodes.
        gridWidth = gridWidth * relToScale;
        gridHeight = gridHeight * relToScale;
        // scaleFactor must change only after all relative scaling, because relToScale is computed
        // from the old value.
        this.scaleFactor = toScale;
        if (updateAttribute) {
            try {
                // The factor is saved as a truncated whole percentage: 1.255 is stored as "125".
                String scaleFactorString = String.valueOf((int) (100.0 * scaleFactor));



                getHome().setAttribute("HR_Zoom_ZoomFactor",
                        scaleFactorString);

            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            if (showGrid == false) {
                repaintRectangle.add(computeBoundingBox());
            }
            repaintRectangle(repaintRectangle);
            containsUnsavedChanges(true);
        }
        // Links are recomputed on every call, even when the attribute is not updated.
        reComputeLinks();
        projectFrame.repaint();
        repaint();
    }

    protected double setScaleFactor(double toScale) {
        setScaleFactor(toScale, true);
        return scaleFactor;
    }

    protected void scrollToSelected() {
        scrollToSelected = true;
    }

    private boolean scrollToSelectedNow() {
        // compute the union of bounding boxes of all current selections.
        Rectangle rect = null;
        // The union of the selected nodes' bounding boxes is built, and scrolling targets its
        // top-left corner.
        for (Node node : selectedNodes) {
            if (rect == null) {
                rect = node.getBoundingBox(false);
            } else {
                rect.add(node.getBoundingBox(false));
            }
        }
        // With nothing selected the request is dropped. Otherwise it stays pending while scrollTo
        // returns false, and the method returns true once it succeeds.
        if (rect == null) {
            scrollToSelected = false;
        } else {
            scrollToSelected = !projectFrame.scrollTo(new Point(rect.x, rect.y));
        }
        return !scrollToSelected;
    }

    protected boolean showGrid() {
        return showGrid;
    }

}
