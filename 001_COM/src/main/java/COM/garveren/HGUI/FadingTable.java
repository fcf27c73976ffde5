package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the fading table of a discrete chance node below its probability table, in the same way
 * as ExperienceTable shows the experience table.
 */
public class FadingTable extends BarNodeTable {

    public FadingTable(COM.garveren.HAPI.Node node, TableModel dataModel, TableColumnModel columnModel) {
	super(dataModel, columnModel);
	this.node = node;
	addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent fe) {
		    repaint();
		}
	    });
	renderer = new BarNodeTableCellRenderer(false);
	editor = new BarNodeTableCellEditor(false);
	setDefaultRenderer(Object.class, renderer);
	setDefaultRenderer(Double.class, renderer);
	setCellEditor(editor);
    }

    /**
     * Switches to another node with a new FadingTableModel in data mode.
     */
    protected void changeNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
	this.node = node;
	setModel(new FadingTableModel(node));
	((NodeTableColumnModel) columnModel).setNode(node);
	((NodeTableModel) getModel()).setDataMode(true);
	configureEnclosingScrollPane();
    }

    /**
     * The display mode is ignored; fading factors are always shown as data.
     */
    public void setDisplayMode(int displayMode) {}

    // While editing, keys other than Tab and Enter go to the editor component.
    public void processKeyEvent(KeyEvent e) {
        if ((editorComp != null) &&
	    (e.getKeyCode() != KeyEvent.VK_TAB) &&
	    (e.getKeyCode() != KeyEvent.VK_ENTER))
            editorComp.dispatchEvent(e);
        else
	    super.processKeyEvent(e);
        e.consume();
    }

    protected void exportToDelimited(PrintWriter out, String separator) throws ExceptionGarveren {
	double elem[] = ((COM.garveren.HAPI.DiscreteChanceNode) node).getFadingTable().getData();
	out.println(GarverenGUIConstants.get("str_fading"));
	for (int i = 0; i < elem.length; i++) {
	    out.print(elem[i] + ((i < (elem.length - 1)) ? separator : ""));
	}
	out.println();
    }

    protected void exportToLatex(PrintWriter out) throws ExceptionGarveren {
	double elem[] = ((COM.garveren.HAPI.DiscreteChanceNode) node).getFadingTable().getData();
	out.print(GarverenGUIConstants.get("str_fading"));
	for (int i = 0; i < elem.length; i++) {
	    out.print(" & " + elem[i]);
	}
	out.println("\\\\\\hline");
    }
}
