/*
 * Returns the network profile, else the cached one, else a placeholder error profile.
 */
package online.garvovo.app

suspend fun fetchProfileOrCached(activity: MainActivity, raw: String, familySafe: Boolean, adBlock: Boolean): AppProfile {
    return try {
        ApiClient.fetchConfig(activity, raw, familySafe, adBlock)
    } catch (e: Exception) {
        // Any exception lands here; its message, or a default text, fills the placeholder.
        ApiClient.cachedProfile(activity) ?: AppProfile(
            "error",
            0,
            1,
            0,
            emptyList(),
            activity.lastRenewUrl,
            "",
            "",
            e.message ?: "Ошибка сети"
        )
    }
}
