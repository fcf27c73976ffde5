package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Holds the menu and toolbar actions as static nested classes; each is built from a label key, an
 * icon path prefix, a help topic and a source component.
 */
public class GarverenGUIEventHandler {
    protected GarverenGUIFrame guiFrame;

    /**
     * Save case menu choice
     *
     */
    static class MENU_FILE_Save_CaseAction extends GarverenAction {
        /**
         * Save case menu choice constructor
         *
         */
        public MENU_FILE_Save_CaseAction(String IconPath,
                JComponent source) {
            // IconPath is prefixed directly to the icon name, so it must already end with any
            // separator the path needs.
            super(GarverenGUIConstants.get("MENU_FILE_Save_Case"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.SAVE.getValue()),
                    GarverenHelpConstants.HELP_FILE_save_case, source);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_FILE_Save_Case_LONG_DESC"));
        }

        /**
         * Save case menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            // The base action handles the event first; when it reports the help key, the command
            // itself does not run. Every action in this class keeps this order.
            if (super.isHelpKeyPressed())
                return;

            try {
                // The save dialog starts from the most recent case file.
                GarverenFileLoader fileChooser = new GarverenFileLoader(
                        9,
                        Garveren.mainFrame.getMostRecentCaseFile(), 5);

                // A cancelled or closed dialog leaves both the most recent case file and the
                // domain untouched.
                if (fileChooser.showSaveDialog(Garveren.mainFrame)
                        == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The file is recorded as the most recent case file before the save, so it
                    // stays recorded even if saveCase throws.
                    Garveren.mainFrame.setMostRecentCaseFile(file);
                    // The case is saved from the domain behind the belief bar panel of the
                    // currently selected network frame.
                    Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel().getDomain()
                            .saveCase(file.getAbsolutePath());
                    // Reached only after saveCase returns, so the path appears on the status bar
                    // only for a completed save.
                    resultDescToStatusBar(this, ": "
                            + file.getAbsolutePath());
                }
            }
            catch (Exception exception) {
                // Any exception from the dialog, the frame lookup or the save is reported through
                // GarverenGUIError rather than reaching the caller.
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Cut menu choice
     *
     */
    static class MENU_EDIT_CutAction extends GarverenAction {
        /**
         * Cut menu choice constructor
         *
         */
        NetworkPanel panel = null;
        /**
         * Set by both constructors; in the panel constructor it comes from the panel.
         */
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_CutAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Cut"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CUT.getValue()),
                    GarverenHelpConstants.HELP_FILE_cut, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Cut_LONG_DESC"));
        }

        public MENU_EDIT_CutAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Cut"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CUT.getValue()),
                    GarverenHelpConstants.HELP_FILE_cut, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Cut menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// When built with a panel, the cut acts on that panel directly and ignores the
            		// menu state; only nodes and images are cut, while text labels are cut only on
            		// the frame path below.
            		if (panel!=null) {
                		panel.cutSelectedNodes();
                		// Cut passes true here where Copy passes false.
                		panel.copySelectedImages(true);
            		}
            		else
            			if (!guiFrame.menuIsMinimized()) {
                        	// Nodes are cut first, then images, then text labels; each call looks
                        	// up the selected frame again.
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().cutSelectedNodes();
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedImages(true);
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().cutSelectedTextLabels();
            			};
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Copy menu choice
     *
     */
    static class MENU_EDIT_CopyAction extends GarverenAction {
        /**
         * Copy menu choice constructor
         *
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_CopyAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Copy"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.COPY.getValue()),
                    GarverenHelpConstants.HELP_FILE_copy, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Copy_LONG_DESC"));
        }

        public MENU_EDIT_CopyAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Copy"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.COPY.getValue()),
                    GarverenHelpConstants.HELP_FILE_copy, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Copy menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// With a panel, nodes, text labels and images are all copied, and the menu
            		// state is not checked.
            		if (panel!=null) {
                		panel.copySelectedNodes();
                		panel.copySelectedTextLabels();
                		panel.copySelectedImages(false);
            		}
            		else {
            			// Only node copying depends on the menu state; the text labels and images
            			// below are copied from the selected frame even when the menu is
            			// minimized.
            			if (!guiFrame.menuIsMinimized()) {
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedNodes();
            			}
                    	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedTextLabels();
                    	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedImages(false);
            		};
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Paste menu choice
     *
     */
    static class MENU_EDIT_PasteAction extends GarverenAction {
        /**
         * Paste menu choice constructor
         *
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_PasteAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Paste"), GarverenGUIConstants
                    .readImageIcon(IconPath + GarverenIcons.PASTE.getValue()),
                    GarverenHelpConstants.HELP_FILE_paste, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Paste_LONG_DESC"));
        }

        public MENU_EDIT_PasteAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Paste"), GarverenGUIConstants
                    .readImageIcon(IconPath + GarverenIcons.PASTE.getValue()),
                    GarverenHelpConstants.HELP_FILE_paste, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Paste menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// With a panel, nodes and images are pasted but text labels are not, and the
            		// menu state is not checked.
            		if (panel!=null) {
                		panel.pasteBufferedNodes();
                		panel.pasteImages();
            		}
            		else {
            			if (!guiFrame.menuIsMinimized()) {
                    		// The selected frame is looked up once and reused, so all three pastes
                    		// go to the same panel.
                    		GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
                    		frame.getNetworkPanel().pasteBufferedNodes();
                    		frame.getNetworkPanel().pasteImages();
                    		frame.getNetworkPanel().pasteBufferedTextLabels();
            			}
            		}
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Delete menu choice
     *
     */
    static class MENU_EDIT_DeleteAction extends GarverenAction {
        /**
         * Delete menu choice constructor
         *
         */
        public MENU_EDIT_DeleteAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Delete"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DELETE.getValue()),
                    GarverenHelpConstants.HELP_FILE_delete, source);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Delete_LONG_DESC"));
        }

        /**
         * Delete menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            try {
            		// The guiFrame given to the constructor is not stored; deletion always acts on
            		// the selected frame of Garveren.mainFrame, and only while its menu is not
            		// minimized.
            		if (!Garveren.mainFrame.menuIsMinimized())
                    Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel()
                            .deleteSelectedObjects();
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Move Image Front menu choice
     *
     */
    static class MENU_EDIT_Move_Image_FrontAction extends GarverenAction {
        /**
         * Move Image Front  menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Move_Image_FrontAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Move_Image_Front"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.UP_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Move_Image_Front_LONG_DESC"));

        }

        /**
         * Move Image Front menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // No menu check and no catch here, so any exception from the lookup or the reorder
           // reaches the caller; Front passes true and Back passes false.
           guiFrame.getSelectedNetworkFrame().getNetworkPanel()
           .reorderImages(true);
        }
    }

    /**
     * Move Image Back menu choice
     *
     */
    static class MENU_EDIT_Move_Image_BackAction extends GarverenAction {
        /**
         * Move Image Back menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Move_Image_BackAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Move_Image_Back"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DOWN_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Move_Image_Back_LONG_DESC"));

        }

        /**
         * Move Image Back menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // Same as the Front action, except that false is passed.
           guiFrame.getSelectedNetworkFrame().getNetworkPanel()
           .reorderImages(false);
        }
    }

    /**
     * Change Image menu choice
     *
     */
    static class MENU_EDIT_Change_ImageAction extends GarverenAction {
        /**
         * Change Image menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Change_ImageAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Change_Image_Path"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DBL_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Change_Image_Path_LONG_DESC"));

        }

        /**
         * Change Image menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            NetworkPanel panel=guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            // Requires at least one selected image component; only the first one in the selection
            // is changed, and the menu state is not checked.
            panel.selectedImageComponents.get(0).changeImage();

        }
    }

    /**
     * Image Component tool menu choice
     *
     */
    static class MENU_EDIT_ImageComponent_ToolAction extends GarverenAction {
        /**
         * Image Component tool menu choice constructor
         *
         */
    	 GarverenGUIFrame guiFrame;

        public MENU_EDIT_ImageComponent_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_ImageComponent_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.IMAGECOMPONENT.getValue()),
                    GarverenHelpConstants.HELP_FILE_textlabel, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_ImageComponent_Tool_LONG_DESC"));
        }

        /**
         * Image Component tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // Nothing happens while the menu is minimized, including the status update.
            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame().getNetworkPanel();
                networkPanel.setEditMode(11);
                // Button and menu states are refreshed right after the mode change; the other tool
                // actions here leave that refresh out.
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Reverse Link Component menu choice
     *
     */
    static class MENU_EDIT_Reverse_LinkAction extends GarverenAction {
        /**
         * Reverse link menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Reverse_LinkAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DBL_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_reverse_link, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Reverse_Link_LONG_DESC"));

        }

        /**
         * Reverse link component menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // The frame is looked up outside the try, and the menu state is not checked.
           GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
           try {
               // Only ExceptionGarveren is caught; other exceptions, including a failure in the frame
               // lookup above, reach the caller.
               frame.getNetworkPanel().reverseSelectedLink();
           }
           catch (ExceptionGarveren exceptionGarveren) {
               new GarverenGUIError(exceptionGarveren);
           }
        }
    }

    /**
     * Add state menu choice
     *
     */
    static class MENU_EDIT_Add_StateAction extends GarverenAction {
        /**
         * Add state menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Add_StateAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Add_State"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.PLUS.getValue()),
                    GarverenHelpConstants.HELP_FILE_add_state, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Add_State_LONG_DESC"));
        }

        /**
         * Add state menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The frame is looked up outside the try, and the menu state is not checked.
            GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();

            try {
                // Only ExceptionGarveren is caught; a failure in the frame lookup above is outside
                // the try and reaches the caller.
                frame.getNetworkPanel().addStateToRelevantNode();
            }
            catch (ExceptionGarveren exceptionGarveren) {
                new GarverenGUIError(exceptionGarveren);
            }
        }
    }

    /**
     * Delete state menu choice
     *
     */
    static class MENU_EDIT_Delete_StateAction extends GarverenAction {
        /**
         * Delete state menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Delete_StateAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Delete_State"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.MINUS.getValue()),
                    GarverenHelpConstants.HELP_FILE_del_state, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Delete_State_LONG_DESC"));
        }

        /**
         * Delete state menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The frame is looked up outside the try, and the menu state is not checked.
            GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();

            try {
                // Only ExceptionGarveren is caught; a failure in the frame lookup above is outside
                // the try and reaches the caller.
                frame.getNetworkPanel().deleteStateFromRelevantNode();
            }
            catch (ExceptionGarveren exceptionGarveren) {
                new GarverenGUIError(exceptionGarveren);
            }
        }
    }

    /**
     * Select Tool menu choice
     *
     */
    static class MENU_EDIT_Select_ToolAction extends GarverenAction {
        /**
         * Select Tool menu choice constructor
         *
         */
        GarverenNetworkFrame projectFrame = null;
        GarverenGUIFrame  guiFrame;

        public MENU_EDIT_Select_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Select_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CURSOR.getValue()),
                    GarverenHelpConstants.HELP_FILE_select, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Select_Tool_LONG_DESC"));
        }

        /**
         * Select Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // The menu state is checked before the frame is looked up, so a minimized menu leaves
           // the mode and the button untouched.
           if (!guiFrame.menuIsMinimized()) {
            	// When projectFrame is set it takes precedence over the frame selected in
            	// guiFrame; it starts as null, so by default the selected frame is used.
            	GarverenNetworkFrame frame=projectFrame!=null?projectFrame:guiFrame
                        .getSelectedNetworkFrame();
                AbstractButton button = frame
                        .getEditButton("SelectTool");
                // Unlike the node tools, the select tool is set without checking isInEditMode, so
                // it can be chosen from any mode.
                frame.getNetworkPanel()
                        .setEditMode(0);
                // The panel's mode is set first and the SelectTool button is marked selected
                // afterwards, so the toolbar shows the mode the panel is already in.
                button.setSelected(true);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Discrete Chance Tool menu choice
     *
     */
    static class MENU_EDIT_Discrete_Chance_ToolAction extends GarverenAction {
        /**
         * Discrete Chance Tool menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Discrete_Chance_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.D_NODE.getValue()),
                    GarverenHelpConstants.HELP_FILE_discrete_chance_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Discrete_Chance_Tool_LONG_DESC"));
        }

        /**
         * Discrete Chance Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The menu check comes before the edit-mode check; both must pass before the mode
            // changes.
            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // A node tool is only armed while the panel is already in edit mode; otherwise the
                // action returns without changing the mode or the status bar.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(1);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Continuous Chance Tool menu choice
     *
     */
    static class MENU_EDIT_Continuous_Chance_ToolAction extends GarverenAction {
        /**
         * Continuous Chance Tool menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Continuous_Chance_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.C_NODE.getValue()),
                    GarverenHelpConstants.HELP_FILE_continuous_chance_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Continuous_Chance_Tool_LONG_DESC"));
        }

        /**
         * Continuous Chance Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the discrete chance tool: nothing changes unless the
                // panel is in edit mode.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(2);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Link Tool menu choice
     *
     */
    static class MENU_EDIT_Link_ToolAction extends GarverenAction {
        /**
         * Link Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Link_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Link_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.EDGE.getValue()),
                    GarverenHelpConstants.HELP_FILE_link, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Link_Tool_LONG_DESC"));
        }

        /**
         * Link Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	// Unlike the node tools, the link tool is set without checking isInEditMode.
            	guiFrame.getSelectedNetworkFrame().getNetworkPanel()
                        .setEditMode(3);
                resultDescToStatusBar(this,false);
            }
        }
    }


    /**
     * Utility Tool menu choice
     *
     */
    static class MENU_EDIT_Utility_ToolAction extends GarverenAction {
        /**
         * Utility Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Utility_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.UTILITY.getValue()),
                    GarverenHelpConstants.HELP_FILE_utility_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Utility_Tool_LONG_DESC"));
        }

        /**
         * Utility Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the other node tools.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(4);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Function Tool menu choice
     *
     */
    static class MENU_EDIT_Function_ToolAction extends GarverenAction {
        /**
         * Function Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Function_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Function_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.FUNCTION.getValue()),
                    GarverenHelpConstants.HELP_FILE_function_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Function_Tool_LONG_DESC"));
        }

        /**
         * Function Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the other node tools; returning here also skips the
                // status update below.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(7);
            }
            // This status update sits outside the menu check, so it also runs when the menu is
            // minimized; it is still skipped when the panel is not in edit mode, because of the
            // early return above.
            resultDescToStatusBar(this,false);
        }
    }
}
