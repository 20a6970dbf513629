/*
 * Stand-in for the UUPay billing SDK: logs the order it is handed and answers unpaid.
 * No payment is made and none is ever reported paid.
 */
package com.uupay;

import android.app.Activity;
import android.util.Log;

public class Uupay {

	private static final String TAG = "Uupay";

	public Uupay(Activity activity) {
	}

	// Returns whether the order was paid: never here.
	public boolean doAction(int nAction, int nIndex, String strUserId, String strChannelId) {
		Log.i(TAG, "order action=" + nAction + " index=" + nIndex + " userId=" + strUserId
				+ " channel=" + strChannelId + ": unpaid");
		return false;
	}
}
