package valledor.framework.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * Framework logging tool (only when the log switch is set to true, then
 * logs will be printed to the terminal).
 */
public class MyLogger {

	private static final String logTag = "[SAF_FRAMEWORK_IAP]";

	/** Map to store all the logger instances. */
	private static Hashtable<String, MyLogger> loggers = new Hashtable<String, MyLogger>();

	private String loggerName;

	/**
	 * Returns the cached instance for this name, creating it on first request; a null name throws
	 * because Hashtable rejects null keys.
	 */
	public static MyLogger getLogger(String loggerName) {
		MyLogger logger = loggers.get(loggerName);
		if (logger == null) {
			logger = new MyLogger(loggerName);
			loggers.put(loggerName, logger);
		}
		return logger;
	}

	private MyLogger(String loggerName) {
		this.loggerName = loggerName;
	}

	public void v(String str) {
		if (Constants.sIsDebugLog) {
			// Every logger shares one tag, so the thread and logger name go in the message, e.g.
			// "{Thread:main}[Pay:] text".
			Log.v(logTag, "{Thread:" + Thread.currentThread().getName() + "}[" + this.loggerName + ":] " + str);
		}
	}

	public void d(String str) {
		// Nothing is printed unless Constants.sIsDebugLog is true.
		if (Constants.sIsDebugLog) {
			Log.d(logTag, "{Thread:" + Thread.currentThread().getName() + "}[" + this.loggerName + ":] " + str);
		}
	}
}
