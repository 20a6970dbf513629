package valledor.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.ui.res.LayoutDialog;

/**
 * Robolectric tests of UpdateHintActivity's dialog, chosen by the "layout" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHintActivityTest {

	/**
	 * The dialog must be showing as soon as setup returns.
	 */
	private static UpdateHintActivity open(Intent oIntent) {
		UpdateHintActivity oActivity = Robolectric.buildActivity(UpdateHintActivity.class, oIntent).setup().get();
		assertTrue(oActivity.m_oDialog.isShowing());
		return oActivity;
	}

	private static UpdateHintActivity open(int nLayout) {
		return open(new Intent().putExtra("layout", nLayout).putExtra("buttonStyle", 33));
	}

	private static String shown(LayoutDialog oLayout) {
		// Joins two booleans, progress panel first, then button panel. For example, "truefalse"
		// means the progress panel shows and the buttons are hidden.
		return "" + (oLayout.getProgressPanel().getVisibility() == View.VISIBLE) + (oLayout.getButtonPanel().getVisibility() == View.VISIBLE);
	}

	@Test
	public void eachLayoutShowsItsParts() {
		// No layout extra shows the buttons only. Layout 18 shows neither panel. Layout 20 shows
		// the progress panel with its text.
		assertEquals("falsetrue", shown(open(new Intent()).m_oDialog.getDialog()));
		assertEquals("falsefalse", shown(open(18).m_oDialog.getDialog()));
		LayoutDialog oProgress = open(20).m_oDialog.getDialog();
		assertEquals("truefalse", shown(oProgress));
		assertEquals(View.VISIBLE, oProgress.getProgressText().getVisibility());
	}

	// Layout 20's progress bar, once laid out, shows and ends inside the screen.
	private static void assertProgressBarOnScreen(DisplayMetrics oMetrics) {
		ProgressBar oBar = open(20).m_oDialog.getDialog().getProgressBar();
		// Runs the pending layout pass, since the bar has no height or position before it.
		shadowOf(Looper.getMainLooper()).idle();
		int[] arAt = new int[2];
		oBar.getLocationOnScreen(arAt);
		assertTrue(oBar.getHeight() > 0 && arAt[1] + oBar.getHeight() <= oMetrics.heightPixels
				&& arAt[0] + oBar.getWidth() <= oMetrics.widthPixels);
	}

	@Test
	public void sizesFollowTheScreensOrientation() {
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		DisplayMetrics oMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// The left padding scales with the screen width over its dp width. At mdpi, 800 * 17 / 800
		// = 17 px landscape, and 480 * 17 / 480 = 17 px portrait.
		assertEquals(oMetrics.widthPixels * 0x11 / 800, open(18).m_oDialog.getDialog().getPaddingLeft());
		assertProgressBarOnScreen(oMetrics);
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-mdpi");
		oMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertEquals(oMetrics.widthPixels * 0x11 / 480, open(18).m_oDialog.getDialog().getPaddingLeft());
		assertProgressBarOnScreen(oMetrics);
	}

	@Test
	public void progressMovesTheBarAndCompletesAtAHundred() {
		UpdateHintActivity oActivity = open(20);
		// At 40 the bar reads 40 and the text "40%". Completion comes only at 100.
		oActivity.m_oDialog.setProgress(40);
		LayoutDialog oLayout = oActivity.m_oDialog.getDialog();
		assertEquals(40, oLayout.getProgressBar().getProgress());
		assertEquals("40%", oLayout.getProgressText().getText().toString());
		assertFalse(oActivity.m_oDialog.isCompleted());
		oActivity.m_oDialog.setProgress(100);
		assertTrue(oActivity.m_oDialog.isCompleted());
	}

	@Test
	public void confirmCancelAndBackFinishTheActivity() {
		// Layout 17 has confirm and cancel buttons, and either one finishes the activity.
		UpdateHintActivity oConfirm = open(17);
		assertEquals("确定", oConfirm.m_oDialog.getDialog().getConfirmButton().getText().toString());
		assertEquals("取消", oConfirm.m_oDialog.getDialog().getCancelButton().getText().toString());
		oConfirm.m_oDialog.getDialog().getConfirmButton().performClick();
		assertTrue(oConfirm.isFinishing());
		UpdateHintActivity oCancel = open(17);
		oCancel.m_oDialog.getDialog().getCancelButton().performClick();
		assertTrue(oCancel.isFinishing());
		UpdateHintActivity oBack = open(17);
		// Back is delivered to the dialog's onKeyUp, not to the activity.
		oBack.m_oDialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(oBack.isFinishing());
	}
}
