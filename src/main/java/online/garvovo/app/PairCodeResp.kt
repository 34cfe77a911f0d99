/*
 * Holds a pairing reply: status text, a code string and an integer expiresIn.
 */
package online.garvovo.app

data class PairCodeResp(val status: String, val code: String, val expiresIn: Int)
