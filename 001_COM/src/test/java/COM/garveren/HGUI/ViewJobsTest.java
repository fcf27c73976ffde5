package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The view, windows, preferences and help jobs, run from the program's start as the user runs them.
 */
public class ViewJobsTest extends GuiTestBase {

    /**
     * View > Show Tables shows the selected nodes' tables, Toggle Tables hides and shows their
     * pane, Close Tables closes the tables and their pane.
     */
    @Test
    public void tablesAreShownToggledAndClosed() throws Exception {
        GarverenNetworkFrame n = openNet(AB);
        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        showTables();
        waitUntil(() -> n.isTableWindowShowing() && n.tablePanel.getVisibleTables().size() == 2);
        menu(GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction.class);
        assertFalse(edt(() -> n.isTableWindowShowing()));
        menu(GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction.class);
        assertTrue(edt(() -> n.isTableWindowShowing()));
        showTables();
        waitUntil(() -> n.tablePanel.getVisibleTables().size() == 2);
        menu(GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction.class);
        assertTrue(edt(() -> !n.isTableWindowShowing() && n.tablePanel.getVisibleTables().isEmpty()));
    }

    /**
     * Windows > Tile Vertical / Tile Horizontal put the open windows side by side / one above the
     * other, Cascade stacks them 25 pixels apart, the window list brings the chosen one forward, and
     * Close All closes them all.
     */
    @Test
    public void windowsAreTiledCascadedAndChosenFromTheList() throws Exception {
        GarverenNetworkFrame a = openNet(AB);
        GarverenNetworkFrame b = openNet(AB);
        menu(GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction.class);
        assertTiled(true);
        menu(GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction.class);
        assertTiled(false);
        menu(GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction.class);
        Rectangle ra = edt(() -> a.getBounds()), rb = edt(() -> b.getBounds());
        assertEquals(ra.getSize(), rb.getSize());
        assertEquals(rb.x - ra.x, rb.y - ra.y);
        assertEquals(0, (rb.x - ra.x) % 25);

        assertTrue(edt(() -> b.isSelected()));
        click(edt(() -> {
            for (JMenuItem it : menuItems(Garveren.mainFrame.getJMenuBar()))
                if (it.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action
                        && ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) it.getAction()).getProject() == a)
                    return it;
            throw new AssertionError("the first window is not in the window list");
        }));
        waitUntil(() -> a.isSelected() && Garveren.mainFrame.getSelectedNetworkFrame() == a);

        menu(GarverenGUIEventHandler.MENU_WINDOWS_Close_AllAction.class);
        waitUntil(() -> GarverenGUIFrame.getNetworkFrames().isEmpty() && !a.isShowing() && !b.isShowing());
    }

    /** The open windows fill the desktop without overlapping, all as wide (side by side) or as high. */
    private static void assertTiled(boolean sideBySide) throws Exception {
        edt(() -> {
            List<Rectangle> open = new ArrayList<Rectangle>();
            for (JInternalFrame f : Garveren.mainFrame.desktop.getAllFrames())
                if (f.isVisible() && !f.isIcon())
                    open.add(f.getBounds());
            for (Rectangle r : open) {
                assertEquals(sideBySide ? open.get(0).width : open.get(0).height, sideBySide ? r.width : r.height);
                for (Rectangle other : open)
                    assertTrue(r == other || !r.intersects(other));
            }
            return null;
        });
    }

    /**
     * Options > Preferences switches the tables to framed windows: the setting is written to the
     * settings file and applied to the network window, whose tables the edit toolbar then arranges
     * without overlap. The tabbed mode is set back the same way.
     */
    @Test
    public void preferencesSaveAndApplyTheTableMode() throws Exception {
        GarverenNetworkFrame n = openNet(AB);
        tableMode("PREFERENCES_table_mode_framed");
        assertTrue(settings().contains("[table mode]=\"frames\""));
        assertTrue(edt(() -> n.tablePanel instanceof TablePanel));

        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        showTables();
        waitUntil(() -> n.tablePanel.getVisibleTables().size() == 2);
        edt(() -> {
            for (NodeTableFrame t : n.tablePanel.getVisibleTables())
                t.setLocation(0, 0);
            return null;
        });
        click(edt(() -> {
            for (GarverenNetworkFrame.MenuButton b : find(n.getContentPane(), GarverenNetworkFrame.MenuButton.class))
                for (JMenuItem it : menuItems(b.popup))
                    if (it.getAction() instanceof GarverenGUIEventHandler.MENU_VIEW_Arrange_TablesAction)
                        return it;
            throw new AssertionError("no arrange tables item in the edit toolbar");
        }));
        flushEdt();
        List<NodeTableFrame> tables = edt(() -> n.tablePanel.getVisibleTables());
        assertFalse(edt(() -> tables.get(0).getBounds().intersects(tables.get(1).getBounds())));

        tableMode("PREFERENCES_table_mode_tabbed");
        assertTrue(settings().contains("[table mode]=\"tabbed\""));
        assertTrue(edt(() -> n.tablePanel instanceof TabbedTablePanel));
    }

    /** Picks the table mode in the display options of Options > Preferences and presses OK. */
    private static void tableMode(String key) throws Exception {
        choose(GarverenGUIEventHandler.MENU_OPTIONS_PreferencesAction.class);
        Window prefs = window(PreferencesPane.class);
        edt(() -> {
            for (JRadioButton r : find(prefs, JRadioButton.class))
                if (r.getText().equals(GarverenGUIConstants.get(key)))
                    r.doClick();
            return null;
        });
        press(prefs, GarverenGUIConstants.get("OK_button"));
        waitUntil(() -> !prefs.isShowing());
    }

    /**
     * The menu font size set in Options > Preferences is, after a restart, the size of the
     * menu-bar titles and of the menu items.
     */
    @Test
    public void preferencesSetTheMenuFontForTheNextStart() throws Exception {
        try {
            assertEquals(Collections.singleton(15), menuFontsAfterRestart(15));
        } finally {
            menuFontsAfterRestart(12);
        }
    }

    /**
     * Sets the menu font size in Options > Preferences, then does what the next start does with the
     * settings file (reads it and installs the look and feel) and lays out the main window anew;
     * returns the font sizes of the menu bar's titles and items.
     */
    private static Set<Integer> menuFontsAfterRestart(int size) throws Exception {
        choose(GarverenGUIEventHandler.MENU_OPTIONS_PreferencesAction.class);
        PreferencesPane prefs = (PreferencesPane) window(PreferencesPane.class);
        edt(() -> {
            prefs.menuFontSize.setValue(size);
            return null;
        });
        press(prefs, GarverenGUIConstants.get("OK_button"));
        waitUntil(() -> !prefs.isShowing());
        assertTrue(settings().contains("[menu font size]=\"" + size + "\""));
        return edt(() -> {
            new SettingsParser();
            Garveren.mainFrame.preferences = SettingsParser.getPreferences();
            SwingUtilities.updateComponentTreeUI(Garveren.mainFrame);
            Set<Integer> sizes = new TreeSet<>();
            JMenuBar bar = Garveren.mainFrame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                sizes.add(bar.getMenu(i).getFont().getSize());
                for (Component item : bar.getMenu(i).getMenuComponents())
                    if (item instanceof JMenuItem)
                        sizes.add(item.getFont().getSize());
            }
            return sizes;
        });
    }

    private static String settings() throws Exception {
        return read(new File(userHome, ".garveren"));
    }

    /**
     * Without the program's home folder (the tests start without it)
     * Help > Help Topics reports that it can't show help, and View > Show Last Error shows that
     * error again.
     */
    @Test
    public void helpWithoutHomeFolderReportsTheError() throws Exception {
        openNet(AB);
        choose(GarverenGUIEventHandler.MENU_HELP_Help_TopicsAction.class);
        String message = error();
        assertFalse(message, message.isEmpty() || message.contains("(i18n error)"));
        choose(GarverenGUIEventHandler.MENU_VIEW_Show_Last_ErrorAction.class);
        Window list = window(GarverenGUIConstants.get("MISCELLANEOUS_Error_list"));
        assertTrue(edt(() -> find(list, JTextComponent.class).stream().anyMatch(t -> t.getText().contains(message))));
        edt(() -> {
            list.dispose();
            return null;
        });
    }

    /**
     * View > Information opens the network window's log pane, whose usage log records the
     * actions' results, and Help > About shows the program's version.
     */
    @Test
    public void informationPaneAndAbout() throws Exception {
        GarverenNetworkFrame n = openNet(AB);
        LogFileView log = edt(() -> find(n, LogFileView.class).get(0));
        assertFalse(edt(() -> log.isShowing() && log.getHeight() > 0));
        menu(GarverenGUIEventHandler.MENU_VIEW_InformationAction.class);
        assertTrue(edt(() -> log.isShowing() && log.getHeight() > 0));
        menu(GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction.class);
        assertTrue(edt(() -> find(log, JTextComponent.class).stream().anyMatch(
                t -> t.getText().contains(GarverenGUIConstants.get("MENU_WINDOWS_Cascade_LONG_DESC").replaceAll(".*\\" + GarverenGUIConstants.get("DESC_SEP_CHAR"), "")))));

        choose(GarverenGUIEventHandler.MENU_HELP_AboutAction.class);
        Window about = window(AboutBox.class);
        assertTrue(edt(() -> find(about, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("9.8"))));
        edt(() -> {
            about.dispose();
            return null;
        });
    }
}
