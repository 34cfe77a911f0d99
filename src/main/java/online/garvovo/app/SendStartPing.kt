package online.garvovo.app

/**
 * Sends a ping with the profile's user id, version, active core, language and optional status
 * texts.
 */
fun sendStartPing(activity: MainActivity, raw: String, profile: AppProfile, errTxt: String?, netTxt: String?, nodeTxt: String?) {
    ApiClient.sendAppPing(
        activity,
        raw,
        profile.userId,
        activity.appVersionName().ifBlank { "2.4.0" },
        activity.activeCore(),
        activity.curLang(),
        errTxt, netTxt, nodeTxt
    )
}
