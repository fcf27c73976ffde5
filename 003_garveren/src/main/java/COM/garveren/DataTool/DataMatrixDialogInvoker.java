package COM.garveren.DataTool;

import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * This interface provides access to some methods in DataTool, which may be
 * needed by the data matrix.
 */
interface DataMatrixDialogInvoker {
    /**
     * Callbacks the data matrix uses to reach DataTool.
     */
    public int askUserIfWishesToIgnoreFilteredColumns( Collection<String> discardedColumns );
    public JDialog getPropagationProgressDialog( JLabel propagationProgressLabel );
}
