package valledor.framework.ui;

import android.app.Activity;
import android.os.Bundle;

import valledor.framework.ui.res.LayoutDialog;
import valledor.framework.ui.res.UpdateHintDialog;

/**
 * Shows the update hint with the layout and button style of its intent's extras; confirm, cancel
 * and Back finish it.
 */
public class UpdateHintActivity extends Activity {

	public static final String EXTRA_LAYOUT = "layout";
	public static final String EXTRA_BUTTON_STYLE = "buttonStyle";
	public static final int DEFAULT_LAYOUT = 17;
	public static final int DEFAULT_BUTTON_STYLE = 33;

	public UpdateHintDialog m_oDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras fall back to layout 17 and button style 33.
		int nLayout = getIntent().getIntExtra(EXTRA_LAYOUT, DEFAULT_LAYOUT);
		int nButtonStyle = getIntent().getIntExtra(EXTRA_BUTTON_STYLE, DEFAULT_BUTTON_STYLE);
		m_oDialog = new UpdateHintDialog(this, 0, nLayout, nButtonStyle);
		m_oDialog.setKeyHandler(new UpdateHintDialog.KeyHandler(this));
		LayoutDialog.OnDialogListener oFinishListener = new LayoutDialog.OnDialogListener() {
			public void onAction() {
				finish();
			}
		};
		// Confirm and cancel both finish the activity.
		m_oDialog.setConfirmListener(oFinishListener);
		m_oDialog.setCancelListener(oFinishListener);
		m_oDialog.show();
	}

	@Override
	protected void onDestroy() {
		// This dismisses the dialog when the activity ends, however it was finished.
		m_oDialog.dismiss();
		super.onDestroy();
	}
}
