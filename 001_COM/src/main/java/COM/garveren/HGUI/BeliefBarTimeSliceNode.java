package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.util.Enumeration;

/**
 * Node of the belief bar tree that groups the nodes of one time slice of a dynamic model. It is
 * shown as "T" followed by the slice number.
 */
class BeliefBarTimeSliceNode extends BeliefBarNode
{
	int timeSlice;

	public BeliefBarTimeSliceNode (int timeSlice, Domain domain, Preferences prefs)
	{
		super();
		this.timeSlice = timeSlice;
		this.domain = domain;
		this.preferences = prefs;
		this.color = Color.white;
		this.name = "T" + timeSlice;
		painter = new BeliefBarTimeSliceNodePainter(this);
	}

	/**
	 * True if a node of the slice holds evidence.
	 */
	protected boolean containsEvidence () throws ExceptionGarveren
	{
		for (Enumeration e = children(); e.hasMoreElements(); )
		{
			if (((BeliefBarNode) e.nextElement()).containsEvidence())
				return true;
		}
		return false;
	}
}
