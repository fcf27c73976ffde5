/*
 * Replaces the combo box's own display with one ComboBoxButton that fills the box and shows the
 * selected item with a painted arrow, and uses a ZoomablePopupMenu as the drop-down list. Clicking
 * the button opens or closes the menu through the shared showing flag, which selection changes and
 * pointer movement reset. setScaleFactor stores the factor and passes it to the button and the
 * menu. The item renderer and the arrow icon read that stored factor at each paint. The box
 * reports the button's preferred size as its own.
 */
package COM.garveren.HGUI.zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ZoomableCombobox extends JComboBox implements ZoomableComponent
{
	double scaleFactor = 1.0;
	ComboBoxButton button;
	ZoomablePopupMenu menu;
	public ZoomableCombobox()
	{
		initialize(null);
	}
	public ZoomableCombobox(ComboBoxModel model)
	{
		// The model must be set before initialize, because building the ComboBoxButton reads the
		// selected item for its text.
		setModel(model);
		initialize(null);
	}	
	public ZoomableCombobox(Vector items)
	{
		setModel(new DefaultComboBoxModel(items));
		initialize(null);
	}
	public ZoomableCombobox(Object[] items)
	{
		setModel(new DefaultComboBoxModel(items));
		initialize(items);
	}
	public void initialize(Object[] items)
	{
		// The base size is 12 points, so the default factor of 1.0 gives 12pt.
		setFont(getFont().deriveFont((float)(12*scaleFactor)));
		// Only the array constructor passes items, and then the first entry is selected before the
		// button reads its text.
		if(items != null && items.length > 0)
			setSelectedItem(items[0]);
		// Clears the child components the look and feel added, so that the single button added
		// below fills the whole box under BorderLayout.
		removeAll();
		menu = new ZoomablePopupMenu(this);
		menu.setRenderer(new ZoomableItemRenderer());
		button = new ComboBoxButton();
		button.setFocusPainted(false);
		setLayout(new BorderLayout());
		add(button);
		addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event)
			{
				// DESELECTED events are ignored, so the text is refreshed once per change.
				if(event.getStateChange() == ItemEvent.SELECTED)
					button.update();
			}
		});
		button.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent event)
			{
				// showing becomes true only while the menu is open and the pointer is over the
				// button, so the next click hides the menu instead of reopening it.
				if(menu.isVisible() && button.contains(event.getX(), event.getY()))
					button.showing = true;
				else	
					button.showing = false;
			}
		});
		// Must run after button and menu exist, because it forwards the factor to both.
		setScaleFactor(scaleFactor);
	}
	public void setPopupVisible(boolean visible)
	{
		// A false argument does nothing here. A true one opens the menu just below the box, at its
		// preferred height.
		if(visible)
			menu.show(this, 0, getPreferredSize().height);		
	}
	private class ZoomableItemRenderer extends JLabel implements ListCellRenderer
	{
		Font defaultFont;
		Color fore;
		Color back;
		Color selectBack;
		Color selectFore;

		public ZoomableItemRenderer()
		{
			setOpaque(true);
			// Colours are read from UIManager once. The font is scaled from this base at each
			// render, so a new factor shows on the next repaint without compounding.
			defaultFont = getFont();
			fore = UIManager.getDefaults().getColor("ComboBox.foreground");
			back = UIManager.getDefaults().getColor("ComboBox.background");
			selectBack = UIManager.getDefaults().getColor("ComboBox.selectionBackground");
			selectFore = UIManager.getDefaults().getColor("ComboBox.selectionForeground");
		}
		public Component getListCellRendererComponent(JList list, Object value, 
			int index, boolean isSelected, boolean cellHasFocus)
		{
			setText(value.toString());
			setFont(defaultFont.deriveFont((float)(defaultFont.getSize2D()*scaleFactor))); 
			setBackground(isSelected ? selectBack : back);
			setForeground(isSelected ? selectFore : fore);
			return this;
		}
	}

	public Dimension getPreferredSize()
	{
		return button.getPreferredSize();
	}
	public void paintComponent(Graphics graphics)
	{
		graphics.setColor(Color.lightGray);
		// Fills only the area being repainted.
		Rectangle rect = graphics.getClipBounds();
		graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
	}
	
	private class ComboBoxButton extends JButton implements ZoomableComponent
	{
		Font font;
		Dimension defaultSize;
		/**
		 * True when the next click should hide the popup rather than show it.
		 */
		boolean showing = false;
		public ComboBoxButton()
		{
			setText();
			setIcon(new ComboBoxIcon());
			setHorizontalTextPosition(SwingConstants.LEFT);
			setHorizontalAlignment(SwingConstants.LEFT);
			addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent event)
				{
					// Toggles between hiding and showing, then flips the flag to match.
					if(showing)
						hidePopup();	
					else
						showPopup();
					showing = !showing;
				}
			});
			font = getFont();
			// Captured at construction as the unscaled base for the height returned by getHeight.
			defaultSize = super.getPreferredSize();
		}

		public Insets getInsets()
		{
			// A fixed 5-pixel padding on every side, whatever the factor.
			return new Insets(5, 5, 5, 5);
		}
		/**
		 * Width is the natural width of the text and icon. Height is defaultSize.height * scaleFactor, so 24 at
		 * 1.5 gives 36.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension(super.getPreferredSize().width, getHeight());
		}
		/**
		 * Returns the scaled default height instead of the real bounds. Preferred size and icon
		 * centring use it, so 20 at 0.75 gives 15.
		 */
		public int getHeight()
		{
			return (int)(defaultSize.height*scaleFactor);
		}
		public void setScaleFactor(double f)
		{
			// Derived from the constructor-time font each time, so 12pt at 2.0 gives 24 and a
			// later 0.5 gives 6, not 12. The factor itself lives in the enclosing box.
			setFont(font.deriveFont((float)(font.getSize2D()*f)));
		}
		public double getScaleFactor()
		{
			return scaleFactor;
		}
		private class ComboBoxIcon implements Icon
		{
			int width, height;
			public ComboBoxIcon()
			{
				width = 16;
				height = 16;
			}
			public int getIconWidth()
			{
				return (int)(width*scaleFactor);
			}

			public int getIconHeight()
			{
				return (int)(height*scaleFactor);
			}

			public void paintIcon(Component component, Graphics graphics, int x, int y)
			{
				graphics.setColor(component.getForeground());
				// At factor 1 the points are x {3,14,9,8,3} and y {3,3,10,10,3}, a downward arrow
				// with a flat one-pixel tip.
				int[] xPoints = {(int)(3*scaleFactor),
					(int)((width-2)*scaleFactor), (int)((width/2.0+1)*scaleFactor),
					(int)(width/2.0*scaleFactor), (int)(3*scaleFactor)};
				int[] yPoints = {(int)(3*scaleFactor),
					(int)(3*scaleFactor), (int)((height-6)*scaleFactor),
					(int)((height-6)*scaleFactor), (int)(3*scaleFactor)};
				// Ignores x and y. It moves the origin to the right edge minus the icon width and
				// the scaled right inset (100-16-5 = 79 at factor 1 in a 100-wide button) and
				// centres vertically.
				graphics.translate((int)(component.getWidth() - getIconWidth()
					-getInsets().right*scaleFactor), (component.getHeight() - getIconHeight())/2);
				graphics.fillPolygon(new Polygon(xPoints, yPoints, xPoints.length));
				// Undoes the translation so later painting with this Graphics is not offset.
				graphics.translate((int)-(component.getWidth() - getIconWidth()-getInsets().right*scaleFactor),
					-(component.getHeight() - getIconHeight())/2);
			}
		}
		public void update()
		{
			setText();
			// After a new selection the popup is treated as closed, so the next click opens it.
			showing = false;
		}
		private void setText()
		{
			// Empty when nothing is selected. The tooltip repeats the same string.
			String text = "";
			if(getSelectedItem() != null)
				text = getSelectedItem().toString();
			setToolTipText(text);
			setText(text);
		}
	}
	public static void main(String[] args)
	{
		// Demo: a frame holding a four-item box at the top.
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.getContentPane().setLayout(new java.awt.BorderLayout());
		String[] items = new String[]{"a", "test", "longer", "shrt"};
		ZoomableCombobox combobox = new ZoomableCombobox(items);
		JPanel panel = new JPanel(new BorderLayout());
		frame.getContentPane().add(combobox, BorderLayout.NORTH);
		frame.setSize(200, 200);
		frame.setLocation(200, 200);
		frame.setVisible(true);
	}
	public void setScaleFactor(double f)
	{
		// Stored first so the renderer and icon read the new value, and revalidate makes the
		// layout query the new preferred size.
		scaleFactor = f;
		button.setScaleFactor(f);
		menu.setScaleFactor(f);
		revalidate();
	}
	public double getScaleFactor()
	{
		return scaleFactor;
	}
}
