/*
 * Renders an interactive 3D surface plot into an offscreen image, which a single JLabel shows
 * inside this panel. Callers build triangles with constructSurface and axis labels with
 * constructNumberedLabels or constructTextLabels, in coordinates where the plot cube spans -0.5 to
 * 0.5. They pass these to the constructor, which adds grid lines and axis names to one scene list.
 * Each render() rotates the scene, depth-sorts it farthest first through compare, and
 * perspective-projects it. It then paints with Graphics2D or, for large scenes, with the per-pixel
 * AuxGraphics routines. Mouse drags, the wheel, resizing, showPoint and clearPoint change camera
 * or marker state and then call render() and repaint().
 */
package COM.garveren.HGUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as its own Comparator, so Collections.sort in render() can order the scene by distance
 * using the current rotation and camera position.
 */
public class Plot extends JPanel implements Comparator<Plot.Renderable> {

    private static final int AxisNameFontSize = 12;
    private static final int AxisPointsFontSize = 9;
    private static final int DisplayPointFontSize = 14;
    private static final Color AxisNameColor = Color.RED;
    private static final Color AxisPointsColor = Color.BLACK;
    private static final Color DisplayPointColor = Color.RED;

    /**
     * Camera position in rotated scene space; project and compare subtract it after rotating a
     * point. The wheel changes z and a right-drag changes x and y.
     */
    private Point3D cameraPos = new Point3D(-0.15, -0.15, -2);
    /**
     * Rotation angles in radians about x, y and z; a left-drag changes x and y, and render()
     * builds the matrix from their negations. Nothing here changes z, so it stays 0.
     */
    private Point3D theta = new Point3D(0.47123889803846897*(-1), 0.47123889803846897, 0);
    /**
     * Perspective constants for project: z is the focal factor (a point at camera distance 2 is
     * scaled by -1/2), and x and y shift the result so the view axis lands at the image centre.
     */
    private Point3D viewer = new Point3D(0.5, 0.5, -1);
    /**
     * Set at the start of each render() and read by compare during the sort, so compare must not
     * run before the first render.
     */
    private Matrix3x3 rotation = null;

    /**
     * True between a mouse press and its release; drags only move the view while it is set.
     */
    private boolean trackingMouse = false;
    private int mouseX = 0, mouseY = 0, mouseButton = 0;

    /**
     * Square offscreen image of side dim, replaced when that side changes and shown through
     * imageIcon.
     */
    private BufferedImage plotImage;
    /**
     * Both equal the image side; AuxGraphics uses them for bounds checks, and render() sizes sides
     * by height.
     */
    private int width, height;
    private ImageIcon imageIcon;
    /**
     * Every triangle, line and label drawn in a pass; render() re-sorts it in place, so its order
     * changes from pass to pass.
     */
    private ArrayList<Renderable> scene;

    /**
     * Data ranges given to the constructor; only showPoint reads them, to map data coordinates
     * into the plot cube.
     */
    private double minX = 0, maxX = 0;
    private double minY = 0, maxY = 0;
    private double minZ = 0, maxZ = 0;

    /**
     * Optional marker set by showPoint and cleared by clearPoint; it is drawn after the sorted
     * scene, so surfaces never cover it.
     */
    private Label displayPoint = null;

    // Used to determine if a vertex has been projected in the current pass. Everytime render() happens
    // this number is incremented. Point3D.batch is updated to carry the batch number. If the point already carries the most recent batch number it has been projected
    // in this pass already.
    private int batchNo = 100;

    public final static int X_AXIS = 0;
    public final static int Y_AXIS = 1;
    public final static int Z_AXIS = 2;

    /** Used to select trick used for drawing objects. Complex scene is selected when the scene has more than 200 X 16 elements
     */
    private boolean complexScene = false;

    /**
     * Per-scanline scratch for fillTriangle: [y][0] holds the leftmost and [y][1] the rightmost x
     * found on row y. render() reallocates it together with the image.
     */
    int[][] sides;
    AuxGraphics ag = new AuxGraphics();

    /**
     * Label positions must already be in plot-cube coordinates, as constructTextLabels produces
     * them, because the grid lines below are anchored on them. The numeric ranges are only stored
     * for showPoint.
     */
    public Plot(ArrayList<Triangle> surface, String xLabel, String yLabel, String zLabel, ArrayList<Label> xAxisPoints, ArrayList<Label> yAxisPoints, ArrayList<Label> zAxisPoints, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        super(new GridLayout(1,1));

        scene = new ArrayList<Renderable>();

        scene.addAll(surface);

        maxX = xMax;
        maxY = yMax;
        maxZ = zMax;
        minX = xMin;
        minY = yMin;
        minZ = zMin;

        // a is the cube's half-width. opaque and opaque1 are alpha values, so grid lines come out
        // fairly solid (200 of 255) and the ticks to each label faint (63).
        double a = 0.5;
        int opaque = 200, opaque1 = 63;

        // For each x label: a line across the floor (y = -a) along z, a line up the far wall (z =
        // a) along y, and a tick from the cube edge to the label. For a label at x = 0, the tick
        // runs from (0, -0.5, -0.5) to (0, -0.5, -0.6).
        for (Label p : xAxisPoints) {
            Point3D p1 = new Point3D(p.p.x, -a, -a);
            Point3D p2 = new Point3D(p.p.x, -a, a);
            Point3D p3 = new Point3D(p.p.x, -a, a);
            Point3D p4 = new Point3D(p.p.x,  a, a);
            scene.add(new Line(p1, p2, opaque));
            scene.add(new Line(p3, p4, opaque));
            scene.add(new Line(p1, p.p, opaque1));
        }

        // Same pattern for y: one line along z on the x = -a wall, one along x on the z = a wall,
        // and a tick to the label at (-0.6, y, -0.5).
        for (Label p : yAxisPoints) {
            Point3D p1 = new Point3D(-a, p.p.y, -a);
            Point3D p2 = new Point3D(-a, p.p.y , a);
            Point3D p3 = new Point3D(-a, p.p.y, a);
            Point3D p4 = new Point3D( a, p.p.y, a);
            scene.add(new Line(p1, p2, opaque));
            scene.add(new Line(p3, p4, opaque));
            scene.add(new Line(p1, p.p, opaque1));
        }

        // For z: one line along x on the floor and one up the x = -a wall. The tick starts at p2,
        // the (a, -a, z) end, because z labels sit at x = 0.6.
        for (Label p : zAxisPoints) {
            Point3D p1 = new Point3D(-a, -a, p.p.z);
            Point3D p2 = new Point3D( a, -a, p.p.z);
            Point3D p3 = new Point3D(-a,  a, p.p.z);
            Point3D p4 = new Point3D(-a, -a, p.p.z);
            scene.add(new Line(p1, p2, opaque));
            scene.add(new Line(p3, p4, opaque));
            scene.add(new Line(p2, p.p, opaque1));
        }


        // Labels join the scene, so they are depth-sorted with the surface like any other element.
        scene.addAll(xAxisPoints);
        scene.addAll(yAxisPoints);
        scene.addAll(zAxisPoints);

        // Each axis name sits at the middle of a cube edge, pushed 0.2 further out than that edge.
        Label xLabelIndicatiorn = new Label(xLabel, new Point3D(0, -a, -a - 0.2), AxisNameFontSize, AxisNameColor);
        Label yLabelIndicatiorn = new Label(yLabel, new Point3D(-a, 0, -a - 0.2), AxisNameFontSize, AxisNameColor);
        Label zLabelIndicatiorn = new Label(zLabel, new Point3D(+a + 0.2, -a, 0), AxisNameFontSize, AxisNameColor);

        scene.add(xLabelIndicatiorn);
        scene.add(yLabelIndicatiorn);
        scene.add(zLabelIndicatiorn);

        // Counts triangles, grid lines and labels together; above 3200 elements, render() switches
        // from Graphics2D to the AuxGraphics pixel routines.
        if (scene.size() > 200 * 16) {
            complexScene = true;
        }


        addMouseListener(new MouseAdapter() {
            // Records which button started the drag and where, so mouseDragged can measure deltas
            // from this point.
            public void mousePressed(MouseEvent evt) {
                trackingMouse = true;
                mouseButton = evt.getButton();
                mouseX = evt.getX();
                mouseY = evt.getY();
            }

            public void mouseReleased(MouseEvent evt) {
                trackingMouse = false;
                mouseX = evt.getX();
                mouseY = evt.getY();
            }
        });

        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                // One notch moves the camera 0.1 along z. A negative rotation raises z, bringing
                // the camera from its start at -2 toward the cube at the origin.
                int notches = evt.getWheelRotation();

                cameraPos.z -= notches*0.1;
                render();
                repaint();
            }
        });


        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                // Each dragged pixel turns the view by half a degree when rotating, or pans the
                // camera by 0.005 when moving.
                double speed_x = 0.5;
                double speed_y = 0.5;
                double zoom_speed = 0.005;

                if (trackingMouse) {
                    int x = evt.getX(), y = evt.getY();
                    // Deltas are taken from the previous event and the stored position is updated
                    // at once, so each event applies only its own motion.
                    int dx = x - mouseX, dy = y - mouseY;
                    mouseX = x;
                    mouseY = y;

                    if (mouseButton == MouseEvent.BUTTON1) {
                        // Vertical motion tilts about x and horizontal motion turns about y;
                        // dragging 10 pixels down lowers theta.x by 5 degrees, about 0.087
                        // radians.
                        theta.x -= dy*speed_x*Math.PI / 180.0;
                        theta.y -= dx*speed_y*Math.PI / 180.0;

                        // An angle that passes one end of [-PI, PI] is set to the other end, not
                        // wrapped by its exact overshoot.
                        if (theta.x > Math.PI) theta.x = -Math.PI;
                        if (theta.x < -Math.PI) theta.x = Math.PI;

                        if (theta.y > Math.PI) theta.y = -Math.PI;
                        if (theta.y < -Math.PI) theta.y = Math.PI;
                    } else if (mouseButton == MouseEvent.BUTTON3) {
                        // Panning: dragging 20 pixels right shifts the camera 0.1 toward negative
                        // x.
                        cameraPos.x -= dx*zoom_speed;
                        cameraPos.y += dy*zoom_speed;
                    }



                    render();
                    repaint();
                }
            }
        });

        // The JLabel fills the one-cell GridLayout and shows plotImage once render() attaches it
        // to imageIcon.
        imageIcon = new ImageIcon();
        add(new JLabel(imageIcon));

        // render() sizes the image from getSize(), so a resize must redraw at the new side.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                render();
                repaint();
            }
        });
    }

    /**
     * Each coordinate maps as (v - min) / (max - min) - 0.5; with minX 0 and maxX 10, x = 2.5
     * gives -0.25. Values outside the range land outside the cube.
     */
    public void showPoint(double x, double y, double z, String text) {
        // Normalize display coordinates to the plot cube (x,y,z in [-0.5..0.5])
        double px = x * 1.0 / (maxX - minX) - 0.5 - minX / (maxX - minX);
        double py = y * 1.0 / (maxY - minY) - 0.5 - minY / (maxY - minY);
        double pz = z * 1.0 / (maxZ - minZ) - 0.5 - minZ / (maxZ - minZ);


        displayPoint = new Label(text, new Point3D(px, py, pz), DisplayPointFontSize, DisplayPointColor);
        render();
        repaint();
    }

    /**
     * Later renders skip the crosshair, ring and text once the marker is null.
     */
    public void clearPoint() {
        displayPoint = null;
        render();
        repaint();
    }
    // Takes a grid of z values and makes a 3D surface of triangles
    public static ArrayList<Triangle> constructSurface(double[][] z, double minValue, double maxValue) {
        // Row index maps to x, the value to the vertical y coordinate and the column index to z,
        // each into [-0.5, 0.5]. z[0] is read before the size check, so z needs at least one row.
        Point3D[][] p;
        int rows = z.length;
        int cols = z[0].length;
        ArrayList<Triangle> surface = new ArrayList<Triangle>();

        if (rows < 2 || cols < 2) {
            // returns empty ArrayList
            return surface;
        }

        // dShift scales the value range to length 1; when maxValue equals minValue it stays 1, so
        // every kept value maps to -0.5.
        double dMin = (maxValue - minValue);
        double dShift = 1.0;
        double dXmove = -minValue;

        if (dMin > 0.0) dShift = 1.0 / dMin;


        p = new Point3D[rows][cols];

        for (int y = 0; y < cols; y++) {
            for (int x = 0; x < rows; x++) {

                // Out-of-range cells become null holes, and any triangle that would use one is
                // left out below. Example: with rows 3, range 0 to 10 and z[1][y] = 5, x is 1/2 -
                // 0.5 = 0 and the height is (5 - 0) * 0.1 - 0.5 = 0.
                if (z[x][y] < minValue || z[x][y] > maxValue) {
                    p[x][y] = null;
                } else {
                    // Neighbouring cells share these Point3D objects, which lets render() project
                    // each vertex once per pass through its batch number.
                    p[x][y] = new Point3D(x / (rows - 1.0) - 0.5, (z[x][y] + dXmove) * dShift - 0.5, y / (cols - 1.0) - 0.5);
                }


            }
        }

        for (int y = 1; y < cols; y++) {
            for (int x = 1; x < rows; x++) {

                Point3D A, B, C, D;
                Triangle t1, t2;


                // A and B are neighbours along x in column y-1, and C and D are the same pair in
                // column y; the cell is split into two triangles along one diagonal.
                A = p[x-1][y-1];
                B = p[x][y-1];
                C = p[x-1][y];
                D = p[x][y];

                t1 = t2 = null;

                // To avoid 1 pixel long gaps in the surface, we exploit that it's enough to draw the edges of one of
                // the two triangles. An added bonus is that we get edges without having to draw every single edge
                // twice (which makes things look faded and shaded if the surface is transparent)

                if (B == null || C == null) {
                    // With B or C missing, the split runs along A-D, so a triangle survives if A,
                    // D and the other corner exist; t1 draws only its A-B edge.
                    if (A != null && B != null && D != null) {
                        t1 = new Triangle(A,  B,  D, true, false, false);
                    }
                    // t2 is A, D, C, so its BC flag is the D-C edge, the cell's side on the last
                    // column.
                    if (A != null && C != null && D != null) {
                        t2 = new Triangle(A,  D,  C);
                    }
                    // We need to draw edge BC to avoid missing edges on the boundry.
                    if (y == cols - 1 && t2 != null) {
                        t2.edgeBC = true;
                    }
                } else {
                    // Normal case, split along B-C: t1 is C, A, B with flags AB and BC set,
                    // drawing edges C-A and A-B, the cell's sides at x-1 and y-1.
                    if (A != null && B != null && C != null) {
                        t1 = new Triangle(C, A, B, true, true, false);
                    }
                    // t2 is B, D, C, so its AB flag is edge B-D and its BC flag edge D-C. These
                    // are set only on the last row or column, where no later cell draws those
                    // sides.
                    if (B != null && C != null && D != null) {
                        t2 = new Triangle(B, D, C);
                    }
                    // We need to draw edges BC and AB to avoid missing edges on the boundry.
                    if (x == rows - 1 && t2 != null) {
                        t2.edgeAB = true;
                    }
                    if (y == cols - 1 && t2 != null) {
                        t2.edgeBC = true;
                    }

                }

                // A cell with no complete triangle adds nothing, so the list can be empty even for
                // a grid of valid size.
                if (t1 != null) surface.add(t1);
                if (t2 != null) surface.add(t2);
            }
        }
        return surface;
    }


    // Constructs Labels for number. To construct them yourself use the constructTextLabels method
    public static ArrayList<Label> constructNumberedLabels(int AXIS, double min, double max, int numLabels) {



        // Spaces numLabels values evenly from min: with min 0, max 10 and numLabels 5 the step is
        // 2.5, giving 0, 2.5, 5, 7.5 and 10. numLabels must be at least 2 for the step to be
        // finite.
        double labelSeperation = Math.abs(max - min) / (double)(numLabels - 1);

        double[] pointsOnAxis = new double[numLabels];
        String[] text = new String[numLabels];

        // Default-locale formatting with at most two fraction digits, so 3.14159 prints as 3.14.
        DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(2);

        for (int i = 0; i < numLabels; i++) {
            pointsOnAxis[i] = min + i * labelSeperation;
            text[i] = df.format(min + i * labelSeperation);
        }
        return constructTextLabels(AXIS, min, max, pointsOnAxis, text);
    }

    // Creates a set of labels (just some text and a position) - e.g. for the xAxis
    public static ArrayList<Label> constructTextLabels(int AXIS, double min, double max, double[] pointsOnAxis, String[] text) {
        // text must have at least as many entries as pointsOnAxis, in the same order. Each value
        // maps to (v - min) / |max - min| - 0.5; min 0, max 10 and v 7.5 give 0.25.
        ArrayList<Label> pointList = new ArrayList<Label>();
        Point3D p;

        double a =  Math.abs(max - min);
        double invA = 1.0/a;

        for (int i = 0; i < pointsOnAxis.length; i++) {
            double x = (pointsOnAxis[i] - min)/a - 0.5;
            String s = text[i];
            // Each label sits 0.1 outside the cube beside the edge its axis runs along; any AXIS
            // other than X_AXIS or Y_AXIS is treated as z.
            if (AXIS == X_AXIS) {
                p = new Point3D(x, -0.5, -0.6);
            } else if (AXIS == Y_AXIS) {
                p = new Point3D(-0.6, x, -0.5);
            } else {
                p = new Point3D( 0.6, -0.5,  x);
            }

            Label l = new Label(s, p, AxisPointsFontSize, AxisPointsColor);
            pointList.add(l);
        }
        return pointList;
    }

    /**
     * Rotates p, makes it camera-relative and divides by depth, returning pixel coordinates.
     * Example with no rotation and the start camera: the origin becomes (0.15, 0.15, 2), the scale
     * is -1 / 2 = -0.5, px = 1 - (-0.075 + 0.5) = 0.575 and py = 0.425, giving (230, 170) for dim
     * 400.
     */
    private Point project(Point3D p, Matrix3x3 rot, int dim) {
        // Move the camera
        p = rot.multiply(p);
        p = p.subtract(cameraPos);

        // Points less than 0.1 in front of the camera give null, and callers then skip the whole
        // triangle, line or label.
        if (p.z < 0.1) {return null;}

        double px = 1 - (p.x*( viewer.z / p.z) + viewer.x);
        double py =       p.y*( viewer.z / p.z) + viewer.y;

        return new Point((int)(px*dim), (int)(py*dim));
    }

    /**
     * Repaints the whole image from scratch; every drag, wheel, resize and marker change calls it.
     */
    private void render() {

        Point p1, p2, p3;
        Dimension d = getSize();
        // Ensures square 3D plot
        int dim = (d.width < d.height) ? d.width : d.height;

        // A panel not yet laid out has size 0, and a 10-pixel image keeps BufferedImage from being
        // given zero dimensions.
        dim = (dim < 1) ? 10 : dim;


        // The image is rebuilt only when its side changes; sides must track height because
        // AuxGraphics indexes it by scanline.
        if (plotImage == null || plotImage.getWidth() != dim) {
            plotImage = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_RGB);
            width = dim;
            height = dim;
            sides = new int[height][2];
            imageIcon.setImage(plotImage);
        }

        Graphics2D g2D = plotImage.createGraphics();

        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2D.setColor(Color.LIGHT_GRAY);
        g2D.fillRect(0,0,dim,dim);

        // Built before sorting because compare reads rotation.
        rotation = getRotationMatrix(-theta.x, -theta.y, -theta.z);



        // All renderable geometric figures are places in the scene arraylist. They are projected to 2D and drawn on the image in order from the farthest away
        // to the closest.
        Collections.sort(scene, this);

        // Every Point3D carries the batch number of the last pass that projected it, so raising
        // the number here marks all cached p2D values stale.
        batchNo++;

        /** Set the color values for graphics **/
        Color edgeColor = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 100);
        // Surface colours are partly transparent (alpha 200), so both Graphics2D and setPixel
        // blend them over what is already drawn.
        Color ctriangleA = new Color(Color.GREEN.getRed(), Color.GREEN.getGreen(), Color.GREEN.getBlue(), 200);
        Color ctriangleB = new Color(Color.BLUE.getRed(), Color.BLUE.getGreen(), Color.BLUE.getBlue(), 200);

        // Reused across triangles; all three entries are overwritten before each fill.
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];

        FontRenderContext frc = g2D.getFontRenderContext();

        for (Renderable obj : scene) {

            if (obj instanceof Triangle) {
                Triangle t = (Triangle)obj;
                p1 = t.a.p2D;
                p2 = t.b.p2D;
                p3 = t.c.p2D;

                // Vertices shared by neighbouring triangles are projected once per pass. A null
                // result is cached too, so a vertex behind the camera hides every triangle that
                // uses it in this pass.
                if (t.a.batch != this.batchNo) {
                    p1 = project(t.a, rotation, dim);
                    t.a.batch = this.batchNo;
                    t.a.p2D = p1;
                }
                if (t.b.batch != this.batchNo) {
                    p2 = project(t.b, rotation, dim);
                    t.b.batch = this.batchNo;
                    t.b.p2D = p2;
                }
                if (t.c.batch != this.batchNo) {
                    p3 = project(t.c, rotation, dim);
                    t.c.batch = this.batchNo;
                    t.c.p2D = p3;
                }

                if (p1 != null && p2 != null && p3 != null) {
                    // Vector from the rotated centroid to the camera position.
                    Point3D camera = cameraPos.subtract(rotation.multiply(t.center));

                    // Two-sided shading: a face whose rotated normal has a dot product of at most
                    // 0 with that vector is green, otherwise blue, so the two sides of the surface
                    // get different colours.
                    Color fillColor = (rotation.multiply(t.n).dot(camera) <= 0) ? ctriangleA : ctriangleB;


                    xPoints[0] = p1.x;
                    yPoints[0] = p1.y;
                    xPoints[1] = p2.x;
                    yPoints[1] = p2.y;
                    xPoints[2] = p3.x;
                    yPoints[2] = p3.y;

                    // For large scenes, the fill and the flagged edges go through AuxGraphics,
                    // which writes pixels straight into plotImage with its own alpha blend.
                    if (complexScene) {
                        ag.fillTriangle(xPoints[0], yPoints[0], xPoints[1], yPoints[1], xPoints[2], yPoints[2], fillColor.getRGB());

                        // Only draw edges that are marked for drawing (t.edgeAB etc.)
                        if (t.edgeAB) {
                            ag.drawLine(p1.x, p1.y, p2.x, p2.y, edgeColor.getRGB());
                        }
                        if (t.edgeAC) {
                            ag.drawLine(p1.x, p1.y, p3.x, p3.y, edgeColor.getRGB());
                        }
                        if (t.edgeBC) {
                            ag.drawLine(p2.x, p2.y, p3.x, p3.y, edgeColor.getRGB());
                        }
                    } else {

                        g2D.setStroke(new BasicStroke(1f));
                        g2D.setColor(fillColor);
                        g2D.fillPolygon(xPoints, yPoints, 3);

                        g2D.setColor(edgeColor);
                        g2D.setStroke(new BasicStroke(1f));
                        // Draws line only if it has been set in the Triangle
                        if (t.edgeAB) {g2D.drawLine(p1.x, p1.y, p2.x, p2.y);}
                        if (t.edgeAC) {g2D.drawLine(p1.x, p1.y, p3.x, p3.y);}
                        if (t.edgeBC) {g2D.drawLine(p2.x, p2.y, p3.x, p3.y);}
                    }
                }
            } else if (obj instanceof Line) {
                Color c;
                Point _p1, _p2;

                Line l = (Line)obj;
                // The line's opaque value becomes its alpha. Lines are projected every time, not
                // through the vertex cache.
                c = new Color(0,0,0, l.opaque);
                _p1 = project(l.a, rotation, dim);
                _p2 = project(l.b, rotation, dim);

                // A line with either end too close to or behind the camera is dropped whole, not
                // clipped.
                if (_p1 == null || _p2 == null) continue;

                if (complexScene) {
                    ag.drawLine(_p1.x, _p1.y, _p2.x, _p2.y, c.getRGB());
                } else {
                    g2D.setColor(c);
                    g2D.setStroke(new BasicStroke(1.5f));

                    g2D.drawLine(_p1.x, _p1.y, _p2.x, _p2.y);
                }

            } else if (obj instanceof Label) {
                Label lab = (Label)obj;

                // Text is centred on the projected point using its string bounds, and its pixel
                // size does not change with depth.
                Point pt = project(lab.p, rotation, dim);
                if (pt == null) continue;

                Font f = new java.awt.Font("Serif", java.awt.Font.PLAIN, lab.fontSize);

                g2D.setFont(f);
                Rectangle2D r = f.getStringBounds(lab.text, frc);
                GlyphVector gv = f.createGlyphVector(frc, lab.text);
                // The outline is stroked first, wider and in light gray, as a halo against lines
                // behind the text; then the glyphs are painted over it in the label colour.
                Shape fontShape = gv.getOutline(pt.x - (int)r.getCenterX(), pt.y - (int)r.getCenterY());


                // Write the text outlined (with Light_Gray background and color in foreground)
                g2D.setStroke(new BasicStroke(2f));
                g2D.setColor(Color.LIGHT_GRAY);
                g2D.draw(fontShape);

                g2D.setColor(lab.color);
                g2D.setStroke(new BasicStroke(1.5f));

                g2D.drawGlyphVector(gv, pt.x - (int)r.getCenterX(), pt.y - (int)r.getCenterY());
            }
        }


        //Add displayPoint, if present
        if (displayPoint != null) {
            Label l = displayPoint;

            // End points of three lines through the marker, each spanning the cube along one axis
            // at the marker's other two coordinates.
            Point3D lyp = new Point3D(l.p.x, -0.5,    l.p.z);
            Point3D hyp = new Point3D(l.p.x,  0.5,    l.p.z);
            Point3D lxp = new Point3D(-0.5,   l.p.y,  l.p.z);
            Point3D hxp = new Point3D( 0.5,   l.p.y,  l.p.z);
            Point3D hzp = new Point3D(l.p.x,  l.p.y,  0.5);
            Point3D lzp = new Point3D(l.p.x,  l.p.y, -0.5);

            Point pHighZ = project(hzp, rotation, dim);
            Point pLowZ = project( lzp, rotation, dim);
            Point pHighX = project(hxp, rotation, dim);
            Point pLowX = project( lxp, rotation, dim);
            Point pHighY = project(hyp, rotation, dim);
            Point pLowY = project( lyp, rotation, dim);



            // Translucent red for the crosshair lines.
            g2D.setColor(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100));


            g2D.setStroke(new BasicStroke(2f));
            if (pLowY != null && pHighY != null) {
                g2D.drawLine(pLowY.x, pLowY.y, pHighY.x, pHighY.y);
            }
            if (pLowX != null && pHighX != null) {
                g2D.drawLine(pLowX.x, pLowX.y, pHighX.x, pHighX.y);
            }
            if (pHighZ != null && pLowZ != null) {
                g2D.drawLine(pHighZ.x, pHighZ.y, pLowZ.x, pLowZ.y);
            }

            //Draw string and intersection point
            Point pt = project(l.p, rotation, dim);
            if (pt != null) {

                g2D.setColor(Color.RED);
                g2D.setStroke(new BasicStroke(4f));
                // A red ring with a thinner black ring over it marks the exact point.
                g2D.drawOval(pt.x-2, pt.y-2, 4, 4);

                g2D.setColor(Color.BLACK);
                g2D.setStroke(new BasicStroke(2f));
                g2D.drawOval(pt.x-2, pt.y-2, 4, 4);


                Font f = new java.awt.Font("Serif", java.awt.Font.PLAIN, l.fontSize);

                g2D.setFont(f);
                Rectangle2D r = f.getStringBounds(l.text, frc);
                GlyphVector gv = f.createGlyphVector(frc, l.text);
                // The marker text starts at the point and sits one text height below it, unlike
                // scene labels, which are centred.
                Shape fontShape = gv.getOutline(pt.x, pt.y + (int)r.getHeight());

                // Write the text outlined (with Light_Gray background and color in foreground)

                g2D.setStroke(new BasicStroke(2f));
                g2D.setColor(Color.LIGHT_GRAY);
                g2D.draw(fontShape);

                g2D.setColor(l.color);
                g2D.setStroke(new BasicStroke(1.5f));

                g2D.drawGlyphVector(gv, pt.x, pt.y + (int)r.getHeight());
            }
        }

        // Frame just inside the image edge; dispose releases this pass's Graphics2D, and the next
        // pass creates a new one.
        g2D.setColor(Color.BLACK);
        g2D.setStroke(new BasicStroke(2f));
        g2D.drawRect(0,0,dim-1,dim-1);
        g2D.dispose();

    }

    /**
     * Orders by squared distance from the camera to each rotated centre, largest first, so the
     * sort yields back-to-front painting. Example: squared distances 4 and 1 return -1, putting
     * the farther element earlier.
     */
    public int compare(Renderable t1, Renderable t2) {

        double d1, d2;
        Point3D a1, a2;

        a1 = rotation.multiply(t1.center);
        a1 = a1.subtract(cameraPos);
        d1 = a1.x * a1.x + a1.y * a1.y + a1.z * a1.z;


        a2 = rotation.multiply(t2.center);
        a2 = a2.subtract(cameraPos);
        d2 = a2.x * a2.x + a2.y * a2.y + a2.z * a2.z;

        if (d1 > d2) return -1;
        if (d1 < d2) return 1;
        return 0;
    }

    @Override
    public boolean equals(Object t1) {
        // Equality is identity, the same rule Object uses, so the inherited hashCode still matches
        // it.
        return (t1 == this) ? true : false;
    }

    /**
     * Returns Rx * (Ry * Rz); applied to a point, the z rotation acts first, then y, then x. With
     * z = 0, Rz is the identity.
     */
    private Matrix3x3 getRotationMatrix(double x, double y, double z) {
        Matrix3x3 Rx = new Matrix3x3(1, 0, 0, 0, Math.cos(x), Math.sin(x), 0, -Math.sin(x), Math.cos(x));
        Matrix3x3 Ry = new Matrix3x3( Math.cos(y), 0, -Math.sin(y), 0, 1, 0, Math.sin(y), 0, Math.cos(y));
        Matrix3x3 Rz = new Matrix3x3(Math.cos(z), Math.sin(z), 0, -Math.sin(z), Math.cos(z), 0, 0, 0, 1);

        return Rx.multiply(Ry.multiply(Rz));
    }

    /**
     * Standard cross product, used for triangle normals.
     */
    private static Point3D cross(Point3D p1, Point3D p2) {
        Point3D p3 = new Point3D( 0, 0, 0);

        p3.x = p1.y*p2.z - p1.z*p2.y;
        p3.y = p1.z*p2.x - p1.x*p2.z;
        p3.z = p1.x*p2.y - p1.y*p2.x;

        return p3;
    }

    // Datastructure supporting geometric objects
    public abstract static class Renderable {
        public Point3D center = null;
    }

    /**
     * Mutable vector used for vertices, directions and centres; p2D and batch cache its last
     * projection for render().
     */
    public static class Point3D {
        public double x, y, z;

        /**
         * batch starts at -1, which never equals batchNo, since batchNo starts at 100 and is only
         * incremented; a new point is therefore always projected in its first pass.
         */
        public Point p2D = null;
        public int batch = -1;

        public Point3D(double X, double Y, double Z) {
            x = X; y = Y; z = Z;
        }
        public Point3D subtract(Point3D p) {
            Point3D A = this;
            return new Point3D(A.x - p.x, A.y - p.y, A.z - p.z);
        }

        public Point3D plus(Point3D p) {
            Point3D A = this;
            return new Point3D(A.x + p.x, A.y + p.y, A.z + p.z);
        }

        /**
         * Component-wise product, not a dot or cross product.
         */
        public Point3D multiply(Point3D p) {
            Point3D A = this;
            return new Point3D(A.x * p.x, A.y * p.y, A.z * p.z);
        }

        /**
         * Scales in place to unit length; a zero vector gives NaN components, since 0/0 is NaN in
         * double arithmetic.
         */
        public void normalize() {
            Point3D p = this;
            double r = Math.sqrt(p.x*p.x + p.y*p.y + p.z*p.z);
            p.x /= r;
            p.y /= r;
            p.z /= r;
        }

        public double dot(Point3D A) {
            Point3D B = this;
            return A.x*B.x + A.y*B.y + A.z*B.z;
        }

    }

    /**
     * Row-major 3x3 matrix, with elements[row][col].
     */
    private class Matrix3x3 {
        public double[][] elements = new double[3][3];

        public Matrix3x3() {}

        public Matrix3x3(double a00, double a01, double a02, double a10, double a11, double a12, double a20, double a21, double a22) {
            elements[0][0] = a00;
            elements[0][1] = a01;
            elements[0][2] = a02;
            elements[1][0] = a10;
            elements[1][1] = a11;
            elements[1][2] = a12;
            elements[2][0] = a20;
            elements[2][1] = a21;
            elements[2][2] = a22;
        }

        /**
         * C starts zero-filled, so the inner loop can accumulate each sum of products in place.
         */
        public Matrix3x3 multiply(Matrix3x3 m) {
            Matrix3x3 A = this;
            Matrix3x3 C = new Matrix3x3();
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        C.elements[i][j] += A.elements[i][k] * m.elements[k][j];
                    }
                }
            }
            return C;
        }

        /**
         * Matrix times column vector.
         */
        public Point3D multiply(Point3D p) {
            Matrix3x3 A = this;
            Point3D B = new Point3D(0, 0, 0);
            B.x = A.elements[0][0]*p.x + A.elements[0][1]*p.y + A.elements[0][2]*p.z;
            B.y = A.elements[1][0]*p.x + A.elements[1][1]*p.y + A.elements[1][2]*p.z;
            B.z = A.elements[2][0]*p.x + A.elements[2][1]*p.y + A.elements[2][2]*p.z;
            return B;
        }
    }

    /**
     * Keeps references to its corner points, not copies, so neighbouring triangles from
     * constructSurface share vertices and their projection cache.
     */
    public static class Triangle extends Renderable {
        public Point3D a, b, c;
        public Point3D n;

        // Should edge be rendered
        public boolean edgeAB = false, edgeAC = false, edgeBC = false;

        public Triangle(Point3D A, Point3D B, Point3D C) {
            a = A; b = B; c = C;
            // plus returns a new point, so dividing the sum leaves the vertices untouched.
            center = a.plus(b.plus(c));
            center.x /= 3.0;
            center.y /= 3.0;
            center.z /= 3.0;

            updateNormal();
        }

        /**
         * The fifth argument sets edgeBC and the sixth sets edgeAC, not the other way round.
         */
        public Triangle(Point3D A, Point3D B, Point3D C, boolean AB, boolean BC, boolean AC) {
            this(A, B, C);
            edgeAB = AB;
            edgeAC = AC;
            edgeBC = BC;
        }

        /**
         * Unit normal from (a - b) x (a - c). Its direction follows corner order, so swapping two
         * corners flips the colour render() picks.
         */
        public void updateNormal() {
            n = cross(a.subtract(b),  a.subtract(c));
            n.normalize();
        }
    }

    /**
     * Segment whose midpoint serves as its sort centre; opaque is the alpha, 0 to 255, of its
     * black colour.
     */
    public static class Line extends Renderable {
        public Point3D a, b;
        int opaque = 255;

        public Line(Point3D A, Point3D B) {
            a = A;
            b = B;
            center = a.plus(b);
            center.x /= 2.0;
            center.y /= 2.0;
            center.z /= 2.0;
        }

        public Line(Point3D A, Point3D B, int o) {
            this(A,B);
            opaque = o;
        }

    }
    /**
     * center is the same object as p, so the sort uses the label's own position.
     */
    public static class Label extends Renderable {
        public Point3D p;
        public String text;
        public int fontSize;
        public Color color;

        public Label(String t, Point3D pos, int nfontSize, Color ncolor) {
            text = t;
            p = pos;
            center = p;
            fontSize = nfontSize;
            color = ncolor;
        }
    }

    // AuxGraphics
    private class AuxGraphics {
        /**
         * Scanline fill: traces the three edges into sides, then fills each row from its leftmost
         * to its rightmost x. A triangle less than 4 pixels wide and high becomes one blended
         * pixel at the average of its corners.
         */
        private void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int rgb) {

            int minX = Math.min(x1, Math.min(x2, x3));
            int maxX = Math.max(x1, Math.max(x2, x3));
            int minY = Math.min(y1, Math.min(y2, y3));
            int maxY = Math.max(y1, Math.max(y2, y3));


            if (maxX - minX < 4 && maxY - minY < 4) {
                int cx = (x1 + x2 + x3) / 3;
                int cy = (y1 + y2 + y3) / 3;

                // Skips the one-pixel border, matching the bounds used everywhere else in
                // AuxGraphics.
                if (cx > 0 && cx < width - 1 && cy > 0 && cy < height - 1) {
                    setPixel(cx, cy, rgb);
                }
                return;
            }

            // Only rows inside the image are reset and filled; x is not clamped here because the
            // fill loop checks each pixel.
            if (minY < 0) minY = 0;
            if (maxY >= height) maxY = height -1;

            for (int y = minY; y <= maxY; y++) {
                // Each row starts empty (left = width, right = 0), so a row no edge reaches keeps
                // left above right and fills nothing.
                sides[y][0] = width;
                sides[y][1] = 0;
            }

            triangleDrawLine(x1, y1, x2, y2, sides);
            triangleDrawLine(x1, y1, x3, y3, sides);
            triangleDrawLine(x3, y3, x2, y2, sides);

            for (int y = minY; y <= maxY; y++) {
                if (y <= 0 || y >= height) continue;

                for (int x = sides[y][0]; x <= sides[y][1]; x++) {
                    if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
                        setPixel(x, y, rgb);
                    }
                }
            }
        }

        /**
         * Steps along the segment by dX / (|dX| + |dY|) and dY / (|dX| + |dY|), so no step moves
         * more than one pixel on either axis, and records each new integer point in sides.
         * Example, (0,0) to (4,2): the slopes are 0.667 and 0.333; i = 1 stays at (0,0) and i = 2
         * reaches (1,0).
         */
        private void triangleDrawLine(int x1, int y1, int x2, int y2, int[][] sides) {
            int dX = x2 - x1;
            int dY = y2 - y1;

            float slopeX = Math.abs(dX) + Math.abs(dY);

            if (x2 - x1 == 0) {
                slopeX = 0f;
            } else {
                // dX is an int but slopeX is a float, so this is floating-point division.
                slopeX = dX / slopeX;
            }

            float slopeY = Math.abs(dX) + Math.abs(dY);;
            if (y2 - y1 == 0) {
                slopeY = 0f;
            } else {
                slopeY = dY / slopeY;
            }

            int x = x1;
            int y = y1;

            int i = 0;


            while ((x != x2) || (y != y2)) {
                int xPrev = x, yPrev = y;

                // Advances the parameter until truncation lands on a new pixel; the start point
                // itself is not recorded here.
                while (xPrev == x && yPrev == y) {
                    i++;
                    x = x1 + (int) (i*slopeX);
                    y = y1 + (int) (i * slopeY);
                }

                // Record the leftmost and rightmost x for each scanline
                if (y <= 0 || y >= height - 1) continue;
                if (x < sides[y][0]) sides[y][0] = x;
                if (x > sides[y][1]) sides[y][1] = x;

            }
            return;
        }

        private boolean insideTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int x, int y, int area2) {
            // Sums doubled areas of triangles formed by the corners (x1, y1), (x2, y2), (x3, y3) and the test point (x, y)
            // and compares the sum with area2.

            int area = 0;

            area += Math.abs(x1*y2 + x2*y3 + x3*y1 - x1*y3 - x3*y2 - x2*y1);
            area += Math.abs(x1*y2 + x2*y + x*y1 - x1*y - x*y2 - x2*y1);
            area += Math.abs(x1*y3 + x3*y + x*y1 - x1*y - x*y3 - x3*y1);

            if (area == area2) {return true;}

            return false;
        }

        /**
         * Uses the same stepping as triangleDrawLine but blends each new pixel. A segment shorter
         * than 3 pixels on both axes plots only its start pixel.
         */
        private void drawLine(int x1, int y1, int x2, int y2, int rgb) {
            int dX = x2 - x1;
            int dY = y2 - y1;

            if (Math.abs(dX) < 3 && Math.abs(dY) < 3) {
                if (x1 > 0 && x1 < width - 1 && y1 > 0 && y1 < height - 1) {
                    setPixel(x1, y1, rgb);                // will apply alpha blend now.
                }
                return;
            }

            float slopeX = Math.abs(dX) + Math.abs(dY);

            if (x2 - x1 == 0) {
                slopeX = 0f;
            } else {
                slopeX = dX / slopeX;
            }

            float slopeY = Math.abs(dX) + Math.abs(dY);;
            if (y2 - y1 == 0) {
                slopeY = 0f;
            } else {
                slopeY = dY / slopeY;
            }

            int x = x1;
            int y = y1;

            int i = 0;


            while ((x != x2) || (y != y2)) {
                int xPrev = x, yPrev = y;

                while (xPrev == x && yPrev == y) {
                    i++;
                    x = x1 + (int) (i*slopeX);
                    y = y1 + (int) (i * slopeY);
                }

                if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
                    setPixel(x, y, rgb);                      // will apply alpha blend now.
                }
            }
            return;
        }

        /**
         * Blends rgb over the current pixel using the alpha in its top byte, each channel becoming
         * (new * a + old * (255 - a)) / 255. Green at alpha 200 over light gray 192 gives red (0 +
         * 192 * 55) / 255 = 41 and green (255 * 200 + 192 * 55) / 255 = 241. Callers must keep x
         * and y inside the image.
         */
        private void setPixel(int x, int y, int rgb) {

            int RGB = plotImage.getRGB(x,y);

            int red = (RGB >>16) & 0xFF;
            int green = (RGB >>8) & 0xFF ;
            int blue = RGB & 0xFF;


            int r1 = (rgb >>16) & 0xFF;
            int g1 = (rgb >>8) & 0xFF ;
            int b1 = rgb & 0xFF;
            int opaque = (rgb >> 24) & 0xFF;


            // Blend the new color over the existing pixel using its alpha
            r1  = (r1*opaque + red*(255 - opaque))/255;
            g1  = (g1*opaque + green*(255 - opaque))/255;
            b1 =  (b1*opaque + blue*(255 - opaque))/255;

            // The result carries no alpha byte, matching the TYPE_INT_RGB image.
            int newPixelValue = 0 | (r1<<16) |g1 <<8 | b1;

            plotImage.setRGB(x,y,newPixelValue);
        }

        private void blurPixel(int x, int y) {
            if (x < 2 || x > width - 2 || y < 2 || y > height - 2) {
                return;
            }

            for (int yn = y - 1; yn < y + 1; yn++) {
                for (int xn = x - 1; xn < x + 1; xn++) {
                    int red = 0, green = 0, blue = 0;

                    for (int xi = 0; xi < 3; xi++) {
                        for (int yi = 0; yi < 3; yi++) {

                            int RGB = plotImage.getRGB(xn - 1 + xi, yn - 1 + yi);

                            red += (RGB >>16) & 0xFF;

                            green += (RGB >>8) & 0xFF;

                            blue += RGB & 0xFF;
                        }
                    }

                    red /= 9;
                    green /= 9;
                    blue /= 9;


                    blue = 0 | (red <<16) | green << 8 | blue;

                    plotImage.setRGB(xn, yn, blue);
                }
            }
        }
    }






}
