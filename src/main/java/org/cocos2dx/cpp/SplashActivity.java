/*
 * Shows a splash screen, then asks a remote server whether a newer build exists, and either moves
 * on to AppActivity or guides the user through downloading and installing the new APK. A timer
 * thread waits up to two seconds, and a touch ends the wait early. It then checks connectivity and
 * the daily-check setting, and posts to a chain of main-thread Handlers. The version-check handler
 * fetches and parses the server reply on another thread. The done handler chooses between
 * continuing, an upgrade prompt or a no-storage toast, and the two upgrade handlers drive the
 * progress dialog, error dialogs and exit. The parsed server fields and download flags are shared
 * state, read later, including in onResume after the package installer returns.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bribelia.crash.R;
import com.dallerix.api.NSBaseActivity;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;
import com.dallerix.api.NSParseKeyValue;
import com.dallerix.api.NSSharedPreferencesInfo;
import com.dallerix.api.NSShortcuts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends NSBaseActivity {
	
	/**
	 * Kept so the anonymous handlers and listeners can pass the activity itself as a dialog
	 * context; m_oContext holds the application context, used for strings, toasts, networking and
	 * file checks.
	 */
	public SplashActivity m_oThis;
	public Context m_oContext;
	public NSSharedPreferencesInfo m_oSharedPreferences;
	public NSShortcuts m_oShortcuts;

	/**
	 * Both in milliseconds (10 s), applied to every download connection, including the WAP retry.
	 */
	public static final int	DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	public static final int	DEFAULT_READ_TIMEOUT = 10 * 1000;

	private static final String STR_APK_FILENAME_EXT = ".apk";
	private static final String STR_APP_URL_DOMAIN_START = "http://";
	private static final String STR_APP_URL_DOMAIN_STOP = "/";
	private static final String STR_FILENAME_SPLIT = "/";
	/**
	 * Delimiter between key=value pairs in the server reply; the four key prefixes below are
	 * looked up with it.
	 */
	private static final String STR_SPLIT = ";;;";
	private static final String STR_SERVER_APP_VERSION = "ServerAppVersion=";
	private static final String STR_SERVER_APP_URL = "ServerAppUrl=";
	private static final String STR_SERVER_APP_UPGRADE_INFO = "ServerAppUpgradeInfo=";
	private static final String STR_SERVER_APP_FORCE_UPGRADE = "ServerAppForceUpgrade=";
	
	/**
	 * Host and port, plus a path whose %1$s is filled with the channel id read from assets;
	 * getServerAppInfoRespone passes the two separately to NSNetwork.
	 */
	private static String STR_SERVER_DOMAIN = "www.upgrade-server.example:8118";
	private static String STR_SERVER_URL = "ExampleStudio/Game/App/Android/Upgrade/upgrade.asp?ChannelId=%1$s";
	
	/**
	 * Filled by parseServerAppInfoRespone on the version-check thread, then read on the main
	 * thread by the handlers, dialogs and onResume.
	 */
	public int m_nServerAppVersion;
	public String m_strServerAppUrl;
	public String m_strServerAppUpgradeInfo;
	public boolean m_bServerAppForceUpgrade;
	public String m_strServerAppApkFilename;

	/**
	 * Splash timer thread; it waits on its own monitor, so onTouchEvent must synchronize on this
	 * same object for notifyAll to wake it.
	 */
	private Thread mThread;
	/**
	 * Set by installApk; onResume treats it as returning from the package installer.
	 */
	public boolean m_bGotoNextIntent = false;
	
	/**
	 * Message codes are only compared within one handler, so values reused across handlers, like 1
	 * here and below, do not clash.
	 */
	public static final int MSG_EXIT_START = 1;
	
	/**
	 * Created while the activity is constructed on the main thread, so this handler and the others
	 * below run their messages there and may show dialogs.
	 */
	Handler m_oExitHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_EXIT_START:
				showExitDialog(m_oContext.getString(R.string.str_error_no_connected_network));
				break;
			}
		}
	};
	
	/**
	 * Matched exactly in switch statements; the power-of-two values are never combined as flags.
	 */
	public static final int MSG_VERSION_CHECK_PROGRESS_START = 1;
	public static final int MSG_VERSION_CHECK_PROGRESS_STOP = 2;
	public static final int MSG_VERSION_CHECK_PROGRESS_STOP_NEW_VERSION = 4;
	public static final int MSG_VERSION_CHECK_PROGRESS_STOP_NO_SDCARD = 8;
	public ProgressDialog m_oVersionCheckProgressDialog;
	Handler m_oVersionCheckHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_VERSION_CHECK_PROGRESS_START:
				m_oVersionCheckProgressDialog = new ProgressDialog(m_oThis);
				m_oVersionCheckProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_oVersionCheckProgressDialog.setMessage(getResources().getString(R.string.str_version_check_tips));
				m_oVersionCheckProgressDialog.setIndeterminate(false);
				m_oVersionCheckProgressDialog.setCancelable(false);
				m_oVersionCheckProgressDialog.show();
				// The server request runs on this worker thread so the spinner stays responsive;
				// results return only through m_oVersionCheckDoneHandler.
				new Thread() {
					public void run() 
					{
						// Call Server for App Info
						String strServerAppInfoRespone = getServerAppInfoRespone();
						NSMisc.debug("getServerAppInfoRespone:" + strServerAppInfoRespone);
						parseServerAppInfoRespone(strServerAppInfoRespone);
						NSMisc.debug("parseServerAppInfoRespone:\n" 
								+ "ServerAppVersion=" + m_nServerAppVersion + "\n"
								+ "ServerAppUrl=" + m_strServerAppUrl + "\n"
								+ "ServerAppUpgradeInfo=" + m_strServerAppUpgradeInfo + "\n"
								+ "ServerAppForceUpgrade=" + m_bServerAppForceUpgrade + "\n");
						
						// Routing: no newer version continues to the app; a newer version with
						// external storage prompts to upgrade; a newer version without storage
						// gets its own message code.
						boolean bHasNewAppVersion = hasNewAppVersion(m_oContext);
						if( !bHasNewAppVersion ) 
						{
				            NSMisc.debug("bHasNewAppVersion is false \n");
				            m_oVersionCheckDoneHandler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_PROGRESS_STOP, 0);
						} 
						else 
						{
							NSMisc.debug("bHasNewAppVersion is true \n");
				            if (NSFileSystem.hasSdCard()){
				            	NSMisc.debug("NSFileSystem.hasSdCard() is true \n");
				                m_oVersionCheckDoneHandler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_PROGRESS_STOP_NEW_VERSION, 0);
				            } else {
				            	NSMisc.debug("NSFileSystem.hasSdCard() is false \n");
				                m_oVersionCheckDoneHandler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_PROGRESS_STOP_NO_SDCARD, 0);
				            }
	                    }
	                }
	            }.start();
				break;
			}
		}
	};
	
	Handler m_oVersionCheckDoneHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_VERSION_CHECK_PROGRESS_STOP:
                m_oVersionCheckProgressDialog.dismiss();
                gotoNextIntent();
				break;
			case MSG_VERSION_CHECK_PROGRESS_STOP_NEW_VERSION:
                m_oVersionCheckProgressDialog.dismiss();
                // Forced upgrades get an OK-only dialog; optional ones also offer Cancel, which
                // goes straight to the app.
                if(isForceUpgrade()){
                	popupForceUpgradeAppDialog(getString(R.string.str_upgrade_dialog_title), m_strServerAppUpgradeInfo); // Force Upgrade
                    // if User Select OK, download
                } else {
                    popupSelectUpgradeAppDialog(getString(R.string.str_upgrade_dialog_title), m_strServerAppUpgradeInfo); // Select Upgrade
                    // if User Select OK, download
                    // if User Select Cancel, go on Activity 
                }
                break;
			case MSG_VERSION_CHECK_PROGRESS_STOP_NO_SDCARD:
                m_oVersionCheckProgressDialog.dismiss();
                // Without storage there is nowhere to save the APK, so the user is told and the
                // app opens without upgrading.
                NSMisc.showToastShort(m_oContext, getResources().getString(R.string.str_upgrade_error_no_sdcard));
                gotoNextIntent();
                break;
			}
		}
	};

	public static final int MSG_UPGRADE_PROGRESS_START = 1;
	public static final int MSG_UPGRADE_PROGRESS_STOP = 2;
	public static final int MSG_UPGRADE_PROGRESS_CURRENT_PERCENT = 4;
	public static final int MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR = 8;
	public static final int MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK = 64;
	public static final int MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD = 128;
	public static final int MSG_UPGRADE_LOCAL_START = 16;
	public static final int MSG_UPGRADE_SELECT_START = 256;
	public static final int MSG_UPGRADE_EXIT_WITH_ERROR = 32;
	
	public ProgressDialog m_oUpgradeProgressDialog;
	Handler m_oUpgradeStartHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_UPGRADE_PROGRESS_START:
				m_oUpgradeProgressDialog = new ProgressDialog(m_oThis);
				// Horizontal bar with max 100, matching the 0 to 100 percent values sent by
				// downloadAndInstallNewApp.
				m_oUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_oUpgradeProgressDialog.setTitle(getResources().getString(R.string.str_download_new_version_title));
				m_oUpgradeProgressDialog.setMessage(getResources().getString(R.string.str_download_new_version_content));
				m_oUpgradeProgressDialog.setMax(100);
				m_oUpgradeProgressDialog.setIndeterminate(false);
				m_oUpgradeProgressDialog.setCancelable(false);
				m_oUpgradeProgressDialog.setProgress(0);
				m_oUpgradeProgressDialog.show();
				// The download runs off the main thread; an IOException anywhere in it, including
				// connect or read timeouts, ends in the network error dialog.
				new Thread() {
					public void run() 
					{
						try {
							downloadAndInstallNewApp(m_strServerAppUrl);
						} catch (IOException e) {
							e.printStackTrace();
							m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
						}
	                }
	            }.start();
				break;
			case MSG_UPGRADE_PROGRESS_CURRENT_PERCENT:
				// arg1 carries the percent computed from bytes read over the Content-Length.
				m_oUpgradeProgressDialog.setProgress(msg.arg1);
				break;
			// Reached when an APK with the expected name already exists on storage, so the user
			// can choose between installing it and downloading again.
			case MSG_UPGRADE_SELECT_START:
				popupSelectUpgradeWayDialog();
				break;
			case MSG_UPGRADE_LOCAL_START:
				installApk(m_strAlreadyDownloadFile);
				break;
			}
		}
	};
	Handler m_oUpgradeStopHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// Normal completion and the user's Suspend choice on an error dialog end the same way:
			// a forced upgrade finishes and ends the process, an optional one continues to
			// AppActivity.
			case MSG_UPGRADE_PROGRESS_STOP:
			case MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR:
				m_oUpgradeProgressDialog.dismiss();
				if(isForceUpgrade()){
					finish();
					System.exit(0);
				} else {
				    gotoNextIntent();
				}
				break;
			// Error dialogs leave the progress dialog on screen; it is dismissed only once the
			// user picks Suspend or Exit.
			case MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK:
				popupUpgradeAppErrorDialog(m_oContext.getString(R.string.str_network_error_dialog_title), 
						                   m_oContext.getString(R.string.str_error_connect_network_failed));
				break;
			case MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD:
				popupUpgradeAppErrorDialog(m_oContext.getString(R.string.str_network_error_dialog_title), 
						                   m_oContext.getString(R.string.str_error_download_file_failed));
				break;
			case MSG_UPGRADE_EXIT_WITH_ERROR:
				m_oUpgradeProgressDialog.dismiss();
				finish();
				System.exit(0);
				break;
			}
		}
	};

	/**
	 * Set by hasAlreadyDownloadFile when a cached APK is found; the flag stays true even if the
	 * user then picks the network download, and onResume branches on it.
	 */
	public String m_strAlreadyDownloadFile = "";
	public boolean m_bAlreadyDownloadFile = false;
	/**
	 * Host with optional port, and the path after it, split from the upgrade URL by
	 * parseDomainUrl; both keep their previous values if the URL does not split.
	 */
	public String m_strDownloadDomain = "";
	public String m_strDownloadUrl = "";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		m_oThis = this;
		m_oContext = getApplicationContext();
		m_oSharedPreferences = new NSSharedPreferencesInfo(m_oThis);
		m_oShortcuts = new NSShortcuts(m_oThis);

		this.setContentView(R.layout.activity_splash);

		mThread = new Thread() {
			@Override
			public void run() {
				try {
					// Synchronized on the thread object itself, the monitor onTouchEvent notifies;
					// a touch or an interrupt just ends the wait early.
					synchronized (this) {
						// Wait given period of time or exit on touch
						wait(2000);
					}
				} catch (InterruptedException ex) {
				}

				if( !NSNetwork.hasNetwork(m_oContext) ) 
				{
					// This thread only posts; the main-thread handler builds and shows the exit
					// dialog.
					m_oExitHandler.sendEmptyMessageDelayed(MSG_EXIT_START, 0);
				} 
				else 
				{
					// Create shortcut
					if (!m_oSharedPreferences.getAcceptedLicense()) {
						if (!m_oShortcuts.hasShorucuts()) {
							m_oShortcuts.addShortcut();
						}
					}
					
					// Checking is the default; only the "everyday" setting (any case) can skip it,
					// and any other asset value checks on every launch. Example: frequency
					// "everyday" and a stored last-run date equal to today's NSMisc.getDate()
					// value, so the app opens without contacting the server.
					boolean bDoCheck_Everyday = true;
					int nCurDate = NSMisc.getDate();
					String strVerionCheckFrequency = NSFileSystem.readAssetsCheckVersionFrequency(m_oContext);
					
					// With "everyday", check only once per day
					if( strVerionCheckFrequency.equalsIgnoreCase("everyday") )
					{
						int nLastRunDate = m_oSharedPreferences.getLastRun();
						if( nLastRunDate == nCurDate ) bDoCheck_Everyday = false;
					}
					
					if( !bDoCheck_Everyday )
					{
						// Called straight from this background thread; the splash finishes and
						// AppActivity starts with no server contact.
						gotoNextIntent();
					}
					else
					{
						// Today's date is stored before the check runs, so a failed or cancelled
						// check still counts as today's check.
						m_oSharedPreferences.setLastRun(nCurDate);
						m_oVersionCheckHandler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_PROGRESS_START, 0);
					}
				}
			}
		};
		mThread.start();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the splash cannot be closed with it; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onResume() {
    	// Only true after installApk launched the installer; the first resume after onCreate skips
    	// this block.
    	if( m_bGotoNextIntent ) 
    	{
    		NSMisc.debug("onResume: m_bGotoNextIntent=true");
    		// No cached APK was found, so this follows a fresh download: STOP dismisses the
    		// progress dialog, then exits or continues as for a forced or optional upgrade.
    		if( !m_bAlreadyDownloadFile )
    		{
        		NSMisc.debug("onResume: m_bAlreadyDownloadFile = false");
    			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP, 0);
    		}
    		else
    		{
        		NSMisc.debug("onResume: m_bAlreadyDownloadFile = true");
				// A cached APK was found before the install: forced upgrades exit, optional ones
				// continue to the app.
				if(isForceUpgrade() )
				{
					NSMisc.debug("onResume: isForceUpgrade = true");
					finish();
					System.exit(0);
				}
				else
				{
        			NSMisc.debug("onResume: isForceUpgrade = false");
				    gotoNextIntent();
				}
    		}
    	}
		
		super.onResume();
	}    

	public boolean onTouchEvent(MotionEvent evt) {
		// Only the press wakes the timer thread; every event is reported as handled.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mThread) {
				mThread.notifyAll();
			}
		}
		return true;
	}
	
	public void showExitDialog(String csBodyMsg)
	{
		// A single Exit button and no cancel, so the only way out is finishing the activity and
		// ending the process.
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setMessage(csBodyMsg)
				.setTitle(R.string.str_exit_dialog_title)
				.setCancelable(false)
				.setPositiveButton(R.string.str_dialog_select_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
						System.exit(0);
					}
				});

		AlertDialog oAlertDlg = oBuilder.create();
		oAlertDlg.show();
	}

	public void gotoNextIntent() {
		// Marking the license accepted also stops onCreate from offering the shortcut again.
		if (!m_oSharedPreferences.getAcceptedLicense()) {
			m_oSharedPreferences.setAcceptedLicense(true);
		}
		Intent intent = new Intent();
		intent.setClass(m_oThis, AppActivity.class);
		// The splash is finished and replaced by AppActivity, with a fade transition.
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	public String getServerAppInfoRespone()
	{
		String strChannelId = NSFileSystem.readAssetsChannelId(m_oContext);
		String strDomain = STR_SERVER_DOMAIN;
		// Example: the channel id read from assets fills %1$s, so the request path ends in
		// "upgrade.asp?ChannelId=" followed by that id.
		String strUrl = String.format(STR_SERVER_URL, strChannelId);
		return NSNetwork.getUrlResponse(m_oContext, strDomain, strUrl);
	}
	
	public void parseServerAppInfoRespone(String strServerAppInfoRespone)
	{
		// Defaults are reset on every call, so a null or blank reply yields version 1, no URL, no
		// force flag and no file name; hasNewAppVersion is then true only if the installed version
		// code is below 1.
		m_nServerAppVersion = 1;
		m_strServerAppUrl = "";
        m_strServerAppUpgradeInfo = "";
        m_bServerAppForceUpgrade = false;
        m_strServerAppApkFilename = "";
        
		if ((strServerAppInfoRespone != null) && !strServerAppInfoRespone.trim().equals("")) {
			String strRespone = strServerAppInfoRespone.trim();

			// Each lookup passes the key prefix, the ";;;" delimiter and the current default as
			// fallback to NSParseKeyValue.
			m_nServerAppVersion = NSParseKeyValue.pickupIntValue(strRespone,
					STR_SERVER_APP_VERSION, STR_SPLIT, m_nServerAppVersion);

			m_strServerAppUrl = NSParseKeyValue
					.pickupStringValue(strRespone, STR_SERVER_APP_URL,
							STR_SPLIT, m_strServerAppUrl);

			m_strServerAppUpgradeInfo = NSParseKeyValue
					.pickupStringValue(strRespone,
							STR_SERVER_APP_UPGRADE_INFO, STR_SPLIT,
							m_strServerAppUpgradeInfo);
			// The server text gets a localized heading and newline even when it is empty, and each
			// "###" becomes a line break, so "Fixes###Speed" shows as two lines under the heading.
			m_strServerAppUpgradeInfo = m_oContext
					.getString(R.string.str_upgrade_dialog_content) + "\n" + m_strServerAppUpgradeInfo;
			m_strServerAppUpgradeInfo = m_strServerAppUpgradeInfo.replace(
					"###", "\n");

			m_bServerAppForceUpgrade = NSParseKeyValue
					.pickupBooleanValue(strRespone,
							STR_SERVER_APP_FORCE_UPGRADE, STR_SPLIT,
							m_bServerAppForceUpgrade);
			
			// This is the cached-file name hasAlreadyDownloadFile later looks for.
			m_strServerAppApkFilename = parseApkFilename(m_strServerAppUrl);
		}
	}
	public String parseApkFilename(String strUrl)
	{
		String strRet = "";
		if( strUrl != null && !strUrl.trim().equals("") ) 
		{
			// Lowercasing is only for finding positions, so ".APK" also matches; the name is cut
			// from the trimmed original URL and keeps its case.
			String strLowCaseUrl = strUrl.trim().toLowerCase();
			int nSeekFilenameSplit = strLowCaseUrl.lastIndexOf(STR_FILENAME_SPLIT);
			int nSeekFilenameExt = strLowCaseUrl.indexOf(STR_APK_FILENAME_EXT);
			if( (nSeekFilenameSplit != -1) && (nSeekFilenameExt != -1) && (nSeekFilenameSplit <= nSeekFilenameExt) ) {
				strRet = strUrl.trim().substring(nSeekFilenameSplit + 1);
			}
		}
		return strRet;
	}
	public boolean isForceUpgrade() {
        return m_bServerAppForceUpgrade;
    }
	public boolean hasNewAppVersion(Context oCtx)
	{
		int nLocalAppVersion = NSMisc.getAppVersionCode(oCtx);
		int nServerAppVersion = m_nServerAppVersion;
		boolean bRet = false;
		// Strictly greater: an equal server version means no upgrade.
		if( nServerAppVersion > nLocalAppVersion ) {
			NSMisc.debug("hasNewAppVersion=true; ServerAppVersion=" + nServerAppVersion + "; LocalAppVersion=" + nLocalAppVersion);
			bRet = true;
		} else {
			NSMisc.debug("hasNewAppVersion=false; ServerAppVersion=" + nServerAppVersion + "; LocalAppVersion=" + nLocalAppVersion);
		}
		return bRet;
	}
	public void popupForceUpgradeAppDialog(String strTitle, String strContent)
	{
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setTitle(strTitle)
			    .setMessage(strContent)
			    .setCancelable(false)
			    .setPositiveButton(R.string.str_dialog_select_ok, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) {
						// If an APK with the expected name is already on storage, the user picks
						// local install or fresh download; otherwise downloading starts at once.
						// The check also records the file for onResume.
						if( hasAlreadyDownloadFile(m_oContext) )
						{
						    m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_SELECT_START, 0);
						}
						else
						{
						    m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_START, 0);
						}
					}
				});

		AlertDialog oAlertDlg = oBuilder.create();
		oAlertDlg.show();
	}
	private void popupSelectUpgradeAppDialog(String strTitle, String strContent)
	{
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setTitle(strTitle)
			    .setMessage(strContent)
			    .setCancelable(false)
			    .setPositiveButton(R.string.str_dialog_select_ok, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) {
						if( hasAlreadyDownloadFile(m_oContext) )
						{
						    m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_SELECT_START, 0);
						}
						else
						{
						    m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_START, 0);
						}
					}
				})
				.setNegativeButton(R.string.str_dialog_select_cancle, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) {
					    gotoNextIntent();
					}
				});

		AlertDialog oAlertDlg = oBuilder.create();
		oAlertDlg.show();
	}
	public void popupSelectUpgradeWayDialog()
	{
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setTitle(R.string.str_upgrade_dialog_select_upgrade_way_title)
			    .setMessage(R.string.str_upgrade_dialog_select_upgrade_way_content)
			    .setCancelable(false)
			    .setPositiveButton(R.string.str_upgrade_dialog_select_upgrade_way_local, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) 
					{
						m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_LOCAL_START, 0);
					}
			    })
				.setNegativeButton(R.string.str_upgrade_dialog_select_upgrade_way_network, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) {
					    m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_START, 0);
					}
				});

		AlertDialog oAlertDlg = oBuilder.create();
		oAlertDlg.show();
	}
    public void popupUpgradeAppErrorDialog(String strTitle, String strContent)
	{
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setTitle(strTitle)
		        .setMessage(strContent)
			    .setCancelable(false)
			    .setPositiveButton(R.string.str_dialog_select_suspend, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR, 0);
					}
				})
			    .setNegativeButton(R.string.str_dialog_select_exit, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_EXIT_WITH_ERROR, 0);
					}
				});

		AlertDialog oAlertDlg = oBuilder.create();
		oAlertDlg.show();
	}
	
	public boolean hasAlreadyDownloadFile(Context oCtx)
	{
		boolean bRet = false;
		if( NSFileSystem.hasSdCard() ) 
		{
            // Storage directory from NSFileSystem plus the name derived from the server URL, the
            // place downloadAndInstallNewApp renames a finished download to.
            String strApkFullFilename = NSFileSystem.getSdStoragePath() + m_strServerAppApkFilename;
            if( NSFileSystem.hasExistFile(strApkFullFilename) ) {
                m_strAlreadyDownloadFile = "file://" + strApkFullFilename;
                m_bAlreadyDownloadFile = true;
                bRet = true;
            }
		}
		return bRet;
	}
	
	public void installApk(String strInstallApkFile) {
		// ACTION_VIEW with the APK MIME type hands the file URI to the system installer; the flag
		// set afterwards tells onResume what to do when the user comes back.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri oUri = Uri.parse(strInstallApkFile);
		intent.setDataAndType(oUri,
				"application/vnd.android.package-archive");
		startActivity(intent);
		m_bGotoNextIntent = true;
	}

    private void parseDomainUrl(String strNewVersionUrl)
	{
		int nStart = 0;

		nStart = strNewVersionUrl.indexOf(STR_APP_URL_DOMAIN_START, 0);
		if (nStart != -1) {
			nStart += STR_APP_URL_DOMAIN_START.length();

			int nStop = strNewVersionUrl.indexOf(STR_APP_URL_DOMAIN_STOP, nStart);
			if (nStop != -1) {
				m_strDownloadDomain = strNewVersionUrl.substring(nStart, nStop);
				m_strDownloadUrl = strNewVersionUrl.substring(nStop
						+ STR_APP_URL_DOMAIN_STOP.length());
			}
		}
	}
	private void downloadAndInstallNewApp(String strNewVersionUrl)
			throws IOException {
		Context oCtx = m_oContext;

		NSMisc.debug("Start downloadAndInstallNewApp");
		
		// On a WAP connection the target host is also sent in X-Online-Host, and a WML reply leads
		// to one repeated request.
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		
        parseDomainUrl(strNewVersionUrl);
		String strDomain = m_strDownloadDomain;
		String strUrl = m_strDownloadUrl;
		// NSNetwork builds the request URL from the split host and path rather than using the URL
		// as given.
		String strRequestUrl = NSNetwork.generateRequestUrl(oCtx, strDomain , strUrl);

		int nSeek = strNewVersionUrl.lastIndexOf('/');
		String strApkFilename = strNewVersionUrl.substring(nSeek + 1);
		NSMisc.debug("strApkFilename=" + strApkFilename);

		String strApkFullFilename = NSFileSystem.getSdStoragePath() + strApkFilename;
		NSMisc.debug("strApkFullFilename=" + strApkFullFilename);

		// Data goes to a fixed temporary file and is renamed only after the byte count matches, so
		// an incomplete download is not left under the APK name.
		String strTmpFilename = "download.tmp";
		String strTmpFullFilename = NSFileSystem.getSdStoragePath() + strTmpFilename;

		java.net.URL Url = new java.net.URL(strRequestUrl);
		java.net.HttpURLConnection httpURLConnection = (java.net.HttpURLConnection) Url
				.openConnection();
		if (httpURLConnection == null) {
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
			return;
		}
		httpURLConnection.setDoInput(true);
		httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
		httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setRequestMethod("GET");
		httpURLConnection.setRequestProperty("Accept", "*/*");
		if (bWap) {
			httpURLConnection.setRequestProperty("X-Online-Host",
					strDomain);
		}

		// Get Response
		int nCode = httpURLConnection.getResponseCode();
		if (nCode != java.net.HttpURLConnection.HTTP_OK) {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
			return;
		}
		if (bWap) {
			String strHeader = httpURLConnection.getHeaderField("content-type");
			// A WML content type means the reply was a gateway page, not the file; the connection
			// is rebuilt with the same settings and requested once more, and a second non-200
			// reply ends in the network error dialog.
			if (strHeader != null && strHeader.indexOf("text/vnd.wap.wml") != -1) {
				httpURLConnection.disconnect();

				httpURLConnection = (java.net.HttpURLConnection) Url
						.openConnection();
				if (httpURLConnection == null) {
					m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
					return;
				}
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Accept", "*/*");
				httpURLConnection.setRequestProperty("X-Online-Host",
						strDomain);

				// Get Response
				nCode = httpURLConnection.getResponseCode();
				if (nCode != java.net.HttpURLConnection.HTTP_OK) {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
					m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
					return;
				}
			}
		}

		// Start download
		int nFileSize = httpURLConnection.getContentLength();
		NSMisc.debug("nFileSize=" + nFileSize);
		if( nFileSize <= 0 ) {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
			return;
		}

		InputStream IStream = httpURLConnection.getInputStream();
		// A null stream is reported as a download error after disconnecting.
		if (IStream != null) {

			// create temporary file
			File oTempFile = new File(strTmpFullFilename);
			oTempFile.createNewFile();
			FileOutputStream oFileOutputStream = new FileOutputStream(oTempFile);

			// read response
			byte[] buf = new byte[16384];
			int numread = 0;
			int downLoadFilePosition = 0;
			while ((numread = IStream.read(buf)) != -1) {
				// write to temporary file
				oFileOutputStream.write(buf, 0, numread);
				downLoadFilePosition += numread;
				// Multiplied as long so large files do not overflow int: 30,000,000 bytes times
				// 100 exceeds 2,147,483,647. Example: 8,192 of 32,768 bytes gives 25 percent.
				long lPercentTotal = downLoadFilePosition * 100L;
				int nPercent = (int) (lPercentTotal / nFileSize);
				
				NSMisc.debug("downLoadFilePosition=" + downLoadFilePosition + "; lPercentTotal=" + lPercentTotal + "; nPercent=" + nPercent);

				// One progress message per chunk read, up to 16 KB each, goes to the main-thread
				// handler with the percent in arg1.
				Message msg = Message.obtain(m_oUpgradeStartHandler, MSG_UPGRADE_PROGRESS_CURRENT_PERCENT, nPercent, 0);
		        m_oUpgradeStartHandler.sendMessage(msg);
			}
			
        	oFileOutputStream.close();
			IStream.close();
			if (httpURLConnection != null) 
			{
				httpURLConnection.disconnect();
			}

			NSMisc.debug("downLoadFilePosition=" + downLoadFilePosition);

			// A short read, such as 20,000 of 32,768 bytes, leaves the temp file unrenamed and
			// shows the download error dialog.
			if( nFileSize != downLoadFilePosition ) {
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
				return;
			}
			
			m_oUpgradeProgressDialog.dismiss();

			// Rename temporary file
			NSFileSystem.renameFile(strTmpFullFilename, strApkFullFilename);

			String strInstallFullFilename = "file://" + strApkFullFilename;
			NSMisc.debug("strInstallFullFilename=" + strInstallFullFilename);

			installApk(strInstallFullFilename);

		} else {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
		}
	}
	
}
