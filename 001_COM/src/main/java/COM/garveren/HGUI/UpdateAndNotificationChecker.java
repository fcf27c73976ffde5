package COM.garveren.HGUI;

/**
 * Runs the program's own check for updates and notifications (ApplicationUpdater) at the end of the
 * start, when the preferences ask for updates, for notifications or for both.
 */
public class UpdateAndNotificationChecker {

	public UpdateAndNotificationChecker() {
	}

	public void checkForUpdateAndNotifications() {
		if (Garveren.mainFrame.preferences.check_update || Garveren.mainFrame.preferences.check_notifications)
			ApplicationUpdater.checkUpdate();
	}
}
