/*
 * Redeems a voucher off the main thread, toasts the server message, and refreshes the profile only
 * on success.
 */
package online.garvovo.app

import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun redeemVoucherFlow(activity: MainActivity, code: String) {
    val (okV, msgV) = withContext(Dispatchers.IO) {
        ApiClient.redeemVoucher(activity, activity.currentRaw(), code)
    }
    Toast.makeText(activity, msgV, Toast.LENGTH_LONG).show()
    if (okV) {
        activity.refreshProfile(false)
    }
}
