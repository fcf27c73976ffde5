/*
 * Tries once, when the class loads, to find a hardware address by running a platform network
 * command and scanning its output line by line. Each line goes through parse, which picks out
 * either a 0x-prefixed hex token on a line mentioning ETHER or a run of six colon- or
 * dash-separated hex groups. parseShort screens each candidate, and parseLong turns the kept text
 * into a number. Results land in the two public static fields; any failure to run or read the
 * command is swallowed and leaves them at their initial values.
 */
package COM.garveren.HGUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class attempts to get the MAC address of the network listing
 */

public class MacAddress
{
    /**
     * Starts with only the sign bit set and a found address is ORed into the low bits, so
     * 00:1A:2B:3C:4D:5E gives 0x8000001A2B3C4D5E; with nothing found it stays Long.MIN_VALUE.
     */
    public static long          mac        = Long.MIN_VALUE;
    public static String        macAddress = null;

    static
    {
        String                  s          = null;
        BufferedReader          reader     = null;
        Process                 process    = null;

        try
        {
                s = System.getProperty("os.name");
                if(s.startsWith("Windows"))
                {
                    String[] command = { "ipconfig", "/all" };
                    process = Runtime.getRuntime().exec(command, null);
                }
                else if(s.startsWith("Solaris") ||
                        s.startsWith("SunOS"))
                {
                    // On Solaris the host name from the first line of uname -n is passed to arp;
                    // if uname prints nothing, no command runs.
                    s = getFirstLineOfCommand(
                            new String[] { "uname", "-n" });
                    if(s != null)
                    {
                        String[] command = { "/usr/sbin/arp", s };
                        process = Runtime.getRuntime().exec(command, null);
                    }
                }
                else
                {
                    // Other systems use lanscan when present, else ifconfig -a; with neither,
                    // process stays null and both fields keep their defaults.
                    if((new File("/usr/sbin/lanscan")).exists())
                    {
                        String[] command = { "/usr/sbin/lanscan" };
                        process = Runtime.getRuntime().exec(command, null);
                    }
                    else
                    {
                        if((new File("/sbin/ifconfig")).exists())
                        {
                            String[] command = {"/sbin/ifconfig",
                                                "-a"};
                            process = Runtime.getRuntime().exec(command,
                                                                null);
                        }
                    }
                }
                if(process != null)
                {
                    reader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()),
                                    128);
                    s = null;
                    while(true)
                    {
                        // The loop ends at end of output or at the first candidate whose first
                        // four hex digits do not read as 0x00FF; for 00:FF:12:34:56:78 parseShort
                        // gives 0xFF, so reading goes on. At end of output macAddress keeps
                        // whatever the last line parsed to.
                        if((s = reader.readLine()) == null)
                        {
                            break;
                        }
                        macAddress = parse(s);
                        if(macAddress != null &&
                           parseShort(macAddress) != 0xFF)
                        {
                            break;
                        }
                    }
                }
            }
            catch(SecurityException ex)
            {
            }
            catch(IOException ex)
            {
            }
            finally
            {
                // Runs only when a process was started; the reader and the error and output pipes
                // are closed before destroy.
                if(process != null)
                {
                    if(reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch(IOException ex)
                        {
                        }
                    }
                    try
                    {
                        process.getErrorStream().close();
                    }
                    catch(IOException ex)
                    {
                    }
                    try
                    {
                        process.getOutputStream().close();
                    }
                    catch(IOException ex)
                    {
                    }
                    process.destroy();
                }
            }
            if(MacAddress.macAddress != null)
            {
                // parse turns dashes into colons, so a colon means a grouped address; a 0x token
                // has its prefix removed so its leading 0 does not count toward parseLong's
                // 16-digit limit. Any other text leaves mac unchanged.
                if(MacAddress.macAddress.indexOf(':') != -1)
                {
                    mac = mac | parseLong(MacAddress.macAddress);
                }
                else
                {
                    if(MacAddress.macAddress.startsWith("0x"))
                    {
                        mac = mac | parseLong(MacAddress.macAddress.substring(2));
                    }
                }
            }
    }

    /**
     * The ETHER check comes first; its token runs from 0x up to the next space and needs at least
     * one character after the prefix, so a token ending the line is not taken here.
     */
    private static String parse(String in) {
                int hexStart = in.indexOf("0x");
                if(hexStart != -1 && in.indexOf("ETHER") != -1) {
                    int hexEnd = in.indexOf(' ', hexStart);
                    if (hexEnd > hexStart + 2) {
                        return in.substring(hexStart, hexEnd);
                    }
                }
        int     mstart     = 0;
        int     mend       = 0;
        int     macFormat  = 0;
        int     separators = 0;

        if(in.indexOf('-') > -1)
        {
            in = in.replace('-', ':');
        }
        mstart = in.lastIndexOf(':');
					   
        // Returns null when the colon is the last character; with no colon at all mstart is -1,
        // the backward scan finds nothing, and null is returned below.
        if(mstart > in.length()-2)
        {
            return null;
        }
        else
        {
            mend = Math.min(in.length(), mstart+3);
            macFormat++;
        }
        separators = mstart;

        // Walks back over earlier colons, counting one whose distance to the last counted colon is
        // 2 or 3, a one- or two-digit group. For "HWaddr 00:1A:2B:3C:4D:5E" colons at 21, 18, 15,
        // 12 and 9 give five, and substring(7, 24) yields 00:1A:2B:3C:4D:5E.
        while(macFormat != 5 && separators != -1 && separators > 1)
        {
            separators = in.lastIndexOf(':', --separators);
            if(mstart-separators == 3 ||
               mstart-separators == 2)
            {
                macFormat++;
                mstart = separators;
            }
        }
        // separators > 1 keeps separators-2 a valid start index for the first two-digit group.
        if(macFormat == 5 && separators > 1)
        {
            return in.substring(separators-2, mend).trim();
        }
        return null;
    }

    /**
     * Reads hex digits in order, four bits each, skipping every other character and stopping after
     * 16 digits so the value fits 64 bits; lowercasing lets A-F fall in the 97-102 range.
     */
    private static long parseLong(String s) throws NullPointerException
    {
        long lmac = 0;
        char c;
        byte bcount = 0;

        s = s.toLowerCase();
        for(int n = 0; n < s.length() && bcount < 16; n++)
        {
            c = s.charAt(n);
            if(c > 47 && c < 58)
            {
                lmac = lmac << 4 | (c - 48);
                bcount++;
            }
            else if(c > 96 && c < 103)
            {
                lmac = lmac << 4 | (c - 87);
                bcount++;
            }
        }
        return lmac;
    }

    /**
     * Same digit rules as parseLong, but stops after four digits, so only the first 16 bits are
     * read and narrowed to short.
     */
    private static short parseShort(String s) throws NullPointerException
    {
        short lmac = 0;
        char c;
        byte bcount = 0;

        s = s.toLowerCase();
        for(int n = 0; n < s.length() && bcount < 4; n++)
        {
            c = s.charAt(n);
            if(c > 47 && c < 58)
            {
                lmac = (short)(lmac << 4 | (c - 48));
                bcount++;
            }
            else if(c > 96 && c < 103)
            {
                lmac = (short)(lmac << 4 | (c - 87));
                bcount++;
            }
        }
        return lmac;
    }

    /**
     * Returns the first output line, or null if there is none; an IOException from exec or read
     * reaches the caller, while the finally block still closes the pipes and destroys the process.
     */
    private static String getFirstLineOfCommand(String[] commandArray)
        throws IOException
    {
        Process process = null;
        BufferedReader reader = null;
        try
        {
            process = Runtime.getRuntime().exec(commandArray);
            reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()),
                            128);
            return reader.readLine();
        }
        finally
        {
            if(process != null)
            {
                if(reader != null)
                {
                    try { reader.close(); }
                    catch(IOException ex) {}
                }
                try {
                    process.getErrorStream().close(); }
                catch(IOException ex) {}
                try {
                    process.getOutputStream().close(); }
                catch(IOException ex) {}
                process.destroy();
            }
        }
    }
}
