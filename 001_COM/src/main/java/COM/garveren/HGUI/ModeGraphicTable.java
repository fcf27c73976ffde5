package COM.garveren.HGUI;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

/**
 * A component which can be used for selecting a table row and column and display
 * its values as a color chart depending on the running mode of Garveren.
 * 
 */

public class ModeGraphicTable extends ColorChart {
	/**
	 * Value used for identifying the run mode. {@see #setMode(long)}
	 */
	public final static long RUN_MODE=0;
	/**
	 * Value used for identifying the expression mode. {@see #setMode(long)}
	 */
	public final static long EXPRESSION_MODE=1;

	private long mode;

	private GenericTable gtable;

	ChangeListener ScrollListener;
	
	/**
	 * Constructs a mode graphic table for a given node. The
	 * running mode and a <code>GenericTable</code> have to be
	 * specified.
	 * @param aNode      the node for which the table should be displayed graphically.
	 * @param aMode      the mode which should be shown.
	 * @param aGChart    the table in which row and column has to be selected
	 */
	public ModeGraphicTable(Node aNode,long aMode,GenericTable aGChart){
		super(aNode);
		mode=aMode;
		// The click listener reads gtable only when a click arrives, so registering it before
		// gtable is assigned works.
		addListener();
		gtable = aGChart;
	}

	/**
	 * Set the mode in which the table should be displayed.
	 *
	 * The following values are supported*:
	 *      {@link #RUN_MODE RUN_MODE},
	 *      {@link #EXPRESSION_MODE EXPRESSION_MODE}.
	 *
	 * @param  aNewMode  the new mode.
	 */
	public void setMode(final long aNewMode) {
		mode = aNewMode;
	}

	/**
	 * Holds a single listener: a later call replaces the earlier one, and null stops
	 * notifications.
	 */
	public void addSelectedListener(final ChangeListener aListener) {
		ScrollListener=aListener;
	}

	/**
	 * Selects the clicked cell in the generic table and notifies the selection listener.
	 */
	private void addListener() {
		addClickListener(
				new ClickListener() {
					public void clicked(long aR, long aC) {
						// Clicks in any other mode are ignored.
						if ((mode==RUN_MODE) || (mode==EXPRESSION_MODE)) {
							gtable.grabFocus();
							gtable.stopEditing();
							// After this shift, a negative column means the click fell on a
							// parent-value column rather than a state column.
							aC-=gtable.getViewPosition(); // subtract number of parent values.
							ListSelectionModel rowSelectionModel= gtable.getSelectionModel();
							ListSelectionModel columnSelectionModel= gtable.getColumnModel().getSelectionModel();
							// Clicks on parent values send the negative column to editCellAt and
							// then select the row's first data column.
							if (aC < 0 ){
								rowSelectionModel.setValueIsAdjusting(false);
								columnSelectionModel.setValueIsAdjusting(false);
								gtable.editCellAt((int)aR, (int)aC);
								gtable.changeSelection((int)aR, 0, false, false);
							}
							else{
								gtable.changeSelection((int)aR, (int)aC, false, false);
							}
							// The event source is a fresh object, so listeners cannot tell which
							// table sent it.
							if (ScrollListener != null) {
								ScrollListener.stateChanged(new ChangeEvent(new Object()));
							}
						}
					}
				}
		);
	}

	/**
	 * Returns the table value for the given row and column, or 0 if it
	 * cannot be read.
	 */

	public float getValue(int r, int c) {
		try {
			// Utility tables hold one value per row, so the index is r + c; for example, r=3 and
			// c=0 reads item 3.
			if (guiNode.getAPINode() instanceof UtilityNode)
			{
				UtilityNode nd=(UtilityNode)guiNode.getAPINode();
				Table t=nd.getTable();
				return (float)t.getDataItem(r*1+c);
			}
			DiscreteNode nd=(DiscreteNode)guiNode.getAPINode();
			int nn=nd.getNumberOfStates();
			Table t=nd.getTable();
			
			// Discrete tables are row-major with one column per state; for example, 3 states with
			// r=2 and c=1 read item 2*3+1 = 7.
			return (float)t.getDataItem(r*nn+c);
		}
		catch (Exception e) {
			// Any failure is reported, and the method falls through to return 0.
			new GarverenGUIError(e);
		}
		return 0.0f;		
	}

	public boolean shouldPaint() {
		try {
			// Run mode always paints; other modes paint unless the node's table model is flagged
			// invalid.
			if (mode==RUN_MODE)
				return true;
			if (guiNode.getAPINode() instanceof UtilityNode)
			{
				UtilityNodeTableModel m=(UtilityNodeTableModel) guiNode.getTable().getTable().getTable().getModel();
				if (m.getInvalidTable()) return false;
				else return true;
			}
			else if (guiNode.getAPINode() instanceof DiscreteDecisionNode)
			{
				DiscreteDecisionNodeTableModel m=(DiscreteDecisionNodeTableModel) guiNode.getTable().getTable().getTable().getModel();
				if (m.getInvalidTable()) return false;
				else return true;

			}
			else if (guiNode.getAPINode() instanceof DiscreteChanceNode)
			{
				DiscreteChanceNodeTableModel m=(DiscreteChanceNodeTableModel) guiNode.getTable().getTable().getTable().getModel();
				if (m.getInvalidTable()) return false;
				else return true;
			}
			else if (guiNode.getAPINode() instanceof DiscreteFunctionNode)
			{
				DiscreteFunctionNodeTableModel m=(DiscreteFunctionNodeTableModel) guiNode.getTable().getTable().getTable().getModel();
				if (m.getInvalidTable()) return false;
				else return true;

			}
			else
			{
				return true;
			}
		}
		catch (Exception e) {
			new GarverenGUIError(e);
		}
		// Reached only after an exception, so a failed check suppresses painting.
		return false;

	}

}
