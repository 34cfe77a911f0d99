/*
 * Holds one period's prices as an Int-to-Int map; priceUsd, priceStars and payUrl have defaults,
 * so callers may omit them.
 */
package online.garvovo.app

data class PricePeriod(val days: Int, val title: String, val bonus: String, val prices: Map<Int, Int>, val priceUsd: Double = 0.0, val priceStars: Int = 0, val payUrl: String = "")
