package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribelia.crash.R;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric tests of the web dialogs, the help screen and sharing, all opened from AppActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDialogsTest {

	/**
	 * Base of the pages the three web dialogs load.
	 */
	private static final String WEB = "http://www.webhost.example:8118/Publisher/GoldGame/Jpzzz/Android/Webview/";

	private final AppActivity m_oApp = Robolectric.buildActivity(AppActivity.class).setup().get();

	private Dialog open(Consumer<AppActivity> oOpen) {
		oOpen.accept(m_oApp);
		ShadowLooper.idleMainLooper();
		Dialog oDialog = ShadowDialog.getLatestDialog();
		// The dialog must still be showing after the main looper ran.
		assertTrue(oDialog.isShowing());
		return oDialog;
	}

	// The page loads in the dialog's WebView, the progress panel shows while a page loads, tel: links are swallowed.
	private static void checkPage(View oRoot, int nWebView, int nProgress, String strUrl) {
		WebView oWebView = (WebView) oRoot.findViewById(nWebView);
		View oProgress = oRoot.findViewById(nProgress);
		assertEquals(strUrl, shadowOf(oWebView).getLastLoadedUrl());
		WebViewClient oClient = shadowOf(oWebView).getWebViewClient();
		// The client's callbacks are called directly; they show and hide the progress panel.
		oClient.onPageStarted(oWebView, strUrl, null);
		assertEquals(View.VISIBLE, oProgress.getVisibility());
		oClient.onPageFinished(oWebView, strUrl);
		assertEquals(View.GONE, oProgress.getVisibility());
		// Returns true and leaves the URL unchanged, so the tel: link is dropped. An http link
		// also returns true but loads in the same view.
		assertTrue(oClient.shouldOverrideUrlLoading(oWebView, "tel:10086"));
		assertEquals(strUrl, shadowOf(oWebView).getLastLoadedUrl());
		assertTrue(oClient.shouldOverrideUrlLoading(oWebView, "http://www.webhost.example:8118/next.html"));
		assertEquals("http://www.webhost.example:8118/next.html", shadowOf(oWebView).getLastLoadedUrl());
	}

	/**
	 * The page is checked on one dialog. Each button gets a fresh dialog, since the click closes
	 * it.
	 */
	private void checkDialog(Consumer<AppActivity> oOpen, int nWebView, int nProgress, String strUrl, int... arButtons) {
		checkPage(open(oOpen).getWindow().getDecorView(), nWebView, nProgress, strUrl);
		for (int nButton : arButtons) {
			Dialog oDialog = open(oOpen);
			oDialog.findViewById(nButton).performClick();
			assertFalse(oDialog.isShowing());
		}
	}

	@Test
	public void theWebDialogsShowTheirPagesAndClose() {
		checkDialog(AppActivity::openView, R.id.webView1, R.id.linearprogress, WEB + "notice.html", R.id.cancelanno, R.id.beginanno);
		checkDialog(AppActivity::openActivity, R.id.activitywebView, R.id.lineactivity, WEB + "promotion.html", R.id.activityimageButton);
		checkDialog(AppActivity::changeHelp, R.id.changWebView, R.id.lineChangHelp, WEB + "exchangehelp.html", R.id.activityimageButton);
	}

	@Test
	public void theNoticeDialogTakesHalfTheWidthAndThreeQuartersOfTheHeight() {
		WindowManager.LayoutParams oParams = open(AppActivity::openView).getWindow().getAttributes();
		Display oDisplay = m_oApp.getWindowManager().getDefaultDisplay();
		// The cast truncates: a 481-pixel width gives 240, and an 801-pixel height gives 600.
		assertEquals((int) (oDisplay.getWidth() * 0.50), oParams.width);
		assertEquals((int) (oDisplay.getHeight() * 0.75), oParams.height);
	}

	@Test
	public void gameHelpOpensTheHelpScreenWhoseButtonsWork() {
		m_oApp.gameHelp();
		ShadowLooper.idleMainLooper();
		Intent oIntent = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(GameHelpActivity.class.getName(), oIntent.getComponent().getClassName());
		// The fade animations are set on the calling screen.
		assertEquals(R.anim.alpha_in, shadowOf(m_oApp).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.alpha_out, shadowOf(m_oApp).getPendingTransitionExitAnimationResourceId());

		Activity oHelp = Robolectric.buildActivity(GameHelpActivity.class, oIntent).setup().get();
		checkPage(oHelp.getWindow().getDecorView(), R.id.webView2, R.id.lineGameHelp,
				"http://www.gamehelp.example:8118/Studio/GoldGame/Jpzzz/Android/Webview/help.html");
		// The service dialog is reopened for each of its two buttons, and each button closes it.
		for (int nButton : new int[] {R.id.severButton, R.id.gameCancle}) {
			oHelp.findViewById(R.id.imageButton2).performClick();
			ShadowLooper.idleMainLooper();
			Dialog oService = ShadowDialog.getLatestDialog();
			assertTrue(oService.isShowing());
			oService.findViewById(nButton).performClick();
			assertFalse(oService.isShowing());
		}
		oHelp.findViewById(R.id.imageButton1).performClick();
		assertTrue(oHelp.isFinishing());
		// Built without an intent; the back key alone must finish it.
		Activity oBack = Robolectric.buildActivity(GameHelpActivity.class).setup().get();
		oBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(oBack.isFinishing());
	}

	@Test
	public void shareOffersAnImageWithTheShareText() {
		m_oApp.openShare();
		ShadowLooper.idleMainLooper();
		Intent oChooser = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
		Intent oSend = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, oSend.getAction());
		assertEquals("image/*", oSend.getType());
		assertEquals("分享金牌游戏", oSend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(m_oApp.getString(R.string.share_content), oSend.getStringExtra(Intent.EXTRA_TEXT));
	}
}
