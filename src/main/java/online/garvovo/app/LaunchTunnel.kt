/*
 * After a delay, refetches the profile and restarts the running service only if the node tag list
 * changed since startup.
 */
package online.garvovo.app

import android.content.Intent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun launchTunnel(configJson: String, activity: MainActivity, raw: String, familySafe: Boolean, adBlock: Boolean) {
    delay(3000)
    // Tags are read from the config the tunnel was started with, for comparison after the refetch.
    val startupTags = ServerPicker.parseNodes(configJson).map { it.tag }

    val r = withContext(Dispatchers.IO) {
        ApiClient.fetchConfig(activity, raw, familySafe, adBlock)
    }
    // Cached or blank results return before applying metadata.
    if (r.fromCache || r.singboxJson.isBlank()) return
    activity.applyProfileMeta(r)

    // Перезапускаем сервис, только если список узлов изменился с момента старта
    val newTags = ServerPicker.parseNodes(r.singboxJson).map { it.tag }
    // List equality is order-sensitive, so reordered tags also trigger a restart.
    if (newTags == startupTags) return
    if (!GarvoVoService.isRunning()) return

    activity.startForegroundService(
        Intent(activity, GarvoVoService::class.java).apply {
            action = GarvoVoService.ACTION_START
            putExtra("singbox_json", r.singboxJson)
        }
    )
}
