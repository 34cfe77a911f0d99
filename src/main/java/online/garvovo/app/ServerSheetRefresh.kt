/*
 * Closes the server sheet, then asks the activity to refresh its profile, passing true.
 */
package online.garvovo.app

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ServerSheetRefresh(private val sheet: BottomSheetDialog, private val activity: MainActivity) : Function0<Unit> {

    override fun invoke() {
        sheet.dismiss()
        activity.refreshProfile(true)
    }
}
