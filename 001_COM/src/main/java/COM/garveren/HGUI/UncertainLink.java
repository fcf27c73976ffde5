package COM.garveren.HGUI;

import COM.garveren.HAPI.UncertainEdge;

import java.awt.Color;
import java.util.LinkedList;

/**
 * A link of the learned structure whose presence is uncertain. It belongs to an ambiguous region,
 * whose links are drawn in the region's colour and are selected together.
 */
public class UncertainLink extends Link {

	/**
	 * Told when the link is selected or deselected by the user.
	 */
	public interface LinkSelectionListener {
		public void linkSelected(Link link);

		public void linkDeselected(Link link);

		public void linkChanged(Link link);
	}

	private final UncertainEdge edge;
	private final AmbiguousRegion region;
	private final LinkedList<LinkSelectionListener> listeners = new LinkedList<LinkSelectionListener>();

	public UncertainLink(Node first, Node second, UncertainEdge edge, double scaleFactor, AmbiguousRegion region) {
		super(first, second, scaleFactor);
		this.edge = edge;
		this.region = region;
	}

	public UncertainEdge getEdge() {
		return edge;
	}

	public AmbiguousRegion getAmbiguousRegion() {
		return region;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void addLinkSelectionListener(LinkSelectionListener listener) {
		listeners.add(listener);
	}

	public void select() {
		super.select();
		for (LinkSelectionListener l : listeners)
			l.linkSelected(this);
	}

	public void deselect() {
		super.deselect();
		for (LinkSelectionListener l : listeners)
			l.linkDeselected(this);
	}

	/**
	 * Selects the link along with another link of its region, without telling the listeners.
	 */
	public void coSelect() {
		super.select();
	}

	public void coDeselect() {
		super.deselect();
	}
}
