package COM.garveren.UI;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Items are prepared before every show, so their state is refreshed each time the popup opens.
 */
public class GarverenPopupMenu extends JPopupMenu {

	protected ArrayList<GarverenMenuItem> menuList = new ArrayList<GarverenMenuItem>();

	public GarverenPopupMenu() {
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) { }
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				prepare();
			}
		});
	}

	public void addGarverenMenu(final GarverenMenuItem item) {
		JMenuItem jitem = new JMenuItem();
		jitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.clicked();
			}
		});
		// No category is set here; every item is prepared on each show.
		item.jitem = jitem;
		menuList.add(item);
		add(jitem);
	}

	/**
	 * Also called from popupMenuWillBecomeVisible, so an item's prepare can run more than once per
	 * opening.
	 */
	private void prepare() {
		for (GarverenMenuItem item : menuList) {
			item.doPrepare();
		}
	}

	public void show(Component invoker, int x, int y) {
		prepare();
		super.show(invoker, x, y);
	}

	/**
	 * Shows the popup menu at the current mouse pointer position,
	 * relative to the given component.
	 */
	public void show(Component c) {
		prepare();
		// Screen coordinates become c-relative, as show(invoker, x, y) expects: with c at (100,50)
		// and the pointer at (130,70), the popup opens at (30,20).
		Point invokerPos = c.getLocationOnScreen();
		Point pos = MouseInfo.getPointerInfo().getLocation();
		pos.x -= invokerPos.x;
		pos.y -= invokerPos.y;
		show(c, pos.x, pos.y);
	}
}
