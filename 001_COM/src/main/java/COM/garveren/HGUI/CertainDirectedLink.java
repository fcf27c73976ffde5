package COM.garveren.HGUI;

/**
 * A link of the learned structure whose direction is certain.
 */
public class CertainDirectedLink extends Link {

	public CertainDirectedLink(Node parent, Node child, double scaleFactor) {
		super(parent, child, scaleFactor);
	}
}
