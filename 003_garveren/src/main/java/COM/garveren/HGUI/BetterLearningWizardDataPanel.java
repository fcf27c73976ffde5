/*
 * Shows the wizard's shared dataset in an editable DataMatrix, with buttons to reset it, load it
 * from a file or save it. Each action ends in preparePanel, which rebinds the matrix to
 * share.dataset. datasetModified then enables Next and Save only when the dataset has rows. When
 * the domain is persistent, pageFinishedNext copies the dataset into it as cases.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.DataSet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A Learning Wizard page that displays the collected data.
 */
public class BetterLearningWizardDataPanel extends BetterLearningWizardPage {
  private DataMatrix data;
  private JButton save;

	public BetterLearningWizardDataPanel() {
    this.setLayout(new BorderLayout());
    data = new DataMatrix();
    // Each time the matrix invokes this callback, Next and Save are re-gated on the current row
    // count.
    data.dataTouchedCallback = new Runnable() {
			public void run() {
        datasetModified();
      }
    };
    this.add(data, BorderLayout.CENTER);
    JPanel s = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    this.add(s, BorderLayout.SOUTH);
    JButton button = new JButton("Reset"); {
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // The matrix is detached before the old dataset is deleted, so it never displays a
          // deleted dataset.
          data.setDataSet(null);
          DataSet oldDs = share.dataset;
          if (oldDs != null && oldDs.isAlive()) {
            try {
              oldDs.delete();
            } catch (Exception e) {
              share.closeWizard();
              new GarverenGUIError(e);
            }
          }
          share.dataset = createInitialDataset();
          preparePanel(0);
          share.writeWizardStatus("Cleared!");
        }
      });
      s.add(button);
    }
    button = new JButton("Load File"); {
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // A null result leaves the dataset, wizard name and status untouched.
          DataSet ds = DataSetLoader.acquireFromFile();
          if (ds != null) {
            if (share.dataset != null && share.dataset.isAlive()) {
              try {
                data.setDataSet(null);
                share.dataset.delete();
              } catch (Exception e) {
                share.closeWizard();
                new GarverenGUIError(e);
              }
            }
            share.dataset = ds;
            preparePanel(0);
            // The wizard name is the file name without its last extension: "survey.data.csv" gives
            // "survey.data", while ".csv" (dot at index 0) or a name with no dot is kept whole.
            share.name = DataMatrix.recentDataFile.getName();
            int i = share.name.lastIndexOf(".");
            if (i > 0) share.name = share.name.substring(0, i);
            share.writeWizardStatus("Loaded: " + DataMatrix.recentDataFile.getName());
          }
        }
      });
      s.add(button);
    }
    save = new JButton("Save File"); {
      save.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          if (DataSetLoader.saveToFile(share.dataset)) {
            preparePanel(0);
            share.name = DataMatrix.recentDataFile.getName();
            int i = share.name.lastIndexOf(".");
            if (i > 0) share.name = share.name.substring(0, i);
            share.writeWizardStatus("Saved: " + DataMatrix.recentDataFile.getName());
          }
        }
      });
      s.add(save);
    }
	}


	public String getTitle() {return "Data Source";}
	public String getHelpURL() {return "help/dataAcquisitionHelp.html";}


  public void preparePanel(int message) {
    try {
      // A fresh empty dataset is created on first entry or when share.dataset is null.
      if (share.dataset == null) share.dataset = createInitialDataset();
      data.setDataSet(share.dataset);
      // Only a persistent, still-alive domain is attached to the matrix; a domain the wizard
      // deletes on exit is not shown here.
      if (!share.deleteDomainOnExit && share.domain != null && share.domain.isAlive()) {
        data.setDomain(share.domain);
      }
    } catch (Exception e) {
      share.closeWizard();
      new GarverenGUIError(e);
    }
    datasetModified();
  }


  public boolean pageFinishedClose(boolean forced) {
    return true;
  }


  public boolean pageFinishedNext() {
    try {
      // The case count is reset to 0 first so earlier cases do not pile up; advancing needs at
      // least one node and one case.
      if (!share.deleteDomainOnExit && share.domain != null && share.domain.isAlive()) {
        share.domain.setNumberOfCases(0);
        DataMatrix.addCases(share.domain, share.dataset);
        return (share.domain.getNodes().size() > 0 && share.domain.getNumberOfCases() > 0);
      }
    } catch (Exception e) {
      new GarverenGUIError("Could not add cases. " + e.getMessage());
      try {share.domain.setNumberOfCases(0);} catch (Exception e2) {}
      return false;
    }
    // True for a wizard-owned domain; false when a persistent domain is null or no longer alive.
    return share.deleteDomainOnExit;
  }


  public boolean pageReverted() {
    return false;
  }


  private DataSet createInitialDataset() {
    try {
      return new DataSet();
    } catch (Exception e) {
      share.closeWizard();
      new GarverenGUIError(e);
    }
    return null;
  }


  private void datasetModified() {
    try {
      // Back is always disabled here. Any exception, such as a null dataset, leaves all three
      // buttons disabled, and the status line is cleared either way.
      share.backButton.setEnabled(false);
      share.nextButton.setEnabled(false);
      save.setEnabled(false);
      if (share.dataset.getNumberOfRows() > 0) {
        share.nextButton.setEnabled(true);
        save.setEnabled(true);
      }
    } catch (Exception e) {}
    share.writeWizardStatus("");
  }

}
