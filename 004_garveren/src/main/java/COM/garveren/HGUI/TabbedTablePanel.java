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

/**
 * A component for holding a set of node tables. The tables are presented
 * using a {@link javax.swing.JTabbedPane JTabbedPane}.
 */
public class TabbedTablePanel extends JPanel implements TableHolder {
	/** The table currently selected. */
	private NodeTableFrame selected = null;
	/** A list of all tables in this container. */
	private LinkedList<NodeTableFrame> tables;
	/** A list of all visible tables in this container. */
	private LinkedList<NodeTableFrame> visibleTables;
	/** The pane for presenting tables. */
	private JTabbedPane tablePane;
	/** The panel containing the menu and the close button. */
	private JPanel menuPanel = null;
	/** The updater. */
	private NodeTableFrame.TableUpdateListener updater;
	/** The close button. */
	private NoFocusButton closeButton;
	/** A set of listeners interested in changes to a
	 *  {@link TabbedTablePanel}. */
	private LinkedList<TablePanelListener> tablePanelListeners;

	/**
	 * A simple custom button which does not actually receive focus.
	 */
	private class NoFocusButton extends JButton {
		/**
		 * Creates a new {@link NoFocusButton}.
		 * @param icon the icon.
		 */
		public NoFocusButton(Icon icon) {
			super(icon);
			this.setFocusPainted(false);
			this.setMargin(new Insets(0, 0, 0, 0));
		}

		/**
		 * Refusing focus keeps keyboard focus on the tables when the close button is clicked.
		 */
		public boolean isFocusable() {
			return false;
		}

		public void requestFocus() {
			// Do nothing.
		}

		/**
		 * Always reports opaque, so Swing paints the button's full background.
		 */
		public boolean isOpaque() {
			return true;
		}
	}

	/**
	 * A scroller for a node table.
	 */
	private class TableScroller extends JPanel {
		/** The table being held. */
		private NodeTable table;

		/**
		 * Creates a new {@link TableScroller}.
		 * @param table the table.
		 */
		public TableScroller(NodeTable table) {
			setLayout(new GridLayout(1, 1));
			this.table = table;
			add(new TableWrapper(this.table, this.table, this.table.getGUINode().getVisualCPT()));
		}

		/**
		 * Returns the table being held.
		 * @return the table being held.
		 */
		public NodeTable getTable() {
			return table;
		}

		public boolean equals(Object object) {
			// Also counts as equal to the wrapped NodeTable itself. JTabbedPane finds tabs by
			// calling equals on each tab component, so indexOfComponent, remove and
			// setSelectedComponent can be given the bare NodeTable and still reach its scroller
			// tab.
			return (object instanceof TableScroller &&
			        ((TableScroller)object).getTable().equals(table)) ||
			        object.equals(table);
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
		}
	}

	/**
	 * Creates a new {@link TabbedTablePanel}.
	 */
	public TabbedTablePanel() {
		this.setLayout(new BorderLayout());
		tablePane = new JTabbedPane();
		// Fires when the selected tab changes, including when tabs are added or removed, so the
		// menu bar and close button always follow the current tab.
		tablePane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				applyChange();
			}
		});
		this.add(tablePane);
		tables = new LinkedList<NodeTableFrame>();
		visibleTables = new LinkedList<NodeTableFrame>();
		// Keeps a tab's title in step with its frame. The index is -1 while the table is hidden,
		// and then nothing is changed.
		updater = new NodeTableFrame.TableUpdateListener() {
			public void tableUpdated(NodeTableFrame source) {
				int index = tablePane.indexOfComponent(source.getTable());
				if (index >= 0) {
					tablePane.setTitleAt(index, source.getTitle());
				}
			}
		};
		// Create the close button.
		closeButton = new NoFocusButton(UIManager.getIcon("InternalFrame.closeIcon"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// In connection mode 0 the tab is closed by deselecting its node in the network
				// panel; in other modes it is hidden directly. The button is only on screen while
				// a table is selected, so getSelectedTable() is not null here.
				if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
					Node node = getSelectedTable().getNode();
					NetworkPanel panel = node.panel;
					panel.deselectNode(node);
					panel.updateButtonAndMenuStates();
				} else {
					hideTable(getSelectedTable());
				}
			}
		});
		// Create the list for the change listeners.
		tablePanelListeners = new LinkedList<TablePanelListener>();
	}

	/**
	 * Returns the currently selected table.
	 * @return the currently selected table.
	 */
	public NodeTableFrame getSelectedTable() {
		return selected;
	}

	/**
	 * Adds a new table to this list.
	 * @param table the table to add.
	 */
	public void addTable(NodeTableFrame table) {
		addTable(true, table);
	}

	/**
	 * Adds a new table to this list.
	 * @param show if true,the table is made visible.
	 * @param table the table to add.
	 */
	public void addTable(boolean show, NodeTableFrame table) {
		// A table that is already added keeps its single listener registration; it is only shown
		// if requested and currently hidden.
		if (tables.contains(table)) {
			if (show && !visibleTables.contains(table)) {
				showTable(table);
			}
			return;
		}
		// Remember the frame.
		tables.add(table);
		// Register the update listener.
		table.addTableUpdateListener(updater);
		// Finally, show the table.
		if (show) {
			showTable(table);
		}
	}

	/**
	 * Makes the specified table visible.
	 * @param table the table to make visible.
	 */
	public void showTable(NodeTableFrame table) {
		showTable(table, false);
	}

	/**
	 * Makes the specified table visible.
	 * @param table the table to make visible. The table must already have been added.
	 * @param toggle if true, and if the table was already visible, the
	 *               table is hidden.
	 */
	public void showTable(NodeTableFrame table, boolean toggle) {
		try {
			// The selected component is a TableScroller, so the check below relies on its equals
			// matching the wrapped NodeTable.
			Component last = tablePane.getSelectedComponent();
			// If table should be toggled.
			if (toggle && last != null &&
			    last.equals(table.getTable())) {
				// If the table is visible, close it.
				hideTable(table);
				return;
			}
			// First, make sure that the table is added.
			if (!visibleTables.contains(table)) {
				// This only registers the table as visible, not in the list of all tables, so a
				// table shown without addTable is not returned by getHiddenTables.
				TableScroller scroller = new TableScroller(table.getTable());
				// Must come before adding the tab. Adding the first tab selects it and fires
				// stateChanged, and applyChange can only find the frame once it is in
				// visibleTables.
				visibleTables.add(table);
				tablePane.add(scroller, table.getTitle());
			}
			// Then, set as selected.
			tablePane.setSelectedComponent(table.getTable());
		} catch (Exception e) {
			// Errors are reported in a dialog rather than thrown to the caller.
			new GarverenGUIError(e);
		}
	}

	/**
	 * Closes the specified table.
	 * @param table the table to hide.
	 */
	public void hideTable(NodeTableFrame table) {
		if (visibleTables.contains(table)) {
			// Removing the tab may fire stateChanged while the frame is still in visibleTables.
			// The explicit applyChange below runs again once the list is updated.
			tablePane.remove(table.getTable());
			visibleTables.remove(table);
			applyChange();
		}
	}

	/**
	 * Removes all visible tables from this container.
	 */
	public void clear() {
		// Only visible tables are dropped; all added tables stay registered and can be shown
		// again.
		tablePane.removeAll();
		visibleTables.clear();
	}

	/**
	 * Disposes the specified table.
	 * @param table the table to dispose.
	 */
	public void disposeTable(NodeTableFrame table) {
		// The tab is removed before the frame is disposed.
		hideTable(table);
		// Remove the table from this panel.
		this.remove(table);
		// Dispose the frame.
		table.dispose();
		// Finally remove the table from the list.
		tables.remove(table);
	}

	/**
	 * Does nothing.
	 * @param oldTable this parameter is ignored by this implementation.
	 * @param newTable this parameter is ignored by this implementation.
	 */
	public void updateTable(NodeTableFrame oldTable,
	                        NodeTableFrame newTable) {}

	/**
	 * Does nothing.
	 * @param oldTable this parameter is ignored by this implementation.
	 * @param newTable this parameter is ignored by this implementation.
	 */
	public void updateHiddenTable(NodeTableFrame oldTable,
	                              NodeTableFrame newTable) {}

	/**
	 * Returns the visible tables of this list.
	 * @return the visible tables of this list.
	 */
	public LinkedList<NodeTableFrame> getVisibleTables() {
		// Returns a copy, so callers cannot change the internal list.
		return new LinkedList<NodeTableFrame>(visibleTables);
	}

	/**
	 * Returns all tables of this list, visible or not.
	 * @return all tables of this list.
	 */
	public LinkedList<NodeTableFrame> getHiddenTables() {
		// Includes visible tables too; returns a copy.
		return new LinkedList<NodeTableFrame>(tables);
	}

	/**
	 * Does nothing.
	 */
	public void arrangeTables() {}

	/**
	 * Does nothing.
	 */
	public void checkScrolling() {
		// Do nothing.
	}

	/**
	 * Does nothing.
	 * @param width this parameter is ignored.
	 * @param enabled this parameter is ignored.
	 */
	public void setMaxTableWidth(int width, boolean enabled) {}

	/**
	 * Returns the {@link NodeTableFrame} for the given
	 * {@link NodeTable}.
	 * @param table the table.
	 * @return the {@link NodeTableFrame} for the given
	 *         {@link NodeTable}.
	 */
	private NodeTableFrame getFrameFor(NodeTable table) {
		// Compares by identity and searches only visible frames, so hidden tables give null.
		for (NodeTableFrame frame : visibleTables) {
			if (table == frame.getTable()) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Updates the visible tables with the specified ones.
	 * @param visibles the visible tables.
	 * @param hiddens the hidden tables.
	 */
	public void update(LinkedList<NodeTableFrame> visibles, LinkedList<NodeTableFrame> hiddens) {
		// First remove all visible tables.
		while (visibleTables.size() > 0) {
			// Always hides the first entry, because hideTable shrinks the list; iterating over it
			// directly would fail.
			hideTable(visibleTables.get(0));
		}
		// Then add the new sets.
		for (NodeTableFrame table : visibles) {
			addTable(true, table);
		}
		for (NodeTableFrame table : hiddens) {
			// Tables already added are left as they are, apart from not being shown.
			addTable(false, table);
		}
	}

	/**
	 * Returns true if the specified table is visible.
	 * @param table the table.
	 * @return true if the specified table is visible.
	 */
	public boolean isTableVisible(NodeTableFrame table) {
		return visibleTables.contains(table);
	}

	/**
	 * Interface which classes interested in a {@link TabbedTablePanel} must
	 * implement.
	 */
	public interface TablePanelListener {
		/**
		 * Called when the panel is changed, e.g. when the
		 * selected table is changed.
		 */
		public void tablePanelChanged();
	}

	/**
	 * Adds a {@link TablePanelListener} to this {@link TabbedTablePanel}.
	 * @param listener the listener to add.
	 */
	public void addTablePanelListener(TablePanelListener listener) {
		// Note: Duplicates are not allowed.
		if (listener != null && !tablePanelListeners.contains(listener)) {
			tablePanelListeners.add(listener);
		}
	}

	/**
	 * Removes a {@link TablePanelListener} from this {@link TabbedTablePanel}.
	 * @param listener the listener to remove.
	 */
	public void removeTablePanelListener(TablePanelListener listener) {
		tablePanelListeners.remove(listener);
	}

	/**
	 * Informs all listeners that the panel has changed.
	 */
	public void fireTablePanelChanged() {
		// Iterates the live list, so listeners must not add or remove listeners from inside
		// tablePanelChanged.
		for (TablePanelListener listener : tablePanelListeners) {
			listener.tablePanelChanged();
		}
	}

	/**
	 * Applies change.
	 */
	private void applyChange() {
		try {
			selected = null;
			// Retrieve the selected table.
			if (tablePane.getSelectedComponent() != null) {
				// Every tab is a TableScroller, because showTable is the only place that adds
				// tabs.
				selected = getFrameFor(((TableScroller)tablePane.getSelectedComponent()).getTable());
			}
			// Remove the old menu panel.
			if (menuPanel != null) {
				// Removed even when nothing is selected, so closing the last tab also removes the
				// menu and close button.
				remove(menuPanel);
			}
			// Return if no table is selected.
			if (selected == null) {
				this.revalidate();
				this.repaint();
				return;
			}
			// Retrieve the table menu.
			JMenuBar menu = selected.getMenu();
			// Create the panel containing the menu and the
			// possible close button.
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(menu);
			// The same close button is reused each time; adding it to the new panel takes it out
			// of the old one.
			panel.add(closeButton, BorderLayout.EAST);
			// The tab pane fills CENTER, so the menu row sits above it.
			this.add(panel, BorderLayout.NORTH);
			// Save a reference to the panel.
			menuPanel = panel;
			// Validate and repaint.
			this.revalidate();
			this.repaint();
			// Notify the listeners.
			fireTablePanelChanged();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}
}
