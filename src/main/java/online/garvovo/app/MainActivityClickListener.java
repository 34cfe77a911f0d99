/*
 * One View.OnClickListener class covers thirty static MainActivity click handlers. The kind fixed
 * at construction selects which handler receives the activity and the clicked view. Kinds 0 to 28
 * each name a handler, covering connecting, pausing, scenarios, settings navigation, devices,
 * vouchers, updates and exclusions. Every other value, including negatives, goes to onDiagClick.
 */
package online.garvovo.app;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Passed as the first argument to every handler and not otherwise used.
     */
    public final MainActivity activity;
    /**
     * Not validated. A mistyped kind outside 0 to 28 calls onDiagClick instead of failing.
     */
    public final int kind;

    public MainActivityClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The mapping from kind to handler exists only in this switch. A caller must pass the
        // matching number, for example 0 to reach onConnectClick.
        switch (this.kind) {
            case 0:
                MainActivity.onConnectClick(this.activity, view);
                return;
            case 1:
                // The pause handlers are not numbered in order: onPause5Click is kind 1,
                // onPause60Click is kind 5 and onPause15Click is kind 12.
                MainActivity.onPause5Click(this.activity, view);
                return;
            case 2:
                MainActivity.onLangClick(this.activity, view);
                return;
            case 3:
                MainActivity.onDevicesClick(this.activity, view);
                return;
            case 4:
                MainActivity.onTrustDayClick(this.activity, view);
                return;
            case 5:
                MainActivity.onPause60Click(this.activity, view);
                return;
            case 6:
                MainActivity.onCheckIpClick(this.activity, view);
                return;
            case 7:
                MainActivity.onSettingsClick(this.activity, view);
                return;
            case 8:
                MainActivity.onDpiScenarioClick(this.activity, view);
                return;
            case 9:
                MainActivity.onCheckUpdateClick(this.activity, view);
                return;
            case 10:
                MainActivity.onSettingsBackClick(this.activity, view);
                return;
            case 11:
                MainActivity.onResumeClick(this.activity, view);
                return;
            case 12:
                MainActivity.onPause15Click(this.activity, view);
                return;
            case 13:
                MainActivity.onStreamScenarioClick(this.activity, view);
                return;
            case 14:
                MainActivity.onBalanceScenarioClick(this.activity, view);
                return;
            case 15:
                MainActivity.onAdvancedToggleClick(this.activity, view);
                return;
            case 16:
                MainActivity.onAiScenarioClick(this.activity, view);
                return;
            case 17:
                MainActivity.onGiftShareClick(this.activity, view);
                return;
            case 18:
                MainActivity.onServerClick(this.activity, view);
                return;
            case 19:
                MainActivity.onHelpGuideClick(this.activity, view);
                return;
            case 20:
                MainActivity.onHeaderSettingsClick(this.activity, view);
                return;
            case 21:
                MainActivity.onTgProxyClick(this.activity, view);
                return;
            case 22:
                MainActivity.onPairCodeClick(this.activity, view);
                return;
            case 23:
                MainActivity.onVoucherRedeemClick(this.activity, view);
                return;
            case 24:
                MainActivity.onUpdateClick(this.activity, view);
                return;
            case 25:
                MainActivity.onBreachCheckClick(this.activity, view);
                return;
            case 26:
                MainActivity.onTrustedWifiClick(this.activity, view);
                return;
            case 27:
                MainActivity.onRefreshClick(this.activity, view);
                return;
            case 28:
                MainActivity.onExcludeClick(this.activity, view);
                return;
            default:
                // Handles kind 29 and every other value not listed above.
                MainActivity.onDiagClick(this.activity, view);
                return;
        }
    }
}
