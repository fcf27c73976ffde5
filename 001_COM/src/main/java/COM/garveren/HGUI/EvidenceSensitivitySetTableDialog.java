package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Modal table of min/max results. Each result set fills one block of rows, one row per node label.
 */
public class EvidenceSensitivitySetTableDialog extends JDialog
{
	/// Pointer to project frame.
	protected GarverenNetworkFrame projectFrame;
	/// Parent wizard.
	protected ParameterSensitivityWizard swPanel = null;
	/// Pointer to model.
	protected Domain domain;
	/// Status label
	protected JLabel statusLabel = null;
	/// Node name labels.
	protected JLabel nameLabel = null;
	/// Table model
	private GarverenTableModel svTableModel = null;
	/// Precision
	private int precision = 2;
	

	// The list of container elements (each container is one result set extracted
	// after propagation)
	private List<EvidenceSensitivitySetContainer> minMaxDataContainer;
	
	
	/**
	 * Show table of min/max results
	 *
	 * @param swPanel parent wizard
	 * @param projectFrame project frame
	 * @param minMaxDataContainer result sets to show
	 */
	
	public EvidenceSensitivitySetTableDialog(ParameterSensitivityWizard swPanel, GarverenNetworkFrame projectFrame, List<EvidenceSensitivitySetContainer> minMaxDataContainer)
	{
		super(Garveren.mainFrame, GarverenGUIConstants.get("Sensitivity_Min-Max_table"), true);
		this.domain = projectFrame.getBeliefBarPanel().getDomain();
		this.projectFrame = projectFrame;
		this.swPanel = swPanel;
		this.minMaxDataContainer = minMaxDataContainer;
		
		setResizable(true);

		super.setResizable(true);
		try
		{
			// If building the content throws, the dialog is disposed and no icon is set.
			setContentPane(createContent());
			pack();
			this.setIconImage(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.GARVEREN.getValue()).getImage());
		}
		catch (ExceptionGarveren hex)
		{
			dispose();
		}
	}

	
	/**
	 * @return Panel containing table.
	 */
	public JPanel createContent() throws ExceptionGarveren 
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel centralPanel = new JPanel(new BorderLayout());
		// ############## prepare model and table###################
		// initialize table model
		svTableModel = new GarverenTableModel("");
		TableSorter svTableSorter = new TableSorter(svTableModel);
		// initialize table				
		JTable svTable = new JTable(svTableSorter);
		// assign model to table
		svTableSorter.setTableHeader(svTable.getTableHeader());
		// table size
		svTable.setPreferredScrollableViewportSize(new Dimension(700, 240));

		// set custom cellKeyRenderer for decimals
		DecimalTableCellRenderer kKectableValueRenderer = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
		// set text to be alignet to right
		kKectableValueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Applies only to columns whose class is Double. The min/max cells are filled with
		// strings.
		svTable.setDefaultRenderer(Double.class, kKectableValueRenderer);
		
		
		// create scroll pane
		JScrollPane svTableScrollPane = new JScrollPane(svTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		svTableScrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Sensitivity_Min-Max_statistics")));
		centralPanel.add(svTableScrollPane);
		
		// one row per node label, four columns
		svTableModel.resize( getPreferredNumRows(), 4 );
		
		// set column names
		svTableModel.setColumnName(0,"State");
		svTableModel.setColumnName(1,"Node");
		svTableModel.setColumnName(2,"Min");
		svTableModel.setColumnName(3,"Max");
		
		
		// fill rows and cols - nodes and the states
		fillCells();
		
		// Fired after filling so the table picks up the new column names and row count.
		svTableModel.fireTableStructureChanged();
		
		
		// add scroll pane to panel
		mainPanel.add(centralPanel);
		// resize dialog
		
		pack();
		
		return mainPanel;
	}

	/**
	 * Actually fill cells.
	 */
	private void fillCells() {
		int lastEmptyRow;
		int i = 0;
		
		// each container is written below the previous one
		for (EvidenceSensitivitySetContainer dataElement : minMaxDataContainer) {
	
				// first empty row, or the top row
				lastEmptyRow = getLastEmptyRow() != -1 ? getLastEmptyRow() : 0;
						
				// only containers with node labels and min/max values are shown
				if((dataElement.getNodeLabels().size() > 0) && 
						(dataElement.getMinVals().size() > 0) && 
						(dataElement.getMaxVals().size() > 0)) 
				{
					// i counts only the shown containers, so skipped containers do not advance the
					// state index.
					insertStateLabels(i, lastEmptyRow, dataElement);
					insertAttributesIntoTable(
                dataElement.getNodeLabels(), 
                dataElement.getMinVals(), 
                dataElement.getMaxVals(), 
                lastEmptyRow);
					i++;
				}

		}
	}

	/**
	 * Get preffered number of rows in the table.
	 *
	 * @return total number of node labels
	 */
	private int getPreferredNumRows() {
		int numRows = 0;
		for(EvidenceSensitivitySetContainer dataElement : minMaxDataContainer) {
			numRows += dataElement.getNodeLabels().size(); 
		}
		
		return numRows;
	}

	/**
	 * Insert stateLabels for a single result to the table.
	 *
	 * @param kContainerInd
	 * @param tableCurRow
	 * @param kContainerElement
	 */
	private void insertStateLabels(int kContainerInd, int tableCurRow,
			EvidenceSensitivitySetContainer kContainerElement) {

		// With several states, the i-th shown container takes state i. For example, with {"a",
		// "b"} the second shown container gets "b". With a single state, every container gets
		// entry 0.
		if (kContainerElement.getCurState().length > 1) {
			svTableModel.setValueAt(kContainerElement.getCurState()[kContainerInd], tableCurRow, 0);
		}
		
		else 
		{
			svTableModel.setValueAt(kContainerElement.getCurState()[0], tableCurRow, 0);
		}
	
	}

	/**
	 * Actually inserting min, max information for the column to the list.
	 *
	 * @param nodeLabels
	 * @param minVals
	 * @param maxVals
	 * @param tableCurRow
	 */
	private void insertAttributesIntoTable(
			List<String> nodeLabels, List<Double> minVals, List<Double> maxVals, int tableCurRow) {

		// insert node labels
		insertMinMaxAttributes(nodeLabels, tableCurRow);
		insertMinMaxAttributes(minVals, tableCurRow, "min");

		insertMinMaxAttributes(maxVals, tableCurRow, "max");
		
		// Scans all of column 0, including rows that later containers will use. The next
		// container's state label overwrites the first row of its own block, so each block shows
		// its state once and filler below it.
		fillEmptyCellsForColumn("---------''----------", 0);
		

	}

	/**
	 * Insert node labels into the node column.
	 *
	 * @param coloumnElements
	 * @param tableCurRow
	 */
	private void insertMinMaxAttributes(List<String> coloumnElements,
			int tableCurRow) {
		// Labels go into column 1, one per row, starting at tableCurRow.
		for (int i = 0; i < coloumnElements.size(); i++) {
			svTableModel.setValueAt(coloumnElements.get(i), tableCurRow, 1);
			tableCurRow += 1;
		}
		
	}

	/**
	 * Insert a list of elements to a given column
	 *
	 * @param minMaxEntry
	 * @param tableCurRow
	 * @param params control string - "min" or "max"
	 */
	private void insertMinMaxAttributes(List<Double> minMaxEntry,
			int tableCurRow, String params) {
		if ("min".equals(params)) {
			for (int i = 0; i < minMaxEntry.size(); i++) {
				
				// Infinite and NaN values show as "-". Other values are formatted with this
				// dialog's precision of 2, not the preference precision used by the renderer.
				if (Double.isInfinite(minMaxEntry.get(i)) || Double.isNaN(minMaxEntry.get(i))) {
					
					svTableModel.setValueAt("-", tableCurRow, 2);
				} else {
					svTableModel.setValueAt(GarverenGUIUtils.printDouble(minMaxEntry.get(i), precision), tableCurRow, 2);
				}
				
				tableCurRow += 1;
			}
			
		} else if ("max".equals(params)) {
			for (int i = 0; i < minMaxEntry.size(); i++) {
				
				if (Double.isInfinite(minMaxEntry.get(i)) || Double.isNaN(minMaxEntry.get(i))) {
					svTableModel.setValueAt("-", tableCurRow, 3);
				} else {
					svTableModel.setValueAt(GarverenGUIUtils.printDouble(minMaxEntry.get(i), precision), tableCurRow, 3);
				}
				
				tableCurRow += 1;
			}
			
		}
	}

	/**
	 * Find the first row with no node, min or max value.
	 *
	 * @return row index, or -1
	 */
	private int getLastEmptyRow() {
		
		for(int i=0; i < svTableModel.getRowCount(); i++) {
			// Column 0 is not checked because filler text is written there ahead of the data.
			if (svTableModel.getValueAt(i, 1) == null && 
					svTableModel.getValueAt(i, 2) == null && 
					svTableModel.getValueAt(i, 3) == null) {
				
				return i;
		}
		
		}
		return -1;
	}

	/**
	 * Fill empty cells with a string.
	 *
	 * @param minZero
	 * @param columnNumber
	 */
	private void fillEmptyCellsForColumn(String minZero, int columnNumber) {

		// Negative column numbers are ignored.
		if (!(columnNumber < 0 || columnNumber > svTableModel.getColumnCount())) {

			for(int i=0; i < svTableModel.getRowCount(); i++) {
				if (svTableModel.getValueAt(i, columnNumber) == null) {

					
					svTableModel.setValueAt(minZero, i, columnNumber);
				}
			}

		}

	}

	/**
	 * @return Perform button
	 */
	protected JButton getPerformButton()
	{
		return null;
	}


	/**
	 * Renderer with red cell background.
	 * 
	 */
	private class CustomTableCellRenderer extends DefaultTableCellRenderer {
		public CustomTableCellRenderer() {
			super();
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int columnIndex) {

			// Every cell this renderer draws gets a red background, whether or not it is selected.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
			comp.setBackground(Color.RED);

			return comp;
		}

	}
	
}
