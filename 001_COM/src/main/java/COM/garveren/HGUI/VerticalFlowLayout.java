package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout manager that places components from top to bottom in columns,
 * starting a new column when the height of the container is used up.
 */
public class VerticalFlowLayout implements LayoutManager
{
	//
	// Constants to specify vertical Component orientation inside the Container
	//
	/**
	 * Orientation to place the children at the top.
	 */
	public final static int TOP = 0;

	/**
	 * Orientation to place the children at the center.
	 */
	public final static int CENTER = 1;

	/**
	 * Orientation to place the children at the bottom.
	 */
	public final static int BOTTOM = 2;

	/**
	 * Orientation to place the children on the left hand side.
	 */
	public final static int LEADING = 3;

	/**
	 * Orientation to place the children on the right hand side.
	 */
	public final static int TRAILING = 4;

	//
	//  Instance Variables
	//
	int align;  // orientation to use
	int hgap;   // horizontal gap
	int vgap;   // vertical gap
	boolean raggedEdges = true;

	/**
	 * Constructs a VerticalFlowLayout with center orientation then 5 pixel
	 * horizontal and vertical gaps.
	 */
	public VerticalFlowLayout()
	{
		this(CENTER, 5, 5);
	}

	/**
	 * Constructs a VerticalFlowLayout with center orientation then 5 pixel
	 * horizontal and vertical gaps.
	 *
	 * @param raggedEdges True to use the preferred component width. False
	 * to use the entire container width.
	 */
	public VerticalFlowLayout(boolean raggedEdges)
	{
		this(CENTER, 5, 5);
		this.raggedEdges = raggedEdges;
	}

	/**
	 * Constructs a VerticalFlowLayout with the specified orientation then 5
	 * pixel horizontal and vertical gaps.
	 *
	 * @param align the orientation to use. It can be one of TOP, CENTER or
	 * BOTTOM.
	 */
	public VerticalFlowLayout(int align)
	{
		this(align, 5, 5);
	}

	/**
	 * Constructs a VerticalFlowLayout with the specified orientation then 5
	 * pixel horizontal and vertical gaps.
	 *
	 * @param align the orientation to use. It can be one of TOP, CENTER or
	 * BOTTOM.
	 * @param raggedEdges True to use the preferred component width. False
	 * to use the entire container width.
	 */
	public VerticalFlowLayout(int align, boolean raggedEdges)
	{
		this(align, 5, 5);
		this.raggedEdges = raggedEdges;
	}

	/**
	 * Constructs a VerticalFlowLayout with the specified orientation then using
	 * the specified horizontal and vertical gaps.
	 *
	 * @param align the orientation to use. It can be one of TOP, CENTER or
	 * BOTTOM.
	 * @param hgap The horizontal gap in pixel.
	 * @param vgap The vertical gap in pixel.
	 */
	public VerticalFlowLayout(int align, int hgap, int vgap)
	{
		this.hgap = hgap;
		this.vgap = vgap;

		setAlignment(align);
	}

	/**
	 * Gets the orientation with which this class is using.
	 *
	 * @return Current orientation which can be one of TOP, CENTER or BOTTOM.
	 */
	public int getAlignment()
	{
		return align;
	}

	public void setRaggedEdges(boolean raggedEdges)
	{
		this.raggedEdges = raggedEdges;
	}

	/**
	 * Sets the orientation with which this class is using.
	 *
	 * @param align Current orientation which can be one of TOP, CENTER or
	 * BOTTOM.
	 */
	public void setAlignment(int align)
	{
		this.align = align;

		// After this switch the stored alignment is never LEADING or TRAILING. Those map to TOP
		// and BOTTOM, and any other value is kept as given.
		switch (align)
		{
			case LEADING:
				this.align = TOP;
				break;

			case TRAILING:
				this.align = BOTTOM;
				break;

			default:
				this.align = align;
				break;
		}
	}

	/**
	 * Gets the horizontal gap in pixel which is being used by this class.
	 *
	 * @return The horizontal gap in pixel.
	 */
	public int getHgap()
	{
		return hgap;
	}

	/**
	 * Sets the horizontal gap in pixel for this class.
	 *
	 * @param hgap The horizontal gap in pixel.
	 */
	public void setHgap(int hgap)
	{
		this.hgap = hgap;
	}

	/**
	 * Gets the vertical gap in pixel which is being used by this class.
	 *
	 * @return The vertical gap in pixel.
	 */
	public int getVgap()
	{
		return vgap;
	}

	/**
	 * Sets the vertical gap in pixel for this class.
	 *
	 * @param vgap The vertical gap in pixel.
	 */
	public void setVgap(int vgap)
	{
		this.vgap = vgap;
	}

	// This layout does not keep track of added or removed components.
	@Override
	public void addLayoutComponent(String s, Component c)
	{
	}

	@Override
	public void removeLayoutComponent(Component c)
	{
	}

	/**
	 * Returns the preferred dimensions for this layout given the components in
	 * the specified target container.
	 *
	 * @param target The container which needs to be laid out.
	 * @return The preferred dimensions to lay out the subcomponents of the
	 * specified container.
	 */
	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		// Sizes a single column: the widest visible child wide, and the visible heights summed
		// with a vgap between them. Insets and one gap on each side are added. Example: heights 20
		// and 30, vgap 5 and no insets give 20 + 5 + 30 + 10 = 65. Hidden children add nothing.
		synchronized (target.getTreeLock())
		{
			Dimension dim = new Dimension(0, 0);
			int nmembers = target.getComponentCount();
			boolean firstVisibleComponent = true;

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);
				if (m.isVisible())
				{
					Dimension d = m.getPreferredSize();
					dim.width = Math.max(dim.width, d.width);
					if (firstVisibleComponent)
					{
						firstVisibleComponent = false;
					}
					else
					{
						dim.height += vgap;
					}
					dim.height += d.height;
				}
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + hgap * 2;
			dim.height += insets.top + insets.bottom + vgap * 2;
			return dim;
		}
	}

	/**
	 * Returns the minimum dimensions for this layout given the components in
	 * the specified target container.
	 *
	 * @param target The container which needs to be laid out.
	 * @return The minimum dimensions to lay out the subcomponents of the
	 * specified container.
	 */
	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		// Same single-column sum as preferredLayoutSize, but with minimum sizes. Here a gap
		// precedes every visible child except the first visible one.
		synchronized (target.getTreeLock())
		{
			Dimension dim = new Dimension(0, 0);
			int nmembers = target.getComponentCount();
			boolean firstVisibleComponent = true;

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);
				if (m.isVisible())
				{
					Dimension d = m.getMinimumSize();
					dim.width = Math.max(dim.width, d.width);
					if (!firstVisibleComponent)
					{
						dim.height += vgap;
					}
					firstVisibleComponent = false;
					dim.height += d.height;
				}
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + hgap * 2;
			dim.height += insets.top + insets.bottom + vgap * 2;
			return dim;
		}
	}

	/**
	 * Positions the elements in the specified column, using any slack
	 * according to the alignment.
	 *
	 * @param target the container whose components are moved.
	 * @param x the x coordinate.
	 * @param y the y coordinate.
	 * @param width the width dimensions.
	 * @param height the height dimensions.
	 * @param colStart the beginning of the column.
	 * @param colEnd the ending of the column.
	 * @param ltr true if the container is oriented left to right.
	 */
	private void moveComponents(Container target, int x, int y,
		int width, int height, int colStart, int colEnd, boolean ltr)
	{
		// height is the column's slack, the free space left below the stacked children. It is
		// negative when a lone child is taller than the available height, which shifts a CENTER
		// column upward.
		synchronized (target.getTreeLock())
		{
			switch (align)
			{
				case TOP:
					y += ltr ? 0 : height;
					break;

				case CENTER:
					y += height / 2;
					break;

				case BOTTOM:
					y += ltr ? height : 0;
					break;

				case LEADING:
					break;

				case TRAILING:
					y += height;
					break;
			}

			for (int i = colStart; i < colEnd; i++)
			{
				Component m = target.getComponent(i);
				if (m.isVisible())
				{
					// In right-to-left orientation y is measured from the bottom, so the first
					// child ends up lowest. TOP still adds the full slack, so the column as a
					// whole sits at the top.
					if (ltr)
					{
						// Each child is centred in the column width. For example, width 100 and
						// child width 60 give an offset of 20.
						m.setLocation(x + (width - m.getWidth()) / 2, y);
					}
					else
					{
						m.setLocation(x + (width - m.getWidth()) / 2, target.getHeight() - y - m.getHeight());
					}
					y += m.getHeight() + vgap;
				}
			}
		}
	}

	/**
	 * Lays out the components in the specified container.
	 *
	 * @param target the container which needs to be laid out.
	 */
	@Override
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets();
			// maxheight is the height one column may use after the insets and a vgap at top and
			// bottom.
			int maxheight = target.getHeight() - (insets.top + insets.bottom + vgap * 2);
			int nmembers = target.getComponentCount();
			int x = insets.left + hgap, y = 0;
			int colWidth = 0, start = 0;

			boolean ltr = target.getComponentOrientation().isLeftToRight();
			// Used only when raggedEdges is false, to stretch every child to the full inner width.
			int widestWidth = target.getWidth() - (insets.left + insets.right + hgap * 2);

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);

				if (m.isVisible())
				{
					Dimension d = m.getPreferredSize();

					if (!raggedEdges)
					{
						d.width = widestWidth;
					}

					// The size must be set here because moveComponents places children by their
					// current getWidth() and getHeight().
					m.setSize(d.width, d.height);

					// y == 0 means the column is still empty. Its first child is always accepted,
					// even when taller than maxheight, so every column holds at least one child.
					if ((y == 0) || ((y + d.height) <= maxheight))
					{
						if (y > 0)
						{
							y += vgap;
						}
						y += d.height;
						colWidth = Math.max(colWidth, d.width);
					}
					else
					{
						// Places the finished column [start, i) before a new column starts with
						// the current child. Columns always advance left to right in x, whatever
						// the orientation.
						moveComponents(target, x, insets.top + vgap,
							colWidth, maxheight - y, start, i, ltr);
						y = d.height;
						x += hgap + colWidth;
						colWidth = d.width;
						start = i;
					}
				}
			}
			// Places the last column; with no visible children this moves nothing.
			moveComponents(target, x, insets.top + vgap,
				colWidth, maxheight - y, start, nmembers, ltr);
		}
	}
}
