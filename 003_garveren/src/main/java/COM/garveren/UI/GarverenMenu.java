package COM.garveren.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class GarverenMenu extends JMenuBar {

	private HashMap<String, JMenu> menues = new HashMap<String, JMenu>();
	protected ArrayList<GarverenMenuItem> menuList = new ArrayList<GarverenMenuItem>();

	/**
	 * One JMenu per category, created on first use and appended in first-use order. Each time a
	 * category's menu is selected, all of its items are prepared.
	 */
	public void addGarverenMenu(final String category, final GarverenMenuItem item) {
		JMenu menu = menues.get(category);
		if (menu == null) {
			menu = new JMenu(category);
			menu.addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) { }
				public void menuDeselected(MenuEvent e) { }
				public void menuSelected(MenuEvent e) {
					prepare(category);
				}
			});
			add(menu);
			menues.put(category, menu);
		}
		//== add the menu item
		JMenuItem jitem = new JMenuItem();
		jitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.clicked();
			}
		});
		menuList.add(item);
		// Must be set, because doPrepare skips items without a jitem.
		item.jitem = jitem;
		item.category = category;
		menu.add(jitem);
	}

	private void prepare(String category) {
		for (GarverenMenuItem item : menuList) {
			if (category.equals(item.category)) {
				item.doPrepare();
			}
		}
	}
}
