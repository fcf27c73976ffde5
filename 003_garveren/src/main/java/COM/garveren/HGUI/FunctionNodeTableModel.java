/*
 * Supplies a read-only, single-column table for an API FunctionNode, with one row per parent. In
 * data mode every cell is empty; otherwise row i shows the title of parent i. Any failure during
 * lookup yields an empty cell or zero rows.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

public class FunctionNodeTableModel
  extends NodeTableModel {
  
  COM.garveren.HAPI.FunctionNode node;
  boolean dataMode = true;

  public void setNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
    // A node that is not a function node raises ClassCastException here.
    this.node = (COM.garveren.HAPI.FunctionNode)node;
    fireTableStructureChanged();
  }

  public void setDataMode(boolean dataMode) {
    this.dataMode = dataMode;
  }

  public Object getValueAt(int row, int column) {
    try {
      if (dataMode) {
	return "";
      } else {
	NodeList links = node.getParents();
	// Returns the title of the parent at index row; a row outside the parent list falls through to
	// "".
	for (int i = 0, n = links.size(); i < n; i++) {
	  if (i == row) {
	    return COM.garveren.HGUI.GarverenGUIUtils.getNodeTitle(links.get(i));
	  }
	}
        return "";
      }
    } catch (Exception e) {
        return "";
    }
  }

  public void setValueAt(Object o, int row, int column) {
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public int getRowCount() {
    try {
      NodeList nodes = node.getParents();
      return nodes.size();
    } catch (Exception e) {
      // This also covers the state before setNode, when node is still null.
      return 0;
    }
  }

  public int getColumnCount() {
    return 1;
  }
}
