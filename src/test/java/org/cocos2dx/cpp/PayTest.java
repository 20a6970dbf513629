package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bribelia.crash.R;
import com.calmeto.android.YeepayExampleActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the pay flows started from AppActivity; each test gets its own activity,
 * and the pay servers are stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private final AppActivity m_oApp = Robolectric.buildActivity(AppActivity.class).setup().get();
	private HttpServer m_oPayServer;
	/**
	 * The handler reads this on every request, so a test may replace it after payServer() and
	 * still hold the next reply. A count of zero lets replies go at once.
	 */
	private CountDownLatch m_oHold = new CountDownLatch(0);

	@After
	public void tearDown() {
		// Both servers bind ports, so each is stopped here for the next test to bind them again.
		TestSupport.stopServer();
		if (m_oPayServer != null) m_oPayServer.stop(0);
	}

	// A pay server that answers every path with the reply (an empty one as a server error), once m_oHold lets it,
	// and keeps each request's path and body.
	private List<String> payServer(String strReply) throws Exception {
		List<String> oRequests = new CopyOnWriteArrayList<String>();
		// The port is fixed, so only one pay server can run at a time.
		m_oPayServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 3721), 0);
		m_oPayServer.createContext("/", exchange -> {
			// Recorded before the hold as "path?query body", e.g.
			// "/Yeepay/Apply?UserId=u1&ChannelId=1000 pa8_cardNo=123456&...".
			oRequests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				// Replies anyway after 15 seconds, the same limit waitFor uses.
				m_oHold.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] arBody = strReply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// A length of -1 sends no body, so the empty reply is a bare 500.
			exchange.sendResponseHeaders(arBody.length == 0 ? 500 : 200, arBody.length == 0 ? -1 : arBody.length);
			exchange.getResponseBody().write(arBody);
			exchange.close();
		});
		m_oPayServer.start();
		return oRequests;
	}

	/**
	 * The app starts the card screen by intent, and Robolectric only records that intent, so the
	 * screen is built here from it.
	 */
	private YeepayExampleActivity yeepay(int nAmount) {
		m_oApp.invokeYeePay(nAmount, "金币", "u1");
		ShadowLooper.idleMainLooper();
		Intent oIntent = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(YeepayExampleActivity.class.getName(), oIntent.getComponent().getClassName());
		assertEquals("1000", oIntent.getStringExtra("channalId"));
		return Robolectric.buildActivity(YeepayExampleActivity.class, oIntent).setup().get();
	}

	private static int id(Activity oActivity, String strName) {
		return oActivity.getResources().getIdentifier(strName, "id", oActivity.getPackageName());
	}

	/**
	 * Reset first so that a click that shows no dialog returns null instead of an earlier dialog.
	 */
	private static Dialog chooseCard(YeepayExampleActivity oYeepay, String strCard) {
		ShadowDialog.reset();
		oYeepay.findViewById(id(oYeepay, strCard)).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theCardMustFitTheAmount() {
		YeepayExampleActivity oYeepay = yeepay(10);
		assertNull(chooseCard(oYeepay, "lin_yeepay_liant"));
		assertEquals("联通卡不支持10元面额", ShadowToast.getTextOfLatestToast());
		assertNull(chooseCard(oYeepay, "lin_yeep_dianxin"));
		assertEquals("电信卡只支持50元，100元面额", ShadowToast.getTextOfLatestToast());
		Dialog oDialog = chooseCard(oYeepay, "lin_yeep_yidong");
		assertEquals("10元", ((TextView) oDialog.findViewById(id(oYeepay, "yeepay_amount"))).getText().toString());
		oDialog.findViewById(id(oYeepay, "yeepay_btn_cancel")).performClick();
		assertTrue(!oDialog.isShowing());
		YeepayExampleActivity oFifty = yeepay(50);
		assertTrue(chooseCard(oFifty, "lin_yeep_dianxin").isShowing());
		assertTrue(chooseCard(oFifty, "lin_yeepay_liant").isShowing());
	}

	@Test
	public void aFilledCardIsPostedAndEmptyFieldsToast() throws Exception {
		List<String> oRequests = payServer("{\"R1_Code\":1}");
		YeepayExampleActivity oYeepay = yeepay(50);
		// The ok button checks the card number, then the password, and posts only when both are
		// filled.
		Dialog oDialog = chooseCard(oYeepay, "lin_yeep_dianxin");
		oDialog.findViewById(id(oYeepay, "yeepay_btn_ok")).performClick();
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) oDialog.findViewById(id(oYeepay, "yeepay_card_num"))).setText("123456");
		oDialog.findViewById(id(oYeepay, "yeepay_btn_ok")).performClick();
		assertEquals("卡密不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) oDialog.findViewById(id(oYeepay, "yeepay_card_pwd"))).setText("654321");
		oDialog.findViewById(id(oYeepay, "yeepay_btn_ok")).performClick();
		waitFor(() -> "已经提交处理，如果充值成功，1分钟以内到账。".equals(ShadowToast.getTextOfLatestToast()));
		String strRequest = oRequests.get(0);
		// User and channel go in the query; the card fields and the card's type code go in the
		// body.
		assertTrue(strRequest, strRequest.startsWith("/Yeepay/Apply?UserId=u1&ChannelId=1000 "));
		assertTrue(strRequest, strRequest.contains("pa8_cardNo=123456&pa9_cardPwd=654321&pd_FrpId=TELECOM"));

		// Both the return button and the back key finish the card screen.
		oYeepay.findViewById(id(oYeepay, "btn_return")).performClick();
		assertTrue(oYeepay.isFinishing());
		YeepayExampleActivity oBack = yeepay(10);
		oBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(oBack.isFinishing());
	}

	@Test
	public void aFailedCardRequestHidesTheProgressAndToasts() throws Exception {
		YeepayExampleActivity oYeepay = yeepay(10);
		// The same screen runs twice, first with nothing listening on the port, then with a server
		// answering 500. Both rounds must end alike.
		for (String strServer : new String[] {"none", "error"}) {
			if (strServer.equals("error")) payServer("");
			// Without this, the first round's toast would satisfy the second round's wait.
			ShadowToast.reset();
			Dialog oDialog = chooseCard(oYeepay, "lin_yeep_yidong");
			((TextView) oDialog.findViewById(id(oYeepay, "yeepay_card_num"))).setText("123456");
			((TextView) oDialog.findViewById(id(oYeepay, "yeepay_card_pwd"))).setText("654321");
			oDialog.findViewById(id(oYeepay, "yeepay_btn_ok")).performClick();
			// The progress shows at the click, before any answer.
			Dialog oProgress = ShadowDialog.getLatestDialog();
			assertTrue(oProgress instanceof ProgressDialog);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(strServer, "网络连接失败,请重试!", ShadowToast.getTextOfLatestToast());
			assertFalse(strServer, oProgress.isShowing());
		}
	}

	private void upPay() {
		m_oApp.invokeUpPay(10, "u1");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unionPayHandsTheSerialToThePluginAndOffersToInstallIt() throws Exception {
		TestSupport.serve(Map.of());
		upPay();
		assertEquals("正在努力的获取流水号中,请稍候...", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
		// The first shown dialog is the loading one; wait until another alert replaces it as
		// latest.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ShadowDialog.getShownDialogs().get(0));
		AlertDialog oInstall = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(oInstall).getMessage());
		// Declines the install; the log then shows the order handed to the plugin and that nothing
		// was installed.
		oInstall.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		String strLog = ShadowLog.getLogsForTag("UPPayAssistEx").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		assertEquals("order tn=201412120001 mode=00: no plugin, unpaid\ninstallUPPayPlugin: nothing installed", strLog);
	}

	@Test
	public void unionPayToastsTheServersRefusalOrAFailedRequest() throws Exception {
		// No server is up yet, so the request fails. After that, the server's respMsg is what gets
		// toasted.
		upPay();
		waitFor(() -> "获取流水号失败".equals(ShadowToast.getTextOfLatestToast()));
		payServer("{\"respCode\":\"01\",\"respMsg\":\"订单已关闭\",\"PayId\":\"7\"}");
		upPay();
		waitFor(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent result(String strResult) {
		return new Intent().putExtra("pay_result", strResult);
	}

	@Test
	public void thePayResultShowsItsDialogAndSuccessConfirmsTheUnionPayOrder() throws Exception {
		List<String> oRequests = payServer("{\"respCode\":\"00\",\"tn\":\"88\",\"PayId\":\"1001\"}");
		// Set after payServer() because the handler reads the field per request; this holds the
		// reply until countDown.
		m_oHold = new CountDownLatch(1);
		upPay();
		Dialog oLoading = ShadowDialog.getLatestDialog();
		assertTrue("the screen goes on while the server answers", oLoading.isShowing());
		m_oHold.countDown();
		waitFor(() -> !oLoading.isShowing());
		m_oApp.onActivityResult(10, Activity.RESULT_OK, result("success"));
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m_oApp.getString(R.string.pay_result_notification), shadowOf(oDialog).getTitle());
		assertEquals("支付成功", shadowOf(oDialog).getMessage());
		assertEquals("确定", oDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Success sends a second request that confirms the PayId from the first reply.
		waitFor(() -> oRequests.size() == 2);
		assertEquals("/Unionpay/Confirm?UserId=u1&ChannelId=1000 PayId=1001", oRequests.get(1));

		m_oApp.onActivityResult(10, Activity.RESULT_OK, result("FAIL"));
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		m_oApp.onActivityResult(10, Activity.RESULT_OK, result("cancel"));
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Failure and cancel show their dialogs but confirm nothing.
		assertEquals(2, oRequests.size());
		// Reset so that a null latest alert proves neither an unknown result nor a null intent
		// shows a dialog.
		ShadowAlertDialog.reset();
		m_oApp.onActivityResult(10, Activity.RESULT_OK, result("other"));
		m_oApp.onActivityResult(10, Activity.RESULT_OK, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the server gone, the confirm fails and toasts.
		m_oPayServer.stop(0);
		m_oApp.onActivityResult(10, Activity.RESULT_OK, result("success"));
		waitFor(() -> "支付确认失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String logged(String strTag) {
		return ShadowLog.getLogsForTag(strTag).get(0).msg;
	}

	@Test
	public void theOtherBillingServicesAreHandedTheOrderAndAnswerUnpaid() {
		m_oApp.invokeAliPay(6, "金币", "name", "u1");
		m_oApp.invokeUUPay(2, "u1");
		m_oApp.MMPayInit();
		m_oApp.MMPay("30000000001", "u1");
		ShadowLooper.idleMainLooper();
		assertEquals("order amount=6 product=金币 user=name userId=u1 channel=1000: unpaid", logged("ExternalPartner"));
		assertEquals("order action=1 index=2 userId=u1 channel=1000: unpaid", logged("Uupay"));
		// The order line is the second message under this tag.
		assertEquals("order payCode=30000000001 userId=u1 channel=1000: unpaid", ShadowLog.getLogsForTag("MMBillingPay").get(1).msg);
	}
}
