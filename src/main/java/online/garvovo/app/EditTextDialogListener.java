package online.garvovo.app;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The EditText and activity captured at construction are passed unchanged to the handler. Kinds
 * other than 0 and 1 submit through onInputDialogSubmitted.
 */
public final class EditTextDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity tag;

    public final EditText view;

    public final int kind;

    public EditTextDialogListener(
            EditText editText, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.view = editText;
        this.tag = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onNameDialogConfirmed(this.view, this.tag, dialogInterface, which);
                return;
            case 1:
                MainActivity.onInputDialogAccepted(this.view, this.tag, dialogInterface, which);
                return;
            default:
                MainActivity.onInputDialogSubmitted(this.view, this.tag, dialogInterface, which);
                return;
        }
    }
}
