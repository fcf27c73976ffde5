/*
 * Draws the button's image centred and scaled by scaleFactor, in place of the standard icon
 * painting, and switches to a gray copy of the image when the button is disabled. The preferred
 * size is the image size plus insets, scaled as a whole. For example, a 20×10 image with insets of
 * 2 on every side at 1.5 gives (24×1.5, 14×1.5) = 36×21.
 */
package COM.garveren.HGUI.zoom;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ZoomableButton extends JButton implements ZoomableComponent
{
	double scaleFactor;
	Image image, disabled;
	Insets insets;

	public ZoomableButton(ImageIcon image)
	{
		super(image);
		scaleFactor = 1;
		this.image = ((ImageIcon)getIcon()).getImage();
		new ImageIcon(GrayFilter.createDisabledImage(image.getImage()));
		// The gray copy is built once here, so paintComponent only has to choose between two ready
		// images.
		disabled = new ImageIcon(GrayFilter.createDisabledImage(image.getImage())).getImage();
		// Captured once; getInsets returns this stored value, so only setInsets changes the
		// padding used by getPreferredSize.
		insets = super.getInsets();
	}

	public void setScaleFactor(double f)
	{
		scaleFactor = f;
	}

	public double getScaleFactor()
	{
		return scaleFactor;
	}
	public void paintComponent(Graphics graphics)
	{
		graphics.clearRect(0, 0, getWidth(), getHeight());
		int w = image.getWidth(this);
		int h = image.getHeight(this);
		// Centres the scaled image: a 100-pixel-wide button and a 40-pixel image at 1.5 give
		// (100-60)/2 = 20.
		int x = (getWidth() - (int)(w*scaleFactor))/2;
		int y = (getHeight() - (int)(h*scaleFactor))/2;
		Image img = null;
		if(isEnabled())
			img = image;
		else
			img = disabled;
		// Maps the whole source image onto the scaled destination rectangle and fills transparent
		// pixels with the background colour.
		graphics.drawImage(img, x, y, x + (int)(w*scaleFactor), y + (int)(h*scaleFactor), 0, 0, w, h,
			getBackground(), this);
	}
	public Insets getInsets()
	{
		return insets;
	}

	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}
	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		Dimension current = new Dimension(image.getWidth(this) + insets.left + insets.right,
			image.getHeight(this) + insets.top + insets.bottom);
		// The compound assignment truncates back to int, so 37×1.5 = 55.5 becomes 55.
		current.width *= scaleFactor;
		current.height *= scaleFactor;
		return current;
	}
	
}
