/*
 * Standard error stream that forwards every byte unchanged and, when a written chunk contains
 * "OutOfMemoryError", starts a thread that runs the garbage collector and shows an out-of-memory
 * dialog.
 */
package COM.garveren.HGUI;

import java.io.OutputStream;
import java.io.PrintStream;

public class GarverenErrStream extends PrintStream {
    public GarverenErrStream(OutputStream out) {
        super(out);
    }

    public void write(byte[] buf, int off, int len) {
        try {
            // Only text within a single write call is matched, so a name split across two writes
            // is not seen.
            if( new String(buf, off, len).indexOf("OutOfMemoryError") != -1 ) {
                Runnable runnable =
                        new Runnable() {
                            public void run() {
                                System.gc();
                                new GarverenGUIError(GarverenGUIConstants.get("str_jvm_outofmemory_error_text"));
                            }
                        };
                Thread outOfMemoryThread = new Thread(runnable);

                outOfMemoryThread.start();
            }
            out.write(buf, off, len);
        } catch( Exception e ) {
            // Any failure, including one from the underlying stream, is rethrown as an Error with
            // a localized prefix.
            throw new Error(GarverenGUIConstants.get("str_errstream_has_caught_ex_") + e.toString());
        }
    }
}
