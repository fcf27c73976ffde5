package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;

/*
 * Handles GUI events for the Garveren frame: menu actions for utilities, help, the web site,
 * bug reports, about, copy/paste of tables and edge-value display.
 */
public class GarverenGUIEventHandler {
	protected GarverenGUIFrame guiFrame;
	
	static class MENU_UtilitySensitivityAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_UtilitySensitivityAction(GarverenGUIFrame guiFrame, String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("UtilitySensitivity_Title"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_UtilitySensitivity, component);
			this.guiFrame = guiFrame;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The superclass handles a context-help press; when the help key was down, the action
			// only shows help and returns before its own work.
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {

				// The cast fails unless the node selected in the belief-bar panel is a discrete
				// decision node. The exception is only printed, so nothing opens and no message is
				// shown.
				COM.garveren.HAPI.DiscreteDecisionNode decNode=(COM.garveren.HAPI.DiscreteDecisionNode)((Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel()).getSelectedNode());

				UtilitySensitivityAnalysis utilSensDialog= new UtilitySensitivityAnalysis(decNode);
				utilSensDialog.setVisible(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs whether or not the dialog opened, so button and menu states are refreshed after
			// the analysis and also after a failed cast.
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
			Garveren.mainFrame.getSelectedNetworkFrame().repaint();
		}
	}




	static class MENU_HELPAction extends GarverenAction {
		public MENU_HELPAction(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_general_help, component);
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			
		}
	}

	static class MENU_HELP_Help_TopicsAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Help_TopicsAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Help_Topics"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.HELP.getValue()), GarverenHelpConstants.HELP_FILE_general_help, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Help_Topics_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			String urlBase="file://";
			
			String htmlHelpDir=GarverenGUIUtils.getHtmlHelpDir();
			// A null or empty help directory means help cannot be located, so the user is told and
			// nothing is launched.
			if(htmlHelpDir==null || htmlHelpDir.length()==0) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set"));
				return;
			}
			try {
				String indexUrl;
				if (Platform.mac) htmlHelpDir=""+htmlHelpDir;
				// A browser path in the preferences that points to an executable file decides the
				// branch. Both branches show the same page, but only this one writes the result to
				// the status bar.
				if(new File(guiFrame.preferences.default_browser).canExecute()) {
					GarverenHelpConstants.ShowHTML("index.html");
					resultDescToStatusBar(this);
				}
				else {
					indexUrl=htmlHelpDir+"index.html";
					GarverenHelpConstants.ShowHTML("index.html");
				}
			} catch (Exception ex) {
				// Any failure to show the page goes to the fallback, which receives the help
				// directory and appends "index.html" directly. The directory must therefore end
				// with a separator.
				openBackupDefaultBrowserWindows(htmlHelpDir, ex);
			}
		}

		private void openBackupDefaultBrowserWindows(String urlBase, Exception ex){
			// The default-browser fallback is tried only when the OS name contains "win". On other
			// systems, or if that launch also throws, the user is asked to set the browser again
			// in preferences.
			if(System.getProperty("os.name").trim().toLowerCase().contains("win")){
				try{
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_trying_default_browser", new String[] {guiFrame.preferences.default_browser}));
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+urlBase+"index.html");
					resultDescToStatusBar(this);
					return;
				} catch(Exception ex2){
					
				}
			}
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_please_respecify_in_prefs", new String[] {ex.getMessage()}));

		}
		
		private void openBackupDefaultBrowserWindows(String urlBase){
			if(System.getProperty("os.name").trim().toLowerCase().contains("win")){
				try{
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_trying_default_browser", new String[] {guiFrame.preferences.default_browser}));
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+urlBase+"index.html");
					resultDescToStatusBar(this);
					return;
				} catch(Exception ex2){
					
				}
			}
		}
	}

	static class MENU_HELP_Garveren_Web_SiteAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Garveren_Web_SiteAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.WEBSITE.getValue()), GarverenHelpConstants.HELP_FILE_web_site, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				String url = "www.VENDOR.example";
				// The system default browser is used only off Linux and when the preference
				// enables it; otherwise the page opens in the GUI's own viewer. Failures of the
				// default browser are only logged, not shown.
				if(!Platform.linux && SettingsParser.getPreferences().default_browser_on) {
					try {
						GarverenGUIUtils.openUrlInDefaultBrowser(url.toLowerCase());
					} catch (Exception ex) {
						d.log(ex.getMessage());
					}
				}
				else GarverenGUIUtils.openUrlInGUI(url);
			} catch (Exception ex) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_specified_browser_ARG0", new String[] {ex.getMessage()}));
			}
		}
	}

	static class MENU_HELP_Bug_ReportAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Bug_ReportAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Bug_Report"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.BUG.getValue()), GarverenHelpConstants.HELP_FILE_bug_report, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Bug_Report_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			BugReport bugReportDialog = new BugReport();
			// Centres the dialog over the frame using its preferred size before packing. Example:
			// frame 1000 wide, dialog 400 wide, gives x = 300 from the frame's left edge.
			int x = guiFrame.getWidth()/2 - bugReportDialog.getPreferredSize().width/2;
			int y = guiFrame.getHeight()/2 - bugReportDialog.getPreferredSize().height/2;
			bugReportDialog.setLocation(guiFrame.getX()+x, guiFrame.getY()+y);
			bugReportDialog.pack();
			bugReportDialog.setVisible(true);
		}
	}

	static class MENU_HELP_AboutAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_AboutAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_About"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.ABOUT.getValue()), GarverenHelpConstants.HELP_FILE_about, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_About_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			AboutBox ab = new AboutBox();
			// Fixed offsets centre a box of 360 by 450 over the frame. Example: an 800 by 600
			// frame at the origin puts the box at (220, 75).
			ab.setLocation(guiFrame.getX()+(guiFrame.getWidth()/2-180), guiFrame.getY()+(guiFrame.getHeight()/2-225));
			ab.pack();
			ab.setVisible(true);
		}
	}

	static class MENU_HELP_QuestionnaireAction extends GarverenAction {
		public MENU_HELP_QuestionnaireAction(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Questionnaire"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.QUESTIONNAIRE.getValue()), null, component);
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Questionnaire_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// The dialog is modal, so setVisible blocks until it is closed. The status bar is
			// cleared only afterwards.
			JDialog qDialog=new JDialog(Garveren.mainFrame,true);
			qDialog.setTitle(GarverenGUIConstants.get("MENU_HELP_Questionnaire"));
			Questionnaire q=new Questionnaire(GarverenGUIConstants.get("str_user_feedback_for_gui_ARG0", new String[]{"9.8"}));
			qDialog.setContentPane(q);
			qDialog.pack();
			GarverenGUIUtils.centerComponent(Garveren.mainFrame, qDialog);
			qDialog.setVisible(true);
			Garveren.mainFrame.getStatusBar().clear();
		}

	}

	static class POPUP_MENU_Copy_Tables extends GarverenAction {
		Node node;
		GarverenGUIFrame guiFrame;

		public POPUP_MENU_Copy_Tables(String name, Node node, NetworkPanel np,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_copy_tables_from")+name, GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_copy_table, component);
			this.node = node;
			this.guiFrame = np.guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Copy_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				// Only these four node kinds have their table stored. The source node is recorded
				// for every kind, because continuous nodes are pasted from the node rather than
				// from the stored table.
				if (node instanceof DiscreteChanceNode ||
					node instanceof DiscreteDecisionNode   ||
					node instanceof ContinuousChanceNode   ||
					node instanceof UtilityNode)
					NetworkPanel.nodeTableCopy = node.getAPINode().getTable();
				NetworkPanel.nodeTableCopyFrom = node;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			resultDescToStatusBar(this);
		}
	}

	static class POPUP_MENU_Paste_Tables extends GarverenAction {
		Node node;
		GarverenGUIFrame guiFrame;

		public POPUP_MENU_Paste_Tables(String name, Node node, NetworkPanel np,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_paste_tables_from")+name, GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_paste, component);
			this.node = node;
			this.guiFrame = np.guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Paste_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				// Discrete and utility nodes take the stored table. A continuous node copies from
				// the recorded source node, and that cast fails, with an error shown, if the
				// source was not continuous.
				if (node instanceof DiscreteChanceNode ||
					node instanceof DiscreteDecisionNode   ||
					node instanceof UtilityNode)
					node.getAPINode().getTable().update
										(NetworkPanel.nodeTableCopy);
				else if (node instanceof ContinuousChanceNode)
					((ContinuousChanceNode)node).copyTableFrom
					((ContinuousChanceNode)NetworkPanel.nodeTableCopyFrom);
				// Refreshes the node's table after the paste; this also runs for node kinds that
				// took no table.
				node.updateTable();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			resultDescToStatusBar(this);
		}
	}

	static class POPUP_MENU_Tools_menu extends GarverenAction {
		public POPUP_MENU_Tools_menu(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_Tools_menu"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
		}
	}

	static class POPUP_MENU_experience_fading_table_operations extends GarverenAction {
		public POPUP_MENU_experience_fading_table_operations(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_experience_fading_operations"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.SHOW_TABLES.getValue()), null, component);
		}
	}

	static class POPUP_MENU_show_mutual_information extends GarverenAction {
		public POPUP_MENU_show_mutual_information(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_show_mutual_information"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
		}
	}

	static class POPUP_MENU_edge_values_show_all extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_show_all(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Show All", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// Info frames from any earlier display are removed from the panel before new ones are
			// made.
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}
			Link l;
			boolean error = false;
			for (Iterator<Link> i = panel.linkList.iterator(); i.hasNext();) {
				l = i.next();
				// Scaling is reverted link by link inside the loop. A failure that breaks out
				// leaves the remaining links with their earlier scaling.
				l.revertToStandardWidthScaling();
				// Links touching a non-discrete node are skipped and reported once after the loop;
				// the other links are still processed.
				if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
				else {
					LinkInfoFrame lif = new LinkInfoFrame();
					try {
						lif.makeFrame(panel,l);
					} catch (Exception ex) {
						new GarverenGUIError(ex.getMessage());
						// The first failing frame stops the loop, so later links get no info
						// frame.
						break;
					}
				}
			}
			if (error) new GarverenGUIError("Links between non-discrete nodes are present. Values are only shown for links between discrete nodes");
			panel.repaint();
		}
	}

	static class POPUP_MENU_edge_values_show_selected extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_show_selected(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Show Selected", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}

			// All links are reset, but info frames are made only for the selected ones.
			for (Link l : panel.linkList) {
				l.revertToStandardWidthScaling();
			}

			boolean error = false;
			for (Link l : panel.selectedLinks) {
				if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
				else {
					LinkInfoFrame lif = new LinkInfoFrame();
					try {
						lif.makeFrame(panel,l);
					} catch (Exception ex) {
						new GarverenGUIError(ex.getMessage());
						break;
					}
				}
			}
			panel.repaint();
			if (error) new GarverenGUIError("Links between non-discrete nodes are present. Values are only shown for links between discrete nodes");
		}
	}

	static class POPUP_MENU_edge_values_width extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_width(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Edge Width", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null,component);
			this.panel = panel;
		}
	}

	static class POPUP_MENU_edge_values_symmetric_mutual_info extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_symmetric_mutual_info(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Symmetric Mutual Information", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				for (LinkInfoFrame lif : panel.linkEntropyList) {
					panel.remove(lif);
				}
				boolean error = false;
				for (Link l : panel.linkList) {
					if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
					else {
						// The GUI nodes are mapped to the belief-bar domain's nodes, on which
						// entropy and mutual information are computed.
						COM.garveren.HAPI.DiscreteNode parent = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.parent.getAPINode());
                    			COM.garveren.HAPI.DiscreteNode child  = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.child.getAPINode());
						try {
							// Width is 1 plus ten times 2·I/(H(child)+H(parent)), which lies
							// between 0 and 1, so widths range from 1 to 11. Example: I = 0.5 and
							// both entropies 1.0 give 0.5, so the width is 6.
							l.setEntropyWidthScaling(1 + ((2*(child.getMutualInformation(parent)))/(child.getEntropy()+parent.getEntropy()))*10);
						} catch (Exception ex) {
							new GarverenGUIError(ex.getMessage());
							// A failing link stops the loop; links already scaled keep their new
							// width.
							break;
						}
					}
				}
				panel.repaint();
				if (error) new GarverenGUIError("Links between non-discrete nodes are present. Only links between discrete nodes have been altered");
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class POPUP_MENU_edge_values_mutual_info extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_mutual_info(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Mutual Information", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				for (LinkInfoFrame lif : panel.linkEntropyList) {
					panel.remove(lif);
				}
				boolean error = false;
				for (Link l : panel.linkList) {
					if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
					else {
						COM.garveren.HAPI.DiscreteNode parent = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.parent.getAPINode());
                    			COM.garveren.HAPI.DiscreteNode child  = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.child.getAPINode());
						try {
							// Width is 1 plus ten times the raw mutual information, with no upper
							// bound. Example: I = 0.3 gives a width of 4.
							l.setEntropyWidthScaling(1 + child.getMutualInformation(parent)*10);
						} catch (Exception ex) {
							new GarverenGUIError(ex.getMessage());
							break;
						}
					}
				}
				panel.repaint();
				if (error) new GarverenGUIError("Links between non-discrete nodes are present. Only links between discrete nodes have been altered");
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class POPUP_MENU_edge_values_hide extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_hide(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Hide", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// Removes all info frames and resets every link to its standard width, undoing any of
			// the display actions above.
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}

			for (Link l : panel.linkList) {
				l.revertToStandardWidthScaling();
			}
			panel.repaint();
		}
	}


}
