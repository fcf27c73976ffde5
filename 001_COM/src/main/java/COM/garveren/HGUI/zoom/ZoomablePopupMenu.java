package COM.garveren.HGUI.zoom;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * The drop-down list of a ZoomableCombobox: a popup holding a list of the combo box items. It is
 * as wide as the combo box and shows at most eight items; clicking an item selects it in the combo
 * box and closes the popup.
 */
public class ZoomablePopupMenu extends JPopupMenu {

	private final ZoomableCombobox combo;
	private final JList list;
	private final JScrollPane scroll;

	public ZoomablePopupMenu(ZoomableCombobox combo) {
		this.combo = combo;
		list = new JList(combo.getModel());
		list.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) {
					ZoomablePopupMenu.this.combo.setSelectedIndex(index);
				}
				setVisible(false);
			}
		});
		scroll = new JScrollPane(list);
		scroll.setBorder(null);
		add(scroll);
	}

	public void setRenderer(ListCellRenderer renderer) {
		list.setCellRenderer(renderer);
	}

	public void show(Component invoker, int x, int y) {
		list.setSelectedIndex(combo.getSelectedIndex());
		list.setVisibleRowCount(Math.min(8, Math.max(1, combo.getItemCount())));
		Dimension size = list.getPreferredScrollableViewportSize();
		scroll.setPreferredSize(new Dimension(Math.max(combo.getWidth(), size.width), size.height));
		pack();
		super.show(invoker, x, y);
		list.ensureIndexIsVisible(combo.getSelectedIndex());
	}

	/**
	 * The renderer scales the item font with the combo box; the list is measured again.
	 */
	public void setScaleFactor(double scaleFactor) {
		list.setFixedCellHeight(-1);
		list.revalidate();
	}
}
