/*
 * Robolectric tests of the main screen. They cover what it shows after launch with or without a
 * saved link, the language switch, connecting, pausing and stopping through service intents, live
 * traffic figures, the preference keys written by the switches and scenarios, panels, updates and
 * the profile buttons. Each test launches through AppTestSupport, presses views via the binding
 * and checks views, preferences, toasts or started intents.
 */
package online.garvovo.app

import android.content.DialogInterface
import android.content.Intent
import android.net.TrafficStats
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestSupport() {

    @Test
    fun startShowsSavedLinkVersionAndRefreshedProfile() {
        val a = launch(paid = true)
        assertEquals(link, a.binding.tokenInput.text.toString())
        assertEquals(View.GONE, a.binding.pairCodeButton.visibility)
        assertTrue(a.binding.versionText.text.contains("2.4.0"))
        // The status, device and server lines come from the profile refreshed at launch.
        assertEquals("✅ Подписка активна · 30 дн.", a.binding.accStatus.text.toString())
        assertEquals("📱 Устройства: 1/1", a.binding.metaText.text.toString())
        assertEquals("⚡ Авто", a.binding.serverName.text.toString())
    }

    @Test
    fun startWithoutLinkOffersPairing() {
        val a = launch(linked = false)
        assertEquals(View.VISIBLE, a.binding.pairCodeButton.visibility)
        assertEquals(AppI18n.INSTANCE.s(a.curLang(), "paste_hint"), a.binding.tokenInput.hint.toString())
        a.binding.tokenInput.setText(" $link ")
        // currentRaw gives the field text without the surrounding spaces.
        assertEquals(link, a.currentRaw())
    }

    @Test
    fun languageChoiceRelabelsRightToLeft() {
        val a = launch(linked = false)
        a.binding.langButton.performClick()
        // The language list follows the order of SUPPORTED, so the index of fa there is its row.
        clickItem(alert(), AppI18n.INSTANCE.getSUPPORTED().indexOf("fa"))
        assertEquals("fa", prefs.getString("lang", null))
        // Persian flips the layout to right-to-left and relabels the views in that language.
        assertEquals(View.LAYOUT_DIRECTION_RTL, a.binding.root.layoutDirection)
        assertEquals(AppI18n.INSTANCE.s("fa", "off"), a.binding.statusText.text.toString())
        assertEquals(AppI18n.INSTANCE.s("fa", "kill_switch"), a.binding.killSwitchSwitch.text.toString())
    }

    @Test
    fun connectStartsServiceOnChosenServerAndPings() {
        val a = launch(paid = true)
        // commit writes synchronously, so the chosen server is already stored when connect reads
        // it.
        prefs.edit().putString("selected_server", "🇩🇪 Германия").commit()
        a.binding.connectButton.performClick()
        var started: Intent? = null
        waitFor("service started") { started = shadowOf(a).nextStartedService; started != null }
        // The start intent carries the whole sing-box config as JSON. The test takes the outbound
        // tagged GarvoVo and expects the chosen server as its default.
        assertEquals("online.garvovo.app.START", started!!.action)
        val cfg = JSONObject(started!!.getStringExtra("singbox_json")!!)
        val selector = (0 until cfg.getJSONArray("outbounds").length()).map { cfg.getJSONArray("outbounds").getJSONObject(it) }
            .first { it.optString("tag") == "GarvoVo" }
        assertEquals("🇩🇪 Германия", selector.getString("default"))
        // Because the fallback is true, a missing key fails too, so connecting must store false.
        assertFalse(prefs.getBoolean("user_stopped_manually", true))
        waitFor("start ping") { be.pings.isNotEmpty() }
    }

    @Test
    fun runningTunnelShowsLiveTrafficAndPowerStopsIt() {
        prefs.edit().putBoolean("auto_heal", false).commit()
        val a = launch(paid = true)
        a.binding.connectButton.performClick()
        var start: Intent? = null
        waitFor("start intent") { start = shadowOf(a).nextStartedService; start != null }
        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run here.
        val svc = Robolectric.buildService(GarvoVoService::class.java, start).create().startCommand(0, 1)
        try {
            waitFor("connected") { a.binding.statusText.text == AppI18n.INSTANCE.s(a.curLang(), "on") }
            waitFor("first sample") { a.binding.upTotal.text == "Σ↑ 0 B" }
            // The counters rise by 2048 bytes sent and 3 × 1048576 bytes received. With 1024-based
            // units the next sample must show 2.0 KB/s up and 3.0 MB down in total, after the
            // first sample showed zero.
            ShadowTrafficStats.setTotalTxBytes(TrafficStats.getTotalTxBytes().toInt() + 2048)
            ShadowTrafficStats.setTotalRxBytes(TrafficStats.getTotalRxBytes().toInt() + 3 * 1048576)
            waitFor("speed") { a.binding.downTotal.text == "Σ↓ 3.0 MB" }
            assertEquals("↑ 2.0 KB/s", a.binding.upSpeed.text.toString())
            assertEquals(View.VISIBLE, a.binding.trafficBox.visibility)
            a.binding.connectButton.performClick()
            // peek leaves the recorded intent in place, and a second press must send ACTION_STOP.
            waitFor("stop intent") { shadowOf(a).peekNextStartedService()?.action == GarvoVoService.ACTION_STOP }
            assertTrue(prefs.getBoolean("user_stopped_manually", false))
        } finally {
            // The service is destroyed in finally, so it ends even when an assertion fails.
            svc.destroy()
        }
    }

    @Test
    fun connectWithExpiredSubscriptionStartsNothing() {
        val a = launch()
        // Without a paid subscription, connecting shows a toast and starts no service.
        a.binding.connectButton.performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertNull(shadowOf(a).nextStartedService)
        assertEquals("⛔ Подписка истекла", a.binding.accStatus.text.toString())
        assertEquals(AppI18n.INSTANCE.s(a.curLang(), "off"), a.binding.statusText.text.toString())
    }

    @Test
    fun switchesAndScenariosStoreTheKeysTheCoreReads() {
        val a = launch(linked = false)
        with(a.binding) {
            val keys = mapOf(ruBypassSwitch to "ru_bypass", fakeDnsSwitch to "fake_dns", killSwitchSwitch to "kill_switch",
                stealthSwitch to "stealth_mode", familySafeSwitch to "family_safe", adBlockSwitch to "ad_block",
                smartMultiRegionSwitch to "smart_multiregion", trafficPaddingSwitch to "traffic_padding",
                autoHealSwitch to "auto_heal", blockGamblingSwitch to "block_gambling", safeSearchSwitch to "safe_search",
                autoUpdateSwitch to "auto_update", betaChannelSwitch to "beta_channel", bootAutoStartSwitch to "boot_auto_start")
            for ((sw, key) in keys) {
                sw.performClick()
                // The fallback is the opposite of the switch state, so the assertion fails if the
                // key is missing as well as if it holds the wrong value.
                assertEquals(key, sw.isChecked, prefs.getBoolean(key, !sw.isChecked))
            }
            // Stealth is cleared first so that the DPI scenario must turn it on, along with
            // padding. The streaming scenario then turns it off again.
            stealthSwitch.isChecked = false
            scenarioDpiBtn.performClick()
            assertTrue(prefs.getBoolean("stealth_mode", false) && prefs.getBoolean("traffic_padding", false))
            scenarioStreamBtn.performClick()
            assertFalse(prefs.getBoolean("stealth_mode", true))
        }
    }

    @Test
    fun settingsAndAdvancedPanelsOpenAndClose() {
        val a = launch(linked = false)
        with(a.binding) {
            openSettingsButton.performClick()
            waitFor("settings shown") { settingsPanel.visibility == View.VISIBLE }
            assertEquals(View.GONE, homeContent.visibility)
            advancedToggle.performClick()
            assertEquals(View.VISIBLE, advancedPanel.visibility)
            settingsBackButton.performClick()
            waitFor("home shown") { homeContent.visibility == View.VISIBLE }
            helpGuideButton.performClick()
            press(alert(), DialogInterface.BUTTON_POSITIVE)
            waitFor("guide opens settings") { settingsPanel.visibility == View.VISIBLE }
        }
    }

    @Test
    fun pauseAndResumeGoToTheService() {
        val a = launch(linked = false)
        a.binding.pause15Btn.performClick()
        // Pause and resume are sent at once, so the recorded intents are read without waiting.
        val pause = shadowOf(a).nextStartedService
        assertEquals(GarvoVoService.ACTION_PAUSE, pause.action)
        assertEquals(15, pause.getIntExtra("minutes", 0))
        assertEquals(View.VISIBLE, a.binding.pauseBar.visibility)
        a.binding.resumeButton.performClick()
        assertEquals(GarvoVoService.ACTION_RESUME, shadowOf(a).nextStartedService.action)
    }

    @Test
    fun updateOnBetaChannelDownloadsAndOpensInstaller() {
        val a = launch()
        a.binding.betaChannelSwitch.isChecked = true
        a.binding.updateButton.performClick()
        var install: Intent? = null
        waitFor("installer") { install = shadowOf(a).nextStartedActivity; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // With the beta channel on, the installer opens the beta APK with the package-archive MIME
        // type.
        assertTrue(install!!.data.toString().endsWith("garvovo-2.6.0-beta.1.apk"))
    }

    @Test
    fun rotateIpGiftAndRefreshActOnTheProfile() {
        val a = launch(paid = true)
        val nodes = a.currentNodes().filter { !it.isAuto }
        // Each press moves to the next non-auto node, so the first press selects nodes[0] and the
        // second nodes[1].
        a.binding.rotateIpButton.performClick()
        assertEquals(nodes[0].tag, prefs.getString("selected_server", null))
        a.binding.rotateIpButton.performClick()
        assertEquals(nodes[1].tag, a.binding.serverName.text.toString())
        a.binding.giftShareButton.performClick()
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must end with the
        // renewal link.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(a.lastRenewUrl))
        a.binding.paidButton.performClick()
        // The paid button is disabled while the refresh runs, so its return marks the end.
        waitFor("refreshed") { a.binding.paidButton.isEnabled }
        assertEquals("Подписка и серверы актуальны", ShadowToast.getTextOfLatestToast())
    }
}
