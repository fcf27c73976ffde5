package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.GarverenGUIColor;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIEventHandler;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.Platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;

/** Tabbed panel presenting a summary and plots of a data set.
 */
public class AnalysisPanel extends JPanel {
	/** When true, the Time AUC and Statistics tabs are included for
	 * data sets with a sequence id column. */
	private final boolean INCLUDE_TIME_AUC_EXPERIMENTAL =
		Platform.amidst || Platform.selsus
		|| Platform.openness ;

	private final DataSet dataset;

	/** The columns of the dataset, sorted. Columns with no data are not included. */
	private final ArrayList<IPlotColumn> columns		   = new ArrayList<IPlotColumn>();

	/** Number of rows in the dataset. */
	private final int			nRows;

	/** Seq id column index. */
	private int seqIdIdx = -1;

	/** Sequence information. if null, not sequence exists. */
	private List<SequenceDescription> sequences = null;

	/** Infinity. */
	static final double INFINITY = NetworkModel.INFINITY();

	/** The background color for plots. */
	public static final Color PLOT_BG_COLOR	   = Color.WHITE;

	/** The preferred/minimum size. */
	private static final Dimension PANEL_MINIMUM_SIZE	   = new Dimension(600,600);

	/** The preferred/minimum size for application windows. */
	public static final Dimension WINDOW_MINIMUM_SIZE	   = new Dimension((int)PANEL_MINIMUM_SIZE.getWidth(),(int)PANEL_MINIMUM_SIZE.getHeight()+20);

	/** Callback interface used to refresh plots. */
	public interface WindowRefresher {
		public void refresh();
	}

	/** Refreshes the plots registered for refresh on resize. */
	private WindowRefresher plot_refresh_delegate;

	public DataSet getDataset() {
		return dataset;
	}
	
	List<DataPlot> plotsToRefreshOnResize;
	public void addPlotForRefreshOnResize(DataPlot dp) {
		if ( plotsToRefreshOnResize == null )
			plotsToRefreshOnResize = new ArrayList<DataPlot>();
		plotsToRefreshOnResize.add(dp);
	}
	
	public void removePlotForRefreshOnResize(DataPlot dp) {
		if ( plotsToRefreshOnResize != null )
			plotsToRefreshOnResize.remove(dp);
	}
	
	private static boolean hasNumeric(List<IPlotColumn> 
			plotColumns) {
		for( IPlotColumn c : plotColumns ) 
			if ( c.isNumeric() ) 
				return true;
		return false;
	}
	/** Create a new plot panel containing a tabbed plot pane. The argument describes
	 *  the data to be plotted.
	 *
	 * @param dataset	 The description of data to be plotted. The description
	 *					 may encompass multiple sequences.
	 * @throws ExceptionGarveren 
	 */
	
	public AnalysisPanel(DataSet dataset) throws ExceptionGarveren {
		// A 1x1 grid lets the tabbed pane fill this panel.
		super(new GridLayout(1, 1));
		this.dataset = dataset;

		// Counts are narrowed from long to int.
		int nCols = (int) dataset.getNumberOfColumns();
		this.nRows = (int) dataset.getNumberOfRows();

		/* For each column: extract column from data matrix
		 * and form image description. */
		for(int i=0; i < nCols; i++) {
			if( dataset.columnIsEmpty(i) )
				continue;
			IPlotColumn column = ColumnFactory.create(dataset, i);
			this.columns.add(column);
		}

		// set seq id column
		this.seqIdIdx = SequenceDescription.getSequenceIDIndex(dataset);
		// sequences stays null when there is no sequence id column, and the plot panes receive
		// that null.
		if( this.seqIdIdx >= 0 )
			this.sequences = SequenceDescription.getSequenceDescription(dataset);

		// The list is created eagerly, so the null checks in the add, remove and refresh methods
		// only matter if it is cleared elsewhere.
		this.plotsToRefreshOnResize = new ArrayList<DataPlot>();

		plot_refresh_delegate = new WindowRefresher() {
			public void refresh() {
				if ( plotsToRefreshOnResize != null ) {
					for ( DataPlot dp : plotsToRefreshOnResize ) {
						// This is called on resize so each registered plot can lay itself out
						// again at the new size.
						dp.validate();
					}
				}
			}
		};

		// Sort the columns.
		Collections.sort(this.columns);

		/* Add requested tabs. */
		final JTabbedPane pg = new JTabbedPane();

		/* Set size. */
		pg.setPreferredSize(PANEL_MINIMUM_SIZE);
		// The tabbed pane is pinned to 600x600 for preferred, minimum, maximum and current size.
		pg.setMinimumSize(PANEL_MINIMUM_SIZE);
		pg.setMaximumSize(PANEL_MINIMUM_SIZE);
		pg.setSize(PANEL_MINIMUM_SIZE);

		add(pg);
		
		pg.add("Summary",createSummaryPane());
		
		GeneralDataPlotPane gdp = 
			new GeneralDataPlotPane(this.sequences, this.columns, this);

		if ( hasNumeric(columns)  )
			pg.add("Inspection (numerical)", gdp);
		else {
			JLabel noNumbers = new JLabel("No numerical values in data set");
			noNumbers.setEnabled(false);
			pg.add("Inspection (numerical)", noNumbers);
			// getTabCount()-1 addresses the tab just added.
			pg.setEnabledAt(pg.getTabCount()-1, false);
		}

		
		JPanel actualPane = createColumnPane();
		pg.add("Classes (discrete)",actualPane);
		if ( actualPane == null )
			pg.setEnabledAt(pg.getTabCount()-1, false);
		
		// Both sequence tabs need the platform flag and a sequence id column.
		if( this.INCLUDE_TIME_AUC_EXPERIMENTAL &&
				this.hasSeqId() )
			pg.add("Time AUC", new TimeAUCPlotPanel(this.sequences,this));
		
		if( this.INCLUDE_TIME_AUC_EXPERIMENTAL &&

				this.hasSeqId() )
			pg.add("Statistics", new SequenceStatisticsPlotPanel(this.sequences,this,this.columns));
	}
	
	public int getNumberOfRows() {
		return this.nRows;
	}
	
	public WindowRefresher getPlotRefresher() {
		return this.plot_refresh_delegate;
	}
	
	public boolean hasSeqId() {
		return this.seqIdIdx >= 0;
	}
	
	public ArrayList<String> getUniqueValuesOfColumn(long columnIndex) throws ExceptionGarveren {
		ArrayList<String> uniqueValues = new ArrayList<String>();
		// A null data set yields an empty list, not an exception.
		if ( dataset == null )
			return uniqueValues;
		uniqueValues.addAll(Arrays.asList(dataset.getDistinctValues(columnIndex)));
		return uniqueValues;
	}
	

	private JPanel createSummaryPane() throws ExceptionGarveren {
		JPanel summaryPane = new JPanel(new BorderLayout());
		JButton unique = new JButton(GarverenGUIConstants.get("DATA_MATRIX_Show_Unique_Values_column"));
		JButton summary = new JButton(GarverenGUIConstants.get("DATA_MATRIX_Compute_Summary"));
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.add(summary,"Before");
		buttons.add(unique,"After");
		summaryPane.add(buttons,"Last");
		
		long numberOfColumns = dataset.getNumberOfColumns();
		HashMap<String,ArrayList<String>> uniqueValues = new HashMap<String,ArrayList<String>>();
		// Distinct values are gathered for every column, including the empty ones left out of
		// columns.
		for ( long i = 0; i < numberOfColumns; i++ ) {
			ArrayList<String> values = getUniqueValuesOfColumn(i);
			uniqueValues.put(dataset.getColumnName(i), values);
		}
		unique.setAction(new GarverenGUIEventHandler.ShowUniqueValuesInDataFrame(GarverenGUIFrame.getInstance(),"/icons/20px/",unique,uniqueValues));
		
		JTextArea area = new JTextArea("");
		summary.setAction(new GarverenGUIEventHandler.CreateSummary(GarverenGUIFrame.getInstance(),"/icons/20px/",summary,area,dataset,columns));
		area.setEditable(false);
		summaryPane.add(new JScrollPane(area));
		return summaryPane;
	}
	
	/**
	 * Get index for a color.
	 * @param c	 The color.
	 * @return The index.
	 */
	static int getColorIndex(Color c) {
		return GarverenGUIColor.color2index(c);
	}

	/**
	 * Get the color for a color index.
	 * @param i	  The color index.
	 * @return The color.
	 */
	static public Color getColorFromIndex(int i) {
		return GarverenGUIColor.index2color(i);
	}


	/** Create bottom panel for x axis.
	 */
	private JPanel createBottomPanelXAxis(final DataPlot dp,final JComboBox jcb) {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));
		bottomPanel.add(new JLabel("X-axis (numerical)"));

		jcb.addItem("-- Select Column --");
		jcb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Object o = jcb.getSelectedItem();
				if( o != null ) {
					// Choosing the placeholder clears slot 0 (x). The colour selector uses slot 2.
					IPlotColumn column = (o instanceof IPlotColumn ? (IPlotColumn) o : null);
					dp.setColumn(column,0);
				}
			}
		});
		jcb.setPreferredSize(new Dimension(190, 10));
		bottomPanel.add(jcb);

		return bottomPanel;
	}


	/** Create bottom panel for y axis.
	 */
	private JPanel createBottomPanelYAxis () {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));
		bottomPanel.add(new JLabel("Y-axis (numerical)"));
		return bottomPanel;
	}

		/** Create bottom panel for color columns.
	 */
	private JPanel createBottomPanelColor(final DataPlot dp, final JComboBox colorColumns) {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));
		bottomPanel.add(new JLabel("Color (any type)"));
		
		colorColumns.addItem("-- Select Column --");
		colorColumns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Object o = colorColumns.getSelectedItem();
				IPlotColumn column = (o instanceof IPlotColumn ? (IPlotColumn) o : null);
				dp.setColumn(column,2);
			}
		});
		bottomPanel.add(colorColumns);
		colorColumns.setPreferredSize(new Dimension(190,10));
		return bottomPanel;
	}
	
	/**
	 * Creates a new data set holding the rows and columns shown by a plot.
	 * The rows are those of the plot's sequence, or all rows if no sequence is set.
	 * @param dataSet	The source data set.
	 * @param dp		The plot whose columns are projected.
	 */
	protected static DataSet
	getDataProjection(DataSet dataSet, DataPlot dp)
	throws ExceptionGarveren 
	{
		ExtendedDataSet df = new ExtendedDataSet();

		/* Rows: [first, last]. */
		SequenceDescription cSequence 			   = dp.getcSequence();
		IPlotColumn cX						   = dp.getcX();
		List<IPlotColumn> cYCols				   = dp.getcYCols();
		IPlotColumn cColor					   = dp.getcColor();

		/* Create columns. */
		df.newColumn("Row Id");

		// add column used to store seq id information
		if( cSequence != null ) {
			assert SequenceDescription.sequenceIdIsSet(dataSet)
				: "dataset has a column marked as seq id";
			df.newColumn
				(dataSet.getColumnName(SequenceDescription.getSequenceIDIndex(dataSet)));
		}

		/* We suppose that we have a column with the name "Row Id"
		 * if cX == null. */
		if( cX != null ) {
			assert "Row Id".equals(cX.getName())
				|| DataMatrix.getColumnByName(dataSet, cX.getName()) >= 0
				: "\"Row Id\" or dataset has a column with same name as cX: " + cX.getName();

			// A "Row Id" x column reuses projection column 0 instead of adding a duplicate. It is
			// later refilled with the same row numbers and renamed "Row Id (x)".
			if ( !"Row Id".equals(cX.getName()) )
				df.newColumn(cX.getName());
		}

		/* We suppose that cYCols are non null. */
		for(IPlotColumn c: cYCols) {
			if( c == null )
				// end of yc
				continue;

			try {
				assert DataMatrix.getColumnByName(dataSet, c.getName()) >= 0
					: "dataset has a column with same name as yc: " + c.getName();
			} catch(AssertionError e) {
				// skip columns missing from the dataset
				continue;
			}
			df.newColumn(c.getName());
		}

		if( cColor != null ) {
			assert DataMatrix.getColumnByName(dataSet, cColor.getName()) >= 0
				: "dataset has a column with same name as cColor " + cColor.getName();

			df.newColumn(cColor.getName());
		}

		// The row range is inclusive. With no sequence it is 0..nRows-1, so an empty data set
		// gives last = -1 and every copy loop runs zero times.
		long first;
		long last;
		if( cSequence != null ) {
			first = cSequence.first;
			last = cSequence.last;
		} else {
			first = 0;
			last = dataSet.getNumberOfRows()-1;
		}

		/* copy the data into the data frame. */
		for(long i=0; i<last - first + 1; i++) {
			String index = String.valueOf(first+i);

			df.newRow();
			df.setDataItem(i, 0, String.valueOf(first+i)
			);
		}

		// add seq id
		if( cSequence != null ) {
			assert SequenceDescription.sequenceIdIsSet(dataSet)
				: "dataset has a column marked as seq id";
			assert DataMatrix.getColumnByName
				(df, dataSet.getColumnName(SequenceDescription.getSequenceIDIndex(dataSet))) >= 0
				: "projection has same seq id column as dataset";

			long colSrc = SequenceDescription.getSequenceIDIndex(dataSet);
			long colDest = SequenceDescription.getSequenceIDIndex(df);

			for(long i=0;i<last - first + 1; i++) {
				String index = String.valueOf(first+i);
	
				// Every projected row carries the single id of the plotted sequence.
				df.setDataItem(i, colDest, cSequence.id);
			}
		}

		/* Set data for x and yc columns. */
		if( cX != null ) {
			assert DataMatrix.getColumnByName(df, cX.getName()) >= 0
				: "projection has a column with same name as cX";

			long colDest = DataMatrix.getColumnByName(df, cX.getName());
			long colSrc  = DataMatrix.getColumnByName(dataSet, cX.getName());

			/* We suppose that there is at least a record. */
			if ( "Row Id".equals(cX.getName())  ) {
				for(long i = 0; i<last - first + 1; i++) {
					df.setDataItem(i, colDest, String.valueOf(first+i));
				}
			} else {
				for(long i = 0; i<last - first + 1; i++) {
					df.setDataItem(i, colDest, 
										dataSet.getDataItem(first+i,colSrc));
				}
			}

			 // add suffix to column name 
			df.setColumnName(colDest, cX.getName() + " (x)");
		}

		if( cYCols != null ) {
			for(IPlotColumn c: cYCols)
			{
				if( c == null )
					// end of yc
					continue;

				try {
					assert DataMatrix.getColumnByName(df, c.getName()) >= 0
						: "projection has a column with same name as yc";
				} catch(AssertionError e) {
					// skip columns missing from the projection
					continue;
				}

				long colDest = DataMatrix.getColumnByName(df, c.getName());
				long colSrc = DataMatrix.getColumnByName(dataSet, c.getName());

				/* We suppose that there is at least a record. */
					for(long i = 0; i<last - first + 1; i++) {
						df.setDataItem(i, colDest, dataSet.getDataItem(first+i,colSrc));
					}
				// add suffix to column name 
				df.setColumnName(colDest, c.getName() + " (y)");
			}
		}

		if( cColor != null ) {
			assert DataMatrix.getColumnByName(df, cColor.getName()) >= 0
				: "dataset has a column with same name as cColor";

			long colDest = DataMatrix.getColumnByName(df, cColor.getName());
			long colSrc  = DataMatrix.getColumnByName(dataSet, cColor.getName());

			/* We suppose that there is at least a record. */
				for(long i = 0; i<last - first + 1; i++) 
					df.setDataItem(i, colDest, dataSet.getDataItem(first+i,colSrc));
			/* add suffix to column name */
			df.setColumnName(colDest, cColor.getName() + " (color)");
		}

		return df;
	}

	/***********************************************************************
	 * Column Pane specialty.
	 **********************************************************************/

	/** Create column pane.
	 *	@return New pane, or null if no relevant columns
	 */
	private JPanel createColumnPane() {
		int discretes = 0;
		for(IPlotColumn c: columns)
			discretes = (c.isLabelled() || discretes!=0 ? 1 : 0);
		if(discretes==0)
			return null;
		JPanel columnPane = new JPanel(new BorderLayout());
		JPanel selectors = new JPanel(new GridLayout(2,2));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setDividerLocation(0.5);

		final ColumnMatrix cells = new ColumnMatrix();
		split.setLeftComponent(cells);
		final ColumnPlot plot = new ColumnPlot();
		split.setRightComponent(plot);

		/* RelationSelector. */
		selectors.add(new JLabel("Target (discrete)"));
		selectors.add(new JLabel("Variable (discrete)"));

		/* Add columns to combo box. */
		final JComboBox jcb = new JComboBox();
		jcb.addItem("-- Select Column --");

		jcb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Object o = jcb.getSelectedItem();
				IPlotColumn c = (o instanceof IPlotColumn ? (IPlotColumn) o : null);
				cells.setTarget(c);
				plot.setCounts(cells);
			}
		});
		selectors.add(jcb);

		final JComboBox jcb2 = new JComboBox();
		jcb2.addItem("-- Select Column --");
		jcb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Object o = jcb2.getSelectedItem();
				IPlotColumn c = (o instanceof IPlotColumn ? (IPlotColumn) o : null);
				cells.setVariable(c);
				plot.setCounts(cells);
			}
		});
		selectors.add(jcb2);

		// Only non-empty, non-numeric columns are offered as target or variable.
		for(IPlotColumn c2: columns)
			if(!c2.isEmpty()) {
				if(!c2.isNumeric()) {
					jcb2.addItem(c2);
					jcb.addItem(c2);
				}
			}
		columnPane.add(split,BorderLayout.CENTER);
		columnPane.add(selectors,BorderLayout.SOUTH);
		return columnPane;

	}

	/** Column Counts.
	 */
	private class ColumnMatrix extends JPanel {

		private PrehashedColumn target = null;
		private PrehashedColumn variable = null;
		protected final JTable jtable;
		public int dimensionX = 0;
		public int dimensionY = 0;
		public String[] labelsX = null;
		public String[] labelsY = null;
		public int[][] counts = null;

		public ColumnMatrix() {
			super(new GridLayout(1,1));
			jtable = new JTable();
			jtable.setColumnSelectionAllowed(true);
			jtable.setRowSelectionAllowed(true);
			jtable.setTableHeader(null);
			jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(jtable));
		}

		public void setTarget(IPlotColumn c) {
			// Columns come from ColumnFactory, which always builds PrehashedColumn. The
			// placeholder string arrives here as null.
			target = (PrehashedColumn) c;
			try {
				computeAndUpdate();
			} catch(Exception e) {
				counts = null;
				d.log(e);
			}
		}
		public void setVariable(IPlotColumn c) {
			variable = (PrehashedColumn) c;
			try {
				computeAndUpdate();
			} catch(Exception e) {
				counts = null;
				d.log(e);
			}
		}

		private void computeAndUpdate() 
		throws Exception 
		{
			d.log();
			// Counts are cleared and the table is hidden first, so an early return or exception
			// leaves nothing stale. ColumnPlot treats null counts as "draw nothing".
			counts = null;
			jtable.setVisible(false);
			if(target == null || variable == null) {
				return;
			}
			

			/* Variable in this (x-direction). */
			labelsX = new String[variable.numStates + 1];
			for (int i = 0; i < variable.numStates; i++)
				if (variable.type == 0)
					labelsX[i] = "" + variable.sortedDistinctValues[i];
				else
					labelsX[i] = variable.distinctValues[i];
			labelsX[variable.numStates] = "Missing";

			/* Class in this (y-direction). */
			labelsY = new String[target.numStates + 1];
			for (int i = 0; i < target.numStates; i++)
				if (target.type == 0)
					labelsY[i] = "" + target.sortedDistinctValues[i];
				else
					labelsY[i] = target.distinctValues[i];
			labelsY[target.numStates] = "Missing";


			dimensionX = labelsX.length;
			dimensionY = labelsY.length;

			counts = new int[dimensionX][dimensionY];
			/* Counts; missing values are counted in the last state. */
			for (int i = 0; i < nRows; i++) {
				int sx = variable.numStates;
				if ( !variable.missing[i] )
					sx = variable.states[i];
				int sy = target.numStates;
				if ( !target.missing[i] )
					sy = target.states[i];
				counts[sx][sy]++;
			}

			// Layout is row 0 with the variable name in column 1, and row 1 with the target name
			// and then the variable labels. Rows 2 onwards hold a target label followed by its
			// counts. For example, 3 target states and 4 variable states (each plus "Missing")
			// give a 6 x 5 table.
			DefaultTableModel classCountsTable = new DefaultTableModel(labelsY.length + 2, labelsX.length + 1) {
				//Returning false keeps the table from being modified by the user.
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			classCountsTable.setValueAt(target.name, 1, 0);

			for (int i = 0; i < labelsX.length; i++)
				classCountsTable.setValueAt(labelsX[i], 1, i+1);

			for (int i = 0; i < dimensionX; i++)
				for (int j = 0; j < dimensionY; j++)
					classCountsTable.setValueAt("" + counts[i][j], j+2, i+1);

			classCountsTable.setValueAt(variable.name, 0, 1);


			for (int i = 0; i < dimensionY; i++) {
				classCountsTable.setValueAt(labelsY[i], i+2, 0);
			}
			jtable.setModel(classCountsTable);
			jtable.setVisible(true);
			jtable.validate();
		}
	}

	/**
	 * Plot the contents of a column matrix.
	 */
	private class ColumnPlot
	extends JPanel 
	{
		private PrehashedColumn cls;
		private PrehashedColumn var;
		
		/** Plot image. */
		private BufferedImage plotImage;

		/** Icon for plot image. */
		private ImageIcon imageIcon;

		/** Replicate counts for x and y categories. */
		private int	 dimensionX	 = 0;
		private int	 dimensionY	 = 0;
		private String[]	labelsX	 = null;
		private String[]	labelsY	 = null;
		private int[][]	  counts   = null;

		/** The table showing the counts. */
		private JTable jtable		 = null;

		/** Constructor
		 */
		public ColumnPlot() {
			super(new GridLayout(1,1));
			imageIcon = new ImageIcon();
			JLabel label = new JLabel(imageIcon) {
				/** Get tooltip described by this plot.
				 *  @param e   Location of mouse cursor.
				 */
				public String getToolTipText(MouseEvent e)
				{
					// counts is null until both selectors are set and counting succeeds.
					// getXYFromPoint relies on counts being non-null.
					if(counts == null)
						return null;

					/* Find X and Y values from point. */
					int[] xy = getXYFromPoint(e.getX(),e.getY());
					if(xy == null)
						return null;
					return cls.name+"="+labelsY[xy[1]]+"; "+var.name+"="+labelsX[xy[0]];
				}
			};
			/* Enable tooltips. */
			ToolTipManager.sharedInstance().registerComponent(label);
			add(label,BorderLayout.CENTER);
			label.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(counts != null) {
						jtable.clearSelection();
						int[] xy = getXYFromPoint(e.getX(),e.getY());
						if(xy == null)
							return;
						// The offsets match the table layout: rows 0 and 1 hold the headers, and
						// column 0 holds the target labels.
						jtable.changeSelection(2+xy[1],1+xy[0],true,false);
					}
				}
			});


			setMinimumSize(new Dimension(10,10));
			this.addComponentListener(new ComponentAdapter() {
				// Resizing forces a rebuild and repaint.
				public void componentResized(ComponentEvent e) {
					ColumnPlot.this.validate();
					ColumnPlot.this.repaint();
				}
			});
		}

		/* Here we rebuild the image, when we get a sensible size. */
		public void validate() {
			super.validate();
			rebuild();
		}

		/** Set new counts on new size.
		 */
		public void setCounts(ColumnMatrix cells) {
			this.cls = cells.target;
			this.var = cells.variable;
			this.dimensionX = cells.dimensionX;
			this.dimensionY = cells.dimensionY;
			this.labelsX = cells.labelsX;
			this.labelsY = cells.labelsY;
			this.counts = cells.counts;
			this.jtable = cells.jtable;
			rebuild();
			validate();
			repaint();
		}
		
		/** Rebuild this plot.
		 */
		private void rebuild() {
			/* Get size of this plot. */
			Dimension size = getSize();
			// Before layout the size is zero; no image is built until a real size arrives.
			if(size.width <= 0 || size.height <= 0)
				return;

			/* Initialize image. */
			plotImage = new BufferedImage(size.width,size.height,BufferedImage.TYPE_INT_RGB);
			imageIcon.setImage(plotImage);

			/* Get graphics. */
			Graphics2D g2d = plotImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setColor(Color.BLACK);

			g2d.drawString("This is gona be awesome", 70, 20);

			g2d.setColor(AnalysisPanel.PLOT_BG_COLOR);
			g2d.fillRect(0,0,size.width,size.height);

			if(counts == null)
				return;

			/* Compute dimensions. */
			int columnWidth = size.width/dimensionX;
			if(columnWidth < 3)
				columnWidth = 3;

			/* Find maximum number. */
			int count = 0;
			for(int i=0;i<dimensionX;i++) {
				int x = 0;
				for(int j=0;j<dimensionY;j++)
					x += counts[i][j];
				if(count < x)
					count = x;
			}
			if(count == 0)
				count = 1;
			// The tallest bar fills the full height. For example, height 300 and a largest column
			// total of 150 give 2.0 px per row. count is forced to 1 so that all-zero counts do
			// not divide by zero.
			float yScale = (float) size.height / count;

			/* Draw columns. */
			int x = 0;
			for(int i=0;i<dimensionX;i++) {

				count = 0;
				for(int j=0;j<dimensionY;j++) {
					// Segments are stacked from the last target state down, so "Missing" sits at
					// the bottom of each bar. Heights are truncated to int, so a small count can
					// draw as a zero-height segment.
					int x2 = (int) (counts[i][dimensionY-1-j] * yScale);
					count += x2;
					// Colours cycle every 64 target states. The indices ir, ig and ib each run
					// 0..3, and each channel is 0x3f + k*0x40, giving 0x3f, 0x7f, 0xbf or 0xff.
					// For example, j=5 gives ir=0, ig=1, ib=1, which is Color(0x7f,0x7f,0x3f).
					int part = j%64;
					int ir = part / 16;
					int ig = (part-ir*16) / 4;
					int ib = (part-ir*16-ig*4);
					g2d.setColor(new Color(0x3f+ig*0x40,0x3f+ib*0x40,0x3f+ir*0x40));
					g2d.fillRect(x,size.height-count,columnWidth,x2);
					g2d.setColor(Color.BLACK);
					g2d.drawRect(x,size.height-count,columnWidth,x2);
				}
				x += columnWidth;
			}
		}

		/** Get index from point.
		 *  @param px  X-axis coordinate of point.
		 *  @param py  Y-axis coordinate of point.
		 *  @return Array with X [0] and Y [1] value corresponding to point, or null if point not within matrix.
		 */
		private int[] getXYFromPoint(int px,int py) {
			/* The integer values in xy refers to the numbering of the rows and columns in the matrix
			 * that is about to be shown in the column pane's jTable. It is important to return values
			 * related to this numbering and not the values corresponding to the coordinates of the actual
			 * image.*/
			int [] xy = {0,0};

			/* Get size of this plot. */
			Dimension size = getSize();

			/* Compute dimensions. */
			int columnWidth = size.width/dimensionX;
			if(columnWidth < 3)
				columnWidth = 3;

			/* Find maximum number. */
			int count = 0;
			for(int i=0;i<dimensionX;i++) {
				int x = 0;
				for(int j=0;j<dimensionY;j++)
					x += counts[i][j];
				if(count < x)
					count = x;
			}
			if(count == 0)
				count = 1;
			float yScale = (float) size.height / count;

			/* Find the bar containing the point. */
			int startX = 0;
			// Returned indices are matrix indices (variable state, target state), not pixel
			// positions.
			for(int i=0;i<dimensionX;i++) {
				xy[0] = i;		  /*x direction*/
				count = 0;
				for(int j=0;j<dimensionY;j++) {
					xy[1] = dimensionY-1-j;		/*y direction*/
					int x2 = (int) (counts[i][dimensionY-1-j] * yScale);
					count += x2;
					/* Check if point is within bar rectangle. */
					if(px >= startX && px <= startX+columnWidth && py > size.height-count && py <= size.height-count+x2)
						return xy;
				}
				startX += columnWidth;
			}
			return null;
		}

	}

		/**
		 * Creates the plot column for a column of the data set.
		 */
		private static class ColumnFactory {

			private static IPlotColumn
				create(DataSet dataSet, int colIndex) 
			throws ExceptionGarveren 
			{
				return new PrehashedColumn(dataSet, colIndex);
			}
	
		}

	}
