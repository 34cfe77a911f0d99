/*
 * Describes one bound device, as held in AppProfile.boundDevices; its label is empty unless given.
 */
package online.garvovo.app

data class BoundDevice(
    val hwid: String,
    val app: String,
    val os: String,
    val lastSeen: Long,
    val label: String = "",
)
