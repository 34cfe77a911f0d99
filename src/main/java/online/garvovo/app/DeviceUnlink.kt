/*
 * Unlinks a device via the API on the IO dispatcher and shows a toast with the result.
 */
package online.garvovo.app

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deviceUnlink(activity: MainActivity, raw: String, hwidPrefix: String) {
            val ok = withContext(Dispatchers.IO) { deviceUnlinkOk(activity, raw, hwidPrefix) }
            Toast.makeText(activity,
                if (ok) "Устройство отвязано" else "Не удалось отвязать устройство",
                Toast.LENGTH_SHORT).show()
            // Only a successful unlink calls fetchAndStart with the same raw value and the current
            // family-safe switch state; on failure nothing else happens.
            if (ok) activity.fetchAndStart(raw, activity.binding.familySafeSwitch.isChecked)
        }
