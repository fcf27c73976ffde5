/*
 * Each resize event on the watched component triggers a repaint of the stored component.
 */
package COM.garveren.DataTool;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRepaintListener3
    extends ComponentAdapter {
  final Component classPerf;

  ResizeRepaintListener3(Component classPerf) {
    this.classPerf = classPerf;
  }

  public void componentResized(ComponentEvent e) {
    classPerf.repaint();
  }
}
