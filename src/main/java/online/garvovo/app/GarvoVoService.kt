package online.garvovo.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.os.HandlerCompat
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * VPN-сервис: держит ядро (sing-box через libbox, или Xray + sing-box relay).
 * Состояние, уведомление и таймеры живут в главном потоке (handler); старт и остановка ядер,
 * проверки трафика и обновление профиля идут по очереди в одном рабочем потоке (worker).
 * Работа передаётся задачами VpnServiceTask / VpnServiceStringTask / VpnPrefsTask.
 */
class GarvoVoService : VpnService() {

    private val handler = Handler(Looper.getMainLooper())
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val prefs: SharedPreferences by lazy { getSharedPreferences("garvovo", MODE_PRIVATE) }
    private val libbox by lazy { LibboxBridge(this) }
    private val xray by lazy { XrayBridge(this) }

    /** Конфиг текущего туннеля (он же last_cfg). */
    @Volatile private var currentCfg = ""
    /** Туннель идёт через Xray: sing-box только ведёт TUN в его SOCKS-порт. */
    @Volatile private var xrayUp = false
    /** Ошибка последнего старта: notifyStopped оставляет её в уведомлении. */
    @Volatile private var failure: String? = null
    /** Метка сессии туннеля: проверки прошлой сессии (до перезапуска или остановки) ничего не делают. */
    @Volatile private var startedAt = 0L
    /** Ступень лечения: 0 - сброс соединений, 1 - перезапуск ядра, дальше - ждать следующей проверки. */
    @Volatile private var healStep = 0
    /** Текст «подключено» текущей сессии. */
    @Volatile private var status = ""
    private var netCallback: ConnectivityManager.NetworkCallback? = null
    @Volatile private var lastNetwork: Network? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> handler.post(VpnServiceTask(this, 2))
            ACTION_PAUSE -> if (running) pause(intent.getIntExtra("minutes", 5))
            ACTION_RESUME -> if (pausedUntilMs > 0) handler.post(VpnServiceStringTask(lastCfg(), this, 0))
            // START, а также запуск системой (always-on VPN) - тогда с последним конфигом.
            else -> {
                val cfg = intent?.getStringExtra("singbox_json").orEmpty().ifBlank { lastCfg() }
                startForeground(NOTIF_ID, notification("Подключение…"))
                pausedUntilMs = 0
                healStep = 0
                handler.removeCallbacksAndMessages(TIMERS)
                restartWithConfig(cfg, this)
            }
        }
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        handler.post(VpnServiceTask(this, 0))
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacksAndMessages(null)
        unwatchNetwork()
        worker.execute(VpnServiceTask(this, 8))
        super.onDestroy()
    }

    /** Пауза: ядра стоят, сервис с уведомлением остаётся; по таймеру - autoResume. */
    private fun pause(minutes: Int) {
        running = false
        startedAt = 0
        pausedUntilMs = System.currentTimeMillis() + minutes * 60_000L
        handler.removeCallbacksAndMessages(TIMERS)
        worker.execute(VpnServiceTask(this, 9)) // stopBridges
        later(VpnServiceTask(this, 7), minutes * 60_000L)
        updateNotification("Пауза до " + SimpleDateFormat("HH:mm", Locale.US).format(Date(pausedUntilMs)), this)
    }

    private fun lastCfg(): String = prefs.getString("last_cfg", "").orEmpty()

    private fun later(task: Runnable, delayMs: Long) {
        HandlerCompat.postDelayed(handler, task, TIMERS, delayMs)
    }

    /**
     * Xray, если его советует профиль, бинарник есть и в кэше профиля есть его outbounds: Xray слушает SOCKS,
     * sing-box ведёт в него TUN. Иначе sing-box с cfg.
     */
    private fun startCores(cfg: String): Pair<Boolean, String> {
        val profile = ApiClient.cachedProfile(this)
        if (prefs.getString("recommended_core", "auto") != "xray" ||
            !(XrayBridge.Companion as XrayBridge.Companion).isAvailable(this) ||
            profile == null || profile.xrayOutboundsJson.isBlank()
        ) return libbox.start(cfg)
        val domains = prefs.getString("split_domains", "").orEmpty().split(",", "\n", ";").filter { it.isNotBlank() }
        val x = xray.start(ServerPicker.buildXrayConfig(
            profile.xrayOutboundsJson, profile.xrayDirectDomains, prefs.getString("selected_server", "").orEmpty(),
            splitMode = if (prefs.getString("split_mode", "exclude") == "include") "include" else "exclude",
            splitDomains = RoutingPresets.expandDomains(prefs.getStringSet("split_presets", emptySet()).orEmpty(), domains),
        ))
        if (!x.first) return x
        xrayUp = true
        val tun = libbox.start(ServerPicker.buildSingboxTunnelToSocks())
        return if (tun.first) x else tun
    }

    /**
     * GET url, успех - ответ 204. С Xray запрос идёт через его SOCKS-порт, то есть через туннель; на sing-box -
     * напрямую (само приложение исключено из своего TUN), это проверка сети, которой пользуется ядро.
     */
    private fun probe(url: String): Boolean = try {
        val proxy = if (xrayUp) Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", XrayBridge.SOCKS_PORT)) else Proxy.NO_PROXY
        val c = URL(url).openConnection(proxy) as HttpURLConnection
        c.connectTimeout = 5000
        c.readTimeout = 5000
        try { c.responseCode == HttpURLConnection.HTTP_NO_CONTENT } finally { c.disconnect() }
    } catch (_: Exception) {
        false
    }

    /** Проверка трафика этой сессии с адресами из настроек probe_url_primary / probe_url_secondary. */
    private fun probeTask(reason: String, kind: Int) = VpnPrefsTask(this, reason, startedAt, prefs,
        prefs.getString("probe_url_primary", null) ?: PROBE_PRIMARY,
        prefs.getString("probe_url_secondary", null) ?: PROBE_SECONDARY, kind)

    /** Следит за сетью по умолчанию; её смена (Wi-Fi <-> моб. данные) - handleNetworkSwitch. */
    private fun watchNetwork() {
        if (netCallback != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Первый вызов сообщает текущую сеть, сброс - только при смене.
                val prev = lastNetwork
                lastNetwork = network
                if (prev != null && prev != network) handler.post(VpnServiceTask(this@GarvoVoService, 6))
            }
        }
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(cb)
        netCallback = cb
    }

    private fun unwatchNetwork() {
        val cb = netCallback ?: return
        netCallback = null
        lastNetwork = null
        try { getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(cb) } catch (_: Exception) {}
    }

    private fun notification(text: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL, "VPN", NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_tile)
            .setContentTitle("GarvoVo")
            .setContentText(text)
            .build()
    }

    companion object {
        const val ACTION_START = "online.garvovo.app.START"
        const val ACTION_STOP = "online.garvovo.app.STOP"
        const val ACTION_PAUSE = "online.garvovo.app.PAUSE"
        const val ACTION_RESUME = "online.garvovo.app.RESUME"

        private const val TAG = "GarvoVoService"
        private const val NOTIF_ID = 1
        private const val CHANNEL = "vpn"
        private const val VERIFY_DELAY_MS = 3_000L
        private const val HEAL_INTERVAL_MS = 60_000L
        private const val REFRESH_INTERVAL_MS = 30 * 60_000L
        private const val PROBE_PRIMARY = "https://www.gstatic.com/generate_204"
        private const val PROBE_SECONDARY = "https://cp.cloudflare.com/generate_204"
        /** Метка отложенных задач (проверки, обновление профиля, конец паузы): их снимают разом. */
        private val TIMERS = Any()

        @Volatile private var running = false
        @Volatile var pausedUntilMs: Long = 0L

        @JvmStatic fun isRunning(): Boolean = running

        // ---- старт ----

        /** Главный поток: (пере)запуск с конфигом text - ядро поднимается в рабочем потоке. */
        @JvmStatic fun restartWithConfig(text: String, service: GarvoVoService) {
            service.worker.execute(VpnServiceStringTask(text, service, 7))
        }

        /** Рабочий поток: останавливает то, что идёт, сохраняет конфиг как last_cfg и поднимает ядро. */
        @JvmStatic fun startTunnelFromCommand(text: String, service: GarvoVoService) {
            stopBridges(service)
            service.prefs.edit().putString("last_cfg", text).apply()
            service.currentCfg = text
            val (ok, msg) = service.startCores(text)
            service.failure = if (ok) null else msg
            service.handler.post(VpnServiceStringTask(msg, service, 1))
        }

        /** Главный поток: ошибка старта останавливает сервис; успех - уведомление, слежение за сетью, таймеры. */
        @JvmStatic fun onTunnelStarted(text: String, service: GarvoVoService) {
            if (service.failure != null) {
                stopTunnelNow(service)
                return
            }
            running = true
            service.startedAt = System.nanoTime()
            service.handler.removeCallbacksAndMessages(TIMERS)
            service.handler.post(VpnServiceStringTask(text, service, 2))
            service.watchNetwork()
            service.later(VpnServiceTask(service, 5), VERIFY_DELAY_MS)
            service.later(VpnServiceStringTask(service.currentCfg, service, 9), REFRESH_INTERVAL_MS)
        }

        @JvmStatic fun notifyConnected(text: String, service: GarvoVoService) {
            service.status = text
            updateNotification(text, service)
        }

        @JvmStatic fun updateNotification(text: String, service: GarvoVoService) {
            service.getSystemService(NotificationManager::class.java).notify(NOTIF_ID, service.notification(text))
        }

        // ---- проверка трафика и лечение ----

        /** Главный поток, через VERIFY_DELAY_MS после старта: первая проверка. */
        @JvmStatic fun verifyAfterStart(service: GarvoVoService) {
            if (running) service.worker.execute(service.probeTask("start", 1))
        }

        /**
         * Рабочий поток: primaryUrl, затем secondaryUrl. reason - повод: "start", "auto" (по таймеру) или "heal"
         * (после сброса соединений). Неудача при auto_heal - reconnectTunnel, успех после лечения - notifyHealed.
         */
        @JvmStatic fun verifyTunnelTraffic(service: GarvoVoService, reason: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {
            if (timestamp != service.startedAt) return
            val ok = service.probe(primaryUrl) || service.probe(secondaryUrl)
            val h = service.handler
            when {
                !ok && prefs.getBoolean("auto_heal", true) -> {
                    h.post(VpnServiceStringTask(service.currentCfg, service, 3))
                    return
                }
                !ok -> h.post(VpnServiceStringTask(service.status + " · нет трафика", service, 8))
                service.healStep > 0 -> h.post(VpnServiceStringTask(service.status, service, 5))
                reason == "start" -> h.post(VpnServiceStringTask(service.status, service, 11))
            }
            h.post(VpnPrefsTask(service, "auto", timestamp, prefs, primaryUrl, secondaryUrl, 2))
        }

        /** Главный поток: при auto_heal следующая проверка через HEAL_INTERVAL_MS. */
        @JvmStatic fun scheduleProbe(service: GarvoVoService, reason: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {
            if (prefs.getBoolean("auto_heal", true)) {
                service.later(VpnPrefsTask(service, reason, timestamp, prefs, primaryUrl, secondaryUrl, 0), HEAL_INTERVAL_MS)
            }
        }

        /** Главный поток, по таймеру: та же сессия и auto_heal всё ещё включён - проверка в рабочем потоке. */
        @JvmStatic fun runAutoHealCheck(service: GarvoVoService, reason: String, timestamp: Long, prefs: SharedPreferences, primaryUrl: String, secondaryUrl: String) {
            if (timestamp == service.startedAt && prefs.getBoolean("auto_heal", true)) {
                service.worker.execute(VpnPrefsTask(service, reason, timestamp, prefs, primaryUrl, secondaryUrl, 1))
            }
        }

        /** Главный поток: проверка не прошла - следующая ступень лечения. */
        @JvmStatic fun reconnectTunnel(text: String, service: GarvoVoService) {
            if (!running) return
            when (service.healStep++) {
                0 -> {
                    updateNotification("Восстанавливаем связь…", service)
                    service.worker.execute(VpnServiceStringTask(text, service, 4))
                }
                1 -> service.handler.post(VpnServiceStringTask(text, service, 6))
                else -> {
                    updateNotification("Нет связи · следующая проверка через минуту", service)
                    service.handler.post(service.probeTask("auto", 2))
                }
            }
        }

        /** Рабочий поток, ступень 1: сброс соединений и повторная проверка. */
        @JvmStatic fun retryTunnel(text: String, service: GarvoVoService) {
            resetConnections(service)
            service.probeTask("heal", 1).run()
        }

        /** Главный поток, ступень 2: полный перезапуск ядра с конфигом text. */
        @JvmStatic fun restartTunnel(text: String, service: GarvoVoService) {
            updateNotification("Перезапуск туннеля…", service)
            restartWithConfig(text, service)
        }

        @JvmStatic fun notifyHealed(text: String, service: GarvoVoService) {
            service.healStep = 0
            updateNotification("$text · связь восстановлена", service)
        }

        @JvmStatic fun postVerifiedNotice(text: String, service: GarvoVoService) {
            updateNotification("$text · трафик идёт", service)
        }

        /** Главный поток: сменилась сеть по умолчанию. */
        @JvmStatic fun handleNetworkSwitch(service: GarvoVoService) {
            if (running) service.worker.execute(VpnServiceTask(service, 1))
        }

        /** Рабочий поток: перезапускает слой sing-box (TUN и все соединения); Xray, если он есть, работает дальше. */
        @JvmStatic fun resetConnections(service: GarvoVoService) {
            if (!running) return
            val (ok, msg) = service.libbox.start(if (service.xrayUp) ServerPicker.buildSingboxTunnelToSocks() else service.currentCfg)
            if (!ok) {
                service.failure = msg
                service.handler.post(VpnServiceTask(service, 2))
            }
        }

        // ---- обновление профиля ----

        /** Главный поток, каждые REFRESH_INTERVAL_MS, пока туннель идёт: профиль заново в рабочем потоке. */
        @JvmStatic fun periodicRefresh(text: String, service: GarvoVoService) {
            if (!running) return
            service.worker.execute(VpnServiceStringTask(text, service, 12))
            service.later(VpnServiceStringTask(text, service, 9), REFRESH_INTERVAL_MS)
        }

        /** Рабочий поток: свежий профиль; изменился список узлов (как в launchTunnel) - перезапуск с новым конфигом. */
        @JvmStatic fun refreshProfile(text: String, service: GarvoVoService) {
            val p = service.prefs
            val raw = p.getString("token", "").orEmpty().trim()
            if (raw.isBlank()) return
            val fresh = try {
                ApiClient.fetchConfig(service, raw, p.getBoolean("family_safe", false), p.getBoolean("ad_block", false))
            } catch (_: Exception) {
                return
            }
            if (fresh.fromCache || fresh.singboxJson.isBlank() || !running) return
            if (ServerPicker.parseNodes(fresh.singboxJson).map { it.tag } == ServerPicker.parseNodes(text).map { it.tag }) return
            val cfg = ServerPicker.applySelected(fresh.singboxJson, p.getString("selected_server", "").orEmpty())
            service.handler.post(VpnServiceStringTask(cfg, service, 10))
        }

        // ---- пауза ----

        /** Главный поток, по таймеру паузы. */
        @JvmStatic fun autoResume(service: GarvoVoService) {
            resumeTunnel(service.lastCfg(), service)
        }

        @JvmStatic fun resumeTunnel(text: String, service: GarvoVoService) {
            pausedUntilMs = 0
            service.handler.removeCallbacksAndMessages(TIMERS)
            updateNotification("Подключение…", service)
            restartWithConfig(text, service)
        }

        // ---- остановка ----

        /** Главный поток: выключает туннель - таймеры и слежение за сетью снимаются, ядра стоп в рабочем потоке. */
        @JvmStatic fun stopTunnelNow(service: GarvoVoService) {
            running = false
            pausedUntilMs = 0
            service.startedAt = 0
            service.handler.removeCallbacksAndMessages(TIMERS)
            service.unwatchNetwork()
            service.worker.execute(VpnServiceTask(service, 3))
        }

        /** VPN выключен системой (другой VPN или настройки): как ручная остановка, авто-подключение не спорит. */
        @JvmStatic fun stopOnRevoke(service: GarvoVoService) {
            service.prefs.edit().putBoolean("user_stopped_manually", true).apply()
            stopTunnelNow(service)
        }

        /** Рабочий поток: ядра стоп; сбой остановки не мешает сервису закрыться. */
        @JvmStatic fun stopTunnelSafely(service: GarvoVoService) {
            try {
                stopBridges(service)
            } catch (t: Throwable) {
                Log.w(TAG, "stop failed: ${t.message}")
            }
            service.handler.post(VpnServiceTask(service, 4))
        }

        /** Главный поток: уведомление убирается (ошибка старта остаётся в нём), сервис завершается. */
        @JvmStatic fun notifyStopped(service: GarvoVoService) {
            ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
            service.failure?.let { updateNotification(it, service) }
            service.stopSelf()
        }

        /** Рабочий поток: останавливает оба ядра. */
        @JvmStatic fun stopBridges(service: GarvoVoService) {
            service.libbox.stop()
            service.xray.stop()
            service.xrayUp = false
        }

        /** Рабочий поток, при уничтожении сервиса: ядра стоп, рабочий поток завершается. */
        @JvmStatic fun releaseBridges(service: GarvoVoService) {
            stopBridges(service)
            service.worker.shutdown()
        }
    }
}
