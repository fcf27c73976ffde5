/*
 * Builds a popup list of strings that stays within the screen height below its origin. When the
 * list is longer than fits, the first or last row becomes an arrow row and labels scroll through a
 * fixed set of rows. The constructor adds rows until their summed preferred heights reach the
 * available height. scroll moves the shared scrollIndex and rewrites the row labels from the item
 * vector. Pressing an arrow row starts a ScrollThread that calls scroll over and over until the
 * list end shows or a mouse event or hiding the popup stops it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

class SelectionPopup extends JPopupMenu {
    /**
     * Held here but not read by any shown code.
     */
    GarverenGUIFrame frame;
    /**
     * Backing list; rows show a window of it starting at scrollIndex.
     */
    Vector<String> items;
    /**
     * up and down are built with the mode-only constructor and are never added to the menu; the
     * arrow rows are ordinary rows switched by setMode.
     */
    SelectItem up,down, currentlyArmed;
    /**
     * Row modes: UP and DOWN mark arrow rows that show no label, and NORMAL marks a row showing an
     * item.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int NORMAL = 2;
    /**
     * Index in items of the first label row; it is set back to 0 each time setVisible is called.
     */
    int scrollIndex = 0;
    /**
     * Lower bound and running maximum for the popup width.
     */
    private int maxWidth = 100;
    /**
     * One shared button, used only for its paintTriangle routine.
     */
    private static BasicArrowButton arrow = new BasicArrowButton(BasicArrowButton.NORTH);	
    /**
     * The active auto-scroll worker, or null; a new press replaces it after stopping the old one.
     */
    ScrollThread thread = null;
    
    public SelectionPopup(GarverenGUIFrame fr, Vector<String> i) throws ExceptionGarveren {
        super();
        frame = fr;
        items=i;
        
        Point point = new Point(0,getHeight());
        SwingUtilities.convertPointToScreen(point, this);
        // Available height is the screen height minus the popup's screen y at its current height.
        int sh = Toolkit.getDefaultToolkit().getScreenSize().height -point.y;
        // Margins count toward the height limit before any row is added.
        int count = getMargin().top+getMargin().bottom;
        
        // An empty list gets one placeholder row with a constant label, and the loop below adds
        // nothing.
        if(items.size()==0) add(new SelectItem());
        
        boolean fits = true;
        for(String s: items) {
            SelectItem ni = new SelectItem(s, this);
            add(ni);
            count += ni.getPreferredSize().height;
            // The row that makes the sum reach the limit has already been added; it is taken out
            // below.
            fits = count<sh;
            if(!fits) break;
        }  

        if(!fits) {
            // After the overflowing row is removed, the new last row turns into the DOWN arrow, so
            // the popup shows one item fewer than the rows it holds.
            remove(getComponentCount()-1);
            ((SelectItem)getComponent(getComponentCount()-1)).setMode(DOWN);
        }
        
        up = new SelectItem(UP);
        down = new SelectItem(DOWN);
    }
    
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Shifts the window by num items and runs under the AWT tree lock because ScrollThread calls
     * it off the event thread. For example, with 10 items and 5 rows, a first scroll of +1 jumps
     * to index 2 and turns row 0 into UP. Rows 1 to 3 then show items 2 to 4, so the last visible
     * item moves by one.
     */
    public void scroll(int num) throws ExceptionGarveren {
        synchronized(getTreeLock()) {
            invalidate();
            scrollIndex+=num;
            boolean up =   ((SelectItem)getComponent(0)).mode !=NORMAL;
            boolean down = ((SelectItem)getComponent(getComponentCount()-1)).mode!=NORMAL;
            
            
            // The top row only now becomes an arrow and hides one label, so the index skips to 2
            // to keep the view moving forward.
            if(scrollIndex==1 && !up) {
                scrollIndex=2;
            }
            up = scrollIndex>0;
            if(up) ((SelectItem)getComponent(0)).setMode(UP);
            else ((SelectItem)getComponent(0)).setMode(NORMAL);
            
            Component []com = getComponents();	
            // DOWN stays while items remain past the last label row.
            down =  (scrollIndex+com.length-(up?1:0)<getItemCount());
            if(down) {
                ((SelectItem)getComponent(getComponentCount()-1)).setMode(DOWN);
            } else {
                ((SelectItem)getComponent(getComponentCount()-1)).setMode(NORMAL);	
            }
            
            scrollIndex = Math.max(0, scrollIndex);
            // The clamp runs after the arrows are chosen and keeps listIterator and next within
            // the item count.
            scrollIndex = Math.min(scrollIndex, getItemCount() - com.length +(up?1:0)+(down?1:0));
            int start = up?1:0;
            
            ListIterator li = items.listIterator(scrollIndex);
            for(int i = start; i<com.length-(down?1:0); ++i) {
                ((SelectItem)com[i]).setItem((String)li.next());
            }
            
            repaint();
        }
    }

    /**
     * The width only grows, so scrolling to shorter labels never narrows the popup.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if(d.width >maxWidth)
            maxWidth = d.width;
        d.width = maxWidth;
        return d;
    }
    
    public void setVisible(boolean b) {
        super.setVisible(b);
        if(!b && thread!=null) thread.dontScroll();
        scrollIndex = 0;
    }
    
    private class SelectItem extends JMenuItem {
        
        String name;
        Color back, front;
        Font font;
        int mode;
        SelectionPopup popup;
        
        public SelectItem(String na, SelectionPopup po) throws ExceptionGarveren {
            super(na);
            name = na;
            popup = po;
            back = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            front = UIManager.getDefaults().getColor("MenuItem.foreground");
            font = UIManager.getDefaults().getFont("MenuItem.font");
            mode = NORMAL;
        }
        
        public SelectItem() {
            super(GarverenGUIConstants.get("str____empty___"));
            name = null;
            popup = SelectionPopup.this;
            mode = NORMAL;
        }
        
        public SelectItem (int mode) {
            super(" ");
            this.mode = mode;
        }
        
        public void setItem(String na) throws ExceptionGarveren {
            name = na;
            setText(na);
        }
        
        public int getMode() {
            return mode;
        }
        
        public void setMode(int mod) throws ExceptionGarveren {
            mode = mod;
            if(mode!=NORMAL)setText(" ");
        }
        
        public boolean isFocusable() {
            return false;
        }
        
        /**
         * Replaces JMenuItem mouse handling entirely; a click on an armed normal row only prints
         * its name and mode to standard error.
         */
        public void processMouseEvent(MouseEvent e) {
            // Scrolling stops on any event over a normal item or on release over a scroll item
            if(thread!=null && (mode==NORMAL || e.getID()==MouseEvent.MOUSE_RELEASED && mode!=NORMAL)) {
                thread.dontScroll();
            }
            // Pressing a scroll item starts continuous scrolling
            if(e.getID()==MouseEvent.MOUSE_PRESSED && mode!=NORMAL) {
                if(thread!=null) thread.dontScroll();
                thread = new ScrollThread(mode, popup);
                thread.start();
                return;
            }
            if(mode==NORMAL) {
                if(e.getID()==MouseEvent.MOUSE_CLICKED && isArmed()) {
                    System.err.println("performing action "+name+" "+mode);
                }
                if(e.getID()==MouseEvent.MOUSE_PRESSED) {
                    setArmed(true);
                }
                // Entering a row moves the highlight: the selection model's row is disarmed before
                // this row is armed and selected.
                if(e.getID()==MouseEvent.MOUSE_ENTERED) {
                    int sel = popup.getSelectionModel().getSelectedIndex();
                    if(sel>=0) ((JMenuItem)popup.getComponent(sel)).setArmed(false);
                    setArmed(true);
                    popup.setSelected(this);
                }
                if(e.getID()==MouseEvent.MOUSE_EXITED) {
                    setArmed(false);
                }
            }
        }
        
        /**
         * Arrow rows get a 10-pixel triangle centred in the row; with a 120 by 20 row it starts at
         * (55, 5).
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if(mode==NORMAL) return;
            int w = getWidth();
            int size = 10;
            int h = getHeight();
            if(mode==UP) arrow.paintTriangle(g, (w-size)/2, (h-size)/2, size, BasicArrowButton.NORTH, true);
            if(mode==DOWN) arrow.paintTriangle(g, (w-size)/2, (h-size)/2, size, BasicArrowButton.SOUTH, true);
        }
        
    }
    private class ScrollThread extends Thread {
        int mode;
        SelectionPopup popup;
        boolean stopped = false;
        /**
         * The first pause is 300 ms and later ones are 25 ms, so holding an arrow scrolls one step
         * and then repeats fast.
         */
        int sleep = 300;
        public ScrollThread(int mode, SelectionPopup pop){
            this.mode = mode;
            popup = pop;
        }
        
        /**
         * Stops when the row at its own end is NORMAL, meaning that end of the list is showing, or
         * when stopped is set. Any exception from scroll ends the thread without a report.
         */
        public void run() {
            boolean exit = mode==UP? 
                ((SelectItem)popup.getComponent(0)).mode == NORMAL : 
                ((SelectItem)popup.getComponent(popup.getComponentCount()-1)).mode == NORMAL;

            try {
                while(!exit && !stopped) {
                    popup.scroll(mode==UP?-1:1);
                    sleep(sleep);
                    if(sleep == 300) {
                        sleep = 25;
                    }

                    exit = mode==UP? 
                        ((SelectItem)popup.getComponent(0)).mode == NORMAL : 
                        ((SelectItem)popup.getComponent(popup.getComponentCount()-1)).mode == NORMAL;
                }
            } catch( Exception ex) {
            }
        }
        
        /**
         * Only sets a flag; the loop checks it after its current sleep, so one more scroll step
         * can still happen.
         */
        public void dontScroll(){ 
            stopped=true;            
        }
    }
    
    
};
