/*
 * A directed black link that records its parent's API-node name in the child's HR_CDVT_parent
 * attribute as soon as it is constructed. kill clears that attribute and erases the stored control
 * points and link mode for the parent/child pair, then returns the link's bounding box for
 * repainting.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Special link whose parent is recorded in the child's HR_CDVT_parent
 * attribute.
 * 
 */
public class CDVTLink extends Link {
	public CDVTLink(Node parent, Node child) {
		color = Color.black;
		isDirected(true);
		selected = false;
		isGhost = false;
		this.parent = parent;
		this.child = child;

		// Points are computed from the two end nodes before the attribute is written, so the
		// geometry does not depend on the registration succeeding.
		computePoints();

		registerAttributes();
	}

	public void unregisterAttributes() {
		// The attribute is cleared only while both API nodes are alive, so a link killed after one
		// end was deleted leaves the nodes untouched.
		if (parent.getAPINode().isAlive() && child.getAPINode().isAlive()) {
			try {
				child.getAPINode().setAttribute("HR_CDVT_parent", null);
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}
	}

	public void registerAttributes() {
		try {
			child.getAPINode().setAttribute("HR_CDVT_parent", parent.getAPINode().getName());
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
	}

	/**
	 * Deletes this link and clears its stored control points and mode.
	 * 
	 * @return bounding box of this link.
	 * @exception COM.garveren.HAPI.ExceptionGarveren
	 */
	@Override
	public Rectangle kill() throws COM.garveren.HAPI.ExceptionGarveren {

		unregisterAttributes();
		// A parent with a master keys the stored control points and mode by its instance plus both
		// names; otherwise they are stored on the parent node itself.
		if (parent.getAPINode().getMaster() != null) {
			GarverenGUIUtils.setLinkControlPointsInstance(parent.getAPINode().getInstance(), parent.getAPINode()
					.getName(), child.getAPINode().getName(), null);
			GarverenGUIUtils.setLinkModeInstance(parent.getAPINode().getInstance(), parent.getAPINode().getName(), child
					.getAPINode().getName(), null);
		} else {
			GarverenGUIUtils.setLinkControlPoints(parent.getAPINode(), child.getAPINode().getName(), null);
			GarverenGUIUtils.setLinkMode(parent.getAPINode(), child.getName(), null);
		}
		return getBoundingBox();
	}

	/**
	 * Deletes this link; the argument is ignored.
	 * 
	 * @exception COM.garveren.HAPI.ExceptionGarveren
	 */
	@Override
	public Rectangle kill(boolean relink) throws COM.garveren.HAPI.ExceptionGarveren {
		// The relink flag has no effect here; both overloads do the same work.
		return kill();
	}

	@Override
	public Object clone() {
		if (isGhost) {
			return new CDVTLink(parent, child);
		} else {
			return new CDVTLink(parent, child);
		}
	}
}
