/*
 * Shows a copy of a network model's nodes and links for sensitivity analysis. It marks nodes that
 * have evidence with a small "e" box and colours chance nodes from sensitivity ranges. Those
 * ranges are copied from the same-named nodes of the project's main network panel, relative to the
 * hypothesis node chosen in the wizard. setThreshold hides discrete chance nodes whose maximum
 * sensitivity is below a cutoff. Painting and printing draw the inherited network first and the
 * evidence marks over it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JViewport;

/**
 * a class combining a canvas with a set of nodes and links
 */
public class SensitivityNetworkPanel extends NetworkPanel {

    /**
     * Last cutoff passed to setThreshold; it is not stored when the panel has no nodes.
     */
    private double threshold = 0.0;
    /**
     * Supplies the hypothesis node for updateSensitivityColors.
     */
    private ParameterSensitivityWizard spPanel = null;
    private SensitivitySetDialog dialog = null;

    /**
     * constructor for panel.
     *
     * @param dialog          the dialog
     * @param spPanel         the parameter sensitivity wizard
     * @param record          the domain shown in the panel
     * @param project         the corresponding GarverenNetworkFrame.
     * @param passMouse       interface for mouse events in the panel.
     * @param passMouseMotion interface for mouse motion events.
     */
    public SensitivityNetworkPanel(SensitivitySetDialog dialog,
            ParameterSensitivityWizard spPanel,
            Domain record,
            GarverenNetworkFrame project,
            MouseListener passMouse,
            MouseMotionListener passMouseMotion) {
        // The dialog is stored before loading, and spPanel is stored after loadNet and the
        // listener setup.
        this.dialog = dialog;
        // A white background is forced only when theming is off.
        if (!SettingsParser.getPreferences().useTheme) {
            setBackground(Color.white);
        }
        // Modify the panel by means of the record.
        loadNet(record);
        showGrid(false);
        // Register supplied mouse listeners.
        addMouseListener(passMouse);
        addMouseMotionListener(passMouseMotion);
        // Remember ProjectFrame
        projectFrame = project;
        this.spPanel = spPanel;
    }

    /**
     * Returns null after reporting an error when the parent is not a JViewport or is missing, so
     * callers must allow for null.
     */
    protected Rectangle getViewRect() {
        Rectangle viewRect = null;
        try {
            viewRect = ((JViewport) getParent()).getViewRect();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return viewRect;
    }

    /**
     * paint - paints all links and nodes on a graphics object, then the evidence marks.
     *
     * @param g Graphics surface.
     */
    public void paint(Graphics g) {
        super.paint(g);
        overlayEvidenceMark(g, null);

    }

    /**
     * Adds offset, when non-null, to each node position so marks can match a shifted print. Every
     * node's fill is set to white and its text to black on each call. A single ExceptionGarveren
     * ends the loop, so nodes after a failing one get no mark.
     */
    public void overlayEvidenceMark(Graphics g, Point offset) {
        COM.garveren.HAPI.Node node;
        int x, y;
        int s = 12;

        try {
            Iterator nodeIterator = nodeList.iterator();
            while (nodeIterator.hasNext()) {
                Node thisNode = (Node) nodeIterator.next();
                x = thisNode.getX() + (offset != null ? offset.x : 0);
                y = thisNode.getY() + (offset != null ? offset.y : 0);
                thisNode.actualFillColor = Color.WHITE;
                if (thisNode.actualFillColor == Color.WHITE){
                    thisNode.textColor = Color.black;
                }
                // The box side follows each node's own scale; the "e" font and inset follow the
                // panel scale.
                s = (int)Math.round(12 * thisNode.getScaleFactor());
                node = thisNode.getAPINode();

                // Only discrete and continuous chance nodes are checked for evidence.
                if (node instanceof COM.garveren.HAPI.DiscreteNode 
                        || node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    COM.garveren.HAPI.Node n = node;
                    if (n.evidenceIsEntered()) {

                        Stroke old = ((java.awt.Graphics2D) g).getStroke();
                        Color oldColor = g.getColor();
                        ((java.awt.Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
                        // With theming on the box is filled in whatever colour the graphics
                        // context already holds.
                        if (!SettingsParser.getPreferences().useTheme) {
                            g.setColor(Color.white);
                        }
                        // The box sits in the node's bottom-right corner. For a node at (100, 50),
                        // 80 by 40 at scale 1, it covers (168, 78) to (180, 90), and the "e" is
                        // drawn at (172, 89).
                        g.fillRect(x + thisNode.getWidth() - s, y + thisNode.getHeight() - s, s, s);
                        g.setColor(Color.black);                
                        g.drawRect(x + thisNode.getWidth() - s, y + thisNode.getHeight() - s, s, s);
                        ((java.awt.Graphics2D) g).setStroke(old);
                        // The letter takes the second bar colour from the main frame's
                        // preferences. The font set next is left on the graphics context
                        // afterwards.
                        g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
                        Font f = g.getFont();
                        g.setFont(f.deriveFont(Font.BOLD, (float)( 12 * getScaleFactor())));
                        g.drawString("e", x +thisNode.getWidth() - s + (int)Math.round(4 * getScaleFactor()), y + thisNode.getHeight() - s+(int)Math.round(11 * getScaleFactor()));
                        g.setColor(oldColor);
                    }
                }
            }
        } catch (ExceptionGarveren he) {
            new GarverenGUIError(he.getMessage());
        }
    }
    
    /**
     * Prints at scale x with the network placed at (px, py). All node fills are whitened first so
     * the inherited print uses white.
     */
    public synchronized void printComponent(java.awt.Graphics g, double x, int px, int py) throws ExceptionGarveren {
        Iterator nodeIterator = nodeList.iterator();
        while (nodeIterator.hasNext()) {
            Node thisNode = (Node) nodeIterator.next();
            thisNode.actualFillColor = Color.WHITE;
            thisNode.fillColor = Color.WHITE;
        }
        
        super.printComponent(g, x, px, py);
                
        // The scale is switched to x only to measure the bounding box the print used, and then
        // restored. The offset maps panel coordinates to print coordinates: a box at (40, 30)
        // printed at (10, 20) gives (-30, -10).
        double ok = scaleFactor;
        setScaleFactor(x, false);    
        Rectangle box = getBoundingBox();
        Point p = new Point(px - box.x, py - box.y);
        overlayEvidenceMark(g, p);
        
        setScaleFactor(ok, false);    
        
    }
    
    

    /**
     * The boolean is not read. Node creation runs first because the link pass finds both ends
     * through getNode.
     */
    protected void loadNet(NetworkModel record, boolean ok) {
        home = record;
        try {
            // Define attributes of Domain
            readDomainAttributes();
            // Create description of nodes
            NodeList nodes = home.getNodes();
            Iterator nIt = nodes.iterator();
            while (nIt.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) nIt.next();
                // Output clones get no panel node.
                if (!isOutputClone(node)) {
                    Node newSensitivityNode = createNodeFromAPINode(node);
                    if (newSensitivityNode != null) {
                        nodeList.add(newSensitivityNode);
                        if (home instanceof COM.garveren.HAPI.Class) {
                            newSensitivityNode.setInterfaceType();
                        }
                        // Nodes are marked as interface nodes when the model is a class.
                        isEmpty(false);
                    } else {// It was impossible to create node from APInode
                        new GarverenGUIError("NetworkPanel.loadNet", "Unknown node class!");
                    }
                }
            }

            // Every parent-child pair in the model becomes one link at the current scale.
            nIt = nodes.iterator();
            while (nIt.hasNext()) {
                COM.garveren.HAPI.Node fromNode = (COM.garveren.HAPI.Node) nIt.next();
                NodeList children = fromNode.getChildren();
                Iterator cIt = children.iterator();
                while (cIt.hasNext()) {
                    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) cIt.next(); 
                    linkList.add(new Link(getNode(fromNode), getNode(node), scaleFactor));
                }
            }
        } catch (Exception e) {
            // Any failure during loading is reported, grid snapping is set on and the grid is
            // hidden. The steps after the catch still run, so the panel keeps whatever was built
            // before the failure.
            new GarverenGUIError(e);
            snapToGrid = true;
            showGrid = false;

        }
        readNodeAttributes();     // parse node attributes
        updateButtonAndMenuStates();
        setGraphicsSize();
    }

    /**
     * Ranges are read from the main panel by node name, so each node here needs a same-named node
     * there. The variable sum holds the largest average, not a total. For nodes A (min 0.1, max
     * 0.5, avg 0.2) and B (min 0, max 0.8, avg 0.4) this gives min 0, sum 0.4 and max 0.8.
     */
    protected void updateSensitivityColors() {
        DiscreteChanceNode hyp = (DiscreteChanceNode) getNode(spPanel.getSelectedHypothesisNode());        
        double max = java.lang.Double.NEGATIVE_INFINITY;
        double sum = java.lang.Double.NEGATIVE_INFINITY;
        double min = java.lang.Double.POSITIVE_INFINITY;
        for (Node n : nodeList){
            Node m = projectFrame.getNetworkPanel().getNode(n.getName());
            min = Math.min(min, m.getMinSensitivityValue());
            max = Math.max(max, m.getMaxSensitivityValue());
            sum = Math.max(sum, m.getAvgSensitivityValue());
        }
        // Each node takes its own three values from the main panel, but only chance nodes are
        // coloured, and all against the same shared bounds.
        for (Node n : nodeList){
            Node m = projectFrame.getNetworkPanel().getNode(n.getName());    // The 'main' network.            
            n.setMaxSensitivityValue(m.getMaxSensitivityValue());
            n.setAvgSensitivityValue(m.getAvgSensitivityValue());
            n.setMinSensitivityValue(m.getMinSensitivityValue());            
            if (n instanceof COM.garveren.HGUI.DiscreteChanceNode || n instanceof COM.garveren.HGUI.ContinuousChanceNode){
                n.identifySensitivityColors(hyp, min, sum, max);
            }
        }
        // Paints at once through getGraphics instead of queuing a repaint.
        paint(getGraphics());
    }

    /**
     * With no nodes this returns positive infinity.
     */
    protected double getMinSensitivityValue() {
        double min = java.lang.Double.POSITIVE_INFINITY;
        for (Node n : nodeList){
            min= Math.min(min, n.getMinSensitivityValue());
        }
        return min;
    }

    /**
     * With no nodes this returns negative infinity.
     */
    protected double getMaxSensitivityValue() {
        double max = java.lang.Double.NEGATIVE_INFINITY;
        for (Node n : nodeList){
            max= Math.max(max, n.getMaxSensitivityValue());
        }
        return max;
    }
    
    /**
     * Only discrete chance nodes change visibility. A node is shown when its maximum is at least
     * the cutoff, so a maximum of 0.25 against 0.3 hides it. Only nodes whose visibility changed
     * are repainted.
     */
    protected void setThreshold(double newThreshold) {
        for (Node n : nodeList){
            if (n instanceof DiscreteChanceNode){                                
                boolean visible = n.getMaxSensitivityValue() >= newThreshold;                
                if (n.isVisible() != visible){
                    n.setVisible(visible);
                    n.setVisible(visible);
                    // The repaint area is built from the node's bounding box.
                    java.awt.Rectangle r = new java.awt.Rectangle();
                    r.add(n.getBoundingBox(true));              
                    repaint(r);
                }
            }
            threshold = newThreshold;
        }        
    }


}
