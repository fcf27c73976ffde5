package COM.garveren.HAPI.Native;

/**
 * Holds the one engine implementation that every wrapper calls. Its class is named by the system
 * property {@code COM.garveren.HAPI.Native.NativeHAPI}; by default {@link DefaultNativeHAPI}.
 * The instance is made in this class's static initializer, so a failing library check arrives
 * wrapped in an ExceptionInInitializerError.
 */
public final class HAPI {

	public static final NativeHAPI nativeHAPI = create();

	private HAPI() {
	}

	private static NativeHAPI create() {
		String name = System.getProperty("COM.garveren.HAPI.Native.NativeHAPI", DefaultNativeHAPI.class.getName());
		try {
			return (NativeHAPI) java.lang.Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + name, e);
		}
	}
}
