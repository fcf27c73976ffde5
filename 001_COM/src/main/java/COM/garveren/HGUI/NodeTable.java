/*
 * Shows one network node's table as a Swing panel: a state table on the left, the node's data
 * table beside it, and optional expression, experience and fading tables that line up with the
 * data table's columns. Two hand-built scroll bars replace a scroll pane: the vertical one moves
 * the state and data viewports together by pixels, and the horizontal one sets the first visible
 * column of the data, experience and fading tables. resizeTable is the centre of the layout; it
 * decides from the panel size which scroll bars and fillers are needed, rebuilds the bottom panels
 * and records the minimum size that getMinimumSize and getPreferredSize report. The show methods
 * create tables on first use, switch them in and out and force a relayout, while the one-argument
 * setNode rebinds the existing tables to another node. Listener lists pass on table changes,
 * state-column resizes, row drags and requests for a fake resize, and a glass pane paints the
 * preview while a state row is dragged.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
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

public class NodeTable
  extends JPanel 
{
	
/**
 * Paints the row-drag preview by calling the glass pane's paintComponent directly with the
 * caller's Graphics, outside Swing's own painting of that pane.
 */
public void update2(Graphics g) { 
		
		glassPane.paintComponent(g);
	}
	
	/**
	 * Detaches each created table from its data by giving it an empty DefaultTableModel; tables
	 * that are still null because they were never shown are skipped.
	 */
	protected void destroySwingTable() {
		
		d.log(guiNode.getName ());
		
		if(stateTable != null) stateTable.setModel(new DefaultTableModel());
		if(dataTable != null) dataTable.setModel(new DefaultTableModel());
		if(expressionTable != null) expressionTable.setModel(new DefaultTableModel());
		if(fadingTable != null) fadingTable.setModel(new DefaultTableModel());
		if(experienceTable != null) experienceTable.setModel(new DefaultTableModel());
		if(fadingLabelTable != null) fadingLabelTable.setModel(new DefaultTableModel());
		if(experienceLabelTable != null) experienceLabelTable.setModel(new DefaultTableModel());
		if(stateModel != null) stateModel = new DefaultTableModel();
		
	}
	
  	/**
  	 * Left-hand table built by createStateTable; the vertical scroll bar moves its viewport and
  	 * the data table's viewport to the same y offset, so rows stay side by side.
  	 */
  	private GenericTable stateTable = null;
  	/**
  	 * Main table, a BarNodeTable from createDataTable; the fading and experience tables are built
  	 * on its column model, so all three share column widths and positions.
  	 */
  	private GenericTable dataTable = null;
  	private ExpressionTable expressionTable = null;
  	/**
  	 * Built with the model's node list and placed west of expressionTable; like expressionTable it
  	 * exists only after the first showExpressions(true).
  	 */
  	private ExpressionTable expressionLabelTable = null;
  	/**
  	 * Created on first show and then kept; hiding only leaves it out of the bottom panel, and a
  	 * later show rebinds it with changeNode.
  	 */
  	private FadingTable fadingTable = null;
  	private ExperienceTable experienceTable = null;
  	/**
  	 * Row-label tables for fading and experience, built on the state table's column model so their
  	 * width follows the state column when it is dragged.
  	 */
  	private JTable fadingLabelTable = null;
  	private JTable experienceLabelTable = null;
  	private TableModel stateModel = null;
  	private COM.garveren.HAPI.Node node;
  	/**
  	 * Pixel based: its value is the y offset given to both viewports, and resizeTable sets its
  	 * maximum to the state table's full height.
  	 */
  	private JScrollBar vertical;
  	/**
  	 * Column based: its value is the index of the first visible data column and its visible amount
  	 * the number of columns that fit, for example a range of 0 to 10 with 4 visible.
  	 */
  	private JScrollBar horizontal;
  	/**
  	 * Column scroll bar for the expression table; created in showExpressions together with that
  	 * table, so it is null until then.
  	 */
  	private JScrollBar horizontalExpression;
  	/**
  	 * Holds the vertical scroll bar and a strut for the unused width, which places the bar right
  	 * after the last data column; emptied and refilled by each resizeTable.
  	 */
  	Box verticalBox;
  	/**
  	 * Counted twice in the minimum width computed by resizeTable, and handed to the data table as
  	 * its column width when createDataTable builds it.
  	 */
  	protected int preferredColumnWidth;
  	protected int preferredExpressionWidth;
  	private JViewport dataTableView;
  	private JViewport stateTableView;
  	private JPanel dataPanel;
  	private JPanel dataAndStatePanel;
  	private JPanel headerPanel;
   	/**
   	 * Layered pane with a BorderLayout: the headers, state and data tables fill the centre, and
   	 * resizeTable re-adds bottomPanel as the south part on each pass.
   	 */
   	private JLayeredPane tablePane;
  	private JPanel allExceptExpression;
  	private JPanel expressionPanel;
  	private JPanel expressionDataPanel;
  	private JPanel expressionAndLabelPanel;
  	private JPanel expressionHeaderPanel;
  	private JPanel tempBottomPanel;
  	
  	/**
  	 * South part of tablePane holding the experience and fading rows, the horizontal scroll bar
  	 * and the filler areas that resizeTable recomputes.
  	 */
  	private JPanel bottomPanel;
  	private Box fadingExperiencePanel;
  	private Box fadingExperienceLabelsPanel;
  	/**
  	 * Visibility flags read by resizeTable, getPreferredSize, export and import; change them only
  	 * through the show methods, which also create the tables and redo the layout.
  	 */
  	private boolean showFading;
  	private boolean showExperience;
  	private boolean showExpressions;
	protected GenericTable.TableTabbedListener tabListener;
	protected GenericTable.TableNeedsScrollListener tableScrollListener;
	protected LinkedList<NodeTableFrame.StateTableChangeListener> stateTableChangeListeners;
	protected LinkedList<NodeTableFrame.TableChangeListener> tableChangeListeners;
	protected LinkedList<NodeTableFrame.StateTableResizedListener> stateTableResizedListeners;
	/**
	 * Notified through makeFakeResize after a show method, or an expression column expand or
	 * collapse, changes what the panel contains.
	 */
	protected LinkedList<NodeTableFrame.NeedsFakeResizeListener> fakeResizeListeners;
	protected LinkedList<StateDragListener> stateDragListeners;
	/**
	 * Minimum size computed at the end of each resizeTable and returned by getMinimumSize.
	 */
	private int minimumWidth=0;
	private int minimumHeight=0;
	
	/**
	 * Height of the strut placed under the expression panel, separating it from the tables below.
	 */
	private static final int SEPARATOR_SPACE = 5;
	
	/**
	 * Callback pair for dragging a state row: stateDrag receives the vertical scroll offset and
	 * the mouse position in state-table coordinates, endDrag the row under the release point. The
	 * bodies here are empty.
	 */
	protected class StateDragListener
		implements EventListener
	{
		public void stateDrag(int scrollPos, int y, int x) {}
	
		public void endDrag(int row) {}
	}
	
	/**
	 * Shared by the data, expression, fading and experience tables; it forwards every change to
	 * this panel's own listeners through fireTableChanged.
	 */
	protected NodeTableFrame.TableChangeListener tableChangeListener;
	
	private Node guiNode;
	
	/**
	 * When true, resizeTable makes the filler under short tables taller by the data header's
	 * height.
	 */
	public boolean inAdaptationWizard=false;
	
	/**
	 * Paints the drag preview of the state column; it reads the state table when built, so the
	 * constructor creates it after createStateTable.
	 */
	private NodeTableGlassPane glassPane;

	/**
	 * Cleared by getMinimumSize while it runs resizeTable, so a size query does not end an edit in
	 * progress in the expression table.
	 */
	boolean stopExpEditing = true;
	/**
	 * Table that had keyboard focus at the last canCopy call; copySelection and pasteSelection act
	 * on it, so canCopy has to run before them.
	 */
	GenericTable focusTable = null;
	/**
	 * Set after layoutContainer has scheduled its one extra deferred resizeTable.
	 */
	public boolean firstTimeLoad = false;
	/**
	 * Panel size at the last full layout; writing -1 to oldHeight makes the next layoutContainer
	 * redo the work even when the size has not changed.
	 */
	public int oldHeight = 0;
	public int oldWidth = 0;
	/**
	 * Last size resizeTable worked with, used in place of a dimension that reads
	 * Integer.MAX_VALUE.
	 */
	public int tempHeight = 0;
	public int tempWidth = 0;
	
  public NodeTable(Node guiNode)
    throws ExceptionGarveren
  {
  	this(guiNode, null);
  }
 
  
  /**
   * True while the mouse is within reach of the state table's right edge or dragging it; the
   * row-drag adapter in createStateTable ignores mouse events meanwhile.
   */
  private boolean isStateResizing = false;
  protected void isStateResizing(boolean modus)
  {
  	isStateResizing = modus;
  }
	protected boolean isStateResizing()
	{
		return isStateResizing;
	}
	

  public NodeTable(Node guiNode, COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {
  	    	 
    // The layout is overridden so a real size change runs the custom sizing: row heights from the
    // font, the ordinary BorderLayout, then resizeTable.
    setLayout(new BorderLayout(0,0){
    	
    	
    	public void layoutContainer(Container patched) {
    		
    		// An unchanged size means nothing to recompute; code that changes the content sets
    		// oldHeight to -1 so this test fails once.
    		if (getHeight () == oldHeight && getWidth() == oldWidth) return;
    		oldHeight = NodeTable.this.getHeight ();
    		oldWidth = NodeTable.this.getWidth();
    		try {
    			NodeTable.this.getFont();
    			// Row heights follow the font size stored for the network; any exception here,
    			// such as one from a null guiNode, is dropped and the layout goes ahead with the
    			// old heights.
    			Font cptFont = new ReadFont(guiNode.getHome()).ReadCptFont ();
    			setNewCellHeight (cptFont);
    		} catch (Exception e) {
    			/* ignore */
    		}

    		// BorderLayout first places the children at the new size, which resizeTable then reads
    		// when it chooses scroll bars and fillers.
    		super.layoutContainer(patched) ;
    		
    		resizeTable ();
    		
    		// resize once more after the first layout
    		if (!firstTimeLoad) { SwingUtilities.invokeLater (() -> resizeTable ()); firstTimeLoad = true; }
    		
    		// The parent is revalidated because getMinimumSize and getPreferredSize now report
    		// values that resizeTable has just recomputed.
    		getParent ().revalidate ();
    		getParent ().repaint ();
    	}
    });
    
    // The two-argument setNode only stores the node field, while the one-argument version works on
    // the tables, which are built only below. A given GUI node wins over the node argument.
    if(guiNode != null) {
    	setNode(guiNode.getAPINode(), false);
    }
    else {
    	setNode(node, false);
    }
    
    this.guiNode = guiNode;
    
    preferredColumnWidth = 50;
    // Expression columns start at twice the data column width, 100 pixels.
    preferredExpressionWidth = 2* preferredColumnWidth;
    
    showFading = false;
    showExperience = false;
   
    
    allExceptExpression = new JPanel(new BorderLayout(0,0));
    

    // One instance is shared by every content table, so an edit in any of them reaches this
    // panel's table-change listeners.
    tableChangeListener = new NodeTableFrame.TableChangeListener()
    {
    	public void tableChanged()
    	{
    		fireTableChanged();
    	}
    };

    // Moves the column scroll bar when tabbing leaves the visible columns. With ok set, forward
    // wraps to column 0 and backward jumps to the last full page, so maximum 10 with 4 visible
    // gives 6; without ok the bar moves by one column.
    tabListener = new GenericTable.TableTabbedListener()
    {
    	public void tableTabbed(boolean ok, boolean forward)
    	{
    		if(forward) {
    			if(ok) {
    				horizontal.setValue(0);
    			}
    			else {
    				horizontal.setValue(horizontal.getValue() + 1);
    			}
    		}
    		else {
    			if(ok) {
    				horizontal.setValue(horizontal.getMaximum() - horizontal.getVisibleAmount());
    			}
    			else {
    				horizontal.setValue(horizontal.getValue() - 1);
    			}
    		}
    	}
    };

    // Shifts the start column by editingColumn, capped at the maximum: value 2 and column 3 give
    // 5. The bar's range model also keeps value plus visible amount within the maximum.
    tableScrollListener = new GenericTable.TableNeedsScrollListener()
    {
    	public void tableNeedsScroll(int editingColumn)
    	{
    		horizontal.setValue(Math.min(horizontal.getValue()+ editingColumn, horizontal.getMaximum()));
    	}
    };

    // Both tables have to exist before the viewports, headers and vertical scroll bar below are
    // built and sized from them.
    dataTable = createDataTable();
    
    stateTable = createStateTable();
    
    stateTableView = new JViewport();
    stateTableView.setView(stateTable);
    stateTableView.setPreferredSize(stateTable.getPreferredSize());

    // Keeps the scroll bar in step when the viewport moves by itself, for instance when a table
    // scrolls a cell into view. Setting the bar to the value it already has fires no new
    // adjustment event, so this listener and the bar's listener do not loop.
    stateTableView.addChangeListener(new ChangeListener()
    {
    	public void stateChanged(ChangeEvent e)
    	{
    		vertical.setValue(stateTableView.getViewPosition().y);
    	}
    });
    
    dataTableView = new JViewport();
    dataTableView.setView(dataTable);
    dataTableView.setPreferredSize(dataTable.getPreferredSize());

    dataTableView.addChangeListener(new ChangeListener()
    {
    	public void stateChanged(ChangeEvent e)
    	{
    		vertical.setValue(dataTableView.getViewPosition().y);
    	}
    });
    
    // add data table with view
    dataPanel = new JPanel(new BorderLayout(0,0));
    
      dataPanel.add(dataTableView);
    
    //add vertical scrollbar
    vertical = new JScrollBar(JScrollBar.VERTICAL);
    // Starts with value 0 and an extent equal to the whole height, so nothing scrolls until
    // resizeTable narrows the visible amount.
    vertical.setValues(0, dataTable.getPreferredSize().height,0,
                       dataTable.getPreferredSize().height);
		vertical.setUnitIncrement(dataTable.getRowHeight());
	
    // Moves both viewports to the same y so state labels and data rows stay aligned.
    vertical.addAdjustmentListener(new AdjustmentListener()
    {
    	public void adjustmentValueChanged(AdjustmentEvent e)
    	{
    		dataTableView.setViewPosition(new Point(0,e.getValue()));
    		stateTableView.setViewPosition(new Point(0,e.getValue()));
    	}
    });
    
    //add horizontal scrollbar
    horizontal = new JScrollBar(JScrollBar.HORIZONTAL);
    // Scrolling is by whole columns: the value goes to setViewPosition of the data table and, when
    // shown, of the experience and fading tables, which share its column model.
    horizontal.addAdjustmentListener(new AdjustmentListener()
    {
    	public void adjustmentValueChanged(AdjustmentEvent e)
    	{
    		// Any edit in progress is ended first, since the edited column may scroll out of view.
    		dataTable.invalidate();
    		dataTable.stopEditing();
   
    		try {
    			dataTable.setViewPosition(e.getValue());
    			horizontal.setVisibleAmount(dataTable.getColumnCount());

    			// The experience and fading tables follow the same start column so their cells
    			// stay under the matching data columns.
    			if(showExperience()) {
    				experienceTable.invalidate();
    				experienceTable.stopEditing();
    				experienceTable.setViewPosition(e.getValue());
    			}
   
    			if(showFading()) {
    				fadingTable.invalidate();
    				fadingTable.stopEditing();
    				fadingTable.setViewPosition(e.getValue());
    			}

    		}
    		catch (ExceptionGarveren excp) {
    			new GarverenGUIError(excp);
    		}

    		// validate and repaint act on the whole panel here, because the headers and bottom
    		// rows change with the start column.
    		validate();
    		repaint();
    	}
    });
    
    bottomPanel = new JPanel(new BorderLayout(0,0));
    fadingExperiencePanel = Box.createVerticalBox();
    fadingExperienceLabelsPanel = Box.createVerticalBox();
    
    // Skips layout while resizeTable has emptied the box and not yet refilled it.
    verticalBox = new Box(BoxLayout.X_AXIS) {
    	
       public void doLayout()
       {
          if(verticalBox.getComponentCount()>0)
         super.doLayout();
       }
    };
    
    // The state header sits west of the data header, matching the state viewport west of the data
    // panel below.
    headerPanel = new JPanel(new BorderLayout(0,0));
    headerPanel.add(dataTable.getTableHeader());
    headerPanel.add(stateTable.getTableHeader(), BorderLayout.WEST);
    dataAndStatePanel = new JPanel(new BorderLayout(0,0));
   dataAndStatePanel.add(dataPanel);
    dataAndStatePanel.add(stateTableView, BorderLayout.WEST);
    // allExceptExpression holds the headers on top and the two tables below; resizeTable adds the
    // expression panel north of the whole panel when it is shown.
    allExceptExpression.add(dataAndStatePanel);
    allExceptExpression.add(headerPanel, "North");
    
    // Expression area: expression and label tables in the centre with their headers on top;
    // showExpressions fills and empties these panels.
    expressionPanel = new JPanel(new BorderLayout(0,0));
    expressionDataPanel = new JPanel(new BorderLayout(0,0));
    
    expressionAndLabelPanel = new JPanel(new BorderLayout(0,0));
    expressionAndLabelPanel.add(expressionDataPanel);
    expressionHeaderPanel = new JPanel(new BorderLayout(0,0));
    expressionPanel.add(expressionAndLabelPanel);
    expressionPanel.add(expressionHeaderPanel, "North");
    
    tablePane = new JLayeredPane();
    tablePane.setLayout(new BorderLayout());
    
    tablePane.add(allExceptExpression);
    
    add(tablePane);

    // The lists have to exist before the show calls below, each of which can end with
    // fireNeedsFakeResize.
    stateTableChangeListeners = new LinkedList<NodeTableFrame.StateTableChangeListener>();
    stateTableResizedListeners = new LinkedList<NodeTableFrame.StateTableResizedListener>();
    tableChangeListeners = new LinkedList<NodeTableFrame.TableChangeListener>();
    fakeResizeListeners = new LinkedList<NodeTableFrame.NeedsFakeResizeListener>();
    stateDragListeners = new LinkedList<StateDragListener>();


    // Expressions open at once for the five node kinds that canShowExpressions accepts, but only
    // when the node already has a model.
    if((this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) ||
       (this.node instanceof COM.garveren.HAPI.DiscreteDecisionNode) ||
       (this.node instanceof COM.garveren.HAPI.UtilityNode) ||
       (this.node instanceof COM.garveren.HAPI.FunctionNode) ||
       (this.node instanceof COM.garveren.HAPI.DiscreteFunctionNode)) {

      if(this.node.getModel() != null) {
	showExpressions(true);
      }
    }

    

    // Experience and fading views start in line with the tables the node already has; fading is
    // looked at only for discrete chance nodes.
    if(this.node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
      COM.garveren.HAPI.DiscreteChanceNode n = (COM.garveren.HAPI.DiscreteChanceNode)this.node;

      if(n.hasExperienceTable()) {
				showExperience(true);
      }

      if(n.hasFadingTable()) {
				showFading(true);
      }
    }

    if(this.node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
      COM.garveren.HAPI.ContinuousChanceNode n = (COM.garveren.HAPI.ContinuousChanceNode)this.node;
      if(n.hasExperienceTable()) {
				showExperience(true);
      }
    }

    glassPane = new NodeTableGlassPane(this);
    // createStateDragListener returns null here, and addStateDragListener drops null, so no drag
    // listener is registered unless an override supplies one.
    addStateDragListener(createStateDragListener());
    
    // The panel has no size yet at this point; the deferred second pass runs after the first
    // layout has given it one.
    resizeTable();
    
    // resize once more after the first layout
    SwingUtilities.invokeLater (() -> resizeTable ());

    revalidate();
    repaint();
  }
  
  public void paint(Graphics g) 
  {
	  super.paint(g);
  }

	/**
	 * Label tables are left as they are; expression, fading and experience tables are switched
	 * only once created.
	 */
	protected void setEditable(boolean editable)
  {
  	dataTable.setEditable(editable);
  	stateTable.setEditable(editable);
  
   
  	if(expressionTable != null) {
  		expressionTable.setEditable(editable);
  	}
  	if(fadingTable != null) {
  		fadingTable.setEditable(editable);
  	}
  	if(experienceTable != null) {
  		experienceTable.setEditable(editable);
  	}
  
  }

	protected void enableDataTable(boolean enabled)
  {
  	dataTable.setEnabled(enabled);

  	revalidate();
  }

 /**
  * Builds the data table for the current node with cell selection, and wires column changes, tab
  * wrapping, edit scrolling and the shared change listener into this panel.
  */
 protected GenericTable createDataTable()
    throws ExceptionGarveren
  {
  	BarNodeTable table = new BarNodeTable(node);
  	table.setCellSelectionEnabled(true);
  	table.setColumnWidth(preferredColumnWidth);
  	  	
		final GenericTable dataTableFinal = table;

  	table.addColumnListener(new GenericTable.ColumnListener()
  	{
  		// Expanding or collapsing changes how many columns exist, so the full layout is redone
  		// before columnResized rechecks the widths.
  		public void columnExpanded()
  		{
  			resizeTable();
  			revalidate();
  			repaint();
  			
  			columnResized();
  		}

  		public void columnCollapsed()
  		{
  			resizeTable();
  			revalidate();
  			repaint();
  			
  			columnResized();
  		}

  		public void columnResized()
  		{
  			
  			// Rescales custom widths when the data table's width differs from the panel's by 6
  			// percent or more: 400 of 500 pixels gives 0.8 and is scaled, 490 of 500 gives 0.98
  			// and is left alone.
  			float ratio = ((float)dataTableFinal.getWidth() / NodeTable.this.getWidth()); // ratio of data table width to panel width
  			double margale = 0.06;
  			if (Math.abs (ratio - 1) >= margale) { ((NodeTableColumnModel)dataTableFinal.getColumnModel()).scaleCustomWidth(ratio); }

  			dataTableFinal.invalidate();
  			dataTableFinal.stopEditing();


  			try {
  				// Each column change returns the data, experience and fading tables to column 0,
  				// so the three stay aligned with each other.
  				dataTableFinal.setViewPosition(0);
  				horizontal.setVisibleAmount(dataTableFinal.getColumnCount());

  				if(showExperience()) {
  					experienceTable.invalidate();
  					experienceTable.stopEditing();
  					experienceTable.setViewPosition(0);
  				}

  				if(showFading()) {
  					fadingTable.invalidate();
  					fadingTable.stopEditing();
  					fadingTable.setViewPosition(0);
  				}

  				horizontal.revalidate();
  				horizontal.repaint();
  			}
  			catch (ExceptionGarveren excp) {
  				new GarverenGUIError(excp);
  			}
  			revalidate();
  			repaint();
  		}
  	});
  	
  	table.addTableChangeListener(tableChangeListener);
  	table.addTableTabbedListener(tabListener);
  	table.addTableNeedsScrollListener(tableScrollListener);
   	// Moving or dragging over the data table clears the state-resize cursor and flag, ending a
   	// resize that was armed at the state table's edge.
   	table.addMouseMotionListener(new EndResizeStateTableListener());

  	return table;
  }
 
 /**
  * Builds the state table for the node and its parents, with the panel background colour, the
  * network's table font and single-row selection.
  */
 protected GenericTable createStateTable()
 	throws ExceptionGarveren
 {
 	GenericTable table = new GenericTable(node, getParents(node));
 	table.setBackground(UIManager.getDefaults().getColor("Panel.background"));
 	table.setColumnWidth(75);
 	// Listens to the model present at creation; the one-argument setNode adds another listener
 	// after changeNode.
 	table.getModel().addTableModelListener(new TableModelListener()
 	{
 		public void tableChanged(TableModelEvent e)
 		{
 			fireStateTableChanged(e);
 		}
 	});

 	table.setFont(new ReadFont(node.getHome()).ReadCptFont());
 	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

 	// Only discrete nodes' state tables take keyboard focus, so the state tables of other kinds
 	// cannot become focusTable through canCopy.
 	table.setFocusable(node instanceof COM.garveren.HAPI.DiscreteNode);

 	// One listener serves both motion and button events, so it can arm a resize on mouseMoved and
 	// finish it on mouseReleased.
 	ResizeStateTableListener resizeListener = new ResizeStateTableListener ();
 	table.addMouseMotionListener (resizeListener);
 	table.addMouseListener (resizeListener);

    // Row dragging on the same table; it stands aside while a column resize is in progress so one
    // gesture does not do both.
    MouseInputAdapter mia = new MouseInputAdapter()
    {
    	// Set by the first drag event and cleared on every release.
    	boolean dragging=false;
    	
    	public void mouseDragged(MouseEvent e)
    	{
    		 
    		if (isStateResizing()) return; // resizing - this will be handled by another listener to resize state table
    		dragging=true;
    		fireStateDrag(e);
    	}

    	public void mouseReleased(MouseEvent e)
    	{
    		
    		if (isStateResizing()) return; // resizing - this will be handled by another listener to resize state table

    		// only end a drag that actually started
    		if (dragging) fireStateDragEnded(e);
    		dragging=false;
    	}
    };

    table.addMouseListener(mia);
    table.addMouseMotionListener(mia);

    return table;
  }


  
  /**
   * Hook for the row-drag listener; the null returned here is ignored by addStateDragListener.
   */
  protected StateDragListener createStateDragListener()
  {
  	return null;
  }


  /**
   * Computing the minimum size runs a full resizeTable, which rebuilds the bottom panels and
   * stores minimumWidth and minimumHeight; the returned size is that pass's result.
   */
  public Dimension getMinimumSize()
  {
	  // expression editing is not stopped while computing the minimum size
	  stopExpEditing = false;
      resizeTable();
      stopExpEditing = true;
      return new Dimension(minimumWidth, minimumHeight);
  }
  
  
  /**
   * Writes each visible expression back onto itself in row 1, so the model reports a change for
   * those cells and they redraw. With start column 3 and 4 visible columns, cells 3 to 6 are
   * rewritten.
   */
  public void forceVisibleExpressionsRepaint()
  	{
  		if(!showExpressions) return;

  		for(int i = expressionTable.getViewPosition(); i < expressionTable.getViewPosition()+
  			    expressionTable.getColumnCount(); i++){

  			expressionTable.getModel().setValueAt(expressionTable.getModel().getValueAt(1, i), 1, i);
  		}

  	}


  /**
   * Null listeners are ignored here and in addStateDragListener; the other add methods accept
   * whatever they get.
   */
  public void addStateTableChangeListener(NodeTableFrame.StateTableChangeListener listener)
  {
  	if(listener != null) {
  		stateTableChangeListeners.add(listener);
  	}
  }

  public void removeStateTableChangeListener(NodeTableFrame.StateTableChangeListener listener)
  {
  	stateTableChangeListeners.remove(listener);
  }

  /**
   * The event itself is not passed on; listeners learn only that the state table's model changed.
   */
  protected void fireStateTableChanged(TableModelEvent event)
  {
  	Iterator it = stateTableChangeListeners.iterator();

  	while(it.hasNext()) {
  		((NodeTableFrame.StateTableChangeListener)it.next()).stateTableChanged();
  	}
  }

  public void addStateTableResizedListener(NodeTableFrame.StateTableResizedListener listener)
  {
  	stateTableResizedListeners.add(listener);
  }

  public void removeStateTableResizedListener(NodeTableFrame.StateTableResizedListener listener)
  {
  	stateTableResizedListeners.remove(listener);
  }

  protected void fireStateTableResized()
  {
  	Iterator it = stateTableResizedListeners.iterator();

  	while(it.hasNext()) {
  		((NodeTableFrame.StateTableResizedListener)it.next()).stateTableResized();
  	}
  }


  public void addStateDragListener(StateDragListener listener)
  {
  	if(listener != null)
  		stateDragListeners.add(listener);
  }

  public void removeStateDragListener(StateDragListener listener)
  {
  	stateDragListeners.remove(listener);
  }

  /**
   * Passes the current vertical scroll value with the mouse position, so a listener can place the
   * dragged row while the table is scrolled.
   */
  protected void fireStateDrag(MouseEvent event)
  {
  	Iterator it = stateDragListeners.iterator();

  	while(it.hasNext()) {
  		((StateDragListener)it.next()).stateDrag(vertical.getValue(), event.getY(),
  																						 event.getX());
  	}
  }

  /**
   * JTable.rowAtPoint gives -1 for a point outside every row, and that value reaches each listener
   * and the selection call unchanged.
   */
  protected void fireStateDragEnded(MouseEvent event)
  {
  	Iterator it = stateDragListeners.iterator();
  	Point p = new Point(event.getX(),event.getY());
  	int rowAtPoint  = stateTable.rowAtPoint(p);
  	while(it.hasNext()) {
  		((StateDragListener)it.next()). endDrag( rowAtPoint);
  	}
  	// After the listeners are told, the row under the release point becomes the state table's only
  	// selection.
  	stateTable.getSelectionModel().setSelectionInterval(rowAtPoint,rowAtPoint);
  }

  public void addTableChangeListener(NodeTableFrame.TableChangeListener listener)
  {
  	tableChangeListeners.add(listener);
  }

  public void removeTableChangeListener(NodeTableFrame.TableChangeListener listener)
  {
  	tableChangeListeners.remove(listener);
  }

  /**
   * Reached through the shared tableChangeListener, and directly after generateTable,
   * transferToCPT, createExperience and deleteExperience.
   */
  protected void fireTableChanged()
  {
  	Iterator it = tableChangeListeners.iterator();

  	while(it.hasNext()) {
  		((NodeTableFrame.TableChangeListener)it.next()).tableChanged();
  	}
  }

  public void addNeedsFakeResizeListener(NodeTableFrame.NeedsFakeResizeListener listener)
  {
  	fakeResizeListeners.add(listener);
  }

  public void removeNeedsFakeResizeListener(NodeTableFrame.NeedsFakeResizeListener listener)
  {
  	fakeResizeListeners.remove(listener);
  }

  protected void fireNeedsFakeResize()
  {
  	Iterator it = fakeResizeListeners.iterator();

  	while(it.hasNext()) {
  		((NodeTableFrame.NeedsFakeResizeListener)it.next()).makeFakeResize();
  	}
  }

  
  
  /**
   * Width comes from super but is raised to the minimum; height is rebuilt from the parts actually
   * shown and then raised to the minimum.
   */
  public Dimension getPreferredSize()
  {
  	Dimension dimension=super.getPreferredSize();
  	// getMinimumSize runs resizeTable, so the visible column counts read below match the current
  	// width.
  	Dimension minSize=getMinimumSize();
  	if(dimension.width<minSize.width) dimension.width=minSize.width;

  	// Example: 200 pixels of data rows and a 20-pixel header, plus a shown 40-pixel experience
  	// table, give 260 before any scroll bar.
  	dimension.height = dataTable.getPreferredSize().height +
  			dataTable.getTableHeader().getPreferredSize().height;

  	
  	if(showFading) {
  		dimension.height = dimension.height +
  			fadingTable.getPreferredSize().height;
  	}
  	
  	if(showExperience) {
  		dimension.height = dimension.height +
  			experienceTable.getPreferredSize().height;	
  	}
  	
  	if(showExpressions) {
  		dimension.height += expressionTable.getPreferredSize().height;
  		dimension.height += expressionTable.getTableHeader().getPreferredSize().height;

  		// not all columns are visible, there will be a horizontal scroll bar
  		if(expressionTable.getColumnCount() <
  			 expressionTable.getTrueColumnCount()) {
  			dimension.height += horizontalExpression.getPreferredSize().height; 
  		}
  	}

	// Same test for the data table's horizontal scroll bar.
	if(dataTable.getColumnCount() < dataTable.getTrueColumnCount()) {
		dimension.height += horizontal.getPreferredSize().height;
	}
    
	if(dimension.height<minSize.height) dimension.height=minSize.height;

  	return dimension;
  }


  /**
   * Acts only on a change. Only a DiscreteChanceNode can show fading; hiding works for every
   * kind. The table is created once, sharing the data table's column model, then rebound by
   * changeNode on later shows.
   */
  protected void showFading(boolean flag)
  	throws ExceptionGarveren
  {
  	if(flag != showFading) {
  		// Hiding is allowed for any node; showing is refused for other kinds, leaving the flag
  		// unchanged.
  		if(flag && !(node instanceof COM.garveren.HAPI.DiscreteChanceNode)) return;

  		showFading = flag;

  		if(flag && fadingTable == null) {
  			if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  				FadingTableModel fadingModel;
  				FadingTableModel fadingLabelModel;

  				fadingModel = new FadingTableModel((COM.garveren.HAPI.DiscreteChanceNode)node);
  				// Built on the data table's column model so fading cells share widths and scroll
  				// position with the data columns.
  				fadingTable = new FadingTable(node, fadingModel,dataTable.getColumnModel() );

  				fadingTable.setCellSelectionEnabled(true);
  				fadingTable.addTableTabbedListener(tabListener);
  				fadingTable.addTableNeedsScrollListener(tableScrollListener);
  				fadingTable.addTableChangeListener(tableChangeListener);

  				// A second model over the same node built with false, shown in a plain JTable on
  				// the state table's column model as the label beside the fading row.
  				fadingLabelModel = new FadingTableModel((COM.garveren.HAPI.DiscreteChanceNode)node,false);
  				fadingLabelTable = new JTable(fadingLabelModel,stateTable.getColumnModel());
  				fadingLabelTable.setFocusable(false);

  				fadingLabelTable.setBackground(UIManager.getDefaults().getColor("Panel.background"));
  			}
  		}
  		else 
  			{
  			// An already built table is rebound to the current node on each show, since the node
  			// may have changed while it was hidden.
  			if (flag)
  				fadingTable.changeNode(node);
  			}

  		// resizeTable adds the table to the bottom panel or leaves it out according to the new
  		// flag.
  		resizeTable();
  		revalidate();
  		fireNeedsFakeResize();
  	}
  }

  protected boolean showFading()
  {
  	return showFading;
  }

  /**
   * Same pattern as showFading, for discrete and continuous chance nodes; the table is built when
   * it is still null, whatever the flag, and rebound with changeNode on later shows.
   */
  protected void showExperience(boolean flag)
  	throws ExceptionGarveren
  {
  	if(flag == showExperience) {
  		return;
  	}

  	showExperience = flag;

  	if(experienceTable == null) {
  		if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  				
  			ExperienceTableModel experienceModel;
  			ExperienceTableModel experienceLabelModel;

  			experienceModel =
  				new ExperienceTableModel((COM.garveren.HAPI.DiscreteChanceNode)node);
  			experienceTable =
  				new ExperienceTable(node , experienceModel,dataTable.getColumnModel() );
  			experienceTable.addTableTabbedListener(tabListener);
  			experienceTable.addTableNeedsScrollListener(tableScrollListener);
  			experienceTable.addTableChangeListener(tableChangeListener);
  			experienceTable.setCellSelectionEnabled(true);

  			experienceLabelModel = new ExperienceTableModel((COM.garveren.HAPI.DiscreteChanceNode)node,false);
  			experienceLabelTable = new JTable(experienceLabelModel,stateTable.getColumnModel());
  			experienceLabelTable.setFocusable(false);
  			experienceLabelTable.setBackground(UIManager.getDefaults().getColor("Panel.background"));

  		}
  		else
  		if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  				
  			ExperienceTableModel experienceModel;
  			ExperienceTableModel experienceLabelModel;

  			experienceModel =
  				new ExperienceTableModel((COM.garveren.HAPI.ContinuousChanceNode)node);
  			experienceTable =
  				new ExperienceTable(node , experienceModel,dataTable.getColumnModel() );
  			experienceTable.addTableTabbedListener(tabListener);
  			experienceTable.addTableNeedsScrollListener(tableScrollListener);
  			experienceTable.addTableChangeListener(tableChangeListener);
  			experienceTable.setCellSelectionEnabled(true);

  			experienceLabelModel = new ExperienceTableModel((COM.garveren.HAPI.ContinuousChanceNode)node,false);
  			experienceLabelTable = new JTable(experienceLabelModel,stateTable.getColumnModel());
  			experienceLabelTable.setFocusable(false);
  			experienceLabelTable.setBackground(UIManager.getDefaults().getColor("Panel.background"));
  		}
  	}
  	else if(flag) {
  		// Rebinding happens only on show; a hidden table keeps its old node until then.
  		experienceTable.changeNode(node);
  	}
  	resizeTable();
  	revalidate();
  	fireNeedsFakeResize();
  }

  protected boolean showExperience()
  {
  	return showExperience;
  }

  /**
   * Brings the experience and fading views in line with the tables the node actually has, calling
   * a show method only where flag and node disagree; errors go to GarverenGUIError.
   */
  protected void updateExperienceAndFading()
  {
  	try {
  		if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  			COM.garveren.HAPI.DiscreteChanceNode dnode = (COM.garveren.HAPI.DiscreteChanceNode)node;

  			if(dnode.hasFadingTable()) {
  				if(!showFading) {
  					showFading(true);
  				}
  			}
  			else {
  				if(showFading) {
  					showFading(false);
  				}
  			}

  			if(dnode.hasExperienceTable()) {
  				if(!showExperience) {
  					showExperience(true);
  				}
  			}
  			else {
  				if(showExperience) {
  					showExperience(false);
  				}
  			}
  		}
  		else if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  			if( ((COM.garveren.HAPI.ContinuousChanceNode)node).hasExperienceTable()) {
  				if(!showExperience) {
  					showExperience(true);
  				}
  			}
  			else {
  				if(showExperience) {
  					showExperience(false);
  				}
  			}
  		}
  	}
  	catch (ExceptionGarveren excp) {
  		new GarverenGUIError(excp);
  	}
  }

  /**
   * Ends editing in the data and state tables and in each extra table that has been created,
   * before a change to what they show.
   */
  protected void stopEditing()
  {
  	dataTable.stopEditing();

  	if(expressionTable != null) {
  		expressionTable.stopEditing();
  	}

  	stateTable.stopEditing();

  	if(experienceTable != null) {
  		experienceTable.stopEditing();
  	}

  	if(fadingTable != null) {
  		fadingTable.stopEditing();
  	}
  }

  /**
   * Switches the expression area on or off. The first show builds the expression and label tables,
   * their headers and the column scroll bar; every call then hands content between the data table
   * and the expressions and forces a full relayout.
   */
  protected void showExpressions(boolean flag)
  	throws ExceptionGarveren
  {
  	if(flag == showExpressions) return;

  	showExpressions = flag;

  	// Edits are ended before the data table's model switches mode below.
  	dataTable.stopEditing();

  	if(expressionTable != null) {
  		expressionTable.stopEditing();
  	}


  	// Built only once; later shows reuse the same tables unless modelDeleted has cleared them.
  	if(flag && expressionTable == null) {
  		expressionAndLabelPanel.removeAll();


  		expressionTable = createExpressionTable(node);

  		// Each expression change invalidates the data table's model before the shared listener is
  		// told.
  		expressionTable.addTableChangeListener(new NodeTableFrame.TableChangeListener()
  		{
  			public void tableChanged()
  			{
  				dataTable.invalidateModel();
  			}
  		});
  		
  		expressionTable.addTableChangeListener(tableChangeListener);
  		
  		
  		// The label table is built from the node and its model's node list and cannot take focus.
  		expressionLabelTable =
  				  new ExpressionTable(node, node.getModel().getNodes());
       
  		expressionLabelTable.setBackground(expressionPanel.getBackground());
  		expressionLabelTable.setFocusable(false);
  		
  		expressionDataPanel.add(expressionTable);
  		
  		expressionAndLabelPanel.add(expressionDataPanel);
  		
  		expressionAndLabelPanel.add(expressionLabelTable, "West");

  		expressionHeaderPanel.add(expressionTable.getTableHeader());
  		expressionHeaderPanel.add(expressionLabelTable.getTableHeader(),
  															"West");

  		// Scrolls the expression table by columns; resizeExpressionTable sets its range and adds
  		// it only when not all expression columns fit.
  		horizontalExpression = new JScrollBar(JScrollBar.HORIZONTAL);
  		horizontalExpression.addAdjustmentListener(new AdjustmentListener()
  		{
  			public void adjustmentValueChanged(AdjustmentEvent e)
  			{
  				expressionTable.invalidate();
  				expressionTable.stopEditing();

  				try {
  					expressionTable.setViewPosition(e.getValue());
  					horizontalExpression.setVisibleAmount(expressionTable.
  																								getColumnCount());
  				}
  				catch (Exception excp) {
  					
  					new GarverenGUIError(excp);
  				}

  				validate();
  				repaint();
  			}
  		});
  	}

  	// The expression panel is emptied on every call and refilled only when showing; resizeTable
  	// adds or removes the panel itself.
  	expressionPanel.removeAll();

  	if(flag) {
  		expressionPanel.add(expressionAndLabelPanel);
  		expressionPanel.add(expressionHeaderPanel, "North");
      expressionPanel.add(Box.createVerticalStrut(SEPARATOR_SPACE),BorderLayout.SOUTH);

  		// On show the data table's store runs and its model is invalidated before the expressions
  		// are restored; on hide the data table's restore runs and the expression table's store.
  		dataTable.store();
  		dataTable.invalidateModel();

  		try {
  			expressionTable.restoreExpressions();
  		}
  		catch (Exception excp) {
  			// If restoring fails, the expression and label tables are rebound to the node, the
  			// label table with an empty node list, and the header panel is rebuilt.
  			expressionTable.changeNode(node);
  			expressionHeaderPanel.removeAll();
  			expressionHeaderPanel.add(expressionTable.getTableHeader());
  			expressionLabelTable.changeNode(node,new NodeList());
  			expressionHeaderPanel.add(expressionLabelTable.getTableHeader(),"West");
  		}
  	}
  	else {
  		dataTable.restore();

  		if(expressionTable != null)
  			expressionTable.store();
  	}
  	((NodeTableModel)dataTable.getModel()).setExpressionMode(flag);

  	// While expressions are shown the data table is disabled and its model is in expression mode.
  	dataTable.setEnabled(!flag);

  	// Forces layoutContainer to do its full pass at the next layout even if the size is the same.
  	oldHeight = -1;
  	resizeTable();
  	revalidate();
  	fireNeedsFakeResize();
  }
  
  
  public boolean isSquare() {
  	return dataTable.isSquare();
  }
  
  public JTable getTable () {
	  return dataTable;
  }

  protected boolean showExpressions()
  {
  	return showExpressions;
  }

  /**
   * Same five node kinds that the constructor checks before opening the expression area.
   */
  protected boolean canShowExpressions()
  {
  	return node instanceof COM.garveren.HAPI.DiscreteChanceNode ||
  				 node instanceof COM.garveren.HAPI.UtilityNode ||
  			 	 node instanceof COM.garveren.HAPI.DiscreteDecisionNode||
  			 	 node instanceof COM.garveren.HAPI.FunctionNode ||
  	  			 node instanceof COM.garveren.HAPI.DiscreteFunctionNode;
  }

  protected void modelDeleted()
  	throws ExceptionGarveren
  {
  	modelDeleted(true);
  }

  /**
   * Drops both expression tables and empties their panels; with removePanels the area is also
   * hidden, which restores the data table and, as expressionTable is now null, skips the
   * expression store.
   */
  protected void modelDeleted(boolean removePanels)
  	throws ExceptionGarveren
  {

  	expressionTable = null;
  	expressionLabelTable = null;
  	expressionHeaderPanel.removeAll();
  	expressionPanel.removeAll();
  	expressionDataPanel.removeAll();
  	expressionAndLabelPanel.removeAll();

  	if(removePanels) {
  		showExpressions(false);
  	}
  }

  /**
   * Builds the expression table with cell selection, relayout on column changes and tab wrapping
   * on horizontalExpression; that bar is read only when an event arrives, so it can be created
   * afterwards.
   */
  private ExpressionTable createExpressionTable(COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {
  	ExpressionTable expressionTable =
  		new ExpressionTable(node);

  	expressionTable.setCellSelectionEnabled(true);
  	// Expanding or collapsing expression columns changes the panel's needed size, so listeners
  	// also get a fake resize; a plain width change only relays out.
  	expressionTable.addColumnListener(new GenericTable.ColumnListener()
  	{
  		public void columnExpanded()
  		{
  			resizeTable();
  			revalidate();
  			repaint();
  			fireNeedsFakeResize();
  		}

  		public void columnCollapsed()
  		{
  			resizeTable();
  			revalidate();
  			repaint();
  			fireNeedsFakeResize();
  		}

  		public void columnResized()
  		{
  			resizeTable();
  			revalidate();
  			repaint();
  		}
  	});

  	// Same wrapping rules as tabListener, applied to the expression scroll bar.
  	expressionTable.addTableTabbedListener(new GenericTable.TableTabbedListener()
  	{
  		public void tableTabbed(boolean ok, boolean forward)
  		{
  			if(forward) {
  				if(ok) {
  					horizontalExpression.setValue(0);
  				}
  				else {
  					horizontalExpression.setValue(horizontalExpression.
                                          getValue() + 1);
  				}
  			}
  			else {
  				if(ok) {
  					horizontalExpression.
            setValue(horizontalExpression.getMaximum()-
                     horizontalExpression.getVisibleAmount());
  				}
  				else {
  					horizontalExpression.
            setValue(horizontalExpression.getValue() - 1);
  				}
  			}
  		}
  	});

  	return expressionTable;
  }

  /**
   * Works only in expression mode: generate is called on the data table's model and table-change
   * listeners are notified.
   */
  protected void generateTable()
  	throws ExceptionGarveren
  {
  	if(!showExpressions) return;

  	((NodeTableModel)dataTable.getModel()).generate();
  	fireTableChanged();
  }

  /**
   * As generateTable, but the data table's store also runs before the listeners are notified.
   */
  protected void transferToCPT()
  	throws ExceptionGarveren
  {
  	if(!showExpressions) return;

  	NodeTableModel model = (NodeTableModel)dataTable.getModel();
  	model.generate();
  	dataTable.store();
  	fireTableChanged();
  }

  /**
   * Adds node to the expression model and rebuilds the model while keeping the existing expression
   * text and the samples-per-interval setting.
   */
  protected void addModelNode(COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {

  	// Saved because the model is replaced below; it is written back onto the node's new model.
  	long nsamples = this.node.getModel().getNumberOfSamplesPerInterval();
  	// Row 1 of the expression model holds the expression strings; one is saved per existing
  	// column, so 3 columns give 3 strings.
  	String [] previousExp = new String[expressionTable.getTrueColumnCount()];
  	for(int i = 0; i < previousExp.length; i++) {
  		previousExp[i] = (String)expressionTable.getModel().getValueAt(1, i);
  	}

  	NodeList nodes = this.node.getModel().getNodes();
  	nodes.add(node);
  	// A new Model is built over the node with the extended node list.
  	new Model(this.node, nodes);
  	this.node.getModel().setNumberOfSamplesPerInterval(nsamples);

  	// Saved strings go back to the same column indexes 0 to n-1 of the rebuilt table.
  	for(int i = 0; i < previousExp.length; i++) {
  		expressionTable.getModel().setValueAt(previousExp[i], 1, i);
  	}

  	// setNode on the expression table and changeNode on the label table pick up the rebuilt model;
  	// -1 in oldHeight then forces a full layout.
  	expressionTable.setNode(this.node);
  	expressionLabelTable.changeNode(this.node, this.node.getModel().getNodes());

  	oldHeight = -1;
  	resizeTable();
  	fireNeedsFakeResize();
  }

  /**
   * Mirror of addModelNode that removes node from the model's list.
   */
  protected void removeModelNode(COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {

  	long nsamples = this.node.getModel().getNumberOfSamplesPerInterval();
  	String [] previousExp = new String[expressionTable.getTrueColumnCount()];
  	for(int i = 0; i < previousExp.length; i++) {
  		previousExp[i] = (String)expressionTable.getModel().getValueAt(1, i);
  	}

  	NodeList nodes = this.node.getModel().getNodes();
  	nodes.remove(node);
  	Model model = new Model(this.node, nodes);
  	this.node.getModel().setNumberOfSamplesPerInterval(nsamples);

  	// The number of strings written back is the rebuilt model's getSize(), not the number saved.
  	for(int i = 0; i < model.getSize(); i++) {

  		expressionTable.getModel().setValueAt(previousExp[i], 1, i);
  	}

  	expressionTable.setNode(this.node);
  	expressionLabelTable.changeNode(this.node, this.node.getModel().getNodes());

  	oldHeight = -1;
  	resizeTable();
  	fireNeedsFakeResize();
  }

  protected int getPreferredColumnWidth()
  {
  	return preferredColumnWidth;
  }

  /**
   * Only the stored width and the layout change; in this class the data table's column width is
   * set from this value only when the table is created.
   */
  protected void setPreferredColumnWidth(int preferredColumnWidth)
  {
  	this.preferredColumnWidth = preferredColumnWidth;
  	resizeTable();
  	revalidate();
  } 

  protected void convertNode(int newType, Node node)
  	throws ExceptionGarveren
  {
  	NodePropertiesPane.setType(this.node.getHome(), node, newType);
  }

  /**
   * Stores the node only; the flag is not read. The constructor uses this before any table exists.
   */
  protected void setNode(COM.garveren.HAPI.Node node, boolean guiNode)
  {
  	this.node = node;

  }

  protected COM.garveren.HAPI.Node getNode()
  {
  	return node;
  }

  /**
   * Rebinds the existing tables to another node: data and state tables, experience and fading
   * models, and the expression tables when shown, then resets scrolling and forces a full
   * relayout.
   */
  protected void setNode(COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {
  	this.node = node;

  	dataTable.changeNode(node);
  	
  	stateTable.changeNode(node, getParents(node));
   
  	// Added after changeNode so the state table's current model reports to this panel's
  	// state-change listeners.
  	stateTable.getModel().addTableModelListener(new TableModelListener()
   {
   	public void tableChanged(TableModelEvent e)
   	{
   		fireStateTableChanged(e);
   	}
   }); 
   

  	// Both scroll bars return to 0 for the new node: top row and first column.
  	if(vertical != null) vertical.setValue(0);
  	if(horizontal != null) horizontal.setValue(0);
 
  	// fade and expe say whether the new node has those tables; continuous chance nodes can have
  	// experience, while fading is checked only for discrete ones.
  	boolean fade = (node instanceof COM.garveren.HAPI.DiscreteChanceNode &&
                    ((COM.garveren.HAPI.DiscreteChanceNode)node).hasFadingTable());
    
  	boolean expe = (node instanceof COM.garveren.HAPI.DiscreteChanceNode &&
                    ((COM.garveren.HAPI.DiscreteChanceNode)node).hasExperienceTable()) ||
                   (node instanceof COM.garveren.HAPI.ContinuousChanceNode &&
                    ((COM.garveren.HAPI.ContinuousChanceNode)node).hasExperienceTable());
  	 	  	
  	// Only an already built table is rebound; if none exists yet, the view is hidden even when the
  	// new node has the table, and a later updateExperienceAndFading would show it.
  	if(experienceTable != null && expe) {
  		ExperienceTableModel model = (ExperienceTableModel)experienceTable.
  			getModel();
  		model.setNode(node);	
  	}
  	else {
  				 showExperience(false);
  	}
  	
  	
  	if(fadingTable != null && fade) {
  		FadingTableModel model = (FadingTableModel)fadingTable.getModel();
  		model.setNode(node);
  	}
  	else {
  		showFading(false);
  	}
  	
  	
  	// Shown expressions are rebound only when the new node has a model; otherwise expressionTable
  	// is set to null.
  	if(expressionTable != null &&
  		 showExpressions()) {

  		if(node.getModel() != null) {
  			expressionTable.changeNode(node);
  			expressionLabelTable.changeNode(node, node.getModel().getNodes());
  		}
  		else {
  			expressionTable = null;
  		}

  		// The data table's store and model invalidation follow the rebinding, as in
  		// showExpressions.
  		dataTable.store();
  		dataTable.invalidateModel();
  	}
  	
  	
   
  	headerPanel.revalidate();
  	
  	oldHeight = -1;
  	
  	// Headers are redrawn because column widths and labels can change with the node.
  	getStateTable ().getTableHeader ().resizeAndRepaint ();
  	getCPT ().getTableHeader ().resizeAndRepaint ();
  	if (getExpressionTable () != null) {
  		getExpressionTable ().getTableHeader ().resizeAndRepaint ();
  		expressionLabelTable.getTableHeader ().resizeAndRepaint ();
  	}
  	
  }

  /**
   * Returns the other nodes of the node's table: for a table over A, B and X, node X gets A and B.
   * Discrete, utility and continuous chance nodes go through their table, function nodes get an
   * empty list and other kinds get null.
   */
  protected static NodeList getParents(COM.garveren.HAPI.Node node)
  	throws ExceptionGarveren
  {
  	NodeList parents = null;

  	if(node instanceof COM.garveren.HAPI.DiscreteNode) {
  		parents = node.getTable().getNodes();
  	}
  	if(node instanceof COM.garveren.HAPI.UtilityNode || node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  		parents = node.getTable().getNodes();
  	}

  	if(parents != null) {
  		parents.remove(node);
  	}
  	// Checked last, so a function node gets an empty list whatever the earlier checks found.
  	if(node instanceof COM.garveren.HAPI.FunctionNode) {
      parents = new NodeList();
    }
  	return parents;
  	
  }

  protected void setDisplayMode(int mode)
    throws ExceptionGarveren
  {
    dataTable.stopEditing();

	// Display modes exist only on BarNodeTable; for other data tables the call just ends editing
	// and redraws.
	if (dataTable instanceof BarNodeTable) { ((BarNodeTable)dataTable).setDisplayMode(mode); }
	
    dataTable.revalidate();
    dataTable.repaint();
  }

  /**
   * Writes the interval precision to the home and to each chance or utility node in the panel's
   * node list, then has each such node update its table.
   */
  public void setIntervalPrecisionForAll (int maxDecimals) throws ExceptionGarveren {
	  
		
		Iterator iterator=guiNode.panel.nodeList.iterator ();
		while (iterator.hasNext ()) {
			
			Node curNode = (Node)iterator.next ();
			// The same home attribute is written on each pass of the loop.
			guiNode.panel.getHome ().setAttribute ("HR_Node_IntervalPrecision",""+maxDecimals);
			// The unqualified node classes here and in the other ForAll methods are this package's
			// node types, the same Node type as guiNode, not the HAPI classes named in full
			// elsewhere.
			if (curNode instanceof DiscreteChanceNode || curNode instanceof ContinuousChanceNode || curNode instanceof UtilityNode)
				{
				curNode.getAPINode().setAttribute ("HR_IntervalPrecision", "" + maxDecimals);
				curNode.updateTable();
				}
		}
}
  
  
  /**
   * Applies the precision to the data table only; the experience and fading tables are just
   * revalidated and repainted.
   */
  public void setIntervalPrecision (int maxDecimals) throws ExceptionGarveren {
	  
	  dataTable.setIntervalPrecision(maxDecimals);  
	  dataTable.revalidate();
	  dataTable.repaint();
	  
	  if (experienceTable != null) {
		  experienceTable.revalidate();
		  experienceTable.repaint();
	  }
	  
	  if (fadingTable != null) {
		  fadingTable.revalidate();
		  fadingTable.repaint();
	  }  
  }
  
  public int getIntervalPrecision() {
  	return dataTable.getIntervalPrecision();
  }
 

  /**
   * Resets the data table's custom column widths to the preferred width, records the precision on
   * the home, and sets HR_TablePrecision to null on each chance or utility node before updating
   * its table.
   */
  public void setPrecisionForAll (int maxDecimals) throws ExceptionGarveren {
    
    ((NodeTableColumnModel)dataTable.getColumnModel()).setCustomWidth(NodeTableColumn.PREFERRED_WIDTH);
    ((NodeTableColumnModel)dataTable.getColumnModel()).customWidthSet=false;
	
	Iterator iterator=guiNode.panel.nodeList.iterator ();
	while (iterator.hasNext ()) {
		
		Node curNode = (Node)iterator.next ();
		guiNode.panel.getHome ().setAttribute ("HR_Node_TablePrecision",""+maxDecimals);
		if (curNode instanceof DiscreteChanceNode || curNode instanceof ContinuousChanceNode || curNode instanceof UtilityNode)
			{
			curNode.getAPINode().setAttribute("HR_TablePrecision",null);
			curNode.updateTable();
			}
	}
}



  /**
   * Resets custom column widths, sets the data table's precision, then asks each chance or utility
   * node in the panel to update its table.
   */
  public void setPrecision(int maxDecimals)
    throws ExceptionGarveren
  {
	  
	  ((NodeTableColumnModel)dataTable.getColumnModel()).setCustomWidth(NodeTableColumn.PREFERRED_WIDTH);
	  ((NodeTableColumnModel)dataTable.getColumnModel()).customWidthSet=false;
	  
	  dataTable.setPrecision(maxDecimals);

    if(experienceTable != null) {
	  experienceTable.revalidate();
	  experienceTable.repaint();
    }
    if(fadingTable != null) {
	  fadingTable.revalidate();
	  fadingTable.repaint();
    }
	
		Iterator iterator=guiNode.panel.nodeList.iterator ();
		while (iterator.hasNext ()) {
			
			Node curNode = (Node)iterator.next ();
			if (curNode instanceof DiscreteChanceNode || curNode instanceof ContinuousChanceNode || curNode instanceof UtilityNode)
				curNode.updateTable();
		}

  }

  public int getPrecision()
  {
    return dataTable.getPrecision();
  }
  
  public void setForceDecimals (boolean flag)
  throws ExceptionGarveren
	{
	   dataTable.setForceDecimals(flag);
	   dataTable.revalidate();
	   dataTable.repaint();

	    if(experienceTable != null) {
	  	  experienceTable.revalidate();
	  	  experienceTable.repaint();
	    }
	    if(fadingTable != null) {
	  	  fadingTable.revalidate();
	  	  fadingTable.repaint();
	    }	   
	}
  
  /**
   * Records the force-decimal flag on the home and sets each chance or utility node's
   * HR_ForceDecimalView to null before updating its table.
   */
  public void setForceDecimalsForAll (boolean flag) throws ExceptionGarveren {
	  
		Iterator iterator=guiNode.panel.nodeList.iterator ();
		while (iterator.hasNext ()) {
			
			Node curNode = (Node)iterator.next ();
			guiNode.panel.getHome ().setAttribute ("HR_Node_ForceDecimalView",""+flag);
			if (curNode instanceof DiscreteChanceNode || curNode instanceof ContinuousChanceNode || curNode instanceof UtilityNode){	
				curNode.getAPINode().setAttribute("HR_ForceDecimalView", null);
				curNode.updateTable();
				}
		}
}
  

  public boolean getForceDecimals()
  {
    return dataTable.getForceDecimals();
  }
  
  public Node getGUINode()
  {
    return guiNode;
  }
  
  /**
   * These three act only when the data table is a BarNodeTable; otherwise the setter does nothing
   * and the getters return -1 and false.
   */
  protected void autoNormalize(boolean flag)
  throws ExceptionGarveren
{
	if(dataTable instanceof BarNodeTable) { ((BarNodeTable)dataTable).autoNormalize(flag); }
}

  protected int getDisplayMode()
  {
  	if(dataTable instanceof BarNodeTable) { return ((BarNodeTable)dataTable).getDisplayMode(); }
  	
  	return -1;
  }
  

  protected boolean autoNormalize()
  {
  	if(dataTable instanceof BarNodeTable) { return ((BarNodeTable)dataTable).autoNormalize(); }
  	
  	return false;
  }

  /**
   * Acts on focusTable as last set by canCopy; with none, nothing is copied and false is returned.
   */
  public boolean copySelection()
  {
  	boolean handled = false;

  	if(focusTable != null) {
  		handled = focusTable.copySelection();
  	}

  	return handled;
  }

  public boolean pasteSelection() throws IOException,UnsupportedFlavorException
  {
  	boolean handled = false;

  	if(focusTable != null) {
  		handled = focusTable.pasteSelection();
  	}

  	return handled;
  }

  /**
   * Resets the node's table: continuous chance nodes get alpha 0, gamma 1 and beta 0 for each
   * continuous parent in every configuration; other nodes get every table item set to 1.0.
   */
  public void resetCPT()
  	throws ExceptionGarveren
  {
  	Iterator it;
  	COM.garveren.HAPI.Node node = this.getNode();
  	Table table = node.getTable();
  	if(this.node instanceof COM.garveren.HAPI.ContinuousChanceNode){
  		// scPos counts configurations of the non-continuous parents as the product of their state
  		// counts: parents with 2 and 3 states give 6, and no such parents give 1.
  		long scPos = 1;
  		ArrayList contParents = new ArrayList<COM.garveren.HAPI.ContinuousChanceNode>();
  		COM.garveren.HAPI.ContinuousChanceNode contNode = (COM.garveren.HAPI.ContinuousChanceNode)this.node;
  		Iterator parIt = contNode.getParents().iterator();
  		while(parIt.hasNext()){
  			COM.garveren.HAPI.Node curPar = (COM.garveren.HAPI.Node)parIt.next();
  			
  			if(curPar instanceof COM.garveren.HAPI.ContinuousChanceNode){
  				contParents.add((COM.garveren.HAPI.ContinuousChanceNode)curPar);
  			}
  			else{
  		
  				// Every parent that is not a ContinuousChanceNode is cast to DiscreteNode.
  				scPos *= ((COM.garveren.HAPI.DiscreteNode)curPar).getNumberOfStates();
  			}
  		}
  		// the parameters are not directly editable in the table, so the API is used instead
  		for(int i = 0; i< scPos; i++){
  			contNode.setAlpha(0.0d, i);			
  			contNode.setGamma(1.0d, i);

  			
  			it = contParents.iterator();
  			while(it.hasNext()){
  				COM.garveren.HAPI.ContinuousChanceNode parNode = (COM.garveren.HAPI.ContinuousChanceNode)it.next();
  				contNode.setBeta(0.0d, parNode, i);
  			}
  		}
  		
  	}
  	else{
  		// Every item becomes 1.0 here; in both branches updateTable is then called on the node's
  		// GUI node.
  		table.setAllDataItems(1.0);	
  	}
  	((Node)node.getGUINode()).updateTable();

  }

  /**
   * Sets every fading item to 1.0 for discrete chance nodes; other kinds are left unchanged.
   */
  public void resetFading()
  	throws ExceptionGarveren
  {
  	COM.garveren.HAPI.Node node = this.getNode();
  		if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  			((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable().setAllDataItems(1.0);
  			((Node)node.getGUINode()).updateTable();
  		} 
  }

  /**
   * Sets every experience item to 0.0 for discrete or continuous chance nodes.
   */
  public void resetExperience()
  	throws ExceptionGarveren
  {
  	COM.garveren.HAPI.Node node = this.getNode();
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable().setAllDataItems(0.0);
  		((Node)node.getGUINode()).updateTable();
  	} else if(node instanceof COM.garveren.HAPI.ContinuousChanceNode){
  		((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable().setAllDataItems(0.0);
  		((Node)node.getGUINode()).updateTable();
  	}
  	
  }

  /**
   * Operation 0 writes plain text under a title line; operation 1 wraps the same export calls in a
   * LaTeX article with a table environment; any other value writes nothing.
   */
  public void exportTable(NodeTableExportPanel panel)
  	throws ExceptionGarveren, IOException
  {
  	switch(panel.getOperation()) {
  	case 0:

  		PrintWriter out = null;

  		try {
  			out = new PrintWriter(new BufferedWriter(new FileWriter(panel.
  				getFile())));
  		}
  		catch (Exception excp) {
  			new GarverenGUIError(excp.getMessage());
  			return; // nothing is exported if the file cannot be opened
  		}

  		try {
  		out.println("---------- " + GarverenGUIUtils.getNodeTitle(node) + " ----------");

  		// In expression mode only the expression table is written; otherwise the data table,
  		// followed by experience and fading when shown.
  		if(showExpressions()) {
  			expressionTable.export(out, panel);
  		}
  		else {
  			dataTable.export(out, panel);

  			if(showExperience()) {
  				experienceTable.export(out, panel);
  			}

  			if(showFading()) {
  				fadingTable.export(out, panel);
  			}
  		}


  		}
  		finally {
  			out.close();
  		}

  		break;
  	case 1:
  		// Here an error opening the file propagates as an IOException instead of being reported as
  		// in operation 0.
  		out = new PrintWriter(new BufferedWriter(new FileWriter(panel.getFile())));
  		try {

  		out.println("\\documentclass{article}");
  		out.println();
  		out.println("\\begin{document}");
  		out.println("\\section{"+GarverenGUIUtils.getNodeTitle(node)+"}");

  		out.println("\\begin{table}[htbp]");
  		out.println("\\centering");

  		if(showExpressions()) {
  			expressionTable.export(out, panel);
  		}
  		else {
  			dataTable.export(out, panel);

  			if(showExperience()) {
  				experienceTable.export(out, panel);
  			}

  			if(showFading()) {
  				fadingTable.export(out, panel);
  			}
  		}

  		out.println("\\end{tabular}");
  		out.println("\\caption{The conditional probability table of " + 
  			    GarverenGUIUtils.getNodeTitle(node) +"}");
  		out.println("\\end{table}");
  		out.println();
  		out.println("\\end{document}");
  		}
  		finally {
  			out.close();
  		}

  		break;
  	}
  }

  /**
   * Imports comma-separated numbers in two passes: the first counts valid lines and checks the
   * count, the second writes values into the data table and at most one row each into the
   * experience and fading tables.
   */
  public void importTable(File file)
  	throws InvalidDataException, ExceptionGarveren, IOException

  {
  	int rows = 0;
  	int i = 0;
  	int j = 0;
  	int extraRows = 0;
  	int expRows = 0;
  	int fadRows = 0;
  	boolean rowOK;

  	double val;

   
  	BufferedReader in =
  		new BufferedReader(new FileReader(file));

  	String tmp = in.readLine();
  	StringTokenizer st = null;
  	if (tmp != null)
  		st = new StringTokenizer(tmp, ",");

  		try {
  		while(tmp != null) {

  		// A line counts only with exactly one value per data column, each parsed by atof with
  		// numberWasValid set; other lines are skipped without stopping the scan.
  		rowOK = (st.countTokens() == dataTable.getTrueColumnCount());

  		if(rowOK) {
  			while(st.hasMoreTokens() && rowOK) {
  					val = GarverenGUIUtils.NumberUtils.atof(st.nextToken());
  				rowOK = GarverenGUIUtils.NumberUtils.numberWasValid;
  			}
  		}


  		tmp = in.readLine();

  		if(tmp != null) {
  			st = new StringTokenizer(tmp, ",");
  		}

  		if(rowOK) {
  			rows++;
  		}
  	}
  		}
  		finally {
  			in.close();
  		}

  	// Between rowCount and rowCount + 2 valid lines are accepted: a 4-row table takes 4, 5 or 6.
  	if((rows < dataTable.getRowCount() ||
  		    rows > dataTable.getRowCount()+2)) {

  		throw new InvalidDataException(GarverenGUIConstants.
                                   get("str_unable_to_import_table_from_file_the_file_contains_")
  																 + rows +
  																 GarverenGUIConstants.get("str__lines_should_be_")
                                   + dataTable.getRowCount() + 
  																 GarverenGUIConstants.
                                   get("str__with_the_correct_number_of_values_")
  																 +
  																 dataTable.getTrueColumnCount() +
  																 GarverenGUIConstants.get("str_endpar_"));
  	}

  	// Extra lines are handed out experience first, then fading. With 6 lines for 4 rows and both
  	// shown, each gets one and none are left; with 5 lines only experience gets one.
  	extraRows = rows - dataTable.getRowCount();
  	expRows = showExperience() ? (--extraRows >= 0 ? 1 : 0) : 0;
  	fadRows = showFading() ? (--extraRows >= 0 ? 1 : 0) : 0;

  	if(rows != dataTable.getRowCount()) {

  		String message = "File contains extra lines of numbers.\n" +
  			"First " + dataTable.getRowCount() +
  			" rows will be imported to the table.\n";

  		if(expRows != 0) {
  			message = message +
  				"Next row imported to experience table.\n";
  		}

  		if(fadRows != 0) {
  			message = message +
  				"Next row imported to fading table.\n";
  		}

  		if(extraRows > 0) {
  			message = message + "Final " + extraRows + " rows will be skipped.";
  		}

  		// OK_OPTION and YES_OPTION have the same value, so the test accepts OK; cancelling or
  		// closing the dialog stops the import.
  		int value = JOptionPane.showConfirmDialog(null,
                                              message,
                                              "Import notice",
                                              JOptionPane.OK_CANCEL_OPTION);

  		if(value != JOptionPane.YES_OPTION) {
  			return;
  		}
  	}

  	else if(rows == dataTable.getRowCount() &&
  					(showExperience() || showFading())) {
  		// Asks before importing when experience or fading tables are shown but the file has
  		// exactly the data rows, so those tables would stay unchanged.
  		int value = JOptionPane.showConfirmDialog(null,
                                              "Only table data will be " +
                                              "updated.\n" +
                                              "File does not contain data for " +
                                              "updating experience and/or " +
                                              "fading tables.\n",
                                              "Import notice",
                                              JOptionPane.OK_CANCEL_OPTION);

  		if(value != JOptionPane.YES_OPTION) {
  			return;
  		}
  	}

  	in = new BufferedReader(new FileReader(file));
  	// Second pass: i counts valid lines and j the column, so invalid lines are skipped without
  	// moving later rows.
  	try {
  	tmp = in.readLine();
  	st = new StringTokenizer(tmp, ",");

  	while(tmp != null ) {

  		// Each line is validated in full before any of its values is written, so one bad value
  		// leaves the whole line out.
  		rowOK = (st.countTokens() == dataTable.getTrueColumnCount());

  		if(rowOK) {
  			while(st.hasMoreTokens() && rowOK) {
  					val = GarverenGUIUtils.NumberUtils.atof(st.nextToken());
  				rowOK = GarverenGUIUtils.NumberUtils.numberWasValid;
  			}
  		}

  		j = 0;

  		if(rowOK) {
  			// Re-tokenised because the validation loop used up the previous tokenizer.
  			st = new StringTokenizer(tmp, ",");
  			while(st.hasMoreTokens() && rowOK) {
  					val = GarverenGUIUtils.NumberUtils.atof(st.nextToken());

  				// The first rowCount valid lines fill the data rows; the next goes to row 0 of
  				// experience while expRows is set, otherwise to row 0 of fading while fadRows is
  				// set.
  				if(i < dataTable.getRowCount()) {
  					dataTable.getModel().setValueAt(new Double(val), i, j);
  				}
  				else if(expRows != 0) {
  					experienceTable.getModel().setValueAt(new Double(val), 0, j);
  				}
  				else if(fadRows != 0) {
  					fadingTable.getModel().setValueAt(new Double(val), 0, j);
  				}

  				j++;
  			}

  			// Clearing expRows after its line sends the following extra line to fading; once both
  			// are cleared, remaining lines are read but not written.
  			if(i >= dataTable.getRowCount() && expRows != 0) {
  				expRows = 0;
  			}
  			else if(i >= dataTable.getRowCount() && fadRows != 0) {
  				fadRows = 0;
  			}
  		}

  		tmp = in.readLine();

  		if(tmp != null) {
  			st = new StringTokenizer(tmp, ",");
  		}

  	 if(rowOK) {
  			i++;
  		}
  	}
  	}
  	finally {
  		in.close();
  	}

  	dataTable.repaint();
  }

  /**
   * Randomizes the data table, passing the experience table for discrete chance nodes that have
   * one and null otherwise.
   */
  public void randomizeCPT()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode &&
  		 ((COM.garveren.HAPI.DiscreteChanceNode)node).hasExperienceTable()) {
  		dataTable.randomize(((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable());
  	}
  	else {
  		dataTable.randomize(null);
  	}

  	dataTable.repaint();
  }

  public void makeIdentity()
  	throws ExceptionGarveren
  {
  	dataTable.makeIdentity();
  	dataTable.repaint();
  }

  protected Model getModel(NodeList nodes)
  	throws ExceptionGarveren
  {
  	return new Model(node, nodes);
  }

  /**
   * Records the focused GenericTable as focusTable for copy and paste, or clears it when focus is
   * elsewhere.
   */
  public boolean canCopy()
  {
  	Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

  	if(!(comp instanceof GenericTable)) {
  		focusTable = null;
  		return false;
  	}

  	focusTable = (GenericTable) comp;

  	return ((GenericTable)comp).canCopy();
  }

  /**
   * Unlike canCopy, leaves focusTable unchanged.
   */
  public boolean canPaste()
  {
  	Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

  	if(!(comp instanceof GenericTable)) {
  		return false;
  	}

  	return ((GenericTable)comp).canPaste();
  }

  public boolean hasSelection()
  {
  	Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

  	if(!(comp instanceof GenericTable)) {
  		return false;
  	}

  	return ((GenericTable)comp).hasSelection();
  }

  /**
   * Calls the node's experience table getter and discards the result, then notifies table-change
   * listeners.
   */
  public void createExperience()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
  	}
  	
  	if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  		((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable();
  	}

  	fireTableChanged();
  }

  /**
   * Same with the fading table getter, without notifying listeners.
   */
  public void createFading()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
  	}
  }

  /**
   * Deletes the node's experience table and notifies listeners; deleteFading below does not
   * notify.
   */
  public void deleteExperience()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable().delete();
  	}
  	
  	if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  		((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable().delete();
  	}

  	
  	fireTableChanged();
  }

  public void deleteFading()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable().delete();
  	}
  }

  public boolean hasExperience()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		return ((COM.garveren.HAPI.DiscreteChanceNode)node).hasExperienceTable();
  	}
  	
  	if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
  		return ((COM.garveren.HAPI.ContinuousChanceNode)node).hasExperienceTable();
  	}

  	return false;
  }


  public boolean hasFading()
  	throws ExceptionGarveren
  {
  	if(node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
  		return ((COM.garveren.HAPI.DiscreteChanceNode)node).hasFadingTable();
  	}

  	return false;
  }

  public GenericTable getCPT()
  {
  	return dataTable;
  }

  public ExpressionTable getExpressionTable()
  {
  	return expressionTable;
  }

  public GenericTable getStateTable()
  {
  	return stateTable;
  }

  protected JViewport getStateTableView()
  {
  	return stateTableView;
  }


  public ExperienceTable getExperienceTable()
  {
  	return experienceTable;
  }

  public FadingTable getFadingTable()
  {
  	return fadingTable;
  }

  /**
   * Width cap for setBounds; Integer.MAX_VALUE means no cap until setMaxBounds sets one.
   */
  private int MAX_WIDTH = Integer.MAX_VALUE; // infinitum

  /**
   * Applies the bounds and makes their width the cap.
   */
  protected void setMaxBounds(int x, int y, int width, int height)
  {
  	super.setBounds(x, y, width, height);
  	MAX_WIDTH  = width;
  }

  /**
   * A call wider than the cap is dropped entirely, position and height included: after
   * setMaxBounds with width 600, a setBounds with width 700 changes nothing.
   */
  public void setBounds(int x, int y, int width, int height)
	{
  	if (width > MAX_WIDTH) { return; }
  	super.setBounds(x, y, width, height);
  }

  
  /**
   * Inclusive at both ends: isBetween(10, 10, 11) is true.
   */
  public static boolean isBetween(int value, int lower, int higher) {
	    
	    return lower <= value && value <= higher ;
	}
  
	private Font cachedFont = null;
	
	/**
	 * Maps a font size to a row height in pixels: size 12 gives 22 and 20 gives 34; sizes over 30
	 * and sizes below 1 fall through to 40.
	 */
	private double getRowHeightForFontSize (int fontSize) {
		
		int rowHeight;
		if (isBetween  (fontSize, 1, 9)) rowHeight = 16;
		else if (isBetween  (fontSize, 10, 11)) rowHeight = 18;
		else if (isBetween  (fontSize, 12, 14)) rowHeight = 22;
		else if (isBetween  (fontSize, 15, 16)) rowHeight = 26;
		else if (isBetween  (fontSize, 17, 18)) rowHeight = 30;
		else if (isBetween  (fontSize, 19, 24)) rowHeight = 34;
		else if (isBetween  (fontSize, 25, 30)) rowHeight = 38;
		else  rowHeight = 40;
	
		
		return rowHeight;
	}

	
	/**
	 * Gives both tables the same row height so rows stay aligned, then reapplies the state table's
	 * current width to its column and its viewport so the header follows.
	 */
	private void setNewCellHeight (Font font) {
		int size=font.getSize();
		stateTable.setRowHeight ((int) getRowHeightForFontSize (size));	
		dataTable.setRowHeight((int) getRowHeightForFontSize (size));
		
		int h = stateTable.getWidth ();
		
		stateTable.setColumnWidth (h);
		stateTableView.setPreferredSize(new Dimension (h, stateTableView.getHeight ()));
		stateTableView.revalidate ();
		
		headerPanel.revalidate ();
	}
  
  /**
   * Lays out the panel for its current size: decides whether horizontal and vertical scroll bars
   * are needed, sets the data columns' available width, rebuilds the bottom panel with experience,
   * fading, scroll bars and fillers, and stores the minimum size. Errors go to GarverenGUIError.
   */
  protected void resizeTable()
  {
  	int separatorSize = 5; 

  	int height = getHeight();
  	int width = getWidth();
  	// A dimension of Integer.MAX_VALUE is replaced with the size from the previous pass.
  	if (height==Integer.MAX_VALUE) height=tempHeight;
  	if (width==Integer.MAX_VALUE) width=tempWidth;

  	int col=0;
  	int visibleColumns = 0;
  	int fadexpHeight = 0;
  	int minTableHeight = 0;
  	
  	NodeTableColumnModel columnModel = (NodeTableColumnModel)dataTable.getColumnModel();

	try {
		dataTable.stopEditing();
		stateTable.stopEditing ();
		if (cachedFont==null) cachedFont=stateTable.getFont();
		visibleColumns = dataTable.getTrueColumnCount();
		// minTableHeight collects the height needed to show every row: data header plus the state
		// table's full height, then each shown extra below.
		minTableHeight += dataTable.getTableHeader().getPreferredSize().height+stateTable.getPreferredSize().height;
		if(col > 0)
			minTableHeight += horizontal.getPreferredSize().height;
		if(showExpressions) {
			if (stopExpEditing) expressionTable.stopEditing();	
			resizeExpressionTable(width);
			minTableHeight += expressionPanel.getPreferredSize().height;
		}

		if(showFading) {
			fadingTable.stopEditing();
			minTableHeight += fadingTable.getPreferredSize().height;

		}

		if(showExperience) {
			experienceTable.stopEditing();
			minTableHeight += experienceTable.getPreferredSize().height;

		}
      
		// The 5-pixel strut separating the bottom tables from the data rows is counted only when
		// one of them is shown.
		if(showFading || showExperience) {
			minTableHeight += separatorSize;
		}

      
		int filledColumnTabs;
		
		int stateTableWidth = stateTable.getPreferredSize().width;
		// filledWidth is how far the widest column layout overflows the space right of the state
		// table: columns 700 wide, panel 600 and state 100 give 200, so a horizontal bar is
		// needed; a negative value means spare room.
		int filledWidth = columnModel.getMaxTotalColumnWidth();
		filledWidth -= width-stateTableWidth;
        
		// filledR0ws is how far the needed height exceeds the panel: 420 needed in 300 gives 120,
		// so a vertical bar is needed; a negative value means spare height.
		int filledR0ws = -(height-minTableHeight);
		

		// A horizontal bar takes height, which can itself make a vertical bar necessary.
		if(filledWidth > 0) {
			filledR0ws += horizontal.getPreferredSize().height;
			minTableHeight += horizontal.getPreferredSize().height;
		}
		
		int oldFilledWidth=filledWidth;

		// A vertical bar takes width from the columns; it is added on the state side, so the
		// available width below shrinks by it. Panel 600, state 100, columns 450 and a 15-pixel
		// bar leave 485.
		if(filledR0ws > 0) {
			filledWidth += vertical.getPreferredSize().width;
			stateTableWidth += vertical.getPreferredSize().width;
		}
		
		// the vertical scroll bar may have made a horizontal one necessary
		if (oldFilledWidth <0 && filledWidth>0)  {
			filledR0ws=filledR0ws+horizontal.getPreferredSize().height;
			minTableHeight += horizontal.getPreferredSize().height;}

		// The column model decides how many columns fit this width; getColumnCount below reads the
		// result.
		columnModel.setAvailableWidth(width - stateTableWidth);

		// filledColumnTabs is the number of data columns that fit, visibleColumns the number that
		// exist.
		filledColumnTabs = dataTable.getColumnCount();
		visibleColumns = columnModel.getTrueColumnCount();

		// All bottom containers are rebuilt from scratch on each pass.
		bottomPanel.removeAll();
		fadingExperiencePanel.removeAll();
		fadingExperienceLabelsPanel.removeAll();
		verticalBox.removeAll();

		if(filledColumnTabs <= 0){
			col = 0;
		}else{
			col = (width - stateTableWidth) / filledColumnTabs;
		}
      
		// The expression panel goes to the north of this panel, above the layered table pane.
		if(showExpressions) {
			add(expressionPanel, "North");
		}
		else {
			remove(expressionPanel);
		}

		if(showFading || showExperience) {
			fadingExperiencePanel.add(Box.createVerticalStrut(separatorSize));
			fadingExperienceLabelsPanel.add(Box.createVerticalStrut(separatorSize));
		}

		// Experience is stacked above fading, each beside its label table in the parallel label
		// box.
		if(showExperience) {
			fadingExperiencePanel.add(experienceTable);
			fadingExperienceLabelsPanel.add(experienceLabelTable);
		}

		if(showFading) {
			fadingExperiencePanel.add(fadingTable);
			fadingExperienceLabelsPanel.add(fadingLabelTable);
		}


		// A horizontal bar appears when fewer columns fit than exist; its range is counted in
		// columns.
		if(filledColumnTabs > 0) {
			dataTable.setVisibleColumns(filledColumnTabs);
			if(filledColumnTabs < visibleColumns) { // horizontal scroll bar needed
				horizontal.setMinimum(0);
				horizontal.setMaximum(visibleColumns);
				// Keeps the last page full: with 10 columns and 4 fitting, a value of 8 becomes 6.
				if(horizontal.getMaximum() -
					 filledColumnTabs <
					 horizontal.getValue()) {
					horizontal.setValue(horizontal.getMaximum() -
																		 filledColumnTabs);
				}

				// Page scrolling moves by the number of columns that fit.
				horizontal.setBlockIncrement(filledColumnTabs);
				horizontal.setVisibleAmount(filledColumnTabs);


				// The bar goes under the experience and fading rows; a rigid area as wide as the
				// state viewport goes into the label box so the bar starts under the data columns.
				fadingExperiencePanel.add(horizontal);
				Dimension s = new Dimension (0,0);
				s.height = horizontal.getPreferredSize().height;
		
				
				s.width = stateTableView.getPreferredSize().width;
        
				fadingExperienceLabelsPanel.add(Box.createRigidArea(new Dimension (s)),"West");
			}
			else {
				// All columns fit, so scrolling returns to the first column.
				horizontal.setValue(0);
			}
		}

		
		// remTxt is the width left unused right of the last column: panel 600, state 115 and
		// columns 450 give 35.
		int remTxt = width - stateTableWidth -
			columnModel.getTotalColumnWidth();
		if(filledR0ws > 0) {
			// visibleHeight is the panel height minus everything except the rows: panel 300 with a
			// 20-pixel header leaves 280, and with rows 400 high the scroll value is capped at
			// 120.
			int visibleHeight = height - (minTableHeight- stateTable.getPreferredSize().height );

			int maxLeng = stateTable.getPreferredSize().height;
			
			if(vertical.getValue() >
				 maxLeng - visibleHeight){
				vertical.setValue(maxLeng - visibleHeight);
			}

		
			vertical.setMaximum(maxLeng);
			vertical.setVisibleAmount(visibleHeight);


			// The strut after the bar keeps the bar against the last column rather than the
			// panel's edge.
			verticalBox.add(vertical);
			verticalBox.add(Box.createHorizontalStrut(remTxt));
			

			dataPanel.add(verticalBox, "East");
			// With both bars shown, a rigid area in the bottom panel fills the corner under the
			// vertical bar.
			if(filledWidth > 0) {
				Dimension s = new Dimension (0,0);

				s.height = horizontal.getPreferredSize().height;
	
				s.width = vertical.getPreferredSize().width + remTxt;
				bottomPanel.add(Box.createRigidArea(s),"East");
			}
			
		}

		// Spare height becomes a filler at the bottom of bottomPanel; as the south part of a
		// BorderLayout that panel gets its preferred height, leaving the centre tables only what
		// they need.
		if(filledR0ws < 0) {
			int supElements=0;
			if (inAdaptationWizard) supElements+=dataTable.getTableHeader ().getPreferredSize().height;
			bottomPanel.add(Box.createRigidArea(new Dimension (0, -filledR0ws + supElements)),"South");
		}

		int maxHiEXPandPAND  = -filledR0ws;

		// bottomPanel is removed and re-added so the layered pane's BorderLayout takes it as its
		// south part again.
		tablePane.remove(bottomPanel);

		tempBottomPanel = new JPanel(new BorderLayout());
		tempBottomPanel.add(fadingExperiencePanel);
		tempBottomPanel.add(fadingExperienceLabelsPanel,
												"West");

		bottomPanel.add(tempBottomPanel, "North");
		
		tablePane.add(bottomPanel, "South");


		Dimension preferredSize = null;
		int ypos = 0;
			preferredSize = bottomPanel.getPreferredSize();
			ypos = getHeight() - preferredSize.height;

		// Explicit bounds place the bottom panel at the panel's foot and the table area below the
		// expression panel until the next layout.
		bottomPanel.setBounds(0, ypos,
													getWidth(), preferredSize.height);


		allExceptExpression.setBounds(0, expressionAndLabelPanel.getPreferredSize().height,
                                  getWidth(), allExceptExpression.getPreferredSize().height);
		
		// Room for the state column and two data columns: state 100 and column width 50 give 200.
		minimumWidth = stateTableWidth+2*preferredColumnWidth;
		minimumHeight = minTableHeight + stateTable.getRowHeight();
		// Reserves the horizontal bar's height when more than two columns exist and the current
		// pass found no overflow.
		if (visibleColumns > 2)
			{
			if (filledWidth <= 0) minimumHeight += horizontal.getPreferredSize().height;
			}
		// With more than one row the vertical bar's width ends up counted whether or not it is
		// needed now, since stateTableWidth already includes it when it is.
		if (stateTable.getRowCount()>1)
			{
			if (filledR0ws<= 0) minimumWidth += vertical.getPreferredSize().width;
			}

		// Saved for the Integer.MAX_VALUE substitution at the start of the next pass.
		tempHeight = height;
		tempWidth = width;

		revalidate();
		repaint();
	} 
	catch (Exception e) {
		new GarverenGUIError(e);
	}
 
  }




  /**
   * Fits the expression columns into the width left of the label table and shows its scroll bar
   * only when some do not fit; the visible count is kept between 1 and the total.
   */
  protected void resizeExpressionTable(int width)
  	throws ExceptionGarveren

  {
  	ExpressionTableColumnModel model = (ExpressionTableColumnModel)expressionTable.getColumnModel();

  	width = width - expressionLabelTable.getPreferredSize().width;

  	int visibleColumns = model.setAvailableWidth(width);

  	if (visibleColumns<1) visibleColumns=1;
  	
  	int totalColumns = expressionTable.getTrueColumnCount();

  	visibleColumns = Math.min(visibleColumns, totalColumns);

  	if(visibleColumns < totalColumns) {
  		int i = horizontalExpression.getValue();

  		// Keeps the last page full: 8 columns with 3 fitting and value 7 gives 5.
  		if(i+visibleColumns > totalColumns) {
  			i = expressionTable.getTrueColumnCount() - visibleColumns;
  		}

  		// The range is in columns: value, visible count, minimum 0 and the total as maximum.
  		horizontalExpression.setValues(i,
                                     visibleColumns, 0,
                                     totalColumns);
  		expressionDataPanel.add(horizontalExpression, "South");

  	}
  	else {
  		expressionDataPanel.invalidate();
  		expressionDataPanel.remove(horizontalExpression);
  	}
  }

  /**
   * Gives each content table an empty model, detaching it from the node's data.
   */
  public void dispose()
  {
	  stateTable.setModel(new DefaultTableModel());
      dataTable.setModel(new DefaultTableModel());		
  	if(expressionTable != null) expressionTable.setModel(new DefaultTableModel());
  	if(fadingTable != null) fadingTable.setModel(new DefaultTableModel());
  	if(experienceTable != null) experienceTable.setModel(new DefaultTableModel());
  }

 /**
  * In expression mode the expression table's rows are counted instead of the data table's.
  */
 public int getRowCount()
  {
  	if(showExpressions()) {
  		return expressionTable.getRowCount();
  	}

  	return dataTable.getRowCount();
  }

 public void setStateDisplayMode(int mode)
 			throws ExceptionGarveren
 	{
 			stateTable.setStateDisplayMode(mode);
 	}
  
  public int getStateDisplayMode()
	{
  	return ((NodeTableModel)stateTable.getModel()).getDisplayMode();
	}
  
  
  /**
   * Drags the state table's right edge to change its width. Within 5 pixels of the edge the cursor
   * changes and isStateResizing is set, which makes the row-drag adapter step aside.
   */
  protected class ResizeStateTableListener extends MouseAdapter implements MouseMotionListener
  {
    
    boolean caughtEdge = false;
    boolean resized = false;
    Cursor resizeCursor;
    Cursor standard;
    /**
     * Narrowest width a drag can set; it shadows the outer class's minimumWidth inside this class.
     */
    private int minimumWidth = 50;
    
    public ResizeStateTableListener()
    {
      super();
      isStateResizing(false);
      resizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
    }
  
    public void mouseMoved( MouseEvent e) {
      
      // With the table 120 wide, x from 116 to 124 arms the resize. setCursor here is the panel's,
      // not the table's.
      if (java.lang.Math.abs(e.getX() - stateTable.getWidth()) < 5  ){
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
     * Dragging
     */
    public void mouseDragged( MouseEvent e) {
      
      // Drags left of 50 pixels are ignored: x 40 leaves the width as it was.
      if (caughtEdge && e.getX() != stateTable.getWidth() && e.getX()>= minimumWidth) {
        
        stateTable.setColumnWidth (e.getX());
        resized = true;
        stateTableView.setPreferredSize(new Dimension (e.getX(), stateTableView.getHeight ()));
        stateTableView.revalidate ();
        //header must also be resized
        headerPanel.revalidate ();
        // Resize listeners hear each step of the drag and once more at release.
        fireStateTableResized();
      }
    }

    /**
     * Release Done
     */
    public void mouseReleased(MouseEvent e) {
      // The full layout is redone only once, on release, and only if a drag step changed the
      // width.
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
   * Registered on the data table: any movement there clears the resize cursor and the resizing
   * flag, so a resize armed at the state table's edge ends once the mouse moves over the data
   * table.
   */
  protected class EndResizeStateTableListener implements MouseMotionListener {


    public void mouseMoved( MouseEvent e) {
      setCursor(null);

      isStateResizing(false); 
    }
    
    public void mouseDragged( MouseEvent e) {
    	
      setCursor(null);
      isStateResizing(false); 
      
    }  
  }
  
  
  /**
   * Paints a preview of moving one state row: rows between the start and the target shift by one,
   * the target slot is blank and the dragged cell follows the mouse. init has to run before update
   * and paintComponent.
   */
  private class NodeTableGlassPane extends JPanel {
  	public int y = 0;
  	public int row = -1;
  	public int orgY;
  	public int orgRow;
  	public int yOffset;
  	public int scrollPos;
  	private NodeTable table;
  	private TableCellRenderer renderer;
  	private GenericTable stateTable;
  	public int cellHeight = 0;
  	public int cellWidth = 0;
  	public int rowCount = 0;
  	public int height=0;
  	private Point p;


  	public NodeTableGlassPane(NodeTable table) {
  		this.table = table;
  		this.stateTable = table.getStateTable();
  		this.renderer = this.stateTable.getDefaultRenderer(Object.class);
  		this.cellHeight = stateTable.getRowHeight();
  		setOpaque(true);
  	}

  	/**
  	 * Records where the drag starts and the state table's size and position, which paintComponent
  	 * draws from.
  	 */
  	public void init(int scrollPos, int yPos) {
  		this.scrollPos = scrollPos;
  		// Pixel to row: with 22 px rows a press at y = 50 is row 2. cellHeight is re-read at the
  		// start of each drag.
  		this.cellHeight = stateTable.getRowHeight();
  		this.orgRow = yPos / cellHeight;
  		this.orgY = yPos;
  		this.rowCount = stateTable.getRowCount();

  		// offset of the state table's top relative to the root pane
  		yOffset = SwingUtilities.convertPoint( stateTable, 0, 0, getRootPane () ).y;
  		
  		height=table.getStateTableView ().getHeight ();
  		cellWidth = stateTable.getWidth();
  		// p is the state table's origin in this pane's coordinates and fixes the x of every
  		// painted cell.
  		p= SwingUtilities.convertPoint(stateTable, 0,0,this);

  		
  	}

  	public int getOriginalRow() {
  		return orgRow;
  	}

  	/**
  	 * row follows the mouse: with 22-pixel rows y 70 gives row 3; a negative y clamps to row 0 and
  	 * a y past the last row to rowCount - 1.
  	 */
  	public void update(int y, int scrollPos) {
  		
  		this.y = y;
  		
  		if (this.y<0) this.y=0;
  		this.row =this.y / cellHeight;

  		if(this.row >= rowCount) this.row =rowCount - 1;

  		this.scrollPos = scrollPos;

  		repaint();
  	}

   
  	public void paintComponent(Graphics g) {
  		Component comp = null;
  		
  		Object o;

  		// Drawing is clipped to the state column, and to the viewport height when the table is
  		// taller than what shows.
  		int cHeight=Math.min(stateTable.getHeight(),stateTable.getParent().getHeight());
  		g.setClip(p.x, yOffset, cellWidth,  cHeight);
  		
  		for(int i = 0; i< rowCount; i++){
  			o = null;
  			// Rows between origin and target shift toward the origin. With rows A to E, start 1
  			// and target 3 paint A C D, a blank, E; start 3 and target 1 paint A, a blank, B C E.
  			if(i > row && i <=orgRow) {
  				o = stateTable.getValueAt(i-1, 0);
  			}else if(i<  row&& i>=orgRow){
  				o = stateTable.getValueAt(i+1, 0);
  			}
  			else if(i == row)
  				o = "";
  			else o = stateTable.getValueAt(i, 0);

  			// The state table's default Object renderer, fetched once in the constructor, draws
  			// each cell, which gets a line border one shade darker than its background.
  			comp = renderer.getTableCellRendererComponent(stateTable, o , false, false, i, 0);


  			comp.setSize(cellWidth, cellHeight);
				((JComponent)comp).setBorder(BorderFactory.createLineBorder(comp.getBackground().darker()));

  			// Cells are drawn at their row positions moved up by the scroll offset, so the preview
  			// matches the scrolled table.
  			SwingUtilities.paintComponent(g, comp, this, p.x, i*cellHeight+yOffset-scrollPos, cellWidth,  cellHeight);
  		}
  		
  		
  		
  		// The dragged row's original value is rendered once more, on top of the shifted rows.
  		o = stateTable.getValueAt(orgRow, 0);
  		comp = renderer.getTableCellRendererComponent(stateTable, o , false, false, orgRow, 0);

  		Color c = comp.getBackground();

  		// keep the dragged cell within the table borders
  		int newY = yOffset+y-orgY%cellHeight;
  		// orgY % cellHeight keeps the grabbed point of the cell under the mouse: orgY 50 with
  		// 22-pixel rows draws the cell 6 pixels above the mouse y.
  		newY = Math.max(yOffset, Math.min(newY,yOffset+stateTable.getHeight()-cellHeight));
  		
  		
  		SwingUtilities.paintComponent(g, comp,
  																	this, p.x,
  																	 newY-scrollPos,
  																	cellWidth,  cellHeight);

  		comp.setBackground(c);
  		
  	}
  }
  
}
