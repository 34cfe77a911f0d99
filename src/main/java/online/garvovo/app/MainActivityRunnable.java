/*
 * Runnable that calls MainActivity.onPowerPressed for kind 0 and MainActivity.resetLiveDot for any
 * other kind, each time with the activity captured at construction.
 */
package online.garvovo.app;

public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;

    public final int kind;

    public MainActivityRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.onPowerPressed(this.activity);
                return;
            default:
                MainActivity.resetLiveDot(this.activity);
                return;
        }
    }
}
