package COM.garveren.Debug;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Debug output helpers. Output is only produced when the property HUGINDEBUG is set to "1".
 */
public class d {
  /**
   * Only if true, meaning that the property HUGINDEBUG is set to "1" Then debugging functions has any effect
   */
  private final static boolean debug = System.getProperty("HUGINDEBUG", "0").equals("1");

  // HashMap for timers
  private static final HashMap<String, Long> timers = new HashMap<String, Long>();

  /**
   * Divisor for bytes to megabytes. Integer division truncates, e.g. 1.5 MB shows as 1.
   */
  private static final int MB = 1024 * 1024;
  /**
   * Used to redirect to a debug file or the standard out
   */
  private static PrintStream debugOut = System.out;

  /**
   * Describes an array of two printStreams that all logs are written to.
   */
  private final static PrintStream[] outputStream = new PrintStream[2];
  static {
    //Always output to sysout
    outputStream[0] = System.out;
    // The file stream exists only in debug mode and only if the file opens; println skips a null
    // slot.
    outputStream[1] = null;
    try {
      if (debug) {
        // The file is relative to the working directory and is overwritten on every start.
        FileOutputStream dbf = new FileOutputStream("gui_debug.log");
        outputStream[1] = new PrintStream(dbf);
        log("Garveren GUI Started: " + Calendar.getInstance().getTime());
      }
    }
    catch (Exception e) {
      // Only standard out remains after this.
      log("unable to initialize logfile, using standard out!");
    }
  }

  /**
   * Are we in debug mode?
   */
  public static boolean isDebugMode() {
    return d.debug;
  }

  /**
   * Output a log message with a single line of text and the source pointer
   */
  public static synchronized void log(String s) {
    println(s + " : " + caller());
  }

  /**
   * Get - not print - a stack trace produced by the *throwable*. Use this method if you want to pick the trace apart
   * or add it to a log.
   */
  public static synchronized String getStack(Throwable e) {
    String res = "";
    for (StackTraceElement elem : e.getStackTrace()) {
      res += " - " + elem.toString() + "\n";
    }
    return res;
  }

  /**
   * Output a stack trace to the debug output
   */
  private static synchronized void stack(Throwable e) {
    // print a stack trace from a_throwable
    for (StackTraceElement elem : e.getStackTrace()) {
      println("  - " + elem.toString());
    }
  }

  /**
   * Output a stack trace to the debug output
   */
  public static synchronized void stack() {
    if (!debug) return;
    println("emitting stack trace... : " + caller());
    stack(new Throwable());
  }

  /**
   * Get the location from where the debug method was called
   */
  private static String caller() {
    // [0] is caller() and [1] is the public debug method, so [2] is the code that called it.
    StackTraceElement element = new Throwable().getStackTrace()[2]; // index 1 will be the log() method
    return element.toString();
  }

  /**
   * Output location of where this call originates
   */
  public static synchronized void log() {
    if (!debug)
      return;
    println(": " + caller());
  }

  /**
   * Output a single line with the sourceLocation, plus a stacktrace
   */
  public static synchronized void log(String s, Exception e) {
    if (!debug)
      return;
    println(s + " : " + caller());
    println(e.getMessage());
    stack(e);
  }

  /**
   * Output a single line with the sourceLocation, plus a stacktrace
   */
  public static synchronized void log(Exception e) {
    if (!debug)
      return;
    println(": " + caller());
    println(e.getMessage());
    stack(e);
  }

  /**
   * Output a log message with a single line of text
   */
  public static void println(String s) {
    // Every output path ends here, so nothing is printed unless HUGINDEBUG is "1".
    if (!debug)
      return;

    for (int i = 0; i < outputStream.length; i++) {
      if (outputStream[i] != null) {
        outputStream[i].print("debug> ");
        outputStream[i].println(s);
      }
    }
  }

  /**
   * Output the string representation of an object with the source pointer
   */
  public static synchronized void log(Object o) {
    String s = o == null ? "null" : o.toString();
    println(s + " : " + caller());
  }

  /**
   * Starts a timer and to measure the execution difference call timeCheck with the same name
   */
  public static synchronized void timeStart(String timerName) {
    if (!debug) return;
    // Starting a name again overwrites its earlier start time.
    timers.put(timerName, new Long(System.currentTimeMillis()));
  }

  /**
   * Will write out the time difference from timeStart with same name
   */
  public static synchronized void timeCheck(String timerName) {
    if (!debug) return;
    long now = System.currentTimeMillis();
    Long then = timers.get(timerName);
    // Timers are never removed, so repeated checks measure from the same start.
    if (then != null) log("timeCheck: " + timerName + ": " + (now - then.longValue()) + " ms.");
    else log("timeCheck: No timer registerred for '" + timerName + "'");
  }

  /**
   * Memory usage summary. Writes no output unless in debug mode.
   */
  public static class Mem {
    static Runtime runtime;
    static {
      debug:
      {
        // runtime is set only in debug mode. The memory helpers are called only under that same
        // check, since they would fail on a null runtime.
        if (d.debug) runtime = Runtime.getRuntime();
        break debug;
      }
    }

    private synchronized static String used() {
      return "" + (runtime.totalMemory() - runtime.freeMemory()) / MB;
    }

    private synchronized static String free() {
      return "" + runtime.freeMemory() / MB;
    }

    private synchronized static String total() {
      return "" + runtime.totalMemory() / MB;
    }

    private synchronized static String max() {
      return "" + runtime.maxMemory() / MB;
    }

    public synchronized static void summarize() {
      debug:
      {
        if (d.debug) {
          String use = "total:" + total() + "MB, max:" + max() + "MB, used:" + used() + "MB, free:" + free() + "MB " + caller();
          println(use);
        }
        break debug;
      }
    }
  }

}
