/*
 * Activates a trust day off the main thread, re-enables its button, toasts the result and
 * refreshes the profile on success.
 */
package online.garvovo.app

import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun trustDayFlow(activity: MainActivity, raw: String) {
    val (okTd, msgTd) = withContext(Dispatchers.IO) {
        ApiClient.activateTrustDay(activity, raw)
    }
    activity.binding.trustDayButton.isEnabled = true
    Toast.makeText(activity, msgTd, Toast.LENGTH_LONG).show()
    if (okTd) {
        activity.refreshProfile(false)
    }
}
