package COM.garveren.HAPI.Native;

/**
 * Test only: the engine stand-in past its licence check. Tests name this class in the system
 * property COM.garveren.HAPI.Native.NativeHAPI before the engine is first used.
 */
public class BehindLicenceNativeHAPI extends StandInNativeHAPI {

    @Override
    protected void loadLibrary() {
    }
}
