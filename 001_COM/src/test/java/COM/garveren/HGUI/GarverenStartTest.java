/*
 * Checks the desktop program's first start, which GuiTestBase performs once while recording the
 * first-run prompt titles it answers in the shared answered list. The class rule sets the update
 * URL property before that start runs, so the start keeps its update check and reads the local
 * updates.xml. The test then checks the prompts, the settings file in the temporary home, the
 * menus, the tool bars and the single empty network window. It finally closes the notification the
 * start showed and reruns the checker twice, expecting no new window.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The desktop program, started behind the licence check with a fresh home, reaches its main
 * window: first-run prompts, settings file, menus, tool bars, the empty network window, no error.
 */
public class GarverenStartTest extends GuiTestBase {

    /** The start checks for updates and notifications against the stand-in broadcast file. */
    @ClassRule
    public static final ExternalResource UPDATE_URL = new ExternalResource() {
        @Override
        protected void before() {
            // The relative path resolves against the working directory, so the test finds
            // stubs/updates/updates.xml only when run from the folder that holds it.
            System.setProperty("com.garveren.UPDATE_URL", new File("stubs/updates/updates.xml").toURI().toString());
        }
    };

    @Test
    public void firstStartReachesTheMainWindow() throws Exception {
        // The list keeps the order in which GuiTestBase pressed the prompts, so the welcome dialog
        // must come before the licence agreement.
        assertEquals(Arrays.asList(GarverenGUIConstants.get("WELCOME_THANK_YOU"), GarverenGUIConstants.get("str_license_agreement")), answered);
        String settings = read(new File(userHome, ".garveren"));
        assertTrue(settings, settings.contains("[check for updates]=\"true\""));

        edt(() -> {
            GarverenGUIFrame frame = Garveren.mainFrame;
            assertTrue(frame.getJMenuBar().getMenuCount() >= 8);
            // assertReadable recurses through sub-menus, so every item at any depth must have
            // non-empty text without the i18n error marker.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                assertReadable(frame.getJMenuBar().getMenu(i));

            List<JToolBar> toolBars = find(frame.getContentPane(), JToolBar.class);
            assertTrue(toolBars.size() >= 2);
            for (JToolBar toolBar : toolBars) {
                assertTrue(toolBar.isShowing() && toolBar.getComponentCount() > 0);
                // String.valueOf turns a missing tooltip into "null", so buttons without a tip
                // pass instead of throwing.
                for (AbstractButton b : find(toolBar, AbstractButton.class))
                    assertFalse(String.valueOf(b.getToolTipText()).contains("(i18n error)"));
            }

            assertEquals(1, GarverenGUIFrame.getNetworkFrames().size());
            GarverenNetworkFrame network = GarverenGUIFrame.getNetworkFrames().getFirst();
            assertTrue(network.isShowing());
            assertTrue(network.getNetworkPanel().nodeList.isEmpty());
            assertTrue("JavaFX help viewer", GarverenHelpConstants.G_RUNTIME_LIBS);
            return null;
        });
        // Flushing first lets an error dialog queued late in the start appear before the windows
        // are scanned.
        flushEdt();
        for (Window w : Window.getWindows())
            assertFalse("error dialog", w instanceof GarverenGUIError);

        // both checks were asked for in the welcome dialog: the broadcast file's notification shows
        Window message = window(GarverenGUIConstants.get("APPLICATION_UPDATER"));
        assertTrue(edt(() -> find(message, JTextArea.class).get(0).getText().contains("stubs/updates/updates.xml")));
        press(message, GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
        // asked for updates only, then for neither, the same check shows nothing (this build has no build number to update)
        for (boolean updates : new boolean[] {true, false}) {
            // Each pass turns notifications off and resets latest_message to 0, so only the update
            // flag differs between the two passes.
            edt(() -> {
                Preferences p = Garveren.mainFrame.preferences;
                p.check_update = updates;
                p.check_notifications = false;
                p.latest_message = 0;
                new UpdateAndNotificationChecker().checkForUpdateAndNotifications();
                return null;
            });
            flushEdt();
            // Any showing window other than the main frame fails the pass.
            assertFalse(edt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w != Garveren.mainFrame)));
        }
    }

    private static void assertReadable(JMenuItem item) {
        // The null check comes first so a missing text fails with a message instead of throwing on
        // isEmpty.
        assertTrue(String.valueOf(item.getText()), item.getText() != null && !item.getText().isEmpty() && !item.getText().contains("(i18n error)"));
        if (item instanceof JMenu)
            for (Component c : ((JMenu) item).getMenuComponents())
                if (c instanceof JMenuItem)
                    assertReadable((JMenuItem) c);
    }
}
