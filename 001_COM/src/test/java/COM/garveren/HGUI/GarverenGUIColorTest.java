package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/**
 * Group, node and link colours are stored in networks as palette indices ("HR_Default_Link" = 63,
 * for example) and read back with index2color.
 */
public class GarverenGUIColorTest {

    @Test
    public void paletteIndicesRoundTrip() {
        assertEquals(Color.white, GarverenGUIColor.index2color(0));
        assertEquals(Color.black, GarverenGUIColor.index2color(63));
        assertEquals(new Color(192, 192, 128), GarverenGUIColor.index2color(37));
        for (int i = 0; i < 64; i++)
            assertEquals(i, GarverenGUIColor.color2index(GarverenGUIColor.index2color(i)));
        assertEquals(Color.white, GarverenGUIColor.index2color(-1));
        assertEquals(-1, GarverenGUIColor.color2index(new Color(255, 0, 1)));
    }
}
