package COM.garveren.HGUI;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Holds the Swing actions for the View and Network menus and for the wizards. Each action first
 * calls super.actionPerformed and then returns if the help key was pressed, so a help request
 * never also runs the command.
 */
public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame;

    //////////////////////////////////  "VIEW" MENU //////////////////////////////

    static class MENU_VIEW_Report_BeliefsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_VIEW_Report_BeliefsAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.REPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_report_beliefs, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // Returning here keeps the command from running when the event was a help request.
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // This lookup sits outside the try block, so an exception raised here is not shown
            // through GarverenGUIError.
            Domain dom = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel()).getDomain();
            try {
                dom.reportBeliefs(dom);
            } catch(Exception excp) {
               new GarverenGUIError(excp.getMessage());
            }
            // This sits after the catch, so the status bar is updated even when reporting failed.
            resultDescToStatusBar(this);
        }
    }//end MENU_VIEW_Report_BeliefsAction

    /**
     * This class creates an "Export Beliefs" action on the View menu.
     * This action causes the currently selected domain's beliefs to be
     * exported to a DataFrame.
     */
    static class MENU_VIEW_Export_BeliefsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        // ctor
        public MENU_VIEW_Export_BeliefsAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_report_beliefs, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs_LONG_DESC"));
        }// end ctor


        /**
         * This method performs the action of exporting the beliefs to a data file.
         * The result of this creates a DataFrame which contains the exported beliefs.
         * @param e the event that the user initiated from the menu
         */
        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed() == true) {
                return;
            }

            // get the selected network's beliefbar panel
            BeliefBarPanel beliefPanel = ((GarverenGUIFrame) guiFrame).getSelectedNetworkFrame().getBeliefBarPanel();
            // The frame is only used for its short file name, which becomes part of the data frame
            // name.
            GarverenNetworkFrame nFrame = guiFrame.getSelectedNetworkFrame();
            Domain dom = beliefPanel.getDomain();
            try {
                // do the export
                DataSet d = GarverenGUIUtils.exportBeliefs(dom);

                // nothing more to do if no data set was exported
                if (d != null) {

                    // The status bar is updated as soon as a data set exists, before the name
                    // check, so it is shown even when the duplicate-name message follows.
                    resultDescToStatusBar(this);

                    // E.g. a short file name "net1" gives "Exported Beliefs-net1".
                    String dfName = "Exported Beliefs-" + nFrame.getShortFileName();

                    // A second export of the same network builds the same name, so while the first
                    // data frame is open the new data set is dropped and only a message is shown.
                    if (((GarverenGUIFrame) guiFrame).isNameOfDataFileOpen(dfName)) {
                        JOptionPane.showMessageDialog(null, "A dataFrame with the name: " +
                                                      dfName + " is already open");
                    }
                    else {
                        guiFrame.createAndAddDataMatrixFrame(d, dfName, false, false);
                    }
                }
            }catch(Exception excp) {
                new GarverenGUIError(excp.getMessage());
            }
        }// end actionPerformed

    }//end MENU_VIEW_Export_BeliefsAction

    /**
     * This class creates a show junctionTree action in the "view"
     * level1 menu.
     */
    static class MENU_VIEW_Show_JunctionTreeAction extends GarverenAction {

        /**
         * There is no frame field; the selected frame comes from Garveren.mainFrame.
         */
        public MENU_VIEW_Show_JunctionTreeAction(String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.JUNCTION_TREE.getValue()),
                  GarverenHelpConstants.HELP_FILE_jt, owner);
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            try {
                // get currently selected networkframe
                GarverenNetworkFrame selectedNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();

                // for a traversal frame, work on its root network frame
                if (selectedNetworkFrame instanceof TraversalFrame) {
                    // The forest is both taken from and stored on the root frame, so every
                    // traversal frame of one network shares a single forest window.
                    selectedNetworkFrame = ((TraversalFrame) selectedNetworkFrame).getRootNetworkFrame();
                }

                // work with the selected network frame's forest
                JunctionForest forest = selectedNetworkFrame.getJunctionForest();

                // A forest whose dialog was closed is no longer visible, so it is replaced rather
                // than reused, and a new one is built from the current belief bar panel.
                if (forest == null || !forest.isVisible()) {
                    // the forest had been closed, or does not exist, so we create a new one
                    forest = new JunctionForest(selectedNetworkFrame.getBeliefBarPanel());

                    // associate this forest with its networkframe
                    selectedNetworkFrame.setJunctionForest(forest);

                    // show the forest in a dialog
                    JDialog treeWin = new JDialog(Garveren.mainFrame, selectedNetworkFrame.getTitle(), false);
                    treeWin.setContentPane(forest);
                    // Packing must come before the placement below, because the dialog's width is
                    // only its packed size after pack().
                    treeWin.pack();

                    // Try to place the forest dialog next to the main Garveren frame, on the
                    // left or right side only.
                    int x = Garveren.mainFrame.getX() - treeWin.getWidth();

                    // A 5-pixel margin is kept from the left edge of the screen.
                    if (x < 5) {

                        // No space on the left side, so try the right side
                        x = Garveren.mainFrame.getX() + Garveren.mainFrame.getWidth();

                        // E.g. on a 1280-wide screen, a main frame at x=100 that is 1000 wide and
                        // a dialog 250 wide give x=1100; 1350 > 1275, so x falls back to 5 and the
                        // dialog may overlap the main frame.
                        if (x + treeWin.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {

                            // No space on the right side either, so put the forest 5 pixels
                            // from the left side of the screen
                            x = 5;
                        }
                    }
                    // The top of the dialog is aligned with the top of the main frame.
                    treeWin.setLocation(x, Garveren.mainFrame.getY());
                    treeWin.setVisible(true);
                    resultDescToStatusBar(this);
                } else {
                    // the forest is already shown, so bring it forward
                    forest.activate();
                }
            } catch(ExceptionGarveren excp) {
                // Garveren errors get a prefixed message; any other exception is passed whole.
                new GarverenGUIError("Unable to show forest : " + excp.getMessage());
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed

    }//end MENU_VIEW_Show_JunctionTreeAction

    /**
     * This class creates a show last error action in the "view"
     * level1 menu.
     */
    static class MENU_VIEW_Show_Last_ErrorAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Show_Last_ErrorAction(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.ERROR.getValue()),
                  GarverenHelpConstants.HELP_FILE_show_last_error, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // Nothing is shown while the menu is minimized.
            if ((frame).menuIsMinimized()) {
                return;
            }
            // show the last error
            frame.getSelectedNetworkFrame().errorList.showList();
            resultDescToStatusBar(this);
        }// end actionPerformed

    }//end MENU_VIEW_Show_Last_ErrorAction
    /**
     * This class builds a zooming action for  the "View" level1 menu.
     */
    static class MENU_VIEW_Zoom_Action extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Zoom_Action(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Zoom"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.ZOOM_CUSTOM.getValue()),
                  GarverenHelpConstants.HELP_FILE_zoom, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Zoom__LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            /*
             * Construct a zoompane around the current networkframe and enable
             * it.
             */
            GarverenNetworkFrame nframe = frame.getSelectedNetworkFrame();
            // The zoom pane is built around the selected network frame.
            ZoomingPane zPane = new ZoomingPane(nframe);

            // centre the zoompane
            zPane.setLocation((int)(frame.getX() + (frame.getWidth() / 2 - zPane.getPreferredSize().getWidth() / 2)),
                              (int)(frame.getY() + (frame.getHeight() / 2 - zPane.getPreferredSize().getHeight() / 2)));
            zPane.pack();
            zPane.setVisible(true);
            resultDescToStatusBar(this);
        }// end actionPerformed

    }//end MENU_VIEW_Zoom_Action

    /**
     * If there are any instance nodes present in the selected network, those
     * nodes will be collapsed.
     */
    static class MENU_VIEW_Collapse_Instance_Nodes_Action extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Collapse_Instance_Nodes_Action(GarverenGUIFrame frame, String iconLocation,
                JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()), GarverenHelpConstants.HELP_FILE_collapse_instance_node, owner);

            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes__LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {


            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            /*
             * To collapse the instance nodes we must tell the networkpanel
             * to collapse them.
             */
            try {
                (frame.getSelectedNetworkFrame().getNetworkPanel()).collapseInstanceNodes();
                resultDescToStatusBar(this);
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed

    }//end MENU_VIEW_Collapse_Instance_Nodes_Action

    // Expands the instance nodes of the selected network.
    static class MENU_VIEW_Expand_Instance_Nodes_Action extends GarverenAction {

          // garveren frame
          GarverenGUIFrame frame;

           public MENU_VIEW_Expand_Instance_Nodes_Action(GarverenGUIFrame frame, String imageLocation, JComponent owner) {

                super(GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"),
                      GarverenGUIConstants.readImageIcon(imageLocation + GarverenIcons.EXPAND.getValue()),
                      GarverenHelpConstants.HELP_FILE_expand_instance_node, owner);
                this.frame = frame;
                this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes__LONG_DESC"));


          }// end ctor

          public void actionPerformed(ActionEvent e) {

                super.actionPerformed(e);

                if ((super.isHelpKeyPressed()) == true) {
                    return;
                }
                /*
                 * To expand the instance nodes we must tell the networkpanel
                 * to expand them.
                 */
                try {
                    (frame.getSelectedNetworkFrame().getNetworkPanel()).expandInstanceNodes();
                    resultDescToStatusBar(this);
                }catch(Exception ex) {
                    new GarverenGUIError(ex);
                }
          }
    }//end MENU_VIEW_Expand_Instance_Nodes_Action

    static class MENU_VIEW_InformationAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_InformationAction(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Information"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INFO.getValue()),
                  GarverenHelpConstants.HELP_FILE_information, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            try {
                // show/hide the network frame's logpane
                frame.getSelectedNetworkFrame().toggleLogPane();
                resultDescToStatusBar(this);
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed
    }//end MENU_VIEW_InformationAction

    /**
     * Action for the VIEW->Node Locator menu-item which shows or hides the
     * node locator of the selected network frame.
     */
    static class MENU_VIEW_Node_LocatorAction extends GarverenAction {

        /**
         * Holds the last value this action passed to showNodeLocator; a locator shown or hidden by
         * other means is not reflected here. The first invocation therefore calls
         * showNodeLocator(true).
         */
        private boolean mark = false;

        public MENU_VIEW_Node_LocatorAction(String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.SEARCH.getValue()),
                  GarverenHelpConstants.HELP_FILE_node_locator, owner);
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Node_Locator_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            // toggle the node locator
            Garveren.mainFrame.getSelectedNetworkFrame().showNodeLocator(!getMark());
            // The locator is switched first, then the mark follows, so the name always matches the
            // value just applied.
            setMark(!getMark());
            resultDescToStatusBar(this);
        }

        public boolean getMark() {
            return mark;
        }

        public void setMark(boolean m) {
            // don't allow the mark to be changed with the same value
            if (mark == m) {
                return;
            }

            // update the action afterwards
            mark = m;
            // The name offers the opposite command: while the locator is shown (true) the menu
            // reads Hide, otherwise Show.
            putValue(Action.NAME, (m ? GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide")
                                   : GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Show")));
        }
    }//end MENU_VIEW_Node_LocatorAction


    // //////////////////// USED IN WIZARDS /////////////////////////////////////

    // Shows an information pane for a given domain.
    static class WIZARD_LogFileAction extends GarverenAction {

        /**
         * Fixed at construction, so the pane always shows this domain and not the selected network
         * frame's.
         */
        Domain dom;

        public WIZARD_LogFileAction(Domain dom, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Information"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INFO.getValue()),
                  null, owner);

            this.dom = dom;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            try {
                // show the logpane given a domain
                GarverenGUIFrame hf = Garveren.mainFrame;
                // The pane's title is the learning tip text.
                String baseTitle = GarverenGUIConstants.get("MENU_WIZARDS_Learning_Tip");

                NetworkInformationPane nPane =
                new NetworkInformationPane(baseTitle, dom);

                // centre the pane on the main frame
                nPane.setLocation(
                        (int) (hf.getX() + (hf.getWidth() / 2 - nPane.getPreferredSize().getWidth() / 2)),
                        (int) (hf.getY() + (hf.getHeight() / 2 - nPane.getPreferredSize().getHeight() / 2)));

                nPane.pack();
                nPane.setVisible(true);
                resultDescToStatusBar(this);
            }catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed
    }//end WIZARD_LogFileAction

    ////////////////////////////// "Network" MENU /////////////////////////////


    static class MENU_NETWORK_InitializeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_InitializeAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Initialize"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INITIALIZE.getValue()),
                  GarverenHelpConstants.HELP_FILE_initialize, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Initialize_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // The selected frame is fetched again several times below; all of those lookups assume
            // the selection does not change during this call.
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // check if there are any monitors in the active graph, and if so
                // update them
                if ((guiFrame.getSelectedNetworkFrame()).getNetworkPanel().isMonitorContainersExist()) {
                    (guiFrame.getSelectedNetworkFrame()).getNetworkPanel().updateMonitorContainersOnTimeSliceMove(false);
                }
                b.initialize();
                // update the networkpanel view
                (guiFrame.getSelectedNetworkFrame()).getNetworkPanel().repaint();
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
            // This sits after the catch, so the status bar is updated even when initializing
            // failed.
            resultDescToStatusBar(this);
        }

    }//end MENU_NETWORK_InitializeAction

    /**
     * Carries only the text, icon and help file for the propagation menu entry; it defines no
     * actionPerformed of its own and keeps no frame.
     */
    static class MENU_NETWORK_Propagation extends GarverenAction {

        // ctor
        public MENU_NETWORK_Propagation(String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Propagation_Menu"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SUM.getValue()),
                  GarverenHelpConstants.HELP_FILE_sum_prop, owner);
        }// end ctor

    }//eo MENU_NETWORK_Propagation

    static class MENU_NETWORK_Prop_Sum_NormalAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Prop_Sum_NormalAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SUM.getValue()),
                  GarverenHelpConstants.HELP_FILE_sum_prop, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // propagate the network
                b.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Prop_Sum_NormalAction

    /**
     * This class creates a updatePolicies action for  the "Network" menu level1 menu.
     */
    static class MENU_NETWORK_Update_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Update_PoliciesAction(GarverenGUIFrame guiFrame,
                                                  String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SPU.getValue()),
                  GarverenHelpConstants.HELP_FILE_Update_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // No status bar text is written for this action.
                b.updatePolicies();
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Update_PoliciesAction

    /**
     * This class creates a action to make the policies uniform
     */

    static class MENU_NETWORK_Uniform_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Uniform_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.UNIFORM_POLICIES.getValue()),
                  (String) null, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac){
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // No status bar text is written for this action.
                b.resetUninstantiatedPolicies();
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed

    }// end MENU_NETWORK_Uniform_PoliciesAction

    /**
     * this class creates a Store Policies action in the Network menu
     */

    static class MENU_NETWORK_Store_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Store_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.STORE_POLICIES.getValue()),
                  GarverenHelpConstants.HELP_FILE_Store_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Store_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                b.storePolicies();
                // Reached only when storing succeeded.
                resultDescToStatusBar(this);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            } catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Store_PoliciesAction

    /**
     * this class restores policies in the Network level1 menu.
     */
    static class MENU_NETWORK_Recall_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Recall_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.RECALL_POLICIES.getValue()),
                  GarverenHelpConstants.HELP_FILE_Recall_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                b.recallPolicies();
                // Reached only when recalling succeeded.
                resultDescToStatusBar(this);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            } catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Recall_PoliciesAction
}
