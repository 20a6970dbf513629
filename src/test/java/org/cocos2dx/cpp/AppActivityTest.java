package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dallerix.notification.HomeKeyBroadcastReceiver;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void theEngineCallsAnswer() throws Exception {
		Application app = TestSupport.device();
		TelephonyManager oPhone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(oPhone).setDeviceId("860000000000001");
		shadowOf(oPhone).setSimSerialNumber("8986");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		Robolectric.buildActivity(AppActivity.class).setup();

		assertEquals(1000, AppActivity.getChannelId());
		// This is the MD5 of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AppActivity.getMD5("abc"));
		assertEquals("860000000000001", AppActivity.getIMEI());
		// The high half is the ANDROID_ID hash. The low half is the device id hash shifted left 32
		// and or-ed with the SIM serial hash.
		String strUuid = new UUID("a1b2".hashCode(), ((long) "860000000000001".hashCode() << 32) | "8986".hashCode()).toString();
		assertEquals(strUuid, AppActivity.getUUID());
		// The machine id is the MD5 of that UUID string.
		assertEquals(AppActivity.getMD5(strUuid), AppActivity.getMachineID());
		assertEquals("Version1.0", AppActivity.getAppVerName());
		assertEquals(1, AppActivity.getAppVerCode());
		assertEquals(Build.MODEL, AppActivity.getMobileModel());
		AppActivity.debugMsg("engine");
		assertTrue(AppActivity.hasNetwork());
		// With no active network, hasNetwork is false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AppActivity.hasNetwork());
	}

	@Test
	public void theWakeLockIsHeldWhileResumedAndTheHomeKeyReceiverUntilDestroyed() throws Exception {
		Application app = TestSupport.device();
		ActivityController<AppActivity> oController = Robolectric.buildActivity(AppActivity.class).setup();
		// The wake lock follows resume and pause. The home-key receiver stays registered from
		// create to destroy.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(homeKeyReceiverRegistered(app));
		oController.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		oController.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		oController.pause().stop().destroy();
		assertFalse(homeKeyReceiverRegistered(app));
	}

	private static boolean homeKeyReceiverRegistered(Application app) {
		// Matches only a HomeKeyBroadcastReceiver whose filter holds ACTION_CLOSE_SYSTEM_DIALOGS.
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof HomeKeyBroadcastReceiver
						&& w.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
