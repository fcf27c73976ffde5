/*
 * Draws and describes a structural constraint between two nodes as a Link. The type code chooses
 * whether the link is directed and whether a red cross marks it as forbidden. On screen the cross
 * is drawn with a Graphics2D stroke; in print it is built from parallel thin lines. drawCross
 * records crossHeight, which getBoundingBox uses for the forbidden types. kill clears the
 * constraint in the API and returns the area to repaint.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

public class LinkConstraint extends Link {

    private final static int ARROW_CONSTRAINT = 1;
    private final static int NO_ARROW_CONSTRAINT = 2;
    private final static int LINK_CONSTRAINT = 3;
    private final static int NO_LINK_CONSTRAINT = 4;
    /**
     * Codes 1 to 4 match the constants above. Any other value draws directed with no cross and has
     * an empty description.
     */
    private int type;

    protected int getType() {
        return type;
    }

    public LinkConstraint(int type, Node parent, Node child, double weight) {
        super(parent, child, weight);
        this.type = type;
        // Link constraints are undirected; arrow constraints keep their direction.
        if (type == LINK_CONSTRAINT || type == NO_LINK_CONSTRAINT)
            isDirected(false);
    }

    public void paint(Graphics2D g2d) {
        if (isVisible()) {
            super.paint(g2d);
            if (type == NO_ARROW_CONSTRAINT || type == NO_LINK_CONSTRAINT) {
                drawCross(g2d);
            }
        }

    }

    public void print(Graphics g, Point offset) {
        // Zero-length links are skipped, since printCross divides by the link length.
        if (isVisible() && (x1 != x2 || y1 != y2)) {
            super.print(g, offset);
            if (type == NO_ARROW_CONSTRAINT || type == NO_LINK_CONSTRAINT) {
                printCross(g, offset);
            }
        }
    }

    private static final int CROSS_LEN = 5;

    private void printCross(Graphics g, Point offsetXY) {
        // Coordinates of the middle of the link.
        double mx = (x1 + x2) / 2.0F;
        double my = (y1 + y2) / 2.0F;

        // Unit vector pointing in the direction of the link.
        double uvx = (x1 - x2) / getLength();
        double uvy = (y1 - y2) / getLength();

        // Rotation matrix for rotation of the link direction with an angle of
        // Pi/3 to get the resulting vector.

        double scale = getScaleFactor();
        // Evaluates to sqrt(3), about 1.732. Adding sqrt(3) times the perpendicular to the unit
        // vector gives a direction 60 degrees off the link, with length 2.
        double root3by2 = Math.sin(Math.PI / 3.0) / Math.sin(Math.PI / 6.0);
        double lx = -uvy * root3by2;
        double ly = uvx * root3by2;

        // Coordinates of one end of the horizontal part of the cross.
        double cx = scale * CROSS_LEN * (uvx + lx);
        double cy = scale * CROSS_LEN * (uvy + ly);
        int strokewidth = getCrossStrokeWidth();

        // Each arm is thickened by drawing parallel lines shifted along its unit normal (px, py).
        double crossLen = getLength(cx, cy);
        double px = -cy / crossLen;
        double py = cx / crossLen;
        g.setColor(Color.red);
        // Width 2 or 3 both give offsets -1, 0 and 1, so three lines.
        for (int i = -strokewidth / 2; i <= strokewidth / 2; ++i) {
            g.drawLine((int) (offsetXY.x + mx + cx + i * px),
                    (int) (offsetXY.y + my + cy + i * py),
                    (int) (offsetXY.x + mx - cx + i * px),
                    (int) (offsetXY.y + my - cy + i * py));
        }

        // Coordinates of one end of the other line of the cross.
        cx = scale * CROSS_LEN * (-uvx + lx);
        cy = scale * CROSS_LEN * (-uvy + ly);
        px = -cy / crossLen;
        py = cx / crossLen;
        for (int i = -strokewidth / 2; i <= strokewidth / 2; ++i) {
            g.drawLine((int) (offsetXY.x + mx + cx + i * px),
                    (int) (offsetXY.y + my + cy + i * py),
                    (int) (offsetXY.x + mx - cx + i * px),
                    (int) (offsetXY.y + my - cy + i * py));
        }
    } // End printCross


    private void drawCross(Graphics2D g2d) {
        // Coordinates of the middle of the link.
        double mx = (x1 + x2) / 2.0F;
        double my = (y1 + y2) / 2.0F;

        // Unit vector pointing in the direction of the link.
        double uvx = (x1 - x2) / getLength();
        double uvy = (y1 - y2) / getLength();

        // Rotation matrix for rotation of the link direction with an angle of
        // Pi/3 to get the resulting vector.

        double scale = getScaleFactor();
        double root3by2 = Math.sin(Math.PI / 3.0) / Math.sin(Math.PI / 6.0);
        double lx = -uvy * root3by2;
        double ly = uvx * root3by2;

        // Coordinates of one end of the horizontal part of the cross.
        double cx = scale * CROSS_LEN * (uvx + lx);
        double cy = scale * CROSS_LEN * (uvy + ly);
        g2d.setPaint(Color.red);
        g2d.setStroke(getCrossStroke());
        g2d.drawLine((int) (mx + cx), (int) (my + cy), (int) (mx - cx), (int) (my - cy));

        // Coordinates of one end of the other line of the cross.
        cx = scale * CROSS_LEN * (-uvx + lx);
        cy = scale * CROSS_LEN * (-uvy + ly);
        g2d.drawLine((int) (mx + cx), (int) (my + cy), (int) (mx - cx), (int) (my - cy));
        // With |c| = 10 at scale 1 this is about 17.32. It stays 0 until the cross is first
        // painted.
        crossHeight = 2 * getLength(cx, cy) * Math.sin(Math.PI / 3.0);
    } // End drawCross

    private double getLength() {
        return getLength(x1 - x2, y1 - y2);
    }

    private double getLength(double deltax, double deltay) {
        return Math.sqrt(deltax * deltax + deltay * deltay);
    }

    private Stroke getCrossStroke() {
        Stroke strokeSelect = HStroke.HILIT_STROKE;
        // Line width times scale, rounded and clamped to 2..9, picks the entry in HStroke.STROKES.
        int width = (int) Math.rint(getScaleFactor() * ((BasicStroke) strokeSelect).getLineWidth());
        if (width <= 1)
            width = 2;
        else if (width > 9)
            width = 9;
        return HStroke.STROKES[width];
    }

    private int getCrossStrokeWidth() {
        Stroke strokeSelect = HStroke.HILIT_STROKE;
        int width = (int) Math.rint(getScaleFactor() * ((BasicStroke) strokeSelect).getLineWidth());
        if (width <= 1)
            width = 2;
        else if (width > 9)
            width = 9;
        return width;
    }

    protected Rectangle kill() {
        try {
            // Resetting to H_CONSTRAINT_NONE removes the constraint in the API; on failure the
            // error is reported and the box is still returned.
            parent.getAPINode().setEdgeConstraint(child.getAPINode(), Domain.H_CONSTRAINT_NONE);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return getBoundingBox();
    }

    private double crossHeight;

    protected Rectangle getBoundingBox() {
        if (type == ARROW_CONSTRAINT || type == LINK_CONSTRAINT)
            return super.getBoundingBox();
        // At scale 1 with crossHeight 17.32, delta becomes 2*(int)max(8, 8.66) = 16, padding the
        // box around the cross.
        int delta = (int) Math.rint(getScaleFactor() * 4.0);
        int minx = (int) Math.min(x1, x2);
        int miny = (int) Math.min(y1, y2);
        int width = (int) Math.max(Math.abs(x1 - x2), crossHeight);
        int height = (int) Math.max(Math.abs(y1 - y2), crossHeight);
        delta = 2 * (int) Math.max(2 * delta, crossHeight / 2);
        return new Rectangle(minx - delta, miny - delta, width + delta, height + delta);
    }


    public String getDescription() {
        switch (type) {
            case ARROW_CONSTRAINT:
                // Parent and child names fill ARG0 and ARG1 of the localized text.
                return GarverenGUIConstants.get("str_directed_link_required_from_ARG0_to_ARG1", new String[]{parent.name, child.name});
            case NO_ARROW_CONSTRAINT:
                return GarverenGUIConstants.get("str_directed_link_forbidden_from_ARG0_to_ARG1", new String[]{parent.name, child.name});
            case LINK_CONSTRAINT:
                return GarverenGUIConstants.get("str_link_required_between_ARG0_and_ARG1", new String[]{parent.name, child.name});
            case NO_LINK_CONSTRAINT:
                return GarverenGUIConstants.get("str_link_forbidden_between_ARG0_and_ARG1", new String[]{parent.name, child.name});
        }
        return "";
    }

    public boolean equals(Object o) {
        // Endpoints are compared by reference, so only links between the same Node objects with
        // the same type are equal.
        return (o instanceof LinkConstraint
                && type == ((LinkConstraint) o).getType()
                && this.parent == ((LinkConstraint) o).parent
                && this.child == ((LinkConstraint) o).child);
    }

}
