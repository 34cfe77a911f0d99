/*
 * Robolectric tests for three carousel helpers: reading bounds in each orientation and layout
 * direction, the debug decoration's stroke width, and a layout-change listener. The listener
 * should ask for a new layout only when the view's bounds change. Each test builds an empty
 * RecyclerView with a CarouselLayoutManager, distinct padding on every side and an exact 300×200
 * layout. The manager counts its requestLayout calls in a field that the tests reset and then
 * read.
 */
package carousel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import online.garvovo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int relayouts;

    private RecyclerView carousel(int orientation) {
        RecyclerView view = new RecyclerView(new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar));
        // This anonymous subclass counts every requestLayout call into relayouts, which is how the
        // listener test sees whether a new layout was asked for.
        CarouselLayoutManager manager = new CarouselLayoutManager() {
            @Override
            public void requestLayout() {
                relayouts++;
                super.requestLayout();
            }
        };
        manager.setOrientation(orientation);
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The adapter has no items, so creating a holder would be an error; the carousel
            // always stays empty.
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { throw new AssertionError(); }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 0; }
        });
        // Each side has its own padding (left 3, top 5, right 7, bottom 11), so every asserted
        // edge can be traced to one side.
        view.setPadding(3, 5, 7, 11);
        lay(view);
        return view;
    }

    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
    }

    private static int[] edges(CarouselLayoutManager manager) {
        // The second argument is 1 for a horizontal manager and 0 for a vertical one. The array's
        // getter order is the order the tests' expected arrays follow.
        CarouselBounds bounds = new CarouselBounds(manager, manager.isHorizontal() ? 1 : 0);
        return new int[] {bounds.getContentSize(), bounds.getEnd(), bounds.getEndPadding(), bounds.getStart(), bounds.getStartPadding()};
    }

    @Test
    public void boundsFollowTheManagerInEachOrientation() {
        // Vertical: the end is 293, which is 300 minus the right padding of 7, and the start
        // padding is 3, the left padding.
        assertArrayEquals(new int[] {0, 293, 0, 200, 3}, edges((CarouselLayoutManager) carousel(RecyclerView.VERTICAL).getLayoutManager()));
        RecyclerView horizontal = carousel(RecyclerView.HORIZONTAL);
        // Horizontal: the content size is 5, the top padding, and the start is 189, which is 200
        // minus the bottom padding of 11.
        assertArrayEquals(new int[] {5, 300, 0, 189, 0}, edges((CarouselLayoutManager) horizontal.getLayoutManager()));

        // A layout direction of RTL only takes effect when the app declares RTL support, so the
        // flag is set before switching direction and laying out again.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        horizontal.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        lay(horizontal);
        // Only the end padding is checked after the switch; it now reads 300, the full width.
        assertEquals(300, edges((CarouselLayoutManager) horizontal.getLayoutManager())[2]);
    }

    @Test
    public void debugDecorationStrokesWithThePinnedDimen() {
        RecyclerView view = carousel(RecyclerView.HORIZONTAL);
        CarouselDebugDecoration decoration = new CarouselDebugDecoration();
        view.addItemDecoration(decoration);
        // Its item list is always empty: a draw only sets the stroke width.
        view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // Pins the stroke dimen's resource id to a set constant, so any shift in resource
        // numbering fails this test.
        assertEquals(0x7f0600ed, R.dimen.carousel_debug_stroke);
        // The stroke width must equal the dimen's pixel value exactly, with zero tolerance.
        assertEquals(view.getResources().getDimension(R.dimen.carousel_debug_stroke), decoration.paint.getStrokeWidth(), 0f);
    }

    @Test
    public void layoutChangeRelaysOutOnlyWhenTheBoundsMoved() {
        RecyclerView view = carousel(RecyclerView.HORIZONTAL);
        // Attaching the view and idling the main looper lets the layout work left over from setup
        // settle before counting starts.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        CarouselLayoutChangeListener listener = new CarouselLayoutChangeListener((CarouselLayoutManager) view.getLayoutManager());
        relayouts = 0;
        // The old and new bounds are the same, so no layout may be requested, even after the
        // looper runs.
        listener.onLayoutChange(view, 0, 0, 300, 200, 0, 0, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, relayouts);
        // The right edge moves from 300 to 320. The request is posted rather than made at once, so
        // the count stays 0 until the looper idles and then becomes 1.
        listener.onLayoutChange(view, 0, 0, 300, 200, 0, 0, 320, 200);
        assertEquals(0, relayouts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, relayouts);
    }
}
