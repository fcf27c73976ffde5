/*
 * Shows a small undecorated, always-on-top message with a Close button while a long computation
 * runs, and lets that computation learn whether Close was clicked. setOwner must be called first,
 * since it builds the dialog and captures the system event queue. push and pop keep a nesting
 * count, and a push made while no poll thread exists starts one that repaints the panel, drains
 * pending events, counts a click inside the button's bounds as an abort and posts every other
 * event back. checkCancel throws InterruptedByUser once an abort was seen, and pop reaching zero
 * or clearAll stops polling and hides the message.
 */
package COM.garveren.HGUI;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Busy {
    /**
     * Written by the poll thread and read by the computing thread, hence volatile; userAborted is
     * reset only when a new poll thread starts.
     */
    private static volatile boolean userAborted;
    private static volatile boolean stopPolling;
    private static volatile Thread pollThread = null;
    private static JDialog msgDialog;
    private static JPanel msgPanel;
    private static JLabel msgLabel;
    private static JButton cancelBtn;    
    private static Rectangle panelRect;
    private static Rectangle btnArea;
    private static EventQueue eventQueue;
    /**
     * Nesting depth of push calls; the message is hidden only when pop brings it back to zero.
     */
    private static int stackSize = 0;
    private static Dimension size = new Dimension(200,75);
    private static Window owner;
    
    /**
     * Extends Throwable rather than Exception, so catch (Exception) blocks in the computation do
     * not swallow the abort.
     */
    protected static class InterruptedByUser extends Throwable {
    }
    protected static void setOwner(JDialog d){
        owner = d;
        if(owner instanceof Dialog){
            msgDialog = new JDialog((Dialog) owner);            
        }
        if(owner instanceof Frame){
            msgDialog = new JDialog((Frame) owner);        
        }    
        msgDialog.setAlwaysOnTop(true);	
        msgDialog.setUndecorated(true);
        // Not focusable, so showing it does not take focus away from the owner.
        msgDialog.setFocusableWindowState(false);
        
        msgDialog.setPreferredSize(size);
        msgDialog.setMaximumSize(size);
        msgDialog.setMinimumSize(size);
        msgDialog.setSize(size);
        
        msgDialog.setBackground(Color.RED);
        msgPanel = new JPanel(new GridLayout(2,1));  
        msgPanel.setBackground(Color.RED);        
        msgLabel = new JLabel("Computing. Please wait...");        
        msgPanel.add(msgLabel);
        cancelBtn = new JButton("Close");
        msgPanel.add(cancelBtn);
        msgDialog.add(msgPanel);
        eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    }
    protected static void push(){
        ++stackSize;
        Throwable th = new Throwable(); 
        StackTraceElement [] ste = th.getStackTrace();
        
        msgDialog.setPreferredSize(size);
        msgDialog.setMaximumSize(size);
        msgDialog.setMinimumSize(size);
        msgDialog.setSize(size);        
                
        if(owner.isVisible()){
            GarverenGUIUtils.centerComponent(owner, msgDialog);
        } else {
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, msgDialog);
        }
        
        msgDialog.setVisible(true);
        
        // Captured after the dialog is shown, so the bounds come from the laid-out components; the
        // poll thread repaints this area and hit-tests clicks against it.
        panelRect = new Rectangle(msgPanel.getSize());        
        btnArea = new Rectangle(cancelBtn.getLocation(),cancelBtn.getSize());
        if (pollThread == null) {
            userAborted = false;
            stopPolling = false;
            pollThread = new Thread(
                    new Runnable() {
                public void run() {
                    // drain the event queue, watching for clicks on the close
                    // button, and repost every other event
                    LinkedList eventsToRepost = new LinkedList();                    
                    // The identity check ends this thread once clearAll nulls pollThread, even if
                    // a later push has reset stopPolling and started a replacement.
                    while (!stopPolling && pollThread == Thread.currentThread()) {
                        msgPanel.paintImmediately((int) panelRect.getX(), (int) panelRect.getY(), (int) panelRect.getWidth(), (int) panelRect.getHeight());
                        try {
                            while (eventQueue.peekEvent() != null) {
                                AWTEvent ev = eventQueue.getNextEvent();

                                if (ev.getID() == MouseEvent.MOUSE_CLICKED && ev.getSource() == msgDialog) {
                                    MouseEvent mev = (MouseEvent) ev;
                                    int x = mev.getX();
                                    int y = mev.getY();
                                    // Strict comparisons, so a click exactly on the button's edge
                                    // is not an abort.
                                    if (x > btnArea.getX() && x < btnArea.getX() + btnArea.getWidth() && y > btnArea.getY() && y < btnArea.getY() + btnArea.getHeight()) {
                                        userAborted = true;
                                        stopPolling = true;
                                    }
                                } else {
                                    eventsToRepost.add(ev);
                                }
                            }
                        } catch (InterruptedException ex) {
                            System.out.println(ex);
                        }
                        Iterator iter = eventsToRepost.iterator();
                        while (iter.hasNext()) {
                            AWTEvent repost = (AWTEvent) iter.next();                            
                            eventQueue.postEvent(repost);
                        }
                        eventsToRepost.clear();
                        try {
                            // Polls about twice a second, so a click on Close is noticed within
                            // roughly half a second.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    
                    
                }
            }
            );
            pollThread.start();
        }
        
    }
    protected static void pop(){
        // A pop at zero is ignored, so extra pops cannot make the count negative.
        if (stackSize > 0) {
            --stackSize;
            if (stackSize == 0) { // if computation is finished shut down polling
                clearAll();
            }
        }
        
        
    }
    protected static void clearAll(){
        stackSize = 0;
        stopPolling = true;
        pollThread = null;
        
        msgDialog.setVisible(false);
    }
    
    protected static void checkCancel() throws InterruptedByUser{
        if (userAborted) {
            throw new InterruptedByUser();
        }
    }
}
