package online.garvovo.app

import android.content.Context
import java.io.File

/** Temporary skeleton: replaced by the real client. */
object ApiClient {
    fun fetchConfig(ctx: Context, raw: String, familySafe: Boolean, adBlock: Boolean): AppProfile = throw java.io.IOException("todo")
    fun cachedProfile(ctx: Context): AppProfile? = null
    fun checkAppUpdate(ctx: Context, raw: String, channel: String = "stable"): AppUpdateInfo? = null
    fun downloadApkUpdate(ctx: Context, raw: String, dst: File, sha256: String): Boolean = false
    fun renameDevice(ctx: Context, raw: String, hwidPrefix: String, label: String): Boolean = false
    fun unlinkDevice(ctx: Context, raw: String, hwidPrefix: String): Boolean = false
    fun redeemVoucher(ctx: Context, raw: String, code: String): Pair<Boolean, String> = false to ""
    fun activateTrustDay(ctx: Context, raw: String): Pair<Boolean, String> = false to ""
    fun checkEmailBreach(ctx: Context, raw: String, email: String, lang: String): Pair<Boolean, String> = false to ""
    fun requestPairCode(ctx: Context, raw: String): PairCodeResp? = null
    fun pollPairCode(ctx: Context, raw: String, code: String): PairPollResp? = null
    fun sendCsiFeedback(ctx: Context, raw: String, uid: Long, rating: Int, reason: String, core: String, net: String, node: String) {}
    fun sendAppPing(ctx: Context, raw: String, userId: Long, version: String, core: String, lang: String, err: String?, net: String?, node: String?) {}
    fun uploadDiagnostics(ctx: Context, raw: String, json: String): String? = null
}
