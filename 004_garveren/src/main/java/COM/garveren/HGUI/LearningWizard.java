package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidProbabilityPotential;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Node;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The LearningWizard class is a GUI based utility for learning in Garveren. The
 * Learning Wizard walks through the process of learning a network.
 */
public class LearningWizard extends JDialog {
    // the name of the network to be learned
    String networkName = "wizard";

    // the panels the wizard consists of
    // first  panel
    DataAcquisitionPanel page1 = null;
    // second panel
    DatabaseConfigurationPanel page2 = null;
    // third panel
    DataPreprocessingPanel page3b = null;
    // fourth panel
    StructuralConstraintsPanel page4 = null;
    // fifth panel
    StructuralLearningPanel page5 = null;
    // sixth panel 
    PronelLearningPanel page6 = null;
    // seventh panel
    DataDependencesPanel page7 = null;
    // eighth panel
    PriorDistributionsPanel page8 = null;
    // ninth panel
    EMLearningPanel page9 = null;

    /**
     * Key events go to this panel, so every navigation step must update it.
     */
    private WizardPanel currentPanel = null;	// the panel that is currently displayed

    // the next button in the panels 
    static final int NEXT_BUTTON = 2;

    // the data source the wizard acquires the data from
    DataSource dataSource = null;
    // the data stream which is created by the datasource
    DataStream dataStream = null;

    //the preferences form the wizard shares
    Preferences prefs = null;
    String driverdir = "";

    // the help panel shared by all panels in te wizard
    HelpPanel helpPanel;

    // the currently loaded domain
    Domain domain;

    // the case loading thread
    LoadData loader = null;

    // the connect thread 
    Connect connecter = null;

    // the retrieve thread
    RetrieveData retriever = null;

    // if this is set to true or false depending on whether the user presses the cancel button
    boolean stop = true;

    // true if the wizard works on an already existing domain
    boolean existingDomain;

    // the analysis wizard
    AnalysisWizard aw;

    // this is true when the wizard has finished sucessfully
    boolean finished;

    // a filename for opening a domain from an earlier session
    String filename;


    /* the wizard status showing to the left	*/
    WizardStatus status;

    // the step that is currently active
    int activeStep;

    // the owner of this frame
    JFrame owner;

    // the listener that is called when the current cases are changed
    private ChangeListener casesListener;

    /**
     * Constructs a new learning wizard
     * 
     * @param fr
     *        parent frame
     */
    public LearningWizard(JFrame fr) {
        // This creates a modal dialog over fr. With this constructor prefs stays null.
        super(fr, true);

        owner = fr;

        domain = null; /* we do not open any domain */
        driverdir = "";
        filename = "";
        existingDomain = false;
        aw = null;
        finished = false;

        // On the text file path the steps are 0 Data Acquisition, 1 Data Preprocessing, 2
        // Structure Constraints, 3 Structure Learning, 4 Structure Uncertainties, 5 Data
        // Dependences, 6 Prior Distribution Knowledge and 7 EM-Learning. The database path inserts
        // Database Configuration at 1 and shifts every later step up by one, so EM-Learning
        // becomes 8.
        activeStep = 0; // we start off at step 1

        // set the wizard size
        WizardPanel.setWizardSize(new Dimension(620, 550));

        // wizard status initialisation
        status = new WizardStatus(new String[] { 
                                      "Data Acquisition",            // 1 ---------------
                                      "Data Preprocessing",          // 2 ---------------
                                      "Structure Constraints",       // 3 ---------------
                                      "Structure Learning",          // 4 ---------------
                                      "Structure Uncertainties",     // 5 ---------------
                                      "Data Dependences",            // 6 ---------------
                                      "Prior Distribution Knowledge",// 7 ---------------
                                      "EM-Learning" // 8 ---------------				
                                  }, Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structuralWizard.png")));



        // create the first panel and choose this as the starting panel
        page1 = getAcquisitionPanel();
        page1.setStatus(status);
        // Step 0 is Data Acquisition.
        status.setActiveStep(0);
        currentPanel = page1;

        // create the help panel
        helpPanel = new HelpPanel(this);

        // add the first step panel
        getContentPane().add(page1);

        // all panels are added, the status bar can find out the preferred width
        pack();
        if (System.getProperty("os.name").equals("Linux")) {
            // getPreferredSize is fixed at 620x550, so on Linux the dialog starts at 630x580.
            this.setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);
        }

        // add key listener
        addKeyListener(new WizardKeyListener());

        // set frame resizable
        setResizable(true);

        // add resized listener
        addComponentListener(new ResizedListener(this));
    }

    /**
     * Constructs a new learning wizard
     * 
     * @param fr
     *        parent frame
     * @param prefs
     *        preferences
     */
    public LearningWizard(JFrame fr, Preferences prefs) {
        // prefs must not be null, because its driverdir is read here and kept for a database
        // source.
        super(fr, true);

        finished = false;
        domain = null; /* we do not open any domain */
        this.prefs = prefs;
        driverdir = prefs.driverdir;
        existingDomain = false;
        aw = null;

        filename = ""; // no file name is given
        activeStep = 0; // we start off at step 1

        // set the wizard size
        WizardPanel.setWizardSize(new Dimension(620, 550));

        // wizard status initialisation
        status = new WizardStatus(new String[] { 
                                      "Data Acquisition",            // 1 ---------------
                                      "Data Preprocessing",          // 2 ---------------
                                      "Structure Constraints",       // 3 ---------------
                                      "Structure Learning",          // 4 ---------------
                                      "Structure Uncertainties",     // 5 ---------------
                                      "Data Dependences",            // 6 ---------------
                                      "Prior Distribution Knowledge",// 7 ---------------
                                      "EM-Learning" // 8 ---------------				
                                  }, Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structuralWizard.png")));

        // create the first panel and choose this as the starting panel
        page1 = getAcquisitionPanel();
        page1.setStatus(status);
        status.setActiveStep(0);
        currentPanel = page1;

        // create the help panel
        helpPanel = new HelpPanel(this);

        // add the first step panel
        getContentPane().add(page1);

        // all panels are added, the status bar can find out the preferred width
        pack();
        if (System.getProperty("os.name").equals("Linux")) {
            this.setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);
        }

        // add key listener
        addKeyListener(new WizardKeyListener());

        // set frame resizable
        setResizable(true);

        // add resized listener
        addComponentListener(new ResizedListener(this));
    }

    /**
     * Constructs a new learning wizard for loading cases into an existing domain
     * 
     * @param fr
     *        parent dialog
     * @param prefs
     *        preferences
     * @param d
     *        the existing domain
     * @param listener
     *        the listener called when the cases are changed
     */
    public LearningWizard(JDialog fr, Preferences prefs, Domain d, ChangeListener listener) {
        // This constructor serves loading cases into an existing domain. Only the two data steps
        // are listed, Next on preprocessing becomes Finish, and Cancel does not delete the domain.
        // activeStep is not assigned here and starts at its default of 0.
        super(fr, true);

        finished = false;
        domain = d;
        existingDomain = true;
        this.prefs = prefs;
        driverdir = prefs.driverdir;
        // casesListener is set only by this constructor. load notifies it after the cases are
        // inserted.
        casesListener = listener;
        filename = ""; // no file name is given

        // set the wizard size
        WizardPanel.setWizardSize(new Dimension(620, 550));

        // wizard status initialization
        status = new WizardStatus(new String[] { 
                                      "Data Acquisition",            // 1 ---------------
                                      "Data Preprocessing",          // 2 ---------------
                                  }, Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structuralWizard.png")));


        // create the first panel and choose this as the starting panel
        page1 = getAcquisitionPanel();
        page1.setStatus(status);
        status.setActiveStep(0);
        currentPanel = page1;

        // create the help panel
        helpPanel = new HelpPanel(this);

        // add the first step panel
        getContentPane().add(page1);

        // all panels are added, the status bar can find out the preferred width
        pack();
        if (System.getProperty("os.name").equals("Linux")) {
            this.setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);
        }

        // add key listener
        addKeyListener(new WizardKeyListener());

        // set frame resizable
        setResizable(true);

        // add resized listener
        addComponentListener(new ResizedListener(this));
    }

    /**
     *  Listener used for keeping track of when the frame is resized.
     */
    private class ResizedListener extends ComponentAdapter {
        LearningWizard frame;

	/**
	 *  Constructs the listener.
	 */
        public ResizedListener(LearningWizard f) {
            frame = f;
        }

	/**
	 * Called when the frame is resized. This methtod ensures that the frame is not resized to
	 * a size less than 620x550.
	 * 
	 * @param e a <code>ComponentEvent </code> value.
	 */
        public void componentResized(ComponentEvent e) {
            // This keeps a minimum of 620x550, the same as getPreferredSize and the wizard panel
            // size. For example, a drag to 500x600 is reset to 620x600.
            int w = frame.getWidth();
            int h = frame.getHeight();
            boolean set = false;

            if (w < 620) {
                w = 620;
                set = true;
            }

            if (h < 550) {
                h = 550;
                set = true;
            }

            if (set) {
                frame.setSize(w, h);
            }
        }
    }

    /**
     * Gets the title attribute of the LearningWizard object
     * 
     * @return The title value
     */
    public String getTitle() {
        // The title depends only on existingDomain and is recomputed on every call.
        if (existingDomain) {
            return GarverenGUIConstants.get("str_data_acquisition"); 
        } else {
            return GarverenGUIConstants.get("str_learning_wizard"); 
        }
    }

    /**
     * Gets the preferredSize attribute of the LearningWizard object
     * 
     * @return The preferredSize value
     */
    public Dimension getPreferredSize() {
        // This is fixed regardless of content. pack and the Linux size adjustment both rely on it.
        return new Dimension(620, 550);
    }

    /**
     * This method is used for getting the domain of the wizard
     * @return the result domain
     */
    protected Domain getDomain() {
        // This returns null until a Finish path has set finished, so callers must check for null.
        if (!finished) {
            return null;
        }
        return domain;
    }

    /**
     * This method is used for getting the result of the wizard
     * @return the result domain
     */
    protected COM.garveren.HAPI.Class getResult() throws ExceptionObjectNotAlive, ExceptionGarveren {
        // This returns null, like getDomain, until the wizard has finished.
        if (!finished) {
            return null;
        }

        // get the domain
        Domain domain = null;
        // The panel of the furthest step is preferred: priors, then data dependences, then
        // structure learning.
        if (page8 != null) {
            domain = page8.getDomain();
        } else if (page7 != null) {
            domain = page7.getDomain();
        } else if (page5 != null) {
            domain = page5.getDomain();
        }

        // get the log file info from the domain
        String logFile = domain.getLogFile();

        // close the old log file
        domain.closeLogFile();

        // add the domain to the garveren_graph container
        COM.garveren.HAPI.Class c = Garveren.mainFrame.cc.addDomain(domain, networkName);

        // open a log file for the domain
        c.openLogFile(logFile, true);

        // By now the domain's log has been closed and reopened on the class under the same path,
        // so logging continues in the same file.
        return c;
    }

    /**
     * this method returns the first wizard panel
     * @return the first panel of the wizard
     */
    private DataAcquisitionPanel getAcquisitionPanel() {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        // Buttons are ordered Help, Back, Next, Cancel. The 2 passed to the panel constructor is
        // the index of Next, matching NEXT_BUTTON.
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/dataAcquisitionHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");
        buttons[1].setEnabled(false);

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");
        buttons[2].setEnabled(false);

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Connecting runs on its own thread, which Cancel can stop through stopThreads.
                connecter = new Connect(page1);
                connecter.start();
            }
        });

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // set up the panel
        DataAcquisitionPanel page1 = new DataAcquisitionPanel(buttons, 2);
        page1.setPreferences(prefs);
        return page1;
    }

    /**
     * this method returns the database configuration panel
     * @return the panel to specify how the data is to be retrieved from the data base
     */
    private DatabaseConfigurationPanel getDatabaseConfigPanel() {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/databaseConfigurationHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page2.back();

                // remove the SampleCase preprocess
                try {
                    // Failures are ignored, so Back always returns to acquisition.
                    dataStream.removeCasePreprocess(new SampleCasesProcess());
                } catch (Exception ex) {}

                // remove the "configure database" label
                status.removeItemAt(1);

                // go back to the page1 panel
                currentPanel = page1;
                // Together with removeItemAt(1) above, this undoes what connect did for the
                // database path: the inserted step label and the step count.
                activeStep = 0;
                currentPanel.setStatus(status);
                status.setActiveStep(activeStep);

                // visualize the page1 panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page1);
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // run the retriver
                retriever = new RetrieveData(page2);
                retriever.start();
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new DatabaseConfigurationPanel(buttons, 2, this);
    }


    /**
     * this method returns the panel which can be used for preprocessing the data
     * @return the panel for preprocessing data
     */
    private DataPreprocessingPanel getDataPreprocessingPanel() {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        WizardPanel page3 = null;
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/dataPreprocessingHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // A running case load is told to stop first. A load that finishes after Back then
                // neither notifies the listener nor disposes the wizard, because load checks stop.
                if (loader != null) {
                    loader.stopLoading();
                    loader = null;
                }

                if (existingDomain) {

                    // With an existing domain the panel is sent back with back(false) instead of
                    // back().
                    page3b.back(false);
                } else {
                    page3b.back();
                }
                currentPanel = page3b.getPrevious();
                // On the database path the configuration step sits at index 1. The text file path
                // returns straight to acquisition at step 0.
                activeStep = currentPanel == page2 ? 1 : 0;

                // remove the SampleCase preprocess
                if (activeStep == 0) {
                    // The sample process is removed only when returning to acquisition. Returning
                    // to database configuration keeps it. Failures are ignored, so Back always
                    // completes.
                    try {
                        dataStream.removeCasePreprocess(new SampleCasesProcess());
                    } catch (Exception ex) {}
                }

                // set the active step
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page3b.getPrevious());
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        if (existingDomain) {
            // With an existing domain this is the last step. Next becomes Finish and loads the
            // cases on a LoadData thread instead of building page4.
            buttons[2] = new JButton("Finish");
        } else {
            buttons[2] = new JButton("Next >");
        }

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (existingDomain) {
                        // run the case loader
                        loader = new LoadData(page3b);
                        loader.start();
                    } else {
                        Domain d = dataStream.getCaseTemplate().getDomain();

                        // The log is opened on the case template's domain as <log
                        // dir><networkName>.hlg, e.g. "cases.hlg", before any cases are inserted.
                        // The ExceptionIO handler below reports the same path.
                        d.openLogFile(Garveren.mainFrame.getLogFileDir() + networkName + ".hlg");

                        // load the cases
                        page3b.insertCases();

                        // set up the structural constraints panel
                        page4 = getStructuralConstraintsPanel(d);

                        currentPanel = page4;
                        page4.setPrevious(page3b);
                        page4.setStatus(status);

                        // increase the active step
                        status.setActiveStep(++activeStep);

                        // visualize the panel
                        getContentPane().removeAll();
                        getContentPane().add(page4);
                        validate();
                        repaint();
                    }
                } catch (ExceptionMemory ex) {
                    // Every failure leaves the user on the preprocessing panel with the error
                    // shown.
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3b);
                    validate();
                    repaint();
                } catch (DataSourceException ex) {
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3b);
                    validate();
                    repaint();
                } catch (PreProcessingException ex) {
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3b);
                    validate();
                    repaint();
                } catch (ExceptionIO ex){
                    new GarverenGUIError(ex.getMessage() + GarverenGUIConstants.get("str_lb_lb_this_io_not_able_open_log_file_") +
                                      Garveren.mainFrame.getLogFileDir() + networkName + ".hlg");
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3b);
                    validate();
                    repaint();
                } catch (Exception ex){
                    new GarverenGUIError(ex);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3b);
                    validate();
                    repaint();
                }
            }
        });

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        DataPreprocessingPanel panel = new DataPreprocessingPanel(buttons, 2, true, existingDomain);
        panel.setPreferences(prefs);
        return panel;
    }

    /**
     * this method returns the panel for specification of the structural 
     * constraints
     * 
     * @param d
     *        the decision model to setup
     * @return the panel for setting up structural constraints
     * @exception ExceptionGarveren
     *            description of the exception that was thown by GARVEREN
     */
    private StructuralConstraintsPanel getStructuralConstraintsPanel(Domain d) throws ExceptionGarveren {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/structuralConstraintsHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page4.back();
                currentPanel = page4.getPrevious();

                // decrease the active step
                activeStep--;
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page4.getPrevious());
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page5 = getStructuralLearningPanel();
                currentPanel = page5;
                page5.setPrevious(page4);
                page5.setStatus(status);

                // increase the active step
                status.setActiveStep(++activeStep);

                // visualize the panel
                getContentPane().removeAll();
                getContentPane().add(page5);
                validate();
                repaint();
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new StructuralConstraintsPanel(d, buttons);
    }

    /**
     * this method returns the panel for continuing with the learning process
     * @return the panel to continue the learning process
     */
    private StructuralLearningPanel getStructuralLearningPanel() {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/structuralLearningHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page5.back();
                // page4 is reinitialized before it is shown again.
                page4.reinitialize();
                currentPanel = page4;

                // decrease the active step
                activeStep--;
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                // If data dependences was reached earlier, page4 takes over that panel's network
                // panel.
                if (page7 != null) {
                    page4.setNetworkPanel(page7.getNetworkPanel());
                }
                if (page6 != null) {
                    try {
                        // This is the same zoom transfer, here from the structure uncertainties
                        // panel back into page4.
                        double tmp = page6.getNetworkPanel().getScaleFactor();
                        page4.getNetworkPanel().setScaleFactor(1.0, false);
                        page6.getNetworkPanel().setScaleFactor(1.0, true);
                        page4.getNetworkPanel().settingsImported();
                        page4.getNetworkPanel().setScaleFactor(tmp);
                    } catch (Exception ex) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_transfer_model_information_back"));
                    }
                    page4.getNetworkPanel().showGrid(page6.getNetworkPanel().showGrid());
                    page4.getNetworkPanel().snapToGrid(page6.getNetworkPanel().snapToGrid());
                }
                getContentPane().add(page4);
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Skipping writes the constraint network into the domain and ends the wizard as
                // finished. If that fails, the wizard stays open on this panel.
                if (page5.getSkip()) { // the network is not to be learnt upon
                    try {
                        page4.getNetworkPanel().writeConstraintsToDomain(); // write nodes, link and constraints
                        page5.skipLearning((Domain) page4.getNetworkPanel().getHome()); // just adds tables and creates junctiontree	
                        finished = true;
                        dispose();
                    }
                    catch (Exception ex) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_skip"));
                    }
                } else {
                    try {
                        int i = page5.getSelectedLearningAlgorithm();
                        page5.learnStructure(dataStream, i);

                        // Algorithms 1, 4 and 5 go straight to the data dependences step.
                        // Algorithm 2 passes through structure uncertainties only when partially
                        // directed links remain. Any other value shows an error and leaves the
                        // structure learning panel in place.
                        switch (i) {
                        case 1:
                        case 4:
                        case 5: // panel 7

                            // create the data dependences wizard panel
                            page7 = getDataDependencesPanel(page5.getDomain());
                            currentPanel = page7;
                            page7.setPrevious(page5);
                            page7.setStatus(status);

                            // increase and set the active step, skipping the structure uncertainties step
                            activeStep++;
                            status.setActiveStep(++activeStep);

                            // This is the zoom transfer used between network panels. The source
                            // zoom is read first. Both panels are then set to 1.0 so that
                            // settingsImported sees the layout at unit scale, and afterwards the
                            // destination takes the saved zoom. Reading tmp after the reset would
                            // always give 1.0.
                            double tmp = page4.getNetworkPanel().getScaleFactor();
                            page7.getNetworkPanel().setScaleFactor(1.0, false);
                            page4.getNetworkPanel().setScaleFactor(1.0, true);
                            page7.getNetworkPanel().settingsImported();
                            page7.getNetworkPanel().setScaleFactor(tmp);


                            page7.getNetworkPanel().showGrid(page4.getNetworkPanel().showGrid());
                            page7.getNetworkPanel().snapToGrid(page4.getNetworkPanel().snapToGrid());
                            // visualize the pannel
                            getContentPane().removeAll();
                            getContentPane().add(page7);
                            break;

                        case 2: // panel 6
                            try {
                                // Any error in this branch, including one from unresolvedLinks,
                                // shows a message asking the user to reselect the algorithm.
                                if (unresolvedLinks(page5.getDomain())) { // is any partially directed edeg left ?

                                    // create the structural uncertainties wizard
                                    page6 = getPronelLearningPanel(page5.getDomain());
                                    currentPanel = page6;
                                    page6.setPrevious(page5);
                                    page6.setStatus(status);

                                    // increase and set the active step
                                    status.setActiveStep(++activeStep);

                                    tmp = page4.getNetworkPanel().getScaleFactor();
                                    page6.getNetworkPanel().setScaleFactor(1.0, false);
                                    page4.getNetworkPanel().setScaleFactor(1.0, true);
                                    page6.getNetworkPanel().settingsImported();
                                    page6.getNetworkPanel().setScaleFactor(tmp);

                                    page6.getNetworkPanel().showGrid(page4.getNetworkPanel().showGrid());
                                    page6.getNetworkPanel().snapToGrid(page4.getNetworkPanel().snapToGrid());
                                    getContentPane().removeAll();
                                    getContentPane().add(page6);
                                    page6.networkPanel.setGraphicsSize();
                                } else {

                                    // create the data dependences wizard panel
                                    page5.getDomain().decideAutomatically();
                                    page7 = getDataDependencesPanel(page5.getDomain());
                                    currentPanel = page7;
                                    page7.setPrevious(page5);
                                    page7.setStatus(status);

                                    // increase and set the active step, skipping the structure uncertainties step
                                    activeStep++;
                                    status.setActiveStep(++activeStep);

                                    tmp = page4.getNetworkPanel().getScaleFactor();
                                    page7.getNetworkPanel().setScaleFactor(1.0, false);
                                    page4.getNetworkPanel().setScaleFactor(1.0, true);
                                    page7.getNetworkPanel().settingsImported();
                                    page7.getNetworkPanel().setScaleFactor(tmp);


                                    page7.getNetworkPanel().showGrid(page4.getNetworkPanel().showGrid());
                                    page7.getNetworkPanel().snapToGrid(page4.getNetworkPanel().snapToGrid());
                                    // visualize the pannel
                                    getContentPane().removeAll();
                                    getContentPane().add(page7);
                                }
                            } catch (Exception ex) {
                                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_run_npc_on_selected_data_reselect_algorithm"));
                            }
                            break;
                        default:
                            new GarverenGUIError("LearningWizard.getStructuralLearningPanel()",
                                              GarverenGUIConstants.get("str_unknown_algorithm"));
                        };
                        validate();
                        repaint();
                    } catch (ExceptionMemory ex) {
                        // Learning failures leave the user on the structure learning panel.
                        new GarverenGUIError(ex.getMessage());
                        getContentPane().invalidate();
                        getContentPane().removeAll();
                        getContentPane().add(page5);
                        validate();
                        repaint();
                    } catch (ExceptionGarveren ex) {
                        new GarverenGUIError(ex.getMessage());
                        getContentPane().invalidate();
                        getContentPane().removeAll();
                        getContentPane().add(page5);
                        validate();
                        repaint();
                    } catch (DataSourceException ex) {
                        WizardError.showError(GarverenGUIConstants.get("str_error"), "Structure learning was not able to complete:\n" + ex.getMessage(), 
                                              LearningWizard.this);
                        getContentPane().invalidate();
                        getContentPane().removeAll();
                        getContentPane().add(page5);
                        validate();
                        repaint();
                    } catch (PreProcessingException ex) {
                        WizardError.showError(GarverenGUIConstants.get("str_error"), "Structure learning was not able to complete:\n" + ex.getMessage(), 
                                              LearningWizard.this);
                        getContentPane().invalidate();
                        getContentPane().removeAll();
                        getContentPane().add(page5);
                        validate();
                        repaint();
                    }
                }
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new StructuralLearningPanel(page4.getNetworkPanel(), buttons, 2);
    }

    /**
     * this method returns the panel for the uncertainties of the structure
     * @return the panel to be used for uncertainties of the structure
     * @param d the decision model to setup
     */
    private PronelLearningPanel getPronelLearningPanel(Domain d) {

        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/structuralUncertaintiesHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page6.back();
                currentPanel = page5;
                // decrease the active step
                activeStep--;
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page5);
                try {
                    // This is the same zoom transfer, from page6 into page4, which the structure
                    // learning panel was built on.
                    double tmp = page6.getNetworkPanel().getScaleFactor();
                    page4.getNetworkPanel().setScaleFactor(1.0, false);
                    page6.getNetworkPanel().setScaleFactor(1.0, true);
                    page4.getNetworkPanel().settingsImported();
                    page4.getNetworkPanel().setScaleFactor(tmp);
                    page4.getNetworkPanel().showGrid(page6.getNetworkPanel().showGrid());
                    page4.getNetworkPanel().snapToGrid(page6.getNetworkPanel().snapToGrid());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    page6.finish();
                    page7 = getDataDependencesPanel(page6.getDomain());
                    currentPanel = page7;
                    // The previous panel is page5 even on this path, so Back from data dependences
                    // always returns to structure learning and never to this panel.
                    page7.setPrevious(page5);
                    page7.setStatus(status);

                    // increase the active step
                    status.setActiveStep(++activeStep);

                    // This is the same zoom transfer, from the structure uncertainties panel into
                    // the data dependences panel.
                    double tmp = page6.getNetworkPanel().getScaleFactor();
                    page7.getNetworkPanel().setScaleFactor(1.0, false);
                    page6.getNetworkPanel().setScaleFactor(1.0, true);
                    page7.getNetworkPanel().settingsImported();
                    page7.getNetworkPanel().setScaleFactor(tmp);

                    page7.getNetworkPanel().showGrid(page6.getNetworkPanel().showGrid());
                    page7.getNetworkPanel().snapToGrid(page6.getNetworkPanel().snapToGrid());
                    getContentPane().removeAll();
                    getContentPane().add(page7);

                    validate();
                    repaint();
                } catch (ExceptionMemory ex) {
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page6);
                    validate();
                    repaint();
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page6);
                    validate();
                    repaint();
                }
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new PronelLearningPanel(d, buttons);
    }

    /**
     * this method returns the panel to specify data dependences (all the
     * variables in a set depends on id, and the set of id's are disjoint
     * @return the panel for data dependences
     */
    private DataDependencesPanel getDataDependencesPanel(Domain d) {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[5];
        // Here the order is Help, Finish, Back, Next, Cancel, so Next sits at index 3.
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/dataDependencesHelp.html"));
        buttons[0].setEnabled(true);

        buttons[1] = new JButton("Finish");

        // Finish here ends the wizard after data dependences, and the prior and EM learning steps
        // are skipped.
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// everything went fine :-)
                finished = true;
                dispose();
            }
        }
        );

        // create the back button and associate a listener to it
        buttons[2] = new JButton("< Back");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page7.back();		// the first step is processed there
                // getPrevious is page5 on both paths. The two decrements undo the two steps
                // advanced after structure learning, whether the user came directly or through
                // structure uncertainties.
                currentPanel = page7.getPrevious();
                // decrease the active step twice
                activeStep--;
                activeStep--;
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();

                getContentPane().add(page7.getPrevious());
                if (page6 != null) {			// came from panel 6 if page6 != null
                    try {
                        // This is the same zoom transfer, run in reverse from page7 into page6.
                        double tmp = page7.getNetworkPanel().getScaleFactor();
                        page6.getNetworkPanel().setScaleFactor(1.0, false);
                        page7.getNetworkPanel().setScaleFactor(1.0, true);
                        page6.getNetworkPanel().settingsImported();
                        page6.getNetworkPanel().setScaleFactor(tmp);
                    } catch (Exception ex) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_transfer_model_information_back"));
                    }
                    page6.getNetworkPanel().showGrid(page7.getNetworkPanel().showGrid());
                    page6.getNetworkPanel().snapToGrid(page7.getNetworkPanel().snapToGrid());
                }
                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[3] = new JButton("Next >");

        buttons[3].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long size = page7.getNetworkPanel().getModelSize();
                // Above 50,000,000, the sum of CPT sizes named in the prompt, the user must
                // confirm before the prior distributions step allocates the tables.
                if (size > 50000000L) {
                    if (dontProceed(size)) {
                        return;
                    }
                }
                try {
                    // The call is made on each discrete chance node for its effect only, and the
                    // returned table is discarded. Any exception ends the loop silently, and the
                    // wizard still moves on to the priors.
                    for (Node node : page7.getDomain().getNodes()) {
                        if (node instanceof DiscreteChanceNode) {
                            DiscreteChanceNode dcNode = (DiscreteChanceNode) node;
                            dcNode.getExperienceTable();
                        }
                    }

                } catch (Exception ex) {}

                // The priors panel is built on the data dependences panel's domain.
                page8 = getPriorDistributionsPanel(page7.getDomain());
                currentPanel = page8;
                page8.setPrevious(page7);
                page8.setStatus(status);



                // increase the active step
                status.setActiveStep(++activeStep);

                // visualize the panel
                getContentPane().removeAll();
                getContentPane().add(page8);

                validate();
                repaint();
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[4] = new JButton("Cancel");
        buttons[4].addActionListener(new CancelListener());

        // return the panel
        return new DataDependencesPanel(page4.getNetworkPanel(), buttons);
    }

    /**
     * this method returns the panel showing the prior distributions of the decision model
     * @return the panel showing prior distributions of the decision model
     */
    private PriorDistributionsPanel getPriorDistributionsPanel(Domain d) {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener("help/priorDistributionsHelp.html"));
        buttons[0].setEnabled(true);

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page8.back();
                currentPanel = page7;
                activeStep--;
                status.setActiveStep(activeStep);


                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page8.getPrevious());

                validate();
                repaint();
            }
        }
        );

        // create the next button and associate a listener to it
        buttons[2] = new JButton("Next >");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page9 = getEMLearningPanel(page8.getDomain());
                currentPanel = page9;
                page9.setPrevious(page8);
                page9.setStatus(status);

                // increase the active step
                status.setActiveStep(++activeStep);

                // visualize the panel
                getContentPane().removeAll();
                getContentPane().add(page9);

                validate();
                repaint();
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new PriorDistributionsPanel(d, buttons);
    }

    /**
     * this method returns the panel for em learning
     * @param d the domain to use for em learning
     * @return the panel for em learning
     */
    private EMLearningPanel getEMLearningPanel(Domain d) {
        // create the help button and associate a listener to it
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].setEnabled(true);

        buttons[0].addActionListener(new HelpListener("help/emLearningHelp.html"));

        // create the back button and associate a listener to it
        buttons[1] = new JButton("< Back");

        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                page9.back();
                currentPanel = page8;

                // decrease the active step
                activeStep--;
                status.setActiveStep(activeStep);

                currentPanel.setStatus(status);

                // visualize the panel
                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page9.getPrevious());

                validate();
                repaint();
            }
        }
        );

        // create the finish button and associate a listener to it
        buttons[2] = new JButton("Finish");

        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // finished is set only after learnTables succeeds.
                    page9.learnTables();
		    // everything is okay
                    finished = true;
                    dispose();
                } catch (ExceptionInvalidProbabilityPotential ex) {
                    // An invalid probability potential puts the structure learning panel back on
                    // screen. Other errors keep the EM panel.
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (ExceptionMemory ex) {
                    new GarverenGUIError(ex.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page9);
                    validate();
                    repaint();
                }
                catch (Exception ex) {
                    new GarverenGUIError(ex);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page9);
                    validate();
                    repaint();
                }
            }
        }
        );

        // create the cancel button and associate a listener to it
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());

        // return the panel
        return new EMLearningPanel(d, buttons, 2, dataStream.getMissingValuesCount());
    }

    // the listener class for the help button

    private class HelpListener implements ActionListener {
        String helpPage;

	/**
	 * Constructor with the help page as argument.
	 */ 
        public HelpListener(String s) {
            helpPage = s;
        }

        /**
         * This method is called whenever the help button is pressed
         */
        public void actionPerformed(ActionEvent e) {
            // The page is switched even when the window is already open. Its position is set only
            // when it was hidden.
            helpPanel.setHelpPage(helpPage);

            // show the help frame
            if (!helpPanel.isVisible()) {
                // The help window is placed to the left of the wizard. If less than 5 pixels of
                // that position would stay on screen, it goes to the right instead. If that
                // overruns the screen's 5 pixel right margin, it goes to x = 5. For example, with
                // the wizard at x = 100 and a 300 wide help window, 100 - 300 = -200, so the
                // window tries 100 + 620 = 720. On a 1024 wide screen 720 + 300 = 1020 > 1019, so
                // x = 5.
                int x = LearningWizard.this.getX() - helpPanel.getWidth();

                if (x < 5) {
                    x = LearningWizard.this.getX() + LearningWizard.this.getWidth();
                    if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {
                        x = 5;
                    }
                }
                helpPanel.setLocation(x, LearningWizard.this.getY());
                helpPanel.setVisible(true);
            }
        }
    }

    // the listener class for the cancel button

    private class CancelListener implements ActionListener {
        /**
         * This method is called whenever a cancel event occurs. The method
         * stops the running threads and deletes the network created by the wizard.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                // stopThreads runs first. When a worker is still alive it sets dataStream to null,
                // and in that case the domain deletion below is skipped.
                stopThreads();

                // delete the internal network 
                if (dataStream != null) {
                    if (dataStream.getCaseTemplate() != null) {
                        if (!existingDomain) {
                            // Only a domain the wizard created itself is deleted. A domain passed
                            // in by the caller is left alone. If the domain is already gone, the
                            // ExceptionObjectNotAlive is ignored.
                            dataStream.getCaseTemplate().getDomain().delete();
                        }
                    }
                }

            } catch (ExceptionObjectNotAlive ex) {
            }
              catch (ExceptionGarveren ex) {
                  new GarverenGUIError(ex);

              }

            // The dialog is disposed even when the deletion failed.
            dispose();
        }
    }

    /*
     * Checks for any partially directed edges.
     *
     */
    protected static boolean unresolvedLinks(Domain inDomain) throws ExceptionUsage {
        // The result is true as soon as one node has PDAG neighbours or the domain has ambiguous
        // regions. The region check is inside the loop, so a domain with no nodes gives false.
        // ExceptionUsage is passed on. Any other exception is shown, and the result found so far
        // is returned.
        boolean oRet = false;
        try {
            for (Node node : inDomain.getNodes()) {
                // Do we have a PDAG node ?
                if (node.getPdagNeighbors().size() > 0) {
                    oRet = true;
                    break;
                }
                if (inDomain.getAmbiguousRegions().size() > 0) {
                    oRet = true;
                    break;
                }
            }
        } catch(ExceptionUsage e) {
            throw e;
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return oRet;
    }

    // the key listener for the wizard

    private class WizardKeyListener extends KeyAdapter {
        private int pressedEvent = 0;

	/**
	 * This method is called whenever a key is pressed.
	 * The key event is passed on to the current panel in the learning wizard.
	 */ 
        public void keyPressed(KeyEvent e) {
            pressedEvent = e.getKeyCode();

            // pass on the event to the current panel
            if (currentPanel != null) {
                currentPanel.receiveKeyEvent(e);
            }
        }

	/**
	 * This method is called whenever a key is released.
	 * The key event is passed on to the current panel in the learning wizard.
	 */ 
        public void keyReleased(KeyEvent e) {
            // A release is passed on only when its key differs from the last key pressed. A plain
            // press and release of one key therefore reaches the panel once, on the press.
            // Pressing A, then B, then releasing A does pass on the release of A, because the last
            // press was B.
            if (e.getKeyCode() != pressedEvent) {
                // pass on the event to the current panel
                if (currentPanel != null) {
                    currentPanel.receiveKeyEvent(e);
                }
            }
        }
    }
    /**
     * this method asks the user whether to proceed with a very large model.
     * @param l the size to print out
     * @return true if the user does not want to proceed
     */
    private boolean dontProceed(long l) {
        // Only an explicit No stops the step. Closing the dialog yields CLOSED_OPTION, which is
        // not NO_OPTION, so it counts as proceeding.
        return JOptionPane.showConfirmDialog(this, "This model is very large (sum of sizes of CPTs will be "+l+")."+"\nMemory will be allocated for all CPTs if you proceed to the next stage."+"\n\nDo you really wish to proceed?", "Confirm CPT Creation", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION;

    }

    /**
     * this method loads the cases from the specified data stream into the
     * domain
     */
    private void load(DataPreprocessingPanel page3b) {
        // finished is set once the cases are in. After a cancel, stop is true, so the listener is
        // not called and the dialog is not disposed.
        try {
	    // load the cases from the datastream
            page3b.insertCases();
	    // stop the show - everything went fine
            finished = true;

            Domain d = null;

            StreamData oStreamData = page3b.getStreamData();
            oStreamData.setSourceName( page1.getFileOrDatabaseName() );
            oStreamData.setFilePath( page1.getFileName() );

            // call the listener
            if (casesListener != null && stop == false){
                // The event source is the StreamData, carrying the source name and file path from
                // the acquisition panel.
                ChangeEvent ce = new ChangeEvent(oStreamData);
                casesListener.stateChanged(ce);
            }
            
            if (stop == false) {
            	dispose();
            }
        } catch (ExceptionMemory ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page3b);
            validate();
            repaint();
        } catch (DataSourceException ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page3b);
            validate();
            repaint();
        } catch (PreProcessingException ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page3b);
            validate();
            repaint();
        } catch (ExceptionIO ex){
            new GarverenGUIError(ex.getMessage() + GarverenGUIConstants.get("str_lb_lb_this_io_not_able_open_log_file_") +
                              Garveren.mainFrame.getLogFileDir() + networkName + ".hlg");
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page3b);
            validate();
            repaint();
        } catch (Exception ex){
            new GarverenGUIError(ex);
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page3b);
            validate();
            repaint();
        }
    }

    /**
     * this method display error message if any of the variables given in the 
     * data stream do not correspond to a node in the empty domain
     * 
     * @param v
     *        the list of variables
     */
    private void displayMessage(Variable[] v) {
        // null means there is nothing to report.
        if (v == null) {
            return;
        }

        String str = "";
        int counter = 0;
        int k = v.length;			// the maximum number of variables displayed is 3	
        // A non-empty array always shows the dialog.
        if (k > 0) {
            for (int i = 0; i < v.length; i++) {
                if (!v[i].containsNode()) {
                    str += v[i].getNodeName() + " ";
                    counter++;
                    if (counter == k) {
                        str += ". ";
                    } else if (counter == 3 && k > 3){
                        // Setting i to v.length ends the loop after three names when there are
                        // more than three variables.
                        i = v.length;
                        str += ", ... ";
                    } else {
                        str += ", ";
                    }
                }
            }

            // display the warning
            JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("str_following_nodes_not_exist_lb_ARG0", 
                                                                      new String[] { 
                                                                          str
                                                                      }), GarverenGUIConstants.get("str_alert"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * this mehtod performs the connection with the specified data source
     * @param page1 the acquisition panel
     */
    public void connect(DataAcquisitionPanel page1) {
        try {
            WizardPanel panel = null;

            // setup the proper datasource
            switch (page1.getAcquisitionMethod()) {
            case 0: // text file
                dataSource = new TextfileDataSource(page1.getFileName(), null, page1.getEncoding());

                ((TextfileDataSource) dataSource).readNamesFromFile(page1.getReadNames());
                if (page1.useSeparator()) {
                    ((TextfileDataSource) dataSource).setSeparators(page1.getSeparator());
                }

                // get the network name
                networkName = page1.getFileName();

                // delete the directory stuff
                int index = networkName.lastIndexOf(System.getProperty("file.separator"));
                // Only a separator after the first character is stripped. For example,
                // "data/cases.dat" becomes "cases.dat" here and "cases" below.
                if (index > 0) {
                    networkName = networkName.substring(index + 1);
                }

                // delete the extension stuff
                index = networkName.lastIndexOf(".");
                // A leading dot at index 0 is kept as part of the name, and legalize runs only
                // when an extension was removed.
                if (index > 0) {
                    networkName = networkName.substring(0, index);
                    networkName = NetworkNamingPane.legalize(networkName);
                }

                // see if the domain exists
                if (existingDomain) {
                    // For an existing domain the stream is bound to that domain, and any variables
                    // without a matching node are reported to the user.
                    dataStream = new DataStream(dataSource, domain, false);
                    displayMessage(dataStream.getExtraVariables());
                } else {
                    dataStream = new DataStream(dataSource);
                }

                // add a sample case process if specified 
                CasePreprocess p = page1.getSampleProcess();
                if (p != null) {
                    dataStream.addCasePreprocess(p);
                }

                // create the page3 panel and setup panel linkedlist
                page3b = getDataPreprocessingPanel();
                page3b.setStatus(status);

                // increase the active step
                status.setActiveStep(++activeStep);

                // setup containment
                page3b.setPrevious(page1);
                page3b.setDataStream(dataStream);

                // show page3
                panel = page3b;
                break;
            case 1: // database
                // initialize data source
                switch (page1.getDatabaseType()) {
                case 0: // Oracle
                    dataSource = new OracleDataSource(driverdir, page1.getHost(), page1.getPort(), page1.getSID(),
                                                      page1.getUser(), page1.getPassword());
                    break;
                case 1: // ODBC
                    dataSource = new ODBCDataSource(page1.getDatabaseName());
                    break;
                case 2: // JDBC
                    dataSource = new JDBCDataSource(driverdir, page1.getUrl(), page1.getJDBCUsername(), page1.getJDBCPassword());
                    break;
                }

                // see if the domain exists
                if (existingDomain) {
                    dataStream = new DataStream(dataSource, domain, false);
                } else {
                    dataStream = new DataStream(dataSource);
                }

                // add a sample case process if specified 
                p = page1.getSampleProcess();
                if (p != null) {
                    dataStream.addCasePreprocess(p);
                }

                // create the data config panel and setup panel linkedlist                             
                page2 = getDatabaseConfigPanel();
                page2.setDatabase((DatabaseDataSource) dataSource);
                page2.setStatus(status);

                // increase the active step
                page2.setPrevious(page1);
                // The database path adds a step at index 1. The Back handler of the configuration
                // panel removes it again with removeItemAt(1).
                status.insertItemAt("Database Configuration", 1);
                status.setActiveStep(++activeStep);
                panel = page2;

                break;
            }

            currentPanel = panel;

            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(panel);
            validate();
            repaint();
        } catch (DatabaseException ex) {
            new GarverenGUIError(ex.getMessage());
            // After a database error the source is dropped, so the next attempt builds it again
            // from the panel.
            if (dataSource != null) {
                // drop dataSource;
                dataSource = null;
            }
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
        } catch (DataSourceException ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
        } catch (PreProcessingException ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
        } catch (FileNotFoundException ex) {
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
        } catch (Exception ex) {
            new GarverenGUIError(ex);
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page1);
            validate();
            repaint();
        }
    }

    class Connect extends Thread {
        DataAcquisitionPanel page1;
        Cursor cursor;

        /**
         * This constructs the connect thread
         * @param p the acquisition panel to connect from
         */
        public Connect(DataAcquisitionPanel p) {
            page1 = p;
            // The cursor is captured at creation, before run sets the wait cursor. It is the one
            // restored here and by stopThreads.
            cursor = page1.getCursor();
        }

	/**
	 * This method sets the cursor to the hourglass. It also disables components
	 * on the learning wizard. Calls the connect(...) method.
	 */ 
        public void run() {
            page1.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page1.setEnableComponents(false);
            page1.validate();
            // stop is cleared when a worker starts. stopConnecting, stopLoading and stopRetrieving
            // set it again, and the workers check it to skip their remaining work.
            stop = false;

            connect(page1);

            page1.setCursor(cursor);
            page1.setEnableComponents(true);
        }

        public void stopConnecting() {
            stop = true;
        }
    }

    class LoadData extends Thread {
        DataPreprocessingPanel page3b;
        Cursor cursor;

        /**
         * This construtcs the loading thread
         * @param p the data preprocessing panel to wait for
         */
        public LoadData(DataPreprocessingPanel p) {
            page3b = p;
            cursor = page3b.getCursor();
        }

	/**
	 * This method sets the cursor to the hourglass. It also disables components
	 * on the learning wizard. Calls the load(...) method.
	 */ 
        public void run() {
            page3b.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page3b.setEnableComponents(false);
            page3b.validate();
            // This is the same stop handling as in Connect.run.
            stop = false;

            load(page3b);

            page3b.setCursor(cursor);
            page3b.setEnableComponents(true);
        }

        public void stopLoading() {
            stop = true;
        }
    }

    class RetrieveData extends Thread {
        DatabaseConfigurationPanel page2;
        Cursor cursor;

        /**
         * This construtcs the retriever thread
         * @param p the database config panel to wait for
         */
        public RetrieveData(DatabaseConfigurationPanel p) {
            page2 = p;
            cursor = page2.getCursor();
        }

	/**
	 * This method sets the cursor to the hourglass. It also disables components
	 * on the learning wizard. Calls the retrieve(...) method.
	 */ 
        public void run() {
            page2.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            page2.setEnableComponents(false);
            page2.validate();
            // This is the same stop handling as in Connect.run.
            stop = false;

            retrieve(page2);

            page2.setCursor(cursor);
            page2.setEnableComponents(true);
        }

        public void stopRetrieving() {
            stop = true;
        }
    }

    /**
     * this method retrieves data from the specified database
     * @param page2 the database configuration panel containing the data to be
     *        retrieved
     */
    private void retrieve(DatabaseConfigurationPanel page2) {
        // collect the desired tables and joins
        DatabaseJoin join = page2.getJoin();
        String[] tables = page2.getTables();

        // see if the combination of join and tables are implementable
        if (join == null && tables.length > 1) {
            // Several tables cannot be read without a join. A single table passes without one.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_proceed_with_specified_joins"));
            return;
        }

        // add the join if specified 
        if (stop) {
            // From here on, stop is checked between steps, so a cancel ends the retrieval before
            // the next step starts. Steps already taken are not undone.
            return;
        }
        ((DatabaseDataSource) dataSource).setJoin(join);

        // add the tables
        if (stop) {
            return;
        }
        ((DatabaseDataSource) dataSource).setTables(tables);
        if (stop) {
            return;
        }

        getContentPane().invalidate();
        if (stop) {
            return;
        }

        try {
            // now initialize the Datastream
            dataStream.initialize();
            if (stop) {
                return;
            }

            // generate the network name from the selected tables
            for (int i = 0; i < tables.length - 1; i++) {
                // Table names are appended to networkName, separated by underscores. For example,
                // tables {"cases", "visits"} append "cases_visits". legalize then adjusts the
                // whole name.
                networkName += tables[i] + "_";
            }
            networkName += tables[tables.length - 1];
            networkName = NetworkNamingPane.legalize(networkName);

            // moving to the 3b panel

            page3b = getDataPreprocessingPanel();
            page3b.setPrevious(page2);
            page3b.setDataStream(dataStream);
            if (stop) {
                return;
            }


            // set the status
            page3b.setStatus(status);
            status.setActiveStep(++activeStep);

            getContentPane().removeAll();
            getContentPane().add(page3b);
            currentPanel = page3b;

        } catch (DataSourceException ex) {
            // After a cancel the error is swallowed, so no dialog appears for a stream that was
            // stopped on purpose.
            if (stop) {
                return;
            }
            new GarverenGUIError(ex.getMessage());
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page2);
            validate();
            repaint();
        } catch (Exception ex) {
            if (stop) {
                return;
            }
            new GarverenGUIError(ex);
            getContentPane().invalidate();
            getContentPane().removeAll();
            getContentPane().add(page2);
            validate();
            repaint();
        }

        if (stop) {
            return;
        }
        validate();
        repaint();
    }

    /**
     * this method stops the running loading, retrieving and connecting threads
     * and drops the data stream.
     */
    private void stopThreads() {
        // Only a worker that is still alive is stopped and cleared, and a finished one keeps its
        // reference. Each live worker's panel gets back the cursor saved at thread creation and
        // has its components re-enabled, and the data stream is dropped.
        if (loader != null) {
            if (loader.isAlive()) {
                loader.stopLoading();
                page3b.setCursor(loader.cursor);
                dataStream = null;
                page3b.setEnableComponents(true);
                loader = null;
            }
        }
        if (retriever != null) {
            if (retriever.isAlive()) {
                retriever.stopRetrieving();
                if (dataStream != null) {
                    // The retriever and connecter branches stop the stream before dropping it. The
                    // loader branch only drops it.
                    dataStream.stop();
                }
                page2.setCursor(retriever.cursor);
                dataStream = null;

                page2.setEnableComponents(true);
                retriever = null;
            }

        }

        if (connecter != null) {
            if (connecter.isAlive()) {
                connecter.stopConnecting();

                if (dataStream != null) {
                    dataStream.stop();
                }
                page1.setCursor(connecter.cursor);
                dataStream = null;

                page1.setEnableComponents(true);
                connecter = null;
            }
        }
    }

    private class CloseListener implements WindowListener {
        public CloseListener() {
            super();
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
            stopThreads();
        }

        public void windowClosing(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }
}
