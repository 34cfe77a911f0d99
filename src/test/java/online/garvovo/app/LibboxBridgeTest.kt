/*
 * Robolectric tests for the bridge that runs the sing-box core in GarvoVoService and for its
 * helpers. They cover merging presets with typed domains, starting when the fake-DNS profile fails
 * the tag check, labels for UDP-only nodes, a new controller secret for each prepared config, and
 * the core's default interface following the system default network. Tests that start the bridge
 * stop it before returning.
 */
package online.garvovo.app

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class LibboxBridgeTest {
    @Test
    fun expandDomainsTakesPresetsThenTypedDomainsEachOnce() {
        // The youtube preset gives four domains and the unknown one gives none. Of the typed
        // domains only example.com is added, because youtu.be is already there.
        assertEquals(listOf("youtube.com", "youtu.be", "googlevideo.com", "ytimg.com", "example.com"),
            RoutingPresets.expandDomains(setOf("youtube", "unknown"), listOf("youtu.be", "example.com")))
    }

    @Test
    fun fakeDnsProfileFailingCheckStartsOnTheSafeProfile() {
        // fake DNS (on by default) sends DNS through "GarvoVo", which this config lacks; its own DNS block is fine
        val cfg = """{"dns":{"servers":[{"tag":"local","type":"local"}],"final":"local"},
            "outbounds":[{"type":"shadowsocks","tag":"nl","server":"127.0.0.1","server_port":9},{"type":"direct","tag":"direct"}],
            "route":{"final":"direct"}}"""
        val service = Robolectric.buildService(GarvoVoService::class.java).create().get()
        val bridge = LibboxBridge(service)
        // start returns a success flag and a message, and success is expected even though the
        // fake-DNS profile fails the check.
        assertEquals(Pair(true, "Туннель sing-box активен"), bridge.start(cfg))
        bridge.stop()
    }

    @Test
    fun udpOnlyNodeIsMarkedNotPinged() {
        val node = ServerPicker.parseNodes("""{"outbounds":[{"type":"wireguard","tag":"wg","server":"127.0.0.1","server_port":9}]}""").single()
        // WireGuard is UDP-only, so the ping result is expected to show as the UDP mark rather
        // than a latency.
        assertEquals("wg · UDP", ServerPicker.label(node, ServerPicker.ping(node)))
    }

    @Test
    fun controllerTakesAFreshSecretPerConfig() {
        val secret = { JSONObject(LibboxBridge.prepareAndroidSingboxConfig("{}")).getJSONObject("experimental")
            .getJSONObject("clash_api").optString("secret") }
        val first = secret()
        assertTrue(first.isNotBlank())
        // Two preparations of the same config must get different secrets.
        assertNotEquals(first, secret())
    }

    @Test
    fun coreFollowsTheDefaultNetworkAndItsLoss() {
        val service = Robolectric.buildService(GarvoVoService::class.java).create().get()
        val cm = service.getSystemService(ConnectivityManager::class.java)
        // The shadow picks the network that activeNetwork returns by this info's type, so this
        // makes Wi-Fi, and later mobile, the default.
        fun defaultIs(type: Int) = shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            type, 0, true, NetworkInfo.State.CONNECTED))
        defaultIs(ConnectivityManager.TYPE_WIFI)
        val wifi = cm.activeNetwork!!
        val mobile = cm.allNetworks.first { it != wifi }
        val validated = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)) shadowOf(validated).addCapability(c)
        // Idling the main looper runs the work posted by the change, so its log lines exist before
        // core reads them.
        fun caps(n: Network, c: NetworkCapabilities) { shadowOf(cm).setNetworkCapabilities(n, c); shadowOf(Looper.getMainLooper()).idle() }
        // last throws if no default-interface line has been logged yet, which fails the test.
        fun core() = ShadowLog.getLogsForTag("MyArtLibbox").last { it.msg.startsWith("default interface") }.msg
        shadowOf(cm).setLinkProperties(wifi, LinkProperties().apply { interfaceName = "wlan0" })
        shadowOf(cm).setLinkProperties(mobile, LinkProperties().apply { interfaceName = "rmnet0" })
        val bridge = LibboxBridge(service)
        bridge.start("""{"outbounds":[{"type":"shadowsocks","tag":"GarvoVo","server":"127.0.0.1","server_port":9}]}""")
        caps(wifi, validated)
        // mobile data is validated too but is not the default network
        caps(mobile, validated)
        // Wi-Fi is expected even though mobile is validated too and was updated last.
        assertTrue(core(), core().startsWith("default interface updated -> wlan0"))
        defaultIs(ConnectivityManager.TYPE_MOBILE)
        caps(wifi, ShadowNetworkCapabilities.newInstance())
        // After the default moves to mobile and Wi-Fi loses its capabilities, rmnet0 is expected.
        assertTrue(core(), core().startsWith("default interface updated -> rmnet0"))
        bridge.stop()
    }
}
