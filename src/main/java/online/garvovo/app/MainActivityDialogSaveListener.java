package online.garvovo.app;

import android.content.DialogInterface;

/**
 * Every value is captured at construction and passed unchanged to the handler. Kind 0 forwards the
 * click. Any other kind confirms.
 */
public final class MainActivityDialogSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity tag;
    public final String snap;
    public final long shortId;
    public final String publicKey;
    public final String email;
    public final String status;
    public final int kind;


    public MainActivityDialogSaveListener(MainActivity mainActivity, String snap, long shortId, String publicKey, String email, String status, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
        this.snap = snap;
        this.shortId = shortId;
        this.publicKey = publicKey;
        this.email = email;
        this.status = status;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.forwardFixSitesDialogClick(this.tag, this.snap, this.shortId, this.publicKey, this.email, this.status, dialogInterface, which);
                return;
            default:
                MainActivity.onFixSitesDialogConfirmed(this.tag, this.snap, this.shortId, this.publicKey, this.email, this.status, dialogInterface, which);
                return;
        }
    }
}
