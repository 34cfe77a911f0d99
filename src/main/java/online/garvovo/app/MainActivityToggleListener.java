package online.garvovo.app;

import android.widget.CompoundButton;

import java.util.Set;

/**
 * The Set is passed to both handlers. Kind 0 requires value to be a String. Every other kind
 * requires a RoutingPreset.
 */
public final class MainActivityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Set selected;
    public final Object value;

    public final int kind;

    public MainActivityToggleListener(Set selected, Object value, int kind) {
        this.kind = kind;
        this.selected = selected;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                MainActivity.onAppToggled(this.selected, (String) value, compoundButton, isChecked);
                return;
            default:
                MainActivity.onSplitTunnelPresetToggled(this.selected, (RoutingPreset) value, compoundButton, isChecked);
                return;
        }
    }
}
