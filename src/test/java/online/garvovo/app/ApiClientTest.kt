/*
 * Checks ApiClient's calls against an in-process backend created for each test. The calls cover
 * subscription fetch and its cache, device binding, renaming and unlinking, vouchers, the trust
 * day, the email breach check, pairing codes, app updates, feedback, pings and diagnostics. Each
 * test gets a new account and its subscription link. Tests set up cases and check effects by
 * reading or changing the backend's accounts, vouchers, APKs, pings, feedback and diagnostics
 * directly. The "garvovo" preferences carry hwid and api_base into the client's calls, and the
 * profile cache is read back through cachedProfile.
 */
package online.garvovo.app

import android.content.Context
import backend.GarvoBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

/** ApiClient against the in-process backend stand-in (stubs/jvm/backend). */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var be: GarvoBackend
    private lateinit var ctx: Context
    private lateinit var acc: GarvoBackend.Account
    private lateinit var link: String

    @Before
    fun setUp() {
        be = GarvoBackend.start(0)
        ctx = RuntimeEnvironment.getApplication()
        acc = be.accounts.getValue(be.command("account"))
        link = be.baseUrl() + "/sub/" + acc.token
    }

    @After
    fun tearDown() = be.stop()

    private fun prefs() = ctx.getSharedPreferences("garvovo", Context.MODE_PRIVATE)

    @Test
    fun unpaidProfileHasNoConfigButRegistersTheDevice() {
        val p = ApiClient.fetchConfig(ctx, link, false, false)
        assertEquals("expired", p.status)
        assertEquals(0, p.daysLeft)
        assertEquals("", p.singboxJson)
        assertEquals("", p.xrayOutboundsJson)
        // Even an unpaid fetch binds a device: the only bound hwid is the one the client stored in
        // preferences.
        assertEquals(listOf(prefs().getString("hwid", null)), p.boundDevices.map { it.hwid })
        assertEquals(acc.userId, p.userId)
        // Pricing is sent even when unpaid: four periods, each priced for 1, 2, 3 and 5 devices.
        assertEquals(listOf(30, 90, 180, 365), p.pricing!!.periods.map { it.days })
        assertEquals(setOf(1, 2, 3, 5), p.pricing!!.periods[0].prices.keys)
    }

    @Test
    fun paidProfileCarriesNodesAndIsCached() {
        acc.daysLeft = 30
        ApiClient.fetchConfig(ctx, link, false, false)
        // Two fetches still leave exactly one device on the account, so fetching again does not
        // bind a second device.
        val p = ApiClient.fetchConfig(ctx, link, true, true)
        assertEquals("active", p.status)
        val tags = ServerPicker.parseNodes(p.singboxJson).map { it.tag }
        // The first tag is the automatic entry; server loads cover every other tag.
        assertEquals(listOf("⚡ Авто", "🇳🇱 Нидерланды", "🇩🇪 Германия", "🇫🇮 Финляндия", "🇷🇺 Россия"), tags)
        assertEquals(tags.drop(1).toSet(), p.serverLoads.keys)
        // Only the three non-automatic Xray nodes are counted.
        assertEquals(3, ServerPicker.parseXrayNodes(p.xrayOutboundsJson).count { !it.isAuto })
        assertEquals(1, acc.devices.size)
        val cached = ApiClient.cachedProfile(ctx)!!
        assertTrue(cached.fromCache)
        assertEquals(p.singboxJson, cached.singboxJson)
    }

    @Test
    fun networkFailureThrowsAndTheCacheRemains() {
        ApiClient.fetchConfig(ctx, link, false, false)
        // With the backend stopped, the fetch throws IOException, yet the profile from the first
        // fetch can still be read from the cache.
        be.stop()
        assertThrows(IOException::class.java) { ApiClient.fetchConfig(ctx, link, false, false) }
        assertTrue(ApiClient.cachedProfile(ctx)!!.fromCache)
    }

    @Test
    fun bareTokenUsesApiBaseAndADeviceOverTheLimitIsRefused() {
        // A bare token, not a full link, is resolved against api_base. The hwid is set by hand so
        // that switching to a second id goes over the account's device limit.
        prefs().edit().putString("api_base", be.baseUrl()).putString("hwid", "first-device").commit()
        assertEquals("", ApiClient.fetchConfig(ctx, acc.token, false, false).error)
        prefs().edit().putString("hwid", "second-device").commit()
        val p = ApiClient.fetchConfig(ctx, acc.token, false, false)
        assertTrue(p.error.isNotBlank())
        // The refusal still reports the bound devices, and the backend keeps only the first
        // device.
        assertEquals(listOf("first-device"), p.boundDevices.map { it.hwid })
        assertEquals(listOf("first-device"), acc.devices.map { it.hwid })
        // The refused fetch leaves the cached profile as it was, with an empty error.
        assertEquals("", ApiClient.cachedProfile(ctx)!!.error)
    }

    @Test
    fun renameAndUnlinkByHwidPrefix() {
        ApiClient.fetchConfig(ctx, link, false, false)
        // Devices are addressed by an hwid prefix; here the first 8 characters are used.
        val prefix = acc.devices[0].hwid.take(8)
        assertTrue(ApiClient.renameDevice(ctx, link, prefix, "Pixel"))
        assertEquals("Pixel", ApiClient.fetchConfig(ctx, link, false, false).boundDevices[0].label)
        // A prefix that matches no device returns false.
        assertFalse(ApiClient.unlinkDevice(ctx, link, "zzzz"))
        assertTrue(ApiClient.unlinkDevice(ctx, link, prefix))
        assertTrue(acc.devices.isEmpty())
    }

    @Test
    fun voucherRefusedUnlessGrantedAndUsableOnce() {
        // An unknown code is refused. Once granted for 7 days, it adds 7 days, and a second use is
        // refused.
        assertFalse(ApiClient.redeemVoucher(ctx, link, "SPRING").first)
        be.vouchers["SPRING"] = 7
        assertTrue(ApiClient.redeemVoucher(ctx, link, "SPRING").first)
        assertEquals(7, acc.daysLeft)
        assertFalse(ApiClient.redeemVoucher(ctx, link, "SPRING").first)
    }

    @Test
    fun trustDayOnlyWhenGranted() {
        // The trust day is refused until the account allows it, and then it gives exactly one day.
        assertFalse(ApiClient.activateTrustDay(ctx, link).first)
        acc.trustAvailable = true
        assertTrue(ApiClient.activateTrustDay(ctx, link).first)
        assertEquals(1, acc.daysLeft)
    }

    @Test
    fun emailCheckAnswersHtml() {
        // The address is given in mixed case, and the answer is HTML naming the breached site.
        val (ok, html) = ApiClient.checkEmailBreach(ctx, link, "Test@example.com", "en")
        assertTrue(ok)
        assertTrue(html.contains("ExampleForum"))
    }

    @Test
    fun pairingCodeLinkedFromTheConsole() {
        prefs().edit().putString("api_base", be.baseUrl()).commit()
        // With an empty link, these calls reach the backend through the api_base set just above.
        val c = ApiClient.requestPairCode(ctx, "")!!
        assertTrue(c.code.matches(Regex("\\d{4}")))
        assertEquals("pending", ApiClient.pollPairCode(ctx, "", c.code)!!.status)
        // The backend's link command ties the code to an account and returns that account's token,
        // so the next poll carries the token and its subscription URL.
        val token = be.command("link ${c.code}")
        val r = ApiClient.pollPairCode(ctx, "", c.code)!!
        assertEquals(PairPollResp("linked", token, be.baseUrl() + "/sub/" + token), r)
        // The URL from the poll fetches the same account's profile.
        assertEquals(be.accounts.getValue(token).userId, ApiClient.fetchConfig(ctx, r.subscriptionUrl, false, false).userId)
    }

    @Test
    fun updateChannelsAndVerifiedDownload() {
        val stable = ApiClient.checkAppUpdate(ctx, link)!!
        val beta = ApiClient.checkAppUpdate(ctx, link, "beta")!!
        // The beta channel offers a higher versionCode than stable.
        assertTrue(beta.versionCode > stable.versionCode)
        val dst = File(ctx.cacheDir, "update.apk")
        // The download reports success only when the file's SHA-256 matches the expected one.
        assertTrue(ApiClient.downloadApkUpdate(ctx, link, dst, stable.sha256))
        assertTrue(dst.length() > 0)
    }

    @Test
    fun corruptedDownloadIsDeleted() {
        val upd = ApiClient.checkAppUpdate(ctx, link)!!
        // Every stored APK is replaced after the hash was read, so the downloaded bytes no longer
        // match it.
        be.apks.replaceAll { _, _ -> "not an apk".toByteArray() }
        val dst = File(ctx.cacheDir, "update.apk")
        assertFalse(ApiClient.downloadApkUpdate(ctx, link, dst, upd.sha256))
        // A download that does not match returns false and leaves no file behind.
        assertFalse(dst.exists())
    }

    @Test
    fun feedbackAndPingsReachTheServer() {
        ApiClient.sendCsiFeedback(ctx, link, acc.userId, 2, "instagram_or_sites_blocked", "xray", "wifi", "🇩🇪 Германия")
        ApiClient.sendAppPing(ctx, link, acc.userId, "2.4.0", "singbox", "ru", null, "wifi", null)
        // The stored rating is a Long, so it is compared as 2L.
        assertEquals(2L, be.feedback.single()["rating"])
        assertEquals("2.4.0", be.pings.single()["version"])
        // With the arguments passed above, the stored ping carries no err key.
        assertFalse(be.pings.single().containsKey("err"))
    }

    @Test
    fun diagnosticsUploadGivesASupportCode() {
        val rep = DiagReport(false, "wifi", "4/5", listOf(DiagStep("dns", "DNS", false, 12, "timeout")))
        // The upload returns a support code, and the backend stores the uploaded JSON under it,
        // including the report's network type.
        val code = ApiClient.uploadDiagnostics(ctx, link, rep.toUploadJson("2.4.0", "xray"))!!
        assertTrue(be.diagnostics.getValue(code).contains("\"net_type\":\"wifi\""))
    }
}
