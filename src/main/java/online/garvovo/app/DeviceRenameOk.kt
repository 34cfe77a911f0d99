package online.garvovo.app

/**
 * deviceRename runs this on the IO dispatcher, off the main thread.
 */
internal fun deviceRenameOk(activity: MainActivity, raw: String, pref: String, lbl: String): Boolean =
            ApiClient.renameDevice(activity, raw, pref, lbl)
