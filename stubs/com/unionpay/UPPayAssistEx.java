/*
 * Stand-in for the UnionPay plugin's assistant: this device has no UnionPay plugin, so startPay
 * logs the order and returns -1, and installUPPayPlugin installs nothing.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

	private static final String TAG = "UPPayAssistEx";

	public static int startPay(Activity activity, String strSpId, String strSysProvider, String strTn, String strMode) {
		Log.i(TAG, "order tn=" + strTn + " mode=" + strMode + ": no plugin, unpaid");
		return -1;
	}

	public static void installUPPayPlugin(Context context) {
		Log.i(TAG, "installUPPayPlugin: nothing installed");
	}
}
