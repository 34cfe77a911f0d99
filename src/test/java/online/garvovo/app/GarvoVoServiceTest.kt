/*
 * Runs GarvoVoService under Robolectric and judges it by notification text, the running flag,
 * self-stop and preferences. It covers starting on sing-box or on Xray through a SOCKS relay, a
 * broken config, stop, pause and resume, probes that fail and then recover, revoke, network
 * switches and boot auto-start. Each test starts the service with a sing-box JSON and sends later
 * actions straight to onStartCommand. waitFor advances the main looper while background threads
 * work. Probes target a loopback port, where an in-process backend answers 204 whenever a test
 * wants traffic to pass.
 */
package online.garvovo.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import backend.GarvoBackend
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class GarvoVoServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("garvovo", Context.MODE_PRIVATE)
    /**
     * A minimal config: one selector over a single shadowsocks outbound on loopback.
     */
    private val cfg = """{"outbounds":[{"type":"selector","tag":"GarvoVo","outbounds":["nl"]},
        {"type":"shadowsocks","tag":"nl","server":"127.0.0.1","server_port":9}]}"""
    private var controller: ServiceController<GarvoVoService>? = null
    private var probeServer: GarvoBackend? = null
    private val svc get() = controller!!.get()

    private fun start(json: String) {
        controller = Robolectric.buildService(GarvoVoService::class.java,
            Intent(app, GarvoVoService::class.java).setAction(GarvoVoService.ACTION_START).putExtra("singbox_json", json))
            .create().startCommand(0, 1)
    }

    private fun send(action: String, minutes: Int = 0) {
        // onStartCommand is called directly on the live instance, so every action reaches the same
        // service.
        svc.onStartCommand(Intent(app, GarvoVoService::class.java).setAction(action).putExtra("minutes", minutes), 0, 2)
    }

    /**
     * Returns the text of notification 1, or an empty string once that notification is gone.
     */
    private fun note(): String = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()

    private fun stopped() = shadowOf(svc).isStoppedBySelf

    /** Probe URLs at a loopback port; the backend stand-in, which answers them 204, comes up there with serve204(port). */
    private fun probeAt(port: Int) {
        prefs.edit().putString("probe_url_primary", "http://127.0.0.1:$port/generate_204")
            .putString("probe_url_secondary", "http://127.0.0.1:$port/generate_204").commit()
    }

    private fun serve204(port: Int = 0): Int {
        probeServer = GarvoBackend.start(port)
        return probeServer!!.port()
    }

    /**
     * True when something accepts connections on the Xray SOCKS port.
     */
    private fun socksOpen() = try { Socket("127.0.0.1", XrayBridge.SOCKS_PORT).close(); true } catch (_: Exception) { false }

    @After
    fun tearDown() {
        if (controller != null) {
            // A service still running is stopped first. Teardown then waits for both the self-stop
            // and a cleared running flag before destroying it, so no state carries over into the
            // next test.
            if (!stopped()) send(GarvoVoService.ACTION_STOP)
            waitFor("state", Duration.ZERO) { stopped() && !GarvoVoService.isRunning() }
            controller!!.destroy()
        }
        probeServer?.stop()
        // Clearing preferences keeps probe URLs, the core choice and the last config from leaking
        // into the next test.
        prefs.edit().clear().commit()
    }

    @Test
    fun startsOnSingboxAndVerifiesTraffic() {
        probeAt(serve204())
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        // Starting stores the config as last_cfg, which the boot test relies on.
        assertEquals(cfg, prefs.getString("last_cfg", ""))
        assertEquals("Туннель sing-box активен", note())
        // The traffic check runs after start: the suffix appears only once a probe succeeds, so
        // each turn moves the clock by one second.
        waitFor("notification", Duration.ofSeconds(1)) { note().endsWith("трафик идёт") }
    }

    @Test
    fun startsOnXrayThroughSocksRelayAndStopKillsIt() {
        // Native libraries are looked up under stubs/xray for this test.
        app.applicationInfo.nativeLibraryDir = File("stubs/xray").absolutePath
        // These preferences select the xray core and supply a cached active profile with one
        // outbound on loopback.
        prefs.edit().putString("recommended_core", "xray").putString("cached_profile",
            """{"status":"active","xray_outbounds":[{"tag":"nl","protocol":"vless","settings":{"vnext":[{"address":"127.0.0.1","port":9}]}}]}""")
            .commit()
        probeAt(serve204())
        start(cfg)
        // This waits for either outcome, so a failed start reaches the notification assertion
        // instead of timing out.
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() || stopped() }
        assertEquals("Подключено · Xray", note())
        assertTrue(socksOpen())
        // the probe goes through the stand-in's SOCKS relay to the local 204 server
        waitFor("notification", Duration.ofSeconds(1)) { note().endsWith("трафик идёт") }
        send(GarvoVoService.ACTION_STOP)
        waitFor("state", Duration.ZERO) { stopped() }
        // After stop, the SOCKS port no longer accepts connections and the notification is gone.
        assertFalse(socksOpen())
        assertEquals("", note())
    }

    @Test
    fun brokenConfigFailsAndStops() {
        // Unparseable JSON makes the start fail; the service stops itself and reports a libbox
        // start error.
        start("{")
        waitFor("state", Duration.ZERO) { stopped() }
        assertFalse(GarvoVoService.isRunning())
        assertTrue(note(), note().startsWith("Ошибка запуска libbox"))
    }

    @Test
    fun stopEndsTunnelAndNotification() {
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        send(GarvoVoService.ACTION_STOP)
        waitFor("state", Duration.ZERO) { stopped() }
        assertFalse(GarvoVoService.isRunning())
        assertEquals("", note())
    }

    @Test
    fun pauseResumesOnDemandAndWhenTimeIsUp() {
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        // Pause takes effect at once: the running flag clears right after the call, and
        // pausedUntilMs lies in the future.
        send(GarvoVoService.ACTION_PAUSE, 5)
        assertFalse(GarvoVoService.isRunning())
        assertTrue(GarvoVoService.pausedUntilMs > System.currentTimeMillis())
        assertTrue(note().startsWith("Пауза до"))
        send(GarvoVoService.ACTION_RESUME)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        assertEquals(0L, GarvoVoService.pausedUntilMs)

        send(GarvoVoService.ACTION_PAUSE, 5)
        // Moving the looper forward 5 minutes lets the scheduled resume run, and pausedUntilMs
        // then returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        assertEquals(0L, GarvoVoService.pausedUntilMs)
    }

    @Test
    fun failedProbeHealsOnceTheProbeAnswers() {
        // A server socket is opened and closed only to learn a free loopback port, so probes there
        // fail until serve204 binds it.
        val port = ServerSocket(0).use { it.localPort }
        probeAt(port)
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        // reset, re-probe, full restart, probe again: all fail, then it waits for the next check
        waitFor("notification", Duration.ofSeconds(1)) { note().startsWith("Нет связи") }
        // After the recovery steps fail, the tunnel stays up.
        assertTrue(GarvoVoService.isRunning())
        serve204(port)
        // Once the backend answers 204 on that port, a later check reports the link restored; each
        // turn moves the clock by five seconds.
        waitFor("notification", Duration.ofSeconds(5)) { note().endsWith("связь восстановлена") }
    }

    @Test
    fun revokeStopsAsAManualStop() {
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        svc.onRevoke()
        waitFor("state", Duration.ZERO) { stopped() }
        assertFalse(GarvoVoService.isRunning())
        // A revoke is recorded as a manual stop in preferences.
        assertTrue(prefs.getBoolean("user_stopped_manually", false))
    }

    @Test
    fun networkSwitchRestartsTheSingboxLayer() {
        start(cfg)
        waitFor("state", Duration.ZERO) { GarvoVoService.isRunning() }
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val before = cm.networkCallbacks.toSet()
        // The existing callbacks are fed two different networks; the restart must register a
        // callback not among them.
        before.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        before.forEach { it.onAvailable(ShadowNetwork.newInstance(2)) }
        // the core's interface monitor is registered anew by the restarted sing-box layer
        waitFor("state", Duration.ZERO) { (cm.networkCallbacks - before).isNotEmpty() }
        assertTrue(GarvoVoService.isRunning())
    }

    @Test
    fun bootStartsTheLastConfigWhenAllowed() {
        // A boot start needs both the auto-start flag and a saved config.
        prefs.edit().putBoolean("boot_auto_start", true).putString("last_cfg", cfg).commit()
        ShadowVpnService.setPrepareResult(null) // the user has allowed the VPN
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Only the intent the receiver sent is inspected; no service is run, so the controller
        // stays null and teardown skips stopping.
        val started = shadowOf(app).nextStartedService
        assertEquals(GarvoVoService.ACTION_START, started.action)
        assertEquals(cfg, started.getStringExtra("singbox_json"))
    }
}
