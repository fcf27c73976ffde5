/*
 * Provides a text field for picking a node of a network by typing part of its title. Clicking or
 * typing builds a NodeSelectionPopup below the field that lists the nodes whose lowercased titles
 * match the text as a prefix pattern, adding rows until they reach the bottom of the screen. When
 * not all nodes fit, the first and last rows turn into up and down arrow rows, and scroll shifts
 * the shared scrollIndex window; holding the mouse on an arrow runs a ScrollThread that repeats
 * that scroll on the event thread. Choosing a row by a click or Enter calls performAction, which
 * hands the node to the network panel, repaints the affected area and hides the popup.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class NodeSelectorField extends JTextField {

    /**
     * Created lazily on the first click or key press, and replaced by createPopup whenever typing
     * starts while it is hidden.
     */
    NodeSelectionPopup popup;
    GarverenNetworkFrame frame;
    /**
     * Used instead of frame when the wizard constructor was called; wizard records which of the
     * two is set.
     */
    WizardNetworkPanel wizardPanel;
    private boolean wizard = false;
    /**
     * Index into the popup's filtered node list of the node shown in the first node row; changed
     * by NodeSelectionPopup.scroll and reset to 0 whenever the popup's visibility is set.
     */
    int scrollIndex = 0;
    /**
     * One shared button, used only to paint triangles on arrow rows.
     */
    private static BasicArrowButton arrow = new BasicArrowButton(BasicArrowButton.NORTH);
    /**
     * The scroll thread started by the latest press on an arrow row; a new press or hiding the
     * popup stops it.
     */
    ScrollThread thread = null;
    /**
     * Row modes: UP and DOWN rows show only an arrow and scroll the list, NORMAL rows show a node
     * or the empty placeholder.
     */
    static final public int UP = 0, DOWN = 1, NORMAL = 2;

    /**
     * One popup row: a node entry or, in UP or DOWN mode, a blank arrow row.
     */
    private class NodeSelectItem extends JMenuItem {

        Node node;
        Color back, front;
        Font font;
        int mode;

        public NodeSelectItem(Node node) throws ExceptionGarveren {
            super(GarverenGUIUtils.getNodeTitle(node.getAPINode()));

            this.node = node;
            back = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            front = UIManager.getDefaults().getColor("MenuItem.foreground");
            font = UIManager.getDefaults().getFont("MenuItem.font");

            mode = NORMAL;
        }

        /**
         * Placeholder row shown when no node matches; its null node makes performAction just hide
         * the popup.
         */
        public NodeSelectItem() {
            super(GarverenGUIConstants.get("str____empty___"));
            node = null;
            mode = NORMAL;
        }

        public NodeSelectItem(int mode) {
            super(" ");
            this.mode = mode;
        }

        /**
         * Rows are reused while scrolling, so the text is updated along with the node.
         */
        public void setNode(Node node) throws ExceptionGarveren {
            this.node = node;
            this.setText(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
        }

        public Node getNode() {
            return node;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Switching to an arrow mode blanks the text; switching back to NORMAL leaves the blank
         * until setNode is called, as scroll does for every node row.
         */
        public void setMode(int m) throws ExceptionGarveren {
            mode = m;
            if (mode != NORMAL) {
                this.setText(" ");
            }
        }

        /**
         * Rows never take focus, so clicking one leaves the focus in the text field and does not
         * cause the permanent focus loss that hides the popup.
         */
        public boolean isFocusable() {
            return false;
        }

        /**
         * Handles arming and selection itself without passing the event to JMenuItem. Any event on
         * a node row, and a release on an arrow row, stops a running scroll.
         */
        public void processMouseEvent(MouseEvent e) {
            if (thread != null) {
                if (mode == NORMAL || (e.getID() == MouseEvent.MOUSE_RELEASED && mode != NORMAL)) {
                    thread.dontScroll();
                }
            }

            // Pressing an arrow row replaces any running scroll with a new thread that keeps
            // scrolling until release.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && mode != NORMAL) {
                if (thread != null) {
                    thread.dontScroll();
                }
                thread = new ScrollThread(mode, popup);
                thread.start();
            } else {
                if (mode == NORMAL) {
                    // A click acts only if the row is still armed, that is, the pointer did not
                    // leave it between press and click.
                    if (e.getID() == MouseEvent.MOUSE_CLICKED && this.isArmed()) {
                        performAction(node, mode);
                    }
                    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                        this.setArmed(true);
                    }
                    if (e.getID() == MouseEvent.MOUSE_ENTERED) {
                        // Disarms the row the popup's selection model points at, so only the
                        // hovered row is highlighted.
                        int ind = popup.getSelectionModel().getSelectedIndex();
                        if (ind >= 0) {
                            ((JMenuItem) popup.getComponent(ind)).setArmed(false);
                        }
                        this.setArmed(true);
                        popup.setSelected(this);
                    }
                    if (e.getID() == MouseEvent.MOUSE_EXITED) {
                        this.setArmed(false);
                    }
                }
            }
        }

        public void paintComponent(Graphics tempGraphics) {
            super.paintComponent(tempGraphics);
            if (mode == NORMAL) {
                return;
            }
            // Centers a 10 pixel triangle; a 120 by 20 row puts it at x 55, y 5.
            int w = this.getWidth();
            int d = 10;
            int h = this.getHeight();
            if (mode == UP) {
                arrow.paintTriangle(tempGraphics, (w - d) / 2, (h - d) / 2, d, SwingConstants.NORTH, true);
            }
            if (mode == DOWN) {
                arrow.paintTriangle(tempGraphics, (w - d) / 2, (h - d) / 2, d, SwingConstants.SOUTH, true);
            }
        }
    }

    /**
     * allItems mirrors the panel's node list, sortedItems is its sorted copy, and items is the
     * filtered subset that the rows page through.
     */
    private class NodeSelectionPopup extends JPopupMenu {

        GarverenNetworkFrame frame;
        WizardNetworkPanel panel;
        private boolean wizard = false;
        LinkedList<Node> allItems,  sortedItems,  items;
        Comparator<Node> standardComparator;
        NodeSelectItem up,  down,  currentlyArmed;

        /**
         * Both constructors set up the comparator before applyMask(""), which sorts with it, so
         * the popup opens showing every node.
         */
        public NodeSelectionPopup(GarverenNetworkFrame frame) throws ExceptionGarveren {
            this.frame = frame;
            items = new LinkedList<Node>();
            up = new NodeSelectItem(UP);
            down = new NodeSelectItem(DOWN);
            createComparators();
            applyMask("");
        }

        public NodeSelectionPopup(WizardNetworkPanel panel) throws ExceptionGarveren {
            this.panel = panel;
            wizard = true;
            items = new LinkedList<Node>();
            up = new NodeSelectItem(UP);
            down = new NodeSelectItem(DOWN);
            createComparators();
            applyMask("");

        }

        /**
         * Counts filtered nodes, not row components; scroll takes its bounds from this.
         */
        public int getItemCount() {
            return items.size();
        }

        public void scroll(int dist) throws ExceptionGarveren {
            // Holds the tree lock while the rows change. ScrollThread also calls this, on the event
            // thread.
            synchronized (this.getTreeLock()) {
                this.invalidate();
                scrollIndex += dist;
                // Read before the first row's mode is changed below.
                boolean canGoUp = ((NodeSelectItem) this.getComponent(0)).mode != NORMAL;
                boolean canGoDown = ((NodeSelectItem) this.getComponent(this.getComponentCount() - 1)).mode != NORMAL;

                // Turning the first row into an up arrow hides one node, so the first step skips
                // two: with five rows showing nodes 0 to 3 and a down arrow, one scroll gives an
                // up arrow then nodes 2, 3 and 4, instead of nodes 1 to 3 with node 3 still at the
                // bottom.
                if (scrollIndex == 1 && !canGoUp) {
                    scrollIndex = 2;
                }

                boolean up = false;
                if (scrollIndex > 0) {
                    ((NodeSelectItem) this.getComponent(0)).setMode(UP);
                    up = true;
                } else {
                    ((NodeSelectItem) this.getComponent(0)).setMode(NORMAL);
                }
                // This local items holds the row components and shadows the node list field, which
                // is reached as this.items.
                Component[] items = this.getComponents();
                boolean down = false;
                // A down arrow is needed while the nodes from scrollIndex onward outnumber the
                // rows left for nodes.
                if (scrollIndex + items.length - ((up) ? 1 : 0) < this.getItemCount()) {
                    ((NodeSelectItem) this.getComponent(this.getComponentCount() - 1)).setMode(DOWN);
                    down = true;
                } else {
                    ((NodeSelectItem) this.getComponent(this.getComponentCount() - 1)).setMode(NORMAL);
                }

                // check borders
                scrollIndex = Math.max(0, scrollIndex);
                // The highest start is the node count minus the rows that hold nodes; with 20
                // nodes and 8 rows including both arrows, the start is at most 14, showing nodes
                // 14 to 19.
                scrollIndex = Math.min(scrollIndex, this.getItemCount() - items.length + ((up) ? 1 : 0) + ((down) ? 1 : 0));

                ListIterator it = this.items.listIterator(scrollIndex);
                // Fills each non-arrow row in order from the window's start.
                for (int c = ((up) ? 1 : 0); c < items.length - ((down) ? 1 : 0); c++) {
                    ((NodeSelectItem) (items[c])).setNode((Node) it.next());
                }
                this.repaint();
            }
        }

        /**
         * Rebuilds the rows for the given mask, places the popup just below the field and shows it
         * if hidden.
         */
        public void applyMask(String mask) throws ExceptionGarveren {
            synchronized (this.getTreeLock()) {

                NetworkPanel panel = null;

                if (wizard) {
                    // The outer field's wizard panel, the same panel this popup was built with.
                    panel = NodeSelectorField.this.wizardPanel;
                } else {
                    panel = frame.getNetworkPanel();
                }

                // The node list is copied and resorted only when its contents changed since the
                // last call, which also refreshes the stored width.
                if (!panel.nodeList.equals(allItems)) {
                    allItems = new LinkedList<Node>(panel.nodeList);
                    sortedItems = new LinkedList<Node>(allItems);
                    // Lists of 200 or more nodes stay in the panel's order.
                    if (sortedItems.size() < 200) {
                        Collections.sort(sortedItems, standardComparator);
                    }
                    maxWidth = getMaxWidth();
                }
                items = new LinkedList<Node>(sortedItems);
                // Each '*' becomes '.*' and '.*' is appended, so the mask matches titles that
                // start with it; "a*b" becomes "a.*b.*", which matches "a-to-b" but not "ba".
                // Other characters keep their regex meaning.
                String m = "";
                for (int c = 0; c < mask.length(); c++) {
                    if (mask.charAt(c) == '*') {
                        m += '.';
                    }
                    m += mask.charAt(c);
                }
                m += ".*";  //implicit asterisk at end
                applyMaskToList(m, items);

                this.removeAll();
                boolean fits = true;
                // Screen point just under the field's lower left corner; height is the room left
                // from there to the bottom of the screen.
                Point location = new Point(0, NodeSelectorField.this.getHeight());
                SwingUtilities.convertPointToScreen(location, NodeSelectorField.this);
                int height = Toolkit.getDefaultToolkit().getScreenSize().height - location.y;
                int used = getMargin().top + getMargin().bottom;

                // With no match only the placeholder row is added, as the loop below adds nothing.
                if (items.size() == 0) {
                    this.add(new NodeSelectItem());
                }
                ListIterator it = items.listIterator();
                // Items are added until they pass that room. The item that overflowed is removed
                // and the new last item turns into the down arrow, as long as a node row stays.
                while (it.hasNext() && fits) {
                    NodeSelectItem next = new NodeSelectItem((Node) it.next());
                    this.add(next);
                    used += next.getPreferredSize().height;
                    fits = used < height;
                }
                // Trimmed only while more than two rows exist, so at least one node row and the
                // arrow row remain; with two rows the overflowing row stays.
                if (!fits && this.getComponentCount() > 2) {
                    this.remove(this.getComponentCount() - 1);
                    ((NodeSelectItem) this.getComponent(this.getComponentCount() - 1)).setMode(DOWN);
                }
                this.setLocation(location);
                this.pack();
                if (!this.isVisible()) {
                    this.setVisible(true);
                }
            }
        }

        /**
         * Keeps nodes whose lowercased title matches the whole pattern; nodes whose title cannot
         * be read are dropped too.
         */
        private void applyMaskToList(String mask, LinkedList<Node> list) {
            mask = lowerCaseMask(mask);
            ListIterator<Node> it = list.listIterator();
            while (it.hasNext()) {
                Node node = it.next();
                try {
                    String name = GarverenGUIUtils.getNodeTitle(node.getAPINode());
                    if (!name.toLowerCase().matches(mask)) {
                        it.remove();
                    }

                } catch (Exception e) {
                    it.remove();
                }
            }
        }

        /**
         * Lowercases the mask to fit the lowercased titles, except the character right after a
         * backslash, so "AB\D" becomes "ab\D" and escapes such as \D keep their meaning.
         */
        private String lowerCaseMask(String mask) {
            String result = "";
            boolean slash = false;
            char[] source = mask.toCharArray();
            for (int i = 0; i < source.length; i++) {
                // characters following a backslash keep their case
                if (slash) {
                    result = result + source[i];
                } else {
                    result = result + (source[i] + "").toLowerCase();
                }
                slash = source[i] == '\\';
            }
            return result;
        }

        /**
         * Horizontal room a row needs beyond its text: the popup's left and right margins, the
         * border insets when a border is painted, plus a fixed 50 pixels.
         */
        private int getMargins() {
            int margin = getMargin().left + getMargin().right;
            if (this.isBorderPainted() && this.getBorder() != null) {
                Insets borders = getBorder().getBorderInsets(this);
                margin += borders.left + borders.right;
            }
            int addedperqualm = 50;
            margin += addedperqualm;
            return margin;
        }

        /**
         * Measures each sorted title with a scratch menu item, starting from the stored maxWidth;
         * if some title width plus getMargins exceeds the running value, the last such width plus
         * getMargins is returned, otherwise maxWidth comes back unchanged. A title that cannot be
         * read ends the loop with what was found so far.
         */
        private int getMaxWidth() {
            int retval = 0;
            JMenuItem temp = new JMenuItem();
            int maxtemp = maxWidth;
            boolean newmax = false;
            try {
                for (Node node : sortedItems) {
                    temp.setText(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
                    if (temp.getPreferredSize().width + getMargins() > maxtemp) {
                        newmax = true;
                        maxtemp = temp.getPreferredSize().width;
                    }
                }
            } catch (Exception e) {
            }
            if (newmax) {
                maxtemp += getMargins();
            }
            retval = maxtemp;
            return retval;
        }
        /**
         * Popup width; starts at 100 and changes only through getMaxWidth and getPreferredSize.
         */
        private int maxWidth = 100;

        /**
         * Widens maxWidth to any wider layout, so the popup is at least as wide as its laid-out
         * rows.
         */
        public Dimension getPreferredSize() {
            Dimension value = super.getPreferredSize();
            if (value.width > maxWidth) {
                maxWidth = value.width;
            }
            value.width = maxWidth;
            return value;
        }

        /**
         * A pair whose comparison fails sorts the first node before the second.
         */
        protected void createComparators() {
            standardComparator = new Comparator<Node>() {

                public int compare(Node n1, Node n2) {
                    try {
                        return GarverenGUIUtils.compareNodes(n1, n2, 0);
                    } catch (Exception e) {
                    }
                    return -1;
                }
            };
        }

        /**
         * Any visibility change resets the window to the top; hiding also stops a running scroll.
         */
        public void setVisible(boolean v) {
            super.setVisible(v);
            if (!v) {
                if (thread != null) {
                    thread.dontScroll(); // stop scrolling
                }
            }
            scrollIndex = 0;
        }
    }

    /**
     * Repeats popup.scroll while an arrow row is held.
     */
    private class ScrollThread extends Thread {

        int mode;
        NodeSelectionPopup popup;
        /**
         * volatile because dontScroll sets it from the event thread while run reads it on this
         * thread.
         */
        volatile boolean stop = false;
        int sleep = 300;

        public ScrollThread(int mode, NodeSelectionPopup popup) {
            this.mode = mode;
            this.popup = popup;
        }

        public void run() {
            // Nothing to do if the arrow in the chosen direction has already turned back into a
            // node row.
            boolean done = mode == UP ? ((NodeSelectItem) popup.getComponent(0)).mode == NORMAL : ((NodeSelectItem) popup.getComponent(popup.getComponentCount() - 1)).mode == NORMAL;
            // Any failure, including an interrupt or an exception from a scroll step, ends the
            // thread quietly.
            try {
                while (!done && !stop) {
                    // The rows are Swing components, so each step runs on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                popup.scroll(mode == UP ? -1 : 1);
                            } catch (ExceptionGarveren e) {
                                // reaches the catch below through invokeAndWait and ends the loop
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    // The first pause is 300 ms and later ones 25 ms, so a held arrow starts
                    // slowly and then speeds up.
                    this.sleep(sleep);
                    if (sleep == 300) {
                        sleep = 25;
                    }
                    done = mode == UP ? ((NodeSelectItem) popup.getComponent(0)).mode == NORMAL : ((NodeSelectItem) popup.getComponent(popup.getComponentCount() - 1)).mode == NORMAL;
                }
            } catch (Exception e) {
            }
        }

        public void dontScroll() {
            stop = true;
        }
    }

    public NodeSelectorField(GarverenNetworkFrame frame) {
        this.frame = frame;
        // The preferred width is kept at this minimum or more by getPreferredSize; the wizard
        // field uses 50.
        this.setMinimumSize(new Dimension(150, 10));
    }

    public NodeSelectorField(WizardNetworkPanel panel) {
        this.wizardPanel = panel;
        wizard = true;
        this.setMinimumSize(new Dimension(50, 10));
    }

    /**
     * Disabling also hides an open popup.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        if (!enable && popup != null && popup.isVisible()) {
            popup.setVisible(false);
        }
    }

    public void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);

        if (!isEnabled()) {
            return;
        }

        // Only a permanent focus loss hides the popup; temporary ones, such as switching windows,
        // keep it open.
        if (!e.isTemporary() && e.getID() == FocusEvent.FOCUS_LOST) {
            if (popup != null) {
                popup.setVisible(false);
            }
        }
    }

    public void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);

        if (!isEnabled()) {
            return;
        }

        // Every click refilters with the current text, so nodes added since the popup was built
        // show up.
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            try {
                if (popup == null) {
                    popup = createPopup();
                }
                popup.applyMask(getText());
                popup.setVisible(true);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * The super call runs first, so a typed character is already in the text when getText builds
     * the mask.
     */
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);

        if (!isEnabled()) {
            return;
        }

        // Exceptions from anything below are dropped by the empty catch at the end, so a key press
        // never shows an error.
        try {
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    // A lone row is acted on even with nothing selected; it is a node row or the
                    // placeholder, which just hides the popup.
                    if (popup.getComponentCount() == 1) {
                        NodeSelectItem item = ((NodeSelectItem) popup.getComponent(0));
                        performAction(item.getNode(), item.getMode());
                    } else {
                        int index = popup.getSelectionModel().getSelectedIndex();

                        if (index < 0) {
                            return;
                        }

                        NodeSelectItem item = ((NodeSelectItem) popup.getComponent(index));
                        performAction(item.getNode(), item.getMode());

                        return;
                    }
                }

                return;
            }

            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
                    if (popup != null) {
                        // The index is -1 when nothing is selected, so the first Down selects row
                        // 0.
                        int index = popup.getSelectionModel().getSelectedIndex();
                        if (!popup.isVisible()) {
                            popup.setVisible(true);
                            popup.applyMask(getText());
                        }

                        if (index >= 0) {
                            ((JMenuItem) popup.getComponent(index)).setArmed(false);
                        }

                        index += (e.getKeyCode() == KeyEvent.VK_DOWN) ? 1 : -1;

                        // Stepping onto an arrow row scrolls one node instead and leaves the
                        // selection on the neighboring node row.
                        if (index == popup.getComponentCount() - 1 && ((NodeSelectItem) popup.getComponent(index)).mode == DOWN) {
                            popup.scroll(1);
                            index--;
                        }

                        if (index == 0 && ((NodeSelectItem) popup.getComponent(index)).mode == UP) {
                            popup.scroll(-1);
                            index++;
                        }

                        // Wraps past either end: Up from row 0 of 5 rows gives -1, which becomes
                        // 4, and if row 4 is a down arrow the check below moves it to 3.
                        index = index % popup.getComponentCount();

                        if (index < 0) {
                            index += popup.getComponentCount();
                        }

                        // Keeps the selection off arrow rows.
                        if (((NodeSelectItem) popup.getComponent(index)).mode == UP) {
                            index++;
                        }

                        if (((NodeSelectItem) popup.getComponent(index)).mode == DOWN) {
                            index--;
                        }

                        ((JMenuItem) popup.getComponent(index)).setArmed(true);
                        popup.getSelectionModel().setSelectedIndex(index);
                        popup.repaint();
                    } else {
                        // With no popup yet, the first arrow key only creates and fills it;
                        // selecting starts with the next press.
                        popup = createPopup();
                        popup.applyMask(getText());
                    }
                }

                if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    if (popup != null) {
                        int index = popup.getSelectionModel().getSelectedIndex();
                        if (!popup.isVisible()) {
                            popup.setVisible(true);
                            popup.applyMask(getText());
                        }
                        // Pages by the row count less three, at least one; with 12 rows a page
                        // moves 9 nodes, and scroll clamps at either end.
                        int vagy = Math.max(1, popup.getComponentCount() - 3);
                        int distance = e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ? (vagy) : -vagy;
                        popup.scroll(distance);
                        popup.repaint();
                    }
                }
            }

            if (e.getID() == KeyEvent.KEY_TYPED) {
                // A hidden popup is replaced by a new one, which reloads the node list before the
                // typed mask is applied.
                if (popup == null || !popup.isVisible()) {
                    popup = createPopup();
                }
                popup.applyMask(getText());
                popup.setVisible(true);
            }
        } catch (Exception ie) {
        }
    }

    /**
     * Builds a popup bound to the wizard panel or to the frame's network panel, matching the
     * constructor used.
     */
    public NodeSelectionPopup createPopup() throws ExceptionGarveren {
        NodeSelectionPopup retval = null;
        if (this.wizard) {
            retval = new NodeSelectionPopup(this.wizardPanel);
        } else {
            retval = new NodeSelectionPopup(this.frame);
        }
        return retval;
    }

    public Dimension getPreferredSize() {
        Dimension retval = super.getPreferredSize();
        retval.width = Math.max(this.getMinimumSize().width, retval.width);
        return retval;
    }

    /**
     * For a node row, repaints the union of the node's box and the rectangle returned by
     * panel.deselectNodes(node), brings the node into view in the frame and hides the popup; arrow
     * modes go on to checkForScrolling.
     */
    public void performAction(Node node, int mode) {
        // A null node in NORMAL mode is the placeholder row.
        if (node == null && mode == NORMAL) {
            popup.setVisible(false);
            return;
        }
        if (mode == NORMAL) {
            Rectangle rectangle = (node).getBoundingBox(false);
            NetworkPanel panel = null;
            if (this.wizard) {
                panel = this.wizardPanel;
            } else {
                panel = this.frame.getNetworkPanel();
            }
            rectangle.add(panel.deselectNodes(node));
            if (!this.wizard) {
                this.frame.scrollTo(node.getBoundingBox(false));
            }

            panel.repaintRectangle(rectangle);
            popup.setVisible(false);
        }
        checkForScrolling(mode);
    }

    /**
     * Scrolls one node for UP or DOWN rows; NORMAL does nothing, and failures are shown in a
     * GarverenGUIError.
     */
    public void checkForScrolling(int mode) {
        try {
            if (mode == UP) {
                popup.scroll(-1);
            } else if (mode == DOWN) {
                popup.scroll(1);
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Expects the popup to have been created already.
     */
    public void hidePopup() {
        popup.setVisible(false);
    }
}
