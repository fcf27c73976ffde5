package COM.garveren.HGUI;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCyclicFunctionalDependency;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIllegalBinding;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidEvidence;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidProbabilityPotential;
import COM.garveren.HAPI.ExceptionLowDensity;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Menu actions for the Network menu. Each one first passes the event to GarverenAction and returns
 * early when the help key is held, so a help request never runs the action.
 */
public class GarverenGUIEventHandler {
    protected GarverenGUIFrame guiFrame;

    /**
     * Recompiles the domain of the selected network. When a traversal frame is selected, the work
     * is done on its root network frame.
     */
    static class MENU_NETWORK_RecompileAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_RecompileAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Recompile"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.RUN.getValue()),
					GarverenHelpConstants.HELP_FILE_recompile,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Recompile_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized())
				return;
			try {			
				// This is the frame the user had selected. It may be a traversal frame, which is
				// remembered so it can be reselected at the end.
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				TraversalFrame traversalFrame = null;
				if(networkFrame instanceof TraversalFrame)
					traversalFrame = (TraversalFrame) networkFrame;
				// save Z orders of network frames
				Garveren.mainFrame.storeNetworkFramesZOrders();
				// Monitor containers belong to the frame that was selected, so they are updated
				// before networkFrame is switched to the root.
				if(guiFrame.getSelectedNetworkFrame().getNetworkPanel().isMonitorContainersExist())
					guiFrame.getSelectedNetworkFrame().getNetworkPanel().updateMonitorContainersOnTimeSliceMove(true);
				
				if(networkFrame instanceof TraversalFrame)//get root network frame
					networkFrame = ((TraversalFrame) networkFrame).getRootNetworkFrame();
				// The icon state is read before setSelected, because selecting the root frame may
				// change it. It is restored after recompiling.
				boolean isIcon = networkFrame.isIcon();//temporary store
				if(traversalFrame != null)
					networkFrame.setSelected(true);
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				// Tables are generated before compiling, so the recompile works on current tables.
				GarverenGUIUtils.generateTables(networkPanel.getHome());
				if (!networkFrame.cancelBecauseOfPrint()) {
					// disable monitors
					NetworkPanel panel = networkPanel;
					panel.disableMonitors();
					panel.hidePolicies();
					try {
						networkFrame.getBeliefBarPanel().recompileDomain(true);
					} catch (CompilationAbortedException ex) {
						new GarverenGUIError(ex.getMessage());
						try {
							networkFrame.setEditToolBar();
							networkPanel.isInEditMode(true);
							return;
						} catch (Exception E) {
							new GarverenGUIError(E);
							return;
						}
					} catch (ExceptionGarveren ex) {
						// Evidence that cannot be propagated does not stop the recompile. The
						// settings and evidence are saved, findings are retracted, the domain is
						// compiled again and then the evidence is restored.
						if ((ex instanceof ExceptionInvalidEvidence)
								|| (ex instanceof ExceptionInconsistencyOrUnderflow) 
								|| (ex instanceof ExceptionLowDensity)) {
							networkFrame.getBeliefBarPanel().storeSettings();
							// The evidence list is captured before retractFindings, because
							// retracting clears the findings it describes.
							LinkedList ev = networkFrame.getBeliefBarPanel().allEvidence;
							networkFrame.getBeliefBarPanel().getDomain().retractFindings();
							networkFrame.getBeliefBarPanel().recompileDomain(true);
							networkFrame.getBeliefBarPanel().tree.restoreEvidence(ev);
							// The error is shown after the current event completes, so the rebuilt
							// view appears first.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									new GarverenGUIError(ex.getMessage());
								}
							});
						} else {
							// Other Garveren errors skip the view refresh below and reach the outer
							// ExceptionGarveren catch, which shows only the message.
							throw ex;
						}
					}
					if(networkFrame.getJunctionForest() != null)
						networkFrame.getJunctionForest().reload();
					networkPanel.updateSecretNodes();
					networkPanel.updateMonitorNodes();
					networkPanel.restorePolicies();
					networkFrame.fireModeChanged(2);
					networkFrame.fireTraversalFrameOwnerRecompiled();

				}
				// The root frame is iconified again if it was before. Then the traversal frame the
				// user started from is reselected.
				if(traversalFrame != null) {//if user has been in Traversal Frame
					networkFrame.setIcon(isIcon);
					traversalFrame.setSelected(true);
					//restore Z orders of main frames
					Garveren.mainFrame.restoreProjecFramesZOrders();
				}
				networkFrame.updateInputPanelFrame();
				if (GarverenGUIUtils.isDBNDomain(networkFrame.getBeliefBarPanel().getDomain()))
					resultDescToStatusBar(this, " - " + GarverenGUIConstants.get("DBN_Window_offset_is_ARG", new String[]{Function.getDBNWindowOffset(-1L, networkFrame.getBeliefBarPanel().getDomain()) + ""}));
				else
					resultDescToStatusBar(this);
			} catch (ExceptionObjectNotAlive ex) {
				new GarverenGUIError(ex);
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex.getMessage());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class MENU_NETWORK_ConvolutionAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_ConvolutionAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Convolution"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EMPTY.getValue()),
					GarverenHelpConstants.HELP_FILE_convolution,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_NETWORK_Convolution_LONG_DESC"));
		}
		
		/**
		 * Only the first and last selected nodes are used. If the first is an IntervalDCNode it
		 * becomes the impact node, otherwise the last is cast to one. The frequency node is chosen
		 * the same way with NumberedDCNode. A failed cast reaches the catch below and shows its
		 * message.
		 */
		public void actionPerformed(ActionEvent e) {//setup convolution function
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			IntervalDCNode intervalNode;
			NumberedDCNode numberedNode;
			try {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				COM.garveren.HAPI.Node node1 = networkPanel.selectedNodes.getFirst().getAPINode();
				COM.garveren.HAPI.Node node2 = networkPanel.selectedNodes.getLast().getAPINode();
				BeliefBarPanel tree = networkFrame.getBeliefBarPanel();
				if (node1 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(node1);
				} else {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(node2);
				}
				if (node1 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(node1);
				} else {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(node2);
				}
				
				ConvolutionDialog dialog = new ConvolutionDialog(networkFrame, intervalNode, numberedNode);//create dialog
				GarverenGUIUtils.centerComponent(networkFrame, dialog);//set location of the dialog
				dialog.setVisible(true);
				resultDescToStatusBar(this,
						GarverenGUIConstants.get("str__impact_node_ARG0_and_frequency_node_ARG1", new String[]{GarverenGUIUtils.getNodeTitle(intervalNode), GarverenGUIUtils.getNodeTitle(numberedNode)}));
			} catch (Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}
	static class MENU_NETWORK_XOIModelAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_XOIModelAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_XOIModel"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EMPTY.getValue()),
					GarverenHelpConstants.HELP_FILE_xoimodel,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_XOIModel_LONG_DESC"));
		}

		/**
		 * Uses the first, second and last selected nodes. For each role the later positions
		 * override earlier ones, so n3 wins over n2 and n2 wins over n1.
		 */
		public void actionPerformed(ActionEvent e) {//setup XOIModel
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			IntervalDCNode intervalNode = null;
			COM.garveren.HAPI.DiscreteChanceNode numberedNode;
			BooleanDCNode booleanNode = null;
			XOIModelDialog dialog = null;
			try {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				COM.garveren.HAPI.Node n1 = networkPanel.selectedNodes.getFirst().getAPINode();
				COM.garveren.HAPI.Node n2 = networkPanel.selectedNodes.get(1).getAPINode();
				COM.garveren.HAPI.Node n3 = networkPanel.selectedNodes.getLast().getAPINode();
				BeliefBarPanel tree = networkFrame.getBeliefBarPanel();
				if (n1 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n1);
				}
				if (n2 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n3);
				}
				
				if (n1 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n1);
				} else {
					numberedNode = null;
				}
				if (n2 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n3);
				}
				
				if (n1 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n1);
				}
				if (n2 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n3);
				}
				// With no NumberedDCNode among the three, an IntervalDCNode becomes the exposure
				// node. Checks run in the order n1, n2, n3, and the first match ends the search
				// because numberedNode is no longer null.
				if (numberedNode == null && intervalNode != n1) {
					if (n1 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n1);
					}
				}
				if (numberedNode == null && intervalNode != n2) {
					if (n2 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n2);
					}
				}
				if (numberedNode == null && intervalNode != n3) {
					if (n3 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n3);
					}
				}
				// The dialog constructor is picked by the runtime type of the exposure node, which
				// is either numbered or interval.
				if (numberedNode instanceof NumberedDCNode) {
					dialog = new XOIModelDialog(networkFrame, (NumberedDCNode) numberedNode, booleanNode, intervalNode);
				}
				if (numberedNode instanceof IntervalDCNode) {
					dialog = new XOIModelDialog(networkFrame, (IntervalDCNode) numberedNode, booleanNode, intervalNode);
				}
				dialog.pack();
				GarverenGUIUtils.centerComponent(networkFrame, dialog);//set location of the dialog
				dialog.setVisible(true);
				resultDescToStatusBar(this,
				GarverenGUIConstants.get("str__impact_node_ARG0_and_exposure_node_ARG1", new String[]{GarverenGUIUtils.getNodeTitle(intervalNode), GarverenGUIUtils.getNodeTitle(numberedNode)}));
			} catch (Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}
	static class MENU_NETWORK_EditAction extends GarverenAction {//change from Run mode to Edit mode

	
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_EditAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Edit"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EDIT.getValue()),
					GarverenHelpConstants.HELP_FILE_edit_mode,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Edit_LONG_DESC"));
		}		
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized()) {
				return;
			} else {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				// Nodes are deselected before the switch to edit mode.
				networkPanel.deselectAllNodes();
				try {
					networkFrame.setEditToolBar();
					networkFrame.repaint();
					networkPanel.isInEditMode(true);
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
				resultDescToStatusBar(this);
			}
		}
	}
	static class MENU_NETWORK_Run_modeAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_Run_modeAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.RUN.getValue()),
					GarverenHelpConstants.HELP_FILE_run_mode,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Run_mode_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent ex0) {
			super.actionPerformed(ex0);
			if(super.isHelpKeyPressed()) {
				return;
			}
			// The switch runs later on the event thread, after the current event has finished.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (guiFrame.menuIsMinimized()) {
						return;
					} else {
						GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
						NetworkPanel networkPanel = networkFrame.getNetworkPanel();
						boolean error = false;
						try {
							GarverenGUIUtils.generateTables(networkPanel.getHome());
							// With no belief bars yet, setRunToolBar creates them, and only then
							// can initialize be called. With existing bars, they are reinitialized
							// only when the domain is compiled and has tables to propagate.
							if (networkFrame.beliefBars == null) {
								networkFrame.setRunToolBar();//create beliefBars
								networkPanel.isInEditMode(false);
								networkFrame.beliefBars.initialize();
							} else if (networkFrame.beliefBars != null) {
								Domain domain = networkFrame.beliefBars.getDomain();
								if (domain.isCompiled() && domain.tablesToPropagate()) {
									networkFrame.beliefBars.initialize();
								}
								networkFrame.setRunToolBar();//recalculate beliefBars
								networkPanel.isInEditMode(false);
							}
						} catch (ExceptionInvalidExpression ex) {
							new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
							error = true;
						} catch (ExceptionInconsistencyOrUnderflow ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionLowDensity ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionInvalidEvidence ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionIllegalBinding ex) {
							new GarverenGUIError(ex.getMessage());
							try {
								error = true;
								GarverenGUIUtils.reportIllegalBindings(networkPanel);
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionInvalidProbabilityPotential ex) {
							new GarverenGUIError(ex.getMessage());
							try {
							    // The domain is uncompiled only when belief bars exist. The
							    // exception may come before setRunToolBar has created them.
							    if (networkFrame.beliefBars != null)
							        networkFrame.beliefBars.getDomain().uncompile();
								error = true;
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionCyclicFunctionalDependency ex) {
							new GarverenGUIError(GarverenGUIConstants.get("str_cyclic_functional_dependency"));
							error = true;
						} catch (ExceptionFunctionalDependency ex) {
							new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
							error = true;
						} catch (ExceptionUsage ex) {
							ex.printStackTrace();
							new GarverenGUIError(GarverenGUIConstants.get("str_dbn_choose_boyen_koller"));
							error = true;
						} catch (ExceptionGarveren ex) {
							ex.printStackTrace();
							new GarverenGUIError(ex.getMessage());
							error = true;
						} catch (OutOfMemoryError ex) {
							Runtime.getRuntime().gc();
							new GarverenGUIError(GarverenGUIConstants.get("ERROR_Out_of_memory"));
							error = true;
						} catch (CompilationAbortedException ex) {
							Runtime.getRuntime().gc();
							new GarverenGUIError(ex.getMessage());
							error = true;
						} catch (Exception ex) {
							new GarverenGUIError(ex);
							error = true;
						}
						if (error) {
							try {
								networkFrame.setEditToolBar();
								networkPanel.isInEditMode(true);
							} catch (Exception ex) {
								new GarverenGUIError(ex);
							}
						}
						
						// The status bar is updated only if the frame ended in run mode.
						// MENU_NETWORK_Run_modeAction.this is needed because plain this here is
						// the Runnable.
						if (!networkPanel.isInEditMode()){
							
							if (GarverenGUIUtils.isDBNDomain(networkFrame.getBeliefBarPanel().getDomain()))
								resultDescToStatusBar(MENU_NETWORK_Run_modeAction.this, " - " + GarverenGUIConstants.get("DBN_Window_offset_is_ARG", new String[]{Function.getDBNWindowOffset(-1L, networkFrame.getBeliefBarPanel().getDomain()) + ""}));
							else
								resultDescToStatusBar(MENU_NETWORK_Run_modeAction.this);
						}
						networkFrame.repaint();
					}
				}
			});
		}
	}
	static class MENU_NETWORK_Save_Elimination_OrderAction extends GarverenAction {
		public 	MENU_NETWORK_Save_Elimination_OrderAction(String relativePath, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order"),
                  GarverenGUIConstants.readImageIcon(relativePath+GarverenIcons.SAVE.getValue()),
                  GarverenHelpConstants.HELP_FILE_save_elimination_order,
                  source);
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			try {
				GarverenFileLoader loader = new GarverenFileLoader(13,
				                                             Garveren.mainFrame.getMostRecentCaseFile(),
				                                             5);
				// The file is written only when the dialog returns 0.
				if(loader.showSaveDialog(Garveren.mainFrame) == 0) {
					File location = loader.getSelectedFile();
					NodeList eliminationOrder = Garveren.mainFrame.getSelectedNetworkFrame().
					getBeliefBarPanel().getDomain().getEliminationOrder();
					// Node names are written in elimination order, each followed by one space, so
					// the file ends with a space. An empty order gives an empty file.
					FileWriter writer = new FileWriter(location.getAbsolutePath());
					Iterator it = eliminationOrder.iterator();
					while (it.hasNext()) {
						writer.write(((COM.garveren.HAPI.Node)it.next()).getName() + " ");
					}
					writer.flush();
					writer.close();
					resultDescToStatusBar(this, ": " + location.getAbsolutePath());
				}
			} catch(Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}
}
