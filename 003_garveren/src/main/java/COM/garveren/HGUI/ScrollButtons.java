/*
 * A horizontal strip that shows a wide component in a scroll pane without scrollbars and pages
 * through it with "<" and ">" buttons on either side. Buttons are added and removed as the view
 * reaches either end. resized() rebuilds the whole row from the current view position whenever the
 * panel changes size, while each button's action moves the view by one page and adds or drops
 * buttons one at a time. showLeft and showRight record which buttons are in the row. The scroll
 * pane's preferred width shrinks or grows by a button width as a button appears or vanishes, so
 * the row keeps the panel's width.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class ScrollButtons extends JPanel
{

    JScrollPane scroll;
    JButton left;
    JButton right;
    /**
     * True while the matching button is in the row; the action handlers test these so a button is
     * not added twice, and resized() resets both before rebuilding.
     */
    boolean showLeft;
    boolean showRight;
    /**
     * Content height plus 5, used as the scroll pane's preferred height; resized() applies it
     * first and then keeps the pane's current height.
     */
    int height;
    Component internal;
    /**
     * Content size read only when content is set (constructor and setInternal); both buttons and
     * resized() use it as the scroll limit.
     */
    Dimension viewSize;

    public ScrollButtons()
    {
        this(new JLabel("test"));
    }

    public ScrollButtons(JComponent j)
    {
        internal = j;
        showLeft = false;
        showRight = false;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        height = (int) j.getPreferredSize().getHeight() + 5;
        scroll = new JScrollPane(j);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scroll.setPreferredSize(new Dimension((int) j.getPreferredSize().getWidth() + 5, height));
        scroll.setBorder(null);
        viewSize = scroll.getViewport().getViewSize();
        add(scroll);
        // Fixed 5-pixel padding on every side, the same as the left button.
        right = new JButton(">")
        {

            public Insets getInsets()
            {
                return new Insets(5, 5, 5, 5);
            }
        };

        right.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                JViewport v = scroll.getViewport();
                // Advances by one visible width less 15 pixels, so 15 pixels of the previous page
                // stay in view, clamped to the last position where the view still fills the
                // viewport. Example: extent 200, content 500, position 0 gives 185; from 185 the
                // step gives 370, clamped to 300.
                int pos = (int) v.getViewPosition().getX() + (int) v.getExtentSize().getWidth() - 15;
                if (pos > viewSize.getWidth() - v.getExtentSize().getWidth())
                    pos = (int) (viewSize.getWidth() - v.getExtentSize().getWidth());
                v.setViewPosition(new Point(pos, 0));
                // At the right end the button leaves the row and the scroll pane takes back its
                // width.
                if (v.getViewPosition().getX() + v.getExtentSize().getWidth() >= viewSize.getWidth())
                {
                    remove(right);
                    JScrollPane p = scroll;
                    Dimension d = p.getPreferredSize();
                    p.setPreferredSize(new Dimension((int) d.getWidth() + (int) right.getPreferredSize().getWidth(), (int) d.getHeight()));
                    showRight = false;
                }
                // The first step away from the left edge rebuilds the row as left, scroll, right;
                // removeAll is needed because add only appends, and the left button must come
                // first.
                if (v.getViewPosition().getX() > 0.0 && !showLeft)
                {
                    removeAll();
                    add(left);
                    add(scroll);
                    if (showRight)
                        add(right);
                    JScrollPane p1 = scroll;
                    Dimension d1 = p1.getPreferredSize();
                    p1.setPreferredSize(new Dimension((int) d1.getWidth() - (int) right.getPreferredSize().getWidth(), (int) d1.getHeight()));
                    showLeft = true;
                }
                // Lays the row out again after components were added or removed.
                validate();
            }
        }
);
        left = new JButton("<")
        {

            public Insets getInsets()
            {
                return new Insets(5, 5, 5, 5);
            }
        };

        left.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                JViewport v = scroll.getViewport();
                // Mirror of the right step: back by the visible width less 15, never below 0.
                // Example: extent 200 at position 300 gives 115; from 115 it gives -70, clamped to
                // 0.
                int pos = (int) v.getViewPosition().getX() - ((int) v.getExtentSize().getWidth() - 15);
                if (pos < 0)
                    pos = 0;
                v.setViewPosition(new Point(pos, 0));
                if (v.getViewPosition().getX() == 0.0)
                {
                    remove(left);
                    JScrollPane p = scroll;
                    Dimension d = p.getPreferredSize();
                    p.setPreferredSize(new Dimension((int) d.getWidth() + (int) right.getPreferredSize().getWidth(), (int) d.getHeight()));
                    showLeft = false;
                }
                // Once the view no longer reaches the right end, the right button is put back at
                // the end of the row, after the left one if that is shown.
                if (v.getViewPosition().getX() + v.getExtentSize().getWidth() < viewSize.getWidth() && !showRight)
                {
                    removeAll();
                    if (showLeft)
                        add(left);
                    add(scroll);
                    add(right);
                    JScrollPane p1 = scroll;
                    Dimension d1 = p1.getPreferredSize();
                    p1.setPreferredSize(new Dimension((int) d1.getWidth() - (int) right.getPreferredSize().getWidth(), (int) d1.getHeight()));
                    showRight = true;
                }
                validate();
            }
        }
);
        // Every size change rebuilds the row, since how many buttons fit depends on the panel
        // width.
        addComponentListener(new ComponentAdapter()
        {

            public void componentResized(ComponentEvent e)
            {
                resized();
            }
        }
);
        // Moving the mouse over the content gives keyboard focus to this panel, not to the
        // content.
        j.addMouseListener(new MouseAdapter()
        {

            public void mouseEntered(MouseEvent e)
            {
                requestFocus();
            }
        }
);
    }

    public Component getInternal()
    {
        return internal;
    }

    /**
     * Recomputes height and viewSize for the new content before resized() lays out the row. The
     * focus listener is added to the new component too; the old component keeps its own.
     */
    public void setInternal(JComponent j)
    {
        internal = j;
        height = (int) j.getPreferredSize().getHeight() + 5;
        scroll.setViewportView(j);
        scroll.setPreferredSize(new Dimension((int) j.getPreferredSize().getWidth() + 5, height));
        viewSize = scroll.getViewport().getViewSize();
        resized();
        j.addMouseListener(new MouseAdapter()
        {

            public void mouseEntered(MouseEvent e)
            {
                requestFocus();
            }
        }
);
    }

    public void resized()
    {
        int w = 0;
        // Before the panel is first laid out its width is 0, so the layout is left as it is.
        if (getWidth() == 0)
            return;
        JViewport v = scroll.getViewport();
        scroll.setPreferredSize(new Dimension(getWidth(), height));
        removeAll();
        showLeft = false;
        showRight = false;
        // When the whole content fits, the view returns to the origin and no buttons are shown.
        if (viewSize.getWidth() <= (int) scroll.getPreferredSize().getWidth())
        {
            v.setViewPosition(new Point(0, 0));
            add(scroll);
        } else
        {
            if (v.getViewPosition().getX() > 0.0)
            {
                add(left);
                w += (int) left.getPreferredSize().getWidth();
                showLeft = true;
            }
            add(scroll);
            // w already holds the left button's width, so this compares the content right of the
            // view with the space left for the scroll pane. Example: panel 300, left button 30,
            // content 800, position 400: 400 > 270, so the right button is shown.
            if (viewSize.getWidth() - v.getViewPosition().getX() > (int) scroll.getPreferredSize().getWidth() - w)
            {
                add(right);
                w += (int) right.getPreferredSize().getWidth();
                showRight = true;
            }
            // The scroll pane gets what remains of the panel width after the buttons, keeping its
            // current height.
            scroll.setPreferredSize(new Dimension(getWidth() - w, scroll.getHeight()));
        }
        validate();
    }

    /**
     * Demo: ten numbered buttons in a red-bordered row, wrapped in the strip.
     */
    public static void main(String args[])
    {
        JPanel d = new JPanel();
        d.setLayout(new FlowLayout(FlowLayout.LEFT));
        d.setBorder(BorderFactory.createLineBorder(Color.red));
        for (int i = 0; i < 10; i++)
            d.add(new JButton("" + i));

        JFrame f = new JFrame();
        f.getContentPane().add(new ScrollButtons(d));
        f.setLocation(100, 100);
        f.pack();
        f.setVisible(true);
    }
}
