package COM.garveren.HGUI;

/**
 * This class contains constants related to the icons in Garveren.
 */
public class GarverenIconConstants {

    public static final String pixel = "px";
    public static final String directorySeperator = "/";
    public static final String iconPath = directorySeperator + "icons" + directorySeperator;

    // Splash icons:
    public static final String splashIconsPath = iconPath + "Splash" + directorySeperator;

    // Garveren icons:
    public static final String smallSize = "20";
    public static final String largeSize = "30";
    /**
     * Gives "/icons/20px/", and largeIconsPath gives "/icons/30px/".
     */
    public static final String smallIconsPath = iconPath + smallSize + pixel + directorySeperator;
    public static final String largeIconsPath = iconPath + largeSize + pixel + directorySeperator;
}
