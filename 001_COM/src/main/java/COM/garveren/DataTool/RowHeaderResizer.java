package COM.garveren.DataTool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Lets the user drag the right edge of a scroll pane's row header (or of the upper left corner
 * above it) to make the row header wider or narrower. The row header must be set before
 * setEnabled is called.
 */
public class RowHeaderResizer extends MouseAdapter {

  /** How close to the edge, in pixels, the mouse must be to start a resize. */
  private static final int MARGIN = 3;

  private static final int MIN_WIDTH = 10;

  private final JScrollPane pane;

  private boolean enabled = false;

  private boolean dragging = false;

  private Cursor oldCursor;

  public RowHeaderResizer(final JScrollPane pane) {
    this.pane = pane;
  }

  /**
   * Installs (true) or removes (false) the mouse listeners on the row header and the corner.
   */
  public void setEnabled(final boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    // The row header's view covers its viewport, so the view gets the mouse events.
    final JViewport rowHeader = this.pane.getRowHeader();
    for (final Component c : new Component[] { rowHeader == null ? null : rowHeader.getView(),
        this.pane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER) }) {
      if (c == null) {
        continue;
      }
      if (enabled) {
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
      } else {
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
      }
    }
  }

  private boolean nearEdge(final MouseEvent e) {
    return e.getComponent().getWidth() - e.getX() <= MARGIN;
  }

  @Override
  public void mouseMoved(final MouseEvent e) {
    final Component c = e.getComponent();
    if (nearEdge(e)) {
      if (this.oldCursor == null) {
        this.oldCursor = c.getCursor();
      }
      c.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    } else if (this.oldCursor != null) {
      c.setCursor(this.oldCursor);
      this.oldCursor = null;
    }
  }

  @Override
  public void mousePressed(final MouseEvent e) {
    this.dragging = nearEdge(e);
  }

  @Override
  public void mouseDragged(final MouseEvent e) {
    final JViewport rowHeader = this.pane.getRowHeader();
    if (!this.dragging || rowHeader == null) {
      return;
    }
    final int width = Math.max(MIN_WIDTH, e.getX());
    rowHeader.setPreferredSize(new Dimension(width, rowHeader.getPreferredSize().height));
    this.pane.revalidate();
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    this.dragging = false;
  }
}
