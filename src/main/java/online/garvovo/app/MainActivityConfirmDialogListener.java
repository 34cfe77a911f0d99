/*
 * Dialog button listener that forwards the press to one of two MainActivity handlers, together
 * with a captured value. Kind 0 passes snap as a Set to onSaveExclusionsClicked, and any other
 * kind passes it as a String to onDeviceDialogChosen.
 */
package online.garvovo.app;

import android.content.DialogInterface;

import java.util.Set;

public final class MainActivityConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Its runtime type must match kind, or the cast in onClick throws ClassCastException.
     */
    public final Object snap;
    public final int kind;

    public MainActivityConfirmDialogListener(MainActivity mainActivity, Object snap, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.snap = snap;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onSaveExclusionsClicked(this.activity, (Set) snap, dialogInterface, which);
                return;
            default:
                MainActivity.onDeviceDialogChosen(this.activity, (String) this.snap, dialogInterface, which);
                return;
        }
    }
}
