/*
 * Builds a Swing panel that shows a node's table as a grid, with one column per combination of
 * discrete parent states and one row per state of the node (a single row for a non-discrete node).
 * pack wraps the node in four reloadable data sources and gives each its own GTable. It links the
 * header and main tables for horizontal scrolling and column collapse, links the state-name and
 * main tables for vertical scrolling, and lays all four out in a GTablePack. toggleCollapse and
 * expandAll later find the header table again by its ColumnHeader source and change its
 * user-collapsed columns. Each wrapper calls reloadSource once when it is created.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class DiscreteGTablePacker
{
    /**
     * Numeric cell source for the main grid that can re-read its node through reloadSource.
     */
    public static interface ReloadableNumericData extends GTablePack.Reloadable,
	GTable.NumericDataEditable
    { }

    public static interface ReloadableStringData extends GTablePack.Reloadable,
	GTable.StringData
    { }

    /**
     * Supplies the data, the layout and the collapse-span lookup for the multi-row header of
     * parent state labels.
     */
    public static interface ColumnHeader extends GTablePack.Reloadable, GTable.StringData, GTable.Layout
    { 
	/**
	 * Returns the column ranges in which parent n is in state number index, or null when index is
	 * negative or n is not one of the discrete parents.
	 */
	public ArrayList<GTable.CollapsedColumnSpan> getSpanColumns(Node n, int index) throws ExceptionGarveren;
    }

    /**
     * Returns null when the header or the numeric data cannot be built; the two label tables are
     * built without that check. When preloadDoubles is not null, it is read and written in place
     * of the table's own data at index table.getIndex; allowEdit false makes every set do nothing.
     */
    public static GTablePack pack(Node node, Table nodeTable, double[] preloadDoubles, boolean allowEdit)
    {
	final ArrayList<GTable> tables = new ArrayList<GTable>();
	final ArrayList<GTablePack.Reloadable> sourceDataObjects = new ArrayList<GTablePack.Reloadable>();
 
	ColumnHeader columnHeader = wrapColumnHeader(node);
	if (columnHeader == null)
	    return null;

	// The header object serves as both data and layout, so its span method decides how many
	// columns each parent-state label covers.
	GTable horizontalHeaderTable = new GTable(columnHeader, columnHeader);
	horizontalHeaderTable.enableRightBorder(true);
	horizontalHeaderTable.renderTableAsHeader(true);
	horizontalHeaderTable.setDoubleClickToggleCollapse(true);
	tables.add(horizontalHeaderTable);
	sourceDataObjects.add(columnHeader);

	ReloadableNumericData tableData = wrapDiscreteTableData(node, nodeTable, preloadDoubles, allowEdit);
	if (tableData == null)
	    return null;
	GTable mainTable = new GTable(tableData, new GTable.DefaultLayout());
	mainTable.enableHorizontalScroll(true);
        mainTable.enableVerticalScroll(true);
	tables.add(mainTable);
	sourceDataObjects.add(tableData);

	// Header and main grid share horizontal scrolling and column collapse, so each parent label
	// stays over the columns it describes.
	GTable.HorizontalScrollSync scrollSync = new GTable.HorizontalScrollSync();
	scrollSync.add(horizontalHeaderTable);
	scrollSync.add(mainTable);

	GTable.ColumnCollapseSync collapseSync = new GTable.ColumnCollapseSync();
	collapseSync.add(horizontalHeaderTable);
	collapseSync.add(mainTable);

	// Parent names sit top-left with one row per parent, the same row count as the column header
	// beside them.
	ReloadableStringData verticalHeaderData = wrapParentNodeNames(node);
	GTable vertialHeaderTable = new GTable(verticalHeaderData, new GTable.DefaultLayout());
	vertialHeaderTable.renderTableAsHeader(true);
	sourceDataObjects.add(verticalHeaderData);
	tables.add(vertialHeaderTable);

        ReloadableStringData nodeStateNamesData = wrapNodeStateRows(node);
	sourceDataObjects.add(nodeStateNamesData);
	GTable nodeStateNamesTable = new GTable(nodeStateNamesData, new GTable.DefaultLayout());
	nodeStateNamesTable.renderTableAsHeader(true);
	nodeStateNamesTable.enableBottomBorder(true);
	tables.add(nodeStateNamesTable);

	/* Create vertical scroll synchronizer for the node state names and the table data. */
	GTable.VerticalScrollSync vertialScrollSync = new GTable.VerticalScrollSync();
	vertialScrollSync.add(nodeStateNamesTable);
	vertialScrollSync.add(mainTable);

 	// tables and sourceDataObjects are filled in the same order: header, main grid, parent names,
 	// state names.
 	GTablePack tablePack = new GTablePack(tables, sourceDataObjects);
	tablePack.setLayout(new BorderLayout());

	// Layout puts the header above the main grid in the center, and the parent names above the
	// state names on the west.
	final JPanel middlePane = new JPanel(new BorderLayout());
	middlePane.add(horizontalHeaderTable, BorderLayout.NORTH);
	middlePane.add(mainTable, BorderLayout.CENTER);

	tablePack.add(middlePane, BorderLayout.CENTER);

	final JPanel westPane = new JPanel(new BorderLayout());
	westPane.add(vertialHeaderTable, BorderLayout.NORTH);
	westPane.add(nodeStateNamesTable, BorderLayout.CENTER);

	tablePack.add(westPane, BorderLayout.WEST);

	return tablePack;
    }

    /**
     * Toggles collapse on every column block in which parent node is in state index. Only the
     * first table whose source is a ColumnHeader is changed; in a pack built by pack, that is the
     * horizontal header. A null pack, or one without such a table, is left alone.
     */
    public static void toggleCollapse(GTablePack pack, Node node, int index) throws ExceptionGarveren
    {
	if (pack == null)
	    return;

	ColumnHeader header = null;
	GTable table = null;
	for (GTable t : pack.tables)
	{
	    GTable.Data data = t.getSourceData();
	    if (data instanceof ColumnHeader)
	    {
		header = (ColumnHeader)data;
		table = t;
		break;
	    }
	}

	if (header != null)
	{
	    for (Iterator<GTable.CollapsedColumnSpan> it = 
		     header.getSpanColumns(node, index).iterator(); it.hasNext();)
	    {
		table.toggleUserCollapse(it.next());
	    }
	}
    }


    /**
     * Sets an empty list of user-collapsed columns on the header table, so every column shows
     * again.
     */
    public static void expandAll(GTablePack pack) throws ExceptionGarveren
    {
	if (pack == null)
	    return;
	
	ColumnHeader header = null;
	GTable table = null;
	for (GTable t : pack.tables)
	{
	    GTable.Data data = t.getSourceData();
	    if (data instanceof ColumnHeader)
	    {
		header = (ColumnHeader)data;
		table = t;
		break;
	    }
	}

	if (header != null)
	{
	    table.setUserCollapsedColumns(new ArrayList<GTable.CollapsedColumnSpan>());
	}
    }    


    /**
     * Any failure while loading parents or labels is printed and yields null, which in turn makes
     * pack return null.
     */
    private static ColumnHeader wrapColumnHeader(Node node)
    {
	try
	{
	    ColumnHeader ch = new ColumnHeader()
	    {
		// parentLabels holds every parent's state labels end to end, in parent order. For example,
		// parents with 2 and 3 states give 5 labels, and parent 1's labels start at index 2. width
		// is the product of the state counts, or 1 with no parents.
		private Node[] parentNodes;
		private String[] parentLabels;
		private int[] parentStateCount;
		private int numParents = 0;
		private int width = 0;

		public void reloadSource() throws ExceptionGarveren
		{
		    NodeList parents = GarverenGUIUtils.getDiscreteParents(node);
		    numParents = parents.size();		
		    parentStateCount = new int[numParents];
		    parentNodes = new Node[numParents];
		    width = 1;

		    int length = 0;
		    for (int i = 0; i < parents.size(); ++i) {
			DiscreteNode parent = (DiscreteNode) parents.get(i);
			width = width * parent.getNumberOfStates();
			parentStateCount[i] = parent.getNumberOfStates();
			length += parent.getNumberOfStates();
			parentNodes[i] = parent;
		    }

		    parentLabels = new String[length];
	    	    int count = 0;
		    for (Node n : parents)
		    {
		    	DiscreteNode parent = (DiscreteNode) n;
		    	for (int j = 0; j < parent.getNumberOfStates(); ++j) {
                            parentLabels[count++] = GarverenGUIUtils.getNodeStateLabel(parent, j);
			}
		    }
		}

		public int width()
		{
		    return width;
		}
		
		public int height()
		{
		    return numParents;
		}
	
		// Number of columns one label of parent column covers: width divided by the state counts
		// of parents 0 through column. With parents of 2 and 3 states (width 6), parent 0 labels
		// span 3 columns and parent 1 labels span 1.
		public int span(int row, int column) throws ExceptionGarveren
		{
		    if (numParents <= 0) return 1;

		    int span = width;
		    for (int i = 0; i <= column; i++) {
			span = span / parentStateCount[i];			
		    }

		    return span;
		}

		// The first argument walks across the width and the second selects the parent. The sum of
		// the counts of earlier parents gives this parent's offset in parentLabels, and (row /
		// span) % count gives its state. For row 4 with parents of 2 and 3 states: parent 0 has
		// span 3, state 1, label 1; parent 1 has span 1, state 1, label 2 + 1 = 3.
		public String get(int row, int column) throws ExceptionGarveren
		{
		    if (numParents <= 0) return "";

		    int span = span(row, column);
		    int candidateState = 0;
		    for (int i = 0; i <= column; i++) {
			candidateState = candidateState + parentStateCount[i];
		    }

		    int state = (row / span) % parentStateCount[column];
		    candidateState -= parentStateCount[column];
		    return parentLabels[candidateState+state];
		}

		public ArrayList<GTable.CollapsedColumnSpan> getSpanColumns(Node n, int index) throws ExceptionGarveren
		{
		    if (index < 0) 
		    {
			return null;
		    }

		    ArrayList<GTable.CollapsedColumnSpan> spanColumns = new ArrayList<GTable.CollapsedColumnSpan>();

		    for (int j = 0; j < parentNodes.length; j++) 
		    {
			if (parentNodes[j] == n) 
			{
			    int span = span(0, j);
			    int stride = 1;
			    // Parents are matched by reference. Blocks where parent j is in state index start
			    // at span * index, repeat every span * count[j] columns, and are span wide.
			    // Example: parents of 2 and 3 states, n is the second parent, index 2. Span is 1,
			    // giving ranges 2..2 and 5..5; the next start, 8, passes width 6.
			    for (int i = span * index; i < width; i = span * (index + parentStateCount[j] * stride++)) 
			    {
				int start = i;
				int end = i + span - 1;
				System.out.println("from: " + start + ", to: " + end);
				spanColumns.add(new GTable.CollapsedColumnSpan(start, end));
			    }
			    return spanColumns;
			}
		    }
		    return null;
		}
	    };
 
	    ch.reloadSource();
	    return ch;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    return null;
	}
    }


    /**
     * Maps a cell to an entry of the node's table. The first argument is split into one state per
     * parent, with parent 0 changing slowest. For a discrete node, the second argument is the
     * node's own state. configuration is one scratch array shared by get and set, so each call
     * overwrites it.
     */
    private static ReloadableNumericData wrapDiscreteTableData(Node node, final Table table, 
							       final double[] doubleArray, final boolean allowEdit)
    {
	try
	{
	    final DiscreteNode dn = (node instanceof DiscreteNode) ? (DiscreteNode)node : null;
	    final UtilityNode utilityNode = (node instanceof UtilityNode) ? (UtilityNode)node : null;

	    ReloadableNumericData data = new ReloadableNumericData()
	    {
		private int[] parentStateCount;
		private int numParents = 0;
		private int width = 0;
		private int[] configuration;
		private int numStates = 0;

		// Height is the node's state count, or 1 for a non-discrete node, whose configuration then
		// holds parent states only.
		public void reloadSource() throws ExceptionGarveren
		{
		    NodeList parents = GarverenGUIUtils.getDiscreteParents(node);
		    numStates = (dn == null) ? 1 : dn.getNumberOfStates();
		    numParents = parents.size();		
		    parentStateCount = new int[numParents];
		    configuration = new int[numParents + ((dn == null) ? 0 : 1)];
		    width = 1;

		    int length = 0;
		    for (int i = 0; i < parents.size(); ++i) {
			DiscreteNode parent = (DiscreteNode) parents.get(i);
			width = width * parent.getNumberOfStates();
			parentStateCount[i] = parent.getNumberOfStates();
			length += parent.getNumberOfStates();
		    }
		}
		
		public int width()
		{
		    return width;
		}
		
		public int height()
		{
		    return numStates;
		}
		
		public double get(int row, int column) throws ExceptionGarveren
		{
		    // Decoding example: with parents of 2 and 3 states (width 6), first argument 4 gives
		    // parent 0 = (4 / 3) % 2 = 1 and parent 1 = (4 / 1) % 3 = 1.
		    int span = width; 
		    for (int i = 0; i < numParents; i++) {
			span = span / parentStateCount[i];
			int state = (row / span) % parentStateCount[i];
			configuration[i] = state;
		    }
		    
		    if (dn != null)
		    {
			configuration[numParents] = column;
		    }

		    if (doubleArray != null)
		    {
			return doubleArray[(int)table.getIndex(configuration)];
		    }
		    else
		    {
			return table.getDataItem(table.getIndex(configuration));
		    }
		}

		// Uses the same decoding as get, so a value written at a cell is read back from the same
		// table index.
		public void set(int row, int column, double value) throws ExceptionGarveren
		{
		    if (!allowEdit)
			return;

		    int span = width; 
		    for (int i = 0; i < numParents; i++) {
			span = span / parentStateCount[i];
			int state = (row / span) % parentStateCount[i];
			configuration[i] = state;
		    }
		    
		    if (dn != null)
		    {
			configuration[numParents] = column;
		    }
		    
		    if (doubleArray != null)
		    {
			doubleArray[(int)table.getIndex(configuration)] = value;
		    }
		    else
		    {
    			table.setDataItem(table.getIndex(configuration), value);
		    }
		}
	    };

	    data.reloadSource();
	    return data;
	}
	catch (Exception e)
	{
	    e.printStackTrace();	    
	    return null;
	}
    }


    /**
     * Gives one label per state for a discrete node; any other node gets a single row holding its
     * name, read through the UtilityNode cast.
     */
    private static ReloadableStringData wrapNodeStateRows(Node node)
    {
	try
	{
	    final DiscreteNode dn = (node instanceof DiscreteNode) ? (DiscreteNode)node : null;
	    final UtilityNode utilityNode = (node instanceof UtilityNode) ? (UtilityNode)node : null;

	    ReloadableStringData data = new ReloadableStringData()
	    {
		private String[] labels;

		public void reloadSource() throws ExceptionGarveren
		{
		    if (dn != null)
		    {
			labels = new String[dn.getNumberOfStates()];
			for (int i = 0; i < labels.length; i++)
			{
                            labels[i] = GarverenGUIUtils.getNodeStateLabel(dn, i);
			}
		    }
		    else
		    {
			labels = new String[1];
			labels[0] = utilityNode.getName();
		    }
		}
		
		public int width()
		{
		    return 1;
		}

		public int height()
		{
		    return labels.length;
		}

		// The second argument is the row; a row past the labels yields an empty string.
		public String get(int row, int column) throws ExceptionGarveren
		{
		    if (column < labels.length)
		    {
			return labels[column];
		    }
		    return "";
		}
	    };

	    data.reloadSource();
	    return data;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    return null;
	}
    }
    
    /**
     * Gives one row per discrete parent holding its name, in the same order as the column header's
     * rows.
     */
    private static ReloadableStringData wrapParentNodeNames(Node node)
    {
	try
	{
	    ReloadableStringData data = new ReloadableStringData()
	    {
		private String[] labels;

		public void reloadSource() throws ExceptionGarveren
		{
		    NodeList parentList = GarverenGUIUtils.getDiscreteParents(node);

		    labels = new String[parentList.size()];
		    for (int i = 0; i < labels.length; i++)
		    {
			Node parentNode = parentList.get(i);
			labels[i] = parentNode.getName();
		    }
		}
		
		public int width()
		{
		    return 1;
		}

		public int height()
		{
		    return labels.length;
		}

		public String get(int row, int column) throws ExceptionGarveren
		{
		    if (column < labels.length)
		    {
			return labels[column];
		    }
		    return "";
		}
	    };

	    data.reloadSource();
	    return data;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    return null;
	}
    }
}
