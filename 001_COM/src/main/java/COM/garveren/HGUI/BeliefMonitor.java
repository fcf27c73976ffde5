/*
 * Builds the monitor window for one network node: an internal frame whose content panel shows
 * belief bars, decision and utility bars, a utility bar, a function value, or the mean, variance
 * and density graph of a continuous node. The constructor picks the panel kind from the GUI node's
 * type. Discrete, utility and function panels are wrapped in a zoomable scroll pane and sized from
 * the "initial states" home attribute, while continuous panels install their own interior through
 * changeInterior. All panels and mouse listeners share the outer fields panel, scaleFactor, the
 * mouseX/mouseY drag anchor and DBNRootNode. Clicks on bars enter or retract evidence, then
 * propagate and refresh the belief bar panel, and a custom internal-frame UI draws a colored title
 * strip with a close box.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCGLIMIDsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.Table;
import COM.garveren.HGUI.zoom.ZoomableButton;
import COM.garveren.HGUI.zoom.ZoomableCombobox;
import COM.garveren.HGUI.zoom.ZoomableScrollPane;
import COM.garveren.HGUI.zoom.ZoomableSlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.time.LocalTime;
import java.time.temporal.ChronoField;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * A Belief Monitor is an internal frame containing the information
 * relevant to a single node, e.g. the probability distribution for
 * this node.
 */
public class BeliefMonitor extends JInternalFrame {
	/**
	 * GUI node this monitor belongs to; its monitorContainer, detachedMonitor flag and links
	 * decide how sizing, moving and popup menus behave.
	 */
	Node node;
	/**
	 * Domain node actually displayed, resolved through the belief bar panel; updateApiNode
	 * replaces it whenever the monitor is shown, and its runtime type decides whether mean and
	 * variance are drawn and which casts are valid.
	 */
	COM.garveren.HAPI.Node apiNode;
	/**
	 * Set once by one of the create methods; almost every forwarding method below dereferences it
	 * without a null check.
	 */
	BeliefMonitorPanel panel; // panel that does the actual painting of the monitor
	// BeliefMonitorColorPrefs
	static final int BELIEF_BAR = 0;
	/**
	 * These constants, together with BELIEF_BAR, are indices into preferences.barColors; the paint
	 * methods pick belief, inconsistent, finding, likelihood or locked-evidence colors per bar,
	 * and the utility panel uses UTILITY_BAR.
	 */
	static final int FINDING_BAR = 1;
	static final int INCONSISTENT_BAR = 2;
	static final int LIKELIHOOD_BAR = 3;
	static final int LOCKED_EVIDENCE_BAR = 4;
	static final int UTILITY_BAR = 5;

	private static final int SAFETY_MARGIN = 10;

	/**
	 * Height budget used by the sizing code is rint(scale * (sizePerState * visibleStates +
	 * initialMaxHeight)) plus the title height; at scale 1 with 3 states that is 12*3+16 = 52 plus
	 * a 14 pixel title, 66 in total.
	 */
	int initialMaxHeight = 16;
	/**
	 * Halved for the minimum width, so at scale 1 a monitor cannot be narrower than 100 pixels.
	 */
	int initialMaxWidth = 200;
	int sizePerState = 12; // multiplied by number of states to get full bar height
	/**
	 * Current zoom; setScaleFactor resizes the frame by the ratio of the new factor to this one.
	 */
	double scaleFactor = 1.0;
	GarverenNetworkFrame project;
	/**
	 * Stays null for continuous monitors, which is why several methods check it before use.
	 */
	ZoomableScrollPane scroller;
	/**
	 * Content panel installed by changeInterior; only the continuous panel's show and hide
	 * routines set it.
	 */
	JPanel interior = null;

	/**
	 * Preference values last applied by arrangeBars; paintComponent compares them with the current
	 * home attributes, and the initial -1 guarantees the first paint rearranges.
	 */
	int barsLayout = - 1;
	boolean chanceHasUtility = false;
	boolean displayMeanVariance = false;
	boolean displayProbDD = false;

	/**
	 * True only while printVisibleMonitor runs; print then clips to the visible viewport and the
	 * continuous panel also prints its graph.
	 */
	private boolean printVisibleMonitor = false;
	/**
	 * mouseX and mouseY hold the press point in the pressed panel's coordinates; drag handlers
	 * subtract them so the grabbed point stays under the cursor.
	 */
	int mouseX, mouseY, actualHeight, actualWidth;
	public int selectedCalculatedWidth = 0;
	public int selectedCalculatedHeight = 0;
	private Dimension maxSize;

	// Different display modes
	public static final int NORMAL = 0;
	/**
	 * Display modes passed to setDisplayMode and compared in the bar painting code; the discrete
	 * decision panel only accepts NORMAL and ABS_DELTA.
	 */
	public static final int ABS_DELTA = 1;
	public static final int PERCENTAGE_DELTA = 2;
	public static final int MIXED_MODE = 3;
	public static final int DENSITY_MODE = 4;

	/**
	 * Set to this in the constructor so listener classes can reach the monitor's current panel as
	 * outer.panel.
	 */
	BeliefMonitor outer;
	private Border defaultBorder;

	/**
	 * Non-null marks this monitor as a proxy drawn for an unrolled time slice: drags no longer
	 * move it, and clicks and popups act on this node instead.
	 */
	Node DBNRootNode = null;
	/**
	 * Recorded by the sizing routines whenever the height budget forces a vertical scroll bar.
	 */
	public boolean verticalScrollbar = false;
	/**
	 * Captured once during field initialization and again at the end of the constructor, after the
	 * create method has sized the frame.
	 */
	public Dimension defaultSize = getSize();

	/**
	* Returns the default border of this BeliefMonitor.
	*/

	public Border getDefaultBorder() {
		return defaultBorder;
	}

	/**
	* When drawing DBN, only the faded out monitors in the slices have the actual monitor windows.
	* The unrolled monitor is a proxy, showing the data of the original monitor. To make the proxy
	* behave like the faded monitor (e.g. when clicked), it keeps a link to the node of the faded
	* monitor in the slice.
	* @param	n Node of the faded monitor.
	*/

	public void insertMainNodeForDBN(Node n) {
		// Once set, the drag handlers return early and title and panel clicks select n rather than
		// this monitor's own node.
		DBNRootNode = n;
	}

	public BeliefMonitor(Node n, GarverenNetworkFrame project) throws ExceptionGarveren {
		// Title text comes from the GUI node's API node; the two true flags make the frame
		// resizable and closable.
		super(GarverenGUIUtils.getNodeTitle(n.getAPINode(), (short) 0), true, true);
		// outer must be assigned before any listener runs, since the listeners read outer.panel.
		outer = this;
		this.node = n;
		this.project = project;

		// Installed before any sizing, because calculateMinSize and the create methods cast
		// getUI() to BeliefMonitorUI to read the title height; the UI also builds the custom title
		// bar.
		setUI(new BeliefMonitorUI(this));

		if (DBNRootNode != null) {
			setResizable(false);
		}

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent comp) {
				super.componentResized(comp);
				// If a detached monitor is resized, the links that are connected should be updated.
				project.networkPanel.reComputeLinks();
			}
		});

		scaleFactor = scaleFactor;

		// The belief bar panel owns the domain; getDomainNodeFor maps the GUI node's API node into
		// that domain, and the mapped node is what every panel displays.
		BeliefBarPanel bbp = project.getBeliefBarPanel();
		bbp.getDomain();

		// On each move the frame center is clamped against the top and left edges, an attached
		// monitor drags its node along, and every link recomputes the point it starts from; proxy
		// monitors skip all of it.
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent comp) {
				if (DBNRootNode != null)
					return;

				Node n = BeliefMonitor.this.node;
				try {
					int currentX = comp.getComponent().getLocation().x + getWidth() / 2; // half width added to set monitor according to center of it
					int currentY = comp.getComponent().getLocation().y + getHeight() / 2; // half height added to set monitor according to center of it

					// A frame edge above or left of zero forces that center coordinate to 0, which
					// later means snap that edge to 0; for example location x -10 and width 100
					// give center 40, and 40 - 50 < 0 sets currentX to 0.
					if (currentX - getWidth() / 2 < 0)
						currentX = 0;

					if (currentY - getHeight() / 2 < 0)
						currentY = 0;

					// Only links whose parent and child are both ghosts are tested, applying the
					// same zero clamp when their bounding box shifted by the center would go
					// negative.
					for (Link link : n.getAllLinks()) {
						// for monitor want borders and link bounding boxes to adhere to same rules
						if (link.child.isGhost && link.parent.isGhost) {
							Rectangle r = link.getBoundingBox();
							if (r.x + currentX < 0)
								currentX = 0;

							if (r.y + currentY < 0)
								currentY = 0;
						}
					}

					// Snapping happens only for monitors that are not inside a container; a zero
					// coordinate puts that edge at 0 and a nonzero one turns the center back into
					// the unchanged top-left corner.
					if ((currentX == 0 || currentY == 0) && n.monitorContainer.isEmpty()) {
						// the monitor was moved to correspond to the bounding boxes of links or nodes
						setLocation(currentX == 0 ? 0 : currentX - getWidth() / 2, currentY == 0 ? 0 : currentY - getHeight() / 2);
					}

					// An attached monitor drives its node, which is moved to the frame's center; a
					// detached one leaves the node where it is.
					if (!n.detachedMonitor)
						n.moveToFromMonitor(getX() + getWidth() / 2, getY() + getHeight() / 2);

				} catch (ExceptionGarveren ex) {
					ex.printStackTrace();
				}

				for (Link link : n.getAllLinks()) {
					link.computePoints(); //since the lines connect from the monitors, want to update the point they connect from when the monitors move.
				}

				BeliefMonitor.this.repaint(); //Repaint the whole monitor.
				project.networkPanel.repaint(); //Since the monitor line draggers are drawn on the networkpanel, the networkpanel needs to be repainted.
			}
		});

		// This mapped node, not n.getAPINode(), is handed to the panel constructors by the create
		// methods.
		apiNode = bbp.getDomainNodeFor(n.getAPINode());

		// Dispatch is on the GUI node type; any node that is not a utility, function or continuous
		// node gets the discrete monitor, which builds a panel only if the mapped domain node is
		// discrete.
		if (n instanceof UtilityNode) {
			createUtilityMonitor((UtilityNode) n, project);
		} else if (n instanceof FunctionNode) {
			createFunctionMonitor((FunctionNode) n, project);
		} else if (n instanceof ContinuousChanceNode) {
			createContMonitor((ContinuousChanceNode) n, project);
		} else {
			createDiscMonitor(n, project);
		}

		// The empty border is set after the create method sized the frame, and it and the final
		// size are recorded as the defaults.
		setBorder(new EmptyBorder(5, 5, 5, 5));
		defaultBorder = getBorder();
		defaultSize = getSize();

	}

	private void updateLinks() {
	}

	/**
	 * Creates the discrete monitor.
	 */

	private void createDiscMonitor(Node n, GarverenNetworkFrame project) throws ExceptionGarveren {
		COM.garveren.HAPI.DiscreteNode dn;
		// Nothing is built unless the domain node is discrete, in which case panel and scroller
		// stay unset.
		if (apiNode instanceof COM.garveren.HAPI.DiscreteNode) {
			dn = (COM.garveren.HAPI.DiscreteNode)apiNode;
			panel = new BeliefMonitorDPanel(dn, project, n);
			String s;
			int numberOfStatesVisible;
			// The home attribute gives how many state rows to show before scrolling; a missing or
			// non-numeric value falls back to 2.
			s = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitStates());
			try {
				numberOfStatesVisible = Integer.parseInt(s);
			} catch (Exception ex) {
				numberOfStatesVisible = 2;
			}

			scroller = new ZoomableScrollPane(panel);
			// Each scroll-wheel or arrow step moves 5 pixels.
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(java.awt.Color.white);
			scroller.getViewport().setBackground(java.awt.Color.white);
			setBackground(java.awt.Color.white);
			getContentPane().add(scroller);

			// Calculated max height of this internal frame. If the panels height is higher than this
			// a vertical scrollbar is included:
			setMinimumSize(calculateMinSize());

			// Height budget for numberOfStatesVisible rows; scale 1 and 2 visible states give
			// rint(12*2 + 16) = 40 plus a 14 pixel title, 54 pixels.
			int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * numberOfStatesVisible + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();

			// Read before pack; it is used only when a scroll bar must be added.
			int panelWidth = getPreferredSize().width;

			// pack sizes the frame to show every state, so its preferred height can now be
			// compared with the budget.
			pack();

			// Taller content caps the frame at the budget and widens it by the vertical scroll
			// bar's preferred width; otherwise the packed size stays.
			if (getPreferredSize().height > totalMonitorHeight) {// adding scroll bar
				panelWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				verticalScrollbar = true;
				setSize(new Dimension(panelWidth, totalMonitorHeight));
			} else {
				setSize(new Dimension(getWidth(), getHeight()));
			}

			setSelected(false);
		}
	}

	/**
	 * Creates the utility monitor.
	 */

	private void createUtilityMonitor(Node n, GarverenNetworkFrame project) throws ExceptionGarveren {
		COM.garveren.HAPI.UtilityNode un;
		// Same sizing sequence as the discrete monitor, built around the single-bar utility panel.
		if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
			un = (COM.garveren.HAPI.UtilityNode)apiNode;
			panel = new BeliefMonitorUtilityPanel(un, project, n);
			String s;
			// Initialized to 2 as well as in the catch, so an unreadable attribute gives the same
			// two-row budget.
			int numberOfStatesVisible = 2;
			s = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitStates());
			try {
				numberOfStatesVisible = Integer.parseInt(s);
			} catch (Exception ex) {
				numberOfStatesVisible = 2;
			}

			scroller = new ZoomableScrollPane(panel);
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(java.awt.Color.white);
			scroller.getViewport().setBackground(java.awt.Color.white);
			setBackground(java.awt.Color.white);
			getContentPane().add(scroller);

			// Calculated max height of this internal frame:
			setMinimumSize(calculateMinSize());

			int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * numberOfStatesVisible + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();
			int panelWidth = getPreferredSize().width;

			pack();

			if (getPreferredSize().height > totalMonitorHeight) {// Adding scroll bar
				panelWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				verticalScrollbar = true;
				setSize(new Dimension(panelWidth, totalMonitorHeight));
			} else {
				setSize(new Dimension(getWidth(), getHeight()));
			}
			setSelected(false);
		}
	}

	/**
	 * Creates the function monitor.
	 */

	private void createFunctionMonitor(Node n, GarverenNetworkFrame project) throws ExceptionGarveren {
		COM.garveren.HAPI.FunctionNode fn;
		// Same sizing sequence as the discrete monitor, built around the function-value panel.
		if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
			fn = (COM.garveren.HAPI.FunctionNode)apiNode;
			panel = new BeliefMonitorFunctionPanel(fn, project, n);
			String s;
			int numberOfStatesVisible = 2;
			s = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitStates());
			try {
				numberOfStatesVisible = Integer.parseInt(s);
			} catch (Exception ex) {
				numberOfStatesVisible = 2;
			}

			scroller = new ZoomableScrollPane(panel);
			scroller.getVerticalScrollBar().setUnitIncrement(5);
			scroller.setBackground(java.awt.Color.white);
			scroller.getViewport().setBackground(java.awt.Color.white);
			setBackground(java.awt.Color.white);
			getContentPane().add(scroller);

			// Calculated max height of this internal frame:
			setMinimumSize(calculateMinSize());

			int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * numberOfStatesVisible + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();
			int panelWidth = getPreferredSize().width;

			pack();

			if (getPreferredSize().height > totalMonitorHeight) {// Adding scroll bar
				panelWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
				verticalScrollbar = true;
				setSize(new Dimension(panelWidth, totalMonitorHeight));
			} else {
				setSize(new Dimension(getWidth(), getHeight()));
			}
			setSelected(false);
		}
	}

	/**
	 * Returns BeliefMonitorFunctionPanel for inspection
	 */

	public BeliefMonitorFunctionPanel getBeliefMonitorFunctionPanel() {
		// The check is on the domain node's type, not on panel; any other kind of node yields
		// null.
		if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
			BeliefMonitorFunctionPanel bmfp;
			bmfp = (BeliefMonitorFunctionPanel)panel;
			return bmfp;
		}
		return null;
	}

	/**
	 * Creates the continuous monitor. Only the model of the BeliefMonitorCCPanel is of real use;
	 * the ContinuousPanel handles the rendering of the ContinuousChanceNode values.
	 */

	private void createContMonitor(ContinuousChanceNode n, GarverenNetworkFrame project) throws ExceptionGarveren {
		// Continuous monitors are never resizable and get no scroller; their content is installed
		// by the panel's initialize through changeInterior.
		setResizable(false);

		// Unchecked cast: a mapped node that is not continuous throws ClassCastException here, out
		// of the constructor.
		COM.garveren.HAPI.ContinuousChanceNode cn = (COM.garveren.HAPI.ContinuousChanceNode)apiNode;
		panel = new BeliefMonitorCCPanel(cn, project, n);

		((BeliefMonitorCCPanel)panel).initialize();

		setBackground(java.awt.Color.white);

		// Sizing to the preferred size is followed later by pack, once initialize has put the
		// interior in place.
		setSize(getPreferredSize());
		setSize(new Dimension(getWidth(), getHeight()));

		setSelected(false);
		pack();
	}

	// Calculate new max size of window
	private Dimension calculateMaxSize() {
		// Preferred size plus the thickness of both scroll bars when a scroller exists; it becomes
		// the maximum size in setVisible and the size chosen by a double click on the title.
		Dimension dim = getPreferredSize();
		if (scroller != null) {
			dim.width += scroller.getVerticalScrollBar().getPreferredSize().width;
			dim.height += scroller.getHorizontalScrollBar().getPreferredSize().height;
		}
		return dim;
	}

	// Calculate min size of window
	public Dimension calculateMinSize() {
		// Minimum is half the initial width and room for two rows; at scale 1 that is 100 by
		// rint(12*2+16) = 40 plus the title height.
		int totalMonitorWidth = (int)Math.rint(getScaleFactor() * initialMaxWidth / 2.0);
		int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * 2 + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();
		return new Dimension(totalMonitorWidth, totalMonitorHeight);
	}

	/** Test to see if vertical scrollbar should be shown
	*/

	public boolean shouldHaveVerticalScroll() {
		// Function and continuous monitors never scroll: they are packed and report false.
		if (panel instanceof BeliefMonitorFunctionPanel || panel instanceof BeliefMonitorCCPanel) {
			pack();
			verticalScrollbar = false;
			return false;
		}
		int numberOfStatesVisible;
		try {
			// Same visible-row attribute and fallback of 2 as at construction.
			numberOfStatesVisible = Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitStates()));
		} catch (Exception ex) {
			numberOfStatesVisible = 2;
		}

		int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * numberOfStatesVisible + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();
		int panelWidth = getPreferredSize().width;
		int prefferedHeight = getPreferredSize().height;

		// With mean and variance shown, their margin is added to the height tested against the
		// budget.
		if (displayMeanVariance) {
			prefferedHeight = prefferedHeight + panel.meanVarianceMargin;
		}

		if (prefferedHeight > totalMonitorHeight) {
			// The need for scroll bar has been decided
			verticalScrollbar = true;
			// If the scroll bar width cannot be read, for example with no scroller, the error is
			// logged, the frame packs and no scroll bar is reported.
			try {
				int sizeAdd = scroller.getVerticalScrollBar().getPreferredSize().width;
				panelWidth += sizeAdd;
			} catch (Exception ex) {
				d.log(ex);
				pack();
				verticalScrollbar = false;
				return false;
			}
		} else
			verticalScrollbar = false;

		// The frame is first set to the budget height, then adjusted below.
		setSize(new Dimension(panelWidth, totalMonitorHeight));

		// Inside a container, monitors with fewer than 3 states take their full preferred height
		// and others keep the budget; outside one, a scrolled monitor keeps the budget and any
		// other monitor is packed.
		if (node.monitorContainer.isPresent()) {
			long statesnumber = node.numberOfStates();
			if (statesnumber < 3)
				setSize(panelWidth, prefferedHeight);
		} else if (verticalScrollbar)
			setSize(panelWidth, totalMonitorHeight);
		else
			pack();

		return verticalScrollbar;
	}

	/**
	 * Sets max size of monitor, cannot be larger than that.
	 *
	 * @param d Dimension max dimension.
	 */
	public void setMaxSize(Dimension d) {
		@SuppressWarnings("unused") // should this function do something?
		Dimension dim = new Dimension(d);
		// Only the Swing maximum size is set; the copy made above is not used further.
		setMaximumSize(d);
	}

	/**
	 *  Set display mode, possible values are NORMAL, ABS_DELTA, PERCENTAGE_DELTA, MIXED_MODE
	 */
	public void setDisplayMode(int displayMode) {
		// Forwarded to the outer panel; the discrete panel passes it on to its sub-panels.
		panel.setDisplayMode(displayMode);
	}

	public int getDisplayMode() {
		return (panel.getDisplayMode());
	}

	/**
	 * If the node is deleted, this function should be called. The same object can be used
	 * again if the node is restored.
	 */
	public void setNotAlive() {
		// A panel that is not alive reports zero size and skips painting, because every getHeight,
		// getPreferredSize and paintComponent checks isAlive.
		panel.setIsAlive(false);
	}

	/**
	 * Empty override: selection requests, including the setSelected(false) calls made while the
	 * monitor is built, leave the frame's selected state as it is.
	 */
	@Override
	public void setSelected(boolean shouldSelect) {
	}

	@Override
	public void setVisible(boolean b) {
		// Showing first rebinds apiNode by name, because the old domain node may no longer be
		// valid; then panel and frame are resized to fit the content.
		try {
			if (b)
				updateApiNode();

			if (panel != null) {
				try {
					panel.repaint();
					panel.setSize(panel.getPreferredSize());
					this.revalidate();
					// Width grows by the scroll bar width when content is taller than the frame;
					// height shrinks to the preferred height but not below the minimum; for
					// example frame height 120, preferred 40 and minimum 54 give 54.
					int tmpX = getPreferredSize().width;
					int y = getSize().height;
					if (getPreferredSize().height > y)
						tmpX += scroller.getVerticalScrollBar().getPreferredSize().width;
					if (getPreferredSize().height < y) {
						y = getPreferredSize().height;
						Dimension md = calculateMinSize();
						if (getPreferredSize().height < md.height)
							y = md.height;
					}

					setSize(new Dimension(tmpX, y));
				} catch (Exception ex) {
				}
			}

			// Only monitors with a scroller get a recomputed maximum size.
			if (scroller != null) {
				maxSize = calculateMaxSize();
				setMaxSize(maxSize);
			}

			super.setVisible(b);
			// Growing by 100 pixels and returning changes the size twice, so the resize listener
			// recomputes links and layout runs even though the final size equals the old one.
			Dimension d = getSize();
			setSize(d.width, d.height + 100);
			setSize(d.width, d.height);
		} catch (Exception ex) {
			// Any failure, including updateApiNode throwing when the node name no longer resolves,
			// leaves the frame hidden.
			super.setVisible(false);
		}
	}

	/**
	 * Arranges bars for utility nodes according to user preferences for
	 * DEU display shape: horizontally or vertically. That is, if the utility bars will be placed below
	 * the decision bars, or on the right side.
	 */

	protected void arrangeBars() {
		// Only discrete monitors rearrange: the panel re-reads its preferences and moves its
		// sub-panels, setVisible reruns the sizing, and the frame is then set to the row budget.
		if (panel instanceof BeliefMonitorDPanel) {
			((BeliefMonitorDPanel)panel).arrangeBars();
			setVisible(true);
			int numberOfStatesVisible;
			try {
				numberOfStatesVisible = Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitStates()));
			} catch (Exception ex) {
				numberOfStatesVisible = 2;
			}

			// Same row budget as in createDiscMonitor; the scroll bar width is added only when
			// content exceeds it.
			int totalMonitorHeight = (int)Math.rint(getScaleFactor() * (sizePerState * numberOfStatesVisible + initialMaxHeight)) + ((BeliefMonitorUI)getUI()).getTitleHeight();
			int panelWidth = getPreferredSize().width;
			if (getPreferredSize().height > totalMonitorHeight) // Only add scroll bar in width if it is needed
				panelWidth += scroller.getVerticalScrollBar().getPreferredSize().width;

			setSize(new Dimension(panelWidth, totalMonitorHeight));

			if (node.monitorContainer.isPresent()) {
				// The container is resized after the frame so it picks up the new frame size.
				node.monitorContainer.get().setMonitorSize();
			}
			try {
				// A zero move on the node; any failure is ignored.
				node.move(0, 0);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Fetches the domain node with the name of this monitor's node again and hands it to the panel.
	 * The old apiNode pointer is not valid e.g. after undoing the deletion of an evidence node.
	 */

	protected void updateApiNode() throws ExceptionGarveren {
		// Lookup is by the GUI node's name in the belief bar panel's current domain; a missing
		// name throws NullPointerException, which setVisible catches and hides the frame.
		apiNode = project.getBeliefBarPanel().getDomain().getNodeByName(this.node.getName());

		if (apiNode == null)
			throw new NullPointerException();

		// Panel, sub-panels and models rebind to the new node and become alive again, undoing
		// setNotAlive.
		panel.setNode(apiNode);
		panel.setIsAlive(true);
		repaint();
	}

	protected void changeInterior(JPanel p) {
		// Only the interior installed by an earlier call is removed, so the content pane keeps at
		// most one such panel.
		if (interior != null)
			getContentPane().remove(interior);
		getContentPane().add(p);
		interior = p;
		this.revalidate();

		try {

			// A container is resized and moved by one pixel and back, ending at its old place; a
			// free monitor gets a zero node move and a repaint; errors are only logged.
			if (node.monitorContainer.isPresent()) {
				node.monitorContainer.get().setMonitorSize();
				node.monitorContainer.get().setLocation(node.monitorContainer.get().getLocation().x + 1, node.monitorContainer.get().getLocation().y + 1);
				node.monitorContainer.get().setLocation(node.monitorContainer.get().getLocation().x - 1, node.monitorContainer.get().getLocation().y - 1);
			} else {
				node.move(0, 0);
				this.revalidate();
				this.repaint();
			}
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	public void setScaleFactor(double scaleFactor) {
		// The frame is resized by this ratio; going from 1.0 to 1.5 turns a 120 by 80 frame into
		// 180 by 120.
		double scaleFactorAdjustment = scaleFactor / this.scaleFactor;
		this.scaleFactor = scaleFactor;

		// Continuous monitors keep an unscaled title and return before any resizing, though the
		// field still records the new factor.
		if (!(panel instanceof BeliefMonitorCCPanel))
			((BeliefMonitorUI)getUI()).setScaleFactor(scaleFactor);

		if (panel.isContinuous())
			return;

		panel.setScaleFactor(scaleFactor);
		if (scroller != null) {
			scroller.setScaleFactor(scaleFactor);
			scroller.repaint();
		}

		setSize((int)Math.rint(getWidth() * scaleFactorAdjustment), (int)Math.rint(getHeight() * scaleFactorAdjustment));

		setMinimumSize(calculateMinSize());

		// Function panels also repack to fit the rescaled text.
		if (panel instanceof BeliefMonitorFunctionPanel)
			pack();
	}

	public void setScaleFactorPrint(double scaleFactor) {
		// Same steps as setScaleFactor without the final repack for function panels; printing uses
		// it around each print.
		double scaleFactorAdjustment = scaleFactor / this.scaleFactor;
		this.scaleFactor = scaleFactor;

		if (!(panel instanceof BeliefMonitorCCPanel))
			((BeliefMonitorUI)getUI()).setScaleFactor(scaleFactor);

		if (panel.isContinuous())
			return;

		panel.setScaleFactor(scaleFactor);
		if (scroller != null) {
			scroller.setScaleFactor(scaleFactor);
			scroller.repaint();
		}

		setSize((int)Math.rint(getWidth() * scaleFactorAdjustment), (int)Math.rint(getHeight() * scaleFactorAdjustment));

		setMinimumSize(calculateMinSize());
	}


	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Each paint compares the cached preference values with the current ones and rearranges bars
	 * when any differ, so preference edits take effect on the next repaint; afterwards the GUI
	 * node's panel is given this frame's bounds.
	 */
	@Override
	public void paintComponent(Graphics g) {
		// checks for change in preferences
		if (barsLayout != panel.getBarsArrangement() || chanceHasUtility != panel.getChanceHasUtility() || displayMeanVariance != panel.getDisplayMeanVariance() || displayProbDD != panel.getDisplayProbDD())
			arrangeBars();

		if (g instanceof java.awt.Graphics2D) {
			((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
		}
		super.paintComponent(g);

		// Done after painting, so the node's panel sees the bounds the frame was just drawn with.
		node.panel.setGraphicsSize(getBounds());

	}

	/**
	 * Used to update the BeliefMonitor, so it reflects the data in the underlying model.
	 */

	public void update(boolean modelChanged) {
		// The continuous panel reads this flag as notIncludingGraph; the others just repaint.
		panel.update(modelChanged);
	}

	/**
	 * Used to recalculate what to show in the graph
	 */

	public void updateGraph() {
		panel.updateGraph();
	}

	public void printVisibleMonitor(Graphics g, double scaleFactor) {
		// Scales for printing, paints with the visible-only flag set, then resets the scale to 1.0
		// rather than to the factor in use before.
		setScaleFactorPrint(scaleFactor);
		printVisibleMonitor = true;
		paint(g);
		printVisibleMonitor = false;

		setScaleFactorPrint(1.0);
	}

	/**
	 * Called when printing
	 */
	@Override
	public void print(Graphics g) {
		// Printing draws the white body, panel content, title and black outline by hand; a panel
		// that was never created prints nothing.
		if (panel == null)
			return;

		int titleHeight = ((BeliefMonitorUI)getUI()).getTitleHeight();
		int height = panel.getHeight();
		int width = getWidth();
		// A frame never laid out has width 0, so 150 pixels is used instead.
		if (width == 0)
			width = 150;

		int maxTop = 0;

		if (printVisibleMonitor) {
			if (scroller != null) {
				// maxTop is how far the content is scrolled; translating by titleHeight + 1 -
				// maxTop shifts scrolled-off rows above the clip, so with a 14 pixel title and a
				// 30 pixel scroll the panel is drawn 15 pixels up.
				maxTop = scroller.getViewport().getViewPosition().y;
			} else if (interior != null) {
				maxTop = interior.getBounds().y;
			}
			height = getHeight() - titleHeight;
			g.setClip(-1, 0, width + 3, height + titleHeight);
		} else {
			// Full print: the clip covers title, whole panel height and a 10 pixel margin.
			g.setClip(-1, -1, width + 4, titleHeight + height + 10);
		}

		g.setColor(Color.white);
		// White background below the title; the title is painted over its own strip afterwards.
		g.fillRect(-1, titleHeight, width + 2, titleHeight + height + 4);

		if (printVisibleMonitor) {
			g.translate(0, titleHeight + 1 - maxTop);
			panel.print(g);
			g.translate(0, -(titleHeight + 1 - maxTop));
			g.setColor(Color.black);
			g.drawLine(0, height + titleHeight - 1, width, height + titleHeight - 1);
		} else {
			// The panel is stretched to the frame width before printing so its right-aligned text
			// lines up with the frame.
			g.translate(0, titleHeight + 2);
			g.setColor(Color.black);
			panel.setSize(getWidth(), panel.getHeight());
			panel.print(g);
			g.translate(0, -(titleHeight + 2));
			g.setClip(-1, -1, width + 4, titleHeight + height + 10);
		}
		((BeliefMonitorUI)getUI()).setTitleWidth(getWidth());
		((BeliefMonitorUI)getUI()).printTitle(g);

		// Outline around title and body, one pixel outside the left edge.
		g.setColor(Color.black);
		g.drawRect(-1, 0, width + 2, titleHeight + height + 4);
	}

	public int getFullHeight() {
		// Uses the panel's own getHeight, which returns its computed content height, not its Swing
		// bounds.
		return ((BeliefMonitorUI)getUI()).getTitleHeight() + panel.getHeight();
	}

	/**
	 * Shows the popup menu at the mouse position, flipped up and/or left if it would leave the screen.
	 */
	public static void showPopupCorrectly(JPopupMenu popup, MouseEvent e) {
		// The popup flips up and/or left when it would reach the screen edge; for example screen
		// height 1080, component at y 1000 on screen, click at y 20 and a 120 pixel popup give
		// 20+1000+120 >= 1080, so it opens at y 20-118 = -98, above the cursor.
		int yOffset = 0;
		int xOffset = 0;
		if (popupExceedsHeight(popup, e))
			yOffset = -(popup.getPreferredSize().height - 2);
		if (popupExceedsWidth(popup, e))
			xOffset = -(popup.getPreferredSize().width - 2);
		popup.show(e.getComponent(), e.getX() + xOffset, e.getY() + yOffset);
	}

	private static boolean popupExceedsHeight(JPopupMenu popup, MouseEvent e) {
		// The test is >=, so a popup that would end exactly at the screen edge also flips.
		return e.getPoint().y + e.getComponent().getLocationOnScreen().y + popup.getPreferredSize().height >= Toolkit.getDefaultToolkit().getScreenSize().height;
	}

	private static boolean popupExceedsWidth(JPopupMenu popup, MouseEvent e) {
		return e.getPoint().x + e.getComponent().getLocationOnScreen().x + popup.getPreferredSize().width >= Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	abstract class BeliefMonitorPanel extends JPanel {
		/**
		 * Base sizes at scale 1; the fields below hold them scaled, and rows are barHeight tall
		 * with topMargin gaps between them.
		 */
		static final int initialBarWidth = 90;
		static final int initialBarHeight = 10;
		static final int initialMeanVarianceMargin = 17;
		static final int initialLeftMargin = 2;
		static final int initialTopMargin = 2;

		/**
		 * Initial values use the monitor's scale at creation and truncate, while setScaleFactor
		 * rounds.
		 */
		int barWidth = (int)(initialBarWidth * scaleFactor);
		int barHeight = (int)(initialBarHeight * scaleFactor);
		int leftMargin = (int)(initialLeftMargin * scaleFactor);
		int topMargin = (int)(initialTopMargin * scaleFactor);
		int meanVarianceMargin = (int)(initialMeanVarianceMargin * scaleFactor);

		COM.garveren.HAPI.Node node;
		Node guiNode;
		/**
		 * Row last clicked, written by the mouse listeners; -1 means none.
		 */
		int selectedState = -1;
		/**
		 * Widest label width, recomputed from scratch inside each getPreferredSize.
		 */
		int fullWidth = 0;
		int displayMode = NORMAL;
		/**
		 * A 12 point base font taken from a text field; setScaleFactor derives the scaled font
		 * from it so repeated scaling does not compound.
		 */
		Font orgFont = new PastingTextField().getFont().deriveFont(12.0f);
		/**
		 * Cleared when the node is deleted; dead panels paint nothing and report zero size.
		 */
		boolean isAlive = true;

		protected void addToSelectedNodes(MouseEvent e, Node n) {
			// Only nodes the network panel finds by name are touched; a node not yet selected is
			// added when shift is held and others are selected or when nothing is selected, and
			// otherwise deselectNodes is called with it; an already selected node only has its
			// border updated.
			if (!project.networkPanel.selectedNodes.contains(n)) {
				if (project.networkPanel.selectedNodes.size() >= 1 && e.isShiftDown() && project.networkPanel.getNode(n.getName()) != null)
					project.networkPanel.selectedNodes.add(n);
				else if (project.networkPanel.selectedNodes.size() == 0 && project.networkPanel.getNode(n.getName()) != null)
					project.networkPanel.selectedNodes.add(n);
				else if (project.networkPanel.selectedNodes.size() == 1 && !e.isShiftDown() && project.networkPanel.getNode(n.getName()) != null)
					project.networkPanel.deselectNodes(n);
				else if (project.networkPanel.getNode(n.getName()) != null)
					project.networkPanel.deselectNodes(n);
			}
			if (project.networkPanel.getNode(n.getName()) != null)
				project.networkPanel.addBorderToMonitorOnSelect(n, false);
		}

		public BeliefMonitorPanel() {
			// Any click selects the DBN root node when set, else this panel's node, then refreshes
			// buttons and menus and brings the frame to the front.
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (DBNRootNode != null)
						addToSelectedNodes(e, DBNRootNode);
					else
						addToSelectedNodes(e, guiNode);

					project.networkPanel.updateButtonAndMenuStates();
					project.networkPanel.repaint();
					moveToFront();
				}
			});
		}

		protected Font calculateScaledFont() {
			Font font = getFont();
			// Scales the panel's current font, unlike setScaleFactor which starts from orgFont.
			return font.deriveFont((float)(font.getSize() * scaleFactor));
		}

		int getRow(int x, int y) {
			// Rows start after one topMargin and repeat every barHeight + topMargin; with bar 10
			// and margin 2, y 15 gives 13 and 13 % 12 = 1, row 1, while y 13 gives 11 % 12 = 11 >
			// 10, a gap, so -1.
			y = y - topMargin;
			if (y < 0) return -1;
			if (y % (barHeight + topMargin) > barHeight) return -1;
			return y / (barHeight + topMargin);
		}

		/**
		 * Subclasses return their computed content height rather than Swing's bounds height;
		 * sizing and printing rely on this.
		 */
		@Override
		public abstract int getHeight();

		public int getBarHeight() {
			return barHeight;
		}

		public void setScaleFactor(double scaleFactor) {
			// At scale 1.5 the bar becomes 135 by 15, margins 3, and the mean/variance margin 25,
			// since 25.5 is truncated; fullWidth is reset so the next size query measures labels
			// with the new font.
			barWidth = (int)Math.round(initialBarWidth * scaleFactor);
			barHeight = (int)Math.round(initialBarHeight * scaleFactor);
			leftMargin = (int)Math.round(initialLeftMargin * scaleFactor);
			topMargin = (int)Math.round(initialTopMargin * scaleFactor);
			meanVarianceMargin = (int)(initialMeanVarianceMargin * scaleFactor);
			fullWidth = 0;
			setFont(orgFont.deriveFont((float)(12.0 * scaleFactor)));
		}

		public abstract void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren;

		public boolean isContinuous() {
			// Only the continuous panel returns true, and setScaleFactor uses that to skip
			// resizing the frame.
			return false;
		}

		protected void update(boolean modelChanged) {
			// Base behavior ignores the flag and repaints.
			repaint();
		}

		public void updateGraph() {
		}

		/**
		 * Called when printing
		 */
		@Override
		public void print(Graphics g) {
		}

		public void setDisplayMode(int displayMode) {
			this.displayMode = displayMode;
		}

		public int getDisplayMode() {
			return displayMode;
		}

		public void setIsAlive(boolean isAlive) {
			this.isAlive = isAlive;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}

		public int getBarsArrangement() {
			try {
				// 0 means sub-panels side by side, 1 means stacked; an unreadable attribute gives
				// 0.
				return Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_Utility_Arrange()));
			} catch (Exception ex) {
				return 0;
			}
		}

		public boolean getDisplayProbDD() {
			try {
				// Each getter parses its home attribute on every call; only a value parsing to 1
				// means true, and any failure returns that getter's default.
				return Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_Display_Prob_DD())) == 1;
			} catch (Exception ex) {
				return false;
			}
		}

		public boolean getDisplayMeanVariance() {
			try {
				return Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_Mean_Variance())) == 1;
			} catch (Exception ex) {
				return true;
			}
		}

		public boolean getDisplayVarianceUtility() {
			try {
				return Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_Variance_Utility())) == 1;
			} catch (Exception ex) {
				return true;
			}
		}

		public boolean getChanceHasUtility() {
			try {
				return Integer.parseInt(project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_Chance_Utility())) == 1;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Paints the mean and variance (only the variance for utility nodes) above the bars.
		 */
		public void paintMeanVariance(Graphics g) throws ExceptionGarveren {
			// Draws a separator at meanVarianceMargin and centers the text just below it; utility
			// nodes show only the variance, and a NaN mean or variance leaves only the line.
			int width = getWidth();
			g.setColor(Color.black);
			g.drawLine(0, meanVarianceMargin, width, meanVarianceMargin);
			int precision = project.getNetworkPanel().guiFrame.preferences.precision;

			Double mean;
			// The cast to NumericDiscreteNode relies on callers, which call this only for utility,
			// numbered or interval nodes.
			if (apiNode instanceof COM.garveren.HAPI.UtilityNode)
				mean = GarverenGUIUtils.average((COM.garveren.HAPI.UtilityNode)apiNode);
			else
				mean = GarverenGUIUtils.average((NumericDiscreteNode)apiNode);
			String meanText = GarverenGUIUtils.printDouble(mean.doubleValue(), precision);

			Double variance;
			if (apiNode instanceof COM.garveren.HAPI.UtilityNode)
				variance = GarverenGUIUtils.variance((COM.garveren.HAPI.UtilityNode)apiNode);
			else
				variance = GarverenGUIUtils.variance((NumericDiscreteNode)apiNode);
			String varianceText = GarverenGUIUtils.printDouble(variance.doubleValue(), precision);

			if (!mean.isNaN() && !variance.isNaN()) {
				String s;
				if (apiNode instanceof COM.garveren.HAPI.UtilityNode)
					s = "\u03c32=" + varianceText;
				else
					s = "\u03bc=" + meanText + ", \u03c32=" + varianceText;
				GarverenGUIUtils.renderString(g, s, width / 2, meanVarianceMargin + 3, true);
			}
		}
	}

	public class BeliefMonitorDPanel extends BeliefMonitorPanel {
		/**
		 * DCPanel shows one belief bar per state; DDPanel exists only in LIMID networks and shows
		 * decision and utility values.
		 */
		protected BeliefMonitorDCPanel DCPanel = null;
		protected BeliefMonitorDDPanel DDPanel = null;
		COM.garveren.HAPI.DiscreteNode node;
		GarverenNetworkFrame project;

		public BeliefMonitorDPanel(COM.garveren.HAPI.DiscreteNode node, GarverenNetworkFrame project, Node n) {
			super();
			this.node = node;
			// BorderLayout lets arrangeBars move DCPanel between NORTH and WEST while DDPanel
			// stays in CENTER.
			setLayout(new BorderLayout());
			setBackground(Color.WHITE);
			DCPanel = new BeliefMonitorDCPanel(node, project, n);
			add(DCPanel, BorderLayout.NORTH);
			if (project.networkPanel.isLIMIDs()) {
				DDPanel = new BeliefMonitorDDPanel(node, project, n);
				add(DDPanel, BorderLayout.CENTER);
			}
			// The preference getters are inherited from the base panel and use the monitor's
			// project, so this works before this.project is assigned.
			arrangeBars();
			this.project = project;
			this.guiNode = n;

			addMouseListener(new MonitorDListener());

			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				// Selects this node in the belief bar panel, then moves the frame so the press
				// point stays under the cursor: frame x 100, press x 20 and current x 35 give 115.
				public void mouseDragged(MouseEvent e) {
					if (isAlive == false)
						return;

					if (BeliefMonitorDPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDPanel.this.node)
						BeliefMonitorDPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDPanel.this.node);

					if (DBNRootNode != null) return;

					if (SwingUtilities.isRightMouseButton(e)) return;
					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});
		}

		public void arrangeBars() {
			// The four preference values are cached on the monitor first, so paintComponent's
			// change test sees them as applied.
			barsLayout = getBarsArrangement();
			chanceHasUtility = getChanceHasUtility();
			displayMeanVariance = getDisplayMeanVariance();
			displayProbDD = getDisplayProbDD();

			// Removing and re-adding is how a BorderLayout constraint is changed.
			if (getChanceHasUtility()) {
				if (DDPanel != null) {
					remove(DDPanel);
					add(DDPanel, BorderLayout.CENTER);
				}
			}
			// Chance nodes always show DCPanel, stacked on top when arrangement is 1 and to the
			// left otherwise; decision nodes drop DCPanel entirely unless probabilities are to be
			// shown.
			if (!(node instanceof COM.garveren.HAPI.DiscreteDecisionNode)) {
				if (getBarsArrangement() == 1) {
					remove(DCPanel);
					add(DCPanel, BorderLayout.NORTH);
				} else {
					remove(DCPanel);
					add(DCPanel, BorderLayout.WEST);
				}
			} else if (!displayProbDD && DCPanel != null) { //It is a decisionnode
				remove(DCPanel);
			} else if (getBarsArrangement() == 1) {
				remove(DCPanel);
				add(DCPanel, BorderLayout.NORTH);
			} else {
				remove(DCPanel);
				add(DCPanel, BorderLayout.WEST);
			}
		}

		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			// Keeps the decision sub-panel in step with whether the network is now a LIMID: rebind
			// it, create it, or remove it.
			this.node = (COM.garveren.HAPI.DiscreteNode)node;
			DCPanel.setNode(node);

			boolean showUtility = project.networkPanel.isLIMIDs();

			if (showUtility && DDPanel != null) {
				DDPanel.setNode(node);
			} else if (showUtility && DDPanel == null) {
				DDPanel = new BeliefMonitorDDPanel((COM.garveren.HAPI.DiscreteNode)node, project, guiNode);
				add(DDPanel, BorderLayout.CENTER);
			} else if (!showUtility && DDPanel != null) {
				remove(DDPanel);
				DDPanel = null;
			}
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			// Printing paints the sub-panels by hand: DD is shifted right by DC's bar width when
			// side by side, or down by DC's preferred height when stacked.
			arrangeBars();
			setSize(getPreferredSize());
			DCPanel.setSize(getPreferredSize());
			DCPanel.print(g);

			if (((node instanceof COM.garveren.HAPI.DiscreteNode && chanceHasUtility) || node instanceof COM.garveren.HAPI.DiscreteDecisionNode) && project.networkPanel.isLIMIDs()) {
				if (getBarsArrangement() == 0) {
					// utility bars displayed next to decisions bars
					g.translate(DCPanel.barWidth, 0);
					DDPanel.setSize(getPreferredSize());
					DDPanel.print(g);
					g.translate(-DCPanel.barWidth, 0);
				} else {
					DDPanel.setSize(DDPanel.getPreferredSize());
					g.translate(0, (int)DCPanel.getPreferredSize().getHeight());
					DDPanel.print(g);
					g.translate(0, -(int)DCPanel.getPreferredSize().getHeight());
				}
			}
			// Mean and variance appear only for numbered or interval nodes and for utility nodes.
			if (displayMeanVariance && (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof NumberedDDNode || apiNode instanceof IntervalDDNode)) {
				try {
					paintMeanVariance(g);
				} catch (ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
			}
		}

		public void paint(Graphics g) {
			// After the normal Swing paint, the sub-panels are painted directly into the same
			// graphics with the offsets used in print.
			super.paint(g);

			arrangeBars();

			boolean DCChanceNodePainted = false;

			// DC bars are drawn for chance nodes, and for decision nodes only when probabilities
			// are to be shown.
			if (!(node instanceof COM.garveren.HAPI.DiscreteDecisionNode) || (displayProbDD == true)) {
				DCPanel.setSize(getPreferredSize());
				DCPanel.paintComponent(g);
				DCChanceNodePainted = true;
			}

			// When DC was not drawn, DD is drawn at the origin instead of at the offset.
			if ((node instanceof COM.garveren.HAPI.DiscreteDecisionNode || chanceHasUtility) && DDPanel != null) {
				DDPanel.setSize(getPreferredSize());
				if (getBarsArrangement() == 0) {
					// utility bars displayed next to decisions bars
					if (DCChanceNodePainted == false)
						DDPanel.paintComponent(g);
					else {
						g.translate(DCPanel.barWidth, 0);
						DDPanel.paintComponent(g);
						g.translate(-DCPanel.barWidth, 0);
					}
				} else {
					if (DCChanceNodePainted == false)
						DDPanel.paintComponent(g);
					else {
						g.translate(0, (int)DCPanel.getPreferredSize().getHeight());
						DDPanel.paintComponent(g);
						g.translate(0, -(int)DCPanel.getPreferredSize().getHeight());
					}
				}
			}

			if (displayMeanVariance && (apiNode instanceof NumberedDCNode || apiNode instanceof IntervalDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof NumberedDDNode || apiNode instanceof IntervalDDNode)) {
				try {
					paintMeanVariance(g);
				} catch (ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
			}
		}

		public int getHeight() {
			int totalHeight = 0;
			// A panel that is not alive reports height 0.
			if (isAlive == false)
				return totalHeight;

			// Stacked layout adds DD's height to DC's; a side-by-side decision node uses DD's
			// height alone, replacing DC's.
			totalHeight = DCPanel.getHeight();
			// If the panel has both decision and utility bars, we add the height of these on, or not, according to the bars arrangement.
			if (DDPanel != null && node instanceof COM.garveren.HAPI.DiscreteNode && getChanceHasUtility() && getBarsArrangement() == 1)
				totalHeight += DDPanel.getHeight();
			else
			if (DDPanel != null && node instanceof COM.garveren.HAPI.DiscreteDecisionNode && getBarsArrangement() == 1)
				totalHeight += DDPanel.getHeight();
			else if (DDPanel != null && node instanceof COM.garveren.HAPI.DiscreteDecisionNode)
				totalHeight = DDPanel.getHeight();

			return totalHeight;
		}

		/**
		 * If the node is deleted, this function should be called. The same panel can be used
		 * again if the node is restored.
		 */
		public void setIsAlive(boolean isAlive) {
			// Passed down so each sub-panel also stops or resumes painting.
			super.setIsAlive(isAlive);
			DCPanel.setIsAlive(isAlive);
			if (DDPanel != null)
				DDPanel.setIsAlive(isAlive);
		}

		public void setDisplayMode(int displayMode) {
			super.setDisplayMode(displayMode);
			DCPanel.setDisplayMode(displayMode);
			if (DDPanel != null) {
				// The decision sub-panel supports only NORMAL and ABS_DELTA; percentage and mixed
				// modes fall back to NORMAL there.
				if (displayMode == NORMAL || displayMode == ABS_DELTA) {
					DDPanel.setDisplayMode(displayMode);
				} else {
					DDPanel.setDisplayMode(NORMAL);
				}
			}
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			// Side by side widths add, so DC 150x40 with DD 100x40 gives 250x40; stacked takes the
			// larger width and adds heights, giving 150x80; a decision node without probabilities
			// uses DD's dimensions only.
			d = DCPanel.getPreferredSize();

			if (getBarsArrangement() == 0) {//horizontal layout
				if (getChanceHasUtility() && node instanceof COM.garveren.HAPI.DiscreteChanceNode && DDPanel != null)
					d.setSize(DCPanel.getPreferredSize().getWidth() + DDPanel.getPreferredSize().getWidth(), d.getHeight());
				else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null && !displayProbDD)
					d.setSize(DDPanel.getPreferredSize().getWidth(), DDPanel.getPreferredSize().getHeight());
				else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null)
					d.setSize(DCPanel.getPreferredSize().getWidth() + DDPanel.getPreferredSize().getWidth(), d.getHeight());
			} else {// Vertical layout
				if (getChanceHasUtility() && node instanceof COM.garveren.HAPI.DiscreteChanceNode && DDPanel != null)
					d.setSize(Math.max(d.getWidth(), DDPanel.getPreferredSize().getWidth()), d.getHeight() + DDPanel.getPreferredSize().getHeight());
				else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null && !displayProbDD)
					d.setSize(Math.max(d.getWidth(), DDPanel.getPreferredSize().getWidth()), DDPanel.getPreferredSize().getHeight());
				else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode && DDPanel != null)
					d.setSize(Math.max(d.getWidth(), DDPanel.getPreferredSize().getWidth()), d.getHeight() + DDPanel.getPreferredSize().getHeight());
			}
			return d;
		}
	}

	public class BeliefMonitorUtilityPanel extends BeliefMonitorPanel {
		COM.garveren.HAPI.UtilityNode node;
		GarverenNetworkFrame project;
		UtilityNodeMonitorModel model;

		public BeliefMonitorUtilityPanel(COM.garveren.HAPI.UtilityNode node, GarverenNetworkFrame project, Node n) {
			super();
			this.node = node;
			this.project = project;
			this.guiNode = n;
			// Read once here; paint re-reads it and resizes the panel when it changed.
			displayMeanVariance = getDisplayVarianceUtility();

			try {
				// A failed model creation is reported and leaves model null.
				model = new UtilityNodeMonitorModel(this.node);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			addMouseListener(new MonitorDListener());

			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				public void mouseDragged(MouseEvent e) {
					if (isAlive == false)
						return;

					// Same drag behavior as the discrete panel: select the node, then move the
					// frame by the offset from the press point.
					if (BeliefMonitorUtilityPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorUtilityPanel.this.node)
						BeliefMonitorUtilityPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorUtilityPanel.this.node);

					if (SwingUtilities.isRightMouseButton(e)) return;

					if (DBNRootNode != null) return;
					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});
		}

		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.UtilityNode)node;
			model.setNode(this.node);
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			paintComponent(g);
		}

		public void paint(Graphics g) {
			super.paint(g);
			// The preference may have changed since the last paint; a change resizes the panel to
			// make room for, or drop, the variance row.
			boolean prevDisplayMeanVariance = displayMeanVariance;
			displayMeanVariance = getDisplayVarianceUtility();

			if (displayMeanVariance && (apiNode instanceof COM.garveren.HAPI.UtilityNode)) {
				try {
					paintMeanVariance(g);
				} catch (ExceptionGarveren e) {
					new GarverenGUIError(e);
				}
			}
			try {
				if (displayMeanVariance != prevDisplayMeanVariance)
					setSize(getPreferredSize());
			} catch (Exception ex) {
				d.log(ex);
			}
		}

		/**
		 * Override to customize painting.
		 * @param g Graphics
		 */
		public void paintComponent(Graphics g) {
			// One signed bar grows from the center line; its length is val / biggest times half
			// the bar width, where biggest is the largest magnitude in the utility table, so the
			// largest utility fills half the bar.
			if (!isAlive)
				return;

			double biggest = Double.NEGATIVE_INFINITY;
			double val;

			if (g instanceof java.awt.Graphics2D) {
				((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
			}

			int width = getWidth();
			int height = getHeight();
			if (width == 0){
				// Zero width means the panel was never laid out, as when printing off screen;
				// painting is clipped to 140 pixels.
				g.setClip(0, 0, 150-10, height);
			}
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());

			int offsetUtility = 0;
			// The variance row sits above the bar, pushing it down by the margin.
			if (displayMeanVariance && apiNode instanceof COM.garveren.HAPI.UtilityNode)
				offsetUtility = meanVarianceMargin;

			try {
				// The change since the last propagation is shown only in ABS_DELTA mode once
				// evidence has been propagated.
				boolean evidenceIsPropagated = (displayMode == ABS_DELTA) && node.getHomeDomain().evidenceIsPropagated();
				Table table = node.getTable();
				long size = table.getSize();
				// Need to make sure that the height of the box is scaled so the highest or lowest value has the max height
				for (long i = 0; i < size; i++) {
					biggest = Math.max(biggest, Math.abs(table.getDataItem(i)));
				}

				if (evidenceIsPropagated) {
					val = model.getDeltaValueAt(0);
				} else {
					val = model.getValueAt(0);
				}
				String s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);
				try {
					g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.UTILITY_BAR));
					// With bar width 90, biggest 50 and val -20, rect is (int)(-0.4 * 45) = -18,
					// filled 18 pixels left of center; a zero biggest gives no bar.
					int rect = biggest == 0.0 ? 0 : (int)(val / biggest * (barWidth / 2));

					if (rect >= 0)
						g.fillRect(leftMargin + barWidth / 2, topMargin + offsetUtility, rect, barHeight);
					else
						g.fillRect(leftMargin + barWidth / 2 + rect, topMargin + offsetUtility, -rect, barHeight);
				} catch (Exception arrayException) {
					g.setColor(Color.black);
				}

				// paint the outline
				g.setColor(Color.black);
				g.drawRect(leftMargin, topMargin + offsetUtility, barWidth, barHeight);
				g.drawLine(leftMargin + barWidth / 2, topMargin + offsetUtility, leftMargin + barWidth / 2, topMargin + offsetUtility + barHeight);

				g.setFont(getFont());
				Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);
				// The value text is right-aligned 2 pixels inside the bar's right end.
				g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, topMargin + barHeight + offsetUtility);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public int getHeight() {
			int totalHeight = 0;
			if (isAlive == false)
				return totalHeight;

			try {
				int meanVarianceHeight = 0;

				if (displayMeanVariance && apiNode instanceof COM.garveren.HAPI.UtilityNode) {
					meanVarianceHeight = meanVarianceMargin;
				}
				// Two margins, one bar and the variance row when shown: 2 + 2 + 10 + 17 = 31 at
				// scale 1.
				totalHeight = topMargin + topMargin + barHeight + meanVarianceHeight;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return totalHeight;
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			Rectangle biggest = null;
			try {
				// fullWidth becomes the width of a single space, since this panel has no state
				// labels.
				fullWidth = 0;
				if (fullWidth == 0) {
					FontMetrics fm = getFontMetrics(getFont());
					biggest = new Rectangle(SwingUtilities.computeStringWidth(fm, " "), fm.getHeight());

					if (biggest.getWidth() > fullWidth)
						fullWidth = (int)biggest.getWidth();
				}
				int meanVarianceHeight = 0;

				if (displayMeanVariance && apiNode instanceof COM.garveren.HAPI.UtilityNode)
					meanVarianceHeight = meanVarianceMargin;

				// Width is that space width plus left margin, a scaled 5 pixel gap and the bar
				// width.
				d.setSize(fullWidth + leftMargin + Math.round(5*scaleFactor) + barWidth, topMargin +  (topMargin + barHeight + meanVarianceHeight));
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return d;
		}
	}

	protected class BeliefMonitorFunctionPanel extends BeliefMonitorPanel {
		COM.garveren.HAPI.FunctionNode node;
		GarverenNetworkFrame project;
		FunctionNodeMonitorModel model;
		FunctionNodeExpressionDialog fNEDialog;

		public BeliefMonitorFunctionPanel(COM.garveren.HAPI.FunctionNode node, GarverenNetworkFrame project, Node n) {
			super();
			this.node = node;
			this.project = project;
			this.guiNode = n;

			try {
				// A failed model creation is reported and leaves model null.
				model = new FunctionNodeMonitorModel(this.node);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			addMouseListener(new MonitorDListener());
			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				public void mouseDragged(MouseEvent e) {
					if (isAlive == false)
						return;

					if (BeliefMonitorFunctionPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorFunctionPanel.this.node)
						BeliefMonitorFunctionPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorFunctionPanel.this.node);

					if (SwingUtilities.isRightMouseButton(e)) return;

					if (DBNRootNode != null) return;
					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});

			// The dialog is built once per panel and reused; its constructor reads the current
			// value.
			fNEDialog = new FunctionNodeExpressionDialog();
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A left double click opens the value dialog at the monitor's location when
					// the value could be read, and otherwise shows a not-initialized message.
					if (SwingUtilities.isLeftMouseButton(e))
						if (e.getClickCount() > 1) {
							if (fNEDialog.isValueValid()) {
								fNEDialog.setLocation(BeliefMonitor.this.getLocation());
								fNEDialog.setVisible(true);
							} else {
								String title = GarverenGUIConstants.get("FUNCTION_NODE_NOT_INITIALIZED_TITLE");
								String message = GarverenGUIConstants.get("FUNCTION_NODE_NOT_INITIALIZED");
								Image icon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.GARVEREN.getValue()).getImage();
								JDialog noInitialization = new JOptionPane(message).createDialog(null, title);
								noInitialization.setIconImage(icon);
								noInitialization.setVisible(true);
							}
						}
				}
			});
		}

		public FunctionNodeExpressionDialog getFunctionNodeExpressionDialog() {
			return fNEDialog;
		}

		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.FunctionNode)node;
			model.setNode(this.node);
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			paintComponent(g);
		}

		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Override to customize painting.
		 * @param g Graphics
		 */
		public void paintComponent(Graphics g) {
			// Only the value text is drawn, no bar; when the model cannot compute the value a
			// fixed placeholder is shown instead.
			if (!isAlive)
				return;

			double val = 0.0;
			if (g instanceof java.awt.Graphics2D) {
				((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
			}

			int width = getWidth();
			int height = getHeight();
			if (width == 0) {
				g.setClip(0, 0, 150-10, height);
			}
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());

			boolean fits = true;
			try {
				try {
					val = model.getValueAt(0);
					fits = true;
				} catch (ExceptionGarveren ex) {
					fits = false; // the value cannot be computed
				}
				String s = "XXX";

				if (fits) {
					s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);
				}
				g.setColor(Color.black);

				g.setFont(getFont());
				Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);
				g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, topMargin + barHeight);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public int getHeight() {
			int totalHeight = 0;
			if (isAlive == false)
				return totalHeight;

			try {
				// One row: two margins and a bar height, with no mean or variance row.
				totalHeight = topMargin + topMargin + barHeight;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return totalHeight;
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			Rectangle biggest = null;
			try {
				fullWidth = 0;
				if (fullWidth == 0) {
					FontMetrics fm = getFontMetrics(getFont());
					biggest = new Rectangle(SwingUtilities.computeStringWidth(fm, " "), fm.getHeight());

					if (biggest.getWidth() > fullWidth)
						fullWidth = (int)biggest.getWidth();
				}
				d.setSize(fullWidth + leftMargin + Math.round(5*scaleFactor) + barWidth, topMargin +  (topMargin + barHeight));
				return d;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return d;
		}
	}

	protected class FunctionNodeExpressionDialog extends JDialog {
		private BeliefBarPanel bars;
		private JLabel label;
		private JTextField textField;
		private JButton applyButton;
		private JButton cancelButton;

		private boolean valueValid = false;

		protected FunctionNodeExpressionDialog() {
			// Two-column grid: label and text field, then Apply and Cancel.
			label = new JLabel("Value:");
			textField = new JTextField();
			applyButton = new JButton("Apply");
			cancelButton = new JButton("Cancel");
			bars = project.getBeliefBarPanel();

			setTitle("FunctionNode expression");
			setIconImage(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/" + GarverenIcons.GARVEREN.getValue())));
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			Dimension d = new Dimension(300, 90);
			setMinimumSize(d);
			setPreferredSize(d);
			setResizable(false);

			setLayout(new GridLayout(0, 2));
			add(label);
			add(textField);
			add(applyButton);
			add(cancelButton);

			addFunctionNodeExpressionListeners();

			// valueValid stays false when there is no domain node or the function node has
			// parents, so a double click shows the not-initialized message; if reading parents
			// fails, initialization still proceeds.
			if (apiNode == null)
				return;

			// only consider the case of a function node with no parents,
			// a function node with parents CAN'T be initialized from this dialog
			try {
				if (apiNode.getParents().size() > 0)
					return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			valueValid = initializeFunctionNodeExpression((COM.garveren.HAPI.FunctionNode)apiNode, label, textField);
		}

		public boolean isValueValid() {
			return valueValid;
		}

		private void addFunctionNodeExpressionListeners() {
			applyButton.addActionListener(new ActionListener() {
				// Text is tried as a double first, then as an int; anything else shows an error
				// and keeps the dialog open.
				public void actionPerformed(ActionEvent e) {
					if (apiNode == null)
						return;
					try {
						COM.garveren.HAPI.FunctionNode fn = (COM.garveren.HAPI.FunctionNode) apiNode;
						Model model = fn.getModel();

						if (GarverenGUIUtils.isStringDouble(textField.getText())) {
							double oldValue = fn.getValue();
							double newValue;

							newValue = Double.parseDouble(textField.getText());

							NumberExpression f = new NumberExpression(newValue);
							// Expression 0 of the node's model is replaced by a constant only when
							// the value differs; an unchanged value still refreshes and closes.
							if (newValue != oldValue)
								model.setExpression(0, f);
						} else if (GarverenGUIUtils.isStringInt(textField.getText())) {
							int oldValue = (int)fn.getValue();
							int newValue;

							newValue = Integer.parseInt(textField.getText());

							NumberExpression f = new NumberExpression(newValue);
							if (newValue != oldValue)
								model.setExpression(0, f);
						} else {
							new GarverenGUIError("The inserted value has to be either an integer or a double.\nNo letters or expressions are allowed");
							return;
						}

						// Refreshes the monitor as a model change, repaints the bars, then closes
						// the dialog.
						BeliefMonitor.this.update(true);
						bars.repaint();
						dispose();
					} catch (Exception ex) {
						new GarverenGUIError(ex);
					}
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			// Escape cancels from anywhere in the dialog.
			InputMap inputMap = cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			// The binding is on the Cancel button's focused-window input map, so Escape closes the
			// dialog whichever component has focus.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
			cancelButton.getActionMap().put("esc", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}

		private boolean initializeFunctionNodeExpression(COM.garveren.HAPI.FunctionNode fn, JLabel label, JTextField textField) {
			// Label gets the node name and field the current value; any exception, including one
			// from getValue, returns false.
			try {
				label.setText(fn.getName() + " node value:");
				textField.setText("" + fn.getValue());
				return true;
			} catch (ExceptionGarveren ex) {
			} catch (Exception ex) {
			}
			return false;
		}
	}

	private class BeliefMonitorDCPanel extends BeliefMonitorPanel {
		COM.garveren.HAPI.DiscreteNode node;
		GarverenNetworkFrame project;
		DiscreteChanceNodeMonitorModel model;

		/**
		 * Updated on each paint to the scaled font last used for text.
		 */
		protected Font scaledFont = getFont();

		public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteChanceNode node, GarverenNetworkFrame project, Node n) {
			// Delegates to the DiscreteNode constructor, so chance and other discrete nodes share
			// one setup.
			this((COM.garveren.HAPI.DiscreteNode)node, project, n);
		}

		public BeliefMonitorDCPanel(COM.garveren.HAPI.DiscreteNode node, GarverenNetworkFrame project, Node n) {
			super();
			this.node = node;
			try {
				model = new DiscreteChanceNodeMonitorModel(node);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			this.project = project;
			this.guiNode = n;

			addMouseListener(new MonitorDCListener());

			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				// Proxy monitors return before selecting or moving; otherwise the frame follows
				// the drag as in the other panels.
				public void mouseDragged(MouseEvent e) {
					if (isAlive == false)
						return;

					if (DBNRootNode != null) return;
					super.mouseDragged(e);
					if (BeliefMonitorDCPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDCPanel.this.node)
						BeliefMonitorDCPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDCPanel.this.node);

					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});
		}

		int getRow(int x, int y) {
			// The mean/variance header, when shown for numeric node types, is skipped first;
			// margin 17, gap 2, bar 10 and y 40 give 21, and 21 % 12 = 9, row 1.
			int xOffset = 0;
			if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof IntervalDDNode || apiNode instanceof NumberedDDNode))
				xOffset = meanVarianceMargin;

			y = y - xOffset - topMargin;
			if (y < 0) return -1;
			if (y % (barHeight + topMargin) > barHeight) return -1;
			return y / (barHeight + topMargin);
		}

		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.DiscreteNode)node;
			model.setNode(this.node);
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			paintComponent(g);
		}

		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Override to customize painting.
		 * @param g Graphics
		 */
		public void paintComponent(Graphics g) {
			// Geometry is copied from the outer panel on each paint, since setScaleFactor only
			// reaches the outer panel and the sub-panels must match its scale.
			if (!isAlive)
				return;

			barHeight = panel.getBarHeight();
			barWidth = BeliefMonitor.this.panel.barWidth;
			leftMargin = BeliefMonitor.this.panel.leftMargin;
			topMargin = BeliefMonitor.this.panel.topMargin;
			meanVarianceMargin = BeliefMonitor.this.panel.meanVarianceMargin;

			if (g instanceof java.awt.Graphics2D) {
				((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
			}

			double val = 0;

			int width = (int) (getWidth() * scaleFactor);
			int height = getHeight();
			// A never laid out panel is clipped to the bar width in a side-by-side LIMID layout,
			// otherwise to 140 pixels.
			if (width == 0) {
				int dummyWidth = 150;
				if (project.networkPanel.isLIMIDs() && getBarsArrangement() == 0)
					g.setClip(0, 0, barWidth, height);
				else
					g.setClip(0, 0, dummyWidth-10, height);
			}
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());

			boolean displayMVarianceInOtherPanel = false;
			// Rows are shifted down under the mean/variance header; the translation is undone
			// after the loop.
			if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof NumberedDDNode || apiNode instanceof IntervalDDNode)) {
				displayMVarianceInOtherPanel = true;
				g.translate(0, meanVarianceMargin);
			}

			boolean evidenceIsPropagated = false;
			try {
				// Percentage deltas are scaled by the largest magnitude but never by less than 1;
				// deltas 0.5 and -2.5 give max 2.5, so the -2.5 bar fills the left half.
				double max = 1.0;
				if (displayMode == PERCENTAGE_DELTA) {
					for (int i = 0 ; i < model.getBarCount(); i++) {
						max = Math.max(max, Math.abs(model.getPercentageDelta(i)));
					}
				}
				evidenceIsPropagated = node.getHomeDomain().evidenceIsPropagated();
				int numberOfStates = node.getNumberOfStates();
				for (int i = 0; i < numberOfStates; i++) {
					boolean propMode = evidenceIsPropagated;
					// With evidence the finding color is used and the finding is shown, except in
					// fast-retraction mode with nothing left to propagate and unlocked evidence,
					// where the belief is shown; likelihood evidence or no selected state switches
					// to the likelihood color, and locked evidence overrides both.
					if (node.evidenceIsEntered()) {
						if ( ( Function.evidenceModeIs(false, node.getHomeDomain(), Domain.H_EVIDENCE_MODE_FAST_RETRACTION) ) && ( !Function.evidenceToPropagate(false, node) ) && ( !project.evidenceIsLocked ) )
							val = model.getValueAt(i);
						else
							val = model.getFindingAt(i);

						g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.FINDING_BAR));

						if ( ( Function.likelihoodIsEntered(false, node) ) || ( node.getSelectedState() < 0 ) ) {
							g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.LIKELIHOOD_BAR));

							if ( !( Function.evidenceToPropagate(false, node) ) && ( !project.evidenceIsLocked ) )
								val = model.getValueAt(i);
						}

						if (project.evidenceIsLocked)
							g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.LOCKED_EVIDENCE_BAR));

					} else {
						// Without evidence the bar is drawn in the inconsistent color while the
						// tree is flagged or the domain has evidence or tables to propagate, and
						// its value follows the display mode.
						if (project.getBeliefBarPanel().tree.paintInconcistent || project.getBeliefBarPanel().getDomain().evidenceToPropagate() || project.getBeliefBarPanel().getDomain().tablesToPropagate()) {
							g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.INCONSISTENT_BAR));
						} else {
							g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.BELIEF_BAR));
						}
						if (getDisplayMode() == ABS_DELTA) {
							val = model.getDeltaValueAt(i);
						} else if (getDisplayMode() == PERCENTAGE_DELTA) {
							val = model.getPercentageDelta(i);
						} else
							val = model.getValueAt(i);
					}
					// Delta modes draw from the center line only after propagation; with width 90,
					// max 1 and val -0.2 the bar starts 9 pixels left of center and is 9 wide.
					if ( (propMode) && ( (displayMode == ABS_DELTA) || (displayMode == PERCENTAGE_DELTA) ) ) {
						if (val < 0) { //Negative
							g.fillRect(leftMargin + barWidth / 2 + (int)((val / max) * (barWidth / 2.0)), topMargin + (topMargin + barHeight) * i, -(int)((val / max) * (barWidth / 2.0)), barHeight);
						} else { // positive
							g.fillRect(leftMargin + barWidth / 2 + 1, topMargin + (topMargin + barHeight) * i, (int)((val / max) * (barWidth / 2.0)), barHeight);
						}
						g.setColor(Color.black);
					} else if (displayMode == NORMAL || !propMode) {
						g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i, (int)(val * barWidth), barHeight);
					} else if (displayMode == MIXED_MODE) {
						g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i, (int)(val * barWidth), 2 * barHeight / 3);
						g.setColor(g.getColor().darker());
						g.fillRect(leftMargin, topMargin + (topMargin + barHeight) * i + 2 * barHeight / 3, (int)(model.getOldValueAt(i) * barWidth), barHeight / 3);
					}

					g.setFont(getFont());

					//Calculate the ratio between old font- and scaledfont-size, to compute the string length correctly.
					Font oldFont = g.getFont();
					Font newFont = oldFont.deriveFont((float)(oldFont.getSize() * scaleFactor));
					scaledFont = newFont;
					g.setFont(newFont);

					g.setColor(Color.black);
					// The value is shown times 100; percentage delta mode caps the precision at 4
					// and appends a percent sign so values over 100 still fit.
					String s = BeliefBarNodePainter.convertValue(val * 100, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);
					if ( (propMode) && (displayMode == PERCENTAGE_DELTA) ) {
						// Determine precision of values, for being able to show values greater than 100
						int newPrecision = Math.min(4, project.guiFrame.preferences.precision);
						s = BeliefBarNodePainter.convertValue(val * 100, newPrecision + 2, newPrecision) + "%";
					}
					Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);

					// Numbered nodes reformat their state labels with the interval precision of
					// the GUI node's table.
					String stateLabel = GarverenGUIUtils.getNodeStateLabel(node, i);
					if (apiNode instanceof NumberedDCNode) {
						if (guiNode.getTable() != null) {
							stateLabel = GarverenGUIUtils.printDouble(Double.parseDouble(GarverenGUIUtils.getNodeStateLabel(node, i)), ((GenericTable)guiNode.getTable().table.getTable()).getIntervalPrecision(), true);
						}
					}
					// The state label goes right of the bar and the value is right-aligned inside
					// it, on the row's baseline.
					GarverenGUIUtils.renderString(g, stateLabel, (barWidth + leftMargin + 5), (topMargin + barHeight) * (i + 1), false);
					g.setColor(Color.black);
					g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, (topMargin + barHeight) * (i + 1));
				}

				if (displayMVarianceInOtherPanel) {
					g.translate(0, -meanVarianceMargin);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public int getHeight() {
			int totalHeight = 0;
			if (isAlive == false)
				return totalHeight;

			try {
				// One leading margin plus one margin and bar per state, plus the header when
				// shown; 3 states give 2 + 12*3 = 38, or 55 with the header.
				totalHeight = topMargin + (topMargin + barHeight) * model.getBarCount();
				if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof IntervalDDNode || apiNode instanceof NumberedDDNode))
					totalHeight += meanVarianceMargin;
			} catch (Exception ex) {
				d.log(ex.getMessage());
			}
			return totalHeight;
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			try {
				fullWidth = 0;
				if (fullWidth == 0) {
					// The widest state label in the scaled font sets fullWidth.
					FontMetrics fm = getFontMetrics(calculateScaledFont());
					for (int i = 0; i < model.getBarCount(); i++) {
						Rectangle biggest = new Rectangle(SwingUtilities.computeStringWidth(fm,GarverenGUIUtils.getNodeStateLabel(node,i)), fm.getHeight());
						if (biggest.getWidth() > fullWidth)
							fullWidth = (int)biggest.getWidth();
					}
				}

				// In a side-by-side LIMID layout with chance utilities the label width is left out
				// of the preferred width.
				if (project.networkPanel.isLIMIDs() && getChanceHasUtility() && getBarsArrangement() == 0)
					d.setSize(leftMargin + Math.round(5 * scaleFactor) + barWidth, getHeight());
				else
					d.setSize(fullWidth + leftMargin + Math.round(5 * scaleFactor) + barWidth, getHeight());

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return d;
		}

	}

	private class BeliefMonitorDDPanel extends BeliefMonitorPanel {
		COM.garveren.HAPI.DiscreteNode node;
		GarverenNetworkFrame project;
		DiscreteDecisionNodeMonitorModel model;

		public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteDecisionNode node, GarverenNetworkFrame project, Node n) {
			this((COM.garveren.HAPI.DiscreteNode)node, project, n);

		}

		public BeliefMonitorDDPanel(COM.garveren.HAPI.DiscreteNode node, GarverenNetworkFrame project, Node n) {
			super();
			this.node = node;
			this.project = project;
			this.guiNode = n;

			try {
				// A failed model creation is reported and leaves model null.
				model = new DiscreteDecisionNodeMonitorModel(this.node);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

			addMouseListener(new MonitorDCListener());
			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				public void mouseDragged(MouseEvent e) {
					if (isAlive == false)
						return;

					// Same drag behavior as the other panels: select the node, then move the frame
					// by the offset from the press point.
					if (BeliefMonitorDDPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorDDPanel.this.node)
						BeliefMonitorDDPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorDDPanel.this.node);

					if (SwingUtilities.isRightMouseButton(e)) return;

					if (DBNRootNode != null) return;
					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});
		}

		public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			this.node = (COM.garveren.HAPI.DiscreteNode)node;
			model.setNode(this.node);
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			paintComponent(g);
		}

		public void paint(Graphics g) {
			super.paint(g);
		}

		/**
		 * Override to customize painting.
		 * @param g Graphics
		 */
		public void paintComponent(Graphics g) {
			if (!isAlive)
				return;

			// Geometry copied from the outer panel each paint, as in the chance sub-panel.
			barHeight = BeliefMonitor.this.panel.barHeight;
			barWidth = BeliefMonitor.this.panel.barWidth;
			leftMargin = BeliefMonitor.this.panel.leftMargin;
			topMargin = BeliefMonitor.this.panel.topMargin;
			meanVarianceMargin = BeliefMonitor.this.panel.meanVarianceMargin;

			double val;
			String marker = "";
			if (g instanceof java.awt.Graphics2D) {
				((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
			}
			int width = (int) (getWidth() * scaleFactor);
			int height = getHeight();
			if (width == 0) {
				g.setClip(0, 0, 150-10, height);
			}
			g.setColor(Color.white);
			g.fillRect(0, 0, (int)(getWidth() * scaleFactor), getHeight());

			boolean displayMVarianceInOtherPanel = false;
			// The mean/variance header shift applies only in the side-by-side arrangement; getRow
			// and getHeight use the same rule.
			if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof IntervalDDNode || apiNode instanceof NumberedDDNode)) {
				if (getBarsArrangement() == 0) {
					displayMVarianceInOtherPanel = true;
					g.translate(0, meanVarianceMargin);
				}
			}

			try {
				// Deltas are shown only in ABS_DELTA mode after propagation.
				boolean evidenceIsPropagated = (displayMode == ABS_DELTA) && node.getHomeDomain().evidenceIsPropagated();

				int numberOfStates = node.getNumberOfStates();
				// First pass finds the largest magnitude so every bar is scaled against it.
				double maxPercent = Double.NEGATIVE_INFINITY;
				for (int i = 0; i < numberOfStates; i++) {
					if (evidenceIsPropagated) {
						val = model.getDeltaValueAt(i);
					} else {
						val = model.getValueAt(i);
					}
					maxPercent = Math.max(maxPercent, Math.abs(val));
				}

				for (int i = 0; i < numberOfStates; i++) {
					String s = "";
					if (evidenceIsPropagated) {
						val = model.getDeltaValueAt(i);
					} else {
						val = model.getValueAt(i);
					}

					// With sampled values a placeholder text is shown and no bar is drawn.
					if (GarverenGUIUtils.getUseSampledValue(node.getHomeDomain())) {
						s = "XXX";
						marker = "";
					} else {
						// With evidence only states with a positive finding get a bar and a
						// leading asterisk; the others show a fixed zero text.
						if (node.evidenceIsEntered()) {
							if (node.getEnteredFinding(i) > 0.0) {
								if (project.evidenceIsLocked)
									g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.LOCKED_EVIDENCE_BAR));
								else
									g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.FINDING_BAR));
								s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);
								// With bar width 90, largest 4 and val 2, rect is (int)(0.5 * 45)
								// = 22, drawn right of center; a zero largest gives no bar.
								int rect = maxPercent == 0 ? 0 : (int)(val / maxPercent * (barWidth / 2));
								if (rect >= 0) {
									g.fillRect(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, rect, barHeight);
								} else {
									g.fillRect(leftMargin + barWidth / 2 + rect, topMargin + (topMargin + barHeight) * i, -rect, barHeight);
								}

								marker = "*";
							} else {
								s = "0.00";
								marker = "";
							}
						} else {
							s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);

							try {
								if (node.evidenceIsEntered() == false && (project.getBeliefBarPanel().tree.paintInconcistent || project.getBeliefBarPanel().getDomain().evidenceToPropagate() || project.getBeliefBarPanel().getDomain().tablesToPropagate())) {
									g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.INCONSISTENT_BAR));
								} else
								{
									g.setColor(project.guiFrame.preferences.barColors.get(BeliefMonitor.BELIEF_BAR));
								}

								int rect = maxPercent == 0 ? 0 : (int)(val / maxPercent * (barWidth / 2));
								if (rect >= 0) {
									g.fillRect(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, rect, barHeight);
								} else {
									g.fillRect(leftMargin + barWidth / 2 + rect, topMargin + (topMargin + barHeight) * i, -rect, barHeight);
								}
							} catch (Exception arrayException) {
								g.setColor(Color.black);
							}
						}
					}

					// paint the outline
					g.setColor(Color.black);
					// Outline plus a center line marking zero for the signed bars.
					g.drawRect(leftMargin, topMargin + (topMargin + barHeight) * i, barWidth, barHeight);
					//Draw middle line.
					g.drawLine(leftMargin + barWidth / 2, topMargin + (topMargin + barHeight) * i, leftMargin + barWidth / 2, (topMargin + barHeight) * (i + 1));

					g.setFont(getFont());

					//Calculate the ratio between old font- and scaledfont-size, to compute the string length correctly.
					Font oldFont = g.getFont();
					Font newFont = oldFont.deriveFont((float)(oldFont.getSize() * scaleFactor));
					g.setFont(newFont);

					Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);

					// The asterisk marks states whose finding is set.
					String stateLabel = marker + GarverenGUIUtils.getNodeStateLabel(node, i);
					if (apiNode instanceof NumberedDDNode) {
						if (guiNode.getTable() != null) {
							stateLabel = marker + GarverenGUIUtils.printDouble(Double.parseDouble(GarverenGUIUtils.getNodeStateLabel(node, i)), ((GenericTable)guiNode.getTable().table.getTable()).getIntervalPrecision(), true);
						}
					}
					GarverenGUIUtils.renderString(g, stateLabel, (barWidth + leftMargin + 5), (topMargin + barHeight) * (i + 1), false);
					g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, (topMargin + barHeight) * (i + 1));
				}

				if (displayMVarianceInOtherPanel) {
					g.translate(0, -meanVarianceMargin);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		int getRow(int x, int y) {
			// The header offset applies only side by side, matching paintComponent's translation.
			int xOffset = 0;
			if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof IntervalDDNode || apiNode instanceof NumberedDDNode))
				if (getBarsArrangement() == 0)
					xOffset = meanVarianceMargin;

			y = y - xOffset - topMargin;
			if (y < 0) return -1;
			if (y % (barHeight + topMargin) > barHeight) return -1;
			return y / (barHeight + topMargin);
		}

		public int getHeight() {
			int totalHeight = 0;
			if (isAlive == false)
				return totalHeight;

			try {
				// One leading margin plus one margin and bar per state.
				totalHeight = topMargin + (topMargin + barHeight) * node.getNumberOfStates();
			} catch (Exception ex) {
				d.log(ex.getMessage());
			}
			if (displayMeanVariance && (apiNode instanceof IntervalDCNode || apiNode instanceof NumberedDCNode || apiNode instanceof COM.garveren.HAPI.UtilityNode || apiNode instanceof IntervalDDNode || apiNode instanceof NumberedDDNode))
				if (getBarsArrangement() == 0)
					totalHeight += meanVarianceMargin;
			return totalHeight;
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			// Width follows the widest state label in the scaled font.
			try {
				fullWidth = 0;
				if (fullWidth == 0) {
					FontMetrics fm = getFontMetrics(calculateScaledFont());
					int numberOfStates = node.getNumberOfStates();
					for (int i = 0; i < numberOfStates; i++) {
						Rectangle biggest = new Rectangle(SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.getNodeStateLabel(node, i)), fm.getHeight());
						if (biggest.getWidth() > fullWidth)
							fullWidth = (int)biggest.getWidth();
					}
				}
				d.setSize(fullWidth + leftMargin + Math.round(5*scaleFactor) + barWidth, topMargin + (topMargin + barHeight) * node.getNumberOfStates());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return d;
		}
	}

	public class BeliefMonitorCCPanel extends BeliefMonitorPanel {
		COM.garveren.HAPI.ContinuousChanceNode node;
		GarverenNetworkFrame project;
		ContinuousPanel contPanel;
		int initialBarWidth = 40;

		/**
		 * True while the graph is hidden, set by the show and hide buttons and by initialize.
		 */
		public boolean closed;

		ZoomableSlider zoom;
		ZoomableCombobox leftVariance, rightVariance;
		ZoomableButton switcher;
		ZoomableButton updateGraph;

		GraphPainter graphPainter;
		Preferences preferences;

		/**
		 * updateNeeded means new data is not yet shown (dashed curve, update button enabled);
		 * graphUpdated means mean and deviation must be recomputed at the next graph paint;
		 * updateFirst means the last paint could not draw, so only the message is shown.
		 */
		boolean updateNeeded, graphUpdated, updateFirst;

		ContinuousChanceNodeMonitorModel model;

		/**
		 * Used by ContinuousPanel; model, preferences and drag listener stay unset for such
		 * instances.
		 */
		public BeliefMonitorCCPanel() {
			super();
		}

		public BeliefMonitorCCPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenNetworkFrame project, Node n) throws ExceptionGarveren {
			super();
			this.node = node;
			this.project = project;
			this.guiNode = n;

			model = new ContinuousChanceNodeMonitorModel(node);
			// Graph sampling precision is read from these preferences.
			preferences = Garveren.mainFrame.preferences;
			setLayout(new BorderLayout());
			addMouseMotionListener(new MouseMotionAdapter() {
				int x, y;

				public void mouseDragged(MouseEvent e) {
					if (BeliefMonitorCCPanel.this.project.getBeliefBarPanel().getSelectedNode() != BeliefMonitorCCPanel.this.node)
						BeliefMonitorCCPanel.this.project.getBeliefBarPanel().setSelectedNode(BeliefMonitorCCPanel.this.node);

					if (DBNRootNode != null) return;

					if (SwingUtilities.isRightMouseButton(e)) return;
					x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
					y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
					BeliefMonitor.this.setLocation(x, y);
				}
			});
			updateNeeded = false;
			updateFirst = false;
			graphUpdated = true;
		}

		public void setNode(COM.garveren.HAPI.Node node) {
			try {
				// Rebinds the model, graph and mean/variance panel when they exist, creating the
				// model if missing.
				this.node = (COM.garveren.HAPI.ContinuousChanceNode)node;
				if (model != null)
					model.setNode(this.node);
				else
					model = new ContinuousChanceNodeMonitorModel(this.node);
				if (graphPainter != null)
					graphPainter.setNode(this.node);
				if (contPanel != null)
					contPanel.setNode(this.node);
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
		}

		public void update(boolean notIncludingGraph) {
			// A true flag means data changed: mark an update as pending and enable the button;
			// when the auto-update attribute is "1" the graph refreshes at once.
			if (notIncludingGraph) {
				updateNeeded = true; //Show new function on screen.
				graphUpdated = false; //Data update is needed.
				if (updateGraph != null)
					updateGraph.setEnabled(true);

				String prefsUpdGraph = null;
				try {
					prefsUpdGraph = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_AutoUpdGraph());
				} catch (Exception ex) {}

				if (prefsUpdGraph != null && prefsUpdGraph.equals("1"))
					updateGraph();
			}

			// Paints synchronously through getGraphics when the panel is showing, then schedules
			// repaints of both sub-panels.
			Graphics g = getGraphics();
			if (g != null)
				paint(g);
			if (contPanel != null)
				contPanel.repaint();
			if (graphPainter != null)
				graphPainter.repaint();
		}

		public void updateGraph() {
			// Marks the data for recomputation at the next graph paint and clears the pending
			// flags, then repaints without starting another update.
			graphUpdated = true;
			updateNeeded = false;
			updateFirst = false;

			if (updateGraph != null)
				updateGraph.setEnabled(false);

			update(false);
		}

		public void initialize() {
			String s;
			try {
				// "1" opens the graph, any other value or a failed read hides it.
				s = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_OpenGraph());
			} catch (Exception ex) {
				s = "0";
			}
			if (s.equals("1")) {
				closed = false;
				showContinuousGraph();
			} else {
				closed = true;
				hideContinuousGraph();
			}
		}

		public boolean isContinuous() {
			return true;
		}

		/**
		 * Layout: mean/variance panel and hide button on top, graph with zoom slider in the
		 * middle, the two SD choosers and update button at the bottom; graph painter and choosers
		 * are created once and reused on later toggles.
		 */
		private void showContinuousGraph() {
			JPanel whole = new JPanel(new BorderLayout());
			JPanel top = new JPanel(new BorderLayout());

			// Mean and variance:
			contPanel = new ContinuousPanel(node, project, guiNode);
			contPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			top.setBackground(Color.white);
			top.add(contPanel, BorderLayout.CENTER);

			// Switcher button:
			whole.setBackground(Color.white);
			switcher = new ZoomableButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.HIDE_GRAPH.getValue()));
			switcher.setInsets(new Insets(3, 3, 3, 3));

			switcher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideContinuousGraph();
					closed = true;
				}
			});
			JPanel switcherWrapper = new JPanel(new BorderLayout());
			switcherWrapper.add(switcher, BorderLayout.SOUTH);
			top.add(switcherWrapper, BorderLayout.EAST);

			JPanel gui = new JPanel(new BorderLayout());

			JPanel center = new JPanel(new BorderLayout());

			if (graphPainter == null)
				graphPainter = new GraphPainter(node, project);

			// Slider value 20 gives zoom 1, value 1 gives zoom 20.
			zoom = new ZoomableSlider(JSlider.VERTICAL, 1, 20, 20);
			zoom.setPreferredSize(new Dimension(15, 60));
			zoom.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					graphPainter.setZoom(1 + (20 - zoom.getValue()));
					graphPainter.repaint();
				}
			});

			String[] sds = new String[10];
			for (int i = 0; i < sds.length; i++)
				sds[i] = "" + (i + 1) + "SD";
			if (leftVariance == null || rightVariance == null) {
				leftVariance = new ZoomableCombobox(sds);
				leftVariance.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						// The left chooser sets the SDs left of the mean and the right chooser
						// those to its right; recompute gets the left count and the total span, so
						// 2SD and 3SD give recompute(2, 5).
						if (leftVariance != null && rightVariance != null)
							model.recompute(leftVariance.getSelectedIndex() + 1, leftVariance.getSelectedIndex() + 1 + rightVariance.getSelectedIndex() + 1);
						graphUpdated = true;
						graphPainter.repaint();
					}
				});
				// Initial SD from the home attribute, 2 by default, stored as index 1.
				int initialSD = 2;
				try {
					String s = project.getNetworkPanel().getHome().getAttribute(HR.HR_Monitor_InitSD());
					if (s != null)
						initialSD = Integer.parseInt(s);
				} catch (Exception ex) {
					initialSD = 2;
				}
				// This selection fires the listener before rightVariance exists, which the null
				// check in the listener covers.
				leftVariance.setSelectedIndex(initialSD - 1);

				rightVariance = new ZoomableCombobox(sds);
				rightVariance.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						if (leftVariance != null && rightVariance != null)
							model.recompute(leftVariance.getSelectedIndex() + 1, leftVariance.getSelectedIndex() + 1 + rightVariance.getSelectedIndex() + 1);
						graphUpdated = true;
						graphPainter.repaint();
					}
				});
				rightVariance.setSelectedIndex(initialSD - 1);
			}

			updateGraph = new ZoomableButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.UPDATE_MONITOR_GRAPHS.getValue()));
			updateGraph.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateGraph();
				}
			});
			updateGraph.setInsets(new Insets(3, 3, 3, 3));
			// The update button is enabled only while an update is pending.
			updateGraph.setEnabled(updateNeeded);

			leftVariance.setAlignmentY(Component.CENTER_ALIGNMENT);
			rightVariance.setAlignmentY(Component.CENTER_ALIGNMENT);

			JPanel rightWrapper = new JPanel();
			rightWrapper.setLayout(new BoxLayout(rightWrapper, BoxLayout.X_AXIS));
			rightWrapper.add(leftVariance);
			rightWrapper.add(rightVariance);
			rightWrapper.add(updateGraph);

			graphPainter.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			center.setBackground(Color.white);
			center.add(graphPainter, BorderLayout.CENTER);
			center.add(zoom, BorderLayout.EAST);

			gui.add(center, BorderLayout.CENTER);
			gui.add(rightWrapper, BorderLayout.SOUTH);

			setLayout(new BorderLayout());

			whole.add(top, BorderLayout.NORTH);
			whole.add(gui, BorderLayout.CENTER);

			// Swapping the interior also resizes the container or nudges the node; the frame then
			// packs to the new content.
			changeInterior(whole);
			pack();
		}

		/**
		 * Only the mean/variance panel and a show button remain; graph painter and choosers are
		 * kept for the next show.
		 */
		private void hideContinuousGraph() {
			JPanel whole = new JPanel(new BorderLayout());
			contPanel = new ContinuousPanel(node, project, guiNode);
			contPanel.setBackground(Color.white);
			contPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			whole.setBackground(Color.white);
			whole.add(contPanel, BorderLayout.CENTER);
			switcher = new ZoomableButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.SHOW_GRAPH.getValue()));
			switcher.setInsets(new Insets(3, 3, 3, 3));

			switcher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showContinuousGraph();
					closed = false;
				}
			});
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(switcher, BorderLayout.SOUTH);

			whole.add(wrapper, BorderLayout.EAST);
			changeInterior(whole);
		}

		/**
		 * Called when printing
		 */
		public void print(java.awt.Graphics g) {
			// The graph is printed only when open and only for a visible-monitor print, at a fixed
			// offset with a separator line above it.
			if (!closed && printVisibleMonitor) {
				g.translate(5, 40);
				graphPainter.paintComponent(g);
				g.translate(-5, -40);
				int borderwidth = graphPainter.graphWidth + 50;

				g.setColor(Color.black);
				g.drawLine(0, 30, borderwidth, 30);

			}
			contPanel.print(g);
		}

		public int getHeight() {
			int totalHeight = 0;
			if (isAlive == false)
				return totalHeight;

			try {
				// Fixed two rows, for mean and variance.
				totalHeight = topMargin + (topMargin + barHeight) * 2;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return totalHeight;
		}

		public Dimension getPreferredSize() {
			Dimension d = new Dimension(0, 0);

			if (isAlive == false)
				return d;

			// Reads contPanel and switcher, so initialize must have run first; an open graph adds
			// 60 pixels.
			d = contPanel.getPreferredSize();
			d.setSize(d.getWidth() + (int) switcher.getSize().getWidth(), d.getHeight());
			if (!closed)
				d.setSize(d.getWidth(), d.getHeight() + 60);
			return d;
		}

		public void setScaleFactor(double scaleFactor) {
			// Continuous monitors always keep base geometry; the factor passed in is ignored.
			super.setScaleFactor(1.0);
			// We shouldn't set the scaleFactor for the contPanel
			// and graphPanel inside a ContinuousChanceNode.
		}

		public class GraphPainter extends JPanel {
			COM.garveren.HAPI.ContinuousChanceNode node;
			GarverenNetworkFrame project;
			int graphWidth;
			int graphHeight;
			/**
			 * Pixels reserved at the bottom for the x axis labels.
			 */
			int axisHeight = 15;
			int allValues = 2000;
			double zoomFactor = 1.0;

			double nodeMean = 0;
			double oldNodeMean = 0;
			/**
			 * Standard deviation in use; the old mean and deviation are kept for drawing the
			 * previous curve.
			 */
			double deriviation = 1;
			double oldNodeDeriviation = 1;

			/**
			 * Pixel length of each dash, and each gap, while an update is pending.
			 */
			int dashLength = 5;

			public GraphPainter(COM.garveren.HAPI.ContinuousChanceNode node, GarverenNetworkFrame frame) {
				this.node = node;
				this.project = frame;
				addMouseListener(new MonitorCCListener());

			}

			/**
			 * The visible area is cleared, and a message replaces the graph while an update is
			 * needed, evidence is entered, or propagation is pending.
			 */
			public void paintComponent(Graphics g) {
				if (!isAlive)
					return;

				try {
					g.setColor(Color.white);
					Rectangle bounds = g.getClipBounds();
					g.fillRect((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());

					if (updateFirst) {
						g.setColor(Color.black);
						Rectangle2D.Float stringBounds = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), g);
						g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), (int)((getWidth() - stringBounds.getWidth()) / 2), (getHeight()-16) / 2);
						return;
					}

					if (node.evidenceIsEntered()) {
						Rectangle2D.Float stringBounds = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered"), g);
						g.setColor(Color.black);
						g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered"), (int)((getWidth() - stringBounds.getWidth()) / 2), (getHeight()-16) / 2);
						return;
					}

					try {
						if (node.evidenceToPropagate()) {
							Rectangle2D.Float stringBounds = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Propagation_needed"), g);
							g.setColor(Color.black);
							g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Propagation_needed"), (int)((getWidth() - stringBounds.getWidth()) / 2), (getHeight()-16) / 2);
							return;
						}
					} catch (Exception ex) {
						d.log(ex);
					}
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}

				// rightSD is the total span in SDs: left 2SD and right 3SD give leftSD 2 and
				// rightSD 5.
				int leftSD = leftVariance.getSelectedIndex() + 1;
				int rightSD = leftSD + (rightVariance.getSelectedIndex() + 1);

				// Mean and deviation are recomputed only when flagged; with evidence entered the
				// mean is set to -1 and the deviation to 0.
				if (graphUpdated) {
					try {
						model.recompute();

						oldNodeMean = nodeMean;
						oldNodeDeriviation = deriviation;
						if (node.evidenceIsEntered()) {
							nodeMean = -1;
							deriviation = 0;
						} else {
							nodeMean = model.getValueAt(0);
							// The deviation is the square root of the second model value; a zero
							// deviation becomes 1 so the span never collapses.
							deriviation = Math.sqrt((model.getValueAt(1)));
						}
						if (deriviation == 0) deriviation = 1;
					} catch (Exception ex) {
						new GarverenGUIError(ex);
					}
					graphUpdated = false;
				}

				// Graph area is the panel minus a 3 pixel border on each side.
				graphWidth = (int)getSize().getWidth() - 6;
				graphHeight = (int)getSize().getHeight() - 6;

				// Span in value units and pixels per unit; width 200, rightSD 5 and deviation 2
				// give a span of 10 and 20 pixels per unit.
				double SDDiff = rightSD * deriviation;
				double SDInPixels = graphWidth / SDDiff;

				double startingX = nodeMean - leftSD * deriviation;

				// distance between the ticks on the x axis, rounded to a readable value
				double jump = SDDiff / 7;

				if (jump == 0)
					jump = 1;

				// Jumps below 1 are rounded down by stepping a candidate from 1 in tenths,
				// dropping to hundredths after nine steps; 0.23 ends at about 0.2, and anything
				// above 0.7 becomes 1.
				if (jump < 1) {
					int sameJump = 0;
					double subVal = .1;
					double candidate = 1;

					if (jump > .7)
						jump = 1;

					while (jump < candidate) {
						candidate -= subVal;
						if (sameJump++ == 8) {
							subVal /= 10;
							sameJump = 0;
						}
					}
					jump = candidate;
				}
				// Jumps from 5 up to 10 become 5.
				if (jump >= 5 && jump < 10)
					jump = 5;
				// Jumps above 1 round up through 2..10, then 20..100, and so on; 1.43 becomes 2,
				// 13 becomes 20, and 5 stays 5.
				if (jump > 1) {
					int add = 1;
					int mult = 1;
					while (jump > add) {
						add += mult;
						if (add == mult * 10)
							mult *= 10;
					}
					jump = add;
				}
				// Only very small jumps are doubled, while still below a quarter of the span.
				while ((jump < .001) && (jump < (graphWidth / (SDInPixels * 4)))) {
					jump *= 2;
				}

				// First tick at startingX minus its remainder; Java's % keeps the dividend's sign,
				// so -4.3 with jump 2 gives -4.0 and 4.3 gives 4.0.
				double firstJump = startingX - startingX % jump;
				double firstPointer = 1;

				g.setColor(Color.blue);

				g.setFont(g.getFont().deriveFont(10f));

				// x axis with small lines and values:
				g.drawLine(3, graphHeight - axisHeight + 3, graphWidth, graphHeight - axisHeight + 3);

				boolean signsChange = false;
				int drawPos = (int)((firstJump - startingX) * SDInPixels);

				NumberFormat numberFormat = NumberFormat.getInstance();
				// Fraction digits follow the jump's magnitude: 0.05 gives log10 about -1.3, a
				// scale of 1 and two fraction digits, while 0.2 adds none.
				int jumpScale = -(int)log10(jump);
				if (jumpScale > 0)
					numberFormat.setMaximumFractionDigits(jumpScale * 2);

				// Ticks alternate between labeled and unlabeled, starting unlabeled; labeled ticks
				// use a heavier stroke.
				while (drawPos < graphWidth) {
					// firstPointer is 1, so a tick value with magnitude under 0.001 is shown as
					// exactly 0. This hides residues of the repeated floating-point additions
					// below instead of printing a tiny number.
					double shownJump = firstJump;
					if (shownJump != 0 && Math.abs(firstPointer / shownJump) > 1E3 && (shownJump < 1.0)) {
						shownJump = 0;
					}

					if (signsChange) {
						String firstPointerText = numberFormat.format(shownJump);

						int centeredVal = drawPos - (int)((Rectangle2D.Float) g.getFontMetrics().getStringBounds(firstPointerText, g)).getWidth() / 2;

						g.drawString(firstPointerText, centeredVal, graphHeight - 2);

						if (g instanceof java.awt.Graphics2D) {
							((Graphics2D)g).setStroke(HStroke.STROKES[2]);
						}
					} else {
						if (g instanceof java.awt.Graphics2D) {
							((Graphics2D)g).setStroke(HStroke.STROKES[1]);
						}
					}
					g.drawLine(3 + drawPos, graphHeight - axisHeight + 1, 3 + drawPos, graphHeight - axisHeight + 5);
					signsChange = !signsChange;

					// precompute next x value:
					firstJump += jump;
					drawPos = (int)((firstJump - startingX) * SDInPixels);
				}

				// y axis:
				double pixelInX = (rightSD * deriviation) / graphWidth;
				double offsettingValX = 0;
				// toggles between drawn and skipped parts of the dashed line shown while an update is needed
				boolean dashOn = true;

				if (g instanceof java.awt.Graphics2D) {
					((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
				}

				boolean evidenceIsPropagated;
				try {
					// The old curve is drawn only in mixed mode after propagation; a failed check
					// counts as not propagated.
					evidenceIsPropagated = (displayMode == MIXED_MODE) && node.getHomeDomain().evidenceIsPropagated();
				} catch (Exception ex) {
					evidenceIsPropagated = false;
				}

				// In that case the previous curve is drawn in gray beneath the new one, using the
				// old mean and deviation.
				if (evidenceIsPropagated && model.hasOldFunction()) { // see if we need to update both graphs

					// computes the new function first, so old and new values of the node get the same scale
					try {
						for (int i = 0; i < graphWidth - 1; i++) {
							double newX = nodeMean - leftSD * deriviation + (i * pixelInX);
							model.function(newX + pixelInX, nodeMean, deriviation, pixelInX, preferences.graph_precision);
						}
					} catch (ContinuousChanceNodeMonitorModel.UpdateNeededException ex) {
						// nothing to do.
					}

					g.setColor(new Color(150, 150, 150));
					// Heights scale by zoom times usable height over the model maximum; graph
					// height 100 gives 83 usable pixels, so value 0.1 with maximum 0.2 is 41
					// pixels.
					int yValOld = (int)(model.oldFunction(nodeMean - leftSD * deriviation, oldNodeMean, oldNodeDeriviation, pixelInX) * zoomFactor * ((graphHeight - 2 - axisHeight) / model.maxValue(evidenceIsPropagated)));

					for (int i = 1; i < graphWidth - 1; i++) {
						double newX = (nodeMean - leftSD * deriviation + (i * pixelInX));

						double function2 = model.oldFunction(newX + pixelInX, oldNodeMean, oldNodeDeriviation, pixelInX);
						int yVal2 = (int)(function2 * zoomFactor * ((graphHeight - 2 - axisHeight) / model.maxValue(evidenceIsPropagated)));
						int pixelDraw = Math.abs(yValOld - yVal2);

						// While an update is pending, the drawn pixel lengths are summed and every
						// time the sum passes dashLength drawing toggles, giving a dashed curve.
						if (updateNeeded) {
							offsettingValX += pixelDraw + 1;
							if (offsettingValX > dashLength) {
								offsettingValX = 0;
								dashOn = !dashOn;
							}
						}

						// In solid mode a value above the maximum draws a vertical segment and
						// holds the previous height for the next step.
						if ((updateNeeded == false) && function2 > model.maxValue(evidenceIsPropagated)) {
							g.drawLine(3 + i, graphHeight - yValOld - axisHeight, 3 + i, graphHeight - yVal2 - axisHeight);
							yVal2 = yValOld;
						} else
						if (((updateNeeded == false ) || (dashOn)) && (yValOld >= 0 && yVal2 >= 0)) {
							// Steps over one pixel are joined by a segment; smaller ones plot a
							// single point.
							if (pixelDraw > 1)
								g.drawLine(3 + i, graphHeight - yValOld - axisHeight, 3 + i + 1, graphHeight - yVal2 - axisHeight);
							else
								g.drawLine(3 + i + 1, graphHeight - yVal2 - axisHeight, 3 + i + 1, graphHeight - yVal2 - axisHeight);
						}
						yValOld = yVal2;
					}
				}

				g.setColor(Color.black);

				try {
					// The current curve is drawn the same way in black; an UpdateNeededException
					// from the model replaces it with the message.
					int yValOld = (int)(model.function(nodeMean - leftSD * deriviation, nodeMean, deriviation, pixelInX, preferences.graph_precision) * zoomFactor * ((graphHeight - 2 - axisHeight) / model.maxValue(evidenceIsPropagated)));
					for (int i = 1; i < graphWidth - 1; i++) {
						double newX = (nodeMean - leftSD * deriviation + (i * pixelInX));

						double function2 = model.function(newX + pixelInX, nodeMean, deriviation, pixelInX, preferences.graph_precision);
						int yVal2 = (int)(function2 * zoomFactor * ((graphHeight - 2 - axisHeight) / model.maxValue(evidenceIsPropagated)));
						int pixelDraw = Math.abs(yValOld - yVal2);

						if (updateNeeded) {
							offsettingValX += pixelDraw + 1;
							if (offsettingValX > dashLength) {
								offsettingValX = 0;
								dashOn = !dashOn;
							}
						}

						if ((updateNeeded == false) && function2 > model.maxValue(evidenceIsPropagated)) {
							g.drawLine(3 + i, graphHeight - yValOld - axisHeight, 3 + i, graphHeight - yVal2 - axisHeight);
							yVal2 = yValOld;
						} else
						if ((updateNeeded == false) || (dashOn)) {
							if (pixelDraw > 1)
								g.drawLine(3 + i, graphHeight - yValOld - axisHeight, 3 + i + 1, graphHeight - yVal2 - axisHeight);
							else
								g.drawLine(3 + i + 1, graphHeight - yVal2 - axisHeight, 3 + i + 1, graphHeight - yVal2 - axisHeight);
						}
						yValOld = yVal2;
					}
					updateFirst = false;

				} catch (ContinuousChanceNodeMonitorModel.UpdateNeededException ex) {
					// paint the Update needed signal
					g.setColor(Color.white);
					Rectangle bounds = g.getClipBounds();
					g.fillRect((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
					g.setColor(Color.black);

					Rectangle2D.Float stringBounds = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), g);

					g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Update_needed"), (int)((getWidth() - stringBounds.getWidth()) / 2), (getHeight()-16) / 2);
					// While set, the next paints show only the message until updateGraph clears
					// it.
					updateFirst = true;
				}
			}

			private double log10(double value) {
				// Natural log times 1/ln 10 gives the base-10 log, so 0.01 gives -2.
				return Math.log(value) * 0.4342944819032518;
			}

			public Dimension getPreferredSize() {
				// Preferred size is the graph area from the last paint, 0 by 0 before the first.
				return new Dimension(graphWidth, graphHeight);
			}

			public void setZoom(double zoom) {
				this.zoomFactor = zoom;
			}
			public void setNode(COM.garveren.HAPI.ContinuousChanceNode cNode) {
				this.node = cNode;
			}
		}

		private class ContinuousPanel extends BeliefMonitorCCPanel {
			COM.garveren.HAPI.ContinuousChanceNode node;
			GarverenNetworkFrame project;

			public ContinuousPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenNetworkFrame project, Node n) {
				// Built with the base no-arg constructor, so it has no model and draws mean and
				// variance directly from the node.
				super();
				this.node = node;
				this.project = project;
				this.guiNode = n;

				addMouseListener(new MonitorCCListener());

				addMouseMotionListener(new MouseMotionAdapter() {
					int x, y;

					// Moves the frame like the other panels but does not change the selected node.
					public void mouseDragged(MouseEvent e) {
						if (isAlive == false) return;
						if (DBNRootNode != null) return;

						if (SwingUtilities.isRightMouseButton(e)) return;
						x = (int) (BeliefMonitor.this.getLocation().getX() + e.getX()) - mouseX;
						y = (int) (BeliefMonitor.this.getLocation().getY() + e.getY()) - mouseY;
						BeliefMonitor.this.setLocation(x, y);
					}
				});
				setBackground(java.awt.Color.white);
			}

			/**
			 * Called when printing
			 */
			public void print(java.awt.Graphics g) {
				paintComponent(g);
				if (getWidth() == 0) {
					int dummyWidth = 150;
				}
			}

			public void paintComponent(Graphics g) {
				if (!isAlive)
					return;

				if (g instanceof java.awt.Graphics2D) {
					((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
				}

				// A panel never laid out gets an outline 150 pixels wide.
				if (getWidth() == 0) {
					g.drawRect(-1, -1, 150+2, getHeight() + 2);
				}

				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());

				g.setColor(Color.black);

				// This assigns the monitor's scaleFactor, since the panel classes have no field of
				// that name.
				scaleFactor = 1.0;
				try {
					double val;
					// With evidence entered the entered value is shown as the mean and the
					// variance as 0.
					if (node.evidenceIsEntered()) {
						val = node.getEnteredValue();
					} else {
						val = node.getMean();
					}

					String s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);

					// Text over 13 characters is reformatted with fewer decimals, reduced by the
					// excess, so 16 characters lower the precision by 3.
					if (s.length() > 13) {
						s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision - (s.length() - 13));
					}

					Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);

					g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Mean"), barWidth + leftMargin + 5, topMargin + barHeight);
					g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, topMargin + barHeight);

					if (node.evidenceIsEntered()) {
						val = 0;
					} else {
						val = node.getVariance();
					}
					s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision);
					if (s.length() > 13) {
						s = BeliefBarNodePainter.convertValue(val, project.guiFrame.preferences.precision + 2, project.guiFrame.preferences.precision - (s.length() - 13));
					}
					bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(s, g);

					g.drawString(GarverenGUIConstants.get("MISCELLANEOUS_Variance"), barWidth + leftMargin + 5, (topMargin + barHeight) * 2);
					g.drawString(s, barWidth + leftMargin - (int)bounds.getWidth() - 2, (topMargin + barHeight) * 2);
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
			}

			public void setScaleFactor(double scaleFactor) {
				//Not much to scale, anyway
			}

			public Dimension getPreferredSize() {
				// A dead panel still reports 42 by 42.
				Dimension d = new Dimension(42, 42);

				if (isAlive == false)
					return d;

				fullWidth = 0;
				if (fullWidth == 0) {
					// Width comes from the mean label plus 20 when a graphics context exists, or
					// 51 otherwise; the graphics is disposed since getGraphics hands out a new
					// context.
					Graphics graphics = getGraphics();
					if (graphics != null) {
						Rectangle2D.Float bounds = (Rectangle2D.Float)graphics.getFontMetrics().getStringBounds(GarverenGUIConstants.get("MISCELLANEOUS_Mean"), graphics);
						graphics.dispose();
						if (bounds.getWidth() > fullWidth)
							fullWidth = (int)bounds.getWidth() + 20;
					} else {
						fullWidth = 51;
					}
				}

				d.setSize(fullWidth + leftMargin + 5 + barWidth, getHeight());
				return d;
			}

			public void setNode(COM.garveren.HAPI.ContinuousChanceNode cNode) {
				this.node = cNode;
			}
		}

	}

	private class MonitorDListener extends MouseAdapter {
		/**
		 * Right presses open the popup; any other press records the drag anchor.
		 */
		public void mousePressed(MouseEvent e) { // mouse pressed instead to get the correct location to show popup on.
			BeliefMonitorPanel panel = outer.panel;

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
			} else {
				mouseX = e.getX();
				mouseY = e.getY();
			}
		}

		/**
		 * Builds a popup whose window items depend on where the monitor lives; the notation items
		 * are enabled only when choosing them would change the current notation.
		 */
		private void showPopup(MouseEvent e) {
			JPopupMenu popup = new JPopupMenu();

			try {
				LinkedList<Node> desc = new LinkedList<>();
				desc.add(BeliefMonitor.this.node);

				// The toggle item appears only for monitors that are neither in a container nor
				// detached.
				if (BeliefMonitor.this.node.monitorContainer.isEmpty() && !BeliefMonitor.this.node.detachedMonitor) {
					JMenuItem toggleMon = new JMenuItem();
					toggleMon.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(BeliefMonitor.this.project.guiFrame, "/icons/20px/", toggleMon, BeliefMonitor.this.node));
					popup.add(toggleMon);
				}

				if (BeliefMonitor.this.node.detachedMonitor) {
					JMenuItem attachMon = new JMenuItem();
					attachMon.setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", attachMon, desc));
					popup.add(attachMon);
				} else if (!BeliefMonitor.this.node.nodeView) {
					JMenuItem detachMon = new JMenuItem();
					detachMon.setAction(new GarverenGUIEventHandler.DETACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", detachMon, desc));
					popup.add(detachMon);
				}

				JMenuItem editNodeAction = new JMenuItem();
				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", editNodeAction)));
				JLongMenu bbs = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation("/icons/20px/", null));
				JMenuItem menuScientific = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal("/icons/20px/", null));
				menuScientific.setEnabled(BeliefBarNodePainter.forceScientific);
				bbs.add(menuScientific);
				JMenuItem menuNormal = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific("/icons/20px/", null));

				menuNormal.setEnabled(!BeliefBarNodePainter.forceScientific);
				bbs.add(menuNormal);
				popup.add(bbs);
				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

	}

	private class MonitorDCListener extends MouseAdapter {
		/**
		 * Millisecond of day of the last release; a release within threshold milliseconds of the
		 * previous one counts as a double click even with a click count of 1.
		 */
		long lastClick = LocalTime.now().get(ChronoField.MILLI_OF_DAY);
		long threshold = 500;

		public void mouseReleased(MouseEvent e) {
			long timeDiff = LocalTime.now().get(ChronoField.MILLI_OF_DAY) - lastClick;
			lastClick = LocalTime.now().get(ChronoField.MILLI_OF_DAY);

			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			// For discrete monitors the chance sub-panel's node is the one selected and changed;
			// for others the outer panel is cast to the chance panel type.
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DCPanel;
			else
				panel = biggerPanel;

			// Releases reporting a click count of 0 are ignored.
			if (e.getClickCount() == 0)
				return;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDCPanel)panel).node);

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			BeliefMonitorPanel tmpPanel;
			// The row is computed on the sub-panel that got the event, so its own header offset
			// rules apply.
			if (biggerPanel instanceof BeliefMonitorDPanel) {
				if (e.getSource() instanceof BeliefMonitorDCPanel)
					tmpPanel = ((BeliefMonitorDPanel)BeliefMonitor.this.outer.panel).DCPanel;
				else
					tmpPanel = ((BeliefMonitorDPanel)BeliefMonitor.this.outer.panel).DDPanel;
			} else
				tmpPanel = BeliefMonitor.this.outer.panel;
			int row = tmpPanel.getRow(e.getX(), e.getY());

			try {
				// Rows beyond the state count are ignored.
				if (row >= ((COM.garveren.HAPI.DiscreteNode)apiNode).getNumberOfStates()) return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
				return;
			}

			((BeliefMonitorDCPanel)panel).selectedState = row;

			// A double click on a state holding a hard finding retracts all findings on the node;
			// otherwise that state is selected as evidence; then policies are updated, propagation
			// runs if needed and the bars refresh.
			if (e.getClickCount() % 2 == 0 || (timeDiff < threshold)) {
				if (row >= 0) {
					try {
						if (((BeliefMonitorDCPanel)panel).node.evidenceIsEntered() && !((BeliefMonitorDCPanel)panel).node.likelihoodIsEntered() && ((BeliefMonitorDCPanel)panel).node.getEnteredFinding(row) > 0.0) {
							((BeliefMonitorDCPanel)panel).node.retractFindings();
							BeliefMonitor.this.project.getBeliefBarPanel().fireEvidenceRetracted(((BeliefMonitorDCPanel)panel).node);
						} else {
							((BeliefMonitorDCPanel)panel).node.selectState(row);
							BeliefMonitor.this.project.getBeliefBarPanel().fireEvidenceEntered(((BeliefMonitorDCPanel)panel).node);
						}
						BeliefMonitor.this.project.getBeliefBarPanel().firePolicyUpdated();
						BeliefMonitor.this.project.getBeliefBarPanel().propagateIfNecessary();
						BeliefMonitor.this.project.getBeliefBarPanel().update();
						panel.repaint();
						Garveren.mainFrame.repaint(); // removes artifacts
						return;
					} catch (Exception ex) {
						new GarverenGUIError(ex);
					}
				}
			}
			// A single click only brings the frame forward and repaints.
			BeliefMonitor.this.moveToFront();
			panel.repaint();
		}

		public void mousePressed(MouseEvent e) { // use mouse-pressed instead to get the correct location on.
			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DCPanel;
			else
				panel = biggerPanel;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDCPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDCPanel)panel).node);


			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}
			// Proxy monitors never record a drag anchor, matching their drag handlers, which
			// return early.
			if (DBNRootNode != null) return;

			mouseX = e.getX();
			mouseY = e.getY();
		}


		private void showPopup(MouseEvent e) {
			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DCPanel;
			else
				panel = biggerPanel;
			JPopupMenu popup = new JPopupMenu();

			try {
				LinkedList<Node> desc = new LinkedList<>();
				// For monitors in a container the DBN root node is the target of the window
				// actions.
				Node tmpNode = BeliefMonitor.this.node.monitorContainer.isPresent() ? BeliefMonitor.this.DBNRootNode : BeliefMonitor.this.node;
				desc.add(tmpNode);

				//If the node is detached we dont want the option to "Detach Windows".
				if (tmpNode.detachedMonitor) {
					JMenuItem attachMon = new JMenuItem();
					attachMon.setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", attachMon, desc));
					popup.add(attachMon);
				} else {
					JMenuItem toggleMon = new JMenuItem();
					toggleMon.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(BeliefMonitor.this.project.guiFrame, "/icons/20px/", toggleMon, tmpNode));
					popup.add(toggleMon);

					JMenuItem detachMon = new JMenuItem();
					detachMon.setAction(new GarverenGUIEventHandler.DETACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", detachMon, desc));
					popup.add(detachMon);
				}

				// Retract all appears when any evidence is entered; retract node only when this
				// node has evidence.
				if (BeliefMonitor.this.project.networkPanel.hasEvidenceBeenEntered()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				if (((BeliefMonitorDCPanel)panel).node.evidenceIsEntered()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				// Each display mode item is disabled when it is the current mode.
				JMenu setDisplayMode = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode("/icons/20px/", new JMenu()));
				JMenuItem display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == NORMAL));
				setDisplayMode.add(display_mode);
				display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Relative(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == PERCENTAGE_DELTA));
				setDisplayMode.add(display_mode);
				display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == ABS_DELTA));
				setDisplayMode.add(display_mode);
				display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == MIXED_MODE));
				setDisplayMode.add(display_mode);

				JLongMenu belief_bar_notation = new JLongMenu(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation("/icons/20px/", null));
				JMenuItem menuScientific = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_normal("/icons/20px/", null));
				menuScientific.setEnabled(BeliefBarNodePainter.forceScientific);
				belief_bar_notation.add(menuScientific);

				JMenuItem menuNormal = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_belief_bar_notation_scientific("/icons/20px/", menuScientific));
				menuNormal.setEnabled(!BeliefBarNodePainter.forceScientific);
				belief_bar_notation.add(menuNormal);

				popup.add(belief_bar_notation);

				popup.add(setDisplayMode);
				popup.pack();
				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	private class MonitorDDListener extends MouseInputAdapter {

		/**
		 * Unlike the chance listener, only an even click count counts as a double click, and
		 * propagation and refresh run after every release.
		 */
		public void mouseReleased(MouseEvent e) {
			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DDPanel;
			else
				panel = biggerPanel;

			if (e.getClickCount() == 0)
				return;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDDPanel)panel).node);

			// Proxy monitors stop after selecting the node.
			if (DBNRootNode != null) return;

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			int row = ((BeliefMonitorDDPanel)panel).getRow(e.getX(), e.getY());

			try {
				if (row >= ((COM.garveren.HAPI.DiscreteNode)apiNode).getNumberOfStates()) return;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
				return;
			}

			((BeliefMonitorDDPanel)panel).selectedState = row;

			if (e.getClickCount() % 2 == 0) {
				if (row >= 0) {
					try {
						// Any positive finding on the clicked state retracts the node's findings,
						// whether or not it was entered as a likelihood.
						if (((BeliefMonitorDDPanel)panel).node.evidenceIsEntered() && ((BeliefMonitorDDPanel)panel).node.getEnteredFinding(row) > 0.0) {
							((BeliefMonitorDDPanel)panel).node.retractFindings();
							BeliefMonitor.this.project.getBeliefBarPanel().fireEvidenceRetracted(((BeliefMonitorDDPanel)panel).node);
							panel.repaint();
						} else {
							((BeliefMonitorDDPanel)panel).node.selectState(row);
							BeliefMonitor.this.project.getBeliefBarPanel().fireEvidenceEntered(((BeliefMonitorDDPanel)panel).node);
						}
						BeliefMonitor.this.project.getBeliefBarPanel().firePolicyUpdated();
					} catch (Exception ex) {
						new GarverenGUIError(ex);
					}
				}
			}
			panel.repaint();
			try {
				BeliefMonitor.this.project.getBeliefBarPanel().propagateIfNecessary();
				BeliefMonitor.this.project.getBeliefBarPanel().update();
				Garveren.mainFrame.repaint(); // removes artifacts
			} catch (ExceptionCGLIMIDsNotSupported ex) {
				new GarverenGUIError(ex.getMessage());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public void mousePressed(MouseEvent e) { // use mouse-pressed instead to get the correct location on.
			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DDPanel;
			else
				panel = biggerPanel;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorDDPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorDDPanel)panel).node);

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			mouseX = e.getX();
			mouseY = e.getY();
		}

		private void showPopup(MouseEvent e) {
			BeliefMonitorPanel biggerPanel = BeliefMonitor.this.outer.panel;
			BeliefMonitorPanel panel;
			if (biggerPanel instanceof BeliefMonitorDPanel)
				panel = ((BeliefMonitorDPanel)biggerPanel).DDPanel;
			else
				panel = biggerPanel;

			JPopupMenu popup = new JPopupMenu();

			try {
				LinkedList<Node> desc = new LinkedList<>();
				Node tmpNode = BeliefMonitor.this.node.monitorContainer.isPresent() ? BeliefMonitor.this.DBNRootNode : BeliefMonitor.this.node;
				desc.add(tmpNode);

				//If the node is detached we dont want the option to "Detach Windows".
				if (tmpNode.detachedMonitor) {
					JMenuItem attachMon = new JMenuItem();
					attachMon.setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", attachMon, desc));
					popup.add(attachMon);
				} else {
					JMenuItem detachMon = new JMenuItem();
					detachMon.setAction(new GarverenGUIEventHandler.DETACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", detachMon, desc));
					popup.add(detachMon);

					JMenuItem toggleMon = new JMenuItem();
					toggleMon.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(BeliefMonitor.this.project.guiFrame, "/icons/20px/", toggleMon, tmpNode));
					popup.add(toggleMon);
				}

				// Retract all is offered when the selected frame's domain has evidence to
				// propagate or already propagated.
				if (BeliefMonitor.this.project.guiFrame.getSelectedNetworkFrame().getDomain().evidenceToPropagate() || BeliefMonitor.this.project.guiFrame.getSelectedNetworkFrame().getDomain().evidenceIsPropagated()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				if (((BeliefMonitorDDPanel)panel).node.evidenceIsEntered()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));

				// Decision monitors offer only normal and absolute delta modes.
				JMenu setDisplayMode = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode("/icons/20px/", new JMenu()));

				JMenuItem display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == NORMAL));
				setDisplayMode.add(display_mode);

				display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor.this, "/icons/20px/", new JMenuItem()));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == ABS_DELTA));
				setDisplayMode.add(display_mode);
				popup.add(setDisplayMode);

				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	private class MonitorCCListener extends MouseInputAdapter {
		public void mouseReleased(MouseEvent e) {
			// The outer panel is cast to the continuous panel type; releases with click count 0
			// are ignored.
			if (e.getClickCount() == 0)
				return;

			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorCCPanel)panel).node);

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			// A double click inserts a continuous finding by firing the action through a temporary
			// button.
			if (e.getClickCount() >= 2) {
				JButton tmp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_InsertContinuousFindingAction(((BeliefMonitorCCPanel)panel).node, "/icons/20px/", null));
				tmp.doClick();
			}
			panel.repaint();

			try {
				BeliefMonitor.this.project.getBeliefBarPanel().update();
				Garveren.mainFrame.repaint();
			} catch (ExceptionCGLIMIDsNotSupported ex) {
				new GarverenGUIError(ex.getMessage());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public void mousePressed(MouseEvent e) {
			if (BeliefMonitor.this.project.getBeliefBarPanel().getSelectedNode() != ((BeliefMonitorCCPanel)panel).node)
				BeliefMonitor.this.project.getBeliefBarPanel().setSelectedNode(((BeliefMonitorCCPanel)panel).node);

			if (SwingUtilities.isRightMouseButton(e)) {
				showPopup(e);
				return;
			}

			// Drag anchor for the continuous panels' drag handlers.
			mouseX = e.getX();
			mouseY = e.getY();
		}

		private void showPopup(MouseEvent e) {
			JPopupMenu popup = new JPopupMenu();

			try {
				LinkedList<Node> desc = new LinkedList<>();
				// For monitors in a container the DBN root node is the target of the window
				// actions.
				Node tmpNode = BeliefMonitor.this.node.monitorContainer.isPresent() ? BeliefMonitor.this.DBNRootNode : BeliefMonitor.this.node;
				desc.add(tmpNode);

				//If the node is detached we dont want the option to "Detach Windows".
				if (tmpNode.detachedMonitor) {
					JMenuItem attachMon = new JMenuItem();
					attachMon.setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", attachMon, desc));
					popup.add(attachMon);
				} else {
					JMenuItem detachMon = new JMenuItem();
					detachMon.setAction(new GarverenGUIEventHandler.DETACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", detachMon, desc));
					popup.add(detachMon);

					JMenuItem toggleMon = new JMenuItem();
					toggleMon.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(BeliefMonitor.this.project.guiFrame, "/icons/20px/", toggleMon, tmpNode));
					popup.add(toggleMon);
				}

				if (BeliefMonitor.this.project.networkPanel.hasEvidenceBeenEntered()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				if (((BeliefMonitorCCPanel)panel).node.evidenceIsEntered()) {
					popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				}

				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));
				popup.add(new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null)));

				// Continuous monitors offer only normal and mixed modes.
				JMenu setDisplayMode = new JMenu(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode("/icons/20px/", null));
				JMenuItem display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor.this, "/icons/20px/", null));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == NORMAL));
				setDisplayMode.add(display_mode);
				display_mode = new JMenuItem(new GarverenGUIEventHandler.MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor.this, "/icons/20px/", null));
				display_mode.setEnabled(!(BeliefMonitor.this.panel.displayMode == MIXED_MODE));
				setDisplayMode.add(display_mode);
				popup.add(setDisplayMode);

				showPopupCorrectly(popup, e);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	public class BeliefMonitorUI extends BasicInternalFrameUI {
		public BeliefMonitorTitle beliefMonitorTitle;

		public BeliefMonitorUI(BeliefMonitor b) {
			super(b);
		}

		/**
		 * Called by the base UI when it installs its components, replacing the default title bar
		 * with the custom one.
		 */
		public JComponent createNorthPane(JInternalFrame w) {
			beliefMonitorTitle = new BeliefMonitorTitle(((BeliefMonitor)w).node, ((BeliefMonitor)w));
			return beliefMonitorTitle;
		}

		public void setTitle(String title, boolean titleInDom, Graphics g) {
			// An explicit title with titleInDom set stops paintComponent from re-deriving and
			// truncating the name.
			beliefMonitorTitle.nodeName = title;
			if (titleInDom)
				beliefMonitorTitle.offsetInName = true;
			else
				beliefMonitorTitle.offsetInName = false;

			beliefMonitorTitle.paintComponent(g);
		}

		public String getTitle() {
			return beliefMonitorTitle.nodeName;
		}

		public void setScaleFactor(double scaleFactor) {
			((BeliefMonitorTitle)getNorthPane()).setScaleFactor(scaleFactor);
		}

		public void paintTitle(Graphics g) {
			((BeliefMonitorTitle)getNorthPane()).paintComponent(g);
		}

		public void printTitle(Graphics g) {
			((BeliefMonitorTitle)getNorthPane()).removeButton();
			((BeliefMonitorTitle)getNorthPane()).paintComponent(g);
			((BeliefMonitorTitle)getNorthPane()).addButton();
		}

		public void setTitleWidth(int width) {
			// Stretches the title to the given width before printing.
			northPane.setSize(width, northPane.getHeight());
		}

		public int getTitleHeight() {
			// Equals rint(14 * scale), 14 pixels at scale 1.
			return ((BeliefMonitorTitle)getNorthPane()).getHeight();
		}

		public int getTitleWidth() {
			return ((BeliefMonitorTitle)getNorthPane()).getWidth();
		}

		public class BeliefMonitorTitle extends JPanel {
			Node node;
			/**
			 * Title height at scale 1.
			 */
			int height = 14;
			double scaleFactor = 1.0;
			BeliefMonitor monitor;
			boolean overButton;
			boolean buttonOn = true;

			public boolean offsetInName = false;
			public String nodeName = "";

			public BeliefMonitorTitle(Node n, BeliefMonitor monitor) {
				super();
				this.node = n;
				this.monitor = monitor;

				addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						// Actions target the DBN root node when set, otherwise this title's node.
						Node tmpNode = Objects.requireNonNullElse(BeliefMonitor.this.DBNRootNode, node);

						// A double click grows the frame to its maximum size; a click on the close
						// box, the rightmost rint((height-1) * min(scale, 1)) pixels, 13 at scale
						// 1, attaches a detached monitor and then toggles it off; any other click
						// selects the node.
						if (e.getClickCount() > 1) {
							Dimension dim = calculateMaxSize();
							monitor.setSize(dim);
							if (n.monitorContainer.isPresent())
								n.monitorContainer.get().setMonitorSizeOnHeaderClick();

						} else if (e.getX() > (int) Math.rint(getWidth() - (height - 1) * Math.min(scaleFactor, 1.0))){
							JButton temp = new JButton();

							temp.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Window(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null, tmpNode));

							if (tmpNode.detachedMonitor) {
								JButton temp2 = new JButton();
								LinkedList<Node> desc = new LinkedList<>();
								desc.add(tmpNode);
								temp2.setAction(new GarverenGUIEventHandler.ATTACH_Monitor_Windows(BeliefMonitor.this.project.guiFrame, "/icons/20px/", null, desc));
								temp2.doClick();
							}

							temp.doClick();
						} else{
							BeliefMonitor.this.panel.addToSelectedNodes(e, tmpNode);
							project.networkPanel.updateButtonAndMenuStates();
						}

						BeliefMonitor.this.moveToFront();
					}
				});
				addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseMoved(MouseEvent e) {
						boolean oldOverButton = overButton;
						// Repaints only when the pointer crosses into or out of the close-box
						// area.
						overButton = (e.getX() > (int) Math.rint(getWidth() - (height - 1) * scaleFactor));
						if (oldOverButton != overButton) {
							repaint();
						}
					}
				});
			}

			public void setScaleFactor(double scaleFactor) {
				this.scaleFactor = scaleFactor;
			}

			public int getHeight() {
				return (int)Math.rint(height * scaleFactor);
			}

			public Dimension getPreferredSize() {
				// Width 0 leaves the width to the layout.
				return new Dimension(0, (int)(height * scaleFactor));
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
					if (width == 0) {
						width = 150;
					}

					// The name is re-derived from the node on each paint unless a title was set
					// explicitly.
					if (offsetInName == false)
						nodeName = GarverenGUIUtils.getNodeTitle(node.getAPINode(), (short) 0);

					String extra = "";

					g.setFont(this.getFont().deriveFont((float)(12 * scaleFactor)));

					Rectangle2D.Float bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(nodeName, g);

					if (offsetInName == false) {
						// Two characters are dropped per pass until the name plus "..." fits
						// within width - 8; a name of one character becomes empty.
						while ((bounds.getWidth() > (width - 8)) && (nodeName.length() != 0)) {
							extra = "...";
							if (nodeName.length() >= 2)
								nodeName = nodeName.substring(0, nodeName.length() - 2);
							else
								nodeName = "";

							bounds = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(nodeName + extra, g);
						}
					}

					// Interface nodes override the node color: gray for inputs, interfaceColor for
					// outputs.
					g.setColor(node.getColor());

					if (node.isInterface()) {
						if (node.isInput())
							g.setColor(Color.gray);
						else
							g.setColor(node.interfaceColor);
					}

					// A line with color according to chance node type:
					g.fillRect(0, 0, (int)Math.rint(width), (int)Math.rint(this.height * scaleFactor));
					g.setColor(node.getTextColor());

					GarverenGUIUtils.renderString(g, nodeName + extra, (int)Math.rint((width - bounds.getWidth()) / 2), (int)Math.rint((this.height - 2) * scaleFactor), false);

					// The close box is a square of min(height, height * scale) pixels with an X,
					// drawn over a patch of the title color.
					if (buttonOn) {
						int minSize = (int)Math.min(this.height, (this.height * scaleFactor));
						int begX = width - (minSize + 2);
						int begY = 1;

						g.setColor(node.getColor());
						if (node.isInterface()) {
							if (node.isInput())
								g.setColor(Color.gray);
							else
								g.setColor(node.interfaceColor);
						}
						g.fillRect(begX - 1, begY - 1, minSize + 2, minSize + 2);

						g.setColor(Color.black);
						g.drawRect(begX, begY, minSize, minSize);
						g.drawLine(begX, begY, begX + minSize, begY + minSize);
						g.drawLine(begX, begY + minSize, begX + minSize, begY);
					}
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
			}
		}
	}


}
