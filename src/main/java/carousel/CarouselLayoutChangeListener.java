/*
 * Requests a new carousel layout whenever the observed view's bounds change.
 */
package carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager carouselLayoutManager) {
        this.layoutManager = carouselLayoutManager;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CarouselLayoutManager carouselLayoutManager = this.layoutManager;
        // Throws NullPointerException here if the stored manager is null, before any bounds are
        // compared.
        carouselLayoutManager.getClass();
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Posting runs requestLayout later on the view's thread instead of inside this layout
            // callback. Unchanged bounds post nothing.
            view.post(carouselLayoutManager::requestLayout);
        }
    }
}
