/*
 * Shows a translucent, title-less dialog whose content is a LayoutDialog set up from fixed
 * parameter tables chosen by a layout number and a button style. The constructor calls showLayout.
 * It copies the chosen table into layoutValues, then buildLayout creates the LayoutDialog, clears
 * or hides its parts per layout, installs it as content, and routes its confirm and cancel actions
 * through adapters to the listeners held here. Key releases go to an optional KeyHandler before
 * default handling.
 */
package valledor.framework.ui.res;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import valledor.framework.ui.UpdateHintActivity;

public final class UpdateHintDialog extends Dialog {
    private Activity activity;
    private KeyHandler keyHandler = null;
    private LayoutDialog dialog;
    /**
     * Both listener fields are package-visible so the adapters can read them each time an action
     * fires. A listener set after the layout is built is therefore still used, and null makes the
     * action do nothing.
     */
    LayoutDialog.OnDialogListener confirmListener = null;
    LayoutDialog.OnDialogListener cancelListener = null;
    @SuppressWarnings("unused")
    private int spareE, spareF, spareG, spareH, spareI, spareJ;
    // Layout parameters handed to LayoutDialog, filled from one of the tables below
    private int[] layoutValues = new int[16];
    /**
     * The layout 17 tables are empty, so the copy loop writes nothing and layoutValues keeps what
     * it already held, which is all zeros on the first build.
     */
    private int[] layout17Default = {};
    private int[] layout17Alt = {};
    /**
     * Each 16-entry table overwrites every slot of layoutValues; the Default variant is chosen by
     * button style 33 and the Alt variant by 34.
     */
    private int[] layout18Default = new int[] {0x11, 0xD6, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0x78, 0x16, 0x1B, 0, 0, 0, 0};
    private int[] layout18Alt = new int[] {0x84, 0x46, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0x6E, 0x16, 0x17, 0, 0, 0, 0} ;
    private int[] layout19Default = new int[] {0x11, 0xD6, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0x78, 0x16, 0x1B, 0, 0, 0, 0};
    private int[] layout19Alt = new int[] {0x84, 0x46, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0x6E, 0x16, 0x17, 0, 0, 0, 0} ;
    private int[] layout20Default = new int[] {0x11, 0xD6, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0xDC, 0x16, 0x1B, 0x16, 0, 0, 0};
    private int[] layout20Alt = new int[] {0x84, 0x46, 0x42, 0x19, 0x0A, 0x0A, 0x2D, 0xA5, 0x47, 0xBB, 0x16, 0x0F, 0x16, 0, 0, 0} ;

    /**
     * An unsupported layout or buttonStyle makes showLayout return before building, which leaves
     * dialog null, so getDialog then returns null.
     */
    public UpdateHintDialog(Activity activity, int spare1, int layout, int buttonStyle) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        setCancelable(true);
        setOnCancelListener(null);
        this.activity = activity;
        showLayout(layout, buttonStyle);
    }

    public final LayoutDialog getDialog() {
        return dialog;
    }

    /**
     * The handler's return value is ignored and the event always reaches Dialog's own onKeyUp, so
     * on the back key both the handler and the default handling run.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler != null) {
            keyHandler.handleKey(keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    public final void setConfirmListener(LayoutDialog.OnDialogListener listener) {
        confirmListener = listener;
    }

    public final void setCancelListener(LayoutDialog.OnDialogListener listener) {
        cancelListener  = listener;
    }

    /**
     * Requires a built dialog: it delegates to the current LayoutDialog.
     */
    public final boolean isCompleted() {
        return dialog.isCompleted();
    }

    /**
     * Accepts layout 17 to 20 with buttonStyle 33 or 34, copies the matching table and rebuilds.
     * Any other value returns early and leaves layoutValues and dialog untouched. For example,
     * layout 20 with style 34 copies layout20Alt, then buildLayout(20) shows the progress views.
     */
    public final void showLayout(int layout, int buttonStyle) {
        switch (layout) {
            case 17: {
                if (buttonStyle == 33) {
                    for (int i = 0; i < layout17Default.length; i++) {
                        layoutValues[i] = layout17Default[i];
                    }
                } else if (buttonStyle == 34) {
                    for (int i = 0; i < layout17Alt.length; i++) {
                        layoutValues[i] = layout17Alt[i];
                    }
                } else return;
                break;
            }
            case 18: {
                if (buttonStyle == 33) {
                    for (int i = 0; i < layout18Default.length; i++) {
                        layoutValues[i] = layout18Default[i];
                    }
                } else if (buttonStyle == 34) {
                    for (int i = 0; i < layout18Alt.length; i++) {
                        layoutValues[i] = layout18Alt[i];
                    }
                } else return;
                break;
            }
            case 19: {
                if (buttonStyle == 33) {
                    for (int i = 0; i < layout19Default.length; i++) {
                        layoutValues[i] = layout19Default[i];
                    }
                } else if (buttonStyle == 34) {
                    for (int i = 0; i < layout19Alt.length; i++) {
                        layoutValues[i] = layout19Alt[i];
                    }
                } else return;
                break;
            }
            case 20: {
                if (buttonStyle == 33) {
                    for (int i = 0; i < layout20Default.length; i++) {
                        layoutValues[i] = layout20Default[i];
                    }
                } else if (buttonStyle == 34) {
                    for (int i = 0; i < layout20Alt.length; i++) {
                        layoutValues[i] = layout20Alt[i];
                    }
                } else return;
                break;
            }
            default: return;
        }
        // This is reached only after a table was copied, and each call replaces dialog with a
        // fresh LayoutDialog.
        buildLayout(layout);
    }

    private void buildLayout(int layout) {
        // The LayoutDialog is built from the already-filled layoutValues, so the copy in
        // showLayout must come first.
        dialog = new LayoutDialog(activity.getWindowManager(), activity, layoutValues);
        switch (layout) {
            case 17: {
                // Layout 17 keeps the texts and buttons and only hides the progress panel.
                dialog.getProgressPanel().setVisibility(View.GONE);
                break;
            }
            case 18: {
                // Layouts 18 and 19 clear all three texts and hide the progress panel and every
                // button view.
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("");
                dialog.getDetailView().setText("");
                dialog.getProgressPanel().setVisibility(View.GONE);
                dialog.getConfirmButton().setVisibility(View.GONE);
                dialog.getCancelButton().setVisibility(View.GONE);
                dialog.getButtonPanel().setVisibility(View.GONE);
                break;
            }
            case 19: {
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("");
                dialog.getDetailView().setText("");
                dialog.getProgressPanel().setVisibility(View.GONE);
                dialog.getConfirmButton().setVisibility(View.GONE);
                dialog.getCancelButton().setVisibility(View.GONE);
                dialog.getButtonPanel().setVisibility(View.GONE);
                break;
            }
            case 20: {
                // Layout 20 is the progress variant: texts are cleared, buttons are hidden, and
                // the progress panel, bar and text are shown, to be updated later through
                // setProgress.
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("");
                dialog.getDetailView().setText("");
                dialog.getConfirmButton().setVisibility(View.GONE);
                dialog.getCancelButton().setVisibility(View.GONE);
                dialog.getButtonPanel().setVisibility(View.GONE);
                dialog.getProgressPanel().setVisibility(View.VISIBLE);
                dialog.getProgressBar().setVisibility(View.VISIBLE);
                dialog.getProgressText().setVisibility(View.VISIBLE);
                break;
            }
            default: return;
        }
        // The adapters hold this dialog rather than the listeners themselves, so
        // setConfirmListener and setCancelListener may be called before or after this point.
        setContentView(dialog);
        dialog.setOnDialogCancelListener(new CancelListenerAdapter(this));
        dialog.setOnDialogConfirmListener(new ConfirmListenerAdapter(this));
    }

    public final void setProgress(int progress) {
        // The call is ignored until a layout has been built.
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    /**
     * Finishes the given UpdateHintActivity on the back key and always returns false; onKeyUp does
     * not use that result.
     */
    public static class KeyHandler {
        public final UpdateHintActivity activity;
        public KeyHandler(UpdateHintActivity activity) { this.activity = activity; }
        public boolean handleKey(int keyCode) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity.finish();
            }
            return false;
        }
    }

}
