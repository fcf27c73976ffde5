package COM.garveren.HGUI;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Repaints the network panel when the frame is resized.
 */
class ProjectFrameResizeListener2 extends ComponentAdapter 
{
  private final GarverenNetworkFrame frame;
  
  ProjectFrameResizeListener2(GarverenNetworkFrame frame)
  {
    this.frame = frame;
  }
  
  public void componentResized(ComponentEvent e) {
    // The repaint is skipped while networkPanel is null, avoiding a NullPointerException.
    if (frame.networkPanel != null) frame.networkPanel.repaint();
  }
  
}
