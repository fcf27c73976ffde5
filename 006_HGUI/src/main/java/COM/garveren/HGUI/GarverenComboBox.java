/*
 * A JComboBox whose getSize reports at least the width of its widest item, capped at the screen
 * width, except while it lays itself out. popupWidth is measured from the item texts. layingOut
 * decides whether getSize returns the real or the widened width.
 */
package COM.garveren.HGUI;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class GarverenComboBox extends JComboBox {
    /**
     * Widest item text plus 20 pixels; 0 until it is measured, which the no-argument constructor
     * never does.
     */
    private int popupWidth = 0;
    /**
     * True while getSize must return the real size: during doLayout, or when popupWidth already
     * fits.
     */
    private boolean layingOut;

    public GarverenComboBox() {
        super();
        layingOut = true;
    }

    public GarverenComboBox(Object[] items) {
        super(items);
        popupWidth = getPopupWidth();
        layingOut = popupWidth <= super.getSize().width;
    }

    public GarverenComboBox(Vector items) {
        super(items);
        popupWidth = getPopupWidth();
        layingOut = popupWidth <= super.getSize().width;
    }

    public GarverenComboBox(ComboBoxModel aModel) {
        super(aModel);
        popupWidth = getPopupWidth();
        layingOut = popupWidth <= super.getSize().width;
    }

    private void setPopupWidth(int width) {
        popupWidth = width;
        layingOut = popupWidth <= super.getSize().width;
    }

    /**
     * Call after the items change.
     */
    public void validatePopupWidth() {
        popupWidth = getPopupWidth();
        layingOut = popupWidth <= super.getSize().width;
    }

    public void setPreferredSize(Dimension size) {
        // Measured before the new preferred size is applied and stored after it, so layingOut is
        // checked against the size in effect after the call.
        int width = getPopupWidth();

        super.setPreferredSize(size);
        setPopupWidth(width);
    }

    private int getPopupWidth() {
        try {
            int length = 0;
            int count = getItemCount();
            FontMetrics fm = getFontMetrics(getFont());

            // Example: a widest item of 150 pixels gives 170, and a 120-pixel box then reports
            // 170. Any failure, such as a null item, gives 0.
            for( int i = 0 ; i < count ; i++ ) {
                int width = fm.stringWidth(getItemAt(i).toString());
                if( length < width ) {
                    length = width;
                }
            }
            return length + 20;
        } catch( Exception e ) {
            return 0;
        }
    }

    public void doLayout() {
        try {
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = popupWidth <= super.getSize().width;
        }
    }

    public Dimension getSize() {
        Dimension dim = super.getSize();

        if( !layingOut ) {
            dim.width = Math.max(popupWidth, super.getSize().width);
            dim.width = Math.min(dim.width, Toolkit.getDefaultToolkit().getScreenSize().width);
        }
        return dim;
    }
}
