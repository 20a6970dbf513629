package org.cocos2dx.cpp.moregame;

import android.os.Environment;

import com.dallerix.api.NSFileSystem;

import org.cocos2dx.cpp.CrashApplication;

public class CommonUtil {

	public static boolean hasSDCard() {
		return NSFileSystem.hasSdCard();
	}

	// External storage root when mounted, else the app's data root; both end with "/".
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// This needs CrashApplication.onCreate to have run, or getInstance returns null here.
		return CrashApplication.getInstance().getApplicationInfo().dataDir + "/";
	}
}
