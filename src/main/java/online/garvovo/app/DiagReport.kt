/*
 * Holds the outcome of one full diagnostics run and turns it into a JSON string for upload. The
 * JSON adds fixed platform, app version and core fields, plus each step's id, pass flag, latency
 * and detail.
 */
package online.garvovo.app

import org.json.JSONArray
import org.json.JSONObject

/** Итог полной диагностики. */
data class DiagReport(
    val ok: Boolean,
    val netType: String,
    val summary: String,
    val steps: List<DiagStep>,
) {
    fun toUploadJson(appVersion: String, core: String): String {
        val stepsArr = JSONArray()
        steps.forEach { s ->
            stepsArr.put(
                JSONObject()
                    .put("id", s.id)
                    .put("ok", s.ok)
                    .put("latency_ms", s.latencyMs)
                    .put("detail", s.detail.take(120)),
            )
        }
        return JSONObject()
            .put("ok", ok)
            .put("platform", "android")
            .put("app_version", appVersion)
            .put("core", core)
            .put("net_type", netType)
            .put("summary", summary)
            .put("steps", stepsArr)
            .toString()
    }
}
