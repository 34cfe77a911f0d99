/*
 * Holds one plan's day count, title, bonus, integer price, device count and payment URL.
 */
package online.garvovo.app

data class Plan(val days: Int, val title: String, val bonus: String, val price: Int, val devices: Int, val payUrl: String)
