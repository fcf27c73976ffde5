package COM.garveren.HGUI;

import COM.garveren.HAPI.CliqueList;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.LinkedList;

/**
 * The data behind a Clique of the junction tree view: the API clique, its place in the displayed
 * tree (parent, link to the parent and children) and its conflict.
 */
public class CliqueModel {

	private final COM.garveren.HAPI.Clique clique;
	private Clique parent;
	private CliqueLink parentLink;
	private final LinkedList<Clique> children = new LinkedList<Clique>();

	public CliqueModel(COM.garveren.HAPI.Clique clique) {
		this.clique = clique;
	}

	public COM.garveren.HAPI.Clique getAPIClique() {
		return clique;
	}

	public CliqueList getNeighbours() throws ExceptionGarveren {
		return clique.getNeighbors();
	}

	public NodeList getNodes() throws ExceptionGarveren {
		return clique.getMembers();
	}

	public int getNumberOfNodes() throws ExceptionGarveren {
		return getNodes().size();
	}

	/**
	 * The size of the clique's table.
	 */
	public long getSize() throws ExceptionGarveren {
		return GarverenGUIUtils.calculateCliqueSize(clique);
	}

	public LinkedList<Clique> getChildren() {
		return children;
	}

	public void addChild(Clique child) {
		children.add(child);
	}

	public void setParent(Clique parent) {
		this.parent = parent;
	}

	public void setParentLink(CliqueLink link) {
		this.parentLink = link;
	}

	public CliqueLink getParentLink() {
		return parentLink;
	}

	public boolean isParent(COM.garveren.HAPI.Clique c) {
		return parent != null && parent.getAPIClique() == c;
	}

	public boolean isChild(COM.garveren.HAPI.Clique c) {
		for (Clique child : children)
			if (child.getAPIClique() == c)
				return true;
		return false;
	}

	public boolean cgEvidenceIsPropagated() throws ExceptionGarveren {
		return clique.getJunctionTree().cgEvidenceIsPropagated();
	}

	/**
	 * The natural log of the clique's conflict measure; 0 under max equilibrium, as for the whole
	 * junction tree.
	 */
	public double getConflict() throws ExceptionGarveren {
		if (clique.getJunctionTree().equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
			return 0.0;
		return Math.log(clique.getConflict());
	}

	/**
	 * The largest absolute conflict in the junction tree, including the tree's own, which sets the
	 * scale of the conflict bars.
	 */
	public double getMaxConflict() throws ExceptionGarveren {
		COM.garveren.HAPI.JunctionTree jt = clique.getJunctionTree();
		if (jt.equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
			return 0.0;
		double max = Math.abs(Math.log(jt.getConflict()));
		for (COM.garveren.HAPI.Clique c : jt.getCliques())
			max = Math.max(max, Math.abs(Math.log(c.getConflict())));
		return max;
	}
}
