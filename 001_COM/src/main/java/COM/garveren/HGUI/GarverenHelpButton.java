/*
 * A help button that turns the pointer into a help probe while the left button is held on it.
 * During the probe, a transparent HelpFinderPanel replaces the main frame's glass pane, draws a
 * help symbol at the pointer, outlines the help-registered component beneath it, and opens hovered
 * menus and menu-button popups. On release, the help file for the component under the pointer is
 * shown through the shared help viewer and the old glass pane is put back. processMouseEvent turns
 * raw events into single press and release steps, and drags are forwarded only in between. While
 * the panel is visible, a custom RepaintManager is installed globally.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Button to extract the help information of the selected component.
 */
public class GarverenHelpButton extends JButton {

    private MouseMotionListener mouseMotion;
    private MouseListener mouseListener;
    private HelpFinderPanel helpFrame;
    private Component oldGlass;
    /**
     * This field is static, so each new button replaces the viewer used by all instances.
     */
    public static GarverenHelpConstants.GarverenHelpViewer swingBrowser;
    public String helpFile;
    boolean pressed = false;

    public GarverenHelpButton(GarverenGUIFrame mainFrame) {
        super(GarverenGUIConstants.readImageIcon(GarverenIconConstants.largeIconsPath + GarverenIcons.HELP.getValue()));

        helpFrame = new HelpFinderPanel();
        swingBrowser = new GarverenHelpConstants.GarverenHelpViewer();
        Arrays.stream(getMouseMotionListeners()).
                findFirst().ifPresent(mme -> mouseMotion = mme);
        Arrays.stream(getMouseListeners()).
                findFirst().ifPresent(ml -> mouseListener = ml);

        // invokeLater runs tasks in order, so the viewer's run completes before the next task
        // places its dialog beside the main frame.
        SwingUtilities.invokeLater(swingBrowser);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GarverenGUIUtils.placeNextTo(Garveren.mainFrame, swingBrowser.getDialog());
            }
        });
    }

    /**
     * Shows the help finder while the left mouse button is held down and
     * displays the help page of the component under the cursor on release.
     */
    @Override
    public void processMouseEvent(MouseEvent me) {
        // Pressed state comes from the button-1 modifier mask rather than the event type. The
        // pressed flag makes one press and one release out of the stream of events.
        if ((me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK) {
            if (!pressed) {
                mousePressed(me);
            }
            pressed = true;
        } else {
            // if still pressed: release it
            if (pressed) {
                mouseReleased(me);
            }
            pressed = false;
        }
        // super is not called, so the JButton's own mouse listeners never see these events.
        me.consume();
    }

    @Override
    public void processMouseMotionEvent(MouseEvent me) {
        // Motion without the button held is ignored.
        if (pressed) {
            mouseDragged(me);
        }
    }

    private void mousePressed(MouseEvent me) {
        // The current glass pane is saved so release can restore it.
        oldGlass = Garveren.mainFrame.getGlassPane();
        Garveren.mainFrame.setGlassPane(helpFrame);
        // setPosition runs first because it creates dirty, which the RepaintManager installed by
        // setVisible(true) reads for every repaint of this panel.
        helpFrame.setPosition(me.getX(), me.getY());
        helpFrame.setVisible(true);
    }

    public void mouseReleased(MouseEvent me) {
        // The lookup happens while the probe is still active. showHelp then hides the panel, which
        // also restores the repaint manager and closes any opened popups, and only after that is
        // the glass pane restored.
        showHelp(helpFrame.getHelpFile(me.getX(), me.getY()));
        Garveren.mainFrame.setGlassPane(oldGlass);
        me.consume();
    }

    /**
     * With a null filename nothing is shown. A null or empty help directory gives an error dialog.
     * Display failures are reported with the filename and message. Every path hides the finder
     * panel.
     */
    public void showHelp(String filename) {
        if (filename != null) {
            try {
                String docRoot = GarverenGUIUtils.getHtmlHelpDir();
                if (docRoot != null && docRoot.length() != 0) {
                    this.helpFile = filename;
                    GarverenHelpConstants.ShowHTML(filename);
                } else {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set"));
                    helpFrame.setVisible(false);
                    return;
                }
            } catch (Exception e) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_page_") + filename + "\n" + e.getMessage());
            }
        }
        helpFrame.setVisible(false);
    }

    public void mouseDragged(MouseEvent me) {
        helpFrame.setPosition(me.getX(), me.getY());
        me.consume();
    }

    private class LinkListener implements HyperlinkListener {

        /**
         * Only ACTIVATED events load the link into the viewer. Any exception, including a null
         * URL, is ignored.
         */
        public void hyperlinkUpdate(HyperlinkEvent ev) {
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    swingBrowser.loadURL(ev.getURL().toString());
                    swingBrowser.setVisible(true);
                } catch (Exception nullex) {
                }
            }
        }
    }

    private class HelpFinderPanel extends JPanel {

        /**
         * dirty is the region the custom repaint manager substitutes for any repaint request on
         * this panel. It is the union of symbol positions and outlines that need redrawing. size
         * holds the symbol bounds centred on the pointer, and marking holds the outline of the
         * component under the pointer.
         */
        private Rectangle dirty;
        private Rectangle size;
        private Rectangle marking;
        private Rectangle oldMarking;
        int width, height;
        private Image img, activeImg;
        private Image symbol;
        private Point cursorPoint;
        RepaintManager repainter, oldRepainter;
        /**
         * Popups opened during probing, in the order they were opened. They are closed from the
         * end when the pointer leaves them, and all of them are closed on hide.
         */
        private LinkedList<Component> menuStack;
        Color markingColor;
        String helpFile;

        public HelpFinderPanel() {
            setOpaque(false);
            symbol = GarverenGUIConstants.readImageIcon(GarverenIconConstants.largeIconsPath + GarverenIcons.HELP_ICON.getValue()).getImage();
            width = symbol.getWidth(this);
            height = symbol.getHeight(this);
            size = new Rectangle(0, 0, width, height);
            repainter
                    = new RepaintManager() {
                        @Override
                        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                            if (c instanceof HelpFinderPanel) {
                                // Repaint requests for this panel are widened to the dirty
                                // rectangle, so old symbol and outline positions are also redrawn.
                                // Requests for other components pass through unchanged.
                                super.addDirtyRegion(c, (int) dirty.getX(), (int) dirty.getY(), (int) dirty.getWidth(), (int) dirty.getHeight());
                            } else {
                                super.addDirtyRegion(c, x, y, w, h);
                            }
                        }

                    };
            menuStack
                    = new LinkedList<Component>();
            markingColor = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            oldMarking = null;

        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                // The manager in use for the main frame is saved and replaced globally. Hiding
                // restores it, and if the panel is hidden before it was ever shown, oldRepainter
                // is null and the current manager stays.
                oldRepainter
                        = RepaintManager.currentManager(Garveren.mainFrame);
                RepaintManager.setCurrentManager(repainter);
            } else {
                if (oldRepainter != null) {
                    RepaintManager.setCurrentManager(oldRepainter);
                }
                // Popups are closed from last to first and removed, so nested submenus close
                // before their parents and the stack is empty for the next probe.
                for (ListIterator<Component> it = menuStack.listIterator(menuStack.size()); it.hasPrevious();) {
                    Component c = it.previous();

                    c.setVisible(false);
                    it.remove();
                }
            }
            super.setVisible(visible);
        }

        public String getHelpFile(int x, int y) {
            // The point is converted from button coordinates to this panel's coordinates and then
            // used directly against the main frame's layered pane.
            cursorPoint
                    = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
            Component comp = getActiveComponent(cursorPoint, Garveren.mainFrame.getLayeredPane());
            return Garveren.helpManager.getHelpFile((JComponent) comp);
        }

        public void setPosition(int x, int y) {
            cursorPoint
                    = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
            // This centres the symbol on the pointer. For example, a 30x30 symbol at pointer
            // (100,80) gets its corner at (85,65).
            size.setLocation((int) (cursorPoint.getX() - width / 2),
                    (int) (cursorPoint.getY() - height / 2));
            // Between paints, dirty grows by union, so both the old and the new symbol areas get
            // repainted. paintComponent shrinks it again.
            if (dirty == null) {
                dirty = (Rectangle) size.clone();
            } else {
                dirty.add(size);
            }
            oldMarking = marking;
            marking = handleActiveComponent(cursorPoint);
            // When the outline changes, both the new and the old outline areas are added, so the
            // old outline is erased and the new one drawn.
            if ((marking == null && oldMarking != null) || (marking != null && !marking.equals(oldMarking))) {
                if (marking != null) {
                    dirty.add(marking);
                }
                if (oldMarking != null) {
                    dirty.add(oldMarking);
                }
            }
            repaint();
        }

        @Override
        public Dimension getSize() {
            return new Dimension(20, 20);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
        }

        @Override
        public void paintComponent(Graphics g) {
            SwingUtilities.convertPoint(this, this.cursorPoint, Garveren.mainFrame.getLayeredPane());
            if (marking != null) {
                g.setColor(markingColor);
                // Three rectangles, each inset one more pixel, draw a three-pixel border inside
                // the bounds. For example, marking (10,10,100,40) gives (11,11,98,38),
                // (12,12,96,36) and (13,13,94,34).
                g.drawRect((int) (marking.getX()) + 1, (int) (marking.getY()) + 1, (int) (marking.getWidth()) - 2, (int) (marking.getHeight()) - 2);
                g.drawRect((int) (marking.getX()) + 2, (int) (marking.getY()) + 2, (int) (marking.getWidth()) - 4, (int) (marking.getHeight()) - 4);
                g.drawRect((int) (marking.getX()) + 3, (int) (marking.getY()) + 3, (int) (marking.getWidth()) - 6, (int) (marking.getHeight()) - 6);

            }
            g.drawImage(symbol, (int) (size.getX()), (int) (size.getY()), this);
            // After painting, dirty is reset to the current symbol area, plus the outline if it
            // changed, so the next move repaints from here.
            dirty = (Rectangle) size.clone();
            if ((marking == null && oldMarking != null) || (marking != null && !marking.equals(oldMarking))) {
                if (marking != null) {
                    dirty.add(marking);
                }
                oldMarking = marking;
            }

        }

        /**
         * Returns the outline of the registered component under the point in layered-pane
         * coordinates, or null if it is not registered. It also closes popups the pointer has left
         * and opens the popup of a hovered menu or menu button.
         */
        private Rectangle handleActiveComponent(Point cursorClickPoint) {

            Component comp = getActiveComponent(cursorClickPoint, Garveren.mainFrame.getLayeredPane());
            int comp_max_id = -1;
            Component otherComp = comp;
            Rectangle markingRec = null;

            if (Garveren.helpManager.isObjectRegistered((JComponent) comp)) {
                // Inside a JViewport, only the visible extent is outlined instead of the
                // component's full, possibly larger, bounds.
                if (comp.getParent() instanceof JViewport) {

                    JViewport scrollPort = (JViewport) (comp.getParent());
                    Dimension d = scrollPort.getExtentSize();
                    markingRec
                            = SwingUtilities.convertRectangle(scrollPort, new Rectangle(0, 0, (int) (d.getWidth()), (int) (d.getHeight())), Garveren.mainFrame.getLayeredPane());
                } else {
                    markingRec
                            = SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), Garveren.mainFrame.getLayeredPane());
                }
            }
            // Walks up from the component to the first ancestor found in menuStack and keeps its
            // index, or -1 if the pointer is inside no opened popup.
            while (menuStack.size() > 0 && comp_max_id < 0 && otherComp != null) {
                comp_max_id = menuStack.indexOf(otherComp);
                if (comp_max_id < 0) {
                    otherComp = otherComp.getParent();
                }
            }

            // Hovering the menu whose popup was opened last keeps that popup open as well.
            if (comp instanceof JMenu && menuStack.size() > 0 && ((JMenu) comp).getPopupMenu().equals(menuStack.getLast())) {
                comp_max_id++;
            }

            if (comp instanceof GarverenNetworkFrame.MenuButton && menuStack.size() > 0 && ((GarverenNetworkFrame.MenuButton) comp).popup.equals(menuStack.getLast())) {
                comp_max_id++;
            }

            // Every popup above comp_max_id is closed. For example, with stack [A,B,C] and the
            // pointer inside B, only C closes; with the pointer outside all of them, all three
            // close.
            for (int i = menuStack.size() - 1; i > comp_max_id; i--) {
                Component visComp = menuStack.remove(i);
                visComp.setVisible(false);
            }

            if (comp instanceof JMenu) {
                if (((JMenu) comp).isPopupMenuVisible()) {
                    return markingRec;
                } else {
                    // A disabled menu is enabled just long enough to show its popup and then
                    // disabled again, so items inside it can still be probed.
                    boolean enabled = ((JMenu) comp).isEnabled();
                    ((JMenu) comp).setEnabled(true);
                    ((JMenu) comp).setPopupMenuVisible(true);
                    if (!enabled) {
                        ((JMenu) comp).setEnabled(false);
                    }
                    menuStack.add(((JMenu) comp).getPopupMenu());
                }
            }

            if (comp instanceof GarverenNetworkFrame.MenuButton) {

                if (((GarverenNetworkFrame.MenuButton) comp).popup.isVisible()) {
                    return markingRec;
                } else {
                    // The button is enabled briefly for a programmatic click, its earlier state is
                    // restored, and its popup is pushed onto menuStack.
                    boolean enabled = ((GarverenNetworkFrame.MenuButton) comp).isEnabled();
                    ((GarverenNetworkFrame.MenuButton) comp).setEnabled(true);
                    ((GarverenNetworkFrame.MenuButton) comp).doClick();
                    if (!enabled) {
                        ((GarverenNetworkFrame.MenuButton) comp).setEnabled(false);
                    }
                    menuStack.add(((GarverenNetworkFrame.MenuButton) comp).popup);
                }
            }

            return markingRec;

        }

        private Component getActiveComponent(final Point p,
                final Component l) {
            // The search descends recursively through getComponentAt, converting the point into
            // each child's coordinates, and returns the deepest component hit. A root pane is
            // replaced by its layered pane so the search continues through its content.
            Component a = l.getComponentAt(p);
            if (a != null && a != l) {
                // The search stops at a FinalHelpComponent, so its children are never searched.
                if (a instanceof FinalHelpComponent) {
                    return a;
                }
                if (a instanceof JRootPane) {
                    a = ((JRootPane) a).getLayeredPane();
                }
                return getActiveComponent(SwingUtilities.convertPoint(l, p, a), a);
            }
            // l is returned when no child lies at the point or getComponentAt returns l itself.
            return l;
        }
    }

    /**
     * A marker type: the component search stops at any component implementing it.
     */
    public interface FinalHelpComponent {
    }

};
