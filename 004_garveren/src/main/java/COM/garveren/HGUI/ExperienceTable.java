/*
 * Shows a node's experience table as an editable single-row table. It reuses the bar-table base
 * class with non-bar renderer and editor settings. changeNode installs a fresh
 * ExperienceTableModel for a new node and re-points the inherited data and column models at it.
 * reset fills every cell with one value through the model. The two export methods write the node's
 * raw experience data as a delimited line or as a LaTeX row.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ExperienceTable extends BarNodeTable{

    public ExperienceTable(COM.garveren.HAPI.Node node, TableModel dataModel, TableColumnModel columnModel) {
	super(dataModel, columnModel);
	this.node = node;
	// Repainting on focus loss redraws the cells once the table stops being the focus owner.
	addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent fe) {
		    repaint();
		}
	    });
	renderer = new BarNodeTableCellRenderer(false);
	editor = new BarNodeTableCellEditor(false);
	// The same renderer handles Object and Double cells, so numeric counts and placeholder strings
	// look alike.
	setDefaultRenderer(Object.class, renderer);
	setDefaultRenderer(Double.class, renderer);
	setCellEditor(editor);
    }
    

    /**
     * Replaces the table's model with one for node, passes the node to the data and column models,
     * forces data mode on, and reconfigures the enclosing scroll pane.
     */
    protected void changeNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren{
	NodeTableModel model = (NodeTableModel)getModel();
	this.node = node;
	setModel(new ExperienceTableModel(node));
	((NodeTableModel)dataModel).setNode(node);
	((NodeTableColumnModel)columnModel).setNode(node);
	((NodeTableModel)getModel()).setDataMode(true);
	configureEnclosingScrollPane();
    }

    /**
     * Display mode requests are ignored for experience tables.
     */
    public void setDisplayMode(int displayMode) {}
    
    /** 
     * Reset values in the current table to <code>value</code>.
     *
     * @param value the uniform value to replace all existing table
     * entries.
     */
    public void reset (int value) throws ExceptionGarveren {
        // stop edit of current cell, if any
        stopEditing ();
        
        // Editing is stopped first so a pending cell edit cannot overwrite the reset. Then every
        // cell gets the value; for example reset(1) writes 1.0 to every count.
        NodeTableModel  model = (NodeTableModel)getModel ();
        for (int c = 0; c < model.getColumnCount (); c++)
            for (int r = 0; r < model.getRowCount (); r++)
                model.setValueAt(new Double (value), r, c);
        
        repaint();
    }

    // need to overwrite process key event to give the focus to the 
    // editor component when in edit mode
    public void processKeyEvent(KeyEvent e) {
        // While an editor is open, keys other than Tab and Enter go straight to it. Tab and Enter
        // go through normal table handling, and the event is consumed in both cases.
        if ((editorComp != null) && 
	    (e.getKeyCode() != KeyEvent.VK_TAB) &&
	    (e.getKeyCode() != KeyEvent.VK_ENTER))
        editorComp.dispatchEvent(e);
        else
	    super.processKeyEvent(e);
        e.consume();
    }	


    /**
     * Writes a header line, then all entries on one line with separator only between them. Data
     * [2.0, 3.0] with "," prints "2.0,3.0".
     */
    protected void exportToDelimited(PrintWriter out, String separator) throws ExceptionGarveren {
	double elem[] = null;
	if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
	    elem = ((COM.garveren.HAPI.DiscreteChanceNode) node).getExperienceTable().getData();
	}
	else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
	    elem = ((COM.garveren.HAPI.ContinuousChanceNode) node).getExperienceTable().getData();
	}
	out.println(GarverenGUIConstants.get("MISCELLANEOUS_experience"));
	for (int i = 0; i < elem.length; i++) {
	    out.print(elem[i] + ((i < (elem.length - 1))? separator : ""));
	}
	out.println();
    }

    /**
     * Writes the header followed by " & value" for each entry, then a LaTeX row break and \hline
     * on the same line.
     */
    protected void exportToLatex(PrintWriter out) throws ExceptionGarveren {
	double elem[] = null;
	if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
	    elem = ((COM.garveren.HAPI.DiscreteChanceNode) node).getExperienceTable().getData();
	}
	if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
	    elem = ((COM.garveren.HAPI.ContinuousChanceNode) node).getExperienceTable().getData();
	}
	out.print(GarverenGUIConstants.get("MISCELLANEOUS_experience"));
	for (int i = 0; i < elem.length; i++) {
	    out.print(" & " + elem[i]);
	}
	out.println ("\\\\\\hline");
    }    
}
