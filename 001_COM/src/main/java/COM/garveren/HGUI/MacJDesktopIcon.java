/*
 * Replaces a JInternalFrame's desktop icon with a 60-pixel rounded tile showing a shrunken
 * snapshot of the frame. The constructor snapshots the frame, listens to its icon property and
 * installs itself; propertyChange retakes the snapshot each time the frame is iconified, and paint
 * draws the bezel and then the scaled snapshot.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;

public class MacJDesktopIcon extends JInternalFrame.JDesktopIcon implements PropertyChangeListener{

	private static final int iconSize = 60;
	private static final int space = 5;
	private static final int line = 2;
	private static final int maxImageSize = iconSize-2*space;
	
	
	private final JInternalFrame frame;

	private BufferedImage frameImage = null;
	public MacJDesktopIcon(JInternalFrame f) {
		super(f);
		this.frame = f;
		// If the frame already carries one of these icons, the constructor stops here: this
		// instance is not registered, not installed and has no snapshot.
		if(frame.getDesktopIcon() instanceof MacJDesktopIcon)
		    return;
		frame.addPropertyChangeListener("icon",this);
		setPreferredSize(new Dimension(iconSize,iconSize));
		frameImage = acquireFrameImage();
		frame.setDesktopIcon(this);
	}
	public void propertyChange(PropertyChangeEvent evt){
		final String property = evt.getPropertyName();
		if (property != null && property.equals("icon")) { 
			  final Object newValue = evt.getNewValue();
			  if (newValue instanceof Boolean) {
			      final boolean iconNew = ((Boolean)newValue).booleanValue();
			      if (iconNew) {
			    	  // A true new value means the frame has just been iconified, so the snapshot
			    	  // shows its contents and size at that moment.
			    	  frameImage = acquireFrameImage();
			      }
			  }
			}
	}
	public void paint(Graphics g){
		final Graphics2D g2 = (Graphics2D) g;

		final Color saved = g.getColor();
		// The antialiasing hint and color are saved here and restored at the end so the Graphics
		// is handed back unchanged.
		Object oldAntiAliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );

		// draw the bezel
		g.setColor( Color.LIGHT_GRAY );
		g.fillRoundRect(0, 0, iconSize,iconSize, space, space);
		g.setColor( Color.DARK_GRAY );
		g.fillRoundRect(line, line, iconSize-2*line, iconSize-2*line, space, space);

		int width = frameImage.getWidth();
		int height = frameImage.getHeight();
		// Place on image on the icon. Preserve the aspect ratio
		double scale = 1.;
		int actHeight = maxImageSize;
		int actWidth = maxImageSize;
		int offSetW = 0;
		int offSetH = 0;
		
		// The longer side is scaled to maxImageSize (50) and the other side centered; a 400x200
		// frame gives a 50x25 image drawn at (5, 17).
		if (width >= height) {
			actHeight = (int) (maxImageSize/(double)width*height);
			offSetH = (int)(0.5*(maxImageSize-actHeight));
		}
		else {
			actWidth = (int)(maxImageSize/(double)height*width);
			offSetW = (int)(0.5*(maxImageSize-actWidth));
		}
		g.drawImage(frameImage, 
		        space+offSetW, 
		        space+offSetH, 
		        actWidth,
		        actHeight,  
		        null);
		// reset graphics object
		g.setColor(saved);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldAntiAliasing);
		
	}
	private BufferedImage acquireFrameImage() {	
		// The 10-pixel floor keeps the image size positive for a frame not yet laid out, since
		// BufferedImage rejects zero dimensions.
		final int imageWidth = Math.max(10,frame.getWidth()); 
		final int imageHeight = Math.max(10,frame.getHeight()); 
	    final BufferedImage image = new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB);
		final Graphics2D g2 = image.createGraphics();
		frame.updateUI();
		frame.paint(g2);
		g2.dispose();
	    return image;
	}
}
