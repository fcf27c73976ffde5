/*
 * Shows node table frames as tabs of a JTabbedPane, each wrapped in a TableScroller, with the
 * selected frame's menu bar and a shared close button in a strip above the tabs. Two lists are
 * kept: tables holds every frame registered through addTable, and visibleTables holds those that
 * currently have a tab, in tab order. Selection changes on the tabbed pane recompute selected,
 * swap the menu strip and notify TablePanelListeners. The close button either deselects the node
 * in its NetworkPanel or hides the tab, depending on a preference, and the TableHolder layout
 * methods are left empty because the tabbed pane does the layout.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedTablePanel extends JPanel implements TableHolder {

    /**
     * Frame of the selected tab, or null when no tab is selected; recomputed by the tab change
     * listener and by hideTable.
     */
    private NodeTableFrame selected = null;

    public NodeTableFrame getSelectedTable() {
        return selected;
    }

    /**
     * Every registered frame, shown or not; addTable uses it to reject duplicates, and
     * getHiddenTables returns a copy of it, so that result includes visible frames too.
     */
    private LinkedList<NodeTableFrame> tables;
    /**
     * Frames that currently have a tab; getFrameFor searches only this list, so a frame must be
     * here for its tab selection to map back to it.
     */
    private LinkedList<NodeTableFrame> visibleTables;

    private JTabbedPane tablePane;
    /**
     * One listener shared by all registered frames; it copies a frame's new title onto its tab.
     */
    private NodeTableFrame.TableUpdateListener updater;
    
    private NoFocusButton closeButton;

    public TabbedTablePanel() {
        super();

        setLayout(new BorderLayout());

        tablePane = new JTabbedPane();

        // make the tab panel respond to selection changes
        tablePane.addChangeListener(new ChangeListener() {
            // Strip (menu bar plus close button) currently at NORTH, kept so it can be removed
            // before the next one is added.
            private JPanel oldMenu = null;

            public void stateChanged(ChangeEvent e) {
                try {
                    // Tabs are added only in showTable and each is a TableScroller, so the cast
                    // holds and its table is mapped back to its frame.
                    selected = null;
                    if (tablePane.getSelectedComponent() != null)
                        selected = getFrameFor(((TableScroller) tablePane.getSelectedComponent()).getTable());

                    // With no selected tab the old menu strip is removed and the panel is
                    // revalidated before returning; listeners are not notified.
                    if (selected == null && oldMenu != null) {
                        remove(oldMenu);
                        revalidate();
                        repaint();
                        return;
                    }

                    // The close button is shared, so it moves into each new strip; adding it to p
                    // takes it out of the old strip's panel.
                    if (oldMenu != null) remove(oldMenu);
                    JMenuBar m = selected.getMenu();

                    JPanel p = new JPanel(new BorderLayout());
                    p.add(m);
                    p.add(closeButton, BorderLayout.EAST);
                    
                    add(p,BorderLayout.NORTH);
                    oldMenu = p;

                    revalidate();
                    repaint();
                    
                    // Listeners are told only after a tab is selected and its strip is in place.
                    fireTablePanelChanged();
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }

        });

        add(tablePane);

        // to keep track of the tables in the tabbed pane
        tables = new LinkedList<>();
        visibleTables = new LinkedList<>();
        // A frame with no tab gives index -1 and is not retitled; showTable reads the title again
        // when the tab is created.
        updater = new NodeTableFrame.TableUpdateListener() {
            public void tableUpdated(NodeTableFrame tab) {
                int i = tablePane.indexOfComponent(tab.getTable());
                if (i >= 0)
                    tablePane.setTitleAt(i, tab.getTitle());
            }
        };

        // Created after the change listener is added; the pane is still empty, so no selection
        // event can reach code using closeButton before it exists.
        closeButton = new NoFocusButton(UIManager.getIcon("InternalFrame.closeIcon"));
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // With mode 0 closing acts on the table's node in its NetworkPanel; any other mode
                // just hides the selected tab.
                if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
                    // locate panel, then deselect..
                    Node n = getSelectedTable().getNode();
                    NetworkPanel np = n.panel;
                    np.deselectNode(n);
                    np.updateButtonAndMenuStates();

                } else {
                    hideTable(getSelectedTable());
                }
            }
        });

        // Assigned last; fireTablePanelChanged reads this list, which works because no tab can be
        // selected during construction.
        tablePanelListeners = new LinkedList<>();
    }

    // ============================================================
    // table addition, removal and update
    // ============================================================

    public void addTable(NodeTableFrame tab) {
        addTable(true, tab);
    }

    public void addTable(boolean show, NodeTableFrame tab) {
        // Re-adding a known frame never registers the listener twice; with show true it only
        // brings back a missing tab and does not select an existing one.
        if (tables.contains(tab)) {
            if (show && !visibleTables.contains(tab)) showTable(tab);
            return;
        }
        tables.add(tab);
        tab.addTableUpdateListener(updater);

        if (show) showTable(tab);
    }

    public void showTable(NodeTableFrame tab) {
        showTable(tab, false);
    }

    public void showTable(NodeTableFrame tab, boolean toggle) {
        try {
            Component c = tablePane.getSelectedComponent();
            // Toggling the frame whose tab is selected hides it; toggling any other frame selects
            // it. The check relies on TableScroller.equals matching the bare NodeTable.
            if (toggle && c != null && c.equals(tab.getTable())) hideTable(tab);
            else {
                // A new tab is appended at the end, so tab order follows the order of first
                // showing.
                if (!visibleTables.contains(tab)) {
                    TableScroller ts = new TableScroller(tab.getTable());
                    visibleTables.add(tab);
                    tablePane.add(ts, tab.getTitle());
                }
                // Passes the NodeTable, not its scroller; the tabbed pane finds the tab through
                // TableScroller.equals.
                tablePane.setSelectedComponent(tab.getTable());
            }
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
    }

    public void hideTable(NodeTableFrame tab) {
        if (visibleTables.contains(tab)) {
            tablePane.remove(tab.getTable());
            visibleTables.remove(tab);

            // Keeps selected in step with whatever tab the pane now shows, or null once the last
            // tab is gone.
            selected = null;
            if (tablePane.getSelectedComponent() != null)
                selected = getFrameFor(((TableScroller) tablePane.getSelectedComponent()).getTable());
        }
    }

    public void clear() {
        // Only the tabs and visibleTables are emptied; frames stay registered in tables with their
        // update listener.
        tablePane.removeAll();
        visibleTables.clear();
    }

    public void disposeTable(NodeTableFrame tab) {
        // hideTable needs the frame still in visibleTables to remove its tab, so it runs before
        // unregistering and disposing.
        this.hideTable(tab);
        tables.remove(tab);
        this.remove(tab);
        tab.dispose();
    }

    public void updateTable(NodeTableFrame oldTab, NodeTableFrame newTab) {
        // do nothing here ...
    }

    public void updateHiddenTable(NodeTableFrame oldTab, NodeTableFrame newTab) {
        // do nothing here ...
    }

    public LinkedList<NodeTableFrame> getVisibleTables() {
        return new LinkedList<>(visibleTables);
    }

    public LinkedList<NodeTableFrame> getHiddenTables() {
        return new LinkedList<>(tables);
    }

    // ============================================================
    // layout strategy
    // ============================================================

    public void arrangeTables() {
        // do nothing here ..
    }

    public void checkScrolling() {
        // do nothing here ..
    }

    public void setMaxTableWidth(int width, boolean updateCPTs) {
        // do nothing here ..
    }

    /**
     * Identity match over visibleTables; returns null for a table that has no tab.
     */
    private NodeTableFrame getFrameFor(NodeTable table) {
        for (NodeTableFrame tab : visibleTables)
            if (table == tab.getTable()) return tab;

        return null;
    }

    /**
     * Hiding everything and then showing vis in order rebuilds the tabs in exactly that order;
     * frames in hid are only registered, and addTable skips known ones. Example: with A, B, C
     * shown and vis [B, A], the tabs become B then A, and C keeps its registration but loses its
     * tab.
     */
    public void update(LinkedList<NodeTableFrame> vis, LinkedList<NodeTableFrame> hid) {
        // hide all tables first
        while (visibleTables.size() > 0)
            hideTable(visibleTables.get(0));

        // now add all tables to the tabbed pane in the right order
        for (NodeTableFrame tab : vis)
            showTable(tab);

        for (NodeTableFrame tab : hid)
            addTable(false, tab);
    }

    public boolean isTableVisible(NodeTableFrame table) {
        return visibleTables.contains(table);
    }

    // ============================================================
    // Table panel listeners
    // ============================================================

    public static interface TablePanelListener {
        public void tablePanelChanged();
    }

    private LinkedList<TablePanelListener> tablePanelListeners;

    public void addTablePanelListener(TablePanelListener ml) {
        // Null and duplicate listeners are ignored.
        if (ml != null && !tablePanelListeners.contains(ml)) tablePanelListeners.add(ml);
    }

    public void removeTablePanelListener(TablePanelListener ml) {
        tablePanelListeners.remove(ml);
    }

    public void fireTablePanelChanged() {
        // Listeners are called in registration order.
        for (TablePanelListener tl : tablePanelListeners)
            tl.tablePanelChanged();
    }

    // ============================================================
    // Helper classes
    // ============================================================

    private class NoFocusButton extends JButton {
        /**
         * Focus painting and margins are turned off so the icon sits tight in the menu strip.
         */
        public NoFocusButton(Icon icon) {
            super(icon);
            setFocusPainted(false);
            setMargin(new Insets(0, 0, 0, 0));
        }

        /**
         * Never focusable, and requestFocus does nothing, so clicking close leaves keyboard focus
         * where it was.
         */
        public boolean isFocusable() {
            return false;
        }

        public void requestFocus() {
        }

        public boolean isOpaque() {
            return true;
        }
    }

    /**
     * Tab content for one NodeTable; the single-cell GridLayout makes the wrapper fill the whole
     * tab.
     */
    private class TableScroller extends JPanel {
        private NodeTable table;

        public TableScroller(NodeTable t) {
            super();
            setLayout(new GridLayout(1, 1));
            table = t;
            add(new TableWrapper(table, table, table.getGUINode().getVisualCPT()));
        }

        public NodeTable getTable() {
            return table;
        }

        /**
         * Also equal to the bare NodeTable it wraps, which lets the calls in this class that pass
         * tab.getTable() to the tabbed pane, and the toggle check in showTable, locate this
         * scroller.
         */
        public boolean equals(Object obj) {
            return (obj instanceof TableScroller && ((TableScroller) obj).getTable().equals(table)) || obj.equals(table);
        }

        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, y, width, height);
        }
    }

} // TabbedTablePanel
