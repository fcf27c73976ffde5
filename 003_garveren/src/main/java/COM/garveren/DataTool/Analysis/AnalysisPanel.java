/*
 * Builds a tabbed Swing view that summarises a DataSet and plots its columns. The constructor
 * wraps every non-empty column in a PrehashedColumn, sorts them, and looks up sequence
 * descriptions when a sequence-id column exists. It then adds these tabs: a text summary, a
 * numeric inspection tab, a discrete contingency tab, and, when enabled, sequence tabs. In the
 * contingency tab two combo boxes feed a shared ColumnMatrix, which counts label pairs into a
 * table. ColumnPlot then draws the same counts as stacked bars. getDataProjection copies a plot's
 * selected columns into a new data set, one row per source row in range.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.GarverenGUIColor;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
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

public class AnalysisPanel extends javax.swing.JPanel {

	/**
	 * True when any of the three Platform flags is set; only then are the Time AUC and Statistics
	 * tabs offered.
	 */
	private final boolean INCLUDE_TIME_AUC_EXPERIMENTAL = Platform.amidst || Platform.selsus || Platform.openness;

	//the dataset
	private final DataSet dset;

	public DataSet getDataset() {
		return dset;
	}	

	//precomputed property of columns
	private static class ColumnFactory {
		/**
		 * Every plotted column goes through here, so ColumnMatrix can rely on the PrehashedColumn
		 * cast.
		 */
		private static IPlotColumn create(final DataSet dset, final int c) throws ExceptionGarveren {
			return new PrehashedColumn(dset, c);
		}
	};

	//plotted columns
	private final ArrayList<IPlotColumn> columns = new ArrayList<IPlotColumn>();	
	/**
	 * Taken once from NetworkModel when the class loads.
	 */
	static final double INFINITY = NetworkModel.INFINITY();

	//dataset rows
	private final int numRows;

	public static final Color PLOT_BG_COLOR = java.awt.Color.WHITE;

	//panel minimum size
	private static final Dimension PANEL_MINIMUM_SIZE = new Dimension(600, 600);

	public static final Dimension WINDOW_MINIMUM_SIZE = new Dimension(600, 600 + 20);

	/**
	 * Callback that a plot pane can fetch through getPlotRefresher to re-validate the plots
	 * registered for resize.
	 */
	public interface WindowRefresher {
		void refresh();
	}

	private WindowRefresher plot_refresh_delegate;

	/**
	 * Plots whose validate is called by the refresher; the constructor creates the list, and the
	 * add method also creates it if it is still null.
	 */
	List<DataPlot> plotsToRefreshOnResize;
	public void addPlotForRefreshOnResize(DataPlot dp) {
		if (plotsToRefreshOnResize == null) {
			plotsToRefreshOnResize = new ArrayList<DataPlot>();
		}
		plotsToRefreshOnResize.add(dp);
	}

	public void removePlotForRefreshOnResize(DataPlot dp) {
		if (plotsToRefreshOnResize != null) {
			plotsToRefreshOnResize.remove(dp);
		}
	}

	public int getNumberOfRows() {
		return numRows;
	}

	/**
	 * Returns at the first numeric column; an empty list gives false.
	 */
	private static boolean hasNumeric(List<IPlotColumn> columns2) {
		for (IPlotColumn x : columns2) {
			if (x.isNumeric()) {
				return true;
			}
		}		
		return false;
	}
	/**
	 * Index of the sequence-id column, or negative when the data set has none; hasSeqId and the
	 * sequence tabs depend on it.
	 */
	private int seqIdIdx = -1;
	private List<SequenceDescription> sequences = null;

	public WindowRefresher getPlotRefresher() {
		return plot_refresh_delegate;
	}

	/**
	 * Throws when column wrapping, the summary, or sequence lookup fails, so no half-built panel
	 * is returned.
	 */
	public AnalysisPanel(final DataSet dset) throws ExceptionGarveren {		
		super(new java.awt.GridLayout(1, 1));		
		this.dset = dset;

		//propagate dataset data to Analysis panel
		final int numColumns = (int)this.dset.getNumberOfColumns();
		numRows = (int)this.dset.getNumberOfRows(); //the number of rows

		//discard empty columns
		for (int i = 0; i < numColumns; ++i) {
			// Empty columns are skipped, so positions in columns do not match data set column
			// indexes.
			if (this.dset.columnIsEmpty(i) == false) {
				//add objects for the columns	
				columns.add(ColumnFactory.create(this.dset, i));				
			}
		}		

		// sequences stays null when no sequence-id column is found.
		seqIdIdx = SequenceDescription.getSequenceIDIndex(this.dset);
		if (seqIdIdx >= 0) {
			sequences = SequenceDescription.getSequenceDescription(this.dset);
		}

		plotsToRefreshOnResize = new ArrayList<DataPlot>();
		// Calls validate on each registered plot in the order they were added; removed plots are
		// no longer touched.
		plot_refresh_delegate = (new WindowRefresher() {			
			public void refresh() {
				if (plotsToRefreshOnResize != null) {
					for (DataPlot dp : plotsToRefreshOnResize) {
						dp.validate();
					}
				}				
			}
		});


		// Sorts by IPlotColumn's own ordering, which also sets the order of the summary entries
		// and combo box items.
		Collections.sort(columns);

		//building the GUI
		final JTabbedPane tabbedPane = new JTabbedPane();		
		tabbedPane.setPreferredSize(PANEL_MINIMUM_SIZE);
		tabbedPane.setMinimumSize(PANEL_MINIMUM_SIZE);
		tabbedPane.setMaximumSize(PANEL_MINIMUM_SIZE);
		tabbedPane.setSize(PANEL_MINIMUM_SIZE);
		add(tabbedPane);

		tabbedPane.add("Summary", createSummaryPane());
		
		//general data plots
		final GeneralDataPlotPane c = new GeneralDataPlotPane(sequences, columns, this);		
		// The inspection pane is built either way, but it only becomes a tab when at least one
		// column is numeric; otherwise a disabled label holds its place.
		if (hasNumeric(columns)) {
			tabbedPane.add("Inspection (numerical)", c);
		} else {
			//disabled tab when there is nothing numerical to inspect
			final JLabel disabledLabel = new JLabel("No numerical values in data set");
			disabledLabel.setEnabled(false);
			tabbedPane.add("Inspection (numerical)", disabledLabel);
			// The tab just added is the last one, so getTabCount() - 1 is its index.
			tabbedPane.setEnabledAt(tabbedPane.getTabCount() - 1, false);
		}

		// Returns null when no column is labelled; the tab is still added with that component and
		// then disabled.
		final JPanel colPane = createColumnPane();
		tabbedPane.add("Classes (discrete)", colPane);
		if (colPane == null) {
			tabbedPane.setEnabledAt(tabbedPane.getTabCount() - 1, false);
		}

		// Both sequence tabs need the sequences list, which is only loaded when hasSeqId is true.
		if (INCLUDE_TIME_AUC_EXPERIMENTAL && hasSeqId()) {
			tabbedPane.add("Time AUC", new TimeAUCPlotPanel(sequences, this));
		}

		if (INCLUDE_TIME_AUC_EXPERIMENTAL && hasSeqId()) {
			//we need seq
			tabbedPane.add("Statistics", new SequenceStatisticsPlotPanel(sequences, this, columns));
		}

	}

	public boolean hasSeqId() {
		return seqIdIdx >= 0;		
	}


	/**
	 * Lists each column's type and counts. Percentage missing is 100 * missing / rows, so 5
	 * missing of 200 rows prints 2.5.
	 */
	private JPanel createSummaryPane() throws ExceptionGarveren {
		JPanel summaryPane = new JPanel(new java.awt.GridLayout(1, 1));
		StringBuilder sb = new StringBuilder();
		sb.append("== Dataset ==\n");
		sb.append("Rows: " + numRows);
		sb.append('\n');
		sb.append("Columns: " + columns.size());
		// The gap between all columns and kept columns is the number of empty columns discarded in
		// the constructor.
		int allCols = (int)dset.getNumberOfColumns();
		if (columns.size() != allCols) {
			sb.append('\n');
			sb.append("+ empty columns: " + (allCols - columns.size()));
		}
		sb.append("\n\n");
		sb.append("== Columns ==\n");
		for (IPlotColumn pc : columns) {
			sb.append("Name: " + pc.getName());
			sb.append('\n');
			sb.append("Data type: ");
			// Checks run in this order, so a column that reports more than one type is shown as
			// the first match. A column that is none of the three leaves the type blank.
			if (pc.isNumeric()) {
				sb.append("Number");
			} else if (pc.isInterval()) {
				sb.append("Interval");
			} else if (pc.isLabelled()) {
				sb.append("Text label");
			}
			sb.append('\n');
			sb.append("Values: " + pc.values());
			sb.append('\n');
			sb.append("Distinct values: ");
			sb.append("" + pc.distinctValues());			
			sb.append('\n');
			sb.append("Missing values: " + pc.missingValues());
			sb.append('\n');
			sb.append("Percentage missing values " + 100.0 * (pc.missingValues() ) / (pc.rows()) );
			sb.append("\n\n");
		}
		JTextArea content = new JTextArea(sb.toString());
		content.setEditable(false);
		JScrollPane sp = new JScrollPane(content);
		summaryPane.add(sp);
		return summaryPane;
	}

	/**
	 * Both helpers delegate to GarverenGUIColor's index/colour mapping.
	 */
	static int getColorIndex(Color c) {
		return GarverenGUIColor.color2index(c);
	}

	static Color getColorFromIndex(int x) {
		return GarverenGUIColor.index2color(x);
	}
	

	
	//DataPlot plot receives the selected column objects
	private JPanel createBottomPanelXAxis(final DataPlot plot, final JComboBox combo) {
		JPanel bottomPanelX = new JPanel();
		bottomPanelX.setLayout(new javax.swing.BoxLayout(bottomPanelX, javax.swing.BoxLayout.Y_AXIS));
		bottomPanelX.add(new javax.swing.JLabel("X-axis (numerical)"));

		// The placeholder string is item 0; choosing it is not an IPlotColumn, so x becomes null.
		combo.addItem("-- Select Column --");
		combo.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				final Object selected = combo.getSelectedItem();
				if (selected != null) {
					IPlotColumn x = selected instanceof IPlotColumn ? (IPlotColumn)selected : null;
					// Slot 0 of the plot receives the X column; a null selection skips the call
					// entirely.
					plot.setColumn(x, 0);
				}
			}					 

		});		
		
		combo.setPreferredSize(new Dimension(190, 10));
		bottomPanelX.add(combo);
		return bottomPanelX;
	}

	private JPanel createBottomPanelYAxis() {
		JPanel bottomPanelY = new JPanel();
		bottomPanelY.setLayout(new javax.swing.BoxLayout(bottomPanelY, javax.swing.BoxLayout.Y_AXIS));
		bottomPanelY.add(new javax.swing.JLabel("Y-axis (numerical)"));
		return bottomPanelY;
	}

	//DataPlot plot explained in method earlier
	private JPanel createBottomPanelColor(final DataPlot plot, final JComboBox combo) {
		JPanel bottomPanelColor = new JPanel();
		bottomPanelColor.setLayout(new javax.swing.BoxLayout(bottomPanelColor, javax.swing.BoxLayout.Y_AXIS));
		bottomPanelColor.add(new javax.swing.JLabel("Color (any type)"));

		// Unlike the X listener, a placeholder or null selection here still calls setColumn,
		// clearing slot 2.
		combo.addItem("-- Select Column --");
		combo.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				final Object selected = combo.getSelectedItem();
				IPlotColumn x = selected instanceof IPlotColumn ? (IPlotColumn)selected : null;
				plot.setColumn(x, 2);				
			}					 

		});		
		bottomPanelColor.add(combo);
		combo.setPreferredSize(new Dimension(190, 10));	

		return bottomPanelColor;
	}


	/**
	 * Column 0 is always "Row Id". After it come the sequence-id column, X, each Y and the colour
	 * column, each when present. Rows run from first to last inclusive, so a sequence with first
	 * 10 and last 14 gives five rows with ids "10" to "14". Projection row id reads source row
	 * first + id.
	 */
	protected static DataSet getDataProjection(DataSet ds_src, DataPlot dp) throws ExceptionGarveren {
		final ExtendedDataSet ds_data_proj = new ExtendedDataSet();

		final SequenceDescription cSequence = dp.getcSequence();
		final IPlotColumn cX = dp.getcX();
		final List cYCols = dp.getcYCols();
		final IPlotColumn cColor = dp.getcColor();

		// Column order here fixes the indexes later looked up by name.
		ds_data_proj.newColumn("Row Id");
		if (cSequence != null) {
			assert SequenceDescription.sequenceIdIsSet(ds_src) : "dataset has a column marked as seq id";					
			ds_data_proj.newColumn(ds_src.getColumnName(SequenceDescription.getSequenceIDIndex(ds_src)));
		}

		if (cX != null) {
			assert "Row Id".equals(cX.getName()) ||  DataMatrix.getColumnByName(ds_src, cX.getName()) >= 0 :
				"\"Row Id\" or dataset has a column with same name as cX: " + cX.getName();
			// An X column named "Row Id" gets no new column; its lookup finds column 0, which is
			// refilled with the same ids and renamed "Row Id (x)".
			if (! "Row Id".equals(cX.getName())) {
				ds_data_proj.newColumn(cX.getName());
			}				
		} 
		
		for (Iterator it = cYCols.iterator() ; it.hasNext() ; ) {
			final IPlotColumn cYi = (IPlotColumn)it.next();
			if (cYi != null) {
				assert DataMatrix.getColumnByName(ds_src, cYi.getName()) >= 0 :
					"dataset has a column with same name as yc: " + cYi.getName();
				ds_data_proj.newColumn(cYi.getName());					
			}
		}
		
		if (cColor != null) {
			assert DataMatrix.getColumnByName(ds_src, cColor.getName()) >= 0 :
				"dataset has a column with same name as cColor " + cColor.getName();
			ds_data_proj.newColumn(cColor.getName());			
		}
		
		//fill it
		final long first;
		final long last;
		// A selected sequence limits the copy to its row range; otherwise every source row is
		// used.
		if (cSequence != null) {
			first = cSequence.first;
			last = cSequence.last;
		} else {
			first = 0;
			last = ds_src.getNumberOfRows() - 1;
		}

		//one row per source row, with its row id
		for (long id = 0; (first + id) <= last; ++id) {
			ds_data_proj.newRow();			
			String.valueOf((first + id));
			ds_data_proj.setDataItem(id, 0, String.valueOf(first + id));
		}

		
		// Every projected row gets the sequence's id value in the projection's own sequence-id
		// column.
		if (cSequence != null) {
			assert SequenceDescription.sequenceIdIsSet(ds_src) : "dataset has a column marked as seq id";			
			assert DataMatrix.getColumnByName(ds_data_proj, ds_src.getColumnName(SequenceDescription.getSequenceIDIndex(ds_src))) >= 0 : "projection has same seq id column as dataset";			
			long seq_id_src = SequenceDescription.getSequenceIDIndex(ds_src);
			long seq_id_proj = SequenceDescription.getSequenceIDIndex(ds_data_proj);

			for (long id = 0; (first + id) <= last; ++id) {
				String.valueOf(first + id);
				ds_data_proj.setDataItem(id, seq_id_proj, cSequence.id);				
			}
		}

		
		// Each column is found by its original name before any renaming. The suffix is applied
		// only after filling, because lookups by the unsuffixed name would fail afterwards.
		if (cX != null) {
			assert DataMatrix.getColumnByName(ds_data_proj, cX.getName()) >= 0 : "projection has a column with same name as cX";
			long colIdxSrc = DataMatrix.getColumnByName(ds_src, cX.getName());
			long colIdxParent = DataMatrix.getColumnByName(ds_data_proj, cX.getName());
			
			// Row ids are written as source row numbers, not projection indexes.
			if ("Row Id".equals(cX.getName())) {
				for (long id = 0; (first + id) <= last; ++id) {
					ds_data_proj.setDataItem(id, colIdxParent, String.valueOf(first + id));					
				}
			} else {
				for (long id = 0; first + id <= last; ++id) {
					ds_data_proj.setDataItem(id, colIdxParent,
							ds_src.getDataItem(first + id, colIdxSrc)
							);					
				}
			}

			ds_data_proj.setColumnName(colIdxParent, cX.getName() + " (x)");
		}


		if (cYCols != null) {
			for (Iterator it = cYCols.iterator(); it.hasNext();) {
				IPlotColumn y_col = (IPlotColumn) it.next();
				if (y_col != null) {
					assert DataMatrix.getColumnByName(ds_data_proj, y_col.getName()) >= 0 : "projection has a column with same name as yc";
					long colIdxSrc = DataMatrix.getColumnByName(ds_src, y_col.getName());
					long colIdxParent = DataMatrix.getColumnByName(ds_data_proj, y_col.getName());					

					for (long id = 0; first + id <= last; ++id) {
						ds_data_proj.setDataItem(id, colIdxParent,
								ds_src.getDataItem(first + id, colIdxSrc)
								);					
					}
					// The " (y)" suffix marks the column's role in the exported projection.
					ds_data_proj.setColumnName(colIdxParent, y_col.getName() + " (y)");					
				}

			}
		}
		
		if (cColor != null) {
			assert DataMatrix.getColumnByName(ds_data_proj, cColor.getName()) >= 0 : "dataset has a column with same name as cColor";
			long colIdxSrc = DataMatrix.getColumnByName(ds_src, cColor.getName());
			long colIdxParent = DataMatrix.getColumnByName(ds_data_proj, cColor.getName());

			for (long id = 0; first + id <= last; ++id) {				
				ds_data_proj.setDataItem(id, colIdxParent,
						ds_src.getDataItem(first + id, colIdxSrc)
						);					
			}
			
			// The colour column is copied unchanged and only its name is suffixed.
			ds_data_proj.setColumnName(colIdxParent, cColor.getName() + " (color)");
		}
		

		return ds_data_proj;
	}

	/**
	 * Offers only non-empty, non-numeric columns as both target and variable. Each selection
	 * recomputes the matrix and then hands it to the plot.
	 */
	private JPanel createColumnPane() {

		boolean hasLabelledData = false;
		for (IPlotColumn x : columns) {
			hasLabelledData = hasLabelledData || x.isLabelled();
		}

		// With no labelled column there is nothing to cross-tabulate, and the constructor disables
		// the tab.
		if (hasLabelledData == false) {
			return null;
		}

		// Matrix table on the left, stacked bar plot on the right, and the two combo boxes with
		// their captions below.
		JPanel colPane = new JPanel(new BorderLayout());
		JPanel colChoose = new JPanel(new GridLayout(2, 2));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setDividerLocation(0.5);

		final ColumnMatrix matrix = new ColumnMatrix();
		split.setLeftComponent(matrix);

		final ColumnPlot plot = new ColumnPlot();	
		split.setRightComponent(plot);

		colChoose.add(new JLabel("Target (discrete)"));
		colChoose.add(new JLabel("Variable (discrete)"));

		//popup lists
		final JComboBox classes = new JComboBox();
		classes.addItem("-- Select Column --");
		// setCounts must run after setTarget, because the plot copies the matrix fields that the
		// recompute has just replaced.
		classes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				final Object selected = classes.getSelectedItem();
				IPlotColumn cls = selected instanceof IPlotColumn ? (IPlotColumn)selected : null;
				matrix.setTarget(cls);				
				plot.setCounts(matrix);
			}			
		});
		colChoose.add(classes);			

		final JComboBox variables = new JComboBox();
		variables.addItem("-- Select Column --");

		variables.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Object selected = variables.getSelectedItem();		
				IPlotColumn var = selected instanceof IPlotColumn ? (IPlotColumn)selected : null;
				matrix.setVariable(var);
				plot.setCounts(matrix);
			}			
		});

		colChoose.add(variables);

		// The same columns fill both boxes, so target and variable may be the same column.
		for (IPlotColumn col : columns) {
			if (col.isEmpty() == false && col.isNumeric() == false) {			
				variables.addItem(col);
				classes.addItem(col);
			}
		}

		colPane.add(split, BorderLayout.CENTER);
		colPane.add(colChoose, BorderLayout.SOUTH);

		return colPane;
	}


	//matrix target vs variable
	private class ColumnMatrix extends JPanel {
		/**
		 * The casts in the setters assume every column came from ColumnFactory.
		 */
		private PrehashedColumn target = null;
		private PrehashedColumn variable = null;

		protected final JTable jtable;

		public int dimensionX = 0;
		public int dimensionY = 0;
		public String[] labelsX = null;
		public String[] labelsY = null;
		/**
		 * Indexed [variable state][target state]. The last index on each axis counts rows whose
		 * value is missing.
		 */
		public int[][] counts = null;		

		public ColumnMatrix() {
			super(new GridLayout(1, 1));

			jtable = new JTable();
			jtable.setColumnSelectionAllowed(true);
			jtable.setRowSelectionAllowed(true);
			
			jtable.setTableHeader(null);
			jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(jtable)); 

		}

		/**
		 * Any failure while recomputing, including a failed cast, leaves counts null, so the plot
		 * draws an empty background.
		 */
		public void setTarget(IPlotColumn cls) {
			this.target = (PrehashedColumn)cls;
			try {
				computeAndUpdate();
			} catch (Exception ex) {
				counts = null;
				d.log(ex);
			}
		}

		/**
		 * Same handling as setTarget, with the variable axis.
		 */
		public void setVariable(IPlotColumn var) {
			this.variable = (PrehashedColumn)var;
			try {
				computeAndUpdate();
			} catch (Exception ex) {
				counts = null;
				d.log(ex);
			}

		}

		//target vs variable
		private void computeAndUpdate() throws Exception {
			// Hides the table first, so it stays hidden until both target and variable are chosen
			// and counting succeeds.
			d.log();
			counts = null;
			jtable.setVisible(false);
			if (target == null || variable == null) {
				return;
			}

			// Labels for type 0 come from sortedDistinctValues, other types from distinctValues.
			// One extra slot holds "Missing".
			labelsX = new String[variable.numStates + 1]; //+1 for missing			
			//labelsX
			for (int i = 0; i < variable.numStates; ++i) {				
				if (variable.type == 0) {
					labelsX[i] = "" +  variable.sortedDistinctValues[i];
				} else {
					labelsX[i] = variable.distinctValues[i];
				}	
			}
			labelsX[variable.numStates] = "Missing";
			
			labelsY = new String[target.numStates + 1]; //+1 for missing
			//labelsY
			for (int i = 0; i < target.numStates; ++i) {				
				if (target.type == 0) {
					labelsY[i] = "" + target.sortedDistinctValues[i];
				} else {
					labelsY[i] = target.distinctValues[i];
				}	
			}
			labelsY[target.numStates] = "Missing";

			//table counts			
			dimensionX = labelsX.length;
			dimensionY = labelsY.length;			
			// For example, a variable with 3 states and a target with 2 gives 4 by 3 counts,
			// including the missing row and column.
			counts = new int[dimensionX][dimensionY];

			//compute counts
			for (int i = 0; i < numRows; ++i) {
				//variable, horizontal axis
				int varVal = variable.numStates; //missing
				// States arrays must have at least numRows entries; a missing flag overrides the
				// stored state.
				if (variable.missing[i] == false) {
					varVal = variable.states[i];
				}

				//vertical axis = target class
				int clsVal = target.numStates; //missing
				if (target.missing[i] == false) {
					clsVal = target.states[i];
				}
				++counts[varVal][clsVal];
			}

			//create table
			DefaultTableModel tableModel = new DefaultTableModel(labelsY.length + 2, labelsX.length + 1) {				
				@Override
                public boolean isCellEditable(int rowIndex, int mColIndex) {
                    return false;
                } 										
			};

			// The target name sits in row 1, column 0, beside the variable labels, and counts
			// start at row 2, column 1.
			tableModel.setValueAt(target.name, 1, 0);			
			for (int i = 0; i < labelsX.length; ++i) {				
				tableModel.setValueAt(labelsX[i], 1, i + 1);
			}
			for (int x = 0; x < dimensionX; ++x) {
				for (int y = 0; y < dimensionY; ++y) {
					tableModel.setValueAt("" + counts[x][y], y + 2, x + 1);
				}
			}
			
			// The variable name heads the label row from row 0, column 1.
			tableModel.setValueAt(variable.name, 0, 1);
			for (int y = 0; y < dimensionY; ++y) {
				tableModel.setValueAt(labelsY[y], y + 2, 0);
			}			
			jtable.setModel(tableModel);
			jtable.setVisible(true);
			jtable.validate();
		}		
	}

	//plot representing the table with values of two labelled columns
	private class ColumnPlot extends JPanel {
		/**
		 * Holds references to the matrix's current arrays and table, copied in by setCounts; the
		 * bars use the same axes as the table.
		 */
		private PrehashedColumn cls, var;
		private BufferedImage plotImage;
		private ImageIcon imageIcon;

		private int dimensionX = 0;
		private int dimensionY = 0;
		private String[] labelsX = null;
		private String[] labelsY = null;
		private int[][] counts = null;
		private JTable jtable = null;



		public ColumnPlot() {
			super(new GridLayout(1, 1));
			imageIcon = new ImageIcon();
			// The tooltip uses the same hit test as the click handler, naming the target and
			// variable labels under the pointer.
			final JLabel imageComp = new JLabel(imageIcon) {

				@Override
				public String getToolTipText(MouseEvent em) {
					if (counts == null) {
						return null;
					}
					int[] xy = getXYFromPoint(em.getX(), em.getY());
					if (xy == null) {
						return null;
					}
					// xy[1] indexes target labels and xy[0] indexes variable labels.
					return cls.name + "=" + labelsY[xy[1]] + "; " + var.name + "=" + labelsX[xy[0]];
				}				
			};
			ToolTipManager.sharedInstance().registerComponent(imageComp);
			add(imageComp, BorderLayout.CENTER);
			// A click on a bar segment selects the matching count cell, offset by the two label
			// rows and one label column.
			imageComp.addMouseListener(new java.awt.event.MouseAdapter() {
				
				public void mouseClicked(java.awt.event.MouseEvent e) {
					//did we click on a bar
					if (counts != null) {
						//calculate
						jtable.clearSelection();
						int[] xy = getXYFromPoint(e.getX(), e.getY());
						if (xy == null) {
						  return;	
						}
						jtable.changeSelection(2 + xy[1], 1 + xy[0], true, false);
					}
				}
			});
			

			//resizing            
			setMinimumSize(new java.awt.Dimension(10, 10));
			// A resize triggers validate, which redraws the image at the new size.
			addComponentListener(new java.awt.event.ComponentAdapter() {

				public void componentResized(java.awt.event.ComponentEvent e) {
					validate();
					repaint();
				}
			});

		}

		/**
		 * Rebuilds the image on every layout pass, so the bars always match the current size.
		 */
		public void validate() {
			super.validate();
			rebuild();
		}

		/**
		 * Shares, rather than copies, the matrix's arrays; a later recompute only reaches the plot
		 * through another setCounts call.
		 */
		public void setCounts(ColumnMatrix matrix) {
			cls = matrix.target;
			var = matrix.variable;
			dimensionX = matrix.dimensionX;
			dimensionY = matrix.dimensionY;
			labelsX = matrix.labelsX;
			labelsY = matrix.labelsY;
			counts = matrix.counts;
			jtable = matrix.jtable;
			rebuild();
			validate();
			repaint();
		}
		
		/**
		 * Draws one stacked bar per variable state. Target segments are stacked from the last
		 * index up, so "Missing" is at the bottom and target state 0 is on top.
		 */
		private void rebuild() {
			Dimension d = getSize();
			// BufferedImage cannot be created with zero width or height, which is the case before
			// the first layout.
			if (d.width <= 0 || d.height <= 0) {
				return;
			}

			//draw on image
			plotImage = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
			imageIcon.setImage(plotImage);
			Graphics2D g2 = plotImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.BLACK);
			g2.drawString("This is gona be awesome", 70, 20);

			//init
			g2.setColor(PLOT_BG_COLOR);
			// The background fill covers the whole image, including the text drawn above it.
			g2.fillRect(0, 0, d.width, d.height);

			if (counts == null) {
				return;
			}
			int x = 0;
			//stacked bars
			int maxStackedValue = 0;
			// Bars never get narrower than 3 pixels, however many states there are.
			int barWidth = d.width / dimensionX;
			if (barWidth < 3) {
				barWidth = 3;
			}
			for (int ix = 0; ix < dimensionX; ++ix) {
				int stackedVal = 0;
				for (int iy = 0; iy < dimensionY; ++iy) {
					stackedVal += counts[ix][iy];
				}
				if (maxStackedValue < stackedVal) {
					maxStackedValue = stackedVal;
				}
			}
			// Forcing 1 keeps the scale finite when every count is zero.
			if (maxStackedValue == 0) {
				maxStackedValue = 1;
			}


			//draw it
			float acc = (float)d.height / (float)maxStackedValue;
			for (int ix = 0; ix < dimensionX; ++ix) {
				//vertical bar
				int y = 0;
				for (int iy = 0; iy < dimensionY; ++iy) {
					//add h
					int coeff = (int)(counts[ix][dimensionY - 1 - iy]  * acc);
					y += coeff;
					//fill rectangle
					int colorNum = iy % 64;
					final int red = (colorNum - (colorNum / 16 )* 16) / 4;
					final int blue = colorNum / 16;
					
					final int green = colorNum - blue * 16 - red * 4;
					g2.setColor(new Color(63 + 64 * red, 63 + 64 * green, 63 + 64 *blue));
					
					// The segment's top edge is height - y, so it spans upward from the previous
					// segment's top.
					g2.fillRect(x, d.height - y, barWidth, coeff);
					g2.setColor(Color.BLACK);
					g2.drawRect(x, d.height - y, barWidth, coeff);
				}
				x += barWidth;
			}				
		}	
		
		/**
		 * Repeats rebuild's bar and segment geometry exactly, so any change to the drawing must be
		 * mirrored here. Returns [variable index, target index] for the first segment containing
		 * the point, or null when there is none.
		 */
		private int[] getXYFromPoint(int x, int y) {
			int[] ret = new int[]{0,0};
			
			Dimension d = getSize();			
			
			int barWidth = d.width / dimensionX;
			if (barWidth < 3) {
				barWidth = 3;
			}
			int maxStackedValue = 0;
			for (int ix = 0; ix < dimensionX; ++ix) {
				int stackedVal = 0;
				for (int iy = 0; iy < dimensionY; ++iy) {
					stackedVal += counts[ix][iy];
				}
				if (maxStackedValue < stackedVal) {
					maxStackedValue = stackedVal;
				}
			}
			if (maxStackedValue == 0) {
				maxStackedValue = 1;
			}
			
			// Same scale and width as rebuild; truncating each segment to int gives the same pixel
			// edges as the drawn bars.
			float acc = (float)d.height / (float)maxStackedValue;
			int x0 = 0;
			for (int ix = 0; ix < dimensionX; ++ix) {
				//vertical bar
				ret[0] = ix;
				int y0 = 0;
				for (int iy = 0; iy < dimensionY; ++iy) {
					ret[1] = dimensionY - 1 - iy;
					int coeff = (int)(counts[ix][dimensionY - 1 - iy]  * acc);
					y0 += coeff;
					//is it inside?
					if (x >= x0 && x <= x0 + barWidth && y > d.height - y0 && 
							y <= d.height - y0 + coeff) {
						return ret;
					}
				}
				x0 += barWidth;
			}
			// Points above every stack or to the right of the last bar hit nothing.
			return null;
		}


	}
	


}
