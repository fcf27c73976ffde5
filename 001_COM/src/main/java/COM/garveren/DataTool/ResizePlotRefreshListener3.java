package COM.garveren.DataTool;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Refreshes the owner's plot on resize. It does nothing while getPlotRefresher() returns null.
 */
class ResizePlotRefreshListener3
    extends ComponentAdapter {
  final DataMatrix$54 owner;

  ResizePlotRefreshListener3(DataMatrix$54 owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    if (owner.val$analysis.getPlotRefresher() != null) {
      owner.val$analysis.getPlotRefresher().refresh();
    }
  }
}
