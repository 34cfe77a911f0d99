/*
 * Holds a poll reply's status, token and subscriptionUrl as three non-null strings.
 */
package online.garvovo.app

data class PairPollResp(val status: String, val token: String, val subscriptionUrl: String)
