package online.garvovo.app

import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService

/** VPN-сервис: держит ядро (sing-box через libbox, или Xray + sing-box relay). */
class GarvoVoService : VpnService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        const val ACTION_START = "online.garvovo.app.START"
        const val ACTION_STOP = "online.garvovo.app.STOP"
        const val ACTION_PAUSE = "online.garvovo.app.PAUSE"
        const val ACTION_RESUME = "online.garvovo.app.RESUME"

        @Volatile private var running = false
        @Volatile var pausedUntilMs: Long = 0L

        @JvmStatic fun isRunning(): Boolean = running

        @JvmStatic fun stopOnRevoke(service: GarvoVoService) {}
        @JvmStatic fun resetConnections(service: GarvoVoService) {}
        @JvmStatic fun stopTunnelNow(service: GarvoVoService) {}
        @JvmStatic fun stopTunnelSafely(service: GarvoVoService) {}
        @JvmStatic fun notifyStopped(service: GarvoVoService) {}
        @JvmStatic fun verifyAfterStart(service: GarvoVoService) {}
        @JvmStatic fun handleNetworkSwitch(service: GarvoVoService) {}
        @JvmStatic fun autoResume(service: GarvoVoService) {}
        @JvmStatic fun releaseBridges(service: GarvoVoService) {}
        @JvmStatic fun stopBridges(service: GarvoVoService) {}

        @JvmStatic fun resumeTunnel(text: String, service: GarvoVoService) {}
        @JvmStatic fun onTunnelStarted(text: String, service: GarvoVoService) {}
        @JvmStatic fun notifyConnected(text: String, service: GarvoVoService) {}
        @JvmStatic fun reconnectTunnel(text: String, service: GarvoVoService) {}
        @JvmStatic fun retryTunnel(text: String, service: GarvoVoService) {}
        @JvmStatic fun notifyHealed(text: String, service: GarvoVoService) {}
        @JvmStatic fun restartTunnel(text: String, service: GarvoVoService) {}
        @JvmStatic fun startTunnelFromCommand(text: String, service: GarvoVoService) {}
        @JvmStatic fun updateNotification(text: String, service: GarvoVoService) {}
        @JvmStatic fun startTunnelIfActive(text: String, service: GarvoVoService) {}
        @JvmStatic fun restartWithConfig(text: String, service: GarvoVoService) {}
        @JvmStatic fun postVerifiedNotice(text: String, service: GarvoVoService) {}
        @JvmStatic fun startTunnelIfRunning(text: String, service: GarvoVoService) {}

        @JvmStatic fun runAutoHealCheck(service: GarvoVoService, key: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {}
        @JvmStatic fun verifyTunnelTraffic(service: GarvoVoService, key: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {}
        @JvmStatic fun scheduleProbe(service: GarvoVoService, key: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {}
    }
}
