/*
 * Contract shared by TabbedTablePanel and TablePanel for holding NodeTableFrames, each either
 * shown or hidden, with a selected frame, show, hide and toggle, replacement of one frame by
 * another, layout hooks and a bulk update from visible and hidden lists.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.LinkedList;

public interface TableHolder {

    public NodeTableFrame getSelectedTable();

    public void addTable(NodeTableFrame table);
    public void addTable(boolean visible, NodeTableFrame table);
    public void hideTable(NodeTableFrame table);
    public void clear();
    public void disposeTable(NodeTableFrame table);
    public void updateTable(NodeTableFrame oldFrame, NodeTableFrame newFrame);
    public void updateHiddenTable(NodeTableFrame oldFrame, NodeTableFrame newFrame);

    public void showTable(NodeTableFrame table);
    public void showTable(NodeTableFrame table, boolean toggle);
    public void arrangeTables(); // automatically layout open tables
    public LinkedList<NodeTableFrame> getVisibleTables();
    public LinkedList<NodeTableFrame> getHiddenTables();
    public void checkScrolling();
    public void setMaxTableWidth(int width, boolean updateCPTs);

    /**
     * Only TablePanel's implementation declares this exception.
     */
    public void update(LinkedList<NodeTableFrame> visible, LinkedList<NodeTableFrame> hidden) throws ExceptionGarveren;
    public boolean isTableVisible(NodeTableFrame table);

} // TableHolder
