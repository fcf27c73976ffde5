/*
 * Shows the junction trees of a compiled domain in a panel, with a toolbar above and an
 * evidence-mode selector below the buttons. The constructor configures and compiles the domain,
 * builds one selection listener, and wraps each engine junction tree in a JunctionTree view passed
 * to add. add picks the layout from the tree count: the first tree sits alone in a scroll pane
 * with its status bar, and the second moves everything into tabs. Toolbar actions and update work
 * on getSelectedTree. The trees list, tabs and jtScroller must match the layout, which reload and
 * remove rebuild.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Collection of junction trees.
 */
public class JunctionForest extends JPanel {


    /** List of junction trees. 

     Initialized by the constructor and then modified by the add and
     remove methods. */
    private LinkedList<JunctionTree> trees;

    /** Tabbed pane for multiple junction trees. 

     This is null if there is only one or no junction tree. */
    private JTabbedPane tabs = null;

    /** Belief bars panel associated with this junction tree forest. */
    private BeliefBarPanel beliefBars;


    /** Object listening for expansions in this junction tree forest. */
    private JunctionTreeListener jtListener;


    /** Evidence modes. */
    private static final String[] modes =
        { GarverenGUIConstants.get("CONFLICT_Show_instantiated_nodes"),
          GarverenGUIConstants.get("CONFLICT_Show_evidence_location") };        

    /** Show instantiated nodes */
    protected static final int SHOW_INSTANTIATED_NODES = 0;

    /** Show evidence location */
    protected static final int SHOW_EVIDENCE_LOCATION = 1;
    
    /**
     * Read from the network panel's isLIMIDs in the constructor and in reload; together with isCG
     * it blocks root changes and is passed to every tree through setID.
     */
    private boolean isID;

    /**
     * Computed once in the constructor from the network panel's home domain; reload does not
     * recompute it.
     */
    private boolean isCG;

    /**
     * The toolbar buttons are created in createToolbar, so they are null until the constructor has
     * called it; the anonymous listeners reach them through the enclosing instance.
     */
    JButton print; 

    JButton zoomIn;

    JButton zoomOut;

    JButton setRoot;

    JButton getConflictResolutions;

    JButton propagate;

    JButton analyze;

    JButton help;

    /**
     * maxW and maxH cap getPreferredSize; a content size of 800 by 300 is reported as 500 by 300.
     */
    int maxW = 500;

    int maxH = 500;

    /**
     * Scroll pane of the single-tree layout; add removes it when a second tree arrives, and reload
     * removes it before rebuilding.
     */
    JScrollPane jtScroller;
    
    
    /** Constructor. 

     @param beliefBars Belief bars panel belonging to this junction
     tree forest.
     
     @throws ExceptionGarveren When there happens an error in the Garveren
     Decision Engine. */
    public JunctionForest(BeliefBarPanel beliefBars) throws ExceptionGarveren {

        // BorderLayout places the toolbar NORTH, the scroller or tabs in CENTER, and the lone
        // tree's status bar SOUTH.
        super(new BorderLayout());

        // Associate with a BeliefBarPanel.
        
        this.beliefBars = beliefBars;
        
        isID=beliefBars.project.getNetworkPanel().isLIMIDs();
        
        // Taken from the network panel's home domain, while the trees come from the belief bars'
        // domain.
        isCG = NetworkInformation.isContinuous
            (beliefBars.project.getNetworkPanel().getHome());
        
        // The domain must be configured and compiled before Function.getJunctionTrees is asked for
        // its trees below.
        Domain home = beliefBars.getDomain();

        // Create list for junction trees.
        
        trees = new LinkedList<JunctionTree>();
        
        // Configure domain.

        GarverenGUIUtils.configureDomain(home);

        // Must be compiled to create junction trees.

        if (! home.isCompiled())
            GarverenGUIUtils.compile(home);

        // Create listener.
        
        jtListener = new JunctionTreeListener() {
                
                // Only events with ID 0 are handled; every tree shares this one listener, so each
                // status message goes to whichever tree getSelectedTree returns.
                public void stateChanged(JunctionTreeEvent e) {

                    if (e.getID() == 0) {
                        
                        NodeList selected = e.getNodes();
                        
                        if (selected != null) {
                            
                            // Collapsing first leaves only the nodes of the current selection
                            // expanded in the belief bars.
                            JunctionForest.this.beliefBars.collapseTree();
                            
                            for (COM.garveren.HAPI.Node node : selected)
                                JunctionForest.this.beliefBars.expandNode
                                    (node, false);

                            try {

                                // The combined size of the selected nodes comes from
                                // calculateNodesSize; an engine error opens an error dialog
                                // instead of writing a status message.
                                long cost = GarverenGUIUtils.calculateNodesSize
                                    (selected);
                                
                                String message = "";

                                // One node gets the singular message with the size; several get
                                // the count and the size, for example 3 nodes with size 24.
                                if (selected.size() == 1)
                                    message += GarverenGUIConstants.get
                                        ("str_the_selected_node_has_size_ARG0",
                                         new String[] { cost + "" });
                                else
                                    message += GarverenGUIConstants.get
                                        ("str_the_selected_ARG0_nodes_have_"+
                                         "size_ARG1",
                                         new String[] { selected.size()+"", 
                                                        cost+""});

                                getSelectedTree().writeStatus(message);

                            } catch (ExceptionGarveren exception) {

                                new GarverenGUIError(exception.getMessage());

                            }

                        }

                        // Recomputed even when the event carries no nodes; root moves need a
                        // network that is neither LIMID nor continuous, exactly one selected item,
                        // and more than one clique, so a tree with 3 cliques and one selection
                        // enables the button while a single-clique tree never does.
                        setRoot.setEnabled
                            (! isID && ! isCG && 
                             getSelectedTree().getSelected().size() == 1 && 
                             getSelectedTree().getNumberOfCliques() > 1);
                        
                    }
                    
                }

            };

        // Digest every junction tree.
        
        int number = 1;
        
        // Read again, so the trees get the panel's value as it is at this point.
        isID=beliefBars.project.getNetworkPanel().isLIMIDs();
        
        // number gives each view a 1-based number, counting in the order the engine lists the
        // trees.
        for (COM.garveren.HAPI.JunctionTree tree : Function.getJunctionTrees(home)) {

            JunctionTree current = new JunctionTree(tree, number++);

            current.setID(isID || isCG);

            // add registers the same root clique again before it propagates.
            beliefBars.setRootClique
                (current.getAPIJunctionTree(), 
                 current.getRoot().getAPIClique());
            
            // The argument is a JunctionTree, so this resolves to the package-level add below
            // rather than Container.add; it attaches the listener, picks the layout and
            // propagates.
            add(current);

        }

        // Initialize.

        add(createToolbar(), BorderLayout.NORTH);

        // Must follow createToolbar, because update enables or disables getConflictResolutions,
        // which does not exist before the toolbar is built.
        update();

    }
    
    
    /** Reload junction forest. 
     
     This is useful when edges has added to or removed from one of the
     junction trees.
     
     @throws ExceptionGarveren When there happens an error in the Garveren
     Decision Engine. */
    public void reload() throws ExceptionGarveren {

        Domain home = beliefBars.getDomain();

        // Teardown depends on the current layout, and it must happen before trees.clear because
        // the single-tree branch needs trees.get(0) to find the status bar; the toolbar is not
        // touched and stays in place.
        if (tabs != null) {

            tabs.removeAll();
            remove(tabs);
            tabs = null;
            
        } else {

            remove(jtScroller);
            remove(trees.get(0).getStatusBar());

        }
        
        // Emptying the list makes add see counts 1, 2, … again, so the layout is rebuilt from the
        // start.
        trees.clear();
        
        // Digest every junction tree.
        
        int number = 1;

        isID=beliefBars.project.getNetworkPanel().isLIMIDs();
        
        for (COM.garveren.HAPI.JunctionTree tree : Function.getJunctionTrees(home)) {

            JunctionTree current = new JunctionTree(tree, number++);

            current.setID(isID || isCG);

            add(current);

        }

        // The root clique of the tree getSelectedTree now returns is registered with the belief
        // bars.
        beliefBars.setRootClique
            (getSelectedTree().getAPIJunctionTree(), 
             getSelectedTree().getRoot().getAPIClique());
        
        update();
    }


    /** Create the tool bar. 

     @return The newly created toolbar panel. */
    public JPanel createToolbar() {

        // The result stacks the wrapped button bar NORTH and the evidence-mode bar SOUTH; the
        // constructor places it NORTH in the forest.
        JPanel result = new JPanel(new BorderLayout());

        JToolBar northBar = new JToolBar();

        print = new JButton
            (new GarverenGUIEventHandler.MENU_FILE_Print_JunctionTreeAction
             (this, "/icons/30px/", print));
        // The print action receives this forest; clearing the text leaves only the action's icon
        // on the button.
        print.setText("");

        zoomIn = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.MAGNIFY_PLUS).
                                             getValue()));

        zoomIn.addActionListener
            (new ActionListener() {

                    // Rounding removes drift from double arithmetic: 0.2 + 0.1 gives
                    // 0.30000000000000004, which times 10 is 3.0000000000000004 and rounds to 3,
                    // so the scale becomes exactly 0.3.
                    public void actionPerformed(ActionEvent e) {

                        // Each click changes the scale by 0.1, rounded to one decimal so the
                        // limits 0.1 and 10 are met exactly. Both buttons are re-evaluated after
                        // either one is used.
                        getSelectedTree().setScaleFactor
                            (Math.round((JunctionForest.this.getSelectedTree().
                             getScaleFactor() + 0.1)*10)/10.0);

                        JunctionForest.this.zoomOut.setEnabled
                            (JunctionForest.this.getSelectedTree().
                             getScaleFactor() > 0.1);

                        JunctionForest.this.zoomIn.setEnabled
                            (JunctionForest.this.getSelectedTree().
                             getScaleFactor() < 10);

                    }

                });


        zoomOut = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.MAGNIFY_MINUS).
                                             getValue()));

        zoomOut.addActionListener
            (new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        // From 0.2 this gives round(1.0) / 10 = 0.1; the check below then disables
                        // zoomOut, since 0.1 is not greater than 0.1.
                        getSelectedTree().setScaleFactor
                            (Math.round((JunctionForest.this.getSelectedTree().
                             getScaleFactor() - 0.1)*10)/10.0);

                        JunctionForest.this.zoomOut.setEnabled
                            (JunctionForest.this.getSelectedTree().
                             getScaleFactor() > 0.1);

                        JunctionForest.this.zoomIn.setEnabled
                            (JunctionForest.this.getSelectedTree().
                             getScaleFactor() < 10);

                    }

                });


        setRoot = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.MAKE_ROOT).
                                             getValue()));

        setRoot.addActionListener
            (new ActionListener() {

                    // The active clique becomes the root in the view, the belief bars get the new
                    // root, and a sum propagation in normal evidence mode follows before update
                    // refreshes the panel. The button stays disabled until the listener sees a new
                    // qualifying selection. Any exception opens an error dialog.
                    public void actionPerformed(ActionEvent e) {

                        try {

                            COM.garveren.HGUI.Clique active = getSelectedTree().
                                makeActiveCliqueRoot();
                            
                            beliefBars.setRootClique
                                (getSelectedTree().getModel().
                                 getAPIJunctionTree(), 
                                 active.getModel().getAPIClique());

                            beliefBars.propagate
                                (Domain.H_EQUILIBRIUM_SUM, 
                                 Domain.H_EVIDENCE_MODE_NORMAL);

                            update();
                        
                            setRoot.setEnabled(false);
                            
                        } catch (Exception exception) {
                         
                            new GarverenGUIError(exception);
                            
                        } 

                    }

                });

        // Starts disabled; only the junction tree listener enables it.
        setRoot.setEnabled(false);

        getConflictResolutions = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.GET_HYPOTHESIS).
                                             getValue()));

        getConflictResolutions.addActionListener
            (new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        
                        try {

                            // The hypotheses are fetched for the selected tree's conflict value.
                            LinkedList hypotheses = JunctionForest.this.
                                beliefBars.getConflictResolutions
                                (JunctionForest.this.getSelectedTree().
                                 getConflict());

                            NodeList nodes = JunctionForest.this.
                                getSelectedTree().getNodes();

                            // Removing through the iterator drops hypotheses whose node is not in
                            // the selected tree, without a ConcurrentModificationException during
                            // the walk.
                            ListIterator it = hypotheses.listIterator();

                            while (it.hasNext())
                                if (! nodes.contains
                                    (((ConflictResolutionHypothesis) 
                                      it.next()).getNode()))
                                    it.remove();
                        
                            // The dialog is parented to, and centered over, the main frame's
                            // selected network frame.
                            GarverenNetworkFrame parent = Garveren.mainFrame.
                                getSelectedNetworkFrame();
                        
                            ConflictDialog dialog = new ConflictDialog(parent);
                        
                            dialog.pack();

                            GarverenGUIUtils.centerComponent(parent, dialog);
                            dialog.setVisible(true);

                            // Afterwards the network panel and belief bars are refreshed, and
                            // update recomputes whether the conflict button stays enabled.
                            parent.getNetworkPanel().updateButtonAndMenuStates();
                            parent.getNetworkPanel().repaint();

                            JunctionForest.this.beliefBars.revalidate();
                            JunctionForest.this.beliefBars.project.
                                getNetworkPanel().revalidate();
                            JunctionForest.this.beliefBars.repaint();
                            JunctionForest.this.beliefBars.project.
                                getNetworkPanel().repaint();

                            JunctionForest.this.update();
                        
                        } catch (Exception exception) {

                            new GarverenGUIError(exception);
                        
                        }


                    }

                });

        // Starts disabled; update enables it only when the selected tree reports a positive
        // conflict.
        getConflictResolutions.setEnabled(false);

        propagate = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.PROP_SUM_NORMAL).
                                             getValue()));

        propagate.addActionListener
            (new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        JunctionForest.this.beliefBars.getDomain();

                        try {

                            // A sum propagation in normal evidence mode; ExceptionObjectNotAlive
                            // is reported with the whole exception, and any other exception only
                            // by its message.
                            JunctionForest.this.beliefBars.propagate
                                (Domain.H_EQUILIBRIUM_SUM, 
                                 Domain.H_EVIDENCE_MODE_NORMAL);

                        } catch (ExceptionObjectNotAlive exception) {

                            new GarverenGUIError(exception);

                        } catch (Exception exception) {

                            new GarverenGUIError(exception.getMessage());

                        }

                    }

                });


        help = new JButton
            (GarverenGUIConstants.readImageIcon("/icons/20px/"+
                                             (GarverenIcons.HELP).getValue()));

        help.addActionListener
            (new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Opens the junction tree page of the manual.
                        GarverenHelpConstants.ShowHTML("pages/Manual/Algorithms/JunctionTrees.html");
                    }

                });

        // Empty all buttons of insets

        print.setMargin(new GarverenInsets());
        zoomIn.setMargin(new GarverenInsets());
        zoomOut.setMargin(new GarverenInsets());
        setRoot.setMargin(new GarverenInsets());
        getConflictResolutions.setMargin(new GarverenInsets());
        propagate.setMargin(new GarverenInsets());
        help.setMargin(new GarverenInsets());

        // Set tooltips

        print.setToolTipText
            (GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"));

        zoomIn.setToolTipText(GarverenGUIConstants.get("JT_ZOOMIN_TIP"));
        zoomOut.setToolTipText(GarverenGUIConstants.get("JT_ZOOMOUT_TIP"));
        setRoot.setToolTipText(GarverenGUIConstants.get("JT_SETROOT_TIP"));
        getConflictResolutions.setToolTipText
            (GarverenGUIConstants.get("CONFLICT_RESOLUTIONS_TIP"));
        propagate.setToolTipText(GarverenGUIConstants.get("JT_PROPAGATE_TIP"));
        help.setToolTipText(GarverenGUIConstants.get("JT_HELP_TIP"));

        // The order on the bar is print, both zooms, set root, conflict resolutions, then
        // propagate and help, each after a separator.
        northBar.add(print);           
        northBar.add(zoomIn);
        northBar.add(zoomOut);
        northBar.add(setRoot);
        northBar.add(getConflictResolutions);
        northBar.addSeparator();
        northBar.add(propagate);
        northBar.addSeparator();
        northBar.add(help);
        
        northBar.setFloatable(false);

        ScrollButtons northPanel = new ScrollButtons(northBar);

        JToolBar southBar = new JToolBar();
        
        // The combo indexes match SHOW_INSTANTIATED_NODES (0) and SHOW_EVIDENCE_LOCATION (1), and
        // the selected index goes straight to setEvidenceMode.
        JComboBox evidenceMode = new JComboBox(modes);
        
        evidenceMode.addItemListener
            (new ItemListener() {
                    
                    public void itemStateChanged(ItemEvent e) {
                        
                        // A change of choice also fires DESELECTED for the old item; filtering on
                        // SELECTED applies the new mode once and writes its label to the status
                        // bar.
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                        
                            getSelectedTree().writeStatus(e.getItem().toString());
                            
                            getSelectedTree().setEvidenceMode
                                (((JComboBox) e.getItemSelectable()).
                                 getSelectedIndex());
                            
                        }
                        
                    }
                    
                });
        

        southBar.add(evidenceMode);
        
        southBar.setFloatable(false);
        
        result.add(northPanel, BorderLayout.NORTH);
        result.add(southBar, BorderLayout.SOUTH);

        return result;

    }


    /** Bring junction forest frame alive. */
    public void activate() {
        ((Window) getTopLevelAncestor()).setVisible(true);
        ((Window) getTopLevelAncestor()).toFront();
    }


    /** Dispose junction forest frame. */
    public void dispose() {
        ((Window) getTopLevelAncestor()).dispose();
    }


    /** Update junction forest.

     This will enable or disable buttons in the toolbox.
     
     @throws ExceptionGarveren When there happens an error in the Garveren 
     Decision Engine. */
    public void update() throws ExceptionGarveren {

        try {
        
            // Enabled only when CG evidence is not propagated, the network is not a LIMID, and the
            // selected tree's conflict is above 0.0; a conflict of exactly 0.0 disables it.
            getConflictResolutions.setEnabled
                (! beliefBars.getDomain().cgEvidenceIsPropagated() && 
                 ! beliefBars.project.getNetworkPanel().isLIMIDs() &&
                 getSelectedTree().getConflict() > 0.0);
        
        } catch (ExceptionGarveren exception) {

            // On an engine error the button is disabled and the exception rethrown, so the layout
            // refresh below does not run.
            getConflictResolutions.setEnabled(false);
            
            throw exception;
            
        }
             
        // Widening by 2 and then narrowing back forces a resize before revalidate and repaint.
        setSize(getSize().width+2, getSize().height);
        setSize(getSize().width-2, getSize().height);

        revalidate();
        repaint();

    }


    /** Returns selected junction tree. 

     @return Selected junction tree. */
    protected JunctionTree getSelectedTree() {

        // Tabs are added in the same order as the trees list, so the selected tab index is the
        // list position. An index of -1, meaning no tab is selected, falls back to the first tree,
        // as does the layout without tabs. An empty list makes getFirst throw
        // NoSuchElementException.
        if (tabs != null && tabs.getTabCount() > 1) {

            if (tabs.getSelectedIndex() == -1)
                return trees.getFirst();

            return trees.get(tabs.getSelectedIndex());

        }

        return trees.getFirst();

    }


    /** Limits the preferred size to maxW by maxH. 
     @return Preferred size. */
    public Dimension getPreferredSize() {

        // Only the preferred size is capped; minimum and maximum sizes are left to the superclass.
        Dimension result = super.getPreferredSize();

        result.width = Math.min(result.width, maxW);
        result.height = Math.min(result.height,  maxH); 

        return result;

    }


    /** Add a junction tree to the junction tree forest.
     
     @param tree Junction tree to be added.
     
     @throws ExceptionGarveren When there happens an error in the Garveren
     Engine. */
    void add(JunctionTree tree) throws ExceptionGarveren {

        // The shared listener is attached before any layout work, so selections in every tree
        // reach the forest.
        tree.addJunctionTreeListener(jtListener);
        trees.add(tree);
        
        if (trees.size() == 1) {

            showSingleTree(tree);
                
        }
        
        // The single-tree scroller is dropped and the first tree is put into a new scroll pane in
        // tab "JT 1". Adding its status bar to the tab takes it out of the forest, because a Swing
        // component has only one parent.
        if (trees.size() == 2) {

            remove(jtScroller);

            if (tabs == null)
                tabs = new JTabbedPane();
            
            JPanel aTab = new JPanel(new BorderLayout());
            aTab.add(new JScrollPane(trees.getFirst()));
            aTab.add(trees.getFirst().getStatusBar(), BorderLayout.SOUTH);
            tabs.add("JT 1", aTab);
            add(tabs);

            // A change of tab re-runs update so the conflict button follows the newly selected
            // tree. An engine error is shown, and the layout is still refreshed.
            tabs.addChangeListener
                (new ChangeListener() {

                        public void stateChanged(ChangeEvent e) {

                            try {

                                update();

                            } catch (ExceptionGarveren exception) {
                                new GarverenGUIError(exception.getMessage());
                                revalidate(); repaint();
                            }

                        }

                    });
            
        } 

        // This also runs when the count is 2, so the second tree gets its tab here; titles follow
        // the count, so the third tree becomes "JT 3".
        if (trees.size() > 1) {

            JPanel aTab = new JPanel(new BorderLayout());
            // The local scroller shadows the field, so jtScroller keeps its single-layout value.
            JScrollPane jtScroller = new JScrollPane(tree);
            jtScroller.getHorizontalScrollBar().setUnitIncrement(15);
            jtScroller.getVerticalScrollBar().setUnitIncrement(15);
            aTab.add(jtScroller);
            aTab.add(tree.getStatusBar(), BorderLayout.SOUTH);
            tabs.add("JT " + trees.size(), aTab);

        }

        // Every added tree resets the inference engine and propagates from its own root clique, so
        // a domain with 3 trees is propagated 3 times while the constructor runs.
        beliefBars.setRootClique
            (tree.getAPIJunctionTree(), tree.getRoot().getAPIClique());

        beliefBars.getDomain().resetInferenceEngine();
        tree.getRoot().getAPIClique().
            propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

    }


    /** Shows the one tree without tabs, in a scroll pane, with its status bar below. */
    private void showSingleTree(JunctionTree tree) {

        jtScroller = new JScrollPane(tree);

        jtScroller.getHorizontalScrollBar().setUnitIncrement(15);
        jtScroller.getVerticalScrollBar().setUnitIncrement(15);

        add(jtScroller);

        add(tree.getStatusBar(), BorderLayout.SOUTH);
    }


    /** Remove a junction tree from the junction tree forest.
     
     @param tree Junction tree to be removed.
     
     @throws ExceptionGarveren When there happens an error in the Garveren
     Engine. */
    void remove(JunctionTree tree) throws ExceptionGarveren {

        // A tree that is not in the forest is ignored.
        if (! trees.contains(tree))
            return;

        // The index is taken before removal because the tab at that same position must go when
        // tabs remain.
        int index = trees.indexOf(tree);
        trees.remove(tree);

        // removeAll clears every child of the panel, the toolbar included.
        if (trees.size() == 0)
            removeAll();
    
        // With one tree left, the tab pane is discarded and the remaining tree goes back into a
        // fresh scroll pane with its status bar.
        if (trees.size() == 1) {

            remove(tabs);

            tabs.removeAll();
            tabs = null;

            showSingleTree(trees.getFirst());
                
        } 

        // The tab at the removed tree's index is removed, since tab order mirrors list order.
        if (trees.size() > 1) 
            tabs.removeTabAt(index);

    }


    /** Returns the ancestor.
     @return Ancestor. */
    public GarverenNetworkFrame getAncestor() {
        // The frame comes from the belief bars, not from Swing's parent chain; activate and
        // dispose instead use getTopLevelAncestor, which must be a Window.
        return beliefBars.getNetworkFrame();
    }

}
