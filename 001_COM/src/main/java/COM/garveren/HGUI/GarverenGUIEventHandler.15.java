package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NodeList;
import java.awt.event.ActionEvent;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame;

    /**
     * Computes belief predictions for the selected nodes of a dynamic network and opens the result
     * in a new data frame.
     */
    static class MENU_NETWORK_ComputeDBNPredictionsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_ComputeDBNPredictionsAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.DBN_PREDICT.getValue()), GarverenHelpConstants.HELP_FILE_dbn, component);
            this.guiFrame = theFrame;

            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // When the help key is pressed, the action stops after the base class handling and
            // leaves the network unchanged.
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame iwnf = this.guiFrame.getSelectedNetworkFrame();

            BeliefPrediction bp = new BeliefPrediction(iwnf.beliefBars.getDomain());

            // Each selected node is mapped to its domain node in slice 1 before being recorded. If
            // the lookup fails for one node, it is logged and skipped, and the remaining nodes are
            // still recorded.
            for (Node selNode : iwnf.getNetworkPanel().selectedNodes) {
                try {
                    bp.setupRecordTheseNodes.add(GarverenGUIUtils.getThisDBNNodeInSlice(iwnf.beliefBars.getDomainNodeFor(selNode
                            .getAPINode()), 1));
                } catch (ExceptionGarveren eh) {
                    d.log(eh);
                }
            }

            // show configuration dialog
            if (bp.showConfigurationDialog()) {
                DataSet ds = bp.computePredictions();
                if (ds != null) {
                    resultDescToStatusBar(this);
                    // Example: a network file with the short name "net" gives the frame name
                    // "Predicted Beliefs-net". If a data frame with that name is already open,
                    // only a message is shown and no new frame is created.
                    String newFrameName = "Predicted Beliefs-" + iwnf.getShortFileName();
                    if (this.guiFrame.isNameOfDataFileOpen(newFrameName)) {
                        JOptionPane.showMessageDialog(null, "A dataFrame with the name: " + newFrameName + " is already open");
                    } else {
                        guiFrame.createAndAddDataMatrixFrame(ds, newFrameName, false, false);
                    }
                }
            }
        }

    }

    /**
     * Uses the EM algorithm to learn the conditional probability distributions, given a domain and a database.
     * 
     * @see EMLearningSetupPane
     */
    static class MENU_NETWORK_EM_LearningAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_NETWORK_EM_LearningAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.WIZARD.getValue()), GarverenHelpConstants.HELP_FILE_Learning_EM, component);
            this.frame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_EM_Learning_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {

            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            NetworkPanel np = this.frame.getSelectedNetworkFrame().getNetworkPanel();

            try {

                Domain selectedDomain;

                // determine which domain to be used for learning
                if (np.getHomeClass() != null) {
                    selectedDomain = GarverenGUIUtils.createDomain(np.getHomeClass());
                } else
                    selectedDomain = (Domain) np.getHome();

                // An explicit triangulation is chosen only for an uncompiled domain. The method is
                // read from the HR_Compile_TriangMethod attribute, and a missing or empty value
                // counts as 0. Values 0, 6 and any unlisted value fall to default and triangulate
                // nothing here. A non-numeric value makes parseInt throw, which is reported by the
                // generic catch at the end.
                if (!selectedDomain.isCompiled()) {

                    String optimizationType = selectedDomain.getAttribute("HR_Compile_TriangMethod"); //$NON-NLS-1$
                    int currentSettings = 0;

                    if ((optimizationType != null) && (optimizationType.length() > 0))
                        currentSettings = Integer.parseInt(optimizationType);

                    switch (currentSettings) {
                    case 1:
                        selectedDomain.triangulate(Domain.H_TM_CLIQUE_SIZE);
                        break;
                    case 2:
                        selectedDomain.triangulate(Domain.H_TM_CLIQUE_WEIGHT);
                        break;
                    case 3:
                        selectedDomain.triangulate(Domain.H_TM_FILL_IN_SIZE);
                        break;
                    case 4:
                        selectedDomain.triangulate(Domain.H_TM_FILL_IN_WEIGHT);
                        break;
                    case 5:
                        // For total weight triangulation, the separator limit comes from
                        // HR_Compile_MaxMinimalSeparators. When that attribute is absent, the
                        // limit is 100000.
                        String maxMinSeps = selectedDomain.getAttribute("HR_Compile_MaxMinimalSeparators"); //$NON-NLS-1$
                        int defaultMaxSeps = 100000;
                        if (maxMinSeps != null)
                            defaultMaxSeps = Integer.parseInt(maxMinSeps);
                        selectedDomain.setMaxNumberOfSeparators(defaultMaxSeps);
                        selectedDomain.triangulate(Domain.H_TM_TOTAL_WEIGHT);
                        break;
                    case 7:
                        selectedDomain.triangulate(Domain.H_TM_BEST_GREEDY);
                        break;
                    default:
                    }
                }

                selectedDomain.generateTables();

                GarverenGUIUtils.configureDomain(selectedDomain);

                // compile the domain if it is still uncompiled
                if (!selectedDomain.isCompiled()) {
                    // Triangulate the domain
                    GarverenGUIUtils.triangulate(selectedDomain);
                    // Compile the domain
                    GarverenGUIUtils.compile(selectedDomain);
                }

                EMLearningSetupPane embTrainer = new EMLearningSetupPane(selectedDomain, frame.preferences);
                // Centre the setup pane on the main frame using its preferred size, read before
                // pack. Example: a main frame at x = 50 with width 1000 and a pane width of 400
                // gives locX = 300, so the pane is placed at x = 350.
                int locX = Garveren.mainFrame.getWidth() / 2 - embTrainer.getPreferredSize().width / 2;
                int locY = Garveren.mainFrame.getHeight() / 2 - embTrainer.getPreferredSize().height / 2;
                embTrainer.setLocation(Garveren.mainFrame.getX() + locX, Garveren.mainFrame.getY() + locY);
                embTrainer.pack();
                embTrainer.setVisible(true);

                // The tables and status bar change only when the dialog was confirmed with OK. The
                // status bar shows log-likelihood, AIC and BIC, each printed with 1 decimal.
                if (embTrainer.pressedOK()) {
                    np.updateAllTables();
                    resultDescToStatusBar(this, GarverenGUIConstants.get("EMLearning_log_likelihood")
                            + GarverenGUIUtils.printDouble(selectedDomain.getLogLikelihood(), 1)
                            + " " + GarverenGUIConstants.get("EMLearning_AIC")
                            + GarverenGUIUtils.printDouble(selectedDomain.getAIC(), 1)
                            + " " + GarverenGUIConstants.get("EMLearning_BIC")
                            + GarverenGUIUtils.printDouble(selectedDomain.getBIC(), 1));
                }

                // Only a domain created from the home class is deleted here. The panel's own
                // domain stays alive.
                if (np.getHomeClass() != null)
                    selectedDomain.delete();

            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh.getMessage());
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            return;
        }

    }

    /**
     * Opens, or brings forward, a traversal frame showing the class of an instance node. Frames
     * are identified by the chain of instance nodes leading to them.
     */
    static class MENU_NETWORK_Traverse_InstanceAction extends GarverenAction {

        COM.garveren.HAPI.InstanceNode node = null;
        NodeList traverseRootPath = null;

        public MENU_NETWORK_Traverse_InstanceAction(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_traverse_instance, component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
        }

        public MENU_NETWORK_Traverse_InstanceAction(COM.garveren.HAPI.Node node, NodeList traverseRootPath, String iconPathDir,
                JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_traverse_instance, component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
            // The node is kept only if it is an API InstanceNode. Otherwise it stays null, and
            // actionPerformed falls back to the current selection.
            if (node instanceof COM.garveren.HAPI.InstanceNode) {
                this.node = (COM.garveren.HAPI.InstanceNode) node;
            }
            this.traverseRootPath = traverseRootPath;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }

            COM.garveren.HAPI.Class nextClass = null;

            try {

                COM.garveren.HAPI.InstanceNode currentInstance = node;
                NodeList instanceRootNodePath = traverseRootPath;

                // With no node given at construction, the first selected node is used. Anything
                // other than an instance node ends the action quietly.
                if (currentInstance == null) {
                    Node l = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.getFirst();
                    if (l instanceof InstanceNode) {
                        InstanceNode iNode = (InstanceNode) l;
                        String className = iNode.instanceOf;
                        // The class comes from the network frame opened under the instance node's
                        // instanceOf name, not from the API node.
                        nextClass = GarverenGUIFrame.getNetworkFrame(className).getNetworkPanel().getHomeClass();
                        currentInstance = (COM.garveren.HAPI.InstanceNode) l.getAPINode();
                    } else
                        return;
                } else
                    nextClass = currentInstance.getInstanceClass();

                // With no given path, the path is built from the parent's path (when the selected
                // frame is itself a TraversalFrame) followed by the nodes along the belief bar
                // tree. If the node has no tree path, the action ends without opening anything.
                if (instanceRootNodePath == null) {
                    instanceRootNodePath = new NodeList();
                    if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame)
                        instanceRootNodePath.addAll(((TraversalFrame) Garveren.mainFrame.getSelectedNetworkFrame()).myTraverseRootPath);

                    TreePath treePath = Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel().tree.treePaths
                            .get(GarverenGUIUtils.getNodeTitle(currentInstance));

                    if (treePath == null)
                        return;

                    String nodeName = null;
                    // walk the belief bar tree path down from the current class, collecting each instance node on the way
                    COM.garveren.HAPI.Class currentClass = null;
                    if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame)
                        currentClass = ((TraversalFrame) Garveren.mainFrame.getSelectedNetworkFrame()).getInstanceClass();
                    else
                        currentClass = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHomeClass();

                    // Walk the belief bar tree path from the current class downwards. Path
                    // elements that are not BeliefBarCompNode are skipped. Each name is resolved
                    // in the class reached so far. After an instance node, the lookup moves into
                    // that instance's class, so the next name is resolved there. Non-instance
                    // nodes keep the class unchanged but are still added to the path.
                    for (Object treePathObj : treePath.getPath()) {
                        nodeName = treePathObj instanceof BeliefBarCompNode ? ((BeliefBarCompNode) treePathObj).getOriginalNode()
                                .getName() : null;

                        if (nodeName != null) {
                            COM.garveren.HAPI.Node currentNode = currentClass.getNodeByName(nodeName);
                            currentClass = currentNode instanceof COM.garveren.HAPI.InstanceNode
                                    ? ((COM.garveren.HAPI.InstanceNode) currentNode).getInstanceClass()
                                    : currentClass;
                            instanceRootNodePath.add(currentNode);
                        }
                    }

                }

                TraversalFrame selectedFrame = null;
                GarverenNetworkFrame oldSelectedFrame = Garveren.mainFrame.getSelectedNetworkFrame();
                GarverenNetworkFrame[] frames = Garveren.mainFrame.getAllNetworkFrames();

                for (int i = 0; i < frames.length; i++)
                    if (frames[i] instanceof TraversalFrame) {
                        TraversalFrame currentFrame = (TraversalFrame) frames[i];
                        NodeList frameNodePath = currentFrame.myTraverseRootPath;

                        // A traversal frame is reused only when its root path has the same length
                        // and holds the very same node objects, compared by identity, in the same
                        // order. The frame is selected only once the last index has matched. Two
                        // empty paths never match, because the inner loop does not run, so an
                        // empty path always leads to a new frame.
                        if (frameNodePath.size() == instanceRootNodePath.size()) {

                            for (int j = 0; j < instanceRootNodePath.size(); j++) {
                                if (instanceRootNodePath.get(j) == frameNodePath.get(j)) {
                                    if (j == instanceRootNodePath.size() - 1) {

                                        currentFrame.setSelected(true);
                                        selectedFrame = currentFrame;
                                    }
                                } else
                                    break; // go to next frame
                            }
                        }

                        if (selectedFrame != null)
                            break;

                    }

                // When no frame matches, a new one is opened with the previous frame as parent,
                // the instance class and the built path.
                if (selectedFrame == null) {
                    selectedFrame = new TraversalFrame(Garveren.mainFrame, oldSelectedFrame, nextClass, instanceRootNodePath);
                    Garveren.mainFrame.createNetworkFrame(selectedFrame);
                }

            } catch (ExceptionObjectNotAlive eona) {
                new GarverenGUIError(eona);
            } catch (ExceptionUsage eu) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_traverse_the_selected_instance_due_to_usage_error"));
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh.getMessage());
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            return;
        }
    }

    /******************** OPTIONS MENU ***************** */

    static class MENU_OPTIONS_AlignAction extends GarverenAction {

        public MENU_OPTIONS_AlignAction(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align"),
                    GarverenGUIConstants.readImageIcon(iconPathDir + GarverenIcons.D_NODE.getValue()), GarverenHelpConstants.HELP_FILE_align,
                    component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_LONG_DESC"));
        }

        /**
         * This action only handles the help key. It changes nothing in the network.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
        }

    }

    static class MENU_OPTIONS_Align_LeftAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_LeftAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.LEFT.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Left_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                // Any failure while aligning is shown in an error dialog, and then nothing is
                // written to the status bar.
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesLeft();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_RightAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_RightAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.RIGHT.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Right_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesRight();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_TopAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_TopAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.UP.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Top_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesTop();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    /**
     * This action has no actionPerformed of its own, so it only does what GarverenAction does. Its
     * long description uses the same key as its name.
     */
    static class MENU_OPTIONS_Align extends GarverenAction {

        public MENU_OPTIONS_Align(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align"),
                    GarverenGUIConstants.readImageIcon(iconPathDir + GarverenIcons.D_NODE.getValue()), GarverenHelpConstants.HELP_FILE_align,
                    component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align"));
        }

    }

    static class MENU_OPTIONS_Align_BottomAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_BottomAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.DOWN.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesBottom();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_Snap_To_GridAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_Snap_To_GridAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.GRID.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.getSelectedNetworkFrame().getNetworkPanel().snapSelectedNodesToGrid();
            resultDescToStatusBar(this);
        }

    }

    static class MENU_OPTIONS_PreferencesAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_OPTIONS_PreferencesAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Preferences"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.PREFERENCES.getValue()), GarverenHelpConstants.HELP_FILE_preferences, component);
            this.frame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Preferences_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            PreferencesPane preferencesPane = new PreferencesPane(this.frame.preferences, this.frame);
            // The preferences pane is offset by the fixed amounts 180 and 225 from the frame
            // centre, not by its own size. Example: a frame at x = 0 with width 1000 places it at
            // x = 320.
            preferencesPane.setLocation(frame.getX() + (frame.getWidth() / 2) - 180, frame.getY() + (frame.getHeight() / 2) - 225);
            preferencesPane.pack();
            preferencesPane.setVisible(true);
            GarverenNetworkFrame iwnf = this.frame.getSelectedNetworkFrame();
            // No network frame may be selected, so iwnf can be null. Bar colours are refreshed
            // only in run mode.
            if (iwnf != null) {
                if (iwnf.runMode)
                    // update bar-colors in belief-bar panel
                    this.frame.getSelectedNetworkFrame().getBeliefBarPanel().updateColors();
            }
        }

    }

    // /// WINDOWS Menu ////////////////////////////////////////////////////
    static class MENU_WINDOWS_CascadeAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_WINDOWS_CascadeAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.UNGROUP_WINDOWS.getValue()), GarverenHelpConstants.HELP_FILE_cascade, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Cascade_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.cascadeWindows();
            resultDescToStatusBar(this);
        }

    }

    static class MENU_WINDOWS_Tile_HorizontalAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_WINDOWS_Tile_HorizontalAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.HORIZONTAL_WINDOWS.getValue()), GarverenHelpConstants.HELP_FILE_tile_horizontal, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.tileWindowsHorizontally();
            resultDescToStatusBar(this);
        }

    }

}
