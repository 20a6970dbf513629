package com.dallerix.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class NSParseKeyValue {

	public static String DEFAULT_SPLIT_TAG = "=";
	public static String parseStringKeyValue(String strParseLine, String strParseKey, String strParseSplit) {
		String strReturn = null;
		String[] strArrayLine = strParseLine.split(strParseSplit);
		if (strArrayLine == null || 
			strArrayLine.length < 2 ||
			strArrayLine[0] == null ||
			strArrayLine[1] == null) {
			return strReturn;
		}
		String strKey = strArrayLine[0].trim();
		strReturn = strArrayLine[1].trim();
		if (!strKey.equalsIgnoreCase(strParseKey)) {
			strReturn = null;
		}
		return strReturn;
	}
	public static String parseStringKeyValue(String strParseLine, String strParseKey) {
		return parseStringKeyValue(strParseLine, strParseKey, DEFAULT_SPLIT_TAG);
	}

	public static boolean hasExistFile(String szFile) {
		boolean bRet = false;
		if (szFile == null || szFile.trim().equals("")) {
			bRet = false;
		} else {
			File oFile = new File(szFile);
			if (oFile.exists()) {
				bRet = true;
			}
		}
		return bRet;
	}

	public static String readTextFile(String szFilename) {
		String szRet = null;
		if (!hasExistFile(szFilename)) {
			return szRet;
		}
		int nDataLen;
		try {
			File oFile = new File(szFilename);
			InputStream oInputStream = new FileInputStream(oFile);
			ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
			byte[] arData = new byte[1024];
			do {
				nDataLen = oInputStream.read(arData);
				if (nDataLen > 0) {
					oOutputStream.write(arData, 0, nDataLen);
				}
			} while (nDataLen != -1);
			oInputStream.close();
			szRet = new String(oOutputStream.toString().replace("\r", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return szRet;
	}

	public static String parseFileKeyValue(String strParseFile, String strParseKey, String strParseSplit) {
		String strReturn = null;
		String strContent = readTextFile(strParseFile);
		if (strContent == null) {
			return strReturn;
		}
		String[] strArrayContentLine = strContent.split("[\\n]");
		if (strArrayContentLine == null) {
			return strReturn;
		} else {
			for (int i = 0; i < strArrayContentLine.length; i++) {
				strReturn = parseStringKeyValue(strArrayContentLine[i], strParseKey, strParseSplit);
				if (strReturn != null) {
					return strReturn;
				}
			}
		}
		return strReturn;
	}
	public static String parseFileKeyValue(String strParseFile, String strParseKey) {
		return parseFileKeyValue(strParseFile, strParseKey, DEFAULT_SPLIT_TAG);
	}

	public static String pickupStringValue(String strParseLine, String strParseKey, String strParseSplit) {
		String strRetValue = null;
		int nStart = strParseLine.indexOf(strParseKey, 0);
		if (nStart != -1) {
			int nStop = strParseLine.indexOf(strParseSplit, nStart + strParseKey.length());
			if (nStop != -1) {
				strRetValue = strParseLine.substring(nStart + strParseKey.length(), nStop);
			}
		}
		return strRetValue;
	}

	public static String pickupStringValue(String strParseLine, String strParseKey, String strParseSplit, String strDefaultValue) {
		String strValue = pickupStringValue(strParseLine, strParseKey, strParseSplit);
		if (strValue != null) return strValue; 
		return strDefaultValue;
	}

	public static int pickupIntValue(String strParseLine, String strParseKey, String strParseSplit, int nDefaultValue) {
		String strValue = pickupStringValue(strParseLine, strParseKey, strParseSplit);
		if (strValue != null && NSMisc.checkNumber(strValue)) {
			return Integer.parseInt(strValue);
		}
		return nDefaultValue;
	}

	public static boolean pickupBooleanValue(String strParseLine, String strParseKey, String strParseSplit, boolean bDefaultValue) {
		String strValue = pickupStringValue(strParseLine, strParseKey, strParseSplit);
		if (strValue != null) return strValue.equalsIgnoreCase("true"); 
		return bDefaultValue;
	}

}
