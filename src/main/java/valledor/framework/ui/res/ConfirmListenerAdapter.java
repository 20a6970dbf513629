/*
 * Forwards a LayoutDialog confirm action to whatever confirm listener the owning UpdateHintDialog
 * holds at that moment, and does nothing when none is set.
 */
package valledor.framework.ui.res;

final class ConfirmListenerAdapter implements LayoutDialog.OnDialogListener {
    private UpdateHintDialog owner;

    ConfirmListenerAdapter(UpdateHintDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        if (owner.confirmListener != null) {
            owner.confirmListener.onAction();
        }
    }

}
