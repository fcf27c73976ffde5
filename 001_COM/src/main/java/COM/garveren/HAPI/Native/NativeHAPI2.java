package COM.garveren.HAPI.Native;

/**
 * The licence queries of the native library. The loaders call them right after the library is
 * loaded, before {@link HAPI#nativeHAPI} is set.
 */
public final class NativeHAPI2 {

	private NativeHAPI2() {
	}

	public static native boolean h_restriction_allow_gui();

	public static native boolean h_restriction_allow_plain();
}
