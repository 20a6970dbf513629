package com.dallerix.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dallerix.notification.HomeKeyBroadcastReceiver;

/**
 * What NSBaseTabActivity is, for a plain Activity: it listens for ACTION_CLOSE_SYSTEM_DIALOGS
 * from onCreate to onDestroy.
 */
public class NSBaseActivity extends Activity {

	private HomeKeyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each activity registers its own receiver here and must unregister that same one in
		// onDestroy.
		super.onCreate(savedInstanceState);
		receiver = new HomeKeyBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate. Unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
