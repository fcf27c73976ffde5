package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/** A Table is a container of ReportElements. Their position is determined in a grid with a size of rows\times columns.
 */
public class Table extends ReportElement {
    /**The number of rows this table consists of.*/
	protected int rows;
	/**The number of columns.*/
	protected int cols;
	/**The actual content of the table.*/
	protected ArrayList<ReportElement> contents = new ArrayList<ReportElement>();
	/**A reference to the Table itself.*/
	protected Table thisTable = this;
	
	/**
	 * Creates and returns a Table object. The table consists of rows\times columns ReportElements.
	 */
	public Table(int rows, int columns){
		setRowsColumns(rows, columns);
		setBackground(Color.BLACK);
	}
	
	/**
	 * Sets the number of rows and columns. The rows\times columns is preserved and expanded or droppable fields are inserted or removed.
	 */
	public void setRowsColumns(int rows, int columns) {
		// Keeps contents at exactly rows*cols entries: extras are dropped from the end and
		// EmptyCells are appended, e.g. shrinking 3x3 to 2x3 drops the last three elements.
		this.rows = rows;
		this.cols = columns;
		// insert or remove fields
		int currentRowCol = contents.size();
		while (currentRowCol > this.rows * this.cols) {
			contents.remove(--currentRowCol);
		}
		// too few, we need to expand
		if (currentRowCol < (this.rows * this.cols)) {
			for (int i=currentRowCol; i<(this.rows * this.cols); i++) {
				contents.add(createEmptyCell());
			}
		}
		
		// Draw the panel
		removeAll();
		setLayout(new GridLayout(this.rows, this.cols, 1, 1));
		Iterator it= contents.iterator();
		while (it.hasNext()) {
			ReportElement elem = (ReportElement)it.next();
			elem.setReportParent(this);
			add(elem);
		}
	}
	
	/**
	 * Returns the number of rows in this table.
	 */
	public int getNumberOfRows() {
		return rows;
	}
	
	/**
	 * Returns the number of columns in this table.
	 */
	public int getNumberOfColumns() {
		return cols;
	}
	
	/**
	 * Inserts a report element into this table at a given location. Following elements are shifted, and elements beyond the table size are dropped.
	 */
	public void addReportElement(ReportElement re, int index) {
		re.setReportParent(this);
		// Inserting lengthens the list, so the trim that follows drops the last element; e.g.
		// inserting into a full 2x2 at index 1 drops the one at index 3.
		contents.add(index, re);
		setRowsColumns(rows,cols);
	}
	
	/**
	 * Adds a report element into this table at a given location. If the location occupies something, that something is erased.
	 */
	public void setReportElement(ReportElement re, int index) {
		re.setReportParent(this);
		// The index must already exist; the size is unchanged, so nothing is dropped.
		contents.remove(index);
		contents.add(index,re);
		setRowsColumns(rows,cols);
	}
	
	/**
	 * Removes a ReportElement from this table.
	 */
	public void removeReportElement(ReportElement re) {
		// The element must be in the table; its slot is refilled with an EmptyCell so the others
		// keep their positions.
		int indexOf = contents.indexOf(re);
		contents.remove(re);
		contents.add(indexOf,createEmptyCell());
		setRowsColumns(rows,cols);
	}
	
	/**
	 * Returns the index of a ReportElement in this table.
	 */
	public int getIndex(ReportElement re) {
		return contents.indexOf(re);
	}
	
	/**
	 * Returns the contents of this table.
	 */
	public ArrayList<ReportElement> getContents() {
		// This is the backing list itself; changes made through it skip the size and parent upkeep
		// of setRowsColumns.
		return contents;
	}
	
	/**
	 * Renders the table as an PdfPElement.
	 */
	public Element render(Report parent, Document document, PdfWriter writer) {
		// The list holds rows*cols entries, so every PDF row is filled.
		PdfPTable table = new PdfPTable(cols);
		table.setWidthPercentage(100);
		for (int i=0; i<contents.size(); i++) {
			ReportElement elem = contents.get(i);
			PdfPCell cell = new PdfPCell();
        	
        	// An EmptyCell still adds a blank cell so later elements keep their grid positions.
        	if (!(elem instanceof Table.EmptyCell)) {
	        	int hAlign = Element.ALIGN_CENTER;
	        	// Alignment 0, 1 and 2 are left, center and right; any other value centers.
	        	switch (elem.getAlignment()) {
	        		case 0: hAlign = Element.ALIGN_LEFT; break;
	        		case 1: hAlign = Element.ALIGN_CENTER; break;
	        		case 2: hAlign = Element.ALIGN_RIGHT; break;
	        	}
	        	cell.setHorizontalAlignment(hAlign);
	        	
	        	cell.addElement(elem.render(parent, document, writer));
        	}
			cell.setBorder(PdfPCell.NO_BORDER);
			table.addCell(cell);
		}
		return table;
	}
	
	/**
	 * Creates and returns an empty cell showing the text <code>[empty]</code> on white background.
	 */
	public EmptyCell createEmptyCell() {
		return new EmptyCell();
	}
	
	/**
	 * EmptyCell shows the text <code>[empty]</code> on a white background. Typically used to fill up the entire table when constructing.
	 */
	public class EmptyCell extends ReportElement {
		private EmptyCell() {
			setReportParent(this);
			setBackground(Color.WHITE);
			JLabel alabel = new JLabel("[empty]");
			alabel.setOpaque(false);
			add(alabel);
		}
		
		/**
		 * Nothing to draw. (Render is only used for PDF purposes. See also Report.)
		 */
		public Element render(Report parent, Document document, PdfWriter writer) {
			return null;
		}
	}  
}
