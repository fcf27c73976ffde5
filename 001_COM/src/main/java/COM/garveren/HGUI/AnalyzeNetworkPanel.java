/*
 * Shows a network on a white background without a grid, loading nodes and links from a
 * NetworkModel. Nodes that carry evidence are marked with a small "e" box, and setThreshold hides
 * links whose strength falls below a given value. loadNet builds nodes in one pass and links in a
 * second, so both ends exist before any link is made. getMinMutualInformation and
 * getMaxMutualInformation give a range of strengths that can be fed to setThreshold.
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
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JViewport;

public class AnalyzeNetworkPanel extends NetworkPanel
{

    /**
     * The mouse listeners come from the caller, so interaction is handled outside this panel.
     */
    public AnalyzeNetworkPanel(Domain domain, GarverenNetworkFrame projectFrame, MouseListener listener, MouseMotionListener mouseMotionListener)
    {
        super();

        this.setBackground(Color.white);
        loadNet(domain);
        showGrid(false);

        this.addMouseListener(listener);
        this.addMouseMotionListener(mouseMotionListener);
        this.projectFrame = projectFrame;
    }

    @Override
    protected Rectangle getViewRect()
    {
        Rectangle viewRect = null;

        try
        {
            // Assumes the panel sits directly in a viewport; otherwise the error is reported and
            // null is returned.
            viewRect = ((JViewport) this.getParent()).getViewRect();
        }
        catch (Exception e1)
        {
            new GarverenGUIError(e1);
        }

        return viewRect;
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        try
        {
            // Marker size is 12 pixels times the node's scale factor, e.g. 18 at scale 1.5, drawn
            // as a square in the node's lower-right corner.
            for (Node node : nodeList)
            {
                // Draw e-markers.
                int eSize = (int) Math.round(12.0 * node.getScaleFactor());
                COM.garveren.HAPI.Node hapiNode = node.getAPINode();
                // Only discrete and continuous chance nodes with entered evidence get a marker;
                // all other nodes are skipped.
                if (!(hapiNode instanceof COM.garveren.HAPI.DiscreteNode
                        || hapiNode instanceof COM.garveren.HAPI.ContinuousChanceNode
                        ) || !hapiNode.evidenceIsEntered())
                {
                    continue;
                }

                // draw background
                Stroke savedStroke = ((Graphics2D) g).getStroke();
                // Stroke and color are saved here and restored after drawing, so later painting
                // keeps its settings.
                Color savedColor = g.getColor();
                ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
                g.setColor(Color.white);
                g.fillRect(node.getX() + node.getWidth() - eSize, node.getY() + node.getHeight() - eSize, eSize, eSize);
                g.setColor(Color.black);
                g.drawRect(node.getX() + node.getWidth() - eSize, node.getY() + node.getHeight() - eSize, eSize, eSize);

                // draw e letter
                ((Graphics2D) g).setStroke(savedStroke);
                g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
                // The letter size and its 4 and 11 pixel offsets use the panel's scale factor
                // rather than the node's, e.g. a 12-point bold letter at scale 1.
                g.setFont(g.getFont().deriveFont(Font.BOLD, (float) (12.0
                        * getScaleFactor())));
                g.drawString("e",
                        node.getX() + node.getWidth() - eSize + (int) Math.round(4 * getScaleFactor()),
                        node.getY() + node.getHeight() - eSize + (int) Math.round(11 * getScaleFactor()));

                g.setColor(savedColor);
            }
        }
        catch (ExceptionGarveren ex)
        {
            new GarverenGUIError(ex);
        }
    }

    @Override
    protected void loadNet(NetworkModel NetworkModel, boolean force)
    {
        home = NetworkModel;

        try
        {
            readDomainAttributes();

            NodeList nodeList2 = NetworkModel.getNodes();
            for (COM.garveren.HAPI.Node n : nodeList2)
            {
                // Output clones get no panel node.
                if (isOutputClone(n))
                {
                    continue;
                }

                Node node = createNodeFromAPINode(n);
                if (node != null)
                {
                    this.nodeList.add(node);

                    // Nodes of a Class model are marked as interface nodes.
                    if (NetworkModel instanceof COM.garveren.HAPI.Class)
                    {
                        node.setInterfaceType();
                    }

                    // A created node marks the panel as not empty; continue skips the error below,
                    // which is reached only when createNodeFromAPINode returns null.
                    isEmpty(false);
                    continue;
                }
                new GarverenGUIError("NetworkPanel.loadNet", "Unknown node class!");
            }
            // The second pass runs once all nodes exist, so getNode can find both parent and
            // child; each parent-child pair gets one link, created with the current scale factor.
            for (COM.garveren.HAPI.Node n : nodeList2)
            {
                NodeList childrenList = n.getChildren();
                for (COM.garveren.HAPI.Node c : childrenList)
                {
                    this.linkList.add(new Link(getNode(n), getNode(c), scaleFactor));
                }
            }
        }
        catch (Exception ex1)
        {
            // On failure the error is shown and the grid flags are reset; nodes and links added
            // before the failure stay in the lists.
            new GarverenGUIError(ex1);
            snapToGrid = true;
            showGrid = false;
        }

        // These run even after a failure, so the panel is still sized and its controls are
        // updated.
        readNodeAttributes();

        updateButtonAndMenuStates();

        setGraphicsSize();
    }

    protected double getMinMutualInformation()
    {
        // Starts at 1, so the result never exceeds 1, and links whose strength equals
        // Double.MIN_VALUE are skipped; e.g. strengths 0.2 and 0.5 give 0.2, and no links give 1.
        double min = 1;
        for (Link link : linkList)
        {
            double mutInf = link.getStrength();
            if (mutInf != java.lang.Double.MIN_VALUE)
            {
                min = Math.min(min, mutInf);
            }
        }

        return min;
    }

    protected double getMaxMutualInformation()
    {
        // Also starts at 1, so the result is at least 1: strengths 0.2 and 0.5 give 1, while 1.4
        // gives 1.4.
        double max = 1;
        for (Link link : linkList)
        {
            max = Math.max(max, link.getStrength());
        }

        return max;
    }

    protected void setThreshold(double value)
    {
        for (Link link : linkList)
        {
            // A link stays visible when its strength is at least the threshold; only links whose
            // visibility changes are repainted, and only within their bounding box.
            boolean isVisible = link.getStrength() >= value;
            if (link.isVisible() != isVisible)
            {
                link.setVisible(isVisible);
                this.repaint(link.getBoundingBox());
            }
        }
    }
}
