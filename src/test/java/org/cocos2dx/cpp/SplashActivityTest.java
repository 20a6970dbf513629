package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSSharedPreferencesInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of SplashActivity: the network check, the first-run shortcut, the daily
 * upgrade check and the parsing of the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Path under the served root; an entry here overrides the upgrade reply.
	 */
	private static final String UPGRADE = "ExampleStudio/Game/App/Android/Upgrade/upgrade.asp";
	/**
	 * Names the apk file under stubs/server, so a download from it gives that file's bytes.
	 */
	private static final String APK_URL = "http://www.upgrade-server.example:8118/ExampleStudio/Game/App/Android/Upgrade/goldcrash.apk";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.device();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call gives the next started
	 * screen. The array lets the lambda keep the intent.
	 */
	private Intent nextActivity() throws InterruptedException {
		final Intent[] oIntent = new Intent[1];
		waitFor(() -> (oIntent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return oIntent[0];
	}

	/**
	 * Waits for the title too, since an earlier alert may still be the latest.
	 */
	private AlertDialog dialogTitled(int title) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Fields take the form "key=value;;;", and upgrade info lines are joined by "###". Version 2
	 * is newer than the installed app, as theServerReplyIsParsed shows.
	 */
	private static String reply(boolean bForce, String strUrl) {
		return "ServerAppVersion=2;;;ServerAppUrl=" + strUrl + ";;;ServerAppUpgradeInfo=a###b;;;ServerAppForceUpgrade=" + bForce + ";;;";
	}

	@Test
	public void noNetworkShowsTheExitDialog() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		AlertDialog oDialog = dialogTitled(R.string.str_exit_dialog_title);
		assertEquals(app.getString(R.string.str_error_no_connected_network), shadowOf(oDialog).getMessage());
		assertEquals("退出", oDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	/**
	 * No server is started, so the check gets no answer and the app still goes on. The second
	 * launch on the same day finds the stored date, shows no new dialog and sends no second
	 * broadcast.
	 */
	@Test
	public void firstRunAddsTheShortcutChecksOnceAndGoesOnWithoutAnswer() throws Exception {
		launch();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		Intent oShortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", oShortcut.getAction());
		assertEquals("金牌游戏", oShortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(oShortcut.getBooleanExtra("duplicate", true));
		Intent oLaunch = oShortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), oLaunch.getComponent().getClassName());
		assertTrue(oLaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		SplashActivity oSecond = launch();
		assertEquals(NSMisc.getDate(), new NSSharedPreferencesInfo(oSecond).getLastRun());
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("the check runs once a day", 1, ShadowDialog.getShownDialogs().size());
		assertEquals("the shortcut is added on first run only", 1, shadowOf(app).getBroadcastIntents().size());
	}

	/**
	 * Answers a title=? query for the shortcut's name with one row, so the shortcut counts as
	 * present. Every other call does nothing.
	 */
	public static class Favorites extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor oCursor = new MatrixCursor(new String[] {"title"});
			if ("title=?".equals(selection) && "金牌游戏".equals(args[0])) oCursor.addRow(new Object[] {args[0]});
			return oCursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void anExistingShortcutIsNotAddedAgain() throws Exception {
		// Registered under the launcher's settings authority; with the row found, no shortcut
		// broadcast is sent.
		Robolectric.buildContentProvider(Favorites.class).create("com.android.launcher.settings");
		launch();
		nextActivity();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void aNewerVersionOffersTheUpgradeAndCancelGoesOn() throws Exception {
		TestSupport.serve(Map.of());
		launch();
		AlertDialog oDialog = dialogTitled(R.string.str_upgrade_dialog_title);
		assertEquals("新版本更新内容：\n1. 新增金牌场\n2. 修正已知问题", shadowOf(oDialog).getMessage());
		// The negative button cancels, and the app goes on.
		oDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void aForcedUpgradeDownloadsWithProgressAndAsksToInstall() throws Exception {
		TestSupport.serve(Map.of(UPGRADE, reply(true, APK_URL)));
		launch();
		AlertDialog oDialog = dialogTitled(R.string.str_upgrade_dialog_title);
		// A forced upgrade hides the cancel button.
		assertEquals(View.GONE, oDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		oDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install intent comes only after the download ends, when the progress reads 100.
		Intent oInstall = nextActivity();
		ProgressDialog oProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, oProgress.getProgress());
		// Saved under the storage path with the name taken from the URL.
		File oApk = new File(NSFileSystem.getSdStoragePath() + "goldcrash.apk");
		assertEquals(Intent.ACTION_VIEW, oInstall.getAction());
		assertEquals("application/vnd.android.package-archive", oInstall.getType());
		assertEquals(Uri.parse("file://" + oApk.getPath()), oInstall.getData());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/ExampleStudio/Game/App/Android/Upgrade/goldcrash.apk").toPath()),
				Files.readAllBytes(oApk.toPath())));
	}

	@Test
	public void anApkAlreadyThereOffersLocalOrNetwork() throws Exception {
		TestSupport.serve(Map.of());
		File oApk = new File(NSFileSystem.getSdStoragePath() + "goldcrash.apk");
		// Any existing file with the apk's name makes the app offer a local or a network install.
		Files.write(oApk.toPath(), new byte[] {1});
		launch();
		dialogTitled(R.string.str_upgrade_dialog_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog oWay = dialogTitled(R.string.str_upgrade_dialog_select_upgrade_way_title);
		assertEquals("网络下载", oWay.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Positive installs the local file without downloading.
		oWay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse("file://" + oApk.getPath()), nextActivity().getData());
	}

	@Test
	public void aFailedDownloadShowsTheErrorDialogAndSuspendGoesOn() throws Exception {
		// The URL points at a file the server lacks, so the download fails.
		TestSupport.serve(Map.of(UPGRADE, reply(false, APK_URL.replace("goldcrash", "missing"))));
		launch();
		dialogTitled(R.string.str_upgrade_dialog_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog oError = dialogTitled(R.string.str_network_error_dialog_title);
		assertEquals(app.getString(R.string.str_error_connect_network_failed), shadowOf(oError).getMessage());
		oError.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void noSdCardToastsAndGoesOn() throws Exception {
		TestSupport.serve(Map.of());
		// With storage removed, the app toasts and goes on without the upgrade.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.str_upgrade_error_no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerReplyIsParsed() {
		// Not set up, so no check runs; m_oContext is set by hand because onCreate did not run.
		SplashActivity oSplash = Robolectric.buildActivity(SplashActivity.class).get();
		oSplash.m_oContext = app;
		// Outer spaces are trimmed. The apk name is the URL's last segment with its query, and the
		// extension matches in any case.
		oSplash.parseServerAppInfoRespone(" " + reply(true, "http://h:1/Dir/Game.APK?x=1") + " ");
		assertEquals(2, oSplash.m_nServerAppVersion);
		assertEquals("新版本更新内容：\na\nb", oSplash.m_strServerAppUpgradeInfo);
		assertTrue(oSplash.isForceUpgrade());
		assertEquals("the name that the download saves", "Game.APK?x=1", oSplash.m_strServerAppApkFilename);
		assertTrue(oSplash.hasNewAppVersion(app));

		// The same object is parsed again. Each parse resets the fields to their defaults first,
		// which is why version 2 drops back to 1.
		oSplash.parseServerAppInfoRespone("ServerAppVersion=x;;;ServerAppUrl=http://h/a.apk");
		assertEquals("a non-numeric version keeps the default", 1, oSplash.m_nServerAppVersion);
		assertEquals("a field without its separator keeps the default", "", oSplash.m_strServerAppUrl);
		assertFalse(oSplash.hasNewAppVersion(app));

		oSplash.parseServerAppInfoRespone("  ");
		assertEquals(1, oSplash.m_nServerAppVersion);
		assertEquals("", oSplash.m_strServerAppUpgradeInfo);
		assertFalse(oSplash.isForceUpgrade());

		// Empty for a non-apk name, for ".apk" not at the end, and for null.
		assertEquals("", oSplash.parseApkFilename("http://h/game.zip"));
		assertEquals("", oSplash.parseApkFilename("http://h/game.apk/readme"));
		assertEquals("", oSplash.parseApkFilename(null));
	}
}
