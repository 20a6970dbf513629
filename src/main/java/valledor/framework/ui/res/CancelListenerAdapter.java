/*
 * Forwards a LayoutDialog cancel action to whatever cancel listener the owning UpdateHintDialog
 * holds at that moment, and does nothing when none is set.
 */
package valledor.framework.ui.res;

final class CancelListenerAdapter implements LayoutDialog.OnDialogListener {

    private UpdateHintDialog owner;
    CancelListenerAdapter(UpdateHintDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        if (owner.cancelListener != null) {
            owner.cancelListener.onAction();
        }
    }

}
