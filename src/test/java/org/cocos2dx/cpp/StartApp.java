package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: does the Android system's part under Robolectric and prints each screen, dialog,
 * toast and broadcast the app reaches. -Dpress=label,label... presses those dialog buttons in turn.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dpress=确定]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Labels still to press, with the first one next; each is used once.
	 */
	private final List<String> m_oPress = new ArrayList<String>();
	/**
	 * Dialogs already printed.
	 */
	private final List<Dialog> m_oShown = new ArrayList<Dialog>();
	private ActivityController<? extends Activity> m_oCurrent;
	/**
	 * Counts of broadcasts and toasts already printed; only later ones print.
	 */
	private int m_nBroadcasts = 0;
	private int m_nToasts = 0;

	@Test
	public void start() throws Exception {
		String strPress = System.getProperty("press", "");
		if (!strPress.isEmpty()) m_oPress.addAll(Arrays.asList(strPress.split(",")));
		Application app = RuntimeEnvironment.getApplication();
		// Same device setup as TestSupport.device().
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);

		// Stops after 5 seconds without change, and each change restarts the clock. The sleep
		// gives the app's threads time.
		long lQuietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - lQuietSince < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step(app)) lQuietSince = System.currentTimeMillis();
			Thread.sleep(50);
		}
		System.out.println("[start] nothing more happens: stopped");
	}

	private void open(Intent intent) throws Exception {
		// Fails if the started class is not an Activity.
		Class<? extends Activity> oClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("[screen] " + oClass.getSimpleName());
		m_oCurrent = Robolectric.buildActivity(oClass, intent).setup();
	}

	// One look at what the app did since the last one; true when anything happened.
	private boolean step(Application app) throws Exception {
		boolean bChanged = false;
		List<Intent> oBroadcasts = shadowOf(app).getBroadcastIntents();
		for (; m_nBroadcasts < oBroadcasts.size(); m_nBroadcasts++, bChanged = true) {
			System.out.println("[broadcast] " + oBroadcasts.get(m_nBroadcasts).getAction());
		}
		for (; m_nToasts < ShadowToast.shownToastCount(); m_nToasts++, bChanged = true) {
			// Only the latest toast's text is at hand, so several new toasts all print that text.
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog oDialog : ShadowDialog.getShownDialogs()) {
			if (!m_oShown.contains(oDialog)) {
				m_oShown.add(oDialog);
				printDialog(oDialog);
				bChanged = true;
			}
			// Only showing dialogs are pressed, so a closed dialog cannot take a label.
			if (oDialog.isShowing() && press(oDialog)) bChanged = true;
		}
		Intent oNext = shadowOf(app).getNextStartedActivity();
		if (oNext != null) {
			bChanged = true;
			// A screen of this app opens. Anything else, such as an install or a chooser, is
			// printed, and the current screen is paused and resumed as on return.
			if (oNext.getComponent() != null && oNext.getComponent().getPackageName().equals(app.getPackageName())) {
				open(oNext);
			} else {
				System.out.println("[system] " + oNext.getAction() + " " + oNext.getData() + " " + oNext.getType() + ": handled, back to the app");
				m_oCurrent.pause().resume();
			}
		}
		return bChanged;
	}

	private void printDialog(Dialog oDialog) {
		StringBuilder oText = new StringBuilder("[dialog]");
		if (oDialog instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) oDialog).getTitle();
			CharSequence message = shadowOf((AlertDialog) oDialog).getMessage();
			if (title != null && title.length() > 0) oText.append(" title=").append(title);
			if (message != null) oText.append(" message=").append(message);
			for (int i : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button oButton = ((AlertDialog) oDialog).getButton(i);
				if (oButton != null && oButton.getText().length() > 0) oText.append(" [").append(oButton.getText()).append("]");
			}
		} else {
			oText.append(" ").append(oDialog.getClass().getSimpleName());
		}
		// Newlines become " / " so that each dialog prints on one line.
		System.out.println(oText.toString().replace("\n", " / "));
	}

	private boolean press(Dialog oDialog) {
		// Only the first label is tried, against each button's exact text.
		if (m_oPress.isEmpty() || !(oDialog instanceof AlertDialog)) return false;
		for (int i : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			Button oButton = ((AlertDialog) oDialog).getButton(i);
			if (oButton != null && oButton.getText().toString().equals(m_oPress.get(0))) {
				System.out.println("[press] " + m_oPress.remove(0));
				oButton.performClick();
				return true;
			}
		}
		return false;
	}
}
