package COM.garveren.HGUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objenesis.ObjenesisStd;

/**
 * The File jobs, each triggered from its menu item as the program registered it: new network, open,
 * save, save as, save all, ... Every file read or written lies in a temporary folder.
 */
public class FileJobsTest extends GuiTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** File>New opens a further empty network window with its own class. */
    @Test
    public void newOpensAnEmptyNetwork() throws Exception {
        GarverenNetworkFrame f = newNetwork();
        edt(() -> {
            assertTrue(f.isShowing() && f.getNetworkPanel().nodeList.isEmpty());
            assertTrue(Garveren.mainFrame.getSelectedProject().getMembers().contains(f.getClassInfo().getCls()));
            return null;
        });
        noErrors();
    }

    /** File>Open reads a model file; File>Save writes the change back to the same file. */
    @Test
    public void openAndSave() throws Exception {
        File file = model("m");
        GarverenNetworkFrame f = open(file);
        assertEquals(2, (int) edt(() -> f.getNetworkPanel().nodeList.size()));
        changed(f, "saved");
        choose(GarverenGUIEventHandler.MENU_FILE_SaveAction.class);
        flushEdt();
        String text = read(file);
        assertTrue(text.contains("label = \"saved\";"));
        // the network's font is saved by its name
        assertTrue(text.matches("(?s).*HR_Font_Name = \"[\\w ]+\";.*"));
        assertFalse(edt(() -> f.isChanged()));
        noErrors();
    }

    /**
     * File>Open reports a file that is empty, or that defines no class of its name, in an error
     * dialog, opens no window for it and keeps none of its classes.
     */
    @Test
    public void openReportsBadFiles() throws Exception {
        File empty = new File(tmp.getRoot(), "empty.oobn");
        write(empty, "");
        File other = new File(tmp.getRoot(), "other.oobn");
        write(other, read(model("x")));
        for (File file : new File[] {empty, other}) {
            choose(GarverenGUIEventHandler.MENU_FILE_OpenAction.class);
            chooseFile(file);
            String message = error();
            assertTrue(message, message.contains(file.getName()));
        }
        edt(() -> {
            for (GarverenNetworkFrame f : GarverenGUIFrame.getNetworkFrames())
                assertTrue(f.getTitle(), f.getNetworkPanel().nodeList.isEmpty());
            assertNull(Garveren.mainFrame.getSelectedProject().getClassCollection().getClassByName("x"));
            return null;
        });
    }

    /**
     * A file that a second start hands over to this running program opens here, also when its
     * 256-byte record arrives in two pieces.
     */
    @Test
    public void openAHandedOverFileThatArrivesInPieces() throws Exception {
        File file = model("handed");
        Constructor<?> c = Class.forName(Garveren.class.getName() + "$ExistingThread").getDeclaredConstructor(Garveren.class);
        c.setAccessible(true);
        Thread listener = (Thread) c.newInstance(new ObjenesisStd().newInstance(Garveren.class));
        Field server = listener.getClass().getDeclaredField("socket");
        server.setAccessible(true);
        listener.start();
        try (Socket s = new Socket(InetAddress.getByName(null), ((ServerSocket) server.get(listener)).getLocalPort())) {
            byte[] b = new byte[256];
            b[0] = '?';
            s.getOutputStream().write(b);
            new DataInputStream(s.getInputStream()).readFully(b);
            byte[] path = Arrays.copyOf(file.getAbsolutePath().getBytes(), 256);
            s.getOutputStream().write(path, 0, 10);
            Thread.sleep(200);
            s.getOutputStream().write(path, 10, 246);
            b[0] = '!';
            s.getOutputStream().write(b);
            waitUntil(() -> GarverenGUIFrame.getNetworkFrames().stream().anyMatch(f -> f.getTitle().equals("handed"))
                    || Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof GarverenGUIError && w.isShowing()));
        }
        noErrors();
        frame("handed");
    }

    /**
     * File>Recent Files. An empty list, written at exit, reads back at the next start without
     * a blank entry; a recent file deleted since is reported as not found.
     */
    @Test
    public void recentFiles() throws Exception {
        GarverenGUIFrame g = Garveren.mainFrame;
        edt(() -> {
            for (int i = 0; i < g.fileList.size(); i++)
                g.fileList.set(i, null);
            SettingsParser.writeDotFile();
            // the next start's window reads the list from the settings file
            g.dotFile = SettingsParser.getDotFile();
            g.readPreviousFilesList();
            assertEquals(0, g.recentFilesFileMenuSubMenu.getMenuComponentCount());
            return null;
        });
        File file = model("gone");
        close(open(file));
        assertTrue(file.delete());
        click((JMenuItem) edt(() -> g.recentFilesFileMenuSubMenu.getMenuComponent(0)));
        assertEquals(GarverenGUIConstants.get("str_file_ARG0_not_found", new String[] {file.getAbsolutePath()}), error());
    }

    /**
     * File>Save As in the password-protected knowledge-base format; File>Open of that file
     * asks for the password again after a wrong one and then opens the network.
     */
    @Test
    public void saveAsPasswordKnowledgeBaseAndOpen() throws Exception {
        GarverenNetworkFrame f = open(model("m"));
        File kb = new File(tmp.getRoot(), "kb.hkb");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_AsAction.class);
        chooseFile(kb, "Password protected hkb");
        password("secret");
        flushEdt();
        assertEquals(kb.getPath(), edt(() -> f.getClassInfo().getPathName()));
        close(f);

        choose(GarverenGUIEventHandler.MENU_FILE_OpenAction.class);
        chooseFile(kb);
        password("wrong");
        password("secret");
        GarverenNetworkFrame g = frame("kb");
        assertEquals(0.9, edt(() -> g.getNetworkPanel().getHome().getNodeByName("B").getTable().getData()[0]), 0);
        noErrors();
    }

    /** A network saved in the flat .net format opens again as a domain, the right way up. */
    @Test
    public void saveAsNetAndOpenKeepsTheLayout() throws Exception {
        GarverenNetworkFrame f = open(model("m"));
        File net = new File(tmp.getRoot(), "flat.net");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_AsAction.class);
        chooseFile(net);
        flushEdt();
        assertTrue(read(net).startsWith("net\n{"));
        close(f);
        GarverenNetworkFrame g = open(net);
        edt(() -> {
            assertFalse(g.getClassInfo().isClass());
            NetworkModel home = g.getNetworkPanel().getHome();
            assertEquals(50, home.getNodeByName("A").getPosition().getY(), 0);
            assertEquals(150, home.getNodeByName("B").getPosition().getY(), 0);
            return null;
        });
        noErrors();
    }

    /** Save As in the flat .net format, with a node above the top (negative y), moves no other node. */
    @Test
    public void saveAsNetWithANodeAboveTheTopKeepsTheLayout() throws Exception {
        File file = model("up");
        write(file, read(file).replace("position = (50 50);", "position = (50 -50);"));
        GarverenNetworkFrame f = open(file);
        File net = new File(tmp.getRoot(), "flat.net");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_AsAction.class);
        chooseFile(net);
        flushEdt();
        assertTrue(net.exists());
        assertEquals(150, edt(() -> f.getNetworkPanel().getHome().getNodeByName("B").getPosition().getY()), 0);
        noErrors();
    }

    /** File>Save As onto an existing file asks first; closing that question keeps the file. */
    @Test
    public void saveAsOverAnExistingFileKeepsItWhenTheQuestionIsClosed() throws Exception {
        open(model("m"));
        File net = new File(tmp.getRoot(), "old.net");
        write(net, "old");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_AsAction.class);
        chooseFile(net);
        Dialog question = waitUntil(() -> {
            Dialog d = modal();
            return d != null && !find(d, JOptionPane.class).isEmpty() ? d : null;
        });
        closeWindow(question);
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    for (JFileChooser c : find(w, JFileChooser.class))
                        c.cancelSelection();
            return null;
        });
        flushEdt();
        assertEquals("old", read(net));
    }

    /** Save As in the password-protected format, its password cancelled, leaves the layout as it was. */
    @Test
    public void saveAsPasswordCancelledKeepsTheLayout() throws Exception {
        File net = new File(tmp.getRoot(), "flat.net");
        write(net, "net\n{\n}\n"
                + "node A\n{\n    position = (50 50);\n    states = (\"y\" \"n\");\n}\n"
                + "node B\n{\n    position = (50 150);\n    states = (\"y\" \"n\");\n}\n"
                + "potential (A) { data = ( 0.3 0.7 ); }\n"
                + "potential (B | A) { data = (( 0.9 0.1 ) ( 0.2 0.8 )); }\n");
        GarverenNetworkFrame f = open(net);
        double a = edt(() -> f.getNetworkPanel().getHome().getNodeByName("A").getPosition().getY());
        double b = edt(() -> f.getNetworkPanel().getHome().getNodeByName("B").getPosition().getY());
        assertTrue(a != b);
        File kb = new File(tmp.getRoot(), "kb.hkb");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_AsAction.class);
        chooseFile(kb, "Password protected hkb");
        Window dialog = window(PasswordDialog.class);
        press(dialog, GarverenGUIConstants.get("cancel_button"));
        waitUntil(() -> !dialog.isShowing());
        flushEdt();
        assertFalse(kb.exists());
        edt(() -> {
            NetworkModel home = f.getNetworkPanel().getHome();
            assertEquals(a, home.getNodeByName("A").getPosition().getY(), 0);
            assertEquals(b, home.getNodeByName("B").getPosition().getY(), 0);
            return null;
        });
        noErrors();
    }

    /** File>Open gives a link its custom link group, also one stored in black ("0 0 0"). */
    @Test
    public void openReadsABlackLinkGroup() throws Exception {
        File file = new File(tmp.getRoot(), "dark.oobn");
        write(file, String.format(AB, "dark")
                .replace("{\n  node A", "{\n  HR_Link_Groups_IDs = \"1\";\n  HR_Link_Group_1_Name = \"Dark\";\n"
                        + "  HR_Link_Group_1_Color = \"0 0 0\";\n  node A")
                .replace("node A { label", "node A { HR_LinkGroup = \"[B:1]\"; label"));
        GarverenNetworkFrame f = open(file);
        noErrors();
        edt(() -> {
            Link link = f.getNetworkPanel().linkList.getFirst();
            assertEquals(1, link.getLinkGroup().getID());
            assertEquals(java.awt.Color.BLACK, link.getLinkGroup().getColor());
            List<ColorGroup> groups = GarverenGUIUtils.getCustomGroups(f.getNetworkPanel().getHome(), new LinkGroup());
            assertEquals(1, groups.size());
            assertEquals(java.awt.Color.BLACK, groups.get(0).getColor());
            return null;
        });
    }

    /** File>Open turns a legacy per-instance link mode into an entry naming the parent and the child. */
    @Test
    public void openConvertsALegacyInstanceLinkMode() throws Exception {
        File file = new File(tmp.getRoot(), "legacy.oobn");
        write(file, String.format(AB, "legacy").replace("node A { label", "node A { HR_LinkMode_from_A_to_B = \"1\"; label"));
        GarverenNetworkFrame f = open(file);
        noErrors();
        COM.garveren.HAPI.Node a = edt(() -> f.getNetworkPanel().getHome().getNodeByName("A"));
        assertEquals("[A;B:1]", edt(() -> a.getAttribute("HR_LinkModeInstance")));
        assertNull(edt(() -> a.getAttribute("HR_LinkMode_from_A_to_B")));
    }

    /** File>Open converts the old group attributes of a model that names a group but stores no colours for it. */
    @Test
    public void openConvertsOldGroupsWithoutColours() throws Exception {
        File file = new File(tmp.getRoot(), "old.oobn");
        write(file, String.format(AB, "old").replace("{\n  node A",
                "{\n  HR_Groups_UserGroupsNo = \"1\";\n  HR_Groups_GroupNames = \"Weather\";\n  node A"));
        GarverenNetworkFrame f = open(file);
        noErrors();
        NetworkModel home = edt(() -> f.getNetworkPanel().getHome());
        assertEquals("Weather", edt(() -> home.getAttribute("HR_Group_1_Name")));
        assertEquals("1", edt(() -> home.getAttribute("HR_Groups_IDs")));
    }

    /** File>Save>Save All writes every changed network to its file. */
    @Test
    public void saveAll() throws Exception {
        File m1 = model("m1"), m2 = model("m2");
        GarverenNetworkFrame f1 = open(m1), f2 = open(m2);
        changed(f1, "all");
        changed(f2, "all");
        choose(GarverenGUIEventHandler.MENU_FILE_SaveAllAction.class);
        flushEdt();
        assertTrue(read(m1).contains("label = \"all\";"));
        assertTrue(read(m2).contains("label = \"all\";"));
        noErrors();
    }

    /** File>Save>Save Class Collection As writes all classes of the project into one file. */
    @Test
    public void saveClassCollection() throws Exception {
        open(model("m1"));
        open(model("m2"));
        File all = new File(tmp.getRoot(), "all.oobn");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_ClassCollection_AsAction.class);
        press(window(GarverenGUIConstants.get("str_save_cc_dialog_title")), UIManager.getString("OptionPane.okButtonText"));
        chooseFile(all);
        flushEdt();
        String text = read(all);
        assertTrue(text, text.contains("class m1") && text.contains("class m2"));
        noErrors();
    }

    /** File>Save>Cleanup saves, closes the window and strips the HR_ attributes from the file. */
    @Test
    public void cleanup() throws Exception {
        File file = model("m");
        GarverenNetworkFrame f = open(file);
        choose(GarverenGUIEventHandler.MENU_FILE_CleanupAttributes.class);
        flushEdt();
        flushEdt();
        assertFalse(edt(() -> GarverenGUIFrame.getNetworkFrames().contains(f)));
        String text = read(file);
        assertTrue(text, text.contains("node A") && !text.contains("HR_"));
        noErrors();
    }

    /**
     * File>Close on a changed network asks to save it; "No" closes the window without writing.
     * File>Exit asks the same for each changed network; "Cancel" leaves the program running (the
     * exit itself would end the JVM).
     */
    @Test
    public void closeAndExitAskToSave() throws Exception {
        File file = model("m");
        String before = read(file);
        GarverenNetworkFrame f = open(file);
        changed(f, "x");
        choose(GarverenGUIEventHandler.MENU_FILE_ExitAction.class);
        press(window(GarverenGUIConstants.get("MISCELLANEOUS_save_net_title")), GarverenGUIConstants.get("cancel_button"));
        flushEdt();
        assertTrue(edt(() -> f.isShowing() && Garveren.mainFrame.isShowing()));

        choose(GarverenGUIEventHandler.MENU_FILE_CloseAction.class);
        press(window(GarverenGUIConstants.get("MISCELLANEOUS_save_net_title")), GarverenGUIConstants.get("PREFERENCES_no"));
        flushEdt();
        assertFalse(edt(() -> GarverenGUIFrame.getNetworkFrames().contains(f) || f.isShowing()));
        assertEquals(before, read(file));
        noErrors();
    }

    /** "Cancel" in the prompt of File>Close keeps a network holding an instance open and asks nothing more. */
    @Test
    public void closeCancelledKeepsANetworkWithAnInstanceOpen() throws Exception {
        GarverenNetworkFrame part = newNetwork();
        node(part.getNetworkPanel(), GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        GarverenNetworkFrame whole = newNetwork();
        ObjectJobsTest.instanceTool(part.getNetworkPanel().getHomeClass());
        click(whole.getNetworkPanel(), 200, 150, 0);
        choose(GarverenGUIEventHandler.MENU_FILE_CloseAction.class);
        press(window(GarverenGUIConstants.get("MISCELLANEOUS_save_net_title")), GarverenGUIConstants.get("cancel_button"));
        noDialogs();
        assertTrue(edt(() -> GarverenGUIFrame.getNetworkFrames().contains(whole) && whole.isShowing()));
        noErrors();
    }

    /** File>Import>Import from table builds a network from node, parent and table files. */
    @Test
    public void importFromTables() throws Exception {
        File dir = tmp.newFolder("sas");
        write(new File(dir, "net.nodes"), "NODE,STATE\nA,y\nA,n\nB,y\nB,n\n");
        write(new File(dir, "net.parents"), "NODE,PARENT\nB,A\n");
        write(new File(dir, "b.table"), "B,A,PROB\ny,y,0.9\nn,y,0.1\ny,n,0.2\nn,n,0.8\n");
        Window progress = importTables(dir);
        Window importer = window(SASImporter.class);
        press(progress, GarverenGUIConstants.get("str_OK_button"));
        flushEdt();
        edt(() -> {
            NetworkModel home = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHome();
            assertEquals(2, home.getNodes().size());
            assertArrayEquals(new double[] {0.9, 0.1, 0.2, 0.8}, home.getNodeByName("B").getTable().getData(), 1e-9);
            assertFalse(importer.isShowing());
            return null;
        });
        noErrors();
    }

    /** Closing the finished import's progress window with its close button, not OK, keeps the network. */
    @Test
    public void importFromTablesClosedByTheWindowButtonKeepsTheNetwork() throws Exception {
        File dir = tmp.newFolder("sas");
        write(new File(dir, "net.nodes"), "NODE,STATE\nA,y\nA,n\n");
        closeWindow(importTables(dir));
        flushEdt();
        edt(() -> {
            List<GarverenNetworkFrame> added = new java.util.ArrayList<>(GarverenGUIFrame.getNetworkFrames());
            added.removeAll(networksBefore);
            assertEquals(1, added.size());
            assertEquals(1, added.get(0).getNetworkPanel().getHome().getNodes().size());
            return null;
        });
        noErrors();
    }

    /** Network>Import Model Information takes labels, positions and states from another model. */
    @Test
    public void importModelInformation() throws Exception {
        File src = model("src");
        write(src, read(src).replace("label = \"\";\n        position = (50 150);\n        states = (\"y\" \"n\");",
                "label = \"imported\";\n        position = (300 150);\n        states = (\"p\" \"q\" \"r\");")
                .replace("data = (( 0.9 0.1 ) ( 0.2 0.8 ));", "data = (( 0.1 0.1 0.8 ) ( 0.2 0.2 0.6 ));"));
        GarverenNetworkFrame f = open(model("m"));
        choose(GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction.class);
        chooseFile(src);
        press(window(ImportSettingsDialog.class), GarverenGUIConstants.get("OK_button"));
        flushEdt();
        edt(() -> {
            DiscreteNode b = (DiscreteNode) f.getNetworkPanel().getHome().getNodeByName("B");
            assertEquals("imported", b.getLabel());
            assertEquals(3, b.getNumberOfStates());
            assertEquals("r", b.getStateLabel(2));
            assertEquals(300, b.getPosition().getX(), 0);
            return null;
        });
        noErrors();
    }

    /** File>Write As writes the network as BMP, PDF and SVG pictures. */
    @Test
    public void exportPictures() throws Exception {
        open(model("m"));
        File bmp = new File(tmp.getRoot(), "m.bmp"), pdf = new File(tmp.getRoot(), "m.pdf"), svg = new File(tmp.getRoot(), "m.svg");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction.class);
        chooseFile(bmp);
        choose(GarverenGUIEventHandler.MENU_FILE_Save_Network_To_PDF_W_MonitorsAction.class);
        chooseFile(pdf);
        choose(GarverenGUIEventHandler.MENU_FILE_Save_Network_To_SVG_W_MonitorsAction.class);
        chooseFile(svg);
        flushEdt();
        assertTrue(read(bmp).startsWith("BM"));
        assertTrue(read(pdf).startsWith("%PDF"));
        assertTrue(read(svg).contains("<svg"));
        noErrors();
        // a data frame selected: no network to write, so all three are greyed; the network window again: all three back
        GarverenNetworkFrame f = network;
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_New_DataAction.class);
        waitUntil(() -> Garveren.mainFrame.getDataFrames().size() > before);
        GarverenGUIFrame g = Garveren.mainFrame;
        assertFalse(edt(() -> g.saveToBMPFileMenuSubMenu.isEnabled() || g.saveToPDFFileMenuSubMenu.isEnabled() || g.saveToSVGFileMenuSubMenu.isEnabled()));
        edt(() -> {
            f.setSelected(true);
            return null;
        });
        assertTrue(edt(() -> g.saveToBMPFileMenuSubMenu.isEnabled() && g.saveToPDFFileMenuSubMenu.isEnabled() && g.saveToSVGFileMenuSubMenu.isEnabled()));
        edt(() -> {
            g.getDataFrames().get(before).dispose();
            return null;
        });
    }

    /** The BMP picture holds the network as drawn, every row in its place. */
    @Test
    public void exportedBmpKeepsEveryRowInPlace() throws Exception {
        open(model("m"));
        File bmp = new File(tmp.getRoot(), "m.bmp");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction.class);
        chooseFile(bmp);
        flushEdt();
        noErrors();
        BufferedImage written = ImageIO.read(bmp);
        // the picture the export draws before it writes it
        BufferedImage drawn = edt(() -> {
            BufferedImage b = new BufferedImage(written.getWidth(), written.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = (Graphics2D) b.getGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setClip(0, 0, b.getWidth(), b.getHeight());
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
            network.getNetworkPanel().printComponent(g, 1.0, 1, 1);
            return b;
        });
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = 0; x < drawn.getWidth(); x++)
                assertEquals("pixel " + x + ", " + y, drawn.getRGB(x, y), written.getRGB(x, y));
    }

    /** A BMP picture named without extension goes into its folder, whose name has a dot, as name.bmp. */
    @Test
    public void exportPictureNamedWithoutExtension() throws Exception {
        open(model("m"));
        File dir = tmp.newFolder("pictures.d");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction.class);
        chooseFile(new File(dir, "m"));
        flushEdt();
        assertTrue(read(new File(dir, "m.bmp")).startsWith("BM"));
        noErrors();
    }

    /** File>Print>Node Table: printing the tables of two nodes prints the second table on the page after the first, from its first column. */
    @Test
    public void printTablesPrintsEveryTable() throws Exception {
        openNet("class %s\n{\n"
                + "  node A { label = \"A\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
                + "  node C { label = \"C\"; position = (300 100); states = (\"yes\" \"no\"); }\n"
                + "  potential (A) { data = (0.3 0.7); }\n"
                + "  potential (C) { data = (0.4 0.6); }\n}\n");
        edt(() -> {
            // the pages as the Printer dialog's print job asks for them, in turn
            NodeTablePage tables = new NodeTablePage(network.getNetworkPanel(), NodeTablePage.PRINT_ALL_TABLES, false, false, false, true, 1.0);
            java.awt.print.PageFormat format = new java.awt.print.PageFormat();
            for (int page = 0; page < 2; page++) {
                BufferedImage b = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = b.createGraphics();
                g.setColor(java.awt.Color.white);
                g.fillRect(0, 0, b.getWidth(), b.getHeight());
                assertEquals(java.awt.print.Printable.PAGE_EXISTS, tables.print(g, format, page));
                boolean printed = false;
                for (int y = 0; y < b.getHeight() && !printed; y++)
                    for (int x = 0; x < b.getWidth() && !printed; x++)
                        printed = (b.getRGB(x, y) & 0xffffff) != 0xffffff;
                assertTrue("page " + page + " is empty", printed);
            }
            return null;
        });
        noErrors();
    }

    /** File>Print>Node Table: a table taller than a page is printed, not left out as a blank page. */
    @Test
    public void printTableTallerThanPage() throws Exception {
        StringBuilder states = new StringBuilder();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            states.append(" \"s").append(i).append("\"");
            data.append(" 0.02");
        }
        openNet("class %s\n{\n"
                + "  node A { label = \"A\"; position = (100 100); states = (" + states + "); }\n"
                + "  potential (A) { data = (" + data + "); }\n}\n");
        edt(() -> {
            NodeTablePage tables = new NodeTablePage(network.getNetworkPanel(), NodeTablePage.PRINT_ALL_TABLES, false, false, false, true, 1.0);
            java.awt.print.PageFormat format = new java.awt.print.PageFormat();
            BufferedImage b = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = b.createGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
            assertEquals(java.awt.print.Printable.PAGE_EXISTS, tables.print(g, format, 0));
            boolean printed = false;
            for (int y = 0; y < b.getHeight() && !printed; y++)
                for (int x = 0; x < b.getWidth() && !printed; x++)
                    printed = (b.getRGB(x, y) & 0xffffff) != 0xffffff;
            assertTrue("page 0 is empty", printed);
            return null;
        });
        noErrors();
    }

    /** File>Cases: the evidence saved as a case is entered and propagated again by Load Case. */
    @Test
    public void saveAndLoadCase() throws Exception {
        GarverenNetworkFrame f = open(model("m"));
        run();
        Domain d = edt(() -> f.getBeliefBarPanel().getDomain());
        select("A", 1);
        File hcs = new File(tmp.getRoot(), "c.hcs");
        choose(GarverenGUIEventHandler.MENU_FILE_Save_CaseAction.class);
        chooseFile(hcs);
        assertEquals("A: \"n\"", read(hcs).trim());
        edt(() -> {
            d.retractFindings();
            d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            return null;
        });
        choose(GarverenGUIEventHandler.MENU_FILE_Load_CaseAction.class);
        chooseFile(hcs);
        flushEdt();
        edt(() -> {
            assertEquals(1, ((DiscreteNode) d.getNodeByName("A")).getSelectedState());
            assertEquals(0.8, ((DiscreteNode) d.getNodeByName("B")).getBelief(1), 1e-9);
            return null;
        });
        noErrors();
    }

    /** File>Cases>Simulate Cases writes sampled cases of the run-mode network to a data file. */
    @Test
    public void simulateCases() throws Exception {
        GarverenNetworkFrame f = open(model("m"));
        run();
        List<String> lines = simulate(50, 0, false, "cases.dat");
        assertEquals("A,B", lines.get(0));
        assertEquals(51, lines.size());
        for (String line : lines.subList(1, lines.size()))
            assertTrue(line, line.matches("\"[yn]\",\"[yn]\""));
        noErrors();

        // missing at random, rule size 1: at least the asked 30 % of the cells are missing
        int missing = 0;
        for (String line : simulate(2000, 30, true, "mar.dat").subList(1, 2001))
            missing += (line.startsWith(",") ? 1 : 0) + (line.endsWith(",") ? 1 : 0);
        assertTrue(missing + " of 4000", missing >= 1200);
        noErrors();
    }

    /** Network>Document writes an HTML page of the network and the pictures it shows. */
    @Test
    public void document() throws Exception {
        open(model("m"));
        File html = new File(tmp.getRoot(), "doc.html");
        choose(GarverenGUIEventHandler.MENU_NETWORK_DocumentAction.class);
        chooseFile(html);
        flushEdt();
        String text = read(html);
        assertTrue(text, text.contains("<image SRC=\"doc_images/m.png\"") && text.contains("<a name=Class-m>"));
        assertTrue(new File(tmp.getRoot(), "doc_images/m.png").length() > 0);
        noErrors();
    }

    /** Wizards>Code Wizard generates Java code for the network's class and saves it. */
    @Test
    public void codeWizard() throws Exception {
        open(model("m"));
        choose(GarverenGUIEventHandler.MENU_WIZARDS_CodeAction.class);
        Window wizard = window(CodeWizard.class);
        press(wizard, "Java");
        press(wizard, GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Generate_Code"));
        press(wizard, GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Save_To_File"));
        File java = new File(tmp.getRoot(), "M.java");
        chooseFile(java);
        flushEdt();
        String text = read(java);
        assertTrue(text, text.contains("\"A\"") && text.contains("\"B\"") && text.contains("0.9"));
        noErrors();
    }

    /** C code of a class with a uniform table, a utility table of the same numbers and a function node without a model. */
    @Test
    public void codeWizardGeneratesCCode() throws Exception {
        File net = new File(tmp.getRoot(), "u.net");
        write(net, "class u {\n node A { states = (\"yes\" \"no\"); }\n utility U { }\n function F { }\n"
                + " potential (A) { data = (0.5 0.5); }\n potential (U | A) { data = (0.5 0.5); }\n}\n");
        open(net);
        choose(GarverenGUIEventHandler.MENU_WIZARDS_CodeAction.class);
        Window wizard = window(CodeWizard.class);
        press(wizard, GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Generate_Code"));
        noErrors();
        // U's table is written with its own numbers, not copied from A's table, which is left unwritten
        String code = edt(() -> find(wizard, PastingTextArea.class).get(0).getText());
        assertTrue(code, code.contains("memcpy(d, arr_0_5, sizeof(h_number_t)*2);") && !code.contains("h_node_get_table(node_u_A)"));
        press(wizard, "Java");
        press(wizard, GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Generate_Code"));
        noErrors();
        code = edt(() -> find(wizard, PastingTextArea.class).get(0).getText());
        assertTrue(code, code.contains("t = node_u_U.getTable();") && code.contains("t.setData(data, 0, 2);")
                && !code.contains("node_u_A.getTable()"));
    }

    // ---------------------------------------------------------------------------------------

    private File model(String name) throws Exception {
        return model(tmp.getRoot(), name);
    }

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * File>Cases>Simulate Cases on the run-mode network: the cases, with the percentage of cells
     * missing (at random with rule size 1, else completely at random), saved to a file of the name;
     * returns its lines.
     */
    private List<String> simulate(int cases, int percentMissing, boolean mar, String name) throws Exception {
        choose(GarverenGUIEventHandler.MENU_FILE_SimulateCasesAction.class);
        Window dialog = window(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
        SimulateCasesPane pane = edt(() -> find(dialog, SimulateCasesPane.class).get(0));
        edt(() -> {
            pane.numCases.setText("" + cases);
            pane.percentMissing.setText("" + percentMissing);
            if (mar) {
                pane.mar.doClick();
                pane.numVariables.setText("1");
            }
            pane.saveDataFrameCheckbox.setSelected(true);
            return null;
        });
        click(pane.simulate);
        File data = new File(tmp.getRoot(), name);
        chooseFile(data);
        flushEdt();
        return Files.readAllLines(data.toPath());
    }

    /** Changes the label of node B of the network's model, as the node properties would. */
    private static void changed(GarverenNetworkFrame f, String label) throws Exception {
        edt(() -> {
            f.getNetworkPanel().getHome().getNodeByName("B").setLabel(label);
            return null;
        });
        assertTrue(edt(() -> f.isChanged()));
    }

    /** Waits for the password dialog, types the password and presses OK. */
    private static void password(String password) throws Exception {
        Window dialog = window(PasswordDialog.class);
        edt(() -> {
            ((PasswordDialog) dialog).password.setText(password);
            return null;
        });
        press(dialog, GarverenGUIConstants.get("OK_button"));
        waitUntil(() -> !dialog.isShowing());
    }

    /** File>Import>Import from table of the files in dir, arranged; returns the progress window once its OK is enabled. */
    private Window importTables(File dir) throws Exception {
        choose(GarverenGUIEventHandler.MENU_FILE_Import_SASAction.class);
        Window importer = window(SASImporter.class);
        press(importer, GarverenGUIConstants.get("SAS_Browse"));
        chooseFile(dir);
        press(importer, GarverenGUIConstants.get("SAS_Auto_Arrange"));
        press(importer, GarverenGUIConstants.get("SAS_Import"));
        Window progress = window(GarverenGUIConstants.get("SAS_Importing_net_descrip"));
        String ok = GarverenGUIConstants.get("str_OK_button");
        waitUntil(() -> find(progress, JButton.class).stream().anyMatch(b -> ok.equals(b.getText()) && b.isEnabled()));
        return progress;
    }
}
