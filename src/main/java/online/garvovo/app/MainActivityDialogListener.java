/*
 * Dialog button listener that forwards the press, with the dialog and the button index, to one of
 * three static MainActivity handlers chosen by a kind fixed at construction.
 */
package online.garvovo.app;

import android.content.DialogInterface;

/**
 * Kind 0 confirms the split-tunnel dialog and kind 1 opens the app exclusions. Any other value runs the
 * feature guide action.
 */
public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    /**
     * Passed as the first argument to each handler.
     */
    public final MainActivity activity;

    /**
     * Not validated: negative and large values all reach onFeatureGuideAction.
     */
    public final int kind;

    public MainActivityDialogListener(
            MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onSplitTunnelDialogConfirmed(this.activity, dialogInterface, which);
                return;
            case 1:
                MainActivity.onSplitAppsClick(this.activity, dialogInterface, which);
                return;
            default:
                MainActivity.onFeatureGuideAction(this.activity, dialogInterface, which);
                return;
        }
    }
}
