/*
 * Binds the widget_garvovo layout to typed fields by looking up its two TextViews under a
 * LinearLayout root. Both inflate overloads end in bind, which checks for the required children
 * and builds the binding.
 */
package online.garvovo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import online.garvovo.app.R;

public final class WidgetGarvovoBinding {
    private final LinearLayout rootView;
    public final TextView widgetMeta;
    /**
     * Same object as rootView, because bind passes the root view for both.
     */
    public final LinearLayout widgetRoot;
    public final TextView widgetStatus;

    public static WidgetGarvovoBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRootLayout() {
        return this.rootView;
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static WidgetGarvovoBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then adds the view afterwards when asked, so attachToParent
        // true needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.widget_garvovo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private WidgetGarvovoBinding(LinearLayout rootView, TextView widgetMeta, LinearLayout widgetRoot, TextView widgetStatus) {
        this.rootView = rootView;
        this.widgetMeta = widgetMeta;
        this.widgetRoot = widgetRoot;
        this.widgetStatus = widgetStatus;
    }

    public static WidgetGarvovoBinding bind(View view) {
        // id tracks the lookup in progress, so the exception names the missing view: widgetMeta if
        // that one is absent, otherwise widgetStatus.
        int id = R.id.widgetMeta;
        TextView widgetMeta = ViewBindings.findChildViewById(view, id);
        if (widgetMeta != null) {
            // Throws ClassCastException if the root view is not a LinearLayout.
            LinearLayout widgetRoot = (LinearLayout) view;
            id = R.id.widgetStatus;
            TextView widgetStatus = ViewBindings.findChildViewById(view, id);
            if (widgetStatus != null) {
                return new WidgetGarvovoBinding(widgetRoot, widgetMeta, widgetRoot, widgetStatus);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
