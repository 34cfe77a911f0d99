/*
 * Groups device options, the current device count, a pay base and a list of PricePeriod entries;
 * the last six parameters have defaults, with currency falling back to RUB.
 */
package online.garvovo.app

data class Pricing(val devices: List<Int>, val currentDevices: Int, val payBase: String, val periods: List<PricePeriod>, val singlePlan: Boolean = false, val currency: String = "RUB", val priceNotice: String = "", val noHikeNote: String = "", val paymentProvider: String = "", val recurringAvailable: Boolean = false)
