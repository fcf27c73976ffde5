/*
 * Adds a "Close" item to a frame's File menu and merges a second data file into the frame's data
 * set. mergeWith appends every column of the loaded set under a prefixed name, copying only the
 * rows both sets share, then calls setDataSet on the matrix.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.GarverenMenuItem;

import javax.swing.JOptionPane;

class DataMatrixFrameFunctions {
	/** The default menus that is under the "File" menu. */
	protected static void addDefaultMenues(final DataMatrixFrame df) {
		df.menu().addGarverenMenu("File", 
				new GarverenMenuItem(){
					public void prepare() {
						this.setLabel("Close");
					}						
					public void clicked(){
						df.dispose();
					}
				}
				);
	}
	
	protected static void mergeWith(DataMatrixFrame df) {
		final DataSet tmp = DataSetLoader.acquireFromFile();
		if (tmp == null) return;
		DataSet dataset = df.matrix().getDataSet();
		DataSet data2 = tmp;
		
		final String prefix = JOptionPane.showInputDialog(null, "Specify a column prefix");
		if (prefix == null) return;
		try {
			long d1r = dataset.getNumberOfRows();
			long d2c = data2.getNumberOfColumns();
			// Only rows present in both sets are copied: with 10 rows here and 7 in the loaded
			// file, rows 0 to 6 of each new column are filled.
			long min = Math.min(d1r, data2.getNumberOfRows());
			for (long col=0;col < d2c;col++) {
				long colnbr = dataset.newColumn(prefix+" "+data2.getColumnName(col));
				for (long row =0; row< min; row++) {
					dataset.setDataItem(row, colnbr, data2.getDataItem(row,col)); 
				}
			}
			df.matrix().setDataSet();
		} catch (ExceptionGarveren e) {
			e.printStackTrace();
		}
	}
}
