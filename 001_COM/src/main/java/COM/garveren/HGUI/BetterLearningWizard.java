/*
 * Runs a modal learning wizard that steps through an ordered array of pages, one at a time. The
 * three static entry points each build a different page sequence around a fresh SharedState.
 * SharedState carries the domain, dataset, name prefix, navigation buttons and a keyed object
 * store between pages, and lets pages call back into the dialog. Every page change goes through
 * setActivePage, which asks the current page for permission before showing the target. Closing
 * asks the current page's pageFinishedClose, and only a true answer disposes the dialog. Disposal
 * then deletes the domain, the dataset and any live native objects left in the store.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Wizard dialog for Structural Learning or EM Learning.
 * 
 */
public class BetterLearningWizard extends JDialog {

    /**
     * Object store for retrieving objects between pages.
     * 
     */
    public static class SharedState {

        /** Name prefix of the next network if one is created. */
        public String name = null;

        /** Whether or not the Domain should be deleted on exit. Defaults to 'true'. */
        public boolean deleteDomainOnExit = true;

        /** The domain to perform learning on. */
        public Domain domain = null;

        /** Whether or not the DataSet should be deleted on exit. Defaults to 'true'. */
        public boolean deleteDatasetOnExit = true;

        /** The dataset containing the data used for learning. */
        public DataSet dataset = null;

        /**
         * Shared so that pages can enable or disable it. The constructor wires it to nextPage.
         * setActivePage re-enables all three buttons before calling preparePanel, so a page must
         * change their state in preparePanel or later.
         */
        public final JButton nextButton;

        public final JButton backButton;

        public final JButton closeButton;

        /**
         * Set by the wizard constructor. Until then, the navigation and status helpers below do
         * nothing.
         */
        private BetterLearningWizard _wizard = null;

        /**
         * On dispose, each value that is a NetworkModel, ClassCollection or Table and is still
         * alive is deleted. Storing such an object here therefore hands its deletion to the
         * wizard. Values of other types are left alone, and storing under an existing key replaces
         * the earlier value.
         */
        private HashMap<String, Object> _objectStore = new HashMap<String, Object>();

        public void storeObject(String key, Object obj) {
            _objectStore.put(key, obj);
        }

        public Object getObject(String key) {
            return _objectStore.get(key);
        }

        /**
         * Text appears in the area under the step list. setActivePage clears it on every
         * successful page change.
         */
        public void writeWizardStatus(String message) {
            if (_wizard != null)
                _wizard.statusMessage.setText(message);
        }

        public void gotoNextPage() {
            if (_wizard != null)
                _wizard.nextPage();
        }

        public void gotoPrevPage() {
            if (_wizard != null)
                _wizard.prevPage();
        }

        /**
         * Goes through killWizard(false), so it counts as completion and the current page's
         * pageFinishedClose can still refuse.
         */
        public void closeWizard() {
            if (_wizard != null)
                _wizard.killWizard(false);
        }

        /**
         * First legalizes newName, then asks the main frame for a new project frame and moves the
         * model's log file over to the class that frame shows. A Domain has its node names
         * legalized and is added to the default project as a class under newName. The frame's
         * placeholder class is deleted, and the log is reopened on the new class before loading.
         * Any other model is cast to a Class and loaded as is. On failure the frame title becomes
         * the error string.
         */
        public void produceNetworkFrame(
            NetworkModel model,
            String newName) {

            GarverenNetworkFrame nf = null;
            try {
                newName = NetworkNamingPane.legalize(newName);

                nf = Garveren.mainFrame.createProjectForStructuralLearning(true);
                // The path is read before the log is closed, so the same file can be reopened on
                // the class that is loaded.
                String logFile = APILogFile.getLogFile(model);
                APILogFile.closeLogFile(model);
                nf.invalidate();

                COM.garveren.HAPI.Class cls = null;
                if (model instanceof Domain) {
                    // Clean up the node names
                    APILogFile.closeLogFile(model);
                    Iterator it = model.getNodes().iterator();
                    while (it.hasNext()) {
                        GarverenGUIUtils.legalizeNodeName((COM.garveren.HAPI.Node) it.next(), model);
                    }
                    cls = Garveren.mainFrame.getDefaultProject().addDomain((Domain) model, newName);

                    try {
                        nf.getClassInfo().getCls().delete();
                    }
                    catch (Exception e) {
                        // This can fail for classes of size 0 (as it is
                        // apparently not Alive),
                        // and never works on OOBN Classes (as they can use the
                        // created cls)
                    }

                    // We now use domain as workspace..
                    APILogFile.openLogFile(cls, logFile, true);
                    nf.loadNet(cls, logFile, true, false);
                }
                else {
                    // Anything that is not a Domain is assumed to be a Class; another NetworkModel
                    // type fails this cast and ends in the error handler.
                    cls = (COM.garveren.HAPI.Class) model;
                    nf.loadNet(cls, logFile, true, false);
                }

                NetworkPanel np = nf.getNetworkPanel();
                // The learned network exists only in memory, so it is flagged unsaved and shown at
                // scale 1.0.
                np.containsUnsavedChanges(true);
                np.setScaleFactor(1.0);
                np.toggleScroll = true;

                // The previous title is kept so the main frame can update its window list after
                // the rename.
                String oldName = nf.getTitle();
                nf.setTitle(cls.getName());
                Garveren.mainFrame.windowRenamed(cls.getName(), oldName);

            }
            catch (Exception e) {
                if (nf != null) {
                    nf.setTitle(GarverenGUIConstants.get("str_error"));
                }
                new GarverenGUIError(e);
            }
            // Runs on both success and failure, so a frame created before an exception is still
            // laid out and redrawn.
            if (nf != null) {
                nf.validate();
                nf.repaint();
            }
        }

        /** Instantiate the shared state. */
        private SharedState() {
            nextButton = new JButton(WizardConstants.next);
            backButton = new JButton(WizardConstants.back);
            closeButton = new JButton(WizardConstants.finish);
        }
    }

    /** The shared state */
    private final SharedState share;

    /**
     * Order is fixed by the entry point; activePage indexes this array and the step list shows the
     * same order.
     */
    private final BetterLearningWizardPage[] pages;

    private int activePage;

    private JPanel activePagePanel;

    private JLabel titleLabel = new JLabel("");

    private WizardStatus statusPanel;

    private JButton helpButton;

    private JTextArea statusMessage;

    /** Flag prevents us from updating the panel if we haven't turned the page */
    private boolean pageTurned = false;

    /**
     * Nesting depth of setActivePage. A page may turn the page again from its own callbacks. Only
     * the outermost call resets pageTurned, so the page reached by the innermost call is the one
     * shown, and the outer calls leave it in place.
     */
    private int settingActivePage = 0;

    /**
     * Set only from killWizard, and true only when closing through the window's close control.
     */
    private boolean wasCancelled = false;

    /**
     * Run the wizard which learns structure and parameters.
     * 
     * @return true if the user completed the full wizard.
     */
    public static boolean runLearningWizard() {
        // Holds all nine pages. The domain and dataset use the default of being deleted on exit.
        SharedState sharedState = new SharedState();
        BetterLearningWizardPage[] pages = new BetterLearningWizardPage[] {
            new BetterLearningWizardDataPanel(),
            new BetterLearningWizardDataSummary(),
            new BetterLearningWizardFeatureSelection(),
            new BetterLearningWizardStructuralConstraintsPanel(),
            new BetterLearningWizardStructuralLearningPanel(),
            new BetterLearningWizardPronelPanel(),
            new BetterLearningWizardDataDependencesPanel(),
            new BetterLearningWizardPriorDistributionsPanel(),
            new BetterLearningWizardEMLearningPanel() };

        BetterLearningWizard wizard =
                new BetterLearningWizard(
                    Garveren.mainFrame,
                    sharedState,
                    pages,
                    "/images/structuralWizard.png");

        // The dialog is modal, so this call blocks until the dialog is disposed.
        wizard.setVisible(true);
        return !wizard.wasCancelled;
    }

    /**
     * Run the wizard which learns structure.
     * 
     * @return true if the user completed the full wizard.
     */
    public static boolean runSLWizard() {
        // Holds the first seven pages of the full learning sequence, without the prior
        // distribution and EM pages.
        SharedState sharedState = new SharedState();
        BetterLearningWizardPage[] pages =
                new BetterLearningWizardPage[] {
                    new BetterLearningWizardDataPanel(),
                    new BetterLearningWizardDataSummary(),
                    new BetterLearningWizardFeatureSelection(),
                    new BetterLearningWizardStructuralConstraintsPanel(),
                    new BetterLearningWizardStructuralLearningPanel(),
                    new BetterLearningWizardPronelPanel(),
                    new BetterLearningWizardDataDependencesPanel() };

        COM.garveren.HGUI.BetterLearningWizard wizard =
                new COM.garveren.HGUI.BetterLearningWizard(
                    Garveren.mainFrame,
                    sharedState,
                    pages,
                    "/images/structuralWizard.png");

        wizard.setVisible(true);
        return !wizard.wasCancelled;
    }

    /**
     * Run the wizard which learns parameters.
     * 
     * @return true if the user completed the full wizard.
     */
    public static boolean runEMWizard() {
        SharedState sharedState = new SharedState();
        // The domain either belongs to the open network or is a temporary one this method deletes
        // itself. The wizard's disposal must therefore not delete it. It also makes the data page
        // copy cases into the domain.
        sharedState.deleteDomainOnExit = false;
        NetworkPanel frame = null;
        NetworkModel nm = null;
        try {
            GarverenNetworkFrame business = Garveren.mainFrame.getSelectedNetworkFrame();
            frame = business.getNetworkPanel();
            nm = business.getNetworkPanel().getHome();

            // A Class is turned into a temporary domain that writes to the class's log file. Its
            // user data points back to the class.
            if (nm instanceof COM.garveren.HAPI.Class) {

                sharedState.domain = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) nm);
                APILogFile.openLogFile(
                    sharedState.domain,
                    business.getClassInfo().getLogFile().getCanonicalPath(),
                    true);
                sharedState.domain.setUserData(nm);
            }
            else {
                // nm instanceof Domain
                sharedState.domain = (Domain) nm;
            }

        }
        catch (Exception e) {
            new GarverenGUIError(e);
            // A temporary domain made from a class is deleted before giving up.
            if (nm instanceof COM.garveren.HAPI.Class && sharedState.domain != null) {
                try {
                    sharedState.domain.delete();
                }
                catch (Exception e2) {
                    new GarverenGUIError(e2);
                }
            }
            return false;
        }

        BetterLearningWizardPage[] pages =
            new BetterLearningWizardPage[] {
                new BetterLearningWizardDataPanel(),
                new BetterLearningWizardPriorDistributionsPanel(),
                new BetterLearningWizardEMLearningPanel() };

        BetterLearningWizard wizard =
            new BetterLearningWizard(Garveren.mainFrame, sharedState, pages, "/images/emWizard.png");
        wizard.setVisible(true);
        try {
            // Runs after the modal dialog has closed. A temporary domain made from a class is
            // deleted, while a domain belonging to the open frame is only uncompiled.
            if (nm instanceof COM.garveren.HAPI.Class) {

                if (sharedState.domain != null && sharedState.domain.isAlive()) {
                    sharedState.domain.delete();
                }
            }
            else {
                if (sharedState.domain.isCompiled()) {
                    sharedState.domain.uncompile();
                }
            }
            // Only a completed run marks the network changed and refreshes its tables.
            if (!wizard.wasCancelled) {
                frame.containsUnsavedChanges(true);
                frame.updateAllTables();
            }
        }
        catch (Exception e) {
            new GarverenGUIError(e);
        }

        return !wizard.wasCancelled;
    }

    /**
     * Construct the learning wizard.
     */
    private BetterLearningWizard(
        JFrame parent,
        SharedState sharedState,
        BetterLearningWizardPage[] pages,
        String bannerString) {
        // Modal, which is what makes the entry points block in setVisible.
        super(parent, true);
        this.share = sharedState;
        this.pages = pages;
        this.share._wizard = this;

        Dimension size = new Dimension(850, 600);
        this.setPreferredSize(size);
        this.setSize(size);
        // The close box does nothing by itself. It goes through killWizard(true), so the current
        // page may refuse to close.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                killWizard(true);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Fires after dispose, so cleanup of shared objects happens exactly when the
                // dialog is gone.
                wizardDisposed();
            }
        });

        // The side panel's step names come from each page's title, in page order.
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; ++i) {
            names[i] = pages[i].getTitle();
        }
        // A null banner path gives a step panel without an image.
        Image bannerImage =
                (bannerString != null) ? Toolkit
                    .getDefaultToolkit()
                    .createImage(GarverenGUIConstants.readURL(bannerString)) : null;
        statusPanel = new WizardStatus(names, bannerImage);

        statusMessage = new JTextArea();
        statusMessage.setLineWrap(true);
        statusMessage.setWrapStyleWord(true);
        statusMessage.setEditable(false);
        // A disabled, non-editable area with the dialog background and black disabled text reads
        // like a wrapping label.
        statusMessage.setBackground(getBackground());
        statusMessage.setEnabled(false);
        statusMessage.setDisabledTextColor(Color.black);
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(statusMessage);
        }
        titleLabel = new JLabel("");
        Font font = titleLabel.getFont();
        // Scales the title by 1.3 and truncates. A 12 pt font becomes 15.6, then 15 pt bold.
        titleLabel.setFont(font.deriveFont(Font.BOLD, (int) (font.getSize() * 1.3f)));

        helpButton = new JButton(WizardConstants.help);
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                displayHelp();
            }
        });

        share.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                killWizard(false);
            }
        });

        share.nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                nextPage();
            }
        });

        share.backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                prevPage();
            }
        });

        // Panels must exist before setActivePage(0), which fills activePagePanel. With activePage
        // already 0, that call is the "same page" case: no page is consulted, and preparePanel
        // gets direction 0.
        setupPanels();
        setActivePage(0);
        GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
    }

    /**
     * Go through the side panel for the wizard. This just sets up the components which
     * never change.
     */
    private void setupPanels() {
        // Puts the step list and status text on the west side, the page title and page host in the
        // centre, and the separator with help and navigation buttons in the south.
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.add(statusPanel, BorderLayout.NORTH);
        westPanel.add(statusMessage, BorderLayout.SOUTH);

        mainPanel.add(westPanel, BorderLayout.WEST);

        JPanel northToCenterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northToCenterPanel.add(titleLabel);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(northToCenterPanel, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        // A 1x1 grid makes the single page fill the whole centre area.
        activePagePanel = new JPanel(new GridLayout(1, 1));
        centerPanel.add(activePagePanel, BorderLayout.CENTER);

        JPanel southPanel = new JPanel(new BorderLayout());

        // add separator
        JPanel sepPanel = new JPanel();
        sepPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Subtracts the 10-pixel border on each side from the dialog's preferred width. At 850
        // pixels the separator is 830 wide.
        int width = getPreferredSize().width - 20;
        sepPanel.setPreferredSize(new Dimension(width, 2));
        southPanel.add(sepPanel, BorderLayout.NORTH);

        JPanel buttonButtomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        buttonButtomPanel.add(share.backButton);
        buttonButtomPanel.add(share.nextButton);
        buttonButtomPanel.add(share.closeButton);

        JPanel leftAlignedButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        leftAlignedButtonPanel.add(helpButton);

        JPanel alignmentPanel = new JPanel(new BorderLayout());
        alignmentPanel.add(leftAlignedButtonPanel, BorderLayout.WEST);
        alignmentPanel.add(buttonButtomPanel, BorderLayout.EAST);

        southPanel.add(alignmentPanel);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainPanel);
    }

    /**
     * Move the wizard to the given page
     */
    private void setActivePage(int index) {
        // Post-increment tests the depth before entering, so only the outermost call resets
        // pageTurned.
        if (settingActivePage++ == 0) {
            pageTurned = false;
        }
        // Moving past the last page finishes the wizard through the same path as the finish
        // button. A negative index matches neither branch and is ignored.
        if (index >= pages.length) {
            killWizard(false);
        }
        else if (index >= 0 && index < pages.length) {

            boolean cont = false;
            int direction = 0;

            // Forward moves ask pageFinishedNext and pass direction 0; backward moves ask
            // pageReverted and pass direction 1. Only the current page is consulted, whatever the
            // distance. An exception is reported and leaves cont false, so it counts as a refusal.
            if (index > activePage) {
                direction = 0;
                try {
                    cont = pages[activePage].pageFinishedNext();
                }
                catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
            else if (index < activePage) {
                direction = 1;
                try {
                    cont = pages[activePage].pageReverted();
                }
                catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
            else {
                cont = true;
            }

            if (cont) {
                activePage = index;
                share.writeWizardStatus("");
                BetterLearningWizardPage page = pages[activePage];
                // Every page gets the shared state just before it is prepared, so pages need not
                // receive it at construction.
                page.share = share;

                // Buttons are reset to enabled before preparePanel, so the page's own choices made
                // there win.
                share.nextButton.setEnabled(true);
                share.backButton.setEnabled(true);
                share.closeButton.setEnabled(true);

                page.preparePanel(direction);

                // Skipped when a nested call has already shown its page.
                if (!pageTurned) {
                    activePagePanel.removeAll();
                    activePagePanel.add(page);

                    statusPanel.setActiveStep(activePage);
                    helpButton.setEnabled(page.getHelpURL() != null);
                    titleLabel.setText(page.getTitle());

                    getContentPane().repaint();
                    pageTurned = true;
                }
            }
        }
        // Runs on every path, including finish and refusal, so the depth returns to its previous
        // value.
        settingActivePage--;
    }

    /**
     * Move the wizard to its next page
     */
    private void nextPage() {
        setActivePage(activePage + 1);
    }

    /**
     * Move the wizard to its previous page
     */
    private void prevPage() {
        setActivePage(activePage - 1);
    }

    /**
     * Displays the HTML path relative to the current page (and the manual base path)
     */
    private void displayHelp() {
        String helpLink = pages[activePage].getHelpURL();
        if (helpLink != null) {
            GarverenHelpConstants.ShowHTML(helpLink);
        }
    }

    /**
     * Indicate that the Wizard should end and do so cleanly and quickly.
     */
    private void killWizard(boolean wasCancelled) {
        // The flag is recorded even when the page then refuses. A later finish overwrites it with
        // false.
        this.wasCancelled = wasCancelled;
        boolean finished = false;
        try {
            // An exception here is reported and counts as refusal, so the dialog stays open.
            finished = pages[activePage].pageFinishedClose(wasCancelled);
        }
        catch (Exception e) {
            new GarverenGUIError(e);
        }
        if (finished) {
            this.dispose();
        }
    }

    /**
     * Kill off and objects in the object store which need to die
     */
    private void wizardDisposed() {
        // Each object is deleted only when its keep flag allows it and it is still alive. Objects
        // already deleted by a page, or kept by an entry point, are skipped.
        if (share.domain != null && share.deleteDomainOnExit && share.domain.isAlive()) {
            try {
                share.domain.delete();
            }
            catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        if (share.dataset != null && share.deleteDatasetOnExit && share.dataset.isAlive()) {
            try {
                share.dataset.delete();
            }
            catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        // Each store value is handled in its own try, so one failed deletion is reported without
        // stopping the rest.
        Iterator<Object> it = share._objectStore.values().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            try {
                if (o instanceof NetworkModel) {
                    if (((NetworkModel) o).isAlive()) {
                        ((NetworkModel) o).delete();
                    }
                }
                else if (o instanceof ClassCollection) {
                    if (((ClassCollection) o).isAlive()) {
                        ((ClassCollection) o).delete();
                    }
                }
                else if (o instanceof Table) {
                    if (((Table) o).isAlive()) {
                        ((Table) o).delete();
                    }
                }
            }
            catch (Exception e) {
                new GarverenGUIError(e);
            }
        }
    }

}
