/*
 * The null check lets a resize that happens before the network panel exists pass without effect.
 */
package COM.garveren.HGUI;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** 
 * Repaints the network panel when the frame is resized.
 */
class ProjectFrameResizeListener extends ComponentAdapter 
{
  private final GarverenNetworkFrame frame;
  
  ProjectFrameResizeListener(GarverenNetworkFrame frame)
  {
    this.frame = frame;
  }
  
  @Override
  public void componentResized(ComponentEvent e) {
    if (frame.networkPanel != null) frame.networkPanel.repaint();
  }
  
}
