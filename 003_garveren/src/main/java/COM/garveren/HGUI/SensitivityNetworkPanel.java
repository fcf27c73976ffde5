/*
 * A network view for sensitivity analysis. It builds GUI nodes and links from a network model,
 * forces nodes to a white fill, and draws an evidence mark on nodes with entered evidence, both on
 * screen and in print. Sensitivity values are not computed here: updateSensitivityColors copies
 * each node's minimum, average and maximum from the same-named node in the project frame's main
 * network panel. It then has the chance nodes choose colours from the overall range. setThreshold
 * reads the maximum values on this panel's nodes, which updateSensitivityColors sets.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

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

public class SensitivityNetworkPanel extends NetworkPanel
{
    /**
     * Last value passed to setThreshold.
     */
    private double threshold = 0.0;

    private ParameterSensitivityWizard spPanel = null;
    private SensitivitySetDialog dialog = null;

    /**
     * spPanel is stored only after loadNet(net) has run, so it is still null during loading.
     */
    public SensitivityNetworkPanel(SensitivitySetDialog dialog, ParameterSensitivityWizard spPanel, Domain net,
        GarverenNetworkFrame projectFrame,
        MouseListener mouseListener, MouseMotionListener mouseMotionListener)
    {
        this.dialog = dialog;
        setBackground(Color.white);
        loadNet(net);
        showGrid(false);
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseMotionListener);
        this.projectFrame = projectFrame;
        this.spPanel = spPanel;
    }

    protected Rectangle getViewRect()
    {
        Rectangle viewRect = null;

        try
        {
            // Works only while the panel sits directly in a viewport. Otherwise the cast or a null
            // parent fails, the error is reported and null is returned, so callers must handle
            // null.
            viewRect = ((JViewport)getParent()).getViewRect();
        } catch(Exception e) { new GarverenGUIError(e); }

        return viewRect;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // A null offset draws the marks at the nodes' own coordinates.
        overlayEvidenceMark(g, null);
    }

    // Draws an "e" mark on every node that has evidence entered.
    public void overlayEvidenceMark(Graphics g, Point offset)
    {
        // An exception from the node API ends the loop, so later nodes get no mark; the message is
        // reported as an error.
        try
        {
            Iterator it = nodeList.iterator();
            while(it.hasNext())
            {
                Node n = (Node)(it.next());
                int x = n.getX()+(offset!=null?offset.x:0);
                int y = n.getY()+(offset!=null?offset.y:0);

                // Every node is set to white on each pass, so the text colour is always switched
                // to black.
                n.actualFillColor = Color.WHITE;
                // change textColor of node so evidence label don't blend with node background
                if(n.actualFillColor == Color.WHITE)
                {
                    n.textColor = Color.black;
                }

                // Side of the mark square: 12 pixels scaled by the node's own factor. At scale 1.5
                // it is 18, so a node at (100, 50) sized 80 by 40 gets its square at (162, 72).
                int menuBarHeight = (int)Math.round(12*n.getScaleFactor());

                COM.garveren.HAPI.Node apiNode = n.getAPINode();
                // Only discrete and continuous chance nodes are checked for evidence.
                if((apiNode instanceof COM.garveren.HAPI.DiscreteNode) || (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode))
                {
                    if(apiNode.evidenceIsEntered())
                    {
                        // Stroke and colour are saved and restored so the mark does not change
                        // later drawing.
                        Stroke originalStroke = ((Graphics2D) g).getStroke();
                        Color originalColor = g.getColor();
                        ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
                        g.setColor(Color.white);
                        g.fillRect(x+n.getWidth()-menuBarHeight,y+n.getHeight()-menuBarHeight,menuBarHeight,menuBarHeight);
                        g.setColor(Color.black);
                        g.drawRect(x+n.getWidth()-menuBarHeight,y+n.getHeight()-menuBarHeight,menuBarHeight,menuBarHeight);
                        ((Graphics2D) g).setStroke(originalStroke);
                        g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
                        // The letter is sized and offset with the panel's scale factor, while the
                        // square uses the node's.
                        g.setFont(g.getFont().deriveFont(Font.BOLD,(float)(12*getScaleFactor())));
                        g.drawString("e",(int)(x+n.getWidth()-menuBarHeight
                                +Math.round(4*getScaleFactor())),
                                (int)(y+n.getHeight()-menuBarHeight
                                +Math.round(11*getScaleFactor())));
                        g.setColor(originalColor);
                    }
                }
            }
        } catch (ExceptionGarveren e) { new GarverenGUIError(e.getMessage()); }
    }

    /**
     * Prints the network at the given scale and origin, then draws the evidence marks over it at
     * that same scale.
     */
    public void printComponent(Graphics g, double scaleFactor, int x, int y) throws ExceptionGarveren
    {
        // make sure the nodes are white
        Iterator it = nodeList.iterator();
        while(it.hasNext())
        {
            Node n = (Node)(it.next());
            n.actualFillColor = Color.WHITE;
            n.fillColor = Color.WHITE;
        }

        super.printComponent(g, scaleFactor, x, y);
        GarverenGUIUtils.pauseEventQueue();
        // The event queue is paused while the scale factor is temporarily switched to the print
        // scale; the old factor is restored afterwards.
        double oldScaleFactor = this.scaleFactor;
        setScaleFactor(scaleFactor, false);
        Rectangle bb = getBoundingBox();

        // The offset moves the bounding box's top-left corner to (x, y): with x, y = 10, 20 and
        // the box at (50, 40) the offset is (-40, -20).
        overlayEvidenceMark(g, new Point(x-bb.x, y-bb.y));
        setScaleFactor(oldScaleFactor, false);
        GarverenGUIUtils.resumeEventQueue();
    }

    /**
     * The first pass builds a GUI node for each model node other than output clones. The second
     * pass adds a link for each parent-child pair, looking up both ends among the nodes the first
     * pass created.
     */
    protected void loadNet(NetworkModel home, boolean doLayout)
    {
        this.home = home;

        // Any exception ends loading early, is reported, and turns on snap-to-grid with the grid
        // hidden. Node attributes, button states and graphics size below are updated either way.
        try
        {
            readDomainAttributes();

            COM.garveren.HAPI.NodeList hNodes = home.getNodes();
            Iterator it = hNodes.iterator();
            while (it.hasNext())
            {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
                if (isOutputClone(n))
                    continue;
                Node node = createNodeFromAPINode(n);
                if(node != null)
                {
                    nodeList.add(node);
                    if(home instanceof COM.garveren.HAPI.Class) //only colour nodes when viewing OOBN class
                    {
                        node.setInterfaceType();
                    }
                    isEmpty(false);
                }
                else
                {
                    new GarverenGUIError("NetworkPanel.loadNet", "Unknown node class!");
                }
            }

            it = hNodes.iterator();
            while(it.hasNext())
            {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
                COM.garveren.HAPI.NodeList list = n.getChildren();
                Iterator it2 = list.iterator();
                while(it2.hasNext())
                {
                    COM.garveren.HAPI.Node n2 = (COM.garveren.HAPI.Node)it2.next();
                    linkList.add(new Link(getNode(n), getNode(n2), scaleFactor));
                }
            }
        } catch(Exception e) { new GarverenGUIError(e); snapToGrid = true; showGrid = false; }
        readNodeAttributes();
        updateButtonAndMenuStates();

        setGraphicsSize();
    }

    protected void updateSensitivityColors()
    {
        // The cast requires the wizard's selected hypothesis node to map to a DiscreteChanceNode
        // in this panel.
        DiscreteChanceNode dNode = (DiscreteChanceNode)getNode(spPanel.getSelectedHypothesisNode());

        double min = java.lang.Double.POSITIVE_INFINITY;
        // med holds the largest average: averages 0.1, 0.4 and 0.2 give 0.4.
        double med = java.lang.Double.NEGATIVE_INFINITY;
        double max = java.lang.Double.NEGATIVE_INFINITY;

        Iterator it = nodeList.iterator();
        Node n;

        // first, find the min, med and max values
        while(it.hasNext())
        {
            n = (Node)it.next();
            // Values come from the same-named node of the main network panel, not from this
            // panel's nodes.
            Node orgNode = (Node)projectFrame.getNetworkPanel().getNode(n.getName());
            min = Math.min(min, orgNode.getMinSensitivityValue());
            max = Math.max(max, orgNode.getMaxSensitivityValue());
            med = Math.max(med, orgNode.getAvgSensitivityValue());
        }

        // copy the values from the main network to all the nodes and
        // let the chance nodes pick their sensitivity colors
        it = nodeList.iterator();
        while(it.hasNext())
        {
            n = (Node)it.next();
            Node orgNode = (Node)projectFrame.getNetworkPanel().getNode(n.getName());
            n.setMaxSensitivityValue(orgNode.getMaxSensitivityValue());
            n.setAvgSensitivityValue(orgNode.getAvgSensitivityValue());
            n.setMinSensitivityValue(orgNode.getMinSensitivityValue());
            if( (n instanceof DiscreteChanceNode) || (n instanceof ContinuousChanceNode) )
            {
                n.identifySensitivityColors(dNode, min, med, max);
            }
        }

        // Paints at once through getGraphics rather than queuing a repaint.
        paint(this.getGraphics());
    }

    /**
     * An empty node list returns positive infinity; getMaxSensitivityValue likewise returns
     * negative infinity.
     */
    protected double getMinSensitivityValue()
    {
        double min = java.lang.Double.POSITIVE_INFINITY;
        Node node;
        Iterator it = nodeList.iterator();
        while(it.hasNext())
        {
            node = (Node)(it.next());
            min = Math.min(min, node.getMinSensitivityValue());
        }

        return min;
    }

    protected double getMaxSensitivityValue()
    {
        double max = java.lang.Double.NEGATIVE_INFINITY;
        Node node;
        Iterator it = nodeList.iterator();
        while(it.hasNext())
        {
            node = (Node)(it.next());

            max = Math.max(max, node.getMaxSensitivityValue());
        }

        return max;
    }

    /**
     * Only discrete chance nodes are filtered: a node stays visible when its maximum sensitivity
     * is at least value, so value 0.3 hides a node with maximum 0.25. Only nodes whose visibility
     * changes are repainted, within their bounding box.
     */
    protected void setThreshold(double value)
    {
        Iterator it = nodeList.iterator();
        while(it.hasNext())
        {
            Node node = (Node)(it.next());
            if(node instanceof DiscreteChanceNode)
            {
                double maxSens = node.getMaxSensitivityValue();
                boolean visible = (maxSens >= value);
                if(node.isVisible() != visible)
                {
                    node.setVisible(visible);
                    node.setVisible(visible);
                    Rectangle box = new Rectangle();
                    box.add(node.getBoundingBox(true));
                    repaint(box);
                }
            }

            // Stored inside the loop, so with no nodes the threshold keeps its old value.
            threshold = value;
        }
    }
}
