/*
 * Builds the Swing panel for editing one node's tables. A state-label table sits on the left and a
 * numeric data table beside it; optional experience and fading tables below share the data table's
 * column model, and an optional expression table can sit on top. One vertical scroll bar moves the
 * state and data viewports together by pixels, while one horizontal bar pages the data, experience
 * and fading tables by column index and a second pages the expression table. resizeTable decides
 * from the current size which scroll bars, struts and sub-panels are present, and the custom
 * layout reruns it when the size changes or oldHeight is set to -1. Edits, state-table changes,
 * resizes and state drags are passed on to registered listeners, and copy and paste act on the
 * table that canCopy last found holding focus.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A JPanel for displaying different node tables (numerical tables), a
 * ScrollBar to navigate the state table, and another ScrollBar to navigate the
 * columns of the numerical table.
 */

public class NodeTable extends JPanel {

	/**
	 * Left-hand table of state labels; its column model is reused by the fading and experience
	 * label tables so their label columns line up with it.
	 */
	private GenericTable stateTable = null;

	/**
	 * Numeric table built by createDataTable; the experience and fading tables are created over
	 * its column model, so all three page through the same columns.
	 */
	private GenericTable dataTable = null;

	/**
	 * Created on the first call to showExpressions(true) and set back to null by modelDeleted, so
	 * every use outside the showExpressions flag is null-checked.
	 */
	private ExpressionTable expressionTable = null;

	/**
	 * Label strip to the left of the expression table, built over the node list of the node's
	 * model.
	 */
	private ExpressionTable expressionLabelTable = null;
	
	/**
	 * Created lazily by showFading and then kept, even while hidden, so later calls only switch
	 * its node.
	 */
	private FadingTable fadingTable = null;

	/**
	 * Created lazily by showExperience for discrete or continuous chance nodes and kept
	 * afterwards.
	 */
	private ExperienceTable experienceTable = null;

	/**
	 * Label column drawn in the left strip beside the fading table, using the state table's column
	 * model.
	 */
	private JTable fadingLabelTable = null;

	/**
	 * Label column drawn beside the experience table, sharing the state table's column model.
	 */
	private JTable experienceLabelTable = null;

	private TableModel stateModel = null;

	/**
	 * API node whose tables are displayed; replaced by both setNode overloads.
	 */
	private COM.garveren.HAPI.Node node;

	/**
	 * Its value is a pixel offset that the adjustment listener applies to both the state and the
	 * data viewport.
	 */
	private JScrollBar vertical;

	/**
	 * Its value is the index of the first visible data column rather than a pixel offset;
	 * resizeTable sets its range to the true column count.
	 */
	private JScrollBar horizontal;

	/**
	 * Pages the expression table by column index; it only exists once the expression table has
	 * been built.
	 */
	private JScrollBar horizontalExpression;

	/**
	 * Holds the vertical scroll bar plus a strut; resizeTable empties it on each pass and docks it
	 * east of dataPanel when rows overflow.
	 */
	Box verticalBox;

	/**
	 * Used as the minimum width of two columns in minimumWidth; it starts at 50.
	 */
	protected int preferredColumnWidth;
	
	protected int preferredExpressionWidth;

	/**
	 * Viewport without scroll bars; its position is driven only by the vertical scroll bar.
	 */
	private JViewport dataTableView;

	private JViewport stateTableView;

	private JPanel dataPanel, dataAndStatePanel;

	private JPanel headerPanel, allExceptExpression;

	private JPanel expressionPanel;

	private JPanel expressionDataPanel;

	private JPanel expressionAndLabelPanel;

	private JPanel expressionHeaderPanel;

	private JPanel bottomPanel;

	/**
	 * Stack of gap strut, experience table, fading table and horizontal bar, rebuilt by every
	 * resizeTable pass.
	 */
	private Box fadingExperiencePanel;

	/**
	 * Matching left-hand stack of strut, label tables and a rigid spacer, so labels stay level
	 * with the rows in fadingExperiencePanel.
	 */
	private Box fadingExperienceLabelsPanel;

	/**
	 * The three show flags decide which optional tables resizeTable and getPreferredSize include
	 * in their height sums.
	 */
	private boolean showFading;

	private boolean showExperience;

	private boolean showExpressions;

	/**
	 * Shared by the data, fading and experience tables so that tabbing past a table edge scrolls
	 * the horizontal bar.
	 */
	protected GenericTable.TableTabbedListener tabListener;

	protected GenericTable.TableNeedsScrollListener tableScrollListener;

	protected LinkedList<NodeTableFrame.StateTableChangeListener> stateTableChangeListeners;

	protected LinkedList<NodeTableFrame.TableChangeListener> tableChangeListeners;

	protected LinkedList<NodeTableFrame.StateTableResizedListener> stateTableResizedListeners;

	protected LinkedList<NodeTableFrame.NeedsFakeResizeListener> fakeResizeListeners;

	protected LinkedList<StateDragListener> stateDragListeners;

	/**
	 * minimumWidth and minimumHeight are recomputed by each resizeTable pass and returned by
	 * getMinimumSize.
	 */
	private int minimumWidth = 0;

	private int minimumHeight = 0;

	/**
	 * Five pixels, used as the gap above the fading and experience tables, as the strut under the
	 * expression panel and as the grab tolerance for the state-table edge.
	 */
	private static final int SEPARATOR_SPACE = 5;

	/**
	 * Forwards change notices from every contained table to fireTableChanged, so outside listeners
	 * only need to register once.
	 */
	protected NodeTableFrame.TableChangeListener tableChangeListener;

	/**
	 * GUI node the panel was built for; it is null when the panel is built from an API node only,
	 * and setPrecisionForAll and setForceDecimalsForAll read its panel.
	 */
	private Node guiNode;
	/**
	 * Paints the drag preview of the state column; it reads the state table, so it is created
	 * after that table exists.
	 */
	private NodeTableGlassPane glassPane;
	/**
	 * Paints the state-drag preview into the given graphics by delegating to the glass pane.
	 */
	public void update2(Graphics g){ glassPane.paintComponent(g); }
	/**
	 * Builds the panel from a GUI node; the API node is taken from it inside the main constructor.
	 */
	public NodeTable(Node guiNode) throws ExceptionGarveren {
		this(guiNode,null);
	}
	/**
	 * Order matters here: the node must be set before the tables are built, and the three shared
	 * listeners must exist before createDataTable and the fading and experience setup register
	 * them.
	 */
	public NodeTable(Node guiNode,COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		// Border layout that only relays out when the panel's width or height has changed since
		// the last pass, so methods that need a new pass set oldHeight to -1.
		setLayout(new BorderLayout(0, 0) {
			public void layoutContainer(Container target) {
				if (getHeight() == oldHeight && getWidth() == oldWidth)
					return;
				oldHeight = getHeight();
				oldWidth = getWidth();
				// The second pass works from the column counts, scroll bars and expression panel
				// size that the first pass has just set up.
				resizeTable();
				resizeTable();
				super.layoutContainer(target);
			}
		});

		// A non-null GUI node supplies the API node; otherwise the node argument is used directly.
		if (guiNode != null)
			setNode(guiNode.getAPINode(), false);
		else
			setNode(node, false);

		this.guiNode = guiNode;

		preferredColumnWidth = 50;
		preferredExpressionWidth = 2*preferredColumnWidth;
		showFading = false;
		showExperience = false;
		allExceptExpression = new JPanel(new BorderLayout(0,0));
		tableChangeListener = new NodeTableFrame.TableChangeListener() {
			public void tableChanged() {
				fireTableChanged();
			}
		};

		// Moves the horizontal bar when tabbing off a table edge: up at the left edge jumps to
		// column 0, and down at the left edge jumps to the last page, for example maximum 10 and
		// visible amount 4 gives value 6; otherwise it steps one column.
		this.tabListener = new GenericTable.TableTabbedListener() {
			public void tableTabbed(boolean leftEdge, boolean up) {
				if (up) {
					if (leftEdge)
						horizontal.setValue(0);
					else {
						horizontal.setValue(horizontal.getValue() + 1);
					}
				} else {
					if (leftEdge)
						horizontal.setValue(horizontal.getMaximum()
								- horizontal.getVisibleAmount());
					else {
						horizontal.setValue(horizontal.getValue() - 1);
					}
				}
			}
		};

		// Shifts the first visible column by the requested direction, capped at the bar maximum.
		this.tableScrollListener = new GenericTable.TableNeedsScrollListener() {
			public void tableNeedsScroll(int direction) {
				horizontal.setValue(Math.min(horizontal.getValue() + direction,
						horizontal.getMaximum()));
			}
		};

		dataTable = createDataTable();
		stateTable = createStateTable();

		stateTableView = new JViewport();
		stateTableView.setView(stateTable);
		stateTableView.setPreferredSize(stateTable.getPreferredSize());
		// Copies the viewport's pixel position into the vertical bar; the bar's listener writes it
		// back, and the exchange stops because an unchanged value fires no further event.
		stateTableView.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				vertical.setValue(stateTableView.getViewPosition().y);
			}

		});

		dataTableView = new JViewport();
		dataTableView.setView(dataTable);
		dataTableView.setPreferredSize(dataTable.getPreferredSize());
		dataTableView.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				vertical.setValue(dataTableView.getViewPosition().y);
			}

		});
		dataPanel = new JPanel(new BorderLayout(0, 0));
		dataPanel.add(dataTableView);

		// Initial range covers the whole data table height with everything visible; resizeTable
		// later narrows the visible amount when rows overflow.
		vertical = new JScrollBar(SwingUtilities.VERTICAL);
		vertical.setValues(0, dataTable.getPreferredSize().height, 0, dataTable
				.getPreferredSize().height);
		// One arrow click scrolls one row.
		vertical.setUnitIncrement(dataTable.getRowHeight());

		vertical.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				dataTableView.setViewPosition(new Point(0, e.getValue()));
				stateTableView.setViewPosition(new Point(0, e.getValue()));
			}
		});

		horizontal = new JScrollBar(SwingUtilities.HORIZONTAL);
		// The bar value is a column offset, so the data table and, when shown, the experience and
		// fading tables are all moved to the same first column after their edits are stopped.
		horizontal.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				dataTable.invalidate();
				dataTable.stopEditing();
				try {
					dataTable.setViewPosition(e.getValue());
					horizontal.setVisibleAmount(dataTable.getColumnCount());
					if (showExperience()) {
						experienceTable.invalidate();
						experienceTable.stopEditing();
						experienceTable.setViewPosition(e.getValue());
					}

					if (showFading()) {
						fadingTable.invalidate();
						fadingTable.stopEditing();
						fadingTable.setViewPosition(e.getValue());
					}
				} catch (ExceptionGarveren exp) {
					// Failures while moving the tables are reported through GarverenGUIError and
					// not thrown from the event handler.
					new GarverenGUIError(exp);
				}
				validate();
				repaint();
			}

		});

		bottomPanel = new JPanel(new BorderLayout(0, 0));
		fadingExperiencePanel = new Box(SwingUtilities.VERTICAL);
		fadingExperienceLabelsPanel = new Box(SwingUtilities.VERTICAL);
		// Skips layout while the box is empty, which is the case whenever resizeTable has not
		// added the vertical bar.
		verticalBox = new Box(SwingUtilities.HORIZONTAL) {
			public void doLayout() {
				if (verticalBox.getComponentCount() > 0)
					super.doLayout();
			}
		};

		// The data table's header fills the centre and the state table's header sits west of it,
		// mirroring the layout of the table bodies below.
		headerPanel = new JPanel(new BorderLayout(0, 0));
		headerPanel.add(dataTable.getTableHeader());
		headerPanel.add(stateTable.getTableHeader(), BorderLayout.WEST);

		dataAndStatePanel = new JPanel(new BorderLayout(0, 0));
		dataAndStatePanel.add(dataPanel);
		dataAndStatePanel.add(stateTableView, BorderLayout.WEST);
		allExceptExpression.add(dataAndStatePanel);
		allExceptExpression.add(headerPanel, BorderLayout.NORTH);

		// The expression panel is only assembled here; resizeTable adds it to the north of this
		// panel while expressions are shown.
		expressionPanel = new JPanel(new BorderLayout(0, 0));
		expressionDataPanel = new JPanel(new BorderLayout(0, 0));
		expressionAndLabelPanel = new JPanel(new BorderLayout(0, 0));
		expressionAndLabelPanel.add(expressionDataPanel);
		expressionHeaderPanel = new JPanel(new BorderLayout(0, 0));
		expressionPanel.add(expressionAndLabelPanel);
		expressionPanel.add(expressionHeaderPanel, BorderLayout.NORTH);
		add(allExceptExpression);
		stateTableChangeListeners = new LinkedList<NodeTableFrame.StateTableChangeListener>();
		stateTableResizedListeners = new LinkedList<NodeTableFrame.StateTableResizedListener>();
		tableChangeListeners = new LinkedList<NodeTableFrame.TableChangeListener>();
		fakeResizeListeners = new LinkedList<NodeTableFrame.NeedsFakeResizeListener>();

		stateDragListeners = new LinkedList<StateDragListener>();

		// Expressions are shown at start only for these node kinds and only when the node already
		// has a model.
		if ((this.node instanceof COM.garveren.HAPI.DiscreteChanceNode
				|| this.node instanceof COM.garveren.HAPI.DiscreteDecisionNode
				|| this.node instanceof COM.garveren.HAPI.UtilityNode
				|| (this.node instanceof COM.garveren.HAPI.FunctionNode))
				&& this.node.getModel() != null) {
			showExpressions(true);
		}
		// Experience and fading tables are shown at start when the API node already has them.
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
			COM.garveren.HAPI.DiscreteChanceNode n = (COM.garveren.HAPI.DiscreteChanceNode) this.node;
			if (n.hasExperienceTable())
				showExperience(true);
			if (n.hasFadingTable())
				showFading(true);
		}

		if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
			if (((COM.garveren.HAPI.ContinuousChanceNode) this.node).hasExperienceTable())
				showExperience(true);
		this.glassPane = new NodeTableGlassPane(this);
		// The default createStateDragListener returns null, which addStateDragListener ignores;
		// subclasses may return a real listener.
		addStateDragListener(createStateDragListener());
		// Sizes the panel once before its first layout pass.
		resizeTable();
		revalidate();
		repaint();
	}

	/**
	 * Applies the flag to every table that currently exists; lazily created tables that are still
	 * null are skipped.
	 */
	protected void setEditable(boolean editable) {
		dataTable.setEditable(editable);
		stateTable.setEditable(editable);
		if (expressionTable != null)
			expressionTable.setEditable(editable);
		if (fadingTable != null)
			fadingTable.setEditable(editable);
		if (experienceTable != null)
			experienceTable.setEditable(editable);
	}

	protected void enableDataTable(boolean enable) {
		dataTable.setEnabled(enable);
		revalidate();
	}

	/**
	 * Builds the bar-style data table with the shared tab, scroll and change listeners; collapsing
	 * or expanding a column triggers a fresh resize.
	 */
	protected GenericTable createDataTable() throws ExceptionGarveren {
		BarNodeTable dt;
		dt = new BarNodeTable(node);
		dt.setCellSelectionEnabled(true);
		dt.setColumnWidth(preferredColumnWidth);
		dt.addColumnListener(new GenericTable.ColumnListener() {

			public void columnCollapsed() {
				resizeTable();
				revalidate();
				repaint();
			}

			public void columnExpanded() {
				resizeTable();
				revalidate();
				repaint();
			}

		});

		dt.addTableChangeListener(tableChangeListener);

		dt.addTableTabbedListener(tabListener);
		dt.addTableNeedsScrollListener(tableScrollListener);
		// Moving over the data table clears the resize cursor and the resizing flag that the state
		// table's edge listener may have left set.
		dt.addMouseMotionListener(new EndResizeStateTableListener());
		return dt;
	}

	/**
	 * State tables get a fixed column width of 75 and the panel background; each model change is
	 * relayed to the state-table change listeners.
	 */
	protected GenericTable createStateTable() throws ExceptionGarveren {
		GenericTable st = new GenericTable(node, getParents(node));
		st.setBackground(UIManager.getDefaults().getColor("Panel.background"));
		st.setColumnWidth(75);
		st.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				fireStateTableChanged(event);
			}


		});
		st.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only discrete nodes let the state table take keyboard focus, so only for them can it
		// become the target of copy and paste.
		st.setFocusable((this.node instanceof COM.garveren.HAPI.DiscreteNode));

		ResizeStateTableListener resizeListener = new ResizeStateTableListener();
		st.addMouseMotionListener(resizeListener);
		st.addMouseListener(resizeListener);

		// Turns drags on the state table into state-drag events, except while the column edge is
		// being resized; an end event is only sent if a drag was seen since the last release.
		MouseInputAdapter d = new MouseInputAdapter() {
			boolean dragging = false;

			public void mouseDragged(MouseEvent e) {
				if (isStateResizing())
					return;
				dragging = true;
				fireStateDrag(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (isStateResizing())
					return;
				if (dragging)
					fireStateDragEnded(e);
				dragging = false;
			}
		};
		st.addMouseListener(d);
		st.addMouseMotionListener(d);
		return st;
	}

	/**
	 * Set by the edge listener while the pointer is over the state table's right edge, so drags
	 * resize the column instead of moving a state.
	 */
	private boolean isStateResizing = false;

	protected void isStateResizing(boolean isResizing) {
		isStateResizing = isResizing;
	}

	protected boolean isStateResizing() {
		return isStateResizing;
	}

	protected StateDragListener createStateDragListener() {
		return null;
	}

	/**
	 * Cleared by getMinimumSize so that a size query does not end an edit in progress in the
	 * expression table.
	 */
	boolean stopExpEditing = true;

	/**
	 * Runs a full resizeTable pass to refresh minimumWidth and minimumHeight before returning
	 * them.
	 */
	public Dimension getMinimumSize() {
		stopExpEditing = false;
		resizeTable();
		stopExpEditing = true;
		return new Dimension(minimumWidth, minimumHeight);
	}

	/**
	 * Writes each visible first-row cell of the expression table back into itself so that the
	 * table repaints those cells; it does nothing while expressions are hidden.
	 */
	public void forceVisibleExpressionsRepaint() {
		if (!showExpressions)
			return;

		for (int i = expressionTable.getViewPosition(); i < expressionTable
				.getViewPosition()
				+ expressionTable.getColumnCount(); i++) {
			expressionTable.setValueAt(expressionTable.getValueAt(0, i), 0, i);
		}
	}

	/**
	 * Null listeners are ignored.
	 */
	public void addStateTableChangeListener(
			NodeTableFrame.StateTableChangeListener listener) {
		if (listener == null) {
			return;
		}
		stateTableChangeListeners.add(listener);
	}

	public void removeStateTableChangeListener(
			NodeTableFrame.StateTableChangeListener listener) {
		stateTableChangeListeners.remove(listener);
	}

	protected void fireStateTableChanged(TableModelEvent e) {
		Iterator<NodeTableFrame.StateTableChangeListener> it = stateTableChangeListeners
				.iterator();
		while (it.hasNext())
			it.next().stateTableChanged();
	}

	public void addStateTableResizedListener(
			NodeTableFrame.StateTableResizedListener listener) {
		stateTableResizedListeners.add(listener);
	}

	public void removeStateTableResizedListener(
			NodeTableFrame.StateTableResizedListener listener) {
		stateTableResizedListeners.remove(listener);
	}

	protected void fireStateTableResized() {
		Iterator<NodeTableFrame.StateTableResizedListener> it = stateTableResizedListeners
				.iterator();
		while (it.hasNext())
			it.next().stateTableResized();
	}

	public void addStateDragListener(StateDragListener listener) {
		if (listener == null)
			return;
		stateDragListeners.add(listener);
	}

	public void removeStateDragListener(StateDragListener listener) {
		stateDragListeners.remove(listener);
	}

	/**
	 * Passes the vertical scroll offset and the pointer position within the state table to every
	 * drag listener.
	 */
	protected void fireStateDrag(MouseEvent e) {
		Iterator<StateDragListener> it = stateDragListeners.iterator();
		while (it.hasNext())
			it.next().stateDrag(vertical.getValue(), e.getY(), e.getX());
	}

	/**
	 * Converts the release point to a state-table row, reports it to every drag listener, then
	 * selects that row.
	 */
	protected void fireStateDragEnded(MouseEvent e) {
		int r = stateTable.rowAtPoint(new Point(e.getX(),e.getY()));
		Iterator<StateDragListener> it = stateDragListeners.iterator();
		while (it.hasNext())
			it.next().endDrag(r);
		stateTable.getSelectionModel().setSelectionInterval(r, r);
	}

	public void addTableChangeListener(NodeTableFrame.TableChangeListener listener) {
		tableChangeListeners.add(listener);
	}

	public void removeTableChangeListener(
			NodeTableFrame.TableChangeListener listener) {
		tableChangeListeners.remove(listener);
	}

	protected void fireTableChanged() {
		Iterator<NodeTableFrame.TableChangeListener> it = tableChangeListeners
				.iterator();
		while (it.hasNext())
			it.next().tableChanged();
	}

	public void addNeedsFakeResizeListener(
			NodeTableFrame.NeedsFakeResizeListener listener) {
		fakeResizeListeners.add(listener);
	}

	public void removeNeedsFakeResizeListener(
			NodeTableFrame.NeedsFakeResizeListener listener) {
		fakeResizeListeners.remove(listener);
	}

	/**
	 * Asks listeners to perform a resize pass; it is fired when expression columns collapse or
	 * expand.
	 */
	protected void fireNeedsFakeResize() {
		Iterator<NodeTableFrame.NeedsFakeResizeListener> it = fakeResizeListeners
				.iterator();
		while (it.hasNext())
			it.next().makeFakeResize();

	}

	/**
	 * Width comes from the layout and is raised to the minimum; height is built up from the data
	 * table and its header, each visible optional table, and each horizontal bar that is needed
	 * because not all columns fit, then raised to minimumHeight.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		Dimension minimum = getMinimumSize();

		if (d.width < minimum.width)
			d.width = minimum.width;

		int height = 0;

		height += dataTable.getPreferredSize().height;

		height += dataTable.getTableHeader().getPreferredSize().height;
		if (showFading)
			height += fadingTable.getPreferredSize().height;
		if (showExperience)
			height += experienceTable.getPreferredSize().height;
		if (showExpressions) {
			height += expressionTable.getPreferredSize().height;
			height += expressionTable.getTableHeader().getPreferredSize().height;
			if (expressionTable.getColumnCount() < expressionTable
					.getTrueColumnCount())
				height += horizontalExpression.getPreferredSize().height;
		}
		if (dataTable.getColumnCount() < dataTable.getTrueColumnCount())
			height += horizontal.getPreferredSize().height;

		if (height < minimum.height)
			height = minimum.height;

		d.height = height;
		return d;
	}

	/**
	 * Only discrete chance nodes can show fading. The table is built on the first show and only
	 * switched to the current node on later shows; oldHeight = -1 forces the next layout pass.
	 */
	protected void showFading(boolean show) throws ExceptionGarveren {
		if (show == showFading)
			return;
		if (show && !(this.node instanceof COM.garveren.HAPI.DiscreteChanceNode))
			return;
		showFading = show;
		if (show && fadingTable == null) {
			if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
				fadingTable = new FadingTable(
						node,
						new FadingTableModel(
								(COM.garveren.HAPI.DiscreteChanceNode) this.node),
						dataTable.getColumnModel());
				fadingTable.setCellSelectionEnabled(true);
				fadingTable.addTableTabbedListener(tabListener);
				fadingTable.addTableNeedsScrollListener(tableScrollListener);
				fadingTable.addTableChangeListener(tableChangeListener);
				fadingLabelTable = new JTable(new FadingTableModel(
						(COM.garveren.HAPI.DiscreteChanceNode) this.node, false), stateTable
						.getColumnModel());
				fadingLabelTable.setFocusable(false);
				fadingLabelTable.setBackground(UIManager.getDefaults().getColor(
						"Panel.background"));
			}
		} else if (show)
			fadingTable.changeNode(node);
		oldHeight = -1;
		resizeTable();
		revalidate();
	}

	protected boolean showFading() {
		return showFading;
	}

	/**
	 * Builds the experience table for discrete or continuous chance nodes on first use and only
	 * switches its node later; it then forces a fresh layout through oldHeight = -1.
	 */
	protected void showExperience(boolean show) throws ExceptionGarveren {
		if (show == showExperience)
			return;

		showExperience = show;
		if (experienceTable == null) {
			if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) {

				experienceTable = new ExperienceTable(node,
						new ExperienceTableModel(
								(COM.garveren.HAPI.DiscreteChanceNode) this.node),
						dataTable.getColumnModel());
				experienceTable.addTableTabbedListener(tabListener);
				experienceTable.addTableNeedsScrollListener(tableScrollListener);
				experienceTable.addTableChangeListener(tableChangeListener);
				experienceTable.setCellSelectionEnabled(true);
				experienceLabelTable = new JTable(new ExperienceTableModel(
						(COM.garveren.HAPI.DiscreteChanceNode) this.node, false), stateTable
						.getColumnModel());
				experienceLabelTable.setFocusable(false);
				experienceLabelTable.setBackground(UIManager.getDefaults().getColor(
						"Panel.background"));

			} else if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode) {

				experienceTable = new ExperienceTable(node,
						new ExperienceTableModel(
								(COM.garveren.HAPI.ContinuousChanceNode) this.node),
						dataTable.getColumnModel());
				experienceTable.addTableTabbedListener(tabListener);
				experienceTable.addTableNeedsScrollListener(tableScrollListener);
				experienceTable.addTableChangeListener(tableChangeListener);
				experienceTable.setCellSelectionEnabled(true);
				experienceLabelTable = new JTable(new ExperienceTableModel(
						(COM.garveren.HAPI.ContinuousChanceNode) this.node, false),
						stateTable.getColumnModel());
				experienceLabelTable.setFocusable(false);
				experienceLabelTable.setBackground(UIManager.getDefaults().getColor(
						"Panel.background"));

			}
		} else if (show)
			experienceTable.changeNode(node);
		oldHeight = -1;
		resizeTable();
		revalidate();
	}

	protected boolean showExperience() {
		return showExperience;
	}

	/**
	 * Matches the show flags to whether the API node currently has fading and experience tables,
	 * turning each on or off only when the two differ.
	 */
	protected void updateExperienceAndFading() {
		try {
			if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
				COM.garveren.HAPI.DiscreteChanceNode n = (COM.garveren.HAPI.DiscreteChanceNode) this.node;
				if (n.hasFadingTable()) {
					if (!showFading)
						showFading(true);
				} else if (showFading)
					showFading(false);
				if (n.hasExperienceTable()) {
					if (!showExperience)
						showExperience(true);
				} else if (showExperience)
					showExperience(false);
			} else if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				if (((COM.garveren.HAPI.ContinuousChanceNode) this.node).hasExperienceTable()) {
					if (!showExperience)
						showExperience(true);
				} else if (showExperience)
					showExperience(false);
			}
		} catch (ExceptionGarveren exp) {
			new GarverenGUIError(exp);
		}
	}

	protected void stopEditing() {
		dataTable.stopEditing();
		if (expressionTable != null)
			expressionTable.stopEditing();
		stateTable.stopEditing();
		if (experienceTable != null)
			experienceTable.stopEditing();
		if (fadingTable != null)
			fadingTable.stopEditing();
	}

	/**
	 * Toggling expressions moves values between the data table and the expression table: showing
	 * stores the data table and restores the expressions, while hiding restores the data table and
	 * stores the expressions.
	 */
	protected void showExpressions(boolean show) throws ExceptionGarveren {
		if (show == showExpressions)
			return;
		showExpressions = show;
		dataTable.stopEditing();
		if (expressionTable != null)
			expressionTable.stopEditing();

		// First showing builds the expression table, its label table, headers and horizontal bar;
		// a change in the expressions invalidates the data table's model.
		if (show && expressionTable == null) {
			expressionAndLabelPanel.removeAll();
			expressionTable = createExpressionTable(node);
            expressionTable.addTableChangeListener(new NodeTableFrame.TableChangeListener() {
            	public void tableChanged() {
            		dataTable.invalidateModel();
            	}
            });
            expressionTable.addTableChangeListener(tableChangeListener);
			expressionLabelTable = new ExpressionTable(node, node.getModel().getNodes());
			expressionLabelTable.setBackground(expressionPanel.getBackground());
			expressionLabelTable.setFocusable(false);
			expressionDataPanel.add(expressionTable);
			expressionAndLabelPanel.add(expressionDataPanel);
			expressionAndLabelPanel.add(expressionLabelTable, BorderLayout.WEST);
			expressionHeaderPanel.add(expressionTable.getTableHeader());
			expressionHeaderPanel.add(expressionLabelTable.getTableHeader(),
					BorderLayout.WEST);
			horizontalExpression = new JScrollBar(SwingUtilities.HORIZONTAL);
			horizontalExpression.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					expressionTable.invalidate();
					expressionTable.stopEditing();
					try {
						expressionTable.setViewPosition(e.getValue());
						horizontalExpression.setVisibleAmount(expressionTable
								.getColumnCount());
					} catch (Exception exp) {
						new GarverenGUIError(exp);
					}
					validate();
					repaint();
				}

			});
		}

		// The expression panel is rebuilt on each call so that hiding leaves it empty.
		expressionPanel.removeAll();
		if (show) {
			expressionPanel.add(expressionAndLabelPanel);
			expressionPanel.add(expressionHeaderPanel, BorderLayout.NORTH);
			expressionPanel.add(Box.createVerticalStrut(SEPARATOR_SPACE), BorderLayout.SOUTH);
			dataTable.store();
			dataTable.invalidateModel();
			try {
				expressionTable.restoreExpressions();
			} catch (Exception expe) {
				expressionTable.changeNode(node);
				expressionHeaderPanel.removeAll();
				expressionHeaderPanel.add(expressionTable.getTableHeader());
				expressionLabelTable.changeNode(node, new NodeList());
				expressionHeaderPanel.add(expressionLabelTable.getTableHeader(),
						BorderLayout.WEST);
			}
		} else {
			dataTable.restore();
			if (expressionTable != null) {
				expressionTable.store();
			}
		}

		((NodeTableModel) dataTable.getModel()).setExpressionMode(show);
		// While expressions are shown the data table model runs in expression mode and the data
		// table cannot be used directly.
		dataTable.setEnabled(!show);
		oldHeight = -1;
		
		resizeTable();
		revalidate();
	}

	public JTable getTable() {
		return this.dataTable;
	}

	protected boolean showExpressions() {
		return showExpressions;
	}

	/**
	 * Same node kinds the constructor checks, but without requiring an existing model.
	 */
	protected boolean canShowExpressions() {
		return (node instanceof COM.garveren.HAPI.DiscreteChanceNode
				|| node instanceof COM.garveren.HAPI.UtilityNode
				|| node instanceof COM.garveren.HAPI.DiscreteDecisionNode || (node instanceof COM.garveren.HAPI.FunctionNode));
	}

	protected void modelDeleted() throws ExceptionGarveren {
		modelDeleted(true);
	}

	/**
	 * Drops the expression tables and empties their panels; only a call from the GUI also turns
	 * the expression view off, so the next showExpressions(true) builds new tables.
	 */
	protected void modelDeleted(boolean calledFromGUI) throws ExceptionGarveren {
		expressionTable = null;
		expressionLabelTable = null;
		expressionHeaderPanel.removeAll();
		expressionPanel.removeAll();
		expressionDataPanel.removeAll();
		expressionAndLabelPanel.removeAll();
		if (calledFromGUI)
			this.showExpressions(false);

	}

	/**
	 * Builds the expression table with its own tab handling on horizontalExpression, using the
	 * same left-edge and step rules as tabListener; column collapse or expand also fires a fake
	 * resize to listeners.
	 */
	private ExpressionTable createExpressionTable(COM.garveren.HAPI.Node node)
			throws ExceptionGarveren {
		ExpressionTable et = new ExpressionTable(node);
		et.setCellSelectionEnabled(true);
		et.addColumnListener(new GenericTable.ColumnListener() {

			public void columnCollapsed() {
				resizeTable();
				revalidate();
				repaint();
				fireNeedsFakeResize();
			}

			public void columnExpanded() {
				resizeTable();
				revalidate();
				repaint();
				fireNeedsFakeResize();
			}

		});
		et.addTableTabbedListener(new GenericTable.TableTabbedListener() {
			public void tableTabbed(boolean leftEdge, boolean up) {
				if (up) {
					if (leftEdge)
						horizontalExpression.setValue(0);
					else
						horizontalExpression.setValue(horizontalExpression
								.getValue() + 1);
				} else {
					if (leftEdge)
						horizontalExpression.setValue(horizontalExpression
								.getMaximum()
								- horizontalExpression.getVisibleAmount());
					else
						horizontalExpression.setValue(horizontalExpression
								.getValue() - 1);
				}
			}
		});

		return et;
	}

	/**
	 * Only in expression mode does the data model generate values from the expressions; listeners
	 * are then told the table changed.
	 */
	protected void generateTable() throws ExceptionGarveren {
		if (showExpressions) {
			((NodeTableModel) dataTable.getModel()).generate();
			fireTableChanged();
		}
	}

	/**
	 * Generates values as generateTable does and also stores the data table before notifying
	 * listeners.
	 */
	protected void transferToCPT() throws ExceptionGarveren {
		if (showExpressions) {

			((NodeTableModel) dataTable.getModel()).generate();
			dataTable.store();
			fireTableChanged();
		}
	}

	/**
	 * Saves row 1 of every expression column and the samples-per-interval count, builds a new
	 * Model over the node list with n added, then writes both back through node.getModel() and
	 * rebinds the expression and label tables.
	 */
	protected void addModelNode(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
		int samples = node.getModel().getNumberOfSamplesPerInterval();
		String[] s = new String[expressionTable.getTrueColumnCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = (String) expressionTable.getModel().getValueAt(1, i);
		NodeList l = node.getModel().getNodes();
		l.add(n);
		new Model(node, l);
		node.getModel().setNumberOfSamplesPerInterval(samples);
		for (int i = 0; i < s.length; i++)
			expressionTable.getModel().setValueAt(s[i], 1, i);
		expressionTable.setNode(node);
		expressionLabelTable.changeNode(node, node.getModel().getNodes());
		oldHeight = -1;
		resizeTable();
	}

	/**
	 * Same save and restore as addModelNode, but with n removed from the model's node list; the
	 * saved expressions are written back for the new model's size.
	 */
	protected void removeModelNode(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
		int samples = node.getModel().getNumberOfSamplesPerInterval();
		String[] s = new String[expressionTable.getTrueColumnCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = (String) expressionTable.getModel().getValueAt(1, i);
		NodeList l = node.getModel().getNodes();
		l.remove(n);
		Model m = new Model(node, l);
		node.getModel().setNumberOfSamplesPerInterval(samples);
		for (int i = 0; i < m.getSize(); i++)
			expressionTable.getModel().setValueAt(s[i], 1, i);
		expressionTable.setNode(node);
		expressionLabelTable.changeNode(node, node.getModel().getNodes());
		oldHeight = -1;
		resizeTable();
	}

	protected int getPreferredColumnWidth() {
		return preferredColumnWidth;
	}

	/**
	 * A new width only takes effect through the resize pass that follows.
	 */
	protected void setPreferredColumnWidth(int i) {
		this.preferredColumnWidth = i;
		resizeTable();
		revalidate();
	}

	/**
	 * Delegates the type change to NodePropertiesPane for the node's home.
	 */
	protected void convertNode(int type, Node n) throws ExceptionGarveren {
		NodePropertiesPane.setType(node.getHome(), n, type);
	}

	/**
	 * Only stores the node; the constructor uses it before any table exists, and the flag is not
	 * read.
	 */
	protected void setNode(COM.garveren.HAPI.Node node,boolean onlyIfNotSet) {
		this.node = node;
	}

	protected COM.garveren.HAPI.Node getNode() {
		return node;
	}
	
	/**
	 * Rebinds all existing tables to a new node: the state model gets a fresh change relay, both
	 * scroll bars return to the start, and experience, fading and expression tables are rebound or
	 * hidden depending on what the new node has.
	 */
	protected void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		this.node = node;
		dataTable.changeNode(node);
		stateTable.changeNode(node, getParents(node));
		stateTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				fireStateTableChanged(event);
			}
		});
		if (vertical != null)
			vertical.setValue(0);
		if (horizontal != null)
			horizontal.setValue(0);
		// Fading requires a discrete chance node with a fading table; experience accepts discrete
		// or continuous chance nodes that have one.
		boolean fading = ((node instanceof COM.garveren.HAPI.DiscreteChanceNode) && ((COM.garveren.HAPI.DiscreteChanceNode) node)
				.hasFadingTable());
		boolean experience = ((node instanceof COM.garveren.HAPI.DiscreteChanceNode) && ((COM.garveren.HAPI.DiscreteChanceNode) node)
				.hasExperienceTable())
				|| ((node instanceof COM.garveren.HAPI.ContinuousChanceNode) && ((COM.garveren.HAPI.ContinuousChanceNode) node)
						.hasExperienceTable());
		if (experienceTable != null && experience)
			((ExperienceTableModel) experienceTable.getModel()).setNode(node);
		else
			showExperience(false);
		if (fadingTable != null && fading)
			((FadingTableModel) fadingTable.getModel()).setNode(node);
		else
			showFading(false);

		// When the new node has lost its model, the expression tables are dropped through
		// modelDeleted(true).
		if (expressionTable != null && showExpressions()) {
			if (node.getModel() != null) {
				expressionTable.changeNode(node);
				expressionLabelTable.changeNode(node, node.getModel().getNodes());
			} else
				modelDeleted(true);
			dataTable.store();
			dataTable.invalidateModel();
		}

		headerPanel.revalidate();
		// force recalculation of the panel size on the next layout
		oldHeight = -1;

		// Headers are resized explicitly because the column set may differ for the new node.
		stateTable.getTableHeader().resizeAndRepaint();
		getCPT().getTableHeader().resizeAndRepaint();
		if (getExpressionTable() != null) {
			getExpressionTable().getTableHeader().resizeAndRepaint();
			expressionLabelTable.getTableHeader().resizeAndRepaint();
		}
	}


	/**
	 * Discrete, utility and continuous chance nodes list the nodes of their table with the node
	 * itself removed; function nodes get an empty list, and any other kind yields null.
	 */
	protected static NodeList getParents(COM.garveren.HAPI.Node n)
			throws ExceptionGarveren {
		NodeList l = null;
		if (n instanceof COM.garveren.HAPI.DiscreteNode)
			l = n.getTable().getNodes();
		if (n instanceof COM.garveren.HAPI.UtilityNode
				|| n instanceof COM.garveren.HAPI.ContinuousChanceNode)
			l = n.getTable().getNodes();
		if (l != null)
			l.remove(n);
		if (n instanceof COM.garveren.HAPI.FunctionNode)
			l = new NodeList();
		return l;
	}

	/**
	 * Only a BarNodeTable has display modes; other data tables are just repainted.
	 */
	protected void setDisplayMode(int mode) throws ExceptionGarveren {
		dataTable.stopEditing();
		if (dataTable instanceof BarNodeTable)
			((BarNodeTable) dataTable).setDisplayMode(mode);
		dataTable.revalidate();
		dataTable.repaint();
	}

	/**
	 * Sets the home's table-precision attribute and clears the per-node attribute on every
	 * discrete chance, continuous chance or utility node in the GUI panel, then refreshes each of
	 * those tables.
	 */
	public void setPrecisionForAll(int value) throws ExceptionGarveren {
		Iterator i = guiNode.panel.nodeList.iterator();
		while(i.hasNext())
		{
			Node node = (Node)i.next();
			guiNode.panel.getHome().setAttribute("HR_Node_TablePrecision", ""+value);
			
			if((node instanceof DiscreteChanceNode)||
			   (node instanceof ContinuousChanceNode)|| 
			   (node instanceof UtilityNode)) {
				node.getAPINode().setAttribute("HR_TablePrecision", null);
				node.updateTable();
			}  
		}
	}	

	/**
	 * Precision is set on the data table only; the experience and fading tables are just redrawn.
	 */
	public void setPrecision(int value) throws ExceptionGarveren {
			
		dataTable.setPrecision(value);
		
		dataTable.revalidate();
		dataTable.repaint();

		if(experienceTable !=null) {
			experienceTable.revalidate();
			experienceTable.repaint();
		}

		if(fadingTable !=null) {
			fadingTable.revalidate();
			fadingTable.repaint();
		}
	}
	
	public int getPrecision() {
		return dataTable.getPrecision();
	}

	public void setForceDecimals(boolean b) throws ExceptionGarveren {
		dataTable.setForceDecimals(b);
		
		dataTable.revalidate();
		dataTable.repaint();

		if(experienceTable !=null) {
			experienceTable.revalidate();
			experienceTable.repaint();
		}

		if(fadingTable !=null) {
			fadingTable.revalidate();
			fadingTable.repaint();
		}
	}

	/**
	 * Same pattern as setPrecisionForAll, applied to the force-decimal attribute.
	 */
	public void setForceDecimalsForAll(boolean b) throws ExceptionGarveren {
		Iterator i = guiNode.panel.nodeList.iterator();
		while(i.hasNext())
		{
			Node node = (Node)i.next();
			
			guiNode.panel.getHome().setAttribute("HR_Node_ForceDecimalView", ""+b);
			
			if((node instanceof DiscreteChanceNode)||
			(node instanceof ContinuousChanceNode)|| 
			(node instanceof UtilityNode)) {
				node.getAPINode().setAttribute("HR_ForceDecimalView", null);
				node.updateTable();
			}  
		}
	}
	
	public boolean getForceDecimals() {
		return dataTable.getForceDecimals();
	}
	
	public Node getGUINode(){ return guiNode; }

	protected void autoNormalize(boolean b) throws ExceptionGarveren {
		if (dataTable instanceof BarNodeTable)
			((BarNodeTable) dataTable).autoNormalize(b);
	}

	/**
	 * Returns -1 when the data table is not a BarNodeTable.
	 */
	protected int getDisplayMode() {
		if (dataTable instanceof BarNodeTable)
			return ((BarNodeTable) dataTable).getDisplayMode();
		else
			return -1;
	}

	protected boolean autoNormalize() {
		if (dataTable instanceof BarNodeTable)
			return ((BarNodeTable) dataTable).autoNormalize();
		else
			return false;
	}

	/**
	 * Acts on focusTable, which only canCopy sets, so canCopy must run first; it returns false
	 * when no table was found.
	 */
	public boolean copySelection() {
		boolean b = false;
		if (focusTable != null) {
			b = focusTable.copySelection();
		}
		return b;
	}

	/**
	 * Also uses the focusTable stored by canCopy, since canPaste does not update it.
	 */
	public boolean pasteSelection() throws IOException,
			UnsupportedFlavorException {
		boolean b = false;
		if (focusTable != null) {
			b = focusTable.pasteSelection();
		}
		return b;
	}

	/**
	 * Continuous chance nodes are reset with 0 and all other nodes with 1.
	 */
	public void resetCPT() throws ExceptionGarveren {
		if(node instanceof COM.garveren.HAPI.ContinuousChanceNode)
			dataTable.reset(0);
		else
			dataTable.reset(1);
		dataTable.repaint();
	}

	public void resetFading() throws ExceptionGarveren {
		fadingTable.reset(1);
		fadingTable.repaint();
	}

	public void resetExperience() throws ExceptionGarveren {
		experienceTable.reset(0);
		experienceTable.repaint();
	}

	/**
	 * Operation 0 writes plain text under a title line and operation 1 wraps the same table export
	 * in a LaTeX document; any other operation writes nothing. Expression mode exports only the
	 * expression table, otherwise the data table followed by visible experience and fading tables.
	 */
	public void exportTable(NodeTableExportPanel exportPanel)
			throws ExceptionGarveren, IOException {
		switch (exportPanel.getOperation()) {
		case 0:
			PrintWriter pw = null;
			try{
			  // If the text file cannot be opened the error is shown and nothing is written.
			  pw = new PrintWriter(new BufferedWriter(new FileWriter(exportPanel
					.getFile())));
			} catch(Exception I){
				 new GarverenGUIError(I.getMessage()); 
				 break;
			}
			pw.println("---------- " + GarverenGUIUtils.getNodeTitle(node)
					+ " ----------");
			if (showExpressions()) {
				expressionTable.export(pw, exportPanel);
			} else {
				dataTable.export(pw, exportPanel);
				if (showExperience())
					experienceTable.export(pw, exportPanel);
				if (showFading())
					fadingTable.export(pw, exportPanel);
			}
			pw.close();
			break;
		case 1:
			// Here an open failure propagates as IOException, and the finally block closes the
			// writer if a write fails.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(exportPanel
					.getFile())));
			try {
			pw.println("\\documentclass{article}");
			pw.println();
			pw.println("\\begin{document}");
			pw.println("\\section{" + GarverenGUIUtils.getNodeTitle(node) + "}");
			pw.println("\\begin{table}[htbp]");
			pw.println("\\centering");

			if (showExpressions()) {
				expressionTable.export(pw, exportPanel);
			} else {
				dataTable.export(pw, exportPanel);
				if (showExperience())
					experienceTable.export(pw, exportPanel);
				if (showFading())
					fadingTable.export(pw, exportPanel);
			}
			// The document's table environment is closed here, after the table exports.
			pw.println("\\end{tabular}");
			pw.println("\\caption{The conditional probability table of " + 
					GarverenGUIUtils.getNodeTitle(node) + "}");
			pw.println("\\end{table}");
			pw.println();
			pw.println("\\end{document}");
			} finally {
				pw.close();
			}
			break;
		}
	}

	/**
	 * Reads the CSV file twice: the first pass counts lines with exactly as many numbers as the
	 * data table has columns, and the import only proceeds if that count equals the row count. For
	 * example, a 4-row, 3-column table accepts four lines such as 0.2,0.3,0.5.
	 */
	public void importTable(File f) throws InvalidDataException, ExceptionGarveren,
			IOException {
		int numberOfRows = 0;
		BufferedReader tempBr = new BufferedReader(new FileReader(f));
		String tempLine = tempBr.readLine();
		StringTokenizer nc = new StringTokenizer(tempLine == null ? "" : tempLine, ",");
		boolean numbersAreValid = true;
		while (tempLine != null) {
			numbersAreValid = nc.countTokens() == dataTable.getTrueColumnCount();
			if (numbersAreValid) {
				while (nc.hasMoreTokens() && numbersAreValid) {
					Variable.atof(nc.nextToken());
					numbersAreValid = Variable.numberWasValid;
				}
			}
			tempLine = tempBr.readLine();
			if (tempLine != null)
				nc = new StringTokenizer(tempLine, ",");
			if (numbersAreValid)
				numberOfRows++;
		}
		tempBr.close();

		// A mismatch aborts before any value is written, so a rejected file leaves the table
		// unchanged.
		if (numberOfRows != dataTable.getRowCount()) {
			throw new InvalidDataException(
					GarverenGUIConstants.get("str_unable_to_import_table_from_file_the_file_contains_")
							+ numberOfRows + 
							GarverenGUIConstants.get("str__lines_should_be_") + 
							dataTable.getRowCount() + 
							GarverenGUIConstants.get("str__with_the_correct_number_of_values_") +
							dataTable.getTrueColumnCount() 
							+ GarverenGUIConstants.get("str_endpar_"));
		}

		// Second pass writes each valid line into the next row as Double values; invalid lines are
		// skipped without advancing the row.
		BufferedReader br = new BufferedReader(new FileReader(f));
		int row = 0;
		String line = br.readLine();
		StringTokenizer st = new StringTokenizer(line, ",");
		while (line != null) {
			numbersAreValid = st.countTokens() == dataTable.getTrueColumnCount();
			if (numbersAreValid) {
				while (st.hasMoreTokens() && numbersAreValid) {
					Variable.atof(st.nextToken());
					numbersAreValid = Variable.numberWasValid;
				}
			}
			if (numbersAreValid) {

				int col = 0;
				st = new StringTokenizer(line, ",");
				while (st.hasMoreTokens() && numbersAreValid) {
					double tempValue = Variable.atof(st.nextToken());
					dataTable.getModel().setValueAt(new Double(tempValue), row, col);
					col++;
				}

			}
			line = br.readLine();
			if (line != null)
				st = new StringTokenizer(line, ",");
			if (numbersAreValid)
				row++;

		}
		br.close();
		dataTable.repaint();
		return;
	}

	/**
	 * A discrete chance node with an experience table passes that table to the randomizer; all
	 * other nodes pass null.
	 */
	public void randomizeCPT() throws ExceptionGarveren {
		if ((this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
				&& ((COM.garveren.HAPI.DiscreteChanceNode) this.node)
						.hasExperienceTable())
			dataTable
					.randomize(((COM.garveren.HAPI.DiscreteChanceNode) this.node)
							.getExperienceTable());
		else
			dataTable.randomize(null);
		dataTable.repaint();
	}

	protected Model getModel(NodeList l) throws ExceptionGarveren {
		return new Model(node, l);
	}

	/**
	 * Table found holding focus by the last canCopy call; copySelection and pasteSelection act on
	 * it.
	 */
	GenericTable focusTable = null;

	/**
	 * Records the focused GenericTable, or clears the record when focus is elsewhere, before
	 * asking whether it can copy.
	 */
	public boolean canCopy() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusOwner();
		if (!(c instanceof GenericTable)) {
			focusTable = null;
			return false;
		} else
			focusTable = (GenericTable) c;
		return ((GenericTable) c).canCopy();
	}

	public boolean canPaste() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusOwner();
		if (!(c instanceof GenericTable)) {
			return false;
		}
		return ((GenericTable) c).canPaste();
	}

	public boolean hasSelection() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusOwner();
		if (!(c instanceof GenericTable)) {
			return false;
		}
		return ((GenericTable) c).hasSelection();
	}

	/**
	 * Calls getExperienceTable on the API node for either chance-node kind, then notifies
	 * table-change listeners.
	 */
	public void createExperience() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			((COM.garveren.HAPI.DiscreteChanceNode) this.node).getExperienceTable();
		if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
			((COM.garveren.HAPI.ContinuousChanceNode) this.node).getExperienceTable();
		fireTableChanged();
	}

	public void createFading() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			((COM.garveren.HAPI.DiscreteChanceNode) this.node).getFadingTable();
	}

	/**
	 * Deletes the experience table of a discrete or continuous chance node and notifies listeners;
	 * fading deletion below sends no notice.
	 */
	public void deleteExperience() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			((COM.garveren.HAPI.DiscreteChanceNode) this.node).getExperienceTable()
					.delete();
		if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
			((COM.garveren.HAPI.ContinuousChanceNode) this.node).getExperienceTable()
					.delete();
		fireTableChanged();
	}

	public void deleteFading() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			((COM.garveren.HAPI.DiscreteChanceNode) this.node).getFadingTable()
					.delete();
	}

	/**
	 * Only chance nodes can have experience tables; other kinds report false.
	 */
	public boolean hasExperience() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			return ((COM.garveren.HAPI.DiscreteChanceNode) this.node).hasExperienceTable();
		if (this.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
			return ((COM.garveren.HAPI.ContinuousChanceNode) this.node).hasExperienceTable();
		return false;
	}

	public boolean hasFading() throws ExceptionGarveren {
		if (this.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			return ((COM.garveren.HAPI.DiscreteChanceNode) this.node).hasFadingTable();
		return false;
	}

	public GenericTable getCPT() {
		return this.dataTable;
	}

	public ExpressionTable getExpressionTable() {
		return this.expressionTable;
	}

	public GenericTable getStateTable() {
		return this.stateTable;
	}

	protected JViewport getStateTableView() {
		return this.stateTableView;
	}

	public ExperienceTable getExperienceTable() {
		return this.experienceTable;
	}

	public FadingTable getFadingTable() {
		return this.fadingTable;
	}

	/**
	 * Size seen by the last layout pass; setting oldHeight to -1 makes the next layoutContainer
	 * call run resizeTable again.
	 */
	int oldHeight = 0;

	int oldWidth = 0;

	/**
	 * Width cap set by setMaxBounds; it stays Integer.MAX_VALUE, so no cap applies, until that
	 * method is called.
	 */
	private int MAX_WIDTH = Integer.MAX_VALUE;

	protected void setMaxBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		MAX_WIDTH = w;
	}

	/**
	 * A request wider than the cap is ignored entirely, including its position.
	 */
	public void setBounds(int x, int y, int w, int h) {
		if (w > MAX_WIDTH)
			return;
		super.setBounds(x, y, w, h);
	}
	
	
	/**
	 * Works out which scroll bars the current size needs and rebuilds the bottom, label and
	 * scroll-bar containers from scratch on every call, so each pass starts from empty boxes.
	 * Errors are reported through GarverenGUIError and never thrown to the layout caller.
	 */
	protected void resizeTable() {
		int v = 0;
		int h = 0;
		// Widths and heights are in pixels from the panel's current bounds; at zero size the
		// overflow tests below treat every table as overflowing.
		int totalHeight = this.getHeight();
		int totalWidth = this.getWidth();
		int gap = SEPARATOR_SPACE; // space between experience & fading table
		int occupiedHeight = 0;
		int h_ = 0;

		NodeTableColumnModel model = (NodeTableColumnModel) dataTable
				.getColumnModel();

		try {
			dataTable.stopEditing();
			stateTable.stopEditing();

			// Number of columns in the data, not just the visible ones.
			int nColumns = dataTable.getTrueColumnCount();

			// Header
			occupiedHeight += dataTable.getTableHeader().getPreferredSize().height;
			if (h > 0)
				occupiedHeight += horizontal.getPreferredSize().height;

			// The expression panel is sized first because its height, which includes its own
			// horizontal bar, reduces the room left for the data rows.
			if (showExpressions) {
				if (stopExpEditing)
					expressionTable.stopEditing();
				resizeExpressionTable(totalWidth);
				occupiedHeight += expressionPanel.getPreferredSize().height;
			}
			if (showFading) {
				fadingTable.stopEditing();
				occupiedHeight += fadingTable.getPreferredSize().height;
			}
			if (showExperience) {
				experienceTable.stopEditing();
				occupiedHeight += experienceTable.getPreferredSize().height;
			}
			if (showFading || showExperience)
				occupiedHeight += gap;

			// Width of states table
			h_ = 0;
			// Width taken by the state table on the left; columns get the rest.
			int width = h_
					+ stateTable.getPreferredSize().width;

			// score extra width
			int extraWidth = model.getMaxTotalColumnWidth()
						- (totalWidth - width);

			// score extra height
			int extraHeight = stateTable.getPreferredSize().height
					- (totalHeight - occupiedHeight);
			// If the columns overflow, a horizontal bar will take height; for example 600 px of
			// columns in a 500 px panel with a 120 px state table gives extraWidth 220.
			if (extraWidth > 0) {
				extraHeight += horizontal.getPreferredSize().height;
				occupiedHeight += horizontal.getPreferredSize().height;
			}
			// A vertical bar narrows the room for columns, so a layout that fitted before may now
			// overflow; the check below then adds the horizontal bar's height too.
			int old = extraWidth;
			if (extraHeight > 0) {
				extraWidth += vertical.getPreferredSize().width;
				width += vertical.getPreferredSize().width;
			}
			if (old < 0 && extraWidth > 0) {
				extraHeight += horizontal.getPreferredSize().height;
				occupiedHeight += horizontal.getPreferredSize().height;
			}

			// The column model picks how many columns fit into this width, which sets
			// dataTable.getColumnCount() below.
			model.setAvailableWidth(totalWidth - width);

			int actualColumns = dataTable.getColumnCount();
			int columns = model.getTrueColumnCount();

			// assign horizontal & vertical scroll bar, i.e., panelBox
			bottomPanel.removeAll();
			// Each pass starts from empty containers so components are never added twice.
			fadingExperiencePanel.removeAll();
			fadingExperienceLabelsPanel.removeAll();
			verticalBox.removeAll();

			int prefColumnWidth = 0;
			if (actualColumns > 0){
				prefColumnWidth = (totalWidth - width) / actualColumns;
			}
			// The expression panel is attached or detached here according to the flag.
			if (showExpressions)
				this.add(expressionPanel, BorderLayout.NORTH);
			else
				this.remove(expressionPanel);

			// add vertical spacing to adjust display
			if (showFading || showExperience) {
				fadingExperiencePanel.add(Box.createVerticalStrut(gap));
				fadingExperienceLabelsPanel.add(Box.createVerticalStrut(gap));
			}

			// assign elements to experience table panel
			if (showExperience) {
				fadingExperiencePanel.add(experienceTable);
				fadingExperienceLabelsPanel.add(experienceLabelTable);
			}

			// assign elements to fading table panel
			if (showFading) {
				fadingExperiencePanel.add(fadingTable);
				fadingExperienceLabelsPanel.add(fadingLabelTable);
			}

			bottomPanel.add(fadingExperiencePanel);
			bottomPanel.add(fadingExperienceLabelsPanel, BorderLayout.WEST);

			// Score if a horizontal scroll bar is needed
			if (actualColumns > 0) {
				// When fewer columns fit than exist, the bar spans all columns and its value is
				// capped so the last page stays full; for example 10 columns with 4 visible caps
				// the value at 6.
				dataTable.setVisibleColumns(actualColumns);
				if (actualColumns < columns) {
					horizontal.setMinimum(0);
					horizontal.setMaximum(columns);
					// Sets the scroll position to cover as many columns as
					// possible.
					if (horizontal.getMaximum() - actualColumns < horizontal
							.getValue())
						horizontal.setValue(horizontal.getMaximum()
								- actualColumns);

					horizontal.setBlockIncrement(actualColumns);
					horizontal.setVisibleAmount(actualColumns);
					// The bar goes under the experience and fading tables, with a spacer as wide
					// as the state view on the label side so both stacks keep the same height.
					fadingExperiencePanel.add(horizontal);
					
					Dimension d = new Dimension(0, 0);
					d.height = horizontal.getPreferredSize().height;
					d.width = stateTableView.getPreferredSize().width;
					fadingExperienceLabelsPanel.add(Box.createRigidArea(new Dimension(d)), BorderLayout.WEST);					
				} else
					horizontal.setValue(0);
			}

			// Score if a vertical scroll bar and corner components are needed
			int horizontalGap = (totalWidth - width)
					- model.getTotalColumnWidth();

			// For rows that overflow, the bar spans the state table's pixel height and shows the
			// free height; for example 400 px of rows with 250 px free caps the value at 150.
			if (extraHeight > 0) {
				int height = (totalHeight - occupiedHeight);
				h_ = stateTable.getPreferredSize().height;
				if (vertical.getValue() > h_ - height) {
					vertical.setValue(h_ - height);
				}
				vertical.setMaximum(h_);
				vertical.setVisibleAmount(height);
				verticalBox.add(vertical);
				verticalBox.add(Box.createHorizontalStrut(horizontalGap));
				dataPanel.add(verticalBox, BorderLayout.EAST);
				// When both bars are present, a corner spacer keeps the bottom panel level with
				// the vertical bar and any leftover horizontal gap.
				if (extraWidth > 0) {
					Dimension d = new Dimension(0, 0);
					d.height = horizontal.getPreferredSize().height;
					d.width = vertical.getPreferredSize().width + horizontalGap;
					bottomPanel.add(Box.createRigidArea(d), BorderLayout.EAST);					
				}
			}

			// Spare height is filled with a strut at the bottom so the tables stay at the top.
			if (extraHeight < 0) {
				bottomPanel.add(Box.createVerticalStrut(-extraHeight),
						BorderLayout.SOUTH);
			}

			add(bottomPanel, BorderLayout.SOUTH);

			// Minimum size leaves room for the state table plus two columns and at least one row,
			// adding a bar's thickness where a bar would appear once the panel shrinks.
			minimumWidth = width + 2 * preferredColumnWidth;
			minimumHeight = occupiedHeight + stateTable.getRowHeight();

			if (columns > 2 && extraWidth <= 0)
				minimumHeight += horizontal.getPreferredSize().height;
			if (stateTable.getRowCount() > 1 && extraHeight <= 0)
				minimumWidth += vertical.getPreferredSize().width;
		} catch (Exception exp) {
			// Errors are reported through GarverenGUIError and not thrown to the layout caller.
			new GarverenGUIError(exp);
		}
	}

	/**
	 * Whatever count setAvailableWidth returns is used as the number of visible expression
	 * columns, at least 1. For example 3 of 8 columns with the bar at 7 moves the bar back to 5 so
	 * the last page is full, and the bar is added; when every column fits, it is removed.
	 */
	protected void resizeExpressionTable(int totalWidth) throws ExceptionGarveren {
		ExpressionTableColumnModel expressionModel = (ExpressionTableColumnModel) expressionTable
				.getColumnModel();

		int expressionWidth = expressionModel
				.setAvailableWidth(totalWidth
						- expressionLabelTable.getPreferredSize().width);
		if (expressionWidth < 1)
			expressionWidth = 1;
		int trueColumns = expressionTable.getTrueColumnCount();
		int actual = Math.min(expressionWidth, trueColumns);
		if (actual < trueColumns) {
			int value = horizontalExpression.getValue();
			if (value + actual > trueColumns)
				value = expressionTable.getTrueColumnCount() - actual;

			horizontalExpression.setValues(value, actual, 0, trueColumns);
			expressionDataPanel.add(horizontalExpression,
					BorderLayout.SOUTH);
		} else {
			expressionDataPanel.invalidate();
			expressionDataPanel.remove(horizontalExpression);
		}
	}

	/**
	 * Replaces every table's model with an empty DefaultTableModel, so the tables no longer show
	 * the node's data.
	 */
	public void dispose() {
		stateTable.setModel(new DefaultTableModel());
		dataTable.setModel(new DefaultTableModel());
		if (expressionTable != null)
			expressionTable.setModel(new DefaultTableModel());
		if (fadingTable != null)
			fadingTable.setModel(new DefaultTableModel());
		if (experienceTable != null)
			experienceTable.setModel(new DefaultTableModel());
	}

	/**
	 * In expression mode the expression table's row count is returned.
	 */
	public int getRowCount() {
		if (showExpressions())
			return expressionTable.getRowCount();
		else
			return dataTable.getRowCount();
	}

	public void setStateDisplayMode(int mode) throws ExceptionGarveren {
		stateTable.setStateDisplayMode(mode);
	}

	public int getStateDisplayMode() {
		return ((NodeTableModel) stateTable.getModel()).getDisplayMode();
	}

	/**
	 * Default drag listener whose methods do nothing; subclasses override stateDrag and endDrag.
	 */
	protected class StateDragListener implements EventListener{
		public void stateDrag(int tableOffset, int dragY, int dragX) {
		}

		public void endDrag(int row) {
		}
	}

	/**
	 * Lets the user drag the state table's right edge to change its width: moving within
	 * SEPARATOR_SPACE of the edge, for example x 117 on a 120 px table, shows the resize cursor
	 * and sets the resizing flag.
	 */
	protected class ResizeStateTableListener extends MouseAdapter implements
			MouseMotionListener {

		boolean caughtEdge = false;

		boolean resized = false;

		Cursor resizeCursor;

		Cursor standard;

		private int minimumWidth = 50;

		public ResizeStateTableListener() {
			isStateResizing(false);
			resizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
		}

		public void mouseMoved(MouseEvent e) {
			if (Math.abs(e.getX() - stateTable.getWidth()) < SEPARATOR_SPACE) {
				standard = stateTable.getCursor();
				setCursor(resizeCursor);
				caughtEdge = true;
			} else {
				setCursor(null);
				caughtEdge = false;
			}
			isStateResizing(caughtEdge);
		}

		/**
		 * The column follows the pointer only while the edge is held and stays at least 50 px
		 * wide; listeners hear about each step.
		 */
		public void mouseDragged(MouseEvent e) {
			if (caughtEdge && e.getX() != stateTable.getWidth()
					&& e.getX() >= minimumWidth) {
				resized = true;
				stateTable.setColumnWidth(e.getX());
				stateTableView.setPreferredSize(new Dimension(e.getX(),
						stateTableView.getHeight()));
				stateTableView.revalidate();
				headerPanel.revalidate();
				fireStateTableResized();
			}

		}

		/**
		 * A full resize pass runs once on release, only if the column actually changed width.
		 */
		public void mouseReleased(MouseEvent e) {
			if (resized) {
				resizeTable();
				revalidate();
				fireStateTableResized();
			}
			resized = false;
			isStateResizing(false);
		}

	}

	/**
	 * Clears the resize cursor and flag whenever the pointer is over the data table.
	 */
	protected class EndResizeStateTableListener
		implements MouseMotionListener {

		public void mouseMoved(MouseEvent e) {
			setCursor(null);
			isStateResizing(false);
		}

		public void mouseDragged(MouseEvent e) {
			setCursor(null);
			isStateResizing(false);
		}

	}

	
	/**
	 * Paints a preview of a state being dragged to a new position: the other rows shift to fill
	 * the gap and the dragged cell is drawn under the pointer.
	 */
	private class NodeTableGlassPane extends JPanel {

		private int y = 0;

		private int row = -1, orgY, orgRow, yOffset, scrollPos;

		private NodeTable table;

		private TableCellRenderer r;

		private GenericTable stateTable;

		private int cellHeight = 0, cellWidth = 0, rowCount = 0, height = 0;

		private Point p;

		public NodeTableGlassPane(NodeTable nt) {
			table = nt;
			stateTable = nt.getStateTable();
			r = stateTable.getDefaultRenderer(Object.class);
			cellHeight = stateTable.getRowHeight();
			setOpaque(true);
		}

		/**
		 * Records the scroll offset, the row grabbed at orgY, and the state table's offsets in
		 * root-pane and glass-pane coordinates.
		 */
		public void init(int position, int orgY) {
			scrollPos = position;
			orgRow = orgY / cellHeight;
			this.orgY = orgY;
			rowCount = stateTable.getRowCount();
			yOffset = SwingUtilities.convertPoint(stateTable, 0, 0,
					getRootPane()).y;
			height = table.getStateTableView().getHeight();
			cellWidth = stateTable.getWidth();
			p = SwingUtilities.convertPoint(stateTable, 0, 0, this);
		}

		public int getOriginalRow() {
			return orgRow;
		}

		/**
		 * Converts the pointer y to a target row, clamped to 0 and to the last row; for example y
		 * 130 with 20 px rows gives row 6, cut to 4 when there are 5 rows.
		 */
		public void update(int y, int scrollPos) {
			this.y = y;
			if (this.y < 0)
				this.y = 0;
			row = this.y / cellHeight;
			if (row >= rowCount)
				row = rowCount - 1;
			this.scrollPos = scrollPos;
			repaint();
		}

		public void paintComponent(Graphics g) {
			int height = Math.min(stateTable.getHeight(), stateTable
					.getParent().getHeight());
			g.setClip(p.x, yOffset, cellWidth, height);
			// Rows between the original and target row are shown shifted one place toward the
			// original and the target row is left blank; for example dragging row 1 to row 3 shows
			// rows 2 and 3 in slots 1 and 2.
			for (int i = 0; i < rowCount; i++) {
				Object o = null;
				if (i > row && i <= orgRow)
					o = stateTable.getValueAt(i - 1, 0);
				else if (i < row && i >= orgRow)
					o = stateTable.getValueAt(i + 1, 0);
				else if (i == row)
					o = "";
				else
					o = stateTable.getValueAt(i, 0);

				Component c = r.getTableCellRendererComponent(stateTable, o,
						false, false, i, 0);
				c.setSize(cellWidth, cellHeight);
				((JComponent) c).setBorder(BorderFactory
						.createLineBorder(c.getBackground().darker()));
				SwingUtilities.paintComponent(g, c, this, p.x, i * cellHeight
						+ yOffset - scrollPos, cellWidth, cellHeight);
			}
			// The dragged cell is drawn with a white background, which is then reset because the
			// renderer component is reused.
			Component c = r.getTableCellRendererComponent(stateTable,
					stateTable.getValueAt(orgRow, 0), false, false,
					orgRow, 0);

			Color cr = c.getBackground();
			c.setBackground(Color.white);
			// Keeps the grab point of the cell under the pointer (orgY 45 with 20 px rows keeps 5
			// px) and clamps the cell inside the table's height.
			int yTarget = Math.max(yOffset, Math.min(y + yOffset
					- (orgY % cellHeight), yOffset + stateTable.getHeight()
					- cellHeight));
			SwingUtilities.paintComponent(g, c, this, p.x, yTarget - scrollPos,
					cellWidth, cellHeight);
			c.setBackground(cr);
		}
	}

	
}
