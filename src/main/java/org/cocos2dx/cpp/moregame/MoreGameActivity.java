package org.cocos2dx.cpp.moregame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;
import com.dallerix.api.NSSharedPreferencesInfo;

import java.util.ArrayList;

import org.json.JSONArray;

public class MoreGameActivity extends Activity {

	private static String STR_MOREGAME_DOMAIN = "www.moregame-server.example:8118";
	/**
	 * %1$s is the channel id from assets. For example, channel 1000 gives
	 * moregame.asp?ChannelId=1000.
	 */
	private static String STR_MOREGAME_URL = "Game/Android/MoreGame/moregame.asp?ChannelId=%1$s";

	public static final int MSG_LOADING_STOP = 1;

	public NSSharedPreferencesInfo m_oSharedPreferences;
	public ListView m_oListView;
	public ProgressDialog m_oLoadingDialog;
	public ArrayList<MoreGameDataInfo> m_oDataInfoList = new ArrayList<MoreGameDataInfo>();

	/**
	 * Created on the UI thread, so the dialog and list are only touched there.
	 */
	Handler m_oLoadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADING_STOP) {
				m_oLoadingDialog.dismiss();
				// An empty list means neither the server nor the stored reply gave a usable entry.
				if (m_oDataInfoList.isEmpty()) {
					NSMisc.showToastShort(MoreGameActivity.this, R.string.more_game_loading_failed);
				} else {
					NSMisc.showToastShort(MoreGameActivity.this, R.string.more_game_loading_success);
					m_oListView.setAdapter(new MoreGameAdapter(MoreGameActivity.this, m_oDataInfoList));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall_more_game);
		m_oSharedPreferences = new NSSharedPreferencesInfo(this);
		m_oListView = (ListView) findViewById(R.id.more_game_list);
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		m_oLoadingDialog = new ProgressDialog(this);
		m_oLoadingDialog.setMessage(getString(R.string.more_game_loading_tips));
		// Not cancelable, so only MSG_LOADING_STOP from the worker dismisses it.
		m_oLoadingDialog.setCancelable(false);
		m_oLoadingDialog.show();
		new Thread() {
			public void run() {
				loadMoreGameList();
				// Sent even when loading failed, so the dialog is always dismissed.
				m_oLoadingHandler.sendEmptyMessage(MSG_LOADING_STOP);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	// A reply is kept for the next time the server does not answer.
	public void loadMoreGameList() {
		String strChannelId = NSFileSystem.readAssetsChannelId(this);
		String strResp = NSNetwork.getUrlResponse(this, STR_MOREGAME_DOMAIN, String.format(STR_MOREGAME_URL, strChannelId));
		if (NSMisc.isEmptyString(strResp)) {
			// An empty reply falls back to the last stored one. A non-empty reply replaces it.
			strResp = m_oSharedPreferences.getMoreGameResp();
		} else {
			m_oSharedPreferences.setMoreGameResp(strResp);
		}
		// Read once, so every entry is compared against the same package list.
		ArrayList<MobileAppInfo> oInstalledApps = getInstalledApps();
		try {
			JSONArray oArray = new JSONArray(strResp);
			for (int i = 0; i < oArray.length(); i++) {
				MoreGameDataInfo oInfo = new MoreGameDataInfo();
				// Entries that fail to parse are skipped, and the rest are still listed.
				if (oInfo.parseFromJson(oArray.optJSONObject(i))) {
					setButtonFlags(oInfo, oInstalledApps);
					m_oDataInfoList.add(oInfo);
				}
			}
		} catch (Exception e) {
			NSMisc.debug("loadMoreGameList: " + e);
		}
	}

	public ArrayList<MobileAppInfo> getInstalledApps() {
		PackageManager oPackageManager = getPackageManager();
		ArrayList<MobileAppInfo> oApps = new ArrayList<MobileAppInfo>();
		for (PackageInfo oPackageInfo : oPackageManager.getInstalledPackages(0)) {
			MobileAppInfo oApp = new MobileAppInfo();
			// applicationInfo may be null, and appName then stays unset.
			if (oPackageInfo.applicationInfo != null) {
				oApp.appName = oPackageInfo.applicationInfo.loadLabel(oPackageManager).toString();
			}
			oApp.packageName = oPackageInfo.packageName;
			oApp.versionName = oPackageInfo.versionName;
			oApp.versionCode = oPackageInfo.versionCode;
			oApps.add(oApp);
		}
		return oApps;
	}

	// Not installed: download; installed with a lower version: update and run; installed: run.
	public static void setButtonFlags(MoreGameDataInfo oInfo, ArrayList<MobileAppInfo> oInstalledApps) {
		oInfo.bShowDownloadBtn = true;
		oInfo.bShowUpdateBtn = false;
		oInfo.bShowRunBtn = false;
		for (MobileAppInfo oApp : oInstalledApps) {
			// Entries match by package name. For example, installed versionCode 3 against
			// nApkVersion 5 shows update and run, and hides download.
			if (oApp.packageName.equals(oInfo.strApkPackageName)) {
				oInfo.bShowDownloadBtn = false;
				oInfo.bShowUpdateBtn = oApp.versionCode < oInfo.nApkVersion;
				oInfo.bShowRunBtn = true;
			}
		}
	}
}
