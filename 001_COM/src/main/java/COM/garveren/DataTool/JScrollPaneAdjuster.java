package COM.garveren.DataTool;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the row header of a scroll pane and its main view scrolled to the same row. The scroll pane
 * moves the row header when the main view scrolls; this moves the main view when the row header is
 * scrolled on its own, as when a selection is dragged in it. The row header must be set first.
 */
public class JScrollPaneAdjuster implements ChangeListener {

  private final JScrollPane pane;

  public JScrollPaneAdjuster(final JScrollPane pane) {
    this.pane = pane;
    pane.getRowHeader().addChangeListener(this);
  }

  @Override
  public void stateChanged(final ChangeEvent e) {
    final Point from = this.pane.getRowHeader().getViewPosition();
    final JViewport main = this.pane.getViewport();
    final Point to = main.getViewPosition();
    if (from.y != to.y) {
      main.setViewPosition(new Point(to.x, from.y));
    }
  }
}
