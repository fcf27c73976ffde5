/*
 * Runs a modal, step-by-step dialog that turns data from a text file or database into a learned
 * Domain, which getResult adds to the default project. Each factory method builds one page, and
 * its Next listener creates the following page, links it back with setPrevious, advances
 * activeStep on the shared WizardStatus and makes it the content pane's only child. The pages
 * share the DataSource and DataStream built on the first page, the Domain passed forward,
 * networkName, and currentPanel, which receives key events. Pages must be reached in order because
 * later listeners use fields of earlier pages. getResult returns a domain only after a Finish
 * button has set finished.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExceptionZeroSum;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LearningWizard extends JDialog {
    /**
     * Starts as "wizard". The text-file route replaces it with the file's base name, while the
     * database route appends table names to whatever it already holds. The result names both the
     * ".hlg" log file and the domain that getResult adds.
     */
    String networkName;
    /**
     * page1 to page9 stay null until their page is first reached. getResult and several Back
     * listeners test page6, page7 and page8 for null to find out which route the user took.
     */
    DataAcquisitionPanel page1;
    DatabaseConfigurationPanel page2;
    DataPreprocessingPanel page3b;
    StructuralConstraintsPanel page4;
    StructuralLearningPanel page5;
    PronelLearningPanel page6;
    DataDependencesPanel page7;
    PriorDistributionsPanel page8;
    EMLearningPanel page9;
    /**
     * The page that WizardKeyListener forwards keys to. Navigation listeners set it together with
     * the content pane so that both point at the same page.
     */
    private WizardPanel currentPanel = null;
    /**
     * Equals the index of the Next button in the arrays built by getAcquisitionPanel through
     * getPronelLearningPanel and by getPriorDistributionsPanel.
     */
    final int NEXT_BUTTON = 2;
    /**
     * Built by the first page's Next, either as a TextfileDataSource or as a database source. The
     * database configuration page and its listeners cast it to DatabaseDataSource.
     */
    DataSource dataSource;
    /**
     * Wraps dataSource plus any sampling preprocess. Later pages read cases, the case template's
     * domain and the missing-value count from it, and Cancel deletes that domain.
     */
    DataStream dataStream;
    /**
     * Created once in the constructor and reused by every HelpListener, which only changes the
     * page it displays.
     */
    HelpPanel helpPanel;
    /**
     * Set only by the two Finish buttons. getResult returns null while it is false, so cancelling
     * or closing the dialog yields no network.
     */
    boolean finished;
    /**
     * The step list shown on every page. Each page receives it through setStatus when it becomes
     * current.
     */
    WizardStatus status;
    /**
     * Index into the WizardStatus items. It rises by one per page and by two when the structure
     * uncertainties step is skipped. On the database route every later index is one higher,
     * because an extra item is inserted at position 1.
     */
    int activeStep;

    public LearningWizard(JFrame parent) {
        // Passing true makes the dialog modal, so the code that shows it waits until Finish or
        // Cancel disposes it.
        super(parent, true);
        networkName = "wizard";
        this.page1 = null;
        this.page2 = null;
        this.page3b = null;
        this.page4 = null;
        this.page5 = null;
        this.page6 = null;
        this.page7 = null;
        this.page8 = null;
        this.page9 = null;
        this.dataSource = null;
        this.dataStream = null;
        this.finished = false;
        this.activeStep = 0;
        // Sets the shared page size before any page is built. The same 620 by 550 is returned by
        // getPreferredSize and enforced as a minimum by ResizedListener.
        WizardPanel.setWizardSize(new Dimension(620, 550));
        // The eight names form the step list that activeStep indexes: on the text-file route 0 is
        // data acquisition and 7 is EM learning.
        this.status = new WizardStatus(new String[]{"Data Acquisition", "Data Preprocessing", "Structure Constraints", "Structure Learning", "Structure Uncertanties", "Data Dependences", "Prior Distribution Knowledge", "EM-Learning"}, Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structuralWizard.png")));

        // Only the first page is created here. Each later page is built by a listener on the page
        // before it.
        this.page1 = this.getAcquisitionPanel();
        this.page1.setStatus(this.status);
        this.status.setActiveStep(0);
        this.currentPanel = this.page1;
        this.helpPanel = new HelpPanel(this);
        this.getContentPane().add(this.page1);
        this.pack();
        // On Linux the packed size is padded by 10 by 30 pixels, which with the fixed preferred
        // size gives 630 by 580.
        if(System.getProperty("os.name").equals("Linux")) {
            this.setSize( (int) this.getPreferredSize().getWidth() + 10, (int) this.getPreferredSize().getHeight() + 30);
        }

        // Key events that reach the dialog are relayed to whichever page currentPanel names.
        this.addKeyListener(new LearningWizard.WizardKeyListener());
        this.setResizable(true);
        // Resizing is allowed, but this listener keeps the window from shrinking below the wizard
        // size.
        this.addComponentListener(new LearningWizard.ResizedListener(this));
    }

    public String getTitle() {
        return "Learning Wizard";
    }

    /**
     * A fixed size, so that pack lays the dialog out at 620 by 550 whichever page is showing.
     */
    public Dimension getPreferredSize() {
        return new Dimension(620, 550);
    }

    /**
     * Returns null until a Finish button has run. Otherwise it takes the domain from the prior
     * distributions page if that page was ever created, else from the data dependences page. It
     * then returns what addDomain on the main frame's default project gives for that domain under
     * networkName.
     */
    protected COM.garveren.HAPI.Class getResult() throws ExceptionObjectNotAlive, ExceptionGarveren {
        if(!this.finished) {
            return null;
        } else {
            Domain domain;
            // page8 is null unless the prior distributions page has been opened at least once.
            // Finishing straight from the data dependences page on a first pass therefore uses
            // page7's domain.
            if(this.page8 != null) {
                domain = this.page8.getDomain();
            } else {
                domain = this.page7.getDomain();
            }
            return Garveren.mainFrame.getDefaultProject().addDomain(domain, this.networkName);
        }
    }

    /**
     * Builds the first page with Help, Back, Next and Cancel at indices 0 to 3. Back is disabled
     * because no page comes before this one, and Next starts disabled.
     */
    private DataAcquisitionPanel getAcquisitionPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/dataAcquisitionHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].setEnabled(false);
        buttons[2] = new JButton("Next >");
        buttons[2].setEnabled(false);
        // Next builds the source chosen on the page and wraps it in a DataStream. A text file then
        // moves to preprocessing, and a database moves to an extra configuration page.
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // 0 selects a text file and 1 a database. Any other value leaves next null.
                    int sourceType = LearningWizard.this.page1.getAcquisitionMethod();
                    WizardPanel next = null;
                    int index;
                    switch(sourceType) {
                        case 0:
                            // Name reading and the optional separator are set on the source before
                            // the stream is built from it.
                            LearningWizard.this.dataSource = new TextfileDataSource(LearningWizard.this.page1.getFileName());
                            ((TextfileDataSource)LearningWizard.this.dataSource).readNamesFromFile(LearningWizard.this.page1.getReadNames());
                            if(LearningWizard.this.page1.useSeparator()) {
                                ((TextfileDataSource)LearningWizard.this.dataSource).setSeparators(LearningWizard.this.page1.getSeparator());
                            }

                            // Derives the network name from the file path. For example,
                            // "/data/run.csv" with separator "/" finds the separator at 5, giving
                            // "run.csv", then the dot at 3, giving "run" before legalize.
                            LearningWizard.this.networkName = LearningWizard.this.page1.getFileName();
                            index = LearningWizard.this.networkName.lastIndexOf(System.getProperty("file.separator"));
                            // A separator found only at index 0, as in "/run.csv", is not cut off,
                            // so the name keeps it until legalize.
                            if(index > 0) {
                                LearningWizard.this.networkName = LearningWizard.this.networkName.substring(index + 1);
                            }

                            index = LearningWizard.this.networkName.lastIndexOf(".");
                            // The extension is stripped when there is a dot after position 0. The
                            // name is legalized in either case.
                            if(index > 0) {
                                LearningWizard.this.networkName = LearningWizard.this.networkName.substring(0, index);
                            }
                            LearningWizard.this.networkName = NetworkNamingPane.legalize(LearningWizard.this.networkName);

                            LearningWizard.this.dataStream = new DataStream(LearningWizard.this.dataSource);
                            // Any sampling preprocess is attached before a page reads cases from
                            // the stream.
                            CasePreprocess samples = LearningWizard.this.page1.getSampleProcess();
                            if(samples != null) {
                                LearningWizard.this.dataStream.addCasePreprocess(samples);
                            }

                            // Records the chosen file in a static field of DataMatrix that other
                            // code can read.
                            COM.garveren.DataTool.DataMatrix.recentDataFile = new File(LearningWizard.this.page1.getFileName());
                            LearningWizard.this.page3b = LearningWizard.this.getDataPreprocessingPanel();
                            LearningWizard.this.page3b.setStatus(LearningWizard.this.status);
                            // activeStep moves from 0 to 1, which on this route is Data
                            // Preprocessing.
                            LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                            // The preprocessing page's Back listener reads this previous page to
                            // decide whether to return to step 0 or step 1.
                            LearningWizard.this.page3b.setPrevious(LearningWizard.this.page1);
                            LearningWizard.this.page3b.setDataStream(LearningWizard.this.dataStream);
                            next = LearningWizard.this.page3b;
                            break;
                        case 1:
                            // Type 0 builds a source from host, port, SID, user and password, and
                            // type 1 builds one from a database name. Either way the stream is
                            // then created from dataSource.
                            switch(LearningWizard.this.page1.getDatabaseType()) {
                                case 0:
                                    LearningWizard.this.dataSource = new OracleDataSource(LearningWizard.this.page1.getHost(), LearningWizard.this.page1.getPort(), LearningWizard.this.page1.getSID(), LearningWizard.this.page1.getUser(), LearningWizard.this.page1.getPassword());
                                    break;
                                case 1:
                                    LearningWizard.this.dataSource = new ODBCDataSource(LearningWizard.this.page1.getDatabaseName());
                            }

                            LearningWizard.this.dataStream = new DataStream(LearningWizard.this.dataSource);
                            samples = LearningWizard.this.page1.getSampleProcess();
                            if(samples != null) {
                                LearningWizard.this.dataStream.addCasePreprocess(samples);
                            }

                            // The configuration page receives the source cast to
                            // DatabaseDataSource, so the source built above must be of that type.
                            LearningWizard.this.page2 = LearningWizard.this.getDatabaseConfigPanel();
                            LearningWizard.this.page2.setDatabase((DatabaseDataSource)LearningWizard.this.dataSource);
                            LearningWizard.this.page2.setStatus(LearningWizard.this.status);
                            // Inserts an extra status item at index 1, which shifts every later
                            // step by one. Back on the configuration page removes it again.
                            LearningWizard.this.status.insertItemAt("Database Configuration", 1);
                            LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                            next = LearningWizard.this.page2;
                    }

                    // Swaps the page. The content pane holds one page at a time, so the old one is
                    // removed before the new one is added, then validate lays out and repaint
                    // redraws.
                    LearningWizard.this.currentPanel = next;
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(next);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (DatabaseException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (DataSourceException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (PreProcessingException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (FileNotFoundException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }

            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        // 2 equals NEXT_BUTTON, the index of Next in this array.
        return new DataAcquisitionPanel(buttons, 2);
    }

    /**
     * Builds the database configuration page, which is reached only on the database route.
     */
    private DatabaseConfigurationPanel getDatabaseConfigPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/databaseConfigurationHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page2.back();

                try {
                    // Removes the sampling preprocess, passing a fresh instance, before going back
                    // to the first page. Any failure is discarded, so it cannot stop Back from
                    // completing.
                    LearningWizard.this.dataStream.removeCasePreprocess(new SampleCasesProcess());
                } catch (Exception exception) {
                    ;
                }

                // Undoes the insert made by the first page, so the step list returns to its eight
                // items and step 0 is data acquisition again.
                LearningWizard.this.status.removeItemAt(1);
                LearningWizard.this.currentPanel = LearningWizard.this.page1;
                LearningWizard.this.activeStep = 0;
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page1);
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DatabaseJoin join = LearningWizard.this.page2.getJoin();
                String[] tables = LearningWizard.this.page2.getTables();
                // Several tables need a join, while a single table may have none.
                if(join == null && tables.length > 1) {
                    new GarverenGUIError("Unable to proceed with specified joins");
                } else {
                    ((DatabaseDataSource)LearningWizard.this.dataSource).setJoin(join);
                    ((DatabaseDataSource)LearningWizard.this.dataSource).setTables(tables);
                    LearningWizard.this.getContentPane().invalidate();

                    try {
                        // initialize runs before the name is changed, so a failure here leaves
                        // networkName as it was and keeps the configuration page showing.
                        LearningWizard.this.dataStream.initialize();

                        // Appends the table names, joined by underscores, to the current name.
                        // With the initial "wizard" and tables {"orders","items"} the result is
                        // "wizardorders_items" before legalize. An empty table array makes the
                        // access at tables.length - 1 throw, and the generic catch reports it.
                        for(int i = 0; i < tables.length - 1; ++i) {
                            LearningWizard.this.networkName = new StringBuffer().append(LearningWizard.this.networkName).append(tables[i]).append("_").toString();
                        }

                        LearningWizard.this.networkName = new StringBuffer().append(LearningWizard.this.networkName).append(tables[tables.length - 1]).toString();
                        LearningWizard.this.networkName = NetworkNamingPane.legalize(LearningWizard.this.networkName);
                        LearningWizard.this.page3b = LearningWizard.this.getDataPreprocessingPanel();
                        LearningWizard.this.page3b.setPrevious(LearningWizard.this.page2);
                        LearningWizard.this.page3b.setDataStream(LearningWizard.this.dataStream);
                        LearningWizard.this.page3b.setStatus(LearningWizard.this.status);
                        LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                        // Here invalidate runs once before the try, and validate and repaint run
                        // once after the catches, so the layout is refreshed on success and on
                        // failure alike.
                        LearningWizard.this.getContentPane().removeAll();
                        LearningWizard.this.getContentPane().add(LearningWizard.this.page3b);
                        LearningWizard.this.currentPanel = LearningWizard.this.page3b;
                    } catch (DataSourceException exception) {
                        new GarverenGUIError(exception.getMessage());
                        LearningWizard.this.getContentPane().invalidate();
                        LearningWizard.this.getContentPane().removeAll();
                        LearningWizard.this.getContentPane().add(LearningWizard.this.page2);
                        LearningWizard.this.validate();
                        LearningWizard.this.repaint();
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                        LearningWizard.this.getContentPane().invalidate();
                        LearningWizard.this.getContentPane().removeAll();
                        LearningWizard.this.getContentPane().add(LearningWizard.this.page2);
                        LearningWizard.this.validate();
                        LearningWizard.this.repaint();
                    }

                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        return new DatabaseConfigurationPanel(buttons, 2, this);
    }

    /**
     * Builds the preprocessing page. Its Back target depends on whether it was reached from the
     * first page or from database configuration.
     */
    private DataPreprocessingPanel getDataPreprocessingPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page3b.back();
                LearningWizard.this.currentPanel = LearningWizard.this.page3b.getPrevious();
                // Step 1 means returning to database configuration, and 0 means returning to the
                // first page. In the first case the extra status item stays in place.
                LearningWizard.this.activeStep = LearningWizard.this.currentPanel == LearningWizard.this.page2?1:0;
                // The sampling preprocess is removed only when returning to the first page, and
                // failures are ignored.
                if(LearningWizard.this.activeStep == 0) {
                    try {
                        LearningWizard.this.dataStream.removeCasePreprocess(new SampleCasesProcess());
                    } catch (Exception exception) {
                        ;
                    }
                }

                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page3b.getPrevious());
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The domain comes from the stream's case template, so the template must exist
                    // when this Next runs.
                    Domain domain = LearningWizard.this.dataStream.getCaseTemplate().getDomain();
                    // Opens a log file named after the network: "run" gives "run.hlg".
                    domain.openLogFile(new StringBuffer().append(LearningWizard.this.networkName).append(".hlg").toString());
                    // Cases are inserted into the domain before the constraints page is built on
                    // it.
                    LearningWizard.this.page3b.insertCases();
                    LearningWizard.this.page4 = LearningWizard.this.getStructuralConstraintsPanel(domain);
                    LearningWizard.this.currentPanel = LearningWizard.this.page4;
                    LearningWizard.this.page4.setPrevious(LearningWizard.this.page3b);
                    LearningWizard.this.page4.setStatus(LearningWizard.this.status);
                    LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page4);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page3b);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (DataSourceException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page3b);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (PreProcessingException exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page3b);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page3b);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }

            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        // 2 equals the index of Next in this array.
        return new DataPreprocessingPanel(buttons, 2, true);
    }

    /**
     * The constraints page works on the domain filled with cases. Its network panel is later
     * passed to the learning and dependences pages, so those depend on page4.
     */
    private StructuralConstraintsPanel getStructuralConstraintsPanel(Domain domain) throws ExceptionGarveren {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/structuralConstraintsHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page4.back();
                // Returns to the page set as previous, which is the preprocessing page, one step
                // down.
                LearningWizard.this.currentPanel = LearningWizard.this.page4.getPrevious();
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page4.getPrevious());
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new learning page replaces any earlier one each time Next is pressed here.
                LearningWizard.this.page5 = LearningWizard.this.getStructuralLearningPanel();
                LearningWizard.this.currentPanel = LearningWizard.this.page5;
                LearningWizard.this.page5.setPrevious(LearningWizard.this.page4);
                LearningWizard.this.page5.setStatus(LearningWizard.this.status);
                LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page5);
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        return new StructuralConstraintsPanel(domain, buttons);
    }

    /**
     * Builds the structure learning page around page4's network panel, so page4 must exist before
     * this is called.
     */
    private StructuralLearningPanel getStructuralLearningPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/structuralLearningHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page5.back();
                // page4 is reinitialized before it is shown again, and the later pages then hand
                // their state back to it.
                LearningWizard.this.page4.reinitialize();
                LearningWizard.this.currentPanel = LearningWizard.this.page4;
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                // If a dependences page has been built, its network panel is given to page4.
                if(LearningWizard.this.page7 != null) {
                    LearningWizard.this.page4.setNetworkPanel(LearningWizard.this.page7.getNetworkPanel());
                }

                // If an uncertainties page exists, its layout is imported into page4. Both panels
                // are set to a scale of 1.0 for the import, then page4 takes page6's earlier
                // factor, so 0.75 on page6 ends as 0.75 on page4.
                if(LearningWizard.this.page6 != null) {
                    try {
                        double tempScale = LearningWizard.this.page6.getNetworkPanel().getScaleFactor();
                        LearningWizard.this.page4.getNetworkPanel().setScaleFactor(1.0D, false);
                        LearningWizard.this.page6.getNetworkPanel().setScaleFactor(1.0D, true);
                        LearningWizard.this.page4.getNetworkPanel().settingsImported();
                        LearningWizard.this.page4.getNetworkPanel().setScaleFactor(tempScale);
                    } catch (Exception exception) {
                        // A failed transfer is reported, but Back still completes.
                        new GarverenGUIError("Unable to transfer model information back");
                    }

                    // Grid visibility and snapping are copied even when the scale transfer above
                    // failed.
                    LearningWizard.this.page4.getNetworkPanel().showGrid(LearningWizard.this.page6.getNetworkPanel().showGrid());
                    LearningWizard.this.page4.getNetworkPanel().snapToGrid(LearningWizard.this.page6.getNetworkPanel().snapToGrid());
                }

                LearningWizard.this.getContentPane().add(LearningWizard.this.page4);
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The algorithm number picks the route. 1 goes straight to data dependences. 2
                    // goes through the uncertainties page when links remain unresolved. Any other
                    // value reports an error and stays on this page.
                    int algorithm = LearningWizard.this.page5.getSelectedLearningAlgorithm();
                    // Learning runs on the shared stream before any page change, so an exception
                    // from it only needs the learning page put back.
                    LearningWizard.this.page5.learnStructure(LearningWizard.this.dataStream, algorithm);
                    double scaleFactor;
                    switch(algorithm) {
                        case 1:
                            LearningWizard.this.page7 = LearningWizard.this.getDataDependencesPanel(LearningWizard.this.page5.getDomain());
                            LearningWizard.this.currentPanel = LearningWizard.this.page7;
                            LearningWizard.this.page7.setPrevious(LearningWizard.this.page5);
                            LearningWizard.this.page7.setStatus(LearningWizard.this.status);
                            // skips the structure uncertainties step
                            ++LearningWizard.this.activeStep;
                            // On the text-file route the two increments take the step from 3 to 5,
                            // Data Dependences; on the database route they take it from 4 to 6.
                            LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                            // Imports page4's layout into page7 with both panels at a scale of
                            // 1.0, then gives page7 page4's scale, grid and snap settings.
                            scaleFactor = LearningWizard.this.page4.getNetworkPanel().getScaleFactor();
                            LearningWizard.this.page7.getNetworkPanel().setScaleFactor(1.0D, false);
                            LearningWizard.this.page4.getNetworkPanel().setScaleFactor(1.0D, true);
                            LearningWizard.this.page7.getNetworkPanel().settingsImported();
                            LearningWizard.this.page7.getNetworkPanel().setScaleFactor(scaleFactor);
                            LearningWizard.this.page7.getNetworkPanel().showGrid(LearningWizard.this.page4.getNetworkPanel().showGrid());
                            LearningWizard.this.page7.getNetworkPanel().snapToGrid(LearningWizard.this.page4.getNetworkPanel().snapToGrid());
                            LearningWizard.this.getContentPane().removeAll();
                            LearningWizard.this.getContentPane().add(LearningWizard.this.page7);
                            break;
                        case 2:
                            try {
                                // Any exception from the check or from building a page lands in
                                // the local catch, which reports it and breaks out, so the
                                // validate and repaint after the switch still run.
                                if(LearningWizard.unresolvedLinks(LearningWizard.this.page5.getDomain())) {
                                    LearningWizard.this.page6 = LearningWizard.this.getPronelLearningPanel(LearningWizard.this.page5.getDomain());
                                    LearningWizard.this.currentPanel = LearningWizard.this.page6;
                                    LearningWizard.this.page6.setPrevious(LearningWizard.this.page5);
                                    LearningWizard.this.page6.setStatus(LearningWizard.this.status);
                                    // Step 3 becomes 4, Structure Uncertainties, on the text-file
                                    // route.
                                    LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                                    scaleFactor = LearningWizard.this.page4.getNetworkPanel().getScaleFactor();
                                    LearningWizard.this.page6.getNetworkPanel().setScaleFactor(1.0D, false);
                                    LearningWizard.this.page4.getNetworkPanel().setScaleFactor(1.0D, true);
                                    LearningWizard.this.page6.getNetworkPanel().settingsImported();
                                    LearningWizard.this.page6.getNetworkPanel().setScaleFactor(scaleFactor);
                                    LearningWizard.this.page6.getNetworkPanel().showGrid(LearningWizard.this.page4.getNetworkPanel().showGrid());
                                    LearningWizard.this.page6.getNetworkPanel().snapToGrid(LearningWizard.this.page4.getNetworkPanel().snapToGrid());
                                    LearningWizard.this.getContentPane().removeAll();
                                    LearningWizard.this.getContentPane().add(LearningWizard.this.page6);
                                    // Sizes the graphics of page6's network panel after the page
                                    // is added, using the field directly.
                                    LearningWizard.this.page6.networkPanel.setGraphicsSize();
                                } else {
                                    // No undecided links remain, so decisions are made
                                    // automatically and the uncertainties step is skipped, as for
                                    // algorithm 1.
                                    LearningWizard.this.page5.getDomain().decideAutomatically();
                                    LearningWizard.this.page7 = LearningWizard.this.getDataDependencesPanel(LearningWizard.this.page5.getDomain());
                                    LearningWizard.this.currentPanel = LearningWizard.this.page7;
                                    LearningWizard.this.page7.setPrevious(LearningWizard.this.page5);
                                    LearningWizard.this.page7.setStatus(LearningWizard.this.status);
                                    ++LearningWizard.this.activeStep;
                                    LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                                    scaleFactor = LearningWizard.this.page4.getNetworkPanel().getScaleFactor();
                                    LearningWizard.this.page7.getNetworkPanel().setScaleFactor(1.0D, false);
                                    LearningWizard.this.page4.getNetworkPanel().setScaleFactor(1.0D, true);
                                    LearningWizard.this.page7.getNetworkPanel().settingsImported();
                                    LearningWizard.this.page7.getNetworkPanel().setScaleFactor(scaleFactor);
                                    LearningWizard.this.page7.getNetworkPanel().showGrid(LearningWizard.this.page4.getNetworkPanel().showGrid());
                                    LearningWizard.this.page7.getNetworkPanel().snapToGrid(LearningWizard.this.page4.getNetworkPanel().snapToGrid());
                                    LearningWizard.this.getContentPane().removeAll();
                                    LearningWizard.this.getContentPane().add(LearningWizard.this.page7);
                                }
                                break;
                            } catch (Exception exception) {
                                new GarverenGUIError("Unable to run NPC on the selected data.Please reselect algorithm.");
                                break;
                            }
                        // For an unknown algorithm the page, the step and currentPanel stay as
                        // they were.
                        default:
                            new GarverenGUIError("LearningWizard.getStructuralLearningPanel()", "Unknown algorithm");
                    }

                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page5);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page5);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (DataSourceException exception) {
                    WizardError.showError("Error", new StringBuffer().append("Structure learning was not able to complete:\n").append(exception.getMessage()).toString(), LearningWizard.this);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page5);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", new StringBuffer().append("Structure learning was not able to complete:\n").append(exception.getMessage()).toString(), LearningWizard.this);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page5);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }

            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        // Shares page4's network panel with this page, and 2 equals the index of Next.
        return new StructuralLearningPanel(this.page4.getNetworkPanel(), buttons, 2);
    }

    /**
     * Builds the structure uncertainties page for the learned domain.
     */
    private PronelLearningPanel getPronelLearningPanel(Domain domain) {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/structuralUncertaintiesHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page6.back();
                // Back returns to page5 and moves page6's layout onto page4's panel, the panel
                // page5 was built with.
                LearningWizard.this.currentPanel = LearningWizard.this.page5;
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page5);

                try {
                    double tempScale = LearningWizard.this.page6.getNetworkPanel().getScaleFactor();
                    LearningWizard.this.page4.getNetworkPanel().setScaleFactor(1.0D, false);
                    LearningWizard.this.page6.getNetworkPanel().setScaleFactor(1.0D, true);
                    LearningWizard.this.page4.getNetworkPanel().settingsImported();
                    LearningWizard.this.page4.getNetworkPanel().setScaleFactor(tempScale);
                    // Unlike the other Back listeners, grid and snap are copied inside the try, so
                    // they are skipped when the scale transfer fails.
                    LearningWizard.this.page4.getNetworkPanel().showGrid(LearningWizard.this.page6.getNetworkPanel().showGrid());
                    LearningWizard.this.page4.getNetworkPanel().snapToGrid(LearningWizard.this.page6.getNetworkPanel().snapToGrid());
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }

                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // page6.finish runs before the dependences page is built from page6's domain.
                    // An exception from either leaves this page showing with the step unchanged.
                    LearningWizard.this.page6.finish();
                    LearningWizard.this.page7 = LearningWizard.this.getDataDependencesPanel(LearningWizard.this.page6.getDomain());
                    LearningWizard.this.currentPanel = LearningWizard.this.page7;
                    // The previous page is set to page5, not page6, so Back from dependences goes
                    // to structure learning. Its two decrements undo the step to 4 and this step
                    // to 5.
                    LearningWizard.this.page7.setPrevious(LearningWizard.this.page5);
                    LearningWizard.this.page7.setStatus(LearningWizard.this.status);
                    LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                    double tempScale = LearningWizard.this.page6.getNetworkPanel().getScaleFactor();
                    LearningWizard.this.page7.getNetworkPanel().setScaleFactor(1.0D, false);
                    LearningWizard.this.page6.getNetworkPanel().setScaleFactor(1.0D, true);
                    LearningWizard.this.page7.getNetworkPanel().settingsImported();
                    LearningWizard.this.page7.getNetworkPanel().setScaleFactor(tempScale);
                    LearningWizard.this.page7.getNetworkPanel().showGrid(LearningWizard.this.page6.getNetworkPanel().showGrid());
                    LearningWizard.this.page7.getNetworkPanel().snapToGrid(LearningWizard.this.page6.getNetworkPanel().snapToGrid());
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page7);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page6);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page6);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }

            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        return new PronelLearningPanel(domain, buttons);
    }

    /**
     * Builds the data dependences page with five buttons. Finish here ends the wizard without
     * prior distributions or EM learning, and Next goes on to the priors.
     */
    private DataDependencesPanel getDataDependencesPanel(Domain domain) {
        JButton[] buttons = new JButton[5];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/dataDependencesHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("Finish");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // finished is set before layout, so a layout failure is reported but getResult
                // still returns the domain.
                LearningWizard.this.finished = true;

                try {
                    NodeLayout.layoutNodes(LearningWizard.this.page7.getDomain(), null);
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }

                // Closes the modal dialog. getResult then takes page8's domain if the priors page
                // was ever opened, otherwise page7's.
                LearningWizard.this.dispose();
            }
        });
        buttons[2] = new JButton("< Back");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page7.back();
                LearningWizard.this.currentPanel = LearningWizard.this.page7.getPrevious();
                // The two decrements undo the two steps taken to reach this page, landing on
                // Structure Learning, the page set as previous.
                LearningWizard.this.activeStep--;
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page7.getPrevious());
                // Although Back shows page5, an existing uncertainties page receives this page's
                // layout, grid and snap settings.
                if(LearningWizard.this.page6 != null) {
                    try {
                        double tempScale = LearningWizard.this.page7.getNetworkPanel().getScaleFactor();
                        LearningWizard.this.page6.getNetworkPanel().setScaleFactor(1.0D, false);
                        LearningWizard.this.page7.getNetworkPanel().setScaleFactor(1.0D, true);
                        LearningWizard.this.page6.getNetworkPanel().settingsImported();
                        LearningWizard.this.page6.getNetworkPanel().setScaleFactor(tempScale);
                    } catch (Exception exception) {
                        new GarverenGUIError("Unable to transfer model information back");
                    }

                    LearningWizard.this.page6.getNetworkPanel().showGrid(LearningWizard.this.page7.getNetworkPanel().showGrid());
                    LearningWizard.this.page6.getNetworkPanel().snapToGrid(LearningWizard.this.page7.getNetworkPanel().snapToGrid());
                }

                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[3] = new JButton("Next >");
        buttons[3].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asks for confirmation only when the model size is above 50,000,000. At
                // 60,000,000 the dialog opens and a No answer stays on this page, while 40,000,000
                // proceeds directly.
                long modelSize = LearningWizard.this.page7.getNetworkPanel().getModelSize();
                if(modelSize <= 50000000L || !LearningWizard.this.dontProceed(modelSize)) {
                    LearningWizard.this.page8 = LearningWizard.this.getPriorDistributionsPanel(LearningWizard.this.page7.getDomain());
                    LearningWizard.this.currentPanel = LearningWizard.this.page8;
                    LearningWizard.this.page8.setPrevious(LearningWizard.this.page7);
                    LearningWizard.this.page8.setStatus(LearningWizard.this.status);
                    LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page8);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }
            }
        });
        buttons[4] = new JButton("Cancel");
        buttons[4].addActionListener(new LearningWizard.CancelListener());
        // Passes page4's network panel, the same one used by the constraints and learning pages.
        return new DataDependencesPanel(this.page4.getNetworkPanel(), buttons);
    }

    /**
     * Builds the prior distributions page for the domain taken from the dependences page.
     */
    private PriorDistributionsPanel getPriorDistributionsPanel(Domain domain) {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/priorDistributionsHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page8.back();
                // Back returns to the dependences page, one step down, which is also the page set
                // as previous.
                LearningWizard.this.currentPanel = LearningWizard.this.page7;
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page8.getPrevious());
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The EM page is built from page8's domain, so priors set here carry into table
                // learning.
                LearningWizard.this.page9 = LearningWizard.this.getEMLearningPanel(LearningWizard.this.page8.getDomain());
                LearningWizard.this.currentPanel = LearningWizard.this.page9;
                LearningWizard.this.page9.setPrevious(LearningWizard.this.page8);
                LearningWizard.this.page9.setStatus(LearningWizard.this.status);
                LearningWizard.this.status.setActiveStep(++LearningWizard.this.activeStep);
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page9);
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        return new PriorDistributionsPanel(domain, buttons);
    }

    /**
     * Builds the EM learning page. It receives the stream's missing-value count, so dataStream
     * must have been built, which the first page does on both routes.
     */
    private EMLearningPanel getEMLearningPanel(Domain domain) {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].setEnabled(true);
        buttons[0].addActionListener(new LearningWizard.HelpListener("help/learningWizard/emLearningHelp.html"));
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LearningWizard.this.page9.back();
                LearningWizard.this.currentPanel = LearningWizard.this.page8;
                LearningWizard.this.activeStep--;
                LearningWizard.this.status.setActiveStep(LearningWizard.this.activeStep);
                LearningWizard.this.currentPanel.setStatus(LearningWizard.this.status);
                LearningWizard.this.getContentPane().invalidate();
                LearningWizard.this.getContentPane().removeAll();
                LearningWizard.this.getContentPane().add(LearningWizard.this.page9.getPrevious());
                LearningWizard.this.validate();
                LearningWizard.this.repaint();
            }
        });
        buttons[2] = new JButton("Finish");
        buttons[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // learnTables runs first, and layout, finished and dispose follow only if it
                    // succeeds. Any error leaves this page open, and getResult keeps returning
                    // null.
                    LearningWizard.this.page9.learnTables();
                    NodeLayout.layoutNodes(LearningWizard.this.page9.getDomain(), null);
                    LearningWizard.this.finished = true;
                    LearningWizard.this.dispose();
                } catch (ExceptionZeroSum exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page9);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page9);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    LearningWizard.this.getContentPane().invalidate();
                    LearningWizard.this.getContentPane().removeAll();
                    LearningWizard.this.getContentPane().add(LearningWizard.this.page9);
                    LearningWizard.this.validate();
                    LearningWizard.this.repaint();
                }

            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new LearningWizard.CancelListener());
        return new EMLearningPanel(domain, buttons, 2, this.dataStream.getMissingValuesCount());
    }

    /**
     * Enforces the minimum size after each resize, so a 500 by 600 drag becomes 620 by 600.
     * setSize is called only when a side is too small, so a size within bounds causes no further
     * resize.
     */
    private static class ResizedListener extends ComponentAdapter {
        LearningWizard frame;

        public ResizedListener(LearningWizard frame) {
            this.frame = frame;
        }

        public void componentResized(ComponentEvent e) {
            int w = this.frame.getWidth();
            int h = this.frame.getHeight();
            boolean reSize = false;
            if(w < 620) {
                w = 620;
                reSize = true;
            }

            if(h < 550) {
                h = 550;
                reSize = true;
            }

            if(reSize) {
                this.frame.setSize(w, h);
            }
        }
    }

    /**
     * Cancel on every page deletes the domain of the stream's case template when there is one,
     * then closes the dialog. getResult stays null because finished is never set here.
     */
    private class CancelListener implements ActionListener {
        private CancelListener() {
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Both null checks let Cancel on the first page, before any stream exists, just
                // close the dialog.
                if(LearningWizard.this.dataStream != null && LearningWizard.this.dataStream.getCaseTemplate() != null) {
                    LearningWizard.this.dataStream.getCaseTemplate().getDomain().delete();
                }
            } catch (ExceptionObjectNotAlive exception) {
                ;
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception);
            }

            LearningWizard.this.dispose();
        }
    }

    /**
     * Opens the help panel on a given page. The panel is moved only when it was hidden, so an open
     * panel keeps its place and just changes content.
     */
    private class HelpListener implements ActionListener {
        String helpPage;

        public HelpListener(String helpPage) {
            this.helpPage = helpPage;
        }

        public void actionPerformed(ActionEvent e) {
            LearningWizard.this.helpPanel.setHelpPage(this.helpPage);
            if(!LearningWizard.this.helpPanel.isVisible()) {
                // Places the panel to the left of the dialog, then to the right, then at the
                // screen's left edge. For a dialog at x 100 and width 620 with a 300-wide panel,
                // 100 - 300 = -200 is below 5, so the right side gives 720. On a 1024-wide screen
                // 720 + 300 = 1020 exceeds 1019, so x becomes 5.
                int x = LearningWizard.this.getX() - LearningWizard.this.helpPanel.getWidth();
                if(x < 5) {
                    x = LearningWizard.this.getX() + LearningWizard.this.getWidth();
                    if(x + LearningWizard.this.helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {
                        x = 5;
                    }
                }

                LearningWizard.this.helpPanel.setLocation(x, LearningWizard.this.getY());
                LearningWizard.this.helpPanel.setVisible(true);
            }

        }
    }

    /**
     * Returns true as soon as any node has PDAG neighbors or the domain has ambiguous regions. The
     * region check sits inside the node loop, so a domain with no nodes returns false.
     * ExceptionUsage is rethrown, while other exceptions are reported and the result found so far
     * is returned.
     */
    static protected boolean unresolvedLinks(Domain net) throws ExceptionUsage {
        boolean result = false;

        try {
            ListIterator i = net.getNodes().listIterator();

            while(i.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
                if(node.getPdagNeighbors().size() > 0 || net.getAmbiguousRegions().size() > 0) {
                    result = true;
                    break;
                }
            }
        } catch (ExceptionUsage e) {
            throw e;
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        return result;
    }

    /**
     * Relays each key press to the current page, but relays a release only when its key differs
     * from the last one pressed. Pressing and releasing Enter forwards only the press, while
     * releasing Shift after pressing A forwards the release.
     */
    private class WizardKeyListener extends KeyAdapter {
        private int pressedEvent = 0;

        public void keyPressed(KeyEvent event) {
            this.pressedEvent = event.getKeyCode();
            if(LearningWizard.this.currentPanel != null) {
                LearningWizard.this.currentPanel.receiveKeyEvent(event);
            }

        }

        public void keyReleased(KeyEvent event) {
            if(event.getKeyCode() != this.pressedEvent && LearningWizard.this.currentPanel != null) {
                LearningWizard.this.currentPanel.receiveKeyEvent(event);
            }

        }
    }

    /**
     * True means stay on the page. Closing the dialog returns neither Yes nor No, so it counts as
     * proceeding.
     */
    private boolean dontProceed(long modelSize) {
        int choice = JOptionPane.showConfirmDialog(this, new StringBuffer().append("This model is very large (sum of sizes of CPTs will be ").append(modelSize).append(").\nMemory will be allocated for all CPTs if you proceed to the next stage.\n\nDo you really wish to proceed?").toString(), "Confirm CPT Creation", JOptionPane.YES_NO_OPTION);
        // A closed dialog returns neither YES nor NO, so only an explicit NO keeps the user on the
        // page.
        return choice == JOptionPane.NO_OPTION;
    }
}
