/*
 * Draws a debug guide line over a RecyclerView for each entry in items, using the padded bounds of
 * a carousel layout manager. onDrawOver runs after the children are drawn, so the lines sit on top
 * of them. For each item it builds a CarouselBounds from the manager's orientation, sets the paint
 * color, and draws along the left or top edge.
 */
package carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import online.garvovo.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final List items = Collections.unmodifiableList(new ArrayList());

    public CarouselDebugDecoration() {
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(Color.MAGENTA);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Replaces the constructor's 5.0f width with the dimension resource on every draw, so the
        // resource value is the width that appears.
        this.paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.carousel_debug_stroke));
        for (CarouselItem carouselItem : (List<CarouselItem>) this.items) {
            // The cast requires the RecyclerView to use a CarouselLayoutManager; any other manager
            // throws ClassCastException.
            CarouselLayoutManager manager = (CarouselLayoutManager) recyclerView.getLayoutManager();
            // A horizontal manager gets orientation 1, so the line spans paddingTop to height
            // minus paddingBottom, for example 16 to 784 for height 800 with 16 padding. A
            // vertical one gets 0 and spans paddingLeft to width minus paddingRight.
            CarouselBounds bounds = new CarouselBounds(manager, manager.isHorizontal() ? 1 : 0);
            carouselItem.getClass();
            // The blend fraction is 0.0f, so every channel keeps only the MAGENTA term. For
            // example, alpha = alpha(BLUE) * 0 + 1 * alpha(MAGENTA).
            this.paint.setColor(Color.argb((int) ((Color.alpha(Color.BLUE) * 0.0f) + ((1.0f - 0.0f) * Color.alpha(Color.MAGENTA))), (int) ((Color.red(Color.BLUE) * 0.0f) + ((1.0f - 0.0f) * Color.red(Color.MAGENTA))), (int) ((Color.green(Color.BLUE) * 0.0f) + ((1.0f - 0.0f) * Color.green(Color.MAGENTA))), (int) ((Color.blue(Color.BLUE) * 0.0f) + (Color.blue(Color.MAGENTA) * 1.0f))));
            // isHorizontal() picks the branch. When true, the line is vertical at x = 0, from getContentSize
            // to getStart. Otherwise it is horizontal at y = 0, from getStartPadding to getEnd.
            if (manager.isHorizontal()) {
                float from = bounds.getContentSize();
                float to = bounds.getStart();
                carouselItem.getClass();
                canvas.drawLine(0.0f, from, 0.0f, to, this.paint);
            } else {
                float from = bounds.getStartPadding();
                float to = bounds.getEnd();
                carouselItem.getClass();
                canvas.drawLine(from, 0.0f, to, 0.0f, this.paint);
            }
        }
    }
}
