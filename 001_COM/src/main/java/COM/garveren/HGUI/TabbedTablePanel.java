/*
 * Shows node tables as tabs, one TableScroller per shown table. Two lists are kept: tables holds
 * every registered frame, and visibleTables holds those that currently have a tab. Every tab
 * selection change runs applyChange, which finds the selected frame, puts its menu bar and a
 * shared close button above the tabs, and notifies TablePanelListeners. One shared update listener
 * keeps tab titles in step with frame titles. Several TableHolder layout methods do nothing here.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
 * This class is responsible for managing a window's belief
 * tables. These tables are identified as instances of the
 * <code>NodeTableFrame</code> class.
 * 
 * It contains a tab panel used to keep track of the existing tables.
 */
public class TabbedTablePanel extends JPanel implements TableHolder {
	
	/** The currently selected tracked table */
	private NodeTableFrame selected = null;
	/** The list of tables that can be tracked */
	private LinkedList<NodeTableFrame> tables;
	/** The list of tables that are currently tracked */
	private LinkedList<NodeTableFrame> visibleTables;
	/** The pane used to view the tables */
	private JTabbedPane tablePane;
	/** The main menu panel */
	private JPanel menuPanel;
	/** The update listener */
	private NodeTableFrame.TableUpdateListener updater;
	/** The update close button */
	private NoFocusButton closeButton;
	
	/** The list of table panel listeners */
	private LinkedList<TablePanelListener> tablePanelListeners;
	
	
	/** Default constructor */
	public TabbedTablePanel() {
		// A zero minimum size lets the container's layout shrink this panel and its tabs
		// completely.
		setMinimumSize(new Dimension(0,0));
		menuPanel = null;
		setLayout(new BorderLayout());
		tablePane = new JTabbedPane();
		tablePane.setMinimumSize(new Dimension(0,0));
		// Selection changes caused by adding or removing tabs also rerun applyChange.
		tablePane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				applyChange();
			}
		});
		add(tablePane);
		tables = new LinkedList<NodeTableFrame>();
		visibleTables = new LinkedList<NodeTableFrame>();
		// JTabbedPane calls equals on each tab component with the argument, so
		// TableScroller.equals lets a NodeTable find the tab wrapping it.
		updater = new NodeTableFrame.TableUpdateListener() {
			public void tableUpdated(NodeTableFrame frame) {
				int index = tablePane.indexOfComponent(frame.getTable());
				if (index >= 0) {
					tablePane.setTitleAt(index, frame.getTitle());
				}
			}
		};
		closeButton = new NoFocusButton(UIManager.getIcon("InternalFrame.closeIcon"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// In mode 0, closing deselects the node in its network panel; otherwise it only
				// hides the tab. The button is on screen only while a table is selected, so
				// getSelectedTable is set.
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
		tablePanelListeners = new LinkedList<TablePanelListener>();
	}
	
	public NodeTableFrame getSelectedTable() {
		return selected;
	}
	
	public void addTable(NodeTableFrame frame) {
		addTable(true, frame);
	}
	
	public void addTable(boolean show, NodeTableFrame frame) {
		// A frame is registered and given the update listener only once; adding it again can still
		// show a hidden tab.
		if (tables.contains(frame)) {
			if (show && !visibleTables.contains(frame)) {
				showTable(frame);
			}
			return;
		}
		tables.add(frame);
		frame.addTableUpdateListener(updater);
		if (show) {
			showTable(frame);
		}
	}
	
	public void showTable(NodeTableFrame frame) {
		showTable(frame, false);
	}
	
	public void showTable(NodeTableFrame frame, boolean toggle) {
		try {
			//Toggle folding table
			Component selectedComponent = tablePane.getSelectedComponent();
			// With toggle set, showing the table that is already selected hides it instead.
			if (toggle && selectedComponent != null && selectedComponent.equals(frame.getTable())) {
				hideTable(frame);
				return;
			}
			
			// A new scroller is built each time a hidden table is shown, titled from the frame.
			if (!visibleTables.contains(frame)) {
				TableScroller scroller = new TableScroller(frame.getTable());
				visibleTables.add(frame);
				tablePane.add(scroller, frame.getTitle());
			}
			// Selecting the tab fires the change listener, which rebuilds the menu panel.
			tablePane.setSelectedComponent(frame.getTable());
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}
	
	
	public void hideTable(NodeTableFrame frame) {
		if (visibleTables.contains(frame)) {
			// applyChange is called directly so the menu panel is refreshed even if the pane fires
			// no change.
			tablePane.remove(frame.getTable());
			visibleTables.remove(frame);
			applyChange();
		}
	}
	
	
	
	
	/**
	 * Tables stay registered; only their tabs and visible entries are dropped.
	 */
	public void clear() {
		tablePane.removeAll();
		visibleTables.clear();
	}
	
	/**
	 * The tab is removed before the frame is disposed and unregistered.
	 */
	public void disposeTable(NodeTableFrame frame) {
		hideTable(frame);
		remove(frame);
		frame.dispose();
		tables.remove(frame);
	}
	
	/** ignored */
	public void updateTable(NodeTableFrame first, NodeTableFrame second) { }
	/** ignored */
	public void updateHiddenTable(NodeTableFrame first, NodeTableFrame second) { }
	/** ignored */
	public void arrangeTables() { }
	/** ignored */
	public void checkScrolling() { }
	/** ignored */
	public void setMaxTableWidth(int width, boolean fit) { }
		
	/**
	 * Returns copies, so callers cannot alter the panel's own lists.
	 */
	public LinkedList<NodeTableFrame> getVisibleTables() {
		return new LinkedList<NodeTableFrame>(visibleTables);
	}
	
	/**
	 * Holds every registered table, visible ones included.
	 */
	public LinkedList<NodeTableFrame> getHiddenTables() {
		return new LinkedList<NodeTableFrame>(tables);
	}
	
	/**
	 * Searches only visible frames, comparing tables by identity.
	 */
	private NodeTableFrame getFrameFor(NodeTable table) {
		for (NodeTableFrame frame: visibleTables) {
			if (table == frame.getTable()) {
				return frame;
			}
		}
		return null;
	}
	
	public void update(LinkedList<NodeTableFrame> visible,
					   LinkedList<NodeTableFrame> hidden) {
		// Always takes index 0 because hideTable shrinks the list; frames in neither argument list
		// stay registered without a tab.
		while (visibleTables.size() > 0) {
			hideTable(visibleTables.get(0));
		}
		for (NodeTableFrame frame: visible) {
			addTable(true, frame);
		}
		for (NodeTableFrame frame: hidden) {
			addTable(false, frame);
		}
	}
	
	public boolean isTableVisible(NodeTableFrame frame) {
		return visibleTables.contains(frame);
	}
	
	public void addTablePanelListener(TablePanelListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !tablePanelListeners.contains(listener)) {
			tablePanelListeners.add(listener);
		}
	}
	
	public void removeTablePanelListener(TablePanelListener listener) {
		tablePanelListeners.remove(listener);
	}
	
	public void fireTablePanelChanged() {
		for (TablePanelListener listener: tablePanelListeners) {
			listener.tablePanelChanged();
		}
	}
	
	/**
	 * showTable adds only TableScrollers, so the cast holds; listeners fire only when some table
	 * ends up selected.
	 */
	private void applyChange() {
		try {
			selected = null;
			if (tablePane.getSelectedComponent() != null) {
				selected = getFrameFor(((TableScroller) tablePane.getSelectedComponent()).getTable());
			}
			if (menuPanel != null) {
				remove(menuPanel);
			}
			if (selected == null) {
				revalidate();
				repaint();
				return;
			}
			JMenuBar menu = selected.getMenu();
			
			JPanel panel = new JPanel(new BorderLayout());
			// The menu bar fills the centre and the close button sits at the east edge.
			panel.add(menu);
			panel.add(closeButton, BorderLayout.EAST);
			panel.revalidate();
			panel.repaint();
			add(panel, BorderLayout.NORTH);
			menuPanel = panel;
			revalidate();
			repaint();
			
			fireTablePanelChanged();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}
	
	
	@SuppressWarnings("serial")
	private class TableScroller extends JPanel {
		private NodeTable table;
		public TableScroller(NodeTable table) {
			setLayout(new GridLayout(1,1));
			this.table = table;
			add(new TableWrapper(this.table, this.table, this.table.getGUINode().getVisualCPT()));
		}
		public NodeTable getTable() {
			return table;
		}
		
		public boolean equals(Object o) {
			// Equal to another scroller with an equal table, or to anything equal to its own
			// table, such as the bare NodeTable.
			return (o instanceof TableScroller && ((TableScroller) o).getTable().equals(table)) || o.equals(table);
		}
		
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
		}
	}
	
	/**
	 * Told after each applyChange that leaves a table selected.
	 */
	public interface TablePanelListener {
		public void tablePanelChanged();
	}
	
	
	@SuppressWarnings("serial")
	private class NoFocusButton extends JButton {
		public NoFocusButton(Icon icon) {
			super(icon);
			setFocusPainted(false);
			setMargin(new Insets(0,0,0,0));
		}
		public boolean isFocusable() {
			return false;
		}
		public void requestFocus() { }
		
		public boolean isOpaque() {
			return true;
		}
	}
}
