/*
 * Clears cached ping results, redraws the server sheet without them, then starts runPing again
 * with the same map and draw function; draw must already be set.
 */
package online.garvovo.app

import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import java.util.HashMap

internal class ServerSheetPingRefresh(
    private val pings: HashMap<String, Int>,
    private val draw: Ref.ObjectRef<(() -> Unit)?>,
    private val activity: MainActivity,
    private val sheet: BottomSheetDialog,
) : Function0<Unit> {

    override fun invoke() {
        pings.clear()
        (draw.element ?: throw UninitializedPropertyAccessException("lateinit property draw has not been initialized")).invoke()
        runPing(activity, sheet, draw, pings)
    }
}
