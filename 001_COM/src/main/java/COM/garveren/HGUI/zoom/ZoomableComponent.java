package COM.garveren.HGUI.zoom;

/**
 * A component that can be drawn at a scale factor, so a zoomed view can scale it with the rest.
 */
public interface ZoomableComponent {

	public double getScaleFactor();

	public void setScaleFactor(double scaleFactor);
}
