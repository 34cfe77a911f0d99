package online.garvovo.app;

import android.content.DialogInterface;

/**
 * Every value is captured at construction and passed unchanged to the handler. Kind 0 answers that the
 * sites still fail. Any other kind answers that they open.
 */
public final class MainActivityDialogSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String raw;
    public final long uid;
    public final String core;
    public final String net;
    public final String node;
    public final int kind;


    public MainActivityDialogSaveListener(MainActivity mainActivity, String raw, long uid, String core, String net, String node, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.raw = raw;
        this.uid = uid;
        this.core = core;
        this.net = net;
        this.node = node;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onFixSitesNotWorking(this.activity, this.raw, this.uid, this.core, this.net, this.node, dialogInterface, which);
                return;
            default:
                MainActivity.onFixSitesWorking(this.activity, this.raw, this.uid, this.core, this.net, this.node, dialogInterface, which);
                return;
        }
    }
}
