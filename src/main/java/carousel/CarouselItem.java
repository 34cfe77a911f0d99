package carousel;

/**
 * One item drawn by CarouselDebugDecoration.
 */
public final class CarouselItem {
}
