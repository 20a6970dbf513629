package com.dallerix.api;

import java.security.NoSuchAlgorithmException;

public class NetEncoding {

	/**
	 * The 32 lowercase hex characters of the MD5 of the UTF-8 bytes, as NSMisc.getMD5Str computes them.
	 */
	public static String changeToMD5(String strSrc) throws NoSuchAlgorithmException {
		// For example, "abc" gives 900150983cd24fb0d6963f7d28e17f72.
		return NSMisc.getMD5Str(strSrc);
	}
}
