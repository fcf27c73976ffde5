/*
 * Shows one network node's state in a small internal frame. The constructor finds the node in the
 * belief-bar panel's domain and installs one of three interior panels: bars per state for discrete
 * chance nodes, centred bars for discrete decision nodes, or mean and variance text with an
 * optional density graph for continuous chance nodes. Mouse listeners store the press point in
 * mouseX and mouseY, and each drag handler moves the frame by the pointer's offset from it. Double
 * clicks enter or retract findings, then propagate and refresh. Printing scales the monitor,
 * prints, then resets the scale to 1.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCGInfluenceDiagramsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HGUI.zoom.ZoomableButton;
import COM.garveren.HGUI.zoom.ZoomableCombobox;
import COM.garveren.HGUI.zoom.ZoomableScrollPane;
import COM.garveren.HGUI.zoom.ZoomableSlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * The inner panels and listeners read and write this frame's fields directly: node, apiNode,
 * panel, scaleFactor, mouseX and mouseY.
 */
public class BeliefMonitor extends JInternalFrame {

    /**
     * GUI-side node. The title bar draws from it, the close items call closeMonitor on it, and
     * componentMoved reports the frame location to it.
     */
    Node node;
    /**
     * Domain node the panels read their values from. The constructor sets it from the belief-bar
     * panel, and updateApiNode sets it again by name lookup each time the monitor is shown.
     */
    COM.garveren.HAPI.Node apiNode;
    /**
     * Interior panel chosen by the constructor. It stays null when the domain node is neither a
     * discrete chance nor a discrete decision node and the GUI node is not continuous.
     */
    BeliefMonitorPanel panel;

    /**
     * Indexes into preferences.barColors. The discrete paint methods use them to pick a fill
     * colour for each state bar.
     */
    static final int BELIEF_BAR = 0;
    static final int FINDING_BAR = 1;
    static final int INCONSISTENT_BAR = 2;
    static final int LIKELIHOOD_BAR = 3;
    static final int LOCKED_EVIDENCE_BAR = 4;
    static final int UTILITY_BAR = 5;

    /**
     * Margin subtracted from the monitor width when printing.
     */
    private static final int SAFETY_MARGIN = 10;

    /**
     * Base sizes in unscaled pixels, multiplied by scaleFactor wherever the frame size is derived.
     * At scale 1 one state row adds 12 pixels and the fixed part adds 16, so two states need
     * 2*12+16 = 40 pixels plus the title.
     */
    int initialMaxHeight = 16;
    int initialMaxWidth = 200;
    int sizePerState = 12;
    /**
     * Current print scale, changed only through setScaleFactorPrint. The panels copy it into their
     * margins when they are constructed, and ContinuousPanel's paint sets it back to 1.
     */
    double scaleFactor = 1d;
    /** The first panel currently open in the parent project */
    GarverenProjectFrame project;
    /**
     * Created only for discrete monitors. It stays null for continuous ones, which is why
     * setVisible and print test it before use.
     */
    ZoomableScrollPane scroller;
    /**
     * Content added by changeInterior, which only the continuous panel calls. changeInterior
     * removes the previous interior before adding a new one.
     */
    JPanel interior = null;
    /**
     * True only while printVisibleMonitor runs. print and the continuous panel's print read it to
     * print just the visible viewport instead of the whole panel.
     */
    private boolean printVisibleMonitor = false;


    /**
     * Panel-relative point of the last left-button press. A drag places the frame at its current
     * location plus (event point minus this point). For example, a frame at (100,50) pressed at
     * (20,5) and dragged to (30,8) moves to (110,53).
     */
    int mouseX;
    int mouseY;
    int actualHeight;
    int actualWidth;

    /* If there is a scrollbar then you should still be able to display the whole size */
    private Dimension maxSize;

    /* Used to specify the display mode of the monitor */
    public static final int NORMAL = 0;
    /**
     * The mode constants are stored in panel.displayMode by setDisplayMode and compared in the
     * paint code and popup menus. Each panel only draws the modes its paint method tests for.
     */
    public static final int ABS_DELTA = 1;
    public static final int PERCENTAGE_DELTA = 2;
    /**
     * In this mode a discrete bar shows the current value in its top two thirds and the value from
     * before the last propagation, darker, in its bottom third. A continuous graph also draws the
     * previous curve in grey.
     */
    public static final int MIXED_MODE = 3;
    /**
     * Only offered in the popup for interval nodes. Painting in this mode casts apiNode to
     * IntervalDCNode.
     */
    public static final int DENSITY_MODE = 4;

    /**
     * Creates a new <code>BeliefMonitor</code> instance.
     * 
     * @param node node for which the BeliefMonitor is created
     * @param project project that holds the node
     * @throws ExceptionGarveren 
     */
    public BeliefMonitor(Node node, GarverenProjectFrame project) throws ExceptionGarveren {

        // The JInternalFrame constructor arguments make the frame resizable and closable. The
        // title text comes from the GUI node's domain node.
        super(
            GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0),
            true, true);

        // node must be assigned before setUI below, because installing the UI calls
        // createNorthPane, which builds the title from this field.
        this.node = node;
        this.project = project;

        // The UI is installed before any size is computed, because calculateMinSize and
        // createDiscMonitor cast getUI() to BeliefMonitorUI to read the title height.
        setUI(new BeliefMonitorUI(this));
        BeliefMonitor.this.scaleFactor = BeliefMonitor.this.scaleFactor;


        final BeliefBarPanel beliefBarPanel = project.getBeliefBarPanel();
        beliefBarPanel.getDomain();

        /*
         * Keep the node informed about the location of its monitor
         */
        addComponentListener(new ComponentAdapter() {

            // Moving the frame stores its new location on the GUI node and repaints.
            public void componentMoved(ComponentEvent e) {
                BeliefMonitor.this.node.setMonitorLocation( e.getComponent().getLocation());
                repaint();
            }
        });

        // apiNode has to be resolved before either create method runs, because both build their
        // panel from this field rather than from a parameter.
        apiNode = beliefBarPanel.getDomainNodeFor(node.getAPINode());
        // The GUI node's class selects the continuous path. All other nodes go through
        // createDiscMonitor, which checks the domain node's class.
        if (node instanceof ContinuousChanceNode) {
            createContMonitor((ContinuousChanceNode)node,project);
        } else {
            createDiscMonitor(node, project);
        }
    }

    /**
     * Builds the scroll pane around a discrete panel and sizes the frame so that a chosen number
     * of states is visible. Nodes of any other domain type return before anything is added.
     */
    private void createDiscMonitor(@SuppressWarnings("hiding") Node node, GarverenProjectFrame project) throws ExceptionGarveren {

        // The runtime type of the domain node selects the panel. Both panel classes accept it
        // widened to DiscreteNode.
        if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
            panel = new BeliefMonitorDCPanel((COM.garveren.HAPI.DiscreteChanceNode)apiNode, project, node);
        else if (apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode)
            panel = new BeliefMonitorDDPanel((COM.garveren.HAPI.DiscreteDecisionNode)apiNode, project, node);
        else
            return;

        // The network's HR_Monitor_InitStates attribute sets how many state rows are visible at
        // first. A missing value makes parseInt throw, and that case and any non-numeric text both
        // leave nInit at 2.
        String initStates = project.getNetworkPanel().getHome().getAttribute("HR_Monitor_InitStates");
        int nInit = 2;
        try {
            nInit = Integer.parseInt(initStates);
        } catch (Exception exc) {
            nInit = 2;
        }

        // Each scroll-bar unit step moves the view by 5 pixels.
        scroller = new ZoomableScrollPane(panel);
        scroller.getVerticalScrollBar().setUnitIncrement(5);

        // The scroller, its viewport and the frame are all painted white so that the area below
        // the last bar matches the panel background.
        scroller.setBackground(Color.white);
        scroller.getViewport().setBackground(Color.white);
        setBackground(Color.white);

        getContentPane().add(scroller);

        /*
         * Setting an initial minimum size of a monitor, should be two
         * states high
         */
        setMinimumSize(calculateMinSize());

        /* Setting inital size of the frame */

        int defaultHeight = (int) Math.rint(scaleFactor * (nInit * sizePerState + initialMaxHeight)) + ((BeliefMonitorUI) getUI()).getTitleHeight();
        // Continuing the example above: at scale 1 with nInit 2 the target height is 2*12+16 = 40
        // plus the title height, 54 with the 14-pixel title. The width is the packed preferred
        // width before any scrollbar is added.
        int defaultWidth = getPreferredSize().width;
        // pack sets the frame to its full preferred size. When everything fits in the target
        // height the packed size is kept; otherwise the frame is cut to the target height and
        // widened by the scrollbar width.
        pack();
        if (getPreferredSize().height > defaultHeight) {
            // need room for a scrollbar
            defaultWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
            setSize(new Dimension(defaultWidth, defaultHeight));
        }
        setSelected(false);
    }

    /**
     * A continuous monitor has no scroll pane. initialize installs its content through
     * changeInterior, and pack then sizes the frame to that content.
     */
    private void createContMonitor(ContinuousChanceNode node, GarverenProjectFrame project) throws ExceptionGarveren {

        // The frame size follows only the continuous panel's preferred size, which grows by 60
        // pixels when the graph is open.
        setResizable(false);
        panel = new BeliefMonitorCCPanel((COM.garveren.HAPI.ContinuousChanceNode) apiNode, project, node);
        ((BeliefMonitorCCPanel) panel).initialize();

        setBackground(Color.white);

        // pack after setSize leaves the frame at the preferred size of the content that initialize
        // installed.
        setSize(getPreferredSize());
        setSelected(false);
        pack();

    }

    /**
     * Calculate the maxSize
     * @return
     */
    private Dimension calculateMaxSize() {
        // The preferred size plus the thickness of both scrollbars. A frame enlarged up to this
        // size can still show the whole panel when scrollbars are present. It reads scroller, so
        // it is only called after checking that scroller exists.
        Dimension d = getPreferredSize();
        d.width += scroller.getVerticalScrollBar().getPreferredSize().width;
        d.height += scroller.getHorizontalScrollBar().getPreferredSize().height;
        return d;
    }

    /**
     * Calculates the minimum size for the monitor;
     * @return dimension with high of 2 states and a fixed width
     */
    private Dimension calculateMinSize() {
        // Width is half of initialMaxWidth: 100 pixels at scale 1, 150 at 1.5. Height covers two
        // state rows, 2*12+16 = 40 at scale 1, rounded with Math.rint, plus the title height.
        int minWidth = (int) Math.rint(scaleFactor * (initialMaxWidth / 2d));
        int minHeight = (int) Math.rint(scaleFactor * ((2 * sizePerState) + initialMaxHeight)) + ((BeliefMonitorUI) getUI()).getTitleHeight();
        Dimension minSize = new Dimension(minWidth, minHeight);
        return minSize;
    }

    /**
     * Sets the maximum size of the monitor. If the monitor is attempted resized
     * to something bigger, it is limited to the maxsize.
     * @param maxsize
     */
    private void setMaxSize(Dimension maxsize) {
        Dimension temp = new Dimension(maxsize);
        // Stores the limit as the frame's maximum size. setVisible calls this with the value from
        // calculateMaxSize.
        setMaximumSize(maxsize);
    }

    /**
     * Setting the display mode for the monitor. Possible values are:
     * BeliefMonitor.NORMAL BeliefMonitor.ABS_DELTA BeliefMonitor.PERCENTAGE_DELTA
     * BeliefMonitor.MIXED_MODE BeliefMonitor.DENSITY_MODE
     * @param mode
     */
    public void setDisplayMode(int mode) {
        // Only the panel's displayMode field changes. The new mode takes effect at the panel's
        // next paint.
        panel.setDisplayMode(mode);

    }

    /**
     * Marks the monitor panel as no longer alive
     */
    public void setNotAlive() {
        // While the flag is false the panels paint nothing, report height 0 and a 0x0 preferred
        // size (42x42 for ContinuousPanel), and the DC drag handler ignores drags. updateApiNode
        // sets it back to true.
        panel.setIsAlive(false);
    }

    /**
     * Define that a monitor can not be selected
     * @param value
     */
    public void setSelected(boolean value) {
        // Selection is not meant to be handled in screenMode
    }

    /**
     * The order matters. The domain node is fetched again when showing, the panel is sized to its
     * preferred size, the frame is fitted around it, the maximum size is recomputed, and only then
     * is the frame shown.
     */
    public void setVisible(boolean value) {

        // Only showing refreshes the node. Hiding keeps the current domain node.
        if (value) updateApiNode();

        if (panel != null) {
            panel.repaint();
            // The panel takes its preferred size first, so the frame size computed next uses the
            // current number of states and the current font.
            panel.setSize(panel.getPreferredSize());
            this.revalidate();

            // Width follows the content, but height starts from the frame's current height, so a
            // height the user chose is kept unless it is larger than needed. When the content is
            // taller, a scrollbar width is added.
            int width = getPreferredSize().width;
            int height = getSize().height;

            // make room for the vertical scrollbar
            if (getPreferredSize().height > height) width += scroller.getVerticalScrollBar().getPreferredSize().width;

            // size to correct height
            if (getPreferredSize().height < height) {
                // A frame taller than its content shrinks to the content height, but not below the
                // two-state minimum. With the frame at 200, content at 80 and minimum at 54, the
                // height becomes 80; with content at 40 it becomes 54.
                height = getPreferredSize().height;
                Dimension minSize = calculateMinSize();
                if (getPreferredSize().height < minSize.height) {
                    height = minSize.height;
                }
            }

            setSize(new Dimension(width, height));
        }

        if (scroller != null) {
            // Recomputed on each show because the preferred size depends on the state count and
            // font at this moment.
            maxSize = calculateMaxSize();
            setMaxSize(maxSize);
        }

        // The two setSize calls end at the size read just before them, so the net size is
        // unchanged. The intermediate size change makes the frame lay out its content again after
        // it becomes visible.
        super.setVisible(value);
        Dimension dscr = getSize();
        setSize(dscr.width, dscr.height + 100);
        setSize(dscr.width, dscr.height);
    }

    /**
     * Looks up the api node again in the domain by name and hands it to the panel.
     */
    protected void updateApiNode() {
        try {
            // The node is found by the GUI node's name in the belief-bar panel's current domain
            // and handed to the panel, which rebinds its model. If an exception occurs it is
            // passed to the GUI error class; when that happens before setIsAlive, the alive flag
            // is left as it was.
            apiNode = project.getBeliefBarPanel().getDomain().getNodeByName(node.getName());
            panel.setNode(apiNode);
            panel.setIsAlive(true);
            repaint();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    }

    /**
     * Change the scrollPane to the given panel
     * @param interiorPanel
     */
    protected void changeInterior(JPanel interiorPanel) {
        // On the first call interior is null and nothing is removed. After that, each call
        // replaces the single interior. pack resizes the frame to the new content, which is how
        // showing and hiding the continuous graph grows and shrinks the monitor.
        if (interior != null) getContentPane().remove(interior);
        getContentPane().add(interiorPanel);
        interior = interiorPanel;
        revalidate();
        pack();
    }

    public void setScaleFactor(double scaleFactor) {

    }

    /**
     * Sets the scale factor used while printing and rescales the monitor accordingly.
     */
    public void setScaleFactorPrint(double scaleFactor) {

        // Ratio of the new scale to the old one, used to resize the frame proportionally. Going
        // from 1 to 2 doubles its size, and returning from 2 to 1 gives 0.5 and halves it.
        double scale = scaleFactor / this.scaleFactor;
        this.scaleFactor = scaleFactor;

        // The title scales only for discrete panels, so a continuous monitor keeps a 14-pixel
        // title.
        if (!(panel instanceof BeliefMonitorCCPanel)) ((BeliefMonitorUI) getUI()).setScaleFactor(scaleFactor);

        /*
         * We do not need scaling for the continuous monitor, because it is not
         * scaled due to zooming
         */
        if (panel.isContinuous()) return;
        // The panel recomputes its margins and font from its base values. The scroller and frame
        // size follow.
        panel.setScaleFactor(scaleFactor);

        if (scroller != null) scroller.setScaleFactor(scaleFactor);

        // Width and height are multiplied by the ratio and rounded. The minimum size is then
        // recomputed with the new scale, so it is not derived from the old minimum.
        setSize((int) Math.rint(getWidth() * scale), (int) Math.rint(getHeight() * scale));
        setMinimumSize(calculateMinSize());

    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public void paintComponent(Graphics g) {
        // The basic stroke is set before the superclass paints the frame, so the frame's lines are
        // drawn with it.
        if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);

        super.paintComponent(g);
        /* Calculates the new size - which will be the same scaled size */
        node.panel.setGraphicsSize(getBounds());
    }

    public void update(boolean propagated) {
        // Continuous panels mark their graph as stale when propagated is true and may redraw it
        // automatically. Discrete panels ignore the argument and repaint.
        panel.update(propagated);
    }

    public void updateGraph() {
        panel.updateGraph();
    }

    /**
     * Raises printVisibleMonitor, prints at the given scale, then clears the flag and returns to
     * scale 1. The state is restored only in the order shown, so print always sees the scaled
     * sizes.
     */
    public void printVisibleMonitor(Graphics g, double scaleFactor) {
        setScaleFactorPrint(scaleFactor);
        printVisibleMonitor = true;
        print(g);
        printVisibleMonitor = false;
        setScaleFactorPrint(1.00);
    }

    /**
     * Draws the white background, the interior, the title and the border into g, using the frame's
     * top-left corner as origin. With printVisibleMonitor set only the scrolled-in region is
     * printed; otherwise the panel's full computed height is printed, including rows scrolled out
     * of view.
     */
    public void print(Graphics g) {
        if (panel == null) return;

        int TitelHeight = ((BeliefMonitorUI) getUI()).getTitleHeight();
        int height = panel.getHeight();
        // The printed width is the frame width minus SAFETY_MARGIN. A 160-pixel frame prints 150
        // pixels wide.
        int width = getWidth() - SAFETY_MARGIN;
        if (width == 0) width = 150;

        // Scroll offset of the visible region. Only y is used below, to shift the panel so that
        // the first visible row appears directly under the title.
        int x = 0;
        int y = 0;

        if (printVisibleMonitor) {
            if (scroller != null) {
                // The viewport's position gives the scroll offset. For a continuous monitor the
                // interior's bounds are used instead.
                height = scroller.getViewport().getViewRect().height;
                x = scroller.getViewport().getViewPosition().x;
                y = scroller.getViewport().getViewPosition().y;

            } else if (interior != null) {
                height = interior.getBounds().height;
                x = interior.getBounds().x;
                y = interior.getBounds().y;
            }

            // Whichever branch ran above, the height used for the clip, fill and border here is
            // the frame height minus the title.
            height = getHeight() - TitelHeight;
            g.setClip(-1, 0, width + 3, height + TitelHeight);
        } else {
            // The full print clip covers the title, the panel's whole computed height and an extra
            // SAFETY_MARGIN below it.
            g.setClip(-1, -1, width + 4, TitelHeight + height + SAFETY_MARGIN);
        }
        g.setColor(Color.white);
        // White fill below the title line, so bars print on a clean background.
        g.fillRect(-1, TitelHeight, width + 2, TitelHeight + height + 4);

        /*
         * Plot the interior panel
         */
        if (printVisibleMonitor) {
            // Shifts the panel down by the title height plus 1, minus the scroll offset. With a
            // 14-pixel title scrolled by 24, the shift is -9, so panel row y=24 prints at y=15,
            // just under the title. The translation is undone right after, and a line closes the
            // visible area.
            g.translate(0, TitelHeight + 1 - y);
            panel.print(g);
            g.translate(0, -(TitelHeight + 1 - y));
            g.setColor(Color.black);
            g.drawLine(0, TitelHeight + height - 1, width, TitelHeight + height - 1);
        } else {
            // The full print places the panel 2 pixels below the title and first widens it to the
            // frame width, so labels are laid out across the whole printed width.
            g.translate(0, TitelHeight + 2);

            g.setColor(Color.black);
            panel.setSize(getWidth(), panel.getHeight());
            panel.print(g);
            g.translate(0, -(TitelHeight + 2));
            g.setClip(-1, -1, width + 4, TitelHeight + height + SAFETY_MARGIN);
        }

        /*
         * Plot the title bar
         */
        ((BeliefMonitorUI) getUI()).setTitleWidth(getWidth());
        ((BeliefMonitorUI) getUI()).printTitle(g);

        /*
         * Plot surrounding
         */
        g.setColor(Color.black);
        // The border is drawn last so it lies over the panel and title edges. The divider
        // separates the title from the content.
        g.drawRect(-1, 0, width + 2, TitelHeight + height + 4);
        g.drawLine(-1, TitelHeight, width, TitelHeight); // plot divider
    }

    /**
     * Gets the height of monitor when being printed - including possible scroll areas in the interior!
     * @return
     */
    public int getFullHeight() {

        // Height when printed in full, from the panels' computed height rather than the viewport.
        // A discrete chance node with 5 states at scale 1 gives 14 + 2 + 12*5 = 76.
        return ((BeliefMonitorUI) getUI()).getTitleHeight() + panel.getHeight();
    }

    // INTERNAL CLASSES FOLLOW BELOW HERE

    private abstract class BeliefMonitorPanel extends JPanel {
        /*
         * Initial margins definitions. Note that these are scaled with the
         * scalefactor to obtain the actual margins.
         */
        final static int initialBarWidth = 90;
        final static int initialBarHeight = 10;
        final static int initialMeanVarianceMargin = 17;
        final static int initialLeftMargin = 2;
        final static int initialTopMargin = 2;

        /*
         * Margins actually used by the class, scaled by the scale factor
         */
        int barWidth = (int) (initialBarWidth * scaleFactor);
        /**
         * These initial values use the monitor's scale at construction time and truncate.
         * setScaleFactor rounds instead, so at scale 1.25 barHeight starts at 12 here but becomes
         * 13 there.
         */
        int barHeight = (int) (initialBarHeight * scaleFactor);
        int leftMargin = (int) (initialLeftMargin * scaleFactor);
        int topMargin = (int) (initialTopMargin * scaleFactor);
        int meanVarianceMargin = (int) (initialMeanVarianceMargin * scaleFactor);

        /**
         * Each concrete panel declares its own, more specific node field that hides this one. Code
         * inside those classes uses the subclass field.
         */
        COM.garveren.HAPI.Node node;
        Node guiNode;

        /**
         * Row written by the mouse listeners from getRow. -1 means the pointer was above the rows
         * or in a gap between them.
         */
        int selectedState = -1;
        /**
         * Widest state label in pixels. getPreferredSize recomputes it and setScaleFactor clears
         * it.
         */
        int fullWidth = 0;
        int displayMode = NORMAL;
        /**
         * Base 12-point font. setScaleFactor always derives from this font rather than the current
         * one, so repeated rescaling does not compound.
         */
        Font orgFont = new PastingTextField().getFont().deriveFont(12f);

        public BeliefMonitorPanel() {
            super();
            // Any click on the panel raises the monitor above its siblings.
            addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    moveToFront();
                }

            });

        }

        /**
         * Maps a y position to a state row; x is ignored. Row i starts at topMargin + i*(barHeight
         * + topMargin), shifted down by meanVarianceMargin for interval and numbered nodes. With
         * barHeight 10 and topMargin 2, y=15 gives offset 13, and 13 % 12 = 1 ≤ 10, so row 1. y=25
         * gives offset 23, and 23 % 12 = 11 > 10, so -1 for a gap. Any y above the first row gives
         * -1.
         */
        int getRow(int x, int y) {
            int adjust = 0;
            if (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode) {
                adjust = meanVarianceMargin;
            }
            int offset = y - adjust - topMargin;

            if (offset < 0) return -1;
            if (offset % (barHeight + topMargin) > barHeight) return -1;
            return offset / (barHeight + topMargin);
        }

        /**
         * Component.getHeight is overridden so that every height query, including painting,
         * getPreferredSize and getFullHeight, gets the content height from the state count rather
         * than the laid-out bounds.
         */
        public abstract int getHeight();

        public int getBarHeight() {
            return this.barHeight;
        }

        /**
         * For an equal looking scaling we want to have equal scale factors for
         * the bars and the title
         * @param scaleFactor
         */
        public void setScaleFactor(double scaleFactor) {
            // Rounds each base size by the scale. At 1.5: barWidth 135, barHeight 15, leftMargin
            // 3, topMargin 3, meanVarianceMargin 26 (25.5 rounds up), and an 18-point font.
            // fullWidth is cleared so the label width is measured again with the new font.
            barWidth = (int) Math.round(initialBarWidth * scaleFactor);
            barHeight = (int) Math.round(initialBarHeight * scaleFactor);
            leftMargin = (int) Math.round(initialLeftMargin * scaleFactor);
            topMargin = (int) Math.round(initialTopMargin * scaleFactor);
            meanVarianceMargin = (int) Math.round(initialMeanVarianceMargin * scaleFactor);
            fullWidth = 0;
            setFont(orgFont.deriveFont((float) (12d * scaleFactor)));

        }

        public abstract void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren;

        /**
         * Only BeliefMonitorCCPanel returns true. setScaleFactorPrint returns early for it.
         */
        public boolean isContinuous() {
            return false;
        }

        protected void update(boolean propagated) {
            repaint();
        }

        public void updateGraph() {
        }

        /**
         * Empty by default. Each concrete panel overrides it to paint directly onto the print
         * graphics.
         */
        public void print(Graphics g) {

        }

        public void setDisplayMode(int mode) {
            this.displayMode = mode;
        }

        /**
         * Read at the top of the paint, size and drag methods. Set by setNotAlive and
         * updateApiNode.
         */
        boolean isAlive = true;

        public void setIsAlive(boolean isAlive) {
            this.isAlive = isAlive;
        }

        public void paint(Graphics g) {
            super.paint(g);
        }

        /**
         * Draws a separator at meanVarianceMargin and, above it, the text "μ=mean, σ2=variance".
         * Both values are computed from the domain node that the belief bars map the GUI node to,
         * and printed at the preferences precision. The caller must have undone the translation
         * used for the bars, so that y=0 is the panel top.
         */
        public void paintMeanVariance(Graphics g) throws ExceptionGarveren {
            int panelWidth = this.getWidth();
            int panelHeight = this.getHeight() - meanVarianceMargin;

            g.setColor(Color.black);
            /* Draw mean and variance */
            g.drawLine(0, meanVarianceMargin, panelWidth, meanVarianceMargin);
            NetworkPanel panel = project.getNetworkPanel();
            int precision = panel.guiFrame.preferences.precision;
            // Mean and variance come from the GUI utility methods applied to the belief-bar
            // domain's copy of this node. That node is cast to DiscreteChanceNode, which holds for
            // the interval and numbered nodes this is called for.
            String meanString = GarverenGUIUtils.printDouble(GarverenGUIUtils.average(
                (COM.garveren.HAPI.DiscreteChanceNode) panel.projectFrame.beliefBars.getDomainNodeFor(guiNode.getAPINode()), panel, false, null).doubleValue(), precision);
            String varianceString = GarverenGUIUtils.printDouble(GarverenGUIUtils.variance(
                (COM.garveren.HAPI.DiscreteChanceNode) panel.projectFrame.beliefBars.getDomainNodeFor(guiNode.getAPINode()), panel).doubleValue(), precision);

            String meanVariance = "\u03BC" + "=" + meanString + ", " + "\u03C32" + "=" + varianceString;

            Rectangle2D.Float meanVarianceGran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(meanVariance, g);
            // Centred horizontally. A 150-pixel panel and an 80-pixel text give x = 75 - 40 = 35.
            // The baseline is the text bound's height, so the text fits inside the top band.
            g.drawString(meanVariance, (int) ((panelWidth / 2) - (meanVarianceGran.getWidth() / 2)), (int) (0 + (meanVarianceGran.getHeight())));
        }
    }

    /**
     * Bars for each state of a discrete chance node, in normal, delta, mixed or density mode.
     * Interval and numbered nodes also get a mean and variance line above the bars.
     */
    private class BeliefMonitorDCPanel extends BeliefMonitorPanel {
        COM.garveren.HAPI.DiscreteNode node;
        GarverenProjectFrame project;
        /**
         * Gives per-state values, findings, deltas, previous values and the bar count. Paint and
         * size code read it.
         */
        DiscreteChanceNodeMonitorModel model;

        public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteChanceNode node, GarverenProjectFrame project, Node guiNode) {
            this((COM.garveren.HAPI.DiscreteNode) node, project, guiNode);
        }

        /**
         * If building the model throws, the exception is passed to the GUI error class and
         * construction continues.
         */
        public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteNode node, GarverenProjectFrame project, Node guiNode) {
            super();
            this.node = node;
            try {
                model = new DiscreteChanceNodeMonitorModel(node);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
            this.project = project;
            this.guiNode = guiNode;
            addMouseListener(new MonitorDCListener());
            addMouseMotionListener(new MouseMotionAdapter() {
                /**
                 * Target location of the monitor while it is moved.
                 */
                int x;
                int y;

                // Dragging makes the monitor's node the selected node in the belief-bar panel,
                // then moves the frame unless the right button is down. Because the frame follows
                // the pointer, the pointer stays over the point where it was pressed.
                public void mouseDragged(MouseEvent e) {

                    if (!isAlive) return;

                    // Select the node connected to the monitor
                    if (BeliefMonitorDCPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDCPanel.this.node)
                        BeliefMonitorDCPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDCPanel.this.node);

                    if (SwingUtilities.isRightMouseButton(e)) {
                        return;
                    }

                    x = (int) (BeliefMonitor.this.getLocation().getX() + (e.getX() - mouseX));
                    y = (int) (BeliefMonitor.this.getLocation().getY() + (e.getY() - mouseY));

                    BeliefMonitor.this.setLocation(x, y);
                }

                // Hovering also selects the node. The target x and y are stored in this adapter's
                // fields, but the frame is not moved.
                public void mouseMoved(MouseEvent e) {
                    if (!isAlive) return;

                    // Select the node connected to the monitor
                    if (BeliefMonitorDCPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDCPanel.this.node)
                        BeliefMonitorDCPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDCPanel.this.node);

                    if (SwingUtilities.isRightMouseButton(e)) {
                        return;
                    }

                    x = (int) (BeliefMonitor.this.getLocation().getX() + (e.getX() - mouseX));
                    y = (int) (BeliefMonitor.this.getLocation().getY() + (e.getY() - mouseY));
                }

            });

            // Register that the Monitor should get Tool Tips:
            ToolTipManager.sharedInstance().registerComponent(this);

        }

        /**
         * Right edge in pixels of each density column. Filled while painting in density mode and
         * read by getToolTipText. Null until the first density paint.
         */
        double[] cutPoints = null;

        /**
         * Outside density mode the tooltip is an empty string. Otherwise the pointer's x is
         * matched to a density column, and the column's interval, bounded by state values i and
         * i+1, is returned. With cut points 30, 70 and 150, x=50 falls in column 1. An x exactly
         * on a cut point matches no column and gives an empty string.
         */
        public String getToolTipText(MouseEvent e) {

            if (displayMode != DENSITY_MODE) return "";

            IntervalDCNode apiNode = (IntervalDCNode) BeliefMonitor.this.apiNode;

            try {
                int nStates = apiNode.getNumberOfStates();
                if (e.getX() < cutPoints[0])
                    return GarverenGUIUtils.printInterval(apiNode.getStateValue(0), apiNode.getStateValue(1));

                for (int i = 1; i < nStates; i++) {
                    if ((cutPoints[i - 1] < e.getX()) && (e.getX() < cutPoints[i]))
                        return GarverenGUIUtils.printInterval(apiNode.getStateValue(i), apiNode.getStateValue(i + 1));

                }

            } catch (ExceptionGarveren exception) {
                return "";
            }

            return "";
        }

        /**
         * The cast requires a discrete node. The model is rebound so the next paint reads from the
         * new node.
         */
        public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
            this.node = (COM.garveren.HAPI.DiscreteNode) node;
            model.setNode(this.node);
        }

        /**
         * Printing paints straight into the print graphics, bypassing Swing's paint chain.
         */
        public void print(Graphics g) {
            paintComponent(g);
        }

        public void paint(Graphics g) {
            super.paint(g);
        }

        /**
         * Paints either the density columns or one bar per state, then, for interval and numbered
         * nodes, the mean and variance line at the top. Any exception stops painting and is passed
         * to the GUI error class.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (!isAlive) {
                return;
            }

            if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);

            double max = 0;
            int width = getWidth();
            int height = getHeight();
            // A panel that has not been laid out, such as during printing, is clipped to 150 -
            // SAFETY_MARGIN = 140 pixels wide.
            if (width == 0) {
                width = 150;
                g.setClip(0, 0, width - SAFETY_MARGIN, height);
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight()); // draw without frame

            // Moves everything below the mean and variance band. The translation is undone before
            // that band is painted.
            if (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode) g.translate(0, meanVarianceMargin);
            try {
            	System.err.println("what is the problem with rounding errors - seems too high");
                /* Handle the case where we want to paint the density function */
                if (this.displayMode == DENSITY_MODE) {

                    // Relies on density mode being offered only for interval nodes.
                    IntervalDCNode apiNode = (IntervalDCNode) BeliefMonitor.this.apiNode;

                    double[] beliefs = GarverenGUIUtils.getBeliefs(apiNode);
                    // The loops below read intervals[i+1] for each belief, so the boundaries array
                    // has one more entry than there are states.
                    double[] intervals = GarverenGUIUtils.getIntervals(apiNode);

                    /* Contains the right cut point of each interval */
                    cutPoints = new double[apiNode.getNumberOfStates()];

                    System.err.println(this.getWidth());

                    // Just to be sure again to clean off
                    g.setColor(Color.white);
                    g.fillRect(0, 0, getWidth(), getHeight());

                    /*
                     * The total width used for plotting the interval (as the width of the window)
                     */
                    int intervalWidth = this.getWidth();
                    // The translation already moved drawing below the mean and variance band, so
                    // that band's height is taken off here.
                    int intervalHeight = this.getHeight() - meanVarianceMargin;

                    int kX = 0; // left edge of the current interval
                    int kY = 0;
                    int kScale = 0; // used for scaling of the interval to fill the window

                    double maxWidth = 0; // width of the biggest finite interval
                    int infinity = 0;

                    /* Find the width of the biggest interval */
                    for (int i = 0; i < beliefs.length; i++) {

                        double adjust;

                        // Intervals with an infinite end are left out, so maxWidth is the widest
                        // finite interval. Boundaries -inf, 0, 2, 5, +inf give finite widths 2 and
                        // 3, so maxWidth is 3.
                        adjust = intervals[i + 1] - intervals[i];

                        // Infinite intervals at the limits are not taken into account
                        if ((intervals[i] == -Domain.INFINITY() || intervals[i + 1] == -Domain.INFINITY())
                            || (intervals[i] == Domain.INFINITY() || intervals[i + 1] == Domain.INFINITY())) {
                            infinity = 1;
                        } else {
                            maxWidth = Math.max(adjust, maxWidth);
                        }

                    }

                    /* Find the height of the highest adjusted bar */
                    double maxP = 0;

                    /* The total adjusted length of the interval (as the sum of the adjusted length of each subintervals) */
                    double totalSum = 0;
                    for (int i = 0; i < beliefs.length; i++) {

                        double adjust;

                        adjust = intervals[i + 1] - intervals[i];

                        // Use the adjusted size for the error interval at the limits of the interval
                        if (Math.abs(intervals[i]) == Domain.INFINITY() || Math.abs(intervals[i + 1]) == Domain.INFINITY()) {
                            // Each interval with an infinite end is drawn 2*maxWidth wide. In the
                            // example the total is 6 + 2 + 3 + 6 = 17.
                            adjust = 2 * maxWidth;
                        }

                        totalSum += adjust;

                    }

                    for (int i = 0; i < beliefs.length; i++) {

                        double adjust;

                        adjust = intervals[i + 1] - intervals[i];
                        // Use the adjusted size for the error interval at the limits of the interval
                        if (Math.abs(intervals[i]) == Domain.INFINITY() || Math.abs(intervals[i + 1]) == Domain.INFINITY()) {
                            adjust = 2 * maxWidth;
                        }

                        // A column's height is its belief divided by its share of the width, i.e.
                        // a density. With belief 0.2 over 3/17 of the width and 100 pixels of
                        // height this is 100*0.2/(3/17) ≈ 113.3. maxP keeps the tallest such
                        // value.
                        maxP = Math.max(maxP, intervalHeight * (beliefs[i] / (adjust / totalSum)));
                    }

                    for (int i = 0; i < beliefs.length; i++) {

                        double adjust;

                        adjust = intervals[i + 1] - intervals[i];

                        // Use the adjusted size for the error interval at the limits of the interval
                        if (Math.abs(intervals[i]) == Domain.INFINITY() || Math.abs(intervals[i + 1]) == Domain.INFINITY()) {
                            adjust = 2 * maxWidth;
                        }

                        // The width is the interval's share of the panel. A column that rounds to
                        // zero pixels but has a nonzero density is widened to one pixel so it
                        // stays visible.
                        int kWidth = (int) (intervalWidth * (adjust / totalSum));
                        kY = (int) (intervalHeight * (beliefs[i] / (adjust / totalSum)));
                        if (kWidth == 0 && kY > 0) {
                            kWidth = 1;
                        }

                        /* Always use all of the height avialable */
                        kScale = (int) ((kY / maxP) * intervalHeight);

                        // kScale rescales every column so the tallest one fills intervalHeight. kY
                        // 113 with maxP 113.3 gives about 99 pixels. curHeight is the column's top
                        // edge.
                        int curHeight = intervalHeight - kScale;

                        g.setColor(Color.gray);
                        g.fillRect(kX, curHeight, kWidth, kScale);

                        /*
                         * Paint the border lines of each prop. density displayed.
                         */
                        g.setColor(Color.darkGray);
                        g.drawRect(kX, curHeight, kWidth, kScale);

                        /* Change to next interval */
                        kX += kWidth;
                        // The running left edge after this column becomes its right cut point for
                        // the tooltip lookup.
                        cutPoints[i] = kX;
                    }

                    /* Paint small ticks at the borders of the intervals */
                    g.setColor(Color.blue);
                    int oldWidth = 0;
                    int tickHeight = 5;

                    for (int i = 0; i < beliefs.length; i++) {

                        double adjust = intervals[i + 1] - intervals[i];

                        // Use the adjusted size for the error interval at the limits of the interval
                        if (Math.abs(intervals[i]) == Domain.INFINITY() || Math.abs(intervals[i + 1]) == Domain.INFINITY()) {
                            adjust = 2 * maxWidth;
                        }

                        // Widths are computed with the same rules as the columns, so each blue
                        // tick falls on a column boundary.
                        int newWidth = (int) (intervalWidth * (adjust / totalSum));
                        if (newWidth == 0 && (int) (intervalHeight * (beliefs[i] / (adjust / totalSum))) > 0) newWidth = 1;

                        // A 5-pixel tick at the left edge of each column. The line after the loop
                        // adds the closing tick at the right edge.
                        g.drawLine(oldWidth, intervalHeight - tickHeight, oldWidth, intervalHeight);

                        oldWidth += newWidth;
                    }

                    // Close in with a line
                    g.drawLine(oldWidth, intervalHeight - tickHeight, oldWidth, intervalHeight);
                } else {
                    // Starts at 1, so percentage deltas within ±1 keep their own scale and only
                    // larger ones shrink all bars. With a largest delta of 2.5, a delta of 2.5
                    // fills half of barWidth.
                    double max_abs_delta = 1;

                    if (displayMode == PERCENTAGE_DELTA) {
                        for (int i = 0; i < model.getBarCount(); i++) {
                            max_abs_delta = Math.max(max_abs_delta, Math.abs(model.getPercentageDelta(i)));
                        }
                    }

                    // Read once, so every row in this paint uses the same propagation state.
                    boolean propagated = node.getHomeDomain().evidenceIsPropagated();

                    for (int i = 0, nStates = node.getNumberOfStates(); i < nStates; i++) {
                        double value;

                        // A row with evidence shows the finding, or the model's value when the
                        // domain is in fast-retraction mode, nothing awaits propagation and
                        // evidence is not locked. Likelihood evidence, or no selected state,
                        // switches to the likelihood colour and to the model value under the same
                        // conditions. Locked evidence overrides the colour.
                        if (node.evidenceIsEntered()) {
                            if (node.getHomeDomain().evidenceModeIs(Domain.H_EVIDENCE_MODE_FAST_RETRACTION) && !node.evidenceToPropagate()
                                && !project.evidenceIsLocked)
                                value = model.getValueAt(i);
                            else value = model.getFindingAt(i);
                            g.setColor(project.guiFrame.preferences.barColors.get(FINDING_BAR));
                            if (node.likelihoodIsEntered() || node.getSelectedState() < 0) {
                                g.setColor(project.guiFrame.preferences.barColors.get(LIKELIHOOD_BAR));
                                if (!node.evidenceToPropagate() && !project.evidenceIsLocked) value = model.getValueAt(i);
                            }

                            if (project.evidenceIsLocked) g.setColor(project.guiFrame.preferences.barColors.get(LOCKED_EVIDENCE_BAR));
                        } else {
                            // Without evidence the inconsistent colour is used while the tree is
                            // flagged or the domain still has evidence or tables to propagate. The
                            // display mode then picks the delta, percentage or plain value; mixed
                            // and normal both use the plain value.
                            if (project.getBeliefBarPanel().tree.paintInconcistent || project.getBeliefBarPanel().getDomain().evidenceToPropagate()
                                || project.getBeliefBarPanel().getDomain().tablesToPropagate())
                                g.setColor(project.guiFrame.preferences.barColors.get(INCONSISTENT_BAR));
                            else g.setColor(project.guiFrame.preferences.barColors.get(BELIEF_BAR));

                            switch (displayMode) {
                                case ABS_DELTA:
                                    value = model.getDeltaValueAt(i);
                                    break;
                                case PERCENTAGE_DELTA:
                                    value = model.getPercentageDelta(i);
                                    break;
                                default:
                                    value = model.getValueAt(i);
                            }
                        }

                        double x = value;

                        // After propagation, both delta modes draw from the middle of the bar
                        // area. Negative values grow to the left and positive values to the right,
                        // scaled by max_abs_delta.
                        if (propagated && (displayMode == ABS_DELTA || displayMode == PERCENTAGE_DELTA))

                        {
                            if (value < 0) {

                                // With leftMargin 2, barWidth 90, x = -0.5 and max 1, the bar
                                // starts at 2 + 45 - 22 = 25 and is 22 wide, ending at the middle.
                                g.fillRect(leftMargin + barWidth / 2 + (int) (x / max_abs_delta * barWidth / 2), topMargin + (topMargin + barHeight) * i,
                                    -(int) (x / max_abs_delta * barWidth / 2), barHeight);

                            } else {
                                // Positive bars start one pixel right of the middle. In the same
                                // example x = 0.5 gives a bar from 48, 22 pixels wide.
                                g.fillRect(leftMargin + barWidth / 2 + 1, topMargin + (topMargin + barHeight) * i, (int) (x / max_abs_delta * barWidth / 2),
                                    barHeight);
                            }
                            g.setColor(Color.black);
                        }

                        else if (displayMode == NORMAL || !propagated) {
                            // Plain bar from the left margin, value times barWidth. Used in normal
                            // mode and in any mode before propagation. A value of 0.25 fills 22 of
                            // 90 pixels.
                            g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i, (int) (x * barWidth), barHeight);
                        }

                        else {
                            // The current value fills the top two thirds and the earlier value, in
                            // a darker colour, fills the bottom third. With barHeight 10 these are
                            // 6 and 3 pixels.
                            if (displayMode == MIXED_MODE) {
                                g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i, (int) (x * barWidth), barHeight * 2 / 3);
                                g.setColor(g.getColor().darker());

                                double x_old = model.getOldValueAt(i);

                                g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i + barHeight * 2 / 3, (int) (x_old * barWidth), barHeight / 3);
                            }
                        }
                        g.setFont(this.getFont());
                        g.setColor(Color.black);

                        // Values are shown as percentages, value times 100, at the preferences
                        // precision. A percentage delta is formatted again with precision capped
                        // at 4 and gets a "%" sign.
                        String value_string = BeliefBarNodePainter.convertValue(value * 100, project.guiFrame.preferences.precision + 2,
                            project.guiFrame.preferences.precision);

                        /* Add %-sign */
                        if (propagated && displayMode == PERCENTAGE_DELTA) {
                            int str_precision = Math.min(4, project.guiFrame.preferences.precision);
                            value_string = BeliefBarNodePainter.convertValue(value * 100, str_precision + 2, str_precision);
                            value_string += "%";
                        }

                        Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(value_string, g);

                        // The label starts 5 pixels right of the bar area. The value is
                        // right-aligned 2 pixels inside the bar's right edge. Both share the row's
                        // baseline (topMargin + barHeight)*(i + 1).
                        g.drawString(GarverenGUIUtils.getNodeStateLabel(node, i), barWidth + leftMargin + 5, (topMargin + barHeight) * (i + 1));
                        g.setColor(Color.black);
                        g.drawString(value_string, (barWidth + leftMargin - (int) gran.getWidth() - 2), (topMargin + barHeight) * (i + 1));
                    }

                }
                // The translation is undone first, so the mean and variance band is drawn at the
                // panel top.
                if (BeliefMonitor.this.apiNode instanceof NumberedDCNode || BeliefMonitor.this.apiNode instanceof IntervalDCNode) {
                    g.translate(0, -meanVarianceMargin);
                    paintMeanVariance(g);
                }
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        /**
         * Rows plus margins: topMargin + (topMargin + barHeight) per bar, plus meanVarianceMargin
         * for interval and numbered nodes. Three states at scale 1 give 2 + 12*3 = 38, or 55 with
         * the band. A dead panel reports 0.
         */
        public int getHeight() {
            int returnValue = 0;
            if (!isAlive) {
                return returnValue;
            }

            try {
                returnValue = topMargin + (topMargin + barHeight) * model.getBarCount();

                /* Make room for the mean and variance field if any */
                if (BeliefMonitor.this.apiNode instanceof IntervalDCNode || BeliefMonitor.this.apiNode instanceof NumberedDCNode) {
                    returnValue += meanVarianceMargin;
                }
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            return returnValue;
        }

        /**
         * Width is the widest state label plus leftMargin, 5*scale and barWidth. A 40-pixel label
         * at scale 1 gives 40 + 2 + 5 + 90 = 137. fullWidth is cleared first, so the labels are
         * measured again on every call.
         */
        public Dimension getPreferredSize() {
            Dimension dims = new Dimension(0, 0);
            if (!isAlive) {
                return dims;
            }

            Rectangle gran = null;
            FontMetrics fm = null;
            try {
                fullWidth = 0;
                if (fullWidth == 0) {
                    fm = this.getFontMetrics(this.getFont());
                    for (int i = 0; i < model.getBarCount(); i++) {
                        gran = new Rectangle(SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.getNodeStateLabel(node, i)), fm.getHeight());
                        if (gran.getWidth() > fullWidth) {
                            fullWidth = (int) gran.getWidth();
                        }
                    }
                }

                dims.setSize(fullWidth + leftMargin + Math.round(5d * scaleFactor) + barWidth, getHeight());
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            return dims;
        }

    }

    /**
     * Bars for each state of a discrete decision node, drawn from the middle of the bar area and
     * scaled by the largest absolute value.
     */
    private class BeliefMonitorDDPanel extends BeliefMonitorPanel {
        COM.garveren.HAPI.DiscreteNode node;
        GarverenProjectFrame project;
        DiscreteDecisionNodeMonitorModel model;

        public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteDecisionNode node, GarverenProjectFrame project, Node guiNode) {
            this((COM.garveren.HAPI.DiscreteNode) node, project, guiNode);
        }

        /**
         * Same setup as the chance panel, but with a decision-node model and no tooltip
         * registration.
         */
        public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteNode node, GarverenProjectFrame project, Node guiNode) {
            super();

            this.node = node;
            this.project = project;
            this.guiNode = guiNode;
            try {
                model = new DiscreteDecisionNodeMonitorModel(this.node);
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
            addMouseListener(new MonitorDDListener());
            addMouseMotionListener(new MouseMotionAdapter() {
                /**
                 * Target location of the monitor while it is moved.
                 */
                int x;
                int y;

                // Moves the frame like the chance panel's drag handler, without checking the alive
                // flag.
                public void mouseDragged(MouseEvent e) {

                    // Select the node connected to the monitor
                    if (BeliefMonitorDDPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDDPanel.this.node)
                        BeliefMonitorDDPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDDPanel.this.node);

                    if (SwingUtilities.isRightMouseButton(e)) {
                        return;
                    }

                    x = (int) (BeliefMonitor.this.getLocation().getX() + (e.getX() - mouseX));
                    y = (int) (BeliefMonitor.this.getLocation().getY() + (e.getY() - mouseY));

                    BeliefMonitor.this.setLocation(x, y);
                }

            });

        }

        public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
            this.node = (COM.garveren.HAPI.DiscreteNode) node;
            model.setNode(this.node);

        }

        public void print(Graphics g) {
            paintComponent(g);
        }

        public void paint(Graphics g) {
            super.paint(g);
        }

        /**
         * Two passes over the states. The first finds the largest absolute value (deltas in
         * absolute-delta mode after propagation); the second draws each bar relative to it. With
         * values 0.2 and -0.5 and barWidth 90, the bars are 0.2/0.5*45 = 18 pixels right and 45
         * pixels left of the middle.
         */
        public void paintComponent(Graphics g) {

            if (!isAlive) {
                return;
            }

            // Starting at negative infinity lets the first absolute value become the maximum. If
            // every value is 0, max is 0, and the bar code tests for that before dividing.
            double max = Double.NEGATIVE_INFINITY;
            String star = "";
            if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
            int width = getWidth();
            int height = getHeight();
            if (width == 0) {
                width = 150;
                g.setClip(0, 0, width - SAFETY_MARGIN, height);
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());

            try {
                double value;
                boolean propagatedDelta = false;
                if (displayMode == ABS_DELTA && node.getHomeDomain().evidenceIsPropagated()) propagatedDelta = true;
                for (int i = 0, nStates = node.getNumberOfStates(); i < nStates; i++) {
                    if (propagatedDelta) {
                        value = model.getDeltaValueAt(i);
                    } else value = model.getValueAt(i);
                    max = Math.max(max, Math.abs(value));
                }

                for (int i = 0, nStates = node.getNumberOfStates(); i < nStates; i++) {
                    String valueString;
                    if (propagatedDelta) {
                        value = model.getDeltaValueAt(i);
                    } else value = model.getValueAt(i);
                    // With evidence entered, only states with a positive finding get a bar,
                    // coloured as locked or found, and a "*" before their label. The other states
                    // show "0.00" without a bar.
                    if (node.evidenceIsEntered()) {

                        if (node.getEnteredFinding(i) > 0) {
                            if (project.evidenceIsLocked) g.setColor(project.guiFrame.preferences.barColors.get(LOCKED_EVIDENCE_BAR));

                            else g.setColor(project.guiFrame.preferences.barColors.get(FINDING_BAR));

                            valueString = BeliefBarNodePainter.convertValue(value, project.guiFrame.preferences.precision + 2,
                                project.guiFrame.preferences.precision);

                            int bar_width;
                            if (max == 0) bar_width = 0;
                            else bar_width = (int) (value / max * (barWidth / 2));
                            if (bar_width >= 0)
                                g.fillRect(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, bar_width, barHeight);
                            else g.fillRect(leftMargin + barWidth / 2 + bar_width, topMargin + (topMargin + barHeight) * i, -bar_width, barHeight);
                            star = "*";
                        } else {
                            valueString = "0.00";
                            star = "";
                        }
                    } else {

                        // Without evidence, every state gets a bar and its formatted value.
                        valueString = BeliefBarNodePainter.convertValue(value, project.guiFrame.preferences.precision + 2,
                            project.guiFrame.preferences.precision);

                        /*
                         * Failures while choosing the color fall back to black
                         */
                        try {
                            if (!node.evidenceIsEntered() && (project.getBeliefBarPanel().tree.paintInconcistent || project.getBeliefBarPanel().getDomain().evidenceToPropagate()
                                || project.getBeliefBarPanel().getDomain().tablesToPropagate()))
                                g.setColor(project.guiFrame.preferences.barColors.get(INCONSISTENT_BAR));
                            else g.setColor(project.guiFrame.preferences.barColors.get(BELIEF_BAR));

                            // Paint
                            int bar_width;
                            if (max == 0) bar_width = 0;
                            else bar_width = (int) (value / max * (barWidth / 2));

                            if (bar_width >= 0)
                                g.fillRect(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, bar_width, barHeight);
                            else g.fillRect(leftMargin + barWidth / 2 + bar_width, topMargin + (topMargin + barHeight) * i, -bar_width, barHeight);
                        } catch (Exception e) {
                            g.setColor(Color.black);
                        }
                    }
                    // The outline and middle line are drawn for every row, so rows without a bar
                    // still show their frame.
                    g.setColor(Color.black);
                    g.drawRect(leftMargin, topMargin + (topMargin + barHeight) * i, barWidth, barHeight);
                    g.drawLine(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, leftMargin + barWidth / 2, (topMargin + barHeight)
                        * (i + 1));

                    g.setFont(this.getFont());
                    Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(valueString, g);
                    g.drawString(star + GarverenGUIUtils.getNodeStateLabel(node, i), barWidth + leftMargin + 5, (topMargin + barHeight) * (i + 1));
                    g.drawString(valueString, (barWidth + leftMargin - (int) gran.getWidth() - 2), (topMargin + barHeight) * (i + 1));
                }
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

        }

        /**
         * Same row formula as the chance panel, with no mean and variance band.
         */
        public int getHeight() {
            int returnValue = 0;
            if (!isAlive) {
                return returnValue;
            }

            try {
                returnValue = topMargin + (topMargin + barHeight) * node.getNumberOfStates();
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            return returnValue;

        }

        /**
         * The height is computed the same way as getHeight. The width uses the same
         * label-measuring rule as the chance panel.
         */
        public Dimension getPreferredSize() {
            Dimension dims = new Dimension(0, 0);
            if (!isAlive) {
                return dims;
            }

            Rectangle gran = null;
            FontMetrics fm = null;
            try {
                fullWidth = 0;
                if (fullWidth == 0) {
                    fm = this.getFontMetrics(this.getFont());
                    
                    for (int i = 0, nStates = node.getNumberOfStates(); i < nStates; i++) {
                        gran = new Rectangle(SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.getNodeStateLabel(node, i)), fm.getHeight());
                        if (gran.getWidth() > fullWidth) {
                            fullWidth = (int) gran.getWidth();
                        }
                    }
                }
                dims.setSize(fullWidth + leftMargin + Math.round(5d * scaleFactor) + barWidth, topMargin + (topMargin + barHeight)
                    * node.getNumberOfStates());
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            return dims;
        }

    }

    /**
     * Continuous monitor: mean and variance text, plus optionally a density graph with zoom,
     * standard-deviation range choices and an update button. The graph is redrawn only when asked,
     * and stays dashed as stale after a propagation until then.
     */
    private class BeliefMonitorCCPanel extends BeliefMonitorPanel {
        COM.garveren.HAPI.ContinuousChanceNode node;
        GarverenProjectFrame project;
        /**
         * Text panel, rebuilt each time the graph is shown or hidden.
         */
        ContinuousPanel contPanel;
        int initialBarWidth = 40;
        /**
         * True while the graph is hidden. print skips the graph and getPreferredSize leaves out
         * its extra 60 pixels.
         */
        boolean closed;
        ZoomableSlider zoom;
        ZoomableCombobox leftVariance;
        ZoomableCombobox rightVariance;
        ZoomableButton switcher;
        ZoomableButton updateGraph;
        GraphPainter graphPainter;
        Preferences preferences;
        /**
         * Set when a propagation arrives and cleared by updateGraph. While set, the curves are
         * drawn dashed and the update button is enabled.
         */
        boolean updateNeeded;
        /**
         * When true, the next graph paint recomputes the model and takes a new mean and deviation.
         */
        boolean graphUpdated;
        /**
         * Set when the model reported that an update is needed. The graph then shows only a
         * message until updateGraph clears it.
         */
        boolean updateFirst;

        /* The model behind the Monitor panel */
        ContinuousChanceNodeMonitorModel model;

        /**
         * Used only by ContinuousPanel. It leaves the node, model and project unset and adds no
         * listeners.
         */
        public BeliefMonitorCCPanel() {
            super();
        }

        public BeliefMonitorCCPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenProjectFrame project, Node guiNode) throws ExceptionGarveren {
            super();
            this.node = node;
            this.project = project;
            this.guiNode = guiNode;
            model = new ContinuousChanceNodeMonitorModel(node);
            // Graph precision and other settings come from the main frame's preferences, not from
            // the project's.
            preferences = Garveren.mainFrame.preferences;
            setLayout(new BorderLayout());

            addMouseMotionListener(new MouseMotionAdapter() {
                /**
                 * Target location of the monitor while it is moved.
                 */
                int x;
                int y;

                public void mouseDragged(MouseEvent e) {

                    // Select the node connected to the monitor
                    if (BeliefMonitorCCPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorCCPanel.this.node)
                        BeliefMonitorCCPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorCCPanel.this.node);

                    if (SwingUtilities.isRightMouseButton(e)) return;

                    x = (int) (BeliefMonitor.this.getLocation().getX() + (e.getX() - mouseX));
                    y = (int) (BeliefMonitor.this.getLocation().getY() + (e.getY() - mouseY));

                    BeliefMonitor.this.setLocation(x, y);
                }

            });
            // A new panel starts with an up-to-date graph and no pending update.
            updateNeeded = false;
            updateFirst = false;
            graphUpdated = true;
        }

        /**
         * Rebinds the model, the graph and the text panel to the new node. The model is created if
         * it does not exist yet.
         */
        public void setNode(COM.garveren.HAPI.Node node) {
            try {
                this.node = (COM.garveren.HAPI.ContinuousChanceNode) node;
                if (model != null) model.setNode(this.node);
                else model = new ContinuousChanceNodeMonitorModel(this.node);
                if (graphPainter != null) graphPainter.setNode(this.node);
                if (contPanel != null) contPanel.setNode(this.node);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception);
            }
        }

        public void update(boolean propagated) {
            // A propagation marks the graph stale and enables the update button. If the network
            // attribute HR_Monitor_AutoUpdGraph is "1", the graph is redrawn at once. updateGraph
            // calls back with false, so this branch does not run again.
            if (propagated) {
                updateNeeded = true;
                graphUpdated = false;
                if (updateGraph != null) updateGraph.setEnabled(true);
                /*
                 * Check the network home whether the graph should be updated automatically
                 */
                String att = null;
                try {
                    att = project.getNetworkPanel().getHome().getAttribute("HR_Monitor_AutoUpdGraph");
                } catch (Exception exception) {}

                if (att != null && att.equals("1")) updateGraph();
            }

            // Paints at once through getGraphics when the panel is displayable, then schedules
            // repaints of the text and graph panels.
            Graphics g = getGraphics();
            if (g != null) paint(g);
            if (contPanel != null) contPanel.repaint();
            if (graphPainter != null) graphPainter.repaint();

        }

        /**
         * Clears every stale flag and disables the update button. The following update(false)
         * repaints, and the next graph paint recomputes because graphUpdated is true.
         */
        public void updateGraph() {
            graphUpdated = true;
            updateNeeded = false;
            updateFirst = false;
            if (updateGraph != null) updateGraph.setEnabled(false);
            update(false);
        }

        /**
         * Must run once after construction, because it builds the panel's content. The network
         * attribute HR_Monitor_OpenGraph equal to "1" opens the graph; any other value, a missing
         * attribute, or a failure while reading leaves it closed.
         */
        public void initialize() {


            String so;
            try {
                so = project.getNetworkPanel().getHome().getAttribute("HR_Monitor_OpenGraph");
            } catch (Exception exception) {
                so = "0";
            }
            if ("1".equals(so)) {
                closed = false;
                showContinuousGraph();
            } else {
                closed = true;
                hideContinuousGraph();
            }
        }

        /**
         * Makes setScaleFactorPrint skip scaling for this panel.
         */
        public boolean isContinuous() {
            return true;
        }

        /**
         * Builds the open layout: text panel with a hide button on top, then the graph with a zoom
         * slider at its side, and below it the two range choosers and the update button. The graph
         * painter and the choosers are reused if they exist, so the chosen ranges survive hiding
         * and showing. The other parts are rebuilt.
         */
        private void showContinuousGraph() {
            JPanel mainPanel = new JPanel(new BorderLayout());
            JPanel secondPanel = new JPanel(new BorderLayout());
            contPanel = new ContinuousPanel(node, project, guiNode);
            contPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            secondPanel.setBackground(Color.white);
            secondPanel.add(contPanel, BorderLayout.CENTER);
            mainPanel.setBackground(Color.white);
            switcher = new ZoomableButton(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/hideGraph.gif"))));
            switcher.setInsets(new Insets(3, 3, 3, 3));
            switcher.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    hideContinuousGraph();
                    closed = true;
                }
            });
            JPanel switchHolder = new JPanel(new BorderLayout());
            switchHolder.add(switcher, BorderLayout.SOUTH);
            secondPanel.add(switchHolder, BorderLayout.EAST);
            JPanel thirdPanel = new JPanel(new BorderLayout());
            JPanel fourthPanel = new JPanel(new BorderLayout());
            if (graphPainter == null) graphPainter = new GraphPainter(node, project);
            // Vertical slider from 1 to 20, starting at 20. The zoom factor is 1 + (20 - value): 1
            // at the top and 20 at the bottom.
            zoom = new ZoomableSlider(JSlider.VERTICAL, 1, 20, 20);
            zoom.setPreferredSize(new Dimension(15, 60));
            zoom.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    ZoomableSlider source = (ZoomableSlider) e.getSource();
                    graphPainter.setZoom(1d + (20d - zoom.getValue()));
                    graphPainter.repaint();
                }
            });
            // Entries "1SD" to "10SD". A selected index plus one is the number of standard
            // deviations shown on that side of the mean.
            String items[] = new String[10];
            for (int i = 0; i < items.length; i++)
                items[i] = "" + (i + 1) + "SD";
            if (leftVariance == null || rightVariance == null) {
                leftVariance = new ZoomableCombobox(items);
                leftVariance.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        // The model gets the left count and the total span. Left "2SD" and right
                        // "3SD" give recompute(2, 5).
                        if (leftVariance != null && rightVariance != null) model.recompute(leftVariance.getSelectedIndex() + 1, leftVariance.getSelectedIndex()
                            + 1 + rightVariance.getSelectedIndex() + 1);
                        graphUpdated = true;
                        graphPainter.repaint();
                    }
                });

                /*
                 * What is the inital setting for the ranges?(for the comboboxes)
                 */
                int inits = 2;

                /*
                 * Set the initialization according to the home-properties
                 */
                try {
                    // The network attribute HR_Monitor_InitSD picks the initial range on both
                    // sides. A missing attribute gives 2; a non-numeric one also falls back to 2.
                    String s = project.getNetworkPanel().getHome().getAttribute("HR_Monitor_InitSD");
                    if (s != null) inits = Integer.parseInt(s);
                } catch (Exception exc) {
                    inits = 2;
                }

                // Set while rightVariance does not exist yet, so the listener's null check skips
                // recomputing. Setting rightVariance afterwards triggers the recompute with both
                // values.
                leftVariance.setSelectedIndex(inits - 1);
                rightVariance = new ZoomableCombobox(items);
                rightVariance.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        if (leftVariance != null && rightVariance != null) model.recompute(leftVariance.getSelectedIndex() + 1, leftVariance.getSelectedIndex()
                            + 1 + rightVariance.getSelectedIndex() + 1);
                        graphUpdated = true;
                        graphPainter.repaint();
                    }
                });
                rightVariance.setSelectedIndex(inits - 1);
            }

            // Creates the button for updating the graph
            updateGraph = new ZoomableButton(new ImageIcon(ClassLoader.getSystemResource("icons/updatemonitorgraphs.gif")));
            updateGraph.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    updateGraph();
                }
            });
            updateGraph.setInsets(new Insets(3, 3, 3, 3));
            // Enabled only while a propagation is waiting to be shown.
            updateGraph.setEnabled(updateNeeded);

            leftVariance.setAlignmentY(0.5f);
            rightVariance.setAlignmentY(0.5f);

            JPanel comboPanel = new JPanel();
            comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
            comboPanel.add(leftVariance);
            comboPanel.add(rightVariance);
            comboPanel.add(updateGraph);

            graphPainter.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            fourthPanel.setBackground(Color.white);
            fourthPanel.add(graphPainter, BorderLayout.CENTER);
            fourthPanel.add(zoom, BorderLayout.EAST);
            thirdPanel.add(fourthPanel, BorderLayout.CENTER);
            thirdPanel.add(comboPanel, BorderLayout.SOUTH);
            setLayout(new BorderLayout());
            mainPanel.add(secondPanel, BorderLayout.NORTH);
            mainPanel.add(thirdPanel, BorderLayout.CENTER);
            // Swaps the frame's content and packs it to the new size.
            BeliefMonitor.this.changeInterior(mainPanel);
        }

        /**
         * Closed layout: only the text panel and a button that reopens the graph.
         */
        private void hideContinuousGraph() {
            JPanel mainPanel = new JPanel(new BorderLayout());
            contPanel = new ContinuousPanel(node, project, guiNode);
            contPanel.setBackground(Color.white);
            contPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            mainPanel.setBackground(Color.white);
            mainPanel.add(contPanel, BorderLayout.CENTER);
            switcher = new ZoomableButton(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/showGraph.gif"))));
            switcher.setInsets(new Insets(3, 3, 3, 3));
            switcher.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showContinuousGraph();
                    closed = false;
                }
            });
            JPanel switchHolder = new JPanel(new BorderLayout());
            switchHolder.add(switcher, BorderLayout.SOUTH);
            mainPanel.add(switchHolder, BorderLayout.EAST);
            BeliefMonitor.this.changeInterior(mainPanel);
        }

        /**
         * When the graph is open and only the visible monitor is printed, the graph is painted 5
         * pixels in and 40 pixels down, with a separator at y 30. The text panel is printed in
         * every case.
         */
        public void print(Graphics g) {
            if (!closed && printVisibleMonitor) {
                g.translate(5, 40);
                graphPainter.paintComponent(g);
                g.translate(-5, -40);
                g.setColor(Color.black);
                g.drawLine(0, 30, graphPainter.graphWidth + 50, 30);
            }
            contPanel.print(g);
        }

        /**
         * Draws the node's density across the chosen number of standard deviations around the
         * mean, with a labelled value axis. In mixed mode after propagation, the previous curve is
         * also drawn in grey.
         */
        private class GraphPainter extends JPanel {
            COM.garveren.HAPI.ContinuousChanceNode node;
            GarverenProjectFrame project;
            int graphWidth;
            int graphHeight;
            int axisHeight;
            int allValues;
            double zoomFactor;
            double nodeMean;
            double oldNodeMean;
            double deriviation;
            double oldNodeDeriviation;
            /**
             * Path length, in pixels, of each on or off segment when a stale curve is drawn
             * dashed.
             */
            int dashLength;

            public GraphPainter(COM.garveren.HAPI.ContinuousChanceNode node, GarverenProjectFrame project) {
                this.axisHeight = 15;
                this.allValues = 2000;
                this.zoomFactor = 1;
                this.nodeMean = 0d;
                this.oldNodeMean = 0d;
                this.deriviation = 1d;
                this.oldNodeDeriviation = 1d;
                this.dashLength = 5;
                this.node = node;
                this.project = project;
                // Clicks on the graph go to the same listener as the text panel: double click to
                // enter a finding, right click for the popup.
                addMouseListener(new MonitorCCListener());
            }

            /**
             * The clip area is cleared first. Instead of a graph, a centred message is shown when
             * an update is pending, evidence is entered, or propagation is needed, and painting
             * stops there.
             */
            public void paintComponent(Graphics g) {
                if (!isAlive) {
                    return;
                }

                try {
                    g.setColor(Color.white);
                    Rectangle r = g.getClipBounds();
                    g.fillRect((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
                    /*
                     * Only show a message if an update is needed
                     */
                    if (updateFirst) {
                        g.setColor(Color.black);
                        Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(
                            GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), g);
                        g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), (int) ((getWidth() - gran.getWidth()) / 2d), (getHeight() - 16) / 2);
                        return;
                    }
                    if (node.evidenceIsEntered()) {
                        Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(
                            GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered"), g);
                        g.setColor(Color.black);
                        g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered"), (int) ((getWidth() - gran.getWidth()) / 2d),
                            (getHeight() - 16) / 2);
                        return;
                    }
                    if (node.evidenceToPropagate()) {
                        Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(
                            GarverenGUIConstants.get("MISCELLANEOUS_Propagation_needed"), g);
                        g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Propagation_needed"), (int) ((getWidth() - gran.getWidth()) / 2d),
                            (getHeight() - 16) / 2);
                        return;
                    }
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }

                // Number of standard deviations shown left and right of the mean, and their sum.
                int leftSD = leftVariance.getSelectedIndex() + 1;
                int rightSD = rightVariance.getSelectedIndex() + 1;
                int allSD = leftSD + rightSD;

                if (graphUpdated) {
                    try {
                        // Runs only when the graph was marked stale. The previous mean and
                        // deviation are kept as the old values for the grey curve.
                        model.recompute();
                        oldNodeMean = nodeMean;
                        oldNodeDeriviation = deriviation;
                        /*
                         * With evidence entered, mean and deviation are set to -1 and 0
                         */
                        if (node.evidenceIsEntered()) {
                            // With evidence the mean is -1 and the deviation 0. The deviation is
                            // then replaced by 1, like any zero deviation, so the value span below
                            // is never empty.
                            nodeMean = -1d;
                            deriviation = 0;
                        } else {
                            nodeMean = model.getValueAt(0);
                            // Model value 0 is the mean and value 1 the variance, so the deviation
                            // is its square root.
                            deriviation = Math.sqrt(model.getValueAt(1));

                        }
                        /*
                         * Avoid a zero deviation
                         */
                        if (deriviation == 0) deriviation = 1d;
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                    }
                    graphUpdated = false;
                }

                // The drawing area is the panel size less 6 pixels.
                graphWidth = (int) getSize().getWidth() - 6;
                graphHeight = (int) getSize().getHeight() - 6;
                double d = allSD * deriviation;
                // d is the value span and w the pixels per unit of value. With deviation 2, 2+2
                // deviations and 194 pixels, d = 8 and w = 24.25.
                double w = graphWidth / d;

                // Leftmost value shown. With mean 10 this is 10 - 2*2 = 6.
                double x = nodeMean - leftSD * deriviation;
                /* distance between ticks on X */
                double dx = d / 7d;

                // Tick spacing starts at one seventh of the span, 8/7 ≈ 1.14 in the example. The
                // rules below round it to a simple step.
                if (dx == 0) dx = 1;
                /*
                 * When the tick step is below 1 unit, step down from 1 in steps
                 * of .1, then of .01 and so on, until the step fits
                 */
                if (dx < 1) {
                    // Steps from 1 down by 0.1 until the step is not above dx; after nine steps
                    // the decrement becomes 0.01, and so on. dx = 0.35 ends at about 0.3. Any dx
                    // above 0.7 becomes 1 first.
                    int onesDigit = 0;
                    double iter = 0.1d;
                    double tick = 1.0d;

                    if (dx > 0.7) dx = 1d;

                    while (dx < tick) {
                        tick -= iter;
                        onesDigit++;

                        if (onesDigit == 9) {
                            iter /= 10d;
                            onesDigit = 0;
                        }
                    }
                    dx = tick;
                }
                /*
                 * When the tick step is between 5 and 10 units we use a tick of
                 * exactly 5 units
                 */
                if (dx >= 5 && dx < 10) dx = 5d;

                // Rounds up through 2, 3 … 10, then 20, 30 … 100, then hundreds, stopping at the
                // first step not below dx. 1.14 becomes 2 and 23 becomes 30. A step of 5 set just
                // above stays 5.
                if (dx > 1.00d) {
                    int zeros = 1;
                    int tick = 1;
                    while (dx > tick) {
                        tick += zeros;
                        if (tick == zeros * 10) zeros *= 10;
                    }
                    dx = tick;
                }

                // graphWidth/(w*4) is a quarter of the value span. A step below 0.001 is doubled
                // until it reaches either bound.
                while (dx < .001 && dx < graphWidth / (w * 4)) {
                    dx *= 2;
                }
                // Snaps the first tick down to a multiple of the step, so labels land on round
                // values: 5.3 with step 2 becomes 4. For negative values the remainder is
                // negative, so -3.3 becomes -2, which lies right of the start.
                x = x - (x % dx);
                int odd = 0;

                g.setColor(Color.blue);
                g.setFont(g.getFont().deriveFont(10f));
                g.drawLine(3, graphHeight - axisHeight + 3, graphWidth, graphHeight - axisHeight + 3);

                int h = 0;

                // Pixel offset of the current tick from the graph's left edge. The loop advances
                // by one step until it passes the right edge.
                int position = (int) ((x - (nodeMean - leftSD * deriviation)) * w);

                /*
                 * Limit the number of printed fraction digits according to the
                 * tick step
                 */
                NumberFormat formatter = NumberFormat.getInstance();
                // Fraction digits follow the step size: a step of 0.05 gives log10 ≈ -1.3,
                // precision 1, and up to 2 digits. Steps of 1 or more keep the formatter's
                // default.
                int precision = -(int) log10(dx);
                
                if(precision>0) {
                    formatter.setMaximumFractionDigits(2*precision);
                }

                while (position < graphWidth) {
                    /*
                     * Values very close to zero are printed as zero
                     */
                    double shown = x;
                    // Any nonzero value closer to zero than 0.001 is printed as 0, which hides the
                    // remainder left by adding the step repeatedly.
                    if (shown != 0 && Math.abs(1d / shown) > 1e3 && shown < 1) shown = 0;

                    // Ticks alternate between thin, unlabelled ones and thicker, labelled ones.
                    // The first tick is thin.
                    if (h != odd) {
                        /* Print digits every second tick */
                        String nesting = formatter.format(shown);

                        g.drawString(nesting, position - (int) ((Rectangle2D.Float) g.getFontMetrics().getStringBounds(nesting, g)).getWidth() / 2,
                            graphHeight - 2);
                        if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.STROKES[2]);
                    } else {
                        /* Make a thin tick */
                        if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.STROKES[1]);
                    }
                    // Each tick is 4 pixels tall, just above the axis line.
                    g.drawLine(3 + position, graphHeight - axisHeight + 1, 3 + position, graphHeight - axisHeight + 5);
                    h = h == 0 ? 1 : 0;
                    x += dx;
                    position = (int) ((x - (nodeMean - leftSD * deriviation)) * w);
                }

                // Value covered by one pixel column: 8/194 ≈ 0.041 in the example.
                double DX = allSD * deriviation / (double) graphWidth;
                double m = 0;
                int dash = 1;
                if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
                boolean propDelta = false;

                try {
                    // The grey earlier curve is drawn only in mixed mode after propagation.
                    if (displayMode == MIXED_MODE && (node.getHomeDomain().evidenceIsPropagated())) propDelta = true;
                } catch (Exception exception) {
                    propDelta = false;
                }

                if (propDelta && model.hasOldFunction()) {

                    try {
                    	 for (int j = 0; j < graphWidth-1 ; j++) {
                             double x0a = (nodeMean - leftSD * deriviation) + j * DX;
                             model.function(x0a + DX, nodeMean, deriviation, DX, preferences.graph_precision);
                    	 }
                    } catch (ContinuousChanceNodeMonitorModel.UpdateNeededException exception) {}

                    g.setColor(new Color(150, 150, 150));
                    // Curve heights map the model's maxValue to the full height above the axis at
                    // zoom 1. With 150 pixels available, f = maxValue/2 gives 75 pixels. The zoom
                    // factor multiplies this.
                    int oldY = (int) ((model.oldFunction(nodeMean - leftSD * deriviation, oldNodeMean, oldNodeDeriviation, DX) * zoomFactor) * ((graphHeight - 2 - axisHeight) / model.maxValue(propDelta)) );

                    for (int i = 1; i < graphWidth - 1; i++) {
                        double x0 = (nodeMean - leftSD * deriviation) + i * DX;
                        double x1 = x0 + DX;
                        double f = model.oldFunction(x1, oldNodeMean, oldNodeDeriviation, DX);
                        int y = (int) ((zoomFactor * f) * ((graphHeight - 2 - axisHeight) / model.maxValue(propDelta)));

                        // While the graph is stale, each column adds 1 plus its vertical change to
                        // m. Beyond dashLength the pen toggles on or off, giving dashes of about 5
                        // pixels of path. The added 1 keeps flat stretches advancing.
                        int dy = Math.abs(oldY - y);
                        if (updateNeeded) {
                            m += 1 + dy; // Must at least be 1 to
                            // work, therefore 1 + dy
                            if (m > dashLength) {
                                m = 0;
                                dash = dash == 0 ? 1 : 0;
                            }
                        }

                        // On an up-to-date graph, a value above maxValue draws a vertical line in
                        // this column, and the next column continues from the previous height.
                        if (!updateNeeded && f > model.maxValue(propDelta)) {
                            g.drawLine(3 + i, graphHeight - oldY - axisHeight, 3 + i, graphHeight - y - axisHeight);
                            y = oldY;
                        } else if (!updateNeeded || dash != 0) {
                            // For the grey curve, columns with a negative height are skipped. A
                            // jump of more than one pixel is joined to the next column; otherwise
                            // a single point is drawn.
                            if (oldY < 0 || y < 0) {}
                            else if (dy > 1)

                                g.drawLine(3 + i, graphHeight - oldY - axisHeight, 3 + i + 1, graphHeight - y - axisHeight);
                            else g.drawLine(3 + i + 1, graphHeight - y - axisHeight, 3 + i + 1, graphHeight - y - axisHeight);
                        }
                        oldY = y;
                    }
                }
                g.setColor(Color.black);

                try {
                    // The current curve uses the same scaling, dashing and joining rules as the
                    // grey one. If the model signals that an update is needed, the area is cleared
                    // and a message is shown instead.
                    int oldY = (int) ((model.function(nodeMean - leftSD * deriviation, nodeMean, deriviation, DX, preferences.graph_precision) * zoomFactor) * ((graphHeight - 2 - axisHeight) / model.maxValue(propDelta)));

                    for (int i = 1; i < graphWidth - 1; i++) {
                        double x0 = nodeMean - leftSD * deriviation + i * DX;
                        double x1 = x0 + DX;

                        double f = model.function(x1, nodeMean, deriviation, DX, preferences.graph_precision);

                        int y = (int) ((zoomFactor * f) * ((graphHeight - 2 - axisHeight) / model.maxValue(propDelta)));

                        int dy = Math.abs(oldY - y);
                        if (updateNeeded) {
                            m += 1 + dy; // Must at least be 1 to work,
                            // therefore 1 + dy
                            if (m > dashLength) {
                                m = 0;
                                dash = dash == 0 ? 1 : 0;
                            }

                        }

                        if (!updateNeeded && f > model.maxValue(propDelta)) {
                            g.drawLine(3 + i, graphHeight - oldY - axisHeight, 3 + i, graphHeight - y - axisHeight);
                            y = oldY;
                        } else if (!updateNeeded || dash != 0) {

                            if (dy > 1) g.drawLine(3 + i, graphHeight - oldY - axisHeight, 3 + i + 1, graphHeight - y - axisHeight);
                            else g.drawLine(3 + i + 1, graphHeight - y - axisHeight, 3 + i + 1, graphHeight - y - axisHeight);
                        }
                        oldY = y;
                    }
                    // A complete curve clears updateFirst, so later paints draw the graph again.
                    updateFirst = false;
                } catch (ContinuousChanceNodeMonitorModel.UpdateNeededException e) {
                    g.setColor(Color.white);
                    Rectangle r = g.getClipBounds();
                    g.fillRect((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
                    g.setColor(Color.black);
                    Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), g);
                    g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), (int) ((getWidth() - gran.getWidth()) / 2d), (getHeight() - 16) / 2);
                    // Until updateGraph clears this, every paint shows only the update message.
                    updateFirst = true;
                }

            }

            /**
             * Base-10 logarithm, computed from the natural logarithm. Used only for the
             * fraction-digit count of the axis labels.
             */
            private double log10(double v) {
                return Math.log(v) * 0.4342944819032518;
            }

            /**
             * Size of the last drawn graph area; 0x0 before the first paint.
             */
            public Dimension getPreferredSize() {
                return new Dimension(graphWidth, graphHeight);
            }

            /**
             * Multiplies every curve height. The slider sets it from 1 to 20.
             */
            public void setZoom(double value) {
                this.zoomFactor = value;
            }

            public void setNode(COM.garveren.HAPI.ContinuousChanceNode node) {
                this.node = node;
            }
        }

        /**
         * Text part of a continuous monitor: two rows with the mean (or the entered value) and the
         * variance. It gets its height from the parent class's two-row formula.
         */
        private class ContinuousPanel extends BeliefMonitorCCPanel {
            COM.garveren.HAPI.ContinuousChanceNode node;
            GarverenProjectFrame project;

            /**
             * Built through the empty parent constructor, so only these fields and listeners are
             * set up here.
             */
            public ContinuousPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenProjectFrame project, Node guiNode) {
                super();
                this.node = node;
                this.project = project;
                this.guiNode = guiNode;
                addMouseListener(new MonitorCCListener());

                addMouseMotionListener(new MouseMotionAdapter() {
                    /**
                     * Target location of the monitor while it is moved.
                     */
                    int x;
                    int y;

                    public void mouseDragged(MouseEvent e) {
                        if (SwingUtilities.isRightMouseButton(e)) return;

                        x = (int) (BeliefMonitor.this.getLocation().getX() + (e.getX() - mouseX));
                        y = (int) (BeliefMonitor.this.getLocation().getY() + (e.getY() - mouseY));

                        BeliefMonitor.this.setLocation(x, y);
                    }

                });
                setBackground(Color.white);
            }

            public void print(Graphics g) {
                paintComponent(g);
                int width = getWidth();
                if (width == 0) {
                    width = 150;
                }
            }

            /**
             * Draws two right-aligned values with labels. The scaleFactor assignment writes the
             * enclosing monitor's field, since no panel class declares one, so each paint sets the
             * monitor scale back to 1 and the font to 12 points.
             */
            public void paintComponent(Graphics g) {

                if (!isAlive) {
                    return;
                }

                if (g instanceof Graphics2D) ((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
                if (getWidth() == 0) {
                    g.drawRect(-1, -1, 150 + 2, getHeight() + 2);
                }

                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.black);
                scaleFactor = 1.00;
                g.setFont(g.getFont().deriveFont((float) (12d * scaleFactor)));

                try {
                    double value;
                    // With evidence, the entered value replaces the mean and the variance shows 0.
                    // The baselines are 12 and 24 pixels at the base margins.
                    if (node.evidenceIsEntered()) {
                        value = node.getEnteredValue();
                    } else {
                        value = node.getMean();
                    }
                    String str = BeliefBarNodePainter.convertValue(value, (project.guiFrame.preferences.precision + 2), project.guiFrame.preferences.precision);
                    Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(str, g);
                    g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Mean"), barWidth + leftMargin + 5, topMargin + barHeight);
                    g.drawString(str, (barWidth + leftMargin - (int) gran.getWidth() - 2), topMargin + barHeight);
                    if (node.evidenceIsEntered()) {
                        value = 0;
                    } else {
                        value = node.getVariance();
                    }
                    str = BeliefBarNodePainter.convertValue(value, (project.guiFrame.preferences.precision + 2), project.guiFrame.preferences.precision);
                    Rectangle2D.Float gran1 = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(str, g);
                    g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Variance"), barWidth + leftMargin + 5, (topMargin + barHeight) * 2);
                    g.drawString(str, (barWidth + leftMargin - (int) gran1.getWidth() - 2), (topMargin + barHeight) * 2);
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }

            }

            /**
             * Ignores scaling, so the text panel keeps its base margins.
             */
            public void setScaleFactor(double scaleFactor) {}

            /**
             * Width is the measured "Mean" label plus 20, or 51 when no graphics context exists
             * yet, plus leftMargin, 5 and barWidth. A 30-pixel label gives 50 + 2 + 5 + 90 = 147.
             * A dead panel reports 42x42.
             */
            public Dimension getPreferredSize() {
                Dimension dims = new Dimension(42, 42);
                if (!isAlive) {
                    return dims;
                }
                Rectangle2D.Float gran;
                gran = null;
                fullWidth = 0;
                if (fullWidth == 0) {
                    Graphics cg = getGraphics();
                    if (cg != null) {
                        gran = (Rectangle2D.Float) cg.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Mean"),
                            cg);
                        cg.dispose();
                        if (gran.getWidth() > fullWidth) {
                            fullWidth = (int) gran.getWidth() + 20;
                        }
                    } else {
                        fullWidth = 51; // fallback width when no graphics is available
                    }
                }

                dims.setSize(fullWidth + leftMargin + 5 + barWidth, getHeight());
                return dims;
            }

            public void setNode(COM.garveren.HAPI.ContinuousChanceNode node) {
                this.node = node;
            }

        }

        /**
         * Two text rows: 2 + 12*2 = 26 pixels at the base margins.
         */
        public int getHeight() {
            int returnValue = 0;
            if (!isAlive) {
                return returnValue;
            }

            try {
                returnValue = topMargin + (topMargin + barHeight) * 2;
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
            return returnValue;
        }

        /**
         * The text panel's size plus the toggle button's current width, and 60 more pixels of
         * height while the graph is open. It needs initialize to have created the text panel and
         * the button.
         */
        public Dimension getPreferredSize() {
            Dimension dims = new Dimension(0, 0);
            if (!isAlive) {
                return dims;
            }

            Rectangle2D.Float gran;
            gran = null;
            Dimension pDims = contPanel.getPreferredSize();
            pDims.setSize(pDims.getWidth() + (int) switcher.getSize().getWidth(), pDims.getHeight());
            if (!closed) pDims.setSize(pDims.getWidth(), pDims.getHeight() + 60d);
            return pDims;
        }

        /**
         * Always uses scale 1, so the continuous monitor keeps its base margins and font.
         */
        public void setScaleFactor(double scaleFactor) {
            super.setScaleFactor(1.00);
        }

    }

    /**
     * Listener class for listening after mouse events
     * 
     */
    private class MonitorDCListener extends MouseAdapter {

        /**
         * Acts on release. Releases reported with a click count of 0 are ignored. Otherwise the
         * node is selected, a right button opens the popup, and any other release records the row
         * under the pointer.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getClickCount() == 0) return;

            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode((((BeliefMonitorDCPanel) panel).node));

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }

            // Rows from getRow, which is -1 in gaps. A row beyond the last state ends the handler.
            int state = panel.getRow(e.getX(), e.getY());
            try {
                /* Just to make sure that mouse click is not below the last state */
                if (state >= ((COM.garveren.HAPI.DiscreteNode) apiNode).getNumberOfStates()) return;
            } catch (Exception exc) {
                new GarverenGUIError(exc);
                return;
            }

            // Save the selected state in order to repaint it now or in a later stage after a double-click
            ((BeliefMonitorDCPanel) panel).selectedState = state;

            /*
             * If we received a double click on a state - we have to enter or retract evidence, and we have to
             * repaint the monitor
             */
            if (e.getClickCount() % 2 == 0) {
                try {
                    // An even click count on a row, outside density mode, toggles evidence.
                    // Clicking the state that holds a hard finding retracts all findings on the
                    // node; any other state is selected as the new finding. Other monitors are
                    // notified, the belief bars propagate if needed and refresh, and the handler
                    // returns.
                    if (state >= 0 && ((BeliefMonitorDCPanel) panel).displayMode != DENSITY_MODE) {
                        if (((BeliefMonitorDCPanel) panel).node.evidenceIsEntered() && !((BeliefMonitorDCPanel) panel).node.likelihoodIsEntered()
                            && ((BeliefMonitorDCPanel) panel).node.getEnteredFinding(state) > 0) {
                            /* Retract */
                            ((BeliefMonitorDCPanel) panel).node.retractFindings();
                            /* Notify retractions to all observers at once */
                            project.getBeliefBarPanel().fireEvidenceRetracted(((BeliefMonitorDCPanel) panel).node);
                        } else {
                            ((BeliefMonitorDCPanel) panel).node.selectState(state);
                            // tell connected monitors that there is new evidence
                            project.getBeliefBarPanel().fireEvidenceEntered(((BeliefMonitorDCPanel) panel).node);
                        }

                        project.getBeliefBarPanel().propagateIfNecessary();
                        project.getBeliefBarPanel().update();

                        panel.repaint();
                        return;
                    }
                } catch (Exception exception) {

                    new GarverenGUIError(exception);
                }
            }

            // A single click, or a double click in density mode or in a gap, raises the monitor
            // and repaints.
            moveToFront();
            panel.repaint();
        }

        /**
         * Stores the press point the drag handlers measure from, after selecting the node. A right
         * press opens the popup instead and leaves the stored point unchanged.
         */
        public void mousePressed(MouseEvent e) {
            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDCPanel) panel).node);

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }
            mouseX = e.getX();
            mouseY = e.getY();
        }

        /**
         * Menu for discrete chance monitors: close, retract (only with evidence), interval finding
         * (interval nodes), likelihood, lock evidence, node properties, a discretize submenu, a
         * number-notation submenu, and a display-mode submenu. In the display-mode submenu the
         * current mode's entry is disabled.
         */
        private void showPopup(MouseEvent e) {
            JPopupMenu pop = new JPopupMenu();

            try {

                JMenuItem item0 = new JMenuItem(GarverenGUIConstants.get("MISCELLANEOUS_Close_monitor"));
                item0.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Closes through the GUI node, not the frame.
                        node.closeMonitor();
                    }
                });
                pop.add(item0);

                if (((BeliefMonitorDCPanel) panel).node.evidenceIsEntered()) {
                    pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(project.guiFrame)));
                }

                if (((BeliefMonitorDCPanel) panel).node instanceof IntervalDCNode) {
                    pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_InsertIntervalDCNodeFindingAction(project.guiFrame)));
                }

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(project.guiFrame)));

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(project.guiFrame)));

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(project.guiFrame)));

                JMenu displayMenu = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
                JMenuItem normal = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this));
                normal.setEnabled(panel.displayMode != NORMAL);
                displayMenu.add(normal);
                JMenuItem delta = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Relative(BeliefMonitor.this));
                delta.setEnabled(panel.displayMode != PERCENTAGE_DELTA);
                displayMenu.add(delta);
                JMenuItem absDelta = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor.this));
                absDelta.setEnabled(panel.displayMode != ABS_DELTA);
                displayMenu.add(absDelta);
                JMenuItem mixed = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor.this));
                mixed.setEnabled(panel.displayMode != MIXED_MODE);
                displayMenu.add(mixed);

                // Density mode is listed only when the GUI node reports an interval node.
                if (node.isInterval()) {
                    JMenuItem density = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Density(BeliefMonitor.this));
                    density.setEnabled(panel.displayMode != DENSITY_MODE);
                    displayMenu.add(density);
                }

                /*
                 * A menu to handle discretization
                 */
                JMenu discretize = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Discretize());

                // Interval nodes without evidence get maximum-entropy, equidistant and restore
                // items; with evidence only the evidence item. Other nodes get an empty submenu.
                if (((BeliefMonitorDCPanel)panel).node instanceof IntervalDCNode)

                {
                    if (!((BeliefMonitorDCPanel) panel).node.evidenceIsEntered()) {
                        discretize.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Maximum_Entropy_Action(project.guiFrame, node)));
                        discretize.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Equi_Distant_Action(project.guiFrame, node)));
                        discretize.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Restore_Action(project.guiFrame, node)));

                    }
                    else {
                        discretize.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Discretize_Evidence_Action(project.guiFrame, node)));
                    }
                }

                pop.add(discretize);

                /*
                 * Submit a menu to set display notation
                 */
                JLongMenu bgMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());

                JMenuItem bgNormal = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
                // Only the notation that is not active is enabled: normal while scientific is
                // forced, scientific otherwise.
                bgNormal.setEnabled(BeliefBarNodePainter.forceScientific);

                bgMenu.add(bgNormal);
                JMenuItem bgScientific = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
                bgScientific.setEnabled(!BeliefBarNodePainter.forceScientific);
                bgMenu.add(bgScientific);

                pop.add(bgMenu);
                pop.add(displayMenu);
                pop.pack();
                BeliefMonitor.showPopupCorrectly(pop, e);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Utility method used by monitors for showing the popup correctly from the network panel
     */
    public static void showPopupCorrectly(final JPopupMenu pop, MouseEvent e) {
        // Move the pop-up menu when it would extend beyond the screen.
        int moveY = 0;
        // If the popup would reach the screen's bottom or right edge from the click point, it
        // opens above or to the left of the pointer, shifted by its own size minus 2 pixels.
        int moveX = 0;

        if (popupExceedsHeight(pop, e)) {
            moveY = -(pop.getPreferredSize().height - 2);
        }
        if (popupExceedsWidth(pop, e)) {
            moveX = -(pop.getPreferredSize().width - 2);
        }

        pop.show(e.getComponent(), e.getX() + moveX, e.getY() + moveY);
    }

    /**
     * Utility method used by showPopupCorrectly
     */
    private static boolean popupExceedsHeight(JPopupMenu pop, MouseEvent e) {
        // Screen position of the click: component screen origin plus event offset. A 200-pixel
        // popup at screen y 1000 on a 1080-pixel screen ends at 1200 ≥ 1080, so it exceeds. Ending
        // exactly at the edge also counts.
        int currentPos = e.getPoint().y + e.getComponent().getLocationOnScreen().y;

        int finalPos = currentPos + pop.getPreferredSize().height;

        Dimension screenDims = Toolkit.getDefaultToolkit().getScreenSize();

        return finalPos >= screenDims.height;
    }

    /**
     * Utility method used by showPopupCorrectly
     */
    private static boolean popupExceedsWidth(JPopupMenu pop, MouseEvent e) {
        // Same test along the x axis, against the screen width.
        int currentPos = e.getPoint().x + e.getComponent().getLocationOnScreen().x;

        int finalPos = currentPos + pop.getPreferredSize().width;

        Dimension screenDims = Toolkit.getDefaultToolkit().getScreenSize();

        return finalPos >= screenDims.width;
    }

    private class MonitorDDListener extends MouseInputAdapter {

        /**
         * Like the chance listener, but any even click count on a row toggles evidence: retracting
         * when that state holds a finding, otherwise selecting it. Every handled left release ends
         * by repainting, propagating if needed and refreshing the belief bars, even after a single
         * click.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getClickCount() == 0) return;

            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDDPanel) panel).node);

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }

            int state = ((BeliefMonitorDDPanel) panel).getRow(e.getX(), e.getY());
            try {
                /* Just to make sure that mouse click is not below the last state */
                if (state >= ((COM.garveren.HAPI.DiscreteNode) apiNode).getNumberOfStates()) return;
            } catch (Exception exc) {
                new GarverenGUIError(exc);
                return;
            }

            // Save the selected state in order to repaint it now or in a later stage after a double-click
            ((BeliefMonitorDDPanel) panel).selectedState = state;

            /*
             * If we received a double click on a state - we have to enter or retract evidence, and we have to
             * repaint the monitor
             */
            if (e.getClickCount() % 2 == 0 && state >= 0) {
                try {
                    if (((BeliefMonitorDDPanel) panel).node.evidenceIsEntered() && ((BeliefMonitorDDPanel) panel).node.getEnteredFinding(state) > 0) {
                        /* Retract */
                        ((BeliefMonitorDDPanel) panel).node.retractFindings();

                        /* Notify retractions to all observers at once */
                        project.getBeliefBarPanel().fireEvidenceRetracted(((BeliefMonitorDDPanel) panel).node);

                        panel.repaint();
                    } else {

                        ((BeliefMonitorDDPanel) panel).node.selectState(state);

                        // show the change on other monitors
                        project.getBeliefBarPanel().fireEvidenceEntered(((BeliefMonitorDDPanel) panel).node);

                    }
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }
            }

            panel.repaint();
            try {
                project.getBeliefBarPanel().propagateIfNecessary();
                project.getBeliefBarPanel().update();
            } catch (ExceptionCGInfluenceDiagramsNotSupported exception) {
                // For this exception only its message is passed to the GUI error class.
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }

        public void mousePressed(MouseEvent e) {
            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDDPanel) panel).node);

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }
            mouseX = e.getX();
            mouseY = e.getY();
        }

        /**
         * Decision popup: close, retract (only with evidence), lock evidence, node properties, and
         * only the normal and absolute-delta modes, which are the only modes the decision paint
         * method handles.
         */
        private void showPopup(MouseEvent e) {
            JPopupMenu pop = new JPopupMenu();

            try {

                JMenuItem item0 = new JMenuItem(GarverenGUIConstants.get("MISCELLANEOUS_Close_monitor"));
                item0.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        node.closeMonitor();
                    }
                });
                pop.add(item0);

                if (((BeliefMonitorDDPanel) panel).node.evidenceIsEntered()) {
                    pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(project.guiFrame)));
                }

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(project.guiFrame)));

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(project.guiFrame)));

                JMenu displayMenu = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
                JMenuItem normal = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this));
                normal.setEnabled(panel.displayMode != NORMAL);
                displayMenu.add(normal);
                JMenuItem absdelta = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor.this));
                absdelta.setEnabled(panel.displayMode != ABS_DELTA);
                displayMenu.add(absdelta);

                pop.add(displayMenu);

                BeliefMonitor.showPopupCorrectly(pop, e);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Listener class for listening after mouse events
     * 
     */
    private class MonitorCCListener extends MouseInputAdapter {

        /**
         * A release with any click count of 2 or more opens the continuous-finding action, run by
         * clicking a temporary button that wraps it. Every handled left release then repaints and
         * refreshes the belief bars, without a propagate call.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getClickCount() == 0) return;

            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorCCPanel) panel).node);

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }

            /* If we received a double click - add evidence */
            if (e.getClickCount() >= 2) {
                (new JButton(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(((BeliefMonitorCCPanel) panel).node))).doClick();
            }

            panel.repaint();
            try {
                project.getBeliefBarPanel().update();
            } catch (ExceptionCGInfluenceDiagramsNotSupported exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }

        public void mousePressed(MouseEvent e) {
            if (project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel) panel).node)
                project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorCCPanel) panel).node);

            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e);
                return;
            }
            mouseX = e.getX();
            mouseY = e.getY();
        }

        /**
         * Continuous popup offers only the normal and mixed modes; mixed adds the grey earlier
         * curve to the graph.
         */
        private void showPopup(MouseEvent e) {
            JPopupMenu pop = new JPopupMenu();

            try {

                JMenuItem item0 = new JMenuItem(GarverenGUIConstants.get("MISCELLANEOUS_Close_monitor"));
                item0.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        node.closeMonitor();
                    }
                });
                pop.add(item0);

                if (((BeliefMonitorCCPanel) panel).node.evidenceIsEntered()) {
                    pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(project.guiFrame)));
                }

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(project.guiFrame)));

                pop.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(project.guiFrame)));

                JMenu displayMenu = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
                JMenuItem normal = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this));
                normal.setEnabled(panel.displayMode != NORMAL);
                displayMenu.add(normal);
                JMenuItem mixed = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor.this));
                mixed.setEnabled(panel.displayMode != MIXED_MODE);
                displayMenu.add(mixed);

                pop.add(displayMenu);

                BeliefMonitor.showPopupCorrectly(pop, e);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Internal frame UI for belief monitors, supplying a custom title pane that can also be printed
     */
    private class BeliefMonitorUI extends BasicInternalFrameUI {

        /**
         * Creates a new <code>BeliefMonitorUI</code> instance.
         * 
         * @param w <code>JInternalFrame</code>-frame
         */
        public BeliefMonitorUI(BeliefMonitor w) {
            // Installing this UI replaces the frame's default title pane with BeliefMonitorTitle
            // through createNorthPane.
            super(w);
        }

        /**
         * Gives the NorthPane a title-Panel
         */
        public JComponent createNorthPane(JInternalFrame w) {
            // Called while the UI is installed. The title keeps the monitor so that its close
            // button can close the monitor through the GUI node.
            return new BeliefMonitorTitle(((BeliefMonitor) w).node, ((BeliefMonitor) w));
        }

        /**
         * Passes the scale to the title, which uses it for its height, font size and close-button
         * area.
         */
        public void setScaleFactor(double scaleFactor) {
            ((BeliefMonitorTitle) getNorthPane()).setScaleFactor(scaleFactor);
        }

        /**
         * Paints the title
         */
        public void paintTitle(Graphics g) {
            ((BeliefMonitorTitle) getNorthPane()).paintComponent(g);
        }

        /**
         * The close button is left out while the title is printed and turned back on afterwards.
         */
        public void printTitle(Graphics g) {
            ((BeliefMonitorTitle) getNorthPane()).removeButton();
            ((BeliefMonitorTitle) getNorthPane()).paintComponent(g);
            ((BeliefMonitorTitle) getNorthPane()).addButton();
        }

        /**
         * Sets the width of the title pane
         */
        public void setTitleWidth(int width) {
            // northPane is the title pane field inherited from BasicInternalFrameUI. Only its
            // width changes.
            northPane.setSize(width, northPane.getHeight());
        }

        /**
         * The title's overridden getHeight returns the scaled height whatever its bounds: 14 at
         * scale 1 and 21 at 1.5.
         */
        public int getTitleHeight() {
            return ((BeliefMonitorTitle) getNorthPane()).getHeight();
        }

        public int getTitleWidth() {
            return ((BeliefMonitorTitle) getNorthPane()).getWidth();
        }

        /**
         * Definition of a JPanel that should act as title
         * 
         */
        private class BeliefMonitorTitle extends JPanel {
            Node node;
            /**
             * Unscaled title height in pixels. The close button's size and hit area are derived
             * from it.
             */
            int height = 14;
            double scaleFactor = 1d;
            BeliefMonitor monitor;
            /**
             * Updated on mouse movement, with a repaint whenever it changes.
             */
            boolean overButton = false;
            /**
             * Cleared only while the title is printed, so the close button is not printed.
             */
            boolean buttonOn = true;

            public BeliefMonitorTitle(Node node, BeliefMonitor monitor) {
                this.node = node;
                this.monitor = monitor;

                addMouseListener(new MouseAdapter() {

                    public void mouseClicked(MouseEvent e) {
                        // A click right of width - 13*scale closes the monitor; with width 150 at
                        // scale 1 that is x > 137. Every click also raises the monitor.
                        if (e.getX() > (Math.rint(getWidth() - (height - 1) * scaleFactor))) {
                            monitor.node.closeMonitor();
                        }
                        moveToFront();
                    }
                });

                addMouseMotionListener(new MouseMotionAdapter() {

                    public void mouseMoved(MouseEvent e) {
                        boolean old = overButton;
                        overButton = e.getX() > (Math.rint(getWidth() - (height - 1) * scaleFactor));
                        if (old != overButton) repaint();
                    }
                });
            }

            /**
             * The scale factor can be set so that the monitor knows how to draw the
             * title, i.e. scaling the height and the title
             * @param scaleFactor
             */
            public void setScaleFactor(double scaleFactor) {
                this.scaleFactor = scaleFactor;
            }

            /**
             * Gets the height of the title scaled by the current scale factor
             */
            public int getHeight() {
                // Overridden so that height queries return 14*scale, rounded, regardless of
                // layout.
                return (int) Math.rint(height * scaleFactor);
            }

            public Dimension getPreferredSize() {
                // The preferred height truncates where getHeight rounds: 17 against 18 at scale
                // 1.25.
                return new Dimension(0, (int) (height * scaleFactor));
            }

            protected void removeButton() {
                buttonOn = false;
            }

            protected void addButton() {
                buttonOn = true;
            }

            /**
             * Draws a coloured bar with the node title centred and, unless printing, a square
             * close button with an X at the right end. Any exception is passed to the GUI error
             * class.
             */
            public void paintComponent(Graphics g) {
                try {
                    int width = getWidth();
                    int height = getHeight();
                    /*
                     * Use a default width when the title has not been laid out, e.g. while printing
                     */
                    if (width == 0) {
                        // A title that has not been laid out, such as during printing, is drawn
                        // 150 pixels wide at the unscaled height.
                        width = 150;
                        height = this.height;
                    }

                    String title = GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0);

                    /*
                     * No suffix yet - it is added when the title has to be shortened
                     */
                    String suffix = "";

                    g.setFont(this.getFont().deriveFont((float) (12d * scaleFactor)));
                    // Measured with the scaled font set just above.
                    Rectangle2D.Float gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(title, g);

                    /*
                     * While the string is wider than the title panel, shorten
                     * the text and add "..." at the end
                     */
                    while (gran.getWidth() > width - 8 && title.length() != 0) {
                        // While the text is wider than the title less 8 pixels, two characters are
                        // dropped and "..." is appended. An empty title ends the loop.
                        suffix = "...";
                        if (title.length() >= 2) title = title.substring(0, title.length() - 2);
                        else title = "";
                        gran = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(title + suffix, g);
                    }

                    /*
                     * Draw the colored background of the title
                     */
                    g.setColor(node.getColor());
                    // The background spans the width at the scaled title height, in the node's
                    // colour.
                    g.fillRect(0, 0, (int) Math.rint(width), (int) Math.rint(this.height * scaleFactor));

                    /*
                     * Draw the string itself
                     */
                    g.setColor(node.getTextColor());
                    // The baseline sits 2 base pixels above the bottom, scaled: 12 at scale 1.
                    g.drawString(title + suffix, (int) Math.rint((width - gran.getWidth()) / 2), (int) Math.rint((this.height - 2) * scaleFactor));
                    if (buttonOn) {
                        /*
                         * The close button is a square at the right end of the title
                         */
                        int buttonHeight = (int) Math.min(this.height, this.height * scaleFactor);
                        // The button's side is 14*scale, but never more than 14, so it shrinks
                        // with the scale and never grows. Its left edge is 2 pixels plus its side
                        // in from the right: 134 for a 150-pixel title at scale 1.
                        int buttonWidth = width - (buttonHeight + 2);

                        int y = 1;

                        /* Draw the background for the button */
                        g.setColor(node.getColor());
                        // The background is filled one pixel beyond the button on every side, so
                        // title text running under it is covered.
                        g.fillRect(buttonWidth - 1, y - 1, buttonHeight + 2, buttonHeight + 2);

                        /* Draw the borders of the button */
                        g.setColor(Color.black);
                        g.drawRect(buttonWidth, y, buttonHeight, buttonHeight);
                        // The two diagonals of the square form the X.
                        g.drawLine(buttonWidth, y, buttonHeight + buttonWidth, buttonHeight + y);
                        g.drawLine(buttonWidth, buttonHeight + y, buttonHeight + buttonWidth, y);
                    }
                } catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        }
    }
}
