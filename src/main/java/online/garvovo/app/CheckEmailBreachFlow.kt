/*
 * Fetches a breach report for the email off the main thread and shows its HTML text in a dialog.
 */
package online.garvovo.app

import android.text.Html

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkEmailBreachFlow(activity: MainActivity, email: String) {
    val res = withContext(Dispatchers.IO) {
        ApiClient.checkEmailBreach(activity, activity.currentRaw(), email, activity.curLang())
    }
    // Only the pair's second element is used; the first is ignored.
    val msg = Html.fromHtml(res.second, Html.FROM_HTML_MODE_LEGACY)
    val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
    builder.setTitle("\uD83D\uDD10 Результат")
    builder.setMessage(msg)
    builder.setPositiveButton("OK", null)
    builder.show()
}
