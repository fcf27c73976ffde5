/*
 * Draws a link as a uniform cubic B-spline over the control points in pts and caches the sampled
 * line in spline. Start and end are each stored three times, which makes the curve begin and end
 * exactly on them; the two-point constructors and insertPoints keep that layout. getPolygon
 * samples the segments, each edit rebuilds or clears the cache, and paint, closeTo and intersects
 * then read it. Mode 2 uses the raw control polygon instead of the curve.
 */
package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class Bspline extends ControlCurve{
    /**
     * Mode 2 draws the control polygon itself; any other value samples the B-spline.
     */
    private int mode = 1;
    /**
     * Cached sampled polyline; null means not built or invalidated, which closeTo and
     * intersects(Rectangle) treat as no hit.
     */
    Polygon spline;
    static final int STEPS = 12;
    private static final int MIN_SEGMENT_LENGTH = 4;
    /**
     * When true, paint rebuilds the cached polygon before drawing; each edit override sets it.
     */
    boolean getPolyAtPaint = false;
    private static final int vicinity = 3;

    public Bspline() {
        super();
        this.spline = null;
    }

    /**
     * Six points, start and end three times each, give a straight curve from start to end, and
     * hasCurve reports false until an interior point is added.
     */
    public Bspline(int xStart, int yStart, int xEnd, int yEnd) {
        this.addPoint(xStart, yStart, true);
        this.addPoint(xStart, yStart, true);
        this.addPoint(xStart, yStart, true);
        this.addPoint(xEnd, yEnd, true);
        this.addPoint(xEnd, yEnd, true);
        this.addPoint(xEnd, yEnd, true);
    }

    /**
     * Keeps the current first and last control points and replaces everything between them with
     * the (x, y) pairs parsed from scp; pts must hold at least one point. Example: "(10, 20) (30,
     * 40)" gives three start copies, two parsed points and three end copies, eight in all. A pair
     * that fails to parse is skipped silently.
     */
    public void insertPoints(String scp) {
        int first = scp.indexOf("(");
        int last = scp.indexOf(")", first);

        int firstS1_x = pts.xpoints[0];
        int firstS1_y = pts.ypoints[0];

        int lastS1_x = pts.xpoints[pts.npoints - 1];
        int lastS1_y = pts.ypoints[pts.npoints - 1];

        pts = new Polygon();
        this.addPoint(firstS1_x, firstS1_y, true);
        this.addPoint(firstS1_x, firstS1_y, true);
        this.addPoint(firstS1_x, firstS1_y, true);
        while (first >= 0 && last >= 0) {
            try {
                String point = scp.substring(first + 1, last);
                int end = point.indexOf(",");
                int x = Integer.parseInt(point.substring(0, end).trim());
                int y = Integer.parseInt(point.substring(end + 1).trim());
                this.addPoint(x, y, true);
            } catch (Exception e) {
            }
            // Each search resumes after the previous ")"; the loop ends when no "(" or no
            // following ")" remains.
            first = scp.indexOf("(", last);
            last = scp.indexOf(")", first);
        }
        this.addPoint(lastS1_x, lastS1_y, true);
        this.addPoint(lastS1_x, lastS1_y, true);
        this.addPoint(lastS1_x, lastS1_y, true);
        this.trim();
        this.spline = this.getPolygon();
    }

    public Bspline(Point2D ps, Point2D es) {
        this((int) ps.getX(), (int) ps.getY(), (int) es.getX(), (int) es.getY());
    }

    /**
     * Uniform cubic B-spline weights for the four control points of one segment, j from -2 to 1;
     * any other j gives 0. At u = 0 the weights are 1/6, 4/6, 1/6 and 0, and for any u they sum to
     * 1.
     */
    float basis(int j, float u) {
        switch (j) {
            case -2: {
                return (((-u + 3.0f) * u - 3.0f) * u + 1.0f) / 6.0f;
            }
            case -1: {
                return ((3.0f * u - 6.0f) * u * u + 4.0f) / 6.0f;
            }
            case 0: {
                return (((-3.0f * u + 3.0f) * u + 3.0f) * u + 1.0f) / 6.0f;
            }
            case 1: {
                return u * u * u / 6.0f;
            }
        }
        return 0.0f;
    }

    /**
     * Point at u in [0, 1] on segment r, blended from pts[r-2] to pts[r+1], so r must keep those
     * indices in range. With three equal start points, r = 2 and u = 0 give exactly the start
     * point.
     */
    Point pointOnSegment(int r, float u) {

        float x = 0.0f;
        float y = 0.0f;
        for (int j = -2; j <= 1; j++) {
            x += this.basis(j, u) * (float) pts.xpoints[r + j];
            y += this.basis(j, u) * (float) pts.ypoints[r + j];
        }
        return new Point(Math.round(x), Math.round(y));
    }

    public void setMode(int mode) {
        this.mode = mode;
        spline = null;
    }

    public boolean hasCurve() {
        // Six points is the straight layout; more means at least one interior control point.
        return pts.npoints > 6;
    }

    /**
     * Samples segments r = 2 to npoints - 2 at 12 steps each, skipping samples within 4 px of the
     * last kept one, and always appends the final sample so the line reaches the end point. Six
     * points give three segments, so at most 36 samples plus the first and last points.
     */
    private Polygon getPolygon() {
        if (mode == 2) {
            return pts;
        } else {
            Polygon poly = new Polygon();
            Point p2 = this.pointOnSegment(2, 0.0f);
            Point p = p2;
            poly.addPoint(p.x, p.y);
            for (int r = 2; r < pts.npoints - 1; r++) {
                for (int u = 1; u <= 12; u++) {
                    p = this.pointOnSegment(r, (float) u / 12.0f);
                    if (p.distance(p2) > MIN_SEGMENT_LENGTH) {
                        poly.addPoint(p.x, p.y);
                        p2 = p;
                    }
                }
            }
            poly.addPoint(p.x, p.y);
            return poly;
        }
    }

    public int addPoint(double x, double y) {
        // Truncates to int and drops the cache so the next paint rebuilds it.
        spline = null;
        return super.addPoint((int) x, (int) y);
    }

    @Override
    public void setPoint(int x, int y) {
        super.setPoint(x, y);
        // The curve is rebuilt right after the superclass edit so hit tests see the new shape at
        // once; the other edit overrides do the same.
        this.spline = this.getPolygon();
        this.getPolyAtPaint = true;
    }

    @Override
    public void removePoint() {
        super.removePoint();
        this.spline = this.getPolygon();
        this.getPolyAtPaint = true;
    }

    @Override
    public void setStart(int x, int y) {
        super.setStart(x, y);
        this.spline = this.getPolygon();
        this.getPolyAtPaint = true;
    }

    @Override
    public void setEnd(int x, int y) {
        super.setEnd(x, y);
        this.spline = this.getPolygon();
        this.getPolyAtPaint = true;
    }

    /**
     * Returns false when p is within 3 px of any control point; otherwise true when p lies under 3
     * px from any segment of the sampled line.
     */
    public boolean closeTo(Point p) {
        Point2D.Float p2 = new Point2D.Float((int) p.getX(), (int) p.getY());
        if (this.spline == null) {
            return false;
        }
        for (int i = 0; i < pts.npoints; ++i) {
            if (p2.distance((float) pts.xpoints[i], (float) pts.ypoints[i]) >= 3.0) continue;
            return false;
        }
        PathIterator iterator = this.spline.getPathIterator(null);
        float[] coords = new float[6];
        float prevX = -1.0f;
        float prevY = -1.0f;
        while (!iterator.isDone()) {
            int type = iterator.currentSegment(coords);
            if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_MOVETO) {
                // prevX >= 0 skips the first vertex, which has no earlier point to form a segment
                // with.
                if (prevX >= 0.0f && Line2D.ptSegDist(coords[0], coords[1], prevX, prevY, p2.getX(), p2.getY()) < 3.0) {
                    return true;
                }
                prevX = coords[0];
                prevY = coords[1];
            }
            iterator.next();
        }
        return false;
    }

    public boolean contains(Point p) {
        return this.closeTo(p);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.spline == null || this.getPolyAtPaint) {
            this.spline = this.getPolygon();
        }
        g.drawPolyline(this.spline.xpoints, this.spline.ypoints, this.spline.npoints);
    }

    /**
     * Draws a shifted copy, leaving the cached spline untouched, and flattens small kinks: when
     * the slopes before and after a vertex pair are closer than the middle slope, the two middle
     * vertices move onto their neighbours. Example: slopes 0, 5 and 0.1 give 0.1 < 4.9, so the
     * middle segment collapses. spline must already be built.
     */
    public void paint(Graphics g, Point offset) {
        Polygon splineNew = new Polygon(this.spline.xpoints, this.spline.ypoints, this.spline.npoints);
        for (int i = 0; i < splineNew.npoints; ++i) {
            int n = i;
            splineNew.xpoints[n] = (int) ((double) splineNew.xpoints[n] + offset.getX());
            int n2 = i;
            splineNew.ypoints[n2] = (int) ((double) splineNew.ypoints[n2] + offset.getY());
        }
        double prevSlope = 0.0;
        double currentSlope = 0.0;
        double nextSlope = 0.0;
        for (int i = 2; i < splineNew.npoints - 1; ++i) {
            if (splineNew.xpoints[i - 1] == splineNew.xpoints[i - 2]) {
                // A vertical segment gets slope 1000 instead of a division by zero.
                prevSlope = 1000.0;
            } else {
                prevSlope = (double) (splineNew.ypoints[i - 1] - splineNew.ypoints[i - 2]) / (double) (splineNew.xpoints[i - 1] - splineNew.xpoints[i - 2]);
            }
            if (splineNew.xpoints[i] == splineNew.xpoints[i - 1]) {
                currentSlope = 1000.0;
            } else {
                currentSlope = (double) (splineNew.ypoints[i] - splineNew.ypoints[i - 1]) / (double) (splineNew.xpoints[i] - splineNew.xpoints[i - 1]);
            }
            if (splineNew.xpoints[i + 1] == splineNew.xpoints[i]) {
                nextSlope = 1000.0;
            } else {
                nextSlope = (double) (splineNew.ypoints[i + 1] - splineNew.ypoints[i]) / (double) (splineNew.xpoints[i + 1] - splineNew.xpoints[i]);
            }
            if (!(Math.abs(prevSlope - nextSlope) < Math.abs(currentSlope - nextSlope))) continue;
            splineNew.ypoints[i - 1] = splineNew.ypoints[i - 2];
            splineNew.ypoints[i] = splineNew.ypoints[i + 1];
            splineNew.xpoints[i - 1] = splineNew.xpoints[i - 2];
            splineNew.xpoints[i] = splineNew.xpoints[i + 1];
            // Together with the loop increment this skips two vertices, so a vertex just moved is
            // not tested again at once.
            ++i;
        }
        g.drawPolyline(splineNew.xpoints, splineNew.ypoints, splineNew.npoints);
    }

    public boolean intersects(Rectangle r) {
        // An unbuilt spline never intersects.
        return this.spline != null ? this.spline.intersects(r) : false;
    }

    public boolean intersects(Rectangle r, Point offset) {
        // Tests a shifted copy; spline must already be built.
        Polygon splineNew = new Polygon(this.spline.xpoints, this.spline.ypoints, this.spline.npoints);
        for (int i = 0; i < splineNew.npoints; ++i) {
            int n = i;
            splineNew.xpoints[n] = (int) ((double) splineNew.xpoints[n] + offset.getX());
            int n2 = i;
            splineNew.ypoints[n2] = (int) ((double) splineNew.ypoints[n2] + offset.getY());
        }
        return splineNew.intersects(r);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Rebuilt so the cached curve follows the reversed point order.
        this.spline = this.getPolygon();
    }
}
