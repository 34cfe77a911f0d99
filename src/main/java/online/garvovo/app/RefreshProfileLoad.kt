/*
 * Refreshes the profile on the IO dispatcher and applies it. If the server list changed, it
 * restarts the running service. A result counts only when it is fresh rather than cached and
 * carries a non-blank config. Otherwise, error metadata may still be applied.
 */
package online.garvovo.app

import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshProfileLoad(manual: Boolean, activity: MainActivity, oldTags: List<String>, raw: String, adBlock: Boolean) {
    val fresh = withContext(Dispatchers.IO) { refreshProfileFresh(activity, raw, adBlock) }
    // The loading state is cleared before any result handling, whether or not the fetch succeeded.
    if (manual) activity.setPaidLoading(false)
    if (fresh != null && !fresh.singboxJson.isNullOrBlank() && !fresh.fromCache) {
        activity.applyProfileMeta(fresh)
        val newTags = ServerPicker.parseNodes(fresh.singboxJson).map { it.tag }
        // An empty old list never counts as a change, so a first load stays silent; [a,b] → [b,a]
        // counts because order matters.
        val changed = oldTags.isNotEmpty() && oldTags != newTags
        // Restart the running service so it picks up the new server list.
        if (changed && GarvoVoService.isRunning()) {
            val svc = Intent(activity, GarvoVoService::class.java)
            svc.action = GarvoVoService.ACTION_START
            svc.putExtra("singbox_json", fresh.singboxJson)
            activity.startForegroundService(svc)
        }
        if (manual || changed) {
            val msg = if (changed)
                "Список серверов обновлён: ${oldTags.size} → ${newTags.size}"
            else "Подписка и серверы актуальны"
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    } else {
        if (manual) Toast.makeText(activity, "Не удалось обновить: ${fresh?.error ?: "нет связи"}", Toast.LENGTH_SHORT).show()
        // A failed result that carries an error still updates the profile metadata.
        fresh?.let { if (!it.error.isNullOrBlank()) activity.applyProfileMeta(it) }
    }
}
