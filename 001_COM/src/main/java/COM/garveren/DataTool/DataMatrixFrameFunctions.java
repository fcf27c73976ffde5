/*
 * Static helpers shared by DataMatrixFrame implementations: one adds a File menu item that
 * disposes the frame, the other copies every column of a data set loaded from a file into the
 * frame's data set, under a user-given prefix.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.UI.GarverenMenuItem;

import javax.swing.JOptionPane;

class DataMatrixFrameFunctions {
	protected static void addDefaultMenues(DataMatrixFrame df){
		df.menu().addGarverenMenu(GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
			public void prepare() {
				setLabel(GarverenGUIConstants.get("MENU_FILE_Close"));
			}

			public void clicked() {
				df.dispose();
			}
		});
	}
	protected static void mergeWith(DataMatrixFrame theFrame){
		DataSet data2 = DataSetLoader.acquireFromFile(); 
		DataSet data1 = theFrame.matrix().getDataSet();
		// If the dialog is cancelled, s is null and the merge is abandoned.
		String s = JOptionPane.showInputDialog(null,
				GarverenGUIConstants.get("DATA_Merge_With_Specify_A_Comlumn_Prefix_MSG"));
		if (s == null) {
			return;
		}
		try {
			long rows = data1.getNumberOfRows();
			long columns2 = data2.getNumberOfColumns();
			// Only the rows both data sets have are copied; e.g. 10 rows in the frame's data and 7
			// in the loaded set means rows 0 to 6 are filled, and the new columns stay empty in
			// rows 7 to 9.
			long minRows = Math.min(rows, data2.getNumberOfRows());
			for (long t=0; t<columns2; t++) {
				// Each new column is named prefix, space, original name; e.g. prefix B and column
				// age give "B age".
				long index = data1.newColumn(s + " " + data2.getColumnName(t));
				for (long r=0; r<minRows; r++) {
					data1.setDataItem(r, index, data2.getDataItem(r, t));
				}
			}
			theFrame.matrix().setDataSet();
		} 
		catch (ExceptionGarveren e2) {
			e2.printStackTrace();
			try {
				// The matrix is refreshed on failure too, so any columns added before the
				// exception are shown.
				theFrame.matrix().setDataSet();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			JOptionPane.showMessageDialog(null, e2.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}
}
