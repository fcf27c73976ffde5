/*
 * Groups the UncertainLink objects of one API-level ambiguous region so they are colored, selected
 * and repainted together. Every added link gets the group's color and the group's single listener,
 * which co-selects or co-deselects the other members and marks their combined bounds dirty on the
 * panel.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Homogeneous group of {@link UncertainLink UncertainLinks}
 */

public class AmbiguousRegion extends Link {
	LinkedList<UncertainLink> links;
	int id;
	SelectionListener listener;
	NetworkPanel panel;
	private COM.garveren.HAPI.AmbiguousRegion region;
	private final static Color[] colors = { new Color(0,255,0),
											new Color(255,0,0),
											new Color(0,0,255),
											new Color(255,255,0),
											new Color(255,0,255),
											new Color(0,255,255)};

	public AmbiguousRegion(int id, NetworkPanel panel, COM.garveren.HAPI.AmbiguousRegion region)
	{
		this.id = id;
		this.panel= panel;
		this.region = region;
		links = new LinkedList<UncertainLink>();
		listener = new SelectionListener();
	}

	public void add(UncertainLink link)
	{
		// The color cycles through the six entries by id; Math.abs keeps negative ids in range, so
		// id -7 gives -7 % 6 = -1, which becomes index 1 (red).
		link.setColor(colors[Math.abs(id%colors.length)]);
		links.add(link);
		link.addLinkSelectionListener(listener);
	}

	protected Rectangle getBoundingBox()
	{
		Rectangle result = null;
		for (UncertainLink l: links)
		{
			Rectangle bb = l.getBoundingBox();
			if (result == null)
			  result = bb;
			else
			  result = SwingUtilities.computeUnion(bb.x, bb.y,bb.width,bb.height,result);
		}
		// An empty group yields a 0x0 rectangle at the origin instead of null.
		if (result == null)
		  result = new Rectangle(0,0,0,0);
		return result;
	}

	protected COM.garveren.HAPI.AmbiguousRegion getAPIRegion()
	{
		return region;
	}

	private class SelectionListener implements UncertainLink.LinkSelectionListener {

		public void linkSelected(Link link) {
			// The link that fired is skipped, but deselection clears every member.
			for (UncertainLink uncertainLink: links)
			  if (uncertainLink!=link)
			  	uncertainLink.coSelect();
			linkChanged(link);
		}

		public void linkDeselected(Link link) {
			for (UncertainLink uncertainLink: links)
				uncertainLink.coDeselect();
			linkChanged(link);
		}

		public void linkChanged(Link link) {
			Rectangle dirty = getBoundingBox();
			RepaintManager.currentManager(panel).addDirtyRegion
				(panel,
				 dirty.x,
				 dirty.y,
				 dirty.width,
				 dirty.height);
		}
	}
}
