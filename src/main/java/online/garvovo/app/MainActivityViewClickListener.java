package online.garvovo.app;

import android.view.View;

import java.util.HashMap;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

/**
 * The server sheet's header buttons: kind 0 pings the servers again, any other kind refreshes them.
 */
public final class MainActivityViewClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BottomSheetDialog sheet;
    public final HashMap pings;
    public final Ref.ObjectRef draw;
    public final int kind;

    public MainActivityViewClickListener(MainActivity mainActivity, HashMap pings,
                                         Ref.ObjectRef draw, BottomSheetDialog sheet, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.pings = pings;
        this.draw = draw;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // Both kinds pass the same four values; only the handler differs. Any kind other than 0
        // uses onServerSheetRefreshClick.
        switch (this.kind) {
            case 0: {
                MainActivity.onServerSheetPingClick(activity, this.pings, this.draw, this.sheet, view);
                return;
            }
            default: {
                MainActivity.onServerSheetRefreshClick(activity, this.pings, this.draw, this.sheet, view);
                return;
            }
        }
    }
}
