package com.dallerix.api;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * The launcher shortcut of the activity that creates it, titled with the app's label.
 */
public class NSShortcuts {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Only hasShorucuts reads this. A launcher without this provider gives a null cursor or an
	 * exception, and both count as false.
	 */
	private static final String STR_FAVORITES_URI = "content://com.android.launcher.settings/favorites?notify=true";
	private static final String STR_EXTRA_DUPLICATE = "duplicate";

	private Activity m_oActivity;

	public NSShortcuts(Activity oActivity) {
		m_oActivity = oActivity;
	}

	private String getAppLabel() {
		return m_oActivity.getApplicationInfo().loadLabel(m_oActivity.getPackageManager()).toString();
	}

	// The launcher's favorites provider is asked for a shortcut with the app's title; false when nothing answers.
	public boolean hasShorucuts() {
		// Stays false unless the query returns at least one row titled with the app's label.
		boolean bRet = false;
		Cursor oCursor = null;
		try {
			oCursor = m_oActivity.getContentResolver().query(Uri.parse(STR_FAVORITES_URI),
					new String[] {"title"}, "title=?", new String[] {getAppLabel()}, null);
			bRet = (oCursor != null && oCursor.getCount() > 0);
		} catch (Exception e) {
			NSMisc.debug("hasShorucuts: " + e);
		} finally {
			if (oCursor != null) oCursor.close();
		}
		return bRet;
	}

	public void addShortcut() {
		Intent oLaunchIntent = new Intent(Intent.ACTION_MAIN);
		oLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut starts this activity's own class, so it opens whichever activity created
		// this helper.
		oLaunchIntent.setClass(m_oActivity, m_oActivity.getClass());

		Intent oShortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		oShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppLabel());
		// Asks the launcher not to add a second shortcut with the same name.
		oShortcutIntent.putExtra(STR_EXTRA_DUPLICATE, false);
		oShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, oLaunchIntent);
		oShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(m_oActivity, m_oActivity.getApplicationInfo().icon));
		m_oActivity.sendBroadcast(oShortcutIntent);
	}
}
