package online.garvovo.app;

import android.view.View;
import android.widget.TextView;

/**
 * One listener class serves three click handlers. kind picks the handler and fixes how target,
 * payload and callback are cast, so these must hold the types that handler expects or onClick
 * throws ClassCastException.
 */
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
     * Always builds the kind 2 case, which onClick sends to the default branch.
     */
    public ViewClickDispatcher(TextView textView, String text, U0.l_2 callback) {
        this.kind = 2;
        this.callback = callback;
        this.target = textView;
        this.payload = text;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity$showRenewSheet$2.selectPeriod((U0.k_2) this.target, (PricePeriod) this.payload, (U0.l_2) this.callback, view);
                return;
            case 1:
                Object target = this.target;
                Object payload = this.payload;
                Object callback = this.callback;
                MainActivity$showServerDialog$7.onServerClicked((MainActivity) target, (ServerNode) payload, (n0.f) callback, view);
                return;
            // Every kind other than 0 and 1 goes here, including negative values.
            default:
                MainActivity.onSplitTunnelItemClick((U0.l_2) this.callback, (TextView) this.target, (String) this.payload, view);
                return;
        }
    }
}
