package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/** This class handles some of the events from 
    file menu. The event handling for file/save as
    is implemented in this class.
*/
public class GarverenGUIEventHandler {

    /** The main GUI frame instance */
    protected GarverenGUIFrame guiFrame;

    
    
    /** This class handles the  "Save As.." event */
    static class MENU_FILE_Save_AsAction
	extends GarverenAction {
	
	/** The main GUI frame instance */
	GarverenGUIFrame guiFrame;
	
        /** Creates a "file/save as" menu option and in case
          * the user approves the dialog calls the
 	  * saveFile() of the GarverenNetworkFrame.
          * @param guiFrame the GarverenGUIFrame instance
	  * @param iconPrefix File path to the icon that will be used.
	  * @param statusBar The status bar of the frame (needed for current info)
	  */

        public MENU_FILE_Save_AsAction(GarverenGUIFrame guiFrame, 
				       String iconPrefix, 
				       JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_As"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_save_as, 
		  statusBar);
	    this.guiFrame = guiFrame;
 	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_As_LONG_DESC"));
	}
        /** In case the activation is done using the mouse
	    or a shortcut sets some of the properties if needed 
	*/
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
            // Cannot save when running in Viewer mode
            if (NetworkModel.getPackageName().contains("Viewer")) {
                // The Viewer check runs before any frame is looked up. In Viewer mode nothing is
                // touched apart from this error dialog.
                JOptionPane.showMessageDialog(Garveren.mainFrame, 
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

	    // The save applies to the network frame selected at the moment the action fires.
	    GarverenNetworkFrame clientFrame = guiFrame.getSelectedNetworkFrame();
	    // The title has to be read before saveFile(), since the save can give the frame a new
	    // title. Read afterwards, the rename check below would always see equal names.
	    String currentName = clientFrame.getTitle();
	    
	    // Only a return of 1 counts as a finished save. Any other result leaves the
	    // unsaved-changes flag, the window name, the project node and the status bar as they were.
	    if (clientFrame.saveFile(6)==1) {
		// The unsaved-changes flag is cleared only here, after a save reported as finished. A
		// failed or cancelled save keeps the network marked as changed.
		clientFrame.getNetworkPanel().containsUnsavedChanges(false);
		
		// The title is read again after the save. A title that differs from the one read before
		// means the network was saved under another name.
		String newName = clientFrame.getTitle();
		
		if (!newName.equals(currentName)) {
		    // The new name goes first and the old name second. Swapping them would rename the
		    // window entry the wrong way round.
		    guiFrame.windowRenamed(newName, currentName);
		    // The project explorer node is renamed only when the project frame is in use.
		    // Otherwise only the window entry follows the new name.
		    if (Garveren.USEPROJECTFRAME)
			ProjectExplorer.setModelNodeName(newName, clientFrame);
		}

                // Arrange what should be done
                // with the Log Window
                if(System.getProperty("os.name").trim().toLowerCase().contains("win")) {
                    // The log reader is refreshed only when the trimmed, lower-cased os.name
                    // property contains "win". On any other system this step is skipped.
                    clientFrame.updateLogReader();
                }
                
                // HACK for saving in run mode when having textlabels in the network.
                runmodeSaveTextLabelsHack(guiFrame, clientFrame);
		
		// This message is written last, after the rename handling and any extra save. The file
		// name shown is the one the frame holds at the end.
		resultDescToStatusBar(this, " in file "+clientFrame.getFileName());
            }
	}

        /**
         * After a finished Save As, also fires the ordinary save menu item. All three must hold:
         * the network has text labels, the frame is in run mode and no project frame is used.
         * Otherwise nothing extra is saved.
         */
        private static void runmodeSaveTextLabelsHack(GarverenGUIFrame guiFrame, GarverenNetworkFrame clientFrame) {
            // In run mode with text labels (and no project frame) also trigger the save menu item
            if (!(clientFrame.getNetworkPanel().getTextLabels().isEmpty())) {
                if (clientFrame.runMode && !Garveren.USEPROJECTFRAME) {
                    // doClick() runs the save item's listeners at once on this thread. So this
                    // second save finishes before the caller writes its status bar message.
                    guiFrame.saveFileMenuItem.doClick();
                }
            }
        }
    }
        

    /** This class handles the save in classcollection event */
    static class MENU_FILE_Save_ClassCollection_AsAction
	extends GarverenAction {
	
	/** The main GUI frame instance */
	GarverenGUIFrame guiFrame=null;
	
        /** Creates a "file/save in classcollection" menu option and in case
          * it is activated calls the
 	  * saveClassCollection() of the GarverenGUIFrame.
          * @param guiFrame the GarverenGUIFrame instance
	  * @param iconPrefix File path to the icon that will be used.
	  * @param statusBar The status bar of the frame (needed for current info)
	  */ 
        public MENU_FILE_Save_ClassCollection_AsAction(GarverenGUIFrame guiFrame, 
						       String iconPrefix, 
						       JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_Save_ClassCollection_As, 
		  statusBar);
	    this.guiFrame = guiFrame;
 
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As_LONG_DESC"));
	}
 
        /** In case the activation is done using the mouse
	     or a shortcut sets some of the properties if needed 
	*/
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	  
	    
	    // If the activation is done by pressing help key
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
            // Cannot save when running in Viewer mode
            if (NetworkModel.getPackageName().contains("Viewer")) {
                // As in Save As, the Viewer check comes first. No class collection is saved when
                // the package name contains "Viewer".
                JOptionPane.showMessageDialog(Garveren.mainFrame, 
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

	    guiFrame.saveClassCollection(null);
	}
    }


    /**
     * Class for "Structural Learning" option in "File" menu.
     */
    static class MENU_FILE_Structural_LearningAction extends GarverenAction {

        /** The main GUI frame instance*/
        GarverenGUIFrame guiFrame;

        public MENU_FILE_Structural_LearningAction( GarverenGUIFrame guiFrame,
        								            String iconPrefix,
        								            JComponent statusBar ) {
            super( GarverenGUIConstants.get("MENU_FILE_Structural_Learning"),
                   GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.STRUCT_LEARNING.getValue()),
                   GarverenHelpConstants.HELP_FILE_structural_learning,
                   statusBar);

            this.guiFrame = guiFrame;

            putValue( Action.LONG_DESCRIPTION,
                      GarverenGUIConstants.get("MENU_FILE_Structural_Learning_LONG_DESC") );
        }

        /**
         * A fresh setup pane is built on every activation. This action keeps no settings from an
         * earlier opening.
         */
        public void actionPerformed( final java.awt.event.ActionEvent e ) {
        	super.actionPerformed(e);

        	// If the activation is done by pressing help key the method call is overridden and return is called.
        	if( super.isHelpKeyPressed() )
        		return;

        	// Structural Learning dialog.
        	final StructuralLearningSetupPane structLearnSetup = new StructuralLearningSetupPane( guiFrame );

        	// Center structLearnSetup in NetworkFrame.
            int x = guiFrame.getWidth()/2 - structLearnSetup.getPreferredSize().width/2;
            // Worked example: a frame 1000 pixels wide and a pane preferred at 400 give x = 500 -
            // 200 = 300, which is then shifted by the frame's own X. Integer division drops odd
            // half pixels. A pane larger than the frame gets a negative offset and starts left of
            // or above the frame.
            int y = guiFrame.getHeight()/2 - structLearnSetup.getPreferredSize().height/2;
            structLearnSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

            // The offsets above were taken from the preferred size before pack(). A change that
            // alters that size after this point would leave the pane off centre.
            structLearnSetup.pack();
            structLearnSetup.setVisible(true);

            resultDescToStatusBar(this);
        }

    }


    /**
     * Naive Bayes Parameter Adaption menu handling
     */
    static class MENU_FILE_NBFineTuningAction extends GarverenAction {

      /** The main GUI frame */
      GarverenGUIFrame guiFrame;
      Domain domain;

      public MENU_FILE_NBFineTuningAction( GarverenGUIFrame guiFrame, String iconPrefix,
                                           JComponent statusBar ) {
        // No icon is passed for this action, unlike the other learning actions.
        super( GarverenGUIConstants.get("MENU_FILE_NBFineTuning"),
               null,
               GarverenHelpConstants.HELP_FILE_NB_FineTuning,
               statusBar
            );

        this.guiFrame = guiFrame;

        putValue( Action.LONG_DESCRIPTION,
                  GarverenGUIConstants.get("MENU_FILE_NBFineTuning_LONG_DESC") );
      }

      public void actionPerformed( final java.awt.event.ActionEvent e ) {
        super.actionPerformed(e);

        // If the activation is done by pressing help key the method call is overridden and return is called.
        if( super.isHelpKeyPressed() )
          return;

        final NBFineTuningSetupPane nbFineTuningSetup = new NBFineTuningSetupPane( guiFrame );

        // Center nbFineTuningSetup in NetworkFrame.
        final int x = guiFrame.getWidth()/2 - nbFineTuningSetup.getPreferredSize().width/2;
        final int y = guiFrame.getHeight()/2 - nbFineTuningSetup.getPreferredSize().height/2;
        nbFineTuningSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

        nbFineTuningSetup.pack();
        nbFineTuningSetup.setVisible(true);

        resultDescToStatusBar(this);
      }
    }


    /**
     * Class for "Tree Augmented Naive Bayes Learning" option in "File" menu.
     *
     */
    static class MENU_FILE_TAN_LearningAction extends GarverenAction {

        /** The main GUI frame instance*/
        GarverenGUIFrame guiFrame;

        public MENU_FILE_TAN_LearningAction( GarverenGUIFrame guiFrame, String iconPrefix,
                                             JComponent statusBar ) {
            super( GarverenGUIConstants.get("MENU_FILE_TAN_Learning"), 
                   GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.TAN_LEARNING.getValue()), 
                   GarverenHelpConstants.HELP_FILE_tan_learning, 
                   statusBar);

            this.guiFrame = guiFrame;

            putValue( Action.LONG_DESCRIPTION, 
                      GarverenGUIConstants.get("MENU_FILE_TAN_Learning_LONG_DESC") );
        }

        public void actionPerformed( final java.awt.event.ActionEvent e ) {
            super.actionPerformed(e);

            // If the activation is done by pressing help key the method call is overridden and return is called.
            if( super.isHelpKeyPressed() )
              return;

            final TanLearningSetupPane tanLearnSetup = new TanLearningSetupPane( guiFrame );

            // Center TanLearnSetup in NetworkFrame.
            final int x = guiFrame.getWidth()/2 - tanLearnSetup.getPreferredSize().width/2;
            final int y = guiFrame.getHeight()/2 - tanLearnSetup.getPreferredSize().height/2;
            tanLearnSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

            tanLearnSetup.pack();
            tanLearnSetup.setVisible(true);

            resultDescToStatusBar(this);
        }
    }
 
    /**
     * This class has no actionPerformed() of its own. Activating it runs only GarverenAction's
     * handling.
     */
    static class MENU_FILE_Save_To_PDF    
	extends GarverenAction { 
	public MENU_FILE_Save_To_PDF(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_pdf, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_PDF_LONG_DESC"));
	}
    }

    static class MENU_FILE_Save_Network_To_PDFAction 
	extends GarverenAction { 
	public MENU_FILE_Save_Network_To_PDFAction(String iconPrefix, 
						   JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    // The selected frame is taken from Garveren.mainFrame, since this action keeps no frame
	    // reference of its own.
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    // Every PDF action here pairs dialog argument 16 with exporter argument 2, and every BMP
	    // action pairs 8 with 0. Change both numbers together when moving an action from one
	    // format to the other.
	    GarverenFileLoader writingDialog = new GarverenFileLoader(16, 5);
	    
	    // Only a dialog result of 0 leads to an export. Any other result exports nothing and
	    // leaves the status bar as it was.
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                // The flag is set before the exporter is built, so the export sees it. This code
                // does not set it back afterwards, so it stays set on the panel.
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  2).export();
		
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Network_To_PDF_W_MonitorsAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Network_To_PDF_W_MonitorsAction(
				      String iconPrefix, 
				      JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_pdf, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(16, 5);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  2).export();
		
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Tables_To_PDFAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Tables_To_PDFAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(16, 5);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		// The tables are exported from the frame's tablePanel field rather than the network panel.
		// The include-monitors flag is therefore not set for this export.
		new ImageExporter(clientFrame.tablePanel,
				  writingDialog.getSelectedFile(),
				  2).export();

		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Probabilities_To_PDFAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Probabilities_To_PDFAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(16, 5);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		new ImageExporter(clientFrame.getNetworkPanel(),
				  writingDialog.getSelectedFile(),
				  true, // indicates that the Probability view needs to be exported 
				  2).export();

		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }
    
                  
    static class MENU_FILE_Save_To_BMP    
	extends GarverenAction { 
	public MENU_FILE_Save_To_BMP(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	  
	}
    }

    static class MENU_FILE_Save_Network_To_BMPAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Network_To_BMPAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(8, 5);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
	    }
	}
    }

    static class MENU_FILE_Save_Network_To_BMP_W_MonitorsAction 
	extends GarverenAction { 
        public MENU_FILE_Save_Network_To_BMP_W_MonitorsAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(8, 5);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Tables_To_BMPAction 
	extends GarverenAction { 
	public MENU_FILE_Save_Tables_To_BMPAction(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(8, 5);

	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		new ImageExporter(clientFrame.tablePanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Probabilities_To_BMPAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Probabilities_To_BMPAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(8, 5);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == 0) {
		new ImageExporter(clientFrame.getNetworkPanel(), 
				  writingDialog.getSelectedFile(),
				  true, // indicates that the Probability view needs to be exported 
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	

	}
    }

    
    static class DATA_FILE_RECENT_FILES 
	extends GarverenAction { 
	public DATA_FILE_RECENT_FILES(String iconPrefix, 
			  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Recent_Files"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.EMPTY.getValue()), 
		  GarverenHelpConstants.HELP_FILE_recently_files, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Recent_Files_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}	    
    }
    
    static class MENU_FILE_RECENT_FILES 
	extends GarverenAction { 
	public MENU_FILE_RECENT_FILES(String iconPrefix, 
			  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Recent_Files"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.EMPTY.getValue()), 
		  GarverenHelpConstants.HELP_FILE_recently_files, 
                  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Recent_Files_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}	    
    }
    
    static class MENU_FILE_CloseAction 
	extends GarverenAction { 

	GarverenGUIFrame guiFrame;

        public MENU_FILE_CloseAction(GarverenGUIFrame guiFrame, String iconPrefix, 
		  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Close"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_CLOSE.getValue()), 
		  GarverenHelpConstants.HELP_FILE_close, 
		  statusBar);
	    this.guiFrame = guiFrame;

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Close_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
	    // The close applies to the network frame selected at the moment the action fires.
	    GarverenNetworkFrame clientFrame = guiFrame.getSelectedNetworkFrame();
	    int returnCode = clientFrame.closeWindow(false, 
						     0);

	    // 1 means the user cancelled the close
	    if (returnCode!=1) {
		try {
		    // The window is closed only when closeWindow() did not return 1. The status bar is
		    // updated only if doCloseWindow() returns without an exception.
		    clientFrame.doCloseWindow();
		    resultDescToStatusBar(this);
		}
		catch (Exception ex) {
		    // Any exception from doCloseWindow() ends here. This error message is the only report,
		    // and the status bar keeps its old text.
		    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_window"));
		}
	    }
	}
    } 
    static class MENU_FILE_Save_To_SVG 
	extends GarverenAction { 
	public MENU_FILE_Save_To_SVG(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_SVG"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_svg, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_SVG_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}
    }
}
