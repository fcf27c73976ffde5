package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Random;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Groups the network menu actions as static nested classes. Each one resolves the network frame it
 * works on when it fires.
 */
public class GarverenGUIEventHandler {
    /*********** Menu action classes ***********/
    /**
     * Action for {@code Select Network Information} in a wizard link network panel.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_WIZARDLINKNETWORK_Select_Network_InformationAction extends GarverenAction {
        public MENU_WIZARDLINKNETWORK_Select_Network_InformationAction(String path, JComponent parent) {
            // Reuses the Import Model Information label, icon and long description, and passes no
            // help file.
            super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.IMPORT.getValue()), null, parent);
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
        }

        /**
         * Set only by the panel constructor. With the path-only constructor it stays null.
         */
        NetworkPanel active = null;

        public MENU_WIZARDLINKNETWORK_Select_Network_InformationAction(NetworkPanel activePanel, String path,
                                                                      JComponent parent) {
            this(path, parent);
            active = activePanel;
        }

        /**
         * Pre-processing for {@code Select Network Information}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // The superclass handling runs first. When the help key is held, the action stops
            // after it without doing its own work.
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;

            // Only a wizard link network panel is handled. For any other active panel the action
            // does nothing after the help-key check.
            if (active instanceof WizardLinkNetworkPanel)
                reloadWizardLinkNetworkPanel((WizardLinkNetworkPanel) active, e, "/icons/20px/");
        }

        /**
         * Runs the {@code Select Network Information} action on the active panel and
         * then reloads the network of the given wizard link network panel.
         *
         * @param domain the wizard link network panel to reload
         */
        private void reloadWizardLinkNetworkPanel(WizardLinkNetworkPanel domain, ActionEvent e, String path) {
            // A new Select Network Information action is built for the same active panel on every
            // call, and it runs before the reload.
            MENU_NETWORK_Select_Network_InformationAction selectNetInfo
                    = new MENU_NETWORK_Select_Network_InformationAction(active, path, sourceComp);
            selectNetInfo.actionPerformed(e);

            // reload domain to update the arc sets to be considered
            try {
                // Reloads the panel from its own domain so that the arc sets reflect the
                // information just imported. Failures are only logged, and the status message is
                // skipped.
                domain.loadNet(domain.getDomain());
                String str = "Model information imported";
                domain.writeLocalStatus(str);
            } catch (Exception exp) {
                d.log(exp);
            }
        }

    } // End MENU_WIZARDLINKNETWORK_Select_Network_InformationAction

    /**
     * Action for {@code Value of Information Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Value_of_Information_AnalysisAction extends GarverenAction {
        /**
         * Used to find the selected network frame when the action fires, not when it is built.
         */
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Value_of_Information_AnalysisAction(GarverenGUIFrame guiFrame, String path,
                                                                JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Value_of_Information_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_value_of_information_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Value_of_Information_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Value of Information Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                COM.garveren.HAPI.Node selNode = beliefPanel.getSelectedNode();
                // With no selected node, no dialog opens and no status message is written.
                if (selNode != null) {
                    GarverenAnalysisDialog dialog = null;
                    // Only discrete chance and discrete decision nodes have a dialog type here.
                    if (selNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                        dialog = new VOIDialog(selectedNetFrame, (COM.garveren.HAPI.DiscreteChanceNode) selNode);
                    } else if (selNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                        dialog = new VOIDecisionDialog(selectedNetFrame,
                                (COM.garveren.HAPI.DiscreteDecisionNode) selNode);
                    }
                    dialog.pack();
                    GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                    dialog.setVisible(true);
                    // write message to the status bar
                    resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(selNode));
                }
            } catch (Exception ee) {
                // Any failure while opening the dialog is shown to the user instead of being
                // thrown.
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_Value_of_Information_AnalysisAction


    /**
     * Action for {@code Joint Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Joint_AnalysisAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Joint_AnalysisAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Joint_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_joint_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Joint_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Joint Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                beliefPanel.getSelectedNode();
                GarverenAnalysisDialog dialog = null;
                dialog = new JointDialog(selectedNetFrame);
                dialog.pack();
                GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                dialog.setVisible(true);
                // write message to the status bar
                resultDescToStatusBar(this, " " + GarverenGUIConstants.get("Joint_done"));
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_Joint_AnalysisAction


    /**
     * Action for {@code Sensitivity Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_SE_AnalysisAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_SE_AnalysisAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_se_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Sensitivity Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                // The selected node is used as a discrete chance node for the sensitivity dialog.
                COM.garveren.HAPI.DiscreteChanceNode selNode =
                        (COM.garveren.HAPI.DiscreteChanceNode) beliefPanel.getSelectedNode();
                // With no selected node, nothing opens and no status message is written.
                if (selNode != null) {
                    SEDialog dialog = new SEDialog(selectedNetFrame, selNode);
                    dialog.pack();
                    GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                    dialog.setVisible(true);
                    // write message to the status bar
                    resultDescToStatusBar(this, ": " + selNode.getLabel() + " (" + selNode.getName() + ")");
                }
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_SE_AnalysisAction


    /**
     * Action for {@code Simulate} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_SimulateAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_SimulateAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Simulate"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.SIMULATE.getValue()), GarverenHelpConstants.HELP_FILE_simulate, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Simulate_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Simulate}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing:
         * enters the sampled states (values) of the simulation for all nodes
         * without evidence and calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)}
         * which is method responsible for writing information about the last menu
         * event to the status bar.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();

                Domain domain = beliefPanel.getDomain();
                // Seeds with a fresh random value on every run, so repeated Simulate clicks give
                // different samples. The long is cast to int, which keeps only its low 32 bits.
                domain.seedRandom((int) new Random().nextLong());
                domain.simulate();

                // Switches the display to sampled values before the sampled states are entered as
                // evidence below.
                GarverenGUIUtils.setUseSampledValue(beliefPanel.root.domain, true);

                boolean propag = false;
                COM.garveren.HAPI.NodeList nodes = domain.getNodes();
                COM.garveren.HAPI.Node node;
                int index = 0;
                // Walks every node by index. A discrete or continuous node that already has
                // evidence is left as it is, so the simulation only fills in nodes the user has
                // not set. Function nodes get no value; they only flag that a propagation is
                // needed afterwards.
                while (nodes.size() > index) {
                    if ((node = nodes.get(index)) instanceof COM.garveren.HAPI.DiscreteNode
                            && !node.evidenceIsEntered()) {
                        COM.garveren.HAPI.DiscreteNode disNode = (COM.garveren.HAPI.DiscreteNode) node;
                        disNode.selectState(disNode.getSampledState());
                    } else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode && !node.evidenceIsEntered()) {
                        COM.garveren.HAPI.ContinuousChanceNode conNode = (COM.garveren.HAPI.ContinuousChanceNode) node;
                        conNode.enterValue(conNode.getSampledValue());
                    } else if (node instanceof COM.garveren.HAPI.FunctionNode) {
                        propag = true;
                    }
                    index++;
                }
                // Propagates only if a function node was seen and auto-propagate is on for this
                // domain. Otherwise the entered evidence stays unpropagated.
                if (propag && GarverenGUIUtils.isAutoPropagateModeEnabled(domain)) {
                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                }
                resultDescToStatusBar(this);
                beliefPanel.update();
                // The button and menu states are refreshed from the main frame's selected frame
                // after the beliefs update.
                NetworkPanel panel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
                panel.updateButtonAndMenuStates();
                panel.repaint();

            } catch (ExceptionFunctionalDependency efd) {
                new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_SimulateAction


    /**
     * Action for {@code Network Properties} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Network_PropertiesAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        GarverenNetworkFrame projectFrame;
        boolean fromGUIFrame = false;

        public MENU_NETWORK_Network_PropertiesAction(GarverenNetworkFrame projectFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.NETWORK.getValue()),
                    GarverenHelpConstants.HELP_FILE_network_properties, parent);
            this.projectFrame = projectFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_LONG_DESC"));
        }

        public MENU_NETWORK_Network_PropertiesAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            this(guiFrame.getSelectedNetworkFrame(), path, parent);
            this.guiFrame = guiFrame;
            fromGUIFrame = true;
        }

        /**
         * Pre-processing for {@code Network Properties}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;

            // Does nothing while the menu is minimized. This only applies when a GUI frame is
            // known.
            if (guiFrame != null && guiFrame.menuIsMinimized()) return;

            // A menu-bar instance re-reads the selected frame on every click, because the frame
            // captured in the constructor may no longer be selected. A frame-bound instance
            // instead takes the GUI frame from its own network frame.
            if (fromGUIFrame)
                projectFrame = guiFrame.getSelectedNetworkFrame();
            else guiFrame = projectFrame.guiFrame;
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            // A traversal frame shows the properties of the network that owns the traversal, not
            // its own panel.
            if (projectFrame instanceof TraversalFrame)
                networkPanel = ((TraversalFrame) projectFrame).getTraversalOwner().getNetworkPanel();
            NetworkPropertiesPane dialog = new NetworkPropertiesPane(networkPanel, guiFrame.preferences);
            // Places the dialog's top-left corner 180 pixels left of and 225 pixels above the
            // frame's centre. For example, a frame at x=100 with width 1000 gives x = 100 + 500 -
            // 180 = 420.
            dialog.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - 180), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - 225));
            dialog.pack();
            dialog.setVisible(true);
        }
    } // End MENU_NETWORK_Network_PropertiesAction

    /**
     * Action for {@code Import Model Information} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Import_Model_InformationAction extends GarverenAction {
        public MENU_NETWORK_Import_Model_InformationAction(String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.IMPORT.getValue()),
                    GarverenHelpConstants.HELP_FILE_import_information, parent);
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
        }

        /**
         * When null, the import targets the network panel of the currently selected frame.
         */
        NetworkPanel active = null;

        public MENU_NETWORK_Import_Model_InformationAction(NetworkPanel activePanel, String path, JComponent parent) {
            this(path, parent);
            active = activePanel;
        }

        /**
         * Pre and post-processing for {@code Import Model Information}
         * Pre-processing: checks whether the help key is pressed
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)}.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            // The panel given at construction wins over the currently selected frame.
            NetworkPanel panel = active;
            if (panel == null)
                panel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();

            File f = Garveren.mainFrame.getMostRecentFile();

            GarverenFileLoader fileChooser;
            // Without a recently used file, the chooser opens at its default location.
            if (f == null)
                fileChooser = new GarverenFileLoader(
                        JFileChooser.FILES_ONLY, JFileChooser.SAVE_DIALOG);
            else fileChooser = new GarverenFileLoader(
                    JFileChooser.FILES_ONLY, f, JFileChooser.SAVE_DIALOG);

            NetworkModel model, homeModel;
            int ret = fileChooser.showOpenDialog(new JFrame());

            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();

                // Load file as class for import
                boolean isDomainFile = false;  // loaded as a domain rather than as a class?
                boolean isDomain = false;
                ClassCollection classes = null;
                model = null;
                // First tries to read the file as a class collection. The class is looked up by
                // the file name minus its last extension, so "asia.net" looks for class "asia". A
                // name without a dot throws, which falls through to the domain attempt below.
                // Parse errors are ignored by the empty listener and only exceptions count.
                try {
                    classes = new ClassCollection();
                    classes.parseClasses(file.getAbsolutePath(), new DefaultClassParseListener() {
                        public void parseError(int linenum, String message) {
                        }
                    });
                    String fileName = file.getName();
                    model = classes.getClassByName(fileName.substring(0, fileName.lastIndexOf(".")));
                    isDomain = (model != null);
                } catch (Exception e1) {
                    try {
                        // Compares the last three characters, lowercased, with "hkb", so
                        // "Model.HKB" also matches. A name shorter than three characters throws
                        // here. The empty catch below then leaves isDomain false and the import
                        // ends with an error.
                        if (file.getName().toLowerCase()
                                .substring(file.getName().length() - 3).equals("hkb")) {
                            boolean done = false;
                            boolean canceled = false;
                            String password = null;
                            // Tries without a password first. Each bad-password failure prompts
                            // again, and a null answer from the prompt stops the loop. A canceled
                            // prompt leaves model null, so the file is rejected below.
                            while (!done && !canceled)
                                try {
                                    model = new Domain(file.getCanonicalPath(), password);
                                    done = true;
                                } catch (ExceptionBadKBPassword ee) {
                                    password = GarverenGUIUtils.getPassword(fileChooser, file.getName());
                                    canceled = password == null;
                                }
                        } else model = new Domain(file.getAbsolutePath(), new ParseListener() {
                            public void parseError(int linenum, String message) {
                            }
                        });
                        isDomain = (model != null);
                        // Tells importSettings that the source was opened as a plain domain rather
                        // than as a class.
                        isDomainFile = true;
                    } catch (Exception ee) {
                    }
                }

                // If the file could be loaded neither as a class nor as a domain,
                // it is not of a recognizable file format.
                if (!isDomain) {
                    if (classes != null) try {
                        classes.delete();
                    } catch (Exception ee) {
                    }
                    new GarverenGUIError(GarverenGUIConstants
                            .get("IMPORT_SETTINGS_error"));
                    return;
                }

                homeModel = panel.getHome();
                ImportSettingsDialog dialog =
                        new ImportSettingsDialog(model, homeModel, panel);
                dialog.pack();
                // Centres the dialog on the main frame using its packed preferred size. For
                // example, a frame at x=0 with width 1200 and a 400-pixel-wide dialog gives x = 0
                // + 600 - 200 = 400.
                dialog.setLocation(Garveren.mainFrame.getX()
                        + (Garveren.mainFrame.getWidth() / 2 - dialog.getPreferredSize().width / 2),
                        Garveren.mainFrame.getY()
                                + (Garveren.mainFrame.getHeight() / 2 - dialog.getPreferredSize().height / 2));
                try {
                    // A wizard panel's constraints are cleared before the new settings are
                    // imported into it.
                    if (panel instanceof WizardNetworkPanel) ((WizardNetworkPanel) panel).clearConstraints();
                    dialog.importSettings(isDomainFile);
                    // The class collection is released after import on both the class path and the
                    // domain fallback path.
                    classes.delete();
                } catch (Exception ee) {
                    new GarverenGUIError(ee);
                }
            }
            // Runs whether the chooser was approved or canceled. Of the early exits, only the help
            // key and the rejected-file return skip it.
            resultDescToStatusBar(this);
        }
    } // End MENU_NETWORK_Import_Model_InformationAction

    /**
     * Action for {@code Rename} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_RenameAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_RenameAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Rename"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.RENAME.getValue()), GarverenHelpConstants.HELP_FILE_rename_network, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Rename_LONG_DESC"));
        }

        /**
         * Opens the naming dialog for the selected network and, if the name
         * was changed, updates the dependent information.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            GarverenNetworkFrame selected = guiFrame.getSelectedNetworkFrame();
            String oldWindowName = selected.getTitle();
            NetworkNamingPane dialog = new NetworkNamingPane(selected);
            // Positions the dialog from its preferred size before pack is called.
            dialog.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - dialog.getPreferredSize().width / 2), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - dialog.getPreferredSize().height / 2));
            dialog.pack();
            dialog.setVisible(true);
            // need to check if the name has changed
            // or if the name_setting dialog was canceled
            String newWindowName = selected.getTitle();
            if (!newWindowName.equals(oldWindowName)) {
                // only if the project view is used in Garveren
                if (Garveren.USEPROJECTFRAME)
                    ProjectExplorer.setModelNodeName(newWindowName, selected);
                // update the guiFrame information
                guiFrame.windowRenamed(newWindowName, oldWindowName);
                // Need to set the log reader file name in order
                // to write to the log file when using windows
                if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
                    selected.updateLogReader();
                // update isSaved
                selected.isSaved(false);
            }
            // Runs even when the name did not change, so a canceled rename still writes the
            // current name to the status bar.
            resultDescToStatusBar(this, ": " + newWindowName);
        }
    } // End MENU_NETWORK_RenameAction


    /**
     * Action for {@code Statistics} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_StatisticsAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_StatisticsAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Statistics"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.STATISTIC.getValue()), GarverenHelpConstants.HELP_FILE_statistics_network,
                    parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Statistics_LONG_DESC"));
        }

        /**
         * Pre-processing for {@code Statistics}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            GarverenNetworkFrame statFrame = guiFrame.getSelectedNetworkFrame();

            StatisticsPane statPane = new StatisticsPane(statFrame);
            statPane.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - statPane.getPreferredSize().width / 2), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - statPane.getPreferredSize().height / 2));

            statPane.pack();
            statPane.setVisible(true);
        }
    }// End MENU_NETWORK_StatisticsAction

    protected GarverenGUIFrame guiFrame;
    protected GarverenNetworkFrame projectFrame;


}
