package COM.garveren.DataTool;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Refreshes the owner's plot on resize. It does nothing while getPlotRefresher() returns null.
 */
class ResizePlotRefreshListener2
    extends ComponentAdapter {
  final DataMatrix$48 owner;

  ResizePlotRefreshListener2(DataMatrix$48 owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    if (owner.val$analysis.getPlotRefresher() != null) {
      owner.val$analysis.getPlotRefresher().refresh();
    }
  }
}
