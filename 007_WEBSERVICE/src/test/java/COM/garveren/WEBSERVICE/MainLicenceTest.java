package COM.garveren.WEBSERVICE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The web service started as the README starts it, with the engine stand-in, which has no
 * licence: the engine refuses to load ("Fatal: GARVEREN Java API not licensed."), Main stops there
 * and the server never starts. It runs in its own JVM, since the engine is chosen once per JVM.
 */
public class MainLicenceTest
{
    @Test
    public void startStopsAtTheLicenceCheck() throws Exception
    {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        File out = File.createTempFile("webservice", ".out");
        out.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-DCOM.garveren.HAPI.Native.NativeHAPI=COM.garveren.HAPI.Native.StandInNativeHAPI",
                "-cp", System.getProperty("java.class.path"),
                "COM.garveren.WEBSERVICE.Main", "port=" + port, "hosts=localhost,127.0.0.1")
                .redirectErrorStream(true).redirectOutput(out).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);

        assertTrue(output, ended);
        assertEquals(output, 0, p.exitValue());
        assertTrue(output, output.startsWith("GARVEREN Web Service v1"));
        // the engine's "not licensed" refusal reaches Main as a failed engine start
        assertTrue(output, output.contains("ERROR: The GARVEREN API native library (.so/.dll) was not found!"));
        assertFalse(output, output.contains("Starting JeTTY"));
    }
}
