package valledor.framework.ui.res;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The update hint's layout, built in code: title, message and detail texts, a progress panel and a
 * button panel. The 16 values are sizes at the 800x480 design, scaled for the screen: [0] and [1] the
 * left and top padding, [2] the title's height, [3] its text size, [4] and [5] the parts' horizontal
 * and vertical padding, [6] and [7] a button's height and width, [8] the button panel's height, [9]
 * the progress bar's width, [10] to [12] the message's, detail's and progress text's sizes. 0 leaves
 * a size to its content, and a bar width of 0 fills the panel.
 */
public final class LayoutDialog extends LinearLayout {

	public interface OnDialogListener {
		void onAction();
	}

	private static final String TEXT_CONFIRM = "确定";
	private static final String TEXT_CANCEL = "取消";
	// Pressed, then normal.
	private static final int[] COLORS_CONFIRM = {0xFF1B5E20, 0xFF2E7D32};
	private static final int[] COLORS_CANCEL = {0xFF7F0000, 0xFFB71C1C};
	private static final int COLOR_BACKGROUND = 0xEE202020;

	private WindowManager manager;
	private Configuration config;
	private TextView titleView;
	private TextView messageView;
	private TextView detailView;
	private LinearLayout progressPanel;
	private ProgressBar progressBar;
	private TextView progressText;
	private LinearLayout buttonPanel;
	private Button confirmButton;
	private Button cancelButton;
	private int progress = 0;

	public LayoutDialog(WindowManager manager, Activity activity, int[] values) {
		super(activity);
		this.manager = manager;
		this.config = activity.getResources().getConfiguration();
		setOrientation(VERTICAL);
		setBackgroundColor(COLOR_BACKGROUND);
		// Only the left and top padding are set; right and bottom stay 0.
		setPadding(scale(values[0]), scale(values[1]), 0, 0);
		int paddingH = scale(values[4]);
		int paddingV = scale(values[5]);

		// Only the title gets a fixed height. The message and detail wrap their text.
		titleView = addText(activity, this, values[2], values[3], paddingH, paddingV);
		messageView = addText(activity, this, 0, values[10], paddingH, paddingV);
		detailView = addText(activity, this, 0, values[11], paddingH, paddingV);

		progressPanel = new LinearLayout(activity);
		progressPanel.setOrientation(HORIZONTAL);
		progressPanel.setPadding(paddingH, paddingV, paddingH, paddingV);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// The max is 100, so setProgress takes a percentage.
		progressBar.setMax(100);
		// With width 0 and weight 1, the bar takes whatever width the progress text leaves in the
		// panel.
		progressPanel.addView(progressBar, values[9] == 0 ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(scale(values[9]), ViewGroup.LayoutParams.WRAP_CONTENT));
		// No vertical padding here, because the panel already pads vertically.
		progressText = addText(activity, progressPanel, 0, values[12], paddingH, 0);
		progressText.setText("0%");
		addView(progressPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonPanel = new LinearLayout(activity);
		buttonPanel.setOrientation(HORIZONTAL);
		buttonPanel.setPadding(paddingH, paddingV, paddingH, paddingV);
		// createButton adds to buttonPanel, so the panel must exist first. Confirm is added before
		// cancel, so confirm comes first in the row.
		confirmButton = createButton(activity, values[6], values[7], paddingH, TEXT_CONFIRM, COLORS_CONFIRM);
		cancelButton = createButton(activity, values[6], values[7], paddingH, TEXT_CANCEL, COLORS_CANCEL);
		// A panel height of 0 wraps the buttons.
		addView(buttonPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size(values[8])));
	}

	// 0 leaves the size to the content.
	private int size(int value) {
		return value == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : scale(value);
	}

	private int scale(int value) {
		return UiUtils.scaleForScreen(manager, value, config);
	}

	private TextView addText(Activity activity, LinearLayout parent, int height, int textSize, int paddingH, int paddingV) {
		TextView view = new TextView(activity);
		view.setTextColor(Color.WHITE);
		// A text size of 0 keeps the TextView's default. Other sizes are scaled and set in pixels.
		if (textSize != 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textSize));
		}
		view.setPadding(paddingH, paddingV, paddingH, paddingV);
		parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size(height)));
		return view;
	}

	private Button createButton(Activity activity, int height, int width, int margin, String text, int[] colors) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		// The state sets follow the order of colors: pressed first, then the empty set for every
		// other state.
		button.setBackgroundDrawable(UiUtils.createStateDrawable(
				new int[][] {{android.R.attr.state_pressed}, {}}, colors));
		// A width or height of 0 wraps the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
		params.setMargins(margin, 0, margin, 0);
		buttonPanel.addView(button, params);
		return button;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMessageView() {
		return messageView;
	}

	public TextView getDetailView() {
		return detailView;
	}

	public LinearLayout getProgressPanel() {
		return progressPanel;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getProgressText() {
		return progressText;
	}

	public LinearLayout getButtonPanel() {
		return buttonPanel;
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setOnDialogConfirmListener(final OnDialogListener listener) {
		// Each call replaces the previous click listener.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAction();
			}
		});
	}

	public void setOnDialogCancelListener(final OnDialogListener listener) {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAction();
			}
		});
	}

	public void setProgress(int progress) {
		this.progress = progress;
		progressBar.setProgress(progress);
		// The text shows the value as given. For example, 42 shows "42%".
		progressText.setText(progress + "%");
	}

	public boolean isCompleted() {
		// This reads the last value passed to setProgress, not the bar's.
		return progress >= 100;
	}
}
