/*
 * Loads the native hapi98-64 library, then aborts with a RuntimeException when
 * NativeHAPI2.h_restriction_allow_plain returns false.
 */
package COM.garveren.HAPI.Native;

public class DefaultNativeHAPI extends AbstractNativeHAPI {

    @Override
    protected void loadLibrary() {
        System.loadLibrary("hapi98-64");

        // This check runs only after the library load succeeds.
        if (!NativeHAPI2.h_restriction_allow_plain()) {
            throw new RuntimeException("Fatal: GARVEREN Java API not licensed.");
        }
    }
}
