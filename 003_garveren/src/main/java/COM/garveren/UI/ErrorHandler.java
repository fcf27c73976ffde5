package COM.garveren.UI;

public class ErrorHandler {

	public static interface Handler {

		public void handle(Throwable e);
	}
	private static Handler handler = null;

	public static void setHandler(Handler handler) {
		ErrorHandler.handler = handler;
	}

	/**
	 * Without a handler, errors are dropped; an exception from the handler is only printed.
	 */
	public static void error(Throwable e) {
		if (handler != null) {
			try {
				handler.handle(e);
			} catch (Exception f) {
				f.printStackTrace();
			}
		}
	}
}
