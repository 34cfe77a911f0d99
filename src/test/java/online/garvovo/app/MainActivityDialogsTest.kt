/*
 * Robolectric tests that open the main activity's dialogs and bottom sheets from their buttons and
 * work them as a user would, through AppTestSupport's launch, lookup and button helpers. Each test
 * checks what the dialog leaves behind: stored preferences, a started activity or service, a
 * toast, or values read from be and acc. Results that arrive later are polled with waitFor instead
 * of being asserted at once.
 */
package online.garvovo.app

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityDialogsTest : AppTestSupport() {

    /**
     * The latest dialog must be a BottomSheetDialog, or the cast throws. design_bottom_sheet is
     * the id Material gives the sheet's frame, and the rows are searched under it.
     */
    private fun sheetRoot() = (dialog() as BottomSheetDialog).findViewById<android.view.View>(com.google.android.material.R.id.design_bottom_sheet)!!

    @Test
    fun serverSheetPicksANode() {
        val a = launch(paid = true)
        a.binding.serverButton.performClick()
        val row = byText(sheetRoot(), "🇩🇪 Германия")!!
        assertTrue((row as TextView).text.contains("62%"))
        row.performClick()
        assertEquals("🇩🇪 Германия", prefs.getString("selected_server", null))
        assertFalse(dialog().isShowing)
    }

    @Test
    fun renewSheetPaysForChosenPeriodAndDevices() {
        val a = launch(paid = true)
        a.binding.renewButton.performClick()
        val root = sheetRoot()
        // The period label sits two levels inside its clickable row, so the row, which is its
        // grandparent LinearLayout, is clicked instead.
        byText(root, "3 месяца")!!.let { (it.parent.parent as LinearLayout).performClick() }
        byText(root, "2")!!.performClick()
        val pay = byText(root, "Оплатить")!!
        // The pay label must reflect both choices, three months and two devices, before anything
        // is sent.
        assertEquals("Оплатить 675 ₽ · 2 устр.", (pay as TextView).text.toString())
        pay.performClick()
        val url = shadowOf(a).nextStartedActivity.data!!
        // The opened URL carries the choice as 90 days for three months and 2 devices.
        assertEquals("90", url.getQueryParameter("days"))
        assertEquals("2", url.getQueryParameter("devices"))
    }

    @Test
    fun deviceIsRenamedThenUnlinked() {
        val a = launch(paid = true)
        a.binding.devicesButton.performClick()
        // The first click picks device 0. In the action list that follows, item 0 leads to a text
        // prompt used to rename and item 1 to a confirmation used to unlink.
        clickItem(alert(), 0)
        clickItem(alert(), 0)
        edit(alert()).setText("Phone")
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("renamed") { acc.devices[0].label == "Phone" }
        a.binding.devicesButton.performClick()
        clickItem(alert(), 0)
        clickItem(alert(), 1)
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("unlinked, then fetched again") { ShadowToast.getTextOfLatestToast() == "Устройство отвязано" && shadowOf(a).nextStartedService != null }
    }

    @Test
    fun pairingCodeLinkedOnTheBackendSignsIn() {
        val a = launch(linked = false)
        a.binding.pairCodeButton.performClick()
        val d = alert()
        var code = ""
        waitFor("code shown") {
            // The code is the first text in the dialog made of exactly four digits, and waitFor
            // keeps polling until one is shown.
            code = all(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.firstOrNull { it.matches(Regex("\\d{4}")) }.orEmpty()
            code.isNotEmpty()
        }
        // The code goes to be.command as a link command. The dialog is then expected to store a
        // token with a /sub/ path and close.
        be.command("link $code")
        waitFor("linked") { prefs.getString("token", "")!!.contains("/sub/") }
        assertFalse(d.isShowing)
    }

    @Test
    fun trustDayIsGrantedOnlyWhenOffered() {
        // trustAvailable is set before launch and daysLeft is zeroed after it. A re-enabled button
        // marks each request as finished, and the first one must add days.
        acc.trustAvailable = true
        val a = launch(paid = true)
        acc.daysLeft = 0
        a.binding.trustDayButton.performClick()
        waitFor("trust day") { a.binding.trustDayButton.isEnabled }
        assertTrue(acc.daysLeft > 0)
        a.binding.trustDayButton.performClick()
        waitFor("refused the second time") { a.binding.trustDayButton.isEnabled }
    }

    @Test
    fun voucherEmailAndTrustedWifiDialogs() {
        be.vouchers["GIFT30"] = 30
        val a = launch()
        a.binding.voucherRedeemButton.performClick()
        edit(alert()).setText("GIFT30")
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("voucher") { acc.daysLeft == 30 }
        a.binding.breachCheckButton.performClick()
        edit(alert()).setText("leak@example.org")
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("leak answer") { dialog().isShowing && alert().findViewById<TextView>(android.R.id.message)?.text?.contains("DemoCloud") == true }
        a.binding.trustedWifiButton.performClick()
        edit(alert()).setText("Home, Office")
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        // The SSIDs are stored exactly as typed, comma and space included, and saving also turns
        // on auto_connect_untrusted.
        assertEquals("Home, Office", prefs.getString("trusted_wifi_ssids", null))
        assertTrue(prefs.getBoolean("auto_connect_untrusted", false))
    }

    @Test
    fun checkIpAndDiagnosticsReportAndUpload() {
        val a = launch()
        a.binding.checkIpButton.performClick()
        // The IP dialog is held, then dismissed once it shows its summary, so it is closed before
        // diagnostics open.
        val ip = alert()
        waitFor("ip summary") { ip.findViewById<TextView>(android.R.id.message)!!.text.contains("Внешний IP") }
        ip.dismiss()
        a.binding.diagButton.performClick()
        waitFor("report") { alert().findViewById<TextView>(android.R.id.message)?.text?.contains("проверок пройдено") == true }
        assertTrue(alert().findViewById<TextView>(android.R.id.message)!!.text.contains("✅ Доступ к API и зеркалам"))
        // The positive button sends the report, and the message must then show the first key in
        // be.diagnostics.
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("support code") { be.diagnostics.isNotEmpty() && alert().findViewById<TextView>(android.R.id.message)?.text?.contains(be.diagnostics.keys.first()) == true }
    }

    @Test
    fun fixSitesSendsProblemOrAllGood() {
        val a = launch(paid = true)
        a.binding.fixSitesBtn.performClick()
        // The negative button files the sites problem and the positive one the all-good reply, in
        // that order.
        press(alert(), DialogInterface.BUTTON_NEGATIVE)
        waitFor("problem sent") { be.feedback.size == 1 }
        a.binding.fixSitesBtn.performClick()
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        waitFor("all good sent") { be.feedback.size == 2 }
        assertEquals(listOf("instagram_or_sites_blocked", "all_good"), be.feedback.map { it["reason"] })
        assertEquals(acc.userId.toString(), be.feedback[0]["uid"].toString())
    }

    @Test
    fun splitTunnelSavesModeDomainsPresetsAndOpensApps() {
        val a = launch(linked = false)
        a.binding.splitConfigButton.performClick()
        val d = alert()
        val box = d.window!!.decorView
        // The include-mode option is found by its label in the current language, and so is the
        // preset switch.
        byText(box, AppI18n.INSTANCE.s(a.curLang(), "split_incl"))!!.performClick()
        edit(d).setText("example.com")
        (byText(box, RoutingPresets.presets[1].titleFor(a.curLang())) as SwitchMaterial).performClick()
        // Saving stores the mode, the typed domains and the id of preset 1, which the next
        // assertions show is ai.
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertEquals("include", prefs.getString("split_mode", null))
        assertEquals("example.com", prefs.getString("split_domains", null))
        assertEquals(setOf("ai"), prefs.getStringSet("split_presets", null))
        a.binding.splitConfigButton.performClick()
        press(alert(), DialogInterface.BUTTON_NEUTRAL)
        waitFor("apps picker") { dialog().isShowing && byText(alert().window!!.decorView, "🏦") != null }
    }

    @Test
    fun excludeDialogAddsRussianAppsAndSaves() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // A launcher activity for this package makes it appear among the apps the exclude dialog
        // lists.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "ru.sberbankmobile"; name = "Main"
                applicationInfo = ApplicationInfo().apply { packageName = "ru.sberbankmobile" }
            }
        })
        val a = launch(linked = false)
        a.binding.excludeButton.performClick()
        waitFor("apps dialog") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true && byText(alert().window!!.decorView, "🏦") != null }
        // The 🏦 entry is expected to tick the listed app's checkbox.
        byText(alert().window!!.decorView, "🏦")!!.performClick()
        assertTrue(all(alert().window!!.decorView).filterIsInstance<CheckBox>().single { it.text.contains("ru.sberbankmobile") }.isChecked)
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(setOf("ru.sberbankmobile"), prefs.getStringSet("excluded_apps", null))
        // The button label ends with the count of excluded apps.
        assertTrue(a.binding.excludeButton.text.endsWith("(1)"))
    }
}
