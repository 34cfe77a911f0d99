/*
 * Talks to the subscription server with JSON over HTTP POST: call picks the bases, adds the token
 * and the install id to every body and tries each base until one answers. parseProfile turns the
 * profile answer into an AppProfile, filling defaults for missing fields; fetchConfig stores each
 * error-free answer as cached_profile, which cachedProfile parses again, e.g. for GarvoVoService
 * when it picks a core. The update check and the APK download go on to the fixed mirrors after the
 * configured base. fetchConfig lets failures through; the other public calls turn them into null,
 * false or a fixed message.
 */
package online.garvovo.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

/**
 * Сервер подписки: профиль, устройства, привязка по коду, промокоды, обновления, отзывы, диагностика.
 * Blocking calls: callers run them off the main thread. The API base is the scheme, host and port of the
 * subscription link, else the "api_base" preference, else the mirrors in turn; the token is the link's
 * last path segment or the bare token itself.
 */
object ApiClient {

    /**
     * Tried in this order, only when the token is not a link and api_base is empty.
     */
    private val MIRRORS = listOf(
        "https://api.service.example",
        "https://api2.service.example",
        "https://mirror.service.example",
    )

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("garvovo", Context.MODE_PRIVATE)

    private fun isLink(raw: String) = raw.trim().let { it.startsWith("http://") || it.startsWith("https://") }

    private fun bases(ctx: Context, raw: String): List<String> {
        if (isLink(raw)) {
            val u = URL(raw.trim())
            return listOf(u.protocol + "://" + u.host + (if (u.port != -1) ":" + u.port else ""))
        }
        val pref = prefs(ctx).getString("api_base", "").orEmpty().trim().trimEnd('/')
        return if (pref.isNotEmpty()) listOf(pref) else MIRRORS
    }

    /** The update check and the download try the mirrors after the configured base. */
    private fun basesThenMirrors(ctx: Context, raw: String) = (bases(ctx, raw) + MIRRORS).distinct()

    /**
     * A link's last non-empty path segment, so a trailing slash is ignored and a link with no path
     * gives an empty token; the query is never part of it.
     */
    private fun token(raw: String): String {
        val t = raw.trim()
        if (!isLink(t)) return t
        return URL(t).path.split('/').lastOrNull { it.isNotEmpty() }.orEmpty()
    }

    /** One id per install, made on first use. */
    private fun hwid(ctx: Context): String {
        val sp = prefs(ctx)
        // A stored blank id counts as missing. The new id is returned at once while apply writes
        // it in the background.
        sp.getString("hwid", null)?.takeIf { it.isNotBlank() }?.let { return it }
        val id = UUID.randomUUID().toString()
        sp.edit().putString("hwid", id).apply()
        return id
    }

    @Suppress("DEPRECATION")
    private fun installed(ctx: Context): Pair<String, Int> = try {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        Pair(pi.versionName.orEmpty(), pi.versionCode)
    } catch (_: Exception) { Pair("", 0) }

    /** POSTs JSON (with token and hwid) to each base in turn; the first answer wins, else the last failure is thrown. */
    private fun call(ctx: Context, raw: String, path: String, body: JSONObject, bases: List<String> = bases(ctx, raw)): JSONObject {
        // Adds to the caller's own object, overwriting any token or hwid keys it already had.
        body.put("token", token(raw)).put("hwid", hwid(ctx))
        // Kept when bases is empty, so an empty list still throws.
        var last: Exception = IOException("no API base")
        for (base in bases) {
            try {
                val c = URL(base + path).openConnection() as HttpURLConnection
                try {
                    c.connectTimeout = 8000
                    c.readTimeout = 15000
                    c.requestMethod = "POST"
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    c.outputStream.use { it.write(body.toString().toByteArray()) }
                    // A 4xx or 5xx answer is still read and returned, so it does not move on to
                    // the next base; only an exception does, such as a refused connection, a
                    // timeout, a missing error body or a body that is not JSON.
                    val stream = if (c.responseCode >= 400) c.errorStream else c.inputStream
                    return JSONObject(stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty())
                } finally {
                    // Runs on return too, before the answer reaches the caller.
                    c.disconnect()
                }
            } catch (e: Exception) {
                last = e
            }
        }
        throw last
    }

    /**
     * A null array gives an empty list; non-string items come back in their string form.
     */
    private fun strings(a: JSONArray?): List<String> = (0 until (a?.length() ?: 0)).map { a!!.optString(it) }

    /**
     * Items that are not objects are dropped, unlike in strings.
     */
    private fun objects(a: JSONArray?): List<JSONObject> = (0 until (a?.length() ?: 0)).mapNotNull { a!!.optJSONObject(it) }

    /**
     * Absent fields take defaults: status "error", devices limit 1, currency RUB, core "auto"
     * (also when blank), empty strings and zeros elsewhere; boundDevicesCount is the length of the
     * parsed list.
     */
    private fun parseProfile(j: JSONObject, fromCache: Boolean): AppProfile {
        val devices = objects(j.optJSONArray("devices")).map {
            BoundDevice(it.optString("hwid"), it.optString("app"), it.optString("os"), it.optLong("last_seen"), it.optString("label"))
        }
        val pricing = j.optJSONObject("pricing")?.let { p ->
            Pricing(
                devices = strings(p.optJSONArray("devices")).mapNotNull { it.toIntOrNull() },
                currentDevices = p.optInt("current_devices"),
                payBase = p.optString("pay_base"),
                periods = objects(p.optJSONArray("periods")).map { o ->
                    val prices = o.optJSONObject("prices")
                    PricePeriod(
                        o.optInt("days"), o.optString("title"), o.optString("bonus"),
                        prices?.keys()?.asSequence()?.associate { it.toInt() to prices.optInt(it) }.orEmpty(),
                        o.optDouble("price_usd", 0.0), o.optInt("price_stars"), o.optString("pay_url"),
                    )
                },
                singlePlan = p.optBoolean("single_plan"),
                currency = p.optString("currency", "RUB"),
                priceNotice = p.optString("price_notice"),
                noHikeNote = p.optString("no_hike_note"),
                paymentProvider = p.optString("payment_provider"),
                recurringAvailable = p.optBoolean("recurring_available"),
            )
        }
        val loads = j.optJSONObject("server_loads")
        return AppProfile(
            status = j.optString("status", "error"),
            daysLeft = j.optInt("days_left"),
            devicesLimit = j.optInt("devices_limit", 1),
            boundDevicesCount = devices.size,
            boundDevices = devices,
            renewUrl = j.optString("renew_url"),
            tgProxyUrl = j.optString("tg_proxy_url"),
            singboxJson = j.optJSONObject("singbox")?.toString().orEmpty(),
            error = j.optString("error"),
            fromCache = fromCache,
            expireTs = j.optLong("expire_ts"),
            plans = objects(j.optJSONArray("plans")).map {
                Plan(it.optInt("days"), it.optString("title"), it.optString("bonus"), it.optInt("price"), it.optInt("devices"), it.optString("pay_url"))
            },
            pricing = pricing,
            userId = j.optLong("user_id"),
            xrayOutboundsJson = j.optJSONArray("xray_outbounds")?.toString().orEmpty(),
            xrayDirectDomains = strings(j.optJSONArray("xray_direct_domains")),
            lang = j.optString("lang"),
            loyaltyTitle = j.optJSONObject("loyalty")?.optString("title").orEmpty(),
            loyaltyPaidDays = j.optJSONObject("loyalty")?.optInt("paid_days") ?: 0,
            trustAvailable = j.optBoolean("trust_available"),
            serverLoads = loads?.keys()?.asSequence()?.associateWith { loads.optInt(it) }.orEmpty(),
            yearUpgradeLabel = j.optJSONObject("year_upgrade")?.optString("label").orEmpty(),
            yearUpgradeUrl = j.optJSONObject("year_upgrade")?.optString("url").orEmpty(),
            recommendedCore = j.optString("recommended_core", "auto").ifBlank { "auto" },
        )
    }

    /** Network failure throws; an error answer comes back with `error` set; a good answer is cached. */
    fun fetchConfig(ctx: Context, raw: String, familySafe: Boolean, adBlock: Boolean): AppProfile {
        val ans = call(ctx, raw, "/api/profile", JSONObject()
            .put("family_safe", familySafe).put("ad_block", adBlock)
            .put("app", "GarvoVo " + installed(ctx).first).put("os", "Android " + Build.VERSION.RELEASE))
        val p = parseProfile(ans, false)
        // Only answers without error are cached, as raw JSON, so a failed refresh leaves the last
        // good profile in place.
        if (p.error.isBlank()) prefs(ctx).edit().putString("cached_profile", ans.toString()).apply()
        return p
    }

    fun cachedProfile(ctx: Context): AppProfile? = prefs(ctx).getString("cached_profile", null)?.let {
        // An unreadable cache gives null rather than an exception.
        try { parseProfile(JSONObject(it), true) } catch (_: Exception) { null }
    }

    fun checkAppUpdate(ctx: Context, raw: String, channel: String = "stable"): AppUpdateInfo? = try {
        val j = call(ctx, raw, "/api/update", JSONObject().put("channel", channel), basesThenMirrors(ctx, raw))
        // version_code and version are required: either one missing makes checkAppUpdate return
        // null. Newer means a higher code than the installed one.
        val code = j.getInt("version_code")
        AppUpdateInfo(j.getString("version"), code, code > installed(ctx).second, j.optString("download_url"), j.optString("sha256"))
    } catch (_: Exception) { null }

    /** Fetches the build with this SHA-256 into dst; a body that does not match is deleted. */
    fun downloadApkUpdate(ctx: Context, raw: String, dst: File, sha256: String): Boolean {
        // Bases come in basesThenMirrors order: with api_base set, that base then the three
        // mirrors; distinct keeps first positions so each is tried once.
        for (base in basesThenMirrors(ctx, raw)) {
            try {
                val c = URL("$base/download/$sha256").openConnection() as HttpURLConnection
                c.connectTimeout = 8000
                c.readTimeout = 30000
                try {
                    // A non-200 status skips to the next base; the finally still disconnects.
                    if (c.responseCode != 200) continue
                    // The hash is computed while the body is written, in one pass.
                    val md = MessageDigest.getInstance("SHA-256")
                    c.inputStream.use { input ->
                        dst.outputStream().use { out ->
                            val buf = ByteArray(16384)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                md.update(buf, 0, n)
                                out.write(buf, 0, n)
                            }
                        }
                    }
                    // Lowercase hex, compared case-insensitively with the trimmed expected value;
                    // a mismatch deletes the file and returns false at once without trying other
                    // bases.
                    val got = md.digest().joinToString("") { "%02x".format(it) }
                    if (got.equals(sha256.trim(), ignoreCase = true)) return true
                    dst.delete()
                    return false
                } finally {
                    c.disconnect()
                }
            } catch (_: Exception) {
                // Any failure, a cut-off download included, deletes the partial file and moves to
                // the next base.
                dst.delete()
            }
        }
        return false
    }

    fun renameDevice(ctx: Context, raw: String, hwidPrefix: String, label: String): Boolean = try {
        // False on any failure or when the answer lacks ok true.
        call(ctx, raw, "/api/device/rename", JSONObject().put("hwid_prefix", hwidPrefix).put("label", label)).optBoolean("ok")
    } catch (_: Exception) { false }

    fun unlinkDevice(ctx: Context, raw: String, hwidPrefix: String): Boolean = try {
        call(ctx, raw, "/api/device/unlink", JSONObject().put("hwid_prefix", hwidPrefix)).optBoolean("ok")
    } catch (_: Exception) { false }

    private fun okMessage(ctx: Context, raw: String, path: String, body: JSONObject): Pair<Boolean, String> = try {
        val j = call(ctx, raw, path, body)
        // The message falls back to the error field; with no answer at all the fixed no-connection
        // text is returned.
        Pair(j.optBoolean("ok"), j.optString("message").ifBlank { j.optString("error") })
    } catch (e: Exception) { Pair(false, "Нет связи с сервером") }

    fun redeemVoucher(ctx: Context, raw: String, code: String): Pair<Boolean, String> =
        okMessage(ctx, raw, "/api/voucher", JSONObject().put("code", code))

    fun activateTrustDay(ctx: Context, raw: String): Pair<Boolean, String> =
        okMessage(ctx, raw, "/api/trust-day", JSONObject())

    /** Second is HTML. */
    fun checkEmailBreach(ctx: Context, raw: String, email: String, lang: String): Pair<Boolean, String> = try {
        val j = call(ctx, raw, "/api/email-check", JSONObject().put("email", email).put("lang", lang))
        Pair(j.optBoolean("ok"), j.optString("html"))
    } catch (_: Exception) { Pair(false, "<b>Нет связи с сервером</b>") }

    fun requestPairCode(ctx: Context, raw: String): PairCodeResp? = try {
        val j = call(ctx, raw, "/api/pair/request", JSONObject())
        // Missing fields come back as empty strings and 0; null only when the call itself fails.
        PairCodeResp(j.optString("status"), j.optString("code"), j.optInt("expires_in"))
    } catch (_: Exception) { null }

    fun pollPairCode(ctx: Context, raw: String, code: String): PairPollResp? = try {
        val j = call(ctx, raw, "/api/pair/poll", JSONObject().put("code", code))
        PairPollResp(j.optString("status"), j.optString("token"), j.optString("subscription_url"))
    } catch (_: Exception) { null }

    fun sendCsiFeedback(ctx: Context, raw: String, uid: Long, rating: Int, reason: String, core: String, net: String, node: String) {
        try {
            // The answer is ignored and failures are swallowed.
            call(ctx, raw, "/api/feedback", JSONObject().put("uid", uid).put("rating", rating).put("reason", reason)
                .put("core", core).put("net", net).put("node", node))
        } catch (_: Exception) {
        }
    }

    fun sendAppPing(ctx: Context, raw: String, userId: Long, version: String, core: String, lang: String, err: String?, net: String?, node: String?) {
        try {
            // org.json drops a key put with null, so an absent err, net or node is left out of the
            // body.
            call(ctx, raw, "/api/ping", JSONObject().put("user_id", userId).put("version", version).put("core", core)
                .put("lang", lang).put("err", err).put("net", net).put("node", node))
        } catch (_: Exception) {
        }
    }

    /** Returns the short code support asks for, or null. */
    fun uploadDiagnostics(ctx: Context, raw: String, json: String): String? = try {
        // The report string must be valid JSON, else null; a blank code also gives null.
        call(ctx, raw, "/api/diagnostics", JSONObject().put("report", JSONObject(json))).optString("code").ifBlank { null }
    } catch (_: Exception) { null }
}
