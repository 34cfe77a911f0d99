/*
 * Returns whether the API rename succeeded; deviceRename calls it on the IO dispatcher.
 */
package online.garvovo.app

internal fun deviceRenameOk(activity: MainActivity, raw: String, hwidPrefix: String, label: String): Boolean =
            ApiClient.renameDevice(activity, raw, hwidPrefix, label)
