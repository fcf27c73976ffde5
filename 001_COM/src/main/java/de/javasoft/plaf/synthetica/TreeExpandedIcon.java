package de.javasoft.plaf.synthetica;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.plaf.UIResource;

/**
 * Icon implementation for tree nodes.
 */
public class TreeExpandedIcon implements Icon, UIResource, Scalable {
	
	/**
	 * Icon for expanded tree nodes
	 */
	protected static Icon icon;
	
	/**
	 * Icon for selected expanded tree nodes
	 */
	protected static Icon selectedIcon;
	
	/**
	 * Creates the TreeExpandedIcon
	 */
	public TreeExpandedIcon() {
	}

	/**
	 * Paints the icon.
	 * 
	 * @param c the component referring to <code>JTree</code>
	 * @param g the paint graphics
	 * @param x the x position of the icon
	 * @param y the y position of the icon
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {		
		// Selection is taken from the row closest to the paint position. Components other than
		// JTree always count as unselected.
		boolean isSelected = c instanceof JTree && ((JTree)c).getSelectionModel().isRowSelected(((JTree)c).getClosestRowForLocation(x, y));
		if (isSelected && selectedIcon != null){ // If row is selected, we take the selected Icon
			selectedIcon.paintIcon(c, g, x, y);
		} else if(icon != null) { // Otherwise, or if null, we take the default Icon 
			icon.paintIcon(c, g, x, y);
		}
    }
    
	/**
	 * Returns the width
	 * 
	 * @return the width of this Icon
	 */
	public int getIconWidth() {
		// Both icons are loaded lazily here and cached in static fields shared by all instances.
		// paintIcon never loads them. While a field stays null, loading is retried on every size
		// query.
		if(icon == null) icon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.expandedIcon", null, true);
		if(selectedIcon == null) selectedIcon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.selected.expandedIcon", null, true);
		// The size is zero when no expanded icon is configured.
		return icon == null ? 0 : icon.getIconWidth();
    }
	
	/**
	 * Returns the height
	 * 
	 * @return the height of this Icon
	 */
	public int getIconHeight() {
		if(icon == null) icon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.expandedIcon", null, true);
		if(selectedIcon == null) selectedIcon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.selected.expandedIcon", null, true);
		return icon == null ? 0 : icon.getIconHeight();
	}	
}
