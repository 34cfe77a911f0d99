package online.garvovo.app

internal suspend fun MainActivity.sendFixSitesFeedback(raw: String, uid: Long, core: String, net: String, node: String) {
    // Always sends rating 2 with the fixed reason instagram_or_sites_blocked.
    ApiClient.sendCsiFeedback(
        this, raw, uid, 2, "instagram_or_sites_blocked", core, net, node
    )
}
