package COM.garveren.HGUI;

/**
 * A link of the learned structure that is certain to be present but has no direction yet; it is
 * drawn without an arrow head.
 */
public class CertainUndirectedLink extends Link {

	public CertainUndirectedLink(Node first, Node second, double scaleFactor) {
		super(first, second, scaleFactor);
		isDirected(false);
	}
}
