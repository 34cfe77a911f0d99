/*
 * Writes the connectivity summary into the dialog's text view unless the dialog closed during the
 * checks.
 */
package online.garvovo.app

import android.app.Dialog
import android.widget.TextView

internal suspend fun checkIpDialogUpdate(dlg: Dialog, msgView: TextView, activity: MainActivity) {
                val summary = checkIpSummary(activity)
                if (dlg.isShowing) msgView.text = summary
            }
