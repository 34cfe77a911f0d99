/*
 * Pings every current server over TCP, all at once on IO threads. Results are then stored by tag
 * into pings on the activity's lifecycle scope, and the sheet is redrawn after each result while
 * it is open.
 */
package online.garvovo.app

import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** TCP-пинг всех серверов листа в фоне; после каждого ответа лист перерисовывается. */
internal fun runPing(activity: MainActivity, sheet: BottomSheetDialog, draw: Ref.ObjectRef<(() -> Unit)?>, pings: HashMap<String, Int>) {
    val nodes = activity.currentNodes()
    activity.lifecycleScope.launch {
        val jobs = nodes.map { node -> node.tag to async(Dispatchers.IO) { ServerPicker.ping(node) } }
        // Results are awaited in node order, so one slow server holds back the storing and
        // redrawing of later results that are already done.
        for ((tag, job) in jobs) {
            pings[tag] = job.await()
            if (sheet.isShowing) draw.element?.invoke()
        }
    }
}
