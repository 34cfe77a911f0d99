package online.garvovo.app;

import android.content.DialogInterface;

/**
 * Kind 0 confirms the split-tunnel dialog and kind 1 forwards the click. Any other value runs the
 * feature guide action.
 */
public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity tag;

    public final int kind;

    public MainActivityDialogListener(
            MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onSplitTunnelDialogConfirmed(this.tag, dialogInterface, which);
                return;
            case 1:
                MainActivity.forwardDialogClick(this.tag, dialogInterface, which);
                return;
            default:
                MainActivity.onFeatureGuideAction(this.tag, dialogInterface, which);
                return;
        }
    }
}
