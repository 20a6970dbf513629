/*
 * Stand-in for the China Mobile MM billing SDK: logs the order it is handed and answers unpaid.
 * No payment is made and none is ever reported paid.
 */
package com.aspire.pay;

import android.app.Activity;
import android.util.Log;

public class MMBillingPay {

	private static final String TAG = "MMBillingPay";

	public void onCreate(Activity activity) {
		Log.i(TAG, "init");
	}

	// Returns whether the order was paid: never here.
	public boolean order(Activity activity, String strPayCode, String strUserId, String strChannelId) {
		Log.i(TAG, "order payCode=" + strPayCode + " userId=" + strUserId + " channel=" + strChannelId + ": unpaid");
		return false;
	}
}
