/*
 * Polls once for a created pairing code's status via ApiClient.
 */
package online.garvovo.app

internal class PairingCodePoll(private val activity: MainActivity) {
    fun run(created: PairCodeResp): PairPollResp? = ApiClient.pollPairCode(activity, activity.currentRaw(), created.code)
}
