package COM.garveren.HGUI;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;

/**
 * Base of the GUI tests. Its @BeforeClass starts the desktop program once per JVM, behind the
 * licence check (GUIDE §3: the engine property names the test-only BehindLicenceNativeHAPI,
 * com.garveren.GUI=running, then Garveren.startGarveren) with a fresh temporary user.home,
 * answers the first-run prompts as a user would and waits until the main window shows.
 * <p>
 * A GUI test extends this class and then uses {@link Garveren#mainFrame}, {@link #window} to find a
 * showing window by class or title, {@link #find}/{@link #press} for components and buttons,
 * {@link #edt} to run code on the event thread and get its result, and {@link #flushEdt} to let
 * queued events run. The program is a singleton: the tests of one class share it (close the windows
 * a test opens), and a GUI test class needs a JVM of its own (surefire reuseForks=false).
 */
public abstract class GuiTestBase {

    static {
        System.setProperty("COM.garveren.HAPI.Native.NativeHAPI", "COM.garveren.HAPI.Native.BehindLicenceNativeHAPI");
    }

    protected static final long TIMEOUT_MS = 60000;
    /** The temporary home the program was started with. */
    protected static File userHome;
    /** Titles of the first-run prompts answered during the start, in order. */
    protected static final List<String> answered = new ArrayList<String>();
    private static final List<Window> prompts = new ArrayList<Window>();
    private static Thread starter;
    private static volatile Throwable startFailure;

    @BeforeClass
    public static synchronized void startGarveren() throws Exception {
        if (starter == null) {
            userHome = Files.createTempDirectory("garveren-home").toFile();
            System.setProperty("user.home", userHome.getPath());
            System.setProperty("com.garveren.GUI", "running");
            Garveren.Hello();
            assertTrue("an earlier test in this JVM loaded the program with another home: GUI tests need a JVM of their own",
                    Garveren.USERHOME.equals(userHome.getPath() + File.separator));
            // -skipreuseexisting: never hand over to another instance running on this machine
            starter = new Thread(() -> {
                try {
                    Garveren.startGarveren(new String[] {"-skipreuseexisting"});
                } catch (Throwable t) {
                    startFailure = t;
                }
            }, "garveren-start");
            starter.setDaemon(true);
            starter.start();
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (starter.isAlive() && System.currentTimeMillis() < end) {
                answer("WELCOME_THANK_YOU", UIManager.getString("OptionPane.okButtonText"));
                answer("str_license_agreement", GarverenGUIConstants.get("str_accept"));
                Thread.sleep(100);
            }
            flushEdt();
        }
        if (startFailure != null)
            throw new AssertionError("start failed", startFailure);
        assertTrue("the start did not end", !starter.isAlive());
        assertTrue("main window not showing", Garveren.mainFrame != null && edt(() -> Garveren.mainFrame.isShowing()));
    }

    /** Presses the button of a showing first-run prompt whose title is the text of the i18n key. */
    private static void answer(String titleKey, String button) throws Exception {
        for (Window w : Window.getWindows())
            if (w.isShowing() && !prompts.contains(w) && w instanceof Dialog && ((Dialog) w).getTitle().equals(GarverenGUIConstants.get(titleKey))) {
                prompts.add(w);
                answered.add(((Dialog) w).getTitle());
                press(w, button);
            }
    }

    /** Runs the code on the event thread, waits for it and returns its result. */
    protected static <T> T edt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        if (failure.get() instanceof Error)
            throw (Error) failure.get();
        if (failure.get() != null)
            throw (Exception) failure.get();
        return result.get();
    }

    /** Lets the events queued so far (and those they queue at once) run. */
    protected static void flushEdt() throws Exception {
        for (int i = 0; i < 3; i++)
            edt(() -> null);
    }

    /** Waits for a showing window of the class, or whose Frame/Dialog title is the text. */
    protected static Window window(Object classOrTitle) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        do {
            Window found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    String title = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                    if (w.isShowing() && (classOrTitle.equals(title) || classOrTitle instanceof Class && ((Class<?>) classOrTitle).isInstance(w)))
                        return w;
                }
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        fail("no window " + classOrTitle);
        return null;
    }

    /** All components of the class inside the container (depth first, the container included). */
    protected static <T> List<T> find(Component c, Class<T> type) {
        List<T> all = new ArrayList<T>();
        if (type.isInstance(c))
            all.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                all.addAll(find(child, type));
        return all;
    }

    /** Clicks the button with the text in the container, on the event thread, without waiting. */
    protected static void press(Container c, String text) throws Exception {
        AbstractButton button = edt(() -> {
            for (AbstractButton b : find(c, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing())
                    return b;
            return null;
        });
        assertNotNull("no button " + text, button);
        SwingUtilities.invokeLater(button::doClick);
    }
}
