package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.garveren.HAPI.DiscreteNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the GUI tests. Its @BeforeClass starts the desktop program once per JVM, behind the
 * licence check (the engine is the test-only BehindLicenceNativeHAPI that pom.xml names,
 * com.garveren.GUI=running, then Garveren.startGarveren) with a fresh temporary user.home,
 * answers the first-run prompts as a user would and waits until the main window shows.
 * <p>
 * A GUI test extends this class and then uses {@link Garveren#mainFrame}, {@link #window} to find a
 * showing window by class or title, {@link #find}/{@link #press} for components and buttons,
 * {@link #edt} to run code on the event thread and get its result, {@link #flushEdt} to let
 * queued events run, and the steps below, which do what the user does. The program is a
 * singleton: the tests of one class share it (after each test the windows it opened are closed),
 * and a GUI test class needs a JVM of its own (surefire reuseForks=false).
 */
public abstract class GuiTestBase {

    protected static final long TIMEOUT_MS = 60000;
    protected static final double EPS = 1e-9;
    /** A model (%s: its class name): A -> B, P(A) = (.3, .7), P(B | A) = (.9, .1 | .2, .8), so P(B) = (.41, .59). */
    protected static final String AB = "class %s\n{\n"
            + "  node A { label = \"A\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
            + "  node B { label = \"B\"; position = (100 200); states = (\"yes\" \"no\"); }\n"
            + "  potential (A) { data = (0.3 0.7); }\n"
            + "  potential (B | A) { data = ((0.9 0.1) (0.2 0.8)); }\n}\n";
    /** P(A, B) of AB, in the order yy, yn, ny, nn. */
    protected static final double[] JOINT = {.27, .03, .14, .56};

    /** The temporary home the program was started with. */
    protected static File userHome;
    /** Titles of the first-run prompts answered during the start, in order. */
    protected static final List<String> answered = new ArrayList<String>();
    /** The network window that {@link #openNet} or {@link #open} opened last. */
    protected static GarverenNetworkFrame network;
    private static final List<Window> prompts = new ArrayList<Window>();
    private static Thread starter;
    private static volatile Throwable startFailure;
    /** The network windows open before the test. */
    protected List<GarverenNetworkFrame> networksBefore;

    @BeforeClass
    public static synchronized void startGarveren() throws Exception {
        if (starter == null) {
            userHome = Files.createTempDirectory("garveren-home").toFile();
            System.setProperty("user.home", userHome.getPath());
            System.setProperty("com.garveren.GUI", "running");
            Garveren.Hello();
            assertTrue("an earlier test in this JVM loaded the program with another home: GUI tests need a JVM of their own",
                    Garveren.USERHOME.equals(userHome.getPath() + File.separator));
            // -skipreuseexisting: never hand over to another instance running on this machine;
            // -noupdatecheck unless a test points the update check at this machine
            String[] args = System.getProperty("com.garveren.UPDATE_URL") == null
                    ? new String[] {"-skipreuseexisting", "-noupdatecheck"} : new String[] {"-skipreuseexisting"};
            starter = new Thread(() -> {
                try {
                    Garveren.startGarveren(args);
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

    @Before
    public void rememberNetworkWindows() throws Exception {
        networksBefore = edt(() -> new ArrayList<GarverenNetworkFrame>(GarverenGUIFrame.getNetworkFrames()));
    }

    /**
     * Closes the windows the test left open and, newest first (an instantiating network before its
     * classes), the network windows it opened; leaves as many network windows as it found.
     */
    @After
    public void closeTestWindows() throws Exception {
        flushEdt();
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != Garveren.mainFrame)
                    w.dispose();
            return null;
        });
        List<GarverenNetworkFrame> open = edt(() -> new ArrayList<GarverenNetworkFrame>(GarverenGUIFrame.getNetworkFrames()));
        Collections.reverse(open);
        for (GarverenNetworkFrame f : open)
            if (!networksBefore.contains(f))
                close(f);
        edt(() -> {
            if (GarverenGUIFrame.getNetworkFrames().size() < networksBefore.size())
                Garveren.mainFrame.createNetworkFrame(Garveren.mainFrame.getSelectedProject());
            return null;
        });
        network = null;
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

    /** Waits until the code, run on the event thread, gives true or another value than null; returns it. */
    protected static <T> T waitUntil(Callable<T> code) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        T result;
        while ((result = edt(code)) == null || Boolean.FALSE.equals(result)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return result;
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

    /** Clicks the network window's button (tool bars, run tool bar and its popups) whose action is of the class, without waiting. */
    protected static void press(GarverenNetworkFrame f, Class<?> action) throws Exception {
        click(edt(() -> {
            List<AbstractButton> all = find(f, AbstractButton.class);
            all.addAll(f.runButtons);
            for (AbstractButton b : all)
                if (action.isInstance(b.getAction()) && b.isEnabled())
                    return b;
            throw new AssertionError("no button " + action.getSimpleName());
        }));
    }

    /** Clicks the enabled button or menu item on the event thread, without waiting (it may open a modal dialog). */
    protected static void click(AbstractButton b) throws Exception {
        assertTrue(b.getText(), edt(b::isEnabled));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Types the text into the first text field of the window. */
    protected static void type(Window w, String text) throws Exception {
        edt(() -> {
            find(w, JTextField.class).get(0).setText(text);
            return null;
        });
    }

    /** Answers the input dialog that shows with the text. */
    protected static void input(String text) throws Exception {
        Window prompt = window(UIManager.getString("OptionPane.inputDialogTitle"));
        type(prompt, text);
        press(prompt, UIManager.getString("OptionPane.okButtonText"));
        flushEdt();
    }

    /** Selects the tab of the title in the first tabbed pane of the container; returns what it shows. */
    protected static Component tab(Container c, String title) throws Exception {
        return edt(() -> {
            JTabbedPane tabs = find(c, JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return tabs.getSelectedComponent();
        });
    }

    // ---- menus

    /** The menu items in the component, those of its menus and sub-menus included. */
    protected static List<JMenuItem> menuItems(Component c) {
        List<JMenuItem> all = new ArrayList<JMenuItem>();
        if (c instanceof JMenuItem)
            all.add((JMenuItem) c);
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children)
            all.addAll(menuItems(child));
        return all;
    }

    /** The first menu item in the component whose action is of the class, or null. */
    protected static JMenuItem menuItem(Component c, Class<?> action) {
        for (JMenuItem i : menuItems(c))
            if (action.isInstance(i.getAction()))
                return i;
        return null;
    }

    /**
     * Chooses the main menu bar's item whose action is of the class as the user does: opens its
     * menus (their listeners set which items are enabled), then clicks it on the event thread
     * without waiting (it may open a modal dialog).
     */
    protected static void choose(Class<?> action) throws Exception {
        JMenuItem item = edt(() -> menuItem(Garveren.mainFrame.getJMenuBar(), action));
        assertNotNull("no menu item " + action.getSimpleName(), item);
        edt(() -> {
            for (Component m = item.getParent() instanceof JPopupMenu ? ((JPopupMenu) item.getParent()).getInvoker() : null;
                    m instanceof JMenu; m = ((JPopupMenu) m.getParent()).getInvoker()) {
                ((JMenu) m).setSelected(true);
                ((JMenu) m).setSelected(false);
                if (!(m.getParent() instanceof JPopupMenu))
                    break;
            }
            return null;
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The text of the main window's status bar. */
    protected static String statusText() throws Exception {
        return edt(() -> find(Garveren.mainFrame.statusBar, JLabel.class).get(0).getText());
    }

    /** Chooses the main menu bar's item whose action is of the class and lets it run; fails on any dialog it leaves showing. */
    protected static void menu(Class<?> action) throws Exception {
        choose(action);
        noDialogs();
    }

    // ---- dialogs

    /** Lets queued events run, then fails with the message of an error dialog showing (and closes it). */
    protected static void noErrors() throws Exception {
        flushEdt();
        GarverenGUIError error = edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof GarverenGUIError && w.isShowing()) {
                    w.dispose();
                    return (GarverenGUIError) w;
                }
            return null;
        });
        if (error != null)
            throw new AssertionError("error dialog: " + error.message, error.exception);
    }

    /** Lets queued events run, then fails with the texts of any modal dialog showing (and closes it). */
    protected static void noDialogs() throws Exception {
        flushEdt();
        Thread.sleep(50);
        flushEdt();
        List<String> shown = edt(() -> {
            List<String> texts = new ArrayList<String>();
            for (Window w; (w = modal()) != null; w.dispose()) {
                StringBuilder s = new StringBuilder(w.getClass().getSimpleName() + ":");
                if (w instanceof GarverenGUIError && ((GarverenGUIError) w).exception != null)
                    s.append(stack(((GarverenGUIError) w).exception));
                for (JLabel l : find(w, JLabel.class))
                    s.append(' ').append(l.getText());
                for (JTextArea t : find(w, JTextArea.class))
                    s.append(' ').append(t.getText());
                texts.add(s.toString());
            }
            return texts;
        });
        if (!shown.isEmpty())
            fail(shown.toString());
    }

    private static String stack(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }

    /** The newest showing modal dialog, or null. */
    protected static Dialog modal() {
        Dialog found = null;
        for (Window d : Window.getWindows())
            if (d.isShowing() && d instanceof Dialog && ((Dialog) d).isModal())
                found = (Dialog) d;
        return found;
    }

    /** Closes the window with the close button of its title bar, as a user does. */
    protected static void closeWindow(Window w) throws Exception {
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        flushEdt();
    }

    /** Waits for the error dialog, closes it and returns its message. */
    protected static String error() throws Exception {
        GarverenGUIError e = (GarverenGUIError) window(GarverenGUIError.class);
        edt(() -> {
            e.dispose();
            return null;
        });
        flushEdt();
        return e.message;
    }

    /** Approves the file in the showing file chooser, after choosing the first filter that takes the file unless the current one does. */
    protected static void chooseFile(File file) throws Exception {
        chooseFile(file, null);
    }

    /** Approves the file in the showing file chooser, after choosing the filter of the description (null: as above). */
    protected static void chooseFile(File file, String filterDescription) throws Exception {
        JFileChooser c = waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    for (JFileChooser chooser : find(w, JFileChooser.class))
                        return chooser;
            return null;
        });
        SwingUtilities.invokeLater(() -> {
            for (FileFilter filter : c.getChoosableFileFilters())
                if (filterDescription == null ? !c.getFileFilter().accept(file) && filter.accept(file) && filter != c.getAcceptAllFileFilter()
                        : filter.getDescription().equals(filterDescription)) {
                    c.setFileFilter(filter);
                    break;
                }
            if (c.isMultiSelectionEnabled())
                c.setSelectedFiles(new File[] {file});
            else
                c.setSelectedFile(file);
            c.approveSelection();
        });
        flushEdt();
    }

    /** Fills the data file dialog that shows with the file and presses its load button. */
    protected static void loadData(File f) throws Exception {
        Window dialog = window(GarverenGUIConstants.get("DATA_Load_Data_File"));
        type(dialog, f.getPath());
        press(dialog, GarverenGUIConstants.get("DATA_Load_File"));
    }

    /** View > Show Tables for the selected nodes; the tip that comes with the first tables shown is closed as the user closes it. */
    protected static void showTables() throws Exception {
        choose(GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction.class);
        flushEdt();
        for (Window w : edt(() -> Window.getWindows()))
            if (w instanceof GarverenTipWindow && edt(() -> w.isShowing()))
                press(w, GarverenGUIConstants.get("OK_button"));
        noDialogs();
    }

    // ---- files

    /** Writes the lines to a new file of the name, in a folder of its own. */
    protected static File write(String name, String... lines) throws Exception {
        File f = new File(Files.createTempDirectory("test").toFile(), name);
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** A model file of one class with the given name: A -> B, with a GUI attribute on A. */
    protected static File model(File dir, String name) throws Exception {
        File f = new File(dir, name + ".oobn");
        Files.write(f.toPath(), ("class " + name + "\n{\n    node_size = (80 40);\n"
                + "    node A\n    {\n        label = \"\";\n        position = (50 50);\n        states = (\"y\" \"n\");\n        HR_Desc = \"a\";\n    }\n"
                + "    node B\n    {\n        label = \"\";\n        position = (50 150);\n        states = (\"y\" \"n\");\n    }\n"
                + "    potential (A)\n    {\n        data = ( 0.3 0.7 );\n    }\n"
                + "    potential (B | A)\n    {\n        data = (( 0.9 0.1 ) ( 0.2 0.8 ));\n    }\n}\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    // ---- network windows

    /** Opens the model (%s: its class name) from a .net file in a new network window; see {@link #network}. */
    protected static GarverenNetworkFrame openNet(String net) throws Exception {
        String name = "m" + System.nanoTime();
        File f = write(name + ".net", String.format(net, name));
        network = edt(() -> {
            assertTrue(Garveren.mainFrame.createNetworkFrames(f));
            return Garveren.mainFrame.getSelectedNetworkFrame();
        });
        return network;
    }

    /** Opens the file with File>Open and returns its network window; see {@link #network}. */
    protected static GarverenNetworkFrame open(File file) throws Exception {
        choose(GarverenGUIEventHandler.MENU_FILE_OpenAction.class);
        chooseFile(file);
        return network = frame(file.getName().substring(0, file.getName().lastIndexOf('.')));
    }

    /** Waits for the showing network window of the name. */
    protected static GarverenNetworkFrame frame(String name) throws Exception {
        return waitUntil(() -> {
            for (GarverenNetworkFrame n : GarverenGUIFrame.getNetworkFrames())
                if (n.getTitle().equals(name) && n.isShowing())
                    return n;
            return null;
        });
    }

    /** File>New, as the user chooses it; returns the new network window. */
    protected static GarverenNetworkFrame newNetwork() throws Exception {
        int before = edt(() -> GarverenGUIFrame.getNetworkFrames().size());
        menu(GarverenGUIEventHandler.MENU_FILE_NewAction.class);
        assertEquals(before + 1, (int) edt(() -> GarverenGUIFrame.getNetworkFrames().size()));
        return edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
    }

    /** Closes the network window, if it is open, without the prompt to save it. */
    protected static void close(GarverenNetworkFrame f) throws Exception {
        edt(() -> {
            if (GarverenGUIFrame.getNetworkFrames().contains(f)) {
                f.getNetworkPanel().setUnsavedCheckSum();
                f.doCloseWindow();
            }
            return null;
        });
        flushEdt();
    }

    // ---- run mode

    /** Opens the model (see {@link #openNet}) and goes to run mode. */
    protected static GarverenNetworkFrame run(String net) throws Exception {
        openNet(net);
        return run();
    }

    /** Network>Run Mode on the selected network window; waits for its compiled domain. */
    protected static GarverenNetworkFrame run() throws Exception {
        GarverenNetworkFrame f = edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
        menu(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        waitUntil(() -> f.runMode && !f.getNetworkPanel().isInEditMode() && f.getBeliefBarPanel().getDomain().isCompiled());
        return f;
    }

    /** The node of the name in the run-mode domain of {@link #network}. */
    protected static DiscreteNode node(String name) throws Exception {
        return edt(() -> (DiscreteNode) network.getBeliefBarPanel().getDomain().getNodeByName(name));
    }

    /** The node-list row of the node of {@link #network}. */
    protected static BeliefBarNode row(String name) throws Exception {
        return edt(() -> {
            BeliefBarNode root = (BeliefBarNode) network.getBeliefBarPanel().tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                if (((BeliefBarNode) root.getChildAt(i)).getNode().getName().equals(name))
                    return (BeliefBarNode) root.getChildAt(i);
            return null;
        });
    }

    protected static boolean expanded(String name) throws Exception {
        BeliefBarNode r = row(name);
        return edt(() -> network.getBeliefBarPanel().tree.isExpanded(new TreePath(r.getPath())));
    }

    /** Clicks (count times) the node-list row of the tree node, as the mouse does (later, as it may open a dialog). */
    protected static void click(BeliefBarNode n, int count) throws Exception {
        BeliefBarTree tree = edt(() -> network.getBeliefBarPanel().tree);
        Rectangle r = edt(() -> tree.getPathBounds(new TreePath(n.getPath())));
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, count, false, MouseEvent.BUTTON1)));
        noErrors();
    }

    /** Double-clicks the state's bar in the node list (expanding the node first): enters the state as evidence. */
    protected static void select(String name, int state) throws Exception {
        BeliefBarNode r = row(name);
        if (!expanded(name))
            click(r, 2);
        click((BeliefBarNode) r.getChildAt(state), 2);
    }

    // ---- the canvas

    /** Chooses the node tool from the menu and clicks the canvas; returns the new node. */
    protected static Node node(NetworkPanel panel, Class<?> tool, int x, int y) throws Exception {
        int before = panel.nodeList.size();
        menu(tool);
        click(panel, x, y, 0);
        assertEquals(before + 1, panel.nodeList.size());
        return panel.nodeList.getLast();
    }

    /** Chooses the link tool from the menu and drags from the parent's point to the child's. */
    protected static void link(NetworkPanel panel, int x1, int y1, int x2, int y2) throws Exception {
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, x1, y1, x2, y2, 0);
    }

    /** A press and release of the left button (with the modifiers) on the panel, as a user's click. */
    protected static void click(NetworkPanel panel, int x, int y, int modifiers) throws Exception {
        drag(panel, x, y, x, y, modifiers);
    }

    /** Press at one point, drag to and release at another (a click when both are the same). */
    protected static void drag(NetworkPanel panel, int x1, int y1, int x2, int y2, int modifiers) throws Exception {
        SwingUtilities.invokeLater(() -> {
            long when = System.currentTimeMillis();
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK | modifiers, x1, y1, 1, false, MouseEvent.BUTTON1));
            if (x1 != x2 || y1 != y2)
                for (int i = 1; i <= 4; i++)
                    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK | modifiers,
                        x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0, false, MouseEvent.NOBUTTON));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
            if (x1 == x2 && y1 == y2)
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, when, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
        noDialogs();
    }

    /** Right-clicks the panel and chooses the canvas popup's item whose action is of the class. */
    protected static void popup(NetworkPanel panel, int x, int y, Class<?> action) throws Exception {
        popup(panel, x, y, action, null);
    }

    /** The same, choosing among the items of the class the one with the text (null: the first). */
    protected static void popup(NetworkPanel panel, int x, int y, Class<?> action, String text) throws Exception {
        popupLater(panel, x, y, action, text);
        noDialogs();
    }

    /** Chooses the canvas popup's item without waiting for it (it may open a dialog). */
    protected static void popupLater(NetworkPanel panel, int x, int y, Class<?> action, String text) throws Exception {
        SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
        noDialogs();
        JMenuItem item = edt(() -> {
            assertTrue("popup not showing", Garveren.mainFrame.popupNetworkMenu.isVisible());
            for (JMenuItem i : menuItems(Garveren.mainFrame.popupNetworkMenu))
                if (action.isInstance(i.getAction()) && (text == null || text.equals(i.getText())))
                    return i;
            return null;
        });
        assertNotNull("no popup item " + action.getSimpleName(), item);
        edt(() -> {
            Garveren.mainFrame.popupNetworkMenu.setVisible(false);
            return null;
        });
        SwingUtilities.invokeLater(item::doClick);
    }
}
