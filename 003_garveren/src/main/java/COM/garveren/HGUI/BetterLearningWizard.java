/*
 * Runs a modal wizard dialog that takes the user through a fixed series of learning pages. Three
 * static entry points each build a page array and a fresh SharedState, show the dialog, and return
 * true unless it was closed through the window's close control. SharedState is handed to each page
 * as it becomes active. It carries the domain, the dataset, the Next/Back/Finish buttons and a
 * key/value store, and lets pages call back into the dialog. Page changes go through
 * setActivePage, which first asks the current page through pageFinishedNext or pageReverted.
 * Closing goes through killWizard, which asks the active page through pageFinishedClose. After
 * disposal, wizardDisposed deletes the live objects the state still holds.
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
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class BetterLearningWizard extends JDialog {
  
/////////////
// static members
/////////////
  
  public static class SharedState {
    public String        name                = null;
    /**
     * When true, wizardDisposed deletes a still-alive domain after the dialog closes; runEMWizard
     * turns it off and does its own cleanup.
     */
    public boolean       deleteDomainOnExit  = true;
    public Domain        domain              = null;
    /**
     * Same rule as deleteDomainOnExit, applied to the dataset in wizardDisposed.
     */
    public boolean       deleteDatasetOnExit = true;
    public DataSet       dataset             = null;
    
    /**
     * The buttons belong to the state so pages can enable or disable them; setActivePage
     * re-enables all three before each page's preparePanel runs.
     */
    public final JButton nextButton;
    public final JButton backButton;
    public final JButton closeButton;
    
    /**
     * Stored NetworkModel, ClassCollection and Table values that are still alive are deleted when
     * the dialog closes; reusing a key replaces the earlier object, which is then no longer
     * reached by that cleanup.
     */
    public void storeObject(String key, Object obj) {
      _objectStore.put(key, obj);
    }
    
    public Object getObject(String key) {
      return _objectStore.get(key);
    }
    
    /**
     * Does nothing until the dialog constructor links _wizard; setActivePage clears the message on
     * every successful page switch.
     */
    public void writeWizardStatus(String message) {
      if (_wizard != null) _wizard.statusMessage.setText(message);
    }
    
    /**
     * Goes through the same page checks as pressing Next, including closing as Finish when called
     * from the last page.
     */
    public void gotoNextPage() {
      if (_wizard != null) _wizard.nextPage();
    }
    
    public void gotoPrevPage() {
      if (_wizard != null) _wizard.prevPage();
    }
    
    /**
     * Acts like pressing Finish: not a cancel, and the active page may still refuse the close.
     */
    public void closeWizard() {
      if (_wizard != null) _wizard.killWizard(false);
    }
    
    /**
     * Opens a new structural-learning project frame and loads the model into it. A Domain has its
     * node names legalized, is added to the default project under the legalized name, and gets its
     * log file reopened on the new class. A Class is loaded as is. On any exception the frame is
     * titled with the error string and the error is shown.
     */
    public void produceNetworkFrame(NetworkModel model, 
                                    String       networkName) 
    {
      GarverenNetworkFrame frame = null;
      
      try {
        String netName = NetworkNamingPane.legalize(networkName);
        frame = 
        Garveren.mainFrame.createProjectForStructuralLearning(true);
        
        // The log file name is read before the log is closed so it can be handed to the new class
        // and to loadNet.
        String logFile = model.getLogFile();
        model.closeLogFile();
        
        frame.invalidate();
        
        COM.garveren.HAPI.Class mainClass = null;
        
        if (model instanceof  Domain) {
          model.closeLogFile();
          for (COM.garveren.HAPI.Node node : model.getNodes()) {
            GarverenGUIUtils.legalizeNodeName(node, model);
          }
          mainClass = Garveren.mainFrame.getDefaultProject().addDomain((Domain)model, 
                                                                    netName);
          mainClass.openLogFile(logFile, true);
          frame.loadNet(mainClass, logFile, true, false);
        }
        else {
          mainClass = (COM.garveren.HAPI.Class)model;
          frame.loadNet(mainClass, logFile, true, false);
        }
        
        // Marks the loaded network as having unsaved changes, since it exists only in memory.
        NetworkPanel networkPanel = frame.getNetworkPanel();
        networkPanel.containsUnsavedChanges(true);
        networkPanel.setScaleFactor(1.0);
        networkPanel.toggleScroll = true;
        String oldTitle = frame.getTitle();
        frame.setTitle(mainClass.getName());
        Garveren.mainFrame.windowRenamed(mainClass.getName(), oldTitle);
      } 
      catch (Exception ex) {
        if (frame != null) {
          frame.setTitle(GarverenGUIConstants.get ("str_error"));
        }
        new GarverenGUIError(ex);
      }
      // Runs on both success and failure, pairing with the invalidate above.
      if (frame != null) {
        frame.validate();
        frame.repaint();
      }
    }
    
    /**
     * Set by the dialog constructor; while it is null the navigation and status callbacks do
     * nothing.
     */
    private BetterLearningWizard _wizard = null;
    private HashMap<String, Object> _objectStore = new HashMap<String, Object>();
    
    /**
     * Private, so states are only created by the static run methods.
     */
    private SharedState () {
      this.nextButton  = new JButton ("Next >");
      this.backButton  = new JButton ("< Back");
      this.closeButton = new JButton ("Finish");
    }
  }

  /**
   * Full sequence: data, feature selection, structure learning, then prior distributions and EM
   * learning over nine pages.
   */
  public static boolean runLearningWizard() {
    SharedState state = new SharedState();
    BetterLearningWizardPage[] pages = 
    {
      new BetterLearningWizardDataPanel(),
      new BetterLearningWizardDataSummary(),
      new BetterLearningWizardFeatureSelection(),
      new BetterLearningWizardStructuralConstraintsPanel(),
      new BetterLearningWizardStructuralLearningPanel(),
      new BetterLearningWizardPronelPanel(),
      new BetterLearningWizardDataDependencesPanel(),
      new BetterLearningWizardPriorDistributionsPanel(),
      new BetterLearningWizardEMLearningPanel(),
    };
    
    BetterLearningWizard wizard = 
    new BetterLearningWizard(Garveren.mainFrame,
                             state,
                             pages,
                             "images/structuralWizard.png");
    // The dialog is modal, so this blocks until it is disposed; wasCancelled is read only
    // afterwards.
    wizard.setVisible(true);
    
    return !wizard.wasCancelled;
  }

  /**
   * Structure-only sequence: the first seven pages of the full wizard, without prior distributions
   * or EM.
   */
  public static boolean runSLWizard() {
    SharedState state = new SharedState();
    BetterLearningWizardPage[] pages = 
    {
      new BetterLearningWizardDataPanel(),
      new BetterLearningWizardDataSummary(),
      new BetterLearningWizardFeatureSelection(),
      new BetterLearningWizardStructuralConstraintsPanel(),
      new BetterLearningWizardStructuralLearningPanel(),
      new BetterLearningWizardPronelPanel(),
      new BetterLearningWizardDataDependencesPanel(),
    };
    
    BetterLearningWizard wizard = 
    new BetterLearningWizard(Garveren.mainFrame,
                             state,
                             pages,
                             "images/structuralWizard.png");
    wizard.setVisible(true);
    
    return !wizard.wasCancelled;
  }

  /**
   * Runs EM learning on the selected network. If its home is a Class, a temporary domain is built
   * from it, given the frame's log file, and tagged with the class as user data. That domain is
   * deleted after the wizard returns. A Domain home is used directly and only uncompiled
   * afterwards.
   */
  public static boolean runEMWizard() {
    SharedState state = new SharedState();
    // Turned off so wizardDisposed never deletes the network's own domain; the temporary domain is
    // removed explicitly below instead.
    state.deleteDomainOnExit = false;
    NetworkModel home = null;
    NetworkPanel networkPanel = null;
    try {
      GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.
                                            getSelectedNetworkFrame();
      networkPanel = garverenNetworkFrame.getNetworkPanel();
      home = garverenNetworkFrame.getNetworkPanel().getHome();
      if (home instanceof COM.garveren.HAPI.Class) {
        state.domain = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)home);
        state.domain.openLogFile(garverenNetworkFrame.getClassInfo().getLogFile().
                                 getCanonicalPath(), true);
        state.domain.setUserData(home);
      }
      else {
        state.domain = (Domain)home;
      }
    } catch (Exception ex) {
      new GarverenGUIError(ex);
      // If setup failed after the temporary domain was made, it is deleted here and the wizard is
      // never shown.
      if (home instanceof COM.garveren.HAPI.Class && state.domain != null) {
        try {
          if (state.domain.isAlive()) state.domain.delete();
        } catch (Exception ex2) {
          new GarverenGUIError(ex2);
        }
      }
      return (false);
    }

    BetterLearningWizardPage[] pages = 
    {
      new BetterLearningWizardDataPanel(),
      new BetterLearningWizardPriorDistributionsPanel(),
      new BetterLearningWizardEMLearningPanel(),
    };
    
    BetterLearningWizard wizard = 
    new BetterLearningWizard(Garveren.mainFrame,
                             state,
                             pages,
                             "images/emWizard.png");
    wizard.setVisible(true);
    
    try {
      if (home instanceof COM.garveren.HAPI.Class) {
        if (state.domain != null && state.domain.isAlive())
          state.domain.delete();
      } else {
        if (state.domain.isCompiled()) state.domain.uncompile();
      }
      // Only on a finished run are the panel's tables refreshed and the network flagged as
      // changed.
      if (!wizard.wasCancelled) {
        networkPanel.containsUnsavedChanges(true);
        networkPanel.updateAllTables();
      }
    } catch (Exception ex) {
      new GarverenGUIError(ex);
    }
    
    return !wizard.wasCancelled;
  }

  
//////////////
// Wizard instance variables
//////////////
  
  private JLabel titleLabel = new JLabel("");
  private WizardStatus     statusPanel;
  private JButton          helpButton;
  private JTextArea        statusMessage;
  /**
   * True once the visible panel has been swapped during the current outermost setActivePage call;
   * it stops enclosing calls from showing their page over a later one.
   */
  private boolean          pageTurned = false;
  
  private final BetterLearningWizardPage[] pages;
  private final SharedState share;
  /**
   * Nesting depth of setActivePage, which rises when a page navigates from inside preparePanel.
   */
  private int settingActivePage = 0;
  /**
   * Starts at 0, so the constructor's setActivePage(0) takes the "same page" branch without asking
   * any page.
   */
  private int activePage;
  private JPanel activePagePanel;
  
  /**
   * Set only by killWizard; it is true only when the close came from the window's close control.
   */
  private boolean wasCancelled = false;
  
///////////////
// Constructors
///////////////
  
  private BetterLearningWizard(JFrame frame, 
                               SharedState share,
                               BetterLearningWizardPage[] pages,
                               String imagename) {
    // Modal, so the static run methods block in setVisible.
    super (frame, true);
    
    this.share  = share;
    this.pages  = pages;
    // Links the state back to this dialog so its callbacks reach nextPage, prevPage and
    // killWizard.
    this.share._wizard = this;
    
    Dimension prefsize = new Dimension(620,550);
    this.setPreferredSize(prefsize);
    this.setSize(prefsize);
    
    // The window close control is routed through killWizard(true), so the active page can veto it.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        killWizard(true);
      }
      public void windowClosed(WindowEvent e) {
        // Fires after dispose, so cleanup runs only once the dialog has really closed.
        wizardDisposed();
      }
    });

    String[] pageTitles = new String[this.pages.length]; 
    for (int i = 0; i < this.pages.length; i++) {
      pageTitles[i] = this.pages[i].getTitle();
    }
    java.awt.Image image = null;
    // The image is loaded through the system class loader from the classpath.
    if (imagename != null) {
      image = 
      java.awt.Toolkit.getDefaultToolkit().createImage(
                                             ClassLoader.getSystemResource 
                                                   (imagename));
    }
    statusPanel = new WizardStatus(pageTitles, image);
    statusMessage = new JTextArea ();
    statusMessage.setLineWrap (true);
    statusMessage.setWrapStyleWord (true);
    statusMessage.setEditable(false);
    statusMessage.setBackground(this.getBackground());
    // Disabled but with black text, so the message reads as plain text and cannot be focused or
    // edited.
    statusMessage.setEnabled(false);
    statusMessage.setDisabledTextColor(Color.black);
    
    
    this.titleLabel = new JLabel ("");
    Font font = this.titleLabel.getFont();
    // Bold at 1.3 times the size, truncated to an int: a 12-point font becomes 15 (from 15.6).
    this.titleLabel.setFont (font.deriveFont (Font.BOLD,
                                      (int) (font.getSize() * 1.3f)));
    
    helpButton = new JButton ("Help");
    helpButton.addActionListener (new java.awt.event.ActionListener() {
      public void actionPerformed (java.awt.event.ActionEvent e) {
        displayHelp ();
      }
    });
    this.share.closeButton.addActionListener (new java.awt.event.ActionListener() {
      public void actionPerformed (java.awt.event.ActionEvent e) {
        killWizard(false);
      }
    });
    
    this.share.nextButton.addActionListener (new java.awt.event.ActionListener() {
      public void actionPerformed (java.awt.event.ActionEvent e) {
        nextPage();
      }
    });
    this.share.backButton.addActionListener (new java.awt.event.ActionListener() {
      public void actionPerformed (java.awt.event.ActionEvent e) {
        prevPage();
      }
    });
    
    setupPanels();
    // Shows the first page with moveDirection 0; no pageFinishedNext or pageReverted check is
    // made.
    setActivePage(0);
    GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
  }

  /**
   * Layout: step list and status message on the west, page title and active page in the center, a
   * separator line with the Help and navigation buttons on the south.
   */
  private void setupPanels() {
    JPanel mainPanel, tmpPanel1, tmpPanel2, tmpPanel3;
    JPanel mainStatusPanel, wizardButtonsPanel;
    JPanel activePagePanelWrapper;
    JPanel wizardButtons, helpButtonPanel;

    mainPanel = new JPanel (new java.awt.BorderLayout (10, 10));
    mainPanel.setBorder (new EmptyBorder(10, 10, 10, 10));
    
    mainStatusPanel = new JPanel (new java.awt.BorderLayout ());
    mainStatusPanel.add (statusPanel, java.awt.BorderLayout.NORTH);
    mainStatusPanel.add (statusMessage, java.awt.BorderLayout.SOUTH);
    mainPanel.add (mainStatusPanel, java.awt.BorderLayout.WEST);
    
    tmpPanel1 = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    tmpPanel1.add(titleLabel);
    tmpPanel3 = new JPanel (new java.awt.BorderLayout ());
    tmpPanel3.add (tmpPanel1, java.awt.BorderLayout.NORTH);
    mainPanel.add (tmpPanel3, java.awt.BorderLayout.CENTER);
    
    activePagePanelWrapper = new JPanel (new java.awt.GridLayout (1, 1));
    // A 1x1 grid makes the single page fill the whole area.
    activePagePanel = activePagePanelWrapper;
    tmpPanel3.add (activePagePanelWrapper, java.awt.BorderLayout.CENTER);
    
    wizardButtonsPanel = new JPanel (new java.awt.BorderLayout ());
    tmpPanel2 = new JPanel ();
    tmpPanel2.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    // A 2-pixel etched strip used as a separator, 20 pixels narrower than the dialog: 620 - 20 =
    // 600.
    tmpPanel2.setPreferredSize(new Dimension(getPreferredSize().width-20, 2));
    wizardButtonsPanel.add(tmpPanel2, BorderLayout.NORTH);
    
    wizardButtons = new JPanel (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT,10,5));
    wizardButtons.add (this.share.backButton);
    wizardButtons.add (this.share.nextButton);
    wizardButtons.add (this.share.closeButton);
    
    helpButtonPanel = new JPanel (new java.awt.FlowLayout (java.awt.FlowLayout.LEFT, 10,5));
    helpButtonPanel.add (helpButton);
    tmpPanel3 = new JPanel (new java.awt.BorderLayout ());
    tmpPanel3.add (helpButtonPanel, java.awt.BorderLayout.WEST);
    tmpPanel3.add (wizardButtons, java.awt.BorderLayout.EAST);
    
    wizardButtonsPanel.add(tmpPanel3);
    mainPanel.add (wizardButtonsPanel, java.awt.BorderLayout.SOUTH);

    getContentPane().add(mainPanel);
  }
  
////////////////
// private methods
////////////////

  private void setActivePage(int nextPageToSetActive) {
    // The flag is reset only at the outermost call. Example: on page 2, preparePanel of page 3
    // calls gotoNextPage. The nested call switches to page 4 and displays it. When the outer call
    // resumes, pageTurned is already true, so page 3 is never shown.
    if (settingActivePage == 0)
      pageTurned = false;
    
    settingActivePage++;
    
    // Next on the last page closes the wizard as Finish. pageFinishedClose is asked instead of
    // pageFinishedNext. A negative index, such as Back on page 0, matches neither branch and does
    // nothing.
    if (nextPageToSetActive >= this.pages.length) {
      killWizard(false);
    } else if (nextPageToSetActive >= 0 &&
               nextPageToSetActive < this.pages.length)
    {
      boolean pageChangeOK = false;
      int moveDirection = 0;
      // Forward moves pass direction 0 to preparePanel and ask pageFinishedNext; backward moves
      // pass 1 and ask pageReverted. An exception from either leaves pageChangeOK false, so the
      // page stays.
      if (nextPageToSetActive > activePage) {
        moveDirection = 0;
        try {
          pageChangeOK = this.pages[activePage].pageFinishedNext();
        } catch (Exception ex) {
          new GarverenGUIError(ex);
        }
      } else if (nextPageToSetActive < activePage) {
        moveDirection = 1;
        try {
          pageChangeOK = this.pages[activePage].pageReverted();
        } catch (Exception ex) {
          new GarverenGUIError(ex);
        }
      } else {
        pageChangeOK = true;
      }
      
      if (pageChangeOK) {
        activePage = nextPageToSetActive;
        
        share.writeWizardStatus("");
        
        BetterLearningWizardPage pageToSwitch= this.pages[activePage];
        // The state is handed to the page before preparePanel so the page can use it while
        // preparing.
        pageToSwitch.share = this.share;
        // Every page starts with all three buttons enabled; preparePanel may then disable some.
        share.nextButton.setEnabled(true);
        share.backButton.setEnabled(true);
        share.closeButton.setEnabled(true);
        pageToSwitch.preparePanel(moveDirection);
        
        if (!pageTurned) {
          this.activePagePanel.removeAll();
          this.activePagePanel.add(pageToSwitch);
          statusPanel.setActiveStep(activePage);
          // Help is offered only for pages that report a help URL.
          this.helpButton.setEnabled(pageToSwitch.getHelpURL() != null);
          titleLabel.setText(pageToSwitch.getTitle());
          getContentPane().repaint();
          
          pageTurned = true;
        }
      }
    }
    
    settingActivePage--;
    
  }
  
  private void displayHelp () {
    // Reads the active page's help URL again, since the button state could differ from it.
    String helpTopic = this.pages[activePage].getHelpURL();
    if (helpTopic != null) {
      HelpPanel helpView = new HelpPanel (this);
      helpView.setHelpPage (helpTopic);
      helpView.setVisible (true);
    }
  }
  
  private void killWizard(boolean cancelling) {
    // The flag records the latest close attempt even when the page refuses it. A later Finish
    // resets it to false.
    this.wasCancelled = cancelling;
    boolean doDispose = false;
    try {
      // An exception here leaves doDispose false, so the dialog stays open.
      doDispose = this.pages[activePage].pageFinishedClose(cancelling);
    } catch (Exception ex) {
      new GarverenGUIError(ex);
    }
    
    if (doDispose) {
      dispose();
    }
  }
  
  private void wizardDisposed () {
    // The domain and dataset are each deleted only when present, still alive and their
    // delete-on-exit flag is set.
    if (this.share.domain != null) {
      if (this.share.deleteDomainOnExit && this.share.domain.isAlive()) {
        try {
          this.share.domain.delete();
        } catch (Exception ex) {
          new GarverenGUIError(ex);
        }
      }
    }
    if (this.share.dataset != null) {
      if (this.share.deleteDatasetOnExit && this.share.dataset.isAlive()) {
        try {
          this.share.dataset.delete();
        } catch (Exception ex) {
          new GarverenGUIError(ex);
        }
      }
    }
    // Store entries of other types are left alone. A failure deleting one entry is reported and
    // the loop goes on with the rest.
    for (Object thisObj : this.share._objectStore.values()) {
      try {
        if (thisObj instanceof NetworkModel) {
          NetworkModel thisModel = (NetworkModel)thisObj;
          if (thisModel.isAlive()) thisModel.delete();
        } else if (thisObj instanceof ClassCollection) {
          ClassCollection thisColl = (ClassCollection)thisObj;
          if (thisColl.isAlive()) thisColl.delete();
        } else if (thisObj instanceof Table) {
          Table thisTable = (Table)thisObj;
          if (thisTable.isAlive()) thisTable.delete();
        }
      } catch (Exception ex) {
        new GarverenGUIError(ex);
      }
    }
  }
  
  private void nextPage () {
    // Past the last page this closes the wizard; see setActivePage.
    setActivePage(activePage+1);
  }
  
  private void prevPage () {
    // From page 0 this yields -1, which setActivePage ignores.
    setActivePage(activePage-1);
  }
}
