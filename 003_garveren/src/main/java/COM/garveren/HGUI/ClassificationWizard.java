/*
 * Runs a modal, multi-page dialog that takes the user from choosing a classifier type, through
 * loading and preprocessing training data from a text file or a database, learning the classifier
 * and loading test data, to scoring the model. Each later page is built on demand by a factory
 * method whose Back and Next listeners swap the content pane to the neighbouring page, update the
 * shared step counter activeStep and the WizardStatus side bar, and keep the fields page1 to page9
 * pointing at the live panels. The training DataStream, the test DataStream and the domain held by
 * page5 are shared between the handlers, so each page relies on earlier Next handlers having
 * filled them. getResult then adds the learned domain to the default project, or returns null when
 * Cancel has cleared it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 *     This wizard allows classifiers to be learned from data.
 *
 */
public class ClassificationWizard
	extends JDialog {

	/**
	 * Base name for the resulting network and its log file; replaced from the training file name
	 * on the text-file path, or extended with the joined table names on the database path.
	 */
	String networkName = "classifier";

	/**
	 * One field per wizard page, assigned when the preceding Next handler builds that page; the
	 * same panel classes serve training and test data (pages 2 and 6, 3 and 7, 4 and 8).
	 */
	ClassificationTypePanel page1 = null;
	DataAcquisitionPanel page2 = null;
	DatabaseConfigurationPanel page3 = null;
	DataPreprocessingPanel page4 = null;
	ClassificationSpecificationPanel page5 = null;
	DataAcquisitionPanel page6 = null;
	DatabaseConfigurationPanel page7 = null;
	DataPreprocessingPanel page8 = null;
	ModelScorePanel page9 = null;
	/**
	 * Panel now shown; WizardKeyListener forwards key events to it, so every page switch has to
	 * update it as well as the content pane.
	 */
	private WizardPanel currentPanel = null;
	/**
	 * Index of the Next button within each page's four-button array (Help, Back, Next, Cancel),
	 * passed to every panel constructor.
	 */
	final int NEXT_BUTTON = 2;
	/**
	 * Training source and stream; the stream's case template holds the domain that Cancel deletes,
	 * and the test stream copies its preprocessing from this stream.
	 */
	DataSource dataSource = null;
	DataSource testDataSource = null;
	DataStream dataStream = null;
	DataStream testDataStream = null;
	HelpPanel helpPanel;
	/**
	 * Set only by the final Next handler, just before the dialog is disposed.
	 */
	boolean finished = false;
	/**
	 * True when the reused model was already a Domain rather than a Class, so Cancel leaves it in
	 * place instead of deleting it.
	 */
	boolean wasDomain = false;
	/**
	 * Side bar listing the step names; the database paths insert an extra entry and their Back
	 * handlers remove one again.
	 */
	WizardStatus status;
	/**
	 * Index of the highlighted entry in status, moved by every Next and Back handler.
	 */
	int activeStep = 0;

    /**
     * Builds only the first page; each later page is created by the Next handler of the page
     * before it.
     */
    public ClassificationWizard(JFrame parent) {
		super(parent,true);
	// Sets the size used by WizardPanel through a static call, matching the 620 by 550 minimum
	// that ResizedListener enforces.
	WizardPanel.setWizardSize(new Dimension(620, 550));
	status = new WizardStatus(new String[] {"Classifier Type",
						"Data Acquisition",
						"Data Preprocessing",
						"Classifier Specification",
						"Test-Data Acquisition",
						"Test-Data Preprocessing",
						"Scoring"},
				  Toolkit.getDefaultToolkit().createImage(
				  ClassLoader.getSystemResource("images/classificationWizard.png")));

	page1 = getClassificationTypePanel();
	page1.setStatus(status);
	status.setActiveStep(0);

	currentPanel = page1;
	helpPanel = new HelpPanel(this);
	getContentPane().add(page1);
	pack();
	// On Linux the packed size is grown by 10 pixels in width and 30 in height, so the fixed
	// preferred 620 by 550 becomes 630 by 580.
	if (System.getProperty("os.name").equals("Linux"))
	    setSize((int)getPreferredSize().getWidth()+10, (int)getPreferredSize().getHeight()+30);
	addKeyListener(new WizardKeyListener(this));
	setResizable(true);
	addComponentListener(new ResizedListener(this, this));

    }

	/**
	 * Keeps the dialog no smaller than 620 by 550: after a resize each dimension below its minimum
	 * is raised, and setSize is called only when one changed, so 500 by 600 becomes 620 by 600.
	 */
	private static class ResizedListener
		extends ComponentAdapter {
	    ClassificationWizard frame;
		private final ClassificationWizard wizard;

	    public ResizedListener(
			final ClassificationWizard wizard,
			ClassificationWizard frame)
	    {
	    	super();
			this.wizard = wizard;
			this.frame = frame;
	    }
	    public void componentResized(ComponentEvent e)
        {
	    	int w = frame.getWidth();
	    	int h = frame.getHeight();
	    	boolean reSize = false;
	    	if (w<620) {
	    	    w = 620;
	    	    reSize = true;
	    	}
	    	if (h<550) {
	    	    h = 550;
	    	    reSize = true;
	    	}
	    	if (reSize) {
	    	    frame.setSize(w, h);
	    	}
        }
	}

	public String getTitle() {
	return "Classification Wizard";
	}

	/**
	 * Fixed preferred size, used by pack and by the Linux size adjustment in the constructor.
	 */
	public Dimension getPreferredSize() {
	return new Dimension(620, 550);
	}

	/**
	 * Returns null when the specification page was never reached or has no domain, for example
	 * after Cancel set page5 to null; otherwise registers the learned domain in the default
	 * project under networkName.
	 */
	protected COM.garveren.HAPI.Class getResult() throws ExceptionObjectNotAlive, ExceptionGarveren {
	return (page5==null || page5.getDomain()==null) ? null : Garveren.mainFrame.getDefaultProject().addDomain(page5.getDomain(), networkName);
	}

	/**
	 * Classifier type 3 means the model of the selected network frame is reused; other handlers
	 * use this to decide whether to delete the domain on Back and whether to lay out nodes at the
	 * end.
	 */
	protected boolean usedExisting() {
	return page1.getClassifierType() == 3;
	}

	/**
	 * The first page has Back disabled; its Next only builds the acquisition page, so a failure
	 * here falls back to showing page1 again.
	 */
	private ClassificationTypePanel getClassificationTypePanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].setEnabled(false);

	buttons[2] = new JButton("Next >");
	buttons[2].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
			getContentPane().invalidate();

			page2 = getAcquisitionPanel();
			page2.setPrevious(page1);
			page2.setStatus(status);
			// Moves the highlight from step 0 to step 1.
			status.setActiveStep(++activeStep);

			getContentPane().removeAll();
			getContentPane().add(page2);
			currentPanel = page2;
			((JComponent)getContentPane()).revalidate();
			}
			catch (Exception exception) {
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

	return new ClassificationTypePanel(buttons, NEXT_BUTTON);
	}

	/**
	 * Builds the training-data acquisition page, whose Next handler creates the training source
	 * and stream and picks the following page from the acquisition method.
	 */
	private DataAcquisitionPanel getAcquisitionPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataAcquisitionHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].setEnabled(true);
	buttons[1].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			page2.back();

			try {
			// The stream is closed with true, which deletes its domain, unless the existing
			// network is being reused; any failure is reported as a domain-deletion error.
			dataStream.close(!usedExisting());
			}
			catch (Exception exception) {
			new GarverenGUIError("Unable to delete domain!");
			}

			currentPanel = page1;
			currentPanel.setStatus(status);
			// Going back to the first page resets the step counter outright instead of
			// decrementing it.
			activeStep = 0;
			status.setActiveStep(activeStep);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page1);
			validate();
			repaint();
		}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].setEnabled(false);

	buttons[2].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
			// an existing classifier is built on the network currently open
			Domain domain = null;
			// For type 3 the selected frame's home model is used: a Class yields a fresh domain
			// whose nodes take the name and label of the last node in their source list, while a
			// Domain is used directly and flagged in wasDomain.
			if (page1.getClassifierType() == 3) {
			    NetworkModel nModel = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHome();
			    if (nModel instanceof COM.garveren.HAPI.Class) {
			        domain = ((COM.garveren.HAPI.Class)nModel).createDomain();
			        ListIterator i = domain.getNodes().listIterator();
			        while (i.hasNext()) {
			        	COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
			        	COM.garveren.HAPI.Node source = node.getSource().get(node.getSource().size()-1);
			        	node.setName(source.getName());
			        	node.setLabel(source.getLabel());
			        }
			    }
			    else {
			        wasDomain = true;
			        domain = (Domain)nModel;
			    }
			}

			// Method 0 is a text file and 1 a database; the chosen page is stored in next and
			// shown after the switch.
			int sourceType = page2.getAcquisitionMethod();
			WizardPanel next = null;

			switch (sourceType) {
			    case 0:
				    dataSource = new TextfileDataSource(page2.getFileName());
				    ((TextfileDataSource)dataSource).readNamesFromFile(page2.getReadNames());
				    if (page2.useSeparator()) {
					((TextfileDataSource)dataSource).setSeparators(page2.getSeparator());
				    }
					// Derives the network name from the file path: with separator / the path
					// /data/iris.csv is cut after the last separator (index 5) to iris.csv, then
					// before the last dot (index 4) to iris, which is legalized. A name whose only
					// dot is at index 0, like .csv, keeps its text and is not legalized.
					networkName = page2.getFileName();
					int index = networkName.lastIndexOf(System.getProperty("file.separator"));
					if (index>0) {
						networkName = networkName.substring(index+1);
					}
					index = networkName.lastIndexOf(".");
					if (index>0) {
						networkName = NetworkNamingPane.legalize(networkName.substring(0, index));
					}
					// With a domain taken from the selected network the stream is bound to it;
					// otherwise the stream gets only the source and the domain is later read from
					// its case template.
					if (domain != null)
					    dataStream = new DataStream(dataSource, domain, false);
					else
					    dataStream = new DataStream(dataSource);

					// The page's optional case preprocess is attached to the stream only when one
					// is returned.
					CasePreprocess samples = page2.getSampleProcess();

					if (samples!=null) {
						dataStream.addCasePreprocess(samples);
					}

				    // Remembers the chosen file in the static DataMatrix.recentDataFile.
				    COM.garveren.DataTool.DataMatrix.recentDataFile = new File(page2.getFileName());

				// Text files skip database configuration and go straight to preprocessing, with
				// the step moving from 1 to 2.
				page4 = getDataPreprocessingPanel();
				page4.setStatus(status);
				status.setActiveStep(++activeStep);
				page4.setPrevious(page2);
					page4.setDataStream(dataStream);

				next = page4;

				break;

			    case 1:
				    // Database type 0 builds OracleDataSource from host, port, SID, user and
				    // password; type 1 builds ODBCDataSource from a database name.
				    switch (page2.getDatabaseType()) {
					case 0:
					    dataSource = new OracleDataSource(page2.getHost(),
									      page2.getPort(),
									      page2.getSID(),
									      page2.getUser(),
									      page2.getPassword());
				    break;

			case 1:
				        dataSource = new ODBCDataSource(page2.getDatabaseName());

				    break;

				    }

			    if (domain != null)
			        dataStream = new DataStream(dataSource, domain, false);
			    else
				        dataStream = new DataStream(dataSource);
				samples = page2.getSampleProcess();
				if (samples!=null) {
				dataStream.addCasePreprocess(samples);
				}

				// Database sources continue to the configuration page; a Database Configuration
				// entry is inserted into the side bar at index 1 and the step counter advances by
				// one.
				page3 = getDatabaseConfigPanel();
				page3.setDatabase((DatabaseDataSource)dataSource);
				page3.setStatus(status);
				status.insertItemAt("Database Configuration",1);
				status.setActiveStep(++activeStep);

				next = page3;

					break;
			}

			currentPanel = next;
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(next);
			validate();
			repaint();
			}
			catch (DatabaseException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page2);
			validate();
			repaint();
			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page2);
			validate();
			repaint();
			}
			catch (PreProcessingException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page2);
			validate();
			repaint();
			}
			catch (FileNotFoundException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page2);
			validate();
			repaint();
			}
			catch (Exception exception) {
				new GarverenGUIError(exception);
				getContentPane().invalidate();
				getContentPane().removeAll();
				getContentPane().add(page2);
				validate();
				repaint();
			}
		}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DataAcquisitionPanel(buttons, NEXT_BUTTON);
	}

	/**
	 * Builds the training database configuration page; its Next requires a join whenever more than
	 * one table is chosen.
	 */
	private DatabaseConfigurationPanel getDatabaseConfigPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/databaseConfigurationHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Back drops the SampleCasesProcess from the training stream, ignoring any failure,
			// removes a side-bar entry and returns to the acquisition page at step 1.
			page3.back();

			try {
			dataStream.removeCasePreprocess(new SampleCasesProcess());
			}
			catch (Exception exception) {

			}

			status.removeItemAt(6);

			currentPanel = page2;
			currentPanel.setStatus(status);
			activeStep = 1;
			status.setActiveStep(activeStep);
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page2);
			validate();
			repaint();
		}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			DatabaseJoin join = page3.getJoin();
			String[] tables = page3.getTables();
			// Without a join only a single table is accepted; otherwise an error is shown and the
			// handler returns, staying on this page.
			if ((join==null) && (tables.length > 1)) {
			new GarverenGUIError("Unable to proceed with specified joins");
			return;
			}
			((DatabaseDataSource)dataSource).setJoin(join);
			((DatabaseDataSource)dataSource).setTables(tables);

			getContentPane().invalidate();

			try {
			// Initialization comes before the naming loop, so if it throws networkName is left
			// unchanged.
			dataStream.initialize();

			// make networkName
			for (int i=0; i<tables.length-1; i++) {
				networkName = networkName + tables[i] + "_";
			}
			networkName = networkName + tables[tables.length-1];
			networkName = NetworkNamingPane.legalize(networkName);

			page4 = getDataPreprocessingPanel();
			page4.setPrevious(page3);
			page4.setDataStream(dataStream);
			page4.setStatus(status);
			status.setActiveStep(++activeStep);

			getContentPane().removeAll();
			getContentPane().add(page4);
			currentPanel = page4;

			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page3);
			validate();
			repaint();
			}
			catch (Exception exception) {
			new GarverenGUIError(exception);
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page3);
			validate();
			repaint();
			}

			// Runs on both the success and the error path to lay out whichever page is now in the
			// content pane.
			validate();
			repaint();
		}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DatabaseConfigurationPanel(buttons, NEXT_BUTTON, this);
	}

	/**
	 * Builds the training preprocessing page, reached from either the acquisition page (text file)
	 * or the database configuration page.
	 */
	private DataPreprocessingPanel getDataPreprocessingPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page4.back();
			currentPanel = page4.getPrevious();
		// The step to return to depends on the previous page: 2 for the database configuration
		// page, 1 for the acquisition page.
		activeStep = (currentPanel==page3) ? 2 : 1;

		// On the text-file path the SampleCasesProcess is removed from the stream, ignoring
		// failures; on the database path a side-bar entry is removed instead.
		if (activeStep==1) {
			try {
			dataStream.removeCasePreprocess(new SampleCasesProcess());
			}
			catch (Exception exception) {

			}
		}
		else {
			status.removeItemAt(5);
		}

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
			try {
		        // The domain comes from the training stream's case template, so an earlier Next
		        // must have set up the stream; the log file is named from networkName, e.g.
		        // iris.hlg, and is opened before the cases are inserted.
		        Domain domain = dataStream.getCaseTemplate().getDomain();
		        domain.openLogFile(networkName+".hlg");
		        page4.insertCases();

			getContentPane().invalidate();

	            // The specification page receives the domain that now holds the cases; getResult
	            // and both scoring paths read it back from page5.
	            page5 = getClassificationSpecificationPanel();
	            currentPanel = page5;
		    currentPanel.setPrevious(page4);
	            page5.setDomain(domain);
		    currentPanel.setStatus(status);
		    status.setActiveStep(++activeStep);

	            getContentPane().removeAll();
	            getContentPane().add(currentPanel);
	            ((JComponent)getContentPane()).revalidate();
			}
			catch (ExceptionMemory exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page4);
			validate();
			repaint();
			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page4);
			validate();
			repaint();
	        }
			catch (PreProcessingException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page4);
			validate();
			repaint();
	        }
			catch (Exception exception) {
			new GarverenGUIError(exception);
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page4);
			validate();
			repaint();
	        }
			}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DataPreprocessingPanel(buttons, NEXT_BUTTON, true);
	}

	/**
	 * Builds the specification page, whose Next builds the classifier structure and learns its
	 * tables from the inserted cases.
	 */
	private ClassificationSpecificationPanel getClassificationSpecificationPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page5.back();
			currentPanel = page5.getPrevious();
			// Back assumes the previous page sits exactly one step earlier.
			activeStep--;
			status.setActiveStep(activeStep);
		        currentPanel.setStatus(status);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(currentPanel);
			validate();
			repaint();
			}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			try {
			// Type 1 builds a structure with createNBM and type 2 with createTAN, while type 3
			// creates none and keeps the reused network's structure; learnTables is told whether
			// the network was reused.
			if (page1.getClassifierType()==1) {
			    page5.createNBM();
			}
			if (page1.getClassifierType()==2) {
			    page5.createTAN();
			}

			page5.learnTables(page1.getClassifierType() == 3);

			getContentPane().invalidate();
			page6 = getTestDataAcquisitionPanel();
			currentPanel = page6;
			currentPanel.setPrevious(page5);
			currentPanel.setStatus(status);
			status.setActiveStep(++activeStep);

			getContentPane().removeAll();
			getContentPane().add(currentPanel);
			((JComponent)getContentPane()).revalidate();
			}
			catch (Exception exception) {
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

	return new ClassificationSpecificationPanel(buttons, NEXT_BUTTON);
	}

	/**
	 * Builds the test-data acquisition page; besides text file and database, method 2 scores the
	 * model at once on the learned domain's own cases.
	 */
	private DataAcquisitionPanel getTestDataAcquisitionPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataAcquisitionHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].setEnabled(true);
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page6.back();

			try {
			// The test stream is closed with false, so the learned domain it may share is kept;
			// failures are ignored.
			testDataStream.close(false);
			}
			catch (Exception exception) {
			}

			currentPanel = page5;
			// Returning here always lands on the specification page at step 3.
			activeStep = 3;
			currentPanel.setStatus(status);
			status.setActiveStep(activeStep);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page5);
			validate();
			repaint();
			}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].setEnabled(false);
	buttons[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			try {
			Domain domain = page5.getDomain();

			int sourceType = page6.getAcquisitionMethod();
			WizardPanel next = null;

			switch (sourceType) {
			    case 0:
				testDataSource = new TextfileDataSource(page6.getFileName());
					((TextfileDataSource)testDataSource).readNamesFromFile(page6.getReadNames());
					if (page6.useSeparator()) {
					((TextfileDataSource)testDataSource).setSeparators(page6.getSeparator());
					}
			    // The learned domain's case count is reset to 0 before the test stream is bound to
			    // it, so cases inserted from the test stream start from an empty set.
			    domain.setNumberOfCases(0);
					testDataStream = new DataStream(testDataSource,domain,false);

					CasePreprocess samples = page6.getSampleProcess();

					if (samples!=null) {
						testDataStream.addCasePreprocess(samples);
					}

				// reuse the preprocessing set up for the training data
					Vector existingProcesses = dataStream.getAllProcesses();

				// Each training preprocess is added in the training stream's order, so test rows
				// pass through the same transformations.
				for (int i=0; i<existingProcesses.size(); i++) {
				    testDataStream.addPreProcess((PreProcess)existingProcesses.get(i));
				}

				    COM.garveren.DataTool.DataMatrix.recentDataFile = new File(page6.getFileName());

				page8 = getTestDataPreprocessingPanel();
				page8.setStatus(status);
				status.setActiveStep(++activeStep);
				page8.setPrevious(page6);
					page8.setDataStream(testDataStream);
				next = page8;
				break;

			    case 1:
				switch (page6.getDatabaseType()) {
					    case 0:
					    testDataSource = new OracleDataSource(page6.getHost(),
									      page6.getPort(),
									      page6.getSID(),
									      page6.getUser(),
									      page6.getPassword());
				    break;

						case 1:
					    testDataSource = new ODBCDataSource(page6.getDatabaseName());

						break;
					}

				    // Unlike the text-file path, the database path builds the test stream without
				    // binding it to the learned domain.
				    testDataStream = new DataStream(testDataSource);
				samples = page6.getSampleProcess();
				if (samples!=null) {
				testDataStream.addCasePreprocess(samples);
				}

				page7 = getTestDatabaseConfigPanel();
				page7.setDatabase((DatabaseDataSource)testDataSource);
				page7.setPrevious(page6);
				page7.setStatus(status);
				// For test data the extra side-bar entry is inserted at index 6, and the step
				// counter advances by one.
				status.insertItemAt("Database Configuration",6);
				status.setActiveStep(++activeStep);

				next = page7;

					break;

			    case 2:
					// Scoring works on a compiled clone of the learned domain carrying the same
					// case count; with k-fold the scorer gets no data here, otherwise insertData
					// is called with 0, the case count and 0.
					Domain dom = (Domain) page5.getDomain().clone();
					dom.compile();
					dom.setNumberOfCases(page5.getDomain().getNumberOfCases());
					ModelScoring score = null;

					if (page5.useKFold()) {
					    score = new ModelScoring(dom,page5.getDomain());
					}
					else {
					    score = new ModelScoring(dom,page5.getDomain());
					    score.insertData(0,(int) page5.getDomain().getNumberOfCases(),0);
					}

					page9 = getModelScorePanel();
					page9.setKFoldData(page5.useKFold(),page5.getKFoldIterations());
					// The ROC target is the clone's node named like the specification page's
					// target, cast to a discrete chance node.
					page9.setROCData(score,(COM.garveren.HAPI.DiscreteChanceNode)dom.getNodeByName(page5.getTarget().getName()));
					page9.setStatus(status);

					// Skipping the test preprocessing step moves the highlight by two, e.g. from 4
					// to 6 after a text-file training path.
					activeStep += 2;
					status.setActiveStep(activeStep);
					page9.setPrevious(page6);

					next = page9;

					break;
			}


			currentPanel = next;

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(next);

			validate();
			repaint();
			}
			catch (DatabaseException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page6);
			validate();
			repaint();
			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page6);
			validate();
			repaint();
			}
			catch (PreProcessingException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page6);
			validate();
			repaint();
			}
			catch (FileNotFoundException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page6);
			validate();
			repaint();
			}
			catch (Exception exception) {
				new GarverenGUIError(exception);
				getContentPane().invalidate();
				getContentPane().removeAll();
				getContentPane().add(page6);
				validate();
				repaint();
			}
			}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DataAcquisitionPanel(buttons, NEXT_BUTTON, true);
	}

	/**
	 * Builds the test database configuration page; its Next checks joins like the training version
	 * but leaves networkName alone.
	 */
	private DatabaseConfigurationPanel getTestDatabaseConfigPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/databaseConfigurationHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page7.back();
			try {
			dataStream.removeCasePreprocess(new SampleCasesProcess());
			}
			catch (Exception exception) {

			}
			status.removeItemAt(1);
			// Back returns to the test acquisition page at a fixed step 5.
			currentPanel = page7.getPrevious();
			activeStep = 5;
			currentPanel.setStatus(status);
			status.setActiveStep(activeStep);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page6);
			validate();
			repaint();
			}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			DatabaseJoin join = page7.getJoin();
			String[] tables = page7.getTables();
			if ((join==null) && (tables.length > 1)) {
			new GarverenGUIError("Unable to proceed with specified joins");
			return;
			}
			((DatabaseDataSource)testDataSource).setJoin(join);
			((DatabaseDataSource)testDataSource).setTables(tables);

			getContentPane().invalidate();

			try {
			testDataStream.initialize();

				page8 = getTestDataPreprocessingPanel();
			page8.setPrevious(page7);
			page8.setDataStream(testDataStream);
			page8.setStatus(status);
			status.setActiveStep(++activeStep);

			getContentPane().removeAll();
			getContentPane().add(page8);

			currentPanel = page8;
			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page7);
			validate();
			repaint();
			}
			catch (Exception exception) {
			new GarverenGUIError(exception);
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page7);
			validate();
			repaint();
			}

			validate();
			repaint();
			}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DatabaseConfigurationPanel(buttons, NEXT_BUTTON, this);
	}

	/**
	 * Builds the test preprocessing page, whose Next inserts the test cases and then scores the
	 * model.
	 */
	private DataPreprocessingPanel getTestDataPreprocessingPanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page8.back(false);
			currentPanel = page8.getPrevious();
		// Step 5 when going back to the test database page, 4 for the test acquisition page; only
		// the latter also drops the SampleCasesProcess from the test stream.
		activeStep = (currentPanel==page7) ? 5 : 4;

		if (activeStep==4) {
			try {
			testDataStream.removeCasePreprocess(new SampleCasesProcess());
			}
			catch (Exception exception) {

			}
		}

		status.setActiveStep(activeStep);
			currentPanel.setStatus(status);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(currentPanel);
			validate();
			repaint();
			}
	});

	buttons[2] = new JButton("Next >");

	buttons[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			try {
		        // The log file is opened on the training stream's domain under the same
		        // networkName before the test cases are inserted.
		        Domain domain = dataStream.getCaseTemplate().getDomain();
		        domain.openLogFile(networkName+".hlg");
		        page8.insertCases();

			getContentPane().invalidate();

		// do roc scoring here
					Domain dom = (Domain) page5.getDomain().clone();
					dom.compile();
					dom.setNumberOfCases(page5.getDomain().getNumberOfCases());
					// This scoring block matches the one for acquisition method 2, but here
					// page9's previous page is this preprocessing page and the step advances by
					// only one.
					ModelScoring score = null;

					if (page5.useKFold()) {
					    score = new ModelScoring(dom,page5.getDomain());
					}
					else {
					    score = new ModelScoring(dom,page5.getDomain());
					    score.insertData(0,(int) page5.getDomain().getNumberOfCases(),0);
					}

		getContentPane().invalidate();
		page9 = getModelScorePanel();
		page9.setKFoldData(page5.useKFold(),page5.getKFoldIterations());
		page9.setROCData(score,(COM.garveren.HAPI.DiscreteChanceNode)dom.getNodeByName(page5.getTarget().getName()));
		        currentPanel = page9;
			page9.setPrevious(page8);
		currentPanel.setStatus(status);
		status.setActiveStep(++activeStep);

		getContentPane().removeAll();
		getContentPane().add(currentPanel);
		((JComponent)getContentPane()).revalidate();
			}
			catch (ExceptionMemory exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page8);
			validate();
			repaint();
			}
			catch (DataSourceException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page8);
			validate();
			repaint();
	        }
			catch (PreProcessingException exception) {
			new GarverenGUIError(exception.getMessage());
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page8);
			validate();
			repaint();
	        }
			catch (Exception exception) {
			new GarverenGUIError(exception);
			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(page8);
			validate();
			repaint();
	        }
			}
	});

	buttons[3] = new JButton("Cancel");
	buttons[3].addActionListener(new CancelListener());

	return new DataPreprocessingPanel(buttons, NEXT_BUTTON, true);
	}

	/**
	 * Builds the final scoring page; its Next ends the wizard.
	 */
	private ModelScorePanel getModelScorePanel() {
	JButton[] buttons = new JButton[4];

	buttons[0] = new JButton("Help");
	buttons[0].addActionListener(new HelpListener("help/learningWizard/dataPreprocessingHelp.html"));
	buttons[0].setEnabled(true);

	buttons[1] = new JButton("< Back");
	buttons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			page9.back();
			currentPanel = page9.getPrevious();
			// Back moves the highlight one step back, whichever page it returns to.
			activeStep--;
			status.setActiveStep(activeStep);
		        currentPanel.setStatus(status);

			getContentPane().invalidate();
			getContentPane().removeAll();
			getContentPane().add(currentPanel);
			validate();
			repaint();
			}
	});

	buttons[2] = new JButton("Next >");
	buttons[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			try {
			// finished is set before layout, so it stays true even if layout throws; a new network
			// gets its nodes laid out, a reused one keeps its positions, and dispose closes the
			// dialog.
			finished = true;
			if (!usedExisting()) {
				NodeLayout.layoutNodes(page5.getDomain(), null);
			}
			dispose();
			}
			catch (Exception exception) {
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

	return new ModelScorePanel(buttons,NEXT_BUTTON);
	}

	/**
	 * Shows the given help page in the shared help panel; a panel that is already visible only
	 * changes page and is not moved.
	 */
	private class HelpListener implements ActionListener {
	String helpPage;

	public HelpListener(String helpPage) {
	this.helpPage = helpPage;
	}

	public void actionPerformed(ActionEvent e) {
	helpPanel.setHelpPage(helpPage);
	if (!helpPanel.isVisible()) {
		// Places the panel left of the wizard; if that leaves under 5 pixels it goes to the right,
		// and if that would pass the screen width minus 5 it goes to x 5. With the wizard at x 100
		// and 620 wide, a 300-wide panel and a 1024-wide screen: 100-300 is -200, so x becomes
		// 720, and 720+300 exceeds 1019, so x is 5.
		int x = getX() - helpPanel.getWidth();
		if (x < 5) {
		x = getX() + getWidth();
		if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {
			x = 5;
		}
		}
		helpPanel.setLocation(x , getY());
		helpPanel.setVisible(true);
	}
	}
	}

	/**
	 * Deletes the domain built from training data, unless the reused model was a Domain, and
	 * clears page5 so getResult yields null; a dead object is ignored, other ExceptionGarveren
	 * errors are shown, and the dialog is disposed after either outcome.
	 */
	private class CancelListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    try {
		    // Nothing is deleted until a training stream with a case template exists.
		    if ((dataStream!=null) && (dataStream.getCaseTemplate()!=null) && (!wasDomain) ) {
		        dataStream.getCaseTemplate().getDomain().delete();
		        page5 = null;
		    }
	    }
		catch (ExceptionObjectNotAlive exception) {
	    }
	    catch (ExceptionGarveren exception) {
	        new GarverenGUIError(exception);
	    }
		dispose();
	}
	}

	/**
	 * Forwards key events to the current panel: presses always, releases only when their key
	 * differs from the last pressed key, so pressing and releasing Enter reaches the panel once,
	 * on the press.
	 */
	private static class WizardKeyListener
		extends KeyAdapter
	{
		private int pressedEvent;
		private final ClassificationWizard wizard;

		private WizardKeyListener(final ClassificationWizard wizard) {
			super();
			this.wizard = wizard;
			pressedEvent = 0;
		}

		public void keyPressed(final KeyEvent event) {
			pressedEvent = event.getKeyCode();
			if (wizard.currentPanel != null)
				wizard.currentPanel.receiveKeyEvent(event);
		}

		public void keyReleased(final KeyEvent event) {
			if ((event.getKeyCode() != pressedEvent)
					&& (wizard.currentPanel != null))
				wizard.currentPanel.receiveKeyEvent(event);
		}
	}
}
