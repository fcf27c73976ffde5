package COM.garveren.HAPI.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The engine stand-in has no licence: it refuses as the program's loaders do.
 */
public class StandInLicenceTest {

    @Test
    public void refusesWithTheLoadersMessages() {
        String gui = System.getProperty("com.garveren.GUI");
        try {
            System.clearProperty("com.garveren.GUI");
            assertRefuses("Fatal: GARVEREN Java API not licensed.");
            System.setProperty("com.garveren.GUI", "booting");
            assertRefuses("Fatal: GARVEREN GUI not licensed.");
        } finally {
            if (gui == null) {
                System.clearProperty("com.garveren.GUI");
            } else {
                System.setProperty("com.garveren.GUI", gui);
            }
        }
    }

    private static void assertRefuses(String message) {
        try {
            new StandInNativeHAPI();
            fail("licensed");
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
