/*
 * Draws an ellipse as a smooth closed curve through a chosen number of evenly spaced points,
 * replacing Ellipse2D's own path. Its path iterator emits a MOVETO at the first point, one cubic
 * Bézier per point from the previous point to the current one, and then a CLOSE. Each curve's
 * control points come from the neighbouring points. Coordinates are recomputed on every call from
 * the current frame and segment count, and the optional transform is applied to the emitted
 * points.
 */
package COM.garveren.HGUI;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;

class BetterEllipse extends Ellipse2D.Double {
    /**
     * Number of points placed around the ellipse; every angle is divided by it.
     */
    private int segments;

    public BetterEllipse(int numberOfSegments, double x, double y, double w,
            double h) {
        super(x, y, w, h);
        this.segments = numberOfSegments;
    }

    public int getSegments() {
        return segments;
    }

    @Override
    public PathIterator getPathIterator(final AffineTransform at) {
        return new PathIterator() {

            private int i = 0;

            @Override
            public void next() {
                i++;
            }

            @Override
            public int getWindingRule() {
                return PathIterator.WIND_NON_ZERO;
            }

            @Override
            public boolean isDone() {
                // With n segments the iterator yields n + 2 entries: a MOVETO for i = 0, cubics
                // for i = 1 to n, and a CLOSE for i = n + 1.
                return i > getSegments() + 1;
            }

            @Override
            public int currentSegment(double[] coordinates) {
                final int nDegrees = getSegments();
                if (i > nDegrees) {
                    return SEG_CLOSE;
                }
                // Point i lies at angle 2πi/n, with sine on x and cosine on y, so i = 0 is at
                // (centerX, centerY + height/2) and i = n lands on that same point again, closing
                // the loop.
                final double runningX = getCenterX()
                        + Math.sin(2 * Math.PI * (i) / nDegrees) * getWidth()
                        / 2;
                final double runningY = getCenterY()
                        + Math.cos(2 * Math.PI * (i) / nDegrees) * getHeight()
                        / 2;
                if (i == 0) {
                    coordinates[0] = runningX;
                    coordinates[1] = runningY;
                    if (null != at) {
                        at.transform(coordinates, 0, coordinates, 0, 1);
                    }
                    return SEG_MOVETO;
                }
                // For i = 1 the previous index is -1, which gives the same point as n - 1 because
                // sine and cosine are periodic.
                final double previousX = getCenterX()
                        + Math.sin(2 * Math.PI * (i - 2) / nDegrees)
                        * getWidth() / 2;
                final double previousY = getCenterY()
                        + Math.cos(2 * Math.PI * (i - 2) / nDegrees)
                        * getHeight() / 2;
                final double point2X = getCenterX()
                        + Math.sin(2 * Math.PI * (i - 1) / nDegrees)
                        * getWidth() / 2;
                final double point2Y = getCenterY()
                        + Math.cos(2 * Math.PI * (i - 1) / nDegrees)
                        * getHeight() / 2;
                final double point3X = runningX;
                final double point3Y = runningY;
                final double nextX = getCenterX()
                        + Math.sin(2 * Math.PI * (i + 1) / nDegrees)
                        * getWidth() / 2;
                final double nextY = getCenterY()
                        + Math.cos(2 * Math.PI * (i + 1) / nDegrees)
                        * getHeight() / 2;

                // Control points follow the Catmull-Rom to Bézier rule: each end's tangent is the
                // chord between its two neighbours divided by 6. For the curve from point 1 to
                // point 2, the first control uses point 2 minus point 0 and the second uses point
                // 1 minus point 3.
                final double lastXControl = point2X
                        + (point3X - previousX) / 6;
                final double lastYControl = point2Y
                        + (point3Y - previousY) / 6;
                final double thisXControl = point3X + (point2X - nextX) / 6;
                final double thisYControl = point3Y + (point2Y - nextY) / 6;
                coordinates[0] = lastXControl;
                coordinates[1] = lastYControl;
                coordinates[2] = thisXControl;
                coordinates[3] = thisYControl;
                coordinates[4] = point3X;
                coordinates[5] = point3Y;
                // Three points, the two controls and the end point, are transformed in place.
                if (null != at) {
                    at.transform(coordinates, 0, coordinates, 0, 3);
                }
                return SEG_CUBICTO;
            }

            @Override
            public int currentSegment(float[] coordinates) {
                // Works in double precision with a six-entry buffer, the size a PathIterator
                // segment needs, then narrows each value to float.
                final double[] location = new double[6];
                final int type = currentSegment(location);
                for (int i = 0; i < coordinates.length; i++) {
                    coordinates[i] = (float) location[i];
                }
                return type;
            }
        };
    }

}
