package COM.garveren.HGUI;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HGUI.Distance.Distance;
import COM.garveren.HGUI.Distance.HellingerDistance;
import COM.garveren.HGUI.Distance.WeightedHellingerDistance;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import javax.swing.JOptionPane;

/**
 * This holds the Swing actions for the Windows, Wizards and Network menus. Each action takes its
 * label from a GarverenGUIConstants key, its icon from iconPath plus an icon file name, and a help
 * file and the menu it belongs to.
 */
public class GarverenGUIEventHandler {

  
    protected GarverenGUIFrame guiFrame;
    

    static class MENU_WINDOWS_Tile_VerticalAction extends GarverenAction {
	GarverenGUIFrame guiFrame;    
	
	public MENU_WINDOWS_Tile_VerticalAction(GarverenGUIFrame guiFrame, String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"), 
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.VERTICAL_WINDOWS.getValue()),
		  GarverenHelpConstants.HELP_FILE_tile_vertical, menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // The base handler runs first. When the help key was held, the action ends there and the
	    // window operation is skipped; the same pattern recurs in the actions below.
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    guiFrame.tileWindowsVertically();
	    // The result description is written only after the tiling has run.
	    resultDescToStatusBar(this);
	};
	
    }





    static class MENU_WINDOWS_Arrange_IconsAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
    
	public MENU_WINDOWS_Arrange_IconsAction(GarverenGUIFrame guiFrame, String iconPath,
		javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons"), 
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.ARRANGE_ICONS.getValue()),
		  GarverenHelpConstants.HELP_FILE_arrange_tables,menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    guiFrame.arrangeIcons();
	    resultDescToStatusBar(this);
	};
    }


    static class MENU_WINDOWS_Close_AllAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
    
	public MENU_WINDOWS_Close_AllAction(GarverenGUIFrame guiFrame, String iconPath,
		javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Close_All"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.SAVE_CLOSE.getValue()),
		  GarverenHelpConstants.HELP_FILE_close_all,menu);
	    
	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Close_All_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // closeAll(false) runs on every call. If it returns true, the result description goes to
	    // the status bar; if false, the bar is cleared so no stale text stays.
	    if (guiFrame.closeAll(false)) {
		resultDescToStatusBar(this);
	    } else {
		guiFrame.statusBar.clear();
	    }
	};
    }


    static class MENU_WINDOWS_Minimize_AllAction extends GarverenAction {
	GarverenGUIFrame guiFrame;

	public MENU_WINDOWS_Minimize_AllAction(GarverenGUIFrame guiFrame, String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("WINDOWS_MENU_Minimize_all_frames"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_window_list, menu);
	    
	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("WINDOWS_MENU_All_frames_minimized_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    // The status bar shows the result only if both passes succeeded; otherwise it is cleared.
	    if (minimizeAllFrames()) {
		resultDescToStatusBar(this);
	    } else {
		guiFrame.statusBar.clear();
	    }
	};


	private boolean minimizeAllFrames() {
	    // The && short-circuits, so data frames are handled only after every network frame went
	    // through without an exception. If the network pass fails, the data frames are left alone
	    // and the status bar is cleared.
	    return minimizeAllNetworkFrames() && minimizeAllDataFrames();
	}

	private boolean minimizeAllNetworkFrames() {
	    try {
		for (Iterator it = guiFrame.getAllNetworkFrames().iterator();
		     it.hasNext(); ) {

		    GarverenNetworkFrame hnf = (GarverenNetworkFrame) it.next();

		    if (hnf != null) {
			// Null entries in the frame list are skipped. Each remaining frame gets its default
			// close action.
			hnf.doDefaultCloseAction();
		    }
		}
	    } catch (Exception eee) {
		// The exception is logged and the loop stops. Frames handled before the failing one keep
		// whatever state they reached, so a false result can still mean a partial pass.
		d.log(eee);
		return false;
	    }

	    return true;
	}
	

	private boolean minimizeAllDataFrames() {
	    try {
		
		for (Iterator it = guiFrame.getDataFrames().iterator();
		     it.hasNext(); ) {

		    DataMatrixFrame df = (DataMatrixFrame) it.next();
		    // Unlike the network loop, there is no null check here. A null entry throws, the catch
		    // below turns that into false, and nothing is logged.
		    df.closeOrMinimize();
		}

	    } catch (Exception ee) {
		return false;
	    }

	    return true;	    
	}


    }

    
    /**
     * This is one Windows-menu entry per network frame. Choosing it brings that frame forward.
     */
    static class MENU_WINDOWS_Choose_Window_Action extends GarverenAction {

	GarverenGUIFrame guiFrame;
        GarverenNetworkFrame project;
	String name;

	public MENU_WINDOWS_Choose_Window_Action(GarverenGUIFrame guiFrame, GarverenNetworkFrame project, String iconPath,
	    javax.swing.JComponent menu) {
	    // project must be non-null, because its short file name is read before any field is set. A
	    // null help file is passed, so this entry has no help page.
	    super(project.getShortFileName(), 
                  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  null,menu);

	    this.guiFrame = guiFrame;
	    this.project = project;
	    name = project.getShortFileName();
	    this.putValue("LongDescription", GarverenGUIConstants.get("MENU_WINDOWS_Choose_Window_LONG_DESC"));
        }

	/**
	 * Only the text later passed to resultDescToStatusBar changes. The menu label given to super
	 * at construction stays as it was.
	 */
	public void setName(String name) {
	    this.name = name;
	}
	    
	public GarverenNetworkFrame getProject() {
	    return project;
	}

    	public void actionPerformed(ActionEvent e) {

	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    
	    try{
		// If selection throws, the error is reported and the status bar is not updated.
		guiFrame.selectNetworkFrame(project);
		resultDescToStatusBar(name, this);
		
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	}
    
    }



    /**
     * This is one Windows-menu entry per data matrix frame, labelled with the frame title at
     * creation.
     */
    static class MENU_WINDOWS_Choose_Window_Action_DataMatrix extends GarverenAction {

	GarverenGUIFrame guiFrame; 
        DataMatrixFrame dataMatrix;
	String name;

	public MENU_WINDOWS_Choose_Window_Action_DataMatrix(GarverenGUIFrame guiFrame, DataMatrixFrame dataMatrix, String iconPath,
		javax.swing.JComponent menu) {
	    // dataMatrix must be non-null, because its title is read before any field is set.
	    super(dataMatrix.getTitle(), 
                  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  null,menu);

	    this.guiFrame = guiFrame;
	    this.dataMatrix = dataMatrix;
	    name = dataMatrix.getTitle();
	    this.putValue("LongDescription", GarverenGUIConstants.get("MENU_WINDOWS_Choose_Window_LONG_DESC"));
        }

	public void setName(String name) {
	    this.name = name;
	}

	public DataMatrixFrame getProject() {
	    return dataMatrix;
	    }

    	public void actionPerformed(ActionEvent e) {

	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    
	    try{
		// Selection and the menu refresh go through the global Garveren.mainFrame, while the list
		// update goes through the guiFrame field. Both steps reach the same window only when
		// guiFrame is the main frame.
		Garveren.mainFrame.selectNetworkFrame(dataMatrix);
		guiFrame.updateWindowsList();
		Garveren.mainFrame.showOrEnableMenu(Garveren.mainFrame.windowsMenu);
		resultDescToStatusBar(name, this);
		
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	}
    
    }

    //
    // MENU_WIZARDS
    //


    static class MENU_WIZARDS_LearningAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
    
        public MENU_WIZARDS_LearningAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_Learning"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_learning_wizard,menu);

            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_Learning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            try {
                BetterLearningWizard.runLearningWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        };
    }


    /**
     * This is the same menu setup as the learning action, but it starts the SL wizard.
     */
    static class MENU_WIZARDS_SLAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
    
        public MENU_WIZARDS_SLAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_SL"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_learning_wizard,menu);

            // This reuses the learning wizard's help file and long description.
            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_Learning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            try {
                BetterLearningWizard.runSLWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        };
    }



    static class MENU_WIZARDS_EMLearningAction extends GarverenAction {
    
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_EMLearningAction(GarverenGUIFrame guiFrame,
            String iconPath, javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.EM_WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_EM_learning_wizard,menu);

            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_EMLearning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            // learned starts false, so when the wizard throws, the error is shown and then the
            // status bar is cleared.
            boolean learned = false;
            try {
                // true means learning finished, and the result description is then shown. false
                // means the wizard ended without learning.
                learned = BetterLearningWizard.runEMWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
            if (!learned){
                Garveren.mainFrame.statusBar.clear();
            } else {
                resultDescToStatusBar(this);
            }
        };
    }
    


    //
    // MENU_NETWORK
    //

    static class MENU_NETWORK_Markov_BlanketAction extends GarverenAction {
            
	public MENU_NETWORK_Markov_BlanketAction(String iconPath,	
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_NETWORK_Markov_Blanket"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Markov_Blanket,
		  menu);
		  
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Markov_Blanket_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		// If no frame is selected, the null result causes a NullPointerException. It is caught
		// below and reported through GarverenGUIError, and the mode is left unchanged.
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().setMarkovBlanketMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};    
    }
    
    static class MENU_NETWORK_LIMIDs_Requisite_ParentsAction extends GarverenAction {
            
	public MENU_NETWORK_LIMIDs_Requisite_ParentsAction(String iconPath,
	    javax.swing.JComponent menu) {
		super(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Parents"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Requisite_Parents,
		  menu);

	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Parents_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel()
		    .setMinimizeLimidMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};
    }
    
    static class MENU_NETWORK_LIMIDs_Requisite_AncestorsAction extends GarverenAction {
    
	public MENU_NETWORK_LIMIDs_Requisite_AncestorsAction(String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Ancestors"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Requisite_Ancestors,
		  menu);
		  
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Ancestors_LONG_DESC"));

	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().
		    setRequisiteAncestorsLimidMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};
    }


    static class MENU_NETWORK_Correlation_AnalysisAction extends GarverenAction {
        
	GarverenGUIFrame guiFrame;
	
	public MENU_NETWORK_Correlation_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("Correlation_Analysis"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_correlation_analysis,
		  menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Correlation_Analysis_LONG_DESC"));
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;	
	    // There is no try block here, so an exception from building or showing the dialog leaves
	    // actionPerformed to the caller.
	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();
	    CorrelationDialog cd = new CorrelationDialog(f, guiFrame);
	    // pack() gives the dialog its preferred size before it is positioned over the frame.
	    cd.pack();
	    GarverenGUIUtils.centerComponent(f,cd);
	    cd.setVisible(true);
	};
    }


    //
    // MENU NETWORK DISTANCE ANALYSIS
    //

    static class MENU_NETWORK_Distance_AnalysisAction extends GarverenAction {
        
	GarverenGUIFrame guiFrame;
	
	public MENU_NETWORK_Distance_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    // A null help file is passed, so this entry has no help page.
	    super(GarverenGUIConstants.get("Distance_Analysis"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
	      null,
		  menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Distance_Analysis_LONG_DESC"));
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;		    

	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The modal message box blocks until it is closed. It offers exactly the Hellinger and
	    // weighted Hellinger measures, in that order.
	    JOptionPane.showMessageDialog(f,
		new GarverenDistancePanel(f, 
		    Arrays.asList(
			new Distance[] { 
			    new HellingerDistance(),
			    new WeightedHellingerDistance()
			}
		    )),
		GarverenGUIConstants.get("Distance_Analysis_Pick_Models"),
		JOptionPane.PLAIN_MESSAGE,
		null
	    );
	}
    }

    static class MENU_WIZARDS_AnalysisAction extends GarverenAction {
        
		GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("AW_Title"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		  GarverenHelpConstants.HELP_FILE_Analysis_Wizard,
		  menu);

	    this.guiFrame = guiFrame;	    
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;	
	    // This may be null when no frame is selected. The null check is done only through
	    // instanceof, which is false for null.
	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();	    
	    // A traversal view is swapped for its root network frame, so the analysis wizard always
	    // works on the root network.
	    if (f instanceof TraversalFrame) {
	        f = ((TraversalFrame) f).getRootNetworkFrame();
	    }
	    new AnalysisWizard(f,guiFrame);
	}

    }


    //
    // WIZARDS
    //

    static class MENU_WIZARDS_CodeAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
        
	public MENU_WIZARDS_CodeAction(GarverenGUIFrame guiFrame,
            String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Title"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		  GarverenHelpConstants.HELP_FILE_Code_Wizard,
		  menu);
		  
	    this.guiFrame = guiFrame;
	}
        
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard is centered on the main frame, not on the selected network frame.
	    CodeWizard cw = new CodeWizard(guiFrame, hnf);
	    GarverenGUIUtils.centerComponent(guiFrame, cw);
	    cw.setVisible(true);
	};
    } 


    //
    // Hidden-Node analyzer
    //
    static class MENU_WIZARDS_HiddenNodeAnalyzerAction extends GarverenAction {
      
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_HiddenNodeAnalyzerAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("HNA_Title"),
                GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
                GarverenHelpConstants.HELP_FILE_Hidden_Node_Analyzer,
                menu);
            
            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

            HiddenNodeAnalyzer hna = new HiddenNodeAnalyzer(hnf, guiFrame);
            hna.pack();
            // The analyzer is centered on the selected network frame after pack() has sized it.
            GarverenGUIUtils.centerComponent(hnf, hna);
            hna.setVisible(true);
        }
    }


    //
    // Feature Selection analyzer
    //
    
    static class MENU_WIZARDS_FeatureSelectionAnalyzerAction extends GarverenAction {
      
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_FeatureSelectionAnalyzerAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("FSA_Title"),
                GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
                GarverenHelpConstants.HELP_FILE_Feature_Selection_Analyzer,
                menu);
            
            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

            FeatureSelectionAnalyzer fsa = new FeatureSelectionAnalyzer(hnf, guiFrame);
            fsa.pack();
            // The analyzer is centered on the selected network frame after pack() has sized it.
            GarverenGUIUtils.centerComponent(hnf, fsa);
            fsa.setVisible(true);
        }
    }


    //
    // Adaptation Wizard
    //

    static class MENU_WIZARDS_AdaptAction extends GarverenAction {

	GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_AdaptAction(GarverenGUIFrame guiFrame, 
					String iconPath,
					javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"),
		GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		GarverenHelpConstants.HELP_FILE_Adaptation_Wizard,
		menu);

	    this.guiFrame = guiFrame;

	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard object is not kept here. It is given the selected frame, which may be null.
	    new AdaptationWizard(hnf);
	}
    }


    //
    // Sensitivity Analysis Wizard
    //

    static class MENU_WIZARDS_SensitivityAction extends GarverenAction {

	GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_SensitivityAction(GarverenGUIFrame guiFrame, 
					      String iconPath,
					      javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("PSW_Title"),
		GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		GarverenHelpConstants.HELP_FILE_PS_Wizard,
		menu);

	    this.guiFrame = guiFrame;

	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard object is not kept here. It is given the selected frame and the GUI frame.
	    new ParameterSensitivityWizard(hnf,guiFrame);
	}

    }

  

}
