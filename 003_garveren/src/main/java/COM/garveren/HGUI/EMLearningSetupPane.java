/*
 * Modal dialog that sets up EM learning for a domain. The user loads a data file, which enables
 * OK, and can edit the maximum number of iterations and the log-likelihood tolerance, which start
 * from the domain's current settings. OK checks both numbers, stores them on the domain, replaces
 * its cases with the loaded data, learns the tables, marks the matching network frame as having
 * unsaved changes and closes the dialog. The dialog owns the loaded data set and deletes it in
 * dispose; callers check pressedOK() to find out whether learning ran.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EMLearningSetupPane extends JDialog
{
  /**
   * The anonymous listeners call dispose through this reference.
   */
  EMLearningSetupPane self;

  PastingTextField numberIterations;
  PastingTextField convergensThreshold;

  Domain domain;
  /**
   * Owned by the dialog: a data set that is replaced is deleted at once, and the last one is
   * deleted in dispose.
   */
  DataSet dataset;

  JButton view_data;
  JButton ok;

  JLabel fileNameLabel;

  Preferences preferences;

  boolean pressedOK = false;

  public EMLearningSetupPane(Domain domain, Preferences preferences)
  {
    super(Garveren.mainFrame, GarverenGUIConstants.get("EMLearning"), true);
    self = this;

    this.domain = domain;
    this.preferences = preferences;

    try
    {
      TitledPanel mainPanel = new TitledPanel(GarverenGUIConstants.get("EMLearning_parameters_for_learning"));

      JPanel centerPanel = new JPanel(new GridLayout(3,2,5,5));

      centerPanel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_data_file")));
      fileNameLabel = new JLabel("");
      centerPanel.add(fileNameLabel);

      numberIterations=new PastingTextField(""+domain.getMaxNumberOfEMIterations());
      numberIterations.setHorizontalAlignment(PastingTextField.RIGHT);
      convergensThreshold=new PastingTextField(""+domain.getLogLikelihoodTolerance());
      convergensThreshold.setHorizontalAlignment(PastingTextField.RIGHT);

      centerPanel.add(new JLabel(GarverenGUIConstants.get("EMLearning_number_of_iterations")));
      centerPanel.add(numberIterations);
      centerPanel.add(new JLabel(GarverenGUIConstants.get("EMLearning_convergens_threshold")));
      centerPanel.add(convergensThreshold);

      JPanel southPanel = new JPanel(new GridLayout(2,1));
      JPanel fileButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      JPanel dialogButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

      view_data = new JButton(GarverenGUIConstants.get("EMLearning_view_data"));
      view_data.addActionListener(new ActionListener()
                                  {
        public void actionPerformed(ActionEvent e)
        {
          // Does nothing until a file has been loaded.
          if(dataset!=null) { DataMatrixDialog.showDataDialog(dataset, domain); }
        }
      }
      );

      JButton select_file = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
      select_file.addActionListener(new ActionListener()
                                    {
        public void actionPerformed(ActionEvent e)
        {
          // A null result leaves the current data set and the buttons as they were.
          DataSet ndataset=DataSetLoader.acquireFromFile();

          if(ndataset!=null)
          {
            try
            {
              // The previous data set is released before the new one takes its place.
              if(dataset!=null) { dataset.delete(); }
            } catch(ExceptionGarveren ee) { new GarverenGUIError(ee); }

            dataset = ndataset;

            if(dataset!=null)
            {
              try
              {
                // The name shown comes from DataMatrix.recentDataFile, not from the data set
                // object.
                String fn = DataMatrix.recentDataFile.getName();

                fileNameLabel.setText(fn);

                // OK becomes usable and the Enter default only after data has loaded.
                ok.setEnabled(true);
                EMLearningSetupPane.this.getRootPane().setDefaultButton(ok);

                DataMatrixDialog.showDataDialog(dataset, domain);
              } catch(Exception eee) { new GarverenGUIError( eee ); }
            }
          }
          view_data.setEnabled(dataset!=null);
        }
      }
      );

      ok = new JButton(GarverenGUIConstants.get("OK_button"));
      ok.addActionListener(new ActionListener()
                           {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // Text that does not parse goes to the NumberFormatException handler below; negative
            // numbers are rejected, while zero is accepted.
            int num_iter = new Integer(numberIterations.getText()).intValue();
            double conver = new Double(convergensThreshold.getText()).doubleValue();

            if(num_iter<0 || conver<0.0)
            {
              new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
              return;
            }
            else
            {
              // The settings are applied and a save to memory is tried, with a failure only
              // logged. The case count is then reset to 0 so the learned tables rest only on the
              // new data, and the domain is configured before learning.
              domain.setMaxNumberOfEMIterations(num_iter);
              domain.setLogLikelihoodTolerance(conver);

              try{ domain.saveToMemory(); }
              catch( ExceptionGarveren eee ) { d.log("could not save domain to memory"); }

              domain.setNumberOfCases( 0 );

              DataMatrix.addCases( domain, dataset );

              GarverenGUIUtils.configureDomain(domain);

              COM.garveren.HAPI.Class homeClass = GarverenGUIUtils.getHomeClass(domain);

              // A domain that belongs to a class learns class tables instead of domain tables.
              if(homeClass != null)
              {
                domain.learnClassTables();
              }
              else
              {
                domain.learnTables();
              }

              // The network frame is looked up by the class when there is one, and otherwise by
              // the domain.
              GarverenNetworkFrame nf = (homeClass!=null)?
                                     GarverenGUIFrame.getNetworkFrame(homeClass):
                                     GarverenGUIFrame.getNetworkFrame(domain);
              if(nf!=null) { nf.getNetworkPanel().containsUnsavedChanges(true); }

              // This is set before dispose, which then deletes the data set, so the data does not
              // outlast learning.
              pressedOK=true;
              self.dispose();
            }
          }
          catch(NumberFormatException ee) // the text fields do not hold valid numbers
          {
            new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
          }
          catch(ExceptionGarveren ee)
          {
            d.log(ee);
            new GarverenGUIError(ee.getMessage());
          }
        }
      }
      );

      JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          self.dispose();
        }
      }
      );

      try
      {
        // No data set exists yet here, so View data and OK both start disabled.
        view_data.setEnabled(dataset!=null);
        ok.setEnabled(dataset!=null);
      }
      catch(Exception e)
      {
        new GarverenGUIError(e);
      }

      fileButtonPanel.add(select_file);
      fileButtonPanel.add(view_data);
      dialogButtonPanel.add( ok );
      dialogButtonPanel.add(cancel);

      southPanel.add(fileButtonPanel);
      southPanel.add(dialogButtonPanel);

      mainPanel.setLayout(new BorderLayout(0,5));
      mainPanel.add(centerPanel, BorderLayout.CENTER);
      mainPanel.add(southPanel, BorderLayout.SOUTH);

      Container c = getContentPane();
      c.setLayout(new BorderLayout(0,5));
      c.add(mainPanel, BorderLayout.CENTER);
      // Enter triggers file selection until a data set has loaded and OK takes over.
      getRootPane().setDefaultButton(select_file);

      setResizable( false );
      // On Linux the size is set explicitly from the preferred size, plus 10 px of width and 30 px
      // of height.
      if( System.getProperty( "os.name" ).equals( "Linux" ) )
        setSize( (int)getPreferredSize().getWidth() + 10, (int)getPreferredSize().getHeight() + 30 );
    }
    catch(Exception e)
    {
      new GarverenGUIError(e.getMessage());
    }
  }

  /**
   * Runs on OK, Cancel and any other close, deleting the data set only while it is still alive.
   */
  public void dispose()
  {
    super.dispose();

    try
    {
      if(dataset!=null && dataset.isAlive())
        dataset.delete();
    }
    catch(ExceptionGarveren e)
    {
      new GarverenGUIError(e);
    }
  }

  public boolean pressedOK()
  {
    return pressedOK;
  }

}
