/*
 * Fetches the profile using the current family-safe switch state and turns any exception into
 * null.
 */
package online.garvovo.app

internal fun refreshProfileFresh(activity: MainActivity, raw: String, adBlock: Boolean): AppProfile? =
    try { ApiClient.fetchConfig(activity, raw, activity.binding.familySafeSwitch.isChecked, adBlock) } catch (_: Exception) { null }
