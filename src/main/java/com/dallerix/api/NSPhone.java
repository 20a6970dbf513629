package com.dallerix.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NSPhone {

	public static boolean invokeSendSMS(String number, String content) {
		boolean bRes = true;
		try {
            Class oSmsManager = Class.forName("android.telephony.SmsManager");
            Method oGetDefaultMethod = oSmsManager.getMethod("getDefault", new Class[0]);
            Method oSendMultipartTextMessageMethod = oSmsManager.getMethod("sendMultipartTextMessage", new Class[] {String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class});
            Method oDivideMessageMethod = oSmsManager.getMethod("divideMessage", new Class[] {String.class});
            Object oSmsManagerInstance = oGetDefaultMethod.invoke(oSmsManager, new Object[0]);
            ArrayList<String> oDevideMessage = (ArrayList<String>) oDivideMessageMethod.invoke(oSmsManagerInstance, new Object[] {content});
            oSendMultipartTextMessageMethod.invoke(oSmsManagerInstance, new Object[] {number, null, oDevideMessage, null, null});
		} catch (Exception e) {
			bRes = false;
        }
		return bRes;
	}


	@SuppressWarnings("static-access")
	public static String getPhoneIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
		String strIMEI = tm.getDeviceId();
		if (strIMEI == null) strIMEI = "";
		return strIMEI;
	}

	public static String getPhoneBrand() {
		return android.os.Build.BRAND;
	}

	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static String getPhoneManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static int getPhoneSDKVersion() {
		int nSdkVersion = 1;
		try {
			nSdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) { 
	    }
		return nSdkVersion;
	}

	@SuppressWarnings("static-access")
	public static String getPhoneType(Context ctx) {
		String strSupportPhoneType = "";
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
		int nPhoneType = tm.getPhoneType();
		if (nPhoneType == TelephonyManager.PHONE_TYPE_NONE) {
			strSupportPhoneType = "None";
		} else if (nPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			strSupportPhoneType = "Cdma";
		} else if (nPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
			strSupportPhoneType = "Gsm";
		} else if (nPhoneType == TelephonyManager.PHONE_TYPE_SIP) {
			strSupportPhoneType = "Sip";
		}
		return strSupportPhoneType;
	}

	public static int getPhoneScreenWidth(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getPhoneScreenHeight(Context ctx) {
	    DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	    return dm.heightPixels;
	}


    public static final int PHONE_UTILS_SIMTYPE_UNKNOWN = 0;
	public static final int PHONE_UTILS_SIMTYPE_CMCC = 1;
	public static final int PHONE_UTILS_SIMTYPE_UNICOM = 2;
	public static final int PHONE_UTILS_SIMTYPE_CT = 3;

	@SuppressWarnings("static-access")
	public static String getSimIMSI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
		String strIMSI = tm.getSubscriberId();
		if (strIMSI == null) strIMSI = "";
		return strIMSI;
	}

	@SuppressWarnings("static-access")
	public static int getSimType(Context oCtx) {
		int nRetType = PHONE_UTILS_SIMTYPE_UNKNOWN;
		TelephonyManager oTelephonyManager = (TelephonyManager) oCtx.getSystemService(oCtx.TELEPHONY_SERVICE);
		String szIMSI = oTelephonyManager.getSubscriberId();
		if (szIMSI != null) {
			if (szIMSI.startsWith("46000") || szIMSI.startsWith("46002") || szIMSI.startsWith("46007")) {
				nRetType = PHONE_UTILS_SIMTYPE_CMCC;
			} else if (szIMSI.startsWith("46001")) {
				nRetType = PHONE_UTILS_SIMTYPE_UNICOM;
			} else if (szIMSI.startsWith("46003")) {
				nRetType = PHONE_UTILS_SIMTYPE_CT;
			}
		}
		return nRetType;
	}

	@SuppressWarnings("static-access")
	public static boolean checkSimIsExistSimCard(Context oCtx) {
		TelephonyManager oTelephonyManager = (TelephonyManager) oCtx.getSystemService(oCtx.TELEPHONY_SERVICE);
		int nState = oTelephonyManager.getSimState();
		if (nState == TelephonyManager.SIM_STATE_ABSENT ||
			nState == TelephonyManager.SIM_STATE_UNKNOWN) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean checkSimHasTwoSimCard(Context oCtx) {
		Cursor oCursor = null;
		boolean bReturn = true;
		try {
			oCursor = oCtx.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn2"), null, null, null, null);
			if (oCursor == null) {
				bReturn = false;
			} else {
				oCursor.close();
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}

}
