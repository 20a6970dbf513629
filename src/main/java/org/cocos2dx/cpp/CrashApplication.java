package org.cocos2dx.cpp;

import android.app.Application;

/**
 * The manifest's Application; getInstance gives it to code that has no Context at hand.
 */
public class CrashApplication extends Application {

	private static CrashApplication m_oInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		m_oInstance = this;
	}

	public static CrashApplication getInstance() {
		// Null until this Application's onCreate has run.
		return m_oInstance;
	}
}
