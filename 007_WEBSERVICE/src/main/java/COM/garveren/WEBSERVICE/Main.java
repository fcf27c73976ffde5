/*
 * Checks the runtime environment in stages and then starts the web service from command-line
 * settings. foundGarverenBIN and hasLicenseTrouble each create and immediately delete a Domain,
 * and main runs them in order so that a missing library is reported before a license failure is
 * looked for. Each failed check prints guidance and returns from main normally. Errors raised
 * after the checks end the process with status 1. Arguments of the form key=value are applied over
 * WebService.getDefaultConfig, and the merged set is validated before the WebService is
 * constructed.
 */
package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.io.File;
import java.util.Properties;

/**
 * Command-line entry point. It checks for the GARVEREN API classes, then the native library, then the
 * license, and only then merges the configuration and starts the WebService.
 */
public class Main
{
    // Testing if COM.garveren.HAPI.Domain is present
    private static boolean foundGarverenAPI()
    {
        try
        {
            // Passing false skips class initialization, so only the presence of the class through
            // the system class loader is tested.
            Class.forName("COM.garveren.HAPI.Domain", false, ClassLoader.getSystemClassLoader());
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }


    // Testing if COM.garveren.HAPI.Domain can be created
    private static boolean foundGarverenBIN()
    {
        try
        {
            // The Domain serves only as a probe and is deleted at once.
            Domain d = new Domain();
            d.delete();
            return true;
        }
        catch (Throwable e)
        {
            // Records the library path from an UnsatisfiedLinkError before classifying the
            // failure. An ExceptionGarveren still counts as found, because the library answered;
            // license problems are checked next.
            snoopUnsatisfiedLinkError(e);
            // Domain cannot be created by some other error -- better let the server crash later if required.
            return e instanceof ExceptionGarveren;
        }
    }

    // Testing if the license is invalid or expired
    private static boolean hasLicenseTrouble() throws Exception
    {
        try
        {
            Domain d = new Domain();
            d.delete();
            return false;
        }
        catch (Exception e)
        {
            // License failures are recognised by fully qualified class name rather than
            // instanceof. Any other exception is rethrown and ends in main's generic handler with
            // exit status 1.
            Class c = e.getClass();
            String name = c.getName();
            if (name.equals("COM.garveren.HAPI.ExceptionExpiredLicense") || name.equals("COM.garveren.HAPI.ExceptionInvalidLicense"))
                return true;
            throw e;
        }
    }


    /**
     * Holds the path cut from the last UnsatisfiedLinkError passed to snoopUnsatisfiedLinkError.
     * It stays null when none occurred or when the message had no colon past index 1.
     */
    private static File unsatisfiedLib = null;
    private static void snoopUnsatisfiedLinkError(Throwable t)
    {
        if (t instanceof UnsatisfiedLinkError)
        {
            UnsatisfiedLinkError e = (UnsatisfiedLinkError)t;
            String badLib = e.getMessage();
            // Keeps the text before the last colon: a message "/opt/lib/libx.so: wrong ELF class"
            // gives the file "/opt/lib/libx.so". A colon at index 0 or 1 is ignored.
            int colon = badLib.lastIndexOf(':');
            if (colon > 1)
            {
                badLib = badLib.substring(0, colon);
                unsatisfiedLib = new File(badLib);
            }
        }
    }

    public static void main(String[] args)
    {
            System.out.println("GARVEREN Web Service v1");

            if (!foundGarverenAPI())
            {
                System.err.println("ERROR: The GARVEREN API is missing from classpath!");
                System.err.println("Perhaps you have not included the GARVEREN API jar-file in the classpath for the Java runtime?");
                System.err.println(" e.g. -cp <SOME-PATH-TO>/hapi.jar");
                return;
            }

            if (!foundGarverenBIN())
            {
                System.err.println("ERROR: The GARVEREN API native library (.so/.dll) was not found!");
                System.err.println("Perhaps you have not specified the correct library search path to the Java runtime?");
                System.err.println(" e.g. -Djava.library.path=<PATH-TO-DIRECTORY-TO-SEARCH>");
                return;
            }

            try
            {
                if (hasLicenseTrouble())
                {
                    System.err.println("ERROR: The GARVEREN license is either invalid or expired!");
                    System.err.println("To renew your license contact sales@vendor.example with your name and customer number.");
                    return;
                }

                Properties props = WebService.getDefaultConfig();
                for (int i = 0; i < args.length; i++)
                {
                    // Splits at the first '=' only, so values may themselves contain '=';
                    // arguments with no '=' are ignored.
                    String[] curArgs = args[i].split("=", 2);
                    if (curArgs.length > 1)
                    {
                        String key = curArgs[0];
                        String value = curArgs[1];
                        // Surrounding double quotes are dropped, so name="a b" yields the value a
                        // b; a lone '"' is kept as it is.
                        if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length()-1) == '"')
                            value = value.substring(1, value.length() - 1);
                        // A configfile is loaded at the point where it appears, so key=value
                        // arguments after it replace values set by then, since setProperty
                        // overwrites.
                        if (key.equals("configfile"))
                        {
                            System.out.println("Loading config file "+value);
                            WebService.appendProperties(props, new File(value));
                        }
                        else
                        {
                            props.setProperty(key, value);
                        }
                    }
                }

                // Key names from both the loaded files and the arguments reach this check
                // together, after all merging is done.
                WebService.validateConfigKeyNames(props);
                WebService web = new WebService(props);
            }
            catch (WebService.IntrospectionFailedException ex)
            {
                // Introspection failures print only their own message, without the generic prefix
                // used below.
                System.err.println(ex.getMessage());
                System.exit(1);
            }
            catch (Exception ex)
            {
                System.err.println("An unexpected error occured (please report to support@vendor.example):\n"+ex.getMessage());
                System.exit(1);
            }            
    }
}
