/*
 * Lets the user find a network node by typing: the text is turned into a pattern, matching node
 * titles are listed in a popup under the field, and choosing one scrolls the frame to that node
 * and closes the popup. Clicks and typed keys create or refilter the popup through applyMask,
 * which rebuilds its rows to fit the screen below the field and turns the last row into a down
 * arrow when the rows run out of room. Up, down and page keys move the armed row or call scroll,
 * which keeps the same row components and shifts which nodes they show using the shared
 * scrollIndex. Pressing an arrow row starts a ScrollThread that repeats scroll until that end of
 * the list is reached or a release, another mouse event or hiding the popup stops it. UP, DOWN and
 * NORMAL mark each row as an arrow or a node row.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class NodeSelectorField extends JTextField {
    /**
     * Null until the first click, up or down key, or typed character creates it.
     */
    NodeSelectionPopup popup;
    GarverenNetworkFrame frame;
    
    /**
     * Index in the popup's filtered list of the node shown in the first slot below any up arrow;
     * scroll moves and clamps it, and every call to the popup's setVisible resets it to 0.
     */
    int scrollIndex = 0;
    
    public NodeSelectorField(GarverenNetworkFrame frame) {
        super();
        this.frame = frame;
        setMinimumSize(new Dimension(150, 10));
    }
    
    
    
    /**
     * Disabling also closes an open popup; each event handler below returns early while the field
     * is disabled.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if ((!enabled) && (popup != null) && (popup.isVisible())) {
            popup.setVisible(false);
        }
    }
    
    //This will be called every time the focus changes on this TextField.
    public
    void processFocusEvent(FocusEvent e) {
	super.processFocusEvent(e); 
        
        if (!isEnabled()) return;
        
        // Temporary focus losses keep the popup open; only a permanent loss hides it.
        if (e.isTemporary()) return;
        
        if ((e.getID() == java.awt.event.FocusEvent.FOCUS_LOST) && (popup != null)) {
            popup.setVisible(false);            
        }            
    }
    
    //This will be called every time the mouse changes state on this TextField.
    public
    void processMouseEvent(MouseEvent e) {
	super.processMouseEvent(e); 
        
        if (!isEnabled()) return;
        
	// Each click reuses the popup, refiltering it against the current text before showing it.
	if (e.getID() == MouseEvent.MOUSE_CLICKED)
            try {
		if (popup==null) 
                    popup = createPopup();

                popup.applyMask(getText());

	        popup.setVisible(true);
            } catch(Exception ee) { new GarverenGUIError(ee); }
    }
    
    //This will be called every time a keypress has been made on this TextField.
    public
    void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);        
        
        if (!isEnabled()) return;
        
        NodeSelectItem component;
        
        try {
            // Enter is acted on only for KEY_PRESSED, but every Enter event returns here, so the
            // KEY_TYPED step below does not rebuild the popup.
            if ((e.getKeyCode() == 10) || (e.getKeyChar() == '\n')) { // Enter (perform action on currently selected node) 
                if (e.getID()==KeyEvent.KEY_PRESSED) {                                         // 10 is the Unicode value for newline
                    // With a single row, Enter acts on it even if nothing is armed; that row may
                    // be the empty placeholder, whose null node makes performAction just close the
                    // popup.
                    if (popup.getComponentCount() == 1) {
                        component = (NodeSelectItem) popup.getComponent(0);
                        performAction(component.getNode(), component.getMode());
                    } else {
                        int index = popup.getSelectionModel().getSelectedIndex();
                        // A negative index means no row is armed, so Enter does nothing.
                        if (index < 0) return;

                        component = (NodeSelectItem) popup.getComponent(index);
                        performAction(component.getNode(), component.getMode());
                    }
                }
                return;
            } else if (e.getID()==KeyEvent.KEY_PRESSED) {

                if ((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_UP)) {
                    if (popup != null) {
                        int index = popup.getSelectionModel().getSelectedIndex();
                        JMenuItem menu;
                        // A hidden popup is shown and refiltered before the selection moves.
                        if (!popup.isVisible()) {
                            popup.setVisible(true);
                            popup.applyMask(getText());
                        }
                        if (index >= 0) {
                            menu = (JMenuItem) popup.getComponent(index);
                            menu.setArmed(false);
                        }

                        int inc = (e.getKeyCode() == KeyEvent.VK_DOWN) ? (+1) : (-1);

                        index += inc;

                        // Stepping onto the down arrow scrolls the list by one and keeps the
                        // selection on the row above the arrow; the up-arrow check below mirrors
                        // this.
                        if ((index == popup.getComponentCount() - 1) && ((((NodeSelectItem) popup.getComponent(index)).mode == DOWN))) { 
                            popup.scroll(1);
                            index--;
                        }
                        if ((index == 0) && ((((NodeSelectItem) popup.getComponent(index)).mode == UP))) {
                            popup.scroll(-1);
                            index++;
                        }

                        // This wraps past either end: with 5 rows, index -1 gives -1 % 5 = -1,
                        // plus 5 = 4, and index 5 gives 0.
                        index = index % popup.getComponentCount();

                        if (index < 0) index += popup.getComponentCount();

                        // After wrapping, the index can land on an arrow row, so it is nudged one
                        // row inward; for example, wrapping to 0 where row 0 is the up arrow
                        // selects row 1.
                        if (((NodeSelectItem) popup.getComponent(index)).mode == UP) index++;
                        if (((NodeSelectItem) popup.getComponent(index)).mode == DOWN) index--;

                        menu = (JMenuItem) popup.getComponent(index);
                        menu.setArmed(true);
                        // Both steps are needed: Enter reads the index from the selection model,
                        // while arming gives the row its highlight.
                        popup.getSelectionModel().setSelectedIndex(index);

                        popup.repaint();
                    } else {
                        // The first up or down press only builds the popup, which applyMask shows;
                        // the selection starts moving on the next press.
                        popup = createPopup();
                        popup.applyMask(getText());
                    }
                }

                if (((e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) || (e.getKeyCode() == KeyEvent.VK_PAGE_UP)) && (popup != null)) {
                    int index = popup.getSelectionModel().getSelectedIndex();
                    if (!popup.isVisible()) {
                        popup.setVisible(true);
                        popup.applyMask(getText());
                    }
                    // A page moves the view by the row count minus three, but at least one, so 10
                    // rows page by 7; the armed row index is left unchanged.
                    int pageSize = Math.max(1, popup.getComponentCount() - 3);

                    int step = (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ? pageSize : -pageSize;

                    popup.scroll(step);
                    popup.repaint();
                }
            }
            
            if (e.getID()==KeyEvent.KEY_TYPED) {    
                // A hidden popup is discarded and a fresh one is built in its place.
                if ((popup == null) || (!popup.isVisible())) popup = createPopup();
                
                // super.processKeyEvent has already run, so getText includes the typed character.
                popup.applyMask(getText());

                popup.setVisible(true);              
            }
        } catch(Exception ee) {} // A popup menu may not have been created, and applying the mask then throws a nullpointer exception.
    }
    
    public 
    NodeSelectionPopup createPopup() throws ExceptionGarveren {
        // Every new popup starts with an empty mask, so it lists all nodes that fit.
        return new NodeSelectionPopup(frame);
    }
    
    private 
    class NodeSelectionPopup extends JPopupMenu {
        GarverenNetworkFrame frame;
        /**
         * Snapshot of the network panel's node list; each applyMask compares against it to decide
         * whether sortedItems and maxWidth must be recomputed.
         */
        LinkedList<Node> allItems;
        LinkedList<Node> sortedItems;
        /**
         * Nodes that pass the current mask, in sorted order; scroll pages through this list.
         */
        LinkedList<Node> items;
        Comparator<Node> standardComparator;
        NodeSelectItem up;
        NodeSelectItem down;
        NodeSelectItem currentlyArmed;
        
        public
        NodeSelectionPopup(GarverenNetworkFrame frame) throws ExceptionGarveren {
            this.frame = frame;
            items = new LinkedList<Node>();
            
            up = new NodeSelectItem(UP);
            down = new NodeSelectItem(DOWN);
            
            createComparators();
            applyMask("");
        }
        
        public
        int getItemCount() {
            return items.size();
        }
        
        public void scroll(int amount) throws ExceptionGarveren {
            synchronized(getTreeLock()) {
                // Row texts and widths are about to change, so the layout is marked stale under
                // the tree lock.
                invalidate();

                scrollIndex += amount;
                
                // hadUp and hadDown describe the arrows as they were before this call.
                boolean hadUp = ((NodeSelectItem) getComponent(0)).mode != NORMAL;
                boolean hadDown = ((NodeSelectItem) getComponent(getComponentCount()-1)).mode != NORMAL;
                
                // At index 1 the top slot would become the arrow while slot 1 still showed node 1,
                // so nothing would visibly move; jumping to 2 shifts the rows by one.
                if ((scrollIndex == 1) && (!hadUp)) scrollIndex = 2;
                
                boolean hasUp = scrollIndex > 0;
                
                if (hasUp) 
                    ((NodeSelectItem) getComponent(0)).setMode(UP);
                else 
                    ((NodeSelectItem) getComponent(0)).setMode(NORMAL);

                Component[] components = getComponents();
                
                // A down arrow is kept while the nodes from scrollIndex overflow the slots after
                // any up arrow: with 20 nodes, 8 rows, an up arrow and scrollIndex 14, 14 + 8 - 1
                // = 21 is not below 20, so the last row becomes a node row.
                boolean hasDown = (scrollIndex + components.length - (hasUp ? 1 : 0)) < getItemCount();
                
                if (hasDown)                     
                    ((NodeSelectItem) getComponent(getComponentCount()-1)).setMode(DOWN);
                else
                    ((NodeSelectItem) getComponent(getComponentCount()-1)).setMode(NORMAL);
                
                // Clamping comes after the arrow modes are chosen, so those modes follow the
                // unclamped index.
                scrollIndex = Math.max(0, scrollIndex);
                                
                // Continuing the example, 20 - 8 + 1 + 0 = 13, so the seven slots below the arrow
                // show nodes 13 to 19.
                scrollIndex = Math.min(scrollIndex, getItemCount() - (components.length)
                    + (hasUp ? 1 : 0) + (hasDown ? 1 : 0));
                                                
                
                // This fills each slot between the arrows from the list, starting at scrollIndex.
                ListIterator<Node> i = items.listIterator(scrollIndex);
                for (int j=(hasUp ? 1 : 0); j<components.length - (hasDown ? 1 : 0); j++) {
                    ((NodeSelectItem) components[j]).setNode(i.next());
                }   
                
                repaint();
            }
        }
        
        public 
        void applyMask(String mask) throws ExceptionGarveren {
            synchronized(getTreeLock()) {
                
                // The popup re-sorts and re-measures only when the panel's node list no longer
                // equals the cached snapshot.
                if (!frame.getNetworkPanel().nodeList.equals(allItems)) {
                    allItems = new LinkedList(frame.getNetworkPanel().nodeList);
                    sortedItems = new LinkedList(allItems);
                    Collections.sort(sortedItems, standardComparator);
                    maxWidth = getMaxWidth();
                }
                
                items = new LinkedList(sortedItems);
                
                String fixed = "";
                
                // Each * becomes .* and every other character passes through as regex syntax; the
                // trailing .* turns the mask into a prefix match, so a*b becomes a.*b.*.
                for (int i=0; i<mask.length(); i++) {
                    if (mask.charAt(i) == '*') 
                        fixed += ".";
                    
                    fixed += mask.charAt(i);
                }
                
                applyMaskToList(fixed + ".*", items);
                
                removeAll();
                boolean hasRoom = true;
                // The popup opens at the field's bottom-left corner, and its rows are limited to
                // the screen height left below that point.
                Point p = new Point(0, NodeSelectorField.this.getHeight());
                SwingUtilities.convertPointToScreen(p, NodeSelectorField.this);
                int screen = Toolkit.getDefaultToolkit().getScreenSize().height;
                int height = screen - p.y;
                int totalHeight = getMargin().top + getMargin().bottom;
                
                // With no matches, one placeholder row with a null node is shown.
                if (items.size() == 0) add(new NodeSelectItem());
                
                ListIterator<Node> i = items.listIterator();
                NodeSelectItem component;
                // Rows are added until their summed height reaches the space below the field; the
                // row that crosses the limit stays added and is dealt with below.
                while ((i.hasNext()) && (hasRoom)) {
                    component = new NodeSelectItem(i.next());
                    
                    add(component);
                    
                    totalHeight += component.getPreferredSize().height;
                    
                    hasRoom = totalHeight < height;
                }    
                                                        
                // Example: with 300 px free, 20 px rows and no margins, the 15th row brings the
                // total to 300, which is not below 300. That row is removed and the 14th becomes
                // the arrow, leaving 13 node rows.
                if (hasRoom == false) {  
                    // Replace the last item with a scroll-down arrow
                    remove(getComponentCount() - 1);
                    ((NodeSelectItem) getComponent(getComponentCount()-1)).setMode(DOWN);
                }   
                
                setLocation(p);
                
                // pack sizes the popup through getPreferredSize below, which forces the width to
                // maxWidth.
                pack();
                
                if (!isVisible()) setVisible(true);
            }
        }
        
        private
        void applyMaskToList(String mask, LinkedList<Node> list) {
            // The pattern is lowercased except for characters after a backslash, so escapes such
            // as \D stay distinct from \d while titles match case-insensitively.
            mask = lowerCaseMask(mask);
            ListIterator<Node> i = list.listIterator();
            while (i.hasNext()) {
                try {
                    // A node is dropped when its title cannot be read or the match throws, and an
                    // invalid pattern throws for every node.
                    if (!GarverenGUIUtils.getNodeTitle(i.next().getAPINode()).toLowerCase().matches(mask)) 
                        i.remove();
                } catch(Exception e) { 
                    i.remove(); 
                }
            }
        }
        
        private
        String lowerCaseMask(String mask) {
            String fixed = "";
            char[] masks = mask.toCharArray();
            boolean wasSlash = false;
            for (int i=0; i<masks.length; i++) {
                if (wasSlash) 
                    fixed += masks[i]; 
                else 
                    fixed += ((""+masks[i]).toLowerCase());
                wasSlash = masks[i] == '\\';
            }
            return fixed;
        }
        
        private 
        int getMargins() {
            // Inside this class getMargin is the popup's own margin, not the text field's.
            int width = getMargin().left + getMargin().right;
            
            if ((isBorderPainted() && (getBorder() != null))) {
                Insets i = getBorder().getBorderInsets(this);
                width += i.left + i.right;
            }

            // A fixed 50 px is added on top of the margins and border insets.
            return width + 50;
        }
        
        private int maxWidth = 100;
        
        private 
        int getMaxWidth() {
            int w;
            boolean update = false;
            // One scratch item measures each title's preferred width; an exception ends the scan
            // and keeps the result so far.
            JMenuItem item = new JMenuItem();
            int maxWidth = this.maxWidth;
            try {
                for (Node n : sortedItems) {
                    item.setText(GarverenGUIUtils.getNodeTitle(n.getAPINode()));
                    w = (item.getPreferredSize()).width;
                    if ((w + getMargins() > maxWidth)) {
                        maxWidth = w;
                        update = true;
                    }
                }
            } catch(Exception e) {}
            
            // Margins are added only when some title changed the value; otherwise the previous
            // maxWidth, initially 100, comes back unchanged.
            if (update) maxWidth += getMargins();  
            return maxWidth;
        }
         
        public
        Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            
            // maxWidth only grows here, so later packs are never narrower than the widest layout
            // seen since getMaxWidth last ran.
            if (d.width > maxWidth) maxWidth = d.width;
            
            d.width = maxWidth;
            
            return d;
        }
        
        protected
        void createComparators() {
            standardComparator = new Comparator<Node>() {
                public int compare(Node n1, Node n2) {
                    try {
                        // A comparison that throws orders the first node before the second.
                        return GarverenGUIUtils.compareNodes(n1, n2, 0);
                    } catch(Exception e) { return -1; } 
                }
            };
        }

        public void setVisible(boolean visible) {
            super.setVisible(visible);
            if (!visible) {
                // Hiding stops any arrow auto-scroll thread; scrollIndex resets on every call,
                // whether showing or hiding.
                if (thread != null) {
                    thread.dontScroll();
                }
            }
            scrollIndex = 0;
        }
    }
    
    public
    void performAction(Node n, int mode) { 
        // The empty-list placeholder has a null node and NORMAL mode, so acting on it only closes
        // the popup.
        if ((n == null) && (mode == NORMAL)) {
            popup.setVisible(false);
            return;
        }
        
        if (mode == NORMAL) {
            Rectangle rect = n.getBoundingBox(false);
            // The node's box is merged with the rectangle that deselectNodes returns, so one
            // repaint covers both areas.
            rect.add(frame.getNetworkPanel().deselectNodes(n));
            frame.getNetworkPanel().repaintRectangle(rect);
            frame.scrollTo(n.getBoundingBox(false));
            popup.setVisible(false);
        } 
        // Arrow rows reach here with UP or DOWN and scroll the list by one; NORMAL does nothing
        // further.
        checkForScrolling(mode);
    }

    public
    void checkForScrolling(int mode) {
        try {
            if (mode == UP) { 
                popup.scroll(-1);
            } else if (mode == DOWN) { 
                popup.scroll(1);
            }
        } catch(Exception e) { new GarverenGUIError(e); }
    }
    
    public
    void hidePopup() {
        popup.setVisible(false);
    }
    
    /**
     * Shared button used only to paint the arrow triangles; it is never added to a container.
     */
    private static BasicArrowButton arrow = new BasicArrowButton(javax.swing.JLabel.NORTH);

    private 
    class NodeSelectItem extends JMenuItem {
        Node node;
        Color back;
        Color front;
        Font font;
        int mode;
        
        public NodeSelectItem(Node n) throws ExceptionGarveren {
            super(GarverenGUIUtils.getNodeTitle(n.getAPINode()));
            node = n;
            
            back = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            front = UIManager.getDefaults().getColor("MenuItem.foreground");
            font = UIManager.getDefaults().getFont("MenuItem.font");  
            
            mode = NORMAL;
        }
        
        public NodeSelectItem() {
            super(GarverenGUIConstants.get("str____empty___"));
            node = null;
            mode = NORMAL;
        }

        public NodeSelectItem(int i) {
            super(" ");
            mode = i;
        }
        
        public
        void setNode(Node n) throws ExceptionGarveren { 
            node = n;
            setText(GarverenGUIUtils.getNodeTitle(n.getAPINode()));
        }
        
        public
        Node getNode() {
            return node;
        }
        
        public
        int getMode() {
            return mode;
        }
        
        public
        void setMode(int mode) throws ExceptionGarveren {
            this.mode = mode;
            // Switching back to NORMAL keeps the blank text; scroll relies on setNode to restore
            // the title.
            if (mode != NORMAL) setText(" ");
        }
        
        /**
         * Not focusable, so clicking a row leaves focus in the text field, and the field's focus
         * handler does not hide the popup.
         */
        public boolean isFocusable() { return false; }
        
        public
        void processMouseEvent(MouseEvent e) { 
            // Any event on a node row, or a release on an arrow, stops the running auto-scroll.
            if ((thread != null) && ((mode == NORMAL) || ((e.getID() == MouseEvent.MOUSE_RELEASED) && (mode != NORMAL)))) { 
                thread.dontScroll();
            }
            
            // Pressing an arrow replaces any running scroll thread with a new one for that
            // direction.
            if ((e.getID() == MouseEvent.MOUSE_PRESSED) && (mode != NORMAL)) {
                if (thread != null) thread.dontScroll();
                thread = new ScrollThread(mode, popup);
                thread.start();
                return;
            }
            
            if (mode == NORMAL) {
                // A click acts only if the row is still armed, so a press followed by leaving the
                // row does nothing.
                if ((e.getID()==MouseEvent.MOUSE_CLICKED) && (isArmed())) {
                    performAction(node, mode);
                }
                if (e.getID()==MouseEvent.MOUSE_PRESSED) {
                    setArmed(true);
                } 

                if (e.getID() == MouseEvent.MOUSE_ENTERED) {
                    // Entering disarms the row armed through the selection model, so only one row
                    // is highlighted.
                    int index = popup.getSelectionModel().getSelectedIndex();
                    if (index >= 0) {
                        JMenuItem menu = (JMenuItem) popup.getComponent(index);
                        menu.setArmed(false);
                    }   
                    setArmed(true);
                    popup.setSelected(this);
                }  
                if (e.getID() == MouseEvent.MOUSE_EXITED) {  
                    setArmed(false);
                }
            }
        }
        
        public void paintComponent(Graphics g) {  
            super.paintComponent(g);
            
            if (mode == NORMAL) return;
            
            // A 10 px triangle is centred in the row.
            int width = getWidth();
            int arrowWidth = 10;
            int height = getHeight();
            
            if (mode == UP) 
                arrow.paintTriangle(g, (width-arrowWidth)/2, (height-arrowWidth)/2, arrowWidth,
                    javax.swing.SwingConstants.NORTH, true);
            if (mode == DOWN)
                arrow.paintTriangle(g, (width-arrowWidth)/2, (height-arrowWidth)/2, arrowWidth,
                    javax.swing.SwingConstants.SOUTH, true);
            
        }
        
    }
    
    
    /**
     * The current auto-scroll thread, shared by the rows and by the popup's setVisible so either
     * can stop it.
     */
    ScrollThread thread = null;
    
    private
    class ScrollThread extends Thread {
        int mode;
        NodeSelectionPopup popup;        
        boolean stopped = false;
        /**
         * The first wait is 300 ms and each later step waits 25 ms, giving a pause before fast
         * repeat.
         */
        int sleep = 300;
        
        public ScrollThread(int n, NodeSelectionPopup p) {
            mode = n;
            popup = p;
        }
        
        public void run() { 
            // largest is true once the row at the scrolling end is no longer an arrow, meaning
            // that end of the list is shown, and the loop then stops.
            boolean largest = (mode == UP) ? ((NodeSelectItem) popup.getComponent(0)).mode == NORMAL : 
                ((NodeSelectItem) popup.getComponent(popup.getComponentCount()-1)).mode == NORMAL;
            // Any exception, including an interrupt during sleep, ends the thread quietly.
            try {
                while (!largest && !stopped) {
                    popup.scroll((mode == UP) ? -1 : 1);

                    sleep(sleep); 

                    if (sleep == 300) sleep = 25;

                    largest = (mode == UP) ? ((NodeSelectItem) popup.getComponent(0)).mode == NORMAL : 
                        ((NodeSelectItem) popup.getComponent(popup.getComponentCount()-1)).mode == NORMAL;
                }
            } catch(Exception e) {}
        }
        
        public void dontScroll() {
            stopped = true;
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The width never drops below the field's minimum size.
        d.width = Math.max(getMinimumSize().width, d.width);
        return d;
    }
    
    /**
     * Row modes for NodeSelectItem and the mode argument of performAction and checkForScrolling.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int NORMAL = 2;
}
