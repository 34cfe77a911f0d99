/*
 * Works out the active network transport, starts the VPN service on networks that are not marked
 * trusted, and runs a fixed chain of connectivity probes into a DiagReport. activeNetType feeds
 * both other functions. Auto-connect uses it to skip when offline and to decide whether an SSID
 * check applies. run records it as the first step and in the summary. run blocks on DNS, socket,
 * HTTP and API calls, so it belongs off the main thread.
 */
package online.garvovo.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.net.wifi.WifiManager

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/** Тип подключения к сети (Wi‑Fi / сотовая / Ethernet), диагностика, авто-вкл на ненадёжных сетях. */
object DiagnosticsHelper {

    fun activeNetType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "unknown"
        val net = cm.activeNetwork ?: return "offline"
        val caps = cm.getNetworkCapabilities(net) ?: return "unknown"
        // Transports are tested Wi‑Fi first, then cellular, then Ethernet, so a network reporting
        // both Wi‑Fi and cellular is labelled "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /** Запускает VPN, если включено авто-подключение и текущая Wi‑Fi сеть не в списке доверенных. */
    fun maybeAutoConnectUntrustedNetwork(context: Context) {
        val sp = context.getSharedPreferences("garvovo", Context.MODE_PRIVATE)
        // Each guard returns silently: the feature is off, the user stopped it manually, the
        // service is already running, a pause is still in effect, or VPN consent is still needed
        // (prepare returns a non-null Intent).
        if (!sp.getBoolean("auto_connect_untrusted", false)) return
        if (sp.getBoolean("user_stopped_manually", false)) return
        if (GarvoVoService.isRunning()) return
        if (GarvoVoService.pausedUntilMs > System.currentTimeMillis()) return
        if (VpnService.prepare(context) != null) return

        val net = activeNetType(context)
        if (net == "offline") return
        // Trusted SSIDs are stored comma-separated; " Home, ,Office " becomes {home, office}. An
        // empty set means every online network leads to a connect.
        val trusted = sp.getString("trusted_wifi_ssids", "").orEmpty()
            .split(",")
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }
            .toSet()

        // Only Wi‑Fi is ever exempted; cellular, Ethernet and other networks always go on to
        // connect.
        if (net == "wifi" && trusted.isNotEmpty()) {
            try {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // Surrounding quotes are stripped before comparing. The "<unknown ssid>"
                // placeholder or a failed lookup counts as untrusted, so the VPN still starts.
                val ssid = wm?.connectionInfo?.ssid?.trim('"')?.lowercase().orEmpty()
                if (ssid.isNotBlank() && ssid != "<unknown ssid>" && trusted.contains(ssid)) return
            } catch (_: Exception) {
            }
        }

        // Prefers the last stored config and falls back to the cached profile's singbox JSON; if
        // both are blank, nothing is started.
        val cfg = sp.getString("last_cfg", "").orEmpty().ifBlank {
            ApiClient.cachedProfile(context)?.singboxJson.orEmpty()
        }
        if (cfg.isBlank()) return
        try {
            val svc = Intent(context, GarvoVoService::class.java).apply {
                action = GarvoVoService.ACTION_START
                putExtra("singbox_json", cfg)
            }
            context.startForegroundService(svc)
        } catch (_: Exception) {
        }
    }

    /** Последовательные проверки: сеть, DNS, API/зеркала, TCP, выход в интернет. */
    fun run(context: Context, rawInput: String): DiagReport {
        val steps = mutableListOf<DiagStep>()
        val netType = activeNetType(context)
        steps.add(
            DiagStep(
                "network",
                "Подключение к сети",
                netType != "offline",
                0,
                netType,
            ),
        )

        // Every probe runs whatever the earlier ones returned. t0 is reset before each one, so
        // each latency covers only that step.
        var t0 = System.currentTimeMillis()
        try {
            val addrs = InetAddress.getAllByName("cdn.service.example")
            val dt = System.currentTimeMillis() - t0
            steps.add(DiagStep("dns", "DNS разрешение", addrs.isNotEmpty(), dt, "cdn.service.example → ${addrs.size} IP"))
        } catch (e: Exception) {
            steps.add(
                DiagStep(
                    "dns",
                    "DNS разрешение",
                    false,
                    System.currentTimeMillis() - t0,
                    e.message ?: "DNS error",
                ),
            )
        }

        t0 = System.currentTimeMillis()
        // Passes when the update check returns anything; the detail then shows the version it
        // found.
        val upd = ApiClient.checkAppUpdate(context, rawInput)
        steps.add(
            DiagStep(
                "mirror",
                "Доступ к API и зеркалам",
                upd != null,
                System.currentTimeMillis() - t0,
                upd?.let { "v${it.version}" } ?: "зеркала недоступны",
            ),
        )

        t0 = System.currentTimeMillis()
        var tcpOk = false
        val tcpDetail = try {
            // The connect waits at most 4000 ms. tcpOk turns true only after connect returns, and
            // use closes the socket either way.
            Socket().use { s ->
                s.connect(InetSocketAddress("cdn.service.example", 443), 4000)
                tcpOk = true
            }
            "cdn.service.example:443"
        } catch (e: Exception) {
            e.message ?: "timeout"
        }
        steps.add(
            DiagStep(
                "tcp",
                "TCP рукопожатие",
                tcpOk,
                System.currentTimeMillis() - t0,
                tcpDetail,
            ),
        )

        t0 = System.currentTimeMillis()
        var e2eOk = false
        val e2eDetail = try {
            val url = java.net.URL("http://cp.cloudflare.com/generate_204")
            val conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                connectTimeout = 5000
                readTimeout = 5000
                // Redirects are not followed, so a portal's 3xx reply shows up as its own code.
                instanceFollowRedirects = false
            }
            val code = conn.responseCode
            conn.disconnect()
            // Only the probe's own 204 counts: a captive portal answers with a redirect or a page.
            e2eOk = code == java.net.HttpURLConnection.HTTP_NO_CONTENT
            "HTTP $code"
        } catch (e: Exception) {
            e.message ?: "no route"
        }
        steps.add(
            DiagStep(
                "e2e",
                "Выход в интернет (E2E 204)",
                e2eOk,
                System.currentTimeMillis() - t0,
                e2eDetail,
            ),
        )

        // For example, 4 passes out of 5 on Wi‑Fi gives "4/5 … (wifi)" and ok = false. The network
        // step always reports 0 ms.
        val okCount = steps.count { it.ok }
        return DiagReport(
            ok = okCount == steps.size,
            netType = netType,
            summary = "$okCount/${steps.size} проверок пройдено ($netType)",
            steps = steps,
        )
    }
}
