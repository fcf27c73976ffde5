package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.ErrorHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Listener for deleting node information from a dataset.
 *
 */
class DeleteNodeInformationListener implements ActionListener {

    private final DataSet theDataset; //< The dataset to delete columns for.

    private final NodeInformation info; //< Information about elements to delete.
    
    private final JComponent containingPanel;
    private final JComponent jElement;
     

    /**
     * Construct a button handler for deleting columns.
     *
     * @param theDataset the dataset to delete from. Must be non-null.
     *
     * @param info information about elemetns to delete.
     */
    DeleteNodeInformationListener(DataSet theDataset, NodeInformation info, 
                                  JComponent containingPanel, JComponent jElement) {
        // These checks run only when assertions are enabled. Otherwise nulls are stored and fail
        // later, on first use.
        assert theDataset != null: "construction of a delethandler with null dataset not possible";
        assert info != null;
        assert containingPanel != null ;
        assert jElement != null ;
        this.theDataset = theDataset;
        this.info = info;
        this.containingPanel = containingPanel ;
        this.jElement = jElement ;
        assert this.theDataset != null: "construction of a delethandler with null dataset not possible";
    }

    @Override
    public void actionPerformed(ActionEvent theEvent) {
        // Delete from backend first
        try {
            // The dataset is changed before the element is removed from the panel. If deleteFrom
            // throws, the error is reported and the element stays in the panel.
            info.deleteFrom(theDataset);
        } catch (ExceptionGarveren theException) {
            ErrorHandler.error(theException);
            return;
        }
        // Then remove the element from the GUI and refresh the panel
        containingPanel.remove(jElement);
        // The panel must be revalidated so its layout is recomputed without the removed element,
        // and repainted so the area it used is redrawn.
        containingPanel.revalidate();
        containingPanel.repaint();

    }
}
