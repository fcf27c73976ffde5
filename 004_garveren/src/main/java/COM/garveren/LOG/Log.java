/*
 * Sends log lines and stack traces to one static LogService when one is set, and otherwise to
 * System.out and Throwable.printStackTrace. The service is shared by every caller, so one
 * setLogService call redirects all later output, and passing null brings back the default.
 */
package COM.garveren.LOG;

public class Log
{
	public interface LogService
	{
		public void println(String s);
		public void printStackTrace(Throwable e);
	}

	/**
	 * Null means no service is set, and logServiceRegisterred then returns false.
	 */
	private static LogService service = null;

	////////////////////////////////////////////////////////////////////////////

	public static void setLogService(LogService service)
	{
		Log.service = service;
	}

	////////////////////////////////////////////////////////////////////////////

	public static void println(String s)
	{
		if (service != null)
		{
			service.println(s);
		}
		else
		{
			System.out.println(s);
		}
	}

	////////////////////////////////////////////////////////////////////////////

	public static void printStackTrace(Throwable e)
	{
		if (service != null)
		{
			service.printStackTrace(e);
		}
		else
		{
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////

	public static boolean logServiceRegisterred()
	{
		return (service != null);
	}
}
