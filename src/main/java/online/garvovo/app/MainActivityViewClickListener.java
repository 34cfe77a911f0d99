package online.garvovo.app;

import android.view.View;

import java.util.HashMap;

import lang.ValueBox;
import sheets.SheetDialog;

/**
 * Field names do not match the constructor parameters. The HashMap is stored in callback and the
 * ValueBox in item.
 */
public final class MainActivityViewClickListener implements View.OnClickListener {
    public final MainActivity tag;
    public final SheetDialog map;
    public final HashMap callback;
    public final ValueBox item;
    public final int kind;

    public MainActivityViewClickListener(MainActivity mainActivity, HashMap hashMap,
                                         ValueBox callback, SheetDialog map, int kind) {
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
                ValueBox callback = this.item;
                SheetDialog map = this.map;
                MainActivity.onServerSelected(tag, this.callback, callback, map, view);
                return;
            }
            default: {
                ValueBox callback = this.item;
                SheetDialog map = this.map;
                MainActivity.onServerItemClick(tag, this.callback, callback, map, view);
                return;
            }
        }
    }
}
