/*
 * Holds one update check result: version name and code, an availability flag, a download link and
 * an optional SHA-256 hash, empty by default.
 */
package online.garvovo.app

data class AppUpdateInfo(
    val version: String,
    val versionCode: Int,
    val available: Boolean,
    val downloadUrl: String,
    val sha256: String = "",
)
