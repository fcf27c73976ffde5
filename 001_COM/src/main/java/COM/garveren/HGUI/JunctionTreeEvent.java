package COM.garveren.HGUI;

import COM.garveren.HAPI.NodeList;

import java.util.EventObject;

/**
 * Event of a JunctionTree. Id 0: the selected cliques changed; getNodes holds their members.
 */
public class JunctionTreeEvent extends EventObject {

	private final int id;
	private final NodeList nodes;

	public JunctionTreeEvent(JunctionTree source, int id, NodeList nodes) {
		super(source);
		this.id = id;
		this.nodes = nodes;
	}

	public int getID() {
		return id;
	}

	public NodeList getNodes() {
		return nodes;
	}
}
