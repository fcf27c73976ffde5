/*
 * Wraps a component in a scroll pane whose scroll bars are ZoomableScrollBar instances, so that
 * one scale factor set on the pane is stored here and passed on to both bars. JScrollPane's
 * constructor gets its bars from the two create methods overridden below, which is what lets
 * setScaleFactor cast them.
 */
package COM.garveren.HGUI.zoom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ZoomableScrollPane extends JScrollPane implements ZoomableComponent
{

	double scaleFactor = 1;

	public ZoomableScrollPane(Component c)
	{
		super(c);
	}

	public JScrollBar createHorizontalScrollBar()
	{
		return new ZoomableScrollBar(SwingConstants.HORIZONTAL);
	}

	public JScrollBar createVerticalScrollBar()
	{
		return new ZoomableScrollBar(SwingConstants.VERTICAL);
	}

	public void setScaleFactor(double scaleFactor)
	{
		// The casts hold only while the pane keeps the bars from the create methods; after
		// setHorizontalScrollBar or setVerticalScrollBar with a plain JScrollBar they throw
		// ClassCastException.
		this.scaleFactor = scaleFactor;
		((ZoomableScrollBar)horizontalScrollBar).setScaleFactor(scaleFactor);
		((ZoomableScrollBar)verticalScrollBar).setScaleFactor(scaleFactor);
	}

	public double getScaleFactor()
	{
		return scaleFactor;
	}

	/**
	 * Demo: a 400x400 panel of seven blue dots inside a 200x200 frame, so both scroll bars appear.
	 */
	public static void main(String[] args)
	{
		JFrame jf = new JFrame();
		final int[] p= new int[]{10,10, 40,20, 200, 400, 320, 120, 230, 260, 100, 350, 300, 10};
		JPanel jp = new JPanel()
		{
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.setColor(Color.blue);
				for (int i=0;i<p.length/2;i++)
					g.fillOval(p[i*2],p[i*2+1],10,10);

			}
		};
		jp.setPreferredSize(new Dimension(400,400));
		jf.getContentPane().add(new ZoomableScrollPane(jp));
		jp.setBackground(Color.white);
		jf.getContentPane().setBackground(Color.white);
		jf.setSize(200,200);
		jf.setLocation(200,200);
		jf.setVisible(true);

	}
}
