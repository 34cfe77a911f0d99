package viewutil;

import android.view.View;
import android.view.ViewGroup;

/** Finds a view by id among a root's descendants, as the generated view bindings need. */
public final class ViewLookup {
    private ViewLookup() {}

    /** The view with this id among root's descendants (not root itself), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        if (!(root instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return (T) found;
        }
        return null;
    }
}
