package COM.garveren.HGUI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Started as the README says, with the engine stand-in (no licence), the desktop program stops at
 * its licence check with the loader's message, before any window or settings file.
 */
public class GarverenLauncherTest {

    @Test
    public void stopsAtTheLicenceCheck() throws Exception {
        File home = Files.createTempDirectory("garveren-home").toFile();
        File out = new File(home, "out.txt");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DCOM.garveren.HAPI.Native.NativeHAPI=COM.garveren.HAPI.Native.StandInNativeHAPI",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                GarverenLauncher.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
        // a window would wait for the user; the stop ends the process by itself
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue("still running", ended);
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertNotEquals(output, 0, p.exitValue());
        assertTrue(output, output.contains("Fatal: GARVEREN GUI not licensed."));
        assertFalse(new File(home, ".garveren").exists());
    }
}
