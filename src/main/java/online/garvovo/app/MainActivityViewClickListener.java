package online.garvovo.app;

import android.view.View;

import java.util.HashMap;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

/**
 * Field names do not match the constructor parameters. The HashMap is stored in callback and the
 * Ref.ObjectRef in item.
 */
public final class MainActivityViewClickListener implements View.OnClickListener {
    public final MainActivity tag;
    public final BottomSheetDialog map;
    public final HashMap callback;
    public final Ref.ObjectRef item;
    public final int kind;

    public MainActivityViewClickListener(MainActivity mainActivity, HashMap hashMap,
                                         Ref.ObjectRef callback, BottomSheetDialog map, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
        this.callback = hashMap;
        this.item = callback;
        this.map = map;
    }

    @Override
    public final void onClick(View view) {
        // Both kinds pass the same four values; only the handler differs. Any kind other than 0
        // uses onServerItemClick.
        switch (this.kind) {
            case 0: {
                Ref.ObjectRef callback = this.item;
                BottomSheetDialog map = this.map;
                MainActivity.onServerSelected(tag, this.callback, callback, map, view);
                return;
            }
            default: {
                Ref.ObjectRef callback = this.item;
                BottomSheetDialog map = this.map;
                MainActivity.onServerItemClick(tag, this.callback, callback, map, view);
                return;
            }
        }
    }
}
