package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Panel for multi-bar toolbars
 */
public class MultiToolbarPanel extends JPanel
{
    /** Components */
    private Vector<Component> bars;
    /** Bars that start a new toolbar line */
    private LinkedList<Component> lineBreaks;
    /** Border type */
    private EtchedBorder etch;

    /** Drag listener */
    private DragListener dragListener=null;
    /** If toolbars can be draggable */
    private boolean draggable=true;

    /** Tool that is being dragged */
    private Component draggingBar=null;
    /** Tool drag position */
    private Point dragPoint=null;
    /** Y placement offset */
    private int yOffset=0;

    /** Image of tool */
    private BufferedImage dragImage;


    /**
     * Construct multi-bar panel
     */
    public MultiToolbarPanel()
    {
        this(true);        
    }

    /**
     * Construct multi-bar panel
     * @param draggable If tools should be draggable
     */
    public MultiToolbarPanel(boolean draggable)
    {
        super(new MultiToolbarLayout());
        bars=new Vector<Component>();
        lineBreaks=new LinkedList<Component>();
        // Without dragging there is no listener, and DraggablePanel adds no drag button.
        if(draggable)
            dragListener=new DragListener(){
                    public void barDragged(Component bar,Point dragPosition)
                    {
                        // The button's parent is the DraggablePanel wrapper, which is what the bar
                        // list and the line breaks hold.
                        setBarPosition(bar.getParent(),dragPosition);
                        revalidate();
                    }
                    public void endDrag()
                    {
                        endBarDrag();
                    }
                };
        this.draggable=draggable;
    }
    
    /**
     * Add component to toolbar
     * @param comp Component to add
     */
    public void add(JComponent comp)
    {
        add(comp,false);
    }

    /**
     * Add component to toolbar
     * @param comp Component to add
     * @param newLineBreak If a toolbar line break should start with component or not
     */
    public void add(JComponent comp,boolean newLineBreak)
    {
        invalidate();
        DraggablePanel panel=new DraggablePanel(comp,dragListener,draggable);
        // The separator takes the WEST slot of the BorderLayout, so in a draggable panel it
        // displaces the drag button from the layout; bars added without a line break show a
        // separator instead of a handle.
        if(!newLineBreak) panel.addSpace();
        bars.add(panel);
        super.add(panel);
        // The first bar starts the first row anyway, so it is never recorded as a break. The
        // wrapper panel, not comp, is what gets stored.
        if(newLineBreak&&bars.size()>1)
            lineBreaks.add(panel);
        dispatchEvent(new HierarchyEvent(this,HierarchyEvent.HIERARCHY_CHANGED,this,getParent(),HierarchyEvent.SHOWING_CHANGED));
        revalidate();
    }

    /**
     * Remove component from toolbar
     * @param comp Component to remove
     */
    public void remove(JComponent comp)
    {
        invalidate();
        // Bars are stored by their wrapper panel, so comp is looked up through its parent.
        bars.remove(comp.getParent());
        lineBreaks.remove(comp.getParent());
        super.remove(comp.getParent());
        dispatchEvent(new HierarchyEvent(this,HierarchyEvent.HIERARCHY_CHANGED,this,getParent(),HierarchyEvent.SHOWING_CHANGED));
        revalidate();
        repaint();
    }

    /**
     * Remove all components from toolbar
     */
    public void clear()
    {
        invalidate();
        bars.clear();
        lineBreaks.clear();
        super.removeAll();
        dispatchEvent(new HierarchyEvent(this,HierarchyEvent.HIERARCHY_CHANGED,this,getParent(),HierarchyEvent.SHOWING_CHANGED));
        revalidate();
        repaint();
    }

    /**
     * Set tool position
     * @param bar Tool to move
     * @param dragPosition Drag position
     */
    protected void setBarPosition(Component bar,Point dragPosition)
    {
        if(draggingBar!=bar)
        {
            // The ghost image is built only when a different bar starts moving; later moves of the
            // same bar reuse it. It is a tint with alpha 50 of the bar's darkened background, plus
            // an etched outline. BufferedImage rejects a zero width or height, so the bar must
            // already have a size.
            dragImage=new BufferedImage(bar.getWidth(),bar.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
            Graphics g=dragImage.getGraphics();
            Color c=bar.getBackground().darker();
            g.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),50));
            g.fillRect(0,0,bar.getWidth(),bar.getHeight());
            BorderFactory.createEtchedBorder().paintBorder(bar,g,0,0,bar.getWidth(),bar.getHeight());
        }
        draggingBar=bar;
        dragPoint=SwingUtilities.convertPoint(bar,dragPosition,this);
        // The ghost snaps to the top of the bar spanning the pointer's height, while the layout
        // gets the raw point.
        dragPoint.y=((MultiToolbarLayout)getLayout()).getLinePosition(dragPoint,this);
        ((MultiToolbarLayout)getLayout()).setBarPosition(bar,SwingUtilities.convertPoint(bar,dragPosition,this));
        repaint();
    }

    /**
     * Drag stopped
     */
    protected void endBarDrag()
    {
        // The layout commits the new order before the drag state here is cleared; it needs its own
        // bar and position to do so.
        invalidate();
        ((MultiToolbarLayout)getLayout()).endBarDrag();
        draggingBar=null;
        dragPoint=null;
        revalidate();
        repaint();
    }

    /**
     * Get number of bars
     * @return Number of bars
     */
    public int getBarCount()
    {
        return bars.size();
    }


    /**
     * Get bar at given index
     * @param index Index
     * @return Bar at index
     */
    public Component getBarAt(int index)
    {
        return bars.get(index);
    }

    /**
     * Check if a line break (toolbar row break) should be made in this position.
     * @param bar Bar to query for
     * @return If bar should start a new toolbar row
     */
    public boolean lineBreakAt(Component bar)
    {
        return lineBreaks.contains(bar);
    }

    /**
     * Set that line break should occur at given bar
     * @param bar Bar starting the new line
     */
    public void setLineBreakAt(Component bar)
    {
        // Keeps lineBreaks free of duplicates.
        if(!lineBreaks.contains(bar)) lineBreaks.add(bar);
    }

    /**
     * Break line after given bar
     * @param bar Bar to break line after
     */
    protected void setLineBreakAfter(Component bar)
    {
        int index=bars.indexOf(bar);
        // The last bar has no following bar to take the break.
        if(index==bars.size()-1) return;
        bar=bars.get(index+1);
        if(!lineBreaks.contains(bar)) lineBreaks.add(bar);
    }

    /**
     * A line break should no longer occur at given bar
     * @param bar Bar no longer starting a new line
     */
    public void removeLineBreakAt(Component bar)
    {
        lineBreaks.remove(bar);
    }

    /**
     * Set bar position
     * @param bar Bar to move
     * @param index Index to move bar to
     */
    protected void setBarAt(Component bar,int index)
    {
        // The index counts the bar's own old slot, so it drops by one when the bar moves forward.
        // With bars A,B,C,D, moving A to 3 gives 2, and after removal A lands before D, turning
        // A,B,C,D into B,C,A,D.
        if(index>bars.indexOf(bar)) index--;
        bars.remove(bar);
        bars.add(index,bar);
    }

    /**
     * Component being painted
     * @param g Graphics target
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        if(draggingBar!=null&&dragPoint!=null)
        {
            // Widen the clip to the whole panel so the ghost is not cut to the area being
            // repainted.
            g.setClip(0,0,getWidth(),getHeight());
            g.drawImage(dragImage,dragPoint.x,dragPoint.y,this);
        }
    }

    /**
     * Drag panel for toolbar with drag button
     */
    private class DraggablePanel extends JPanel
    {
        /** Drag button or separator at the left of the tool */
        private JComponent drag;
        /** Toolbar component of tool */
        private JComponent bar;
        
        /**
         * Construct panel with drag button and given toolbar child component
         * @param bar Toolbar child component
         * @param listener Drag listener
         * @param draggable If drag panel should be able to be dragged
         */
        public DraggablePanel(JComponent bar,DragListener listener,boolean draggable)
        {
            setLayout(new BorderLayout());
            if(draggable)
            {
                drag=new DragButton();
                if(listener!=null) ((DragButton)drag).addDragListener(listener);
                add(drag, BorderLayout.WEST);
            }
            add(bar);
            this.bar=bar;
        }


        /**
         * Add space at drag position
         */
        public void addSpace()
        {
            drag=new JSeparator(JSeparator.VERTICAL);
            add(drag,BorderLayout.WEST);
        }


        /**
         * Get layout size of panel
         * @return Layout size
         */
        public Dimension getLayoutSize()
        {
            Dimension layout;
            if(drag!=null)
                layout=drag.getPreferredSize();
            else
                layout=new Dimension(0,0);
            // For ScrollButtons the size comes from its internal component, so such a bar asks for
            // the full width of its content; a null internal counts as 0 by 0. The layout trims it
            // to the panel width.
            if(bar instanceof ScrollButtons)
            {
                Component internal=((ScrollButtons)bar).getInternal();
                Dimension internalSize;
                if(internal==null)
                    internalSize=new Dimension(0,0);
                else
                    internalSize=internal.getPreferredSize();
                return new Dimension(layout.width+internalSize.width,Math.max(layout.height,internalSize.height));
            }
            else
            {
                Dimension barSize=bar.getPreferredSize();
                layout.width+=barSize.width;
                layout.height=Math.max(barSize.height,layout.height);
                return layout;
            }
        }
    }


    /**
     * For JToolbars with multiple bars
     */
    private static class MultiToolbarLayout implements LayoutManager
    {
        /** Bar being moved */
        private Component bar=null;
        /** Position of dragged bar */
        private Point position=null;
        /** Vertical gap between lines */
        private int vgap=0;

        /**
         * Set bar position
         * @param bar Bar to move
         * @param position Position of bar
         */
        public void setBarPosition(Component bar,Point position)
        {
            // On the first move of a drag, a bar that starts a line hands its break to the next
            // bar, so the rest of that row stays on its own line while the bar is away. Nothing
            // changes for the last bar.
            if(this.bar==null)
            {
                Container parentCont=bar.getParent();
                if(parentCont instanceof MultiToolbarPanel&&((MultiToolbarPanel)parentCont).lineBreakAt(bar))
                    ((MultiToolbarPanel)parentCont).setLineBreakAfter(bar);
            }
            this.bar=bar;
            this.position=position;
        }

        /**
         * End drag position
         */
        public void endBarDrag()
        {
            // Relies on setBarPosition having run for this drag. DragButton only fires endDrag
            // after at least one drag event, and each drag event reaches setBarPosition first.
            fixPositions(bar.getParent());
            bar=null;
            position=null;
        }

        /**
         * Add layout child
         * @param str Component name
         * @param comp Component to add
         */
        public void addLayoutComponent(String str,Component comp)
        {
            // The bar order comes from the panel's own list, so nothing is recorded here.
            synchronized(comp.getTreeLock())
            {
            }
        }

        /**
         * Move the dragged bar to its dropped position in the bar order
         * @param parentCont Container of the bars
         */
        private void fixPositions(Container parentCont)
        {
            if(!(parentCont instanceof MultiToolbarPanel)) return;
            MultiToolbarPanel parent=(MultiToolbarPanel)parentCont;
            int x=0;
            int y=0;
            int lineHeight=0;
            Dimension size=new Dimension(0,0);
            int i;
            // Walks the rows in bar order as the layout does, but here only explicit breaks start
            // a row, not width wraps. The dragged bar is skipped, and a drop inside bar i's box
            // inserts it before that bar.
            for(i=0;i<parent.getBarCount();i++)
            {
                Component curBar=parent.getBarAt(i);
                if(bar==curBar) continue;
                else size=curBar.getPreferredSize();
                if(position.x>x&&position.x<x+size.width
                    &&position.y>y&&position.y<y+size.height)
                {
                    parent.setBarAt(bar,i);
                    return;
                }
                else if(parent.lineBreakAt(curBar))
                {
                    x=0;
                    y+=lineHeight+vgap;
                    lineHeight=0;
                    // A drop at the left end of a row takes over that row's break, so the dragged
                    // bar becomes the row's first bar.
                    if(position.x<size.width
                        &&position.y>y&&position.y<y+size.height)
                    {
                        parent.setBarAt(bar,i);
                        parent.removeLineBreakAt(curBar);
                        parent.setLineBreakAt(bar);
                        return;
                    }                    
                }
                lineHeight=Math.max(lineHeight,size.height);
                x+=size.width;
            }
            // A drop past the last bar of the final row, or below every row, appends the bar at
            // the end. With no other bars, size stays 0 by 0, so any drop below the top appends.
            if((position.x>x&&position.y>y&&position.y<y+size.height)||(position.y>y+size.height))
                parent.setBarAt(bar,i);
        }

        /**
         * Layout children of container
         * @param parentCont Container to layout
         */
        public void layoutContainer(Container parentCont)
        {
            synchronized(parentCont.getTreeLock())
            {
                if(!(parentCont instanceof MultiToolbarPanel)) return;
                MultiToolbarPanel parent=(MultiToolbarPanel)parentCont;
                int x=0;
                int y=0;
                int lineHeight=0;
                Dimension size=new Dimension(0,0);
                int lineLength;
                // Height of the first row; recomputed at each explicit break.
                lineLength=getLineHeight(0,parent);
                for(int i=0;i<parent.getBarCount();i++)
                {
                    Component curBar=parent.getBarAt(i);
                    if(bar==curBar) continue;
                    if(curBar instanceof DraggablePanel)
                    {
                        size=((DraggablePanel)curBar).getLayoutSize();
                    }
                    else
                    {
                        size=curBar.getPreferredSize();
                    }
                    // When the pointer lies within the slot of the current bar, the dragged bar is
                    // previewed there and the current bar is pushed to its right. The dragged
                    // bar's own break is dropped while it sits mid-row.
                    if(bar!=null
                        &&(position.x>x&&position.x<x+size.width)
                        &&(position.y>y&&position.y<y+size.height))
                    {
                        Dimension barDim=bar.getPreferredSize();
                        parent.removeLineBreakAt(bar);
                        bar.setBounds(x,y,barDim.width,barDim.height);
                        lineHeight=Math.max(lineHeight,barDim.height);
                        x+=barDim.width;
                        size=curBar.getPreferredSize();
                    }
                    if(parent.lineBreakAt(curBar))
                    {
                        x=0;
                        y+=lineHeight+vgap;
                        lineHeight=0;
                        if(bar!=null&&(position.x<size.width
                            &&position.y>y&&position.y<y+size.height))
                        {
                            parent.removeLineBreakAt(bar);
                            bar.setBounds(x,y,bar.getPreferredSize().width,bar.getPreferredSize().height);
                            x+=bar.getPreferredSize().width;
                        }
                        lineLength=getLineHeight(i,parent);
                    }
                    // A bar wraps to the next row when not even its minimum width fits; either way
                    // it is cut to the space left. With width 300, x 250 and a bar preferring 120
                    // with minimum 30, it gets 50.
                    if(x+curBar.getMinimumSize().width>=parentCont.getWidth())
                    {
                        x=0;
                        y+=lineHeight+vgap;
                        lineHeight=0;
                    }
                    if(x+size.width>parentCont.getWidth())
                        size.width=parentCont.getWidth()-x;
                    // Bars are centred vertically in the row height from getLineHeight: a bar 20
                    // high in a row 30 high sits 5 below the row top. The row height is only
                    // recomputed at explicit breaks, not at width wraps.
                    curBar.setBounds(x,y+((lineLength-size.height)/2),size.width,size.height);
                    lineHeight=Math.max(lineHeight,size.height);
                    x+=size.width;
                }
                // After the last bar, a pointer beyond it on the last row places the dragged bar
                // there. A pointer below the last row opens a new row for it and records a break,
                // so the preview matches the order fixPositions will commit.
                if(bar!=null)
                {
                    if(position.x>x&&position.x<x+size.width
                        &&position.y>y&&position.y<y+size.height)
                    {
                        size=bar.getPreferredSize();
                        parent.removeLineBreakAt(bar);
                        bar.setBounds(x,y,size.width,size.height);
                    }
                    if(position.y>y+size.height)
                    {
                        Dimension curBarDim=bar.getPreferredSize();
                        bar.setBounds(0,y+lineHeight+vgap,curBarDim.width,curBarDim.height);
                        parent.setLineBreakAt(bar);
                    }
                }
            }
        }

        /**
         * Get minimum layout size of container
         * @param parentCont Container to get layout size of
         * @return Minimum layout size
         */
        public Dimension minimumLayoutSize(Container parentCont)
        {
            // A zero minimum lets the panel shrink freely; layoutContainer wraps and trims bars to
            // fit.
            return new Dimension(0,0);
        }

        /**
         * Get preferred layout size of container
         * @param parentCont Container to get layout size of
         * @return Preferred layout size
         */
        public Dimension preferredLayoutSize(Container parentCont)
        {
            if(!(parentCont instanceof MultiToolbarPanel)) return new Dimension(0,0);
            MultiToolbarPanel parent=(MultiToolbarPanel)parentCont;
            Dimension size=new Dimension(0,0);
            int x=0;
            int y=0;
            int lineLength=getLineHeight(0,parent);
            for(int i=0;i<parent.getBarCount();i++)
            {
                Component curBar=parent.getBarAt(i);
                Dimension barSize=curBar.getPreferredSize();
                if(parent.lineBreakAt(curBar))
                {
                    lineLength=getLineHeight(i,parent);
                }
                // A new row starts at an explicit break, when the bar sat below this row in the
                // last layout, or when the panel width is known and the bar's minimum width no
                // longer fits. Reading current locations lets the preferred height follow wraps
                // made by layoutContainer.
                if(parent.lineBreakAt(curBar)
                    ||curBar.getLocation().y>=y+lineLength
                    ||(parent.getWidth()>0&&(parent.getWidth()<x+curBar.getMinimumSize().width)))
                {
                    // The new row begins below the tallest extent so far plus the gap.
                    y=size.height+vgap;
                    x=0;
                }
                x+=barSize.width;
                size.width=Math.max(size.width,x);
                size.height=Math.max(size.height,y+lineLength);
            }
            
            return size;
        }

        /**
         * Remove child of container
         * @param comp Component to remove
         */
        public void removeLayoutComponent(Component comp)
        {
            // Bars leave through the panel's own list, so nothing is tracked here.
            synchronized (comp.getTreeLock())
            {
            }
        }

        /**
         * Get height of a toolbar line
         * @param startIndex Index to start search from
         * @param parent Container of bars
         * @return Height of tallest bar
         */
        private int getLineHeight(int startIndex,MultiToolbarPanel parent)
        {
            // An empty toolbar has no line height
            if(startIndex>=parent.getBarCount()) return 0;
            Component curBar=parent.getBarAt(startIndex);
            int height=curBar.getPreferredSize().height;
            // If the start bar is mid-row, scan back to the row's first bar, which is included.
            // The forward scan stops before the next row's first bar. Only explicit breaks bound a
            // row.
            if(!parent.lineBreakAt(curBar))
            {
                for(int i=startIndex-1;i>=0;i--)
                {
                    curBar=parent.getBarAt(i);
                    if(curBar.getPreferredSize().height>height) height=curBar.getPreferredSize().height;
                    if(parent.lineBreakAt((curBar))) break;
                }
            }
            for(int i=startIndex+1;i<parent.getBarCount();i++)
            {
                curBar=parent.getBarAt(i);
                if(parent.lineBreakAt((curBar))) break;
                if(curBar.getPreferredSize().height>height) height=curBar.getPreferredSize().height;
            }
            return height;
        }

        /**
         * Get position of line at given point
         * @param point Point to get line position of
         * @param parentCont Container of bars
         * @return Line position
         */
        public int getLinePosition(Point point,Container parentCont)
        {
            MultiToolbarPanel parent=(MultiToolbarPanel)parentCont;
            for(int i=0;i<parent.getBarCount();i++)
            {
                Component curBar=parent.getBarAt(i);
                // Returns the top of the first bar whose vertical span strictly contains the
                // point, or -1 if none does.
                if(curBar.getY()<point.y&&curBar.getY()+curBar.getHeight()>point.y) return curBar.getY();
            }
            return -1;
        }

    } //MultiToolbarLayout

    /**
     * Drag button for toolbars
     */
    private static class DragButton extends JLabel
    {
        /** Listeners notified of drags */
        private LinkedList<DragListener> dragListeners;
        /** If a drag event has been made */
        private boolean dragCommenced=false;

        /**
         * Construct drag button to be put on the row of the toolbar
         */
        public DragButton()
        {
            // A single space gives the label a non-empty size to grab.
            super(" ");
            addMouseMotionListener
            (
                new MouseMotionAdapter()
                {
                    public void mouseDragged(MouseEvent me)
                    {
                        fireDrag(me);
                        // Set after firing so every drag counts, including the first. A press and
                        // release without movement fires no end.
                        dragCommenced=true;
                    }
                }
            );
            addMouseListener
            (
                new MouseAdapter()
                {
                    public void mouseReleased(MouseEvent me)
                    {
                        if(dragCommenced) fireDragEnded();
                        dragCommenced=false;
                    }
                }
            );
            dragListeners=new LinkedList<DragListener>();
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        }


        /**
         * Add drag listener
         * @param dragListener Drag listener to add
         */
        public void addDragListener(DragListener dragListener)
        {
            if(!dragListeners.contains(dragListener)) dragListeners.add(dragListener);
        }

        /**
         * Remove drag listener
         * @param dragListener Drag listener to remove
         */
        public void removeDragListener(DragListener dragListener)
        {
            if(dragListeners.contains(dragListener)) dragListeners.remove(dragListener);
        }

        /**
         * Fire drag
         * @param me Mouse event causing drag
         */
        private void fireDrag(MouseEvent me)
        {
            for(DragListener dragListener : dragListeners)
                dragListener.barDragged(DragButton.this,new Point(me.getX(),me.getY()));
        }

        /**
         * Fire drag ended
         */
        private void fireDragEnded()
        {
            for(DragListener dragListener : dragListeners)
                dragListener.endDrag();
        }
    }

    /**
     * Drag listener for toolbars
     */
    private interface DragListener
    {
        /**
         * Update tool to new position
         * @param bar Tool to update
         * @param dragPosition Updated tool position
         */
        public void barDragged(Component bar,Point dragPosition);
        /**
         * Tool dragging ended
         */
        public void endDrag();
    }
}
