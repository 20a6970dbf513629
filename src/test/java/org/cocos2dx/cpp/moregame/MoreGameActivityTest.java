package org.cocos2dx.cpp.moregame;

import static org.cocos2dx.cpp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSSharedPreferencesInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.cpp.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of MoreGameActivity. Each test except the one that binds port 8118 itself
 * loads the list through TestSupport.serve. The map passed to serve replaces the response for the
 * paths it names.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

	/**
	 * The same relative path also names the list's file under stubs/server/, which the saved-list
	 * test reads directly.
	 */
	private static final String LIST = "Game/Android/MoreGame/moregame.asp";

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Only the landlord package is installed, at versionCode 1. Row 0 therefore shows update
		// and run, and the mahjong row, not installed, shows download only.
		app = TestSupport.device();
		PackageInfo oLandlord = new PackageInfo();
		oLandlord.packageName = "com.bribelia.landlord";
		oLandlord.versionCode = 1;
		shadowOf(app.getPackageManager()).installPackage(oLandlord);
	}

	@After
	public void tearDown() {
		// The server has to stop after every test: the cancel test binds port 8118 itself, and the
		// saved-list test needs no server answering.
		TestSupport.stopServer();
	}

	/**
	 * The loading dialog must be up right after setup. The first toast marks the end of loading,
	 * whether it succeeded or failed.
	 */
	private MoreGameActivity openList() throws InterruptedException {
		MoreGameActivity oActivity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		assertEquals(app.getString(R.string.more_game_loading_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return oActivity;
	}

	/**
	 * This builds a fresh row from the adapter, so it works for rows that are not laid out. Such a
	 * row has no size, so measured checks use getChildAt instead.
	 */
	private static View row(MoreGameActivity oActivity, int nPosition) {
		ListView oList = (ListView) oActivity.findViewById(R.id.more_game_list);
		return oList.getAdapter().getView(nPosition, null, oList);
	}

	private static int visibility(View oRow, int nId) {
		return oRow.findViewById(nId).getVisibility();
	}

	@Test
	public void theListShowsEachGameWithItsIconTextsAndButtons() throws Exception {
		TestSupport.serve(Map.of());
		MoreGameActivity oActivity = openList();
		assertEquals(app.getString(R.string.more_game_loading_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) oActivity.findViewById(R.id.more_game_list)).getAdapter().getCount());
		View oLandlord = row(oActivity, 0);
		assertEquals("金牌斗地主", ((TextView) oLandlord.findViewById(R.id.list_game_title)).getText());
		assertEquals("经典斗地主，赢金牌！", ((TextView) oLandlord.findViewById(R.id.list_game_text)).getText());
		assertEquals(View.GONE, visibility(oLandlord, R.id.list_game_download_btn));
		assertEquals(View.VISIBLE, visibility(oLandlord, R.id.list_game_update_btn));
		assertEquals(View.VISIBLE, visibility(oLandlord, R.id.list_game_run_btn));
		View oMahjong = row(oActivity, 1);
		assertEquals(View.VISIBLE, visibility(oMahjong, R.id.list_game_download_btn));
		assertEquals(View.GONE, visibility(oMahjong, R.id.list_game_update_btn));
		assertEquals(View.GONE, visibility(oMahjong, R.id.list_game_run_btn));
		// Only a laid-out child has real widths. The title must have a width and must end before
		// the download button starts.
		View oLaidOut = ((ListView) oActivity.findViewById(R.id.more_game_list)).getChildAt(1);
		View oTitle = oLaidOut.findViewById(R.id.list_game_title);
		assertTrue(oTitle.getWidth() > 0 && oTitle.getRight() <= oLaidOut.findViewById(R.id.list_game_download_btn).getLeft());
		ImageView oIcon = (ImageView) oMahjong.findViewById(R.id.list_game_icon);
		// The row starts with R.drawable.icon as a placeholder. Once the image arrives it is
		// cached under the icon URL's String.hashCode() as the file name.
		waitFor(() -> shadowOf(oIcon.getDrawable()).getCreatedFromResId() != R.drawable.icon);
		assertTrue(new File(FileManager.getSaveFilePath(), String.valueOf(
				"http://www.moregame-server.example:8118/Game/Android/MoreGame/icon.png".hashCode())).isFile());

		oActivity.findViewById(R.id.btn_return).performClick();
		assertTrue(oActivity.isFinishing());
		// Return also finishes with the alpha_in enter transition.
		assertEquals(R.anim.alpha_in, shadowOf(oActivity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void downloadShowsProgressAndAsksToInstallOrOffersTheApkAlreadyThere() throws Exception {
		TestSupport.serve(Map.of());
		MoreGameActivity oActivity = openList();
		row(oActivity, 1).findViewById(R.id.list_game_download_btn).performClick();
		final Intent[] oInstall = new Intent[1];
		// The array lets the lambda store the intent it polled, since locals captured by a lambda
		// must be effectively final.
		waitFor(() -> (oInstall[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(app.getString(R.string.more_game_download_game_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		File oApk = new File(NSFileSystem.getSdStoragePath() + "mahjong.apk");
		assertEquals(Uri.parse("file://" + oApk.getPath()), oInstall[0].getData());
		assertEquals("application/vnd.android.package-archive", oInstall[0].getType());
		assertTrue(oApk.isFile());

		// The APK now exists, so a second click asks how to upgrade instead of downloading. The
		// positive button installs the file already there.
		row(oActivity, 1).findViewById(R.id.list_game_download_btn).performClick();
		waitFor(() -> app.getString(R.string.str_upgrade_dialog_select_upgrade_way_title)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> (oInstall[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Uri.parse("file://" + oApk.getPath()), oInstall[0].getData());
	}

	@Test
	public void aFailedDownloadShowsTheErrorDialog() throws Exception {
		// A single game whose package is not installed, so row 0 offers download. Its ApkUrl is
		// expected to fail.
		TestSupport.serve(Map.of(LIST, "[{\"Title\":\"x\",\"ApkPackageName\":\"p\",\"ApkUrl\":"
				+ "\"http://www.moregame-server.example:8118/missing.apk\",\"ApkVersion\":1}]"));
		MoreGameActivity oActivity = openList();
		row(oActivity, 0).findViewById(R.id.list_game_download_btn).performClick();
		waitFor(() -> app.getString(R.string.str_network_error_dialog_title)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(app.getString(R.string.str_error_connect_network_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// This server holds every response until released, so the download is still pending when
		// cancel is clicked.
		CountDownLatch oRelease = new CountDownLatch(1);
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8118), 0);
		oServer.createContext("/", exchange -> {
			try {
				oRelease.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]);
			exchange.close();
		});
		oServer.start();
		try {
			// The activity is only created, not set up, so no list loads. The adapter is driven
			// directly.
			MoreGameActivity oActivity = Robolectric.buildActivity(MoreGameActivity.class).get();
			MoreGameAdapter oAdapter = new MoreGameAdapter(oActivity, new ArrayList<MoreGameDataInfo>());
			oAdapter.downloadInstallApk("http://www.moregame-server.example:8118/slow.apk");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			ProgressDialog oProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
			// In this progress dialog the positive button is the one that cancels.
			oProgress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Handle the click before releasing the response, so cancelling is already done when
			// the bytes arrive.
			ShadowLooper.idleMainLooper();
			oRelease.countDown();
			waitFor(() -> !oProgress.isShowing());
			// After the 4 bytes arrive, no install may start and no file may remain.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertFalse(new File(NSFileSystem.getSdStoragePath() + "slow.apk").exists());
		} finally {
			// Port 8118 is freed even when an assertion fails.
			oServer.stop(0);
		}
	}

	@Test
	public void runLaunchesTheInstalledGame() throws Exception {
		// Run needs a MAIN/LAUNCHER activity for the package in the shadow package manager.
		ComponentName oMain = new ComponentName("com.bribelia.landlord", "com.bribelia.landlord.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(oMain);
		IntentFilter oFilter = new IntentFilter(Intent.ACTION_MAIN);
		oFilter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(oMain, oFilter);
		TestSupport.serve(Map.of());
		MoreGameActivity oActivity = openList();
		row(oActivity, 0).findViewById(R.id.list_game_run_btn).performClick();
		assertEquals(oMain, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void withoutTheServerTheSavedListShowsOrTheFailureToasts() throws Exception {
		// No server is serving here, so loading fails, the failure toast shows and no adapter is
		// set.
		MoreGameActivity oActivity = openList();
		assertEquals(app.getString(R.string.more_game_loading_failed), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) oActivity.findViewById(R.id.more_game_list)).getAdapter());
		oActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(oActivity.isFinishing());

		// Stores the list file as the saved response. With the server still down, the next open
		// shows that list and the success toast.
		new NSSharedPreferencesInfo(oActivity).setMoreGameResp(
				new String(Files.readAllBytes(new File("stubs/server/" + LIST).toPath()), "UTF-8"));
		// Clears old toasts, so openList waits for a new one.
		ShadowToast.reset();
		oActivity = openList();
		assertEquals(app.getString(R.string.more_game_loading_success), ShadowToast.getTextOfLatestToast());
		assertEquals("金牌麻将", ((TextView) row(oActivity, 1).findViewById(R.id.list_game_title)).getText());
	}

	@Test
	public void theButtonsFollowTheInstalledVersion() {
		MobileAppInfo oInstalled = new MobileAppInfo();
		oInstalled.packageName = "p";
		oInstalled.versionCode = 2;
		ArrayList<MobileAppInfo> oApps = new ArrayList<MobileAppInfo>(Arrays.asList(oInstalled));
		MoreGameDataInfo oGame = new MoreGameDataInfo();
		// Cases: another package gives download only. Installed at 2 with 3 listed gives update
		// and run. 2 listed gives run only, and 1 listed also gives run only.
		boolean[][] arExpected = {{true, false, false}, {false, true, true}, {false, false, true}, {false, false, true}};
		String[] arPackages = {"q", "p", "p", "p"};
		int[] arVersions = {3, 3, 2, 1};
		for (int i = 0; i < arExpected.length; i++) {
			oGame.strApkPackageName = arPackages[i];
			oGame.nApkVersion = arVersions[i];
			// oGame is reused across cases, so setButtonFlags must set all three flags every time,
			// or one case's flags would carry into the next.
			MoreGameActivity.setButtonFlags(oGame, oApps);
			assertEquals("case " + i, Arrays.toString(arExpected[i]),
					Arrays.toString(new boolean[] {oGame.bShowDownloadBtn, oGame.bShowUpdateBtn, oGame.bShowRunBtn}));
		}
	}
}
