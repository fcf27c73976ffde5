package COM.garveren.HGUI;

/**
 * A long task that CancelDialog runs in its own thread and can ask to stop.
 */
public interface CancellableProcess {

	public void process();

	public void cancel();
}
