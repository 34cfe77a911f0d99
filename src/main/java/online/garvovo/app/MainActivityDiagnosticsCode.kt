/*
 * Sends a diagnostics report, serialized with the version and activeCore(), through ApiClient.
 */
package online.garvovo.app

internal suspend fun MainActivity.uploadDiagnosticsCode(raw: String, rep: DiagReport, ver: String) =
    ApiClient.uploadDiagnostics(this, raw, rep.toUploadJson(ver, activeCore()))
