package COM.garveren.HGUI;

import java.awt.Insets;

/**
 * This class is simply a subclass of Insets giving a more convenient
 * constructor.
 */
public class GarverenInsets extends Insets {
  public GarverenInsets() {
    super (2, 2, 2, 2);

    // wider insets when running on Mac OS (MRJ)
    if (System.getProperty ("mrj.version") != null) {
      // set() overwrites all four sides, replacing the 2-pixel defaults.
      this.set (5, 5, 5, 5);
    }
  }
}
