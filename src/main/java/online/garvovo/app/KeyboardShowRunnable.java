/*
 * Runnable with two jobs, picked by which constructor built it. The MainActivity constructor sets
 * kind 0, which calls MainActivity.applySettingsVisibility with the captured flag. The View
 * constructor sets kind 1, which asks for the soft keyboard on that view.
 */
package online.garvovo.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class KeyboardShowRunnable implements Runnable {
    /**
     * Holds either the MainActivity or the View. Both implement KeyEvent.Callback, so this one
     * field can carry either, and run casts it back according to kind.
     */
    public final KeyEvent.Callback view;
    /**
     * The visibility flag for kind 0. The View constructor always sets it to false.
     */
    public final boolean apply;
    public final int kind;

    /**
     * Sets kind 0, so run hands this activity and apply to applySettingsVisibility.
     */
    public KeyboardShowRunnable(MainActivity mainActivity, boolean apply) {
        this.kind = 0;
        this.view = mainActivity;
        this.apply = apply;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity.applySettingsVisibility((MainActivity) this.view, this.apply);
                return;
            }
            default: {
                View view = (View) this.view;
                if (this.apply) {
                    WindowInsetsControllerCompat found = null;
                    WindowInsetsControllerCompat controller;
                    // From API 30 (R), ViewCompat supplies the controller directly. On older
                    // releases one is built from the hosting Activity's window.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        controller = ViewCompat.getWindowInsetsController(view);
                    } else {
                        // Ищем Activity среди обёрток контекста — у неё берём окно.
                        for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                            if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) {
                                    found = new WindowInsetsControllerCompat(window, view);
                                }
                                // Stops at the first Activity even when its window is null, which
                                // leaves found null.
                                break;
                            }
                        }
                        controller = found;
                    }
                    // Returning here skips the InputMethodManager path. A null controller falls
                    // through to it.
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                // SHOW_IMPLICIT makes this an implicit keyboard request rather than a forced one.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
        }
    }
    /**
     * Sets kind 1 with apply false, so run reaches the keyboard branch.
     */
    public KeyboardShowRunnable(View view) {
        this.kind = 1;
        this.view = view;
        this.apply = false;
    }
}
