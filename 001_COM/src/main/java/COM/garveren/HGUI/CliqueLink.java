package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The line in the junction tree view from the bottom centre of a parent clique to the top centre
 * of a child clique. setBounds takes the start point, the horizontal extent (negative when the
 * child lies to the left) and the height of the line.
 */
public class CliqueLink extends JComponent {

	Clique parent;
	Clique child;
	private int startX, startY;
	private boolean leftward;

	public CliqueLink(Clique parent, Clique child) {
		this.parent = parent;
		this.child = child;
	}

	public void setBounds(int x, int y, int width, int height) {
		startX = x;
		startY = y;
		leftward = width < 0;
		if (leftward)
			super.setBounds(x + width - 1, y, 2 - width, height);
		else
			super.setBounds(x, y, Math.max(width, 1), height);
	}

	/**
	 * Moves the child end of the line to the given point, keeping the parent end.
	 */
	public void setChildPoint(int x, int y) {
		setBounds(startX, startY, x - startX + 1, y - startY);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(Color.black);
		if (leftward)
			g.drawLine(getWidth() - 1, 0, 0, getHeight());
		else
			g.drawLine(0, 0, getWidth() - 1, getHeight());
	}
}
