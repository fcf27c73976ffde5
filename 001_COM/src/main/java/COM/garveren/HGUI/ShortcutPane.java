/*
 * Shows a modal dialog, owned by the main frame, that lists keyboard shortcuts in six tabs. Each
 * category is a map from a localized action label to its key text. drawShortcutPane turns each map
 * into one centered label per entry through getShortcutPanels. It stacks those labels in a
 * single-column grid and puts the grid in the matching tab panel. Within a tab, rows follow
 * HashMap iteration order rather than the order of the put calls. The OK button closes the dialog,
 * and as the root pane's default button it also answers Enter.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ShortcutPane extends JDialog {
    /**
     * Drives the loop in drawShortcutPane; each constant picks one map and one tab panel. Tab
     * order on screen comes from the add calls in the constructor, not from this declaration.
     */
    private enum ShortcutPanes {
        FILE,
        EDITING,
        NODE,
        VIEW,
        NETWORK,
        HELP
    }

    /**
     * Tab contents, assigned once in the constructor; each panel stacks its children vertically.
     */
    private final JPanel fileShortcutsPane, editingShortcutsPane, nodeAndToolsShortcutsPane, viewShortcutsPane, networkShortcutsPane, helpShortcutsPane;

    /**
     * Field initializers run right after super() and before the rest of the constructor, so every
     * map is filled before drawShortcutPane reads it. Two actions whose localized labels are equal
     * would share one key, and only the later key text would be shown.
     */
    private final HashMap<String, String> fileShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"), "Ctrl+S");
            put(GarverenGUIConstants.get("MISCELLANEOUS_Print_network"), "Ctrl+P");
        }
    };

    private final HashMap<String, String> editingShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MENU_EDIT_Cut"), "Ctrl+X");
            put(GarverenGUIConstants.get("MENU_EDIT_Copy"), "Ctrl+C");
            put(GarverenGUIConstants.get("MENU_EDIT_Paste"), "Ctrl+V");
            put(GarverenGUIConstants.get("MENU_EDIT_Delete"), "Delete");
            put(GarverenGUIConstants.get("MENU_EDIT_Select_Tool"), "Ctrl+W");
            put(GarverenGUIConstants.get("MENU_EDIT_Select_All"), "Ctrl+A");
            put(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"), "Ctrl+Enter");
        }
    };

    private final HashMap<String, String> nodeAndToolsShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"), "Ctrl+D");
            put(GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"), "Ctrl+F");
            put(GarverenGUIConstants.get("MENU_EDIT_Function_Tool_Tip"), "Ctrl+E");
            put(GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"), "Ctrl+J");
            put(GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool"), "Ctrl+I");
            put(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"), "Ctrl+K");
            put(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"), "Ctrl+U");
            put(GarverenGUIConstants.get("MENU_EDIT_Link_Tool"), "Ctrl+G");
        }
    };

    private final HashMap<String, String> viewShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"), "F3");
            put(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"), "F4");
            put(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"), "Ctrl+E");
            put(GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"), "Ctrl+M");
            put(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"), "Ctrl+U");
            put(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"), "Ctrl+Shift+E");
        }
    };

    private final HashMap<String, String> networkShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"), "Ctrl+L");
            put(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"), "Ctrl+R");
            put(GarverenGUIConstants.get("MENU_NETWORK_Edit"), "F5");
            put(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"), "F6");
            put(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"), "Ctrl+Backspace");
            put(GarverenGUIConstants.get("MENU_NETWORK_Rename"), "F2");
        }
    };

    private final HashMap<String, String> helpShortcuts = new HashMap<>() {
        {
            put(GarverenGUIConstants.get("MENU_HELP_Help_Topics"), "F1");
            put(GarverenGUIConstants.get("HELP_BUTTON_TITLE"), "CTRL+H");
        }
    };

    private JTabbedPane shortcutPane;
    /**
     * Lets anonymous listeners reach the dialog, since "this" inside them means the listener.
     */
    private final JDialog self = this;
    public ShortcutPane() {
        // Modal dialog owned by the main frame, with a localized title.
        super(Garveren.mainFrame, GarverenGUIConstants.get("SHORTCUTS"), true);

        // getInsets returns a fixed margin of 5 at the top and bottom and 10 at the sides for this
        // tab; the editing, node, network and help tabs use 5 on all sides.
        fileShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 10, 5, 10);
            }
        };
        fileShortcutsPane.setLayout(new BoxLayout(fileShortcutsPane, BoxLayout.Y_AXIS));

        editingShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        editingShortcutsPane.setLayout(new BoxLayout(editingShortcutsPane, BoxLayout.Y_AXIS));

        nodeAndToolsShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        nodeAndToolsShortcutsPane.setLayout(new BoxLayout(nodeAndToolsShortcutsPane, BoxLayout.Y_AXIS));

        viewShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 10, 5, 10);
            }
        };
        viewShortcutsPane.setLayout(new BoxLayout(viewShortcutsPane, BoxLayout.Y_AXIS));

        networkShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        networkShortcutsPane.setLayout(new BoxLayout(networkShortcutsPane, BoxLayout.Y_AXIS));

        helpShortcutsPane = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        helpShortcutsPane.setLayout(new BoxLayout(helpShortcutsPane, BoxLayout.Y_AXIS));

        // JTabbedPane.add with a String constraint uses it as the tab title, so tabs appear in the
        // order of these calls.
        shortcutPane = new JTabbedPane() {
            {
                add(fileShortcutsPane, GarverenGUIConstants.get("FILE_SHORTCUTS_PANE"));
                add(editingShortcutsPane, GarverenGUIConstants.get("EDITING_SHORTCUTS_PANE"));
                add(nodeAndToolsShortcutsPane, GarverenGUIConstants.get("NODES_SHORTCUTS_PANE"));
                add(viewShortcutsPane, GarverenGUIConstants.get("VIEW_SHORTCUTS_PANE"));
                add(networkShortcutsPane, GarverenGUIConstants.get("NETWORK_SHORTCUTS_PANE"));
                add(helpShortcutsPane, GarverenGUIConstants.get("HELP_SHORTCUTS_PANE"));
            }
        };

        // Must run after the tab panels exist, because it adds the label grids into them.
        drawShortcutPane();

        Box ok = new Box(BoxLayout.X_AXIS);
        // Glue to the left pushes the OK button to the right edge.
        ok.add(Box.createHorizontalGlue());
        JButton okBtn = new JButton(GarverenGUIConstants.get("ABOUT_ok"));
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                self.dispose();
            }
        });
        ok.add(okBtn);
        getRootPane().setDefaultButton(okBtn);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(0, 5));
        cp.add(shortcutPane, BorderLayout.CENTER);
        cp.add(ok, BorderLayout.SOUTH);


        GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
        setResizable(false);

        // Only when os.name equals "Linux" is the size set to the preferred size plus 10 in width
        // and 30 in height; other systems keep the size computed so far.
        if (System.getProperty("os.name").equals("Linux")) {
            setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);
        }
    }

    /**
     * Builds one panel per map entry, each wrapping a centered label. For example, "Cut" mapped to
     * "Ctrl+X" becomes "Cut: 'Ctrl+X'". Order follows HashMap iteration, and an empty map yields
     * an empty list.
     */
    private ArrayList<JPanel> getShortcutPanels(HashMap<String, String> shortcuts) {
        ArrayList<JPanel> shortcutPanels = new ArrayList<>();
        shortcuts.forEach((obj, keyStroke) -> {
            // JPanel's default FlowLayout keeps the label at its preferred size, centered in its
            // row.
            shortcutPanels.add(new JPanel(){{
                add(new JLabel(obj + ": '" + keyStroke + "'", JLabel.CENTER));
            }});
        });
        return shortcutPanels;
    }

    private void drawShortcutPane() {
        // GridLayout(0, 1) gives one column with as many equal-height rows as there are shortcuts.
        JPanel fileSubPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };

        JPanel nodeSubPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };

        JPanel editPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };

        JPanel viewPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };
        JPanel networkPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };

        JPanel helpPanel = new JPanel(){
            {
                setLayout(new GridLayout(0, 1));
            }
        };

        // Visits the constants in declaration order; every case fills its own grid and adds it to
        // its tab, so each tab gets exactly one grid. This runs once, from the constructor.
        Arrays.stream(ShortcutPanes.values()).forEach((pane) -> {
            switch (pane) {
                case FILE -> {
                    getShortcutPanels(fileShortcuts).forEach(fileSubPanel::add);
                    fileShortcutsPane.add(fileSubPanel);
                }
                case EDITING -> {
                    getShortcutPanels(editingShortcuts).forEach(editPanel::add);
                    editingShortcutsPane.add(editPanel);
                }
                case NODE -> {
                    getShortcutPanels(nodeAndToolsShortcuts).forEach(nodeSubPanel::add);
                    nodeAndToolsShortcutsPane.add(nodeSubPanel);
                }
                case VIEW -> {
                    getShortcutPanels(viewShortcuts).forEach(viewPanel::add);
                    viewShortcutsPane.add(viewPanel);
                }
                case NETWORK -> {
                    getShortcutPanels(networkShortcuts).forEach(networkPanel::add);
                    networkShortcutsPane.add(networkPanel);
                }
                case HELP -> {
                    getShortcutPanels(helpShortcuts).forEach(helpPanel::add);
                    helpShortcutsPane.add(helpPanel);
                }
                // Unreachable while every constant has its own case; it adds nothing.
                default -> {
                }
            };
        });
    }
}
