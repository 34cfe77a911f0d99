/*
 * Supplies edge and padding coordinates of a CarouselLayoutManager for one orientation value. Each
 * getter treats case 0 one way and every other value another way. The manager and orientation are
 * read on each call, so results follow the manager's current size, padding and layout direction.
 */
package carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselBounds {
    public int orientation;
    public CarouselLayoutManager layoutManager;
    public final int size;

    /**
     * Passes 0 as size when orientation is 1 and 1 otherwise, so a bounds object built with
     * orientation 1 gets size 0.
     */
    public CarouselBounds(CarouselLayoutManager layoutManager, int orientation) {
        this(orientation == 1 ? 0 : 1);
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    /**
     * Sets only size. Orientation stays 0 and layoutManager stays null, so any getter that reads
     * the manager needs layoutManager assigned first.
     */
    public CarouselBounds(int size) {
        this.size = size;
    }

    public final int getContentSize() {
        switch (this.orientation) {
            case 0:
                return 0;
            default:
                return this.layoutManager.getPaddingTop();
        }
    }

    public final int getEnd() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
            default:
                return this.layoutManager.getWidth();
        }
    }

    /**
     * Non-zero only outside orientation 0, and only when the layout runs right to left.
     */
    public final int getEndPadding() {
        switch (this.orientation) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                if (carouselLayoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    return carouselLayoutManager.getWidth();
                }
                return 0;
        }
    }

    /**
     * Orientation 0 gives the full height. Any other value subtracts the bottom padding, so height
     * 800 with padding 24 gives 776.
     */
    public final int getStart() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getHeight();
            default:
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
        }
    }

    public final int getStartPadding() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getPaddingLeft();
            default:
                return 0;
        }
    }
}
