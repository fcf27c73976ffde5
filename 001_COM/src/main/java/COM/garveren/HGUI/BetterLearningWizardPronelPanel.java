/*
 * Builds the learning-wizard page where the user resolves the structural uncertainties of a
 * learned network: a PronelPanel draws the network, and a toolbar lets the user include or exclude
 * uncertain links, choose a direction for undirected links, undo, zoom and pick a minimal
 * solution. preparePanel rebuilds every component each time the page is entered and registers two
 * listeners that keep the buttons and the status line in step with the link selection and the undo
 * queue. When the user moves on, pageFinishedNext asks the domain to decide every remaining
 * uncertainty automatically. Keyboard shortcuts for zoom, grid and selection reach the panel
 * through receiveKeyEvent.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.UncertainEdge;
import COM.garveren.HAPI.UncertainEdgeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard page whose components are created in preparePanel rather than in the constructor, so the
 * button fields stay null until the page has been built at least once.
 */
public class BetterLearningWizardPronelPanel extends BetterLearningWizardPage {

    /**
     * Replaced on every build, so the actions, listeners and dialogs created in preparePanel
     * always refer to the instance from the latest build.
     */
    PronelPanel networkPanel;           // Panel displaying graphical uncertainties
    JScrollPane networkScroller;
    JButton printNet;
    JButton importSettings;
    JButton viewLog;
    JButton directForward;
    JButton directBackward;
    JButton include;
    JButton exclude;
    JButton undo;
    JButton zoomIn;
    JButton zoomOut;
    JButton zoomFit;
    JButton show_minimal;
    /**
     * True when the page was passed over because no "pronel" object was shared; pageFinishedNext
     * then lets the wizard continue without deciding anything.
     */
    private boolean skipped = false;

    /**
     * A one-cell grid makes the single content panel added in preparePanel fill the whole page.
     */
    public BetterLearningWizardPronelPanel() {
        setLayout(new GridLayout(1, 1));
    }

    /**
     * The close button is disabled on every path. Modus 0 with no shared "pronel" object skips
     * forward, modus 1 always goes back, and every other case (including modus 0 with the object
     * present) builds the page.
     */
    public void preparePanel(int modus) {
        share.closeButton.setEnabled(false);
        // The skip flag must be set before moving on, because the wizard will later call
        // pageFinishedNext on this page.
        if (modus == 0 && share.getObject("pronel") == null) {
            skipped = true;
            share.gotoNextPage();
        } else if (modus == 1) {
            share.gotoPrevPage();
        } else {
            skipped = false;
            try {
                // Clears the components of an earlier build; without this, re-entering the page
                // would add a second content panel into the one-cell grid.
                removeAll();
                //Build components
                final JPanel c1 = new JPanel(new BorderLayout());
                final JPanel c2 = new JPanel(new BorderLayout());
                final JToolBar t = new JToolBar();

                JTextArea info = new JTextArea(WizardConstants.STRUCTURAL_UNCERTAINTIES_PROMPT);
                info.setEditable(false);
                info.setLineWrap(true);
                info.setWrapStyleWord(true);
                info.setBackground(getBackground());

                // The include, exclude and direction actions below are bound to this panel
                // instance, so it must be created before them.
                networkPanel = new PronelPanel(share.domain);

                // Both decision buttons share one action type and differ only in the decision
                // constant passed to it.
                include = new JButton(new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_INCLUDE,
                        GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.INCLUDE_PRONEL.getValue())));
                include.setMargin(new GarverenInsets());
                include.setToolTipText(GarverenGUIConstants.get("str_include_link"));
                exclude = new JButton(new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_EXCLUDE,
                        GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EXCLUDE_PRONEL.getValue())));
                exclude.setMargin(new GarverenInsets());
                exclude.setToolTipText(GarverenGUIConstants.get("str_exclude_link"));

                // The dialog opened here reads the first selected link as an UncertainLink, which
                // is why ButtonUpdater enables this button only for uncertain links.
                show_minimal = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.FIND_MINIMAL_SOLUTION.getValue()));
                show_minimal.setMargin(new GarverenInsets());
                show_minimal.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        ShowMinimalDialog smd = new ShowMinimalDialog(networkPanel);
                        smd.pack();
                        GarverenGUIUtils.centerComponent(Garveren.mainFrame, smd);
                        smd.setVisible(true);
                    }
                });
                show_minimal.setToolTipText(GarverenGUIConstants.get("str_identify_minimal_solutions"));

                undo = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.UNDO.getValue()));
                // The steps run in a fixed order: manual decisions in the domain are undone first,
                // then the panel's own undo queue steps back, and the panel is rebuilt after each
                // step so it matches the domain. On failure the error is shown and the panel is
                // still rebuilt to resynchronise it. Undo stays enabled only while the queue can
                // undo further.
                undo.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        try {
                            share.domain.undoManualDecisions();
                            networkPanel.rebuildPronel();
                            networkPanel.getUndoQueue().undo();
                            networkPanel.rebuildPronel();
                            reportModelSize();
                        } catch (Exception e) {
                            new GarverenGUIError(e.getMessage());
                            networkPanel.rebuildPronel();
                        }
                        networkPanel.repaint();
                        undo.setEnabled(networkPanel.getUndoQueue().canUndo());
                    }
                });
                undo.setMargin(new GarverenInsets());
                undo.setToolTipText(GarverenGUIConstants.get("str_undo"));

                // Direction 0 orients the link from parent to child. The tooltip override names
                // that arrow ("parent->child") only when exactly one certain undirected link is
                // selected; otherwise it falls back to the generic text.
                directForward = new JButton(new PronelDirectionAction(
                        networkPanel, 0,
                        GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.FORWARD_PRONEL.getValue()))) {

                            public String getToolTipText(MouseEvent event) {
                                Link link = networkPanel.selectedLinks.size() == 1 ? networkPanel.selectedLinks.getFirst() : null;
                                if (link instanceof CertainUndirectedLink) {
                                    return link.parent + "->" + link.child;
                                }
                                return GarverenGUIConstants.get("str_direct_forward");
                            }

                            public Point getToolTipLocation(MouseEvent event) {
                                Link link = networkPanel.selectedLinks.size() == 1 ? networkPanel.selectedLinks.getFirst() : null;
                                if (link instanceof CertainUndirectedLink) {
                                    JToolTip t = createToolTip();
                                    t.setTipText(getToolTipText(event));
                                    // Centres the tooltip above the button: x is half the width
                                    // difference and y is minus the tip height. Example: a
                                    // 30-pixel button with a 70-pixel tip of height 18 gives the
                                    // point (-20, -18).
                                    return new Point((getWidth() - t.getPreferredSize().width) / 2, -(t.getPreferredSize().height));
                                }
                                return super.getToolTipLocation(event);
                            }

                        };
                // The text is never shown, because the getToolTipText override supplies the real
                // text; setting a non-null tooltip is what makes Swing ask this button for
                // tooltips at all.
                directForward.setToolTipText("This registers the button as having a tooltip");
                directForward.setMargin(new GarverenInsets());
                // Mirrors the forward button with direction 1, and its tooltip shows the reversed
                // arrow "child->parent".
                directBackward = new JButton(new PronelDirectionAction(
                        networkPanel, 1,
                        GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.BACKWARD_PRONEL.getValue()))) {

                            public String getToolTipText(MouseEvent event) {
                                Link link = networkPanel.selectedLinks.size() == 1 ? networkPanel.selectedLinks.getFirst() : null;
                                if (link instanceof CertainUndirectedLink) {
                                    return link.child + "->" + link.parent;
                                }
                                return GarverenGUIConstants.get("str_direct_backward");
                            }

                            public Point getToolTipLocation(MouseEvent event) {
                                Link link = networkPanel.selectedLinks.size() == 1 ? networkPanel.selectedLinks.getFirst() : null;
                                if (link instanceof CertainUndirectedLink) {
                                    JToolTip t = createToolTip();
                                    t.setTipText(getToolTipText(event));
                                    return new Point((getWidth() - t.getPreferredSize().width) / 2, -(t.getPreferredSize().height));
                                }
                                return super.getToolTipLocation(event);
                            }

                        };

                directBackward.setToolTipText("This registers the button as having a tooltip");
                directBackward.setMargin(new GarverenInsets());

                printNet = new JButton();
                // The print, import and log actions carry their own text, which is cleared so that
                // the toolbar shows icons only.
                printNet.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel, "/icons/20px/", printNet));
                printNet.setText(""); // to remove the text
                printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
                printNet.setMargin(new GarverenInsets());

                importSettings = new JButton();
                importSettings.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel, "/icons/20px/", importSettings));
                importSettings.setText(""); // to remove the text
                importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
                importSettings.setMargin(new GarverenInsets());

                viewLog = new JButton();
                viewLog.setAction(new GarverenGUIEventHandler.WIZARD_LogFileAction(share.domain, "/icons/20px/", viewLog));
                viewLog.setText(""); // to remove the text
                viewLog.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Information_Tip"));
                viewLog.setMargin(new GarverenInsets());

                zoomIn = new JButton();
                // The zoom actions get both this page and the panel.
                zoomIn.setAction(new ZoomIn(this, networkPanel));
                zoomIn.setText("");
                zoomIn.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
                zoomIn.setMargin(new GarverenInsets());
                zoomOut = new JButton();
                zoomOut.setAction(new ZoomOut(this, networkPanel));
                zoomOut.setText("");
                zoomOut.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
                zoomOut.setMargin(new GarverenInsets());
                zoomFit = new JButton();
                zoomFit.setAction((new ZoomFit(this, networkPanel)));
                zoomFit.setText("");
                zoomFit.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
                zoomFit.setMargin(new GarverenInsets());

                // Toolbar groups: file-like actions, then the edit decisions, then undo, then
                // zoom, separated by 10-pixel gaps.
                t.setFloatable(false);
                t.add(printNet);
                t.add(importSettings);
                t.add(viewLog);
                t.addSeparator(new Dimension(10,0));
                t.add(include);
                t.add(exclude);
                t.add(show_minimal);
                t.add(directForward);
                t.add(directBackward);
                t.addSeparator(new Dimension(10,0));
                t.add(undo);
                t.addSeparator(new Dimension(10,0));
                t.add(zoomIn);
                t.add(zoomOut);
                t.add(zoomFit);

                t.setFloatable(false);

                // No link is selected right after a build, so all edit buttons start disabled;
                // ButtonUpdater and ActionPerformed enable them later.
                include.setEnabled(false);
                exclude.setEnabled(false);
                show_minimal.setEnabled(false);
                directForward.setEnabled(false);
                directBackward.setEnabled(false);
                undo.setEnabled(false);

                networkScroller = new JScrollPane(networkPanel);
                // Repaints the network whenever the visible viewport changes size.
                networkScroller.getViewport().addComponentListener(new ComponentAdapter() {

                    public void componentResized(ComponentEvent e) {
                        networkPanel.repaint();
                    }
                });
                // One arrow click on either scroll bar moves the view by 15 pixels.
                networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
                networkScroller.getVerticalScrollBar().setUnitIncrement(15);

                //Add component to the page box
                c2.add(info, BorderLayout.CENTER);
                c2.add(t, BorderLayout.SOUTH);
                c1.add(c2, BorderLayout.NORTH);
                c1.add(networkScroller, BorderLayout.CENTER);

                this.add(c1);

                // Registered only after every button exists, because both listeners set the
                // enabled state of those button fields.
                networkPanel.addLinkSelectionChangeListener(new ButtonUpdater());
                networkPanel.addActionPerformedListener(new ActionPerformed());

                reportModelSize();
                // Use theme
                if (SettingsParser.getPreferences().useTheme) {
                    SyntheticaSettings.setSyntheticaOpaque(t);
                    SyntheticaSettings.setSyntheticaOpaque(info);
                }

            } catch (Exception exc) {
                new GarverenGUIError(exc);
                share.closeWizard();
            }//end try
        }//end else
    }//end prepare panel

    /**
     * Moving forward is allowed at once for a skipped page. Otherwise the domain decides all
     * remaining uncertainties automatically; if that throws, the message is shown and false keeps
     * the user on this page.
     */
    public boolean pageFinishedNext() {
        if (skipped) {
            return true;
        } else {
            try {
                share.domain.decideAutomatically();
            } catch (Exception e) {
                new GarverenGUIError(e.getMessage());
                return false;
            }

            return true;
        }
    }

    /**
     * Going back from this page is never blocked.
     */
    public boolean pageReverted() {
        return true;
    }

    /**
     * Closing from this page is never blocked, whatever the modus.
     */
    public boolean pageFinishedClose(boolean modus) {
        return true;
    }

    /**
     * Url for the help pane.
     *
     * @return The URL for the Help button
     */
    public String getHelpURL() {
        return "pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructuralUncertaintiesHelpPane.html";
    }

    /**
     * Set title for this BetterLearningWizardPage
     *
     * @return The title of this page
     */
    public String getTitle() {
        return WizardConstants.STRUCTURAL_UNCERTAINTIES_TITLE;
    }

    /**
     * Maps the kind of the selected link onto the toolbar: uncertain links get the decision
     * buttons and certain undirected links get the direction buttons.
     */
    private class ButtonUpdater implements PronelPanel.LinkSelectionChangeListener {

        public void linkSelectionChanged(Link l) {
            // A null link means the selection was cleared. The model size is reported, every
            // edit button is disabled, and undo follows the state of the undo queue.
            if (l == null) {
                reportModelSize();
                include.setEnabled(false);
                exclude.setEnabled(false);
                show_minimal.setEnabled(false);
                directForward.setEnabled(false);
                directBackward.setEnabled(false);
                undo.setEnabled(networkPanel.getUndoQueue().canUndo());
            } else {
                // A link that is neither uncertain nor certain-undirected leaves every edit button
                // disabled but still gets its p-value shown. Undo is not touched on this branch.
                boolean unc = l instanceof UncertainLink;
                boolean dir = l instanceof CertainUndirectedLink;
                exclude.setEnabled(unc);
                include.setEnabled(unc);
                show_minimal.setEnabled(unc);
                directForward.setEnabled(dir);
                directBackward.setEnabled(dir);
                
                if (dir) {
                    // The direction icons are taken from the selected link, so they are refreshed
                    // on each such selection.
                    assignIconsToDirectButtons(l);
                }
                Node parent = l.parent;
                Node child = l.child;
                // Starts at 1 and keeps that value when the independence query throws, so a failed
                // query shows "p-value = 1".
                double pValue = 1;
                try {
                    pValue = parent.getAPINode().getDataIndependency(child.getAPINode());
                } catch (ExceptionGarveren exc) {
                }
                writePValue(pValue);
            }
        }

    }

    /**
     * Runs after the panel has carried out an action. The edit buttons are disabled until the user
     * selects a link again, while undo and the model size are refreshed from the new state.
     */
    private class ActionPerformed implements PronelPanel.ActionPerformedListener {

        public void actionPerformed() {
            exclude.setEnabled(false);
            include.setEnabled(false);
            show_minimal.setEnabled(false);
            directForward.setEnabled(false);
            directBackward.setEnabled(false);
            undo.setEnabled(networkPanel.getUndoQueue().canUndo());
            reportModelSize();
        }
    }

    /**
     * Modal dialog that lists the minimal solutions of the ambiguous region of the first selected
     * link; the left list shows solutions, the right list shows the links of the chosen solution,
     * and Select includes every link of that solution.
     */
    private class ShowMinimalDialog extends JDialog {

        Vector<MinimalSolution> groupData;
        PronelPanel panel;
        JList groups;
        JList links;
        JButton select;

        public ShowMinimalDialog(PronelPanel panel) {
            super(Garveren.mainFrame, GarverenGUIConstants.get("str_minimal_solutions"), true);
            this.panel = panel;
            // Must exist before createContent, because the solution list is built on this vector.
            // The list model reads the vector directly, so solutions added after createContent are
            // still shown.
            groupData = new Vector<>();
            setContentPane(createContent());

            //Load list 
            try {
                // Each solution is numbered by the vector size at the time it is added, so three
                // solutions get ids 0, 1 and 2. A failure is reported and leaves the list as far
                // as it was filled.
                java.util.ArrayList<UncertainEdgeList> solutions = ((UncertainLink) panel.selectedLinks.get(0)).getAmbiguousRegion().getAPIRegion().getMinimalSolutions();
                for (UncertainEdgeList solution : solutions)
                    groupData.add(new MinimalSolution(solution, groupData.size()));
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
        }

        private JPanel createContent() {
            JPanel content = new JPanel(new BorderLayout());
            JPanel lists = new JPanel(new GridLayout(1, 2));

            // Choosing a solution replaces the right list with its link names; Select is enabled
            // only while a link in that list is highlighted.
            groups = new JList(groupData);
            JScrollPane pane = new JScrollPane(groups);
            lists.add(pane);
            groups.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent lse) {
                    links.setListData(((MinimalSolution) groups.getSelectedValue()).getNames());
                    select.setEnabled(links.getSelectedIndex() >= 0);
                }
            });

            links = new JList();
            links.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent lse) {
                    select.setEnabled(links.getSelectedIndex() >= 0);
                    if (links.getSelectedIndex() >= 0) {
                        // The right list was filled from this solution's names array, whose
                        // indices match its links array, so the highlighted index picks the
                        // matching edge.
                        UncertainEdge ul = ((MinimalSolution) groups.getSelectedValue()).links[links.getSelectedIndex()];
                        try {
                            final COM.garveren.HAPI.Node u = ul.getFirstNode();
                            final COM.garveren.HAPI.Node v = ul.getSecondNode();

                            // Weight is the product of the state counts of both end nodes, and a
                            // node that is not a discrete chance node counts as 2. Example: a
                            // 3-state node and a 4-state node give 12; a 3-state node and a
                            // non-discrete node give 6.
                            long weight = 1;
                            if (u instanceof COM.garveren.HAPI.DiscreteChanceNode) 
                                weight *= ((COM.garveren.HAPI.DiscreteChanceNode) u).getNumberOfStates();
                            else 
                                weight *= 2;

                            if (v instanceof COM.garveren.HAPI.DiscreteChanceNode) 
                                weight *= ((COM.garveren.HAPI.DiscreteChanceNode) v).getNumberOfStates();
                            else 
                                weight *= 2;

                            double pValue = u.getDataIndependency(v);
                            share.writeWizardStatus(GarverenGUIConstants.get("str_weight_equals") + weight + GarverenGUIConstants.get("str__p_value_equals") + formatDouble(pValue));
                            System.err.println("BeliegBarnode l560 : compile (do first a qualitative and compute clique size");                            
                        } catch (Exception exc) {
                            new GarverenGUIError(exc);
                        }
                    }
                }
            });

            pane = new JScrollPane(links);
            lists.add(pane);

            content.add(lists);

            select = new JButton(GarverenGUIConstants.get("str_select"));
            select.addActionListener(new ActionListener() {

                // Includes every link of the chosen solution, not only the highlighted one. The
                // dialog is closed before the panel is rebuilt, repainted and updated.
                public void actionPerformed(ActionEvent ae) {
                    try {
                        ((MinimalSolution) groups.getSelectedValue()).select();
                        dispose();
                        panel.rebuildPronel();
                        panel.repaint();
                        panel.updateComplete();
                    } catch (Exception exc) {
                        new GarverenGUIError(exc);
                    }
                }
            });
            select.setEnabled(false);

            // Closes the dialog without changing any decision.
            JButton cancel = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    dispose();
                }
            });

            // The lists variable is reused for the bottom row, which holds Cancel and Select.
            lists = new JPanel(new FlowLayout());
            lists.add(cancel);
            lists.add(select);

            content.add(lists, BorderLayout.SOUTH);

            return content;
        }

        /**
         * Keeps one solution's edges and their display names in two arrays that share indices.
         */
        private class MinimalSolution {

            UncertainEdge[] links;
            String[] names;
            int id;

            public MinimalSolution(UncertainEdgeList uel, int id) {
                this.id = id;
                // The edges are copied into an array once, so later list indices always refer to
                // the same edges.
                links = uel.toArray(new UncertainEdge[0]);
                names = new String[links.length];

                for (int i = 0; i < names.length; ++i) {
                    try {
                        names[i] = GarverenGUIUtils.getNodeTitle(links[i].getFirstNode()) + " - " + GarverenGUIUtils.getNodeTitle(links[i].getSecondNode());
                    } catch (Exception exc) {
                        // A failure on one edge gives only that entry a placeholder name; the
                        // other names are still built.
                        names[i] = GarverenGUIConstants.get("str____error__");
                    }
                }
            }

            /**
             * JList shows this text for the solution, numbered by id.
             */
            public String toString() {
                return GarverenGUIConstants.get("str_solution_") + id;
            }

            public String[] getNames() {
                return names;
            }

            /**
             * Sends a manual include decision to each edge in order; if one throws, the edges
             * before it are already included and the exception reaches the Select handler.
             */
            public void select() throws ExceptionGarveren {
                for (int i = 0; i < links.length; ++i) {
                    links[i].manualDecision(UncertainEdge.H_EDGE_DECISION_INCLUDE);
                }
            }
        }
    }

    //Re-reads the node positions of the network panel.
    public void rereadNodePositions() throws ExceptionGarveren {
        networkPanel.rereadNodePositions();
    }

    /**
     * Writes the p-value to the wizard status line in the same format as the minimal-solution
     * dialog.
     */
    protected void writePValue(double pValue) {
        share.writeWizardStatus("p-value = " + formatDouble(pValue));
    }

    /**
     * Uses the default locale's number format but forces '.' as the decimal separator and turns
     * grouping off. Values of magnitude 0.0001 or more keep at most four fraction digits, so
     * 0.123456 becomes "0.1235" and 1 becomes "1". Smaller values, including zero, use the "0E0"
     * pattern, so 0.00005 becomes "5E-5".
     */
    private String formatDouble(double d) {
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingUsed(false);
            if (Math.abs(d) >= 0.0001) {
                df.setMaximumFractionDigits(4);
            } else {
                df.applyPattern("0E0");
            }
            return df.format(d);
        } catch (NumberFormatException e) {
            return "0.0";
        }
    }

    /**
     * Takes both direction icons from the image set that the container provides for this link.
     */
    private void assignIconsToDirectButtons(Link link) {
        PronelContainer.DirectButtonImages imgs = PronelContainer.getDirectButtonImages(link);
                    
        directForward.setIcon(imgs.forwardImage);
        directBackward.setIcon(imgs.backwardImage);
    }

    /**
     * Handles the keyboard shortcuts for zooming, grid and node selection.
     *
     * @param e The KeyEvent to handle
     *
     */
    protected void receiveKeyEvent(KeyEvent e) {
        int keycode = e.getKeyCode();
        try {
            //Zoom out using DOWN and CTRL
            if ((keycode == KeyEvent.VK_DOWN || keycode == KeyEvent.VK_NUMPAD2) && e.isControlDown()) {
                // Zoom out by 10%
                double factor = networkPanel.zoom(0.9);
                if (factor > 0) {
                    // Print msg in status bar
                    share.writeWizardStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (factor * 100) + "%");
                } else {
                    share.writeWizardStatus("Unable to scale network (1 <= scale factor <= 10000)");
                }
            }

            //Zoom in using UP and CTRL
            if ((keycode == KeyEvent.VK_UP || keycode == KeyEvent.VK_NUMPAD8) && e.isControlDown()) {
                // Zoom in by 10%
                double factor = networkPanel.zoom(1 / 0.90);
                if (factor > 0) {
                    // Print msg in status bar
                    share.writeWizardStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (factor * 100) + "%");
                } else {
                    share.writeWizardStatus("Unable to scale network (1 <= scale factor <= 10000)");
                }
            }

            switch (keycode) {
                case KeyEvent.VK_HOME:  //Set 100%
                {
                    // Stays 0 when neither Ctrl nor Shift is held, so no status is written. With
                    // both held the fit factor wins because it is set last; rint rounds, so a fit
                    // factor of 0.756 shows "76%".
                    double factor = 0;
                    // [CTRL] + [HOME] => 100%
                    if (e.isControlDown()) {
                        networkPanel.setScaleFactor(factor = 1);
                    }

                    // [SHIFT] + [HOME] = Fit to window
                    if (e.isShiftDown()) {
                        networkPanel.setScaleFactor(factor = ZoomingPane.computeFitFactor(networkPanel));
                    }
                    if (factor > 0) {
                        share.writeWizardStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) Math.rint(factor * 100) + "%");
                    }
                    break;
                }

                // 'End' key pressed -> Zoom to selected
                case KeyEvent.VK_END:
                    if (e.isShiftDown()) {
                        // The selected-fit zoom comes back as a percentage, so it is divided by
                        // 100 before being used as a scale factor.
                        networkPanel.setScaleFactor(ZoomingPane.computeSelectedFitZoom(networkPanel) / 100.0);
                        networkPanel.scrollToSelected();
                        share.writeWizardStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                    }
                    break;

                case KeyEvent.VK_COMMA: // Snap To Grid
                    // Ctrl toggles snapping and Shift snaps the selected nodes; holding both does
                    // both, and the second message is written only when the panel reports that
                    // nodes were snapped.
                    if (e.isControlDown()) {
                        networkPanel.snapToGrid(!networkPanel.snapToGrid());
                        share.writeWizardStatus("Snap to grid " + (networkPanel.snapToGrid() ? "on" : "off"));
                    }
                    // Snap nodes to grid
                    if (e.isShiftDown() && networkPanel.snapSelectedNodesToGrid()) {
                        share.writeWizardStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
                    }
                    break;

                case KeyEvent.VK_PERIOD: // Show Grid
                    if (e.isControlDown()) {
                        networkPanel.showGrid(!networkPanel.showGrid());
                        share.writeWizardStatus(GarverenGUIConstants.get("str_grid_") + (networkPanel.showGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off")));
                    }
                    break;
                // No modifier is checked here, so the plain A key also selects all nodes. The
                // status line uses the singular message when the network has exactly one node.
                case KeyEvent.VK_A:
                    networkPanel.selectAllNodes();
                    if (networkPanel.selectedNodes.size() == 1) {
                        share.writeWizardStatus(GarverenGUIConstants.get("str_node_selected"));
                    } else {
                        share.writeWizardStatus(GarverenGUIConstants.get("str_all_") + networkPanel.selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));
                    }
                    break;
            }
        } catch (Exception exc) {
            // Any exception from a shortcut is reported instead of reaching the caller.
            new GarverenGUIError(exc);
        }
    }

    /**
     * Writes the panel's current model size to the status line after builds, actions, undos and
     * cleared selections.
     */
    private void reportModelSize() {
        share.writeWizardStatus(GarverenGUIConstants.get("str_model_size_") + networkPanel.getModelSize());
    }

}
