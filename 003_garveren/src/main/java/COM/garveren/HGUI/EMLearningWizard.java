/*
 * A modal dialog that walks the user through learning a network's tables with EM from data, in the
 * steps data acquisition, an optional database configuration, data preprocessing, prior
 * distributions and EM learning. Only the first page is built up front. Each later page is built
 * by its factory method when the previous page's Next handler succeeds, and that factory wires the
 * page's Help, Back, Next or Finish, and Cancel buttons. Those handlers replace the single child
 * of the content pane and move the shared WizardStatus and activeStep counter. The fields
 * dataSource, dataStream, networkName, classDomain and wasDomain are filled by earlier steps and
 * read by later ones, so the pages only work when reached in order.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionLowDensity;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExceptionZeroSum;
import COM.garveren.HAPI.NetworkModel;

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

public class EMLearningWizard extends JDialog {
    /**
     * Base name for the log file opened in the preprocessing step. The database Next handler
     * rebuilds it from the chosen table names, and the text file path leaves it as it is.
     */
    String networkName = "wizard";

    /**
     * Page references stay set after Back, and later handlers reach earlier pages through them;
     * page2 is only built on the database path.
     */
    DataAcquisitionPanel page1 = null;
    DatabaseConfigurationPanel page2 = null;
    DataPreprocessingPanel page3 = null;
    PriorDistributionsPanel page4 = null;
    EMLearningPanel page5 = null;

    /**
     * Panel that WizardKeyListener forwards key events to; each navigation handler updates it
     * together with the content pane.
     */
    private WizardPanel currentPanel = null;
    /**
     * Index of the Next button in the four-button arrays built below, the same position as the
     * literal 2 passed to the panel constructors.
     */
    final int NEXT_BUTTON = 2;

    /**
     * Created by the first page's Next handler and wrapped by dataStream together with the domain
     * being learned; later steps read cases and the case template through dataStream.
     */
    DataSource dataSource = null;
    DataStream dataStream = null;

    HelpPanel helpPanel;

    /**
     * Set only by the Finish handler; getResult returns null while it is false.
     */
    boolean finished = false;
    GarverenNetworkFrame project;
    /**
     * True when the selected network's home is a Domain rather than a Class, in which case Cancel
     * leaves the case template's domain undeleted.
     */
    boolean wasDomain = false;
    /**
     * Domain built from a Class on the first page's Next; kept so that pressing Next again deletes
     * it before building a new one.
     */
    private Domain classDomain = null;
    WizardStatus status;
    /**
     * Index of the highlighted item in status. The database path inserts an extra item at index 1,
     * so the same number names different steps on the two paths.
     */
    int activeStep = 0;

    public EMLearningWizard(JFrame owner) {
        super(owner, true);
        // Sets the wizard size through a static call before any page is created.
        WizardPanel.setWizardSize(new Dimension(620, 550));

        status = new WizardStatus(new String[] {
                                  "Data Acquisition", "Data Preprocessing",
                                  "Prior Distribution Knowledge",
                                  "EM-Learning"},
                                  Toolkit.getDefaultToolkit().createImage(
					      ClassLoader.getSystemResource("images/emWizard.png")));

        // Read once here; the first page's Next handler reads its networkPanel home, and a null at
        // any point there is reported as no class being selected.
        project = Garveren.mainFrame.getSelectedNetworkFrame();
        page1 = getAcquisitionPanel();
        currentPanel = page1;
        page1.setStatus(status);
        status.setActiveStep(0);
        helpPanel = new HelpPanel(this);
        getContentPane().add(page1);
        pack();
	
	// On Linux the dialog is enlarged beyond the packed size, to 630 by 580 for the fixed 620 by
	// 550 preferred size.
	if (System.getProperty("os.name").equals("Linux")) {
        setSize((int)getPreferredSize().getWidth()+10,
                (int)getPreferredSize().getHeight()+30);
	}
        addKeyListener(new WizardKeyListener(this));
        setResizable(true);
        addComponentListener(new ResizedListener(this, this));
    }

    /**
     * Keeps the dialog at least 620 by 550. Each dimension below its minimum is raised, for
     * example a resize to 500 by 600 becomes setSize(620, 600). setSize is only called when a
     * value was raised, so the resize event it fires changes nothing further.
     */
    private static class ResizedListener extends ComponentAdapter {

        EMLearningWizard frame;
        private final EMLearningWizard wizard;
        /**
         * The constructor call passes the wizard for both arguments.
         */
        public ResizedListener(EMLearningWizard wizard, EMLearningWizard frame) {
            this.wizard = wizard;
            this.frame = frame;
        }



        public void componentResized(ComponentEvent e) {
            int w = frame.getWidth(), h = frame.getHeight();
            boolean reSize = false;

            if(w < 620) {
                w = 620;
                reSize = true;
            }
            if(h < 550){
                h = 550;
                reSize = true;
            }
            if(reSize){
                frame.setSize(w,h);
            }
        }
    }

    public String getTitle() {
        return "Learning Wizard";
    }

    /**
     * Fixed size used by pack and by the Linux size adjustment in the constructor.
     */
    public Dimension getPreferredSize() {
        return new Dimension(620, 550);
    }

    /**
     * Gives the domain held by the EM learning page, but only after Finish has set finished.
     */
    protected Domain getResult()
            throws ExceptionObjectNotAlive, ExceptionGarveren {
        if (!finished) {
            return null;
        }
        return page5.getDomain();
    }

    /**
     * Builds the first page. Back stays disabled because there is no earlier page, and Next starts
     * disabled.
     */
    private DataAcquisitionPanel getAcquisitionPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener(
                "help/learningWizard/dataAcquisitionHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].setEnabled(false);
        buttons[2] = new JButton("Next >");
        buttons[2].setEnabled(false);
        buttons[2].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {

                    // The home of the selected network decides whether a new domain must be built
                    // from a class or the existing domain is used directly.
                    NetworkModel nModel =
                            project.networkPanel.getHome();
                    Domain domain = null;

                    if (nModel instanceof COM.garveren.HAPI.Class) {
                        // Deleting the domain left by an earlier Next keeps only one class-built
                        // domain alive across repeated Next presses.
                        if (classDomain != null) {
                            classDomain.delete();
                            classDomain = null;
                        }
                        domain =
                                ((COM.garveren.HAPI.Class) nModel).createDomain();
                        classDomain = domain;
                        // Each node of the new domain takes the name and label of the last node in
                        // its getSource list.
                        java.util.ListIterator i =
                                domain.getNodes().listIterator();
                        while (i.hasNext()) {
                            COM.garveren.HAPI.Node node =
                                    (COM.garveren.HAPI.Node) i.next();
                            COM.garveren.HAPI.Node source =
                                    node.getSource().get(node.getSource().size()-1);
                            node.setName(source.getName());
                            node.setLabel(source.getLabel());
                        }
                    } else {
                        // Any home that is neither a Class nor a Domain fails this cast and ends
                        // in the generic Exception handler below.
                        wasDomain = true;
                        domain = (Domain) nModel;
                    }

                    WizardPanel next = null;
                    // 0 selects a text file source and 1 a database source; for any other value
                    // next stays null.
                    int sourceType = page1.getAcquisitionMethod();

                    switch (sourceType) {
                        case 0:
                            // The text file path skips database configuration and goes straight to
                            // preprocessing, so activeStep goes from 0 to 1, the "Data
                            // Preprocessing" item.
                            dataSource = new TextfileDataSource(page1.
						      getFileName());
                            ((TextfileDataSource) dataSource).readNamesFromFile(
                                    page1.getReadNames());
                            // Separators are only set when the page asks for them; otherwise the
                            // data source keeps its own.
                            if (page1.useSeparator())
                            ((TextfileDataSource) dataSource).setSeparators(
                                                      page1.getSeparator());

                            dataStream = new DataStream(dataSource, domain, false);
                            // Remembers the chosen file in a static field of DataMatrix.
                            COM.garveren.DataTool.DataMatrix.recentDataFile = (new File(
                                    page1.getFileName()));

                            page3 = getDataPreprocessingPanel();
                            page3.setPrevious(page1);
                            page3.setDataStream(dataStream);
                            page3.setStatus(status);
                            status.setActiveStep(++activeStep);

                            next = page3;
                            break;
                        case 1:
                            // Database type 0 builds an Oracle source from connection fields and 1
                            // an ODBC source from a database name.
                            switch (page1.getDatabaseType()) {
                                case 0:
                                    dataSource = new OracleDataSource(page1.
                                            getHost(), page1.getPort(),
                                            page1.getSID(), page1.getUser(),
                                            page1.getPassword());
                                    break;
                                case 1:
                                    dataSource = new ODBCDataSource(page1.
                                            getDatabaseName());
                                    break;
                            }
                            dataStream = new DataStream(dataSource, domain, false);
                            page2 = getDatabaseConfigPanel();
                            // Both database sources are handed over as DatabaseDataSource, which
                            // the configuration page and its Next handler rely on.
                            page2.setDatabase((DatabaseDataSource)
                                    dataSource);
                            page2.setStatus(status);
                            page2.setPrevious(page1);
                            // Adds a fifth status item at index 1, shifting the later items down;
                            // the configuration page's Back removes it again.
                            status.insertItemAt("Database Configuration", 1);
                            status.setActiveStep(++activeStep);
                            next = page2;
                            break;
                    }
                    currentPanel = next;

                    // Every handler swaps pages the same way: invalidate, remove the old child,
                    // add the new page, then validate and repaint so the dialog shows it.
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(next);
                    validate();
                    repaint();
                } catch (NullPointerException exception) {
                    new GarverenGUIError(
                            "Unable to perform EM Learning.\nNo class is currently selected.");
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page1);
                    validate();
                    repaint();
                } catch (DatabaseException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page1);
                    validate();
                    repaint();
                } catch (DataSourceException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page1);
                    validate();
                    repaint();
                } catch (FileNotFoundException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page1);
                    validate();
                    repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page1);
                    validate();
                    repaint();
                }
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());
        return new DataAcquisitionPanel(buttons, 2);
    }

    /**
     * Builds the database configuration page, reached only from the first page's database path.
     */
    private DatabaseConfigurationPanel getDatabaseConfigPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener(
                "help/learningWizard/databaseConfigurationHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Undoes the status insertion and returns to step 0 so the status list again has
                // four items.
                page2.back();
                status.removeItemAt(1);
                currentPanel = page1;
                activeStep = 0;
                currentPanel.setStatus(status);
                status.setActiveStep(activeStep);

                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page1);
                validate();
                repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DatabaseJoin joins = page2.getJoin();
                String[] tables = page2.getTables();
                // Several tables need a join; with no join the user gets an error and stays on
                // this page.
                if ((joins == null) && (tables.length > 1)) {
                    new GarverenGUIError(
                            "Unable to proceed with specified joins");
                    return;
                }
                ((DatabaseDataSource) dataSource).setJoin(joins);
                ((DatabaseDataSource) dataSource).setTables(tables);
                // The closing validate and repaint run on every path of this handler, including
                // both catch blocks.
                getContentPane().invalidate();
                try {
                    // Here the stream is initialized after the tables and join are set. An empty
                    // tables array passes the check above but fails at the name building below,
                    // landing in the generic handler.
                    dataStream.initialize();
                    networkName = "wizard";
                    // Joins the table names with underscores after the prefix, for tables {"a",
                    // "b"} giving "wizarda_b" before legalize adjusts it.
                    for (int i=0; i<tables.length-1; i++)
                        networkName += tables[i]+"_";
                    networkName += tables[tables.length-1];
                    networkName = NetworkNamingPane.legalize(networkName);
                    page3 = getDataPreprocessingPanel();
                    page3.setPrevious(page2);
                    page3.setDataStream(dataStream);
                    page3.setStatus(status);
                    status.setActiveStep(++activeStep);

                    getContentPane().removeAll();
                    getContentPane().add(page3);
                    currentPanel = page3;
                } catch (DataSourceException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page2);
                    validate();
                    repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page2);
                    validate();
                    repaint();
                }
                validate();
                repaint();
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());
        return new DatabaseConfigurationPanel(buttons, 2, this);
    }

    /**
     * Builds the preprocessing page, whose previous page is either the first page or the database
     * configuration page.
     */
    private DataPreprocessingPanel getDataPreprocessingPanel() {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener(
                "help/learningWizard/dataPreprocessingHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                page3.back(false);
                currentPanel = page3.getPrevious();
                // On the database path the configuration item sits at index 1, so returning there
                // selects step 1; returning to the first page selects step 0.
                activeStep = (currentPanel == page2) ? 1 : 0;
                status.setActiveStep(activeStep);
                currentPanel.setStatus(status);

                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page3.getPrevious());
                validate();
                repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The domain comes from the stream's case template, not from classDomain, so
                    // both acquisition paths end up with the domain the stream was built with.
                    Domain domain = dataStream.getCaseTemplate().
                            getDomain();
                    // The log file is opened before cases are inserted, named from networkName,
                    // for example "wizard.hlg" on a text file path.
                    domain.openLogFile(networkName+".hlg");

                    // Cases must be inserted before the prior distributions page is built from the
                    // domain.
                    page3.insertCases();
                    page4 = getPriorDistributionsPanel(domain);
                    currentPanel = page4;
                    page4.setPrevious(page3);
                    page4.setStatus(status);
                    status.setActiveStep(++activeStep);

                    getContentPane().removeAll();
                    getContentPane().add(page4);
                    validate();
                    repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3);
                    validate();
                    repaint();
                } catch (DataSourceException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3);
                    validate();
                    repaint();
                } catch (PreProcessingException exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3);
                    validate();
                    repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page3);
                    validate();
                    repaint();
                }
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());
        return new DataPreprocessingPanel(buttons, 2, false);
    }

    /**
     * Builds the prior distributions page for the domain taken from the stream's case template.
     */
    private PriorDistributionsPanel getPriorDistributionsPanel(Domain domain) {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].addActionListener(new HelpListener(
                "help/learningWizard/priorDistributionsHelp.html"));
        buttons[0].setEnabled(true);
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                page4.back();
                currentPanel = page4.getPrevious();
                // Back from here and from the EM learning page steps activeStep down by one, the
                // reverse of the increment made when the page was entered.
                activeStep--;
                status.setActiveStep(activeStep);
                currentPanel.setStatus(status);

                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page4.getPrevious());
                validate();
                repaint();
            }
        });
        buttons[2] = new JButton("Next >");
        buttons[2].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The EM learning page gets its domain from this page, not from the stream, so any
                // changes made here carry over.
                page5 = getEMLearningPanel(page4.getDomain());
                currentPanel = page5;
                page5.setPrevious(page4);
                page5.setStatus(status);
                status.setActiveStep(++activeStep);

                getContentPane().removeAll();
                getContentPane().add(page5);
                validate();
                repaint();
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());
        return new PriorDistributionsPanel(domain, buttons);
    }

    /**
     * Builds the last page; the missing values count from the stream is passed to it when it is
     * constructed.
     */
    private EMLearningPanel getEMLearningPanel(Domain domain) {
        JButton[] buttons = new JButton[4];
        buttons[0] = new JButton("Help");
        buttons[0].setEnabled(true);
        buttons[0].addActionListener(new HelpListener(
                "help/learningWizard/emLearningHelp.html"));
        buttons[1] = new JButton("< Back");
        buttons[1].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                page5.back();
                currentPanel = page5.getPrevious();
                activeStep--;
                status.setActiveStep(activeStep);
                currentPanel.setStatus(status);

                getContentPane().invalidate();
                getContentPane().removeAll();
                getContentPane().add(page5.getPrevious());
                validate();
                repaint();
            }
        });
        buttons[2] = new JButton("Finish");
        buttons[2].addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // An ExceptionUsage is handled like success, setting finished and closing the
                    // dialog, so getResult then returns the page's domain. The other listed
                    // exceptions leave the user on this page with an error.
                    page5.learnTables();
                    finished = true;
                    dispose();
                } catch (ExceptionUsage exception) {
                    finished = true;
                    dispose();
                } catch (ExceptionInconsistencyOrUnderflow exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (ExceptionInvalidExpression exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (ExceptionZeroSum exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (ExceptionLowDensity exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (ExceptionMemory exception) {
                    new GarverenGUIError(exception.getMessage());
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                    getContentPane().invalidate();
                    getContentPane().removeAll();
                    getContentPane().add(page5);
                    validate();
                    repaint();
                }
            }
        });
        buttons[3] = new JButton("Cancel");
        buttons[3].addActionListener(new CancelListener());
        return new EMLearningPanel(domain, buttons, 2, dataStream.getMissingValuesCount());
    }

    /**
     * Shows one help page. When the help window is hidden, it is placed to the left of the wizard,
     * or to its right when that would start within 5 pixels of the screen's left edge, or at x = 5
     * when the right side would pass 5 pixels from the screen's right edge. For example, a wizard
     * at x = 100, 620 wide, with 300-pixel help on a 1024-pixel screen gives -200, then 720, and
     * 720 + 300 exceeds 1019, so x becomes 5. An already visible window only changes its page.
     */
    private class HelpListener implements ActionListener {

        String helpPage;

        public HelpListener(String helpPage) {
            this.helpPage = helpPage;
        }

        public void actionPerformed(ActionEvent e) {
            helpPanel.setHelpPage(helpPage);
            if (!helpPanel.isVisible()) {
                int x = getX() - helpPanel.getWidth();
                if (x < 5) {
                    x = getX() + getWidth();
                    if (x + helpPanel.getWidth() >
                            Toolkit.getDefaultToolkit().getScreenSize().width -
                            5) {
                        x = 5;
                    }
                }
                helpPanel.setLocation(x, getY());
                helpPanel.setVisible(true);
            }
        }
    }

    /**
     * Closes the wizard in every case, first deleting the stream's domain unless it is the
     * project's own domain. An ExceptionObjectNotAlive, for a domain already deleted, is ignored.
     */
    private class CancelListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            try {
                if ((dataStream != null) &&
                        (dataStream.getCaseTemplate() != null) && !wasDomain) {
                    dataStream.getCaseTemplate().getDomain().delete();
                }
            } catch (ExceptionObjectNotAlive exception) {
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception);
            }
            dispose();
        }
    }

    /**
     * Returns true as soon as a node has PDAG neighbors or the network has ambiguous regions. The
     * region check sits inside the node loop, so a network with no nodes gives false.
     * ExceptionUsage is passed to the caller; any other exception is reported and gives false.
     */
    protected static boolean unresolvedLinks(Domain net)
            throws ExceptionUsage {
        try {
            java.util.ListIterator i = net.getNodes().listIterator();
            while (i.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) i.next();
                if ((node.getPdagNeighbors().size() > 0) ||
                        (net.getAmbiguousRegions().size() > 0)) {
                    return true;
                }
            }
            return false;
        } catch (ExceptionUsage e) {
            throw e;
        } catch (Exception e) {
            new GarverenGUIError(e);
            return false;
        }
    }

    /**
     * Forwards key presses to the current page. A release is only forwarded when its key code
     * differs from the last pressed key, so pressing and releasing Enter forwards one event, not
     * two.
     */
    private static class WizardKeyListener extends KeyAdapter {

        private int pressedEvent;
        private final EMLearningWizard wizard;
        private WizardKeyListener(EMLearningWizard wizard) {
            this.wizard = wizard;
            pressedEvent = 0;
        }

        public void keyPressed(KeyEvent event) {
            pressedEvent = event.getKeyCode();
            if (wizard.currentPanel != null) {
                wizard.currentPanel.receiveKeyEvent(event);
            }
        }

        public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() != pressedEvent) {
                if (wizard.currentPanel != null) {
                    wizard.currentPanel.receiveKeyEvent(event);
                }
            }
        }

    }


    /**
     * Asks the user to confirm allocating tables whose summed size is modelSize. Only an explicit
     * No returns true; Yes or closing the dialog returns false, which means proceed.
     */
    private boolean dontProceed(long modelSize) {
        int choice = JOptionPane.
                     showConfirmDialog(this,
                     "This model is very large (sum of sizes of CPTs will be " +
                                       modelSize +
                                       ").\nMemory will be allocated for all CPTs if you proceed to the next stage.\n\n" +
                                       "Do you really wish to proceed?",
                                       "Confirm CPT Creation",
                                       JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.NO_OPTION) {
            return true;
        }
        return false;
    }

}
