package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCGLIMIDsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.Table;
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
import java.awt.font.GlyphVector;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * A class used to create belief monitors for network nodes. It also has the
 * capability to create a graph of the density function for continuous chance
 * nodes.
 * 
 */
public class BeliefMonitor extends JInternalFrame {

	/** The node associated with this monitor */
	Node node;

	/** A link to the node in the API */
	COM.garveren.HAPI.Node apiNode;

	BeliefMonitorPanel panel;

	// Bar layout constants
	static final int BELIEF_BAR = 0;
	static final int FINDING_BAR = 1;
	static final int INCONSISTENT_BAR = 2;
	static final int LIKELIHOOD_BAR = 3;
	static final int LOCKED_EVIDENCE_BAR = 4;
	static final int UTILITY_BAR = 5;

	/** Initial height, width and size per state */
	int initialMaxHeight = 16;
	int initialMaxWidth = 200;
	int sizePerState = 12;

	double scaleFactor = 1.0;

	GarverenProjectFrame project;

	ZoomableScrollPane scroller;

	private static final int SAFETY_MARGIN = 10;

	/** Interior page */
	JPanel interior = null;

	/**
	 * -1 never matches a stored arrangement, so the first paint always runs arrangeBars.
	 */
	int barsLayout = -1;

	boolean chanceHasUtility = false;

	boolean displayMeanVariance = false;

	private boolean printVisibleMonitor = false;

	/**
	 * The press point in the pressed panel's own coordinates, kept as the drag anchor.
	 */
	int mouseX;

	int mouseY;

	int actualHeight;

	int actualWidth;

	private Dimension maxSize;

	/** Normal display mode */
	public static final int NORMAL = 0;

	/** Delta display mode - absolute differences only */
	public static final int ABS_DELTA = 1;

	/** Delta display mode - percentage differences only */
	public static final int PERCENTAGE_DELTA = 2;

	/** Mixed display mode mode - difference and new belief */
	public static final int MIXED_MODE = 3;

	/** Density display mode - used for producing density plots */
	public static final int DENSITY_MODE = 4;

	/** The monitor window */
	BeliefMonitor outer = this;

	/**
	 * Creates a new belief monitor.
	 * 
	 * @param node
	 * @param f
	 * @throws ExceptionGarveren
	 */
	public BeliefMonitor(Node node, GarverenProjectFrame f) throws ExceptionGarveren {
		super(GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0), true, true);
		this.node = node;
		this.project = f;
		// Installing the UI creates the title pane, which reads this.node. The node must therefore
		// be assigned before this line.
		this.setUI(new BeliefMonitorUI(this));
		this.scaleFactor = this.scaleFactor;

		BeliefBarPanel p = f.getBeliefBarPanel();
		p.getDomain();
		// Each move is written to the model node so the monitor position is kept with it.
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				// Set the location in the model node
				BeliefMonitor.this.node.setMonitorLocation(e.getComponent()
						.getLocation());
				BeliefMonitor.this.repaint();
			}

		});
		// apiNode is the matching node in the belief bar panel's domain, not node.getAPINode()
		// itself.
		this.apiNode = p.getDomainNodeFor(node.getAPINode());

		// Any node that is not utility, function or continuous is treated as discrete.
		if (node instanceof UtilityNode)
			createUtilityMonitor((UtilityNode) node, f);
		else if (node instanceof FunctionNode)
			createFunctionMonitor((FunctionNode) node, f);
		else if (node instanceof ContinuousChanceNode)
			createContMonitor((ContinuousChanceNode) node, f);
		else
			createDiscMonitor(node, f);

	}

	/**
	 * Creates a belief monitor for a discrete node.
	 * 
	 * @param node
	 * @param f
	 * @throws ExceptionGarveren
	 */
	private void createDiscMonitor(Node node, GarverenProjectFrame f)
			throws ExceptionGarveren {

		if (apiNode instanceof COM.garveren.HAPI.DiscreteNode) {
			panel = new BeliefMonitorDPanel((COM.garveren.HAPI.DiscreteNode) apiNode, f, node);
			String initStatesString = f.getNetworkPanel().getHome()
					.getAttribute("HR_Monitor_InitStates");
			int initStates;
			try {
				initStates = Integer.parseInt(initStatesString);
			} catch (Exception e1) {
				// A missing or non-numeric HR_Monitor_InitStates falls back to 2 rows.
				initStates = 2;
			}
			scroller = new ZoomableScrollPane(panel);
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(Color.white);
			scroller.getViewport().setBackground(Color.white);
			setBackground(Color.white);

			getContentPane().add(scroller);

			setMinimumSize(calculateMinSize());

			// This is the height cap for initStates rows. At scale 1 with 5 states: 12 * 5 + 16 +
			// 14 title = 90.
			int prefMaxHeight = (int) Math.rint(this.scaleFactor
					* (sizePerState * initStates + initialMaxHeight))
					+ ((BeliefMonitorUI) getUI()).getTitleHeight();
			// Width is read before pack. Only when the packed height exceeds the cap does the
			// frame shrink to the cap and widen by the scrollbar. Otherwise pack's size stands.
			int prefWidth = getPreferredSize().width;
			pack();

			if (getPreferredSize().height > prefMaxHeight) {
				prefWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				setSize(new Dimension(prefWidth, prefMaxHeight));
			}
			setSelected(false);
		}

	}

	/**
	 * Creates a belief monitor for a utility node.
	 * 
	 * @param node
	 * @param f
	 * @throws ExceptionGarveren
	 */
	private void createUtilityMonitor(Node node, GarverenProjectFrame f)
			throws ExceptionGarveren {

		if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
			panel = new BeliefMonitorUtilityPanel((COM.garveren.HAPI.UtilityNode) apiNode, f, node);
			String initStatesString = f.getNetworkPanel().getHome()
					.getAttribute("HR_Monitor_InitStates");
			int initStates;
			try {
				initStates = Integer.parseInt(initStatesString);
			} catch (Exception e1) {
				initStates = 2;
			}
			scroller = new ZoomableScrollPane(panel);
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(Color.white);
			scroller.getViewport().setBackground(Color.white);
			setBackground(Color.white);

			this.getContentPane().add(scroller);

			setMinimumSize(calculateMinSize());

			int prefMaxHeight = (int) Math.rint(this.scaleFactor
					* (sizePerState * initStates + initialMaxHeight))
					+ ((BeliefMonitorUI) getUI()).getTitleHeight();
			int prefWidth = getPreferredSize().width;
			pack();

			if (getPreferredSize().height > prefMaxHeight) {
				prefWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				setSize(new Dimension(prefWidth, prefMaxHeight));
			}
			setSelected(false);
		}

	}

	/**
	 * Creates a belief monitor for a function node.
	 * 
	 * @param node
	 * @param f
	 * @throws ExceptionGarveren
	 */
	private void createFunctionMonitor(Node node, GarverenProjectFrame f)
			throws ExceptionGarveren {

		if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
			panel = new BeliefMonitorFunctionPanel((COM.garveren.HAPI.FunctionNode) apiNode, f,
					node);
			String initStatesString = f.getNetworkPanel().getHome()
					.getAttribute("HR_Monitor_InitStates");
			int initStates;
			try {
				initStates = Integer.parseInt(initStatesString);
			} catch (Exception e1) {
				initStates = 2;
			}

			scroller = new ZoomableScrollPane(panel);
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(Color.white);
			scroller.getViewport().setBackground(Color.white);
			setBackground(Color.white);

			this.getContentPane().add(scroller);

			setMinimumSize(calculateMinSize());

			int prefMaxHeight = (int) Math.rint(this.scaleFactor
					* (sizePerState * initStates + initialMaxHeight))
					+ ((BeliefMonitorUI) getUI()).getTitleHeight();
			int prefWidth = getPreferredSize().width;
			pack();

			if (getPreferredSize().height > prefMaxHeight) {
				prefWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				setSize(new Dimension(prefWidth, prefMaxHeight));
			}
			setSelected(false);
		}

	}

	/**
	 * Creates a belief monitor for a continuous chance node.
	 * 
	 * @param node
	 * @param f
	 * @throws ExceptionGarveren
	 */
	private void createContMonitor(ContinuousChanceNode node,
			GarverenProjectFrame f) throws ExceptionGarveren {

		// Continuous monitors size themselves from their content; the user cannot resize them.
		setResizable(false);
		panel = new BeliefMonitorCCPanel((COM.garveren.HAPI.ContinuousChanceNode) apiNode, f, node);
		((BeliefMonitorCCPanel) panel).initialize();
		setBackground(Color.white);

		setSize(getPreferredSize());

		setSelected(false);

		pack();
	}

	private Dimension calculateMaxSize() {
		Dimension max = getPreferredSize();
		// The largest size is the content's preferred size plus room for both scrollbars.
		max.width += scroller.getVerticalScrollBar().getPreferredSize().width;
		max.height += scroller.getHorizontalScrollBar().getPreferredSize().height;
		return max;
	}

	private Dimension calculateMinSize() {
		// At scale 1 the smallest size is 100 x 54: half the initial width, and two rows plus
		// title.
		int x = (int) Math.rint(this.scaleFactor * initialMaxWidth / 2);
		int y = (int) Math.rint(this.scaleFactor
				* (sizePerState * 2 + initialMaxHeight))
				+ ((BeliefMonitorUI) getUI()).getTitleHeight();
		Dimension min = new Dimension(x, y);
		return min;
	}

	private void setMaxSize(Dimension max) {
		Dimension totDim = new Dimension(max);
		this.setMaximumSize(max);
	}

	/**
	 * Defined by the panel used. Used to set a new display mode.
	 * 
	 * @param mode
	 */
	public void setDisplayMode(int mode) {
		panel.setDisplayMode(mode);
	}

	/**
	 * Defined by the panel used. Used to see a new display mode.
	 * 
	 * @return
	 */
	public int getDisplayMode() {
		return panel.getDisplayMode();
	}

	/**
	 * Method defined by the panel. Used to erase bars if node is removed
	 */
	public void setNotAlive() {
		panel.setIsAlive(false);
	}

	/**
	 * Used to turn off selection
	 * 
	 */
	public void setSelected(boolean b) {
	}

	/**
	 * We need to redefine setVisible to control the size etc.
	 * 
	 */
	public void setVisible(boolean v) {
		// The node is re-fetched first so the sizes below reflect the current domain.
		if (v)
			updateApiNode();

		if (panel != null)
			try {
				panel.repaint();
				panel.setSize(panel.getPreferredSize());

				// Adjust the size as required
				this.revalidate();
				int prefWidth = getPreferredSize().width;
				int prefHeight = getSize().height;

				// Content taller than the window gets a vertical scrollbar, so width is added for
				// it.
				if (getPreferredSize().height > prefHeight) {
					prefWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				}
				// A window taller than its content shrinks to fit, but never below
				// calculateMinSize.
				if (getPreferredSize().height < prefHeight) {
					prefHeight = getPreferredSize().height;
					Dimension min = calculateMinSize();
					if (getPreferredSize().height < min.height)
						prefHeight = min.height;
				}
				this.setSize(new Dimension(prefWidth, prefHeight));
			} catch (Exception ex) {
			}
		if (scroller != null) {
			// Update the size and max size of the window
			maxSize = calculateMaxSize();
			setMaxSize(maxSize);
		}
		super.setVisible(v);
		Dimension d = this.getSize();
		// AWT ignores setSize with the current size, so going 100 px taller and back forces a real
		// resize and re-layout.
		this.setSize(d.width, d.height + 100);
		this.setSize(d.width, d.height);
	}

	/**
	 * Used to arrange the monitor bars
	 * 
	 */
	protected void arrangeBars() {
		// Only discrete monitors rearrange. The height is then set to the initStates cap even when
		// the content is shorter.
		if (panel instanceof BeliefMonitorDPanel) {
			((BeliefMonitorDPanel) panel).arrangeBars();
			setVisible(true);
			int initStates;
			try {
				initStates = Integer.parseInt(project.getNetworkPanel()
						.getHome().getAttribute("HR_Monitor_InitStates"));
			} catch (Exception e1) {
				initStates = 2;
			}
			int prefMaxHeight = (int) Math.rint(this.scaleFactor
					* (sizePerState * initStates + initialMaxHeight))
					+ ((BeliefMonitorUI) getUI()).getTitleHeight();
			int prefWidth = getPreferredSize().width;

			if (getPreferredSize().height > prefMaxHeight) {
				prefWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
			}
			this.setSize(new Dimension(prefWidth, prefMaxHeight));
		}

	}

	/**
	 * Used to update the api node to ensure that changes in other panels are
	 * made available.
	 * 
	 */
	protected void updateApiNode() {
		try {
			Domain d = project.getBeliefBarPanel().getDomain();
			// The node is looked up by name each time rather than kept, so panels follow the node
			// object the belief bar domain currently holds.
			apiNode = d.getNodeByName(node.getName());
			panel.setNode(apiNode);
			panel.setIsAlive(true);
			this.repaint();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/**
	 * Replaces the interior panel for special renderers (namely the graph)
	 * 
	 * @param p
	 */
	protected void changeInterior(JPanel p) {
		// Only the previous interior is replaced; the first call just adds.
		if (interior != null)
			this.getContentPane().remove(interior);
		this.getContentPane().add(p);
		interior = p;
		this.revalidate();
		this.pack();
	}

	public void setScaleFactor(double scaleFactor) {
	}

	public void setScaleFactorPrint(double scaleFactor) {
		// The frame is resized by the ratio of new to old factor: 1.0 to 2.0 doubles it and 2.0
		// back to 1.0 halves it. Each step rounds to whole pixels.
		double zoom = scaleFactor / this.scaleFactor;
		this.scaleFactor = scaleFactor;
		if (!(panel instanceof BeliefMonitorCCPanel))
			((BeliefMonitorUI) getUI()).setScaleFactor(scaleFactor);
		// Continuous monitors stop here with the frame size unchanged. Their title is not scaled
		// either.
		if (panel.isContinuous())
			return;
		panel.setScaleFactor(scaleFactor);
		if (scroller != null)
			scroller.setScaleFactor(scaleFactor);
		
		this.setSize((int) Math.rint(this.getWidth() * zoom),
				(int) Math.rint(this.getHeight() * zoom));
		this.setMinimumSize(this.calculateMinSize());
		return;
	}

	public double getScaleFactor() {
		return this.scaleFactor;
	}

	public void paintComponent(Graphics g) {
		// These are compared against the values stored by the discrete panel's arrangeBars.
		// Changing the home domain's monitor attributes re-lays out the bars on the next paint.
		// For other panels this call does nothing.
		if (barsLayout != panel.getBarsArrangement()
				|| chanceHasUtility != panel.getChanceHasUtility()
				|| displayMeanVariance != panel.getDisplayMeanVariance()) {
			arrangeBars();
		}
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(HStroke.BASIC_STROKE);
		}
		super.paintComponent(g);
		// Publishes the frame bounds to the model node's panel on every paint.
		this.node.panel.setGraphicsSize(this.getBounds());
	}

	/**
	 * Call panel.update and then repaint
	 * 
	 * @param changesMade
	 */
	public void update(boolean changesMade) {
		panel.update(changesMade);
	}

	/**
	 * Used to update density function. Serves a dual purpose for both density
	 * and discrete mode.
	 * 
	 */
	public void updateGraph() {
		panel.updateGraph();
	}

	public void printVisibleMonitor(Graphics g, double factor) {
		this.setScaleFactorPrint(factor);
		// The flag is only set for the duration of this print call. The scale is then put back to
		// 1.0.
		printVisibleMonitor = true;
		this.print(g);
		printVisibleMonitor = false;
		this.setScaleFactorPrint(1.0);
	}

	/**
	 * Used by print and renderer instead of paint
	 * 
	 */
	public void print(Graphics g) {
		if (panel == null)
			return;
		int titleHeight = ((BeliefMonitorUI) getUI()).getTitleHeight();
		int panelHeight = panel.getHeight();
		int width = getWidth() - SAFETY_MARGIN;

		// If the frame is not visible
		if (getWidth() == 0) {
			// set default
			width = 150;
		}

		// Draw background
		int h = 0;
		int y = 0;
		// Printing the visible monitor shifts the bars up by the viewport's scroll position, so
		// the page matches what is on screen.
		if (printVisibleMonitor) {

			if (scroller != null) {
				h = scroller.getViewport().getViewRect().height;
				int x = scroller.getViewport().getViewPosition().x;
				y = scroller.getViewport().getViewPosition().y;
			} else if (interior != null) {
				h = interior.getBounds().height;
				int x = interior.getBounds().x;
				y = interior.getBounds().y;
			}

			panelHeight = this.getHeight() - titleHeight;
			g.setClip(-1, 0, width + 3, panelHeight + titleHeight);
		} else {
			g.setClip(-1, -1, width + 4, titleHeight + panelHeight + 10);
		}

		g.setColor(Color.white);
		g.fillRect(-1, titleHeight, width + 1 + 1,
				titleHeight + panelHeight + 3 + 1);

		// Draw the bars
		if (printVisibleMonitor) {
			g.translate(0, titleHeight + 1 - y);
			panel.print(g);
			g.translate(0, -(titleHeight + 1 - y));
			g.setColor(Color.black);
			g.drawLine(0, panelHeight + titleHeight - 1, width, panelHeight
					+ titleHeight - 1);
		} else {
			// Otherwise the whole panel is printed two pixels below the title, at the frame's
			// width.
			g.translate(0, titleHeight + 1 + 1);
			g.setColor(Color.black);
			panel.setSize(this.getWidth(),panel.getHeight());
			panel.print(g);
			g.translate(0, -(titleHeight + 1 + 1));
			g.setClip(-1, -1, width + 4, titleHeight + panelHeight + 10);
		}
		// Draw the title
		((BeliefMonitorUI) getUI()).setTitleWidth(this.getWidth());
		((BeliefMonitorUI) getUI()).printTitle(g);
		// Draw outer rectangle
		g.setColor(Color.black);
		g.drawRect(-1, 0, width + 1 + 1, titleHeight + panelHeight + 3 + 1);
		g.drawLine(-1, titleHeight, width, titleHeight);
	}

	/**
	 * Returns the full pixel height of the monitor. Note, does not check for
	 * invalid size.
	 * 
	 * @return
	 */
	public int getFullHeight() {
		// Panel height is 0 when the node is not alive, leaving only the title.
		return ((BeliefMonitorUI) getUI()).getTitleHeight() + panel.getHeight();
	}

	/**
	 * An abstract class used to different types of panels.
	 * 
	 * 
	 */
	private abstract class BeliefMonitorPanel extends JPanel {

		/** Initial bar width */
		static final int initialBarWidth = 90;

		/** Initial bar height */
		static final int initialBarHeight = 10;

		/** Initial margin for mean and variance display */
		static final int initialMeanVarianceMargin = 17;

		/** Initial left panel margin */
		static final int initialLeftMargin = 2;

		/** Initial top panel margin */
		static final int initialTopMargin = 2;

		/** Bar width */
		int barWidth = (int) (initialBarWidth * scaleFactor);

		/** Bar height */
		int barHeight = (int) (initialBarHeight * scaleFactor);

		/** Left margin */
		int leftMargin = (int) (initialLeftMargin * scaleFactor);

		/** Top margin */
		int topMargin = (int) (initialTopMargin * scaleFactor);

		/** Margin for mean and variance display */
		int meanVarianceMargin = (int) (initialMeanVarianceMargin * scaleFactor);

		/** A link to the node in the API */
		COM.garveren.HAPI.Node node;

		/** The GUI node associated with this monitor */
		Node guiNode;

		/** The index of the selected state */
		int selectedState = -1;

		/** The global size of all bars */
		int fullWidth = 0;

		/** Used to determine type of display */
		int displayMode = NORMAL;

		/**
		 * The panel font is always derived from this 12 pt base, so repeated setScaleFactor calls
		 * do not compound.
		 */
		Font orgFont = new PastingTextField().getFont().deriveFont(12f);

		/**
		 * Creates a new panel and attaches a mouse adapter that brings the
		 * monitor to front.
		 * 
		 */
		public BeliefMonitorPanel() {
			this.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					BeliefMonitor.this.moveToFront();
				}
			});

		}

		/**
		 * Used to return row closest to the mouse click point.
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		int getRow(int x, int y) {
			// Rows repeat every barHeight + topMargin pixels, with the margin above each bar. At
			// scale 1, y 15 gives row 1, and y 13 lands in the gap and gives -1.
			y -= topMargin;
			if (y < 0)
				return -1;
			if (y % (barHeight + topMargin) > barHeight)
				return -1;
			return y / (barHeight + topMargin);
		}

		/**
		 * Returns the height only if the panel is "alive"
		 * 
		 * @return
		 */
		public abstract int getHeight();

		/**
		 * Returns the bar height
		 * 
		 * @return
		 */
		public int getBarHeight() {
			return barHeight;
		}

		/**
		 * Changes scale factor for this panel.
		 * 
		 */
		public void setScaleFactor(double factor) {
			// Rounds rather than truncates as the field initialisers do, so factor 1.25 makes
			// barHeight 13, not 12.
			barWidth = (int) Math.round(initialBarWidth * factor);
			barHeight = (int) Math.round(initialBarHeight * factor);
			leftMargin = (int) Math.round(initialLeftMargin * factor);
			topMargin = (int) Math.round(initialTopMargin * factor);
			fullWidth = 0;
			this.setFont(orgFont.deriveFont((float)(12 * factor)));
		}

		/**
		 * Used to set the node that we monitor
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public abstract void setNode(COM.garveren.HAPI.Node node)
				throws ExceptionGarveren;

		public boolean isContinuous() {
			return false;
		}

		protected void update(boolean changesMade) {
			repaint();
		}

		/**
		 * Used to update density function. Serves a dual purpose (discrete
		 * panel do not repaint unless changes are made).
		 * 
		 */
		public void updateGraph() {
		}

		/**
		 * Used when panel is printed
		 * 
		 */
		public void print(Graphics g) {
		}

		/**
		 * Set the display mode represented by the associated integers
		 * 
		 * @param m
		 */
		public void setDisplayMode(int m) {
			displayMode = m;
		}

		/**
		 * Returns the current display mode represented as an integer
		 * 
		 * @return
		 */
		public int getDisplayMode() {
			return displayMode;
		}

		boolean isAlive = true;

		/**
		 * Defines if all interface component are alive
		 * 
		 * @param b
		 */
		public void setIsAlive(boolean b) {
			isAlive = b;
		}

		/**
		 * Paints the bars
		 * 
		 */
		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Returns arrangement in case of node with utility and multi-info
		 * values
		 * 
		 * @return
		 */
		public int getBarsArrangement() {
			// Reads the attribute on every call. 1 means stacked and 0 side by side; missing or
			// non-numeric means 0.
			try {
				return Integer
						.parseInt(project
								.getNetworkPanel()
								.getHome()
								.getAttribute("HR_Monitor_Utility_Arrange"));
			} catch (Exception e) {
				return Integer.parseInt("0");
			}
		}

		/**
		 * Returns if mean and variance are to be displayed
		 * 
		 * @return
		 */
		public boolean getDisplayMeanVariance() {
			// A missing or non-numeric attribute means mean and variance are shown.
			try {
				return Integer
						.parseInt(project
								.getNetworkPanel()
								.getHome()
								.getAttribute("HR_Monitor_Mean_Variance")) == 1;
			} catch (Exception e) {
				return Integer.parseInt("1") == 1;
			}
		}

		/**
		 * Returns if the monitor should handle chance nodes with utilities
		 * 
		 * @return
		 */
		public boolean getChanceHasUtility() {
			// A missing or non-numeric attribute means chance nodes show utilities.
			try {
				return Integer
						.parseInt(project
								.getNetworkPanel()
								.getHome()
								.getAttribute(
										"HR_Monitor_Chance_Utility")) == 1;
			} catch (Exception e) {
				return Integer.parseInt("1") == 1;
			}
		}

		/**
		 * Paints mean and variance
		 * 
		 * @param g
		 * @throws ExceptionGarveren
		 */
		public void paintMeanVariance(Graphics g) throws ExceptionGarveren {
			int width = getWidth();
			int y = getHeight() - meanVarianceMargin;
			g.setColor(Color.black);
			// The rule sits at the bottom of the band that the chance panel leaves free. The text
			// is centred and its baseline is at its own height.
			g.drawLine(0, meanVarianceMargin, width, meanVarianceMargin);

			NetworkPanel n = project.getNetworkPanel();
			int precision = n.guiFrame.preferences.precision;
			// Callers only reach this for numbered or interval discrete chance nodes, so the cast
			// holds.
			Double d = GarverenGUIUtils.average(
					(COM.garveren.HAPI.DiscreteChanceNode)n.projectFrame.beliefBars.getDomainNodeFor(guiNode.getAPINode()), n, false, null);
			String dS = GarverenGUIUtils.printDouble(d.doubleValue(), precision);
			d = GarverenGUIUtils.variance(
					(COM.garveren.HAPI.DiscreteChanceNode)n.projectFrame.beliefBars.getDomainNodeFor(guiNode.getAPINode()), n);
			String vS = GarverenGUIUtils.printDouble(d.doubleValue(), precision);
			String s = "\u03BC=" + dS + ", \u03C3" + "2=" + vS;
			Graphics2D g2d = (Graphics2D) g;
			GlyphVector gv = g.getFont().createGlyphVector(
					((Graphics2D) g).getFontRenderContext(), s);
			Rectangle2D.Float rect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(s, g);
			g2d.drawGlyphVector(gv, (float) (width / 2 - rect.getWidth() / 2.),
					(float) (0. + rect.getHeight()));
		}

	}

	/**
	 * Utility class used to paint nodes with or without utilities for chance
	 * parts.
	 * 
	 */
	private class BeliefMonitorDPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.DiscreteNode node;

		GarverenProjectFrame project;

		protected BeliefMonitorDCPanel DCPanel = null;

		protected BeliefMonitorDDPanel DDPanel = null;

		/**
		 * Creates the various panels used. Recall that all nodes can have
		 * belief values and a second row of utility bars.
		 * 
		 * @param node
		 * @param project
		 * @param beliefMonitor
		 */
		public BeliefMonitorDPanel(COM.garveren.HAPI.DiscreteNode node, GarverenProjectFrame project,
				Node beliefMonitor) {
			super();
			this.node = node;

			setLayout(new BorderLayout());
			setBackground(Color.WHITE);

			DCPanel = new BeliefMonitorDCPanel(node, project, beliefMonitor);
			this.add(DCPanel, BorderLayout.NORTH);

			// The decision/utility panel only exists in LIMIDs mode.
			if (project.networkPanel.isLIMIDs()) {
				DDPanel = new BeliefMonitorDDPanel(node, project, beliefMonitor);
				this.add(DDPanel, BorderLayout.CENTER);
			}

			// getBarsArrangement reads the monitor's project field, not this panel's, so calling
			// it before line 930 works.
			arrangeBars();

			this.project = project;
			this.guiNode = beliefMonitor;

			addMouseListener(new MonitorDListener());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (!BeliefMonitorDPanel.this.isAlive)
						return;

					if (project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDPanel.this.node)
						project.getBeliefBarPanel().setSelectedNode(
								BeliefMonitorDPanel.this.node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					// The panel moves with the frame, so the offset from the press point is the
					// frame's move. A press at (10, 5) dragged to (14, 8) moves the frame by (4,
					// 3).
					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

		}

		/**
		 * Arranges the node
		 * 
		 */
		public void arrangeBars() {

			// These are the values the monitor compares against in paintComponent.
			barsLayout = getBarsArrangement();
			chanceHasUtility = getChanceHasUtility();
			displayMeanVariance = getDisplayMeanVariance();

			// If a chance node has utility and a belief monitor is
			// shown, add it here.
			if (getChanceHasUtility() && DDPanel != null) {
				// A component already added keeps its BorderLayout position, so it is removed and
				// added again to apply the new one. Chance nodes without utility display drop the
				// utility panel from the layout but keep the reference.
				this.remove(DDPanel);
				this.add(DDPanel, BorderLayout.CENTER);
			} else if (node instanceof COM.garveren.HAPI.DiscreteChanceNode && DDPanel != null)
				this.remove(DDPanel);

			// 1 stacks the chance bars above the utility bars; anything else puts them to the
			// left.
			if (getBarsArrangement() == 1) {
				this.remove(DCPanel);
				this.add(DCPanel, BorderLayout.NORTH);
			} else {
				this.remove(DCPanel);
				this.add(DCPanel, BorderLayout.WEST);
			}
		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			// Handles LIMIDs mode being switched after creation by building or dropping the
			// utility panel.
			this.node = (COM.garveren.HAPI.DiscreteNode) node;
			DCPanel.setNode(node);
			boolean limids = project.networkPanel.isLIMIDs();
			if (limids && DDPanel != null) {
				DDPanel.setNode(node);
			}
			else if (limids && DDPanel == null) {
				DDPanel = new BeliefMonitorDDPanel((COM.garveren.HAPI.DiscreteNode) node,
						project, guiNode);
				this.add(DDPanel, BorderLayout.CENTER);
			} else if (!limids && DDPanel != null) {
				this.remove(DDPanel);
				DDPanel = null;
			}
		}

		/**
		 * Prints the discrete nodes
		 * 
		 */
		public void print(Graphics g) {
			// Ensure consistent layout
			arrangeBars();

			// Make sure everything is initialised correctly
			this.setSize(this.getPreferredSize());
			DCPanel.setSize(this.getPreferredSize());

			DCPanel.print(g);

			// If the node is a decision or a chance with
			// utility then paint the next panel
			if ((node instanceof COM.garveren.HAPI.DiscreteChanceNode && chanceHasUtility || node instanceof COM.garveren.HAPI.DiscreteDecisionNode)
					&& project.networkPanel.isLIMIDs()) {

				// Printing repeats the layout by translation: beside at barWidth, or below at the
				// chance panel's height.
				if (getBarsArrangement() == 0) {
					g.translate(DCPanel.barWidth, 0);
					DDPanel.setSize(this.getPreferredSize());
					DDPanel.print(g);
					g.translate(-DCPanel.barWidth, 0);
				} else {
					DDPanel.setSize(DDPanel.getPreferredSize());
					g.translate(0, (int) DCPanel.getPreferredSize().getHeight());
					DDPanel.print(g);
					g.translate(0, -(int) DCPanel.getPreferredSize()
							.getHeight());
				}
			}
			if (displayMeanVariance
					&& (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode))
				try {
					paintMeanVariance(g);
				} catch (ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paint(Graphics g) {
			super.paint(g);

			// Paint mean and variance
			if (displayMeanVariance
					&& (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode))
				try {
					paintMeanVariance(g);
				} catch (ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
		}

		/**
		 * Returns the height only if the panel is "alive"
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			// Other panel gets painted under all circumstances
			h = DCPanel.getHeight();

			// Side by side, only the chance panel's height counts.
			if (DDPanel != null && node instanceof COM.garveren.HAPI.DiscreteChanceNode
					&& getChanceHasUtility() && getBarsArrangement() == 1) {
				h += DDPanel.getHeight();
			}

			if (DDPanel != null && node instanceof COM.garveren.HAPI.DiscreteDecisionNode
					&& getBarsArrangement() == 1) {
				h += DDPanel.getHeight();
			}

			return h;
		}

		/**
		 * Defines if all interface component are alive
		 * 
		 * @param b
		 */
		public void setIsAlive(boolean alive) {
			super.setIsAlive(alive);
			DCPanel.setIsAlive(alive);
			if (DDPanel != null)
				DDPanel.setIsAlive(alive);
		}

		/**
		 * Passes the message on to the discrete and diagnose panel
		 * 
		 */
		public void setDisplayMode(int mode) {
			super.setDisplayMode(mode);
			DCPanel.setDisplayMode(mode);
			if (DDPanel != null) {
				// The utility panel only supports NORMAL and ABS_DELTA. Percentage and mixed modes
				// show it as NORMAL, and its popup offers only those two.
				if (mode == NORMAL || mode == ABS_DELTA)
					DDPanel.setDisplayMode(mode);
				else
					DDPanel.setDisplayMode(NORMAL);
			}
		}

		/**
		 * Returns the parent bars width if the panel is "alive".
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);
			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			Dimension d1 = DCPanel.getPreferredSize();

			// Side by side the widths add up; stacked the heights add up and the width is the
			// larger one.
			if (getBarsArrangement() == 0) {
				if (getChanceHasUtility()
						&& node instanceof COM.garveren.HAPI.DiscreteChanceNode && DDPanel != null)
					d1.setSize(DCPanel.getPreferredSize().getWidth()
							+ DDPanel.getPreferredSize().getWidth(), d1
							.getHeight());
				if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null)
					d1.setSize(DCPanel.getPreferredSize().getWidth()
							+ DDPanel.getPreferredSize().getWidth(), d1
							.getHeight());
			} else {
				if (getChanceHasUtility()
						&& node instanceof COM.garveren.HAPI.DiscreteChanceNode && DDPanel != null)
					d1.setSize(Math.max(d1.getWidth(), DDPanel
							.getPreferredSize().getWidth()), d1.getHeight()
							+ DDPanel.getPreferredSize().getHeight());
				if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null)
					d1.setSize(Math.max(d1.getWidth(), DDPanel
							.getPreferredSize().getWidth()), d1.getHeight()
							+ DDPanel.getPreferredSize().getHeight());
			}

			return d1;
		}
	}

	/**
	 * Utility class used to paint nodes with utility
	 * 
	 */
	private class BeliefMonitorUtilityPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.UtilityNode node;

		GarverenProjectFrame project;

		UtilityNodeMonitorModel model;

		/**
		 * Creates a new panel
		 * 
		 * @param domainNode
		 * @param projectFrame
		 * @param beliefMonitor
		 */
		public BeliefMonitorUtilityPanel(COM.garveren.HAPI.UtilityNode domainNode,
				GarverenProjectFrame projectFrame, Node beliefMonitor) {
			super();

			this.node = domainNode;
			this.project = projectFrame;
			this.guiNode = beliefMonitor;

			try {
				model = new UtilityNodeMonitorModel(node);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}

			addMouseListener(new MonitorDListener());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (project.getBeliefBarPanel().getSelectedNode() != node)
						project.getBeliefBarPanel().setSelectedNode(node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.UtilityNode) node;
			model.setNode(this.node);
		}

		/**
		 * Prints the node
		 * 
		 */
		public void print(Graphics g) {
			paintComponent(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paintComponent(Graphics g) {
			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return;

			double abs = Double.NEGATIVE_INFINITY;
			String valueS = "";

			if (g instanceof Graphics2D) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setStroke(HStroke.BASIC_STROKE);
			}

			int width = getWidth();
			int height = getHeight();

			// If the frame is not visible
			if (width == 0) {
				width = 150 - SAFETY_MARGIN;
				g.setClip(0, 0, width, height);
			}

			// Draw background
			g.setColor(Color.white);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			try {
				boolean d = true;
				if (displayMode != ABS_DELTA
						|| !node.getHomeDomain().evidenceIsPropagated()) {
					d = false;
				}
				Table t = node.getTable();

				// First, determine highest value
				int utSize = t.getSize();
				// The utility bar is scaled against the largest |entry| in the whole table.
				// Entries -50 and 20 with utility 10 give (int)(0.2 * 45) = 9 px at barWidth 90.
				for (int i = 0; i < utSize; i++) {
					abs = Math.max(abs, Math.abs(t.getDataItem(i)));
				}

				double utility = 0.;

				// Determine the utility
				if (d) {
					utility = model.getDeltaValueAt(0);
				} else
					utility = model.getValueAt(0);

				// Convert the utility value
				valueS = BeliefBarNodePainter.convertValue(utility,
						project.guiFrame.preferences.precision + 2,
						project.guiFrame.preferences.precision);

				// Draw the bar
				try {
					// Colour 5 is UTILITY_BAR.
					g.setColor(project.guiFrame.preferences.barColors.get(5));
					int size = 0;
					// An empty table leaves abs at -Infinity. utility / -Infinity is ±0, so no bar
					// is drawn.
					if (abs == 0)
						size = 0;
					else
						size = (int) ((utility / abs) * (this.barWidth / 2));
					if (size >= 0)
						g.fillRect(this.leftMargin + this.barWidth / 2,
								this.topMargin, size, this.barHeight);
					else
						g.fillRect(this.leftMargin + this.barWidth / 2 + size,
								this.topMargin, -size, this.barHeight);
				} catch (Exception e) {
					g.setColor(Color.black);
				}

				// Draw rectangles around the bars
				g.setColor(Color.black);
				g.drawRect(this.leftMargin, this.topMargin, this.barWidth,
						this.barHeight);

				// Draw separator
				g.drawLine(this.leftMargin + barWidth / 2, this.topMargin,
						this.leftMargin + barWidth / 2, this.topMargin
								+ this.barHeight);

				// Draw the value
				g.setFont(this.getFont());
				Rectangle2D.Float boundingBoxValue = (Rectangle2D.Float) g
						.getFontMetrics().getStringBounds(valueS, g);
				g.drawString(valueS, this.barWidth + this.leftMargin
						- (int) boundingBoxValue.getWidth() - 2,
						this.topMargin + this.barHeight);

			} catch (Exception e) {
				new GarverenGUIError(e);
			}

		}

		/**
		 * Returns the height only if the panel is "alive".
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			try {
				// Compute the height
				h = this.topMargin + this.topMargin + this.barHeight;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			return h;
		}

		/**
		 * Returns the panel size required to draw this panel.
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			Object n = null;
			try {
				// Precompute the full width
				fullWidth = 0;
				if (fullWidth == 0) {
					FontMetrics fm = this.getFontMetrics(this.getFont());
					Rectangle r = new Rectangle(SwingUtilities
							.computeStringWidth(fm, " "),
							(int) (fm.getHeight()));

					// Compute the full width
					if (r.getWidth() > fullWidth)
						fullWidth = (int) r.getWidth();
				}

				// At scale 1 the height is 2 + 2 + 10 = 14. The width only reserves one space for
				// a label.
				d.setSize(fullWidth + this.leftMargin
						+ Math.round(5 * scaleFactor) + this.barWidth,
						this.topMargin + (this.topMargin + this.barHeight));

			} catch (Exception ey) {
				new GarverenGUIError(ey);
			}

			return d;
		}

	}

	/**
	 * Utility class used to paint nodes with functions
	 * 
	 */
	private class BeliefMonitorFunctionPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.FunctionNode node;

		GarverenProjectFrame project;

		FunctionNodeMonitorModel model;

		/**
		 * Creates a new panel
		 * 
		 * @param domainNode
		 * @param projectFrame
		 * @param beliefMonitor
		 */
		public BeliefMonitorFunctionPanel(COM.garveren.HAPI.FunctionNode domainNode,
				GarverenProjectFrame projectFrame, Node beliefMonitor) {
			super();

			this.node = domainNode;
			this.project = projectFrame;
			this.guiNode = beliefMonitor;

			try {
				model = new FunctionNodeMonitorModel(node);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			addMouseListener(new MonitorDListener());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (project.getBeliefBarPanel().getSelectedNode() != node)
						project.getBeliefBarPanel().setSelectedNode(node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.FunctionNode) node;
			model.setNode(this.node);
		}

		/**
		 * Prints the node
		 * 
		 */
		public void print(Graphics g) {
			paintComponent(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paintComponent(Graphics g) {
			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return;

			double abs = 0.;
			int fsize = 0;

			String valueS = "";

			if (g instanceof Graphics2D) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setStroke(HStroke.BASIC_STROKE);
			}

			int width = getWidth();
			int height = getHeight();

			// If the frame is not visible
			if (width == 0) {
				width = 150 - SAFETY_MARGIN;
				g.setClip(0, 0, width, height);
			}

			// Draw background
			g.setColor(Color.white);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			try {
				double val = 0.;
				boolean valueComputed = true;

				try {
					// Determine the value.
					val = model.getValueAt(0);
				} catch (ExceptionGarveren e) {
					// If the value cannot be computed, "XXX" is shown instead of a number.
					valueComputed = false;
				}

				// Convert the value
				if (valueComputed)
					valueS = BeliefBarNodePainter.convertValue(val,
							project.guiFrame.preferences.precision + 2,
							project.guiFrame.preferences.precision);
				else
					valueS = "XXX";

				// Draw the value
				g.setColor(Color.black);
				g.setFont(this.getFont());
				Rectangle2D.Float boundingBoxValue = (Rectangle2D.Float) g
						.getFontMetrics().getStringBounds(valueS, g);
				g.drawString(valueS, this.barWidth + this.leftMargin
						- (int) boundingBoxValue.getWidth() - 2,
						this.topMargin + this.barHeight);

			} catch (Exception e) {
				new GarverenGUIError(e);
			}

		}

		/**
		 * Returns the height only if the panel is "alive".
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			try {
				// Compute the height
				h = this.topMargin + this.topMargin + this.barHeight;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			return h;
		}

		/**
		 * Returns the panel size required to draw this panel.
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			Object n = null;
			try {
				fullWidth = 0;
				// Precompute the full width
				if (fullWidth == 0) {
					FontMetrics fm = this.getFontMetrics(this.getFont());
					Rectangle r = new Rectangle(SwingUtilities
							.computeStringWidth(fm, " "),
							(int) (fm.getHeight()));

					// Compute the full width
					if (r.getWidth() > fullWidth)
						fullWidth = (int) r.getWidth();
				}

				d.setSize(fullWidth + this.leftMargin
						+ Math.round(5 * scaleFactor) + this.barWidth,
						this.topMargin + (this.topMargin + this.barHeight));

			} catch (Exception ey) {
				new GarverenGUIError(ey);
			}

			return d;
		}

	}

	/**
	 * Utility class used to paint nodes with or without utilities for chance
	 * parts.
	 * 
	 */
	private class BeliefMonitorDCPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.DiscreteNode node;

		GarverenProjectFrame project;

		DiscreteChanceNodeMonitorModel model;

		/**
		 * Creates a new panel
		 * 
		 * @param node
		 * @param p
		 * @param n
		 */
		public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteChanceNode node,
				GarverenProjectFrame p, Node n) {
			this((COM.garveren.HAPI.DiscreteNode) node, p, n);
		}

		/**
		 * Creates a new panel
		 * 
		 * @param node
		 * @param projectFrame
		 * @param beliefMonitor
		 */
		public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteNode node,
				GarverenProjectFrame projectFrame, Node beliefMonitor) {
			super();
			this.node = node;

			try {
				model = new DiscreteChanceNodeMonitorModel(node);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}

			this.project = projectFrame;
			this.guiNode = beliefMonitor;

			addMouseListener(new MonitorDCListener());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (!BeliefMonitorDCPanel.this.isAlive)
						return;

					if (project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDCPanel.this.node)
						project.getBeliefBarPanel().setSelectedNode(
								BeliefMonitorDCPanel.this.node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

		}

		/**
		 * Used to return row closest to the mouse click point.
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		int getRow(int x, int y) {
			// Same as the base getRow, except that clicks in the mean/variance band fall outside
			// every row.
			int mean = 0;
			if (displayMeanVariance
					&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)) {
				mean = meanVarianceMargin;
			}
			y = y - mean - topMargin;

			if (y < 0)
				return -1;

			if (y % (barHeight + topMargin) > barHeight)
				return -1;

			return y / (barHeight + topMargin);
		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.DiscreteNode) node;
			model.setNode(this.node);
		}

		/**
		 * Prints the node
		 * 
		 */
		public void print(Graphics g) {
			paintComponent(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return;

			if (g instanceof Graphics2D) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setStroke(HStroke.BASIC_STROKE);
			}

			double abs = 0.0;
			int width = getWidth();
			int height = getHeight();

			// If the frame is not visible
			if (width == 0) {
				width = 150 - SAFETY_MARGIN;
				// Printing with LIMIDs bars side by side clips to the bar itself, so the state
				// labels are left to the decision panel on the right.
				if (project.networkPanel.isLIMIDs()
						&& getBarsArrangement() == 0) {
					g.setClip(0, 0, this.barWidth, height);
				} else {
					g.setClip(0, 0, width, height);
				}
			}

			// Draw background
			g.setColor(Color.white);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			// Leave room for the mean and variance.
			if (displayMeanVariance
					&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)) {
				// Bars are shifted down by meanVarianceMargin so the band drawn by
				// paintMeanVariance stays clear. getRow and getHeight apply the same offset.
				g.translate(0, meanVarianceMargin);
			}

			try {
				// absValue is at least 1. In percentage mode it becomes the largest |percentage
				// delta|, so that bar fills half the width: values 2.0 and -0.5 give 45 px right
				// and 11 px left at barWidth 90. In ABS_DELTA it stays 1, so a delta of ±1 fills
				// half.
				double absValue = 1.0;
				if (displayMode == PERCENTAGE_DELTA) {
					for (int i = 0; i < model.getBarCount(); i++) {
						absValue = Math.max(absValue, Math.abs(model
								.getPercentageDelta(i)));
					}
				}
				boolean propagated = node.getHomeDomain().evidenceIsPropagated();
				for (int i = 0, nc = node.getNumberOfStates(); i < nc; i++) {
					// Delta and mixed drawing only apply once evidence is propagated. Before that
					// every mode draws a plain bar.
					boolean d = propagated;
					double value = 0.0;
					if (node.evidenceIsEntered()) {
						// Evidence is entered
						if (node
								.getHomeDomain()
								.evidenceModeIs(
										Domain.H_EVIDENCE_MODE_FAST_RETRACTION)
								&& !node.evidenceToPropagate()
								&& !project.evidenceIsLocked) {
							// In fast-retraction mode, with propagated and unlocked evidence, the
							// bar shows the belief rather than the entered finding.
							value = model.getValueAt(i);
						} else {
							value = model.getFindingAt(i);
						}
						g.setColor(project.guiFrame.preferences.barColors
								.get(1));
						// Likelihood evidence, or evidence with no single selected state, uses
						// colour 3. Once propagated and unlocked it shows the belief. Locked
						// evidence then overrides the colour with 4.
						if (node.likelihoodIsEntered()
								|| node.getSelectedState() < 0) {
							g.setColor(project.guiFrame.preferences.barColors
									.get(3));
							if (!node.evidenceToPropagate()
									&& !project.evidenceIsLocked)
								value = model.getValueAt(i);
						}
						if (project.evidenceIsLocked) {
							g.setColor(project.guiFrame.preferences.barColors
									.get(4));
						}
					} else {// No evidence
						// Without evidence, the inconsistent colour 2 is used whenever the tree is
						// flagged or the domain has evidence or tables still to propagate.
						if (project.getBeliefBarPanel().tree.paintInconcistent
								|| project.getBeliefBarPanel().getDomain()
										.evidenceToPropagate()
								|| project.getBeliefBarPanel().getDomain()
										.tablesToPropagate()) {
							g.setColor(project.guiFrame.preferences.barColors
									.get(2));
						} else {
							g.setColor(project.guiFrame.preferences.barColors
									.get(0));
						}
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

					// Draw the bar
					if ( d
							&& (displayMode == ABS_DELTA || displayMode == PERCENTAGE_DELTA)) {
						// Delta bars grow from the centre: negative to the left, positive starting
						// one pixel right of centre. In ABS_DELTA at barWidth 90, -0.2 gives a 9
						// px bar ending at the centre.
						if (value < 0) {
							g.fillRect(leftMargin
									+ barWidth
									/ 2
									+ (int) (value / absValue * barWidth / 2.),
									topMargin + (topMargin + barHeight) * i,
									-(int) (value / absValue * barWidth / 2.),
									barHeight);
						} else
							g.fillRect(leftMargin + barWidth / 2 + 1, topMargin
									+ (topMargin + barHeight) * i,
									(int) (value / absValue * barWidth / 2.),
									barHeight);
						g.setColor(Color.black);
					} else if (displayMode != NORMAL && d) {
						// In mixed mode the top two thirds show the new belief and the bottom
						// third, darker, shows the old one. With barHeight 10 that is 6 px and 3
						// px. Other non-normal modes draw no bar here.
						if (displayMode == MIXED_MODE) {
							g
									.fillRect(leftMargin, topMargin
											+ (topMargin + barHeight) * i, (int) (value * barWidth),
											2 * barHeight / 3);
							g.setColor(g.getColor().darker());
							g
							.fillRect(leftMargin, topMargin
									+ (topMargin + barHeight) * i + 2 * barHeight / 3,
									(int) (model.getOldValueAt(i) * barWidth),
									barHeight / 3);
						}
					} else {
						g.fillRect(leftMargin, topMargin
								+ (topMargin + barHeight) * i,
								(int) (value * barWidth), barHeight);
					}

					g.setFont(this.getFont());
					g.setColor(Color.black);

					String p = BeliefBarNodePainter.convertValue(value * 100.,
							project.guiFrame.preferences.precision + 2,
							project.guiFrame.preferences.precision);

					// Fix the paint suffix
					if (d && displayMode == PERCENTAGE_DELTA) {
						// The percentage label caps precision at 4 digits and appends "%". Other
						// modes print value * 100.
						int finalPrecision = Math.min(4,
								project.guiFrame.preferences.precision);
						p = BeliefBarNodePainter.convertValue(value * 100.,
								finalPrecision + 2, finalPrecision);
						p += "%";
					}
					Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
							.getFontMetrics().getStringBounds(p, g);
					// Row i's bar starts at y = topMargin + 12i at scale 1. Text baselines sit at
					// its bottom edge, 12(i + 1). Labels start 5 px right of the bar; values end 2
					// px inside it.
					g
							.drawString(GarverenGUIUtils.getNodeStateLabel(
									node, i), this.barWidth
									+ this.leftMargin + 5,
									(this.topMargin + this.barHeight) * (i + 1));
					g.setColor(Color.black);
					g.drawString(p, this.barWidth + this.leftMargin
							- (int) boundingBox.getWidth() - 2,
							(this.topMargin + this.barHeight) * (i + 1));
				}

				if (displayMeanVariance
						&& (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode)) {
					// This undoes the shift above. It must use the same condition, or later
					// painting with this Graphics is displaced.
					g.translate(0, -meanVarianceMargin);
				}

			} catch (Exception e1) {
				new GarverenGUIError(e1);
			}

		}

		/**
		 * Returns the height only if the panel is "alive".
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			// At scale 1, three states give 2 + 12 * 3 = 38 px, plus 17 when mean and variance are
			// shown.
			try {
				// Compute the height
				h = topMargin + (topMargin + barHeight) * model.getBarCount();
				if (displayMeanVariance
						&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)) {
					h += meanVarianceMargin;
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			return h;
		}

		/**
		 * Returns the panel size required to draw this panel.
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			Object n = null;
			try {
				fullWidth = 0;
				// Precompute the full width
				if (fullWidth == 0) {
					FontMetrics fm = this.getFontMetrics(this.getFont());
					// The width is set by the widest state label.
					for (int i = 0; i < model.getBarCount(); i++) {
						// Compute the label
						Rectangle r = new Rectangle(SwingUtilities.computeStringWidth(fm,
								GarverenGUIUtils.getNodeStateLabel(
										node, i)), (int) (fm
								.getHeight()));
						// Compute the full width
						if (r.getWidth() > fullWidth)
							fullWidth = (int) r.getWidth();
					}
				}

				// Labels are left out when utility bars are placed beside
				if (project.networkPanel.isLIMIDs()
						&& getChanceHasUtility()
						&& getBarsArrangement() == 0) {
					// The utility panel placed beside this one draws the same state labels, so
					// their width is not counted here.
					d
							.setSize(this.leftMargin
									+ Math.round(5 * scaleFactor) + this.barWidth,
									getHeight());
				} else { // All other
					d
							.setSize(fullWidth + this.leftMargin
									+ Math.round(5 * scaleFactor) + this.barWidth,
									getHeight());
				}
			} catch (Exception ey) {
				new GarverenGUIError(ey);
			}

			return d;
		}

	}

	/**
	 * Utility class used to paint decisions nodes
	 * 
	 */
	private class BeliefMonitorDDPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.DiscreteNode node;

		GarverenProjectFrame project;

		DiscreteDecisionNodeMonitorModel model;

		/**
		 * Creates a new panel
		 * 
		 * @param domainNode
		 * @param p
		 * @param n
		 */
		public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteDecisionNode domainNode,
				GarverenProjectFrame p, Node n) {
			this((COM.garveren.HAPI.DiscreteNode) domainNode, p, n);

		}

		/**
		 * Creates a new panel
		 * 
		 * @param domainNode
		 * @param projectFrame
		 * @param beliefMonitor
		 */
		public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteNode domainNode,
				GarverenProjectFrame projectFrame, Node beliefMonitor) {
			super();

			this.node = domainNode;
			this.project = projectFrame;
			this.guiNode = beliefMonitor;

			try {
				model = new DiscreteDecisionNodeMonitorModel(node);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}

			addMouseListener(new MonitorDCListener());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (project.getBeliefBarPanel().getSelectedNode() != node)
						project.getBeliefBarPanel().setSelectedNode(node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 * @throws ExceptionGarveren
		 */
		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.DiscreteNode) node;
			model.setNode(this.node);
		}

		/**
		 * Prints the node
		 * 
		 */
		public void print(Graphics g) {
			paintComponent(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Paints the components of a node.
		 * 
		 * @param g
		 */
		public void paintComponent(Graphics g) {
			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return;

			double abs = Double.NEGATIVE_INFINITY;
			String pS = "";

			if (g instanceof Graphics2D) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setStroke(HStroke.BASIC_STROKE);
			}

			int width = getWidth();
			int height = getHeight();

			// If the frame is not visible
			if (width == 0) {
				width = 150 - SAFETY_MARGIN;
				g.setClip(0, 0, width, height);
			}

			// Draw background
			g.setColor(Color.white);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			// Leave room for the mean and variance.
			if (displayMeanVariance
					&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)
					&& getBarsArrangement() == 0) {
				g.translate(0, meanVarianceMargin);
			}

			try {

				boolean d = true;

				// Deltas are only used in ABS_DELTA after propagation. Otherwise raw values are
				// shown.
				if (displayMode != ABS_DELTA
						|| !node.getHomeDomain().evidenceIsPropagated()) {
					d = false;
				}

				// First, determine highest value
				int utSize = node.getNumberOfStates();
				// All bars share one scale: the largest |value| fills half the bar. Values 4 and
				// -2 at barWidth 90 give 45 px right and 22 px left; an all-zero node draws no
				// bars.
				for (int i = 0; i < utSize; i++) {
					double x = 0.;
					// Determine the utility
					if (d) {
						x = model.getDeltaValueAt(i);
					} else
						x = model.getValueAt(i);

					abs = Math.max(abs, Math.abs(x));
				}

				for (int i = 0; i < utSize; i++) {

					double x = 0.;

					if (d) {
						x = model.getDeltaValueAt(i);
					} else
						x = model.getValueAt(i);

					String prefix = "";

					// In sampled-value mode no number or bar is drawn; only the outline and label
					// remain.
					if (GarverenGUIUtils.getUseSampledValue(node.getHomeDomain())) {
						pS = "XXX";
						prefix = "";
					} else if (node.evidenceIsEntered()) {
						// With evidence, only states holding a finding get a bar and a "*" before
						// the label. The rest print "0.00".
						if (node.getEnteredFinding(i) > 0.0) {
							if (project.evidenceIsLocked) {
								g.setColor(project.guiFrame.preferences.barColors
										.get(4));
							} else {
								g.setColor(project.guiFrame.preferences.barColors
										.get(1));
							}
							// Convert the value
							pS = BeliefBarNodePainter.convertValue(x,
									project.guiFrame.preferences.precision + 2,
									project.guiFrame.preferences.precision);

							// Draw the bar
							int size = 0;
							if (abs == 0)
								size = 0;
							else
								size = (int) ((x / abs) * (this.barWidth / 2));
							if (size >= 0)
								g.fillRect(this.leftMargin + this.barWidth / 2,
										this.topMargin + (this.topMargin + this.barHeight)
												* i, size, this.barHeight);
							else
								g.fillRect(this.leftMargin + this.barWidth / 2
										+ size, this.topMargin
										+ (this.topMargin + this.barHeight) * i, -size,
										this.barHeight);
							prefix = "*";
						} else {
							pS = "0.00";
							prefix = "";
						}
					} else {

						// Convert the value
						pS = BeliefBarNodePainter.convertValue(x,
								project.guiFrame.preferences.precision + 2,
								project.guiFrame.preferences.precision);

						try {
							// This is the same colour rule as the chance panel. The evidence term
							// is always false here because this branch has no evidence.
							if (node.evidenceIsEntered()
									|| !(project.getBeliefBarPanel().tree.paintInconcistent
											|| project.getBeliefBarPanel()
													.getDomain().evidenceToPropagate() || project
											.getBeliefBarPanel().getDomain()
											.tablesToPropagate())) {
								g
										.setColor(project.guiFrame.preferences.barColors
												.get(0));
							} else {
								g
										.setColor(project.guiFrame.preferences.barColors
												.get(2));
							}

							// Draw the bar
							int size = 0;
							if (abs == 0)
								size = 0;
							else
								size = (int) ((x / abs) * (this.barWidth / 2));
							if (size >= 0)
								g.fillRect(this.leftMargin + this.barWidth / 2,
										this.topMargin + (this.topMargin + this.barHeight)
												* i, size, this.barHeight);
							else
								g.fillRect(this.leftMargin + this.barWidth / 2
										+ size, this.topMargin
										+ (this.topMargin + this.barHeight) * i, -size,
										this.barHeight);
						} catch (Exception e) {
							g.setColor(Color.black);
						}
					}
					// Draw rectangles around the bars
					g.setColor(Color.black);
					g.drawRect(this.leftMargin, this.topMargin
							+ (this.topMargin + this.barHeight) * i, this.barWidth,
							this.barHeight);

					// Draw separator
					g.drawLine(this.leftMargin + barWidth / 2, this.topMargin
							+ (this.topMargin + this.barHeight) * i, this.leftMargin
							+ barWidth / 2, (this.topMargin + this.barHeight)
							* (i + 1));

					// Draw the value
					g.setFont(this.getFont());
					Rectangle2D.Float boundingBoxValue = (Rectangle2D.Float) g
							.getFontMetrics().getStringBounds(pS, g);
					// Draw the label
					g
							.drawString(prefix
									+ GarverenGUIUtils.getNodeStateLabel(
											node, i),
									this.barWidth + this.leftMargin + 5,
									(this.topMargin + this.barHeight) * (i + 1));

					g.drawString(pS, this.barWidth + this.leftMargin
							- (int) boundingBoxValue.getWidth() - 2, (this.topMargin + this.barHeight)
							* (i + 1));
				}

				if (displayMeanVariance
						&& (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode)
						&& getBarsArrangement() == 0) {
					width = getWidth();
					int margin = getHeight() - meanVarianceMargin;
					g.translate(0, -meanVarianceMargin);
				}

			} catch (Exception e) {
				new GarverenGUIError(e);
			}

		}

		/**
		 * Used to return row closest to the mouse click point.
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		int getRow(int x, int y) {
			// The mean/variance offset only applies side by side. Stacked, the band belongs to the
			// chance panel above.
			int mean = 0;
			if (displayMeanVariance
					&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)
					&& getBarsArrangement() == 0) {
				mean = meanVarianceMargin;
			}
			y = y - mean - topMargin;

			if (y < 0)
				return -1;

			if (y % (barHeight + topMargin) > barHeight)
				return -1;

			return y / (barHeight + topMargin);
		}

		/**
		 * Returns the height only if the panel is "alive".
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			try {
				// Compute the height
				h = this.topMargin
						+ (this.topMargin + this.barHeight) * node
								.getNumberOfStates();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			if (displayMeanVariance
					&& (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode)
					&& getBarsArrangement() == 0) {
				h += meanVarianceMargin;
			}

			return h;
		}

		/**
		 * Returns the panel size required to draw this panel.
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			Rectangle r = null;
			try {
				fullWidth = 0;
				// Precompute the full width
				if (fullWidth == 0) {
					FontMetrics fm = this.getFontMetrics(this.getFont());
					for (int i = 0, nc = node.getNumberOfStates(); i < nc; i++) {
						// Compute the label

						r = new Rectangle(SwingUtilities.computeStringWidth(fm,
								GarverenGUIUtils.getNodeStateLabel(
										node, i)), (int) (fm
								.getHeight()));
						// Compute the full width
						if (r.getWidth() > fullWidth)
							fullWidth = (int) r.getWidth();
					}
				}

				d.setSize(fullWidth + this.leftMargin
						+ Math.round(5 * scaleFactor) + this.barWidth,
						this.topMargin + (this.topMargin + this.barHeight)
								* node.getNumberOfStates());

			} catch (Exception ey) {
				new GarverenGUIError(ey);
			}

			return d;
		}

	}

	/**
	 * Utility class used to paint continuous chance nodes.
	 * 
	 */
	private class BeliefMonitorCCPanel extends BeliefMonitorPanel {

		/** A link to the node in the API */
		COM.garveren.HAPI.ContinuousChanceNode node;

		GarverenProjectFrame project;

		/** The mean and variance panel */
		ContinuousPanel contPanel;

		/** Initial bar width */
		int initialBarWidth = 40;

		/** True if the graph is hidden */
		boolean closed;

		/**
		 * Combobox used to set range of chart to display, closest to left
		 * margin
		 */
		ZoomableCombobox leftVariance;

		/**
		 * Combobox used to set range of chart to display, closest to right
		 * margin
		 */
		ZoomableCombobox rightVariance;

		/**
		 * Zoom slide used to zoom in and out on graph
		 */
		ZoomableSlider zoom;

		/**
		 * Switch used to show or hide continuous chart
		 */
		ZoomableButton switcher;

		/**
		 * Button used to update the graph.
		 */
		ZoomableButton updateGraph;

		/** the graph panel */
		GraphPainter graphPainter;

		/** Get statistics from environment **/
		Preferences preferences;

		/** True if the graph needs an update */
		boolean updateNeeded;

		/** Used to avoid infinite "update first loop" */
		boolean updateFirst;

		/** True if mean and deviation must be recomputed */
		boolean graphUpdated;

		ContinuousChanceNodeMonitorModel model;

		/**
		 * Creates a new panel
		 * 
		 */
		public BeliefMonitorCCPanel() {
			super();
		}

		/**
		 * Creates a new panel
		 * 
		 * @param node
		 * @param p
		 * @param n
		 */
		public BeliefMonitorCCPanel(COM.garveren.HAPI.ContinuousChanceNode node,
				GarverenProjectFrame p, Node n) throws ExceptionGarveren {
			super();
			this.node = node;
			this.project = p;
			this.guiNode = n;
			model = new ContinuousChanceNodeMonitorModel(node);
			preferences = Garveren.mainFrame.preferences;

			this.setLayout(new BorderLayout());

			this.addMouseMotionListener(new MouseMotionAdapter() {

				int x, y;

				public void mouseDragged(MouseEvent e) {

					if (project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorCCPanel.this.node)
						project.getBeliefBarPanel().setSelectedNode(
								BeliefMonitorCCPanel.this.node);
					if (SwingUtilities.isRightMouseButton(e))
						return;

					x = (int) (BeliefMonitor.this.getLocation().getX() + (e
							.getX() - BeliefMonitor.this.mouseX));
					y = (int) (BeliefMonitor.this.getLocation().getY() + (e
							.getY() - BeliefMonitor.this.mouseY));

					BeliefMonitor.this.setLocation(x, y);
				}
			});

			updateNeeded = false;
			updateFirst = false;
			graphUpdated = true;

		}

		/**
		 * Sets the internal node - assume that a consistency check is made
		 * before
		 * 
		 * @param node
		 */
		public void setNode(COM.garveren.HAPI.Node node) {
			try {
				this.node = (COM.garveren.HAPI.ContinuousChanceNode) node;
				if (model != null) {
					model.setNode(this.node);
				} else {
					model = new ContinuousChanceNodeMonitorModel(this.node);
				}
				if (graphPainter != null)
					graphPainter.setNode(this.node);
				if (contPanel != null)
					contPanel.setNode(this.node);
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}

		/**
		 * changesMade marks the curve stale. It is redrawn dashed until updateGraph() runs, unless
		 * HR_Monitor_AutoUpdGraph is "1".
		 */
		public void update(boolean changesMade) {
			if (changesMade) {
				updateNeeded = true;
				graphUpdated = false;

				if (updateGraph != null) {
					updateGraph.setEnabled(true);
				}
				// Redraw graph if auto update is on.
				String autoUpdateGraph = null;
				try {
					autoUpdateGraph = project.getNetworkPanel().getHome()
							.getAttribute("HR_Monitor_AutoUpdGraph");
				} catch (Exception e) {
				}
				if (autoUpdateGraph != null
						&& autoUpdateGraph
								.equals("1")) {
					// updateGraph() calls update(false), so this recursion stops after one level.
					updateGraph();
				}
			}
			// Paints synchronously through getGraphics instead of queueing a repaint. Nothing is
			// drawn while the panel is not displayable.
			Graphics g = this.getGraphics();
			if (g != null)
				paint(g);
			if (contPanel != null) {
				contPanel.repaint();
			}
			if (graphPainter != null) {
				graphPainter.repaint();
			}
		}

		public void updateGraph() {
			graphUpdated = true;
			updateNeeded = false;
			updateFirst = false;
			if (updateGraph != null) {
				updateGraph.setEnabled(false);
			}
			update(false);
		}

		/**
		 * Used to initialise status variable and displays graph if necessary
		 * 
		 */
		public void initialize() {
			String graphButtonStatus;
			try {
				graphButtonStatus = project.getNetworkPanel().getHome()
						.getAttribute("HR_Monitor_OpenGraph");
			} catch (Exception e) {
				graphButtonStatus = "0";
			}
			// Attribute "1" opens the monitor with the graph shown; any other readable value opens
			// it closed.
			if ("1".equals(graphButtonStatus)) {
				closed = false;
				showContinuousGraph();
			} else {
				closed = true;
				hideContinuousGraph();
			}
		}

		/**
		 * Marks this panel as continuous.
		 * 
		 */
		public boolean isContinuous() {
			return true;
		}

		/**
		 * Shows the density graph
		 * 
		 */
		private void showContinuousGraph() {

			// Each toggle builds a fresh interior and switcher and swaps it into the frame through
			// changeInterior. This panel itself is never placed in the frame.
			JPanel mainPanel = new JPanel(new BorderLayout());

			JPanel contStatPane = new JPanel(new BorderLayout());
			contPanel = new ContinuousPanel(node, project, guiNode);
			contPanel.setBorder(BorderFactory.createEtchedBorder(1));
			contStatPane.setBackground(Color.white);
			contStatPane.add(contPanel, BorderLayout.CENTER);
			mainPanel.setBackground(Color.white);
			switcher = new ZoomableButton(new ImageIcon(Toolkit
					.getDefaultToolkit().createImage(
							ClassLoader
									.getSystemResource("icons/hideGraph.gif"))));
			switcher.setInsets(new Insets(3, 3, 3, 3));
			switcher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideContinuousGraph();
					closed = true;
				}
			});
			JPanel actionPanel = new JPanel(new BorderLayout());
			actionPanel.add(switcher, BorderLayout.SOUTH);
			contStatPane.add(actionPanel, BorderLayout.EAST);

			JPanel graphPanel = new JPanel(new BorderLayout());
			JPanel graphCentering = new JPanel(new BorderLayout());

			if (graphPainter == null)
				graphPainter = new GraphPainter(node, project);

			// Range 1 to 20, starting at 20. setZoom below maps 20 to factor 1 and 1 to factor 20,
			// so the starting position means no magnification.
			zoom = new ZoomableSlider(SwingConstants.VERTICAL,1,20,20);
			zoom.setPreferredSize(new Dimension(15,60));
			zoom.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					ZoomableSlider source = (ZoomableSlider) e.getSource();
					graphPainter.setZoom(1 + (20 - zoom.getValue()));
					graphPainter.repaint();
				}
			});

			String[] options = new String[10];
			for (int i = 0; i < options.length; i++) {
				options[i] = "" + (i + 1) + "SD";
			}

			// The combo boxes and graphPainter are built once and reused each time the graph is
			// shown again. The zoom slider and update button are rebuilt.
			if (leftVariance == null || rightVariance == null) {
				leftVariance = new ZoomableCombobox(options);
				leftVariance.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// This null guard is needed because setSelectedIndex on the left box fires
						// the listener before rightVariance exists. That happens whenever initSD
						// is not 1.
						if (leftVariance != null && rightVariance != null) {
							model.recompute(leftVariance.getSelectedIndex() + 1,
									leftVariance.getSelectedIndex() + 1
											+ rightVariance.getSelectedIndex()
											+ 1);
						}
						graphUpdated = true;
						graphPainter.repaint();
					}
				});

				String initSDString;
				int initSD = 2;
				try {
					initSDString = project.getNetworkPanel().getHome()
							.getAttribute("HR_Monitor_InitSD");
					if (initSDString != null)
						initSD = Integer.parseInt(initSDString);
				} catch (Exception e) {
					initSD = 2;
				}
				// HR_Monitor_InitSD is expected in 1..10, matching the ten "nSD" options. 0 clears
				// the selection, and values outside -1..9 as an index make JComboBox throw.
				leftVariance.setSelectedIndex(initSD - 1);
				rightVariance = new ZoomableCombobox(options);
				rightVariance.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (leftVariance != null && rightVariance != null) {
							model.recompute(leftVariance.getSelectedIndex() + 1,
									leftVariance.getSelectedIndex() + 1
											+ rightVariance.getSelectedIndex()
											+ 1);
						}
						graphUpdated = true;
						graphPainter.repaint();
					}
				});
				rightVariance.setSelectedIndex(initSD - 1);
			}

			updateGraph = new ZoomableButton(new ImageIcon(ClassLoader
					.getSystemResource("icons/updatemonitorgraphs.gif")));
			updateGraph.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateGraph();
				}
			});
			updateGraph.setInsets(new Insets(3, 3, 3, 3));
			// The update button is only enabled while a change is waiting to be drawn.
			updateGraph.setEnabled(updateNeeded);
			leftVariance.setAlignmentY(0.5f);
			rightVariance.setAlignmentY(0.5f);
			JPanel varPanel = new JPanel();
			varPanel.setLayout(new BoxLayout(varPanel, BoxLayout.X_AXIS));
			varPanel.add(leftVariance);
			varPanel.add(rightVariance);
			varPanel.add(updateGraph);

			graphPainter.setBorder(BorderFactory.createEtchedBorder(1));
			graphCentering.setBackground(Color.white);
			graphCentering.add(graphPainter, BorderLayout.CENTER);
			graphCentering.add(zoom, BorderLayout.EAST);
			graphPanel.add(graphCentering, BorderLayout.CENTER);
			graphPanel.add(varPanel, BorderLayout.SOUTH);

			this.setLayout(new BorderLayout());

			mainPanel.add(contStatPane, BorderLayout.NORTH);
			mainPanel.add(graphPanel, BorderLayout.CENTER);

			changeInterior(mainPanel);
		}

		/**
		 * Used to hide the graph
		 * 
		 */
		private void hideContinuousGraph() {

			JPanel mainPanel = new JPanel(new BorderLayout());

			contPanel = new ContinuousPanel(node, project, guiNode);
			contPanel.setBackground(Color.white);
			contPanel.setBorder(BorderFactory.createEtchedBorder(1));
			mainPanel.setBackground(Color.white);
			mainPanel.add(contPanel, BorderLayout.CENTER);
			switcher = new ZoomableButton(new ImageIcon(Toolkit
					.getDefaultToolkit().createImage(
							ClassLoader
									.getSystemResource("icons/showGraph.gif"))));
			switcher.setInsets(new Insets(3, 3, 3, 3));
			switcher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showContinuousGraph();
					closed = false;
				}
			});
			JPanel actionPanel = new JPanel(new BorderLayout());
			actionPanel.add(switcher, BorderLayout.SOUTH);
			mainPanel.add(actionPanel, BorderLayout.EAST);

			changeInterior(mainPanel);
		}

		/**
		 * Prints the node
		 * 
		 */
		public void print(Graphics g) {
			// The graph is only printed when it is open and the visible monitor is being printed.
			// It is offset by (5, 40), below a rule at y 30.
			if (!this.closed && printVisibleMonitor) {
				g.translate(5, 40);
				graphPainter.paintComponent(g);
				g.translate(-5, -40);
				g.setColor(Color.black);
				g.drawLine(0, 30, graphPainter.graphWidth + 10 + 40,
						30);
			}
			contPanel.print(g);
		}

		/**
		 * Embedded class used to paint the continuous distribution.
		 * 
		 */
		private class GraphPainter extends JPanel {

			/** A link to the node in the API */
			COM.garveren.HAPI.ContinuousChanceNode node;

			GarverenProjectFrame project;

			int graphWidth;

			int graphHeight;

			int axisHeight = 15;

			int allValues = 2000;

			double zoomFactor = 1;

			double nodeMean = 0;

			double oldNodeMean = 0;

			double deriviation = 1;

			double oldNodeDeriviation = 1;

			int dashLength = 5;

			public GraphPainter(COM.garveren.HAPI.ContinuousChanceNode node, GarverenProjectFrame f) {
				this.node = node;
				this.project = f;
				addMouseListener(new MonitorCCListener());
			}

			public void paintComponent(Graphics g) {
				// If the panel is not alive,
				// don't paint.
				if (!isAlive)
					return;
				try {
					// first deal with the tricky situations, where there is no
					// mean or deviation to compute!
					g.setColor(Color.white);
					Rectangle br = g.getClipBounds();
					g.fillRect((int) br.getX(), (int) br.getY(),
							(int) br.getWidth(), (int) br.getHeight());

					// Once an update is known to be needed, nothing is recomputed until the user
					// asks, so the message is drawn and painting stops.
					if (updateFirst) {
						g.setColor(Color.black);
						Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
								.getFontMetrics().getStringBounds(
										GarverenGUIConstants
												.get("MISCELLANEOUS_Update_needed"),
										g);
						g.drawString(GarverenGUIConstants
								.get("MISCELLANEOUS_Update_needed"),
								(int) ((this.getWidth() - boundingBox.getWidth()) / 2),
								(this.getHeight() - 16) / 2);
						return;
					}
					// No density is drawn while the node holds evidence; only the message is
					// shown.
					if (node.evidenceIsEntered()) {
						Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
								.getFontMetrics().getStringBounds(
										GarverenGUIConstants
												.get("MISCELLANEOUS_Evidence_is_entered"),
										g);
						g.setColor(Color.black);
						g.drawString(GarverenGUIConstants
								.get("MISCELLANEOUS_Evidence_is_entered"),
								(int) ((this.getWidth() - boundingBox.getWidth()) / 2),
								(this.getHeight() - 16) / 2);
						return;
					}
					if (node.evidenceToPropagate()) {
						Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
								.getFontMetrics()
								.getStringBounds(
										GarverenGUIConstants
												.get("MISCELLANEOUS_Propagation_needed"),
										g);
						g.setColor(Color.black);
						g.drawString(GarverenGUIConstants
								.get("MISCELLANEOUS_Propagation_needed"),
								(int) ((this.getWidth() - boundingBox.getWidth()) / 2),
								(this.getHeight() - 16) / 2);
						return;
					}
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
				// Read the number of standard deviations from the combo boxes
				// located below the graph.
				int sdLeft = leftVariance.getSelectedIndex() + 1;
				// sdRight is the total width of the range in deviations, not the right-hand count
				// alone. Left "2SD" and right "2SD" give sdLeft 2 and sdRight 4, so the axis spans
				// mean-2σ to mean+2σ. The combo listeners pass the same pair to model.recompute.
				int sdRight = sdLeft + rightVariance.getSelectedIndex() + 1;

				// Only update mean and sd if needed
				if (graphUpdated) {
					// Mean and deviation are only re-read when graphUpdated is set. update(true)
					// clears it; updateGraph() and the combo boxes set it. The previous pair is
					// kept as the old curve for MIXED_MODE.
					try {
						model.recompute();
						oldNodeMean = nodeMean;
						oldNodeDeriviation = deriviation;
						if (node.evidenceIsEntered()) {
							nodeMean = -1;
							deriviation = 0;
						} else {
							// Get mean
							nodeMean = model.getValueAt(0);
							// Get deviation
							deriviation = Math.sqrt(model.getValueAt(1));
						}
						// A zero deviation would make dist 0 and ptsPerUnit infinite, so one unit
						// is used instead.
						if (deriviation == 0)
							deriviation = 1;
					} catch (Exception e) {
						new GarverenGUIError(e);
					}
					graphUpdated = false;
				}

				// Determine how much space should be reserved for the axis
				graphWidth = (int) this.getSize().getWidth() - 2 * 3;
				// Three pixels are left on each side, matching the 1 + 2 offset added to every x
				// and y drawn below.
				graphHeight = (int) this.getSize().getHeight() - 2 * 3;
				// length of points on x-axis
				double dist = (double) sdRight * deriviation;
				// Pixels on the x-axis for 1 unit
				double ptsPerUnit = (double) graphWidth / dist;
				// x value of left border
				double xMin = nodeMean - (double) sdLeft * deriviation;
				// space between.
				double eachInterval = (dist / 7.0);
				if (eachInterval == 0)
					eachInterval = 1;
				// If x-values between 0 and 1
				if (eachInterval < 1) {
					// eachInterval starts as a seventh of the visible range (dist / 7). Below 1 it
					// is rounded down to one significant digit. The loop lowers l by 0.1 nine
					// times and then by 0.01, so 0.35 becomes 0.3 and 0.045 becomes 0.04. Anything
					// above 0.7 becomes 1 and the loop is skipped.
					int f = 0;
					double fract = 0.1;
					double l = 1;
					if (eachInterval > 0.7)
						eachInterval = 1;
					while (eachInterval < l) {
						l -= fract;
						if (f++ == 8) {
							fract /= 10;
							f = 0;
						}
					}
					eachInterval = l;
				}
				// Steps from 5 up to 10 become 5 before the round-up below, which would otherwise
				// turn 7 into 10.
				if (eachInterval >= 5 && eachInterval < 10)
					eachInterval = 5;
				// Above 1 the step is rounded up to one significant digit. The sequence is
				// 1,2,...,10, then 20,30,...,100, then 200, so 1.5 becomes 2 and 23 becomes 30.
				// The 5-to-10 band was already set to 5 above, so 7 stays 5.
				if (eachInterval > 1) {
					int b = 1;
					int a = 1;
					while (eachInterval > a) {
						a += b;
						if (a == 10 * b)
							b *= 10;
					}
					eachInterval = a;
				}
				// graphWidth / ptsPerUnit equals dist, so this only doubles very small steps while
				// they stay under a quarter of the range.
				while (eachInterval < .001 && eachInterval < graphWidth
						/ (ptsPerUnit * 4))
					eachInterval *= 2;
				// Java's % keeps the sign of xMin, so this truncates toward zero. With step 0.5,
				// -2.3 gives -2.0, which is inside the range. 2.3 gives 2.0, which is left of the
				// axis start and so makes counter negative.
				double xStart = (double) xMin - (double) xMin % eachInterval;

				boolean ledField = true;
				double xInterval = 1;
				g.setColor(Color.blue);
				g.setFont(g.getFont().deriveFont(10f));
				// Draw footline.
				g.drawLine(1 + 2, graphHeight - axisHeight + 3, graphWidth, graphHeight - axisHeight + 3);
				// Ticks alternate between labelled and unlabelled. The first tick is unlabelled
				// and gets the thin stroke; each label is followed by a thick stroke.
				boolean string = false;
				int counter = (int) (((double) xStart - (double) xMin) * (double) ptsPerUnit);

				NumberFormat nf = NumberFormat.getInstance();
				// Set formating parameters to avoid scientific formatting for
				// small numbers.
				int digitsNextToComma = -(int) log10(eachInterval);
				// This keeps small steps out of scientific notation. For a step of 0.05, log10 is
				// -1.3, the truncated negation is 1, and up to 2 fraction digits are allowed.
				// Steps of 0.1 or more leave the formatter's defaults.
				if (digitsNextToComma > 0)
					nf.setMaximumFractionDigits(digitsNextToComma * 2);

				// xInterval is still 1 during this loop because it is only reassigned after it.
				// The check therefore snaps any |xStart| below 0.001 to 0, which hides rounding
				// residue left by repeated additions near zero.
				while (counter < graphWidth) {
					// For values -1 < x < 1 round to 0 if too small.
					if (xStart != 0
							&& Math.abs(xInterval / xStart) > 1000
							&& xStart < 1)
						xStart = 0;
					if (string) {
						String xS = (nf.format(xStart));
						g
								.drawString(
										xS,
										counter
												- (int) ((Rectangle2D.Float) g.getFontMetrics()
														.getStringBounds(xS, g))
														.getWidth() / 2,
										graphHeight - 2);
						if (g instanceof Graphics2D) {
							Graphics2D g2d = (Graphics2D) g;
							g2d.setStroke(HStroke.STROKES[2]);
						}
					} else {
						if (g instanceof Graphics2D) {
							Graphics2D g2d = (Graphics2D) g;
							g2d.setStroke(HStroke.STROKES[1]);
						}
					}
					// Each tick runs from 1 px below to 2 px above the footline, which lies at
					// graphHeight - axisHeight + 3.
					g.drawLine(1 + 2 + counter, graphHeight - axisHeight + 2 - 1,
							2 + 1 + counter, graphHeight - axisHeight + 5);
					string = !string;
					xStart += eachInterval;
					counter = (int) (((double) xStart - (double) xMin) * (double) ptsPerUnit);
				}
				// Data units per pixel column. dist 4 on a 200 px graph gives 0.02.
				xInterval = dist / (double) graphWidth;
				double x = 0;
				double y = 0;
				int yPos = 0;
				int yPosOld = 0;
				// Accumulated length of the current dash segment
				double dashCounter = 0;
				if (g instanceof Graphics2D) {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setStroke(HStroke.BASIC_STROKE);
				}
				// The grey old curve is only drawn in MIXED_MODE after propagation. If querying
				// the domain fails it is skipped.
				boolean d = true;
				try {
					if (displayMode != MIXED_MODE
							|| !node.getHomeDomain().evidenceIsPropagated()) {
						d = false;
					}
				} catch (Exception e1) {
					d = false;
				}
				if (d && model.hasOldFunction()) {
					// Compute values
					try {
						// Evaluates the current function over the same columns before the old
						// curve is drawn, discarding the results. An UpdateNeededException here is
						// ignored; the main pass below catches it and shows the update message.
						for (int i = 0; i < graphWidth - 1; i++) {
							double x1 = (double) nodeMean
									- (double) sdLeft * (double) deriviation + (double) i
									* xInterval;

							model
									.function(x1 + xInterval, nodeMean, deriviation,
											xInterval, preferences.graph_precision);
						}
					} catch (ContinuousChanceNodeMonitorModel.UpdateNeededException e) {
					}
					// Draw old function
					g.setColor(new Color(150, 150, 150));
					// Get the old function on the left side
					yPosOld = (int) (model.oldFunction((double) nodeMean
							- (double) sdLeft * deriviation, (double) oldNodeMean,
							(double) oldNodeDeriviation, xInterval)
							* zoomFactor * ((graphHeight - 2 - axisHeight) / model
							.maxValue(d)));
					// Column i is drawn from the function value at its right edge, x + xInterval.
					for (int i = 1; i < graphWidth - 1; i++) {
						x = (double) nodeMean - (double) sdLeft
								* (double) deriviation + (double) i * xInterval;
						// Get the function value
						y = model.oldFunction(x + xInterval, (double) oldNodeMean,
								(double) oldNodeDeriviation, xInterval);
						// Transform the value, so that the right y-value on the
						// screen is obtained
						yPos = (int) (y
								* zoomFactor *
								((graphHeight - 2 - axisHeight) / model
										.maxValue(d)));
						int hightDifference = Math.abs(yPosOld - yPos);
						// While an update is pending, both curves are drawn dashed. dashCounter
						// adds 1 plus the vertical step for each column, roughly the traced
						// length, and ledField flips once it passes dashLength (5 px).
						if (updateNeeded) {
							dashCounter += (1 + hightDifference);
							if (dashCounter > dashLength) {
								dashCounter = 0;
								ledField = !ledField;
							}
						}
						if (!updateNeeded &&
								y > model.maxValue(d))
						{
							// A sample above maxValue only gets a vertical stroke in its column,
							// and the previous height is carried on to the next column.
							g.drawLine(1 + 2 + i, graphHeight - yPosOld - axisHeight,
									1 + 2 + i, graphHeight - yPos - axisHeight);
							yPos = yPosOld;
						} else if (!updateNeeded || ledField)
							if (yPosOld >= 0 && yPos >= 0) {
								// Steps of more than one pixel are joined by a slanted line to the
								// next column. Smaller steps plot a single point.
								if (hightDifference > 1)
									g
											.drawLine(1 + 2 + i, graphHeight - yPosOld
													- axisHeight, 1 + 2 + i + 1,
													graphHeight - yPos - axisHeight);
								else
									g.drawLine(1 + 2 + i + 1, graphHeight - yPos
											- axisHeight, 1 + 2 + i + 1,
											graphHeight - yPos - axisHeight);
							}
						yPosOld = yPos;
					}
				}
				// Draw distribution function

				g.setColor(Color.black);
				try {
					// Densities map to pixels by (graphHeight - 2 - axisHeight) / maxValue, times
					// zoomFactor. For a 100 px graph, maxValue lands 83 px above the zero line at
					// zoom 1; at higher zoom it is drawn past the top. Zero density sits 3 px
					// above the footline.
					yPosOld = (int) (model.function((double) nodeMean
							- (double) sdLeft * deriviation, (double) nodeMean,
							(double) deriviation, xInterval, preferences.graph_precision)
							* zoomFactor * ((graphHeight - 2 - axisHeight) / model
							.maxValue(d)));
					for (int i = 1; i < graphWidth - 1; i++) {
						x = (double) nodeMean - (double) sdLeft
								* (double) deriviation + (double) i * xInterval;
						// Get the function value
						y = model.function(x + xInterval, (double) nodeMean,
								(double) deriviation, xInterval, preferences.graph_precision);
						// Transform the value, so that the right y-value on the
						// screen is obtained
						yPos = (int) (y
								* zoomFactor *
								((graphHeight - 2 - axisHeight) / model
										.maxValue(d)));
						int hightDifference = Math.abs(yPosOld - yPos);
						if (updateNeeded) {
							dashCounter += (1 + hightDifference);
							if (dashCounter > dashLength) {
								dashCounter = 0;
								ledField = !ledField;
							}
						}
						if (!updateNeeded &&
								y > model.maxValue(d))
						{
							g.drawLine(1 + 2 + i, graphHeight - yPosOld - axisHeight,
									1 + 2 + i, graphHeight - yPos - axisHeight);
							yPos = yPosOld;
						} else if (!updateNeeded || ledField) {
							if (hightDifference > 1)
								g.drawLine(1 + 2 + i, graphHeight - yPosOld - axisHeight,
										1 + 2 + i + 1, graphHeight - yPos
										- axisHeight);
							else
								g.drawLine(1 + 2 + i + 1, graphHeight - yPos
										- axisHeight, 1 + 2 + i + 1,
										graphHeight - yPos - axisHeight);
						}
						yPosOld = yPos;
					}
					// A full successful pass clears updateFirst. An UpdateNeededException sets it
					// below, so following paints show only the message until updateGraph() clears
					// it.
					updateFirst = false;
				} catch (ContinuousChanceNodeMonitorModel.UpdateNeededException e) {
					g.setColor(Color.white);
					Rectangle br = g.getClipBounds();
					g.fillRect((int) br.getX(), (int) br.getY(),
							(int) br.getWidth(), (int) br.getHeight());
					g.setColor(Color.black);
					Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
							.getFontMetrics().getStringBounds(
									GarverenGUIConstants
											.get("MISCELLANEOUS_Update_needed"),
									g);
					g.drawString(GarverenGUIConstants
							.get("MISCELLANEOUS_Update_needed"),
							(int) ((this.getWidth() - boundingBox.getWidth()) / 2),
							(this.getHeight() - 16) / 2);
					updateFirst = true;
				}
			}

			/**
			 * Converts the natural log to base 10. Callers pass eachInterval, which is positive
			 * here because deviation is never 0 and sdRight is at least 2.
			 */
			private double log10(double x) {
				double temp = Math.log(x);
				return temp * 0.4342944819032518;
			}

			/**
			 * This is the size from the last paint, so it is 0 x 0 until the graph has been
			 * painted once.
			 */
			public Dimension getPreferredSize() {
				Dimension sizeOfGraphPanel = new Dimension(graphWidth,
						graphHeight);
				return sizeOfGraphPanel;
			}

			public void setZoom(double zoom) {
				this.zoomFactor = zoom;
			}

			public void setNode(COM.garveren.HAPI.ContinuousChanceNode node2) {
				this.node = node2;
			}

		}

		/**
		 * Embedded class used to paint the mean and variance of a continuous
		 * chance node.
		 * 
		 */
		private class ContinuousPanel extends BeliefMonitorCCPanel {

			/** A link to the node in the API */
			COM.garveren.HAPI.ContinuousChanceNode node;

			GarverenProjectFrame project;

			public ContinuousPanel(COM.garveren.HAPI.ContinuousChanceNode node,
					GarverenProjectFrame project, Node guiNode) {
				// The no-argument constructor leaves this panel's own model, graph and contPanel
				// null. The overrides here are what make that safe.
				super();

				this.node = node;
				this.project = project;
				this.guiNode = guiNode;

				addMouseListener(new MonitorCCListener());
				this.addMouseMotionListener(new MouseMotionAdapter() {

					int x, y;

					public void mouseDragged(MouseEvent e) {

						if (SwingUtilities.isRightMouseButton(e))
							return;

						x = (int) (BeliefMonitor.this.getLocation().getX() + (e
								.getX() - BeliefMonitor.this.mouseX));
						y = (int) (BeliefMonitor.this.getLocation().getY() + (e
								.getY() - BeliefMonitor.this.mouseY));

						BeliefMonitor.this.setLocation(x, y);
					}
				});
				this.setBackground(Color.white);
			}

			/**
			 * Prints the node
			 * 
			 */
			public void print(Graphics g) {
				paintComponent(g);
				int width = getWidth();
				// If the frame is not visible
				if (width == 0) {
					width = 150;
				}
			}

			/**
			 * Paints the components of a node.
			 * 
			 * @param g
			 */
			public void paintComponent(Graphics g) {
				// If the panel is not alive,
				// don't paint
				if (!isAlive)
					return;

				if (g instanceof Graphics2D) {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setStroke(HStroke.BASIC_STROKE);
				}

				int width = getWidth();

				// If the frame is not visible
				if (width == 0) {
					width = 150;
					g.drawRect(-1, -1, width + 1 + 1, this.getHeight() + 1 + 1);
				}

				// Draw background
				g.setColor(Color.white);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());

				g.setColor(Color.black);

				// No panel class declares scaleFactor, so this writes the monitor's field. Every
				// paint therefore leaves the monitor at 1.0, and the text below is always 12 pt.
				scaleFactor = 1.0;
				g.setFont(g.getFont().deriveFont((float)(12 * BeliefMonitor.this.scaleFactor)));
				try {
					// Mean
					double value = 0;
					// With evidence entered, the entered value is shown as the mean and the
					// variance is shown as 0.
					if (node.evidenceIsEntered())
						value = node.getEnteredValue();
					else
						value = node.getMean();
					// Convert the field
					String p = BeliefBarNodePainter.convertValue(value,
							project.guiFrame.preferences.precision + 2,
							project.guiFrame.preferences.precision);
					// Draw the label
					Rectangle2D.Float boundingBox = (Rectangle2D.Float) g
							.getFontMetrics().getStringBounds(p, g);
					g.drawString(GarverenGUIConstants
							.get("MISCELLANEOUS_Mean"), barWidth + leftMargin
							+ 5, topMargin + barHeight);
					g.drawString(p, barWidth + leftMargin
							- (int) boundingBox.getWidth() - 2, topMargin
							+ barHeight);

					// Variance
					double value2;
					if (node.evidenceIsEntered())
						value2 = 0;
					else
						value2 = node.getVariance();
					// Convert the field
					p = BeliefBarNodePainter.convertValue(value2,
							project.guiFrame.preferences.precision + 2,
							project.guiFrame.preferences.precision);
					// Draw the label
					boundingBox = (Rectangle2D.Float) g.getFontMetrics()
							.getStringBounds(p, g);
					g.drawString(GarverenGUIConstants
							.get("MISCELLANEOUS_Variance"), barWidth + leftMargin
							+ 5, (topMargin + barHeight) * 2);
					g.drawString(p, barWidth + leftMargin
							- (int) boundingBox.getWidth() - 2,
							(topMargin + barHeight) * 2);

				} catch (Exception e1) {
					new GarverenGUIError(e1);
				}
			}

			/**
			 * Defines to the panel that changes in the scale factor ocured. We
			 * do nothing here, because we use relative font values. Continuous
			 * node should never scale.
			 * 
			 */
			public void setScaleFactor(double factor) {

			}

			/**
			 * Returns the panel size required to draw this panel.
			 * 
			 * @return
			 */
			public Dimension getPreferredSize() {
				// Without a Graphics the label width falls back to 51 px. Otherwise it is the mean
				// label's width plus 20.
				Dimension d = new Dimension(42, 42);

				// If the panel is not alive,
				// don't paint
				if (!isAlive)
					return d;

				fullWidth = 0;
				// Precompute the full width
				if (fullWidth == 0) {
					if (getGraphics() != null) {
						Rectangle2D.Float boundingBox = (Rectangle2D.Float) getGraphics()
								.getFontMetrics().getStringBounds(
										GarverenGUIConstants
												.get("MISCELLANEOUS_Mean"),
										getGraphics());
						if (boundingBox.getWidth() > fullWidth)
							fullWidth = (int) boundingBox.getWidth() + 20;
					} else
						fullWidth = 51;
				}

				d.setSize(fullWidth + this.leftMargin + 5 + this.barWidth,
						this.getHeight());

				return d;
			}

			public void setNode(COM.garveren.HAPI.ContinuousChanceNode node2) {

				this.node = node2;

			}

		}

		/**
		 * Determines the height of the panel.
		 * 
		 * @return
		 */
		public int getHeight() {
			int h = 0;

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return h;

			try {
				// Two rows, mean and variance. At scale 1 this is 2 + 12 * 2 = 26.
				h = topMargin + (topMargin + barHeight) * 2;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			return h;
		}

		/**
		 * Returns the panel size required to draw this panel.
		 * 
		 * @return
		 */
		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			// If the panel is not alive,
			// don't paint
			if (!isAlive)
				return d;

			// Uses contPanel and switcher, so initialize() must have run first. An open graph adds
			// 60 px (40 + 20) of height.
			Dimension contPreferred = contPanel.getPreferredSize();
			contPreferred.setSize(contPreferred.getWidth()
					+ (int) switcher.getSize().getWidth(), contPreferred
					.getHeight());
			if (!closed)
				contPreferred.setSize(contPreferred.getWidth(), contPreferred
						.getHeight()
						+ 40. + 20);
			d = contPreferred;

			return d;
		}

		/**
		 * Defines to the panel that changes in the scale factor ocured. We do
		 * nothing here, because we use relative font values. Continuous node
		 * should never scale.
		 * 
		 */
		public void setScaleFactor(double factor) {
			// Margins and font are always reset to scale 1, so continuous monitors never zoom.
			super.setScaleFactor(1.0);
		}

	}

	/**
	 * Mouse listner used to catch events for menu bars.
	 * 
	 * 
	 */
	private class MonitorDListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			BeliefMonitor.this.mouseX = e.getX();
			BeliefMonitor.this.mouseY = e.getY();

		}

		/**
		 * Open a popup menu
		 * 
		 * @param e
		 */
		private void showPopup(MouseEvent e) {
			// Create a popup menu
			JPopupMenu popup = new JPopupMenu();

			// Create menu elements
			try {
				JMenuItem item;
				item = new JMenuItem(GarverenGUIConstants
						.get("MISCELLANEOUS_Close_monitor"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BeliefMonitor.this.node.closeMonitor();
					}
				});
				popup.add(item);
				// Edit node
				GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction editNodeAction = new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
						project.guiFrame);
				popup.add(new JMenuItem(editNodeAction));

				JLongMenu belbarNotMenu = new JLongMenu(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());
				JMenuItem fN = new JMenuItem(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
				fN.setEnabled(BeliefBarNodePainter.forceScientific);
				belbarNotMenu.add(fN);
				JMenuItem sN = new JMenuItem(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
				sN.setEnabled(!BeliefBarNodePainter.forceScientific);
				belbarNotMenu.add(sN);
				popup.add(belbarNotMenu);

				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

		}

	}

	/**
	 * Mouse listener used to catch events for menu bars.
	 * 
	 * 
	 */
	private class MonitorDCListener extends MouseAdapter {

		public void mouseReleased(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DCPanel;

			// A release that AWT reports with no click is ignored.
			if (e.getClickCount() == 0)
				return;
			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel) p).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorDCPanel) p).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			// Find the row
			BeliefMonitorPanel p1 = BeliefMonitor.this.outer.panel;
			// If we have a diagnose LIMID monitor
			if (p1 instanceof BeliefMonitorDPanel) {
				// Both panels show the same node, so the clicked one is used only to turn y into a
				// row.
				if (e.getSource() instanceof BeliefMonitorDCPanel)
					p1 = ((BeliefMonitorDPanel) BeliefMonitor.this.outer.panel).DCPanel;
				else
					p1 = ((BeliefMonitorDPanel) BeliefMonitor.this.outer.panel).DDPanel;
			}
			int row = p1.getRow(e.getX(), e.getY());

			try {
				// Rows past the last state are ignored. Gap clicks (-1) get through, but only rows
				// ≥ 0 change evidence.
				if (row >= ((COM.garveren.HAPI.DiscreteNode) BeliefMonitor.this.apiNode)
						.getNumberOfStates())
					return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
				return;
			}

			((BeliefMonitorDCPanel) p).selectedState = row;

			// If even clicks, then do
			if (e.getClickCount() % 2 == 0 && row >= 0) {
				// Each even click count toggles. A double click on a state holding hard evidence
				// retracts all of the node's findings; otherwise it selects that state.
				try {
					if (((BeliefMonitorDCPanel) p).node.evidenceIsEntered()
							&& !((BeliefMonitorDCPanel) p).node
									.likelihoodIsEntered()
							&& ((BeliefMonitorDCPanel) p).node.getEnteredFinding(row) > 0.0) {
						((BeliefMonitorDCPanel) p).node.retractFindings();
						project.getBeliefBarPanel().fireEvidenceRetracted(
								((BeliefMonitorDCPanel) p).node);
					} else {
						((BeliefMonitorDCPanel) p).node.selectState(row);
						project.getBeliefBarPanel().fireEvidenceEntered(
								((BeliefMonitorDCPanel) p).node);
					}
					project.getBeliefBarPanel().firePolicyUpdated();
					project.getBeliefBarPanel().propagateIfNecessary();
					project.getBeliefBarPanel().update();
					p.repaint();
					Garveren.mainFrame.repaint();
					// Returning here skips moveToFront below.
					return;
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
			}
			BeliefMonitor.this.moveToFront();
			p.repaint();

		}

		public void mousePressed(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DCPanel;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel) p).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorDCPanel) p).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			BeliefMonitor.this.mouseX = e.getX();
			BeliefMonitor.this.mouseY = e.getY();

		}

		/**
		 * Open a popup menu
		 * 
		 * @param e
		 */
		private void showPopup(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DCPanel;

			// Create a popup menu
			JPopupMenu popup = new JPopupMenu();

			// Create menu elements
			try {
				JMenuItem item;
				item = new JMenuItem(GarverenGUIConstants
						.get("MISCELLANEOUS_Close_monitor"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BeliefMonitor.this.node.closeMonitor();
					}
				});
				popup.add(item);
				if (((BeliefMonitorDCPanel) p).node.evidenceIsEntered()) {
					// Retract node
					GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction retract =
							new GarverenGUIEventHandler.
							MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame);
					popup.add(new JMenuItem(retract));
				}
				// Likelihood
				GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction likelihood =
						new GarverenGUIEventHandler.
						MENU_NETWORK_Enter_LikelihoodAction(BeliefMonitor.this.project.guiFrame);
				popup.add(new JMenuItem(likelihood));

				// Lock evidence
				GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction locked = new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(
						BeliefMonitor.this.project.guiFrame);
				popup.add(new JMenuItem(locked));
				// Edit node
				GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction editNodeAction = new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
						project.guiFrame);
				popup.add(new JMenuItem(editNodeAction));
				// Display mode
				JMenu displayModeM = new JMenu(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
				JMenuItem normal = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(
								BeliefMonitor.this));
				// The item for the current mode is disabled.
				normal.setEnabled(BeliefMonitor.this.panel.displayMode != NORMAL);
				displayModeM.add(normal);
				JMenuItem delta = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Relative(
								BeliefMonitor.this));
				delta.setEnabled(BeliefMonitor.this.panel.displayMode != PERCENTAGE_DELTA);
				displayModeM.add(delta);
				JMenuItem absDelta = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(
								BeliefMonitor.this));
				absDelta.setEnabled(BeliefMonitor.this.panel.displayMode != ABS_DELTA);
				displayModeM.add(absDelta);
				JMenuItem mixed = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(
								BeliefMonitor.this));
				mixed.setEnabled(BeliefMonitor.this.panel.displayMode != MIXED_MODE);
				displayModeM.add(mixed);

				JLongMenu belbarNotMenu = new JLongMenu(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation());
				JMenuItem fN = new JMenuItem(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal());
				// Each notation item is only enabled when it would change the setting.
				fN.setEnabled(BeliefBarNodePainter.forceScientific);
				belbarNotMenu.add(fN);
				JMenuItem sN = new JMenuItem(
						new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific());
				sN.setEnabled(!BeliefBarNodePainter.forceScientific);
				belbarNotMenu.add(sN);
				popup.add(belbarNotMenu);

				// Add display mode menu
				popup.add(displayModeM);
				popup.pack();
				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

	}

	public static void showPopupCorrectly(JPopupMenu menu, MouseEvent e) {
		// Keep the popup inside the screen
		int heightNudge = 0;
		int widthNudge = 0;
		// A popup that would cross the bottom or right screen edge opens above or left of the
		// pointer. A 150 px menu clicked at screen y 1000 on a 1080 px screen is shown 148 px up.
		if (popupExceedsHeight(menu, e)) {
			heightNudge = -(menu.getPreferredSize().height - 2);
		}
		if (popupExceedsWidth(menu, e)) {
			widthNudge = -(menu.getPreferredSize().width - 2);
		}
		menu.show(e.getComponent(), e.getX() + widthNudge, e.getY() + heightNudge);
	}

	private static boolean popupExceedsHeight(JPopupMenu popup, MouseEvent e) {
		return e.getPoint().y + e.getComponent().getLocationOnScreen().y
				+ popup.getPreferredSize().height >= Toolkit.getDefaultToolkit().getScreenSize().height;
	}

	private static boolean popupExceedsWidth(JPopupMenu popup, MouseEvent e) {
		return e.getPoint().x + e.getComponent().getLocationOnScreen().x
				+ popup.getPreferredSize().width >= Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	/**
	 * Mouse listener used to catch events for menu bars.
	 * 
	 * 
	 */
	private class MonitorDDListener extends MouseInputAdapter {

		public void mouseReleased(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DDPanel;

			if (e.getClickCount() == 0)
				return;
			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel) p).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorDDPanel) p).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			int row = ((BeliefMonitorDDPanel) p).getRow(e.getX(), e.getY());

			try {
				if (row >= ((COM.garveren.HAPI.DiscreteNode) BeliefMonitor.this.apiNode)
						.getNumberOfStates())
					return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
				return;
			}

			((BeliefMonitorDDPanel) p).selectedState = row;

			// If even clicks, then do
			if (e.getClickCount() % 2 == 0 && row >= 0) {
				try {
					// Unlike the chance panel, likelihood evidence is not checked here.
					// Propagation below runs on every release, not just double clicks.
					if (((BeliefMonitorDDPanel) p).node.evidenceIsEntered()
							&& ((BeliefMonitorDDPanel) p).node
									.getEnteredFinding(row) > 0.0) {
						((BeliefMonitorDDPanel) p).node.retractFindings();
						project.getBeliefBarPanel().fireEvidenceRetracted(
								((BeliefMonitorDDPanel) p).node);
						p.repaint();
					} else {
						((BeliefMonitorDDPanel) p).node.selectState(row);
						project.getBeliefBarPanel().fireEvidenceEntered(
								((BeliefMonitorDDPanel) p).node);
					}
					project.getBeliefBarPanel().firePolicyUpdated();
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
			}
			p.repaint();
			try {
				project.getBeliefBarPanel().propagateIfNecessary();
				project.getBeliefBarPanel().update();

				Garveren.mainFrame.repaint();
			} catch (ExceptionCGLIMIDsNotSupported ex) {
				new GarverenGUIError(ex.getMessage());
				return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

		}

		public void mousePressed(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DDPanel;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel) p).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorDDPanel) p).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			BeliefMonitor.this.mouseX = e.getX();
			BeliefMonitor.this.mouseY = e.getY();

		}

		/**
		 * Open a popup menu
		 * 
		 * @param e
		 */
		private void showPopup(MouseEvent e) {

			BeliefMonitorPanel p = BeliefMonitor.this.outer.panel;
			if (p instanceof BeliefMonitorDPanel)
				p = ((BeliefMonitorDPanel) p).DDPanel;

			// Create a popup menu
			JPopupMenu popup = new JPopupMenu();

			// Create menu elements
			try {
				JMenuItem item;
				item = new JMenuItem(GarverenGUIConstants
						.get("MISCELLANEOUS_Close_monitor"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BeliefMonitor.this.node.closeMonitor();
					}
				});
				popup.add(item);
				if (((BeliefMonitorDDPanel) p).node.evidenceIsEntered()) {
					// Retract node
					GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction retract =
							new GarverenGUIEventHandler.
							MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame);
					popup.add(new JMenuItem(retract));
				}

				// Lock evidence
				GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction locked = new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(
						BeliefMonitor.this.project.guiFrame);
				popup.add(new JMenuItem(locked));
				// Edit node
				GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction editNodeAction = new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
						project.guiFrame);
				popup.add(new JMenuItem(editNodeAction));
				// Display mode
				JMenu displayModeM = new JMenu(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
				JMenuItem normal = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(
								BeliefMonitor.this));
				normal.setEnabled(BeliefMonitor.this.panel.displayMode != NORMAL);
				displayModeM.add(normal);
				JMenuItem absDelta = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(
								BeliefMonitor.this));
				absDelta.setEnabled(BeliefMonitor.this.panel.displayMode != ABS_DELTA);
				displayModeM.add(absDelta);

				// Add display mode menu
				popup.add(displayModeM);
				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

	}

	/**
	 * Mouse listener used to catch events for menu bars.
	 * 
	 * 
	 */
	private class MonitorCCListener extends MouseInputAdapter {

		public void mouseReleased(MouseEvent e) {

			if (e.getClickCount() == 0)
				return;
			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			// The continuous-finding action is fired through a throwaway button so it receives a
			// normal ActionEvent.
			if (e.getClickCount() >= 2) {
				JButton b = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(
						((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node));
				b.doClick();
			}
			BeliefMonitor.this.panel.repaint();
			try {
				project.getBeliefBarPanel().update();
				Garveren.mainFrame.repaint();
			} catch (ExceptionCGLIMIDsNotSupported ex) {
				new GarverenGUIError(ex.getMessage());
				return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

		}

		public void mousePressed(MouseEvent e) {

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(
						((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node);
			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			BeliefMonitor.this.mouseX = e.getX();
			BeliefMonitor.this.mouseY = e.getY();

		}

		/**
		 * Open a popup menu
		 * 
		 * @param e
		 */
		private void showPopup(MouseEvent e) {
			// Create a popup menu
			JPopupMenu popup = new JPopupMenu();

			// Create menu elements
			try {
				JMenuItem item;
				item = new JMenuItem(GarverenGUIConstants
						.get("MISCELLANEOUS_Close_monitor"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BeliefMonitor.this.node.closeMonitor();
					}
				});
				popup.add(item);
				if (((BeliefMonitorCCPanel) BeliefMonitor.this.panel).node
						.evidenceIsEntered()) {
					// Retract node
					GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction retract =
							new GarverenGUIEventHandler.
							MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame);
					popup.add(new JMenuItem(retract));
				}
				// Lock evidence
				GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction locked = new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(
						BeliefMonitor.this.project.guiFrame);
				popup.add(new JMenuItem(locked));
				// Edit node
				GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction editNodeAction = new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
						project.guiFrame);
				popup.add(new JMenuItem(editNodeAction));
				// Display mode
				JMenu displayModeM = new JMenu(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode());
				JMenuItem normal = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(
								BeliefMonitor.this));
				normal.setEnabled(BeliefMonitor.this.panel.displayMode != NORMAL);
				displayModeM.add(normal);
				JMenuItem mixed = new JMenuItem(
						new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(
								BeliefMonitor.this));
				mixed.setEnabled(BeliefMonitor.this.panel.displayMode != MIXED_MODE);
				displayModeM.add(mixed);

				// Add display mode menu
				popup.add(displayModeM);
				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

	}

	/**
	 * The custom UI used to render the internal frame.
	 * 
	 */
	private class BeliefMonitorUI extends BasicInternalFrameUI {

		public BeliefMonitorUI(BeliefMonitor w) {
			super(w);
		}

		/**
		 * The cast means this UI only works on BeliefMonitor frames.
		 */
		public JComponent createNorthPane(JInternalFrame w) {
			return new BeliefMonitorTitle(((BeliefMonitor) w).node,
					(BeliefMonitor) w);

		}

		public void setScaleFactor(double scalefactor) {
			((BeliefMonitorTitle) getNorthPane()).setScaleFactor(scalefactor);
		}

		public void paintTitle(Graphics g) {
			((BeliefMonitorTitle) getNorthPane()).paintComponent(g);
		}

		/**
		 * The close cross is left out of printed titles and restored afterwards.
		 */
		public void printTitle(Graphics g) {
			((BeliefMonitorTitle) getNorthPane()).removeButton();
			((BeliefMonitorTitle) getNorthPane()).paintComponent(g);
			((BeliefMonitorTitle) getNorthPane()).addButton();
		}

		/**
		 * The title is printed at the frame's full width.
		 */
		public void setTitleWidth(int width) {
			northPane.setSize(width, northPane.getHeight());

		}

		public int getTitleHeight() {
			return ((BeliefMonitorTitle) getNorthPane()).getHeight();
		}

		public int getTitleWidth() {
			return ((BeliefMonitorTitle) getNorthPane()).getWidth();
		}

		private class BeliefMonitorTitle extends JPanel {

			Node node;

			int height = 12 + 2;

			double scaleFactor = 1.0;

			BeliefMonitor monitor;

			boolean overButton = false;

			boolean buttonOn = true;

			public BeliefMonitorTitle(Node node, BeliefMonitor f) {
				this.node = node;

				this.monitor = f;

				this.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent evt) {

						// The close area is the last (height - 1) * scale pixels. On a 200 px
						// title at scale 1 that is x > 187.
						if (evt.getX() > Math.rint(BeliefMonitorTitle.this
								.getWidth()
								- (height - 1) * scaleFactor)) {
							BeliefMonitorTitle.this.monitor.node.closeMonitor();
						}
						BeliefMonitor.this.moveToFront();
					}
				});
				this.addMouseMotionListener(new MouseMotionAdapter() {
					/**
					 * Mouse move
					 * 
					 */
					public void mouseMoved(MouseEvent e) {
						boolean overButtonOld = overButton;
						overButton = e.getX() > Math.rint(BeliefMonitorTitle.this
								.getWidth()
								- (height - 1) * (scaleFactor));

						// Repaints only when the pointer crosses into or out of the close area.
						if (overButtonOld != overButton) {
							repaint();
						}
					}
				});
			}

			public void setScaleFactor(double f) {
				scaleFactor = f;
			}

			/**
			 * Rounds while the preferred size truncates, so at scale 1.25 the height is 18 and the
			 * preferred height 17.
			 */
			public int getHeight() {
				return (int) Math.rint(height * scaleFactor);
			}

			public Dimension getPreferredSize() {
				return new Dimension(0, (int) (height * scaleFactor));
			}

			protected void removeButton() {
				buttonOn = false;
			}

			protected void addButton() {
				buttonOn = true;
			}

			public void paintComponent(Graphics g) {
				try {
					int width = getWidth();
					int height = getHeight();

					// If the frame is not visible
					if (width == 0) {
						width = 150;
						height = this.height;
					}
					String label = GarverenGUIUtils.getNodeTitle(node.getAPINode(),
							(short) 0);

					String final_ = "";

					// Draw the label according to fit
					g.setFont(this.getFont().deriveFont((float)(12 * scaleFactor)));
					Rectangle2D.Float bound = (Rectangle2D.Float) g.getFontMetrics()
							.getStringBounds(label, g);
					// Two characters are removed per pass and "..." is appended once any were
					// removed, until the text fits in width - 8 or the label is empty.
					while (bound.getWidth() > width - 8 && label.length() != 0) {
						final_ = "...";
						if (label.length() >= 2)
							label = label.substring(0, label.length() - 2);
						else
							label = "";
						bound = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(
								label + final_, g);
					}

					g.setColor(node.getColor());
					g.fillRect(0, 0, (int) Math.rint(width),
							(int) Math.rint(this.height * scaleFactor));
					g.setColor(node.getTextColor());
					g.drawString(label + final_,
							(int) Math.rint(((float) width - bound.getWidth()) / 2),
							(int) Math.rint((float) (this.height - 2) * scaleFactor));

					// Draw the close button
					if (buttonOn) {
						// The cross never grows beyond 14 px. At 200 px width and scale 1 it spans
						// x 184 to 198.
						int crossSize = (int) Math.min(this.height, this.height
								* scaleFactor);
						int crossY = 1;
						int crossX = width - (crossSize + 2);
						g.setColor(node.getColor());
						g.fillRect(crossX - 1, crossY - 1, crossSize + 2, crossSize + 2);
						// Paint the rectangle;
						g.setColor(Color.black);
						g.drawRect(crossX, crossY, crossSize, crossSize);
						// Draw the cross
						g.drawLine(crossX, crossY, (crossX + crossSize), (crossY + crossSize));
						g.drawLine(crossX, (crossY + crossSize), crossX + crossSize, crossY);
					}
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
			}

		}

	}

}
