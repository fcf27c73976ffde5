/*
 * Loads the native library only while the GUI property reads "booting", then asks the native layer
 * whether the GUI is allowed: allowed sets the property to "running", refused throws, and any
 * other property value ends the process.
 */
package COM.garveren.HAPI.Native;

public class DefaultNativeHAPI extends AbstractNativeHAPI {

    @Override
    protected void loadLibrary() {

        if ("booting".equals(System.getProperty("com.garveren.GUI"))) {
            System.loadLibrary("hgapi98-64");
            if (NativeHAPI2.h_restriction_allow_gui()) {
                System.setProperty("com.garveren.GUI", "running");
            } else {
                throw new RuntimeException("Fatal: GARVEREN GUI not licensed.");
            }
        } else {
            System.err.println("Fatal: Need GUI.");
            System.exit(1);
        }
    }
}
