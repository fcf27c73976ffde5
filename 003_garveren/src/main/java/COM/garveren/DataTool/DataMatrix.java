/*
 * Shows a data set as an editable table with a row-number header, colours each cell by whether it
 * fits the domain node named like its column, and offers right-click menus to edit, search,
 * replace, discretize, preprocess, analyse and batch-propagate the data. The table model holds
 * both the data set and the domain. Every change is made on the data set first and then shown
 * through setDataSet(), which fires structure events, resizes the row header, restores column
 * widths and runs the change callback. Mouse clicks store the clicked row and column in public
 * fields that the menu actions read later. Static helpers name batch result columns, turn
 * sequences into DBN time-slice columns or learning cases, add cases to a domain, and parse
 * numbers and intervals.
 */
package COM.garveren.DataTool;

import COM.garveren.DataTool.Analysis.AnalysisPanel;
import COM.garveren.DataTool.ClassifierEvaluation.ClassifierPerformancePanel;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenuItem;
import COM.garveren.UI.GarverenPopupMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.OverlayLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own dialog invoker: adjustRowHeaderWidth sets dialogInvoker to this, and that
 * reference is passed to the data propagator, which uses it for the progress dialog and the
 * filtered-column question further down.
 */
public class DataMatrix extends JPanel implements DataMatrixDialogInvoker {
  
  /**
   * Static, so every DataMatrix instance shares it; the code of this class neither reads nor
   * writes it or recentPreprocessorFile below.
   */
  public static File recentDataFile = null;
  
  
  public static File recentPreprocessorFile = null;
  
  /** Nodes whose expected utility is shown instead of their belief (BeliefInformation). */
  public static final Set<Node> EUNodes = new HashSet<Node>();
  
  
  /** The table that holds the data set. */
  private final JTable jtable;
  
  /** The row header table that holds the row numbers. */
  private final JTable rowHeaderTable;
  
  /** The scroll pane that holds the two tables. */
  private final JScrollPane jscrollpane;
  
  /**
   * Background for valid cells in columns bound to a function node, so they stand apart from the
   * white of other valid cells.
   */
  private final static Color FUNCTION_NODE_BG_COLOR = new Color(220,220,220);
  
  /**
   * Holds the scroll pane on the default layer and the column name editor on the palette layer
   * above it; the overlay layout stacks both on the same area, so the editor can float over a
   * header cell.
   */
  private final JLayeredPane layerPane = new JLayeredPane();
  
  /** The data set table model. */
  private final DataSetTableModel model = new DataSetTableModel();
  
  /** The row header data set table model. */
  private final RowHeaderDataSetTableModel rowHeaderModel = new RowHeaderDataSetTableModel();
  
  
  /**
   * Text field laid over a header cell while a column is renamed. It is built after the scroll
   * pane exists because its constructor reads the table header and the viewport.
   */
  private final ColumnEditor columnEditor;
  
  /** Object that stores and restores column widths. */
  private final ColumnWidthTool columnWidthTool = new ColumnWidthTool();
  
  /** Double decimal format. Uses Locale.US so the decimal separator is always a dot. */
  public final static DecimalFormat df = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));
  
  /** The popup menu for the grid. */
  public final GarverenPopupMenu      gridMenu       = new GarverenPopupMenu();
  
  /** The popup menu for the row header. */
  public final GarverenPopupMenu      rowMenu        = new GarverenPopupMenu();
  
  /** The popup menu for the column header. */
  public final GarverenPopupMenu      columnMenu     = new GarverenPopupMenu();
  
  /** The popup menu for the background below the grid. */
  public final GarverenPopupMenu      backgroundMenu = new GarverenPopupMenu();
  
  /** Whether the default menu items are shown. */
  public boolean                   showDefaultMenuItems = true;
  
  /** Last clicked row index. */
  public int                       mouseClickedRowIndex = 0;
  
  /**
   * UC_MU and UC_SIGMA head the mean and standard deviation lines of the sequence summary dialog.
   */
  public final static String UC_SIGMA = "\u03c3";
  public final static String UC_MU = "\u03bc";
  public final static String UC_POW_2 = "\u00b2";
  
  // Prefix that identifies classification columns
  public final static String CL_PREFIX = "[C]";
  
  
  /**
   * Prefix of the batch column name for the variance of a continuous node, as in "var(X)"; AS_MU
   * gives "mean(X)" for its mean.
   */
  public final static String AS_SIGMA = "var";
  public final static String AS_MU = "mean";
  
  
  /**
   * Codes passed as the state argument of getBatchColumnNameFor for a continuous node: MEAN picks
   * the "mean(" name and VARIANCE the "var(" name.
   */
  protected final static int MEAN = 0;
  protected final static int VARIANCE = 1;
  
  public static final Pattern DOUBLEPATTERN = Pattern.compile("\\d");
  
  /** Last clicked column index in jtable or -1 if row header table. */
  public int                       mouseClickedColumnIndex = 0;
  
  /** Column index adjacent to the last clicked position, used when inserting columns. */
  public int                       mouseClickedAdjacentColumnIndex = 0;
  
  /**
   * Run at the end of every setDataSet, so its owner hears of each edit made through the menus,
   * the drags or the column editor; when null nothing is called.
   */
  public Runnable                  dataTouchedCallback    = null;
  
  
  /**
   * Carried between openings of the data processing dialog: it is handed to each new Preprocessor
   * and read back when the dialog closes, so earlier entries are kept.
   */
  private String preprocessorDescriptions = "";
  
  /** Propagator used for data propagation. */
  private Propagator propagator = null;
  
  /** Holds the parent invoking object.
   * Set to this per default.
   */
  private DataMatrixDialogInvoker dialogInvoker;
  
  /**
   * Infinity value from the network model; printNumber and parseNumber map it to and from the text
   * "inf" and "-inf".
   */
  private static final double INFINITY = NetworkModel.INFINITY();
  
  /** Window listener that disposes the window on closing. */
  private static WindowListener closeWindow = new WindowAdapter() {
    
    // Disposing rather than hiding frees the window's native resources when the user closes it.
    @Override
    public void windowClosing(final WindowEvent e) {
      e.getWindow().dispose();
    }
  };
  
  
  /**
   * Creates a new instance of this class.
   */
  public DataMatrix() {
    // A one-cell grid layout makes the layered pane fill the whole panel.
    super(new GridLayout(1, 1));
    
    this.jtable = new JTable();
    // Both tables read the same data set through their own models; setDataSet updates the two
    // models together.
    this.jtable.setModel(this.model);
    this.rowHeaderTable = new JTable();
    this.rowHeaderTable.setModel(this.rowHeaderModel);
    
    // Apply the same colors and font as the table header to the row header
    LookAndFeel.installColorsAndFont(this.rowHeaderTable, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
    // Zero spacing and no row selection make the row table act as a header strip; whole rows are
    // selected on the main table by the mouse listener instead.
    this.rowHeaderTable.setIntercellSpacing(new Dimension(0, 0));
    this.rowHeaderTable.setRowSelectionAllowed(false);
    this.rowHeaderTable.setRequestFocusEnabled(false);
    // Called before any data set is attached, so the header starts at its minimum width of 20
    // pixels.
    this.adjustRowHeaderWidth();
    this.jscrollpane = new JScrollPane(this.jtable);
    // As the row header view, the row table scrolls vertically in step with the data rows.
    this.jscrollpane.setRowHeaderView(this.rowHeaderTable);
    
    // The row table's own header ("#") is reused as the upper-left corner piece, with reordering
    // and resizing turned off so it stays fixed.
    final JTableHeader rowHeaderTableCorner = this.rowHeaderTable.getTableHeader();
    rowHeaderTableCorner.setReorderingAllowed(false);
    rowHeaderTableCorner.setResizingAllowed(false);
    this.jscrollpane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowHeaderTableCorner);
    
    // These helpers are created only for what their constructors and setEnabled do to the scroll
    // pane; no reference to them is kept.
    new JScrollPaneAdjuster(this.jscrollpane);
    new RowHeaderResizer(this.jscrollpane).setEnabled(true);
    // Scroll bars are shown all the time, so the viewport size stays the same whether or not the
    // data fits.
    this.jscrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    this.jscrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    // With auto-resize off each column keeps its own preferred width, which ColumnWidthTool saves
    // and restores. Header drag reordering is disabled because column moves are done in the data
    // set by DataMouseListener.mouseDragged.
    this.jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    this.jtable.getTableHeader().setReorderingAllowed(false);
    // Cell selection lets single cells be selected; a whole row counts as selected when it is
    // selected across every column.
    this.jtable.setCellSelectionEnabled(true);
    
    this.columnEditor = new ColumnEditor(this);
    OverlayLayout layout = new OverlayLayout(this.layerPane);
    this.layerPane.setLayout(layout);
    this.layerPane.add(this.jscrollpane,  JLayeredPane.DEFAULT_LAYER);
    this.layerPane.add(this.columnEditor, JLayeredPane.PALETTE_LAYER);
    this.add(this.layerPane);
    
    // Every data cell is drawn by the validating renderer, which reads the domain and data set
    // from the same model instance.
    this.jtable.setDefaultRenderer(Object.class, new ColorDataTableCellRenderer(this.model));
    
    // Each call replaces the panel's popup menu, so only the background menu stays installed on
    // the panel; the other three are shown by the mouse listeners below.
    this.setComponentPopupMenu(this.gridMenu);
    this.setComponentPopupMenu(this.rowMenu);
    this.setComponentPopupMenu(this.columnMenu);
    this.setComponentPopupMenu(this.backgroundMenu);
    
    // Each listener is paired with the menu it opens on a right click. The grid listener gets
    // click events only, while the row and column header listeners also get motion events, which
    // drive row and column moving.
    final DataMouseListener mainListener = new DataMouseListener(this, this.gridMenu);
    this.jtable.addMouseListener(mainListener);
    final DataMouseListener rowListener = new DataMouseListener(this, this.rowMenu);
    this.rowHeaderTable.addMouseListener(rowListener);
    this.rowHeaderTable.addMouseMotionListener(rowListener);
    final DataMouseListener columnListener = new DataMouseListener(this, this.columnMenu);
    this.jtable.getTableHeader().addMouseListener(columnListener);
    this.jtable.getTableHeader().addMouseMotionListener(columnListener);
    // Clicks below or beside the grid land on the scroll pane rather than on a table.
    this.jscrollpane.addMouseListener(new MouseAdapter() {
      
      @Override
      public void mouseClicked(final MouseEvent e) {
        try {
          final long rowCount = DataMatrix.this.model.dataset.getNumberOfRows();
          final long colCount = DataMatrix.this.model.dataset.getNumberOfColumns();
          // The background menu opens on a right click when there is data, and on any button when
          // the data set has no rows or no columns. Without a data set the count call throws and
          // the exception is handed to d.log.
          if ((colCount > 0 && rowCount > 0 && e.getButton() == MouseEvent.BUTTON3) || colCount == 0 || rowCount == 0) {
            DataMatrix.this.backgroundMenu.show(DataMatrix.this);
          }
        } catch (final Exception ex) {
          d.log(ex);
        }
      }
    });
    this.addDefaultRowMenuItems();
    this.addDefaultGridMenuItems();
    this.addDefaultColumnMenuItems();
    this.addDefaultBackgroundMenuItems();
  }
  
  
  /**
   * Sizes the row header to the widest row number. The last row's label has the most digits, so
   * its rendered width plus 5 pixels is used, with 20 as the floor; for 1500 rows the label "1499"
   * is measured.
   */
  private void adjustRowHeaderWidth() {
    final Dimension size = this.rowHeaderTable.getPreferredScrollableViewportSize();
    size.width = 20;
    try {
      long rows = 0;
      // A null or no longer alive data set counts as zero rows and leaves the minimum width.
      if (this.model.dataset != null && this.model.dataset.isAlive()) {
        rows = this.model.dataset.getNumberOfRows();
      }
      if (rows > 0) {
        final long row = rows - 1;
        final TableCellRenderer renderer = this.rowHeaderTable.getCellRenderer((int)row, 0);

        final Component comp = renderer.getTableCellRendererComponent(this.rowHeaderTable, this.rowHeaderModel.getValueAt((int) row, 0), true, true, (int)row, 0);
        size.width = comp.getPreferredSize().width;
        size.width += 5;
      }
      
    } catch (final ExceptionGarveren e) {
      d.log(e);
    }
    
    if (size.width < 20) {
      size.width = 20;
    }
    this.rowHeaderTable.setPreferredScrollableViewportSize(size);
    // Using the data table's row height keeps each row number level with its row.
    this.rowHeaderTable.setRowHeight(this.jtable.getRowHeight());
    
    // dialogInvoker is set here, so it is reassigned to this matrix on every data set change.
    this.dialogInvoker = this;
  }
  
  
  /**
   * Returns the dataset contained in this matrix.
   * 
   * @return the dataset contained in this matrix.
   */
  public DataSet getDataSet() {
    return this.model.dataset;
  }
  
  
  /**
   * Returns the domain for this data set.
   * 
   * @return the domain for this data set.
   */
  protected Domain getDomain() {
    return this.model.domain;
  }
  
  
  /** Helper method to allow for updating the view directly after e.g. adding a column. */
  public void setDataSet() {
    // Re-applies the current data set, which runs the whole refresh; every menu action calls it
    // after changing the data.
    this.setDataSet(this.model.dataset);
  }
  
  
  /**
   * Sets the domain for this data set.
   * 
   * @param domain the new domain for this data set.
   */
  public void setDomain(final Domain domain) {
    // The domain is kept in the model, where the renderer and the propagation actions read it; the
    // refresh that follows recolours the cells against the new domain.
    this.model.domain = domain;
    try {
      if (domain != null && domain.isCompiled()) assert (domain != null) : "domain argument was null in setDomain";
    } catch (final ExceptionGarveren e) {
      ErrorHandler.error(e);
    }
    this.setDataSet();
  }
  
  
  /**
   * Sets the data set.
   * 
   * @param ds the new data set.
   */
  public void setDataSet(final DataSet ds) {
    // Widths must be saved before the structure event, because the table rebuilds its columns with
    // default widths when the structure changes. restoreWidths then applies them only if the same
    // data set object is still attached.
    this.columnWidthTool.storeWidths();
    this.model.dataset = ds;
    this.rowHeaderModel.dataset = ds;
    this.model.fireTableStructureChanged();
    this.rowHeaderModel.fireTableStructureChanged();
    this.adjustRowHeaderWidth();
    this.columnWidthTool.restoreWidths();
    this.invokeDataTouchedCallback();
  }
  
  
  /**
   * A null propagator hides every propagation item in the row and column menus, since their
   * prepare methods test for it.
   */
  public void setPropagator(final Propagator prop) {
    this.propagator = prop;
  }
  
  
  public Propagator getPropagator() {
    return this.propagator;
  }
  
  
  private void invokeDataTouchedCallback() {
    try {
      if (this.dataTouchedCallback != null) {
        this.dataTouchedCallback.run();
      }
    } catch (final Exception e) {
      // Exceptions thrown by the user callback are ignored
    }
  }
  
  
  /**
   * Row header menu items; each prepare sets the label and visibility from mouseClickedRowIndex
   * and the current table selection.
   */
  private void addDefaultRowMenuItems() {
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Insert row");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          // newRow returns the index of the created row, which is then moved to the clicked index,
          // so the new row takes the place the user clicked.
          final long row = DataMatrix.this.model.dataset.newRow();
          DataMatrix.this.model.dataset.moveRow(row, DataMatrix.this.mouseClickedRowIndex);
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Insert row after");
        this.setVisible(false);
        try {
          // Shown only for a click on the last row: with 5 rows, mouseClickedRowIndex must be 4.
          // The item is hidden first so that a failing row count leaves it hidden.
          this.setVisible(DataMatrix.this.showDefaultMenuItems && DataMatrix.this.model.dataset.getNumberOfRows() == DataMatrix.this.mouseClickedRowIndex + 1);
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          // No move follows; the row stays at the index newRow gives it.
          DataMatrix.this.model.dataset.newRow();
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Delete row");
        this.setVisible(false);
        try {
          // Offered when the selection does not span every column, i.e. for anything but a
          // full-row selection. The next item uses the opposite test, so with default items shown
          // exactly one delete item appears.
          this.setVisible(DataMatrix.this.showDefaultMenuItems && DataMatrix.this.jtable.getSelectedColumns().length < DataMatrix.this.model.dataset.getNumberOfColumns());
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          DataMatrix.this.model.dataset.deleteRow(DataMatrix.this.mouseClickedRowIndex);
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Delete selected rows");
        this.setVisible(false);
        try {
          this.setVisible(DataMatrix.this.showDefaultMenuItems && DataMatrix.this.jtable.getSelectedColumns().length == DataMatrix.this.model.dataset.getNumberOfColumns());
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          final int[] rows = DataMatrix.this.jtable.getSelectedRows();
          // JTable returns the selected rows in ascending order, so deleting from the highest
          // index down keeps the lower indexes that are still to be deleted valid.
          for (int i = rows.length - 1; i >= 0; i--) {
            DataMatrix.this.model.dataset.deleteRow(rows[i]);
          }
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Propagate selected rows");
        // Visible only with a propagator; enabled only when canPropagate holds, and a failing
        // check disables it.
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          this.setEnabled(DataMatrix.this.canPropagate());
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          // The propagation helper is built fresh on each click from the current domain, data set
          // and propagator, so it uses what is attached at click time.
          final DataPropagator dp = new DataPropagator(DataMatrix.this.model.domain, DataMatrix.this.model.dataset, DataMatrix.this.propagator);
          final int[] rows = DataMatrix.this.getSelectedRows();
          // The data table's selected row indexes are passed; the setDataSet that follows shows
          // whatever the propagation wrote into the data set.
          dp.propagateRows(rows, DataMatrix.this.dialogInvoker, false, false);
          
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          ErrorHandler.error(e);
        }
      }
    });
    
    // Like "Propagate ALL rows" except that true is passed as the third argument of
    // propagateAllRows; it is enabled only when the domain has at least one node with an
    // experience table.
    final GarverenMenuItem propagateAndAdaptAll = new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Propagate And Adapt ALL rows");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          this.setEnabled(DataMatrix.this.canPropagate() && GarverenGUIUtils.getNodesWithExperienceTables(DataMatrix.this.model.domain).size() > 0);
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        final DataPropagator dp = new DataPropagator(DataMatrix.this.model.domain, DataMatrix.this.model.dataset, DataMatrix.this.propagator);
        dp.propagateAllRows(false, DataMatrix.this.dialogInvoker, true, false);
        DataMatrix.this.setDataSet();
      }
    };
    this.rowMenu.addGarverenMenu(propagateAndAdaptAll);
    
    this.rowMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Propagate ALL rows");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          this.setEnabled(DataMatrix.this.canPropagate());
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        final DataPropagator dp = new DataPropagator(DataMatrix.this.model.domain, DataMatrix.this.model.dataset, DataMatrix.this.propagator);
        dp.propagateAllRows(false, DataMatrix.this.dialogInvoker, false, false);
        DataMatrix.this.setDataSet();
      }
    });
    
    // Differs from "Propagate ALL rows" only by passing true as the first argument of
    // propagateAllRows; like the adapt item, it needs at least one node with an experience table.
    final GarverenMenuItem leaveOneOutPropagateAll = new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Leave-One-Out Propagate ALL rows");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          this.setEnabled(DataMatrix.this.canPropagate() && GarverenGUIUtils.getNodesWithExperienceTables(DataMatrix.this.model.domain).size() > 0);
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        final DataPropagator dp = new DataPropagator(DataMatrix.this.model.domain, DataMatrix.this.model.dataset, DataMatrix.this.propagator);
        dp.propagateAllRows(true, DataMatrix.this.dialogInvoker, false, false);
        DataMatrix.this.setDataSet();
      }
    };
    this.rowMenu.addGarverenMenu(leaveOneOutPropagateAll);
  }
  
  
  /**
   * Column header menu items; their actions use mouseClickedColumnIndex and
   * mouseClickedAdjacentColumnIndex from the last click.
   */
  private void addDefaultColumnMenuItems() {
    // Insert a column next to the clicked column
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Insert column");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          final long col = DataMatrix.this.model.dataset.newColumn("");
          // The target is the larger of the clicked and adjacent column. Clicking near the left
          // edge of column 2 gives adjacent 1, so the new column goes to index 2, ahead of the
          // clicked one; near the right edge adjacent is 3, so it goes to index 3, after it.
          DataMatrix.this.model.dataset.moveColumn(col, DataMatrix.this.mouseClickedAdjacentColumnIndex < DataMatrix.this.mouseClickedColumnIndex ? DataMatrix.this.mouseClickedColumnIndex : DataMatrix.this.mouseClickedAdjacentColumnIndex);
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Delete column");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          DataMatrix.this.model.dataset.deleteColumn(DataMatrix.this.mouseClickedColumnIndex);
          // Once the last column is gone every row is deleted too, row 0 each time, which leaves
          // an empty data set; the row count is read once before the loop.
          if (DataMatrix.this.model.dataset.getNumberOfColumns() == 0) {
            final long rows = DataMatrix.this.model.dataset.getNumberOfRows();
            for (long row = 0; row < rows; row++) {
              DataMatrix.this.model.dataset.deleteRow(0);
            }
          }
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Sort rows");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          // Rows are sorted on the clicked column; any exception, not only the library one, is
          // caught here.
          DataMatrix.this.model.dataset.sortRows(DataMatrix.this.mouseClickedColumnIndex);
          DataMatrix.this.setDataSet();
        } catch (final Exception e) {
          d.log(e);
        }
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Find value");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        String columnName;
        try {
          // If the column name cannot be read, the action stops before any dialog opens.
          columnName = DataMatrix.this.model.dataset.getColumnName(DataMatrix.this.mouseClickedColumnIndex);
        } catch (final Exception e) {
          d.log(e);
          return;
        }
        // Row -1 makes the first search start at row 0 of the clicked column, with an empty search
        // text.
        DataMatrix.this.findRowDialog(DataMatrix.this.mouseClickedColumnIndex, -1, "");
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Replace values");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        String columnName;
        try {
          columnName = DataMatrix.this.model.dataset.getColumnName(DataMatrix.this.mouseClickedColumnIndex);
        } catch (final Exception e) {
          d.log(e);
          return;
        }
        DataMatrix.this.replaceValuesDialog(DataMatrix.this.mouseClickedColumnIndex, columnName, "", "");
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Discretize values");
        this.setVisible(false);
        try {
          // Offered only for a column that the data set reports as both non-empty and numeric.
          this.setVisible(DataMatrix.this.showDefaultMenuItems && !DataMatrix.this.model.dataset.columnIsEmpty(DataMatrix.this.mouseClickedColumnIndex) && DataMatrix.this.model.dataset.columnDataAreNumbers(DataMatrix.this.mouseClickedColumnIndex));
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.discretizerDialog(DataMatrix.this.mouseClickedColumnIndex);
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Data processing");
        this.setVisible(false);
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.preprocessorDialog(DataMatrix.this.mouseClickedColumnIndex);
      }
    });
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Configure batch propagation");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          this.setEnabled(DataMatrix.this.canPropagate());
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.selectBatchNodesDialog();
      }
    });
    // Captured so that the anonymous items below can reach this matrix as dm.
    final DataMatrix dm = this;
    
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Transform to time slices (DBN only)");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          // Needs a compiled or BK-triangulated DBN domain and at least one data column whose
          // name, prefixed with "T1.", is the name of a node in the domain.
          this.setEnabled(DataMatrix.this.model.domain != null && (DataMatrix.this.model.domain.isCompiled() || DataMatrix.this.model.domain.isTriangulatedForBK())
                  && GarverenGUIUtils.isDBNDomain(DataMatrix.this.model.domain)
                  && DataMatrix.dataSetCanBeTransformedToDBNTimeWindows(DataMatrix.this.model.dataset, DataMatrix.this.model.domain));
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          final TransformDataToTimeSlicesConfigurationPanel panel = new TransformDataToTimeSlicesConfigurationPanel();
          
          final int result = JOptionPane.showConfirmDialog(null, panel, "Data Transformation settings", JOptionPane.OK_CANCEL_OPTION);
          
          // The sequence list is built before the OK/Cancel result is checked, so an error while
          // building it is reported even when the dialog was cancelled.
          final List<SequenceDescription> seqs = SequenceDescription.getSequenceDescription(dm.model.dataset);
          
          if (result != JOptionPane.OK_OPTION) return;
          else {
            // The panel's keep-original-columns flag is inverted to become removeOriginalColumns.
            dm.transformDataToDBNTimeSlices(!panel.isDoKeepOriginalColumns(), seqs, panel.isDoAlignAtEnd());
          }
          
        } catch (final ExceptionGarveren ex) {
          JOptionPane.showMessageDialog(jitem, "Could not transform dataset\nError:" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Mark as Sequence Id");
        // Always visible and enabled, unlike the nearby items that depend on a propagator.
        this.setVisible(true);
        try {
          this.setEnabled(true);
        } catch (final Exception ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          SequenceDescription.markColumnAsSequenceId(DataMatrix.this.model.dataset, DataMatrix.this.mouseClickedColumnIndex);
          // After marking, a summary of the sequences found through the new id column is shown,
          // and then the table is refreshed.
          DataMatrix.popUpSequenceSummary(SequenceDescription.getSequenceDescription(DataMatrix.this.model.dataset));
          DataMatrix.this.setDataSet();//Update GUI!
          
        } catch (final ExceptionGarveren ex) {
          JOptionPane.showMessageDialog(null, "Error: Could not select that column.\n" + ex.getMessage(), "Sequence ID Error",
                  JOptionPane.INFORMATION_MESSAGE);
        }
        
      }
    });
    
    this.columnMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Transform data sequences to cases for learning");
        this.setVisible(DataMatrix.this.propagator != null);
        try {
          // Enabled once a sequence id column has been marked in the data set.
          this.setEnabled(SequenceDescription.sequenceIdIsSet(dm.model.dataset));
        } catch (final ExceptionGarveren ex) {
          this.setEnabled(false);
        }
      }
      
      
      @Override
      public void clicked() {
        try {
          final List<SequenceDescription> seqs = SequenceDescription.getSequenceDescription(dm.model.dataset);
          
          final long cols = dm.model.dataset.getNumberOfColumns();
          
          // Every column index except the id column becomes a column to carry into the slice
          // columns. The list holds 0..cols-1 in order, so remove(int) at position idCol drops
          // exactly the id column's index.
          final List<Integer> columns = new ArrayList<Integer>();
          final int idCol = SequenceDescription.getSequenceIDIndex(dm.model.dataset);
          for (int i = 0; i < cols; i++) {
            columns.add(i);
          }
          
          columns.remove(idCol);
          // The source data set is only read; the result is a new data set opened in its own
          // frame.
          final DataSet ds = DataMatrix.transformDataToCasesForLearning(dm.model.dataset, false, columns, seqs);
          
          Garveren.mainFrame.createAndAddDataMatrixFrame(ds, "Data transformed for learning", false, false);
        } catch (final ExceptionGarveren ex) {
          JOptionPane.showMessageDialog(jitem, "Could not transform dataset\nError:" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    
  }
  
  
  /**
   * Propagation needs a domain that is compiled or triangulated for BK; the menu items use this
   * check, and the time-slice item repeats it inline.
   */
  private boolean canPropagate() throws ExceptionGarveren {
    return this.model.domain != null && (this.model.domain.isCompiled() || this.model.domain.isTriangulatedForBK());
  }
  
  
  /**
   * Shows the sequence count, longest, shortest, mean length and the square root of the length
   * variance, formatted with df: a mean of 3.0 prints as "3" and a variance of 2.25 prints σ as
   * "1.5".
   */
  private static void popUpSequenceSummary(final List<SequenceDescription> seqs) {
    
    final long longest = SequenceDescription.getLongest(seqs);
    final long shortest = SequenceDescription.getShortest(seqs);
    final double meanLength = SequenceDescription.getMeanLength(seqs);
    final double varianceLength = SequenceDescription.getVarianceLength(seqs);
    
    JOptionPane.showMessageDialog(null,
            "Sequences: \t\t" + seqs.size() + "\n" + "Longest: \t\t" + longest + "\n" + "Shortest:\t\t" + shortest + "\n"
                    + DataMatrix.UC_MU + ":        \t\t\t\t" + df.format(meanLength) + "\n" + DataMatrix.UC_SIGMA + ":        \t\t\t\t"
                    + df.format(Math.sqrt(varianceLength)), "Sequence Summary", JOptionPane.INFORMATION_MESSAGE);
  }
  
  
  /**
   * Background items need no clicked position: new columns and rows are left where newColumn and
   * newRow put them.
   */
  private void addDefaultBackgroundMenuItems() {
    this.backgroundMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Add column");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          DataMatrix.this.model.dataset.newColumn("");
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
    this.backgroundMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Add row");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          DataMatrix.this.model.dataset.newRow();
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
    });
  }
  
  
  /**
   * Grid items act on the clicked cell given by mouseClickedRowIndex and mouseClickedColumnIndex.
   */
  private void addDefaultGridMenuItems() {
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Find value");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        String value = "";
        try {
          // The clicked cell's value fills the search field; a missing value (null) becomes an
          // empty field, which the search turns back into a search for missing values.
          value = DataMatrix.this.model.dataset.getDataItem(DataMatrix.this.mouseClickedRowIndex, DataMatrix.this.mouseClickedColumnIndex);
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
        if (value == null) {
          value = "";
        }
        DataMatrix.this.findRowDialog(DataMatrix.this.mouseClickedColumnIndex, DataMatrix.this.mouseClickedRowIndex, value);
      }
    });
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Replace values");
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        String value = "";
        try {
          // The clicked value becomes the match text and the replacement starts empty, which means
          // a missing value if it is left empty.
          value = DataMatrix.this.model.dataset.getDataItem(DataMatrix.this.mouseClickedRowIndex, DataMatrix.this.mouseClickedColumnIndex);
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
        if (value == null) {
          value = "";
        }
        String columnName;
        try {
          columnName = DataMatrix.this.model.dataset.getColumnName(DataMatrix.this.mouseClickedColumnIndex);
        } catch (final Exception e) {
          d.log(e);
          return;
        }
        DataMatrix.this.replaceValuesDialog(DataMatrix.this.mouseClickedColumnIndex, columnName, value, "");
      }
    });
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Discretize values");
        this.setVisible(false);
        try {
          this.setVisible(DataMatrix.this.showDefaultMenuItems && !DataMatrix.this.model.dataset.columnIsEmpty(DataMatrix.this.mouseClickedColumnIndex) && DataMatrix.this.model.dataset.columnDataAreNumbers(DataMatrix.this.mouseClickedColumnIndex));
        } catch (final ExceptionGarveren e) {
          d.log(e);
        }
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.discretizerDialog(DataMatrix.this.mouseClickedColumnIndex);
      }
    });
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Data processing");
        this.setVisible(false);
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.preprocessorDialog(DataMatrix.this.mouseClickedColumnIndex);
      }
    });
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Analysis");
        this.setVisible(false);
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.analysisDialog();
      }
    });
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Classifier Performance");
        this.setVisible(true);
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        DataMatrix.this.ClassifierPerformanceDialog();
      }
    });
    
    this.gridMenu.addGarverenMenu(new GarverenMenuItem() {
      
      @Override
      public void prepare() {
        this.setLabel("Mark Column as Sequence Id");
        this.setVisible(true);
        this.setVisible(DataMatrix.this.showDefaultMenuItems);
      }
      
      
      @Override
      public void clicked() {
        try {
          SequenceDescription.markColumnAsSequenceId(DataMatrix.this.model.dataset, DataMatrix.this.mouseClickedColumnIndex);
          DataMatrix.popUpSequenceSummary(SequenceDescription.getSequenceDescription(DataMatrix.this.model.dataset));
          DataMatrix.this.setDataSet();
        } catch (final ExceptionGarveren ex) {
          JOptionPane.showMessageDialog(null, "Error: Could not select that column.\n" + ex.getMessage(), "Sequence ID Error",
                  JOptionPane.INFORMATION_MESSAGE);
        }
      }
    });
  }
  
  
  /**
   * Builds the column name a batch result is stored under. Continuous nodes give "mean(X)" for
   * MEAN and "var(X)" for VARIANCE. Other nodes give "P(X=s)", or "EU(X=s)" for nodes in EUNodes,
   * where s comes from getStateNameForNode; state 2 of a node labelled low, mid, high gives
   * "P(X=high)".
   */
  private static String getBatchColumnNameFor(final Node n, final int state) throws ExceptionGarveren {
    assert (n != null) : "node cannot be null";
    assert (state >= 0) : "state is positive";
    final StringBuilder s = new StringBuilder();
    if (n instanceof ContinuousChanceNode) {
      if (state == DataMatrix.MEAN) {
        s.append(DataMatrix.AS_MU);
      } else if (state == DataMatrix.VARIANCE) {
        s.append(DataMatrix.AS_SIGMA);
      } else {
        assert (false) : "State for at continous node is either MEAN or VARIANCE";
      }
      s.append("(" + n.getName() + ")");
    } else {
      // getStateNameForNode returns null for a node that is not discrete, and string concatenation
      // prints that as "null".
      s.append((DataMatrix.EUNodes.contains(n) ? "EU(" : "P(") + n.getName() + "=" + DataMatrix.getStateNameForNode(n, state) + ")");
    }
    return s.toString();
  }
  
  
  /**
   * Name for nodes read as a single column: "U(X)" for utility nodes, "F(X)" for function nodes,
   * the state-0 column for a discrete node and "#ERROR#" for any other type. The continuous case
   * is tested first and is only passed with assertions off.
   */
  private static String getBatchColumnNameFor(final Node n) throws ExceptionGarveren {
    if (n instanceof ContinuousChanceNode) {
      assert (false) : "getBatchColumnNameFor(Node n) - use getBatchColumnNameFor(Node n, int state) for ContinuousChanceNodes";
      return "P(" + n.getName() + ")";
    } else if (n instanceof UtilityNode) {
      return "U(" + n.getName() + ")";
    } else if (n instanceof FunctionNode) {
      return "F(" + n.getName() + ")";
    } else if (n instanceof DiscreteNode) {
      return getBatchColumnNameFor(n, 0);
    } else {
      return "#ERROR#";
    }
  }
  
  
  /**
   * A batch result counts as selected exactly when a column with its name exists; an error while
   * building or finding the name counts as not selected.
   */
  protected static boolean batchNodeSelected(final Node n, final int state, final DataSet ds) {
    try {
      return DataMatrix.getColumnByName(ds, DataMatrix.getBatchColumnNameFor(n, state)) >= 0;
    } catch (final Exception ex) {
      return false;
    }
  }
  
  
  /**
   * Adds or removes the result column to match the selected flag. Adding only when absent and
   * removing only when present keep repeated calls from creating duplicates or deleting the wrong
   * column; errors are dropped.
   */
  protected static void setBatchNodeSelected(final Node n, final int state, final boolean selected, final DataSet ds) {
    try {
      final String N = DataMatrix.getBatchColumnNameFor(n, state);
      if (selected && !DataMatrix.batchNodeSelected(n, state, ds)) {
        ds.newColumn(N);
      } else if (!selected && DataMatrix.batchNodeSelected(n, state, ds)) {
        ds.deleteColumn(DataMatrix.getColumnByName(ds, N));
      }
    } catch (final Exception ex) {
      return;
    }
  }
  
  
  /**
   * Same test as the state version, using the single column name from getBatchColumnNameFor(Node).
   */
  protected static boolean batchNodeSelected(final Node n, final DataSet ds) {
    try {
      return DataMatrix.getColumnByName(ds, DataMatrix.getBatchColumnNameFor(n)) >= 0;
    } catch (final Exception ex) {
      return false;
    }
  }
  
  
  /**
   * Same as the state version, using the single column name from getBatchColumnNameFor(Node).
   */
  protected static void setBatchNodeSelected(final Node n, final boolean selected, final DataSet ds) {
    try {
      final String N = DataMatrix.getBatchColumnNameFor(n);
      if (selected && !DataMatrix.batchNodeSelected(n, ds)) {
        ds.newColumn(N);
      } else if (!selected && DataMatrix.batchNodeSelected(n, ds)) {
        ds.deleteColumn(DataMatrix.getColumnByName(ds, N));
      }
    } catch (final Exception ex) {
      return;
    }
  }
  
  
  // Not used; always returns null
  private static List<String> parseClassifiedNodes(final DataSet ds, final Domain dom) throws ExceptionGarveren {
    if (ds == null || dom == null) {
      return null;
    }
    
    final NodeList nodes = new NodeList();
    final long cols = ds.getNumberOfColumns();
    
    for (int i = 0; i < cols; i++) {
      final String col = ds.getColumnName(i);
      
      //P(...)
      if (col.startsWith("P(") && col.endsWith(")")) {
        // Without '=' the whole text between "P(" and ")" is taken as the node name; with '=' the
        // name ends at the first '=', so "P(Color=red)" looks up node "Color".
        if (col.indexOf('=') < 0) {
          final Node n = dom.getNodeByName(col.substring(2, col.length() - 1));
          if (n != null && n instanceof ContinuousChanceNode) {
            nodes.add(n);
          }
        } else {
          final Node n = dom.getNodeByName(col.substring(2, col.indexOf('=')));
          if (n != null && n instanceof DiscreteNode) {
            nodes.add(n);
          }
        }
      }
      //U(...) or F(...)
      else if ((col.startsWith("U(") || col.startsWith("F(")) && col.endsWith(")")) {
        final Node n = dom.getNodeByName(col.substring(2, col.length() - 1));
        if (n != null && n instanceof UtilityNode) {
          nodes.add(n);
        } else if (n != null && n instanceof FunctionNode) {
          nodes.add(n);
        }
      } else if (col.startsWith("mean(") || col.startsWith("var(")) {
        
        if (col.endsWith(")")) {
          final String prefix = col.startsWith("mean") ? "mean(" : "var(";
          final int state = col.startsWith("mean") ? DataMatrix.MEAN : DataMatrix.VARIANCE;
          final Node n = dom.getNodeByName(col.substring(prefix.length(), col.length() - 1));
          if (n != null && n instanceof ContinuousChanceNode) {
            nodes.add(n);
          }
        }
      }
    }
    
    return null;
  }
  
  
  /**
   * Returns the text shown for a state. The checks run in order and a later match overrides an
   * earlier one. Numbered states use df, so 2.0 gives "2"; interval states join the values of
   * states s and s+1 with "-", as in "0.0-10.0". An empty result or a swallowed exception gives
   * "#" plus the index, e.g. "#3".
   */
  public static String getStateNameForNode(final Node n, final int state) {
    if (!(n instanceof DiscreteNode)) {
      return null;
    }
    String txt = "";
    try {
      if (GarverenGUIUtils.apiNodeIsLabelled(n)) {
        txt = ((DiscreteNode) n).getStateLabel(state);
      }
      if (GarverenGUIUtils.apiNodeIsBoolean(n)) {
        txt = ((DiscreteNode) n).getStateLabel(state);
      }
      if (GarverenGUIUtils.apiNodeIsNumbered(n)) {
        txt = DataMatrix.df.format(((NumericDiscreteNode) n).getStateValue(state));
      }
      if (GarverenGUIUtils.apiNodeIsInterval(n)) {
        txt = DataMatrix.printInterval(((NumericDiscreteNode) n).getStateValue(state), ((NumericDiscreteNode) n).getStateValue(state + 1), "-");
      }
    } catch (final ExceptionGarveren ex) {
    }
    if (txt.equals("")) {
      txt = "#" + state;
    }
    return txt;
  }
  
  
  /** Opens up a dialog to select data matrix columns */
  private void selectBatchNodesDialog() {
    
    try {
      // The empty option array gives a dialog without buttons that returns once its window is
      // closed. The setter passed in lets the panel call this matrix's setDataSet, and the matrix
      // refreshes once more afterwards.
      JOptionPane.showOptionDialog(this, new ConfigureBatchPropagationDialog(this, this.model.domain, this.model.dataset, this.getDataSetSetter()),
              "Select Nodes", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[0], null);
      this.setDataSet();
    } catch (final Exception e) {
      ErrorHandler.error(e);
    }
  }
  
  
  //Add columns T1.,....,Tn. for each time window n
  private static void addDBNColumnsToDataSet(final DataSet ds, final int times, final List<Integer> relCols) throws ExceptionGarveren {
    // Slice columns are added one time slice after another, with the original column order inside
    // each slice; cols is read once, so only the original columns are scanned. With columns a, b,
    // c, relevant {0, 2} and times 2, the new columns are T1.a, T1.c, T2.a, T2.c.
    final long cols = ds.getNumberOfColumns();
    for (int t = 0; t < times; t++) {
      for (int col = 0; col < cols; col++) {
        if (relCols.contains(col)) {
          ds.newColumn("T" + (1 + t) + "." + ds.getColumnName(col));
        }
      }
    }
  }
  
  
  /**
   * A column is relevant when "T1." plus its name is a node in the domain: column "Speed" counts
   * if node "T1.Speed" exists. The indexes come out in ascending order, the order
   * addDBNColumnsToDataSet also uses.
   */
  private static ArrayList<Integer> getRelevantColumnIndexes(final DataSet ds, final Domain domain) throws ExceptionGarveren {
    assert (GarverenGUIUtils.isDBNDomain(domain)) : "Must be a DBN Domain before checks on presence of \"T1.\" are valid.";
    
    final ArrayList<Integer> columns = new ArrayList<Integer>();
    final long cols = ds.getNumberOfColumns();
    for (int col = 0; col < cols; col++) {
      final String name = ds.getColumnName(col);
      if (domain.getNodeByName("T1." + name) != null) {
        columns.add(col);
      }
    }
    
    return columns;
  }
  
  
  private static boolean dataSetCanBeTransformedToDBNTimeWindows(final DataSet ds, final Domain domain) throws ExceptionGarveren {
    final ArrayList<Integer> relevantColumns = DataMatrix.getRelevantColumnIndexes(ds, domain);
    return relevantColumns.size() > 0;
  }
  
  
  //removeOriginalColumns: if true, remove columns without time index from original dataset.
  private void transformDataToDBNTimeSlices(final boolean removeOriginalColumns, final List<SequenceDescription> seqs, final boolean alignAtEnd) {
    try {
      // The slice count comes from the DBN domain.
      final int times = GarverenGUIUtils.getDBNNumberOfSlices(this.model.domain);
      
      final DataSet ds = this.getDataSet();
      
      final List<Integer> relevantColumns = DataMatrix.getRelevantColumnIndexes(ds, this.getDomain());
      
      DataMatrix.transformDataToDBNTimeSlices(ds, times, removeOriginalColumns, relevantColumns, seqs, alignAtEnd);
      this.setDataSet();
      
    } catch (final Exception ex) {
      d.log("Error when transforming data!!");
      d.log(ex);
      JOptionPane.showMessageDialog(this, "Could not transform dataset\nError:" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  
  //Add relevant columns in a DBN time slice fashion
  //removeOriginalColumns: if true, remove columns without time index from original dataset.
  protected static void transformDataToDBNTimeSlices(final DataSet ds, final int times, final boolean removeOriginalColumns,
                                                     final List<Integer> relevantColumns, final List<SequenceDescription> seqs, final boolean alignAtEnd) throws ExceptionGarveren {
    
    final ExtendedDataSet dataCpy = new ExtendedDataSet(ds);
    
    final long origCols = ds.getNumberOfColumns();
    final long origRows = ds.getNumberOfRows();
    final int relCols = relevantColumns.size();
    
    // After this call the slice for time t and relevant column j is at index origCols + t *
    // relCols + j. With 4 original columns, 2 relevant ones and 3 slices, the slices fill indexes
    // 4..9, and T2 of the second relevant column is at 4 + 1*2 + 1 = 7.
    DataMatrix.addDBNColumnsToDataSet(ds, times, relevantColumns);// T1,....,Tn
    
    final ExtendedDataSet edd = new ExtendedDataSet(ds);
    
    //Fill the time slice columns row by row
    for (SequenceDescription seq : seqs) {
      // Each row of each sequence is filled. Reads come only from original columns, which the
      // writes to the new slice columns never touch, so filling in place does not disturb later
      // reads.
      for (long l = seq.first; l <= seq.last; l++) {//Handle every row in a seq
        
        // A sequence shorter than the slice count fills only as many slices as it has rows: with 3
        // slices and a 2-row sequence, only t = 0 and 1 are written.
        final long length = Math.min(times, seq.length()); //limit time windows applied per column
        
        // add t times for each relevant column
        for (int t = 0; t < length; t++) {
          for (int col = 0; col < relCols; col++) {
            
            // Without end alignment, slot t of row l gets row l+t, or null past the end of the
            // sequence: in a sequence of rows 10..14 with 3 slices, row 13 gets rows 13, 14 and
            // null.
            if (alignAtEnd) {
              
              // With end alignment the current row goes into the last slot and earlier rows fill
              // the slots to its left: with 3 slices, t = 0 writes row l into slot 2 and t = 1
              // writes row l-1 into slot 1. Rows before the start of the sequence give null.
              final int targetSlot = times - t - 1;
              
              String item = null;
              
              if (l - t >= seq.first) {
                item = ds.getDataItem(l - t, relevantColumns.get(col));
              }
              
              ds.setDataItem(l, origCols + targetSlot * relCols + col, item);
              
            } else {
              //Check that t+l is within this seq
              ds.setDataItem(l, origCols + t * relCols + col, ((l + t < seq.first + seq.length()) ? ds.getDataItem(l + t, relevantColumns.get(col)) : null));
            } //end else
          }
        }
      } //end for l = every case in seq
    }//end for seq in seqs
    
    if (removeOriginalColumns) {
      // Column count to keep: all slice columns, plus the sequence id column when one is marked.
      // With 2 relevant columns, 3 slices and an id column, 7 columns remain.
      final long end = relCols * times + (SequenceDescription.getSequenceIDIndex(ds) >= 0 ? 1 : 0);//Add seq id column (if exists)
      
      while (ds.getNumberOfColumns() > end) {
        // The id index is asked for again on each pass. Leading columns are deleted one at a time,
        // and once the id column reports index 0 the column right after it is deleted instead, so
        // the id column stays in front of the slice columns.
        if (SequenceDescription.getSequenceIDIndex(ds) == (long) 0) {
          ds.deleteColumn(1);
        } else {
          ds.deleteColumn(0);
        }
      }
      if (!alignAtEnd) {
        // Without end alignment the last times-1 rows are removed: 10 rows and 3 slices leave 8.
        while (ds.getNumberOfRows() > origRows - (times - 1)) {
          ds.deleteRow(ds.getNumberOfRows() - 1);
          
        }
      }
    }
    
  }
  
  
  /**
   * Copies only the column names, in order; the new data set has no rows.
   */
  private static DataSet cloneDataColumns(final DataSet ds) throws ExceptionGarveren {
    final DataSet ds2 = new DataSet();
    final long cols = ds.getNumberOfColumns();
    for (long col = 0; col < cols; col++) {
      ds2.newColumn(ds.getColumnName(col));
    }
    return ds2;
  }
  
  
  /**
   * Returns a new data set with one row per sequence. The row holds the sequence id, the values of the
   * columns in classificationColumns at the first row of the sequence, and these values for every row
   * of the sequence in the time slice columns T1.,...,Tn.
   */
  protected static DataSet transformDataToCasesForLearning(final DataSet ds, final boolean removeOriginalColumns, final List<Integer> classificationColumns,
                                                           final List<SequenceDescription> seqs) throws ExceptionGarveren {
    final long origCols = ds.getNumberOfColumns();
    final long origRows = ds.getNumberOfRows();
    final int nClassCols = classificationColumns.size();
    
    // The copy keeps every original column, including the id column and "[C]" names, so original
    // column indexes remain valid in it.
    final DataSet ds2 = DataMatrix.cloneDataColumns(ds); //with ids and "[C]" prefixes - if exists.
    
    final long sCol = SequenceDescription.getSequenceIDIndex(ds);
    
    // The longest sequence sets how many slice groups are added; shorter sequences leave their
    // later slice groups unset.
    final int maxT = (int) SequenceDescription.getLongest(seqs);
    
    DataMatrix.addDBNColumnsToDataSet(ds2, maxT, classificationColumns);
    
    assert (sCol >= 0) : "seq Id >= 0";
    
    for (int seq = 0; seq < seqs.size(); seq++) {
      final SequenceDescription s = seqs.get(seq);
      final long first = s.first;
      final long length = s.length();
      
      // The row for sequence number seq is addressed as row seq in the writes below.
      ds2.newRow();
      ds2.setDataItem(seq, sCol, s.id);
      
      
      for (final Integer col : classificationColumns) {
        // Each listed column gets the value from the first row of the sequence.
        ds2.setDataItem(seq, col, ds.getDataItem(first, col));
      }
      
      for (int t = 0; t < length; t++) {
        for (int col = 0; col < nClassCols; col++) {
          // Row t of the sequence goes to slice group t: with 3 original columns and 2 listed
          // ones, time 1 of the second listed column lands at 3 + 1*2 + 1 = 6.
          ds2.setDataItem(seq, origCols + t * nClassCols + col, ds.getDataItem(first + t, classificationColumns.get(col)));
        }
      }//end for t = every case in seq
      
    }//end for seq in seqs
    
    return ds2;
  }
  
  
  /** Creates the dialog showing the batch propagation progress. */
  @Override
  public JDialog getPropagationProgressDialog(final JLabel label) {
    
    // An empty option array gives a dialog with no buttons; it is returned unshown together with
    // the caller's label.
    final JOptionPane optionPane = new JOptionPane(label, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[0], null);
    final JDialog dialog = optionPane.createDialog(this, "Batch Propagation");
    
    return dialog;
  }
  
  
  /** Asks whether recursively filtered columns should be ignored in the propagation. */
  @Override
  public int askUserIfWishesToIgnoreFilteredColumns(final Collection<String> filteredColumns) {
    assert (filteredColumns != null && filteredColumns.size() > 0) : "calling scope must guarantee that filteredColumns contains elements.";
    
    final StringBuilder builder = new StringBuilder();
    
    // At most three names are listed, and names of 12 or more characters are cut to 9 plus "...".
    // The separators yield "A and B" for two names, "A, B and C" for three, and "A, B, C..." for
    // five, where the final "..." stands for the rest.
    final int max = Math.min(3, filteredColumns.size());
    
    int count = 0;
    for (final String col : filteredColumns) {
      
      final String colName = col.length() < 12 ? col : col.substring(0, 9) + "...";
      
      if (count < max) {
        builder.append(colName);
        builder.append((filteredColumns.size() > 1 && filteredColumns.size() <= max && count == max - 2) ? " and " : //before last element
          (filteredColumns.size() > 2 && count < max - 1 ? ", " : ""));
      }
      count++;
    }
    
    if (filteredColumns.size() > max) {
      builder.append("...");
    }
    
    // The plural wording is used whenever more than one name is listed. The return value is
    // showConfirmDialog's code for yes, no, cancel or closed.
    final String message = max > 1 ? "It seems that you are applying recursive filtering on columns:\n\t" + builder.toString()
            + ".\nShould these columns be ignored in the propagation?" : "It seems that you are applying recursive filtering on column:\n\t"
            + builder.toString() + ".\nShould this column be ignored in the propagation?";
    return JOptionPane.showConfirmDialog(this, message);
    
  }
  
  
  /**
   * Opens the find dialog. rowCol keeps the last hit as {row, column}, so each press of Find
   * continues after it instead of starting over.
   */
  private void findRowDialog(final int col, final int row, final String initValue) {
    final long[] rowCol = new long[] { row, col };
    final JLabel label1 = new JLabel("Find value");
    final JLabel label2 = new JLabel("");
    final JTextField input = new JTextField(20);
    input.setText(initValue);
    final JButton button = new JButton("Find");
    
    final ActionListener actionListener = new ActionListener() {
      
      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          label2.setText("");
          String value = input.getText();
          // Empty text searches for null, i.e. missing values, the same way setValueAt stores an
          // empty edit.
          if (value.equals("")) {
            value = null;
          }
          boolean overflow = false;
          final long columnsMax = DataMatrix.this.model.dataset.getNumberOfColumns();
          // The search starts one row below the last hit. Past the last row it moves to row 0 of
          // the next column, wrapping from the last column to column 0.
          long r = rowCol[0] + 1;
          long c = rowCol[1];
          if (r == DataMatrix.this.model.dataset.getNumberOfRows()) {
            r = 0;
            c++;
            if (c == columnsMax) {
              c = 0;
            }
          }
          // A negative result means no match in column c at or after row r.
          long foundAt = DataMatrix.this.model.dataset.findRow(c, r, value);
          // On a miss the next column is searched from row 0, wrapping around. overflow turns true
          // when the first column comes up again, and that column is searched once more from row 0
          // before the search gives up. With 3 columns and start column 1 the order is 1 (from r),
          // 2, 0, then 1 from row 0.
          while (foundAt < 0 && !overflow) {
            r = 0;
            c++;
            if (c == columnsMax) {
              c = 0;
            }
            overflow = overflow || (c != rowCol[1] ? false : true);
            foundAt = DataMatrix.this.model.dataset.findRow(c, r, value);
          }
          if (foundAt < 0) {
            label2.setText("Not found!");
          } else {
            label2.setText("Found at #" + foundAt + " " + DataMatrix.this.model.dataset.getColumnName(c));
            // The hit is stored, selected and scrolled into view, so pressing Find again continues
            // after it.
            rowCol[0] = foundAt;
            rowCol[1] = c;
            DataMatrix.this.jtable.clearSelection();
            DataMatrix.this.jtable.setRowSelectionInterval((int) foundAt, (int) foundAt);
            DataMatrix.this.jtable.setColumnSelectionInterval((int) c, (int) c);
            DataMatrix.this.jtable.scrollRectToVisible(DataMatrix.this.jtable.getCellRect((int) foundAt, (int) c, true));
          }
        } catch (final Exception ex) {
          ErrorHandler.error(ex);
        }
      }
    };
    
    // Enter in the text field and the Find button run the same search.
    input.addActionListener(actionListener);
    button.addActionListener(actionListener);
    final JPanel panel1 = new JPanel(new FlowLayout());
    panel1.add(label1);
    panel1.add(input);
    panel1.add(button);
    final JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(panel1, BorderLayout.NORTH);
    panel2.add(label2, BorderLayout.SOUTH);
    // The dialog has no buttons and blocks until its window is closed.
    JOptionPane.showOptionDialog(this, panel2, "Find Value", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[0], null);
  }
  
  
  /**
   * Option 0 replaces only in the given column, option 1 in every column, and option 2 or closing
   * the dialog changes nothing.
   */
  private void replaceValuesDialog(final int col, final String columnName, final String value1, final String value2) {
    final String text1 = "Replace in column " + columnName;
    final String text2 = "Replace in entire data set";
    final String text3 = "Cancel";
    final Object[] options = new Object[] { text1, text2, text3 };
    final JTextField from = new JTextField(20);
    from.setText(value1);
    final JTextField to = new JTextField(20);
    to.setText(value2);
    final JPanel panel = new JPanel(new GridLayout(3, 1));
    panel.add(new JLabel("Replace all occurences"));
    final JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel1.add(new JLabel("Match value:"));
    panel1.add(from);
    panel.add(panel1);
    final JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel2.add(new JLabel("Replace with:"));
    panel2.add(to);
    panel.add(panel2);
    final int result = JOptionPane.showOptionDialog(this, panel, "Replace values", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, new ImageIcon(), options, options[0]);
    if (result == 0 || result == 1) {
      String fromValue = from.getText();
      String toValue = to.getText();
      // Empty fields stand for missing values, so an empty match value replaces missing cells and
      // an empty replacement clears the matches.
      if (fromValue.length() == 0) {
        fromValue = null;
      }
      if (toValue.length() == 0) {
        toValue = null;
      }
      try {
        if (result == 0) {
          this.model.dataset.replaceValues(col, fromValue, toValue);
        } else if (result == 1) {
          final long cols = this.model.dataset.getNumberOfColumns();
          for (int i = 0; i < cols; i++) {
            this.model.dataset.replaceValues(i, fromValue, toValue);
          }
        }
        this.setDataSet();
      } catch (final ExceptionGarveren ex) {
        d.log(ex);
      }
    }
    
  }
  
  
  /**
   * Apply checks the discretizer first and keeps the dialog open if it is not valid. A valid
   * result is applied to the column and the dialog closes, even when the result is null or
   * applying it fails after the warning. Cancel just closes.
   */
  private void discretizerDialog(final int col) {
    try {
      final Discretizer discretizer = new Discretizer(this.model.dataset, col);
      final JButton button1 = new JButton("Apply");
      final JButton button2 = new JButton("Cancel");
      final JOptionPane optionPane = new JOptionPane(discretizer, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[] { button1, button2 }, null);
      final JDialog dialog = optionPane.createDialog(this, "Perform Discretization");
      button1.addActionListener(new ActionListener() {
        
        @Override
        public void actionPerformed(final ActionEvent e) {
          if (!discretizer.isDiscretizationValid()) {
            JOptionPane.showMessageDialog(null, "Not a valid discretization", "Discretization Error", JOptionPane.INFORMATION_MESSAGE);
          } else {
            final double[] discretization = discretizer.getResult();
            if (discretization != null) {
              try {
                DataMatrix.this.model.dataset.applyDiscretization(col, discretization);
                DataMatrix.this.setDataSet();
              } catch (final ExceptionGarveren ex) {
                JOptionPane.showMessageDialog(null, "Could not perform discretization. " + ex.getMessage(), "Discretization Error",
                        JOptionPane.WARNING_MESSAGE);
              }
            }
            dialog.dispose();
          }
        }
      });
      button2.addActionListener(new ActionListener() {
        
        @Override
        public void actionPerformed(final ActionEvent e) {
          dialog.dispose();
        }
      });
      dialog.setVisible(true);
      
    } catch (final ExceptionGarveren ex) {
      ErrorHandler.error(ex);
    }
  }
  
  
  private void preprocessorDialog(final int col) {
    
    try {
      final Preprocessor prepro = new Preprocessor(this, this.model.dataset, col);
      prepro.setPreprocessorDescriptions(this.preprocessorDescriptions);
      JOptionPane.showOptionDialog(this, prepro, "Data processing", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[0], null);
      // Read back once the blocking dialog closes; the refresh shows any changes the dialog made
      // to the data set.
      this.preprocessorDescriptions = prepro.getPreprocessorDescriptions();
      this.setDataSet();
    } catch (final Exception ex) {
      d.log(ex);
      
      // Any exception ends here, with a generic message.
      JOptionPane.showMessageDialog(null, "Error while parsing Preprocessor data", "Preprocessor error", JOptionPane.ERROR_MESSAGE);
      
      return;
    }
    
  }
  
  
  private void analysisDialog() {
    try {
      final AnalysisPanel analysis = new AnalysisPanel(this.model.dataset);
      // The listener acts once the panel sits in a dialog window: it makes the dialog resizable
      // with a minimum size and asks the plot refresher, if there is one, to redraw on each
      // resize.
      analysis.addHierarchyListener(new HierarchyListener() {
        
        @Override
        public void hierarchyChanged(final HierarchyEvent e) {
          final Window dialog = SwingUtilities.getWindowAncestor(analysis);
          if (dialog instanceof Dialog) {
            final Dialog aDialog = (Dialog) dialog;
            if (!aDialog.isResizable()) {
              aDialog.setResizable(true);
              aDialog.setMinimumSize(AnalysisPanel.WINDOW_MINIMUM_SIZE);
            }
            dialog.addComponentListener(new ComponentAdapter() {
              
              @Override
              public void componentResized(final ComponentEvent e) {
                if (analysis.getPlotRefresher() != null) {
                  analysis.getPlotRefresher().refresh();
                }
              }
            });
          }
        }
      });
      
      GarverenGUIUtils.showModalDialog(this, analysis, "Analysis");
      
    } catch (final ExceptionGarveren ex) {
      ErrorHandler.error(ex);
    }
  }
  
  
  private void ClassifierPerformanceDialog() {
    try {
      final ClassifierPerformancePanel classPerf = new ClassifierPerformancePanel(this.model.dataset, this);
      // Same window set-up as the analysis dialog, but a resize repaints the whole panel instead.
      classPerf.addHierarchyListener(new HierarchyListener() {
        
        @Override
        public void hierarchyChanged(final HierarchyEvent e) {
          final Window dialog = SwingUtilities.getWindowAncestor(classPerf);
          if (dialog instanceof Dialog) {
            final Dialog aDialog = (Dialog) dialog;
            if (!aDialog.isResizable()) {
              aDialog.setResizable(true);
              aDialog.setMinimumSize(AnalysisPanel.WINDOW_MINIMUM_SIZE);
            }
            dialog.addComponentListener(new ComponentAdapter() {
              
              @Override
              public void componentResized(final ComponentEvent e) {
                classPerf.repaint();
              }
            });
          }
        }
      });
      // The modal dialog opens at 600 by 650 pixels.
      GarverenGUIUtils.showModalDialog(this, classPerf, "Classifier Performance", 600, 650);
    } catch (final ExceptionGarveren ex) {
      ErrorHandler.error(ex);
    }
  }
  
  
  /**
   * A row counts as selected only when every column is selected and the clicked row is selected,
   * which is how a full-row selection shows in this table.
   */
  private boolean isRowSelected(final int row) {
    try {
      if (this.model.dataset.getNumberOfColumns() != this.jtable.getSelectedColumnCount() || !this.jtable.isRowSelected(this.mouseClickedRowIndex)) {
        return false;
      }
      return true;
    } catch (final ExceptionGarveren e) {
      d.log(e);
      return false;
    }
  }
  
  
  /**
   * Selects one row across all columns. Editing stops first, so a pending edit is committed before
   * the selection moves; with no columns only the row interval is set.
   */
  private void selectRow(final int row) {
    if (this.jtable.isEditing()) {
      this.jtable.getCellEditor().stopCellEditing();
    }
    try {
      final long cols = this.model.dataset.getNumberOfColumns();
      final long selectedCols = this.jtable.getSelectedColumnCount();
      this.jtable.setRowSelectionInterval(row, row);
      if (cols > 0) {
        this.jtable.setColumnSelectionInterval(0, (int) (cols - 1));
      }
    } catch (final ExceptionGarveren e) {
      d.log(e);
    }
  }
  
  
  /**
   * stopCellEditing commits the editor's value to the model before the table changes under it.
   */
  private void stopEditing() {
    if (this.jtable.isEditing()) {
      this.jtable.getCellEditor().stopCellEditing();
    }
  }
  
  
  public int[] getSelectedRows() {
    return this.jtable.getSelectedRows();
  }
  
  
  public int[] getSelectedColumns() {
    return this.jtable.getSelectedColumns();
  }
  
  
  /**
   * Handles clicks and drags on the data table, its header and the row header. Clicks store the
   * clicked row and column in the matrix fields that the menus read, the drag fields keep state
   * from one drag event to the next, and mouseReleased resets them.
   */
  private class DataMouseListener extends MouseAdapter implements MouseMotionListener {
    
    /**
     * Component the popup menu is shown on; all three instances get the matrix itself.
     */
    private final Component      c;
    
    private final GarverenPopupMenu menu;
    
    /**
     * Index of the column being dragged, or -1 when no column drag is under way.
     */
    private int                  dragColumn      = -1;
    
    /**
     * First row under the pointer in a row header drag; dragRowEnd is the row under it now, and
     * both are -1 outside a drag.
     */
    private int                  dragRowBegin    = -1;
    
    private int                  dragRowEnd      = -1;
    
    /**
     * Turned off for the rest of a drag that started next to a column border, so a column resize
     * is not taken for a move.
     */
    private boolean              enableColumnDrag    = true;
    
    /**
     * True when the drag began on a selected row of a gap-free, full-row selection; the drag then
     * moves those rows instead of extending the selection.
     */
    private boolean              moveSelectedRows    = false;
    
    
    public DataMouseListener(final Component c, final GarverenPopupMenu menu) {
      this.c = c;
      this.menu = menu;
    }
    
    
    @Override
    public void mouseClicked(final MouseEvent e) {
      assert (DataMatrix.this.model.domain == null || (DataMatrix.this.model.domain != null && DataMatrix.this.model.domain.isAlive())) : "Domain must be alive before propagation is possible";
      final boolean doubleClick = (e.getClickCount() == 2);
      final Component c = e.getComponent();
      final Point p = e.getPoint();
      if (c instanceof JTable) {
        final JTable table = (JTable) c;
        // A click in the row header gives column -1 and adjacent column 0, and a click in the
        // column header gives row -1; these values pick the branch below and decide which menu
        // items apply.
        DataMatrix.this.mouseClickedRowIndex = table.rowAtPoint(p);
        if (table == DataMatrix.this.jtable) {
          DataMatrix.this.mouseClickedColumnIndex = table.columnAtPoint(p);
          DataMatrix.this.mouseClickedAdjacentColumnIndex = computeClosestAdjacentColumn(p, table);
        } else {
          DataMatrix.this.mouseClickedColumnIndex = -1;
          DataMatrix.this.mouseClickedAdjacentColumnIndex = 0;//left most
        }
      } else if (c instanceof JTableHeader) {
        final JTableHeader header = (JTableHeader) c;
        DataMatrix.this.mouseClickedRowIndex = -1;
        
        final JTable table = header.getTable();
        if (table == DataMatrix.this.jtable) {
          DataMatrix.this.mouseClickedColumnIndex = header.columnAtPoint(p);
          DataMatrix.this.mouseClickedAdjacentColumnIndex = computeClosestAdjacentColumn(p, table);
        } else {
          DataMatrix.this.mouseClickedColumnIndex = -1;
          DataMatrix.this.mouseClickedAdjacentColumnIndex = 0;//left most        
        }
      }
      
      final int btn = e.getButton();
      // Right button: a row header click selects the clicked row unless it is already selected,
      // and any other click ends editing and clears the selection; then this listener's menu is
      // shown.
      if (btn == MouseEvent.BUTTON3) {
        if (DataMatrix.this.mouseClickedColumnIndex == -1) {
          if (!DataMatrix.this.isRowSelected(DataMatrix.this.mouseClickedRowIndex)) {
            DataMatrix.this.stopEditing();
            DataMatrix.this.selectRow(DataMatrix.this.mouseClickedRowIndex);
          }
        } else if (DataMatrix.this.mouseClickedRowIndex == -1) {
          DataMatrix.this.stopEditing();
          DataMatrix.this.jtable.clearSelection();
        } else if (DataMatrix.this.mouseClickedRowIndex >= 0 && DataMatrix.this.mouseClickedColumnIndex >= 0) {
          DataMatrix.this.stopEditing();
          DataMatrix.this.jtable.clearSelection();
        }
        this.menu.show(this.c);
      }
      // Any left click first commits a column rename that is still open.
      if (btn == MouseEvent.BUTTON1) {
        DataMatrix.this.columnEditor.hideColumnEditor(true);
        if (doubleClick) {
          // A double click on a column header opens the rename editor over it.
          if (DataMatrix.this.mouseClickedColumnIndex >= 0 && DataMatrix.this.mouseClickedRowIndex == -1) {
            if (DataMatrix.this.jtable.isEditing()) {
              DataMatrix.this.jtable.getCellEditor().stopCellEditing();
            }
            DataMatrix.this.columnEditor.showColumnEditor(DataMatrix.this.mouseClickedColumnIndex);
          } else if (DataMatrix.this.mouseClickedColumnIndex == -1) {
            DataMatrix.this.stopEditing();
            DataMatrix.this.selectRow(DataMatrix.this.mouseClickedRowIndex);
            if (DataMatrix.this.model.domain != null) {
              try {
                assert (DataMatrix.this.model.domain.isAlive()) : "Domain must be alive before propagation is possible";
                if (DataMatrix.this.model.domain != null) {
                  final DataPropagator dp = new DataPropagator(DataMatrix.this.model.domain, DataMatrix.this.model.dataset, DataMatrix.this.propagator);
                  dp.propagateRow(DataMatrix.this.mouseClickedRowIndex, DataMatrix.this.mouseClickedRowIndex, new PropagationReport(), true);
                }
                DataMatrix.this.setDataSet();
              } catch (final ExceptionGarveren ex) {
                ErrorHandler.error(ex);
              }
            }
          }
        } else {
          // A single click on a row header toggles that row's selection.
          if (DataMatrix.this.mouseClickedColumnIndex == -1) {
            if (DataMatrix.this.isRowSelected(DataMatrix.this.mouseClickedRowIndex)) {
              DataMatrix.this.stopEditing();
              DataMatrix.this.jtable.clearSelection();
            } else {
              DataMatrix.this.stopEditing();
              DataMatrix.this.selectRow(DataMatrix.this.mouseClickedRowIndex);
            }
          }
        }
      }
    }
    
    
    @Override
    public void mouseReleased(final MouseEvent e) {
      // All drag state is reset on release, so the next drag starts fresh.
      this.dragColumn = -1;
      this.enableColumnDrag = true;
      
      this.dragRowBegin = -1;
      this.dragRowEnd = -1;
      this.moveSelectedRows = false;
    }
    
    
    @Override
    public void mouseDragged(final MouseEvent e) {
      final Point p = e.getPoint();
      final Component c = e.getComponent();
      // Column drags only work on the data table header.
      if (this.enableColumnDrag && c == DataMatrix.this.jtable.getTableHeader()) {
        DataMatrix.this.columnEditor.hideColumnEditor(false);
        final int colAtPoint = DataMatrix.this.jtable.columnAtPoint(p);
        if (colAtPoint == -1) {
          this.dragColumn = -1;
          return;
        }
        // At the start of a drag the points 3 pixels left and right must lie in the same column;
        // otherwise the press is next to a border, and dragging stays off until release.
        if (this.dragColumn < 0) {
          final Point p1 = new Point(p);
          p1.x = p1.x + 3;
          final Point p2 = new Point(p);
          p2.x = p2.x - 3;
          if (DataMatrix.this.jtable.columnAtPoint(p1) != colAtPoint || DataMatrix.this.jtable.columnAtPoint(p2) != colAtPoint) {
            this.enableColumnDrag = false;
            return;
          }
          this.dragColumn = colAtPoint;
        } else if (this.dragColumn != colAtPoint) {
          final int width = DataMatrix.this.jtable.getColumnModel().getColumn(this.dragColumn).getPreferredWidth();
          if (width < DataMatrix.this.jtable.getColumnModel().getColumn(colAtPoint).getPreferredWidth()) {
            final Point p1 = new Point(p);
            p1.x += (colAtPoint < this.dragColumn ? -width : width);
            if (DataMatrix.this.jtable.columnAtPoint(p1) == colAtPoint) {
              return;
            }
          }
          try {
            // The move is made in the data set, the table is rebuilt with setDataSet, and
            // dragColumn follows the column to its new index.
            DataMatrix.this.model.dataset.moveColumn(this.dragColumn, colAtPoint);
          } catch (final ExceptionGarveren ex) {
            d.log(ex);
          }
          DataMatrix.this.setDataSet();
          this.dragColumn = colAtPoint;
        }
      }
      if (c == DataMatrix.this.rowHeaderTable) {
        
        // Editing stops before rows move or the selection changes, so an open cell edit is
        // committed first.
        if (DataMatrix.this.jtable.isEditing()) {
          DataMatrix.this.jtable.getCellEditor().stopCellEditing();
        }
        
        final int rowAtPoint = DataMatrix.this.rowHeaderTable.rowAtPoint(p);
        // The first drag event records the start row and chooses between moving and selecting.
        if (this.dragRowBegin < 0) {
          this.dragRowBegin = rowAtPoint;
          try {
            final long cols = DataMatrix.this.model.dataset.getNumberOfColumns();
            final long selectedCols = DataMatrix.this.jtable.getSelectedColumnCount();
            boolean contiguous = false;
            final int[] rows = DataMatrix.this.jtable.getSelectedRows();
            // contiguous is set as soon as two neighbouring selected rows differ by more than one;
            // rows are moved only when that never happens, the start row is selected and every
            // column is selected.
            for (int i = 1; i < rows.length; i++) {
              if (rows[i] != rows[i - 1] + 1) {
                contiguous = true;
                break;
              }
            }
            this.moveSelectedRows = !contiguous && DataMatrix.this.jtable.isRowSelected(this.dragRowBegin) && (cols == selectedCols);
          } catch (final ExceptionGarveren ex) {
            d.log(ex);
          }
        } else {
          this.dragRowEnd = rowAtPoint;
          if (this.moveSelectedRows) {
            // Nothing happens while the pointer is over the block being moved.
            if (!DataMatrix.this.jtable.isRowSelected(rowAtPoint)) {
              try {
                if (rowAtPoint >= 0 && rowAtPoint < DataMatrix.this.model.dataset.getNumberOfRows()) {
                  final int[] rows = DataMatrix.this.jtable.getSelectedRows();
                  final int row1 = rows[0];
                  final int row2 = rows[rows.length - 1];
                  // Moving down: delta is measured from the last selected row, rows are moved from
                  // the bottom up, and the selection follows the block. Rows 2..4 with the pointer
                  // on row 6 give delta 2, moves 4→6, 3→5, 2→4, and the selection becomes 4..6.
                  if (rowAtPoint > row1) {
                    final int delta = rowAtPoint - row2;
                    for (int i = rows.length - 1; i >= 0; i--) {
                      DataMatrix.this.model.dataset.moveRow(rows[i], rows[i] + delta);
                    }
                    DataMatrix.this.setDataSet();
                    DataMatrix.this.jtable.setRowSelectionInterval(row1 + delta, row2 + delta);
                  } else {
                    // Moving up: delta is measured from the first selected row and rows are moved
                    // from the top down; rows 5..6 with the pointer on row 2 give delta 3 and the
                    // selection becomes 2..3.
                    final int delta = row1 - rowAtPoint;
                    for (int i = 0; i < rows.length; i++) {
                      DataMatrix.this.model.dataset.moveRow(rows[i], rows[i] - delta);
                    }
                    DataMatrix.this.setDataSet();
                    DataMatrix.this.jtable.setRowSelectionInterval(row1 - delta, row2 - delta);
                  }
                  DataMatrix.this.jtable.setColumnSelectionInterval(0, (int) (DataMatrix.this.model.dataset.getNumberOfColumns() - 1));
                }
              } catch (final ExceptionGarveren ex) {
                d.log(ex);
              }
            }
          } else {
            // Otherwise the drag selects every row between the start row and the pointer, across
            // all columns; a pointer outside the rows (-1 or past the end) leaves the selection as
            // it is.
            try {
              final long rows = DataMatrix.this.model.dataset.getNumberOfRows();
              if (this.dragRowBegin >= 0 && this.dragRowEnd >= 0 && this.dragRowBegin < rows && this.dragRowEnd < rows) {
                DataMatrix.this.jtable.setRowSelectionInterval(this.dragRowBegin, this.dragRowEnd);
                if (DataMatrix.this.model.dataset.getNumberOfColumns() > 0) {
                  DataMatrix.this.jtable.setColumnSelectionInterval(0, (int) (DataMatrix.this.model.dataset.getNumberOfColumns() - 1));
                }
              }
            } catch (final ExceptionGarveren ex) {
              d.log(ex);
            }
          }
        }
      }
    }
    
    
    @Override
    public void mouseMoved(final MouseEvent e) {
    }
    
    
    /**
     * Finds the neighbour column nearest the point. It steps one pixel at a time right, then left,
     * until the column under the point changes. Fewer steps to the left return index-1, otherwise
     * index+1 (ties go right). A point over no column gives -1, and 0 is returned. In a 100-pixel
     * column clicked 30 pixels from its left edge, about 70 steps go right and 31 go left, so the
     * left neighbour wins.
     */
    private int computeClosestAdjacentColumn(final Point p, final JTable table) {
      Point p2 = new Point(p);
      
      int rightSteps = 0;
      
      int columnIndex = 0;
      
      /* First "check" for distance to the right of the mouse pointer until column index changes */
      int col = columnIndex = table.columnAtPoint(p);
      
      
      while ((col != -1) && (col == columnIndex)) {
        p2.x += 1;
        col = table.columnAtPoint(p2);
        rightSteps++;
        
      }
      
      /* Next, "check" the for distance to the left of the mouse pointer until column index changes */
      col = columnIndex;
      p2 = new Point(p);
      int leftSteps = 0;
      while ((col != -1) && (col == columnIndex)) {
        p2.x -= 1;
        col = table.columnAtPoint(p2);
        leftSteps++;
      }
      
      /* Adjustments */
      if (rightSteps > leftSteps) {
        return columnIndex - 1;//insert at left of current column index
      } else {
        return columnIndex + 1;//insert at right of current column index
      }
      
    }
  }//end of data mouse listener
  
  /**
   * Keeps column widths across setDataSet, which rebuilds the table's columns.
   */
  private class ColumnWidthTool {
    
    private int[]   widths  = null;
    private String[] names   = null;
    private DataSet oldData = null;
    
    
    /**
     * Takes the names and widths from the current header and remembers which data set they belong
     * to; on failure both arrays are dropped, so the restore does nothing.
     */
    public void storeWidths() {
      try {
        this.oldData = DataMatrix.this.model.dataset;
        final TableColumnModel model = DataMatrix.this.jtable.getTableHeader().getColumnModel();
        final int cols = model.getColumnCount();
        this.widths = new int[cols];
        this.names = new String[cols];
        for (int i = 0; i < cols; i++) {
          final TableColumn col = model.getColumn(i);
          final Object o = col.getHeaderValue();
          if (o instanceof String) {
            this.names[i] = (String) o;
          } else {
            this.names[i] = "";
          }
          this.widths[i] = col.getPreferredWidth();
        }
      } catch (final Exception ex) {
        d.log(ex);
        this.widths = null;
        this.names = null;
      }
    }
    
    
    public void restoreWidths() {
      // Restores only for the same data set object; a newly attached data set keeps the table's
      // default widths.
      if (this.oldData != DataMatrix.this.model.dataset || DataMatrix.this.model.dataset == null || this.widths == null || this.names == null) {
        return;
      }
      try {
        final TableColumnModel model = DataMatrix.this.jtable.getTableHeader().getColumnModel();
        final int cols = model.getColumnCount();
        final String[] names = new String[Math.max(this.names.length, cols)];
        int i = 0;
        for (int c = 0; c < cols; c++) {
          final TableColumn col = model.getColumn(c);
          String name = "";
          final Object o = col.getHeaderValue();
          
          name = o instanceof String ? (String) o : "";
          
          // Widths are first applied by position.
          if (c < this.widths.length) {
            col.setPreferredWidth(this.widths[c]);
          }
          names[i++] = name;
          
          // When the name at this position has changed because columns were inserted, deleted or
          // moved, the width comes from the old column of the same name, counting duplicates in
          // order. Old names a, b, a with widths 50, 60, 70 and new names a, a after deleting b
          // give the second a a width of 70.
          if (c >= this.names.length || !name.equals(this.names[c])) {
            int newIndex = -1;
            int occurencesInNames = 0;
            // names holds the names seen so far in the new order; the count stops at the first
            // unfilled entry.
            for (int k = 0; k < names.length && names[k] != null; k++) {
              if (names[k].equals(name)) {
                occurencesInNames++;
              }
            }
            for (int k = 0; k < this.names.length; k++) {
              if (this.names[k].equals(name)) {
                newIndex = k;
                occurencesInNames--;
                if (occurencesInNames == 0) {
                  break;
                }
              }
            }
            if (newIndex >= 0) {
              col.setPreferredWidth(this.widths[newIndex]);
            }
          }
        }
      } catch (final Exception ex) {
        d.log(ex);
      }
    }
    
  }
  
  
  /** Text field laid over a column header for renaming the column. */
  private static class ColumnEditor extends JTextField {
    
    private final JTableHeader header;
    
    private final JViewport    viewport;
    
    private final DataMatrix   matrix;
    
    /**
     * Where the editor is placed inside the layered pane; null while hidden. validate puts the
     * editor back there after layout.
     */
    private Point              editPosition = null;
    
    /**
     * Column being renamed, -1 when none, so a commit with no open edit renames nothing.
     */
    private int                editColumn   = -1;
    
    
    public ColumnEditor(final DataMatrix matrix) {
      this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      this.matrix = matrix;
      this.header = this.matrix.jtable.getTableHeader();
      this.viewport = this.matrix.jscrollpane.getViewport();
      // Starts hidden with zero size; the commit flag is false, so no column is renamed.
      this.hideColumnEditor(false);
      this.addKeyListener(new KeyAdapter() {
        
        @Override
        public void keyPressed(final KeyEvent e) {
          // Tab and Enter commit the new name, and Escape drops it.
          switch (e.getKeyCode()) {
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_ENTER:
              ColumnEditor.this.hideColumnEditor(true);
              break;
            case KeyEvent.VK_ESCAPE:
              ColumnEditor.this.hideColumnEditor(false);
              break;
            default:
              break;
          }
        }
      });
      this.addFocusListener(new FocusAdapter() {
        
        @Override
        public void focusLost(final FocusEvent e) {
          // Losing focus commits, and so does horizontal scrolling below, since scrolling moves
          // the header cell out from under the editor.
          ColumnEditor.this.hideColumnEditor(true);
        }
      });
      this.matrix.jscrollpane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
        
        @Override
        public void adjustmentValueChanged(final AdjustmentEvent e) {
          ColumnEditor.this.hideColumnEditor(true);
        }
      });
    }
    
    
    /** Hides the editor; if commit is true the edited text becomes the new column name. */
    public void hideColumnEditor(final boolean commit) {
      // Does nothing when already hidden, so when several triggers fire (key, focus loss, scroll,
      // click) the column is renamed at most once.
      if (this.isVisible()) {
        final DataSet dataset = this.matrix.model.dataset;
        if (commit && this.editColumn >= 0) {
          try {
            // The new name goes straight into the data set and setDataSet refreshes; an empty text
            // gives an empty column name, which the table model shows as " ".
            dataset.setColumnName(this.editColumn, this.getText());
            this.matrix.setDataSet();
          } catch (final Exception ex) {
            d.log(ex);
          }
        }
        this.editColumn = -1;
        this.editPosition = null;
        // Zero size keeps the hidden editor from covering the header.
        final Dimension size = new Dimension(0, 0);
        this.setPreferredSize(size);
        this.setMaximumSize(size);
        this.setSize(size);
        this.setVisible(false);
        this.setEnabled(false);
        this.setOpaque(false);
        // Focus goes back to the data table.
        this.matrix.jtable.requestFocus();
      }
    }
    
    
    /**
     * Ignores columns outside the data set. The editor's x position is the header cell's x plus
     * the row header width minus the horizontal scroll offset, since the header cell rectangle is
     * measured in table coordinates.
     */
    public void showColumnEditor(final int column) {
      final DataSet dataset = this.matrix.model.dataset;
      boolean invalid = false;
      try {
        if (column >= 0 && column < dataset.getNumberOfColumns()) {
          this.setText(dataset.getColumnName(column));
        } else {
          invalid = true;
        }
      } catch (final Exception ex) {
        invalid = true;
      }
      if (invalid) {
        return;
      }
      final Point viewPosition = this.viewport.getViewPosition();
      final Rectangle headerRect = this.header.getHeaderRect(column);
      final int rowHeaderWidth = this.matrix.rowHeaderTable.getWidth();
      this.editPosition = new Point(headerRect.x + rowHeaderWidth - viewPosition.x, headerRect.y);
      int clipped = 0;
      // Keep the editor to the right of the row header when the column is partly scrolled out of view
      if (this.editPosition.x < rowHeaderWidth) {
        // Example: a row header 30 wide, header cell x 100 and scroll offset 110 give x 20, so 10
        // pixels are clipped; the editor starts at 30 and is 10 pixels narrower than the cell.
        clipped = rowHeaderWidth - this.editPosition.x;
        this.editPosition.x = rowHeaderWidth;
      }
      final Dimension size = new Dimension(headerRect.width - clipped, headerRect.height);
      this.setPreferredSize(size);
      this.setMaximumSize(size);
      this.setSize(size);
      this.setLocation(this.editPosition);
      this.setVisible(true);
      this.setEnabled(true);
      this.setOpaque(true);
      this.requestFocus();
      this.editColumn = column;
    }
    
    
    /**
     * The overlay layout repositions children when the layered pane is laid out; putting
     * editPosition back after each validate keeps the editor over its header cell.
     */
    @Override
    public void validate() {
      super.validate();
      if (this.editPosition != null) {
        this.setLocation(this.editPosition);
      }
    }
  }
  
  
  /**
   * Index of the first column whose name equals name exactly; -1 for a null argument, no match or
   * a lookup error.
   */
  public static int getColumnByName(final DataSet ds, final String name) {
    if (ds == null || name == null) {
      return -1;
    }
    try {
      
      int cols = (int) ds.getNumberOfColumns();
      
      for (int i = 0; i < cols; i++) {
        final String col = ds.getColumnName(i);
        if (col.equals(name)) {
          return i;
        }
      }
    } catch (final ExceptionGarveren he) {
      ErrorHandler.error(he);
    }
    return -1;
  }
  
  
  /**
   * UI wrapper for addCases: any exception becomes a warning message and a false result.
   */
  public static boolean addCasesInteractive(final Domain d, final DataSet ds) {
    try {
      DataMatrix.addCases(d, ds);
      return true;
    } catch (final Exception ex) {
      JOptionPane.showMessageDialog(null, "Could not add cases. " + ex.getMessage(), "Error adding cases", JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }
  
  
  private static boolean containsNull(final String[] data) {
    for (final String s : data) {
      if (s == null) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Compares every pair once, quadratic in the column count, and returns true at the first
   * repeated name.
   */
  private static boolean containsDublets(final String[] data) {
    assert (!DataMatrix.containsNull(data)) : "null not allowed here";
    
    final int length = data.length;
    for (int i = 0; i < length; i++) {
      final String string = data[i];
      assert (string != null);
      for (int j = i + 1; j < length; j++) {
        if (string.equals(data[j])) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  /**
   * Adds a name once for each later entry equal to it, so a, a gives [a] while a, a, a gives [a,
   * a, a].
   */
  private static List<String> getDublets(final String[] data) {
    assert (!DataMatrix.containsNull(data)) : "null not allowed here";
    
    final int length = data.length;
    
    final List<String> dublets = new ArrayList<String>();
    
    for (int i = 0; i < length; i++) {
      final String string = data[i];
      assert (string != null);
      for (int j = i + 1; j < length; j++) {
        if (string.equals(data[j])) {
          dublets.add(string);
        }
      }
    }
    return dublets;
  }
  
  
  /**
   * Adds the data set's rows from..to as cases to the domain. Column names must be non-null and
   * distinct, which is checked before anything is changed, and the column count must fit an int
   * for the name array.
   */
  public static void addCases(final Domain domain, final DataSet ds, final long from, final long to) throws ExceptionGarveren {
    final long cols = ds.getNumberOfColumns();
    if (cols > Integer.MAX_VALUE) {
      throw new ExceptionGarveren("DataMatrix.addCases: number of columns > " + Integer.MAX_VALUE);
    }
    final String[] names = new String[(int) cols];
    for (int i = 0; i < cols; i++) {
      names[i] = ds.getColumnName(i);
    }
    if (DataMatrix.containsNull(names)) {
      throw new ExceptionGarveren("null in column name");
    }
    
    if (DataMatrix.containsDublets(names)) {
      throw new ExceptionGarveren("Column names contains Dublets: " + DataMatrix.getDublets(names));
    }
    
    try {
      
      // Columns of nodes that cannot take cases are renamed temporarily so that they are skipped
      for (int i = 0; i < cols; i++) {
        // After this loop names holds only the names of renamed columns; other entries are set to
        // null, so the finally block leaves them alone. If a lookup throws midway, entries not
        // reached yet still hold their own names and are written back unchanged.
        final Node n = domain.getNodeByName(names[i]);
        if (n != null && !(n instanceof DiscreteNode) && !(n instanceof ContinuousChanceNode)) {
          ds.setColumnName(i, ".");
        } else {
          names[i] = null;
        }
      }
      domain.addCases(ds, from, to);
    } finally {
      // Runs even when addCases throws, so the real names come back after a failure too.
      for (int i = 0; i < cols; i++) {
        if (names[i] != null) {
          ds.setColumnName(i, names[i]);
        }
      }
    }
  }
  
  
  public static void addCases(final Domain domain, final DataSet ds) throws ExceptionGarveren {
    // Covers every row, from 0 to the row count.
    DataMatrix.addCases(domain, ds, 0, ds.getNumberOfRows());
  }
  
  
  /**
   * Adapts the data set to JTable and also carries the domain that the renderer and the menu
   * actions read.
   */
  protected static class DataSetTableModel extends AbstractTableModel {
    
    /**
     * setDataSet assigns this together with the row header model's data set.
     */
    protected DataSet dataset = null;
    
    protected Domain  domain  = null;
    
    
    @Override
    public int getColumnCount() {
      // With no data set the table is empty.
      if (this.dataset == null) {
        return 0;
      }
      try {
        return (int) this.dataset.getNumberOfColumns();
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
        return 0;
      }
    }
    
    
    @Override
    public String getColumnName(final int column) {
      if (this.dataset == null) {
        return null;
      }
      try {
        final String name = this.dataset.getColumnName(column);
        // An empty name is shown as a single space, so the header cell still has text.
        return name.length() != 0 ? name : " ";
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
        return null;
      }
    }
    
    
    @Override
    public int getRowCount() {
      if (this.dataset == null) {
        return 0;
      }
      try {
        return (int) this.dataset.getNumberOfRows();
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
        return 0;
      }
    }
    
    
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      if (this.dataset == null) {
        return null;
      }
      try {
        final String s = this.dataset.getDataItem(rowIndex, columnIndex);
        // Missing values (null) are shown as empty cells.
        return (s != null) ? s : "";
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
        return null;
      }
    }
    
    
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
      // Every cell can be edited as soon as a data set is attached.
      return this.dataset != null;
    }
    
    
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
      if (this.dataset == null || aValue == null) {
        return;
      }
      try {
        final String s = aValue instanceof String ? (String) aValue : aValue.toString();
        // An empty edit is stored as null, the data set's missing value, which getValueAt shows as
        // "" again.
        this.dataset.setDataItem(rowIndex, columnIndex, s.length() == 0 ? null : s);
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
      }
    }
  }
  
  
  /**
   * One-column model for the row header that shows each row's zero-based index as text.
   */
  private static class RowHeaderDataSetTableModel extends AbstractTableModel {
    
    protected DataSet dataset = null;
    
    
    @Override
    public int getColumnCount() {
      if (this.dataset == null) {
        return 0;
      }
      return 1;
    }
    
    
    @Override
    public String getColumnName(final int column) {
      return "#";
    }
    
    
    @Override
    public int getRowCount() {
      if (this.dataset == null) {
        return 0;
      }
      try {
        return (int) this.dataset.getNumberOfRows();
      } catch (final ExceptionGarveren ex) {
        ErrorHandler.error(ex);
        return 0;
      }
    }
    
    
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      if (this.dataset == null) {
        return null;
      }
      // Numbers start at 0, matching the indexes that the menus, the find dialog ("Found at #")
      // and propagation use.
      return rowIndex + "";
    }
  }
  
  
  /**
   * Renders data cells and colours them by whether they fit the node whose name equals the column
   * name.
   */
  private static class ColorDataTableCellRenderer extends DefaultTableCellRenderer {
    
    private DataSetTableModel table;
    
    
    public ColorDataTableCellRenderer(final DataSetTableModel table) {
      this.table = table;
    }
    
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The default renderer reuses one component and keeps the last background set on it, so the
      // background is reset to white for each unselected cell; otherwise a red cell would pass its
      // colour on to later cells.
      if (!isSelected) {
        component.setBackground(Color.white);
      }
      
      // Without a live domain and data set no check is made.
      if (this.table.domain == null || !this.table.domain.isAlive() || this.table.dataset == null || !this.table.dataset.isAlive()) {
        return component;
      }
      boolean ok = false;
      Node node = null;
      String columnName = "";
      try {
        columnName = this.table.dataset.getColumnName(column);
        node = this.table.domain.getNodeByName(columnName);
      } catch (final Exception e) {
      }
      
      // Empty text is a missing value, which is always valid.
      final String strValue = value + "";
      final boolean isEmpty = strValue.length() == 0;
      double number = 0;
      boolean isNumber = false;
      double left = 0;
      double right = 0;
      boolean isInterval = false;
      
      final boolean isRowHeaderCell = column == 0 && columnName.equals("#");
      
      boolean isFunction = false;
      
      try {
        // parseNumber also accepts infinity words, so "inf" counts as a number.
        number = DataMatrix.parseNumber(strValue);
        isNumber = true;
      } catch (final Exception e) {
        // Value is not a simple number, try to parse it as an interval
      }
      
      if (!isNumber) {
        try {
          final double[] bounds = new double[2];
          // Tried only when the text is not a plain number: "0-10" fails parseNumber and then
          // parses as the interval 0 to 10.
          if (DataMatrix.parseInterval(strValue, bounds)) {
            isInterval = true;
            left = bounds[0];
            right = bounds[1];
          }
        } catch (final Exception e) {
          //no interval
        }
      }
      
      try {
        if (isRowHeaderCell) {
          // This check applies only when data column 0 is named "#"; its values must then be empty
          // or non-negative numbers.
          ok = isEmpty || (isNumber && number >= 0);
        } else if (node == null) {
          // A column with no matching node is grey (dark grey when selected), neither valid nor
          // invalid.
          component.setBackground(isSelected ? Color.darkGray : Color.lightGray);
        } else if (isEmpty) {
          ok = true;
        } else if (node instanceof NumericDiscreteNode) {
          final NumericDiscreteNode ddnode = (NumericDiscreteNode) node;
          // For interval nodes the text must give exactly one state's bounds: with states 0-10 and
          // 10-20, "0-10" is valid, but "0-15" is not, because 15 is not the upper bound of state
          // 0.
          if (isInterval && (ddnode instanceof IntervalDCNode || ddnode instanceof IntervalDDNode)) {
            final int s = ddnode.getStateIndex(left);
            ok = left == ddnode.getStateValue(s) && right == ddnode.getStateValue(s + 1);
          } else if (isNumber) {
            // A number is valid when the node finds a state index for it; a negative index marks
            // it invalid.
            ok = ddnode.getStateIndex(number) >= 0;
          }
        } else if (node instanceof DiscreteNode) {
          final DiscreteNode dnode = (DiscreteNode) node;
          // Other discrete nodes match the raw text against their state names.
          ok = dnode.getStateIndex(strValue) >= 0;
        } else if (node instanceof ContinuousChanceNode) {
          final ContinuousChanceNode cnode = (ContinuousChanceNode) node;
          // Columns of continuous and function nodes only need a number.
          ok = isNumber;
        } else if (node instanceof FunctionNode) {
          final FunctionNode fnode = (FunctionNode) node;
          isFunction = true;
          ok = isNumber;
        }
      } catch (final Exception e) {
        d.log(e);
      }
      
      // Only cells tied to a node, or the "#" column, are coloured here: valid ones white, or the
      // function-node grey, unless selected; invalid ones red, or orange when selected.
      if (node != null || isRowHeaderCell) {
        if (ok) {
          if (!isSelected) {
            Color color = Color.white;
            if (isFunction) {
              color = FUNCTION_NODE_BG_COLOR;
            }
            component.setBackground(color);
          }
        } else {
          component.setBackground(isSelected ? Color.orange : Color.red);
        }
      }
      
      return component;
    }
  }
  
  
  /**
   * Splits at the first '-' after position 0, so a leading minus belongs to the lower bound:
   * "-5-10" gives -5 and 10. Needs at least 3 characters and a 2-slot array, and returns false
   * without touching numbers when either part fails to parse.
   */
  public static boolean parseInterval(final String l, final double[] numbers) {
    if (numbers.length < 2) {
      return false;
    }
    
    if (l.length() < 3) {
      return false;
    }
    
    try {
      final int pos = l.indexOf('-', 1);
      if (pos < 0) {
        return false;
      }
      
      final String infinum = l.substring(0, pos);
      final String supremum = l.substring(pos + 1);
      
      final double inf = DataMatrix.parseNumber(infinum);
      final double sup = DataMatrix.parseNumber(supremum);
      
      numbers[0] = inf;
      numbers[1] = sup;
      
      return true;
    } catch (final Exception ex) {
      d.log("Failed parsing interval, value was: '" + l + "'");
    }
    
    return false;
  }
  
  
  /**
   * Maps the infinity value to "inf" or "-inf"; other values use Java's default double text, so 10
   * prints as "10.0".
   */
  public static String printNumber(final double d) {
    return d == -DataMatrix.INFINITY ? "-inf" : d == DataMatrix.INFINITY ? "inf" : "" + d;
  }
  
  
  /**
   * printInterval(0, INFINITY, "-") gives "0.0-inf", the same form parseInterval reads back.
   */
  public static String printInterval(final double inf, final double sup, final String sep) {
    return DataMatrix.printNumber(inf) + sep + DataMatrix.printNumber(sup);
  }
  
  
  /**
   * Trims, then maps "inf" followed by any letters, in any case (e.g. "Infinity"), to INFINITY,
   * and the same with a leading '-' to -INFINITY. Anything else goes to Double.parseDouble, whose
   * NumberFormatException callers take to mean "not a number".
   */
  public static double parseNumber(final String strValue) throws Exception {
    final String s = strValue.trim();
    
    if (s.matches("[iI][nN][fF][a-zA-Z]*")) {
      return DataMatrix.INFINITY;
    }
    if (s.matches("-[iI][nN][fF][a-zA-Z]*")) {
      return -DataMatrix.INFINITY;
    }
    return Double.parseDouble(s);
  }
  
  
  /** Returns the column number corresponding to the column picked by the user, or -1 if cancelled. */
  public static int askColumnName(final DataSet ds, final boolean requireNumericColumn, final String message) throws ExceptionGarveren {
    // With requireNumericColumn only non-empty numeric columns are offered, and colNumber maps
    // each offered entry back to its real column index.
    final int allCols = (int) ds.getNumberOfColumns();
    int numericCols = 0;
    if (requireNumericColumn) {
      for (int i = 0; i < allCols; i++) {
        if (!ds.columnIsEmpty(i) && ds.columnDataAreNumbers(i)) {
          numericCols++;
        }
      }
      // With nothing to offer, the user is told and -1 is returned without showing the picker.
      if (numericCols == 0) {
        JOptionPane.showMessageDialog(null, "Dataset contains no numeric columns.", "Error", JOptionPane.ERROR_MESSAGE);
        return -1;
      }
    }
    
    final String[] cols = requireNumericColumn ? new String[numericCols] : new String[allCols];
    final int[] colNumber = new int[cols.length];
    
    if (requireNumericColumn) {
      int col = 0;
      for (int i = 0; i < allCols; i++) {
        if (!ds.columnIsEmpty(i) && ds.columnDataAreNumbers(i)) {
          colNumber[col] = i;
          cols[col++] = ds.getColumnName(i);
        }
      }
    } else {
      for (int i = 0; i < allCols; i++) {
        colNumber[i] = i;
        cols[i] = ds.getColumnName(i);
      }
    }
    
    // The choice returns the real index of the first offered column with that name; cancelling
    // returns -1.
    final String selectedColumn = (String) JOptionPane.showInputDialog(null, message, "Pick a Column", JOptionPane.QUESTION_MESSAGE, null, cols, cols[0]);
    if (selectedColumn == null) {
      return -1;
    }
    for (int i = 0; i < cols.length; i++) {
      if (cols[i].equals(selectedColumn)) {
        return colNumber[i];
      }
      
    }
    return -1;
  }
  
  
  /**
   * "[C]Age" gives "Age" when the domain has a node named "Age"; prefixed columns without such a
   * node are skipped. Null arguments give an empty list.
   */
  public static List<String> getNodeNamesOfClassifiedColumns(final DataSet ds, final Domain domain) throws ExceptionGarveren {
    final List<String> classifiedColumns = new ArrayList<String>();
    
    final int clPrefixLength = DataMatrix.CL_PREFIX.length();
    
    if (ds == null || domain == null)
    {
      return classifiedColumns;
    }
    
    final long cols = ds.getNumberOfColumns();
    for (long i = 0; i < cols; i++) {
      final String col = ds.getColumnName(i);
      
      // Classification columns begin with "[C]" followed by the name of an existing node
      if (col.startsWith(DataMatrix.CL_PREFIX)) {
        
        final String name = col.substring(clPrefixLength, col.length());
        if (domain.getNodeByName(name) != null) {
          classifiedColumns.add(name);
        }
      }
      
    }
    return classifiedColumns;
  }
  
  
  /**
   * Strips "[C]" from matching columns in the data set itself and returns their indexes, so that
   * unHideClassificationFlagOnClassifyColumns can put the prefix back afterwards.
   */
  public static List<Integer> hideClassificationFlagOnClassifyColumns(final DataSet ds, final Domain domain) throws ExceptionGarveren {
    final List<Integer> classifiedColumns = new ArrayList<>();
    
    
    final int clPrefixLength = DataMatrix.CL_PREFIX.length();
    
    if (ds == null || domain == null)
    {
      return classifiedColumns;
    }
    
    final long cols = ds.getNumberOfColumns();
    for (long i = 0; i < cols; i++) {
      final String col = ds.getColumnName(i);
      
      // Classification columns begin with "[C]" followed by the name of an existing node
      if (col.startsWith(DataMatrix.CL_PREFIX)) {
        
        final String name = col.substring(clPrefixLength, col.length());
        if (domain.getNodeByName(name) != null) {
          classifiedColumns.add(new Integer((int) i));
          ds.setColumnName(i, name);
        }
      }
      
    }
    return classifiedColumns;
  }
  
  
  
  /**
   * Puts "[C]" back on each listed column unless it already starts with it, so calling this twice
   * does not double the prefix.
   */
  public static void unHideClassificationFlagOnClassifyColumns(final List<Integer> columns, final DataSet ds) throws ExceptionGarveren {
    assert (ds != null);
    assert (columns != null);
    
    assert (!(columns.size() > ds.getNumberOfColumns()));
    assert (!(columns.size() != 0 && (columns.size() <= 0 || (columns != null && (columns != null && Collections.max(columns) > ds.getNumberOfColumns())))));
    
    for (final Integer i : columns) {
      final String col = ds.getColumnName(i);
      if (!col.startsWith(DataMatrix.CL_PREFIX)) {
        ds.setColumnName(i, "[C]" + col);
      }
    }
  }
  
  
  /**
   * Refresh callback bound to one matrix; getDataSetSetter hands it to the batch propagation
   * dialog.
   */
  protected static class DataSetSetter implements DataSetSetable {
    
    private DataMatrix theMatrix;
    
    
    protected DataSetSetter(final DataMatrix theMatrix) {
      this.theMatrix = theMatrix;
    }
    
    
    @Override
    public void set() {
      this.theMatrix.setDataSet();
    }
  }
  
  
  /**
   * A new setter is created on each call, all pointing at this matrix.
   */
  protected DataSetSetable getDataSetSetter() {
    return new DataSetSetter(this);
  }
  
  
  public interface refresher {
    
    public void hanle();
  }
  
  

}
