package online.garvovo.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibboxBridgeTest {
    @Test
    fun expandDomainsTakesPresetsThenTypedDomainsEachOnce() {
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
        assertEquals(Pair(true, "Туннель sing-box активен"), bridge.start(cfg))
        bridge.stop()
    }
}
