/*
 * Chart view of a node's table, tied to an editable GenericTable. Clicking a chart cell moves
 * focus, editing and selection in that table, then notifies the one listener set by
 * addSelectedListener. getValue reads numbers from the node's table by flat index. Outside run
 * mode, shouldPaint hides the chart when the node's table model reports an invalid table.
 */
package COM.garveren.HGUI;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Graphically displays a table with different modes depending on the editing.
 */

public class ModeGraphicTable extends ColorChart {  

  public static final int RUN_MODE = 0;
  public static final int EXPRESSION_MODE = 1;

  /**
   * Checked on each click and each paint, so setMode takes effect at once.
   */
  private int mode;
  private GenericTable gtable;
  /**
   * A single listener slot; addSelectedListener replaces any earlier listener.
   */
  ChangeListener ScrollListener;

  public ModeGraphicTable(Node guiNode, int mode, GenericTable genTable) {
    super(guiNode);
    this.mode = mode;
    // The click listener reads gtable only when a click arrives, so it can be attached before
    // gtable is set.
    addListener();
    this.gtable = genTable;

  }

  public void setMode(int newMode) {
    mode = newMode;
  }

  public void addSelectedListener(ChangeListener list) {
    ScrollListener = list;
  }

  private void addListener() {
    ClickListener listener = new ClickListener() {
        public void clicked(int col, int row) {
	  if (mode == RUN_MODE || mode == EXPRESSION_MODE) {
            gtable.grabFocus();
          	  gtable.stopEditing();
                // Chart rows are converted to table rows by subtracting the view position; row 2
                // with a view position of 5 gives -3.
                int r = row - gtable.getViewPosition();
          	  ListSelectionModel 
          	    lsm = gtable.getSelectionModel(),
          	    colSelMod = gtable.getColumnModel().getSelectionModel();
		  // A negative r means the click lies above the visible rows. In that case the adjusting
		  // flags are cleared, editCellAt gets the negative row, and the selection goes to row 0.
		  if (r < 0) {
          	    lsm.setValueIsAdjusting(false);
          	    colSelMod.setValueIsAdjusting(false);
		    gtable.editCellAt(col, r);
	            gtable.changeSelection(col, 0, false, false);
		  } else {
	            gtable.changeSelection(col, r, false, false);
		  }
		if (ScrollListener != null) 
		  ScrollListener.stateChanged(new ChangeEvent(new Object()));
		}
        }
      };
    addClickListener(listener);

  }

  /**
   * Builds a flat index into the node's table: one entry per parent configuration for a utility
   * node, otherwise parentIndex times the state count plus selfIndex. With 3 states, parent 2 and
   * self 1, that gives 7. Errors are reported and 0 is returned.
   */
  public float getValue(int parentIndex, int selfIndex) {
    try {
      if (guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode) { 
        return (float)((COM.garveren.HAPI.UtilityNode)guiNode.getAPINode()).getTable().getDataItem(parentIndex*1
							    + selfIndex);
      } else {
        int sz = ((COM.garveren.HAPI.DiscreteNode)guiNode.getAPINode()).getNumberOfStates();
        return (float)(((COM.garveren.HAPI.DiscreteNode)guiNode.getAPINode()).getTable().getDataItem(parentIndex*sz
								     + selfIndex));
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    return 0;
  }

  /**
   * Run mode always paints. Otherwise the chart paints only if the table model matching the node
   * type (utility, decision, else chance) says the table is valid; any error yields false.
   */
  public boolean shouldPaint() {
    try {
      if (mode == RUN_MODE)
        return true;
      if ( guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode ) { 
        if (((UtilityNodeTableModel)guiNode.getTable().getTable().getTable().
                 getModel()).getInvalidTable())
          return false;
        else
          return true;
      }
      if ( guiNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode ) { 
        if (((DiscreteDecisionNodeTableModel)guiNode.getTable().getTable().getTable().
                 getModel()).getInvalidTable())
          return false;
        else
          return true;
      }
      if (((DiscreteChanceNodeTableModel)guiNode.getTable().getTable().getTable().
               getModel()).getInvalidTable())
        return false;
      else
        return true;
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    return false;
  }
}
