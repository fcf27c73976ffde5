package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JScrollPane;

/**
 * Lays out the components in one row, all as high as the container. Space left over in the row is
 * shared evenly by the scroll panes, so two lists with a button column between them fill the
 * panel; other components keep their preferred width.
 */
public class FillingFlowLayout implements LayoutManager {

	private final int gap = 5;

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	private Dimension size(Container parent, boolean preferred) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w += d.width + gap;
			h = Math.max(h, d.height);
		}
		return new Dimension(w + gap + in.left + in.right, h + 2 * gap + in.top + in.bottom);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Component[] comps = parent.getComponents();
		int fillers = 0;
		int free = parent.getWidth() - in.left - in.right - gap;
		for (Component c : comps) {
			free -= c.getPreferredSize().width + gap;
			if (c instanceof JScrollPane)
				fillers++;
		}
		int height = parent.getHeight() - in.top - in.bottom - 2 * gap;
		int x = in.left + gap;
		for (Component c : comps) {
			int w = c.getPreferredSize().width;
			if (c instanceof JScrollPane && free > 0)
				w += free / fillers;
			c.setBounds(x, in.top + gap, w, height);
			x += w + gap;
		}
	}
}
