package COM.garveren.HGUI;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned renderer that prints doubles the way the rest of the program does.
 */
public class PrintDoublesRenderer extends DefaultTableCellRenderer {

	public PrintDoublesRenderer() {
		setHorizontalAlignment(JLabel.RIGHT);
	}

	protected void setValue(Object value) {
		if (value instanceof Double)
			setText(GarverenGUIUtils.printDouble(((Double) value).doubleValue()));
		else
			super.setValue(value);
	}
}
