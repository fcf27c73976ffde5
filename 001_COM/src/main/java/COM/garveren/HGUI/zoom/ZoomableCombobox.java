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

/**
 * The standard combobox contents are removed, and one button fills the whole component. Its text
 * shows the selection, and clicking it toggles a ZoomablePopupMenu.
 */
public class ZoomableCombobox
	extends JComboBox implements ZoomableComponent {

	double scaleFactor = 1.0d;
	ComboBoxButton button;
	ZoomablePopupMenu menu;

	public ZoomableCombobox() {
		initialize(null);
	}

	/**
	 * Constructor for the ZoomableCombobox
	 * @param model
	 */
	public ZoomableCombobox(ComboBoxModel model) {
		// The model must be set before initialize(), because the button built there reads the
		// selected item for its text.
		this.setModel(model);
		initialize(null);
	}

	/**
	 * Constructor for the ZoomableCombobox
	 * @param data
	 */
	public ZoomableCombobox(Vector data) {
		this.setModel(new DefaultComboBoxModel<>(data));
		initialize(null);
	}

	/**
	 * Constructor for the ZoomableCombobox
	 * @param data an array of objects that should appear in the drop down
	 * list
	 */
	public ZoomableCombobox(Object[] data) {
		this.setModel(new DefaultComboBoxModel<>(data));
		initialize(data);
	}

	/**
	 * Initialize the combobox. Sets the components that should be added inside it.
	 * Adds listeners needed to show the popup menu and update button text when the
	 * selection is changed.
	 * @param data
	 */
	public void initialize(Object[] data) {
		// Set the font of the combobox correctly.
		setFont(
			getFont().deriveFont(
				(float)(12.0d * scaleFactor)));

		// This is set before the button and item listener exist. The button's constructor picks up
		// this selection instead.
		if (data != null && data.length > 0) {
			this.setSelectedItem(data[0]);
		}

		// Clear contents.
		this.removeAll();

		// Create the menu that should be shown as the popup when the button is clicked.
		menu = new ZoomablePopupMenu(this);
		// Set custom renderer to support dynamically changed layout.
		menu.setRenderer(new ZoomableItemRenderer());
			
		// Create a button that serves as a representation of the combobox.
		button = new ComboBoxButton();
		// Disable focus painted. There is a problem with the focus painting making the rendering
		// incorrect so we eleminate it altogether.
		button.setFocusPainted(false);
		
		// Use the entire space in the combobox for the button.
		this.setLayout(new BorderLayout());
		
		// Add the button.
		this.add(button);

		// Add a listener that makes sure the button always holds the correct 
		// text representation of the current selected item in the popup menu.
		this.addItemListener(new ItemListener() {
			// Only SELECTED events count, since every change also fires a DESELECTED event.
			// update() also clears the button's toggle state.
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {				
					button.update();
				}
			}
		});
		
		// Add a listener to change appearance of the button when the popup menu
		// is visible.
		button.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				// Keeps the button's toggle in step with the popup, so the next click hides an
				// open menu rather than showing it again.
				if(menu.isVisible() && button.contains(e.getX(), e.getY())) {
					button.showing = true;
				} else {
					button.showing = false;
				}
			}
		});
		// Set correct scaleFactor on all items of this component.
		this.setScaleFactor(scaleFactor);
	}
	
	/**
	 * Display the popup menu associated with this component.
	 */
	public void setPopupVisible(boolean b) {
		// We only need to check for the visibility is true as the popup menu has it's own button
		// which is used to controll the visibility to false.
		if(b) {
			// The y offset is the scaled button height, so the menu opens just below the button at
			// any zoom.
			menu.show(this,0,this.getPreferredSize().height);
		}
	}				

	/**
	 * Fetch the preferred size. Use the size of the button.
	 * @return the preferred size of the button.
	 */
	public Dimension getPreferredSize() {
		return button.getPreferredSize();
	}

	/**
	 * Paints the component without the button,I. e. only the background.
	 */
	public void paintComponent(Graphics g) {
		g.setColor(Color.lightGray);
		Rectangle clip = g.getClipBounds();
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
	}
	
	// ZoomableComponent implementation.
	/**
	 * Set the new scaleFactor. 
	 * @param zoom the new scaleFactor.
	 */
	public void setScaleFactor(double zoom) {
		// The field is assigned before the button and menu are rescaled, because their getHeight,
		// icon size and renderer font read it. button and menu must already exist, which
		// initialize() ensures.
		this.scaleFactor = zoom;
		button.setScaleFactor(zoom);
		menu.setScaleFactor(zoom);
		revalidate();
	}

	/**
	 * Get the current scaleFactor.
	 */
	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Main method for testing.
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());

		String[] fruitArray = new String[] { "a", "test", "longer", "shrt"};

		ZoomableCombobox combo = new ZoomableCombobox(fruitArray);
		JPanel panel = new JPanel(new BorderLayout());
		frame.getContentPane().add(combo,BorderLayout.NORTH);

		frame.setSize(200,200);
		frame.setLocation(200,200);
		frame.setVisible(true);
	}

	/**
	 * A JButton used to paint the combobox icon and functions as a visible representation
	 * of the Combobox. 
	 */
	private class ComboBoxButton extends JButton implements ZoomableComponent {
		Font font;
		Dimension defaultSize;
		
		boolean showing = false;
		
		/**
		 * Constructor for the ComboButton.
		 */
		public ComboBoxButton() {
			// Set default look of the button.
			setText();
			setIcon(new ComboBoxIcon());
			setHorizontalTextPosition(SwingConstants.LEFT);
			setHorizontalAlignment(SwingConstants.LEFT);
			
			// Attach a listener to the button. When the button is clicked it
			// will either show or hide the popup menu.
			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(showing) {
						ZoomableCombobox.this.hidePopup();
					} else {
						ZoomableCombobox.this.showPopup();
					}
					showing = !showing;
				}
			});
			// Font and size are captured once, before any zoom, and every rescale derives from
			// them, so zooms never compound. With a 12pt font, zoom 1.5 gives 18pt and zoom 1.0
			// gives 12pt again.
			font = this.getFont();
			defaultSize = super.getPreferredSize();
		}
		
		// Modify insets so that we have enough space for the icon and surrouding
		// borders above and below the text.
		public Insets getInsets() {
			return new Insets(5, 5, 5, 5);		
		}
		
		// Modify preferredSize so that it is based on the textheight.
		public Dimension getPreferredSize() {
			// Width is the current laid-out width. Height is the scaled default height from
			// getHeight() below.
			return new Dimension(getWidth(), getHeight());
		}

		/**
		 * Overridden, so everything asking for the height, including the icon's vertical centring,
		 * gets the default height times the zoom. For a 24 px default at zoom 1.5 that is 36.
		 */
		public int getHeight() {
			return (int) (defaultSize.height * scaleFactor);
		}

		// ZoomableComponent implementation.
		public void setScaleFactor(double zoom) {
			this.setFont(font.deriveFont((float)(font.getSize2D() * zoom)));
		}

		public double getScaleFactor() {
			return scaleFactor;
		}

		/**
		 * Reset the button to the default state of the button.
		 */
		public void update() {
			setText();
			showing = false;
		}
		
		private void setText() {
			String text = "";
			if(ZoomableCombobox.this.getSelectedItem() != null) {
				text = ZoomableCombobox.this.getSelectedItem().toString();				
			}
			this.setToolTipText(text);
			this.setText(text);
		}

		/**
		 * Create an Icon that mimics the default combobox icon but scale it
		 * based on the scaleFactor.
		 */
		private class ComboBoxIcon implements Icon {		
			/**
			 * Base 16x16 box scaled by the zoom. At zoom 1, the x points are 3,14,9,8,3 and the y
			 * points are 3,3,10,10,3, a shape pointing down.
			 */
			int width = 16;
			int height = 16;
			
			public ComboBoxIcon() {
			}			
			
			public int getIconWidth() {
				return (int)(width * scaleFactor);
			}

			public int getIconHeight() {
				return (int)(height * scaleFactor);
			}			

			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(c.getForeground());
				int xPoints[] = new int[] {
					(int) (3 * scaleFactor),
					(int) ((width-2) * scaleFactor),
					(int) ((width / 2.0d + 1.0d) * scaleFactor),
					(int) (width / 2.0d * scaleFactor),
					(int) (3 * scaleFactor)};
				
				int yPoints[] = new int[] {
					(int) (3 * scaleFactor),
					(int) (3 * scaleFactor),
					(int) ((height-6) * scaleFactor),
					(int) ((height-6) * scaleFactor),
					(int) (3 * scaleFactor)};

				// Move the icon to the right position.
				g.translate(
					(int)(c.getWidth() - this.getIconWidth()
									- ComboBoxButton.this.getInsets().right * scaleFactor),
					(c.getHeight() - this.getIconHeight()) / 2);

				// Drawn after shifting to the right edge, minus the scaled right inset, and
				// centred vertically. The translate that follows undoes the shift exactly, so
				// later painting on g is not offset.
				g.fillPolygon(new Polygon(xPoints, yPoints, xPoints.length));

				// Restore the correct offset after painting
				g.translate(
					-(int)(c.getWidth() - this.getIconWidth()
									- ComboBoxButton.this.getInsets().right * scaleFactor),
					-(c.getHeight() - this.getIconHeight()) / 2);
			}	
		}
	}
	
	/**
	 * A Renderer that is added to the menu on the ZoomableComboBox so
	 * that when the menu is recreated on the fly the correct size
	 * is channged in the elements.
	 */
	private class ZoomableItemRenderer extends JLabel implements ListCellRenderer {
		
		Font defaultFont;
		Color fore, back, selectBack, selectFore;

		public ZoomableItemRenderer() {
			super();
			setOpaque(true);
			defaultFont = getFont();
			fore = UIManager.getDefaults().getColor("ComboBox.foreground");
			back = UIManager.getDefaults().getColor("ComboBox.background");
			selectBack = UIManager.getDefaults().getColor("ComboBox.selectionBackground" );
			selectFore = UIManager.getDefaults().getColor("ComboBox.selectionForeground" );
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			//Set the text and font correctly.
			setText(value.toString());
			// Derived from the unscaled font captured in the constructor each time, so cells
			// follow the current zoom without compounding.
			setFont(defaultFont.deriveFont((float)(defaultFont.getSize2D() * scaleFactor)));
			setBackground(isSelected ? selectBack : back);
			setForeground(isSelected ? selectFore : fore);
			return this;
		}
	}	
}
