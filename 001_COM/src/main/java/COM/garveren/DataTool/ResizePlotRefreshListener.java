package COM.garveren.DataTool;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener to refresh the plot panel. These resize listeners
 * are required because the plotting panel depends on it's size.
 */
class ResizePlotRefreshListener
    extends ComponentAdapter {
  final DataMatrix$47 owner;

  ResizePlotRefreshListener(DataMatrix$47 owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    // Until a refresher is set, resizing does nothing.
    if (owner.val$analysis.getPlotRefresher() != null) {
      owner.val$analysis.getPlotRefresher().refresh();
    }
  }
}
