/*
 * Presents a palette of 64 toggle-button swatches and tracks which one is chosen. The constructor
 * gives each swatch an id from 0 to 63 and records the id-to-colour mapping in both directions, so
 * callers can select by id or by colour. Only one swatch is pressed at a time, because every path
 * that changes the choice releases the old button before pressing the new one. The selected field
 * holds that id; when it is null, getColorIndex returns -1 and getColor returns null.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
* Color chooser made of 64 toggle buttons, four levels per color channel.
*
*/
public class ColorPanel extends JPanel {
	ColorButton[] colors = new ColorButton[64];
	public HashMap<Integer,Color> colorIDs; //button index to color
	public HashMap<Color,Integer> IDcolors; //color to button index
	int width = 15;
	int height = 17;
	/**
	 * Holds the id of the chosen swatch. It starts at 0 without pressing button 0, so
	 * getColorIndex returns 0 before any choice is made.
	 */
	Integer selected;
	int[] rr = new int[] {255, 192, 128, 0 };
	int[] gg = new int[] {255, 192, 128, 0 };
	int[] bb = new int[] {255, 192, 128, 0 };

	public ColorPanel(){
		super();
		colorIDs = new HashMap<Integer,Color>();
		IDcolors = new HashMap<Color,Integer>();
		int id; //counter
		ColorListener listener = new ColorListener();

		selected = new Integer(0);

		int r, g, b; //counters
		for(r=0; r<4; r++) {
			for(g=0; g<4; g++) {
				for(b=0; b<4; b++){
					// The loop counter r takes the sixteens place of the id, yet it indexes bb, so
					// it sets the blue level. Likewise g sets red and b sets green. For example,
					// id 27 gives r=1, g=2, b=3, which yields Color(128, 0, 192).
					id = r*16 + g*4 + b;
					Color color = new Color(rr[g], gg[b], bb[r]);
					Integer ID = new Integer(id);
					colorIDs.put(ID, color);
					// The 64 level combinations are all distinct, so neither map ever overwrites
					// an entry.
					IDcolors.put(color, ID);
					colors[id] = new ColorButton( new ColorIcon(color));
					colors[id].setMinimumSize( new Dimension(width, height));
					colors[id].setPreferredSize( new Dimension(width, height));
					colors[id].setMaximumSize( new Dimension(width, height));
					// The id is carried as the action command, which ColorListener parses back
					// into the selection.
					colors[id].setActionCommand(id + "");
					colors[id].addActionListener(listener);
				}
			}
		}

		buildChooser();

	}

	public void buildChooser() {
		setLayout(new GridLayout(4,16));
		int a, b, c; //counters
		for(a=0; a<4; a++) {
			for(b=0; b<4; b++) {
				for(c=0; c<4; c++) {
					// Each of the 64 indices is added exactly once. The grid fills row by row, so
					// row a holds the swatches whose two lowest id bits equal a, which means a
					// single green level. For example, the second button added is index 4, which
					// is Color(192, 255, 255).
					add(colors[a + b*16 + c*4]);
				}
			}
		}
	}

	public void setButtonEnabled(int id, boolean status) {
		colors[id].setEnabled(status);
	}

	public void setButtonVisible(int id, boolean status) {
		colors[id].setVisible(status);
	}

	/**
	 * No range check is made here. An id outside 0 to 63 throws ArrayIndexOutOfBoundsException
	 * after the old button has already been released.
	 */
	public void setColor(int id) {
		if(selected != null) {
			colors[selected.intValue()].setSelected(false);
		}
		selected = new Integer(id);
		colors[selected.intValue()].setSelected(true);
	}

	public void setColor(Color color) {
		// The lookup uses Color.equals. A colour that is not one of the 64 gives null, which
		// leaves no button pressed and the selection empty.
		Integer id = IDcolors.get(color);
		if(selected != null) {
			colors[selected.intValue()].setSelected(false);
		}
		selected = id;
		if(selected != null) {
			colors[selected.intValue()].setSelected(true);
		}
	}

	public int getColorIndex() {
		if(selected == null) {
			return -1;
		}else {
			return selected.intValue();
		}
	}

	public Color getColor() {
		if(selected == null) {
			return null;
		}else {
			return colors[selected.intValue()].getColor();
		}
	}


	private class ColorIcon implements Icon {
		Color color;

		public ColorIcon(Color color) {
			this.color = color;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			// With width 15 and height 17, the swatch is 9 by 11 pixels, inset by one pixel. The
			// selection outline drawn below is one pixel larger.
			g.fillRect(x+1, y+1, width-6, height-6);
			// The cast assumes this icon is painted only on a ColorButton.
			if( ((ColorButton)c).isSelected()) {
				g.setColor(Color.black);
				g.drawRect(x, y+1, width-5, height-5);
			}
		}

		public Color getColor() {
			return color;
		}

		public int getIconWidth() {
			return width-3;
		}
		public int getIconHeight() {
			return height-3;
		}

	}

	private class ColorListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			if(selected != null) {
				colors[selected.intValue()].setSelected(false);
			}
			selected = new Integer(ae.getActionCommand());
			if(selected != null) {
				colors[selected.intValue()].setSelected(true);
			}
		}
	}

	private class ColorButton extends JToggleButton {
		private ColorIcon icon;
		public ColorButton(ColorIcon icon) {
			super(icon);
			this.icon = icon;
		}
		public Color getColor() {
			return icon.getColor();
		}
	}


}
