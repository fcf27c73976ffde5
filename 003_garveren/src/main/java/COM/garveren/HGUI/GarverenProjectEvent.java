/*
 * Each toolbar click is routed by comparing its action command with the frame's constants, in
 * order. Only the first match runs, and a command that matches none does nothing. The five
 * creation tools and the select tool each do two things: they set a numeric edit mode on the
 * project frame's network panel and write a help text to the GUI frame's status bar. The remaining
 * commands hand the work to the panel or the frame.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * Handles a project frame's toolbar commands by matching the action command against
 * GarverenNetworkFrame constants. Any ExceptionGarveren is shown through GarverenGUIError and does not
 * propagate.
 */
public class GarverenProjectEvent implements ActionListener 
{
  
  /**
   * guiFrame supplies the properties pane, the status bar and the desktop. projectFrame is the
   * frame whose network panel most branches change.
   */
  private GarverenGUIFrame guiFrame;
  private GarverenNetworkFrame projectFrame;

  public GarverenProjectEvent(GarverenGUIFrame guiFrame, GarverenNetworkFrame projectFrame)
  {
    this.guiFrame = guiFrame;
    this.projectFrame = projectFrame;
  }
  
  /** Method that will be called when an event occurs
   *  @param event - The event object
   */
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try{ 
      //analyze source of event
      if (event.getActionCommand().equals(GarverenNetworkFrame.NODE_PROPERTIES_ACTION))
      {
        // Unlike the tool branches, this one clears the status bar instead of writing a tool
        // description.
        guiFrame.activateNodePropertiesPane();
        guiFrame.statusBar.clear();
      } 
      else if (event.getActionCommand().equals(GarverenNetworkFrame.SELECT_ACTION)) {
        // writeResult receives the text unchanged, including its '|' separators.
        String desc = "The Select Tool is used for selecting and positioning nodes and links"+
        		"|||Click (or click and drag) left mouse button to select nodes or a link (use Shift key to select multiple nodes)";
        // The modes used here are 0 for select and 1 to 5 for the creation tools in the order
        // below. The instance branch also falls back to 0.
        projectFrame.getNetworkPanel().setEditMode(0);
        guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.DISCRETE_CHANCE_ACTION)) {
          String desc = "The Discrete Chance Tool is used for creating discrete chance nodes||"+
      		"This action is unavailable in Run Mode|Click left mouse button to create a discrete chance node (use Shift key for multiple creations)";
          projectFrame.getNetworkPanel().setEditMode(1);
          guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.CONTINUOUS_CHANCE_ACTION)) {
          String desc = "The Continuous Chance Tool is used for creating continuous chance nodes|"+
              "Continuous chance nodes are not allowed to co-exist with decision and utility nodes|This action is unavailable in Run Mode|"+
              "Click left mouse button to create a continuous chance node (use Shift key for multiple creations)";
          projectFrame.getNetworkPanel().setEditMode(2);
          guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.LINK_ACTION)) {
          String desc = "The Link Tool is used for creating links between nodes||"+
              "This action is unavailable in Run Mode|Click and drag left mouse button to create a link (use Shift key for multiple creations)";
          projectFrame.getNetworkPanel().setEditMode(3);
          guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.UTILITY_ACTION)) {
          String desc = "The Utility Tool is used for creating utility nodes|"+
              "Utility nodes are not allowed to co-exist with continuous chance nodes|This action is unavailable in Run Mode|"+
              "Click left mouse button to create a utility node (use Shift key for multiple creations)";
          projectFrame.getNetworkPanel().setEditMode(4);
          guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.DISCRETE_DECISION_ACTION)) {
          String desc = "The Decision Tool is used for creating discrete decision nodes|"+
              "Decision nodes are not allowed to co-exist with continuous chance nodes|This action is unavailable in Run Mode|"+
              "Click left mouse button to create a decision node (use Shift key for multiple creations)";
          projectFrame.getNetworkPanel().setEditMode(5);
          guiFrame.statusBar.writeResult(desc);
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.INSTANCE_ACTION)) {
          // PopupClassesList fills this popup with classes ordered against the network panel's
          // home class.
          JPopupMenu popup = new JPopupMenu();
          PopupClassesList classList = new PopupClassesList(popup);
          // This local hides the field, so the popup is built for the desktop's selected frame.
          // That frame must be a GarverenNetworkFrame or the cast throws.
          GarverenNetworkFrame projectFrame = (GarverenNetworkFrame)guiFrame.desktop.getSelectedFrame();
          AbstractButton comp = projectFrame.getEditButton(GarverenNetworkFrame.INSTANCE_ACTION);
          classList.orderClasses(guiFrame,projectFrame.networkPanel.getHomeClass());
          // Switching back to select mode means no creation tool stays active while the class
          // popup is open.
          projectFrame.getNetworkPanel().setEditMode(0);
          // The popup's x is 6 pixels right of the button, and its y is two button heights plus 3
          // below the button's top. For example, a button at y=10 with height 20 puts the popup at
          // y=53.
          popup.show(projectFrame,comp.getX()+6, comp.getY()+2*comp.getHeight()+3);        
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.REVERSE_LINK_ACTION)) {
          projectFrame.getNetworkPanel().reverseSelectedLink();
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.ADD_STATE_ACTION)) {
        projectFrame.getNetworkPanel().addStateToRelevantNode();
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.REMOVE_STATE_ACTION)) {
        projectFrame.getNetworkPanel().deleteStateFromRelevantNode();
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.TABLE_WINDOW_ACTION)) {
        // The event source must be a JToggleButton, or the cast throws ClassCastException, which
        // this catch does not handle. Its selected state after the click decides whether the table
        // window is shown or hidden.
        projectFrame.showTableWindow(((JToggleButton)event.getSource()).isSelected());
      } else if (event.getActionCommand().equals(GarverenNetworkFrame.ARRANGE_TABLES_ACTION)) {
        projectFrame.arrangeTables();
      }
    } catch(ExceptionGarveren exception) { new GarverenGUIError(exception); } 
  }
}
