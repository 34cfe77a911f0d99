/*
 * Runs the pairing dialog. It requests a code on Dispatchers.IO, shows it, then polls every 2.5
 * seconds until the server reports linked or expired, the deadline passes, or the dialog closes.
 * View updates run in the caller's context, which Android requires to be the main thread. On
 * linking, the subscription value is saved under "token", the input and pair button are hidden,
 * and the activity starts fetching with the family-safe switch state.
 */
package online.garvovo.app

import android.os.SystemClock
import android.view.View
import android.widget.Toast

internal class PairingDialogLoop(
    private val codeView: android.widget.TextView,
    private val hintView: android.widget.TextView,
    private val dlg: androidx.appcompat.app.AlertDialog,
    private val activity: MainActivity,
    private val lang: String,
) {
    suspend fun run() {
        val created = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { PairingCodeRequest(activity).run() }
        // A null response or a blank code ends the loop at once with an error shown in the dialog.
        if (created == null || created.code.isBlank()) {
            codeView.text = "ERR"
            hintView.text = "Сервер привязки недоступен"
            return
        }
        codeView.text = created.code
        // The code stays valid for at least 60 seconds
        val deadline = SystemClock.elapsedRealtime() + (created.expiresIn.takeIf { it >= 60 } ?: 60) * 1000L
        // Poll every 2.5 s until linked, expired, timed out or the dialog is closed
        while (SystemClock.elapsedRealtime() < deadline && dlg.isShowing) {
            kotlinx.coroutines.delay(2500)
            val poll = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                PairingCodePoll(activity).run(created)
            }
            // A null poll result or any other status simply waits for the next round.
            if (poll?.status == "linked") {
                // Prefers subscriptionUrl and falls back to token; if both are blank, the linked
                // status is ignored and polling continues.
                val sub = poll.subscriptionUrl.ifBlank { poll.token }.trim()
                if (sub.isNotBlank()) {
                    activity.binding.tokenInput.setText(sub)
                    activity.binding.tokenInput.visibility = View.GONE
                    activity.binding.pairCodeButton.visibility = View.GONE
                    activity.prefs.edit().putString("token", sub).apply()
                    Toast.makeText(activity, AppI18n.INSTANCE.s(lang, "pair_linked"), Toast.LENGTH_SHORT).show()
                    dlg.dismiss()
                    activity.fetchAndStart(sub, activity.binding.familySafeSwitch.isChecked)
                    return
                }
            } else if (poll?.status == "expired") {
                hintView.text = AppI18n.INSTANCE.s(lang, "pair_expired")
                return
            }
        }
    }
}
