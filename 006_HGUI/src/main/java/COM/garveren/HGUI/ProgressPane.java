/*
 * Panel that paints an animated gradient ribbon bouncing back and forth over the place where the
 * main frame's status bar sits. init sizes the panel and works out the ribbon's position from the
 * frame's insets, menu bar and status bar. Each paintComponent call draws the inner ProgressBar at
 * that position and then advances it one step, so every repaint, such as paintImmediately, shows
 * the next frame. The ribbon starts in the look and feel's menu selection colour and fades toward
 * the panel background.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ProgressPane extends JPanel{
	ProgressBar bar = new ProgressBar();
	Color back;

	public ProgressPane(){
		super();
		bar.setVisible(true);
		// Registering these listeners, even empty ones, makes this panel receive mouse events
		// where it covers other components.
		addMouseListener(new MouseAdapter(){

		});
		addMouseMotionListener(new MouseMotionAdapter(){

		});
		setOpaque(true);
		back = UIManager.getDefaults().getColor("Panel.background");
		barSize = Garveren.mainFrame.statusBar.getConflictFieldSize();
		// The ribbon is 14 pixels narrower and 10 pixels shorter than the status bar's conflict
		// field.
		barSize.width -= 14;
		barSize.height -= 10;		
		bar.setSize(barSize);
	}

	Dimension barSize;
	Point position;
	Border border;
	public void init(int width, int height){
		setSize(width, height);
		// The horizontal offset is 7 pixels when the OS name contains "win", otherwise 15.
		int winOffset = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 ? 7 : 15;
		position = new Point(width - (barSize.width + Garveren.mainFrame.getInsets().left * 2 + winOffset),
				height - (barSize.height + 10 ) * 2);
		// Replaces the computed y so the ribbon is centred vertically in the status bar, below the
		// menu bar.
		position.y = 1 + Garveren.mainFrame.getJMenuBar().getHeight() + 
		Garveren.mainFrame.statusBar.getY() + (Garveren.mainFrame.statusBar.getHeight() - barSize.height) / 2;
		bar.reset();
	}
	
	protected void paintImmediately(){
		super.paintImmediately(position.x, position.y, barSize.width, barSize.height);
	}

	/**
	 * The progress bar
	 * 
	 */
	private class ProgressBar extends JPanel implements ComponentListener{
		private int DEFAULT_RED = 110;
		private int DEFAULT_GREEN = 110;
		private int DEFAULT_BLUE = 180;

		int position = 0;
		int direction = 1;
		int stepSize = 5;

		int gradSize = 6;
		int barFraction = 2;
		int barLength;

		double dRed, dBlue, dGreen;
		double red, green, blue;

		Dimension dim;

		Color back = getBackground();
		boolean started = false;

		Border border;

		public ProgressBar(){
			Color c = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
			DEFAULT_BLUE = c.getBlue();
			DEFAULT_RED = c.getRed();
			DEFAULT_GREEN = c.getGreen();
		}

		public void setSize(Dimension d){
			super.setSize(d.width, d.height);
			dim = d;
			border = getBorder();
			calculateLengthAndColors();
		}

		public void componentResized(ComponentEvent e) {
			dim = getSize();
			border = getBorder();
			calculateLengthAndColors();
		}
		public void componentMoved(ComponentEvent e) {}
		public void componentShown(ComponentEvent e) {}
		public void componentHidden(ComponentEvent e) {}

		/**
		 * Calculate the length of the ribbon and the color gradients
		 */
		private void calculateLengthAndColors(){
			// Each 6-pixel stripe steps the colour toward the background. For example, width 100
			// gives barLength 50, and red 110 against 238 gives dRed = 6 * 128 / 50 = 15.36 per
			// stripe.
			barLength = dim.width / barFraction;
			dRed = (double) (gradSize *(back.getRed() - DEFAULT_RED)) / barLength;
			dGreen = (double) (gradSize *(back.getGreen() - DEFAULT_GREEN)) / barLength;
			dBlue = (double) (gradSize *(back.getBlue() - DEFAULT_BLUE)) / barLength;

		}

		/**
		 * Make the bar progress one step 
		 */
		public void makeProgress(){
			// Moves 5 pixels per step; once the ribbon passes fully beyond an edge, it reverses
			// direction and restarts from that edge.
			position += stepSize * direction;
			if(dim != null && position > dim.width + barLength){
				direction = -direction;
				position = dim.width;	
			} 
			if(position < 0 - barLength){
				direction = -direction;
				position = 0;
			}
		}

		/**
		 * Zeros the position and moves the ribbon to the left
		 */
		public void reset(){
			position = 0;
			direction = 1;
		}

		public void paintComponent(Graphics g){
			red = DEFAULT_RED;
			green = DEFAULT_GREEN;
			blue = DEFAULT_BLUE;

			// The first paint only computes sizes and colours and draws nothing.
			if(dim == null){
				dim = getSize();
				calculateLengthAndColors();
				return;
			}
			g.setClip(0, 0, dim.width, dim.height);
			g.setColor(back);
			g.fillRect(0, 0, dim.width, dim.height);

			for(int i = 0; i < barLength; i+=gradSize){
				g.setColor(new Color((int)red, (int)green, (int)blue));
				red+=dRed; green+= dGreen; blue+=dBlue;
				// Stripes trail behind the head in the current direction, so the ribbon fades out
				// behind its motion.
				g.fillRect(position - (i - gradSize) * direction, 0, gradSize, dim.height);
			}
			if(border != null) border.paintBorder(this, g, 0, 0, dim.width,dim.height);
		}
	}


	protected void paintComponent(Graphics g){
		// Resetting the size on each paint recomputes the ribbon length and colour steps before
		// drawing.
		bar.setSize(barSize.width, barSize.height);
		SwingUtilities.paintComponent(g, bar, this, position.x, position.y, bar.getWidth(), bar.getHeight());
		g.setColor(Color.black);
		bar.makeProgress();
	}


}
