package COM.garveren.HGUI;

/**
 * Tells a properties pane whether the network it edits is currently in run mode.
 */
public interface RunModeDeterminator {

	public boolean isRunMode();
}
