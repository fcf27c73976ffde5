package COM.garveren.HGUI;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders numbers with the given number of decimals; other values are shown as they are.
 *
 * @param <T> the type of the values rendered
 */
public class DecimalTableCellRenderer<T> extends DefaultTableCellRenderer {

	private final int decimals;

	public DecimalTableCellRenderer(int decimals) {
		this.decimals = decimals;
	}

	protected void setValue(Object value) {
		if (value instanceof Number)
			setText(GarverenGUIUtils.printDouble(((Number) value).doubleValue(), decimals));
		else
			super.setValue(value);
	}
}
