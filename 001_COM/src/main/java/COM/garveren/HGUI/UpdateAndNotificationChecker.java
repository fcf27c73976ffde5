package COM.garveren.HGUI;

import COM.garveren.Debug.d;

/**
 * Stand-in for the check against the maker's update and notification server, an outside server
 * that this build does not contact. It opens no connection and always finds no update and no
 * notification, so nothing is shown to the user.
 */
public class UpdateAndNotificationChecker {

	public UpdateAndNotificationChecker() {
	}

	public void checkForUpdateAndNotifications() {
		d.log("update check: no update, no notification");
	}
}
