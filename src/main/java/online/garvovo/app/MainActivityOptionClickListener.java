package online.garvovo.app;

import android.view.View;

/**
 * Kind 0 to 3 pick a specific handler. Any other value goes to onPrimaryButtonClick.
 */
public final class MainActivityOptionClickListener implements View.OnClickListener {
    public final MainActivity tag;

    public final int kind;

    public MainActivityOptionClickListener(
            MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onRenewClick(this.tag, view);
                return;
            case 1:
                MainActivity.onTertiaryButtonClicked(this.tag, view);
                return;
            case 2:
                MainActivity.onSecondaryButtonClick(this.tag, view);
                return;
            case 3:
                MainActivity.onActionButtonClicked(this.tag, view);
                return;
            default:
                MainActivity.onPrimaryButtonClick(this.tag, view);
                return;
        }
    }
}
