package online.garvovo.app;

import android.widget.CompoundButton;

import java.util.Set;

/**
 * The Set is passed to both handlers. Kind 0 requires set to be a String. Every other kind
 * requires a RoutingPreset.
 */
public final class MainActivityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Set tag;
    public final Object set;

    public final int kind;

    public MainActivityToggleListener(Set set, Object value, int kind) {
        this.kind = kind;
        this.tag = set;
        this.set = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                MainActivity.onAppToggled(this.tag, (String) set, compoundButton, isChecked);
                return;
            default:
                MainActivity.onSplitTunnelPresetToggled(this.tag, (RoutingPreset) set, compoundButton, isChecked);
                return;
        }
    }
}
