package COM.garveren.HGUI;

/**
 * Holds a single static flag.
 */

public class PronelActions {
    /**
     * Nothing in this class reads or writes the flag; it defaults to false.
     */
    public static boolean dummy;

}
