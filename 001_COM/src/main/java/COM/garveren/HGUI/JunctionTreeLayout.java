/*
 * Computes the junction tree panel's preferred size and places its cliques as a side effect of
 * measuring them. Each pass zeroes per-level arrays, fills levelHeight from a height walk, then
 * runs the width walk for the current alignment, which in centre mode calls setBounds on every
 * clique. layoutContainer simply reruns that pass, so laying out and measuring share the same code
 * and state. JunctionTree.setScaleFactor pushes its zoom factor here to rescale the gaps between
 * levels and siblings.
 */
package COM.garveren.HGUI;

import COM.garveren.HGUI.zoom.ZoomableComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class JunctionTreeLayout implements java.awt.LayoutManager, ZoomableComponent {

    /**
     * Alignment codes held in align; align starts as CENTER and no method in this class reassigns
     * it.
     */
    public final static int LEFT = 0;
    public final static int CENTER = 1;
    public final static int RIGHT = 2;

    // The initial gaps are kept for use in rescaling operations
    private int initial_vgap = 40;
    private int initial_hgap = 30;
    private int vgap = 40;
    private int hgap = 30;
    private int align = CENTER;
    /**
     * Right edge of the rightmost clique placed so far on each level; the next clique on that
     * level starts hgap to its right.
     */
    private int[] levelWidth = null;
    /**
     * Tallest preferred clique height on each level, filled by getTreeHeight and read by the width
     * walks to place the next level.
     */
    private int[] levelHeight = null;
    private double scaleFactor = 1.0;
    /**
     * Depth the two level arrays were last sized for.
     */
    private int rootDepth = 0;


    public void addLayoutComponent(String name, Component comp) {
    }


    public void removeLayoutComponent(Component comp) {
    }


    /**
     * Scales the gaps with Math.rint, e.g. factor 1.5 gives vgap 60 and hgap 45.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        this.vgap = (int) Math.rint(this.initial_vgap * scaleFactor);
        this.hgap = (int) Math.rint(this.initial_hgap * scaleFactor);
    }


    public double getScaleFactor() {
        return this.scaleFactor;
    }


    public Dimension preferredLayoutSize(Container parent) {
        // Holds the AWT tree lock because the pass moves child components.
        synchronized (parent.getTreeLock()) {
            int height = 100;
            int width = 100;
            if (parent instanceof JunctionTree) {
                Clique root = ((JunctionTree) parent).getModel().getRoot();
                int depth = getDepth(root);
                // Reallocates only when the tree's depth changes; the loop below zeroes reused
                // arrays so values from the previous pass do not leak in.
                if (levelWidth == null || depth != rootDepth) {
                    levelWidth = new int[depth];
                    levelHeight = new int[depth];
                    rootDepth = depth;
                }

                for (int i = 0; i < levelWidth.length; i++) {
                    levelHeight[i] = levelWidth[i] = 0;
                }
                // Height must be computed first: the width walk uses levelHeight to set each
                // level's y.
                height = getTreeHeight(root, 0);
                width = getTreeWidth(root);
            }
            // The returned width is the widest right edge over all levels as left in levelWidth
            // after placement.
            int max = 0;
            for (int i = 0; i < levelWidth.length; i++) {
                if (levelWidth[i] > max) {
                    max = levelWidth[i];
                }
            }
            // Adds 8 pixels of height when the platform name contains "win".
            if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
                height += 8;
            }

            return new Dimension(max, height);
        }
    }


    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return new Dimension(100, 100);
        }
    }


    private int getTreeHeight(Clique root, int level) {
        int height = root.getPreferredSize().height;

        // Records the tallest clique per level. Below the root the result is own height + vgap +
        // tallest child subtree; 30 + 40 + 25 = 95. The root returns the sum of the level heights
        // and gaps, as placement uses.
        levelHeight[level] = Math.max(levelHeight[level], height);

        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return height;
        }

        int mx = 0;

        for (Clique c : root.getChildren()) {
            mx = Math.max(mx, getTreeHeight(c, level+1));
        }

        // Only the root call returns the total, e.g. level heights 30, 25, 20 with vgap 40 give
        // 30+40+25+40+20 = 155.
        if (level == 0) {
            mx = levelHeight[0];
            for (int i = 1; i < levelHeight.length; i++) {
                mx += vgap + levelHeight[i];
            }
            return mx;
        }

        return height + vgap + mx;
    }


    private int getTreeWidth(Clique clique) {
        // With align fixed at CENTER, the centre branch is the one that runs; RIGHT delegates to
        // the left-aligned walk.
        switch (align) {
            case LEFT: {
                return getLeftAlignedTreeWidth(clique, 0, 0, 0);
            }
            case CENTER: {
                return getCenterAlignedTreeWidth(clique, 0, 0, 0);
            }
            case RIGHT: {
                return getRightAlignedTreeWidth(clique, 0, 0, 0);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Measures only: it records levelWidth per level but never calls setBounds.
     */
    private int getLeftAlignedTreeWidth(Clique root, int x, int y, int level) {
        int x0 = (levelWidth[level] > 0) ? (levelWidth[level] + hgap) : 0;

        if (x < x0) {
            x = x0;
        }

        int w = x + root.getPreferredSize().width;
        levelWidth[level] = Math.max(levelWidth[level], w);

        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return w;
        }

        int y0 = y + (levelHeight[level] + vgap);
        int mx = w;

        for (Clique c : root.getChildren()) {
            mx = Math.max(mx, getLeftAlignedTreeWidth(c, x, y0, level+1));
            x = (int) c.getPreferredSize().getWidth() + hgap;
        }

        return mx;
    }


    private int getCenterAlignedTreeWidth(Clique clique, int x, int y, int level) {

        // Each clique's x comes from its level's levelWidth, so cliques on one level are packed
        // left to right in visit order, hgap apart.
        int x0 = (levelWidth[level] > 0) ? (levelWidth[level] + hgap) : 0;

        if (x < x0) {
            x = x0;
        }
        if (x0 == 0) {
            int o = 0;
        }

        int oo = x0;
        int w = oo + clique.getPreferredSize().width;

        // Leaf?
        if ((clique.getChildren() == null) || (clique.getChildren().size() == 0)) {
            // A leaf is placed at its level's next free x; on an empty level that is 0.
            levelWidth[level] = w;
            clique.setBounds(oo, y, clique.getPreferredSize().width, clique.getPreferredSize().height);
            return w;
        }

        int x0_ = oo;
        int y0_ = y;
        int y0 = y + (levelHeight[level] + vgap);
        int mx = w;

        // Handle children
        for (Clique c : clique.getChildren()) {
            // Children are placed before the parent, because getSubTreeCenter reads their x
            // positions.
            mx = Math.max(mx, getCenterAlignedTreeWidth(c, oo, y0, level+1));
            // Align the child
            int offset = (int) (oo + (mx - (oo + c.getPreferredSize().getWidth())) / 2.0) - oo;
            oo = (int) c.getPreferredSize().getWidth() + hgap + offset;
        }

        // Align the clique itself
        int m = getSubTreeCenter(clique);
        // Parent is centred over its children's span; e.g. children spanning 20..120 with parent
        // width 60 give 70 - 30 = 40.
        int w_ = m - clique.getPreferredSize().width / 2;

        // If centring would start left of the level's free x, the whole subtree shifts right; with
        // x0 100 and w_ 40, delta 60 moves the children and puts the parent at 100.
        if (w_ < x0) {
            // Push the whole tree to the right by delta, where delta is:
            int delta = x0 - w_;
            translate(clique, delta, level);
            // Position this node.
            clique.setBounds(x0, y0_, clique.getPreferredSize().width, clique.getPreferredSize().height);
            levelWidth[level] = x0 + clique.getPreferredSize().width;
        }
        else {
            clique.setBounds(w_, y0_, clique.getPreferredSize().width, clique.getPreferredSize().height);
            levelWidth[level] = w_ + clique.getPreferredSize().width;
        }
        return mx;
    }


    /**
     * For a leaf returns its own centre; otherwise the midpoint between the leftmost child's x and
     * the rightmost preferred right edge.
     */
    private int getSubTreeCenter(Clique root) {
        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return root.getX() + root.getPreferredSize().width / 2;
        }

        int mn = Integer.MAX_VALUE;
        int mx = 0;

        for (Clique c : root.getChildren()) {
            mn = Math.min(mn, c.getX());
            mx = Math.max(mx, c.getX() + c.getPreferredSize().width);
        }

        return (mn + mx) / 2;
    }


    /**
     * Moves the clique and its whole subtree by delta, keeping the already computed centring
     * between parent and children.
     */
    private void translate(Clique root, int delta, int level) {
        Rectangle r = root.getBounds();
        root.setLocation((int) (r.getX() + delta), (int) r.getY());

        // Each moved level's right edge becomes the shifted right edge.
        levelWidth[level] = (int) r.getX() + (int) r.getWidth() + delta;

        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return;
        }

        for (Clique c : root.getChildren()) {
            translate(c, delta, level+1);
        }
    }


    /**
     * Right alignment reuses the left-aligned measurement unchanged.
     */
    private int getRightAlignedTreeWidth(Clique root, int x, int y, int level) {
        return getLeftAlignedTreeWidth(root, x, y, level);
    }


    /**
     * Placement is a side effect of the size computation, so the returned size is discarded.
     */
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            preferredLayoutSize(parent);
        }
    }


    private int setLeftAlignedBounds(Clique root, int x, int y, int level) {
        int x0 = (levelWidth[level] > 0) ? (levelWidth[level] + hgap) : 0;

        if (x < x0) {
            x = x0;
        }

        levelWidth[level] = Math.max(levelWidth[level], x + root.getPreferredSize().width);
        Dimension d = root.getPreferredSize();
        root.setBounds(x, y, d.width, d.height);

        // Set the bounds of a parentlink
        CliqueLink cl = root.getLink();

        if (cl != null) {
            Rectangle rec = cl.parent.getBounds();
            int a = (int) (rec.getX() + rec.getWidth() / 2.0);
            cl.setBounds(a, (int) (rec.getY() + rec.getHeight()), 1 + x + d.width / 2 - a, vgap);
        }

        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return x + (int) d.getWidth();
        }

        int y0 = y + (levelHeight[level] + vgap);

        for (Clique c : root.getChildren()) {
            setLeftAlignedBounds(c, x, y0, level+1);
            x += c.getPreferredSize().width + hgap;
        }

        return x - hgap;
    }


    // Returns the number of levels in the subtree rooted at root.
    private int getDepth(Clique root) {
        // A leaf counts as one level, so root, child and grandchild give depth 3, the length of
        // the level arrays.
        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return 1;
        }

        int d = 0;

        for (Clique c : root.getChildren()) {
            d = Math.max(d, getDepth(c));
        }
        return d + 1;
    }


    private void getLevelWidths(Clique root, int x, int level) {
        int w = x + root.getPreferredSize().width;

        if ((root.getChildren() == null) || (root.getChildren().size() == 0)) {
            return;
        }

        for (Clique c : root.getChildren()) {
            getLevelWidths(c, x, level+1);
            x = (int)c.getPreferredSize().getWidth() + hgap;
        }
    }
}
