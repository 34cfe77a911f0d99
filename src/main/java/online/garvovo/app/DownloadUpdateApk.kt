/*
 * Downloads an update APK to dst, handing ApiClient the expected sha256.
 */
package online.garvovo.app

import java.io.File

suspend fun downloadUpdateApk(activity: MainActivity, rawInput: String, dst: File, upd: AppUpdateInfo) =
    ApiClient.downloadApkUpdate(activity, rawInput, dst, upd.sha256)
