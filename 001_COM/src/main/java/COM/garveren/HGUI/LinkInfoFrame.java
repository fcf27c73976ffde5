package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A small framed label placed on the middle of a link between two discrete nodes, showing the
 * mutual information of the two nodes in the compiled domain.
 */
public class LinkInfoFrame extends JLabel {

	public LinkInfoFrame() {
		setOpaque(true);
		setBackground(Color.white);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
				BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	}

	/**
	 * Computes the value for the link and adds this label to the panel, which keeps it in
	 * linkEntropyList so it can be removed again.
	 */
	public void makeFrame(NetworkPanel panel, Link link) throws ExceptionGarveren {
		DiscreteNode parent = (DiscreteNode) panel.projectFrame.beliefBars.getDomainNodeFor(link.parent.getAPINode());
		DiscreteNode child = (DiscreteNode) panel.projectFrame.beliefBars.getDomainNodeFor(link.child.getAPINode());
		double mi = child.getMutualInformation(parent);
		setText(GarverenGUIUtils.printDouble(mi, panel.guiFrame.preferences.precision));
		setToolTipText(link.getDescription());

		Dimension size = getPreferredSize();
		setBounds((int) ((link.x1 + link.x2) / 2) - size.width / 2,
				(int) ((link.y1 + link.y2) / 2) - size.height / 2, size.width, size.height);
		panel.add(this);
		panel.linkEntropyList.add(this);
	}
}
