/*
 * Renames a device via the API on the IO dispatcher, then shows a toast with the outcome and
 * refreshes the profile only on success.
 */
package online.garvovo.app

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deviceRename(activity: MainActivity, raw: String, hwidPrefix: String, label: String) {
            val ok = withContext(Dispatchers.IO) { deviceRenameOk(activity, raw, hwidPrefix, label) }
            Toast.makeText(activity, if (ok) "Имя сохранено" else "Ошибка сохранения", Toast.LENGTH_SHORT).show()
            if (ok) activity.refreshProfile(false)
        }
