/*
 * Swing menu actions for the main window, each a nested static subclass of GarverenAction that
 * takes its label, icon and usually a LONG_DESCRIPTION from GarverenGUIConstants and from icons on
 * the class path. Most keep the GarverenGUIFrame passed to their constructor and act on it, or on
 * the project frame selected in Garveren.mainFrame, when actionPerformed runs. The actions open
 * help or a web page in an external browser, open the correlation dialog and the wizards, copy
 * learned tables back into a network, arrange windows, edit preferences and align nodes. Failures
 * are reported by constructing a GarverenGUIError, and many actions report success through
 * resultDescToStatusBar.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import javax.swing.ImageIcon;

/**
 * Event Handler for the GarverenGUI JFrame object. Handles all triggered
 * actions by the GUI objects.
 */
public
class GarverenGUIEventHandler
{
    /**
     * Action for the Help menu heading itself; it carries a label, icon and long description, and
     * its handler does nothing.
     */
    static class MENU_HELPAction extends GarverenAction {
	public MENU_HELPAction()
	{
	    super(GarverenGUIConstants.get("MENU_HELP"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_LONG_DESC"));
	}

        public void actionPerformed(ActionEvent e)
        {
        }
    }

    /**
     * Opens index.html from the HTML help directory in an external browser.
     */
    static class MENU_HELP_Help_TopicsAction extends GarverenAction {
	GarverenGUIFrame guiFrame;

	public MENU_HELP_Help_TopicsAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_HELP_Help_Topics"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Help_Topics_LONG_DESC"));
	}

        /**
         * Finds the browser to use in this order: the preferred browser from preferences, then the
         * rundll32 URL handler on Windows, and otherwise an error asking the user to set a
         * browser. Each successful launch reports to the status bar and returns at once, so the
         * error after the catch runs only when a launch threw.
         */
        public void actionPerformed(ActionEvent e)
        {
	    String default_file_prefix = "file://";
	    String htmldocsdir = GarverenGUIUtils.getHtmlHelpDir();
	    // With no help directory nothing is launched; the user only sees the error.
	    if (htmldocsdir == null || htmldocsdir.length () == 0) {
		new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set"));
	    } else {
		String file_prefix = htmldocsdir;
                try {
		    if (System.getProperty("mrj.version") != null) {
			file_prefix = htmldocsdir;
		    }
		    else {
			file_prefix = htmldocsdir;
		    }
		    // The directory string is joined straight to "index.html", so it must end with a
		    // separator; for example "/opt/help/" gives "/opt/help/index.html". The array form of
		    // exec passes the browser path and the file as separate arguments, so spaces in the
		    // browser path do not split it.
		    if (guiFrame.preferences.default_browser.length() > 0) {
			String[] args;
			args = new String[2];
			args[0] = guiFrame.preferences.default_browser;
			args[1] = file_prefix + "index.html";
			Runtime.getRuntime().exec(args);
			resultDescToStatusBar(this);
			return;
		    } else {
			// Detects Windows by finding "win" in the trimmed, lower-cased os.name, as in "windows
			// 10".
			if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
			    // Hands the file to the rundll32 URL protocol handler, which opens it with the
			    // system's default program for that file type.
			    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+ file_prefix + "index.html");
			    resultDescToStatusBar(this);
			    return;
			} else
			    new GarverenGUIError (GarverenGUIConstants.get("str_please_specify_brower_in_prefs_pane"));
		    }
		} catch (Exception ex) {
                    // If starting the preferred browser threw, Windows gets a second try through
                    // the system handler after a warning that names the browser that failed. If
                    // that try also throws, the user sees the generic launch error and then the
                    // message below. On other systems only the message below, with the exception
                    // text, is shown.
                    if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
			try {
			    new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_trying_default_browser", new String[] {guiFrame.preferences.default_browser}));
			    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+ file_prefix + "index.html");
			    resultDescToStatusBar(this);
			    return;
			} catch (Exception e2) {
			    new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_launch_browser"));
			}
		    }
		    new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_please_respecify_in_prefs", new String[] {ex.getMessage()}));
		}
	    }
        }
    }

    /**
     * Opens the product web page in the browser set in preferences, or shows an error when none is
     * set.
     */
    static class MENU_HELP_Garveren_Web_SiteAction extends GarverenAction {
	GarverenGUIFrame guiFrame;

	public MENU_HELP_Garveren_Web_SiteAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site_LONG_DESC"));
	}

        public void actionPerformed(ActionEvent e)
        {
	    try {
		if (guiFrame.preferences.default_browser.length() > 0) {
		    // On a Mac (mrj.version is set) only the last "/" segment of the browser path is kept
		    // and passed to "open -a"; for example "/Applications/Safari.app" yields the tokens
		    // "Applications" and "Safari.app", so "Safari.app" is used. A path made only of
		    // slashes makes nextToken throw, and the catch below reports it.
		    if (System.getProperty ("mrj.version") != null) {
			/* This is a Mac */
			StringTokenizer tokenizer = new StringTokenizer(guiFrame.preferences.default_browser, "/");
			String token = tokenizer.nextToken();
			while (tokenizer.hasMoreTokens()) {
			    token = tokenizer.nextToken();
			}
			String[] cmdarray = {"open", "-a", token, "http://www.vendor.example"};
			Runtime.getRuntime().exec(cmdarray);
		    }
		    else {
			// On other systems the browser path itself is run with the page address as its only
			// argument.
			String[] cmdarray = {
			    guiFrame.preferences.default_browser,
			    "www.vendor.example"
			};
			Runtime.getRuntime().exec(cmdarray);
		    }
		} else {
		    new GarverenGUIError (GarverenGUIConstants.get("str_please_specify_browser_in_prefs_pane"));
		}
	    } catch (Exception ex) {
		new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_launch_specified_browser_ARG0", new String[] {ex.getMessage()}));
	    }
        }
    }

    /**
     * Opens the correlation analysis dialog for the selected project.
     */
    static class MENU_NETWORK_Correlation_AnalysisAction extends GarverenAction {
	GarverenGUIFrame guiFrame;

	public MENU_NETWORK_Correlation_AnalysisAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("Correlation_Analysis"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Correlation_Analysis_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e)
	{
	    // The dialog is built for the project frame selected in the main window. It is packed
	    // first so it has a size before centerComponent positions it over that frame, and only
	    // then shown.
	    GarverenProjectFrame activeProjectFrame = Garveren.mainFrame.getSelectedProjectFrame();

	    CorrelationDialog dialog = new CorrelationDialog(activeProjectFrame,
							 guiFrame);
	    dialog.pack();
	    GarverenGUIUtils.centerComponent(activeProjectFrame, dialog);
	    dialog.setVisible(true);
	}
    }

    /**
     * Starts the adaptation wizard for the selected project; building the wizard is the whole
     * action, and nothing is written to the status bar.
     */
    static class MENU_WIZARDS_AdaptAction extends GarverenAction {
	public MENU_WIZARDS_AdaptAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
	    GarverenProjectFrame activeProjectFrame = Garveren.mainFrame.getSelectedProjectFrame();
	    new AdaptationWizard(activeProjectFrame);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Starts the parameter sensitivity wizard for the selected project. Its label is a fixed
     * string instead of a GarverenGUIConstants lookup, and it sets no long description.
     */
    static class MENU_WIZARDS_SensitivityAction extends GarverenAction {
	public MENU_WIZARDS_SensitivityAction(GarverenGUIFrame guiFrame)
	{
	    super("Parameter Sensitivity Analysis",
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
	    GarverenProjectFrame activeProjectFrame = Garveren.mainFrame.getSelectedProjectFrame();
	    new ParameterSensitivityWizard(activeProjectFrame, guiFrame);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Starts the analysis wizard for the selected project, passing the owning frame along.
     */
    static class MENU_WIZARDS_AnalysisAction extends GarverenAction {
	public MENU_WIZARDS_AnalysisAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("AW_Title"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
	    GarverenProjectFrame activeProjectFrame = Garveren.mainFrame.getSelectedProjectFrame();
	    new AnalysisWizard(activeProjectFrame, guiFrame);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Runs EM learning through its wizard and writes the learned tables back into the selected
     * network.
     */
    static class MENU_WIZARDS_EMLearningAction extends GarverenAction {
	public MENU_WIZARDS_EMLearningAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/emWizard.gif")));
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WIZARDS_EMLearning_LONG_DESC"));
	    this.guiFrame = guiFrame;
        }

        public void actionPerformed(ActionEvent e)
        {
	    // The network panel is fetched before the wizard opens, and it is the panel that receives
	    // the results and is marked as changed.
	    NetworkPanel networkPanel = Garveren.mainFrame.getSelectedProjectFrame ().getNetworkPanel ();

	    try {
	        // Run the EM learning wizard centered on the main frame.
		EMLearningWizard EMWizard = new EMLearningWizard(Garveren.mainFrame,
								 guiFrame.preferences);
		// Centres the wizard over the main frame using its preferred size: x = frameX +
		// frameWidth/2 - prefWidth/2. For example, a frame at x=100 with width 800 and a wizard
		// 400 wide gives 100 + 400 - 200 = 300, so the wizard spans 300 to 700.
		EMWizard.setLocation
		    (Garveren.mainFrame.getX() +
		     (Garveren.mainFrame.getWidth() / 2)  -
		     (EMWizard.getPreferredSize().width / 2),
		     Garveren.mainFrame.getY() +
		     (Garveren.mainFrame.getHeight()/2) -
		     (EMWizard.getPreferredSize().height / 2));
		EMWizard.setVisible(true);
		// A null result means the wizard produced no domain; the status bar is cleared and the
		// network is left unchanged.
		Domain result = EMWizard.getResult();
		if (result == null)
		{
		    Garveren.mainFrame.statusBar.clear ();
		    return;
		}
		
		System.err.println ("result " + result.isAlive ());
		System.err.println ("done has a cancelistner, which kills the domain created from the oobn");
		// Get the nodes
		if (networkPanel.getHomeClass () != null)
		{
		    for (COM.garveren.HAPI.Node node : result.getNodes ())
		    {
			if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			{
			    COM.garveren.HAPI.DiscreteChanceNode learnt = (COM.garveren.HAPI.DiscreteChanceNode) node;
			    // Copy back the results
			    COM.garveren.HAPI.DiscreteChanceNode origin = (COM.garveren.HAPI.DiscreteChanceNode) learnt.getSource ().getLast ();
			    origin.getTable ().update (learnt.getTable ());
			    if (origin.hasExperienceTable ())
			    {
				origin.getExperienceTable ().update (learnt.getExperienceTable ());
			    }
			}
		    }
		    // The learned domain is deleted only after the loop, because the loop still reads its
		    // tables.
		    result.delete ();
		}
		else
		{
		    // Uncompile the result
		    result.uncompile ();
		}
		
		// Reached only when the copy back succeeded; any exception is shown as an error and skips
		// the status bar update.
		networkPanel.containsUnsavedChanges(true);
		networkPanel.updateAllTables ();
	    } catch(Exception ex)
	    {
		new GarverenGUIError(ex);
		return;
	    }

	    resultDescToStatusBar(this);
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Runs structural learning through its wizard and opens the learned class as a new project.
     */
    static class MENU_WIZARDS_LearningAction extends GarverenAction {
	public MENU_WIZARDS_LearningAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_WIZARDS_Learning"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/wizard.gif")));
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WIZARDS_Learning_LONG_DESC"));
	    this.guiFrame = guiFrame;
        }

        public void actionPerformed(ActionEvent e)
        {
	    COM.garveren.HAPI.Class learningResult = null;
	    GarverenProjectFrame activeProjectFrame = null;
            try {
		LearningWizard wizard;
		wizard = new LearningWizard(Garveren.mainFrame, guiFrame.preferences);
		// set position
		wizard.setLocation
		    (Garveren.mainFrame.getX() +
		     (Garveren.mainFrame.getWidth() / 2)  -
		     (wizard.getPreferredSize().width / 2),
		     Garveren.mainFrame.getY() +
		     (Garveren.mainFrame.getHeight()/2) -
		     (wizard.getPreferredSize().height / 2));
		wizard.setVisible(true);
		learningResult = wizard.getResult();
		// A null result means no class was learned; the status bar is cleared and no project is
		// created.
		if (learningResult == null)
		{
		    Garveren.mainFrame.statusBar.clear ();
		    return;
		}
		String databaseName = null;

		// The project frame is assigned before anything can fail, so the catch block can retitle
		// it if a later step throws.
		activeProjectFrame = Garveren.mainFrame.createProjectForStructuralLearning (true);

		// The log file name is read before the log is closed, and it is then handed to loadNet as
		// the database name.
		databaseName = learningResult.getLogFile();
		learningResult.closeLogFile ();

		// The frame is invalidated before loading and validated and repainted only at the end, so
		// the layout is recomputed once, after the load, the scale reset and the retitling.
		activeProjectFrame.invalidate();

		activeProjectFrame.loadNet(learningResult,
					   databaseName,
					   true,
					   false);

		NetworkPanel learnedNetPanel = activeProjectFrame.getNetworkPanel ();
		learnedNetPanel.containsUnsavedChanges(true);

		// Reset the scale factor
		learnedNetPanel.setScaleFactor(1.0);
		learnedNetPanel.toggleScroll = true;

		// Set the title to the name of the class.
		String oldName = activeProjectFrame.getTitle ();
		activeProjectFrame.setTitle(learningResult.getName());
		Garveren.mainFrame.windowRenamed (learningResult.getName(), oldName);
            } catch (Exception ex) {
		// A frame created before the failure stays open, titled with the error string, and the
		// status bar is not updated.
		if (activeProjectFrame != null)
		    activeProjectFrame.setTitle (GarverenGUIConstants.get("str_error"));
                new GarverenGUIError(ex);
		return;
            }
	    activeProjectFrame.validate();
	    activeProjectFrame.repaint();
	    resultDescToStatusBar(this);
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * One instance per open project frame, labelled with its short file name; choosing it brings
     * that project to the front.
     */
    static class MENU_WINDOWS_Choose_Window_Action extends GarverenAction {
	public MENU_WINDOWS_Choose_Window_Action(GarverenGUIFrame guiFrame, GarverenProjectFrame project)
	{
	    super(project.getShortFileName(),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));

	    this.guiFrame = guiFrame;
	    this.project = project;
	    // The name used for status bar text is kept apart from the label given to super.
	    this.name = project.getShortFileName();
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_WINDOWS_Choose_Window_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e)
	{
	    try {
		// The status bar is updated with the project name only if selecting the frame did not
		// throw.
		guiFrame.selectProjectFrame(project);
		resultDescToStatusBar(name, this);
	    } catch (Exception ex) {
		new GarverenGUIError(ex);
	    }
	}

	/**
	 * Changes only the name used for status bar text; the label set in the constructor is left as
	 * it was.
	 */
	public void setName (String name)
	{
	    this.name = name;
	}

	public GarverenProjectFrame getProject ()
	{
	    return project;
	}
	GarverenGUIFrame guiFrame;
	GarverenProjectFrame project;
	String name;
    }

    /**
     * Asks the owning frame to close every project window.
     */
    static class MENU_WINDOWS_Close_AllAction extends GarverenAction {
	public MENU_WINDOWS_Close_AllAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Close_All"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_WINDOWS_Close_All_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e)
	{
	    // When closeAll(false) returns false, the status bar is cleared instead of showing the
	    // action's result.
	    if (guiFrame.closeAll (false))
	    {
		resultDescToStatusBar(this);
	    }
	    else
		guiFrame.statusBar.clear ();
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Delegates icon arrangement to the owning frame, then reports to the status bar.
     */
    static class MENU_WINDOWS_Arrange_IconsAction extends GarverenAction {
	public MENU_WINDOWS_Arrange_IconsAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/arrangeicons.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e) {
	    guiFrame.arrangeIcons();
	    resultDescToStatusBar(this);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Delegates vertical tiling of the project windows to the owning frame, then reports to the
     * status bar.
     */
    static class MENU_WINDOWS_Tile_VerticalAction extends GarverenAction {
	public MENU_WINDOWS_Tile_VerticalAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/vertical.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e) {
	    guiFrame.tileWindowsVertically();
	    resultDescToStatusBar(this);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Delegates horizontal tiling of the project windows to the owning frame, then reports to the
     * status bar.
     */
    static class MENU_WINDOWS_Tile_HorizontalAction extends GarverenAction {
	public MENU_WINDOWS_Tile_HorizontalAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/horizontal.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e) {
	    guiFrame.tileWindowsHorizontally();
	    resultDescToStatusBar(this);
	}

	GarverenGUIFrame guiFrame;
    }

    /**
     * Delegates cascading of the project windows to the owning frame, then reports to the status
     * bar.
     */
    static class MENU_WINDOWS_CascadeAction extends GarverenAction {
	public MENU_WINDOWS_CascadeAction(GarverenGUIFrame guiFrame)
	{
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"),
		  new ImageIcon(ClassLoader.getSystemResource("icons/cascade.gif")));

	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Cascade_LONG_DESC"));
	}

	public void actionPerformed(ActionEvent e) {
	    guiFrame.cascadeWindows();
	    resultDescToStatusBar(this);
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Opens the preferences pane for the owning frame's preferences object.
     */
    static class MENU_OPTIONS_PreferencesAction extends GarverenAction {
	public MENU_OPTIONS_PreferencesAction(GarverenGUIFrame frame) {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Preferences"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));

	    this.frame = frame;
	    putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Preferences_LONG_DESC"));
	}

	/**
	 * The dialog's top-left corner is set to 180 left and 225 above the frame's centre; for
	 * example, a frame at (0,0) sized 1000 by 800 places it at (320,175). It is packed after it is
	 * placed and then shown.
	 */
	public void actionPerformed(ActionEvent e) {
	    //Load the dialog
	    PreferencesPane dialog = new PreferencesPane(frame.preferences, frame);
	    //Position it relative to the center of the main frame.
	    dialog.setLocation (frame.getX() +
				(frame.getWidth()/2) - 180,
				frame.getY() +
				(frame.getHeight()/2) - 225);
	    dialog.pack();
	    //Show the dialog
	    dialog.setVisible(true);

	    // After setVisible returns, if the selected project frame is in run mode its belief bar
	    // colours are refreshed so that changed preferences show up there. The null check covers
	    // the case where no frame is selected.
	    GarverenProjectFrame activeProjectFrame = (GarverenProjectFrame) frame.desktop.getSelectedFrame();
	    if ((activeProjectFrame != null) && activeProjectFrame.runMode) {
		(((GarverenProjectFrame) frame.desktop.getSelectedFrame ()).getBeliefBarPanel ()).updateColors ();
	    }
	}
	GarverenGUIFrame frame;
    }

    /**
     * Aligns the selected nodes of the selected project along their top edge.
     */
    static class MENU_OPTIONS_Align_TopAction extends GarverenAction {
	public MENU_OPTIONS_Align_TopAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_OPTIONS_Align_Top_LONG_DESC"));
        }

        /**
         * With no selected frame, or if the alignment throws, the exception is shown as an error
         * and the status bar is left untouched.
         */
        public void actionPerformed(ActionEvent e)
        {
	    try {
		((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().alignSelectedNodesTop();
		resultDescToStatusBar(this);
	    } catch(Exception ex) {
		new GarverenGUIError(ex);
	    }
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Aligns the selected nodes of the selected project along their bottom edge, reporting
     * failures the same way as the top alignment.
     */
    static class MENU_OPTIONS_Align_BottomAction extends GarverenAction {
	public MENU_OPTIONS_Align_BottomAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
	    try {
		((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().alignSelectedNodesBottom();
		resultDescToStatusBar(this);
	    } catch(Exception ex) {
		new GarverenGUIError(ex);
	    }
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Aligns the selected nodes of the selected project along their left edge, reporting failures
     * the same way as the top alignment.
     */
    static class MENU_OPTIONS_Align_LeftAction extends GarverenAction {
	public MENU_OPTIONS_Align_LeftAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_OPTIONS_Align_Left_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
	    try {
		((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().alignSelectedNodesLeft();
		resultDescToStatusBar(this);
	    } catch(Exception ex) {
		new GarverenGUIError(ex);
	    }
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Aligns the selected nodes of the selected project along their right edge, reporting failures
     * the same way as the top alignment.
     */
    static class MENU_OPTIONS_Align_RightAction extends GarverenAction {
	public MENU_OPTIONS_Align_RightAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_OPTIONS_Align_Right_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
	    try {
		((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().alignSelectedNodesRight();
		resultDescToStatusBar(this);
	    } catch(Exception ex) {
		new GarverenGUIError(ex);
	    }
        }

        GarverenGUIFrame guiFrame;
    }

    /**
     * Moves the selected nodes of the selected project onto the grid, then reports to the status
     * bar.
     */
    static class MENU_OPTIONS_Align_Snap_To_GridAction extends GarverenAction {
	public MENU_OPTIONS_Align_Snap_To_GridAction(GarverenGUIFrame guiFrame)
        {
	    super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"),
		  new ImageIcon (ClassLoader.getSystemResource("icons/empty.gif")));
	    this.guiFrame = guiFrame;
	    putValue(LONG_DESCRIPTION,
		     GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
	    ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().snapSelectedNodesToGrid();
	    resultDescToStatusBar(this);
        }

        GarverenGUIFrame guiFrame;
    }


    //-------------------------- Class Data -------------------------------------------

    protected GarverenGUIFrame guiFrame; // Reference to owner
    
}
