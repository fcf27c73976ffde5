/*
 * Shows a small always-on-top "Computing" popup with a Close button while long work runs, and lets
 * that work learn whether the user pressed Close. Call setOwner first, to build the popup; push
 * and pop can nest, and only the outermost pop hides it. While the popup is up, a background
 * thread repaints it about every 500 ms and scans the system event queue for clicks on the button.
 * The thread shares its stop and abort flags with the calling code through volatile fields, and
 * the work polls checkCancel to react to a press.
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
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Busy {
    /**
     * Set by the poll thread when Close is clicked; cleared only when push starts a new poll
     * thread, so clearAll leaves it set.
     */
    private static volatile boolean userAborted;
    private static volatile boolean stopPolling;
    /**
     * The current poll thread; the loop keeps running only while it is still this value, so
     * setting it to null ends the loop.
     */
    private static volatile Thread pollThread;
    private static JDialog msgDialog;
    private static JPanel msgPanel;
    private static JLabel msgLabel;
    private static JButton cancelBtn;
    private static Rectangle panelRect;
    private static Rectangle btnArea;
    private static EventQueue eventQueue;
    /**
     * Nesting depth of push calls not yet matched by pop.
     */
    private static int stackSize = 0;
    private static Dimension size = new Dimension(200, 75);
    private static Window owner;

    static {
        pollThread = null;
    }

    /**
     * Builds the popup once, owned by the given dialog, with a fixed 200x75 size, no decoration
     * and no focus. It must run before push, which uses msgDialog and owner without a null check.
     */
    protected static void setOwner(JDialog owner) {
        Busy.owner = owner;
        if (Busy.owner instanceof Dialog) {
            msgDialog = new JDialog((Dialog) Busy.owner);
        }
        if (Busy.owner instanceof Frame) {
            msgDialog = new JDialog((Frame) Busy.owner);
        }
        msgDialog.setAlwaysOnTop(true);
        msgDialog.setUndecorated(true);
        msgDialog.setFocusableWindowState(false);
        msgDialog.setPreferredSize(size);
        msgDialog.setMaximumSize(size);
        msgDialog.setMinimumSize(size);
        msgDialog.setSize(size);
        msgDialog.setBackground(Color.RED);
        msgPanel = new JPanel(new GridLayout(2, 1));
        msgPanel.setBackground(Color.RED);
        msgLabel = new JLabel("Computing. Please wait...");
        msgPanel.add(msgLabel);
        cancelBtn = new JButton("Close");
        msgPanel.add(cancelBtn);
        msgDialog.add(msgPanel);
        eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    }

    /**
     * Raises the nesting depth, then re-centres and shows the popup: over the owner if it is
     * visible, otherwise over the main frame.
     */
    protected static void push() {
        stackSize++;
        StackTraceElement[] stackTraceElement = new Throwable().getStackTrace();
        msgDialog.setPreferredSize(size);
        msgDialog.setMaximumSize(size);
        msgDialog.setMinimumSize(size);
        msgDialog.setSize(size);
        if (owner.isVisible()) {
            GarverenGUIUtils.centerComponent(owner, msgDialog);
        } else {
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, msgDialog);
        }
        msgDialog.setVisible(true);
        // Panel and button bounds are read only after the popup is shown, when the layout has
        // given them real sizes.
        panelRect = new Rectangle(msgPanel.getSize());
        btnArea = new Rectangle(cancelBtn.getLocation(), cancelBtn.getSize());
        // Only one poll thread runs at a time; a nested push reuses the running one.
        if (pollThread == null) {
            userAborted = false;
            stopPolling = false;
            pollThread = new Thread(
                    new Runnable() {
                
                @Override
                public void run() {
                    int x;
                    int y;
                    LinkedList<AWTEvent> nonBusyEvents = new LinkedList<AWTEvent>();
                    while (!stopPolling && pollThread == Thread.currentThread()) {
                        msgPanel.paintImmediately(panelRect.x, panelRect.y, panelRect.width, panelRect.height);
                        try {
                            // Drains every queued event; each click on the popup is swallowed, and
                            // any other event is held back to be reposted after the drain.
                            while (eventQueue.peekEvent() != null) {
                                AWTEvent childEvent = eventQueue.getNextEvent();
                                if (childEvent.getID() == MouseEvent.MOUSE_CLICKED && childEvent.getSource() == msgDialog) {
                                    MouseEvent mouseEvent = (MouseEvent) childEvent;
                                    x = mouseEvent.getX();
                                    y = mouseEvent.getY();
                                    // The inequalities are strict, so a click on the exact edge of
                                    // the button does not count; for a button at x 0 and width
                                    // 200, only x from 1 to 199 aborts.
                                    if ((x > btnArea.x) && (x < btnArea.x + btnArea.width) && (y > btnArea.y) && (y < btnArea.y + btnArea.height)) {
                                        userAborted = true;
                                        stopPolling = true;
                                    }
                                    continue;
                                }
                                nonBusyEvents.add(childEvent);
                            }
                        } catch (InterruptedException e) {
                            System.out.println(e);
                        }
                        // Events are reposted only after the drain ends, so the drain loop does
                        // not pick them up again in the same pass.
                        for (AWTEvent e : nonBusyEvents) {
                            eventQueue.postEvent(e);
                        }
                        nonBusyEvents.clear();
                        try {
                            Thread.sleep(500);
                        } catch (Exception ignore) {
                        }
                    }
                }
            });
            pollThread.start();
        }
    }

    /**
     * Extra pops when the depth is already zero are ignored; the popup is hidden only when the
     * depth drops from one to zero.
     */
    protected static void pop() {
        if (stackSize > 0) {
            stackSize--;
            if (stackSize == 0) {
                clearAll();
            }
        }
    }

    /**
     * Hides the popup and stops polling whatever the depth; clearing pollThread ends the running
     * loop at its next check.
     */
    protected static void clearAll() {
        stackSize = 0;
        stopPolling = true;
        pollThread = null;
        msgDialog.setVisible(false);
    }

    /**
     * Worker code calls this between steps; it throws once Close has been pressed, and keeps
     * throwing until a later push starts a new poll thread.
     */
    protected static void checkCancel() throws InterruptedByUser {
        if (userAborted) {
            throw new InterruptedByUser();
        }
    }

    /**
     * Extends Throwable rather than Exception, so handlers that catch only Exception do not catch
     * it.
     */
    protected static class InterruptedByUser extends Throwable {

    }
}
