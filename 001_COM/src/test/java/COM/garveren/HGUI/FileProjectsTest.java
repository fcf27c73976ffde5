package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program started with projects enabled (the start's -DUSEPROJECTFRAME=1), so
 * in a JVM of its own; every project command is chosen from the Project Explorer's right-click
 * menu as the user does.
 */
public class FileProjectsTest extends GuiTestBase {

    /** Enables projects, as the start's -DUSEPROJECTFRAME=1 does, before the program starts. */
    @BeforeClass
    public static void startGarveren() throws Exception {
        System.setProperty("USEPROJECTFRAME", "1");
        GuiTestBase.startGarveren();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** New project, open a model into it, save it as, close, open, remove and load it again. */
    @Test
    public void projectIsSavedClosedAndLoaded() throws Exception {
        assertTrue(Garveren.USEPROJECTFRAME);
        popup(null, "PROJECT_NEW");
        input("p1");
        rightClick("p1");
        GarverenNetworkFrame f = open(model(tmp.getRoot(), "m"));
        assertEquals("p1", edt(() -> f.getProject().getName()));

        popup("p1", "PROJECT_SAVE_AS");
        input("p2");
        chooseFile(tmp.getRoot());
        File dir = new File(tmp.getRoot(), "p2");
        assertTrue(new File(dir, "settings.proj").exists());
        assertTrue(read(new File(dir, "m.oobn")).contains("class m"));

        popup("p2", "PROJECT_CLOSE");
        assertTrue(edt(() -> GarverenGUIFrame.getNetworkFrames().isEmpty()));
        popup("p2", "PROJECT_OPEN");
        frame("m");
        popup("p2", "PROJECT_REMOVE");
        assertTrue(edt(() -> GarverenGUIFrame.getNetworkFrames().isEmpty()));

        popup(null, "PROJECT_LOAD");
        chooseFile(dir);
        GarverenNetworkFrame m = frame("m");
        edt(() -> {
            assertEquals("p2", m.getProject().getName());
            assertTrue(m.getProject().isUserProject());
            assertEquals(2, m.getNetworkPanel().nodeList.size());
            return null;
        });
        noErrors();
    }

    /**
     * A project saved as without classes keeps its unchanged data file and the two classes added
     * before the next save; reopening it after its folder went away tells the user and leaves it
     * closed.
     */
    @Test
    public void projectKeepsDataAndClassesAndTellsAMissingFolder() throws Exception {
        popup(null, "PROJECT_NEW");
        input("q1");
        rightClick("q1");
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_Open_DataAction.class);
        loadData(write("cases.csv", "A,X", "yes,1.5", "no,2.5"));
        String data = waitUntil(() -> Garveren.mainFrame.getDataFrames().size() > before
                ? Garveren.mainFrame.getDataFrames().get(before).getTitle() : null);

        popup("q1", "PROJECT_SAVE_AS");
        input("q2");
        chooseFile(tmp.getRoot());
        File dir = new File(tmp.getRoot(), "q2");
        assertTrue(read(new File(dir, data)).contains("2.5"));

        rightClick("q2");
        open(model(tmp.getRoot(), "c1"));
        open(model(tmp.getRoot(), "c2"));
        popup("q2", "PROJECT_SAVE");
        popup("q2", "PROJECT_CLOSE");
        assertTrue(edt(() -> GarverenGUIFrame.getNetworkFrames().isEmpty()));
        popup("q2", "PROJECT_OPEN");
        frame("c1");
        frame("c2");
        noErrors();

        popup("q2", "PROJECT_CLOSE");
        assertTrue(dir.renameTo(new File(tmp.getRoot(), "moved")));
        popup("q2", "PROJECT_OPEN");
        press(window("Project Load Error"), UIManager.getString("OptionPane.okButtonText"));
        flushEdt();
        assertTrue(edt(() -> Garveren.mainFrame.getSelectedProject().isClosed()));
        popup("q2", "PROJECT_REMOVE");
    }

    /** Clicks and then right-clicks the explorer row of the text (or below all rows) as a mouse does. */
    private static void rightClick(String row) throws Exception {
        edt(() -> {
            JTree tree = find(ProjectExplorer.getInstance(), JTree.class).get(0);
            Rectangle r = new Rectangle(0, tree.getHeight() - 4, 0, 0);
            for (int i = 0; i < tree.getRowCount(); i++)
                if (tree.getPathForRow(i).getLastPathComponent().toString().equals(row))
                    r = tree.getRowBounds(i);
            for (int button : new int[] {MouseEvent.BUTTON1, MouseEvent.BUTTON3})
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_CLICKED ? 0
                            : button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK,
                            r.x + 5, r.y + r.height / 2, 1, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_RELEASED, button));
            return null;
        });
    }

    /** Chooses the item of the i18n key in the right-click menu of the explorer row. */
    private static void popup(String row, String key) throws Exception {
        rightClick(row);
        JMenuItem item = edt(() -> {
            JMenuItem found = null;
            for (JPopupMenu p : popups()) {
                for (JMenuItem i : find(p, JMenuItem.class))
                    if (i.isVisible() && i.getText().equals(GarverenGUIConstants.get(key)))
                        found = i;
                p.setVisible(false);
            }
            return found;
        });
        assertNotNull("no menu item " + key, item);
        click(item);
        flushEdt();
    }

    private static List<JPopupMenu> popups() {
        List<JPopupMenu> all = new ArrayList<JPopupMenu>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                all.addAll(find(w, JPopupMenu.class));
        return all;
    }
}
