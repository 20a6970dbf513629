/*
 * Independent static helpers: a digit-only check for strings, package info lookups, the current
 * date and time packed into ints, toast display, digit grouping for display, and MD5 hex digests.
 * The only call between members is digitToAnsiFormatStringWithThousand, which delegates to
 * digitToAnsiFormatString with a group width of three. Each package lookup falls back to a fixed
 * default when it throws, and the digit formatters format the absolute value and then put a minus
 * sign back in front.
 */
package com.dallerix.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSMisc {

	public static final boolean FILE_DEBUG_SWITCH = true;
	public static final boolean LOG_DEBUG_SWITCH = true;
	/**
	 * The two switches are combined with boolean OR, so this is true when either switch is on.
	 */
	public static final boolean TOTAL_DEBUG_SWITCH = LOG_DEBUG_SWITCH
			| FILE_DEBUG_SWITCH;

	public static final String DEFAULT_DEBUG_TAG = "********GoldCrash_Debug********";
	public static final String DEFAULT_DEBUG_FILENAME = "GoldCrash_Debug";
	public static String m_strDebugFileName = "";
	/**
	 * Anchored, so the whole string must be digits; the * would also let an empty string match,
	 * which checkNumber rejects before matching.
	 */
	public static final String NUMBER_PATTERN = "^[0-9]*$";
	/**
	 * Group width that digitToAnsiFormatStringWithThousand passes on, giving comma groups of
	 * three.
	 */
	public static final int ANSI_THOUSAND_NUMBERS = 3;

	/**
	 * Trims before matching, so " 42 " is true. Null, blank, signed, decimal or internally spaced
	 * text such as "1 2" gives false.
	 */
	public static boolean checkNumber(String strNumber) {
		boolean bRet = false;
		if (strNumber == null || strNumber.trim().equals("")) {
			bRet = false;
		} else {
			String strTrim = strNumber.trim();
			Pattern p = Pattern
					.compile(NSMisc.NUMBER_PATTERN);
			Matcher m = p.matcher(strTrim);
			bRet = m.matches();
		}
		return bRet;
	}

	public static boolean isEmptyString(String str) {
		return (str == null || str.trim().equals("")) ? true : false;
	}

	/**
	 * Returns 1 if the package lookup throws. The two methods below follow the same pattern, with
	 * "1.0" and an empty string as their fallbacks.
	 */
	public static int getAppVersionCode(Context ctx) {
		int nVersion = 1;
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			nVersion = info.versionCode;
		} catch (Exception e) {

		}
		return nVersion;
	}

	public static String getAppVersionName(Context ctx) {
		String strVersion = "1.0";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			strVersion = info.versionName;
		} catch (Exception e) {

		}
		return strVersion;
	}

	public static String getAppPackageName(Context ctx) {
		String strPackageName = "";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			strPackageName = info.packageName;
		} catch (Exception e) {

		}
		return strPackageName;
	}

	/**
	 * Packs the local date as year*10000 + month*100 + day, shifting Calendar's zero-based month
	 * up by one. The resulting ints compare in date order.
	 */
	public static int getDate() {
		Calendar oCalendar = Calendar.getInstance();
		int nYear = oCalendar.get(Calendar.YEAR);
		int nMonth = oCalendar.get(Calendar.MONTH) + 1;
		int nDay = oCalendar.get(Calendar.DAY_OF_MONTH);
		int nDate = nYear * 10000 + nMonth * 100 + nDay;
		return nDate;
	}

	/**
	 * Packs the local time as hhmmss on a 24-hour clock, so 13:05:07 gives 130507. Leading zeros
	 * vanish in the int: 09:05:07 gives 90507.
	 */
	public static int getTime() {
		Calendar oCalendar = Calendar.getInstance();
		int nHour = oCalendar.get(Calendar.HOUR_OF_DAY);
		int nMin = oCalendar.get(Calendar.MINUTE);
		int nSecond = oCalendar.get(Calendar.SECOND);
		int nTime = nHour * 10000 + nMin * 100 + nSecond;
		return nTime;
	}

	/**
	 * Builds the same hhmmss value as getTime from its own clock read. From hour 10 on the plain
	 * text already has six digits, so padding is applied only to earlier hours.
	 */
	public static String getTimeString(boolean bSixFormat) {
		Calendar oCalendar = Calendar.getInstance();
		int nHour = oCalendar.get(Calendar.HOUR_OF_DAY);
		int nMin = oCalendar.get(Calendar.MINUTE);
		int nSecond = oCalendar.get(Calendar.SECOND);
		int nTime = nHour * 10000 + nMin * 100 + nSecond;
		String strRet = null;
		// With bSixFormat, the hour is padded to two digits, so 90507 becomes "090507" and 507 "000507".
		if (bSixFormat && nHour <= 9) {
			strRet = String.format("%06d", nTime);
		} else {
			strRet = nTime + "";
		}
		return strRet;
	}

	public static void debug(String msg) {
	}

	public static void debug(String tag, String msg) {
	}

	/**
	 * Resolves the string resource before calling makeText. The overloads below differ only in
	 * duration (LENGTH_SHORT or LENGTH_LONG) and in whether the toast is centred.
	 */
	public static void showToastShort(Context context, int messageId) {
		Toast oToast = Toast.makeText(context,
				context.getResources().getString(messageId),
				Toast.LENGTH_SHORT);
		oToast.show();
	}

	public static void showToastShort(Context context, String message) {
		Toast oToast = Toast
				.makeText(context, message, Toast.LENGTH_SHORT);
		oToast.show();
	}

	public static void showToastLong(Context context, int messageId) {
		Toast oToast = Toast.makeText(context,
				context.getResources().getString(messageId), Toast.LENGTH_LONG);
		oToast.show();
	}

	public static void showToastLong(Context context, String message) {
		Toast oToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		oToast.show();
	}

	/**
	 * Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen
	 * instead of its default position.
	 */
	public static void showToastShortCenter(Context context, int messageId) {
		Toast oToast = Toast.makeText(context,
				context.getResources().getString(messageId),
				Toast.LENGTH_SHORT);
		oToast.setGravity(Gravity.CENTER, 0, 0);
		oToast.show();
	}

	public static void showToastShortCenter(Context context, String message) {
		Toast oToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		oToast.setGravity(Gravity.CENTER, 0, 0);
		oToast.show();
	}

	public static void showToastLongCenter(Context context, int messageId) {
		Toast oToast = Toast.makeText(context,
				context.getResources().getString(messageId), Toast.LENGTH_LONG);
		oToast.setGravity(Gravity.CENTER, 0, 0);
		oToast.show();
	}

	public static void showToastLongCenter(Context context, String message) {
		Toast oToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		oToast.setGravity(Gravity.CENTER, 0, 0);
		oToast.show();
	}

	/**
	 * Groups the digits of the absolute value in fours from the right, not in thousands, with at
	 * most two commas. For example, 123456789 gives "1,2345,6789" and 12345 gives "1,2345". From
	 * 13 digits up, every digit beyond the last eight stays in the left group.
	 */
	public static String digitToFormatString(long lValue) {
		String strValue = String.valueOf(Math.abs(lValue));
		if (strValue.length() > 8) {
			String strTemp = strValue.substring(0, strValue.length() - 4);
			String strRight = strValue.substring(strValue.length() - 4);
			String strLeft = strTemp.substring(0, strTemp.length() - 4);
			String strMiddle = strTemp.substring(strTemp.length() - 4);
			strValue = strLeft + "," + strMiddle + "," + strRight;
		} else if (strValue.length() > 4) {
			String strLeft = strValue.substring(0, strValue.length() - 4);
			String strRight = strValue.substring(strValue.length() - 4);
			strValue = strLeft + "," + strRight;
		}
		if (lValue < 0) {
			strValue = "-" + strValue;
		}
		return strValue;
	}

	/**
	 * Applies the same four-digit grouping to the text as given, with no parsing or sign handling,
	 * so every character counts toward the grouping. strBefore must not be null.
	 */
	public static String digitToFormatString(String strBefore) {
		String strValue = strBefore;
		if (strValue.length() > 8) {
			String strTemp = strValue.substring(0, strValue.length() - 4);
			String strRight = strValue.substring(strValue.length() - 4);
			String strLeft = strTemp.substring(0, strTemp.length() - 4);
			String strMiddle = strTemp.substring(strTemp.length() - 4);
			strValue = strLeft + "," + strMiddle + "," + strRight;
		} else if (strValue.length() > 4) {
			String strLeft = strValue.substring(0, strValue.length() - 4);
			String strRight = strValue.substring(strValue.length() - 4);
			strValue = strLeft + "," + strRight;
		}
		return strValue;
	}

	public static String digitToAnsiFormatStringWithThousand(long lValue) {
		return NSMisc.digitToAnsiFormatString(lValue,
				NSMisc.ANSI_THOUSAND_NUMBERS);
	}

	/**
	 * Groups the digits in blocks of nZeroNumbers from the right. nSigns is the comma count,
	 * (length - 1) / width. The first group takes length % width digits, or a full group when that
	 * remainder is 0. With width 3 and 1234567: length 7, nSigns 2, first group "1", then "234"
	 * and "567", giving "1,234,567". nZeroNumbers must be positive or the division throws.
	 */
	public static String digitToAnsiFormatString(long lValue, int nZeroNumbers) {
		String strValue = String.valueOf(Math.abs(lValue));
		String strLeft = "";
		String strRight = "";
		String strReturn = "";
		int nLengths = strValue.length();
		int nSigns = (nLengths - 1) / nZeroNumbers;
		if (nSigns == 0) {
			strReturn = strValue;
		} else {
			int nFirstSkip = nLengths % nZeroNumbers;
			if (nFirstSkip == 0) {
				nFirstSkip = nZeroNumbers;
			}
			strLeft = strValue.substring(0, nFirstSkip);
			strRight = strValue.substring(nFirstSkip);
			strReturn += (strLeft + ",");
			// strRight always holds exactly nSigns full groups, since its length is length minus
			// the first group, so each substring stays in range.
			for (int i = 0; i < nSigns; i++) {
				int nStartIndex = i * nZeroNumbers;
				int nEndIndex = (i + 1) * nZeroNumbers;
				String strSub = strRight.substring(nStartIndex, nEndIndex);
				strReturn += strSub;
				if (i != nSigns - 1) {
					strReturn += ",";
				}
			}
		}
		if (lValue < 0) {
			strReturn = "-" + strReturn;
		}
		return strReturn;
	}

	/**
	 * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters, two for each of the
	 * 16 digest bytes.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// toHexString drops leading zeros, so the byte 0x0a gives "a" and is padded to "0a".
			// The 0xFF mask stops a negative byte from widening to "ffffff..".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}
}
