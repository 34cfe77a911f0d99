/*
 * Click listener that forwards the activity and the clicked view to one of five static
 * MainActivity handlers: renew, paid, rotate IP, fix sites and split config.
 */
package online.garvovo.app;

import android.view.View;

/**
 * Kind 0 to 3 pick a specific handler. Any other value goes to onSplitConfigClick.
 */
public final class MainActivityOptionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    /**
     * This class keeps its own numbering. Kind 0 here means onRenewClick, not the kind 0 of
     * MainActivityClickListener.
     */
    public final int kind;

    public MainActivityOptionClickListener(
            MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onRenewClick(this.activity, view);
                return;
            case 1:
                MainActivity.onPaidClick(this.activity, view);
                return;
            case 2:
                MainActivity.onRotateIpClick(this.activity, view);
                return;
            case 3:
                MainActivity.onFixSitesClick(this.activity, view);
                return;
            default:
                MainActivity.onSplitConfigClick(this.activity, view);
                return;
        }
    }
}
