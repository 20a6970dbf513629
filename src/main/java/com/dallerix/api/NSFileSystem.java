/*
 * Static helpers for local files and directories, for reading app asset files, and for reading one
 * bundled properties file. readTextFile and readAssetsFile copy the same way: they read 1024-byte
 * chunks into a memory buffer and strip carriage returns. readAssetsChannelId and
 * readAssetsCheckVersionFrequency both go through readAssetsProperties, which reloads the
 * properties asset on each call. getSdStoragePath builds and creates a two-level directory under
 * external storage. Failed reads print the stack trace and return null or an empty string rather
 * than throwing.
 */
package com.dallerix.api;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NSFileSystem {

	/**
	 * Name of the asset that readAssetsProperties loads; the two key constants below are looked up
	 * in it.
	 */
	public static final String DEFAULT_PROPERTIES = "goldcrash.properties";
	public static final String DEFAULT_ASSETS_CHANNEL_ID_PROPERTIES = "ChannelId";
	public static final String DEFAULT_ASSETS_CHECK_VERSION_FREQUENCY_PROPERTIES = "CheckVersionFrequency";

	public static final String DEFAULT_SD_DIRECTORY = "/DalleRix/";
	public static final String DEFAULT_PACKAGE_DIRECTORY = "GoldCrash/";

	/**
	 * Returns the result of File.renameTo, so a failure gives false rather than an exception.
	 */
	public static boolean renameFile(String strSrc, String strDst) {
		File srcFile = new File(strSrc);
		File dstFile = new File(strDst);
		return srcFile.renameTo(dstFile);
	}

	/**
	 * A null path or a missing file is ignored, and the result of delete is discarded.
	 */
	public static void deleteFile(String szFile) {
		if (szFile != null) {
			File oFile = new File(szFile);
			if (oFile.exists()) {
				oFile.delete();
			}
		}
	}

	/**
	 * Returns null for a null, blank or missing path, or when reading fails. Otherwise the bytes
	 * are decoded with the platform default charset and every carriage return is removed, so CRLF
	 * line ends become LF.
	 */
	public static String readTextFile(String szFilename) {
		if (NSFileSystem.hasExistFile(szFilename) == false) {
			return null;
		}
		try {
			File oFile = new File(szFilename);
			InputStream oInputStream = new FileInputStream(oFile);
			ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
			byte[] arData = new byte[1024];
			int nDataLen;
			// A read of 0 bytes is skipped without ending the loop; only -1, end of stream, stops
			// it.
			do {
				nDataLen = oInputStream.read(arData);
				if (nDataLen > 0) {
					oOutputStream.write(arData, 0, nDataLen);
				}
			} while (nDataLen != -1);
			oInputStream.close();
			return new String(oOutputStream.toString().replace("\r", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike readTextFile, this returns an empty string rather than null when the asset can't be
	 * opened or read.
	 */
	public static String readAssetsFile(Context ctx, String strFilename) {
		String strValue = "";
		try {
			InputStream oInputStream = ctx.getAssets().open(strFilename);
			ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
			byte[] arData = new byte[1024];
			int nDataLen;
			do {
				nDataLen = oInputStream.read(arData);
				if (nDataLen > 0) {
					oOutputStream.write(arData, 0, nDataLen);
				}
			} while (nDataLen != -1);
			oInputStream.close();
			strValue = new String(oOutputStream.toString().replace("\r", ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * Loads the whole properties asset on every call. Returns null if the key is absent or the
	 * asset can't be read.
	 */
	public static String readAssetsProperties(Context ctx, String strKey) {
		String strValue = null;
		Properties oProperties = new Properties();
		try {
			InputStream oInputStream = ctx.getAssets().open(DEFAULT_PROPERTIES);
			oProperties.load(oInputStream);
			oInputStream.close();
			String strTmp = oProperties.getProperty(strKey);
			if (strTmp != null) {
				strValue = strTmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	public static String readAssetsChannelId(Context ctx) {
		return readAssetsProperties(ctx,
				DEFAULT_ASSETS_CHANNEL_ID_PROPERTIES);
	}
	
	public static String readAssetsCheckVersionFrequency(Context ctx) {
		return readAssetsProperties(ctx,
				DEFAULT_ASSETS_CHECK_VERSION_FREQUENCY_PROPERTIES);
	}

	/**
	 * Uses mkdir, not mkdirs, so only the last path level is created and its parent must already
	 * exist. An existing path is left alone.
	 */
	public static void createDirectory(String szDir) {
		if (szDir != null) {
			File oDataDataDir = new File(szDir);
			if (oDataDataDir.exists() == false) {
				oDataDataDir.mkdir();
			}
		}
	}

	/**
	 * Deletes children depth-first, so each directory is already empty when its own delete runs.
	 * Only the top directory's delete result is returned, so a child that can't be removed leaves
	 * the top directory non-empty and yields false.
	 */
	public static boolean deleteDirectoryWithHandle(File oDirectory) {
		if (oDirectory.exists()) {
			File[] oFiles = oDirectory.listFiles();
			int nLen = oFiles.length;
			for (int i = 0; i < nLen; i++) {
				if (oFiles[i].isDirectory()) {
					deleteDirectoryWithHandle(oFiles[i]);
				} else {
					oFiles[i].delete();
				}
			}
		}
		return oDirectory.delete();
	}

	/**
	 * Treats a null or missing path as already deleted and returns true. An existing path that is
	 * a plain file is not touched and gives false.
	 */
	public static boolean deleteDirectory(String szPath) {
		if (szPath != null) {
			File oPath = new File(szPath);
			if (oPath.exists() == false) {
				return true;
			}
			if (oPath.isDirectory()) {
				return deleteDirectoryWithHandle(oPath);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The outer directory is created first because createDirectory makes one level at a time. The
	 * returned path ends with a slash, so callers can append a file name directly.
	 */
	public static String getSdStoragePath() {
		String strStorageDirectory = Environment.getExternalStorageDirectory().toString() + DEFAULT_SD_DIRECTORY;
		createDirectory(strStorageDirectory);
		String strPackageDirectory = strStorageDirectory + DEFAULT_PACKAGE_DIRECTORY;
		createDirectory(strPackageDirectory);
		return strPackageDirectory;
	}

	public static String getFileName(String strFullPath) {
		// For example, "/sdcard/game.apk" gives "game". Returns null when there is no slash or the
		// file name has no dot.
		int nSeekStart = strFullPath.lastIndexOf("/");
		int nSeekEnd = strFullPath.lastIndexOf(".");
		// Requiring nSeekEnd > nSeekStart rejects a dot that appears only in a directory name: for
		// "/a.b/file" the slash is at 4 and the dot at 2, so the result is null.
		if (nSeekStart != -1 && nSeekEnd > nSeekStart) {
			return strFullPath.substring(nSeekStart + 1, nSeekEnd);
		}
		return null;
	}
	
	/**
	 * Takes the text after the last dot, so "archive.tar.gz" gives "gz" and "file." gives an empty
	 * string. Null, empty or dotless input gives null.
	 */
	public static String getFileExtentName(String strFullPath) {
		if (strFullPath == null || strFullPath.length() == 0) {
			return null;
		}
		String strRet = null;
		int nSeekStart = strFullPath.lastIndexOf(".");
		if (nSeekStart != -1) {
			strRet = strFullPath.substring(nSeekStart + 1);
		}
		return strRet;
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED; read-only mounted media counts as absent.
	 */
	public static boolean hasSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * A blank or whitespace-only path counts as absent. File.exists is also true for directories,
	 * not only for regular files.
	 */
	public static boolean hasExistFile(String szFile) {
		if (szFile == null || szFile.trim().equals("")) {
			return false;
		}
		boolean bRet = false;
		File oFile = new File(szFile);
		if (oFile.exists()) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}
}
