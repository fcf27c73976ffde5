package COM.garveren.HAPI.Native;

/**
 * {@link DefaultNativeHAPI} is the default implementation that loads the
 * native <code>hgapi84-64</code> library through {@link System#loadLibrary(String)}.
 * 
 * @brief Default implementation of the NativeHAPI interface.
 */
public class DefaultNativeHAPI extends AbstractNativeHAPI {

	/**
	 * Load the platform specific native GARVEREN API library.
	 */
	@Override
	protected void loadLibrary() {
		// The name is mapped per platform, for example to a .dll or lib*.so file, and must be on
		// java.library.path or an UnsatisfiedLinkError is thrown.
		System.loadLibrary("hgapi84-64");
	}

}
