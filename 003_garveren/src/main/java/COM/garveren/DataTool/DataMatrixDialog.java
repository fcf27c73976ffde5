/*
 * Shows a data set in a DataMatrix inside a modal dialog. One variant has Ok and Cancel and
 * reports the choice; the other has no buttons and only shows the data for viewing or editing.
 * Both attach the data set and domain before showing the dialog and detach them once it closes.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DataMatrixDialog {

    public static boolean showDataDialogOkCancel(DataSet data, Domain domain) {
        DataMatrix dataComponent = new DataMatrix();
        dataComponent.setDataSet(data);
        dataComponent.setDomain(domain);

        // A one-element array lets the anonymous listeners store a result that the method reads
        // after the dialog closes.
        final boolean[] res = new boolean[] { false };

        final JButton ok = new JButton("Ok");
        final JButton cancel = new JButton("Cancel");

        final JOptionPane optionPane = new JOptionPane(dataComponent,
                                 JOptionPane.PLAIN_MESSAGE,
                                 JOptionPane.OK_CANCEL_OPTION,
                                 null, new Object[]{ok, cancel}, null);

        // createDialog returns a modal dialog, so setVisible blocks until a button disposes it.
        // Closing the window instead leaves the result false.
        final JDialog dialog = optionPane.createDialog(null, "Data");

        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                res[0] = true;
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                res[0] = false;
                dialog.dispose();
            }
        });
        dialog.setVisible(true);

        // Detaches the data set and domain once the dialog has closed.
        dataComponent.setDataSet(null);
        dataComponent.setDomain(null);

        return res[0];
    }

    /**
     * Show (possibly edit) data.
     */
    public static void showDataDialog(DataSet data, Domain domain) {
        DataMatrix dataComponent = new DataMatrix();
        dataComponent.setDataSet(data);
        dataComponent.setDomain(domain);

        // With an empty options array the pane shows no buttons, so the dialog closes only through
        // its window.
        final JOptionPane optionPane = new JOptionPane(dataComponent,
                                 JOptionPane.PLAIN_MESSAGE,
                                 JOptionPane.UNDEFINED_CONDITION,
                                 null, new Object[]{}, null);

        final JDialog dialog = optionPane.createDialog(null, "Data");
        dialog.setVisible(true);

        dataComponent.setDataSet(null);
        dataComponent.setDomain(null);
    }

}
