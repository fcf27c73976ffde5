/*
 * Runs a modal wizard that loads data from a text file or a database and preprocesses it into
 * cases. It then lets the user set prior distributions and runs EM learning on a domain taken from
 * the selected project's network. Each page is built by a factory method that wires four buttons:
 * Help, Back, Next and Cancel or Done. A Next handler builds the following page, links it back
 * through setPrevious, advances the shared status bar and swaps the content pane. The first page's
 * Next must run before any later page, because it creates the dataSource and dataStream that later
 * pages read; getResult yields a domain only after learning has finished.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidProbabilityPotential;
import COM.garveren.HAPI.ExceptionLowDensity;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EMLearningWizard extends JDialog
{
      /**
       * Database table names are appended to this prefix with underscores between them and the
       * result is legalized, so tables {a, b} give "wizarda_b" before legalizing; the field is
       * never reset here.
       */
      String networkName = "wizard";

  //Panel variables
  DataAcquisitionPanel page1 = null;
  DatabaseConfigurationPanel page2 = null;
  DataPreprocessingPanel page3 = null;
  PriorDistributionsPanel page4 = null;
  EMLearningPanel page5 = null;
  /**
   * Target of key events forwarded by WizardKeyListener, so every page switch must update it
   * alongside the content pane.
   */
  private WizardPanel currentPanel = null;
  /**
   * Index of the Next button in every four-button array (Help 0, Back 1, Next 2, Cancel or Done
   * 3), handed to the panel constructors.
   */
  final int NEXT_BUTTON = 2;

  //Other variables
  DataSource dataSource = null;
  DataStream dataStream = null;
  HelpPanel helpPanel;
  Preferences prefs;

  boolean finished = false; //Used to determine if we wish to return a Domain
  GarverenProjectFrame project;
  /**
   * CancelListener deletes the case template's domain only while this is false; it is set true
   * when the home model is already a Domain and again after learning succeeds.
   */
  boolean wasDomain = false; //True if problem domain, domain == result domain;
  // False if class and domain != result domain

  WizardStatus status;
  /**
   * Index into the status bar steps; the text file path goes 0 to 1, while the database path
   * inserts an extra step at index 1 so preprocessing becomes 2.
   */
  int activeStep = 0;

  public EMLearningWizard(JFrame mf, Preferences prefs)
  {
    super(mf,true);
    this.prefs = prefs;
    // Set before any page is constructed so every WizardPanel is laid out at the same 620x550
    // size.
    WizardPanel.setWizardSize(new Dimension(620,550));

    // Status bar
    String[] steps = new String[4];
    steps[0] = "Data Acquisition";
    steps[1] = "Data Preprocessing";
    steps[2] = "Prior Distribution Knowledge";
    steps[3] = "EM-Learning";

    Toolkit kit = Toolkit.getDefaultToolkit();
    Image img = kit.createImage(ClassLoader
				.getSystemResource("images/emWizard.png"));

    status = new WizardStatus(steps, img);

    //Get selected network
    project = Garveren.mainFrame.getSelectedProjectFrame();

    //First panel
    page1 = getAcquisitionPanel();
    currentPanel = page1;
    page1.setStatus(status);
    // Highlights step 0, "Data Acquisition", on the freshly attached status bar.
    status.setActiveStep(activeStep);

    helpPanel = new HelpPanel(this);
    getContentPane().add(page1);
    pack();

    // On Linux the dialog is widened by 10 and heightened by 30 pixels over the preferred size,
    // giving 630x580.
    if (System.getProperty("os.name").equals("Linux"))
      setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);

    addKeyListener(new WizardKeyListener());
    setResizable(true);
    // Keeps the resizable dialog from shrinking below the 620x550 wizard size.
    addComponentListener(new ResizedListener(this));
  }

  /**
   * Clamps width and height independently, so a 500x700 resize becomes 620x700; setSize is called
   * only when a dimension was raised, so an allowed size causes no extra resize event.
   */
  private class ResizedListener extends ComponentAdapter
  {
    EMLearningWizard frame;
    public ResizedListener(EMLearningWizard f)
    {
      frame = f;
    }

    public void componentResized(ComponentEvent e)
    {
      // get new size
      int width = frame.getWidth();
      int height = frame.getHeight();

      // check size
      boolean resized = false;
      if (width < 620)
      {
        resized = true;
        width = 620;
      }
      if (height < 550)
      {
        resized = true;
        height = 550;
      }
      
      // possibly resize
      if (resized)
        frame.setSize(width, height);
    }
  }

  public String getTitle()
  {
    return "Learning Wizard";
  }

  /**
   * Fixed to the same 620x550 used for the wizard size and the resize minimum, so pack() and the
   * Linux adjustment start from it.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(620,550);
  }

  /**
   * Returns null until finished is set; that happens after learning succeeds or after
   * ExceptionUsage closes the dialog, and then page5's domain is returned.
   */
  protected Domain getResult() throws ExceptionObjectNotAlive,
                                   ExceptionGarveren
  {
    //Returns a Domain
    if (!finished)
      return null;
    else
    {
      Domain d = page5.getDomain();
      return d;
    }
  }

  private DataAcquisitionPanel getAcquisitionPanel()
  {

    JButton[] buttons = new JButton[4];
    int i = 0;

    buttons[i] = new JButton("Help");
    buttons[i].addActionListener(new HelpListener("help/dataAcquisitionHelp.html"));
    buttons[i++].setEnabled(true);

    buttons[i] = new JButton("< Back");
    buttons[i++].setEnabled(false);

    buttons[i] = new JButton("Next >");
    // Next starts disabled; the panel receives NEXT_BUTTON so it can locate this button in the
    // array.
    buttons[i].setEnabled(false);
    buttons[i++].addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            NetworkModel m = project.getNetworkPanel().getHome();

            Domain d;
            // For a Class, a new domain is created from it, opened with the class's log file and
            // given the class as user data; wasDomain stays false so Cancel deletes this generated
            // domain.
            if (m instanceof COM.garveren.HAPI.Class)
            {
              d = GarverenGUIUtils.createDomain( (COM.garveren.HAPI.Class) m);
              d.openLogFile(project.getClassInfo().getLogFile()
                .getCanonicalPath(), true);
              d.setUserData(m);
            }
            else
            {
              wasDomain = true;
              d = (Domain)m;
            }

            int acquisition = page1.getAcquisitionMethod();
            WizardPanel newPanel = null;

            // 0 selects a text file and 1 a database; any other value leaves newPanel null, and
            // the later add of that null panel falls into the catch that restores page1.
            switch (acquisition)
            {
              case 0 : // text file
                dataSource = new TextfileDataSource(page1.getFileName(),
                  null, page1.getEncoding());

                ( (TextfileDataSource) dataSource)
                  .readNamesFromFile(page1.getReadNames());

                if (page1.useSeparator())
                  ( (TextfileDataSource) dataSource)
                    .setSeparators(page1.getSeparator());

                //-Creates new datastream
                dataStream = new DataStream(dataSource, d, false);
                //-Creates and sets up texfile data preprocessing panel
                page3 = getDataPreprocessingPanel();
                page3.setPrevious(page1);
                page3.setDataStream(dataStream);
                page3.setStatus(status);
                // Moves the status bar to step 1, "Data Preprocessing", as the text file path has
                // no database step.
                status.setActiveStep(++activeStep);
                newPanel = page3;
                break;

              case 1: // database

                switch (page1.getDatabaseType())
                {
                  case 0: // native Oracle
                    dataSource = new OracleDataSource(prefs.driverdir,
                      page1.getHost(), page1.getPort(), page1.getSID(),
                      page1.getUser(), page1.getPassword());
                    break;

                  case 1: // ODBC
                    dataSource = new ODBCDataSource(page1.getDatabaseName());
                    break;

                  case 2: // JDBC
                    dataSource = new JDBCDataSource(prefs.driverdir,
                      page1.getUrl(), page1.getJDBCUsername(),
                      page1.getJDBCPassword());
                    break;
                }


             // Created before any tables are set; DatabaseConfigurationPanel's Next sets join and
             // tables on the source and only then calls dataStream.initialize().
             dataStream = new DataStream(dataSource, d, false);

                //Creates and sets up database configuration panel
                page2 = getDatabaseConfigPanel();
                page2.setDatabase( (DatabaseDataSource) dataSource);
                page2.setStatus(status);
                page2.setPrevious(page1);
                // Inserting at index 1 shifts the later steps down, so activeStep 1 now names
                // "Database Configuration" and preprocessing becomes step 2.
                status.insertItemAt("Database Configuration", 1);
                status.setActiveStep(++activeStep);
                newPanel = page2;
                break;
            }


            currentPanel = newPanel;
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(newPanel);
            validate();
            repaint();
          }
          catch (NullPointerException exc)
          {
            // Each failure opens a GarverenGUIError and puts page1 back in the content pane so the
            // user can change the settings; a null pointer gets a generic localized message
            // instead of its own text.
            GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning_Error"));
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
          catch (DatabaseException exc)
          {
            GarverenGUIError error = new GarverenGUIError(exc.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
          catch (DataSourceException exc)
          {
            GarverenGUIError error = new GarverenGUIError(exc.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
          catch (FileNotFoundException c)
          {
            GarverenGUIError error = new GarverenGUIError(c.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
          catch (ExceptionMemory c)
          {
            GarverenGUIError error = new GarverenGUIError(c.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
          catch (Exception c)
          {
            // The remaining exceptions pass the exception object itself rather than just its
            // message.
            GarverenGUIError error = new GarverenGUIError(c);
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
          }
        }
      });

      buttons[i] = new JButton("Cancel");
      buttons[i++].addActionListener(new CancelListener());

      DataAcquisitionPanel p = new DataAcquisitionPanel(buttons, NEXT_BUTTON);
      p.setPreferences(prefs);
      return p;
    }

    private DatabaseConfigurationPanel getDatabaseConfigPanel()
    {

      JButton[] buttons = new JButton[4];
      int i = 0;

      buttons[i] = new JButton("Help");
      buttons[i].addActionListener(new HelpListener("help/databaseConfigurationHelp.html"));
      buttons[i++].setEnabled(true);

      buttons[i] = new JButton("< Back");
      buttons[i++].addActionListener(
        new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Going back undoes the inserted status step so the four-step bar and step 0 match the
          // text file layout again.
          page2.back();

          status.removeItemAt(1);
          currentPanel = page1;
          activeStep = 0;
          currentPanel.setStatus(status);
          status.setActiveStep(activeStep);

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page1);

          //Revalidate and repaint frame
          validate();
          repaint();
        }
      });

      buttons[i] = new JButton("Next >");
      buttons[i++].addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            DatabaseJoin join = page2.getJoin();
            String[] tables = page2.getTables();
            // Proceeds when a join was built or at most one table was chosen; e.g. two tables with
            // a null join show an error and stay on this page.
            if ( (join != null) || (tables.length <= 1))
            {
              ((DatabaseDataSource)dataSource).setJoin(join);
              ((DatabaseDataSource)dataSource).setTables(tables);
            //Remove current panel
            getContentPane().invalidate();

            try
            {
              //Create and set data stream
              dataStream.initialize();

              for (int j=0; j<tables.length-1 ;j++)
                networkName+= tables[j] + "_";
              networkName+= tables[tables.length-1];
              networkName = NetworkNamingPane.legalize(networkName);

              //Create and set database data preprocessing panel
              page3 = getDataPreprocessingPanel();
              // Linking page2 as previous lets Back from preprocessing return to database
              // configuration and set activeStep back to 1.
              page3.setPrevious(page2);
              page3.setDataStream(dataStream);
              page3.setStatus(status);
              // Advances from 1 to 2, the preprocessing step that the inserted item shifted.
              status.setActiveStep(++activeStep);

              //Add new and remove old panel
              getContentPane().removeAll();
              getContentPane().add(page3);
              currentPanel = page3;
            }
            catch (DataSourceException exc)
            {
              GarverenGUIError error = new GarverenGUIError(exc.getMessage());
              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page2);

              //Revalidate frame
              validate();
              repaint();
            }
            catch (Exception c)
            {
              GarverenGUIError error = new GarverenGUIError(c);
              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page2);

              //Revalidate frame
              validate();
              repaint();
            }
            }
            else
            {
              //No join of tables could be established
              GarverenGUIError error = new GarverenGUIError(
                GarverenGUIConstants.get("str_unable_to_proceed_with_specified_joins"));
              // Returns before validate and repaint, leaving page2 in place unchanged.
              return;
            }
            //Revalidate and repaint frame
            validate();
            repaint();
          }
        });

      buttons[i] = new JButton("Cancel");
      buttons[i++].addActionListener(new CancelListener());

      return new DatabaseConfigurationPanel(buttons, NEXT_BUTTON,this);
    }

    private DataPreprocessingPanel getDataPreprocessingPanel()
    {

      JButton[] buttons = new JButton[4];
      int i = 0;

      buttons[i] = new JButton("Help");
      buttons[i].addActionListener(new HelpListener("help/dataPreprocessingHelp.html"));
      buttons[i++].setEnabled(true);

      buttons[i] = new JButton("< Back");
      buttons[i++].addActionListener(
        new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The false argument is passed to back; the previous page then decides the step index.
          page3.back(false);

          currentPanel = page3.getPrevious();

          // The step is recomputed rather than decremented: 1 when returning to database
          // configuration, 0 when returning to acquisition.
          activeStep = (currentPanel == page2) ? 1 : 0;
          status.setActiveStep(activeStep);
          currentPanel.setStatus(status);

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page3.getPrevious());
          //Revalidate and repaint frame
          validate();
          repaint();
        }
      });

      buttons[i] = new JButton("Next >");
      buttons[i++].addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              // Takes the domain from the case template before insertCases, so priors and learning
              // use the same domain the cases go into.
              Domain d = dataStream.getCaseTemplate().getDomain();

              // Copies the preprocessed data into the domain as cases; any failure keeps page3
              // shown with an error dialog.
              page3.insertCases();

              page4 = getPriorDistributionsPanel(d);
              currentPanel = page4;
              page4.setPrevious(page3);
              page4.setStatus(status);
              status.setActiveStep(++activeStep);

              //Replace panels
              getContentPane().removeAll();
              getContentPane().add(page4);

              //Revalidate and repaint frame
              validate();
              repaint();
            }
            catch (ExceptionMemory c)
            {
              GarverenGUIError error = new GarverenGUIError(c.getMessage());

              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page3);

              //Revalidate and repaint frame
              validate();
              repaint();
            }
            catch (DataSourceException c)
            {
              GarverenGUIError error = new GarverenGUIError(c.getMessage());

              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page3);

              //Revalidate and repaint frame
              validate();
              repaint();
            }
            catch (PreProcessingException c)
            {
              GarverenGUIError error = new GarverenGUIError(c.getMessage());

              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page3);

              //Revalidate and repaint frame
              validate();
              repaint();
            }
            catch (Exception c)
            {
              GarverenGUIError error = new GarverenGUIError(c);

              getContentPane().invalidate();
              getContentPane().removeAll();
              getContentPane().add(page3);

              //Revalidate and repaint frame
              validate();
              repaint();
            }
          }
        });

      buttons[i] = new JButton("Cancel");
      buttons[i++].addActionListener(new CancelListener());

      return new DataPreprocessingPanel(buttons, NEXT_BUTTON, false);
    }

    /**
     * Asks the user whether to proceed with a very large model.
     * @param sum long
     * @return true if the user declines to proceed
     */
    private boolean dontProceed(long sum)
    {
        int aux = JOptionPane.showConfirmDialog(this,
            "This model is very large (sum of sizes of CPTs will be " +
                                                       sum +
            ").\nMemory will be allocated for all CPTs if you proceed to the next stage." +
            "\n\nDo you really wish to proceed?", "Confirm CPT Creation", JOptionPane.YES_NO_OPTION);
        if (aux == JOptionPane.NO_OPTION)
            return true;
        return false;

    }
    
    /**
     * The domain d is captured by the Back, Next and Cancel listeners, and each calls
     * updateGuiAndDomainTables(d) when it fires.
     */
    private PriorDistributionsPanel getPriorDistributionsPanel(Domain d)
    {

      JButton[] buttons = new JButton[4];
      int i = 0;

      buttons[i] = new JButton("Help");
      buttons[i].addActionListener(new HelpListener("help/priorDistributionsHelp.html"));
      buttons[i++].setEnabled(true);

      buttons[i] = new JButton("< Back");
      buttons[i++].addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          page4.back();

          currentPanel = page4.getPrevious();

          // Decrements rather than recomputing, since the page before priors is always
          // preprocessing at step 1 or 2.
          activeStep--;
          status.setActiveStep(activeStep);
          currentPanel.setStatus(status);

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page4.getPrevious());
          PriorDistributionsPanel.updateGuiAndDomainTables(d);

          validate();
          repaint();
        }
      });
      buttons[i] = new JButton("Next >");
      buttons[i++].addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The EM page is built from the domain reported by page4 and receives the stream's
          // missing value count.
          page5 = getEMLearningPanel(page4.getDomain());
          currentPanel = page5;

          page5.setPrevious(page4);
          page5.setStatus(status);
          status.setActiveStep(++activeStep);

          getContentPane().removeAll();
          getContentPane().add(page5);
          PriorDistributionsPanel.updateGuiAndDomainTables(d);

          validate();
          repaint();
        }
      });

      buttons[i] = new JButton("Cancel");
      buttons[i++].addActionListener(new CancelListener());
      // Cancel gets a second listener, so it both refreshes the tables for d and runs
      // CancelListener's cleanup and dispose.
      buttons[i-1].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        PriorDistributionsPanel.updateGuiAndDomainTables(d);
      }
      });
      return new PriorDistributionsPanel(d, buttons);
    }

  private EMLearningPanel getEMLearningPanel(Domain d)
  {

    JButton[] buttons = new JButton[4];
    int i = 0;

    buttons[i] = new JButton("Help");
    buttons[i].setEnabled(true);
    buttons[i++].addActionListener(new HelpListener("help/emLearningHelp.html"));

    buttons[i] = new JButton("< Back");
    // Back is disabled on the final page, so the user can only learn, ask for help or finish.
    buttons[i++].setEnabled(false);

    buttons[i] = new JButton(GarverenGUIConstants.get("str_perform_em_learning"));
    buttons[i++].addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // On success wasDomain becomes true so Done keeps the learned domain, finished lets
          // getResult return it, and the button is disabled so learning runs only once.
          page5.learnTables();
          wasDomain = true;
          finished = true;
          JButton eventButton = (JButton) e.getSource();
          eventButton.setEnabled(false);
        }
        catch (ExceptionUsage c)
        {
          // A usage error also marks the wizard finished and closes it, so getResult still returns
          // page5's domain.
          c.printStackTrace();
          finished = true;
          dispose();
        }
        catch (ExceptionInconsistencyOrUnderflow c)
        {
          GarverenGUIError error = new GarverenGUIError(c.getMessage());

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
        catch (ExceptionInvalidExpression c)
        {
          GarverenGUIError error = new GarverenGUIError(c.getMessage());

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
        catch (ExceptionInvalidProbabilityPotential c)
        {
          GarverenGUIError error = new GarverenGUIError(c.getMessage());

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
        catch (ExceptionLowDensity c)
        {
          GarverenGUIError error = new GarverenGUIError(c.getMessage());

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
        catch (ExceptionMemory c)
        {
          GarverenGUIError error = new GarverenGUIError(c.getMessage());

          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
        catch (Exception c)
        {
          GarverenGUIError error = new GarverenGUIError(c);
        
          getContentPane().invalidate();
          getContentPane().removeAll();
          getContentPane().add(page5);

          validate();
          repaint();
        }
      }
    });

    // Done reuses CancelListener; after successful learning wasDomain is true, so the domain is
    // not deleted before disposal.
    buttons[i] = new JButton(GarverenGUIConstants.get("str_done"));
    buttons[i++].addActionListener(new CancelListener());

    return new EMLearningPanel(d, buttons, NEXT_BUTTON,
                                      dataStream.getMissingValuesCount());
  }

  /**
   * Places the help window to the left of the wizard, to the right if that starts under 5 pixels,
   * and at x=5 if the right side overflows the screen; e.g. wizard x=100, help width 300, screen
   * 1024: -200 < 5, so 720, and 720+300 > 1019, so 5.
   */
  private class HelpListener implements ActionListener
  {
    String helpPage;

    public HelpListener(String helpPage_)
    {
      helpPage = helpPage_;
    }

    public void actionPerformed(ActionEvent e)
    {
      helpPanel.setHelpPage(helpPage);

      // A help window that is already visible only changes its page and keeps its position.
      if (!helpPanel.isVisible())
      {
        int helpX = getX() - helpPanel.getWidth();

        if (helpX < 5)
        {
          helpX = getX() + getWidth();

          if (helpX + helpPanel.getWidth() >
              (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() -
              5)
            helpX = 5;
        }
        helpPanel.setLocation(helpX, getY());
        helpPanel.setVisible(true);
      }
    }
  }

  /**
   * Deletes the case template's domain only when the wizard generated it from a Class (wasDomain
   * false); a domain no longer alive is ignored, other errors are shown, and the dialog is
   * disposed in every case.
   */
  private class CancelListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        if (dataStream != null
            && dataStream.getCaseTemplate() != null
            && !wasDomain)
          dataStream.getCaseTemplate().getDomain().delete();
      }
      catch (ExceptionObjectNotAlive exc)
      {
      }
      catch (ExceptionGarveren exc)
      {
        GarverenGUIError error = new GarverenGUIError(exc);
      }
      dispose();
    }
  }


  /**
   * Returns true on the first node with PDAG neighbors or when the domain has ambiguous regions;
   * that region check sits inside the loop, so a domain with no nodes returns false.
   * ExceptionUsage is rethrown, and any other exception shows an error and returns false.
   */
  protected static boolean unresolvedLinks(Domain d) throws ExceptionUsage
  {
    try
    {
      ListIterator iterator = d.getNodes().listIterator();
      for ( ; iterator.hasNext(); )
        if ( ( (COM.garveren.HAPI.Node) iterator.next()).getPdagNeighbors().size() > 0 ||
            d.getAmbiguousRegions().size() > 0)
          return true;
      return false;
    }
    catch (ExceptionUsage c)
    {
      throw c;
    }
    catch (Exception c)
    {
      GarverenGUIError error = new GarverenGUIError(c);
      return false;
    }
  }

  /**
   * Forwards every key press to the current page, but a release only when its key code differs
   * from the last pressed key, so a plain press and release of one key reaches the page once.
   */
  private class WizardKeyListener extends KeyAdapter
  {
    private int pressedEvent = 0;

    public void keyPressed(KeyEvent e)
    {
      this.pressedEvent = e.getKeyCode();

      if (currentPanel != null)
        currentPanel.receiveKeyEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
      if (e.getKeyCode() != this.pressedEvent) //If this is a different
      { //key event, notify parent
        if (currentPanel != null)
          currentPanel.receiveKeyEvent(e);
      }
    }
  }

}
