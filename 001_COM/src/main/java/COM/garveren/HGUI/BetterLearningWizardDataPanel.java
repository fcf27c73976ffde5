/*
 * Shows the wizard's learning dataset in an editable data matrix and lets the user reset it to an
 * empty set, load one from a file or save it. The dataset lives in the shared state, and a
 * replaced dataset is deleted first. Next and Save are enabled only while the dataset has rows,
 * and Back is always disabled. When the wizard keeps its domain, leaving forward copies the
 * dataset's cases into that domain. The move is refused unless the domain then has nodes and
 * cases.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.HAPI.DataSet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A Data page. This panel holds the DataTool and lets the user reset, load and save
 * the dataset used for learning.
 */
public class BetterLearningWizardDataPanel extends BetterLearningWizardPage {

    private DataMatrix data;

    private JButton save;

    private InternalDataMatrixFrame internalFrame;

    /**
     * Instantiate the panel.
     */
    public BetterLearningWizardDataPanel() {
        setLayout(new BorderLayout());

        data = new DataMatrix();
        // Called when the matrix data changes, so button states follow edits as well as loads and
        // resets.
        data.dataTouchedCallback = new Runnable() {
            public void run() {
                datasetModified();
            }
        };
        add(data, BorderLayout.CENTER);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.add(p, BorderLayout.SOUTH);
        {
            JButton resetButton = new JButton(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Reset"));
            resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Detaches the matrix before the dataset it shows is deleted.
                    data.setDataSet(null);
                    DataSet old = share.dataset;
                    if (old != null && old.isAlive()) {
                        try {
                            old.delete();
                        }
                        catch (Exception e) {
                            // A failed delete closes the wizard as completed, not cancelled, and
                            // reports the error.
                            share.closeWizard();
                            new GarverenGUIError(e);
                        }
                    }
                    share.dataset = createInitialDataset();
                    // Rebinds the matrix to the new empty set and re-evaluates the buttons, which
                    // leaves Next and Save disabled.
                    preparePanel(0);
                    share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Cleared"));
                }
            });
            p.add(resetButton);

            JButton loadButton = new JButton(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Load_File"));
            loadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    DataSet newSet = DataSetLoader.acquireFromFile();
                    // A null result from the loader leaves the current dataset and name untouched.
                    if (newSet != null) {
                        if (share.dataset != null && share.dataset.isAlive()) {
                            try {
                                data.setDataSet(null);
                                share.dataset.delete();
                            }
                            catch (Exception e) {
                                share.closeWizard();
                                new GarverenGUIError(e);

                            }
                        }
                        share.dataset = newSet;
                        preparePanel(0);
                        // The name prefix is the file name without its last extension:
                        // "survey.csv" gives "survey". With x > 0 required, a name without a dot
                        // or starting with its only dot is kept whole.
                        share.name = DataMatrix.recentDataFile.getName();
                        int x = share.name.lastIndexOf(".");
                        if (x > 0) {
                            share.name = share.name.substring(0, x);
                        }
                        share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Loaded_File")
                            + DataMatrix.recentDataFile.getName());
                    }
                }
            });
            p.add(loadButton);
        }

        save = new JButton(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Save_File"));
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only a successful save refreshes the panel and takes the name prefix from the
                // saved file.
                if (DataSetLoader.saveToFile(share.dataset)) {
                    preparePanel(0);
                    share.name = DataMatrix.recentDataFile.getName();
                    int x = share.name.lastIndexOf(".");
                    if (x > 0) {
                        share.name = share.name.substring(0, x);
                    }
                    share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Saved_File")
                        + DataMatrix.recentDataFile.getName());
                }
            }
        });
        p.add(save);
    }

    public String getTitle() {
        return GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Data_Source"); //$NON-NLS-1$
    }

    public String getHelpURL() {
        return "pages/Manual/Wizards/HelpPanes/LearningWizard/DataSource.html";
    }

    /**
     * Creates an empty dataset if none exists and binds it to the matrix. A domain kept on exit is
     * also handed to the matrix. Errors close the wizard. The final datasetModified overrides the
     * wizard's enable-all button reset for this page.
     */
    public void preparePanel(int direction) {
        try {
            if (share.dataset == null) {
                share.dataset = createInitialDataset();
            }
            data.setDataSet((share.dataset));
            if (!share.deleteDomainOnExit && share.domain != null && share.domain.isAlive()) {
                data.setDomain(share.domain);
            }
        }
        catch (Exception e) {
            share.closeWizard();
            new GarverenGUIError(e);
        }
        datasetModified();
    }

    /**
     * The page never blocks closing.
     */
    public boolean pageFinishedClose(boolean cancelled) {
        return true;
    }

    /**
     * If we have a valid domain which is kept on exit, the cases of the dataset are
     * added to it.
     */
    public boolean pageFinishedNext() {
        try {
            if (!share.deleteDomainOnExit && share.domain != null && share.domain.isAlive()) {
                // Existing cases are cleared first, so the domain ends up holding only the
                // dataset's cases, not adding to earlier ones.
                share.domain.setNumberOfCases(0);
                DataMatrix.addCases(share.domain, share.dataset);
                return share.domain.getNodes().size() > 0 && share.domain.getNumberOfCases() > 0;
            }
        }
        catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_DATA_PANEL_ERROR_Could_Not_Add_Cases")
                + e.getMessage());
            try {
                // Clears any partly added cases after a failure; an error while clearing is
                // ignored.
                share.domain.setNumberOfCases(0);
            }
            catch (Exception ex) {
            }
            return false;
        }
        // Reached when the domain is not kept or is missing or dead. The move is allowed only if
        // the domain is not kept.
        return share.deleteDomainOnExit;
    }

    public boolean pageReverted() {
        // Moving back from this page is always refused.
        return false;
    }

    /**
     * On failure the wizard is closed and null is stored as the dataset. datasetModified then
     * disables the buttons when it reads the row count.
     */
    private DataSet createInitialDataset() {
        try {
            return new DataSet();
        }
        catch (Exception e) {
            share.closeWizard();
            new GarverenGUIError(e);
            return null;
        }
    }

    /**
     * Back is always disabled here, and Next and Save need at least one row. Any exception, such
     * as a null dataset, leaves all three disabled. It also clears the status message, so callers
     * write their message afterwards.
     */
    private void datasetModified() {
        try {
            share.backButton.setEnabled(false);
            share.nextButton.setEnabled(false);
            save.setEnabled(false);
            if (share.dataset.getNumberOfRows() > 0) {
                share.nextButton.setEnabled(true);
                save.setEnabled(true);
            }
        }
        catch (Exception e) {
        }
        share.writeWizardStatus("");
    }

}
