/*
 * Shows a DataMatrix in an ownerless, modeless dialog with its own menu bar, built and made
 * visible by the constructor. Closing the window runs both registered listeners: one detaches and
 * deletes the shown dataset and drops the frame from the main frame's windows list, the other asks
 * the main frame to remove the frame. Menu setup and merging are passed to
 * DataMatrixFrameFunctions.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenu;
import COM.garveren.UI.GarverenMenuItem;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.InternalFrameEvent;

public class FloatingDataMatrixFrame extends JDialog implements DataMatrixFrame {
    private final DataMatrix      _matrix =new DataMatrix();
    private final GarverenMenu       _menu   =new GarverenMenu();

    public FloatingDataMatrixFrame(String title) {
        // No owner window, and modeless so other windows stay usable while it is open.
        super((JFrame)null, title, Dialog.ModalityType.MODELESS );
        // Inside the anonymous listeners this names the adapter, so the dialog is captured here.
        final FloatingDataMatrixFrame frame = this;
        setTitle(title);
        setJMenuBar(menu());
        add(matrix());
        setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/garveren.gif")));
        setSize(200,200);
        addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    try {
                        DataSet ds=matrix().getDataSet();
                        // The matrix is cleared before the dataset is deleted, so it never holds a
                        // deleted dataset; an empty matrix skips the delete.
                        matrix().setDataSet(null);
                        if (ds!=null)
                            ds.delete();
                    } catch (ExceptionGarveren e) {
                        ErrorHandler.error(e);
                    }
                    // The windows list is refreshed only when the frame was actually in it.
                    if (Garveren.mainFrame.removeDataMatrixFrameFromWindowsList(frame))
                        Garveren.mainFrame.updateWindowsList();
                }
            });

        // The internal-frame handler is never invoked for a dialog's window events; closing
        // detaches the propagator.
        addWindowListener(new WindowAdapter() {
                public void internalFrameActivated(InternalFrameEvent e) {
                    Garveren.mainFrame.minimizeMenuBar();
                }
                @Override
                public void windowClosing(WindowEvent e) {
                    Garveren.mainFrame.removeDataMatrixFrame(frame);
                }
            });

        // Callers get an already visible dialog, with menu and matrix in place.
        setVisible(true);

    }

    public void addDefaultMenues() {
        DataMatrixFrameFunctions.addDefaultMenues(this);
    }

    public DataMatrix matrix() {
        return _matrix;
    }

    public GarverenMenu menu() {
        return _menu;
    }

    /**
     * Adds the "Data Frame: " prefix once: "Sales" becomes "Data Frame: Sales", an already
     * prefixed title is kept, and null gives "Data Frame".
     */
    public void setTitle(String title) {
        if (title == null )
            super.setTitle("Data Frame");
        else
            if (title.startsWith("Data Frame: "))
                super.setTitle(title);
            else
                super.setTitle("Data Frame: "+title);		
    }
	
    public void mergeWith() {
        DataMatrixFrameFunctions.mergeWith(this);
    }

    /**
     * The item's label is set when the menu entry is prepared, and a click runs the item.
     */
    public void addDynamicMenuItem(final DataMatrixFrame.IDynamicMenuItem item) {
        menu().addGarverenMenu(item.getTopPanelMenuName(), new GarverenMenuItem() {
                public void prepare() {
                    setLabel(item.getName());
                }
                public void clicked() {
                    item.run();
                }
            });
    }
}
