package online.garvovo.app;

import android.view.View;

/**
 * A shared click listener. Each kind number is bound to one MainActivity handler, so renumbering a
 * case changes which handler an existing listener runs.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity tag;
    public final int kind;

    public MainActivityClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onPrimaryButtonClicked(this.tag, view);
                return;
            case 1:
                MainActivity.onFirstButtonClick(this.tag, view);
                return;
            case 2:
                MainActivity.onUserTap(this.tag, view);
                return;
            case 3:
                MainActivity.onDevicesClick(this.tag, view);
                return;
            case 4:
                MainActivity.onTrustDayClick(this.tag, view);
                return;
            case 5:
                MainActivity.onThirdButtonClick(this.tag, view);
                return;
            case 6:
                MainActivity.onCheckIpClick(this.tag, view);
                return;
            case 7:
                MainActivity.onSettingsClick(this.tag, view);
                return;
            case 8:
                MainActivity.forwardViewTapC(this.tag, view);
                return;
            case 9:
                MainActivity.onSecondaryButtonClicked(this.tag, view);
                return;
            case 10:
                MainActivity.forwardViewTapE(this.tag, view);
                return;
            case 11:
                MainActivity.onFourthButtonClick(this.tag, view);
                return;
            case 12:
                MainActivity.onSecondButtonClick(this.tag, view);
                return;
            case 13:
                MainActivity.onStreamScenarioClick(this.tag, view);
                return;
            case 14:
                MainActivity.forwardViewTapB(this.tag, view);
                return;
            case 15:
                MainActivity.forwardViewTapD(this.tag, view);
                return;
            case 16:
                MainActivity.forwardViewTapA(this.tag, view);
                return;
            case 17:
                MainActivity.onAuxButtonClicked(this.tag, view);
                return;
            case 18:
                MainActivity.onServerClick(this.tag, view);
                return;
            case 19:
                MainActivity.onSupportClick(this.tag, view);
                return;
            case 20:
                MainActivity.onSettingsButtonClick(this.tag, view);
                return;
            case 21:
                MainActivity.onViewButtonClick(this.tag, view);
                return;
            case 22:
                MainActivity.onDevicesClick2(this.tag, view);
                return;
            case 23:
                MainActivity.onCreateClick(this.tag, view);
                return;
            case 24:
                MainActivity.onUpdateClick(this.tag, view);
                return;
            case 25:
                MainActivity.onExtraClick(this.tag, view);
                return;
            case 26:
                MainActivity.onActionClick(this.tag, view);
                return;
            case 27:
                MainActivity.onRefreshClick(this.tag, view);
                return;
            case 28:
                MainActivity.forwardViewTapF(this.tag, view);
                return;
            // Any kind above 28, or a negative one, falls through to this handler.
            default:
                MainActivity.onExtraButtonClicked(this.tag, view);
                return;
        }
    }
}
