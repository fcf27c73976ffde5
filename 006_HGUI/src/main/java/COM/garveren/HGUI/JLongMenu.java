/*
 * A menu that caps how many items it holds directly, based on screen height, and pushes the rest
 * into a nested "more" submenu of the same kind so long lists stay on screen; it also places its
 * own popup so the popup stays within the screen.
 */
package COM.garveren.HGUI;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JLongMenu extends JMenu {
	
		JLongMenu moreMenu=null;
		/**
		 * Recomputed in each constructor as screen height divided by one menu item's height minus
		 * a margin; a 1080-pixel screen with 20-pixel items gives 54-5=49, or 52 for the title
		 * constructor.
		 */
		int maxItems=15;
		public JLongMenu(Action a) {
			super(a);
			int mHeight = (new JMenuItem("Temporary")).getPreferredSize().height;
			maxItems=Toolkit.getDefaultToolkit().getScreenSize().height/mHeight-5;  
		}
		
		public JLongMenu(AbstractAction a) {
			super(a);
			int mHeight = (new JMenuItem("Temporary")).getPreferredSize().height;
			maxItems=Toolkit.getDefaultToolkit().getScreenSize().height/mHeight-5;  
		}
		
		public JLongMenu(String title) {
			super(title);
			int mHeight = (new JMenuItem("Temporary")).getPreferredSize().height;
			maxItems=Toolkit.getDefaultToolkit().getScreenSize().height/mHeight-2;  
		}
		
		/**
		 * Shows the popup at the origin from getPopupMenuOrigin instead of the default position;
		 * disabled menus and requests that match the current state are ignored.
		 */
		public void setPopupMenuVisible(boolean b) {
			if (!isEnabled())
				return;
			if (b != isPopupMenuVisible()) {
					boolean onlyTopMenuBar = isPopupMenuVisible();
				if (b==true && isShowing()) {
					Point p = getPopupMenuOrigin();
					getPopupMenu().show(this, p.x, p.y);
				} else {
					getPopupMenu().setVisible(false);
				}
			}
		}
		
		/**
		 * Returns the popup's offset from this menu. A submenu opens to the right if it fits, else
		 * to the left: at x 900 with width 100, a 200-wide popup on a 1024 screen reaches 1200, so
		 * x is -200. A top menu opens below if it fits, else above, and y is clamped so the popup
		 * never starts above the screen top.
		 */
		protected Point getPopupMenuOrigin() {
			int x = 0;
			int y = 0;
			
			JPopupMenu pm = getPopupMenu();
			Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension m = getSize();
			Dimension pmSize = pm.getSize();
			// Before the popup has been shown its size is zero, so the preferred size is used
			// instead.
			if (pmSize.width==0) {
				pmSize = pm.getPreferredSize();
			}		
			Point position = getLocationOnScreen();			
			if (getParent() instanceof JPopupMenu) {
				if (getComponentOrientation().isLeftToRight()) {					
					if (position.x + m.width + pmSize.width<s.width) {
						x=m.width;						
					} else {
						x=0-pmSize.width;						
					}
				} else {
					if (position.x<pmSize.width) {
						x=m.width;
					} else {
						x=0-pmSize.width;
					}
				}
				if (position.y+pmSize.height<s.height) {
					y=0;
				} else {
					y=m.height-pmSize.height;
					if (y<0-position.y) {
						y=0-position.y;
					}
				}
			} else {
				if (getComponentOrientation().isLeftToRight()) {
					if (position.x + pmSize.width<s.width) {
						x=0;
					} else {
						x=m.width-pmSize.width;
					}
				} else {
					if (position.x + m.width<pmSize.width) {
						x=0;
					} else {
						x=m.width-pmSize.width;
					}
				}
				if (position.y+m.height+pmSize.height<s.height) {
					y=m.height;
				} else {
					y=0-pmSize.height;
					if (y<0-position.y) {
						y=0-position.y;
					}
				}
			}
			
			return new Point(x,y);
		}
		
		/**
		 * Once the direct item count reaches maxItems, a "more" submenu is appended and every
		 * later item goes to it; that submenu overflows the same way, forming a chain.
		 */
		public JMenuItem add(JMenuItem m) {
			if (moreMenu!=null) {
				return moreMenu.add(m);
			} else if (this.getItemCount()<maxItems) {
				return super.add(m);
			} else {
				moreMenu = new JLongMenu(GarverenGUIConstants.get("str_more___"));
				super.add(moreMenu);
				return moreMenu.add(m);
			}
		}
		
		/**
		 * The nested chain is cleared recursively and dropped, so the next add starts filling this
		 * menu again.
		 */
		public void removeAll() {
			if (moreMenu!=null) {
				this.moreMenu.removeAll();
				this.moreMenu=null;
			}
			super.removeAll();
		}
	}
