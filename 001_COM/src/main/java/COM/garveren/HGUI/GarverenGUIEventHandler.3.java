package COM.garveren.HGUI;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ParseListener;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class GarverenGUIEventHandler {

     protected GarverenGUIFrame guiFrame;

      static class MENU_FILE_Save_Network_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Network_To_SVGAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_write_svg,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              // When the help key is held, the action does nothing beyond the base class call.
              if (super.isHelpKeyPressed()) return;
              // A network frame must be selected. It is first dereferenced only after the user
              // approves the save dialog.
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(17, 5);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  // The monitor flag is set on the panel itself and stays true after the export.
                  networkPanel.setIncludeMonitors(true);
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  // The status bar shows the action's description followed by ": " and the chosen
                  // path.
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }

      static class MENU_FILE_Save_Network_To_SVG_W_MonitorsAction extends GarverenAction {
          public MENU_FILE_Save_Network_To_SVG_W_MonitorsAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_write_svg,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(16, 5);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  networkPanel.setIncludeMonitors(true);
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }


      static class MENU_FILE_Save_Tables_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Tables_To_SVGAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), null, component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(17, 5);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  // Exports the table panel of the selected frame, not its network panel.
                  ImageExporter ie = new ImageExporter(garverenNetworkFrame.tablePanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }  

      static class MENU_FILE_Save_Probabilities_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Probabilities_To_SVGAction(String iconPrefix, JComponent component) {
              super( GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), null ,component);
              putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;

              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(17, 5);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  // Unlike the network exports, this one leaves the panel's monitor flag as it is.
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), true, 1);
                  ie.export();

                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }



      static class MENU_FILE_Print_NetworkAction extends GarverenAction {
           /**
            * Stays null until the first click, unless it is set by the second constructor.
            */
           NetworkPanel networkPanel = null;
           boolean staticPanel=false;

          public MENU_FILE_Print_NetworkAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Network"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.NETWORK.getValue()),
                    GarverenHelpConstants.HELP_FILE_print_network,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
          }

         public MENU_FILE_Print_NetworkAction(NetworkPanel np, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Network"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                    GarverenHelpConstants.HELP_FILE_print_network,component);
            // Marks the panel as fixed so that actionPerformed never replaces it.
            staticPanel=true;
            this.networkPanel = np;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
         }

          public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
             if(super.isHelpKeyPressed()) return;
             GarverenGUIFrame mainFrame = Garveren.mainFrame;
             
             // If zoom does not equal 100%, display warning
             if(mainFrame.getSelectedNetworkFrame().getNetworkPanel().getScaleFactor() !=1.0f) {
               JOptionPane.showMessageDialog(mainFrame, GarverenGUIConstants.get("MENU_PRINT_Set_scaling_to_1"));
               // At any zoom other than 100% the print dialog is never opened; the user must reset
               // the zoom first.
               return;
             }
             Printer np = new Printer(mainFrame);
             // Centres the dialog over the main frame. For example, a frame 800 wide and a dialog
             // 300 wide give dx = 400 - 150 = 250, so the dialog's left edge sits at frameX + 250.
             int dx = mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
             int dy = mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
             np.setLocation(mainFrame.getX() + dx, mainFrame.getY() + dy);
             // A panel given to the constructor is kept for every call. Otherwise the panel of the
             // frame selected at the moment of the click is printed. The zoom check above always
             // reads the selected frame, even when a fixed panel was given.
             if(!staticPanel) {
                networkPanel = mainFrame.getSelectedNetworkFrame().getNetworkPanel();
             }
             np.printNetwork(networkPanel);
             resultDescToStatusBar(this);
         }
      }


      static class MENU_FILE_Print_Node_TableAction extends GarverenAction {

          public MENU_FILE_Print_Node_TableAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.SHOW_TABLES.getValue()),
                GarverenHelpConstants.HELP_FILE_print_node_table,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Node_Table_LONG_DESC"));
          }

         public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            GarverenGUIFrame mainFrame = Garveren.mainFrame;
            Printer np = new Printer(mainFrame);
            // Packing first makes the preferred size used for centring reflect the laid-out
            // dialog.
            np.pack();
            int dx = mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(mainFrame.getX() + dx, mainFrame.getY() + dy);
            np.printTable(mainFrame.getSelectedNetworkFrame().getNetworkPanel());
            resultDescToStatusBar(this);
         }
      }

      static class MENU_FILE_Print_ProbabilitiesAction extends GarverenAction {
         GarverenGUIFrame guiFrame;
          public MENU_FILE_Print_ProbabilitiesAction(GarverenGUIFrame frame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                GarverenHelpConstants.HELP_FILE_print_probabilities,component);
             this.guiFrame = frame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            // Uses the frame given to the constructor, not the global main frame.
            Printer np = new Printer(guiFrame);
            np.pack();
            int dx = guiFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = guiFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
            np.printProbabilities(guiFrame.getSelectedNetworkFrame().getNetworkPanel());
            resultDescToStatusBar(this);
         }
      }


      static class MENU_FILE_Print_JunctionTreeAction extends GarverenAction {
         JunctionForest junctionForest;

          public MENU_FILE_Print_JunctionTreeAction(JunctionForest junctionForest, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                null,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree_LONG_DESC"));
             this.junctionForest=junctionForest;
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            Printer np = new Printer(Garveren.mainFrame);
            np.pack();
            int dx = Garveren.mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = Garveren.mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(Garveren.mainFrame.getX() + dx, Garveren.mainFrame.getY() + dy);
            try {
                // Any exception, including one from selecting the tree, is shown in an error
                // window. The status bar is updated only when printing succeeds.
                np.printJunctionTree(junctionForest.getSelectedTree(), junctionForest.getAncestor());
                resultDescToStatusBar(this);
            } catch (Exception exception) {
                 new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[]{exception.getMessage()}));
            }
         }
      }


      static class MENU_FILE_Print_ComponentTreeAction extends GarverenAction {
          ComponentTree compTree;

          public MENU_FILE_Print_ComponentTreeAction(ComponentTree compTree, String iconPrefix, JComponent component) {
              super(GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree"),
                      GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                      null, component);
              putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree_LONG_DESC"));
              this.compTree = compTree;
          }

          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              Printer np = new Printer(Garveren.mainFrame);
              np.pack();
              int dx = Garveren.mainFrame.getWidth() / 2 - np.getPreferredSize().width / 2;
              int dy = Garveren.mainFrame.getHeight() / 2 - np.getPreferredSize().height / 2;
              np.setLocation(Garveren.mainFrame.getX() + dx, Garveren.mainFrame.getY() + dy);
              try {
                  // Same handling as the junction tree: errors go to an error window, and the
                  // status bar is written only on success.
                  np.printComponentTree(compTree, compTree.getGarverenNetworkFrame());
                  resultDescToStatusBar(this);
              } catch (Exception exception) {
                  new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[]{exception.getMessage()}));
              }
          }
      }


    /**
      * This class handles selections of data files on the file menu.<br>
      * The class has the following components:<br>
      * <br><code>guiFrame</code> a pointer to the gui frame.
      * <br><code>file</code> the file on the menu.
      */
    static class MENU_FILE_Choose_Data_File_Action extends GarverenAction {
        GarverenGUIFrame guiFrame;
        File file;

        public MENU_FILE_Choose_Data_File_Action( GarverenGUIFrame guiFrame, File file, JComponent component) {
            // No name or icon is given here. The file's path is carried only in the long
            // description.
            super( "", null, component);
            this.guiFrame = guiFrame;
            this.file = file;
            // Only the first character of the constant is used.
            char sepChar = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
            try {
                // The description is the canonical path followed by three separator characters.
                // For example, a path "/data/a.dat" with separator '|' gives "/data/a.dat|||". If
                // the canonical path cannot be resolved, only the message is logged and the
                // description stays unset.
                putValue(LONG_DESCRIPTION, file.getCanonicalPath() + sepChar + sepChar+ sepChar);
            } 
            catch (Exception e) { d.log(e.getMessage()); }
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            DataSet dataSet;
            try {
                dataSet = DataSetLoader.acquireFromFileWithFile(file);
                String tableFrameName = "Data Frame: " + file.getName();
                // The duplicate check runs after the file is loaded, and the frame name holds only
                // the file name. Two files with the same name in different directories therefore
                // count as duplicates, and the second one is not opened.
                if ( guiFrame.getSelectedProject().dataFrameNameIsPresent(tableFrameName) ) {
                     JOptionPane.showMessageDialog(null, "A dataFrame with the name: "+file.getName()+" is already open");
                     return;
                }
                // A null data set opens no frame and shows no message.
                if (dataSet != null) guiFrame.createAndAddDataMatrixFrame(dataSet, file.getName(), false, false);
            }
            catch (Exception exception) {
              // Any failure, including one from the loader, is shown in an error window.
              new GarverenGUIError(exception);
            }
        }
    }

  static class MENU_FILE_Choose_File_Action extends GarverenAction {
          GarverenGUIFrame guiFrame;
          File file;

          public MENU_FILE_Choose_File_Action( GarverenGUIFrame guiFrame, File file, JComponent component) {
            super( "", null, component);
            this.guiFrame = guiFrame;
            this.file = file;
            char sepChar = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
            try {
                 putValue(LONG_DESCRIPTION, file.getCanonicalPath() + sepChar + sepChar+ sepChar);
            }
            catch (Exception e) { d.log(e.getMessage()); }
         }
      public void actionPerformed(ActionEvent e) {
         super.actionPerformed(e);
         if(super.isHelpKeyPressed()) return;
         try {
            // Only OutOfMemoryError is caught, and its message is combined with a memory hint.
            // Other unchecked exceptions leave this method, and the status bar is written only
            // when the frames were created without error.
            guiFrame.createNetworkFrames(file);
            resultDescToStatusBar(this, ": "+ file.getPath());  
         } catch(OutOfMemoryError oome) {
             new GarverenGUIError(oome.getMessage() + GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
         }
       }
    }

      static class MENU_FILE_ExitAction extends GarverenAction {
         GarverenGUIFrame guiFrame;

          public MENU_FILE_ExitAction(GarverenGUIFrame guiFrame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Exit"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EXIT.getValue()),
                    GarverenHelpConstants.HELP_FILE_exit,component);
             this.guiFrame = guiFrame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Exit_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
             if(super.isHelpKeyPressed()) return;
             guiFrame.closeFrame();
          }
      }

      static class MENU_FILE_SimulateCasesAction extends GarverenAction {
      GarverenGUIFrame guiFrame;

          public MENU_FILE_SimulateCasesAction(GarverenGUIFrame guiFrame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.SIMULATE.getValue()),
                    GarverenHelpConstants.HELP_FILE_case_button,component);
             this.guiFrame = guiFrame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Simulate_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            // A network frame must be selected. The domain comes from its belief bars.
            Domain domain = guiFrame.getSelectedNetworkFrame().beliefBars.getDomain();

            // On this platform only the static simulation pane is offered, with no tabs.
            if(Platform.regular) {
                SimulateCasesPane panel = new SimulateCasesPane(domain,guiFrame);
                // The dialog is non-modal, so the main window stays usable while it is open.
                JDialog dialog = new JDialog(guiFrame,GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"), false);
                dialog.setContentPane(panel);
                // The position is computed from the content's preferred size before pack, so
                // centring uses that size and not the packed one.
                int dx = guiFrame.getWidth()/2 - panel.getPreferredSize().width/2;
                int dy = guiFrame.getHeight()/2 - panel.getPreferredSize().height/2;
                dialog.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
                dialog.pack();
                dialog.setVisible(true);
                // Resizability is switched off only after the dialog has been shown.
                dialog.setResizable(false);
                // Enter triggers the Simulate button.
                dialog.getRootPane().setDefaultButton(panel.simulate);
                resultDescToStatusBar(this);
            }
            else {
                JTabbedPane tabbedPane = new JTabbedPane();
                SimulateCasesPane panel1 = new SimulateCasesPane(domain,guiFrame);
                // Tab order matters: the enable call below addresses the sequence tab by index 1
                // because it is added second.
                tabbedPane.add("Static Simulation",panel1);
                tabbedPane.add(GarverenGUIConstants.get("SIMULATECASES_SimulateSequence"),SequenceSampler.getSequenceSamplerPanel(domain));

                // The sequence simulation tab is only enabled for DBN domains
                tabbedPane.setEnabledAt(1,GarverenGUIUtils.isDBNDomain(domain));

                JDialog dialog = new JDialog(guiFrame,GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"), false);
                dialog.setContentPane(tabbedPane);
                int dx = guiFrame.getWidth()/2 - tabbedPane.getPreferredSize().width/2;
                int dy = guiFrame.getHeight()/2 - tabbedPane.getPreferredSize().height/2;
                dialog.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
                dialog.pack();
                dialog.setVisible(true);
                dialog.setResizable(false);
                // The default button stays the static pane's Simulate button even while the
                // sequence tab is selected.
                dialog.getRootPane().setDefaultButton(panel1.simulate);
                resultDescToStatusBar(this);
            }
          }
      }


     static class MENU_FILE_Load_CaseAction extends GarverenAction {

         public MENU_FILE_Load_CaseAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Load_Case"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.LOAD_CASE.getValue()),
                    GarverenHelpConstants.HELP_FILE_load_case,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Load_Case_LONG_DESC"));
         }

         public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;

            try {
              GarverenFileLoader fileLoader = null;
              File caseFile;
              fileLoader = new GarverenFileLoader(9, Garveren.mainFrame.getMostRecentCaseFile(), 0);
              if ( fileLoader.showOpenDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                 caseFile = fileLoader.getSelectedFile();
                 // The file is remembered as most recent before it is parsed, so the next open
                 // dialog starts from it even when parsing fails.
                 Garveren.mainFrame.setMostRecentCaseFile(caseFile);
                 BeliefBarPanel runTimePanel = Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel();
                 Domain domain = runTimePanel.getDomain();
                 CaseParseListener ppl = new CaseParseListener();
                 // A parse failure is swallowed here so that propagation, the belief bars and the
                 // button states are still refreshed for whatever the case file set before the
                 // failure.
                 try { domain.parseCase(caseFile.getAbsolutePath(), ppl); } catch (ExceptionParse pe) {}
                 runTimePanel.propagateIfNecessary();
                 runTimePanel.update();
                 NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
                 np.updateButtonAndMenuStates();
                 np.repaint();
                 // This action writes its result to the log file instead of the status bar.
                 resultDescToLogFile(this, ": "+ caseFile.getAbsolutePath());
              }
           } catch (ExceptionParse pe) {
           } catch (ExceptionIO exceptionIO) {
               new GarverenGUIError(exceptionIO.getMessage());
           } catch (Exception exception) {
               new GarverenGUIError(exception);
           }

        }
    }

    /**
     * Collects the parse errors reported while a case file is read into a domain.
     */
    static class CaseParseListener implements ParseListener {
        String errMsg = "";
        int line = 0;
        boolean errors = false;

        public  CaseParseListener() {
        }

        /**
         * Only the first error is stored. Every later error opens an error window showing the
         * stored first line and message, not the arguments of the current call, so a case file
         * with exactly one error opens no window from this listener.
         */
        public void parseError(int line, String errMsg) {
            if (errors == false) {
                this.line = line;
                this.errMsg = errMsg;
                errors = true;
            }
            else
                new GarverenGUIError(GarverenGUIConstants.get("str_error_in_case_file_line_ARG0_lb_ARG1", new String[] {""+this.line, this.errMsg}) );
        }
    }


}
