/*
 * Routes a click to one of three static MainActivity handlers, chosen by kind. The stored target,
 * payload and callback are cast to the types that handler takes. Each kind gives the three fields
 * different roles, so the constructor arguments must match the kind that is used.
 */
package online.garvovo.app;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object callback;
    public final Object payload;
    public final Object target;

    public ViewClickDispatcher(Object target, Object payload, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Fixes kind at 2, which falls to the default branch and its split-tunnel handler.
     */
    public ViewClickDispatcher(TextView textView, String text, Function1 callback) {
        this.kind = 2;
        this.callback = callback;
        this.target = textView;
        this.payload = text;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.selectPeriod((Function0) this.target, (PricePeriod) this.payload, (Function1) this.callback, view);
                return;
            case 1:
                MainActivity.onServerChosen((MainActivity) this.target, (ServerNode) this.payload, (BottomSheetDialog) this.callback, view);
                return;
            // Any kind other than 0 and 1 lands here, not only 2. A field of the wrong type throws
            // ClassCastException at click time.
            default:
                MainActivity.onSplitTunnelItemClick((Function1) this.callback, (TextView) this.target, (String) this.payload, view);
                return;
        }
    }
}
