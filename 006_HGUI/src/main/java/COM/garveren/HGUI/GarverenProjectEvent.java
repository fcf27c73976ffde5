/*
 * Turns action commands from a project frame's edit toolbar into calls on that frame's network
 * panel, its table window and the main GUI frame's status bar. Tool commands set the panel's edit
 * mode to a number from 0 to 5 and show the matching localized long description. The instance tool
 * pops up a list of classes instead. The listener holds the two frames passed to its constructor
 * and keeps no other state.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * Handles the edit tool and table actions of a project frame.
 */
public class GarverenProjectEvent implements ActionListener{
    private GarverenGUIFrame guiFrame;
	private GarverenProjectFrame projectFrame;

	public GarverenProjectEvent(GarverenGUIFrame gui, GarverenProjectFrame project){
	    guiFrame = gui;
	    projectFrame = project;
	}

	/**
	 * Commands that match no branch are ignored. A null action command throws a
	 * NullPointerException, which is not caught here. Only ExceptionGarveren is reported, through
	 * GarverenGUIError.
	 */
	public void actionPerformed(ActionEvent e){
		try{
			if (e.getActionCommand().equals("NodeProperties")){
			    guiFrame.activateNodePropertiesPane();
				// Opening the properties pane empties the status bar, whereas the tool commands
				// write a description into it.
				guiFrame.statusBar.clear();
			}
		    else if (e.getActionCommand().equals("SelectTool")){
		    	String message = GarverenGUIConstants.get("MENU_EDIT_Select_Tool_LONG_DESC");
		    	// Each tool command maps to a fixed mode number: SelectTool 0, DCNodeTool 1,
		    	// CCNodeTool 2, LinkTool 3, UtilityTool 4 and DecisionTool 5.
		    	projectFrame.getNetworkPanel().setEditMode(0);
		    	guiFrame.statusBar.writeResult(message);
			}
		    else if (e.getActionCommand().equals("DCNodeTool")){
		    	String message = GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool_LONG_DESC");
		    	projectFrame.getNetworkPanel().setEditMode(1);
		    	guiFrame.statusBar.writeResult(message);
		    }
			else if (e.getActionCommand().equals("CCNodeTool")){
				String message = GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool_LONG_DESC");
				projectFrame.getNetworkPanel().setEditMode(2);
				guiFrame.statusBar.writeResult(message);
			}
			else if (e.getActionCommand().equals("LinkTool")){
			    String message = GarverenGUIConstants.get("MENU_EDIT_Link_Tool_LONG_DESC");
				projectFrame.getNetworkPanel().setEditMode(3);
				guiFrame.statusBar.writeResult(message);
			}
			else if (e.getActionCommand().equals("UtilityTool")){
			    String message = GarverenGUIConstants.get("MENU_EDIT_Utility_Tool_LONG_DESC");
				projectFrame.getNetworkPanel().setEditMode(4);
				guiFrame.statusBar.writeResult(message);
			}
		    else if (e.getActionCommand().equals("DecisionTool")){
		    	String message = GarverenGUIConstants.get("MENU_EDIT_Decision_Tool_LONG_DESC");
				projectFrame.getNetworkPanel().setEditMode(5);
				guiFrame.statusBar.writeResult(message);
			}
		    else if(e.getActionCommand().equals("InstanceTool")){
		    	JPopupMenu menu = new JPopupMenu();
				PopupClassesList list = new PopupClassesList( menu );
				// The instance tool acts on the desktop's currently selected frame, which may not
				// be projectFrame, and casts it to a project frame.
				GarverenProjectFrame p = (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
				// reference button for the popup menu
				AbstractButton b=p.getEditButton("InstanceTool");
				list.orderClasses( guiFrame, p.getNetworkPanel().getHomeClass() );
				// Mode 0 is the mode SelectTool sets, so the panel is back in select mode while
				// the class list is open.
				p.getNetworkPanel().setEditMode(0);
				// The popup opens below the button: for a button at x 10 and y 5 with height 20,
				// it appears at x 16 and y 48 in the frame's coordinates.
				menu.show( p, b.getX()+6, b.getY()+2*b.getHeight()+3 );
			}
		    else if(e.getActionCommand().equals("ReverseLink")) {
		    	projectFrame.getNetworkPanel().reverseSelectedLink();
			}
		    else if(e.getActionCommand().equals("AddState")) {
		    	projectFrame.getNetworkPanel().addStateToRelevantNode();
			}
		    else if(e.getActionCommand().equals("RemoveState")) {
		    	projectFrame.getNetworkPanel().deleteStateFromRelevantNode();
			}
		    else if (e.getActionCommand().equals("ShowTableWindow")) {
		        // The toggle button's new selected state decides whether the table window is shown
		        // or hidden, so the event source has to be a JToggleButton.
		        projectFrame.showTableWindow(((JToggleButton)e.getSource()).isSelected());
			}
		    else if (e.getActionCommand().equals("ArrangeTables")) {
		        projectFrame.arrangeTables();
			}
		}
		catch (ExceptionGarveren ex) {
			new GarverenGUIError (ex);
		}
	}
}
