/*
 * Shows all junction trees of the belief bar panel's domain in one Swing panel, beneath a toolbar
 * for printing, zooming, choosing a root clique, conflict resolution, propagation and help, plus
 * an evidence-mode selector. The constructor configures the domain and compiles it if needed, then
 * wraps each junction tree and passes it to add. With one tree, add shows it in a plain scroll
 * pane; from the second tree on, every tree gets its own tab. Toolbar actions act on the tree that
 * getSelectedTree picks, and update refreshes the conflict button's state and the layout after
 * each change.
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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JunctionForest contains one or more JunctionTrees and serves as a common 
 * point of interaction for a user of a domain represented using more than
 * one junction tree.
 *
 */
public class JunctionForest extends JPanel {

	/**
	 * Kept in tab order: getSelectedTree and remove rely on a tree's index here equalling its tab
	 * index.
	 */
	private LinkedList<JunctionTree> trees;
	/**
	 * Stays null while the panel shows a single tree directly; add creates it when the second tree
	 * arrives.
	 */
	private JTabbedPane tabs = null;
	private BeliefBarPanel beliefBars;
	private JunctionTreeListener jtListener;

    /**
     * The order matters: the combo box's selected index is passed as the evidence mode, so entry 0
     * must match SHOW_INSTANTIATED_NODES and entry 1 SHOW_EVIDENCE_LOCATION.
     */
    private static final String[] modes = { GarverenGUIConstants.get("CONFLICT_Show_instantiated_nodes"),
					    GarverenGUIConstants.get("CONFLICT_Show_evidence_location") };

    protected static final int SHOW_INSTANTIATED_NODES = 0;
    protected static final int SHOW_EVIDENCE_LOCATION  = 1;

	/**
	 * Together with isCG, marks a LIMID or continuous network; either one turns on setID for each
	 * tree and keeps the set-root button disabled.
	 */
	private boolean isID;
	private boolean isCG;

	public JunctionForest(BeliefBarPanel bb) throws ExceptionGarveren {
		super(new BorderLayout());

		beliefBars = bb;
		isID = beliefBars.project.getNetworkPanel().isLIMIDs();
		isCG = NetworkInformation.isContinuous(beliefBars.project.getNetworkPanel().getHome());

		Domain dom = beliefBars.getDomain();

		trees = new LinkedList<JunctionTree>();

		GarverenGUIUtils.configureDomain(dom);

		// An already compiled domain is used as it is, so its existing compilation is kept.
		if (! dom.isCompiled()) {
			dom.compile();
		}

		// One listener is shared by every tree. An event with ID 0 carries the selection: the
		// belief bars collapse, then each selected node is expanded, and the nodes' combined size
		// goes to the selected tree's status bar. With a null node list, only the set-root button
		// is refreshed.
		jtListener = new JunctionTreeListener() {
				public void stateChanged(JunctionTreeEvent e) {
					if (e.getID() == 0) {
						NodeList nl = e.getNodes();
						if (nl != null) {
							beliefBars.collapseTree();
							for (COM.garveren.HAPI.Node n: nl) {
								beliefBars.expandNode(n, false);
							}
							try {
								String output = "";
								long size = GarverenGUIUtils.calculateNodesSize(nl);
								if (nl.size() == 1) {
									output += 
										GarverenGUIConstants.get("str_the_selected_node_has_size_ARG0", new String[] { "" + size });
								} else {
									output += 
										GarverenGUIConstants.get("str_the_selected_ARG0_nodes_have_size_ARG1", 
																				  new String[] { "" + nl.size(), "" + size });
								}
								getSelectedTree().writeStatus(output);
							} catch (ExceptionGarveren ee) {
								new GarverenGUIError(ee.getMessage());
							}
						}
						// Re-rooting is offered only when exactly one item is selected in a tree
						// of two or more cliques, and never for LIMIDs or continuous networks.
						setRoot.setEnabled(!isID && !isCG &&
																							getSelectedTree().getSelected().size() == 1 && 
																							getSelectedTree().getNumberOfCliques() > 1);
					}
				}
			};

		int treeIndex = 1;

		isID = beliefBars.project.getNetworkPanel().isLIMIDs();
		for (COM.garveren.HAPI.JunctionTree jt:  dom.getJunctionTrees()) {
			JunctionTree newTree = new JunctionTree(jt, treeIndex++);
			newTree.setID(isID || isCG);
			beliefBars.setRootClique(newTree.getAPIJunctionTree(), newTree.getRoot().getAPIClique());
			this.add(newTree);
		}
		
		// The toolbar must exist before update runs, because update sets the conflict button that
		// createToolbar makes.
		this.add(createToolbar(), BorderLayout.NORTH);
		update();
	}

	/**
	 * Undoes whichever layout add built: the tab pane, or the single scroller and its status bar.
	 * It then rebuilds the trees from the domain without configuring or compiling it again. The
	 * domain needs at least one junction tree here, since trees.get(0) and getSelectedTree fail on
	 * an empty list.
	 */
	public void reload() throws ExceptionGarveren {
		Domain dom = beliefBars.getDomain();
		if (tabs != null) {
			tabs.removeAll();
			this.remove(tabs);
			tabs = null;
		} else {
			this.remove(jtScroller);
			this.remove(trees.get(0).getStatusBar());
		}
		trees.clear();

		int treeIndex = 1;

		isID = beliefBars.project.getNetworkPanel().isLIMIDs();
		for (COM.garveren.HAPI.JunctionTree jt:  dom.getJunctionTrees()) {
			JunctionTree newTree = new JunctionTree(jt, treeIndex++);
			newTree.setID(isID || isCG);
			this.add(newTree);
		}
		beliefBars.setRootClique(getSelectedTree().getAPIJunctionTree(), getSelectedTree().getRoot().getAPIClique());
		update();
	}

	/**
	 * Kept as fields because the listeners and update change their enabled state after the toolbar
	 * is built.
	 */
	JButton print, zoomIn, zoomOut, setRoot, getConflictResolutions, propagate, analyze, help;							      
							      
	public JPanel createToolbar() {

		JPanel toolbarPanel   = new JPanel(new BorderLayout());

		JToolBar toolbar = new JToolBar();
		print = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_JunctionTreeAction(this));
		print.setText("");
		zoomIn = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
		zoomIn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each press changes the scale by 0.1. The bounds are checked after the step,
					// so the button that would pass 0.1 or 10.0 greys out, and the opposite button
					// comes back.
					getSelectedTree().setScaleFactor( getSelectedTree().getScaleFactor() + 0.1 );
					zoomOut.setEnabled( getSelectedTree().getScaleFactor() > 0.1 );
					zoomIn.setEnabled( getSelectedTree().getScaleFactor() < 10.0 );
				}
			});
		zoomOut = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
		zoomOut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getSelectedTree().setScaleFactor( getSelectedTree().getScaleFactor() - 0.1 );
					zoomOut.setEnabled( getSelectedTree().getScaleFactor() > 0.1 );
					zoomIn.setEnabled( getSelectedTree().getScaleFactor() < 10.0 );
				}
			});
		Icon root = new ImageIcon(ClassLoader.getSystemResource("icons/makeRoot.gif"));
		setRoot = new JButton(root);
		setRoot.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The new root is handed to the belief bars, and a sum propagation in
						// normal evidence mode brings the beliefs into line with it. The button
						// then stays disabled until the next selection event turns it on again.
						Clique activeClique = getSelectedTree().makeActiveCliqueRoot();

						beliefBars.setRootClique(
							getSelectedTree().getModel().getAPIJunctionTree(),
							activeClique.getModel().getAPIClique());
	
						beliefBars.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
						update();
						setRoot.setEnabled(false);
					} catch (Exception ee) {
						new GarverenGUIError(ee);
					}
				}
			});
		setRoot.setEnabled(false);

		Icon hypotheses = new ImageIcon(ClassLoader.getSystemResource("icons/getHypotheses.gif"));
		getConflictResolutions = new JButton(hypotheses);
		getConflictResolutions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						LinkedList crs = beliefBars.getConflictResolutions(getSelectedTree().getConflict());

						// only add resolutions that fall inside this particular jt
						NodeList nl = getSelectedTree().getNodes();
						for (ListIterator i = crs.listIterator(); i.hasNext(); ) {
							if (! nl.contains(((ConflictResolutionHypothesis)i.next()).getNode())) {
								i.remove();
							}
						}
						// After the dialog has been shown, the network panel's buttons, menus and
						// belief bars are refreshed, and update works out again whether a conflict
						// remains.
						GarverenProjectFrame ancf = Garveren.mainFrame.getSelectedProjectFrame();
						ConflictDialog conf = new ConflictDialog(ancf);
						conf.pack();
						GarverenGUIUtils.centerComponent(ancf, conf);
						conf.setVisible(true);
						ancf.getNetworkPanel().updateButtonAndMenuStates();
						ancf.getNetworkPanel().repaint();

						beliefBars.revalidate();
						beliefBars.project.getNetworkPanel().revalidate();
						beliefBars.repaint();
						beliefBars.project.getNetworkPanel().repaint();

						update();
					} catch (Exception ee) {
						new GarverenGUIError(ee);
					}
				}
			});
		getConflictResolutions.setEnabled(false);

		Icon go = new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif"));
		propagate = new JButton(go);
		propagate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					beliefBars.getDomain();
					try {
						// Errors appear in a dialog: an object-not-alive error is passed whole,
						// any other exception only by its message.
						beliefBars.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
					} catch (ExceptionObjectNotAlive eona) {
						new GarverenGUIError(eona);
					} catch (Exception he) {
						new GarverenGUIError(he.getMessage());
					}
				}
			});

		Icon helpicon  = new ImageIcon(ClassLoader.getSystemResource("icons/help.gif"));
		help = new JButton(helpicon);
		help.addActionListener(new GarverenGUIUtils.HelpListener(new HelpPanel(Garveren.mainFrame), 
																													"help/jtHelp.html"));

		print.setMargin(new GarverenInsets());
		zoomIn.setMargin(new GarverenInsets());
		zoomOut.setMargin(new GarverenInsets());
		setRoot.setMargin(new GarverenInsets());
		getConflictResolutions.setMargin(new GarverenInsets());
		propagate.setMargin(new GarverenInsets());
		help.setMargin(new GarverenInsets());

		print.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"));
		zoomIn.setToolTipText(GarverenGUIConstants.get("JT_ZOOMIN_TIP"));
		zoomOut.setToolTipText(GarverenGUIConstants.get("JT_ZOOMOUT_TIP"));
		setRoot.setToolTipText(GarverenGUIConstants.get("JT_SETROOT_TIP"));
		getConflictResolutions.setToolTipText(GarverenGUIConstants.get("CONFLICT_RESOLUTIONS_TIP"));
		propagate.setToolTipText(GarverenGUIConstants.get("JT_PROPAGATE_TIP"));
		help.setToolTipText(GarverenGUIConstants.get("JT_HELP_TIP"));

		toolbar.add(print);
		toolbar.add(zoomIn);
		toolbar.add(zoomOut);
		toolbar.add(setRoot);
		toolbar.add(getConflictResolutions);
		toolbar.addSeparator();
		toolbar.add(propagate);
		toolbar.addSeparator();
		toolbar.add(help);
		toolbar.setFloatable(false);

		// The button toolbar sits inside ScrollButtons; the mode selector sits in a separate
		// toolbar below it.
		ScrollButtons sb = new ScrollButtons(toolbar);

		JToolBar modeToolbar = new JToolBar();

		JComboBox modeList = new JComboBox(modes);
		modeList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Changing the choice fires one event for deselection and one for selection;
					// acting only on SELECTED handles each change once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getSelectedTree().writeStatus(e.getItem().toString());
						getSelectedTree().setEvidenceMode(((JComboBox)e.getItemSelectable()).getSelectedIndex());
					}
				}
			});	
		modeToolbar.add(modeList);
		modeToolbar.setFloatable(false);

		toolbarPanel.add(sb, BorderLayout.NORTH);
		toolbarPanel.add(modeToolbar, BorderLayout.SOUTH);

		return toolbarPanel;
	}

	/**
	 * Needs the panel to sit inside a Window, because the top-level ancestor is cast to Window.
	 */
	public void activate() {
		((Window)getTopLevelAncestor()).setVisible(true);
		((Window)getTopLevelAncestor()).toFront();
	}

	public void dispose() {
		((Window)getTopLevelAncestor()).dispose();
	}

	/**
	 * The conflict button is enabled only when continuous evidence has not been propagated, the
	 * network is not a LIMID and the selected tree's conflict is above 0. If any of these checks
	 * throws, the button is disabled and the exception is passed on.
	 */
	public void update() throws ExceptionGarveren {
		try {
			getConflictResolutions.setEnabled(
				!beliefBars.getDomain().cgEvidenceIsPropagated() &&
				!beliefBars.project.getNetworkPanel().isLIMIDs() && 
				getSelectedTree().getConflict() > 0.0);
		} catch (ExceptionGarveren ee) {
			getConflictResolutions.setEnabled(false);
			throw ee;
		}
		// tweak the size a little to count for any resizing
		// because of adding/removing of the scrollbars.
		setSize(getSize().width+2, getSize().height);
		setSize(getSize().width-2, getSize().height);
		revalidate(); repaint();
	}

	/**
	 * Returns the first tree when there are no tabs, one tab at most, or no selection (index -1).
	 * Otherwise it returns the tree whose index equals the selected tab. LinkedList.getFirst
	 * throws when no tree is held.
	 */
	protected JunctionTree getSelectedTree() {
		if (tabs == null || tabs.getTabCount() <= 1) {
			return trees.getFirst();
		}
		if (tabs.getSelectedIndex() == -1) {
			return trees.getFirst();
		} else {
			return trees.get(tabs.getSelectedIndex());
		}
	}

	/**
	 * Caps the preferred size: a tree that wants 800x300 pixels is reported as 500x300, and the
	 * scroll panes make up the rest.
	 */
	int maxW = 500;
	int maxH = 500;
	JScrollPane jtScroller;

	public Dimension getPreferredSize() {
		Dimension s = super.getPreferredSize();
		s.width = Math.min(s.width, maxW);
		s.height = Math.min(s.height, maxH);
		return s;
	}

    /**
     * Each tree gets the shared listener. The first tree goes into the field scroller, with a unit
     * increment of 15, and its status bar goes at the bottom. The second tree moves the first into
     * tab "JT 1" and adds its own tab. Each later tree adds tab "JT n", where n is the new count.
     * Finally the tree's root becomes the root clique, the inference engine is reset and the root
     * is propagated.
     */
    void add(JunctionTree jt) throws ExceptionGarveren {
		jt.addJunctionTreeListener(jtListener);
		trees.add(jt);
		if (trees.size() == 1) {
			jtScroller = new JScrollPane(jt);
			jtScroller.getHorizontalScrollBar().setUnitIncrement(15);
			jtScroller.getVerticalScrollBar().setUnitIncrement(15);
			super.add(jtScroller);
			super.add(jt.getStatusBar(), BorderLayout.SOUTH);
		}
		if (trees.size() == 2) {
			super.remove(jtScroller);
			if (tabs == null) {
				tabs = new JTabbedPane();
			}
			JPanel fp = new JPanel(new BorderLayout());
			// Adding the first tree and its status bar to this new panel moves them out of their
			// earlier places, since a Swing component has a single parent.
			fp.add(new JScrollPane(trees.getFirst()));
			fp.add(trees.getFirst().getStatusBar(), BorderLayout.SOUTH);
			tabs.add("JT 1", fp);
			super.add(tabs);
			// The listener is added only when the count reaches 2, so each tab pane gets one.
			tabs.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						try {
							update();
						} catch (ExceptionGarveren ee) {
							new GarverenGUIError(ee.getMessage());
							revalidate(); repaint();
						}
					}
				});
		}
		if (trees.size() > 1) {
			JPanel panel = new JPanel(new BorderLayout());
			// This local scroller hides the field, so the field keeps only the scroller of the
			// single-tree layout.
			JScrollPane jtScroller = new JScrollPane(jt);
			jtScroller.getHorizontalScrollBar().setUnitIncrement(15);
			jtScroller.getVerticalScrollBar().setUnitIncrement(15);
			panel.add(jtScroller);
			panel.add(jt.getStatusBar(), BorderLayout.SOUTH);
			tabs.add("JT " + trees.size(), panel);
		}
		beliefBars.setRootClique(jt.getAPIJunctionTree(), jt.getRoot().getAPIClique());
		
        // Resetting the inference engine comes before propagating from the new tree's root clique.
        beliefBars.getDomain().resetInferenceEngine();
	
		
		jt.getRoot().getAPIClique().propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
	}

	/**
	 * Trees not held here are ignored. The index is read before the tree is removed, so it is
	 * still the tree's tab index. Removing the last tree clears every child, the toolbar too. When
	 * one tree is left, the tab pane is dropped and that tree goes back into a plain scroll pane.
	 */
	void remove(JunctionTree jt) throws ExceptionGarveren {
		if (! trees.contains(jt)) {
			return;
		}
		int index = trees.indexOf(jt);
		trees.remove(jt);
		if (trees.size() == 0) {
			this.removeAll();
		}
		if (trees.size() == 1) {
			super.remove(tabs);
			tabs.removeAll();
			tabs = null;
			jtScroller = new JScrollPane(trees.getFirst());
			jtScroller.getHorizontalScrollBar().setUnitIncrement(15);
			jtScroller.getVerticalScrollBar().setUnitIncrement(15);
			super.add(jtScroller);
			super.add(trees.getFirst().getStatusBar(), BorderLayout.SOUTH);
		}
		if (trees.size() > 1) {
			tabs.remove(index);
		}
	}

	public GarverenProjectFrame getAncestor() {
		return beliefBars.getProjectFrame();
	}
}
