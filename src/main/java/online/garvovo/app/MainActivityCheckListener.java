/*
 * One OnCheckedChangeListener class stands in for many switch and chip listeners: the kind fixed
 * at construction picks where the button and its new checked state go. Kinds 0 to 13 each map to
 * one static MainActivity toggle handler, such as onRuBypassToggle, onKillSwitchToggle,
 * onAdBlockToggle or onBootAutoStartToggle. Any other kind forwards the event to the listener
 * already stored inside a Material Chip, which is read by reflection.
 */
package online.garvovo.app;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.lang.reflect.Field;

public final class MainActivityCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * MainActivity and Chip both implement KeyEvent.Callback, which lets this one field hold
     * either.
     */
    public final KeyEvent.Callback target;

    public final int kind;

    public MainActivityCheckListener(
            KeyEvent.Callback target, int kind) {
        // Kinds 0 to 13 cast target to MainActivity, and any other kind casts it to Chip. A
        // mismatched pair throws ClassCastException on the first toggle.
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatch depends only on kind. The compoundButton and isChecked values are passed
        // through unchanged.
        switch (this.kind) {
            case 0:
                MainActivity.onRuBypassToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 1:
                MainActivity.onFakeDnsToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 2:
                MainActivity.onKillSwitchToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 3:
                MainActivity.onStealthToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 4:
                MainActivity.onFamilySafeToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 5:
                MainActivity.onAdBlockToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 6:
                MainActivity.onSmartMultiRegionToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 7:
                MainActivity.onTrafficPaddingToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 8:
                MainActivity.onAutoHealToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 9:
                MainActivity.onBlockGamblingToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 10:
                MainActivity.onSafeSearchToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 11:
                MainActivity.onAutoUpdateToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 12:
                MainActivity.onBetaChannelToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            case 13:
                MainActivity.onBootAutoStartToggle((MainActivity) this.target, compoundButton, isChecked);
                return;
            default:
                // The chip's stored listener is looked up on every toggle rather than cached, so
                // it reflects whatever listener the chip holds at that moment.
                Chip chip = (Chip) this.target;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chipListener(chip);
                // When no listener is stored, or the reflective lookup failed, the event is
                // dropped without any error.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
        }
    }

    /** The chip's own listener, which Material keeps in a private field. */
    private static CompoundButton.OnCheckedChangeListener chipListener(Chip chip) {
        try {
            // getDeclaredField searches only the fields that Chip itself declares, not inherited
            // ones. When no field has this name it throws NoSuchFieldException, which is caught
            // below.
            Field field = Chip.class.getDeclaredField("onCheckedChangeListener");
            // Without this call, get on a private field throws IllegalAccessException.
            field.setAccessible(true);
            return (CompoundButton.OnCheckedChangeListener) field.get(chip);
        } catch (ReflectiveOperationException e) {
            // A failed lookup is treated the same as a chip with no listener.
            return null;
        }
    }
}
