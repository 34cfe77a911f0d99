/*
 * Repaints a renewal sheet from Pricing and the current selections: device chips, one row per
 * period with its price, and the pay button label. The selected device count and period length
 * live in the shared Ref holders devices and days. Clicks change them and then call the function
 * stored in redraw, so the whole sheet is rebuilt. Each call clears devRow and perBox first, so
 * repeated calls never stack views. redraw must be set before invoke runs, since period rows read
 * it while being built.
 */
package online.garvovo.app

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class RenewSheetRedraw(
    private val devRow: LinearLayout,
    private val pr: Pricing,
    private val perBox: LinearLayout,
    private val payBtn: TextView,
    private val activity: MainActivity,
    private val devices: Ref.IntRef,
    private val redraw: Ref.ObjectRef<(() -> Unit)?>,
    private val days: Ref.IntRef,
) : Function0<Unit> {

    override fun invoke() {
        devRow.removeAllViews()
        // Chips appear only when the plan is not single-plan; in single-plan mode devRow stays
        // empty.
        if (!pr.singlePlan) for (d in pr.devices) {
                // The chip equal to devices.element gets the accent background and pure white
                // text.
                val cur = d == devices.element
                val chip =
                    TextView(activity).apply {
                        text = d.toString()
                        gravity = android.view.Gravity.CENTER
                        textSize = 15f
                        setTypeface(typeface, android.graphics.Typeface.BOLD)
                        setTextColor(if (cur) 0xFFFFFFFF.toInt() else 0xFFf5f5f5.toInt())
                        setBackgroundResource(if (cur) R.drawable.bg_accent_btn else R.drawable.bg_card)
                        minWidth = activity.dp(44)
                        setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10))
                        isFocusable = true
                        isClickable = true
                        setOnClickListener {
                            devices.element = d
                            (redraw.element ?: throw UninitializedPropertyAccessException("lateinit property redraw has not been initialized")).invoke()
                        }
                    }
                devRow.addView(chip, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = activity.dp(6) })
            }
        perBox.removeAllViews()
        for (p in pr.periods) {
            // A period with no price for the chosen device count is treated as 0.
            val price = p.prices[devices.element] ?: 0
            val cur = p.days == days.element
            val row =
                LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setBackgroundResource(R.drawable.bg_card)
                    // The selected row drops its background tint and gains the ring foreground set
                    // below.
                    if (cur) backgroundTintList = null
                    setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12))
                    isFocusable = true
                    isClickable = true
                    // The dispatcher receives redraw, this period and a setter that copies the
                    // period's days into days.element.
                    setOnClickListener(ViewClickDispatcher(
                        redraw.element ?: throw UninitializedPropertyAccessException("lateinit property redraw has not been initialized"),
                        p, { sel: PricePeriod -> days.element = sel.days }, 0))
                    foreground = if (cur) activity.getDrawable(R.drawable.bg_ring_rect) else null
                }
            val left =
                LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                }
            left.addView(
                TextView(activity).apply {
                    text = p.title
                    textSize = 15f
                    setTextColor(0xFFFFFFFF.toInt())
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                }
            )
            val perMonth =
                run {
                    // Monthly estimate: for price 1500 and 90 days, 90 / 30.0 = 3 and 1500 / 3 =
                    // 500, shown as ≈ 500 ₽/мес; price 0 shows 0.
                    val m = if (price > 0) Math.round(price / (p.days / 30.0)) else 0L
                    "≈ $m ₽/мес"
                }
            val sub =
                if (pr.singlePlan && p.priceStars > 0) {
                    val prefix = if (p.bonus.isBlank()) "" else p.bonus + " · "
                    "${prefix}⭐ ${p.priceStars} Stars"
                } else if (p.bonus.isBlank()) perMonth else p.bonus + " · " + perMonth
            left.addView(
                TextView(activity).apply {
                    text = sub
                    textSize = 11f
                    // Lines carrying a bonus are coloured green instead of grey.
                    setTextColor(if (p.bonus.isBlank()) 0xFF708499.toInt() else 0xFF31B545.toInt())
                }
            )
            // Zero width with weight 1 lets the text column fill the space left of the price.
            row.addView(left, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            val labelPrice =
                if (pr.singlePlan && p.priceUsd > 0) {
                    String.format(java.util.Locale.US, "$%.2f", p.priceUsd)
                } else {
                    "$price ₽"
                }
            row.addView(
                TextView(activity).apply {
                    text = labelPrice
                    textSize = 18f
                    setTextColor(0xFF9EBBE8.toInt())
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                }
            )
            perBox.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = activity.dp(8) })
        }
        // Falls back to the first period if days.element matches none; an empty periods list makes
        // first() throw.
        val p = pr.periods.firstOrNull { it.days == days.element } ?: pr.periods.first()
        payBtn.text =
            if (pr.singlePlan) {
                val usdSuffix = if (p.priceUsd > 0) String.format(java.util.Locale.US, " ($%.2f)", p.priceUsd) else ""
                "${AppI18n.INSTANCE.s(activity.curLang(), "pay")}$usdSuffix"
            } else {
                "Оплатить ${p.prices[devices.element] ?: 0} ₽ · ${devices.element} устр."
            }
    }
}
