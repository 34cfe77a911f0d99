/*
 * Builds a multi-line report of the exit IP, VPN state, DNS mode and reachability of four sites,
 * with all network calls on the IO dispatcher. While the service runs, every request goes through
 * the local proxy, so the results reflect the tunnel; otherwise requests go direct.
 */
package online.garvovo.app

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkIpSummary(activity: MainActivity): String = withContext(Dispatchers.IO) {
            val vpnOn = GarvoVoService.isRunning()
            // If VPN is on, route the checks through the local HTTP proxy (127.0.0.1:20811).
            val proxy: java.net.Proxy = if (vpnOn) java.net.Proxy(
                java.net.Proxy.Type.HTTP, java.net.InetSocketAddress("127.0.0.1", LibboxBridge.MIXED_PORT),
            ) else java.net.Proxy.NO_PROXY

            // Any failure, such as a timeout, a body that is not JSON or a missing field, leaves
            // the dash, so the report always has an IP value.
            var exitIp = "—"
            try {
                val c = java.net.URL("https://cdn.provider.example/api/ip").openConnection(proxy) as java.net.HttpURLConnection
                c.connectTimeout = 5000; c.readTimeout = 5000
                val body = c.inputStream.bufferedReader().use { it.readText() }
                exitIp = org.json.JSONObject(body).optString("ip", "—")
            } catch (_: Exception) {}

            val targets = listOf(
                "YouTube" to "https://www.youtube.com/generate_204",
                "ChatGPT" to "https://chatgpt.com/",
                "Telegram" to "https://t.me/",
                "Google" to "https://www.google.com/generate_204",
            )
            val rows = ArrayList<String>()
            for ((name, url) in targets) {
                var ok = false; var ms = 0L
                // Time is measured from before the connection opens, so it includes connect time;
                // it is shown only for successful checks.
                val start = SystemClock.elapsedRealtime()
                try {
                    val c = java.net.URL(url).openConnection(proxy) as java.net.HttpURLConnection
                    c.requestMethod = "HEAD"
                    c.connectTimeout = 4500; c.readTimeout = 4500
                    // Success is decided by codeIsOk on the response; any exception counts as
                    // unreachable.
                    ok = activity.codeIsOk(c)
                } catch (_: Exception) { ok = false }
                ms = SystemClock.elapsedRealtime() - start
                rows.add("${if (ok) "🟢" else "🔴"} $name: ${if (ok) "$ms мс" else "недоступен"}")
            }

            // Shows the fake_dns preference, defaulting to the system label when it is unset.
            val dns = if (activity.prefs.getBoolean("fake_dns", false)) "FakeDNS" else "Системный"
            buildString {
                append("🌐 Внешний IP: ").append(exitIp).append('\n')
                // Running state is read again here, so it can differ from the value that chose the
                // proxy if the service changed during the checks.
                append("🛡 Статус: ").append(if (GarvoVoService.isRunning()) "✅ VPN активен" else "⏸ VPN выключен")
                append(" · DNS: ").append(dns).append("\n\n")
                append(rows.joinToString("\n"))
            }
        }
