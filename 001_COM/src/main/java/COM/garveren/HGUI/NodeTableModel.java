package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.LinkedList;

import javax.swing.table.DefaultTableModel;

/**
 * The class for handling the data in a NodeTable.
 */
public class NodeTableModel extends DefaultTableModel {
  /**
   * This is a list of its own, separate from DefaultTableModel's listeners, and used only by
   * fireModelDataChanged.
   */
  private LinkedList<GenericTable.TableModelListener> modelListeners =
      new LinkedList<GenericTable.TableModelListener> ();

  public void addTableModelListener(GenericTable.TableModelListener modelListener) {
    modelListeners.add(modelListener);
  }

  public void removeTableModelListener(GenericTable.TableModelListener modelListener) {
    modelListeners.remove(modelListener);
  }

  /**
   * issues a notification event
   */
  protected void fireModelDataChanged() {
    // A listener that adds or removes listeners during notification would make this iterator fail.
    java.util.Iterator<GenericTable.TableModelListener> it = modelListeners.iterator();
    while (it.hasNext()) {
      it.next().tableDataChanged();
    }
  }

  COM.garveren.HAPI.Node node = null;

  /**
   * binds the node to this table model
   * @param n
   * @throws ExceptionGarveren
   */
  public void setNode(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
    node = n;
    // A structure change is fired because the row and column counts depend on whether a node is
    // bound.
    fireTableStructureChanged();
  }

  /**
   * the data mode setting for the table model
   */
  boolean dataMode = true;

  /**
   * sets the data mode (view) for this table model
   * @param val
   */
  public void setDataMode(boolean val) {
    dataMode = val;
  }

  public boolean getDataMode() {
    return dataMode;
  }

  /**
   * the expression mode switch for discrete nodes
   */
  boolean expressionMode = false;

  /**
   * sets the expression mode rendering for discrete nodes
   * @param val true = expression mode
   * @throws ExceptionGarveren
   */
  public void setExpressionMode(boolean val) throws ExceptionGarveren {
    expressionMode = val;
  }

  public boolean getExpressionMode() {
    return expressionMode;
  }

  public void invalidateModel() {}

  boolean disposed = false;

  public void dispose() {
    disposed = true;
  }

  public void generate() throws ExceptionGarveren {}

  public Object getValueAt(int row, int column) {
    return "?";
  }

  /**
   * makes text fields to be editable table cells
   */
  public boolean isCellEditable(int row, int column) {
    return column >= 0;
  }

  /**
   * There is one row and one column while a node is bound, and none otherwise.
   */
  public int getRowCount() {
    if (node != null) {
      return 1;
    } else {
      return 0;
    }
  }

  public int getColumnCount() {
    if (node != null) {
      return 1;
    } else {
      return 0;
    }
  }

  private Object[][] stored = null;

  public void store() {
    // The snapshot is sized by the current counts; restore copies only the part that still fits.
    stored = new Object[getRowCount()][getColumnCount()];
    for (int i=0; i<stored.length; i++)
    for (int j=0; j<stored[i].length; j++)
      stored[i][j] = getValueAt(i, j);
  }

  public void restore() {
    // Without a prior store this does nothing.
    if (stored == null) return;
    // A discrete chance model in data mode gets the whole snapshot as its data vector.
    if (this instanceof DiscreteChanceNodeTableModel && dataMode)
      ((DiscreteChanceNodeTableModel)this).setDataVector(stored);
    else
    for (int i=0; i<stored.length && i < getRowCount(); i++)
    for (int j=0; j<stored[i].length && j < getColumnCount(); j++)
      setValueAt(stored[i][j], i, j);
  }

  public void setDisplayMode(int mode) throws ExceptionGarveren {}

  public int getDisplayMode() {
    return -1;
  }

  /**
   * These values index attribValues: 0 is "values", 1 is "labels".
   */
  public static final int STATE_MODE_VALUE = 0;
  public static final int STATE_MODE_LABEL = 1;
  public static final String[] attribValues = new String[]
      {"values", "labels"};
}
