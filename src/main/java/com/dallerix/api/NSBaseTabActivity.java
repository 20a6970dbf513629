/*
 * Base tab activity that, for its whole lifetime, listens for the system broadcast asking to close
 * system dialogs: the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dallerix.api;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dallerix.notification.HomeKeyBroadcastReceiver;

public class NSBaseTabActivity extends TabActivity {

	private HomeKeyBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new HomeKeyBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));	
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
