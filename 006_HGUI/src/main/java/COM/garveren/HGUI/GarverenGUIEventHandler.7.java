/*
 * Swing actions for the Network and Options menus, one nested class per menu item, each extending
 * GarverenAction. Every constructor sets a localized label, an icon and a long description. Each
 * actionPerformed finds the active project frame at click time, through a stored GarverenGUIFrame,
 * a stored project frame or panel, or the global Garveren.mainFrame. It then runs an HAPI
 * operation on that frame's domain or class, refreshes the affected panels, and usually reports
 * through resultDescToStatusBar. Failures are usually turned into a GarverenGUIError, either from
 * the exception itself or from its message text.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.ParseListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Random;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/** The <code>GarverenGUIEventHandler</code> class holds the actions performed from the menus, the toolbar
 	and other Garveren GUI components. Each action class is named after the menu item it belongs to. */
	
public class GarverenGUIEventHandler {

	protected GarverenGUIFrame guiFrame;
	protected GarverenProjectFrame projectFrame;
	
	/** Opens the SE analysis dialog for the node selected in the belief bar panel. */
	static class MENU_NETWORK_SE_AnalysisAction extends GarverenAction {
		/**
		 * Frame given to the constructor; the selected project frame is looked up through it on
		 * each click, not stored.
		 */
		GarverenGUIFrame guiFrame = null;
		public MENU_NETWORK_SE_AnalysisAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			guiFrame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {
				GarverenProjectFrame pf = guiFrame.getSelectedProjectFrame();
				// A selected node that is not a DiscreteChanceNode fails this cast, and the
				// ClassCastException ends in the catch below.
				COM.garveren.HAPI.DiscreteChanceNode currentNode = (COM.garveren.HAPI.DiscreteChanceNode) pf.getBeliefBarPanel().getSelectedNode();
				// With no node selected, nothing happens and no status text is written.
				if (currentNode != null) {
					SEDialog shei = new SEDialog(pf, currentNode);
					shei.pack();
					// Centering comes after pack so that the dialog's real size is used.
					GarverenGUIUtils.centerComponent(pf, shei);
					shei.setVisible(true);
					// The status suffix joins label and name, so a node labelled Rain and named R
					// gives ": Rain (R)".
					GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this, ": "+currentNode.getLabel()+" ("+currentNode.getName()+")");
				}
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Simulate evidence for all nodes that have no evidence entered. */
	static class MENU_NETWORK_SimulateAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_NETWORK_SimulateAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Simulate"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			guiFrame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Simulate_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {
				BeliefBarPanel bbp = guiFrame.getSelectedProjectFrame().getBeliefBarPanel();
				Domain d = bbp.getDomain();
				// The cast keeps only the low 32 bits of the random long, for example 0x100000005
				// becomes 5; a new seed per click makes repeated simulations differ.
				d.seedRandom((int)new Random().nextLong());
				// Simulation must run before the loop, because getSampledState and getSampledValue
				// read the results of this call.
				d.simulate();
				for (COM.garveren.HAPI.Node curNode : d.getNodes()) {
					// Nodes that already hold evidence keep it; only unobserved discrete or
					// continuous nodes receive their sampled state or value, and other node kinds
					// are skipped.
					if (curNode.evidenceIsEntered() == false) {
						if (curNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
							COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode) curNode;
							dcn.selectState( dcn.getSampledState());
						} else if (curNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
							COM.garveren.HAPI.ContinuousChanceNode ccn = (COM.garveren.HAPI.ContinuousChanceNode) curNode;
							ccn.enterValue(ccn.getSampledValue());
						}
					}
				}
				GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
				// Belief bars are refreshed once, after all sampled evidence has been entered.
				bbp.update();
				NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
				np.updateButtonAndMenuStates();
				np.repaint();
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Network properties. */
	static class MENU_NETWORK_Network_PropertiesAction extends GarverenAction {
		GarverenProjectFrame projectFrame = null;
		GarverenGUIFrame guiFrame = null;
		/**
		 * Chooses at click time whether the project frame is re-read from the GUI frame (true) or
		 * the GUI frame is taken from the bound project frame (false).
		 */
		boolean fromGUIFrame = false;
		public MENU_NETWORK_Network_PropertiesAction (GarverenProjectFrame pf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"), new ImageIcon(ClassLoader.getSystemResource("icons/netprop.gif")) );
			projectFrame = pf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_LONG_DESC"));
		}
		
		public MENU_NETWORK_Network_PropertiesAction (GarverenGUIFrame gf) {
			// The frame selected at construction is cast and stored here, but actionPerformed
			// replaces it on each click when fromGUIFrame is set.
			this( (GarverenProjectFrame)gf.desktop.getSelectedFrame() );
			guiFrame = gf;
			fromGUIFrame = true;
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			// Re-reading the selection makes the dialog act on the window selected now, not the
			// one selected when the action was built.
			if (fromGUIFrame)
				projectFrame = (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
			else
				guiFrame = projectFrame.guiFrame;
			NetworkPropertiesPane nw = new NetworkPropertiesPane(projectFrame.getNetworkPanel(), guiFrame.preferences);
			// Positioned from fixed offsets before pack; a frame at x 100 with width 1000 gives x
			// = 100 + 500 - 180 = 420.
			nw.setLocation(guiFrame.getX()+(guiFrame.getWidth()/2 - 180), guiFrame.getY()+(guiFrame.getHeight()/2-225));
			nw.pack();
			nw.setVisible(true);
		}
	}
	
	/** Change name and possibly title of currently selected network.  */
	static class MENU_NETWORK_RenameAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_NETWORK_RenameAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Rename"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			guiFrame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Rename_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			GarverenProjectFrame hpf =
				(GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
			// The title is captured before the dialog so the title read after setVisible returns
			// can be compared with it.
			String oldTitle = hpf.getTitle();
			NetworkNamingPane nn = new NetworkNamingPane(hpf);
			// Centering uses preferred size because pack has not run yet.
			int x = guiFrame.getWidth()/2 - nn.getPreferredSize().width/2;
			int y = guiFrame.getHeight()/2 - nn.getPreferredSize().height/2;
			nn.setLocation(guiFrame.getX()+x, guiFrame.getY()+y);
			nn.pack();
			nn.setVisible(true);
			String newTitle = hpf.getTitle();
			// Only a real title change notifies the GUI frame and marks the project unsaved; an
			// unchanged title still writes the status text.
			if (!newTitle.equals(oldTitle)) {
				guiFrame.windowRenamed(newTitle,oldTitle);
				hpf.isSaved(false);
			}
			GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this, ": "+newTitle);
		}
	}
	
	/** Import model information from another network file. */
	static class MENU_NETWORK_Import_Model_InformationAction extends GarverenAction {
		/**
		 * Optional target panel; when null, the selected project frame's panel is used at click
		 * time.
		 */
		NetworkPanel active = null;
		public MENU_NETWORK_Import_Model_InformationAction () {
			super( GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"), new ImageIcon(ClassLoader.getSystemResource("icons/importSettings.gif")) );
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
		}
		public MENU_NETWORK_Import_Model_InformationAction (NetworkPanel np) {
			this();
			active = np;
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			NetworkPanel np = active;
			if (np == null)
				np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			File mru = Garveren.mainFrame.getMostRecentFile();
			
			NetworkModel nm = null;
			ClassCollection cc = null;
			GarverenFileLoader fch;
			if (mru == null)
				fch = new GarverenFileLoader(0,1);
			else
				fch = new GarverenFileLoader(0,mru,1);
			// File chooser dialog
			int opt = fch.showOpenDialog( new JFrame());
			if (opt == JFileChooser.APPROVE_OPTION) {
				inProgress(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
				File f = fch.getSelectedFile();
				boolean success = false;
				boolean usedOriginal = false;
				try {
					// First attempt: read the file as a class collection; cc is assigned before
					// parsing, so a parse failure still leaves it for cleanup.
					cc = new ClassCollection();
					cc.parseClasses(f.getAbsolutePath(),
					new DefaultClassParseListener () {
						@Override
						public void parseError (int noLine, String text) {
							// parse errors are ignored
						}
					});
					String fileName = f.getName();
					// The class name is the file name without its last extension, e.g. "car.oobn"
					// gives "car"; a name without a dot makes substring throw, which leads to the
					// domain attempt.
					String clsName = fileName.substring(0,fileName.lastIndexOf("."));
					// An unknown class name returns no model without throwing, so success stays
					// false and the domain attempt is not tried.
					nm = cc.getClassByName(clsName);
					if (nm != null)
						success = true;
				} catch (Exception ex1) {
					// not a class file: try loading it as a domain
					try {
						// Compares the last three characters, lower-cased, with "hkb"; a name
						// shorter than three characters throws and ends in the empty catch.
						if (f.getName().toLowerCase().substring(f.getName().length()-3).equals("hkb")) {
							boolean success2 = false;
							boolean cancelled = false;
							String passwd = null;
							// The first try uses no password; each bad-password exception prompts
							// again until the domain loads or the prompt returns null.
							while (!success2 && !cancelled) {
								try {
									nm = new Domain(f.getCanonicalPath(),passwd);
									success2 = true;
								} catch (ExceptionBadKBPassword ebkbp) {
									passwd = GarverenGUIUtils.getPassword( fch, f.getName());
									// Cancelling leaves nm null, so success stays false and the
									// import ends with the error message.
									cancelled = (passwd == null);
								}
							}
						} else {
							nm = new Domain(f.getAbsolutePath(),
								new ParseListener() {
									public void parseError (int noLine, String text) {
										// parse errors are ignored
									}
							});
						}
						if (nm != null)
							success = true;
						// Marks that the source came from the domain branch; importSettings
						// receives this flag.
						usedOriginal = true;
					} catch (Exception ex2) {
						// fall through...
					}
				}
				// On failure the class collection, if created, is deleted before the error is
				// shown and the action returns without a status message.
				if (success == false) {
					if (cc != null) {
						try {
							cc.delete();
						} catch (Exception e3) {
							// ignored
						}
					}
					GarverenGUIError hge = new GarverenGUIError(GarverenGUIConstants.get("IMPORT_SETTINGS_error"));
					return;
				}
				// The panel's own home model is the target that settings are copied into.
				NetworkModel current = np.getHome();
				ImportSettingsDialog isd = new ImportSettingsDialog(nm,current,np);
				isd.pack();
				int helpX =
					Garveren.mainFrame.getX() + ( (Garveren.mainFrame.getWidth()/2) - isd.getPreferredSize().width/2);
				int helpY =
					Garveren.mainFrame.getY() + ( (Garveren.mainFrame.getHeight()/2) - isd.getPreferredSize().height/2);
				isd.setLocation(helpX, helpY);	
				try {
					// Wizard panels have their constraints cleared before the imported settings
					// are applied.
					if (np instanceof WizardNetworkPanel)
						((WizardNetworkPanel)np).clearConstraints();
					isd.importSettings(usedOriginal);
					// The class collection is deleted only after importSettings has run, since nm
					// may belong to it.
					cc.delete();
				} catch (Exception importEx) {
					GarverenGUIError hge2 = new GarverenGUIError(importEx);
				}
			}
			// Also reached when the chooser is cancelled.
			GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
		}
	}
	
	/** Layout nodes in current network. */
	static class MENU_NETWORK_LayoutAction extends GarverenAction {
		public MENU_NETWORK_LayoutAction () {
			super( GarverenGUIConstants.get("MENU_NETWORK_Layout"), new ImageIcon(ClassLoader.getSystemResource("icons/layout.png")) );
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Layout_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
				// Positions are computed on the model first; the panel then reads them, resizes
				// its drawing area to fit and repaints, in that order.
				NodeLayout.layoutNodes(np.getHome());
				np.updateNodePositions();
				np.setGraphicsSize();
				np.repaint();
				GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Use Documentor to create documentation of current network. */
	static class MENU_NETWORK_DocumentAction extends GarverenAction {
		public MENU_NETWORK_DocumentAction () {
			super( GarverenGUIConstants.get("MENU_NETWORK_Document"), new ImageIcon(ClassLoader.getSystemResource("icons/document_model.gif")) );
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Document_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
				Documentor hd = new Documentor(np);
				// document returns the output location, which is shown in the status bar.
				String loc = hd.document();
				Garveren.mainFrame.getStatusBar().write("Documentation generated in "+loc);
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Show the conflict resolution dialog for the selected network. */
	static class MENU_NETWORK_Get_Conflict_ResolutionsAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_NETWORK_Get_Conflict_ResolutionsAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"), new ImageIcon(ClassLoader.getSystemResource("icons/getHypotheses.gif")) );
			guiFrame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {

				// Taken from the frame selected before the dialog opens; after it closes, these
				// belief bars and their project's network panel are revalidated and repainted.
				BeliefBarPanel oldBeliefBars = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).beliefBars;
				GarverenProjectFrame hpf =
					guiFrame.getSelectedProjectFrame();
				NetworkPanel np = hpf.getNetworkPanel();
				ConflictDialog cd = new ConflictDialog(hpf);
				cd.pack();
				GarverenGUIUtils.centerComponent(hpf, cd);
				cd.setVisible(true);
				np.updateButtonAndMenuStates();
				np.repaint();
				GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
				NetworkPanel np2 = oldBeliefBars.project.getNetworkPanel();
				oldBeliefBars.revalidate();
				np2.revalidate();
				oldBeliefBars.repaint();
				np2.repaint();
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
			// Runs after both success and failure, so on success the status text is written twice.
			GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
		}
	}
	
	/** Adapt the selected network to the entered evidence. */
	static class MENU_NETWORK_AdaptationAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_NETWORK_AdaptationAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Adaptation"), new ImageIcon(ClassLoader.getSystemResource("icons/adaptation.gif")) );
			guiFrame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Adaptation_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			try {
				GarverenProjectFrame hpf =
					(GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
				// Adaptation works on the belief bar panel's domain, after which the network is
				// flagged as holding unsaved changes.
				hpf.beliefBars.adapt();
				hpf.getNetworkPanel().containsUnsavedChanges(true);
				GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this );
			} catch (ExceptionGarveren eh) {
				GarverenGUIError hge = new GarverenGUIError(eh.getMessage());
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	static class MENU_NETWORK_EM_LearningAction extends GarverenAction {
		GarverenGUIFrame frame = null;
		public MENU_NETWORK_EM_LearningAction (GarverenGUIFrame gf) {
			super( GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"), new ImageIcon(ClassLoader.getSystemResource("icons/em.gif")) );
			frame = gf;
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_EM_Learning_LONG_DESC"));
		}
		/**
		 * Deletes d only when the panel has a home class, because d is then a temporary domain
		 * built from it; without a class, d is the panel's own home and must survive.
		 */
		private static void deleteTemporaryDomain (NetworkPanel np, Domain d) {
			try {
				if (d != null && np.getHomeClass() != null)
					d.delete();
			} catch (Exception e) {
				// ignored
			}
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			NetworkPanel np = ((GarverenProjectFrame)frame.desktop.getSelectedFrame()).getNetworkPanel();
			Domain d = null;
			try {
				// A class-based network is compiled into a new domain; otherwise the home model
				// itself is cast and used.
				if (np.getHomeClass() != null)
					d = GarverenGUIUtils.createDomain( np.getHomeClass() );
				else
					d = (Domain)np.getHome();
				if (d.isCompiled() == false) {
					// triangulation method stored as a network attribute
					String cts = d.getAttribute("HR_Compile_TriangMethod");
					int cta = 0;
					if (cts != null && cts.length()>0)
						cta = (int)Integer.parseInt(cts);
					switch (cta) {
						case 1: d.triangulate(Domain.H_TM_CLIQUE_SIZE); break;
						case 2: d.triangulate(Domain.H_TM_CLIQUE_WEIGHT); break;
						case 3: d.triangulate(Domain.H_TM_FILL_IN_SIZE); break;
						case 4: d.triangulate(Domain.H_TM_FILL_IN_WEIGHT); break;
						case 5: {
							String seps = d.getAttribute("HR_Compile_MaxMinimalSeparators");
							// Without the separator attribute the limit is 100000.
							int maxSeps = (int)Integer.parseInt("100000");
							if (seps != null)
								maxSeps = (int)Integer.parseInt(seps);
							d.setMaxNumberOfSeparators(maxSeps);
							d.triangulate(Domain.H_TM_TOTAL_WEIGHT);
							break;
						}
					}
				}
				// Tables are generated before compiling; compile runs only if triangulation has
				// not already compiled the domain.
				d.generateTables();
				if (d.isCompiled() == false) {
					d.compile();
				}
				// The pane is placed from its preferred size before pack, centered on the main
				// frame.
				EMLearningSetupPane ems = new EMLearningSetupPane(d,frame.preferences);
				int helpX =
					Garveren.mainFrame.getWidth()/2 - ems.getPreferredSize().width/2;
				int helpY =
					Garveren.mainFrame.getHeight()/2 - ems.getPreferredSize().height/2;
				ems.setLocation(Garveren.mainFrame.getX()+helpX, Garveren.mainFrame.getY() + helpY);
				ems.pack();
				ems.setVisible(true);
				// Results are copied back only on OK: a class-based network takes the learned
				// tables from d, a plain domain refreshes its own tables.
				if (ems.pressedOK()) {
					if (np.getHomeClass() != null)
						np.getTablesFrom(d);
					else
						np.updateAllTables();
					// Log-likelihood, AIC and BIC are each printed with one decimal.
					GarverenGUIEventHandler.resultDescToStatusBar( (GarverenAction)this, GarverenGUIConstants.get("EMLearning_log_likelihood") + GarverenGUIUtils.printDouble(d.getLogLikelihood(),1) + " " + GarverenGUIConstants.get("EMLearning_AIC") + GarverenGUIUtils.printDouble(d.getAIC(),1) + " " + GarverenGUIConstants.get("EMLearning_BIC") + GarverenGUIUtils.printDouble(d.getBIC(),1) );
				}
				// The temporary domain is deleted on the normal path; both catch blocks delete it
				// through deleteTemporaryDomain.
				if (np.getHomeClass() != null)
					d.delete();
			} catch (ExceptionGarveren eh) { 
				deleteTemporaryDomain(np, d);
				GarverenGUIError hge = new GarverenGUIError(eh.getMessage());
			} catch (Exception e) {
				deleteTemporaryDomain(np, d);
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Open a traversal frame for the class of the selected instance node. */
	static class MENU_NETWORK_Traverse_InstanceAction extends GarverenAction {
		public MENU_NETWORK_Traverse_InstanceAction () {
			super( GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
		}
		/**
		 * Set only when the constructor receives an instance node; otherwise the selection is read
		 * at click time.
		 */
		COM.garveren.HAPI.InstanceNode node = null;
		public MENU_NETWORK_Traverse_InstanceAction (COM.garveren.HAPI.Node n) {
			super( GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
			if (n instanceof COM.garveren.HAPI.InstanceNode)
				node = (COM.garveren.HAPI.InstanceNode)n;
		}
		
		@Override
		public void actionPerformed (ActionEvent ae) {
			InstanceNode instance = null;
			try {
				COM.garveren.HAPI.Class traverseClass = null;
				if (this.node == null) {
					// The first selected node is used; if it is not an instance node, the action
					// returns silently.
					Node n = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.getFirst();
					if (n instanceof InstanceNode)
						instance = (InstanceNode)n;
					else
						return;
					// The class comes from the project frame that holds the instance's class.
					traverseClass = GarverenGUIFrame.getProjectFrame(instance.instanceOf).getNetworkPanel().getHomeClass();
				} else
					traverseClass = this.node.getInstanceClass();

				// For a class named Car the title is "Car(traversing)".
				String title = traverseClass.getName()+"(traversing)";
				
				GarverenProjectFrame project = Garveren.mainFrame.getSelectedProjectFrame();
				JInternalFrame [] projects = Garveren.mainFrame.desktop.getAllFrames();
				// An open frame with the same title is reselected instead of opening a second
				// traversal frame for the class.
				for (int i=0; i<projects.length; i++) {
					if (projects[i].getTitle().equals(title)) {
						projects[i].setSelected(true); 
						return;
					}
				}
				// A new traversal frame is built from the current project and the class, then
				// handed to the main frame to be opened.
				TraversalFrame tf = new TraversalFrame(Garveren.mainFrame,project,traverseClass);
				Garveren.mainFrame.createProjectFrame(tf);
			} catch (ExceptionObjectNotAlive eonl) {
					GarverenGUIError hge = new GarverenGUIError(eonl);
			} catch (ExceptionUsage eu) {
				GarverenGUIError hge = new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_traverse_the_selected_instance_due_to_usage_error"));
			} catch (ExceptionGarveren eh) {
				GarverenGUIError hge = new GarverenGUIError(eh.getMessage());
			} catch (Exception e) {
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
	}
	
	/** Align action; performs nothing. */
	static class MENU_OPTIONS_AlignAction extends GarverenAction {
		public MENU_OPTIONS_AlignAction () {
			super( GarverenGUIConstants.get("MENU_OPTIONS_Align"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")) );
			putValue("LongDescription",
			GarverenGUIConstants.get("MENU_OPTIONS_Align_LONG_DESC"));
		}
		@Override
		public void actionPerformed (ActionEvent ae) {
			// unimplemented
		}
	}
	
}
