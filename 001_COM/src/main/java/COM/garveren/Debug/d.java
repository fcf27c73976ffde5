package COM.garveren.Debug;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Debug output, posted to standard out and, in debug mode, to a log file.
 */
public class d {
    /**
     * True only when system property HUGINDEBUG is exactly "1"; otherwise every print is
     * suppressed.
     */
    private static final boolean debug;
    private static final HashMap<String , Long> timers = new HashMap<String , Long>();
    private static final int MB = 1024 * 1024;

    private static java.io.PrintStream debugOut = System.out;
    /**
     * Slot 0 is standard out. Slot 1 is the log file, opened only in debug mode and left null if
     * opening fails.
     */
    private static final PrintStream[] outputStream = new PrintStream[2];

    static {
    	// Must be set before any log call, since println returns early while debug is false.
    	debug = System.getProperty("HUGINDEBUG", "0").equals("1");
    	outputStream[0] = System.out;
    	outputStream[1] = null;
        try {
            if (debug) {
	    		FileOutputStream out;
	    		out = new FileOutputStream("gui_debug.log");
	    		outputStream[1] = new java.io.PrintStream( out );
	            // Works here because debug and slot 0 are already set.
	            log("Garveren GUI Started: "+Calendar.getInstance().getTime());
            }
    	} catch (Exception x) {
    		// Reached only in debug mode; slot 1 is still null, so this goes to standard out only.
    		log("unable to initialize logfile, using standard out!");
    	}
    }

    public static boolean isDebugMode() {
    	return debug;
    }

    //===================================================
    // Routines for printing messages to the log
    //===================================================

    /**
     * Synchronized, prints a custom message to the log along with the calling method.
     * The message is followed by caller.
     * @param msg Additional information prepended to calling method information
     */
    public  static synchronized void log( String msg) {
        // Not gated here; println drops the message when debug is off.
        println(msg+" : "+caller());
    }

    /**
     * Synchronized, returns a formatted stack trace as a string
     * @param x Throwable to print
     * @return stack trace as string
     */
    public  static synchronized String getStack(Throwable x) {
        // Unlike the printing methods, this works whether or not debug mode is on.
        String msg = "";
        StackTraceElement[] stackTrace = x.getStackTrace();
        for (int i = 0, n = stackTrace.length; i < n; ++i) {
            msg += " - "+stackTrace[i].toString()+"\n";
        }
        return msg;
    }

    /**
     * Synchronized, prints or emits a stack trace.
     *
     */
    private  static synchronized void stack(Throwable x) {
        StackTraceElement[] stackTrace = x.getStackTrace();
        for (int i = 0, n = stackTrace.length; i < n; ++i) {
            println("  - "+stackTrace[i].toString());
        }
    }

    /**
     * Synchronized, dumps the current stack.
     */
    public  static synchronized void stack() {
    	if (!debug) return;
        println("emitting stack trace... : "+caller());
        stack(new Throwable());
    }

    /**
     * Returns who called this method as a string.
     */
    private static String caller() {
        // Frame 0 is this method, frame 1 the d method that called it, and frame 2 that method's
        // caller. Messages that timeCheck sends through log therefore name timeCheck.
        return new Throwable().getStackTrace()[2].toString();
    }

    /**
     * Synchronized, prints the calling method to the log.
     */
    public  static synchronized void log( ) {
    	if (!debug) return;
        println(": "+caller());
    }

    /**
     * Can be thrown an Exception and get a stack trace
     * @param msg a message that accompanies the stack
     * @param ex the exception, usually evidenced as an operation threw up
     */
    public  static synchronized void log( String msg, Exception ex) {
    	if (!debug) return;
        println(msg+" : "+caller());
        println(ex.getMessage());
        stack(ex);
    }

    /**
     * Can be thrown an Exception and get a stack trace
     * @param ex the exception, usually evidenced as an operation threw up
     */
    public  static synchronized void log( Exception ex) {
    	if (!debug) return;
        println(": "+caller());
        println(ex.getMessage());
        stack(ex);
    }
    /**
     * Not synchronized, unlike the log methods. Each line goes to every non-null stream with a
     * "debug> " prefix.
     */
    public static void println(String x) {
    	if (!debug) return;
    	for (int i = 0; i < outputStream.length; i++) {
    		if (outputStream[i] != null) {
    			outputStream[i].print("debug> ");
    			outputStream[i].println(x);
    		}
    	}
    }

    /**
     * Synchronized, prints an object to the log along with the calling method
     * @param obj an object whose toString() should be printed
     */
    public  static synchronized void log( Object obj) {
        println( (obj==null?"null":obj.toString())+" : "+caller());
    }

    public static synchronized void timeStart(String timer) {
    	if (!debug) return;
        // Restarting a name overwrites its start time.
        timers.put(timer, new Long(System.currentTimeMillis()));
    }

    public static synchronized void timeCheck(String timer) {
    	if (!debug) return;
        long ms = System.currentTimeMillis();
        Long m0 = timers.get(timer);
        if (m0 != null) {
            // Elapsed milliseconds since the matching timeStart.
            log("timeCheck: "+timer+": "+(ms-m0.longValue())+" ms.");
        } else {
            log("timeCheck: No timer registerred for '"+timer+"'");
        }
    }

    //===================================================
    // Mem - a helper class to display memory usage
    //===================================================

    public static class Mem {
        /**
         * Null unless debug. The getters are reached only through summarize, which checks debug
         * first.
         */
        static Runtime rt;
        static {
        	if (debug)
        		rt = Runtime.getRuntime();
        }

        private static synchronized String used() {
            // Integer division truncates to whole megabytes: 1572864 bytes shows as 1.
            return ""+(rt.totalMemory()-rt.freeMemory())/MB;
        }
        private static synchronized String free() {
            return ""+(rt.freeMemory())/MB;
        }
        private static synchronized String total() {
            return ""+(rt.totalMemory())/MB;
        }
        private static synchronized String max() {
            return ""+(rt.maxMemory())/MB;
        }

        public static synchronized void summarize() {
        	if (debug)
	            d.println(
	                  "total:"+total()+"MB"
	                  +", max:"+max()+"MB"
	                  +", used:"+used()+"MB"
	                  +", free:"+free()+"MB"
	                  +" "+caller());
        }
    }
}
