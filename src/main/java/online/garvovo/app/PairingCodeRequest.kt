/*
 * Requests a new pairing code from ApiClient; null means failure.
 */
package online.garvovo.app

internal class PairingCodeRequest(private val activity: MainActivity) {
    fun run(): PairCodeResp? = ApiClient.requestPairCode(activity, activity.currentRaw())
}
