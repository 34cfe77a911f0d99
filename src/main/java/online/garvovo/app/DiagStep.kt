/*
 * Result of one check: id, label, pass flag, elapsed milliseconds and detail text.
 */
package online.garvovo.app

data class DiagStep(
    val id: String,
    val name: String,
    val ok: Boolean,
    val latencyMs: Long,
    val detail: String,
)
