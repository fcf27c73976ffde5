package COM.garveren.HGUI;

import java.awt.Insets;

/**
 * Insets to be used in GUI objects.
 */
public class GarverenInsets extends Insets
{
    //-------------------------------------------------------------- constructor

    /**
     * A new Insets for GUI objects.
     */
    public GarverenInsets ()
    {
        // Insets takes top, left, bottom, right in that order, so this is a 2-pixel margin on
        // every side.
        super (2, 2, 2, 2);
    }

}
