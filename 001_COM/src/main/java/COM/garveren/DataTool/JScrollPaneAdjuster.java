package COM.garveren.DataTool;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the row header of a scroll pane and its main view scrolled to the same row. The scroll pane
 * moves the row header when the main view scrolls; this also moves the main view when the row
 * header is scrolled on its own, as when a selection is dragged in it.
 */
public class JScrollPaneAdjuster implements ChangeListener {

  private final JScrollPane pane;

  private boolean adjusting = false;

  public JScrollPaneAdjuster(final JScrollPane pane) {
    this.pane = pane;
    pane.getViewport().addChangeListener(this);
    if (pane.getRowHeader() != null) {
      pane.getRowHeader().addChangeListener(this);
    }
  }

  @Override
  public void stateChanged(final ChangeEvent e) {
    final JViewport rowHeader = this.pane.getRowHeader();
    if (this.adjusting || rowHeader == null) {
      return;
    }
    final JViewport main = this.pane.getViewport();
    final JViewport source = (e.getSource() == rowHeader) ? rowHeader : main;
    final JViewport target = (source == rowHeader) ? main : rowHeader;
    final Point from = source.getViewPosition();
    final Point to = target.getViewPosition();
    if (from.y != to.y) {
      this.adjusting = true;
      try {
        target.setViewPosition(new Point(to.x, from.y));
      } finally {
        this.adjusting = false;
      }
    }
  }
}
