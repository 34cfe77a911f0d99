/*
 * Plain record of one server: tag, type, host, port, auto flag and label.
 */
package online.garvovo.app

data class ServerNode(
    val tag: String,
    val type: String,
    val host: String,
    val port: Int,
    val isAuto: Boolean,
    val label: String = ""
)
