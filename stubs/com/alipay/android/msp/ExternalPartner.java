/*
 * Stand-in for the Alipay billing SDK: logs the order it is handed and answers unpaid.
 * No payment is made and none is ever reported paid.
 */
package com.alipay.android.msp;

import android.app.Activity;
import android.util.Log;

public class ExternalPartner {

	private static final String TAG = "ExternalPartner";

	public ExternalPartner(Activity activity) {
	}

	// Returns whether the order was paid: never here.
	public boolean pay(int nAmount, String strProductName, String strUserName, String strUserId, String strChannelId) {
		Log.i(TAG, "order amount=" + nAmount + " product=" + strProductName + " user=" + strUserName
				+ " userId=" + strUserId + " channel=" + strChannelId + ": unpaid");
		return false;
	}
}
