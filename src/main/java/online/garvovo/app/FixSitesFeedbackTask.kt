/*
 * Sends one CSI feedback call through ApiClient, always passing 5 and "all_good" alongside the
 * stored raw, uid, core, net and node.
 */
package online.garvovo.app

internal class FixSitesFeedbackTask(
    private val activity: MainActivity,
    private val raw: String,
    private val uid: Long,
    private val core: String,
    private val net: String,
    private val node: String,
) {
    fun run() {
        ApiClient.sendCsiFeedback(activity, raw, uid, 5, "all_good", core, net, node)
    }
}
