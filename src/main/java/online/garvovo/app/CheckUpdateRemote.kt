/*
 * Passes the raw input and update channel straight to ApiClient.
 */
package online.garvovo.app

suspend fun checkUpdateRemote(activity: MainActivity, rawInput: String, channel: String) =
    ApiClient.checkAppUpdate(activity, rawInput, channel)
