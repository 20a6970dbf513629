package com.dallerix.notification;

import static org.cocos2dx.cpp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.SplashActivity;
import org.cocos2dx.cpp.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private static final String REPLY = "Game/Android/Notification/notification.asp";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.device();
		// This static flag outlives a test, so it is reset or an earlier service would block this
		// test's start.
		NotificationService.m_bAmIsRunning = false;
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private Intent pressHome(String strReason) {
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", strReason));
		// Broadcasts are delivered on the main looper, so the looper is idled before checking for
		// a started service.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void homeOnTheGameScreenStartsTheHourlyAlarmUntilTheServiceEnds() {
		Robolectric.buildActivity(AppActivity.class).setup();
		assertNull("only the home key", pressHome("recentapps"));
		Intent oStart = pressHome("homekey");
		assertEquals(NotificationService.class.getName(), oStart.getComponent().getClassName());

		// Starting the service sets the running flag, so the next home press starts nothing.
		ServiceController<NotificationService> oService = Robolectric.buildService(NotificationService.class, oStart).create().startCommand(0, 1);
		assertNull("not while it runs", pressHome("homekey"));
		ShadowAlarmManager oAlarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm oAlarm = oAlarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, oAlarm.type);
		// The alarm repeats hourly: 60 * 60 * 1000 = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, oAlarm.interval);
		Intent oFired = shadowOf(oAlarm.operation).getSavedIntent();
		assertEquals("alarm.action.repeating", oFired.getAction());
		assertEquals(NotificationAlarmReceiver.class.getName(), oFired.getComponent().getClassName());

		// Destroying the service cancels the alarm and clears the running flag.
		oService.destroy();
		assertTrue(oAlarms.getScheduledAlarms().isEmpty());
		assertFalse(NotificationService.m_bAmIsRunning);
	}

	@Test
	public void aServiceThatTheSystemRestartedEndsWithoutItsStartIntent() {
		// A system restart delivers a null intent. With no stored intent either, the service ends
		// and schedules no alarm.
		NotificationService.m_oIntent = null;
		ServiceController<NotificationService> oService = Robolectric.buildService(NotificationService.class).create();
		oService.get().onStartCommand(null, 0, 1);
		oService.destroy();
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	// One alarm: onReceive returns at once, the worker thread releases the wake lock when done.
	private NotificationAlarmReceiver alarm() throws InterruptedException {
		NotificationAlarmReceiver oReceiver = new NotificationAlarmReceiver();
		oReceiver.onReceive(app, new Intent("alarm.action.repeating"));
		// The worker clears the wake lock field when done, so waiting on it keeps the checks after
		// the notification work.
		waitFor(() -> oReceiver.m_oWakeLock == null);
		return oReceiver;
	}

	@Test
	public void aNewerNotificationIsPostedOnceAndNotWhileTheAppIsInFront() throws Exception {
		NotificationManager oManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarm();
		// No server is running yet, so the request fails and nothing is posted.
		assertEquals("no reply posts nothing", 0, shadowOf(oManager).size());

		TestSupport.serve(Map.of(REPLY, "NotificationId=3;;;NotificationTicker=T;;;NotificationTitle=标题;;;NotificationText=内容;;;"));
		ActivityManager.RunningTaskInfo oTask = new ActivityManager.RunningTaskInfo();
		// The app's own SplashActivity at the top of a task counts as the app being in front.
		oTask.topActivity = oTask.baseActivity = new ComponentName(app, SplashActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(oTask));
		alarm();
		assertEquals("the app is in front", 0, shadowOf(oManager).size());

		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
		alarm();
		Notification oNotification = shadowOf(oManager).getNotification(3);
		assertEquals("T", oNotification.tickerText);
		assertEquals("标题", oNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("内容", oNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent oOpen = shadowOf(oNotification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), oOpen.getComponent().getClassName());
		// The posted id is stored under LastNotificationId in AppSetting.
		assertEquals(3, app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).getInt("LastNotificationId", 0));

		// Cleared so the next count shows only a fresh post, and the stored id 3 is then not
		// posted again.
		oManager.cancelAll();
		alarm();
		assertEquals("the same id again posts nothing", 0, shadowOf(oManager).size());
	}

	@Test
	public void aReplyFieldFallsBackToItsDefault() {
		NotificationAlarmReceiver oReceiver = new NotificationAlarmReceiver();
		oReceiver.m_oContext = app;
		oReceiver.parseNotificationRespone("NotificationId=x9;;;NotificationTicker=T;;;NotificationTitle=;;;NotificationText=no separator");
		// "x9" is not a number, so the id falls back to 0. An empty title stays empty.
		assertEquals(0, oReceiver.m_nNotificationId);
		assertEquals("T", oReceiver.m_strNotificationTicker);
		assertEquals("", oReceiver.m_strNotificationTitle);
		// NotificationText has no trailing separator, so it takes its default.
		assertEquals("全新升级，快来金牌场一展身手！", oReceiver.m_strNotificationText);
		// A blank reply gives every field its default.
		oReceiver.parseNotificationRespone(" ");
		assertEquals(0, oReceiver.m_nNotificationId);
		assertEquals("金牌游戏，经典系列大作", oReceiver.m_strNotificationTicker);
		assertEquals("金牌游戏", oReceiver.m_strNotificationTitle);
	}
}
