/*
 * Wraps one named CUPS printer as a Java PrintService that renders jobs to a temporary PostScript
 * file through a stream print service and then hands that file to lpr. The static lookup runs
 * "lpstat -p" on Linux, SunOS or Mac systems and builds one instance per printer it lists. Every
 * PrintService method except getName first calls initializeService, which lazily opens the temp
 * file and its stream and creates the backing stream service, then delegates to that service.
 * Because createPrintJob registers this object as the job listener, a completed job closes the
 * stream and submits the file, while a cancelled or failed job, or one that requires attention,
 * only closes the stream. After a close, the next initialization starts a fresh temp file.
 */
package COM.garveren.HGUI;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class UnixNativePrintService implements PrintService, PrintJobListener {
  private final String printerName;
  private final StreamPrintServiceFactory streamFactory;
  /**
   * Open stream to the current PostScript file; null means no job output is pending, which both
   * initializeService and closeAndPrint test.
   */
  private FileOutputStream out = null;
  /**
   * Keeps the last temp file even after close, so closeAndPrint can still pass its path to lpr.
   */
  private File postScriptFile = null;
  private StreamPrintService streamPrinter = null;
  /**
   * Last failure from initializeService, appended to the error text in closeAndPrint.
   */
  private Exception latestInitializeException = null;

  /**
     Lookup native printing services (CUPS) on unix, Mac OSX  
  */
  public static PrintService[] lookupNativePrintServices() {
    boolean onUnix = false;
    // The os.name value is lower-cased, so "Mac OS X" or "Linux" match the substrings below.
    String OS = System.getProperty ("os.name").toLowerCase();
    if (OS.indexOf ("linux") >= 0 || (OS.indexOf ("sunos") >= 0) || (OS.indexOf ("mac") >= 0))
      onUnix = true;
    if (onUnix) {
      String command = "lpstat -p";
      try {
	Vector v = exec(command);
	Vector<String> printerNames = new Vector<String>();
	for (Iterator iter = v.iterator(); iter.hasNext();) {
	  // A line such as "printer lab1 is idle." splits with limit 3 into "printer", "lab1" and "is
	  // idle.", so index 1 is the printer name.
	  String s = (String) iter.next();
	  if (s.startsWith("printer "))
	    printerNames.add(s.split(" ", 3)[1]);
	}
	PrintService[] result = new PrintService[printerNames.size()];
	int i = 0;
	for (Iterator iter = printerNames.iterator(); iter.hasNext();) {
	  // Each name gets its own instance, and so its own lazily created temp file.
	  result[i++] = new UnixNativePrintService((String) iter.next());
	}
	return result;
      } catch (Exception e) {
	// A failure leaves the method here and falls through to the empty array below.
	new GarverenGUIError(e.getMessage() + "\n" +
			  "Error communicating with CUPS using lpstat command:" + "\n" +
			  "`" + command + "`" + "\n" +
			  "Perhaps lpstat is not in PATH environment variable?");
      }
    }
    // Non-Unix systems and failed lookups both return an empty array rather than null.
    return new PrintService[] {};
  }
  
  private static Vector<String> exec(final String command) throws Exception {
    // The environment is given as LANG=C alone, so the tools print their untranslated messages and
    // the "printer " prefix test matches.
    Process p = Runtime.getRuntime().exec(command, new String[] {"LANG=C"});
    final InputStream err = p.getErrorStream();
    try {
      // Drains stderr on its own thread so a full error pipe cannot stall the process while stdout
      // is being read.
      new Thread() {
        public void run() {
          try {
            while (err.read() != -1);
          } catch (IOException e) {
          }
        }
      }.start();
      BufferedInputStream bis =
        new BufferedInputStream(p.getInputStream());
      BufferedReader br =
        new BufferedReader(new InputStreamReader(bis));
      // Output is read to its end before waiting for the process to exit; a nonzero exit returns
      // null instead of lines.
      Vector v = new Vector();
      String s = br.readLine();
      while (s != null) {
        v.add(s);
        s = br.readLine();
      }
      p.waitFor();
      if (p.exitValue() != 0)
        return null;
      return v;
    } finally {
      // All three process streams are closed whether reading succeeded or threw.
      p.getInputStream().close();
      err.close();
      p.getOutputStream().close();
    }
  }

  private UnixNativePrintService(String printerName) {
    this.printerName = printerName;
    // Takes the first factory able to turn a Printable into PostScript; if none exists,
    // streamFactory is null.
    StreamPrintServiceFactory[] psSPSF = 
      StreamPrintServiceFactory.
      lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
					"application/postscript");
    if (psSPSF.length > 0)
      this.streamFactory = psSPSF[0];
    else
      streamFactory = null;
  }  
  
  /**
     Lazy initialization !!!
  */
  private void initializeService() {
    // Runs only while streamPrinter is null or its stream has been closed. Any failure is kept in
    // latestInitializeException for the message in closeAndPrint.
    try {
      if (streamPrinter == null || out == null) {
	// The file gets a name like "lab1_12345.ps" in the default temp directory.
	postScriptFile = File.createTempFile(printerName + "_", ".ps");
	// The file is only removed when the JVM exits, which leaves it in place for lpr after the job.
	postScriptFile.deleteOnExit();
	out = new FileOutputStream(postScriptFile);
	// The stream service writes its PostScript output into out.
	streamPrinter = streamFactory.getPrintService(out);
      }
    } catch (Exception e) {
      latestInitializeException = e;
    }
  }
  
  private void close() {
    try {
      if (out != null) {
	out.close();
	// Clearing out makes the next initializeService create a new file and stream.
	out = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }     
  }
  

  public void closeAndPrint() {
    if (out != null) {
      // Closing first flushes the PostScript to disk before lpr reads it.
      close();
      // For printer lab1 this runs e.g. "lpr -P lab1 /tmp/lab1_123.ps"; a null result from exec is
      // reported as an error.
      String command = "lpr -P " + printerName + " " + postScriptFile.getPath();
      try {
	if (exec(command) == null)
	  new GarverenGUIError("Printing failed." + "\n" +
			    "Error executing command:" + "\n" +
			    "`" + command + "`");
      } catch (Exception e) {
	new GarverenGUIError(e.getMessage() + "\n" +
			  "Error executing command:" + "\n" +
			  "`" + command + "`" + "\n" +
			  "Perhaps lpr is not in PATH environment variable?");
      }
    } else {
      // Reached when no stream is open; postScriptFile may still be null here and then prints as
      // "null".
      new GarverenGUIError("Printing failed." + "\n" +
			"This may be due to missing write" +
			"permissions to " + 
			postScriptFile + "." + "\n" +
			(latestInitializeException != null ? 
			 latestInitializeException.getMessage() : ""));
    }
  }


  public String toString() {
    return "[CUPS using lpr]: " + printerName;
  }
  

  public void printDataTransferCompleted(PrintJobEvent e) {
    // do nothing
  }

  public void printJobCanceled(PrintJobEvent e) {
    // A cancelled job discards its output; its temp file is not sent to lpr.
    close();
  }

  public void printJobCompleted(PrintJobEvent e) {
    // Only a completed job reaches lpr.
    closeAndPrint();
  }

  public void printJobFailed(PrintJobEvent e) {
    close();
  }

  public void printJobNoMoreEvents(PrintJobEvent e) {
    // do nothing
  }

  public void printJobRequiresAttention(PrintJobEvent e) {
    close();
  }

  // PrintService methods below:

  public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
    initializeService();
    // Delegates to the stream service created during initialization.
    return streamPrinter.getAttribute(category);
  }


  public DocPrintJob createPrintJob() {
    initializeService();
    DocPrintJob djPJ = streamPrinter.createPrintJob();
    // Registering this object ties the job's completion to closeAndPrint.
    djPJ.addPrintJobListener(this);
    return djPJ;
  }

  public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    initializeService();
    streamPrinter.addPrintServiceAttributeListener(listener);
  }
  
  public PrintServiceAttributeSet getAttributes() {
    initializeService();
    return streamPrinter.getAttributes();
  }

  public Object getDefaultAttributeValue(Class category) {
    initializeService();
    return streamPrinter.
      getDefaultAttributeValue(category);
  }

  public String getName() {
    // Needs no stream service, so naming a printer never creates a temp file.
    return printerName;
  }

  public ServiceUIFactory getServiceUIFactory() {
    initializeService();
    return streamPrinter.getServiceUIFactory();
  }

  public Class[] getSupportedAttributeCategories() {
    initializeService();
    return streamPrinter.
      getSupportedAttributeCategories();
  }

  public Object getSupportedAttributeValues(Class category, DocFlavor flavor,
			  AttributeSet attributes) {
    initializeService();
    return streamPrinter.
      getSupportedAttributeValues(category, flavor, attributes);
  }


  public DocFlavor[] getSupportedDocFlavors() {
    initializeService();
    return streamPrinter.
      getSupportedDocFlavors();
  }

  public AttributeSet getUnsupportedAttributes(DocFlavor flavor,
					       AttributeSet attributes) {
    initializeService();
    return streamPrinter.
      getUnsupportedAttributes(flavor, attributes);
  }

  public boolean isAttributeCategorySupported(Class category) {
    initializeService();
    return streamPrinter.
      isAttributeCategorySupported(category);
  }

  public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor,
					   AttributeSet attributes) {
    initializeService();
    return streamPrinter.
      isAttributeValueSupported(attrval, flavor, attributes);
  }

  public boolean isDocFlavorSupported(DocFlavor flavor) {
    initializeService();
    return streamPrinter.
      isDocFlavorSupported(flavor);
  }

  public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    initializeService();
    streamPrinter.
      removePrintServiceAttributeListener(listener);
  }
}
