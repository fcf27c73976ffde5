package COM.garveren.DataTool;

import COM.garveren.DataTool.Analysis.AnalysisPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener to refresh the plot panel. These resize listeners
 * are required because the plotting panel depends on it's size.
 */
class ResizePlotRefreshListener
    extends ComponentAdapter {
  final AnalysisPanel owner;

  ResizePlotRefreshListener(AnalysisPanel owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    // Until a refresher is set, resizing does nothing.
    if (owner.getPlotRefresher() != null) {
      owner.getPlotRefresher().refresh();
    }
  }
}
