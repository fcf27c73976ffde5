/*
 * On each resize of the listened component, refreshes the owner AnalysisPanel's plot through its
 * refresher, skipping the call while that refresher is null.
 */
package COM.garveren.DataTool;

import COM.garveren.DataTool.Analysis.AnalysisPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizePlotRefreshListener3
    extends ComponentAdapter {
  final AnalysisPanel owner;

  ResizePlotRefreshListener3(AnalysisPanel owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    if (owner.getPlotRefresher() != null) {
      owner.getPlotRefresher().refresh();
    }
  }
}
