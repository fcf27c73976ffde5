/*
 * Prints table model changes to standard output, including the last row index each event reports.
 */
package COM.garveren.HGUI;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class StateTableListener implements TableModelListener{

	public void tableChanged(TableModelEvent e) {
		System.out.println("1: The State Table Changed");
		System.out.println("row changed"+ e.getLastRow());
	}
	
	public void tableDataChanged(TableModelEvent e) {
		System.out.println("2: State Table Changed");
	}

}
