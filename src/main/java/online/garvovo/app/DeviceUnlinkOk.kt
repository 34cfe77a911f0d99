/*
 * Returns whether the API unlink succeeded; deviceUnlink calls it on the IO dispatcher.
 */
package online.garvovo.app

internal fun deviceUnlinkOk(activity: MainActivity, raw: String, hwidPrefix: String): Boolean =
            ApiClient.unlinkDevice(activity, raw, hwidPrefix)
