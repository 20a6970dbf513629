package com.dallerix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the home key sends the game to the background, the notification service is started, unless
 * it already runs.
 */
public class HomeKeyBroadcastReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other reasons, such as "recentapps", start nothing. The running flag keeps repeated home
		// presses from starting the service again.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))
				&& !NotificationService.m_bAmIsRunning) {
			context.startService(new Intent(context, NotificationService.class));
		}
	}
}
