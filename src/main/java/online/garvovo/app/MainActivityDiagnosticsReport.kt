/*
 * Passes this activity and raw straight through to DiagnosticsHelper.run and returns its result.
 */
package online.garvovo.app

internal suspend fun MainActivity.runDiagnosticsReport(raw: String) =
    DiagnosticsHelper.run(this, raw)
