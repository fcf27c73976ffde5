package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

/**
 * A (visual) discrete chance node.
 *
 */
public class ChanceNode extends Node {

    /**
     * The angle of an arc of the dashed outline, in degrees.
     *
     * @see #DASH_ARC_SPACING
     */
    protected static final int DASH_ARC_ANGLE = 10;

    /**
     * The step between the starts of the arcs of the dashed outline, in
     * degrees.
     *
     * @see #DASH_ARC_ANGLE
     */
    protected static final int DASH_ARC_SPACING = 20;


    /**
     * Creates a new <em>ChanceNode</em> with a given position, name and
     * label.
     *
     * @param panel The network panel in which <em>this</em> is to be contained.
     * @param pos   The position.
     * @param name  The name.
     * @param label The label.
     * @see COM.garveren.HAPI.Node#getName
     * @see COM.garveren.HAPI.Node#getLabel
     */
    public ChanceNode(NetworkPanel panel, Point pos, String name, String label) {
        super(panel, pos, name, label);
    }

    /**
     * Copy constructor. Used for duplication.
     *
     * @param node The node from which properties shall be copied.
     */
    public ChanceNode(Node node) {
        super(node);
    }

    /**
     * Creates a new <em>empty</em> <em>ChanceNode</em> with a given name,
     * label.
     *
     * @param panel the panel
     * @param name  The name.
     * @param label The label.
     * @see COM.garveren.HAPI.Node#getName
     * @see COM.garveren.HAPI.Node#getLabel
     */
    public ChanceNode(NetworkPanel panel, String name, String label) {
        super(panel, name, label);
    }


    /**
     * Creates a new <em>ChanceNode</em> corresponding to an existing HAPI
     * node.
     *
     * @param panel The network panel in which <em>this</em> is to be contained.
     * @param node  The underlying HAPI node.
     * @see COM.garveren.HAPI.Node#getName
     * @see COM.garveren.HAPI.Node#getLabel
     */
    public ChanceNode(NetworkPanel panel, COM.garveren.HAPI.Node node) {
        super(panel, node);
    }

    /**
     * Paints <em>this</em> in <em>g</em> as specified in superclass
     * <em>Node</em>.
     *
     * @param g The graphics environment.
     * @see Node
     */
    public void paint(Graphics2D g) {
        super.paint(g);
        if (!isGhost) {
            if (this.isInterface()) {
                // The inner ring is inset by half of space on each side. At scaleFactor 1.5, space
                // is 12, so the oval starts 6 px in and is 12 px narrower and shorter.
                int space = (int) Math.rint(8D * scaleFactor);
                g.setPaint(interfaceColor);
                g.setStroke(interfaceStroke);
                g.drawOval((int) x + space / 2, (int) y + space / 2,
                        (int) width - space, (int) height - space);
                // Restores the node stroke after the interface stroke.
                g.setStroke(stroke);
            }
            if (drawText) {
                paintText(g);
            }
        }

        g.setPaint(Color.black);

        // Mode 0 draws a highlighted outline. Mode 1 draws a check mark when not d-separated and a
        // cross when d-separated, and neither when the node has evidence. Modes 2 and 4 draw a
        // cross plus outline. Mode 3 draws a check mark whatever the evidence.
        if (this.mode == 0) {
            g.setStroke(stroke);
            g.setColor(this.highLightColor);
            g.drawOval((int) x, (int) y, (int) width, (int) height);
        } else {
            boolean evid = false;
            // If reading evidence fails, the node is treated as having none.
            try {
                evid = this.hasEvidence();
            } catch (Exception e) {
            }

            if (this.mode == 1 && !this.isDseparated() && !evid) {
                g.setStroke(stroke);
                g.setColor(this.highLightColor);
                // Check mark: from the left quarter at mid-height down to the bottom centre, then
                // up to the top-right corner.
                g.drawLine(this.getX() + this.getWidth() / 4, this.getY() + this.getHeight() / 2,
                        this.getX() + this.getWidth() / 2, this.getY() + this.getHeight());
                g.drawLine(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight(),
                        this.getX() + this.getWidth(), this.getY());
            }

            if (this.mode == 1 && this.isDseparated() && !evid) {
                g.setStroke(stroke);
                g.setColor(this.highLightColor);
                g.drawLine(this.getX(), this.getY(),
                        this.getX() + this.getWidth(), this.getY() + this.getHeight());
                g.drawLine(this.getX() + this.getWidth(), this.getY(),
                        this.getX(), this.getY() + this.getHeight());
            }
            if (this.mode == 2) {
                // Unlike mode 4, mode 2 does not set the stroke and draws with whatever stroke is
                // current.
                g.setColor(this.highLightColor);
                g.drawLine(this.getX(), this.getY(),
                        this.getX() + this.getWidth(), this.getY() + this.getHeight());
                g.drawLine(this.getX() + this.getWidth(), this.getY(),
                        this.getX(), this.getY() + this.getHeight());
                g.drawOval((int) x, (int) y, (int) width, (int) height);
            }
            if (this.mode == 4) {
                g.setColor(this.highLightColor);
                g.setStroke(stroke);
                g.drawLine(this.getX(), this.getY(),
                        this.getX() + this.getWidth(), this.getY() + this.getHeight());
                g.drawLine(this.getX() + this.getWidth(), this.getY(),
                        this.getX(), this.getY() + this.getHeight());
                g.drawOval((int) x, (int) y, (int) width, (int) height);
            }
            if (this.mode == 3) {
                g.setColor(this.highLightColor);
                g.setStroke(stroke);
                g.drawLine(this.getX() + this.getWidth() / 4, this.getY() + this.getHeight() / 2,
                        this.getX() + this.getWidth() / 2, this.getY() + this.getHeight());
                g.drawLine(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight(),
                        this.getX() + this.getWidth(), this.getY());
            }
        }

        // Resets the colour so the info field is not drawn in the highlight colour.
        g.setColor(Color.black);
        paintInfoField(g);
    }

    /**
     * Prints <em>this</em> in <em>g</em>. The node is drawn so that the
     * position <em>(x, y)</em> is translated to <em>p</em>.
     *
     * @param g The graphics environment.
     * @param p The position in <em>g</em> where the top-left point of the node
     *          shall be located.
     * @throws ExceptionGarveren A problem occurred in the HAPI.
     */
    public void print(Graphics g, Point p) throws ExceptionGarveren {
        g.setColor(fillColor);
        g.fillOval((int) this.x + p.x, (int) this.y + p.y,
                (int) this.width, (int) this.height);
        if (this.isInterface()) {
            int space = (int) Math.rint(8D * scaleFactor);
            g.setColor(interfaceColor);
            // Plain Graphics has no stroke width, so the ring is built from space concentric
            // ovals, each 1 px further in. At scaleFactor 1 that is 8 ovals.
            for (int i = 1; i <= space; i++) {
                g.drawOval((int) this.x + p.x + i, (int) this.y + p.y + i,
                        (int) this.width - 2 * i, (int) this.height - 2 * i);
            }
        }

        g.setColor(Color.black);
        // Input nodes get a dashed outline made of separate arcs.
        if (this.isInput()) {
            int sx = (int) this.x + p.x;
            int sy = (int) this.y + p.y;
            int a = 0;
            while (a < 360) {
                g.drawArc(sx, sy, (int) this.width, (int) this.height,
                        a, DASH_ARC_ANGLE);
                a += DASH_ARC_SPACING;
            }
        } else {
            g.drawOval((int) this.x + p.x, (int) this.y + p.y,
                    (int) this.width, (int) this.height);
        }

        printText(g, p);
    }

    /**
     * <p>Prints <em>this</em> in <em>g</em>. The node is drawn so that the
     * position <em>(x, y)</em> is translated to <em>p</em>.</p>
     * <p>This print method is used when printing and/or exporting the network
     * instance.</p>
     *
     * @param g     The graphics environment.
     * @param p     The position in <em>g</em> where the top-left point of the
     *              node shall be located.
     * @param level The drawing level. Level 1 draws a dashed outline.
     * @throws ExceptionGarveren A problem occurred in the HAPI.
     */
    public void printInInstance(Graphics g, Point p, int level)
            throws ExceptionGarveren {

        g.setColor(fillColor);
        g.fillOval((int) this.x + p.x, (int) this.y + p.y,
                (int) this.width, (int) this.height);

        g.setColor(Color.black);
        // Only level 1 is dashed; every other level gets a solid outline.
        if (level == 1) {
            int sx = (int) this.x + p.x;
            int sy = (int) this.y + p.y;
            int a = 0;
            while (a < 360) {
                g.drawArc(sx, sy, (int) this.width, (int) this.height,
                        a, DASH_ARC_ANGLE);
                a += DASH_ARC_SPACING;
            }
        } else {
            g.drawOval((int) this.x + p.x, (int) this.y + p.y,
                    (int) this.width, (int) this.height);
        }

        printText(g, p);

    }


    /**
     * Sets the position of <em> this</em>.
     *
     * @param x the abscissa.
     * @param y the ordinate.
     */
    public void moveTo(double x, double y) throws ExceptionGarveren {
        super.moveTo(x, y);
        // shape may not exist yet. When it does, its frame must follow the new position, or later
        // hit tests use the old bounds.
        if (shape != null) {
            ((Ellipse2D) shape).setFrame(this.x, this.y, this.width,
                    this.height);
        }
    }

    /**
     * Moves <em> this</em> by
     * <em>(dx, dy)</em>.
     *
     * @param dx the delta abscissa.
     * @param dy the delta ordinate.
     */
    public void move(int dx, int dy) throws ExceptionGarveren {
        super.move(dx, dy);
        // Same as moveTo: the ellipse frame follows the moved position.
        if (shape != null) {
            ((Ellipse2D) shape).setFrame(this.x, this.y, this.width,
                    this.height);
        }
    }

    /**
     * @see Node#updateSize()
     */
    protected void updateSize() throws ExceptionGarveren {
        super.updateSize();
        // The ellipse frame is updated to the new width and height after the superclass resizes.
        if (this.shape != null) {
            ((Ellipse2D) this.shape).setFrame(this.x, this.y, this.width,
                    this.height);
        }
    }

}
