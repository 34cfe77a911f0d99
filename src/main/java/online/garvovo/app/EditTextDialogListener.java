/*
 * Routes a dialog button press to a static MainActivity handler chosen by the kind fixed at
 * construction. Kind 0 calls onVoucherDialogConfirmed and kind 1 calls onBreachDialogConfirmed,
 * each with the dialog and the pressed button index.
 */
package online.garvovo.app;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The EditText and activity captured at construction are passed unchanged to the handler. Kinds
 * other than 0 and 1 submit through onTrustedWifiDialogConfirmed.
 */
public final class EditTextDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final EditText view;

    /**
     * Never changes after construction, so one instance always calls the same handler.
     */
    public final int kind;

    public EditTextDialogListener(
            EditText editText, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.view = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onVoucherDialogConfirmed(this.view, this.activity, dialogInterface, which);
                return;
            case 1:
                MainActivity.onBreachDialogConfirmed(this.view, this.activity, dialogInterface, which);
                return;
            default:
                MainActivity.onTrustedWifiDialogConfirmed(this.view, this.activity, dialogInterface, which);
                return;
        }
    }
}
