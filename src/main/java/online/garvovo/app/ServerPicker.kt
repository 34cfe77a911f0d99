/*
 * Turns proxy configs into server lists, local configs and reachability checks for the UI.
 * parseNodes reads a sing-box config and parseXrayNodes reads a JSON array of Xray outbounds; both
 * produce ServerNode lists. ping and label turn a node into a display string with its measured TCP
 * connect time. A chosen tag goes back either into the sing-box selector through applySelected or
 * into buildXrayConfig. The Xray config listens on a local socks port, and
 * buildSingboxTunnelToSocks points a sing-box socks outbound at that same port; both default to
 * XrayBridge.SOCKS_PORT. The object keeps no state between calls.
 */
package online.garvovo.app

import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Выбор сервера: разбор sing-box- и Xray-конфигов, сборка конфигов для локального socks
 * и TCP-пинг серверов.
 */
object ServerPicker {

    /**
     * Negative sentinels cannot clash with real timings, because ping reports at least 1 ms for
     * any successful connect.
     */
    const val PING_UDP = -2   // UDP-протокол — TCP-пинг неприменим
    const val PING_FAIL = -1

    /**
     * Outbound types that parseNodes skips when no GarvoVo selector lists the servers.
     */
    private val GROUP_TYPES = setOf("selector", "urltest", "direct", "block", "dns")

    /**
     * Строка метки по протоколу: shadowsocks с detour-ом shadowtls → "ShadowTLS",
     * VLESS — по transport/REALITY.
     */
    private fun protocolLabel(o: JSONObject, detour: JSONObject?): String = when (o.optString("type")) {
        "shadowsocks" -> if (detour?.optString("type") == "shadowtls") "ShadowTLS" else "Shadowsocks"
        "anytls" -> "AnyTLS"
        "vless" -> {
            // The transport is checked before REALITY, so a ws outbound with REALITY enabled is
            // labelled "VLESS WebSocket". An unknown type falls through to the raw type string.
            val transport = o.optJSONObject("transport")?.optString("type").orEmpty()
            val tls = o.optJSONObject("tls")
            val reality = tls?.optJSONObject("reality")
            when {
                transport == "ws" -> "VLESS WebSocket"
                transport == "grpc" -> "VLESS gRPC"
                reality != null && reality.optBoolean("enabled") -> "VLESS Reality"
                else -> "VLESS"
            }
        }
        "trojan" -> "Trojan"
        "hysteria2" -> "Hysteria2"
        "tuic" -> "TUIC"
        "wireguard" -> "WireGuard"
        else -> o.optString("type")
    }

    /** Ручной выбор сервера: переносит выбранный тег в `default` GarvoVo-селектора. */
    fun applySelected(singboxJson: String, selectedTag: String): String {
        // Blank input and unparseable JSON both return the config unchanged. A tag that is not a
        // member of the selector also leaves it unchanged, so the default can never name an
        // outbound the selector does not hold.
        if (selectedTag.isNullOrBlank() || singboxJson.isNullOrBlank()) return singboxJson
        return try {
            val root = JSONObject(singboxJson)
            val outbounds = root.optJSONArray("outbounds") ?: return singboxJson
            for (i in 0 until outbounds.length()) {
                val o = outbounds.optJSONObject(i) ?: continue
                // Every outbound named GarvoVo that is a selector is updated.
                if (o.optString("tag") != "GarvoVo" || o.optString("type") != "selector") continue
                val members = o.optJSONArray("outbounds") ?: JSONArray()
                var contains = false
                for (j in 0 until members.length()) {
                    if (members.optString(j) == selectedTag) contains = true
                }
                if (contains) o.put("default", selectedTag)
            }
            root.toString()
        } catch (_: Exception) { singboxJson }
    }

    /** Локальный sing-box-конфиг: всё через socks GarvoVo на socksPort, при directRu RU-домены — напрямую. */
    fun buildSingboxTunnelToSocks(socksPort: Int = XrayBridge.SOCKS_PORT, directRu: Boolean = true): String {
        // The socks outbound points at the loopback port where buildXrayConfig's socks-in inbound
        // listens. Both sides must use the same port.
        val outbounds = JSONArray()
            .put(JSONObject().put("type", "socks").put("tag", "GarvoVo")
                .put("server", "127.0.0.1").put("server_port", socksPort))
            .put(JSONObject().put("type", "direct").put("tag", "direct"))
        val rules = JSONArray()
        if (directRu) {
            // Domain suffixes go to the direct outbound. They are added only when directRu is
            // true; otherwise the rule list is empty and everything reaches final.
            val ru = JSONArray(listOf(".ru", ".su", ".xn--p1ai", "gosuslugi.ru", "sberbank.ru", "tbank.ru",
                "vtb.ru", "alfabank.ru", "ozon.ru", "wildberries.ru", "yandex.ru", "vk.com", "mail.ru"))
            rules.put(JSONObject().put("domain_suffix", ru).put("outbound", "direct"))
        }
        val route = JSONObject().put("rules", rules).put("final", "GarvoVo");
        return JSONObject().put("outbounds", outbounds).put("route", route).toString()
    }

    /** Xray-конфиг для локального socks-входа: приватные IP и direct-домены — напрямую,
     *  остальное — на выбранный сервер или на балансировщик leastPing «Авто». */
    fun buildXrayConfig(xrayOutboundsJson: String, directDomains: List<String>, selectedTag: String,
                        socksPort: Int = XrayBridge.SOCKS_PORT, directRu: Boolean = true,
                        splitMode: String = "exclude", splitDomains: List<String> = emptyList(),
                        patchXhttpPadding: Boolean = false): String {
        val xrayOutbounds = JSONArray(xrayOutboundsJson)
        // Цель — выбранный тег, если он есть среди исходящих; иначе первый не российский, иначе первый.
        val target = selectedTag.takeIf { tag ->
            tag.isNotBlank()
        }?.takeIf { tag ->
            (0 until xrayOutbounds.length()).any { xrayOutbounds.optJSONObject(it)?.optString("tag") == tag }
        } ?: run {
            var foreign = ""
            for (i in 0 until xrayOutbounds.length()) {
                val tag = xrayOutbounds.optJSONObject(i)?.optString("tag").orEmpty()
                if (tag.isNotBlank() && !tag.lowercase().contains("россия") && !tag.lowercase().contains("russia")) {
                    foreign = tag
                    break
                }
            }
            if (foreign.isBlank()) foreign = xrayOutbounds.optJSONObject(0)?.optString("tag").orEmpty()
            foreign
        }

        val outbounds = JSONArray()
        // Two passes, first copying the target and then the rest, put the target at index 0. Xray
        // uses the first outbound when no rule matches. Outbounds with a blank tag are dropped in
        // both passes.
        for (needTarget in listOf(true, false)) for (i in 0 until xrayOutbounds.length()) {
            val o = xrayOutbounds.optJSONObject(i) ?: continue
            if (o.optString("tag").isNullOrBlank() || (o.optString("tag") == target) != needTarget) continue
            val json = JSONObject()
            // Fields named label or starting with "_" are not copied into the Xray config.
            // parseXrayNodes reads label for display.
            for (key in o.keys()) if (key != "label" && !key.startsWith("_")) json.put(key, o.get(key))
            // XHTTP: добавляем xPaddingBytes, если он не задан.
            if (patchXhttpPadding) {
                val ss = json.optJSONObject("streamSettings")
                if (ss != null && ss.optString("network") == "xhttp") {
                    val xs = ss.optJSONObject("xhttpSettings") ?: JSONObject()
                    // A value that is already set is kept. The object is put back because a new
                    // one is created when xhttpSettings was absent.
                    if (!xs.has("xPaddingBytes")) xs.put("xPaddingBytes", "200-1200")
                    ss.put("xhttpSettings", xs)
                }
            }
            outbounds.put(json)
        }
        outbounds.put(JSONObject().put("protocol", "freedom").put("tag", "direct"))
        outbounds.put(JSONObject().put("protocol", "blackhole").put("tag", "block"))

        val privateIp = JSONArray(listOf("10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16", "127.0.0.0/8",
            "169.254.0.0/16", "100.64.0.0/10", "::1/128", "fc00::/7", "fe80::/10"))

        val include = splitMode == "include"
        // Normalization example: " .Example.COM. " becomes "example.com" and then
        // "domain:example.com". Entries that already contain ":" keep their own prefix.
        val splitDomainSet = splitDomains
            .map { it.trim().trim('.').lowercase() }
            .filter { it.isNotBlank() }
            .toMutableList()
        val splitDomainRules = splitDomainSet.map { domain ->
            if (domain.contains(":")) domain else "domain:$domain"
        }
        val proxyTags = (0 until outbounds.length())
            .mapNotNull { i -> outbounds.optJSONObject(i)?.optString("tag")?.takeIf { tag ->
                tag.isNotBlank() && tag != "direct" && tag != "block"
            } }
        // Names containing "россия" or "russia" are left out of the pool only if at least two
        // other proxies remain. With ["Россия 1", "Germany"] the filtered list has one tag, so the
        // pool falls back to both.
        val foreignPool = proxyTags.filterNot { tag ->
            val lower = tag.lowercase()
            lower.contains("россия") || lower.contains("russia")
        }.takeIf { it.size >= 2 } ?: proxyTags
        // A blank tag or either Auto label counts as automatic. The balancer is used only in that
        // case and only with two or more pooled tags.
        val manualServer = selectedTag.isNotBlank() && selectedTag != "⚡ Авто" && selectedTag != "⚡ Auto"
        val autoPool = !manualServer && foreignPool.size >= 2

        // The private-IP rule comes first, so those ranges stay direct in every mode.
        val rules = JSONArray().put(JSONObject().put("type", "field").put("ip", privateIp).put("outboundTag", "direct"))
        // In include mode only the listed domains are proxied and everything else goes direct.
        // directDomains and directRu are not used in this branch.
        if (include && splitDomainRules.isNotEmpty()) {
            val include = JSONObject().put("type", "field").put("domain", JSONArray(splitDomainRules))
            if (autoPool) include.put("balancerTag", "auto-bal") else include.put("outboundTag", target)
            rules.put(include)
            rules.put(JSONObject().put("type", "field").put("network", "tcp,udp").put("outboundTag", "direct"))
        } else {
            // In exclude mode directDomains and the split list go direct. The catch-all rule after
            // them sends the rest to the balancer or the target.
            if (directRu && directDomains.isNotEmpty())
                rules.put(JSONObject().put("type", "field").put("domain", JSONArray(directDomains)).put("outboundTag", "direct"))
            if (splitDomainRules.isNotEmpty())
                rules.put(JSONObject().put("type", "field").put("domain", JSONArray(splitDomainRules)).put("outboundTag", "direct"))

            val fallback = JSONObject().put("type", "field").put("network", "tcp,udp")
            if (autoPool) fallback.put("balancerTag", "auto-bal") else fallback.put("outboundTag", target)
            rules.put(fallback)
        }

        val inbound = JSONObject().put("tag", "socks-in").put("listen", "127.0.0.1").put("port", socksPort)
            .put("protocol", "socks").put("settings", JSONObject().put("udp", true).put("auth", "noauth"))
            .put("sniffing", JSONObject().put("enabled", true)
                .put("destOverride", JSONArray(listOf("http", "tls", "quic"))).put("routeOnly", false))

        val routing = JSONObject().put("domainStrategy", "AsIs").put("rules", rules)
        // The balancer, its rules and the observatory are all gated on autoPool. A balancerTag
        // rule therefore never refers to a balancer that is missing.
        if (autoPool) {
            routing.put("balancers", JSONArray().put(JSONObject().put("tag", "auto-bal")
                .put("selector", JSONArray(foreignPool))
                .put("strategy", JSONObject().put("type", "leastPing"))))
        }
        return JSONObject()
            .put("log", JSONObject().put("loglevel", "warning"))
            .put("dns", JSONObject().put("servers", JSONArray(listOf("1.1.1.1", "77.88.8.8"))))
            .put("inbounds", JSONArray().put(inbound)).put("outbounds", outbounds)
            .put("routing", routing).also { config ->
                if (autoPool) {
                    // burstObservatory probes the same tags the balancer selects from, which gives
                    // leastPing its measurements.
                    config.put("burstObservatory", JSONObject()
                        .put("subjectSelector", JSONArray(foreignPool))
                        .put("pingConfig", JSONObject()
                            .put("destination", "https://www.gstatic.com/generate_204")
                            .put("interval", "30s").put("sampling", 3).put("timeout", "5s")))
                }
            }.toString(2)
    }

    /**
     * Example: a ping of 42 gives "Germany · 42 мс". null gives just the tag, and PING_FAIL or 0
     * gives the cross mark.
     */
    fun label(node: ServerNode, ping: Int?): String {
        val p = when {
            ping == null -> ""
            ping > 0 -> " · $ping мс"
            ping == PING_UDP -> " · UDP"
            else -> " · ❌"
        }
        return node.tag + p
    }

    /** Серверы из sing-box-конфига: участники селектора GarvoVo, иначе все не групповые исходящие. */
    fun parseNodes(singboxJson: String): List<ServerNode> {
        if (singboxJson.isNullOrBlank()) return emptyList()
        return try {
            val outbounds = JSONObject(singboxJson).optJSONArray("outbounds") ?: JSONArray()
            // If tags repeat, the later outbound replaces the earlier one.
            val byTag = HashMap<String, JSONObject>()
            for (i in 0 until outbounds.length()) {
                val o = outbounds.optJSONObject(i) ?: continue
                val tag = o.optString("tag")
                if (tag.isNotEmpty()) byTag[tag] = o
            }
            val orderedTags = mutableListOf<String>()
            val selector = byTag["GarvoVo"]
            // Selector members keep their listed order. Members with no matching outbound are
            // dropped later by mapNotNull.
            if (selector != null && selector.optString("type") == "selector") {
                val members = selector.optJSONArray("outbounds") ?: JSONArray()
                for (i in 0 until members.length()) orderedTags.add(members.optString(i))
            }
            if (orderedTags.isEmpty()) {
                // Without a usable selector, order follows HashMap iteration, not the config
                // order.
                for ((tag, o) in byTag) if (o.optString("type") !in GROUP_TYPES) orderedTags.add(tag)
            }
            orderedTags.mapNotNull { tag ->
                val o = byTag[tag] ?: return@mapNotNull null
                val type = o.optString("type")
                val detourTag = o.optString("detour")
                val detour = if (detourTag.isNotEmpty()) byTag[detourTag] else null
                if (type == "urltest") {
                    // A urltest group gets no address. ping returns PING_FAIL for it without
                    // touching the network.
                    ServerNode(tag, type, "", 0, true, "Лучший сервер")
                } else {
                    // адрес и порт берём у detour-исходящего, если он есть
                    val endpoint = detour ?: o
                    // Example: a shadowsocks outbound with detour pointing at a shadowtls outbound
                    // shows the shadowtls server and port and is labelled "ShadowTLS".
                    ServerNode(tag, type, endpoint.optString("server"), endpoint.optInt("server_port"),
                        false, protocolLabel(o, detour))
                }
            }
        } catch (_: Exception) { emptyList() }
    }

    /** Серверы из списка Xray-исходящих для списка в UI. */
    fun parseXrayNodes(xrayOutboundsJson: String): List<ServerNode> {
        if (xrayOutboundsJson.isNullOrBlank()) return emptyList()
        return try {
            val outbounds = JSONArray(xrayOutboundsJson)
            val nodes = ArrayList<ServerNode>(outbounds.length())
            for (i in 0 until outbounds.length()) {
                val o = outbounds.optJSONObject(i) ?: continue
                val tag = o.optString("tag")
                if (tag.isNullOrBlank()) continue
                val label = o.optString("label", "Xray")
                val settings = o.optJSONObject("settings")
                // The address and port come from the first vnext entry, or else from the first
                // servers entry. If both are absent the node has an empty host and port 0, which
                // ping treats as PING_FAIL.
                val v = settings?.optJSONArray("vnext")?.optJSONObject(0)
                    ?: settings?.optJSONArray("servers")?.optJSONObject(0)
                nodes.add(ServerNode(tag, "xray", v?.optString("address") ?: "", v?.optInt("port", 0) ?: 0, false, label))
            }
            // «⚡ Авто» — только когда не российских серверов ≥2.
            val foreign = nodes.count { !it.tag.lowercase().let { n -> n.contains("россия") || n.contains("russia") } }
            // The synthetic entry is placed at index 0. Its tag "⚡ Авто" is one buildXrayConfig
            // treats as automatic selection.
            if (foreign >= 2) nodes.add(0, ServerNode("⚡ Авто", "urltest", "", 0, true, "Лучший сервер"))
            nodes
        } catch (_: Exception) { emptyList() }
    }

    /** TCP-пинг в мс; PING_UDP для UDP-протоколов, PING_FAIL — для auto, без адреса или недоступен. */
    fun ping(node: ServerNode, timeoutMs: Int = 2000): Int {
        // This check runs before the UDP check, so a UDP-type node with no host reports PING_FAIL
        // rather than PING_UDP.
        if (node.isAuto || node.host.isNullOrBlank() || node.port <= 0) return PING_FAIL
        if (node.type == "hysteria2" || node.type == "hysteria" || node.type == "tuic" || node.type == "wireguard") return PING_UDP
        return try {
            val start = System.nanoTime()
            // Only the TCP connect is timed; any exception, including a timeout, becomes
            // PING_FAIL. Clamping to at least 1 keeps a sub-millisecond connect from reading as 0,
            // which label shows as failure.
            Socket().use { it.connect(InetSocketAddress(node.host, node.port), timeoutMs) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceAtLeast(1)
        } catch (_: Exception) { PING_FAIL }
    }
}
